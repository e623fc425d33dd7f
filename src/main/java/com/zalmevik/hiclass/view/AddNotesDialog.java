/*
 * Builds a note editor in code: a multi-line text field, an "important" check box and a save
 * button. Save sends the trimmed text with the item's type and id to createLearningNotes; success
 * dismisses the dialog, failure leaves it open and shows the server's message.
 */
package com.zalmevik.hiclass.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.util.RequestUtil;

/**
 * Writes a learning note on a knowledge item (type, id): the text and an "important" mark are
 * saved through createLearningNotes; the dialog closes once the server accepted the note.
 */
public class AddNotesDialog extends Dialog {
    private final Context mContext;
    private final int mType;
    private final long mId;

    public AddNotesDialog(Context context, int type, long id) {
        super(context, R.style.updateall_dialog);
        mContext = context;
        mType = type;
        mId = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels, used for the padding around the content and above the save button.
        int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(mContext.getResources().getColor(R.color.color_ffffff));
        final EditText content = new EditText(mContext);
        content.setMinLines(4);
        root.addView(content);
        final CheckBox important = new CheckBox(mContext);
        important.setText(R.string.note_important_set);
        root.addView(important);
        TextView save = new TextView(mContext);
        save.setText(R.string.save);
        save.setPadding(0, padding, 0, 0);
        save.setOnClickListener(v -> {
            String text = content.getText().toString().trim();
            // Blank or whitespace-only text is ignored without notice.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // Type and id go as strings, the mark as "1" or "0"; a context that is not an Activity
            // passes null.
            RequestUtil.getInstance().createLearningNotes(mContext instanceof Activity ? (Activity) mContext : null,
                    "" + mType, "" + mId, important.isChecked() ? "1" : "0", text,
                    new RequestUtil.RequestCallback<Integer>() {
                        @Override
                        public void success(Integer points) {
                            // The returned points are not used; the dialog only closes.
                            dismiss();
                        }

                        @Override
                        public void fail(int code, String msg) {
                            // The dialog stays open with the text intact, so the user can save
                            // again.
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
        });
        root.addView(save);
        setContentView(root);
    }
}
