/*
 * Binds wish orders to rows showing a pattern image, name, price and send time. A long press asks
 * for confirmation, then sends a delete request carrying the stored user id and the row's order
 * id. A tap, when BoutiqueActivity.isCanClickList allows it, stamps the user id onto the order and
 * opens the detail screen with the order passed as a serializable extra. Rows reuse an Item holder
 * kept in the view tag, and both listeners are set again on each bind so they capture the current
 * position.
 */
package com.bririvan.userService.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.TabOrder;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;

public class WishAdapter extends BaseAdapter {
	private List<TabOrder> list;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Read under the "UserId" key on each delete and tap; getString yields null when the key is
	 * absent.
	 */
	private SharedPreferences sp;
	public WishAdapter(Context context,List<TabOrder> list,SharedPreferences sp){
		this.context = context;
		this.list = list;
		this.sp = sp;
		inflater = LayoutInflater.from(context);
	}
	
	final static class Item {
		public ImageView wishIv;
		public ImageView imgIv;	
		public TextView numTv;		
		public TextView priceTv;		
		public TextView itemnameTv;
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
			convertView = inflater.inflate(R.layout.wish_item, null);
			item.imgIv = (ImageView) convertView.findViewById(R.id.img_iv);
			item.wishIv = (ImageView) convertView.findViewById(R.id.wish_iv);
			item.itemnameTv = (TextView) convertView.findViewById(R.id.itemname_tv);
			item.priceTv = (TextView) convertView.findViewById(R.id.price_tv);
			item.numTv = (TextView) convertView.findViewById(R.id.num_tv);
			convertView.setTag(item);
		}else{
			item = (Item) convertView.getTag();
		}
		// A recycled row would otherwise keep a listener bound to its old position.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
					AlertDialog.Builder b = new AlertDialog.Builder(context);
					b.setTitle("是否删除这个许愿单");
					b.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the user id and order id are filled in; every other field of
							// the new order stays at its default.
							TabOrder tabOrder = new TabOrder();
							tabOrder.setUserId(sp.getString("UserId", null));
							tabOrder.setOrderId(list.get(position).getOrderId());
							BusinessSender.deleteWishOrder(tabOrder, "366");
						}
					});
					b.setNegativeButton("否", null);
					b.show();
				return true;
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The size check keeps a stale position from indexing past the end if the list
				// shrank after this row was bound.
				if(BoutiqueActivity.isCanClickList&&list.size()>position){
					Intent intent = new Intent(context,BoutiqueDetailActivity.class);
					// This mutates the list element itself, so the adapter's copy keeps the user
					// id after the detail screen is opened.
					list.get(position).setUserId(sp.getString("UserId", null));
					Bundle bundle = new Bundle();
					bundle.putSerializable("tabOrder", (Serializable) list.get(position));
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
		// On a 1080 px screen the view is 540 - 20 = 520 px square, while the URL requests 400,
		// with 385 as its last size term.
		int width = ScreenSizeBean.getInstance().getScreenW();
		int blank = 20;//间隔
		int imgWH = width/2-blank;
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(imgWH, imgWH);
		item.imgIv.setLayoutParams(p);
		if(imgWH>400){
			imgWH = 400;
		}
		Picasso.with(context).
		load("http://img.example/"+Uri.encode(list.get(position).getPattern().getImageUrl()+"@"+imgWH+"w_"+imgWH+"h_1e|15-2ci|0-0-"+imgWH+"-"+(imgWH-15)+"a.png")).
		placeholder(R.drawable.bg_pic).into(item.imgIv);
		item.itemnameTv.setText(list.get(position).getPattern().getPatternName());
		// A null price and a price of exactly zero both display as ¥0; otherwise the price's own
		// string form follows the sign.
		if(list.get(position).getPattern().getPrice()!=null&&list.get(position).getPattern().getPrice().floatValue()!=0.0f){
			item.priceTv.setText("¥"+list.get(position).getPattern().getPrice());
		}else{
			item.priceTv.setText("¥0");
		}
		// Only month, day and minute are shown, with no year.
		item.numTv.setText(new SimpleDateFormat("MM-dd HH:mm").format(list.get(position).getSendDate()));
		return convertView;
	}

}
