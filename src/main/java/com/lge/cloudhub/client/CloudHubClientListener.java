/*
 * Keeps one callback object per listener category and forwards event notifications to it.
 * Listeners sit in a concurrent map keyed by the fully qualified name of their interface, each
 * wrapped in a SoftReference, so the garbage collector may clear a listener that nothing else
 * holds strongly. The typed setters and getters all go through setListener and getListener. Each
 * on... method looks up its category's listener at call time and calls the matching method with
 * the same arguments, doing nothing when no listener is present. Storing and looking up listeners
 * are synchronized on this instance.
 */
package com.lge.cloudhub.client;

import android.net.Uri;

import com.lge.cloudhub.client.iface.ICloudHubClient;
import com.lge.cloudhub.iface.CloudHubError;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CloudHubClientListener {
    /**
     * Maps an interface class name to a soft reference of the registered listener. It is created
     * in the constructor, so it is never null afterwards. An entry is removed only by setListener
     * with null, so a reference the collector has cleared stays in the map until it is replaced or
     * removed.
     */
    private ConcurrentHashMap<String, SoftReference<ICloudHubClient.IListener>> referedListeners = null;

    public CloudHubClientListener() {
        referedListeners = new ConcurrentHashMap<String, SoftReference<ICloudHubClient.IListener>>();
    }

    /**
     * The listener is stored under clazz.getName(), so a later call for the same class overwrites
     * the earlier entry. For example, setting listener a and then listener b for
     * OnFileListener.class leaves only b. A null listener removes the entry instead of storing an
     * empty reference. clazz must not be null, because getName is called on it in both branches.
     */
    public synchronized void setListener(final Class<?> clazz, final ICloudHubClient.IListener listener) {
        if(listener != null) {
            this.referedListeners.put(
                    clazz.getName(),
                    new SoftReference<ICloudHubClient.IListener>(listener));
        } else {
        	// Release from the referenced listeners.
            this.referedListeners.remove(clazz.getName());
        }
    }

    /**
     * Returns null when nothing is registered under the class name, and also when the soft
     * reference was cleared after registration. Callers must treat null as "no listener" even
     * right after registering, unless they keep their own strong reference to the listener, which
     * stops the collector from clearing it.
     */
    public synchronized ICloudHubClient.IListener getListener(final Class<?> clazz) {
        ICloudHubClient.IListener listener = null;
        SoftReference<ICloudHubClient.IListener> referedListener = referedListeners.get(clazz.getName());
        
        // Extract the listener for the given category.
        if(referedListener != null) {
            listener = referedListener.get();
        }

        return listener;
    }

    /**
     * The typed setters pass the interface class itself as the key, so each setter and its getter
     * always share one key; passing null unregisters that category.
     */
    public void setOnSyncedListener(final ICloudHubClient.OnSyncedListener listener) {
        this.setListener(
                ICloudHubClient.OnSyncedListener.class,
                listener);
    }
    public ICloudHubClient.OnSyncedListener getOnSyncedListener() {
        // The cast succeeds when the entry was stored through setOnSyncedListener. setListener is
        // public, so storing some other listener type under this class key would make this cast
        // throw ClassCastException.
        return (ICloudHubClient.OnSyncedListener)this.getListener(
                ICloudHubClient.OnSyncedListener.class);
    }

    /**
     * The method name says "Refreshed", but the key is OnRefreshRequestedListener.class, the same
     * key its getter below uses.
     */
    public void setOnRefreshedRequestedListener(final ICloudHubClient.OnRefreshRequestedListener listener) {
        this.setListener(
                ICloudHubClient.OnRefreshRequestedListener.class,
                listener);
    }
    public ICloudHubClient.OnRefreshRequestedListener getOnRefreshedRequestedListener() {
        return (ICloudHubClient.OnRefreshRequestedListener)this.getListener(
                ICloudHubClient.OnRefreshRequestedListener.class);
    }

    public void setOnDownloadRequestedListener(final ICloudHubClient.OnDownloadRequestedListener listener) {
        this.setListener(
                ICloudHubClient.OnDownloadRequestedListener.class,
                listener);
    }
    public ICloudHubClient.OnDownloadRequestedListener getOnDownloadRequestedListener() {
        return (ICloudHubClient.OnDownloadRequestedListener)this.getListener(
                ICloudHubClient.OnDownloadRequestedListener.class);
    }

    public void setOnThumbnailListener(final ICloudHubClient.OnThumbnailListener listener) {
        this.setListener(
                ICloudHubClient.OnThumbnailListener.class,
                listener);
    }
    public ICloudHubClient.OnThumbnailListener getOnThumbnailListener() {
        return (ICloudHubClient.OnThumbnailListener)this.getListener(
                ICloudHubClient.OnThumbnailListener.class);
    }

    public void setOnFolderListener(final ICloudHubClient.OnFolderListener listener) {
        this.setListener(
                ICloudHubClient.OnFolderListener.class,
                listener);
    }
    public ICloudHubClient.OnFolderListener getOnFolderListener() {
        return (ICloudHubClient.OnFolderListener)this.getListener(
                ICloudHubClient.OnFolderListener.class);
    }

    public void setOnFileListener(final ICloudHubClient.OnFileListener listener) {
        this.setListener(
                ICloudHubClient.OnFileListener.class,
                listener);
    }
    public ICloudHubClient.OnFileListener getOnFileListener() {
        return (ICloudHubClient.OnFileListener)this.getListener(
                ICloudHubClient.OnFileListener.class);
    }

    public void setOnUploadListener(final ICloudHubClient.OnUploadListener listener) {
        this.setListener(
                ICloudHubClient.OnUploadListener.class,
                listener);
    }
    public ICloudHubClient.OnUploadListener getOnUploadListener() {
        return (ICloudHubClient.OnUploadListener)this.getListener(
                ICloudHubClient.OnUploadListener.class);
    }

    /**
     * Because the listener is looked up when the event arrives, registering or removing a listener
     * after a request was issued changes which object, if any, gets that request's events. An
     * event with no listener is dropped, not queued.
     */
    public void onSyncStarted(final long requestId) {
        if(this.getOnSyncedListener() != null) {
            this.getOnSyncedListener().onSyncStarted(requestId);
        }
    }
    /**
     * The provider and core error codes and percent are forwarded as plain ints, with no range
     * check or mapping here.
     */
    public void onSyncUpdated(final long requestId, final int providerError, final int coreError, final int percent) {
        if(this.getOnSyncedListener() != null) {
            this.getOnSyncedListener().onSyncUpdated(requestId, providerError, coreError, percent);
        }
    }
    public void onSyncCompleted(final long requestId, final CloudHubError error) {
        if(this.getOnSyncedListener() != null) {
            this.getOnSyncedListener().onSyncCompleted(requestId, error);
        }
    }
    /**
     * The count passed here lands in the parameter the interface names success, and folder lands
     * in isFolder.
     */
    public void onRefreshRequested(final long requestId, final CloudHubError error, final boolean folder, final int count) {
        if(this.getOnRefreshedRequestedListener() != null) {
            this.getOnRefreshedRequestedListener().onRefreshRequested(requestId, error, folder, count);
        }
    }
    public void onDownloadRequested(final long requestId, final CloudHubError error, final List<Uri> uris, final int success) {
        if(this.getOnDownloadRequestedListener() != null) {
            this.getOnDownloadRequestedListener().onDownloadRequested(requestId, error, uris, success);
        }
    }

    /**
     * The requested, received and canceled thumbnail events all go to the single
     * OnThumbnailListener, so one registration covers the whole thumbnail flow.
     */
    public void onThumbnailRequested(final long requestId, final CloudHubError error, final List<Uri> uris, final int size) {
        if(this.getOnThumbnailListener() != null) {
            this.getOnThumbnailListener().onThumbnailRequested(requestId, error, uris, size);
        }
    }
    public void onThumbnailReceived(final long requestId, final CloudHubError error, final Uri uri, final String filePath, final int received) {
        if(this.getOnThumbnailListener() != null) {
            this.getOnThumbnailListener().onThumbnailReceived(requestId, error, uri, filePath, received);
        }
    }
    public void onThumbnailCanceled(final long requestId, final CloudHubError error, final int canceled) {
        if(this.getOnThumbnailListener() != null) {
            this.getOnThumbnailListener().onThumbnailCanceled(requestId, error, canceled);
        }
    }

    /**
     * Six folder events share OnFolderListener. Only the shared event carries a list of Uris; the
     * other five carry one Uri.
     */
    public void onFolderShared(final long requestId, final CloudHubError error, final List<Uri> uris, final int count) {
        if(this.getOnFolderListener() != null) {
            this.getOnFolderListener().onFolderShared(requestId, error, uris, count);
        }
    }
    public void onFolderCreated(final long requestId, final CloudHubError error, final Uri uri, final int count) {
        if(this.getOnFolderListener() != null) {
            this.getOnFolderListener().onFolderCreated(requestId, error, uri, count);
        }
    }
    public void onFolderDeleted(final long requestId, final CloudHubError error, final Uri uri, final int count) {
        if(this.getOnFolderListener() != null) {
            this.getOnFolderListener().onFolderDeleted(requestId, error, uri, count);
        }
    }
    public void onFolderRenamed(final long requestId, final CloudHubError error, final Uri uri, final int count) {
        if(this.getOnFolderListener() != null) {
            this.getOnFolderListener().onFolderRenamed(requestId, error, uri, count);
        }
    }
    public void onFolderCopied(final long requestId, final CloudHubError error, final Uri uri, final int count) {
        if(this.getOnFolderListener() != null) {
            this.getOnFolderListener().onFolderCopied(requestId, error, uri, count);
        }
    }
    public void onFolderMoved(final long requestId, final CloudHubError error, final Uri uri, final int count) {
        if(this.getOnFolderListener() != null) {
            this.getOnFolderListener().onFolderMoved(requestId, error, uri, count);
        }
    }

    /**
     * Five file events share OnFileListener. Only renamed carries a single Uri; shared, deleted,
     * copied and moved carry lists.
     */
    public void onFileShared(final long requestId, final CloudHubError error, final List<Uri> uris, final int count) {
        if(this.getOnFileListener() != null) {
            this.getOnFileListener().onFileShared(requestId, error, uris, count);
        }
    }
    public void onFileDeleted(final long requestId, final CloudHubError error, final List<Uri> uri, final int count) {
        if(this.getOnFileListener() != null) {
            this.getOnFileListener().onFileDeleted(requestId, error, uri, count);
        }
    }
    public void onFileRenamed(final long requestId, final CloudHubError error, final Uri uri, final int count) {
        if(this.getOnFileListener() != null) {
            this.getOnFileListener().onFileRenamed(requestId, error, uri, count);
        }
    }
    public void onFileCopied(final long requestId, final CloudHubError error, final List<Uri> uri, final int count) {
        if(this.getOnFileListener() != null) {
            this.getOnFileListener().onFileCopied(requestId, error, uri, count);
        }
    }
    public void onFileMoved(final long requestId, final CloudHubError error, final List<Uri> uris, final int count) {
        if(this.getOnFileListener() != null) {
            this.getOnFileListener().onFileMoved(requestId, error, uris, count);
        }
    }

    /**
     * The four upload events share OnUploadListener. Started and updated carry no error object, so
     * their failures can only be reported through completed or canceled.
     */
    public void onUploadStarted(final long requestId, final Uri sourceUri, final int total) {
        if(this.getOnUploadListener() != null) {
            this.getOnUploadListener().onUploadStarted(requestId, sourceUri, total);
        }
    }
    /**
     * Byte counts are forwarded as long and the item position current of total as int, unchanged.
     */
    public void onUploadUpdated(final long requestId, final Uri sourceUri, final long uploadedSize, final long totalSize, final int current, final int total) {
        if(this.getOnUploadListener() != null) {
            this.getOnUploadListener().onUploadUpdated(requestId, sourceUri, uploadedSize, totalSize, current, total);
        }
    }
    public void onUploadCompleted(final long requestId, final CloudHubError error, final Uri sourceUri, final Uri destUri, final int total) {
        if(this.getOnUploadListener() != null) {
            this.getOnUploadListener().onUploadCompleted(requestId, error, sourceUri, destUri, total);
        }
    }
    public void onUploadCanceled(final long requestId, final CloudHubError error, final Uri uri, final int success) {
        if(this.getOnUploadListener() != null) {
            this.getOnUploadListener().onUploadCanceled(requestId, error, uri, success);
        }
    }
}
