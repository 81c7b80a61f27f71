/*
 * Shows a settings screen with one switch that turns the content service on or off. It also has
 * two rows that open an external agreement activity. It keeps the switch, the stored preferences
 * and the change-date text in step. onCreate reads the stored state through loadIsServiceEnabled,
 * draws the switch, wires the listeners and fills the text rows. Turning the switch on takes
 * effect at once when the customized agreement is already stored; otherwise the agreement activity
 * is launched and the change finishes in onActivityResult. Every programmatic switch change first
 * sets isValidCheckBoxUpdate, which the checked-change listener consumes before updating the
 * label, the menu rows and the log.
 */
package com.lge.music.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toolbar;

import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.music.R;
import com.lge.music.ad.MusicAdManager;
import com.lge.music.config.MusicTier;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PreferenceUtils;
import com.lge.music.util.ThemeUtils;

public class InAppADSettingActivity extends Activity implements MusicUtils.Defs {
    /**
     * Mirrors the state the switch should show. The checked-change listener reverts any change it
     * did not approve back to this value, and the two menu setup methods read it so their rows
     * start disabled.
     */
    private boolean isServiceEnabled;
    /**
     * One-shot permission for the next checked change. It is set to true right before each
     * programmatic setChecked that changes the state, and the listener resets it to false once it
     * accepts the change.
     */
    private boolean isValidCheckBoxUpdate = false;

    /**
     * Change-date line. It is looked up only in setContentServiceChangedDatePreference, which must
     * run before updateContentServiceChangedDatePreference uses it.
     */
    private TextView mContentServiceChangedDate;
    private TextView mCustomizedContentService;
    private RelativeLayout mCustomizedContentServiceLayout;
    private TextView mServiceWithdrawalInfo;
    private RelativeLayout mServiceWithdrawalInfoLayout;
    private Switch mSwitch;
    private TextView mSwitchTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ELog.i();

        super.onCreate(savedInstanceState);

        // The requested orientation is read from an integer resource, so it follows the resource
        // set chosen for the current device configuration.
        if (getResources() != null) {
            setRequestedOrientation(getResources().getInteger(R.integer.manifest_screen_orientation_config));
        }

        setContentView(R.layout.inapp_setting_list);
        setDynamicActionBar();
        getActionBar().setDisplayHomeAsUpEnabled(true);

        final LinearLayout switchLayout = findViewById(R.id.switch_service_enabler);
        mSwitchTxt = findViewById(R.id.switch_text);
        mSwitch = findViewById(R.id.switch_widget);
        // Must run before the switch is drawn, because the branch below reads isServiceEnabled.
        loadIsServiceEnabled();

        // The switch is set before its listener is attached, so this initial state does not pass
        // through the isValidCheckBoxUpdate guard. The menu fields are still null at this point,
        // so enableMenus does nothing here; the setup calls at the end of onCreate apply the
        // disabled state themselves.
        if (isServiceEnabled) {
            mSwitch.setChecked(true);
            mSwitchTxt.setText(R.string.switch_on_text);
            mSwitchTxt.setTypeface(null, Typeface.BOLD);
            mSwitchTxt.setTextColor(getColor(R.color.app_color_accent));
            enableMenus(true);
        } else {
            mSwitch.setChecked(false);
            mSwitchTxt.setText(R.string.switch_off_text);
            mSwitchTxt.setTypeface(null, Typeface.NORMAL);
            mSwitchTxt.setTextColor(ThemeUtils.getColorTextColorPrimaryFromTheme(this));
            enableMenus(false);
        }

        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the row layout, not on the switch itself, drive changes. When the
                // switch is off and a stored customized agreement (value 1) exists, the service
                // turns on at once. Otherwise the agreement activity opens with subject 1 when
                // only Firebase consent is stored, or subject 0 when neither is stored. Its result
                // arrives in onActivityResult under request code 1234.
                if (!mSwitch.isChecked()) {
                    if (PreferenceUtils.loadIsCustomizedContentServiceAgreedFromApp(InAppADSettingActivity.this)
                            == 1) {
                        // Set before setChecked so the listener accepts the change instead of
                        // reverting it.
                        isValidCheckBoxUpdate = true;
                        mSwitch.setChecked(true);
                        // The enabled flag and the agreement date are saved before
                        // updateContentServiceChangedDatePreference, because that method reads
                        // them back to build the date text.
                        PreferenceUtils.saveContentServiceEnabled(getApplicationContext(), true);
                        PreferenceUtils.saveCustomizedContentServiceAgreedDateFromApp(
                                InAppADSettingActivity.this, MusicAdManager.getCurrentDateValue());
                        updateContentServiceChangedDatePreference();
                        MusicAdManager.sendMessageToAdeula(getApplicationContext(), 1, true);
                        Intent updateList = new Intent("com.lge.music.ACTION_REFRESH_LIST");
                        sendBroadcast(updateList);
                    } else if (PreferenceUtils.loadIsFirebaseAgreedFromApp(InAppADSettingActivity.this)
                            == 1) {
                        ELog.d("only customized content service disagreed");
                        Intent intentAdEula = new Intent();
                        intentAdEula.setClassName("com.lge.adeula", "com.lge.adeula.AdEulaActivity");
                        intentAdEula.putExtra("type", 1);
                        intentAdEula.putExtra("subject", 1);
                        startActivityForResult(intentAdEula, 1234);
                    } else {
                        ELog.d("both disagreed");
                        Intent intentAdEula = new Intent();
                        intentAdEula.setClassName("com.lge.adeula", "com.lge.adeula.AdEulaActivity");
                        intentAdEula.putExtra("type", 1);
                        intentAdEula.putExtra("subject", 0);
                        startActivityForResult(intentAdEula, 1234);
                    }
                } else {
                    // Turning off needs no agreement. The disabled date is saved and then read
                    // back by updateContentServiceChangedDatePreference. sendMessageToAdeula gets
                    // 1 with false, the counterpart of the 1 with true sent when turning on.
                    isValidCheckBoxUpdate = true;
                    mSwitch.setChecked(false);
                    PreferenceUtils.saveContentServiceEnabled(getApplicationContext(), false);
                    PreferenceUtils.saveContentServiceDisabledDateFromApp(
                            getApplicationContext(), MusicAdManager.getCurrentDateValue());
                    updateContentServiceChangedDatePreference();
                    MusicAdManager.sendMessageToAdeula(getApplicationContext(), 1, false);
                    Intent updateList = new Intent("com.lge.music.ACTION_REFRESH_LIST");
                    sendBroadcast(updateList);
                }
            }
        });

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ELog.d("isChecked = " + isChecked);
                // Only changes made by this screen are accepted; anything else is reverted
                if (!isValidCheckBoxUpdate) {
                    // A rejected change is set back to isServiceEnabled. That call fires this
                    // listener again with the flag still false, but the second setChecked matches
                    // the current state, so CompoundButton raises no further callback and the
                    // chain stops.
                    mSwitch.setChecked(isServiceEnabled);
                    ELog.d("ignore");
                    return;
                }
                // Cleared first so that one token allows exactly one accepted change.
                isValidCheckBoxUpdate = false;
                // An accepted change updates the label style, isServiceEnabled and the menu rows.
                // It then logs an event whose value is 1 when the global customized agreement
                // holds and 0 otherwise.
                if (isChecked) {
                    mSwitchTxt.setText(R.string.switch_on_text);
                    mSwitchTxt.setTypeface(null, Typeface.BOLD);
                    mSwitchTxt.setTextColor(getColor(R.color.app_color_accent));
                    isServiceEnabled = true;
                    enableMenus(true);
                    LDBUtils.sendLog(InAppADSettingActivity.this, "Music_Settings_Content_Service_On",
                            (MusicAdManager.isCustomizedContentServiceAgreedGlobal(InAppADSettingActivity.this) ? 1 : 0));
                } else {
                    mSwitchTxt.setText(R.string.switch_off_text);
                    mSwitchTxt.setTypeface(null, Typeface.NORMAL);
                    mSwitchTxt.setTextColor(ThemeUtils.getColorTextColorPrimaryFromTheme(InAppADSettingActivity.this));
                    isServiceEnabled = false;
                    enableMenus(false);
                    LDBUtils.sendLog(InAppADSettingActivity.this, "Music_Settings_Content_Service_Off",
                            (MusicAdManager.isCustomizedContentServiceAgreedGlobal(InAppADSettingActivity.this) ? 1 : 0));
                }
            }
        });

        // Order matters here. The date view must be looked up before any update call can use it.
        // The two menu setups disable their rows when isServiceEnabled is false, because the
        // earlier enableMenus call ran before those views were found.
        setContentServiceChangedDatePreference();
        setContentServiceDescriptionPreference();
        setCustomizedServicePreference();
        setServiceWidthdrawalInfoPreference();
    }

    /**
     * This and the other plain lifecycle overrides only log the call and defer to the base class.
     */
    @Override
    protected void onStart() {
        ELog.i();
        super.onStart();
    }

    /**
     * No items are added. The only item handled is the home arrow enabled in setDynamicActionBar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow simply finishes this activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        ELog.d("resultCode : " + resultCode);

        // Handles only results from the agreement activity launched by the switch row while the
        // switch was off. Each result code saves which agreements now hold and stamps today's date
        // on the ones still missing. Codes 3 and 1 turn the service on; 2, 0 and any other code
        // leave it off.
        if (requestCode == 1234) {
            switch (resultCode) {
                // Both agreements were given. Both flags and their dates are saved, the service is
                // enabled, sendMessageToAdeula is called once for 1 and once for 2, and the switch
                // is checked through the guard flag.
                case 3:
                    PreferenceUtils.saveCustomizedContentServiceAgreedFromApp(
                            InAppADSettingActivity.this, true);
                    PreferenceUtils.saveCustomizedContentServiceAgreedDateFromApp(
                            InAppADSettingActivity.this, MusicAdManager.getCurrentDateValue());

                    PreferenceUtils.saveFirebaseAgreedFromApp(InAppADSettingActivity.this, true);
                    PreferenceUtils.saveFirebaseConsentChangedDateFromApp(
                            InAppADSettingActivity.this, MusicAdManager.getCurrentDateValue());

                    PreferenceUtils.saveContentServiceEnabled(InAppADSettingActivity.this, true);
                    MusicAdManager.sendMessageToAdeula(getApplicationContext(),
                            1, true);
                    MusicAdManager.sendMessageToAdeula(getApplicationContext(),
                            2, true);

                    Intent updateList = new Intent("com.lge.music.ACTION_REFRESH_LIST");
                    sendBroadcast(updateList);

                    isValidCheckBoxUpdate = true;
                    mSwitch.setChecked(true);
                    break;
                // Only the customized agreement was given. The service is enabled and only message
                // 1 is sent. If Firebase consent is still not stored, both its disagreed date and
                // its consent-changed date are stamped with the current date.
                case 1:
                    PreferenceUtils.saveCustomizedContentServiceAgreedFromApp(
                            InAppADSettingActivity.this, true);
                    PreferenceUtils.saveCustomizedContentServiceAgreedDateFromApp(
                            InAppADSettingActivity.this, MusicAdManager.getCurrentDateValue());

                    if (PreferenceUtils.loadIsFirebaseAgreedFromApp(InAppADSettingActivity.this)
                            != 1) {
                        PreferenceUtils.saveFirebaseDisagreedDateFromApp(
                                InAppADSettingActivity.this, MusicAdManager.getCurrentDateValue());
                    }

                    PreferenceUtils.saveContentServiceEnabled(InAppADSettingActivity.this, true);
                    MusicAdManager.sendMessageToAdeula(getApplicationContext(),
                            1, true);

                    if (PreferenceUtils.loadIsFirebaseAgreedFromApp(InAppADSettingActivity.this)
                            != 1) {
                        PreferenceUtils.saveFirebaseConsentChangedDateFromApp(
                                InAppADSettingActivity.this, MusicAdManager.getCurrentDateValue());
                    }

                    // Called directly as well as through the accepted switch change below, which
                    // also calls enableMenus(true).
                    enableMenus(true);

                    Intent intentListener = new Intent("com.lge.music.ACTION_REFRESH_LIST");
                    sendBroadcast(intentListener);

                    isValidCheckBoxUpdate = true;
                    mSwitch.setChecked(true);
                    break;
                // Only Firebase consent was given. It is saved with its date and message 2 is
                // sent, but the content service is not enabled, so the switch stays off. The
                // customized side gets a disagreed date if it is still not agreed.
                case 2:
                    PreferenceUtils.saveFirebaseAgreedFromApp(InAppADSettingActivity.this, true);
                    PreferenceUtils.saveFirebaseConsentChangedDateFromApp(
                            InAppADSettingActivity.this, MusicAdManager.getCurrentDateValue());

                    if (PreferenceUtils.loadIsCustomizedContentServiceAgreedFromApp(InAppADSettingActivity.this)
                            != 1) {
                        PreferenceUtils.saveCustomizedContentServiceDisagreedDateFromApp(
                                InAppADSettingActivity.this, MusicAdManager.getCurrentDateValue());
                    }

                    MusicAdManager.sendMessageToAdeula(getApplicationContext(),
                            2, true);
                    isValidCheckBoxUpdate = mSwitch.isChecked();
                    mSwitch.setChecked(false);
                    break;
                // Neither agreement was given. Each agreement that is not stored gets today's
                // disagreed date, and the switch stays off.
                case 0:
                    if (PreferenceUtils.loadIsCustomizedContentServiceAgreedFromApp(InAppADSettingActivity.this)
                            != 1) {
                        PreferenceUtils.saveCustomizedContentServiceDisagreedDateFromApp(
                                InAppADSettingActivity.this, MusicAdManager.getCurrentDateValue());
                    }

                    if (PreferenceUtils.loadIsFirebaseAgreedFromApp(InAppADSettingActivity.this)
                            != 1) {
                        PreferenceUtils.saveFirebaseDisagreedDateFromApp(
                                InAppADSettingActivity.this, MusicAdManager.getCurrentDateValue());
                    }

                    if (PreferenceUtils.loadIsFirebaseAgreedFromApp(InAppADSettingActivity.this)
                            != 1) {
                        PreferenceUtils.saveFirebaseConsentChangedDateFromApp(
                                InAppADSettingActivity.this, MusicAdManager.getCurrentDateValue());
                    }

                    isValidCheckBoxUpdate = mSwitch.isChecked();
                    mSwitch.setChecked(false);
                    break;
                // Any result code not listed above records the same disagreed dates as case 0, but
                // leaves the switch untouched.
                default:
                    if (PreferenceUtils.loadIsCustomizedContentServiceAgreedFromApp(InAppADSettingActivity.this)
                            != 1) {
                        PreferenceUtils.saveCustomizedContentServiceDisagreedDateFromApp(
                                InAppADSettingActivity.this, MusicAdManager.getCurrentDateValue());
                    }

                    if (PreferenceUtils.loadIsFirebaseAgreedFromApp(InAppADSettingActivity.this)
                            != 1) {
                        PreferenceUtils.saveFirebaseDisagreedDateFromApp(
                                InAppADSettingActivity.this, MusicAdManager.getCurrentDateValue());
                    }
                    break;
            }
            // Runs for every result of this request, so the date line shows the agreed or disabled
            // date that matches what was just saved.
            updateContentServiceChangedDatePreference();
        }
    }

    @Override
    public void onResume() {
        ELog.i();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        ELog.i();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        ELog.i();
        super.onStop();
    }

    @Override
    public void onTrimMemory(int level) {
        ELog.d("level : " + level);
        // TRIM_MEMORY_COMPLETE (80) is above TRIM_MEMORY_MODERATE (60), so it is tested first.
        // Level 80 clears all three caches, level 60 clears only the general cached data, and
        // lower levels such as 20 clear nothing here.
        if (level >= TRIM_MEMORY_COMPLETE) {
            MusicUtils.clearAllCachedData();
            MusicUtils.clearPlaylistCountCache();
            MusicUtils.clearGenreCountCache();
        } else if (level >= TRIM_MEMORY_MODERATE) {
            MusicUtils.clearAllCachedData();
        }
        super.onTrimMemory(level);
    }

    public void setDynamicActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's own title is hidden; the title is shown through the app bar layout
        // instead, which starts collapsed.
        getActionBar().setDisplayShowTitleEnabled(false);
        appBarLayout.setAppBarTitle(getString(R.string.adeula_st_customized_content_service_title_gdpr));
        appBarLayout.setExpanded(false);
    }

    /**
     * Finds the date view and fills it. In GDPR countries, a stored enabled value of 1 shows the
     * agreed date and 0 shows the disabled date. Any other value, such as the first-run -1, hides
     * the line. Outside those countries the line is always hidden.
     */
    private void setContentServiceChangedDatePreference() {
        ELog.i();
        mContentServiceChangedDate = findViewById(R.id.content_service_changed_date);
        String contentServiceChangedDateSummary = "";
        if (MusicAdManager.isGDPRCountry()) {
            int isContentServiceEnabled = PreferenceUtils.loadContentServiceEnabled(InAppADSettingActivity.this);
            if (isContentServiceEnabled == 1) {
                contentServiceChangedDateSummary = String.format(getString(R.string.ad_agreed_PrDdefault_X01),
                        MusicAdManager.getDateString(InAppADSettingActivity.this,
                                PreferenceUtils.loadCustomizedContentServiceAgreedDateFromApp(InAppADSettingActivity.this)));
            } else if (isContentServiceEnabled == 0) {
                contentServiceChangedDateSummary = String.format(getString(R.string.ad_disabled_PrDdefault_X01),
                        MusicAdManager.getDateString(InAppADSettingActivity.this,
                                PreferenceUtils.loadContentServiceDisabledDateFromApp(InAppADSettingActivity.this)));
            } else {
                mContentServiceChangedDate.setVisibility(View.GONE);
            }
            // The summary stays empty only in the hide branch, so the view is made visible only
            // when there is text to show.
            if (!TextUtils.isEmpty(contentServiceChangedDateSummary)) {
                mContentServiceChangedDate.setVisibility(View.VISIBLE);
                mContentServiceChangedDate.setText(contentServiceChangedDateSummary);
            }
        } else {
            mContentServiceChangedDate.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same text rules as setContentServiceChangedDatePreference but reuses the stored
     * view, so that method must have run first. Outside GDPR countries this method leaves the view
     * unchanged.
     */
    private void updateContentServiceChangedDatePreference() {
        if (MusicAdManager.isGDPRCountry()) {
            int isContentServiceEnabled = PreferenceUtils.loadContentServiceEnabled(InAppADSettingActivity.this);
            String contentServiceChangedDateSummary = "";
            if (isContentServiceEnabled == 1) {
                contentServiceChangedDateSummary = String.format(getString(R.string.ad_agreed_PrDdefault_X01),
                        MusicAdManager.getDateString(InAppADSettingActivity.this,
                                PreferenceUtils.loadCustomizedContentServiceAgreedDateFromApp(InAppADSettingActivity.this)));
            } else if (isContentServiceEnabled == 0) {
                contentServiceChangedDateSummary = String.format(getString(R.string.ad_disabled_PrDdefault_X01),
                        MusicAdManager.getDateString(InAppADSettingActivity.this,
                                PreferenceUtils.loadContentServiceDisabledDateFromApp(InAppADSettingActivity.this)));
            } else {
                mContentServiceChangedDate.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(contentServiceChangedDateSummary)) {
                mContentServiceChangedDate.setVisibility(View.VISIBLE);
                mContentServiceChangedDate.setText(contentServiceChangedDateSummary);
            }
        }
    }

    private void setContentServiceDescriptionPreference() {
        ELog.i();
        TextView contentServiceDescription = findViewById(R.id.content_service_description);
        // US and GDPR countries share the _gdpr guide text; all other countries get the plain
        // guide.
        if ("US".equals(MusicTier.getCountry())) {
            contentServiceDescription.setText(R.string.adeula_st_content_service_guide_gdpr);
        } else if (MusicAdManager.isGDPRCountry()) {
            contentServiceDescription.setText(R.string.adeula_st_content_service_guide_gdpr);
        } else {
            contentServiceDescription.setText(R.string.adeula_st_content_service_guide);
        }
    }

    private void setCustomizedServicePreference() {
        ELog.i();
        mCustomizedContentService = findViewById(R.id.customized_content_service);
        // Same country split as the description: GDPR countries and the US get the _gdpr title.
        if (MusicAdManager.isGDPRCountry() || "US".equals(MusicTier.getCountry())) {
            mCustomizedContentService.setText(R.string.adeula_st_customized_content_service_title_gdpr);
        } else {
            mCustomizedContentService.setText(R.string.adeula_st_customized_content_service_title);
        }

        mCustomizedContentServiceLayout = findViewById(R.id.customized_content_service_layout);
        // Opens the agreement activity with type 2, subject 1 and category 0. It uses a plain
        // start, so no result comes back to onActivityResult.
        mCustomizedContentServiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ELog.d();
                Intent intentAdEula = new Intent();
                intentAdEula.setClassName("com.lge.adeula", "com.lge.adeula.AdEulaActivity");
                intentAdEula.putExtra("type", 2);
                intentAdEula.putExtra("subject", 1);
                intentAdEula.putExtra("category", 0);
                startActivity(intentAdEula);
            }
        });

        // Needed because enableMenus ran in onCreate before this view was found. The row starts
        // disabled whenever the service is off.
        if (!isServiceEnabled) {
            mCustomizedContentServiceLayout.setEnabled(false);
            mCustomizedContentService.setEnabled(false);
        }
    }

    private void setServiceWidthdrawalInfoPreference() {
        ELog.i();
        mServiceWithdrawalInfo = findViewById(R.id.service_withdrawal_information);
        if (MusicAdManager.isGDPRCountry() || "US".equals(MusicTier.getCountry())) {
            mServiceWithdrawalInfo.setText(R.string.adeula_st_customized_content_service_withdrawal_title_gdpr);
        } else {
            mServiceWithdrawalInfo.setText(R.string.adeula_st_customized_content_service_withdrawal_title);
        }

        mServiceWithdrawalInfoLayout = findViewById(R.id.service_withdrawal_information_layout);
        // Same launch as the customized row, but with category 3.
        mServiceWithdrawalInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ELog.d();
                Intent intentAdEula = new Intent();
                intentAdEula.setClassName("com.lge.adeula", "com.lge.adeula.AdEulaActivity");
                intentAdEula.putExtra("type", 2);
                intentAdEula.putExtra("subject", 1);
                intentAdEula.putExtra("category", 3);
                startActivity(intentAdEula);
            }
        });

        // Matches the disabled start of the customized row when the service is off.
        if (!isServiceEnabled) {
            mServiceWithdrawalInfoLayout.setEnabled(false);
            mServiceWithdrawalInfo.setEnabled(false);
        }
    }

    /**
     * The null checks let this run from onCreate before the menu views exist. Clickable is toggled
     * along with enabled, so the click listeners on the two layouts follow the service state.
     */
    private void enableMenus(boolean enabled) {
        if (mCustomizedContentServiceLayout != null) {
            mCustomizedContentServiceLayout.setEnabled(enabled);
            mCustomizedContentServiceLayout.setClickable(enabled);
        }
        if (mCustomizedContentService != null) {
            mCustomizedContentService.setEnabled(enabled);
        }
        if (mServiceWithdrawalInfoLayout != null) {
            mServiceWithdrawalInfoLayout.setEnabled(enabled);
            mServiceWithdrawalInfoLayout.setClickable(enabled);
        }
        if (mServiceWithdrawalInfo != null) {
            mServiceWithdrawalInfo.setEnabled(enabled);
        }
    }

    /**
     * Without a stored customized agreement (value 1), the service counts as off whatever enabled
     * value is stored. With the agreement, the stored value decides: -1 is saved as enabled and
     * read as on, 0 means off, and any other value, such as 1, means on.
     */
    private void loadIsServiceEnabled() {
        if (PreferenceUtils.loadIsCustomizedContentServiceAgreedFromApp(InAppADSettingActivity.this)
                == 1) {
            ELog.d("agreed");
            final int DISABLED = 0;
            final int FIRST = -1;
            int isContentServiceEnabled = PreferenceUtils.loadContentServiceEnabled(getApplicationContext());
            if (isContentServiceEnabled == FIRST) {
                // Saving the first-run default means later reads, including the date line, see 1
                // instead of -1.
                PreferenceUtils.saveContentServiceEnabled(InAppADSettingActivity.this, true);
                isServiceEnabled = true;
            } else if (isContentServiceEnabled == DISABLED) {
                isServiceEnabled = false;
            } else {
                isServiceEnabled = true;
            }
        } else {
            ELog.d("not agreed");
            isServiceEnabled = false;
        }
        ELog.d("isServiceEnabled = " + isServiceEnabled);
    }
}
