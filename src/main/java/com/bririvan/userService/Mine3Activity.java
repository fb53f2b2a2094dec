/*
 * Shows the mine_3 layout and nothing else; excute ignores every entity, and getInstance always
 * returns null.
 */
package com.bririvan.userService;

import android.os.Bundle;

import com.mq.db.module.BusinessEntity;

public class Mine3Activity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_3);
	}
	@Override
	public void excute(BusinessEntity entity) {
		
	}
	
	public static BaseActivity getInstance(){
		return null;
	}
}
