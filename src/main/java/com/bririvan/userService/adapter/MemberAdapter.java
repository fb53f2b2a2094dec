/*
 * Supplies image views for a Gallery of membership levels. mvList holds image name keys and
 * memberList holds the DictMember rows they come from. flush fills and rewrites mvList from the
 * static currentMember and userMember indexes, choosing a suffix for each level. getView loads the
 * resulting key plus ".png" into a new fixed-size ImageView. Both static indexes are shared by all
 * instances and must be set before flush runs.
 */
package com.bririvan.userService.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bririvan.userService.R;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.mq.db.module.DictMember;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MemberAdapter extends BaseAdapter {
	private Context context;
	private List<String> mvList;
	private List<DictMember> memberList;
	private LayoutInflater inflater;
	/**
	 * Index of the level being shown; static, so it is shared by every instance, as is userMember.
	 */
	public static int currentMember;
	public static int userMember;
	private int height;//会员height
	private int width;//会员width
	
	public MemberAdapter(Context context, List<String> mvList, List<DictMember> memberList)
	{
		this.context = context;
		this.mvList = mvList;
		this.memberList = memberList;
		
		inflater = LayoutInflater.from(context);
		
		if(height == 0){
			Resources res = context.getResources();    
			Drawable drawable = res.getDrawable(R.drawable.m0_y_c);  
			
			int padding = 100;
			int screenW = ScreenSizeBean.getInstance().getScreenW();
			
			// Height is the intrinsic height of m0_y_c plus 100 pixels of padding; width is a
			// seventh of the screen, e.g. 1080 / 7 = 154 after integer division.
			height = drawable.getIntrinsicHeight()+padding;
			width = screenW / 7;
		}
	}
	
	/**
	 * Appends one key per DictMember, then rewrites entries by index. The current level gets
	 * "_cwt" if the user's level is below it and "_cpt" otherwise, other levels up to userMember
	 * get "_c", and higher ones get "_cw". Example: userMember 1 and currentMember 3 give _c, _c,
	 * _cw, _cwt.
	 */
	public void flush()
	{
		for(int i=0; i<memberList.size(); i++)
			mvList.add(memberList.get(i).getMemberImg());
		for(int i=0; i<mvList.size(); i++)
		{
			if(i == currentMember)
			{
				if(userMember < currentMember)
					mvList.set(i, memberList.get(i).getMemberImg() + "_cwt");
				else
					mvList.set(i, memberList.get(i).getMemberImg() + "_cpt");
			}
			else if(i <= userMember)
			{
				mvList.set(i, memberList.get(i).getMemberImg() + "_c");
			}
			else if(i > userMember)
			{
				mvList.set(i, memberList.get(i).getMemberImg() + "_cw");
			}
		}
	}
	
	@Override
	public int getCount() {
		return mvList.size();
	}

	@Override
	public Object getItem(int position) {
		return mvList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Nothing is recycled: each call builds a new ImageView with the member background drawn
		// behind the loaded picture.
		ImageView iv=new ImageView(context);  
        iv.setLayoutParams(new Gallery.LayoutParams(width, height)); 
        iv.setBackgroundResource(R.drawable.member_bg_pic);
        Picasso.with(context).load("http://img.app-images.example/" + Uri.encode(mvList.get(position) + ".png")).into(iv);
        return iv;
	}
}
