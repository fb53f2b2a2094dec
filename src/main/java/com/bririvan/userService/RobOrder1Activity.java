/*
 * Shows the order-grab waiting screen. The want button opens a dialog listing a fixed array of
 * items, the grab button opens RobOrder4Activity, the give-up button closes this screen, and the
 * bid button has an empty handler. No replies are handled, and getInstance always returns null.
 */
package com.bririvan.userService;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mq.db.module.BusinessEntity;

/**
 * 抢单等待列表
 * 
 */
public class RobOrder1Activity extends BaseActivity {
	private TextView imgTv;
	private Button wantToBt, bidBt, robBt, giveUpBt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rob_order_1);

		imgTv = (TextView) findViewById(R.id.img_tv);
		wantToBt = (Button) findViewById(R.id.want_to_bt);
		bidBt = (Button) findViewById(R.id.bid_bt);
		robBt = (Button) findViewById(R.id.rob_bt);
		giveUpBt = (Button) findViewById(R.id.give_up_bt);
		wantToBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(RobOrder1Activity.this);
				b.setTitle("Ta想要的");
				// The dialog body is a ListView inflated from its own layout and filled with the
				// fixed wants array through the platform's simple one-line row.
				ListView view = (ListView) LayoutInflater.from(RobOrder1Activity.this).inflate(R.layout.rob_order_1_dialog, null);
				String[] wants = new String[]{"甲片","胶","配饰","甲片2","胶2","配饰2","甲片3","胶3","配饰3"};
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(RobOrder1Activity.this, android.R.layout.simple_list_item_1, wants);
				view.setAdapter(adapter);
				b.setView(view);
				b.setPositiveButton("返回", null);
				b.show();
			}
		});
		bidBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

			}
		});
		robBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RobOrder1Activity.this,RobOrder4Activity.class);
				startActivity(intent);
			}
		});
		giveUpBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void excute(BusinessEntity entity) {

	}

	/**
	 * Returns null, not the running activity.
	 */
	public static BaseActivity getInstance() {
		return null;
	}
}
