/*
 * Shows the logged-in user's coupons in a pull-to-refresh list. onCreate reads the stored user id
 * from the "config" preferences and builds a Volley image loader for the coupon pictures. It then
 * shows a progress dialog and sends one FinalHttp GET with flag=1 and state=1. The success
 * callback turns each element of the "data" array into a CouponMode and appends it to
 * mCouponModeList; only after that does it create the CouponAdapter and attach it to the list. On
 * failure it just closes the dialog, and onDestroy stops the Volley queue.
 */
package cn.rentafen.kuaixiyi.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.adapter.CouponAdapter;
import cn.rentafen.kuaixiyi.mode.CouponMode;
import cn.rentafen.kuaixiyi.myview.AppTitle;
import cn.rentafen.kuaixiyi.params.GloableParams;
import cn.rentafen.kuaixiyi.utils.BitmapCache;
import cn.rentafen.kuaixiyi.utils.PromptManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 优惠券列表页面
 */
public class CouponActivity extends Activity {
	
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mCouponListList;
	private CouponAdapter mCouponAdapter;
	/**
	 * Filled only by the success callback; it starts empty, so the screen stays blank if the
	 * response brings no items.
	 */
	private List<CouponMode> mCouponModeList;
	private ImageLoader mImageLoader;
	private RequestQueue mQueue;
	private AppTitle mAppTitle;
	
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		
		// The "userid" key is read from these preferences; a missing key puts an empty string into
		// the request URL.
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		
		mCouponModeList = new ArrayList<CouponMode>();
		
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.coupon_listview);
		// The adapter is set on this inner ListView; the pull-to-refresh view only hosts it.
		mCouponListList = mPullToRefreshListView.getRefreshableView();
		
		mAppTitle = (AppTitle) findViewById(R.id.my_coupon);
		mAppTitle.setTitleName("我的优惠");
		mAppTitle.setBackOnClick(this);
		
		// This queue and loader serve only the adapter's coupon images; the coupon data itself
		// comes through FinalHttp.
		mQueue = Volley.newRequestQueue(this);
		BitmapCache mCache = new BitmapCache();
		mImageLoader = new ImageLoader(mQueue, mCache); 
		
		PromptManager.showProgressDialog(this, "数据加载中");
		FinalHttp fh = new FinalHttp();
		fh.configCharset("UTF-8");
		// With a stored userid of 42, the query ends in getUserCoupon.do?userId=42&flag=1&state=1.
		String url = GloableParams.HOST + "user/getUserCoupon.do?userId=" + sp.getString("userid", "") + "&flag=" + 1 + "&state=" + 1;
		try {
			fh.get(url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// The dialog is closed before parsing, so it goes away even when the body is
					// null or not JSON.
					PromptManager.closeProgressDialog();
					if (null != t) {
						try {
							JSONObject jsonObject = new JSONObject(t);
							if (null != jsonObject) {
								String ret = jsonObject.getString("ret");
								// Any ret other than "0" leaves the list empty and shows no
								// message.
								if (ret.equals("0")) {
									JSONArray jsonarray = jsonObject.getJSONArray("data");
									// An empty array skips creating the adapter, so the list is
									// left without one.
									if (jsonarray.length() != 0) {
										// 请求成功并且有数据
										for (int i = 0; i < jsonarray.length(); i++) {
											CouponMode mCouponMode = new CouponMode();
											mCouponMode.setDate(jsonarray.getJSONObject(i).getString("modify_date"));
											mCouponMode.setUrl_pic(jsonarray.getJSONObject(i).getString("coupon_pic_path"));
											// A missing key makes getInt or getString throw
											// JSONException, which ends the loop. Items added
											// before that stay in the list, but no adapter is ever
											// set.
											mCouponMode.setMoney(jsonarray.getJSONObject(i).getInt("cash_coupon"));
											mCouponMode.setAvalible(jsonarray.getJSONObject(i).getInt("avalible"));
											mCouponMode.setLast_date(jsonarray.getJSONObject(i).getString("valid"));
											mCouponModeList.add(mCouponMode);
										}
										mCouponAdapter = new CouponAdapter(CouponActivity.this, mCouponModeList, mImageLoader);
										mCouponListList.setAdapter(mCouponAdapter);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					PromptManager.closeProgressDialog();
				}
			});
		} catch (Exception e) {
		} 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the image requests still pending in the queue created in onCreate.
		mQueue.stop();
	}
}
