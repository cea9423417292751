/*
 * Drives the account screens end to end under Robolectric against the server object from
 * AppTestBase. It covers login by texted code, the coupon after a first login, nickname changes,
 * the version check and logout, adding, editing and swipe-deleting addresses, the coupon list,
 * feedback replies, the agreement page and login input checks. Most tests call newUser first so
 * they work on a freshly logged-in account, and asynchronous results are awaited with idleUntil.
 * Helpers type into and click views by id, and they read the latest toast and the "config"
 * preferences the app writes.
 */
package cn.rentafen.kuaixiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.rentafen.kuaixiyi.myview.CouponDialog;
import cn.rentafen.kuaixiyi.myview.SwipeListView;
import cn.rentafen.kuaixiyi.view.AddAddressActivity;
import cn.rentafen.kuaixiyi.view.AddressManager;
import cn.rentafen.kuaixiyi.view.AgreementActivity;
import cn.rentafen.kuaixiyi.view.CouponActivity;
import cn.rentafen.kuaixiyi.view.HomeActivity;
import cn.rentafen.kuaixiyi.view.LoginActivity;
import cn.rentafen.kuaixiyi.view.MyCenterActivity;
import cn.rentafen.kuaixiyi.view.MyInfoActivity;
import cn.rentafen.kuaixiyi.view.RetroactionActivity;

public class AccountTest extends AppTestBase {
	/**
	 * Counts the users made by newUser so each gets its own number: the first is 13911110001, the
	 * second 13911110002.
	 */
	private static int users;

	private static SharedPreferences prefs() {
		// The same "config" file the app keeps userid, dzId and default_address in.
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	private static String toast() {
		// Only the latest toast is read, so a check that must not see a stale message calls
		// ShadowToast.reset first.
		return ShadowToast.getTextOfLatestToast();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs a request on the backend stand-in directly (to arrange its state). */
	private static void http(String path) throws Exception {
		try (InputStream in = new URL(server.getBaseUrl() + path).openStream()) {
			// The response body is not checked: one byte is read, and the try block closes the
			// stream.
			in.read();
		}
	}

	/** The code the server texted to a number after "获取验证码". */
	private static String sentCode(String tel) {
		return server.textedCode(tel);
	}

	/** A number gets a code, and logging in with it finishes the login screen. */
	private static LoginActivity login(String tel) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_tel, tel);
		final String before = sentCode(tel);
		click(login, R.id.login_get_check);
		// The get-code button is disabled right after the click, before any reply arrives.
		assertFalse(login.findViewById(R.id.login_get_check).isEnabled());
		// each text is a new String, even when its digits repeat an earlier one's
		idleUntil(() -> sentCode(tel) != before);
		type(login, R.id.et_login_check, sentCode(tel));
		click(login, R.id.btn_login);
		// Waits until the login screen finishes, which happens after a successful login.
		idleUntil(() -> login.isFinishing());
		return login;
	}

	/** A GSM SMS-DELIVER PDU from 13912345678 with a UCS2 body. */
	private static byte[] smsPdu(String body) {
		// The body is UTF-16BE, and the last byte of the 20-byte header is its length in bytes,
		// e.g. 30 for the 15-character message used below.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] { 0, 4, 11, (byte) 0x81, 0x31, 0x19, 0x32, 0x54, 0x76, (byte) 0xF8,
				0, 8, 0x52, 0x10, 0x11, 0x21, 0x43, 0x65, 0, (byte) text.length }, 0, 20);
		pdu.write(text, 0, text.length);
		return pdu.toByteArray();
	}

	private static String newUser() throws Exception {
		// %04d pads the counter to four digits, which gives 11-digit numbers.
		String tel = String.format("1391111%04d", ++users);
		login(tel);
		return tel;
	}

	@Test
	public void newUserLogsInAndHomeShowsTheCoupon() throws Exception {
		// Home is built before the login; the coupon dialog awaited below is expected after that
		// login.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		login("13912345678");
		assertEquals("13912345678", prefs().getString("userid", ""));
		// The default "x" makes a missing key fail, so the login must store an empty dzId for a
		// user with no default address.
		assertEquals("", prefs().getString("dzId", "x"));
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CouponDialog);
		TextView coupon = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.coupon_text);
		// Any whole amount passes, e.g. 您得到一张10元现金劵.
		assertTrue(coupon.getText().toString().matches("您得到一张\\d+元现金劵"));
		home.finish();
	}

	@Test
	public void centerShowsTheNicknameAndTakesARename() throws Exception {
		newUser();
		ActivityController<MyCenterActivity> c = Robolectric.buildActivity(MyCenterActivity.class).setup();
		final MyCenterActivity center = c.get();
		// A new user's nickname starts as 快洗衣用户.
		idleUntil(() -> text(center, R.id.name).equals("快洗衣用户"));

		final MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		idleUntil(() -> text(info, R.id.my_nickname).equals("快洗衣用户"));
		// The first click turns the button into 确认; each later click checks and submits the typed
		// name.
		click(info, R.id.modify_name);
		assertEquals("确认", text(info, R.id.modify_name));
		type(info, R.id.edit_name, "");
		click(info, R.id.modify_name);
		assertEquals("名称不能为空！", toast());
		// A name with a space is refused with 名字输入不正确, and an empty one with 名称不能为空！.
		type(info, R.id.edit_name, "小 王");
		click(info, R.id.modify_name);
		assertEquals("名字输入不正确", toast());
		type(info, R.id.edit_name, "小王");
		click(info, R.id.modify_name);
		idleUntil(() -> "修改成功".equals(toast()));
		assertEquals("小王", text(info, R.id.my_nickname));
		info.finish();

		// Pausing and resuming the center screen makes it show the new nickname.
		c.pause().resume();
		idleUntil(() -> text(center, R.id.name).equals("小王"));

		// the version row: the stand-in offers the app's own version
		click(center, R.id.ll_version_check);
		idleUntil(() -> "当前是最新版本".equals(toast()));

		// exit asks, logs out and opens login
		click(center, R.id.btn_exit);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Because of the default "x", only a stored empty userid passes, not a removed key.
		idleUntil(() -> prefs().getString("userid", "x").isEmpty());
		assertEquals(LoginActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addressIsAddedChangedAndDeletedBySliding() throws Exception {
		String tel = newUser();
		final AddressManager manager = Robolectric.buildActivity(AddressManager.class).setup().get();
		final SwipeListView list = (SwipeListView) manager.findViewById(R.id.address_list);
		// A new user starts with no addresses once the list's adapter is set.
		idleUntil(() -> list.getAdapter() != null && list.getCount() == 0);

		click(manager, R.id.add_layout);
		Intent add = shadowOf(manager).getNextStartedActivity();
		final AddAddressActivity adding = Robolectric.buildActivity(AddAddressActivity.class, add).setup().get();
		type(adding, R.id.et_name, "张三");
		click(adding, R.id.btn_save);
		// Saving stops at the first empty field: with only the contact typed, the province is
		// asked for.
		assertEquals("请填写省份", toast());
		type(adding, R.id.et_province, "北京市");
		type(adding, R.id.et_city, "北京市");
		type(adding, R.id.et_district, "朝阳区");
		type(adding, R.id.et_detail, "建国路1号");
		click(adding, R.id.btn_save);
		// Waits for the form to close and for the list to show the one new row.
		idleUntil(() -> adding.isFinishing() && list.getCount() == 1 && list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertEquals("张三", ((TextView) row.findViewById(R.id.address_name)).getText().toString());
		// The row joins province, city, district and detail with single spaces.
		assertEquals("北京市 北京市 朝阳区 建国路1号", ((TextView) row.findViewById(R.id.address_text)).getText().toString());

		// a tap opens the change form, filled in
		list.performItemClick(row, 0, 0);
		Intent change = shadowOf(manager).getNextStartedActivity();
		final AddAddressActivity changing = Robolectric.buildActivity(AddAddressActivity.class, change).setup().get();
		assertEquals("朝阳区", text(changing, R.id.et_district));
		type(changing, R.id.et_detail, "建国路2号");
		click(changing, R.id.btn_save);
		idleUntil(() -> changing.isFinishing() && list.getChildCount() == 1
				&& ((TextView) list.getChildAt(0).findViewById(R.id.address_text)).getText().toString().endsWith("建国路2号"));

		// once it is the default address, a new login stores its id where the order screen reads it
		String dzId = change.getStringExtra("dzId");
		http("user/setDefaultDZ.do?userId=" + tel + "&dzId=" + dzId);
		login(tel);
		assertEquals(dzId, prefs().getString("dzId", ""));
		// default_address is district plus detail with no space, unlike the list row.
		assertEquals("朝阳区建国路2号", prefs().getString("default_address", ""));

		// slide the row left: its right control shows; a tap on it deletes the address
		row = list.getChildAt(0);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The finger goes down at x 200, moves left by 80 and then 60 px, 140 px in all, and lifts
		// at x 60.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 60, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 60, y, 0));
		// After the swipe the row is scrolled by exactly the right view's width, so the delete
		// control is fully shown.
		assertEquals(list.getRightViewWidth(), row.getScrollX());
		row.findViewById(R.id.address_right).performClick();
		idleUntil(() -> list.getCount() == 0);
		// The delete also scrolls the row back to 0.
		assertEquals(0, row.getScrollX());
	}

	@Test
	public void couponsList() throws Exception {
		newUser();
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) coupons.findViewById(R.id.coupon_listview)).getRefreshableView();
		idleUntil(() -> list.getAdapter() != null);
		// Position getHeaderViewsCount() is the first coupon, past the pull-to-refresh list's
		// header rows.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertTrue(((TextView) row.findViewById(R.id.coupon_money)).getText().toString().matches("\\d+元"));
		assertEquals("可使用", ((TextView) row.findViewById(R.id.coupon_state)).getText().toString());
	}

	@Test
	public void feedbackAnswersEachCode() throws Exception {
		// With userid empty, the submit is answered with 用户名为空.
		prefs().edit().putString("userid", "").commit();
		final RetroactionActivity anonymous = Robolectric.buildActivity(RetroactionActivity.class).setup().get();
		type(anonymous, R.id.et_advise, "希望增加夜间取送");
		click(anonymous, R.id.btn_retroaction_submit);
		idleUntil(() -> "用户名为空".equals(toast()));

		newUser();
		final RetroactionActivity a = Robolectric.buildActivity(RetroactionActivity.class).setup().get();
		// Empty advice is answered with 参数不正确.
		click(a, R.id.btn_retroaction_submit);
		idleUntil(() -> "参数不正确".equals(toast()));
		type(a, R.id.et_advise, "希望增加夜间取送");
		click(a, R.id.btn_retroaction_submit);
		idleUntil(() -> "提交成功".equals(toast()));
		// A successful submit clears the advice field.
		assertEquals("", text(a, R.id.et_advise));
	}

	@Test
	public void agreementShowsItsText() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.agreement);
		Intent open = shadowOf(login).getNextStartedActivity();
		assertEquals(AgreementActivity.class.getName(), open.getComponent().getClassName());
		AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, open).setup().get();
		assertTrue(text(agreement, R.id.tv_xieyi).startsWith("用户协议"));
	}

	@Test
	public void loginRefusesBadInput() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View get = login.findViewById(R.id.login_get_check);
		// Ten digits are refused as a phone number by both buttons.
		type(login, R.id.et_login_tel, "1391234567");
		click(login, R.id.login_get_check);
		assertEquals("请输入手机号码", toast());
		click(login, R.id.btn_login);
		assertEquals("请输入手机号码", toast());
		type(login, R.id.et_login_tel, "13888888888");
		click(login, R.id.login_get_check);
		// No code is sent for the test account's number, and the button stays enabled.
		assertEquals("测试账号不可以获取验证码", toast());
		assertTrue(get.isEnabled());

		type(login, R.id.et_login_tel, "13922223333");
		click(login, R.id.btn_login);
		assertEquals("请输入验证码", toast());
		click(login, R.id.login_get_check);
		type(login, R.id.et_login_check, "0000");
		click(login, R.id.btn_login);
		// A wrong code keeps the user logged out and the login screen open.
		idleUntil(() -> "验证码不正确".equals(toast()));
		assertEquals("", prefs().getString("userid", ""));
		assertFalse(login.isFinishing());

		// a text message with a 4-digit code fills the code field
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The SMS_RECEIVED broadcast carries the PDU, and the four digits in its text end up in
		// the code field.
		sms.putExtra("pdus", new Object[] { smsPdu("您的验证码是5678，请勿泄露") });
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		idleUntil(() -> text(login, R.id.et_login_check).equals("5678"));

		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the active network removed, both buttons answer 网络未连接; the reset before each click
		// makes sure the toast checked is the new one.
		shadowOf(cm).setActiveNetworkInfo(null);
		ShadowToast.reset();
		click(login, R.id.login_get_check);
		assertEquals("网络未连接", toast());
		ShadowToast.reset();
		click(login, R.id.btn_login);
		assertEquals("网络未连接", toast());
	}
}
