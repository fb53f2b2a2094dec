/*
 * Adapter over a caller-owned DictPackage list that shows each package's amount and its content
 * text on one row. Rows are reused through an Item holder stored in the view's tag, and both texts
 * are rebuilt on every call.
 */
package com.bririvan.userService.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririvan.userService.R;
import com.mq.db.module.DictPackage;

import java.util.List;

/**
 * 充值套餐Adapter: one row per top-up package, its amount in yuan and what it gives on top (the same
 * fields PayActivity shows). A tap (pay) is handled by CenterWalletActivity's item listener.
 */
public class CenterWalletAdapter extends BaseAdapter {

	private Context context;
	private List<DictPackage> list;
	private LayoutInflater inflater;

	/**
	 * Keeps the caller's list reference. The list must not be null, because getCount calls size on
	 * it.
	 */
	public CenterWalletAdapter(Context context, List<DictPackage> list) {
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
			convertView = inflater.inflate(R.layout.center_wallet_item, null);
			item.priceTv = (TextView) convertView.findViewById(R.id.price_tv);
			item.contentTv = (TextView) convertView.findViewById(R.id.content_tv);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		DictPackage dictPackage = list.get(position);
		// An amount of 100 shows 充值100元. The content and extra content are joined by one space,
		// and a null part is printed as the word null by string concatenation.
		item.priceTv.setText("充值" + dictPackage.getAmount() + "元");
		item.contentTv.setText(dictPackage.getContent() + " " + dictPackage.getExtraContent());
		return convertView;
	}

	static final class Item {
		TextView priceTv;
		TextView contentTv;
	}
}
