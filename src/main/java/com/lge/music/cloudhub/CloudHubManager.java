/*
 * Wraps the CloudHub client for the music app. A per-account singleton forwards refresh, download,
 * delete, share, thumbnail and URL requests to an ICloudHubClient built for that account. Static
 * helpers query the CloudHubMediaStore providers for accounts, provider codes, login ids, names
 * and icons. Listener setters register callbacks on the current instance's client, so they attach
 * to whichever account was last requested through getInstance. Uploads do not go through the
 * client: they are sent as intents to the CloudHub side, unless a data-use dialog is shown first.
 * Provider info is cached in a static list shared by all callers.
 */
package com.lge.music.cloudhub;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.lge.cloudhub.client.CloudHubClientFactory;
import com.lge.cloudhub.client.iface.ICloudHubClient;
import com.lge.cloudhub.helper.AccountInfo;
import com.lge.cloudhub.helper.ContentType;
import com.lge.cloudhub.helper.Feature;
import com.lge.cloudhub.helper.Framework;
import com.lge.cloudhub.helper.ProviderInfo;
import com.lge.cloudhub.iface.CloudHubError;
import com.lge.cloudhub.iface.CloudHubMediaStore;
import com.lge.music.R;
import com.lge.music.app.multiselection.MultiSelectionListActivity;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class CloudHubManager {

    /**
     * Holds the application context passed in by getInstance, so no Activity is kept alive by the
     * singleton.
     */
    private Context mContext;

    /**
     * Client created once in the constructor for mAccountId; every instance method delegates to
     * it.
     */
    private ICloudHubClient mClient;
    private Long mAccountId;
    /**
     * Volatile so a newly built instance is visible to other threads reading it without locking.
     */
    private static volatile CloudHubManager mCloudHubManager;
    /**
     * Provider list cache, filled lazily by getCloudServiceType and never cleared, so later calls
     * see the first list loaded.
     */
    private static List<ProviderInfo> mProviders;

    /**
     * The single instance serves the account last asked for; asking for another account builds a
     * new one for it. The null check is not synchronized, so two threads arriving together can
     * each build one.
     */
    public static CloudHubManager getInstance(Context context, Long accountId) {
        // Objects.equals treats two null account ids as equal, so a null id reuses an instance
        // also built with null.
        if (mCloudHubManager == null || !java.util.Objects.equals(mCloudHubManager.mAccountId, accountId)) {
            ELog.d("mCloudHubManager is null.");
            mCloudHubManager = new CloudHubManager(context.getApplicationContext(), accountId);
        }

        return mCloudHubManager;
    }

    private CloudHubManager(Context context, Long accountId) {
        mContext = context;
        mAccountId = accountId;
        // The factory receives the same account id the instance is keyed by, tying client and
        // account together.
        mClient = CloudHubClientFactory.getClient(context, mAccountId);
    }

    public long getAccountId() {
        return mAccountId;
    }

    public void setOnSyncedListener(ICloudHubClient.OnSyncedListener listener) {
        mClient.setOnSyncedListener(listener);
    }

    public void setOnRefreshedRequestedListener(ICloudHubClient.OnRefreshRequestedListener listener) {
        mClient.setOnRefreshedRequestedListener(listener);
    }

    public void requestRefresh() {
        mClient.requestRefresh(2, 0);
    }

    public void requestDownload(final List<Uri> contents) {
        if (contents == null) {
            ELog.w("contents is null !!!!");
            return;
        }

        // The request is issued before the download listener below is set, and a new listener is
        // set on every call.
        mClient.requestDownload(contents, 0);
        // The toast appears only on framework versions below 121000. For example, three URIs
        // produce a message with the count 3 and the provider's display name.
        if (mContext != null && Framework.getFrameworkVersionCode(mContext) < 121000) {
            MusicUtils.showToast(
                    mContext,
                    mContext.getString(R.string.download_toast,
                            contents.size(),
                            mClient.getProviderInfo().getDisplayName()));
        }
        mClient.setOnDownloadRequestedListener(new ICloudHubClient.OnDownloadRequestedListener() {

            @Override
            public void onDownloadRequested(long requestId, CloudHubError error, List<Uri> content,
                                            int index) {
                // Only codes 5 and 1 are logged; any other code does nothing. Because nothing
                // follows the switch, return and break have the same effect here.
                switch (error.getCode()) {
                    case 5: {
                        ELog.w("Not support download");

                        break;
                    }
                    case 1: {
                        ELog.w("Request is failure");
                        return;
                    }
                    default:
                        break;
                }
            }
        });
    }

    public void deleteFile(List<Uri> files) {
        if (files == null) {
            ELog.w("files is null !!!!!");
            return;
        }
        // A null list is logged and ignored rather than passed on to the client.
        mClient.deleteFile(files, 0);
    }

    public void shareFile(List<Uri> files, int orientation) {
        if (files == null) {
            ELog.w("files is null !!!!!");
            return;
        }
        mClient.shareFile(files, orientation);
    }

    public void setOnFileListener(ICloudHubClient.OnFileListener listener) {
        mClient.setOnFileListener(listener);
    }

    public void requestThumbnail(ArrayList<Uri> uris, ICloudHubClient.OnThumbnailListener listener) {
        // An empty list returns before any client call, so no listener is set in that case either.
        if (uris.size() == 0) {
            return;
        }

        mClient.requestedThumbnail(uris, 1, 0);

        // A null listener leaves whatever thumbnail listener was registered earlier in place.
        if (listener != null) {
            mClient.setOnThumbnailListener(listener);
        }
        
        mClient.getProviderInfo().isSupportedFeature(Feature.STREAMING);
    }

    public boolean isSupportedFeature() {
        // Reports whether the account's provider supports the STREAMING feature.
        return mClient.getProviderInfo().isSupportedFeature(Feature.STREAMING);
    }

    public String getContentStreamingUrls(Uri uri) {
        // Each of the three URL getters calls getContentUrls separately and keeps one field of the
        // result.
        return mClient.getContentUrls(uri).streaming;
    }

    public String getContentDownloadUrls(Uri uri) {
        return mClient.getContentUrls(uri).download;
    }

    public String getContentThumnailUrls(Uri uri) {
        return mClient.getContentUrls(uri).thumbnail;
    }

    /* Get the thumbnail path of a cloud audio item */
    public String getAlbumArtPath(long audioId) {
        String albumArtPath = null;
        ELog.d("audioId = " + audioId);

        Cursor cursor = null;
        try {
            // The audio row is addressed by this instance's account id together with the given
            // audio id.
            final Uri uri = CloudHubMediaStore.Audio.getContentUri(
                    mAccountId,
                    audioId);
            final String[] projections = {
                "thumbnail_path"
            };

            cursor = MusicUtils.query(mContext, uri, projections, null, null, null);
            // On a fresh cursor moveToNext lands on the first row. The path stays null when there
            // is no row or when the query throws.
            if (cursor != null && cursor.moveToNext()) {
                albumArtPath = cursor.getString(0);
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return albumArtPath;
    }

    public static ArrayList<Long> getSupportCloudList(Context context, Boolean showAtMusic) {
        Cursor cursor = null;
        try {
            String selection = null;
            // When showAtMusic is false there is no selection filter, so every account row is
            // read.
            if (showAtMusic) {
                selection = "show_at_music=1";
            }
            cursor = context.getContentResolver().query(CloudHubMediaStore.AccountInfo.getContentUri(),
                    null,
                    selection,
                    null,
                    null);
            if (cursor != null) {
                ArrayList<Long> list = new ArrayList<Long>();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    long provider = cursor.getLong(cursor.getColumnIndex("provider_code"));
                    // With showAtMusic true, every visible row is kept. Otherwise only providers
                    // whose info supports AUDIO content are kept. The result can hold the same
                    // provider code more than once if several accounts share it.
                    if (showAtMusic || ProviderInfo.get(context, provider).isSupportedContentType(ContentType.AUDIO)) {
                        list.add(cursor.getLong(cursor.getColumnIndex("provider_code")));
                    }
                }
                return list;
            }
            // A null cursor yields null rather than an empty list, and so does any exception.
            return null;
        } catch (Exception e) {
            ELog.w(e.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static boolean isUploadVisible(Context context) {
        List<AccountInfo> accountInfoList = AccountInfo.getUploadableAccounts(context);
        // True when at least one uploadable account exists.
        return accountInfoList.size() > 0 ? true : false;
    }

    public static ArrayList<Long> getCloudServiceProviderCodes(Context context) {
        // providers list is cached in mProviders.
        if (mProviders == null) {
            // Loads the shared cache on first use. Later calls reuse it, whatever context is
            // passed.
            getCloudServiceType(context);
        }

        ArrayList<Long> list = new ArrayList<Long>();
        for (ProviderInfo info : mProviders) {
            // Each provider code is logged at error level before being added.
            ELog.e(info.getCode() + "");
            list.add(info.getCode());
        }

        return list;
    }

    public static String getCloudServiceLoginId(Context context, Long cloudType) {
        Cursor cursor = null;
        try {
            String value;
            // Filters accounts by provider code and reads only user_id from the first matching
            // row. The result is null if there is no row or on error.
            cursor = context.getContentResolver().query(
                    CloudHubMediaStore.AccountInfo.getContentUri(),
                    new String[] {
                        "user_id"},
                    "provider_code=" + cloudType,
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(0);
            } else {
                value = null;
            }
            return value;
        } catch (Exception e) {
            ELog.w(e.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static Bitmap getIcon(Context context, long cloudType) {
        return ProviderInfo.getIcon(context, cloudType);
    }

    public static Long getCloudServiceAccountId(Context context, Long cloudType) {
        // Collects every account id for the provider but returns only the first. For accounts 7
        // and 12 it returns 7. A null or empty list gives null.
        List<AccountInfo> listAccount = AccountInfo.getList(context, cloudType);
        if (listAccount == null) {
            return null;
        }
        ArrayList<Long> listAccountId = new ArrayList<Long>();
        for (AccountInfo acountInfo : listAccount) {
            listAccountId.add(acountInfo.getAccountId());
        }
        if (listAccountId.size() == 0) {
            return null;
        }
        return listAccountId.get(0);
    }

    public static boolean checkCloudHubFramework(Context context) {
        if (Framework.isAvailable(context)) {
            return true;
        }

        return false;
    }

    public static List<ProviderInfo> getCloudServiceType(Context context) {
        if (mProviders == null) {
            // The first context to call this fixes the cached list for the whole process.
            mProviders = ProviderInfo.getList(context);
        }

        return mProviders;
    }

    public static long getCloudCode(Context context, long accountId) {
        Cursor cursor = null;

        try {
            cursor = MusicUtils.query(context, CloudHubMediaStore.Account.getContentUri(accountId),
                    new String[] {
                        "__provider__code"
                    },
                    null,
                    null,
                    null);
            // Returns the provider code stored for the account, or 0 when the row is missing or
            // the query fails.
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            ELog.w(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    public static String getCloudName(Context context, long cloudType) {
        Cursor cursor = null;
        String value = null;
        try {
            // Reads display_name from the provider row for cloudType. It stays null when the row
            // is missing or on error.
            cursor = MusicUtils.query(context, CloudHubMediaStore.Provider.getContentUri(cloudType),
                    new String[] {
                        "display_name"
                    },
                    null,
                    null,
                    null);
            if (cursor != null && cursor.moveToNext()) {
                value = cursor.getString(0);
            }
        } catch (Exception e) {
            ELog.w(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    public static boolean checkCloudVisible(Context context, long cloudType) {
        Cursor cursor = null;
        boolean visibility = false;
        try {
            // Visible means at least one account for this provider is flagged show_at_music=1.
            cursor = context.getContentResolver().query(
                    CloudHubMediaStore.AccountInfo.getContentUri(),
                    null,
                    "provider_code=" + cloudType + " and "
                            + "show_at_music=1",
                    null,
                    null);
            // If the query returns null, getCount throws and the catch leaves visibility false.
            int cnt = cursor.getCount();
            if (cnt > 0) {
                visibility = true;
            }
        } catch (Exception e) {
            ELog.w(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return visibility;
    }

    public static void requestUpload(Context context, long[] itemIds) {
        // Delegates with -1 as the provider code.
        requestUpload(context, -1L, itemIds);
    }

    public static void requestUpload(Context context, long providerCode, long[] itemIds) {
        // When the data popup applies, the dialog receives the item ids and provider code, and no
        // upload intent is sent from here. The cast needs context to be an Activity.
        if (CloudMusicUtils.showDataPopupForCloudHub(context, 3)) {
            CloudMusicUtils.showUseDataDialog((Activity) context, itemIds, 0, 903, providerCode, 3);
        } else {
            ArrayList<Uri> contents = new ArrayList<Uri>();
            for (long id : itemIds) {
                Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                contents.add(uri);
            }
            Intent intent = new Intent("com.lge.cloudhub.action.UPLOAD_REQUEST");
            intent.putParcelableArrayListExtra("content.list", contents);
            intent.putExtra("package.name", context.getPackageName());
            try {
                // A missing handler is only logged. The multi-selection screen below is still
                // finished.
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ELog.e(e.toString());
            }
            
            // Closing the selection screen happens only on the direct path, not when the dialog is
            // shown.
            if (context instanceof MultiSelectionListActivity) {
                ((MultiSelectionListActivity) context).finish();
            }
        }
    }

    public static void requestUploadHere(Context context,
                                         long accountId,
                                         long[] itemIds,
                                         long cloudCode,
                                         long folderId) {
        // As in requestUpload, a pending data popup routes the ids, account, cloud code and folder
        // to a dialog instead.
        if (CloudMusicUtils.showDataPopupForCloudHub(context, 3)) {
            CloudMusicUtils.showUploadHereDialog((Activity) context,
                    itemIds,
                    accountId,
                    cloudCode,
                    folderId);
        } else {
            ArrayList<Uri> contents = new ArrayList<Uri>();
            for (long id : itemIds) {
                Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                contents.add(uri);
            }
            Intent intent = new Intent("com.lge.cloudhub.action.UPLOAD_HERE_REQUEST");
            intent.putExtra("account.id", accountId);
            intent.putParcelableArrayListExtra("content.list", contents);
            intent.putExtra("package.name", context.getPackageName());
            // The destination folder extra is added only when cloudCode differs from
            // 1000000L. The URI is built from folderId, not cloudCode.
            if (cloudCode != 1000000L) {
                intent.putExtra("destin.folder", CloudHubMediaStore.FolderInfo.getContentUri(accountId, folderId));
            }
            // Unlike requestUpload, this path sends a broadcast rather than starting an activity,
            // so no ActivityNotFoundException can arise here.
            context.sendBroadcast(intent);
            if (context instanceof MultiSelectionListActivity) {
                ((MultiSelectionListActivity) context).finish();
            }
        }
    }

    public static boolean isSupportUpload(Context context) {
        if (!checkCloudHubFramework(context)) {
            return false;
        }

        // The check uses <=, so version 121000 itself is rejected. At that version requestDownload
        // also shows no toast, since it requires a version below 121000.
        if (Framework.getFrameworkVersionCode(context) <= 121000) {
            return false;
        }

        return isUploadVisible(context);
    }

    public static BitmapDrawable getCloudIcon(Context context, AccountInfo accountInfo) {
        try {
            Resources res = context.getResources();
            // The icon is looked up by the account's provider code. Any exception, such as a null
            // accountInfo, returns null.
            Bitmap icon = ProviderInfo.getIcon(context, accountInfo.getProviderInfo().getCode());
            return new BitmapDrawable(res, icon);
        } catch (Exception e) {
            ELog.e(e.toString());
            return null;
        }
    }

    public static BitmapDrawable getCloudIcon(Context context, long serviceCode) {
        try {
            // Resolves the first account for the service code and draws the icon through that
            // account's provider. The result is null when there is no account.
            Long accountId = CloudHubManager.getCloudServiceAccountId(context, serviceCode);
            if (accountId != null) {
                return getCloudIcon(context, AccountInfo.get(context, accountId));
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        }

        return null;
    }

    public static BitmapDrawable getCloudIconforAccountId(Context context, long mAccountId) {
        // Looks the account up directly by id, with no provider-to-account step, then reuses the
        // AccountInfo overload and its error handling.
        return getCloudIcon(context, AccountInfo.get(context, mAccountId));
    }
}
