/*
 * Shows one consultation in full, with the message and reply from the intent extras "content" and
 * "reply" under a fixed title. The reply button from the shared layout is hidden, and only back is
 * handled.
 */
package com.belrevik.oao8.consult;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrevik.oao8.phpyun.R;
import com.belrevik.oao8.util.BaseActivity;

public class ConsultContent extends BaseActivity implements View.OnClickListener{

	private static ConsultContent instance;
	private Button backButton;
	private TextView title;
	private Button replyButton;
	private TextView contentTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sundrycontent);
		instance=this;
		findView();
		setClick();
		setValue();
	}
	private void findView(){
		backButton=(Button)findViewById(R.id.back);
		title=(TextView)findViewById(R.id.tv_title);
		replyButton=(Button)findViewById(R.id.reply);
		// Hidden here, though setClick still registers this activity as its listener.
		replyButton.setVisibility(View.GONE);
		contentTextView=(TextView)findViewById(R.id.liuyan_content);
		
	}
	private void setClick(){
		backButton.setOnClickListener(instance);
		replyButton.setOnClickListener(instance);
	}
	private void setValue(){
		title.setText("咨询内容");
		// Both values come from the launching intent; a missing extra appears as the text "null".
		contentTextView.setText("咨询内容：\n"+this.getIntent().getStringExtra("content")+"回复内容：\n"+this.getIntent().getStringExtra("reply"));
	}
	@Override
	public void onClick(View v) {
		// Only back has a case; any other id does nothing.
		switch(v.getId()){
		case R.id.back:
			this.finish();
			break;
	
		}
	}
	
}
