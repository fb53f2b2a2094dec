/*
 * Shows a grid of patterns that the server returns for a label, a search keyword and a chosen sort
 * or price range, and loads them page by page over TcpClient. The first load in onCreate,
 * pull-down, pull-up, the FLUSH broadcast, the sort tabs and the price options all send the same
 * kind of BusinessEntity request with mark "440". Each request carries the current code, order,
 * label id, keyword and stored user id. Replies come back through excute, which resets or appends
 * to the list that backs the grid and moves the page counter. The filter fields and page are
 * shared by all of these handlers, so each handler that changes a filter sets them before it sends
 * its request.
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
import android.view.View.OnClickListener;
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
import com.bririvan.userService.adapter.BodyAdapter;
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
public class Diy2SearchActivity extends BaseActivity {

	/**
	 * Set in onCreate before super.onCreate, so getInstance returns the most recently created
	 * page until that page is destroyed.
	 */
	private static Diy2SearchActivity diySearchActivity; // 页面实例

	/**
	 * Listens for the FLUSH action and reloads page 1 with whatever filters are current when the
	 * broadcast arrives.
	 */
	private BroadcastReceiver receiver;
	private IntentFilter filter;
	/**
	 * Intent action that the FLUSH receiver is registered for in onCreate.
	 */
	public static final String FLUSH = "flush";

	/**
	 * Closes this page when the EXIT_TO_HOME action is broadcast; the action name comes from the
	 * base activity.
	 */
	private BroadcastReceiver exitToHomeReceiver;
	private IntentFilter exitToHomeFilter;

	private PullToRefreshGridView gv; // 控件
	
	private TextView titleTv;
	private ImageView titleIv;
	private ImageView titleEndIv;
	private ImageView waitIv;
	private RelativeLayout waitLayout;
	private ImageView noResultIv;
	private EditText searchEt;
	private ImageView diySearchIconIv;
	private TextView comprehensiveTv;
	private TextView popularityTv;
	private TextView priceTv;
	
	private RelativeLayout searchLayout;
	private GridView searchGv; // 控件

	/**
	 * Price drop-down with five options; each priceIvN shows the selected mark beside priceTvN,
	 * and a click clears the other four.
	 */
	private RelativeLayout priceLayout;
	private TextView priceTv1;
	private TextView priceTv2;
	private TextView priceTv3;
	private TextView priceTv4;
	private TextView priceTv5;
	private ImageView priceIv1;
	private ImageView priceIv2;
	private ImageView priceIv3;
	private ImageView priceIv4;
	private ImageView priceIv5;
	
	private ArrayAdapter<DictLabel> searchAdapter;// 适配器
	private BodyAdapter adapter;// 适配器

	/**
	 * Read from the "code" extra and set as the code of every request this page sends.
	 */
	private String code; // 业务代码

	/**
	 * Read from the "method" extra and set as the method of every request; an empty string stands
	 * in when the extra is absent.
	 */
	private String method; // 方法名

	/**
	 * Rows shown in the grid; the adapter is given this list, and each change to it is followed by
	 * notifyDataSetChanged.
	 */
	private List<TabManicurePattern> list;
	private List<DictLabel> searchList; // 标签集合

	/**
	 * Starts at 1. Only a reply moves it forward (excute copies the reply's page), so a pull-up
	 * asks for the page after the one the last non-empty reply carried.
	 */
	private int page = 1;
	/**
	 * Rows asked for in each request.
	 */
	private int pageSize = 12;

	private String order = ""; // 排序的条件， 根据需求自动确定
	/**
	 * Taken from the "label" extra; its id is added to a request only when both the label and the
	 * id are non-null.
	 */
	private DictLabel label = null; // 当前查询的标签类
	private String status = ""; // 当前查询的美甲款的状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The instance is stored before the base onCreate runs, so code that runs during
		// super.onCreate can already reach it through getInstance.
		diySearchActivity = this;
		super.onCreate(savedInstanceState);
		// A "ping" goes out over the TCP client before the layout is set and before the first
		// pattern query at the end of onCreate.
		TcpClient.sendMsg("ping");
		setContentView(R.layout.diy_search_2);

		gv = (PullToRefreshGridView) findViewById(R.id.gv);
		titleEndIv = (ImageView) findViewById(R.id.title_end_iv);
		titleIv = (ImageView) findViewById(R.id.title_iv);
		titleTv = (TextView) findViewById(R.id.title_tv);

		waitIv = (ImageView)findViewById(R.id.wait_iv);
		waitLayout = (RelativeLayout)findViewById(R.id.wait_layout);

		noResultIv = (ImageView) findViewById(R.id.no_result_iv);
		searchEt = (EditText) findViewById(R.id.diy_search);
		diySearchIconIv = (ImageView) findViewById(R.id.diy_search_icon);
		
		comprehensiveTv = (TextView)findViewById(R.id.comprehensive_tv);
		popularityTv = (TextView)findViewById(R.id.popularity_tv);
		priceTv = (TextView)findViewById(R.id.price_tv);
		
		searchLayout = (RelativeLayout)findViewById(R.id.search_layout);
		searchGv = (GridView)findViewById(R.id.search_gv);
		
		priceLayout = (RelativeLayout)findViewById(R.id.price_layout);
		priceTv1 = (TextView)findViewById(R.id.price1_tv);
		priceTv2 = (TextView)findViewById(R.id.price2_tv);
		priceTv3 = (TextView)findViewById(R.id.price3_tv);
		priceTv4 = (TextView)findViewById(R.id.price4_tv);
		priceTv5 = (TextView)findViewById(R.id.price5_tv);
		priceIv1 = (ImageView)findViewById(R.id.price1_iv);
		priceIv2 = (ImageView)findViewById(R.id.price2_iv);
		priceIv3 = (ImageView)findViewById(R.id.price3_iv);
		priceIv4 = (ImageView)findViewById(R.id.price4_iv);
		priceIv5 = (ImageView)findViewById(R.id.price5_iv);
		
		
		// The label is read as a Serializable extra; a missing extra leaves label null, and the
		// title then falls back to "全部".
		label = (DictLabel) getIntent().getSerializableExtra("label");
		code = (String) getIntent().getSerializableExtra("code");
		String search = getIntent().getStringExtra("search");
		// 设置标题栏
		if (label != null) {
			if (label.getLabelName() != null
					&& !"".equals(label.getLabelName().trim())) {
				titleTv.setText(label.getLabelName());
			} else {
				if (search != null
						&& !"".equals(search.trim())) {
					titleTv.setText(search);
				} else {
					titleTv.setText("全部");
				}
			}
		} else {
			titleTv.setText("全部");
		}
		
		// A non-blank search also overrides the title set above, so a label named "X" with search
		// "abc" still shows "abc" as the title; the search box starts with that text and supplies
		// the keyword for every request.
		if (search != null
				&& !"".equals(search.trim())) {
			searchEt.setText(search);
			titleTv.setText(search);
		} else {
			searchEt.setText("");
		}

		method = getIntent().getStringExtra("method");
		if (method == null) {
			method = "";
		}

		// 设置标题栏的图片
		titleIv.setImageResource(R.drawable.top_bnt_back);
		
		// The base-activity flag that lets list items be clicked starts true; setEnabled and the
		// price drop-down change it later.
		isCanClickList = true;
		
		// The loading animation runs in waitLayout, which stays on screen until excute handles a
		// reply.
		AnimationDrawable animationDrawable = ResourceUtil.getDiyAnimateView(
				getApplicationContext());// 加载中的动画
		waitIv.setImageDrawable(animationDrawable);
		animationDrawable.start();

		list = new ArrayList<TabManicurePattern>();
		// BOTH lets the grid be pulled down to reload and pulled up to load the next page.
		gv.setMode(Mode.BOTH);
		adapter = new BodyAdapter(this, list, sp);
		gv.setAdapter(adapter);
		// The (false, true) arguments set these labels only on the pull-up loader at the bottom of
		// the grid.
		gv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");// 刚上拉时，显示的提示
		gv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");// 刷新时
		gv.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示
		gv.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			// 下拉刷新
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// A pull-down reloads from page 1. The list is emptied at once rather than when the
				// reply comes.
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				BusinessEntity entity = new BusinessEntity();
				entity.setCode(code);
				PatternsQueryModel pqm = new PatternsQueryModel();
				if (order != null) {
					pqm.setOrderStr(order);
				}
				if (label != null && label.getLabelId() != null) {
					pqm.setLabelId(label.getLabelId());
				}
				// The keyword is read from the search box at the moment of each request, so text
				// typed into the box is used by the next pull or tab click.
				if (searchEt.getText().toString() != null) {
					pqm.setKeyword(searchEt.getText().toString());
				}
				// The user id is sent only when one is stored under "UserId"; otherwise the query
				// goes without it.
				if (sp.getString("UserId", null) != null) {
					pqm.setUserId(sp.getString("UserId", null));
				}
				entity.addJson(gson.toJson(pqm));
				entity.setPage(page);
				entity.setPageSize(pageSize);
				// Mark "440" is what excute matches on, so a reply is applied here only when it
				// carries the same mark.
				entity.setMark("440");
				entity.setMethod(method);
				TcpClient.sendMsg(gson.toJson(entity));
			}

			// 上拉加载
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// A pull-up keeps the list and asks for the next page; the rows are appended when
				// the reply arrives.
				BusinessEntity entity = new BusinessEntity();
				entity.setCode(code);
				PatternsQueryModel pqm = new PatternsQueryModel();
				if (order != null) {
					pqm.setOrderStr(order);
				}
				if (label != null && label.getLabelId() != null) {
					pqm.setLabelId(label.getLabelId());
				}
				if (searchEt.getText().toString() != null) {
					pqm.setKeyword(searchEt.getText().toString());
				}
				if (sp.getString("UserId", null) != null) {
					pqm.setUserId(sp.getString("UserId", null));
				}
				entity.addJson(gson.toJson(pqm));
				// The counter is not raised here; excute sets page from the reply. Example: with
				// page 2, this asks for page 3, and page becomes 3 only if that reply has rows.
				entity.setPage(page + 1);
				entity.setPageSize(pageSize);
				entity.setMark("440");
				entity.setMethod(method);
				TcpClient.sendMsg(gson.toJson(entity));
			}
		});

		// Does the same reset and page-1 request as pull-down, with the filters current when the
		// broadcast arrives.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				BusinessEntity entity = new BusinessEntity();
				entity.setCode(code);
				PatternsQueryModel pqm = new PatternsQueryModel();
				if (order != null) {
					pqm.setOrderStr(order);
				}
				if (label != null && label.getLabelId() != null) {
					pqm.setLabelId(label.getLabelId());
				}
				if (searchEt.getText().toString() != null) {
					pqm.setKeyword(searchEt.getText().toString());
				}
				if (sp.getString("UserId", null) != null) {
					pqm.setUserId(sp.getString("UserId", null));
				}
				entity.addJson(gson.toJson(pqm));
				entity.setPage(page);
				entity.setPageSize(pageSize);
				entity.setMark("440");
				entity.setMethod(method);
				TcpClient.sendMsg(gson.toJson(entity));
			}

		};

		filter = new IntentFilter(FLUSH);
		// The receivers are registered in onCreate and unregistered in onDestroy, so they live
		// only as long as this page.
		registerReceiver(receiver, filter);

		exitToHomeReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};

		exitToHomeFilter = new IntentFilter(EXIT_TO_HOME);
		registerReceiver(exitToHomeReceiver, exitToHomeFilter);

	// First load: page is 1 and order is empty, so this asks for page 1 with the label, the search
	// text and the user id.
	BusinessEntity entity = new BusinessEntity();
	entity.setCode(code);
	PatternsQueryModel pqm = new PatternsQueryModel();
	if (order != null) {
		pqm.setOrderStr(order);
	}
	if (label != null && label.getLabelId() != null) {
		pqm.setLabelId(label.getLabelId());
	}
	if (searchEt.getText().toString() != null) {
		pqm.setKeyword(searchEt.getText().toString());
	}
	if (sp.getString("UserId", null) != null) {
		pqm.setUserId(sp.getString("UserId", null));
	}
	entity.addJson(gson.toJson(pqm));
	entity.setPage(page);
	entity.setPageSize(pageSize);
	entity.setMark("440");
	entity.setMethod(method);
	TcpClient.sendMsg(gson.toJson(entity));

	// 返回
	titleIv.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	});
	
	// "Comprehensive" tab: highlights itself, closes the price drop-down and reloads page 1 with
	// an empty order.
	comprehensiveTv.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// When isFastClick returns true the click is ignored, so repeated taps do not send
			// duplicate requests.
			if (!OtherUtil.isFastClick()) {
				comprehensiveTv.setBackgroundResource(R.drawable.rob_menu_select);
				popularityTv.setBackgroundResource(R.drawable.rob_menu);
				priceTv.setBackgroundResource(R.drawable.rob_menu);
				comprehensiveTv.setTextColor(Color.parseColor("#ed3470"));
				popularityTv.setTextColor(Color.parseColor("#000000"));
				priceTv.setTextColor(Color.parseColor("#000000"));
				priceLayout.setVisibility(View.GONE);
				// Closing the drop-down means list clicks and both pull directions have to be
				// turned back on.
				setEnabled(true);
				
				// The list is cleared and page set to 1 before the request, matching the page-1
				// reset that excute does on the reply.
				list.clear();
				adapter.notifyDataSetChanged();
				order = "";
				page = 1;
				BusinessEntity entity = new BusinessEntity();
				entity.setCode(code);
				PatternsQueryModel pqm = new PatternsQueryModel();
				if (order != null) {
					pqm.setOrderStr(order);
				}
				if (label != null && label.getLabelId() != null) {
					pqm.setLabelId(label.getLabelId());
				}
				if (searchEt.getText().toString() != null) {
					pqm.setKeyword(searchEt.getText().toString());
				}
				if (sp.getString("UserId", null) != null) {
					pqm.setUserId(sp.getString("UserId", null));
				}
				entity.addJson(gson.toJson(pqm));
				entity.setPage(page);
				entity.setPageSize(pageSize);
				entity.setMark("440");
				entity.setMethod(method);
				TcpClient.sendMsg(gson.toJson(entity));
			}
		}
	});
	
	// "Popularity" tab: same steps as the comprehensive tab, but sends order "orders desc".
	popularityTv.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (!OtherUtil.isFastClick()) {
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
				order = "orders desc";
				page = 1;
				BusinessEntity entity = new BusinessEntity();
				entity.setCode(code);
				PatternsQueryModel pqm = new PatternsQueryModel();
				if (order != null) {
					pqm.setOrderStr(order);
				}
				if (label != null && label.getLabelId() != null) {
					pqm.setLabelId(label.getLabelId());
				}
				if (searchEt.getText().toString() != null) {
					pqm.setKeyword(searchEt.getText().toString());
				}
				if (sp.getString("UserId", null) != null) {
					pqm.setUserId(sp.getString("UserId", null));
				}
				entity.addJson(gson.toJson(pqm));
				entity.setPage(page);
				entity.setPageSize(pageSize);
				entity.setMark("440");
				entity.setMethod(method);
				TcpClient.sendMsg(gson.toJson(entity));
			}
		}
	});
	
	// Price tab: highlights itself and toggles the drop-down without sending a request; a query is
	// sent only when one of the five options is picked.
	priceTv.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			comprehensiveTv.setBackgroundResource(R.drawable.rob_menu);
			popularityTv.setBackgroundResource(R.drawable.rob_menu);
			priceTv.setBackgroundResource(R.drawable.rob_menu_select);
			comprehensiveTv.setTextColor(Color.parseColor("#000000"));
			popularityTv.setTextColor(Color.parseColor("#000000"));
			priceTv.setTextColor(Color.parseColor("#ed3470"));
			
			if (priceLayout.getVisibility() == View.VISIBLE) {
				priceLayout.setVisibility(View.GONE);
				setEnabled(true);
			} else {
				priceLayout.setVisibility(View.VISIBLE);
				// While the drop-down is open, list clicks and pulling are switched off, but the
				// grid itself stays enabled.
				isCanClickList = false;
				gv.setMode(Mode.DISABLED);
			}
		}
	});
	
	// Option 1 sends an empty order, as the comprehensive tab does, and puts "价格排序" back as the
	// tab text.
	priceTv1.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			priceIv1.setImageResource(R.drawable.selected);
			priceIv2.setImageResource(0);
			priceIv3.setImageResource(0);
			priceIv4.setImageResource(0);
			priceIv5.setImageResource(0);
			
			priceLayout.setVisibility(View.GONE);
			priceTv.setText("价格排序");
			setEnabled(true);
			
			list.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			order = "";
			BusinessEntity entity = new BusinessEntity();
			entity.setCode(code);
			PatternsQueryModel pqm = new PatternsQueryModel();
			if (order != null) {
				pqm.setOrderStr(order);
			}
			if (label != null && label.getLabelId() != null) {
				pqm.setLabelId(label.getLabelId());
			}
			if (searchEt.getText().toString() != null) {
				pqm.setKeyword(searchEt.getText().toString());
			}
			if (sp.getString("UserId", null) != null) {
				pqm.setUserId(sp.getString("UserId", null));
			}
			entity.addJson(gson.toJson(pqm));
			entity.setPage(page);
			entity.setPageSize(pageSize);
			entity.setMark("440");
			entity.setMethod(method);
			TcpClient.sendMsg(gson.toJson(entity));
		}
	});
	
	// Option 2: the tab text becomes "从高到低" and the request goes with order "price desc".
	priceTv2.setOnClickListener(new OnClickListener() {
		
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
			order = "price desc";
			BusinessEntity entity = new BusinessEntity();
			entity.setCode(code);
			PatternsQueryModel pqm = new PatternsQueryModel();
			if (order != null) {
				pqm.setOrderStr(order);
			}
			if (label != null && label.getLabelId() != null) {
				pqm.setLabelId(label.getLabelId());
			}
			if (searchEt.getText().toString() != null) {
				pqm.setKeyword(searchEt.getText().toString());
			}
			if (sp.getString("UserId", null) != null) {
				pqm.setUserId(sp.getString("UserId", null));
			}
			entity.addJson(gson.toJson(pqm));
			entity.setPage(page);
			entity.setPageSize(pageSize);
			entity.setMark("440");
			entity.setMethod(method);
			TcpClient.sendMsg(gson.toJson(entity));
		}
	});
	
	// Option 3: the tab text becomes "从低到高" and the request goes with order "price asc".
	priceTv3.setOnClickListener(new OnClickListener() {
		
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
			if (order != null) {
				pqm.setOrderStr(order);
			}
			if (label != null && label.getLabelId() != null) {
				pqm.setLabelId(label.getLabelId());
			}
			if (searchEt.getText().toString() != null) {
				pqm.setKeyword(searchEt.getText().toString());
			}
			if (sp.getString("UserId", null) != null) {
				pqm.setUserId(sp.getString("UserId", null));
			}
			entity.addJson(gson.toJson(pqm));
			entity.setPage(page);
			entity.setPageSize(pageSize);
			entity.setMark("440");
			entity.setMethod(method);
			TcpClient.sendMsg(gson.toJson(entity));
		}
	});
	
	// Option 4: the range "0-100" is both the tab text and the orderStr sent to the server.
	priceTv4.setOnClickListener(new OnClickListener() {
		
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
			order = "0-100";
			BusinessEntity entity = new BusinessEntity();
			entity.setCode(code);
			PatternsQueryModel pqm = new PatternsQueryModel();
			if (order != null) {
				pqm.setOrderStr(order);
			}
			if (label != null && label.getLabelId() != null) {
				pqm.setLabelId(label.getLabelId());
			}
			if (searchEt.getText().toString() != null) {
				pqm.setKeyword(searchEt.getText().toString());
			}
			if (sp.getString("UserId", null) != null) {
				pqm.setUserId(sp.getString("UserId", null));
			}
			entity.addJson(gson.toJson(pqm));
			entity.setPage(page);
			entity.setPageSize(pageSize);
			entity.setMark("440");
			entity.setMethod(method);
			TcpClient.sendMsg(gson.toJson(entity));
		}
	});
	
	// Option 5: the range "100-200" is both the tab text and the orderStr sent to the server.
	priceTv5.setOnClickListener(new OnClickListener() {
		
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
			if (order != null) {
				pqm.setOrderStr(order);
			}
			if (label != null && label.getLabelId() != null) {
				pqm.setLabelId(label.getLabelId());
			}
			if (searchEt.getText().toString() != null) {
				pqm.setKeyword(searchEt.getText().toString());
			}
			if (sp.getString("UserId", null) != null) {
				pqm.setUserId(sp.getString("UserId", null));
			}
			entity.addJson(gson.toJson(pqm));
			entity.setPage(page);
			entity.setPageSize(pageSize);
			entity.setMark("440");
			entity.setMethod(method);
			TcpClient.sendMsg(gson.toJson(entity));
		}
	});
	}
	
	/**
	 * Turns the grid, the list-click flag and the pull modes on or off together: true gives
	 * Mode.BOTH, false gives Mode.DISABLED.
	 */
	private void setEnabled(boolean bool) {
		gv.setEnabled(bool);
		isCanClickList = bool;
		if (bool) {
			gv.setMode(Mode.BOTH);
		} else {
			gv.setMode(Mode.DISABLED);
		}
	}

	/**
	 * Gives the page most recently created, or null before any page is created and after that page
	 * is destroyed.
	 */
	public static Diy2SearchActivity getInstance() {
		return diySearchActivity;
	}

	// 接收数据
	@Override
	public void excute(BusinessEntity entity) {
		// Only replies whose code is "QueryPatternsNewdone" and whose mark is "440" are handled;
		// every other entity is ignored.
		if (entity.getCode().equals("QueryPatternsNewdone")
				&& entity.getMark().equals("440")) {
			// Ends the pull spinner for a reply with rows and for an empty one alike.
			gv.onRefreshComplete();
			// Page 1 is asked only right after the list is reset, and replies come back in the order
			// asked, so a page-1 reply starts the list afresh: rows of an earlier query that came in
			// after the reset go with it.
			if (Integer.valueOf(1).equals(entity.getPage())) {
				page = 1;
				list.clear();
			}
			// An empty or missing result keeps the page counter, so the next pull-up asks for the
			// same page again. Example: page 2 is loaded, page 3 comes back empty, and the next
			// pull-up still asks for page 3.
			if (entity.getJsons() == null
					|| entity.getJsons().size() == 0) {
				toastUtils.makeText("已经到底了");
				// The no-result image shows only when nothing has been loaded at all; an empty
				// later page keeps the rows already shown.
				if (list.size() == 0) {
					noResultIv.setVisibility(View.VISIBLE);
				} else {
					noResultIv.setVisibility(View.GONE);
				}
				waitLayout.setVisibility(View.GONE);
			} else {
				// The counter follows the page the reply carries. Example: a page-2 reply with 12
				// rows sets page to 2, and the next pull-up asks for page 3.
				page = entity.getPage();
				// Each JSON string in the reply becomes one TabManicurePattern, appended in the
				// order the reply lists them.
				for (String str : entity.getJsons()) {
					TabManicurePattern temp = gson.fromJson(str,
							TabManicurePattern.class);
					list.add(temp);
				}
				toastUtils.makeText("加载完成");
				waitLayout.setVisibility(View.GONE);
				noResultIv.setVisibility(View.GONE);
			}
			// Runs after every handled reply, because both branches may have cleared or added
			// rows.
			adapter.notifyDataSetChanged();
		} 
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static reference is cleared only if it still points to this page, so destroying an
		// older page does not wipe a newer one.
		if (diySearchActivity == this) {
			diySearchActivity = null;
		}

		// Both receivers were registered in onCreate; the null checks skip unregistering when a
		// receiver or its filter was never created.
		if (receiver != null && filter != null) {
			unregisterReceiver(receiver);
		}

		if (exitToHomeReceiver != null && exitToHomeFilter != null) {
			unregisterReceiver(exitToHomeReceiver);
		}
	}

}
