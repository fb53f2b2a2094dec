/*
 * Shows a home screen with a rotating ad banner above three buttons that each open BodyActivity
 * with bodyType 1, 2 or 3. onCreate shows a placeholder page, starts a background loop that
 * advances position every three seconds and posts message 1 to the handler, and requests the ads
 * through BusinessSender. The reply arrives in excute, which rebuilds views (one Picasso-loaded
 * image per ad) and the dot row in pointLayout, then re-sets the adapter. The loop, the handler
 * and excute share views, position and abs, and onDestroy clears isRun to end the loop.
 */
package com.bririvan.userService;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.business.BusinessSender;
import com.bririvan.userService.view.WrapContentHeightViewPager;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabAds;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MainBodyActivity extends BaseActivity{
	private ArrayList<View> views;
	private ImageButton faceIb,suitIb,bodyIb;
	private LinearLayout pointLayout;
	private String typeId;
	private WrapContentHeightViewPager viewPager;
	private MyPagerAdapter adapter;
	private ImageView titleIv;
	private TextView titleTv,titleEndTv,pointContentTv;
	private Handler handler;
	private int position;
	/**
	 * Written on the UI thread and polled by the rotation loop; the loop keeps running while this
	 * is true.
	 */
	private boolean isRun = true;

	private List<TabAds> abs;
	private static MainBodyActivity mainBodyActivity = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so getInstance returns the most recently created
		// activity, until that activity is destroyed.
		mainBodyActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_body);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleEndTv = (TextView) findViewById(R.id.title_end_tv);
		titleIv = (ImageView) findViewById(R.id.title_iv);
		viewPager = (WrapContentHeightViewPager) findViewById(R.id.viewPager);
		bodyIb = (ImageButton)findViewById(R.id.body_ib);
		faceIb = (ImageButton)findViewById(R.id.face_ib);
		suitIb = (ImageButton)findViewById(R.id.suit_ib);
		pointLayout = (LinearLayout)findViewById(R.id.point_layout);
		pointContentTv = (TextView)findViewById(R.id.point_content_tv);
		typeId = sp.getString("TypeId", null);
		titleIv.setVisibility(View.GONE);
		titleTv.setText("首页");
		titleEndTv.setVisibility(View.GONE);
		adapter = new MyPagerAdapter();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Dot i stands for page i and ad abs.get(i), so the selected page's dot is
				// highlighted and that ad's content is shown beneath the banner.
				for (int i = 0; i < pointLayout.getChildCount(); i++) {
					if (i == arg0) {
						((ImageView) pointLayout.getChildAt(i))
								.setImageResource(R.drawable.point_select);
						pointContentTv.setText(abs.get(i).getContent());
					} else {
						((ImageView) pointLayout.getChildAt(i))
								.setImageResource(R.drawable.point);
					}
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		
		int screenW = ScreenSizeBean.getInstance().getScreenW();
        int w = screenW;
        // Banner height is 43% of the screen width, truncated by the int cast; for a
        // 1080-pixel-wide screen, 1080 * 0.43 = 464.4 gives 464.
        int h = (int) (w * 0.43f);
        // placeholder image shown until the ads are loaded
        ImageView iv = new ImageView(this);
        iv.setImageResource(R.drawable.ads);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w, h);
        iv.setLayoutParams(params);
		views = new ArrayList<View>();
		views.add(iv);
		viewPager.setAdapter(adapter);
		// Created with no arguments inside onCreate, so handleMessage runs on the main thread; the
		// rotation loop posts here rather than touching views itself.
		handler = new Handler() {
			@SuppressWarnings("deprecation")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 0 carries an AbsItem and sets its bitmap as the image's background; both
				// branches do the same thing.
				if (msg.what == 0) {
					AbsItem item = (AbsItem) msg.obj;
					if (item.isAbsSImg) {
						item.iv.setBackgroundDrawable(new BitmapDrawable(
								item.bitmap));
					} else {
						item.iv.setBackgroundDrawable(new BitmapDrawable(
								item.bitmap));
					}
					adapter.notifyDataSetChanged();
				} else if (msg.what == 1) {
					viewPager.setCurrentItem(position);
					for (int i = 0; i < pointLayout.getChildCount(); i++) {
						if (i == position) {
							((ImageView) pointLayout.getChildAt(i))
									.setImageResource(R.drawable.point_select);
							pointContentTv.setText(abs.get(i).getContent());
						} else {
							((ImageView) pointLayout.getChildAt(i))
									.setImageResource(R.drawable.point);
						}
					}
				}
			}
		};
		isRun = true;
		// advances the ad pager every three seconds
		new Thread() {
			public void run() {
				while (isRun) {
					if (views != null) {
						// Wraps at the last page: with three ads, position goes 1, 2, 0, 1 and so
						// on; with only the placeholder, it stays 0.
						if (position < views.size()-1) {
							position++;
						} else {
							position = 0;
						}
						handler.sendEmptyMessage(1);
					}
					try {
						// An interrupt is printed and the loop carries on; only isRun ends it.
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			};
		}.start();

		// The answer comes back through excute, which accepts only a reply carrying this same
		// mark.
		BusinessSender.loadADS("349");
		faceIb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainBodyActivity.this,BodyActivity.class);
				intent.putExtra("bodyType", 1);
				startActivity(intent);
			}
		});
		bodyIb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainBodyActivity.this,BodyActivity.class);
				intent.putExtra("bodyType",2);
				startActivity(intent);
			}
		});
		suitIb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainBodyActivity.this,BodyActivity.class);
				intent.putExtra("bodyType",3);
				startActivity(intent);
			}
		});
	}
	/**
	 * Returns null before any instance is created or after the current one is destroyed.
	 */
	public static MainBodyActivity getInstance(){
		return mainBodyActivity;
	}
	/**
	 * Reads the activity's views list directly, so replacing that list's contents changes the
	 * pages it serves.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every existing page count as changed, so a data change rebuilds
			// all pages from the current views.
			return PagerAdapter.POSITION_NONE;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if it still points to this activity, so destroying an
		// older instance leaves a newer one reachable.
		if (mainBodyActivity == this) {
			mainBodyActivity = null;
		}
		// The loop sees this after its current sleep and then stops.
		isRun = false;
	}

	/**
	 * Bundles the target image, its bitmap and a flag for message 0 of the handler.
	 */
	class AbsItem {
		boolean isAbsSImg;
		Bitmap bitmap;
		ImageView iv;
	}

	@Override
	public void excute(BusinessEntity msg) {
		if (msg.getCode().equals("LoadHomeAdsDone")
				&& msg.getMark().equals("349")) {
			// Each JSON string is parsed by gson into one TabAds, keeping the server's order,
			// which fixes the page and dot order below.
			abs = new ArrayList<TabAds>();
			for (String data : msg.getJsons()) {
				TabAds tabAds = gson.fromJson(data, TabAds.class);
				abs.add(tabAds);
			}
			if (abs != null) {
				if (views == null) {
					views = new ArrayList<View>();
				} else {
					// Clearing drops the placeholder page; if the reply holds no ads, the pager is
					// left with no pages and no dots.
					views.clear();
				}
				pointLayout.removeAllViews();
				for (int i = 0; i < abs.size(); i++) {
					// Captured as final so each page's click opens AbsPageActivity with the large
					// image of its own ad.
					final String adsBImg = abs.get(i).getAdsBimg();
					ImageView iv = new ImageView(this);
					iv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(MainBodyActivity.this,AbsPageActivity.class);
							intent.putExtra("adsBImg", adsBImg);
							startActivity(intent);
						}
					});
					// A failed image load is ignored and the page is still added, so pages, dots
					// and abs keep the same indexes.
					try {
						setPic(abs.get(i).getAdsSimg(),iv);
					} catch (Exception e) {
					}
					views.add(iv);
					ImageView iv1 = new ImageView(this);
					// The first dot starts selected and its ad's content is shown, matching page 0
					// after the adapter is set.
					if (i == 0) {
						pointContentTv.setText(abs.get(i).getContent());
						pointContentTv.setVisibility(View.VISIBLE);
						iv1.setImageResource(R.drawable.point_select);
					} else {
						iv1.setImageResource(R.drawable.point);
					}
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.rightMargin = 12;
					iv1.setLayoutParams(layoutParams);
					pointLayout.addView(iv1);
				}
			}

			// Re-setting the adapter makes the pager rebuild from the new views; position is not
			// reset, and the loop wraps it once it reaches the last page.
			viewPager.setAdapter(adapter);

		}
	}
	/**设置图片*/
	private void setPic(String pic,ImageView iv){
		int screenW = ScreenSizeBean.getInstance().getScreenW();
		// Uri.encode escapes the whole name, so "a.png" on a 1080-pixel screen becomes
		// "a.png%401080w.jpg" after the fixed prefix.
		Picasso.with(this).load("http://img.example/"+Uri.encode(pic+"@"+screenW+"w.jpg")).into(iv);
	}
}
