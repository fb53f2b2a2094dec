/*
 * Builds rows for a list of TabManicurePattern items with a screen-width-sized square cover, name,
 * price, order count and a badge driven only by the type and mark-image fields. Tapping the cover
 * while BoutiqueActivity.isCanClickList is true builds a TabOrder from the item and the stored
 * UserId and starts BoutiqueDetailActivity. Views are inflated once per row and reused through an
 * Item holder in the view tag.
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

public class ShopDetailBodyAdapter extends BaseAdapter {
	private Context context;
	private List<TabManicurePattern> list;
	private LayoutInflater inflater;
	private SharedPreferences sp;
	private TabOrder tabOrder;
	
	public ShopDetailBodyAdapter(Context context, List<TabManicurePattern> list, SharedPreferences sp) {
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
		
		// The side is half the screen width minus 22, so 720 gives 338 and 1080 gives 518 for the
		// view. The image request is capped at 400 on the line below.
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
		// A null or zero price reads ¥0, and any other value is shown after ¥ in its own string
		// form.
		if (list.get(position).getPrice()==null||list.get(position).getPrice().floatValue()==0) {
			item.priceTv.setText("¥0");
		}else{
			item.priceTv.setText("¥"+list.get(position).getPrice());
		}
		item.numTv.setText(list.get(position).getOrders()+"人做过");
				
		//3:爆品
		Picasso.with(context).cancelRequest(item.wishIv);
		if ("3".equals(list.get(position).getType())) {
			item.wishIv.setImageResource(R.drawable.bao1);
			item.wishIv.setVisibility(View.VISIBLE);
		}else{
			item.wishIv.setVisibility(View.GONE);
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
					// Skips the tap when the captured position is beyond the list's current size.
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
					// The built TabOrder goes into the intent as a Serializable extra named
					// "tabOrder".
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
