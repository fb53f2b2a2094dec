/*
 * Lists the patterns, shops and employees collected by the user whose UserId is stored in sp, in
 * three pull-to-refresh grids of which the click handlers leave one visible. Tab and sort clicks,
 * pulls, onResume and deletion replies each clear the affected list and send a query through
 * BusinessSender with a mark. excute takes the replies, matches each by code and mark, parses its
 * JSON strings with gson and appends them to the list behind that grid's adapter. The static
 * collectionType picks the type, "0" or "1", sent with pattern and employee queries, and a static
 * field lets getInstance return the live activity.
 */
package com.bririvan.userService;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bririvan.userService.adapter.CollectEmployeesAdapter;
import com.bririvan.userService.adapter.CollectPatternsAdapter;
import com.bririvan.userService.adapter.CollectShopsAdapter;
import com.bririvan.userService.bean.ManicureDivisionBean;
import com.bririvan.userService.util.OtherUtil;
import com.bririvan.userService.util.ResourceUtil;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabCollectEmployee;
import com.mq.db.module.TabCollectPattern;
import com.mq.db.module.TabCollectShop;
import com.mq.db.module.TabEmployee;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabShop;

import java.util.ArrayList;
import java.util.List;

public class CollectionActivity extends BaseActivity {
	private PullToRefreshGridView collectPatternsGv;
	private PullToRefreshGridView collectShopsGv;
	private PullToRefreshGridView collectEmployeesGv;
	/**
	 * type==true则收藏是美甲，false收藏是美容美体
	 */
	public static boolean collectionType = true;
	/**
	 * Each adapter is built over the list field of the same kind, so rows appear only after a
	 * change to that list is followed by notifyDataSetChanged.
	 */
	private CollectPatternsAdapter collectPatternsAdapter;
	private CollectShopsAdapter collectShopsAdapter;
	private CollectEmployeesAdapter collectEmployeesAdapter;
	private ImageView titleIv,waitIv,noResultIv;
	private LinearLayout titleMiddleLayout,shopLayout;
	private RelativeLayout bouLayout,waitLayout;
	private TextView bouLeftTv,bouRightTv,comprehensiveTv,popularityTv;
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null before the first
	 * create and after the current instance is destroyed.
	 */
	private static CollectionActivity collectionActivity;
	private long longClick;
	/**
	 * Overwritten with the page number of each non-empty reply and set back to 1 whenever a tab or
	 * sort option resets the lists.
	 */
	private int page = 1; 
	private int pageSize = 12;
	private List<TabManicurePattern> collectPatternsList;
	private List<TabShop> collectShopsList;
	/**
	 * Filled in step with collectEmployeeList by mark-360 replies, so index i in both lists names
	 * the same employee.
	 */
	private List<TabEmployee> tabEmployees;
	private List<ManicureDivisionBean> collectEmployeeList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so getInstance already returns this activity while the
		// base class's onCreate runs.
		collectionActivity=this;
		super.onCreate(savedInstanceState);
		TcpClient.sendMsg("ping");
		setContentView(R.layout.collection);
	    collectPatternsGv = (PullToRefreshGridView) findViewById(R.id.collect_patterns_gv);
	    collectShopsGv = (PullToRefreshGridView) findViewById(R.id.collect_shops_gv);
	    collectEmployeesGv = (PullToRefreshGridView) findViewById(R.id.collect_employees_gv);
	    titleIv=(ImageView) findViewById(R.id.title_iv);
	    waitIv=(ImageView) findViewById(R.id.wait_iv);
	    waitLayout=(RelativeLayout)findViewById(R.id.wait_layout);
	    noResultIv=(ImageView) findViewById(R.id.no_result_iv);
	    bouLeftTv=(TextView)findViewById(R.id.bou_left_tv);
	    bouRightTv=(TextView)findViewById(R.id.bou_right_tv);
	    titleMiddleLayout=(LinearLayout)findViewById(R.id.title_middle_layout);
	    bouLayout=(RelativeLayout)findViewById(R.id.bou_layout);
	    comprehensiveTv=(TextView)findViewById(R.id.comprehensive_tv);
	    popularityTv=(TextView)findViewById(R.id.popularity_tv);
	    shopLayout=(LinearLayout)findViewById(R.id.shop_layout);
	    // The wait animation keeps running until the first reply to a pattern or shop query hides
	    // waitLayout.
	    AnimationDrawable animationDrawable=
				ResourceUtil.getDiyAnimateView(getApplicationContext());
		waitIv.setImageDrawable(animationDrawable);
		animationDrawable.start();
		titleIv.setImageResource(R.drawable.top_bnt_back);
		titleMiddleLayout.setVisibility(View.VISIBLE);
		isCanClickList=true;
		// Being static, collectionType keeps the value left by an earlier instance; resetting it
		// here makes a new screen start on the "美甲" tab with type "0".
		collectionType=true;
		bouLeftTv.setText("美甲");
		bouRightTv.setText("美容美体");
		collectPatternsList=new ArrayList<TabManicurePattern>();
		collectPatternsAdapter = new CollectPatternsAdapter(this,collectPatternsList,sp);
		collectPatternsGv.setAdapter(collectPatternsAdapter);
		collectPatternsGv.setMode(PullToRefreshBase.Mode.BOTH);
		// The requests ask for whole lists, so a pull from either end of a grid loads its list again.
		collectPatternsGv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				collectPatternsList.clear();
				collectPatternsAdapter.notifyDataSetChanged();
				TabCollectPattern mTabCollectPattern = new TabCollectPattern();
				mTabCollectPattern.setUserId(sp.getString("UserId", null));
				// The pull repeats the query for the current tab: type "0" while collectionType is
				// true, "1" otherwise.
				mTabCollectPattern.setType(collectionType ? "0" : "1");
				BusinessSender.queryCollectPatterns(mTabCollectPattern, "358");
			}
		});
		collectShopsList=new ArrayList<TabShop>();
		collectShopsAdapter=new CollectShopsAdapter(this,collectShopsList,sp);
		collectShopsGv.setAdapter(collectShopsAdapter);
		collectShopsGv.setMode(PullToRefreshBase.Mode.BOTH);
		collectShopsGv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				collectShopsList.clear();
				collectShopsAdapter.notifyDataSetChanged();
				TabCollectShop mTabCollectShop = new TabCollectShop();
				mTabCollectShop.setUserId(sp.getString("UserId", null));
				// Shop queries always send type "0", whichever tab is chosen.
				mTabCollectShop.setType("0");
				BusinessSender.queryCollectShops(mTabCollectShop, "359");
			}
		});
		// At start only the pattern grid is visible; the shop and employee grids stay hidden until
		// a click shows them.
		collectShopsGv.setVisibility(View.GONE);
		tabEmployees=new ArrayList<TabEmployee>();
		collectEmployeeList=new ArrayList<ManicureDivisionBean>();
		collectEmployeesAdapter=new CollectEmployeesAdapter(this,collectEmployeeList,tabEmployees,sp);
		collectEmployeesGv.setAdapter(collectEmployeesAdapter);
		collectEmployeesGv.setMode(PullToRefreshBase.Mode.BOTH);
		// This grid gets no refresh listener; its list is filled only by mark-360 replies, which
		// are asked for here only after a mark-363 reply.
		collectEmployeesGv.setVisibility(View.GONE);
		titleIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		bouLeftTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The whole switch is skipped when OtherUtil.isFastClick() returns true, so
				// nothing changes and no query is sent.
				if (!OtherUtil.isFastClick()) {
					collectionType=true;
					bouLeftTv.setBackgroundResource(R.drawable.bou_left_btn_click);
					bouRightTv.setBackgroundResource(R.drawable.bou_right_btn);
					bouLeftTv.setTextColor(Color.parseColor("#ffffff"));
					bouRightTv.setTextColor(Color.parseColor("#ff5b96"));
					// The left tab shows bouLayout with the sort options and hides shopLayout; the
					// right tab does the reverse.
					bouLayout.setVisibility(View.VISIBLE);
					shopLayout.setVisibility(View.GONE);
					// Switching to this tab also puts the sort back on the comprehensive option,
					// to match the pattern grid that is made visible below.
					comprehensiveTv.setBackgroundResource(R.drawable.rob_menu_select);
					popularityTv.setBackgroundResource(R.drawable.rob_menu);
					comprehensiveTv.setTextColor(Color.parseColor("#ed3470"));
					popularityTv.setTextColor(Color.parseColor("#000000"));
					collectPatternsGv.setVisibility(View.VISIBLE);
					collectShopsGv.setVisibility(View.GONE);
					collectEmployeesGv.setVisibility(View.GONE);
					// The page is reset and all three lists are emptied before the new request, so
					// the old rows go at once rather than when the reply comes.
					page=1;
					collectPatternsList.clear();
					collectShopsList.clear();
					collectEmployeeList.clear();
					collectPatternsAdapter.notifyDataSetChanged();
					collectShopsAdapter.notifyDataSetChanged();
					collectEmployeesAdapter.notifyDataSetChanged();
					TabCollectPattern mTabCollectPattern = new TabCollectPattern();
					mTabCollectPattern.setUserId(sp.getString("UserId", null));
					// Type "0" matches the collectionType of true set above.
					mTabCollectPattern.setType("0");
					BusinessSender.queryCollectPatterns(mTabCollectPattern, "358");
				}
			}
		});
		bouRightTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (!OtherUtil.isFastClick()) {
					collectionType=false;
					bouLeftTv.setBackgroundResource(R.drawable.bou_left_btn);
					bouRightTv.setBackgroundResource(R.drawable.bou_right_btn_click);
					bouLeftTv.setTextColor(Color.parseColor("#ff5b96"));
					bouRightTv.setTextColor(Color.parseColor("#ffffff"));
					bouLayout.setVisibility(View.GONE);
					shopLayout.setVisibility(View.VISIBLE);
					// The right tab always shows the pattern grid and asks for type "1" patterns.
					collectPatternsGv.setVisibility(View.VISIBLE);
					collectShopsGv.setVisibility(View.GONE);
					collectEmployeesGv.setVisibility(View.GONE);
					collectPatternsList.clear();
					collectShopsList.clear();
					collectEmployeeList.clear();
					collectPatternsAdapter.notifyDataSetChanged();
					collectShopsAdapter.notifyDataSetChanged();
					collectEmployeesAdapter.notifyDataSetChanged();
					page=1;
					TabCollectPattern mTabCollectPattern = new TabCollectPattern();
					mTabCollectPattern.setUserId(sp.getString("UserId", null));
					mTabCollectPattern.setType("1");
					BusinessSender.queryCollectPatterns(mTabCollectPattern, "358");
				}
			}
		});
		// The comprehensive option shows the pattern grid and asks for type "0", whatever
		// collectionType holds.
		comprehensiveTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (!OtherUtil.isFastClick()) {
					comprehensiveTv.setBackgroundResource(R.drawable.rob_menu_select);
					popularityTv.setBackgroundResource(R.drawable.rob_menu);
					comprehensiveTv.setTextColor(Color.parseColor("#ed3470"));
					popularityTv.setTextColor(Color.parseColor("#000000"));
					collectPatternsGv.setVisibility(View.VISIBLE);
					collectShopsGv.setVisibility(View.GONE);
					collectEmployeesGv.setVisibility(View.GONE);
					page=1;
					collectPatternsList.clear();
					collectShopsList.clear();
					collectEmployeeList.clear();
					collectPatternsAdapter.notifyDataSetChanged();
					collectShopsAdapter.notifyDataSetChanged();
					collectEmployeesAdapter.notifyDataSetChanged();
					TabCollectPattern mTabCollectPattern = new TabCollectPattern();
					mTabCollectPattern.setUserId(sp.getString("UserId", null));
					mTabCollectPattern.setType("0");
					BusinessSender.queryCollectPatterns(mTabCollectPattern, "358");
				}
			}
		});
		// The popularity option swaps the pattern grid for the shop grid and asks for shops, not
		// patterns.
		popularityTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (!OtherUtil.isFastClick()) {
					comprehensiveTv.setBackgroundResource(R.drawable.rob_menu);
					popularityTv.setBackgroundResource(R.drawable.rob_menu_select);
					comprehensiveTv.setTextColor(Color.parseColor("#000000"));
					popularityTv.setTextColor(Color.parseColor("#ed3470"));
					collectPatternsGv.setVisibility(View.GONE);
					collectShopsGv.setVisibility(View.VISIBLE);
					collectEmployeesGv.setVisibility(View.GONE);
					collectPatternsList.clear();
					collectShopsList.clear();
					collectEmployeeList.clear();
					collectPatternsAdapter.notifyDataSetChanged();
					collectShopsAdapter.notifyDataSetChanged();
					collectEmployeesAdapter.notifyDataSetChanged();
					page=1;
					TabCollectShop mTabCollectShop = new TabCollectShop();
					mTabCollectShop.setUserId(sp.getString("UserId", null));
					mTabCollectShop.setType("0");
					BusinessSender.queryCollectShops(mTabCollectShop, "359");
				}
			}
		});
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * May return null; callers must check before use.
	 */
	public static CollectionActivity getInstance(){
		return collectionActivity;
	}
	/**
	 * Dispatches on the pair of reply code and mark: marks 358, 359 and 360 carry pattern, shop
	 * and employee rows, while 361, 362 and 363 are deletion replies that reload shops, patterns
	 * and employees. A reply matching no pair is ignored.
	 */
	@Override
	public void excute(BusinessEntity entity) {
		if (entity.getCode().equals("CollectPatterndone")&&entity.getMark().equals("358")) {
			// Ending the refresh first stops the pull spinner even when the reply has no rows.
			collectPatternsGv.onRefreshComplete();
			// Page 1 is asked only right after the list is reset, and replies come back in the order
			// asked, so a page-1 reply starts the list afresh: rows of an earlier query that came in
			// after the reset go with it.
			if (Integer.valueOf(1).equals(entity.getPage())) {
				collectPatternsList.clear();
			}
			// A reply with rows hides the no-result icon; an empty reply shows it only if the list
			// is still empty, so an empty later page keeps the rows already shown.
			if (entity.getJsons()!=null&&entity.getJsons().size()!=0) {
				page=entity.getPage();
				for (String string: entity.getJsons()) {
					TabManicurePattern mTabManicurePattern =gson.fromJson(string, TabManicurePattern.class);
					// Results are appended to what a page-1 reply left, as the tab handlers, the
					// deletion branches, the pulls and onResume clear the list before they ask.
					collectPatternsList.add(mTabManicurePattern);
				}
				toastUtils.makeText("加载完成");
				waitLayout.setVisibility(View.GONE);
				noResultIv.setVisibility(View.GONE);
			}else {
				toastUtils.makeText("已经到底了");
				if (collectPatternsList.size()==0) {
					noResultIv.setVisibility(View.VISIBLE);
				}else {
					noResultIv.setVisibility(View.GONE);
				}
				waitLayout.setVisibility(View.GONE);
			}
			// Notified after both branches, so a page-1 clear shows even when the reply is empty.
			collectPatternsAdapter.notifyDataSetChanged();
		}else if (entity.getCode().equals("CollectShopdone")&&entity.getMark().equals("359")) {
			collectShopsGv.onRefreshComplete();
			// Page 1 is asked only right after the list is reset, and replies come back in the order
			// asked, so a page-1 reply starts the list afresh: rows of an earlier query that came in
			// after the reset go with it.
			if (Integer.valueOf(1).equals(entity.getPage())) {
				collectShopsList.clear();
			}
			if (entity.getJsons()!=null&&entity.getJsons().size()!=0) {
				page=entity.getPage();
				for (int i = 0; i < entity.getJsons().size(); i++) {
					TabShop mTabShop = gson.fromJson(entity.getJsons().get(i), TabShop.class);
					collectShopsList.add(mTabShop);
				}
				
		        toastUtils.makeText("加载完成");
		        waitLayout.setVisibility(View.GONE);
		        noResultIv.setVisibility(View.GONE);
			}else {
				toastUtils.makeText("已经到底了");
				if (collectShopsList.size()==0) {
					noResultIv.setVisibility(View.VISIBLE);
				}else {
					noResultIv.setVisibility(View.GONE);
				}
				waitLayout.setVisibility(View.GONE);
			}
			collectShopsAdapter.notifyDataSetChanged();
		}else if (entity.getCode().equals("CollectEmployeedone")&&entity.getMark().equals("360")) {
			collectEmployeesGv.onRefreshComplete();
			// Page 1 is asked only right after the list is reset, and replies come back in the order
			// asked, so a page-1 reply starts the list afresh: rows of an earlier query that came in
			// after the reset go with it.
			if (Integer.valueOf(1).equals(entity.getPage())) {
				collectEmployeeList.clear();
				tabEmployees.clear();
			}
			if (entity.getJsons()!=null&&entity.getJsons().size()!=0) {
				page=entity.getPage();
				for (String string: entity.getJsons()) {
					ManicureDivisionBean mManicureDivisionBean=new ManicureDivisionBean();
					TabEmployee tabEmployee=gson.fromJson(string,TabEmployee.class);
					// The nickname is used only when it is neither null nor empty.
					if (tabEmployee.getUser().getNickname()!=null&&!"".equals(tabEmployee.getUser().getNickname())) {
						mManicureDivisionBean.setName(tabEmployee.getUser().getNickname());
					}
					else {
						// A user without a nickname is shown by the first 7 characters of the
						// username plus "****", so "13812345678" becomes "1381234****". A
						// shorter username is shown whole.
						mManicureDivisionBean.setName(OtherUtil.maskUsername(tabEmployee.getUser().getUsername()));
					}
					mManicureDivisionBean.setHeadImg(tabEmployee.getUser().getHeadimgurl());
					// An employee with no credit record shows 0 orders, 0 good ratings and a star
					// value of 5.
					if (tabEmployee.getCredit()==null) {
						mManicureDivisionBean.setFrench("0");
						mManicureDivisionBean.setEvaluation("0");
						mManicureDivisionBean.setStar(5);
					}else {
						// The numbers are turned into text by concatenation, so an order amount of
						// 12 is stored as "12".
						mManicureDivisionBean.setFrench(tabEmployee.getCredit().getOrderAmount()+"");
						mManicureDivisionBean.setEvaluation(tabEmployee.getCredit().getGgood()+"");
						mManicureDivisionBean.setStar(tabEmployee.getCredit().getCredit());
					}
					collectEmployeeList.add(mManicureDivisionBean);
					tabEmployees.add(tabEmployee);
				}
				toastUtils.makeText("加载完成");
				waitLayout.setVisibility(View.GONE);
				noResultIv.setVisibility(View.GONE);
			}else {
				toastUtils.makeText("已经到底了");
				if (collectEmployeeList.size()==0) {
					noResultIv.setVisibility(View.VISIBLE);
				}else {
					noResultIv.setVisibility(View.GONE);
				}
				
				waitLayout.setVisibility(View.GONE);
			}
			
			collectEmployeesAdapter.notifyDataSetChanged();
		}else if (entity.getCode().equals("CollectPatterndone")&&entity.getMark().equals("361")) {
			toastUtils.makeText("删除成功");
			collectShopsGv.onRefreshComplete();
			collectShopsList.clear();
			collectShopsAdapter.notifyDataSetChanged();
			TabCollectShop mTabCollectShop = new TabCollectShop();
			mTabCollectShop.setUserId(sp.getString("UserId", null));
			mTabCollectShop.setType("0");
			BusinessSender.queryCollectShops(mTabCollectShop, "359");
		}else if (entity.getCode().equals("CollectPatterndone")&&entity.getMark().equals("362")) {
			toastUtils.makeText("删除成功");
			collectPatternsGv.onRefreshComplete();
			collectPatternsList.clear();
			collectPatternsAdapter.notifyDataSetChanged();
			if (collectionType) {
				TabCollectPattern mTabCollectPattern = new TabCollectPattern();
				mTabCollectPattern.setUserId(sp.getString("UserId", null));
				mTabCollectPattern.setType("0");
				BusinessSender.queryCollectPatterns(mTabCollectPattern, "358");
			}else {
				TabCollectPattern mTabCollectPattern = new TabCollectPattern();
				mTabCollectPattern.setUserId(sp.getString("UserId", null));
				mTabCollectPattern.setType("1");
				BusinessSender.queryCollectPatterns(mTabCollectPattern, "358");
			}
		}else if (entity.getCode().equals("CollectPatterndone")&&entity.getMark().equals("363")) {
			toastUtils.makeText("删除成功");
			collectEmployeesGv.onRefreshComplete();
			collectEmployeeList.clear();
			tabEmployees.clear();
			collectEmployeesAdapter.notifyDataSetChanged();
			if (collectionType) {
				TabCollectEmployee mTabCollectEmployee = new TabCollectEmployee();
				mTabCollectEmployee.setUserId(sp.getString("UserId", null));
				mTabCollectEmployee.setType("0");
				BusinessSender.queryCollectEmployees(mTabCollectEmployee, "360");
			}else {
				TabCollectEmployee mTabCollectEmployee = new TabCollectEmployee();
				mTabCollectEmployee.setUserId(sp.getString("UserId", null));
				mTabCollectEmployee.setType("1");
				BusinessSender.queryCollectEmployees(mTabCollectEmployee, "360");
			}
		}
	}
	/**
	 * onCreate sends no list query, so the first load comes from here; it also runs each time the
	 * screen returns to the front, reloading both the shops and the patterns of the current tab.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		collectShopsList.clear();
		collectShopsAdapter.notifyDataSetChanged();
		TabCollectShop mTabCollectShop = new TabCollectShop();
		mTabCollectShop.setUserId(sp.getString("UserId", null));
		mTabCollectShop.setType("0");
		BusinessSender.queryCollectShops(mTabCollectShop, "359");
		collectPatternsList.clear();
		collectPatternsAdapter.notifyDataSetChanged();
		if (collectionType) {
			TabCollectPattern mTabCollectPattern = new TabCollectPattern();
			mTabCollectPattern.setUserId(sp.getString("UserId", null));
			mTabCollectPattern.setType("0");
			BusinessSender.queryCollectPatterns(mTabCollectPattern, "358");
		}else {
			TabCollectPattern mTabCollectPattern = new TabCollectPattern();
			mTabCollectPattern.setUserId(sp.getString("UserId", null));
			mTabCollectPattern.setType("1");
			BusinessSender.queryCollectPatterns(mTabCollectPattern, "358");
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the instance still stored clears the field, so destroying an older instance never
		// wipes out a newer one.
		if (collectionActivity == this) {
			collectionActivity = null;
		}
	}
}
