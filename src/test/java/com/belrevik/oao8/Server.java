package com.belrevik.oao8;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowToast;

import android.os.Looper;

import com.belrevik.oao8.app.MyApplication;

import stubserver.StubServer;

/** Test helper: one stand-in server for the whole test run, its store reseeded for each test class. */
public class Server {
	public static StubServer server;

	/** Call from @BeforeClass: the app reads oao8.server when Robolectric creates it, after this. */
	public static StubServer start() throws Exception {
		if (server == null) {
			server = new StubServer().start(0);
			System.setProperty("oao8.server", server.root());
		}
		server.store.reset();
		// the app keeps one HTTP client for its process; a test class starts like a new process
		Field client = MyApplication.class.getDeclaredField("mHttpClient");
		client.setAccessible(true);
		client.set(null, null);
		return server;
	}

	/** Waits until this text is the latest toast. */
	public static void toast(String text) throws Exception {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Runs the main looper until the condition holds (worker threads report through Handlers). */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
