/*
 * Lists the skill entries of one resume, chosen by the "eid" extra, and lets the user add, open or
 * delete them. runnable posts to "?c=resume_list"; when the server answers error 1, it builds
 * ResumeSkillInfo rows from "list2" and sends them to handler as a SUCCESS message. handler passes
 * that message and skillList to Tools.addPage and sets a new SkillSimpleAdapter. The list loads in
 * onCreate and again in onRestart, so returning from Skill shows saved changes. Tapping a row
 * offers delete or view. Delete runs deleteRunnable against "?c=del_resume", and on error 1 the
 * handler empties the list and loads it again.
 */
package com.belrevik.oao8.createresume;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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
import com.belrevik.oao8.resume.ResumeSkillInfo;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;
import com.belrevik.oao8.util.DES2;
import com.belrevik.oao8.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SkillList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	protected static final int NOTFIND = 2;
	protected static final int PARAMERROR = 3;
	protected static final int DELETESUCCESS = 4;
	private static SkillList instance;
	MyApplication app;
	private ListView skillListView;
	private LinearLayout add;
	private TextView addTextView, title;
	private Button editButton, backButton;
	private String uid;
	/**
	 * Read by the adapter by position; changed only on the main thread, in handler.
	 */
	List<ResumeSkillInfo> skillList = new ArrayList<ResumeSkillInfo>();
	private CustomProgressDialog pro;
	protected String docBody;
	/**
	 * Set by deleteRunnable before it sends DELETESUCCESS, and read in handler.
	 */
	private int error;
	/**
	 * Taken from the tapped row in onItemClick and sent by deleteRunnable.
	 */
	private String deleteId;
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg){
			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_SHORT).show();
					// pro is created in onCreate before the first load, so it exists for every
					// message handled here.
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case SUCCESS:
					// msg.obj holds the rows built by runnable, and arg1 is 1.
					Tools.addPage(skillList, msg);
					// A new adapter is set after each load rather than notifying the old one.
					skillListView.setAdapter(new SkillSimpleAdapter());
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case NOTFIND:
					Toast.makeText(instance, "没有查到该简历", Toast.LENGTH_SHORT).show();
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case DELETESUCCESS:
					// The code comes from the delete response: 1 reloads, 2 shows "delete failed",
					// 3 shows "parameter error", and any other value does nothing.
					switch (error) {
					case 1:
						// The list is cleared and the adapter told at once, so the deleted row
						// vanishes before the reload finishes and refills it.
						skillList.clear();
						((BaseAdapter) skillListView.getAdapter()).notifyDataSetChanged();
						// No progress dialog is shown for this reload or the one in onRestart; the
						// pro.isShowing checks make the cancel calls skip harmlessly.
						new Thread(runnable).start();
						break;
					case 2:
						Toast.makeText(instance, "删除失败，请重试", Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(instance, "参数错误，请重试", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skilllist);
		instance = this;
		try {
			app = (MyApplication) getApplication();
			findView();
			// The dialog covers only the first load.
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
			SharedPreferences sp = getSharedPreferences("loginstate", Context.MODE_PRIVATE);
			// uid is read once here, and both runnable and deleteRunnable send this cached value;
			// it defaults to "0".
			uid = sp.getString("uid", "0");
			editButton = (Button) findViewById(R.id.edit);
			skillListView = (ListView) findViewById(R.id.optionList);
			add = (LinearLayout) findViewById(R.id.add);
			addTextView = (TextView) findViewById(R.id.addtext);
			title = (TextView) findViewById(R.id.tv_title);
			// The screen title comes from the launching intent's "title" extra.
			title.setText(getIntent().getStringExtra("title"));
			backButton = (Button) findViewById(R.id.back);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private void setClick(){
		try {
			addTextView.setText("添加技能");
			add.setOnClickListener(instance);
			backButton.setOnClickListener(instance);
			skillListView.setOnItemClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// Reloads after returning, for example from Skill after a save.
			new Thread(runnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public class SkillSimpleAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return skillList.size();
		}

		@Override
		public Object getItem(int position) {
			return skillList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row's position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder;
				// A new row view is inflated only when none is recycled; otherwise the ViewHolder
				// stored in its tag saves repeated lookups.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = View.inflate(instance, R.layout.listnameinfo, null);
					holder.title = (TextView) convertView.findViewById(R.id.title);
					holder.delete = (ImageView) convertView.findViewById(R.id.delete);
					convertView.setTag(holder);
				}else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.title.setText(skillList.get(position).getName());
				holder.delete.setImageResource(R.drawable.delete);
				// The delete icon follows editButton's label: "编辑" (edit) hides it, and "保存"
				// (save) shows it and makes this activity its click listener.
				if (editButton.getText().equals("编辑")) {
					holder.delete.setVisibility(View.GONE);
				}else if (editButton.getText().equals("保存")) {
					holder.delete.setVisibility(View.VISIBLE);
					holder.delete.setOnClickListener(instance);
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
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String searchListUrl = app.URI+"?c=resume_list";
				HttpPost post = new HttpPost(searchListUrl);
				SharedPreferences sp = getSharedPreferences("loginstate", Context.MODE_PRIVATE);
				List<NameValuePair> postValue = new ArrayList<NameValuePair>();
				postValue.add(new BasicNameValuePair("uid", uid));
				postValue.add(new BasicNameValuePair("type", "1"));
				// The resume whose skills are listed, taken from the launching intent.
				postValue.add(new BasicNameValuePair("eid", getIntent().getStringExtra("eid")));
				postValue.add(new BasicNameValuePair("safekey", DES2.encode("SAFE_KEY", "SAFE_KEY")));
				postValue.add(new BasicNameValuePair("desname", sp.getString("desname", "")));
				postValue.add(new BasicNameValuePair("username", sp.getString("username", "")));
				postValue.add(new BasicNameValuePair("desword", sp.getString("desword", "")));
				post.setEntity(new UrlEncodedFormEntity(postValue, "UTF-8"));
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// Rows are built on the worker thread and handed over in the message, so
					// skillList is only changed on the main thread.
					List<ResumeSkillInfo> rows = new ArrayList<ResumeSkillInfo>();
					HttpEntity entity = response.getEntity();
					String returnValue = EntityUtils.toString(entity);
					JSONObject jsonObj = new JSONObject(returnValue);
					// A missing "error" makes getInt throw, which leads to FAIL. Any value other
					// than 1 still sends SUCCESS, but with an empty rows list.
					if (jsonObj.getInt("error") == 1) {
						JSONArray arr = jsonObj.getJSONArray("list2");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jsonObject = arr.getJSONObject(i);
							// optString gives "" for any missing field, so a partial record still
							// makes a row.
							rows.add(new ResumeSkillInfo(jsonObject.optString("id"), jsonObject.optString("eid"), jsonObject.optString("skill"), jsonObject.optString("ing"), jsonObject.optString("name"), jsonObject.optString("longtime")));
						}
						
					}
					// obtainMessage(what, arg1, arg2, obj) puts the rows in obj.
					handler.sendMessage(handler.obtainMessage(SUCCESS, 1, 0, rows));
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
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		try {
			// The id is captured when the row is tapped, before the user chooses delete, and
			// deleteRunnable later reads this field.
			deleteId = skillList.get(position).getId();
			// Index 0 leads to delete confirmation and index 1 opens the entry; "which" in the
			// listener below is this index.
			final String[] items = new String[]{"删除此项", "进入查看"};
			new AlertDialog.Builder(instance).setItems(items, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// A second dialog, titled with the chosen item's text, asks for
						// confirmation before deleting.
						new AlertDialog.Builder(instance).setTitle(items[which])
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The delete runs off the main thread, with no progress dialog.
								new Thread(deleteRunnable).start();
							}
						}).show();
						break;
					case 1:
						// The row's fields are passed as the extras Skill reads in setStartValue
						// and runnable; "skilltype" and "ing" carry ids, not display text.
						Intent intent = new Intent(instance, Skill.class);
						intent.putExtra("id", skillList.get(position).getId());
						intent.putExtra("eid", getIntent().getStringExtra("eid"));
						intent.putExtra("skilltype", skillList.get(position).getSkill());
						intent.putExtra("ing", skillList.get(position).getIng());
						intent.putExtra("name", skillList.get(position).getName());
						intent.putExtra("longtime", skillList.get(position).getLongtime());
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
			case R.id.add:
				Intent intent = new Intent(instance, Skill.class);
				// An empty id marks a new entry. No skilltype, ing, name or longtime extras are
				// passed, so Skill starts with an empty form.
				intent.putExtra("id", "");
				intent.putExtra("eid", getIntent().getStringExtra("eid"));
				startActivity(intent);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	Runnable deleteRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				HttpClient client = app.getHttpClient();
				String delUrl = app.URI+"?c=del_resume";
				HttpPost post = new HttpPost(delUrl);
				SharedPreferences loginstate = getSharedPreferences("loginstate", Context.MODE_PRIVATE);//获取全局变量
				List<NameValuePair> postValue = new ArrayList<NameValuePair>();
				postValue.add(new BasicNameValuePair("id", deleteId));
				// "table" selects the skill records, matching the value Skill sends when saving.
				postValue.add(new BasicNameValuePair("table", "skill"));
				postValue.add(new BasicNameValuePair("uid", uid));
				postValue.add(new BasicNameValuePair("safekey", DES2.encode("SAFE_KEY", "SAFE_KEY")));
				postValue.add(new BasicNameValuePair("desname", loginstate.getString("desname", "")));
				postValue.add(new BasicNameValuePair("username", loginstate.getString("username", "")));
				postValue.add(new BasicNameValuePair("desword", loginstate.getString("desword", "")));
				System.out.println("id:"+deleteId+",table:"+"cert"+",uid:"+uid);
				post.setEntity(new UrlEncodedFormEntity(postValue, "UTF-8"));
				HttpResponse response = client.execute(post);
				// For any other status, the body is consumed and FAIL is reported.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String returnValue = EntityUtils.toString(entity);
					Log.i("删除结果", returnValue);
					JSONObject json = new JSONObject(returnValue);
					// As in Skill, a missing "error" makes parseInt throw, so FAIL is sent instead
					// of DELETESUCCESS.
					error = Integer.parseInt(json.optString("error"));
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
}
