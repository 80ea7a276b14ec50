/*
 * Covers the job map search, the map of matching companies and the shake screen, reached from the
 * job-search form's title-bar popup or built directly. Map tests read the camera target and the
 * markers off the Baidu map view, and steer the device position through the "oao8.location" system
 * property, which is cleared in finally so later tests see the default centre again. Shake tests
 * add a shadow accelerometer before the screen starts, send two readings that differ hard, then
 * read the single job the list shows. The stub store is reset before each test.
 */
package com.belrevik.oao8;

import static com.belrevik.oao8.JobSearchTest.open;
import static com.belrevik.oao8.JobSearchTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.cominfo.CompanyActivity;
import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.searchjob.JobContent;
import com.belrevik.oao8.searchjob.JobInfo;
import com.belrevik.oao8.searchjob.JobMapShow;
import com.belrevik.oao8.searchjob.JobSearch;
import com.belrevik.oao8.searchjob.MapSearch;
import com.belrevik.oao8.searchjob.ShakeActivity;

/** The job map (MapSearch, JobMapShow) and the shake (ShakeActivity), from 职位搜索's title-bar popup. */
@RunWith(RobolectricTestRunner.class)
public class MapShakeTest {

	@BeforeClass
	public static void server() throws Exception {
		Server.start();
	}

	@Before
	public void reset() {
		Server.server.store.reset();
	}

	/** 职位搜索's title-bar popup, its button tapped: the screen it opens. */
	static Activity popup(int button) throws Exception {
		// The form is built through its whole lifecycle first, because the popup is opened from
		// its title-bar button.
		JobSearch form = Robolectric.buildActivity(JobSearch.class).setup().get();
		form.findViewById(R.id.map_search).performClick();
		// The popup is found as the application's latest popup window, and the requested button
		// inside it is clicked.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button)
				.performClick();
		return open(form);
	}

	static BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.bmapView)).getMap();
	}

	static void assertAt(double lat, double lng, LatLng at) {
		// Coordinates are compared to within 1e-4 degrees.
		assertEquals(lat, at.latitude, 1e-4);
		assertEquals(lng, at.longitude, 1e-4);
	}

	static BaiduMap mapShow(String... extras) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobMapShow.class);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		// Toasts are cleared so the wait below counts only a toast from this map screen, such as
		// the one raised when no company is found.
		ShadowToast.reset();
		final BaiduMap map = map(Robolectric.buildActivity(JobMapShow.class, intent).setup().get());
		Server.until(() -> map.getMarkers().size() > 0 || ShadowToast.shownToastCount() > 0);
		return map;
	}

	@Test
	public void mapShowsTheCompaniesNearbyWithMatchingJobs() throws Exception {
		Activity search = popup(R.id.map_button);
		// Idling lets the map settle on its starting centre before the target is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertAt(39.915, 116.404, map(search).getMapStatus().getTarget());
		search.findViewById(R.id.hangye).performClick();
		pick(search, 1);
		search.findViewById(R.id.fuction).performClick();
		pick(search, 1, 0, 1);
		search.findViewById(R.id.search).performClick();
		Intent intent = shadowOf(search).getNextStartedActivity();
		// Industry row 1 and function rows 1, 0, 1 must arrive as these four extras, in this
		// order.
		assertEquals("2 6 7 9", intent.getStringExtra("hy") + " " + intent.getStringExtra("job1") + " "
				+ intent.getStringExtra("job1_son") + " " + intent.getStringExtra("job_post"));

		// 江南示范学院 has such a job too, but in 南京
		Activity show = Robolectric.buildActivity(JobMapShow.class, intent).setup().get();
		final BaiduMap map = map(show);
		Server.until(() -> map.getMarkers().size() > 0);
		// The camera stays on the device position; it does not move to the marker.
		assertAt(39.915, 116.404, map.getMapStatus().getTarget());
		assertEquals(1, map.getMarkers().size());
		Marker marker = map.getMarkers().get(0);
		assertAt(39.920, 116.410, marker.getPosition());
		// The first marker uses icon_marka.
		assertEquals(R.drawable.icon_marka, marker.getIcon().getResourceId());

		// Clicking the marker opens an info window with the company's address and name, and
		// clicking that window opens the company screen for uid 3.
		map.clickMarker(marker);
		View window = map.getInfoWindow().getBitmapDescriptor().getView();
		assertEquals("北京市海淀区学院路1号", ((TextView) window.findViewById(R.id.popleft)).getText().toString());
		assertEquals("华北示范大学", ((TextView) window.findViewById(R.id.popright)).getText().toString());
		map.clickInfoWindow();
		Intent company = shadowOf(show).getNextStartedActivity();
		assertEquals(CompanyActivity.class.getName(), company.getComponent().getClassName());
		assertEquals("3", company.getStringExtra("uid"));
	}

	@Test
	public void noCompanyNearbyShowsTheToastAndTheDevicePositionCounts() throws Exception {
		// From the default position no company with an hy 3 job is near, so there are no markers
		// and only the toast appears.
		assertEquals(0, mapShow("hy", "3").getMarkers().size());
		assertEquals("在您周围暂时无学校发布招聘信息", ShadowToast.getTextOfLatestToast());
		// Moving the device to this position brings into range the company whose marker sits at
		// 22.54, 113.94.
		System.setProperty("oao8.location", "22.6,113.9");
		try {
			List<Marker> markers = mapShow("hy", "3").getMarkers();
			assertEquals(1, markers.size());
			assertAt(22.54, 113.94, markers.get(0).getPosition());
		} finally {
			System.clearProperty("oao8.location");
		}
	}

	@Test
	public void moreCompaniesThanIconsShowTen() throws Exception {
		for (int i = 1; i <= 10; i++) {
			// Each copy of company 3 is shifted east by i * 0.01 in x and gets a copy of job 1
			// that points at the uid the insert assigned. With the seeded company this makes at
			// least eleven matching companies, but only ten markers are drawn, the tenth using
			// icon_markj.
			Map<String, String> company = new LinkedHashMap<String, String>(Server.server.store.find("company", "uid", "3"));
			company.put("x", String.valueOf(116.404 + i * 0.01));
			Map<String, String> job = new LinkedHashMap<String, String>(Server.server.store.find("job", "id", "1"));
			job.put("uid", Server.server.store.insert("company", "uid", company).get("uid"));
			Server.server.store.insert("job", "id", job);
		}
		List<Marker> markers = mapShow().getMarkers();
		assertEquals(10, markers.size());
		assertEquals(R.drawable.icon_markj, markers.get(9).getIcon().getResourceId());
	}

	/**
	 * One accelerometer instance is shared, so the sensor that is added and the sensor named in
	 * each event are the same object.
	 */
	static final Sensor ACCELEROMETER = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	/** Adds an accelerometer (before the screen asks for one) and opens the shake screen from the popup. */
	static Activity shakeScreen() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The sensor must exist before the popup starts the screen, or the screen would find no
		// accelerometer to listen to.
		shadowOf(sensors).addSensor(ACCELEROMETER);
		Activity shake = popup(R.id.shake_button);
		final ShadowSensorManager listening = shadowOf((SensorManager) shake.getSystemService(Context.SENSOR_SERVICE));
		// move() would reach nobody until the screen has registered its listener.
		Server.until(() -> !listening.getListeners().isEmpty());
		return shake;
	}

	/** Moves the device hard. */
	static void move(Activity shake) throws Exception {
		ShadowSensorManager sensors = shadowOf((SensorManager) shake.getSystemService(Context.SENSOR_SERVICE));
		// Two readings, 0 and then 40 on every axis, with real time slept before each one, make
		// the hard move.
		for (float v : new float[] { 0, 40 }) {
			Thread.sleep(80);
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(ACCELEROMETER, new float[] { v, v, v }).build());
		}
	}

	/** Moves the device hard, waits out the animation and returns the listed job (null: no list). */
	static JobInfo shake(Activity shake) throws Exception {
		final ListView list = (ListView) shake.findViewById(R.id.shake_item);
		final Object before = list.getAdapter();
		move(shake);
		// Two seconds of simulated time cover the animation that runs before the list is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The wait ends when the list's adapter is replaced or when a toast appears; any toast
		// then fails the assertNull below.
		Server.until(() -> list.getAdapter() != before || ShadowToast.shownToastCount() > 0);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		return (JobInfo) list.getAdapter().getItem(0);
	}

	@Test
	public void shakeListsARandomJobThatOpens() throws Exception {
		Activity shake = shakeScreen();
		JobInfo job = shake(shake);
		ListView list = (ListView) shake.findViewById(R.id.shake_item);
		View row = list.getAdapter().getView(0, null, list);
		// The row shows the name the store holds for that job id.
		assertEquals(Server.server.store.find("job", "id", job.getId()).get("name"),
				((TextView) row.findViewById(R.id.jobname)).getText().toString());
		list.performItemClick(row, 0, 0);
		Intent page = shadowOf(shake).getNextStartedActivity();
		assertEquals(JobContent.class.getName(), page.getComponent().getClassName());
		assertEquals(job.getId(), page.getStringExtra("id"));
	}

	@Test
	public void eachShakePicksOneOfTheServersJobs() throws Exception {
		// With these five jobs deleted, only jobs 1 and 5 can be drawn, and sixteen shakes are
		// expected to draw both.
		for (String id : new String[] { "2", "3", "4", "6", "7" }) {
			Server.server.store.delete("job", Server.server.store.find("job", "id", id));
		}
		Activity shake = shakeScreen();
		Set<String> picked = new HashSet<String>();
		for (int i = 0; i < 16; i++) {
			picked.add(shake(shake).getId());
		}
		assertEquals(Set.of("1", "5"), picked);
	}

	@Test
	public void locateButtonsRecenterAndLeavingTurnsTheLocationLayerOff() throws Exception {
		ActivityController<MapSearch> search = Robolectric.buildActivity(MapSearch.class).setup();
		ActivityController<JobMapShow> show = Robolectric.buildActivity(JobMapShow.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// The property is set only after both maps have settled, so each locate button must move
		// its map from the default centre to this position.
		System.setProperty("oao8.location", "22.6,113.9");
		try {
			search.get().findViewById(R.id.location_button).performClick();
			show.get().findViewById(R.id.button1).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.clearProperty("oao8.location");
		}
		for (ActivityController<? extends Activity> c : List.of(search, show)) {
			BaiduMap map = map(c.get());
			assertAt(22.6, 113.9, map.getMapStatus().getTarget());
			// Destroying each screen must also switch off its map's location layer.
			c.pause().stop().destroy();
			assertFalse(map.isMyLocationEnabled());
		}
	}

	@Test
	public void aSecondShakeReachesTheListThroughItsHandler() throws Exception {
		Activity shake = shakeScreen();
		JobInfo first = shake(shake);
		ListView list = (ListView) shake.findViewById(R.id.shake_item);
		synchronized (Server.server.store) { // the job is asked for, its reply held until the lock is let go
			move(shake);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		// The main looper is not idled after the lock is released, so a reply that reaches the
		// list only through the handler cannot have replaced the first job yet.
		Thread.sleep(1000);
		assertSame(first, list.getAdapter().getItem(0));
	}

	@Test
	public void leavingRightAfterAShakeKeepsTheSensorOffUntilRestart() throws Exception {
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ACCELEROMETER);
		ActivityController<ShakeActivity> shake = Robolectric.buildActivity(ShakeActivity.class).setup();
		final ShadowSensorManager listening = shadowOf((SensorManager) shake.get().getSystemService(Context.SENSOR_SERVICE));
		Server.until(() -> !listening.getListeners().isEmpty());
		move(shake.get());
		// The screen is paused and stopped right after the move, before the animation's two
		// seconds have run.
		shake.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After leaving, no listener may remain, even once the shake's delayed work has run.
		assertTrue(listening.getListeners().isEmpty());
		// Restarting the screen registers the listener again.
		shake.restart();
		assertFalse(listening.getListeners().isEmpty());
	}

	@Test
	public void failedCountClosesTheShake() throws Exception {
		// With replies failing, the job count the shake first asks for fails, and the screen shows
		// the toast and closes.
		Server.failing((MyApplication) RuntimeEnvironment.getApplication());
		Activity shake = Robolectric.buildActivity(ShakeActivity.class).setup().get();
		Server.toast("网络异常，请稍后再摇");
		assertTrue(shake.isFinishing());
	}
}
