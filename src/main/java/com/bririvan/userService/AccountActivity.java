/*
 * Shows the account summary views and opens the account-detail list when the total amount is
 * tapped; no amounts are loaded here and business results are ignored.
 */
package com.bririvan.userService;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mq.db.module.BusinessEntity;

/**
 * 我的账户
 * 
 */
public class AccountActivity extends BaseActivity {

	private TextView todayMoneyTv;
	private TextView totalMoneyTv;
	private TextView waveformTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);

		todayMoneyTv = (TextView) findViewById(R.id.today_money_tv);
		totalMoneyTv = (TextView) findViewById(R.id.total_money_tv);
		waveformTv = (TextView) findViewById(R.id.waveform_tv);

		// 总金额的点击事件,进入账户详情
		totalMoneyTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountActivity.this,
						Account1Activity.class);
				startActivity(intent);
				
			}
		});

	}

	@Override
	public void excute(BusinessEntity business) {

	}

	public static BaseActivity getInstance() {
		// No instance is tracked, so callers always get null.
		return null;
	}

}
