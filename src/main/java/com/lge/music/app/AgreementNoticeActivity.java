package com.lge.music.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lge.music.R;
import com.lge.music.ad.MusicAdManager;
import com.lge.music.util.ELog;
import com.lge.music.util.PreferenceUtils;

/**
 * Tells the user, once the consents were taken over or answered, where the customized content
 * service and Google Analytics for Firebase stand: agreed on a date, or refused on a date. The
 * state comes from the app's stored consents. A consent with neither an agreement nor a refusal
 * date is left out. Closing the notice closes the screen.
 */
public class AgreementNoticeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ELog.i();

        StringBuilder message = new StringBuilder();
        appendConsent(message, getString(R.string.adeula_st_customized_content_service_title_gdpr),
                PreferenceUtils.loadIsCustomizedContentServiceAgreedFromApp(this) == 1,
                PreferenceUtils.loadCustomizedContentServiceAgreedDateFromApp(this),
                PreferenceUtils.loadCustomizedContentServiceDisagreedDateFromApp(this));
        appendConsent(message, getString(R.string.google_analytics_for_firebase),
                PreferenceUtils.loadIsFirebaseAgreedFromApp(this) == 1,
                PreferenceUtils.loadFirebaseConsentChangedDateFromApp(this),
                PreferenceUtils.loadFirebaseDisagreedDateFromApp(this));

        new AlertDialog.Builder(this)
                .setTitle(R.string.agreement_notice_title)
                .setMessage(message.toString())
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    private void appendConsent(StringBuilder message, String name, boolean agreed, long agreedDate,
            long disagreedDate) {
        String state;
        if (agreed) {
            state = getString(R.string.ad_agreed_PrDdefault_X01,
                    MusicAdManager.getDateString(this, agreedDate));
        } else if (disagreedDate > 0) {
            state = getString(R.string.ad_disabled_PrDdefault_X01,
                    MusicAdManager.getDateString(this, disagreedDate));
        } else {
            return;
        }
        if (message.length() > 0) {
            message.append("\n\n");
        }
        message.append(name).append('\n').append(state);
    }
}
