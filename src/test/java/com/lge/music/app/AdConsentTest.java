/*
 * Checks the consent flow for the customized content service on a device whose in-app ad property
 * is on. setUp overrides the property, has MusicConfig read it again and stores the over-age flag,
 * and tearDown releases the static MusicAdManager. One test follows the first launch into the
 * consent app and then the agreement notice, one reaches the service screen through the launcher
 * menu and settings list, and one turns the service on and off from its switch. Each consent
 * request is caught as a started-for-result intent, and the test feeds a result code back to the
 * screen that asked.
 */
package com.lge.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lge.music.R;
import com.lge.music.ad.MusicAdManager;
import com.lge.music.config.MusicConfig;
import com.lge.music.host.Host;
import com.lge.music.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import ad.service.AdEula;

/** The customized content service consents, on a device whose music app offers it (ro.lge.music.inappad). */
@RunWith(RobolectricTestRunner.class)
public class AdConsentTest {

    /**
     * Every consent and withdrawal intent checked here must target this activity class by its full
     * name.
     */
    private static final String CONSENT_APP = "com.lge.adeula.AdEulaActivity";

    /**
     * The Robolectric application, taken in setUp; its shared preferences and the AdEula checks go
     * through it.
     */
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The application has read the flags already: read them again with the device's property set.
        ShadowSystemProperties.override("ro.lge.music.inappad", "true");
        MusicConfig.initialize(mApp);
        // The consent app's own age screen has confirmed the user's age.
        mApp.getSharedPreferences(AdEula.PREF_NAME, 0).edit().putBoolean(AdEula.KEY_OVER_AGE, true).commit();
    }

    @After
    public void tearDown() {
        // The manager lives in a static field, which outlasts the test.
        if (MusicAdManager.getInstance() != null) {
            // Release only runs when an instance exists; without it a later test could find a
            // manager that an earlier test created, and the not-null check in the first-launch
            // test would prove nothing.
            MusicAdManager.getInstance().release();
        }
    }

    @Test
    public void firstLaunchAsksForConsentAndTurnsTheServiceOn() throws Exception {
        // The app-launched preference is not saved here, unlike in the settings test, so this
        // launch is the one that asks for consent.
        MusicBrowserActivity launcher = UserSteps.launch();
        // Robolectric's shadow records activities started for a result; the consent request must
        // be the next one started by the launcher.
        ShadowActivity.IntentForResult ask = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(CONSENT_APP, ask.intent.getComponent().getClassName());
        assertEquals(1234, ask.requestCode);
        assertEquals(3, ask.intent.getIntExtra("type", 0));

        // The user agrees to the content service and to analytics.
        shadowOf(launcher).receiveResult(ask.intent, 3, null);
        Host.settle();
        assertTrue(AdEula.isAgreed(mApp, 1));
        assertTrue(AdEula.isAgreed(mApp, 2));
        assertNotNull(MusicAdManager.getInstance());
        UserSteps.follow(launcher, AgreementNoticeActivity.class);
        // The notice screen shows a dialog; only the label plus "Agreed on " is matched, so the
        // date after it is not fixed.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = shadowOf(notice).getMessage().toString();
        // The whole message is the failure text, so a mismatch prints what the dialog said.
        assertTrue(message, message.contains("Customized content and ads\nAgreed on ")
                && message.contains("Google Analytics for Firebase\nAgreed on "));
    }

    @Test
    public void settingsRowOpensTheContentServiceScreen() throws Exception {
        // Marking the app as launched keeps the launcher on its menu for this test.
        PreferenceUtils.saveIsAppLaunched(mApp, true);
        MusicBrowserActivity launcher = UserSteps.launch();
        // Menu item 16 must lead to SettingListActivity, as the follow on the next line requires.
        shadowOf(launcher).clickMenuItem(16);
        SettingListActivity settings = UserSteps.follow(launcher, SettingListActivity.class);
        ListView list = settings.findViewById(R.id.setting_list);
        UserSteps.tap(list, "Customized content and ads");
        InAppADSettingActivity screen = UserSteps.follow(settings, InAppADSettingActivity.class);
        // Only the over-age flag was stored in setUp, with no consent, so the screen opens with
        // its switch text reading Off.
        assertEquals("Off", ((TextView) screen.findViewById(R.id.switch_text)).getText().toString());
    }

    @Test
    public void switchAsksForConsentTurnsOnAndWithdraws() throws Exception {
        ShadowSystemProperties.override("ro.lge.music.country", "DE");
        // The config is read again so the country override takes effect, in the same way setUp
        // does for the ad property.
        MusicConfig.initialize(mApp);
        InAppADSettingActivity screen = Robolectric.buildActivity(InAppADSettingActivity.class).setup().get();
        Switch enabler = screen.findViewById(R.id.switch_widget);
        TextView date = screen.findViewById(R.id.content_service_changed_date);

        // The click goes to the enabler row, not to the Switch itself; the Switch only reflects
        // the outcome.
        screen.findViewById(R.id.switch_service_enabler).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CONSENT_APP, ask.intent.getComponent().getClassName());
        // Here result code 1 is enough for consent kind 1, and the switch and date line update
        // with no settle step.
        shadowOf(screen).receiveResult(ask.intent, 1, null);
        assertTrue(enabler.isChecked());
        assertTrue(date.getText().toString().startsWith("Agreed on "));
        assertTrue(AdEula.isAgreed(mApp, 1));

        // With the service on, the withdrawal row opens the consent app's withdrawal page.
        screen.findViewById(R.id.service_withdrawal_information_layout).performClick();
        // Withdrawal is a plain start, not one for a result, so it is read with
        // getNextStartedActivity.
        Intent withdrawal = shadowOf(screen).getNextStartedActivity();
        assertEquals(CONSENT_APP, withdrawal.getComponent().getClassName());
        assertEquals(3, withdrawal.getIntExtra("category", 0));

        // A second click while the service is on turns it off directly: the checks expect the date
        // line to change its prefix, consent kind 1 to be cleared and the withdrawal row to be
        // disabled.
        screen.findViewById(R.id.switch_service_enabler).performClick();
        assertFalse(enabler.isChecked());
        assertTrue(date.getText().toString().startsWith("Turned off on "));
        assertFalse(AdEula.isAgreed(mApp, 1));
        assertFalse(screen.findViewById(R.id.service_withdrawal_information_layout).isEnabled());
    }
}
