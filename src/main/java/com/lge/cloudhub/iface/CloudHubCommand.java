/*
 * Defines an Intent protocol between client apps and a hub service: the two action strings, the
 * extra key names grouped per command, and a Command enum that builds request and response
 * Intents. A client calls a Command's request(accountId, pkgName, reqCode, extras...), which
 * writes the common keys and then hands the Intent to that constant's request(Intent, extras)
 * override. The service answers with response(...), which adds an error code and limits delivery
 * to the caller's package. Receivers read either side with the static getters, which tolerate a
 * null Intent, and turn the "command" extra back into a constant with Command.get. Each constant's
 * positional extras must match its casts in order and type.
 */
package com.lge.cloudhub.iface;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Request information from CloudHub using
 * com.lge.cloudhub.action.REQUEST and response information from CloudHub as
 * using com.lge.cloudhub.action.RESPONSE.
 */
public class CloudHubCommand {
    /**
     * Returns -1 both for a null intent and for a missing key, so a stored -1 cannot be told apart
     * from absence; REFRESH, for example, writes -1 for client.version when no version is given.
     */
    public static int getInt(Intent intent, String name) {
        return intent != null ? intent.getIntExtra(name, -1) : -1;
    }

    /**
     * Same -1 convention as getInt; account.id is written as a long by both builders, so it is
     * read with this getter rather than getInt.
     */
    public static long getLong(Intent intent, String name) {
        return intent != null ? intent.getLongExtra(name, -1) : -1;
    }

    /**
     * A null intent and a missing key both yield false, so an absent has.changes reads as "no
     * changes".
     */
    public static boolean getBoolean(Intent intent, String name) {
        return intent != null ? intent.getBooleanExtra(name, false) : false;
    }

    /**
     * Yields null for a null intent, and getStringExtra yields null for an absent key.
     */
    public static String getString(Intent intent, String name) {
        return intent != null ? intent.getStringExtra(name) : null;
    }

    /**
     * The element type T is only inferred from the call site and is not checked here, so asking
     * for the wrong Parcelable type fails later, when an element is used. Pairs with the
     * putParcelableArrayListExtra calls in Command, such as content.list or file.list.
     */
    public static <T extends android.os.Parcelable> List<T> getList(Intent intent, String name) {
        return intent != null ? intent.getParcelableArrayListExtra(name) : null;
    }

    /**
     * Casts the Parcelable extra to Uri, so a key holding some other Parcelable throws
     * ClassCastException; meant for keys Command writes as Uri, such as folder.uri or
     * created.folder.
     */
    public static Uri getUri(Intent intent, String name) {
        return intent != null ? (Uri) intent.getParcelableExtra(name) : null;
    }

    /**
     * Returns whatever getParcelableExtra yields, without a cast, for callers that check the type
     * themselves.
     */
    public static Object getObject(Intent intent, String name) {
        return intent != null ? intent.getParcelableExtra(name) : null;
    }

    /**
     * REQUEST is set by Command's request builder and RESPONSE by its response builder.
     */
    public class Action {
        public static final String REQUEST = "com.lge.cloudhub.action.REQUEST";
        public static final String RESPONSE = "com.lge.cloudhub.action.RESPONSE";
    }

    /**
     * Extra key names, one holder per command, split into Request and Response halves. Keys are
     * plain strings, so holders that share a text (content.list, file.uri, destin.folder,
     * local.file) name the same slot in an Intent, and a value put under one is read through any
     * other with the same text.
     */
    public class Param {
        // COMMON
        public class Common {
            /**
             * Written by Command.request(long, String, int, Object...) into every request before
             * the command-specific extras.
             */
            public class Request {
                public static final String COMMAND = "command";
                public static final String ACCOUNT_ID = "account.id";
                public static final String PACKAGE_NAME = "package.name";
                public static final String REQUEST_CODE = "request.code";
            }

            /**
             * Same strings as Common.Request plus ERROR_CODE; Command.response writes all five
             * into every response, echoing the command, account, package and request code of the
             * request it answers.
             */
            public class Response {
                public static final String COMMAND = "command";
                public static final String ACCOUNT_ID = "account.id";
                public static final String PACKAGE_NAME = "package.name";
                public static final String REQUEST_CODE = "request.code";
                /**
                 * Holds the int passed as errType to Command.response; CloudHubError.valueOf turns
                 * such an int back into a constant.
                 */
                public static final String ERROR_CODE = "error.code";
            }
        }

        public class Setting {
            public class Request {
                /**
                 * Both are taken as Strings from extras[0] and extras[1] by SETTING.request.
                 */
                public static final String NAME = "name";
                public static final String VALUE = "value";
            }

            public class Response {
            }
        }

        public class Refresh {
            public class Request {
                public static final String CONTENT_TYPE = "content.type";
                /**
                 * Optional in REFRESH.request: written as -1 when the caller passes only the
                 * content type.
                 */
                public static final String CLIENT_VERSION = "client.version";
            }

            public class Response {
                /**
                 * A Boolean written by REFRESH.response; getBoolean reads it as false when it is
                 * absent.
                 */
                public static final String HAS_CHANGES = "has.changes";
            }
        }

        public class Download {
            public class Request {
                public static final String CONTENT_LIST = "content.list";
            }

            public class Response {
                public static final String CONTENT_LIST = "content.list";
            }
        }

        public class ThumbnailRequest {
            public class Request {
                public static final String CONTENT_LIST = "content.list";
                /**
                 * An Integer taken from extras[1] by THUMBNAIL_REQUEST.request, after the
                 * content.list at extras[0].
                 */
                public static final String KIND = "kind";
            }

            public class Response {
                public static final String CONTENT_LIST = "content.list";
            }
        }

        public class ThumbnailReceive {
            public class Response {
                /**
                 * THUMBNAIL_RECEIVE.response writes one Uri and one String path per Intent, so
                 * each thumbnail needs its own response.
                 */
                public static final String CONTENT_URI = "content.uri";
                public static final String THUMBNAIL_PATH = "thumbnail.path";
            }
        }

        // FOLDER

        public class FolderShare {
            public class Request {
                public static final String FOLDER_LIST = "folder.list";
            }

            public class Response {
                /**
                 * Written from an ArrayList, so the links come back as a Parcelable list read with
                 * getList.
                 */
                public static final String SHARELINK_LIST = "sharelink.list";
            }
        }

        public class FolderCreate {
            public class Request {
                public static final String PARENT_FOLDER = "parent.folder";
                public static final String FOLDER_NAME = "folder.name";
            }

            public class Response {
                public static final String CREATED_FOLDER = "created.folder";
            }
        }

        public class FolderDelete {
            public class Request {
                public static final String FOLDER_URI = "folder.uri";
            }

            public class Response {
                public static final String DELETED_FOLDER = "deleted.folder";
            }
        }

        public class FolderRename {
            public class Request {
                public static final String FOLDER_URI = "folder.uri";
                public static final String FOLDER_NAME = "folder.name";
            }

            public class Response {
                public static final String RENAMED_FOLDER = "renamed.folder";
            }
        }

        public class FolderCopy {
            public class Request {
                public static final String FOLDER_URI = "folder.uri";
                /**
                 * destin.folder has the same text in FolderCopy, FolderMove, FileCopy, FileMove,
                 * PostStart and UploadStart, and every Command that sets it writes a Uri.
                 */
                public static final String DESTIN_FOLDER = "destin.folder";
            }

            public class Response {
                public static final String CREATED_FOLDER = "created.folder";
            }
        }

        public class FolderMove {
            public class Request {
                public static final String FOLDER_URI = "folder.uri";
                public static final String DESTIN_FOLDER = "destin.folder";
            }

            public class Response {
                public static final String CREATED_FOLDER = "created.folder";
            }
        }

        // FILE
        public class FileShare {
            public class Request {
                public static final String FILE_LIST = "file.list";
            }

            public class Response {
                public static final String SHARELINK_LIST = "sharelink.list";
            }
        }

        public class FileDelete {
            public class Request {
                public static final String FILE_LIST = "file.list";
            }

            public class Response {
                public static final String DELETED_FILES = "deleted.files";
            }
        }

        public class FileRename {
            public class Request {
                public static final String FILE_URI = "file.uri";
                public static final String FILE_NAME = "file.name";
            }

            public class Response {
                public static final String RENAMED_FILE = "renamed.file";
            }
        }

        public class FileCopy {
            public class Request {
                public static final String FILE_LIST = "file.list";
                public static final String DESTIN_FOLDER = "destin.folder";
            }

            public class Response {
                public static final String CREATED_FILES = "created.files";
            }
        }

        public class FileMove {
            public class Request {
                public static final String FILE_LIST = "file.list";
                public static final String DESTIN_FOLDER = "destin.folder";
            }

            public class Response {
                public static final String CREATED_FILES = "created.files";
            }
        }

        // POST
        public class PostStart {
            public class Request {
                /**
                 * local.file is the first extra of the POST_START, POST_UPDATE, POST_COMPLETE and
                 * POST_CANCEL responses, so responses about one local file can be matched up by
                 * this Uri.
                 */
                public static final String LOCAL_FILE = "local.file";
                public static final String DESTIN_FOLDER = "destin.folder";
            }

            public class Response {
                public static final String LOCAL_FILE = "local.file";
            }
        }

        public class PostUpdate {
            public class Response {
                public static final String LOCAL_FILE = "local.file";
                /**
                 * SENT and TOTAL are Longs and PERCENT an Integer, all filled positionally by
                 * POST_UPDATE.response.
                 */
                public static final String SENT = "sent";
                public static final String TOTAL = "total";
                public static final String PERCENT = "percent";
            }
        }

        public class PostComplete {
            public class Response {
                public static final String LOCAL_FILE = "local.file";
                public static final String CREATED_FILE = "created.file";
            }
        }

        public class PostCancel {
            public class Request {
                public static final String LOCAL_FILE = "local.file";
            }

            public class Response {
                public static final String LOCAL_FILE = "local.file";
            }
        }

        public class UploadStart {
            public class Request {
                public static final String DESTIN_FOLDER = "destin.folder";
                public static final String FILE_URI = "file.uri";
            }
        }

        public class UploadCancel {
            public class Request {
                public static final String FILE_URI = "file.uri";
            }

            public class Response {
                public static final String FILE_URI = "file.uri";
            }
        }

        public class UploadStarted {
            public class Response {
                public static final String FILE_URI = "file.uri";
            }
        }

        public class UploadUpdate {
            public class Response {
                public static final String FILE_URI = "file.uri";
                /**
                 * Longs written by UPLOAD_UPDATED.response. No percent key is sent here, so
                 * progress comes from these two; 512 sent of 2048 total is 25 percent.
                 */
                public static final String SENT_SIZE = "sent.size";
                public static final String TOTAL_SIZE = "total.size";
            }
        }

        public class UploadComplete {
            public class Response {
            }
        }

        public class SyncStart {
        }

        public class SyncUpdate {
            public class Response {
                public static final String CONTENT_TYPE = "content.type";
                public static final String INSERTED_COUNT = "inserted.count";
                public static final String DELETED_COUNT = "deleted.count";
            }
        }

        public class SyncComplete {
        }

        public class ContentUrl {
            public class Request {
                public static final String CONTENT_URI = "content.uri";
            }

            public class Response {
                public static final String STREAMING_URL = "streaming.url";
                public static final String THUMBNAIL_URL = "thumbnail.url";
                public static final String DOWNLOAD_URL = "download.url";
                public static final String CAPTION_URL = "caption.url";
            }
        }

        public class FILE_UPLOAD_PROGRESS {
            public class Request {
                public static final String _ID = "upload.id";
            }

            public class Response {
                public static final String _ID = "upload.id";
                public static final String PERCENTAGE = "upload.percentage";
            }
        }

        public class FILE_UPLOAD_COMPLETED {
            public class Request {
            }

            public class Response {
                public static final String _ID = "upload.id";
                public static final String RESULT = "upload.result";
            }
        }

        public class FileUpload {
            public class Request {
                public static final String FOLDER_URI = "folder.uri";
                public static final String FILE_LIST_URI = "filelist.uri";
            }

            public class Response {
                public static final String _ID = "upload.id";
            }
        }

        public class FileUploadCancel {
            public class Request {
                public static final String CANCEL_ALL = "uploadcancel.all";
                /**
                 * account.id is the same text as Common.Request.ACCOUNT_ID, so setting it replaces
                 * the common account extra in the Intent rather than adding a second one.
                 */
                public static final String ACCOUNT_ID = "account.id";
                public static final String CANCEL_ID = "uploadcancel.id";
            }

            public class Response {
                public static final String _ID = "upload.id";
            }
        }

        public class FileUploadRetry {
            public class Request {
                public static final String RetryFile_ALL = "retry.all";
                public static final String RetryFile_ID = "retryfile.id";
            }

            public class Response {
            }
        }

        public class FileUploadDelete {
            public class Request {
                public static final String DELETE_ALL = "delete.all";
                public static final String DELETE_LIST = "delete.list";
            }

            public class Response {
                public static final String _ID = "upload.id";
            }
        }
    }

    /**
     * Each constant carries its wire name and overrides request(Intent, extras) and
     * response(Intent, extras) to write its own keys from a positional extras array. The array
     * must match the casts in order and type, or ClassCastException or
     * ArrayIndexOutOfBoundsException is thrown. Constants whose overrides only return the Intent
     * ignore any extras passed to them.
     */
    public enum Command {
        SETTING("setting") {
            // extras[0] is the setting name and extras[1] its value, both Strings; a one-element
            // array throws after the name has been written.
            @Override
            public Intent request(Intent in, Object... extras) {
                in.putExtra(Param.Setting.Request.NAME, (String) extras[0]);
                in.putExtra(Param.Setting.Request.VALUE, (String) extras[1]);
                return in;
            }

            // A setting response carries only the common keys and the error code.
            @Override
            public Intent response(Intent in, Object... extras) {
                return in;
            }
        },
        REFRESH("refresh") {
            @Override
            public Intent request(Intent in, Object... extras) {
                // extras[0] must be an Integer content type.
                in.putExtra(Param.Refresh.Request.CONTENT_TYPE, (Integer) extras[0]);
                // The conditional has type int, so extras[1] is unboxed: (3) gives content.type 3
                // and client.version -1, (3, 7) gives client.version 7, and a null second extra
                // throws NullPointerException.
                in.putExtra(Param.Refresh.Request.CLIENT_VERSION, extras.length > 1 ? (Integer) extras[1] : -1);
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                // extras[0] must be a Boolean.
                in.putExtra(Param.Refresh.Response.HAS_CHANGES, (Boolean) extras[0]);
                return in;
            }
        },
        DOWNLOAD("download") {
            @Override
            public Intent request(Intent in, Object... extras) {
                // The raw ArrayList cast does not check the element type; the list is read back
                // with getList under content.list.
                in.putParcelableArrayListExtra(Param.Download.Request.CONTENT_LIST, (ArrayList) extras[0]);
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                // The response returns a list under the same content.list text as the request.
                in.putParcelableArrayListExtra(Param.Download.Response.CONTENT_LIST, (ArrayList) extras[0]);
                return in;
            }
        },
        THUMBNAIL_REQUEST("thumbnail_request") {
            @Override
            public Intent request(Intent in, Object... extras) {
                in.putParcelableArrayListExtra(Param.ThumbnailRequest.Request.CONTENT_LIST, (ArrayList) extras[0]);
                // The kind comes second, after the list at extras[0].
                in.putExtra(Param.ThumbnailRequest.Request.KIND, (Integer) extras[1]);
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                in.putParcelableArrayListExtra(Param.ThumbnailRequest.Response.CONTENT_LIST, (ArrayList) extras[0]);
                return in;
            }
        },
        THUMBNAIL_RECEIVE("thumbnail_receive") {
            // Adds no extras, so a request built from this constant carries only the common keys.
            @Override
            public Intent request(Intent in, Object... extras) {
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                // One content Uri and its thumbnail path String, at extras[0] and extras[1].
                in.putExtra(Param.ThumbnailReceive.Response.CONTENT_URI, (Uri) extras[0]);
                in.putExtra(Param.ThumbnailReceive.Response.THUMBNAIL_PATH, (String) extras[1]);
                return in;
            }
        },
        THUMBNAIL_CANCEL("thumbnail_cancel") {
            @Override
            public Intent request(Intent in, Object... extras) {
                // there's no parameter now
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                // there's no parameter now
                return in;
            }
        },

        FOLDER_SHARE("folder_share") {
            @Override
            public Intent request(Intent in, Object... extras) {
                in.putParcelableArrayListExtra(Param.FolderShare.Request.FOLDER_LIST, (ArrayList) extras[0]);
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                in.putParcelableArrayListExtra(Param.FolderShare.Response.SHARELINK_LIST, (ArrayList) extras[0]);
                return in;
            }
        },
        FOLDER_CREATE("folder_create") {
            @Override
            public Intent request(Intent in, Object... extras) {
                // Parent folder Uri first, new folder name String second.
                in.putExtra(Param.FolderCreate.Request.PARENT_FOLDER, (Uri) extras[0]);
                in.putExtra(Param.FolderCreate.Request.FOLDER_NAME, (String) extras[1]);
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                in.putExtra(Param.FolderCreate.Response.CREATED_FOLDER, (Uri) extras[0]);
                return in;
            }
        },
        FOLDER_DELETE("folder_delete") {
            @Override
            public Intent request(Intent in, Object... extras) {
                // A single folder Uri at extras[0]; unlike the file commands, no list is taken.
                in.putExtra(Param.FolderDelete.Request.FOLDER_URI, (Uri) extras[0]);
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                in.putExtra(Param.FolderDelete.Response.DELETED_FOLDER, (Uri) extras[0]);
                return in;
            }
        },
        FOLDER_RENAME("folder_rename") {
            @Override
            public Intent request(Intent in, Object... extras) {
                in.putExtra(Param.FolderRename.Request.FOLDER_URI, (Uri) extras[0]);
                in.putExtra(Param.FolderRename.Request.FOLDER_NAME, (String) extras[1]);
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                in.putExtra(Param.FolderRename.Response.RENAMED_FOLDER, (Uri) extras[0]);
                return in;
            }
        },
        FOLDER_COPY("folder_copy") {
            @Override
            public Intent request(Intent in, Object... extras) {
                in.putExtra(Param.FolderCopy.Request.FOLDER_URI, (Uri) extras[0]);
                // Source folder Uri at extras[0], destination folder Uri at extras[1].
                in.putExtra(Param.FolderCopy.Request.DESTIN_FOLDER, (Uri) extras[1]);
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                // The copy is reported under created.folder, the same key text FOLDER_MOVE uses
                // for the moved folder.
                in.putExtra(Param.FolderCopy.Response.CREATED_FOLDER, (Uri) extras[0]);
                return in;
            }
        },
        FOLDER_MOVE("folder_move") {
            @Override
            public Intent request(Intent in, Object... extras) {
                in.putExtra(Param.FolderMove.Request.FOLDER_URI, (Uri) extras[0]);
                in.putExtra(Param.FolderMove.Request.DESTIN_FOLDER, (Uri) extras[1]);
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                in.putExtra(Param.FolderMove.Response.CREATED_FOLDER, (Uri) extras[0]);
                return in;
            }
        },

        FILE_SHARE("file_share") {
            @Override
            public Intent request(Intent in, Object... extras) {
                in.putParcelableArrayListExtra(Param.FileShare.Request.FILE_LIST, (ArrayList) extras[0]);
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                in.putParcelableArrayListExtra(Param.FileShare.Response.SHARELINK_LIST, (ArrayList) extras[0]);
                return in;
            }
        },
        FILE_DELETE("file_delete") {
            @Override
            public Intent request(Intent in, Object... extras) {
                in.putParcelableArrayListExtra(Param.FileDelete.Request.FILE_LIST, (ArrayList) extras[0]);
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                in.putParcelableArrayListExtra(Param.FileDelete.Response.DELETED_FILES, (ArrayList) extras[0]);
                return in;
            }
        },
        FILE_RENAME("file_rename") {
            @Override
            public Intent request(Intent in, Object... extras) {
                // Uri of the file first, new name String second; the response returns one renamed
                // Uri.
                in.putExtra(Param.FileRename.Request.FILE_URI, (Uri) extras[0]);
                in.putExtra(Param.FileRename.Request.FILE_NAME, (String) extras[1]);
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                in.putExtra(Param.FileRename.Response.RENAMED_FILE, (Uri) extras[0]);
                return in;
            }
        },
        FILE_COPY("file_copy") {
            @Override
            public Intent request(Intent in, Object... extras) {
                // A list of files but a single destination Uri; the response returns the created
                // files as a list.
                in.putParcelableArrayListExtra(Param.FileCopy.Request.FILE_LIST, (ArrayList) extras[0]);
                in.putExtra(Param.FileCopy.Request.DESTIN_FOLDER, (Uri) extras[1]);
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                in.putParcelableArrayListExtra(Param.FileCopy.Response.CREATED_FILES, (ArrayList) extras[0]);
                return in;
            }
        },
        FILE_MOVE("file_move") {
            @Override
            public Intent request(Intent in, Object... extras) {
                // Same layout as FILE_COPY: file list at extras[0], destination Uri at extras[1].
                in.putParcelableArrayListExtra(Param.FileMove.Request.FILE_LIST, (ArrayList) extras[0]);
                in.putExtra(Param.FileMove.Request.DESTIN_FOLDER, (Uri) extras[1]);
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                in.putParcelableArrayListExtra(Param.FileMove.Response.CREATED_FILES, (ArrayList) extras[0]);
                return in;
            }
        },
        POST_START("post_start") {
            @Override
            public Intent request(Intent in, Object... extras) {
                // Local file Uri at extras[0], destination folder Uri at extras[1].
                in.putExtra(Param.PostStart.Request.LOCAL_FILE, (Uri) extras[0]);
                in.putExtra(Param.PostStart.Request.DESTIN_FOLDER, (Uri) extras[1]);
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                in.putExtra(Param.PostStart.Response.LOCAL_FILE, (Uri) extras[0]);
                return in;
            }
        },
        POST_UPDATE("post_update") {
            @Override
            public Intent request(Intent in, Object... extras) {
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                // Four positional extras: Uri, Long sent, Long total, Integer percent. The percent
                // is stored as given and is not computed from sent and total here.
                in.putExtra(Param.PostUpdate.Response.LOCAL_FILE, (Uri) extras[0]);
                in.putExtra(Param.PostUpdate.Response.SENT, (Long) extras[1]);
                in.putExtra(Param.PostUpdate.Response.TOTAL, (Long) extras[2]);
                in.putExtra(Param.PostUpdate.Response.PERCENT, (Integer) extras[3]);
                return in;
            }
        },
        POST_COMPLETE("post_complete") {
            @Override
            public Intent request(Intent in, Object... extras) {
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                // Local file Uri first, then the Uri of the created file.
                in.putExtra(Param.PostComplete.Response.LOCAL_FILE, (Uri) extras[0]);
                in.putExtra(Param.PostComplete.Response.CREATED_FILE, (Uri) extras[1]);
                return in;
            }
        },
        POST_CANCEL("post_cancel") {
            @Override
            public Intent request(Intent in, Object... extras) {
                // The cancel names the local file by the same Uri given to POST_START.
                in.putExtra(Param.PostCancel.Request.LOCAL_FILE, (Uri) extras[0]);
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                in.putExtra(Param.PostCancel.Response.LOCAL_FILE, (Uri) extras[0]);
                return in;
            }
        },

        /**
         * Looked up by its wire name file_upload, not by the constant name. Both overrides only
         * return the Intent, so any extras are dropped and only the common keys travel.
         */
        UPLOAD_START("file_upload") {
            @Override
            public Intent request(Intent in, Object... extras) {
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                return in;
            }
        },
        UPLOAD_CANCEL("file_upload_cancel") {
            @Override
            public Intent request(Intent in, Object... extras) {
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                return in;
            }
        },
        /**
         * Like UPLOAD_START and UPLOAD_CANCEL, this constant writes no extras of its own in either
         * direction.
         */
        UPLOAD_RETRY("file_upload_retry") {
            @Override
            public Intent request(Intent in, Object... extras) {
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                return in;
            }
        },        
        UPLOAD_CLEAR("file_upload_clear") {
            @Override
            public Intent request(Intent in, Object... extras) {
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                return in;
            }
        },
        
        UPLOAD_STARTED("upload_started") {
            @Override
            public Intent request(Intent in, Object... extras) {
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                // The Uri at extras[0] goes under file.uri.
                in.putExtra(Param.UploadStarted.Response.FILE_URI, (Uri) extras[0]);
                return in;
            }
        },
        UPLOAD_UPDATED("upload_updated") {
            @Override
            public Intent request(Intent in, Object... extras) {
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                // Uri, then sent and total sizes as Longs, at extras[0] to extras[2].
                in.putExtra(Param.UploadUpdate.Response.FILE_URI, (Uri) extras[0]);
                in.putExtra(Param.UploadUpdate.Response.SENT_SIZE, (Long) extras[1]);
                in.putExtra(Param.UploadUpdate.Response.TOTAL_SIZE, (Long) extras[2]);
                return in;
            }
        },
        UPLOAD_COMPLETED("upload_completed") {
            @Override
            public Intent request(Intent in, Object... extras) {
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                // Writes extras[0] under the file.uri text, which UploadUpdate and UploadCancel
                // share, so a reader gets the Uri with one key for every upload event.
                in.putExtra(Param.UploadStarted.Response.FILE_URI, (Uri) extras[0]);
                return in;
            }
        }, 
        UPLOAD_CANCELED("upload_canceled") {
            @Override
            public Intent request(Intent in, Object... extras) {
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                // The canceled file's Uri at extras[0], under the same file.uri key.
                in.putExtra(Param.UploadCancel.Response.FILE_URI, (Uri) extras[0]);
                return in;
            }
        },

        /**
         * Sync start and complete carry no extras of their own; the content type and counts travel
         * only in SYNC_UPDATE.
         */
        SYNC_START("sync_start") {
            @Override
            public Intent request(Intent in, Object... extras) {
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                return in;
            }
        },
        SYNC_UPDATE("sync_update") {
            @Override
            public Intent request(Intent in, Object... extras) {
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                // Three Integers in order: content type, inserted count, deleted count; read back
                // with getInt, where -1 means absent.
                in.putExtra(Param.SyncUpdate.Response.CONTENT_TYPE, (Integer) extras[0]);
                in.putExtra(Param.SyncUpdate.Response.INSERTED_COUNT, (Integer) extras[1]);
                in.putExtra(Param.SyncUpdate.Response.DELETED_COUNT, (Integer) extras[2]);
                return in;
            }
        },
        SYNC_COMPLETE("sync_complete") {
            @Override
            public Intent request(Intent in, Object... extras) {
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                return in;
            }
        },
        CONTENT_URL("content_url") {
            @Override
            public Intent request(Intent in, Object... extras) {
                // The content Uri at extras[0]; the response answers with four URL Strings.
                in.putExtra(Param.ContentUrl.Request.CONTENT_URI, (Uri) extras[0]);
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                // extras must hold four Strings in this order; a three-element array throws
                // ArrayIndexOutOfBoundsException after the first three have been written to the
                // Intent.
                in.putExtra(Param.ContentUrl.Response.STREAMING_URL, (String) extras[0]);
                in.putExtra(Param.ContentUrl.Response.THUMBNAIL_URL, (String) extras[1]);
                in.putExtra(Param.ContentUrl.Response.DOWNLOAD_URL, (String) extras[2]);
                in.putExtra(Param.ContentUrl.Response.CAPTION_URL, (String) extras[3]);
                return in;
            }
        },

        FINISH("finish") {
            @Override
            public Intent request(Intent in, Object... extras) {
                // THERE IS NO PARAMETER
                return in;
            }

            @Override
            public Intent response(Intent in, Object... extras) {
                // THERE IS NO PARAMETER
                return in;
            }
        };

        // CONSTRUCTOR WITH NAME
        Command(String name) {
            // Stores the wire string that the builders write under command and that get matches
            // against.
            this.name = name;
        }

        // INSTANCE VARIABLE
        private String name = null;

        // CLASS METHOD
        // METHOD TO GET THE COMMAND NAME
        public String getName() {
            // Differs from name(), which gives the Java constant name; UPLOAD_START, for example,
            // returns file_upload.
            return name;
        }

        // METHOD TO GET COMMAND OBJECT FROM THE GIVEN COMMAND NAME
        public static Command get(String name) {
            // Linear scan over all constants. Wire names are distinct, so at most one matches; an
            // unknown or null name returns null rather than throwing, so callers must check the
            // result.
            for (Command command : values()) {
                if (command.name.equals(name)) {
                    return command;
                }
            }
            return null;
        }

        // INSTANCE METHODS FOR REQUEST/RESPONSE
        public abstract Intent request(Intent in, Object... extras);

        /**
         * The builders below call this abstract pair only when extras are non-empty; they can also
         * be called directly to add a constant's keys to an existing Intent.
         */
        public abstract Intent response(Intent in, Object... extras);

        /**
         * this is for request
         */
        public Intent request(long accountId, String pkgName, int reqCode, Object... extras) {
            // Builds a request: action REQUEST, an explicit receiver component, then the common
            // keys. With no extras the override is skipped, so FOLDER_DELETE.request(id, pkg,
            // code) yields an Intent without folder.uri instead of throwing on extras[0].
            Intent request = new Intent(CloudHubCommand.Action.REQUEST);
            // An explicit component makes the Intent go only to this receiver class in that
            // package.
            request.setClassName("com.lge.cloudhub", "com.lge.cloudhub.service.CloudHubReceiver");
            // Writes the wire name, not the enum name, so the receiver resolves it with get.
            request.putExtra(Param.Common.Request.COMMAND, name);
            request.putExtra(Param.Common.Request.ACCOUNT_ID, accountId);
            request.putExtra(Param.Common.Request.PACKAGE_NAME, pkgName);
            request.putExtra(Param.Common.Request.REQUEST_CODE, reqCode);

            // A null array, as from an explicit null varargs argument, is treated like an empty
            // one.
            return extras == null || extras.length == 0 ? request : request(request, extras);
        }

        /**
         * this is for response
         */
        public Intent response(long accountId, String pkgName, int reqCode, int errType,
                Object... extras) {
            // Builds a response with action RESPONSE; unlike request it names no component.
            Intent response = new Intent(CloudHubCommand.Action.RESPONSE);
            // Limits delivery to the requesting package; pkgName is also echoed as an extra.
            response.setPackage(pkgName);
            response.putExtra(Param.Common.Response.COMMAND, name);
            response.putExtra(Param.Common.Response.ACCOUNT_ID, accountId);
            response.putExtra(Param.Common.Response.PACKAGE_NAME, pkgName);
            response.putExtra(Param.Common.Response.REQUEST_CODE, reqCode);
            // errType is stored as given; CloudHubError.valueOf maps it back and throws for values
            // outside its range.
            response.putExtra(Param.Common.Response.ERROR_CODE, errType);

            // Empty extras skip the override, so a failure response can carry only the common keys
            // and the error code.
            return extras == null || extras.length == 0 ? response : response(response, extras);
        }
    }
}
