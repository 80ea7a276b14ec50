/*
 * Shows one micro resume fetched from the server by the id passed in the launching intent, and
 * lets the user edit or delete it after a password check. onCreate shows a progress dialog and
 * starts a worker thread. Each network call runs on its own thread, stores its result in a field
 * (resume, error, modificationError, delError) and posts a message code to handler, which updates
 * the views on the main thread and closes the dialog. The modification button's label acts as the
 * mode: "修改" opens the password dialog, a reply of error 1 switches the label to "提交" and unlocks
 * the fields, and the next press posts the edited values. Deletion likewise asks for the password
 * and posts it with the id.
 */
package com.belrevik.oao8.tinyresume;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;
import com.belrevik.oao8.util.DES2;

import java.util.ArrayList;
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

public class TinyResumContent extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Message codes posted to handler by the worker threads; each case there reads the field its
	 * thread wrote before posting. DELSUCCESS and MODIFICATIONSUCCESS mean only that the server
	 * answered with HTTP 200, and the parsed error field picks the outcome.
	 */
	private static final int DELSUCCESS = 8;
	protected static final int FAIL = 2;
	protected static final int MODIFICATIONFAIL = 7;
	protected static final int MODIFICATIONSUCCESS = 6;
	protected static final int NOLIST = 3;
	protected static final int PASSPARAM = 5;
	protected static final int PERROR = 4;
	protected static final int SUCCESS = 1;

	/**
	 * Set in onCreate and used as the Context for toasts, dialogs and the DBManager, and as the
	 * click and check listener.
	 */
	private static TinyResumContent instance;
	MyApplication app;
	private final static String TAG = "TinyResumContent";

	private LinearLayout expLayout;
	private EditText passwordEditText;
	private EditText passEditText;
	private Button modification;
	private Button backButton, deleteButton;
	private TextView showExp;

	TinyResumListItem resume;
	EditText nameEditText;
	RadioGroup sexGroup;
	String sexId;
	private RadioButton manRadio, womanRadio;
	private String[] expId;
	private DBManager manager;
	EditText jobEditText;
	EditText mobileEditText;
	EditText productionEditText;
	private Spinner expSpinner;
	/**
	 * Raw experience id from the server, kept because showExp holds only the text looked up for
	 * it; the submit request sends this id as exp.
	 */
	private String idString;
	private CustomProgressDialog pro;
	/**
	 * Written by worker threads and read by handler after the matching message: error for the
	 * password check, modificationError for edit, delError for delete.
	 */
	private String error;
	int modificationError;
	private int delError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.tinyresumecontent);
			app = (MyApplication) getApplication();
			instance = this;
			manager = new DBManager(instance);
			// The progress dialog is shown before the load thread starts, and handler cancels it
			// for every result, so it stays up until the details arrive or fail.
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("载入中，请稍后");
			pro.show();
			findView();
			// The load runs off the main thread because the HTTP call blocks; results come back
			// through handler.
			new Thread(runnable).start();// 获取微简历明细
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Closes the DBManager opened in onCreate, which handler uses to look up the
			// experience text.
			manager.close();// 释放连接
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds views and disables every input so the resume is read-only until the password check
	 * passes and setEdit re-enables them.
	 */
	private void findView() {
		try {

			backButton = (Button) findViewById(R.id.back);
			backButton.setOnClickListener(instance);

			nameEditText = (EditText) findViewById(R.id.name);
			nameEditText.setEnabled(false);

			sexGroup = (RadioGroup) findViewById(R.id.sexgroup);
			sexGroup.setEnabled(false);

			manRadio = (RadioButton) findViewById(R.id.man);
			manRadio.setEnabled(false);

			womanRadio = (RadioButton) findViewById(R.id.woman);
			womanRadio.setEnabled(false);

			expLayout = (LinearLayout) findViewById(R.id.exp_layout);
			expLayout.setEnabled(false);

			showExp = (TextView) findViewById(R.id.showexp);
			showExp.setEnabled(false);

			jobEditText = (EditText) findViewById(R.id.job);
			jobEditText.setEnabled(false);

			mobileEditText = (EditText) findViewById(R.id.mobile);
			mobileEditText.setEnabled(false);

			productionEditText = (EditText) findViewById(R.id.production);
			productionEditText.setEnabled(false);

			// The fabu button of the layout is hidden here, leaving modification and delete as the
			// actions.
			Button fabu = (Button) findViewById(R.id.fabu);
			fabu.setVisibility(View.GONE);

			modification = (Button) findViewById(R.id.modification);
			// This label is the mode flag read in onClick; it must be exactly "修改" for the
			// password dialog to open.
			modification.setText("修改");
			modification.setOnClickListener(instance);

			deleteButton = (Button) findViewById(R.id.delete);
			deleteButton.setOnClickListener(instance);
			
			TextView config_hidden = (TextView) findViewById(R.id.config_hidden);
			// Giving focus to this hidden view keeps it off the edit fields when the screen opens.
			config_hidden.requestFocus();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 开放修改
	private void setEdit() {
		// Reverses the disabling in findView for the same inputs; called only from handler when
		// the password check returns error 1.
		try {
			nameEditText.setEnabled(true);

			sexGroup.setEnabled(true);

			manRadio.setEnabled(true);

			womanRadio.setEnabled(true);

			expLayout.setEnabled(true);

			showExp.setEnabled(true);

			jobEditText.setEnabled(true);

			mobileEditText.setEnabled(true);

			productionEditText.setEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a '#'-joined string from the "shuzu" preferences and splits it, so "a#b" gives
	 * {"a","b"}; a missing key gives "" and thus an array holding one empty string.
	 */
	public String[] getSharedPreference(String param) {
		/** 根据 sharedpreference名字 获取保存在本地的值 */
		String name = "shuzu";
		String divider = "#";
		SharedPreferences settings = getSharedPreferences(name, 0);
		String data = settings.getString(param, "");
		return data.split(divider);
	}

	/**
	 * 获取简历详细
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			try {
				HttpClient client = app.getHttpClient();// 获取全局httpclient
				String url = app.Api + "?m=tiny&c=show";
				HttpPost post = new HttpPost(url);
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				String safekey = DES2.encode(app.Des, app.Des);
				param.add(new BasicNameValuePair("safekey", safekey));
				// The intent must carry an "id" string extra; if it has no extras at all,
				// getExtras() returns null, the call throws and the catch posts FAIL.
				String id = getIntent().getExtras()
						.getString("id");

				param.add(new BasicNameValuePair("id", id));
				post.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
				HttpResponse response = client.execute(post);
				// Only status 200 is parsed; any other status has its body consumed, releasing the
				// shared client's connection, and posts FAIL.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String html = EntityUtils.toString(entity);
					System.out.println(html);
					JSONObject object = new JSONObject(html);
					// resume is filled completely on this thread before SUCCESS is posted, so
					// handler reads a complete object; optString gives "" for a missing key, so
					// absent fields show as empty text.
					resume = new TinyResumListItem();
					resume.setId(id);

					String name = object.optString("title").trim();// 简历名
					String sex = object.optString("sex").trim();// 性别
					String exp = object.optString("exp").trim();// 经验
					String job = object.optString("job").trim();
					String mobile = object.optString("mobile").trim();
					String production = object.optString("production").trim();

					resume.setName(name);
					resume.setSex(sex);
					resume.setExp(exp);
					resume.setJob(job);
					resume.setMobile(mobile);
					resume.setProduction(production);
					handler.sendEmptyMessage(SUCCESS);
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

	Handler handler = new Handler() {

		// Runs on the main thread, so all view updates for the worker threads happen here.
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:

					nameEditText.setText(resume.getName());

					// The server codes sex as "6" or "7", the same codes the submit request sends
					// for the 男 and 女 labels; any other value leaves both buttons unchecked.
					if (resume.getSex().equals("6")) {
						manRadio.setChecked(true);
					} else if (resume.getSex().equals("7")) {
						womanRadio.setChecked(true);
					}
					// The listener is attached after the initial check, so setting the button from
					// server data does not reach onCheckedChanged.
					sexGroup.setOnCheckedChangeListener(instance);

					// Looks up display text for the experience id in the local database under
					// "user"; the id itself is kept in idString for submitting.
					String expText = manager.query(resume.getExp(), "user");
					idString = resume.getExp();
					showExp.setText(expText);

					jobEditText.setText(resume.getJob());

					mobileEditText.setText(resume.getMobile());

					productionEditText.setText(resume.getProduction());

					// Every case checks isShowing because the edit and delete flows post to
					// handler without showing pro again.
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;

				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;

				case NOLIST:
					Toast.makeText(instance, "没有微简历列表", Toast.LENGTH_SHORT).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;

				case PERROR:
					Toast.makeText(instance, "参数错误", Toast.LENGTH_SHORT).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;

				// 修改之前判断密码
				case PASSPARAM:

					// error is the raw string from the pass reply, and a non-numeric value throws
					// NumberFormatException, handled by the catch at the end. Example: "1" sets
					// the label to "提交" and unlocks the fields, so the next press of the button
					// submits.
					switch (Integer.valueOf(error)) {

					case 1:
						modification.setText("提交");
						setEdit();
						break;

					case 2:
						Toast.makeText(instance, "密码不正确", Toast.LENGTH_SHORT)
								.show();
						break;

					case 3:
						Toast.makeText(instance, "参数错误", Toast.LENGTH_SHORT)
								.show();
						break;

					case 4:
						Toast.makeText(instance, "无该条记录", Toast.LENGTH_SHORT)
								.show();
						break;

					default:
						break;
					}
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;

				case MODIFICATIONSUCCESS:

					// Codes 1 and 4 both close the screen after the edit; 2 and 3 leave it open
					// with the fields still editable and the label still "提交", so the user can
					// retry.
					switch (modificationError) {

					case 1:
						Toast.makeText(instance, "恭喜您，修改成功",
								Toast.LENGTH_SHORT).show();
						finish();
						break;

					case 2:
						Toast.makeText(instance, "修改出错，请稍后再试",
								Toast.LENGTH_SHORT).show();
						break;

					case 3:
						Toast.makeText(instance, "参数错误", Toast.LENGTH_SHORT)
								.show();
						break;

					case 4:
						Toast.makeText(instance, "修改成功，请等待审核",
								Toast.LENGTH_SHORT).show();
						finish();
						break;

					default:
						break;
					}
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;

				case MODIFICATIONFAIL:
					Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;

				case DELSUCCESS:
					// Only code 1 closes the screen; a wrong password (2) keeps it open, and
					// pressing delete again opens a fresh dialog.
					switch (delError) {

					case 1:
						Toast.makeText(instance, "删除成功", Toast.LENGTH_SHORT)
								.show();
						finish();
						break;

					case 2:
						Toast.makeText(instance, "密码不正确，请重试",
								Toast.LENGTH_SHORT).show();
						break;

					case 3:
						Toast.makeText(instance, "参数出错", Toast.LENGTH_SHORT)
								.show();
						break;

					case 4:
						Toast.makeText(instance, "没有该条记录", Toast.LENGTH_SHORT)
								.show();
						break;

					default:
						break;

					}

					if (pro.isShowing()) {
						pro.cancel();
					}
					break;

				default:
					break;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Dispatches the back, modification and delete buttons; the modification branch is chosen by
	 * the button's current label.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;

			// 修改
			case R.id.modification:

				if (modification.getText().toString().equals("修改")) {
					// Builds a fresh password dialog from the testpassworf layout on each press.
					final View textEntryView = View.inflate(instance,
							R.layout.testpassworf, null);
					final Dialog dialog = new Dialog(instance,
							R.style.ResumeDialog);
					final EditText password = (EditText) textEntryView
							.findViewById(R.id.password);
					Button sureButton = (Button) textEntryView
							.findViewById(R.id.sure);
					Button cancelButton = (Button) textEntryView
							.findViewById(R.id.cancel);
					sureButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The check runs on a new thread, and the dialog is cancelled right
							// after the thread starts, without waiting for the reply.
							new Thread(new Runnable() {

								@SuppressWarnings("deprecation")
								@Override
								public void run() {
									try {
										HttpClient client = app
												.getHttpClient();// 获取全局httpclient
										String url = app.Api
												+ "?m=tiny&c=pass";
										HttpPost post = new HttpPost(url);
										List<NameValuePair> param = new ArrayList<NameValuePair>();

										String safekey = DES2.encode(app.Des,
												app.Des);
										param.add(new BasicNameValuePair(
												"safekey", safekey));

										// resume is set by the load runnable; pressing before the
										// load has finished makes getId throw, and the catch posts
										// FAIL.
										String id = resume.getId();
										param.add(new BasicNameValuePair("id",
												id));

										String passString = password.getText()
												.toString().trim();
										param.add(new BasicNameValuePair(
												"password", passString));

										post.setEntity(new UrlEncodedFormEntity(
												param, "UTF-8"));
										HttpResponse response = client
												.execute(post);
										if (response.getStatusLine()
												.getStatusCode() == 200) {
											HttpEntity entity = response
													.getEntity();
											String html = EntityUtils
													.toString(entity);
											System.out.println("password"
													+ html);

											JSONObject object = new JSONObject(
													html);
											// Only the raw error string is stored; handler turns
											// it into an outcome in the PASSPARAM case.
											error = object.optString("error");
											handler.sendEmptyMessage(PASSPARAM);
										} else {
											response.getEntity().consumeContent();
											handler.sendEmptyMessage(FAIL);
										}
									} catch (Exception e) {
										handler.sendEmptyMessage(FAIL);
										e.printStackTrace();
									}
								}
							}).start();
							dialog.cancel();
						}
					});
					cancelButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});

					dialog.setContentView(textEntryView);
					dialog.show();
					// 提交
				} else if (modification.getText().toString().equals("提交")) {
					new Thread(new Runnable() {

						@SuppressWarnings("deprecation")
						@Override
						public void run() {
							try {
								HttpClient client = app.getHttpClient();// 获取全局httpclient
								String url = app.Api + "?m=tiny&c=edit";
								HttpPost post = new HttpPost(url);
								List<NameValuePair> param = new ArrayList<NameValuePair>();

								String safekey = DES2.encode(app.Des, app.Des);
								param.add(new BasicNameValuePair("safekey",
										safekey));

								String id = resume.getId();
								param.add(new BasicNameValuePair("id", id));

								String name = nameEditText.getText().toString()
										.trim();
								param.add(new BasicNameValuePair("title", name));

								// The checked button's label chooses the sex code: 男 sends "6", 女
								// sends "7", and any other label sends no sex field. With nothing
								// checked the id is -1, findViewById returns null, and the
								// exception posts MODIFICATIONFAIL.
								Button rb = (Button) findViewById(sexGroup
										.getCheckedRadioButtonId());
								String sex = rb.getText().toString().trim();
								if (sex.equals("男")) {
									param.add(new BasicNameValuePair("sex", "6"));
								} else if (sex.equals("女")) {
									param.add(new BasicNameValuePair("sex", "7"));
								}

								// idString still holds the experience id loaded from the server.
								param.add(new BasicNameValuePair("exp",
										idString));

								String job = jobEditText.getText().toString()
										.trim();
								param.add(new BasicNameValuePair("job", job));

								String mobile = mobileEditText.getText()
										.toString().trim();
								param.add(new BasicNameValuePair("mobile",
										mobile));

								String production = productionEditText.getText()
										.toString().trim();
								param.add(new BasicNameValuePair("production",
										production));

								post.setEntity(new UrlEncodedFormEntity(param,
										"UTF-8"));
								HttpResponse response = client.execute(post);
								if (response.getStatusLine().getStatusCode() == 200) {
									HttpEntity entity = response.getEntity();
									String html = EntityUtils.toString(entity);
									JSONObject object = new JSONObject(html);
									// A missing or non-numeric error value makes Integer.valueOf
									// throw, and the catch posts MODIFICATIONFAIL.
									modificationError = Integer.valueOf(object
											.optString("error").trim());
									handler.sendEmptyMessage(MODIFICATIONSUCCESS);
								} else {
									// Edit failures post MODIFICATIONFAIL, while the pass and
									// delete flows post FAIL; both show the same network toast.
									response.getEntity().consumeContent();
									handler.sendEmptyMessage(MODIFICATIONFAIL);
								}
							} catch (Exception e) {
								handler.sendEmptyMessage(MODIFICATIONFAIL);
								e.printStackTrace();
							}
						}
					}).start();
				}
				break;

			// 删除
			case R.id.delete:
				// Same password dialog as the modification branch, but the reply goes to the del
				// endpoint and into delError.
				final View textEntryView2 = View.inflate(instance,
						R.layout.testpassworf, null);
				final Dialog dialog2 = new Dialog(instance, R.style.ResumeDialog);
				final EditText password2 = (EditText) textEntryView2
						.findViewById(R.id.password);
				Button sureButton2 = (Button) textEntryView2
						.findViewById(R.id.sure);
				Button cancelButton2 = (Button) textEntryView2
						.findViewById(R.id.cancel);
				cancelButton2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog2.cancel();
					}
				});
				sureButton2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new Thread(new Runnable() {

							@SuppressWarnings("deprecation")
							@Override
							public void run() {
								try {
									HttpClient client = app.getHttpClient();// 获取全局httpclient
									String url = app.Api + "?m=tiny&c=del";
									HttpPost post = new HttpPost(url);
									List<NameValuePair> param = new ArrayList<NameValuePair>();

									String safekey = DES2.encode(app.Des,
											app.Des);
									param.add(new BasicNameValuePair("safekey",
											safekey));

									String id = resume.getId();
									param.add(new BasicNameValuePair("id", id));

									String passString = password2.getText()
											.toString().trim();
									param.add(new BasicNameValuePair("password",
											passString));

									post.setEntity(new UrlEncodedFormEntity(
											param, "UTF-8"));
									HttpResponse response = client
											.execute(post);
									if (response.getStatusLine()
											.getStatusCode() == 200) {
										HttpEntity entity = response
												.getEntity();
										String html = EntityUtils
												.toString(entity);
										System.out.println("password" + html);

										JSONObject object = new JSONObject(html);
										// Parsed on the worker thread, so a non-numeric error
										// throws and posts FAIL instead of DELSUCCESS.
										delError = Integer.valueOf(object
												.optString("error"));
										handler.sendEmptyMessage(DELSUCCESS);
									} else {
										response.getEntity().consumeContent();
										handler.sendEmptyMessage(FAIL);
									}
								} catch (Exception e) {
									handler.sendEmptyMessage(FAIL);
									e.printStackTrace();
								}
							}
						}).start();
						dialog2.cancel();
					}
				});

				dialog2.setContentView(textEntryView2);
				dialog2.show();
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Required by the listener interface; the sex choice is read from the group at submit time, so
	 * nothing is done here.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}
}
