/*
 * Shows the branch_1 layout and handles no business replies; getInstance returns null.
 */
package com.bririvan.userService;

import android.os.Bundle;

import com.mq.db.module.BusinessEntity;

public class Branch1Activity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.branch_1);
	}
	@Override
	public void excute(BusinessEntity be) {
	}
	public static Branch1Activity getInstance() {
		return null;
	}
}
