/*
 * Builds one stretched ImageView per entry in imgs and pages them in a ViewPager. MyPagerAdapter
 * adds and removes these prebuilt views instead of creating new ones. A tap on any page except the
 * last advances one page, and a tap on the last page calls toHome.
 */
package com.bririvan.userService;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mq.db.module.BusinessEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页。没有保存UserId时WelcomeActivity打开这里，三张图左右滑动，
 * 点一张图翻到下一张，点最后一张进入首页（与WelcomeActivity去首页的做法相同）。
 */
public class SlideActivity extends BaseActivity {

	private ViewPager viewPager;
	private List<View> views;							//引导图
	private int[] imgs = { R.drawable.slide_one, R.drawable.slide_two, R.drawable.slide_three };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slide);

		viewPager = (ViewPager) findViewById(R.id.vp);

		views = new ArrayList<View>();
		for (int i = 0; i < imgs.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(imgs[i]);
			// The index is copied to a final local so each listener keeps its own position. With
			// three images, taps on 0 and 1 advance, and a tap on 2 goes home.
			final int position = i;
			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (position < imgs.length - 1) {
						viewPager.setCurrentItem(position + 1);
					} else {
						toHome();
					}
				}
			});
			views.add(iv);
		}
		viewPager.setAdapter(new MyPagerAdapter());
	}

	/**
	 * 进入首页
	 */
	private void toHome() {
		// Stores TypeId "1" and passes type "1" to MenuActivityGroup. finish keeps the guide off
		// the back stack, and the fade replaces the default transition.
		editor.putString("TypeId", "1");
		editor.commit();
		Intent intent = new Intent(SlideActivity.this, MenuActivityGroup.class);
		intent.putExtra("type", "1");
		startActivity(intent);
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void excute(BusinessEntity entity) {

	}

	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the view itself, so identity comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
	}
}
