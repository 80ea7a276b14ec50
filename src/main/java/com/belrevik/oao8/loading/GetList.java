/*
 * Fetches one JSON object and copies its top-level keys and values into a HashMap; getMap only
 * wraps the map built by getHashMap.
 */
package com.belrevik.oao8.loading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.belrevik.oao8.util.HttpUtil;

/**
 * 取对照表：服务器返回 {"id":"名称",...}，结果的第一项即 id 到名称的表
 */
public class GetList {

	public List<Map<String, String>> getMap(String url) throws Exception {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// getHashMap returns a one-element list whenever it returns at all, so get(0) is its map.
		list.add(getHashMap(url).get(0));
		return list;
	}

	public List<HashMap<String, String>> getHashMap(String url) throws Exception {
		// Network and JSON errors are not caught here; they reach the caller through throws
		// Exception.
		JSONObject json = new JSONObject(HttpUtil.getRequest(url));
		HashMap<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Each value is stored as text; an object with no keys gives an empty map.
			map.put(key, json.getString(key));
		}
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		list.add(map);
		return list;
	}
}
