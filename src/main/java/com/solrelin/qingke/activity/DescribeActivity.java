package com.solrelin.qingke.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solrelin.global.BaseActivity;
import com.solrelin.qingke.R;

/**
 * 说明页面: shows the extras "title" and "content" in a card that a tap on the button or outside it closes.
 */
public class DescribeActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_describe);
		((TextView) findViewById(R.id.describe_title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.describe_content)).setText(getIntent().getStringExtra("content"));
		findViewById(R.id.describe_close).setOnClickListener(this);
		findViewById(R.id.describe_box).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
