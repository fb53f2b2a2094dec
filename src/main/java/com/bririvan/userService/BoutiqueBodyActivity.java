/*
 * Shows a paged, pull-to-refresh grid of beauty and body patterns in one of two modes: a general
 * listing that can be filtered by label and sorted by overall, popularity or price, and a shop
 * listing filtered by publish status and sort order. Every action that changes the query first
 * resets page to 1, clears list and sends a request marked "queryCosmetologyPatterns". Replies
 * arrive later in excute, which parses the rows, appends them and records the page. The fields
 * order, label, status and isShop hold the current query and are read by the click handlers, both
 * pull gestures and the FLUSH receiver, so every reload uses the latest filter. Overlay panels
 * disable the grid while open, and both the title back icon and the system back key close them
 * before leaving.
 */
package com.bririvan.userService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictLabel;
import com.mq.db.module.TabManicurePattern;

import java.util.ArrayList;
import java.util.List;

public class BoutiqueBodyActivity extends BaseActivity{
	/**
	 * Intent action the receiver registered in onCreate listens for; sending it reloads page 1
	 * with whatever query is current.
	 */
	public static final String FLUSH = "flush";
	/**
	 * Set in onCreate and cleared in onDestroy only when it still points at this instance, so
	 * getInstance returns the newest live screen or null.
	 */
	private static BoutiqueBodyActivity boutiqueActivity;
	private TextView titleTv,bouLeftTv,bouRightTv,comprehensiveTv,popularityTv,priceTv,orderTv,allTv;
	private TextView allType1Tv,allType2Tv,allType3Tv,orderType1Tv,orderType2Tv,orderType3Tv;
	private ImageView titleEndIv,titleIv,priceIv,allTypeSelected1Tv,allTypeSelected2Tv,allTypeSelected3Tv,
	orderTypeSelected1Tv,orderTypeSelected2Tv,orderTypeSelected3Tv;
	private LinearLayout titleMiddleLayout,shopLayout;
	private RelativeLayout bouLayout,chooseLayout,allLayout,orderLayout;
	private GridView chooseGv;
	private PullToRefreshGridView gv;
	/**
	 * Starts true but priceTv flips it before reading it: the first tap gives false and "price
	 * desc", the second gives true and "price asc".
	 */
	private boolean isPrice = true; //价格按钮排列顺序(true为升序，false为降序)
	/**
	 * Last page number confirmed by a reply. Pull-up asks for page+1 without changing this field,
	 * and only excute advances it, so an empty reply leaves it unchanged and the next pull-up asks
	 * for the same page again.
	 */
	private int page = 1;
	/**
	 * Rows per request, sent unchanged with every query.
	 */
	private int pageSize = 12;
	private boolean isRefreshing = false;//刷新状态
	/**
	 * Passed through unchanged to the query; the handlers use only "", "orders desc", "price asc"
	 * and "price desc".
	 */
	private String order = ""; //排序规则
	/**
	 * Null means no label filter. The chooser sets it, and leaving shop mode for general mode
	 * clears it.
	 */
	private DictLabel label = null; //标签
	private BroadcastReceiver receiver,exitToHomeReceiver;
	private IntentFilter filter,exitToHomeFilter;
	/**
	 * Only "", "D" and "E" are ever assigned; it is sent with shop queries only.
	 */
	private String status = "";  //搜索按发表(D是已发表)
	/**
	 * Picks which BusinessSender query the pull gestures and the FLUSH receiver send. Shop queries
	 * read "ShopId" from sp and fall back to an empty string.
	 */
	private boolean isShop = false; //是否为店铺精选
	private ArrayAdapter<DictLabel> chooseAdapter;
	private BoutiqueAdapter adapter;
	/**
	 * The same list instance is handed to the adapter, so the handlers clear it in place and
	 * notifyDataSetChanged makes the grid show the change.
	 */
	private List<BoutiqueBean> list;
	/**
	 * Filled by the label reply in excute with an "全部" entry first. ArrayAdapter shows each
	 * DictLabel by its toString.
	 */
	private List<DictLabel> chooseList = new ArrayList<DictLabel>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		boutiqueActivity = this;
		super.onCreate(savedInstanceState);
		TcpClient.sendMsg("ping");
		setContentView(R.layout.boutique_body);
		titleTv = (TextView) findViewById(R.id.title_tv);
		gv = (PullToRefreshGridView) findViewById(R.id.gv);
		titleEndIv = (ImageView) findViewById(R.id.title_end_iv);
		titleIv = (ImageView) findViewById(R.id.title_iv);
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
		titleIv.setImageResource(R.drawable.top_bnt_back);
		titleEndIv.setImageResource(R.drawable.choose);
		titleTv.setText("美容美体");
		isCanClickList = true;
		// The screen opens on the general tab state, so the title-end icon is the filter and its
		// click opens the label panel.
		BoutiqueActivity.bouType= true;
		titleEndIv.setImageResource(R.drawable.choose);
		allTypeSelected1Tv.setImageResource(R.drawable.selected);
		orderTypeSelected1Tv.setImageResource(R.drawable.selected);
		
		// The list must exist before the adapter is built, because the adapter keeps this
		// reference for its whole life.
		list = new ArrayList<BoutiqueBean>();
		adapter = new BoutiqueAdapter(this, list);
		gv.setAdapter(adapter);
		// BOTH turns on pull-down (reload page 1) and pull-up (next page); opening the label
		// chooser switches to DISABLED so no gesture fires behind the panel.
		gv.setMode(Mode.BOTH);
		// The proxy with (false, true) changes only the end, pull-up, loading layout; the
		// pull-down labels stay at the library defaults.
		gv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		gv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");
		gv.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");
		gv.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> ptrGv) {
				// Page is reset and rows are dropped before the request, so the stale rows go at
				// once rather than when the response comes.
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				if(isShop){
					BusinessSender.queryCosmetologyPatternByShop(sp.getString("ShopId", ""),
							order, status, page, pageSize, "queryCosmetologyPatterns");
				}else{
					BusinessSender.queryCosmetologyPatterns(order, label, page, pageSize, "queryCosmetologyPatterns");
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> ptrGv) {
				if(isShop){
					BusinessSender.queryCosmetologyPatternByShop(sp.getString("ShopId", ""),
							order, status, page+1, pageSize, "queryCosmetologyPatterns");
				}else{
					BusinessSender.queryCosmetologyPatterns(order, label, page+1, pageSize, "queryCosmetologyPatterns");
				}
			}
		});
		
		// Does the same reset and reload as pull-down, but on a FLUSH broadcast, so another screen
		// can make this grid fetch again with the current mode and filters.
		receiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				if(isShop){
					BusinessSender.queryCosmetologyPatternByShop(sp.getString("ShopId", ""),
							order, status, page, pageSize, "queryCosmetologyPatterns");
				}else{
					BusinessSender.queryCosmetologyPatterns(order, label, page, pageSize, "queryCosmetologyPatterns");
				}
			}
			
		};
		filter = new IntentFilter(FLUSH);
		registerReceiver(receiver, filter);
		
		// Closes this screen when the shared EXIT_TO_HOME action is broadcast.
		exitToHomeReceiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				BoutiqueBodyActivity.this.finish();
			}
			
		};
		exitToHomeFilter = new IntentFilter(EXIT_TO_HOME);
		registerReceiver(exitToHomeReceiver, exitToHomeFilter);
		
		// The first load is always the general query with empty order, null label and page 1,
		// which matches bouType being set to true above.
		BusinessSender.queryCosmetologyPatterns(order, label, page, pageSize, "queryCosmetologyPatterns");
		// Asks for the label list once; its reply is recognised in excute by the same mark "18".
		DictLabel dictLabel = new DictLabel();
		dictLabel.setLabelType("2"); //标签2列为美容美体
		BusinessSender.loadLabel(dictLabel, "18");
		
		// Back icon: if any panel is open it closes all three and gives the grid back its clicks
		// and pull gestures; only when none is open does it finish the activity, the same rule as
		// onBackPressed.
		titleIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(chooseLayout.getVisibility() == View.VISIBLE || allLayout.getVisibility() == View.VISIBLE
					|| orderLayout.getVisibility() == View.VISIBLE){
					chooseLayout.setVisibility(View.GONE);
					allLayout.setVisibility(View.GONE);
					orderLayout.setVisibility(View.GONE);
					gv.setEnabled(true);
					isCanClickList = true;
					gv.setMode(Mode.BOTH);
				}else{
					BoutiqueBodyActivity.this.finish();
				}
			}
		});
		// Acts only in general mode (bouType true); in shop mode the icon shows plus and a tap
		// does nothing here.
		titleEndIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(BoutiqueActivity.bouType){
					if(chooseLayout.getVisibility() == View.VISIBLE){
						chooseLayout.setVisibility(View.GONE);
						gv.setEnabled(true);
						isCanClickList = true;
						gv.setMode(Mode.BOTH);
					}else{
						chooseLayout.setVisibility(View.VISIBLE);
						gv.setEnabled(false);
						isCanClickList = false;
						gv.setMode(Mode.DISABLED);
						// A new adapter over chooseList is built on each opening, so labels that
						// arrived after an earlier opening show up without a notify call.
						chooseAdapter = new ArrayAdapter<DictLabel>(BoutiqueBodyActivity.this, R.layout.boutique_search_item, chooseList);
						chooseGv.setAdapter(chooseAdapter);
						// A transparent ColorDrawable removes the default press highlight; the
						// tapped cell is marked with the choose_click background instead.
						chooseGv.setSelector(new ColorDrawable(0));
						chooseGv.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								view.setBackgroundResource(R.drawable.choose_click);
								chooseLayout.setVisibility(View.GONE);
								gv.setEnabled(true);
								gv.setMode(Mode.BOTH);
								isCanClickList = true;
								page = 1;
								list.clear();
								adapter.notifyDataSetChanged();
								// The "全部" entry carries a null labelId, so choosing it sets label
								// to null and removes the filter; any other entry becomes the
								// filter itself.
								label = chooseList.get(position).getLabelId() == null ? null : chooseList.get(position);
								// Always the general query, because this chooser opens only while
								// bouType is true.
								BusinessSender.queryCosmetologyPatterns(order, label, page, pageSize, "queryCosmetologyPatterns");
							}
						});
					}
				}
			}
		});
		// Switches to general mode: resets order, label, status and page, clears isShop, hides
		// every panel and loads page 1 without filters.
		bouLeftTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BoutiqueActivity.bouType = true;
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
				gv.setEnabled(true);
				isCanClickList = true;
				//赋初始值
				order = "";
				label = null;
				status = "";
				page = 1;
				isShop = false;
				gv.setMode(Mode.BOTH);
				list.clear();
				adapter.notifyDataSetChanged();
				BusinessSender.queryCosmetologyPatterns(order, label, page, pageSize, "queryCosmetologyPatterns");
			}
		});
		// Switches to shop mode: resets the same query fields, sets isShop and loads page 1 of the
		// shop's patterns by the stored ShopId.
		bouRightTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BoutiqueActivity.bouType = false;
				bouLeftTv.setBackgroundResource(R.drawable.bou_left_btn);
				bouRightTv.setBackgroundResource(R.drawable.bou_right_btn_click);
				titleEndIv.setImageResource(R.drawable.plus);
				bouLeftTv.setTextColor(Color.parseColor("#ff5b96"));
				bouRightTv.setTextColor(Color.parseColor("#ffffff"));
				bouLayout.setVisibility(View.GONE);	
				shopLayout.setVisibility(View.VISIBLE);
				chooseLayout.setVisibility(View.GONE);
				allLayout.setVisibility(View.GONE);
				orderLayout.setVisibility(View.GONE);
				gv.setEnabled(true);
				isCanClickList = true;
				//赋初始值
				order = "";
				label = null;
				status = "";
				page = 1;
				isShop = true;
				gv.setMode(Mode.BOTH);
				list.clear();
				adapter.notifyDataSetChanged();
				BusinessSender.queryCosmetologyPatternByShop(sp.getString("ShopId", ""),
						order, status, page, pageSize, "queryCosmetologyPatterns");
			}
		});
		// Overall sort: empty order, page 1, and the general query with the current label.
		comprehensiveTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				comprehensiveTv.setBackgroundResource(R.drawable.rob_menu_select);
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
				BusinessSender.queryCosmetologyPatterns(order, label, page, pageSize, "queryCosmetologyPatterns");
			}
		});
		// Popularity sort: "orders desc" with the current label, restarting from page 1.
		popularityTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				comprehensiveTv.setBackgroundResource(R.drawable.rob_menu);
				popularityTv.setBackgroundResource(R.drawable.rob_menu_select);
				priceTv.setBackgroundResource(R.drawable.rob_menu);
				priceIv.setImageResource(R.drawable.price_normal);
				comprehensiveTv.setTextColor(Color.parseColor("#000000"));
				popularityTv.setTextColor(Color.parseColor("#ed3470"));
				priceTv.setTextColor(Color.parseColor("#000000"));
				list.clear();
				adapter.notifyDataSetChanged();
				order = "orders desc";
				page = 1;
				BusinessSender.queryCosmetologyPatterns(order, label, page, pageSize, "queryCosmetologyPatterns");
			}
		});
		// Price sort; each tap flips the direction and the arrow icon, then reloads page 1 with
		// the current label.
		priceTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				comprehensiveTv.setBackgroundResource(R.drawable.rob_menu);
				popularityTv.setBackgroundResource(R.drawable.rob_menu);
				priceTv.setBackgroundResource(R.drawable.rob_menu_select);
				comprehensiveTv.setTextColor(Color.parseColor("#000000"));
				popularityTv.setTextColor(Color.parseColor("#000000"));
				priceTv.setTextColor(Color.parseColor("#ed3470"));
				isPrice = !isPrice;
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				if(isPrice){
					priceIv.setImageResource(R.drawable.price_high);
					order = "price asc";
				}else{
					priceIv.setImageResource(R.drawable.price_low);
					order = "price desc";
				}
				BusinessSender.queryCosmetologyPatterns(order, label, page, pageSize, "queryCosmetologyPatterns");
			}
		});
		// Toggles the shop sort panel. Opening it hides the status panel, so at most one of the
		// two is open. Unlike the label chooser it disables only clicks on the grid, not its pull
		// mode.
		orderTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				orderTv.setBackgroundResource(R.drawable.rob_menu_select);
				allTv.setBackgroundResource(R.drawable.rob_menu);
				orderTv.setTextColor(Color.parseColor("#ed3470"));
				allTv.setTextColor(Color.parseColor("#000000"));
				if(orderLayout.getVisibility() == View.VISIBLE){
					orderLayout.setVisibility(View.GONE);
					gv.setEnabled(true);
					isCanClickList = true;
				}else{
					orderLayout.setVisibility(View.VISIBLE);
					allLayout.setVisibility(View.GONE);
					gv.setEnabled(false);
					isCanClickList = false;
				}
			}
		});
		// Toggles the shop status panel and hides the sort panel when opening, mirroring orderTv.
		allTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				orderTv.setBackgroundResource(R.drawable.rob_menu);
				allTv.setBackgroundResource(R.drawable.rob_menu_select);
				orderTv.setTextColor(Color.parseColor("#000000"));
				allTv.setTextColor(Color.parseColor("#ed3470"));
				if(allLayout.getVisibility() == View.VISIBLE){
					allLayout.setVisibility(View.GONE);
					gv.setEnabled(true);
					isCanClickList = true;
				}else{
					allLayout.setVisibility(View.VISIBLE);
					orderLayout.setVisibility(View.GONE);
					gv.setEnabled(false);
					isCanClickList = false;
				}
			}
		});
		// Status "all": empty status. It closes the panel and reloads page 1 of the shop query,
		// keeping the current order. setImageResource(0) clears the other check marks.
		allType1Tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				allTypeSelected1Tv.setImageResource(R.drawable.selected);
				allTypeSelected2Tv.setImageResource(0);
				allTypeSelected3Tv.setImageResource(0);
				allTv.setText(R.string.all);
				allLayout.setVisibility(View.GONE);
				gv.setEnabled(true);
				isCanClickList = true;
				page = 1;
				status = "";
				list.clear();
				adapter.notifyDataSetChanged();
				BusinessSender.queryCosmetologyPatternByShop(sp.getString("ShopId", ""),
						order, status, page, pageSize, "queryCosmetologyPatterns");
			}
		});
		// Status "D", shown with the all_release text; reloads page 1 keeping the current order.
		allType2Tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				allTypeSelected1Tv.setImageResource(0);
				allTypeSelected2Tv.setImageResource(R.drawable.selected);
				allTypeSelected3Tv.setImageResource(0);
				allTv.setText(R.string.all_release);
				allLayout.setVisibility(View.GONE);
				gv.setEnabled(true);
				isCanClickList = true;
				page = 1;
				status = "D";
				list.clear();
				adapter.notifyDataSetChanged();
				BusinessSender.queryCosmetologyPatternByShop(sp.getString("ShopId", ""),
						order, status, page, pageSize, "queryCosmetologyPatterns");
			}
		});
		// Status "E", shown with the all_unpublished text; reloads page 1 keeping the current
		// order.
		allType3Tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				allTypeSelected1Tv.setImageResource(0);
				allTypeSelected2Tv.setImageResource(0);
				allTypeSelected3Tv.setImageResource(R.drawable.selected);
				allTv.setText(R.string.all_unpublished);
				allLayout.setVisibility(View.GONE);
				gv.setEnabled(true);
				isCanClickList = true;
				page = 1;
				status = "E";
				list.clear();
				adapter.notifyDataSetChanged();
				BusinessSender.queryCosmetologyPatternByShop(sp.getString("ShopId", ""),
						order, status, page, pageSize, "queryCosmetologyPatterns");
			}
		});
		// Shop sort "overall": empty order; reloads page 1 keeping the current status.
		orderType1Tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				orderTypeSelected1Tv.setImageResource(R.drawable.selected);
				orderTypeSelected2Tv.setImageResource(0);
				orderTypeSelected3Tv.setImageResource(0);
				orderTv.setText(R.string.comprehensive_order);
				orderLayout.setVisibility(View.GONE);
				gv.setEnabled(true);
				isCanClickList = true;
				page = 1;
				order = "";
				list.clear();
				adapter.notifyDataSetChanged();
				BusinessSender.queryCosmetologyPatternByShop(sp.getString("ShopId", ""),
						order, status, page, pageSize, "queryCosmetologyPatterns");
			}
		});
		// Shop sort by popularity: "orders desc", keeping the current status.
		orderType2Tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				orderTypeSelected1Tv.setImageResource(0);
				orderTypeSelected2Tv.setImageResource(R.drawable.selected);
				orderTypeSelected3Tv.setImageResource(0);
				orderTv.setText(R.string.popularity_order);
				orderLayout.setVisibility(View.GONE);
				gv.setEnabled(true);
				isCanClickList = true;
				page = 1;
				order = "orders desc";
				list.clear();
				adapter.notifyDataSetChanged();
				BusinessSender.queryCosmetologyPatternByShop(sp.getString("ShopId", ""),
						order, status, page, pageSize, "queryCosmetologyPatterns");
			}
		});
		// Shop sort by price: always "price desc"; this panel has no ascending choice.
		orderType3Tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				orderTypeSelected1Tv.setImageResource(0);
				orderTypeSelected2Tv.setImageResource(0);
				orderTypeSelected3Tv.setImageResource(R.drawable.selected);
				orderTv.setText(R.string.price_order);
				orderLayout.setVisibility(View.GONE);
				gv.setEnabled(true);
				isCanClickList = true;
				page = 1;
				order = "price desc";
				list.clear();
				adapter.notifyDataSetChanged();
				BusinessSender.queryCosmetologyPatternByShop(sp.getString("ShopId", ""),
						order, status, page, pageSize, "queryCosmetologyPatterns");
			}
		});
	}

	/**
	 * May return null once the activity has been destroyed, so callers must check the result.
	 */
	public static BoutiqueBodyActivity getInstance(){
		return boutiqueActivity;
	}
	
	@Override
	public void excute(BusinessEntity result) {
		if(result.getCode().equals("QueryPatternsNewdone") && 
				result.getMark().equals("queryCosmetologyPatterns")){
			// Called on every pattern reply, empty or not, so the pull indicator never stays
			// spinning after a reply.
			gv.onRefreshComplete();
			// Page 1 is asked only right after the list is reset, and replies come back in the order
			// asked, so a page-1 reply starts the list afresh: rows of an earlier query that came in
			// after the reset go with it.
			if(Integer.valueOf(1).equals(result.getPage())){
				page = 1;
				list.clear();
			}
			// An empty later page leaves page and list unchanged and shows the end-of-list toast.
			// The refresh indicator is stopped either way.
			if(result.getJsons() == null || result.getJsons().size() == 0){
				toastUtils.makeText("已经到底了");
			}else{
				// Takes the page number from the reply, not from the request, so the next pull-up
				// asks for one page beyond what actually arrived.
				page = result.getPage();
				for(String json : result.getJsons()){
					TabManicurePattern manicurePattern = gson.fromJson(json, TabManicurePattern.class);
					BoutiqueBean bean = new BoutiqueBean();
					bean.setShopName(manicurePattern.getPatternName());
					// A null or zero price shows as "¥0"; any other value is appended in its
					// string form, for example 12.5 becomes "¥12.5".
					if(manicurePattern.getPrice() == null || manicurePattern.getPrice().floatValue() == 0.0F){
						bean.setPrice("¥"+ 0);
					}else{
						bean.setPrice("¥"+ manicurePattern.getPrice());
					}
					// The order count is joined with the text "人做过", so 3 shows as "3人做过".
					bean.setNum(manicurePattern.getOrders() + "人做过");
					bean.setImgPath(manicurePattern.getImageUrl());
					bean.setPatternId(manicurePattern.getPatternId());
					list.add(bean);
				}
				toastUtils.makeText("加载完成");
			}
			// Called in both branches, so a page-1 reply with no rows still empties the grid that
			// the clear above prepared.
			adapter.notifyDataSetChanged();
		}else if(result.getCode().equals("LoadLabeldone") && 
				result.getMark().equals("18")){
			// Rebuilt from scratch on each label reply, so a repeated reply replaces the list
			// instead of adding duplicates; the "全部" entry always comes first.
			if(chooseList == null){
				chooseList = new ArrayList<DictLabel>();
			}else{
				chooseList.clear();
			}
			DictLabel defaultLabel = new DictLabel();
			defaultLabel.setLabelId(null);
			defaultLabel.setLabelName("全部");
			chooseList.add(defaultLabel);
			// A null JSON list leaves only the "全部" entry, which still lets the user clear the
			// filter.
			if(result.getJsons() != null){
				for(String json : result.getJsons()){
					DictLabel label = gson.fromJson(json, DictLabel.class);
					chooseList.add(label);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		if(chooseLayout.getVisibility() == View.VISIBLE || allLayout.getVisibility() == View.VISIBLE
			|| orderLayout.getVisibility() == View.VISIBLE){
			chooseLayout.setVisibility(View.GONE);
			allLayout.setVisibility(View.GONE);
			orderLayout.setVisibility(View.GONE);
			gv.setEnabled(true);
			isCanClickList = true;
			gv.setMode(Mode.BOTH);
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (boutiqueActivity == this) {
			boutiqueActivity = null;
		}
		if(receiver != null && filter != null){
			unregisterReceiver(receiver);
		}
		if(exitToHomeReceiver != null && exitToHomeFilter != null){
			unregisterReceiver(exitToHomeReceiver);
		}
	}
	
}
