/*
 * Exercises the personal centre and the screens it opens, under Robolectric and against a reset
 * store. The uid-1 user is logged in by writing the login preferences directly. Helpers find the
 * list on a sub-screen, read its rows between header and footer, tap rows through their item
 * dialogs, and wait on adapters, toasts or started activities, since loading is asynchronous.
 * Adapter positions count the XListView header as 0, so the first data row is position 1. Several
 * tests switch the server to failing mode to check that spinners close and error toasts appear.
 */
package com.belrevik.oao8;

import static com.belrevik.oao8.AccountTest.toast;
import static com.belrevik.oao8.JobSearchTest.footer;
import static com.belrevik.oao8.JobSearchTest.list;
import static com.belrevik.oao8.JobSearchTest.open;
import static com.belrevik.oao8.JobSearchTest.pick;
import static com.belrevik.oao8.JobSearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrevik.oao8.center.PersonCenter;
import com.belrevik.oao8.center.PersonInfo;
import com.belrevik.oao8.login.Login;
import com.belrevik.oao8.phpyun.MainActivity;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.searchjob.JobContent;
import com.belrevik.oao8.util.DES2;

import stubserver.Des;
import stubserver.Store;

/** The personal centre: summary, log-out, personal data, password, viewed jobs, viewers, favourites, applications. */
@RunWith(RobolectricTestRunner.class)
public class CenterTest {

	Store store;

	@BeforeClass
	public static void server() throws Exception {
		Server.start();
	}

	/** A fresh store, the local name tables Loading fills, and zhangsan logged in. */
	@Before
	public void reset() throws Exception {
		store = Server.server.store;
		store.reset();
		// Fills the local name tables with region-to-city and userclass-to-user pairs, which the
		// screens use to show names for the server's ids.
		Server.nameTables(new String[][] { { "region", "city" }, { "userclass", "user" } });
		logIn("1", "zhangsan", "123456");
	}

	static void logIn(String uid, String name, String password) throws Exception {
		// Writes the same keys and encoding Login stores after a success, so screens see a
		// logged-in user without a login request. clear removes any state a previous test left.
		SharedPreferences.Editor e = AccountTest.prefs().edit().clear().putString("uid", uid).putString("username", name);
		e.putString("desname", DES2.encode("SAFE_KEY", name)).putString("desword", DES2.encode("SAFE_KEY", password));
		e.putInt("usertype", 1).putBoolean("state", true).commit();
	}

	static PersonCenter center() throws Exception {
		final PersonCenter center = Robolectric.buildActivity(PersonCenter.class).setup().get();
		// The username view fills only once the centre's data has arrived.
		Server.until(() -> text(center, R.id.username).length() > 0);
		return center;
	}

	/** Opens the sub-screen behind a view of the centre (by id, else by its text) and waits for its list. */
	static Activity from(PersonCenter center, int id, String label) throws Exception {
		ArrayList<View> views = new ArrayList<View>();
		if (id == 0) {
			// With id 0, the first view whose text contains the label is clicked;
			// FIND_VIEWS_WITH_TEXT matches case-insensitive substrings.
			center.getWindow().getDecorView().findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT);
		}
		(id != 0 ? center.findViewById(id) : views.get(0)).performClick();
		final Activity screen = open(center);
		// A sub-screen is ready when it has finished itself (nothing to show), has an adapter on
		// its list, or has shown a toast.
		Server.until(() -> screen.isFinishing() || list(screen).getAdapter() != null || ShadowToast.shownToastCount() > 0);
		return screen;
	}

	static List<String> rows(Activity screen, int... ids) {
		ListView list = list(screen);
		// Reads positions from the header count up to the count minus footers, so only data rows
		// are returned.
		int header = list.getHeaderViewsCount();
		List<String> rows = new ArrayList<String>();
		for (int i = header; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			// A null convertView makes every row a freshly built view.
			View row = list.getAdapter().getView(i, null, list);
			List<String> cells = new ArrayList<String>();
			for (int id : ids) {
				cells.add(((TextView) row.findViewById(id)).getText().toString());
			}
			rows.add(String.join("|", cells));
		}
		return rows;
	}

	/** Taps the row and picks an item of its dialog (0 删除此项, 1 进入查看); returns the screen opened. */
	static Intent tap(Activity screen, int position, int item) {
		ListView list = list(screen);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// An item of -1 skips the dialog, for screens whose rows open their job directly.
		if (item >= 0) {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		}
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Deletes the row through its dialogs and waits for the list the refresh brings. */
	static String delete(final Activity screen, int position) throws Exception {
		final ListAdapter before = list(screen).getAdapter();
		// The reset makes the toast waited for below the delete's own reply.
		ShadowToast.reset();
		tap(screen, position, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String text = toast();
		// Advances the main-thread clock two seconds so that delayed main-thread work runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Waits until a new adapter replaces the one captured before the delete, which shows that
		// the list was reloaded.
		Server.until(() -> list(screen).getAdapter() != before);
		return text;
	}

	@Test
	public void summaryShowsTheServersRecord() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// While logged in, grid cell 1 opens the personal centre.
		AccountTest.clickGrid(home, 1);
		final Activity center = open(home);
		final ImageView photo = (ImageView) center.findViewById(R.id.image_button);
		// Waits for both the summary text and the photo, which may arrive separately.
		Server.until(() -> text(center, R.id.username).length() > 0 && photo.getDrawable() != null);
		int[] ids = { R.id.username, R.id.usertime, R.id.useremail, R.id.usermobile, R.id.loginip, R.id.registerip,
				R.id.logincount, R.id.downcount, R.id.shenqingshu, R.id.shoucangshu, R.id.jianlishu, R.id.msgs, R.id.login };
		// The date text is java.sql.Date's yyyy-mm-dd in the default time zone, with a leading
		// space. The resume count is taken from the store, so it follows the seeded rows.
		String[] shown = { " 用户名：zhangsan", " " + new java.sql.Date(1765800000000L), " zhangsan@example.com", "13800000001",
				"192.168.1.10", "192.168.1.2", "12", "3", "2 申请职位", "3 收藏职位",
				store.where("resume", "uid", "1").size() + " 简历数", "正常状态", "注销" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(center, ids[i]));
		}
		// The photo view shows the def_photo drawable resource.
		assertEquals(R.drawable.def_photo, shadowOf(photo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void loggedOutSendsToLoginAndLogOutCloses() throws Exception {
		PersonCenter center = center();
		center.findViewById(R.id.login).performClick();
		// Logging out removes uid from the preferences and closes the centre.
		assertFalse(AccountTest.prefs().contains("uid"));
		assertTrue(center.isFinishing());

		// An empty uid with state still true still counts as logged out: the centre starts Login
		// and its button reads as log in.
		AccountTest.prefs().edit().putString("uid", "").putBoolean("state", true).commit();
		center = Robolectric.buildActivity(PersonCenter.class).setup().get();
		assertEquals(Login.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		assertEquals("登录", text(center, R.id.login));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void personalDataSavedAndShownAgain() throws Exception {
		PersonCenter center = center();
		center.findViewById(R.id.person_info).performClick();
		// The controller is kept so the lifecycle steps below can drive this PersonInfo.
		ActivityController<PersonInfo> controller = Robolectric.buildActivity(PersonInfo.class, shadowOf(center)
				.getNextStartedActivity()).setup();
		final PersonInfo info = controller.get();
		int[] ids = { R.id.username, R.id.birthday, R.id.juzhu, R.id.huji, R.id.mobilenum, R.id.email, R.id.edu, R.id.exp,
				R.id.location };
		assertEquals(List.of("张三", "1995-03-12", "北京市", "广州市", "13800000001", "zhangsan@example.com", "本科", "1-3年",
				"北京市海淀区学院路20号"), shown(info, ids));
		assertTrue(((RadioButton) info.findViewById(R.id.man)).isChecked());

		((EditText) info.findViewById(R.id.username)).setText("张小三");
		info.findViewById(R.id.woman).performClick();
		info.findViewById(R.id.birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 1996, 4, 6 is saved as 1996-05-06.
		date.updateDate(1996, 4, 6);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Each row gives the field to click, then the positions to pick on the pickers it opens in
		// turn, as handed to JobSearchTest.pick.
		int[][] picks = { { R.id.juzhu, 2, 1 }, { R.id.huji, 1, 1, 0 }, { R.id.exp, 2 } };
		for (int[] p : picks) {
			info.findViewById(p[0]).performClick();
			pick(info, java.util.Arrays.copyOfRange(p, 1, p.length));
		}
		((EditText) info.findViewById(R.id.mobilenum)).setText("13900001111");
		((EditText) info.findViewById(R.id.email)).setText("zs@example.com");
		((EditText) info.findViewById(R.id.location)).setText("苏州市姑苏区人民路5号");
		// The picked places show only after the screen passes through pause, stop, restart and
		// resume. The server-error test relies on the same step for preferences written directly.
		controller.pause().stop().restart().resume();
		assertEquals("苏州市|深圳市", text(info, R.id.juzhu) + "|" + text(info, R.id.huji));
		info.findViewById(R.id.save).performClick();
		assertEquals("保存成功", toast());
		assertTrue(info.isFinishing());
		Map<String, String> user = store.find("member", "uid", "1");
		// The server keeps sex, places, education and experience as ids, so those are checked as
		// numbers and the name and date as entered.
		assertEquals("张小三|7|1996-05-06|14|9|72|13", String.join("|", user.get("name"), user.get("sex"),
				user.get("birthday"), user.get("living"), user.get("domicile"), user.get("edu"), user.get("exp")));

		center.findViewById(R.id.person_info).performClick();
		PersonInfo again = (PersonInfo) open(center);
		// Education stays as before, while experience shows the option picked above.
		assertEquals(List.of("张小三", "1996-05-06", "苏州市", "深圳市", "13900001111", "zs@example.com", "本科", "3年以上",
				"苏州市姑苏区人民路5号"), shown(again, ids));
		assertTrue(((RadioButton) again.findViewById(R.id.woman)).isChecked());
	}

	static List<String> shown(final Activity info, int... ids) throws Exception {
		// Waits for a filled username and no showing dialog, so the values read come from the
		// server's reply.
		Server.until(() -> text(info, R.id.username).length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		List<String> texts = new ArrayList<String>();
		for (int id : ids) {
			texts.add(text(info, id));
		}
		return texts;
	}

	@Test
	public void personalDataOfAnUnknownUserSaysSoAndClosesTheSpinner() throws Exception {
		// uid 99 has no record on the server.
		logIn("99", "nobody", "x");
		Robolectric.buildActivity(PersonInfo.class).setup();
		assertEquals("网络异常，请重试", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void personalDataAndItsPickerOnAServerErrorCloseTheSpinner() throws Exception {
		// Failing mode is set for the whole application before PersonInfo starts loading.
		Server.failing((com.belrevik.oao8.app.MyApplication) RuntimeEnvironment.getApplication());
		ActivityController<PersonInfo> controller = Robolectric.buildActivity(PersonInfo.class).setup();
		PersonInfo info = controller.get();
		assertEquals("网络异常，请重试", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		info.findViewById(R.id.edu).performClick();
		// The education picker also fails to load; it shows its own toast and closes its spinner.
		open(info);
		assertEquals("网络异常，请稍后再试", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// every field given, the save itself meets the failing server
		for (String[] p : new String[][] { { "city", "cityid" }, { "city_huji", "hujicityid" }, { "user_edu", "user_eduid" },
				{ "user_word", "user_wordid" } }) {
			info.getSharedPreferences(p[0], 0).edit().putString(p[1], "1").commit();
		}
		// Restarting makes PersonInfo read the ids just written, so every place, education and
		// experience field has a value.
		controller.pause().stop().restart().resume();
		for (int id : new int[] { R.id.username, R.id.birthday, R.id.mobilenum, R.id.email }) {
			((TextView) info.findViewById(id)).setText("1");
		}
		info.findViewById(R.id.save).performClick();
		assertEquals("保存失败，请重试", toast());
	}

	@Test
	public void passwordChangeLogsInWithTheNewOne() throws Exception {
		PersonCenter center = center();
		center.findViewById(R.id.repassword).performClick();
		Activity form = open(center);
		// The cases run in one form, in order: wrong old password, an empty field, a mismatch, and
		// then success, which closes the form. Success must therefore come last.
		String[][] cases = { { "000000", "abcdef", "abcdef", "原始密码错误" }, { "", "abcdef", "abcdef", "请将信息填写完整" },
				{ "123456", "abcdef", "abcdeg", "两次输入的密码不相同，请重新输入" }, { "123456", "abcdef", "abcdef", "修改成功" } };
		for (String[] c : cases) {
			int[] ids = { R.id.oldpassword, R.id.newpassword, R.id.againpassword };
			for (int i = 0; i < 3; i++) {
				((EditText) form.findViewById(ids[i])).setText(c[i]);
			}
			form.findViewById(R.id.submit).performClick();
			assertEquals(c[3], toast());
		}
		assertTrue(form.isFinishing());
		// The locally stored password is updated as well as the server's.
		assertEquals("abcdef", Des.decode("SAFE_KEY", AccountTest.prefs().getString("desword", "")));
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// The server now refuses the old password and accepts the new one.
		assertEquals("密码错误", AccountTest.logIn(login, "zhangsan", "123456"));
		assertEquals("登录成功", AccountTest.logIn(login, "zhangsan", "abcdef"));
	}

	@Test
	public void viewedJobsNewestFirstDeleteAndTap() throws Exception {
		PersonCenter center = center();
		Activity viewed = from(center, 0, "浏览过的职位");
		// Before any job is opened the list is empty and the no-more toast appears.
		assertEquals(List.of(), rows(viewed, R.id.jobname));
		assertEquals("没有更多信息了", toast());
		// Opening job pages records views; job 5, opened last, is listed first.
		for (String id : new String[] { "3", "5" }) {
			final Activity job = Robolectric.buildActivity(JobContent.class, new Intent().putExtra("id", id)).setup().get();
			Server.until(() -> text(job, R.id.jobname).length() > 0);
		}
		viewed = from(center, 0, "浏览过的职位");
		assertEquals(List.of("小学语文教师|江南示范学院", "Android工程师|南方软件科技有限公司"), rows(viewed, R.id.jobname, R.id.comname));
		// Position 2 is the second data row, the view of job 3, and item 1 opens it.
		Intent job = tap(viewed, 2, 1);
		assertEquals(JobContent.class.getName(), job.getComponent().getClassName());
		assertEquals("3", job.getStringExtra("id"));
		// Deleting position 1, the newest row, leaves one row on screen and one in look_job.
		assertEquals("删除成功", delete(viewed, 1));
		assertEquals(List.of("Android工程师"), rows(viewed, R.id.jobname));
		assertEquals(1, store.where("look_job", "uid", "1").size());
	}

	@Test
	public void viewedJobsComeTenAPage() throws Exception {
		// Twelve views, with jid cycling 1 to 7 and times one second apart: i = 11 (jid 5) is the
		// newest and i = 0 (jid 1) the oldest.
		for (int i = 0; i < 12; i++) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("uid", "1");
			row.put("jid", String.valueOf(i % 7 + 1));
			row.put("datetime", String.valueOf(1765000000 + i));
			store.insert("look_job", "id", row);
		}
		final Activity viewed = from(center(), 0, "浏览过的职位");
		// The first page holds ten rows, and the footer stays visible because more remain.
		assertEquals(10, rows(viewed, R.id.jobname).size());
		assertEquals("小学语文教师", rows(viewed, R.id.jobname).get(0));
		assertEquals(View.VISIBLE, footer(viewed).getVisibility());
		JobSearchTest.loadMore(viewed);
		// Once the last two rows arrive the footer is hidden, leaving twelve rows.
		Server.until(() -> footer(viewed).getVisibility() == View.GONE);
		assertEquals(12, rows(viewed, R.id.jobname).size());
		assertEquals("中学数学教师", rows(viewed, R.id.jobname).get(11));
	}

	@Test
	public void companiesThatViewedMyResume() throws Exception {
		Activity viewers = from(center(), 0, "简历被浏览");
		// Dates are formatted in the default time zone from epoch milliseconds, newest first.
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
		assertEquals(List.of("南方软件科技有限公司|Android工程师|" + day.format(new java.util.Date(1765600000000L)),
				"华北示范大学|Java工程师|" + day.format(new java.util.Date(1765500000000L)), "鹏城金融服务公司|Java工程师|"
						+ day.format(new java.util.Date(1765400000000L))), rows(viewers, R.id.comname, R.id.jb_title, R.id.lookdate));
		// Position 3 is the third data row; item 1 opens that company with its uid.
		Intent company = tap(viewers, 3, 1);
		assertEquals("com.belrevik.oao8.cominfo.CompanyActivity", company.getComponent().getClassName());
		assertEquals("6", company.getStringExtra("uid"));
		assertEquals("删除成功", delete(viewers, 1));
		assertEquals(List.of("华北示范大学", "鹏城金融服务公司"), rows(viewers, R.id.comname));
		// The first row was look_resume id 2, and the delete removes it from the store as well.
		assertEquals(null, store.find("look_resume", "id", "2"));
	}

	@Test
	public void viewedListsSayAFailedDeleteOrLoad() throws Exception {
		// One viewed job gives that list a row to tap; the resume-viewers list uses its seeded
		// rows.
		store.insert("look_job", "id", new LinkedHashMap<String, String>(Map.of("uid", "1", "jid", "1", "datetime", "1765000000")));
		PersonCenter center = center();
		String[] labels = { "浏览过的职位", "简历被浏览" };
		// Both lists are opened before failing mode is switched on.
		Activity[] lists = { from(center, 0, labels[0]), from(center, 0, labels[1]) };
		Server.failing((com.belrevik.oao8.app.MyApplication) center.getApplication());
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			// Taps the first data row, chooses delete and confirms. The failed delete and the
			// failed reload of the same list each give the network toast.
			tap(lists[i], 1, 0);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertEquals("网络异常，请重试", toast());
			from(center, 0, labels[i]);
			assertEquals("网络异常，请重试", toast());
		}
	}

	@Test
	public void viewedListsRefreshedAfterADeleteLoadTheSecondPageNext() throws Exception {
		// Twenty-one rows in each table, so page one holds 10, page two 10 and page three 1.
		for (int i = 0; i < 21; i++) {
			for (String table : new String[] { "look_job", "look_resume" }) {
				store.insert(table, "id", new LinkedHashMap<String, String>(Map.of("uid", "1", "jid", "1", "com_id", "3",
						"jb_title", "Java工程师", "datetime", String.valueOf(1765000000 + i))));
			}
		}
		for (String label : new String[] { "浏览过的职位", "简历被浏览" }) {
			Activity viewed = from(center(), 0, label);
			// After one loadMore, twenty of the 21 rows are on screen.
			JobSearchTest.loadMore(viewed);
			assertEquals(20, rows(viewed, R.id.comname).size());
			assertEquals("删除成功", delete(viewed, 1));
			// The delete leaves 20 rows, and the refresh shows page one again with 10. loadMore
			// must then fetch page two to reach 20; a page counter left at three would find
			// nothing and stay at 10.
			assertEquals(10, rows(viewed, R.id.comname).size());
			JobSearchTest.loadMore(viewed);
			assertEquals(label, 20, rows(viewed, R.id.comname).size());
		}
	}

	@Test
	public void favouritesOpenTheTappedJob() throws Exception {
		// Favourites are reached by the layout's id rather than by a label.
		Activity saved = from(center(), R.id.shoucang_layout, null);
		assertEquals("我的收藏", text(saved, R.id.title_text));
		// The third column shows whether the company has read the entry.
		assertEquals(List.of("销售代表|鹏城金融服务公司|未阅", "Java工程师|华北示范大学|已阅", "软件测试员|南方软件科技有限公司|未阅"),
				rows(saved, R.id.jobname, R.id.comname, R.id.comaddress));
		// Favourite rows open directly, so no dialog item is picked, and position 2 opens job 2.
		assertEquals("2", tap(saved, 2, -1).getStringExtra("id"));

		// uid 2 has no favourites, so a toast appears and the screen closes itself.
		logIn("2", "lisi", "654321");
		saved = from(center(), R.id.shoucang_layout, null);
		assertEquals("您没有收藏职位", toast());
		assertTrue(saved.isFinishing());
	}

	@Test
	public void applicationsWithTheirReadState() throws Exception {
		Activity asked = from(center(), R.id.shenqing_layout, null);
		assertEquals(List.of("Android工程师|南方软件科技有限公司|已阅", "Java工程师|鹏城金融服务公司|未阅"),
				rows(asked, R.id.jobname, R.id.comname, R.id.comaddress));
		assertEquals("7", tap(asked, 1, -1).getStringExtra("id"));

		logIn("2", "lisi", "654321");
		asked = from(center(), R.id.shenqing_layout, null);
		assertEquals("您没有申请职位", toast());
		assertTrue(asked.isFinishing());

		// For an unknown uid the screen shows an error toast and stays open.
		logIn("99", "nobody", "x");
		asked = Robolectric.buildActivity(com.belrevik.oao8.record.AskRecord.class).setup().get();
		assertEquals("网络异常，请稍后重试", toast());
		assertFalse(asked.isFinishing());
	}
}
