/*
 * Builds rows for a list of TabManicurePattern items using the shop_detail_item layout. Each row
 * has a screen-width-sized square cover, name, price, order count and a badge. Tapping the cover
 * while BoutiqueActivity.isCanClickList is true packs the item, its ids and the stored UserId into
 * a TabOrder and starts BoutiqueDetailActivity. Views are inflated once per row and reused through
 * the Item holder in the tag.
 */
package com.bririvan.userService.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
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

public class RankDetailBodyAdapter extends BaseAdapter {
	private Context context;
	private List<TabManicurePattern> list;
	private LayoutInflater inflater;
	private SharedPreferences sp;
	private TabOrder tabOrder;
	
	/**
	 * The list is kept by reference, and sp supplies "UserId" when a cover is tapped (null if
	 * absent).
	 */
	public RankDetailBodyAdapter(Context context, List<TabManicurePattern> list, SharedPreferences sp) {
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
			convertView = inflater.inflate(R.layout.shop_detail_item, null);
			item.imgIv = (ImageView) convertView.findViewById(R.id.img_iv);
			item.wishIv = (ImageView) convertView.findViewById(R.id.wish_iv);
			item.itemnameTv = (TextView) convertView.findViewById(R.id.itemname_tv);
			item.priceTv = (TextView) convertView.findViewById(R.id.price_tv);
			item.numTv = (TextView) convertView.findViewById(R.id.num_tv);
			
			convertView.setTag(item);
		}else{
			item = (Item) convertView.getTag();
		}
		
		// The side is half the screen width minus 22. A 720-wide screen gives 338, which also goes
		// into the request as 338w_338h and 0-0-338-323. A 1080-wide screen lays out 518 px but
		// requests 400.
		int blank = 22;
		int screenW = ScreenSizeBean.getInstance().getScreenW();
		int pxWH = screenW/2 - blank;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pxWH, pxWH);
		item.imgIv.setLayoutParams(layoutParams);
		
		if (pxWH>400) pxWH = 400;
		Picasso.with(context).load("http://img.shop.example/"+
				Uri.encode(list.get(position).getImageUrl()+"@"+pxWH+"w_"+pxWH+"h_1e|15-2ci|0-0-"+pxWH+"-"+(pxWH-15)+"a.jpg"))
		.placeholder(R.drawable.bg_pic)
		.into(item.imgIv);
		
		item.itemnameTv.setText(list.get(position).getPatternName());
		// A null or zero price falls back to ¥0, and anything else is printed after the ¥ sign as
		// is.
		if (list.get(position).getPrice()==null||list.get(position).getPrice().floatValue()==0) {
			item.priceTv.setText("¥0");
		}else{
			item.priceTv.setText("¥"+list.get(position).getPrice());
		}
		item.numTv.setText(list.get(position).getOrders()+"人做过");
		
		// This cancels a pending mark-image load on the reused badge view before the badge is
		// chosen. Each later rule overrides the earlier ones: iswish "N" hides it, otherwise the
		// wish icon shows, type "3" swaps in bao1, and a non-null mark image is loaded over all of
		// them.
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
					// Returns when position is no longer inside the list, which can shrink after
					// the row was bound.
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
					// The TabOrder is put in the Bundle as a Serializable under "tabOrder" before
					// the activity starts.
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
