/*
 * Shows one shop's price list, grouped by kind, in an expandable list. On every resume the adapter
 * is cleared and init runs: it binds the views, reads shopId from the Intent and fetches
 * merchantsClientPrice.do. The response's data array is parsed with fastjson into ClosePrice
 * items. These are bucketed into groups by kind, and the groups are handed to a new
 * PriceTableAdapter. A progress dialog covers the request and is closed in both callbacks.
 */
package cn.rentafen.kuaixiyi.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.adapter.PriceTableAdapter;
import cn.rentafen.kuaixiyi.bean.ClosePrice;
import cn.rentafen.kuaixiyi.params.GloableParams;
import cn.rentafen.kuaixiyi.utils.LogUtil;
import cn.rentafen.kuaixiyi.utils.PromptManager;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceTableActivity extends Activity implements OnClickListener {

	private LinearLayout btn_price_goback;
	private ExpandableListView lv_price;
	private PriceTableAdapter adapter;
	private List<ClosePrice> price;
	/**
	 * A LinkedHashMap keeps kinds in the order they first appear. For example, items of kinds A,
	 * B, A become group A holding the first and third items, followed by group B holding the
	 * second.
	 */
	private Map<String, List<ClosePrice>> priceList;
	private SharedPreferences sp;
	private String shopId;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_price_table);
	}

	private void init() {
		PromptManager.showProgressDialog(this , "数据加载中");
		sp = getSharedPreferences("config", MODE_PRIVATE);
		btn_price_goback = (LinearLayout) findViewById(R.id.btn_price_goback);
		lv_price = (ExpandableListView) findViewById(R.id.price_list);
		// Passing null removes the default expand/collapse arrow from each group header.
		lv_price.setGroupIndicator(null);
		shopId = getIntent().getStringExtra("shopId");
		userId = getIntent().getStringExtra("userId");
		Listener();
		FinalHttp fh = new FinalHttp();
		String url = GloableParams.HOST + "price/merchantsClientPrice.do?shopId="+shopId;
		LogUtil.myLog("PriceTableActivity", url);
		fh.get(url,new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.myLog("PriceTableActivity", t);
				PromptManager.closeProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(t);
					if (jsonObject != null) {
						if (jsonObject.getString("ret").equals("0")) {
							String all = jsonObject.getString("data");
							List<ClosePrice> list = JSON.parseArray(all, ClosePrice.class);
							// After each resume the adapter is null, so the build branch runs on
							// the first response that arrives.
							if(adapter == null){
								priceList = new LinkedHashMap<String, List<ClosePrice>>();
								// Items with the same kind string land in the same list, in
								// response order; a new list is created only on the first sight of
								// a kind.
								for(ClosePrice price : list){
									String strKind = price.getKind();
									if(priceList.containsKey(strKind)){
										List<ClosePrice> ll = priceList.get(strKind);
										ll.add(price);
									} else {
										List<ClosePrice> ll = new ArrayList<ClosePrice>();
										ll.add(price);
										priceList.put(strKind, ll);
									}
								}
								adapter = new PriceTableAdapter(PriceTableActivity.this,priceList);
								lv_price.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							// A non-zero ret leaves the list as it was and only shows a retry
							// toast.
							Toast.makeText(PriceTableActivity.this, "稍后在试", Toast.LENGTH_SHORT).show();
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

	private void Listener() {
		btn_price_goback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_price_goback:
			this.finish();
			overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the adapter forces init to rebuild the groups from a fresh response each time
		// the screen returns to the foreground.
		adapter = null;
		init();
	}
}
