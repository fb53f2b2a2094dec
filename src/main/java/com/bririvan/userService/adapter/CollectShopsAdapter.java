/*
 * Lists a user's saved shops with image, name, address, order count and a star rating taken from
 * the shop's level. Rows are recycled through the Item holder kept in each view's tag. The head
 * image size comes from the screen width held by ScreenSizeBean. A long press opens a yes/no
 * dialog whose yes button sends a delete request through BusinessSender with the stored user id
 * and the shop id. A tap opens RankDetailActivity with the shop id under the "ShopId" extra.
 */
package com.bririvan.userService.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvan.userService.R;
import com.bririvan.userService.RankDetailActivity;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.TabCollectBean;
import com.mq.db.module.TabShop;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CollectShopsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private SharedPreferences sp;
	private List<TabShop> list;

	public CollectShopsAdapter(Context context, List<TabShop> list, SharedPreferences sp) {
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
		if (convertView == null) {
			item = new Item();
			// A row is inflated only when no recycled view is given; later binds reuse the holder
			// from the tag.
			convertView = inflater.inflate(R.layout.around_shop_item, null);
			item.imgIv = (ImageView) convertView.findViewById(R.id.img_iv);
			item.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			item.addressTv = (TextView) convertView.findViewById(R.id.address_tv);
			item.rb = (RatingBar) convertView.findViewById(R.id.rb);
			item.frenchTv = (TextView) convertView.findViewById(R.id.french_tv);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		// The listeners are reattached on each bind because the position they capture changes when
		// a row is recycled.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(context);
				b.setTitle("是否删除这个收藏");
				b.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TabCollectBean tabCollectBean = new TabCollectBean();
						// The user id is null when no "UserId" entry is stored.
						tabCollectBean.setUserId(sp.getString("UserId", null));
						tabCollectBean.setState("1");
						tabCollectBean.setEntityId(list.get(position).getShopId());
						BusinessSender.deleteCollect(tabCollectBean, "361");
					}
				});
				b.setNegativeButton("否", null);
				b.show();
				// Returning true consumes the long press, so the tap listener does not also fire.
				return true;
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RankDetailActivity.class);
				intent.putExtra("ShopId", list.get(position).getShopId());
				context.startActivity(intent);
			}
		});

		int width = ScreenSizeBean.getInstance().getScreenW();
		// The side is the screen width divided by 4.5 and truncated. A 1080-wide screen gives 240
		// and a 720-wide screen gives 160.
		int headWH = (int) (width / 4.5f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(headWH, headWH);
		item.imgIv.setLayoutParams(params);

		// The cap affects only the URL; the view keeps the uncapped side. The URL's last value is
		// half the capped side, so 240 gives 120.
		if (headWH > 400) {
			headWH = 400;
		}
		Picasso.with(context).load("http://img.example/" + Uri.encode(list.get(position).getImageUrl() + "@" + headWH + "w_" + headWH + "h_" + "1e" + "|" + "0-0-" + headWH + "-" + headWH + "a|" + headWH / 2 + "-0ci.jpg")).placeholder(R.drawable.bg_pic).into(item.imgIv);

		item.nameTv.setText(list.get(position).getShopName());
		item.frenchTv.setText("接单" + list.get(position).getOrderAmount() + "次");
		item.addressTv.setText(list.get(position).getAddress());
		// getLevel is passed straight to the RatingBar, so its value is taken as the number of
		// stars.
		item.rb.setRating(list.get(position).getLevel());
		return convertView;
	}

	final static class Item {
		ImageView imgIv;
		TextView nameTv;
		TextView addressTv;
		TextView frenchTv;
		RatingBar rb;
	}
}
