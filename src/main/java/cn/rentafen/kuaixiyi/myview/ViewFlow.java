/*
 * An AdapterView that shows one item per page and keeps as children only the items within
 * mSideBuffer of mCurrent, stored in mViews by adapter position. setSelection rebuilds that
 * window, reusing cached views by position, and notifies the indicator; onLayout then places each
 * child one width away per position, so only the current one is on screen. Pages change by a
 * horizontal fling or by the handler timer that startAutoFlowTimer starts and detaching stops.
 * Each change jumps without animation.
 */
package cn.rentafen.kuaixiyi.myview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * 横向逐页切换的视图，用于首页广告和图片浏览
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * 切换到新的一项时回调
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter mAdapter;
	private int mCurrent;
	/**
	 * With 2, the window holds up to 5 views: the current one and two on each side.
	 */
	private int mSideBuffer = 2;
	private SparseArray<View> mViews = new SparseArray<View>();
	private FlowIndicator mIndicator;
	private long timeSpan = 3000;
	private GestureDetector mDetector;

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Stops advancing at the last position but keeps rescheduling; with HomeImageAdapter
			// the last position is Integer.MAX_VALUE - 1.
			if (mAdapter != null && mCurrent + 1 < mAdapter.getCount()) {
				setSelection(mCurrent + 1);
			}
			sendEmptyMessageDelayed(0, timeSpan);
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (mAdapter == null || Math.abs(velocityX) < Math.abs(velocityY)) {
					return false;
				}
				if (velocityX < 0 && mCurrent + 1 < mAdapter.getCount()) {
					setSelection(mCurrent + 1);
				} else if (velocityX > 0 && mCurrent > 0) {
					setSelection(mCurrent - 1);
				}
				// Returns true even at either end, so children get a cancel even when the page
				// doesn't change.
				return true;
			}
		});
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mViews.clear();
		setSelection(0);
	}

	@Override
	public View getSelectedView() {
		return mViews.get(mCurrent);
	}

	@Override
	public void setSelection(int position) {
		mCurrent = position;
		if (mAdapter == null) {
			return;
		}
		// 只保留当前项两边各mSideBuffer个视图
		SparseArray<View> old = mViews;
		mViews = new SparseArray<View>();
		removeAllViewsInLayout();
		// With 10 items, current 5 and buffer 2 the window covers 3 to 7; current 0 covers 0 to 2.
		int last = Math.min(mAdapter.getCount() - 1, mCurrent + mSideBuffer);
		for (int i = Math.max(0, mCurrent - mSideBuffer); i <= last; i++) {
			View child = old.get(i);
			if (child == null) {
				child = mAdapter.getView(i, null, this);
			}
			mViews.put(i, child);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
		}
		requestLayout();
		invalidate();
		if (mIndicator != null && getSelectedView() != null) {
			mIndicator.onSwitched(getSelectedView(), mCurrent);
		}
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
		setSelection(mCurrent);
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		// CircleFlowIndicator reads getAdapter() here, so setAdapter must come first.
		mIndicator.setViewFlow(this);
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	/**
	 * 每隔timeSpan毫秒切换到下一项
	 */
	public void startAutoFlowTimer() {
		// Clearing first keeps repeated calls from stacking several timers.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, timeSpan);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeMessages(0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports a handled fling, children get a cancel in place of the event,
		// so swiping an ad doesn't also count as a tap on it.
		if (mDetector.onTouchEvent(ev)) {
			// 滑动翻页时取消子视图的点击
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
		} else {
			super.dispatchTouchEvent(ev);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < mViews.size(); i++) {
			// With width 720 and current 5, item 4 sits at -720, item 5 at 0 and item 6 at 720.
			int left = (mViews.keyAt(i) - mCurrent) * width;
			mViews.valueAt(i).layout(left, 0, left + width, b - t);
		}
	}
}
