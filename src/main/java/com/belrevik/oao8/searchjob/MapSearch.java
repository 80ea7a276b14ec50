/*
 * Shows a Baidu map that follows the device's location and lets the user pick an industry and a
 * job function before searching for jobs on the map. onCreate wires the map and starts a
 * LocationClient. Its listener, MyLocationListenner, pushes each fix to the map and recentres the
 * camera only while isFirstLoc or isRequest is set. On every resume, setValue shows the names held
 * in the "industry" and "function" preference files. The search button copies the stored ids from
 * those files into a JobMapShow intent and then clears both files.
 */
package com.belrevik.oao8.searchjob;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.phpyun.R;

/**
 * Acts as the click listener for every button and filter row, and onClick tells them apart by view
 * id.
 */
public class MapSearch extends  FragmentActivity implements
		View.OnClickListener {
	private LinearLayout hangye; // 行业选择布局
	private TextView industryTextView;
	private LinearLayout fuction; // 职能选择布局
	private TextView jobTextView;
	private LinearLayout address; // 地址布局
	private TextView addressTextView;
	private LinearLayout scale; // 规模布局
	private TextView comTextView;
	private LinearLayout pay; // 薪酬布局
	private TextView payTextView;

	private Button locationButton;// 定位按钮
	private Button backButton;// 退回按钮（左上角）
	private Button searchButton;// 搜索按钮（右上角）

	/**
	 * Assigned at the start of onCreate. setClick and onClick use it as the listener and intent
	 * context, so it must be set before either runs.
	 */
	private static MapSearch instance;
	private static final String LTAG = MapSearch.class.getSimpleName();

	// 定位相关
	LocationClient mLocClient;
	SupportMapFragment map;
	MapView mMapView;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BaiduMap mBaiduMap;
	BitmapDescriptor mCurrentMarker;
	RadioGroup.OnCheckedChangeListener radioButtonListener;
	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			instance = this;
			setContentView(R.layout.mapsearch);
			mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;

			 mMapView = (MapView) findViewById(R.id.bmapView);
			 mBaiduMap = mMapView.getMap();
			 mBaiduMap.setMyLocationEnabled(true);
			 mLocClient = new LocationClient(this);
			 // The listener is registered before start so the first fix reaches it. myListener is
			 // a field initialiser, so it already exists when onCreate runs.
			 mLocClient.registerLocationListener(myListener);
			 LocationClientOption option = new LocationClientOption();
			 option.setOpenGps(true);// 打开gps
			 // bd09ll asks for coordinates in Baidu's own latitude/longitude system, the one the
			 // map draws in, so fixes need no conversion.
			 option.setCoorType("bd09ll"); // 设置坐标类型
			 // A scan span of 1000 ms asks for a fix about once a second while the client runs, so
			 // the listener fires repeatedly, not once.
			 option.setScanSpan(1000);
			 mLocClient.setLocOption(option);
			 mLocClient.start();
			 // A null marker makes the location layer draw its default icon.
			 mCurrentMarker = null;
			 mBaiduMap.
			 setMyLocationConfigeration(new
			 MyLocationConfiguration(mCurrentMode,
			 true, mCurrentMarker));
			

			// findView must run before setClick, which attaches listeners to the fields findView
			// fills. A failure in either is only printed, leaving the screen partly wired.
			findView();
			setClick();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findView() { // 查找View
		try {
			backButton = (Button) findViewById(R.id.back);
			locationButton = (Button) findViewById(R.id.location_button);
			backButton = (Button) findViewById(R.id.back);
			searchButton = (Button) findViewById(R.id.search);
			hangye = (LinearLayout) findViewById(R.id.hangye); // 行业
			industryTextView = (TextView) findViewById(R.id.tv_industry);
			fuction = (LinearLayout) findViewById(R.id.fuction); // 职能
			jobTextView = (TextView) findViewById(R.id.tv_job);

			LinearLayout otherLayout = (LinearLayout) findViewById(R.id.other);
			FrameLayout mapReLayout = (FrameLayout) findViewById(R.id.mapRelayout);
			FrameLayout titleReLayout = (FrameLayout) findViewById(R.id.title);

			mapReLayout.getLayoutParams();
			mapReLayout.getLayoutParams();
			titleReLayout.getLayoutParams();
			// The layout's "other" block stays hidden on this screen. Of the filter rows, only
			// industry and function get click handlers in setClick.
			otherLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setClick() { // 控件点击事件
		try {
			// All five views share this activity as their listener.
			locationButton.setOnClickListener(instance); // 定位按钮点击事件
			backButton.setOnClickListener(instance); // 退回按钮点击事件
			searchButton.setOnClickListener(instance); // 搜索按钮点击事件
			hangye.setOnClickListener(instance); // 行业
			fuction.setOnClickListener(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 恢复状态
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d(LTAG, "onRestoreInstanceState");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(LTAG, "onRestart");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(LTAG, "onStart");

	}

	// 重新启动函数
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(LTAG, "onResume");
		// The map view is resumed first so it redraws. setValue then refreshes the filter labels,
		// picking up any change made to the preference files while this screen was hidden.
		mMapView.onResume();
		setValue();

		try {
			mMapView = map.getMapView();
			// 定位初始化
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(myListener);

			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			option.setScanSpan(1000);

			mLocClient.setLocOption(option);
			mLocClient.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds both labels from preference values, each followed by two spaces. A missing key reads
	 * as an empty string, so with nothing stored the labels show only the spaces. Example: job1
	 * "A", job1_son "B" and job_post "C" give "ABC  ".
	 */
	private void setValue() {
		try {
			// The "industry" and "function" files hold the current selection.
			SharedPreferences industrySp = getSharedPreferences("industry", MODE_PRIVATE);
			SharedPreferences functionSp = getSharedPreferences("function", MODE_PRIVATE);

			String industry = industrySp.getString("industry", "");
			industryTextView.setText(industry + "  ");
			String job1 = functionSp.getString("job1", "");
			String job1_son = functionSp.getString("job1_son", "");
			String functionString = functionSp.getString("job_post", "");

			jobTextView
					.setText(job1 + job1_son + functionString + "  ");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(LTAG, "onSaveInstanceState");

	}

	@Override
	public void onPause() {
		// The map view is paused before super.onPause, the reverse of onResume, where super runs
		// first.
		mMapView.onPause();
		super.onPause();
		Log.d(LTAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(LTAG, "onStop");

	}

	/**
	 * Stops location updates, turns off the location layer and destroys the map view. Setting
	 * mMapView to null makes any fix that still arrives return early in onReceiveLocation.
	 */
	@Override
	public void onDestroy() {
		// 退出时销毁定位
		if (mLocClient != null)
			mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();

		Log.d(LTAG, "onDestory");

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(LTAG, "onConfigurationChanged");
	}

	/**
	 * 手动点击
	 */
	public void requestLocClick() {
		try {
			// Setting isRequest before the request makes the next fix that reaches the listener
			// recentre the camera, even though isFirstLoc is already false. The toast only reports
			// that locating has begun.
			isRequest = true;
			mLocClient.registerLocationListener(myListener);
			mLocClient.requestLocation();

			mLocClient.start();
			Toast.makeText(this, "正在定位……", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止定位
	 */
	private void stopRequestLocation() {
		// Unregisters myListener before stopping the client, so no later fix reaches it. A null
		// client is skipped.
		try {
			if (mLocClient != null) {
				mLocClient.unRegisterLocationListener(myListener);
				mLocClient.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			SharedPreferences industrySp = getSharedPreferences("industry", MODE_PRIVATE);
			SharedPreferences functionSp = getSharedPreferences("function", MODE_PRIVATE);
			SharedPreferences.Editor industryEditor = industrySp.edit();
			SharedPreferences.Editor functionEditor = functionSp.edit();
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.location_button:
				requestLocClick();
				break;

			case R.id.hangye: // 行业按钮
				Intent intent = new Intent(instance, Industry.class);
				intent.putExtra("title", "选择行业");
				startActivity(intent);
				break;

			case R.id.fuction: // 职能按钮
				Intent fuctionIntent = new Intent(instance, Function.class);
				fuctionIntent.putExtra("title", "选择职能");
				startActivity(fuctionIntent);
				break;

			case R.id.search: // 搜索按钮
				Intent intentSearch = new Intent(instance, JobMapShow.class);

				// JobMapShow receives ids, not display names: hy comes from industryid, and job1,
				// job1_son and job_post come from their id keys. A missing key is sent as an empty
				// string.
				intentSearch.putExtra("hy", industrySp.getString("industryid", ""));
				intentSearch.putExtra("job1", functionSp.getString("job1id", ""));
				intentSearch.putExtra("job1_son",
						functionSp.getString("job1_sonid", ""));
				intentSearch.putExtra("job_post",
						functionSp.getString("job_postid", ""));

				// Both files are cleared and committed before the new screen starts. The selection
				// is therefore used for one search only, and setValue reads back empty labels when
				// this screen resumes.
				industryEditor.clear();
				industryEditor.commit();
				functionEditor.clear();
				functionEditor.commit();
				startActivity(intentSearch);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created with the activity, before onCreate, so onCreate and requestLocClick can register it.
	 * It reads and writes the activity's isFirstLoc, isRequest, mMapView and mBaiduMap.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * Only the first fix, and the first after a tap on the locate button, move the camera; other
	 * fixes just update the location dot.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	boolean isRequest = false;// 是否手动触发请求定位

	double mLon1 = 118.723589;
	double mLat1 = 34.014104;

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Each fix becomes location data that uses its radius as the accuracy and a fixed
			// direction value of 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Both flags are cleared before animating. One tap on the locate button therefore
			// recentres once, on the very next fix, not on every fix after it.
			if (isFirstLoc || isRequest) {
				isFirstLoc = false;
				isRequest = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);

				// newLatLng changes only the map centre, so the zoom level stays as the user left
				// it.
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
