/*
 * Maps an array of drawable resource ids to menu cells, one cell per id in array order. getView
 * reuses an inflated mine_item layout through the holder in its tag and only swaps the icon.
 */
package com.bririvan.userService.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bririvan.userService.R;

public class MineAdapter extends BaseAdapter {
	private Context context;
	/**菜单图标*/
	private int[] mineMenuIcon;
	private LayoutInflater inflater;
    private SharedPreferences sp;
	
	public MineAdapter(Context context, int[] mineMenuIcon, SharedPreferences sp)
	{
		this.context = context;
		this.mineMenuIcon = mineMenuIcon;
		this.sp = sp;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// An empty array yields no cells; getItem returns the resource id boxed as an Integer.
		return mineMenuIcon.length;
	}

	@Override
	public Object getItem(int position) {
		return mineMenuIcon[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Item item = null;
		if(convertView == null)
		{
			item = new Item();
			convertView = inflater.inflate(R.layout.mine_item, null);
			item.iconIv = (ImageView) convertView.findViewById(R.id.icon_iv);
			convertView.setTag(item);
		}
		else
		{
			item = (Item) convertView.getTag();
		}
		
		// The icon is set on every bind, so a recycled cell never keeps the previous position's
		// image.
		item.iconIv.setImageResource(mineMenuIcon[position]);
		
		return convertView;
	}
	
	final class Item {
		ImageView iconIv;
	}
}
