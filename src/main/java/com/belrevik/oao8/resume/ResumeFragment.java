/*
 * Shows a summary of one resume above a grid of six actions, and runs those actions against the
 * server. Refresh, set-default, modify and delete first fetch the user's resume list on a worker
 * thread and then show a picker dialog. The resume picked there receives the action chosen in the
 * grid. Worker runnables post a form with login values from the "loginstate" preferences, store
 * the reply's error code in the shared error field and send a message code to handler, which shows
 * toasts and updates the view. onCreateView must run first, because it captures the inflater,
 * container and instance that the picker dialog later uses.
 */
package com.belrevik.oao8.resume;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.createresume.Modification;
import com.belrevik.oao8.createresume.Purpose;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.tinyrecruit.ResumeSelectAdapter;
import com.belrevik.oao8.util.DES2;

import java.sql.Date;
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

/**
 * 简历
 * 
 * 
 */
public class ResumeFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private GridView gv;
	/**
	 * imgs and title are parallel arrays: entry i of each makes grid cell i, and the position
	 * switch in onItemClick depends on this order (0 refresh, 1 default, 2 modify, 3 preview, 4
	 * purpose, 5 delete).
	 */
	private int[] imgs = { R.drawable.refresh_resume, R.drawable.def_resume,
			R.drawable.copy_resume, R.drawable.preview_resume,
			R.drawable.public_resume, R.drawable.delete_resume };
	private String[] title = { "刷新简历", "设为默认简历", "修改简历", "预览简历", "意向修改", "删除简历" };
	private TextView resumeTitle, updateTime, isDefaultResume, hits, open;
	private LinearLayout topLayout;
	private ImageView touxiang;
	/**
	 * Filled through the setters before the view is created; setValue copies them into the text
	 * views, and updateTimeString holds seconds since the epoch as text, or "null".
	 */
	private String updateTimeString, titleString, isDefReString, hitsString,
			openString;
	/**
	 * Static copies taken in onCreateView so selectResumeDialog can inflate the picker later, when
	 * the handler gets GET_RESUME_SUCCESS.
	 */
	private static LayoutInflater inflaterMain;
	private static ViewGroup containerMain;
	/**
	 * The most recently built picker; handler cancels it after a successful action, and
	 * onItemClick treats clicks as picker clicks while it is showing.
	 */
	private static Dialog resumeDialog;
	/**
	 * Static, so it is shared by every instance; sent as "id" by the refresh, default and delete
	 * requests and overwritten when a picker entry is chosen.
	 */
	static String id;
	private static ResumeFragment instance;
	/**
	 * Values of msg.what sent from the worker runnables to handler.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int DELETESUCCESS = 2;
	protected static final int REFRESH_SUCCESS = 3;// 刷新成功
	protected static final int GET_RESUME_SUCCESS = 5;// 获取简历列表
	protected static final int ENSHRINE_SUCCESS = 6;// 收藏成功
	protected static final int NO_RESUME = 7;
	/**
	 * DELETE to DEFAULT are not messages but values for executeMode.
	 */
	protected static final int DELETE = 8;// 删除
	protected static final int MODIFY = 9;// 修改
	protected static final int REFRESH = 10;// 刷新
	protected static final int DEFAULT = 11;// 默认

	/**
	 * Written by a worker thread just before it sends its message and read by handler; 1 means
	 * success per the runnables' reply comments.
	 */
	int error;
	private Button cancelButton;
	/**
	 * Set by the grid click and read when a picker entry is clicked to decide which action runs;
	 * starts as MODIFY.
	 */
	private static int executeMode = MODIFY;
	/**
	 * True when the chosen resume's def_job is "1".
	 */
	static boolean isDefault = true;
	MyApplication app;
	/**
	 * Refilled by resumeRunnable; the picker's adapter shows it, and the picker position indexes
	 * into it.
	 */
	static List<ResumeListInfo> resumeList = new ArrayList<ResumeListInfo>();

	public void setId(String id) {
		ResumeFragment.id = id;
	}

	public void setTitleString(String titleString) {
		this.titleString = titleString;
	}

	public void setUpdateTimeString(String updateTimeString) {
		this.updateTimeString = updateTimeString;
	}

	public void setIsDefReString(String isDefReString) {
		this.isDefReString = isDefReString;
	}

	public void setHitsString(String hitsString) {
		this.hitsString = hitsString;
	}

	public void setOpenString(String openString) {
		this.openString = openString;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The runnables take the HTTP client and base URI from this application object.
		app = (MyApplication) getActivity().getApplication();
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; every UI reaction to a
	 * request happens here, and any exception is only printed.
	 */
	@SuppressLint("NewApi")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SUCCESS:
					// Error codes other than 1, 2 or 3 (including 0 from a missing field) show
					// nothing.
					switch (error) {
					case 1:
						resumeDialog.cancel();
						Toast.makeText(getActivity(), "设置成功",
								Toast.LENGTH_SHORT).show();
						setValue();
						break;
					case 2:
						Toast.makeText(getActivity(), "失败，请重试",
								Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(getActivity(), "请将信息填写完整",
								Toast.LENGTH_SHORT).show();
						break;
					}

					break;
				case FAIL:
					Toast.makeText(getActivity(), "网络异常，请重试",
							Toast.LENGTH_SHORT).show();
					break;
				case DELETESUCCESS:
					// Any code but 1 counts as failure; on success the picker closes and the
					// hosting activity finishes.
					if (error != 1) {
						Toast.makeText(getActivity(), "失败，请重试",
								Toast.LENGTH_SHORT).show();
						break;
					}
					resumeDialog.cancel();
					getActivity().finish();// 退出view，刷新
					break;
				case REFRESH_SUCCESS:
					switch (error) {
					case 1:
						resumeDialog.cancel();
						// The reply carries no new time, so the device clock is used, in seconds
						// to match the times-1000 in setValue: 12345678 ms becomes "12345".
						updateTimeString = String.valueOf(System.currentTimeMillis() / 1000);
						Toast.makeText(getActivity(), "刷新成功",
								Toast.LENGTH_SHORT).show();
						setValue();
						break;
					case 2:
						Toast.makeText(getActivity(), "失败，请重试",
								Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(getActivity(), "请将信息填写完整",
								Toast.LENGTH_SHORT).show();
						break;
					}

					break;
				case GET_RESUME_SUCCESS:
					selectResumeDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		};

	};

	/**
	 * POSTs the id and login values to c=refresh_resume and reports REFRESH_SUCCESS with the
	 * parsed code; a non-200 status or any exception, such as a network or JSON error, reports
	 * FAIL.
	 */
	Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				/**
				 * 基础数据设置
				 */
				HttpClient httpClient = app.getHttpClient();
				String url = app.URI + "?c=refresh_resume";
				HttpPost httpPost = new HttpPost(url);
				// Keys missing from the preferences are sent as empty strings.
				SharedPreferences sp = getActivity().getSharedPreferences(
						"loginstate", Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				System.err.println(id);
				params.add(new BasicNameValuePair("id", id));
				String safekey = DES2.encode("YOUR_SAFE_KEY", "YOUR_SAFE_KEY");
				params.add(new BasicNameValuePair("safekey", safekey));
				String desname = sp.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));
				String username = sp.getString("username", "");
				params.add(new BasicNameValuePair("username", username));
				String desword = sp.getString("desword", "");
				params.add(new BasicNameValuePair("desword", desword));
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// On other statuses the body is consumed so the connection is released before FAIL
				// is sent.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					String result = EntityUtils.toString(httpEntity);
					JSONObject jsonFlag = new JSONObject(result);
					// optInt yields 0 when "error" is absent or not numeric, which matches no case
					// in handler.
					error = jsonFlag.optInt("error");// 返回错误码（1.设置成功2.失败3.信息填写完整）
					handler.sendEmptyMessage(REFRESH_SUCCESS);
				} else {
					httpResponse.getEntity().consumeContent();
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};
	/**
	 * Same request shape as refreshRunnable but to c=default_resume, and it reports SUCCESS.
	 */
	Runnable defRunnable = new Runnable() {

		@Override
		public void run() {

			try {
				/**
				 * 基础数据设置
				 */
				HttpClient httpClient = app.getHttpClient();
				String url = app.URI + "?c=default_resume";
				HttpPost httpPost = new HttpPost(url);
				SharedPreferences sp = getActivity().getSharedPreferences(
						"loginstate", Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", id));
				String safekey = DES2.encode("YOUR_SAFE_KEY", "YOUR_SAFE_KEY");
				params.add(new BasicNameValuePair("safekey", safekey));
				String desname = sp.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));
				String username = sp.getString("username", "");
				params.add(new BasicNameValuePair("username", username));
				String desword = sp.getString("desword", "");
				params.add(new BasicNameValuePair("desword", desword));
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					String result = EntityUtils.toString(httpEntity);
					JSONObject jsonFlag = new JSONObject(result);
					error = jsonFlag.optInt("error");// 返回错误码（1.设置成功2.失败3.信息填写完整）
					handler.sendEmptyMessage(SUCCESS);
				} else {
					httpResponse.getEntity().consumeContent();
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};
	/**
	 * Same request shape but to c=delete_resume, and it reports DELETESUCCESS, which finishes the
	 * activity on code 1.
	 */
	Runnable delRunnable = new Runnable() {

		@Override
		public void run() {

			try {
				/**
				 * 基础数据设置
				 */
				HttpClient httpClient = app.getHttpClient();
				String url = app.URI + "?c=delete_resume";
				HttpPost httpPost = new HttpPost(url);
				SharedPreferences sp = getActivity().getSharedPreferences(
						"loginstate", Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", id));
				String safekey = DES2.encode("YOUR_SAFE_KEY", "YOUR_SAFE_KEY");
				params.add(new BasicNameValuePair("safekey", safekey));
				String desname = sp.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));
				String username = sp.getString("username", "");
				params.add(new BasicNameValuePair("username", username));
				String desword = sp.getString("desword", "");
				params.add(new BasicNameValuePair("desword", desword));
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					String result = EntityUtils.toString(httpEntity);
					JSONObject jsonFlag = new JSONObject(result);
					error = jsonFlag.optInt("error");// 返回错误码（1.删除成功2.失败）
					handler.sendEmptyMessage(DELETESUCCESS);
				} else {
					httpResponse.getEntity().consumeContent();
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	/**
	 * Fetches the user's resume list without an id and turns each entry of the reply's "list"
	 * array into a ResumeListInfo.
	 */
	Runnable resumeRunnable = new Runnable() {

		@Override
		public void run() {

			try {
				/**
				 * 基础数据设置
				 */
				HttpClient httpClient = app.getHttpClient();
				String url = app.URI
						+ "?c=resume_list&a=getResumeList&m=wap";
				HttpPost httpPost = new HttpPost(url);
				SharedPreferences sp = getActivity().getSharedPreferences(
						"loginstate", Context.MODE_PRIVATE);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String safekey = DES2.encode("YOUR_SAFE_KEY", "YOUR_SAFE_KEY");
				params.add(new BasicNameValuePair("safekey", safekey));
				String desname = sp.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));
				String username = sp.getString("username", "");
				params.add(new BasicNameValuePair("username", username));
				String desword = sp.getString("desword", "");
				params.add(new BasicNameValuePair("desword", desword));
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					String result = EntityUtils.toString(httpEntity);
					JSONObject jsonFlag = new JSONObject(result);
					// optJSONArray returns null when "list" is absent; jsonArray.length() then
					// throws, the list is left empty, and FAIL is sent.
					JSONArray jsonArray = jsonFlag.optJSONArray("list");
					// Cleared before refilling so the picker never mixes entries from an earlier
					// fetch.
					resumeList.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.optJSONObject(i);
						ResumeListInfo resumeListInfo = new ResumeListInfo();
						// Only id, name and def_job are kept; optString gives "" for a missing
						// key.
						resumeListInfo.setId(object.optString("resume_id"));
						resumeListInfo.setName(object.optString("resume_name"));
						resumeListInfo.setDef_job(object.optString("def_job"));
						resumeList.add(resumeListInfo);
					}

					handler.sendEmptyMessage(GET_RESUME_SUCCESS);
				} else {
					httpResponse.getEntity().consumeContent();
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	/**
	 * 选择简历对话框
	 * 
	 */
	private void selectResumeDialog() {
		try {
			// A new Dialog is built on each fetch and replaces the static reference, so cancel
			// always targets the latest picker.
			View view = inflaterMain.inflate(R.layout.resume_select,
					containerMain, false);
			resumeDialog = new Dialog(getActivity(), R.style.ResumeDialog);
			ListView listView = (ListView) view
					.findViewById(R.id.resume_select_listview);
			cancelButton = (Button) view.findViewById(R.id.cancel);
			// instance receives both the cancel button and list clicks, so onItemClick must tell
			// picker clicks from grid clicks.
			cancelButton.setOnClickListener(instance);
			ResumeSelectAdapter resumeSelectAdapter = new ResumeSelectAdapter(
					resumeList, getActivity());
			listView.setAdapter(resumeSelectAdapter);
			listView.setOnItemClickListener(instance);
			resumeDialog.setContentView(view, new LinearLayout.LayoutParams(
					-21, LinearLayout.LayoutParams.WRAP_CONTENT));
			resumeDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A non-numeric update time throws NumberFormatException, which is caught, so isDefaultResume,
	 * hits and open keep their old text for that call.
	 */
	private void setValue() {
		try {
			resumeTitle.setText(titleString);
			if (updateTimeString != null
					&& !updateTimeString.equals("null")) {
				// Seconds are multiplied by 1000 because java.sql.Date takes milliseconds; its
				// toString prints only the date part.
				updateTime
						.setText(new Date(Long.valueOf(updateTimeString) * 1000L)
								.toString());
			}
			isDefaultResume.setText(isDefReString);
			hits.setText(hitsString);
			open.setText(openString);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// instance and the static inflater and container are set before anything else so later
		// dialogs can use them.
		instance = this;
		View view = null;
		try {
			inflaterMain = inflater;
			containerMain = container;
			view = inflaterMain
					.inflate(R.layout.resume_fragment1, containerMain, false);
			findView(view);
			setValue();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	private void findView(View view) {

		try {
			topLayout = (LinearLayout) view.findViewById(R.id.top);
			touxiang = (ImageView) view.findViewById(R.id.touxiang);
			resumeTitle = (TextView) view.findViewById(R.id.resumeid);
			updateTime = (TextView) view.findViewById(R.id.updatetime);
			isDefaultResume = (TextView) view.findViewById(R.id.isdef_resume);
			hits = (TextView) view.findViewById(R.id.hits);
			open = (TextView) view.findViewById(R.id.open);
			gv = (GridView) view.findViewById(R.id.nav_GridView);
			// Six items in three columns give two rows; the transparent selector hides the press
			// highlight.
			gv.setNumColumns(3);
			gv.setAdapter(new ResumeGridviewAdapter(getActivity(), imgs, title));
			gv.setOnItemClickListener(this);
			gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.cancel:
				resumeDialog.cancel();
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shared by the grid and the picker: while the picker is showing, position indexes resumeList;
	 * otherwise it is a grid cell.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		try {
			if (resumeDialog != null && resumeDialog.isShowing()) {
				// The chosen resume's id, name and default flag are stored first, so the runnables
				// and intents below use it.
				ResumeFragment.id = resumeList.get(position).getId();// 设置简历id
				titleString = resumeList.get(position).getName();// 设置简历名
				isDefault = "1".equals(resumeList.get(position).getDef_job()) ? true
						: false;
				// REFRESH and DEFAULT send their request at once, DELETE asks for confirmation
				// first, and MODIFY closes the picker and opens Modification with title and id.
				switch (executeMode) {
				case REFRESH:
					new Thread(refreshRunnable).start();
					break;
				case DEFAULT:
					System.out.println("wczwczwczaaaaaa");
					new Thread(defRunnable).start();
					break;
				case DELETE:
					new AlertDialog.Builder(
							getActivity())
							.setTitle("是否删除")
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									})
							.setNeutralButton("是",
									new DialogInterface.OnClickListener() {

										// Only the "是" button starts the delete request; "否" just
										// closes the confirmation.
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											new Thread(delRunnable).start();
											dialog.cancel();
										}
									}).show();
					break;
				case MODIFY:
					Intent resumeIntent = new Intent(getActivity(),
							Modification.class);
					resumeIntent.putExtra("title", titleString);
					resumeIntent.putExtra("id", id);
					resumeDialog.cancel();
					startActivity(resumeIntent);
					break;
				default:
					break;
				}
			} else {

				// Positions 0, 1, 2 and 5 set executeMode and fetch the list so the picker can
				// open; 3 and 4 open screens directly with the current titleString and id, and
				// preview passes the id as "tid".
				switch (position) {
				case 0:
					executeMode = REFRESH;
					new Thread(resumeRunnable).start();
					break;
				case 1:
					executeMode = DEFAULT;
					new Thread(resumeRunnable).start();
					break;
				case 2:
					executeMode = MODIFY;
					new Thread(resumeRunnable).start();
					break;
				case 3:
					Intent intent = new Intent(getActivity(),
							ResumeContent.class);
					intent.putExtra("title", titleString);
					intent.putExtra("tid", id);
					startActivity(intent);
					break;
				case 4:
					Intent intentPurpose = new Intent(getActivity(),
							Purpose.class);
					intentPurpose.putExtra("title", "工作意向");
					intentPurpose.putExtra("purpose", titleString);
					intentPurpose.putExtra("id", id);
					startActivity(intentPurpose);
					break;
				case 5:
					executeMode = DELETE;
					new Thread(resumeRunnable).start();
					break;

				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
