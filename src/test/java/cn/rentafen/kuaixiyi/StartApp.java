/*
 * Runs the launch path under Robolectric and prints each screen reached: the splash, the guide
 * when the splash starts it, then home, followed by home's tile labels and banner URLs.
 * nextStarted waits for each screen to start the next one, and the intent it returns builds that
 * next screen.
 */
package cn.rentafen.kuaixiyi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.rentafen.kuaixiyi.myview.ViewFlow;
import cn.rentafen.kuaixiyi.view.GuideActivity;
import cn.rentafen.kuaixiyi.view.HomeActivity;
import cn.rentafen.kuaixiyi.view.SplachActivity;

/**
 * The README's start: runs the launcher under Robolectric against the backend stand-in, through to
 * the home screen, and prints what that screen shows.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("backend stand-in at " + server.getBaseUrl());
		Activity splash = Robolectric.buildActivity(SplachActivity.class).setup().get();
		Intent next = nextStarted(splash);
		System.out.println("SplachActivity -> " + next.getComponent().getShortClassName());
		// The guide shows only when the splash chooses it; its start button leads on to home.
		if (next.getComponent().getClassName().equals(GuideActivity.class.getName())) {
			Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
			guide.findViewById(R.id.guide_start).performClick();
			next = nextStarted(guide);
			System.out.println("GuideActivity -> " + next.getComponent().getShortClassName());
		}
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		final ViewFlow flow = (ViewFlow) home.findViewById(R.id.viewflow);
		// A set banner adapter shows that home has loaded its data.
		idleUntil(() -> flow.getAdapter() != null);

		GridView grid = ((PullToRefreshGridView) home.findViewById(R.id.home_gridview)).getRefreshableView();
		ListAdapter tiles = grid.getAdapter();
		System.out.println("home tiles:");
		for (int i = 0; i < tiles.getCount(); i++) {
			// Builds each tile from the adapter with no recycled view, so labels print even if the
			// grid has not been laid out.
			TextView name = (TextView) tiles.getView(i, null, grid).findViewById(R.id.home_item_name);
			System.out.println("  " + i + " " + name.getText());
		}
		// Reads the private mUrlList by reflection, so renaming that field breaks this run.
		Field urls = HomeActivity.class.getDeclaredField("mUrlList");
		urls.setAccessible(true);
		System.out.println("home banners:");
		for (Object url : (List<?>) urls.get(home)) {
			System.out.println("  " + url);
		}
	}

	private static Intent nextStarted(final Activity activity) throws Exception {
		// A one-element array lets the lambda keep the intent, since getNextStartedActivity takes
		// it off the queue when it returns it.
		final Intent[] started = new Intent[1];
		idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}
}
