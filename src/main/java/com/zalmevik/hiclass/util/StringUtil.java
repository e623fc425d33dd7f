package com.zalmevik.hiclass.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import java.util.Locale;

public class StringUtil {

    /**
     * True for null, "" and text of blanks only, and for the literal "null" that some servers
     * send for a missing value.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().isEmpty() || "null".equalsIgnoreCase(str.trim());
    }

    /**
     * A credit or learning rate such as "100", "100.0" or "100%" counts as complete at 100 or
     * more. Null, empty and non-numeric text are not complete.
     */
    public static boolean isCreditEqual(String credit) {
        if (isEmpty(credit)) {
            return false;
        }
        try {
            return Double.parseDouble(credit.replace("%", "").trim()) >= 100d;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Colours every occurrence of the search keyword in text, ignoring case. The keyword may hold
     * several words separated by blanks; each is marked. The colour is a resource id.
     */
    public static SpannableStringBuilder highlight(Context context, String text, String keyword, int colorRes) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (isEmpty(keyword) || builder.length() == 0) {
            return builder;
        }
        int color = ContextCompat.getColor(context, colorRes);
        String lower = builder.toString().toLowerCase(Locale.ROOT);
        for (String word : keyword.trim().split("\\s+")) {
            String w = word.toLowerCase(Locale.ROOT);
            int index = lower.indexOf(w);
            while (index >= 0) {
                builder.setSpan(new ForegroundColorSpan(color), index, index + w.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = lower.indexOf(w, index + w.length());
            }
        }
        return builder;
    }
}
