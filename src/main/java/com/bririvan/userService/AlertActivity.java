/*
 * Shows the about screen with the version from ConstUtil.versionName and a back button, sending a
 * ping over the TCP client on creation. The public isShow flag and the static instance let other
 * code tell whether this screen is up; isShow is true after onCreate, onRestart and onResume, and
 * false after onPause or onDestroy.
 */
package com.bririvan.userService;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvan.userService.util.ConstUtil;
import com.bririvan.userService.util.TcpClient;
import com.mq.db.module.BusinessEntity;

/**
 * 关于我们
 * 
 */
public class AlertActivity extends BaseActivity {
	private TextView titleTv;
	private TextView versionTv;
	private ImageView titleIv;
	public boolean isShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShow = true;
		alertActivity = this;
		super.onCreate(savedInstanceState);
		TcpClient.sendMsg("ping");
		setContentView(R.layout.about);
		titleTv = (TextView) findViewById(R.id.title_tv);
		versionTv = (TextView) findViewById(R.id.version_tv);
		titleIv = (ImageView) findViewById(R.id.title_iv);

		titleIv.setImageResource(R.drawable.top_bnt_back);
		titleTv.setText("关于我们");
		versionTv.setText("版本号:V" + ConstUtil.versionName);

		titleIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertActivity.this.finish();

			}
		});

	}

	@Override
	public void excute(BusinessEntity business) {

	}
	private static AlertActivity alertActivity;

	public static AlertActivity getInstance() {
		return alertActivity;
	}

	@Override
	protected void onPause() {

		isShow = false;
		// The screen finishes as soon as it loses the foreground, so it is never resumed after
		// leaving.
		this.finish();
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		isShow = false;
		// Cleared only if the static reference is still this instance.
		if (alertActivity == this) {
			alertActivity = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		isShow = true;
		super.onResume();
	}

	@Override
	protected void onRestart() {
		isShow = true;
		super.onRestart();
	}

}
