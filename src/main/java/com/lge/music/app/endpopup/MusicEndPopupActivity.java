package com.lge.music.app.endpopup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.lge.music.R;
import com.lge.music.util.ELog;

/**
 * Asks whether the playing music should stop. Stop pauses it and removes its notification, as
 * the notification's close button does; otherwise it plays on. Closing the popup closes the
 * screen.
 */
public class MusicEndPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ELog.i();

        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.music_end_popup_message)
                .setPositiveButton(R.string.strStop, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("com.android.music.musicservicecommand.pause");
                        intent.setPackage(getPackageName());
                        intent.putExtra("stopForground", true);
                        sendBroadcast(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
