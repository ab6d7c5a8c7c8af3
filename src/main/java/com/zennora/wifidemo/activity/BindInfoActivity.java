/*
 * Shows the bound phone number with its middle digits masked and offers a button that passes the
 * full number on to VerificationBindActivity and closes this screen.
 */
package com.zennora.wifidemo.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.zennora.wifidemo.R;

public class BindInfoActivity extends TitleActivity{
	
	private String phoneNum;
	private TextView textView_bindPhoneNum;
	private Button button_changeBind;

	@Override
	protected void findViewId() {
		addView(View.inflate(this, R.layout.activity_bind_info, null));
		textView_bindPhoneNum = (TextView) findViewById(R.id.textView_bindPhoneNum);
		button_changeBind = (Button) findViewById(R.id.button_changeBind);
	}

	@Override
	protected void initView() {
		setTitle("手机号");
		ivLeft.setVisibility(View.VISIBLE);
		phoneNum = getIntent().getStringExtra("phoneNum");
		// Keeps characters 0-2 and 7-10, so the extra must be at least 11 characters long or
		// substring throws; 12345678901 becomes 123****8901.
		textView_bindPhoneNum.setText(phoneNum.substring(0,3) + "****" + phoneNum.substring(7,11));
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void setListener() {
		button_changeBind.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BindInfoActivity.this, VerificationBindActivity.class);
				intent.putExtra("phoneNum", phoneNum);
				startActivity(intent);
				// finish removes this screen, so going back from the verification step skips it.
				finish();
			}
		});
	}

}
