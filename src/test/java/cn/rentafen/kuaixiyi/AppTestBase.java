package cn.rentafen.kuaixiyi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import cn.rentafen.kuaixiyi.params.GloableParams;

/**
 * Runs a test class against a fresh backend stand-in, with the app's settings pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static BackendServer server;

	@BeforeClass
	public static void startBackend() throws Exception {
		// The base URL is read back from the server, never fixed, so every property below follows
		// whatever address it got.
		server = BackendServer.start(0);
		System.setProperty("kuaixiyi.host", server.getBaseUrl());
		System.setProperty("kuaixiyi.home_topurl", server.getBaseUrl() + "user/getBanners.do?flag=0");
		System.setProperty("kuaixiyi.time_url", server.getBaseUrl() + "time");
		// GloableParams may have been loaded already in this sandbox: read the settings again
		GloableParams.HOST = System.getProperty("kuaixiyi.host");
		GloableParams.HOME_TOPURL = System.getProperty("kuaixiyi.home_topurl");
	}

	@AfterClass
	public static void stopBackend() {
		// One server serves every test of the class and stops once, after the last. Data made by
		// one test is still there for the next.
		server.stop();
	}

	/** Lets requests that a screen starts by itself answer (a second), then runs their callbacks. */
	protected static void settle() throws Exception {
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds, for ten seconds of real time at least; each
	 * round moves the looper's clock on by 100 ms, so delayed posts (timers, splash delays) come
	 * due too. Rounds are counted, not read off System.currentTimeMillis(), which Robolectric
	 * ties to the looper's clock.
	 */
	protected static void idleUntil(Callable<Boolean> condition) throws Exception {
		// Each round sleeps at least 20 ms, so 500 rounds take at least 10 s of real time. The
		// looper's clock moves 500 × 100 ms = 50 s in that time.
		for (int round = 0; round < 500; round++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// Failing here keeps a condition that never holds from hanging the run.
		throw new AssertionError("condition not met in 500 rounds");
	}
}
