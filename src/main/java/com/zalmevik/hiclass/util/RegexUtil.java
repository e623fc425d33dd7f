/*
 * Input checks: a phone number passes on length alone, and a password passes when it mixes at
 * least two of letters, digits and a fixed set of symbols.
 */
package com.zalmevik.hiclass.util;

public class RegexUtil {
    public static boolean isPhoneNO(String phone) {
        if (phone == null) {
            return false;
        }
        // Only the length is checked, so any 11 characters pass.
        return phone.length() == 11;
    }

    public static boolean isValidPwd(String pwd) {
        if (pwd == null) {
            return false;
        }
        // Each pattern only tests that at least one such character appears somewhere in the
        // string.
        String regAlpha = ".*([A-Za-z])+.*";
        String regNum = ".*([0-9])+.*";
        String regSymbol = ".*([%&',;=?!])+.*";

        int types = 0;
        if (pwd.matches(regAlpha)) {
            types++;
        }
        if (pwd.matches(regNum)) {
            types++;
        }
        if (pwd.matches(regSymbol)) {
            types++;
        }

        if (types >= 2) {
            return true;
        }
        return false;
    }
}
