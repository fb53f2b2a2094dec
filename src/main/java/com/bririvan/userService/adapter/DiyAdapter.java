/*
 * Feeds list cells from TabManicurePattern rows. Each cell shows a square image just under half
 * the screen wide, plus the pattern name, price, order count and a corner badge, and tapping the
 * image opens BoutiqueDetailActivity. getView reuses the Item holder kept in a recycled view's tag
 * and reads the screen width from the ScreenSizeBean singleton on every bind. The tap handler acts
 * only while the static BoutiqueActivity.isCanClickList flag is true. It then packs a TabOrder,
 * built from the row and the UserId preference, into the launch intent.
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

public class DiyAdapter extends BaseAdapter {
	private Context context;
	private List<TabManicurePattern> list;
	private LayoutInflater inflater;
    private SharedPreferences sp;
    /**
     * Rebuilt on every image tap, so it holds the last TabOrder sent to the detail screen rather
     * than any per-row state.
     */
    private TabOrder tabOrder;
	
	/**
	 * The list is stored, not copied, so changes the caller makes appear after
	 * notifyDataSetChanged; sp must supply the UserId that is read on tap.
	 */
	public DiyAdapter(Context context, List<TabManicurePattern> list, SharedPreferences sp)
	{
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
		Item item = null;
		// Child views are looked up only for a freshly inflated row; a recycled row gets its
		// holder back from the tag, so every view below must be set again for the new position.
		if(convertView == null)
		{
			item = new Item();
			convertView = inflater.inflate(R.layout.diy_item, null);
			item.imgIv = (ImageView) convertView.findViewById(R.id.img_iv);
			item.wishIv = (ImageView) convertView.findViewById(R.id.wish_iv);
			item.itemnameTv = (TextView) convertView.findViewById(R.id.itemname_tv);
			item.priceTv = (TextView) convertView.findViewById(R.id.price_tv);
			item.numTv = (TextView) convertView.findViewById(R.id.num_tv);
			convertView.setTag(item);
		}
		else
		{
			item = (Item) convertView.getTag();
		}
		
		int screenW = ScreenSizeBean.getInstance().getScreenW();
		
		int fc = 20;//间隙
		// On a 1080-pixel screen this gives 540 - 20 = 520 pixels for both the width and height of
		// the image view.
		int liW = (screenW / 2)-fc;
		
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(liW, liW);
		item.imgIv.setLayoutParams(imageParams);
		
		int imageWH = liW;
		// The requested image size is capped at 400 even when the view is larger: 520 becomes 400,
		// and the suffix then carries 400 and 400 - 15 = 385.
		if(imageWH > 400)
			imageWH = 400;
		
		System.out.println("http://img.app-images.example/" + Uri.encode(list.get(position).getImageUrl() + "@" + imageWH + "w_" + imageWH + "h_1e|15-2ci|0-0-"+imageWH+"-"+(imageWH-15)+"a.jpg"));
		
		// The image path and size suffix are URL-encoded as one string, so characters such as @
		// and | are escaped before being appended to the host; the placeholder shows until the
		// load completes.
		Picasso.with(context).load("http://img.app-images.example/" + Uri.encode(list.get(position).getImageUrl() + "@" + imageWH + "w_" + imageWH + "h_1e|15-2ci|0-0-"+imageWH+"-"+(imageWH-15)+"a.jpg")).placeholder(com.bririvan.userService.R.drawable.bg_pic).into(item.imgIv);
		item.itemnameTv.setText(list.get(position).getPatternName());
		// A null price and a price of exactly 0 both render as ¥0; any other value prints its own
		// string form after the currency sign.
		if(list.get(position).getPrice() != null && list.get(position).getPrice().floatValue() != 0.0F)
		{
			item.priceTv.setText("¥" + list.get(position).getPrice());
		}
		else
		{
			item.priceTv.setText("¥" + 0);
		}
		
		item.numTv.setText(list.get(position).getOrders() + "人做过");
		// Badge visibility starts from the wish flag: "N" hides it, and any other value, null
		// included, shows it.
		if("N".equals(list.get(position).getIswish()))
		{
			item.wishIv.setVisibility(View.GONE);
		}
		else
		{
			item.wishIv.setVisibility(View.VISIBLE);
		}
		
		// Any mark-image load still pending for this recycled view is cancelled and the default
		// icon restored, so a row without a mark image never shows the previous row's mark.
		Picasso.with(context).cancelRequest(item.wishIv);
		item.wishIv.setImageResource(R.drawable.wish);
		
		// Type "3" swaps in another icon and forces the badge visible, overriding the wish flag.
		if("3".equals(list.get(position).getType())){
			item.wishIv.setImageResource(R.drawable.bao1);
			item.wishIv.setVisibility(View.VISIBLE);
		}
		
		// A non-null mark image overrides both earlier choices: the badge is shown and its picture
		// is requested at a fixed 62 by 62 size.
		if(list.get(position).getMarkImg() != null)
		{
			item.wishIv.setVisibility(View.VISIBLE);
			
			int width = 62;
			int height = 62;
			Picasso.with(context).load("http://img.app-images.example/" + Uri.encode(list.get(position).getMarkImg() + "@" + width + "w_" + height + "h.png")).into(item.wishIv);
		}
		
		// A new listener is set on each bind so that it captures the position this view currently
		// shows.
		item.imgIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(BoutiqueActivity.isCanClickList){
					// The size check skips the tap if the list has shrunk since this row was
					// bound.
					if(list.size() > position){
						Intent intent = new Intent(context, BoutiqueDetailActivity.class);
						tabOrder = new TabOrder();
                        tabOrder.setType(list.get(position).getType());
                        tabOrder.setPattern(list.get(position));
                        // UserId is null when the preference is missing; the shop id is
                        // deliberately left null here.
                        tabOrder.setUserId(sp.getString("UserId",null));
                        tabOrder.setPatternId(list.get(position).getPatternId());
                        tabOrder.setShopId(null);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("tabOrder", tabOrder);
                        intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Holder stored in the row's tag, so findViewById runs only when a row is first inflated.
	 */
	static final class Item {
		ImageView imgIv;
		ImageView wishIv;
		TextView itemnameTv;
		TextView priceTv;
		TextView numTv;
	}
}
