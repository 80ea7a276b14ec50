/*
 * Builds the path of a myfile directory under data/data and the app's package name, creating the
 * directory if it is absent, and returns it; getPath appends a separator. checkSDCard reports
 * whether external storage is mounted.
 */
package com.belrevik.oao8.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class FileUtil {
	// 校验SD卡是否存在
	public static boolean checkSDCard() {

		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static String setMkdir(Context context) {
		String fileAbsolutepath = "data/data"
				+ "/" + context.getPackageName() + "/myfile";

		File myFileMkdir = new File(fileAbsolutepath);

		if (!myFileMkdir.exists()) {
			// The mkdirs result is only logged; the path is returned whether or not creation
			// succeeded.
			boolean flag = myFileMkdir.mkdirs();

			Log.e("file", "文件不存在  创建文件    " + flag);
		} else {

			Log.e("file", "文件存在");

		}

		return fileAbsolutepath;
	}

	public static String getPath(Context context) throws IOException {
		String path = setMkdir(context) + File.separator;
		return path;

	}
}
