/*
 * Shows a three-page swipeable guide at start-up and, in the background, makes sure five lookup
 * dictionaries (user, comscale, industry, function, city) are stored locally. isSkip reads one
 * flag per dictionary from the isskip preferences and jumps straight to MainActivity when all five
 * are set. Otherwise five threads fetch the dictionaries into fields and post success codes to a
 * main-thread handler, which writes each one through DBManager and sets its flag. The guide pages
 * get bitmap backgrounds from files under FileUtil's path, a row of dots tracks the current page,
 * and the button on the last page opens MainActivity.
 */
package com.belrevik.oao8.loading;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.MainActivity;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.ExitApplication;
import com.belrevik.oao8.util.FileUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Loading extends Activity {

	protected static final int FAIL = 0;
	protected static final int USER_SUCCESS = 1;
	protected static final int COM_SUCCESS = 2;
	protected static final int INDUSTRY_SUCCESS = 3;
	protected static final int FUNCTION_SUCCESS = 4;
	protected static final int CITY_SUCCESS = 5;
	private static Loading instance;
	/**
	 * Display size in pixels, filled in init and exposed statically.
	 */
	public static float ScreenH, ScreenW;
	private Button mButton;
	private ViewPager mPager;
	private List<View> mViews = new ArrayList<View>();
	private View mPage1, mPage2, mPage3;

	private List<ImageView> imageList = new ArrayList<ImageView>();
	private ImageView image0, image1, image2;
	/**
	 * Both fields record the selected guide page. newsCurrIndex is static, so it outlives this
	 * activity instance.
	 */
	static int newsCurrIndex = 0;
	int navCurrIndex = 0;
	private boolean dbExist;
	private DBManager manager;
	MyApplication app;
	private String path;
	/**
	 * In-memory mirrors of the five per-dictionary flags stored in the isskip preferences.
	 */
	private boolean bUser = false;
	private boolean bCom = false;
	private boolean bIndustry = false;
	private boolean bFunction = false;
	private boolean bCity = false;
	/**
	 * Dictionaries written by the worker runnables and read by the handler after the matching
	 * success message arrives.
	 */
	HashMap<String, String> userName;
	Map<String, String> comName;
	Map<String, String> cityName;
	Map<String, String> functionName;
	Map<String, String> industryName;

	/**
	 * Runs on the main thread. Each success code saves its dictionary through DBManager under a
	 * table name and then commits the matching flag, so a dictionary counts as done only if its
	 * write did not throw. Codes with no case, such as FAIL, change nothing, which leaves the flag
	 * false for the next launch.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				SharedPreferences sp = getSharedPreferences("isskip", Context.MODE_PRIVATE);
				switch (msg.what) {
				case USER_SUCCESS:
					manager.addData(userName, "user");
					bUser = true;
					sp.edit().putBoolean("bUser", bUser).commit();
					break;
				case COM_SUCCESS:
					manager.addData(comName, "comscale");
					bCom = true;
					sp.edit().putBoolean("bCom", bCom).commit();
					break;
				case INDUSTRY_SUCCESS:
					manager.addData(industryName, "industry");
					bIndustry = true;
					sp.edit().putBoolean("bIndustry", bIndustry).commit();
					break;
				case FUNCTION_SUCCESS:
					manager.addData(functionName, "function");
					bFunction = true;
					sp.edit().putBoolean("bFunction", bFunction).commit();
					break;
				case CITY_SUCCESS:
					manager.addData(cityName, "city");
					bCity = true;
					sp.edit().putBoolean("bCity", bCity).commit();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	Runnable cityRunnable = new Runnable() {

		public void run() {
			try {
				// Each runnable requests one type from the static endpoint and takes the first map
				// of the reply. An empty map sends FAIL. An empty reply list makes get(0) throw,
				// and that exception is only printed.
				String url = app.URI0 + "app/api/static.php?type=city";
				List<Map<String, String>> mapList = new GetList().getMap(url);
				cityName = mapList.get(0);
				if (cityName.isEmpty()) {
					handler.sendEmptyMessage(FAIL);
					return;
				}
				handler.sendEmptyMessage(CITY_SUCCESS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	Runnable functionRunnable = new Runnable() {

		public void run() {
			try {
				String url = app.URI0 + "app/api/static.php?type=function";
				List<Map<String, String>> mapList = new GetList().getMap(url);
				functionName = mapList.get(0);

				if (functionName.isEmpty()) {
					handler.sendEmptyMessage(FAIL);
					return;
				}
				handler.sendEmptyMessage(FUNCTION_SUCCESS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	Runnable industryRunnable = new Runnable() {

		public void run() {
			try {
				String url = app.URI0 + "app/api/static.php?type=industry";
				List<Map<String, String>> mapList = new GetList().getMap(url);
				industryName = mapList.get(0);
				if (industryName.isEmpty()) {
					handler.sendEmptyMessage(FAIL);
					return;
				}
				handler.sendEmptyMessage(INDUSTRY_SUCCESS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	Runnable comRunnable = new Runnable() {

		public void run() {
			try {
				String url = app.URI0 + "app/api/static.php?type=comscale";
				List<Map<String, String>> mapList = new GetList().getMap(url);
				comName = mapList.get(0);
				if (comName.isEmpty()) {
					handler.sendEmptyMessage(FAIL);
					return;
				}
				handler.sendEmptyMessage(COM_SUCCESS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	Runnable userRunnable = new Runnable() {

		public void run() {
			try {
				String url = app.URI0 + "app/api/static.php?type=user";
				// The user dictionary is fetched as a HashMap because the userName field is typed
				// that way.
				List<HashMap<String, String>> mapList = new GetList().getHashMap(url);
				userName = mapList.get(0);
				if (userName.isEmpty()) {
					handler.sendEmptyMessage(FAIL);
					return;
				}
				handler.sendEmptyMessage(USER_SUCCESS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		instance = this;
		try {
			app = (MyApplication) getApplication();
			manager = new DBManager(instance);
			// isSkip runs first and may start MainActivity and call finish. init still runs
			// afterwards, because finish only schedules the close.
			isSkip();
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		try {
			// Closes the database helper created in onCreate.
			manager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	@SuppressLint("InflateParams")
	private void init() {
		try {
			// path must be set before the setBackground calls, which append each image file name
			// to it directly with no separator.
			path = FileUtil.getPath(instance);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			ScreenH = displayMetrics.heightPixels;
			ScreenW = displayMetrics.widthPixels;
			mPage1 = LayoutInflater.from(this).inflate(R.layout.loading1, null);
			setBackground(mPage1, "globalguide_photo1.png");

			mPage2 = LayoutInflater.from(this).inflate(R.layout.loading2, null);
			setBackground(mPage2, "globalguide_photo2.png");

			mPage3 = LayoutInflater.from(this).inflate(R.layout.loading3, null);
			setBackground(mPage3, "globalguide_photo3.png");

			// The pages are inflated before this call because the entry button is looked up inside
			// the third page.
			findViewById();

			// setListener needs the mButton found by findViewById.
			setListener();

			mViews.add(mPage1);
			mViews.add(mPage2);
			mViews.add(mPage3);
			ViewPagerAdapter mAdapter = new ViewPagerAdapter();

			mPager.setAdapter(mAdapter);
			mPager.setOnPageChangeListener(new MyOnNavPageChangeListener());
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private void setBackground(View view, String name) {
		try {
			// A missing or unreadable file is caught below, and the page keeps its layout
			// background.
			FileInputStream fis = new FileInputStream(path + name);
			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			view.setBackground(bd);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void getData() {
		try {
			new Thread(new Runnable() {

				public void run() {
					if (dbExist) {
						handler.sendEmptyMessage(100);
					} else {
						handler.sendEmptyMessage(101);
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void isSkip() {
		try {
			SharedPreferences sp = getSharedPreferences("isskip", Context.MODE_PRIVATE);
			System.err.println("结果:bUser:" + sp.getBoolean("bUser", false) + ",bCom:" + sp.getBoolean("bCom", false) + ",bIndustry:" + sp.getBoolean("bIndustry", false) + ",bFunction:" + sp.getBoolean("bFunction", false) + ",bCity:" + sp.getBoolean("bCity", false));
			System.err.println("是否跳过:" + (sp.getBoolean("bUser", false) && sp.getBoolean("bCom", false) && sp.getBoolean("bIndustry", false) && sp.getBoolean("bFunction", false) && sp.getBoolean("bCity", false)));
			// If any of the five flags is false, all five dictionaries are fetched again, each on
			// its own thread. The guide is skipped only when every flag is true.
			if (!sp.getBoolean("bUser", false) || !sp.getBoolean("bCom", false) || !sp.getBoolean("bIndustry", false) || !sp.getBoolean("bFunction", false) || !sp.getBoolean("bCity", false)) {
				new Thread(userRunnable).start();
				new Thread(comRunnable).start();
				new Thread(industryRunnable).start();
				new Thread(functionRunnable).start();
				new Thread(cityRunnable).start();
				System.err.println("bUser:" + bUser + ",bCom:" + bCom + ",bIndustry:" + bIndustry + ",bFunction:" + bFunction + ",bCity:" + bCity);
				boolean isskip = bUser && bCom && bIndustry && bFunction && bCity;// 是否存入成功
				sp.edit().putBoolean("isskip", isskip).commit();// 存入
			} else {
				// Skip path: register with ExitApplication, open MainActivity and close this
				// screen.
				ExitApplication.getInstance().addActivity(this);
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findViewById() {
		try {
			mPager = (ViewPager) findViewById(R.id.guide_activity_viewpager);
			// mButton comes from the third page view, not from the activity layout. The three dots
			// are added in page order, so imageList indexes match page positions.
			mButton = (Button) mPage3.findViewById(R.id.guide_activity_btn);
			image0 = (ImageView) findViewById(R.id.page0);
			image1 = (ImageView) findViewById(R.id.page1);
			image2 = (ImageView) findViewById(R.id.page2);
			imageList.add(image0);
			imageList.add(image1);
			imageList.add(image2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setListener() {
		// The entry button on the last guide page registers this activity with ExitApplication,
		// then opens MainActivity and finishes.
		mButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ExitApplication.getInstance().addActivity(Loading.this);
				startActivity(new Intent(Loading.this, MainActivity.class));
				Loading.this.finish();
			}
		});
	}

	/**
	 * Serves the three pre-inflated page views from mViews, adding and removing the same instances
	 * rather than creating new ones. instantiateItem returns the view itself, which is why
	 * isViewFromObject compares by identity.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViews.get(position));
		}

		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews.get(position));
			return mViews.get(position);
		}

		public int getCount() {
			return mViews.size();
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void startUpdate(View container) {
		}

		public void finishUpdate(View container) {
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No pager state is saved, so restoreState has nothing to read.
		 */
		public Parcelable saveState() {
			return null;
		}

	}

	/**
	 * Resets all three dots to white before onPageSelected marks the current one.
	 */
	private void pointInit() {
		try {
			image0.setImageDrawable(getResources().getDrawable(R.drawable.whitepoint));
			image1.setImageDrawable(getResources().getDrawable(R.drawable.whitepoint));
			image2.setImageDrawable(getResources().getDrawable(R.drawable.whitepoint));
		} catch (NotFoundException e) {
			e.printStackTrace();
		}
	}

	public class MyOnNavPageChangeListener implements OnPageChangeListener {

		/**
		 * Selecting page 2, for example, turns all dots white and then turns imageList item 2
		 * blue.
		 */
		public void onPageSelected(int position) {
			try {
				newsCurrIndex = position;
				pointInit();
				imageList.get(position).setImageDrawable(getResources().getDrawable(R.drawable.bluepoint));
				navCurrIndex = position;
			} catch (NotFoundException e) {
				e.printStackTrace();
			}
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {

		}
	}
}
