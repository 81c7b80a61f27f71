// Stand-in for the carrier's session app's upload screen (action lg.uplusbox.intent.action.CLOUD_MUSIC_UPLOAD),
// which is not to be had here. It takes the files the music app hands it (extra_multiple, then extra_file_path or
// extra_file_path_list), reads each one's tags from the media store, and posts the file with them to the
// carrier's service (OpenApiServer /upload) in the held session; it answers RESULT_OK when every file was taken.
package carrier.host;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class UploadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> paths = new ArrayList<>();
        if (getIntent().getBooleanExtra("extra_multiple", false)) {
            paths.addAll(getIntent().getStringArrayListExtra("extra_file_path_list"));
        } else if (getIntent().getStringExtra("extra_file_path") != null) {
            paths.add(getIntent().getStringExtra("extra_file_path"));
        }
        final String session = SessionReceiver.session(this, false);
        final int[] taken = new int[1];
        Thread worker = new Thread(() -> {
            for (String path : paths) {
                if (session != null && upload(path, session)) {
                    taken[0]++;
                }
            }
        });
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        setResult(!paths.isEmpty() && taken[0] == paths.size() ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private boolean upload(String path, String session) {
        File file = new File(path);
        StringBuilder query = new StringBuilder("SESSION_ID=").append(encode(session))
                .append("&FILE_NAME=").append(encode(file.getName()));
        try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION},
                MediaStore.Audio.Media.DATA + "=?", new String[] {path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                query.append("&TITLE=").append(encode(cursor.getString(0)))
                        .append("&ALBUM=").append(encode(cursor.getString(1)))
                        .append("&ARTIST=").append(encode(cursor.getString(2)))
                        .append("&PLAYTIME=").append(cursor.getLong(3) / 1000);
            }
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    OpenApiServer.get().baseUrl() + "/upload?" + query).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(Files.readAllBytes(file.toPath()));
            }
            String answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return "0000".equals(new JSONObject(answer).getJSONObject("ParamSet").getString("RT"));
        } catch (Exception e) {
            return false;
        }
    }

    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
