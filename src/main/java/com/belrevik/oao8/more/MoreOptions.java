/*
 * Drives the "more" settings screen. onCreate binds the back button and every row to one click
 * handler, which finishes the activity, opens the feedback or question lists, shows an about
 * dialog, or starts a version check. The check runs updateRunnable on a worker thread while a
 * progress dialog is shown. The worker fills the shared updateInfo field from the JSON reply and
 * then signals the main-thread handler with UPDATE_SUCCESS or FAIL. The handler passes updateInfo
 * to UpdateManager and closes the progress dialog in either case.
 */
package com.belrevik.oao8.more;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.consult.ConsultList;
import com.belrevik.oao8.liuyan.LiuYanList;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.CustomProgressDialog;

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

public class MoreOptions extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds the current activity for use as context and as the click listener, and is set in
	 * onCreate before any view is bound.
	 */
	private static MoreOptions instance;
	protected static final int FAIL = 0;
	protected static final int UPDATE_SUCCESS = 1;
	private Button backButton;
	private MyApplication app;
	private RelativeLayout systemSetLayout;
	private RelativeLayout phpyunShareLayout;
	private RelativeLayout otherRecommendLayout;
	private RelativeLayout newHelpLayout;
	private RelativeLayout updateCheckLayout;
	private RelativeLayout userFeedbackLayout;
	private RelativeLayout questionsLayout;
	private RelativeLayout aboutusLayout;
	private CustomProgressDialog pro;
	private Button sureButton;
	private TextView infoTextView;
	/**
	 * Written by the worker thread before UPDATE_SUCCESS is sent, and read by the handler only
	 * after that message arrives.
	 */
	private UpdateInfo updateInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreoptions);
		instance = this;
		pro = CustomProgressDialog.createDialog(instance);
		try {
			app = (MyApplication) getApplication();
			// findView must run before setClick, because setClick registers listeners on the
			// fields that findView fills.
			findView();
			setClick();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * find id
	 */
	private void findView() {
		try {
			backButton = (Button) findViewById(R.id.back);
			systemSetLayout = (RelativeLayout) findViewById(R.id.system_set);
			phpyunShareLayout = (RelativeLayout) findViewById(R.id.phpyun_share);
			otherRecommendLayout = (RelativeLayout) findViewById(R.id.other_recommend);
			newHelpLayout = (RelativeLayout) findViewById(R.id.new_help);
			updateCheckLayout = (RelativeLayout) findViewById(R.id.update_check);
			userFeedbackLayout = (RelativeLayout) findViewById(R.id.user_feedback);
			questionsLayout = (RelativeLayout) findViewById(R.id.questions);
			aboutusLayout = (RelativeLayout) findViewById(R.id.aboutus);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new dialog from the moreoptions_dialog layout on each call. The info text is parsed
	 * as HTML and given LinkMovementMethod so that its link can be tapped. The sure button cancels
	 * the dialog it belongs to.
	 */
	private Dialog getAboutUsDialog() {
		View v = View.inflate(instance, R.layout.moreoptions_dialog, null);
		final Dialog usDialog = new Dialog(instance, R.style.ResumeDialog);
		infoTextView = (TextView) v.findViewById(R.id.info);
		String aboutText = "示例人才系统，网址：<a href=\"http://www.talent.example\">http://www.talent.example</a>，示例集团，版权所有。";
		infoTextView.setText(Html.fromHtml(aboutText));
		infoTextView.setMovementMethod(LinkMovementMethod.getInstance());
		sureButton = (Button) v.findViewById(R.id.sure);
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				usDialog.cancel();
			}
		});
		usDialog.setContentView(v);

		return usDialog;
	}

	private void setClick() {
		try {
			// Every row shares this activity as its listener, and onClick tells them apart by view
			// id; rows with no case there do nothing.
			backButton.setOnClickListener(instance);
			systemSetLayout.setOnClickListener(instance);
			phpyunShareLayout.setOnClickListener(instance);
			otherRecommendLayout.setOnClickListener(instance);
			newHelpLayout.setOnClickListener(instance);
			updateCheckLayout.setOnClickListener(instance);
			userFeedbackLayout.setOnClickListener(instance);
			questionsLayout.setOnClickListener(instance);
			aboutusLayout.setOnClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// The about dialog is built on each click before the switch, whatever view was tapped,
			// and is shown only for the aboutus row.
			Dialog dialog = getAboutUsDialog();
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.update_check:
				// The check thread is started before the progress dialog is shown. The handler
				// cancels the dialog only if it is showing when the result arrives.
				new Thread(updateRunnable).start();
				pro.setMessage("版本检测中，请稍后");
				pro.show();
				break;
			case R.id.aboutus:
				dialog.show();
				break;
			case R.id.user_feedback:
				startActivity(new Intent(instance, LiuYanList.class));
				break;
			case R.id.questions:
				startActivity(new Intent(instance, ConsultList.class));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and may
	 * touch the dialogs and the UpdateManager.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAIL:
				Toast.makeText(instance, "网络异常，请稍后", Toast.LENGTH_SHORT)
						.show();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			case UPDATE_SUCCESS: 	
		
				System.err.println("url:" + updateInfo.getUrl());
				System.err.println("code:" + updateInfo.getVersionCode());
				System.err.println("name:" + updateInfo.getVersionName());
				UpdateManager manager=new UpdateManager(instance,
						updateInfo);
				manager.checkUpdate();
				if (pro.isShowing()) {
					pro.cancel();
				}
				break;
			}

		}

	};

	Runnable updateRunnable=new Runnable() {
		
		@Override
		public void run() {
			try {
				HttpClient client=app.getHttpClient();
				String url=app.URI;
				HttpPost post=new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("safekey", ""));
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response=client.execute(post);
				if(response.getStatusLine().getStatusCode() == 200)
				{
					HttpEntity entity=response.getEntity();
					String result=EntityUtils.toString(entity);
					System.err.println("dasdasda:"+result);
					JSONObject json=new JSONObject(result);
					// An error value of 1 marks a usable reply here. optInt yields 0 when the key
					// is missing, so a reply without it ends as FAIL.
					int error=json.optInt("error");
					if(error==1)
					{
						updateInfo=new UpdateInfo();
						updateInfo.setUrl(json.optString("url"));
						// The version name is read as a number and the code from the key
						// "VersionCode" with a capital V; missing keys give NaN and 0.
						updateInfo.setVersionName(json.optDouble("versionName"));
						updateInfo.setVersionCode(json.optInt("VersionCode"));
						handler.sendEmptyMessage(UPDATE_SUCCESS);
					} else
						handler.sendEmptyMessage(FAIL);
				} else {
					// Non-200 replies have their body consumed before FAIL is reported, which
					// releases the connection of the shared client.
					response.getEntity().consumeContent();
					handler.sendEmptyMessage(FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Network, parse and JSON errors all end in FAIL, so the handler still closes the
				// progress dialog.
				handler.sendEmptyMessage(FAIL);
			}
		}
	};
}
