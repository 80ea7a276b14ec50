/*
 * Edits a resume's job-seeking intention. It edits an existing resume when the launching intent
 * carries an "id" extra, and builds a new one otherwise. Each choice is made on a separate screen:
 * city, industry, function, or UserInfo for salary, type and report. When this screen comes back,
 * onRestart reads the preference files and the application's function list to refresh the labels,
 * falling back to the resume fetched at start. Loading and saving run on plain threads that call
 * ajax_resume.php and report to the handler with FAIL, SUCCESS or PRE_SUCCESS. The six pick files
 * are cleared on back and after a successful save, and the job file and the function list are
 * cleared on destroy.
 */
package com.belrevik.oao8.createresume;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.functioninfo.Function;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.resume.ResumeCenter;
import com.belrevik.oao8.resume.ResumePersonInfo;
import com.belrevik.oao8.searchjob.City;
import com.belrevik.oao8.searchjob.Industry;
import com.belrevik.oao8.userinfo.UserInfo;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.Configs;
import com.belrevik.oao8.util.CustomProgressDialog;
import com.belrevik.oao8.util.JsonTools;

import org.json.JSONObject;

import java.util.List;

public class Purpose extends BaseActivity implements View.OnClickListener {
	private DBManager manager;
	/**
	 * Message codes for handler: the worker threads send FAIL on any exception or a false result,
	 * SUCCESS after a save reply, and PRE_SUCCESS once the resume has been loaded.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int SAERROR = 2;
	protected static final int PRE_SUCCESS = 3;
	/**
	 * Set in onCreate and used as the Context for toasts, dialogs, intents and click listeners;
	 * being static, it holds the screen created last.
	 */
	private static Purpose instance;
	EditText resumeName;// 简历名称
	private Intent intent;
	private LinearLayout hyLayout, job_classidLayout, addressLayout,
			salaryLayout, typeLayout, reportLayout;
	private TextView salary, type, report, hangYe, address;
	private TextView jobTextView;
	/**
	 * resumeId comes from the "id" extra and stays null for a new resume; numresume is taken from
	 * the save reply and stored under purposenumresume.
	 */
	String resumeId, numresume;
	private CustomProgressDialog pro=null;
	/**
	 * Function picks shared through MyApplication; setValue looks each entry up in the function
	 * table, and save joins the entries into job_classid.
	 */
	List<String> functionList = null;
	private Button saveButton,backButton;
	/**
	 * Status code from the save reply, written by the save thread before it posts SUCCESS; the
	 * handler reads it to choose the toast and what follows.
	 */
	int saveError;
	private TextView tv_title;// 自定义标题栏
	ResumePersonInfo rpi = null;// resumepersoninfo实体类对象
	MyApplication app;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL:
					// 失败.
					Toast.makeText(instance, "网络异常，请稍后", Toast.LENGTH_SHORT).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case SUCCESS:
					// Codes come from the save reply: 1 saved, 2 save failed, 3 incomplete fields,
					// 4 resume limit reached; any other value shows nothing and only closes the
					// dialog.
					switch (saveError) {
					case 1:
						// Stores the server's numresume, then clears every pick file so the next
						// visit starts with no leftover choices.
						SharedPreferences sp = getSharedPreferences(
								"numresume", Context.MODE_PRIVATE);
						Editor editor = sp.edit();
						editor.putString("purposenumresume", numresume);
						editor.commit();
						Toast.makeText(instance, "保存成功", Toast.LENGTH_SHORT).show();

						SharedPreferences industrySp = getSharedPreferences(
								"industry", Context.MODE_PRIVATE);
						SharedPreferences functionSp = getSharedPreferences(
								"function", Context.MODE_PRIVATE);
						SharedPreferences citySp = getSharedPreferences("city",
								Context.MODE_PRIVATE);
						SharedPreferences salarySp = Purpose.this
								.getSharedPreferences(
										"user_salary",
										Context.MODE_PRIVATE);
						SharedPreferences typeSp = Purpose.this
								.getSharedPreferences(
										"user_type",
										Context.MODE_PRIVATE);
						SharedPreferences reportSp = Purpose.this
								.getSharedPreferences(
										"user_report",
										Context.MODE_PRIVATE);

						industrySp.edit().clear().commit();
						functionSp.edit().clear().commit();
						citySp.edit().clear().commit();
						salarySp.edit().clear().commit();
						typeSp.edit().clear().commit();
						reportSp.edit().clear().commit();

						// A non-null resumeId means an existing resume was being edited, so this only
						// returns. A new resume opens the resume center instead.
						if (resumeId != null) {
							System.err.println("哈哈哈哈");
							finish();
						} else {
							finish();
							startActivity(new Intent(instance,
									ResumeCenter.class));
						}
						break;
					case 2:
						Toast.makeText(instance, "保存失败，请重试", Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(instance, "信息填写不完整，请正确填写", Toast.LENGTH_SHORT).show();
						break;
					case 4:
						Toast.makeText(instance, "对不起，您的简历数已超过系统设置", Toast.LENGTH_SHORT).show();
						break;
					}

					// The dialog is closed after every saveError value, unknown ones included.
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case PRE_SUCCESS:
					// rpi was assigned by the load thread before this message was posted, so
					// setPreValue can read it here.
					setPreValue();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purpose);
		// Set first, because findView, setClick and the handler all rely on it.
		instance = this;
		try {
			app = (MyApplication) getApplication();

			manager = new DBManager(instance);
			functionList = app.getList();
			// findView reads resumeId from the intent, so it must run before the check below, and
			// setClick needs the views it finds.
			findView();
			setClick();
			// Only an existing resume is fetched; for a new one no dialog is made and the labels
			// stay empty until picks are made.
			if (resumeId != null) {
				pro = CustomProgressDialog.createDialog(instance);
				pro.setMessage("加载中，请稍后!");
				pro.show();
				new Thread(runnable).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// The list is fetched again from the application before the labels are redrawn, so
			// picks made on another screen are shown.
			functionList = app.getList();

			setValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			manager.close();
			
			// Clears the job file and empties the shared function list, writing it back so the
			// application holds an empty list instead of this visit's picks.
			SharedPreferences jobSp = getSharedPreferences("job",
							Context.MODE_PRIVATE);
			
					Editor editor = jobSp.edit();
					editor.clear();
					editor.commit();
			functionList.clear();
			app.setList(functionList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 给控件赋值
	private void setValue() {
		// Each label prefers the pick saved in its preference file and falls back to the loaded
		// resume only when editing, so a fresh pick wins over server data; for a new resume with
		// no pick the label is left unchanged.
		try {
			SharedPreferences industrySp = getSharedPreferences("industry",
					Context.MODE_PRIVATE);
			if (industrySp.getString("industry", "") == null
					|| industrySp.getString("industry", "").equals("")) {
				if (resumeId != null) {
					hangYe.setText(manager.query(
							rpi.getHy(), "industry")
							+ " ");
				}
			} else {
				hangYe.setText(industrySp.getString("industry", ""));
			}

			// Entries are looked up in the function table and joined with commas; for two entries
			// the loop builds "A,B," and deleteCharAt drops the last comma to give "A,B".
			if (functionList.size() > 0) {
				System.err.println("长度：" + functionList.size());
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < functionList.size(); i++) {
					sb = sb.append(
							manager.query(functionList.get(i), "function"))
							.append(",");
				}
				sb.deleteCharAt(sb.length() - 1);
				jobTextView.setText(sb.toString());
				System.err.println("job_classid:" + sb.toString());
			} else {
				// With no picks and no loaded resume the job label is left as it is.
				if (rpi == null) {

				} else {
					String[] arry = rpi.getJob_classid().split(",");
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < arry.length; i++) {
						sb.append(manager.query(
								arry[i], "function"))
								.append(",");
					}
					sb.deleteCharAt(sb.length() - 1);
					jobTextView.setText(sb.toString() + " ");
				}
			}

			SharedPreferences citySp = getSharedPreferences("city",
					Context.MODE_PRIVATE);
			if (!citySp.getString("province", "").equals("")
					&& !citySp.getString("city", "").equals("")) {
				// When the province and city names match, the name is shown once; otherwise they
				// are joined with no separator, so province P and city C show as "PC".
				if (citySp.getString("province", "").equals(
						citySp.getString("city", ""))) {
					address.setText(citySp.getString("city", ""));
				} else {
					address.setText(citySp.getString(
							"province", "")
							+ citySp.getString("city", ""));
				}

			} else if (resumeId != null) {
				// Same rule as above, using the names looked up from the resume's province and
				// city ids.
				if (manager.query(
						rpi.getProvinceid(),
						"city").equals(
						manager.query(
								rpi.getCityid(),
								"city"))) {
					address.setText(manager
							.query(rpi
									.getCityid(),
									"city"));
				} else {
					address.setText(manager
							.query(rpi
									.getProvinceid(),
									"city")
							+ manager.query(
									rpi.getCityid(),
									"city"));
				}
			}

			SharedPreferences salarySp = this.getSharedPreferences(
					"user_salary",
					Context.MODE_PRIVATE);
			// Salary, type and report follow one pattern: a stored pick is shown as is, otherwise
			// the resume's id is looked up in the user table.
			if (!salarySp.getString("user_salary",
					"").equals("")) {
				salary.setText(salarySp.getString(
						"user_salary", ""));
			} else if (resumeId != null) {
				salary.setText(manager.query(
						rpi.getSalary(), "user"));
			}

			SharedPreferences typeSp = this.getSharedPreferences(
					"user_type",
					Context.MODE_PRIVATE);
			if (!typeSp.getString("user_type", "")
					.equals("")) {
				type.setText(typeSp.getString(
						"user_type", ""));
			} else if (resumeId != null) {
				type.setText(manager.query(
						rpi.getType(), "user"));
			}

			SharedPreferences reportSp = this.getSharedPreferences(
					"user_report",
					Context.MODE_PRIVATE);
			if (!reportSp.getString("user_report",
					"").equals("")) {
				report.setText(reportSp.getString(
						"user_report", ""));
			} else if (resumeId != null) {
				report.setText(manager.query(
						rpi.getReport(), "user"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills every label from the fetched resume: the name comes from the "purpose" extra, the rest
	 * are looked up by id, and the address joins the province, city and third-level names. One try
	 * covers all of it, so an exception stops at the failing label and later labels stay unset.
	 */
	private void setPreValue() {
		try {
			resumeName.setText(intent.getStringExtra("purpose"));
			System.out.println("行业" + rpi.getHy() + " ");
			hangYe.setText(manager.query(
					rpi.getHy(), "industry")
					+ " ");
			String[] arry = rpi.getJob_classid().split(",");
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < arry.length; i++) {
				sb.append(manager.query(
						arry[i], "function")).append(",");
			}
			// Drops the comma after the last function name.
			sb.deleteCharAt(sb.length() - 1);
			jobTextView.setText(sb.toString() + " ");
			System.out.println("地点" + rpi.getProvinceid());
			address.setText(manager.query(
					rpi.getProvinceid(), "city")
					+ manager.query(rpi.getCityid(),
							"city")
					+ manager.query(
							rpi.getThree_cityid(),
							"city") + " ");
			System.out.println("薪水" + rpi.getSalary());
			salary.setText(manager.query(
					rpi.getSalary(), "user")
					+ " ");
			System.out.println("性质" + rpi.getType());
			type.setText(manager.query(
					rpi.getType(), "user")
					+ " ");
			System.out.println("时间" + rpi.getReport());
			report.setText(manager.query(
					rpi.getReport(), "user")
					+ " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 查询简历信息
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Runs on its own thread; rpi is assigned before PRE_SUCCESS is posted, and any
			// failure posts FAIL, leaving rpi as it was.
			try {
				rpi = JsonTools.getResumePersonInfo(Configs.runServer
						+ "mobile/ajax_resume.php?uid="
						+ MyApplication.getInstance(instance).getUid()
						+ "&type=resumeinfo&id=" + resumeId);
				handler.sendEmptyMessage(PRE_SUCCESS);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
				return;
			}
		}
	};

	/**
	 * Reads resumeId and the title from the launching intent and looks up the views; onCreate
	 * calls it before setClick.
	 */
	private void findView() {
		try {
			intent = this.getIntent();
			// A missing "id" extra leaves resumeId null, which every later step treats as a new resume.
			resumeId = intent.getStringExtra("id");

			tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setText(intent.getStringExtra("title"));

			resumeName = (EditText) findViewById(R.id.resumuname);
			hangYe = (TextView) findViewById(R.id.hangye);
			jobTextView = (TextView) findViewById(R.id.job_classid);
			address = (TextView) findViewById(R.id.address);
			salary = (TextView) findViewById(R.id.salary);
			type = (TextView) findViewById(R.id.type);
			report = (TextView) findViewById(R.id.report);
			hyLayout = (LinearLayout) findViewById(R.id.hangye_layout);
			job_classidLayout = (LinearLayout) findViewById(R.id.job_classid_layout);
			addressLayout = (LinearLayout) findViewById(R.id.address_layout);
			salaryLayout = (LinearLayout) findViewById(R.id.salary_layout);
			typeLayout = (LinearLayout) findViewById(R.id.type_layout);
			reportLayout = (LinearLayout) findViewById(R.id.report_layout);
			saveButton = (Button) findViewById(R.id.save);
			backButton = (Button) findViewById(R.id.back);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setClick() {
		try {
			hyLayout.setOnClickListener(instance);
			job_classidLayout.setOnClickListener(instance);
			addressLayout.setOnClickListener(instance);
			salaryLayout.setOnClickListener(instance);
			typeLayout.setOnClickListener(instance);
			reportLayout.setOnClickListener(instance);
			saveButton.setOnClickListener(instance);
			backButton.setOnClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// A fresh UserInfo intent per click, used by the salary, type and report rows, which
			// differ only in the key, keyid and title extras; it is also the intent the save
			// thread checks for an "id" extra.
			final Intent intent = new Intent(instance, UserInfo.class);
			switch (v.getId()) {
			case R.id.back:
				SharedPreferences industrySp = getSharedPreferences("industry",
						Context.MODE_PRIVATE);
				SharedPreferences functionSp = getSharedPreferences("function",
						Context.MODE_PRIVATE);
				SharedPreferences citySp = getSharedPreferences("city",
						Context.MODE_PRIVATE);
				SharedPreferences salarySp = this.getSharedPreferences(
						"user_salary",
						Context.MODE_PRIVATE);
				SharedPreferences typeSp = this.getSharedPreferences(
						"user_type",
						Context.MODE_PRIVATE);
				SharedPreferences reportSp = this.getSharedPreferences(
						"user_report",
						Context.MODE_PRIVATE);

				// Back drops all six pick files, so unsaved choices are not read by a later
				// visit's setValue or save.
				industrySp.edit().clear().commit();
				functionSp.edit().clear().commit();
				citySp.edit().clear().commit();
				salarySp.edit().clear().commit();
				typeSp.edit().clear().commit();
				reportSp.edit().clear().commit();

				finish();
				break;
			case R.id.save:
				// 保存
				pro = CustomProgressDialog.createDialog(instance);
				pro.setMessage("加载中，请稍后!");
				pro.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							SharedPreferences citySp = getSharedPreferences(
									"city", Context.MODE_PRIVATE);
							SharedPreferences industrySp = getSharedPreferences(
									"industry", Context.MODE_PRIVATE);
							SharedPreferences functionSp = getSharedPreferences(
									"function", Context.MODE_PRIVATE);
							SharedPreferences salarySp = Purpose.this
									.getSharedPreferences(
											"user_salary",
											Context.MODE_PRIVATE);
							SharedPreferences typeSp = Purpose.this
									.getSharedPreferences(
											"user_type",
											Context.MODE_PRIVATE);
							SharedPreferences reportSp = Purpose.this
									.getSharedPreferences(
											"user_report",
											Context.MODE_PRIVATE);
							String cityid = "";
							String schoolidString = "";
							String industryid = "";
							String salaryid = "";
							String typeid = "";
							String reportid = "";
							// An empty city falls back to the province name, and either name is
							// turned into an id by findid with table 1.
							if (citySp.getString("city", "").equals("")) {
								cityid = manager.findid(
										citySp.getString("province", ""), 1);
							} else {
								cityid = manager.findid(
										citySp.getString("city", ""), 1);
							}

							if (industrySp.getString("educationstring", "")
									.equals("")) {
								schoolidString = "";
							} else {
								String educationIds = "";
								String educationString = industrySp.getString(
										"educationstring", "");
								for (int i = 0; i < educationString.length(); i++) {
									if (educationString.substring(i, i + 1)
											.equals(",")) {
										educationIds = educationIds
												.concat(manager.findid(
														educationString
																.substring(
																		0, i),
														9) + ",");
										educationString = educationString
												.substring(i + 1,
														educationString
																.length());
										i = 0;
									}
									if (i == educationString.length() - 1) {
										educationIds = educationIds
												.concat(manager.findid(
														educationString, 9));
										educationString = educationString
												.substring(i,
														educationString
																.length());
									}
								}
								schoolidString = educationIds + ",";
							}

							// With no industry picked, this falls back to the loaded resume's hy, an id already.
							// When nothing was loaded, rpi is null and the exception is reported
							// as FAIL.
							if (industrySp.getString("industry", "").equals("")) {
								// Industry, salary, type and report names are turned into ids with
								// findid, using table 8 for industry, 4 for salary and type, and 5
								// for report.
								industryid = rpi.getHy();
							} else {
								industryid = manager.findid(
										industrySp.getString("industry", ""), 8);
							}
							// Salary, type and report stay empty strings when nothing was picked
							// and are sent as empty parameters.
							if (salarySp.getString("user_salary", "").equals("")) {
							} else {
								salaryid = manager.findid(
										salarySp.getString("user_salary", ""),
										4);
							}
							if (typeSp.getString("user_type", "").equals("")) {
							} else {
								typeid = manager
										.findid(typeSp.getString(
												"user_type", ""), 4);
							}
							if (reportSp.getString("user_report", "")
									.equals("")) {

							} else {
								reportid = manager.findid(
										reportSp.getString("user_report", ""),
										5);
							}
							String functionidString = "";
							if (functionSp.getString("job_classid", "").equals("")
									&& intent.getSerializableExtra("id") != null) {
								for (int i = 0; i < functionList.size(); i++) {
									functionidString = functionidString
											.concat(manager.findid(
													functionList.get(i), 3)
													+ ",");
								}
							} else {
								// Entries are sent as they are, each followed by a comma, so a
								// list of 12 and 15 becomes "12,15,".
								for (int i = 0; i < functionList.size(); i++) {
									functionidString = functionidString
											.concat(functionList.get(i) + ",");
								}
							}
							System.out.println("行业险种：" + schoolidString);
							// The ids go into the query string as they are; the typed name is encoded.
							// rname is fixed and the resume name typed by the user goes in key.
							String url = Configs.runServer
									+ "mobile/ajax_resume.php?uid="
									+ MyApplication.getInstance(instance)
											.getUid()
									+ "&type=update&resumeid="
									+ resumeId
									+ "&rname="
									+ "我的简历"
									+ "&job_classid="
									+ functionidString
									+ "&hy="
									+
									industryid
									+ "&cityid="
									+
									cityid
									+ "&salary=" + salaryid + "&type=" + typeid
									+ "&report=" + reportid + "&key="
									+ java.net.URLEncoder.encode(resumeName.getText().toString(), "UTF-8");
							try {
								System.err.println("===========更新求职意向=========="
										+ url);
								JSONObject jsonObject = JsonTools
										.getJSONObjectFromURL(url);
								// saveError and numresume are stored in fields before SUCCESS so
								// the handler sees them; a reply without saveError throws and is
								// reported as FAIL, while a missing numresume becomes an empty
								// string.
								if (jsonObject.getBoolean("result")) {
									saveError = jsonObject.getInt("saveError");
									numresume = jsonObject.optString("numresume");
									handler.sendEmptyMessage(SUCCESS);
								} else {
									handler.sendEmptyMessage(FAIL);
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(FAIL);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							handler.sendEmptyMessage(FAIL);
						}
					}
				}).start();
				break;
			case R.id.address_layout:
				// 地点
				Intent addressintent = new Intent(instance, City.class);
				// The city screen opens at the province level; on return setValue reads the
				// province and city keys of the city file.
				addressintent.putExtra("title", "选择省份");
				startActivity(addressintent);
				break;
			case R.id.hangye_layout:
				// 行业
				Intent hyintent = new Intent(instance, Industry.class);
				// setValue and save read this choice from the industry key of the industry file.
				hyintent.putExtra("title", "选择行业");
				startActivity(hyintent);
				break;
			case R.id.job_classid_layout:
				// 职业
				Intent classidintent = new Intent(instance, Function.class);
				classidintent.putExtra("title", "职业选择");
				// setValue and save read these choices from the application's function list.
				startActivity(classidintent);

				break;
			case R.id.salary_layout:
				// 薪金
				intent.putExtra("key", "user_salary");
				intent.putExtra("keyid", "user_salary" + "id");
				intent.putExtra("title", "薪酬选择");
				startActivity(intent);
				break;
			case R.id.type_layout:
				// 性质
				intent.putExtra("key", "user_type");
				intent.putExtra("keyid", "user_type" + "id");
				intent.putExtra("title", "工作性质");
				startActivity(intent);
				break;
			case R.id.report_layout:
				// 时间
				intent.putExtra("key", "user_report");
				intent.putExtra("keyid", "user_report" + "id");
				intent.putExtra("title", "到岗时间");
				startActivity(intent);
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
