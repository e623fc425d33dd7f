/*
 * Lists the learning notes for one course, identified by the id and type in the launching extras,
 * and shows an empty panel when there are none. Notes are fetched once in onCreate. The success
 * callback builds the adapter over the returned list, loads the cover image, and registers a
 * delete callback that switches to the empty panel once the list is empty. A long press on a note
 * opens the adapter's popup for that row, and a tap on the course header logs the jump and opens
 * the course knowledge page. Leaving through back sets result code 1.
 */
package com.zalmevik.hiclass.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.NotesListAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hiclass.model.LearningNoteResult;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.util.RequestUtil;

import java.util.List;

public class NoteDetailActivity extends BaseCompatActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

    private ListView mNoteListView;
    private ImageView mCoursePic,mBack;
    private LinearLayout mListModel,mCourseModel;
    private RelativeLayout mEmptyModel;
    private TextView mCourseTitle;
    /**
     * Extra keys. The title key is private while the id and type keys are public; the cover
     * picture and resource type keys are written as literals in onCreate.
     */
    private static final String NOTE_COURSE_TITLE = "COURSE_TITLE";
    public static final String NOTE_COURSE_ID = "COURSE_ID";
    public static final String NOTE_COURSE_TYPE = "COURSE_TYPE";
    /**
     * Result code returned on back; its value 1 matches Activity.RESULT_FIRST_USER, not RESULT_OK
     * (-1).
     */
    public static final int RESULT_OK_BACK = 1;
    private NotesListAdapter mAdapter;
    private List<LearningNoteResult.LearningNotes> mDataList;
    /**
     * Holder whose data each successful fetch replaces; mDataList is read back from it.
     */
    private LearningNoteResult mLearningNoteResult = new LearningNoteResult();
    private long mId;
    private int mType;
    private String mCoverPic;
    private int mResourceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail);
        mNoteListView = findViewById(R.id.lv_notes_list);
        mCoursePic = findViewById(R.id.iv_download_pic);
        mCourseTitle = findViewById(R.id.tv_download_title);
        mBack = findViewById(R.id.btn_page_back);
        mListModel = findViewById(R.id.ll_note_list);
        mEmptyModel = findViewById(R.id.rl_note_empty);
        mCourseModel = findViewById(R.id.ll_course_model);


        Bundle bundle = getIntent().getExtras();
        // Without extras, id and type stay 0, so the request is sent with "0" for both.
        if (bundle != null) {
            mCourseTitle.setText(bundle.getString(NOTE_COURSE_TITLE));
            mId = bundle.getLong(NOTE_COURSE_ID);
            mType = bundle.getInt(NOTE_COURSE_TYPE);
            mCoverPic = bundle.getString("COURSE_PIC");
            mResourceType = bundle.getInt("COURSE_RETYPE");
        }

        mCourseModel.setOnClickListener(this);

        mBack.setOnClickListener(this);
        mNoteListView.setOnItemLongClickListener(this);
        initData();
    }

    private void initData() {
        // Type and id are sent as strings built by concatenation; for example, type 2 and id 15
        // become "2" and "15".
        RequestUtil.getInstance().getLearningNoteList(this, mType + "", mId + "", new RequestUtil.RequestCallback<LearningNoteResult.Data>() {
            @Override
            public void success(LearningNoteResult.Data result) {
                mLearningNoteResult.setData(result);
                mDataList = mLearningNoteResult.getData().getLearningNotesList();
                if (mDataList != null) {
                    // The adapter is built only when the list is non-null. Otherwise mAdapter
                    // stays null and no delete listener is registered.
                    mAdapter = new NotesListAdapter(NoteDetailActivity.this, R.layout.item_note_content, mDataList);
                    mNoteListView.setAdapter(mAdapter);
                }
                // A null or empty list hides the list section and shows the empty panel. A
                // non-empty list keeps the layout's default visibility.
                if (mDataList == null || mDataList.size() == 0) {
                    mListModel.setVisibility(View.GONE);
                    mEmptyModel.setVisibility(View.VISIBLE);
                }
                // The cover load is skipped when the activity is already finishing by the time the
                // callback runs.
                if (!isFinishing()) {
                    Glide.with(NoteDetailActivity.this)
                            .load(mCoverPic)
                            .into(mCoursePic);
                }
                if (mAdapter != null) {
                    // Show the empty view once the last note has been deleted
                    mAdapter.setDelButtonClickListener(position -> {
                        // Here the empty view appears once a deletion empties the list.
                        if (mDataList.size() == 0) {
                            mListModel.setVisibility(View.GONE);
                            mEmptyModel.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void fail(int code, String msg) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views are matched against the stored fields rather than by id.
        if (v.equals(mBack)) {
            onBackPressed();
        } else if (v.equals(mCourseModel)) {
            // The jump is logged before navigating, with the same id, resource type and type.
            BusinessLogReport.reportNoteToCourseKld(this, mId, mResourceType, mType);
            KnowledgeUtil.jumpToTypeCourseKnowledge(this, mType, mId, mResourceType);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows exist only after an adapter is set, so mAdapter is non-null here. Returning true
        // consumes the press, so no item click follows.
        mAdapter.showPopupWindow(view, position);
        return true;
    }

    @Override
    public void onBackPressed() {
        // The result is set before super so that it is delivered when the activity finishes.
        setResult(RESULT_OK_BACK);
        super.onBackPressed();
    }
}
