/*
 * Shows the user's position on a Baidu map and adds one marker for each nearby employer the server
 * returns. onCreate wires up the map, the marker clicks and a LocationClient. The first location
 * fix centres the map and starts a worker thread. That thread posts the position and the filter
 * extras from the launching Intent, stores the parsed list in mapList and signals the main-thread
 * handler. The handler then adds markers keyed by uid in comMarkerList, shows a toast, or closes
 * the screen. Tapping a marker looks up its uid in mapList to fill an info window, and tapping
 * that window opens the company page.
 */
package com.belrevik.oao8.searchjob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.cominfo.CompanyActivity;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.DES2;
import com.belrevik.oao8.util.PhpYunUtil;
import com.belrevik.oao8.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JobMapShow extends Activity{
	/**
	 * Message codes sent from the loader thread to handler: FAIL closes the activity, SUCCESS
	 * draws the markers and NO_LIST only shows a toast.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	protected static final int NO_LIST = 2;
	MyApplication app;
	//信息窗口对象
	private InfoWindow mInfoWindow;
	//地图控件
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Marker mMarkerA;
	private Marker mMarkerB;
	private Marker mMarkerC;
	private Marker mMarkerD;
	//地址显示框
	private TextView addressTextView;
	//企业名称显示框
	private TextView comNameTextView;
	/**
	 * Set in onCreate and used as the Context for toasts and for the company Intent built inside
	 * listeners and the handler.
	 */
	private static JobMapShow instance;
	//标签集合,一个公司一个标签
	private Map<String,Marker> comMarkerList;
	//不同的标签样式
	int[] iconMarkList={R.drawable.icon_marka,R.drawable.icon_markb,R.drawable.icon_markc,R.drawable.icon_markd,R.drawable.icon_marke,R.drawable.icon_markf,R.drawable.icon_markg,R.drawable.icon_markh,R.drawable.icon_marki,R.drawable.icon_markj};
	//显示信息的公司uid
	private String currentInfoUID="";
    /**
     * Left null, so the location layer draws the SDK's default position icon.
     */
    BitmapDescriptor mCurrentMarker;
	//定位模式
	private MyLocationConfiguration.LocationMode mCurrentMode;
	MyLocationData locData = null;
	//定位客户端
	LocationClient mLocClient;
	/**
	 * Registered with mLocClient in onCreate and again on each tap of the locate button.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	//弹出泡泡显示文字
	private TextView popupText = null; 
    private View viewCache = null;
    private View popupInfo = null;
    private View popupLeft = null;
    private View popupRight = null;
    private Button button = null;
    RadioGroup.OnCheckedChangeListener radioButtonListener = null;
    //定位按钮
    Button requestLocButton;
    //是否请求识别
    boolean isRequest = false;
    //是第一次定位
    boolean isFirstLoc = true;
    //声明学校地址信息列表
  	List<MapJobInfo> mapList=new ArrayList<MapJobInfo>();
  //声明接收学校信息的对象
  	List<JSONObject> mapObjects=new ArrayList<JSONObject>();
  //创建多个图标
  	BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
  	BitmapDescriptor bdB = BitmapDescriptorFactory.fromResource(R.drawable.icon_markb);
  	BitmapDescriptor bdC = BitmapDescriptorFactory.fromResource(R.drawable.icon_markc);
  	BitmapDescriptor bdD = BitmapDescriptorFactory.fromResource(R.drawable.icon_markd);
  	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) this.getApplication();
        instance = this;
        // Must exist before the first SUCCESS message, because initOverlay writes it and the
        // marker listener reads it.
        comMarkerList=new HashMap<String,Marker>();
        setContentView(R.layout.activity_locationoverlay);
        // Passed with the direction flag true to setMyLocationConfigeration at the end of
        // onCreate.
        mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
        setTitle("定位功能");
        //定位按钮
        requestLocButton = (Button) findViewById(R.id.button1);
        View.OnClickListener btnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
            	
            	requestLocClick();
            }
        };
        requestLocButton.setOnClickListener(btnClickListener);
        // 地图初始化
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        //设置标签的点击事件
        BaiduMap.OnMarkerClickListener markerListener=new BaiduMap.OnMarkerClickListener() {
			// The clicked marker is matched by identity against comMarkerList.get(uid) for each
			// entry of mapList, returning at the first match. currentInfoUID is overwritten at
			// every step, so after a match it holds that company's uid, which the info-window
			// click later sends to CompanyActivity. If no entry matches, nothing is shown and the
			// click is still consumed by returning true.
			public boolean onMarkerClick(final Marker marker) {
				//获取点击了第几个标签
				for(int i=0;i<comMarkerList.size();i++){
					//获取信息列表中uid和标签表中的相同
					for(int j=0;j<mapList.size();j++){
						currentInfoUID=mapList.get(j).getUid();
						if(comMarkerList.get(currentInfoUID)==marker){
							//获取点击的公司地址
							final String address=mapList.get(j).getAddress();
							final String name=mapList.get(j).getName();
							final LatLng ll=marker.getPosition();
							//泡泡显示
							//创建泡泡点击的监听接口
							InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {

								public void onInfoWindowClick() {
									// Before the company page opens, the marker is moved 0.005
									// degrees north and east, for example from (30.000, 120.000)
									// to (30.005, 120.005), and it stays there afterwards.
									LatLng ll = marker.getPosition();
									LatLng llNew = new LatLng(ll.latitude + 0.005,ll.longitude + 0.005);
									marker.setPosition(llNew);
									Intent intent=new Intent(instance,CompanyActivity.class);
									intent.putExtra("uid", currentInfoUID);
									startActivity(intent);
									mBaiduMap.hideInfoWindow();
								}
							};
							
							// A fresh view is inflated on each click and turned into a bitmap by
							// fromView, so the window shows a snapshot of the name and address
							// texts.
							viewCache = getLayoutInflater().inflate(R.layout.custom_text_view,null);
							//左边的内容 地址
							addressTextView = (TextView) viewCache.findViewById(R.id.popleft);
							//右边的内容 公司名称
							comNameTextView= (TextView) viewCache.findViewById(R.id.popright);
							
							comNameTextView.setText(name);
							addressTextView.setText(address);
							
							// -47 is the vertical offset given to the InfoWindow relative to the
							// marker position.
							mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(viewCache), ll, -47, listener);
							
							mBaiduMap.showInfoWindow(mInfoWindow);
							
							
							return true;
						}
					}
					
				}
				
				return true;
			}
		};
		mBaiduMap.setOnMarkerClickListener(markerListener);
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        // With GPS on, bd09ll coordinates and a 1000 ms scan span, onReceiveLocation fires about
        // once a second while the client runs, and these coordinates go unchanged to both the map
        // and the server.
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        mCurrentMarker = null;
        mBaiduMap
                .setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
        addCustomElementsDemo();
    }
	
    /**
     * Sets isRequest so that the next fix after the first re-centres the map. Registering and
     * starting are repeated here, and any exception is only printed.
     */
    public void requestLocClick() {
        try {
			isRequest = true;
			mLocClient.registerLocationListener(myListener);
			mLocClient.requestLocation();
			mLocClient.start();
			Toast.makeText(JobMapShow.this,"正在定位……", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
	 * 停止请求定位数据
	 */
	private void stopRequestLocation() {
		try {
			// Removes this screen's listener, then stops the client; a null client is skipped.
			if (mLocClient != null) {
				mLocClient.unRegisterLocationListener(myListener);
				mLocClient.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
	 * 加载学校地址信息
	 */
	private Runnable getMapPoint(final LatLng ll) {
		// A new Runnable is built per call so it captures the fix ll to search around; it is
		// started on its own thread from the location listener.
		Runnable runnable = new Runnable() {

			public void run() {        
				try {
					HttpClient httpClient = app.getHttpClient();
					HttpPost httpPost = new HttpPost(app.URI + "?m=job&c=map");
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					// safekey is the DES2 encoding of a fixed string and is sent with every
					// request.
					pairs.add(new BasicNameValuePair("safekey", DES2.encode("SAFE_KEY", "SAFE_KEY")));
					// The four filter values come from the Intent that opened this screen; a
					// missing extra gives null as the pair's value.
					for (String key : new String[] { "hy", "job1", "job1_son", "job_post" }) {
						pairs.add(new BasicNameValuePair(key, getIntent().getStringExtra(key)));
					}
					// x carries longitude and y latitude, the same convention initOverlay uses
					// when it reads results back.
					pairs.add(new BasicNameValuePair("x", String.valueOf(ll.longitude)));
					pairs.add(new BasicNameValuePair("y", String.valueOf(ll.latitude)));
					httpPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					// Unicode escapes in the body are decoded before the "list" array is mapped
					// onto MapJobInfo objects.
					String result = PhpYunUtil.unescapeUnicode(EntityUtils.toString(httpResponse.getEntity()));
					// mapList is replaced here on the worker thread and read on the main thread
					// only after the message below, so the handler sees the new list.
					mapList = Tools.jsonToList(result, "com.belrevik.oao8.searchjob.MapJobInfo", "list");
					Message msg = new Message();
					// An empty list gives NO_LIST and a filled one SUCCESS; any exception, whether
					// from the network or from parsing, sends FAIL instead.
					msg.what=mapList.isEmpty() ? NO_LIST : SUCCESS;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FAIL);
				}
			}
		};
		return runnable;
	}
	
	//子线程处理数据显示和处理异常显示数据
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAIL:
				Toast.makeText(instance, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
				// A failed load closes the whole map screen, not just the marker layer.
				finish();
				break;
			case SUCCESS:
				initOverlay(mapList,mapObjects);
				break;
			case NO_LIST:
				Toast.makeText(instance, "在您周围暂时无学校发布招聘信息", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	//创建覆盖物，在地图上添加学校定位点
	private void initOverlay(List<MapJobInfo> infolist,List<JSONObject> jsonObjects){
		try {
			LatLng point;
			//定位点样式
		    BitmapDescriptor icon = null;
		    //设置覆盖物
		    OverlayOptions options;
		  //代表添加的overlay个数
		    int k=0;
		    for(int i=0;i<infolist.size();i++){
		    	//获取信息列表中的经纬度
		    	String xx=infolist.get(i).getX();
		    	String yy=infolist.get(i).getY();
				if (yy==null || xx==null || xx.equals("")) {
				} else if (xx.equals("")) {
				} else {
					// Values are parsed at float precision and then widened. LatLng takes latitude
					// first, hence (y, x).
					double x = Float.parseFloat(infolist.get(i).getX());
					double y = Float.parseFloat(infolist.get(i).getY());
					point=new LatLng(y,x);
					if(x<=0|| y<=0){
						continue;
					}else{
						//设置定位点图层，超过预设图片数时抛出异常并结束添加
		                icon=BitmapDescriptorFactory.fromResource(iconMarkList[k]);
		                //向集合中添加定位点
		                options=new MarkerOptions().position(point).icon(icon).zIndex(i).draggable(true);
		                //添加定位点
		                mMarkerA = (Marker) (mBaiduMap.addOverlay(options));
		                // Keyed by uid, so a duplicate uid replaces the earlier marker in this
		                // map, and a click on that earlier marker then matches no entry. mMarkerA
		                // ends up holding only the last marker added.
		                comMarkerList.put(infolist.get(i).getUid(), mMarkerA);
		                //底标自增
		                k=k+1;	
					}
					
					
				}
				
			   
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

    @Override
    protected void onPause() {
        // The MapView is paused and resumed together with the activity.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        if (mLocClient != null)
            mLocClient.stop();
        // Location stops before the map is destroyed. mMapView is then set to null, and the
        // listener checks for that to drop any fix that arrives afterwards.
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    /**
     * Called at the end of onCreate; its body is empty, so it adds nothing to the map.
     */
    public void addCustomElementsDemo(){
    	
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null)
				return;
			// The accuracy circle uses the fix's radius, while the direction is the constant 100
			// rather than a sensor value.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix, and the first after a tap on the locate button, move the camera.
			// Other fixes just move the location dot, so the user can pan freely.
			if (isFirstLoc) {
				// Clearing the flag first means the loader thread starts once per activity
				// instance, so the markers reflect only the first position. Later fixes, even
				// after a locate tap, only move the camera.
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				//启动线程，加载此位置周围的学校地址信息
				new Thread(getMapPoint(ll)).start();
			} else if (isRequest) {
				isRequest = false;
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(
						new LatLng(location.getLatitude(), location.getLongitude())));
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}
	
	
}
