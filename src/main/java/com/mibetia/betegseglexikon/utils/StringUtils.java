/*
 * Null-tolerant string helpers for case-insensitive equality, ordering, lower-casing and
 * transliteration of listed non-ASCII letters to plain ASCII. Transliteration uses paired tables
 * kept index-aligned. A character at position n of UNICODE becomes the character at position n of
 * PLAIN_ASCII. A character at position n of UNICODE_DOUBLE becomes the two characters at positions
 * 2n and 2n+1 of PLAIN_ASCII_DOUBLE. Characters in neither table pass through unchanged.
 */
package com.mibetia.betegseglexikon.utils;

import android.text.TextUtils;

public final class StringUtils {

    public static final String EMPTY = "";
    public static final String NULL = "null";

    /**
     * Must stay index-aligned with UNICODE; inserting or removing a character in only one of the
     * two tables shifts every later mapping.
     */
    private static String PLAIN_ASCII = "AaEeIiOoUuAaCcEeIiLlNnOoRrSsUuYyZzAaCcEeGgHhIiJjOoSsUuWwYyAaIiOoNnUuAaEeIiOoUuYyAaUuCcGgKkLlNnRrSsTtAaEeIiOoUuCcEeGgILlZzDdHhLlTtCcDdEeLlNnRrSsTtZzAaEeIiUuAaEeGgIiOoUuOoUuOoOoikDnNnAaSsTt\u0391\u03b1\u0395\u03b5\u0397\u03b7\u0399\u03b9\u0399\u03b9\u039f\u03bf\u03a5\u03c5\u03a5\u03c5\u03c5\u03a9\u03c9\u03c5\u03b9";
    /**
     * Holds two characters for each entry of UNICODE_DOUBLE, so its length must be twice that
     * table's.
     */
    private static String PLAIN_ASCII_DOUBLE =
            "ssAEaeAEaeOEoe";

    private static String UNICODE =
            "\u00c0\u00e0\u00c8\u00e8\u00cc\u00ec\u00d2\u00f2\u00d9\u00f9\u00c1\u00e1\u0106\u0107\u00c9\u00e9\u00cd\u00ed\u0139\u013a\u0143\u0144\u00d3\u00f3\u0154\u0155\u015a\u015b\u00da\u00fa\u00dd\u00fd\u0179\u017a\u00c2\u00e2\u0108\u0109\u00ca\u00ea\u011c\u011d\u0124\u0125\u00ce\u00ee\u0134\u0135\u00d4\u00f4\u015c\u015d\u00db\u00fb\u0174\u0175\u0176\u0177\u00c3\u00e3\u0128\u0129\u00d5\u00f5\u00d1\u00f1\u0168\u0169\u00c4\u00e4\u00cb\u00eb\u00cf\u00ef\u00d6\u00f6\u00dc\u00fc\u0178\u00ff\u00c5\u00e5\u016e\u016f\u00c7\u00e7\u0122\u0123\u0136\u0137\u013b\u013c\u0145\u0146\u0156\u0157\u015e\u015f\u0162\u0163\u0100\u0101\u0112\u0113\u012a\u012b\u014c\u014d\u016a\u016b\u010a\u010b\u0116\u0117\u0120\u0121\u0130\u013f\u0140\u017b\u017c\u0110\u0111\u0126\u0127\u0141\u0142\u0166\u0167\u010c\u010d\u010e\u010f\u011a\u011b\u013d\u013e\u0147\u0148\u0158\u0159\u0162\u0161\u0164\u0165\u017d\u017e\u0104\u0105\u0118\u0119\u012e\u012f\u0172\u0173\u0102\u0103\u0114\u0115\u011e\u011f\u012c\u012d\u014e\u014f\u016c\u016d\u0150\u0151\u0170\u0171\u00d8\u00f8\u01fe\u01ff\u0131\u0138\u00d0\u0149\u014a\u014b\u01fa\u01fb\u0218\u0219\u021a\u021b\u0386\u03ac\u0388\u03ad\u0389\u03ae\u038a\u03af\u03aa\u03ca\u038c\u03cc\u038e\u03ab\u03cb\u03cd\u038f\u03ce\u03b0\u0390";
    private static String UNICODE_DOUBLE =
            "\u00df\u00c6\u00e6\u01fc\u01fd\u0152\u0153";

    private StringUtils() {}

    public static boolean isEquals(String first, String second) {
        if (first == null) {
            // Two nulls count as equal, and a null never equals a non-null; otherwise case is
            // ignored, e.g. "Abc" equals "aBC".
            return second == null;
        }
        return first.equalsIgnoreCase(second);
    }

    public static int compare(String first, String second) {
        // A null first argument gives -1, and a null second argument with a non-null first gives
        // 1; otherwise the natural, case-sensitive ordering applies.
        if (first == null || second == null) {
            return (first == null) ? -1 : 1;
        }
        return first.compareTo(second);
    }

    public static String toLowerCase(String str) {
        // Null and empty input both return EMPTY, so this never returns null.
        if (TextUtils.isEmpty(str)) {
            return EMPTY;
        }
        return str.toLowerCase();
    }

    public static char convertNonAscii(char c) {
        // Goes through the string version and keeps only its first character, so a character that
        // maps to two letters yields just the first of them.
        return StringUtils.convertNonAscii(Character.toString(c)).charAt(0);
    }

    public static String convertNonAscii(String input) {
        if (input == null) {
            return null;
        }

        StringBuilder result = new StringBuilder();

        int size = input.length();
        for (int i = 0; i < size; i++) {
            char ch = input.charAt(i);
            // indexOf returns the first match, so if a character appears more than once in the
            // table, its earliest position decides the mapping.
            int n = StringUtils.UNICODE.indexOf(ch);
            if (n > -1) {
                result.append(StringUtils.PLAIN_ASCII.charAt(n));
            } else {
                n = StringUtils.UNICODE_DOUBLE.indexOf(ch);
                if (n > -1) {
                    result.append(StringUtils.PLAIN_ASCII_DOUBLE.charAt(n * 2));
                    result.append(StringUtils.PLAIN_ASCII_DOUBLE.charAt(n * 2 + 1));
                } else {
                    result.append(ch);
                }
            }
        }
        // The result is trimmed, so leading and trailing whitespace in the input is dropped as
        // well.
        return result.toString().trim();
    }

}
