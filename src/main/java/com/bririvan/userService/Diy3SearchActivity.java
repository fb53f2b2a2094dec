/*
 * Shows a pull-to-refresh grid of patterns filtered by a label, a search keyword and a sort or
 * price choice, loading them page by page over TcpClient. Each query path builds the same
 * BusinessEntity from shared fields and sends it as Gson JSON: the first load in onCreate,
 * pull-down, pull-up, the FLUSH broadcast, the two guarded sort tabs and the five price options.
 * The shared fields are code, order, label, the search text, UserId, page, pageSize and method.
 * Replies come back through excute, which keeps only pattern replies marked "441", appends their
 * rows to list and moves page forward. The static instance and both broadcast receivers are set up
 * in onCreate and released in onDestroy.
 */
package com.bririvan.userService;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bririvan.userService.adapter.CareAdapter;
import com.bririvan.userService.util.OtherUtil;
import com.bririvan.userService.util.ResourceUtil;
import com.bririvan.userService.util.TcpClient;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictLabel;
import com.mq.db.module.PatternsQueryModel;
import com.mq.db.module.TabManicurePattern;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class Diy3SearchActivity extends BaseActivity{
	/**
	 * Its refresh mode is switched between BOTH and DISABLED by setEnabled and by the price tab
	 * while the price panel is open.
	 */
	private PullToRefreshGridView gv;
	private ImageView titleEndIv,titleIv,waitIv,noResultIv,diySearchIconIv,priceIv1,priceIv2,priceIv3,priceIv4,priceIv5;
	private TextView titleTv,comprehensiveTv,popularityTv,priceTv,priceTv1,priceTv2,priceTv3,priceTv4,priceTv5;
	private EditText searchEt;
	private RelativeLayout waitLayout;
	private CareAdapter adapter;
	/**
	 * Assigned at the start of onCreate and cleared in onDestroy only while it still points at the
	 * instance being destroyed, so a newer instance is not cleared by an older one's teardown.
	 */
	private static Diy3SearchActivity diySearchActivity;
	private RelativeLayout searchLayout,priceLayout;
	private GridView searchGv;
	private ArrayAdapter<DictLabel> searchAdapter;
	/**
	 * A broadcast with this action empties the grid and asks for page 1 again with the current
	 * filters.
	 */
	public static final String FLUSH = "flush";
	private BroadcastReceiver receiver = null;
	private	BroadcastReceiver exitToHomeReceiver = null;					// 返回首屏
	private IntentFilter filter = null;
	private IntentFilter exitToHomeFilter = null;
	/**
	 * Rows shown in the grid; handed to the adapter in onCreate, and each clear or add here is
	 * followed by notifyDataSetChanged.
	 */
	private List<TabManicurePattern> list;
	private List<DictLabel> searchList;
	/**
	 * Last page number the grid holds; each fresh query resets it to 1, excute sets it from a
	 * non-empty reply, and pull-up asks for page + 1, e.g. after replies for pages 1 and 2 it is 2
	 * and the next pull-up asks for page 3.
	 */
	private int page = 1;
	/**
	 * Rows asked for per request, sent with every query.
	 */
	private int pageSize = 12;
	/**
	 * Read from the "code" intent extra and set as the code of every outgoing request.
	 */
	private String code;
	/**
	 * Sent as orderStr on every request: "" for the comprehensive tab and the first price option,
	 * "orders desc" for popularity, "price desc" or "price asc" for options 2 and 3, or the range
	 * text for options 4 and 5.
	 */
	private String order = "";
	/**
	 * From the "label" intent extra; when it carries a labelId every request is filtered by it,
	 * and its name can become the title.
	 */
	private DictLabel label = null;
	private String status = "";
	/**
	 * From the "method" intent extra, forwarded as the request method.
	 */
	private String method;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate runs, so getInstance already returns this during the base
		// class's setup.
		diySearchActivity = this;
		super.onCreate(savedInstanceState);
		TcpClient.sendMsg("ping");
		setContentView(R.layout.diy_search_3);
		gv = (PullToRefreshGridView) findViewById(R.id.gv);
		titleEndIv = (ImageView) findViewById(R.id.title_end_iv);
		titleIv = (ImageView) findViewById(R.id.title_iv);
		titleTv = (TextView) findViewById(R.id.title_tv);
		waitIv = (ImageView) findViewById(R.id.wait_iv);
		waitLayout = (RelativeLayout) findViewById(R.id.wait_layout);
		noResultIv = (ImageView) findViewById(R.id.no_result_iv);
		searchEt = (EditText) findViewById(R.id.diy_search);
		diySearchIconIv = (ImageView) findViewById(R.id.diy_search_icon);
		comprehensiveTv = (TextView) findViewById(R.id.comprehensive_tv);
		popularityTv = (TextView) findViewById(R.id.popularity_tv);
		priceTv = (TextView) findViewById(R.id.price_tv);
		searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
		searchGv = (GridView) findViewById(R.id.search_gv);
		priceLayout = (RelativeLayout) findViewById(R.id.price_layout);
		priceTv1 = (TextView) findViewById(R.id.price1_tv);
		priceTv2 = (TextView) findViewById(R.id.price2_tv);
		priceTv3 = (TextView) findViewById(R.id.price3_tv);
		priceTv4 = (TextView) findViewById(R.id.price4_tv);
		priceTv5 = (TextView) findViewById(R.id.price5_tv);
		priceIv1 = (ImageView) findViewById(R.id.price1_iv);
		priceIv2 = (ImageView) findViewById(R.id.price2_iv);
		priceIv3 = (ImageView) findViewById(R.id.price3_iv);
		priceIv4 = (ImageView) findViewById(R.id.price4_iv);
		priceIv5 = (ImageView) findViewById(R.id.price5_iv);

		label=(DictLabel) getIntent().getSerializableExtra("label");
		code=(String) getIntent().getSerializableExtra("code");
		String search = getIntent().getStringExtra("search");

		// Title precedence: a non-blank label name, else a non-blank search text, else "全部"; the
		// block below then overrides it with any non-blank search text, so label "X" with search
		// "red" ends titled "red".
		if(label!=null){
			if(label.getLabelName()!=null&&!"".equals(label.getLabelName().trim())){
				titleTv.setText(label.getLabelName());
			}else{
				if(search!=null&&!"".equals(search.trim())){
					titleTv.setText(search);
				}else{
					titleTv.setText("全部");
				}
			}
		}else{
			titleTv.setText("全部");
		}
		// A non-blank search also seeds the edit text, whose content becomes the keyword of every
		// later request, including pulls and sort changes.
		if(search!=null&&!"".equals(search.trim())){
			searchEt.setText(search);
			titleTv.setText(search);
		}else{
			searchEt.setText("");
		}
		method=getIntent().getStringExtra("method");
		// A missing extra becomes "", so setMethod never receives null.
		if(method==null){method="";}
		titleIv.setImageResource(R.drawable.top_bnt_back);
		// isCanClickList is not declared here and comes from the base class; setEnabled keeps it
		// in step with the grid's state.
		isCanClickList = true;
		// The waiting animation runs until excute hides waitLayout when the first reply arrives.
		AnimationDrawable animationDrawable = ResourceUtil.getDiyAnimateView(getApplicationContext());
		waitIv.setImageDrawable(animationDrawable);
		animationDrawable.start();

		list = new ArrayList<TabManicurePattern>();
		// In BOTH mode, pull-down reloads from page 1 and pull-up asks for the next page.
		gv.setMode(Mode.BOTH);
		adapter = new CareAdapter(this, list,sp);
		gv.setAdapter(adapter);
		// These labels apply only to the end (pull-up) loading layout, since the proxy is asked
		// for end only.
		gv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		gv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");
		gv.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");

		// Pull-down empties the list and asks for page 1; pull-up keeps the list and page and asks
		// for page + 1, so its reply is appended in excute.
		gv.setOnRefreshListener(new OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				BusinessEntity entity = new BusinessEntity();
				entity.setCode(code);
				PatternsQueryModel pqm=new PatternsQueryModel();
				if(order!=null){
					pqm.setOrderStr(order);
				}
				if(label!=null&&label.getLabelId()!=null) {
					pqm.setLabelId(label.getLabelId());
				}
				if(searchEt.getText().toString()!=null){
					pqm.setKeyword(searchEt.getText().toString());
				}
				// UserId is attached only when the lookup returns a value; otherwise the query
				// goes out without it.
				if(sp.getString("UserId",null)!=null){
					pqm.setUserId(sp.getString("UserId",null));
				}
				entity.addJson(gson.toJson(pqm) );
				entity.setPage(page);
				entity.setPageSize(pageSize);
				entity.setMark("441");
				entity.setMethod(method);
				TcpClient.sendMsg(gson.toJson(entity));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				BusinessEntity entity = new BusinessEntity();
				entity.setCode(code);
				PatternsQueryModel pqm=new PatternsQueryModel();
				if(order!=null){
					pqm.setOrderStr(order);
				}
				if(label!=null&&label.getLabelId()!=null) {
					pqm.setLabelId(label.getLabelId());
				}
				if(searchEt.getText().toString()!=null){
					pqm.setKeyword(searchEt.getText().toString());
				}
				if(sp.getString("UserId",null)!=null){
					pqm.setUserId(sp.getString("UserId",null));
				}
				entity.addJson(gson.toJson(pqm) );
				// page itself is not advanced here; it moves only when a non-empty reply arrives
				// in excute, so an empty reply leaves the next pull-up asking for the same page
				// again.
				entity.setPage(page + 1);
				entity.setPageSize(pageSize);
				entity.setMark("441");
				entity.setMethod(method);
				TcpClient.sendMsg(gson.toJson(entity));
			}
		});

		// Same reset and page-1 query as pull-down, triggered by a FLUSH broadcast.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				BusinessEntity entity = new BusinessEntity();
				entity.setCode(code);
				PatternsQueryModel pqm=new PatternsQueryModel();
				if(order!=null){
					pqm.setOrderStr(order);
				}
				if(label!=null&&label.getLabelId()!=null) {
					pqm.setLabelId(label.getLabelId());
				}
				if(searchEt.getText().toString()!=null){
					pqm.setKeyword(searchEt.getText().toString());
				}
				if(sp.getString("UserId",null)!=null){
					pqm.setUserId(sp.getString("UserId",null));
				}
				entity.addJson(gson.toJson(pqm) );
				entity.setPage(page);
				entity.setPageSize(pageSize);
				entity.setMark("441");
				entity.setMethod(method);
				TcpClient.sendMsg(gson.toJson(entity));
			}
		};
		filter = new IntentFilter(FLUSH);
		// Unregistered in onDestroy, which checks both receiver and filter before doing so.
		registerReceiver(receiver, filter);

		exitToHomeReceiver =new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// Closes this screen whenever the base class's EXIT_TO_HOME action is broadcast.
				finish();
			}
		};
		exitToHomeFilter = new IntentFilter(EXIT_TO_HOME);
		registerReceiver(exitToHomeReceiver, exitToHomeFilter);

		// First load: page 1 with order "" and whatever label and search text came in through the
		// intent.
		BusinessEntity entity = new BusinessEntity();
		entity.setCode(code);
		PatternsQueryModel pqm=new PatternsQueryModel();
		if(order!=null){
			pqm.setOrderStr(order);
		}
		if(label!=null && label.getLabelId()!=null ) {
			pqm.setLabelId(label.getLabelId());
		}
		if(searchEt.getText().toString()!=null){
			pqm.setKeyword(searchEt.getText().toString());
		}
		if(sp.getString("UserId",null)!=null){
			pqm.setUserId(sp.getString("UserId",null));
		}
		entity.addJson(gson.toJson(pqm) );
		entity.setPage(page);
		entity.setPageSize(pageSize);
		entity.setMark("441");
		entity.setMethod(method);
		TcpClient.sendMsg(gson.toJson(entity));

		titleIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Diy3SearchActivity.this.finish();
			}
		});

		//综合排序
		comprehensiveTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When isFastClick reports a rapid repeat, the click is ignored entirely; the
				// price tab below has no such guard.
				if(!OtherUtil.isFastClick()){
					comprehensiveTv.setBackgroundResource(R.drawable.rob_menu_select);
					popularityTv.setBackgroundResource(R.drawable.rob_menu);
					priceTv.setBackgroundResource(R.drawable.rob_menu);
					comprehensiveTv.setTextColor(Color.parseColor("#ed3470"));
					popularityTv.setTextColor(Color.parseColor("#000000"));
					priceTv.setTextColor(Color.parseColor("#000000"));
					// Closing the price panel and calling setEnabled(true) undoes what the price
					// tab did when it opened the panel.
					priceLayout.setVisibility(View.GONE);
					setEnabled(true);
					list.clear();
					adapter.notifyDataSetChanged();
					// order and page are set before the request is built, since the request reads
					// both fields.
					order="";
					page = 1;
					BusinessEntity entity = new BusinessEntity();
					entity.setCode(code);
					PatternsQueryModel pqm=new PatternsQueryModel();
					if(order!=null){
						pqm.setOrderStr(order);
					}
					if(label!=null&&label.getLabelId()!=null) {
						pqm.setLabelId(label.getLabelId());
					}
					if(searchEt.getText().toString()!=null){
						pqm.setKeyword(searchEt.getText().toString());
					}
					if(sp.getString("UserId",null)!=null){
						pqm.setUserId(sp.getString("UserId",null));
					}
					entity.addJson(gson.toJson(pqm) );
					entity.setPage(page);
					entity.setPageSize(pageSize);
					entity.setMark("441");
					entity.setMethod(method);
					TcpClient.sendMsg(gson.toJson(entity));
				}
			}
		});
		//人气排序
		popularityTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!OtherUtil.isFastClick()){
					comprehensiveTv.setBackgroundResource(R.drawable.rob_menu);
					popularityTv.setBackgroundResource(R.drawable.rob_menu_select);
					priceTv.setBackgroundResource(R.drawable.rob_menu);
					comprehensiveTv.setTextColor(Color.parseColor("#000000"));
					popularityTv.setTextColor(Color.parseColor("#ed3470"));
					priceTv.setTextColor(Color.parseColor("#000000"));
					priceLayout.setVisibility(View.GONE);
					setEnabled(true);
					list.clear();
					adapter.notifyDataSetChanged();
					// Popularity sort uses the same reset-and-reload sequence as the comprehensive
					// tab, differing only in this order string and the highlighted tab.
					order="orders desc";
					page = 1;
					BusinessEntity entity = new BusinessEntity();
					entity.setCode(code);
					PatternsQueryModel pqm=new PatternsQueryModel();
					if(order!=null){
						pqm.setOrderStr(order);
					}
					if(label!=null&&label.getLabelId()!=null) {
						pqm.setLabelId(label.getLabelId());
					}
					if(searchEt.getText().toString()!=null){
						pqm.setKeyword(searchEt.getText().toString());
					}
					if(sp.getString("UserId",null)!=null){
						pqm.setUserId(sp.getString("UserId",null));
					}
					entity.addJson(gson.toJson(pqm) );
					entity.setPage(page);
					entity.setPageSize(pageSize);
					entity.setMark("441");
					entity.setMethod(method);
					TcpClient.sendMsg(gson.toJson(entity));
				}
			}
		});
		//按价格排序
		priceTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comprehensiveTv.setBackgroundResource(R.drawable.rob_menu);
				popularityTv.setBackgroundResource(R.drawable.rob_menu);
				priceTv.setBackgroundResource(R.drawable.rob_menu_select);
				comprehensiveTv.setTextColor(Color.parseColor("#000000"));
				popularityTv.setTextColor(Color.parseColor("#000000"));
				priceTv.setTextColor(Color.parseColor("#ed3470"));
				// The price tab only highlights itself and toggles the panel; it sends no query.
				// While the panel is open, pulls and list clicks are off until the tab is tapped
				// again or an option is chosen.
				if(priceLayout.getVisibility()==View.VISIBLE){
					priceLayout.setVisibility(View.GONE);
					setEnabled(true);
				}else{
					priceLayout.setVisibility(View.VISIBLE);
					isCanClickList = false;
					gv.setMode(Mode.DISABLED);
				}
			}
		});

		priceTv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each price option sets its own check image and clears the other four by setting
				// resource 0.
				priceIv1.setImageResource(R.drawable.selected);
				priceIv2.setImageResource(0);
				priceIv3.setImageResource(0);
				priceIv4.setImageResource(0);
				priceIv5.setImageResource(0);
				priceLayout.setVisibility(View.GONE);
				// Option 1 restores the tab's default text and sends order "", the same query the
				// comprehensive tab sends.
				priceTv.setText("价格排序");
				setEnabled(true);
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				order = "";
				BusinessEntity entity = new BusinessEntity();
				entity.setCode(code);
				PatternsQueryModel pqm = new PatternsQueryModel();
				if(order!=null) {
					pqm.setOrderStr(order);
				}
				if(label!=null&&label.getLabelId()!=null) {
					pqm.setLabelId(label.getLabelId());
				}
				if(searchEt.getText().toString() != null){
					pqm.setKeyword(searchEt.getText().toString());
				}
				if(sp.getString("UserId",null)!=null){
					pqm.setUserId(sp.getString("UserId",null));
				}
				entity.addJson(gson.toJson(pqm));
				entity.setPage(page);
				entity.setPageSize(pageSize);
				entity.setMark("441");
				entity.setMethod(method);
				TcpClient.sendMsg(gson.toJson(entity));
			}
		});

		priceTv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				priceIv1.setImageResource(0);
				priceIv2.setImageResource(R.drawable.selected);
				priceIv3.setImageResource(0);
				priceIv4.setImageResource(0);
				priceIv5.setImageResource(0);
				priceLayout.setVisibility(View.GONE);
				priceTv.setText("从高到低");
				setEnabled(true);
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				// Options 2 and 3 show their direction on the tab and send a price sort string.
				order = "price desc";
				BusinessEntity entity = new BusinessEntity();
				entity.setCode(code);
				PatternsQueryModel pqm = new PatternsQueryModel();
				if(order!=null) {
					pqm.setOrderStr(order);
				}
				if(label!=null&&label.getLabelId()!=null) {
					pqm.setLabelId(label.getLabelId());
				}
				if(searchEt.getText().toString() != null){
					pqm.setKeyword(searchEt.getText().toString());
				}
				if(sp.getString("UserId",null)!=null){
					pqm.setUserId(sp.getString("UserId",null));
				}
				entity.addJson(gson.toJson(pqm));
				entity.setPage(page);
				entity.setPageSize(pageSize);
				entity.setMark("441");
				entity.setMethod(method);
				TcpClient.sendMsg(gson.toJson(entity));
			}
		});

		priceTv3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				priceIv1.setImageResource(0);
				priceIv2.setImageResource(0);
				priceIv3.setImageResource(R.drawable.selected);
				priceIv4.setImageResource(0);
				priceIv5.setImageResource(0);
				priceLayout.setVisibility(View.GONE);
				priceTv.setText("从低到高");
				setEnabled(true);
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				order = "price asc";
				BusinessEntity entity = new BusinessEntity();
				entity.setCode(code);
				PatternsQueryModel pqm = new PatternsQueryModel();
				if(order!=null) {
					pqm.setOrderStr(order);
				}
				if(label!=null&&label.getLabelId()!=null) {
					pqm.setLabelId(label.getLabelId());
				}
				if(searchEt.getText().toString() != null){
					pqm.setKeyword(searchEt.getText().toString());
				}
				if(sp.getString("UserId",null)!=null){
					pqm.setUserId(sp.getString("UserId",null));
				}
				entity.addJson(gson.toJson(pqm));
				entity.setPage(page);
				entity.setPageSize(pageSize);
				entity.setMark("441");
				entity.setMethod(method);
				TcpClient.sendMsg(gson.toJson(entity));
			}
		});

		priceTv4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				priceIv1.setImageResource(0);
				priceIv2.setImageResource(0);
				priceIv3.setImageResource(0);
				priceIv4.setImageResource(R.drawable.selected);
				priceIv5.setImageResource(0);
				priceLayout.setVisibility(View.GONE);
				priceTv.setText("0-100");
				setEnabled(true);
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				// Options 4 and 5 send the range text itself as the order string, the same text
				// shown on the tab.
				order = "0-100";
				BusinessEntity entity = new BusinessEntity();
				entity.setCode(code);
				PatternsQueryModel pqm = new PatternsQueryModel();
				if(order!=null) {
					pqm.setOrderStr(order);
				}
				if(label!=null&&label.getLabelId()!=null) {
					pqm.setLabelId(label.getLabelId());
				}
				if(searchEt.getText().toString() != null){
					pqm.setKeyword(searchEt.getText().toString());
				}
				if(sp.getString("UserId",null)!=null){
					pqm.setUserId(sp.getString("UserId",null));
				}
				entity.addJson(gson.toJson(pqm));
				entity.setPage(page);
				entity.setPageSize(pageSize);
				entity.setMark("441");
				entity.setMethod(method);
				TcpClient.sendMsg(gson.toJson(entity));
			}
		});

		priceTv5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				priceIv1.setImageResource(0);
				priceIv2.setImageResource(0);
				priceIv3.setImageResource(0);
				priceIv4.setImageResource(0);
				priceIv5.setImageResource(R.drawable.selected);
				priceLayout.setVisibility(View.GONE);
				priceTv.setText("100-200");
				setEnabled(true);
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				order = "100-200";
				BusinessEntity entity = new BusinessEntity();
				entity.setCode(code);
				PatternsQueryModel pqm = new PatternsQueryModel();
				if(order!=null) {
					pqm.setOrderStr(order);
				}
				if(label!=null&&label.getLabelId()!=null) {
					pqm.setLabelId(label.getLabelId());
				}
				if(searchEt.getText().toString() != null){
					pqm.setKeyword(searchEt.getText().toString());
				}
				if(sp.getString("UserId",null)!=null){
					pqm.setUserId(sp.getString("UserId",null));
				}
				entity.addJson(gson.toJson(pqm));
				entity.setPage(page);
				entity.setPageSize(pageSize);
				entity.setMark("441");
				entity.setMethod(method);
				TcpClient.sendMsg(gson.toJson(entity));
			}
		});
	}
	/**
	 * Keeps the grid's enabled state, isCanClickList and refresh mode together: true gives
	 * Mode.BOTH, false gives Mode.DISABLED.
	 */
	private void setEnabled(boolean b){
		gv.setEnabled(b);
		isCanClickList = b;
		if (b) {
			gv.setMode(Mode.BOTH);
		} else {
			gv.setMode(Mode.DISABLED);
		}
	}

	/**
	 * Returns null before any onCreate or after the current instance's onDestroy.
	 */
	public static Diy3SearchActivity getInstance(){
		return diySearchActivity;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result and the mark "444" to the adapter, which handles it in scanned.
		adapter.scanned(requestCode, resultCode, data, "444");
	}

	@Override
	public void excute(BusinessEntity entity) {
		// Replies whose code starts with ValidQrCode go to the adapter; pattern replies are
		// handled only when their mark is "441", the mark every request here sets.
		if (entity.getCode().startsWith("ValidQrCode")) {
			adapter.validQrCode(entity, toastUtils);
		}
		if(entity.getCode().equals("QueryPatternsNewdone")){
			if(entity.getMark().equals("441")){
				gv.onRefreshComplete();
				// Page 1 is asked only right after the list is reset, and replies come back in the
				// order asked, so a page-1 reply starts the list afresh: rows of an earlier query that
				// came in after the reset go with it.
				if(Integer.valueOf(1).equals(entity.getPage())){
					page = 1;
					list.clear();
				}
				// A null or empty row list ends paging: the no-result image shows only when
				// nothing is loaded at all, for example when page 1 itself is empty.
				if(entity.getJsons()==null || entity.getJsons().size()==0){
					toastUtils.makeText("已经到底了");
					if (list.size()==0) {
						noResultIv.setVisibility(View.VISIBLE);
					} else {
						noResultIv.setVisibility(View.GONE);
					}
					waitLayout.setVisibility(View.GONE);
				}else{
					// The next pull-up asks for the page after this one, so paging follows whatever
					// page number the reply carries. An empty reply leaves page as it was.
					page = entity.getPage();
					for(String str:entity.getJsons()){
						// Each JSON string is parsed into a TabManicurePattern and appended in
						// reply order after any rows already shown.
						TabManicurePattern pattern = gson.fromJson(str, TabManicurePattern.class);
						list.add(pattern);
					}
					toastUtils.makeText("加载完成");
					waitLayout.setVisibility(View.GONE);
					noResultIv.setVisibility(View.GONE);
				}
				// Runs in both branches, so a page-1 clear is shown even when the reply has no
				// rows.
				adapter.notifyDataSetChanged();

			}
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if no newer instance has replaced it since.
		if (diySearchActivity == this) {
			diySearchActivity = null;
		}
		if(receiver!=null && filter!=null){
			unregisterReceiver(receiver);
		}
		if(exitToHomeReceiver!=null && exitToHomeFilter!=null){
			unregisterReceiver(exitToHomeReceiver);
		}
	}
}
