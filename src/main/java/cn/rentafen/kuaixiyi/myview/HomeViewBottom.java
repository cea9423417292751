/*
 * Adds a bottom navigation bar to this FrameLayout by inflating home_view_layout and wiring its
 * three images to one click handler. The home image shows a toast when MyApplication.home_tag is 1
 * and otherwise starts HomeActivity. The wash image opens BusinessListActivity. The mine image
 * reads the saved user id from the config preferences to choose between the login screen and the
 * personal center.
 */
package cn.rentafen.kuaixiyi.myview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.rentafen.kuaixiyi.MyApplication;
import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.view.BusinessListActivity;
import cn.rentafen.kuaixiyi.view.HomeActivity;
import cn.rentafen.kuaixiyi.view.LoginActivity;
import cn.rentafen.kuaixiyi.view.MyCenterActivity;

public class HomeViewBottom extends FrameLayout {
	
	/**
	 * Each constructor stores the context before init runs, because init inflates the layout with
	 * it and the click handler starts activities from it.
	 */
	private Context mContext;	
	private View mView;
	private ImageView mHome,mWash,mMine;
	private SharedPreferences sp;
	
	public HomeViewBottom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	public HomeViewBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public HomeViewBottom(Context context) {
		super(context);
		this.mContext = context;
		init();
	}
	
	/**
	 * Only the home image is changed. requestFocus succeeds only while the image is focusable, and
	 * the false branch clears that flag; nothing here sets it again.
	 */
	public void setFocus(boolean tag)
	{
		if(tag)
		{
			mHome.requestFocus();
			mHome.setBackgroundResource(R.drawable.home_page_focus);
		}else
		{
			mHome.setFocusable(false);
			mHome.setBackgroundResource(R.drawable.home_page_none);
		}
	}
	
	private void init() {
		mView = View.inflate(mContext, R.layout.home_view_layout, null);
		
		mHome = (ImageView) mView.findViewById(R.id.home);
		mWash = (ImageView) mView.findViewById(R.id.wash);
		mMine = (ImageView) mView.findViewById(R.id.mine);
		
		mHome.setOnClickListener(new MyOnClick());
		mWash.setOnClickListener(new MyOnClick());
		mMine.setOnClickListener(new MyOnClick());
		
		addView(mView);
	}
	
	/**
	 * One handler class serves all three images and picks the action by the clicked view's id.
	 */
	class MyOnClick implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.home:
				if(MyApplication.home_tag == 1)
				{
					Toast.makeText(mContext, "已经是首页了", 2).show();
				}else
				{
					Intent home_intent = new Intent(mContext,HomeActivity.class);
					mContext.startActivity(home_intent);
				}
				break;
			case R.id.wash:
				Intent intent = new Intent(mContext, BusinessListActivity.class);
				mContext.startActivity(intent);
				break;
			case R.id.mine:
				sp =mContext.getSharedPreferences("config",Context.MODE_PRIVATE);
				// A missing or empty userid counts as logged out and leads to LoginActivity.
				if(sp.getString("userid", "").equals(""))
				{
					Intent i = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(i);
				}else
				{
					Intent i = new Intent(mContext, MyCenterActivity.class);
					mContext.startActivity(i);
				}
				break;
			default:
				break;
			}
		}
	}
}
