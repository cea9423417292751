/*
 * Drives the home flow under Robolectric against the backend the base class starts: splash and
 * guide routing by the first-in preference, the update dialog and APK download, the banner flow
 * and gallery, the grid tiles and bottom bar with their login check, swipes, the coupon broadcast
 * and the double back. Helpers write the two preference files the screens read and build
 * HomeActivity into the shared field so the @After step can finish it. Started activities are
 * awaited through idleUntil, so one started later from a worker thread or a delayed post is still
 * found. Tests that change GloableParams.HOST or the package's versionCode put them back in
 * finally blocks.
 */
package cn.rentafen.kuaixiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.time.Duration;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.rentafen.kuaixiyi.adapter.ImageAdapter;
import cn.rentafen.kuaixiyi.myview.CustomGallery;
import cn.rentafen.kuaixiyi.myview.HomeImageAdapter;
import cn.rentafen.kuaixiyi.myview.ViewFlow;
import cn.rentafen.kuaixiyi.params.GloableParams;
import cn.rentafen.kuaixiyi.view.BusinessListActivity;
import cn.rentafen.kuaixiyi.view.CouponActivity;
import cn.rentafen.kuaixiyi.view.FlowActivity;
import cn.rentafen.kuaixiyi.view.GuideActivity;
import cn.rentafen.kuaixiyi.view.HomeActivity;
import cn.rentafen.kuaixiyi.view.LoginActivity;
import cn.rentafen.kuaixiyi.view.MapActivity;
import cn.rentafen.kuaixiyi.view.MyCenterActivity;
import cn.rentafen.kuaixiyi.view.MyOrderActivity;
import cn.rentafen.kuaixiyi.view.SplachActivity;

public class HomeTest extends AppTestBase {
	private HomeActivity home;

	/**
	 * Finishes the screen built by home() so its timers and receivers stop with the test; JUnit
	 * makes a new instance per test, so the field is null when a test never calls home().
	 */
	@After
	public void closeHome() {
		if (home != null) {
			home.finish();
		}
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The next activity started by anyone, waiting for it. */
	private static Intent next() throws Exception {
		// A one-slot array because a lambda captures only effectively final locals; the condition
		// keeps what it polled, since getNextStartedActivity removes the intent it returns and a
		// second call would skip it.
		final Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	private static String nextName() throws Exception {
		// Needs an intent with a component; tests expecting an implicit intent such as a chooser
		// call next() instead.
		return next().getComponent().getClassName();
	}

	private static void setFirstIn(boolean first) {
		// commit() writes synchronously, so the value is stored before the screen under test reads
		// it.
		app().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", first).commit();
	}

	private static void setUser(String userid) {
		// Tests use an empty id for a logged-out user and a phone number for a logged-in one; the
		// screens read the value again on each tap, so it can change under an open home screen.
		app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("userid", userid).commit();
	}

	private HomeActivity home() {
		// setup() runs the screen through create, start and resume, so its own banner and grid
		// requests begin here.
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		return home;
	}

	private ViewFlow banners() throws Exception {
		final ViewFlow flow = (ViewFlow) home.findViewById(R.id.viewflow);
		// The banner adapter appears only after the banner request answers, so the wait is on the
		// adapter, bounded by idleUntil's 500 rounds.
		idleUntil(() -> flow.getAdapter() != null);
		return flow;
	}

	private GridView tiles() {
		return ((PullToRefreshGridView) home.findViewById(R.id.home_gridview)).getRefreshableView();
	}

	private String tile(int position) throws Exception {
		GridView grid = tiles();
		// getChildAt(position) matches the item only while item 0 is the first visible child, as
		// on a fresh grid.
		grid.performItemClick(grid.getChildAt(position), position, position);
		return nextName();
	}

	@Test
	public void firstStartPassesTheGuideAndTheNextGoesStraightHome() throws Exception {
		// With the flag true the splash must open the guide; the second splash below runs with no
		// reset, so it goes home only if the first pass stored that the app was opened.
		setFirstIn(true);
		Activity splash = Robolectric.buildActivity(SplachActivity.class).setup().get();
		Intent guideIntent = next();
		assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
		// The splash finishes from its own thread after starting the guide, so finishing is polled
		// rather than checked once.
		idleUntil(splash::isFinishing); // its own thread starts the guide, then finishes
		Activity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
		guide.findViewById(R.id.guide_start).performClick();
		assertEquals(HomeActivity.class.getName(), nextName());
		assertTrue(guide.isFinishing());

		splash = Robolectric.buildActivity(SplachActivity.class).setup().get();
		assertEquals(HomeActivity.class.getName(), nextName());
		assertTrue(splash.isFinishing());
	}

	/** Runs check, then returns the update dialog (the one with buttons) that it shows. */
	private static AlertDialog updateDialog(Runnable check) throws Exception {
		// The dialog shown before the check is kept so a leftover one is not taken for the new
		// one; the button test skips dialogs that have no positive button.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		check.run();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE) != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Each run builds a new splash, and the splash starts its own version check on setup.
	 */
	private static final Runnable SPLASH = () -> Robolectric.buildActivity(SplachActivity.class).setup();

	@Test
	public void anOlderInstallIsOfferedTheNewestApk() throws Exception {
		// Flag false so the splash goes home after the dialog rather than to the guide.
		setFirstIn(false);
		// the stand-in's newest is versionNo 12, the manifest's versionCode: make the install older
		PackageInfo own = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
		// 11 against the newest served 12 makes the check offer the update; the finally block puts
		// back 12.
		own.versionCode = 11;
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			AlertDialog dialog = updateDialog(SPLASH);
			assertEquals("更新提醒", shadowOf(dialog).getTitle().toString());
			String message = shadowOf(dialog).getMessage().toString();
			assertTrue(message, message.contains("12") && message.contains("2015-06-01"));
			assertEquals("下次再说", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
			assertEquals("立刻升级", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
			// the served placeholder is no APK signed like this app: it is not installed, the app goes on
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The refused install still leads home, so a failed signature check does not stop the
			// app.
			assertEquals(HomeActivity.class.getName(), nextName());

			// Robolectric reads no archive's signatures: say the downloaded file is signed like this app
			File apk = new File(app().getFilesDir(), "temp.apk");
			PackageInfo archive = new PackageInfo();
			archive.packageName = app().getPackageName();
			// One array set on both the archive's and the installed package's info, so comparing
			// their signatures finds a match.
			archive.signatures = own.signatures = new Signature[] { new Signature("0102") };
			shadowOf(app().getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
			// A second splash; now the downloaded file passes the check, so an install intent
			// follows instead of home.
			updateDialog(SPLASH).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Intent install = next();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(apk.getAbsolutePath(), install.getData().getPath()); // no other app can write there
			// Compares the download with the Content-Length the server reports for the same file,
			// so a cut-short download fails; served > 0 rules out the -1 of an unknown length.
			int served = new URL(server.getBaseUrl() + "files/kuaixiyi.apk").openConnection().getContentLength();
			assertTrue(served > 0);
			assertEquals(served, apk.length());

			// my center's version row downloads into the same folder
			assertTrue(apk.delete());
			final Activity center = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
			updateDialog(() -> center.findViewById(R.id.ll_version_check).performClick())
					.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertEquals(apk.getAbsolutePath(), next().getData().getPath());
		} finally {
			// Later tests in the same run see version 12 again and get no dialog.
			own.versionCode = 12;
		}
	}

	@Test
	public void theBannerGalleryTakesANewListAndStopsItsTimerWithItsScreen() throws Exception {
		// A bare Activity hosts the gallery so the test drives its lifecycle itself.
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		CustomGallery gallery = new CustomGallery(screen.get(), null);
		screen.get().setContentView(gallery);
		List<String> urls = Arrays.asList("", "", "");
		gallery.setAdapter(new ImageAdapter(screen.get(), urls, null), urls);
		// A second setAdapter with the same three entries must leave three dots, not six, so it
		// replaces the old ones.
		gallery.setAdapter(new ImageAdapter(screen.get(), urls, null), urls);
		assertEquals(3, ((ViewGroup) gallery.findViewById(R.id.dot_layout)).getChildCount());
		// After destroy and a real-time wait past the first tick, nothing may be waiting on the
		// main looper: the gallery's timer posts no more work.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(2500); // past the timer's first tick
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void theCurrentVersionOrAFailedRequestGoesOnWithoutADialog() throws Exception {
		setFirstIn(false);
		// The served newest equals the manifest's 12 here, so no dialog and straight home.
		Robolectric.buildActivity(SplachActivity.class).setup();
		assertEquals(HomeActivity.class.getName(), nextName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		String host = GloableParams.HOST;
		// A local port expected to have no listener, so the version request fails; the splash must
		// still go home.
		GloableParams.HOST = "http://127.0.0.1:1/ssm/";
		try {
			Robolectric.buildActivity(SplachActivity.class).setup();
			assertEquals(HomeActivity.class.getName(), nextName());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			GloableParams.HOST = host;
		}
	}

	@Test
	public void homeShowsTheBannersMovingOnAndATapOpensThatBannersPage() throws Exception {
		home();
		ViewFlow flow = banners();
		HomeImageAdapter adapter = (HomeImageAdapter) flow.getAdapter();
		// Positions wrap over the three banners: 3000 % 3 = 0 gives banner1, 3002 % 3 = 2 gives
		// banner3, 3003 % 3 = 0 gives banner1 again.
		assertEquals(server.getBaseUrl() + "files/banner1.png", adapter.getItem(3000));
		assertEquals(server.getBaseUrl() + "files/banner3.png", adapter.getItem(3002));
		assertEquals(server.getBaseUrl() + "files/banner1.png", adapter.getItem(3003));
		View first = flow.getSelectedView();
		// Moves the looper clock two seconds so the flow's automatic advance runs; the selected
		// view must then differ.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		View second = flow.getSelectedView();
		assertTrue(first != second);
		second.performClick();
		Intent page = next();
		assertEquals(FlowActivity.class.getName(), page.getComponent().getClassName());
		final Activity flowPage = Robolectric.buildActivity(FlowActivity.class, page).setup().get();
		final TextView title = (TextView) flowPage.findViewById(R.id.title_name);
		// The title comes from the page data the new screen requests, so it is awaited.
		idleUntil(() -> title.getText().toString().equals("夏季衣物清洗节"));

		// A flow page built with no intent extras must end in an error toast rather than a crash.
		Robolectric.buildActivity(FlowActivity.class).setup();
		assertEquals("出错啦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tilesAskForALoginOnlyWhereNeeded() throws Exception {
		setUser("");
		home();
		// Tile 0 opens the map without a login; tiles 1 and 2 need one.
		assertEquals(MapActivity.class.getName(), tile(0));
		assertEquals(LoginActivity.class.getName(), tile(1));
		assertEquals(LoginActivity.class.getName(), tile(2));
		// Tile 3 starts a chooser, which has no component, so the action is checked instead of a
		// class name.
		tiles().performItemClick(tiles().getChildAt(3), 3, 3);
		assertEquals(Intent.ACTION_CHOOSER, next().getAction());
		setUser("13900000001");
		// No new home is built: the same tiles now open orders and coupons once an id is stored.
		assertEquals(MyOrderActivity.class.getName(), tile(1));
		assertEquals(CouponActivity.class.getName(), tile(2));
	}

	@Test
	public void bottomBarAndSwipes() throws Exception {
		setUser("");
		home();
		home.findViewById(R.id.home).performClick();
		assertEquals("已经是首页了", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.wash).performClick();
		assertEquals(BusinessListActivity.class.getName(), nextName());
		home.findViewById(R.id.mine).performClick();
		assertEquals(LoginActivity.class.getName(), nextName());
		setUser("13900000001");
		home.findViewById(R.id.mine).performClick();
		assertEquals(MyCenterActivity.class.getName(), nextName());

		// A leftward drag opens the business list; the rightward one below opens the map with
		// isMyGesture set.
		swipe(400, 50);
		assertEquals(BusinessListActivity.class.getName(), nextName());
		swipe(50, 400);
		Intent map = next();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertTrue(map.getBooleanExtra("isMyGesture", false));
	}

	/**
	 * Down, a midpoint move and up over 60 ms at y 100, so the grid sees a 350 px horizontal drag;
	 * times come from SystemClock.uptimeMillis, which Robolectric ties to the looper clock.
	 */
	private void swipe(float fromX, float toX) {
		GridView grid = tiles();
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void couponBroadcastShowsTheDialogAndDoubleBackClosesEverything() throws Exception {
		home();
		// The dialog text must carry the coupon amount sent in the broadcast extra.
		Intent coupon = new Intent("action.refreshCoupon").putExtra("coupon", "15");
		home.sendBroadcast(coupon);
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.coupon_text);
		assertEquals("您得到一张15元现金劵", text.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.go).performClick();
		assertEquals(CouponActivity.class.getName(), nextName());

		// A second open screen, so the test can show the second back closes more than home.
		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// No time passes between the two presses: the first only toasts and finishes nothing, the
		// second finishes both screens.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing() || guide.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing() && guide.isFinishing());
	}
}
