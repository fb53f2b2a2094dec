/*
 * Shows manicure patterns in around_item rows, with the image about half the screen wide, and
 * turns a tap on the image into a TabOrder opened in BoutiqueDetailActivity. The order carries
 * type, pattern, user id, pattern id and shop id, and no material is set on it. Taps do nothing
 * while BoutiqueActivity.isCanClickList is false. Row views are recycled through a holder kept in
 * the tag, and the badge's visibility is set on every bind.
 */
package com.bririvan.userService.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvan.userService.BoutiqueActivity;
import com.bririvan.userService.BoutiqueDetailActivity;
import com.bririvan.userService.R;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BouManicureDetailAdapter extends BaseAdapter {

	private Context context;
	private List<TabManicurePattern> list;
	private LayoutInflater inflater;
	/**
	 * Holds the order built by the latest tap; each accepted tap replaces it.
	 */
	private TabOrder tabOrder;
	private SharedPreferences sp;
	private Handler handler;
	public BouManicureDetailAdapter(Context context, List<TabManicurePattern> list,SharedPreferences sp) {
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
			convertView = inflater.inflate(R.layout.around_item, null);
			item.imgIv = (ImageView) convertView.findViewById(R.id.img_iv);
			item.wishIv = (ImageView) convertView.findViewById(R.id.wish_iv);
			item.itemnameTv = (TextView) convertView
					.findViewById(R.id.itemname_tv);
			item.priceTv = (TextView) convertView
					.findViewById(R.id.price_tv);
			item.numTv = (TextView) convertView.findViewById(R.id.num_tv);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		int screenw = ScreenSizeBean.getInstance().getScreenW();
		// The width is half the screen minus 20. A 720-pixel screen gives 340, under the cap, so
		// px is 340 and the suffix numbers become 340, 340, 340 and 325.
		int imgw = screenw / 2 - 20;
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(imgw, imgw);
		item.imgIv.setLayoutParams(param);
		
		// 请求的图片尺寸最大400
		int px = imgw;
		if (px > 400) {
			px = 400;
		}
		// The path and suffix are URL-encoded as one string and appended to the host; the
		// placeholder shows until the image arrives.
		Picasso.with(context).load("http://img.example/"+Uri.encode(list.get(position).getImageUrl() + "@"
						+ px + "w_" + px
						+ "h_1e|15-2ci|0-0-" + px + "-" + (px - 15)
						+ "a.jpg")).placeholder(R.drawable.bg_pic)
				.into(item.imgIv);
		item.itemnameTv.setText(list.get(position).getPatternName());
		// A null or zero price shows as ¥0; any other price shows its string form after the ¥
		// sign.
		if(null==list.get(position).getPrice()|| list.get(position).getPrice().floatValue()==0f){
			item.priceTv.setText("\u00A50");
		}else{
			item.priceTv.setText("\u00A5"+list.get(position).getPrice());
		}
		//做过的数量
		item.numTv.setText(list.get(position).getOrders()+"人做过");
		// Only type "3" shows the bao1 badge. Both branches set visibility so a recycled row does
		// not keep the previous row's badge.
		if("3".equals(list.get(position).getType())){
			item.wishIv.setImageResource(R.drawable.bao1);
			item.wishIv.setVisibility(View.VISIBLE);
		}else{
			item.wishIv.setVisibility(View.GONE);
		}
		// Each bind replaces the listener. The listener captures the final position and reads the
		// list when tapped.
		item.imgIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(BoutiqueActivity.isCanClickList){
					// The size check skips the tap if the list has shrunk below this position
					// since the row was bound.
					if(list.size()>position){
						tabOrder = new TabOrder();
						tabOrder.setType(list.get(position).getType());
						tabOrder.setPattern(list.get(position));
						// The user id is null when no "UserId" preference is stored.
						tabOrder.setUserId(sp.getString("UserId", null));
						tabOrder.setPatternId(list.get(position).getPatternId());
						tabOrder.setShopId(list.get(position).getShopId());
						Intent intent = new Intent(context,
								BoutiqueDetailActivity.class);
						intent.putExtra("PatternId", list.get(position).getPatternId());
						// This path sends "isDiy" instead of AroundAdapter's "diyOrAround"; the
						// order goes under "tabOrder", the key BoutiqueDetailActivity reads.
						intent.putExtra("isDiy", false);
						Bundle b=new Bundle();
						//设置要传递的数据
						b.putSerializable("tabOrder", tabOrder);
						intent.putExtras(b);
						context.startActivity(intent);
				}
			}
		}
		});
		return convertView;
	}

	final static class Item {
		ImageView imgIv, wishIv;
		TextView itemnameTv, priceTv, numTv;
	}
}
