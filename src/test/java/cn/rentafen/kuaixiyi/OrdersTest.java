/*
 * Drives the order screens against the backend: each test signs up a new user through http(),
 * stores the user in prefs "config" as the app does, places orders and moves their state as the
 * shop would, then builds screens and waits on their views, toasts, notifications and the server's
 * records. The users counter gives every sign-up a new number, so no two tests in the class share
 * orders. State moves go through move(), which fails the test unless the server answers ret "0".
 * Tests that point GloableParams.HOST at an unreachable address put it back in a finally block.
 */
package cn.rentafen.kuaixiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import cn.rentafen.kuaixiyi.adapter.MyOrderAdapter;
import cn.rentafen.kuaixiyi.adapter.PriceTableAdapter;
import cn.rentafen.kuaixiyi.bean.ClosePrice;
import cn.rentafen.kuaixiyi.bean.Order;
import cn.rentafen.kuaixiyi.mode.MyOrderMode;
import cn.rentafen.kuaixiyi.params.GloableParams;
import cn.rentafen.kuaixiyi.receivers.MyReceiver;
import cn.rentafen.kuaixiyi.utils.PromptManager;
import cn.rentafen.kuaixiyi.view.CopyOfAlreadyOrderActivity;
import cn.rentafen.kuaixiyi.view.CopyOfOrderInfoActivity1;
import cn.rentafen.kuaixiyi.view.EvaluateActivity;
import cn.rentafen.kuaixiyi.view.FinishActivity;
import cn.rentafen.kuaixiyi.view.LoginActivity;
import cn.rentafen.kuaixiyi.view.MyOrderActivity;
import cn.rentafen.kuaixiyi.view.OrderInfoActivity1;
import cn.rentafen.kuaixiyi.view.PriceTableActivity;

public class OrdersTest extends AppTestBase {
	/**
	 * Used as both shopId and shopAlias in every order call, and as the shop the screens are given
	 * through MyApplication.shopId.
	 */
	private static final String SHOP = "13800000001";
	/**
	 * Static so numbers keep rising across the class's tests; user 1 formats as 13900000001.
	 */
	private static int users;
	private String user;

	/**
	 * Delimiter \A matches only at the start of input, so next() returns the whole body, parsed as
	 * one JSON object; a failing status makes getInputStream throw, failing the test.
	 */
	private static JSONObject http(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return JSON.parseObject(s.useDelimiter("\\A").next());
		}
	}

	private static String enc(String s) throws Exception {
		// Query values with Chinese text, spaces or & must be percent-encoded in UTF-8 to reach
		// the server whole.
		return URLEncoder.encode(s, "UTF-8");
	}

	/** A new user signs up with a code, stored in prefs "config" as LoginActivity stores it; gets one address. */
	private String login(boolean defaultAddress) throws Exception {
		user = String.format("1390000%04d", ++users);
		http("user/sendShortMessage.do?mobile=" + user + "&nick_name=" + enc("快洗衣用户"));
		// The code the server recorded for this number serves as the password; the nested data
		// object holds the address id stored below as dzId.
		JSONObject d = http("user/regist.do?mobile=" + user + "&password=" + server.textedCode(user)).getJSONObject("data").getJSONObject("data");
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("userid", user).putString("default_address", "").putString("dzId", d.getString("addressId")).commit();
		String dzId = http("address/addAddress.do?userId=" + user + "&username=" + enc("张三") + "&provinceName=" + enc("北京市")
				+ "&cityName=" + enc("北京市") + "&districtName=" + enc("朝阳区") + "&dzContent=" + enc("建国路1号"))
				.getJSONObject("data").getString("dzId");
		// Only when asked is the new address made default; orderNeedsLoginAndDefaultAddress
		// depends on there being none.
		if (defaultAddress) {
			http("user//setDefaultDZ.do?userId=" + user + "&dzId=" + dzId);
		}
		return dzId;
	}

	/** An order placed and sent to the shop (state 1), as the order screen does it. */
	private String placeOrder() throws Exception {
		login(true);
		String id = http("order/addUserOrder.do?userId=" + user + "&shopId=" + SHOP).getJSONObject("data").getString("userOrderId");
		// State 1 is the sent-to-shop state the screens show as placed.
		move(id, 1, "");
		return id;
	}

	/** The order moved on as the shop's own app does. */
	private void move(String orderId, int state, String more) throws Exception {
		// more is appended as is, for example "&price=30", so it must start with & and be encoded
		// already.
		assertEquals("0", http("order/userUodateState.do?userId=" + user + "&orderId=" + orderId + "&state=" + state + "&shopAlias=" + SHOP
				+ more).getString("ret"));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A tap as a finger gives it: a disabled view takes none. */
	private static void tap(View v) {
		// Lets a second tap in the double-tap tests count only while the button is still enabled.
		if (v.isEnabled()) {
			v.performClick();
		}
	}

	private static Intent next(Activity a, Class<?> c) {
		// Does not wait: only for starts made synchronously by the click; a null intent fails the
		// test with NullPointerException.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void orderPlacedFromShopShowsInMyOrders() throws Exception {
		// No default address yet; the checkbox tap below sets one.
		login(false);
		MyApplication.shopId = SHOP;
		Intent i = new Intent().putExtra("shop_name", "洁净洗衣(王府井店)").putExtra("shop_address", "东城区王府井大街88号");
		CopyOfOrderInfoActivity1 place = Robolectric.buildActivity(CopyOfOrderInfoActivity1.class, i).setup().get();
		LinearLayout rows = place.findViewById(R.id.address_layout);
		// One address gives one row, added once the address request answers.
		idleUntil(() -> rows.getChildCount() == 1);
		// The box and the order button are found by numeric ids the screen gives them in code.
		CheckBox box = place.findViewById(10000);
		assertFalse(box.isChecked());
		box.performClick();
		idleUntil(() -> !place.getSharedPreferences("config", 0).getString("dzId", "").isEmpty());
		Button ok = place.findViewById(1122900);
		ok.performClick();
		tap(ok); // again, while the order is being made
		idleUntil(() -> text(place, R.id.order_state).equals("下单成功 等待商家回应..."));
		// A total of one shows the two taps made a single order.
		assertEquals(1, http("order/showUserOrder.do?userId=" + user).getJSONObject("data").getIntValue("total"));
		JSONObject order = http("order/showUserOrder.do?userId=" + user).getJSONObject("data").getJSONArray("records").getJSONObject(0);
		assertEquals(1, order.getIntValue("orderState"));
		assertEquals(order.getString("userOrderNo"), text(place, R.id.order_num));
		assertEquals("朝阳区建国路1号", text(place, R.id.my_address));

		MyOrderActivity list = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.order_listview)).getRefreshableView();
		idleUntil(() -> lv.getAdapter() != null);
		// Position 1, as position 0 of the wrapped list is the pull-to-refresh header.
		View row = lv.getAdapter().getView(1, null, lv);
		TextView state = row.findViewById(R.id.state);
		assertEquals("已下单", state.getText().toString());
		assertEquals(list.getResources().getColor(R.color.state1), state.getCurrentTextColor());
		lv.performItemClick(row, 1, 0);
		assertEquals(order.getString("userOrderId"), next(list, CopyOfAlreadyOrderActivity.class).getStringExtra("orderId"));
		MyOrderMode cancelled = new MyOrderMode();
		cancelled.setState_text(8);
		// The row view is passed back as convertView, so the adapter must rewrite text and color
		// of a reused row: state 8 gives the cancelled word with color state7.
		new MyOrderAdapter(list, Arrays.asList(cancelled)).getView(0, row, lv);
		assertEquals("已取消", state.getText().toString());
		assertEquals(list.getResources().getColor(R.color.state7), state.getCurrentTextColor());
	}

	@Test
	public void orderNeedsLoginAndDefaultAddress() throws Exception {
		MyApplication.shopId = SHOP;
		CopyOfOrderInfoActivity1 guest = Robolectric.buildActivity(CopyOfOrderInfoActivity1.class, new Intent()).setup().get();
		// The list has not loaded yet; the broadcast must not crash the screen.
		guest.sendBroadcast(new Intent("action.refreshAddress.list")); // before any address list loaded
		shadowOf(Looper.getMainLooper()).idle();
		// With no stored user the order button opens login.
		guest.findViewById(1122900).performClick();
		next(guest, LoginActivity.class);

		login(false);
		CopyOfOrderInfoActivity1 place = Robolectric.buildActivity(CopyOfOrderInfoActivity1.class, new Intent()).setup().get();
		LinearLayout rows = place.findViewById(R.id.address_layout);
		idleUntil(() -> rows.getChildCount() == 1);
		place.findViewById(1122900).performClick();
		idleUntil(() -> "请设置默认地址".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(place, R.id.order_state));
		// The server answers data null for a user with no orders, so nothing was placed.
		assertEquals("null", http("order/showUserOrder.do?userId=" + user).getString("data"));
	}

	@Test
	public void pushOpensDetailWhereReceiptIsConfirmedAndOrderEvaluated() throws Exception {
		String id = placeOrder();
		MyOrderActivity list = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.order_listview)).getRefreshableView();
		idleUntil(() -> lv.getAdapter() != null);
		ActivityController<CopyOfAlreadyOrderActivity> open = Robolectric.buildActivity(CopyOfAlreadyOrderActivity.class,
				new Intent().putExtra("orderId", id)).setup();
		idleUntil(() -> text(open.get(), R.id.order_state).equals("已下单"));
		move(id, 5, "&price=30");
		Application app = RuntimeEnvironment.getApplication();
		// A message broadcast without extras; the receiver asks the server which orders changed
		// and posts one notification for this one.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED));
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		idleUntil(() -> nm.size() == 1);
		// the open detail reloads on MyReceiver's broadcast
		idleUntil(() -> text(open.get(), R.id.order_state).equals("待签收"));

		Notification n = nm.getAllNotifications().get(0);
		// The notification's tap intent carries the whole Order as a serializable extra, not only
		// its id.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(CopyOfAlreadyOrderActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(id, ((Order) tap.getSerializableExtra("order")).getUserOrderId());
		ActivityController<CopyOfAlreadyOrderActivity> shown = Robolectric.buildActivity(CopyOfAlreadyOrderActivity.class, tap).setup();
		CopyOfAlreadyOrderActivity detail = shown.get();
		idleUntil(() -> text(detail, R.id.order_state).equals("待签收"));
		assertEquals("30元", text(detail, R.id.order_price));
		Button ok = detail.findViewById(R.id.click_btn_big);
		assertEquals("确认收货", ok.getText().toString());
		ok.performClick();
		// Confirming receipt moves the order to the to-be-evaluated state.
		idleUntil(() -> text(detail, R.id.order_state).equals("待评价"));
		// My orders reloads on the detail's action.refreshOrder
		idleUntil(() -> text(lv.getAdapter().getView(1, null, lv), R.id.state).equals("待评价"));
		assertEquals("去评价", ok.getText().toString());
		// The same button, now relabelled, opens the evaluation with the shop id.
		ok.performClick();
		Intent evaluate = next(detail, EvaluateActivity.class);
		assertEquals(SHOP, evaluate.getStringExtra("shopId"));

		EvaluateActivity ev = Robolectric.buildActivity(EvaluateActivity.class, evaluate).setup().get();
		((EditText) ev.findViewById(R.id.content_edit)).setText("洗得 很干净&100%满意");
		((RatingBar) ev.findViewById(R.id.ratingbar_service_quality)).setRating(4);
		ev.findViewById(R.id.right_info).performClick();
		idleUntil(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(SHOP, next(ev, FinishActivity.class).getStringExtra("shopId"));
		assertTrue(http("comment/commentList.do?shopId=" + SHOP).getJSONArray("data").stream()
				.anyMatch(r -> "洗得很干净&100%满意".equals(((JSONObject) r).getString("plContent"))));
		// Pausing and resuming makes the detail reload, now showing the evaluated state and hiding
		// its buttons.
		shown.pause().resume();
		idleUntil(() -> text(detail, R.id.order_state).equals("已评价"));
		assertEquals(View.GONE, detail.findViewById(R.id.order_buttom_view).getVisibility());
	}

	@Test
	public void evaluateNeedsARatingAndFinishOffersFavourite() throws Exception {
		String id = placeOrder();
		// State 6 is the to-be-evaluated state the evaluation needs.
		move(id, 6, "");
		Intent i = new Intent().putExtra("orderId", id).putExtra("shopId", SHOP);
		EvaluateActivity ev = Robolectric.buildActivity(EvaluateActivity.class, i).setup().get();
		((EditText) ev.findViewById(R.id.content_edit)).setText("很好");
		// The counter counts down from 200: two characters leave 198.
		assertEquals("还剩198字输入", text(ev, R.id.last_text));
		// Without a rating only a toast shows, and the server still holds state 6.
		ev.findViewById(R.id.right_info).performClick();
		assertEquals("请给商家评价", ShadowToast.getTextOfLatestToast());
		assertEquals(6, http("order/showUserOrder.do?userId=" + user).getJSONObject("data").getJSONArray("records").getJSONObject(0)
				.getIntValue("orderState"));

		i = new Intent().putExtra("userId", user).putExtra("shopId", SHOP);
		FinishActivity fin = Robolectric.buildActivity(FinishActivity.class, i).setup().get();
		View fav = fin.findViewById(R.id.favorites);
		settle(); // the screen's own favourite check answers first
		assertEquals(View.VISIBLE, fav.getVisibility());
		fav.performClick();
		idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, fav.getVisibility());
		// A new screen reads the favourite from the server, so the button stays hidden.
		FinishActivity again = Robolectric.buildActivity(FinishActivity.class, i).setup().get();
		idleUntil(() -> again.findViewById(R.id.favorites).getVisibility() == View.GONE);
		again.findViewById(R.id.right_text).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void detailShowsStateWordAndOffersWhatStateAllows() throws Exception {
		String id = placeOrder();
		ActivityController<CopyOfAlreadyOrderActivity> c = Robolectric.buildActivity(CopyOfAlreadyOrderActivity.class,
				new Intent().putExtra("orderId", id)).setup();
		CopyOfAlreadyOrderActivity d = c.get();
		Button cancel = d.findViewById(R.id.click_btn), ok = d.findViewById(R.id.click_btn_big);
		View bottom = d.findViewById(R.id.order_buttom_view), cash = d.findViewById(R.id.cash_view);
		// State, shown word, color; state 9 uses color state8, and state 1 comes last so the
		// cancel button is shown when the loop ends.
		Object[][] cases = { { 2, "已接单", R.color.state2 }, { 3, "未付款", R.color.state3 }, { 4, "已付款", R.color.state4 },
				{ 5, "待签收", R.color.state5 }, { 6, "待评价", R.color.state6 }, { 9, "已评价", R.color.state8 }, { 1, "已下单", R.color.state1 } };
		for (Object[] s : cases) {
			move(id, (Integer) s[0], "&price=45");
			// Each state change is seen only after pause and resume reload the detail.
			c.pause().resume();
			idleUntil(() -> text(d, R.id.order_state).equals(s[1]));
			assertEquals(d.getResources().getColor((Integer) s[2]), ((TextView) d.findViewById(R.id.order_state)).getCurrentTextColor());
			int state = (Integer) s[0];
			// States 4 and 9 hide the bottom bar; cancel shows up to state 2, the cash view only
			// at 3, the confirm button at 5 and 6.
			assertEquals(state == 4 || state == 9, bottom.getVisibility() == View.GONE);
			assertEquals(state <= 2, cancel.isShown());
			assertEquals(state == 3, cash.isShown());
			assertEquals(state == 5 || state == 6, ok.isShown());
		}
		assertEquals("45元", ((TextView) cash).getText().toString());
		assertEquals("取消订单", cancel.getText().toString());
		cancel.performClick();
		// Cancelling shows the cancelled word and stores state 7 on the server.
		idleUntil(() -> text(d, R.id.order_state).equals("已取消"));
		assertEquals(View.GONE, bottom.getVisibility());
		assertEquals(7, http("order/showUserOrder.do?userId=" + user).getJSONObject("data").getJSONArray("records").getJSONObject(0)
				.getIntValue("orderState"));
	}

	@Test
	public void pushWithoutChangedOrdersPostsNothing() throws Exception {
		placeOrder();
		http("order/userTimer.do?userId=" + user);
		// Cleared so the wait below sees this broadcast's result, not one left from an earlier
		// test.
		MyReceiver.list = null;
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED));
		idleUntil(() -> MyReceiver.list != null);
		// After the userTimer call the receiver's changed-orders list is empty, and an empty list
		// posts no notification.
		assertTrue(MyReceiver.list.isEmpty());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void priceTableFromDetailGroupsPricesByKind() throws Exception {
		String id = placeOrder();
		CopyOfAlreadyOrderActivity d = Robolectric.buildActivity(CopyOfAlreadyOrderActivity.class, new Intent().putExtra("orderId", id))
				.setup().get();
		idleUntil(() -> text(d, R.id.order_state).equals("已下单"));
		TextView right = d.findViewById(R.id.right_text);
		assertEquals("价目表", right.getText().toString());
		right.performClick();
		Intent i = next(d, PriceTableActivity.class);
		assertEquals(SHOP, i.getStringExtra("shopId"));
		assertEquals(user, i.getStringExtra("userId"));

		PriceTableActivity p = Robolectric.buildActivity(PriceTableActivity.class, i).setup().get();
		ExpandableListView lv = p.findViewById(R.id.price_list);
		idleUntil(() -> lv.getExpandableListAdapter() != null);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		// seed: 上衣 衬衫 8, 上衣 西装 25, 裤装 西裤 10, 家纺 被罩 20
		assertEquals(3, a.getGroupCount());
		assertEquals(2, a.getChildrenCount(0));
		assertEquals("上衣", text(a.getGroupView(0, false, null, lv), R.id.tv_price_item_name).trim());
		View child = a.getChildView(0, 1, false, null, lv);
		assertEquals("西装", text(child, R.id.tv_price_item_name));
		// The price is shown with the ￥ sign after it.
		assertEquals("25￥", text(child, R.id.tv_price_item_price));
		assertEquals("家纺", text(a.getGroupView(2, false, null, lv), R.id.tv_price_item_name).trim());

		// a kind taken out of the table while its group is open
		Map<String, List<ClosePrice>> kinds = new LinkedHashMap<String, List<ClosePrice>>();
		for (String kind : new String[] { "上衣", "裤装" }) {
			ClosePrice c = new ClosePrice();
			c.setKind(kind);
			kinds.put(kind, new ArrayList<ClosePrice>(Arrays.asList(c)));
		}
		PriceTableAdapter table = new PriceTableAdapter(p, kinds);
		lv.setAdapter(table);
		lv.expandGroup(0);
		// The expanded first kind is removed; after the change notice group 0 must be the
		// remaining kind, with no crash.
		kinds.remove("上衣");
		table.notifyDataSetChanged();
		assertEquals("裤装", text(table.getGroupView(0, true, null, lv), R.id.tv_price_item_name).trim());
	}

	@Test
	public void myOrdersStayAsTheyAreAtTheListEnd() throws Exception {
		login(false);
		MyOrderActivity none = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView empty = ((PullToRefreshListView) none.findViewById(R.id.order_listview)).getRefreshableView();
		idleUntil(() -> "您还没有订单".equals(ShadowToast.getTextOfLatestToast()));
		// An idle scroll on an empty list must not load or crash.
		shadowOf(empty).getOnScrollListener().onScrollStateChanged(empty, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);

		placeOrder();
		MyOrderActivity list = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.order_listview)).getRefreshableView();
		AbsListView.OnScrollListener scroll = shadowOf(lv).getOnScrollListener();
		idleUntil(() -> lv.getAdapter() != null);
		ListAdapter shown = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// the last order in view: the next page loads, and there is none
		scroll.onScroll(lv, 1, 1, 3);
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idleUntil(() -> !PromptManager.isShow());
		// With no further page the adapter object stays the same with one order, and the only
		// toast is the first user's no-orders one.
		assertSame(shown, ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter());
		assertEquals(1, shown.getCount());
		assertEquals(1, ShadowToast.shownToastCount()); // the first user's "none yet" alone
	}

	@Test
	public void placingClosesItsProgressWhenSendingToTheShopFails() throws Exception {
		String dzId = login(true);
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("dzId", dzId).commit();
		MyApplication.shopId = SHOP;
		CopyOfOrderInfoActivity1 place = Robolectric.buildActivity(CopyOfOrderInfoActivity1.class, new Intent()).setup().get();
		LinearLayout rows = place.findViewById(R.id.address_layout);
		idleUntil(() -> rows.getChildCount() == 1);
		place.findViewById(1122900).performClick();
		// Polls the server up to 200 times at 50 ms, about ten seconds, until the order exists.
		for (int i = 0; i < 200 && "null".equals(http("order/showUserOrder.do?userId=" + user).getString("data")); i++) {
			Thread.sleep(50);
		}
		String id = http("order/showUserOrder.do?userId=" + user).getJSONObject("data").getJSONArray("records").getJSONObject(0)
				.getString("userOrderId");
		GloableParams.HOST = "http://127.0.0.1:1/ssm/"; // the order is made; the server is gone when it is sent to the shop
		try {
			// The screen must still store the order id and close its progress after the send to
			// the shop fails.
			idleUntil(() -> id.equals(MyApplication.userOrderId) && !PromptManager.isShow());
		} finally {
			// Puts back the live server for the rest of the class.
			GloableParams.HOST = server.getBaseUrl();
		}
	}

	@Test
	public void olderOrderScreenMakesOneOrderForTapsWhileItRuns() throws Exception {
		login(true);
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("default_address", "朝阳区建国路1号").commit();
		MyApplication.shopId = SHOP;
		OrderInfoActivity1 o = Robolectric.buildActivity(OrderInfoActivity1.class, new Intent()).setup().get();
		Button ok = o.findViewById(R.id.ok_orders);
		ok.performClick();
		tap(ok); // again, while the order is being made
		idleUntil(() -> text(o, R.id.order_state).equals("下单成功 等待商家回应..."));
		settle();
		assertEquals(1, http("order/showUserOrder.do?userId=" + user).getJSONObject("data").getIntValue("total"));
		// Once placed, the same button turns into the shop-call button and stays enabled.
		assertEquals("拨打商家电话", ok.getText().toString());
		assertTrue(ok.isEnabled());
	}

	/**
	 * For rows and child views from adapters, which are not activities.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
