/*
 * Confirms that a review was submitted and offers to save the shop to the user's favourites.
 * onCreate takes userId and shopId from the intent extras and makes the title's right-hand text
 * close the screen. It then calls isFavorit, which asks ifSC.do whether the shop is already saved
 * and hides the button when "data" is above zero. Pressing the button sends addSc.do and hides the
 * button when ret is "0".
 */
package cn.rentafen.kuaixiyi.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.myview.AppTitle;
import cn.rentafen.kuaixiyi.params.GloableParams;
import cn.rentafen.kuaixiyi.utils.PromptManager;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 评价完成页面
 */
public class FinishActivity extends Activity {
	
	private AppTitle mAppTitle;
	private Button mFavorite;
	private TextView mFinish;
	private String userId,shopId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finish);
		
		userId = getIntent().getStringExtra("userId");
		shopId = getIntent().getStringExtra("shopId");
		
		mAppTitle = (AppTitle) findViewById(R.id.app_title);
		mFavorite = (Button) findViewById(R.id.favorites);
		
		
		mAppTitle.setTitleName("评价成功");
		mAppTitle.setBackOnClick(this);
		mAppTitle.setRightText("完成");
		
		// The right-hand text set just above is the view whose click closes this screen.
		mFinish = mAppTitle.getText();
		
		mFinish.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FinishActivity.this.finish();
			}
		});
		
		mFavorite.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The ids are the extras that EvaluateActivity puts on the intent before starting
				// this screen.
				String url_favorit = GloableParams.HOST + "userSC/addSc.do?shopId=" + shopId + "&userId=" + userId;
				FinalHttp fh_favorit = new FinalHttp();
				fh_favorit.get(url_favorit, new AjaxCallBack<String>() {
					
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						PromptManager.closeProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(t);
							if (null != jsonObject) {
								String ret = jsonObject.getString("ret");
								if (ret.equals("0")) {
									Toast.makeText(FinishActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
									// Hiding the button after success means the shop cannot be
									// saved a second time from this screen.
									mFavorite.setVisibility(View.GONE);
								}else {
									Toast.makeText(FinishActivity.this, "稍后在试", Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						PromptManager.closeProgressDialog();
						super.onFailure(t, errorNo, strMsg);
					}
				});
				
			}
		});
		isFavorit();
	}
	
	/**
	 * Called once from onCreate, after both listeners are set. Until the reply arrives, the button
	 * keeps the visibility it has in the layout.
	 */
	public void isFavorit() {
		FinalHttp fh = new FinalHttp();
		String url = GloableParams.HOST + "/userSC/ifSC.do?userId=" + userId + "&shopId=" + shopId;
		Log.i("lihe", url);
		fh.get(url, new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				PromptManager.closeProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(t);
					if (null != jsonObject) {
						String ret = jsonObject.getString("ret");
						if (ret.equals("0")) {
							// "data" is read as a count: 1 hides the button and 0 shows it. A ret
							// other than "0" or a failed request leaves the visibility unchanged.
							int n = jsonObject.getInt("data");
							if (n > 0) {
								// 已收藏
								mFavorite.setVisibility(View.GONE);
							} else {
								mFavorite.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				PromptManager.closeProgressDialog();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
