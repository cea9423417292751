/*
 * Shows the user's favourite shops by combining two requests. One request fetches merchant details
 * near the stored location into mBusinessList, and the other fetches the favourites into mSCList;
 * CollectAdapter receives both lists along with the user id. onCreate creates the lists and calls
 * init, which reads preferences, registers the refresh receiver, starts both requests and sets the
 * click listener. A tap maps the adapter's item back into mBusinessList and opens
 * BusinessDetailsActivity with that shop's fields. An action.refreshcollect broadcast empties the
 * details and sends both requests again.
 */
package cn.rentafen.kuaixiyi.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.adapter.CollectAdapter;
import cn.rentafen.kuaixiyi.bean.SCInfo;
import cn.rentafen.kuaixiyi.mode.BusinessMode;
import cn.rentafen.kuaixiyi.myview.AppTitle;
import cn.rentafen.kuaixiyi.params.GloableParams;
import cn.rentafen.kuaixiyi.utils.LogUtil;
import cn.rentafen.kuaixiyi.utils.PromptManager;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectActivity extends Activity {

	private CollectAdapter adapter;
	private ListView collect_list;
	private AppTitle mAppTitle;
	/**
	 * Read once in init from the "config" preferences, and empty strings when absent; the
	 * favourites request uses these copies, while the details request reads the preferences again.
	 */
	private String userid, longitude, Latitude;
	/**
	 * Favourites parsed by fastjson; the adapter is built on this list, so it is cleared and
	 * refilled, never replaced.
	 */
	private List<SCInfo> mSCList;
	/**
	 * Merchant details from the first request; the list is shared with the adapter and searched by
	 * the click listener.
	 */
	private List<BusinessMode> mBusinessList;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView for the window feature to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list);
		mBusinessList = new ArrayList<BusinessMode>();
		mSCList = new ArrayList<SCInfo>();
		init();
	}
    
	private void init() {
		collect_list = (ListView) findViewById(R.id.lv_collect);
		mAppTitle = (AppTitle) findViewById(R.id.my_collect);
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		longitude = sp.getString("longitude", "");
		Latitude = sp.getString("latitude", "");
		userid = sp.getString("userid", "");
		mAppTitle.setBackOnClick(this);
		mAppTitle.setTitleName("我的收藏");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshcollect");
		// Registered before the requests start; onDestroy unregisters it.
		registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		filldata();
		// The listener reads adapter, which stays null until the favourites response arrives; no
		// tap can happen earlier, because the list has no rows without an adapter.
		Listener();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRefreshBroadcastReceiver);
	}
	private void Listener() {
		collect_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent(CollectActivity.this,
						BusinessDetailsActivity.class);
				// collect is "collect" here and "list" in BusinessListActivity; no isMap extra is
				// added on this path.
				intent.putExtra("collect", "collect");
				// position is remapped from the row to the index of the adapter's item in
				// mBusinessList; indexOf compares with equals and returns -1 when the item is
				// absent, which makes the get calls below throw.
				position = mBusinessList.indexOf(adapter.getItem(position));
				bundle.putString("name", mBusinessList.get(position).getName());
				bundle.putString("url", mBusinessList.get(position).getUrl());
				bundle.putString("addr", mBusinessList.get(position).getAddr());
				bundle.putString("discount", mBusinessList.get(position)
						.getDiscount());
				bundle.putString("minus", mBusinessList.get(position).getMinus());
				bundle.putString("count", mBusinessList.get(position)
						.getComment_count());
				bundle.putFloat("level", mBusinessList.get(position).getLevel());
				// tel carries the shopId value, which the parser stores through setTel.
				bundle.putString("tel", mBusinessList.get(position).getTel());
				bundle.putString("dist", mBusinessList.get(position)
						.getDistance());
				bundle.putString("open", mBusinessList.get(position).getOpen());
				bundle.putString("close", mBusinessList.get(position).getClose());
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});

	}
	/**
	 * Starts two independent requests. The merchant details go into mBusinessList, and the
	 * favourites list goes into mSCList. The adapter is created in whichever order the
	 * responses arrive, and is told when the merchant details come.
	 */
	private void filldata() {
		FinalHttp fh = new FinalHttp();
		// 10 second timeout and UTF-8; unlike BusinessListActivity.getData, this request sends no
		// isPage or dist parameters.
		fh.configTimeout(10000);
		fh.configCharset("UTF-8");
		String url = GloableParams.HOST + "merchants/commentMerchants.do"
				+ "?userId=" + sp.getString("userid", "") + "&longitude="
				+ sp.getString("longitude", "") + "&latitude="
				+ sp.getString("latitude", "");
		Log.i("lihe", "url=" + url);
		try {
			fh.get(url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (t != null) {
						try {
							JSONObject jsonObject = new JSONObject(t);
							if (jsonObject != null) {
								if (jsonObject.getString("ret").equals("0")) {
									JSONArray jsonarray = jsonObject
											.getJSONArray("data");
									// An empty data array, a ret other than "0" or a null body
									// leave mBusinessList and the adapter untouched.
									if (jsonarray.length() != 0) {
										for (int i = 0; i < jsonarray.length(); i++) {
											BusinessMode mBusinessMode = new BusinessMode();
											mBusinessMode.setName(jsonarray
													.getJSONObject(i).getString(
															"shopName"));
											mBusinessMode.setAll_order(jsonarray
													.getJSONObject(i).getString(
															"orderNum"));
											// starLevel is cast to float without rounding; a
											// non-numeric value throws JSONException, which stops
											// parsing and skips the notify below.
											mBusinessMode
													.setLevel((float) jsonarray
															.getJSONObject(i)
															.getDouble(
																	"starLevel"));
											mBusinessMode.setTel(jsonarray
													.getJSONObject(i).getString(
															"shopId"));
											mBusinessMode.setAddr(jsonarray
													.getJSONObject(i).getString(
															"address"));
											mBusinessMode.setDistance(jsonarray
													.getJSONObject(i).getString(
															"dist"));
											mBusinessMode.setUrl(jsonarray
													.getJSONObject(i).getString(
															"shopPic"));
											mBusinessMode.setOpen(jsonarray
													.getJSONObject(i).getString(
															"opentime"));
											mBusinessMode.setClose(jsonarray
													.getJSONObject(i).getString(
															"closetime"));
											mBusinessMode
													.setComment_count(jsonarray
															.getJSONObject(i)
															.getString(
																	"comment_count"));
											JSONArray jarr = jsonarray
													.getJSONObject(i)
													.getJSONArray("activities");
											// Each active entry fills the field of its own flag;
											// other entries keep it, or make it "" while unset.
											for (int n = 0; n < jarr.length(); n++) {
												if ((jarr.getJSONObject(n)
														.getInt("flag") == 1)
														&& (jarr.getJSONObject(
																n).getInt(
																"state") == 1)) {
													String event = jarr
															.getJSONObject(n)
															.getString("name");
													mBusinessMode
															.setEvent(event);

												} else if (mBusinessMode.getEvent() == null) {
													mBusinessMode.setEvent("");
												}
												if ((jarr.getJSONObject(n)
														.getInt("flag") == 2)
														&& (jarr.getJSONObject(
																n).getInt(
																"state") == 1)) {
													String minus = jarr
															.getJSONObject(n)
															.getString("name");
													mBusinessMode
															.setMinus(minus);
												} else if (mBusinessMode.getMinus() == null) {
													mBusinessMode.setMinus("");
												}
												if (jarr.getJSONObject(n)
														.getInt("flag") == 3
														&& jarr.getJSONObject(
																n).getInt(
																"state") == 1) {
													String dift = jarr
															.getJSONObject(n)
															.getString("name");
													mBusinessMode
															.setDift(dift);

												} else if (mBusinessMode.getDift() == null) {
													mBusinessMode.setDift("");
												}
												if (jarr.getJSONObject(n)
														.getInt("flag") == 4
														&& jarr.getJSONObject(
																n).getInt(
																"state") == 1) {
													String service = jarr
															.getJSONObject(n)
															.getString("name");
													mBusinessMode
															.setService_name(service);
												} else if (mBusinessMode.getService_name() == null) {
													mBusinessMode
															.setService_name("");
												}
											}
											// Example: an activities array with one entry {flag 2,
											// state 1, name "X"} leaves minus as "X" and event,
											// dift and service_name as ""; an empty activities
											// array leaves all four null.
											mBusinessList.add(mBusinessMode);
										}
										// Notify only when the favourites response has already
										// created the adapter; otherwise the adapter built later
										// starts with these shops.
										if (adapter != null) adapter.notifyDataSetChanged();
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
					// Closes the progress dialog that is opened below for the favourites request.
					PromptManager.closeProgressDialog();
				}
			});
		} catch (Exception e) {
		}
		// Only the favourites request shows progress; the dialog is closed by the favourites
		// callbacks or by a failure of the details request.
		PromptManager.showProgressDialog(this, "数据加载中");
		FinalHttp fh1 = new FinalHttp();
		String url1 = GloableParams.HOST + "userSC/scList.do" + "?userId="
				+ userid + "&longitude=" + longitude + "&latitude=" + Latitude;
		Log.i("lihe", "dsd=======" + url1);
		fh1.configTimeout(10000);
		fh1.get(url1, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.myLog("CollectActivity", t);
				try {
					PromptManager.closeProgressDialog();
					// The dialog is closed before parsing, so a JSONException still leaves it
					// closed.
					JSONObject jsonObject = new JSONObject(t);
					if (jsonObject != null) {
						if (jsonObject.getString("ret").equals("0")) {
							String all = jsonObject.getString("data");
							// mSCList is refilled in place, so the adapter built on it shows the
							// new favourites.
							mSCList.clear();
							// fastjson maps each element of the data array to an SCInfo by field
							// name.
							mSCList.addAll(JSON.parseArray(all, SCInfo.class));
							// The first successful response creates the adapter; on a refresh the
							// adapter already exists and is only notified.
							if (adapter == null) {
								adapter = new CollectAdapter(
										CollectActivity.this, mSCList,
										userid, mBusinessList);
								collect_list.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				PromptManager.closeProgressDialog();
			}
		});
	}
	private BroadcastReceiver mRefreshBroadcastReceiver =new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action =intent.getAction();
			// The details list is cleared and both requests are sent again.
			if(action.equals("action.refreshcollect")){
				mBusinessList.clear();
				// Notifying right after clearing keeps the adapter from reading shops that are
				// gone while the new details load.
				if (adapter != null) adapter.notifyDataSetChanged();
				// mSCList keeps the old favourites until the new response replaces them.
				filldata();
			}
			
		}
		
	}; 

}
