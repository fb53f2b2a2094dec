/*
 * Builds rows for a list of ShopDetailAppointmentBean entries using the shop_detail_item layout.
 * Each row shows a square cover image sized from the screen width, plus the bean's shop name,
 * price and count. Views are inflated once per row and reused through an Item holder kept in the
 * view tag.
 */
package com.bririvan.userService.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvan.userService.BoutiqueActivity;
import com.bririvan.userService.R;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.bean.ShopDetailAppointmentBean;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ShopDetailAppointmentAdapter extends BaseAdapter {
	private Context context;
	private List<ShopDetailAppointmentBean> list;
	private LayoutInflater inflater;
	
	public ShopDetailAppointmentAdapter(Context context, List<ShopDetailAppointmentBean> list) {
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
		// A fresh row gets an Item holder with its four views looked up once. A recycled row
		// reuses the holder from its tag.
		if(convertView==null){
			item = new Item();
			convertView = inflater.inflate(R.layout.shop_detail_item, null);
			item.imgIv = (ImageView) convertView.findViewById(R.id.img_iv);
			item.itemnameTv = (TextView) convertView.findViewById(R.id.itemname_tv);
			item.priceTv = (TextView) convertView.findViewById(R.id.price_tv);
			item.numTv = (TextView) convertView.findViewById(R.id.num_tv);
			
			convertView.setTag(item);
		}else{
			item = (Item) convertView.getTag();
		}
		
		// Half the screen width minus 22 sets the cover side, for example 338 on a 720-wide
		// screen. The requested image size is then capped at 400, while the view keeps the
		// uncapped size.
		int blank = 22;
		int screenW = ScreenSizeBean.getInstance().getScreenW();
		int pxWH = screenW/2 - blank;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pxWH, pxWH);
		item.imgIv.setLayoutParams(layoutParams);
		
		if (pxWH>400) pxWH = 400;
		// The image path and the size suffix are percent-encoded together as one segment after the
		// fixed image host.
		Picasso.with(context).load("http://img.shop.example/"+
				Uri.encode(list.get(position).getImgPath()+"@"+pxWH+"w_"+pxWH+"h_1e|15-2ci|0-0-"+pxWH+"-"+(pxWH-15)+"a.jpg"))
		.placeholder(R.drawable.bg_pic)
		.into(item.imgIv);
		
		// The name, price and count are shown as the bean returns them, with no currency sign or
		// default added here.
		item.itemnameTv.setText(list.get(position).getShopName());
		item.priceTv.setText(list.get(position).getPrice());
		item.numTv.setText(list.get(position).getNum());
		
		item.imgIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing while BoutiqueActivity.isCanClickList is false, and a position
				// past the end of the list returns early.
				if(BoutiqueActivity.isCanClickList){
					if (!(list.size()>position)) {
						return;
					}
				}
			}
		});

		return convertView;
	}
	
	static final class Item{
		ImageView imgIv;
		TextView itemnameTv;
		TextView priceTv;
		TextView numTv;
	}
	
}
