/*
 * Tests the company screens: a company's page opened from a job, its job list, and the
 * famous-companies list opened from the home grid. Each test changes the rows in the server's
 * store, opens screens through real clicks and reads rows back through the list adapters. Screens
 * load in the background, so each step waits with Server.until before asserting. The list counts
 * follow one rule: ten rows per page plus two views that are not rows, and a page with no rows
 * hides the footer.
 */
package com.belrevik.oao8;

import static com.belrevik.oao8.JobSearchTest.open;
import static com.belrevik.oao8.JobSearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevik.oao8.cominfo.CompanyActivity;
import com.belrevik.oao8.cominfo.CompanyJob;
import com.belrevik.oao8.famouscom.FamousCom;
import com.belrevik.oao8.phpyun.MainActivity;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.searchjob.JobContent;

/** Companies: a company's page, its jobs, the famous companies. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

	@BeforeClass
	public static void server() throws Exception {
		Server.start();
	}

	/** The local name tables Loading fills at the first start. */
	@Before
	public void tables() {
		// The store is reset before each test, so rows a test inserts, deletes or edits do not
		// carry into the next.
		Server.server.store.reset();
		Server.nameTables(new String[][] { { "region", "city" }, { "comscale", "comscale" }, { "industry", "industry" } });
	}

	/** Opens the screen from's last click started and waits for its list (or its closing). */
	static Activity openList(Activity from, final int listId) throws Exception {
		final Activity a = open(from);
		// Also waiting on isFinishing lets a screen that closes on an empty reply return here
		// instead of waiting on a null adapter.
		Server.until(() -> a.isFinishing() || ((ListView) a.findViewById(listId)).getAdapter() != null);
		return a;
	}

	static ListView list(Activity a, int listId) {
		return (ListView) a.findViewById(listId);
	}

	static String row(Activity a, int listId, int position, int id) {
		// Asks the adapter for a new view at that position, so a row can be read whether or not
		// the list has been laid out.
		View row = list(a, listId).getAdapter().getView(position, null, list(a, listId));
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void tap(Activity a, int listId, int position) {
		ListView l = list(a, listId);
		// The position is passed as both position and id to the list's item click listener.
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
	}

	static View footer(ListView l) {
		// The adapter's last position holds the load-more footer.
		return l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
	}

	static void loadMore(final ListView l) throws Exception {
		// The count taken before the click lets the wait end either on a longer list or on a
		// hidden footer, which is what an empty next page gives.
		final int count = l.getAdapter().getCount();
		footer(l).performClick();
		// Advances the main looper by two seconds before waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Server.until(() -> l.getAdapter().getCount() > count || footer(l).getVisibility() == View.GONE);
	}

	static Activity company(Activity from) throws Exception {
		final Activity company = open(from);
		assertEquals(CompanyActivity.class, company.getClass());
		// The page counts as loaded once the company name is filled in.
		Server.until(() -> text(company, R.id.com_name).length() > 0);
		return company;
	}

	@Test
	public void companyPageFromAJobShowsTheCompany() throws Exception {
		final Activity job = Robolectric.buildActivity(JobContent.class,
				new Intent(RuntimeEnvironment.getApplication(), JobContent.class).putExtra("id", "3")).setup().get();
		Server.until(() -> text(job, R.id.comname).length() > 0);
		job.findViewById(R.id.company).performClick();
		Activity company = company(job);
		assertEquals("南方软件科技有限公司", text(company, R.id.com_name));
		assertEquals("所属行业：计算机/互联网", text(company, R.id.com_hy));
		assertEquals("企业规模：50-200人", text(company, R.id.com_pr));
		assertEquals("所在地区：广东广州市", text(company, R.id.com_region));
		assertEquals("企业地址：广州市天河区软件路8号", text(company, R.id.com_address));
		assertEquals("企业简介：\n专注移动应用开发的软件公司。", text(company, R.id.com_content));
	}

	@Test
	public void companyJobsListNewestFirstAndTapOpensTheJob() throws Exception {
		Activity company = Robolectric.buildActivity(CompanyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CompanyActivity.class).putExtra("uid", "3")).setup().get();
		company.findViewById(R.id.com_job).performClick();
		Activity jobs = openList(company, R.id.joblist);
		assertEquals(CompanyJob.class, jobs.getClass());
		// Four views: jobs at positions 1 and 2, plus the two non-row views.
		assertEquals(4, list(jobs, R.id.joblist).getAdapter().getCount());
		assertEquals("Java工程师", row(jobs, R.id.joblist, 1, R.id.jobname));
		assertEquals("北京北京市朝阳区", row(jobs, R.id.joblist, 1, R.id.comname));
		assertEquals("人数:1", row(jobs, R.id.joblist, 1, R.id.issuetime));
		assertEquals("中学数学教师", row(jobs, R.id.joblist, 2, R.id.jobname));
		tap(jobs, R.id.joblist, 2);
		Intent job = shadowOf(jobs).getNextStartedActivity();
		assertEquals(JobContent.class.getName(), job.getComponent().getClassName());
		// Job 1 is the job that the last test copies to make a second page.
		assertEquals("1", job.getStringExtra("id"));
	}

	@Test
	public void famousListRowsAndTapOpensTheCompany() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		AccountTest.clickGrid(home, 4);
		Activity famous = openList(home, R.id.com_listview);
		assertEquals(FamousCom.class, famous.getClass());
		assertEquals(5, list(famous, R.id.com_listview).getAdapter().getCount());
		assertEquals("江南示范学院", row(famous, R.id.com_listview, 2, R.id.jobname));
		assertEquals("教育/培训", row(famous, R.id.com_listview, 2, R.id.issuetime));
		assertEquals("江苏南京市", row(famous, R.id.com_listview, 2, R.id.comname));
		assertEquals("200-500人", row(famous, R.id.com_listview, 2, R.id.comaddress));
		tap(famous, R.id.com_listview, 2);
		Activity company = company(famous);
		assertEquals("江南示范学院", text(company, R.id.com_name));
		assertEquals("企业地址：南京市鼓楼区江南路5号", text(company, R.id.com_address));
	}

	@Test
	public void famousPagesOfTenUntilAnEmptyPageTurnsLoadMoreOff() throws Exception {
		// Eight copies of company 3 plus the three famous companies already listed (5 - 2) make
		// eleven: 10 + 2 = 12 views on the first page, 11 + 2 = 13 after the second, and the third
		// page is empty.
		for (int i = 0; i < 8; i++) {
			Server.server.store.insert("company", "uid",
					new LinkedHashMap<String, String>(Server.server.store.find("company", "uid", "3")));
		}
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		AccountTest.clickGrid(home, 4);
		Activity famous = openList(home, R.id.com_listview);
		ListView l = list(famous, R.id.com_listview);
		assertEquals(12, l.getAdapter().getCount());
		loadMore(l);
		assertEquals(13, l.getAdapter().getCount());
		assertEquals(View.VISIBLE, footer(l).getVisibility());
		loadMore(l);
		assertEquals(13, l.getAdapter().getCount());
		assertEquals(View.GONE, footer(l).getVisibility());
		// An empty later page leaves the screen open, unlike the empty first page in
		// emptyListsSaySo.
		assertFalse(famous.isFinishing());
	}

	@Test
	public void emptyListsSaySo() throws Exception {
		// With job 5 deleted, company 5 has no jobs, so its job screen shows a toast instead of a
		// list.
		Server.server.store.delete("job", Server.server.store.find("job", "id", "5"));
		Activity company = Robolectric.buildActivity(CompanyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CompanyActivity.class).putExtra("uid", "5")).setup().get();
		company.findViewById(R.id.com_job).performClick();
		final Activity jobs = open(company);
		Server.until(() -> "没有职位列表".equals(ShadowToast.getTextOfLatestToast()));

		// Setting every company to not famous empties the famous list, and that screen closes with
		// its own toast.
		for (Map<String, String> row : Server.server.store.table("company")) {
			row.put("famous", "0");
		}
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		AccountTest.clickGrid(home, 4);
		Activity famous = openList(home, R.id.com_listview);
		assertTrue(famous.isFinishing());
		assertEquals("没有名校列表", ShadowToast.getTextOfLatestToast());
		// The jobs screen stays open after its empty-list toast, unlike the famous list.
		assertFalse(jobs.isFinishing());
	}

	@Test
	public void jobsWithAnEmptyFieldListAndTheNextPageComesThroughTheHandler() throws Exception {
		// Nine copies of job 1, each with a null description, give company 3 eleven jobs: ten on
		// the first page and one on the next.
		for (int i = 0; i < 9; i++) {
			Map<String, String> job = new LinkedHashMap<String, String>(Server.server.store.find("job", "id", "1"));
			job.put("description", null);
			Server.server.store.insert("job", "id", job);
		}
		Activity company = Robolectric.buildActivity(CompanyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CompanyActivity.class).putExtra("uid", "3")).setup().get();
		company.findViewById(R.id.com_job).performClick();
		final ListView l = list(openList(company, R.id.joblist), R.id.joblist);
		assertEquals(10 + 2, l.getAdapter().getCount());
		synchronized (Server.server.store) { // the page is asked for, its reply held until the lock is let go
			footer(l).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		// After a second's sleep the count is still twelve, so the reply has not changed the list
		// from the thread that received it.
		Thread.sleep(1000);
		assertEquals(10 + 2, l.getAdapter().getCount());
		// The thirteenth view, the eleventh job, shows up only in this wait.
		Server.until(() -> l.getAdapter().getCount() == 11 + 2);
	}
}
