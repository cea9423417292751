/*
 * Scrolls a row's content sideways as the user drags it, clamped between 0 and mRightViewWidth,
 * and snaps it open or closed on release. swipe() runs from both the intercept and touch
 * callbacks: down records the row, a move becomes a swipe only past the touch slop and when more
 * horizontal than vertical, and up or cancel snaps. At most one row stays open, kept in mShownRow,
 * and a down anywhere else closes it.
 */
package cn.rentafen.kuaixiyi.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 左滑显示右侧控件的列表：每行是一个横向布局，右侧控件在屏幕外，横向拖动时滚动该行的内容
 */
public class SwipeListView extends ListView {

	// 右侧控件宽度
	private int mRightViewWidth;
	private int mTouchSlop;
	private float mDownX, mDownY;
	/**
	 * The row's scroll at the down, so dragging an open row continues from its open position
	 * instead of jumping.
	 */
	private int mStartScroll;
	// 正在拖动的行
	private View mRow;
	// 已显示右侧控件的行
	private View mShownRow;
	private boolean mSwiping;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRightViewWidth = (int) (80 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	/**
	 * 删除一行后让它和已显示右侧控件的行滑回原位
	 */
	public void deleteItem(View view) {
		if (view != null) {
			view.scrollTo(0, 0);
		}
		if (mShownRow != null) {
			mShownRow.scrollTo(0, 0);
			mShownRow = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onTouchEvent(ev);
	}

	private boolean swipe(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			int position = pointToPosition((int) mDownX, (int) mDownY);
			// pointToPosition gives an adapter position but getChildAt wants a child index:
			// position 12 with 10 as first visible is child 2.
			mRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			if (mShownRow != null && mShownRow != mRow) {
				mShownRow.scrollTo(0, 0);
				mShownRow = null;
			}
			mStartScroll = mRow == null ? 0 : mRow.getScrollX();
			mSwiping = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = mDownX - ev.getX();
			if (!mSwiping && mRow != null && Math.abs(dx) > mTouchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
				// 取消列表自己的点击和滚动
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				// dx is positive when the finger moves left; with width 160, start 0 and dx 100
				// the row scrolls to 100, and dx -30 stays at 0.
				int x = (int) Math.max(0, Math.min(mRightViewWidth, mStartScroll + dx));
				mRow.scrollTo(x, 0);
			}
			return mSwiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mSwiping) {
				return false;
			}
			mSwiping = false;
			// Snaps at half the width: with width 160, scroll 81 opens fully and 80 closes.
			if (mRow.getScrollX() > mRightViewWidth / 2) {
				mRow.scrollTo(mRightViewWidth, 0);
				mShownRow = mRow;
			} else {
				mRow.scrollTo(0, 0);
				mShownRow = null;
			}
			return true;
		}
		return false;
	}
}
