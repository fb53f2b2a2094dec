/*
 * Shows two paged grids, one of nail patterns and one of shops, switched by two title tabs and
 * each topped by a swipeable ranking header with dot indicators. Each list or ranking request goes
 * out through BusinessSender, and its reply comes back through excute, which routes it by code and
 * mark string. Marks 304 and 310 fill the pattern and shop grids, and marks 308 and 309 rebuild
 * the header for patterns or shops. A pattern-detail reply opens the boutique detail screen. Both
 * grids share one page counter, which a tab switch, pull-down or FLUSH broadcast resets to 1 and
 * which advances only when a reply brings rows.
 */
package com.bririvan.userService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bririvan.userService.adapter.AroundShopAdapter;
import com.bririvan.userService.adapter.RankAdapter;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.ResourceUtil;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.bririvan.userService.view.WrapContentHeightViewPager;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictLabel;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabPatternRank;
import com.mq.db.module.TabShop;
import com.mq.db.module.TabShopRank;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RankActivity extends BaseActivity{

	/**
	 * Broadcast action that makes the open screen reload page 1 of whichever grid is showing; the
	 * ranking header is not refetched by it.
	 */
	public static final String FLUSH="flush";
	private ImageView titleIv,waitIv,noResultIv;
	/**
	 * Last page of the visible grid that came back with rows. Pull-up asks for page + 1, and
	 * because both grids share this counter, every tab switch sets it back to 1.
	 */
	private int page=1;
	/**
	 * Rows asked for in every 304 and 310 request.
	 */
	private int pageSize=12;
	private RelativeLayout waitLayout;
	private BroadcastReceiver receiver;
	private IntentFilter filter;
	private List<TabManicurePattern> list;
	private PullToRefreshGridView gv;
	private RankAdapter rankAdapter;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at the instance being
	 * destroyed.
	 */
	private static RankActivity rankActivity;
	/**
	 * True while the pattern tab is chosen and false on the shop tab; public and static, so it can
	 * be read without an instance.
	 */
	public static boolean bouType = true;
	private TextView bouLeftTv,bouRightTv;
	
	private LinearLayout titleMiddleLayout;
	private String order="";
	private DictLabel label = null;
	private String status = "";
	// 排行头部
	private WrapContentHeightViewPager viewPager;
	private LinearLayout pointLayout;
	private TextView pointContentTv;
	/**
	 * Header page views, rebuilt from scratch by each 308 or 309 reply and served by
	 * MyPagerAdapter by index.
	 */
	private ArrayList<View> views;
	private MyPagerAdapter adapter;
	/**
	 * Indexed like views; each pattern header page's id is its index here, which its click handler
	 * uses to find the entry.
	 */
	private List<TabPatternRank> tabPatternRankList;
	
	private Bitmap headBgBitmap,headBitmap;
	
	private PullToRefreshGridView shopGv;
	private AroundShopAdapter shopAdapter;
	private List<TabShop> shopList;
	
	private IntentFilter exitToHomeFilter;
	private BroadcastReceiver exitToHomeReceiver;
	
	private List<TabShopRank> tabShopRankList;
	
	/**
	 * Chooses which ranking list supplies the header caption and which grid a FLUSH reloads; false
	 * means patterns.
	 */
	private boolean isShop=false;
	
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Stored before super.onCreate, so getInstance already returns this screen while the base
		// class sets up.
		rankActivity = this;
		super.onCreate(savedInstanceState);
		
		TcpClient.sendMsg("ping");
		setContentView(R.layout.rank);
		gv = (PullToRefreshGridView) findViewById(R.id.gv);
		shopGv = (PullToRefreshGridView) findViewById(R.id.shop_gv);
		titleIv = (ImageView) findViewById(R.id.title_iv);			
		waitIv = (ImageView) findViewById(R.id.wait_iv);
		waitLayout = (RelativeLayout) findViewById(R.id.wait_layout);
		noResultIv = (ImageView) findViewById(R.id.no_result_iv);
		
		bouLeftTv=  (TextView) findViewById(R.id.bou_left_tv);
		bouRightTv = (TextView) findViewById(R.id.bou_right_tv);
		
		// 中间布局
		titleMiddleLayout = (LinearLayout) findViewById(R.id.title_middle_layout);
		
		viewPager = (WrapContentHeightViewPager) findViewById(R.id.viewPager);
		pointLayout = (LinearLayout) findViewById(R.id.point_layout);
		pointContentTv = (TextView) findViewById(R.id.point_content_tv);
		
		titleIv.setImageResource(R.drawable.top_bnt_back);
		//中间布局设置为可见
		titleMiddleLayout.setVisibility(View.VISIBLE);
		
		BaseActivity.isCanClickList = true;
		bouType=true;
		bouLeftTv.setText("美甲");
		bouRightTv.setText("店铺");
		
		// 等待动画
		AnimationDrawable animationDrawable = ResourceUtil.getDiyAnimateView(getApplicationContext());
		waitIv.setImageDrawable(animationDrawable);
		// The wait overlay stays up until the first list reply hides it; nothing in this class
		// shows it again.
		animationDrawable.start();
		
		// views must exist before setAdapter, because getCount reads its size as soon as the pager
		// asks.
		views = new ArrayList<View>();
		adapter = new MyPagerAdapter();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Lights only the dot at the new position. The caption comes from whichever
				// ranking list isShop selects, and the bounds and null checks keep the old caption
				// when the list is shorter than the dots.
				for (int i = 0; i < pointLayout.getChildCount(); i++) {
					if (i == position) {
						((ImageView) pointLayout.getChildAt(i)).setImageResource(R.drawable.point_select);
						if(isShop){
							if(tabShopRankList!=null&&position<tabShopRankList.size()&&tabShopRankList.get(position)!=null){
								pointContentTv.setText(tabShopRankList.get(position).getShopName());
							}
						}else{
							if(tabPatternRankList!=null&&position<tabPatternRankList.size()&&tabPatternRankList.get(position)!=null){
								pointContentTv.setText(tabPatternRankList.get(position).getPatternName());
							}
						}
					} else {
						((ImageView) pointLayout.getChildAt(i)).setImageResource(R.drawable.point);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		viewPager.setAdapter(adapter);
		
		list = new ArrayList<TabManicurePattern>();
		rankAdapter = new RankAdapter(RankActivity.this, list, sp);
		gv.setAdapter(rankAdapter);
		// BOTH enables pull-down to reload and pull-up for the next page;
		// getLoadingLayoutProxy(false, true) relabels only the end (pull-up) loading view.
		gv.setMode(PullToRefreshBase.Mode.BOTH);
		gv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		gv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");
		gv.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");
		gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// 下拉刷新
				page = 1;
				list.clear();
				rankAdapter.notifyDataSetChanged();
				// The list is emptied before the request, so the old rows go at once rather than
				// when the reply comes.
				BusinessSender.queryRankPatterns(sp.getString("UserId", null), "304", page, pageSize);
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// 上拉加载
				BusinessSender.queryRankPatterns(sp.getString("UserId", null), "304", page + 1, pageSize);
				
			}
		});
		
		shopList = new ArrayList<TabShop>();
		shopAdapter = new AroundShopAdapter(this, shopList);
		shopGv.setAdapter(shopAdapter);
		shopGv.setMode(PullToRefreshBase.Mode.BOTH);
		// Hidden at start because the pattern tab is the default.
		shopGv.setVisibility(View.GONE);
		shopGv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		shopGv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");
		shopGv.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");
		shopGv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// 下拉刷新
				page = 1;
				shopList.clear();
				shopAdapter.notifyDataSetChanged();
				BusinessSender.queryShops("310", page, pageSize);
				
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// 上拉加载
				BusinessSender.queryShops("310", page + 1, pageSize);
				
			}
		});
		shopGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(RankActivity.this, RankDetailActivity.class);
				// position indexes shopList directly, the same list the shop adapter was built on.
				intent.putExtra("ShopId", shopList.get(position).getShopId());
				
				startActivity(intent);
				
			}
			
		});
		
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Reloads only the grid now shown, from page 1; the header keeps its ranking data.
				page=1;
				if(isShop){
					shopList.clear();
					shopAdapter.notifyDataSetChanged();
					BusinessSender.queryShops("310", page, pageSize);
				}else{
					list.clear();
					rankAdapter.notifyDataSetChanged();
					BusinessSender.queryRankPatterns(sp.getString("UserId", null), "304", page, pageSize);
				}
			}
		};
		filter = new IntentFilter(FLUSH);
		// Unregistered in onDestroy; the EXIT_TO_HOME receiver below is paired the same way.
		this.registerReceiver(receiver, filter);      
		
		exitToHomeReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		exitToHomeFilter = new IntentFilter(EXIT_TO_HOME);
		this.registerReceiver(exitToHomeReceiver, exitToHomeFilter);      
		
		// Initial load of the first pattern page and the pattern ranking; both replies arrive
		// through excute.
		BusinessSender.queryRankPatterns(sp.getString("UserId", null), "304", page, pageSize);
		BusinessSender.queryPatternRank(sp.getString("UserId", null),"308");
		
		titleIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same reset as onBackPressed before closing the screen.
				BaseActivity.isCanClickList = true; 
				gv.setMode(PullToRefreshBase.Mode.BOTH);
				RankActivity.this.finish();
			}
		});
		
		bouLeftTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
					bouType=true;
					bouLeftTv.setBackgroundResource(R.drawable.bou_left_btn_click);
					bouRightTv.setBackgroundResource(R.drawable.bou_right_btn);
					bouLeftTv.setTextColor(Color.parseColor("#ffffff"));
					bouRightTv.setTextColor(Color.parseColor("#ff5b96"));
					
					BaseActivity.isCanClickList = true;

					order="";
					label = null;
					status = "";
				
					// page resets because both grids share it. The header is emptied and its dots
					// and caption are hidden until a ranking reply with at least one entry shows
					// them again.
					page = 1;
					isShop=false;
					gv.setVisibility(View.VISIBLE);
					shopGv.setVisibility(View.GONE);
					viewPager.setCurrentItem(0);
					viewPager.removeAllViews();
					pointContentTv.setVisibility(View.GONE);
					pointLayout.setVisibility(View.GONE);
					list.clear();
					rankAdapter.notifyDataSetChanged();
					BusinessSender.queryRankPatterns(sp.getString("UserId", null), "304", page, pageSize);
					// Grid and header are both refetched for the tab just chosen.
					BusinessSender.queryPatternRank(sp.getString("UserId", null),"308");

			}
		});
		
		bouRightTv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
					bouType=false;
					bouLeftTv.setBackgroundResource(R.drawable.bou_left_btn);
					bouRightTv.setBackgroundResource(R.drawable.bou_right_btn_click);
					bouLeftTv.setTextColor(Color.parseColor("#ff5b96"));
					bouRightTv.setTextColor(Color.parseColor("#ffffff"));
					BaseActivity.isCanClickList = true;

					order="";
					label = null;
					status = "";
				
					page = 1;
					// Mirrors the pattern tab with the shop grid, marks 310 and 309, and isShop
					// set to true.
					isShop=true;
					gv.setVisibility(View.GONE);
					shopGv.setVisibility(View.VISIBLE);
					viewPager.setCurrentItem(0);
					viewPager.removeAllViews();
					pointContentTv.setVisibility(View.GONE);
					pointLayout.setVisibility(View.GONE);
					shopList.clear();
					shopAdapter.notifyDataSetChanged();
					BusinessSender.queryShops("310", page, pageSize);
					BusinessSender.queryShopRank("309"); 

			}
		});
		
	}
	/**
	 * Returns the activity stored by the most recent onCreate; null if none has been created yet
	 * or it has been destroyed.
	 */
	public static RankActivity getInstance(){
		return rankActivity;
	}
	
	@Override
	public void excute(BusinessEntity businessEntity) {
		if (businessEntity.getCode().equals("QueryPatternsNewdone") && businessEntity.getMark().equals("304")) {// 款式列表
			// Stops the pull spinner first, whatever the reply holds.
			gv.onRefreshComplete();
			// Page 1 is asked only right after the list is reset, and replies come back in the order
			// asked, so a page-1 reply starts the list afresh: rows of an earlier query that came in
			// after the reset go with it.
			if (Integer.valueOf(1).equals(businessEntity.getPage())) {
				page = 1;
				list.clear();
			}
			// Missing or empty rows mean no further pages, so page stays as it was. The no-result
			// image shows only if the grid is still empty: a pull-up for page 3 with 24 rows
			// already loaded gets nothing, and the image stays hidden.
			if (businessEntity.getJsons() == null || businessEntity.getJsons().size() == 0) {
				toastUtils.makeText("已经到底了");
				if(list.size()==0){
					noResultIv.setVisibility(View.VISIBLE);
				}else{
					noResultIv.setVisibility(View.GONE);
				}
				waitLayout.setVisibility(View.GONE);
				
			} else {
				// Takes the reply's own page number, so the next pull-up continues after it.
				page = businessEntity.getPage();
				for (int i = 0; i < businessEntity.getJsons().size(); i++) {
					TabManicurePattern bodyinfo = gson.fromJson(businessEntity.getJsons().get(i), TabManicurePattern.class);
					
					list.add(bodyinfo);
				}
				toastUtils.makeText("加载完成");
				waitLayout.setVisibility(View.GONE);
				noResultIv.setVisibility(View.GONE);
			}
			// Runs for both outcomes, so a list cleared by a page-1 reply is redrawn even when no
			// rows came.
			rankAdapter.notifyDataSetChanged();
			
		}
		else if(businessEntity.getCode().equals("QueryPatternsNewdone") && businessEntity.getMark().equals("308")){ // 款式排行
			
			// Each ranking reply replaces the whole list; with null jsons it stays empty.
			if(tabPatternRankList==null){
				tabPatternRankList = new ArrayList<TabPatternRank>();
			}else{
				tabPatternRankList.clear();
			}
			TabPatternRank tabPatternRank;
			if (businessEntity.getJsons() != null)
			for (String response : businessEntity.getJsons()) {

				tabPatternRank = gson.fromJson(response, TabPatternRank.class);
				tabPatternRankList.add(tabPatternRank);

			}

			// Only a non-empty ranking rebuilds the header; otherwise the previous views and dots
			// stay as they were.
			if(tabPatternRankList!=null&&tabPatternRankList.size()>0){
				if(views==null){
					views = new ArrayList<View>();
				}else{
					views.clear();
				}
				for (int i = 0; i < tabPatternRankList.size(); i++) {
					RelativeLayout	adsLayout = (RelativeLayout) LayoutInflater.from(RankActivity.this).inflate(R.layout.rank_head, null);
					// 以位置作为 id，点击时取对应排行项
					adsLayout.setId(i);
						ImageView headBgTv = (ImageView) adsLayout.findViewById(R.id.head_bg_tv);
						ImageView bestIv = (ImageView) adsLayout.findViewById(R.id.best_iv);
						ImageView headIv = (ImageView) adsLayout.findViewById(R.id.head_iv);
						int width = ScreenSizeBean.getInstance().getScreenW();
						// Sizes derive from screen width and are capped at 400. With width 1080:
						// headWH is 337 (1080 / 3.2 = 337.5, truncated), cut is 507 and wh is 345.
						// With width 1440, headWH would be 450 and is capped to 400.
						int headWH = (int) (width / 3.2f);
						if(headWH>400){
							headWH = 400;
						}
						// The image name and size parameters are joined and Uri-encoded into one
						// path segment after the host.
						Picasso.with(RankActivity.this).load("http://images.cdn.example/" + Uri.encode(tabPatternRankList.get(i).getPatternImg() + "@" + headWH + "w" + "|" + (headWH / 2) + "-2ci.png")).into(headIv);
						int cut = (int) (width / 2.13f);
						Picasso.with(RankActivity.this).load("http://images.cdn.example/" + Uri.encode(tabPatternRankList.get(i).getPatternImg()+"@" + width + "w_300h_1e" + "|0-" + 127 + "-" + width + "-" + cut + "a" + "|30-30bl_-25b.jpg")).into(headBgTv);
				        int wh = (int) (width * 0.32f);
				        if(wh>400){
				        	wh = 400;
								}
				        Picasso.with(RankActivity.this).load("http://images.cdn.example/" + Uri.encode(tabPatternRankList.get(i).getLabelImg()+"@" +wh + "w" + ".png")).into(bestIv);
					
						// Set inside the loop, so the dots and caption become visible only when at
						// least one entry arrived.
						pointContentTv.setVisibility(View.VISIBLE);
						pointLayout.setVisibility(View.VISIBLE);
					
					headBgTv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							 // Reads the entry by the page's id at click time. The reply comes
							 // back as QueryPatternDetaildone and opens the detail screen.
							 BusinessSender.queryDiyPatternDetail(tabPatternRankList.get((adsLayout.getId())).getPatternId(), sp.getString("UserId", null),"336");
							
						}
					});
					views.add(adsLayout);
				}
				// Because getItemPosition returns POSITION_NONE, this makes the pager drop its
				// pages and re-create them from the new views.
				adapter.notifyDataSetChanged();
				pointLayout.removeAllViews();
				// One dot per page, with dot 0 selected and the caption set to entry 0.
				for (int i = 0; i < views.size(); i++) {
					ImageView pointIv = new ImageView(RankActivity.this);
					if (i == 0) {
						pointContentTv.setText(tabPatternRankList.get(i).getPatternName());
						pointIv.setImageResource(R.drawable.point_select);
					} else {
						pointIv.setImageResource(R.drawable.point);
					}
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.rightMargin = 12;
					pointIv.setLayoutParams(params);
					
					pointLayout.addView(pointIv);
				}
			}
		}else if (businessEntity.getCode().equals("QueryPatternDetaildone")) {
			// Builds the order from the first JSON row of the reply; this branch checks only the
			// code, not the mark.
			TabManicurePattern tabManicurePattern = gson.fromJson(businessEntity.getJsons().get(0), TabManicurePattern.class);
			// Carries the pattern with its type, pattern id and shop id, plus the stored user id,
			// to BoutiqueDetailActivity as a serializable extra named tabOrder.
			TabOrder tabOrder = new TabOrder();
			tabOrder.setPattern(tabManicurePattern);
			tabOrder.setType(tabManicurePattern.getType());
			tabOrder.setPattern(tabManicurePattern);
			tabOrder.setUserId(sp.getString("UserId", null));
			tabOrder.setPatternId(tabManicurePattern.getPatternId());
			tabOrder.setShopId(tabManicurePattern.getShopId());
			Intent intent = new Intent(RankActivity.this, BoutiqueDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("tabOrder", tabOrder);
			intent.putExtras(bundle);
			this.startActivity(intent);
		}else if(businessEntity.getCode().equals("QueryShopInfodone") && businessEntity.getMark().equals("309")){ // 店铺排行
			
			TabShopRank tabShopRank;
			if(tabShopRankList==null){
				tabShopRankList = new ArrayList<TabShopRank>();
			}else{
				tabShopRankList.clear();
			}
			if (businessEntity.getJsons() != null)
			for (String response : businessEntity.getJsons()) {

				tabShopRank = gson.fromJson(response, TabShopRank.class);
				tabShopRankList.add(tabShopRank);

			}

			// Same rebuild as the pattern header but with shop images, with bg_pic shown while
			// each image loads; these pages get no id or click listener.
			if(tabShopRankList!=null&&tabShopRankList.size()>0){
				if(views==null){
					views = new ArrayList<View>();
				}else{
					views.clear();
				}
				for (int i = 0; i < tabShopRankList.size(); i++) {
					RelativeLayout	adsLayout = (RelativeLayout) LayoutInflater.from(RankActivity.this).inflate(R.layout.rank_head, null);
						ImageView headBgTv = (ImageView) adsLayout.findViewById(R.id.head_bg_tv);
						ImageView bestIv = (ImageView) adsLayout.findViewById(R.id.best_iv);
						ImageView headIv = (ImageView) adsLayout.findViewById(R.id.head_iv);
						int width = ScreenSizeBean.getInstance().getScreenW();
						int headWH = (int) (width / 3.2f);
						if(headWH>400){
							headWH = 400;
						}
						
						Picasso.with(RankActivity.this).load("http://images.cdn.example/" + Uri.encode(tabShopRankList.get(i).getShopImg() + "@" + headWH + "w" + "|" + (headWH / 2) + "-2ci.png")).placeholder(R.drawable.bg_pic).into(headIv);
						int cut = (int) (width / 2.13f);
						Picasso.with(RankActivity.this).load("http://images.cdn.example/" + Uri.encode(tabShopRankList.get(i).getShopImg()+"@" + width + "w_300h_1e"+ "|0-"+ 127 + "-" + width + "-" + cut + "a" + "|30-30bl_-25b.jpg")).placeholder(R.drawable.bg_pic).into(headBgTv);
						int wh = (int) (width * 0.32f);
						if(wh>400){
							wh = 400;
							}
				        Picasso.with(RankActivity.this).load("http://images.cdn.example/" + Uri.encode(tabShopRankList.get(i).getLabelImg()+"@" +wh + "w" + ".png")).placeholder(R.drawable.bg_pic).into(bestIv);
					
						pointContentTv.setVisibility(View.VISIBLE);
						pointLayout.setVisibility(View.VISIBLE);
						
					views.add(adsLayout);
				}
				adapter.notifyDataSetChanged();
				pointLayout.removeAllViews();
				for (int i = 0; i < views.size(); i++) {
					ImageView pointIv = new ImageView(RankActivity.this);
					if (i == 0) {
						pointContentTv.setText(tabShopRankList.get(i).getShopName());
						pointIv.setImageResource(R.drawable.point_select);
					} else {
						pointIv.setImageResource(R.drawable.point);
					}
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.rightMargin = 12;
					pointIv.setLayoutParams(params);
					pointLayout.addView(pointIv);
				}
			}
		}else if(businessEntity.getCode().equals("QueryShopInfodone") && businessEntity.getMark().equals("310")){ // 店铺列表
			// Same paging rules as the 304 branch, applied to shopList and the shop grid.
			shopGv.onRefreshComplete();
			// Page 1 is asked only right after the list is reset, and replies come back in the order
			// asked, so a page-1 reply starts the list afresh: rows of an earlier query that came in
			// after the reset go with it.
			if (Integer.valueOf(1).equals(businessEntity.getPage())) {
				page = 1;
				shopList.clear();
			}
			if (businessEntity.getJsons() == null || businessEntity.getJsons().size() == 0) {
				toastUtils.makeText("已经到底了");
				if(shopList.size()==0){
					noResultIv.setVisibility(View.VISIBLE);
				}else{
					noResultIv.setVisibility(View.GONE);
				}
				
				waitLayout.setVisibility(View.GONE);
				
			} else {
				page = businessEntity.getPage();
				for (int i = 0; i < businessEntity.getJsons().size(); i++) {
					TabShop tabShop = gson.fromJson(businessEntity.getJsons().get(i), TabShop.class);
					shopList.add(tabShop);
				}
				toastUtils.makeText("加载完成");
				waitLayout.setVisibility(View.GONE);
				noResultIv.setVisibility(View.GONE);
			}
			shopAdapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public void onBackPressed() {
		// Same reset as the title back arrow before the default back handling closes the screen.
		BaseActivity.isCanClickList = true;
		gv.setMode(PullToRefreshBase.Mode.BOTH);
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skips the clear when a newer instance has already replaced the reference.
		if (rankActivity == this) {
			rankActivity = null;
		}
		// Both receivers are registered in onCreate, so each one is unregistered here.
		if (receiver != null && filter != null) {
			this.unregisterReceiver(receiver);
		}
		
		if (exitToHomeReceiver != null && exitToHomeFilter != null) {
			this.unregisterReceiver(exitToHomeReceiver);
		}
		
		if (headBgBitmap != null && !headBgBitmap.isRecycled()) {
			headBgBitmap.recycle();
			headBgBitmap = null;
		}
		if (headBitmap != null && !headBitmap.isRecycled()) {
			headBitmap.recycle();
			headBitmap = null;
		}
	}
	
	/**
	 * Serves pages straight from the activity's views list by index and keeps no list of its own.
	 */
	class MyPagerAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			return views.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its view, so identity is the match.
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page view is added to the container once; destroyItem removes the view returned
			// here, not the one now at that index.
			container.addView(views.get(position));
			return views.get(position);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view handed back by instantiateItem, not whatever views holds now at
			// that index.
			container.removeView((View) object);
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Forces every notifyDataSetChanged to discard and re-create all pages, because the
			// header views are replaced wholesale on each ranking reply.
			return POSITION_NONE;
		}
	}
	
}
