/*
 * Draws a training's stages as a winding path on one screen. onCreate shows the header, then
 * getData sets the title from the training name and fetches the stage schedule. That schedule
 * callback wipes the content layout, re-adds the header and calls addIsland once per stage, in
 * order. addIsland places each stage's island, task icon, optional name tag and arrow with
 * RelativeLayout rules that point at the previous stage's task, so views must be added strictly in
 * stage order. The four view lists grow in step, and their sizes choose each stage's layout case
 * and its anchors. The header's sync button sends a sync request; when the result reports a sync,
 * it reruns getData, which rebuilds the whole path.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.model.ScheduleMixResult;
import com.zalmevik.hiclass.model.SyncProgressResult;
import com.zalmevik.hiclass.model.TrainingDetailResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one training's stages as a winding path of islands and task icons inside a single
 * RelativeLayout, with a header item at the top. The training and apply ids come from static
 * fields that start() sets and onCreate restores from the launch intent.
 */
public class BreakthroughActivity extends BaseCompatActivity {

    /**
     * Created while the activity is constructed, so it posts to the main thread's looper.
     * addIsland uses it to re-centre name tags once they have been measured.
     */
    private Handler mHandler = new Handler();

    /**
     * Static so start() can hand the ids over before the activity exists. onCreate overwrites them
     * from the intent extras. Every request and every page launched from this class reads these
     * fields at the moment it runs.
     */
    private static long sTrainId;
    /**
     * Used only when the header's intro link opens OfflineTrainingDetailActivity.
     */
    private static long sApplyId;

    private ImageView mIvBack;
    private TextView mTvTitle;

    //content view
    private RelativeLayout mRlContent;
    /**
     * Loaded once in onCreate and set on every task icon.
     */
    private Drawable mTask;
    /**
     * Used in even layout slots, where the new task is on the right. mArrowR2L serves odd slots,
     * where the new task is on the left.
     */
    private Drawable mArrowL2R;
    private Drawable mArrowR2L;
    /**
     * Island drawables for the eight slots of the layout cycle. The index matches mIslands.size()
     * % 8 in addIsland: even slots sit on the right, odd slots on the left.
     */
    private Drawable mIsland_0;
    private Drawable mIsland_1;
    private Drawable mIsland_2;
    private Drawable mIsland_3;
    private Drawable mIsland_4;
    private Drawable mIsland_5;
    private Drawable mIsland_6;
    private Drawable mIsland_7;

    /**
     * Parallel lists, one entry per stage, in the order added. Every case of addIsland appends to
     * all four, so index i in each list refers to the same stage, and mIslands.size() gives the
     * next stage's slot. getData clears them before a rebuild.
     */
    private List<View> mIslands = new ArrayList<>();
    private List<View> mTasks = new ArrayList<>();
    /**
     * Gets an entry for every stage, even when an empty stage name keeps the tag out of the
     * layout. This keeps the indices aligned with the other lists.
     */
    private List<View> mTags = new ArrayList<>();
    private List<View> mArrows = new ArrayList<>();
    /**
     * Stages from the last schedule response, followed by any blank stages added so that at least
     * five islands show.
     */
    private List<ScheduleMixResult.Stage> mList = new ArrayList<>();

    /**
     * The ids travel through the static fields and are also put in the intent extras, so a
     * recreated activity can restore them.
     */
    public static void start(Context context, long trainId, long applyId) {
        sTrainId = trainId;
        sApplyId = applyId;
        // The extras let a recreated activity recover the ids from its intent.
        Intent intent = new Intent(context, BreakthroughActivity.class);
        intent.putExtra("trainId", trainId);
        intent.putExtra("applyId", applyId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLongExtra returns the given default when the extra is missing, so an intent without
        // ids keeps whatever start() last stored in the static fields.
        sTrainId = getIntent().getLongExtra("trainId", sTrainId);
        sApplyId = getIntent().getLongExtra("applyId", sApplyId);
        // Must run before the findViewById calls below, which search this layout.
        setContentView(R.layout.activity_breakthrough);

        mIvBack = findViewById(R.id.iv_back);
        mTvTitle = findViewById(R.id.tv_title);

        //content view
        mRlContent = findViewById(R.id.rl_content);
        // Even indices get right-side artwork and odd indices left-side artwork, matching the side
        // each layout slot anchors to.
        mIsland_0 = getResources().getDrawable(R.drawable.ic_island_right_1);
        mIsland_1 = getResources().getDrawable(R.drawable.ic_island_left_1);
        mIsland_2 = getResources().getDrawable(R.drawable.ic_island_right_2);
        mIsland_3 = getResources().getDrawable(R.drawable.ic_island_left_2);
        mIsland_4 = getResources().getDrawable(R.drawable.ic_island_right_3);
        mIsland_5 = getResources().getDrawable(R.drawable.ic_island_left_3);
        // These are aliases, not new loads: slots 2 and 6, and slots 3 and 7, share the same
        // Drawable objects.
        mIsland_6 = mIsland_2;
        mIsland_7 = mIsland_3;
        mTask = getResources().getDrawable(R.drawable.ic_break_through_task);
        mArrowR2L = getResources().getDrawable(R.drawable.ic_break_through_to_left);
        mArrowL2R = getResources().getDrawable(R.drawable.ic_break_through_to_right);

        mIvBack.setOnClickListener(v -> onBackPressed());

        // Shows the header at once, with the sync button hidden, before any network result
        // arrives. The schedule callback calls addTopIsland again, which clears this header and
        // draws a new one.
        addTopIsland(0);
        getData();
    }

    /**
     * Starts two independent requests for sTrainId, and their results may arrive in either order:
     * one only sets the title, the other rebuilds the content layout. Both failure callbacks do
     * nothing, so on failure the title and the content keep what they showed before.
     */
    private void getData() {
        RequestUtil.getInstance().getTrainingDetail(this, sTrainId, new RequestUtil.RequestCallback<TrainingDetailResult.Data>() {
            @Override
            public void success(TrainingDetailResult.Data result) {
                // A null or empty name leaves the current title as it is instead of blanking it.
                if (result != null && !TextUtils.isEmpty(result.getTrainName())) {
                    mTvTitle.setText(result.getTrainName());
                }
            }

            @Override
            public void fail(int code, String msg) {

            }
        });

        // Each success replaces the whole path, so this request also serves as the refresh after a
        // progress sync.
        RequestUtil.getInstance().getMixTrainSchedule(this, sTrainId, new RequestUtil.RequestCallback<List<ScheduleMixResult.Stage>>() {
            @Override
            public void success(List<ScheduleMixResult.Stage> result) {
                // The clears are required because addIsland takes its slot and anchors from the
                // list sizes and last entries. Stale entries would aim the new rules at views that
                // addTopIsland is about to remove.
                mList.clear();
                mIslands.clear();
                mTasks.clear();
                mTags.clear();
                mArrows.clear();
                // The callback's stage order becomes the top-to-bottom order of the islands.
                mList.addAll(result);
                // Only the first stage's sync flag decides whether the header's sync button
                // appears. With an empty schedule, the button stays hidden.
                if (result.size() > 0) {
                    addTopIsland(result.get(0).getSyncProgress());
                } else {
                    addTopIsland(0);
                }
                // addIsland gives every anchor an id from View.generateViewId, which exists only
                // from API level 17 (JELLY_BEAN_MR1). Older devices therefore get the header
                // alone.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) return;
                // always show at least five islands, padding with empty stages
                int size = mList.size();
                // Example: a two-stage schedule gets three blank Stage objects appended, giving
                // five islands. Blank stages have no name, so they draw no tag, and tapping their
                // task shows the no-task toast.
                if (size < 5) {
                    for (int i = 0; i < 5 - size; i++) {
                        mList.add(new ScheduleMixResult.Stage());
                    }
                }
                // Order matters: each call anchors to the views that the previous call appended.
                for (ScheduleMixResult.Stage stage : mList) {
                    addIsland(stage);
                }
            }

            @Override
            public void fail(int code, String msg) {

            }
        });
    }

    /**
     * Rebuilds the header inside mRlContent after removing every child, so each call wipes all
     * islands drawn before it. Inflating with attachToRoot true returns the root, so v is
     * mRlContent itself, and the lookups below search the whole content layout, which now holds
     * only the header. The sync button shows only when syncProgress equals 1; any other value,
     * including the 0 used before data arrives, hides it.
     */
    private void addTopIsland(int syncProgress) {
        mRlContent.removeAllViews();
        View v = LayoutInflater.from(this).inflate(R.layout.item_island_top, mRlContent, true);
        // The off-duty and honour-wall entries of the header layout are hidden on every call.
        v.findViewById(R.id.tv_call_off_duty).setVisibility(View.GONE);
        // The lambda reads the static ids when tapped, not when the listener is created.
        v.findViewById(R.id.tv_intro).setOnClickListener(v1 -> OfflineTrainingDetailActivity.start(this, sTrainId, sApplyId));
        v.findViewById(R.id.tv_honor_wall).setVisibility(View.GONE);
        TextView tv_honor_sync = v.findViewById(R.id.tv_honor_sync);
        if (syncProgress == 1) {
            tv_honor_sync.setVisibility(View.VISIBLE);
            tv_honor_sync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The request uses sTrainId as it is when the button is tapped.
                    RequestUtil.getInstance().syncProgress(BreakthroughActivity.this, sTrainId, new RequestUtil.RequestCallback<SyncProgressResult>() {
                        @Override
                        public void success(SyncProgressResult result) {
                            // A sync that changed something reloads both the title and the
                            // schedule, which redraws the header and every island. Otherwise the
                            // path stays as it is, and only a toast explains why.
                            if (result.isSynced()) {
                                getData();
                                Toast.makeText(BreakthroughActivity.this, R.string.sync_success, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(BreakthroughActivity.this, R.string.no_need_to_sync, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void fail(int code, String msg) {
                            // A failure only shows a generic toast; the code and message are
                            // ignored.
                            Toast.makeText(BreakthroughActivity.this, R.string.failed_to_sync, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } else {
            tv_honor_sync.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one stage as island, task icon, optional name tag and arrow from the previous task.
     * The layout repeats in a cycle of eight, alternating between the right and the left side.
     */
    private void addIsland(ScheduleMixResult.Stage stage) {
        // All four views are created for every stage, even when the tag is hidden or the first
        // stage's arrow gets no image. This is what lets each list grow by exactly one per call.
        ImageView island = new ImageView(this);
        ImageView task = new ImageView(this);
        TextView tag = new TextView(this);
        ImageView arrow = new ImageView(this);

        // The listener captures this stage object, so the page it opens is for the stage passed to
        // this call.
        task.setOnClickListener(v -> {
            // A stage with no actions, such as the padding stages, shows a toast instead of
            // opening the task page.
            if (stage.getStageActionList() == null || stage.getStageActionList().isEmpty()) {
                ToastUtils.showShortToast(R.string.no_task_for_now);
            } else {
                BreakthroughTaskActivity.start(this, sTrainId, stage);
            }
        });
        // Tapping the name tag acts exactly like tapping its task icon.
        tag.setOnClickListener(v -> {
            task.callOnClick();
        });

        // Adding a view without explicit params gives it the RelativeLayout's default WRAP_CONTENT
        // LayoutParams, which is why the casts below succeed. Those params objects are then edited
        // in place. The edits take effect in the layout pass that addView requested, which runs
        // after this method returns on the main thread.
        mRlContent.addView(island);
        mRlContent.addView(task);
        // A blank name keeps the tag out of the layout, and the case code below also skips styling
        // it.
        if (!TextUtils.isEmpty(stage.getStageName())) mRlContent.addView(tag);
        mRlContent.addView(arrow);

        RelativeLayout.LayoutParams pIsland = (RelativeLayout.LayoutParams) island.getLayoutParams();
        RelativeLayout.LayoutParams pTask = (RelativeLayout.LayoutParams) task.getLayoutParams();
        RelativeLayout.LayoutParams pTag = (RelativeLayout.LayoutParams) tag.getLayoutParams();
        RelativeLayout.LayoutParams pArrow = (RelativeLayout.LayoutParams) arrow.getLayoutParams();

        // Anchor for this stage's task and arrow, and for its island from the second stage on. It
        // is null only for the first stage after a reload.
        View lastTask = null;
        if (mTasks.size() > 0) {
            lastTask = mTasks.get(mTasks.size() - 1);
        }

        // The island two entries back sits on the same side, because sides alternate. Only slot 0
        // uses it, to stack its large island under the previous slot-6 island; for example, the
        // ninth stage's island goes below the seventh's.
        View topIsland = null;
        if (mIslands.size() > 1) {
            topIsland = mIslands.get(mIslands.size() - 2);
        }

        // Picks one of eight fixed placements. Example: with 9 islands already placed, 9 % 8 = 1,
        // so the tenth stage uses the left-side case 1. Cases 1 to 7 read lastTask without a null
        // check. That holds because off is nonzero only after at least one stage was added, and
        // mTasks grows with mIslands.
        int off = mIslands.size() % 8;
        switch (off) {
            case 0:
                island.setId(View.generateViewId());
                pIsland.width = (int) getResources().getDimension(R.dimen.webdemen_189);
                pIsland.height = (int) getResources().getDimension(R.dimen.webdemen_200);
                pIsland.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // The first stage has no island above it, so only its top margin from the layout's
                // top edge places it.
                if (topIsland != null) {
                    pIsland.addRule(RelativeLayout.BELOW, topIsland.getId());
                    pIsland.topMargin = (int) getResources().getDimension(R.dimen.webdemen_32);
                } else {
                    pIsland.topMargin = (int) getResources().getDimension(R.dimen.webdemen_32);
                }
                island.setImageDrawable(mIsland_0);
                island.setScaleType(ImageView.ScaleType.FIT_XY);

                task.setId(View.generateViewId());
                pTask.width = (int) getResources().getDimension(R.dimen.webdemen_31);
                pTask.height = (int) getResources().getDimension(R.dimen.webdemen_40);
                // The first task anchors to the top of the layout. Later slot-0 tasks (the ninth
                // stage, the seventeenth, and so on) continue the chain below the previous task.
                if (lastTask != null) {
                    pTask.addRule(RelativeLayout.BELOW, lastTask.getId());
                    pTask.topMargin = (int) getResources().getDimension(R.dimen.webdemen_50);
                } else {
                    pTask.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    pTask.topMargin = (int) getResources().getDimension(R.dimen.webdemen_55);
                }
                // In every slot, tasks have the same size and the same inset from their side.
                // Tasks therefore line up in two columns, and the arrows bridge between them.
                pTask.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                pTask.rightMargin = (int) getResources().getDimension(R.dimen.webdemen_77);
                task.setImageDrawable(mTask);
                task.setScaleType(ImageView.ScaleType.FIT_XY);
                // The tag sits above the task: it aligns with the task's bottom and right edges,
                // then the bottom margin lifts it.
                if (!TextUtils.isEmpty(stage.getStageName())) {
                    pTag.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    pTag.height = (int) getResources().getDimension(R.dimen.webdemen_28);
                    pTag.addRule(RelativeLayout.ALIGN_BOTTOM, task.getId());
                    pTag.addRule(RelativeLayout.ALIGN_RIGHT, task.getId());
                    pTag.bottomMargin = (int) getResources().getDimension(R.dimen.webdemen_44);
                    tag.setPadding(
                            (int) getResources().getDimension(R.dimen.webdemen_8),
                            0,
                            (int) getResources().getDimension(R.dimen.webdemen_8),
                            0
                    );
                    tag.setTextColor(getResources().getColor(R.color.color_333333));
                    tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    tag.setSingleLine();
                    tag.setEllipsize(TextUtils.TruncateAt.END);
                    tag.setBackground(getResources().getDrawable(R.drawable.bg_white_round_edge));
                    tag.setGravity(Gravity.CENTER);
                    tag.setText(getShowingStageName(stage.getStageName()));
                    // Centring needs both measured widths, which exist only after a layout pass,
                    // hence the 200 ms delay. The runnable sets rightMargin to half the width
                    // difference and reapplies the params. Example: a 31 px task and a 71 px tag
                    // give (31 - 71) / 2 = -20, so the tag overhangs the task by 20 px on each
                    // side. If nothing has been measured by then, both widths read 0 and the
                    // margin stays 0.
                    mHandler.postDelayed(() -> {
                        pTag.rightMargin = (task.getMeasuredWidth() - tag.getMeasuredWidth()) / 2;
                        tag.setLayoutParams(pTag);
                    }, 200);
                }

                // The first stage has no previous task, so its arrow gets no id, rules or image.
                // It is still added to the layout and the lists.
                if (lastTask != null) {
                    arrow.setId(View.generateViewId());
                    pArrow.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    pArrow.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    // The left-to-right arrow fills the box between the previous task and this
                    // one. Vertically it runs from below the previous task down to this task's
                    // bottom. Horizontally it runs from the previous task's left edge to this
                    // task's left edge, less the side margins.
                    pArrow.addRule(RelativeLayout.BELOW, lastTask.getId());
                    pArrow.addRule(RelativeLayout.ALIGN_LEFT, lastTask.getId());
                    pArrow.addRule(RelativeLayout.LEFT_OF, task.getId());
                    pArrow.leftMargin = (int) getResources().getDimension(R.dimen.webdemen_15);
                    pArrow.topMargin = (int) getResources().getDimension(R.dimen.webdemen_2);
                    pArrow.rightMargin = (int) getResources().getDimension(R.dimen.webdemen_3);
                    pArrow.addRule(RelativeLayout.ALIGN_BOTTOM, task.getId());
                    arrow.setImageDrawable(mArrowL2R);
                    // FIT_XY stretches the arrow image to that box, so the arrow's shape depends
                    // on the gap between the two tasks.
                    arrow.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                // Appending to the lists last makes the next call see this stage as its lastTask
                // and count it in its slot number.
                mIslands.add(island);
                mTasks.add(task);
                mTags.add(tag);
                mArrows.add(arrow);
                break;

            // Odd slots mirror the even ones. Island and task hug the left edge, and the
            // right-to-left arrow spans from this task's right edge to the previous task's right
            // edge.
            case 1:
                island.setId(View.generateViewId());
                pIsland.width = (int) getResources().getDimension(R.dimen.webdemen_199);
                pIsland.height = (int) getResources().getDimension(R.dimen.webdemen_190);
                pIsland.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // From this slot on, each island is placed below the previous task rather than
                // below an island.
                pIsland.addRule(RelativeLayout.BELOW, lastTask.getId());
                pIsland.topMargin = (int) getResources().getDimension(R.dimen.webdemen_48);
                island.setImageDrawable(mIsland_1);
                island.setScaleType(ImageView.ScaleType.FIT_XY);

                task.setId(View.generateViewId());
                pTask.width = (int) getResources().getDimension(R.dimen.webdemen_31);
                pTask.height = (int) getResources().getDimension(R.dimen.webdemen_40);
                pTask.addRule(RelativeLayout.BELOW, lastTask.getId());
                pTask.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                pTask.topMargin = (int) getResources().getDimension(R.dimen.webdemen_50);
                pTask.leftMargin = (int) getResources().getDimension(R.dimen.webdemen_77);
                task.setImageDrawable(mTask);
                task.setScaleType(ImageView.ScaleType.FIT_XY);

                arrow.setId(View.generateViewId());
                pArrow.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                pArrow.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                pArrow.addRule(RelativeLayout.BELOW, lastTask.getId());
                pArrow.addRule(RelativeLayout.ALIGN_RIGHT, lastTask.getId());
                pArrow.addRule(RelativeLayout.RIGHT_OF, task.getId());
                pArrow.addRule(RelativeLayout.ALIGN_BOTTOM, task.getId());
                pArrow.leftMargin = (int) getResources().getDimension(R.dimen.webdemen_3);
                pArrow.topMargin = (int) getResources().getDimension(R.dimen.webdemen_2);
                pArrow.rightMargin = (int) getResources().getDimension(R.dimen.webdemen_15);
                arrow.setImageDrawable(mArrowR2L);
                arrow.setScaleType(ImageView.ScaleType.FIT_XY);
                if (!TextUtils.isEmpty(stage.getStageName())) {
                    pTag.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    pTag.height = (int) getResources().getDimension(R.dimen.webdemen_28);
                    pTag.addRule(RelativeLayout.ALIGN_BOTTOM, task.getId());
                    pTag.addRule(RelativeLayout.ALIGN_LEFT, task.getId());
                    pTag.bottomMargin = (int) getResources().getDimension(R.dimen.webdemen_44);
                    tag.setPadding(
                            (int) getResources().getDimension(R.dimen.webdemen_8),
                            0,
                            (int) getResources().getDimension(R.dimen.webdemen_8),
                            0
                    );
                    tag.setTextColor(getResources().getColor(R.color.color_333333));
                    tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    tag.setSingleLine();
                    tag.setEllipsize(TextUtils.TruncateAt.END);
                    tag.setBackground(getResources().getDrawable(R.drawable.bg_white_round_edge));
                    tag.setGravity(Gravity.CENTER);
                    tag.setText(getShowingStageName(stage.getStageName()));
                    // On the left side the tag aligns with the task's left edge, so the delayed
                    // centring adjusts leftMargin instead of rightMargin, using the same
                    // half-difference formula.
                    mHandler.postDelayed(() -> {
                        pTag.leftMargin = (task.getMeasuredWidth() - tag.getMeasuredWidth()) / 2;
                        tag.setLayoutParams(pTag);
                    }, 200);
                }
                mIslands.add(island);
                mTasks.add(task);
                mTags.add(tag);
                mArrows.add(arrow);
                break;

            // Slots 2 and 6 use the small right-side island, inset from the edge by a right
            // margin. The two differ only in top margin.
            case 2:
                island.setId(View.generateViewId());
                pIsland.width = (int) getResources().getDimension(R.dimen.webdemen_83);
                pIsland.height = (int) getResources().getDimension(R.dimen.webdemen_86);
                pIsland.addRule(RelativeLayout.BELOW, lastTask.getId());
                pIsland.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                pIsland.topMargin = (int) getResources().getDimension(R.dimen.webdemen_48);
                pIsland.rightMargin = (int) getResources().getDimension(R.dimen.webdemen_63);
                island.setImageDrawable(mIsland_2);
                island.setScaleType(ImageView.ScaleType.FIT_XY);

                task.setId(View.generateViewId());
                pTask.width = (int) getResources().getDimension(R.dimen.webdemen_31);
                pTask.height = (int) getResources().getDimension(R.dimen.webdemen_40);
                pTask.addRule(RelativeLayout.BELOW, lastTask.getId());
                pTask.topMargin = (int) getResources().getDimension(R.dimen.webdemen_50);
                pTask.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                pTask.rightMargin = (int) getResources().getDimension(R.dimen.webdemen_77);
                task.setImageDrawable(mTask);
                task.setScaleType(ImageView.ScaleType.FIT_XY);

                arrow.setId(View.generateViewId());
                pArrow.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                pArrow.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                pArrow.addRule(RelativeLayout.BELOW, lastTask.getId());
                pArrow.addRule(RelativeLayout.ALIGN_LEFT, lastTask.getId());
                pArrow.addRule(RelativeLayout.LEFT_OF, task.getId());
                pArrow.leftMargin = (int) getResources().getDimension(R.dimen.webdemen_15);
                pArrow.topMargin = (int) getResources().getDimension(R.dimen.webdemen_2);
                pArrow.rightMargin = (int) getResources().getDimension(R.dimen.webdemen_3);
                pArrow.addRule(RelativeLayout.ALIGN_BOTTOM, task.getId());
                arrow.setImageDrawable(mArrowL2R);
                arrow.setScaleType(ImageView.ScaleType.FIT_XY);
                if (!TextUtils.isEmpty(stage.getStageName())) {
                    pTag.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    pTag.height = (int) getResources().getDimension(R.dimen.webdemen_28);
                    pTag.addRule(RelativeLayout.ALIGN_BOTTOM, task.getId());
                    pTag.addRule(RelativeLayout.ALIGN_RIGHT, task.getId());
                    pTag.bottomMargin = (int) getResources().getDimension(R.dimen.webdemen_44);
                    tag.setPadding(
                            (int) getResources().getDimension(R.dimen.webdemen_8),
                            0,
                            (int) getResources().getDimension(R.dimen.webdemen_8),
                            0
                    );
                    tag.setTextColor(getResources().getColor(R.color.color_333333));
                    tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    tag.setSingleLine();
                    tag.setEllipsize(TextUtils.TruncateAt.END);
                    tag.setBackground(getResources().getDrawable(R.drawable.bg_white_round_edge));
                    tag.setGravity(Gravity.CENTER);
                    tag.setText(getShowingStageName(stage.getStageName()));
                    mHandler.postDelayed(() -> {
                        pTag.rightMargin = (task.getMeasuredWidth() - tag.getMeasuredWidth()) / 2;
                        tag.setLayoutParams(pTag);
                    }, 200);
                }
                mIslands.add(island);
                mTasks.add(task);
                mTags.add(tag);
                mArrows.add(arrow);
                break;

            // Slots 3 and 7 use the small left-side island with a left inset. They differ in top
            // margin and in which field supplies the drawable, though both fields hold the same
            // object.
            case 3:
                island.setId(View.generateViewId());
                pIsland.width = (int) getResources().getDimension(R.dimen.webdemen_85);
                pIsland.height = (int) getResources().getDimension(R.dimen.webdemen_90);
                pIsland.addRule(RelativeLayout.BELOW, lastTask.getId());
                pIsland.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                pIsland.leftMargin = (int) getResources().getDimension(R.dimen.webdemen_38);
                pIsland.topMargin = (int) getResources().getDimension(R.dimen.webdemen_64);
                island.setImageDrawable(mIsland_3);
                island.setScaleType(ImageView.ScaleType.FIT_XY);

                task.setId(View.generateViewId());
                pTask.width = (int) getResources().getDimension(R.dimen.webdemen_31);
                pTask.height = (int) getResources().getDimension(R.dimen.webdemen_40);
                pTask.addRule(RelativeLayout.BELOW, lastTask.getId());
                pTask.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                pTask.topMargin = (int) getResources().getDimension(R.dimen.webdemen_50);
                pTask.leftMargin = (int) getResources().getDimension(R.dimen.webdemen_77);
                task.setImageDrawable(mTask);
                task.setScaleType(ImageView.ScaleType.FIT_XY);

                arrow.setId(View.generateViewId());
                pArrow.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                pArrow.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                pArrow.addRule(RelativeLayout.BELOW, lastTask.getId());
                pArrow.addRule(RelativeLayout.ALIGN_RIGHT, lastTask.getId());
                pArrow.addRule(RelativeLayout.RIGHT_OF, task.getId());
                pArrow.leftMargin = (int) getResources().getDimension(R.dimen.webdemen_3);
                pArrow.topMargin = (int) getResources().getDimension(R.dimen.webdemen_2);
                pArrow.rightMargin = (int) getResources().getDimension(R.dimen.webdemen_15);
                pArrow.addRule(RelativeLayout.ALIGN_BOTTOM, task.getId());
                arrow.setImageDrawable(mArrowR2L);
                arrow.setScaleType(ImageView.ScaleType.FIT_XY);
                if (!TextUtils.isEmpty(stage.getStageName())) {
                    pTag.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    pTag.height = (int) getResources().getDimension(R.dimen.webdemen_28);
                    pTag.addRule(RelativeLayout.ALIGN_BOTTOM, task.getId());
                    pTag.addRule(RelativeLayout.ALIGN_LEFT, task.getId());
                    pTag.bottomMargin = (int) getResources().getDimension(R.dimen.webdemen_44);
                    tag.setPadding(
                            (int) getResources().getDimension(R.dimen.webdemen_8),
                            0,
                            (int) getResources().getDimension(R.dimen.webdemen_8),
                            0
                    );
                    tag.setTextColor(getResources().getColor(R.color.color_333333));
                    tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    tag.setSingleLine();
                    tag.setEllipsize(TextUtils.TruncateAt.END);
                    tag.setBackground(getResources().getDrawable(R.drawable.bg_white_round_edge));
                    tag.setGravity(Gravity.CENTER);
                    tag.setText(getShowingStageName(stage.getStageName()));
                    mHandler.postDelayed(() -> {
                        pTag.leftMargin = (task.getMeasuredWidth() - tag.getMeasuredWidth()) / 2;
                        tag.setLayoutParams(pTag);
                    }, 200);
                }
                mIslands.add(island);
                mTasks.add(task);
                mTags.add(tag);
                mArrows.add(arrow);
                break;

            case 4:
                island.setId(View.generateViewId());
                pIsland.width = (int) getResources().getDimension(R.dimen.webdemen_200);
                pIsland.height = (int) getResources().getDimension(R.dimen.webdemen_245);
                pIsland.addRule(RelativeLayout.BELOW, lastTask.getId());
                // The negative top margin moves this tall island's top edge above the previous
                // task's bottom edge, so the two overlap vertically.
                pIsland.topMargin = -(int) getResources().getDimension(R.dimen.webdemen_27);
                pIsland.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                island.setImageDrawable(mIsland_4);
                island.setScaleType(ImageView.ScaleType.FIT_XY);

                task.setId(View.generateViewId());
                pTask.width = (int) getResources().getDimension(R.dimen.webdemen_31);
                pTask.height = (int) getResources().getDimension(R.dimen.webdemen_40);
                pTask.addRule(RelativeLayout.BELOW, lastTask.getId());
                pTask.topMargin = (int) getResources().getDimension(R.dimen.webdemen_50);
                pTask.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                pTask.rightMargin = (int) getResources().getDimension(R.dimen.webdemen_77);
                task.setImageDrawable(mTask);
                task.setScaleType(ImageView.ScaleType.FIT_XY);

                arrow.setId(View.generateViewId());
                pArrow.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                pArrow.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                lastTask = mTasks.get(mTasks.size() - 1);
                pArrow.addRule(RelativeLayout.BELOW, lastTask.getId());
                pArrow.addRule(RelativeLayout.ALIGN_LEFT, lastTask.getId());
                pArrow.addRule(RelativeLayout.LEFT_OF, task.getId());
                pArrow.leftMargin = (int) getResources().getDimension(R.dimen.webdemen_15);
                pArrow.topMargin = (int) getResources().getDimension(R.dimen.webdemen_2);
                pArrow.rightMargin = (int) getResources().getDimension(R.dimen.webdemen_3);
                pArrow.addRule(RelativeLayout.ALIGN_BOTTOM, task.getId());
                arrow.setImageDrawable(mArrowL2R);
                arrow.setScaleType(ImageView.ScaleType.FIT_XY);
                if (!TextUtils.isEmpty(stage.getStageName())) {
                    pTag.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    pTag.height = (int) getResources().getDimension(R.dimen.webdemen_28);
                    pTag.addRule(RelativeLayout.ALIGN_BOTTOM, task.getId());
                    pTag.addRule(RelativeLayout.ALIGN_RIGHT, task.getId());
                    pTag.bottomMargin = (int) getResources().getDimension(R.dimen.webdemen_44);
                    tag.setPadding(
                            (int) getResources().getDimension(R.dimen.webdemen_8),
                            0,
                            (int) getResources().getDimension(R.dimen.webdemen_8),
                            0
                    );
                    tag.setTextColor(getResources().getColor(R.color.color_333333));
                    tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    tag.setSingleLine();
                    tag.setEllipsize(TextUtils.TruncateAt.END);
                    tag.setBackground(getResources().getDrawable(R.drawable.bg_white_round_edge));
                    tag.setGravity(Gravity.CENTER);
                    tag.setText(getShowingStageName(stage.getStageName()));
                    mHandler.postDelayed(() -> {
                        pTag.rightMargin = (task.getMeasuredWidth() - tag.getMeasuredWidth()) / 2;
                        tag.setLayoutParams(pTag);
                    }, 200);
                }
                mIslands.add(island);
                mTasks.add(task);
                mTags.add(tag);
                mArrows.add(arrow);
                break;

            case 5:
                island.setId(View.generateViewId());
                pIsland.width = (int) getResources().getDimension(R.dimen.webdemen_200);
                pIsland.height = (int) getResources().getDimension(R.dimen.webdemen_230);
                pIsland.addRule(RelativeLayout.BELOW, lastTask.getId());
                pIsland.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // Negative again but smaller than in slot 4, so this island starts only slightly
                // above the previous task's bottom edge.
                pIsland.topMargin = -(int) getResources().getDimension(R.dimen.webdemen_9);
                island.setImageDrawable(mIsland_5);
                island.setScaleType(ImageView.ScaleType.FIT_XY);

                task.setId(View.generateViewId());
                pTask.width = (int) getResources().getDimension(R.dimen.webdemen_31);
                pTask.height = (int) getResources().getDimension(R.dimen.webdemen_40);
                pTask.addRule(RelativeLayout.BELOW, lastTask.getId());
                pTask.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                pTask.topMargin = (int) getResources().getDimension(R.dimen.webdemen_50);
                pTask.leftMargin = (int) getResources().getDimension(R.dimen.webdemen_77);
                task.setImageDrawable(mTask);
                task.setScaleType(ImageView.ScaleType.FIT_XY);

                arrow.setId(View.generateViewId());
                pArrow.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                pArrow.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                pArrow.addRule(RelativeLayout.BELOW, lastTask.getId());
                pArrow.addRule(RelativeLayout.ALIGN_RIGHT, lastTask.getId());
                pArrow.addRule(RelativeLayout.RIGHT_OF, task.getId());
                pArrow.leftMargin = (int) getResources().getDimension(R.dimen.webdemen_3);
                pArrow.topMargin = (int) getResources().getDimension(R.dimen.webdemen_2);
                pArrow.rightMargin = (int) getResources().getDimension(R.dimen.webdemen_15);
                pArrow.addRule(RelativeLayout.ALIGN_BOTTOM, task.getId());
                arrow.setImageDrawable(mArrowR2L);
                arrow.setScaleType(ImageView.ScaleType.FIT_XY);
                if (!TextUtils.isEmpty(stage.getStageName())) {
                    pTag.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    pTag.height = (int) getResources().getDimension(R.dimen.webdemen_28);
                    pTag.addRule(RelativeLayout.ALIGN_BOTTOM, task.getId());
                    pTag.addRule(RelativeLayout.ALIGN_LEFT, task.getId());
                    pTag.bottomMargin = (int) getResources().getDimension(R.dimen.webdemen_44);
                    tag.setPadding(
                            (int) getResources().getDimension(R.dimen.webdemen_8),
                            0,
                            (int) getResources().getDimension(R.dimen.webdemen_8),
                            0
                    );
                    tag.setTextColor(getResources().getColor(R.color.color_333333));
                    tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    tag.setSingleLine();
                    tag.setEllipsize(TextUtils.TruncateAt.END);
                    tag.setBackground(getResources().getDrawable(R.drawable.bg_white_round_edge));
                    tag.setGravity(Gravity.CENTER);
                    tag.setText(getShowingStageName(stage.getStageName()));
                    mHandler.postDelayed(() -> {
                        pTag.leftMargin = (task.getMeasuredWidth() - tag.getMeasuredWidth()) / 2;
                        tag.setLayoutParams(pTag);
                    }, 200);
                }
                mIslands.add(island);
                mTasks.add(task);
                mTags.add(tag);
                mArrows.add(arrow);
                break;

            case 6:
                island.setId(View.generateViewId());
                pIsland.width = (int) getResources().getDimension(R.dimen.webdemen_83);
                pIsland.height = (int) getResources().getDimension(R.dimen.webdemen_86);
                pIsland.addRule(RelativeLayout.BELOW, lastTask.getId());
                pIsland.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                pIsland.topMargin = (int) getResources().getDimension(R.dimen.webdemen_50);
                pIsland.rightMargin = (int) getResources().getDimension(R.dimen.webdemen_63);
                // Reads mIsland_2 directly; mIsland_6 refers to the same object.
                island.setImageDrawable(mIsland_2);
                island.setScaleType(ImageView.ScaleType.FIT_XY);

                task.setId(View.generateViewId());
                pTask.width = (int) getResources().getDimension(R.dimen.webdemen_31);
                pTask.height = (int) getResources().getDimension(R.dimen.webdemen_40);
                pTask.addRule(RelativeLayout.BELOW, lastTask.getId());
                pTask.topMargin = (int) getResources().getDimension(R.dimen.webdemen_50);
                pTask.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                pTask.rightMargin = (int) getResources().getDimension(R.dimen.webdemen_77);
                task.setImageDrawable(mTask);
                task.setScaleType(ImageView.ScaleType.FIT_XY);

                arrow.setId(View.generateViewId());
                pArrow.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                pArrow.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                pArrow.addRule(RelativeLayout.BELOW, lastTask.getId());
                pArrow.addRule(RelativeLayout.ALIGN_LEFT, lastTask.getId());
                pArrow.addRule(RelativeLayout.LEFT_OF, task.getId());
                pArrow.leftMargin = (int) getResources().getDimension(R.dimen.webdemen_15);
                pArrow.topMargin = (int) getResources().getDimension(R.dimen.webdemen_2);
                pArrow.rightMargin = (int) getResources().getDimension(R.dimen.webdemen_3);
                pArrow.addRule(RelativeLayout.ALIGN_BOTTOM, task.getId());
                arrow.setImageDrawable(mArrowL2R);
                arrow.setScaleType(ImageView.ScaleType.FIT_XY);
                if (!TextUtils.isEmpty(stage.getStageName())) {
                    pTag.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    pTag.height = (int) getResources().getDimension(R.dimen.webdemen_28);
                    pTag.addRule(RelativeLayout.ALIGN_BOTTOM, task.getId());
                    pTag.addRule(RelativeLayout.ALIGN_RIGHT, task.getId());
                    pTag.bottomMargin = (int) getResources().getDimension(R.dimen.webdemen_44);
                    tag.setPadding(
                            (int) getResources().getDimension(R.dimen.webdemen_8),
                            0,
                            (int) getResources().getDimension(R.dimen.webdemen_8),
                            0
                    );
                    tag.setTextColor(getResources().getColor(R.color.color_333333));
                    tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    tag.setSingleLine();
                    tag.setEllipsize(TextUtils.TruncateAt.END);
                    tag.setBackground(getResources().getDrawable(R.drawable.bg_white_round_edge));
                    tag.setGravity(Gravity.CENTER);
                    tag.setText(getShowingStageName(stage.getStageName()));
                    mHandler.postDelayed(() -> {
                        pTag.rightMargin = (task.getMeasuredWidth() - tag.getMeasuredWidth()) / 2;
                        tag.setLayoutParams(pTag);
                    }, 200);
                }
                mIslands.add(island);
                mTasks.add(task);
                mTags.add(tag);
                mArrows.add(arrow);
                break;

            case 7:
                island.setId(View.generateViewId());
                pIsland.width = (int) getResources().getDimension(R.dimen.webdemen_85);
                pIsland.height = (int) getResources().getDimension(R.dimen.webdemen_90);
                pIsland.addRule(RelativeLayout.BELOW, lastTask.getId());
                pIsland.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                pIsland.leftMargin = (int) getResources().getDimension(R.dimen.webdemen_38);
                pIsland.topMargin = (int) getResources().getDimension(R.dimen.webdemen_52);
                island.setImageDrawable(mIsland_7);
                island.setScaleType(ImageView.ScaleType.FIT_XY);

                task.setId(View.generateViewId());
                pTask.width = (int) getResources().getDimension(R.dimen.webdemen_31);
                pTask.height = (int) getResources().getDimension(R.dimen.webdemen_40);
                pTask.addRule(RelativeLayout.BELOW, lastTask.getId());
                pTask.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                pTask.topMargin = (int) getResources().getDimension(R.dimen.webdemen_50);
                pTask.leftMargin = (int) getResources().getDimension(R.dimen.webdemen_77);
                task.setImageDrawable(mTask);
                task.setScaleType(ImageView.ScaleType.FIT_XY);

                arrow.setId(View.generateViewId());
                pArrow.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                pArrow.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                pArrow.addRule(RelativeLayout.BELOW, lastTask.getId());
                pArrow.addRule(RelativeLayout.ALIGN_RIGHT, lastTask.getId());
                pArrow.addRule(RelativeLayout.RIGHT_OF, task.getId());
                pArrow.leftMargin = (int) getResources().getDimension(R.dimen.webdemen_3);
                pArrow.topMargin = (int) getResources().getDimension(R.dimen.webdemen_2);
                pArrow.rightMargin = (int) getResources().getDimension(R.dimen.webdemen_15);
                pArrow.addRule(RelativeLayout.ALIGN_BOTTOM, task.getId());
                arrow.setImageDrawable(mArrowR2L);
                arrow.setScaleType(ImageView.ScaleType.FIT_XY);
                if (!TextUtils.isEmpty(stage.getStageName())) {
                    pTag.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    pTag.height = (int) getResources().getDimension(R.dimen.webdemen_28);
                    pTag.addRule(RelativeLayout.ALIGN_BOTTOM, task.getId());
                    pTag.addRule(RelativeLayout.ALIGN_LEFT, task.getId());
                    pTag.bottomMargin = (int) getResources().getDimension(R.dimen.webdemen_44);
                    tag.setPadding(
                            (int) getResources().getDimension(R.dimen.webdemen_8),
                            0,
                            (int) getResources().getDimension(R.dimen.webdemen_8),
                            0
                    );
                    tag.setTextColor(getResources().getColor(R.color.color_333333));
                    tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    tag.setSingleLine();
                    tag.setEllipsize(TextUtils.TruncateAt.END);
                    tag.setBackground(getResources().getDrawable(R.drawable.bg_white_round_edge));
                    tag.setGravity(Gravity.CENTER);
                    tag.setText(getShowingStageName(stage.getStageName()));
                    mHandler.postDelayed(() -> {
                        pTag.leftMargin = (task.getMeasuredWidth() - tag.getMeasuredWidth()) / 2;
                        tag.setLayoutParams(pTag);
                    }, 200);
                }
                mIslands.add(island);
                mTasks.add(task);
                mTags.add(tag);
                mArrows.add(arrow);
                break;
        }
    }

    /**
     * Shortens names to fit the single-line tag. Up to nine characters pass unchanged; longer
     * names become their first eight characters plus three dots. Example: the ten-character name
     * ABCDEFGHIJ becomes ABCDEFGH..., eleven characters long. Lengths count UTF-16 char units, not
     * visible characters. A null or empty name returns an empty string, though the callers here
     * only pass non-empty names.
     */
    private String getShowingStageName(String stageName) {
        if (TextUtils.isEmpty(stageName)) return "";
        if (stageName.length() > 9) {
            return stageName.substring(0, 8) + "...";
        } else {
            return stageName;
        }
    }

}
