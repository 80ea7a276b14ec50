/*
 * Shows the certificate entries of one resume in a list loaded from the server, and lets the user
 * open, add or delete them. onCreate reads the login uid, shows a progress dialog and starts
 * runnable on a background thread. That thread posts the uid, the resume's "eid" extra and the
 * stored login values, parses the reply into CertInfo rows and sends them to handler, which
 * updates certList and the ListView on the UI thread. Deleting runs deleteRunnable with the
 * deleteId chosen in onItemClick and stores the server code in error; on code 1 the handler clears
 * the list and starts runnable again.
 */
package com.belrevik.oao8.createresume;

import android.app.AlertDialog;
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
import com.belrevik.oao8.resume.CertInfo;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CertExpList extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Button editButton;
	/**
	 * Assigned in onCreate and then used both as the Context for toasts, dialogs and intents and
	 * as the click listener, so it must be set before any of those run.
	 */
	private static CertExpList instance = null;
	MyApplication app;
	private ListView certListView;
	private TextView title, addTextView;
	private LinearLayout add;
	private Button backButton;
	private CertSimpleAdapter adapter;
	/**
	 * uid comes from the "loginstate" preferences in findView; deleteId is set by onItemClick
	 * before the delete dialog appears and is read later by deleteRunnable on its own thread.
	 */
	private String uid, deleteId;
	/**
	 * Written only by deleteRunnable and read in the DELETESUCCESS branch; the fetch thread parses
	 * into a local variable of the same name, so it never changes this field.
	 */
	private int error;
	protected String docBody;
	List<CertInfo> certList = new ArrayList<CertInfo>();
	private CustomProgressDialog pro;
	/**
	 * SUCCESS, NOTFIND and PARAMERROR mirror fetch error codes 1, 2 and 3; DELETESUCCESS means a
	 * delete reply arrived, whatever its code; FAIL covers a non-200 status and any exception.
	 */
	protected static final int SUCCESS = 1;
	protected static final int NOTFIND = 2;
	protected static final int PARAMERROR = 3;
	protected static final int DELETESUCCESS = 4;
	protected static final int FAIL = 0;
	/**
	 * Created while the activity is constructed on the UI thread, so handleMessage runs there and
	 * may touch views; the worker threads only send messages to it.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:
					// A SUCCESS message carries arg1 1 and the parsed row list in obj; the message
					// goes to Tools.addPage with certList, and a fresh adapter then makes the
					// ListView redraw from certList.
					Tools.addPage(certList, msg);
					adapter = new CertSimpleAdapter();
					certListView.setAdapter(adapter);
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case NOTFIND:
					// There is no break here, so after the toast control falls into PARAMERROR and
					// the progress dialog is cancelled in both cases.
					Toast.makeText(instance, "没有查到该简历", Toast.LENGTH_SHORT)
							.show();
				case PARAMERROR:
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case DELETESUCCESS:
					// deleteRunnable sets error before it sends this message, so the value read
					// here comes from that reply.
					switch (error) {
					case 1:
						// After a successful delete the list is emptied and redrawn at once, then
						// runnable fetches again; with three entries and one deleted, the list
						// stays empty until SUCCESS brings back two.
						certList.clear();
						((BaseAdapter) certListView.getAdapter()).notifyDataSetChanged();
						new Thread(runnable).start();
						break;
					case 2:
						Toast.makeText(instance, "删除失败，请重试",
								Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(instance, "参数错误，请重试",
								Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_SHORT)
							.show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;

				default:
					break;
				}
			} catch (Exception e) {
				// Exceptions are only printed, so one bad message does not stop the UI thread.
				e.printStackTrace();
			}

		}

	};

	// 获取该简历信息的线程
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			HttpClient httpClient;
			HttpResponse response;
			try {
				app = (MyApplication) getApplication();
				httpClient = app.getHttpClient();
				String url = app.URI
						+ "?c=resume_info";
				HttpPost httpPost = new HttpPost(url);
				String safekey = DES2.encode("YOUR_KEY", "YOUR_KEY");
				SharedPreferences preferences = getSharedPreferences(
						"loginstate", MODE_PRIVATE);
				// The three login values default to empty strings when they are absent, and every
				// fetch sends them with the uid and safekey.
				String desname = preferences.getString("desname", "");
				String username = preferences.getString("username", "");
				String desword = preferences.getString("desword", "");
				List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
				paramPairs.add(new BasicNameValuePair("uid", uid));
				paramPairs.add(new BasicNameValuePair("info", "cert"));
				// The "eid" extra from the starting intent selects the resume; "info" set to
				// "cert" asks for its certificate entries.
				paramPairs.add(new BasicNameValuePair("eid", getIntent().getStringExtra("eid")));
				paramPairs.add(new BasicNameValuePair("safekey", safekey));
				paramPairs.add(new BasicNameValuePair("desname", desname));
				paramPairs.add(new BasicNameValuePair("username", username));
				paramPairs.add(new BasicNameValuePair("desword", desword));
				httpPost.setEntity(new UrlEncodedFormEntity(paramPairs,
						"UTF-8"));
				response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					JSONObject object = new JSONObject(
							EntityUtils.toString(entity));
					// optString yields "" when "error" is absent, and parseInt then throws; that
					// exception, like a missing "resumeinfo" array, ends in the catch below and
					// sends FAIL.
					int error = Integer.parseInt(object.optString("error"));

					// A code other than 1, 2 or 3 sends no message, so the progress dialog stays
					// up.
					if (error == 1) {
						// Rows go into a new list on this thread and reach the UI thread only
						// inside the message, so certList is not touched here.
						List<CertInfo> rows = new ArrayList<CertInfo>();
						JSONArray array = object
								.optJSONArray("resumeinfo");
						for (int i = 0; i < array.length(); i++) {
							JSONObject resumeInfo = array
									.optJSONObject(i);
							CertInfo info = new CertInfo();
							info.setName(resumeInfo.optString("name"));
							info.setId(resumeInfo.optString("id"));
							info.setTitle(resumeInfo.optString("title"));
							info.setSdate(resumeInfo.optString("sdate"));
							info.setEdate(resumeInfo.optString("edate"));
							info.setContent(resumeInfo.optString("content"));
							rows.add(info);
						}
						handler.sendMessage(handler.obtainMessage(SUCCESS, 1, 0, rows));
					} else if (error == 2) {
						handler.sendEmptyMessage(NOTFIND);

					} else if (error == 3) {
						handler.sendEmptyMessage(PARAMERROR);

					}
				} else {
					// Consuming the body of a non-200 reply frees the shared client's connection
					// before FAIL is reported.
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
	 * Builds the same kind of request as runnable, but to the "del_resume" action with the chosen
	 * id and the "cert" table; instead of mapping codes to separate messages, it reports every
	 * parsed code under DELETESUCCESS.
	 */
	Runnable deleteRunnable = new Runnable() {

		@Override
		public void run() {
			HttpClient client;
			HttpResponse response;
			try {
				// app is assigned in onCreate before any row can be tapped, so it is set when this
				// thread runs.
				client = app.getHttpClient();
				String url = app.URI + "?c=del_resume";
				HttpPost httpPost = new HttpPost(url);
				SharedPreferences sharedPreferences = getSharedPreferences(
						"loginstate", MODE_PRIVATE);
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("id", deleteId));
				parameters.add(new BasicNameValuePair("table", "cert"));
				parameters.add(new BasicNameValuePair("uid", uid));
				String safekey = DES2.encode("YOUR_KEY", "YOUR_KEY");
				parameters.add(new BasicNameValuePair("safekey", safekey));
				String desname = sharedPreferences.getString("desname", "");
				parameters.add(new BasicNameValuePair("desname", desname));
				String username = sharedPreferences
						.getString("username", "");
				parameters.add(new BasicNameValuePair("username", username));
				String desword = sharedPreferences.getString("desword", "");
				parameters.add(new BasicNameValuePair("desword", desword));
				System.out.println("id:" + deleteId + "," + "table:cert"
						+ "," + "uid:" + uid);
				httpPost.setEntity(new UrlEncodedFormEntity(parameters,
						"UTF-8"));
				response = client.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String responStr = EntityUtils.toString(entity);
					Log.i("删除结果", responStr);
					JSONObject object = new JSONObject(
							responStr);
					// The field is written before the message is sent, so the handler sees the
					// code from this reply.
					error = Integer.parseInt(object.optString("error"));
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skilllist);
		instance = this;
		try {
			app = (MyApplication) getApplication();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("加载中，请稍后");
			pro.show();
			// findView must run before the thread starts because runnable sends uid, which
			// findView reads; the dialog is created first so the handler can cancel it.
			findView();
			new Thread(runnable).start();
			setClick();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findView() {
		try {
			SharedPreferences loginstatePreferences = getSharedPreferences(
					"loginstate", MODE_PRIVATE);
			// "0" is sent as the uid when no login value was stored.
			uid = loginstatePreferences.getString("uid", "0");
			editButton = (Button) findViewById(R.id.edit);
			certListView = (ListView) findViewById(R.id.optionList);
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
			editButton.setOnClickListener(instance);
			addTextView.setText("添加证书");
			add.setOnClickListener(instance);
			backButton.setOnClickListener(instance);
			certListView.setOnItemClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// Each return to this activity, such as after CertExp closes, starts another fetch so
			// the list can show changes made there.
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads certList on every call, so list changes appear only after notifyDataSetChanged or a
	 * new adapter.
	 */
	public class CertSimpleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return certList.size();
		}

		@Override
		public Object getItem(int position) {
			return certList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id; the server id is kept in CertInfo.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {
				// Rows are recycled through the tag holder, so inflate and findViewById run only
				// for new views.
				ViewHolder viewHolder = null;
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
				viewHolder.title.setText(certList.get(position).getName());
				viewHolder.delete.setImageResource(R.drawable.delete);
				// The delete icon follows the edit button's label: it is hidden for "编辑", and
				// shown and wired to onClick for "保存"; with any other label a recycled row keeps
				// its old visibility.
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
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// The id is taken as soon as a row is tapped, before either option is chosen, so a later
		// deleteRunnable removes this row's entry.
		deleteId = certList.get(position).getId();
		Log.i("该项id", certList.get(position).getId());
		final String[] strings = { "删除此项", "进入查看" };
		new AlertDialog.Builder(instance).setItems(strings,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// Option 0 asks for confirmation and starts deleteRunnable only from the
						// positive button; option 1 opens CertExp with every field of the tapped
						// entry plus the resume's eid.
						case 0:
							new AlertDialog.Builder(instance).setTitle(strings[0]).setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											new Thread(deleteRunnable).start();
										}
									}).show();
	
							break;
						case 1:
							Intent intent = new Intent(instance, CertExp.class);
							intent.putExtra("id", certList.get(position).getId());
							intent.putExtra("eid", getIntent().getStringExtra("eid"));
							intent.putExtra("sdate", certList.get(position).getSdate());
							intent.putExtra("edate", certList.get(position).getEdate());
							intent.putExtra("name", certList.get(position).getName());
							intent.putExtra("title", certList.get(position).getTitle());
							intent.putExtra("content", certList.get(position).getContent());
							startActivity(intent);
							break;
						default:
							break;
						}

					}
				}).setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.delete:
			// Tapping a row's delete icon only redraws the list; the server delete starts from the
			// item dialog.
			adapter.notifyDataSetChanged();
			break;
		case R.id.edit:
			// A new adapter redraws every row, so getView reads the edit button label again and
			// shows or hides the delete icons.
			certListView.setAdapter(new CertSimpleAdapter());
			break;
		case R.id.add:
			// Adding opens CertExp with the same extras as viewing, but with an empty id, empty
			// fields and this resume's eid.
			Intent intent = new Intent(instance, CertExp.class);
			intent.putExtra("id", "");
			intent.putExtra("eid", getIntent().getStringExtra("eid"));
			intent.putExtra("sdate", "");
			intent.putExtra("edate", "");
			intent.putExtra("name", "");
			intent.putExtra("title", "");
			intent.putExtra("content", "");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
