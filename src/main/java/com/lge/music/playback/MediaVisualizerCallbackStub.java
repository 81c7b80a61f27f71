/*
 * Passes each visualizer callback arriving through the IMediaVisualizerCallback stub (waveform,
 * FFT and energy values) unchanged to one listener. setOnVisualizerServiceListener must be called
 * before the first callback arrives.
 */
package com.lge.music.playback;

public class MediaVisualizerCallbackStub extends IMediaVisualizerCallback.Stub {

	/**
	 * Each call to the setter replaces this single listener.
	 */
	private OnVisualizerServiceListener mOnVisualizerServiceListener;

	public void setOnVisualizerServiceListener(OnVisualizerServiceListener onVisualizerServiceListener) {
		this.mOnVisualizerServiceListener = onVisualizerServiceListener;
	}

	@Override
	public void onReceiveWaveForm(byte[] waveform) {
		mOnVisualizerServiceListener.onReceiveWaveForm(waveform);
	}

	@Override
	public void onReceiveFFT(byte[] fft) {
		mOnVisualizerServiceListener.onReceiveFFT(fft);
	}

	@Override
	public void onReceiveEnergy(long curEnergy, long avgEnergy, float deviation) {
		mOnVisualizerServiceListener.onReceiveEnergy(curEnergy, avgEnergy, deviation);
	}

	public interface OnVisualizerServiceListener {
		void onReceiveWaveForm(byte[] waveform);
		void onReceiveFFT(byte[] fft);
		void onReceiveEnergy(long curEnergy, long avgEnergy, float deviation);
	}
}
