/*
 * Adds a bottom bar for order screens to this RelativeLayout by inflating order_bottom_view, and
 * gives callers its two buttons, its info text and its cash text. Most setters return this so
 * calls can be chained. setMessageHint switches the bar between a small notify button with an info
 * line and a single large OK button.
 */
package cn.rentafen.kuaixiyi.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rentafen.kuaixiyi.R;

public class OrderBottomView extends RelativeLayout {
	
	private Context mContext;	
	private View mView;
	private Button mNotifyBtn;
	private Button mOKBtn;
	private TextView mInfo,cash_view;
	private RelativeLayout mViewGone;
	
	private LinearLayout mInfoLayout;
	
	public OrderBottomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	public OrderBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public OrderBottomView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}
	
	/**
	 * Every constructor calls this, so all view fields are set before any public method can run.
	 * Each lookup relies on the layout holding that id.
	 */
	private void init() {
		mView = View.inflate(mContext, R.layout.order_bottom_view, null);
		
		mNotifyBtn = (Button) mView.findViewById(R.id.click_btn);
		mOKBtn = (Button) mView.findViewById(R.id.click_btn_big);
		mInfo = (TextView) mView.findViewById(R.id.left_info);
		
		mInfoLayout = (LinearLayout) mView.findViewById(R.id.info_layout);
		cash_view = (TextView) mView.findViewById(R.id.cash_view);
		mViewGone = (RelativeLayout) mView.findViewById(R.id.bg_layout);
		addView(mView);
	}
	
	public void setLayoutGone(boolean tag)
	{
		if(tag)
		{
			mInfoLayout.setVisibility(View.GONE);
		}else {
			mInfoLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hides bg_layout; no method here makes it visible again.
	 */
	public void setViewGone()
	{
		mViewGone.setVisibility(View.GONE);
	}
	
	public OrderBottomView setButtonBackground(int background)
	{
		mNotifyBtn.setBackgroundResource(background);
		return this;
	}
	
	public OrderBottomView setButtonContent(String content)
	{
		mNotifyBtn.setText(content);
		return this;
	}
	
	public OrderBottomView setInfoMessage(String info)
	{
		mInfo.setText(info);
		return this;
	}
	
	public Button getNotifyBtn(){
		return mNotifyBtn;
	}
	
	public Button getOKBtn() {
		return mOKBtn;
	}
	
	public TextView getPayView()
	{
		return cash_view;
	}
	
	/**
	 * Only makes the cash text visible. Nothing here sets its text, so callers fill it through
	 * getPayView.
	 */
	public OrderBottomView setCash()
	{
		cash_view.setVisibility(View.VISIBLE);
		return this;
	}
	
	/**
	 * With status false, the notify button shows content, the info line shows info and the OK
	 * button is hidden. With status true, only the OK button shows, labelled with content, and
	 * info is not used.
	 */
	public OrderBottomView setMessageHint(boolean status, String info, String content)
	{
		if(!status)
		{
			mNotifyBtn.setVisibility(View.VISIBLE);
			mInfo.setVisibility(View.VISIBLE);
			mOKBtn.setVisibility(View.GONE);
			mNotifyBtn.setText(content);
			mInfo.setText(info);
		}else
		{
			mInfo.setVisibility(View.GONE);
			mNotifyBtn.setVisibility(View.GONE);
			mOKBtn.setVisibility(View.VISIBLE);
			mOKBtn.setText(content);
		}
		return this;
	}
}
