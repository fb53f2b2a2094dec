/*
 * Renders one row per TabEmployee: avatar, display name, three one-decimal ratings, a rank label
 * and icon, and order and good-review counts. Each bind sizes the avatar request from the
 * ScreenSizeBean screen width and sets both click listeners again so they capture the row's
 * position. The row tap writes into static fields shared by two activities, so the choice outlives
 * this screen. That tap casts the adapter's context to ManicureDivisionActivity, so the adapter
 * must be built with that activity. The enter button passes the whole TabEmployee as a
 * Serializable extra instead.
 */
package com.bririvan.userService.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvan.userService.AppointmentActivity;
import com.bririvan.userService.AppointmentAddressActivity;
import com.bririvan.userService.ManicureContentActivity;
import com.bririvan.userService.ManicureDivisionActivity;
import com.bririvan.userService.R;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.mq.db.module.TabEmployee;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;
import com.bririvan.userService.util.OtherUtil;

/**
 * Lists TabEmployee rows. Tapping a row stores the choice in the static fields of AppointmentActivity
 * and AppointmentAddressActivity
 * and closes the host. The enter button opens ManicureContentActivity for that employee.
 */
public class ManicureDivisionAdapter extends BaseAdapter {
	private Context context;
	private List<TabEmployee> list;
	private LayoutInflater inflater;
	
	public ManicureDivisionAdapter(Context context, List<TabEmployee> list)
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Item item = null;
		// A fresh row is inflated and its twelve child views are looked up once; a recycled row
		// reuses the holder from its tag.
		if(convertView == null)
		{
			item = new Item();
			convertView = inflater.inflate(R.layout.manicure_division_item, null);
			item.imgIv = (ImageView) convertView.findViewById(R.id.img_iv);
			item.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			item.evaluationTv = (TextView) convertView.findViewById(R.id.evaluation_tv);
			item.frenchTv = (TextView) convertView.findViewById(R.id.french_tv);
			item.levelNameTv = (TextView) convertView.findViewById(R.id.level_name_tv);
			item.levelIconIv = (ImageView) convertView.findViewById(R.id.level_icon_iv);
			item.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
			item.attitudeTv = (TextView) convertView.findViewById(R.id.attitude_tv);
			item.skillTv = (TextView) convertView.findViewById(R.id.skill_tv);
			item.enterBt = (Button) convertView.findViewById(R.id.enter_bt);
			item.bgLayout = (RelativeLayout) convertView.findViewById(R.id.bg_layout);
			item.imgLayout = (RelativeLayout) convertView.findViewById(R.id.img_layout);
			convertView.setTag(item);
		}
		else
		{
			item = (Item) convertView.getTag();
		}
		
		int screenW = ScreenSizeBean.getInstance().getScreenW();
		// The avatar is a quarter of the screen width, e.g. 1080 gives 270; only screens wider
		// than 1600 exceed 400 and hit the cap below.
		int headW = (int) (screenW / 4f);
		
		int headWH = headW;
		
		if(headWH > 400)
			headWH = 400;
		
		// Half the capped size goes into the avatar request alongside the width, e.g. 270 gives
		// 135.
		int filletW = headWH / 2;
		
		RelativeLayout imgLayout = item.imgLayout;
		// getUser() is dereferenced here and in the name and click code, so every employee must
		// carry a user.
		Picasso.with(context).load("http://img.app-images.example/" + Uri.encode(list.get(position).getUser().getHeadimgurl() + "@"+headWH+"w|"+filletW+"-0ci.png")).placeholder(com.bririvan.userService.R.drawable.bg_pic).into(item.imgIv);
		// With no nickname, the name is the first 7 characters of username plus "****"; a
		// shorter username is shown whole.
		if(list.get(position).getUser().getNickname() == null || "".equals(list.get(position).getUser().getNickname()))
		{
			item.nameTv.setText(OtherUtil.maskUsername(list.get(position).getUser().getUsername()));
		}
		else
		{
			item.nameTv.setText(list.get(position).getUser().getNickname());
		}

		// %.1f rounds half up to one decimal in the default locale, e.g. 4.75 shows as 4.8;
		// Html.fromHtml renders the number in the colour of its font tag.
		item.timeTv.setText(Html.fromHtml("守时：<font color='#da4c26'>" + String.format("%.1f", list.get(position).getPunctual()) + "</font>"));
		item.attitudeTv.setText(Html.fromHtml("态度：<font color='#0d1963'>" + String.format("%.1f", list.get(position).getCommunication()) + "</font>"));
		item.skillTv.setText(Html.fromHtml("技能：<font color='#0d6238'>" + String.format("%.1f", list.get(position).getProfession()) + "</font>"));
		// Rank "0" gets the first label and the service_level_2 icon; every other value, null
		// included, gets the second label and service_level_1.
		if("0".equals(list.get(position).getRank()))
		{
			item.levelNameTv.setText("精英技师");
			item.levelIconIv.setImageResource(R.drawable.service_level_2);
		}
		else
		{
			item.levelNameTv.setText("卓越技师");
			item.levelIconIv.setImageResource(R.drawable.service_level_1);
		}
		
		// Without a credit record, both counts show zero instead of reading through a null.
		if(list.get(position).getCredit() == null)
		{
			item.frenchTv.setText("接单数：0次");
			item.evaluationTv.setText("好评数：0");
		}
		else
		{
			item.frenchTv.setText("接单数：" + list.get(position).getCredit().getOrderAmount() + "次");
			item.evaluationTv.setText("好评数：" + list.get(position).getCredit().getGgood());
		}
		
		// A tap anywhere on the row background selects this employee.
		item.bgLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The chained assignment puts the same id into both activities' static fields.
				AppointmentActivity.currentChooseEmployeeId = AppointmentAddressActivity.currentChooseEmployeeId = list.get(position).getEmployeeId();
				// The same nickname-or-masked-username rule as the row text decides the stored
				// name, so the name passed on matches what the user saw.
				if(list.get(position).getUser().getNickname() == null || "".equals(list.get(position).getUser().getNickname()))
				{
					AppointmentActivity.currentChooseEmployeeName = AppointmentAddressActivity.currentChooseEmployeeName = OtherUtil.maskUsername(list.get(position).getUser().getUsername());
				}
				else
				{
					AppointmentActivity.currentChooseEmployeeName = AppointmentAddressActivity.currentChooseEmployeeName = list.get(position).getUser().getNickname();
				}
				((ManicureDivisionActivity)context).finish();
			}
		});
		
		item.enterBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, ManicureContentActivity.class);
				Bundle b = new Bundle();
				// The cast needs TabEmployee to implement Serializable; otherwise the tap throws
				// ClassCastException.
				b.putSerializable("TabEmployee", (Serializable) list.get(position));
				intent.putExtras(b);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Holder for the row's child views, stored in the view tag.
	 */
	final class Item {
		ImageView imgIv;
		TextView nameTv;
		TextView evaluationTv;
		TextView frenchTv;
		TextView levelNameTv;
		ImageView levelIconIv;
		TextView timeTv;
		TextView attitudeTv;
		TextView skillTv;
		Button enterBt;
		RelativeLayout bgLayout;
		RelativeLayout imgLayout;
	}
	
}
