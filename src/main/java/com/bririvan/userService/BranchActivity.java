/*
 * Lists twenty branch entries through BranchAdapter and opens Branch1Activity when the add button
 * is pressed. The entries are built locally in onCreate, excute ignores all business replies, and
 * getInstance returns null.
 */
package com.bririvan.userService;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.bririvan.userService.adapter.BranchAdapter;
import com.bririvan.userService.bean.BranchBean;
import com.mq.db.module.BusinessEntity;

import java.util.ArrayList;
import java.util.List;

public class BranchActivity extends BaseActivity{
	private BranchAdapter adapter;
	private Button addBt;
	private List<BranchBean> list;
	private ListView lv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.branch);
		lv = (ListView) findViewById(R.id.lv);
		addBt = (Button) findViewById(R.id.add_bt);
		
		list = new ArrayList<BranchBean>();
		
		// Entries are numbered from 1, so the shop names run from xx分店1 to xx分店20.
		for(int i=0; i<20; i++){
			BranchBean bean = new BranchBean();
			bean.setShop("xx分店"+(i+1));
			list.add(bean);
		}
		adapter = new BranchAdapter(this, list);
		lv.setAdapter(adapter);
		addBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BranchActivity.this, Branch1Activity.class);
				startActivity(intent);
			}
		});
	}
	@Override
	public void excute(BusinessEntity be) {
	}
	public static BaseActivity getInstance() {
		return null;
	}
}
