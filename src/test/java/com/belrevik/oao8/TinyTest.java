/*
 * Runs the short post and short resume screens end to end against the stub server's "once" and
 * "tiny" tables. Each test starts from a reseeded store, builds screens with Robolectric, follows
 * their started intents with next, and uses Server.until to idle the main looper until
 * worker-thread replies land. Password-gated actions go through the dialog helper password, and
 * their outcome is checked both by toast text and by reading the store directly. The failure tests
 * snapshot a table with copy, repoint the app at the always-500 server through Server.failing, and
 * then require the table to be unchanged.
 */
package com.belrevik.oao8;

import static com.belrevik.oao8.Server.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.tinyrecruit.IssueTinyRecruit;
import com.belrevik.oao8.tinyrecruit.TinyRecruit;
import com.belrevik.oao8.tinyresume.IssueTinyResume;
import com.belrevik.oao8.tinyresume.TinyResume;

/** Short job posts (微招聘) and short resumes (微简历): list, search, publish, view, edit, refresh, delete. */
@RunWith(RobolectricTestRunner.class)
public class TinyTest {

	@BeforeClass
	public static void server() throws Exception {
		Server.start();
	}

	/**
	 * Needed on top of Server.start, which runs only once per class, because tests insert, edit
	 * and delete rows.
	 */
	@Before
	public void fresh() {
		Server.server.store.reset();
	}

	/**
	 * Builds the activity named by the latest started intent and passes that intent on, so the new
	 * screen gets the extras its caller set; setup takes it through create, start and resume.
	 */
	static <T extends Activity> T next(Activity from) throws Exception {
		android.content.Intent intent = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts a row shows, joined by |. */
	static String row(ListView list, int position) {
		// Each child of a row must be a TextView or the cast throws; a row showing "a", "b", "c"
		// and "d" yields "a|b|c|d".
		ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			texts.append(i > 0 ? "|" : "").append(((TextView) row.getChildAt(i)).getText());
		}
		return texts.toString();
	}

	static String date(String seconds) {
		// Turns Unix seconds into yyyy-MM-dd in the JVM's default time zone, e.g. "1765200000"
		// becomes 1765200000000 ms, which matches how the screens print post times.
		return new java.sql.Date(Long.parseLong(seconds) * 1000).toString();
	}

	/** Types the password into the dialog now shown and presses 确定. */
	static void password(String password) {
		// Takes the newest dialog, so call this right after the click that opens the password
		// dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.password)).setText(password);
		dialog.findViewById(R.id.sure).performClick();
	}

	/** A list screen, loaded (rows besides the header and footer). */
	static ListView list(Activity a) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.tinyresumelist);
		// The count includes a header and a footer, so more than 2 means at least one data row has
		// arrived.
		Server.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		return list;
	}

	/** Opens the row of the list screen and waits for the screen it opens to fill. */
	static Activity open(Class<? extends Activity> cls, int position, int filled) throws Exception {
		// Position 0 is the header, so position 1 is the newest row.
		Activity listed = Robolectric.buildActivity(cls).setup().get();
		ListView list = list(listed);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Activity opened = next(listed);
		// The detail screen loads its record from the server; a non-empty field shows that the
		// reply has been applied.
		Server.until(() -> text(opened, filled).length() > 0);
		return opened;
	}

	static List<Map<String, String>> copy(String table) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// Rows are copied into new maps so later changes to the store cannot alter the snapshot;
		// List.equals then compares contents and order.
		for (Map<String, String> row : Server.server.store.table(table)) {
			rows.add(new HashMap<String, String>(row));
		}
		return rows;
	}

	@Test
	public void postsListNewestFirstPagedAndTapOpensPost() throws Exception {
		// Nine older posts, with ctime 1700000000 to 1700000008, make 12 rows in all, so a page of
		// 10 leaves 2 for the next page.
		for (int i = 0; i < 9; i++) {
			Map<String, String> post = new HashMap<String, String>();
			post.put("title", "旧职位" + i);
			post.put("ctime", "170000000" + i);
			Server.server.store.insert("once", "id", post);
		}
		Activity posts = Robolectric.buildActivity(TinyRecruit.class).setup().get();
		assertEquals("微招聘列表", text(posts, R.id.tv_title));
		ListView list = list(posts);
		assertEquals(10 + 2, list.getAdapter().getCount());
		assertEquals("招聘前台文员|南方软件科技有限公司|深圳市福田区|" + date("1765200000"), row(list, 1));
		assertEquals("招聘送餐员|快乐餐厅|深圳市南山区|" + date("1765100000"), row(list, 2));
		// Position 11 is the footer; clicking it loads more, and idleFor advances the clock 2
		// seconds for any delayed step.
		list.getAdapter().getView(11, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Server.until(() -> list.getAdapter().getCount() == 12 + 2);
		// With 12 data rows, position 12 is the last one, and it holds the oldest post.
		assertEquals("旧职位0", row(list, 12).split("\\|")[0]);
		// The footer has moved to position 13; with nothing left to load it hides itself and the
		// count stays at 14.
		list.getAdapter().getView(13, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Server.until(() -> list.getAdapter().getView(13, null, list).getVisibility() == android.view.View.GONE);
		assertEquals(12 + 2, list.getAdapter().getCount());

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Activity post = next(posts);
		Server.until(() -> text(post, R.id.jobname).length() > 0);
		assertEquals("招聘送餐员", text(post, R.id.jobname));
		assertEquals("快乐餐厅", text(post, R.id.companyname));
		assertEquals("李先生", text(post, R.id.linkman));
		assertEquals("13700000002", text(post, R.id.phone));
		assertEquals("5", text(post, R.id.mans));
		assertEquals("深圳市南山区", text(post, R.id.address));
		assertEquals("有电动车，熟悉路线。", text(post, R.id.require));
		assertEquals(date("1765100000"), text(post, R.id.ctime));
		assertFalse(post.findViewById(R.id.jobname).isEnabled());

		// With an empty table the list screen shows a toast and finishes instead of showing an
		// empty list.
		Server.server.store.table("once").clear();
		Activity none = Robolectric.buildActivity(TinyRecruit.class).setup().get();
		toast("没有招聘信息");
		assertTrue(none.isFinishing());
	}

	/** Types each text into the search box while the server holds its replies, so all are asked at once. */
	static void typeWhileServerWaits(Activity search, String... texts) {
		// Holding the store's lock keeps the server's replies waiting, so both searches are in
		// flight together. The results checked afterwards must be for the last text typed.
		synchronized (Server.server.store) {
			for (String text : texts) {
				type(search, R.id.keywords, text);
			}
		}
	}

	/** Lets the replies of earlier keystrokes arrive too. */
	static void settle() throws Exception {
		// One second lets any late reply from an earlier keystroke arrive, and idling runs it, so
		// a stale reply that overwrote the list would now show.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchPosts() throws Exception {
		Activity posts = Robolectric.buildActivity(TinyRecruit.class).setup().get();
		posts.findViewById(R.id.keywords).performClick();
		Activity search = next(posts);
		ListView found = (ListView) search.findViewById(R.id.searchlist);
		typeWhileServerWaits(search, "。", "招聘");
		Server.until(() -> found.getAdapter() != null && found.getAdapter().getCount() == 3);
		settle();
		assertEquals(3, found.getAdapter().getCount());
		assertEquals("招聘前台文员|南方软件科技有限公司|深圳市福田区|" + date("1765200000"), row(found, 0));
		assertEquals("招聘收银员", row(found, 2).split("\\|")[0]);
		// This word appears only in post 2's requirement text, so the search also covers that
		// field.
		type(search, R.id.keywords, "电动车");
		Server.until(() -> found.getAdapter().getCount() == 1);
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		assertEquals("2", shadowOf(search).getNextStartedActivity().getStringExtra("id"));
		type(search, R.id.keywords, "深圳");
		toast("很抱歉，没有找到满足条件的职位");
		// With no match, the toast appears and the list is emptied to 0.
		assertEquals(0, found.getAdapter().getCount());
	}

	@Test
	public void publishPostHeadsTheList() throws Exception {
		ActivityController<TinyRecruit> controller = Robolectric.buildActivity(TinyRecruit.class).setup();
		ListView shown = list(controller.get());
		// A pause/resume must not reload the list twice: the count stays 3 + 2.
		controller.pause().resume();
		assertEquals(3 + 2, shown.getAdapter().getCount());
		controller.get().findViewById(R.id.fabu).performClick();
		Activity issue = next(controller.get());
		// The list is stopped here so the restart below shows that returning to it reloads it.
		controller.pause().stop();
		assertEquals("发布一句话招聘", text(issue, R.id.issueorlook));
		type(issue, R.id.jobname, "招聘厨师");
		type(issue, R.id.companyname, "好味餐馆");
		type(issue, R.id.linkman, "刘师傅");
		type(issue, R.id.phone, "13700000009");
		type(issue, R.id.mans, "1");
		type(issue, R.id.address, "北京市海淀区");
		issue.findViewById(R.id.fabu).performClick();
		password("999999");
		toast("请将信息填写完整");
		// The first submit leaves the requirement empty, so nothing is stored even after the
		// password is given.
		assertEquals(3, Server.server.store.table("once").size());

		type(issue, R.id.require, "会做川菜。");
		issue.findViewById(R.id.ctime).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 5 is June, shown as 2026-06-30.
		picker.updateDate(2026, 5, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2026-06-30", text(issue, R.id.ctime));
		issue.findViewById(R.id.fabu).performClick();
		password("999999");
		toast("添加成功");
		assertTrue(issue.isFinishing());
		Map<String, String> stored = Server.server.store.find("once", "title", "招聘厨师");
		assertEquals("2026-06-30", stored.get("edate"));
		assertEquals("999999", stored.get("password"));
		assertEquals("会做川菜。", stored.get("require"));

		// Restarting the stopped list reloads it, and the new post, with the newest ctime, heads
		// it.
		controller.restart().start().resume();
		ListView list = (ListView) controller.get().findViewById(R.id.tinyresumelist);
		Server.until(() -> list.getAdapter().getCount() == 4 + 2);
		assertEquals("招聘厨师|好味餐馆|北京市海淀区|" + date(stored.get("ctime")), row(list, 1));
	}

	@Test
	public void editRefreshAndDeletePostWithItsPassword() throws Exception {
		Activity post = open(TinyRecruit.class, 1, R.id.jobname);
		// For posts, the first click only unlocks the fields; the password is asked at submit.
		post.findViewById(R.id.modification).performClick();
		assertEquals("提交", text(post, R.id.modification));
		assertTrue(post.findViewById(R.id.jobname).isEnabled());
		type(post, R.id.jobname, "招聘前台接待");
		type(post, R.id.mans, "2");
		post.findViewById(R.id.modification).performClick();
		// 333333 is post 3's password; fields left alone, such as linkman, keep their stored
		// values.
		password("333333");
		toast("恭喜您，修改成功");
		assertTrue(post.isFinishing());
		Map<String, String> edited = Server.server.store.find("once", "id", "3");
		assertEquals("招聘前台接待", edited.get("title"));
		assertEquals("2", edited.get("mans"));
		assertEquals("陈小姐", edited.get("linkman"));

		Activity oldest = open(TinyRecruit.class, 3, R.id.jobname);
		assertEquals("招聘收银员", text(oldest, R.id.jobname));
		// Refreshing the oldest post with its own password moves it to the head of a newly built
		// list.
		oldest.findViewById(R.id.refresh).performClick();
		password("111111");
		toast("刷新成功");
		Activity posts = Robolectric.buildActivity(TinyRecruit.class).setup().get();
		assertEquals("招聘收银员", row(list(posts), 1).split("\\|")[0]);

		// After the refresh, the edited post 3 has moved down to position 2.
		Activity deleted = open(TinyRecruit.class, 2, R.id.jobname);
		deleted.findViewById(R.id.delete).performClick();
		password("333333");
		toast("删除成功");
		assertTrue(deleted.isFinishing());
		assertNull(Server.server.store.find("once", "id", "3"));
		assertEquals(2, Server.server.store.table("once").size());
	}

	@Test
	public void wrongPostPasswordOrAFailedReplyChangesNothing() throws Exception {
		List<Map<String, String>> before = copy("once");
		Activity post = open(TinyRecruit.class, 3, R.id.jobname);
		// Delete, refresh and edit each reject a wrong password with their own toast text, and the
		// post screen stays open.
		post.findViewById(R.id.delete).performClick();
		password("000000");
		toast("密码不正确，请重试");
		post.findViewById(R.id.refresh).performClick();
		password("000000");
		toast("密码不正确");
		post.findViewById(R.id.modification).performClick();
		type(post, R.id.jobname, "改掉");
		post.findViewById(R.id.modification).performClick();
		password("000000");
		toast("密码错误，请重新输入");
		assertFalse(post.isFinishing());
		// From here every request gets status 500; ShadowToast.reset between actions makes toast
		// wait for a new toast instead of matching the previous one.
		Server.failing((MyApplication) post.getApplication());
		post.findViewById(R.id.refresh).performClick();
		password("111111");
		toast("网络异常，请稍后再试");
		// A failed reply still dismisses the password dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
		post.findViewById(R.id.delete).performClick();
		password("111111");
		toast("网络异常，请稍后再试");
		ShadowToast.reset();
		Activity issue = Robolectric.buildActivity(IssueTinyRecruit.class).setup().get();
		issue.findViewById(R.id.fabu).performClick();
		password("111111");
		toast("网络异常，请稍后再试");
		assertEquals(before, copy("once"));
	}

	/** The experience names the app keeps from its start. */
	static void experience(Activity a) {
		Map<String, String> names = new HashMap<String, String>();
		// Copies the userclass rows keyed user_word into the local "user" table, since
		// Server.start does not fill local tables and the resume rows show experience by name.
		for (Map<String, String> row : Server.server.store.where("userclass", "keyname", "user_word")) {
			names.put(row.get("id"), row.get("name"));
		}
		new DBManager(a).addData(names, "user");
	}

	@Test
	public void resumesListNewestFirstAndTapOpensResume() throws Exception {
		// A bare activity is enough here; it only supplies a Context for DBManager.
		experience(Robolectric.buildActivity(Activity.class).get());
		ActivityController<TinyResume> controller = Robolectric.buildActivity(TinyResume.class).setup();
		Activity resumes = controller.get();
		assertEquals("微简历列表", text(resumes, R.id.tv_title));
		ListView list = list(resumes);
		assertEquals(3 + 2, list.getAdapter().getCount());
		// As with posts, resuming must not duplicate rows.
		controller.pause().resume();
		assertEquals(3 + 2, list.getAdapter().getCount());
		assertEquals("周婷|导购|1年以下|" + date("1765200000"), row(list, 1));
		assertEquals("孙强|司机|3年以上|" + date("1765100000"), row(list, 2));

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Activity resume = next(resumes);
		Server.until(() -> text(resume, R.id.name).length() > 0);
		assertEquals("孙强", text(resume, R.id.name));
		assertTrue(((RadioButton) resume.findViewById(R.id.man)).isChecked());
		assertEquals("3年以上", text(resume, R.id.showexp));
		assertEquals("司机", text(resume, R.id.job));
		assertEquals("13600000002", text(resume, R.id.mobile));
		assertEquals("驾龄五年，熟悉市区道路。", text(resume, R.id.production));
		assertFalse(resume.findViewById(R.id.name).isEnabled());
	}

	@Test
	public void searchResumes() throws Exception {
		Activity resumes = Robolectric.buildActivity(TinyResume.class).setup().get();
		resumes.findViewById(R.id.keywords).performClick();
		Activity search = next(resumes);
		ListView found = (ListView) search.findViewById(R.id.searchlist);
		// The same race as for posts: only the last text's results may remain.
		typeWhileServerWaits(search, "。", "会计");
		Server.until(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		settle();
		assertEquals(1, found.getAdapter().getCount());
		// Only the name and job, the first 5 characters of the row, are compared.
		assertEquals("赵敏|会计", row(found, 0).substring(0, 5));
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		assertEquals("1", shadowOf(search).getNextStartedActivity().getStringExtra("id"));
		type(search, R.id.keywords, "中餐 厨师");
		toast("很抱歉，没有找到满足条件的职位");
		Server.failing((MyApplication) search.getApplication());
		type(search, R.id.keywords, "会计");
		// A failed search uses its own wording, different from the one the detail screens show.
		toast("网络异常，请稍后重试");
	}

	@Test
	public void publishResumeHeadsTheList() throws Exception {
		Activity resumes = Robolectric.buildActivity(TinyResume.class).setup().get();
		resumes.findViewById(R.id.fabu).performClick();
		ActivityController<IssueTinyResume> controller = Robolectric
				.buildActivity(IssueTinyResume.class, shadowOf(resumes).getNextStartedActivity()).setup();
		Activity issue = controller.get();
		type(issue, R.id.name, "吴磊");
		issue.findViewById(R.id.woman).performClick();
		issue.findViewById(R.id.exp_layout).performClick();
		// The experience row opens a choice list; picking position 1 finishes it, and the
		// stop/restart cycle of the issue screen lets the chosen value appear before it is
		// checked.
		Activity options = next(issue);
		ListView choices = (ListView) options.findViewById(R.id.industylistview);
		Server.until(() -> choices.getAdapter() != null);
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		assertTrue(options.isFinishing());
		controller.pause().stop().restart().start().resume();
		assertEquals("1-3年", text(issue, R.id.showexp));
		type(issue, R.id.job, "厨师");
		type(issue, R.id.mobile, "13600000009");
		type(issue, R.id.production, "会做川菜。");
		issue.findViewById(R.id.fabu).performClick();
		password("999999");
		toast("恭喜您，发布成功");
		Map<String, String> stored = Server.server.store.find("tiny", "name", "吴磊");
		// The store holds the ids the app sent for sex and experience, checked as "7" and "12".
		assertEquals("7", stored.get("sex"));
		assertEquals("12", stored.get("exp"));
		assertEquals("999999", stored.get("password"));
		ListView list = list(Robolectric.buildActivity(TinyResume.class).setup().get());
		assertEquals("吴磊|厨师", row(list, 1).substring(0, 5));
	}

	@Test
	public void editAndDeleteResumeWithItsPassword() throws Exception {
		Activity resume = open(TinyResume.class, 1, R.id.name);
		resume.findViewById(R.id.modification).performClick();
		// Unlike posts, resumes ask for the password before editing, and the button turns into the
		// submit label only after the server accepts it.
		password("333333");
		Server.until(() -> text(resume, R.id.modification).equals("提交"));
		assertTrue(resume.findViewById(R.id.name).isEnabled());
		type(resume, R.id.job, "店长");
		resume.findViewById(R.id.modification).performClick();
		toast("恭喜您，修改成功");
		Map<String, String> edited = Server.server.store.find("tiny", "id", "3");
		assertEquals("店长", edited.get("job"));
		assertEquals("周婷", edited.get("name"));
		// Fields the edit did not touch keep their stored values.
		assertEquals("11", edited.get("exp"));
		assertEquals("7", edited.get("sex"));

		Activity deleted = open(TinyResume.class, 2, R.id.name);
		deleted.findViewById(R.id.delete).performClick();
		password("222222");
		toast("删除成功");
		assertTrue(deleted.isFinishing());
		assertNull(Server.server.store.find("tiny", "id", "2"));
	}

	@Test
	public void wrongResumePasswordOrAFailedReplyChangesNothing() throws Exception {
		List<Map<String, String>> before = copy("tiny");
		Activity resume = open(TinyResume.class, 1, R.id.name);
		resume.findViewById(R.id.modification).performClick();
		password("000000");
		toast("密码不正确");
		// After a wrong password the button keeps its edit label and the fields stay locked.
		assertEquals("修改", text(resume, R.id.modification));
		assertFalse(resume.findViewById(R.id.name).isEnabled());
		resume.findViewById(R.id.delete).performClick();
		password("000000");
		toast("密码不正确，请重试");
		resume.findViewById(R.id.modification).performClick();
		password("333333");
		// Edit mode is unlocked with the right password before the server starts failing, so the
		// submit itself is what meets status 500.
		Server.until(() -> text(resume, R.id.modification).equals("提交"));
		Server.failing((MyApplication) resume.getApplication());
		type(resume, R.id.job, "店长");
		resume.findViewById(R.id.modification).performClick();
		toast("网络异常，请稍后再试");
		ShadowToast.reset();
		resume.findViewById(R.id.delete).performClick();
		password("333333");
		toast("网络异常，请稍后再试");
		assertEquals(before, copy("tiny"));
	}
}
