/*
 * Classifies audio files into integer hi-fi codes, then turns those codes into list and player
 * icons and display text. getHifiInfo reads a file with MediaMetadataRetriever and picks a code
 * from its duration, MIME type, an MQA tag and its bits per sample. It packs the code, bit depth,
 * sampling rate and MIME type into a HifiInfo. getHifiValue instead reads a code already stored in
 * the is_hifi column of the music provider. The icon methods and getHifiTextForPlayer switch on
 * these codes in groups: PCM hi-fi (1–7, 101–107), DSD (10, 11, 110, 111) and two MQA groups
 * (201–207, 301–307).
 */
package com.lge.music.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.lge.lgdrm.Drm;
import com.lge.lgdrm.DrmContent;
import com.lge.lgdrm.DrmManager;
import com.lge.music.R;
import com.lge.music.data.hifi.HifiInfo;
import com.lge.music.provider.MusicStore;

/**
 * Hifi Audio file check
 *
 */
public class HifiUtils {

    public static final int HIFI_VALUE_1 = 1;  //24/44.1
    public static final int HIFI_VALUE_2 = 2;  //24/48
    public static final int HIFI_VALUE_3 = 3;  //24/88.2
    public static final int HIFI_VALUE_4 = 4;  //24/96
    public static final int HIFI_VALUE_5 = 5;  //24/176.4
    public static final int HIFI_VALUE_6 = 6;  //24/192
    public static final int HIFI_VALUE_7 = 7;  //24/other sampling rate

    /**
     * DSD codes. The DSF pair sits below 101 and the DFF pair between 101 and 200, and that range
     * is how the deprecated getHifiText routes them to the 24-bit and 32-bit text builders.
     */
    public static final int DSD_DSF64_HIFIVAL  = 10;
    public static final int DSD_DSF128_HIFIVAL = 11;

    public static final int DSD_DFF64_HIFIVAL  = 110;
    public static final int DSD_DFF128_HIFIVAL = 111;

    public static final int HIFI_VALUE_101 = 101;  //32/44.1
    public static final int HIFI_VALUE_102 = 102;  //32/48
    public static final int HIFI_VALUE_103 = 103;  //32/88.2
    public static final int HIFI_VALUE_104 = 104;  //32/96
    public static final int HIFI_VALUE_105 = 105;  //32/176.4
    public static final int HIFI_VALUE_106 = 106;  //32/192
    public static final int HIFI_VALUE_107 = 107;  //32/other sampling rate

    /**
     * First MQA group. getHifiInfo only assigns 201, for tag value "1", but every code up to 207
     * is recognised by the icon, indicator and text switches, and the 201–307 range check in
     * getHifiInfo also pulls the MQA sampling rate.
     */
    public static final int MQA_HIFIVAL_201 = 201;
    public static final int MQA_HIFIVAL_202 = 202;
    public static final int MQA_HIFIVAL_203 = 203;
    public static final int MQA_HIFIVAL_204 = 204;
    public static final int MQA_HIFIVAL_205 = 205;
    public static final int MQA_HIFIVAL_206 = 206;
    public static final int MQA_HIFIVAL_207 = 207;

    /**
     * Second MQA group, which only getMQAIndicator tells apart from the first. getHifiInfo assigns
     * 301 when the MQA tag value is "2".
     */
    public static final int MQA_HIFIVAL_301 = 301;
    public static final int MQA_HIFIVAL_302 = 302;
    public static final int MQA_HIFIVAL_303 = 303;
    public static final int MQA_HIFIVAL_304 = 304;
    public static final int MQA_HIFIVAL_305 = 305;
    public static final int MQA_HIFIVAL_306 = 306;
    public static final int MQA_HIFIVAL_307 = 307;

    /**
     * Fixed rates in kHz that the deprecated text builders print for codes ending in 1 through 6;
     * a code ending in 7 prints the caller's rate instead.
     */
    public static final double SAMPLING_RATE_1 = 44.1;
    public static final double SAMPLING_RATE_2 = 48.0;
    public static final double SAMPLING_RATE_3 = 88.2;
    public static final double SAMPLING_RATE_4 = 96.0;
    public static final double SAMPLING_RATE_5 = 176.4;
    public static final double SAMPLING_RATE_6 = 192.0;

    /**
     * Fixed rates printed with frequency_text for the DSD codes in the deprecated builders: codes
     * 10 and 110 use 2.8, and codes 11 and 111 use 5.6.
     */
    public static final double SAMPLING_RATE_10 = 2.8;
    public static final double SAMPLING_RATE_11 = 5.6;

    /**
     * Compared with the file's bits per sample in getHifiInfo, and printed as the bit depth by the
     * deprecated builders.
     */
    public static final int BITRATE_24 = 24;
    public static final int BITRATE_32  = 32;

    /**
     * Passed as the format argument of the DSD strings: 64 for codes 10 and 110, 128 for codes 11
     * and 111.
     */
    public static final int DSD_64 = 64;
    public static final int DSD_128 = 128;

    public static final int DSD_BITRATE = 1;

    /**
     * media DB에서 audio id의 Hifi value를 가져온다.
     * @param audioId
     * @return hifi values
     */
    public static int getHifiValue(Context context, long audioId) {
        // Looks up the row whose _id equals audioId and reads its is_hifi value. The result is 0
        // when the cursor is null or empty or when the query or the column lookup throws, and the
        // cursor is closed in every case.
        Cursor cursor = null;
        int isHifi = 0;
        try {
            String where = "_id=" + audioId;
            cursor = MusicUtils.query(context, MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        new String[] {"is_hifi"},
                                        where,
                                        null,
                                        null);
            if (cursor != null && cursor.getCount() > 0) {
                // Moves from before the first row onto the matching row; if several rows match,
                // only the first is read.
                cursor.moveToNext();
                // getColumnIndexOrThrow throws if the result lacks is_hifi, and the catch below
                // turns that into the default 0.
                isHifi = cursor.getInt(cursor.getColumnIndexOrThrow("is_hifi"));
            }

        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isHifi;
    }

    /**
     * Chooses the small list icon for a code. PCM hi-fi codes and any unlisted code, including 0,
     * give the hi-fi icon; DSD codes give the DSD icon; both MQA groups share one MQA icon.
     */
    public static Drawable getHifiIconForList(Context context, int isHifiAudio) {
        Drawable hifiIcon;

        ELog.d("isHifiAudio : " + isHifiAudio);

        switch (isHifiAudio) {
            case HIFI_VALUE_1:
            case HIFI_VALUE_2:
            case HIFI_VALUE_3:
            case HIFI_VALUE_4:
            case HIFI_VALUE_5:
            case HIFI_VALUE_6:
            case HIFI_VALUE_7:
            case HIFI_VALUE_101:
            case HIFI_VALUE_102:
            case HIFI_VALUE_103:
            case HIFI_VALUE_104:
            case HIFI_VALUE_105:
            case HIFI_VALUE_106:
            case HIFI_VALUE_107:
                // Drawables are loaded through the application context rather than the caller's
                // context.
                hifiIcon = context.getApplicationContext().getDrawable(R.drawable.ic_list_hifi);
                break;
            case DSD_DSF64_HIFIVAL:
            case DSD_DSF128_HIFIVAL:
            case DSD_DFF64_HIFIVAL:
            case DSD_DFF128_HIFIVAL:
                hifiIcon = context.getApplicationContext().getDrawable(R.drawable.icon_music_dsd);
                break;
            case MQA_HIFIVAL_201 :
            case MQA_HIFIVAL_202:
            case MQA_HIFIVAL_203:
            case MQA_HIFIVAL_204:
            case MQA_HIFIVAL_205:
            case MQA_HIFIVAL_206:
            case MQA_HIFIVAL_207:
                hifiIcon = context.getApplicationContext().getDrawable(R.drawable.ic_music_list_mqa);
                break;
            case MQA_HIFIVAL_301 :
            case MQA_HIFIVAL_302:
            case MQA_HIFIVAL_303:
            case MQA_HIFIVAL_304:
            case MQA_HIFIVAL_305:
            case MQA_HIFIVAL_306:
            case MQA_HIFIVAL_307:
                hifiIcon = context.getApplicationContext().getDrawable(R.drawable.ic_music_list_mqa);
                break;
            default:
                hifiIcon = context.getApplicationContext().getDrawable(R.drawable.ic_list_hifi);
        }
        return hifiIcon;
    }

    /**
     * Returns true only when the duration string parses to at least 1000. METADATA_KEY_DURATION is
     * in milliseconds, so a file must last at least one second. Integer.parseInt throws
     * NumberFormatException for null or non-numeric text, which counts as 0: "999" gives false and
     * "1000" gives true.
     */
    private static boolean checkHifiDuration(String duration) {
        int hifi_playtime = 1000;
        int nDuration;
        try {
            nDuration = Integer.parseInt(duration);
        } catch (NumberFormatException e) {
            ELog.w(e.toString());
            nDuration = 0;
        }
        return (nDuration >= hifi_playtime);
    }

    /**
     * Case-sensitive exact match against a fixed list of MIME types, which does not include the
     * DSD types. The argument must be non-null; getHifiInfo only calls this after checking that.
     */
    private static boolean checkHifiMimeType(String mimeType) {
        String [] hifi_mimeType = {"audio/flac", "audio/wav", "audio/wave",
                    "audio/x-wav", "audio/x-aiff", "audio/mp4"};
        int hifi_mimeType_length = hifi_mimeType.length;

        for (int i = 0; i < hifi_mimeType_length; i++) {
            if (mimeType.equals(hifi_mimeType[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Music file에 hifi metadata를 가져온다.
     *
     * @param filePath music filepath
     * @return HifiInfo
     */
    public static HifiInfo getHifiInfo(final String filePath) {
        // Reads the file's metadata and derives a hi-fi code. Returns null when setDataSource or
        // any parse throws; otherwise returns a HifiInfo whose code is 0 when no rule matches. The
        // retriever is released in every case.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        HifiInfo hifiInfo = null;

        try {
            mmr.setDataSource(filePath);

            int bitsPerSample = 0;
            int samplingRate = 0;
            String mediaMime = null;
            // metadata keys 100, 103, 104, 109, 110 are platform specific
            String mmrBitsPerSample = mmr.extractMetadata(100);
            if (mmrBitsPerSample != null) {
                // A non-numeric value throws NumberFormatException here, which abandons the whole
                // lookup and makes the method return null.
                bitsPerSample = Integer.parseInt(mmrBitsPerSample);
            }

            String mmrSamplingRate = mmr.extractMetadata(103);
            if (mmrSamplingRate != null) {
                samplingRate = Integer.parseInt(mmrSamplingRate);
            }

            String mediaDurationMetaData = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The retriever's MIME type is the default; the DRM block below may replace it.
            mediaMime = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            String isMQA = mmr.extractMetadata(109);
            String bitrate = mmr.extractMetadata(104);

            // For DRM-protected files, the MIME type is replaced by the DRM content info. If that
            // call throws, the retriever's type is kept.
            if(Drm.LGDRM == true) {
                if(filePath != null && DrmManager.isDRM(filePath) != 0 ){
                    try {
                        mediaMime = DrmContent.getContentInfo(filePath, 1);
                    } catch(Exception e) {
                        ELog.w(e.toString());
                    }
                }
            }

            int hifivalue = 0;

            if (mediaMime != null) {
                // Precedence for files of at least one second with a listed MIME type: MQA tag "1"
                // gives 201, tag "2" gives 301, and otherwise 24 or 32 bits per sample give 1.
                // Anything else leaves 0.
                if (checkHifiDuration(mediaDurationMetaData) && checkHifiMimeType(mediaMime)) {
                    if ("1".equals(isMQA)) {
                        hifivalue = MQA_HIFIVAL_201;
                    } else if ("2".equals(isMQA)) {
                        hifivalue = MQA_HIFIVAL_301;
                    } else
                        if (bitsPerSample == BITRATE_24 || bitsPerSample == BITRATE_32) {
                            // Both 24-bit and 32-bit files get code 1 here; this method never
                            // produces the other PCM codes.
                            hifivalue = HIFI_VALUE_1;
                    }

                }
                // The DSD checks run after the duration test and do not depend on it, so a DSF or
                // DFF file gets a DSD code even when it is shorter than one second.
                if ("audio/x-dsf".equals(mediaMime)) {
                    // Only this exact bitrate string selects the 64 variant; any other value,
                    // including null, selects the 128 variant.
                    if ("2822400".equals(bitrate)) {
                        hifivalue = DSD_DSF64_HIFIVAL;
                    } else {
                        hifivalue = DSD_DSF128_HIFIVAL;
                    }
                } else if ("audio/x-dff".equals(mediaMime)) {
                    if ("2822400".equals(bitrate)) {
                        hifivalue = DSD_DFF64_HIFIVAL;
                    } else {
                        hifivalue = DSD_DFF128_HIFIVAL;
                    }
                }
            }

            // For MQA codes, the sampling rate read under key 103 is replaced by the value under
            // key 110 when that value is present.
            if (hifivalue >= MQA_HIFIVAL_201 && hifivalue <= MQA_HIFIVAL_307) {
                String mmrMQALevelSamplingRate = mmr.extractMetadata(110);
                if (mmrMQALevelSamplingRate != null) {
                    samplingRate = Integer.parseInt(mmrMQALevelSamplingRate);
                }
            }

            // samplingRate is stored unscaled; getHifiTextForPlayer divides it by 1000 for
            // display.
            hifiInfo = new HifiInfo(hifivalue, bitsPerSample, samplingRate, mediaMime);

            ELog.d( hifiInfo.toString());
        } catch (Exception e) {
            ELog.w(e.toString());
        } finally {
            // release is declared to throw a checked IOException, so it is caught and logged here
            // rather than escaping the finally block.
            try { mmr.release(); } catch (java.io.IOException e) { ELog.w(e.toString()); }
        }
        return hifiInfo;
    }

    /**
     * Player-screen counterpart of getHifiIconForList, using larger information icons loaded
     * through the given context. Unknown codes again fall back to the hi-fi icon.
     */
    public static Drawable getHifiIconForPlayer(Context context, int hifiValue) {
        Drawable hifiIcon;

        ELog.d("hifiValue : " + hifiValue);

        switch (hifiValue) {
            case HIFI_VALUE_1:
            case HIFI_VALUE_2:
            case HIFI_VALUE_3:
            case HIFI_VALUE_4:
            case HIFI_VALUE_5:
            case HIFI_VALUE_6:
            case HIFI_VALUE_7:
            case HIFI_VALUE_101:
            case HIFI_VALUE_102:
            case HIFI_VALUE_103:
            case HIFI_VALUE_104:
            case HIFI_VALUE_105:
            case HIFI_VALUE_106:
            case HIFI_VALUE_107:
                hifiIcon = context.getDrawable(R.drawable.ic_music_infomation_hifi);
                break;
            case DSD_DSF64_HIFIVAL:
            case DSD_DSF128_HIFIVAL:
            case DSD_DFF64_HIFIVAL:
            case DSD_DFF128_HIFIVAL:
                hifiIcon = context.getDrawable(R.drawable.ic_music_infomation_dsd);
                break;
            case MQA_HIFIVAL_201 :
            case MQA_HIFIVAL_202:
            case MQA_HIFIVAL_203:
            case MQA_HIFIVAL_204:
            case MQA_HIFIVAL_205:
            case MQA_HIFIVAL_206:
            case MQA_HIFIVAL_207:
                hifiIcon = context.getDrawable(R.drawable.ic_music_infomation_mqa);
                break;
            case MQA_HIFIVAL_301 :
            case MQA_HIFIVAL_302:
            case MQA_HIFIVAL_303:
            case MQA_HIFIVAL_304:
            case MQA_HIFIVAL_305:
            case MQA_HIFIVAL_306:
            case MQA_HIFIVAL_307:
                hifiIcon = context.getDrawable(R.drawable.ic_music_infomation_mqa);
                break;
            default:
                hifiIcon = context.getDrawable(R.drawable.ic_music_infomation_hifi);
        }

        return hifiIcon;
    }

    /**
     * Returns an MQA indicator icon that distinguishes the 201–207 group from the 301–307 group.
     * Every non-MQA code gives null, so callers must handle a missing indicator.
     */
    public static Drawable getMQAIndicator(Context context, int hifiValue) {
        Drawable mqaIcon;

        ELog.d("hifiValue : " + hifiValue);

        switch (hifiValue) {
            case MQA_HIFIVAL_201 :
            case MQA_HIFIVAL_202:
            case MQA_HIFIVAL_203:
            case MQA_HIFIVAL_204:
            case MQA_HIFIVAL_205:
            case MQA_HIFIVAL_206:
            case MQA_HIFIVAL_207:
                mqaIcon = context.getDrawable(R.drawable.ic_music_infomation_mqa_indi_vm);
                break;
            case MQA_HIFIVAL_301 :
            case MQA_HIFIVAL_302:
            case MQA_HIFIVAL_303:
            case MQA_HIFIVAL_304:
            case MQA_HIFIVAL_305:
            case MQA_HIFIVAL_306:
            case MQA_HIFIVAL_307:
                mqaIcon = context.getDrawable(R.drawable.ic_music_infomation_mqa_indi_ms);
                break;
            default:
                mqaIcon = null;
        }

        return mqaIcon;
    }

    /**
     * Builds player text from optional bit-depth or DSD text followed by the sampling rate.
     * Returns null for a null HifiInfo or for any code outside the known groups, including 0.
     */
    public static String getHifiTextForPlayer(Context context, HifiInfo hifiInfo) {
        String hifiText = null;
        String hifiBitrateText = null;

        if (hifiInfo == null) {
            ELog.w("hifiInfo == null");
            return null;
        }

        switch (hifiInfo.getHifiValue()) {
            case DSD_DSF64_HIFIVAL:
                // DSD text comes from a format string filled with 64 or 128; DSF and DFF codes use
                // different strings.
                hifiBitrateText = context.getString(R.string.DSD_mime_type_PrDdefault, DSD_64);
                break;
            case DSD_DSF128_HIFIVAL:
                hifiBitrateText = context.getString(R.string.DSD_mime_type_PrDdefault, DSD_128);
                break;
            case DSD_DFF64_HIFIVAL:
                hifiBitrateText = context.getString(R.string.DSD_DFF_mime_type_PrDdefault, DSD_64);
                break;
            case DSD_DFF128_HIFIVAL:
                hifiBitrateText = context.getString(R.string.DSD_DFF_mime_type_PrDdefault, DSD_128);
                break;
            case HIFI_VALUE_1:
            case HIFI_VALUE_2:
            case HIFI_VALUE_3:
            case HIFI_VALUE_4:
            case HIFI_VALUE_5:
            case HIFI_VALUE_6:
            case HIFI_VALUE_7:
                // PCM text prints the stored bit depth, not a fixed 24 or 32, so a code-1 file
                // from getHifiInfo shows its actual bits per sample.
                hifiBitrateText = String.format("%d", hifiInfo.getBitDepth()) + context.getString(R.string.bit_rate_unit);
                break;
            case HIFI_VALUE_101:
            case HIFI_VALUE_102:
            case HIFI_VALUE_103:
            case HIFI_VALUE_104:
            case HIFI_VALUE_105:
            case HIFI_VALUE_106:
            case HIFI_VALUE_107:
                hifiBitrateText = String.format("%d", hifiInfo.getBitDepth()) + context.getString(R.string.bit_rate_unit);
                break;
            // MQA codes add no bit-depth text, so the result is the sampling rate alone.
            case MQA_HIFIVAL_201:
            case MQA_HIFIVAL_202:
            case MQA_HIFIVAL_203:
            case MQA_HIFIVAL_204:
            case MQA_HIFIVAL_205:
            case MQA_HIFIVAL_206:
            case MQA_HIFIVAL_207:
                break;
            case MQA_HIFIVAL_301:
            case MQA_HIFIVAL_302:
            case MQA_HIFIVAL_303:
            case MQA_HIFIVAL_304:
            case MQA_HIFIVAL_305:
            case MQA_HIFIVAL_306:
            case MQA_HIFIVAL_307:
                break;
            default:
                ELog.w("hifiValue is Invalid  hifiValue = " + hifiInfo.getHifiValue());
                return null;
        }

        String hifiSamplingRateText;
        // The stored rate is divided by 1000 first. Results below 1000 are shown with
        // sampling_rate_unit, so 96000 gives "96.0". Larger results are divided by 1000 again and
        // shown with frequency_text, so 1411200 gives 1411.2 and then "1.4".
        float samplingRate = (float)hifiInfo.getSamplingRate() / 1000;

        if (samplingRate < 1000) {
            hifiSamplingRateText = String.format("%.1f", (float)samplingRate) + context.getString(R.string.sampling_rate_unit);
        } else {
            hifiSamplingRateText = String.format("%.1f", (float)samplingRate / 1000) + context.getString(R.string.frequency_text);
        }
        hifiText = hifiSamplingRateText;
        // A space joins the two parts only when bit-depth or DSD text exists.
        if (!TextUtils.isEmpty(hifiBitrateText)) {
            hifiText = hifiBitrateText + " " + hifiSamplingRateText;
        }

        ELog.d("hifiValue : " + hifiInfo.getHifiValue() + ", hifiText : " + hifiText );

        return hifiText;
    }

    /**
     * hifi value 값으로 화면에 표시될 text를 설정한다.
     * @param samplingRate
     * @return hifi text
     */
    @Deprecated
    public static String getHifiText(Context context, int hifiValue, float samplingRate) {
        String hifiText = null;

        // Routes by numeric range. Codes below 101 go to the 24-bit builder, which also covers the
        // DSF codes 10 and 11. Codes 101 to 200 go to the 32-bit builder, which covers the DFF
        // codes 110 and 111. Codes of 201 or more go to the MQA builder. samplingRate is taken as
        // kHz and only printed for codes ending in 7.
        if (hifiValue < 101) {
            hifiText = get24bitHifiText(context, hifiValue, samplingRate);
        } else if (hifiValue < 201) {
            hifiText = get32bitHifiText(context, hifiValue, samplingRate);
        } else {
            hifiText = getMQAText(context, hifiValue, samplingRate);
        }

        ELog.d("hifiValue : " + hifiValue + " / hifiText : " + hifiText);

        return hifiText;
    }

    /**
     * 24bit hifi text를 화면에 표시할 text로 설정한다.
     * @param context
     * @param hifiValue
     * @param samplingRate
     * @return hifi text
     */
    @Deprecated
    private static String get24bitHifiText(Context context, int hifiValue, float samplingRate) {
        String hifiSamplingRateText = null;
        String hifiBitrateText = null;
        String hifiText =null;

        // Any code from 10 upward is handled as DSD, using fixed rate text and frequency_text
        // instead of the bit-depth and kHz form.
        if (hifiValue >= DSD_DSF64_HIFIVAL) {
            switch (hifiValue) {
                case DSD_DSF64_HIFIVAL:
                    hifiSamplingRateText = String.format("%.1f", (float)SAMPLING_RATE_10);
                    hifiBitrateText = context.getString(R.string.DSD_mime_type_PrDdefault, DSD_64);
                    break;
                case DSD_DSF128_HIFIVAL:
                    hifiSamplingRateText = String.format("%.1f", (float)SAMPLING_RATE_11);
                    hifiBitrateText = context.getString(R.string.DSD_mime_type_PrDdefault, DSD_128);
                    break;
            }
            hifiSamplingRateText += context.getString(R.string.frequency_text);
        } else {
            // The bit depth is always printed as 24 here, whatever the file's real depth.
            hifiBitrateText = String.format("%d", BITRATE_24) + context.getString(R.string.bit_rate_unit);

            switch (hifiValue) {
                case HIFI_VALUE_1:
                    hifiSamplingRateText = String.format("%.1f", (float)SAMPLING_RATE_1);
                    break;
                case HIFI_VALUE_2:
                    hifiSamplingRateText = String.format("%.1f", (float)SAMPLING_RATE_2);
                    break;
                case HIFI_VALUE_3:
                    hifiSamplingRateText = String.format("%.1f", (float)SAMPLING_RATE_3);
                    break;
                case HIFI_VALUE_4:
                    hifiSamplingRateText = String.format("%.1f", (float)SAMPLING_RATE_4);
                    break;
                case HIFI_VALUE_5:
                    hifiSamplingRateText = String.format("%.1f", (float)SAMPLING_RATE_5);
                    break;
                case HIFI_VALUE_6:
                    hifiSamplingRateText = String.format("%.1f", (float)SAMPLING_RATE_6);
                    break;
                case HIFI_VALUE_7:
                    // Code 7 prints the caller's rate as given, so 352.8 gives "352.8"; the
                    // bit-depth part still reads 24.
                    hifiSamplingRateText = String.format("%.1f", (float)samplingRate);
                    break;
            }
            hifiSamplingRateText += context.getString(R.string.sampling_rate_unit);
        }

        // Code 4, for example, yields "24" plus bit_rate_unit, a space, then "96.0" plus
        // sampling_rate_unit.
        if (!TextUtils.isEmpty(hifiSamplingRateText)) {
            hifiText = hifiBitrateText + " " + hifiSamplingRateText;
        }
        return hifiText;
    }

    /**
     * 32bit hifi text를 화면에 표시할 text로 설정한다.
     * @param context
     * @param hifiValue
     * @param samplingRate
     * @return hifi text
     */
    @Deprecated
    private static String get32bitHifiText(Context context, int hifiValue, float samplingRate) {
        String hifiBitrateText = null;
        String hifiSamplingRateText = null;
        String hifiText = null;

        // Codes from 110 upward are the DFF DSD codes; they use the DFF format string with fixed
        // rate text and frequency_text.
        if (hifiValue >= DSD_DFF64_HIFIVAL) {
            switch (hifiValue) {
                case DSD_DFF64_HIFIVAL:
                    hifiSamplingRateText = String.format("%.1f", (float)SAMPLING_RATE_10);
                    hifiBitrateText = context.getString(R.string.DSD_DFF_mime_type_PrDdefault, DSD_64);
                    break;
                case DSD_DFF128_HIFIVAL:
                    hifiSamplingRateText = String.format("%.1f", (float)SAMPLING_RATE_11);
                    hifiBitrateText = context.getString(R.string.DSD_DFF_mime_type_PrDdefault, DSD_128);
                    break;
            }
            hifiSamplingRateText += context.getString(R.string.frequency_text);
        } else {
            // The bit depth is always printed as 32 for codes 101 to 107.
            hifiBitrateText = String.format("%d", BITRATE_32) + context.getString(R.string.bit_rate_unit);

            switch (hifiValue) {
                case HIFI_VALUE_101:
                    hifiSamplingRateText = String.format("%.1f", (float)SAMPLING_RATE_1);
                    break;
                case HIFI_VALUE_102:
                    hifiSamplingRateText = String.format("%.1f", (float)SAMPLING_RATE_2);
                    break;
                case HIFI_VALUE_103:
                    hifiSamplingRateText = String.format("%.1f", (float)SAMPLING_RATE_3);
                    break;
                case HIFI_VALUE_104:
                    hifiSamplingRateText = String.format("%.1f", (float)SAMPLING_RATE_4);
                    break;
                case HIFI_VALUE_105:
                    hifiSamplingRateText = String.format("%.1f", (float)SAMPLING_RATE_5);
                    break;
                case HIFI_VALUE_106:
                    hifiSamplingRateText = String.format("%.1f", (float)SAMPLING_RATE_6);
                    break;
                case HIFI_VALUE_107:
                    hifiSamplingRateText = String.format("%.1f", (float)samplingRate);
                    break;
            }

            hifiSamplingRateText += context.getString(R.string.sampling_rate_unit);
        }

        if (!TextUtils.isEmpty(hifiSamplingRateText)) {
            hifiText = hifiBitrateText + " " + hifiSamplingRateText;
        }
        return hifiText;
    }

    /**
     * MQA hifi text를 화면에 표시할 text로 설정한다.
     * @param context
     * @param hifiValue
     * @param samplingRate
     * @return hifi text
     */
    @Deprecated
    private static String getMQAText(Context context, int hifiValue, float samplingRate) {
        String hifiSamplingRateText = null;
        String hifiText = null;

        // Both MQA groups map to the same rates by their last digit, so 204 and 304 both give
        // "96.0". Codes 207 and 307 print the caller's rate, and no bit-depth text is added.
        switch (hifiValue) {
            case MQA_HIFIVAL_201:
            case MQA_HIFIVAL_301:
                hifiSamplingRateText = String.format("%.1f", (float)SAMPLING_RATE_1);
                break;
            case MQA_HIFIVAL_202:
            case MQA_HIFIVAL_302:
                hifiSamplingRateText = String.format("%.1f", (float)SAMPLING_RATE_2);
                break;
            case MQA_HIFIVAL_203:
            case MQA_HIFIVAL_303:
                hifiSamplingRateText = String.format("%.1f", (float)SAMPLING_RATE_3);
                break;
            case MQA_HIFIVAL_204:
            case MQA_HIFIVAL_304:
                hifiSamplingRateText = String.format("%.1f", (float)SAMPLING_RATE_4);
                break;
            case MQA_HIFIVAL_205:
            case MQA_HIFIVAL_305:
                hifiSamplingRateText = String.format("%.1f", (float)SAMPLING_RATE_5);
                break;
            case MQA_HIFIVAL_206:
            case MQA_HIFIVAL_306:
                hifiSamplingRateText = String.format("%.1f", (float)SAMPLING_RATE_6);
                break;
            case MQA_HIFIVAL_207:
            case MQA_HIFIVAL_307:
                hifiSamplingRateText = String.format("%.1f", (float)samplingRate);
                break;
        }

        hifiSamplingRateText += context.getString(R.string.sampling_rate_unit);

        if (!TextUtils.isEmpty(hifiSamplingRateText)) {
            hifiText = hifiSamplingRateText;
        }

        return hifiText;
    }

    /**
     * audio id로 music file의 metadata에서 sampling rate를 가져온다.
     * @param audioId
     * @return sampling rate 값을 1000으로 나눈 값
     */
    @Deprecated
    public static float getSampleRateFromFile(Context context, long audioId) {
        // Opens the file behind audioId with MediaExtractor and returns track 0's sample rate
        // divided by 1000, so 44100 becomes 44.1. Returns 0 for audioId -1 without touching the
        // file, and 0 when the path lookup, setDataSource or the format read throws.
        ELog.d("audioId : " + audioId);
        float sampleRate = 0.0f;

        if (audioId == -1) {
            return sampleRate;
        }

        MediaExtractor extractor = new MediaExtractor();
        try {
            String filepath = MusicUtils.getFilePath(context, audioId);
            ELog.d("filepath : " + filepath);
            extractor.setDataSource(filepath);
            MediaFormat format = extractor.getTrackFormat(0);
            // Dividing by 1000.0f keeps the fraction; integer division would turn 44100 into 44.
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE) / 1000.0f;
        } catch (Exception e) {
            ELog.e(e.toString());
        } finally {
            // Released in finally so the extractor is freed on both success and failure.
            extractor.release();
        }

        ELog.d("sampleRate : " + sampleRate);

        return sampleRate;
    }

    /**
     * audio id로 mqa file의 metadata에서 original sampling rate를 가져온다.
     * @param audioId
     * @return sampling rate 값을 1000으로 나눈 값
     */
    @Deprecated
    public static float getMQASampleRateFromFile(Context context, long audioId) {
        // Same flow as getSampleRateFromFile, but reads the "mqa-original-sample-rate" key from
        // track 0. Returns 0 when that key is absent, because getInteger then throws.
        ELog.d("audioId : " + audioId);
        float sampleRate = 0.0f;

        if (audioId == -1) {
            return sampleRate;
        }

        MediaExtractor extractor = new MediaExtractor();
        try {
            String filepath = MusicUtils.getFilePath(context, audioId);
            ELog.d("filepath : " + filepath);
            extractor.setDataSource(filepath);
            MediaFormat format = extractor.getTrackFormat(0);
            sampleRate = format.getInteger("mqa-original-sample-rate") / 1000.0f;
        } catch (Exception e) {
            ELog.e("getMQASampleRateFromFile ERROR::" + e);
        } finally {
            extractor.release();
        }

        ELog.d("sampleRate : " + sampleRate);

        return sampleRate;
    }

}
