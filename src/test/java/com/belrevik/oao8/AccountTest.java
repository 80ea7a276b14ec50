/*
 * Drives the login, registration and logout screens under Robolectric against the test server,
 * which is started once per class. The tests check toasts, the loginstate preferences and the
 * server's tables. Each test starts from a reset store. Helpers fill forms and click buttons, then
 * wait for something observable (a preference key, a toast or a started activity), because replies
 * arrive asynchronously. Screens are built one at a time from the intent the previous screen
 * started, so navigation is checked by comparing class names.
 */
package com.belrevik.oao8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.belrevik.oao8.center.PersonCenter;
import com.belrevik.oao8.login.Login;
import com.belrevik.oao8.phpyun.MainActivity;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.register.CompanyRegister;
import com.belrevik.oao8.register.UserRegister;

import stubserver.Des;
import stubserver.Store;

/** Accounts: log in, remember the password, forgotten password, register, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Field ids in the order submit fills them. The job-seeker form uses the first five and the
	 * company form all seven, so a value's index picks its field.
	 */
	static final int[] FORM = { R.id.username, R.id.password, R.id.passconfirm, R.id.email, R.id.mobile, R.id.companyname,
			R.id.companyaddress };
	Store store;

	@BeforeClass
	public static void server() throws Exception {
		Server.start();
	}

	@Before
	public void reset() {
		// All tests share one server but start from the store's reset contents, so rows one test
		// adds never reach another.
		store = Server.server.store;
		store.reset();
	}

	static SharedPreferences prefs() {
		// The preferences file in which the app keeps login state. Tests read it, clear it and
		// write to it directly.
		return RuntimeEnvironment.getApplication().getSharedPreferences("loginstate", Context.MODE_PRIVATE);
	}

	static Intent next(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each call consumes one and the
		// next call sees the one after.
		return shadowOf(activity).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup runs create, start, post-create, resume and visible, so the screen is ready for
		// clicks when returned.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The latest toast, once there is one; the next call waits for a new one. */
	static String toast() throws Exception {
		Server.until(() -> ShadowToast.shownToastCount() > 0);
		String text = ShadowToast.getTextOfLatestToast();
		// If two toasts appear before the wait ends, only the later text is returned.
		ShadowToast.reset();
		return text;
	}

	/** Logs in through the screen and returns its toast, once Login has stored what it stores. */
	static String logIn(Login login, String name, String password) throws Exception {
		// Removing rember first makes its reappearance the sign that Login has handled this reply.
		// The failed-login test waits on it as well, so Login writes it on failure too.
		prefs().edit().remove("rember").commit();
		((EditText) login.findViewById(R.id.username_et)).setText(name);
		((EditText) login.findViewById(R.id.password_et)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		Server.until(() -> prefs().contains("rember"));
		return toast();
	}

	static String forgot(Login login, String name) throws Exception {
		login.findViewById(R.id.forgot_password).performClick();
		// The dialog's custom view is the name field itself, which is why getView is cast to
		// EditText.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return toast();
	}

	static void submit(Activity form, String... values) {
		for (int i = 0; i < values.length; i++) {
			((EditText) form.findViewById(FORM[i])).setText(values[i]);
		}
		form.findViewById(R.id.submit).performClick();
	}

	static void clickGrid(MainActivity home, int position) {
		GridView grid = (GridView) home.findViewById(R.id.bigsort);
		// A freshly built cell is passed as the clicked view, and the position doubles as the item
		// id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void logInGoesWhereTheUserCameFor() throws Exception {
		MainActivity home = open(MainActivity.class, null);
		// Grid cell 1 leads to Login while logged out. The Login screen is then built from the
		// intent that the home login button starts.
		clickGrid(home, 1);
		assertEquals(Login.class.getName(), next(home).getComponent().getClassName());
		home.findViewById(R.id.login).performClick();
		Login login = open(Login.class, next(home));
		assertEquals("登录成功", logIn(login, "zhangsan", "123456"));
		SharedPreferences p = prefs();
		assertTrue(p.getBoolean("state", false));
		assertEquals("1", p.getString("uid", ""));
		assertEquals("zhangsan", p.getString("username", ""));
		assertEquals(1, p.getInt("usertype", 0));
		// Name and password are stored DES-encrypted with the key SAFE_KEY. Decoding them with the
		// server's Des class shows that both sides agree on the format.
		assertEquals("zhangsan", Des.decode("SAFE_KEY", p.getString("desname", "")));
		assertEquals("123456", Des.decode("SAFE_KEY", p.getString("desword", "")));
		// Started from this intent, Login goes on to the personal centre after success and
		// finishes itself.
		assertEquals(PersonCenter.class.getName(), next(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void rememberedPasswordIsThereNextTime() throws Exception {
		Login login = open(Login.class, null);
		((CheckBox) login.findViewById(R.id.remeberpassword)).setChecked(true);
		// With the checkbox ticked, a fresh Login screen comes back with the box checked and both
		// fields filled.
		logIn(login, "lisi", "654321");
		Login again = open(Login.class, null);
		assertTrue(((CheckBox) again.findViewById(R.id.remeberpassword)).isChecked());
		assertEquals("lisi", ((EditText) again.findViewById(R.id.username_et)).getText().toString());
		assertEquals("654321", ((EditText) again.findViewById(R.id.password_et)).getText().toString());
	}

	@Test
	public void forgottenPasswordSendsANewOne() throws Exception {
		Login login = open(Login.class, null);
		// The unknown and empty names must leave no sms row; only then does the real request write
		// one.
		assertEquals("该用户不存在", forgot(login, "nobody"));
		assertEquals("请将信息填写完整", forgot(login, ""));
		assertNull(store.find("sms", "mobile", "13800000002"));
		assertEquals("新密码已经发送到您手机上，请注意查收", forgot(login, "lisi"));
		// The new password is every digit in the sms text. After the reset the old password fails.
		String password = store.find("sms", "mobile", "13800000002").get("text").replaceAll("[^0-9]", "");
		assertEquals("密码错误", logIn(login, "lisi", "654321"));
		assertEquals("登录成功", logIn(login, "lisi", password));
		assertEquals("2", prefs().getString("uid", ""));
	}

	@Test
	public void registerAsJobSeekerLogsIn() throws Exception {
		Login login = open(Login.class, null);
		login.findViewById(R.id.free_register).performClick();
		// Login finishes itself as it opens the job-seeker form.
		assertTrue(login.isFinishing());
		UserRegister register = open(UserRegister.class, next(login));
		submit(register, "wangwu", "abc123", "abc123", "wangwu@example.com", "13800000009");
		assertEquals("恭喜您，注册成功", toast());
		assertTrue(register.isFinishing());
		Map<String, String> user = store.find("member", "username", "wangwu");
		// usertype 1 marks a job seeker here and 2 a company in registerAsCompany.
		assertEquals("1", user.get("usertype"));
		SharedPreferences p = prefs();
		assertTrue(p.getBoolean("state", false));
		assertEquals(user.get("uid"), p.getString("uid", ""));
		assertEquals("wangwu", Des.decode("SAFE_KEY", p.getString("desname", "")));
		assertEquals("abc123", Des.decode("SAFE_KEY", p.getString("desword", "")));
		// The expected line is date, login IP, register IP, login count and status joined by |.
		// The date view's text begins with a space, and registering counts as the first login.
		assertEquals(" " + java.time.LocalDate.now() + "|127.0.0.1|127.0.0.1|1|正常状态", summary());
		// Clearing the preferences logs out locally, so the next logIn really goes through the
		// server and raises the count to 2.
		p.edit().clear().commit();
		assertEquals("登录成功", logIn(open(Login.class, null), "wangwu", "abc123"));
		assertEquals(user.get("uid"), p.getString("uid", ""));
		assertTrue(summary().endsWith("|2|正常状态"));
	}

	static String summary() throws Exception {
		// Builds a fresh centre and waits until its username has loaded, so the five fields below
		// hold the server's values.
		PersonCenter center = CenterTest.center();
		return String.join("|", JobSearchTest.text(center, R.id.usertime), JobSearchTest.text(center, R.id.loginip),
				JobSearchTest.text(center, R.id.registerip), JobSearchTest.text(center, R.id.logincount),
				JobSearchTest.text(center, R.id.msgs));
	}

	@Test
	public void registerAsCompany() throws Exception {
		final CompanyRegister register = open(CompanyRegister.class, null);
		// form[5], the company name, starts empty so that the server's parameter error appears
		// once the terms are accepted.
		String[] form = { "xinhua", "abc123", "abc123", "hr@xinhua.example", "13900000009", "", "北京市朝阳区1号" };
		submit(register, form);
		// Before the terms are accepted, an alert dialog appears and no toast is shown.
		assertEquals("请先阅读服务条款", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((CheckBox) register.findViewById(R.id.agreeterms)).setChecked(true);
		submit(register, form);
		assertEquals("请求的参数错误", toast());
		form[5] = "新华科技";
		submit(register, form);
		// Success shows no toast to wait for, so the test waits for a started activity. It peeks,
		// so that next() can still take the intent.
		Server.until(() -> shadowOf(register).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), next(register).getComponent().getClassName());
		Map<String, String> user = store.find("member", "username", "xinhua");
		assertEquals("2", user.get("usertype"));
		Map<String, String> company = store.find("company", "uid", user.get("uid"));
		assertEquals("新华科技", company.get("name"));
		assertEquals("北京市朝阳区1号", company.get("address"));
		// From here on the application's requests fail, so the same form now yields the network
		// error toast.
		Server.failing((com.belrevik.oao8.app.MyApplication) register.getApplication());
		submit(register, form);
		assertEquals("网络异常,请售后再试", toast());
	}

	@Test
	public void logOutAsksForLoginAgain() throws Exception {
		logIn(open(Login.class, null), "zhangsan", "123456");
		MainActivity home = open(MainActivity.class, null);
		Button button = (Button) home.findViewById(R.id.login);
		// While logged in, the home button reads as log out. One click switches it to log in, and
		// grid cell 1 again leads to Login.
		assertEquals("注销", button.getText().toString());
		button.performClick();
		assertEquals("登录", button.getText().toString());
		clickGrid(home, 1);
		assertEquals(Login.class.getName(), next(home).getComponent().getClassName());
	}

	@Test
	public void loginRetriedOnAServerErrorSaysSo() throws Exception {
		Login login = open(Login.class, null);
		assertEquals("密码错误", logIn(login, "zhangsan", "000000"));
		Server.failing((com.belrevik.oao8.app.MyApplication) login.getApplication());
		// Clicked directly rather than through logIn, which would wait for rember. The fields
		// still hold the previous name and password.
		login.findViewById(R.id.login_button).performClick();
		assertEquals("网络异常,请稍后再试", toast());
		// The progress dialog must be dismissed after the error, not left spinning.
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络异常,请稍后再试", forgot(login, "zhangsan"));
	}

	@Test
	public void failedLoginLeavesStateUnset() throws Exception {
		Login login = open(Login.class, null);
		// Columns are name, password and expected toast. The last case is a company account
		// refused at personal login.
		String[][] cases = { { "zhangsan", "000000", "密码错误" }, { "nobody", "123456", "用户名不存在" },
				{ "zhangsan", "", "请将信息填写完整" }, { "huabei", "123456", "对不起，您不是个人用户" } };
		for (String[] c : cases) {
			assertEquals(c[2], logIn(login, c[0], c[1]));
			// The name is the assertion message, so a failure shows which case broke.
			assertFalse(c[0], prefs().contains("state"));
			assertFalse(prefs().contains("uid"));
			assertFalse(login.isFinishing());
		}
	}

	@Test
	public void registerChecks() throws Exception {
		UserRegister register = open(UserRegister.class, null);
		// Columns are the five form values followed by the expected toast, and Arrays.copyOf hands
		// submit only the values. Cases cover a missing email, a mismatched confirmation, a
		// seven-digit mobile, an email without @, a taken name, a taken email and a 23-character
		// name the server refuses.
		String[][] cases = { { "wangwu", "abc123", "abc123", "", "13800000009", "请正确填写注册信息" },
				{ "wangwu", "abc123", "abc124", "wangwu@example.com", "13800000009", "两次输入的密码不一致" },
				{ "wangwu", "abc123", "abc123", "wangwu@example.com", "1380000", "手机号码格式不正确" },
				{ "wangwu", "abc123", "abc123", "wangwu.example.com", "13800000009", "邮件格式不正确" },
				{ "zhangsan", "abc123", "abc123", "wangwu@example.com", "13800000009", "账户名或邮箱已存在" },
				{ "wangwu", "abc123", "abc123", "lisi@example.com", "13800000009", "账户名或邮箱已存在" },
				{ "wangwu12345678901234567", "abc123", "abc123", "wangwu@example.com", "13800000009", "注册失败，稍后再试" } };
		for (String[] c : cases) {
			submit(register, java.util.Arrays.copyOf(c, 5));
			assertEquals(c[5], toast());
		}
		// Six member rows and no state key afterwards show that no failing case registered a user
		// or logged in.
		assertEquals(6, store.table("member").size());
		assertFalse(prefs().contains("state"));
		Server.failing((com.belrevik.oao8.app.MyApplication) register.getApplication());
		submit(register, "wangwu", "abc123", "abc123", "wangwu@example.com", "13800000009");
		assertEquals("网络异常,请售后再试", toast());
	}
}
