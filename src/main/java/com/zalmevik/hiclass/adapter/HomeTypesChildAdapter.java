/*
 * Shows one home-page category's child items in a RecyclerView, with a single layout for every row
 * chosen by the layout code given to the constructor. onCreateViewHolder inflates the layout and
 * holder for that code. onBindViewHolder branches on the holder class to fill the title, a
 * Glide-loaded image and, for some layouts, a price or rights label through handlePriceLabelText.
 * Each bound row gets a click listener that uses the shared lastClickTime to drop rapid repeat
 * taps, then passes the item's resource type, ids, link and name to UtilTools.jumpPageFromHome.
 */
package com.zalmevik.hiclass.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.HomeTypesDataModel;
import com.zalmevik.hiclass.util.ImageUtil;
import com.zalmevik.hiclass.util.RightsUtil;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.utils.FilletTransformation;

import java.util.List;

/**
 * 首页分类子项adapter
 */
public class HomeTypesChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static String TAG = HomeTypesChildAdapter.class.getSimpleName();

    /**
     * Used to inflate layouts, read strings and colours, and run Glide. Images load only when this
     * is an Activity that is not finishing.
     */
    private Context mContext;

    /**
     * Held by reference, not copied, and indexed by adapter position. It may be null, in which
     * case getItemCount reports zero rows.
     */
    private List<HomeTypesDataModel.HomeTypesCotentModel> mChildList;

    private int mPosition;

    /**
     * Picks the layout for every row. onCreateViewHolder switches on this field and ignores the
     * viewType argument RecyclerView passes in, so all rows of one adapter share a layout.
     */
    private int mViewType;

    // 用于限制一段时间内的连续点击
    private static final int INTERVAL_TIME = 1000;
    /**
     * Shared by the listeners of all rows, so a tap on any row counts against the last accepted
     * tap on any row. Starting at 0 lets the first tap through, because the current time in
     * milliseconds is far larger than the interval.
     */
    private long lastClickTime = 0;

    /**
     * Stores the arguments as given. The list is kept by reference, so later changes by the caller
     * show up on the next bind.
     */
    public HomeTypesChildAdapter(Context context, List<HomeTypesDataModel.HomeTypesCotentModel> list, int position,int viewType) {
        mContext = context;
        mChildList = list;
        mPosition = position;
        mViewType = viewType;
    }


    /**
     * Inflates the same layout for every call, based on mViewType. Each holder class below is
     * paired with one layout, and onBindViewHolder later tells the branches apart by that holder
     * class.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        switch (mViewType){
            case 4://单图
                view = LayoutInflater.from(mContext).inflate(R.layout.item_one_img, viewGroup, false);
                viewHolder = new OneImgChildViewHolder(view);
                break;
            case 1: //双图
                view = LayoutInflater.from(mContext).inflate(R.layout.item_two_img, viewGroup, false);
                viewHolder = new TwoImgChildViewHolder(view);
                break;
            case 3: //多图
                view = LayoutInflater.from(mContext).inflate(R.layout.item_three_img, viewGroup, false);
                viewHolder = new ThreeImgChildViewHolder(view);
                break;
            case 5: //横列表
                view = LayoutInflater.from(mContext).inflate(R.layout.item_horizontal, viewGroup, false);
                viewHolder = new HorizontalChildViewHolder(view);
                break;
            case 2: //列表
                view = LayoutInflater.from(mContext).inflate(R.layout.item_vertical_list, viewGroup, false);
                viewHolder = new ListViewChildViewHolder(view);
                break;
            case 8: //标签5
                view = LayoutInflater.from(mContext).inflate(R.layout.item_label5, viewGroup, false);
                viewHolder = new Label5ChildViewHolder(view);
                break;
            case 6: //排行榜
                view = LayoutInflater.from(mContext).inflate(R.layout.item_rank, viewGroup, false);
                viewHolder = new RankChildViewHolder(view);
                break;
        }
        return viewHolder;
    }

    /**
     * Binds one row. A fresh RequestOptions is built on each call with a placeholder, an error
     * drawable, memory-cache skipping and a FilletTransformation(4). The horizontal and rank
     * branches replace the error image with one made from the row's name. Because the options
     * belong to this call, that replacement stays with this row's load.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FilletTransformation filletTransformation = new FilletTransformation(4);

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.shape_placeholder_bg)
                .error(R.drawable.shape_placeholder_bg)
                .skipMemoryCache(true)
                .transform(filletTransformation);
        if (viewHolder instanceof OneImgChildViewHolder) {
            HomeTypesDataModel.HomeTypesCotentModel tempOneImgDataModel = mChildList.get(position);
            OneImgChildViewHolder tempOneImgChildViewHolder = ((OneImgChildViewHolder) viewHolder);
            tempOneImgChildViewHolder.tvTitle.setText(tempOneImgDataModel.getName());
            // Glide.with rejects a destroyed Activity, so loading stops once the Activity is
            // finishing. With a context that is not an Activity, no image is loaded and the holder
            // keeps what it showed before.
            if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                Glide.with(mContext).load(tempOneImgDataModel.getPicPath()).apply(options)
                        .into(tempOneImgChildViewHolder.ivIcon);
            }
            Log.d(TAG, "onBindViewHolder: "+tempOneImgDataModel.getName()+"rightType: "+tempOneImgDataModel.getRightType());
            // Shows the price, "purchased" or "free" only for resource types 6 and 7; all other
            // types hide the label.
            handlePriceLabelText(tempOneImgChildViewHolder.tvPrice, tempOneImgDataModel);
        } else if (viewHolder instanceof TwoImgChildViewHolder) {
            TwoImgChildViewHolder tempTwoImgChildViewHolder = ((TwoImgChildViewHolder) viewHolder);
            tempTwoImgChildViewHolder.tvTitle.setText(mChildList.get(position).getName());
            if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                Glide.with(mContext).load(mChildList.get(position).getPicPath()).apply(options)
                        .into(tempTwoImgChildViewHolder.ivIcon);
            }
            HomeTypesDataModel.HomeTypesCotentModel datamodel = mChildList.get(position);
            handlePriceLabelText(tempTwoImgChildViewHolder.tvPrice,datamodel );
        } else if (viewHolder instanceof ThreeImgChildViewHolder) {
            ThreeImgChildViewHolder tempThreeImgChildViewHolder = ((ThreeImgChildViewHolder) viewHolder);
            tempThreeImgChildViewHolder.tvTitle.setText(mChildList.get(position).getName());
            if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                Glide.with(mContext).load(mChildList.get(position).getPicPath()).apply(options)
                        .into(tempThreeImgChildViewHolder.ivIcon);
            }
            HomeTypesDataModel.HomeTypesCotentModel datamodel = mChildList.get(position);
            Log.d(TAG, "onBindViewHolder: "+datamodel.getName()+"rightType: "+datamodel.getRightType());
            // This visible setting is provisional: handlePriceLabelText then sets visibility
            // again, and it hides the label for non-course types or unmatched right types.
            tempThreeImgChildViewHolder.tvPrice.setVisibility(View.VISIBLE);
            handlePriceLabelText(tempThreeImgChildViewHolder.tvPrice,datamodel);
        } else if (viewHolder instanceof HorizontalChildViewHolder) {
            HorizontalChildViewHolder tempHorizontalChildViewHolder = ((HorizontalChildViewHolder) viewHolder);
            String name = mChildList.get(position).getName();
            tempHorizontalChildViewHolder.tvTitle.setText(name);

            if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                // Resource type 14 replaces the error image with one that
                // ImageUtil.getNameDefaultHead builds from the item's name. A failed or empty
                // picture path then shows that image instead of the placeholder shape.
                if (mChildList.get(position).getResourceType() == 14) {
                    options.error(ImageUtil.getNameDefaultHead(name));
                }
                Glide.with(mContext).load(mChildList.get(position).getPicPath()).apply(options)
                        .into(tempHorizontalChildViewHolder.ivIcon);
            }
            // Price is set only for types 6 and 7. For other types tvPrice is hidden.
            if (mChildList.get(position).getResourceType() == 6 || mChildList.get(position).getResourceType() == 7) {
                // handlePriceLabelText repeats the type 6/7 test, so this outer check only
                // separates the log-and-label path from hiding the label.
                HomeTypesDataModel.HomeTypesCotentModel datamodel = mChildList.get(position);
                Log.d(TAG, "onBindViewHolder: "+datamodel.getName()+"rightType: "+datamodel.getRightType());
                handlePriceLabelText(tempHorizontalChildViewHolder.tvPrice, datamodel);
            } else {
                tempHorizontalChildViewHolder.tvPrice.setVisibility(View.GONE);
            }
        } else if (viewHolder instanceof ListViewChildViewHolder) {
            ListViewChildViewHolder tempListViewChildViewHolder = ((ListViewChildViewHolder) viewHolder);
            HomeTypesDataModel.HomeTypesCotentModel tempData = mChildList.get(position);
            // A null item skips the title, subtitle, image and price.
            if (tempData != null) {
                tempListViewChildViewHolder.tvTitle.setText(tempData.getName());
                // Courses (types 6 and 7) with course info hide the video and cover icons and show
                // score and learner count. For example, score 4.5 and 120 learners pass "4.5" and
                // "   120" into score_learners_num, so three spaces sit before the count.
                if ((tempData.getResourceType() == 7 || tempData.getResourceType() == 6) && tempData.getCourseInfo() != null) {
                    HomeTypesDataModel.CourseInfo courseInfo = tempData.getCourseInfo();
                    tempListViewChildViewHolder.ivIconVideo.setVisibility(View.GONE);
                    tempListViewChildViewHolder.ivIconCover.setVisibility(View.GONE);
                    tempListViewChildViewHolder.tvSecondTitle.setText(mContext.getString(R.string.score_learners_num, String.valueOf(courseInfo.getScore()), "   " + courseInfo.getStudiedNum()));
                } else if (tempData.getResourceType() == 17 && tempData.getSpecialAreaInfo() != null) {
                    HomeTypesDataModel.SpecialAreaInfo specialAreaInfo = tempData.getSpecialAreaInfo();
                    tempListViewChildViewHolder.ivIconVideo.setVisibility(View.GONE);
                    tempListViewChildViewHolder.ivIconCover.setVisibility(View.GONE);
                    tempListViewChildViewHolder.tvSecondTitle.setText(mContext.getString(R.string.course_learning, specialAreaInfo.getStudiedNum()));
                } else {
                    tempListViewChildViewHolder.ivIconVideo.setVisibility(View.VISIBLE);
                    tempListViewChildViewHolder.ivIconCover.setVisibility(View.VISIBLE);
                    tempListViewChildViewHolder.tvSecondTitle.setText("");
                }
                if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                    Glide.with(mContext).load(mChildList.get(position).getPicPath()).apply(options)
                            .into(tempListViewChildViewHolder.ivIcon);
                }
                // tempData is non-null here, which handlePriceLabelText needs because it reads the
                // resource type straight away.
                handlePriceLabelText(tempListViewChildViewHolder.tvPrice, tempData);
            }
        } else if (viewHolder instanceof Label5ChildViewHolder) {
            Label5ChildViewHolder tempLabel5ChildViewHolder = ((Label5ChildViewHolder) viewHolder);
            // This layout has no price view, so only the title and image are bound.
            tempLabel5ChildViewHolder.tvTitle.setText(mChildList.get(position).getName());
            if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                Glide.with(mContext).load(mChildList.get(position).getPicPath()).apply(options)
                        .into(tempLabel5ChildViewHolder.ivIcon);
            }
        } else if (viewHolder instanceof RankChildViewHolder) {
            RankChildViewHolder tempRankChildViewHolder = ((RankChildViewHolder) viewHolder);
            String sname = mChildList.get(position).getName();
            tempRankChildViewHolder.tvTitle.setText(sname);
            // Only the first three positions get a rank mark. Position 0 shows "1" with the rank1
            // background, position 1 shows "2" with rank2, and position 2 shows "3" with rank3.
            if (position <= 2) {
                tempRankChildViewHolder.tvRankMark.setVisibility(View.VISIBLE);
                tempRankChildViewHolder.tvRankMark.setText(String.valueOf(position + 1));
                if (position == 0) {
                   tempRankChildViewHolder.tvRankMark.setBackgroundResource(R.drawable.shape_rank1_background);
                } else if (position == 1) {
                    tempRankChildViewHolder.tvRankMark.setBackgroundResource(R.drawable.shape_rank2_background);
                } else {
                    tempRankChildViewHolder.tvRankMark.setBackgroundResource(R.drawable.shape_rank3_background);
                }
            } else {
                // Later rows hide the mark and clear its background with resource 0, so a recycled
                // holder that showed a medal drops it.
                tempRankChildViewHolder.tvRankMark.setVisibility(View.GONE);
                tempRankChildViewHolder.tvRankMark.setBackgroundResource(0);
            }
            // Rank rows always get the name-based error image, whatever their resource type. It is
            // set before the Activity check and applies only if the load runs.
            options.error(ImageUtil.getNameDefaultHead(sname));
            if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                Glide.with(mContext).load(mChildList.get(position).getPicPath()).apply(options)
                        .into(tempRankChildViewHolder.ivIcon);
            }
        }

        // The listener is set again on every bind, replacing the holder's earlier one. It keeps
        // the position from this bind and looks up the item in mChildList only when the row is
        // tapped.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long clickTime = System.currentTimeMillis();
                // Example: an accepted tap at 5000 ms stores 5000. A tap at 5800 gives 800, which
                // is under 1000, so it is dropped and the stored time stays 5000. A tap at 6000
                // gives exactly 1000 and is accepted.
                if (clickTime - lastClickTime < INTERVAL_TIME) {
                    Log.d(TAG, "onClick: 连续点击时间间隔过小，被忽略");
                    return;
                }
                //记录最近的点击时间
                lastClickTime = clickTime;

                HomeTypesDataModel.HomeTypesCotentModel tempData = mChildList.get(position);
                // Arguments in order: resource type as text, the course file type (or "" without
                // course info), resource id, link URL, an empty string, name, directory type
                // filter, null, and -1L.
                UtilTools.jumpPageFromHome(mContext, String.valueOf(tempData.getResourceType()),
                        tempData.getCourseInfo() != null ? String.valueOf(tempData.getCourseInfo().getFileType()) : "",
                        String.valueOf(tempData.getResourceId()),
                        tempData.getLinkUrl(),"",
                        tempData.getName(), tempData.getDirTypeFilter(), null, -1L);
            }
        });
        // Returning false leaves long presses unconsumed, so they reach any other handler instead
        // of being swallowed here.
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 不处理长按
                return false;
            }
        });
    }

    /**
     * Sets both text and visibility on every path, so a recycled label never keeps an earlier
     * row's state. Only types 6 and 7 can show it. With no right, the price is read from
     * getCourseInfo(), which must then be non-null, and divided by 100.0; for example, 1990 is
     * formatted through price_f as 19.9 in orange. Purchased shows grey "purchased". Free and
     * dept-open both show grey "free". Any other right type hides the label.
     */
    private void handlePriceLabelText(TextView priceLabel, HomeTypesDataModel.HomeTypesCotentModel data) {
        if (data.getResourceType() == 6 || data.getResourceType() == 7) {
            if (data.getRightType() == RightsUtil.RightType.RIGHT_NO_RIGHT) {
                priceLabel.setVisibility(View.VISIBLE);
                priceLabel.setText(mContext.getResources().getString(R.string.price_f, data.getCourseInfo().getPrice() / 100.0));
                priceLabel.setTextColor(mContext.getResources().getColor(R.color.color_FA6400));
            } else if (data.getRightType() == RightsUtil.RightType.RIGHT_RESOURCE_PURCHASED) {
                priceLabel.setVisibility(View.VISIBLE);
                priceLabel.setText(R.string.purchased);
                priceLabel.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            } else if (data.getRightType() == RightsUtil.RightType.RIGHT_RESOURCE_FREE || data.getRightType() == RightsUtil.RightType.RIGHT_DEPT_OPEN) {
                priceLabel.setVisibility(View.VISIBLE);
                priceLabel.setText(R.string.free);
                priceLabel.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            } else {
                priceLabel.setVisibility(View.GONE);
            }
        } else {
            //其他资源类型不显示价格
            priceLabel.setVisibility(View.GONE);
        }
    }

    /**
     * A null list reports zero rows, so RecyclerView never calls onBindViewHolder with it.
     */
    @Override
    public int getItemCount() {
        if (mChildList == null)
            return 0;
        return mChildList.size();
    }

    /**
     * Swaps the list reference only. It posts no change notification, and the click listeners read
     * from whichever list is current when a tap happens.
     */
    public void setData(List<HomeTypesDataModel.HomeTypesCotentModel> list) {
        mChildList = list;
    }

    /**
     * Looks up the title, image and price views once at creation, so binding needs no further
     * findViewById calls. The four simple holders use the same ids.
     */
    public static class OneImgChildViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private ImageView ivIcon;
        private TextView tvPrice;

        public OneImgChildViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
            ivIcon = view.findViewById(R.id.iv_icon);
            tvPrice = view.findViewById(R.id.tv_price);
        }
    }

    public static class TwoImgChildViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private ImageView ivIcon;
        private TextView tvPrice;

        public TwoImgChildViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
            ivIcon = view.findViewById(R.id.iv_icon);
            tvPrice = view.findViewById(R.id.tv_price);
        }
    }

    public static class ThreeImgChildViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private ImageView ivIcon;
        private TextView tvPrice;

        public ThreeImgChildViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
            ivIcon = view.findViewById(R.id.iv_icon);
            tvPrice = view.findViewById(R.id.tv_price);
        }
    }

    public static class HorizontalChildViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private ImageView ivIcon;
        private TextView tvPrice;

        public HorizontalChildViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
            ivIcon = view.findViewById(R.id.iv_icon);
            tvPrice = view.findViewById(R.id.tv_price);
        }
    }

    /**
     * Adds the second-title text and the video and cover icons, which the list branch hides or
     * shows depending on the resource type and attached info.
     */
    public static class ListViewChildViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private ImageView ivIcon;
        private TextView tvPrice;
        private TextView tvSecondTitle;
        private ImageView ivIconVideo;
        private ImageView ivIconCover;
        private TextView tvRankMark;

        public ListViewChildViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
            tvSecondTitle = view.findViewById(R.id.tv_second_title);
            ivIcon = view.findViewById(R.id.iv_icon);
            tvRankMark = view.findViewById(R.id.tv_rank_mark);
            tvPrice = view.findViewById(R.id.tv_price);
            ivIconVideo = view.findViewById(R.id.iv_icon_video);
            ivIconCover = view.findViewById(R.id.iv_icon_cover);
        }
    }

    /**
     * Has no price view, matching the bind branch, which sets only the title and image.
     */
    public static class Label5ChildViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private ImageView ivIcon;

        public Label5ChildViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
            ivIcon = view.findViewById(R.id.iv_icon);
        }
    }

    /**
     * Holds the rank mark that onBindViewHolder numbers and colours for the first three positions
     * and hides for the rest.
     */
    public static class RankChildViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private ImageView ivIcon;
        private TextView tvRankMark;

        //排行榜视图
        public RankChildViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
            ivIcon = view.findViewById(R.id.iv_icon);
            tvRankMark = view.findViewById(R.id.tv_rank_mark);
        }
    }
}
