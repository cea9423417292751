/*
 * Drives the shop screens under Robolectric against the backend reached through
 * server.getBaseUrl(), and checks that the map, list, details, favourites and album screens show
 * what that backend returns for the same query. A loopback HTTP server started in startClock
 * answers every request with the Date header held in clockDate. details() points the
 * kuaixiyi.time_url system property at that server, so a details screen judges open or closed at a
 * chosen hour. setPosition runs before each test and fixes the device at the coordinates HERE
 * encodes, which lets expected results be fetched directly with HERE. Small helpers turn the list
 * adapter, the map markers and JSON arrays into name or id lists that can be compared.
 */
package cn.rentafen.kuaixiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.rentafen.kuaixiyi.adapter.BusinessAdapter;
import cn.rentafen.kuaixiyi.bean.AccountInfo;
import cn.rentafen.kuaixiyi.view.BusinessDetailsActivity;
import cn.rentafen.kuaixiyi.view.BusinessListActivity;
import cn.rentafen.kuaixiyi.view.CollectActivity;
import cn.rentafen.kuaixiyi.view.CopyOfOrderInfoActivity1;
import cn.rentafen.kuaixiyi.view.HomeActivity;
import cn.rentafen.kuaixiyi.view.ImageShow;
import cn.rentafen.kuaixiyi.view.LoginActivity;
import cn.rentafen.kuaixiyi.view.MapActivity;
import cn.rentafen.kuaixiyi.view.ShopPicShowList;
import cn.rentafen.kuaixiyi.view.ShowShopDetailActivity;
import cn.rentafen.kuaixiyi.myview.ViewFlow;

/** Shops: map, list, details (hours, order limits, favourites), album, favourites list. */
public class ShopsTest extends AppTestBase {
	/**
	 * Query fragment with six decimals and dot separators, matching the fix set in setPosition.
	 * Shop lists fetched with it are what the app's own request for that fix should return.
	 */
	private static final String HERE = "longitude=116.407000&latitude=39.917000";
	/**
	 * Bound in startClock to a free loopback port; its accept loop runs until stopClock closes it.
	 */
	private static ServerSocket clock;
	/**
	 * Volatile because details() writes it on the test thread and the accept thread reads it for
	 * each reply.
	 */
	private static volatile String clockDate;

	/** A tiny time server of the test's own: answers every request with the Date header chosen. */
	@BeforeClass
	public static void startClock() throws Exception {
		// Port 0 lets the system pick a free port, with a backlog of 10, listening only on
		// 127.0.0.1. The URL is therefore built from getLocalPort() in details().
		clock = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			while (!clock.isClosed()) {
				// Connections are served one at a time, and try-with-resources closes each socket
				// once the reply is written.
				try (Socket s = clock.accept()) {
					Scanner in = new Scanner(s.getInputStream(), "ISO-8859-1");
					// Reads request lines up to the blank line that ends the headers, so the whole
					// request is consumed before the reply; any body is ignored.
					while (in.hasNextLine() && !in.nextLine().isEmpty()) {
					}
					OutputStream out = s.getOutputStream();
					// Sends whatever clockDate holds at this moment with an empty body.
					// Connection: close means every time request opens a fresh connection.
					out.write(("HTTP/1.1 200 OK\r\nDate: " + clockDate
							+ "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
				} catch (Exception e) {
					// closed
				}
			}
		});
		// Daemon, so a thread blocked in accept cannot keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
	}

	@AfterClass
	public static void stopClock() throws Exception {
		// Closing the socket makes the blocked accept throw; the exception is swallowed,
		// isClosed() is then true and the loop ends.
		clock.close();
	}

	@Before
	public void setPosition() {
		// Also called directly by listLoadsMoreAfterAFailedFirstLoad to restore both the fix and
		// the saved position mid-test.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(39.917);
		l.setLongitude(116.407);
		l.setTime(System.currentTimeMillis());
		// The shadow LocationManager hands back l as the last known GPS fix.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		// as BMapUtil saves the first fix
		prefs().edit().putString("longitude", "116.407").putString("latitude", "39.917").commit();
	}

	@Test
	public void mapShowsShopsAndMarkerTapOpensTheShop() throws Exception {
		// setup() takes the activity through create, start and resume, so the map begins locating
		// and loading at once.
		ActivityController<MapActivity> mc = Robolectric.buildActivity(MapActivity.class).setup();
		MapActivity map = mc.get();
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.id_bmapView)).getMap();
		// The expected marker ids are the backend's first page for the same position, so the map
		// must show exactly these shops and in this order.
		List<String> expected = ids(standIn("merchants/commentMerchants.do?userId=&" + HERE + "&isPage=1"));
		idleUntil(() -> ids(baiduMap).equals(expected));
		settle(); // the first fix and the pan to it each load the shops: both answer
		// The camera target equals the device latitude, which shows the map panned to the first
		// fix.
		assertEquals(39.917, baiduMap.getMapStatus().target.latitude, 1e-9);

		// Each marker's extra-info bundle holds its shop's AccountInfo under "info"; the second
		// marker is tapped.
		Marker marker = baiduMap.getMarkers().get(1);
		AccountInfo shop = (AccountInfo) marker.getExtraInfo().get("info");
		// true tells the map the click was consumed.
		assertTrue(baiduMap.getOnMarkerClickListener().onMarkerClick(marker));
		idleUntil(() -> baiduMap.getInfoWindow() != null);
		InfoWindow window = baiduMap.getInfoWindow();
		assertEquals(shop.getShopName(), text(window.getView(), R.id.text_name));
		assertNotNull(((ImageView) window.getView().findViewById(R.id.map_imageview)).getDrawable());
		// Tapping the info window must start the details of that same shop, which also sets
		// MyApplication.shopId to the shop's id.
		window.getListener().onInfoWindowClick();
		Intent details = shadowOf(map).getNextStartedActivity();
		assertEquals(BusinessDetailsActivity.class.getName(), details.getComponent().getClassName());
		BusinessDetailsActivity d = Robolectric.buildActivity(BusinessDetailsActivity.class, details).setup().get();
		assertEquals(shop.getShopName(), text(d, R.id.name));
		assertEquals(shop.getShopId(), MyApplication.shopId);

		// a pan of more than 2 km loads the shops around the new centre; the locate button returns
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.95, 116.47)));
		// The expected query carries the new centre printed with six decimals.
		List<String> there = ids(standIn("merchants/commentMerchants.do?userId=&longitude=116.470000&latitude=39.950000&isPage=1"));
		idleUntil(() -> ids(baiduMap).equals(there));
		// The locate button must move the camera back to the device at 116.407, and the original
		// shops come back.
		map.findViewById(R.id.location_image).performClick();
		assertEquals(116.407, baiduMap.getMapStatus().target.longitude, 1e-9);
		idleUntil(() -> ids(baiduMap).equals(expected));

		// hidden (a shop's details opened) and shown again, the map follows the device's new position
		mc.pause().stop();
		Location moved = new Location(LocationManager.GPS_PROVIDER);
		moved.setLatitude(39.95);
		moved.setLongitude(116.47);
		// One second later than the first fix, so this is the newer fix.
		moved.setTime(System.currentTimeMillis() + 1000);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, moved);
		// After restart and resume, my-location must be on again and the markers must be those
		// around 39.95,116.47.
		mc.restart().resume();
		idleUntil(() -> baiduMap.isMyLocationEnabled() && ids(baiduMap).equals(there));
	}

	@Test
	public void mapLeftForTheListBeforeShopsAnswerGetsNoMarkers() throws Exception {
		ActivityController<MapActivity> mc = Robolectric.buildActivity(MapActivity.class).setup();
		BaiduMap baiduMap = ((MapView) mc.get().findViewById(R.id.id_bmapView)).getMap();
		// Lets the opening loads finish so only the pan's request is still pending.
		settle();
		// a pan of more than 2 km sends a request; the list is opened before it answers
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.95, 116.47)));
		mc.get().findViewById(R.id.right_text).performClick();
		assertTrue(mc.get().isFinishing());
		// The activity is destroyed before the pending request answers.
		mc.pause().stop().destroy();
		settle();
		// Once everything settles, the late answer must have left no markers on the destroyed
		// screen's map.
		assertTrue(baiduMap.getMarkers().isEmpty());
	}

	@Test
	public void mapAndListUnderACommaDecimalLocale() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
			BaiduMap baiduMap = ((MapView) map.findViewById(R.id.id_bmapView)).getMap();
			List<String> expected = ids(standIn("merchants/commentMerchants.do?userId=&" + HERE + "&isPage=1"));
			idleUntil(() -> ids(baiduMap).equals(expected));
			ListView lv = listView(Robolectric.buildActivity(BusinessListActivity.class).setup().get());
			idleUntil(() -> names(lv).size() == 5);
		} finally {
			// Restored in finally so later tests run under the original locale even when this one
			// fails.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void listShowsNearestFirstAndLoadsMoreUntilNoneLeft() throws Exception {
		// the home screen's BMapUtil saves the device's position, which the list asks from
		prefs().edit().clear().commit();
		Robolectric.buildActivity(HomeActivity.class).setup();
		// Waits until both coordinates are saved as strings, in the same form setPosition writes
		// them.
		idleUntil(() -> "116.407".equals(prefs().getString("longitude", "")) && "39.917".equals(prefs().getString("latitude", "")));
		BusinessListActivity list = Robolectric.buildActivity(BusinessListActivity.class).setup().get();
		ListView lv = listView(list);
		// The query without isPage returns every shop, nearest first; the first page shows the
		// first five of them.
		List<String> all = names(standIn("merchants/commentMerchants.do?userId=&" + HERE));
		idleUntil(() -> names(lv).size() == 5);
		assertEquals(all.subList(0, 5), names(lv));
		View first = row(lv, 0);
		assertEquals(all.get(0), text(first, R.id.shop_name));
		// The nearest shop is expected to show 0m, i.e. it sits at the device's position.
		assertEquals("0m", text(first, R.id.shop_distance));
		// With no user logged in, no row carries the favourite badge.
		assertEquals(View.GONE, first.findViewById(R.id.favorit_shop).getVisibility());
		// The activity text joins both active entries with two spaces.
		assertEquals("首单8折  满50减10", text(first, R.id.shop_activities)); // both active entries

		// Reaching the end of the list asks for the next page.
		scrollToEnd(list, lv);
		idleUntil(() -> names(lv).size() == all.size());
		assertEquals(all, names(lv));
		scrollToEnd(list, lv);
		// A scroll past the last page only shows the no-more-data toast; the list stays as it was.
		idleUntil(() -> "没有数据可加载".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(all, names(lv));

		list.findViewById(R.id.right_text).performClick();
		// The right-hand text button opens the map.
		assertEquals(MapActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listLoadsMoreAfterAFailedFirstLoad() throws Exception {
		// With no saved position the first load fails and shows the retry toast.
		prefs().edit().remove("longitude").remove("latitude").commit();
		BusinessListActivity list = Robolectric.buildActivity(BusinessListActivity.class).setup().get();
		ListView lv = listView(list);
		idleUntil(() -> "请稍后在试".equals(ShadowToast.getTextOfLatestToast()));
		setPosition();
		// Calls the scroll listener directly with the idle state to trigger a load. The result
		// must be exactly the first page, not a later one.
		list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		List<String> near = names(standIn("merchants/commentMerchants.do?userId=&" + HERE + "&isPage=1"));
		idleUntil(() -> names(lv).equals(near));
	}

	@Test
	public void detailsTellOpenOrClosedByTheStandInClock() throws Exception {
		BusinessListActivity list = Robolectric.buildActivity(BusinessListActivity.class).setup().get();
		ListView lv = listView(list);
		idleUntil(() -> names(lv).size() > 0);
		// Both samples of 08:00-22:00 are taken around the load because the minute may change
		// meanwhile, so either answer is accepted.
		boolean before = openAt(LocalTime.now(), "08:00", "22:00");
		// Position 1 because the header row takes position 0.
		lv.performItemClick(row(lv, 0), 1, 1);
		BusinessDetailsActivity d = Robolectric
				.buildActivity(BusinessDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// The label ends with ")" only once the open or closed suffix has been added.
		idleUntil(() -> text(d, R.id.open_time).endsWith(")"));
		boolean after = openAt(LocalTime.now(), "08:00", "22:00");
		String shown = text(d, R.id.open_time);
		assertTrue(shown, shown.equals(hours("08:00", "22:00", before)) || shown.equals(hours("08:00", "22:00", after)));
		// The address shown comes from the backend's data for the first shop.
		assertEquals("东城区王府井大街88号", text(d, R.id.shop_address));
	}

	@Test
	public void openingHoursAndOrderLimits() throws Exception {
		// hours past midnight: 20:00-02:00
		assertEquals(hours("20:00", "02:00", true), text(details("20:00", "02:00", "500", 1, 0), R.id.open_time));
		// 23:00 is 1380, inside 1200..1560 with no shift needed.
		assertEquals(hours("20:00", "02:00", true), text(details("20:00", "02:00", "500", 23, 0), R.id.open_time));
		// 19:00 is 1140 < 1200, so it shifts to 2580, past 1560, and the shop is closed.
		assertEquals(hours("20:00", "02:00", false), text(details("20:00", "02:00", "500", 19, 0), R.id.open_time));
		// 03:00 shifts to 1620, past 1560, so the shop is closed. Ordering then shows only a toast
		// and starts nothing.
		BusinessDetailsActivity closed = details("20:00", "02:00", "500", 3, 0);
		assertEquals(hours("20:00", "02:00", false), text(closed, R.id.open_time));
		closed.findViewById(R.id.orders).performClick();
		assertEquals("打烊了", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(closed).getNextStartedActivity());
		// same day hours, and the 2000 m limit
		assertEquals(hours("08:00", "22:00", false), text(details("08:00", "22:00", "500", 22, 30), R.id.open_time));
		// The shop is open at noon, but 2001 m is beyond the 2000 m limit, so the order is
		// refused.
		BusinessDetailsActivity far = details("08:00", "22:00", "2001", 12, 0);
		assertEquals(hours("08:00", "22:00", true), text(far, R.id.open_time));
		far.findViewById(R.id.orders).performClick();
		assertEquals("商家已超出2公里的范围", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(far).getNextStartedActivity());
		// Exactly 2000 m still takes orders, so the limit is inclusive.
		BusinessDetailsActivity near = details("08:00", "22:00", "2000", 12, 0);
		near.findViewById(R.id.orders).performClick();
		assertEquals(CopyOfOrderInfoActivity1.class.getName(),
				shadowOf(near).getNextStartedActivity().getComponent().getClassName());
		// no clock answers: the device's time decides, and a shop open all day takes orders
		ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		gone.close();
		String standIn = System.getProperty("kuaixiyi.time_url");
		System.setProperty("kuaixiyi.time_url", "http://127.0.0.1:" + gone.getLocalPort() + "/");
		try {
			// Equal open and close times mean open all day, as in openAt's first clause.
			BusinessDetailsActivity allDay = Robolectric.buildActivity(BusinessDetailsActivity.class, shopIntent("00:00", "00:00", "500")).setup().get();
			idleUntil(() -> text(allDay, R.id.open_time).endsWith(")"));
			assertEquals(hours("00:00", "00:00", true), text(allDay, R.id.open_time));
			allDay.findViewById(R.id.orders).performClick();
			assertEquals(CopyOfOrderInfoActivity1.class.getName(),
					shadowOf(allDay).getNextStartedActivity().getComponent().getClassName());
		} finally {
			System.setProperty("kuaixiyi.time_url", standIn);
		}
	}

	@Test
	public void favouriteNeedsLoginThenShowsInCollectAndList() throws Exception {
		// With no userid stored, favouriting must send the user to login.
		BusinessDetailsActivity anon = Robolectric.buildActivity(BusinessDetailsActivity.class, shopIntent("08:00", "22:00", "500")).setup().get();
		anon.findViewById(BusinessDetailsActivity.favorit_id).performClick();
		assertEquals("请登录后收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(anon).getNextStartedActivity().getComponent().getClassName());

		// Registers a user on the backend; "ret" of "0" marks success.
		assertEquals("0", JSON.parseObject(get(server.getBaseUrl() + "user/regist.do?mobile=13888888888&password=8888")).getString("ret"));
		// Storing the userid is what makes the screens treat the user as logged in.
		prefs().edit().putString("userid", "13888888888").commit();
		BusinessListActivity list = Robolectric.buildActivity(BusinessListActivity.class).setup().get();
		ListView lv = listView(list);
		idleUntil(() -> names(lv).size() == 5);
		String name = names(lv).get(2);
		// Position 3 is the third shop, after the header.
		lv.performItemClick(row(lv, 2), 3, 3);
		BusinessDetailsActivity d = Robolectric
				.buildActivity(BusinessDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// Read right after the details open, to compare later with the tel extra from the
		// favourites screen.
		String shopId = MyApplication.shopId;
		TextView favorit = (TextView) d.findViewById(BusinessDetailsActivity.favorit_id);
		// Waiting for the screen's own favourite check first keeps it from overwriting the label
		// after the click.
		settle(); // the screen's own favourite check answers first
		favorit.performClick();
		idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()) && "取消收藏".equals(favorit.getText().toString()));
		// The still-open list's row shows the badge without a reload.
		assertEquals(View.VISIBLE, row(lv, 2).findViewById(R.id.favorit_shop).getVisibility());

		// a second favourite from a row of the scrolled list: the badge follows that row
		scrollToEnd(list, lv);
		idleUntil(() -> names(lv).size() > 5);
		int last = names(lv).size() - 1;
		String name2 = names(lv).get(last);
		// last + 1 accounts for the header, and idling the main looper lets the list lay that row
		// out.
		lv.setSelection(last + 1);
		shadowOf(Looper.getMainLooper()).idle();
		lv.performItemClick(row(lv, last), last + 1, last + 1);
		BusinessDetailsActivity d2 = Robolectric
				.buildActivity(BusinessDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		settle();
		d2.findViewById(BusinessDetailsActivity.favorit_id).performClick();
		idleUntil(() -> "取消收藏".equals(text(d2, BusinessDetailsActivity.favorit_id))
				&& row(lv, last).findViewById(R.id.favorit_shop).getVisibility() == View.VISIBLE);
		// Scrolling to the top and back rebinds the row's view, so the badge must come from the
		// data and not linger in the view.
		lv.setSelection(0); // scrolled away and back, the row keeps its badge
		shadowOf(Looper.getMainLooper()).idle();
		lv.setSelection(last + 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, row(lv, last).findViewById(R.id.favorit_shop).getVisibility());
		assertEquals("已收藏", text(row(lv, last), R.id.favorit_shop));

		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		ListView cl = (ListView) collect.findViewById(R.id.lv_collect);
		// The favourites screen lists both shops in the order they were favourited.
		idleUntil(() -> cl.getChildCount() == 2 && name2.equals(text(cl.getChildAt(1), R.id.collect_name)));
		assertEquals(name, text(cl.getChildAt(0), R.id.collect_name));
		cl.performItemClick(cl.getChildAt(0), 0, 0);
		Intent again = shadowOf(collect).getNextStartedActivity();
		assertEquals(BusinessDetailsActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(name, again.getStringExtra("name"));
		// The tel extra carries the shop id.
		assertEquals(shopId, again.getStringExtra("tel"));
		// The defaults -1 and -2 differ, so a missing extra on either side fails.
		assertEquals(d.getIntent().getFloatExtra("level", -1), again.getFloatExtra("level", -2), 0);
		// cancelled from the details it opens, the second favourite leaves the favourites screen
		cl.performItemClick(cl.getChildAt(1), 1, 1);
		Intent second = shadowOf(collect).getNextStartedActivity();
		// The activity text shown is the shop's active entry, not its later inactive one.
		assertEquals("开业满30减5", second.getStringExtra("minus")); // kept past the shop's later inactive entry
		BusinessDetailsActivity d3 = Robolectric.buildActivity(BusinessDetailsActivity.class, second).setup().get();
		settle();
		d3.findViewById(BusinessDetailsActivity.favorit_id).performClick();
		// Cancelling removes the row from the favourites screen while it is still open.
		idleUntil(() -> "已取消".equals(ShadowToast.getTextOfLatestToast()) && cl.getChildCount() == 1
				&& name.equals(text(cl.getChildAt(0), R.id.collect_name)));

		BusinessListActivity list2 = Robolectric.buildActivity(BusinessListActivity.class).setup().get();
		ListView lv2 = listView(list2);
		idleUntil(() -> names(lv2).size() == 5);
		for (int i = 0; i < 3; i++) {
			// In a fresh list only the first favourite's row, index 2, carries the badge.
			assertEquals(name, i == 2 ? View.VISIBLE : View.GONE, row(lv2, i).findViewById(R.id.favorit_shop).getVisibility());
		}
		assertEquals("已收藏", text(row(lv2, 2), R.id.favorit_shop));
	}

	@Test
	public void shopPagesAndAlbum() throws Exception {
		// The static shop id picks the shop the detail pages and the album load.
		MyApplication.shopId = "13800000001";
		ShowShopDetailActivity prices = page(1);
		idleUntil(() -> ((ExpandableListView) prices.findViewById(R.id.price_list)).getExpandableListAdapter() != null);
		// Shop type 1 is the price page, with three groups for this shop.
		assertEquals(3, ((ExpandableListView) prices.findViewById(R.id.price_list)).getExpandableListAdapter().getGroupCount());
		ShowShopDetailActivity reviews = page(2);
		idleUntil(() -> ((ListView) reviews.findViewById(R.id.evaluate_listview)).getCount() == 2);
		MyApplication.shopId = "13800000008";
		ShowShopDetailActivity none = page(2);
		// A shop with no reviews shows the empty message instead of rows.
		idleUntil(() -> "此商家还没有人评价~".equals(text(none, R.id.event_textview)));

		MyApplication.shopId = "13800000001";
		ShopPicShowList album = Robolectric.buildActivity(ShopPicShowList.class).setup().get();
		GridView grid = ((PullToRefreshGridView) album.findViewById(R.id.shop_pic_gridview)).getRefreshableView();
		idleUntil(() -> grid.getChildCount() == 3);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent show = shadowOf(album).getNextStartedActivity();
		// The extra "pos" carries the tapped picture's index.
		assertEquals(1, show.getIntExtra("pos", -1));
		ImageShow image = Robolectric.buildActivity(ImageShow.class, show).setup().get();
		ViewFlow flow = (ViewFlow) image.findViewById(R.id.show_viewflow);
		assertEquals(3, flow.getAdapter().getCount());
		flow.getSelectedView().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping the shown picture finishes the viewer.
		assertTrue(image.isFinishing());
	}

	/**
	 * True when t falls in open..close, both ends inclusive. When close is not after open, the
	 * span wraps past midnight: close moves a day on, and so does any time before open.
	 */
	private static boolean openAt(LocalTime t, String open, String close) {
		int now = t.getHour() * 60 + t.getMinute(), start = minutes(open), end = minutes(close);
		if (end <= start) {
			end += 24 * 60;
			now += now < start ? 24 * 60 : 0;
		}
		return open.equals(close) || (now >= start && now <= end);
	}

	/**
	 * Parses "HH:mm" into minutes since midnight, e.g. "08:30" gives 8*60+30 = 510.
	 */
	private static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
	}

	/**
	 * Builds the label the details screen is expected to show for these hours and state.
	 */
	private static String hours(String open, String close, boolean isOpen) {
		return "营业时间:" + open + "~" + close + (isOpen ? "(营业中)" : "(打烊了)");
	}

	/** The details of a shop with these hours and distance, as the list opens them, at hh:mm by the test's clock. */
	private BusinessDetailsActivity details(String open, String close, String dist, int h, int m) throws Exception {
		// Today's h:m in the system zone, sent as an RFC 1123 date in GMT as HTTP Date headers
		// are; at UTC+8, 12:00 goes out as 04:00:00 GMT.
		clockDate = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime
				.of(LocalDate.now(), LocalTime.of(h, m), ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC));
		String standIn = System.getProperty("kuaixiyi.time_url");
		// The app sees the loopback clock only while this screen is created and waited on, since
		// the waiting happens inside the try.
		System.setProperty("kuaixiyi.time_url", "http://127.0.0.1:" + clock.getLocalPort() + "/");
		try {
			BusinessDetailsActivity d = Robolectric.buildActivity(BusinessDetailsActivity.class, shopIntent(open, close, dist)).setup().get();
			idleUntil(() -> text(d, R.id.open_time).endsWith(")"));
			return d;
		} finally {
			System.setProperty("kuaixiyi.time_url", standIn);
		}
	}

	/**
	 * Extras shaped as the list sends them; tel carries the shop id, and dist is in metres as a
	 * string.
	 */
	private static Intent shopIntent(String open, String close, String dist) {
		return new Intent(app(), BusinessDetailsActivity.class).putExtra("collect", "list").putExtra("isMap", false)
				.putExtra("name", "夜猫洗衣(前门店)").putExtra("url", "").putExtra("addr", "东城区前门东大街3号")
				.putExtra("dist", dist).putExtra("level", 3.5f).putExtra("tel", "13800000003")
				.putExtra("open", open).putExtra("close", close);
	}

	private static ShowShopDetailActivity page(int type) {
		return Robolectric.buildActivity(ShowShopDetailActivity.class,
				new Intent(app(), ShowShopDetailActivity.class).putExtra("shop_type", type)).setup().get();
	}

	private static void scrollToEnd(BusinessListActivity list, ListView lv) {
		// Selects the last shop row; the footer is left out of the count.
		lv.setSelection(lv.getCount() - 1 - lv.getFooterViewsCount());
		shadowOf(Looper.getMainLooper()).idle();
		lv.scrollListBy(lv.getHeight() / 2);
		// Scrolling half a screen must bring the footer, the very last position, into view.
		assertEquals(lv.getCount() - 1, lv.getLastVisiblePosition());
		// The idle callback is what asks for the next page.
		list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The row of the list's i-th shop (a header row comes first). */
	private static View row(ListView lv, int i) {
		// Maps shop i to a child index: the header adds one and the first visible position is
		// subtracted. With one header at the top, i = 2 gives child 3.
		return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	private static ListView listView(BusinessListActivity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.business_list)).getRefreshableView();
	}

	/** Names of the shops the list's adapter holds, in order. */
	private static List<String> names(ListView lv) {
		List<String> names = new ArrayList<String>();
		// Until the adapter, wrapped for the header, is set, this returns an empty list, so
		// idleUntil conditions keep waiting.
		if (lv.getAdapter() instanceof HeaderViewListAdapter) {
			BusinessAdapter a = (BusinessAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				names.add(a.getItem(i).getName());
			}
		}
		return names;
	}

	private static List<String> names(JSONArray shops) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < shops.size(); i++) {
			names.add(shops.getJSONObject(i).getString("shopName"));
		}
		return names;
	}

	private static List<String> ids(JSONArray shops) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < shops.size(); i++) {
			ids.add(shops.getJSONObject(i).getString("shopId"));
		}
		return ids;
	}

	private static List<String> ids(BaiduMap map) {
		List<String> ids = new ArrayList<String>();
		for (Marker m : map.getMarkers()) {
			// Ids in the map's marker order, read from each marker's "info" extra.
			ids.add(((AccountInfo) m.getExtraInfo().get("info")).getShopId());
		}
		return ids;
	}

	private static JSONArray standIn(String path) throws Exception {
		// The shop array sits under "data" in the backend's JSON answer.
		return JSON.parseObject(get(server.getBaseUrl() + path)).getJSONArray("data");
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// The \A delimiter reads the whole stream as one token; an empty body throws
			// NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences prefs() {
		// The shared preferences named config, where these tests read and write the saved position
		// and the userid.
		return app().getSharedPreferences("config", Context.MODE_PRIVATE);
	}
}
