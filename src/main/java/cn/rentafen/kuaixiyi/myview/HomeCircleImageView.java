/*
 * ImageView that clips its drawing to a circle, a rectangle or a rounded rectangle before the
 * image is painted. The constructor reads the XImageView attributes. A non-zero common radii
 * overrides all four corner radii and turns rounded corners on. onDraw applies each enabled clip
 * in turn, so when several are on the drawable shows only where they intersect.
 */
package cn.rentafen.kuaixiyi.myview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import cn.rentafen.kuaixiyi.R;

public class HomeCircleImageView extends ImageView {

	private boolean isRound,isRoundCorner,isRect;
	private int mColor = 0xFF000000;
	private float radii,radiiTopLeft,radiiTopRight,radiiBottomLeft,radiiBottomRight;
	private float borderWidth = 0;

	public HomeCircleImageView(Context context) {
		this(context, null);
	}

	public HomeCircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HomeCircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.XImageView);
		isRound = tArray.getBoolean(R.styleable.XImageView_isRound, false);
		// Rounded corners are on unless the layout turns them off.
		isRoundCorner = tArray.getBoolean(R.styleable.XImageView_isRoundCorner, true);
		isRect = tArray.getBoolean(R.styleable.XImageView_isRect, false);
		mColor = tArray.getColor(R.styleable.XImageView_borderColor, 0xFF000000);
		radii = tArray.getFloat(R.styleable.XImageView_radii, 5.0f);//公共圆角

		radiiTopLeft = tArray.getFloat(R.styleable.XImageView_radiiTopLeft, 0.0f);//各角半径
		radiiTopRight = tArray.getFloat(R.styleable.XImageView_radiiTopRight, 0.0f);
		radiiBottomLeft = tArray.getFloat(R.styleable.XImageView_radiiBottomLeft, 0.0f);
		radiiBottomRight = tArray.getFloat(R.styleable.XImageView_radiiBottomRight, 0.0f);

		borderWidth = tArray.getFloat(R.styleable.XImageView_borderWidth, 0.0f); 
		tArray.recycle();

		// Because radii defaults to 5.0, the per-corner attributes take effect only when radii is
		// set to 0; e.g. radii 8 gives 8 on every corner.
		if(radii != 0){
			radiiTopLeft = radiiTopRight = radiiBottomLeft = radiiBottomRight = radii;
			isRoundCorner = true;
		}

		if (null != getDrawable()) {
			setImageDrawable(getDrawable());
		}

		if (isRound || isRoundCorner || isRect) {
			invalidate();
		}
	}
	/**
	 * These setters change the flag and colour without calling invalidate, so the new shape
	 * appears on the next redraw.
	 */
	public void setRect(boolean isRec,int color){
		isRect = isRec;
		mColor = color;
	}
	public void setRound(boolean isRo,int color){
		isRound = isRo;
		mColor = color;
	}
	public void setRoundCorner(boolean isConer,int color){
		isRoundCorner = isConer;
		mColor = color;
	}
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		float height = getHeight();
		float width = getWidth();
		float centerX = width / 2;
		float centerY = height / 2;
		//圆形
		if (isRound) {
			Path path = new Path();
			// The radius is the smaller half-side, e.g. a 200×100 view is clipped to a circle of
			// radius 50 centred at (100, 50).
			path.addCircle(centerX, centerY,
					Math.min(centerX, centerY), Path.Direction.CW);
			canvas.clipPath(path);
		}
		//矩形
		if(isRect){
			Path path = new Path();
			path.addRect(0, 0, width, height, Path.Direction.CCW);
			canvas.clipPath(path);
		}
		//圆角
		if (isRoundCorner) {
			Log.i("lihe", "dasdasdasdasdasdsad");
			Path path = new Path();
			
			RectF rect = new RectF(0, 0, (int)width, (int)height);
			// The vertical radius is the horizontal one scaled by height/width, giving elliptical
			// corners; e.g. 10 on a 200×100 view becomes 10 by 5.
			float ryTopLeft = radiiTopLeft * 1.0f / width * height;
			float ryTopRight = radiiTopRight * 1.0f / width * height;
			float ryBottomRight = radiiBottomRight * 1.0f / width * height;
			float ryBottomLeft = radiiBottomLeft * 1.0f / width * height;
			// addRoundRect takes x,y radius pairs in the order top-left, top-right, bottom-right,
			// bottom-left.
			float[] corner = new float[] { radiiTopLeft,ryTopLeft, radiiTopRight,ryTopRight, radiiBottomRight,ryBottomRight, radiiBottomLeft,ryBottomLeft };
			path.addRoundRect(rect, corner, Path.Direction.CW);
			canvas.clipPath(path);
		}
		// Drawn after the clips, so the image is painted only inside them.
		super.onDraw(canvas);
	}

}
