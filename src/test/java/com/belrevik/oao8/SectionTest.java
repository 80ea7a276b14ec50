/*
 * Robolectric tests drive the resume hub, the seven section lists and their editors against a stub
 * server that is started once for the class. Each test opens activities, taps rows, picks dates
 * and types into fields. It then checks toasts, dialogs, list rows and the rows held by the shared
 * `Store`. `store` is reset and user "1" is logged in before every test. The helpers `open`,
 * `back`, `list`, `date` and `row` chain screen to screen the way a user moves. `roundTrip` runs
 * add, edit and delete on resume 2 for the six sections that have one, and `skill` covers the
 * seventh. The failure tests call `Server.failing` and check that spinners close, error toasts
 * show and rows survive.
 */
package com.belrevik.oao8;

import static com.belrevik.oao8.ResumeTest.pick;
import static com.belrevik.oao8.ResumeTest.tap;
import static com.belrevik.oao8.ResumeTest.text;
import static com.belrevik.oao8.Server.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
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
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.createresume.CertExp;
import com.belrevik.oao8.createresume.CertExpList;
import com.belrevik.oao8.createresume.EduExp;
import com.belrevik.oao8.createresume.EduExpList;
import com.belrevik.oao8.createresume.Modification;
import com.belrevik.oao8.createresume.OtherExp;
import com.belrevik.oao8.createresume.OtherExpList;
import com.belrevik.oao8.createresume.ProjectExp;
import com.belrevik.oao8.createresume.ProjectExpList;
import com.belrevik.oao8.createresume.Skill;
import com.belrevik.oao8.createresume.SkillList;
import com.belrevik.oao8.createresume.TrainExp;
import com.belrevik.oao8.createresume.TrainExpList;
import com.belrevik.oao8.createresume.WorkExp;
import com.belrevik.oao8.createresume.WorkExpList;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.userinfo.UserInfo;
import com.belrevik.oao8.util.CustomProgressDialog;

import stubserver.Store;

/** The seven sections of a resume, from the hub (修改简历): list, add, edit, delete; the hub's completeness. */
@RunWith(RobolectricTestRunner.class)
public class SectionTest {

	static Store store;

	@BeforeClass
	public static void server() throws Exception {
		// Assigned to `ResumeTest.store` too, so the helpers imported from `ResumeTest` and this
		// class work on one store for the single server started per class.
		store = ResumeTest.store = Server.start().store;
	}

	@Before
	public void login() {
		// Reset before logging in, so each test starts from the same store contents whatever
		// earlier tests added or deleted.
		store.reset();
		ResumeTest.login("1", "zhangsan");
	}

	/**
	 * Reads the intent the `from` activity started, checks it targets `screen`, and builds that
	 * activity from the same intent so its extras reach the new screen. Each call takes the next
	 * started intent, so calls must follow the clicks in order.
	 */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Back to a screen the user left for another one. */
	static void back(ActivityController<?> screen) {
		// Runs the lifecycle a screen goes through when the user returns to it; the
		// reload-on-return behaviour the other tests wait for is triggered here.
		screen.pause().stop().restart().resume();
	}

	/** The hub for a resume of zhangsan's, as the resume centre opens it, and one section's list of it, loaded. */
	static ActivityController<Modification> hub(String eid) {
		// The hub gets a "title" extra and the resume id as "id"; `eid` "2" is the empty resume
		// and "1" the seeded one.
		return Robolectric.buildActivity(Modification.class, new Intent(RuntimeEnvironment.getApplication(),
				Modification.class).putExtra("title", "简历").putExtra("id", eid)).setup();
	}

	static ActivityController<? extends Activity> list(ActivityController<Modification> hub, int row,
			Class<? extends Activity> screen) throws Exception {
		// Clicking the hub row starts the list screen; `open` builds it, and the wait below ends
		// once the list's first load has set an adapter.
		hub.get().findViewById(row).performClick();
		ActivityController<? extends Activity> list = open(hub.get(), screen);
		ListView rows = (ListView) list.get().findViewById(R.id.optionList);
		Server.until(() -> rows.getAdapter() != null);
		return list;
	}

	/**
	 * Clicking the layout shows a `DatePickerDialog`. Months are zero-based there, so 8 sets
	 * September. Idling the main looper runs what the positive button posted, so the editor shows
	 * the date before the caller goes on.
	 */
	static void date(Activity editor, int layout, int year, int month, int day) {
		editor.findViewById(layout).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row's dialog: 删除此项 (confirmed) or 进入查看. */
	static void row(ActivityController<? extends Activity> list, String label, boolean delete) throws Exception {
		ListView rows = (ListView) list.get().findViewById(R.id.optionList);
		// back from another screen, a list shows its old rows until its reload's arrive
		Server.until(() -> rows.getAdapter() != null && java.util.stream.IntStream.range(0, rows.getAdapter().getCount())
				.anyMatch(i -> ResumeTest.texts(rows.getAdapter().getView(i, null, rows)).contains(label + "|")));
		// Item 0 of the row's dialog is 删除此项 and item 1 is 进入查看; a delete also needs the confirm
		// dialog's positive button.
		tap(rows, label);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(delete ? 0 : 1);
		if (delete) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
	}

	/**
	 * Turns stored seconds into milliseconds and formats the day as yyyy-mm-dd in the default
	 * zone, e.g. "0" gives 1970-01-01 under UTC.
	 */
	static String date(String seconds) {
		return new java.sql.Date(Long.parseLong(seconds) * 1000).toString();
	}

	/**
	 * Resume 2 (no items; resume 1 has one of each): its list is empty; 添加 with the date pickers and
	 * the views typed, 保存; the list shows it; 进入查看 shows it, a changed label is saved; 删除此项
	 * empties the list; the hub shows the completeness of the last save (one section of seven).
	 */
	static void roundTrip(int section, Class<? extends Activity> listScreen, Class<? extends Activity> editorScreen,
			String table, int[] views, String... fields) throws Exception {
		ActivityController<Modification> hub = hub("2");
		ActivityController<? extends Activity> list = list(hub, section, listScreen);
		ListView rows = (ListView) list.get().findViewById(R.id.optionList);
		// Resume 2 starts with no item in any section, so the first load must show zero rows.
		assertEquals(0, rows.getAdapter().getCount());
		list.get().findViewById(R.id.add).performClick();
		Activity editor = open(list.get(), editorScreen).get();
		// A section whose editor hides its date layout stores no dates, hence the "null|null"
		// expectation below.
		boolean dated = editor.findViewById(R.id.start_layout).getVisibility() == View.VISIBLE;
		if (dated) {
			// Month 8 and 5 are zero-based, so the stored dates must read 2010-09-01 and
			// 2012-06-30.
			date(editor, R.id.start_layout, 2010, 8, 1);
			date(editor, R.id.end_layout, 2012, 5, 30);
		}
		// `views` and `fields` run in parallel: `views[i]` is typed as `fields[i]` + "1", e.g.
		// "name1", and `fields[i]` is the store column that must receive it.
		for (int i = 0; i < views.length; i++) {
			((EditText) editor.findViewById(views[i])).setText(fields[i] + "1");
		}
		editor.findViewById(R.id.save).performClick();
		toast("保存成功");
		// `get(0)` relies on the save having added exactly one row for resume 2.
		Map<String, String> item = store.where(table, "eid", "2").get(0);
		for (String field : fields) {
			assertEquals(field + "1", item.get(field));
		}
		assertEquals(dated ? "2010-09-01|2012-06-30" : "null|null",
				dated ? date(item.get("sdate")) + "|" + date(item.get("edate")) : item.get("sdate") + "|" + item.get("edate"));

		// Returning reloads the list; `row` waits until that reload shows the new label before
		// tapping it.
		back(list);
		row(list, fields[0] + "1", false);
		editor = open(list.get(), editorScreen).get();
		for (int i = 0; i < views.length; i++) {
			assertEquals(fields[i] + "1", text(editor, views[i]));
		}
		assertEquals(dated ? "2010-09-01" : "", text(editor, R.id.sdate));
		// Kept so the edit, which picks no dates, can be shown to leave the stored start date
		// unchanged.
		String sdate = item.get("sdate");
		((EditText) editor.findViewById(views[0])).setText(fields[0] + "2");
		editor.findViewById(R.id.save).performClick();
		// The save is answered asynchronously, so this waits until the stored row carries the
		// changed label.
		Server.until(() -> (fields[0] + "2").equals(item.get(fields[0])));
		assertEquals(sdate, item.get("sdate"));
		// Still one row: opening an existing item and saving updates it rather than adding
		// another.
		assertEquals(1, store.where(table, "eid", "2").size());

		back(list);
		row(list, fields[0] + "2", true);
		// Both the store and the list on screen must empty; resume 1's seeded row must survive the
		// delete.
		Server.until(() -> store.where(table, "eid", "2").isEmpty() && rows.getAdapter().getCount() == 0);
		assertEquals(1, store.where(table, "eid", "1").size());
		back(hub);
		for (int id : new int[] { R.id.purpose_numresume, R.id.skill_numresume, R.id.workexp_numresume,
				R.id.project_numresume, R.id.edu_numresume, R.id.train_numresume, R.id.cert_numresume,
				R.id.subjoin_numresume }) {
			// After the delete, the last save left one section of seven filled: 1/7 is about
			// 14.3%, shown as "14%" on every completeness label.
			assertEquals("14%", text(hub.get(), id));
		}
	}

	@Test
	public void work() throws Exception {
		roundTrip(R.id.workexp, WorkExpList.class, WorkExp.class, "resume_work",
				new int[] { R.id.name, R.id.department, R.id.title, R.id.content }, "name", "department", "title", "content");
	}

	@Test
	public void project() throws Exception {
		// The project editor's `department` view is stored in the "sys" column.
		roundTrip(R.id.projectexp, ProjectExpList.class, ProjectExp.class, "resume_project",
				new int[] { R.id.name, R.id.department, R.id.title, R.id.content }, "name", "sys", "title", "content");
	}

	@Test
	public void education() throws Exception {
		roundTrip(R.id.eduexp, EduExpList.class, EduExp.class, "resume_edu",
				new int[] { R.id.name, R.id.department, R.id.title, R.id.content }, "name", "specialty", "title", "content");
	}

	@Test
	public void training() throws Exception {
		// Training has no `title` view; its `department` view is stored as "title".
		roundTrip(R.id.trainingexp, TrainExpList.class, TrainExp.class, "resume_training",
				new int[] { R.id.name, R.id.department, R.id.content }, "name", "title", "content");
	}

	@Test
	public void certificate() throws Exception {
		roundTrip(R.id.cert, CertExpList.class, CertExp.class, "resume_cert",
				new int[] { R.id.name, R.id.department, R.id.content }, "name", "title", "content");
	}

	@Test
	public void other() throws Exception {
		// This section has no dates and no `name` view; its `department` view is stored as
		// "title".
		roundTrip(R.id.subjoin, OtherExpList.class, OtherExp.class, "resume_other",
				new int[] { R.id.department, R.id.content }, "title", "content");
	}

	/** Resume 1's skill edited without re-picking keeps its type and level; one added needs both picked. */
	@Test
	public void skill() throws Exception {
		// Resume 1's seeded skill "Java" is opened and only its name changed, so its type and
		// level must come back unchanged.
		ActivityController<Modification> hub = hub("1");
		ActivityController<? extends Activity> list = list(hub, R.id.skill, SkillList.class);
		row(list, "Java", false);
		Activity editor = open(list.get(), Skill.class).get();
		assertEquals("计算机|精通", text(editor, R.id.skilltype) + "|" + text(editor, R.id.proficiency));
		((EditText) editor.findViewById(R.id.skillname)).setText("Kotlin");
		editor.findViewById(R.id.save).performClick();
		Map<String, String> seed = store.find("resume_skill", "id", "1");
		Server.until(() -> "Kotlin".equals(seed.get("name")));
		// The stored type, level and time codes must stay as seeded, although the editor showed
		// only their labels.
		assertEquals("61|43|36", seed.get("skill") + "|" + seed.get("ing") + "|" + seed.get("longtime"));

		back(list);
		list.get().findViewById(R.id.add).performClick();
		ActivityController<Skill> add = open(list.get(), Skill.class);
		// A new skill starts with empty type and name.
		assertEquals("", text(add.get(), R.id.skilltype) + text(add.get(), R.id.skillname));
		((EditText) add.get().findViewById(R.id.skillname)).setText("英语");
		((EditText) add.get().findViewById(R.id.longtime)).setText("24");
		add.get().findViewById(R.id.save).performClick();
		// Saving with no type or level picked is refused.
		toast("请将信息填写完全");
		// `pick` chooses from the `UserInfo` screen; `back(add)` resumes the editor so the picked
		// values show.
		pick(add.get(), R.id.type_layout, UserInfo.class, "外语");
		pick(add.get(), R.id.proficiency_layout, UserInfo.class, "熟练");
		back(add);
		assertEquals("外语|熟练", text(add.get(), R.id.skilltype) + "|" + text(add.get(), R.id.proficiency));
		add.get().findViewById(R.id.save).performClick();
		toast("保存成功");
		Map<String, String> added = store.find("resume_skill", "name", "英语");
		// The new skill belongs to resume 1 and stores the codes of the picked type and level,
		// plus the typed time.
		assertEquals("1|62|42|24", added.get("eid") + "|" + added.get("skill") + "|" + added.get("ing") + "|" + added.get("longtime"));

		back(list);
		row(list, "英语", true);
		ListView rows = (ListView) list.get().findViewById(R.id.optionList);
		// After the delete, only the edited seed row remains on screen.
		Server.until(() -> store.find("resume_skill", "name", "英语") == null && rows.getAdapter().getCount() == 1);
		back(hub);
		assertEquals("100%", text(hub.get(), R.id.skill_numresume));
	}

	/** Each dated editor with one required field left empty: 请将信息填写完全, no spinner, nothing stored. */
	@Test
	public void editorsNeedEveryField() throws Exception {
		Class<?>[] editors = { WorkExp.class, ProjectExp.class, EduExp.class, TrainExp.class, CertExp.class, OtherExp.class };
		for (Class<?> screen : editors) {
			// An empty "id" opens the editor for a new item of resume 2.
			Activity editor = Robolectric.buildActivity(screen.asSubclass(Activity.class), new Intent(
					RuntimeEnvironment.getApplication(), screen).putExtra("id", "").putExtra("eid", "2")).setup().get();
			if (editor.findViewById(R.id.start_layout).getVisibility() == View.VISIBLE) {
				date(editor, R.id.start_layout, 2010, 8, 1);
				date(editor, R.id.end_layout, 2012, 5, 30);
			}
			// `content` stays empty, so each editor must refuse the save.
			for (int view : new int[] { R.id.name, R.id.department, R.id.title }) {
				((EditText) editor.findViewById(view)).setText("x");
			}
			editor.findViewById(R.id.save).performClick();
			assertEquals("请将信息填写完全", ShadowToast.getTextOfLatestToast());
			// A refused save must not show the progress spinner.
			assertFalse(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog);
			// Cleared so the next editor's check cannot pass on this editor's toast.
			ShadowToast.reset();
		}
		// Gives any request that was sent anyway time to reach the store before checking that
		// nothing was stored.
		Thread.sleep(200);
		for (String section : new String[] { "work", "project", "edu", "training", "cert", "other" }) {
			assertEquals(0, store.where("resume_" + section, "eid", "2").size());
		}
	}

	/** Each editor's save answered with status 500: 网络异常，请稍后, the spinner closes, the connection is given back. */
	@Test
	public void editorsReportAFailedSave() throws Exception {
		Server.failing((MyApplication) RuntimeEnvironment.getApplication());
		Class<?>[] editors = { WorkExp.class, ProjectExp.class, EduExp.class, TrainExp.class, CertExp.class, OtherExp.class, Skill.class };
		for (Class<?> screen : editors) {
			Activity editor = Robolectric.buildActivity(screen.asSubclass(Activity.class), new Intent(RuntimeEnvironment.getApplication(),
					screen).putExtra("id", "").putExtra("eid", "2").putExtra("skilltype", "61").putExtra("ing", "43")).setup().get();
			// The Skill editor has no `start_layout`, so the view is checked for null first.
			boolean dated = editor.findViewById(R.id.start_layout) != null && editor.findViewById(R.id.start_layout).getVisibility() == View.VISIBLE;
			if (dated) {
				date(editor, R.id.start_layout, 2010, 8, 1);
				date(editor, R.id.end_layout, 2012, 5, 30);
			}
			// Each editor gets "1" in whichever of these views it has, so every required field is
			// filled.
			for (int view : new int[] { R.id.name, R.id.department, R.id.title, R.id.content, R.id.skillname, R.id.longtime }) {
				if (editor.findViewById(view) != null) {
					((EditText) editor.findViewById(view)).setText("1");
				}
			}
			editor.findViewById(R.id.save).performClick();
			toast("网络异常，请稍后");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			ShadowToast.reset();
		}
		// The pool counts leased connections as well as free ones. Once idle ones are closed, a
		// zero count shows every failed save released its connection.
		ThreadSafeClientConnManager pool = (ThreadSafeClientConnManager) ((MyApplication) RuntimeEnvironment.getApplication()).getHttpClient().getConnectionManager();
		pool.closeIdleConnections(0, TimeUnit.MILLISECONDS);
		assertEquals(0, pool.getConnectionsInPool());
	}

	/** Lists asked for by no known user: each closes its spinner. */
	@Test
	public void listsCloseTheirSpinnerWithoutAUser() throws Exception {
		// With no saved login state, the lists ask for no known user.
		RuntimeEnvironment.getApplication().getSharedPreferences("loginstate", Context.MODE_PRIVATE).edit().clear().commit();
		Class<?>[] lists = { SkillList.class, WorkExpList.class, ProjectExpList.class, EduExpList.class, TrainExpList.class,
				CertExpList.class, OtherExpList.class };
		for (Class<?> screen : lists) {
			Robolectric.buildActivity(screen.asSubclass(Activity.class), new Intent(RuntimeEnvironment.getApplication(),
					screen).putExtra("eid", "1")).setup();
			// Each list must close its spinner even though it has no user to load for.
			Server.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
	}

	/** Lists whose server answers 500: each closes its spinner and says so. */
	@Test
	public void listsCloseTheirSpinnerOnAServerError() throws Exception {
		Server.failing((MyApplication) RuntimeEnvironment.getApplication());
		for (Class<?> screen : new Class<?>[] { SkillList.class, WorkExpList.class, TrainExpList.class, CertExpList.class,
				OtherExpList.class }) {
			// Cleared per screen, so the toast checked is this list's own.
			ShadowToast.reset();
			Robolectric.buildActivity(screen.asSubclass(Activity.class), new Intent(RuntimeEnvironment.getApplication(),
					screen).putExtra("eid", "1")).setup();
			toast("网络异常，请重试");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	/** Back to each list of resume 1 when its reload fails: the list still holds the row it shows; its delete failing says so. */
	@Test
	public void listsKeepTheirRowsWhenAReloadOrDeleteFails() throws Exception {
		// The lists are kept so each can be returned to after the server starts failing.
		List<ActivityController<? extends Activity>> lists = new ArrayList<>();
		for (Class<?> screen : new Class<?>[] { SkillList.class, WorkExpList.class, ProjectExpList.class, EduExpList.class,
				TrainExpList.class, CertExpList.class, OtherExpList.class }) {
			lists.add(Robolectric.buildActivity(screen.asSubclass(Activity.class), new Intent(
					RuntimeEnvironment.getApplication(), screen).putExtra("eid", "1")).setup());
			ListView rows = (ListView) lists.get(lists.size() - 1).get().findViewById(R.id.optionList);
			// Loaded while the server still answers, so each list shows resume 1's one seeded row.
			Server.until(() -> rows.getAdapter() != null);
		}
		Server.failing((MyApplication) RuntimeEnvironment.getApplication());
		for (ActivityController<? extends Activity> list : lists) {
			ShadowToast.reset();
			// Returning triggers a reload that now fails; its toast marks that the answer has
			// arrived.
			back(list);
			Server.until(() -> ShadowToast.getTextOfLatestToast() != null);
			ListView rows = (ListView) list.get().findViewById(R.id.optionList);
			// The class name labels which list failed.
			assertEquals(list.get().getLocalClassName(), 1, rows.getAdapter().getCount());
			ShadowToast.reset();
			// Taps the first row, chooses 删除此项 and confirms; the failing delete must say so and
			// keep the row.
			rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			toast("网络异常，请重试");
			assertEquals(list.get().getLocalClassName(), 1, rows.getAdapter().getCount());
		}
	}

	/** A work entry deleted, then the reload fails: the deleted row leaves the list on screen. */
	@Test
	public void deletedRowLeavesTheListWhenTheReloadFails() throws Exception {
		ActivityController<Modification> hub = hub("1");
		ListView rows = (ListView) list(hub, R.id.workexp, WorkExpList.class).get().findViewById(R.id.optionList);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		synchronized (store) { // the delete is answered after this block, so its reload meets the failing server
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idling inside the lock sends the delete while the store is held.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Waits up to 500 × 20 ms, ten seconds, for the store to drop resume 1's work row.
		for (int i = 0; i < 500 && !store.where("resume_work", "eid", "1").isEmpty(); i++) {
			Thread.sleep(20);
		}
		// Set only after the delete succeeded, so only the reload that follows it fails.
		Server.failing((MyApplication) RuntimeEnvironment.getApplication());
		toast("网络异常，请重试");
		// Lets the main looper run the delete's answer and the failed reload's callbacks.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// Counts the rows on screen, not the adapter: the deleted row must be gone though the
		// reload failed.
		assertEquals(0, rows.getChildCount());
	}
}
