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
		server.stop();
	}

	/** Lets requests that a screen starts by itself answer (half a second), then runs their callbacks. */
	protected static void settle() throws Exception {
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds, at most ten seconds; each round moves the
	 * looper's clock on by 100 ms, so delayed posts (timers, splash delays) come due too.
	 */
	protected static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
			Thread.sleep(20);
		}
	}
}
