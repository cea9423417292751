/*
 * Custom title bar. Each constructor stores the context and inflates app_title_view into this
 * RelativeLayout, keeping the back image, the title text and the right-hand text. setBackOnClick
 * and setTitleName return this so they can be chained, e.g.
 * setBackOnClick(activity).setTitleName(name).
 */
package cn.rentafen.kuaixiyi.myview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rentafen.kuaixiyi.R;

public class AppTitle extends RelativeLayout {

	private Context mContext;
	private View mView;
	private ImageView mBack;
	private TextView mTitileName,mRightText;
	
	

	public AppTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	public AppTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	public AppTitle(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init(){
		// Inflated with no parent and then added as a child, so the layout's root sits nested
		// inside this RelativeLayout.
		mView = View.inflate(mContext, R.layout.app_title_view, null);
		mBack = (ImageView) mView.findViewById(R.id.back);
		mTitileName = (TextView) mView.findViewById(R.id.title_name);
		mRightText = (TextView) mView.findViewById(R.id.right_text);
		addView(mView);
	}

	
	/**
	 * 返回按键功能设置
	 * @param activity
	 * @return 
	 */
	public AppTitle setBackOnClick(final Activity activity){
		mBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Back only finishes the activity passed in; it does nothing else.
				activity.finish();
			}
		});
		return this;
	}
	
	/**
	 * 标题设置
	 * @param name
	 * @return
	 */
	public AppTitle setTitleName(String name){
		mTitileName.setText(name);
		return this;
		}
	
	/**
	 * 显示并获得右侧文字
	 * @return
	 */
	public TextView getText(){
		// Reading the right text also makes it visible; setRightText and setRightTextSize do not
		// change its visibility.
		mRightText.setVisibility(VISIBLE);
		return mRightText;
	}
	
	/**
	 * 设置右键大小
	 * @param size
	 */
	public void setRightTextSize(float size){
		mRightText.setTextSize(size);
	}
	
	/**
	 * 设置右键内容
	 * @param s
	 */
	public void setRightText(String s){
		mRightText.setText(s);
	}
}
