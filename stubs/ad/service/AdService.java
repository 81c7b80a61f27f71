// Stand-in for the ad network SDK that served the banner ads shown above the library lists. It is
// not rebuilt and serves no ads: every request is answered with "no ad" (null).
package ad.service;

import android.content.Context;
import android.util.Log;
import android.view.View;

public final class AdService {

    private static final String TAG = "AdService";

    private AdService() {
    }

    /** The ad view for the slot, or null when there is no ad to show. */
    public static View requestAd(Context context, int slot) {
        Log.d(TAG, "requestAd slot = " + slot + ": no ad");
        return null;
    }
}
