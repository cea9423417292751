/*
 * Shows one order's number, shop, date, state and price, and offers the user's next step according
 * to the order's state. The order id comes from an orderId extra, or from a serialized Order when
 * isPush is set; loadOrder then fetches the user's orders and picks that one out. It reloads on
 * every onResume, when a push broadcast names this order, and after each successful state change.
 */
package cn.rentafen.kuaixiyi.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.bean.Order;
import cn.rentafen.kuaixiyi.myview.AppTitle;
import cn.rentafen.kuaixiyi.myview.OrderBottomView;
import cn.rentafen.kuaixiyi.params.GloableParams;
import cn.rentafen.kuaixiyi.receivers.MyReceiver;
import cn.rentafen.kuaixiyi.utils.ActivityManager;
import cn.rentafen.kuaixiyi.utils.PromptManager;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情：从我的订单（orderId）或推送通知（order、isPush）打开
 */
public class CopyOfAlreadyOrderActivity extends Activity implements View.OnClickListener {

	// 与MyOrderAdapter相同的状态文字和颜色，下标为订单状态
	private static final String[] STATE_TEXT = { "新建订单", "已下单", "已接单", "未付款", "已付款", "待签收", "待评价", "已取消", "已取消", "已评价" };
	/**
	 * STATE_COLOR shares its indices with STATE_TEXT, and a color of 0 means the state text keeps
	 * its current color; states 7 and 8 both read 已取消 in the same color.
	 */
	private static final int[] STATE_COLOR = { 0, R.color.state1, R.color.state2, R.color.state3, R.color.state4, R.color.state5,
			R.color.state6, R.color.state7, R.color.state7, R.color.state8 };

	private AppTitle mAppTitle;
	private TextView mOrderNum, mShopName, mOrderDate, mOrderState, mPrice;
	private OrderBottomView mOrderBottomView;
	private SharedPreferences sp;
	private String userId, orderId, shopId;
	/**
	 * Stays -1 until an order is shown, so the big button's state-5 check cannot match before
	 * loading.
	 */
	private int state = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_already_order);
		ActivityManager.getInstance().addActivity(this);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		userId = sp.getString("userid", "");
		mAppTitle = (AppTitle) findViewById(R.id.title);
		mAppTitle.setBackOnClick(this);
		mAppTitle.setTitleName("订单详情");
		mAppTitle.setRightText("价目表");
		mAppTitle.getText().setOnClickListener(this);
		mOrderNum = (TextView) findViewById(R.id.order_num);
		mShopName = (TextView) findViewById(R.id.business_name);
		mOrderDate = (TextView) findViewById(R.id.order_time);
		mOrderState = (TextView) findViewById(R.id.order_state);
		mPrice = (TextView) findViewById(R.id.order_price);
		mOrderBottomView = (OrderBottomView) findViewById(R.id.order_buttom_view);
		mOrderBottomView.getNotifyBtn().setOnClickListener(this);
		mOrderBottomView.getOKBtn().setOnClickListener(this);
		mOrderBottomView.setVisibility(View.GONE);

		Bundle bundle = getIntent().getExtras();
		// A push launch must carry a serialized Order under "order", which gives the shop id at
		// once; an orderId launch learns the shop id only from the loaded record.
		if (bundle != null && bundle.getBoolean("isPush")) {
			Order order = (Order) bundle.getSerializable("order");
			orderId = order.getUserOrderId();
			shopId = order.getShopId();
		} else {
			orderId = getIntent().getStringExtra("orderId");
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.rentafen.kuaixiyi.RECEIVER");
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(mPushReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refreshes the order each time the screen comes back
		// to the front, e.g. after the evaluate screen closes.
		loadOrder();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mPushReceiver);
	}

	// 推送的订单中有本订单时重新加载
	private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast on cn.rentafen.kuaixiyi.RECEIVER causes a reload only when
			// MyReceiver.map has this order's id as a key.
			if (MyReceiver.map.containsKey(orderId)) {
				loadOrder();
			}
		}
	};

	private void loadOrder() {
		PromptManager.showProgressDialog(this, "数据加载中");
		FinalHttp fh = new FinalHttp();
		// One page of up to 10000 orders is requested and searched for the matching userOrderId.
		String url = GloableParams.HOST + "order/showUserOrder.do?userId=" + userId + "&isPage=1&pageIndex=1&countOnEachPage=10000";
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				PromptManager.closeProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(t);
					// org.json gives the text "null" for a JSON null, which is how an empty data
					// field is recognized.
					if (jsonObject.getString("ret").equals("0") && !jsonObject.getString("data").equals("null")) {
						JSONArray records = jsonObject.getJSONObject("data").getJSONArray("records");
						for (int i = 0; i < records.length(); i++) {
							if (records.getJSONObject(i).getString("userOrderId").equals(orderId)) {
								showOrder(records.getJSONObject(i));
								return;
							}
						}
					}
					// Reached when ret is not "0", when data is null, or when no record matches
					// orderId; a match returns before this toast.
					Toast.makeText(CopyOfAlreadyOrderActivity.this, "请稍后在试", Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				PromptManager.closeProgressDialog();
				Toast.makeText(CopyOfAlreadyOrderActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showOrder(JSONObject order) throws JSONException {
		// The record's shopId replaces any value from the pushed Order, and state is kept for the
		// click handler.
		shopId = order.getString("shopId");
		state = order.getInt("orderState");
		int price = order.getInt("price");
		mOrderNum.setText(order.getString("userOrderNo"));
		mShopName.setText(order.getString("shopName"));
		mOrderDate.setText(order.getString("orderDate"));
		mPrice.setText(price + "元");
		// A state outside the table shows 未知状态 in red; e.g. orderState 4 shows 已付款 in the state4
		// color, while 0 shows 新建订单 without changing the color.
		if (state >= 0 && state < STATE_TEXT.length) {
			mOrderState.setText(STATE_TEXT[state]);
			if (STATE_COLOR[state] != 0) {
				mOrderState.setTextColor(getResources().getColor(STATE_COLOR[state]));
			}
		} else {
			mOrderState.setText("未知状态");
			mOrderState.setTextColor(Color.RED);
		}

		mOrderBottomView.setVisibility(View.VISIBLE);
		// Only states 1, 2, 3, 5 and 6 show the bottom bar; every other value, including 4, 7 and
		// 8, hides it again, which matters when a reload moves the order on.
		switch (state) {
		case 1:
		case 2:
			mOrderBottomView.setLayoutGone(false);
			mOrderBottomView.setMessageHint(false, "等待商家处理", "取消订单");
			mOrderBottomView.getPayView().setVisibility(View.GONE);
			break;
		case 3:
			// 未付款：只显示应付金额，支付不在此处
			mOrderBottomView.setLayoutGone(false);
			// In this state the hint carries only the label, the amount goes into the pay view,
			// and the notify button is hidden.
			mOrderBottomView.setMessageHint(false, "应付金额：", "");
			mOrderBottomView.getNotifyBtn().setVisibility(View.GONE);
			mOrderBottomView.setCash().getPayView().setText(price + "元");
			break;
		case 5:
			mOrderBottomView.setLayoutGone(true);
			mOrderBottomView.setMessageHint(true, "", "确认收货");
			break;
		case 6:
			mOrderBottomView.setLayoutGone(true);
			mOrderBottomView.setMessageHint(true, "", "去评价");
			break;
		default:
			mOrderBottomView.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_text:
			// Opens the price table for the current shopId and userId; on an orderId launch shopId
			// is still null until the first load finishes.
			Intent price_intent = new Intent(this, PriceTableActivity.class);
			price_intent.putExtra("shopId", shopId);
			price_intent.putExtra("userId", userId);
			startActivity(price_intent);
			break;
		case R.id.click_btn:
			// Asks for state 7, one of the two states STATE_TEXT shows as 已取消.
			updateState(7);
			break;
		case R.id.click_btn_big:
			// The big button has two roles: in state 5 it moves the order to 6 (待评价), after which
			// the reload shows 去评价 and the same button opens EvaluateActivity.
			if (state == 5) {
				updateState(6);
				break;
			}
			Intent evaluate_intent = new Intent(this, EvaluateActivity.class);
			evaluate_intent.putExtra("orderId", orderId);
			evaluate_intent.putExtra("shopId", shopId);
			startActivity(evaluate_intent);
			break;
		default:
			break;
		}
	}

	private void updateState(int newState) {
		PromptManager.showProgressDialog(this, "提交中");
		FinalHttp fh = new FinalHttp();
		String url = GloableParams.HOST + "order/userUodateState.do?userId=" + userId + "&orderId=" + orderId + "&state=" + newState
				+ "&shopAlias=" + shopId;
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				PromptManager.closeProgressDialog();
				try {
					// On success, listeners for action.refreshOrder are told, and this screen
					// reloads to redraw the state and buttons.
					if (new JSONObject(t).getString("ret").equals("0")) {
						sendBroadcast(new Intent("action.refreshOrder"));
						loadOrder();
					} else {
						Toast.makeText(CopyOfAlreadyOrderActivity.this, "请稍后在试", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A failed request only closes the dialog; no message shows, and the state on
				// screen is unchanged.
				PromptManager.closeProgressDialog();
			}
		});
	}
}
