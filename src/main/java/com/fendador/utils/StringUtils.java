/*
 * Static string checks and conversions that never throw: emptiness, integer and boolean parsing,
 * mobile-number and e-mail pattern tests, and full-width to half-width character folding. Both
 * patterns are compiled once and shared by every call.
 */
package com.fendador.utils;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {
    /**
     * Eleven digits starting with 1 and then 3 to 9, so 13812345678 matches and 12812345678 does
     * not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * null、空串或只含空白时为true
     */
    public static boolean isEmpty(String input) {
        return input == null || input.trim().length() == 0;
    }

    /**
     * Delegates to isEmpty, so whitespace-only strings count as blank as well.
     */
    public static boolean isBlank(String input) {
        return isEmpty(input);
    }

    /**
     * 转为整数，无法转换时返回0
     */
    public static int toInt(String str) {
        try {
            // Null input throws inside the try and falls through to 0, as do overflow and
            // non-digits; surrounding spaces are trimmed first, so " 42 " gives 42.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean toBool(String b) {
        // True only for "true" in any letter case; null and every other string give false.
        return Boolean.parseBoolean(b);
    }

    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * 全角转半角
     */
    public static String ToDBC(String input) {
        if (input == null) {
            return null;
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
                // Full-width ASCII sits 0xFEE0 above its half-width form, so full-width 'A'
                // (U+FF21) becomes U+0041 'A'.
                c[i] = (char) (c[i] - 0xFEE0);
            }
        }
        return new String(c);
    }
}
