/*
 * Holds the server root, read from the application instance's URI0 field once, when this class
 * first loads.
 */
package com.belrevik.oao8.util;

import com.belrevik.oao8.app.MyApplication;

public class Configs {
	/** 服务器根地址 */
	public static final String runServer = MyApplication.getInstance().URI0;
}
