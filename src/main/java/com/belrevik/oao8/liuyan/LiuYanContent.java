/*
 * Screen that shows the text of one message, taken from the "content" extra of the intent that
 * launched it, under a fixed title. The back button closes it.
 */
package com.belrevik.oao8.liuyan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;

public class LiuYanContent extends BaseActivity implements OnClickListener {

	private TextView title, contentTextView;
	private Button backButton, replyButton;
	private static LiuYanContent instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sundrycontent);
		// Must be set before setClick, which registers this same instance as the listener for both
		// buttons.
		instance = this;
		findView();
		setClick();
		setValue();
	}

	private void findView() {
		backButton = (Button) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.tv_title);
		replyButton = (Button) findViewById(R.id.reply);
		contentTextView = (TextView) findViewById(R.id.liuyan_content);
	}

	private void setClick() {
		backButton.setOnClickListener(instance);
		replyButton.setOnClickListener(instance);
	}

	private void setValue() {
		title.setText("留言内容");
		Intent i = getIntent();
		contentTextView.setText(i.getStringExtra("content"));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.reply:
			break;
		}
	}

}
