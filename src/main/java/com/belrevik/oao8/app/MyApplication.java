/*
 * Application subclass that holds app-wide settings and shared services: server address strings
 * built from the oao8.server system property, form field names, and a lazily built HTTP client
 * that every caller shares. onCreate starts the Baidu map SDK, records the static instance,
 * creates the share image file on a background thread, and configures the global image loader.
 * Other code reads the instance through getInstance, reads the constants, builds GET addresses
 * with getPath, and gets the logged-in user from the loginstate preferences through getUid.
 */
package com.belrevik.oao8.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.belrevik.oao8.phpyun.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MyApplication extends Application {
	
	/**
	 * Set only in onCreate, so getInstance() returns null until the application has been created.
	 */
	private static MyApplication mInstance = null;
	/**
	 * Absolute path of the share image, filled in by initImagePath on a background thread; it is
	 * null until that thread finishes, and is set back to null if writing the file fails.
	 */
	public String TEST_IMAGE;
	private final static String FILE_NAME = "/share_pic.jpg";
	
	// 地址URI：服务器根地址读自系统属性 oao8.server
	public final String URI0 = System.getProperty("oao8.server", "https://www.jobportal.example/");
	public final String URI  = URI0 + "api/app/index.php";
	/**
	 * Aliases of URI, so code using any of these names reaches the same index.php endpoint.
	 */
	public final String url = URI, baseURL = URI, Api = URI, HOST = URI, oao8Url = URI;
	public final String BASE_URL = URI0 + "api/app/", INDEX = "index.php";
	// safekey 的加密密钥与表单字段名
	public final String Des = "SAFE_KEY", SAFEKEY_CODE = Des, SAFEKEY_HTTP = "safekey";
	
	// 简历自定义项目参数名称 Start
	public final String USER_WORD       = "user_word";
	public final String USER_TYPE       = "user_type";
	public final String USER_REPORT     = "user_report";
	public final String USER_ING        = "user_ing";
	public final String USER_MESSAGE    = "user_message";
	public final String USER_SALARY     = "user_salary";
	public final String USER_SKILL      = "user_skill";
	public final String USER_EDU        = "user_edu";
	public final String USER_MARRIAGE   = "user_marriage";
	public final String USER_SEX        = "user_sex";
	// 简历自定义项目参数名称  End
	
	// 职位自定义项目参数名称 Start
	public final String JOB_WELFARE     = "job_welfare";
	public final String JOB_AGE         = "job_age";
	public final String JOB_LANG        = "job_lang";
	public final String JOB_MARRIAGE    = "job_marriage";
	public final String JOB_EDU         = "job_edu";
	public final String JOB_SEX         = "job_sex";
	public final String JOB_REPORT      = "job_report";
	public final String JOB_TYPE        = "job_type";
	public final String JOB_SALARY      = "job_salary";
	public final String JOB_EXP         = "job_exp";
	public final String JOB_MESSAGE     = "job_message";
	public final String JOB_NUMBER      = "job_number";
	public final String JOB_PR          = "job_pr";
	public final String JOB_MUN         = "job_mun";
	public final String job_mun = JOB_MUN, job_salary = JOB_SALARY;
	// 职位自定义项目参数名称  End
	
	private static HttpClient mHttpClient;
	/**
	 * getList returns this same object, so a caller that modifies it changes the application's
	 * copy; setList replaces the reference.
	 */
	private List<String> list = new ArrayList<String>();
	
	
	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// The map SDK is initialised before any map view can be created.
		SDKInitializer.initialize(this);
		
		mInstance = this;
		// The file work runs off the main thread, so code reading TEST_IMAGE must allow for it
		// still being null.
		new Thread(){
			public void run() {
				initImagePath(mInstance);
			};
		}.start();
    	
    	// By default, loaded images are cached both in memory and on disk.
    	DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
    															    .cacheInMemory()
    															    .cacheOnDisc()
    															    .build();
    	// Loader threads run below normal priority, only one size of each image is kept in memory,
    	// and disk cache file names are MD5 hashes.
    	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
    																  .defaultDisplayImageOptions(defaultOptions)
    																  .threadPriority(Thread.NORM_PRIORITY - 2)
    																  .denyCacheImageMultipleSizesInMemory()
    																  .discCacheFileNameGenerator(new Md5FileNameGenerator())
    																  .build();
    	
    	// Must run before the ImageLoader singleton is used to display anything.
    	ImageLoader.getInstance().init(config);
	}

	public static MyApplication getInstance() {
		return mInstance;
	}

	/**
	 * Works even before onCreate has set mInstance, because it casts the application context
	 * instead.
	 */
	public static MyApplication getInstance(Context context) {
		return (MyApplication) context.getApplicationContext();
	}

	/** 当前登录用户的 uid，未登录为空 */
	public String getUid() {
		// Returns an empty string when no uid has been saved.
		return getSharedPreferences("loginstate", Context.MODE_PRIVATE).getString("uid", "");
	}

	public String getUserID() {
		return getUid();
	}

	public String getUrl() {
		return URI;
	}

	public String getAsklistUrl() {
		return "?m=personcenter&c=index&action=ask_job_list";
	}

	public String getPrivateLetterUrl() {
		return "?m=personcenter&c=index&action=privateletter";
	}

	/** URI 加上参数，参数值经 URL 编码 */
	public String getPath(Map<String, String> params) {
		// Keys are appended as they are and values are URL-encoded as UTF-8, e.g. {c=look_resume,
		// p=2} gives URI + "?c=look_resume&p=2", in the map's iteration order.
		StringBuffer path = new StringBuffer(URI + "?");
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				path.append(entry.getKey()).append("=")
						.append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Drops the last character: the trailing '&' after the final pair, or the '?' itself when
		// params is empty, which leaves plain URI.
		return path.substring(0, path.length() - 1);
	}
	
	/**
	 * 初始化分享好友图片的存储路径
	 * @param instance
	 */
	private void initImagePath(Context instance) {
		try {
			// Uses external storage when it is mounted and exists; otherwise uses the app's
			// internal files directory.
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + FILE_NAME;
			} else {
				TEST_IMAGE = instance.getFilesDir().getAbsolutePath() + FILE_NAME;
			}
			
			File file = new File(TEST_IMAGE);
			// Only the first run writes the image; later starts reuse the existing file.
			if(!file.exists()) {
				file.createNewFile();
				
				Bitmap pic = BitmapFactory.decodeResource(instance.getResources(), R.drawable.person_start_bj);
				FileOutputStream fos = new FileOutputStream(file);
				// Writes the drawable as a JPEG at quality 100.
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			// Any failure, including Errors, leaves TEST_IMAGE null so callers can tell that no
			// share image exists.
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}

	public BaiduMap mBMapManager = null;
    public boolean m_bKeyRight = true;
    
    /**
     * Built on the first call, and later calls return the same static client; synchronized so that
     * two threads making a first call at the same time build only one.
     */
    public synchronized HttpClient getHttpClient() {
		if(mHttpClient == null) {
			HttpParams param = new BasicHttpParams();
			// Waits up to 5 s for a pooled connection, 5 s to connect, and 10 s for reads.
			ConnManagerParams.setTimeout(param, 5000);
	        HttpConnectionParams.setConnectionTimeout(param, 5 * 1000);
	        HttpConnectionParams.setSoTimeout(param, 10 * 1000);
	        
	        SchemeRegistry schemeRegistry = new SchemeRegistry();
	        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	        // The thread-safe manager lets several background threads share this one client.
	        ClientConnectionManager connMgr = new ThreadSafeClientConnManager(param, schemeRegistry);
	        
	        mHttpClient = new DefaultHttpClient(connMgr, param);
		}
		return mHttpClient;
	}

}
