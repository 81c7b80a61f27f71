package com.lge.cloudhub.util;

import java.util.List;

/**
 * Null-tolerant list helpers.
 */
public class ListUtil {
    /**
     * @param l
     *            , target list.
     * @return true, target is null or size of target is less than 1.<br>
     *         false, size of target is 1 or more.
     */
    public static boolean empty(List<?> l) {
        // A null list has size -1, so it counts as empty too.
        return size(l) < 1;
    }

    /**
     * @param l
     *            , target list.
     * @return , size of target, or -1 if target is null.
     */
    public static int size(List<?> l) {
        // Callers must treat -1 as "no list", which is distinct from an empty list's 0.
        return l != null ? l.size() : -1;
    }

    /**
     * @param l
     *            , target list.
     * @param index
     *            , target index.
     * @return , target object.
     */
    public static Object get(List<?> l, int index) {
        Object object = null;

        // Out-of-range or negative indexes return null instead of throwing, so a null result can
        // also mean the element itself was null.
        if (l != null && index > -1 && index < l.size()) {
            object = l.get(index);
        }

        return object;
    }
}
