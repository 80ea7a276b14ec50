/*
 * Loads the logged-in user's profile from the server, shows it in editable fields and posts edits
 * back. onCreate shows a progress dialog and starts a background thread that posts to "?c=getinfo"
 * with the uid and credentials from the "loginstate" preferences; the parsed PersonAttribute
 * reaches the views through the handler on the UI thread. Education, experience and the two city
 * fields are picked on other screens that write into shared preference files, which onRestart
 * reads back. Save reads the fields, checks them and posts to "?c=real" on a worker thread, then
 * reports through saveError and the SAVESUCCESS message.
 */
package com.belrevik.oao8.center;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.login.Login;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.searchjob.City;
import com.belrevik.oao8.userinfo.UserInfo;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;
import com.belrevik.oao8.util.DES2;
import com.belrevik.oao8.util.PhpYunUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PersonInfo extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Message codes for the handler; FAIL is also sent for non-200 replies and exceptions during
	 * loading.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCESS = 1;
	protected static final int SAVESUCCESS = 2;
	private Button returnButton;
	private EditText userName;
	private RadioButton manRadio;
	private RadioButton womanRadio;
	private TextView birthday;
	private EditText mobileNum;
	private EditText email;
	private TextView eduDegree;
	private TextView workExp;
	private EditText locationEditText;
	private Calendar cal = Calendar.getInstance();
	private static final String TAG = "个人中心";
	/**
	 * Set in onCreate and used as the Context and click listener; it must be assigned before any
	 * of the setup calls that use it.
	 */
	private static PersonInfo instance;
	String addressString, nameString, mobileString, birthdayString,
			emailString;
	private Spinner sexSpinner;
	private Button saveButton;
	MyApplication app;
	PersonAttribute pi;
	private DisplayImageOptions options;
	EditText huJi, juZhu;
	RadioGroup sexGroup;
	private CustomProgressDialog pro;
	String sexId;
	/**
	 * Ids sent on save. An empty value counts as not chosen and blocks saving. They start from the
	 * server record in setInfo and are replaced by picks in setPickedInfo.
	 */
	String eduId = "";
	String expId = "";

	private ImageView headIcon;
	private String picPath = null;
	/**
	 * Written by the save thread just before it sends SAVESUCCESS: 1 saved, 2 request failed, 3
	 * required field empty.
	 */
	int saveError;
	private DBManager manager;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs after onCreate and again each time the activity becomes visible, so the
		// login check repeats and opens Login whenever "state" is false.
		try {
			app = (MyApplication) this.getApplication();
			options = new DisplayImageOptions.Builder().cacheInMemory()
					.cacheOnDisc().displayer(new RoundedBitmapDisplayer(5))
					.build();
			popup();
			isLogin();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before createDialog, findView and setClick, which all pass instance as context
		// or listener.
		instance = this;
		setContentView(R.layout.personcenter);
		try {
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍后");
			pro.show();
			manager = new DBManager(instance);
			findView();
			setClick();
			app = (MyApplication) getApplication();
			// The profile request runs off the main thread; its result comes back only through
			// handler messages.
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		setPickedInfo();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager.close();
	}

	/**
	 * Fills the spinner with the '#'-separated labels stored under shuzuContent and selects the
	 * position whose entry in the list under shuzuId equals id. With ids "1#2#3" and id "2", the
	 * selection is 1; with no match, it falls back to 0. Both lists must be stored in the same
	 * order.
	 */
	private void setSpinner(Spinner spinners, String shuzuId,
			String shuzuContent, String id) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(instance,
				android.R.layout.simple_spinner_item,
				getSharedPreference(shuzuContent));
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		spinners.setAdapter(adapter);
		String[] ids = getSharedPreference(shuzuId);
		int k = 0;
		for (int i = 0; i < ids.length; i++) {
			if ((ids[i] + "").equals(id)) {
				k = i;
				break;
			}
		}
		spinners.setSelection(k);
	}

	/**
	 * Background load of the profile. Every outcome sends exactly one message, so the progress
	 * dialog is closed on success or failure.
	 */
	Runnable runnable = new Runnable() {

		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			try {
				SharedPreferences userinfo = getSharedPreferences("loginstate",
						Context.MODE_PRIVATE);
				// "0" is used when no uid has been stored.
				String uid = userinfo.getString("uid", "0");
				HttpClient httpClient = app.getHttpClient();
				String url = app.URI;
				url += "?c=getinfo";
				HttpPost post = new HttpPost(url);
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("uid", uid));
				String desString = DES2.encode("YOUR_KEY", "YOUR_KEY");
				paramsList.add(new BasicNameValuePair("safekey", desString));
				String desname=userinfo.getString("desname","");
				paramsList.add(new BasicNameValuePair("desname",
						desname));
				String username=userinfo.getString("username","");
				paramsList.add(new BasicNameValuePair("username",
						username));
				String desword=userinfo.getString("desword","");
				paramsList.add(new BasicNameValuePair("desword",
						desword));
				post.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
				HttpResponse response = httpClient.execute(post);

				// On a non-200 reply the body is consumed so the connection of the shared client
				// is released.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = response.getEntity();
					String str = EntityUtils.toString(httpEntity);
					System.out.println("" + uid + "::xx::" + str);
					// Unicode escapes are decoded before parsing, so the JSON text holds the real
					// characters.
					str = PhpYunUtil.unescapeUnicode(str);
					JSONObject object = new JSONObject(str);

					// The profile object sits under a key equal to the uid. An "error" value of
					// "1" marks success here and in the save reply.
					JSONObject personJson = object.optJSONObject(uid);
					if (object.optString("error").equals("1")) {
						pi = new PersonAttribute();
						pi.setResume_photo(personJson.optString("resume_photo"));
						pi.setUid(personJson.optString("uid"));
						pi.setName(personJson.optString("name"));
						pi.setSex(personJson.optString("sex"));
						pi.setBirthday(personJson.optString("birthday"));
						pi.setLiving(personJson.optString("living"));
						pi.setTelPhone(personJson.optString("telphone"));
						pi.setEmail(personJson.optString("email"));
						pi.setEdu(personJson.optString("edu"));
						pi.setDomicile(personJson.optString("domicile"));
						pi.setWorkExp(personJson.optString("exp"));
						pi.setAddress(personJson.optString("address"));
						pi.setDescription(personJson.optString("description"));
						handler.sendEmptyMessage(SUCESS);
					} else {
						handler.sendEmptyMessage(FAIL);
					}
				} else {
					response.getEntity().consumeContent();
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}

		}

	};

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread, the only place where the
	 * worker threads' results touch views.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCESS:

				try {
					setInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case SAVESUCCESS:
				switch (saveError) {
				case 1:
					// After a successful save the four pick files are cleared, so old picks are
					// not applied by setPickedInfo the next time the screen opens.
					SharedPreferences reSp = getSharedPreferences("city",
							MODE_PRIVATE);
					SharedPreferences re2Sp = getSharedPreferences(
							"city_huji", MODE_PRIVATE);
					SharedPreferences reEdu = getSharedPreferences(
							"user_edu", MODE_PRIVATE);
					SharedPreferences reWord = getSharedPreferences(
							"user_word", MODE_PRIVATE);
					SharedPreferences.Editor editor = reSp.edit();
					SharedPreferences.Editor editor1 = re2Sp.edit();
					SharedPreferences.Editor editor2 = reEdu.edit();
					SharedPreferences.Editor editor3 = reWord.edit();
					editor.clear().commit();
					editor1.clear().commit();
					editor2.clear().commit();
					editor3.clear().commit();
					Toast.makeText(instance, "保存成功",
							Toast.LENGTH_SHORT).show();
					finish();
					break;
				case 2:
					Toast.makeText(instance, "保存失败，请重试",
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(instance, "请将信息填写完整",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				break;
			case FAIL:
				Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_SHORT)
						.show();
				// The dialog is closed on failure as well, so the screen stays usable after the
				// toast.
				if (pro.isShowing()) pro.cancel();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Copies pi into the views. Sex "6" checks the man button, "7" the woman button, and any other
	 * value leaves both unchecked. Education and experience arrive as ids and are shown as text
	 * looked up through manager.query with "user". The ids are kept for saving.
	 */
	private void setInfo() {
		System.out.println("fgfgfgfgfg" + pi.getResume_photo());
		userName.setText(pi.getName());

		juZhu.setText(pi.getLiving());
		huJi.setText(pi.getDomicile());
		if (pi.getSex().equals("6")) {
			manRadio.setChecked(true);
		} else if (pi.getSex().equals("7")) {
			womanRadio.setChecked(true);
		}
		sexGroup.setOnCheckedChangeListener(instance);
		birthday.setText(pi.getBirthday());
		mobileNum.setText(pi.getTelPhone());
		email.setText(pi.getEmail());
		eduDegree.setText(manager.query(pi.getEdu(), "user"));
		workExp.setText(manager.query(pi.getWorkExp(), "user"));
		locationEditText.setText(pi.getAddress());
		eduId = pi.getEdu(); expId = pi.getWorkExp();
	}

	/**
	 * Applies picks made on the selection screens. Ids fall back to their current values when no
	 * pick is stored, and a label replaces the shown text only when it is non-empty. For example,
	 * if "user_eduid" is missing, eduId keeps the server value.
	 */
	private void setPickedInfo() {
		SharedPreferences edu = getSharedPreferences("user_edu",
				MODE_PRIVATE);
		SharedPreferences word = getSharedPreferences(
				"user_word", MODE_PRIVATE);
		eduId = edu.getString("user_eduid", eduId); expId = word.getString("user_wordid", expId);
		if (!edu.getString("user_edu", "").equals("")) {
			eduDegree.setText(edu.getString("user_edu", ""));
		}
		if (!word.getString("user_word", "").equals("")) {
			workExp.setText(word.getString("user_word", ""));
		}
		// The residence city comes from the "city" file and the household-registration city from
		// "city_huji", both under the key "city".
		SharedPreferences city = getSharedPreferences("city", MODE_PRIVATE);
		SharedPreferences huji = getSharedPreferences("city_huji", MODE_PRIVATE);
		if (!city.getString("city", "").equals("")) {
			juZhu.setText(city.getString("city", ""));
		}
		if (!huji.getString("city", "").equals("")) {
			huJi.setText(huji.getString("city", ""));
		}
	}
	/*
	 * 判断是否登陆
	 */

	private void isLogin() {
		// Reads the flag that login stores in "loginstate"; a missing flag counts as logged out.
		boolean islogin;
		SharedPreferences sp = instance.getSharedPreferences("loginstate",
				Context.MODE_PRIVATE);
		islogin = sp.getBoolean("state", false);
		if (islogin == false) {
			setTheme(android.R.style.Theme_Black);
			Intent intent = new Intent(instance, Login.class);
			startActivity(intent);
		}
	}

	/*
	 * 关闭软键盘
	 */

	private void popup() {
		// Resizes the layout for the soft keyboard and keeps the keyboard hidden when the screen
		// opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/*
	 * 获取控件
	 */
	private void findView() {
		returnButton = (Button) findViewById(R.id.back);
		userName = (EditText) findViewById(R.id.username);
		sexGroup = (RadioGroup) findViewById(R.id.sexgroup);
		manRadio = (RadioButton) findViewById(R.id.man);
		womanRadio = (RadioButton) findViewById(R.id.woman);
		birthday = (TextView) findViewById(R.id.birthday);
		juZhu = (EditText) findViewById(R.id.juzhu);
		huJi = (EditText) findViewById(R.id.huji);
		mobileNum = (EditText) findViewById(R.id.mobilenum);
		email = (EditText) findViewById(R.id.email);
		eduDegree = (TextView) findViewById(R.id.edu);
		workExp = (TextView) findViewById(R.id.exp);
		locationEditText = (EditText) findViewById(R.id.location);
		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(instance);
	}

	/*
	 * 监听事件
	 */
	private void setClick() {
		returnButton.setOnClickListener(instance);
		birthday.setOnClickListener(instance);
		eduDegree.setOnClickListener(instance);
		workExp.setOnClickListener(instance);
		juZhu.setOnClickListener(instance); huJi.setOnClickListener(instance);
	}

	/*
	 * 从SharedPreference中获取列表
	 */
	public String[] getSharedPreference(String key) {
		// Splits a '#'-joined list from the "shuzu" file. "a#b" gives ["a","b"]; a missing key
		// gives "", which split turns into a one-element array holding an empty string, not an
		// empty array.
		String regularEx = "#";
		String[] str = null;
		String values;
		SharedPreferences sp = getSharedPreferences("shuzu", Context.MODE_PRIVATE);
		values = sp.getString(key, "");
		str = values.split(regularEx);
		return str;
	}

	/*
	 * 选择时间dialog的监听器
	 */

	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			// monthOfYear is zero-based, like Calendar.MONTH, so it is stored unchanged.
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateDate();
		}
	};

	/*
	 * 显示dialog
	 */

	private void showDate() {
		// Opens on cal's date: today at first, then the last date picked.
		new DatePickerDialog(this, dateListener,
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH)).show();
	}

	/*
	 * 更新时间
	 */

	@SuppressLint("SimpleDateFormat")
	private void updateDate() {

		// Formats like 1990-03-07; picking March gives monthOfYear 2, which prints as "03".
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String timeString = format.format(cal.getTime()).toString();
		birthday.setText(timeString);
	}

	/*
	 * 对选择的不是有效图片时弹出提示 确定则将picPath置为null
	 */

	private void alert() {
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("您选择的不是有效的图片")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						picPath = null;
					}
				}).create();
		dialog.show();
	}

	/*
	 * 点击事件的监听 (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		try {
			// Created up front but used only by the exp and edu cases. Their "key" and "keyid"
			// extras match the file and key names that setPickedInfo reads.
			Intent intent = new Intent(instance, UserInfo.class);
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.save:
				// Runs on the UI thread before the worker starts, because the worker reads the
				// captured strings and not the views.
				getContent();// 获取输入的内容
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							SharedPreferences city = getSharedPreferences("city",
									Context.MODE_PRIVATE);
							SharedPreferences huji = getSharedPreferences("city_huji",
									Context.MODE_PRIVATE);
							SharedPreferences userinfo = getSharedPreferences(
									"loginstate", Context.MODE_PRIVATE);
							// Ids for the two city fields; an empty id counts as unpicked and
							// blocks the save.
							String addressId = city.getString("cityid", "");
							String hujiId = huji.getString("hujicityid", "");
							String uid = userinfo.getString("uid", "0");
							StringBuilder sBuilder = new StringBuilder();
							// If any required value is blank, saveError 3 is reported without a
							// request. The "living" text is not part of this check.
							if (nameString.length() <= 0 || addressId.equals("")
									|| hujiId.equals("") || birthdayString.equals("")
									|| eduId.equals("")
									|| mobileString.length() < 1
									|| emailString.length() < 1 || expId.equals("")) {
								saveError = 3;
								handler.sendEmptyMessage(SAVESUCCESS);
							} else {
								HttpClient httpClient = app.getHttpClient();
								String url = app.URI;
								url += "?c=real";
								HttpPost post = new HttpPost(url);
								List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
								paramsList.add(new BasicNameValuePair("uid", uid));
								String desString = DES2.encode("YOUR_KEY",
										"YOUR_KEY");
								paramsList.add(new BasicNameValuePair("safekey",
										desString));
								// The sex pair is added only when a button is checked; otherwise
								// it is left out of the string.
								if (manRadio.isChecked()) {
									sexId = "6";
									sBuilder.append("&sex=" + sexId);
								} else if (womanRadio.isChecked()) {
									sexId = "7";
									sBuilder.append("&sex=" + sexId);
								}
								// All fields are joined into one "&key=value" string sent as the
								// single form parameter "stro"; UrlEncodedFormEntity encodes that
								// whole string as one value.
								sBuilder.append("&name=" + nameString);
								sBuilder.append("&address=" + addressId);
								sBuilder.append("&domicile=" + hujiId);
								sBuilder.append("&birthday=" + birthdayString);
								sBuilder.append("&edu=" + eduId);
								sBuilder.append("&telPhone=" + mobileString);
								sBuilder.append("&email=" + emailString);
								sBuilder.append("&exp=" + expId);
								sBuilder.append("&living=" + addressString);
								paramsList.add(new BasicNameValuePair("stro",
										String.valueOf(sBuilder)));
								System.out.println("xx::" + String.valueOf(sBuilder));
								String desname=userinfo.getString("desname","");
								paramsList.add(new BasicNameValuePair("desname",
										desname));
								String username=userinfo.getString("username","");
								paramsList.add(new BasicNameValuePair("username",
										username));
								String desword=userinfo.getString("desword","");
								paramsList.add(new BasicNameValuePair("desword",
										desword));
								post.setEntity(new UrlEncodedFormEntity(
										paramsList, "UTF-8"));
								HttpResponse httpResponse = httpClient
										.execute(post);
								if (httpResponse.getStatusLine().getStatusCode() == 200) {
									HttpEntity httpEntity = httpResponse
											.getEntity();
									String str = EntityUtils.toString(httpEntity);
									System.out.println("::" + str);
									JSONObject object = new JSONObject(str);
									// A reply with "error" "1" marks the save as done; anything
									// else, including an unparsable body caught below, leads to
									// saveError 2.
									if (object.optString("error").equals("1")) {
										saveError = 1;
									} else {
										saveError = 2;
									}
								} else {
									httpResponse.getEntity().consumeContent();
									saveError = 2;
								}
								handler.sendEmptyMessage(SAVESUCCESS);
							}
						} catch (Exception e) {
							saveError = 2;
							handler.sendEmptyMessage(SAVESUCCESS);
							e.printStackTrace();
						}
					}
				}).start();
				break;
			case R.id.exp:// 进入工作经验界面
				intent.putExtra("key", "user_word");
				intent.putExtra("keyid", "user_wordid");
				intent.putExtra("title", "工作经验");
				startActivity(intent);
				break;
			case R.id.edu:// 进入教育界面
				intent.putExtra("key", "user_edu");
				intent.putExtra("keyid", "user_eduid");
				intent.putExtra("title", "教育程度");
				startActivity(intent);
				break;
			case R.id.birthday:// 选择时间
				showDate();
				break;
			// Residence and household registration open two different City classes.
			case R.id.juzhu:// 所在城市
				Intent cityIntent = new Intent(instance, City.class);
				cityIntent.putExtra("title", "选择地区");
				startActivity(cityIntent);
				break;
			case R.id.huji:
				Intent cityIntent2 = new Intent(instance,
						com.belrevik.oao8.cominfo.City.class);
				cityIntent2.putExtra("title", "选择地区");
				startActivity(cityIntent2);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * 获取输入的内容
	 */
	private void getContent() {
		// Trimmed values, so input made only of spaces fails the length checks in the save thread.
		nameString = userName.getText().toString().trim();
		birthdayString = birthday.getText().toString().trim();
		mobileString = mobileNum.getText().toString().trim();
		emailString = email.getText().toString().trim();
		addressString = locationEditText.getText().toString().trim();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

}
