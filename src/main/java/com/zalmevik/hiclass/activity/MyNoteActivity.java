/*
 * Shows the courses that have learning notes, loaded from the server through RequestUtil, and lets
 * the user open or delete a course's notes. initData fetches the overview list and builds a fresh
 * NoteCourseAdapter over it each time it runs; the swipe listener then opens the detail page on a
 * tap or runs a delete. Deleting is two requests in sequence: first the course's note list is
 * fetched, then all its note ids are sent in one manage call, and only on success is the row
 * removed. Returning from the detail page with the expected result code reloads the whole list.
 */
package com.zalmevik.hiclass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.NoteCourseAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.model.LearningNoteResult;
import com.zalmevik.hiclass.model.NoteOverviewResult;
import com.zalmevik.hiclass.util.RequestUtil;

import java.util.List;

public class MyNoteActivity extends BaseCompatActivity {
    private String TAG = "MyNoteActivity";
    private ImageView mBack;
    private RelativeLayout mNoEmpty;
    private ListView mNoteCourseList;
    private NoteCourseAdapter mAdapter = null;
    private NoteOverviewResult mLearningNoteCourse = new NoteOverviewResult();
    private LearningNoteResult mLearningNoteResult = new LearningNoteResult();
    private List<NoteOverviewResult.LearningNoteOverview> mDataList;
    private List<LearningNoteResult.LearningNotes> mNoteList;

    /**
     * Id and type of the course whose notes are being deleted; overwritten on each delete and sent
     * as strings.
     */
    private long mId;
    private int mType;
    /**
     * Flag and action values for manageLearningNotes; the delete path sends the unimportant flag
     * with the delete action.
     */
    private static final int MAJOR_FLAG_IMPORTANT = 1;
    private static final int MAJOR_FLAG_UNIMPORTANT = 0;
    private static final int NOTE_MANAGE_SET = 1;
    private static final int NOTE_MANAGE_DELETE = 2;

    /**
     * Extra keys under which the chosen course's details are passed to NoteDetailActivity.
     */
    public static final String NOTE_COURSE_TITLE = "COURSE_TITLE";
    public static final String NOTE_COURSE_ID = "COURSE_ID";
    public static final String NOTE_COURSE_TYPE = "COURSE_TYPE";
    public static final String NOTE_COURSE_RETYPE = "COURSE_RETYPE";
    public static final String NOTE_COURSE_PIC = "COURSE_PIC";

    /**
     * Used as the request code and also as the result code that triggers a reload in
     * onActivityResult.
     */
    public static final int REQUEST_NOTE_DETAIL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        mBack = findViewById(R.id.iv_page_back);
        mNoEmpty = findViewById(R.id.rl_note_empty);
        mNoteCourseList = findViewById(R.id.lv_course_list);
        initData();
        mBack.setOnClickListener((view) -> finish());
    }

    private void initData() {
        RequestUtil.getInstance().getLearningNotesOverviewList(this, new RequestUtil.RequestCallback<NoteOverviewResult.Data>() {
            @Override
            public void success(NoteOverviewResult.Data result) {
                // A null result shows the empty view and leaves any existing adapter as it was.
                if (result == null) {
                    mNoEmpty.setVisibility(View.VISIBLE);
                    return;
                }
                mLearningNoteCourse.setData(result);
                mDataList = mLearningNoteCourse.getData().getNotesOverviewList();
                if (mDataList != null) {
                    mAdapter = new NoteCourseAdapter(MyNoteActivity.this, R.layout.item_swipe_note_list, mDataList);
                    mNoteCourseList.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    // An empty list still gets an adapter, so the list shows nothing while the
                    // empty view is visible.
                    if (mDataList.size() == 0) {
                        mNoEmpty.setVisibility(View.VISIBLE);
                    }
                    mAdapter.setSwipeListener(new NoteCourseAdapter.OnSwipeListener() {
                        @Override
                        public void onClickChanged(int position) {
                            showNoteDetailPage(position);
                        }

                        @Override
                        public void onDeleteChanged(int position) {
                            // The row item is captured now so the later removal works on this
                            // object, not on a position that may have shifted while the requests
                            // ran.
                            final NoteOverviewResult.LearningNoteOverview item = mDataList.get(position);
                            // Rows without course info cannot be deleted, since the note request
                            // needs their id and type.
                            if (item.getCourseKLDInfo() == null) {
                                return;
                            }
                            mId = mDataList.get(position).getCourseKLDInfo().getCourseKLDId();
                            mType = mDataList.get(position).getCourseKLDInfo().getCourseKLDType();
                            // The course type and id are sent as decimal strings, type first.
                            RequestUtil.getInstance().getLearningNoteList(MyNoteActivity.this, "" + mType, "" + mId, new RequestUtil.RequestCallback<LearningNoteResult.Data>() {
                                @Override
                                public void success(LearningNoteResult.Data result) {
                                    if (result == null) {
                                        return;
                                    }
                                    mLearningNoteResult.setData(result);
                                    mNoteList = mLearningNoteResult.getData().getLearningNotesList();
                                    if (mNoteList != null) {
                                        // Note ids are joined with a trailing comma, e.g. notes 5
                                        // and 8 give "5,8,".
                                        StringBuilder ids = new StringBuilder();
                                        for (int i = 0; i < mNoteList.size(); i++) {
                                            ids.append(mNoteList.get(i).getId() + ",");
                                        }
                                        RequestUtil.getInstance().manageLearningNotes(MyNoteActivity.this, ids.toString(), MAJOR_FLAG_UNIMPORTANT, NOTE_MANAGE_DELETE, new RequestUtil.RequestCallback<Integer>() {
                                            @Override
                                            public void success(Integer result) {
                                                // Only the row is removed locally; the list is not
                                                // reloaded from the server.
                                                mDataList.remove(item);
                                                mAdapter.notifyDataSetChanged();
                                                Toast.makeText(MyNoteActivity.this, MyNoteActivity.this.getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                                                if (mDataList.size() == 0) {
                                                    mNoEmpty.setVisibility(View.VISIBLE);
                                                }

                                            }

                                            @Override
                                            public void fail(int code, String msg) {

                                            }
                                        });
                                    }
                                }

                                @Override
                                public void fail(int code, String msg) {
                                }
                            });
                        }


                    });
                } else {
                    mNoEmpty.setVisibility(View.VISIBLE);
                }
            }


            @Override
            public void fail(int code, String msg) {
                // A failed overview request shows the empty view.
                mNoEmpty.setVisibility(View.VISIBLE);
            }
        });

    }

    private void showNoteDetailPage(int position) {

        Intent intent = new Intent(this, NoteDetailActivity.class);
        Bundle bundle = new Bundle();
        // Without course info the bundle stays empty, yet the detail page is still opened.
        if (mDataList.get(position).getCourseKLDInfo() != null) {
            bundle.putString(NOTE_COURSE_TITLE, mDataList.get(position).getCourseKLDInfo().getCourseKLDName());
            bundle.putLong(NOTE_COURSE_ID, mDataList.get(position).getCourseKLDInfo().getCourseKLDId());
            bundle.putInt(NOTE_COURSE_TYPE, mDataList.get(position).getCourseKLDInfo().getCourseKLDType());
            bundle.putInt(NOTE_COURSE_RETYPE, mDataList.get(position).getCourseKLDInfo().getResourceType());
            bundle.putString(NOTE_COURSE_PIC, mDataList.get(position).getCourseKLDInfo().getCoverPic());
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_NOTE_DETAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must equal 1, so a detail page closed with any other result leaves the list
        // unchanged.
        if (requestCode == REQUEST_NOTE_DETAIL && resultCode == REQUEST_NOTE_DETAIL) {
            initData();
        }
    }
}
