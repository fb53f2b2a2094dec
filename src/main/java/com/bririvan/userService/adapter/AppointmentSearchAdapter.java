/*
 * ListView adapter over a caller-owned list of AppointmentSearchBean, giving one row per entry
 * with name above address. Each row's views are found once and kept in an Item holder stored in
 * the row's tag. The list is read on every call, so changes show after notifyDataSetChanged.
 */
package com.bririvan.userService.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririvan.userService.R;
import com.bririvan.userService.bean.AppointmentSearchBean;

import java.util.List;

/**
 * Rows of the service address picker: a history address or a place suggestion, its name above its
 * address. A tap is handled by AppointmentSearchActivity's item listener.
 */
public class AppointmentSearchAdapter extends BaseAdapter {

	private Context context;
	private List<AppointmentSearchBean> list;
	private LayoutInflater inflater;

	/**
	 * Keeps the caller's list reference rather than a copy. The list must not be null, because
	 * getCount calls size on it.
	 */
	public AppointmentSearchAdapter(Context context, List<AppointmentSearchBean> list) {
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
		// Only a new row is inflated and looked up; recycled rows reuse the Item from their tag.
		// Both texts are set on every call, so a recycled row never shows old values.
		if (convertView == null) {
			item = new Item();
			convertView = inflater.inflate(R.layout.appointment_search_item, null);
			item.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			item.addressTv = (TextView) convertView.findViewById(R.id.address_tv);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		item.nameTv.setText(list.get(position).getName());
		item.addressTv.setText(list.get(position).getAddress());
		return convertView;
	}

	static final class Item {
		TextView nameTv;
		TextView addressTv;
	}
}
