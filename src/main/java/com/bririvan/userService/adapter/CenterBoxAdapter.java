/*
 * Binds a list of TabUserSuit records to list rows, one row per record in list order. getView
 * reuses recycled rows through the Item holder kept in each row's tag. It sizes the thumbnail from
 * the screen width held by the shared ScreenSizeBean instance and asks Picasso to load a resized
 * image whose URL carries that size, showing a placeholder until it arrives. The row text comes
 * from the record's pattern, plus its getLeaveTime count.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvan.userService.R;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.mq.db.module.TabUserSuit;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CenterBoxAdapter extends BaseAdapter {

	private Context context;
	private Handler handler;
	private LayoutInflater inflater;
	/**
	 * The adapter keeps the caller's list reference, so changes the caller makes show up after
	 * notifyDataSetChanged.
	 */
	private List<TabUserSuit> tabUserSuitList;

	public CenterBoxAdapter(Context context, List<TabUserSuit> tabUserSuitList) {
		this.context = context;
		this.tabUserSuitList = tabUserSuitList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return tabUserSuitList.size();
	}


	@Override
	public Object getItem(int position) {
		return tabUserSuitList.get(position);
	}


	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay with a record if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Item item;
		// Only a new row is inflated and searched for its child views; a recycled row already
		// carries its Item in its tag.
		if (convertView == null) {
			item = new Item();
			convertView = inflater.inflate(R.layout.center_box_item, null);
			item.imgIv = (ImageView) convertView.findViewById(R.id.img_iv);
			item.itemnameTv = (TextView) convertView.findViewById(R.id.itemname_tv);
			item.contentTv = (TextView) convertView.findViewById(R.id.content_tv);
			item.numTv = (TextView) convertView.findViewById(R.id.num_tv);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		int width = ScreenSizeBean.getInstance().getScreenW();
		@SuppressWarnings("deprecation")
		int blank = (int) Math.round(20);
		// The thumbnail side is 35% of the screen width minus 20. A 1080-wide screen gives 378 -
		// 20 = 358.
		int imgWH = (int) (width * 0.35f - blank);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgWH, imgWH);
		item.imgIv.setLayoutParams(params);

		// The 400 cap is applied after the view size is set, so it limits only the size requested
		// in the URL. On a 1440-wide screen the view is 484 square while the image is requested at
		// 400.
		if (imgWH > 400) {
			imgWH = 400;
		}
		// The image path and size suffix are encoded together by Uri.encode, so their '@' and '|'
		// characters are percent-escaped after the fixed host prefix.
		Picasso.with(context).load("http://img.example/" + Uri.encode(tabUserSuitList.get(position).getPattern().getImageUrl() + "@" + imgWH + "w_" + imgWH + "h_" + "1e" + "|" + "15-2ci|0-0-" + imgWH + "-" + imgWH + "a.jpg")).placeholder(R.drawable.bg_pic).into(item.imgIv);

		item.itemnameTv.setText(tabUserSuitList.get(position).getPattern().getPatternName());
		// The count is followed by a Chinese measure word.
		item.numTv.setText(tabUserSuitList.get(position).getLeaveTime() + "套");
		item.contentTv.setText(tabUserSuitList.get(position).getPattern().getDescription());
		return convertView;
	}

	final static class Item {
		ImageView imgIv;
		TextView itemnameTv;
		TextView contentTv;
		TextView numTv;
	}
}
