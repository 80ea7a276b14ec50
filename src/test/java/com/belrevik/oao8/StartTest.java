/*
 * Drives the app's start in Robolectric against the shared stub server, which Server.start brings
 * up once and reseeds for this class. The first-start test follows the launcher's intent into
 * Loading and idles the main looper until every flag in SKIP is set in the "isskip" preferences.
 * It then reads the lookup names back from the local database and walks the guide pager to the
 * home screen. The other tests either preset those flags or build MainActivity directly, checking
 * the grid cells, the banner pager, the banner's worker thread and the login button's two states.
 */
package com.belrevik.oao8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belrevik.oao8.center.PersonCenter;
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.famouscom.FamousCom;
import com.belrevik.oao8.loading.Loading;
import com.belrevik.oao8.loading.LoadingActivity;
import com.belrevik.oao8.login.Login;
import com.belrevik.oao8.news.NewsList;
import com.belrevik.oao8.phpyun.MainActivity;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.searchjob.JobSearch;
import com.belrevik.oao8.tinyrecruit.TinyRecruit;
import com.belrevik.oao8.tinyresume.TinyResume;
import com.belrevik.oao8.util.PhpYunUtil;

/** The app's start: launcher, guide with the lookup tables, home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Keys in the "isskip" preferences: the first-start test waits until all of them are true, and
	 * the later-start test sets all of them to make Loading skip the guide.
	 */
	static final String[] SKIP = { "bUser", "bCom", "bIndustry", "bFunction", "bCity" };

	/**
	 * Must run before Robolectric creates the application, because the app reads the oao8.server
	 * property when it is created; Server.start also drops the app's cached HTTP client.
	 */
	@BeforeClass
	public static void server() throws Exception {
		Server.start();
	}

	/**
	 * The shadow keeps a queue of started intents and this call removes the head, so each started
	 * screen can be checked only once.
	 */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Compares images by the resource id their drawable was built from, so indicator dots and grid
	 * icons are checked by which drawable was set, not by pixels.
	 */
	static int dot(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstStartStoresTablesAndGuideOpensHome() throws Exception {
		// The launcher only starts Loading, and its intent is handed on so Loading gets the same
		// extras.
		Intent intent = next(Robolectric.buildActivity(LoadingActivity.class).setup().get());
		assertEquals(Loading.class.getName(), intent.getComponent().getClassName());
		final Loading loading = Robolectric.buildActivity(Loading.class, intent).setup().get();
		final SharedPreferences skip = loading.getSharedPreferences("isskip", Context.MODE_PRIVATE);
		// Loading fills the tables on worker threads that report through Handlers; until keeps
		// idling the main looper so those messages run, and fails after 15 seconds.
		Server.until(() -> {
			for (String flag : SKIP) {
				if (!skip.getBoolean(flag, false)) {
					return false;
				}
			}
			return true;
		});
		// query maps a server id to its stored name in the named local table; the expected names
		// are the stub store's seeded rows.
		DBManager tables = new DBManager(loading);
		assertEquals("南山区", tables.query("10", "city"));
		assertEquals("Java工程师", tables.query("3", "function"));
		assertEquals("教育/培训", tables.query("2", "industry"));
		assertEquals("500人以上", tables.query("4", "comscale"));
		assertEquals("本科", tables.query("72", "user"));

		ViewPager guide = (ViewPager) loading.findViewById(R.id.guide_activity_viewpager);
		assertEquals(3, guide.getAdapter().getCount());
		// With 3 pages, selecting the last one should turn page2's dot blue and page0's dot white.
		guide.setCurrentItem(2);
		assertEquals(R.drawable.bluepoint, dot((ImageView) loading.findViewById(R.id.page2)));
		assertEquals(R.drawable.whitepoint, dot((ImageView) loading.findViewById(R.id.page0)));
		loading.findViewById(R.id.guide_activity_btn).performClick();
		assertEquals(MainActivity.class.getName(), next(loading).getComponent().getClassName());
	}

	@Test
	public void laterStartGoesStraightHome() {
		// Presetting every flag stands for a device that has already finished its first start.
		SharedPreferences.Editor skip = org.robolectric.RuntimeEnvironment.getApplication()
				.getSharedPreferences("isskip", Context.MODE_PRIVATE).edit();
		for (String flag : SKIP) {
			skip.putBoolean(flag, true);
		}
		skip.commit();
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
		assertEquals(MainActivity.class.getName(), next(loading).getComponent().getClassName());
		// Loading finishes itself once it has sent the user home.
		assertTrue(loading.isFinishing());
	}

	@Test
	public void bannerThreadEndsWithTheHomeScreen() throws Exception {
		// Threads that already exist are excluded, so only threads started by the home screen can
		// match.
		java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Thread[] banner = { null };
		Server.until(() -> {
			for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				for (StackTraceElement frame : t.getValue()) {
					// A new thread counts as the banner thread when any of its frames is in a
					// nested or anonymous class of MainActivity (a name after "$").
					if (!before.contains(t.getKey()) && frame.getClassName().startsWith(MainActivity.class.getName() + "$")) {
						banner[0] = t.getKey();
					}
				}
			}
			return banner[0] != null;
		});
		// After destroy the thread must stop by itself; otherwise until times out and the test
		// fails.
		controller.destroy();
		Server.until(() -> !banner[0].isAlive());
	}

	@Test
	public void createArrTakesTheTextBeforeTheFirstComma() {
		// Only the text before the first comma is kept, and input with no comma gives a one-item
		// list.
		assertEquals(java.util.List.of("北京"), PhpYunUtil.createArr("北京,上海"));
		assertEquals(java.util.List.of("北京"), PhpYunUtil.createArr("北京"));
	}

	@Test
	public void homeGridBannerAndLogin() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity home = controller.get();
		GridView grid = (GridView) home.findViewById(R.id.bigsort);
		ListAdapter cells = grid.getAdapter();
		String[] names = { "职位搜索", "个人中心", "微简历", "微招聘", "名校招聘", "职场资讯" };
		Class<?>[] screens = { JobSearch.class, Login.class, TinyResume.class, TinyRecruit.class, FamousCom.class,
				NewsList.class };
		int[] icons = { R.drawable.searchicon, R.drawable.personicon, R.drawable.resumeicon, R.drawable.askicon,
				R.drawable.famousicon, R.drawable.jobicon };
		assertEquals(6, cells.getCount());
		// For each of the 6 cells, the label, the icon and the screen a click starts are checked;
		// i serves as both position and id.
		for (int i = 0; i < 6; i++) {
			android.view.View cell = cells.getView(i, null, grid);
			assertEquals(names[i], ((TextView) cell.findViewById(R.id.sortname)).getText().toString());
			assertEquals(icons[i], dot((ImageView) cell.findViewById(R.id.sorticon)));
			grid.performItemClick(cell, i, i);
			assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
		}
		// Cell 1 opens Login while logged out; once "loginstate" holds state true with a uid, the
		// same cell opens PersonCenter.
		SharedPreferences login = home.getSharedPreferences("loginstate", Context.MODE_PRIVATE);
		login.edit().putBoolean("state", true).putString("uid", "1").commit();
		grid.performItemClick(cells.getView(1, null, grid), 1, 1);
		assertEquals(PersonCenter.class.getName(), next(home).getComponent().getClassName());

		ViewPager banner = (ViewPager) home.findViewById(R.id.news_viewpager);
		assertEquals(4, banner.getAdapter().getCount());
		banner.setCurrentItem(3);
		assertEquals(R.drawable.bluepoint, dot((ImageView) home.findViewById(R.id.page3)));
		assertEquals(R.drawable.whitepoint, dot((ImageView) home.findViewById(R.id.page0)));

		Button button = (Button) home.findViewById(R.id.login);
		// The button text is refreshed on resume, so the pause/resume cycle makes it show the
		// logged-in text.
		controller.pause().resume();
		assertEquals("注销", button.getText().toString());
		button.performClick();
		// The first click logs out, clearing uid to "" and switching the label; the second click,
		// now logged out, opens Login.
		assertEquals("登录", button.getText().toString());
		assertEquals("", login.getString("uid", ""));
		button.performClick();
		assertEquals(Login.class.getName(), next(home).getComponent().getClassName());
	}
}
