/*
 * Shows manicure patterns in around_item rows and turns a tap on a row's image into a TabOrder
 * that is sent to BoutiqueDetailActivity. getView sizes the image from the shared ScreenSizeBean
 * width and loads it with Picasso at a capped size. It then fills name, price and order count, and
 * attaches a click listener. The listener acts only while BoutiqueActivity.isCanClickList is true.
 * The SharedPreferences passed in supplies the user id for the order.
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
import com.mq.db.module.DictMaterial;
import com.mq.db.module.DictMaterialType;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AroundAdapter extends BaseAdapter {

	private Context context;
	private List<TabManicurePattern> list;
	private SharedPreferences sp;
	private LayoutInflater inflater;
	/**
	 * Shared by all rows and rebuilt on each accepted tap, so it holds the order from the latest
	 * tap.
	 */
	private TabOrder otherTabOrder;
	public AroundAdapter(Context context, List<TabManicurePattern> list,SharedPreferences sp) {
		this.context = context;
		this.list = list;
		this.sp = sp;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Item item = null;
		if (convertView == null) {
			item = new Item();
			convertView = inflater.inflate(R.layout.around_item, null);
			item.imgIv = (ImageView) convertView.findViewById(R.id.img_iv);
			item.wishIv = (ImageView) convertView.findViewById(R.id.wish_iv);
			item.itemnameTv = (TextView) convertView
					.findViewById(R.id.itemname_tv);
			item.priceTv = (TextView) convertView.findViewById(R.id.price_tv);
			item.numTv = (TextView) convertView.findViewById(R.id.num_tv);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		// Example: a 1080-pixel screen gives imgw 1080/2-20 = 520 for both width and height, while
		// the requested px is cut to 400.
		int screenw = ScreenSizeBean.getInstance().getScreenW();
		int imgw = screenw / 2 - 20;
		RelativeLayout.LayoutParams param = null;
		param = new RelativeLayout.LayoutParams(imgw, imgw);
		item.imgIv.setLayoutParams(param);
		
		// 请求的图片尺寸最大400
		int px = imgw;
		if (px > 400) {
			px = 400;
		}
		// The image path and a suffix holding px and px-15 are URL-encoded as one string and
		// appended to the fixed host. With px 400 the suffix numbers are 400, 400, 400 and 385.
		// The placeholder shows until the load finishes.
		Picasso.with(context).load("http://img.example/"+Uri.encode(list.get(position).getImageUrl() + "@"
						+ px + "w_" + px
						+ "h_1e|15-2ci|0-0-" + px + "-" + (px - 15)
						+ "a.jpg")).placeholder(R.drawable.bg_pic)
				.into(item.imgIv);
		item.itemnameTv.setText(list.get(position).getPatternName());

		// A null price or a price equal to zero shows as ¥0; any other price shows its string form
		// after the ¥ sign.
		if(null==list.get(position).getPrice()|| list.get(position).getPrice().floatValue()==0f){
			item.priceTv.setText("\u00A50");
		}else{
			item.priceTv.setText("\u00A5"+list.get(position).getPrice());
		}
		
		//美甲做过的数量
		item.numTv.setText(list.get(position).getOrders()+"人做过");
		
		// Only type "3" shows the bao1 badge. Both branches set visibility because a recycled row
		// may still carry the previous row's state.
		if("3".equals(list.get(position).getType())){
			item.wishIv.setImageResource(R.drawable.bao1);
			item.wishIv.setVisibility(View.VISIBLE);
		}else{
			item.wishIv.setVisibility(View.GONE);
		}
		// Each bind replaces the listener. The listener captures the final position and reads the
		// list when tapped, so the size check covers a list that has shrunk since binding.
		item.imgIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(BoutiqueActivity.isCanClickList){
					try {
						if(list.size()>position){
							otherTabOrder = new TabOrder();
							if(list.get(position).getMaterials()!=null && list.get(position).getMaterials().size()>0){
								DictMaterial dictMaterial = new DictMaterial();
								// Only the clone of the first material gets the filtered types
								// list. If clone throws CloneNotSupportedException, control jumps
								// to the catch and no activity is started.
								dictMaterial = list.get(position).getMaterials().get(0).clone();
								// 只保留数量大于0的材料类型
								List<DictMaterialType> materialType=new ArrayList<DictMaterialType>();
								// Example: types with counts 2, 0 and 1 leave two entries, the
								// ones with 2 and 1.
								for (DictMaterialType dt:dictMaterial.getTypes()) {
									if(dt.getCount()>0){
										materialType.add(dt);
									}
								}
								dictMaterial.setTypes(materialType);
								otherTabOrder.setMaterial(dictMaterial);
							}else if(list.get(position).getMaterials()==null){
								otherTabOrder.setMaterial(new DictMaterial());
								}
							otherTabOrder.setType(list.get(position).getType());
							otherTabOrder.setPattern(list.get(position));
							// The user id is null when no "UserId" preference is stored.
							otherTabOrder.setUserId(sp.getString("UserId", null));
							otherTabOrder.setPatternId(list.get(position).getPatternId());
							otherTabOrder.setShopId(list.get(position).getShopId());
							Intent intent = new Intent(context,
									BoutiqueDetailActivity.class);
							intent.putExtra("PatternId", list.get(position).getPatternId());
							intent.putExtra("diyOrAround", "around");
							Bundle b=new Bundle();
							// The order travels under "tabOrder", the key BoutiqueDetailActivity
							// reads, with "PatternId" and "diyOrAround".
							b.putSerializable("tabOrder", otherTabOrder);
							intent.putExtras(b);
							context.startActivity(intent);
						}
					}catch(CloneNotSupportedException e) {
					}
				}
			}
		});
		return convertView;
	}

	static final class Item {
		ImageView imgIv,wishIv;
		TextView itemnameTv, priceTv, numTv;
	}
}
