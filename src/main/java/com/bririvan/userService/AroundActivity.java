/*
 * Lets the user browse shops and patterns in two pull-to-refresh grids, both filled page by page
 * from asynchronous BusinessSender requests. Each request carries a mark: 311 for patterns, 312
 * for the shop list, 313 for nearby shops and 301 for filter labels. Replies come back through
 * excute, which matches on code and mark, parses the JSON rows into the matching list and
 * refreshes its adapter. Taps, pulls and a FLUSH broadcast all follow the same pattern: they
 * change the shared query state (page, order, label, search text, isShop, isNearBy), clear the
 * list and send a fresh request.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bririvan.userService.adapter.AroundAdapter;
import com.bririvan.userService.adapter.AroundShopAdapter;
import com.bririvan.userService.util.GeoInfoListener;
import com.bririvan.userService.util.OtherUtil;
import com.bririvan.userService.util.ResourceUtil;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictLabel;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabShop;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Screen state lives in instance fields that the listeners in onCreate and the reply handler
 * excute share; all of them run on the UI thread, so they are read and written without locking.
 */
public class AroundActivity extends BaseActivity {

	/**
	 * Read by the title-end button: when true, that button opens the pattern label chooser; when
	 * false, it toggles the shop search box. onCreate resets it to false on every creation.
	 */
	public  static boolean bouType = false; // false时显示门店
	private TextView popularityTv; // 人气
	private TextView priceTv; // 价格
	private ImageView priceIv;
	/**
	 * Holds the direction of the last price sort. It starts true, and the price tap flips it
	 * before use, so the first tap sorts descending and the second ascending.
	 */
	private boolean isPrice = true; // true为升序，false为降序

	private TextView orderPopularityTv;
	private TextView orderStarTv;
	private TextView orderNearTv;

	private GridView chooseGv; // 详情
	private PullToRefreshGridView bouGv;// 商品
	private PullToRefreshGridView shopGv;// 门店
	private RelativeLayout shopLayout;
	private RelativeLayout chooseLayout;
	private RelativeLayout bouLayout;
	private RelativeLayout waitLayout;
	private ImageView noResultIv;
	private TextView titleTv; // 标题TextView
	private ImageView titleEndIv; // 标题右边的iv
	private ImageView titleIv; // 返回按钮
	private EditText searchEt; // 输入关键字
	private ImageView diySearchIconIv;
	private ImageView waitIv; // 等待iv

	private List<DictLabel> chooseList = new ArrayList<DictLabel>();// 详情集合
	private List<TabManicurePattern> bouList;// 商品集合
	private List<TabShop> shopList;// 门店集合

	private ArrayAdapter<DictLabel> chooseAdapter;// 详情adapter
	private AroundShopAdapter shopAdapter;
	private AroundAdapter bouAdapter;// 商品适配器

	/**
	 * One page counter serves both grids; pull-up asks for page + 1, and the counter only moves
	 * when a reply carries rows, so an empty last page does not advance it.
	 */
	private int page = 1;
	private int pageSize = 12;
	/**
	 * Passed as the sort expression to pattern and shop queries; the empty string is what the
	 * first load and the nearby query send.
	 */
	private String order = "";
	/**
	 * Pattern filter label; null means unfiltered, which is also what the "全部" chooser entry
	 * yields.
	 */
	private DictLabel label = null;
	private String status = "";

	/**
	 * Most recently created instance, exposed through getInstance; onDestroy clears it only when
	 * it still points at the instance being destroyed.
	 */
	private static AroundActivity aroundActivity;

	private BroadcastReceiver receiver;
	private IntentFilter filter;

	private BroadcastReceiver exitToHomeReceiver;
	private IntentFilter exitToHomeFilter;
	/**
	 * Broadcast action that makes this screen reload page 1 of whichever list isShop selects.
	 */
	public final static String FLUSH = "flush";

	/**
	 * Starts false and becomes true once one of the three shop sort tabs is tapped; only the FLUSH
	 * receiver reads it.
	 */
	private boolean isShop = false;// 判断当前点击的是商品还是门店
	/**
	 * When true, the shop grid shows the location-based 313 query, which has no further pages, so
	 * pull-up just ends the refresh.
	 */
	private boolean isNearBy = false;

	/**
	 * Returns null before the first onCreate and after that instance is destroyed, so callers must
	 * check for null.
	 */
	public static AroundActivity getInstance() {
		return aroundActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so getInstance already returns this instance while the
		// base class sets itself up.
		aroundActivity = this;
		super.onCreate(savedInstanceState);
		TcpClient.sendMsg("ping");
		setContentView(R.layout.around);

		shopGv = (PullToRefreshGridView) findViewById(R.id.shop_gv);
		bouGv = (PullToRefreshGridView) findViewById(R.id.gv);
		
		titleEndIv = (ImageView) findViewById(R.id.title_end_iv);
		titleIv = (ImageView) findViewById(R.id.title_iv);
		
		diySearchIconIv = (ImageView) findViewById(R.id.diy_search_icon);
		searchEt = (EditText) findViewById(R.id.diy_search);
		waitIv = (ImageView) findViewById(R.id.wait_iv);
		waitLayout = (RelativeLayout) findViewById(R.id.wait_layout);
		noResultIv = (ImageView) findViewById(R.id.no_result_iv);
		titleTv = (TextView) findViewById(R.id.title_tv);
		bouLayout = (RelativeLayout) findViewById(R.id.layout);
		
		orderPopularityTv = (TextView) findViewById(R.id.order_popularity_tv);
		orderStarTv = (TextView) findViewById(R.id.order_star_tv);
		orderNearTv = (TextView) findViewById(R.id.order_near_tv);
		
		popularityTv = (TextView) findViewById(R.id.popularity_tv);
		priceTv = (TextView) findViewById(R.id.price_tv);
		priceIv = (ImageView) findViewById(R.id.price_iv);
		chooseLayout = (RelativeLayout) findViewById(R.id.choose_layout);
		chooseGv = (GridView) findViewById(R.id.choose_gv);
		shopLayout = (RelativeLayout) findViewById(R.id.shop_layout);
		
		// The loading animation runs from creation and is hidden when the first 311, 312 or 313
		// reply arrives, whether or not it holds rows.
		AnimationDrawable drawable = ResourceUtil
				.getDiyAnimateView(getApplicationContext());
		waitIv.setImageDrawable(drawable);
		drawable.start();

		titleIv.setImageResource(R.drawable.top_bnt_back);
		titleEndIv.setImageResource(R.drawable.diy_search);

		// isCanClickList is inherited from BaseActivity; it is set false while the label chooser
		// covers the grid and true again when the chooser closes.
		isCanClickList = true;
		bouType = false;

		// The shop grid is the one shown at start, matching the first shop query sent at the end
		// of onCreate.
		bouGv.setVisibility(View.GONE);// 默认显示门店
		shopGv.setVisibility(View.VISIBLE);
		titleTv.setText("品牌专栏");

		bouList = new ArrayList<TabManicurePattern>();

		bouAdapter = new AroundAdapter(this, bouList, sp);
		bouGv.setAdapter(bouAdapter);
		// BOTH enables pull-down (reload page 1) and pull-up (next page); the chooser switches it
		// to DISABLED while open.
		bouGv.setMode(Mode.BOTH);
		// The (false, true) proxy targets only the bottom, pull-up loading layout, so these labels
		// apply to loading more rows.
		bouGv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		bouGv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");
		bouGv.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");

		bouGv.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Reset the page and clear the list before the request, so the old rows go at once
				// rather than when the reply comes.
				page = 1;
				bouList.clear();
				bouAdapter.notifyDataSetChanged();
				// The reply to this page-1 request is handled in excute under mark 311.
				BusinessSender.queryAroundPatterns(order, label, searchEt.getText().toString(), page, pageSize,
						"311");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				 // page itself is not incremented here; excute sets it from the reply. For
				 // example, with page 2 shown this asks for 3, and an empty reply leaves page at
				 // 2, so the next pull-up asks for 3 again.
				 BusinessSender.queryAroundPatterns(order, label, searchEt.getText().toString(), page + 1, pageSize,
							"311");
			}
		});
		
		// **********************************

		shopList = new ArrayList<TabShop>();
		
		
		shopAdapter = new AroundShopAdapter(this, shopList);
		shopGv.setAdapter(shopAdapter);
		shopGv.setMode(Mode.BOTH);
		shopGv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		shopGv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");
		shopGv.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");

		shopGv.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Same reset-before-request order as the pattern grid, so the old shop rows
				// disappear at once.
				page = 1;
				shopList.clear();
				shopAdapter.notifyDataSetChanged();
				if (isNearBy) {
					// Locale.US forces a dot as the decimal separator under any device locale, and
					// %.6f keeps six decimals; for example, a longitude of 121.4737 is sent as
					// "121.473700".
					BusinessSender.queryBandNearByShops(String.format(Locale.US, "%.6f", GeoInfoListener.location.getLongitude()),
							String.format(Locale.US, "%.6f", GeoInfoListener.location.getLatitude()), page, pageSize,
							"313");
				} else {
					BusinessSender.queryAroundShop(order, searchEt.getText().toString(), page, pageSize,
							"312");
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// The nearby query is only ever sent for page 1, so a pull-up only closes the
				// loading footer.
				if (isNearBy) {
					shopGv.onRefreshComplete();
				} else {
					BusinessSender.queryAroundShop(order, searchEt.getText().toString(), page + 1, pageSize,
							"312");
				}
			}
		});
		
		shopGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent shopDetailIntent = new Intent(AroundActivity.this,
						ShopDetailActivity.class);
				// position indexes straight into shopList, so the adapter's rows must stay in the
				// same order as shopList.
				shopDetailIntent.putExtra("ShopId", shopList.get(position)
						.getShopId());
				startActivity(shopDetailIntent);
			}
		});

		// ****************************
		
		
		// 注册接收刷新的广播
		receiver = new BroadcastReceiver() {
			// Reloads page 1 with the current order, label and search text; the list is cleared
			// first so stale rows do not stay on screen while the request is in flight.
			public void onReceive(Context context, Intent intent) {
				page = 1;
				if (isShop) {
					shopList.clear();
					shopAdapter.notifyDataSetChanged();
					BusinessSender.queryAroundShop(order, searchEt.getText()
							.toString(), page, pageSize,
							"312");
				} else {
					bouList.clear();
					bouAdapter.notifyDataSetChanged();
					BusinessSender.queryAroundPatterns(order, label, searchEt
							.getText().toString(), page, pageSize,
							"311");
				}
			}
		};

		// Both receivers are registered here and unregistered in onDestroy; each receiver object
		// must stay the same for unregisterReceiver to find it.
		filter = new IntentFilter(FLUSH);
		registerReceiver(receiver, filter);

		// ******************************************************************

		// 注册接收退出到首页的广播
		exitToHomeReceiver = new BroadcastReceiver() {
			// EXIT_TO_HOME comes from BaseActivity; any sender of that action closes this screen.
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};

		// The filter matches only the EXIT_TO_HOME action.
		exitToHomeFilter = new IntentFilter(EXIT_TO_HOME);
		registerReceiver(exitToHomeReceiver, exitToHomeFilter);

		// ********************************************************

		// 首次加载
		shopList.clear();
		shopAdapter.notifyDataSetChanged();
		// The first shop page (mark 312) and the filter labels (mark 301) are requested together;
		// their replies may arrive in either order, since excute handles each mark on its own.
		BusinessSender.queryAroundShop(order, searchEt.getText().toString(), page, pageSize,
				"312");
		// 加载label
		BusinessSender.loadLabel(null, "301");

		// ************************************************

		titleIv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// While the chooser is open, the back arrow only closes it and re-enables the
				// pattern grid; it does not reload, and the label is left as it was.
				if (chooseLayout.getVisibility() == View.VISIBLE) {
					chooseLayout.setVisibility(View.GONE);
					bouGv.setEnabled(true);
					isCanClickList = true;
					bouGv.setMode(Mode.BOTH);
				} else {
					AroundActivity.this.finish();
				}
			}
		});

		titleEndIv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any use of the search button leaves nearby mode, so later pulls on the shop grid
				// go back to the paged 312 query.
				isNearBy = false;
				// With the chooser open, this tap closes it, clears the label and reloads
				// unfiltered patterns; with it closed, it opens the chooser and blocks the grid
				// underneath.
				if (bouType) {
					if (chooseLayout.getVisibility() == View.VISIBLE) {
						chooseLayout.setVisibility(View.GONE);
						searchEt.setVisibility(View.GONE);
						diySearchIconIv.setVisibility(View.GONE);
						bouGv.setEnabled(true);
						isCanClickList = true;
						bouGv.setMode(Mode.BOTH);
						page = 1;
						bouList.clear();
						bouAdapter.notifyDataSetChanged();
						label = null;
						BusinessSender.queryAroundPatterns(order, label, searchEt.getText().toString(), page,
								pageSize, "311");
					} else {
						chooseLayout.setVisibility(View.VISIBLE);
						searchEt.setVisibility(View.VISIBLE);
						diySearchIconIv.setVisibility(View.VISIBLE);
						bouGv.setEnabled(false);
						isCanClickList = false;
						bouGv.setMode(Mode.DISABLED);
						
						// A new adapter is built over chooseList each time the chooser opens, so
						// it shows the labels loaded so far.
						chooseAdapter = new ArrayAdapter<DictLabel>(
								AroundActivity.this,
								R.layout.boutique_search_item, chooseList);
						chooseGv.setAdapter(chooseAdapter);
						chooseGv.setSelector(new ColorDrawable(Color.TRANSPARENT));
						chooseGv.setOnItemClickListener(
								new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent,
											View view,
											int position,
											long id) {
										view.setBackgroundResource(R.drawable.choose_click);
										chooseLayout.setVisibility(View.GONE);
										searchEt.setVisibility(View.GONE);
										diySearchIconIv.setVisibility(View.GONE);
										bouGv.setEnabled(true);
										bouGv.setMode(Mode.BOTH);
										isCanClickList = true;
										page = 1;
										bouList.clear();// 清空集合
										bouAdapter.notifyDataSetChanged(); // 刷新适配器
										// The "全部" entry has a null label id, so choosing it sets
										// label to null and the query runs unfiltered; any other
										// entry becomes the filter.
										label = chooseList.get(position).getLabelId() == null ? null:chooseList.get(position);
										// 请求网络
										BusinessSender.queryAroundPatterns(order,
												label, searchEt.getText().toString(),
												page, pageSize,
												"311");
									}
								});
					}
				} else {
					// For shops the button toggles the search box; closing it runs the search with
					// the text typed, since searchEt keeps its content while hidden.
					if (searchEt.getVisibility() == View.VISIBLE) {
						searchEt.setVisibility(View.GONE);
						diySearchIconIv.setVisibility(View.GONE);
						page = 1;
						shopList.clear();// 清空集合
						shopAdapter.notifyDataSetChanged(); // 刷新适配器
						// 请求网络
						BusinessSender.queryAroundShop(order, searchEt
								.getText().toString(), page, pageSize,
								"312");
					} else {
						searchEt.setVisibility(View.VISIBLE);
						diySearchIconIv.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// 点击时，该item的颜色变化，字体颜色变化，然后按人气重新查询
		popularityTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap that OtherUtil.isFastClick reports as too soon after the last one is
				// dropped before any state changes.
				if (OtherUtil.isFastClick()) {
					return;
				}
				popularityTv
						.setBackgroundResource(R.drawable.rob_menu_select);
				priceTv.setBackgroundResource(R.drawable.rob_menu);
				popularityTv.setTextColor(Color.parseColor("#ed3470"));
				priceTv.setTextColor(Color.parseColor("#000000"));
				isNearBy = false;
				bouList.clear();// 清空集合
				bouAdapter.notifyDataSetChanged(); // 刷新适配器
				// Selecting popularity leaves the price direction in isPrice as it was, so the
				// next price tap flips from its last state.
				order = "orders desc";
				page = 1;
				BusinessSender.queryAroundPatterns(
						order, label, searchEt.getText().toString(), page,
						pageSize, "311");
			}
		});

		priceTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (OtherUtil.isFastClick()) {
					return;
				}
				popularityTv.setBackgroundResource(R.drawable.rob_menu);
				priceTv.setBackgroundResource(R.drawable.rob_menu_select);
				popularityTv.setTextColor(Color.parseColor("#000000"));
				priceTv.setTextColor(Color.parseColor("#ed3470"));
				isPrice = !isPrice;
				isNearBy = false;
				bouList.clear();// 清空集合
				bouAdapter.notifyDataSetChanged(); // 刷新适配器
				page = 1;
				// The icon and order string follow the direction just flipped: true gives "price
				// asc" with price_high, false gives "price desc" with price_low.
				if (isPrice) {
					priceIv.setImageResource(R.drawable.price_high);
					order = "price asc";// 升序
				} else {
					priceIv.setImageResource(R.drawable.price_low);
					order = "price desc";// 降序
				}
				BusinessSender.queryAroundPatterns(order,
						label, searchEt.getText().toString(), page, pageSize,
						"311");
			}
		});

		orderPopularityTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (OtherUtil.isFastClick()) {
					return;
				}
				orderPopularityTv
						.setBackgroundResource(R.drawable.rob_menu_select);
				orderStarTv.setBackgroundResource(R.drawable.rob_menu);
				orderNearTv.setBackgroundResource(R.drawable.rob_menu);
				orderPopularityTv.setTextColor(Color.parseColor("#ed3470"));
				orderStarTv.setTextColor(Color.parseColor("#000000"));
				orderNearTv.setTextColor(Color.parseColor("#000000"));
				// Each shop sort tab clears the pattern label and sets isShop, so a later FLUSH
				// broadcast reloads shops rather than patterns.
				order = "order_amount desc";
				label = null;
				status = "";
				page = 1;
				isShop = true;
				isNearBy = false;
				shopList.clear();// 清空集合
				shopAdapter.notifyDataSetChanged(); // 刷新适配器
				BusinessSender.queryAroundShop(order, searchEt
						.getText().toString(), page, pageSize,
						"312");
			}
		});

		orderStarTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (OtherUtil.isFastClick()) {
					return;
				}
				orderPopularityTv.setBackgroundResource(R.drawable.rob_menu);
				orderStarTv.setBackgroundResource(R.drawable.rob_menu_select);
				orderNearTv.setBackgroundResource(R.drawable.rob_menu);
				orderPopularityTv.setTextColor(Color.parseColor("#000000"));
				orderStarTv.setTextColor(Color.parseColor("#ed3470"));
				orderNearTv.setTextColor(Color.parseColor("#000000"));
				// Same reset as the popularity tab, sorting by level instead of order_amount.
				order = "level desc";
				label = null;
				status = "";
				page = 1;
				isShop = true;
				isNearBy = false;
				shopList.clear();// 清空集合
				shopAdapter.notifyDataSetChanged(); // 刷新适配器
				BusinessSender.queryAroundShop(order, searchEt
						.getText().toString(), page, pageSize,
						"312");
			}
		});
		
		orderNearTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (OtherUtil.isFastClick()) {
					return;
				}
				orderPopularityTv.setBackgroundResource(R.drawable.rob_menu);
				orderStarTv.setBackgroundResource(R.drawable.rob_menu);
				orderNearTv.setBackgroundResource(R.drawable.rob_menu_select);
				orderPopularityTv.setTextColor(Color.parseColor("#000000"));
				orderStarTv.setTextColor(Color.parseColor("#000000"));
				orderNearTv.setTextColor(Color.parseColor("#ed3470"));
				// Without a known location, the tab is highlighted but no query is sent, and the
				// grid keeps its current rows and modes.
				if (GeoInfoListener.location != null) {
					page = 1;
					order = "";
					isShop = true;
					isNearBy = true;
					shopList.clear();// 清空集合
					shopAdapter.notifyDataSetChanged(); // 刷新适配器
					// Sorting is left to the nearby query, so order is emptied before it is sent.
					BusinessSender.queryBandNearByShops(String.format(Locale.US, "%.6f", GeoInfoListener.location.getLongitude()),
							String.format(Locale.US, "%.6f", GeoInfoListener.location.getLatitude()), page, pageSize,
							"313");
				}
			}
		});
		
	}

	@Override
	public void excute(BusinessEntity businessEntity) {
		// Each branch pairs a reply code with the mark of the request that produced it; a reply
		// with any other combination is ignored.
		if (businessEntity.getCode().equals("QueryPatternsNewdone")
				&& businessEntity.getMark().equals("311")) {
			bouGv.onRefreshComplete();
			// Page 1 is asked only right after the list is reset, and replies come back in the order
			// asked, so a page-1 reply starts the list afresh: rows of an earlier query that came in
			// after the reset go with it.
			if (Integer.valueOf(1).equals(businessEntity.getPage())) {
				page = 1;
				bouList.clear();
			}
			// An empty or missing row list marks the end of the data; the no-result image appears
			// only when the list is still empty afterwards, as it is on an empty page 1.
			if (businessEntity.getJsons() == null || businessEntity.getJsons().size() == 0) {
				toastUtils.makeText("已经到底了");
				if (bouList.size() == 0)
					noResultIv.setVisibility(View.VISIBLE);
				else
					noResultIv.setVisibility(View.GONE);

				waitLayout.setVisibility(View.GONE);
			} else {
				// The counter moves only on a reply with rows: after page 3 comes back full, page
				// is 3 and the next pull-up asks for 4.
				page = businessEntity.getPage();
				for (String json : businessEntity.getJsons()) {
					TabManicurePattern manicureImage = gson.fromJson(json, TabManicurePattern.class);
					bouList.add(manicureImage);
				}
				toastUtils.makeText("加载完成");
				waitLayout.setVisibility(View.GONE);
				noResultIv.setVisibility(View.GONE);
			}
			bouAdapter.notifyDataSetChanged();
		} else if (businessEntity.getCode().equals("LoadLabeldone")
				&& businessEntity.getMark().equals("301")) {
			// Each label reply rebuilds the list from scratch, so repeated loads do not duplicate
			// entries.
			if (chooseList == null) {
				chooseList = new ArrayList<DictLabel>();
			} else {
				chooseList.clear();
			}
			
			//全部
			DictLabel label = new DictLabel();
			// This synthetic first entry with a null id is the "all" choice that the chooser's
			// click handler maps to a null label.
			label.setLabelId(null);
			label.setLabelName("全部");
			chooseList.add(label);
			
			// Label rows are appended after the "全部" entry in reply order.
			if (businessEntity.getJsons() != null) {
				for (String json : businessEntity.getJsons()) {
					DictLabel label2 = gson.fromJson(json, DictLabel.class);
					chooseList.add(label2);
				}
			}
		} else if (businessEntity.getCode().equals("QueryShopInfodone")
				&& businessEntity.getMark().equals("312")) {
			// Shop replies for the paged list and the nearby query share the same code and are
			// told apart only by mark.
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
				if (shopList.size() == 0)
					noResultIv.setVisibility(View.VISIBLE);
				else
					noResultIv.setVisibility(View.GONE);

				waitLayout.setVisibility(View.GONE);
			} else {
				page = businessEntity.getPage();

				for (int i = 0; i < businessEntity.getJsons().size(); i++) {
					TabShop shopList2 = gson.fromJson(businessEntity.getJsons().get(i), TabShop.class);
					shopList.add(shopList2);
				}
				
				toastUtils.makeText("加载完成");
				waitLayout.setVisibility(View.GONE);
				noResultIv.setVisibility(View.GONE);
			}
			shopAdapter.notifyDataSetChanged();
		} else if (businessEntity.getCode().equals("QueryShopInfodone")
				&& businessEntity.getMark().equals("313")) {
			// Same handling as the 312 branch, writing into the same shopList and adapter.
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
				if (shopList.size() == 0)
					noResultIv.setVisibility(View.VISIBLE);
				else
					noResultIv.setVisibility(View.GONE);

				waitLayout.setVisibility(View.GONE);
			} else {
				page = businessEntity.getPage();

				for (int i = 0; i < businessEntity.getJsons().size(); i++) {
					TabShop shopList2 = gson.fromJson(businessEntity.getJsons().get(i), TabShop.class);
					shopList.add(shopList2);
				}

				toastUtils.makeText("加载完成");
				waitLayout.setVisibility(View.GONE);
				noResultIv.setVisibility(View.GONE);
			}
			shopAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Back closes an open label chooser and restores the grid's pull modes; only when the chooser
	 * is hidden does it leave the screen.
	 */
	@Override
	public void onBackPressed() {
		if (chooseLayout.getVisibility() == View.VISIBLE) {
			chooseLayout.setVisibility(View.GONE);
			searchEt.setVisibility(View.GONE);
			diySearchIconIv.setVisibility(View.GONE);
			bouGv.setEnabled(true);
			isCanClickList = true;
			bouGv.setMode(Mode.BOTH);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check keeps a newer instance, already stored in aroundActivity, from being cleared
		// when an older one is destroyed.
		if (aroundActivity == this) {
			aroundActivity = null;
		}
		// Both receivers are assigned in onCreate before anything can destroy the activity.
		if (receiver != null && filter != null) {
			unregisterReceiver(receiver);
		}

		if (exitToHomeReceiver != null && exitToHomeFilter != null) {
			unregisterReceiver(exitToHomeReceiver);
		}
	}
}
