package me.ixmetec.checkinfo.util;

import java.util.Locale;

/**
 * Flag emoji from two-letter country codes.
 */
public class CountryFlags {

    /**
     * Each letter becomes its regional indicator symbol, e.g. "MM" gives the flag of Myanmar. Any
     * code that is not two letters gives "".
     */
    public static String getCountryFlagByCountryCode(String code) {
        if (code == null || !code.matches("[A-Za-z]{2}")) {
            return "";
        }
        String upper = code.toUpperCase(Locale.ROOT);
        return new String(Character.toChars(0x1F1E6 + upper.charAt(0) - 'A'))
                + new String(Character.toChars(0x1F1E6 + upper.charAt(1) - 'A'));
    }
}
