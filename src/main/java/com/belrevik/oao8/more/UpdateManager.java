/*
 * checkUpdate reads the installed versionCode from PackageManager and compares it with the code in
 * the UpdateInfo given to the constructor. A newer server code opens a dialog whose download
 * button hands the url to whatever app handles ACTION_VIEW; otherwise a toast says the app is
 * current.
 */
package com.belrevik.oao8.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 版本检测：服务器版本号比本机新时提示下载，否则提示已是最新版本
 */
public class UpdateManager {

	private Context context;
	private UpdateInfo info;

	public UpdateManager(Context context, UpdateInfo info) {
		this.context = context;
		this.info = info;
	}

	public void checkUpdate() {
		try {
			int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// Only a strictly greater code counts: server 5 against installed 4 shows the dialog,
			// while 4 against 4 shows the toast.
			if (info.getVersionCode() > versionCode) {
				// Showing a dialog needs an activity context. Any error here, including a null
				// info, is caught below and only printed.
				new AlertDialog.Builder(context).setTitle("发现新版本")
						.setMessage("最新版本：" + info.getVersionName() + "，是否下载？")
						.setPositiveButton("下载", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// If no app can open the url, startActivity throws here; the
									// dialog is still dismissed after the catch.
									context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl())));
								} catch (Exception e) {
									e.printStackTrace();
								}
								dialog.dismiss();
							}
						}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			} else {
				Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
