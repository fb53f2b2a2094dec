/*
 * Shows a grid of nail-art patterns that match a label or search text passed in the starting
 * Intent, and lets the user re-sort or price-filter them and page through with pull-to-refresh.
 * Every query goes through BusinessSender.queryPatternsNewSearch with the current order, label,
 * search text, user id, method, page and page size, all tagged "417". Replies come back through
 * excute, which fills the shared list that DiyAdapter displays and moves the page counter forward.
 * Sort buttons, the price panel, pull-down and the FLUSH broadcast all reset to an empty page 1
 * before asking again. A second broadcast closes the screen.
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
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bririvan.userService.adapter.DiyAdapter;
import com.bririvan.userService.util.OtherUtil;
import com.bririvan.userService.util.ResourceUtil;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictLabel;
import com.mq.db.module.TabManicurePattern;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class DiySearchActivity extends BaseActivity {

	/**
	 * Created once in onCreate and handed to DiyAdapter, so it is always cleared and filled in
	 * place; replacing it would leave the adapter showing a stale list.
	 */
	private List<TabManicurePattern> list = null;
	private PullToRefreshGridView gv;
	private DiyAdapter adapter = null;
	private ImageView titleEndIv;
	private ImageView titleIv;
	private TextView titleTv;
	private ImageView waitIv;
	private RelativeLayout waitLayout;
	private ImageView noResultIv;
	private EditText searchEt;
	private ImageView diySearchIconIv;

	private TextView comprehensiveTv;
	private TextView popularityTv;
	private TextView priceTv;

	private RelativeLayout priceLayout;// 价格选择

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

	/**
	 * Last page actually received, not the last page requested. Pull-up asks for page + 1, and
	 * only excute moves it forward, on a reply that has rows. For example, with page 2 loaded,
	 * pull-up asks for 3; an empty reply leaves page at 2, so the next pull-up asks for 3 again.
	 */
	private int page = 1;
	private int pageSize = 12;
	/**
	 * Sent as the query's order argument: "" (default), "orders desc", "price desc" or "price
	 * asc", or the price ranges "0-100" and "100-200", which travel in the same parameter.
	 */
	private String order = "";
	/**
	 * Read from the Intent extra "label" and may be null; it is passed to every query unchanged.
	 */
	private DictLabel label = null;
	private String status = "";
	// 搜索
	private RelativeLayout searchLayout;
	private GridView searchGv;
	private List<DictLabel> searchList;
	private ArrayAdapter<DictLabel> searchAdapter;
	/**
	 * Broadcast action that makes this screen reload from page 1 with the current sort and search
	 * text.
	 */
	public static final String FLUSH = "flush";
	private BroadcastReceiver receiver = null;
	private IntentFilter filter = null;
	/**
	 * 冲首页退出的广播
	 */
	private BroadcastReceiver exitToHomeReceiver = null;
	private IntentFilter exitToHomeFilter = null;

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null before the first
	 * create and after the last destroy.
	 */
	private static DiySearchActivity diySearchActivity = null;

	/**
	 * Intent extra "method", turned into "" when absent so queries never get null for it.
	 */
	private String method;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Stored before super.onCreate, so the instance is reachable through getInstance from that
		// point on.
		diySearchActivity = this;
		super.onCreate(savedInstanceState);
		TcpClient.sendMsg("ping");
		setContentView(R.layout.diy_search);
		gv = (PullToRefreshGridView) this.findViewById(R.id.gv);
		titleEndIv = (ImageView) this.findViewById(R.id.title_end_iv);
		titleIv = (ImageView) this.findViewById(R.id.title_iv);
		titleTv = (TextView) this.findViewById(R.id.title_tv);
		waitIv = (ImageView) this.findViewById(R.id.wait_iv);
		waitLayout = (RelativeLayout) this.findViewById(R.id.wait_layout);
		noResultIv = (ImageView) this.findViewById(R.id.no_result_iv);
		searchEt = (EditText) this.findViewById(R.id.diy_search);
		diySearchIconIv = (ImageView) this.findViewById(R.id.diy_search_icon);

		comprehensiveTv = (TextView) this.findViewById(R.id.comprehensive_tv);
		popularityTv = (TextView) this.findViewById(R.id.popularity_tv);
		priceTv = (TextView) this.findViewById(R.id.price_tv);

		searchLayout = (RelativeLayout) this.findViewById(R.id.search_layout);
		searchGv = (GridView) this.findViewById(R.id.search_gv);

		priceLayout = (RelativeLayout) this
				.findViewById(R.id.price_layout);
		priceTv1 = (TextView) this.findViewById(R.id.price1_tv);
		priceTv2 = (TextView) this.findViewById(R.id.price2_tv);
		priceTv3 = (TextView) this.findViewById(R.id.price3_tv);
		priceTv4 = (TextView) this.findViewById(R.id.price4_tv);
		priceTv5 = (TextView) this.findViewById(R.id.price5_tv);

		priceIv1 = (ImageView) this.findViewById(R.id.price1_iv);
		priceIv2 = (ImageView) this.findViewById(R.id.price2_iv);
		priceIv3 = (ImageView) this.findViewById(R.id.price3_iv);
		priceIv4 = (ImageView) this.findViewById(R.id.price4_iv);
		priceIv5 = (ImageView) this.findViewById(R.id.price5_iv);
		// Title choice: a non-blank label name wins over the search text, and "全部" is used when
		// neither is given. Then a non-blank search overwrites the title anyway, so with label "X"
		// and search "red" the title ends up as "red".
		label = (DictLabel) this.getIntent().getSerializableExtra("label");
		String search = this.getIntent().getStringExtra("search");
		if (label != null) {
			if (label.getLabelName() != null
					&& !"".equals(label.getLabelName().trim())) {
				titleTv.setText(label.getLabelName());
			} else if (search != null && !"".equals(search.trim())) {
				titleTv.setText(search);
			} else {
				titleTv.setText("全部");
			}
		} else {
			titleTv.setText("全部");
		}
		if (search != null && !"".equals(search.trim())) {
			searchEt.setText(search);
			titleTv.setText(search);
		} else {
			searchEt.setText("");
		}
		method = this.getIntent().getStringExtra("method");
		if (method == null) {
			method = "";
		}
		titleIv.setImageResource(R.drawable.top_bnt_back);
		// Lists start clickable; the price panel turns this off while it is open.
		isCanClickList = true;
		AnimationDrawable animationDrawable = ResourceUtil
				.getDiyAnimateView(this.getApplicationContext());
		waitIv.setImageDrawable(animationDrawable);
		animationDrawable.start();
		list = new ArrayList<TabManicurePattern>();
		// BOTH enables pull-down (reload page 1) and pull-up (next page).
		gv.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new DiyAdapter(this, list, sp);
		gv.setAdapter(adapter);
		// The (false, true) proxy covers only the bottom loading view, so these labels change the
		// pull-up texts only.
		gv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		gv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");
		gv.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");
		gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Clears the list and goes back to page 1 before the request, so the old rows go at
				// once rather than when the reply comes.
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				BusinessSender
						.queryPatternsNewSearch(order, label, searchEt
								.getText().toString(), sp.getString("UserId",
								null), method,page, pageSize, "417");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// The page field is not moved forward here; excute sets it from the reply's page,
				// so a failed or empty load does not skip a page.
				BusinessSender
						.queryPatternsNewSearch(order, label, searchEt
								.getText().toString(), sp.getString("UserId",
								null), method,page + 1, pageSize, "417");

			}

		});
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				BusinessSender
						.queryPatternsNewSearch(order, label, searchEt
								.getText().toString(), sp.getString("UserId",
								null), method,page, pageSize, "417");
			}
		};
		filter = new IntentFilter(FLUSH);
		// Registered here and unregistered in onDestroy; both receivers follow the same pairing.
		registerReceiver(receiver, filter);
		exitToHomeReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				DiySearchActivity.this.finish();
			}
		};
		exitToHomeFilter = new IntentFilter(BaseActivity.EXIT_TO_HOME);
		registerReceiver(exitToHomeReceiver, exitToHomeFilter);
		// Initial load of page 1. Order is passed as "", which equals the field's starting value.
		BusinessSender
				.queryPatternsNewSearch("", label, searchEt.getText().toString(),
						sp.getString("UserId", null), method,page, pageSize, "417");
		titleIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DiySearchActivity.this.finish();
			}
		});

		comprehensiveTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isFastClick guards against repeated taps sending duplicate queries. The price
				// buttons below are not guarded.
				if (!OtherUtil.isFastClick()) {
					comprehensiveTv.setBackgroundResource(R.drawable.rob_menu_select);
					popularityTv.setBackgroundResource(R.drawable.rob_menu);
					priceTv.setBackgroundResource(R.drawable.rob_menu);

					comprehensiveTv.setTextColor(Color.parseColor("#ed3470"));
					popularityTv.setTextColor(Color.parseColor("#000000"));
					priceTv.setTextColor(Color.parseColor("#000000"));

					priceLayout.setVisibility(View.GONE);
					// Closing the panel must undo what opening it did, or the grid would stay
					// without pull modes and list clicks.
					setEnabled(true);
					// Each new sort starts again from an empty list on page 1.
					list.clear();
					adapter.notifyDataSetChanged();
					order = "";
					page = 1;
					BusinessSender.queryPatternsNewSearch(order, label, searchEt
							.getText().toString(), sp.getString("UserId", null),
							method,page, pageSize, "417");
				}
			}
		});
		popularityTv.setOnClickListener(new View.OnClickListener() {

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
					BusinessSender.queryPatternsNewSearch(order, label, searchEt
							.getText().toString(), sp.getString("UserId", null),method,
							page, pageSize, "417");
				}
			}
		});
		// Toggles the price panel. Opening it turns off list clicks and pull modes but leaves gv
		// enabled. Closing it through this button restores everything via setEnabled(true) and
		// does not query again.
		priceTv.setOnClickListener(new View.OnClickListener() {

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
					isCanClickList = false;
					gv.setMode(PullToRefreshBase.Mode.DISABLED);
				}
			}
		});
		// 默认
		priceTv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resource id 0 clears an image, so exactly one of the five options shows the
				// selected mark.
				priceIv1.setImageResource(R.drawable.selected);
				priceIv2.setImageResource(0);
				priceIv3.setImageResource(0);
				priceIv4.setImageResource(0);
				priceIv5.setImageResource(0);
				priceLayout.setVisibility(View.GONE);
				// The default option puts the generic caption back on the price tab. The other
				// options show the chosen option's own text there.
				priceTv.setText("价格排序");
				setEnabled(true);
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				order = "";
				BusinessSender.queryPatternsNewSearch(order, label, searchEt
						.getText().toString(), sp.getString("UserId", null),method,
						page, pageSize, "417");
			}
		});
		// 从高到底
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
				order = "price desc";
				BusinessSender.queryPatternsNewSearch(order, label, searchEt
						.getText().toString(), sp.getString("UserId", null),method,
						page, pageSize, "417");
			}
		});
		// 从低到高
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
				BusinessSender.queryPatternsNewSearch(order, label, searchEt
						.getText().toString(), sp.getString("UserId", null),method,
						page, pageSize, "417");

			}
		});
		// 0-100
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
				// The range goes in the order argument as text; which prices it covers is decided
				// by the receiver of the query.
				order = "0-100";
				BusinessSender.queryPatternsNewSearch(order, label, searchEt
						.getText().toString(), sp.getString("UserId", null),method,
						page, pageSize, "417");
			}
		});
		// 100-200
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
				BusinessSender.queryPatternsNewSearch(order, label, searchEt
						.getText().toString(), sp.getString("UserId", null),method,
						page, pageSize, "417");
			}
		});
	}

	/**
	 * Enables or disables the grid together with its list-click flag and both pull directions,
	 * keeping the three in step.
	 */
	private void setEnabled(boolean enabled) {
		gv.setEnabled(enabled);
		isCanClickList = enabled;
		if (enabled) {
			gv.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			gv.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	/**
	 * Static access to the live screen, null when none exists.
	 */
	public static DiySearchActivity getInstance() {
		return diySearchActivity;
	}

	@Override
	public void excute(BusinessEntity entity) {
		// Only replies with code "QueryPatternsNewdone" and mark "417" are handled; "417" is the
		// tag every query on this screen sends, so other replies are ignored here.
		if (entity.getCode().equals("QueryPatternsNewdone")) {
			if (entity.getMark().equals("417")) {
				// Ends the pull spinner for every matching reply, empty or not, so the grid never
				// stays stuck in the refreshing state.
				gv.onRefreshComplete();
				// Page 1 is asked only right after the list is reset, and replies come back in the
				// order asked, so a page-1 reply starts the list afresh: rows of an earlier query that
				// came in after the reset go with it.
				if (Integer.valueOf(1).equals(entity.getPage())) {
					page = 1;
					list.clear();
				}
				if (entity.getJsons() != null && entity.getJsons().size() != 0) {
					// Page moves forward only when rows arrive. For example, after a pull-up from
					// page 2, a reply for page 3 with 12 JSON strings sets page to 3 and adds 12
					// patterns.
					page = entity.getPage();
					for (String json : entity.getJsons()) {
						// Each JSON string is parsed into one pattern and appended in reply order.
						TabManicurePattern order = gson.fromJson(json,
								TabManicurePattern.class);
						list.add(order);
					}
					toastUtils.makeText("加载完成");
					waitLayout.setVisibility(View.GONE);
					noResultIv.setVisibility(View.GONE);
				} else {
					toastUtils.makeText("已经到底了");
					// An empty reply means the end was reached. The no-result image shows only
					// when nothing at all is loaded, such as a first page with no matches.
					if (list.size() == 0) {
						noResultIv.setVisibility(View.VISIBLE);
					} else {
						noResultIv.setVisibility(View.GONE);
					}
					waitLayout.setVisibility(View.GONE);
				}
				// Notifies the adapter once, after any clear and all appends, so the grid redraws
				// with the final contents.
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
		// Clears the static reference only if it still points at this instance, so a newer screen
		// created before this one is destroyed keeps its reference.
		if (diySearchActivity == this) {
			diySearchActivity = null;
		}
		// Both receivers and filters are set in onCreate, so these checks pass once creation has
		// reached the registration calls.
		if (receiver != null && filter != null) {
			unregisterReceiver(receiver);
		}
		if (exitToHomeReceiver != null && exitToHomeFilter != null) {
			unregisterReceiver(exitToHomeReceiver);
		}
	}
}
