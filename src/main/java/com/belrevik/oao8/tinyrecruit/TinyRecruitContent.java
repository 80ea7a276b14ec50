/*
 * Shows one short job posting fetched from the server and lets the user edit, delete or refresh it
 * after entering a password. onCreate shows a progress dialog and starts runnable, which posts the
 * intent's id to the info action, fills recruit and messages the handler; the handler fills the
 * disabled fields or shows a toast. Each button tap builds a fresh password dialog; confirming
 * starts a background POST (edit here, delete and refresh in DeleteClickListener and
 * RefreshClickListener) whose result code is stored in a field before a message is sent. The
 * handler, bound to the UI thread, reads that field, shows the matching toast, hides the progress
 * dialog and on success finishes the activity.
 */
package com.belrevik.oao8.tinyrecruit;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;
import com.belrevik.oao8.util.DES2;

import java.sql.Date;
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

/**
 * 一句话招聘内容
 */
public class TinyRecruitContent extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes sent to handler by the background tasks and switched on in handleMessage; the
	 * values must stay distinct.
	 */
	protected static final int PERROR = 4;
	protected static final int NOLIST = 3;
	protected static final int FAIL = 2;
	private static final int NO_PASSWORD = 10;
	protected static final int MODIFICATIONFAIL = 7;
	protected static final int DELSUCCESS = 8;
	protected static final int REFRESHSUCCESS = 9;
	private static final String TAG = "TinyResumContent";
	/**
	 * Set in onCreate and used as the Context for toasts and dialogs and as the click listener;
	 * being static, it refers to the most recently created activity.
	 */
	private static TinyRecruitContent instance;
	private EditText jobName;
	private EditText companyName;
	private EditText linkMan;
	private EditText phone;
	private EditText mans;
	private EditText address;
	private EditText require;
	private TextView ctime;
	/**
	 * Shared with the date picker: showDate seeds the picker from it and onDateSet writes the
	 * chosen day back before it is formatted.
	 */
	private Calendar cal = Calendar.getInstance();
	private DBManager manager;

	/**
	 * Raw "error" string from the info request, parsed again by the PASSPARAM case.
	 */
	private String error;
	private String idString;
	private Button fabu;
	private Button modification;
	/**
	 * Result code of the edit request, written by the worker thread before MODIFICATIONSUCCESS is
	 * sent.
	 */
	private int modificationError;
	private Button refresh;
	private Button deleteButton;
	private EditText productionEditText;
	private EditText passEditText;
	private Button backButton;
	private String[] expId;
	/**
	 * dialog, password, recruit, pro, app and handler are package-visible because
	 * DeleteClickListener and RefreshClickListener read them.
	 */
	Dialog dialog;
	private View view;
	private Button sureButton;
	EditText password;
	private Button cancelButton;
	private String sexId;
	TinyRecruitListItem recruit;
	CustomProgressDialog pro;
	MyApplication app;
	protected static final int SUCCESS = 1;
	protected static final int MODIFICATIONSUCCESS = 6;
	protected static final int PASSPARAM = 5;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views; worker threads only send message codes.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:
					jobName.setText(recruit.getTitle());
					companyName.setText(recruit.getCompanyName());
					linkMan.setText(recruit.getLinkMan());
					phone.setText(recruit.getPhone());
					mans.setText(recruit.getMans());
					// ctime is in seconds and Date wants milliseconds, e.g. "60" becomes 60000;
					// java.sql.Date prints as yyyy-mm-dd, and a non-numeric ctime throws
					// NumberFormatException, handled by the outer catch.
					Date date = new Date(Long.valueOf(recruit.getCtime()) * 1000);
					ctime.setText(date.toString());
					address.setText(recruit.getAddress());
					require.setText(recruit.getRequire());

					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_SHORT)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case NOLIST:
					Toast.makeText(instance, "没有微简历列表", Toast.LENGTH_LONG).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case PERROR:
					Toast.makeText(instance, "请将信息填写完整", Toast.LENGTH_LONG)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				// Reinterprets the info request's error string: 1 switches to edit mode and
				// relabels the button, 2 to 4 show a toast.
				case PASSPARAM:
					// Integer.valueOf throws NumberFormatException when error is null or
					// non-numeric, which the outer catch absorbs.
					switch (Integer.valueOf(error)) {
					case 1:
						modification.setText("提交");
						setEdit();
						break;
					case 2:
						Toast.makeText(instance, "密码不正确", Toast.LENGTH_LONG)
								.show();
						break;
					case 3:
						Toast.makeText(instance, "请将信息填写完整",
								Toast.LENGTH_LONG).show();
						break;
					case 4:
						Toast.makeText(instance, "无该条记录", Toast.LENGTH_LONG)
								.show();
						break;
					}
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case MODIFICATIONSUCCESS:
					// Codes 1 and 4 both finish the activity; 2, 3 and 5 keep it open so the user
					// can retry; any other code only hides the progress dialog.
					switch (modificationError) {
					case 1:
						Toast.makeText(instance, "恭喜您，修改成功",
								Toast.LENGTH_LONG).show();
						modification.setText("修改");
						finish();
						break;
					case 2:
						Toast.makeText(instance, "修改出错，请稍后再试",
								Toast.LENGTH_LONG).show();
						break;
					case 3:
						Toast.makeText(instance, "请将信息填写完整",
								Toast.LENGTH_LONG).show();
						break;
					case 4:
						Toast.makeText(instance, "修改成功，请等待审核",
								Toast.LENGTH_LONG).show();
						finish();
						break;
					case 5:
						Toast.makeText(instance, "密码错误，请重新输入",
								Toast.LENGTH_LONG).show();
						break;
					}
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case MODIFICATIONFAIL:
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_LONG)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case DELSUCCESS:
					// Only code 1 closes the activity; codes outside 1 to 4 just fall through to
					// hiding the progress dialog.
					switch (delError) {
					case 1:
						Toast.makeText(instance, "删除成功", Toast.LENGTH_LONG)
								.show();
						finish();
						break;
					case 2:
						Toast.makeText(instance, "密码不正确，请重试",
								Toast.LENGTH_LONG).show();
						break;
					case 3:
						Toast.makeText(instance, "请将信息填写完整",
								Toast.LENGTH_LONG).show();
						break;
					case 4:
						Toast.makeText(instance, "没有该条记录", Toast.LENGTH_LONG)
								.show();
						break;
					}
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case REFRESHSUCCESS:
					switch (refreshError) {
					case 1:
						Toast.makeText(instance, "刷新成功", Toast.LENGTH_LONG)
								.show();
						finish();
						break;
					case 2:
						Toast.makeText(instance, "密码不正确", Toast.LENGTH_LONG)
								.show();
						break;
					case 3:
						Toast.makeText(instance, "请将信息填写完整",
								Toast.LENGTH_LONG).show();
						break;
					case 4:
						Toast.makeText(instance, "没有该条记录", Toast.LENGTH_LONG)
								.show();
						break;
					case 5:
						Toast.makeText(instance, "刷新失败，请稍后再试",
								Toast.LENGTH_LONG).show();
						break;
					}
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				// Unlike the other cases, this one leaves the progress dialog as it is.
				case NO_PASSWORD://密码不能为空
					Toast.makeText(instance, "密码不能为空",
							Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		};
	};
	/**
	 * Result codes of the delete and refresh requests, assigned by DeleteClickListener and
	 * RefreshClickListener before they post DELSUCCESS or REFRESHSUCCESS.
	 */
	int delError;

	int refreshError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.tinyrecruitcontent);
			app = (MyApplication) getApplication();
			// instance must be set before the DBManager, the progress dialog and findView, which
			// use it as Context and as the click listener.
			instance = this;
			manager = new DBManager(instance);
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("载入中，请稍后");
			pro.show();
			findView();
			// The info request runs on a worker thread; the progress dialog shown above is hidden
			// by the handler when its result arrives.
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The catch also covers a manager that was never created because onCreate failed
			// earlier.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches the posting for the intent's "id" extra: error "1" fills recruit and sends SUCCESS,
	 * "2" NOLIST, "3" PERROR, "4" FAIL; any other code sends no message.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String url = app.URI + "?m=once&c=info";
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// getExtras() returns null when the intent carries no extras, and the resulting
				// NullPointerException ends in FAIL.
				String id = getIntent().getExtras().getString("id");
				params.add(new BasicNameValuePair("id", id));

				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					Log.i(TAG, result);
					JSONObject jsonObject = new JSONObject(result);
					// Kept in a field because the PASSPARAM case parses it again.
					error = jsonObject.optString("error");
					if (error.equals("1")) {
						JSONObject json = jsonObject.optJSONObject("info");
						// recruit is filled here before SUCCESS is sent, and the edit, delete and
						// refresh requests later read its id.
						recruit = new TinyRecruitListItem();
						recruit.setTitle(json.optString("title"));
						recruit.setCompanyName(json.optString("companyname"));
						recruit.setLinkMan(json.optString("linkman"));
						recruit.setPhone(json.optString("phone"));
						recruit.setMans(json.optString("mans"));
						recruit.setAddress(json.optString("address"));
						recruit.setRequire(json.optString("require"));
						recruit.setCtime(json.optString("ctime"));
						recruit.setId(json.optString("id"));
						handler.sendEmptyMessage(SUCCESS);
					} else if (error.equals("2")) {
						handler.sendEmptyMessage(NOLIST);
					} else if (error.equals("3")) {
						handler.sendEmptyMessage(PERROR);
					} else if (error.equals("4")) {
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
	 * 获取各控件
	 * */
	private void findView() {
		try {
			backButton = (Button) findViewById(R.id.back);
			backButton.setOnClickListener(instance);
			TextView textView = (TextView) findViewById(R.id.issueorlook);
			textView.setText("查看一句话招聘");
			jobName = (EditText) findViewById(R.id.jobname);
			// All fields start disabled; setEdit enables them when the user taps modify.
			jobName.setEnabled(false);
			companyName = (EditText) findViewById(R.id.companyname);
			companyName.setEnabled(false);

			linkMan = (EditText) findViewById(R.id.linkman);
			linkMan.setEnabled(false);

			phone = (EditText) findViewById(R.id.phone);
			phone.setEnabled(false);
			mans = (EditText) findViewById(R.id.mans);
			mans.setEnabled(false);
			ctime = (TextView) findViewById(R.id.ctime);
			// Disabled views receive no clicks, so the date picker opens only after setEdit
			// enables ctime.
			ctime.setOnClickListener(instance);
			ctime.setEnabled(false);
			address = (EditText) findViewById(R.id.address);
			address.setEnabled(false);
			require = (EditText) findViewById(R.id.require);
			require.setEnabled(false);
			fabu = (Button) findViewById(R.id.fabu);
			// The publish button is hidden because this screen works on an existing posting.
			fabu.setVisibility(View.GONE);
			modification = (Button) findViewById(R.id.modification);
			// The button's label doubles as the modify/submit state that onClick compares against.
			modification.setText("修改");
			modification.setOnClickListener(instance);
			deleteButton = (Button) findViewById(R.id.delete);
			deleteButton.setOnClickListener(instance);

			refresh = (Button) findViewById(R.id.refresh);
			refresh.setOnClickListener(instance);
			// 此处作用是，点击文本输入框后输入框下方会出现editview获得焦点时有的按钮，
			// 现在让显示这个按钮的空间先获得焦点，平时隐藏不可见
			TextView config_hidden = (TextView) findViewById(R.id.config_hidden);
			config_hidden.requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置文本输入框可编辑
	 * */
	private void setEdit() {
		// Called both from the modify tap and from the PASSPARAM case with error 1.
		try {
			jobName.setEnabled(true);
			companyName.setEnabled(true);
			linkMan.setEnabled(true);
			phone.setEnabled(true);
			mans.setEnabled(true);
			ctime.setEnabled(true);
			address.setEnabled(true);
			require.setEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读数组
	 */
	public String[] getSharedPreference(String s) {
		// Reads a "#"-separated list stored under key s; e.g. "a#b#" splits to ["a","b"], since
		// split drops trailing empty strings.
		SharedPreferences sp = this.getSharedPreferences("shuzu",
				MODE_PRIVATE);
		String divider = "#";
		String s_info = sp.getString(s, "");
		String[] after_split = s_info.split(divider);
		return after_split;
	}

	/**
	 * 显示时间
	 * */
	private void showDate(final TextView textView) {
		try {
			// Seeds the picker with cal's current values, so reopening it shows the last chosen
			// day.
			new DatePickerDialog(instance, getDateSetListener(textView), cal
					.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH)).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得OnDateSetListener
	 * */
	private DatePickerDialog.OnDateSetListener getDateSetListener(final TextView textView) {
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				try {
					// monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged;
					// the yyyy-MM-dd pattern prints it one-based, e.g. 0 becomes "01".
					cal.set(Calendar.YEAR, year);
					cal.set(Calendar.MONTH, monthOfYear);
					cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					updateDate(textView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		return dateListener;
	}

	/**
	 * 设置所选时间
	 * */
	@SuppressLint("SimpleDateFormat")
	private void updateDate(final TextView textView) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dateString = sdf.format(cal.getTime()).toString();
			textView.setText(dateString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// A new password dialog is built on every tap, even for back and ctime, replacing
			// dialog and password; the delete and refresh listeners read these fields when
			// confirmed, so they see the dialog just shown.
			view = View.inflate(instance, R.layout.testpassworf, null);
			dialog = new Dialog(instance, R.style.ResumeDialog);
			password = (EditText) view.findViewById(R.id.password);
			sureButton = (Button) view.findViewById(R.id.sure);
			cancelButton = (Button) view.findViewById(R.id.cancel);
			dialog.setContentView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.modification:
				// The first tap enables the fields and relabels the button; the second shows the
				// password dialog, whose confirm sends the edit.
				if (modification.getText().toString().equals("修改")) {
					setEdit();
					modification.setText("提交");
				} else if (modification.getText().toString().equals("提交")) {

					dialog.show();
					sureButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Reads every field's current text on the worker thread and posts it
							// with the password, a safekey and recruit's id to the edit action.
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										HttpClient client = app.getHttpClient();
										String url = app.URI
												+ "?m=once&c=edit";
										HttpPost request = new HttpPost(url);
										List<NameValuePair> params = new ArrayList<NameValuePair>();
										String passString = password.getText()
												.toString().trim();
										params.add(new BasicNameValuePair(
												"password", passString));
										String safekey = DES2.encode("YOUR_KEY",
												"YOUR_KEY");
										params.add(new BasicNameValuePair(
												"safekey", safekey));
										/** 获取各参数 */
										String jobNameString = jobName.getText()
												.toString().trim();
										params.add(new BasicNameValuePair(
												"title", jobNameString));
										String mansString = mans.getText()
												.toString().trim();
										params.add(new BasicNameValuePair(
												"mans", mansString));
										String requireString = require.getText()
												.toString().trim();
										params.add(new BasicNameValuePair(
												"require", requireString));
										String companyNameString = companyName
												.getText().toString().trim();
										params.add(new BasicNameValuePair(
												"companyname",
												companyNameString));
										String phoneString = phone.getText()
												.toString().trim();
										params.add(new BasicNameValuePair(
												"phone", phoneString));
										String linkManString = linkMan.getText()
												.toString().trim();
										params.add(new BasicNameValuePair(
												"linkman", linkManString));
										String addressString = address.getText()
												.toString().trim();
										params.add(new BasicNameValuePair(
												"address", addressString));

										String idString = recruit.getId().trim();
										params.add(new BasicNameValuePair("id",
												idString));
										request.setEntity(new UrlEncodedFormEntity(
												params, "UTF-8"));
										HttpResponse response = client
												.execute(request);
										if (response.getStatusLine()
												.getStatusCode() == 200) {
											HttpEntity entity = response
													.getEntity();
											String result = EntityUtils
													.toString(entity);
											Log.i(TAG, result);
											JSONObject jsonObject = new JSONObject(
													result);
											// Assigned before MODIFICATIONSUCCESS is sent; an
											// absent or non-numeric "error" throws and is reported
											// as MODIFICATIONFAIL.
											modificationError = Integer
													.valueOf(jsonObject
															.optString("error"));
											handler.sendEmptyMessage(MODIFICATIONSUCCESS);
										} else {
											response.getEntity().consumeContent();
											handler.sendEmptyMessage(MODIFICATIONFAIL);
										}
									} catch (Exception e) {
										handler.sendEmptyMessage(MODIFICATIONFAIL);
										e.printStackTrace();
									}

								}

							}).start();
							// Shown on the UI thread as soon as the thread starts; the handler
							// hides it when a result message arrives.
							pro.show();
						}
					});
					cancelButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});

				}
				break;
			case R.id.delete:
				dialog.show();
				// Confirming posts the delete through DeleteClickListener, which reads this
				// activity's password field and recruit.
				sureButton.setOnClickListener(new DeleteClickListener(TinyRecruitContent.this));
				cancelButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				break;
			case R.id.refresh:
				dialog.show();
				// RefreshClickListener also closes the password dialog and shows the progress
				// dialog on tap.
				sureButton.setOnClickListener(new RefreshClickListener(TinyRecruitContent.this));
				cancelButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				break;
			case R.id.ctime:
				// Reached only once setEdit has enabled ctime.
				showDate(ctime);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
