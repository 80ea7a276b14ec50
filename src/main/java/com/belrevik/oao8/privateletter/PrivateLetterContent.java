/*
 * Shows one private message: it reads the nickname, name and content extras from the launching
 * intent and shows them as sender, recipient and body in a single text view. onCreate must set
 * instance before setClick, which registers it as the listener. The reply button is hidden, and
 * only the back button is acted on, which closes the screen.
 */
package com.belrevik.oao8.privateletter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;

/************************************************
 * 
 * 该类为私信或寄语详细页面
 * 
 ************************************************/
public class PrivateLetterContent extends BaseActivity implements
		View.OnClickListener {
	//当前跳转类对象实例
	private static PrivateLetterContent instance;
	
	//返回按钮
	private Button backButton;

	//标题
	private TextView title;
	
	//回复按钮
	private Button replyButton;
	
	//引言详细内容
	private TextView contentTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sundrycontent);
		instance = this;
		findView();
		setClick();
		setValue();
	}

	/**
	 * 寻找控件
	 */
	private void findView() {
		backButton = (Button) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.tv_title);
		replyButton = (Button) findViewById(R.id.reply);
		// Reply stays hidden but still gets a listener; onClick has no case for it, so a click
		// would do nothing.
		replyButton.setVisibility(View.GONE);
		contentTextView = (TextView) findViewById(R.id.liuyan_content);
	}

	/**
	 * 给控件添加监听事件
	 */
	private void setClick() {
		backButton.setOnClickListener(instance);
		replyButton.setOnClickListener(instance);
	}

	/**
	 * 给控件动态赋值
	 */
	private void setValue() {
		title.setText("私信内容");
		// A missing extra comes back as null, and string concatenation prints it as the text
		// "null" instead of failing.
		contentTextView.setText("发件人："+getIntent().getStringExtra("nickname")+"\n"+
				"收件人："+getIntent().getStringExtra("name")+"\n"+getIntent().getStringExtra("content"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}
