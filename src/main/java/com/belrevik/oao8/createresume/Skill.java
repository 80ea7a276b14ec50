/*
 * Edits one skill entry of a resume and posts it to the server. onCreate fills the form from the
 * launching intent's extras. It also seeds the "user_skill" and "user_ing" preference files with
 * the shown text and the id of the type and proficiency. Tapping either row starts UserInfo with
 * one of those file names, and onRestart shows whatever text the files then hold. Save checks that
 * both ids and both text fields are filled, then runs runnable on a worker thread. runnable posts
 * to "?c=save_resume" and passes the result to handler through the numresume and saveError fields.
 */
package com.belrevik.oao8.createresume;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.userinfo.UserInfo;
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

public class Skill extends BaseActivity implements View.OnClickListener{
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	/**
	 * Static handle set in onCreate; the helpers use it as the Context and as the click listener.
	 */
	private static Skill instance;
	private LinearLayout typeLayout, proficiencyLayout, nameLayout, timeLayout;
	private TextView skillType, proficiency;
	EditText skillName, longTime;
	private Button saveButton, backButton;
	private CustomProgressDialog pro;
	MyApplication app;
	Intent intent;
	private DBManager manager;
	/**
	 * Both fields are written by runnable before it sends SUCCESS, and handler reads them on the
	 * main thread.
	 */
	protected String numresume;
	protected Integer saveError;
	/**
	 * The no-argument Handler binds to the Looper of the creating thread, which is the main thread
	 * for an activity field, so the toasts and finish() below run on the UI thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			try {
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后", Toast.LENGTH_SHORT).show();
					// pro is only created when Save passes validation, and only that path starts
					// runnable, so pro exists whenever FAIL or SUCCESS arrives.
					if (pro.isShowing()) {
						pro.cancel();
					}
					break;
				case SUCCESS:
					// The server's "error" value decides the outcome: 1 stores the result and
					// closes the screen, 2 shows a retry toast, and any other value only dismisses
					// the dialog.
					switch (saveError) {
					case 1:
						// The returned numresume is kept under "purposenumresume", and runnable
						// sends it back as "numresume" on the next save.
						SharedPreferences sp = getSharedPreferences("numresume", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("purposenumresume", numresume);
						editor.commit();
						Toast.makeText(instance, "保存成功", Toast.LENGTH_SHORT).show();
						finish();
						break;
					case 2:						
						Toast.makeText(instance, "保存失败，请重试", Toast.LENGTH_SHORT).show();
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
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skill);
		instance = this;
		try {
			app = (MyApplication) getApplication();
			// Opened here and closed in onDestroy.
			manager = new DBManager(instance);
			intent = getIntent();
			findView();
			setClick();
			// findView must run first, because setClick and setStartValue use the views it looks
			// up.
			setStartValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// Runs when the activity comes back into view, for example after UserInfo, so the
			// labels pick up a new choice.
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
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void findView() {
		try {
			typeLayout = (LinearLayout) findViewById(R.id.type_layout);
			proficiencyLayout = (LinearLayout) findViewById(R.id.proficiency_layout);
			nameLayout = (LinearLayout) findViewById(R.id.name_layout);
			timeLayout = (LinearLayout) findViewById(R.id.time_layout);
			backButton = (Button) findViewById(R.id.back);
			saveButton = (Button) findViewById(R.id.save);
			skillType = (TextView) findViewById(R.id.skilltype);
			proficiency = (TextView) findViewById(R.id.proficiency);
			skillName = (EditText) findViewById(R.id.skillname);
			longTime = (EditText) findViewById(R.id.longtime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void setClick() {
		try {
			typeLayout.setOnClickListener(instance);
			proficiencyLayout.setOnClickListener(instance);
			nameLayout.setOnClickListener(instance);
			timeLayout.setOnClickListener(instance);
			backButton.setOnClickListener(instance);
			saveButton.setOnClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private void setStartValue(){
		try {
			// The "skilltype" and "ing" extras are ids; manager.query turns each into the text
			// shown. When the activity is started from SkillList's add button these extras are
			// absent, so null is passed.
			skillType.setText(manager.query(intent.getStringExtra("skilltype"), "user"));
			proficiency.setText(manager.query(intent.getStringExtra("ing"), "user"));
			skillName.setText(intent.getStringExtra("name"));
			longTime.setText(intent.getStringExtra("longtime"));
			// SharedPreferences treats putString with a null value as remove. For a new entry the
			// id key is cleared, so Save is refused until a type is picked. For an existing entry
			// the current id is kept even if the user never opens the picker.
			getSharedPreferences("user_skill", Context.MODE_PRIVATE).edit().putString("user_skill", skillType.getText().toString()).putString("user_skillid", intent.getStringExtra("skilltype")).commit();
			getSharedPreferences("user_ing", Context.MODE_PRIVATE).edit().putString("user_ing", proficiency.getText().toString()).putString("user_ingid", intent.getStringExtra("ing")).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void setValue() {
		try {
			SharedPreferences skillSp = getSharedPreferences("user_skill", Context.MODE_PRIVATE);
			SharedPreferences ingSp = getSharedPreferences("user_ing", Context.MODE_PRIVATE);
			// An empty stored text is skipped, so the label keeps its current value.
			if (!skillSp.getString("user_skill", "").equals("")) {
				skillType.setText(skillSp.getString("user_skill", ""));
			}
			if (!ingSp.getString("user_ing", "").equals("")) {
				proficiency.setText(ingSp.getString("user_ing", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		try {
			// This local shadows the field intent; the field still holds the launching intent that
			// runnable reads.
			Intent intent = new Intent(instance, UserInfo.class);
			switch (v.getId()) {
			case R.id.type_layout:
				intent.putExtra("key", "user_skill");
				// Yields "user_skillid", the same key that Save checks and that runnable sends as
				// data2.
				intent.putExtra("keyid", "user_skill"+"id");
				startActivity(intent);
				break;
			case R.id.proficiency_layout:
				intent.putExtra("key", "user_ing");
				intent.putExtra("keyid", "user_ing"+"id");
				startActivity(intent);
				break;
			case R.id.back:
				finish();
				break;
			case R.id.save:
				
				SharedPreferences skillsp = getSharedPreferences("user_skill", Context.MODE_PRIVATE);
				SharedPreferences ingsp = getSharedPreferences("user_ing", Context.MODE_PRIVATE);
				Log.i("?", "技能id"+skillsp.getString("user_skill"+"id", "")+"熟练度id"+ingsp.getString("user_ing"+"id", "")+"技能名："+skillName.getText().toString()+"掌握时间："+longTime.getText().toString());
				// Any missing id, or a name or time that is blank after trim, shows a "please fill
				// in everything" toast and sends nothing; for example a name of "  " trims to ""
				// and is refused.
				if (skillsp.getString("user_skill"+"id", "").equals("") || ingsp.getString("user_ing"+"id", "").equals("") || skillName.getText().toString().trim().equals("") || longTime.getText().toString().trim().equals("") ) {
					Toast.makeText(instance, "请将信息填写完全", Toast.LENGTH_SHORT).show();
				}else {
					pro = CustomProgressDialog.createDialog(instance);
					pro.setMessage("加载中，请稍后!");
					pro.show();
					// The HTTP call runs off the main thread.
					new Thread(runnable).start();
				}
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
			try {
				HttpClient client = app.getHttpClient();
				String saveUrl = app.URI+"?c=save_resume";
				HttpPost post = new HttpPost(saveUrl);
				List<NameValuePair> postValue = new ArrayList<NameValuePair>();
				SharedPreferences skillsp = getSharedPreferences("user_skill", Context.MODE_PRIVATE);
				SharedPreferences ingsp = getSharedPreferences("user_ing", Context.MODE_PRIVATE);
				SharedPreferences numresumeSp = getSharedPreferences("numresume", Context.MODE_PRIVATE);//获取全局变量
				SharedPreferences loginstate = getSharedPreferences("loginstate", Context.MODE_PRIVATE);//获取全局变量
				// Falls back to "0" when no login uid is stored.
				postValue.add(new BasicNameValuePair("uid", loginstate.getString("uid", "0")));
				postValue.add(new BasicNameValuePair("table", "skill"));
				// An empty string when the activity is started from SkillList's add button,
				// otherwise the id of the row being edited.
				postValue.add(new BasicNameValuePair("id", intent.getStringExtra("id")));
				postValue.add(new BasicNameValuePair("eid", getIntent().getStringExtra("eid")));
				postValue.add(new BasicNameValuePair("data1", skillName.getText().toString()));
				// data2 and data3 carry the picked ids, not the shown text.
				postValue.add(new BasicNameValuePair("data2", skillsp.getString("user_skill"+"id", "")));
				postValue.add(new BasicNameValuePair("data3", ingsp.getString("user_ing"+"id", "")));
				postValue.add(new BasicNameValuePair("data4", longTime.getText().toString()));
				postValue.add(new BasicNameValuePair("numresume", numresumeSp.getString("purposenumresume", "")));
				postValue.add(new BasicNameValuePair("safekey", DES2.encode("SAFE_KEY", "SAFE_KEY")));
				postValue.add(new BasicNameValuePair("desname", loginstate.getString("desname", "")));
				postValue.add(new BasicNameValuePair("username", loginstate.getString("username", "")));
				postValue.add(new BasicNameValuePair("desword", loginstate.getString("desword", "")));
				// UTF-8 keeps non-ASCII skill names intact in the form body.
				post.setEntity(new UrlEncodedFormEntity(postValue, "UTF-8"));
				HttpResponse response = client.execute(post);
				// For any other status, the body is consumed so the connection can be reused, and
				// FAIL is reported.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					String returnValue = EntityUtils.toString(entity);
					Log.i("保存结果", returnValue);
					
					JSONObject jsonObj = new JSONObject(returnValue);
					numresume = jsonObj.optString("numresume");
					// If "error" is missing, optString gives "" and parseInt throws, so the catch
					// below sends FAIL instead of SUCCESS.
					saveError = Integer.parseInt(jsonObj.optString("error"));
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
}
