/*
 * Row view for the personal info screen. It inflates center_item into this LinearLayout and keeps
 * an icon, a label, an arrow and a remark. Callers set the icon and label, and changeView swaps
 * the arrow for the remark.
 */
package cn.rentafen.kuaixiyi.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentafen.kuaixiyi.R;

/**
 * 个人信息框
 *
 */
public class CenterItem extends LinearLayout {

	private Context mContext;
	private View mView;
	private ImageView mPicture,mArrow;
	private TextView mText,mRemark;
	

	public CenterItem(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public CenterItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	private void init() {
		mView = View.inflate(mContext, R.layout.center_item, null);
		mPicture = (ImageView) mView.findViewById(R.id.iv_my_item);
		mText = (TextView) mView.findViewById(R.id.tv_my_item);
		mArrow = (ImageView) mView.findViewById(R.id.iv_my_arrow);
		mRemark = (TextView) mView.findViewById(R.id.tv_my_remark);
		addView(mView);
	}
	
	/**
	 * 为图片赋值
	 * @param id
	 */
	public void setPic(int id){
		mPicture.setImageResource(id);
	}
	
	/**
	 * 为文字赋值
	 * @param str
	 */
	public void setText(String str){
		mText.setText(str);
	}
	
	/**
	 * 隐藏箭头并显示备注
	 * @param str 内容
	 * @param isLogIn 为true时设置备注内容
	 */
	public void changeView(String str,boolean isLogIn){
		// The arrow is hidden, with its space kept, and the remark is shown even when isLogIn is
		// false; then the remark keeps its previous text.
		mArrow.setVisibility(INVISIBLE);
		mRemark.setVisibility(VISIBLE);
		if(isLogIn){
			mRemark.setText(str);
		}
		
	}

}
