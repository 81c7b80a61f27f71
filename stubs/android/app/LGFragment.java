// Stand-in for the device maker's framework class android.app.LGFragment (a fragment whose code
// and resources come from another package); only the members the app calls.
package android.app;

import android.content.Context;
import android.content.pm.PackageManager;

public class LGFragment extends Fragment {

    private Context mPackageContext;

    /**
     * Gives the fragment the context of the package it comes from, made from the caller's context
     * when packageContext is null; getContext() then answers that package's context.
     */
    public void setPackageContext(Context context, String packageName, Context packageContext)
            throws PackageManager.NameNotFoundException {
        if (packageContext == null) {
            packageContext = context.createPackageContext(packageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        }
        mPackageContext = packageContext;
    }

    @Override
    public Context getContext() {
        return mPackageContext != null ? mPackageContext : super.getContext();
    }
}
