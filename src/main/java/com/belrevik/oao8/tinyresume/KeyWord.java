/*
 * Live keyword search over short resumes. Every edit that leaves text in the box clears the list
 * and starts a worker thread running runnable, which posts the keyword to the server and passes
 * the outcome, tagged with that keyword, to handler through send. handler fills tinyList on the
 * main thread, rebuilds the ResumeListAdapter around it and shows a toast for empty or failed
 * searches. Tapping a row opens TinyResumContent with that row's id. The DBManager opened in
 * onCreate is handed to each adapter and closed in onDestroy.
 */
package com.belrevik.oao8.tinyresume;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

public class KeyWord extends BaseActivity implements View.OnClickListener ,TextWatcher,AdapterView.OnItemClickListener{
	private Button backButton;
	EditText keyword;
	private ListView searchList;
	private ImageView cancel;
	private DBManager manager;
	private static final String TAG = "KeyWord";
	protected static final int NO_JOB = 0;
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 2;
	protected static final int NOLIST = 3;
	private static KeyWord instance;
	private CharSequence temp;
	private int editStart;
	private int editEnd;
	private ResumeListAdapter adapter;
	MyApplication app;
	/**
	 * Shared with the adapter by reference, so positions in onItemClick match the rows shown. It
	 * is only touched on the main thread, because the worker builds its own list.
	 */
	List<TinyResumListItem> tinyList = new ArrayList<TinyResumListItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.keyword);
			instance =this;
			manager = new DBManager(instance);
			app=(MyApplication) getApplication();
			findView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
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

	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			try {
				// A reply for a keyword no longer in the box is dropped; the list is filled here, on
				// the main thread.
				if (!keyword.getText().toString().equals(msg.getData().getString("key"))) {
					return;
				}
				Tools.addPage(tinyList, msg);
				// A new adapter is built for every accepted reply, wrapping the same tinyList, and
				// the item click listener is set again along with it.
				adapter =new ResumeListAdapter(tinyList, KeyWord.instance, manager);
				searchList.setAdapter(adapter);
				searchList.setOnItemClickListener(instance);
				// Every outcome except SUCCESS empties tinyList after addPage, so a failed or
				// empty search clears rows left over from an earlier keyword.
				switch (msg.what) {
				case SUCCESS:
					adapter.notifyDataSetChanged();
					break;
				case NO_JOB:
					tinyList.clear();
					adapter.notifyDataSetChanged();
					Toast.makeText(instance, "很抱歉，没有找到满足条件的职位", Toast.LENGTH_LONG).show();
					break;
				case NOLIST:
					tinyList.clear();
					adapter.notifyDataSetChanged();
					Toast.makeText(instance, "没有微简历列表", Toast.LENGTH_LONG).show();
					break;
					
				case FAIL:
					tinyList.clear();
					adapter.notifyDataSetChanged();
					Toast.makeText(instance, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
		};
		};
		
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			// setText also fires afterTextChanged, whose empty branch clears the list as well.
			case R.id.cancel:
				cancel.setVisibility(View.GONE);
				keyword.setText(null);
				tinyList.clear();
				
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// The keyword is read once, at the start, and used both in the URL and as the tag on
			// the reply, so the reply can be matched to the text it was made for.
			String key = keyword.getText().toString();
			List<TinyResumListItem> items = new ArrayList<TinyResumListItem>();
			try {
				
				HttpClient httpClient = app.getHttpClient();
				StringBuilder url =new StringBuilder(app.URI);
				url.append("?m=seek&c=key_word&key=");
				// Encoded as UTF-8 because the keyword goes into the query string rather than the
				// form body; for example, a space becomes '+'.
				url.append(java.net.URLEncoder.encode(key, "UTF-8"));
				url.append("&type=1");
				System.out.println(url.toString());
				HttpPost httpPost = new HttpPost(url.toString());
				String safeKey = DES2.encode("YOUR_SAFE_KEY", "YOUR_SAFE_KEY");
				NameValuePair safeKeyName = new BasicNameValuePair(
						"safekey", safeKey);
				
				
				List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
				valuePairs.add(safeKeyName);
				httpPost.setEntity(new UrlEncodedFormEntity(valuePairs, "UTF-8"));
				HttpResponse response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode()==200) {
					HttpEntity entity = response.getEntity();
					String json = EntityUtils.toString(entity);
					Log.i(TAG, json);
					JSONObject object = new JSONObject(json);
					int info = Integer.valueOf(object.optString("error"));
					// Code 1 carries a list of rows, each with id, name, job, exp and time
					// strings. Codes 2 and 5 mean there is nothing to show. Any other code sends
					// no message at all.
					switch (info) {
					case 1:
						JSONArray jsonArray = object.getJSONArray("list");
						for (int i = 0; i < jsonArray.length(); i++) {
							TinyResumListItem tinyResum = new TinyResumListItem();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							tinyResum.setId(jsonObject.getString("id"));
							tinyResum.setName(jsonObject.getString("name"));
							tinyResum.setJob(jsonObject.getString("job"));
							tinyResum.setExp(jsonObject.getString("exp"));
							tinyResum.setTime(jsonObject.getString("time"));
							items.add(tinyResum);
						}
						send(SUCCESS, key, items);
						break;
					case 2:
						send(NO_JOB, key, null);
						break;
					case 5:
						send(NOLIST, key, null);
						break;

					default:
						break;
					}
					
				} else {
					// The body of a non-200 reply is consumed before FAIL is reported, so the
					// client's connection can be reused.
					response.getEntity().consumeContent();
					send(FAIL, key, null);
				}
			} catch (Exception e) {
				send(FAIL, key, null);
				e.printStackTrace();
			}
			
			
		}
	};

	/** Hands the reply for this keyword to the handler, with the page that replaces the list. */
	private void send(int what, String key, List<TinyResumListItem> items) {
		// arg1 is fixed at 1, and obj carries the parsed items, which are null for every outcome
		// except SUCCESS. getData creates the Bundle if the message has none.
		android.os.Message msg = handler.obtainMessage(what, 1, 0, items);
		msg.getData().putString("key", key);
		handler.sendMessage(msg);
	}

	@Override
	public void afterTextChanged(Editable arg0) {
 		try {
			// Each edit that leaves text starts its own thread, so typing "ab" starts two
			// searches. If the reply for "a" arrives after the box reads "ab", handler drops it.
			if (keyword.getText().toString().length()>0) {
				cancel.setVisibility(View.VISIBLE);
				tinyList.clear();
				new Thread(runnable).start();
				System.out.println(keyword.getText().toString());
			}else{
				cancel.setVisibility(View.GONE);
				tinyList.clear();
				adapter.notifyDataSetChanged();
			}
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
		try {
			temp = s;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			Intent intent = new Intent(KeyWord.instance, TinyResumContent.class);
			intent.putExtra("id", tinyList.get(position).getId());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
