/*
 * Shows one of two coupon lists, chosen once by isUnclaimed: TabCoupon entries not yet claimed, or
 * TabUserCoupon entries owned but unused. getCount, getItem and getView all branch on the same
 * flag, so only the chosen list is read for rows. Either kind renders name, description, end date
 * and amount on a background picked from the coupon type.
 */
package com.bririvan.userService.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririvan.userService.R;
import com.mq.db.module.TabCoupon;
import com.mq.db.module.TabUserCoupon;

import java.text.SimpleDateFormat;
import java.util.List;

public class MineCouponAdapter extends BaseAdapter {
	private Context context;
	private List<TabCoupon> unclaimedList;
	private List<TabUserCoupon> unusedList;
	private LayoutInflater inflater;
	/**
	 * Set only in the constructor; this class has no setter, so switching lists means building a
	 * new adapter.
	 */
	private boolean isUnclaimed;
	
	public MineCouponAdapter(Context context, List<TabCoupon> unclaimedList, List<TabUserCoupon> unusedList, boolean isUnclaimed)
	{
		this.context = context;
		this.unclaimedList = unclaimedList;
		this.unusedList = unusedList;
		this.isUnclaimed = isUnclaimed;
		inflater = LayoutInflater.from(context);
		
		System.out.println("isUnclaimed : " + isUnclaimed);
		// unusedList must be non-null even when isUnclaimed is true, because its size is read
		// here.
		System.out.println("size : " + unusedList.size());
	}
	
	@Override
	public int getCount() {
		return isUnclaimed?unclaimedList.size(): unusedList.size();
	}

	@Override
	public Object getItem(int position) {
		return isUnclaimed?unclaimedList.get(position): unusedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Item item = null;
		if(convertView == null)
		{
			item = new Item();
			convertView = inflater.inflate(R.layout.coupon_item, null);
			item.couponNameTv = (TextView) convertView.findViewById(R.id.coupon_name_tv);
			item.couponContentTv = (TextView) convertView.findViewById(R.id.coupon_content_tv);
			item.couponDateTv = (TextView) convertView.findViewById(R.id.coupon_date_tv);
			item.couponNumTv = (TextView) convertView.findViewById(R.id.coupon_num_tv);
			convertView.setTag(item);
		}
		else
		{
			item = (Item) convertView.getTag();
		}
		
		//设置优惠卡背景
		if(isUnclaimed)
		{
			// Type "2" gets the discount_mr_1 background; any other type, null included, gets
			// discount_mj_1. The same rule applies to both lists.
			if("2".equals(unclaimedList.get(position).getCouponType()))
			{
				convertView.setBackgroundResource(R.drawable.discount_mr_1);
			}
			else
			{
				convertView.setBackgroundResource(R.drawable.discount_mj_1);
			}
		}
		else
		{
			if("2".equals(unusedList.get(position).getCouponType()))
			{
				convertView.setBackgroundResource(R.drawable.discount_mr_1);
			}
			else
			{
				convertView.setBackgroundResource(R.drawable.discount_mj_1);
			}
		}
		
		if(isUnclaimed)
		{
			item.couponNameTv.setText(unclaimedList.get(position).getCouponName());
			item.couponContentTv.setText(unclaimedList.get(position).getCouponDesc());
			
			// The pattern gives a zero-padded year-month-day in the default time zone; getEndDate
			// must be non-null or format throws.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String date_str = format.format(unclaimedList.get(position).getEndDate());
			item.couponDateTv.setText("有效期至:" + date_str);
			// Concatenating with the empty string turns the amount into text; a null amount would
			// show as "null".
			item.couponNumTv.setText("" + unclaimedList.get(position).getAmount());
		}
		else
		{
			item.couponNameTv.setText(unusedList.get(position).getCouponName());
			item.couponContentTv.setText(unusedList.get(position).getCouponDesc());
			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String date_str = format.format(unusedList.get(position).getEndDate());
			item.couponDateTv.setText("有效期至:" + date_str);
			item.couponNumTv.setText("" + unusedList.get(position).getAmount());
		}
		
		
		return convertView;
	}
	
	/**
	 * Holder for the four text views, kept in the row's tag.
	 */
	final static class Item {
		TextView couponNameTv;
		TextView couponContentTv;
		TextView couponDateTv;
		TextView couponNumTv;
	}
}
