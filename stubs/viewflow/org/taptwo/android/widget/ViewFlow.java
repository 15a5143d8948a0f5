// Small working replacement of android-viewflow's ViewFlow (not served by any registry), with the members the app calls.
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Shows the adapter's views side by side, one screen each, and flips between them by swiping.
 */
public class ViewFlow extends AdapterView<Adapter> {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public interface OnScrollListener {
		void onStartScroll(View focusView);

		void onScrollFinish(View focusView);
	}

	private static final int SNAP_VELOCITY = 600;
	private static final int INVALID_SCREEN = -1;

	private Adapter mAdapter;
	private int mCurrentScreen;
	private int mNextScreen = INVALID_SCREEN;
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private float mLastMotionX;
	private boolean mDragging;

	private CircleFlowIndicator mIndicator;
	private ViewSwitchListener mSwitchListener;
	private OnScrollListener mScrollListener;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		mCurrentScreen = 0;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mObserver);
		rebuild();
	}

	/**
	 * Every adapter position gets its view built at once, with no convertView reused, unlike the
	 * library's ViewFlow, which keeps only a side buffer of views around the current screen and
	 * loads the others as it scrolls.
	 */
	private void rebuild() {
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null)
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			addViewInLayout(child, -1, lp, true);
		}
		if (mCurrentScreen >= count)
			mCurrentScreen = Math.max(0, count - 1);
		requestLayout();
		invalidate();
		if (mIndicator != null)
			mIndicator.onSwitched(getSelectedView(), mCurrentScreen);
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		if (indicator != null) {
			indicator.setViewFlow(this);
			indicator.onSwitched(getSelectedView(), mCurrentScreen);
		}
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mSwitchListener = listener;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mScrollListener = listener;
	}

	@Override
	public View getSelectedView() {
		return mCurrentScreen < getChildCount() ? getChildAt(mCurrentScreen) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrentScreen;
	}

	/** Jumps straight to position. */
	@Override
	public void setSelection(int position) {
		if (getChildCount() == 0)
			return;
		mScroller.forceFinished(true);
		mNextScreen = INVALID_SCREEN;
		mCurrentScreen = Math.max(0, Math.min(position, getChildCount() - 1));
		scrollTo(mCurrentScreen * getWidth(), 0);
		switched();
	}

	/** Slides on to the next screen, if there is one. */
	public void snapToNextScreen() {
		snapToScreen(mCurrentScreen + 1);
	}

	private void snapToScreen(int which) {
		if (getChildCount() == 0)
			return;
		which = Math.max(0, Math.min(which, getChildCount() - 1));
		mNextScreen = which;
		int dx = which * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
		invalidate();
	}

	private void switched() {
		View view = getSelectedView();
		if (mIndicator != null)
			mIndicator.onSwitched(view, mCurrentScreen);
		if (mSwitchListener != null)
			mSwitchListener.onSwitched(view, mCurrentScreen);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			mCurrentScreen = mNextScreen;
			mNextScreen = INVALID_SCREEN;
			switched();
			if (mScrollListener != null)
				mScrollListener.onScrollFinish(getSelectedView());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// No measure mode is checked, and height falls back to the tallest child, unlike the
		// library's ViewFlow, which throws IllegalStateException unless both width and height are
		// measured EXACTLY.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidth, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
			height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		if (mScroller.isFinished())
			scrollTo(mCurrentScreen * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				startDrag(ev.getX());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	private void startDrag(float x) {
		mDragging = true;
		mLastMotionX = x;
		if (mScrollListener != null)
			mScrollListener.onStartScroll(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0)
			return false;
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished())
				mScroller.abortAnimation();
			mLastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				if (Math.abs(ev.getX() - mLastMotionX) <= mTouchSlop)
					break;
				startDrag(ev.getX());
			}
			int dx = (int) (mLastMotionX - ev.getX());
			mLastMotionX = ev.getX();
			int max = (getChildCount() - 1) * getWidth();
			int to = Math.max(0, Math.min(max, getScrollX() + dx));
			scrollTo(to, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) mVelocityTracker.getXVelocity();
				int width = Math.max(1, getWidth());
				if (velocity > SNAP_VELOCITY && mCurrentScreen > 0)
					snapToScreen(mCurrentScreen - 1);
				else if (velocity < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1)
					snapToScreen(mCurrentScreen + 1);
				else
					snapToScreen((getScrollX() + width / 2) / width);
			}
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	/** The current screen as the indicator draws it, between 0 and count - 1. */
	float getScrollPosition() {
		return getWidth() == 0 ? mCurrentScreen : (float) getScrollX() / getWidth();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mIndicator != null)
			mIndicator.invalidate();
	}
}
