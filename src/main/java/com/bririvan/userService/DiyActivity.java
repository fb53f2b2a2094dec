/*
 * Shows pattern lists for up to four server-defined tabs, with sort, price and label filters and a
 * search panel, all fed over a TCP link. Tabs 0 and 1 fill the two-column grid `gv` from `list`;
 * tabs 2 and 3 fill the one-column grid `careGv` from `careList`. Every query is a
 * `BusinessEntity` whose JSON payload is built from the shared `order`, `label`, search text and
 * `UserId`, and is sent with `TcpClient`. Replies come back through `excute`, which routes on code
 * and mark into the matching list and grid. `onCreate` first asks for labels and tab buttons; the
 * button reply builds the tab rows, and the first build sends the first page-1 query.
 */
package com.bririvan.userService;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView.InternalGridView;
import com.bririvan.userService.adapter.CareAdapter;
import com.bririvan.userService.adapter.DiyAdapter;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.OtherUtil;
import com.bririvan.userService.util.ResourceUtil;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictLabel;
import com.mq.db.module.DictSubjectButton;
import com.mq.db.module.PatternsQueryModel;
import com.mq.db.module.TabManicurePattern;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class DiyActivity extends BaseActivity {

	/**
	 * Two-column pull-to-refresh grid used by tabs 0 and 1; its adapter reads `list`.
	 */
	private PullToRefreshGridView gv;
	/**
	 * Inner `GridView` of `gv`; its scroll position drives the floating `bouLayout` bar.
	 */
	private GridView bouGv;
	/**
	 * Header of `gv`. It is a separate inflation from `headLayout2` because a view can be attached
	 * to only one parent, so each grid needs its own copy of the tab row.
	 */
	private RelativeLayout headLayout;
	/**
	 * Header of `careGv`, holding the second tab row `buttonLayout2`.
	 */
	private RelativeLayout headLayout2;
	private DiyAdapter adapter;
	/**
	 * Static handle returned by `getInstance`; `onDestroy` clears it only when it still points at
	 * the instance being destroyed.
	 */
	private static DiyActivity diyActivity;
	private ImageView titleEndIv;
	private ImageView titleIv;
	private TextView titleTv;
	private EditText searchEt;
	/**
	 * Floating bar whose top margin follows the header as the visible grid scrolls, then pins at 0
	 * once the header has scrolled out.
	 */
	private RelativeLayout bouLayout;
	private ImageView waitIv;
	private RelativeLayout waitLayout;
	private TextView comprehensiveTv;
	private TextView popularityTv;
	private TextView priceTv;
	private RelativeLayout searchLayout;
	private GridView searchGv;
	private ArrayAdapter<DictLabel> searchAdapter;

	/**
	 * Rows shown in `gv`. Callers clear it before a page-1 query, and `excute` appends replies
	 * marked 303 and 421 to it.
	 */
	private List<TabManicurePattern> list;

	/**
	 * Last page loaded, shared by both grids. A pull-up asks for `page + 1`, but `page` only moves
	 * when a non-empty reply arrives; any reset, filter change or tab switch puts it back to 1.
	 */
	private int page = 1;
	/**
	 * Rows asked for per query, the same for every tab and every page.
	 */
	private int pageSize = 12;
	/**
	 * Label choices for the search panel. It stays null until the label reply arrives, and then
	 * holds the two fixed entries followed by the server's labels.
	 */
	private List<DictLabel> searchList;
	private RelativeLayout priceLayout;
	private TextView priceTv1;
	private TextView priceTv2;
	private TextView priceTv3;
	private TextView priceTv4;
	private TextView priceTv5;
	private ImageView priceIv2;
	private ImageView priceIv1;
	private ImageView priceIv5;
	private ImageView priceIv4;
	private ImageView priceIv3;

	private BroadcastReceiver receiver;
	private IntentFilter filter;

	private BroadcastReceiver exitToHomeReceiver;
	private IntentFilter exitToHomeFilter;

	public static final String FLUSH = "flush";

	/**
	 * Value sent as `orderStr` in every query. It is "" for the default ordering and is replaced
	 * by the sort buttons and the price items.
	 */
	private String order = "";
	private ImageView diySearchIconIv;

	/**
	 * Label filter added to every query. A null value, or a label whose id is null, sends no
	 * `labelId`.
	 */
	private DictLabel label = null;
	private String status = "";
	private LinearLayout buttonLayout;
	/**
	 * One-column pull-to-refresh grid used by tabs 2 and 3; its adapter reads `careList`.
	 */
	private PullToRefreshGridView careGv;
	private GridView careBouGv;
	/**
	 * Index into `buttonList` of the selected tab. It also picks the grid (0 and 1 use `gv`, 2 and
	 * 3 use `careGv`) and the reply mark (303, 421, 422 or 423); any other index gets no mark.
	 */
	private int currentProject = 0;
	private int preCurrentProject;
	private LinearLayout buttonLayout2;
	/**
	 * Intent extra passed unchanged to `loadSubjectButton`, which requests the tab buttons.
	 */
	private String button;
	/**
	 * Tab definitions from the reply marked 420. Their order fixes the tab indices, and
	 * `setLayout` reuses those indices as ImageView ids.
	 */
	private List<DictSubjectButton> buttonList;
	private ImageView noResultIv;
	private CareAdapter careAdapter;
	/**
	 * Rows shown in `careGv`, filled by replies marked 422 and 423.
	 */
	private List<TabManicurePattern> careList;

	/**
	 * Lets `setLayout` highlight the first tab and send the first query only once, even though the
	 * button reply builds two rows.
	 */
	private boolean isFirstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The static is set before super.onCreate, so getInstance already returns this activity
		// while the base onCreate runs. It keeps pointing at the most recent instance until that
		// instance is destroyed.
		diyActivity = this;
		super.onCreate(savedInstanceState);
		// A ping goes out before any layout work, ahead of the label and button requests sent
		// further down.
		TcpClient.sendMsg("ping");
		setContentView(R.layout.diy);
		gv = (PullToRefreshGridView) findViewById(R.id.gv);
		careGv = (PullToRefreshGridView) findViewById(R.id.care_gv);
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

		bouLayout = (RelativeLayout) findViewById(R.id.bou_layout);

		// Inflated with no parent so the view can then be added as a grid header.
		headLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.diy_head, null);
		buttonLayout = (LinearLayout) headLayout
				.findViewById(R.id.button_layout);

		headLayout2 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.diy_head, null);
		buttonLayout2 = (LinearLayout) headLayout2
				.findViewById(R.id.button_layout);

		button = getIntent().getStringExtra("button");
		titleIv.setImageResource(R.drawable.top_bnt_back);
		titleEndIv.setImageResource(R.drawable.diy_search);
		titleTv.setText("美甲");

		// The list starts clickable; the search and price panels clear this flag while they cover
		// the list, and closing them sets it again.
		isCanClickList = true;

		// The waiting animation runs until a first pattern reply hides `waitLayout`, whether or
		// not that reply had rows.
		AnimationDrawable animationDrawable = ResourceUtil.getDiyAnimateView(getApplicationContext());
		waitIv.setImageDrawable(animationDrawable);
		animationDrawable.start();

		// Tab 0 is selected at start, so the two-column grid is shown and the care grid is hidden.
		gv.setVisibility(View.VISIBLE);
		careGv.setVisibility(View.GONE);
		list = new ArrayList<>();
		// Only pull-up is enabled: it loads the next page, and the pull-down callback below does
		// nothing.
		gv.setMode(Mode.PULL_FROM_END);
		final InternalGridView bigv = gv.getGridView();
		// Two columns per row. The scroll maths below divides the first visible position by 2 for
		// this reason.
		bigv.setNumColumn(2);
		bigv.addHeaderView(headLayout);
		adapter = new DiyAdapter(this, list, sp);
		gv.setAdapter(adapter);
		gv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		gv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");

		bouGv = gv.getRefreshableView();
		// On every scroll, moves `bouLayout` so that it rides just below the visible part of the
		// header.
		bouGv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// `getChildAt(0)` is null before the grid has laid out any child, so the bar is
				// left alone until then.
				if (bouGv.getChildAt(0) != null) {

					// Estimates how far the grid has scrolled: whole rows above the top times the
					// row height, plus how far the first visible row is cut off. Example: position
					// 5, row height 300, child top -40 gives 5/2 = 2 rows, 2*300 + 40 = 640.
					int top = firstVisibleItem / 2
							* bouGv.getChildAt(0).getHeight()
							- bouGv.getChildAt(0).getTop();
					RelativeLayout.LayoutParams layoutParams = (LayoutParams) bouLayout
							.getLayoutParams();
					// Once the scroll passes header height minus bar height, the bar pins at 0.
					// Otherwise it sits where the header's bottom edge now is. Example: header 500
					// and bar 100, scroll 150 gives margin 250; scroll 450 gives margin 0.
					if (top > headLayout.getHeight() - bouLayout.getHeight()) {
						layoutParams.topMargin = 0;
					} else {
						layoutParams.topMargin = headLayout.getHeight() - top
								- bouLayout.getHeight();
					}
					bouLayout.setLayoutParams(layoutParams);
				}
			}
		});
		// With two or fewer rows, DOWN and MOVE events are consumed, so the grid neither scrolls
		// nor starts a pull-up. With more rows the events pass through to the grid.
		gv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (list.size() <= 2) {
						return true;
					} else {
						return false;
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

					if (list.size() <= 2) {
						return true;
					} else {
						return false;
					}

				}
				return false;
			}
		});
		// Pull-up asks for the next page with the current filters. `page` is not changed here;
		// `excute` advances it when a non-empty reply arrives.
		gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// No query is sent until the tab buttons have arrived and `currentProject` is a
				// valid index into them.
				if (buttonList != null
						&& buttonList.size() > currentProject) {
					BusinessEntity entity = new BusinessEntity();
					entity.setCode(buttonList
							.get(currentProject)
							.getCode());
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
					// The filter model travels as a JSON string inside the entity, which is then
					// serialised again for sending.
					entity.addJson(gson.toJson(pqm));
					// Example: after page 2 has loaded, the pull asks for 3; if that reply is
					// empty, `page` stays 2 and the next pull asks for 3 again.
					entity.setPage(page + 1);
					entity.setPageSize(pageSize);

					// Only tabs 0 and 1 are sent from this grid. The mark tells `excute` to append
					// the reply to `list`, and tab 1 also sends its button's method.
					if (currentProject == 0) {
						entity.setMark("303");
					} else if (currentProject == 1) {
						entity.setMark("421");
						entity.setMethod(buttonList.get(
								currentProject).getMethod());
					}
					TcpClient.sendMsg(gson.toJson(entity));
				}
			}
		});

		careList = new ArrayList<>();
		careGv.setMode(Mode.PULL_FROM_END);
		final InternalGridView big = careGv.getGridView();
		// One column per row, so the scroll estimate below multiplies the position by the row
		// height directly.
		big.setNumColumn(1);
		big.addHeaderView(headLayout2);
		careAdapter = new CareAdapter(this, careList, sp);
		careGv.setAdapter(careAdapter);
		careGv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		careGv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");

		careBouGv = careGv.getRefreshableView();
		careBouGv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (careBouGv.getChildAt(0) != null) {

					// Single column: rows above equal the first visible position. Example:
					// position 3, row height 400, child top -20 gives 3*400 + 20 = 1220.
					int top = careBouGv.getChildAt(0).getHeight()
							* firstVisibleItem
							- careBouGv.getChildAt(0).getTop();
					RelativeLayout.LayoutParams layoutParams = (LayoutParams) bouLayout
							.getLayoutParams();
					// Pins `bouLayout` the same way as the grid above, measured against this
					// grid's own header.
					if (top > headLayout2.getHeight() - bouLayout.getHeight()) {
						layoutParams.topMargin = 0;
					} else {
						layoutParams.topMargin = headLayout2.getHeight() - top
								- bouLayout.getHeight();
					}
					bouLayout.setLayoutParams(layoutParams);
				}
			}
		});
		// Same rule as `gv`: with two or fewer care rows, touches are consumed, so neither
		// scrolling nor pull-up starts.
		careGv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (careList.size() <= 2) {
						return true;
					} else {
						return false;
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

					if (careList.size() <= 2) {
						return true;
					} else {
						return false;
					}

				}
				return false;
			}
		});
		careGv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				if (buttonList != null
						&& buttonList.size() > currentProject) {
					BusinessEntity entity = new BusinessEntity();
					entity.setCode(buttonList
							.get(currentProject)
							.getCode());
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
					entity.setPage(page + 1);
					entity.setPageSize(pageSize);

					// Only tabs 2 and 3 page through this grid. Their marks send replies into
					// `careList`, and both also carry their button's method.
					if (currentProject == 2) {
						entity.setMark("422");
						entity.setMethod(buttonList.get(
								currentProject).getMethod());
					} else if (currentProject == 3) {
						entity.setMark("423");
						entity.setMethod(buttonList.get(
								currentProject).getMethod());
					}
					TcpClient.sendMsg(gson.toJson(entity));
				}
			}
		});

		// On a FLUSH broadcast, empties the current tab's list and sends page 1 again with the
		// unchanged order, label and search text.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Tabs 0 and 1 share `list`; tabs 2 and 3 share `careList`. Only the list of the
				// current tab is cleared.
				if (currentProject == 0 || currentProject == 1) {
					page = 1;
					list.clear();
					adapter.notifyDataSetChanged();
				} else if (currentProject == 2 || currentProject == 3) {
					page = 1;
					careList.clear();
					careAdapter.notifyDataSetChanged();
				}
				if (buttonList != null
						&& buttonList.size() > currentProject) {
					BusinessEntity entity = new BusinessEntity();
					entity.setCode(buttonList.get(currentProject)
							.getCode());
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
					// `page` was just reset to 1, so this asks for the first page, and its reply
					// restarts the list.
					entity.setPage(page);
					entity.setPageSize(pageSize);

					if (currentProject == 0) {
						entity.setMark("303");
					} else if (currentProject == 1) {
						entity.setMark("421");
						entity.setMethod(buttonList.get(
								currentProject).getMethod());
					} else if (currentProject == 2) {
						entity.setMark("422");
						entity.setMethod(buttonList.get(
								currentProject).getMethod());
					} else if (currentProject == 3) {
						entity.setMark("423");
						entity.setMethod(buttonList.get(
								currentProject).getMethod());
					}
					TcpClient.sendMsg(gson.toJson(entity));
				}
			}
		};
		// Registered for the lifetime of the activity; `onDestroy` unregisters it.
		filter = new IntentFilter(FLUSH);
		registerReceiver(receiver, filter);

		// Closes this screen whenever the base class's exit-to-home broadcast is sent.
		exitToHomeReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		exitToHomeFilter = new IntentFilter(BaseActivity.EXIT_TO_HOME);
		registerReceiver(exitToHomeReceiver, exitToHomeFilter);

		// Requests the search labels (reply mark 302) and the tab buttons (reply mark 420).
		// Pattern queries wait for the button reply, because each query needs a button code.
		BusinessSender.loadLabel(null, "302");
		BusinessSender.loadSubjectButton(button, "420");
		titleIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// With no panel open, the back arrow leaves the screen. Otherwise it only closes
				// the search and price panels and turns list clicks and pull-up back on.
				if (searchLayout.getVisibility()!= View.VISIBLE && priceLayout.getVisibility() != View.VISIBLE){
					finish();
				}else{
					searchLayout.setVisibility(View.GONE);
					searchEt.setVisibility(View.GONE);
					diySearchIconIv.setVisibility(View.GONE);
					isCanClickList = true;
					priceLayout.setVisibility(View.GONE);
					setEnabled(true);
					gv.setEnabled(true);
					gv.setMode(Mode.PULL_FROM_END);
				}

				// The keyboard is hidden in both branches, so leaving with the keyboard up does
				// not leave it showing.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						searchEt.getWindowToken(), 0);


			}
		});
		// The first tap opens the search panel. A tap while it is open hides the keyboard and then
		// opens `DiySearchActivity` with the typed text.
		titleEndIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps that `OtherUtil.isFastClick` flags are ignored, so a quick double tap does
				// not both open the panel and start the search.
				if (!OtherUtil.isFastClick()) {
					if (searchLayout.getVisibility() == View.VISIBLE) {

						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								searchEt.getWindowToken(), 0);

						// The 500 ms wait runs on a separate thread, so the UI thread is not
						// blocked while the keyboard hides. The search screen receives the current
						// label, the typed text and the tab's method.
						new Thread() {
							@Override
							public void run() {
								super.run();
								try {
									sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// Checked after the delay: without the button list there is no
								// method to send, so no search screen opens.
								if (buttonList == null) {
									return;
								}
								Intent intent = new Intent(DiyActivity.this,
										DiySearchActivity.class);
								Bundle b = new Bundle();
								b.putSerializable("label", label);
								intent.putExtras(b);
								intent.putExtra("search", searchEt.getText()
										.toString());
								// An index of -1 falls back to the first button's method.
								intent.putExtra("method", buttonList
										.get(currentProject == -1 ? 0
												: currentProject).getMethod());
								startActivity(intent);
							}
						}.start();

					} else {
						// Opening the search panel clears old text, closes the price panel and
						// stops clicks and pull-up on `gv`, so the list cannot react under the
						// panel.
						searchLayout.setVisibility(View.VISIBLE);
						searchEt.setVisibility(View.VISIBLE);
						diySearchIconIv.setVisibility(View.VISIBLE);
						priceLayout.setVisibility(View.GONE);
						searchEt.setText("");
						gv.setEnabled(false);
						isCanClickList = false;
						gv.setMode(Mode.DISABLED);
						// The label grid can be filled only after the label reply has arrived. The
						// adapter is rebuilt on every opening, so it shows the latest
						// `searchList`.
						if (searchList != null) {
							searchAdapter = new ArrayAdapter<DictLabel>(
									DiyActivity.this,
									R.layout.boutique_search_item, searchList);
							if (searchGv != null && searchAdapter != null) {
								try {
									searchGv.setAdapter(searchAdapter);
									searchGv.setSelector(new ColorDrawable(
											Color.TRANSPARENT));
									searchGv.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											if (buttonList != null
													&& buttonList.size() > currentProject) {
												// The entry with a null id becomes a null `label`,
												// so no label filter is sent. Any other entry,
												// including the "-1" one, is kept as the filter.
												label = searchList
														.get(position)
														.getLabelId() == null ? null
														: searchList
																.get(position);
												Intent intent = new Intent(
														DiyActivity.this,
														DiySearchActivity.class);
												Bundle b = new Bundle();
												b.putSerializable("label",
														label);
												intent.putExtras(b);
												intent.putExtra("search",
														searchEt.getText()
																.toString());
												intent.putExtra(
														"method",
														buttonList
																.get(currentProject == -1 ? 0
																		: currentProject)
																.getMethod());
												// Picking a label opens the search screen at once
												// with that label and the current text, without the
												// second title tap.
												startActivity(intent);
											}
										}
									});

								} catch (Exception e) {
								}
							}
						}
					}
				}

			}

		});
		// Selects the default ordering: it highlights this tab, closes the price panel, sets
		// `order` to "" and reloads page 1 of the current tab.
		comprehensiveTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!OtherUtil.isFastClick()) {
					comprehensiveTv
							.setBackgroundResource(R.drawable.rob_menu_select);
					popularityTv.setBackgroundResource(R.drawable.rob_menu);
					priceTv.setBackgroundResource(R.drawable.rob_menu);
					// The pink text colour marks the selected sort tab, and the other two go back
					// to black; the popularity and price handlers do the same.
					comprehensiveTv.setTextColor(Color.parseColor("#ed3470"));
					popularityTv.setTextColor(Color.parseColor("#000000"));
					priceTv.setTextColor(Color.parseColor("#000000"));
					priceLayout.setVisibility(View.GONE);
					setEnabled(true);
					order = "";

					// The list is emptied before the query is sent, so rows from the old ordering
					// are not mixed with the new one.
					if (currentProject == 0 || currentProject == 1) {
						page = 1;
						list.clear();
						adapter.notifyDataSetChanged();
					} else if (currentProject == 2 || currentProject == 3) {
						page = 1;
						careList.clear();
						careAdapter.notifyDataSetChanged();
					}
					if (buttonList != null
							&& buttonList.size() > currentProject) {
						BusinessEntity entity = new BusinessEntity();
						entity.setCode(buttonList.get(currentProject)
								.getCode());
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

						if (currentProject == 0) {
							entity.setMark("303");
						} else if (currentProject == 1) {
							entity.setMark("421");
							entity.setMethod(buttonList.get(
									currentProject).getMethod());
						} else if (currentProject == 2) {
							entity.setMark("422");
							entity.setMethod(buttonList.get(
									currentProject).getMethod());
						} else if (currentProject == 3) {
							entity.setMark("423");
							entity.setMethod(buttonList.get(
									currentProject).getMethod());
						}
						TcpClient.sendMsg(gson.toJson(entity));
					}
				}
			}
		});
		// Orders by "orders desc" and reloads page 1 of the current tab, using the same reset and
		// query steps as the default sort.
		popularityTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!OtherUtil.isFastClick()) {
					comprehensiveTv.setBackgroundResource(R.drawable.rob_menu);
					popularityTv
							.setBackgroundResource(R.drawable.rob_menu_select);
					priceTv.setBackgroundResource(R.drawable.rob_menu);
					comprehensiveTv.setTextColor(Color.parseColor("#000000"));
					popularityTv.setTextColor(Color.parseColor("#ed3470"));
					priceTv.setTextColor(Color.parseColor("#000000"));
					priceLayout.setVisibility(View.GONE);
					setEnabled(true);
					order = "orders desc";

					if (currentProject == 0 || currentProject == 1) {
						page = 1;
						list.clear();
						adapter.notifyDataSetChanged();
					} else if (currentProject == 2 || currentProject == 3) {
						page = 1;
						careList.clear();
						careAdapter.notifyDataSetChanged();
					}
					if (buttonList != null
							&& buttonList.size() > currentProject) {
						BusinessEntity entity = new BusinessEntity();
						entity.setCode(buttonList.get(currentProject)
								.getCode());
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

						if (currentProject == 0) {
							entity.setMark("303");
						} else if (currentProject == 1) {
							entity.setMark("421");
							entity.setMethod(buttonList.get(
									currentProject).getMethod());
						} else if (currentProject == 2) {
							entity.setMark("422");
							entity.setMethod(buttonList.get(
									currentProject).getMethod());
						} else if (currentProject == 3) {
							entity.setMark("423");
							entity.setMethod(buttonList.get(
									currentProject).getMethod());
						}
						TcpClient.sendMsg(gson.toJson(entity));
					}
				}
			}
		});
		// Only opens or closes the price panel; nothing is sent until a price item is picked.
		// Opening it stops pull-up on `gv` and closes the search panel.
		priceTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				comprehensiveTv.setBackgroundResource(R.drawable.rob_menu);
				popularityTv.setBackgroundResource(R.drawable.rob_menu);
				priceTv.setBackgroundResource(R.drawable.rob_menu_select);
				comprehensiveTv.setTextColor(Color.parseColor("#000000"));
				popularityTv.setTextColor(Color.parseColor("#000000"));
				priceTv.setTextColor(Color.parseColor("#ed3470"));
				// A second tap on the price tab closes the panel and turns the list back on.
				if (priceLayout.getVisibility() == View.VISIBLE) {
					priceLayout.setVisibility(View.GONE);
					setEnabled(true);
				} else {
					priceLayout.setVisibility(View.VISIBLE);
					isCanClickList = false;
					gv.setMode(Mode.DISABLED);
					searchLayout.setVisibility(View.GONE);
				}
			}
		});
		// First price item: puts the check mark on item 1 only, restores the tab's label text,
		// clears `order` and reloads page 1.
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
				order = "";

				if (currentProject == 0 || currentProject == 1) {
					page = 1;
					list.clear();
					adapter.notifyDataSetChanged();
				} else if (currentProject == 2 || currentProject == 3) {
					page = 1;
					careList.clear();
					careAdapter.notifyDataSetChanged();
				}
				if (buttonList != null && buttonList.size() > currentProject) {
					BusinessEntity entity = new BusinessEntity();
					entity.setCode(buttonList.get(currentProject).getCode());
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

					if (currentProject == 0) {
						entity.setMark("303");
					} else if (currentProject == 1) {
						entity.setMark("421");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 2) {
						entity.setMark("422");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 3) {
						entity.setMark("423");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					}
					TcpClient.sendMsg(gson.toJson(entity));
				}

			}
		});
		// Sorts by "price desc", shows that choice on the price tab and reloads page 1.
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
				order = "price desc";

				if (currentProject == 0 || currentProject == 1) {
					page = 1;
					list.clear();
					adapter.notifyDataSetChanged();
				} else if (currentProject == 2 || currentProject == 3) {
					page = 1;
					careList.clear();
					careAdapter.notifyDataSetChanged();
				}
				if (buttonList != null && buttonList.size() > currentProject) {
					BusinessEntity entity = new BusinessEntity();
					entity.setCode(buttonList.get(currentProject).getCode());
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

					if (currentProject == 0) {
						entity.setMark("303");
					} else if (currentProject == 1) {
						entity.setMark("421");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 2) {
						entity.setMark("422");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 3) {
						entity.setMark("423");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					}
					TcpClient.sendMsg(gson.toJson(entity));
				}

			}
		});
		// Sorts by "price asc" and reloads page 1.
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
				order = "price asc";

				if (currentProject == 0 || currentProject == 1) {
					page = 1;
					list.clear();
					adapter.notifyDataSetChanged();
				} else if (currentProject == 2 || currentProject == 3) {
					page = 1;
					careList.clear();
					careAdapter.notifyDataSetChanged();
				}
				if (buttonList != null && buttonList.size() > currentProject) {
					BusinessEntity entity = new BusinessEntity();
					entity.setCode(buttonList.get(currentProject).getCode());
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

					if (currentProject == 0) {
						entity.setMark("303");
					} else if (currentProject == 1) {
						entity.setMark("421");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 2) {
						entity.setMark("422");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 3) {
						entity.setMark("423");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					}
					TcpClient.sendMsg(gson.toJson(entity));
				}

			}
		});
		// Here `order` holds a range string, "0-100", rather than a sort clause, and it is sent in
		// `orderStr` as is.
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
				order = "0-100";

				if (currentProject == 0 || currentProject == 1) {
					page = 1;
					list.clear();
					adapter.notifyDataSetChanged();
				} else if (currentProject == 2 || currentProject == 3) {
					page = 1;
					careList.clear();
					careAdapter.notifyDataSetChanged();
				}
				if (buttonList != null && buttonList.size() > currentProject) {
					BusinessEntity entity = new BusinessEntity();
					entity.setCode(buttonList.get(currentProject).getCode());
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

					if (currentProject == 0) {
						entity.setMark("303");
					} else if (currentProject == 1) {
						entity.setMark("421");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 2) {
						entity.setMark("422");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 3) {
						entity.setMark("423");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					}
					TcpClient.sendMsg(gson.toJson(entity));
				}

			}
		});
		// Sends the range string "100-200" in `orderStr` and reloads page 1 of the current tab.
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
				order = "100-200";

				if (currentProject == 0 || currentProject == 1) {
					page = 1;
					list.clear();
					adapter.notifyDataSetChanged();
				} else if (currentProject == 2 || currentProject == 3) {
					page = 1;
					careList.clear();
					careAdapter.notifyDataSetChanged();
				}
				if (buttonList != null && buttonList.size() > currentProject) {
					BusinessEntity entity = new BusinessEntity();
					entity.setCode(buttonList.get(currentProject).getCode());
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

					if (currentProject == 0) {
						entity.setMark("303");
					} else if (currentProject == 1) {
						entity.setMark("421");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 2) {
						entity.setMark("422");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 3) {
						entity.setMark("423");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					}

					TcpClient.sendMsg(gson.toJson(entity));
				}

			}
		});

	}

	/**
	 * Turns clicks on `gv`, the list-click flag and `gv`'s pull-up on or off together. `careGv` is
	 * not changed here.
	 */
	private void setEnabled(boolean isEnabled) {
		gv.setEnabled(isEnabled);
		isCanClickList = isEnabled;
		if (isEnabled) {
			gv.setMode(Mode.PULL_FROM_END);
		} else {
			gv.setMode(Mode.DISABLED);
		}
	}

	/**
	 * Returns the most recent live instance, or null once that instance has been destroyed.
	 */
	public static DiyActivity getInstance() {
		return diyActivity;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, whatever its request code, is passed on to the care adapter with the tag
		// "442".
		careAdapter.scanned(requestCode, resultCode, data, "442");
	}

	/**
	 * Handles each server reply by its code and mark. The `ValidQrCode` check is a separate `if`,
	 * outside the chain below, so such a reply goes to the care adapter and is then also tested
	 * against the pattern cases.
	 */
	@Override
	public void excute(final BusinessEntity entity) {
		if (entity.getCode().startsWith("ValidQrCode")) {
			careAdapter.validQrCode(entity, toastUtils);
		}
		if (entity.getCode().equals("QueryPatternsNewdone")
				&& entity.getMark().equals("303")) {

			// Stops the pull-up spinner whether or not the reply has rows.
			gv.onRefreshComplete();
			// Page 1 is asked only right after the list is reset, and replies come back in the order
			// asked, so a page-1 reply starts the list afresh: rows of an earlier query that came in
			// after the reset go with it.
			if (Integer.valueOf(1).equals(entity.getPage())) {
				page = 1;
				list.clear();
			}

			// An empty or missing row set means no more pages. `page` is left as it was, and the
			// no-result image shows only when nothing at all is loaded.
			if (entity.getJsons() == null || entity.getJsons().size() == 0) {
				toastUtils.makeText("已经到底了");

				if (list.size() == 0) {
					noResultIv.setVisibility(View.VISIBLE);
				} else {
					noResultIv.setVisibility(View.GONE);
				}
				waitLayout.setVisibility(View.GONE);
			} else {
				// The reply's page becomes current, so the next pull asks for one more. Example: a
				// page-3 reply with 12 rows sets `page` to 3, and the next pull asks for 4.
				page = entity.getPage();

				// Rows are appended. A fresh list starts from page 1: callers clear it and reset
				// page to 1 before sending that query, and its reply has emptied it again above.
				for (String str : entity.getJsons()) {
					TabManicurePattern pattern = gson.fromJson(str,
							TabManicurePattern.class);
					list.add(pattern);
				}

				toastUtils.makeText("加载完成");
				waitLayout.setVisibility(View.GONE);
				noResultIv.setVisibility(View.GONE);
			}

			adapter.notifyDataSetChanged();
		} else if (entity.getCode().equals("QueryPatternsNewdone")
				&& entity.getMark().equals("421")) {

			// Tab 1's replies land in the same `list` and `gv` as tab 0's; only the mark differs.
			gv.onRefreshComplete();
			// Page 1 is asked only right after the list is reset, and replies come back in the order
			// asked, so a page-1 reply starts the list afresh: rows of an earlier query that came in
			// after the reset go with it.
			if (Integer.valueOf(1).equals(entity.getPage())) {
				page = 1;
				list.clear();
			}

			// Nothing more to append: a toast is shown, and the no-result image appears only if
			// `list` is still empty.
			if (entity.getJsons() == null || entity.getJsons().size() == 0) {
				toastUtils.makeText("已经到底了");

				if (list.size() == 0) {
					noResultIv.setVisibility(View.VISIBLE);
				} else {
					noResultIv.setVisibility(View.GONE);
				}
				waitLayout.setVisibility(View.GONE);
			} else {
				// The page number is taken from the reply, not counted locally, so a repeated
				// pull-up for the same page keeps the same count.
				page = entity.getPage();

				for (String str : entity.getJsons()) {
					TabManicurePattern pattern = gson.fromJson(str,
							TabManicurePattern.class);
					list.add(pattern);
				}

				toastUtils.makeText("加载完成");
				waitLayout.setVisibility(View.GONE);
				noResultIv.setVisibility(View.GONE);
			}

			adapter.notifyDataSetChanged();
		} else if (entity.getCode().equals("QueryPatternsNewdone")
				&& entity.getMark().equals("422")) {

			// Replies for tab 2 fill `careList` and stop `careGv`'s spinner instead of `gv`'s.
			careGv.onRefreshComplete();
			// Page 1 is asked only right after the list is reset, and replies come back in the order
			// asked, so a page-1 reply starts the list afresh: rows of an earlier query that came in
			// after the reset go with it.
			if (Integer.valueOf(1).equals(entity.getPage())) {
				page = 1;
				careList.clear();
			}

			if (entity.getJsons() == null || entity.getJsons().size() == 0) {
				toastUtils.makeText("已经到底了");

				// The no-result image is shared by both grids, so here it follows `careList`.
				if (careList.size() == 0) {
					noResultIv.setVisibility(View.VISIBLE);
				} else {
					noResultIv.setVisibility(View.GONE);
				}
				waitLayout.setVisibility(View.GONE);
			} else {
				page = entity.getPage();

				for (String str : entity.getJsons()) {
					TabManicurePattern pattern = gson.fromJson(str,
							TabManicurePattern.class);
					careList.add(pattern);
				}

				toastUtils.makeText("加载完成");
				waitLayout.setVisibility(View.GONE);
				noResultIv.setVisibility(View.GONE);
			}

			careAdapter.notifyDataSetChanged();
		} else if (entity.getCode().equals("QueryPatternsNewdone")
				&& entity.getMark().equals("423")) {

			// Tab 3 shares `careList` and `careGv` with tab 2.
			careGv.onRefreshComplete();
			// Page 1 is asked only right after the list is reset, and replies come back in the order
			// asked, so a page-1 reply starts the list afresh: rows of an earlier query that came in
			// after the reset go with it.
			if (Integer.valueOf(1).equals(entity.getPage())) {
				page = 1;
				careList.clear();
			}

			if (entity.getJsons() == null || entity.getJsons().size() == 0) {
				toastUtils.makeText("已经到底了");

				if (careList.size() == 0) {
					noResultIv.setVisibility(View.VISIBLE);
				} else {
					noResultIv.setVisibility(View.GONE);
				}
				waitLayout.setVisibility(View.GONE);
			} else {
				// As with the other tabs, the reply's page becomes the base for the next pull-up.
				page = entity.getPage();

				for (String str : entity.getJsons()) {
					TabManicurePattern pattern = gson.fromJson(str,
							TabManicurePattern.class);
					careList.add(pattern);
				}

				toastUtils.makeText("加载完成");
				waitLayout.setVisibility(View.GONE);
				noResultIv.setVisibility(View.GONE);
			}

			careAdapter.notifyDataSetChanged();
		} else if (entity.getCode().equals("LoadLabeldone")
				&& entity.getMark().equals("302")) {
			// The label list is reused and refilled, so an adapter already built on it sees the
			// new contents.
			if (searchList == null) {
				searchList = new ArrayList<DictLabel>();
			} else {
				searchList.clear();
			}
			// The first fixed entry has a null id. Choosing it, and every tab switch, turns into a
			// null `label`, which means no label filter.
			DictLabel defaultLabel = new DictLabel();
			defaultLabel.setLabelId(null);
			defaultLabel.setLabelName("全部");
			searchList.add(defaultLabel);

			// The second fixed entry carries the id "-1" and is sent as a real `labelId` when
			// chosen.
			DictLabel defaultLabel1 = new DictLabel();
			defaultLabel1.setLabelId("-1");
			defaultLabel1.setLabelName("免费");
			searchList.add(defaultLabel1);

			// Server labels follow the two fixed entries. If the reply has no rows, only the two
			// fixed entries are offered.
			if (entity.getJsons() != null) {
				for (String str : entity.getJsons()) {
					searchList.add(gson.fromJson(str, DictLabel.class));
				}
			}
		} else if (entity.getCode().equals("LoadSubjectButtondone")
				&& entity.getMark().equals("420")) {
			// Rows are taken in reply order, and that order defines the tab indices used by
			// `currentProject` and the marks.
			if (buttonList == null) {
				buttonList = new ArrayList<DictSubjectButton>();
			} else {
				buttonList.clear();
			}
			for (int i = 0; i < entity.getJsons().size(); i++) {
				buttonList.add(gson.fromJson(entity.getJsons().get(i),
						DictSubjectButton.class));
			}

			// Both header rows are emptied and rebuilt, so the two grids show matching tab
			// buttons.
			buttonLayout.removeAllViews();
			setLayout(buttonLayout);

			buttonLayout2.removeAllViews();
			setLayout(buttonLayout2);
		}
	}

	/**
	 * Adds one equal-weight column per button to `btnLayout`. Each column's child 0 is the button
	 * image, child 1 the selection arrow and child 2 a divider line; the click handler reaches
	 * into children 0 and 1 of both rows by these positions.
	 */
	private void setLayout(final LinearLayout btnLayout) {
		for (int i = 0; i < buttonList.size(); i++) {

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			layout.setLayoutParams(params);

			// Button height from the screen width. Example: 1080 px wide gives 1080/4 - 60 = 210
			// px.
			final int buttonWH = ScreenSizeBean.getInstance().getScreenW() / 4 - 60;
			final ImageView iv = new ImageView(DiyActivity.this);
			// The column index is stored as the view id, and the click handler reads it back to
			// learn which tab was chosen.
			iv.setId(i);
			LinearLayout.LayoutParams ivparams = new LinearLayout.LayoutParams(
					-1, buttonWH);
			ivparams.topMargin = 30;
			ivparams.bottomMargin = 30;
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!OtherUtil.isFastClick()) {

						preCurrentProject = currentProject + 1;
						currentProject = iv.getId();

						// Switching tabs drops the typed search text and the label filter, but
						// keeps the current `order`.
						searchEt.setText("");
						// Because the first label entry has a null id, this always gives null once
						// labels have loaded, and null before then.
						label = searchList == null
								|| searchList.get(0).getLabelId() == null ? null
								: searchList.get(0);
						// Shows the grid that belongs to the chosen tab and empties its list, so
						// page 1 of the new tab starts clean.
						if (currentProject == 0 || currentProject == 1) {
							page = 1;
							list.clear();
							adapter.notifyDataSetChanged();
							gv.setVisibility(View.VISIBLE);
							careGv.setVisibility(View.GONE);
						} else if (currentProject == 2
								|| currentProject == 3) {
							page = 1;
							careList.clear();
							careAdapter.notifyDataSetChanged();
							gv.setVisibility(View.GONE);
							careGv.setVisibility(View.VISIBLE);
						}
						if (buttonList != null
								&& buttonList.size() > currentProject) {
							BusinessEntity entity = new BusinessEntity();
							// Same index as `currentProject`, which was set from this id just
							// above.
							entity.setCode(buttonList.get(iv.getId())
									.getCode());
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

							// Clears the highlight and hides the arrow on every column of both
							// rows, before the chosen column is highlighted below.
							for (int i = 0; i < buttonLayout.getChildCount(); i++) {
								((ImageView) ((LinearLayout) buttonLayout
										.getChildAt(i)).getChildAt(0))
										.clearAnimation();
								((ImageView) ((LinearLayout) buttonLayout
										.getChildAt(i)).getChildAt(1))
										.setVisibility(View.INVISIBLE);
							}

							for (int i = 0; i < buttonLayout2.getChildCount(); i++) {
								((ImageView) ((LinearLayout) buttonLayout2
										.getChildAt(i)).getChildAt(0))
										.clearAnimation();
								((ImageView) ((LinearLayout) buttonLayout2
										.getChildAt(i)).getChildAt(1))
										.setVisibility(View.INVISIBLE);
							}

							// Each of tabs 0 to 3 gets its reply mark, and tabs 1 to 3 also their
							// button's method. The chosen column is scaled up and its arrow shown
							// in both rows; `fillAfter` keeps the scaled size once the animation
							// ends.
							if (iv.getId() == 0) {
								entity.setMark("303");
								Animation scaleAnimation = AnimationUtils
										.loadAnimation(DiyActivity.this,
												R.anim.main_up);
								scaleAnimation.setFillEnabled(true);
								scaleAnimation.setFillAfter(true);
								scaleAnimation.setFillBefore(false);
								((ImageView) ((LinearLayout) buttonLayout
										.getChildAt(0)).getChildAt(0))
										.startAnimation(scaleAnimation);
								((ImageView) ((LinearLayout) buttonLayout2
										.getChildAt(0)).getChildAt(0))
										.startAnimation(scaleAnimation);
								((ImageView) ((LinearLayout) buttonLayout
										.getChildAt(0)).getChildAt(1))
										.setVisibility(View.VISIBLE);
								((ImageView) ((LinearLayout) buttonLayout2
										.getChildAt(0)).getChildAt(1))
										.setVisibility(View.VISIBLE);
							} else if (iv.getId() == 1) {
								entity.setMark("421");
								entity.setMethod(buttonList.get(iv.getId())
										.getMethod());

								Animation scaleAnimation = AnimationUtils
										.loadAnimation(DiyActivity.this,
												R.anim.main_up);
								scaleAnimation.setFillEnabled(true);
								scaleAnimation.setFillAfter(true);
								scaleAnimation.setFillBefore(false);
								((ImageView) ((LinearLayout) buttonLayout
										.getChildAt(1)).getChildAt(0))
										.startAnimation(scaleAnimation);
								((ImageView) ((LinearLayout) buttonLayout2
										.getChildAt(1)).getChildAt(0))
										.startAnimation(scaleAnimation);
								((ImageView) ((LinearLayout) buttonLayout
										.getChildAt(1)).getChildAt(1))
										.setVisibility(View.VISIBLE);
								((ImageView) ((LinearLayout) buttonLayout2
										.getChildAt(1)).getChildAt(1))
										.setVisibility(View.VISIBLE);
							} else if (iv.getId() == 2) {
								entity.setMark("422");
								entity.setMethod(buttonList.get(iv.getId())
										.getMethod());

								Animation scaleAnimation = AnimationUtils
										.loadAnimation(DiyActivity.this,
												R.anim.main_up);
								scaleAnimation.setFillEnabled(true);
								scaleAnimation.setFillAfter(true);
								scaleAnimation.setFillBefore(false);
								((ImageView) ((LinearLayout) buttonLayout
										.getChildAt(2)).getChildAt(0))
										.startAnimation(scaleAnimation);
								((ImageView) ((LinearLayout) buttonLayout2
										.getChildAt(2)).getChildAt(0))
										.startAnimation(scaleAnimation);
								((ImageView) ((LinearLayout) buttonLayout
										.getChildAt(2)).getChildAt(1))
										.setVisibility(View.VISIBLE);
								((ImageView) ((LinearLayout) buttonLayout2
										.getChildAt(2)).getChildAt(1))
										.setVisibility(View.VISIBLE);
							} else if (iv.getId() == 3) {
								entity.setMark("423");
								entity.setMethod(buttonList.get(iv.getId())
										.getMethod());

								Animation scaleAnimation = AnimationUtils
										.loadAnimation(DiyActivity.this,
												R.anim.main_up);
								scaleAnimation.setFillEnabled(true);
								scaleAnimation.setFillAfter(true);
								scaleAnimation.setFillBefore(false);
								((ImageView) ((LinearLayout) buttonLayout
										.getChildAt(3)).getChildAt(0))
										.startAnimation(scaleAnimation);
								((ImageView) ((LinearLayout) buttonLayout2
										.getChildAt(3)).getChildAt(0))
										.startAnimation(scaleAnimation);
								((ImageView) ((LinearLayout) buttonLayout
										.getChildAt(3)).getChildAt(1))
										.setVisibility(View.VISIBLE);
								((ImageView) ((LinearLayout) buttonLayout2
										.getChildAt(3)).getChildAt(1))
										.setVisibility(View.VISIBLE);
							}
							// Sent with `page` 1, so its reply restarts the newly shown list.
							TcpClient.sendMsg(gson.toJson(entity));
						}
					}
				}
			});

			// Picasso fetches the button image. The image name plus a size suffix is URI-encoded
			// and appended to a fixed base path. Example: height 210 gives the suffix
			// "@210h_210w.png".
			Picasso.with(this)
					.load("http://img.app.example/"
							+ Uri.encode(buttonList.get(i).getButtonImage() + "@"
							+ buttonWH + "h_" + buttonWH + "w" + ".png"))
					.into(iv);
			layout.addView(iv, ivparams);

			// Selection arrow, child 1 of the column, kept invisible until its tab is chosen.
			ImageView iconIv = new ImageView(this);
			iconIv.setImageResource(R.drawable.arrows_button);
			iconIv.setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams iconparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			iconparams.topMargin = 10;
			layout.addView(iconIv, iconparams);

			// A 1-pixel pink line along the bottom of each column.
			ImageView lineIv = new ImageView(this);
			lineIv.setBackgroundColor(Color.parseColor("#ff85b3"));
			LinearLayout.LayoutParams lineparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			layout.addView(lineIv, lineparams);

			btnLayout.addView(layout);

			// This runs only on the very first build, and always against `buttonLayout`, since
			// that row is built first. It highlights tab 0 there and sends the first tab-0 query.
			// Clearing the flag keeps `buttonLayout2` and later button replies from repeating it.
			if (i == 0 && isFirstLoad) {
				Animation scaleAnimation = AnimationUtils.loadAnimation(this,
						R.anim.main_up);
				scaleAnimation.setFillEnabled(true);
				scaleAnimation.setFillAfter(true);
				scaleAnimation.setFillBefore(false);
				((ImageView) ((LinearLayout) buttonLayout.getChildAt(0))
						.getChildAt(0)).startAnimation(scaleAnimation);
				((ImageView) ((LinearLayout) buttonLayout.getChildAt(0))
						.getChildAt(1)).setVisibility(View.VISIBLE);

				BusinessSender.queryPatternsNew("", null, searchEt.getText()
						.toString(), sp.getString("UserId", null), page,
						pageSize, "303");
				isFirstLoad = false;
			}

			// Called once per column added. It ends any pull-up refresh still pending on `gv`.
			gv.onRefreshComplete();
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes any open panel and turns the list back on. With no panel open, it falls
		// through to the normal back behaviour.
		if (searchLayout.getVisibility()== View.VISIBLE || priceLayout.getVisibility() == View.VISIBLE){
			gv.setEnabled(true);
			isCanClickList = true;
			gv.setMode(Mode.PULL_FROM_END);
			priceLayout.setVisibility(View.GONE);
			setEnabled(true);
			searchLayout.setVisibility(View.GONE);
			searchEt.setVisibility(View.GONE);
			diySearchIconIv.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}

		// The keyboard is hidden in both branches, just as for the title back arrow.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				searchEt.getWindowToken(), 0);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have replaced the static handle. Clearing it only when it
		// still points here keeps that newer instance reachable.
		if (diyActivity == this) {
			diyActivity = null;
		}

		// Both receivers were registered in `onCreate` and must be unregistered here.
		if (receiver != null && filter != null) {
			unregisterReceiver(receiver);
		}

		if (exitToHomeReceiver != null && exitToHomeFilter != null) {
			unregisterReceiver(exitToHomeReceiver);
		}
	}
}
