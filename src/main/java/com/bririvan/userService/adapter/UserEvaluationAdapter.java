/*
 * Binds a list of order comments to list rows, each showing the commenter's avatar, name, three
 * rating labels, comment text, a date and a horizontal strip of thumbnails taken from the comment
 * content. Rows are recycled through the Item holder kept in the view tag, so every field and the
 * thumbnail strip are rewritten on each bind. Tapping any thumbnail toggles one large ImageView
 * supplied by the caller, which loads a screen-width version of that image when it is shown.
 */
package com.bririvan.userService.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvan.userService.R;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.ImgTool;
import com.mq.db.module.TabOrderComment;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;
import com.bririvan.userService.util.OtherUtil;

public class UserEvaluationAdapter extends BaseAdapter {
	private List<TabOrderComment> list;
	private LayoutInflater inflater;
	/**
	 * One viewer shared by every row, so a thumbnail tap in any row hides it if it is already
	 * visible, whichever image it shows.
	 */
	private ImageView bigIv;
	private Context context;
	private Handler handler;
	public UserEvaluationAdapter(Context context,List<TabOrderComment> list,ImageView bigIv){
		this.context = context;
		this.list = list;
		this.bigIv = bigIv;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Caches the lookups of one inflated row and is stored as that row's tag, so recycled rows
	 * skip findViewById.
	 */
	final static class Item {
		public LinearLayout layout;
		public HorizontalScrollView sv;
		public TextView dateTv;
		public TextView evaluationContentTv;
		public TextView usernameTv;
		public TextView evaluationNumAttitudeTv;
		public TextView evaluationNumTimeTv;
		public TextView evaluationNumSkillTv;
		public ImageView userHeadIv;
		public TextView floorTv;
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
		// Only a freshly inflated row builds a holder; a recycled view already carries one in its
		// tag.
		if(convertView == null){
			item = new Item();
			convertView = inflater.inflate(R.layout.user_evaluation_item, null);
			item.userHeadIv =(ImageView) convertView.findViewById(R.id.user_head_iv);
			item.usernameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
			item.evaluationNumTimeTv = (TextView) convertView.findViewById(R.id.evaluation_num_time_tv);
			item.evaluationNumAttitudeTv = (TextView) convertView.findViewById(R.id.evaluation_num_attitude_tv);
			item.evaluationNumSkillTv = (TextView) convertView.findViewById(R.id.evaluation_num_skill_tv);
			item.evaluationContentTv = (TextView) convertView.findViewById(R.id.evaluation_content_tv);
			item.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
			item.floorTv = (TextView) convertView.findViewById(R.id.floor_tv);
			item.layout=(LinearLayout)convertView.findViewById(R.id.evaluation_content_img_layout);
			item.sv = (HorizontalScrollView) convertView.findViewById(R.id.evaluation_content_img_sv);
			convertView.setTag(item);
		}else{
			item = (Item)convertView.getTag();
		}
		
		
		// Sizes are derived from screen width, e.g. 1080 px gives 1080 / 5.5 = 196.36, truncated
		// to a 196 px square avatar.
		final int width = ScreenSizeBean.getInstance().getScreenW();
		int imgWH = (int) (width/5.5f);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(imgWH, imgWH);
		item.userHeadIv.setLayoutParams(p);
		// The cap is applied after the layout params were set, so it limits only the size
		// requested in the URL: a 2400 px screen gives a 436 px view but a 400 px request.
		if(imgWH>400){
			imgWH = 400;
		}
		Picasso.with(context).
		load("http://img.example/"+Uri.encode(list.get(position).getUser().getHeadimgurl()+"@"+imgWH+"w_"+imgWH+"h_1e|0-0-"+imgWH+"-"+imgWH+"a|"+(imgWH/2)+"-0ci.jpg")).
		placeholder(R.drawable.bg_pic).into(item.userHeadIv);
		// A recycled row still holds the previous comment's thumbnails, so they must be cleared
		// before new ones are added.
		item.layout.removeAllViews();
		
		// Image URLs are pulled out of the comment content; a null or empty result hides the whole
		// strip.
		final List<String> imgList = ImgTool.loadImgUrl(list.get(position).getContent());
		if(imgList!=null&&imgList.size()>0){
			item.sv.setVisibility(View.VISIBLE);
			for (int i = 0; i < imgList.size(); i++) {
				
				RelativeLayout rl = new RelativeLayout(context);
				final ImageView iv = new ImageView(context);
				// The loop index is stored as the view id so the click listener can find this
				// thumbnail's URL in imgList.
				iv.setId(i);
				RelativeLayout.LayoutParams ivparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				ivparams.bottomMargin = 5;
				ivparams.topMargin = 5;
				ivparams.rightMargin = 5;
				ivparams.leftMargin = 5;
				iv.setLayoutParams(ivparams);
				// Thumbnails request a larger square than the avatar, e.g. 1080 / 3.2 = 337.5,
				// truncated to 337, also capped at 400.
				int imgWH1 = (int) (width/3.2f);
				if(imgWH1>400){
					imgWH1 = 400;
				}
				Picasso.with(context).
				load("http://img.example/"+Uri.encode(imgList.get(i)+"@"+imgWH1+"w_"+imgWH1+"h_1e|0-0-"+imgWH1+"-"+imgWH1+"a.jpg")).
				placeholder(R.drawable.bg_pic).into(iv);
				
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(bigIv.getVisibility()==View.VISIBLE){
							bigIv.setVisibility(View.GONE);
						}else{
							bigIv.setVisibility(View.VISIBLE);
							// The enlarged image requests the full screen width with no 400 cap.
							Picasso.with(context).
							load("http://img.example/"+Uri.encode(imgList.get(iv.getId())+"@"+width+"w_"+width+"h_1e|0-0-"+width+"-"+width+"a.jpg")).
							placeholder(R.drawable.bg_pic).into(bigIv);
						}
					}
				});
				rl.addView(iv);
				item.layout.addView(rl);
				
			}
		}else{
			//没有图片时隐藏布局
			item.sv.setVisibility(View.GONE);
		}
		// A null or empty nickname falls through to the masked username.
		if(list.get(position).getUser().getNickname()!=null&&!"".equals(list.get(position).getUser().getNickname())){
			item.usernameTv.setText(list.get(position).getUser().getNickname());
		}else{
			// With no nickname, up to the first 7 characters of the username are
			// shown followed by four asterisks.
			item.usernameTv.setText(OtherUtil.maskUsername(list.get(position).getUser().getUsername()));
		}
		item.evaluationNumTimeTv.setText("守时:"+list.get(position).getPunctual());
		item.evaluationNumAttitudeTv.setText("态度:"+list.get(position).getCommunication());
		item.evaluationNumSkillTv.setText("技能:"+list.get(position).getProfession());
		// The text is the content with its images stripped; null or whitespace-only text hides the
		// view rather than leaving an empty line.
		String content = ImgTool.removeImg(list.get(position).getContent());
		if(content!=null&&!"".equals(content.trim())){
			item.evaluationContentTv.setVisibility(View.VISIBLE);
			item.evaluationContentTv.setText(content);
		}else{
			item.evaluationContentTv.setVisibility(View.GONE);
		}
		// A new formatter is built on each bind and formats to minute precision in the default
		// time zone.
		item.dateTv.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(list.get(position).getCommentDate()));	
		return convertView;
	}


}
