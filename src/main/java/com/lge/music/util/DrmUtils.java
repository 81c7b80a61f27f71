/*
 * Wraps the device DRM library for the music app. It reduces a track's right check to a small code
 * set: -1 for not DRM or an error, 0, 1, 7 and 8. It maps those codes, or raw DRM types, to popup
 * styles and message strings, then launches DrmPopupActivity or an AlertDialog. isDrmPopoup and
 * isVDFPopoup chain a status or type lookup, getDrmPopupStyle, getUsageInformationString and
 * createDrmPopup in that order. isShowToastDrmCheck gates actions 2 and 14 through
 * checkActionSupported and, for carrier 7000, through Android's DrmManagerClient. The only shared
 * state is a static DrmManagerClient.
 */
package com.lge.music.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.lge.lgdrm.Drm;
import com.lge.lgdrm.DrmContent;
import com.lge.lgdrm.DrmContentSession;
import com.lge.lgdrm.DrmException;
import com.lge.lgdrm.DrmManager;
import com.lge.lgdrm.DrmRight;
import com.lge.music.R;
import com.lge.music.app.DrmPopupActivity;
import com.lge.music.config.MusicConfig;
import com.lge.music.playback.model.TrackInfo;

/**
 * All members are static, so callers use the class directly and never create an instance.
 */
public class DrmUtils implements MusicUtils.Defs {

    /**
     * Values returned by getUsageInformationType and read by getUsageInformationString for styles
     * 32 and 33; any other value, such as -1, selects no message.
     */
    public static final int ULTIMATE_USAGE_INFORMATION = 0;
    public static final int PENULTIMATE_USAGE_INFORMATION = 1;

    /**
     * Read and written only by isValiedDCMDrmContents.
     */
    private static DrmManagerClient mDrmManagerClient = null;

    /**
     * Returns -1 for an empty name, a non-DRM file, or a NullPointerException or DrmException from
     * the library. Otherwise it maps judgeRight(1, false) to 0 or 8, and folds every other status
     * into 7 when the session supports action 7, else 1. Example: drmType 12288 with status 1
     * first runs preprocessDistributeContent and rechecks. A recheck of 0 returns 0; otherwise a
     * session supporting action 7 returns 7. Callers such as getDrmIcon therefore trigger that
     * preprocessing too.
     */
    public static int getDrmType(final String filename, final Context context) {
        if (TextUtils.isEmpty(filename)) {
            ELog.w("filename is invalid.");
            return -1;
        }

        // isDRM gives 0 for content the library does not treat as DRM; any other value is a DRM
        // type used below.
        final int drmType = DrmManager.isDRM(filename);
        ELog.d( "drmType = " + drmType);

        if (drmType == 0) {
            ELog.d("This file is not DRM content.");
            return -1;
        }

        try {
            final DrmContentSession content = DrmManager.createContentSession(filename, context);
            final int status = content.judgeRight(1, false);

            if (status == 0) {
                return 0;
            } else if (status == 1) {
                // Only these two types get the preprocessing and recheck; any other type with
                // status 1 goes straight to the action-7 test.
                if (drmType == 12288 || drmType == 20480) {
                    // CD/PD인 경우에 license가 expire되는 시점에 따라 처리할 것(license 강제 삭제)
                    DrmManager.createContentManager(filename).preprocessDistributeContent();

                    // after call key delete, recheck status.
                    final int tempStatus = content.judgeRight(1, false);
                    if (tempStatus == 0) {
                        return 0;
                    }
                }

                if (content.isActionSupported(7)) {
                    return 7;
                } else {
                    return 1;
                }
            } else if (status == 8) {
                return 8;
            } else {
                // Statuses other than 0, 1 and 8 end in the same 7-or-1 result as status 1.
                if (content.isActionSupported(7)) {
                    return 7;
                } else {
                    return 1;
                }
            }

        } catch (NullPointerException e) {
            // Library failures are reported as -1, the same code as non-DRM content, so callers
            // cannot tell the two apart.
            ELog.e(e.toString());
            return -1;
        } catch (DrmException e) {
            ELog.e(e.toString());
            return -1;
        }
    }

    /**
     * Descriptor variant with the same mapping, except that status 1 goes straight to the action-7
     * test for every DRM type; no preprocessing or recheck is done.
     */
    public static int getDrmType(final ParcelFileDescriptor pfd, final Context context) {

        if (pfd == null) {
            ELog.w("descriptor is null");
            return -1;
        }

        final int drmType = DrmManager.isDRM(pfd);
        ELog.d("drmType = " + drmType);

        if (drmType == 0) {
            ELog.d("This file is not DRM file.");
            return -1;
        }

        try {
            final DrmContentSession content = DrmManager.createContentSession(pfd, context);
            final int status = content.judgeRight(1, false);

            if (status == 0) {
                return 0;
            } else if (status == 1) {
                if (content.isActionSupported(7)) {
                    return 7;
                } else {
                    return 1;
                }
            } else if (status == 8) {
                return 8;
            } else {
                if (content.isActionSupported(7)) {
                    return 7;
                } else {
                    return 1;
                }
            }

        } catch (NullPointerException e) {
            ELog.e(e.toString());
            return -1;
        } catch (DrmException e) {
            ELog.e(e.toString());
            return -1;
        }
    }

    /**
     * Same classification as getDrmType(String, Context), with two differences. Status 8 also
     * calls syncDrmTime on the session before returning 8. A caught exception returns the last
     * status read instead of -1. status starts at -1, so a failure in createContentSession or the
     * first judgeRight still yields -1. A failure in preprocessDistributeContent returns 1, and a
     * failure after the recheck returns the recheck's value.
     */
    public static int playProcess(final String filePath, final Context context) {

        ELog.d( "filePath = " + filePath);

        if (TextUtils.isEmpty(filePath)) {
            ELog.w("filePath is invalid.");
            return -1;
        }

        final int drmType = DrmManager.isDRM(filePath);
        ELog.d("drmType = " + drmType);

        if (drmType == 0) {
            ELog.d("This file is not DRM file.");
            return -1;
        }

        int status = -1;
        try {
            final DrmContentSession content = DrmManager.createContentSession(filePath, context);
            status = content.judgeRight(1, false);
            ELog.d("status = " + status);
            if (status == 0) {
                return 0;
            } else if (status == 1) {
                if (drmType == 12288 || drmType == 20480) {
                    // CD/PD인 경우에 license가 expire되는 시점에 따라 처리할 것(license 강제 삭제)
                    DrmManager.createContentManager(filePath).preprocessDistributeContent();

                    // after call key delete, recheck status.
                    status = content.judgeRight(1, false);
                    if (status == 0) {
                        return 0;
                    }
                }

                if (content.isActionSupported(7)) {
                    return 7;
                } else {
                    return 1;
                }
            } else if (status == 8) {
                final ComponentName component = new ComponentName("", "");
                // Only the two playProcess variants call syncDrmTime; getDrmType returns 8 without
                // it.
                content.syncDrmTime(component);
                return 8;
            } else {
                if (content.isActionSupported(7)) {
                    return 7;
                } else {
                    return 1;
                }
            }

        } catch (NullPointerException e) {
            ELog.e(e.toString());
            return status;
        } catch (DrmException e) {
            ELog.e(e.toString());
            return status;
        }
    }

    /**
     * Descriptor variant of playProcess. Status 8 triggers syncDrmTime and exceptions return the
     * last status, but status 1 skips the preprocessing and recheck done for path-based content.
     */
    public static int playProcess(final ParcelFileDescriptor pfd, final Context context) {

        if (pfd == null) {
            ELog.v("descriptor is null");
            return -1;
        }

        final int drmType = DrmManager.isDRM(pfd);
        ELog.d("drmType = " + drmType);

        if (drmType == 0) {
            ELog.d("This file is not DRM file.");
            return -1;
        }

        int status = -1;
        try {
            final DrmContentSession content = DrmManager.createContentSession(pfd, context);
            status = content.judgeRight(1, false);
            ELog.d("status = " + status);
            if (status == 0) {
                return 0;
            } else if (status == 1) {
                if (content.isActionSupported(7)) {
                    return 7;
                } else {
                    return 1;
                }
            } else if (status == 8) {
                final ComponentName component = new ComponentName("", "");
                content.syncDrmTime(component);
                return 8;
            } else {
                if (content.isActionSupported(7)) {
                    return 7;
                } else {
                    return 1;
                }
            }

        } catch (NullPointerException e) {
            ELog.e(e.toString());
            return status;
        } catch (DrmException e) {
            ELog.e(e.toString());
            return status;
        }
    }

    /**
     * DRM Content를 요청한 Setting App. 명에게 Right를 발급한다.
     *
     * @param filePath
     *            music FilePath
     * @param context
     * @param caller
     */
    public static void createContentActRightRenewal(final String filePath, final Context context,
            final ComponentName caller) {
        // caller must be non-null: it is dereferenced here, before the path check and outside the
        // try block.
        ELog.d( "getPackageName = " + caller.getPackageName());
        ELog.d("getClassName = " + caller.getClassName());
        ELog.d("filePath = " + filePath);

        if (TextUtils.isEmpty(filePath)) {
            ELog.w("filePath is invalid.");
            return;
        }

        try {
            final DrmContentSession content = DrmManager.createContentSession(filePath, context);
            // Any exception from creating the session or from obtainNewRight is logged and
            // swallowed, so callers get no sign of failure.
            content.obtainNewRight(1, caller);
        } catch (Exception e) {
            ELog.e("Content Act Right Renewal is failed");
        }
    }

    /**
     * Returns the lock drawable for getDrmType results 1, 7 and 8. For 0 it returns the lock
     * unless DrmManager.isDRM gives 49 and DrmContent.isForwardlockIconVisible() is false. -1 and
     * any other code give null. Example: a type-49 file with status 0 and the flag off gets no
     * icon.
     */
    public static Drawable getDrmIcon(final String filePath, final Context context) {
        ELog.d( "filePath = " + filePath);

        if (TextUtils.isEmpty(filePath)) {
            ELog.w("filePath is invalid.");
            return null;
        }

        // This goes through getDrmType, so drawing an icon can run preprocessDistributeContent for
        // types 12288 and 20480.
        final int drmType = getDrmType(filePath, context);

        Drawable drm_icon = null;
        switch (drmType) {
            case 1:
            case 7:
            case 8:
                drm_icon = context.getResources().getDrawable(R.drawable.ic_list_drm_lock);
                break;

            case 0:
                final Drawable iconTmp = context.getResources().getDrawable(R.drawable.ic_list_drm_lock);
                if (DrmManager.isDRM(filePath) != 49 || DrmContent.isForwardlockIconVisible()) {
                    drm_icon = iconTmp;
                }
                break;

            default:
                break;
        }

        return drm_icon;
    }

    /**
     * Returns a four-slot array. Slot 0 is always null. Slots 1 and 2 hold the selected right's
     * summary info 2 and 1 only when judgeRight(1, false) is 0, and stay null otherwise. Slot 3
     * holds the yes or no string for isActionSupported(1). Null is returned for an empty path, a
     * null session, no selected content, or a NullPointerException or DrmException.
     */
    public static CharSequence[] getDrmInfo(final String filePath, final Context context) {
        ELog.d( "filePath = " + filePath);

        if (TextUtils.isEmpty(filePath)) {
            ELog.w("filePath is invalid.");
            return null;
        }

        try {
            final CharSequence[] summary = new CharSequence[4];

            final DrmContentSession content = DrmManager.createContentSession(filePath, context);
            if (content != null) {
                final DrmContent selectedContent = content.getSelectedContent(true);
                if (selectedContent == null) {
                    return null;
                }

                summary[0] = null;

                // A non-zero status is only logged; the array is still returned, with slots 1 and
                // 2 left null.
                if (content.judgeRight(1, false) != 0) {
                    ELog.e("Drm is not valid. [" + filePath + "]");
                } else {
                    final DrmRight selectedRight = content.getSelectedRight(true);
                    final String expiredHoursLeft = selectedRight.getSummaryInfo(2);
                    final String expiredAfterFirst = selectedRight.getSummaryInfo(1);
                    summary[1] = expiredHoursLeft;
                    summary[2] = expiredAfterFirst;
                }

                if (content.isActionSupported(1)) {
                    summary[3] = context.getString(R.string.detail_yes);
                } else {
                    summary[3] = context.getString(R.string.detail_no);
                }

                return summary;
            }

        } catch (NullPointerException e) {
            ELog.e(e.toString());
        } catch (DrmException e) {
            ELog.e(e.toString());
        }

        return null;
    }

    /**
     * True means a toast was shown or the popup path was taken; false means no DRM popup applies.
     * With push control active and MusicUtils.isDrmCheck true, it shows a toast and returns true
     * without checking rights. Otherwise playProcess's status picks the popup style.
     */
    public static boolean isDrmPopoup(final Activity activity, final String filePath, final long audioId) {

        ELog.d("audioId = " + audioId + ", filePath = " + filePath);

        if (TextUtils.isEmpty(filePath)) {
            ELog.w("filePath is invalid.");
            return false;
        }

        if(MusicServiceHelper.isPushControlActive() && MusicUtils.isDrmCheck(activity, filePath, audioId)){
            MusicUtils.showToast(activity, activity.getString(R.string.sp_ssp_drmNoti_NORMAL));
            return true;
        }

        // 1. check right status
        final int status = playProcess(filePath, activity);
        // Status 0, -1 or any unmapped status gives style -1 and a false result. Statuses 1, 7 and
        // 8 give styles 26, 27 and 0.
        final int popupStyle = getDrmPopupStyle(status);

        ELog.d( "popupStyle = " + popupStyle);
        if (popupStyle == -1) {
            return false;   // not support drm content.
        }

        // 2. get usage information string
        final String desc = getUsageInformationString(activity, popupStyle, -1);
        ELog.d("desc = " + desc);

        // With no string, nothing is launched, but the method still returns true.
        if (desc != null) {
            createDrmPopup(activity, filePath, audioId, desc, popupStyle);
        }

        return true;
    }

    /**
     * True only when Drm.LGDRM is set and DrmManager.isDRM reports a nonzero type. With the flag
     * off, every path counts as non-DRM.
     */
    public static boolean isDRM(final String audioPath) {
        ELog.d( "audioPath = " + audioPath);

        if (TextUtils.isEmpty(audioPath)) {
            ELog.w("audioPath is empty.");
            return false;
        }

        boolean isDRM = false;

        if (Drm.LGDRM) {
            final int drmType = DrmManager.isDRM(audioPath);
            ELog.d("drmType = " + drmType);

            if (drmType != 0) {
                // File is DRM
                isDRM = true;
            }
        }

        return isDRM;
    }


    /**
     * <h2>isShowToastDrmCheck</h2>
     * DRM 체크를 해서 설정불가일 경우 메세지를 표시한다.<br>
     * DRM 체크 후 결과를 return 한다.<br>
     *
     * @param context
     * @param drmActionType
     * @param audioId
     * @return boolean
     */
    public static boolean isShowToastDrmCheck(final Context context, final int drmActionType, final long audioId) {
        // Defaults showNoti to true, so a blocked type-14 action shows the popup.
        return isShowToastDrmCheck(context, drmActionType, audioId, true);
    }

    /**
     * <h2>isShowToastDrmCheck</h2>
     * DRM 체크를 해서 설정불가일 경우 팝업 또는 Toast로 메세지를 표시한다.<br>
     * DRM 체크 후 결과를 return 한다.<br>
     * 배포 설정 불가 팝업을 표시할지 여부를 parameter로 전달받는다.<br>
     * 배포 설정 불가 팝업을 표시할 경우 DRM type을 14로 전달한다.<br>
     *
     * @param context
     * @param drmActionType
     * @param audioId
     * @param showNoti 배포 설정 불가 팝업표시 여부
     * @return boolean
     */
    public static boolean isShowToastDrmCheck(final Context context, final int drmActionType, final long audioId,
            final boolean showNoti) {
        // true means the action is blocked and, apart from type 14 with showNoti false, the user
        // has been told. false means go ahead. false is also returned for a null context,
        // Drm.LGDRM off, an audio id with no track, or any action type other than 2 and 14.
        ELog.d("type = " + drmActionType + ", id = " + audioId);

        if (context == null) {
            ELog.w("context is null.");
            return false;
        }

        if (Drm.LGDRM) {
            // The audio id is resolved to a path through CursorUtils; a missing track is treated
            // as not blocked.
            final TrackInfo trackInfo = CursorUtils.getTrackInfoFromAudioId(context, audioId);
            if (trackInfo == null) {
                ELog.w("trackInfo is null.");
                return false;
            }
            final String audioPath = trackInfo.getAudioPath();
            ELog.d("audioPath = " + audioPath);

            switch (drmActionType) {
                case 2:
                    // Type 2 checks action 2 itself, and a refusal always shows the popup because
                    // showNoti is not consulted in this branch.
                    if (!checkActionSupported(
                            2,
                            audioPath, context)) {
                        showNotiDRMPopup(context,
                                2);
                        return true;
                    }
                    // check DCM Drm Contents
                    else if (MusicConfig.CARRIER == 7000 && !isValiedDCMDrmContents(context, audioPath)) {
                        MusicUtils.showToast(context, context.getString(R.string.sp_Protected_files_cannot_be_set));
                        return true;
                    }
                    break;
                case 14:
                    // Type 14 is checked against action 1. Both of its refusals honour showNoti
                    // but return true either way. A non-DRM file passes checkActionSupported, so
                    // only the carrier 7000 check can block it.
                    if (!checkActionSupported(
                            1,
                            audioPath, context)) {
                        if (showNoti)
                            showNotiDRMPopup(context,
                                14);
                        return true;
                    } else {
                        // check DCM Drm Contents
                        if (MusicConfig.CARRIER == 7000 && !isValiedDCMDrmContents(context, audioPath)) {
                            if (showNoti)
                                showNotiDRMPopup(context,
                                    14);
                            return true;
                        }
                    }
                    break;
            }
        }
        return false;
    }


    /**
     * <h2>showNotiDRMPopup</h2>
     * DRM에 의해 권한이 없을 경우 해당 불가에 대한 팝업을 표시한다.<br>
     * 설정 또는 배포에 제한이 있을경우 발생한다.<br>
     *
     * @param context Activity
     * @param drmType DRM권한 type
     */
    public static void showNotiDRMPopup(final Context context, final int drmType) {
        // Defaults isDistribution to false, so type 14 shows sp_distribution_not_allowed_NORMAL.
        showNotiDRMPopup(context, drmType, false);
    }

    /**
     * <h2>showNotiDRMPopup</h2>
     * DRM에 의해 권한이 없을 경우 해당 불가에 대한 팝업을 표시한다.<br>
     * 설정 또는 배포에 제한이 있을경우 발생한다.<br>
     *
     * @param context Activity
     * @param drmType DRM권한 type
     * @param isDistribution 배포 가능 여부
     */
    public static void showNotiDRMPopup(final Context context, final int drmType, final boolean isDistribution) {
        // Any delete popup tracked by MusicUtils is dismissed before this dialog is built.
        MusicUtils.dismissDeletePopup();
        String msg = null;

        if (2 == drmType) {
            msg = context.getString(R.string.sp_cannot_be_set_as_ringtone_NORMAL);
        } else if (14 == drmType) {
            if(true == isDistribution)
                msg = context.getString(R.string.sp_filses_distribution_not_allowed_NORMAL);
            else
                msg = context.getString(R.string.sp_distribution_not_allowed_NORMAL);
        } else {
            // An unknown type is only logged. The dialog is still shown with a null message,
            // meaning the title and OK button only.
            ELog.e("Out of case : " + drmType);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.sp_protected_file_NORMAL);
        builder.setMessage(msg);
        // The click handler is empty; the neutral button closes the dialog through AlertDialog's
        // default handling.
        builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        // context must be able to host a dialog, as the Javadoc's Activity note asks, since show()
        // is called on a builder made from it.
        builder.show();
    }


    /**
     *
     * <h2>checkActionSupported</h2>
     * File에 대하여 DRM지원 여부를 확인한다.
     *
     * @param actionType
     * @param filePath
     * @return boolean
     */
    public static boolean checkActionSupported(final int actionType, final String filePath, final Context context) {
        // Non-DRM files count as supported and return true. An empty path, a null session or any
        // exception counts as unsupported and returns false. Only DRM files reach
        // isActionSupported.
        ELog.d( "actionType = " + actionType + ", filePath = " + filePath);
        if (TextUtils.isEmpty(filePath)) {
            ELog.w("filePath is invalid.");
            return false;
        }

        if (DrmManager.isDRM(filePath) == 0) {
            // This file is not DRM content.
            ELog.d("This file is not DRM content.");
            return true;
        }

        DrmContentSession content = null;
        boolean isSupported = false;
        try {
            content = DrmManager.createContentSession(filePath, context);
            if (content == null) {
                ELog.i("CreateDrmContentSession Fail : DrmContentSession is NULL ");
                return false;
            }
            isSupported = content.isActionSupported(actionType);
        } catch (Exception e) {
            ELog.e("DrmException [" + filePath + "]" + e.getMessage());
        }

        return isSupported;
    }

    public static boolean checkVdfDrm() {
        ELog.d();

        // True only for carrier code 10000.
        if (MusicConfig.CARRIER == 10000) {
            return true;
        }

        return false;
    }

    /**
     * Unlike isDrmPopoup, the style comes from the raw DrmManager.isDRM type rather than a right
     * status. The popup appears only when the style is not -1, getUsageInformationType returns 0
     * or 1, and a message exists. Example: a type-12288 file whose playProcess status is 1 or 7
     * gives style 32 with ULTIMATE_USAGE_INFORMATION, and so the sd ultimate-usage message.
     */
    public static void isVDFPopoup(Activity activity, String filepath, long audioId) {

        ELog.d( "audioId = " + audioId + ", filepath = " + filepath);

        if (TextUtils.isEmpty(filepath)) {
            ELog.w("filePath is invalid.");
            return;
        }

        // 1. check drm type
        int status          = DrmManager.isDRM(filepath);
        int popupStyle      = getDrmPopupStyle(status);
        // This runs even when the style is -1. It calls getDrmInfo and playProcess, so it opens
        // DRM sessions and may trigger preprocessing or a time sync either way.
        int type            = getUsageInformationType(activity, filepath);
        String desc         = getUsageInformationString(activity, popupStyle, type);

        if (popupStyle != -1 && type != -1 && desc != null)
            createDrmPopup(activity, filepath, audioId, desc, popupStyle);
    }

    /**
     * Puts the path, a one-element id array, the message and the style into extras under the keys
     * filePath, items, description and application_popup_style for DrmPopupActivity.
     */
    private static void createDrmPopup(Activity activity, String filePath,
            long audioId, String description, int popupStyle) {
        ELog.d( "audioId = " + audioId + ", filePath = " + filePath);

        long[] ids = new long[] { audioId };

        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putLongArray("items", ids);
        bundle.putString("description", description);
        bundle.putInt("application_popup_style", popupStyle);

        Intent intent = new Intent();
        intent.setClass(activity, DrmPopupActivity.class);
        intent.putExtras(bundle);
        // The popup style doubles as the request code, so the result comes back to the activity
        // tagged with that style.
        activity.startActivityForResult(intent, popupStyle);
    }

    /**
     * Accepts both playProcess results (1 to 26, 7 to 27, 8 to 0) and raw DrmManager.isDRM types
     * (768, 769, 12288 and 20480 to 32; 81 and 770 to 33), because isDrmPopoup and isVDFPopoup
     * pass one or the other. Everything else, including 0 and -1, gives -1, meaning no popup.
     */
    private static int getDrmPopupStyle(int status) {
        ELog.d( "drmType = " + status);

        switch (status) {
            case 1:
                return 26;

            case 7:
                return 27;

            case 8:
                return 0;

            case 768:
            case 769:
            case 12288:
            case 20480:
                return 32;

            case 81:
            case 770:
                return 33;

            default:
                return -1;
        }

    }

    /**
     * Style 0 and unknown styles give null. Styles 26 and 27 ignore type. Styles 32 and 33 need
     * type 0 or 1 and give null for anything else. Example: style 33 with type 1 gives
     * cd_penultimate_usage_information_message.
     */
    public static String getUsageInformationString(Activity activity, int popupStyle, int type) {
        ELog.d( "popupStyle = " + popupStyle + ", status = " + type);

        String desc = null;
        switch (popupStyle) {
        // empty popup
            case 0:
                break;

            case 26:
                desc = activity.getResources().getString(R.string.sp_protected_file_delete_NORMAL);
                break;

            case 27:
                desc = activity.getResources().getString(R.string.sp_protected_file_unlock_NORMAL);
                break;

            case 32:
                if (type == ULTIMATE_USAGE_INFORMATION) {
                    desc = activity.getResources().getString(R.string.sd_ultimate_usage_information_message);
                } else if (type == PENULTIMATE_USAGE_INFORMATION) {
                    desc = activity.getResources().getString(R.string.sd_penultimate_usage_information_message);
                }
                break;

            case 33:
                if (type == ULTIMATE_USAGE_INFORMATION) {
                    desc = activity.getResources().getString(R.string.cd_ultimate_usage_information_message);
                } else if (type == PENULTIMATE_USAGE_INFORMATION) {
                    desc = activity.getResources().getString(R.string.cd_penultimate_usage_information_message);
                }
                break;

            default:
                break;
        }

        return desc;
    }

    /**
     * Returns ULTIMATE_USAGE_INFORMATION when checkDrmStatus accepts playProcess's status.
     * Otherwise it returns PENULTIMATE_USAGE_INFORMATION when the parsed count is 1, and -1 in all
     * other cases. The status check takes priority over the count.
     */
    private static int getUsageInformationType(final Activity activity, String filepath) {
        ELog.d( "filePath = " + filepath);

        if (TextUtils.isEmpty(filepath)) {
            ELog.w("filePath is invalid.");
            return -1;
        }

        // get license info.
        String desc = null;
        int count = -1;
        final CharSequence[] info = getDrmInfo(filepath, activity);
        if (info != null) {
            // Slot 1 is the selected right's summary info 2. It is null when the right is not
            // valid, and count then stays -1.
            desc = (String) info[1];
            if (desc != null) {
                // the count is the part before the first "/"
                desc = desc.split("/")[0].trim();
                // Example: "1/3" gives 1 and selects the penultimate result when checkDrmStatus is
                // false, while "3/5" gives 3 and -1. A leading part that is not an integer throws
                // NumberFormatException, which is not caught here.
                count = Integer.parseInt(desc);
            }
        }

        // check drm status.
        final int status = playProcess(filepath, activity);
        if (checkDrmStatus(status)) {
            return ULTIMATE_USAGE_INFORMATION;
        } else if (count == 1) {
            return PENULTIMATE_USAGE_INFORMATION;
        }

        return -1;
    }

    public static boolean checkDrmStatus(final int status) {
        ELog.d( "status = " + status);

        // With Drm.LGDRM off this is false even for status 1 or 7.
        if (Drm.LGDRM) {
            if (status == 7 || status == 1) {
                // no valid play right
                return true;
            }
        }

        return false;
    }

    public static boolean isCDContents(final String szFileName) {
        ELog.d( "filePath = " + szFileName);

        if (TextUtils.isEmpty(szFileName)) {
            ELog.w("filePath is invalid.");
            return false;
        }

        boolean bCDContent = false;
        final int drmType = DrmManager.isDRM(szFileName);
        // Only DRM type 81 qualifies; getDrmPopupStyle maps the same type to style 33.
        if (drmType == 81) {
            ELog.i("drmType" + drmType);
            bCDContent = true;
        }

        return bCDContent;
    }

    /**
     * Only files the device library reports as type 0 are checked further, through Android's
     * DrmManagerClient; any nonzero type returns true without that check. A null path returns
     * false, but an empty path is not rejected here.
     */
    public static boolean isValiedDCMDrmContents(final Context context, final String selectedPath) {
        ELog.d("selectedPath = " + selectedPath);

        if (selectedPath == null) return false;

        int drmType = DrmManager.isDRM(selectedPath);
        ELog.d("drmType = " + drmType);

        if (drmType == 0) {
            // The client is created lazily once and kept in a static field, tied to the
            // application context; this is not synchronized.
            if (mDrmManagerClient == null) {
                mDrmManagerClient = new DrmManagerClient(
                        context.getApplicationContext());
            }

            try {
                // A file the framework cannot handle as audio/mp4 counts as valid.
                boolean nCanHandle = mDrmManagerClient.canHandle(selectedPath, "audio/mp4");
                ELog.d("nCanHandle = " + nCanHandle);

                if (nCanHandle) {
                    int nDrmStatus = mDrmManagerClient.checkRightsStatus(selectedPath,
                            DrmStore.Action.RINGTONE);
                    ELog.d("nDrmStatus = " + nDrmStatus);

                    // Only RIGHTS_VALID for the RINGTONE action passes; any other rights status
                    // gives false.
                    return nDrmStatus == DrmStore.RightsStatus.RIGHTS_VALID;

                } else {
                    return true;
                }
            } catch (Exception e) {
                // A framework exception is logged, and control falls through to the final true.
                ELog.d(e.toString());
            }
        }

        return true;
    }
}
