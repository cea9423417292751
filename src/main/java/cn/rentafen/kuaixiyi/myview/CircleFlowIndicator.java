/*
 * Draws one dot per picture under a ViewFlow, with the current dot filled.
 * ViewFlow.setFlowIndicator calls setViewFlow once to fix the count, then every page change calls
 * onSwitched. Size and spacing all derive from one 4dp radius.
 */
package cn.rentafen.kuaixiyi.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

/**
 * 广告栏的小圆点：每张广告一个点，当前的一张为实心蓝点，其余为白色空心点
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private int mCount;
	private int mCurrent;
	private float mRadius;
	private Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 4 * context.getResources().getDisplayMetrics().density;
		mActivePaint.setColor(0xFF1E90FF);
		mInactivePaint.setColor(0xFFFFFFFF);
		mInactivePaint.setStyle(Paint.Style.STROKE);
		mInactivePaint.setStrokeWidth(mRadius / 3);
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		// HomeImageAdapter reports Integer.MAX_VALUE as its count, so its list size is read
		// instead; the flow must already have an adapter.
		Adapter adapter = view.getAdapter();
		// 循环的广告适配器只按实际图片个数画点
		mCount = adapter instanceof HomeImageAdapter ? ((HomeImageAdapter) adapter).mList.size()
				: adapter.getCount();
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		// Maps an endless position to a dot: with 3 pictures, position 7 gives dot 1; the zero
		// check avoids dividing by zero before anything is counted.
		mCurrent = mCount == 0 ? 0 : position % mCount;
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot gets a 4r cell: with r at 8px and 3 dots the view measures 96 by 32 pixels plus
		// padding.
		setMeasuredDimension((int) (mCount * mRadius * 4) + getPaddingLeft() + getPaddingRight(),
				(int) (mRadius * 4) + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getPaddingTop() + mRadius * 2;
		for (int i = 0; i < mCount; i++) {
			float x = getPaddingLeft() + mRadius * 2 + i * mRadius * 4;
			canvas.drawCircle(x, y, mRadius, i == mCurrent ? mActivePaint : mInactivePaint);
		}
	}
}
