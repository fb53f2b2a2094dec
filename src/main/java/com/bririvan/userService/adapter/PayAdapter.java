/*
 * Builds list rows for payment methods, each showing the method's name and description and a
 * remote label image loaded with Picasso. Each inflated row keeps its child views in an Item
 * holder stored in its tag, so recycled rows skip the lookups.
 */
package com.bririvan.userService.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvan.userService.R;
import com.mq.db.module.DictPayway;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PayAdapter extends BaseAdapter{
	private Context context;
	private List<DictPayway> list;
	private LayoutInflater inflater;
	
	/**
	 * The list is held by reference, and the count and rows read it on every call.
	 */
	public PayAdapter(Context context, List<DictPayway> list) {
		super();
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
		// With no recycled row, a new one is inflated and its views are cached in an Item tag.
		// Otherwise the cached Item is taken back from the tag.
		if(convertView==null){
			item = new Item();
			convertView = inflater.inflate(R.layout.pay_item, null);
			item.payIv = (ImageView) convertView.findViewById(R.id.pay_iv);
			item.payCheckIv = (ImageView) convertView.findViewById(R.id.pay_check_iv);
			item.payTv = (TextView) convertView.findViewById(R.id.pay_tv);
			item.payContentTv = (TextView) convertView.findViewById(R.id.pay_content_tv);
			
			convertView.setTag(item);
		}else{
			item = (Item) convertView.getTag();
		}
				
		item.payTv.setText(list.get(position).getPaywayName());
		item.payContentTv.setText(list.get(position).getPaywayDesc());
		
		// The label image name is percent-encoded as one path segment and appended to the fixed
		// image host.
		Picasso.with(context).load("http://img.shop.example/"+Uri.encode(list.get(position).getLabelImg()))
		.into(item.payIv);

		return convertView;
	}
	
	static final class Item{
		ImageView payIv;
		ImageView payCheckIv;
		TextView payTv;
		TextView payContentTv;
	}
	
}
