/*
 * Lists the user's orders in a pull-to-refresh list and opens an order's details on tap. filldata
 * fetches one page for the user id stored in the "config" preferences. It fills two lists kept in
 * step by index: display models for MyOrderAdapter, and the order ids used when an item is
 * clicked. Page 1 replaces both lists and builds a new adapter, while later pages append and
 * notify it. A scroll that stops with the last order visible calls loadMoreDate, and an
 * "action.refreshOrder" broadcast reloads from page 1.
 */
package cn.rentafen.kuaixiyi.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.adapter.MyOrderAdapter;
import cn.rentafen.kuaixiyi.mode.MyOrderMode;
import cn.rentafen.kuaixiyi.myview.AppTitle;
import cn.rentafen.kuaixiyi.params.GloableParams;
import cn.rentafen.kuaixiyi.utils.ActivityManager;
import cn.rentafen.kuaixiyi.utils.LogUtil;
import cn.rentafen.kuaixiyi.utils.PromptManager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends Activity
{
	private AppTitle mAppTitle;

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mOrderListView;
	private MyOrderAdapter mMyOrderAdapter;
	private List<MyOrderMode> mMyOrderModeList;
	/**
	 * Empty until onCreate reads it from preferences.
	 */
	private String userId = "";
	private SharedPreferences sp;

	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	private int lastVisibleIndex; // 最后可视项索引
	/**
	 * Last page requested; loadMoreDate increments it before fetching, and filldata steps it back
	 * by one when a later page has no data.
	 */
	private int page = 1;
	String ShopTelStr;

	// 存放订单ID的列表
	private List<String> mOrderIdList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		ActivityManager.getInstance().addActivity(this);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.order_listview);
		mOrderListView = mPullToRefreshListView.getRefreshableView();
		mAppTitle = (AppTitle) findViewById(R.id.my_order);
		mAppTitle.setTitleName("我的订单");
		mAppTitle.setBackOnClick(this);

		// 初始化
		mMyOrderModeList = new ArrayList<MyOrderMode>();

		sp = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		userId = sp.getString("userid", "");

		page = 1;
		// page is reset to 1 so that the first load replaces the lists and creates the adapter.
		filldata(1);

		Listener();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshOrder"); // 只有持有相同的action的接受者才能接收此广播
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mRefreshBroadcastReceiver, intentFilter);

		mOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				Intent intent = new Intent(MyOrderActivity.this,
						CopyOfAlreadyOrderActivity.class);
				// Click positions run one ahead of the id list, e.g. position 1 reads index 0,
				// because the refreshable view counts a row above the first order.
				intent.putExtra("orderId", mOrderIdList.get(position - 1));
				Bundle bundle = new Bundle();
				bundle.putBoolean("isPush", false);

				startActivity(intent);

			}
		});

	}

	private void Listener()
	{
		mOrderListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (mMyOrderAdapter == null)
				{
					return; // 订单还没有加载，或没有订单
				}
				int itemsLastIndex = mMyOrderAdapter.getCount() - 1; // 数据集最后一项的索引
				// lastIndex equals the adapter count, e.g. 10 orders give 10; more is loaded only
				// when scrolling goes idle while onScroll's visibleLastIndex also equals 10.
				int lastIndex = itemsLastIndex + 1;
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == lastIndex)
				{
					loadMoreDate();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				MyOrderActivity.this.visibleItemCount = visibleItemCount;
				// Index of the last row on screen, e.g. first visible 3 with 8 visible gives 10.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
				lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// 在Activity销毁后解锁对象，清楚引用关系
		super.onDestroy();
		// Must match the registerReceiver call in onCreate.
		unregisterReceiver(mRefreshBroadcastReceiver);
	}

	// 自定义的广播接收者
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("action.refreshOrder"))
			{
				page = 1;
				// Page 1 clears both lists, so the refreshed orders replace the old ones instead
				// of extending them.
				filldata(1);
			}
		}
	};

	/**
	 * 加载更多数据 *
	 */
	private void loadMoreDate()
	{

		++page;
		// The field is advanced before the request, and filldata rolls it back if that page comes
		// back empty.
		filldata(page);
	}

	/**
	 * The page parameter shadows the field, so writes to the field go through
	 * MyOrderActivity.this.page.
	 */
	private void filldata(final int page)
	{
		// Shown for every page, including load-more, and closed in both callbacks.
		PromptManager.showProgressDialog(MyOrderActivity.this, "数据加载中");
		FinalHttp fh = new FinalHttp();
		String url = GloableParams.HOST + "order/showUserOrder.do?userId="
				+ userId + "&isPage=1&pageIndex=" + page + "&countOnEachPage="
				+ 10000;
		fh.get(url, new AjaxCallBack<String>()
		{

			@Override
			public void onSuccess(String t)
			{
				super.onSuccess(t);
				LogUtil.myLog("OrderQueryActivity", t);
				try
				{
					MyOrderMode mMyOrderMode;
					PromptManager.closeProgressDialog();
					JSONObject jsonObject = new JSONObject(t);
					if (jsonObject != null)
					{
						if (jsonObject.getString("ret").equals("0"))
						{
							// A JSON null data becomes the text "null", which the code treats as
							// no orders for this page.
							if (!jsonObject.getString("data").equals("null"))
							{
								JSONArray jsonarray = jsonObject.getJSONObject(
										"data").getJSONArray("records");
								if (page == 1)
								{
									// Both lists are cleared together so each order id stays at
									// the same index as its row.
									mMyOrderModeList.clear();
									mOrderIdList.clear();
								}
								for (int i = 0; i < jsonarray.length(); i++)
								{
									mMyOrderMode = new MyOrderMode();
									mMyOrderMode.setDate(jsonarray
											.getJSONObject(i).getString(
													"orderDate"));
									mMyOrderMode.setShopName(jsonarray
											.getJSONObject(i).getString(
													"shopName"));
									mMyOrderMode.setState_text(jsonarray
											.getJSONObject(i).getInt(
													"orderState"));
									// getInt truncates a fractional price, e.g. 12.5 is shown as
									// 12.
									mMyOrderMode.setMoney(jsonarray
											.getJSONObject(i).getInt("price")
											+ "");
									mMyOrderMode.setOrder_num(jsonarray
											.getJSONObject(i).getString(
													"userOrderNo"));

									mOrderIdList.add(jsonarray.getJSONObject(i)
											.getString("userOrderId"));

									mMyOrderModeList.add(mMyOrderMode);
								}

								if (page == 1)
								{
									mMyOrderAdapter = new MyOrderAdapter(
											MyOrderActivity.this, mMyOrderModeList);
									mOrderListView.setAdapter(mMyOrderAdapter);
								}
								else
								{
									// Later pages only notify the existing adapter after appending
									// to mMyOrderModeList.
									mMyOrderAdapter.notifyDataSetChanged();
								}

							}
							else if (page > 1)
							{
								// 没有更多订单：下次滑到底部时再取这一页
								MyOrderActivity.this.page = page - 1;
							}
							else
							{
								Toast.makeText(MyOrderActivity.this, "您还没有订单",
										Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							// Any ret other than "0" ends here with a retry toast and leaves both
							// lists unchanged.
							Toast.makeText(MyOrderActivity.this, "请稍后在试",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				catch (JSONException e)
				{
					// A reply that is not JSON is only logged; the dialog was already closed
					// above.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(MyOrderActivity.this,
						"加载失败！======================" + strMsg,
						Toast.LENGTH_SHORT).show();
				PromptManager.closeProgressDialog();
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 按返回键时关闭正在显示的进度对话框
		if (keyCode == KeyEvent.KEYCODE_BACK && PromptManager.isShow())
		{
			PromptManager.closeProgressDialog();
		}
		// The key still goes on to the default handling after the dialog is closed.
		return super.onKeyDown(keyCode, event);
	}
}
