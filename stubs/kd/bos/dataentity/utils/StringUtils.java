/*
 * Stand-in for the host platform's text helpers (data-entity package).
 */
package kd.bos.dataentity.utils;

import java.util.Collection;

public class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isBlank(Object text) {
        return text == null || text.toString().trim().isEmpty();
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String defaultString(String text) {
        return text == null ? "" : text;
    }

    public static boolean isNumeric(String text) {
        return text != null && !text.isEmpty() && text.chars().allMatch(Character::isDigit);
    }

    public static String join(Object[] items, String separator) {
        return join(java.util.Arrays.asList(items), separator);
    }

    public static String join(Collection<?> items, String separator) {
        StringBuilder text = new StringBuilder();
        for (Object item : items) {
            if (text.length() > 0) {
                text.append(separator);
            }
            text.append(item);
        }
        return text.toString();
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
