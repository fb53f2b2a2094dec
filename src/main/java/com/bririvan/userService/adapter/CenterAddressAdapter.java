/*
 * Adapter that shows each TabAddress's content text in one TextView per row. It reuses rows
 * through an Item holder in the view tag and reads the caller's list live on every call.
 */
package com.bririvan.userService.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririvan.userService.R;
import com.mq.db.module.TabAddress;

import java.util.List;

/**
 * 常用地址Adapter: one row per saved address, showing its text. A tap (delete dialog) is handled by
 * CenterAddressActivity's item listener.
 */
public class CenterAddressAdapter extends BaseAdapter {

	private Context context;
	private List<TabAddress> list;
	private LayoutInflater inflater;

	/**
	 * Keeps the list reference rather than a copy. Removing an entry from it and calling
	 * notifyDataSetChanged updates the rows.
	 */
	public CenterAddressAdapter(Context context, List<TabAddress> list) {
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
		// Only new rows are inflated. The address text is rewritten on every call, so reused rows
		// never keep a previous entry.
		if (convertView == null) {
			item = new Item();
			convertView = inflater.inflate(R.layout.center_address_item, null);
			item.addressTv = (TextView) convertView.findViewById(R.id.address_tv);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		item.addressTv.setText(list.get(position).getAddressContent());
		return convertView;
	}

	static final class Item {
		TextView addressTv;
	}
}
