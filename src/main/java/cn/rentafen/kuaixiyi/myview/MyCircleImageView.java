/*
 * Extends Volley's NetworkImageView so the picture is clipped to a circle, a rectangle or a
 * rounded rectangle before the parent draws it. The constructor reads the shape flags and corner
 * radii from the XImageView styleable attributes. onDraw then builds a Path for each enabled flag
 * and clips the canvas to it. Each clipPath intersects with the clip before it, so with several
 * flags on, only the area shared by all their shapes is drawn.
 */
package cn.rentafen.kuaixiyi.myview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import cn.rentafen.kuaixiyi.R;

import com.android.volley.toolbox.NetworkImageView;

public class MyCircleImageView extends NetworkImageView {
   
	// 圆形
    private boolean isRound;
    
    // 圆角
    private boolean isRoundCorner;
    
    // 方形
    private boolean isRect;
    
    // 边框颜色
    private int mColor = Color.BLACK;
    
    // 边框宽度
    private float borderWidth = 0;
    
    // 圆角半径
    private float radii;
	    
    // 左上角圆角半径
    private float radiiTopLeft;
    
    // 右上角圆角半径
    private float radiiTopRight;
    
    // 左下角圆角半径
    private float radiiBottomLeft;
    
    // 右下角圆角半径
    private float radiiBottomRight;

    public MyCircleImageView(Context context) {
        this(context, null);
    }
    
    public MyCircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public MyCircleImageView(Context context, AttributeSet attrs,
    		int defStyle) {
    	super(context, attrs, defStyle);
    	// 获取自定义样式
		TypedArray typedArray = context.obtainStyledAttributes(
				attrs, R.styleable.XImageView);
		isRound = typedArray.getBoolean(R.styleable.XImageView_isRound, false);
		isRoundCorner = typedArray.getBoolean(R.styleable.XImageView_isRoundCorner, true);
		isRect = typedArray.getBoolean(R.styleable.XImageView_isRect, false);
		mColor = typedArray.getColor(R.styleable.XImageView_borderColor, Color.BLACK);
		radii = typedArray.getFloat(R.styleable.XImageView_radii, 15);
		radiiTopLeft = typedArray.getFloat(R.styleable.XImageView_radiiTopLeft, 0);
		radiiTopRight = typedArray.getFloat(R.styleable.XImageView_radiiTopRight, 0);
		radiiBottomLeft = typedArray.getFloat(R.styleable.XImageView_radiiBottomLeft, 0);
		radiiBottomRight = typedArray.getFloat(R.styleable.XImageView_radiiBottomRight, 0);
		borderWidth = typedArray.getFloat(R.styleable.XImageView_borderWidth, 0);
		typedArray.recycle();
		
		// radii defaults to 15, so unless the layout sets it to 0 it overwrites all four
		// per-corner radii and turns rounded corners on. Only radii=0 lets the separate corner
		// attributes take effect.
		if(radii != 0)
		{
			radiiTopLeft = radiiTopRight = radiiBottomLeft = radiiBottomRight = radii;
			isRoundCorner = true;
		}
		
		// 设置ImageView图片
		if (getDrawable() != null) {
			setImageDrawable(getDrawable());
		}

		if (isRound || isRoundCorner || isRect) {			
			invalidate();
		}
    }
    
    /**
     * 矩形
     */
    public void setRect(boolean isRect,int mColor) {
    	// The setters only store the flag and colour; the new shape appears on the next onDraw
    	// pass.
    	this.isRect = isRect;
    	this.mColor = mColor;
    }
    
    /**
     * 圆形
     */
    public void setRound(boolean isRound,int mColor) {
    	this.isRound = isRound; 
    	this.mColor = mColor;
    }
    
    /**
     * 圆角
     */
    public void setRoundCorner(boolean isRoundCorner,int mColor) {
    	this.isRoundCorner = isRoundCorner;
    	this.mColor = mColor;
    }
    
    @SuppressLint("DrawAllocation")
	@Override	
	protected void onDraw(Canvas canvas) {
		// r holds the height, not a radius. x and y are the centre, so the circle radius min(x, y)
		// is half the shorter side.
		float r = getHeight(), 
				w = getWidth(),
				x = w / 2 ,
	        	y = r / 2 ;
		
		if(isRound){
	        Path path = new Path();
	        path.addCircle(x, y, Math.min(x, y),Path.Direction.CW);
	        canvas.clipPath(path);
		}
		
		if(isRect){
		   Path path = new Path();
	       path.addRect(0, 0, w, r, Path.Direction.CCW);
	       canvas.clipPath(path);
		}
		
		if(isRoundCorner){			
			Path path = new Path();
			RectF rectView = new RectF(0, 0, (int)w, (int)r);
			// Each vertical corner radius is the horizontal one scaled by height/width, so the
			// corners follow the view's aspect ratio. For w=200, h=100 and radius 15, ry is
			// 15/200*100 = 7.5, which gives elliptical 15 by 7.5 corners.
			float ry1 = radiiTopLeft * 1.0f / w * r;
			float ry2 = radiiTopRight * 1.0f / w * r;
			float ry3 = radiiBottomRight * 1.0f / w * r;
			float ry4 = radiiBottomLeft * 1.0f / w * r;
			// addRoundRect takes x,y radius pairs clockwise from the top-left corner: top-left,
			// top-right, bottom-right, bottom-left.
			path.addRoundRect(rectView, new float[] { radiiTopLeft, ry1,
					radiiTopRight, ry2, radiiBottomRight, ry3,
					radiiBottomLeft, ry4 }, Path.Direction.CW);
			canvas.clipPath(path);	
		}
		// The parent draws after all clips are set, so the bitmap appears only inside them.
		super.onDraw(canvas);
	}
	
}
