/*
 * Lists coupons the user can apply to an appointment. onCreate builds a TabUserCoupon query from
 * the intent extras typeId, patternId and Amount and sends it with mark "345". excute appends each
 * coupon in the reply and switches between the waiting, empty and loaded views. Tapping a coupon
 * copies its amount, id, type and name into static fields of AppointmentActivity and closes the
 * screen. A pull from either end clears the list and sends the same query again.
 */
package com.bririvan.userService;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bririvan.userService.adapter.CouponAdapter;
import com.bririvan.userService.util.OtherUtil;
import com.bririvan.userService.util.ResourceUtil;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabUserCoupon;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户端优惠卷界面
 */
public class CouponActivity extends BaseActivity {

	private PullToRefreshGridView gv;

	/**
	 * The same list object the adapter displays. Every change is followed by notifyDataSetChanged.
	 */
	private List<TabUserCoupon> list;

	private CouponAdapter adapter;

	private TextView titleTv;
	private TextView titleEndTv;

	private ImageView titleIv;
	private ImageView waitIv;
	private ImageView noResultIv;

	private RelativeLayout waitLayout;

	private String typeId;
	private String patternId;

	/**
	 * Set from each non-empty reply's getPage.
	 */
	private int page = 1;
	private int pageSize = 12;

	private static CouponActivity couponActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		couponActivity = this;
		super.onCreate(savedInstanceState);
		TcpClient.sendMsg("ping");
		setContentView(R.layout.coupon);
		initWidget();
		typeId = getIntent().getStringExtra("typeId");
		patternId = getIntent().getStringExtra("patternId");
		titleIv.setImageResource(R.drawable.top_bnt_back);
		titleTv.setText("优惠券");
		titleEndTv.setText("领取");
		// The waiting animation runs until the first "345" reply hides waitLayout.
		AnimationDrawable animationDrawable = ResourceUtil
				.getDiyAnimateView(getApplicationContext());
		waitIv.setImageDrawable(animationDrawable);
		animationDrawable.start();
		list = new ArrayList<TabUserCoupon>();
		adapter = new CouponAdapter(CouponActivity.this, list);
		gv.setAdapter(adapter);

		gv.setMode(PullToRefreshBase.Mode.BOTH);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The fast-click check keeps a double tap from selecting twice. The choice goes
				// back through AppointmentActivity's static fields instead of an activity result.
				if (!OtherUtil.isFastClick()) {
					AppointmentActivity.couponAmount = ((TabUserCoupon) list
							.get(position)).getCouponAmount();
					AppointmentActivity.couponId = ((TabUserCoupon) list
							.get(position)).getCouponId();
					AppointmentActivity.couponType = ((TabUserCoupon) list
							.get(position)).getCouponType();
					AppointmentActivity.couponName = ((TabUserCoupon) list
							.get(position)).getCouponName();
					finish();
				}
			}
		});

		titleIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleEndTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CouponActivity.this,
						MineCouponActivity.class);
				startActivity(i);
			}
		});

		TabUserCoupon couponBean = new TabUserCoupon();
		// Maps typeId to a type filter, for example "A" gives "2,C". A null or unlisted typeId
		// leaves the coupon type unset.
		if ("1".equals(typeId) || "2".equals(typeId)) {
			couponBean.setCouponType("1,B");
		} else if ("A".equals(typeId) || "B".equals(typeId)
				|| "C".equals(typeId)) {
			couponBean.setCouponType("2,C");
		} else if ("3".equals(typeId) || "4".equals(typeId)) {
			couponBean.setCouponType("3,D");
		} else if ("5".equals(typeId)) {
			couponBean.setCouponType("4,E");
		}
		couponBean.setUserId(sp.getString("UserId", null));
		// The cast drops the fraction, so 99.9 becomes 99. A missing extra gives 0.
		couponBean.setUsePrice((int) getIntent().getFloatExtra("Amount", 0));
		couponBean.setPatternId(patternId);
		BusinessSender.getCoupon(couponBean, "345");
		// The request asks for the whole list, so a pull from either end sends it again.
		gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Clearing first keeps the repeated reply from being appended after the old
				// entries.
				list.clear();
				adapter.notifyDataSetChanged();
				BusinessSender.getCoupon(couponBean, "345");
			}
		});
	}

	private void initWidget() {
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleIv = (ImageView) findViewById(R.id.title_iv);
		titleEndTv = (TextView) findViewById(R.id.title_end_tv);
		gv = (PullToRefreshGridView) findViewById(R.id.gv);
		waitIv = (ImageView) findViewById(R.id.wait_iv);
		waitLayout = (RelativeLayout) findViewById(R.id.wait_layout);
		noResultIv = (ImageView) findViewById(R.id.no_result_iv);
	}

	@Override
	public void excute(BusinessEntity be) {
		// Always ends the pull animation, whether or not the reply carries coupons.
		if ((be.getCode().equals("GetCoupondone"))
				&& (be.getMark().equals("345"))) {
			gv.onRefreshComplete();
			// An empty reply shows the no-result image only when nothing was loaded before.
			if ((be.getJsons() == null) || (be.getJsons().size() == 0)) {
				toastUtils.makeText("已经到底了");
				if (list.size() == 0) {
					noResultIv.setVisibility(View.VISIBLE);
				} else {
					noResultIv.setVisibility(View.GONE);
				}
				waitLayout.setVisibility(View.GONE);
			} else {
				page = be.getPage();
				// Entries are appended, so the list grows across replies until a refresh clears
				// it.
				for (String json : be.getJsons()) {
					TabUserCoupon couponBean = gson.fromJson(json,
							TabUserCoupon.class);
					list.add(couponBean);
				}
				toastUtils.makeText("加载完成");
				waitLayout.setVisibility(View.GONE);
				noResultIv.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}
	}

	public static CouponActivity getInstance() {
		return couponActivity;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the reference only if it still points here, so an older instance's teardown
		// leaves a newer one registered.
		if (couponActivity == this) {
			couponActivity = null;
		}
	}
}
