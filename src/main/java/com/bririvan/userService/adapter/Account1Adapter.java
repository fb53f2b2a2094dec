/*
 * Binds a list of Account1Bean rows to account_1_item views for a list widget. Recycled rows keep
 * their text views in a holder stored as the view's tag, so each inflated row is searched only
 * once. Count and items come straight from the supplied list, and the position doubles as the item
 * id.
 */
package com.bririvan.userService.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririvan.userService.R;
import com.bririvan.userService.bean.Account1Bean;

import java.util.List;

/**
 * 账单Adapter
 */
public class Account1Adapter extends BaseAdapter {

	private Context context;
	private List<Account1Bean> list;
	private LayoutInflater inflater;

	public Account1Adapter(Context context, List<Account1Bean> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null convertView means a new row is inflated and its five text views are cached in an Item
	 * set as the tag. Otherwise the tag is read back, so a recycled view must come from this
	 * adapter. Every text view is then rewritten, so no text from an earlier row remains.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = null;
		if (convertView == null) {
			item = new Item();
			convertView = inflater.inflate(R.layout.account_1_item, null);
			item.picTv = (TextView) convertView.findViewById(R.id.img_tv);
			item.customerTv = (TextView) convertView
					.findViewById(R.id.customer_tv);
			item.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			item.dateTimeTv = (TextView) convertView
					.findViewById(R.id.datetime_tv);
			item.priceTv = (TextView) convertView.findViewById(R.id.price_tv);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}

		item.picTv.setText(list.get(position).getPicPath());
		item.customerTv.setText(list.get(position).getCustomer());
		// Shop and name are joined with no separator; for example, "A" and "B" show as "AB".
		item.nameTv.setText(list.get(position).getShop()
				+ list.get(position).getName());
		item.dateTimeTv.setText(list.get(position).getDateTime());
		item.priceTv.setText(list.get(position).getPrice());

		return convertView;
	}

	final class Item {
		TextView customerTv, nameTv, dateTimeTv, priceTv, picTv;
	}
}
