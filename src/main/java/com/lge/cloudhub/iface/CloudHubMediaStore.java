/*
 * Defines the contract between clients and a content provider: string constants for the package,
 * service, receiver and authority names, the column names of each table, and static builders that
 * make content Uri values. Each builder joins CONTENT_URI, usually an account id, a table segment
 * and sometimes a row id, then passes the text to Uri.parse. Most per-account paths take the form
 * CONTENT_URI/accountId/segment[/id], while the account, account_info, provider, provider_info,
 * upload and profile paths have no account segment. The nested Content class ties these together:
 * it maps a bit-flag content type to a path, reads a type back out of a Uri by substring tests,
 * and splits a combined type mask into single flags. No field is mutable and every method only
 * builds a value, so calls may be made in any order.
 */
package com.lge.cloudhub.iface;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves only as a namespace whose nested classes each pair a Table.NAME, a Columns interface and
 * Uri builders for one path. The builders do no checking: any long, including zero or a negative
 * value, is spliced into the path as its decimal text, so an id of -1 becomes a '-1' segment.
 */
public class CloudHubMediaStore {
	
	/**
	 * Base for the service, receiver and authority names below; changing it changes all three, and
	 * through AUTHORITY it changes every Uri this class builds.
	 */
	public static final String 	PACKAGE_NAME 					= "com.lge.cloudhub";
	public static final String	SERVICE_NAME					= PACKAGE_NAME + ".service.CloudHubService";
	public static final String	RECEIVER_NAME					= PACKAGE_NAME + ".service.CloudHubReceiver";
	
	/**
	 * Authority of the content provider and the host part of every Uri built here, so a
	 * ContentResolver finds a provider only if one registers this same authority.
	 */
	public static final String  AUTHORITY 						= PACKAGE_NAME + ".provider";
	
	/**
	 * Kept as a String rather than a Uri so the builders can append segments with plain
	 * concatenation before calling Uri.parse. It has no trailing slash, which is why every builder
	 * starts its suffix with '/'.
	 */
	public static final String	CONTENT_URI						= "content://" + AUTHORITY;	
		
//=============================================================================================	
	public static final class Thumbnails{
        public static final int MICRO_KIND = 0;
        
        public static final int MINI_KIND = 1;	
	}

	/**
	 * Column names shared by per-file tables: MediaColumns extends it, and through MediaColumns so
	 * do the Columns of Audio, Video, Images, Document and FileInfo, while File.Columns extends it
	 * directly. The values are compile-time constants, so code that uses them gets the text
	 * inlined when it is compiled.
	 */
	public interface BaseColumns{
		public static final String  _ID						= "_id";
		public static final String  __ACCOUNT_ID			= "__account_id";
		
		public static final String 	DISPLAY_NAME				= "display_name";	
				
		public static final String 	EXTENSION					= "extension";
		public static final String 	MIME_TYPE					= "mime_type";
		public static final String 	MEDIA_TYPE					= "media_type";
		
		public static final String 	TITLE						= "title";
		public static final String 	TITLE_KEY					= "title_key";
		
		public static final String 	DATE_ADDED					= "date_added";
		public static final String 	DATE_MODIFIED				= "date_modified";
		
		public static final String 	SIZE						= "size";
		public static final String 	DESCRIPTION					= "description";
		
		public static final String 	IS_PROTECTED				= "is_protected";
			
		public static final String 	MODIFIABLE					= "modifiable";
		public static final String 	REMOVEABLE					= "removeable";
		
		public static final String 	INDEX_KEY					= "index_key";
		
		public static final String 	DOWNLOAD_URL				= "download_url";		
		public static final String 	THUMBNAIL_URL				= "thumbnail_url";
		
		public static final String 	LOCAL_PATH					= "local_path";
		
		public static final String 	DATA						= "data";
		public static final String 	THUMBNAIL_PATH				= "thumbnail_path";				
	}
	
	/**
	 * Adds folder id and name to the base file columns; every media Columns interface except
	 * File's reaches BaseColumns through this one.
	 */
	public interface MediaColumns extends BaseColumns{
		public static final String FOLDER_ID					= "folder_id";
		public static final String FOLDER_NAME					= "folder_name";
	}

	/**
	 * Media metadata names with no superinterface; Video, File and FileInfo Columns mix it in
	 * beside the base columns, while Audio and Images declare their own subsets with the same
	 * string values. No name here also appears in BaseColumns or MediaColumns, so an interface
	 * extending both has no ambiguous field reference.
	 */
	public interface MetaColumns {
		public static final String WIDTH 						= "width";
		public static final String HEIGHT 						= "height";
		public static final String RESOLUTION 					= "resolution";
		public static final String DURATION 					= "duration";				
		
		public static final String DATETAKEN					= "datetaken";
		
		public static final String BOOKMARK 					= "bookmark";
		
		public static final String ALBUM 						= "album";
		public static final String ARTIST 						= "artist";
		public static final String TRACK 						= "track";
		public static final String YEAR 						= "year";
		public static final String COMPOSER 					= "composer";	
				
		public static final String VIDEO_ISWATCHED				= "video_iswatched";
				
		public static final String CAPTION_URL 					= "caption_url";
	}


	/**
	 * Builders for the 'file' path; Content.getContentUri maps Type.FILE to 'file_info' instead,
	 * so the two give different paths for the same account.
	 */
	public static class File {
				
		/**
		 * Example: getContentUri(7) yields CONTENT_URI + '/7/file', and the two-argument form
		 * appends the file id, so (7, 42) yields CONTENT_URI + '/7/file/42'.
		 */
		public static Uri getContentUri(long accountId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/file");
		}	
		
		public static Uri getContentUri(long accountId, long fileId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/file/" + fileId);
		}
		
		/**
		 * Combines the base and metadata columns with the file's own id, its parent folder id and
		 * an extra column.
		 */
		public interface Columns extends BaseColumns, MetaColumns{
			public static final String  _FILE_ID				= "_file_id";
			public static final String  __PARENT_FOLDER_ID		= "__parent_folder_id";			
			
			public static final String  EXTRA					= "extra";
		}		
		
		public static final class Table {
			public static final String NAME = "file";
		}		
	}
		
	/**
	 * Builders for audio rows under the 'audio' segment; the thumbnail builder uses a shared
	 * 'thumbnail' segment instead.
	 */
	public static class Audio{
				
		public static Uri getContentUri(long accountId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/audio");
		}
		
		public static Uri getContentUri(long accountId, long fileId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/audio/" + fileId);
		}
				
		/**
		 * The thumbnail path has no media segment, so Audio, Video, Images, Document and FileInfo
		 * all build the same Uri for the same account and id: (2, 9) gives CONTENT_URI +
		 * '/2/thumbnail/9' from each of them.
		 */
		public static Uri getThumbnailUri(long accountId, long fileId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/thumbnail/" + fileId);
		}
		
		/**
		 * Extends only MediaColumns, so it repeats BOOKMARK, ALBUM, ARTIST, TRACK, YEAR, COMPOSER
		 * and DURATION with the same values MetaColumns holds. WIDTH, HEIGHT and the other
		 * metadata names cannot be reached through it.
		 */
		public interface Columns extends MediaColumns{
			public static final String BOOKMARK 				= "bookmark";
			
			public static final String ALBUM 					= "album";
			public static final String ARTIST 					= "artist";
			public static final String TRACK 					= "track";
			public static final String YEAR 					= "year";
			public static final String COMPOSER 				= "composer";

			public static final String DURATION 				= "duration";			
		}
		
		
		public static class Table {
			public static final String NAME = "audio";
		}
		
		/**
		 * Extending AlbumInfo makes Audio.Album inherit AlbumInfo's nested Columns and Table, so
		 * Audio.Album.Table.NAME is 'album_info'. The static builders here hide the inherited
		 * ones, and a static call binds at compile time to the class it names:
		 * AlbumInfo.getContentUri(1) gives '/1/album_info', while Audio.Album.getContentUri(1)
		 * gives '/1/audio/album'.
		 */
		public static class Album extends AlbumInfo{
			
  			public static Uri getContentUri(long accountId){
  				return Uri.parse(CONTENT_URI + "/" + accountId + "/audio" + "/album");
			}
			
			public static Uri getContentUri(long accountId, long albumId){
				return Uri.parse(CONTENT_URI + "/" + accountId + "/audio" + "/album/" + albumId);
			}
			
			/**
			 * Hides AlbumInfo.Members, so Audio.Album.Members resolves here; its Columns add album
			 * id and name to the audio columns rather than to FileInfo's.
			 */
			public static class Members{
				public interface Columns extends Audio.Columns {
					public static final String ALBUM_ID 			= "album_id";
					public static final String ALBUM_NAME 			= "album_name";
				}

				public static Uri getContentUri(long accountId){
					return Uri.parse(CONTENT_URI + "/" + accountId + "/audio" + "/album/members");
				}
				
				/**
				 * Example: (3, 5) yields CONTENT_URI + '/3/audio/album/5/members'. The
				 * one-argument form puts 'members' straight after 'album', giving
				 * '/3/audio/album/members'.
				 */
				public static Uri getContentUri(long accountId, long albumId){
					return Uri.parse(CONTENT_URI + "/" + accountId + "/audio" + "/album/" + albumId + "/members");
				}
			}
		}
	}
	
	/**
	 * Builders for video rows; same shape as Audio, with the segment 'video'.
	 */
	public static class Video{
		
		public static Uri getContentUri(long accountId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/video");
		}
		
		public static Uri getContentUri(long accountId, long fileId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/video/" + fileId);
		}			
	
		public static Uri getThumbnailUri(long accountId, long fileId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/thumbnail/" + fileId);
		}
		
		/**
		 * Declares no names of its own; it merges MediaColumns and MetaColumns, so every base,
		 * folder and metadata name can be reached as Video.Columns.X.
		 */
		public interface Columns extends MediaColumns, MetaColumns{
		}	
		
		public static class Table {
			public static final String NAME = "video";
		}	
		
		/**
		 * Same inheritance as Audio.Album: Columns and Table come from AlbumInfo, and the static
		 * builders hide AlbumInfo's and insert 'video' before 'album'.
		 */
		public static class Album extends AlbumInfo{
  			public static Uri getContentUri(long accountId){
  				return Uri.parse(CONTENT_URI + "/" + accountId + "/video" + "/album");
			}
			
			public static Uri getContentUri(long accountId, long albumId){
				return Uri.parse(CONTENT_URI + "/" + accountId + "/video" + "/album/" + albumId);
			}
			
			public static class Members{
				public interface Columns extends Video.Columns {
					public static final String ALBUM_ID 			= "album_id";
					public static final String ALBUM_NAME 			= "album_name";
				}

				public static Uri getContentUri(long accountId){
					return Uri.parse(CONTENT_URI + "/" + accountId + "/video" + "/album/members");
				}
				
				public static Uri getContentUri(long accountId, long albumId){
					return Uri.parse(CONTENT_URI + "/" + accountId + "/video" + "/album/" + albumId + "/members");
				}
			}	
		}
		
	}
		
	/**
	 * Builders for image rows under the 'images' segment, which is plural unlike 'audio' and
	 * 'video'; a path built with 'image' would not match the Content.getContentType test.
	 */
	public static class Images{
				
		public static Uri getContentUri(long accountId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/images");
		}
		
		public static Uri getContentUri(long accountId, long fileId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/images/" + fileId);
		}
		
		public static Uri getThumbnailUri(long accountId, long fileId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/thumbnail/" + fileId);
		}
		
		/**
		 * Declares its own width, height, date-taken and resolution names instead of extending
		 * MetaColumns, so duration, album and the other metadata names cannot be reached through
		 * Images.Columns.
		 */
		public interface Columns extends MediaColumns {
			public static final String WIDTH 					= "width";
			public static final String HEIGHT 					= "height";
			public static final String DATETAKEN 				= "datetaken";
		  	public static final String RESOLUTION 				= "resolution";
		}		
		
		public static class Table {
			public static final String NAME = "images";
		}	
		
		/**
		 * Album view under the 'images' segment; it inherits AlbumInfo's Columns and Table just as
		 * Audio.Album does.
		 */
		public static class Album extends AlbumInfo{
			
  			public static Uri getContentUri(long accountId){
  				return Uri.parse(CONTENT_URI + "/" + accountId + "/images" + "/album");
			}
			
			public static Uri getContentUri(long accountId, long albumId){
				return Uri.parse(CONTENT_URI + "/" + accountId + "/images" + "/album/" + albumId);
			}
			
			public static class Members{
				public interface Columns extends Images.Columns {
					public static final String ALBUM_ID 			= "album_id";
					public static final String ALBUM_NAME 			= "album_name";
				}

				public static Uri getContentUri(long accountId){
					return Uri.parse(CONTENT_URI + "/" + accountId + "/images" + "/album/members");
				}
				
				public static Uri getContentUri(long accountId, long albumId){
					return Uri.parse(CONTENT_URI + "/" + accountId + "/images" + "/album/" + albumId + "/members");
				}
			}
		}
		
	}
	
	/**
	 * Builders for document rows under the 'document' segment; ids are spliced in as text with no
	 * checking.
	 */
	public static final class Document {
		
		public static Uri getContentUri(long accountId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/document");
		}
		
		public static Uri getContentUri(long accountId, long documentId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/document/" + documentId);
		}		

		public static Uri getThumbnailUri(long accountId, long documentId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/thumbnail/" + documentId);
		}		
		
		/**
		 * Adds nothing to MediaColumns, so metadata names such as width or duration cannot be
		 * reached through it.
		 */
		public interface Columns extends MediaColumns {} 
						
		public static final class Table {
			public static final String NAME = "document";
		}
		
		/**
		 * Album view under the 'document' segment; its Members paths put '/members' after the
		 * album id, so (1, 2) gives '/1/document/album/2/members'.
		 */
		public static class Album extends AlbumInfo{
  			public static Uri getContentUri(long accountId){
  				return Uri.parse(CONTENT_URI + "/" + accountId + "/document" + "/album");
			}
			
			public static Uri getContentUri(long accountId, long albumId){
				return Uri.parse(CONTENT_URI + "/" + accountId + "/document" + "/album/" + albumId);
			}
			
			public static class Members{
				public interface Columns extends Document.Columns {
					public static final String ALBUM_ID 			= "album_id";
					public static final String ALBUM_NAME 			= "album_name";
				}

				public static Uri getContentUri(long accountId){
					return Uri.parse(CONTENT_URI + "/" + accountId + "/document" + "/album/members");
				}
				
				public static Uri getContentUri(long accountId, long albumId){
					return Uri.parse(CONTENT_URI + "/" + accountId + "/document" + "/album/" + albumId + "/members");
				}
			}
		}
	}
	
	/**
	 * Builders for the 'file_info' path, the same segment Content.getContentUri picks for
	 * Type.FILE.
	 */
	public static class FileInfo{
		public static Uri getContentUri(long accountId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/file_info");
		}	
		
		public static Uri getContentUri(long accountId, long fileId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/file_info/" + fileId);
		}
		
		public static Uri getThumbnailUri(long accountId, long fileId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/thumbnail/" + fileId);
		}
		
		/**
		 * Same column set as Video.Columns: base, folder and metadata names, with none added.
		 */
		public interface Columns extends MediaColumns, MetaColumns{}		
		
		public static final class Table {
			public static final String NAME = "file_info";
		}		
	}
	
	/**
	 * Builders for folder rows; unlike the media classes it has no thumbnail builder, and its
	 * Columns stand alone instead of extending BaseColumns.
	 */
	public static final class Folder{
		
		public static Uri getContentUri(long accountId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/folder");
		}
		
		public static Uri getContentUri(long accountId, long folderId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/folder/" + folderId);
		}		
		
		/**
		 * Repeats names that BaseColumns also holds, such as _id, __account_id, date_modified and
		 * removeable, with identical values, and adds folder key, index, path and sync state.
		 */
		public interface Columns {
			public static final String  _ID						= "_id";
			
			public static final String  __ACCOUNT_ID			= "__account_id";
			public static final String  __PARENT_FOLDER_ID		= "__parent_folder_id";

			public static final String  _FOLDER_ID				= "_folder_id";
			public static final String  FOLDER_NAME 			= "folder_name";

			public static final String  FOLDER_KEY				= "folder_key";
			public static final String  FOLDER_INDEX			= "folder_index";
			public static final String  FOLDER_PATH				= "folder_path";
			
			public static final String  DATE_MODIFIED			= "date_modified";
			public static final String  DATE_SYNCED				= "date_synced";
						
			public static final String  REMOVEABLE				= "removeable";
			public static final String  UPLOADABLE				= "uploadable";
			public static final String  SYNC_COMPLETED			= "sync_completed";
			
			public static final String  EXTRA					= "extra";			
		}

		public static final class Table {
			public static final String NAME = "folder";
		}

	}

	/**
	 * Builders for 'folder_info'; most of its Columns are taken from Folder's constants, so a
	 * change of value there carries over here on recompiling.
	 */
	public static final class FolderInfo {
				
		public static Uri getContentUri(long accountId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/folder_info");
		}
		
		public static Uri getContentUri(long accountId, long folderId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/folder_info/" + folderId);
		}		
		
		public interface Columns {
			public static final String  _ID						= Folder.Columns._ID;		
			public static final String  __ACCOUNT_ID			= Folder.Columns.__ACCOUNT_ID;
			
			/**
			 * Not taken from Folder.Columns: this value has no leading underscores, unlike
			 * Folder's '__parent_folder_id', so the two tables expose the parent id under
			 * different names.
			 */
			public static final String  PARENT_FOLDER_ID		= "parent_folder_id";
			
			public static final String  FOLDER_NAME 			= Folder.Columns.FOLDER_NAME;
			public static final String  FOLDER_KEY				= Folder.Columns.FOLDER_KEY;
			public static final String  FOLDER_INDEX			= Folder.Columns.FOLDER_INDEX;
			public static final String  FOLDER_PATH				= Folder.Columns.FOLDER_PATH;			
						
			public static final String  DATE_MODIFIED			= Folder.Columns.DATE_MODIFIED;			
			
			/**
			 * Per-folder counts by content kind plus a child count; the same strings recur in
			 * AlbumInfo.Columns.
			 */
			public static final String 	IMAGE_COUNT				= "image_count";
			public static final String 	AUDIO_COUNT				= "audio_count";
			public static final String 	VIDEO_COUNT				= "video_count";
			public static final String 	DOCUMENT_COUNT			= "document_count";	
			
			public static final String 	CHILD_COUNT				= "child_count";			
		}

		public static final class Table {
			public static final String NAME = "folder_info";
		}

	}	
	
	/**
	 * Account paths sit directly under the authority with no account segment in front:
	 * getContentUri() gives CONTENT_URI + '/account', and getContentUri(7) gives CONTENT_URI +
	 * '/account/7'.
	 */
	public static final class Account{

		public static Uri getContentUri(){
			return Uri.parse(CONTENT_URI + "/" + "account");
		}
		
		public static Uri getContentUri(long accountId){
			return Uri.parse(CONTENT_URI + "/" + "account" + "/" + accountId);
		}		

		/**
		 * Names for account settings: identity, auth state, a last-sync date per content kind,
		 * per-app visibility flags, Wi-Fi-only switches and storage figures.
		 */
		public interface Columns {
			public static final String  _ACCOUNT_ID			= "_account_id";
			public static final String  __PROVIDER__CODE	= "__provider__code";
			
			public static final String 	USER_ID				= "user_id";
			public static final String	USER_NAME			= "user_name";

			public static final String 	DISPLAY_NAME		= "display_name";
			public static final String 	DESCRIPTION			= "description";			
						
			public static final String 	PROVISIONED			= "provisioned";
						
			public static final String 	AUTH_INFO			= "auth_info";
			public static final String 	AUTH_UPDATED_DATE	= "auth_updated_date";
			
			public static final String 	SYNCED_DATE_IMAGES	= "synced_date_images";
			public static final String 	SYNCED_DATE_AUDIO	= "synced_date_audio";
			public static final String 	SYNCED_DATE_VIDEO	= "synced_date_video";
			public static final String 	SYNCED_DATE_DOCUMENT= "synced_date_document";
			public static final String 	SYNCED_DATE_FILE	= "synced_date_file";
			
			public static final String 	SHOW_AT_GALLERY		= "show_at_gallery";
			public static final String 	SHOW_AT_MUSIC		= "show_at_music";
			public static final String 	SHOW_AT_VIDEOS		= "show_at_videos";
			public static final String 	SHOW_AT_OFFICE		= "show_at_office";
			public static final String	SHOW_AT_FILEMANAGER	= "show_at_filemanager";
			
			public static final String  ONLY_SYNCING_ON_WIFI		= "only_syncing_on_wifi";
			public static final String  ONLY_STREAMING_ON_WIFI		= "only_streaming_on_wifi";
			public static final String  ONLY_DOWNLOAD_ON_WIFI		= "only_download_on_wifi";
			public static final String  ONLY_UPLOAD_ON_WIFI			= "only_upload_on_wifi";
			
			public static final String 	SYNC_INFO			= "sync_info";
			public static final String 	EXTRA_INFO			= "extra_info";
			
			// Additional information 
			public static final String 	STORAGE_AVAILABLE	= "storage_available";
			public static final String 	STORAGE_QUOTA		= "storage_quota";
			public static final String 	STORAGE_USED		= "storage_used";
			public static final String 	STORAGE_SHARED		= "storage_shared";				
		}
		
		public static final class Table {
			public static final String NAME = "account";
		}
	}

	/**
	 * View of account rows under 'account_info'. Most names are taken from Account.Columns;
	 * provisioned, auth info, sync info and extra info are not mirrored, and provider fields plus
	 * supported types and features are added.
	 */
	public static final class AccountInfo {

		public static Uri getContentUri(){
			return Uri.parse(CONTENT_URI + "/" + "account_info");
		}
		
		public static Uri getContentUri(long accountId){
			return Uri.parse(CONTENT_URI + "/" + "account_info" + "/" + accountId);
		}		

		public interface Columns {
			public static final String  _ACCOUNT_ID			= Account.Columns._ACCOUNT_ID;
			
			/**
			 * Differs from Account's '__provider__code': this one is 'provider_code', so the two
			 * interfaces name the provider code column differently.
			 */
			public static final String 	PROVIDER_CODE		= "provider_code";
			public static final String 	USER_ID				= Account.Columns.USER_ID;
			public static final String	USER_NAME			= Account.Columns.USER_NAME;

			public static final String 	DISPLAY_NAME		= Account.Columns.DISPLAY_NAME;
			public static final String 	DESCRIPTION			= Account.Columns.DESCRIPTION;
			
			public static final String 	AUTH_UPDATED_DATE	= Account.Columns.AUTH_UPDATED_DATE;
			
			public static final String 	SYNCED_DATE_IMAGES	= Account.Columns.SYNCED_DATE_IMAGES;
			public static final String 	SYNCED_DATE_AUDIO	= Account.Columns.SYNCED_DATE_AUDIO;
			public static final String 	SYNCED_DATE_VIDEO	= Account.Columns.SYNCED_DATE_VIDEO;
			public static final String 	SYNCED_DATE_DOCUMENT= Account.Columns.SYNCED_DATE_DOCUMENT;
			public static final String 	SYNCED_DATE_FILE	= Account.Columns.SYNCED_DATE_FILE;
			
			public static final String 	SHOW_AT_GALLERY		= Account.Columns.SHOW_AT_GALLERY;
			public static final String 	SHOW_AT_MUSIC		= Account.Columns.SHOW_AT_MUSIC;
			public static final String 	SHOW_AT_VIDEOS		= Account.Columns.SHOW_AT_VIDEOS;
			public static final String 	SHOW_AT_OFFICE		= Account.Columns.SHOW_AT_OFFICE;
			public static final String	SHOW_AT_FILEMANAGER	= Account.Columns.SHOW_AT_FILEMANAGER;
			
			public static final String  ONLY_SYNCING_ON_WIFI		= Account.Columns.ONLY_SYNCING_ON_WIFI;
			public static final String  ONLY_STREAMING_ON_WIFI		= Account.Columns.ONLY_STREAMING_ON_WIFI;
			public static final String  ONLY_DOWNLOAD_ON_WIFI		= Account.Columns.ONLY_DOWNLOAD_ON_WIFI;
			public static final String  ONLY_UPLOAD_ON_WIFI			= Account.Columns.ONLY_UPLOAD_ON_WIFI;
			
			// Additional information 
			public static final String 	STORAGE_AVAILABLE	= Account.Columns.STORAGE_AVAILABLE;
			public static final String 	STORAGE_QUOTA		= Account.Columns.STORAGE_QUOTA;
			public static final String 	STORAGE_USED		= Account.Columns.STORAGE_USED;
			public static final String 	STORAGE_SHARED		= Account.Columns.STORAGE_SHARED;	
			
			// Support contents
			public static final String 	SUPPORTED_CONTENT_TYPES	= "supported_content_types";
			
			// Support Additional features
			public static final String 	SUPPORTED_FEATURES		= "supported_features";
				
			// Provider information
			public static final String  PROVIDER_NAME	= "provider_name";
			public static final String  PROVIDER_ICON	= "provider_icon";
		}

		public static final class Table {
			public static final String NAME = "account_info";
		}
	}	
	
	/**
	 * Provider paths, like account paths, have no account segment; for example
	 * getContentUri(2000000) yields CONTENT_URI + '/provider/2000000'.
	 */
	public static final class Provider{

		public static Uri getContentUri(){
			return Uri.parse(CONTENT_URI + "/" + "provider");
		}
		
		public static Uri getContentUri(long providerCode){
			return Uri.parse(CONTENT_URI + "/" + "provider" + "/" + providerCode);
		}
		
		public interface Columns {
			public static final String _CODE				= "_code";

			public static final String NAME					= "name";
			public static final String DISPLAY_NAME			= "display_name";
			public static final String DESCRIPTION			= "description";
			public static final String ICON					= "icon";			
			
			public static final String ACTIVATED			= "activated"; 
			public static final String CREDENTIAL			= "credential"; 
			public static final String LAST_ACCOUNT_ID		= "last_account_id"; 

			public static final String SUPPORTED_CONTENT_TYPES 		= "supported_content_types";
			public static final String SUPPORTED_FEATURES 			= "supported_features";			
		}
		
		/**
		 * Codes are multiples of one million, which leaves the lower six digits free, and getCode
		 * strips those digits to get back the base code. Each product is worked out in int
		 * arithmetic and then widened to long; the largest, 1000 * 1000 * 1000, still fits in an
		 * int.
		 */
		public static class Code{
			public static final long TCLOUD 		= 1 * 1000 * 1000;
			public static final long UCLOUD 		= 2 * 1000 * 1000;
			public static final long UPLUSBOX 		= 3 * 1000 * 1000;
			public static final long LGCLOUD		= 4 * 1000 * 1000;
			public static final long AUCLOUD		= 5 * 1000 * 1000;
			public static final long ATNTLOCKER		= 6 * 1000 * 1000;
			public static final long DTAGDLSI		= 7 * 1000 * 1000;
			public static final long VIVOSYNC		= 8 * 1000 * 1000;
			public static final long DROPBOX 		= 100 * 1000 * 1000;
			public static final long SUGARSYNC 		= 200 * 1000 * 1000;
			public static final long BOX 			= 300 * 1000 * 1000;
			public static final long GDRIVE			= 400 * 1000 * 1000;
			public static final long NDRIVE			= 500 * 1000 * 1000;
			public static final long DAUMCLOUD		= 600 * 1000 * 1000;
			public static final long ONEDRIVE		= 700 * 1000 * 1000;
			public static final long HOMECLOUD 		= 1000 * 1000 * 1000;
						
			/**
			 * Builds a new array on each call, so a caller may change it without affecting later
			 * calls. It holds fifteen codes in ascending order and does not include HOMECLOUD.
			 */
			public static long[] getList(){				
				return new long[]{TCLOUD, UCLOUD, UPLUSBOX, LGCLOUD, AUCLOUD, ATNTLOCKER, DTAGDLSI, VIVOSYNC, 
						 DROPBOX, SUGARSYNC, BOX, GDRIVE, NDRIVE, DAUMCLOUD, ONEDRIVE};
			}
			
			/**
			 * Integer division truncates toward zero before multiplying back: 400000123 becomes
			 * 400 and then 400000000, any value from 0 to 999999 becomes 0, and -1500000 becomes
			 * -1000000.
			 */
			public static long getCode(long _code){				
				return ((_code / (1000 * 1000)) * (1000 * 1000)); // drops the digits below one million
			}
		}
				
		public static final class Table {
			public static final String NAME = "provider";
		}
	}
	
	/**
	 * Provider view under 'provider_info', again with no account segment.
	 */
	public static final class ProviderInfo{

		public static Uri getContentUri(){
			return Uri.parse(CONTENT_URI + "/" + "provider_info");
		}
		
		public static Uri getContentUri(long providerCode){
			return Uri.parse(CONTENT_URI + "/" + "provider_info" + "/" + providerCode);
		}
		
		/**
		 * Empty subclass, so ProviderInfo.Code exposes the same constants, getList and getCode as
		 * Provider.Code.
		 */
		public static class Code extends Provider.Code{}
		
		public interface Columns {
			public static final String _CODE				= Provider.Columns._CODE;

			public static final String NAME					= Provider.Columns.NAME;
			public static final String DISPLAY_NAME			= Provider.Columns.DISPLAY_NAME;
			public static final String DESCRIPTION			= Provider.Columns.DESCRIPTION;
			public static final String ICON					= Provider.Columns.ICON;			
			/**
			 * The only name here not taken from Provider.Columns; Provider's activated, credential
			 * and last-account names are not mirrored.
			 */
			public static final String ACCOUNT_NUM			= "account_num"; 
			
			public static final String SUPPORTED_CONTENT_TYPES 		= Provider.Columns.SUPPORTED_CONTENT_TYPES;
			public static final String SUPPORTED_FEATURES 			= Provider.Columns.SUPPORTED_FEATURES;			
		}
				
		public static final class Table {
			public static final String NAME = "provider_info";
		}
	}
	
	/**
	 * Upload requests sit directly under the authority with no account segment; the account shows
	 * up only as the account_id column.
	 */
	public static class UploadInfo{
		
		public static Uri getContentUri(){
			return Uri.parse(CONTENT_URI + "/" + "upload");
		}
		
		public static Uri getContentUri(long requestId){
			return Uri.parse(CONTENT_URI + "/" + "upload" + "/" + requestId);
		}
		
		public interface Columns {
			public static final String _ID					= "_id";
			
			public static final String ACCOUNT_ID			= "account_id";	
			public static final String CLOUD_NAME 			= "cloud_name";
			
			public static final String FILE_NAME 			= "file_name";
			public static final String FILE_SIZE 			= "file_size";	

			public static final String MIME_TYPE 			= "mime_type";
			
			public static final String FILE_URI 			= "file_uri";
			public static final String FOLDER_URI 			= "folder_uri";
			
			public static final String START_TIME 			= "start_time";
			public static final String END_TIME 			= "end_time";
			
			public static final String ERROR_CODE 			= "error_code";
			
			public static final String IS_COMPLETED 		= "is_completed";
			public static final String IS_CANCELED 			= "is_canceled";
			public static final String IS_PATCHED 			= "is_patched";
		}
		
		public static class Table {
			public static final String NAME = "upload";
		}
	}	
	
	/**
	 * Key-value rows with an _id and a value; for example getContentUri(ID.LOG_LEVEL) yields
	 * CONTENT_URI + '/profile/101'.
	 */
	public static class Profile{

		public static Uri getContentUri(){
			return Uri.parse(CONTENT_URI + "/" + "profile");
		}
		
		public static Uri getContentUri(long index){
			return Uri.parse(CONTENT_URI + "/" + "profile" + "/" + index);
		}		
		
		public interface Columns {
			public static final String _ID					= "_id";
			public static final String VALUE 				= "value";
		}

		/**
		 * Fixed int identifiers starting at 100; as interface fields they are implicitly public,
		 * static and final.
		 */
		public interface ID{
			public static final int PROXY_SERVER_HOST		= 100;
			public static final int LOG_LEVEL 				= 101; 
			public static final int SHOW_INITIAL_GUIDE 		= 102;
			public static final int USE_MOBILE_NETWORK 		= 103;
		}		
		
		public static class Table {
			public static final String NAME = "profile";
		}
	}

//=============================================================================================	
	public static class AlbumMapInfo {
				
		/**
		 * Example: (4, 11) yields CONTENT_URI + '/4/album_map_info/11'.
		 */
		public static Uri getContentUri(long accountId) {
			return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "album_map_info");
		}
		
		public static Uri getContentUri(long accountId, long id){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "album_map_info" + "/" + id);
		}		
		
		/**
		 * Each row links a file to an album together with its media type. Unlike AlbumMap.Columns,
		 * the file and album ids have no leading underscores, and the album name is included.
		 */
		public interface Columns {
			public static final String  _MAP_ID					= "_map_id";
			public static final String  __ACCOUNT_ID			= "__account_id";
			
			public static final String  FILE_ID			 		= "file_id";
			public static final String  MEDIA_TYPE			 	= "media_type";
						
			public static final String  ALBUM_ID				= "album_id";
			public static final String  ALBUM_NAME				= "album_name";			
		}

		public static class Table {
			public static final String NAME = "album_map_info";
		}
	}		
	
	/**
	 * Builders for 'album_map'; Content.getContentType reports ALBUM for these paths because it
	 * matches '/album' as a substring.
	 */
	public static class AlbumMap {
				
		public static Uri getContentUri(long accountId) {
			return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "album_map");
		}
		
		public static Uri getContentUri(long accountId, long albumMapId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "album_map" + "/" + albumMapId);
		}		
		
		/**
		 * Uses '__file_id' and '__album_id', not the 'file_id' and 'album_id' of AlbumMapInfo, and
		 * has no album-name column.
		 */
		public interface Columns {
			public static final String  _MAP_ID					= "_map_id";
			public static final String  __ACCOUNT_ID			= "__account_id";
			
			public static final String  __FILE_ID				= "__file_id";
			public static final String  MEDIA_TYPE				= "media_type";
			
			public static final String  _ALBUM_MAP_ID			= "_album_map_id";			
			public static final String  __ALBUM_ID				= "__album_id";			
		}

		public static class Table {
			public static final String NAME = "album_map";
		}
	}	
	
	/**
	 * Base class of the per-media Album classes. Its own builders use 'album_info', but its
	 * Members builders use 'album', so AlbumInfo.Members and Album.Members produce identical Uris.
	 */
	public static class AlbumInfo {
				
		public static Uri getContentUri(long accountId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "album_info");
		}
		
		public static Uri getContentUri(long accountId, long id){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "album_info" + "/" + id);
		}		
		
		/**
		 * Inside this class the simple name Album resolves to the top-level Album class, so these
		 * names follow Album.Columns; the count names are the same strings as in
		 * FolderInfo.Columns.
		 */
		public interface Columns {
			public static final String  _ID						= Album.Columns._ID;			
			public static final String  __ACCOUNT_ID			= Album.Columns.__ACCOUNT_ID;
			
			public static final String  ALBUM_KEY				= Album.Columns.ALBUM_KEY;	
			public static final String  ALBUM_INDEX				= Album.Columns.ALBUM_INDEX;
			public static final String  ALBUM_NAME				= Album.Columns.ALBUM_NAME;
			
			public static final String  IMAGE_COUNT				= "image_count";		
			public static final String  AUDIO_COUNT				= "audio_count";			
			public static final String  VIDEO_COUNT				= "video_count";			
			public static final String 	DOCUMENT_COUNT			= "document_count";
			public static final String 	CHILD_COUNT				= "child_count";
			
			public static final String  MEDIA_TYPE				= Album.Columns.MEDIA_TYPE;		
			public static final String  DATE_MODIFIED			= Album.Columns.DATE_MODIFIED;			
		}

		public static class Table {
			public static final String NAME = "album_info";
		}

		/**
		 * Columns add album id and name to FileInfo.Columns, and the Uri path uses 'album' rather
		 * than 'album_info'.
		 */
		public static class Members{
			
			public interface Columns extends FileInfo.Columns {
				public static final String ALBUM_ID 			= "album_id";
				public static final String ALBUM_NAME 			= "album_name";
			}

			public static Uri getContentUri(long accountId){
				return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "album" + "/members");
			}
			
			public static Uri getContentUri(long accountId, long albumId){
				return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "album" + "/" + albumId + "/members");
			}
		}
		
	}
	
	/**
	 * Builders for the 'album' path; getContentUri(4, 8) and Members.getContentUri(4, 8) differ
	 * only by the trailing '/members'.
	 */
	public static class Album {
				
		public static Uri getContentUri(long accountId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "album");
		}
		
		public static Uri getContentUri(long accountId, long albumId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "album" + "/" + albumId);
		}		
		
		/**
		 * Has both _id and _album_id, and __account_id ties a row to an account.
		 */
		public interface Columns {
			public static final String  _ID						= "_id";

			public static final String  _ALBUM_ID				= "_album_id";			
			public static final String  __ACCOUNT_ID			= "__account_id";
			
			public static final String  ALBUM_KEY				= "album_key";
			public static final String  ALBUM_INDEX				= "album_index";
			
			public static final String  ALBUM_NAME 				= "album_name";
			
			public static final String  EXTRA					= "extra";
						
			public static final String  MEDIA_TYPE				= "media_type";
			public static final String  DATE_MODIFIED			= "date_modified";
			public static final String  DATE_SYNCED				= "date_synced";
			public static final String  SYNC_COMPLETED			= "sync_completed";			
		}

		public static class Table {
			public static final String NAME = "album";
		}
		
		/**
		 * Same columns and paths as AlbumInfo.Members; for example (4, 8) gives CONTENT_URI +
		 * '/4/album/8/members'.
		 */
		public static class Members{
			
			public interface Columns extends FileInfo.Columns {
				public static final String ALBUM_ID 			= "album_id";
				public static final String ALBUM_NAME 			= "album_name";
			}

			public static Uri getContentUri(long accountId){
				return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "album" + "/members");
			}
			
			public static Uri getContentUri(long accountId, long albumId){
				return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "album" + "/" + albumId + "/members");
			}
		}
	}
	
	/**
	 * Chooses a path from a Type flag and reads a Type back from a Uri. The two directions use
	 * different rules: building switches on an exact flag value, while reading tests substrings.
	 */
	public static final class Content {
		/**
		 * Account root with no table segment; the typed builders fall back to this form for any
		 * type that matches no case.
		 */
		public static Uri getContentUri(long accountId){
			return Uri.parse(CONTENT_URI + "/" + accountId);
		}	
		
		/**
		 * Only a single flag can match a case. A combined mask such as IMAGES | AUDIO (3), ALL
		 * (0xFF) or NONE (0) goes to the default and returns the account root. FILE, FOLDER and
		 * ALBUM map to 'file_info', 'folder_info' and 'album_info', and AUDIO_PLAYLIST maps to
		 * 'audio_playlist_info'.
		 */
		public static Uri getContentUri(int type, long accountId){
			switch(type){
			case Type.FILE:
				return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "file_info");
			case Type.IMAGES:
				return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "images");
			case Type.AUDIO:
				return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "audio");
			case Type.VIDEO:
				return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "video");						
			case Type.DOCUMENT:
				return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "document");		
			case Type.FOLDER:
				return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "folder_info");	
			case Type.ALBUM:
				return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "album_info");
			case Type.AUDIO_PLAYLIST:
				return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "audio_playlist_info");
			default:
				return getContentUri(accountId);
			}
		}
		
		/**
		 * Same mapping as the two-argument form with the id appended, so (Type.VIDEO, 2, 30) gives
		 * CONTENT_URI + '/2/video/30'. In the default case the id is dropped and only the account
		 * root is returned.
		 */
		public static Uri getContentUri(int type, long accountId, long id){
			switch(type){
			case Type.FILE:
				return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "file_info" + "/" + id);
			case Type.IMAGES:
				return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "images" + "/" + id);
			case Type.AUDIO:
				return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "audio" + "/" + id);
			case Type.VIDEO:
				return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "video" + "/" + id);						
			case Type.DOCUMENT:
				return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "document" + "/" + id);		
			case Type.FOLDER:
				return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "folder_info" + "/" + id);	
			case Type.ALBUM:
				return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "album_info" + "/" + id);
			case Type.AUDIO_PLAYLIST:
				return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "audio_playlist_info" + "/" + id);
			default:
				return Uri.parse(CONTENT_URI + "/" + accountId);	
			}
		}		
		
		/**
		 * Each flag is a single bit so flags can be ORed into a mask; ALL, 0xFF, equals the OR of
		 * all eight flags (1+2+4+8+16+32+64+128 = 255).
		 */
		public static final class Type {
			public static final int ALL      			= 0x000000FF;
			public static final int NONE				= 0x00000000;
			
			public static final int IMAGES										= 0x00000001;
			public static final int AUDIO 										= 0x00000002;
			public static final int VIDEO 										= 0x00000004;
			public static final int DOCUMENT 									= 0x00000008;
			public static final int FILE        								= 0x00000010;
			public static final int FOLDER   									= 0x00000020;
			public static final int ALBUM  										= 0x00000040;
			public static final int AUDIO_PLAYLIST								= 0x00000080;
	

			// Splits a type bit mask into its single set bits, highest first
			public static List<Integer> parse(int type){
				// A new list on every call; an input with none of the tested bits set, such as
				// NONE, yields an empty list.
				List<Integer> list = new ArrayList<Integer>();			
				
				// Scanning starts at 0x10000000, above every defined flag, so set bits between
				// 0x100 and 0x10000000 are also reported even though no flag is defined there. The
				// three higher bits, including the sign bit, are never tested.
				int idx = 0x10000000;
				
				// idx stays positive and halves each pass, so the loop ends after 29 passes, when
				// the bit shifts out. Example: type 0x05 hits 0x04 and then 0x01 and returns
				// [VIDEO, IMAGES]; ALL returns the eight flags from 0x80 down to 0x01.
				while(idx != 0){
					if(0 != (type & idx)){
						list.add(idx);
					}
					idx >>= 1;
				}
				return list;
			}			
		}		
		
		/**
		 * Tests run in a fixed order and the first substring hit wins, so a media album path such
		 * as '/3/images/album/members' reports IMAGES, not ALBUM. A Uri with none of the tested
		 * segments, such as an account or provider Uri, gets NONE.
		 */
		public static int getContentType(Uri uri){
			// A null Uri returns NONE instead of reaching toString.
			if(null == uri) return Type.NONE;
			
			// The whole Uri text is searched, so a matching word in any later segment or in the
			// query also counts.
			if(uri.toString().contains("/images")){
				return Type.IMAGES;
			}else if(uri.toString().contains("/audio") && !uri.toString().contains("/audio_playlist")){
				return Type.AUDIO;
			}else if(uri.toString().contains("/video")){
				return Type.VIDEO;
			}else if(uri.toString().contains("/document")){
				return Type.DOCUMENT;
			}else if(uri.toString().contains("/file")){
				return Type.FILE;
			}else if(uri.toString().contains("/folder") || uri.toString().contains("/folder_info")){ 
				return Type.FOLDER;	
			}else if(uri.toString().contains("/album") || uri.toString().contains("/album_info")){ 
				return Type.ALBUM;
			}else if(uri.toString().contains("/audio_playlist") || uri.toString().contains("/audio_playlist_info")){ 
				return Type.AUDIO_PLAYLIST;
			}
			
			return Type.NONE;
		}
	}	
	
	// for Audio
//=============================================================================================
	public static class AudioPlaylistMapInfo {
				
		/**
		 * Example: (5, 12) yields CONTENT_URI + '/5/audio_playlist_map_info/12'.
		 */
		public static Uri getContentUri(long accountId) {
			return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "audio_playlist_map_info");
		}
		
		public static Uri getContentUri(long accountId, long playlistMapId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "audio_playlist_map_info" + "/" + playlistMapId);
		}		
		
		/**
		 * Links an audio row to a playlist, with its position in play_order and the playlist name.
		 */
		public interface Columns {
			public static final String  _ID						= "_id";
			public static final String  __ACCOUNT_ID			= "__account_id";
			
			public static final String  AUDIO_ID			 	= "audio_id";
			public static final String  PLAYLIST_ID			 	= "playlist_id";
						
			public static final String  PLAYLIST_NAME			= "playlist_name";
			public static final String  PLAY_ORDER				= "play_order";	
		}

		public static class Table {
			public static final String NAME = "audio_playlist_map_info";
		}
	}		
	
	/**
	 * Builders for 'audio_playlist_map'; its Columns reuse the audio, playlist and order names of
	 * AudioPlaylistMapInfo but leave out the playlist name.
	 */
	public static class AudioPlaylistMap {
				
		public static Uri getContentUri(long accountId) {
			return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "audio_playlist_map");
		}
		
		public static Uri getContentUri(long accountId, long playlistMapId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "audio_playlist_map" + "/" + playlistMapId);
		}		
		
		public interface Columns {
			public static final String  _ID						= "_id";
			public static final String  __ACCOUNT_ID			= "__account_id";
			
			public static final String  AUDIO_ID			 	= AudioPlaylistMapInfo.Columns.AUDIO_ID;
			public static final String  PLAYLIST_ID			 	= AudioPlaylistMapInfo.Columns.PLAYLIST_ID;
						
			public static final String  PLAY_ORDER				= AudioPlaylistMapInfo.Columns.PLAY_ORDER;	
		}

		public static class Table {
			public static final String NAME = "audio_playlist_map";
		}
	}			
	
	/**
	 * Builders for 'audio_playlist_info', the path Content.getContentUri picks for AUDIO_PLAYLIST.
	 * Its Members builders use 'audio_playlist', so they match AudioPlaylist.Members.
	 */
	public static class AudioPlaylistInfo {
				
		public static Uri getContentUri(long accountId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "audio_playlist_info");
		}
		
		public static Uri getContentUri(long accountId, long id){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "audio_playlist_info" + "/" + id);
		}		
		
		public interface Columns {
			public static final String  _ID						= AudioPlaylist.Columns._ID;
			
			public static final String  __ACCOUNT_ID			= AudioPlaylist.Columns.__ACCOUNT_ID;		
			public static final String  AUDIO_ID				= AudioPlaylist.Columns.NAME;
			
			/**
			 * Per-playlist count of audio rows; it shares the 'audio_count' string with the album
			 * and folder info counts.
			 */
			public static final String  AUDIO_COUNT				= "audio_count";			
		}

		public static class Table {
			public static final String NAME = "audio_playlist_info";
		}

		/**
		 * Same columns and paths as AudioPlaylist.Members: the audio columns plus playlist id and
		 * name.
		 */
		public static class Members{
			
			public interface Columns extends Audio.Columns {
				public static final String PLAYLIST_ID 			= "playlist_id";
				public static final String PLAYLIST_NAME 		= "playlist_name";
			}

			public static Uri getContentUri(long accountId){
				return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "audio_playlist" + "/members");
			}
			
			public static Uri getContentUri(long accountId, long id){
				return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "audio_playlist" + "/" + id + "/members");
			}
		}
		
	}	
	
	/**
	 * Playlist rows, each with an id, its owning account and a name, under the 'audio_playlist'
	 * path.
	 */
	public static class AudioPlaylist {
				
		public static Uri getContentUri(long accountId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "audio_playlist");
		}
		
		public static Uri getContentUri(long accountId, long playlistId){
			return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "audio_playlist" + "/" + playlistId);
		}		
		
		public interface Columns {
			public static final String  _ID						= "_id";
			
			public static final String  __ACCOUNT_ID			= "__account_id";
			
			public static final String  NAME 					= "name";
		}

		public static class Table {
			public static final String NAME = "audio_playlist";
		}		
		
		public static class Members{
			
			public interface Columns extends Audio.Columns {
				public static final String PLAYLIST_ID 			= "playlist_id";
				public static final String PLAYLIST_NAME 		= "playlist_name";
			}

			/**
			 * 'members' takes the place of a playlist id here, giving CONTENT_URI +
			 * '/5/audio_playlist/members'; with an id, (5, 2) gives '/5/audio_playlist/2/members'.
			 */
			public static Uri getContentUri(long accountId){
				return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "audio_playlist" +"/" + "members");
			}
			
			public static Uri getContentUri(long accountId, long playlistId){
				return Uri.parse(CONTENT_URI + "/" + accountId + "/" + "audio_playlist" + "/" + playlistId + "/members");
			}
		}
	}
//=============================================================================================
}
