/*
 * Groups a label, a bitmap and a click listener that together describe one displayed icon with its
 * text.
 */
package com.belrevik.oao8.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 显示的图标和文字的封装类
 * */
public class CustomerLogo {
	public String label;
	public Bitmap logo;
	public View.OnClickListener listener;

}
