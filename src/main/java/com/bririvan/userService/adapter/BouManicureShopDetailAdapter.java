/*
 * Binds each shop in the list to a recycled around_shop_item row: a square image sized from the
 * screen width and loaded through Picasso, the name, the order count, the address, the star
 * rating, an optional distance and an optional badge. Views are looked up once for each inflated
 * row and kept in an Item holder stored as the view tag, so recycled rows skip the lookups. The
 * adapter holds the list by reference, so after changing it the owner must call
 * notifyDataSetChanged.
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
 * 店铺适配器  (精品美甲详情)
 */
public class BouManicureShopDetailAdapter extends BaseAdapter {

	private Context context;
	private List<TabShop> list;
	private LayoutInflater inflater;
	private Handler handler;

	public BouManicureShopDetailAdapter(Context context, List<TabShop> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(this.context);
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
		Item itemCache;
		// A null convertView means no recycled row is available, so the holder is built here and
		// stored as the tag; the else branch depends on every row having that tag.
		if (convertView == null) {
			itemCache = new Item();
			convertView = inflater.inflate(R.layout.around_shop_item, null);

			// 头像
			itemCache.imgIv = (ImageView) convertView
					.findViewById(R.id.img_iv);

			itemCache.wishIv = (ImageView) convertView
					.findViewById(R.id.wish_iv);

			// 店铺名称
			itemCache.nameTv = (TextView) convertView
					.findViewById(R.id.name_tv);
			itemCache.addressTv = (TextView) convertView
					.findViewById(R.id.address_tv);
			
			itemCache.rb = (RatingBar) convertView.findViewById(R.id.rb);

			// 接单次数
			itemCache.frenchTv = (TextView) convertView
					.findViewById(R.id.french_tv);
			// 商户距用户的距离
			itemCache.distanceTv = (TextView) convertView
					.findViewById(R.id.distance_tv);

			convertView.setTag(itemCache);
		} else {
			itemCache = (Item) convertView.getTag();
		}

		int width = ScreenSizeBean.getInstance().getScreenW();
		// The side is a fixed fraction of the screen width, truncated to an int. A 1080 px screen
		// gives 1080 / 4.5 = 240, and a 1440 px screen gives 320.
		int wh = (int) (width / 4.5f);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(wh, wh);
		itemCache.imgIv.setLayoutParams(lp);
		// The cap is applied after the layout params are set. Only the size written into the image
		// request is limited to 400; the view keeps the uncapped side.
		if (wh > 400) {
			wh = 400;
		}
		Picasso.with(context)
				.load("http://img.shop.example/"
						+ Uri.encode(list.get(position).getImageUrl() + "@"
								+ wh + "w_" + wh + "h_1e|0-0-" + wh + "-" + wh
								+ "a|"+(wh/2)+"-0ci.jpg")).placeholder(R.drawable.bg_pic)
				.into(itemCache.imgIv);
		itemCache.nameTv.setText(list.get(position).getShopName());
		itemCache.frenchTv.setText("接单"+list.get(position).getOrderAmount()+"次");
		// 地址
		itemCache.addressTv.setText(list.get(position).getAddress());
		// 星级
		itemCache.rb.setRating(list.get(position).getLevel());
		// The distance is hidden again on every bind, because a recycled row may still show the
		// previous shop's distance. Only a distance above 0 makes it visible, so 0 or a negative
		// value leaves it hidden.
		itemCache.distanceTv.setVisibility(View.GONE);
		if(list.get(position).getDistance()>0){
			itemCache.distanceTv.setVisibility(View.VISIBLE);
			// 距离
			itemCache.distanceTv.setText("距离"+list.get(position).getDistance() + "米");
		}
		// Both branches set the badge visibility, so a recycled row never keeps the badge of the
		// shop it showed before. The type is compared as a string, and a null type takes the
		// hidden branch.
		if ("3".equals(list.get(position).getTypeId())) {
			itemCache.wishIv.setImageResource(R.drawable.bao2);
			itemCache.wishIv.setVisibility(View.VISIBLE);
		} else {
			itemCache.wishIv.setVisibility(View.GONE);
		}
		return convertView;
	}

	final class Item {
		ImageView imgIv, wishIv;
		TextView nameTv, addressTv, frenchTv, distanceTv;
		RatingBar rb;
	}
}
