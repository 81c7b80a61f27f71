// Stand-in for the device maker's cover library class loader
// com.lge.lgcoverlib.LGMultiDexClassLoader; only the members the app calls.
package com.lge.lgcoverlib;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/** Loads a class from the first of its loaders that has it, in the order given. */
public class LGMultiDexClassLoader extends ClassLoader {

    private final CopyOnWriteArrayList<ClassLoader> mClassLoaders;

    public LGMultiDexClassLoader(ArrayList<ClassLoader> classLoaders) {
        super(null);
        mClassLoaders = new CopyOnWriteArrayList<>(classLoaders);
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        for (ClassLoader classLoader : mClassLoaders) {
            try {
                return classLoader.loadClass(name);
            } catch (ClassNotFoundException e) {
                // try the next loader
            }
        }
        throw new ClassNotFoundException(name);
    }

    /** Drops all loaders; afterwards only the boot classes resolve. */
    public void clear() {
        mClassLoaders.clear();
    }
}
