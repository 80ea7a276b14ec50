/*
 * Drives the job-search screens under Robolectric against a stub server that starts once per
 * class, with its store reset and the name tables refilled before each test. The helpers chain
 * screens by building whatever activity the previous one started: pickers are walked one level per
 * tapped row, a result list is built straight from intent extras, and further pages are loaded by
 * clicking its footer. Tests wait on conditions through Server.until before asserting, because
 * rows and pages arrive after the screen is built. They then check the form's labels, the job ids
 * a list shows, the job page, the rows written to the server's store, and toasts.
 */
package com.belrevik.oao8;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.cominfo.CompanyActivity;
import com.belrevik.oao8.phpyun.MainActivity;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.searchjob.City;
import com.belrevik.oao8.searchjob.Function;
import com.belrevik.oao8.searchjob.Industry;
import com.belrevik.oao8.searchjob.Industry1;
import com.belrevik.oao8.searchjob.JobContent;
import com.belrevik.oao8.searchjob.JobInfo;
import com.belrevik.oao8.searchjob.JobSearch;
import com.belrevik.oao8.searchjob.SERP;
import com.belrevik.oao8.searchjob.ThreeCity;
import com.belrevik.oao8.searchjob.ThreeFuction;
import com.belrevik.oao8.searchjob.ThreeFuction1;
import com.belrevik.oao8.searchjob.TwoCity;
import com.belrevik.oao8.searchjob.TwoFunction;

/** Job search: the form and its pickers, the result list, the job's page, the home screen's region. */
@RunWith(RobolectricTestRunner.class)
public class JobSearchTest {

	/**
	 * These are the filters serp(String...) always sends. Each is first put as an empty string, so
	 * a test names only the filters it narrows by; for example, serp() sends all ten empty.
	 */
	static final String[] EXTRAS = { "hy", "job1", "job1_son", "job_post", "provinceid", "cityid", "three_cityid",
			"salary", "comscale", "keyword" };

	@BeforeClass
	public static void server() throws Exception {
		// Runs once for the whole class; each test reuses the same server and resets only its
		// store.
		Server.start();
	}

	/** The local name tables Loading fills at the first start. */
	@Before
	public void tables() {
		// The reset comes first so every test starts from the seeded rows, whatever an earlier
		// test inserted, copied or deleted.
		Server.server.store.reset();
		Server.nameTables(new String[][] { { "region", "city" }, { "comscale", "comscale" } });
	}

	static Activity open(Activity from) throws Exception {
		// getNextStartedActivity removes the intent it returns, so the next call reaches the
		// screen started after it. If nothing was started, it returns null and the next line
		// fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	/** Opens the picker the screen started and taps its rows, one level after the other. */
	static Activity pick(Activity from, int... rows) throws Exception {
		// Each round opens the screen the previous level started, so rows {0, 0, 0} walks three
		// picker levels, tapping row 0 on each.
		Activity picker = from;
		for (int row : rows) {
			picker = open(picker);
			final ListView list = (ListView) picker.findViewById(R.id.industylistview);
			// Row views can't be built until the picker's list has an adapter, which exists only
			// once its rows have loaded.
			Server.until(() -> list.getAdapter() != null);
			// A fresh row view is built for the position and clicked with the position also used
			// as the id.
			list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		}
		// Only the last level is checked: once it has finished, the pick has gone back to the
		// screen that asked for it.
		assertTrue(picker.isFinishing());
		return picker;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static ListView list(Activity serp) {
		return (ListView) serp.findViewById(R.id.joblist);
	}

	/** The ids of the jobs the list shows (row 0 is the list's header, the last its footer). */
	static List<String> ids(Activity serp) {
		List<String> ids = new ArrayList<String>();
		// Starting at 1 and stopping before count - 1 skips the header and the footer; for
		// example, a count of 12 reads rows 1 to 10.
		for (int i = 1; i < list(serp).getAdapter().getCount() - 1; i++) {
			ids.add(((JobInfo) list(serp).getAdapter().getItem(i)).getId());
		}
		return ids;
	}

	static Activity serp(Intent intent) throws Exception {
		final Activity serp = Robolectric.buildActivity(SERP.class, intent).setup().get();
		// Either outcome ends the wait, because a search with no match finishes the screen and
		// never gets an adapter (see noMatchClosesTheList).
		Server.until(() -> serp.isFinishing() || list(serp).getAdapter() != null);
		return serp;
	}

	static Activity serp(String... extras) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SERP.class);
		for (String key : EXTRAS) {
			intent.putExtra(key, "");
		}
		// Extras come as key/value pairs that overwrite the empty defaults; an odd count runs past
		// the array's end.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return serp(intent);
	}

	static View footer(Activity serp) {
		int last = list(serp).getAdapter().getCount() - 1;
		return list(serp).getAdapter().getView(last, null, list(serp));
	}

	static void loadMore(final Activity serp) throws Exception {
		// The count is taken before the click so the wait can tell when a page has been added.
		final int count = list(serp).getAdapter().getCount();
		footer(serp).performClick();
		// Advances the main looper by two seconds of simulated time, so work the click posts with
		// a delay gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The wait ends either when rows have been added or when the footer has been hidden, which
		// happens on an empty page.
		Server.until(() -> list(serp).getAdapter().getCount() > count || footer(serp).getVisibility() == View.GONE);
	}

	@Test
	public void picksShowOnTheFormAndAllRowsWiden() throws Exception {
		ActivityController<JobSearch> controller = Robolectric.buildActivity(JobSearch.class).setup();
		JobSearch form = controller.get();
		int[] fields = { R.id.hangye, R.id.address, R.id.fuction, R.id.pay, R.id.scale };
		// Row lists line up with the fields: industry and scale take one level, address and job
		// function take three, pay takes one.
		int[][] rows = { { 1 }, { 0, 0, 0 }, { 0, 0, 0 }, { 3 }, { 1 } };
		for (int i = 0; i < fields.length; i++) {
			form.findViewById(fields[i]).performClick();
			pick(form, rows[i]);
		}
		// The labels are read only after a pause and resume, the point at which the test expects
		// the form to show the picks.
		controller.pause().resume();
		assertEquals("教育/培训  ", text(form, R.id.tv_industry));
		assertEquals("北京北京市海淀区  ", text(form, R.id.tv_city));
		assertEquals("计算机类软件开发Java工程师  ", text(form, R.id.tv_job));
		assertEquals("500人以上  ", text(form, R.id.tv_pay));
		assertEquals("50-200人  ", text(form, R.id.tv_com));

		form.findViewById(R.id.address).performClick();
		// Re-picking with two levels replaces the earlier three-level pick, so each label then
		// joins two names instead of three.
		pick(form, 2, 1);
		form.findViewById(R.id.fuction).performClick();
		pick(form, 0, 1);
		controller.pause().resume();
		assertEquals("江苏苏州市  ", text(form, R.id.tv_city));
		assertEquals("计算机类软件测试  ", text(form, R.id.tv_job));

		// Tapping selectlayout on each picker finishes it without a row, and afterwards every
		// label is left with only its two trailing spaces.
		for (int field : new int[] { R.id.hangye, R.id.address, R.id.fuction, R.id.pay, R.id.scale }) {
			form.findViewById(field).performClick();
			Activity picker = open(form);
			picker.findViewById(R.id.selectlayout).performClick();
			assertTrue(picker.isFinishing());
		}
		controller.pause().resume();
		assertEquals("  ", text(form, R.id.tv_industry));
		assertEquals("  ", text(form, R.id.tv_city));
		assertEquals("  ", text(form, R.id.tv_job));
		assertEquals("  ", text(form, R.id.tv_pay));
		assertEquals("  ", text(form, R.id.tv_com));
	}

	@Test
	public void searchListsTheMatchingJobs() throws Exception {
		ActivityController<JobSearch> controller = Robolectric.buildActivity(JobSearch.class).setup();
		JobSearch form = controller.get();
		// The picks are planted straight in the preferences the pickers use; the search must copy
		// them into extras and then clear them (checked below).
		form.getSharedPreferences("industry", 0).edit().putString("industryid", "2").commit();
		form.getSharedPreferences("city", 0).edit().putString("provinceid", "1").commit();
		form.findViewById(R.id.search).performClick();
		Intent intent = shadowOf(form).getNextStartedActivity();
		assertEquals("2", intent.getStringExtra("hy"));
		assertEquals("", form.getSharedPreferences("industry", 0).getString("industryid", ""));

		Activity serp = serp(intent);
		assertEquals(List.of("2", "1"), ids(serp));
		View row = list(serp).getAdapter().getView(1, null, list(serp));
		assertEquals("Java工程师", ((TextView) row.findViewById(R.id.jobname)).getText().toString());
		assertEquals("华北示范大学", ((TextView) row.findViewById(R.id.comname)).getText().toString());
		// The date shown is compared with java.sql.Date's text for the same instant, which is in
		// yyyy-mm-dd form in the default time zone.
		assertEquals(new java.sql.Date(1765100000000L).toString(),
				((TextView) row.findViewById(R.id.issuetime)).getText().toString());
		assertEquals("北京市", ((TextView) row.findViewById(R.id.comaddress)).getText().toString());
	}

	@Test
	public void keywordSearchSendsTheKeywordAlone() throws Exception {
		JobSearch form = Robolectric.buildActivity(JobSearch.class).setup().get();
		form.getSharedPreferences("industry", 0).edit().putString("industryid", "2").commit();
		((EditText) form.findViewById(R.id.keywords)).setText("Java");
		form.findViewById(R.id.keywords_sou).performClick();
		Intent intent = shadowOf(form).getNextStartedActivity();
		// The keyword button ignores the stored industry pick and sends hy empty, so only the
		// keyword narrows the list.
		assertEquals("", intent.getStringExtra("hy"));
		assertEquals(List.of("7", "2"), ids(serp(intent)));
	}

	@Test
	public void jobPageShowsTheJobAndRecordsTheView() throws Exception {
		// With uid 1 logged in, opening the job page must record a look_job row for that user.
		RuntimeEnvironment.getApplication().getSharedPreferences("loginstate", 0).edit().putString("uid", "1").commit();
		Activity serp = serp("three_cityid", "3");
		// Position 1 is the first job, since position 0 is the header.
		list(serp).performItemClick(list(serp).getAdapter().getView(1, null, list(serp)), 1, 1);
		final Activity job = open(serp);
		assertEquals(JobContent.class, job.getClass());
		Server.until(() -> text(job, R.id.jobname).length() > 0);
		assertEquals("中学数学教师", text(job, R.id.jobname));
		assertEquals("华北示范大学", text(job, R.id.comname));
		assertEquals("北京北京市海淀区", text(job, R.id.place));
		assertEquals("师范类本科以上学历，热爱教育。", text(job, R.id.require));
		assertEquals(new java.sql.Date(1765000000000L).toString(), text(job, R.id.date));
		Map<String, String> look = Server.server.store.find("look_job", "uid", "1");
		assertEquals("1", look.get("jid"));
		// datetime is stored in seconds since the epoch, so it is checked against the current time
		// in seconds minus one minute.
		assertTrue(Long.parseLong(look.get("datetime")) >= System.currentTimeMillis() / 1000 - 60);

		job.findViewById(R.id.company).performClick();
		Intent company = shadowOf(job).getNextStartedActivity();
		assertEquals(CompanyActivity.class.getName(), company.getComponent().getClassName());
		// The company button passes the job's company uid on to the company screen.
		assertEquals("3", company.getStringExtra("uid"));
	}

	@Test
	public void regionButtonShowsThePick() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity home = controller.get();
		home.findViewById(R.id.addressselect).performClick();
		// peekNextStartedActivityForResult leaves the intent queued, so pick can still open it
		// afterwards.
		Intent city = shadowOf(home).peekNextStartedActivityForResult().intent;
		pick(home, 2, 1);
		// The result is cancelled and carries no data, so the label checked after resume cannot
		// have been read from the result's extras.
		shadowOf(home).receiveResult(city, Activity.RESULT_CANCELED, null);
		controller.pause().resume();
		assertEquals("江苏苏州市", text(home, R.id.addressselect));
	}

	@Test
	public void everyFilterNarrowsNewestFirst() throws Exception {
		// Each case lists a filter key, its value, and then the ids expected, in their order on
		// the list.
		String[][] cases = { { "hy", "1", "4", "3" }, { "job1", "6", "5", "1" }, { "job1_son", "5", "4" },
				{ "job_post", "3", "7", "2" }, { "provinceid", "5", "7", "6", "4", "3" }, { "cityid", "9", "7", "6" },
				{ "three_cityid", "7", "3" }, { "salary", "2", "5", "4" }, { "comscale", "4", "7", "6", "2", "1" },
				{ "keyword", "示范", "5", "2", "1" }, { "keyword", "银行", "7" } };
		for (String[] c : cases) {
			assertEquals(c[0] + "=" + c[1], List.of(c).subList(2, c.length), ids(serp(c[0], c[1])));
		}
		// Two filters together keep only the jobs that match both.
		assertEquals(List.of("7", "6"), ids(serp("provinceid", "5", "hy", "3")));
	}

	@Test
	public void pagesOfTenUntilAnEmptyPageTurnsLoadMoreOff() throws Exception {
		for (int i = 0; i < 4; i++) {
			// Each copy of job 1 is given its own lastupdate and inserted under a new id. With
			// them the list holds eleven jobs in all: page one shows ten, page two the eleventh,
			// and only the empty third page hides the footer.
			Map<String, String> copy = new LinkedHashMap<String, String>(Server.server.store.find("job", "id", "1"));
			copy.put("lastupdate", "176400000" + i);
			Server.server.store.insert("job", "id", copy);
		}
		Activity serp = serp();
		assertEquals(10, ids(serp).size());
		loadMore(serp);
		assertEquals(List.of("9", "8"), ids(serp).subList(9, 11));
		assertEquals(View.VISIBLE, footer(serp).getVisibility());
		loadMore(serp);
		assertEquals(11, ids(serp).size());
		assertEquals(View.GONE, footer(serp).getVisibility());
		// An empty later page only hides the footer; unlike a search with no match at all, it does
		// not close the screen.
		assertFalse(serp.isFinishing());
	}

	@Test
	public void noMatchClosesTheList() throws Exception {
		Activity serp = serp("keyword", "厨师");
		assertTrue(serp.isFinishing());
		assertEquals("没有该类型的工作列表", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickersCloseTheirDialogOnAFailedReply() throws Exception {
		// After this call the server's replies fail, and each picker listed must show the
		// network-error toast and dismiss its dialog.
		Server.failing((MyApplication) RuntimeEnvironment.getApplication());
		for (Class<? extends Activity> c : List.of(Industry.class, Industry1.class, City.class, TwoCity.class,
				ThreeCity.class, Function.class, TwoFunction.class, ThreeFuction.class, ThreeFuction1.class,
				com.belrevik.oao8.cominfo.TwoCity.class, com.belrevik.oao8.cominfo.ThreeCity.class,
				com.belrevik.oao8.functioninfo.Function.class, com.belrevik.oao8.functioninfo.TwoFunction.class)) {
			// The toasts are cleared before each picker, so each check sees only the toast that
			// picker raised.
			ShadowToast.reset();
			Robolectric.buildActivity(c).setup();
			Server.toast("网络异常，请稍后再试");
			assertFalse(c.getName(), ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void multiPicksTickTheTappedRowAndListTheIndustries() throws Exception {
		for (Class<? extends Activity> c : List.of(ThreeFuction1.class, com.belrevik.oao8.functioninfo.ThreeFuction1.class)) {
			// The application's list is shared by both classes, so it is emptied before each one
			// to keep one picker's ticks out of the next.
			MyApplication.getInstance().getList().clear();
			Activity picker = Robolectric.buildActivity(c,
					new Intent(RuntimeEnvironment.getApplication(), c).putExtra("functionkey", "2")).setup().get();
			final ListView list = (ListView) picker.findViewById(R.id.industylistview);
			// Under functionkey 2 this picker shows two rows; the wait lasts until both child
			// views have been laid out.
			Server.until(() -> list.getChildCount() == 2);
			list.performItemClick(list.getChildAt(0), 0, 0);
			((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(c.getName(), ((CheckBox) list.getChildAt(0).findViewById(R.id.checked_item)).isChecked());
		}
		final Activity industries = Robolectric.buildActivity(Industry1.class).setup().get();
		final ListView list = (ListView) industries.findViewById(R.id.industylistview);
		Server.until(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("教育/培训", ((TextView) row.findViewById(R.id.text_item)).getText().toString());
	}
}
