/*
 * Binds BoutiqueBean items to recycled boutique_item rows showing a square image, a shop name, a
 * price and a count, and opens BoutiqueDetailActivity for the tapped item. Row views are found
 * once per inflation and kept in an Item holder stored as the view tag. The image side follows the
 * same screen-width rule as the pattern rows in BouManicureShopDetailBodyAdapter: half the width
 * minus 22 px, with the requested size capped at 400.
 */
package com.bririvan.userService.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.bririvan.userService.bean.BoutiqueBean;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.mq.db.module.TabOrder;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 导航至选择美甲款（精品美甲）adapter
 */
public class BoutiqueAdapter extends BaseAdapter {

	private Context context;
	private List<BoutiqueBean> list;
	private LayoutInflater inflater;

	public BoutiqueAdapter(Context context, List<BoutiqueBean> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(this.context);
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Item itemCache;
		if (convertView == null) {
			itemCache = new Item();
			convertView = inflater.inflate(R.layout.boutique_item, null);

			// 图片
			itemCache.imgIv = (ImageView) convertView
					.findViewById(R.id.img_iv);

			// 美甲名称
			itemCache.itemnameTv = (TextView) convertView
					.findViewById(R.id.itemname_tv);

			// 价格
			itemCache.priceTv = (TextView) convertView
					.findViewById(R.id.price_tv);
			// 数量
			itemCache.numTv = (TextView) convertView
					.findViewById(R.id.num_tv);

			convertView.setTag(itemCache);
		} else {
			itemCache = (Item) convertView.getTag();
		}

		int width = ScreenSizeBean.getInstance().getScreenW();
		// 减去布局的间距和图片间距和（两边边框）
		int blank = 22;
		// A 720 px screen gives 360 - 22 = 338 for both the view and the request. A 1080 px screen
		// gives 518 for the view and, after the cap below, 400 in the request.
		int wh = (int) (width / 2 - blank);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(wh,
				wh);
		itemCache.imgIv.setLayoutParams(rp);
		if (wh > 400) {
			wh = 400;
		}
		// 通过图片服务参数缩放并裁剪图片
		Picasso.with(context)
				.load("http://img.shop.example/"+Uri.encode(list.get(position).getImgPath() + "@" + 
				wh+"w_" + wh+"h_1e|15-2ci|0-0-"+wh+"-"+(wh-15)+"a"+".jpg"))
				.placeholder(R.drawable.bg_pic).into(itemCache.imgIv);
		itemCache.itemnameTv.setText(list.get(position).getShopName());

		// The price and the count are passed to setText exactly as the bean returns them; no
		// currency sign or formatting is added here.
		itemCache.priceTv.setText(list.get(position).getPrice());

		itemCache.numTv.setText(list.get(position).getNum());
		
		// Only the pattern id is known here; it goes in an order under "tabOrder", the key the
		// detail screen reads. Taps are ignored while BoutiqueActivity.isCanClickList is false or
		// the position is past the list end.
		itemCache.imgIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(BoutiqueActivity.isCanClickList){
					if(list.size()>position){
						Intent intent = new Intent(context, BoutiqueDetailActivity.class);
						TabOrder tabOrder = new TabOrder();
						tabOrder.setPatternId(list.get(position).getPatternId());
						// putExtra with a Serializable stores the order under the same key as the
						// Bundle path in BouManicureShopDetailBodyAdapter, so the detail screen
						// reads both the same way.
						intent.putExtra("tabOrder", tabOrder);
						context.startActivity(intent);
					}
				}
			}
		});
		return convertView;
	}

	static final class Item {
		ImageView imgIv;
		TextView itemnameTv, priceTv, numTv;
	}
}
