package com.zalmevik.hiclass.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncoderUtils {

    /**
     * Percent-encodes a value for a signed query: as URLEncoder, but a blank becomes %20, "*"
     * becomes %2A and "~" stays, so both sides of a signature encode the same way.
     */
    public static String excuteEncode(String value, String charset) throws UnsupportedEncodingException {
        if (value == null) {
            return "";
        }
        return URLEncoder.encode(value, charset).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
