/*
 * Shows the signed-in user's work-experience entries for one resume, fetched from the server, and
 * lets the user open, add or delete an entry. Network calls run on background threads from two
 * Runnables: runnable posts to "?c=my_resume" and parses the reply into ResumeWorkInfo rows, and
 * deleteRunnable posts to "?c=del_resume". Both report back only by sending message codes to
 * handler, which runs on the main thread and updates workList, the list adapter, the progress
 * dialog and toasts. The tapped entry's id reaches deleteRunnable through the shared deleteId
 * field, and the server's delete result comes back through error. The fetch starts in onCreate and
 * again in onRestart, so coming back from the detail screen reloads the list.
 */
package com.belrevik.oao8.createresume;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.resume.ResumeWorkInfo;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;
import com.belrevik.oao8.util.DES2;
import com.belrevik.oao8.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkExpList extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private String uid;
	private TextView title;
	private ListView workListView;
	private LinearLayout add;
	private TextView addTextView;
	private Button backButton;
	private Button editButton;
	/**
	 * Set in onCreate before anything else uses it; it serves as the Context for dialogs, toasts,
	 * inflation and intents, and as the click listener for the add row, the back button and the
	 * list.
	 */
	private static WorkExpList instance;
	/**
	 * Backs WorkSimpleAdapter and is indexed by list position in onItemClick, so it must keep the
	 * same order as the rows on screen; only handler changes it.
	 */
	List<ResumeWorkInfo> workList = new ArrayList<ResumeWorkInfo>();
	/**
	 * Written on the main thread when a row is tapped and read later by deleteRunnable on a worker
	 * thread.
	 */
	private String deleteId;
	MyApplication app;
	private CustomProgressDialog pro;
	/**
	 * Message codes sent to handler; only SUCCESS carries data, with the parsed row list in obj.
	 */
	protected static final int NOTFIND = 2;
	protected static final int SUCCESS = 1;
	protected static final int PARAMERROR = 3;
	protected static final int FAIL = 0;
	protected static final int DELETESUCCESS = 4;
	/**
	 * Server's delete result code, set by deleteRunnable just before it sends DELETESUCCESS, so
	 * handler reads the value for that request.
	 */
	private int error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skilllist);
		instance = this;
		try {
			app = (MyApplication) getApplication();
			findView();
			// The dialog is created and shown before the fetch thread starts because the SUCCESS,
			// NOTFIND and FAIL branches of handler call pro.isShowing and cancel on it.
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍后");
			pro.show();
			new Thread(runnable).start();
			setClick();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findView() {
		try {
			SharedPreferences loginstate = getSharedPreferences("loginstate",
					Context.MODE_PRIVATE);
			// Falls back to "0" when no login state is stored; this field is what deleteRunnable
			// sends as uid.
			uid = loginstate.getString("uid", "0");
			editButton = (Button) findViewById(R.id.edit);
			workListView = (ListView) findViewById(R.id.optionList);
			add = (LinearLayout) findViewById(R.id.add);
			addTextView = (TextView) findViewById(R.id.addtext);
			title = (TextView) findViewById(R.id.tv_title);
			title.setText(getIntent().getStringExtra("title"));
			backButton = (Button) findViewById(R.id.back);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setClick() {
		try {
			addTextView.setText("添加工作经历");
			add.setOnClickListener(instance);
			backButton.setOnClickListener(instance);
			workListView.setOnItemClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// Reloads the list after another screen, such as WorkExp, returns here; no progress
			// dialog is shown for this fetch.
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		try {
			// Chosen before the user picks an action, so deleteId holds this row's id whether they
			// delete or only view it.
			deleteId = workList.get(position).getId();
			final String[] strings = { "删除此项", "进入查看" };
			AlertDialog.Builder builder = new AlertDialog.Builder(instance)
					.setItems(strings, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								// Deleting asks for a second confirmation; only the positive
								// button starts deleteRunnable.
								new AlertDialog.Builder(instance)
										.setTitle(strings[which])
										.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.cancel();
													}
												})
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														new Thread(
																deleteRunnable)
																.start();
													}
												}).show();

								break;
							case 1:
								// Passes every field of the tapped entry plus the resume's eid so
								// WorkExp opens with the existing values.
								Intent intent = new Intent(instance,
										WorkExp.class);
								intent.putExtra("id", workList.get(position)
										.getId());
								intent.putExtra("eid",
										getIntent().getStringExtra("eid"));
								intent.putExtra("sdate",
										workList.get(position).getSdate());
								intent.putExtra("edate",
										workList.get(position).getEdate());
								intent.putExtra("name",
										workList.get(position).getName());
								intent.putExtra("department",
										workList.get(position).getDepartment());
								intent.putExtra("title", workList.get(position)
										.getTitle());
								intent.putExtra("content",
										workList.get(position).getContent());
								startActivity(intent);
								break;
							}
						}
					});
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				// oao8Url comes from MyApplication; the c query parameter selects the server
				// action.
				String url = app.oao8Url + "?c=my_resume";
				System.out.println(url);
				HttpPost request = new HttpPost(url);
				// 使用NameValuePair来保存要传递的Post参数
				SharedPreferences loginstate = getSharedPreferences("loginstate",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("uid", loginstate.getString("uid", "0")));
				params.add(new BasicNameValuePair("eid", getIntent().getStringExtra("eid")));
				// The same safekey, credentials and uid from "loginstate" go with both the fetch
				// and the delete requests.
				params.add(new BasicNameValuePair("safekey", DES2.encode("SAFE_KEY", "SAFE_KEY")));
				params.add(new BasicNameValuePair("desname", loginstate.getString("desname", "")));
				params.add(new BasicNameValuePair("username", loginstate.getString("username", "")));
				params.add(new BasicNameValuePair("desword", loginstate.getString("desword", "")));
				System.out.println("uid:" + uid);
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = client.execute(request);
				// Any status other than 200 is reported as FAIL without reading the body.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					System.out.println("工作经历结果：" + result);
					JSONObject jsonObject = new JSONObject(result);
					// If "work" is absent, optString gives an empty string and this constructor
					// throws, so the outer catch sends FAIL.
					JSONObject workJson = new JSONObject(
							jsonObject.optString("work"));
					System.out.println("error:" + workJson);
					System.out.println(workJson.getString("id"));
					// An empty "id" inside "work" means the resume has no entries, which is shown
					// as NOTFIND; a missing "id" key throws and becomes FAIL.
					if (workJson.getString("id").equals("")) {
						handler.sendEmptyMessage(NOTFIND);
					} else {
						List<ResumeWorkInfo> rows = new ArrayList<ResumeWorkInfo>();
						JSONObject work;
						// entries are keyed "0", "1", ...; stop at the first missing one
						for (int i = 0;; i++) {
							try {
								work = new JSONObject(
										workJson.getString(String.valueOf(i)));
								ResumeWorkInfo resumeWorkInfo = new ResumeWorkInfo();
								resumeWorkInfo.setId(work.optString("id"));
								resumeWorkInfo.setSdate(work.optString("sdate"));
								resumeWorkInfo.setEdate(work.optString("edate"));
								resumeWorkInfo.setName(work.optString("name"));
								resumeWorkInfo.setDepartment(work
										.optString("department"));
								resumeWorkInfo.setTitle(work.optString("title"));
								resumeWorkInfo.setContent(work
										.optString("content"));
								rows.add(resumeWorkInfo);
							} catch (JSONException e) {
								e.printStackTrace();
								break;
							}
						}
						// Example: a "work" object holding keys "0" and "1" yields two rows, the
						// lookup for "2" throws and ends the loop, and both rows go to handler in
						// obj with arg1 set to 1.
						handler.sendMessage(handler.obtainMessage(SUCCESS, 1, 0, rows));
					}
				} else {
					// Consumes the body so the connection from the shared client can be reused.
					response.getEntity().consumeContent();
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};
	Runnable deleteRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String url = app.oao8Url + "?c=del_resume";
				HttpPost request = new HttpPost(url);
				// 使用NameValuePair来保存要传递的Post参数
				SharedPreferences loginstate = getSharedPreferences("loginstate",
						Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", deleteId));
				// Tells the delete endpoint which kind of resume item the id refers to.
				params.add(new BasicNameValuePair("table", "work"));
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("safekey", DES2.encode("SAFE_KEY", "SAFE_KEY")));
				params.add(new BasicNameValuePair("desname", loginstate.getString("desname", "")));
				params.add(new BasicNameValuePair("username", loginstate.getString("username", "")));
				params.add(new BasicNameValuePair("desword", loginstate.getString("desword", "")));

				System.out.println("id:" + deleteId + ",table:cert,uid:" + uid);

				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String result = EntityUtils.toString(entity);
					Log.i("删除结果", result);
					JSONObject jObject = new JSONObject(result);
					// A missing or non-numeric "error" field makes parseInt throw, which the catch
					// turns into FAIL.
					error = Integer.parseInt(jObject.optString("error"));
					// Sent whenever the reply parses; handler then decides from error whether the
					// delete worked.
					handler.sendEmptyMessage(DELETESUCCESS);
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

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:
					// Hands workList and the message carrying the rows to Tools.addPage, then
					// attaches a new adapter so the ListView redraws from workList.
					Tools.addPage(workList, msg);
					workListView.setAdapter(new WorkSimpleAdapter());
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case DELETESUCCESS:
					// 1 means deleted, 2 means the server failed to delete, 3 means a parameter
					// error; any other value shows nothing.
					switch (error) {
					case 1:
						// Clears the rows and refreshes the current adapter before refetching, so
						// the deleted entry is not shown while the new list loads.
						workList.clear();
						((BaseAdapter) workListView.getAdapter()).notifyDataSetChanged();
						new Thread(runnable).start();
						break;
					case 2:
						Toast.makeText(instance, "删除失败，请重试", Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(instance, "参数错误，请重试", Toast.LENGTH_SHORT)
								.show();
						break;
					}
					break;
				case NOTFIND:
					Toast.makeText(instance, "没有查到该简历", Toast.LENGTH_SHORT)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_SHORT)
							.show();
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
	protected String docBody;

	/**
	 * Builds one row per workList entry from the listnameinfo layout, showing the entry's name.
	 */
	public class WorkSimpleAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return workList.size();
		}

		@Override
		public Object getItem(int position) {
			return workList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions; onItemClick looks entries up by position, not by this
			// id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder viewHolder;
				// Inflates a row only when no recycled view is given; otherwise it reuses the
				// ViewHolder stored in the view's tag.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = View.inflate(instance, R.layout.listnameinfo,
							null);
					viewHolder.title = (TextView) convertView
							.findViewById(R.id.title);
					viewHolder.delete = (ImageView) convertView
							.findViewById(R.id.delete);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.title.setText(workList.get(position).getName());
				viewHolder.delete.setImageResource(R.drawable.delete);
				// The delete icon shows only while editButton reads "保存"; with "编辑" it is hidden.
				if (editButton.getText().equals("编辑")) {
					viewHolder.delete.setVisibility(View.GONE);
				} else if (editButton.getText().equals("保存")) {
					viewHolder.delete.setVisibility(View.VISIBLE);
					viewHolder.delete.setOnClickListener(instance);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			TextView title;
			ImageView delete;
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.add:
				Intent intent = new Intent(instance, WorkExp.class);
				// Empty extras, including an empty id, tell WorkExp that a new entry is being
				// added under this eid.
				intent.putExtra("id", "");
				intent.putExtra("eid", getIntent().getStringExtra("eid"));
				intent.putExtra("sdate", "");
				intent.putExtra("edate", "");
				intent.putExtra("name", "");
				intent.putExtra("department", "");
				intent.putExtra("title", "");
				intent.putExtra("content", "");
				startActivity(intent);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
