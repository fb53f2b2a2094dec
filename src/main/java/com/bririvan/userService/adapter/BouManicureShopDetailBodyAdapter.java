/*
 * Binds manicure patterns to recycled shop_detail_item rows showing an image, the name, the price,
 * how many people ordered it and an optional badge, and opens BoutiqueDetailActivity when the
 * image is tapped. getView caches each row's views in an Item holder kept in the view tag. The tap
 * handler reads the pattern list, the preferences and the static BoutiqueActivity.isCanClickList
 * flag when the tap happens, not when the row is bound. It then writes the order it builds into
 * the tabOrder field.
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

import com.bririvan.userService.BoutiqueActivity;
import com.bririvan.userService.BoutiqueDetailActivity;
import com.bririvan.userService.R;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 店铺详情适配器（精品美甲详情）
 */
public class BouManicureShopDetailBodyAdapter extends BaseAdapter {

	private Context context;
	private List<TabManicurePattern> list;
	private LayoutInflater inflater;
	private Handler handler;
	private SharedPreferences sp;
	/**
	 * Holds the order built by the most recent image tap; each tap replaces it before it is put
	 * into the Intent.
	 */
	private TabOrder tabOrder;

	public BouManicureShopDetailBodyAdapter(Context context,
			List<TabManicurePattern> list, SharedPreferences sp) {
		this.context = context;
		this.list = list;
		this.sp = sp;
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
			convertView = inflater.inflate(R.layout.shop_detail_item, null);

			// 图片
			itemCache.imgIv = (ImageView) convertView
					.findViewById(R.id.img_iv);

			itemCache.wishIv = (ImageView) convertView
					.findViewById(R.id.wish_iv);

			// 美甲名称
			itemCache.itemnameTv = (TextView) convertView
					.findViewById(R.id.itemname_tv);

			// 价格
			itemCache.priceTv = (TextView) convertView
					.findViewById(R.id.price_tv);
			// 做过的人数
			itemCache.numTv = (TextView) convertView.findViewById(R.id.num_tv);

			convertView.setTag(itemCache);
		} else {
			itemCache = (Item) convertView.getTag();
		}

		int width = ScreenSizeBean.getInstance().getScreenW();
		// 减去布局的间距和图片间距和（两边边框）
		int blank = 22;
		// width / 2 is integer division before the blank is subtracted. A 1080 px screen gives 540
		// - 22 = 518, and a 1081 px screen gives the same 518.
		int wh = (int) (width / 2 - blank);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(wh, wh);

		itemCache.imgIv.setLayoutParams(rp);
		// Only the requested size is capped. In the 518 example the view stays 518 px square while
		// the URL asks for 400, and the last number in the suffix becomes 400 - 15 = 385.
		if (wh > 400) {
			wh = 400;
		}
		// 通过图片服务参数缩放并裁剪图片
		Picasso.with(context)
				.load("http://img.shop.example/"
						+ Uri.encode(list.get(position).getImageUrl() + "@"
								+ wh + "w_" + wh + "h_1e|15-2ci|0-0-" + wh + "-"
								+ (wh - 15) + "a" + ".jpg"))
				.placeholder(R.drawable.bg_pic).into(itemCache.imgIv);

		itemCache.itemnameTv.setText(list.get(position).getPatternName());

		// A null price, or one whose float value is 0, is shown as ¥0. Any other price is appended
		// in its own string form.
		if (list.get(position).getPrice() == null
				|| list.get(position).getPrice().floatValue() == 0

		) {
			itemCache.priceTv.setText("¥" + 0);
		} else {
			String price = "¥" + list.get(position).getPrice();
			itemCache.priceTv.setText(price);

		}

		itemCache.numTv.setText(list.get(position).getOrders() + "人做过");

		// Any pending Picasso load into the badge is cancelled first. This stops a mark image
		// requested for this recycled row's previous item from arriving after the badge set below.
		Picasso.with(context).cancelRequest(itemCache.wishIv);
		if ("3".equals(list.get(position).getType())) {
			itemCache.wishIv.setImageResource(R.drawable.bao1);
			itemCache.wishIv.setVisibility(View.VISIBLE);
		} else {
			itemCache.wishIv.setVisibility(View.GONE);
		}
		
		// The mark check runs after the type check, so a mark overrides both the bao1 badge and a
		// hidden badge. Without a mark, the type alone decides.
		if (list.get(position).getMarkImg()!=null) {
			itemCache.wishIv.setVisibility(View.VISIBLE);
			Picasso.with(context)
					.load("http://img.shop.example/"
							+ Uri.encode(list.get(position).getMarkImg()+"@"+62+"w_"+62+"h.png"))
					.into(itemCache.wishIv);
		}

		itemCache.imgIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (BoutiqueActivity.isCanClickList) {
					// The listener keeps the position from bind time, so this check guards against
					// the list having shrunk before the tap. A tap while the flag is false, or
					// past the end of the list, does nothing.
					if (list.size() > position) {
						
						tabOrder = new TabOrder();
						
						tabOrder
						.setType(list.get(position).getType());
				tabOrder.setPattern(list.get(position));
				// If UserId is missing from the preferences, the order carries a null user id.
				tabOrder.setUserId(sp.getString("UserId", null));
				tabOrder.setPatternId(list.get(position).getPatternId());
				tabOrder.setShopId(list.get(position).getShopId());
				
				Intent intent = new Intent(context,
						BoutiqueDetailActivity.class);
				Bundle bundle = null;
				bundle= new Bundle();
				bundle.putSerializable("tabOrder", tabOrder);
				intent.putExtras(bundle);
				context.startActivity(intent);
					}
				}
			}
		});
		return convertView;
	}

	static final class Item {
		ImageView imgIv, wishIv;
		TextView itemnameTv, priceTv, numTv;
	}
}
