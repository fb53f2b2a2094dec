/*
 * Lists a user's saved patterns and lets the user open or remove each one. Each row shows the
 * pattern's image, name, price and order count. Picasso loads the image from a URL built from the
 * pattern's image path and a size derived from the screen width. A long press confirms, then sends
 * a delete request for the pattern id through BusinessSender. A tap, when allowed, builds a
 * TabOrder from the pattern and the stored user id and opens BoutiqueDetailActivity with it.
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
import com.mq.db.module.TabCollectBean;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CollectPatternsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Rebuilt on every tap and then handed to the detail screen; no other method here reads it.
	 */
	private TabOrder tabOrder;
	private SharedPreferences sp;
	private List<TabManicurePattern> list;
	
	public CollectPatternsAdapter(Context context,List<TabManicurePattern> list, SharedPreferences sp) {
		this.context = context;
		this.list = list;
		this.sp = sp;
		inflater=LayoutInflater.from(context);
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
			item =new Item();
			convertView=inflater.inflate(R.layout.boutique_item, null);
			item.imgIv=(ImageView) convertView.findViewById(R.id.img_iv);
			item.itemnameTv=(TextView) convertView.findViewById(R.id.itemname_tv);
			item.priceTv=(TextView) convertView.findViewById(R.id.price_tv);
			item.numTv=(TextView) convertView.findViewById(R.id.num_tv);
			convertView.setTag(item);
		}else{
			item=(Item) convertView.getTag();
		}
		// The listeners are reattached on every bind, so a recycled row uses its current position
		// rather than the one it was inflated for.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(context);
				b.setTitle("是否删除这个收藏");
				b.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TabCollectBean tabCollectBean=new TabCollectBean();
						// The user id is null when SharedPreferences holds no "UserId" entry.
						tabCollectBean.setUserId(sp.getString("UserId", null));
						tabCollectBean.setState("0");
						tabCollectBean.setEntityId(list.get(position).getPatternId());
						BusinessSender.deleteCollect(tabCollectBean, "362");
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
				// Taps are ignored while the static BoutiqueActivity.isCanClickList flag is false.
				// They are also ignored when the list has shrunk since this row was bound, which
				// would otherwise make get(position) throw.
				if (BoutiqueActivity.isCanClickList && list.size() > position) {
					Intent intent = new Intent(context, BoutiqueDetailActivity.class);
					tabOrder = new TabOrder();
					tabOrder.setType(list.get(position).getType());
					tabOrder.setPattern(list.get(position));
					tabOrder.setUserId(sp.getString("UserId", null));
					tabOrder.setPatternId(list.get(position).getPatternId());
					tabOrder.setShopId(list.get(position).getShopId());
					Bundle bundle = new Bundle();
					// The order reaches the detail screen as a Serializable under the key
					// "tabOrder".
					bundle.putSerializable("tabOrder", tabOrder);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});

		int width = ScreenSizeBean.getInstance().getScreenW();
		int blank = 22;
		// The image side is half the screen width minus 22. A 1080-wide screen gives 518, and the
		// view uses that size.
		int imgWH = width / 2 - blank;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgWH, imgWH);
		item.imgIv.setLayoutParams(params);

		// Only the URL size is capped. In the 518 case the request is 400 wide, and the last size
		// value in the URL is 400 - 15 = 385.
		if (imgWH > 400) {
			imgWH = 400;
		}
		Picasso.with(context).load("http://img.example/" + Uri.encode(list.get(position).getImageUrl() + "@" + imgWH + "w_" + imgWH + "h_" + "1e" + "|" + "15-2ci|0-0-" + imgWH + "-" + (imgWH - 15) + "a.jpg")).placeholder(R.drawable.bg_pic).into(item.imgIv);

		item.itemnameTv.setText(list.get(position).getPatternName());
		// A null price and a price whose float value is exactly zero both show "¥0". Any other
		// value is shown in its own string form after the yuan sign.
		if(list.get(position).getPrice()!=null&&list.get(position).getPrice().floatValue()!=0.0f){
			item.priceTv.setText("¥" + list.get(position).getPrice());
		}else{
			item.priceTv.setText("¥0");
		}
		// The order count is followed by a Chinese phrase saying how many people have had it done.
		item.numTv.setText(list.get(position).getOrders()+"人做过");
		return convertView;
	}

	final static class Item{
		ImageView imgIv;
		TextView itemnameTv;
		TextView priceTv;
		TextView numTv;
	}
}
