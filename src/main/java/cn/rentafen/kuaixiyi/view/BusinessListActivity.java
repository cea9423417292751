/*
 * Shows nearby shops fetched from the merchants service in a pull-to-refresh list, opens a shop's
 * details on tap, and opens the map screen from the title's right text. onCreate wires the views
 * and makes a first request with type true. getData parses each response into BusinessMode items,
 * then either fills mBusinessList and attaches a new adapter, or appends through the adapter that
 * already exists. Scrolling to the end calls getData again with type false and the distance of the
 * last shop parsed. A refresh broadcast sets sc, from its favorit extra, on the shop at pos, which
 * is the last tapped row (index 0 before any tap).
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.adapter.BusinessAdapter;
import cn.rentafen.kuaixiyi.mode.BusinessMode;
import cn.rentafen.kuaixiyi.myview.AppTitle;
import cn.rentafen.kuaixiyi.params.GloableParams;
import cn.rentafen.kuaixiyi.utils.ActivityManager;
import cn.rentafen.kuaixiyi.utils.BitmapCache;
import cn.rentafen.kuaixiyi.utils.PromptManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessListActivity extends Activity implements AbsListView.OnScrollListener {

	/**
	 * Volley image loader over mQueue with a BitmapCache; it is handed to each adapter that
	 * getData creates.
	 */
	private ImageLoader mImageLoader;
	private RequestQueue mQueue;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mBusinessListView;
	private List<BusinessMode> mBusinessList;
	private BusinessAdapter mBusinessAdapter;
	private AppTitle mAppTitle;
	/**
	 * The "config" preferences; userid, longitude and latitude are read from it on every request,
	 * and an absent key gives an empty parameter.
	 */
	private SharedPreferences sp;
	private int page = 1;
	/**
	 * Distance of the last shop in the latest parsed response, sent as dist by the next load-more
	 * request; null until a response with at least one shop is parsed.
	 */
	private String diststr;
	/**
	 * Index in mBusinessList of the last tapped shop, written by the item listener and read by
	 * mRefreshShopList.
	 */
	private int pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_businesslist);
		ActivityManager.getInstance().addActivity(this);
		mBusinessList = new ArrayList<BusinessMode>();
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.business_list);

		mAppTitle = (AppTitle) findViewById(R.id.title);
		mAppTitle.setTitleName("列表");
		mAppTitle.setRightText("地图");
		mAppTitle.setRightTextSize(16);
		mAppTitle.setBackOnClick(this);

		// Tapping the title's right text opens MapActivity and finishes this screen, so going back
		// from the map does not return here.
		mAppTitle.getText().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BusinessListActivity.this,
						MapActivity.class);
				startActivity(intent);
				finish();
			}

		});
		// The inner ListView gets the click listener, the scroll listener and the adapter; the
		// PullToRefreshListView wraps it.
		mBusinessListView = mPullToRefreshListView.getRefreshableView();
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);

		mBusinessListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions are one ahead of mBusinessList indexes, so the first shop, at
				// position 1, is read from index 0.
				int p = position - 1;
				pos = p;
				Log.i("lihe", "当前点击的点=" + p);
				String name = mBusinessList.get(p).getName();
				String url = mBusinessList.get(p).getUrl();
				String addr = mBusinessList.get(p).getAddr();
				String discount = mBusinessList.get(p).getDiscount();
				String minus = mBusinessList.get(p).getMinus();
				String dist = mBusinessList.get(p).getDistance();
				String count = mBusinessList.get(p).getComment_count();
				float level = mBusinessList.get(p).getLevel();
				Bundle bundle = new Bundle();
				bundle.putString("name", name);
				bundle.putString("url", url);
				bundle.putString("addr", addr);
				bundle.putString("discount", discount);
				bundle.putString("minus", minus);
				bundle.putString("count", count);
				bundle.putString("dist", dist);
				bundle.putFloat("level", level);
				// The tel extra carries the shopId value, which getData stores through setTel.
				bundle.putString("tel", mBusinessList.get(p).getTel());
				bundle.putString("open", mBusinessList.get(p).getOpen());
				bundle.putString("close", mBusinessList.get(p).getClose());
				bundle.putBoolean("isMap", false);
				Intent intent = new Intent(BusinessListActivity.this,
						BusinessDetailsActivity.class);
				intent.putExtra("collect", "list");
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});
		mBusinessListView.setOnScrollListener(this);
		// This queue serves only the image loader; getData's requests go through FinalHttp, and
		// onDestroy stops this queue.
		mQueue = Volley.newRequestQueue(this);
		BitmapCache mCache = new BitmapCache();
		mImageLoader = new ImageLoader(mQueue, mCache);
		// First load: dist "0" and type true, so an empty answer shows the no-shops-nearby toast
		// and parsed shops go into mBusinessList.
		getData(1, "0", true);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshShop");

		// The receiver stays registered until onDestroy unregisters it.
		registerReceiver(mRefreshShopList, intentFilter);
	}

	/**
	 * 获取数据
	 */
	public void getData(int i, final String dist,final  boolean type) {
		// Rounds starLevel to one decimal before storing it as a float. For example, "4.26"
		// becomes "4.3" and then 4.3f, with a point as the separator whatever the locale.
		DecimalFormat f_lev = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
		// FinalHttp with UTF-8 and a 5 second timeout; both callbacks below close the progress
		// dialog that is opened before the request.
		FinalHttp fh = new FinalHttp();
		fh.configCharset("UTF-8");
		fh.configTimeout(5000);
		PromptManager.showProgressDialog(BusinessListActivity.this, "加载中");
		// Example: dist "0" gives
		// ...commentMerchants.do?userId=<id>&longitude=<lng>&latitude=<lat>&isPage=1&dist=0.
		String url = GloableParams.HOST + "merchants/commentMerchants.do"
				+ "?userId=" + sp.getString("userid", "") + "&longitude="
				+ sp.getString("longitude", "") + "&latitude="
				+ sp.getString("latitude", "") + "&isPage=" + 1 + "&dist="
				+ dist;
		Log.i("lihe", "url=" + url);
		try {
			fh.get(url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					PromptManager.closeProgressDialog();
					if (t != null) {
						try {
							JSONObject jsonObject = new JSONObject(t);
							if (jsonObject != null) {
								// Any ret other than "0" shows a retry toast; a missing ret or
								// data key throws JSONException, which is only logged.
								if (jsonObject.getString("ret").equals("0")) {
									JSONArray jsonarray = jsonObject
											.getJSONArray("data");
									// type picks the message: a first load says there are no shops
									// nearby, and a load-more says there is nothing more to load.
									if (jsonarray.length() == 0) {
										if (type) {
											Toast.makeText(
													getApplicationContext(),
													"附近没有商家",
													Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(
													getApplicationContext(),
													"没有数据可加载",
													Toast.LENGTH_LONG).show();
										}
									} else {
										// Every getString, getInt and getJSONArray below throws
										// when its key is missing; the JSONException ends the
										// loop, shops already added stay, and this response
										// creates no adapter.
										for (int i = 0; i < jsonarray.length(); i++) {
											BusinessMode mBusinessMode = new BusinessMode();
											mBusinessMode.setName(jsonarray
													.getJSONObject(i).getString(
															"shopName"));
											mBusinessMode.setAll_order(jsonarray
													.getJSONObject(i).getString(
															"orderNum"));
											String lev = jsonarray.getJSONObject(
													i).getString("starLevel");
											String open = jsonarray.getJSONObject(i).getString("opentime");
											String close = jsonarray.getJSONObject(i).getString("closetime");
											// A non-numeric starLevel is read as 0, as a shop
											// without a level.
											String format = f_lev.format(jsonarray
													.getJSONObject(i).optDouble("starLevel", 0));
											float level = Float.valueOf(format);
											mBusinessMode.setOpen(open);
											mBusinessMode.setClose(close);
											mBusinessMode.setLevel(level);
											// ifsc becomes sc, the value the refresh broadcast
											// later overwrites for the tapped shop.
											int sc = jsonarray.getJSONObject(i)
													.getInt("ifsc");
											mBusinessMode.setSc(sc);
											mBusinessMode
													.setTel(jsonarray
															.getJSONObject(i)
															.getString("shopId"));
											mBusinessMode
													.setAddr(jsonarray
															.getJSONObject(i)
															.getString(
																	"address"));
											mBusinessMode
													.setDistance(jsonarray
															.getJSONObject(i)
															.getString("dist"));
											mBusinessMode
													.setUrl(jsonarray
															.getJSONObject(i)
															.getString(
																	"shopPic"));
											mBusinessMode
													.setComment_count(jsonarray
															.getJSONObject(i)
															.getString(
																	"comment_count"));
											// Overwritten for each shop, so after the loop it
											// holds the last shop's dist for the next load-more.
											diststr = jsonarray
													.getJSONObject(i).getString(
															"dist");

											JSONArray jarr = jsonarray
													.getJSONObject(i)
													.getJSONArray("activities");
											// Each active entry fills the field of its own flag.
											for (int n = 0; n < jarr.length(); n++) {
												// A later active entry with the same flag replaces
												// an earlier one; a field with no active entry is
												// not set here.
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
												}
												if (jarr.getJSONObject(n).getInt("flag") == 3
														&& jarr.getJSONObject(
																n).getInt(
																"state") == 1) {
													String dift = jarr
															.getJSONObject(n)
															.getString("name");
													mBusinessMode
															.setDift(dift);

												}
												if (jarr.getJSONObject(n).getInt("flag") == 4
														&& jarr.getJSONObject(
																n).getInt(
																"state") == 1) {
													String service = jarr
															.getJSONObject(n)
															.getString("name");
													mBusinessMode
															.setService_name(service);
												}
											}
											if (type || mBusinessAdapter == null) {
												mBusinessList
														.add(mBusinessMode);
											} else {
												// A load-more request adds to the adapter once a load
												// that returned items has created it.
												mBusinessAdapter
														.addBusinessMode(mBusinessMode);
												mBusinessAdapter
														.notifyDataSetChanged();
											}
										}
										// A first load, or the first load that returns items,
										// creates and attaches a new adapter. mBusinessList is
										// never cleared, so it accumulates items across first loads.
										if (mBusinessList != null
												&& !mBusinessList.isEmpty()
												&& (type || mBusinessAdapter == null)) {
											mBusinessAdapter = new BusinessAdapter(
													BusinessListActivity.this,
													mBusinessList,
													mImageLoader);
											mBusinessListView
													.setAdapter(mBusinessAdapter);
										}

									}
								} else {
									Toast.makeText(BusinessListActivity.this,
											"请稍后在试", Toast.LENGTH_SHORT).show();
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
					// Any transport failure closes the dialog and shows a request-error toast;
					// nothing is retried.
					PromptManager.closeProgressDialog();
					Toast.makeText(BusinessListActivity.this, "请求参数出错",
							Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
		}
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate and stops the image loader's queue.
		unregisterReceiver(mRefreshShopList);
		mQueue.stop();
	};

	private BroadcastReceiver mRefreshShopList = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Bundle bundle = intent.getExtras();
			// The broadcast must carry extras; favorit true gives sc 1, and false or absent gives
			// 0.
			boolean isFavorit = bundle.getBoolean("favorit");
			// Nothing changes before an adapter exists, because no list rows are shown yet.
			if (action.equals("action.refreshShop")
					&& mBusinessAdapter != null) {
				// The clicked shop's sc decides its row's badge wherever the list has scrolled.
				mBusinessList.get(pos).setSc(isFavorit ? 1 : 0);
				mBusinessAdapter.notifyDataSetChanged();

			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// More data is requested when scrolling stops with the last row visible.
		if (scrollState == SCROLL_STATE_IDLE
				&& mBusinessListView.getLastVisiblePosition() == mBusinessListView
						.getCount() - 1) {
			// type false sends the new shops through the existing adapter, and diststr is the last
			// shop's distance from the previous response; each idle stop at the end sends another
			// request.
			getData(page, diststr, false);//加载附近数据。

		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
}
