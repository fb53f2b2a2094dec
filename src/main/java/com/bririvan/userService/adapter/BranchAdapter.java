/*
 * Adapter that shows each BranchBean's shop name in a single TextView, reusing row views through
 * an Item holder kept in the view's tag.
 */
package com.bririvan.userService.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririvan.userService.R;
import com.bririvan.userService.bean.BranchBean;

import java.util.List;

/**
 * 分店列表Adapter: one row per branch, showing its name.
 */
public class BranchAdapter extends BaseAdapter {

	private Context context;
	private List<BranchBean> list;
	private LayoutInflater inflater;

	/**
	 * Keeps the caller's list reference, so the list must stay non-null and is read live on every
	 * call.
	 */
	public BranchAdapter(Context context, List<BranchBean> list) {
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
		// A new row is inflated only when none is offered for reuse. The name is set every time,
		// so recycled rows show the current branch.
		if (convertView == null) {
			item = new Item();
			convertView = inflater.inflate(R.layout.branch_item, null);
			item.shopTv = (TextView) convertView.findViewById(R.id.shop_tv);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		item.shopTv.setText(list.get(position).getShop());
		return convertView;
	}

	static final class Item {
		TextView shopTv;
	}
}
