/*
 * Shows the signed-in user's resumes. onCreate shows a progress dialog, then a background thread
 * posts the uid to the server's "?c=my_resume" endpoint twice. The first reply supplies the error
 * flag, and the second, sent with doit=list, is a JSON array that refills the static resumeList.
 * The main-thread handler then rebuilds the ViewPager with one fragment per default resume on
 * SUCCESS, shows a toast on FAIL, or, when the flag is 1, offers a dialog to create a resume on
 * the Purpose screen. resumeList, fragmentsList, viewPager and adapter are static, so they outlive
 * a single instance of the activity.
 */
package com.belrevik.oao8.resume;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.createresume.Purpose;
import com.belrevik.oao8.phpyun.R;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ResumeCenter extends FragmentActivity implements View.OnClickListener {
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NOLIST = 2;
	private static ResumeCenter instance;
	private Button createButton;
	/**
	 * Filled on the worker thread and read on the main thread by refreshResume after SUCCESS.
	 * Because it is static, entries from an earlier visit remain until the next fetch clears them.
	 */
	static List<ResumeListInfo> resumeList = new ArrayList<ResumeListInfo>();
	private Button backButton;

	private static ViewPager viewPager;
	/**
	 * Cleared and rebuilt on each refreshResume, then handed to a new adapter.
	 */
	private static ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();
	private static MyFragmentPagerAdapter adapter;
	private static FragmentManager fragmentManager = null;
	MyApplication app;
	private CustomProgressDialog pro;
	private static final String TAG = "ResumeManagement";
	/**
	 * Written by the worker thread before it posts NO_RESUME or SUCCESS.
	 */
	private int resumeError;
	protected static final int NO_RESUME = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resumecenter);
		instance = this;
		try {
			app = (MyApplication) getApplication();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("载入中，请稍后");
			pro.show();
			findView();
			// findView runs first, so viewPager is already set when a SUCCESS message triggers
			// refreshResume.
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_SHORT).show();
					// The dialog is cancelled on FAIL and SUCCESS.
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;

				case SUCCESS:
					refreshResume();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case NO_RESUME:
					// "Cancel" closes both the dialog and the activity. "Create now" finishes this
					// screen and opens Purpose with the same title extra that the create button
					// uses.
					new AlertDialog.Builder(ResumeCenter.instance)
					.setMessage("您还没有简历，请创建")
					.setNeutralButton("取消创建", new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							finish();
						}}).setNegativeButton("立刻创建", new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
								Intent intent = new Intent(instance,Purpose.class);
								intent.putExtra("title", "求职意向");
								startActivity(intent);
							}
						})
						.show();
					Toast.makeText(instance, "您还没有简历，请创建", Toast.LENGTH_SHORT);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// DES加密
				HttpClient client = app.getHttpClient();
				String url = app.URI + "?c=my_resume";

				HttpPost request = new HttpPost(url);
				List<NameValuePair> clientPair = new ArrayList<NameValuePair>();
				String datasafe = DES2.encode("YOUR_DES_KEY", "YOUR_DES_KEY");
				clientPair.add(new BasicNameValuePair("safekey", datasafe));
				clientPair.add(new BasicNameValuePair("uid", app.getUid()));
				request.setEntity(new UrlEncodedFormEntity(clientPair,
						HTTP.UTF_8));
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = response.getEntity();
					String responseStr = EntityUtils.toString(httpEntity);
					System.out.println("===========" + responseStr);
					JSONObject json = new JSONObject(responseStr);

					// The list request below is sent whatever value this flag has; the flag only
					// picks the message sent afterwards.
					resumeError = json.optInt("error");
					// The two branches differ only in the clear. A non-empty static list still
					// holds the previous fetch's entries, and clearing them keeps resumes from
					// appearing twice.
					if (resumeList.isEmpty()) {
						app.getHttpClient();
						String url2 = app.URI + "?c=my_resume";
						HttpPost request2 = new HttpPost(url2);
						List<NameValuePair> clientPair2 = new ArrayList<NameValuePair>();

						String datasafe2 = DES2.encode("YOUR_DES_KEY",
								"YOUR_DES_KEY");
						clientPair2
								.add(new BasicNameValuePair("safekey", datasafe2));
						clientPair2.add(new BasicNameValuePair("uid", app
								.getUid()));
						clientPair2.add(new BasicNameValuePair("doit", "list"));
						request2.setEntity(new UrlEncodedFormEntity(
								clientPair2, HTTP.UTF_8));
						// The status of this second reply is not checked. A body that is not a
						// JSON array throws, and the catch reports FAIL.
						HttpResponse response2 = client.execute(request2);

						HttpEntity httpEntity2 = response2.getEntity();
						String responseStr2 = EntityUtils.toString(httpEntity2);
						System.out.println("ResumeCenter=============================="
								+ responseStr2);
						JSONArray json2 = new JSONArray(responseStr2);

						for (int i = 0; i < json2.length(); i++) {
							JSONObject json3 = json2.getJSONObject(i);
							ResumeListInfo info = new ResumeListInfo();
							// Missing keys become 0 for id and "" for the strings, so an entry
							// without def_job never equals "1" and gets no fragment.
							info.setId(json3.optInt("id"));
							info.setDef_job(json3.optString("def_job"));
							info.setName(json3.optString("name"));
							info.setLastUpdate(json3.optString("lastupdate"));
							info.setHits(json3.optString("hits"));
							info.setOpen(json3.optString("open"));
							resumeList.add(info);
						}
					} else {
						resumeList.clear();
						app.getHttpClient();
						String url2 = app.URI + "?c=my_resume";
						HttpPost request2 = new HttpPost(url2);
						List<NameValuePair> clientPair2 = new ArrayList<NameValuePair>();

						String datasafe2 = DES2.encode("YOUR_DES_KEY",
								"YOUR_DES_KEY");
						clientPair2
								.add(new BasicNameValuePair("safekey", datasafe2));
						clientPair2.add(new BasicNameValuePair("uid", app
								.getUid()));
						clientPair2.add(new BasicNameValuePair("doit", "list"));
						request2.setEntity(new UrlEncodedFormEntity(
								clientPair2, HTTP.UTF_8));
						HttpResponse response2 = client.execute(request2);

						HttpEntity httpEntity2 = response2.getEntity();
						String responseStr2 = EntityUtils.toString(httpEntity2);
						System.out.println("ResumeCenter=============================="
								+ responseStr2);
						JSONArray json2 = new JSONArray(responseStr2);

						for (int i = 0; i < json2.length(); i++) {
							JSONObject json3 = json2.getJSONObject(i);
							ResumeListInfo info = new ResumeListInfo();
							info.setId(json3.optInt("id"));
							info.setDef_job(json3.optString("def_job"));
							info.setName(json3.optString("name"));
							info.setLastUpdate(json3.optString("lastupdate"));
							info.setHits(json3.optString("hits"));
							info.setOpen(json3.optString("open"));
							resumeList.add(info);
						}
					}
					// Error 1 opens the create-resume dialog even though the list was fetched; any
					// other value shows the list.
					if (resumeError == 1) {
						handler.sendEmptyMessage(NO_RESUME);
					} else {
						handler.sendEmptyMessage(SUCCESS);
					}

				} else {
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAIL);
			}
		}

	};

	private void refreshResume() {
		try {
			fragmentsList.clear();
			// getSortedList reorders resumeList in place and is called again on each loop check.
			// The loop indexes resumeList directly, so it reads the reordered list.
			for (int i = 0; i < getSortedList(resumeList).size(); i++) {
				// 只加入默认简历
				if (resumeList.get(i).getDef_job().equals("1")) {
					ResumeFragment rf = new ResumeFragment();
					rf.setTitleString(resumeList.get(i).getName());
					rf.setUpdateTimeString(resumeList.get(i).getLastUpdate());

					if (resumeList.get(i).getDef_job().equals("1")) {
						rf.setIsDefReString("默认");
					} else {
						rf.setIsDefReString("非默认");
					}
					rf.setHitsString(resumeList.get(i).getHits());
					if (resumeList.get(i).getOpen().equals("1")) {
						rf.setOpenString("公开");
					} else {
						rf.setOpenString("不公开");
					}

					rf.setId(resumeList.get(i).getId());
					fragmentsList.add(rf);
				}
			}
			// Both branches take the manager from the current activity, so a static manager left
			// by an earlier instance is never reused.
			if (fragmentManager == null) {
				fragmentManager = getSupportFragmentManager();
			} else {
				fragmentManager = getSupportFragmentManager();
			}
			adapter = new MyFragmentPagerAdapter(fragmentManager, fragmentsList);
			// The new adapter replaces the previous one, and its pages are this refresh's
			// fragments.
			viewPager.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// adapter stays null until the first SUCCESS refresh, so a restart before that throws
			// here and is only printed.
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findView() {
		try {
			createButton = (Button) findViewById(R.id.create);
			createButton.setOnClickListener(instance);
			backButton = (Button) findViewById(R.id.back);
			backButton.setOnClickListener(instance);
			viewPager = (ViewPager) findViewById(R.id.nav_viewpager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Swaps every entry whose def_job is "1" into index 0, in place, and returns the same list.
	 * Example: [A "0", B "1", C "0"] becomes [B, A, C] at i=1, and later calls leave it unchanged.
	 * A null list is returned as is.
	 */
	private List<ResumeListInfo> getSortedList(List<ResumeListInfo> list) {
		ResumeListInfo temp;
		if (list != null) {
			try {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getDef_job().equals("1")) {
						temp = list.get(0);
						list.set(0, list.get(i));
						list.set(i, temp);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.create:
				// Opens the resume-creation flow at Purpose, passing the page title as the "title"
				// extra.
				Intent intent = new Intent(instance,Purpose.class);
				intent.putExtra("title", "求职意向");
				startActivity(intent);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
