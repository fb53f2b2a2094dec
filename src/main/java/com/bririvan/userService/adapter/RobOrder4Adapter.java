/*
 * Feeds a ListView with one row per RobOrder4Bean. getView inflates rob_order_4_item only for a
 * new row, caches its two TextViews in an Item tag, and on each bind writes the bean's shop and
 * username into them. The list is held by reference, so the adapter shows whatever that list holds
 * when a row is bound.
 */
package com.bririvan.userService.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririvan.userService.R;
import com.bririvan.userService.bean.RobOrder4Bean;

import java.util.List;

/**
 * 途经店铺Adapter: one row per shop along the route, the shop and its clerk.
 */
public class RobOrder4Adapter extends BaseAdapter {

	private Context context;
	private List<RobOrder4Bean> list;
	private LayoutInflater inflater;

	public RobOrder4Adapter(Context context, List<RobOrder4Bean> list) {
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
		// The row position doubles as the id, so an id follows the position and not the bean if
		// the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item;
		// Only a new row is inflated and searched for its views; a recycled row brings its Item
		// holder in the tag.
		if (convertView == null) {
			item = new Item();
			convertView = inflater.inflate(R.layout.rob_order_4_item, null);
			item.shopTv = (TextView) convertView.findViewById(R.id.shop_tv);
			item.usernameTv = (TextView) convertView.findViewById(R.id.username_tv);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		// Both texts are set on every bind, because a recycled row still shows the previous bean's
		// values.
		item.shopTv.setText(list.get(position).getShop());
		item.usernameTv.setText(list.get(position).getUsername());
		return convertView;
	}

	static final class Item {
		TextView shopTv;
		TextView usernameTv;
	}
}
