/*
 * Shows the summary block of a course or knowledge page: price, title, score, learner and like
 * counts, the main lecturer, credit and hour goals, the source author, the description and up to
 * three exercises. The constructor inflates the layout into this view and caches each child.
 * setData then fills or hides each section from one CourseDetailModel.Data, keeps that model in
 * mData and ends by reporting page performance. onClick reads mData to open lecturer, author or
 * exercise screens and log the tap, so taps before the first setData, or after binding null, do
 * nothing. setLikeCount and setLearnCredit later refresh single lines without rebinding.
 */
package com.zalmevik.hiclass.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.ContributorKnowledgeActivity;
import com.zalmevik.hiclass.activity.KnowledgeExerciseActivity;
import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.util.CountUtil;
import com.zalmevik.hiclass.util.ImageUtil;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.util.LearningRecordUtil;
import com.zalmevik.hiclass.util.RightsUtil;
import com.zalmevik.hiclass.utils.FilletTransformation;

import java.util.Locale;

public class KnowledgeInfoView extends LinearLayout implements View.OnClickListener {

    private static String TAG = KnowledgeInfoView.class.getSimpleName();

    private Context mContext;
    /**
     * Model from the latest setData call, null included; onClick returns at once while it is null.
     */
    private CourseDetailModel.Data mData = null;
    //上半部分
    private TextView mTvPrice;
    private TextView mTvTitle;
    private TextView mTvScore;
    private TextView mTvLearnCount;
    private ImageView mIvLike;
    private TextView mTvLikeCount;
    /**
     * Exact like count behind mTvLikeCount, so one-step changes from setLikeCount work on the
     * number rather than on the displayed, possibly abbreviated text; setData sets it from the
     * model or to 0.
     */
    private long mLikeCount = 0;
    //主讲人
    private RelativeLayout mRlContributor;
    private ImageView mIvContributor;
    private TextView mTvContributor;
    private TextView mTvContributorPosition;
    private ImageView mIvContributorMore;
    //积分 学时
    private TextView mTvDescription;
    //课程描述
    private RelativeLayout mRlAuthor;
    private TextView mTvAuthorTitle;
    private TextView mTvAuthor;
    private TextView mTvAuthorPosition;
    private ExpandableTextView mExpandTextView;
    private TextView mTvNoDesc;
    //练习题
    private LinearLayout mLlExam;
    private TextView mTvExamTitle;
    private TextView mTvExamMore;
    private ImageView mIvExamMore;
    private LinearLayout mLlExamFirst;
    private TextView mTvExamFirst;
    private TextView mTvExamInfoFirst;
    private LinearLayout mLlExamSecond;
    private TextView mTvExamSecond;
    private TextView mTvExamInfoSecond;
    private LinearLayout mLlExamThird;
    private TextView mTvExamThird;
    private TextView mTvExamInfoThird;
    private View mVDividerFirst;
    private View mVDividerSecond;
    //关联讲师
    private View mVDividerLecturer;
    private TextView mTvLecturerTitle;

    public KnowledgeInfoView(Context context) {
        this(context, null);
    }

    public KnowledgeInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating with this view as the root attaches the layout's children to it, which is why the
     * findViewById calls below find them. The exercise rows and the more controls get their click
     * listener once here; the lecturer and author rows get theirs only in setData, when those
     * sections have data.
     */
    public KnowledgeInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_knowledge_info, this);
        mTvPrice = findViewById(R.id.tv_price);
        mTvTitle = findViewById(R.id.tv_title);
        mTvScore = findViewById(R.id.tv_score);
        mTvLearnCount = findViewById(R.id.tv_learn_count);
        mIvLike = findViewById(R.id.iv_like);
        mTvLikeCount = findViewById(R.id.tv_like_count);
        mRlContributor = findViewById(R.id.rl_contributor);
        mIvContributor = findViewById(R.id.iv_contributor);
        mTvContributor = findViewById(R.id.tv_contributor);
        mTvContributorPosition = findViewById(R.id.tv_contributor_position);
        mIvContributorMore = findViewById(R.id.iv_contributor_more);
        mTvDescription = findViewById(R.id.tv_description);
        mRlAuthor = findViewById(R.id.rl_author);
        mTvAuthorTitle = findViewById(R.id.tv_author_title);
        mTvAuthor = findViewById(R.id.tv_author);
        mTvAuthorPosition = findViewById(R.id.tv_author_position);
        mExpandTextView = findViewById(R.id.expand_text_view);
        mTvNoDesc = findViewById(R.id.tv_no_desc);
        mLlExam = findViewById(R.id.ll_exam);
        mTvExamTitle = findViewById(R.id.tv_exam_title);
        mTvExamMore = findViewById(R.id.tv_exam_more);
        mIvExamMore = findViewById(R.id.iv_exam_more);
        mLlExamFirst = findViewById(R.id.ll_exam_first);
        mTvExamFirst = findViewById(R.id.tv_exam_first);
        mTvExamInfoFirst = findViewById(R.id.tv_exam_info_first);
        mLlExamSecond = findViewById(R.id.ll_exam_second);
        mTvExamSecond = findViewById(R.id.tv_exam_second);
        mTvExamInfoSecond = findViewById(R.id.tv_exam_info_second);
        mLlExamThird = findViewById(R.id.ll_exam_third);
        mTvExamThird = findViewById(R.id.tv_exam_third);
        mTvExamInfoThird = findViewById(R.id.tv_exam_info_third);
        mVDividerFirst = findViewById(R.id.v_divider_first);
        mVDividerSecond = findViewById(R.id.v_divider_second);
        mVDividerLecturer = findViewById(R.id.v_divider_lecturer);
        mTvLecturerTitle = findViewById(R.id.tv_lecturer_title);


        mTvExamMore.setOnClickListener(this);
        mIvExamMore.setOnClickListener(this);
        mLlExamFirst.setOnClickListener(this);
        mLlExamSecond.setOnClickListener(this);
        mLlExamThird.setOnClickListener(this);
    }


    /**
     * Binds one course model; gsonRes is the learning record and only decides whether the price
     * may be hidden outright. Null data or missing base info takes the placeholder branch at the
     * end instead.
     */
    public void setData(CourseDetailModel.Data data, LearningRecordUtil gsonRes) {
        mData = data;
        if (mData != null && mData.getBaseInfo() != null) {
            CourseDetailModel.BaseInfo baseInfo = mData.getBaseInfo();

            // The price is hidden outright when a learning record exists and both groups hold:
            // some ID above 0 or a type other than 7, and a train-info ID above 0 or a type other
            // than 6. For example type 7 with both IDs 0, or type 6 with only a course ID, falls
            // through to the rights check, as does a null gsonRes.
            if ((gsonRes != null && gsonRes.getRecord() != null
                    && (gsonRes.getRecord().getTrainInfoId() > 0 ||
                        gsonRes.getRecord().getCourseKLDId() > 0 || baseInfo.getType() != 7)) &&
                    (gsonRes.getRecord().getTrainInfoId() > 0 || baseInfo.getType() != 6)) {
                mTvPrice.setVisibility(View.GONE);
            } else {
                int rightType = baseInfo.getRightType();
                Log.d(TAG, "setData: rightType" + rightType);
                if (rightType == RightsUtil.RightType.RIGHT_NO_RIGHT) {
                    mTvPrice.setVisibility(View.VISIBLE);
                    // Price arrives in hundredths, so 1990 becomes 19.9 before R.string.price_f
                    // formats it.
                    Double d = (double) mData.getBaseInfo().getPrice() / 100;
                    mTvPrice.setText(getResources().getString(R.string.price_f, d));
                } else {
                    mTvPrice.setVisibility(View.GONE);
                }
            }
            //课程信息
            if (baseInfo != null) {
                //课程标题
                mTvTitle.setText(baseInfo.getName());
                //评分
                mTvScore.setText(getResources().getString(R.string.s_score,
                        CountUtil.getInstance().getCountString(getContext(), baseInfo.getScore(), 2, true)));
                //学习量
                mTvLearnCount.setText(getResources().getString(R.string.s_learn_count,
                        CountUtil.getInstance().getCountString(getContext(), baseInfo.getLearnersNum(), 2, true)));
                //点赞数
                mLikeCount = baseInfo.getUserLikeNum();
                // Text comes from getLikeCount, so counts above 1000 show abbreviated while
                // mLikeCount keeps the exact value.
                mTvLikeCount.setText(getLikeCount(mLikeCount));
                //主讲人
                CourseDetailModel.Customer customer = baseInfo.getMasterLecturer();
                // The lecturer row, its title and its divider show only with a non-empty name;
                // otherwise all three are hidden.
                if (customer != null && !TextUtils.isEmpty(customer.getName())) {
                    String name = customer.getName();
                    mTvLecturerTitle.setVisibility(View.VISIBLE);
                    mRlContributor.setVisibility(View.VISIBLE);
                    mVDividerLecturer.setVisibility(View.VISIBLE);
                    // Avatar requests round corners with a FilletTransformation of 4, skip Glide's
                    // memory cache and show the shape placeholder while loading.
                    FilletTransformation transformation = new FilletTransformation(4);
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.shape_placeholder_bg)
                            .error(R.drawable.shape_placeholder_bg)
                            .skipMemoryCache(true)
                            .transform(transformation);

                    if (!TextUtils.isEmpty(name)) {
                        // With a name present, a name-based default head from ImageUtil is set as
                        // the error image after the shape, so a failed avatar load shows that
                        // instead.
                        options.error(ImageUtil.getNameDefaultHead(name));
                    }

                    Glide.with(this).load(customer.getPicUrl())
                            .apply(options)
                            .into(mIvContributor);

                    mTvContributor.setText(customer.getName());

                    mTvContributorPosition.setText(customer.getPositions());

                    // The row becomes clickable only on this branch; onClick then opens the
                    // contributor screen with getMasterLecturer().
                    mRlContributor.setOnClickListener(this);
                } else {
                    mTvLecturerTitle.setVisibility(View.GONE);
                    mRlContributor.setVisibility(View.GONE);
                    mVDividerLecturer.setVisibility(View.GONE);
                }
                //描述 积分 学时目标
                mTvDescription.setText(getResources().getString(R.string.score_time_target,
                        baseInfo.getCredit(), baseInfo.getCreditHoursUsed(), baseInfo.getCreditHours()));

                //课程来源
                CourseDetailModel.Author author = baseInfo.getAuthor();
                if (author != null) {
                    mRlAuthor.setVisibility(VISIBLE);

                        /*0：自有课程 1：渠道课程 2：外部链接*/
                    if ("2".equals(author.getType())) {
                        mTvAuthor.setText(author.getName());
                        mTvAuthorPosition.setVisibility(View.GONE);
                    } else if ( author.getCustomer() != null) {
                        mTvAuthor.setText(author.getCustomer().getName());
                        mTvAuthorPosition.setText(author.getCustomer().getPositions());
                        mRlAuthor.setOnClickListener(this);
                    } else {
                        mRlAuthor.setVisibility(GONE);
                    }
                } else {
                    mRlAuthor.setVisibility(GONE);
                }


                //课程简介
                if(TextUtils.isEmpty(baseInfo.getDesc())){
                    // A null or empty description swaps the expandable text for the no-description
                    // label.
                    mExpandTextView.setVisibility(GONE);
                    mTvNoDesc.setVisibility(VISIBLE);
                }else {
                    mExpandTextView.setText(baseInfo.getDesc());
                    mExpandTextView.setVisibility(VISIBLE);
                    mTvNoDesc.setVisibility(GONE);
                }

            }

            //练习题
            if (mData.getExerciseList() != null && mData.getExerciseList().size() > 0) {

                // Rows fill in list order, up to three. For example 5 exercises show three rows
                // plus the more text and arrow; 2 exercises show the first two rows and hide the
                // third row and both more controls.
                mVDividerSecond.setVisibility(VISIBLE);
                mLlExam.setVisibility(VISIBLE);
                mTvExamTitle.setText(getResources().getString(R.string.practice_question));
                if (mData.getExerciseList().size() > 0) {
                    mLlExamFirst.setVisibility(VISIBLE);
                    mTvExamFirst.setText(getExerciseTitle(mData.getExerciseList().get(0)));
                    mTvExamInfoFirst.setText(getExerciseInfo(mData.getExerciseList().get(0)));
                } else {
                    mLlExamFirst.setVisibility(GONE);
                }
                if (mData.getExerciseList().size() > 1) {
                    mLlExamSecond.setVisibility(VISIBLE);
                    mTvExamSecond.setText(getExerciseTitle(mData.getExerciseList().get(1)));
                    mTvExamInfoSecond.setText(getExerciseInfo(mData.getExerciseList().get(1)));
                } else {
                    mLlExamSecond.setVisibility(GONE);
                }
                if (mData.getExerciseList().size() > 2) {
                    mLlExamThird.setVisibility(VISIBLE);
                    mTvExamThird.setText(getExerciseTitle(mData.getExerciseList().get(2)));
                    mTvExamInfoThird.setText(getExerciseInfo(mData.getExerciseList().get(2)));
                } else {
                    mLlExamThird.setVisibility(GONE);
                }
                if (mData.getExerciseList().size() > 3) {
                    mIvExamMore.setVisibility(VISIBLE);
                    mTvExamMore.setVisibility(VISIBLE);
                } else {
                    mIvExamMore.setVisibility(GONE);
                    mTvExamMore.setVisibility(GONE);
                }
            } else {
                // A null or empty list hides the whole exercise block, the divider above it and
                // each row.
                mVDividerSecond.setVisibility(GONE);
                mLlExam.setVisibility(GONE);
                mLlExamFirst.setVisibility(GONE);
                mLlExamSecond.setVisibility(GONE);
                mLlExamThird.setVisibility(GONE);
            }
        } else {
            //课程信息
            //课程标题
            mTvTitle.setText("-");
            //评分
            mTvScore.setText(getResources().getString(R.string.s_score, "0"));
            //学习量
            mTvLearnCount.setText(getResources().getString(R.string.s_learn_count, "0"));
            //点赞数
            mLikeCount = 0;
            // Text and mLikeCount both go to 0, so a later setLikeCount counts from zero.
            mTvLikeCount.setText("0");

            // Only the price and exercise views are reset here; the lecturer, author, credit and
            // description sections keep whatever an earlier call showed.
            mTvPrice.setVisibility(View.GONE);
            mLlExam.setVisibility(GONE);
            mLlExamFirst.setVisibility(GONE);
            mLlExamSecond.setVisibility(GONE);
            mLlExamThird.setVisibility(GONE);
        }

        // Runs after every bind, including the null-data branch, so each setData call reports
        // once.
        PagePerformanceReporter.getInstance().report(mContext,PageFunctionType.FUNC_SECONDARY_PAGE);
    }


    /**
     * Rewrites only the credit and hours line, letting a caller refresh progress without rebinding
     * the model.
     */
    public void setLearnCredit(String credit, int hoursUsed, int hours) {
        if (mTvDescription != null) {
            mTvDescription.setText(getResources().getString(R.string.score_time_target,
                    credit, hoursUsed, hours));
        }
    }

    /**
     * Counts above 1000 become thousands with two decimals and a k, in the default locale's
     * decimal format: 1500 gives "1.50k" and 999999 gives "1000.00k", while exactly 1000 stays
     * "1000". Negative counts print as they are. If formatting throws, "0" is returned.
     */
    private String getLikeCount(long count) {

        String showCount = "0";
        try {
            if (count > 1000) {
                showCount = String.format(Locale.getDefault(), "%.2fk", (float) count / 1000);
            } else {
                showCount = String.valueOf(count);
            }
        } catch (Exception e) {

        }

        return showCount;
    }

    /**
     * Adjusts the like count last shown on screen, not the model.
     */
    public void setLikeCount(Boolean like) {
        // Does nothing while the like text is empty; setData always leaves it non-empty. Liking
        // adds one, and unliking subtracts one but stops at 0, so 0 stays 0. A null argument fails
        // on unboxing, and the catch only logs it.
        if (mTvLikeCount != null && !TextUtils.isEmpty(mTvLikeCount.getText().toString())) {
            try {
                // The count is kept as a number, so abbreviated text (for example "1.50k") is
                // never parsed.
                long count = mLikeCount;
                if (like) {
                    mLikeCount = count + 1;
                } else {
                    mLikeCount = count - 1 >= 0 ? count - 1 : 0;
                }
                mTvLikeCount.setText(getLikeCount(mLikeCount));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null exercise gives an empty title.
     */
    private String getExerciseTitle(CourseDetailModel.Exercise exercise) {
        if (exercise != null) {
            return exercise.getExerciseName();
        }

        return "";
    }

    /**
     * A null exercise is shown as 0 participants through s_participate.
     */
    private String getExerciseInfo(CourseDetailModel.Exercise exercise) {
        int value = 0;
        if (exercise != null) {
            value = exercise.getParticipantNum();
        }

        return getResources().getString(R.string.s_participate, value);
    }

    /**
     * Reads the name from the recommend's course info, which must be present whenever recommend is
     * non-null; a null recommend gives an empty string.
     */
    private String getRecommendTitle(CourseDetailModel.Recommend recommend) {
        if (recommend != null) {
            return recommend.getCourseKLDInfo().getCourseKLDName();
        }

        return "";
    }

    /**
     * The learner count of the recommended item fills s_participate; a null recommend shows 0.
     */
    private String getRecommendInfo(CourseDetailModel.Recommend recommend) {
        if (recommend != null) {
            return getResources().getString(R.string.s_participate, recommend.getCourseKLDInfo().getLearnersNum());
        }

        return getResources().getString(R.string.s_participate, 0);
    }

    @Override
    public void onClick(View view) {
        if (mData == null) {
            return;
        }
        int id = view.getId();
        // Lecturer and author taps open the same contributor screen with different customers and
        // log the tap under "contributor" or "author".
        if (id == R.id.rl_contributor) {
            ContributorKnowledgeActivity.start(getContext(), mData.getBaseInfo().getMasterLecturer());
            BusinessLogReport.reportCourseKldBtn(getContext(), mData.getBaseInfo().getId(), mData.getBaseInfo().getResourceType(),
                    mData.getBaseInfo().getType(), "contributor");
        } else if (id == R.id.rl_author) {
            ContributorKnowledgeActivity.start(getContext(), mData.getBaseInfo().getAuthor().getCustomer());
            BusinessLogReport.reportCourseKldBtn(getContext(), mData.getBaseInfo().getId(), mData.getBaseInfo().getResourceType(),
                    mData.getBaseInfo().getType(), "author");
        } else if (id == R.id.tv_exam_more || id == R.id.iv_exam_more) {
            // The more text and arrow both open the full exercise list for this course's type and
            // ID, with no log call.
            KnowledgeExerciseActivity.start(getContext(), mData.getBaseInfo().getType(),mData.getBaseInfo().getId());
        } else if (id == R.id.ll_exam_first) {
            // Each row re-checks the list length before indexing, since its listener was set in
            // the constructor whatever the number of exercises bound; the exercise ID goes to both
            // the jump and the exercise log.
            if (mData.getExerciseList() != null && mData.getExerciseList().size() > 0) {
                CourseDetailModel.Exercise exercise = mData.getExerciseList().get(0);
                KnowledgeUtil.jumpToTypeParent(getContext(),4,exercise.getExerciseId());
                BusinessLogReport.reportExercise(getContext(), exercise.getExerciseId());
            }
        } else if (id == R.id.ll_exam_second) {
            if (mData.getExerciseList() != null && mData.getExerciseList().size() > 1) {
                CourseDetailModel.Exercise exercise = mData.getExerciseList().get(1);
                KnowledgeUtil.jumpToTypeParent(getContext(),4,exercise.getExerciseId());
                BusinessLogReport.reportExercise(getContext(), exercise.getExerciseId());
            }
        } else if (id == R.id.ll_exam_third) {
            if (mData.getExerciseList() != null && mData.getExerciseList().size() > 2) {
                CourseDetailModel.Exercise exercise = mData.getExerciseList().get(2);
                KnowledgeUtil.jumpToTypeParent(getContext(),4,exercise.getExerciseId());
                BusinessLogReport.reportExercise(getContext(), exercise.getExerciseId());
            }
        }
    }


}
