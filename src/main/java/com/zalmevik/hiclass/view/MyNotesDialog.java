/*
 * Bottom dialog that fetches the learning-note list for a type and an id and shows it with a count
 * label. onCreate inflates the layout and prepares a popup window from view_more_operation, then
 * requests the notes. The success callback puts a NotesListAdapter over the returned list and
 * refreshes the count whenever the adapter reports a delete. show() pins the window to the bottom
 * at full width, and the close icon dismisses the dialog.
 */
package com.zalmevik.hiclass.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.NotesListAdapter;
import com.zalmevik.hiclass.model.LearningNoteResult;
import com.zalmevik.hiclass.util.RequestUtil;

import java.util.List;

public class MyNotesDialog extends Dialog implements View.OnClickListener {
    private static final int MAJOR_FLAG_IMPORTANT = 1;
    private static final int MAJOR_FLAG_UNIMPORTANT = 0;
    private static final int NOTE_MANAGE_SET = 1;
    private static final int NOTE_MANAGE_DELETE = 2;

    private Context mContext;
    private ListView mNotesListView;
    private NotesListAdapter mAdapter;
    private LearningNoteResult mLearningNoteResult = new LearningNoteResult();
    private List<LearningNoteResult.LearningNotes> mDataList;
    private long mId;
    private int mType;
    private TextView mNotesNumber;
    private PopupWindow mPopupWindow;
    private View contentView;
    private ImageView mCloseDialog;

    public MyNotesDialog(Context context, int type, long id) {
        // Uses the updateall_dialog theme.
        super(context, R.style.updateall_dialog);
        mContext = context;
        mId = id;
        mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features before content is set, so this must come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_read_notes);
        mNotesListView = findViewById(R.id.lv_my_notes);
        mCloseDialog = findViewById(R.id.iv_close_dialog);
        mCloseDialog.setOnClickListener(this);
        mNotesNumber = findViewById(R.id.tv_download_status);
        contentView =
                LayoutInflater.from(mContext).inflate(R.layout.view_more_operation, null);
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置试图背景透明
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        // 说明是否可以取消popupwindows
        mPopupWindow.setOutsideTouchable(true);
        // This overrides the focusable=true passed to the constructor, so the popup does not take
        // focus when it opens.
        mPopupWindow.setFocusable(false);
        initData();
    }

    private void initData() {
        // The type and the id are sent as strings.
        RequestUtil.getInstance().getLearningNoteList(null, "" + mType, "" + mId,
                new RequestUtil.RequestCallback<LearningNoteResult.Data>() {
                    @Override
                    public void success(LearningNoteResult.Data result) {
                        mLearningNoteResult.setData(result);
                        // The data is stored in mLearningNoteResult and then read back. If the
                        // list is null, no adapter is set and the count label is left as it was.
                        mDataList = mLearningNoteResult.getData().getLearningNotesList();
                        if (mDataList != null) {
                            mAdapter = new NotesListAdapter(mContext, R.layout.item_note_content, mDataList);
                            mNotesListView.setAdapter(mAdapter);
                            mNotesNumber.setText(mContext.getString(R.string.notes_number, mDataList.size()));
                            mAdapter.setDelButtonClickListener(
                                    new NotesListAdapter.DeleteClickListener() {
                                        @Override
                                        public void onDelClick(int position) {
                                            // mDataList.size() is read again at click time, so the
                                            // label shows that list's size after the adapter has
                                            // handled the delete.
                                            mNotesNumber.setText(mContext.getString(R.string.notes_number,
                                                    mDataList.size()));
                                        }
                                    });
                        }
                    }

                    @Override
                    public void fail(int code, String e) {
                        // An empty error message falls back to the generic fail_to_obtain_data
                        // string.
                        Toast.makeText(mContext, TextUtils.isEmpty(e)
                                ? mContext.getString(R.string.fail_to_obtain_data) : e,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();

        // Applied on every show: anchored to the bottom, full width, height fitting the content.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The close icon is the only view registered with this listener.
        if (v.equals(mCloseDialog)) {
            dismiss();
        }
    }
}
