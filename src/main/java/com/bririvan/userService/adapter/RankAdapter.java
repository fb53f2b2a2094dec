/*
 * Builds rows for a ranked list of TabManicurePattern items. Each row shows a square cover image
 * sized from the screen width, the name, price, order count and a badge chosen from the wish, type
 * and mark-image fields. Tapping the cover while BoutiqueActivity.isCanClickList is true builds a
 * TabOrder from that item and the stored UserId, then opens BoutiqueDetailActivity with it. Row
 * views are inflated once and reused through an Item holder kept in the view tag.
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

import com.google.gson.Gson;
import com.bririvan.userService.BoutiqueActivity;
import com.bririvan.userService.BoutiqueDetailActivity;
import com.bririvan.userService.R;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RankAdapter extends BaseAdapter {
	private Context context;
	private List<TabManicurePattern> list;
	private LayoutInflater inflater;
	private Handler handler;
	private SharedPreferences sp;
	private TabOrder tabOrder;
	
	/**
	 * sp is read for "UserId" only when a cover is tapped, and a missing key yields a null user
	 * id.
	 */
	public RankAdapter(Context context, List<TabManicurePattern> list, SharedPreferences sp) {
		super();
		this.context = context;
		this.list = list;
		this.sp = sp;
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
		if(convertView==null){
			item = new Item();
			convertView = inflater.inflate(R.layout.rank_item, null);
			item.imgIv = (ImageView) convertView.findViewById(R.id.img_iv);
			item.wishIv = (ImageView) convertView.findViewById(R.id.wish_iv);
			item.itemnameTv = (TextView) convertView.findViewById(R.id.itemname_tv);
			item.priceTv = (TextView) convertView.findViewById(R.id.price_tv);
			item.numTv = (TextView) convertView.findViewById(R.id.num_tv);
			
			convertView.setTag(item);
		}else{
			item = (Item) convertView.getTag();
		}
		
		// The cover side is half the screen width minus 20 px, so a 720-wide screen gives 340. The
		// view keeps the full size, but the image request is capped at 400 below. A 1080-wide
		// screen therefore lays out 520 px and asks for 400.
		int blank = 20;
		int screenW = ScreenSizeBean.getInstance().getScreenW();
		int pxWH = screenW/2 - blank;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pxWH, pxWH);
		item.imgIv.setLayoutParams(layoutParams);
		
		if (pxWH>400) pxWH = 400;
		
		// The whole suffix, including '@' and '|', is percent-encoded with the image path. With
		// pxWH 340 it carries 340w_340h and 0-0-340-325.
		Picasso.with(context).load("http://img.shop.example/"+Uri.encode(
				list.get(position).getImageUrl()+"@"+pxWH+"w_"+pxWH+"h_1e|15-2ci|0-0-"+pxWH+"-"+(pxWH-15)+"a.jpg"))
		.placeholder(R.drawable.bg_pic)
		.into(item.imgIv);
		
		item.itemnameTv.setText(list.get(position).getPatternName());
		// A null price and a zero price both show as ¥0. Any other price is shown in its own
		// string form.
		if (list.get(position).getPrice()==null||list.get(position).getPrice().floatValue()==0) {
			item.priceTv.setText("¥0");
		}else{
			item.priceTv.setText("¥"+list.get(position).getPrice());
		}
		item.numTv.setText(list.get(position).getOrders()+"人做过");
		
		// This drops any mark-image load still pending for this recycled badge view, so it cannot
		// overwrite the badge set below. The later steps override the earlier ones: hidden for
		// iswish "N", otherwise the wish icon, then the type "3" icon, then the remote mark image.
		Picasso.with(context).cancelRequest(item.wishIv);
		if ("N".equals(list.get(position).getIswish())) {
			item.wishIv.setVisibility(View.GONE);
		}else{
			item.wishIv.setImageResource(R.drawable.wish);
			item.wishIv.setVisibility(View.VISIBLE);
		}
		
		//3:爆品
		if ("3".equals(list.get(position).getType())) {
			item.wishIv.setImageResource(R.drawable.bao1);
			item.wishIv.setVisibility(View.VISIBLE);
		}
		
		if(list.get(position).getMarkImg()!=null){
			item.wishIv.setVisibility(View.VISIBLE);
			Picasso.with(context).load("http://img.shop.example/"+
					Uri.encode(list.get(position).getMarkImg()+"@"+62+"w_"+62+"h.png"))
			.into(item.wishIv);
		}
		
		item.imgIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(BoutiqueActivity.isCanClickList){
					// The listener captures position, so this stops a tap on a row whose index is
					// past the end of a list that has since shrunk.
					if (!(list.size()>position)) {
						return;
					}
					tabOrder = new TabOrder();
					tabOrder.setType(list.get(position).getType());
					tabOrder.setPattern(list.get(position));
					tabOrder.setUserId(sp.getString("UserId", null));
					tabOrder.setPatternId(list.get(position).getPatternId());
					tabOrder.setShopId(list.get(position).getShopId());
					
					Intent intent = new Intent(context, BoutiqueDetailActivity.class);
					Bundle bundle = new Bundle();
					Gson gson = new Gson();
					System.out.println(gson.toJson(tabOrder));
					// The order is passed as a Serializable extra under the key "tabOrder".
					bundle.putSerializable("tabOrder", tabOrder);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}
	
	static final class Item{
		ImageView imgIv;
		ImageView wishIv;
		TextView itemnameTv;
		TextView priceTv;
		TextView numTv;
	}
	
}
