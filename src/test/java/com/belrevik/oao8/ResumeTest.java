/*
 * Covers the resume centre, its six actions, creating a resume through the pickers, editing the
 * job intention, and the preview, against the stub server's store, which is reset before each
 * test. login() plants the login preferences and fills the local name tables from the store, the
 * way the real login and loading screens would. Rows are found by the text they show: tap()
 * flattens a row's labels and clicks the first row that matches. The last tests skip the screens
 * and call ResumeRoutes directly to pin down the server's delete and save rules.
 */
package com.belrevik.oao8;

import static com.belrevik.oao8.Server.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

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

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevik.oao8.createresume.Modification;
import com.belrevik.oao8.createresume.Purpose;
import com.belrevik.oao8.createresume.SkillList;
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.functioninfo.Function;
import com.belrevik.oao8.functioninfo.ThreeFuction1;
import com.belrevik.oao8.functioninfo.TwoFunction;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.resume.ResumeCenter;
import com.belrevik.oao8.resume.ResumeContent;
import com.belrevik.oao8.searchjob.City;
import com.belrevik.oao8.searchjob.Industry;
import com.belrevik.oao8.searchjob.TwoCity;
import com.belrevik.oao8.userinfo.UserInfo;

import stubserver.Request;
import stubserver.ResumeRoutes;
import stubserver.Store;

/** My resumes: the centre, its actions, creating a resume, the job intention and the preview. */
@RunWith(RobolectricTestRunner.class)
public class ResumeTest {

	/**
	 * This is the one store the server started with, shared by every test and reset before each.
	 */
	static Store store;

	@BeforeClass
	public static void server() throws Exception {
		store = Server.start().store;
	}

	@Before
	public void reseed() {
		store.reset();
	}

	/** The prefs Login stores, and the lookup tables Loading stores. */
	static void login(String uid, String username) {
		Context app = RuntimeEnvironment.getApplication();
		// These preference keys are the ones the screens read to find the logged-in user.
		app.getSharedPreferences("loginstate", Context.MODE_PRIVATE).edit().putString("uid", uid)
				.putString("username", username).putString("usertype", "1").putBoolean("state", true).commit();
		DBManager tables = new DBManager(app);
		// Each pair names a server table and the local table its id-to-name map is stored under.
		String[][] names = { { "region", "city" }, { "job_class", "function" }, { "industry", "industry" },
				{ "userclass", "user" }, { "comscale", "comscale" } };
		for (String[] name : names) {
			Map<String, String> map = new LinkedHashMap<String, String>();
			for (Map<String, String> row : store.table(name[0])) {
				map.put(row.get("id"), row.get("name"));
			}
			tables.addData(map, name[1]);
		}
	}

	static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(Activity activity, int id) {
		// Labels are trimmed because some screens pad their text with spaces.
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}

	static String texts(View view) {
		if (view instanceof TextView) {
			// Each label's text ends in "|". A row with labels "A" and "B" gives "A|B|", and a
			// view that is neither a label nor a group gives "".
			return ((TextView) view).getText() + "|";
		}
		String all = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all += texts(((ViewGroup) view).getChildAt(i));
		}
		return all;
	}

	/** Taps the row showing this text, once the list has its rows. */
	static void tap(final AbsListView list, String text) throws Exception {
		Server.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The trailing bar stops a label that only begins with the text from matching: "Java"
			// does not match a row showing "Java工程师", although a text that ends a longer label
			// still would.
			if (texts(row).contains(text + "|")) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		// Fails the test when no row shows the text.
		fail("no row " + text);
	}

	/** Opens the picker the view starts and taps its row. */
	static Activity pick(Activity from, int view, Class<? extends Activity> picker, String row) throws Exception {
		from.findViewById(view).performClick();
		Activity screen = open(from, picker);
		tap((ListView) screen.findViewById(R.id.industylistview), row);
		return screen;
	}

	static ResumeCenter centre() throws Exception {
		final ResumeCenter centre = Robolectric.buildActivity(ResumeCenter.class).setup().get();
		// The centre is built before its resumes arrive; the grid of actions is present only once
		// they have loaded.
		Server.until(() -> centre.findViewById(R.id.nav_GridView) != null);
		return centre;
	}

	/** Taps a button of the resume page; the first three and the last ask which resume: its list. */
	static ListView action(ResumeCenter centre, int button, String resume) throws Exception {
		tap((AbsListView) centre.findViewById(R.id.nav_GridView), new String[] { "刷新简历", "设为默认简历", "修改简历",
				"预览简历", "意向修改", "删除简历" }[button]);
		if (resume != null) {
			// The wait ends only on a dialog that is showing and holds the resume list, so an
			// earlier, dismissed dialog can't satisfy it.
			Server.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(R.id.resume_select_listview) != null);
			ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.resume_select_listview);
			tap(list, resume);
			return list;
		}
		return null;
	}

	@Test
	public void noResumeOffersToCreateOne() throws Exception {
		login("2", "lisi");
		// Neutral must only close the centre, while negative must also open the intention screen
		// to create a resume.
		for (int button : new int[] { AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
			// The dialog that existed before is kept so the wait can tell when the new screen has
			// raised its own dialog.
			final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			ResumeCenter centre = Robolectric.buildActivity(ResumeCenter.class).setup().get();
			Server.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before && "您还没有简历，请创建".equals(
					String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			Server.until(() -> centre.isFinishing());
			if (button == AlertDialog.BUTTON_NEGATIVE) {
				Purpose purpose = open(centre, Purpose.class);
				assertEquals("求职意向", text(purpose, R.id.tv_title));
			}
		}
	}

	@Test
	public void createResumeThroughThePickers() throws Exception {
		login("2", "lisi");
		Purpose purpose = Robolectric.buildActivity(Purpose.class,
				new Intent(RuntimeEnvironment.getApplication(), Purpose.class).putExtra("title", "求职意向")).setup().get();
		((EditText) purpose.findViewById(R.id.resumuname)).setText("销售 简历&1");
		pick(purpose, R.id.hangye_layout, Industry.class, "教育/培训");
		Activity function = pick(purpose, R.id.job_classid_layout, Function.class, "计算机类");
		TwoFunction two = open(function, TwoFunction.class);
		tap((ListView) two.findViewById(R.id.industylistview), "软件开发");
		ThreeFuction1 three = open(two, ThreeFuction1.class);
		tap((ListView) three.findViewById(R.id.industylistview), "Java工程师");
		// Both ticked rows are saved together, and show up as "3,4" in job_classid below.
		tap((ListView) three.findViewById(R.id.industylistview), "Android工程师");
		three.findViewById(R.id.save).performClick();
		Activity city = pick(purpose, R.id.address_layout, City.class, "江苏");
		tap((ListView) open(city, TwoCity.class).findViewById(R.id.industylistview), "苏州市");
		pick(purpose, R.id.salary_layout, UserInfo.class, "2000-5000元");
		pick(purpose, R.id.type_layout, UserInfo.class, "兼职");
		pick(purpose, R.id.report_layout, UserInfo.class, "一周内");
		purpose.findViewById(R.id.save).performClick();
		toast("保存成功");

		Map<String, String> row = store.where("resume", "uid", "2").get(0);
		// The values line up with fields, one by one. def_job 1 marks this user's first resume as
		// the default.
		String[] expected = { "销售 简历&1", "2", "3,4", "11", "14", "52", "22", "32", "1" };
		String[] fields = { "name", "hy", "job_classid", "provinceid", "cityid", "salary", "type", "report", "def_job" };
		for (int i = 0; i < fields.length; i++) {
			assertEquals(fields[i], expected[i], row.get(fields[i]));
		}
		ResumeCenter centre = open(purpose, ResumeCenter.class);
		Server.until(() -> centre.findViewById(R.id.resumeid) != null);
		assertEquals("销售 简历&1", text(centre, R.id.resumeid));
		// Index 3 is the preview button, which asks for no resume.
		action(centre, 3, null);
		ResumeContent preview = open(centre, ResumeContent.class);
		Server.until(() -> preview.findViewById(R.id.otherlist) != null);
		assertEquals("Java工程师,Android工程师", text(preview, R.id.job_classid));
	}

	@Test
	public void refreshSetDefaultAndDelete() throws Exception {
		login("1", "zhangsan");
		ResumeCenter centre = centre();
		assertEquals(1, ((ViewPager) centre.findViewById(R.id.nav_viewpager)).getAdapter().getCount());
		assertEquals("Java开发简历", text(centre, R.id.resumeid));
		assertEquals(new java.sql.Date(1400000000000L).toString(), text(centre, R.id.updatetime));

		// The selection dialog lists both of this user's resumes.
		assertEquals(2, action(centre, 0, "Java开发简历").getAdapter().getCount());
		toast("刷新成功");
		String today = new java.sql.Date(System.currentTimeMillis()).toString();
		assertEquals(today, text(centre, R.id.updatetime));
		// lastupdate is stored in seconds, so it is multiplied by 1000 before being compared with
		// today's date.
		assertEquals(today, new java.sql.Date(Long.parseLong(store.find("resume", "id", "1").get("lastupdate")) * 1000).toString());

		assertEquals(2, action(centre, 1, "教师简历").getAdapter().getCount());
		toast("设置成功");
		assertEquals("教师简历", text(centre, R.id.resumeid));
		assertEquals("默认", text(centre, R.id.isdef_resume));
		// Setting a default clears the flag on the other resume, so only one resume keeps def_job
		// 1.
		assertEquals("0", store.find("resume", "id", "1").get("def_job"));
		assertEquals("1", store.find("resume", "id", "2").get("def_job"));

		action(centre, 5, "Java开发简历");
		// The neutral button confirms the delete; the centre then closes, and a fresh centre shows
		// the one resume left.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Server.until(() -> centre.isFinishing());
		assertNull(store.find("resume", "id", "1"));
		ResumeCenter again = centre();
		assertEquals(1, ((ViewPager) again.findViewById(R.id.nav_viewpager)).getAdapter().getCount());
		assertEquals("教师简历", text(again, R.id.resumeid));
		assertEquals(1, action(again, 0, "教师简历").getAdapter().getCount());
		toast("刷新成功");
	}

	@Test
	public void editIntentionKeepsWhatIsNotPicked() throws Exception {
		login("1", "zhangsan");
		ResumeCenter centre = centre();
		action(centre, 4, null);
		Purpose purpose = open(centre, Purpose.class);
		// The screen fills its labels from the stored resume only after a reply, hence the wait.
		Server.until(() -> !text(purpose, R.id.hangye).isEmpty());
		int[] views = { R.id.resumuname, R.id.hangye, R.id.job_classid, R.id.address, R.id.salary, R.id.type, R.id.report };
		String[] shown = { "Java开发简历", "计算机/互联网", "Java工程师", "广东深圳市南山区", "2000-5000元", "全职", "随时到岗" };
		for (int i = 0; i < views.length; i++) {
			assertEquals(shown[i], text(purpose, views[i]));
		}
		pick(purpose, R.id.salary_layout, UserInfo.class, "5000元以上");
		purpose.findViewById(R.id.save).performClick();
		toast("保存成功");
		assertTrue(purpose.isFinishing());
		// Saving updates resume 1 in place; no third resume is added.
		assertEquals(2, store.where("resume", "uid", "1").size());
		Map<String, String> row = store.find("resume", "id", "1");
		// Every field but salary keeps its stored value, because only the salary was picked again.
		String[] kept = { "Java开发简历", "1", "3", "5", "9", "53", "21", "31" };
		String[] fields = { "name", "hy", "job_classid", "provinceid", "cityid", "salary", "type", "report" };
		for (int i = 0; i < fields.length; i++) {
			assertEquals(fields[i], kept[i], row.get(fields[i]));
		}
	}

	@Test
	public void modificationOpensForTheChosenResume() throws Exception {
		login("1", "zhangsan");
		ResumeCenter centre = centre();
		action(centre, 2, "教师简历");
		Intent intent = shadowOf(centre).getNextStartedActivity();
		assertEquals(Modification.class.getName(), intent.getComponent().getClassName());
		ActivityController<Modification> controller = Robolectric.buildActivity(Modification.class, intent).setup();
		Modification hub = controller.get();
		assertEquals("教师简历", text(hub, R.id.tv_title));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		hub.findViewById(R.id.skill).performClick();
		// The skill list is opened with the chosen resume's id as its eid.
		assertEquals("2", open(hub, SkillList.class).getIntent().getStringExtra("eid"));
		hub.findViewById(R.id.purpose).performClick();
		Purpose purpose = open(hub, Purpose.class);
		assertEquals("2", purpose.getIntent().getStringExtra("id"));
		Server.until(() -> !text(purpose, R.id.hangye).isEmpty());
		purpose.findViewById(R.id.save).performClick();
		toast("保存成功");
		// Stopping and restarting the hub makes it reload and show the new completion figure.
		controller.pause().stop().restart().resume();
		assertEquals("0%", text(hub, R.id.purpose_numresume));
	}

	@Test
	public void previewShowsEverySection() throws Exception {
		login("1", "zhangsan");
		// The document body added here is what the preview must load into its web view.
		store.find("resume", "id", "1").putAll(Map.of("doc", "1", "docbody", "<p>作品集</p>"));
		ResumeCenter centre = centre();
		action(centre, 3, null);
		ResumeContent preview = open(centre, ResumeContent.class);
		Server.until(() -> preview.findViewById(R.id.otherlist) != null);
		int[] views = { R.id.tv_title, R.id.name, R.id.sex, R.id.exp, R.id.edu, R.id.hy, R.id.salary, R.id.type,
				R.id.report, R.id.job_classid, R.id.mobile, R.id.email };
		String[] shown = { "Java开发简历", "张三", "男", "1-3年", "本科", "计算机/互联网", "2000-5000元", "全职", "随时到岗",
				"Java工程师", "13800000001", "zhangsan@example.com" };
		for (int i = 0; i < views.length; i++) {
			assertEquals(shown[i], text(preview, views[i]));
		}
		int[] lists = { R.id.workexplist, R.id.projectlist, R.id.eduexplist, R.id.optionList, R.id.certlist,
				R.id.trainlist, R.id.otherlist };
		String[] rows = { "深圳软件公司", "招聘网站", "深圳大学", "精通", "软件设计师", "南山培训中心", "篮球" };
		for (int i = 0; i < lists.length; i++) {
			ListView list = (ListView) preview.findViewById(lists[i]);
			// Each section's container must be visible, and its first row must show the seeded
			// text.
			assertEquals(View.VISIBLE, ((View) list.getParent()).getVisibility());
			assertTrue(rows[i], texts(list.getAdapter().getView(0, null, list)).contains(rows[i] + "|"));
		}
		assertEquals("<p>作品集</p>", shadowOf((android.webkit.WebView) preview.findViewById(R.id.pastewebview)).getLastLoadData().data);
	}

	@Test
	public void failedDeleteOrReplyKeepsTheCentre() throws Exception {
		login("1", "zhangsan");
		ResumeCenter centre = centre();
		ListView list = action(centre, 5, "教师简历");
		// Resume 2 is removed from the store before the delete is confirmed, so the server's
		// delete fails and the centre must stay open.
		store.delete("resume", store.find("resume", "id", "2"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		toast("失败，请重试");
		assertFalse(centre.isFinishing());
		list.getRootView().findViewById(R.id.cancel).performClick();
		// status 500 to the refresh of a listed resume, then to the resume list itself
		tap((AbsListView) centre.findViewById(R.id.nav_GridView), "刷新简历");
		Server.until(() -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.resume_select_listview) != null);
		// Failure is switched on only after the selection list has loaded, so it is the refresh of
		// the listed resume that fails.
		Server.failing((com.belrevik.oao8.app.MyApplication) centre.getApplication());
		list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.resume_select_listview);
		tap(list, "Java开发简历");
		toast("网络异常，请重试");
		list.getRootView().findViewById(R.id.cancel).performClick();
		// Toasts are cleared so the next check cannot pass on the earlier network-error toast.
		org.robolectric.shadows.ShadowToast.reset();
		action(centre, 0, null);
		toast("网络异常，请重试");
		assertFalse(centre.isFinishing());
	}

	@Test
	public void previewClosesOnAFailedReply() throws Exception {
		login("1", "zhangsan");
		Server.failing((com.belrevik.oao8.app.MyApplication) RuntimeEnvironment.getApplication());
		ResumeContent preview = Robolectric.buildActivity(ResumeContent.class,
				new Intent(RuntimeEnvironment.getApplication(), ResumeContent.class).putExtra("tid", "1")).setup().get();
		toast("网络异常，请稍后");
		assertTrue(preview.isFinishing());
	}

	@Test
	public void previewRowWithoutDatesShowsNoOtherRowsDates() throws Exception {
		login("1", "zhangsan");
		String[] sections = { "work", "project", "edu", "training", "cert" };
		// In these rows, training records an unset date as "0" and the other sections as "".
		String[] unset = { "", "", "", "0", "" };
		for (int i = 0; i < sections.length; i++) {
			Map<String, String> row = new LinkedHashMap<String, String>(store.table("resume_" + sections[i]).get(0));
			row.put("sdate", unset[i]);
			row.put("edate", unset[i]);
			// The copy, now without dates, is inserted as each section's second row.
			row.put("name", "无日期" + i);
			store.insert("resume_" + sections[i], "id", row);
		}
		ResumeCenter centre = centre();
		action(centre, 3, null);
		ResumeContent preview = open(centre, ResumeContent.class);
		Server.until(() -> preview.findViewById(R.id.otherlist) != null);
		int[] lists = { R.id.workexplist, R.id.projectlist, R.id.eduexplist, R.id.trainlist, R.id.certlist };
		int[] dates = { R.id.workdate, R.id.projectdate, R.id.edudate, R.id.traindate, R.id.certdate };
		int[] names = { R.id.workname, R.id.projectname, R.id.eduname, R.id.trainname, R.id.certname };
		for (int i = 0; i < lists.length; i++) {
			ListView list = (ListView) preview.findViewById(lists[i]);
			// Row 0's view is passed back as the view to recycle for row 1, so a date left over
			// from row 0 would show unless the adapter clears it.
			View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
			assertEquals("", ((TextView) row.findViewById(dates[i])).getText().toString());
			assertEquals("无日期" + i, ((TextView) row.findViewById(names[i])).getText().toString());
		}
	}

	static Map<?, ?> call(String path, String query) throws Exception {
		// The request goes straight to ResumeRoutes with the shared store, without any HTTP in
		// between.
		return (Map<?, ?>) new ResumeRoutes().handle(new Request("POST", path, query, ""), store);
	}

	@Test
	public void deleteTakesOnlyTheUsersResumeWithItsSections() throws Exception {
		String delete = "c=delete_resume&username=";
		// Without an id the call gives error 3. For another user's resume it gives 2, and for the
		// owner's own resume 1, which also deletes the resume's work rows.
		assertEquals(3, call("/api/app/index.php", delete + "zhangsan").get("error"));
		assertEquals(2, call("/api/app/index.php", delete + "lisi&id=1").get("error"));
		assertEquals(1, call("/api/app/index.php", delete + "zhangsan&id=1").get("error"));
		assertNull(store.find("resume", "id", "1"));
		assertTrue(store.where("resume_work", "eid", "1").isEmpty());
		// After the delete, the remaining resume is the user's default.
		assertEquals("1", store.find("resume", "id", "2").get("def_job"));
		// Showing a deleted resume gives error 2.
		assertEquals(2, call("/api/app/index.php", "c=resume_show&uid=1&id=1").get("error"));
	}

	/** Purpose's save with nothing picked: the action and the job type both named "type". */
	static Object save(String uid, String resumeid, String type, String key) throws Exception {
		// Every picked field is sent empty; the job type goes in a second "type" parameter after
		// "type=update".
		return call("/mobile/ajax_resume.php", "uid=" + uid + "&type=update&resumeid=" + resumeid
				+ "&rname=x&job_classid=&hy=&cityid=&salary=&type=" + type + "&report=&key=" + key).get("saveError");
	}

	@Test
	public void updateKeepsUnpickedValuesAndOnlyTheFirstResumeIsDefault() throws Exception {
		// Only the job type is sent, so type becomes 23 and every other field keeps its stored
		// value.
		assertEquals(1, save("1", "1", "23", ""));
		Map<String, String> row = store.find("resume", "id", "1");
		assertEquals("Java开发简历|1|3|9|52|23|31", row.get("name") + "|" + row.get("hy") + "|" + row.get("job_classid")
				+ "|" + row.get("cityid") + "|" + row.get("salary") + "|" + row.get("type") + "|" + row.get("report"));
		// A key with another user's uid gives saveError 2, and a "null" resumeid without a key
		// gives 3.
		assertEquals(2, save("2", "1", "", "别人的"));
		assertEquals(3, save("1", "null", "", ""));
		// A "null" resumeid with a key creates a new resume. It becomes the user's third and is
		// not the default, since the user already has resumes.
		assertEquals(1, save("1", "null", "", "新简历"));
		List<Map<String, String>> mine = store.where("resume", "uid", "1");
		assertEquals("新简历|0", mine.get(2).get("name") + "|" + mine.get(2).get("def_job"));
	}
}
