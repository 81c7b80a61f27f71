package com.lge.music.host;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lge.music.R;
import com.lge.music.app.MusicBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The start entry: Robolectric is the app's Android host. Android creates the application named in the
 * manifest; the host's media store is filled and the user's grants given (Host), the cloud hub and sharing apps
 * installed beside it (DeviceApps); this then does what a launcher
 * tap does: it resolves the MAIN/LAUNCHER activity of the package and starts it, and prints what the first
 * screen shows.
 * Run: mvn -q -B test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Application app = Host.prepare();
        DeviceApps.installCloudHub(true);
        DeviceApps.installSharingApp();
        System.out.println("application: " + app.getClass().getName());
        Intent tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(tap, 0);
        if (found.isEmpty()) {
            System.out.println("no launcher activity in the manifest");
            return;
        }
        String name = found.get(0).activityInfo.name;
        Class<? extends Activity> launcher;
        try {
            launcher = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("launcher " + name + " is not in the build yet: the app stops here");
            return;
        }
        tap.setClassName(app, name);
        Host.service("com.lge.music.playback.MediaPlaybackService");
        Activity activity = Robolectric.buildActivity(launcher, tap).setup().get();
        Host.settle();
        // The lists reload on loader threads once the sync has filled the app's provider.
        Thread.sleep(500);
        Host.settle();
        System.out.println("screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        if (activity instanceof MusicBrowserActivity) {
            System.out.println("tabs:");
            print(activity.findViewById(R.id.tab_recycler_view), "  ");
            Fragment current = (Fragment) ((MusicBrowserActivity) activity).getCurrentFragment();
            System.out.println("current tab, " + current.getClass().getSimpleName() + ":");
            print(current.getView(), "  ");
        } else {
            print(activity.getWindow().getDecorView(), "  ");
        }
    }

    /** Prints the visible texts of a view tree, one line for each row or view that holds text. */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < group.getChildCount() && row != null; i++) {
                View child = group.getChildAt(i);
                if (child instanceof ViewGroup) {
                    row = null;
                } else if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                    row.append(row.length() > 0 ? " | " : "").append(((TextView) child).getText());
                }
            }
            if (row != null && row.length() > 0) {
                System.out.println(indent + row);
                return;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
