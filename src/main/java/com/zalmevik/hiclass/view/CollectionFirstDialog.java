/*
 * Builds its whole layout in code in onCreate: a vertical column with the collected message and a
 * blue confirm text that dismisses the dialog.
 */
package com.zalmevik.hiclass.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevik.hiclass.R;

/**
 * Shown after the user's first collection: tells that the item is collected, closed by its button
 * or a touch outside.
 */
public class CollectionFirstDialog extends Dialog {

    public CollectionFirstDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp of padding, e.g. 32px at density 2, goes around the column and above the confirm
        // text.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(getContext());
        message.setText(R.string.collect_success);
        message.setGravity(Gravity.CENTER);
        root.addView(message);
        TextView ok = new TextView(getContext());
        ok.setText(R.string.confirm);
        ok.setGravity(Gravity.CENTER);
        ok.setPadding(0, padding, 0, 0);
        ok.setTextColor(getContext().getResources().getColor(R.color.color_419AFF));
        // The plain TextView acts as the button. dismiss closes the dialog without a cancel event.
        ok.setOnClickListener(v -> dismiss());
        root.addView(ok);
        setContentView(root);
        setCanceledOnTouchOutside(true);
    }
}
