/*
 * Copies a string character by character through purifyChar, which returns each character
 * unchanged, so the copy equals the input. The input must be non-null.
 */
package com.zalmevik.hiclass.view;

public class StringVerifyUtil {

    public StringVerifyUtil() {
    }

    /**
     * Builds a copy of the string, passing each character through purifyChar.
     */
    public static String verifyNonNullString(String input) {
        char[] mOriginalChars = input.toCharArray();
        char[] mChars = new char[mOriginalChars.length];
        for(int i = 0; i < mOriginalChars.length; ++i) {
            mChars[i] = purifyChar(mOriginalChars[i]);
        }

        return new String(mChars);
    }

    public static char purifyChar(char inputc) {
        return inputc;
    }
}
