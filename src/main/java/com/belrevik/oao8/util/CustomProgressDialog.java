/*
 * Provides a spinner-style progress dialog. The factory makes it indeterminate, so it shows
 * ongoing activity rather than a percentage.
 */
package com.belrevik.oao8.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 载入时显示的转圈对话框
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setIndeterminate(true);
		return dialog;
	}
}
