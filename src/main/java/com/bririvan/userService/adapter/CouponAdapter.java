/*
 * Shows the user's coupons as rows with name, description, end date and amount. One of two
 * backgrounds is chosen for each row by coupon type. Rows are recycled through the Item holder
 * kept in each view's tag.
 */
package com.bririvan.userService.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririvan.userService.R;
import com.mq.db.module.TabUserCoupon;

import java.text.SimpleDateFormat;
import java.util.List;

public class CouponAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<TabUserCoupon> list;

	public CouponAdapter(Context context, List<TabUserCoupon> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not stay with a coupon if the list order changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Item item;
		// Only a new row is inflated and searched for its text views; a recycled row reuses its
		// holder.
		if (convertView == null) {
			item = new Item();
			convertView = inflater.inflate(R.layout.coupon_item, null);
			item.couponNameTv = (TextView) convertView.findViewById(R.id.coupon_name_tv);
			item.couponContentTv = (TextView) convertView.findViewById(R.id.coupon_content_tv);
			item.couponDateTv = (TextView) convertView.findViewById(R.id.coupon_date_tv);
			item.couponNumTv = (TextView) convertView.findViewById(R.id.coupon_num_tv);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		// A type of exactly "2" picks one background, and every other value, including null, picks
		// the other. Calling equals on the literal keeps a null type from throwing.
		if("2".equals(list.get(position).getCouponType())){
			convertView.setBackgroundResource(R.drawable.discount_mr_1);
		}else{
			convertView.setBackgroundResource(R.drawable.discount_mj_1);
		}
		item.couponNameTv.setText(list.get(position).getCouponName());
		item.couponContentTv.setText(list.get(position).getCouponDesc());
		// The end date is formatted as year-month-day with a new SimpleDateFormat for each row. A
		// null end date makes format throw.
		item.couponDateTv.setText("有效期至:" + new SimpleDateFormat("yyyy-MM-dd").format(list.get(position).getEndDate()));
		// Appending an empty string turns the amount into text. A plain int passed to setText
		// would be read as a string resource id.
		item.couponNumTv.setText(list.get(position).getAmount() + "");
		return convertView;
	}

	final static class Item {
		TextView couponNameTv;
		TextView couponContentTv;
		TextView couponDateTv;
		TextView couponNumTv;
	}
}
