/*
 * Loads cloud accounts from the CloudHubMediaStore account content provider and exposes each row
 * as a read-only AccountInfo with no setters. Every query method builds a URI or selection, runs
 * it through the caller's ContentResolver and hands the cursor to read, which turns one row into
 * one object and resolves its provider through ProviderInfo.get. The filtering overloads of
 * getList and getUploadableAccounts start from the full getList(Context) result and narrow it in
 * memory by provider features, content types and the calling app's AppInfo mask. Methods that open
 * a cursor print failures and return an empty list, false or null instead of throwing.
 */
package com.lge.cloudhub.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lge.cloudhub.iface.CloudHubMediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are written only in read; an instance made any other way keeps the defaults 0 and null.
 */
public class AccountInfo {
	private long accountId = 0;
	private String userId = null;
	private String userName = null;
	private String displayName = null;
	private String description = null;
	private long storageQuota = 0;
	private long storageUsed = 0;
	private long storageShared = 0;
	private long storageAvailable = 0;

	/**
	 * The showAt flags hold the raw integers from the cursor; the boolean getters below treat only
	 * the value 1 as true.
	 */
	private int showAtGallery = 0;
	private int showAtMusic = 0;
	private int showAtVideos = 0;
	private int showAtFileManager = 0;
	private int showAtOffice = 0;

	private long syncedDateImages = 0;
	private long syncedDateAudio = 0;
	private long syncedDateVideo = 0;
	private long syncedDateDocument = 0;
	private long syncedDateFile = 0;

	/**
	 * Stored raw like the showAt flags; the matching getters also test for exactly 1.
	 */
	private int onlySyncingOnWifi = 0;
	private int onlyStreamingOnWifi = 0;
	private int onlyDownloadOnWifi = 0;
	private int onlyUploadOnWifi = 0;

	private long authUpdatedDate = 0;

	/**
	 * Built from the row's provider_code by ProviderInfo.get while reading; the upload and
	 * filtering checks call methods on it directly, so they rely on it being set.
	 */
	private ProviderInfo providerInfo = null;

	/**
	 * Converts every cursor row into an AccountInfo, in cursor order. The cursor is rewound first,
	 * so rows already passed are read again; an empty cursor gives an empty list because
	 * moveToFirst leaves it after the last row. Column indexes are looked up by name on each row.
	 * Any exception, including one from ProviderInfo.get, propagates, and the public callers then
	 * drop the whole result. The cursor is not closed here; each caller closes it in its finally
	 * block.
	 */
	private static List<AccountInfo> read(Context context, Cursor cursor) throws Exception {
		List<AccountInfo> list = new ArrayList<AccountInfo>();

		if(context == null) {
			throw new NullPointerException("Invalid context");
		}
		else if(cursor == null) {
			throw new NullPointerException("Invalid cursor");
		}

		cursor.moveToFirst();

		while(!cursor.isAfterLast()) {
			AccountInfo account = new AccountInfo();

			account.accountId = cursor.getLong(cursor.getColumnIndex("_account_id"));
			account.userId = cursor.getString(cursor.getColumnIndex("user_id"));
			account.userName = cursor.getString(cursor.getColumnIndex("user_name"));
			account.displayName = cursor.getString(cursor.getColumnIndex("display_name"));
			account.description = cursor.getString(cursor.getColumnIndex("description"));
			account.storageQuota = cursor.getLong(cursor.getColumnIndex("storage_quota"));
			account.storageUsed = cursor.getLong(cursor.getColumnIndex("storage_used"));
			account.storageShared = cursor.getLong(cursor.getColumnIndex("storage_shared"));
			account.storageAvailable = cursor.getLong(cursor.getColumnIndex("storage_available"));

			account.showAtGallery = cursor.getInt(cursor.getColumnIndex("show_at_gallery"));
			account.showAtMusic = cursor.getInt(cursor.getColumnIndex("show_at_music"));
			account.showAtVideos = cursor.getInt(cursor.getColumnIndex("show_at_videos"));
			account.showAtFileManager = cursor.getInt(cursor.getColumnIndex("show_at_filemanager"));
			account.showAtOffice = cursor.getInt(cursor.getColumnIndex("show_at_office"));

			account.syncedDateImages = cursor.getLong(cursor.getColumnIndex("synced_date_images"));
			account.syncedDateAudio = cursor.getLong(cursor.getColumnIndex("synced_date_audio"));
			account.syncedDateVideo = cursor.getLong(cursor.getColumnIndex("synced_date_video"));
			account.syncedDateDocument = cursor.getLong(cursor.getColumnIndex("synced_date_document"));
			account.syncedDateFile = cursor.getLong(cursor.getColumnIndex("synced_date_file"));

			account.onlySyncingOnWifi = cursor.getInt(cursor.getColumnIndex("only_syncing_on_wifi"));
			account.onlyStreamingOnWifi = cursor.getInt(cursor.getColumnIndex("only_streaming_on_wifi"));
			account.onlyDownloadOnWifi = cursor.getInt(cursor.getColumnIndex("only_download_on_wifi"));
			account.onlyUploadOnWifi = cursor.getInt(cursor.getColumnIndex("only_upload_on_wifi"));

			account.authUpdatedDate = cursor.getLong(cursor.getColumnIndex("auth_updated_date"));

			// The provider code itself is not kept; only the ProviderInfo built from it is stored.
			int provider = cursor.getInt(cursor.getColumnIndex("provider_code"));
			account.providerInfo = ProviderInfo.get(context, provider);

			list.add(account);

			cursor.moveToNext();
		}

		return list;
	}

	/**
	 * Account is valid or not
	 * @param context Caller's context
	 * @param accountId Account ID to query
	 * @return valid or not
	 */
	public static boolean isValid(Context context, long accountId) {
		// Counts matching rows with a COUNT(*) projection on the per-account URI instead of
		// loading the row, so the cursor holds a single value read from column 0. A null context,
		// a null cursor or any query error is printed and gives false.
		Cursor cursor = null;

		try {
			if(context == null) {
				throw new NullPointerException("Invalid context");
			}

			Uri uri = CloudHubMediaStore.AccountInfo.getContentUri(accountId);

			cursor = context.getContentResolver().query(
					uri,
					new String[] { "COUNT(*)" },
					null,
					null,
					null
			);

			if(cursor == null) {
				throw new NullPointerException("Invalid cursor for " + accountId);
			}

			cursor.moveToFirst();

			int count = cursor.getInt(0);

			// This return runs the finally block first, so the cursor is closed on success too.
			return (count > 0 ? true : false);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	/**
	 * Account is uploadable or not
	 * (provider supports upload and the content types of caller's package)
	 * @param context Caller's context
	 * @return uploadable or not
	 */
	@Deprecated
	public boolean isUploadable(Context context) {
		if(context == null) {
			return false;
		}

		return isUploadable(context, context.getPackageName());
	}

	/**
	 * Requires a provider that supports UPLOAD and also supports the content-type mask of the app
	 * found for packageName. A null packageName falls back to the caller's own package, so context
	 * must then be non-null; an unlisted package maps to AppInfo.UNKNOWN with mask 255. Exceptions
	 * here are not caught.
	 */
	public boolean isUploadable(Context context, String packageName) {
		if(packageName == null) {
			packageName = context.getPackageName();
		}

		AppInfo app = AppInfo.getApp(packageName);

		boolean isUploadable = false;

		if(providerInfo.isSupportedFeature(Feature.UPLOAD) &&
				providerInfo.isSupportedContentType(app.getContentTypes())) {
			isUploadable = true;
		}

		return isUploadable;
	}

	/**
	 * Return uploadable accounts from caller's context
	 * @param context Caller's context
	 * @return Uploadable accounts
	 */
	public static List<AccountInfo> getUploadableAccounts(Context context) {
		// A null context gives an empty list without any query; otherwise accounts are tested
		// against the caller's own package.
		if(context == null) {
			return new ArrayList<AccountInfo>();
		}

		return getUploadableAccounts(context, context.getPackageName());
	}

	/**
	 * @deprecated We recommened getUploadableAccounts(Context)
	 * Return uploadable accounts from specified package name
	 * @param context Caller's context
	 * @param packageName Specified package name
	 * @return Uploadable accounts
	 */
	@Deprecated
	public static List<AccountInfo> getUploadableAccounts(Context context, String packageName) {
		// Loads all accounts, then keeps those that isUploadable accepts for packageName, in the
		// provider's row order. The null fallback is applied once, so every account is tested
		// against the same app.
		if(packageName == null) {
			packageName = context.getPackageName();
		}

		List<AccountInfo> uploadables = new ArrayList<AccountInfo>();

		for(AccountInfo account : getList(context)) {
			if(account.isUploadable(context, packageName)) {
				uploadables.add(account);
			}
		}

		return uploadables;
	}

	/**
	 * Return accounts for user
	 * @param context Caller's context
	 * @return accounts for user
	 */
	public static List<AccountInfo> getList(Context context) {
		// No projection, selection or sort order, so every column of every account row comes back
		// in the provider's default order; read needs all the named columns. On failure the empty
		// list at the end is returned.
		Cursor cursor = null;

		try {
			if(context == null) {
				throw new NullPointerException("Invalid context");
			}

			Uri uri = CloudHubMediaStore.AccountInfo.getContentUri();

			cursor = context.getContentResolver().query(
					uri,
					null,
					null,
					null,
					null
			);

			return read(context, cursor);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		return new ArrayList<AccountInfo>();
	}
	
	public static List<AccountInfo> getList(Context context, ContentType[] contentType) {
		// Keeps an account when its provider supports at least one of the given types. The
		// contains check stops an account that matches several types from being added twice: with
		// {IMAGES, VIDEO} an account supporting both appears once. A null array returns every
		// account; an empty array returns none.
		List<AccountInfo> list = new ArrayList<AccountInfo>();
		
		if(contentType == null) {
			return getList(context);
		}
		
		for(AccountInfo info : getList(context)) {
			for(ContentType type : contentType) {
				if(info.getProviderInfo().isSupportedContentType(type)) {
					if(!list.contains(info)) {
						list.add(info);
					}
				}
			}
		}
		
		return list;
	}
	
	public static List<AccountInfo> getList(Context context, ContentType[] contentType, Feature feature) {
		// Narrows the content-type result to accounts whose provider supports feature. A null
		// feature skips this step and a null contentType array tests all accounts, so
		// getList(context, null, null) gives the same accounts as getList(context).
		List<AccountInfo> list = new ArrayList<AccountInfo>();
		
		if(feature == null) {
			return getList(context, contentType);
		}
		
		for(AccountInfo info : getList(context, contentType)) {
			if(info.getProviderInfo().isSupportedFeature(feature)) {
				if(!list.contains(info)) {
					list.add(info);
				}
			}
		}
		
		return list;
	}

	/**
	 * Return accounts for user on specific provider
	 * @param context Caller's context
	 * @param providerCode Specific provider (See ProviderInfo)
	 * @return accounts for user on specific provider
	 */
	public static List<AccountInfo> getList(Context context, long providerCode) {
		// Filters in the provider query rather than in memory; the selection is built by
		// concatenation, so providerCode 3 gives provider_code=3. Errors give an empty list.
		Cursor cursor = null;

		try {
			if(context == null) {
				throw new NullPointerException("Invalid context");
			}

			String selection = "provider_code=" + providerCode;

			cursor = context.getContentResolver().query(
					CloudHubMediaStore.AccountInfo.getContentUri(),
					null,
					selection,
					null,
					null
			);

			return read(context, cursor);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		return new ArrayList<AccountInfo>();
	}

	/**
	 * Return one account
	 * @param context Caller's context
	 * @param accountId Account ID to query
	 * @return Account
	 */
	public static AccountInfo get(Context context, long accountId) {
		// Selects by _account_id on the general account URI, e.g. accountId 42 gives
		// _account_id=42, and returns the first row read. No matching row, a null context or any
		// error returns null, so callers must check the result.
		Cursor cursor = null;

		try {
			if(context == null) {
				throw new NullPointerException("Invalid context");
			}

			String selection = "_account_id=" + accountId;

			cursor = context.getContentResolver().query(
					CloudHubMediaStore.AccountInfo.getContentUri(),
					null,
					selection,
					null,
					null
			);

			List<AccountInfo> list = read(context, cursor);

			if(list.size() > 0) {
				return list.get(0);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	public long getAccountId() {
		return accountId;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDescription() {
		return description;
	}

	public long getStorageQuota() {
		return storageQuota;
	}

	public long getStorageUsed() {
		return storageUsed;
	}

	public long getStorageShared() {
		return storageShared;
	}

	public long getStorageAvailable() {
		return storageAvailable;
	}

	/**
	 * True only when the stored flag is exactly 1; 0, 2 or any other value reads as false. The
	 * other showAt and onlyOnWifi getters follow the same rule.
	 */
	public boolean showAtGallery() {
		return (showAtGallery == 1 ? true : false);
	}

	public boolean showAtMusic() {
		return (showAtMusic == 1 ? true : false);
	}

	public boolean showAtVideos() {
		return (showAtVideos == 1 ? true : false);
	}

	/**
	 * Reads the flag loaded from the show_at_filemanager column.
	 */
	public boolean showAtFile() {
		return (showAtFileManager == 1 ? true : false);
	}

	public boolean showAtOffice() {
		return (showAtOffice == 1 ? true : false);
	}

	public long getSyncedDateImages() {
		return syncedDateImages;
	}

	public long getSyncedDateAudio() {
		return syncedDateAudio;
	}

	public long getSyncedDateVideo() {
		return syncedDateVideo;
	}

	public long getSyncedDateDocument() {
		return syncedDateDocument;
	}

	public long getSyncedDateFile() {
		return syncedDateFile;
	}

	public boolean onlySyncingOnWifi() {
		return (onlySyncingOnWifi == 1 ? true : false);
	}

	public boolean onlyStreamingOnWifi() {
		return (onlyStreamingOnWifi == 1 ? true : false);
	}

	public boolean onlyDownloadOnWifi() {
		return (onlyDownloadOnWifi == 1 ? true : false);
	}

	public boolean onlyUploadOnWifi() {
		return (onlyUploadOnWifi == 1 ? true : false);
	}

	public long getAuthUpdatedDate() {
		return authUpdatedDate;
	}

	public ProviderInfo getProviderInfo() {
		return providerInfo;
	}

	/**
	 * Deprecated and empty; calling it has no effect.
	 */
	@Deprecated
	public void debug() {
	}
}
