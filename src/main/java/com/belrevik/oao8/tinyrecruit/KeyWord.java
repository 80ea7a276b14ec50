/*
 * A live keyword search over short job adverts. Each edit that leaves text in the box clears the
 * list and starts a thread. The thread GETs app.URI with "?m=once&c=index&keyword=" and the
 * URL-encoded text, parses the JSON array into TinyRecruitListItem objects, and sends a message
 * tagged with that keyword. The handler passes the reply to Tools.addPage, rebuilds the adapter
 * over tinyList, and either refreshes the list or clears it with a toast. Tapping a row opens
 * TinyRecruitContent with that row's id and ctime. The DBManager opened in onCreate is handed to
 * each adapter and closed in onDestroy.
 */
package com.belrevik.oao8.tinyrecruit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.Tools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class KeyWord extends BaseActivity implements
		TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {

	protected static final int NOLIST = 3;
	private static KeyWord instance;
	EditText keyword;
	private DBManager manager;
	private Button backButton;
	private ListView searchList;
	private ImageView cancel;
	private RecruitListAdapter adapter;
	protected static final String TAG = "KeyWord";
	MyApplication app;
	/**
	 * Backs every adapter this screen builds. It is cleared on the main thread by each edit, by
	 * the cancel button and by the empty and failure replies.
	 */
	List<TinyRecruitListItem> tinyList = new ArrayList<TinyRecruitListItem>();
	/**
	 * The worker sends NO_JOB for an empty array, SUCCESS with parsed items, and FAIL for a
	 * non-200 status or any exception.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 2;
	protected static final int NO_JOB = 0;
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				// A reply for a keyword no longer in the box is dropped; the list is filled here, on
				// the main thread.
				if (!keyword.getText().toString().equals(msg.getData().getString("key"))) {
					return;
				}
				Tools.addPage(tinyList, msg);
				// A new adapter is built for every accepted reply, over the same tinyList and
				// manager, and the item click listener is attached again.
				adapter = new RecruitListAdapter(tinyList, instance, manager);
				searchList.setAdapter(adapter);
				searchList.setOnItemClickListener(instance);
				switch (msg.what) {
				case SUCCESS:

					adapter.notifyDataSetChanged();

					break;
				case NO_JOB:
					// These branches clear the list after addPage, so after an empty or failed
					// reply the list is empty whatever addPage added.
					tinyList.clear();
					adapter.notifyDataSetChanged();
					Toast.makeText(instance, "很抱歉，没有找到满足条件的职位",
							Toast.LENGTH_LONG).show();
					break;
				case FAIL:
					tinyList.clear();
					adapter.notifyDataSetChanged();
					Toast.makeText(instance, "网络异常，请稍后重试",
							Toast.LENGTH_LONG).show();
					break;
				case NOLIST:
					tinyList.clear();
					adapter.notifyDataSetChanged();
					Toast.makeText(instance, "没有微招聘列表", Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.keyword);
			instance = this;
			manager = new DBManager(instance);
			app = (MyApplication) getApplication();
			findView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Closes the manager opened in onCreate and shared with the adapters.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findView() {
		try {
			backButton = (Button) findViewById(R.id.back);
			backButton.setOnClickListener(instance);
			cancel = (ImageView) findViewById(R.id.cancel);
			cancel.setOnClickListener(instance);
			keyword = (EditText) findViewById(R.id.keywords);
			keyword.addTextChangedListener(instance);
			searchList = (ListView) findViewById(R.id.searchlist);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		try {
			// Every keystroke starts a request. Typing "abc" starts three threads, for "a", "ab"
			// and "abc", and the handler keeps only the reply whose key equals the current text.
			if (keyword.getText().toString().length() > 0) {
				cancel.setVisibility(View.VISIBLE);
				tinyList.clear();
				new Thread(runnable).start();
				System.out.println(keyword.getText().toString());
			} else {
				cancel.setVisibility(View.GONE);
				tinyList.clear();
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// The keyword is read once, so the query and the tag on the reply always name the same
			// text, even if the box changes during the request.
			String key = keyword.getText().toString();
			List<TinyRecruitListItem> items = new ArrayList<TinyRecruitListItem>();
			try {
				HttpClient client = app.getHttpClient();
				String path = app.URI
							+ "?m=once&c=index&keyword="
							+ URLEncoder.encode(key,
									"UTF-8");
				HttpGet get = new HttpGet(path);
				HttpResponse hr = client.execute(get);
				if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity he = hr.getEntity();
					String str = EntityUtils.toString(he);
					JSONArray array = new JSONArray(str);
					// An empty array ends the request with NO_JOB.
					if (array.length() == 0) {
						send(NO_JOB, key, null);
						return;
					} else {
						for (int i = 0; i < array.length(); i++) {
							// optString yields "" for any missing field. The adapter treats an
							// empty ctime as having no time to show.
							JSONObject json = (JSONObject) array.opt(i);
							TinyRecruitListItem item = new TinyRecruitListItem();
							item.setId(json.optString("id"));
							item.setTitle(json.optString("title"));
							item.setCompanyName(json.optString("companyname"));
							item.setAddress(json.optString("address"));
							item.setCtime(json.optString("ctime"));
							items.add(item);
						}
						send(SUCCESS, key, items);
					}
				} else {
					// Discards the body of a non-200 reply before reporting FAIL.
					hr.getEntity().consumeContent();
					send(FAIL, key, null);
				}
			} catch (Exception e) {
				send(FAIL, key, null);
				e.printStackTrace();
			}
		}
	};

	/** Hands the reply for this keyword to the handler, with the page that replaces the list. */
	private void send(int what, String key, List<TinyRecruitListItem> items) {
		// The parsed items, or null, travel as the message's obj; the keyword travels in its data
		// bundle.
		Message msg = handler.obtainMessage(what, 1, 0, items);
		msg.getData().putString("key", key);
		handler.sendMessage(msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Intent intent = new Intent(instance, TinyRecruitContent.class);
			// The position indexes tinyList directly, which works because the adapter shows that
			// same list.
			intent.putExtra("id", tinyList.get(position).getId());
			intent.putExtra("time", tinyList.get(position).getCtime());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {

			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.cancel:
				cancel.setVisibility(View.GONE);
				// Clearing the text fires afterTextChanged with empty text, which also hides the
				// cancel icon and clears the list.
				keyword.setText(null);
				tinyList.clear();
				adapter.notifyDataSetChanged();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
