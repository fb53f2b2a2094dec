/*
 * Binds OrderBean rows to order_item views: a square thumbnail a third of the screen wide plus
 * five text fields. The bean already holds the display strings, and four of them pass through
 * Html.fromHtml so that markup in them is styled rather than shown. The screen width comes from
 * the ScreenSizeBean singleton on each bind.
 */
package com.bririvan.userService.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvan.userService.R;
import com.bririvan.userService.bean.OrderBean;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
	private Context context;
	private List<OrderBean> list;
	private LayoutInflater inflater;
	
	public OrderAdapter(Context context, List<OrderBean> list)
	{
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = null;
		if(convertView == null)
		{
			item = new Item();
			convertView = inflater.inflate(R.layout.order_item, null);
			item.imgIv = (ImageView) convertView.findViewById(R.id.img_iv);
			item.usernameTv = (TextView) convertView.findViewById(R.id.username_tv);
			item.orderPriceTv = (TextView) convertView.findViewById(R.id.order_price_tv);
			item.orderPreferentialTv = 
					(TextView) convertView.findViewById(R.id.order_preferential_tv);
			item.orderTimeTv = (TextView) convertView.findViewById(R.id.order_time_tv);
			item.finishStatuTv = (TextView) convertView.findViewById(R.id.finish_tv);
			convertView.setTag(item);
		}
		else
		{
			item = (Item) convertView.getTag();
		}
		
		int screenW = ScreenSizeBean.getInstance().getScreenW();
		
		// For a 1080-pixel screen, 1080 * 0.33 = 356.4, truncated to 356 for both the width and
		// height of the thumbnail.
		int liW = (int) (screenW*0.33f);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(liW, liW);
		item.imgIv.setLayoutParams(lp);
		
		int imgW;
		// The requested size is capped at 400; 356 stays 356, and the suffix then carries 356 - 15
		// = 341 followed by 356.
		if(liW > 400)
			imgW = 400;
		else
			imgW = liW;
		
		// The image path and size suffix are URL-encoded as one piece, so @ and | are escaped
		// before being appended to the host.
		Picasso.with(context).load("http://img.app-images.example/" + Uri.encode(list.get(position).getImgPath() + "@" + imgW + "w_" + imgW + "h_1e|15-2ci|0-0-" + (imgW - 15) + "-" + imgW + "a.jpg")).placeholder(R.drawable.bg_pic).into(item.imgIv);
		
		item.usernameTv.setText(list.get(position).getUsername());
		// Each of these getters must return text Html.fromHtml can parse; tags such as font change
		// the colour of the enclosed text.
		item.orderPriceTv.setText(Html.fromHtml(list.get(position).getOrderPrice()));
		item.orderPreferentialTv.setText(Html.fromHtml(list.get(position).getOrderPreferential()));
		item.orderTimeTv.setText(Html.fromHtml(list.get(position).getOrderTime()));
		item.finishStatuTv.setText(Html.fromHtml(list.get(position).getFinishStatu()));
		
		return convertView;
	}
	
	/**
	 * Holder for the thumbnail and the five text views, stored in the row's tag.
	 */
	final static class Item {
		ImageView imgIv;
		TextView usernameTv;
		TextView orderPriceTv;
		TextView orderPreferentialTv;
		TextView orderTimeTv;
		TextView finishStatuTv;
	}
}
