/*
 * Declares the operations a client offers and the callback interfaces that report their results.
 * The request methods return void, so an outcome reaches the caller only through the listener
 * registered for that category. Every callback carries a long requestId, and most also carry an
 * error object and a count. Every listener interface extends the empty IListener, so one store can
 * hold them all under a common type. URLs is a plain holder returned by getContentUrls.
 */
package com.lge.cloudhub.client.iface;

import android.net.Uri;

import com.lge.cloudhub.helper.AccountInfo;
import com.lge.cloudhub.helper.ProviderInfo;
import com.lge.cloudhub.iface.CloudHubError;

import java.util.List;

public abstract class ICloudHubClient {
    /**
     * All fields are public and mutable. Each string defaults to null and each flag to false, so a
     * member the implementation never sets reads as null or false, not as an empty string.
     */
    public static class URLs {
        public String streaming = null;
        public String thumbnail = null;
        public String download = null;
        public String caption = null;
        public boolean streamingFeature = false;
        public boolean downloaded = false;
    }

    /**
     * IListener has no methods. It serves as the common supertype that lets listeners of every
     * category be stored under one type and cast back to their category when read.
     */
    public interface IListener { }
    /**
     * Unlike the other callbacks, onSyncUpdated reports errors as two separate int codes (provider
     * and core) plus a percent, not as an error object.
     */
    public interface OnSyncedListener extends IListener {
        public void onSyncStarted(final long requestId);
        public void onSyncUpdated(final long requestId, final int providerError, final int coreError, final int percent);
        public void onSyncCompleted(final long requestId, final CloudHubError error);
    }
    public interface OnRefreshRequestedListener extends IListener {
        public void onRefreshRequested(final long requestId, final CloudHubError error, final boolean isFolder, final int success);
    }
    public interface OnDownloadRequestedListener extends IListener {
        public void onDownloadRequested(final long requestId, final CloudHubError error, final List<Uri> uris, final int success);
    }
    /**
     * onThumbnailReceived reports one Uri together with a file path and a progress value, while
     * onThumbnailRequested reports a whole list.
     */
    public interface OnThumbnailListener extends IListener {
        public void onThumbnailRequested(final long requestId, final CloudHubError error, final List<Uri> uri, final int success);
        public void onThumbnailReceived(final long requestId, final CloudHubError error, final Uri uri, final String filePath, final int progress);
        public void onThumbnailCanceled(final long requestId, final CloudHubError error, final int canceled);
    }
    /**
     * onFolderShared takes a list of Uris, while the five other folder callbacks take a single
     * Uri, matching the single-Uri folder request methods below.
     */
    public interface OnFolderListener extends IListener {
        public void onFolderShared(final long requestId, final CloudHubError error, final List<Uri> uris, final int success);
        public void onFolderCreated(final long requestId, final CloudHubError error, final Uri uri, final int success);
        public void onFolderDeleted(final long requestId, final CloudHubError error, final Uri uri, final int success);
        public void onFolderRenamed(final long requestId, final CloudHubError error, final Uri uri, final int success);
        public void onFolderCopied(final long requestId, final CloudHubError error, final Uri uri, final int success);
        public void onFolderMoved(final long requestId, final CloudHubError error, final Uri uri, final int success);
    }
    /**
     * Only onFileRenamed takes a single Uri, matching renameFile. The delete, copy, move and share
     * callbacks take lists, as their request methods do.
     */
    public interface OnFileListener extends IListener {
        public void onFileShared(final long requestId, final CloudHubError error, final List<Uri> uris, final int success);
        public void onFileDeleted(final long requestId, final CloudHubError error, final List<Uri> uris, final int success);
        public void onFileRenamed(final long requestId, final CloudHubError error, final Uri uri, final int success);
        public void onFileCopied(final long requestId, final CloudHubError error, final List<Uri> uris, final int success);
        public void onFileMoved(final long requestId, final CloudHubError error, final List<Uri> uris, final int success);
    }
    /**
     * onUploadStarted and onUploadUpdated carry no error object. onUploadUpdated reports its sizes
     * as long, so values beyond the int range fit, while current and total stay int.
     */
    public interface OnUploadListener extends IListener {
        public void onUploadStarted(final long requestId, final Uri sourceUri, final int success);
        public void onUploadUpdated(final long requestId, final Uri sourceUri, final long uploadedSize, final long totalSize, final int current, final int total);
        public void onUploadCompleted(final long requestId, final CloudHubError error, final Uri sourceUri, final Uri destUri, final int success);
        public void onUploadCanceled(final long requestId, final CloudHubError error, final Uri uri, final int success);
    }

    public abstract void setOnSyncedListener(final OnSyncedListener listener);
    public abstract void setOnRefreshedRequestedListener(final OnRefreshRequestedListener listener);
    public abstract void setOnDownloadRequestedListener(final OnDownloadRequestedListener listener);
    public abstract void setOnThumbnailListener(final OnThumbnailListener listener);
    public abstract void setOnFolderListener(final OnFolderListener listener);
    public abstract void setOnFileListener(final OnFileListener listener);
    public abstract void setOnUploadListener(final OnUploadListener listener);

    public abstract AccountInfo getAccountInfo();
    public abstract ProviderInfo getProviderInfo();
    public abstract URLs getContentUrls(final Uri uri);

    /**
     * Every request method takes an int activity as its last argument and returns nothing; results
     * come back through the matching listener.
     */
    public abstract void requestRefresh(final int id, final int activity);
    public abstract void requestDownload(final List<Uri> uris, final int activity);
    public abstract void requestedThumbnail(final List<Uri> uris, final int size, final int activity);
    public abstract void createFolder(final Uri parentUri, final String name, final int activity);
    public abstract void renameFolder(final Uri oldUri, final String newName, final int activity);
    public abstract void deleteFolder(final Uri uri, final int activity);
    public abstract void cancelThumbnail(final int activity);
    public abstract void copyFolder(final Uri sourceUri, final Uri destUri, final int activity);
    public abstract void moveFolder(final Uri sourceUri, final Uri destUri, final int activity);
    public abstract void shareFolder(final List<Uri> uris, final int activity);
    public abstract void renameFile(final Uri oldUri, final String newName, final int activity);
    public abstract void deleteFile(final List<Uri> uri, final int activity);
    public abstract void copyFile(final List<Uri> sourceUri, final Uri destUri, final int activity);
    public abstract void moveFile(final List<Uri> sourceUri, final Uri destUri, final int activity);
    public abstract void shareFile(final List<Uri> uris, final int activity);

    /**
     * cancelUpload takes only the source Uri, with no request id, while startUpload also needs the
     * parent Uri for the destination.
     */
    public abstract void startUpload(final Uri sourceUri, final Uri parentUri, final int activity);
    public abstract void cancelUpload(final Uri sourceUri, final int activity);
    public abstract void finish();
}
