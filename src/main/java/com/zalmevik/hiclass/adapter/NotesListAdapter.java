/*
 * Shows a list of learning notes, each row with its update time, its content and an importance
 * tag, and opens one shared popup of actions for a row when the row is long-pressed or its title
 * area is tapped. The popup and its content view are built once in the constructor. Each
 * showPopupWindow call rebinds the copy, delete and importance handlers to the note at that
 * position. Delete and importance changes go through RequestUtil. On success they edit the note
 * list passed to the constructor in place, refresh the rows, and for deletes tell any registered
 * DeleteClickListener which index was removed.
 */
package com.zalmevik.hiclass.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.LearningNoteResult;
import com.zalmevik.hiclass.util.RequestUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotesListAdapter extends ArrayAdapter {

    /**
     * Operation codes passed to manageLearningNotes: 1 updates the importance flag and 2 deletes
     * the note.
     */
    private static final int NOTE_MANAGE_SET = 1;
    private static final int NOTE_MANAGE_DELETE = 2;
    /**
     * Values of a note's majorFlag; showPopupWindow relies on them being exactly 1 and 0.
     */
    private static final int MAJOR_FLAG_IMPORTANT = 1;
    private static final int MAJOR_FLAG_UNIMPORTANT = 0;
    private SimpleDateFormat mSimpleDateFormat;
    private Context mContext;
    /**
     * The caller's list, read on every bind and popup action and shrunk in place when a delete
     * succeeds.
     */
    private List<LearningNoteResult.LearningNotes> mDataList;
    private PopupWindow mPopupWindow;
    private View contentView;
    private DeleteClickListener mDelListener;
    /**
     * Reassigned on each getView call, so it only holds the holder of the row bound most recently.
     */
    private ViewHolder viewHolder;
    private final int resourceId;

    public NotesListAdapter(Context context, int resource, List<LearningNoteResult.LearningNotes> objects) {
        super(context, resource, objects);
        mDataList = objects;
        mContext = context;
        resourceId = resource;
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Inflated once and reused for every popup, which is why showPopupWindow looks its views
        // up again each time.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.view_more_operation, null);
        // Built as focusable, but showPopupWindow switches focus off before each show.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids change after a deletion.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // A new row gets its child views looked up once and stored as its tag; a recycled row
            // reads them back from the tag instead.
            convertView = LayoutInflater.from(mContext).inflate(resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.mNoteTime = convertView.findViewById(R.id.tv_notes_time);
            viewHolder.mNoteImportance = convertView.findViewById(R.id.tv_important_tag);
            viewHolder.mNoteContent = convertView.findViewById(R.id.tv_note_content);
            viewHolder.mMoreOperation = convertView.findViewById(R.id.btn_more_operation);
            viewHolder.mOperation = convertView.findViewById(R.id.lv_notes_title);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (mDataList != null) {
            // 时间
            viewHolder.mNoteTime.setText(mSimpleDateFormat.format(new Date(mDataList.get(position).getUpdateTime() * 1000L)));
            // 笔记内容
            viewHolder.mNoteContent.setText(mDataList.get(position).getContent());
            // 是否重要
            if (mDataList.get(position).getMajorFlag() == MAJOR_FLAG_IMPORTANT){
                viewHolder.mNoteImportance.setVisibility(View.VISIBLE);
            } else if (mDataList.get(position).getMajorFlag() == MAJOR_FLAG_UNIMPORTANT) {
                viewHolder.mNoteImportance.setVisibility(View.GONE);
            }
        }

        // 长按笔记内容时弹框
        final Button view = viewHolder.mMoreOperation;
        // Both listeners are set again on every bind, so a recycled row opens the popup for its
        // new position.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopupWindow(view, position);
                return true;
            }
        });

        // 点击more选项时弹框
        viewHolder.mOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(view, position);
            }
        });

        return convertView;
    }

    // 在更多按钮下方显示操作弹框
   public void showPopupWindow(View view, final int position) {
        // A background plus outside-touchable lets a touch outside the popup dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(false);
        int x = mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_110);
        int y = mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_8);
        // The popup is shifted left by the webdemen_110 offset and down by the webdemen_8 offset
        // from the anchor's bottom-left corner.
        mPopupWindow.showAsDropDown(view, -x, y);

       // 复制笔记内容
       TextView mCopy = contentView.findViewById(R.id.tv_note_copy);
       mCopy.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               ClipboardManager mClip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
               // The content is read by position when the copy is clicked, not when the popup
               // opens.
               ClipData mClipData = ClipData.newPlainText("Note", mDataList.get(position).getContent());
               mClip.setPrimaryClip(mClipData);
               String copySuccess = mContext.getString(R.string.copy_success);
               Toast.makeText(mContext, copySuccess, Toast.LENGTH_SHORT).show();
               mPopupWindow.dismiss();
           }
       });

       // 删除一条笔记
       long mNoteId = mDataList.get(position).getId();
       // The note object is kept so that a later success can find it by identity, wherever it then
       // sits in the list.
       final LearningNoteResult.LearningNotes mNote = mDataList.get(position);
       TextView mDelete = contentView.findViewById(R.id.tv_note_delete);
       mDelete.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The importance argument is 0 for a delete. The context must be an Activity, or
               // the cast throws.
               RequestUtil.getInstance().manageLearningNotes((Activity) (mContext), mNoteId + "", 0, NOTE_MANAGE_DELETE, new RequestUtil.RequestCallback<Integer>() {
                   @Override
                   public void success(Integer result) {
                       int index = mDataList.indexOf(mNote);
                       // If the note is no longer in the list, nothing is removed and no listener
                       // or toast fires.
                       if (index < 0) {
                           return;
                       }
                       mDataList.remove(index);
                       if (mDelListener != null) {
                           // The listener receives the index the note held before it was removed.
                           mDelListener.onDelClick(index);
                       }
                       notifyDataSetChanged();

                       Toast.makeText(mContext, mContext.getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                   }

                   @Override
                   public void fail(int error, String msg) {

                   }
               });
               // The popup closes as soon as the request is sent, before any reply comes back.
               mPopupWindow.dismiss();
           }
       });
       // 设置重点笔记或取消重点笔记
       TextView mSetImportant = contentView.findViewById(R.id.tv_note_important);
       // Gives the flag to request: a note with flag 1 gets 0, so the label offers to cancel; a
       // note with flag 0 gets 1, so the label offers to set.
       int mSetImportance = MAJOR_FLAG_IMPORTANT - mDataList.get(position).getMajorFlag();

       if (mSetImportance == MAJOR_FLAG_UNIMPORTANT) {
           mSetImportant.setText(R.string.note_important_cancel);
       }else {
           mSetImportant.setText(R.string.note_important_set);
       }
       mSetImportant.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               RequestUtil.getInstance().manageLearningNotes((Activity) (mContext), mNoteId + "", mSetImportance, NOTE_MANAGE_SET, new RequestUtil.RequestCallback<Integer>() {
                   @Override
                   public void success(Integer result) {
                       // The local note is updated only after the server accepts the change;
                       // notifyDataSetChanged then rebinds the row's tag.
                       mNote.setMajorFlag(mSetImportance);
                       if (mSetImportance == MAJOR_FLAG_IMPORTANT) {
                           mSetImportant.setText(mContext.getResources().getString(R.string.note_important_cancel));
                       }else {
                           // A toast appears only when importance is cancelled; setting it just
                           // flips the label.
                           String cancelSuccess = mContext.getString(R.string.cancel_success);
                           mSetImportant.setText(mContext.getResources().getString(R.string.note_important_set));
                           Toast.makeText(mContext, cancelSuccess, Toast.LENGTH_SHORT).show();
                       }
                       notifyDataSetChanged();
                   }

                   @Override
                   public void fail(int error, String msg) {

                   }
               });
               mPopupWindow.dismiss();
           }
       });
    }

    // 删除一条笔记后的回调
    public interface DeleteClickListener {
        void onDelClick(int position);
    }

    public void setDelButtonClickListener(DeleteClickListener listener) {
        mDelListener = listener;
    }

    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView mNoteTime;
        TextView mNoteImportance;
        TextView mNoteContent;
        Button mMoreOperation;
        LinearLayout mOperation;
    }
}
