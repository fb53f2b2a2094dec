/*
 * Shows the user's coupons in a two-tab pull-to-refresh grid: one tab lists coupons not yet
 * claimed, the other claimed coupons not yet used. The first load, tab clicks and pulls send
 * requests through BusinessSender with mark 346 (unclaimed list) or 347 (unused list), and a tap
 * on an unclaimed coupon sends a claim with mark 348. Replies arrive in excute, which fills the
 * two lists and rebuilds or refreshes the adapter. Every handler and adapter shares both lists,
 * and isUnclaimed decides which list a pull reloads and whether a tap claims anything. A static
 * field exposes the live instance through getInstance.
 */
package com.bririvan.userService;

import android.graphics.Color;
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
import com.bririvan.userService.adapter.MineCouponAdapter;
import com.bririvan.userService.util.OtherUtil;
import com.bririvan.userService.util.ResourceUtil;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabCoupon;
import com.mq.db.module.TabUser;
import com.mq.db.module.TabUserCoupon;

import java.util.ArrayList;
import java.util.List;

public class MineCouponActivity extends BaseActivity {
    private TextView titleTv;
    private ImageView titleIv;
    private TextView unclaimedTv;
    private TextView unusedTv;
    private PullToRefreshGridView gv;
    private ImageView waitIv;
    private RelativeLayout waitLayout;
    private ImageView noResultIv;

    /**
     * A new MineCouponAdapter replaces this after each tab switch and each 346 or 347 reply, so
     * handlers must read the field each time rather than keep an earlier reference.
     */
    private MineCouponAdapter adapter;
    /**
     * Holds the page number of the last reply that carried rows. The requests sent here do not
     * pass it.
     */
    private int page = 1;
    private int pageSize = 12;
    /**
     * False selects the claimed-but-unused tab. It starts false to match the first request in
     * onCreate, which asks for the 347 list.
     */
    private boolean isUnclaimed = false;
    /**
     * Both lists are created once in onCreate and are only cleared and refilled in place
     * afterward, so each adapter built over them sees the same objects.
     */
    private List<TabCoupon> unclaimedList;
    private List<TabUserCoupon> unusedList;

    private static MineCouponActivity mineCouponActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	// Assigned before super.onCreate so getInstance returns this activity from the start of
	// creation. It always holds the latest created instance and is cleared when that instance is destroyed.
	mineCouponActivity = this;
	super.onCreate(savedInstanceState);
	TcpClient.sendMsg("ping");
	setContentView(R.layout.mine_coupon);
	this.titleTv = (TextView) findViewById(R.id.title_tv);
	this.titleIv = (ImageView) findViewById(R.id.title_iv);
	this.unclaimedTv = (TextView) findViewById(R.id.unclaimed_tv);
	this.unusedTv = (TextView) findViewById(R.id.unused_tv);
	this.gv = (PullToRefreshGridView) findViewById(R.id.gv);
	this.waitIv = (ImageView) findViewById(R.id.wait_iv);
	this.waitLayout = (RelativeLayout) findViewById(R.id.wait_layout);
	this.noResultIv = (ImageView) findViewById(R.id.no_result_iv);

	titleIv.setImageResource(R.drawable.top_bnt_back);
	titleTv.setText("优惠券");
	// The animation keeps running until a reply hides waitLayout.
	AnimationDrawable animationDrawable = ResourceUtil.getDiyAnimateView(getApplicationContext());
	waitIv.setImageDrawable(animationDrawable);
	animationDrawable.start();

	unclaimedList = new ArrayList<TabCoupon>();
	unusedList = new ArrayList<TabUserCoupon>();
	adapter = new MineCouponAdapter(this, unclaimedList, unusedList, isUnclaimed);
	gv.setAdapter(adapter);
	gv.setMode(PullToRefreshBase.Mode.BOTH);
	// The requests ask for the whole list, so a pull from either end loads the shown tab again.
	gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
	    @Override
	    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		TabUser tabUser = new TabUser();
		tabUser.setUserId(sp.getString("UserId", null));
		if (isUnclaimed) {
		    unclaimedList.clear();
		    BusinessSender.getUnclaimedCoupon(tabUser, "346");// 获取未领取优惠券
		} else {
		    unusedList.clear();
		    BusinessSender.getUnusedCoupon(tabUser, "347");// 获取已领取未使用优惠券
		}
		// Clearing before the request empties the grid at once, and the reply then refills the
		// list.
		adapter.notifyDataSetChanged();
	    }
	});
	gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// isFastClick filters rapid repeat taps, so a quick double tap sends a single claim.
		if (!OtherUtil.isFastClick()) {
		    // Taps on the unused tab do nothing. On the unclaimed tab, the tapped position indexes
		    // straight into unclaimedList to pick the coupon to claim.
		    if (isUnclaimed) {
			// 领取优惠券
			TabUserCoupon tabUserCoupon = new TabUserCoupon();
			tabUserCoupon.setUserId(sp.getString("UserId", null));
			tabUserCoupon.setCouponId(unclaimedList.get(position).getCouponId());
			BusinessSender.getGetCoupon(tabUserCoupon, "348");
		    }
		}
	    }
	});
	titleIv.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		finish();
	    }
	});
	unclaimedTv.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (!OtherUtil.isFastClick()) {
		    unclaimedTv.setTextColor(Color.parseColor("#ed3470"));
		    unusedTv.setTextColor(Color.parseColor("#000000"));
		    unclaimedTv.setBackgroundResource(R.drawable.rob_menu_select);
		    unusedTv.setBackgroundResource(R.drawable.rob_menu);
		    isUnclaimed = true;
		    // The list is cleared and a fresh adapter with isUnclaimed true is set before the
		    // request, so the unclaimed tab shows empty until its reply arrives.
		    unclaimedList.clear();
		    adapter = new MineCouponAdapter(MineCouponActivity.this, unclaimedList, unusedList, isUnclaimed);
		    gv.setAdapter(adapter);
		    TabUser tabUser = new TabUser();
		    tabUser.setUserId(sp.getString("UserId", null));
		    BusinessSender.getUnclaimedCoupon(tabUser, "346");// 获取未领取优惠券
		}
	    }
	});
	unusedTv.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (!OtherUtil.isFastClick()) {
		    unclaimedTv.setTextColor(Color.parseColor("#000000"));
		    unusedTv.setTextColor(Color.parseColor("#ed3470"));
		    unclaimedTv.setBackgroundResource(R.drawable.rob_menu);
		    unusedTv.setBackgroundResource(R.drawable.rob_menu_select);
		    isUnclaimed = false;
		    unusedList.clear();
		    adapter = new MineCouponAdapter(MineCouponActivity.this, unclaimedList, unusedList, isUnclaimed);
		    gv.setAdapter(adapter);
		    TabUser tabUser = new TabUser();
		    tabUser.setUserId(sp.getString("UserId", null));
		    BusinessSender.getUnusedCoupon(tabUser, "347");// 获取已领取未使用优惠券
		}
	    }
	});
	// The first load asks only for the unused list. The unclaimed list stays empty until its tab
	// is clicked or a claim reply comes in.
	TabUser tabUser = new TabUser();
	tabUser.setUserId(sp.getString("UserId", null));
	BusinessSender.getUnusedCoupon(tabUser, "347");// 获取已领取未使用优惠券
    }

    public static MineCouponActivity getInstance() {
	return mineCouponActivity;
    }

    @Override
    protected void onDestroy() {
	// The check keeps an older instance that is destroyed after a newer one was created from
	// clearing the newer one's reference.
	if (mineCouponActivity == this) {
	    mineCouponActivity = null;
	}
	super.onDestroy();
    }

    @Override
    public void excute(BusinessEntity entity) {
	// Replies are routed by code and by the mark passed to BusinessSender. Rows of a 346 or 347
	// reply go into the tab named by its mark, not the tab shown when the reply arrives.
	if (entity.getCode().equals("GetCoupondone") && (entity.getMark().equals("346") || entity.getMark().equals("347"))) {
	    // The pull indicator is stopped for every matching reply, including replies that were not
	    // started by a pull.
	    gv.onRefreshComplete();
	    // Page 1 is asked only right after the tab's list is reset, and replies come back in the
	    // order asked, so a page-1 reply starts the list afresh: rows of an earlier query that
	    // came in after the reset go with it.
	    if (Integer.valueOf(1).equals(entity.getPage())) {
		if (entity.getMark().equals("346")) {
		    unclaimedList.clear();
		} else {
		    unusedList.clear();
		}
	    }
	    // An empty reply leaves the lists unchanged. The no-result image depends on the tab shown
	    // now, not on the reply's mark: for example, an empty reply while the unused tab is shown
	    // with 0 rows makes the image visible.
	    if (entity.getJsons() == null || entity.getJsons().size() == 0) {
		toastUtils.makeText("已经到底了");
		if (isUnclaimed) {
		    if (unclaimedList.size() == 0) {
			noResultIv.setVisibility(View.VISIBLE);
		    } else {
			noResultIv.setVisibility(View.GONE);
		    }
		    waitLayout.setVisibility(View.GONE);
		} else {
		    if (unusedList.size() == 0) {
			noResultIv.setVisibility(View.VISIBLE);
		    } else {
			noResultIv.setVisibility(View.GONE);
		    }
		    waitLayout.setVisibility(View.GONE);
		}
	    } else {
		page = entity.getPage();
		for (String json : entity.getJsons()) {
		    if (entity.getMark().equals("346")) {
			TabCoupon tabCoupon = gson.fromJson(json, TabCoupon.class);
			unclaimedList.add(tabCoupon);
		    } else {
			TabUserCoupon tabUserCoupon = gson.fromJson(json, TabUserCoupon.class);
			// Only unused-tab rows with status "E" are kept. A reply of 3 rows with one "E" row
			// adds 1 entry.
			if ("E".equals(tabUserCoupon.getStatus())) {
			    unusedList.add(tabUserCoupon);
			}
		    }
		}
		toastUtils.makeText("加载完成");
		waitLayout.setVisibility(View.GONE);
		noResultIv.setVisibility(View.GONE);
	    }
	    // The new adapter uses the current isUnclaimed, so the grid shows the shown tab's list
	    // even when the reply filled the other one.
	    adapter = new MineCouponAdapter(this, unclaimedList, unusedList, isUnclaimed);
	    gv.setAdapter(adapter);
	} else if (entity.getCode().equals("GetCoupondone") && entity.getMark().equals("348")) {
	    gv.onRefreshComplete();
	    if (entity.getJsons() == null || entity.getJsons().size() == 0) {
		toastUtils.makeText("已经到底了");
		if (isUnclaimed) {
		    if (unclaimedList.size() == 0) {
			noResultIv.setVisibility(View.VISIBLE);
		    } else {
			noResultIv.setVisibility(View.GONE);
		    }
		    waitLayout.setVisibility(View.GONE);
		} else {
		    if (unusedList.size() == 0) {
			noResultIv.setVisibility(View.VISIBLE);
		    } else {
			noResultIv.setVisibility(View.GONE);
		    }
		    waitLayout.setVisibility(View.GONE);
		}
	    } else {
		// Rows here go into the shown tab's list, are parsed as that tab's type and skip the "E"
		// filter. A page value of 1 first empties that list.
		page = entity.getPage();
		if (page == 1) {
		    if (isUnclaimed) {
			unclaimedList.clear();
		    } else {
			unusedList.clear();
		    }
		    adapter.notifyDataSetChanged();
		}
		for (String json : entity.getJsons()) {
		    if (isUnclaimed) {
			TabCoupon tabCoupon = gson.fromJson(json, TabCoupon.class);
			unclaimedList.add(tabCoupon);
		    } else {
			TabUserCoupon tabUserCoupon = gson.fromJson(json, TabUserCoupon.class);
			unusedList.add(tabUserCoupon);
		    }
		}
		toastUtils.makeText("加载完成");
		waitLayout.setVisibility(View.GONE);
		noResultIv.setVisibility(View.GONE);
	    }
	    adapter.notifyDataSetChanged();
	    // After the rows are handled, the shown tab's list is cleared and a 346 request is sent,
	    // so the unclaimed list is fetched again after each claim and its reply goes through the
	    // first branch.
	    if (isUnclaimed) {
		unclaimedList.clear();
	    } else {
		unusedList.clear();
	    }
	    adapter.notifyDataSetChanged();
	    TabUser tabUser = new TabUser();
	    tabUser.setUserId(sp.getString("UserId", null));
	    BusinessSender.getUnclaimedCoupon(tabUser, "346");// 获取未领取优惠券
	}
    }
}
