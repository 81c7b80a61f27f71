// Stand-in for the carrier cloud's (U+Box) open API service, https://openapi.uplusbox.co.kr/openapi/service,
// which is not to be had here: a small HTTP server on 127.0.0.1 (a free port) that keeps each account's songs
// and the open sessions in memory. The music app reaches it through the setting ro.lge.music.uplusbox_api.
//   POST /openapi/service  API_ID=MusicContentList, SESSION_ID, LAST_DT, ORDER_CONDITION (R: newest first)
//                          [, START_NO, END_NO (1-based, inclusive)]
//       -> {"ParamSet":{"RT":"0000","RT_MSG","CHANGE":1|0 (changed since LAST_DT),"CURRENT_DT",
//           "FILE_LIST":[{"ID","SONG_TITLE","ALBUM_TITLE","ARTIST","PLAYTIME" (s),"DOWNLOAD_URL",
//           "ALBUM_IMAGE_URL" ("": no art is kept)}]}}; a session it doesn't know answers RT 2001.
//   POST /openapi/upload?SESSION_ID&FILE_NAME&TITLE&ALBUM&ARTIST&PLAYTIME, the file as body -> RT 0000 and the ID
//   GET  /openapi/file?ID&SESSION_ID  -> the song's bytes (what DOWNLOAD_URL names, for streaming)
// The session app (SessionReceiver) opens sessions for its signed-in account with openSession.
package carrier.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OpenApiServer {

    private static OpenApiServer sServer;

    private final HttpServer mHttp;
    private final Map<String, String> mSessions = new HashMap<>();      // session id -> login id
    private final Map<String, List<Song>> mSongs = new HashMap<>();     // login id -> songs, oldest first
    private final Map<String, Long> mChanged = new HashMap<>();         // login id -> time of the last change
    private long mNextId = 1;

    private static class Song {
        long id;
        String title;
        String album;
        String artist;
        int seconds;
        byte[] data;
    }

    private OpenApiServer() throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mHttp.createContext("/openapi/service", this::service);
        mHttp.createContext("/openapi/upload", this::upload);
        mHttp.createContext("/openapi/file", this::file);
        mHttp.start();
    }

    /** Starts the service (once); answers it. */
    public static synchronized OpenApiServer start() throws IOException {
        if (sServer == null) {
            sServer = new OpenApiServer();
        }
        return sServer;
    }

    public static synchronized OpenApiServer get() {
        return sServer;
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.mHttp.stop(0);
            sServer = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/openapi";
    }

    /** The address of the API service, as the app posts to it. */
    public String serviceUrl() {
        return baseUrl() + "/service";
    }

    public synchronized String openSession(String loginId) {
        String session = UUID.randomUUID().toString();
        mSessions.put(session, loginId);
        return session;
    }

    /** The open sessions lapse, as they do when their time is up; the next call with one answers RT 2001. */
    public synchronized void lapseSessions() {
        mSessions.clear();
    }

    /** Stores a song in the account's cloud; answers its id. */
    public synchronized long addSong(String loginId, String title, String album, String artist, int seconds,
            byte[] data) {
        Song song = new Song();
        song.id = mNextId++;
        song.title = title;
        song.album = album;
        song.artist = artist;
        song.seconds = seconds;
        song.data = data;
        mSongs.computeIfAbsent(loginId, k -> new ArrayList<>()).add(song);
        mChanged.put(loginId, Math.max(System.currentTimeMillis(), mChanged.getOrDefault(loginId, 0L) + 1));
        return song.id;
    }

    private void service(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8));
        if (!"MusicContentList".equals(params.get("API_ID"))) {
            answer(exchange, 400, "unknown API_ID".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            answer(exchange, 200, musicContentList(params).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            answer(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject musicContentList(Map<String, String> params) throws JSONException {
        JSONObject set = new JSONObject();
        String login = mSessions.get(params.get("SESSION_ID"));
        if (login == null) {
            set.put("RT", "2001");
            set.put("RT_MSG", "invalid session");
            return new JSONObject().put("ParamSet", set);
        }
        long changed = mChanged.getOrDefault(login, 0L);
        long lastDt;
        try {
            lastDt = Long.parseLong(params.get("LAST_DT"));
        } catch (NumberFormatException e) {
            lastDt = 0;
        }
        set.put("RT", "0000");
        set.put("RT_MSG", "success");
        set.put("CURRENT_DT", String.valueOf(changed));
        set.put("CHANGE", changed > lastDt ? 1 : 0);
        if (changed > lastDt) {
            List<Song> songs = new ArrayList<>(mSongs.getOrDefault(login, new ArrayList<>()));
            if ("R".equals(params.get("ORDER_CONDITION"))) {
                Collections.reverse(songs);
            }
            int start = params.containsKey("START_NO") ? Integer.parseInt(params.get("START_NO")) : 1;
            int end = params.containsKey("END_NO") ? Integer.parseInt(params.get("END_NO")) : songs.size();
            JSONArray list = new JSONArray();
            for (int i = Math.max(start, 1); i <= Math.min(end, songs.size()); i++) {
                Song song = songs.get(i - 1);
                list.put(new JSONObject()
                        .put("ID", String.valueOf(song.id))
                        .put("SONG_TITLE", song.title)
                        .put("ALBUM_TITLE", song.album)
                        .put("ARTIST", song.artist)
                        .put("PLAYTIME", String.valueOf(song.seconds))
                        .put("DOWNLOAD_URL", baseUrl() + "/file?ID=" + song.id)
                        .put("ALBUM_IMAGE_URL", ""));
            }
            set.put("FILE_LIST", list);
        }
        return new JSONObject().put("ParamSet", set);
    }

    private void upload(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        byte[] data = exchange.getRequestBody().readAllBytes();
        String login;
        synchronized (this) {
            login = mSessions.get(params.get("SESSION_ID"));
        }
        JSONObject set = new JSONObject();
        try {
            if (login == null) {
                set.put("RT", "2001");
                set.put("RT_MSG", "invalid session");
            } else {
                String title = params.getOrDefault("TITLE", params.get("FILE_NAME"));
                long id = addSong(login, title, params.getOrDefault("ALBUM", "UnKnown"),
                        params.getOrDefault("ARTIST", "UnKnown"),
                        Integer.parseInt(params.getOrDefault("PLAYTIME", "0")), data);
                set.put("RT", "0000");
                set.put("RT_MSG", "success");
                set.put("ID", String.valueOf(id));
            }
            answer(exchange, 200, new JSONObject().put("ParamSet", set).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            answer(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        byte[] data = null;
        synchronized (this) {
            String login = mSessions.get(params.get("SESSION_ID"));
            for (Song song : login == null ? new ArrayList<Song>() : mSongs.getOrDefault(login, new ArrayList<>())) {
                if (String.valueOf(song.id).equals(params.get("ID"))) {
                    data = song.data;
                }
            }
        }
        if (data == null) {
            answer(exchange, 404, new byte[0]);
        } else {
            answer(exchange, 200, data);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
