/*
 * Builds a login screen with a back icon, a register link, username and password fields, a confirm
 * button and two further text links. The register link opens RegisterActivity and the confirm
 * button opens MainActivity. A static reference to the running instance is kept from onCreate
 * until onDestroy.
 */
package com.bririvan.userService;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq.db.module.BusinessEntity;

public class Login1Activity extends BaseActivity{
	/**
	 * Assigned before super.onCreate and cleared in onDestroy only while it still refers to this
	 * instance, so destroying an older screen cannot clear a newer one.
	 */
	private static Login1Activity login1Activity=null;
	private TextView titleTv,titleEndTv,guestTv,findPasswordTv;
	private ImageView titleIv;
	private EditText usernameEt;
	private EditText passwordEt;
	private Button okBt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		login1Activity=this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login1);
		titleTv=(TextView) findViewById(R.id.title_tv);
		titleEndTv=(TextView) findViewById(R.id.title_end_tv);
		titleIv=(ImageView) findViewById(R.id.title_iv);
		usernameEt=(EditText) findViewById(R.id.username_et);
		passwordEt=(EditText) findViewById(R.id.password_et);
		okBt=(Button) findViewById(R.id.ok_bt);
		guestTv=(TextView) findViewById(R.id.guest_tv);
		findPasswordTv=(TextView) findViewById(R.id.find_password_tv);
		titleIv.setImageResource(R.drawable.top_bnt_back);
		titleTv.setText("登录");
		titleEndTv.setText("注册");
		// Finishing returns to whichever activity started this screen.
		titleIv.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// RegisterActivity is started on top without finishing this screen, so going back from
		// registration returns here.
		titleEndTv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Login1Activity.this,RegisterActivity.class);
				startActivity(intent);
			}
		});
		// MainActivity is started without finishing this screen, so it stays underneath in the
		// back stack.
		okBt.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Login1Activity.this, MainActivity.class);
				startActivity(intent);
			}
		});
		guestTv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
			}
		});
		findPasswordTv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
			}
		});
	}

	@Override
	public void excute(BusinessEntity businessEntity) {
	
	}
	/**
	 * Returns null before the first onCreate and after the latest instance is destroyed, so
	 * callers must check for null.
	 */
	public static Login1Activity getInstance(){
		return login1Activity;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (login1Activity == this) {
			login1Activity = null;
		}
	}
}
