/*
 * Holds a track's hi-fi value, bit depth and sampling rate, plus a MIME type that the
 * three-argument constructor leaves null. The getters return the fields exactly as they were set.
 */
package com.lge.music.data.hifi;

public class HifiInfo {
    int mHifiValue;
    int mBitDepth;
    int mSamplingRate;
    String mMimeType;

    public HifiInfo(int hifiValue, int bitDepth, int samplingRate) {
        this(hifiValue, bitDepth, samplingRate, null);
    }

    public HifiInfo(int hifiValue, int bitDepth, int samplingRate, String mimeType) {
        mHifiValue = hifiValue;
        mBitDepth = bitDepth;
        mSamplingRate = samplingRate;
        mMimeType = mimeType;
    }

    public int getHifiValue() {
        return mHifiValue;
    }

    public int getBitDepth() {
        return mBitDepth;
    }

    public int getSamplingRate() {
        return mSamplingRate;
    }

    public String getMimeType() {
        return mMimeType;
    }

    @Override
    public String toString() {
        // Used in the hi-fi task's debug log; a missing MIME type prints as null.
        return "HifiInfo{" +
                "mHifiValue=" + mHifiValue +
                ", mBitDepth=" + mBitDepth +
                ", mSamplingRate=" + mSamplingRate +
                ", mMimeType=" + mMimeType +
                "}";
    }

}
