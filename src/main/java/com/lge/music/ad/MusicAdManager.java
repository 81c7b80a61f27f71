/*
 * Keeps one ad view per library-tab slot and places it into that tab's container. init creates or
 * reuses the single instance and sets the slots refreshAd accepts. attachTo records a container,
 * refreshAd stores a newly requested ad, and both then call showAd, which waits until both are
 * present, so the two calls may come in either order. The ad sits in an expanding wrapper, and the
 * slot's listener is told once expansion ends. release empties every container and drops the
 * instance. Static helpers pass consent queries and changes to AdEula with subject 1 or 2, format
 * dates and test the device's country against the GDPR list.
 */
package com.lge.music.ad;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lge.music.config.MusicTier;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ad.service.AdEula;
import ad.service.AdService;

/**
 * Ad slots of the library tabs and the consents kept by the consent app. A slot id is the tab id
 * (tab type | TabManager.TAB_ENABLED_FLAG): 65 playlists, 66 songs, 67 albums, 68 artists,
 * 69 folders, 70 genres. The instance exists between init and release.
 */
public class MusicAdManager {

    /**
     * Called from showAd's onExpanded, so only after the ad is in its container and the container
     * has grown.
     */
    public interface OnAdLoadedListener {
        void OnAdLoaded();
    }

    /**
     * Subject numbers handed to AdEula; sendMessageToAdeula treats every subject other than 1 like
     * 2.
     */
    private static final int SUBJECT_CONTENT_SERVICE = 1;
    private static final int SUBJECT_FIREBASE = 2;

    // EEA countries and the UK
    private static final List<String> GDPR_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY",
            "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL",
            "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB");

    /**
     * Set by init and cleared by release, so getInstance returns null before the first init and
     * after release; callers such as BrowserTabFragment check for that.
     */
    private static MusicAdManager sInstance;

    /**
     * The slot ids refreshAd accepts. It is only set by init, so refreshAd needs init to have run
     * first.
     */
    private ArrayList<Integer> mSlots;
    /**
     * These three maps are keyed by slot id and hold at most one container, listener and ad per
     * slot; a later put for the same slot replaces the earlier entry.
     */
    private final SparseArray<RelativeLayout> mContainers = new SparseArray<>();
    private final SparseArray<OnAdLoadedListener> mListeners = new SparseArray<>();
    private final SparseArray<View> mAds = new SparseArray<>();

    private MusicAdManager() {
    }

    public static MusicAdManager getInstance() {
        return sInstance;
    }

    /**
     * An existing instance is reused and keeps its containers, listeners and ads; only the slot
     * list is replaced, with a copy, so later changes to the caller's list do not reach it.
     */
    public static void init(Context context, ArrayList<Integer> tabIds) {
        ELog.d("tabIds = " + tabIds);
        if (sInstance == null) {
            sInstance = new MusicAdManager();
        }
        sInstance.mSlots = new ArrayList<>(tabIds);
    }

    /**
     * Views are taken out of every container before the maps are cleared, so no container keeps
     * showing an ad the manager has forgotten.
     */
    public void release() {
        ELog.d();
        for (int i = 0; i < mContainers.size(); i++) {
            mContainers.valueAt(i).removeAllViews();
        }
        mContainers.clear();
        mListeners.clear();
        mAds.clear();
        sInstance = null;
    }

    /**
     * A null listener leaves any listener already stored for the slot in place. If refreshAd
     * stored an ad earlier, showAd puts it in this container at once.
     */
    public void attachTo(Context context, RelativeLayout container, int slot,
            OnAdLoadedListener listener) {
        ELog.d("slot = " + slot);
        mContainers.put(slot, container);
        if (listener != null) {
            mListeners.put(slot, listener);
        }
        showAd(slot);
    }

    /**
     * Only the container is forgotten; the ad stays in mAds, so a later attachTo for the same slot
     * shows it again without a new request.
     */
    public void removeAdContainer(int slot) {
        ELog.d("slot = " + slot);
        RelativeLayout container = mContainers.get(slot);
        if (container != null) {
            container.removeAllViews();
            mContainers.remove(slot);
        }
    }

    /**
     * A slot missing from mSlots is ignored, e.g. 69 when init got only 65 to 68. A successful
     * request replaces the slot's stored ad, and it appears at once only if a container is
     * attached.
     */
    public void refreshAd(Activity activity, int slot, OnAdLoadedListener listener) {
        if (!mSlots.contains(slot)) {
            ELog.d("no tab for slot " + slot);
            return;
        }
        if (listener != null) {
            mListeners.put(slot, listener);
        }
        View ad = AdService.requestAd(activity, slot);
        if (ad == null) {
            // The slot keeps what it shows; its container stays collapsed until an ad loads.
            ELog.d("no ad for slot " + slot);
            return;
        }
        mAds.put(slot, ad);
        showAd(slot);
    }

    /**
     * Only the listener goes; container and ad stay, so a later expansion for this slot notifies
     * no one.
     */
    public void unRegisterAdLoadedListener(int slot) {
        mListeners.remove(slot);
    }

    // Puts the slot's ad into its container, grows it, then tells the slot's listener.
    private void showAd(final int slot) {
        // A missing container or ad makes this a no-op; the other of attachTo and refreshAd will
        // call again once it has its part.
        RelativeLayout container = mContainers.get(slot);
        View ad = mAds.get(slot);
        if (container == null || ad == null) {
            return;
        }
        // A view may have only one parent, so an ad still inside an earlier wrapper must leave it
        // before addView, which would otherwise throw.
        if (ad.getParent() != null) {
            ((ViewGroup) ad.getParent()).removeView(ad);
        }
        container.removeAllViews();
        AdContainerLayout adLayout = new AdContainerLayout(container.getContext());
        adLayout.addView(ad);
        // Full width and only as tall as the ad; the wrapper then grows through doExpand.
        container.addView(adLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The listener is looked up when expansion ends, not now, so a listener set or removed
        // meanwhile is the one that counts.
        adLayout.doExpand(new AdContainerLayout.AdContainerListener() {
            @Override
            public void onExpanded() {
                OnAdLoadedListener listener = mListeners.get(slot);
                if (listener != null) {
                    listener.OnAdLoaded();
                }
            }
        });
    }

    /**
     * Ads are shown only in portrait and off a desktop display.
     */
    public static boolean isAdSupportedScreen(Context context) {
        return !MusicUtils.isLandscape(context) && !MusicUtils.isRunningOnDesktopDisplay(context);
    }

    public static boolean isCustomizedContentServiceAgreedGlobal(Context context) {
        return AdEula.isAgreed(context, SUBJECT_CONTENT_SERVICE);
    }

    public static boolean isFirebaseAgreedGlobal(Context context) {
        return AdEula.isAgreed(context, SUBJECT_FIREBASE);
    }

    public static long getCustomizedContentServiceAgreedDateGlobal(Context context) {
        return AdEula.getAgreedDate(context, SUBJECT_CONTENT_SERVICE);
    }

    public static long getFirebaseAgreedDateGlobal(Context context) {
        return AdEula.getAgreedDate(context, SUBJECT_FIREBASE);
    }

    public static boolean isOverAGE(Context context) {
        return AdEula.isOverAge(context);
    }

    /**
     * Reports the user's choice to the consent app, with the date the app saved for it just
     * before: subject 1 the customized content service, 2 analytics.
     */
    public static void sendMessageToAdeula(Context context, int subject, boolean agreed) {
        // For subject 1 the date depends on the choice: the agreed date when agreed, the disabled
        // date when refused. For subject 2 it is the changed date either way.
        long date;
        if (subject == SUBJECT_CONTENT_SERVICE) {
            date = agreed ? PreferenceUtils.loadCustomizedContentServiceAgreedDateFromApp(context)
                    : PreferenceUtils.loadContentServiceDisabledDateFromApp(context);
        } else {
            date = PreferenceUtils.loadFirebaseConsentChangedDateFromApp(context);
        }
        ELog.d("subject = " + subject + ", agreed = " + agreed + ", date = " + date);
        AdEula.onConsentChanged(context, subject, agreed, date);
    }

    public static long getCurrentDateValue() {
        return System.currentTimeMillis();
    }

    public static String getDateString(Context context, long date) {
        return DateFormat.getDateFormat(context).format(new Date(date));
    }

    /**
     * The comparison is exact, so only upper-case two-letter codes match; a null country gives
     * false.
     */
    public static boolean isGDPRCountry() {
        return GDPR_COUNTRIES.contains(MusicTier.getCountry());
    }
}
