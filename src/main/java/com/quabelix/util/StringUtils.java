package com.quabelix.util;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isBlank(String text) {
        return text == null || text.isBlank();
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    /**
     * @param keepBlank whether blank parts are kept
     * @return the trimmed parts of the text, in a list that can be changed
     */
    public static List<String> toList(String text, String separator, boolean keepBlank) {
        List<String> parts = new ArrayList<>();
        if (text == null) {
            return parts;
        }
        for (String part : text.split(Pattern.quote(separator), -1)) {
            if (keepBlank || !part.isBlank()) {
                parts.add(part.trim());
            }
        }
        return parts;
    }

    public static String toString(List<String> parts, String separator) {
        return String.join(separator, parts);
    }

    public static boolean containsAny(String text, String[] searched) {
        for (String search : searched) {
            if (text.contains(search)) {
                return true;
            }
        }
        return false;
    }

    public static boolean endsWithAny(String text, String[] ends) {
        for (String end : ends) {
            if (text.endsWith(end)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param allIfMissing whether the whole text is returned when the separator is missing, else ""
     * @return the text before the first separator
     */
    public static String stringBefore(String text, String separator, boolean allIfMissing) {
        int index = text.indexOf(separator);
        return index < 0 ? (allIfMissing ? text : "") : text.substring(0, index);
    }

    /**
     * @param allIfMissing whether the whole text is returned when the separator is missing, else ""
     * @return the text after the first separator
     */
    public static String stringAfter(String text, String separator, boolean allIfMissing) {
        int index = text.indexOf(separator);
        return index < 0 ? (allIfMissing ? text : "") : text.substring(index + separator.length());
    }

    /**
     * Compares with runs of digits compared as numbers, so "a9" comes before "a10".
     */
    public static int compareWithNumbers(String text1, String text2) {
        int i = 0;
        int j = 0;
        while (i < text1.length() && j < text2.length()) {
            char c1 = text1.charAt(i);
            char c2 = text2.charAt(j);
            if (Character.isDigit(c1) && Character.isDigit(c2)) {
                int end1 = i;
                int end2 = j;
                while (end1 < text1.length() && Character.isDigit(text1.charAt(end1))) {
                    end1++;
                }
                while (end2 < text2.length() && Character.isDigit(text2.charAt(end2))) {
                    end2++;
                }
                int c = new BigInteger(text1.substring(i, end1)).compareTo(new BigInteger(text2.substring(j, end2)));
                if (c != 0) {
                    return c;
                }
                i = end1;
                j = end2;
            } else {
                if (c1 != c2) {
                    return Character.compare(c1, c2);
                }
                i++;
                j++;
            }
        }
        return Integer.compare(text1.length() - i, text2.length() - j);
    }

    /** Case-insensitive comparison, null first. */
    public static int compareStrings(String text1, String text2) {
        if (text1 == null || text2 == null) {
            return text1 == null ? (text2 == null ? 0 : -1) : 1;
        }
        return text1.compareToIgnoreCase(text2);
    }
}
