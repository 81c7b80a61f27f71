/*
 * Gives an app a client for one cloud account that works by sending intents to the service at
 * com.lge.cloudhub and taking its answers as broadcasts. The constructor checks the account,
 * starts the service, caches account and provider info, keeps the application context weakly and
 * registers a receiver for the RESPONSE action on the factory's scheduler handler. Each request
 * method hands its command, tag and arguments to requestCommand, which builds the intent and
 * starts the service with it. Incoming responses are filtered by account id and package name and
 * then passed to the matching CloudHubClientListener callback with the original tag. finish
 * unregisters the receiver.
 */
package com.lge.cloudhub.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.lge.cloudhub.client.iface.ICloudHubClient;
import com.lge.cloudhub.helper.AccountInfo;
import com.lge.cloudhub.helper.Feature;
import com.lge.cloudhub.helper.Framework;
import com.lge.cloudhub.helper.ProviderInfo;
import com.lge.cloudhub.iface.CloudHubCommand;
import com.lge.cloudhub.iface.CloudHubError;
import com.lge.cloudhub.log.Logger;
import com.lge.cloudhub.util.AppUtil;
import com.lge.cloudhub.util.CursorEx;
import com.lge.cloudhub.util.FileUtil;
import com.lge.cloudhub.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * CloudHub Client module
 */
public class CloudHubClient extends ICloudHubClient
{
	private AccountInfo accountInfo = null;
	private ProviderInfo providerInfo = null;
	private CloudHubClientListener listeners = null;
	/**
	 * Every use calls get() and checks for null, because the context can be cleared at any time.
	 */
	private WeakReference<Context> referedContext = null;
	/**
	 * Set in the constructor and cleared in finish. It stays null if the context had already been
	 * cleared when the constructor registered it.
	 */
	private BroadcastReceiver commandReceiver = null;

	/**
	 * Throws when context is null or AccountInfo.isValid rejects the account. In those cases no
	 * service is started and no receiver is registered.
	 */
	public CloudHubClient(Context context, long accountId) throws Exception
	{
		Logger.W("Log Level: %d", Logger.setLogLevel(Framework.getLogLevel(context)));
		Logger.W("Tag Name: %s", Logger.setTagName("CloudHub Client"));
		Logger.W("Client Version: %s", "1.11.0");

		// Check context
		if(context == null) {
			throw new Exception("Invalid context");
		}
		if(!AccountInfo.isValid(context, accountId)) {
			throw new Exception("Invalid account");
		}

		// Start service
		Intent intent = new Intent().setClassName("com.lge.cloudhub",
				"com.lge.cloudhub.service.CloudHubService");
		// The intent names the service by explicit package and class, so only that component
		// receives it.
		context.startService(intent);

		accountInfo = AccountInfo.get(context, accountId);
		// providerInfo may be null. getContentUrls checks for that before it reads provider
		// features.
		providerInfo = accountInfo.getProviderInfo();
		listeners = new CloudHubClientListener();
		// The application context is stored instead of the caller's context, and only weakly, so
		// the client holds no strong reference to a short-lived context.
		referedContext = new WeakReference<Context>(context.getApplicationContext());
		// This must run after referedContext is set, because registration reads the context from
		// it.
		commandReceiver = registerCommandReceiver();
	}

	@Override
	public void finish()
	{
		unregisterCommandReceiver(commandReceiver);
		// Clearing the field makes a second finish pass null, which unregisterCommandReceiver
		// ignores.
		commandReceiver = null;
	}

	@Override
	public AccountInfo getAccountInfo()
	{
		return accountInfo;
	}

	@Override
	public ProviderInfo getProviderInfo()
	{
		return providerInfo;
	}

	@Override
	public URLs getContentUrls(Uri uri)
	{
		// When the context is gone, an empty URLs is returned and no query runs.
		if(referedContext.get() == null) {
			Logger.E("Invalid context");
			return new URLs();
		}
		// Start service
		Intent intent = new Intent().setClassName("com.lge.cloudhub",
				"com.lge.cloudhub.service.CloudHubService");
		// The service is started again before the query, in the same way as the constructor.
		referedContext.get().startService(intent);

		URLs urls = new URLs();
		// Queries the item's URI with no projection, selection or sort order. The columns below
		// are then read by name.
		CursorEx cursor = CursorEx.build(referedContext.get(), uri, null, null, null);
		urls.streaming = cursor.getString("data");
		urls.thumbnail = cursor.getString("thumbnail_url");
		urls.download = cursor.getString("download_url");
		urls.caption = cursor.getString("caption_url");
		// This is false when no provider info is cached.
		urls.streamingFeature = providerInfo != null ?
				providerInfo.isSupportedFeature(Feature.STREAMING) : false;
		// True only when the file at the item's local_path exists.
		urls.downloaded = FileUtil.exist(cursor.getString("local_path"));

		// Check for unsupported media
		if(!urls.streamingFeature && !urls.downloaded &&
				cursor.getInt("media_type") != 1) {
			urls.streaming = null;
			Logger.W("No streaming supported");
		}
		Logger.D("streaming=%s", urls.streaming);
		Logger.D("thumbnail=%s", urls.thumbnail);
		Logger.D("download=%s", urls.download);
		Logger.D("caption=%s", urls.caption);
		Logger.D("streamingFeature=%s", urls.streamingFeature);
		Logger.D("downloaded=%s", urls.downloaded);
		// The cursor is closed only after every column has been read into urls.
		cursor.close();

		return urls;
	}

	@Override
	public void setOnSyncedListener(OnSyncedListener listener)
	{
		// The listener setters only store the callback in the shared CloudHubClientListener, which
		// responseCommand later calls.
		listeners.setOnSyncedListener(listener);
	}

	@Override
	public void setOnRefreshedRequestedListener(OnRefreshRequestedListener listener)
	{
		listeners.setOnRefreshedRequestedListener(listener);
	}

	@Override
	public void setOnDownloadRequestedListener(OnDownloadRequestedListener listener)
	{
		listeners.setOnDownloadRequestedListener(listener);
	}

	@Override
	public void setOnThumbnailListener(OnThumbnailListener listener)
	{
		listeners.setOnThumbnailListener(listener);
	}

	@Override
	public void setOnFolderListener(OnFolderListener listener)
	{
		listeners.setOnFolderListener(listener);
	}

	@Override
	public void setOnFileListener(OnFileListener listener)
	{
		listeners.setOnFileListener(listener);
	}

	@Override
	public void setOnUploadListener(OnUploadListener listener)
	{
		listeners.setOnUploadListener(listener);
	}

	@Override
	public void requestRefresh(int priority, int tag)
	{
		// Sends priority and then 111000 as the command arguments; the tag goes separately.
		// CloudHubCommand.Command.request decides how these are laid out.
		requestCommand(CloudHubCommand.Command.REFRESH, tag, priority, 111000);
	}

	@Override
	public void requestDownload(List<Uri> files, int tag)
	{
		// Argument order differs per command and must match what CloudHubCommand.Command.request
		// expects for that command.
		requestCommand(CloudHubCommand.Command.DOWNLOAD, tag, files);
	}

	@Override
	public void requestedThumbnail(List<Uri> items, int priority, int tag)
	{
		requestCommand(CloudHubCommand.Command.THUMBNAIL_REQUEST, tag, items, priority);
	}

	@Override
	public void cancelThumbnail(int tag)
	{
		requestCommand(CloudHubCommand.Command.THUMBNAIL_CANCEL, tag);
	}

	@Override
	public void shareFolder(List<Uri> folders, int receiverTag)
	{
		// receiverTag is passed in the tag slot, so the FOLDER_SHARE response carries it back as
		// its request code.
		requestCommand(CloudHubCommand.Command.FOLDER_SHARE, receiverTag, folders);
	}

	@Override
	public void createFolder(Uri source, String name, int tag)
	{
		requestCommand(CloudHubCommand.Command.FOLDER_CREATE, tag, source, name);
	}

	@Override
	public void deleteFolder(Uri folder, int tag)
	{
		requestCommand(CloudHubCommand.Command.FOLDER_DELETE, tag, folder);
	}

	@Override
	public void renameFolder(Uri source, String newName, int tag)
	{
		requestCommand(CloudHubCommand.Command.FOLDER_RENAME, tag, source, newName);
	}

	@Override
	public void copyFolder(Uri source, Uri destination, int tag)
	{
		requestCommand(CloudHubCommand.Command.FOLDER_COPY, tag, source, destination);
	}

	@Override
	public void moveFolder(Uri source, Uri destination, int tag)
	{
		requestCommand(CloudHubCommand.Command.FOLDER_MOVE, tag, source, destination);
	}

	@Override
	public void shareFile(List<Uri> files, int receiverTag)
	{
		requestCommand(CloudHubCommand.Command.FILE_SHARE, receiverTag, files);
	}

	@Override
	public void deleteFile(List<Uri> files, int tag)
	{
		requestCommand(CloudHubCommand.Command.FILE_DELETE, tag, files);
	}

	@Override
	public void renameFile(Uri source, String newName, int tag)
	{
		requestCommand(CloudHubCommand.Command.FILE_RENAME, tag, source, newName);
	}

	@Override
	public void copyFile(List<Uri> files, Uri destination, int tag)
	{
		requestCommand(CloudHubCommand.Command.FILE_COPY, tag, files, destination);
	}

	@Override
	public void moveFile(List<Uri> files, Uri destination, int tag)
	{
		requestCommand(CloudHubCommand.Command.FILE_MOVE, tag, files, destination);
	}

	@Override
	public void startUpload(Uri uri, Uri destination, int tag)
	{
		requestCommand(CloudHubCommand.Command.POST_START, tag, uri, destination);
	}

	@Override
	public void cancelUpload(Uri uri, int tag)
	{
		requestCommand(CloudHubCommand.Command.POST_CANCEL, tag, uri);
	}

	// ------------------------------------------------------------------------
	// NOTE: Private methods
	// ------------------------------------------------------------------------
	private BroadcastReceiver registerCommandReceiver()
	{
		Logger.D("registerCommandReceiver");

		// onReceive runs on the thread of the handler given at registration and passes every
		// intent straight to responseCommand.
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Logger.D("Scheduler: id=%d, name=%s",
						Thread.currentThread().getId(), Thread.currentThread().getName());
				responseCommand(this, intent);
			}
		};
		if(referedContext.get() != null) {
			// Only broadcasts with this action reach the receiver. Responses meant for other
			// clients are filtered out later, in responseCommand.
			IntentFilter filter = new IntentFilter("com.lge.cloudhub.action.RESPONSE");
			// The factory's scheduler handler can be null. In that case Android runs onReceive on
			// the main thread.
			referedContext.get().registerReceiver(receiver, filter, null,
					CloudHubClientFactory.getScheduler());
		} else {
			Logger.E("Invalid context");
			// Returning null leaves commandReceiver null, and unregisterCommandReceiver then skips
			// it.
			return null;
		}

		return receiver;
	}

	private void unregisterCommandReceiver(BroadcastReceiver receiver)
	{
		Logger.D("unregisterCommandReceiver");

		// Does nothing when the context is gone or nothing was registered.
		if(referedContext.get() != null && receiver != null) {
			referedContext.get().unregisterReceiver(receiver);
		}
	}

	private void requestCommand(CloudHubCommand.Command command, int tag, Object... args)
	{
		Logger.D("requestCommand (command=%s)", command);

		if(referedContext.get() != null) {
			// The request carries this client's account id and package name. responseCommand
			// compares the response against these same two values.
			Intent request = command.request(accountInfo.getAccountId(),
					AppUtil.getPackageName(referedContext.get()), tag, args);
			// The class name is set after Command.request builds the intent, so it overrides any
			// component the intent already named.
			request.setClassName("com.lge.cloudhub",
					"com.lge.cloudhub.service.CloudHubService");
			referedContext.get().startService(request);
		} else {
			// When the context is gone, the request is dropped with only a log entry and no
			// listener is called.
			Logger.E("Invalid context");
		}
	}

	private void responseCommand(BroadcastReceiver receiver, Intent intent)
	{
		// The account, package, request code, error code and command name are read before any
		// check, and they are logged together with the full intent.
		long accountId = CloudHubCommand.getLong(intent, "account.id");
		String packageName = CloudHubCommand.getString(intent, "package.name");
		int tag = CloudHubCommand.getInt(intent, "request.code");
		int error = CloudHubCommand.getInt(intent, "error.code");
		CloudHubCommand.Command command = CloudHubCommand.Command.get(
				CloudHubCommand.getString(intent, "command"));
		Logger.D("responseCommand (command=%s)", command);

		// Check correct account
		Logger.D("Receiving from service:\n" + StringUtil.toString(intent));
		// Every client registers for the same action, so each one sees every response. This check
		// drops responses for other accounts.
		if(accountInfo.getAccountId() != accountId) {
			Logger.D("Not my account (me=%d, owner=%d)", accountInfo.getAccountId(), accountId);
			return;
		}

		// Check correct package
		if(referedContext.get() != null && !referedContext.get().getPackageName().equals(packageName)) {
			Logger.D("Not my package (me=%s, owner=%s)", referedContext.get().getPackageName(), packageName);
			return;
		}

		// Get values from response
		if(CloudHubCommand.Command.REFRESH.equals(command)) {
			boolean changed = CloudHubCommand.getBoolean(intent, "has.changes");
			listeners.onRefreshRequested(accountId, CloudHubError.valueOf(error), changed, tag);
		}
		else if(CloudHubCommand.Command.DOWNLOAD.equals(command)) {
			List<Uri> filesUri = CloudHubCommand.getList(intent, "content.list");
			listeners.onDownloadRequested(accountId, CloudHubError.valueOf(error), filesUri, tag);
		}
		else if(CloudHubCommand.Command.THUMBNAIL_REQUEST.equals(command)) {
			List<Uri> items = CloudHubCommand.getList(intent, "content.list");
			listeners.onThumbnailRequested(accountId, CloudHubError.valueOf(error), items, tag);
		}
		else if(CloudHubCommand.Command.THUMBNAIL_RECEIVE.equals(command)) {
			Uri item = CloudHubCommand.getUri(intent, "content.uri");
			String path = CloudHubCommand.getString(intent, "thumbnail.path");
			listeners.onThumbnailReceived(accountId, CloudHubError.valueOf(error), item, path, tag);
		}
		else if(CloudHubCommand.Command.THUMBNAIL_CANCEL.equals(command)) {
			listeners.onThumbnailCanceled(accountId, CloudHubError.valueOf(error), tag);
		}
		else if(CloudHubCommand.Command.FOLDER_SHARE.equals(command)) {
			List<Uri> shareUrls = CloudHubCommand.getList(intent, "sharelink.list");
			listeners.onFolderShared(accountId, CloudHubError.valueOf(error), shareUrls, tag);
		}
		else if(CloudHubCommand.Command.FOLDER_CREATE.equals(command)) {
			Uri folder = CloudHubCommand.getUri(intent, "created.folder");
			listeners.onFolderCreated(accountId, CloudHubError.valueOf(error), folder, tag);
		}
		else if(CloudHubCommand.Command.FOLDER_DELETE.equals(command)) {
			Uri folder = CloudHubCommand.getUri(intent, "deleted.folder");
			listeners.onFolderDeleted(accountId, CloudHubError.valueOf(error), folder, tag);
		}
		else if(CloudHubCommand.Command.FOLDER_RENAME.equals(command)) {
			Uri folder = CloudHubCommand.getUri(intent, "renamed.folder");
			listeners.onFolderRenamed(accountId, CloudHubError.valueOf(error), folder, tag);
		}
		else if(CloudHubCommand.Command.FOLDER_COPY.equals(command)) {
			// Copy and move read the same created.folder key as create.
			Uri folder = CloudHubCommand.getUri(intent, "created.folder");
			listeners.onFolderCopied(accountId, CloudHubError.valueOf(error), folder, tag);
		}
		else if(CloudHubCommand.Command.FOLDER_MOVE.equals(command)) {
			Uri folder = CloudHubCommand.getUri(intent, "created.folder");
			listeners.onFolderMoved(accountId, CloudHubError.valueOf(error), folder, tag);
		}
		else if(CloudHubCommand.Command.FILE_SHARE.equals(command)) {
			List<Uri> shareUrls = CloudHubCommand.getList(intent, "sharelink.list");
			listeners.onFileShared(accountId, CloudHubError.valueOf(error), shareUrls, tag);
		}
		else if(CloudHubCommand.Command.FILE_DELETE.equals(command)) {
			List<Uri> files = CloudHubCommand.getList(intent, "deleted.files");
			listeners.onFileDeleted(accountId, CloudHubError.valueOf(error), files, tag);
		}
		else if(CloudHubCommand.Command.FILE_RENAME.equals(command)) {
			Uri file = CloudHubCommand.getUri(intent, "renamed.file");
			listeners.onFileRenamed(accountId, CloudHubError.valueOf(error), file, tag);
		}
		else if(CloudHubCommand.Command.FILE_COPY.equals(command)) {
			List<Uri> files = CloudHubCommand.getList(intent, "created.files");
			listeners.onFileCopied(accountId, CloudHubError.valueOf(error), files, tag);
		}
		else if(CloudHubCommand.Command.FILE_MOVE.equals(command)) {
			List<Uri> files = CloudHubCommand.getList(intent, "created.files");
			listeners.onFileMoved(accountId, CloudHubError.valueOf(error), files, tag);
		}
		else if(CloudHubCommand.Command.POST_START.equals(command)) {
			Uri local = CloudHubCommand.getUri(intent, "local.file");
			listeners.onUploadStarted(accountId, local, tag);
		}
		else if(CloudHubCommand.Command.POST_UPDATE.equals(command)) {
			Uri local = CloudHubCommand.getUri(intent, "local.file");
			long sent = CloudHubCommand.getLong(intent, "sent");
			long total = CloudHubCommand.getLong(intent, "total");
			int percent = CloudHubCommand.getInt(intent, "percent");
			listeners.onUploadUpdated(accountId, local, sent, total, percent, tag);
		}
		else if(CloudHubCommand.Command.POST_COMPLETE.equals(command)) {
			Uri local = CloudHubCommand.getUri(intent, "local.file");
			Uri posted = CloudHubCommand.getUri(intent, "created.file");
			listeners.onUploadCompleted(accountId, CloudHubError.valueOf(error), local, posted, tag);
		}
		else if(CloudHubCommand.Command.POST_CANCEL.equals(command)) {
			Uri local = CloudHubCommand.getUri(intent, "local.file");
			listeners.onUploadCanceled(accountId, CloudHubError.valueOf(error), local, tag);
		}
		else if(CloudHubCommand.Command.SYNC_START.equals(command)) {
			listeners.onSyncStarted(accountId);
		}
		else if(CloudHubCommand.Command.SYNC_UPDATE.equals(command)) {
			int factor = CloudHubCommand.getInt(intent, "content.type");
			int inserted = CloudHubCommand.getInt(intent, "inserted.count");
			int deleted = CloudHubCommand.getInt(intent, "deleted.count");
			listeners.onSyncUpdated(accountId, factor, inserted, deleted);
		}
		else if(CloudHubCommand.Command.SYNC_COMPLETE.equals(command)) {
			listeners.onSyncCompleted(accountId, CloudHubError.valueOf(error));
		}
		else if(CloudHubCommand.Command.CONTENT_URL.equals(command)) {
			Logger.D("Nothing to do (command=%s)", command);
		}
		else if(CloudHubCommand.Command.FINISH.equals(command)) {
			Logger.D("Nothing to do (command=%s)", command);
		}
		else {
			// Any command that matches none of the branches above is logged and otherwise ignored.
			Logger.W("Invalid command (command=%s)", command);
		}
	}
}
