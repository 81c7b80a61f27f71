/*
 * Receives the playback service's callbacks and passes each status, queue change and error code
 * straight to one listener. setOnPlaybackServiceListener must be called before the first callback,
 * because each callback calls the listener directly.
 */
package com.lge.music.playback;

import com.lge.music.util.ELog;

public class MediaPlaybackServiceCallbackStub extends IMediaPlaybackServiceCallback.Stub
{
	/**
	 * Each set call replaces it, so only the latest listener is notified.
	 */
	private OnPlaybackServiceListener mPlaybackServiceListener;

	public interface OnPlaybackServiceListener
	{
		public void onPlaybackChanged(int status);

		public void onQueueChanged();

		public void onError(int error);
	}

	public void setOnPlaybackServiceListener(OnPlaybackServiceListener listener)
	{
		mPlaybackServiceListener = listener;
	}

	@Override
	public void onPlaybackChanged(int status)
	{
		ELog.d();
		mPlaybackServiceListener.onPlaybackChanged(status);
	}

	@Override
	public void onQueueChanged()
	{
		ELog.d();
		mPlaybackServiceListener.onQueueChanged();
	}

	@Override
	public void onError(int errorNum)
	{
		ELog.d();
		mPlaybackServiceListener.onError(errorNum);
	}
}
