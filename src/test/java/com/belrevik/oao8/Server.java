package com.belrevik.oao8;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.db.DBManager;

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
		freshClient();
		return server;
	}

	/** Drops the app's one HTTP client, so the next request builds a new one with an empty pool. */
	private static void freshClient() throws Exception {
		Field client = MyApplication.class.getDeclaredField("mHttpClient");
		client.setAccessible(true);
		client.set(null, null);
	}

	/** Fills the local name tables Loading fills at the first start: pairs of server table and local table. */
	public static void nameTables(String[]... tables) {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		for (String[] t : tables) {
			Map<String, String> names = new LinkedHashMap<String, String>();
			for (Map<String, String> row : server.store.table(t[0])) {
				names.put(row.get("id"), row.get("name"));
			}
			db.addData(names, t[1]);
		}
		db.close();
	}

	private static com.sun.net.httpserver.HttpServer failing;

	/** Points this app's server addresses at a server that answers every request with status 500. */
	public static void failing(MyApplication app) throws Exception {
		if (failing == null) {
			failing = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
			failing.createContext("/", exchange -> {
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
			});
			failing.start();
		}
		// a fresh client too: earlier failed replies that no screen read may still hold pooled connections
		freshClient();
		String root = "http://127.0.0.1:" + failing.getAddress().getPort() + "/", old = app.URI0;
		for (Field field : MyApplication.class.getDeclaredFields()) {
			field.setAccessible(true);
			Object value = java.lang.reflect.Modifier.isStatic(field.getModifiers()) ? null : field.get(app);
			if (value instanceof String && ((String) value).startsWith(old)) {
				field.set(app, root + ((String) value).substring(old.length()));
			}
		}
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
