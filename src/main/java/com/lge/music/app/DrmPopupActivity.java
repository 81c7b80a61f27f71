package com.lge.music.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.lge.music.R;
import com.lge.music.util.ELog;

/**
 * The question DrmUtils asks about a protected file. The request code is the popup style, also
 * given as "application_popup_style": 26 no right left (offers to delete "items"), 27 renewable
 * right (offers to renew "filePath"), 32 separate-delivery usage notice (offers renewal), 33
 * combined-delivery usage notice (only acknowledged). "description" is the message. Confirming
 * returns RESULT_OK with the extras it was given, which the caller acts on; anything else returns
 * RESULT_CANCELED.
 */
public class DrmPopupActivity extends Activity {
    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        int popupStyle = extras.getInt("application_popup_style", -1);
        ELog.d("popupStyle = " + popupStyle + ", filePath = " + extras.getString("filePath"));

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.sp_protected_file_NORMAL)
                .setMessage(extras.getString("description"));
        DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent result = new Intent();
                result.putExtras(extras);
                setResult(RESULT_OK, result);
            }
        };
        switch (popupStyle) {
            case 26:
                builder.setPositiveButton(R.string.delete_item, confirm);
                builder.setNegativeButton(R.string.cancel, null);
                break;
            case 27:
            case 32:
                builder.setPositiveButton(R.string.sp_buy_drm_contents_SHORT, confirm);
                builder.setNegativeButton(R.string.cancel, null);
                break;
            default:
                builder.setPositiveButton(android.R.string.ok, confirm);
                break;
        }
        mDialog = builder.create();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isChangingConfigurations()) {
                    finish();
                }
            }
        });
        mDialog.show();
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }
}
