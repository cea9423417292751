/*
 * Shows one of three shop-detail panels for MyApplication.shopId, chosen by the "shop_type" intent
 * extra: 1 loads a price table grouped by kind into an ExpandableListView, 2 loads customer
 * reviews into a ListView, and 3 only reveals the event text view. Each loader issues a FinalHttp
 * GET, continues only when "ret" equals "0", and builds its adapter once; if an adapter already
 * exists it just calls notifyDataSetChanged. Views are looked up only inside their own case, so
 * lv_price and mEvaluateListview stay null for the other types.
 */
package cn.rentafen.kuaixiyi.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentafen.kuaixiyi.MyApplication;
import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.adapter.PriceTableAdapter;
import cn.rentafen.kuaixiyi.adapter.EvaluateAdapter;
import cn.rentafen.kuaixiyi.bean.ClosePrice;
import cn.rentafen.kuaixiyi.mode.EvaluateMode;
import cn.rentafen.kuaixiyi.myview.AppTitle;
import cn.rentafen.kuaixiyi.params.GloableParams;
import cn.rentafen.kuaixiyi.utils.ActivityManager;
import cn.rentafen.kuaixiyi.utils.PromptManager;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowShopDetailActivity extends Activity {

	private PriceTableAdapter adapter;
	private ExpandableListView lv_price;
	private EvaluateAdapter mEvaluateAdapter;
	private Map<String, List<ClosePrice>> priceList;
	private AppTitle mAppTitle;
	private ListView mEvaluateListview;
	private TextView mEvent;
	private List<EvaluateMode> mEvaluateModeList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_show_detail);
		// Registers this screen with the ActivityManager singleton; nothing in this class removes
		// it.
		ActivityManager.getInstance().addActivity(this);
		mAppTitle = (AppTitle) findViewById(R.id.title);
		mEvent = (TextView) findViewById(R.id.event_textview);
		mAppTitle.setBackOnClick(this);
		// Launching without any extras fails here because getExtras() is null; a value other than
		// 1, 2 or 3 falls to default and leaves every panel hidden.
		int shop_type = this.getIntent().getExtras().getInt("shop_type");
		switch (shop_type) {
		case 1:
			mAppTitle.setTitleName("价目表");
			lv_price = (ExpandableListView) findViewById(R.id.price_list);
			// A null group indicator removes the default expand/collapse arrow from each kind
			// header.
			lv_price.setGroupIndicator(null);
			
			lv_price.setVisibility(View.VISIBLE);
			getPriceData();
			break;
		case 2:
			mAppTitle.setTitleName("评价");
			mEvaluateListview = (ListView) findViewById(R.id.evaluate_listview);
			mEvaluateListview.setVisibility(View.VISIBLE);
			// The list must exist before getEvaluateData runs, because the callback appends into
			// it.
			mEvaluateModeList = new ArrayList<EvaluateMode>();
			getEvaluateData();
			break;
		case 3:
			mAppTitle.setTitleName("活动");
			mEvent.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	private void getEvaluateData() {
		String url_ping = GloableParams.HOST+"comment/commentList.do?shopId="+MyApplication.shopId;
		// When an adapter is already set, no request is made and the current rows are only
		// redrawn.
		if(mEvaluateAdapter!=null){
			mEvaluateAdapter.notifyDataSetChanged();
		}else{
			FinalHttp fh_ping = new FinalHttp();
			fh_ping.get(url_ping, new AjaxCallBack<String>(){

				

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					PromptManager.closeProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(t);
						if(jsonObject!=null){
							
							if(jsonObject.getString("ret").equals("0")){
								JSONArray jsonarray = jsonObject
										.getJSONArray("data");
								// Each element must carry nick_name, starLevel, plDate and
								// plContent; a missing key throws JSONException, ending the loop
								// with the earlier rows kept in the list but no adapter set.
								for (int i = 0; i < jsonarray.length(); i++) {
									EvaluateMode mEvaluateMode = new EvaluateMode();
									mEvaluateMode.setName(jsonarray.getJSONObject(i).getString("nick_name"));
									mEvaluateMode.setLevel(jsonarray.getJSONObject(i).getDouble("starLevel"));
									mEvaluateMode.setTime(jsonarray.getJSONObject(i).getString("plDate"));
									mEvaluateMode.setContent(jsonarray.getJSONObject(i).getString("plContent"));
									mEvaluateModeList.add(mEvaluateMode);
									
								}
								Log.i("lihe", "size="+mEvaluateModeList.size());
								// With zero reviews the list view is hidden and mEvent is reused
								// to show a no-reviews message.
								if(mEvaluateModeList.size()>0){
									mEvaluateAdapter = new EvaluateAdapter(ShowShopDetailActivity.this, mEvaluateModeList);
									mEvaluateListview.setAdapter(mEvaluateAdapter);
								}else{
									mEvaluateListview.setVisibility(View.GONE);
									mEvent.setVisibility(View.VISIBLE);
									mEvent.setText("此商家还没有人评价~");
								}
								
							}else{
								// A non-zero ret shows a try-later toast and leaves the list
								// without an adapter.
								Toast.makeText(ShowShopDetailActivity.this, "稍后在试", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t,
						int errorNo, String strMsg) {
					PromptManager.closeProgressDialog();
					super.onFailure(t, errorNo, strMsg);
				}});
		}
		
	}

	private void getPriceData() {
		FinalHttp fh1 = new FinalHttp();
		String url = GloableParams.HOST
				+ "price/merchantsClientPrice.do?shopId=" + MyApplication.shopId;
		fh1.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				PromptManager.closeProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(t);
					if (jsonObject != null) {
						if (jsonObject.getString("ret").equals("0")) {
							String all = jsonObject.getString("data");
							// fastjson maps each element of the data array onto a ClosePrice by
							// field name.
							List<ClosePrice> list = JSON.parseArray(all, ClosePrice.class);
							// Grouping and adapter creation happen only on the first successful
							// load; later loads only notify the existing adapter.
							if (adapter == null) {
								// A LinkedHashMap keeps groups in the order each kind first
								// appears, e.g. kinds A, B, A, C give groups A (2 items), B, C.
								priceList = new LinkedHashMap<String, List<ClosePrice>>();
								for (ClosePrice price : list) {
									String strKind = price.getKind();
									// Reuses the existing list for a kind already seen, so every
									// item of one kind ends up in a single group.
									if (priceList.containsKey(strKind)) { // 判断是否包含种类名称，有则将此类别的对象加入原来的集合

										List<ClosePrice> ll = priceList
												.get(strKind);

										ll.add(price); // 将其对应的对象加入该类别下的数组中
									} else {
										// 如果原先没有该种类的名称则为此种类新添加一个数组
										List<ClosePrice> ll = new ArrayList<ClosePrice>();
										ll.add(price);
										priceList.put(strKind, ll);
									}
								}

								adapter = new PriceTableAdapter(
										ShowShopDetailActivity.this, priceList);
								lv_price.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							// A non-zero ret leaves the price list without an adapter and only
							// shows a try-later toast.
							Toast.makeText(ShowShopDetailActivity.this, "稍后在试",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				// Dismisses any progress dialog PromptManager has open even when the request
				// fails.
				PromptManager.closeProgressDialog();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
