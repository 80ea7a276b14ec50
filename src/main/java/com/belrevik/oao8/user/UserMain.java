/*
 * Sends the user to the login screen when the server reports that a login is required.
 */
package com.belrevik.oao8.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.belrevik.oao8.login.Login;

/**
 * 用户登录状态
 */
public class UserMain {

	/**
	 * 服务器要求登录（返回 "name"）时，提示用户并打开登录界面；
	 * 登录成功后登录界面关闭，回到原来的界面
	 */
	public static void reLogin(Context context) {
		try {
			Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
			SharedPreferences sp = context.getSharedPreferences("loginstate", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Writes 10000 under "location" in the same "loginstate" preferences that JobContent
			// reads the uid from. commit writes synchronously, so the value is saved before the
			// Login activity starts.
			editor.putInt("location", 10000);
			editor.commit();
			Intent intent = new Intent(context, Login.class);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
