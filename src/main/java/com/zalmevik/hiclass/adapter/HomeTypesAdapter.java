/*
 * Turns a list of home-page column models into a vertical list whose rows are titled grids,
 * horizontal strips, a to-do list, a notice line or a rotating banner. getItemViewType maps each
 * column's type (or, for type 5, its template type) to one of the TYPE_ constants.
 * onCreateViewHolder then inflates the matching layout and holder class, and onBindViewHolder
 * fills that holder. For nested lists it builds the child RecyclerView's layout manager and
 * adapter on first bind and only swaps data on later binds. Header links go through
 * processRightClick to KnowledgeActivity or ColumnActivity, banner taps go through
 * UtilTools.jumpPageFromHome, and both use the tab id set by setTabId. An optional
 * OnItemClickListener receives clicks and long presses on whole rows.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.ColumnActivity;
import com.zalmevik.hiclass.activity.KnowledgeActivity;
import com.zalmevik.hiclass.activity.MainViewPagerActivity;
import com.zalmevik.hiclass.fragment.ContentFragment;
import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.HomeTypesDataModel;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.view.CycleViewPager;
import com.zalmevik.hiclass.view.HorizontalRecyclerView;

import java.util.List;

/**
 * Outer adapter of the home list; each row owns its own child list or banner, which this adapter
 * configures per holder class.
 */
public class HomeTypesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "HomeTypesAdapter";
    /**
     * Used to inflate layouts, read dimensions and start activities; to-do rows also cast it to
     * MainViewPagerActivity, so that case needs that activity as context.
     */
    private Context mContext;
    /**
     * Kept by reference as passed in; when null, getItemCount reports 0, so RecyclerView never
     * asks for a position and the other methods never read it.
     */
    private List<HomeTypesDataModel.HomeTypesColumnModel> mList;
    /**
     * Handed to every horizontal and rank child list through setContentFragment on each bind.
     */
    private ContentFragment mContentFragment;
    /**
     * Tab id sent with log reports and banner jumps; it stays 0 until setTabId is called and is
     * read when a tap happens, so a later setTabId also applies to rows already bound.
     */
    private long mTabId = 0;

    /**
     * Only stores the references; no holders or child adapters exist until RecyclerView asks for
     * them.
     */
    public HomeTypesAdapter(Context context, List<HomeTypesDataModel.HomeTypesColumnModel> list,
            ContentFragment contentFragment) {

        mContext = context;
        mList = list;
        mContentFragment = contentFragment;
        Log.d(TAG, "mList:" + (list == null ? 0 : list.size()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View convertview;
        Log.d(TAG, "onCreateViewHolder viewType:" + viewType);
        switch (viewType) {
            // The one-, two- and three-image rows and TYPE_LABEL_TWO all inflate the same title
            // layout; only their holder class differs, and binding gives each a different column
            // count.
            case TYPE_ONE_IMG:
                convertview = LayoutInflater.from(mContext).inflate(R.layout.movie_types_title,
                        parent, false);
                holder = new OneImgViewHolder(convertview);
                break;
            case TYPE_TWO_IMG:
                convertview = LayoutInflater.from(mContext).inflate(R.layout.movie_types_title,
                        parent, false);
                holder = new TwoImgViewHolder(convertview);
                break;
            case TYPE_THREE_IMG:
                convertview = LayoutInflater.from(mContext).inflate(R.layout.movie_types_title,
                        parent, false);
                holder = new ThreeImgViewHolder(convertview);
                break;
            case TYPE_LABEL_TWO:
                convertview = LayoutInflater.from(mContext).inflate(R.layout.movie_types_title,
                        parent, false);
                holder = new ListViewHolder(convertview);
                break;
            case TYPE_LABEL_THREE:
                convertview = LayoutInflater.from(mContext).inflate(R.layout.movie_types_label5,
                        parent, false);
                holder = new Label5ViewHolder(convertview);
                break;
            case TYPE_LABEL_FOUR:
                convertview = LayoutInflater.from(mContext).inflate(R.layout.item_notice,
                        parent, false);
                holder = new NoticeViewHolder(convertview);
                break;
            // Inflating with the parent and attachToRoot false gives the view params generated by
            // the parent RecyclerView, which is why the cast to RecyclerView.LayoutParams holds;
            // the right margin the layout declares is then removed.
            case TYPE_LABEL_HORIZONTAL:
                convertview = LayoutInflater.from(mContext).inflate(R.layout.movie_types_horizontal,
                        parent, false);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) convertview
                        .getLayoutParams();
                lp.rightMargin = 0;
                convertview.setLayoutParams(lp);
                holder = new HorizontalViewHolder(convertview);
                break;
            case TYPE_EXPLORE_COVERFLOW:
                convertview = LayoutInflater.from(mContext).inflate(R.layout.item_cycle_view, parent,
                        false);
                holder = new CoverFlowViewHolder(convertview);
                break;
            case TYPE_TODO_LIST:
                convertview = LayoutInflater.from(mContext).inflate(R.layout.item_list_remain_todo,
                        parent, false);
                holder = new RemainTodoViewHolder(convertview);
                break;
            // Rank rows reuse the horizontal layout and the same margin change, but get their own
            // holder class so binding can pass TYPE_LABEL_RANK to the child adapter.
            case TYPE_LABEL_RANK:
                convertview = LayoutInflater.from(mContext).inflate(R.layout.movie_types_horizontal,
                        parent, false);
                RecyclerView.LayoutParams lp1 = (RecyclerView.LayoutParams) convertview
                        .getLayoutParams();
                lp1.rightMargin = 0;
                convertview.setLayoutParams(lp1);
                holder = new RankViewHolder(convertview);
                break;
            default:
                break;
        }
        // Reported on every holder creation, not on every bind, so recycled holders do not report
        // again.
        PagePerformanceReporter.getInstance().report(mContext, PageFunctionType.FUNC_HOME_PAGE);

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        Log.d(TAG, "getViewType mList.get(position).getViewType():"
                + mList.get(position).getColumnType());
        switch (mList.get(position).getColumnType()) {
            // to-do list column
            case -9999:
                return TYPE_TODO_LIST;
            case 2:
                return TYPE_EXPLORE_COVERFLOW;
            case 3:
                return TYPE_LABEL_THREE;
            case 4:
                return TYPE_LABEL_FOUR;
            // the column's template decides the layout
            case 5:
                // The template type is returned unchanged, so it selects a holder only when it
                // equals one of the TYPE_ values; for example template 3 gives TYPE_THREE_IMG and
                // a three-column grid, and template 5 a horizontal strip.
                return mList.get(position).getTemplateType();
            case 6:
                return TYPE_LABEL_TWO;
        }
        return TYPE_ONE_IMG;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final HomeTypesDataModel.HomeTypesColumnModel columnData = mList.get(position);
        Log.d(TAG, "onCreateViewHolder columnData.getName():" + columnData.getName());

        // One-image rows: a title, a header link and a one-column grid of the column's resources.
        if (holder instanceof OneImgViewHolder) {
            final OneImgViewHolder viewHolder = (OneImgViewHolder) holder;

            viewHolder.movieTypesTitle.setText(columnData.getName());
            final HomeTypesChildAdapter childAdapter =
                    (HomeTypesChildAdapter) viewHolder.movieTypesChild.getAdapter();
            // Header link rule for the grid rows: source 0 shows it only when the column has a
            // directory id, sources 1 and 2 always show it, and any other source hides it;
            // processRightClick acts only on sources 0, 1 and 2.
            if (columnData.getSource() == 0) {
                viewHolder.rightClick.setVisibility(
                        TextUtils.isEmpty(columnData.getDirId()) ? View.GONE : View.VISIBLE);
            } else if (columnData.getSource() == 1) {
                viewHolder.rightClick.setVisibility(View.VISIBLE);
            } else if (columnData.getSource() == 2) {
                viewHolder.rightClick.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rightClick.setVisibility(View.GONE);
            }
            // A fresh listener is set on every bind, so a recycled holder never opens the target
            // of the column it showed before.
            viewHolder.rightClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processRightClick(position, columnData);
                }
            });
            // Child lists are kept from taking focus, and setHasFixedSize tells RecyclerView that
            // adapter changes do not resize the child list itself.
            viewHolder.movieTypesChild.setFocusableInTouchMode(false);
            viewHolder.movieTypesChild.setFocusable(false);
            viewHolder.movieTypesChild.setHasFixedSize(true);
            // A recycled holder already owns its layout manager and adapter, so they are only
            // created on the first bind; later binds swap in this column's resources and notify,
            // which keeps the span count fixed per holder class.
            if (childAdapter == null) {
                RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mContext, 1);
                viewHolder.movieTypesChild.setLayoutManager(layoutManager);
                viewHolder.movieTypesChild.setAdapter(
                        new HomeTypesChildAdapter(mContext, columnData.getResourceList(), position,
                                TYPE_ONE_IMG));
            } else {
                childAdapter.setData(columnData.getResourceList());
                childAdapter.notifyDataSetChanged();
            }
        } else if (holder instanceof TwoImgViewHolder) {
            final TwoImgViewHolder viewHolder = (TwoImgViewHolder) holder;
            viewHolder.movieTypesTitle.setText(columnData.getName());
            // Same header link rule as the one-image rows.
            if (columnData.getSource() == 0) {
                viewHolder.rightClick.setVisibility(
                        TextUtils.isEmpty(columnData.getDirId()) ? View.GONE : View.VISIBLE);
            } else if (columnData.getSource() == 1) {
                viewHolder.rightClick.setVisibility(View.VISIBLE);
            } else if (columnData.getSource() == 2) {
                viewHolder.rightClick.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rightClick.setVisibility(View.GONE);
            }
            viewHolder.rightClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processRightClick(position, columnData);
                }
            });
            final HomeTypesChildAdapter childAdapter =
                    (HomeTypesChildAdapter) viewHolder.movieTypesChild.getAdapter();
            viewHolder.movieTypesChild.setFocusableInTouchMode(false);
            viewHolder.movieTypesChild.setFocusable(false);
            viewHolder.movieTypesChild.setHasFixedSize(true);
            if (childAdapter == null) {
                // Two-column grid; the type constant passed on tells the child adapter which item
                // style to use.
                RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mContext, 2);
                viewHolder.movieTypesChild.setLayoutManager(layoutManager);
                viewHolder.movieTypesChild.setAdapter(
                        new HomeTypesChildAdapter(mContext, columnData.getResourceList(), position,
                                TYPE_TWO_IMG));
            } else {
                childAdapter.setData(columnData.getResourceList());
                childAdapter.notifyDataSetChanged();
            }

            // addItemDecoration appends another decoration on every call and RecyclerView adds up
            // the offsets of all of them, so the tag marks a child list that already has one;
            // without it each rebind of a recycled holder would widen the gaps.
            if (!"ItemDecorationTwo".equals(viewHolder.movieTypesChild.getTag())) {
                viewHolder.movieTypesChild.setTag("ItemDecorationTwo");
                // Example: if the dimension resolves to 16px, the left item gets an 8px right
                // offset and the right item an 8px left offset, leaving a 16px gap between them
                // and none at the outer edges.
                viewHolder.movieTypesChild.addItemDecoration(new SpaceItemDecoration(
                        mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_8), 2));
            }
        } else if (holder instanceof ThreeImgViewHolder) {
            final ThreeImgViewHolder viewHolder = (ThreeImgViewHolder) holder;
            viewHolder.movieTypesTitle.setText(columnData.getName());
            if (columnData.getSource() == 0) {
                viewHolder.rightClick.setVisibility(
                        TextUtils.isEmpty(columnData.getDirId()) ? View.GONE : View.VISIBLE);
            } else if (columnData.getSource() == 1) {
                viewHolder.rightClick.setVisibility(View.VISIBLE);
            } else if (columnData.getSource() == 2) {
                viewHolder.rightClick.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rightClick.setVisibility(View.GONE);
            }
            viewHolder.rightClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processRightClick(position, columnData);
                }
            });
            final HomeTypesChildAdapter childAdapter =
                    (HomeTypesChildAdapter) viewHolder.movieTypesChild.getAdapter();
            viewHolder.movieTypesChild.setFocusableInTouchMode(false);
            viewHolder.movieTypesChild.setFocusable(false);
            viewHolder.movieTypesChild.setHasFixedSize(true);
            if (childAdapter == null) {
                // Three-column grid, created once per holder like the other grids.
                RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mContext, 3);
                viewHolder.movieTypesChild.setLayoutManager(layoutManager);
                viewHolder.movieTypesChild.setAdapter(
                        new HomeTypesChildAdapter(mContext, columnData.getResourceList(), position,
                                TYPE_THREE_IMG));
            } else {
                childAdapter.setData(columnData.getResourceList());
                childAdapter.notifyDataSetChanged();
            }
            // Each holder class uses its own tag value and always adds the same decoration, so a
            // child list carries at most one spacing decoration.
            if (!"ItemDecorationThree".equals(viewHolder.movieTypesChild.getTag())) {
                viewHolder.movieTypesChild.setTag("ItemDecorationThree");
                viewHolder.movieTypesChild.addItemDecoration(new SpaceItemDecoration(
                        mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_8), 3));
            }
        } else if (holder instanceof NoticeViewHolder) {
            // Notice rows show only the column name, with no link or child list.
            final NoticeViewHolder viewHolder = (NoticeViewHolder) holder;
            viewHolder.movieTypesTitle.setText(columnData.getName());
            // Set on every bind because a TextView only animates marquee ellipsizing while it is
            // selected.
            viewHolder.movieTypesTitle.setSelected(true);
        } else if (holder instanceof Label5ViewHolder) {
            // TYPE_LABEL_THREE rows have no title or header link; their resources are laid out
            // five per row with five-column spacing.
            final Label5ViewHolder viewHolder = (Label5ViewHolder) holder;
            final HomeTypesChildAdapter childAdapter =
                    (HomeTypesChildAdapter) viewHolder.movieTypesChild.getAdapter();
            viewHolder.movieTypesChild.setFocusableInTouchMode(false);
            viewHolder.movieTypesChild.setFocusable(false);
            viewHolder.movieTypesChild.setHasFixedSize(true);
            if (childAdapter == null) {
                RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mContext, 5);
                viewHolder.movieTypesChild.setLayoutManager(layoutManager);
                viewHolder.movieTypesChild.setAdapter(
                        new HomeTypesChildAdapter(mContext, columnData.getResourceList(), position,
                                TYPE_LABEL_THREE));
            } else {
                childAdapter.setData(columnData.getResourceList());
                childAdapter.notifyDataSetChanged();
            }

            if (!"ItemDecorationFive".equals(viewHolder.movieTypesChild.getTag())) {
                viewHolder.movieTypesChild.setTag("ItemDecorationFive");
                viewHolder.movieTypesChild.addItemDecoration(new SpaceItemDecoration(
                        mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_8), 5));
            }
        } else if (holder instanceof ListViewHolder) {
            // TYPE_LABEL_TWO rows use the same header handling as the image grids but show a
            // one-column list with no spacing decoration.
            final ListViewHolder viewHolder = (ListViewHolder) holder;
            viewHolder.movieTypesTitle.setText(columnData.getName());
            if (columnData.getSource() == 0) {
                viewHolder.rightClick.setVisibility(
                        TextUtils.isEmpty(columnData.getDirId()) ? View.GONE : View.VISIBLE);
            } else if (columnData.getSource() == 1) {
                viewHolder.rightClick.setVisibility(View.VISIBLE);
            } else if (columnData.getSource() == 2) {
                viewHolder.rightClick.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rightClick.setVisibility(View.GONE);
            }
            viewHolder.rightClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processRightClick(position, columnData);
                }
            });
            final HomeTypesChildAdapter childAdapter =
                    (HomeTypesChildAdapter) viewHolder.movieTypesChild.getAdapter();
            viewHolder.movieTypesChild.setFocusableInTouchMode(false);
            viewHolder.movieTypesChild.setFocusable(false);
            viewHolder.movieTypesChild.setHasFixedSize(true);
            if (childAdapter == null) {
                RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mContext, 1);
                viewHolder.movieTypesChild.setLayoutManager(layoutManager);
                viewHolder.movieTypesChild.setAdapter(
                        new HomeTypesChildAdapter(mContext, columnData.getResourceList(), position,
                                TYPE_LABEL_TWO));
            } else {
                childAdapter.setData(columnData.getResourceList());
                childAdapter.notifyDataSetChanged();
            }
        } else if (holder instanceof HorizontalViewHolder) {
            final HorizontalViewHolder viewHolder = (HorizontalViewHolder) holder;
            viewHolder.movieTypesTitle.setText(columnData.getName());
            // Unlike the grid rows, source 0 always hides the link here, whatever the directory
            // id.
            if (columnData.getSource() == 0) {
                viewHolder.rightClick.setVisibility(View.GONE);
            } else if (columnData.getSource() == 1) {
                viewHolder.rightClick.setVisibility(View.VISIBLE);
            } else if (columnData.getSource() == 2) {
                viewHolder.rightClick.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rightClick.setVisibility(View.GONE);
            }
            viewHolder.rightClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processRightClick(position, columnData);
                }
            });
            final HomeTypesChildAdapter childAdapter =
                    (HomeTypesChildAdapter) viewHolder.movieTypesChild.getAdapter();
            viewHolder.movieTypesChild.setFocusableInTouchMode(false);
            viewHolder.movieTypesChild.setFocusable(false);
            viewHolder.movieTypesChild.setHasFixedSize(true);
            // Set on every bind, before the adapter check, so a recycled strip always refers to
            // this adapter's fragment.
            viewHolder.movieTypesChild.setContentFragment(mContentFragment);
            if (childAdapter == null) {

                // Items scroll sideways in a single row instead of wrapping into a grid.
                RecyclerView.LayoutManager layoutManager =
                        new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                viewHolder.movieTypesChild.setLayoutManager(layoutManager);
                viewHolder.movieTypesChild.setAdapter(
                        new HomeTypesChildAdapter(mContext, columnData.getResourceList(), position,
                                TYPE_LABEL_HORIZONTAL));
            } else {
                childAdapter.setData(columnData.getResourceList());
                childAdapter.notifyDataSetChanged();
            }
        } else if (holder instanceof RemainTodoViewHolder) {
            final RemainTodoViewHolder viewHolder = (RemainTodoViewHolder) holder;
            viewHolder.movieTypesTitle.setText(columnData.getName());
            // Link visibility here comes from the activity's isCanSwitchTask, not from the column
            // source; the cast requires mContext to be a MainViewPagerActivity.
            if (((MainViewPagerActivity) mContext).isCanSwitchTask()) {
                viewHolder.rightClick.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rightClick.setVisibility(View.GONE);
            }
            // This branch reads and creates a RemainTodoAdapter over the column's to-do list
            // instead of a HomeTypesChildAdapter over its resource list.
            final RemainTodoAdapter childAdapter =
                    (RemainTodoAdapter) viewHolder.movieTypesChild.getAdapter();

            // Tapping the link asks the hosting activity to switch to its task fragment instead of
            // going through processRightClick.
            viewHolder.rightClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainViewPagerActivity) mContext).switchTaskFrament();
                }
            });
            viewHolder.movieTypesChild.setFocusableInTouchMode(false);
            viewHolder.movieTypesChild.setFocusable(false);
            viewHolder.movieTypesChild.setHasFixedSize(true);
            // Vertical list of to-do items, created once per holder like the other child lists.
            if (childAdapter == null) {

                RecyclerView.LayoutManager layoutManager =
                        new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                viewHolder.movieTypesChild.setLayoutManager(layoutManager);
                viewHolder.movieTypesChild.setAdapter(
                        new RemainTodoAdapter(mContext, columnData.getToDoList(), position));
            } else {
                childAdapter.setData(columnData.getToDoList());
                childAdapter.notifyDataSetChanged();
            }
        } else if (holder instanceof CoverFlowViewHolder) {
            final CoverFlowViewHolder viewHolder = (CoverFlowViewHolder) holder;
            // The banner gets the column's resources and the one shared banner listener on every
            // bind; banner rows have no title or header link.
            viewHolder.cycleViewPager.setData(columnData.getResourceList(), mAdCycleViewListener);

        } else if (holder instanceof RankViewHolder) {
            final RankViewHolder viewHolder = (RankViewHolder) holder;
            viewHolder.movieTypesTitle.setText(columnData.getName());
            // Same link rule as the horizontal strip: source 0 hides the link.
            if (columnData.getSource() == 0) {
                viewHolder.rightClick.setVisibility(View.GONE);
            } else if (columnData.getSource() == 1) {
                viewHolder.rightClick.setVisibility(View.VISIBLE);
            } else if (columnData.getSource() == 2) {
                viewHolder.rightClick.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rightClick.setVisibility(View.GONE);
            }
            viewHolder.rightClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processRightClick(position, columnData);
                }
            });
            final HomeTypesChildAdapter childAdapter =
                    (HomeTypesChildAdapter) viewHolder.movieTypesChild.getAdapter();
            viewHolder.movieTypesChild.setFocusableInTouchMode(false);
            viewHolder.movieTypesChild.setFocusable(false);
            viewHolder.movieTypesChild.setHasFixedSize(true);
            // Same fragment hand-off as the horizontal strip, made on every bind.
            viewHolder.movieTypesChild.setContentFragment(mContentFragment);
            if (childAdapter == null) {

                RecyclerView.LayoutManager layoutManager =
                        new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                viewHolder.movieTypesChild.setLayoutManager(layoutManager);
                viewHolder.movieTypesChild.setAdapter(
                        new HomeTypesChildAdapter(mContext, columnData.getResourceList(), position,
                                TYPE_LABEL_RANK));
            } else {
                childAdapter.setData(columnData.getResourceList());
                childAdapter.notifyDataSetChanged();
            }
        }

        // Row listeners are attached only when a listener is set at bind time, so
        // setItemClickListener called later affects only rows bound after that.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is read from the holder when the tap happens, not taken from
                    // the bind argument, so it stays right after items move without being bound
                    // again.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    /**
     * One listener shared by every banner row; it reads mContext and mTabId only when a banner is
     * tapped.
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener =
            new CycleViewPager.ImageCycleViewListener() {

                @Override
                public void onImageClick(HomeTypesDataModel.HomeTypesCotentModel bannerInfo, int position,
                        View imageView) {
                    // Resource type, file type and resource id are passed as strings; the file
                    // type becomes an empty string when the banner has no course info, and two of
                    // the arguments are always an empty string and null.
                    UtilTools.jumpPageFromHome(mContext, String.valueOf(bannerInfo.getResourceType()),
                            null != bannerInfo.getCourseInfo() ? 
                                  String.valueOf(bannerInfo.getCourseInfo().getFileType()) : "",
                            String.valueOf(bannerInfo.getResourceId()), bannerInfo.getLinkUrl(), "",
                            bannerInfo.getName(), bannerInfo.getDirTypeFilter(), null, mTabId);
                }
            };

    /**
     * Opens the screen behind a column's header link based on its source; every other source does
     * nothing, and the grid and strip rows hide the link for those sources anyway.
     */
    private void processRightClick(int position, HomeTypesDataModel.HomeTypesColumnModel columnData) {
        if (columnData.getSource() == 1) {
            // Source 1 logs the knowledge-all event, then opens KnowledgeActivity on the column's
            // source directory with its knowledge order passed as a string.
            BusinessLogReport.reportHomeKldAll(mContext, mTabId);
            Intent knowledgeHomeTypeIntent = new Intent(mContext, KnowledgeActivity.class);
            String objectId = columnData.getSourceDir();
            knowledgeHomeTypeIntent.putExtra("objectId", objectId);
            knowledgeHomeTypeIntent.putExtra("objectTitle", columnData.getName());
            knowledgeHomeTypeIntent.putExtra("objectCanShow", false);
            knowledgeHomeTypeIntent.putExtra("courseKldOrderBy",
                    String.valueOf(columnData.getCourseKldOrderBy()));
            mContext.startActivity(knowledgeHomeTypeIntent);
        } else if (columnData.getSource() == 2) {
            // Source 2 needs board parameters; without them the tap does nothing, with no log and
            // no activity started.
            if (null != columnData.getBoardParam()) {
                BusinessLogReport.reportHomeToRank(mContext, mTabId);
                // The ranking screen receives the board's count type and count time as extras.
                Intent columnIntent = new Intent(mContext, ColumnActivity.class);
                columnIntent.putExtra("COUNT_TYPE",
                        columnData.getBoardParam().getCountType());
                columnIntent.putExtra("COUNT_TIME",
                        columnData.getBoardParam().getCountTime());
                mContext.startActivity(columnIntent);
            }
        } else if (columnData.getSource() == 0) {
            // Source 0 opens the same activity on the column's directory id, without a log event
            // or an order extra; the grid rows show the link for this source only when that id is
            // non-empty.
            Intent knowledgeIntent = new Intent(mContext, KnowledgeActivity.class);
            String objectId = columnData.getDirId();
            knowledgeIntent.putExtra("objectId", objectId);
            knowledgeIntent.putExtra("objectTitle", columnData.getName());
            knowledgeIntent.putExtra("objectCanShow", false);
            mContext.startActivity(knowledgeIntent);
        }
    }

    @Override
    public int getItemCount() {
        Log.d(TAG, "getItemCount: " + (mList == null ? 0 : mList.size()));
        return mList != null ? mList.size() : 0;
    }

    /**
     * Puts a gap of space pixels between the columns of a grid: sides facing a neighbour get half
     * the gap and the outer edges get none, so two neighbours add up to one full gap.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Full gap in pixels between two neighbouring columns.
         */
        private final int space;
        /**
         * Number of columns; it must match the grid's span count for the edge columns to be found.
         */
        private final int column;

        public SpaceItemDecoration(int space, int column) {

            this.space = space;
            this.column = column;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Uses the item's layout position, so the column index is position modulo column; this
            // lines up with the grid only while every item spans one cell.
            int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams())
                    .getViewLayoutPosition();
            int column = this.column;
            int index = itemPosition % column;
            // Example with 3 columns and space 16: position 4 gives index 1 and offsets (8,0,8,0),
            // position 5 gives index 2 and (8,0,0,0), position 6 gives index 0 and (0,0,8,0); with
            // 1 column every index is 0, so the first branch always runs.
            if (0 < column) {

                if (index == 0) {
                    //第一列没有左边距离，
                    outRect.set(0, 0, space / 2, 0);
                } else if (index == column - 1) {
                    //最后一列没有右边距离，
                    outRect.set(space / 2, 0, 0, 0);
                } else {
                    //中间列左右都有正常的距离
                    outRect.set(space / 2, 0, space / 2, 0);
                }
            }
        }
    }

    /**
     * Null until setItemClickListener is called; onBindViewHolder checks it each time it binds a
     * row.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Receives the row view and the holder's layout position at the moment of the tap.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Holds the title, header link and nested child list looked up by id; the two- and
     * three-image, list and to-do holders look up the same three ids.
     */
    public static class OneImgViewHolder extends RecyclerView.ViewHolder {

        private TextView movieTypesTitle;
        private TextView rightClick;
        private RecyclerView movieTypesChild;

        public OneImgViewHolder(View convertview) {
            super(convertview);
            //标题
            movieTypesTitle = (TextView) convertview.findViewById(R.id.movieTypesTitle);
            //内容
            movieTypesChild = (RecyclerView) convertview.findViewById(R.id.movieTypesChild);
            rightClick = (TextView) convertview.findViewById(R.id.right_click);

        }
    }

    /**
     * Same three views as the image holders; binding fills its child list with a RemainTodoAdapter
     * instead.
     */
    public static class RemainTodoViewHolder extends RecyclerView.ViewHolder {

        private TextView movieTypesTitle;
        private TextView rightClick;
        private RecyclerView movieTypesChild;

        public RemainTodoViewHolder(View convertview) {
            super(convertview);
            //标题
            movieTypesTitle = (TextView) convertview.findViewById(R.id.movieTypesTitle);
            //内容
            movieTypesChild = (RecyclerView) convertview.findViewById(R.id.movieTypesChild);
            rightClick = (TextView) convertview.findViewById(R.id.right_click);

        }
    }

    public static class TwoImgViewHolder extends RecyclerView.ViewHolder {

        private TextView movieTypesTitle;
        private TextView rightClick;
        private RecyclerView movieTypesChild;

        public TwoImgViewHolder(View convertview) {
            super(convertview);
            //标题
            movieTypesTitle = (TextView) convertview.findViewById(R.id.movieTypesTitle);
            //内容
            movieTypesChild = (RecyclerView) convertview.findViewById(R.id.movieTypesChild);
            rightClick = (TextView) convertview.findViewById(R.id.right_click);

        }
    }

    public static class ThreeImgViewHolder extends RecyclerView.ViewHolder {

        private TextView movieTypesTitle;
        private TextView rightClick;
        private RecyclerView movieTypesChild;

        public ThreeImgViewHolder(View convertview) {
            super(convertview);
            //标题
            movieTypesTitle = (TextView) convertview.findViewById(R.id.movieTypesTitle);
            //内容
            movieTypesChild = (RecyclerView) convertview.findViewById(R.id.movieTypesChild);
            rightClick = (TextView) convertview.findViewById(R.id.right_click);

        }
    }

    /**
     * Notice rows only need their title view.
     */
    public static class NoticeViewHolder extends RecyclerView.ViewHolder {

        private TextView movieTypesTitle;

        public NoticeViewHolder(View convertview) {
            super(convertview);
            //标题
            movieTypesTitle = (TextView) convertview.findViewById(R.id.movieTypesTitle);
        }
    }

    public static class ListViewHolder extends RecyclerView.ViewHolder {

        private TextView movieTypesTitle;
        private TextView rightClick;
        private RecyclerView movieTypesChild;

        public ListViewHolder(View convertview) {
            super(convertview);
            //标题
            movieTypesTitle = (TextView) convertview.findViewById(R.id.movieTypesTitle);
            //内容
            movieTypesChild = (RecyclerView) convertview.findViewById(R.id.movieTypesChild);
            rightClick = (TextView) convertview.findViewById(R.id.right_click);
        }
    }

    /**
     * Holds only the child list, since these rows show neither title nor link.
     */
    public static class Label5ViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView movieTypesChild;

        public Label5ViewHolder(View convertview) {
            super(convertview);
            //内容
            movieTypesChild = (RecyclerView) convertview.findViewById(R.id.movieTypesChild);
        }
    }

    /**
     * The child view is cast to HorizontalRecyclerView, so the horizontal layout must declare that
     * type under movieTypesChild.
     */
    public static class HorizontalViewHolder extends RecyclerView.ViewHolder {

        private TextView movieTypesTitle;
        private TextView rightClick;
        private HorizontalRecyclerView movieTypesChild;

        public HorizontalViewHolder(View convertview) {
            super(convertview);

            //标题
            movieTypesTitle = (TextView) convertview.findViewById(R.id.movieTypesTitle);
            rightClick = (TextView) convertview.findViewById(R.id.right_click);
            //内容
            movieTypesChild = (HorizontalRecyclerView) convertview.findViewById(
                    R.id.movieTypesChild);
        }
    }
    
    /**
     * Same views and casts as HorizontalViewHolder, kept as its own class so binding can tell rank
     * rows apart.
     */
    public static class RankViewHolder extends RecyclerView.ViewHolder {

        private TextView movieTypesTitle;
        private TextView rightClick;
        private HorizontalRecyclerView movieTypesChild;

        public RankViewHolder(View convertview) {
            super(convertview);

            //标题
            movieTypesTitle = (TextView) convertview.findViewById(R.id.movieTypesTitle);
            rightClick = (TextView) convertview.findViewById(R.id.right_click);
            //内容
            movieTypesChild = (HorizontalRecyclerView) convertview.findViewById(
                    R.id.movieTypesChild);
        }
    }

    /**
     * Holds only the banner pager found under cycle_view.
     */
    public static class CoverFlowViewHolder extends RecyclerView.ViewHolder {

        private CycleViewPager cycleViewPager;

        public CoverFlowViewHolder(View convertview) {
            super(convertview);
            cycleViewPager = (CycleViewPager) convertview.findViewById(R.id.cycle_view);

        }
    }

    /**
     * View type values; for column type 5 the template type is used as the view type directly, so
     * these numbers must keep matching the template values in the data.
     */
    private static final int TYPE_TWO_IMG = 1;
    private static final int TYPE_LABEL_TWO = 2;
    private static final int TYPE_THREE_IMG = 3;
    private static final int TYPE_ONE_IMG = 4;
    private static final int TYPE_LABEL_HORIZONTAL = 5;
    private static final int TYPE_LABEL_RANK = 6;
    private static final int TYPE_EXPLORE_COVERFLOW = 7;
    private static final int TYPE_LABEL_THREE = 8;
    private static final int TYPE_LABEL_FOUR = 9;
    private static final int TYPE_TODO_LIST = 10;

    /**
     * Stores the tab id read by later log reports and banner jumps; it does not rebind any rows.
     */
    public void setTabId(long tabId) {
        this.mTabId = tabId;
    }
}
