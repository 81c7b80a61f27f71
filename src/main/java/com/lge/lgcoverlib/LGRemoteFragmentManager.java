/*
 * Creates fragments and class loaders from another installed package, but only one whose signature
 * matches the caller's. Both public lookups reach that package's code through getRemoteContext,
 * which keeps a single remote context and its package name in static fields. getClassLoaders also
 * caches a combined loader built over that context. clear resets all three cached values.
 */
package com.lge.lgcoverlib;

import android.app.Fragment;
import android.app.LGFragment;
import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class LGRemoteFragmentManager {

    private static LGMultiDexClassLoader sMultiDexClassLoader;
    private static Context sRemoteContext;
    private static String sRemotePackageName;

    /**
     * Instantiates className through its public no-arg constructor, and an LGFragment also
     * receives the calling context and package name. Returns null when the package is missing or
     * fails the signature check, or when the class cannot be loaded or constructed.
     */
    public static Fragment getFragment(Context context, String packageName, String className) {
        try {
            Class<? extends Fragment> fragmentClass = getRemotePackageClassLoader(context,
                    packageName).loadClass(className).asSubclass(Fragment.class);
            Object tempObject = fragmentClass.getConstructor().newInstance();
            Fragment fragment = (Fragment) tempObject;
            if (tempObject instanceof LGFragment) {
                ((LGFragment)tempObject).setPackageContext(context, packageName, null);
            }
            return fragment;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ClassLoader getClassLoaders(Context context, String packageName,
            ClassLoader baseClassLoader) {
        // The cached combined loader is reused only for the same package name; packageName must be
        // non-null because equals is called on it.
        if (packageName.equals(sRemotePackageName) && sMultiDexClassLoader != null) {
            return sMultiDexClassLoader;
        }
        try {
            ArrayList<ClassLoader> classLoaders = new ArrayList<ClassLoader>();
            // The caller's base loader is listed first, then the remote package's loader.
            classLoaders.add(baseClassLoader);
            classLoaders.add(getRemotePackageClassLoader(context, packageName));
            sMultiDexClassLoader = new LGMultiDexClassLoader(classLoaders);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        // If the package is not found, null is returned.
        return sMultiDexClassLoader;
    }

    /**
     * The next request then recreates the remote context, so the signature check runs again.
     */
    public static void clear() {
        sRemoteContext = null;
        sRemotePackageName = null;
        if (sMultiDexClassLoader != null) {
            sMultiDexClassLoader.clear();
            sMultiDexClassLoader = null;
        }
    }

    private static ClassLoader getRemotePackageClassLoader(Context context, String packageName)
            throws PackageManager.NameNotFoundException {
        Context remoteContext = getRemoteContext(context, packageName);
        return remoteContext.getClassLoader();
    }

    private static Context getRemoteContext(Context context, String packageName)
            throws PackageManager.NameNotFoundException {
        // A repeat request for the cached package skips the signature check, which already passed
        // when this context was created.
        if (packageName.equals(sRemotePackageName)) {
            return sRemoteContext;
        }

        // Code is loaded only from a package signed with this app's own certificate.
        if (context.getPackageManager().checkSignatures(context.getPackageName(), packageName)
                != PackageManager.SIGNATURE_MATCH) {
            // A signature mismatch is raised as NameNotFoundException, so callers handle it
            // exactly like a missing package.
            throw new PackageManager.NameNotFoundException(packageName);
        }
        // cache the package name only once its context was created
        sRemoteContext = context.createPackageContext(packageName,
                Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        sRemotePackageName = packageName;
        // Drops the combined loader built for the previously cached package, so getClassLoaders
        // builds a new one instead of returning that package's loader.
        sMultiDexClassLoader = null;
        return sRemoteContext;
    }
}
