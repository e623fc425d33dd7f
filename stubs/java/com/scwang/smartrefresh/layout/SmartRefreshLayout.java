/*
 * Stand-in for SmartRefreshLayout 1.x (not served): a layout around one scrolling content view.
 * Pulled down at the content's top it refreshes, pulled up at its end (or scrolled to its end
 * with auto load more) it loads more; finishRefresh and finishLoadMore end those states. The
 * header and footer are the children that implement RefreshHeader and RefreshFooter, else a
 * ClassicsHeader and a ClassicsFooter; a TextView header or footer shows the state in words.
 */
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Keeps one RefreshState and one vertical offset: touch drags and animations move every child by
 * that offset, and each state change rewrites a TextView header or footer and tells the
 * multi-purpose listener. A pull past the header's or footer's measured height, once released,
 * starts a refresh or load; a shorter pull springs back to None. The finish calls go to
 * RefreshFinish or LoadFinish, then a posted close animates back to offset 0 and returns to None.
 * A new drag, autoRefresh and auto load more start only from None.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
	private static final float DRAG_RATE = 0.5f;
	private static final int ANIMATION_MS = 250;
	private static final int HEADER_FINISH_MS = 300;

	private RefreshHeader mHeader;
	private RefreshFooter mFooter;
	private View mContent;
	private RefreshState mState = RefreshState.None;
	private boolean mEnableRefresh = true;
	private boolean mEnableLoadMore = true;
	private boolean mEnableAutoLoadMore = true;
	private boolean mNoMoreData;
	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;
	private OnMultiPurposeListener mMultiPurposeListener;

	private final int mTouchSlop;
	private float mDownY;
	private boolean mDragging;
	private boolean mDraggingDown;
	private int mOffset;
	private ValueAnimator mAnimator;

	private final ViewTreeObserver.OnScrollChangedListener mScrollListener = this::loadMoreAtEnd;

	public SmartRefreshLayout(Context context) {
		this(context, null);
	}

	public SmartRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ensureParts();
	}

	private void ensureParts() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (mHeader == null && child instanceof RefreshHeader) {
				mHeader = (RefreshHeader) child;
			} else if (mFooter == null && child instanceof RefreshFooter) {
				mFooter = (RefreshFooter) child;
			}
		}
		findContent();
		if (mHeader == null) {
			// With no header or footer child, this stub adds a ClassicsHeader and a
			// ClassicsFooter, whereas SmartRefreshLayout 1.x by default adds a BezierRadarHeader
			// and a BallPulseFooter.
			setRefreshHeader(new ClassicsHeader(getContext()));
		}
		if (mFooter == null) {
			setRefreshFooter(new ClassicsFooter(getContext()));
		}
	}

	private void findContent() {
		for (int i = 0; mContent == null && i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!(child instanceof RefreshHeader) && !(child instanceof RefreshFooter)) {
				mContent = child;
				if (child instanceof RecyclerView) {
					// Told at once of each scroll, also where no frame is drawn.
					((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
						@Override
						public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
							loadMoreAtEnd();
						}
					});
				}
			}
		}
	}

	private static View viewOf(Object part) {
		if (part instanceof RefreshHeader) {
			return ((RefreshHeader) part).getView();
		}
		return part instanceof RefreshFooter ? ((RefreshFooter) part).getView() : null;
	}

	@Override
	public RefreshLayout setRefreshHeader(RefreshHeader header) {
		if (mHeader != null) {
			removeView(mHeader.getView());
		}
		mHeader = header;
		addView(header.getView(), new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		showState();
		return this;
	}

	@Override
	public RefreshLayout setRefreshFooter(RefreshFooter footer) {
		if (mFooter != null) {
			removeView(mFooter.getView());
		}
		mFooter = footer;
		addView(footer.getView(), new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		showState();
		return this;
	}

	@Override
	public RefreshFooter getRefreshFooter() {
		ensureParts();
		return mFooter;
	}

	@Override
	public RefreshLayout setEnableRefresh(boolean enabled) {
		mEnableRefresh = enabled;
		return this;
	}

	@Override
	public RefreshLayout setEnableLoadMore(boolean enabled) {
		mEnableLoadMore = enabled;
		return this;
	}

	@Override
	public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
		mEnableAutoLoadMore = enabled;
		return this;
	}

	@Override
	public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
		return this;
	}

	@Override
	public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
		return this;
	}

	@Override
	public RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
		mMultiPurposeListener = listener;
		return this;
	}

	@Override
	public boolean autoRefresh() {
		if (!mEnableRefresh || mState != RefreshState.None) {
			return false;
		}
		// Posted, so that listeners set right after this call are the ones told.
		post(() -> {
			if (mEnableRefresh && mState == RefreshState.None) {
				startRefresh();
			}
		});
		return true;
	}

	@Override
	public RefreshLayout finishRefresh() {
		if (mState == RefreshState.Refreshing) {
			setState(RefreshState.RefreshFinish);
			if (mMultiPurposeListener != null) {
				mMultiPurposeListener.onHeaderFinish(mHeader, true);
			}
			// Here the header stays for a fixed 300 ms; in the library the wait comes from the
			// header's own finish call.
			postDelayed(this::close, HEADER_FINISH_MS);
		}
		return this;
	}

	@Override
	public RefreshLayout finishLoadMore() {
		if (mState == RefreshState.Loading) {
			setState(RefreshState.LoadFinish);
			if (mMultiPurposeListener != null) {
				mMultiPurposeListener.onFooterFinish(mFooter, true);
			}
			// Only a ClassicsFooter's finish duration is read here, and any other footer waits 300
			// ms; in the library the footer's own finish call returns the wait.
			int delay = mFooter instanceof ClassicsFooter ? ((ClassicsFooter) mFooter).getFinishDuration() : HEADER_FINISH_MS;
			postDelayed(this::close, delay);
		}
		return this;
	}

	@Override
	public RefreshLayout finishLoadMoreWithNoMoreData() {
		finishLoadMore();
		return setNoMoreData(true);
	}

	@Override
	public RefreshLayout resetNoMoreData() {
		return setNoMoreData(false);
	}

	@Override
	public RefreshLayout setNoMoreData(boolean noMoreData) {
		mNoMoreData = noMoreData;
		showState();
		return this;
	}

	/** Takes the header or footer back out of sight once a finish is shown. */
	private void close() {
		if (mState == RefreshState.RefreshFinish || mState == RefreshState.LoadFinish) {
			animateTo(0, () -> setState(RefreshState.None));
		}
	}

	private void startRefresh() {
		setState(RefreshState.Refreshing);
		int height = partHeight(mHeader);
		if (mMultiPurposeListener != null) {
			mMultiPurposeListener.onHeaderStartAnimator(mHeader, height, maxDrag(height));
		}
		animateTo(height, null);
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh(this);
		}
		if (mMultiPurposeListener != null) {
			mMultiPurposeListener.onRefresh(this);
		}
	}

	private void startLoadMore() {
		setState(RefreshState.Loading);
		int height = partHeight(mFooter);
		if (mMultiPurposeListener != null) {
			mMultiPurposeListener.onFooterStartAnimator(mFooter, height, maxDrag(height));
		}
		animateTo(-height, null);
		if (mLoadMoreListener != null) {
			mLoadMoreListener.onLoadMore(this);
		}
		if (mMultiPurposeListener != null) {
			mMultiPurposeListener.onLoadMore(this);
		}
	}

	private boolean canLoadMore() {
		return mEnableLoadMore && !mNoMoreData && mState == RefreshState.None;
	}

	/** With auto load more, reaching the end of content that was scrolled loads more. */
	private void loadMoreAtEnd() {
		if (mEnableAutoLoadMore && canLoadMore() && !mDragging && mContent != null
				&& mContent.canScrollVertically(-1) && !mContent.canScrollVertically(1)) {
			startLoadMore();
		}
	}

	private void setState(RefreshState state) {
		if (state == mState) {
			return;
		}
		RefreshState old = mState;
		mState = state;
		showState();
		if (mMultiPurposeListener != null) {
			mMultiPurposeListener.onStateChanged(this, old, state);
		}
	}

	/**
	 * This stub writes fixed English words into a TextView header or footer. In the library, the
	 * layout tells the header and footer of each state change through their own methods, and they
	 * draw themselves.
	 */
	private void showState() {
		View header = viewOf(mHeader);
		if (header instanceof TextView) {
			((TextView) header).setText(mState == RefreshState.ReleaseToRefresh ? "Release to refresh"
					: mState == RefreshState.Refreshing ? "Refreshing…"
					: mState == RefreshState.RefreshFinish ? "Refreshed" : "Pull down to refresh");
		}
		View footer = viewOf(mFooter);
		if (footer instanceof TextView) {
			((TextView) footer).setText(mNoMoreData ? "No more data"
					: mState == RefreshState.ReleaseToLoad ? "Release to load more"
					: mState == RefreshState.Loading ? "Loading…"
					: mState == RefreshState.LoadFinish ? "Loaded" : "Pull up to load more");
		}
	}

	private static int partHeight(Object part) {
		View view = viewOf(part);
		return view == null ? 0 : view.getMeasuredHeight();
	}

	private static int maxDrag(int height) {
		return height * 5 / 2;
	}

	private void animateTo(int offset, Runnable end) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		ValueAnimator animator = ValueAnimator.ofInt(mOffset, offset).setDuration(ANIMATION_MS);
		animator.addUpdateListener(a -> moveTo((Integer) a.getAnimatedValue(), false));
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean mCancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mAnimator == animation) {
					mAnimator = null;
				}
				if (!mCancelled && end != null) {
					end.run();
				}
			}
		});
		mAnimator = animator;
		animator.start();
	}

	/** Moves the header, content and footer together: down while positive, up while negative. */
	private void moveTo(int offset, boolean dragging) {
		mOffset = offset;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setTranslationY(offset);
		}
		if (mMultiPurposeListener == null) {
			return;
		}
		if (offset >= 0 && mHeader != null) {
			int height = partHeight(mHeader);
			mMultiPurposeListener.onHeaderMoving(mHeader, dragging, height == 0 ? 0 : offset / (float) height, offset, height, maxDrag(height));
		}
		if (offset <= 0 && mFooter != null) {
			int height = partHeight(mFooter);
			mMultiPurposeListener.onFooterMoving(mFooter, dragging, height == 0 ? 0 : -offset / (float) height, -offset, height, maxDrag(height));
		}
	}

	private boolean startDrag(float y) {
		if (mState != RefreshState.None || mContent == null) {
			return false;
		}
		float dy = y - mDownY;
		if (dy > mTouchSlop && mEnableRefresh && !mContent.canScrollVertically(-1)) {
			mDraggingDown = true;
		} else if (dy < -mTouchSlop && canLoadMore() && !mContent.canScrollVertically(1)) {
			mDraggingDown = false;
		} else {
			return false;
		}
		mDragging = true;
		mDownY += mDraggingDown ? mTouchSlop : -mTouchSlop;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mDragging = false;
				return false;
			case MotionEvent.ACTION_MOVE:
				return mDragging || startDrag(ev.getY());
			default:
				return mDragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mDragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && !startDrag(ev.getY())) {
					return true;
				}
				drag((int) ((ev.getY() - mDownY) * DRAG_RATE));
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					mDragging = false;
					release();
				}
				return true;
			default:
				return true;
		}
	}

	private void drag(int offset) {
		if (mDraggingDown) {
			int height = partHeight(mHeader);
			moveTo(Math.min(Math.max(offset, 0), maxDrag(height)), true);
			setState(mOffset >= height ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
		} else {
			int height = partHeight(mFooter);
			moveTo(Math.max(Math.min(offset, 0), -maxDrag(height)), true);
			setState(-mOffset >= height ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
		}
	}

	private void release() {
		if (mState == RefreshState.ReleaseToRefresh) {
			if (mMultiPurposeListener != null) {
				int height = partHeight(mHeader);
				mMultiPurposeListener.onHeaderReleased(mHeader, height, maxDrag(height));
			}
			startRefresh();
		} else if (mState == RefreshState.ReleaseToLoad) {
			if (mMultiPurposeListener != null) {
				int height = partHeight(mFooter);
				mMultiPurposeListener.onFooterReleased(mFooter, height, maxDrag(height));
			}
			startLoadMore();
		} else {
			animateTo(0, () -> setState(RefreshState.None));
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ensureParts();
		getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		findContent();
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == mContent) {
				measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
				MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
				width = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
				height = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			} else {
				measureChildWithMargins(child, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
			}
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int bottom = b - t - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childLeft = left + lp.leftMargin;
			int childTop;
			if (child == viewOf(mHeader)) {
				childTop = top - child.getMeasuredHeight();
			} else if (child == viewOf(mFooter)) {
				childTop = bottom;
			} else {
				childTop = top + lp.topMargin;
			}
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}
}
