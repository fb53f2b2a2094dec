/*
 * Lists shops in around_shop_item rows. Each row shows a square image sized from the screen width
 * and loaded through Picasso, plus name, order count, address and rating. It also shows a distance
 * line and a badge, each only in certain cases. Row views are recycled through a holder kept in
 * the tag, and every bind sets the visibility of both optional views again.
 */
package com.bririvan.userService.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvan.userService.R;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.mq.db.module.TabShop;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 周边店铺Adapter
 */
public class AroundShopAdapter extends BaseAdapter {

	private Context context;
	private List<TabShop> list;
	private LayoutInflater inflater;
	private Handler handler;
	public AroundShopAdapter(Context context, List<TabShop> list) {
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

	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = null;
		if (convertView == null) {
			item = new Item();
			convertView = inflater.inflate(R.layout.around_shop_item, null);
			item.imgIv = (ImageView) convertView.findViewById(R.id.img_iv);
			item.wishIv = (ImageView) convertView.findViewById(R.id.wish_iv);
			item.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			item.addressTv = (TextView) convertView
					.findViewById(R.id.address_tv);
			item.rb = (RatingBar) convertView.findViewById(R.id.rb);
			item.frenchTv = (TextView) convertView
					.findViewById(R.id.french_tv);
			item.distanceTv = (TextView) convertView
					.findViewById(R.id.distance_tv);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		int screenw = ScreenSizeBean.getInstance().getScreenW();
		// The screen width is divided by 4.5 and truncated. A 1080-pixel screen gives 240, under
		// the cap, so px stays 240. A 2000-pixel screen gives 444, which is capped to 400.
		int imgw = (int) ((float) screenw / 4.5f);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(imgw, imgw);
		item.imgIv.setLayoutParams(param);

		// 请求的图片尺寸最大400
		int px = imgw;
		if (px > 400) {
			px = 400;
		}
		// The suffix embeds px three times and px/2 once, using integer division, so px 240 yields
		// 120. The path and suffix are URL-encoded together before being appended to the host.
		Picasso.with(context)
				.load("http://img.example/"+Uri.encode(list.get(position).getImageUrl()+ "@" + px + "w_" + px
								+ "h_1e|0-0-" + px + "-" + px + "a|" + px / 2
								+ "-0ci.jpg"))
				.placeholder(R.drawable.bg_pic)
				.into(item.imgIv);
		item.nameTv.setText(list.get(position).getShopName());
		item.frenchTv.setText("接单"+list.get(position).getOrderAmount()+"次");
		item.addressTv.setText(list.get(position).getAddress());
		item.rb.setRating(list.get(position).getLevel());
		// The distance line is hidden first and shown only when the distance is above zero. Zero
		// or negative distances leave it hidden, and a recycled row never keeps the previous
		// shop's distance visible.
		item.distanceTv.setVisibility(View.GONE);
		if(list.get(position).getDistance()>0){
			item.distanceTv.setVisibility(View.VISIBLE);
			item.distanceTv.setText("距离"+list.get(position).getDistance()+"米");
		}
		// Type id "3" shows the bao2 badge; any other value, including null, hides it.
		if ("3".equals(list.get(position).getTypeId())) {
			item.wishIv.setVisibility(View.VISIBLE);
			item.wishIv.setImageResource(R.drawable.bao2);
		} else {
			item.wishIv.setVisibility(View.GONE);
		}
		return convertView;
	}

	final class Item {
		ImageView imgIv, wishIv;
		TextView nameTv, addressTv, frenchTv, distanceTv;
		RatingBar rb;
	}
}
