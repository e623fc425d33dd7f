/*
 * Turns a count into a short string. getCountString picks a scale and suffix, taken from string
 * resources when supportChinese is set and B, M or K otherwise, then getResult divides and
 * formats; one lazily created instance serves all callers.
 */
package com.zalmevik.hiclass.util;

import android.content.Context;

import com.zalmevik.hiclass.R;

public class CountUtil {
    private static CountUtil sInstance;

    private CountUtil() {
    }

    public static CountUtil getInstance() {
        if (sInstance == null) {
            sInstance = new CountUtil();
        }
        return sInstance;
    }

    public String getCountString(Context context, long pn, int pointNum, boolean supportChinese) {
        String countStr;
        if (supportChinese) {
            // The Chinese branch uses strict greater-than, so exactly 10000 prints as 10000. The
            // other branch uses >=, so 1000 becomes 1K when pointNum is 0.
            if (pn > 100000000) {
                countStr = getResult(pn, 1.0E8f, pointNum, context.getString(R.string.handred_million));
            } else if (pn > 10000) {
                countStr = getResult(pn, 10000.0f, pointNum, context.getString(R.string.ten_thousend));
            } else {
                countStr = "" + pn;
            }
        } else if (pn >= 1000000000) {
            countStr = getResult(pn, 1.0E9f, pointNum, "B");
        } else if (pn >= 1000000) {
            countStr = getResult(pn, 1000000.0f, pointNum, "M");
        } else if (pn >= 1000) {
            countStr = getResult(pn, 1000.0f, pointNum, "K");
        } else {
            countStr = "" + pn;
        }
        return countStr;
    }

    private String getResult(long pn, float divisor, int pointNum, String languageDesc) {
        String result;
        // For pn 1234567 with pointNum 2, the M branch gives format %.2fM and prints 1.23M; with
        // pointNum 0 the cast truncates it to 1M.
        float valueF = ((float) pn) / divisor;
        if (pointNum > 0) {
            result = String.format("%." + pointNum + "f" + languageDesc, Float.valueOf(valueF));
        } else {
            result = ((int) valueF) + languageDesc;
        }
        return result;
    }
}
