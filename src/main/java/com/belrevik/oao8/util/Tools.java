/*
 * Converts a JSON array into a list of beans by reflection. Also merges a page of results,
 * delivered in a Handler message, into the list on screen.
 */
package com.belrevik.oao8.util;

import android.os.Message;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tools {

	/**
	 * 把 json 中 key 对应的数组转成 className 的对象列表：每个字段交给名字相同（不分大小写）的 setXxx(String)。
	 * 出错返回 null。
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> jsonToList(String json, String className, String key) {
		try {
			Class<?> cls = Class.forName(className);
			JSONArray array = new JSONObject(json).getJSONArray(key);
			List<T> list = new ArrayList<T>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				// The bean class must have a public no-argument constructor; otherwise the
				// exception makes the whole call return null.
				Object bean = cls.newInstance();
				Iterator<String> keys = item.keys();
				while (keys.hasNext()) {
					String name = keys.next();
					// Every one-String setter whose name matches is invoked, and keys with no
					// matching setter are skipped. For example, the key job_name calls
					// setJob_name, and it would also call setJOB_NAME if both existed.
					for (Method m : cls.getMethods()) {
						if (m.getName().equalsIgnoreCase("set" + name)
								&& m.getParameterTypes().length == 1
								&& m.getParameterTypes()[0] == String.class) {
							// optString passes a number or boolean value as its text.
							m.invoke(bean, item.optString(name));
						}
					}
				}
				list.add((T) bean);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 主线程里把加载线程随消息送来的一页（msg.obj）加进显示的列表；msg.arg1 为 1 时先清空。
	 */
	@SuppressWarnings("unchecked")
	public static <T> void addPage(List<T> shown, Message msg) {
		if (msg.obj != null) {
			// An arg1 of 1 marks a first page or a refresh, so the old rows are replaced; any
			// other value appends. A null obj leaves the list untouched, even when arg1 is 1.
			if (msg.arg1 == 1) {
				shown.clear();
			}
			shown.addAll((List<T>) msg.obj);
		}
	}
}
