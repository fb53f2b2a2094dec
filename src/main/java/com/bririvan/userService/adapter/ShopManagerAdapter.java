package com.bririvan.userService.adapter;

import android.content.Context;

import com.bririvan.userService.ShopManagerActivity;
import com.mq.db.module.DictCircle;

import java.util.List;

/**
 * 服务圈Adapter of ShopManagerActivity: the circle rows of RegisterD2Adapter (R.java has no row layout
 * of its own for this list), ticking ShopManagerActivity.isCheckMap. The check box takes the tap, so it
 * does not reach city_lv's item listener, which belongs to the city list.
 */
public class ShopManagerAdapter extends RegisterD2Adapter {

	public ShopManagerAdapter(Context context, List<DictCircle> list) {
		super(context, list);
	}

	@Override
	protected boolean[] checks() {
		return ShopManagerActivity.isCheckMap;
	}
}
