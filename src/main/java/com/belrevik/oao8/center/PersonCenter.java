/*
 * Shows the signed-in user's account summary and head photo, and sends taps on its rows to related
 * screens. On creation it reads the uid from the "loginstate" preferences. With no usable uid it
 * opens the login screen; otherwise two worker threads POST the stored credentials to the host's
 * getinfo endpoint. They store the parsed result in ui or pi and post a message code to handler,
 * which fills the views or shows the photo on the main thread, cancels the progress dialog, and
 * closes the screen on failure. A separate crop flow returns a cropped bitmap that replaces the
 * head icon's background, and logout clears the preferences and finishes.
 */
package com.belrevik.oao8.center;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.job.SaveJob;
import com.belrevik.oao8.login.Login;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.record.AskRecord;
import com.belrevik.oao8.resume.ResumeCenter;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;
import com.belrevik.oao8.util.DES2;
import com.belrevik.oao8.util.PhpYunUtil;

import java.io.File;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PersonCenter extends BaseActivity implements View.OnClickListener {

	/**
	 * Assigned in onCreate before findView and setClick, then used as the Context for toasts,
	 * intents and the dialog, and as the click listener; it refers to the most recently created
	 * screen.
	 */
	private static PersonCenter instance;
	private TextView shenqing;
	private TextView shoucang;
	private TextView jianli;
	private TextView loginCount;
	private TextView downCount;
	private TextView userName;
	private TextView userTime;
	private TextView userEmail;
	private TextView userMobile;
	private TextView loginIp;
	private TextView registerIp;
	private LinearLayout shenqingLayout;
	private LinearLayout shoucangLayout;
	private LinearLayout jianliLayout;
	private ImageView headIcon;
	private TextView msgs;
	private CustomProgressDialog pro;
	private Button login;
	private Button backButton;
	private RelativeLayout personLayout;
	private LinearLayout rePasswordLayout;
	/**
	 * Only destroyBitmap reads or clears this field; setPicToView declares its own local bitmap
	 * with the same name and does not assign it.
	 */
	Bitmap photo = null;
	/**
	 * Written by personRunnable on a worker thread and read by setValue on the main thread only
	 * after the SUCCESS message arrives.
	 */
	UserAttribute ui;
	/**
	 * Written by runnable on a worker thread and read in the PERSON_SUCCESS branch of handler.
	 */
	private PersonAttribute pi;
	/**
	 * Assigned only in onRestart and passed to ImageLoader when the photo URL is displayed.
	 */
	private DisplayImageOptions options;


	/**
	 * Message codes sent by the two worker threads and dispatched in handler; their values must
	 * stay distinct for the switch to pick the right branch.
	 */
	protected static final int SUCCESS = 1;
	protected static final int FAIL = 0;
	protected static final int PERSON_SUCCESS = 3;
	protected static final int NO_USER = 2;
	MyApplication app;

	public void belook(View view){
		startActivity(new Intent(this,BeBrowseActivity.class));
	}

	public void look(View view){
		startActivity(new Intent(this,BrowseActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personserver);
		instance = this;
		try {
			findView();
			setClick();
			app=(MyApplication)getApplication();
			pro = CustomProgressDialog.createDialog(instance);
			pro.setMessage("载入中，请稍后");
			pro.show();
			// A missing uid defaults to "0", so an absent key, "0" and "" all count as signed out
			// here.
			SharedPreferences read = getSharedPreferences("loginstate",MODE_PRIVATE);
			String uid = read.getString("uid", "0");
			if(uid==null||uid.equals("0")||uid.equals("")){
				//未登录
				Intent intent = new Intent(instance,Login.class);
				startActivity(intent);
				login.setText("登录");
				// No worker thread is started on this path, so nothing else would cancel the
				// dialog.
				pro.cancel();
			}else{
				login.setText("注销");
				// Both requests run in parallel and their messages can arrive in either order;
				// each branch cancels the dialog only if it is still showing, so whichever arrives
				// first dismisses it.
				new Thread(personRunnable).start();
				new Thread(runnable).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	@Override
	protected void onRestart() {
		super.onRestart();
		// Only the profile data is fetched again on return; the photo request is not repeated.
		new Thread(personRunnable).start();
		//1.得到DisplayImageOptions对象
		options = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.showImageForEmptyUri(R.drawable.def_photo)//没有图片资源时的默认图片
				.displayer(new RoundedBitmapDisplayer(5))//设置图片为圆角
				.build();
		try {
			SharedPreferences read = getSharedPreferences("loginstate",MODE_PRIVATE);
			String uid = read.getString("uid", "0");
			// If the user signed out in another screen, this screen closes instead of showing
			// stale data.
			if(uid==null||uid.equals("0")||uid.equals("")){
				finish();
			}else{
				login.setText("注销");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			SharedPreferences read = getSharedPreferences("loginstate",MODE_PRIVATE);
			// Unlike onCreate, the default here is "" and any non-empty value counts as signed in,
			// so a stored uid of "0" shows the logout label here but is treated as signed out in
			// onCreate.
			boolean flag = read.getString("uid", "").length() > 0;
			if(flag){
				login.setText("注销");
			}else{
				login.setText("登录");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void findView(){
		headIcon = (ImageView)findViewById(R.id.image_button);
		login = (Button)findViewById(R.id.login);
		userName = (TextView)findViewById(R.id.username);
		userTime = (TextView)findViewById(R.id.usertime);
		userEmail = (TextView)findViewById(R.id.useremail);
		backButton = (Button)findViewById(R.id.back);
		personLayout = (RelativeLayout)findViewById(R.id.person_info);
		shenqingLayout = (LinearLayout)findViewById(R.id.shenqing_layout);
		shoucangLayout = (LinearLayout)findViewById(R.id.shoucang_layout);
		jianliLayout = (LinearLayout)findViewById(R.id.jianli_layout);
		rePasswordLayout = (LinearLayout)findViewById(R.id.repassword);
		shenqing = (TextView)findViewById(R.id.shenqingshu);
		shoucang = (TextView)findViewById(R.id.shoucangshu);
		jianli = (TextView)findViewById(R.id.jianlishu);
		userMobile = (TextView)findViewById(R.id.usermobile);
		loginIp = (TextView)findViewById(R.id.loginip);
		registerIp = (TextView)findViewById(R.id.registerip);
		loginCount = (TextView)findViewById(R.id.logincount);
		downCount = (TextView)findViewById(R.id.downcount);
		msgs = (TextView)findViewById(R.id.msgs);
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views posted from the worker threads.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SUCCESS:
					try {
						// Exceptions from setValue are caught so the dialog below is still
						// cancelled.
						setValue();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if(pro.isShowing()){
						pro.cancel();
					}
					break;
				case FAIL:
					Toast.makeText(instance, "网络异常，请重试", Toast.LENGTH_SHORT).show();
					if(pro.isShowing()){
						pro.cancel();
					}
					// Any exception in either worker thread leads here and closes the screen.
					finish();
					break;
				case NO_USER:
					//没有该用户，须注册
					Toast.makeText(instance, "该用户不存在", Toast.LENGTH_SHORT).show();
					if(pro.isShowing()){
						pro.cancel();
					}
					break;
				case PERSON_SUCCESS:
					try {
						// A photo value of "null", null or empty shows the default drawable; any
						// other value is treated as a URL and loaded asynchronously into headIcon.
						if(pi.getResume_photo().equals("null")||pi.getResume_photo()==null||pi.getResume_photo().equals("")){
							headIcon.setImageResource(R.drawable.def_photo);
						}else{
							ImageLoader.getInstance().displayImage(pi.getResume_photo(), headIcon,options);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(pro.isShowing()){
						pro.cancel();
					}
					break;

			}
		}
	};

	//得到个人头像地址
	Runnable runnable = new Runnable() {
		@SuppressWarnings("static-access")
		@Override
		public void run() {
			HttpClient hc;
			HttpPost hp;
			HttpResponse hr;
			HttpEntity he;
			try {
				SharedPreferences mSharedPreferences = getSharedPreferences("loginstate", MODE_PRIVATE);
				String uid =mSharedPreferences.getString("uid","0");

				// Shares the application's HttpClient with personRunnable, which may run at the
				// same time.
				hc = app.getHttpClient();
				String url = app.HOST + "?c=getinfo";
				hp = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				//传送uid
				params .add(new BasicNameValuePair("uid",uid));
				//加密后的安全密钥
				String safekey = DES2.encode("SAFE_KEY", "SAFE_KEY");
				params.add(new BasicNameValuePair("safekey", safekey));
				//加密后的des数据  这里是确认登录的用户
				String desname = mSharedPreferences.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));
				//传送登录的用户名 明文   这里是确认的用户
				String username = mSharedPreferences.getString("username", "");
				params.add(new BasicNameValuePair("username", username));
				String desword = mSharedPreferences.getString("desword", "");
				params.add(new BasicNameValuePair("desword", desword));
				// Parameters are sent as a UTF-8 form-encoded body.
				hp.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				hr = hc.execute(hp);
				int state = hr.getStatusLine().getStatusCode();
				// Any status other than 200 sends no message at all.
				if (state == 200) {
					he = hr.getEntity();
					String result = EntityUtils.toString(he);//接受到的数据
					System.out.println("图片内容："+result);
					// Unicode escape sequences in the body are converted before JSON parsing.
					result = PhpYunUtil.unescapeUnicode(result);
					JSONObject json = new JSONObject(result);
					// Returns null when the response has no object under the uid key; the setter
					// below then throws and the catch sends FAIL.
					JSONObject person = json.optJSONObject(uid);
					String error = json.optString("error");
					if(error.equals("1")){
						pi = new PersonAttribute();
						pi.setResume_photo(person.optString("resume_photo"));
						handler.sendEmptyMessage(PERSON_SUCCESS);
					}
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	//得到个人资料
	Runnable personRunnable = new Runnable() {
		@SuppressWarnings("static-access")
		@Override
		public void run() {
			HttpClient hc;
			HttpPost hp;
			HttpResponse hr;
			HttpEntity he;
			try {
				SharedPreferences mSharedPreferences = getSharedPreferences("loginstate", MODE_PRIVATE);
				String uid =mSharedPreferences.getString("uid","0");

				hc = app.getHttpClient();
				String url = app.HOST + "?c=getinfo";
				hp = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				//传送uid
				params .add(new BasicNameValuePair("uid",uid));
				//加密后的安全密钥
				String safekey = DES2.encode("SAFE_KEY", "SAFE_KEY");
				params.add(new BasicNameValuePair("safekey", safekey));
				//加密后的des数据  这里是确认登录的用户
				String desname = mSharedPreferences.getString("desname", "");
				params.add(new BasicNameValuePair("desname", desname));
				//传送登录的用户名 明文   这里是确认的用户
				String username = mSharedPreferences.getString("username", "");
				params.add(new BasicNameValuePair("username", username));
				String desword = mSharedPreferences.getString("desword", "");
				params.add(new BasicNameValuePair("desword", desword));
				hp.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				hr = hc.execute(hp);
				int state = hr.getStatusLine().getStatusCode();
				if (state == 200) {
					he = hr.getEntity();
					String result = EntityUtils.toString(he);//接受到的数据
					result = PhpYunUtil.unescapeUnicode(result);
					JSONObject json = new JSONObject(result);
					String error = json.optString("error");
					if(error.equals("1")){
						ui = new UserAttribute();
						// A response without a userinfo object makes the next line throw, which
						// the catch turns into FAIL.
						JSONObject userJson = json.optJSONObject("userinfo");
						ui.setUsername(userJson.optString("username"));
						ui.setLogin_date(userJson.optString("login_date"));
						ui.setEmail(userJson.optString("email"));
						ui.setMobile(userJson.optString("mobile"));
						ui.setLogin_ip(userJson.optString("login_ip"));
						ui.setReg_ip(userJson.optString("reg_ip"));
						ui.setLogin_hits(userJson.optString("login_hits"));
						ui.setDown_num(userJson.optString("down_resume"));
						ui.setSq_jobnum(userJson.optString("sq_jobnum"));
						ui.setFav_jobnum(userJson.optString("fav_jobnum"));
						ui.setResume_num(userJson.optString("resume_num"));
						ui.setStatus(userJson.optString("email_status"));
						// Replaces the string set earlier with its integer form; optInt returns
						// the default 0 when the field is missing or not numeric, so login_date
						// ends up as "0" rather than empty.
						ui.setLogin_date(userJson.optInt("login_date",0)+"");
						// Same integer handling for the registration time; a missing reg_date
						// gives "0".
						ui.setReg_date(userJson.optInt("reg_date",0)+"");
						handler.sendEmptyMessage(SUCCESS);
					}else{
						// The screen stays open in this case; only a toast is shown and the dialog
						// is cancelled.
						handler.sendEmptyMessage(NO_USER);
					}
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAIL);
				e.printStackTrace();
			}
		}
	};

	@SuppressWarnings("deprecation")
	private void setValue(){
		try {
			userName.setText(" 用户名：" + ui.getUsername());
			//获取时间
			System.out.println("最后登录时间时间："+ui.getLogin_date());
			// The date line is skipped when either timestamp is null or the text "null"; both are
			// then left untouched.
			if(ui.getReg_date()==null||ui.getReg_date().equals("null")||ui.getLogin_date()==null||ui.getLogin_date().equals("null")){

			}else {
				// The stored values are Unix seconds multiplied by 1000 to get milliseconds; for
				// example "1500000000" becomes 1500000000000 ms, and java.sql.Date.toString prints
				// it as a yyyy-mm-dd date.
				Date time1 = new Date(Long.valueOf(ui.getReg_date())*1000);
				Date time = new Date(Long.valueOf(ui.getLogin_date())*1000);
				userTime.setText(" "+time.toString());
			}
			userEmail.setText(" " + ui.getEmail());
			userMobile.setText(ui.getMobile());
			loginIp.setText(ui.getLogin_ip());
			registerIp.setText(ui.getReg_ip());
			loginCount.setText(ui.getLogin_hits());
			downCount.setText(ui.getDown_num());
			System.err.println("1::"+ui.getSq_jobnum());
			System.err.println("2::"+ui.getFav_jobnum());
			System.err.println("3::"+ui.getResume_num());
			shenqing.setText(ui.getSq_jobnum() + " 申请职位");
			shoucang.setText(ui.getFav_jobnum() + " 收藏职位");
			jianli.setText(ui.getResume_num() + " 简历数");
			// Only the exact value "1" shows the grey normal state; any other value shows the red
			// locked state.
			if(ui.getStatus().equals("1")){
				msgs.setText("正常状态");
				msgs.setTextColor(Color.rgb(85, 85, 85));
			}else{
				msgs.setText("锁定状态");
				msgs.setTextColor(Color.rgb(255, 0, 0));
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run after findView and after instance is set, since every view here is registered with
	 * instance as its listener.
	 */
	private void setClick(){
		headIcon.setOnClickListener(instance);
		backButton.setOnClickListener(instance);
		personLayout.setOnClickListener(instance);
		shenqingLayout.setOnClickListener(instance);
		shoucangLayout.setOnClickListener(instance);
		jianliLayout.setOnClickListener(instance);
		rePasswordLayout.setOnClickListener(instance);
		SharedPreferences read = getSharedPreferences("loginstate",MODE_PRIVATE);
		// The initial label comes from the boolean "state" preference; onResume later replaces it
		// based on the uid alone.
		boolean flag = read.getBoolean("state", false);
		if(flag){
			login.setText("注销");
		}else{
			login.setText("登录");
		}
		login.setOnClickListener(instance);
	}

	private static final int selectCode = 1;//返回照片的请求码
	private static final int cameraCode = 2;//打开相机的请求码

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; a cancelled picker or crop falls through without
		// action before the superclass call.
		switch (resultCode) {
			case RESULT_OK:
				switch (requestCode) {
					case selectCode:
						//选择照片
						try {
							// A null intent makes this throw; the empty catch drops it and no crop
							// starts.
							Uri uri = data.getData();
							startPhotoZoom(uri);
						} catch (Exception e) {
						}
						break;
					case cameraCode:
						//照相
						File temp = new File(Environment.getExternalStorageDirectory() + "/xiaoma.jpg");
						startPhotoZoom(Uri.fromFile(temp));
						break;

					// Matches the request code that startPhotoZoom uses for the crop activity.
					case 4:
						//截取图片后的数据
						if (data != null) {
							setPicToView(data);
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	//图片剪切
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a square 150x150 crop and, through return-data, to return the
		// bitmap in the result extras under "data", which setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 4);
	}

	/**
	 * 保存裁剪之后的图片数据
	 */
	@SuppressWarnings("deprecation")
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The cropped bitmap is set as the icon's background drawable, not as its image
			// content.
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			headIcon.setBackgroundDrawable(drawable);
		}

	}

	private void destroyBitmap() {
		// The isRecycled check and the null assignment keep a second call from recycling the same
		// bitmap again.
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			photo = null;
		}
	}

	@Override
	public void onClick(View v) {
		String[] uploadChoices = { "本地上传", "拍照上传" };
		switch (v.getId()) {
			case R.id.login:
				try {
					Intent intent;
					// uid decides which branch runs; the flag read here is not used by either
					// branch.
					SharedPreferences sp = instance.getSharedPreferences("loginstate",MODE_PRIVATE);
					boolean flag = sp.getBoolean("state", false);
					String uid = sp.getString("uid", "");
					SharedPreferences.Editor editor = sp.edit();
					// An empty uid opens the login screen with a fade transition and keeps this
					// screen open.
					if(uid.equals("")||uid==null){
						//表示未登录
						intent = new Intent(instance,Login.class);
						startActivity(intent);
						overridePendingTransition(R.anim.fade, R.anim.hold);
					}else{
						//登录-----------进入用户中心---注销
						editor.clear();
						editor.commit();
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.back:
				finish();
				break;
			case R.id.person_info:
				//跳转详细资料
				startActivity(new Intent(instance, PersonInfo.class));
				break;
			case R.id.shenqing_layout:
				//跳转申请记录
				Intent shenqing = new Intent(instance, AskRecord.class);
				// The title extra is passed to the record screen for display.
				shenqing.putExtra("title", "我的申请");
				startActivity(shenqing);
				break;
			case R.id.shoucang_layout:
				//跳转收藏职位
				Intent shoucang = new Intent(instance, SaveJob.class);
				shoucang.putExtra("title", "我的收藏");
				startActivity(shoucang);
				break;
			case R.id.jianli_layout:
				startActivity(new Intent(instance, ResumeCenter.class));
				break;
			case R.id.repassword:
				startActivity(new Intent(instance, RePassword.class));
				break;

			default:
				break;
		}
	}


}
