/*
 * trim drops leading and trailing characters up to the space code, so "  " counts as blank and " a
 * " does not.
 */
package com.vellanex.chan.utils;

public final class StringUtils {

    private StringUtils() {
    }

    /** null, 空串或只有空白字符 */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }
}
