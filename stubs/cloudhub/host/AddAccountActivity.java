// Stand-in for the cloud hub app's sign-in screen (action com.lge.cloudhub.action.ADD_ACCOUNT), which
// is not to be had here. There is no sign-in service to ask, so it signs the user in to the first cloud
// service the provider lists: it adds an account row for that service, shown in the asking app when
// that is the music app, and answers RESULT_OK; with no service to sign in to it answers RESULT_CANCELED.
package cloudhub.host;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.lge.cloudhub.helper.AppInfo;

public class AddAccountActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri providers = Uri.parse("content://" + CloudHubProvider.AUTHORITY + "/provider_info");
        Uri accounts = Uri.parse("content://" + CloudHubProvider.AUTHORITY + "/account_info");
        int result = RESULT_CANCELED;
        try (Cursor cursor = getContentResolver().query(providers, new String[] {"_code", "display_name"},
                null, null, "_code")) {
            if (cursor != null && cursor.moveToFirst()) {
                String packageName = getIntent().getStringExtra("package.name");
                ContentValues values = new ContentValues();
                values.put("provider_code", cursor.getLong(0));
                values.put("display_name", cursor.getString(1));
                values.put("show_at_music", AppInfo.getApp(packageName) == AppInfo.MUSIC ? 1 : 0);
                Uri added = getContentResolver().insert(accounts, values);
                values.clear();
                values.put("user_id", "user" + added.getLastPathSegment());
                getContentResolver().update(added, values, null, null);
                result = RESULT_OK;
            }
        }
        setResult(result);
        finish();
    }
}
