/*
 * Runs a shake-to-find-a-job screen. At creation a worker thread asks the server for a job count,
 * and when it arrives the main-thread handler arms a ShakeListener. Each shake plays the panel
 * animation, the vibration and the first sound, then stops the listener. Two seconds later it
 * plays the second sound, listens again and starts a thread that looks up jobs for a random id
 * between 1 and that count. Worker threads never touch views; they pass results to the handler as
 * message codes, and the handler fills jobList and shows the list. Tapping a row opens JobContent
 * with that job's id.
 */
package com.belrevik.oao8.searchjob;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;
import com.belrevik.oao8.util.DES2;
import com.belrevik.oao8.util.Tools;
import com.belrevik.oao8.view.ShakeListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ShakeActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * Created only when the job count arrives (NUM_SUCCESS), so every lifecycle method checks it
	 * for null before stopping or starting it.
	 */
	ShakeListener mShakeListener = null;
	private RelativeLayout mImgUp;
	private RelativeLayout mImgDn;
	Vibrator mVibrator;
	MyApplication app;
	private ListView jobListView;
	/**
	 * SUCCESS, FAIL and NOLIST come from the job lookup thread in getRunnable; NUM_SUCCESS and
	 * NUM_FAIL come from the count request in runnable.
	 */
	protected static final int SUCCESS = 1;//成功
	protected static final int FAIL = 2;//失败
	protected static final int NOLIST = 3;   //没有职位
	protected static final int NUM_SUCCESS = 4;
	protected static final int NUM_FAIL = 5;
	private SERPAdapter mAdapter;
	/**
	 * Backs the adapter and onItemClick; worker threads do not edit it but pass their rows inside
	 * messages.
	 */
	List<JobInfo> jobList = new ArrayList<JobInfo>();
	private Button isMuteButton;
	/**
	 * Used as Context and listener from the handler and anonymous classes; each onCreate
	 * overwrites it.
	 */
	private static ShakeActivity instance;
	private SoundPool sndPool;
	/**
	 * Sound ids keyed 0 for the shake sound and 1 for the match sound; a background thread fills
	 * it, so a key can still be missing when a shake comes, and play is then skipped.
	 */
	private HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>();
	private DBManager manager ; 
	/**
	 * Written by the count thread before it sends NUM_SUCCESS, and read on the main thread when a
	 * random id is picked.
	 */
	private int num;
	/**
	 * Set at stop and cleared at restart, so a shake's delayed block does not restart the
	 * listener once the screen has been left.
	 */
	private boolean stopped;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.shake_activity);
			// Set first because the DB manager, the handler and the listeners all use instance as
			// their Context.
			instance = this;
			app = (MyApplication) getApplication();
			manager = new DBManager(instance);
			// The reply is handled on the main thread only after onCreate returns, so jobListView
			// and the sounds are set up by then even though the request starts first.
			new Thread(runnable).start();
			findView();
			loadSound();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built on the main thread with its looper, so messages from worker threads run on the UI
	 * thread, where views may be changed.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				// Rebuilt on every message from jobList, after the rows the worker thread sent
				// with it have replaced the old ones here, on the main thread.
				Tools.addPage(jobList, msg);
				mAdapter = new SERPAdapter(jobList, instance, manager);
				switch (msg.what) {
				case FAIL:
					Toast.makeText(instance, "网络异常，请稍后再摇", Toast.LENGTH_LONG)
							.show();
					break;
				case SUCCESS:
					jobListView.setAdapter(mAdapter);
					jobListView.setVisibility(View.VISIBLE);
					jobListView.setOnItemClickListener(instance);
					break;
				case NOLIST:
					jobListView.setAdapter(mAdapter);
					Toast.makeText(instance, "别灰心，请再摇一次", Toast.LENGTH_LONG)
					.show();
					break;
				// A volume of 1.0f plays both shake sounds at full level on both channels.
				case NUM_SUCCESS:
					getShake(1.0f);
					break;
				case NUM_FAIL:
					// Without a count the shake listener is never armed, so the screen is closed.
					finish();
					Toast.makeText(instance, "网络异常，请稍后再摇", Toast.LENGTH_LONG)
					.show();
					
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onStop() {
		super.onStop();
		stopped = true;
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing stops listening; only onRestart or a shake's delayed block start it again.
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		stopped = false;
		if (mShakeListener != null) {
			mShakeListener.start();
		}

	}

	/**
	 * Each call makes a new listener; volume, from 0 to 1, scales both sounds played on a shake.
	 */
	private void getShake(final float volume) {
		try {
			mShakeListener = new ShakeListener(instance);
			// The old results stay hidden until the next lookup's SUCCESS makes the list visible
			// again.
			jobListView.setVisibility(View.GONE);
			mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
				public void onShake() {
					startAnim();
					startVibrato();
					// Further shakes are ignored until the delayed block (or onRestart) restarts the
					// listener.
					mShakeListener.stop();
					// Rate 1.2f plays the shake sound 20% faster; priority 0 and loop 0 play it
					// once.
					if (soundPoolMap.get(0) != null) sndPool.play(soundPoolMap.get(0), volume, volume, 0, 0, 1.2f);
					// The 2000 ms delay equals the total length of the panel animation, two 1000
					// ms halves.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (soundPoolMap.get(1) != null) sndPool.play(soundPoolMap.get(1), volume, volume, 0, 0, 1);
							// Example: with num 40 the id is one of 1 to 40. The lookup runs off
							// the main thread.
							new Thread(getRunnable(getRandom(num))).start();
							// Stops any vibration still running; the pattern itself ends after
							// 1400 ms.
							mVibrator.cancel();
							if (!stopped) {
								mShakeListener.start();
							}
						}
					}, 2000);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findView() {
		try {
			mVibrator = (Vibrator) app.getSystemService(VIBRATOR_SERVICE);
			mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
			mImgDn = (RelativeLayout) findViewById(R.id.shakeImgDown);
			jobListView = (ListView) this.findViewById(R.id.shake_item);
			isMuteButton = (Button) findViewById(R.id.is_mute);
			isMuteButton.setText("有音");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the lookup task for one job id; JobInfo.getJobinfo is called on the worker thread
	 * that runs it.
	 */
	private Runnable getRunnable(final int random) {

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					JobInfo jobInfo  = new JobInfo(String.valueOf(random));
					List<JobInfo> list = jobInfo.getJobinfo();
					// The rows go with the message and replace the shown ones (arg1 1) in the
					// handler. An empty result sends NOLIST; a failed reply (null) sends FAIL.
					if (list != null && list.size() > 0) {
					
						handler.obtainMessage(SUCCESS, 1, 0, list).sendToTarget();

					} else {
						handler.obtainMessage(list == null ? FAIL : NOLIST, 1, 0, list).sendToTarget();

					}

				} catch (Exception e) {
					// The exception path sends FAIL with arg1 0 and no rows attached, unlike the
					// messages above.
					handler.sendEmptyMessage(FAIL);
					e.printStackTrace();
				}
			}
		};

		return runnable;

	}

	/**
	 * Returns a number from 1 to size. Example: for size 3, nextInt gives 0 to 2, plus 1 gives 1
	 * to 3. If size is 0 or negative, nextInt throws IllegalArgumentException, which is caught,
	 * and 0 is returned.
	 */
	private int getRandom(int size) {
		int random = 0;
		try {
			Random rand = new Random();
			random = rand.nextInt(size) + 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return random;
	}

	/**
	 * Count request: posts the safekey form to the get_jobnum path and reads "num" from the JSON
	 * reply.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient httpClient = app.getHttpClient();
				String baseurlString = app.baseURL;
				String pathName = "?m=job&c=get_jobnum";
				StringBuffer url = new StringBuffer(baseurlString);
				url.append(pathName);
				HttpPost httpPost = new HttpPost(url.toString());
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				String qian = "SAFE_KEY";
				String safeKey = DES2.encode(qian, qian);
				pairs.add(new BasicNameValuePair("safekey", safeKey));
				UrlEncodedFormEntity form = new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
				httpPost.setEntity(form);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// Any other status sends NUM_FAIL, as a failed request does.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = httpResponse.getEntity();
					String result = EntityUtils.toString(entity);
					System.err.println("hahaha:" + result);
					JSONObject obj = new JSONObject(result);
					// optInt gives 0 when "num" is missing or not a number. num is set before the
					// message goes out, so the handler reads the new value.
					num = obj.optInt("num");
					handler.sendEmptyMessage(NUM_SUCCESS);
				} else {
					// Consumes the error body so the shared client can reuse its connection.
					httpResponse.getEntity().consumeContent();
					handler.sendEmptyMessage(NUM_FAIL);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(NUM_FAIL);
				e.printStackTrace();
			}
		}
	};
	

	// 初始化声音
	private void loadSound() {
		try {
			// Allows up to 2 streams at once, enough for the shake and match sounds; the last
			// argument is the source quality.
			sndPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
			new Thread() {
				public void run() {
					try {
						// Loading runs off the main thread; each load returns its sound id at
						// once.
						soundPoolMap.put(0, sndPool.load(getAssets().openFd("sound/shake_sound_male.mp3"), 1));
						soundPoolMap.put(1, sndPool.load(getAssets().openFd("sound/shake_match.mp3"), 1));
					} catch (IOException e) {

						e.printStackTrace();
					}
				};
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Over the first 1000 ms the top panel moves up by half its own height and the bottom one
	 * moves down by half. The second translation in each set, offset by 1000 ms, moves the same
	 * fraction the other way.
	 */
	public void startAnim() {

		try {
			AnimationSet animup = new AnimationSet(true);
			TranslateAnimation mytranslateanimup0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.5f);
			mytranslateanimup0.setDuration(1000);
			TranslateAnimation mytranslateanimup1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
			mytranslateanimup1.setDuration(1000);
			mytranslateanimup1.setStartOffset(1000);
			animup.addAnimation(mytranslateanimup0);
			animup.addAnimation(mytranslateanimup1);
			mImgUp.startAnimation(animup);

			AnimationSet animdn = new AnimationSet(true);
			TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
			mytranslateanimdn0.setDuration(1000);
			TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.5f);
			mytranslateanimdn1.setDuration(1000);
			mytranslateanimdn1.setStartOffset(1000);
			animdn.addAnimation(mytranslateanimdn0);
			animdn.addAnimation(mytranslateanimdn1);
			mImgDn.startAnimation(animdn);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void startVibrato() {
		try {
			// Timing: wait 500 ms, vibrate 200 ms, wait 500 ms, vibrate 200 ms, 1400 ms in all.
			mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1); // 第一个｛｝里面是节奏数组，
		} catch (Exception e) {
			e.printStackTrace();
		}
																	// 第二个参数是重复起始位置，-1为不重复，0为一直震动
	}


	public void shake_activity_back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the listener so it does not keep running after the screen is destroyed.
		super.onDestroy();
		try {
			if (mShakeListener != null) {
				mShakeListener.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Intent intent = new Intent(instance, JobContent.class);
			// position indexes jobList, the same list the adapter was built from, so the id
			// matches the tapped row.
			intent.putExtra("id", jobList.get(position).getId());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
