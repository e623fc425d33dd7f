/*
 * Clickable span that draws its text in the color_00BED7 resource color without an underline; its
 * onClick has an empty body, so a click runs no code of its own.
 */
package com.zalmevik.hiclass.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.R;

public class TvOaInfoClickSpan extends ClickableSpan {
    @Override
    public void onClick(View widget) {

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(HiClassApp.getInstance().getApplicationContext().getResources().getColor(R.color.color_00BED7));
        ds.setUnderlineText(false);
    }
}
