// Stand-in for the carrier's session app (package lg.uplusbox), which is not to be had here: its receiver of
// the session broadcasts. It holds one session of the account the phone is signed in with (AccountManager,
// type lg.uplusbox), opened on the carrier's service (OpenApiServer) at first need.
//   REQUEST_COMMON_SESSION_ID        -> RESPONSE_COMMON_SESSION_ID (extra_session_id: the held session;
//                                       none when no account is signed in)
//   UPDATE_REQUEST_COMMON_SESSION_ID -> UPDATE_RESPONSE_COMMON_SESSION_ID (extra_result, extra_session_id:
//                                       a newly opened session)
package carrier.host;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class SessionReceiver extends BroadcastReceiver {

    public static final String ACCOUNT_TYPE = "lg.uplusbox";
    private static final String PREFS = "uplusbox_session";

    public static IntentFilter filter() {
        IntentFilter filter = new IntentFilter("lg.uplusbox.intent.action.REQUEST_COMMON_SESSION_ID");
        filter.addAction("lg.uplusbox.intent.action.UPDATE_REQUEST_COMMON_SESSION_ID");
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("lg.uplusbox.intent.action.REQUEST_COMMON_SESSION_ID".equals(intent.getAction())) {
            Intent response = new Intent("lg.uplusbox.intent.action.RESPONSE_COMMON_SESSION_ID");
            response.putExtra("extra_session_id", session(context, false));
            context.sendBroadcast(response);
        } else if ("lg.uplusbox.intent.action.UPDATE_REQUEST_COMMON_SESSION_ID".equals(intent.getAction())) {
            String session = session(context, true);
            Intent response = new Intent("lg.uplusbox.intent.action.UPDATE_RESPONSE_COMMON_SESSION_ID");
            response.putExtra("extra_result", session != null);
            response.putExtra("extra_session_id", session);
            context.sendBroadcast(response);
        }
    }

    /** The held session of the signed-in account, a new one when asked to renew or none is held; null without an account or service. */
    static String session(Context context, boolean renew) {
        String login = null;
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            login = account.name;
        }
        OpenApiServer server = OpenApiServer.get();
        if (login == null || server == null) {
            return null;
        }
        String key = "session." + login;
        String session = context.getSharedPreferences(PREFS, 0).getString(key, null);
        if (session == null || renew) {
            session = server.openSession(login);
            context.getSharedPreferences(PREFS, 0).edit().putString(key, session).commit();
        }
        return session;
    }
}
