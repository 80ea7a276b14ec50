/*
 * Keeps one process-wide list of activities added through addActivity, so that exit can finish all
 * of them and then the activity that called it.
 */
package com.belrevik.oao8.util;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;

/**
 * 记下打开的界面，退出时全部关闭
 */
public class ExitApplication {

	private static ExitApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit(Activity activity) {
		for (Activity a : activityList) {
			a.finish();
		}
		// Clearing drops the references to the finished activities, so a later exit does not
		// finish them a second time.
		activityList.clear();
		activity.finish();
	}
}
