/*
 * Shows manicure patterns in body_item rows with an image, name, price, order count, description
 * and a corner mark. getView sizes the image from the shared screen width, then loads it and the
 * optional mark image through Picasso. Row views are recycled through a holder kept in the tag. No
 * click handling is attached to these rows.
 */
package com.bririvan.userService.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvan.userService.R;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BodyAdapter extends BaseAdapter {

	private Context context;
	private List<TabManicurePattern> list;
	private SharedPreferences sp;
	private LayoutInflater inflater;
	private TabOrder diyTabOrder;
	private Handler handler;
	public BodyAdapter(Context context, List<TabManicurePattern> list,SharedPreferences sp) {
		this.context = context;
		this.list = list;
		this.sp = sp;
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		Item item = null;
		if (convertView == null) {
			item = new Item();
			convertView = inflater.inflate(R.layout.body_item, null);
			item.imgIv = (ImageView) convertView.findViewById(R.id.img_iv);
			item.wishIv = (ImageView) convertView.findViewById(R.id.wish_iv);
			item.itemnameTv = (TextView) convertView
					.findViewById(R.id.itemname_tv);
			item.contentTv = (TextView) convertView
					.findViewById(R.id.content_tv);
			item.priceTv = (TextView) convertView.findViewById(R.id.price_tv);
			item.numTv = (TextView) convertView.findViewById(R.id.num_tv);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		int screenw = ScreenSizeBean.getInstance().getScreenW();
		// The width is 35% of the screen minus 20, truncated. A 1080-pixel screen gives 378-20 =
		// 358, under the cap, so px is 358.
		int imgw = (int) ((float) screenw * 0.35f - 20);
		RelativeLayout.LayoutParams param = null;
		param = new RelativeLayout.LayoutParams(imgw, imgw);
		item.imgIv.setLayoutParams(param);
		
		// 请求的图片尺寸最大400
		int px = imgw;
		if (px > 400) {
			px = 400;
		}
		// Here the last number in the suffix is px itself, where the around rows use px-15; with
		// px 358 all four numbers are 358.
		Picasso.with(context)
				.load("http://img.example/"+Uri.encode(list.get(position).getImageUrl() + "@"
						+ px + "w_" + px + "h_1e|15-2ci|0-0-" + px + "-"
						+ px + "a.jpg"))
				.placeholder(R.drawable.bg_pic)
				.into(item.imgIv);
		item.itemnameTv.setText(list.get(position).getPatternName());
		
		// A null or zero price shows as ¥0; otherwise the price's string form follows the ¥ sign.
		if(null==list.get(position).getPrice()|| list.get(position).getPrice().floatValue()==0f){
			item.priceTv.setText("\u00A50");
		}else{
			item.priceTv.setText("\u00A5"+list.get(position).getPrice());
		}
		
		item.numTv.setText(list.get(position).getOrders()+"人做过");
		item.contentTv.setText(list.get(position).getDescription());
		// Visibility first follows the wish flag: "N" hides the mark, and any other value,
		// including null, shows it.
		if("N".equals(list.get(position).getIswish())){
			item.wishIv.setVisibility(View.GONE);
		}else{
			item.wishIv.setVisibility(View.VISIBLE);
		}
		// A mark image overrides the wish flag, makes the mark visible and is requested with a
		// fixed 62 in the suffix. Without one, any pending Picasso load into the recycled view is
		// cancelled so an earlier row's mark cannot arrive late. The wish drawable is then set,
		// and the visibility from the flag is kept.
		if(list.get(position).getMarkImg()!=null){
			item.wishIv.setVisibility(View.VISIBLE);
			Picasso.with(context).load("http://img.example/"+Uri.encode(list.get(position).getMarkImg()
							+ "@" + 62 + "w_" + 62 + "h.png")).into(item.wishIv);
		}else{
			Picasso.with(context).cancelRequest(item.wishIv);
			item.wishIv.setImageResource(R.drawable.wish);
		}
		return convertView;
	}

	static final class Item {
		ImageView imgIv, wishIv;
		TextView itemnameTv, contentTv, priceTv, numTv;
	}
}
