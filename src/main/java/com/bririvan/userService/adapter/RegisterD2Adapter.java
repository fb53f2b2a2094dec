package com.bririvan.userService.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.bririvan.userService.R;
import com.bririvan.userService.RegisterD2Activity;
import com.mq.db.module.DictCircle;

import java.util.List;

/**
 * 服务圈Adapter of RegisterD2Activity: one check box per circle, labelled with its name. Ticking it
 * sets RegisterD2Activity.isCheckMap[position], which the activity's 确定 button reads to collect
 * the chosen circles; the box fills the row, so a tap anywhere on the row toggles it.
 */
public class RegisterD2Adapter extends BaseAdapter {

	private Context context;
	private List<DictCircle> list;
	private LayoutInflater inflater;

	public RegisterD2Adapter(Context context, List<DictCircle> list) {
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
		item.cb.setChecked(checks()[position]);
		// A click listener, set on every bind, rather than a change listener: setChecked above
		// must not write into the previous position's entry.
		item.cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checks()[position] = ((CheckBox) v).isChecked();
			}
		});
		return convertView;
	}

	/** The activity's isCheckMap: its 确定 button reads the chosen circles from it. */
	protected boolean[] checks() {
		return RegisterD2Activity.isCheckMap;
	}

	static final class Item {
		CheckBox cb;
	}
}
