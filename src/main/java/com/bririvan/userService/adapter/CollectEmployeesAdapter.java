/*
 * Shows a user's saved employees as list rows and lets the user open or remove each one. Two lists
 * are read side by side at the same position. The ManicureDivisionBean list supplies the name,
 * head image, counts and rating shown in the row. The TabEmployee list supplies the id sent on
 * delete and the object passed to the detail screen. A long press shows a yes/no dialog whose yes
 * button sends a delete request through BusinessSender with the user id from SharedPreferences; a
 * tap starts ManicureDivisionDetailActivity.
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvan.userService.ManicureDivisionDetailActivity;
import com.bririvan.userService.R;
import com.bririvan.userService.bean.ManicureDivisionBean;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.TabCollectBean;
import com.mq.db.module.TabEmployee;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

public class CollectEmployeesAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private SharedPreferences sp;
	private List<ManicureDivisionBean> list;
	/**
	 * This list must have an element at every position of list, because the click handlers index
	 * it with the row position. A shorter list throws IndexOutOfBoundsException on a tap or a
	 * delete.
	 */
	private List<TabEmployee> tabEmployees;

	public CollectEmployeesAdapter(Context context, List<ManicureDivisionBean> list, List<TabEmployee> tabEmployees, SharedPreferences sp) {
		this.context = context;
		this.list = list;
		this.sp = sp;
		this.tabEmployees = tabEmployees;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The row count follows list only; tabEmployees is not checked here.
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
			convertView = inflater.inflate(R.layout.manicure_division_item, null);
			item.imgIv = (ImageView) convertView.findViewById(R.id.img_iv);
			item.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			item.evaluationTv = (TextView) convertView.findViewById(R.id.evaluation_tv);
			item.rb = (RatingBar) convertView.findViewById(R.id.rb);
			item.frenchTv = (TextView) convertView.findViewById(R.id.french_tv);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		// The listeners are set again on every bind, not only on inflate, so a recycled row
		// captures its current position rather than the one it was first built for.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(context);
				b.setTitle("是否删除这个收藏");
				b.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TabCollectBean tabCollectBean = new TabCollectBean();
						// getString returns null when no "UserId" entry is stored, and the request
						// then carries a null user id.
						tabCollectBean.setUserId(sp.getString("UserId", null));
						tabCollectBean.setState("2");
						tabCollectBean.setEntityId(tabEmployees.get(position).getEmployeeId());
						BusinessSender.deleteCollect(tabCollectBean, "363");
					}
				});
				b.setNegativeButton("否", null);
				b.show();
				// Returning true consumes the long press, so the ordinary click listener does not
				// also fire on release.
				return true;
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ManicureDivisionDetailActivity.class);
				Bundle bundle = new Bundle();
				// The TabEmployee is cast to Serializable for the bundle; the cast fails at
				// runtime if the class does not implement that interface.
				bundle.putSerializable("tabEmployee", (Serializable) tabEmployees.get(position));
				intent.putExtras(bundle);
				// The detail screen is opened with the edit flag set to false.
				intent.putExtra("isEditManicure", false);
				context.startActivity(intent);
			}
		});

		int width = ScreenSizeBean.getInstance().getScreenW();
		// The head image side is the screen width divided by 4.5 and truncated. A 1080-wide screen
		// gives 240, so the URL requests 240 by 240 with a half value of 120.
		int headWH = (int) (width / 4.5f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(headWH, headWH);
		item.imgIv.setLayoutParams(params);

		// The cap limits only the requested image; the view keeps the uncapped size. A 2160-wide
		// screen gives a 480 view but a 400 request with a half value of 200.
		if (headWH > 400) {
			headWH = 400;
		}
		Picasso.with(context).load("http://img.example/" + Uri.encode(list.get(position).getHeadImg() + "@" + headWH + "w_" + headWH + "h_" + "1e" + "|" + "0-0-" + headWH + "-" + headWH + "a|" + headWH / 2 + "-0ci.jpg")).placeholder(R.drawable.bg_pic).into(item.imgIv);

		// The displayed fields all come from list, not tabEmployees.
		item.nameTv.setText(list.get(position).getName());
		item.frenchTv.setText("接单" + list.get(position).getFrench() + "次");
		item.evaluationTv.setText("好评数:" + list.get(position).getEvaluation());
		item.rb.setRating(list.get(position).getStar());
		return convertView;
	}

	final static class Item {
		ImageView imgIv;
		TextView nameTv;
		TextView evaluationTv;
		TextView frenchTv;
		RatingBar rb;
	}
}
