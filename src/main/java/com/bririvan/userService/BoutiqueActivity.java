/*
 * Shows a pull-to-refresh grid of manicure patterns in two modes. The boutique mode is filtered by
 * a label and sorted by the comprehensive, popularity or price tabs. The shop mode is filtered by
 * publish status and sort order, picked from two drop-down panels. Every filter change, tab
 * switch, pull-down or FLUSH broadcast resets page to 1, empties the list and sends a query
 * through BusinessSender, while a pull-up asks for page + 1. Replies come back through excute,
 * which turns JSON rows into BoutiqueBean items for the grid and fills the label list for the
 * choose panel; order, label, status_str, isShop and page are the query state every handler reads
 * and writes.
 */
package com.bririvan.userService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bririvan.userService.adapter.BoutiqueAdapter;
import com.bririvan.userService.bean.BoutiqueBean;
import com.bririvan.userService.util.ResourceUtil;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictLabel;
import com.mq.db.module.TabManicurePattern;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses sp, gson, toastUtils and isCanClickList from BaseActivity; excute is the override through
 * which query replies arrive.
 */
public class BoutiqueActivity extends BaseActivity {
	/**
	 * Action of the broadcast that reloads page 1 under the current filters; the receiver for it
	 * is registered in onCreate and unregistered in onDestroy.
	 */
	public static final String FLUSH = "flush";
	/**
	 * Holds the live instance for getInstance; set in onCreate and cleared in onDestroy.
	 */
	private static BoutiqueActivity boutiqueActivity;
	/**
	 * The handlers switch its mode between BOTH and DISABLED, and its enabled state, as panels
	 * open and close.
	 */
	private PullToRefreshGridView gv;
	private RelativeLayout bouLayout, chooseLayout, waitLayout, allLayout,
			orderLayout;
	private ImageView titleIv, titleEndIv, waitIv, priceIv;
	private TextView bouLeftTv, bouRightTv, comprehensiveTv, popularityTv,
			priceTv, orderTv, allTv;
	private LinearLayout titleMiddleLayout, shopLayout;
	/**
	 * Static and public, so its value outlives any one instance; true while the boutique tab is
	 * shown, and only then does the title-end button open the label panel.
	 */
	public static boolean bouType = true;
	// 是否是升序
	private boolean isPrice = true;
	// 精品服务列表
	private List<BoutiqueBean> list;
	/**
	 * Built over list in onCreate; each change to list in this class is followed by
	 * notifyDataSetChanged on it.
	 */
	private BoutiqueAdapter adapter;
	/**
	 * page is the last page the server answered with, not the next one to ask for: a pull-up
	 * requests page + 1 and excute stores the reply's page. An empty reply therefore leaves page
	 * unchanged, and the next pull-up asks for the same page again. Every request asks for 12
	 * rows.
	 */
	private int page = 1, pageSize = 12;
	private GridView chooseGv;
	// 是否正在刷新
	private boolean isRefreshing = false;
	// 按照什么方式排序
	private String order = "";
	// 搜索条件集合
	private List<DictLabel> chooseList = new ArrayList<DictLabel>();
	// 选中的搜索条件
	private DictLabel label = null;
	// 选中的发布条件
	private String status_str = "";
	// 是否是当前店铺
	private boolean isShop = false;
	// 刷新的广播
	private BroadcastReceiver receiver;
	// 刷新的Action
	private IntentFilter filter;
	// 所有的View
	private TextView allType1Tv, allType2Tv, allType3Tv, orderType1Tv,
			orderType2Tv, orderType3Tv;
	// 所有的被选中的图片
	private ImageView allTypeSelected1Tv, allTypeSelected2Tv,
			allTypeSelected3Tv, orderTypeSelected1Tv, orderTypeSelected2Tv,
			orderTypeSelected3Tv;
	//无结果的ImageView
	private ImageView noResultIv;
	// 搜索条件适配器
	private ArrayAdapter<DictLabel> chooseAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The static instance is published before super.onCreate, so getInstance returns this from
		// that point on.
		boutiqueActivity = this;
		super.onCreate(savedInstanceState);
		// Sends the string ping through TcpClient before the layout is inflated; nothing here
		// waits for an answer.
		TcpClient.sendMsg("ping");
		setContentView(R.layout.boutique);
		// 查找控件并引用
		gv = (PullToRefreshGridView) findViewById(R.id.gv);
		titleEndIv = (ImageView) findViewById(R.id.title_end_iv);
		titleIv = (ImageView) findViewById(R.id.title_iv);
		waitIv = (ImageView) findViewById(R.id.wait_iv);
		waitLayout = (RelativeLayout) findViewById(R.id.wait_layout);
		// 无结果展示
		noResultIv=(ImageView) findViewById(R.id.no_result_iv);
		bouLeftTv = (TextView) findViewById(R.id.bou_left_tv);
		bouRightTv = (TextView) findViewById(R.id.bou_right_tv);
		titleMiddleLayout = (LinearLayout) findViewById(R.id.title_middle_layout);
		bouLayout = (RelativeLayout) findViewById(R.id.bou_layout);
		comprehensiveTv = (TextView) findViewById(R.id.comprehensive_tv);
		popularityTv = (TextView) findViewById(R.id.popularity_tv);
		priceTv = (TextView) findViewById(R.id.price_tv);
		priceIv = (ImageView) findViewById(R.id.price_iv);
		chooseLayout = (RelativeLayout) findViewById(R.id.choose_layout);
		chooseGv = (GridView) findViewById(R.id.choose_gv);
		shopLayout = (LinearLayout) findViewById(R.id.shop_layout);
		orderTv = (TextView) findViewById(R.id.order_shop_tv);
		allTv = (TextView) findViewById(R.id.all_tv);
		allLayout = (RelativeLayout) findViewById(R.id.all_layout);
		allType1Tv = (TextView) findViewById(R.id.all_type1_tv);
		allType2Tv = (TextView) findViewById(R.id.all_type2_tv);
		allType3Tv = (TextView) findViewById(R.id.all_type3_tv);
		allTypeSelected1Tv = (ImageView) findViewById(R.id.all_type1_selected_tv);
		allTypeSelected2Tv = (ImageView) findViewById(R.id.all_type2_selected_tv);
		allTypeSelected3Tv = (ImageView) findViewById(R.id.all_type3_selected_tv);
		orderLayout = (RelativeLayout) findViewById(R.id.order_layout);
		orderType1Tv = (TextView) findViewById(R.id.order_type1_tv);
		orderType2Tv = (TextView) findViewById(R.id.order_type2_tv);
		orderType3Tv = (TextView) findViewById(R.id.order_type3_tv);
		orderTypeSelected1Tv = (ImageView) findViewById(R.id.order_type1_selected_tv);
		orderTypeSelected2Tv = (ImageView) findViewById(R.id.order_type2_selected_tv);
		orderTypeSelected3Tv = (ImageView) findViewById(R.id.order_type3_selected_tv);
		// 加载效果设置
		AnimationDrawable animationDrawable = ResourceUtil
				.getDiyAnimateView(getApplicationContext());
		// 给ImageView设置背景
		waitIv.setImageDrawable(animationDrawable);
		// An AnimationDrawable does not play until start is called; it stays visible inside
		// waitLayout until excute hides that layout on the first reply.
		animationDrawable.start();
		// 各种控件的初始化
		titleIv.setImageResource(R.drawable.top_bnt_back);
		titleEndIv.setImageResource(R.drawable.choose);
		titleMiddleLayout.setVisibility(View.VISIBLE);
		isCanClickList=true;
		// Reset here because bouType is static and may still hold false from an earlier instance
		// that was left on the shop tab.
		bouType = true;
		// The first item of each shop drop-down is marked selected to match the default empty
		// status_str and order.
		allTypeSelected1Tv.setImageResource(R.drawable.selected);
		orderTypeSelected1Tv.setImageResource(R.drawable.selected);
		// 设置数据源
		list = new ArrayList<BoutiqueBean>();
		adapter = new BoutiqueAdapter(this, list);
		gv.setAdapter(adapter);
		// 进行设置
		gv.setMode(Mode.BOTH);
		// 上拉时的字体
		gv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		// 刷新中的字体
		gv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");
		// 放手刷新的字体
		gv.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");
		// getLoadingLayoutProxy(false, true) above changes only the pull-up labels at the end of
		// the grid; the pull-down header keeps the library defaults. Both directions below pick
		// their query by isShop: the shop query with ShopId, order and status_str, or the boutique
		// query with order, label and UserId.
		gv.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			// Pull-down starts over from page 1. The list is cleared and the grid notified before
			// the request goes out.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// 下拉时,清空列表
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				if (isShop) {
					// 发送加载商铺当中的美甲精品
					BusinessSender.queryPatternByShop(
							sp.getString("ShopId", ""), order, status_str, page,
							pageSize, null);
				} else {
					// 发送查询美甲精品的请求
					BusinessSender.queryPatternsNew(order, label, "",
							sp.getString("UserId", null), page, pageSize, null);
				}
			}

			// Changes neither page nor the list; the rows of page + 1 are appended when excute
			// gets the reply and stores its page number. With page 1 loaded, a pull-up asks for
			// page 2.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// 上拉加载，判断当前的类型
				if (isShop) {
					// 发送加载商铺当中的美甲精品
					BusinessSender.queryPatternByShop(
							sp.getString("ShopId", ""), order, status_str,
							page + 1, pageSize, null);
				} else {
					// 发送查询美甲精品的请求
					BusinessSender.queryPatternsNew(order, label, "",
							sp.getString("UserId", null), page + 1, pageSize,
							null);
				}
			}
		});
		// 定义刷新界面的广播
		receiver = new BroadcastReceiver() {

			// Does the same reset as a pull-down: page 1, empty list, then the shop or boutique
			// query chosen by isShop with the current filters.
			@Override
			public void onReceive(Context context, Intent intent) {
				// 收到广播,刷新界面
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				if (isShop) {
					// 发送加载商铺当中的美甲精品
					BusinessSender.queryPatternByShop(
							sp.getString("ShopId", ""), order, status_str, page,
							pageSize, null);
				} else {
					// 发送查询美甲精品的请求
					BusinessSender.queryPatternsNew(order, label, "",
							sp.getString("UserId", null), page, pageSize, null);
				}
			}
		};
		// 刷新的Action
		filter = new IntentFilter(FLUSH);
		// 注册广播
		registerReceiver(receiver, filter);
		// 发送查询美甲精品的请求
		BusinessSender.queryPatternsNew("", null, "",
				sp.getString("UserId", null), page, pageSize, null);
		// 发送加载搜索条件的请求
		BusinessSender.loadLabel(null, "11");
		// Acts like onBackPressed: an open choose, all or order panel is closed and the grid
		// re-enabled first, and only with no panel open does it finish the activity.
		titleIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(chooseLayout.getVisibility()==View.VISIBLE||allLayout.getVisibility()==View.VISIBLE||orderLayout.getVisibility()==View.VISIBLE){
					//事件子View进行点击处理
					chooseLayout.setVisibility(View.GONE);
					allLayout.setVisibility(View.GONE);
					orderLayout.setVisibility(View.GONE);
					//listview可点击
					gv.setEnabled(true);
					//设置可以点击监听
					isCanClickList = true;
					//设置模式
					gv.setMode(Mode.BOTH);
					return;
				}
				//父界面关闭
				finish();
			}
		});
		// Acts only on the boutique tab, where it toggles the label panel. While the panel is
		// open, the grid is disabled and its pull modes are turned off, so it cannot refresh
		// underneath.
		titleEndIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bouType) {
					if (chooseLayout.getVisibility() == View.VISIBLE) {
						chooseLayout.setVisibility(View.GONE);
						gv.setEnabled(true);
						isCanClickList = true;
						//设置模式
						gv.setMode(Mode.BOTH);
					} else {
						chooseLayout.setVisibility(View.VISIBLE);
						// 让listview禁止点击
						gv.setEnabled(false);
						//设置不可点击监听
						isCanClickList = false;
						//设置模式
						gv.setMode(Mode.DISABLED);
						// A new ArrayAdapter is built over chooseList each time the panel opens,
						// so it shows whatever labels excute has put there by then, starting with
						// the 全部 entry.
						chooseAdapter = new ArrayAdapter<DictLabel>(
								BoutiqueActivity.this,
								R.layout.boutique_search_item, chooseList);
						chooseGv.setAdapter(chooseAdapter);
						// The transparent selector hides the default press highlight; the tapped
						// cell gets choose_click as its background instead.
						chooseGv.setSelector(new ColorDrawable(
								Color.TRANSPARENT));
						chooseGv.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// 点击子项时
								view.setBackgroundResource(
										R.drawable.choose_click);
								// 让listview可以点击
								chooseLayout.setVisibility(View.GONE);
								gv.setEnabled(true);
								gv.setMode(Mode.BOTH);
								isCanClickList = true;
								// The picked label applies to a fresh page 1 with the current
								// order. The 全部 entry has a null labelId, so picking it sets label
								// to null and drops the label filter.
								page = 1;
								list.clear();
								adapter.notifyDataSetChanged();
								// 搜索条件
								label = chooseList.get(position).getLabelId() == null ? null
										: chooseList.get(position);
								// 发送修改搜索条件的请求
								BusinessSender.queryPatternsNew(order, label,
										"", sp.getString("UserId", null), page,
										pageSize, null);
							}
						});
					}
				}
			}
		});
		// 精品标题的左按钮被点击
		bouLeftTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching to the boutique tab resets order, label, status_str and page and sets
				// isShop false. Pull and broadcast refreshes then send queryPatternsNew.
				bouType = true;
				bouLeftTv.setBackgroundResource(R.drawable.bou_left_btn_click);
				bouRightTv.setBackgroundResource(R.drawable.bou_right_btn);
				titleEndIv.setImageResource(R.drawable.choose);
				bouLeftTv.setTextColor(Color.parseColor("#ffffff"));
				bouRightTv.setTextColor(Color.parseColor("#ff5b96"));
				bouLayout.setVisibility(View.VISIBLE);
				shopLayout.setVisibility(View.GONE);
				chooseLayout.setVisibility(View.GONE);
				allLayout.setVisibility(View.GONE);
				orderLayout.setVisibility(View.GONE);
				//listview可点击
				gv.setEnabled(true);
				//设置可以点击监听
				isCanClickList = true;
				//刷新当前的精品
				order = "";
				label = null;
				status_str = "";
				page = 1;
				isShop = false;
				gv.setMode(Mode.BOTH);
				list.clear();
				adapter.notifyDataSetChanged();
				//发送刷新的请求
				BusinessSender.queryPatternsNew(order, label, "", sp
						.getString("UserId", null), page, pageSize, null);
			}
		});
		// 精品标题的右按钮被点击
		bouRightTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching to the shop tab sets isShop true, so every refresh from here on sends
				// queryPatternByShop with the stored ShopId; order and status_str go back to
				// empty.
				bouType = false;
				bouLeftTv.setBackgroundResource(R.drawable.bou_left_btn);
				bouRightTv
						.setBackgroundResource(R.drawable.bou_right_btn_click);
				titleEndIv.setImageResource(R.drawable.plus);
				bouLeftTv.setTextColor(Color.parseColor("#ff5b96"));
				bouRightTv.setTextColor(Color.parseColor("#ffffff"));
				bouLayout.setVisibility(View.GONE);
				shopLayout.setVisibility(View.VISIBLE);
				chooseLayout.setVisibility(View.GONE);
				allLayout.setVisibility(View.GONE);
				orderLayout.setVisibility(View.GONE);
				//listview可点击
				gv.setEnabled(true);
				//设置可以点击监听
				isCanClickList = true;
				//刷新当前的精品
				order = "";
				label = null;
				status_str = "";
				page = 1;
				isShop = true;
				gv.setMode(Mode.BOTH);
				list.clear();
				adapter.notifyDataSetChanged();
				//发送刷新的请求
				BusinessSender.queryPatternByShop(sp.getString("ShopId", ""),
						order, status_str, page, pageSize, null);
			}
		});
		// 精品标题的综合被点击
		comprehensiveTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The three boutique tabs differ only in the order string they send: empty for
				// comprehensive, orders desc for popularity, and price asc or price desc for
				// price. Each one keeps the current label and restarts at page 1.
				comprehensiveTv
						.setBackgroundResource(R.drawable.rob_menu_select);
				popularityTv.setBackgroundResource(R.drawable.rob_menu);
				priceTv.setBackgroundResource(R.drawable.rob_menu);
				priceIv.setImageResource(R.drawable.price_normal);
				comprehensiveTv.setTextColor(Color.parseColor("#ed3470"));
				popularityTv.setTextColor(Color.parseColor("#000000"));
				priceTv.setTextColor(Color.parseColor("#000000"));
				list.clear();
				adapter.notifyDataSetChanged();
				order = "";
				page = 1;
				// 发送重新加载的请求
				BusinessSender.queryPatternsNew(order, label, "",
						sp.getString("UserId", null), page, pageSize, null);
			}
		});
		// 精品标题的人气被点击
		popularityTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				comprehensiveTv.setBackgroundResource(R.drawable.rob_menu);
				popularityTv
						.setBackgroundResource(R.drawable.rob_menu_select);
				priceTv.setBackgroundResource(R.drawable.rob_menu);
				priceIv.setImageResource(R.drawable.price_normal);
				comprehensiveTv.setTextColor(Color.parseColor("#000000"));
				popularityTv.setTextColor(Color.parseColor("#ed3470"));
				priceTv.setTextColor(Color.parseColor("#000000"));
				list.clear();
				adapter.notifyDataSetChanged();
				order = "orders desc";
				page = 1;
				// 发送重新加载的请求
				BusinessSender.queryPatternsNew(order, label, "",
						sp.getString("UserId", null), page, pageSize, null);
			}
		});
		// 精品标题的价格被点击
		priceTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				comprehensiveTv.setBackgroundResource(R.drawable.rob_menu);
				popularityTv.setBackgroundResource(R.drawable.rob_menu);
				priceTv.setBackgroundResource(R.drawable.rob_menu_select);
				comprehensiveTv.setTextColor(Color.parseColor("#000000"));
				popularityTv.setTextColor(Color.parseColor("#000000"));
				priceTv.setTextColor(Color.parseColor("#ed3470"));
				// 改为反序
				isPrice = !isPrice;
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				if (isPrice) {
					priceIv.setImageResource(R.drawable.price_high);
					order = "price asc";
				} else {
					priceIv.setImageResource(R.drawable.price_low);
					order = "price desc";
				}
				// 发送查询美甲精品的请求
				BusinessSender.queryPatternsNew(order, label, "",
						sp.getString("UserId", null), page, pageSize, null);
			}
		});
		// 我的店铺中的排序被点击
		orderTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The order and all buttons open panels that exclude each other: opening one hides
				// the other. They disable the grid and isCanClickList but leave its pull mode as
				// it was.
				orderTv.setBackgroundResource(R.drawable.rob_menu_select);
				allTv.setBackgroundResource(R.drawable.rob_menu);
				orderTv.setTextColor(Color.parseColor("#ed3470"));
				allTv.setTextColor(Color.parseColor("#000000"));
				// 显示或者隐藏
				if(orderLayout.getVisibility()==View.VISIBLE){
					orderLayout.setVisibility(View.GONE);
					//listview可点击
					gv.setEnabled(true);
					//设置可以点击监听
					isCanClickList = true;
				}else{
					orderLayout.setVisibility(View.VISIBLE);
					allLayout.setVisibility(View.GONE);
					//listview不可点击
					gv.setEnabled(false);
					//设置不可点击监听
					isCanClickList = false;
				}
			}
		});
		// 我的店铺中的全部被点击
		allTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				orderTv.setBackgroundResource(R.drawable.rob_menu);
				allTv.setBackgroundResource(R.drawable.rob_menu_select);
				orderTv.setTextColor(Color.parseColor("#000000"));
				allTv.setTextColor(Color.parseColor("#ed3470"));
				// 显示或者隐藏
				if(allLayout.getVisibility()==View.VISIBLE){
					allLayout.setVisibility(View.GONE);
					//listview可点击
					gv.setEnabled(true);
					//设置可以点击监听
					isCanClickList = true;
				}else{
					allLayout.setVisibility(View.VISIBLE);
					orderLayout.setVisibility(View.GONE);
					//listview不可点击
					gv.setEnabled(false);
					//设置不可点击监听
					isCanClickList = false;
				}
			}
		});
		//设置三个状态分别被点击
		allType1Tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each status item sets status_str (empty for all, D with the all_release text, E
				// with the all_unpublished text), then reloads page 1 of the shop list with the
				// current order.
				allTypeSelected1Tv.setImageResource(R.drawable.selected);
				allTypeSelected2Tv.setImageResource(0);
				allTypeSelected3Tv.setImageResource(0);
				allTv.setText(R.string.all);
				allLayout.setVisibility(View.GONE);
				//listview可点击
				gv.setEnabled(true);
				//设置可以点击监听
				isCanClickList = true;
				page=1;
				status_str="";
				list.clear();
				adapter.notifyDataSetChanged();
				// 发送去服务器获取自己的美甲精品请求
				BusinessSender.queryPatternByShop(sp.getString("ShopId", ""),
						order, status_str, page, pageSize, null);
			}
		});
		allType2Tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				allTypeSelected1Tv.setImageResource(0);
				allTypeSelected2Tv.setImageResource(R.drawable.selected);
				allTypeSelected3Tv.setImageResource(0);
				allTv.setText(R.string.all_release);
				allLayout.setVisibility(View.GONE);
				//listview可点击
				gv.setEnabled(true);
				//设置可以点击监听
				isCanClickList = true;
				page=1;
				status_str="D";
				list.clear();
				adapter.notifyDataSetChanged();
				// 发送去服务器获取自己的美甲精品请求
				BusinessSender.queryPatternByShop(sp.getString("ShopId", ""),
						order, status_str, page, pageSize, null);
			}
		});
		allType3Tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				allTypeSelected1Tv.setImageResource(0);
				allTypeSelected2Tv.setImageResource(0);
				allTypeSelected3Tv.setImageResource(R.drawable.selected);
				allTv.setText(R.string.all_unpublished);
				allLayout.setVisibility(View.GONE);
				//listview可点击
				gv.setEnabled(true);
				//设置可以点击监听
				isCanClickList = true;
				page=1;
				status_str="E";
				list.clear();
				adapter.notifyDataSetChanged();
				// 发送去服务器获取自己的美甲精品请求
				BusinessSender.queryPatternByShop(sp.getString("ShopId", ""),
						order, status_str, page, pageSize, null);
			}
		});
		//设置三个状态的排序方式分别被点击
		orderType1Tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each sort item sets order to empty, orders desc or price desc (this panel has no
				// ascending price) and reloads page 1 of the shop list, keeping the current
				// status_str.
				orderTypeSelected1Tv.setImageResource(R.drawable.selected);
				orderTypeSelected2Tv.setImageResource(0);
				orderTypeSelected3Tv.setImageResource(0);
				orderTv.setText(R.string.comprehensive_order);
				orderLayout.setVisibility(View.GONE);
				//listview可点击
				gv.setEnabled(true);
				//设置可以点击监听
				isCanClickList = true;
				page=1;
				order="";
				list.clear();
				adapter.notifyDataSetChanged();
				// 发送去服务器获取自己的美甲精品请求
				BusinessSender.queryPatternByShop(sp.getString("ShopId", ""),
						order, status_str, page, pageSize, null);
			}
		});
		orderType2Tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				orderTypeSelected1Tv.setImageResource(0);
				orderTypeSelected2Tv.setImageResource(R.drawable.selected);
				orderTypeSelected3Tv.setImageResource(0);
				orderTv.setText(R.string.popularity_order);
				orderLayout.setVisibility(View.GONE);
				//listview可点击
				gv.setEnabled(true);
				//设置可以点击监听
				isCanClickList = true;
				page=1;
				order="orders desc";
				list.clear();
				adapter.notifyDataSetChanged();
				// 发送去服务器获取自己的美甲精品请求
				BusinessSender.queryPatternByShop(sp.getString("ShopId", ""),
						order, status_str, page, pageSize, null);
			}
		});
		orderType3Tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				orderTypeSelected1Tv.setImageResource(0);
				orderTypeSelected2Tv.setImageResource(0);
				orderTypeSelected3Tv.setImageResource(R.drawable.selected);
				orderTv.setText(R.string.price_order);
				orderLayout.setVisibility(View.GONE);
				//listview可点击
				gv.setEnabled(true);
				//设置可以点击监听
				isCanClickList = true;
				page=1;
				order="price desc";
				list.clear();
				adapter.notifyDataSetChanged();
				// 发送去服务器获取自己的美甲精品请求
				BusinessSender.queryPatternByShop(sp.getString("ShopId", ""),
						order, status_str, page, pageSize, null);
			}
		});
	}

	// 返回当前对象
	public static BoutiqueActivity getInstance() {
		// Null before onCreate has run and after onDestroy has cleared it; when two instances
		// exist it points at the one created last, unless that one was destroyed.
		return boutiqueActivity;
	}

	/**
	 * Replies are told apart by their code string; any code other than QueryPatternsNewdone and
	 * LoadLabeldone is ignored. The label branch further checks mark 11, the mark sent with
	 * loadLabel in onCreate.
	 */
	@Override
	public void excute(BusinessEntity business) {
		if (business.getCode().equals("QueryPatternsNewdone")) {
			// 获取完成
			gv.onRefreshComplete();
			// Page 1 is asked only right after the list is reset, and replies come back in the order
			// asked, so a page-1 reply starts the list afresh: rows of an earlier query that came in
			// after the reset go with it.
			if (Integer.valueOf(1).equals(business.getPage())) {
				page = 1;
				list.clear();
			}
			// 检查是否取到数据
			if (business.getJsons() == null
					|| business.getJsons().size() == 0) {
				// 没有取到数据,提示客户
				toastUtils.makeText("已经到底了");
				//判断list的大小
				if (list.size() == 0) {
					// The no-result image shows only when the list is still empty after an empty
					// reply, so a pull-up that runs past the last page keeps the rows already
					// shown.
					noResultIv.setVisibility(View.VISIBLE);
				}else{
					noResultIv.setVisibility(View.GONE);
				}
				// 隐藏正在加载的布局
				waitLayout.setVisibility(View.GONE);
			} else {
				// 取到数据，更新界面
				page = business.getPage();
				// page follows the reply, so after a page-3 reply the next pull-up asks for page
				// 4. Each JSON string is parsed by gson into a TabManicurePattern and copied into
				// a new BoutiqueBean. A null price or one whose float value is 0 shows as ¥0; any
				// other price is appended to ¥ in its string form.
				for (String json : business.getJsons()) {
					// 数据封装到实体类中
					TabManicurePattern manicurePattern = gson.fromJson(json,
							TabManicurePattern.class);
					// 构造适配器需要的实体类
					BoutiqueBean bean = new BoutiqueBean();
					// 店铺
					bean.setShopName(manicurePattern.getPatternName());
					// 价格
					if (manicurePattern.getPrice() == null
							|| manicurePattern.getPrice().floatValue() == 0) {
						// 没有价格
						bean.setPrice("¥0");
					} else {
						// 显示价格
						bean.setPrice("¥" + manicurePattern.getPrice());
					}
					// 多少人做过
					bean.setNum(manicurePattern.getOrders() + "人做过");
					// 图片路径
					bean.setImgPath(manicurePattern.getImageUrl());
					bean.setPatternId(manicurePattern.getPatternId());
					// 添加数据
					list.add(bean);
				}
				// This toast shows on every non-empty reply, pull-up pages included. The wait and
				// no-result views are both hidden because rows now exist.
				toastUtils.makeText("加载完成");
				// 隐藏正在加载的布局
				waitLayout.setVisibility(View.GONE);
				//假如有数据则隐藏
				noResultIv.setVisibility(View.GONE);
			}
			// 更新界面
			adapter.notifyDataSetChanged();
		} else if (business.getCode().equals("LoadLabeldone")) {
			// 判断type
			if (business.getMark().equals("11")) {
				// 创建对象
				if (chooseList == null) {
					// 创建
					chooseList = new ArrayList<DictLabel>();
				} else {
					// 清空
					chooseList.clear();
				}
				// 为集合添加数据
				DictLabel dictLabel = new DictLabel();
				// 第一个默认全部
				dictLabel.setLabelId(null);
				dictLabel.setLabelName("全部");
				chooseList.add(dictLabel);
				// 循环遍历
				if (business.getJsons() != null) {
					// A reply without jsons leaves only the 全部 entry. chooseList is cleared in
					// place rather than replaced, so it stays the same list any ArrayAdapter built
					// over it holds.
					for (String json : business.getJsons()) {
						// 转为实体类
						DictLabel entity = gson.fromJson(json, DictLabel.class);
						chooseList.add(entity);
					}
				}
			}
		}
	}

	/**
	 * Back closes an open panel and re-enables the grid with both pull modes first; the default
	 * back handling runs only when no panel is open.
	 */
	@Override
	public void onBackPressed() {
		//判断当前是否有子View被打开
		if(chooseLayout.getVisibility()==View.VISIBLE||allLayout.getVisibility()==View.VISIBLE||orderLayout.getVisibility()==View.VISIBLE){
			//事件子View进行点击处理
			chooseLayout.setVisibility(View.GONE);
			allLayout.setVisibility(View.GONE);
			orderLayout.setVisibility(View.GONE);
			//listview可点击
			gv.setEnabled(true);
			//设置可以点击监听
			isCanClickList = true;
			//设置模式
			gv.setMode(Mode.BOTH);
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Activity销毁时调用，这时要取消刷新界面的这个广播
		super.onDestroy();
		// Cleared only while it still points at this instance, so destroying an older instance
		// does not wipe the reference to a newer one.
		if (boutiqueActivity == this) {
			boutiqueActivity = null;
		}
		// receiver and filter are both set in onCreate just before registerReceiver, so the check
		// passes whenever registration was reached.
		if (receiver != null && filter != null) {
			// 注册广播过后再取消
			unregisterReceiver(receiver);
		}
		// System.gc is only a request; the runtime may run a collection later or not at all.
		System.gc();
	}
}
