/*
 * Tests the news list and its categories, the More screen (update check, about dialog), feedback
 * messages, consultations and private letters. Before each test the store is reset and a logged-in
 * user with uid 1 is written to the login preferences. Screens are opened from the intent their
 * caller last started, and then the test waits for the background reply. Lists are measured in
 * data rows without the header and footer. Failures are forced with Server.failing and checked
 * through toasts and by making sure no progress dialog is still showing.
 */
package com.belrevik.oao8;

import static com.belrevik.oao8.Server.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.HashMap;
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
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevik.oao8.consult.ConsultList;
import com.belrevik.oao8.liuyan.LiuYanContent;
import com.belrevik.oao8.liuyan.LiuYanList;
import com.belrevik.oao8.more.MoreOptions;
import com.belrevik.oao8.news.JobInfomation;
import com.belrevik.oao8.news.NewsContent;
import com.belrevik.oao8.news.NewsList;
import com.belrevik.oao8.phpyun.MainActivity;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.privateletter.PrivateLetterContent;
import com.belrevik.oao8.privateletter.PrivateLetterList;

/** News, the More screen, feedback, consultations and private letters. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@BeforeClass
	public static void server() throws Exception {
		Server.start();
	}

	@Before
	public void login() {
		Server.server.store.reset();
		// uid 1 is the user whose feedback rows are checked later, and state true marks the user
		// as logged in.
		RuntimeEnvironment.getApplication().getSharedPreferences("loginstate", Context.MODE_PRIVATE).edit()
				.putString("uid", "1").putString("username", "zhangsan").putString("usertype", "1")
				.putBoolean("state", true).commit();
	}

	static <T extends Activity> T open(Activity from, Class<T> screen) {
		// The intent comes from the caller's last startActivity, so the new screen gets the
		// caller's extras.
		android.content.Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static MoreOptions more() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Menu item03 opens the More screen.
		shadowOf(home).clickMenuItem(R.id.item03);
		return open(home, MoreOptions.class);
	}

	static NewsList news() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		((AdapterView<?>) home.findViewById(R.id.bigsort)).performItemClick(null, 5, 5);
		return open(home, NewsList.class);
	}

	/** Data rows a list shows (header and footer aside). */
	static int rows(ListView list) {
		// -1 means no adapter has been set yet, which is different from a loaded empty list.
		return list.getAdapter() == null ? -1
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static String text(AdapterView<?> list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static boolean spinning() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only a progress dialog that is still showing counts, so one that has been dismissed
			// does not fail the checks.
			if (d instanceof ProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	static void loadMore(ListView list) throws Exception {
		// The click goes to the last adapter position, the footer, and then the main looper is
		// moved forward two seconds.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	/** Runs the main thread's tasks one at a time until the condition holds; true if a task, not a wait, made it hold. */
	static boolean step(java.util.concurrent.Callable<Boolean> done) throws Exception {
		boolean ran = false;
		for (long end = System.currentTimeMillis() + 15000; !done.call();) {
			// Fails after 15 seconds of wall time.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Set on every pass, so the result only tells about the last pass before the condition
			// held: true if a task had just run, false if it held at the start or after a sleep.
			ran = !shadowOf(Looper.getMainLooper()).isIdle();
			if (ran) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			} else {
				Thread.sleep(10);
			}
		}
		return ran;
	}

	static void addNews(int n) {
		for (int i = 0; i < n; i++) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("nid", "2");
			row.put("title", "旧闻" + i);
			row.put("keyword", "");
			row.put("s_thumb", "");
			// Each added row is one second older than the one before, so a newest-first order puts
			// 旧闻0 first and 旧闻8 last.
			row.put("addtime", String.valueOf(1700000000 - i));
			Server.server.store.insert("news", "id", row);
		}
	}

	@Test
	public void newsListLoadMoreCategoryAndArticle() throws Exception {
		addNews(9);
		NewsList news = news();
		final ListView list = (ListView) news.findViewById(R.id.newslist);
		// Three stored news rows plus nine added make twelve: a first page of ten, then two more
		// after loadMore.
		Server.until(() -> rows(list) == 10);
		assertEquals("全部新闻", text(news, R.id.title_text));
		assertEquals("面试前要准备什么", text(list, 1, R.id.listtitle));
		assertEquals("面试 准备", text(list, 1, R.id.news_content));
		assertFalse(spinning());
		loadMore(list);
		Server.until(() -> rows(list) == 12);
		// Position 12 is the twelfth data row after the header at position 0, the oldest added
		// row.
		assertEquals("旧闻8", text(list, 12, R.id.listtitle));

		news.findViewById(R.id.sort).performClick();
		JobInfomation sorts = open(news, JobInfomation.class);
		final AdapterView<?> grid = (AdapterView<?>) sorts.findViewById(R.id.newstype);
		Server.until(() -> grid.getAdapter() != null);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("求职指导", text(grid, 0, R.id.gridtitle));
		grid.performItemClick(null, 0, 0);
		NewsList guide = open(sorts, NewsList.class);
		final ListView guideList = (ListView) guide.findViewById(R.id.newslist);
		Server.until(() -> rows(guideList) == 2);
		assertEquals("求职指导", text(guide, R.id.title_text));
		// The sort button is hidden on a single category's list.
		assertEquals(View.GONE, guide.findViewById(R.id.sort).getVisibility());
		assertEquals("简历怎样写才出彩", text(guideList, 2, R.id.listtitle));

		guideList.performItemClick(null, 2, 2);
		final NewsContent article = open(guide, NewsContent.class);
		Server.until(() -> text(article, R.id.news_title).length() > 0);
		assertEquals("简历怎样写才出彩", text(article, R.id.news_title));
		// The expected text is java.sql.Date's yyyy-mm-dd form of that instant in the default time
		// zone.
		assertEquals(new java.sql.Date(1764000000000L).toString(), text(article, R.id.news_time));
		assertEquals("简历要简洁，突出与职位相关的经历。", text(article, R.id.news_text));
	}

	@Test
	public void newsPagingEndEmptyCategoryAndServerError() throws Exception {
		// Three stored plus eight added make eleven: ten, then one, then an empty page.
		addNews(8);
		final ListView list = (ListView) news().findViewById(R.id.newslist);
		Server.until(() -> rows(list) == 10);
		loadMore(list);
		Server.until(() -> rows(list) == 11);
		// The footer is kept here so its visibility can be checked after the next, empty page.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		loadMore(list);
		Server.until(() -> footer.getVisibility() == View.GONE);
		assertEquals(11, rows(list));

		// A non-numeric addtime on the first row makes the next load end in the network-error
		// toast.
		Server.server.store.table("news").get(0).put("addtime", "later");
		news();
		toast("网络异常，请稍后再试");
		assertFalse(spinning());

		JobInfomation sorts = Robolectric.buildActivity(JobInfomation.class).setup().get();
		final AdapterView<?> grid = (AdapterView<?>) sorts.findViewById(R.id.newstype);
		Server.until(() -> grid.getAdapter() != null);
		grid.performItemClick(null, 2, 2);
		NewsList industry = open(sorts, NewsList.class);
		toast("没有行业资讯列表");
		// An empty category closes its list screen after the toast.
		assertTrue(industry.isFinishing());
	}

	@Test
	public void newsReloadReachesTheListOnlyThroughTheMainThread() throws Exception {
		ActivityController<NewsList> news = Robolectric.buildActivity(NewsList.class,
				new android.content.Intent().putExtra("name", "全部新闻")).setup();
		final ListView list = (ListView) news.get().findViewById(R.id.newslist);
		Server.until(() -> rows(list) == 3);
		// Restarting reloads the list.
		news.pause().stop().restart();
		// step returns true only if rows were not above zero right after the restart, so this
		// shows the rows were cleared and came back through a task run on the main thread.
		assertTrue(step(() -> rows(list) > 0));
		assertEquals(3, rows(list));
	}

	@Test
	public void newsAndCategoriesCloseTheSpinnerOnAFailedReply() throws Exception {
		Server.failing((com.belrevik.oao8.app.MyApplication) RuntimeEnvironment.getApplication());
		Robolectric.buildActivity(NewsList.class, new android.content.Intent().putExtra("name", "全部新闻")).setup();
		toast("网络异常，请稍后再试");
		assertFalse(spinning());
		Robolectric.buildActivity(JobInfomation.class).setup();
		toast("网络异常，请售后再试");
		assertFalse(spinning());
	}

	@Test
	public void updateCheckNewerLatestAndNoVersion() throws Exception {
		MoreOptions more = more();
		more.findViewById(R.id.update_check).performClick();
		// The wait ends once the latest alert is no longer the progress dialog.
		Server.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("最新版本：1.1，是否下载？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(spinning());

		// With versionCode 1 the installed version counts as current.
		Server.server.store.table("version").get(0).put("versionCode", "1");
		more.findViewById(R.id.update_check).performClick();
		toast("当前已是最新版本");
		assertFalse(spinning());

		// With no version row the check reports an error, the same toast as a failed reply.
		Server.server.store.table("version").clear();
		more.findViewById(R.id.update_check).performClick();
		toast("网络异常，请稍后");
		assertFalse(spinning());

		ShadowToast.reset();
		Server.failing((com.belrevik.oao8.app.MyApplication) more.getApplication());
		more.findViewById(R.id.update_check).performClick();
		toast("网络异常，请稍后");
		assertFalse(spinning());
	}

	@Test
	public void aboutDialogAndMenuKeyLeftToMenu() {
		MoreOptions more = more();
		// false means the More screen does not handle the menu key itself.
		assertFalse(more.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		more.findViewById(R.id.aboutus).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertTrue(((TextView) about.findViewById(R.id.info)).getText().toString().contains("版权所有"));
		about.findViewById(R.id.sure).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void feedbackListPostAndRead() throws Exception {
		MoreOptions more = more();
		more.findViewById(R.id.user_feedback).performClick();
		LiuYanList feedback = open(more, LiuYanList.class);
		final ListView list = (ListView) feedback.findViewById(R.id.sundry_listview);
		Server.until(() -> rows(list) == 2);
		assertEquals("简历照片上传不了。", text(list, 0, R.id.comname));
		assertEquals("未读", text(list, 0, R.id.comaddress));
		assertEquals("已读", text(list, 1, R.id.comaddress));

		feedback.findViewById(R.id.fankui).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Submitting empty checks the name first, then the content.
		dialog.findViewById(R.id.submit).performClick();
		toast("亲，请输入您的大名哦");
		((EditText) dialog.findViewById(R.id.liuyanname)).setText("张三");
		dialog.findViewById(R.id.submit).performClick();
		toast("亲，您想和我们说什么呢");
		((EditText) dialog.findViewById(R.id.liuyancontent)).setText("希望增加夜间模式 & 推送");
		dialog.findViewById(R.id.submit).performClick();
		step(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		// Right after the success toast the list still has two rows; the third comes with the
		// reload that follows.
		assertEquals(2, rows(list));
		Server.until(() -> rows(list) == 3);
		assertFalse(dialog.isShowing());
		List<Map<String, String>> rows = Server.server.store.where("liuyan", "uid", "1");
		// Index 2 is the newly inserted row among uid 1's three feedback rows.
		assertEquals("希望增加夜间模式 & 推送", rows.get(2).get("content"));
		assertEquals("张三", rows.get(2).get("username"));

		// Row 0 opens the new message, so the reloaded list shows it first.
		list.performItemClick(null, 0, 0);
		LiuYanContent one = open(feedback, LiuYanContent.class);
		assertEquals("希望增加夜间模式 & 推送", text(one, R.id.liuyan_content));
	}

	@Test
	public void consultationsListAndReply() throws Exception {
		MoreOptions more = more();
		more.findViewById(R.id.questions).performClick();
		ConsultList consults = open(more, ConsultList.class);
		final ListView list = (ListView) consults.findViewById(R.id.sundry_listview);
		Server.until(() -> rows(list) == 2);
		assertEquals("中学数学教师", text(list, 0, R.id.job_name));
		assertEquals("华北示范大学:您是否有教师资格证？", text(list, 0, R.id.username_content));
		assertEquals("回复：下周一上午可以。", text(list, 1, R.id.replay));

		list.performItemClick(null, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.replay_content)).setText("有，高中数学");
		dialog.findViewById(R.id.sure).performClick();
		step(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, rows(list));
		assertFalse(dialog.isShowing());
		// List row 0 is consultation 2, the one that receives the reply.
		assertEquals("有，高中数学", Server.server.store.find("zixun", "id", "2").get("reply"));
		// The reload keeps two rows and shows the new reply on row 0.
		Server.until(() -> rows(list) == 2 && text(list, 0, R.id.replay).equals("回复：有，高中数学"));

		// status 500 to a reply, then to the list
		Server.failing((com.belrevik.oao8.app.MyApplication) consults.getApplication());
		ShadowToast.reset();
		list.performItemClick(null, 0, 0);
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.replay_content)).setText("有");
		dialog.findViewById(R.id.sure).performClick();
		toast("网络异常，请稍后");
		ShadowToast.reset();
		// A fresh consultation list built while replies fail shows the same toast.
		Robolectric.buildActivity(ConsultList.class).setup();
		toast("网络异常，请稍后");
	}

	@Test
	public void privateLettersListAndOne() throws Exception {
		PrivateLetterList letters = Robolectric.buildActivity(PrivateLetterList.class).setup().get();
		final ListView list = (ListView) letters.findViewById(R.id.sundry_listview);
		Server.until(() -> rows(list) == 2);
		assertEquals("职位推荐", text(list, 0, R.id.job_name));
		assertEquals("面试邀请", text(list, 1, R.id.job_name));
		list.performItemClick(null, 0, 0);
		PrivateLetterContent one = open(letters, PrivateLetterContent.class);
		assertEquals("发件人：南方软件科技有限公司\n收件人：zhangsan\n我们有新的安卓开发职位，欢迎投递。",
				text(one, R.id.liuyan_content));
	}

	@Test
	public void emptyListsSayNoMessages() throws Exception {
		// Empty tables for all three message screens.
		for (String table : new String[] { "liuyan", "zixun", "message" }) {
			Server.server.store.table(table).clear();
		}
		for (Class<? extends Activity> screen : new Class[] { LiuYanList.class, ConsultList.class,
				PrivateLetterList.class }) {
			// The toast is reset on each pass, so each screen has to show the empty-list toast
			// itself.
			ShadowToast.reset();
			Robolectric.buildActivity(screen).setup();
			toast("暂无留言");
		}
	}
}
