/*
 * Checks the pieces the lookups rest on, one by one and without any screens: DBManager's local
 * tables, GetList's reading of the stub server's city list, PhpYunUtil's unescaping, and a DES2
 * round trip through the stub server's Des.
 */
package com.belrevik.oao8;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.db.DBManager;
import com.belrevik.oao8.loading.GetList;
import com.belrevik.oao8.util.DES2;
import com.belrevik.oao8.util.PhpYunUtil;

import stubserver.Des;

/** The rules the lookups rest on: the local tables, the server's lists, the shared encodings. */
@RunWith(RobolectricTestRunner.class)
public class LookupTest {

	@BeforeClass
	public static void server() throws Exception {
		Server.start();
	}

	@Test
	public void resyncReplacesTableAndLastMatchWins() {
		// The same key is added twice with a different name each time. The second addData replaces
		// the first, so the old name no longer has an id and findid returns "" for it.
		DBManager manager = new DBManager(RuntimeEnvironment.getApplication());
		Map<String, String> map = new HashMap<String, String>();
		map.put("1", "旧");
		manager.addData(map, "city");
		map.put("1", "北京");
		manager.addData(map, "city");
		assertEquals("北京", manager.query("1", "city"));
		assertEquals("1", manager.findid("北京", 1));
		assertEquals("", manager.findid("旧", 1));

		map.put("1", "计算机");
		// addIndustry follows the same rule: the later call's name is the one the industry table
		// returns.
		manager.addIndustry(map);
		map.put("1", "教育");
		manager.addIndustry(map);
		assertEquals("教育", manager.query("1", "industry"));
	}

	@Test
	public void getListReadsTheServersTable() throws Exception {
		String url = MyApplication.getInstance().URI0 + "app/api/static.php?type=city";
		// getMap returns a list of maps; the first holds the city names keyed by id.
		Map<String, String> cities = new GetList().getMap(url).get(0);
		assertEquals("北京", cities.get("1"));
		assertEquals("南山区", cities.get("10"));
		// The sizes match, so every region row on the server reached the map.
		assertEquals(Server.server.store.table("region").size(), cities.size());
	}

	@Test
	public void unescapeDecodesAndDropsBackslashes() {
		assertEquals("北京/市", PhpYunUtil.unescapeUnicode("\\u5317\\u4eac\\/\\u5e02"));
	}

	@Test
	public void serverReadsWhatDes2Encodes() throws Exception {
		// Both directions are checked with the same key: the server reads what DES2 encodes, and
		// DES2 reads what the server encodes.
		assertEquals("张三", Des.decode("SAFE_KEY", DES2.encode("SAFE_KEY", "张三")));
		assertEquals("密码", DES2.decode("SAFE_KEY", Des.encode("SAFE_KEY", "密码")));
	}
}
