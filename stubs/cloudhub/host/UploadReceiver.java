// Stand-in for the cloud hub app's upload-here receiver (action com.lge.cloudhub.action.UPLOAD_HERE_REQUEST),
// which is not to be had here. It takes the broadcast a music app sends (account.id, content.list of
// MediaStore audio URIs, package.name, destin.folder: a <acct>/folder_info/<id> URI, absent for the
// account's root) and uploads each song: there is no network here, so the cloud's copy is the local file
// itself, added as an audio row of the account in that folder. The cloud hub's service registers it.
package cloudhub.host;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.lge.cloudhub.iface.CloudHubCommand;

import java.io.File;
import java.util.List;

public class UploadReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.lge.cloudhub.action.UPLOAD_HERE_REQUEST";

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri folder = CloudHubCommand.getUri(intent, "destin.folder");
        upload(context, intent.getLongExtra("account.id", -1), CloudHubCommand.getList(intent, "content.list"),
                folder == null ? 0 : Long.parseLong(folder.getLastPathSegment()));
    }

    /** Adds each local song as an audio row of the account in the folder. */
    private static void upload(Context context, long accountId, List<Uri> contents, long folderId) {
        Uri audio = Uri.parse("content://" + CloudHubProvider.AUTHORITY + "/" + accountId + "/audio");
        for (Uri content : contents == null ? List.<Uri>of() : contents) {
            try (Cursor song = context.getContentResolver().query(content, new String[] {"_data", "_display_name",
                    "title", "album", "artist", "duration"}, null, null, null)) {
                if (song == null || !song.moveToFirst() || !new File(song.getString(0)).isFile()) {
                    continue;
                }
                String link = Uri.fromFile(new File(song.getString(0))).toString();
                ContentValues values = new ContentValues();
                values.put("title", song.getString(2));
                values.put("title_key", song.getString(2).toLowerCase());
                values.put("index_key", song.getString(2).substring(0, 1));
                values.put("album", song.getString(3));
                values.put("artist", song.getString(4));
                values.put("duration", song.getLong(5));
                values.put("display_name", song.getString(1));
                values.put("data", link);
                values.put("download_url", link);
                values.put("folder_id", folderId);
                context.getContentResolver().insert(audio, values);
            }
        }
    }
}
