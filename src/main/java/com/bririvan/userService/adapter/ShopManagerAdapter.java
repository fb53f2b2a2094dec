package com.bririvan.userService.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.bririvan.userService.R;
import com.bririvan.userService.ShopManagerActivity;
import com.mq.db.module.DictCircle;

import java.util.List;

/**
 * 服务圈Adapter of ShopManagerActivity: one check box per circle, labelled with its name. Ticking it
 * sets ShopManagerActivity.isCheckMap[position], which the activity's 确定 button reads to collect
 * the chosen circles; the box fills the row, so a tap anywhere on the row toggles it (and does not
 * reach city_lv's item listener, which belongs to the city list). R.java has no row layout of its
 * own for this list; it shares registerd_2_item, the circle row of RegisterD2Activity.
 */
public class ShopManagerAdapter extends BaseAdapter {

	private Context context;
	private List<DictCircle> list;
	private LayoutInflater inflater;

	public ShopManagerAdapter(Context context, List<DictCircle> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Item item;
		if (convertView == null) {
			item = new Item();
			convertView = inflater.inflate(R.layout.registerd_2_item, null);
			item.cb = (CheckBox) convertView.findViewById(R.id.cb);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		item.cb.setText(list.get(position).getCircleName());
		// The state comes from isCheckMap, so a recycled row shows its own circle's tick.
		item.cb.setChecked(ShopManagerActivity.isCheckMap[position]);
		// A click listener, set on every bind, rather than a change listener: setChecked above
		// must not write into the previous position's entry.
		item.cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopManagerActivity.isCheckMap[position] = ((CheckBox) v).isChecked();
			}
		});
		return convertView;
	}

	static final class Item {
		CheckBox cb;
	}
}
