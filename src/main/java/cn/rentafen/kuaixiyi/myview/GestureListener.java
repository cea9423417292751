/*
 * Feeds a GestureDetector into this same object, so an instance registered as a view's
 * OnTouchListener turns mostly horizontal flings into left() or right() calls, whose result
 * becomes the fling's.
 */
package cn.rentafen.kuaixiyi.myview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 左右滑动的手势监听：作为OnTouchListener注册，横向快速滑动时调用left()或right()
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener implements
		View.OnTouchListener {

	private GestureDetector mDetector;

	public GestureListener(Context context) {
		mDetector = new GestureDetector(context, this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mDetector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float dx = e2.getX() - e1.getX();
		// Vertical travel equal to or greater than horizontal leaves the fling alone: 30px
		// sideways and 40px down returns false.
		if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY())) {
			return false;
		}
		// 手指从右向左为left
		return dx < 0 ? left() : right();
	}

	/** 向左滑 */
	public boolean left() {
		// The default consumes the fling without acting.
		return true;
	}

	/** 向右滑 */
	public boolean right() {
		return true;
	}
}
