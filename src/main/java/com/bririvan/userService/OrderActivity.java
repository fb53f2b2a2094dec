/*
 * Shows the signed-in customer's orders in a pull-to-refresh grid, filtered by status and loaded
 * twelve rows at a time. Each query follows the same steps: reset page to 1, empty the shared
 * list, refresh the adapter, then call BusinessSender.queryCustomerOrders with the user id from
 * preferences, order, status, page and pageSize. Replies come back through excute, which adds rows
 * for order lists, opens a screen chosen by status for a detail reply, or reloads after an expired
 * unpaid order is cancelled. The marks "385" and "410" pair each reply with the request made here.
 * getInstance gives other code the live instance.
 */
package com.bririvan.userService;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.bririvan.userService.adapter.OrderAdapter;
import com.bririvan.userService.bean.OrderBean;
import com.bririvan.userService.util.OtherUtil;
import com.bririvan.userService.util.ResourceUtil;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseActivity{
	
	/**
	 * Holds the most recently created instance for getInstance. It is set in onCreate and
	 * cleared when that instance is destroyed.
	 */
	private  static OrderActivity orderActivity ;
	private TextView titleTv ;
	private TextView titleEndTv ;
	private ImageView titleIv ;
	
	/**
	 * Holds the looping wait animation started in onCreate; waitLayout is hidden once any
	 * order-list reply arrives.
	 */
	private ImageView waitIv; 
	private RelativeLayout waitLayout; 
	/**
	 * Shown only when an order-list reply has no rows and the list is still empty.
	 */
	private ImageView noResultIv;
	/**
	 * Tab for the unfinished filters; its text names the option chosen from allLayout, and tapping
	 * it opens or closes that drop-down.
	 */
	private TextView allTv ;
	/**
	 * Tab that applies the "O,K" status filter, labelled as completed orders in the code.
	 */
	private TextView priceTv ;
	private PullToRefreshGridView lv ;
	private BroadcastReceiver flushReceiver ;
	private IntentFilter flushFilter ;
	
	/**
	 * Drop-down with five status options; while it is open, the back icon, list clicks and pulling
	 * are turned off.
	 */
	private RelativeLayout allLayout ;
	private TextView allType1Tv ;
	private TextView allType2Tv ;
	private TextView allType3Tv ;
	private TextView allType4Tv ;
	private TextView allType5Tv ;
	/**
	 * Check marks for the five options; every handler shows the selected drawable on one and
	 * clears the other four.
	 */
	private ImageView allType1SelectedIv ;
	private ImageView allType2SelectedIv ;
	private ImageView allType3SelectedIv ;
	private ImageView allType4SelectedIv ;
	private ImageView allType5SelectedIv ;
	
	private boolean isPrice = true ;
	/**
	 * Last page whose rows were added. A pull-up asks for page + 1, and the value moves forward
	 * only when a non-empty reply arrives in excute.
	 */
	private int page = 1;
	/**
	 * Rows asked for per request; the same value goes with every query.
	 */
	private int pageSize = 12 ;
	/**
	 * Sent unchanged with every query; the code shown only ever sets it to "".
	 */
	private String order = "";
	/**
	 * Comma-separated status codes sent as the filter, e.g. "D,R,A,F,S,W,P" for all unfinished
	 * orders.
	 */
	private String status = "";
	/**
	 * One list instance backs the adapter for the whole lifetime, so every reset clears it in
	 * place instead of replacing it.
	 */
	private List<OrderBean> list ;
	private OrderAdapter adapter ;
	/**
	 * Lets onResume set the default filter only on the first resume, so coming back from a detail
	 * screen keeps the filter the user chose.
	 */
	private boolean isFirstLoad = true ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Published first, so getInstance returns this screen as soon as it is created.
		orderActivity = this ;
		isCanClickList = true ;
		TcpClient.sendMsg("ping") ;
		setContentView(R.layout.order);
		
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleEndTv = (TextView) findViewById(R.id.title_end_tv);
		titleIv = (ImageView) findViewById(R.id.title_iv);
		
		waitIv = (ImageView) findViewById(R.id.wait_iv);
		waitLayout = (RelativeLayout) findViewById(R.id.wait_layout);
		noResultIv = (ImageView) findViewById(R.id.no_result_iv) ;
		allTv = (TextView) findViewById(R.id.all_tv);
		priceTv = (TextView) findViewById(R.id.price_tv);
		lv = (PullToRefreshGridView) findViewById(R.id.lv);
		
		allLayout = (RelativeLayout) findViewById(R.id.all_layout);
		allType1Tv = (TextView) findViewById(R.id.all_type1_tv);
		allType2Tv = (TextView) findViewById(R.id.all_type2_tv);
		allType3Tv = (TextView) findViewById(R.id.all_type3_tv);
		allType4Tv = (TextView) findViewById(R.id.all_type4_tv);
		allType5Tv = (TextView) findViewById(R.id.all_type5_tv);
		
		allType1SelectedIv = (ImageView) findViewById(R.id.all_type1_selected_iv);
		allType2SelectedIv = (ImageView) findViewById(R.id.all_type2_selected_iv);
		allType3SelectedIv = (ImageView) findViewById(R.id.all_type3_selected_iv);
		allType4SelectedIv = (ImageView) findViewById(R.id.all_type4_selected_iv);
		allType5SelectedIv = (ImageView) findViewById(R.id.all_type5_selected_iv);
		
		titleIv.setImageResource(R.drawable.top_bnt_back);
		titleTv.setText("订单");
		titleEndTv.setVisibility(View.VISIBLE);
		
		// The first option starts checked, which matches the default filter onResume sets on first
		// load.
		allType1SelectedIv.setImageResource(R.drawable.selected);
		allType2SelectedIv.setImageResource(0);
		allType3SelectedIv.setImageResource(0);
		allType4SelectedIv.setImageResource(0);
		allType5SelectedIv.setImageResource(0);
		
		//注册刷新订单列表的广播
		flushReceiver = new BroadcastReceiver() {
				
			@Override
			public void onReceive(Context context, Intent intent) {
				// OtherUtil.isFastClick throttles repeated broadcasts, so a burst of refresh
				// requests sends one query.
				if(!OtherUtil.isFastClick()){
					page = 1 ;
					list.clear() ;
					adapter.notifyDataSetChanged() ;
					TabUser tabUser = new TabUser() ;
					tabUser.setUserId(sp.getString("UserId", null)) ;
					BusinessSender.queryCustomerOrders(tabUser, order, status, page, pageSize) ;
				}
			}
		};
		flushFilter = new IntentFilter(FLUSH_ORDER_ACTIVITY);
		registerReceiver(flushReceiver, flushFilter) ;
		
		AnimationDrawable animationDrawable = ResourceUtil.getDiyAnimateView(getApplicationContext())  ;
		waitIv.setImageDrawable(animationDrawable);
		animationDrawable.start() ;
		
		list = new ArrayList<OrderBean>() ;
		adapter = new OrderAdapter(this, list) ;
		lv.setAdapter(adapter);
		// BOTH enables pull-down (reload from page 1) and pull-up (next page).
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		// getLoadingLayoutProxy(false, true) picks only the end layout, so these labels change the
		// pull-up indicator and leave the pull-down one unchanged.
		lv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");  
		lv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");  
		lv.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");  
		
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh( PullToRefreshBase<GridView> refreshView) {
				// Pull-down discards all rows and starts again from the first page with the
				// current filter.
				page = 1 ;
				list.clear() ;
				adapter.notifyDataSetChanged() ;
				TabUser tabUser = new TabUser() ;
				tabUser.setUserId(sp.getString("UserId", null)) ;
				BusinessSender.queryCustomerOrders(tabUser, order, status, page, pageSize) ;
			}

			@Override
			public void onPullUpToRefresh( PullToRefreshBase<GridView> refreshView) {
				TabUser tabUser = new TabUser() ;
				tabUser.setUserId(sp.getString("UserId", null)) ;
				// page itself is not advanced here; excute adopts the page number of the reply.
				// For example, with page 2 loaded a pull-up asks for 3; an empty reply leaves page
				// at 2, so the next pull-up asks for 3 again.
				BusinessSender.queryCustomerOrders(tabUser, order, status, page + 1, pageSize) ;
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!OtherUtil.isFastClick()){
					// position indexes the same list the adapter shows; the reply with mark "385"
					// is routed by status in excute.
					BusinessSender.queryOrderDetail(list.get(position).getOrderId(), "385") ;
				}
			}
		});

		titleIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//从预约订单页面跳转过来的，查看订单界面
				if(getIntent().getBooleanExtra("isAppointmentActivityCheckOrder", false)){
					finish() ;
				}else{
					Intent intent = new Intent(TURN_TO_HOME_ACTIVITY);
					sendBroadcast(intent);
				}
			}
		});
		
		//所有状态
		allTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				allTv.setBackgroundResource(R.drawable.rob_menu_select) ;
				priceTv.setBackgroundResource(R.drawable.rob_menu) ;
				allTv.setTextColor(Color.parseColor("#ed3470"));
				priceTv.setTextColor(Color.parseColor("#000000"));
				// A tap while the drop-down is open closes it and applies the all-unfinished
				// filter; a tap while it is closed only opens it.
				if(allLayout.getVisibility() == View.VISIBLE){
					allLayout.setVisibility(View.GONE);
					OrderActivity.this.setEnabled(true) ;
					allTv.setText("未完成");
					OrderActivity.this.setEnabled(true) ;
					status = "D,R,A,F,S,W,P" ;
					page = 1;
					list.clear();
					adapter.notifyDataSetChanged() ;
					TabUser tabUser = new TabUser() ;
					tabUser.setUserId(sp.getString("UserId", null)) ;
					BusinessSender.queryCustomerOrders(tabUser, order, status, page, pageSize) ;
				}else{
					// allTv and priceTv stay enabled here, so either tab can still close the
					// drop-down.
					allLayout.setVisibility(View.VISIBLE);
					titleIv.setEnabled(false);
					isCanClickList = false;
					lv.setMode(PullToRefreshBase.Mode.DISABLED) ;
				}
			}
		});
		
		//已完成的订单
		priceTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Throttled like the refresh broadcast; it also closes the drop-down and turns
				// everything back on before querying.
				if(!OtherUtil.isFastClick()){
					priceTv.setBackgroundResource(R.drawable.rob_menu_select) ;
					allTv.setBackgroundResource(R.drawable.rob_menu) ;
					priceTv.setTextColor(Color.parseColor("#ed3470"));
					allTv.setTextColor(Color.parseColor("#000000"));
					allLayout.setVisibility(View.GONE);
					OrderActivity.this.setEnabled(true) ;
                    status = "O,K" ;
					page = 1 ;
					list.clear() ;
					adapter.notifyDataSetChanged() ;
					TabUser tabUser = new TabUser() ;
					tabUser.setUserId(sp.getString("UserId", null)) ;
					BusinessSender.queryCustomerOrders(tabUser, order, status, page, pageSize) ;
				}
				
			}
		});
		
		allType1Tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {	
				allType1SelectedIv.setImageResource(R.drawable.selected);
				allType2SelectedIv.setImageResource(0);
				allType3SelectedIv.setImageResource(0);
				allType4SelectedIv.setImageResource(0);
				allType5SelectedIv.setImageResource(0);
				
				allLayout.setVisibility(View.GONE);
				allTv.setText("未完成");
				OrderActivity.this.setEnabled(true) ;
				// All unfinished codes together, the same set onResume uses by default.
				status = "D,R,A,F,S,W,P" ;
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged() ;
				TabUser tabUser = new TabUser() ;
				tabUser.setUserId(sp.getString("UserId", null)) ;
				BusinessSender.queryCustomerOrders(tabUser, order, status, page, pageSize) ;
			}
		});
		
		allType2Tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				allType1SelectedIv.setImageResource(0);
				allType2SelectedIv.setImageResource(R.drawable.selected);
				allType3SelectedIv.setImageResource(0);
				allType4SelectedIv.setImageResource(0);
				allType5SelectedIv.setImageResource(0);
				
				allLayout.setVisibility(View.GONE);
				allTv.setText("已提交");
				OrderActivity.this.setEnabled(true) ;
				// Codes for submitted orders; detail replies with these same codes open
				// OrderRADetailActivity.
				status = "R,A,D" ;
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged() ;
				TabUser tabUser = new TabUser() ;
				tabUser.setUserId(sp.getString("UserId", null)) ;
				BusinessSender.queryCustomerOrders(tabUser, order, status, page, pageSize) ;
			}
		});
		
		allType3Tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				allType1SelectedIv.setImageResource(0);
				allType2SelectedIv.setImageResource(0);
				allType3SelectedIv.setImageResource(R.drawable.selected);
				allType4SelectedIv.setImageResource(0);
				allType5SelectedIv.setImageResource(0);
				
				allLayout.setVisibility(View.GONE);
				allTv.setText("已确认");
				OrderActivity.this.setEnabled(true) ;
				// This option alone also resets order before querying.
				order = "" ;
				// Confirmed orders; a detail reply with either code opens HaveOrdersActivity.
				status = "F,S" ;
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged() ;
				TabUser tabUser = new TabUser() ;
				tabUser.setUserId(sp.getString("UserId", null)) ;
				BusinessSender.queryCustomerOrders(tabUser, order, status, page, pageSize) ;
			}
		});
		
		allType4Tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				allType1SelectedIv.setImageResource(0);
				allType2SelectedIv.setImageResource(0);
				allType3SelectedIv.setImageResource(0);
				allType4SelectedIv.setImageResource(R.drawable.selected);
				allType5SelectedIv.setImageResource(0);
				
				allLayout.setVisibility(View.GONE);
				allTv.setText("未支付");
				OrderActivity.this.setEnabled(true) ;
				// Unpaid orders; a detail reply for one leads to the expired-order dialog or to
				// payment.
				status = "P" ;
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged() ;
				TabUser tabUser = new TabUser() ;
				tabUser.setUserId(sp.getString("UserId", null)) ;
				BusinessSender.queryCustomerOrders(tabUser, order, status, page, pageSize) ;
			}
		});
		
		allType5Tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				allType1SelectedIv.setImageResource(0);
				allType2SelectedIv.setImageResource(0);
				allType3SelectedIv.setImageResource(0);
				allType4SelectedIv.setImageResource(0);
				allType5SelectedIv.setImageResource(R.drawable.selected);
				
				allLayout.setVisibility(View.GONE);
				allTv.setText("待评价");
				OrderActivity.this.setEnabled(true) ;
				// Orders awaiting review; a detail reply opens EvaluationActivity.
				status = "W" ;
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged() ;
				TabUser tabUser = new TabUser() ;
				tabUser.setUserId(sp.getString("UserId", null)) ;
				BusinessSender.queryCustomerOrders(tabUser, order, status, page, pageSize) ;
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}



	@Override
	protected void onResume() {
		super.onResume();
		// onResume follows onCreate on first show and runs again on every return, so the list is
		// always reloaded from page 1 and shows changes made on other screens.
		if(isFirstLoad){
			isFirstLoad = false ;
			order = "" ;
			status = "D,R,A,F,S,W,P" ;
		}
		page = 1 ;
		list.clear() ;
		adapter.notifyDataSetChanged() ;
		TabUser tabUser = new TabUser() ;
		tabUser.setUserId(sp.getString("UserId", null)) ;
		BusinessSender.queryCustomerOrders(tabUser, order, status, page, pageSize) ;
	}
	
	/**
	 * 设置控件是否可用，如果为 false，那么点击事件滑动事件都将失效
	 * @param value true为可用 false为不可用
	 */
	private void setEnabled(boolean value){
		// Used with true to undo what opening the drop-down turned off; isCanClickList follows the
		// same value.
		allTv.setEnabled(value);
		priceTv.setEnabled(value);
		lv.setEnabled(value) ;
		titleIv.setEnabled(value);
		isCanClickList = value ;
		// Pulling is turned off by switching the mode to DISABLED, not only by disabling the view.
		if(value){
			lv.setMode(PullToRefreshBase.Mode.BOTH) ;
		}else{
			lv.setMode(PullToRefreshBase.Mode.DISABLED) ;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only when this is still the published instance, so a newer instance created
		// before an older one is destroyed keeps its reference.
		if (orderActivity == this) {
			orderActivity = null;
		}
		// Pairs with the registerReceiver call in onCreate.
		if(flushReceiver!=null&&flushFilter!=null){
			unregisterReceiver(flushReceiver);
		}
		isFirstLoad = true ;
	}

	/**
	 * Returns the last created instance. This is null before any onCreate and
	 * after that instance is destroyed.
	 */
	public static OrderActivity getInstance(){
		return orderActivity ;
	}
	
	@Override
	public void excute(BusinessEntity entity) {
		// Dispatches on the reply code; the detail and cancel branches also need the marks this
		// screen sent, so replies meant for other screens are ignored.
		if(entity.getCode().equals("QueryOrderDetaildone") && entity.getMark().equals("385")){
			final TabOrder tabOrder = gson.fromJson(entity.getJsons().get(0), TabOrder.class);
			// Detail routing by status: F/S, W, R/A/D and P each have a screen or dialog, and any
			// other code opens OrderDetailActivity with only the order id.
			if("F".equals(tabOrder.getStatus())|| "S".equals(tabOrder.getStatus())){
				Intent intent = new Intent(OrderActivity.this,HaveOrdersActivity.class);
				intent.putExtra("status", tabOrder.getStatus()) ;
				Bundle bundle = new Bundle() ;
				bundle.putSerializable("tabOrder", tabOrder) ;
				intent.putExtras(bundle) ;
				
				Bundle bundle2 = new Bundle() ;
				bundle2.putSerializable("pattern", tabOrder.getPattern()) ;
				// putExtras merges into the extras already set, so the intent carries both
				// "tabOrder" and "pattern".
				intent.putExtras(bundle2) ;
				startActivity(intent) ;
			}else if("W".equals(tabOrder.getStatus())){
				Intent intent = new Intent(OrderActivity.this,EvaluationActivity.class);
				
				Bundle bundle = new Bundle() ;
				bundle.putSerializable("tabOrder", tabOrder) ;
				intent.putExtras(bundle) ;
				
				Bundle bundle2 = new Bundle() ;
				bundle2.putSerializable("pattern", tabOrder.getPattern()) ;
				intent.putExtras(bundle2) ;
				
				startActivity(intent) ;
			}else if("R".equals(tabOrder.getStatus())||"A".equals(tabOrder.getStatus())||"D".equals(tabOrder.getStatus())){
				Intent intent = new Intent(OrderActivity.this,OrderRADetailActivity.class);
				Bundle bundle = new Bundle() ;
				bundle.putSerializable("tabOrder", tabOrder) ;
				intent.putExtras(bundle) ;
				
				Bundle bundle2 = new Bundle() ;
				bundle2.putSerializable("pattern", tabOrder.getPattern()) ;
				intent.putExtras(bundle2) ;
				startActivity(intent) ;
			}else if("P".equals(tabOrder.getStatus())){
				// A "P" order whose isOverDate is neither "Y" nor "N" matches no branch and opens
				// nothing.
				if("Y".equals(tabOrder.getIsOverDate())){
					AlertDialog.Builder b = new AlertDialog.Builder(OrderActivity.this);
					b.setTitle("订单已超时");
					b.setMessage("点击确定删除超时的订单");
					b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							TabOrder to = new TabOrder() ;
							to.setOrderId(tabOrder.getOrderId()) ;
							// Mark "410" matches the CancelAssignOrderdone branch below, which
							// reloads the list.
							BusinessSender.cancelAssignOrder(to, "410") ;
						}
					});
					b.show();
				}else if("N".equals(tabOrder.getIsOverDate())){
					Intent intent = new Intent(OrderActivity.this,Pay2Activity.class);
					intent.putExtra("orderId", tabOrder.getOrderId()) ;
					intent.putExtra("amount", tabOrder.getAmount()) ;
					intent.putExtra("patternName", tabOrder.getPattern().getPatternName()) ;
					// Formats the order date as text for the payment screen, e.g. "2023-05-01
					// 14:30" in this pattern.
					intent.putExtra("orderDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(tabOrder.getOrderDate())) ;
					Bundle bundle = new Bundle() ;
					bundle.putSerializable("tabOrder", tabOrder) ;
					intent.putExtras(bundle) ;
					startActivity(intent) ;
				}
			}else{
				//订单详情
				Intent intent = new Intent(OrderActivity.this,OrderDetailActivity.class);
				intent.putExtra("orderId", tabOrder.getOrderId()) ;
				startActivity(intent) ;
			}
		}else if(entity.getCode().equals("QueryCustomerOrdersdone")){
			// Stops the pull indicator for either direction, whether or not the reply has rows.
			lv.onRefreshComplete() ; 
			// Page 1 is asked only right after the list is reset, and replies come back in the order
			// asked, so a page-1 reply starts the list afresh: rows of an earlier query that came in
			// after the reset go with it.
			if(Integer.valueOf(1).equals(entity.getPage())){
				page = 1;
				list.clear();
			}
			// An empty reply keeps the rows already loaded; the no-result image appears only when
			// nothing has been loaded at all.
			if(entity.getJsons() == null || entity.getJsons().size() == 0){
				toastUtils.makeText("已经到底了");
				if(list.size() == 0){
					noResultIv.setVisibility(View.VISIBLE);
				}else{
					noResultIv.setVisibility(View.GONE);
				}
				waitLayout.setVisibility(View.GONE);
			}else{
				// Adopts the reply's page. For example, page 1 is loaded, a pull-up asks for 2,
				// twelve rows arrive with page 2, page becomes 2, and the next pull-up asks for 3.
				page = entity.getPage() ;
				for(String json : entity.getJsons()){
					TabOrder tabOrder = gson.fromJson(json, TabOrder.class);
					OrderBean orderBean = new OrderBean() ;
					orderBean.setOrderId(tabOrder.getOrderId()) ;
					// A non-empty nickname is preferred over the username.
					if(tabOrder.getUser().getNickname() != null && !"".equals(tabOrder.getUser().getNickname())){
						orderBean.setUsername(tabOrder.getUser().getNickname());
                    }
					else{
						// A username under 7 characters is shown whole. For example, "13812345678"
						// is shown as "1381234****".
						orderBean.setUsername(OtherUtil.maskUsername(tabOrder.getUser().getUsername()));
					}
					orderBean.setOrderPrice(tabOrder.getRealPrice() + "元");
					if(tabOrder.getCoupon() == null){
						orderBean.setOrderPreferential("无");
					}else{
						// Coupon text is the amount with the currency unit, a space, then the
						// coupon name.
						orderBean.setOrderPreferential(tabOrder.getCoupon().getCouponAmount() + "元 " + tabOrder.getCoupon().getCouponName());
					}
					orderBean.setOrderTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(tabOrder.getOrderDate()));
					// D, R and A share one label, F and S another, and O and K another; any other
					// code leaves the status label unset.
					if("D".equals(tabOrder.getStatus())){
						orderBean.setFinishStatu("已提交");
					}else if("R".equals(tabOrder.getStatus())||"A".equals(tabOrder.getStatus())){
						orderBean.setFinishStatu("已提交");
					}else if("F".equals(tabOrder.getStatus())||"S".equals(tabOrder.getStatus())){
						orderBean.setFinishStatu("已确认");
					}else if("W".equals(tabOrder.getStatus())){
						orderBean.setFinishStatu("待评价");
					}else if("P".equals(tabOrder.getStatus())){
						orderBean.setFinishStatu("未支付");
					}else if("O".equals(tabOrder.getStatus())||"K".equals(tabOrder.getStatus())){
						orderBean.setFinishStatu("已完成");
					}
					orderBean.setImgPath(tabOrder.getPattern().getImageUrl());
					list.add(orderBean) ;
				}
				
				
				toastUtils.makeText("加载完成");
				
				waitLayout.setVisibility(View.GONE);
				noResultIv.setVisibility(View.GONE);
			}
			// One refresh after all rows are added, instead of one per row.
			adapter.notifyDataSetChanged() ;
		}else if(entity.getCode().equals("CancelAssignOrderdone") && entity.getMark().equals("410")){
			toastUtils.makeText("超时的订单已被删除");
			// After an expired order is removed, reloads from page 1 with the same filter so the
			// removed row goes away.
			page = 1;
			list.clear();
			adapter.notifyDataSetChanged() ;
			TabUser tabUser = new TabUser() ;
			tabUser.setUserId(sp.getString("UserId", null)) ;
			BusinessSender.queryCustomerOrders(tabUser, order, status, page, pageSize) ;
		}
	}
	
}
