/*
 * Adapter over a caller-owned TimeBlock list that shows each block's time. The cell background is
 * chosen from the block's free flag. Views are kept in an Item holder in the cell's tag, so
 * recycled cells skip inflation.
 */
package com.bririvan.userService.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririvan.userService.R;
import com.mq.db.module.TimeBlock;

import java.util.List;

/**
 * Time slot cells of AppointmentTimeActivity. Each cell is a RelativeLayout whose first child is
 * the slot's TextView, which the activity recolours on a tap: free slots ("Y") get appointment_btn3,
 * taken ones appointment_btn1.
 */
public class AppointmentTimeAdapter extends BaseAdapter {

	private Context context;
	private List<TimeBlock> list;
	private LayoutInflater inflater;

	/**
	 * Keeps the caller's list reference. The list must not be null, because getCount calls size on
	 * it.
	 */
	public AppointmentTimeAdapter(Context context, List<TimeBlock> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item;
		if (convertView == null) {
			item = new Item();
			convertView = inflater.inflate(R.layout.appointment_time_time_item, null);
			item.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		item.timeTv.setText(list.get(position).getTime());
		// Only the exact string "Y" counts as free; null or any other value gets appointment_btn1.
		// Both branches set a background, so a recycled cell never keeps the previous block's
		// colour.
		if ("Y".equals(list.get(position).getIsFree())) {
			item.timeTv.setBackgroundResource(R.drawable.appointment_btn3);
		} else {
			item.timeTv.setBackgroundResource(R.drawable.appointment_btn1);
		}
		return convertView;
	}

	static final class Item {
		TextView timeTv;
	}
}
