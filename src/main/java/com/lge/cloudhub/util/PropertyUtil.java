package com.lge.cloudhub.util;

import java.lang.reflect.Method;

/**
 * Reads Android system properties through reflection on the hidden SystemProperties class. The
 * lookup is cached in static fields.
 */
public class PropertyUtil {
    private static Class<?> systemProperties = null;
    private static Method getMethod = null;

    private static Object getProperty(String id) {
        Object value = null;

        try {
            // The class and method are resolved once and reused. After a failure they are cleared,
            // so the next call tries again.
            if (systemProperties == null || getMethod == null) {
                String className = "android.os.SystemProperties";

                systemProperties = Class.forName(className);
                getMethod = systemProperties.getMethod("get", String.class);
            }

            if (systemProperties != null && getMethod != null) {
                // The static method ignores the receiver argument. The get(String) overload
                // returns an empty string, not null, for an unset key.
                value = getMethod.invoke(systemProperties, new Object[] { id });
            }
        } catch (Exception e) {
            // Clearing both fields keeps the cache all-or-nothing, so a half-resolved state is
            // never reused.
            systemProperties = null;
            getMethod = null;
        }

        return value;
    }

    /**
     * Returns the system property as String type.
     * 
     * @param id
     *            The property ID.
     * @return The value.
     */
    public static String getAsString(String id) {
        return (String)getProperty(id);
    }

    /**
     * Returns the system property as String type.
     * 
     * @param id
     *            The property ID.
     * @param def
     *            The default value.
     * @return The value.
     */
    public static String getAsString(String id, String def) {
        String value = getAsString(id);

        return value != null ? value : def;
    }

    /**
     * Returns the system property as integer type.
     * 
     * @param id
     *            The property ID.
     * @param def
     *            The default value.
     * @return The value.
     */
    public static int getAsInteger(String id, int def) {
        int value = def;

        try {
            // A null or non-numeric value makes parseInt throw, which falls back to def.
            value = Integer.parseInt(getAsString(id));
        } catch (Exception e) {
            value = def;
        }

        return value;
    }

    /**
     * Returns the system property as boolean type.
     * 
     * @param id
     *            The property ID.
     * @return The value.
     */
    public static boolean getAsBoolean(String id) {
        boolean value = false;

        try {
            // parseBoolean is true only for "true", ignoring case. Anything else, including null,
            // gives false.
            value = Boolean.parseBoolean(getAsString(id));
        } catch (Exception e) {
            value = false;
        }

        return value;
    }
}
