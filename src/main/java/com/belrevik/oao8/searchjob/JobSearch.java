/*
 * A search form for job listings. Each criterion row opens a picker screen. setValue, called in
 * onCreate and again in onResume, redraws the row texts from five SharedPreferences files, so new
 * choices show up on return. The search button copies the matching id keys from those files into
 * an Intent for SERP and then clears all five files. The keyword icon sends only the typed
 * keyword, with every other filter empty. The map button shows a popup that leads to the shake
 * screen or the map search screen.
 */
package com.belrevik.oao8.searchjob;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.cominfo.ComScale;
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;

public class JobSearch extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and used both as the Context for Intents and as the click listener.
	 */
	private static JobSearch instance;
	private MyApplication app;
	private RelativeLayout title;
	// 返回按钮
	private Button backButton;
	//左上方的按钮
	private Button mapButton;
	// 行业选择
	private LinearLayout hangye;
	// 行业文本显示
	private TextView industryTextView;
	// 职能选择
	private LinearLayout fuction;
	// 职能文本显示
	private TextView jobTextView;
	// 薪酬选择
	private LinearLayout pay;
	// 薪酬文本显示
	private TextView payTextView;
	// 地区选择
	private LinearLayout address;
	// 地区文本显示
	private TextView addressTextView;
	// 企业规模选择
	private LinearLayout scale;
	// 企业规模文本显示
	private TextView comTextView;
	// 搜索按钮
	private Button search;
	// 关键词
	private EditText keywordEditText;
	private ImageView keywordsSou;
	private DBManager manager;
	//左上方的按钮下的弹出框窗口
	private PopupWindow popupWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jobsearch);
		instance = this;
		try {
			app = (MyApplication) this.getApplication();
			// The database manager opened here is closed in onDestroy.
			manager = new DBManager(JobSearch.instance);
			findView();
			setValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		try {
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
			// The "select" preference file is wiped whenever this screen is destroyed.
			SharedPreferences sp = getSharedPreferences("select", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.clear();
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// 初始化控件
	private void findView() {
		try {
			title = (RelativeLayout) findViewById(R.id.title);
			backButton = (Button) findViewById(R.id.back);
			mapButton=(Button) findViewById(R.id.map_search);
			hangye = (LinearLayout) findViewById(R.id.hangye);
			industryTextView = (TextView) findViewById(R.id.tv_industry);
			fuction = (LinearLayout) findViewById(R.id.fuction);
			jobTextView = (TextView) findViewById(R.id.tv_job);
			pay = (LinearLayout) findViewById(R.id.pay);
			payTextView = (TextView) findViewById(R.id.tv_pay);
			address = (LinearLayout) findViewById(R.id.address);
			addressTextView = (TextView) findViewById(R.id.tv_city);
			scale = (LinearLayout) findViewById(R.id.scale);
			comTextView = (TextView) findViewById(R.id.tv_com);
			search = (Button) findViewById(R.id.search);
			keywordEditText = (EditText) findViewById(R.id.keywords);
			keywordsSou = (ImageView) findViewById(R.id.keywords_sou);
			TextView config_hidden = (TextView) findViewById(R.id.config_hidden);
			// Gives initial focus to a hidden text view, so the keyword field does not start
			// focused.
			config_hidden.requestFocus();
			// instance and this are the same object, so every row and button is routed to onClick.
			backButton.setOnClickListener(instance);
			mapButton.setOnClickListener(instance);
			keywordsSou.setOnClickListener(instance);
			hangye.setOnClickListener(this);
			address.setOnClickListener(this);
			fuction.setOnClickListener(this);
			scale.setOnClickListener(this);
			pay.setOnClickListener(this);
			search.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 设置控件值
	private void setValue() {
		try {
			SharedPreferences industrySp = getSharedPreferences("industry", MODE_PRIVATE);
			SharedPreferences addressSp = getSharedPreferences("city", MODE_PRIVATE);
			SharedPreferences functionSp = getSharedPreferences("function", MODE_PRIVATE);
			// For scale and pay, the same string from app names both the file and the value key,
			// and the id is stored under that string plus "id".
			SharedPreferences comSp = getSharedPreferences(app.job_mun, MODE_PRIVATE);
			SharedPreferences paySp = getSharedPreferences(app.job_salary, MODE_PRIVATE);
			String industry = industrySp.getString("industry", "");
			industryTextView.setText(industry + "  ");
			String province = addressSp.getString("province", "");
			String cityString = addressSp.getString("city", "");
			String threeCityString = addressSp.getString("three_city", "");
			// When province and city are equal, the city is left out. For example, province "A",
			// city "A" and district "B" show "AB  " instead of "AAB  ".
			if (province.equals(cityString)) {
				addressTextView
						.setText(province + threeCityString + "  ");
			} else {
				addressTextView.setText(province + cityString
						+ threeCityString + "  ");
			}
			// 职能
			String job1 = functionSp.getString("job1", "");
			String job1_son = functionSp.getString("job1_son", "");
			String functionString = functionSp.getString("job_post", "");
			// Parts are joined with no separator, and when nothing is chosen the row shows only
			// the two trailing spaces.
			jobTextView.setText(job1 + job1_son + functionString + "  ");
			String comScaleString = comSp.getString(app.job_mun, "");
			comTextView.setText(comScaleString + "  ");
			String payString = paySp.getString(app.job_salary, "");
			payTextView.setText(payString + "  ");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	//创建泡泡列表中的内容
	protected void initPopupWindow() {
		// 获取自定义布局文件job_pop.xml的视图
		View popupWindow_view = getLayoutInflater().inflate(R.layout.job_pop, null, false); 
		// 创建PopupWindow实例,宽度与左上方按钮相同,高度自适应
		popupWindow = new PopupWindow(popupWindow_view,mapButton.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT,true);
		// 设置动画效果 [R.style.AnimationFade 是在style.xml中定义的]
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		// 点击其他地方消失
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			// A touch that reaches the popup's root view dismisses it and clears the field, so the
			// next map-button tap builds a new window. Returning false leaves the event
			// unconsumed.
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		//摇一摇按钮
		Button shakeButton=(Button) popupWindow_view.findViewById(R.id.shake_button);
		//职位地图按钮
		Button jobMapButton=(Button) popupWindow_view.findViewById(R.id.map_button);
		shakeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The menu buttons dismiss the popup but keep the field set, so a later map-button
				// tap shows the same instance again.
				startActivity(new Intent(instance,ShakeActivity.class));
				popupWindow.dismiss();
			}
		});
		jobMapButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(instance,MapSearch.class));
				popupWindow.dismiss();
			}
		});
	}
	/**
	 * 判断泡泡界面是否为空
	 */
	private void getPopupWindow() {
		// A non-null window is only dismissed, and a null one is built first. In both cases
		// onClick then calls showAtLocation on it.
		if (popupWindow !=null) 
		{
			popupWindow.dismiss();
		}else{
			initPopupWindow();
		}
	}
	// 按钮点击事件
	public void onClick(View v) {
		try {
			SharedPreferences industrySp = getSharedPreferences("industry", MODE_PRIVATE);
			SharedPreferences addressSp = getSharedPreferences("city", MODE_PRIVATE);
			SharedPreferences functionSp = getSharedPreferences("function", MODE_PRIVATE);
			SharedPreferences comSp = getSharedPreferences(app.job_mun, MODE_PRIVATE);
			SharedPreferences paySp = getSharedPreferences(app.job_salary, MODE_PRIVATE);
			SharedPreferences.Editor addressEditor = addressSp.edit();
			SharedPreferences.Editor industryEditor = industrySp.edit();
			SharedPreferences.Editor functionEditor = functionSp.edit();
			SharedPreferences.Editor comEditor = comSp.edit();
			SharedPreferences.Editor payEditor = paySp.edit();

			String keyWord = keywordEditText.getText().toString();
			// Used only by the pay and scale cases, which both open ComScale.
			Intent intent = new Intent(this, ComScale.class);
			switch (v.getId()) {
			case R.id.back:
				SharedPreferences sp = getSharedPreferences("loginstate", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// Stores 10000 under "location" in the "loginstate" file before the screen closes.
				editor.putInt("location", 10000);
				editor.commit();
				finish();
				break;
			case R.id.hangye:
				Intent industry = new Intent(this, Industry.class);
				industry.putExtra("title", "选择行业");
				startActivity(industry);
				break;
			case R.id.address:
				Intent address = new Intent(this, City.class);
				address.putExtra("title", "选择地区");
				startActivity(address);
				break;
			case R.id.map_search:
				getPopupWindow();
				// 显示窗口
				// 计算popupWindow显示的位置
				int[] location = new int[2];
				// v is mapButton here, so x reduces to the button's left edge and y to just below
				// it. For example, a 60-pixel-high button at (20, 100) puts the popup at (20,
				// 160).
				v.getLocationOnScreen(location);
				popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
						location[0] + v.getWidth() - mapButton.getWidth(), location[1]+mapButton.getHeight());
				break;
			case R.id.keywords_sou:// 点击关键词搜索按钮
				// Every filter is sent empty, so only the typed keyword narrows this search.
				Intent intentKeywords=new Intent(instance,SERP.class);
				intentKeywords.putExtra("hy", "");
				intentKeywords.putExtra("job1", "");
				intentKeywords.putExtra("job1_son", "");
				intentKeywords.putExtra("job_post", "");
				intentKeywords.putExtra("provinceid", "");
				intentKeywords.putExtra("cityid", "");
				intentKeywords.putExtra("three_cityid", "");
				intentKeywords.putExtra("salary", "");
				intentKeywords.putExtra("comscale", "");
				intentKeywords.putExtra("keyword",keyWord);
				startActivity(intentKeywords);
				break;
			case R.id.search:// 点击搜索按钮
				Intent intentSearch = new Intent(instance, SERP.class);
				// Ids are read from the id keys, not from the display texts that setValue shows.
				intentSearch.putExtra("hy",
						industrySp.getString("industryid", ""));
				intentSearch.putExtra("job1",
						functionSp.getString("job1id", ""));
				intentSearch.putExtra("job1_son",
						functionSp.getString("job1_sonid", ""));
				intentSearch.putExtra("job_post",
						functionSp.getString("job_postid", ""));
				intentSearch.putExtra("provinceid",
						addressSp.getString("provinceid", ""));
				intentSearch.putExtra("cityid",
						addressSp.getString("cityid", ""));
				intentSearch.putExtra("three_cityid",
						addressSp.getString("three_cityid", ""));
				intentSearch.putExtra("salary", paySp.getString(app.job_salary
						+ "id", ""));
				intentSearch.putExtra("comscale",
						comSp.getString(app.job_mun + "id", ""));
				intentSearch.putExtra("keyword", keyWord);

				// The files are cleared only after their ids are copied into the Intent, so on
				// return setValue finds every row empty.
				addressEditor.clear();
				addressEditor.commit();
				industryEditor.clear();
				industryEditor.commit();
				functionEditor.clear();
				functionEditor.commit();
				comEditor.clear();
				comEditor.commit();
				payEditor.clear();
				payEditor.commit();
				
				System.err.println("搜索开始");
				startActivity(intentSearch);
				break;
			case R.id.fuction:
				Intent function = new Intent(this, Function.class);
				function.putExtra("title", "选择职能");
				startActivity(function);
				break;
			case R.id.pay:
				// Gives ComScale the same key and key-plus-"id" names that setValue and the search
				// case read back.
				intent.putExtra("key", app.job_salary);
				intent.putExtra("keyid", app.job_salary + "id");
				intent.putExtra("title", "月薪选择");
				startActivity(intent);
				break;
			case R.id.scale:
				intent.putExtra("key", app.job_mun);
				intent.putExtra("keyid", app.job_mun + "id");
				intent.putExtra("title", "学校规模");
				startActivity(intent);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
