/*
 * Keeps one process-wide list of activities so that exit can finish them all at once; the order
 * and guide screens register themselves through getInstance().addActivity in onCreate.
 */
package cn.rentafen.kuaixiyi.utils;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * 记录打开的页面，退出时一起关闭
 */
public class ActivityManager {
	private static ActivityManager instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有记录的页面
	 */
	public void exit() {
		// Entries are only removed by exit, so the list can still hold activities that already
		// finished; isFinishing skips those.
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
