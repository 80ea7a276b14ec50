package com.belrevik.oao8.register;

import android.app.Activity;

/*******************************************************************************
 * 
 * 服务条款页面，暂无内容
 * 
 ******************************************************************************/
public class Terms extends Activity{
}
