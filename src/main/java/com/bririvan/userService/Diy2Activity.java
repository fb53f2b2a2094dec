/*
 * Shows a paged, one-column list of patterns under a row of subject tabs, with sort, price and
 * label filters, by sending query requests through TcpClient and taking replies in excute. On
 * create it asks for labels (mark 424) and tabs (mark 425); the tab reply builds the tab row and,
 * on first build only, asks page 1 of tab 0. Tab, sort and price clicks, and the FLUSH broadcast,
 * reset page and list and send a page-1 query, while pulling up asks for page + 1. Every query is
 * built from the same shared state: order, label, the search text, currentProject and page. The
 * search overlay and price panel switch the list's clicks and pull mode off, and the back arrow,
 * back key and setEnabled switch them on again.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bririvan.userService.adapter.BodyAdapter;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.OtherUtil;
import com.bririvan.userService.util.ResourceUtil;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictLabel;
import com.mq.db.module.DictMaterial;
import com.mq.db.module.DictMaterialType;
import com.mq.db.module.DictSubjectButton;
import com.mq.db.module.PatternsQueryModel;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class Diy2Activity extends BaseActivity {
	/**
	 * Pull-to-refresh grid; its inner grid carries headLayout as a header view, so the adapter
	 * position of row n is n + 1.
	 */
	private PullToRefreshGridView gv;
	private BodyAdapter adapter;
	/**
	 * Rows handed to BodyAdapter; cleared before every page-1 query and appended to by excute,
	 * each change followed by notifyDataSetChanged.
	 */
	private List<TabManicurePattern> list;
	private IntentFilter filter;
	private BroadcastReceiver receiver;
	private IntentFilter exitToHomeFilter;
	private BroadcastReceiver exitToHomeReceiver;
	/**
	 * Last page received; pull-up asks for page + 1, excute sets it from the reply, and every
	 * reset puts it back to 1.
	 */
	private int page = 1;
	/**
	 * Rows asked per request, sent with every query.
	 */
	private int pageSize = 12;
	/**
	 * Sort or price-range text put into the orderStr of every query; the empty string is the
	 * default order.
	 */
	private String order = "";
	/**
	 * Label filter; null, or a label with a null id, sends no labelId. Also handed to the search
	 * screen.
	 */
	private DictLabel label = null;
	/**
	 * Latest created instance, set in onCreate and cleared in onDestroy only while it still points
	 * at that instance.
	 */
	private static Diy2Activity diyActivity = null;
	/**
	 * Action of the broadcast that reloads page 1 with the current filters.
	 */
	public static final String FLUSH = "flush";
	private String status = "";
	private EditText searchEt;
	private ImageView diySearchIconIv;
	private TextView comprehensiveTv, popularityTv, priceTv;
	private RelativeLayout searchLayout, priceLayout, headLayout, bouLayout,
			waitLayout;
	private GridView searchGv, bouGv;
	private List<DictLabel> searchList;
	private ArrayAdapter<DictLabel> searchAdapter;
	private TextView priceTv1, priceTv2, priceTv3, priceTv4, priceTv5;
	private ImageView priceIv1, priceIv2, priceIv3, priceIv4, priceIv5;
	/**
	 * Built fresh on each row click and passed to the detail screen.
	 */
	private TabOrder tabOrder;
	private ImageView titleEndIv, titleIv, waitIv, noResultIv;
	private LinearLayout buttonLayout;
	/**
	 * Tabs from the 425 reply, indexed by tab position; null until that reply arrives, which is
	 * why every sender checks it first.
	 */
	private List<DictSubjectButton> buttonList;
	/**
	 * Index of the selected tab, taken from the clicked icon's view id; indexes 0 to 3 get a mark
	 * and a method in the senders.
	 */
	private int currentProject = 0;
	private String button;
	private TextView titleTv;
	private int preCurrentProject;
	/**
	 * Lets setLayout send the initial tab-0 query only on the first tab build.
	 */
	private boolean isFirstLoad = true;
	private int _yDelta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so getInstance returns this instance from the start of
		// creation.
		diyActivity = this;
		super.onCreate(savedInstanceState);
		// A "ping" message goes out over TcpClient before the layout is set.
		TcpClient.sendMsg("ping");
		setContentView(R.layout.diy_2);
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
		bouLayout = (RelativeLayout) findViewById(R.id.bou_layout);
		// Inflated with no parent because it is added below as the grid's header, so it scrolls
		// away with the rows.
		headLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.diy_head, null);
		buttonLayout = (LinearLayout) headLayout
				.findViewById(R.id.button_layout);
		// The "button" extra chooses which tab set loadSubjectButton asks for.
		button = getIntent().getStringExtra("button");

		titleIv.setImageResource(R.drawable.top_bnt_back);
		titleEndIv.setImageResource(R.drawable.diy_search);
		titleTv.setText("美容");

		// isCanClickList comes from BaseActivity; true lets the list take clicks while no overlay
		// is open.
		isCanClickList = true;
		// The wait animation runs until excute hides waitLayout on the first pattern reply.
		AnimationDrawable animationDrawable = ResourceUtil
				.getDiyAnimateView(getApplicationContext());
		waitIv.setImageDrawable(animationDrawable);
		animationDrawable.start();
		gv.setVisibility(View.VISIBLE);
		list = new ArrayList<TabManicurePattern>();
		// Only pull-up (load more) is used; the pull-down handler below is empty.
		gv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		PullToRefreshGridView.InternalGridView bigv = gv.getGridView();
		// One column makes the grid behave as a list, so the header spans the full width.
		bigv.setNumColumn(1);
		bigv.addHeaderView(headLayout);
		adapter = new BodyAdapter(this, list, sp);
		gv.setAdapter(adapter);
		// 上拉加载提示
		gv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		gv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");
		bouGv = gv.getRefreshableView();
		bouGv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Scroll offset is estimated as rows above times the first visible child's height,
				// minus how far that child's top is off screen; e.g. firstVisibleItem 2, height
				// 300, top -50 gives 650. Item 0 is the header itself.
				if (bouGv.getChildAt(0) != null) {
					int scrollY = firstVisibleItem
							* bouGv.getChildAt(0).getHeight()
							- bouGv.getChildAt(0).getTop();

					LayoutParams layoutParams = (RelativeLayout.LayoutParams) bouLayout
							.getLayoutParams();
					// bouLayout follows the bottom of the header while it is visible and is held
					// at the top once scrolled past; e.g. header 500, bouLayout 100, scrollY 150
					// gives topMargin 250, while scrollY 450 (more than 400) gives 0.
					if (scrollY > headLayout.getHeight()
							- bouLayout.getHeight()) {
						layoutParams.topMargin = 0;
					} else {
						layoutParams.topMargin = headLayout.getHeight()
								- scrollY - bouLayout.getHeight();
					}
					bouLayout.setLayoutParams(layoutParams);

				}

			}

		});

		gv.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and move events are consumed while the list has at most two rows, so a
				// short list cannot be dragged or pulled; returning false otherwise leaves them to
				// the pull-to-refresh view.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return list.size() <= 2 ? true : false;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return list.size() <= 2 ? true : false;
				}
				return false;
			}
		});

		gv.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			}

			// Asks for the next page with the same filters; page only moves when a reply with rows
			// arrives, so pulling again before that asks the same page again.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Without loaded tabs, or with an index past their end, nothing is sent.
				if (buttonList != null && buttonList.size() > currentProject) {
					BusinessEntity entity = new BusinessEntity();
					entity.setCode(buttonList.get(currentProject).getCode());
					PatternsQueryModel pqm = new PatternsQueryModel();
					// order is never null here, so orderStr always goes out, empty for the default
					// order.
					if (order != null) {
						pqm.setOrderStr(order);
					}

					// A label whose id is null (the "all" entry) sends no labelId.
					if (label != null && label.getLabelId() != null) {
						pqm.setLabelId(label.getLabelId());
					}
					if (searchEt.getText().toString() != null) {
						pqm.setKeyword(searchEt.getText().toString());
					}
					// UserId from preferences goes in only when stored.
					if (sp.getString("UserId", null) != null)
						pqm.setUserId(sp.getString("UserId", null));
					entity.addJson(gson.toJson(pqm));
					// One past the last page received; e.g. after page 3 this asks for page 4.
					entity.setPage(page + 1);
					entity.setPageSize(pageSize);
					// The mark follows the tab index: 0 to 426, 1 to 427, 2 to 428, 3 to 437;
					// excute accepts pattern replies only with these marks. An index above 3 gets
					// neither mark nor method here.
					if (currentProject == 0) {
						entity.setMark("426");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 1) {
						entity.setMark("427");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 2) {
						entity.setMark("428");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 3) {
						entity.setMark("437");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					}
					TcpClient.sendMsg(gson.toJson(entity));
				}
			}
		});
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the header, so the valid positions are 1 to size.
				int size = list.size();
				try {
					if (position >= 1 && size >= position) {
						position--;// 融合了gridView的HeaderView，导致position需要-1
						tabOrder = new TabOrder();
						// Works on a clone of the first material, not the one in list, so dropping
						// types below leaves the shown pattern unchanged.
						if (list.get(position).getMaterials() != null
								&& list.get(position).getMaterials().size() > 0) {
							DictMaterial dm = new DictMaterial();
							dm = list.get(position).getMaterials().get(0).clone();
							List<DictMaterialType> types = new ArrayList<DictMaterialType>();
							for (DictMaterialType type : dm.getTypes()) {
								// Only material types with a count above 0 are kept for the order.
								if (type.getCount() > 0) {
									types.add(type);
								}
							}
							dm.setTypes(types);
							tabOrder.setMaterial(dm);
						} else if (list.get(position).getMaterials() == null
								&& tabOrder.getMaterial() == null) {
							DictMaterial dm = new DictMaterial();
							dm.setTakeTime(list.get(position).getTakeTime());
							tabOrder.setMaterial(dm);
						}
						tabOrder.setType(list.get(position).getType());
						tabOrder.setPattern(list.get(position));
						tabOrder.setUserId(sp.getString("UserId", null));
						tabOrder.setPatternId(list.get(position).getPatternId());
						tabOrder.setShopId(list.get(position).getShopId());

						Intent intent = new Intent(Diy2Activity.this,
								BoutiqueDetailActivity.class);
						Bundle bundle = new Bundle();
						// The order goes to the detail screen as a Serializable extra under
						// "tabOrder".
						bundle.putSerializable("tabOrder", tabOrder);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} catch (CloneNotSupportedException e) {

				}
			}
		});
		// 刷新
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Resets paging and empties the list before asking page 1, so the reply starts a
				// fresh list.
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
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
					if (sp.getString("UserId", null) != null)
						pqm.setUserId(sp.getString("UserId", null));
					entity.addJson(gson.toJson(pqm));
					entity.setPage(page);
					entity.setPageSize(pageSize);
					if (currentProject == 0) {
						entity.setMark("426");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 1) {
						entity.setMark("427");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 2) {
						entity.setMark("428");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 3) {
						entity.setMark("437");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					}
					TcpClient.sendMsg(gson.toJson(entity));
				}
			}
		};
		// Registered here and unregistered in onDestroy; the FLUSH action is public so other
		// screens can send it.
		filter = new IntentFilter(FLUSH);
		registerReceiver(receiver, filter);
		// 退到主界面
		exitToHomeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// EXIT_TO_HOME comes from BaseActivity; the broadcast closes this screen.
				finish();
			}
		};
		exitToHomeFilter = new IntentFilter(EXIT_TO_HOME);
		registerReceiver(exitToHomeReceiver, exitToHomeFilter);

		/** 获取标签和二级按钮 */
		BusinessSender.loadCosmetologyLabel(null, "424");
		// The tab row and the first query both wait on this reply, since buttonList stays null
		// until then.
		BusinessSender.loadSubjectButton(button, "425");

		titleIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the search overlay or price panel open, the back arrow closes them and
				// turns the list back on; otherwise it closes the screen. The keyboard is hidden
				// in both cases.
				if (searchLayout.getVisibility() == View.VISIBLE
						|| priceLayout.getVisibility() == View.VISIBLE) {
					searchLayout.setVisibility(View.GONE);
					searchEt.setVisibility(View.GONE);
					diySearchIconIv.setVisibility(View.GONE);
					isCanClickList = true;
					priceLayout.setVisibility(View.GONE);
					setEnabled(true);
					gv.setEnabled(true);
					gv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				} else {
					finish();
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
			}
		});
		titleEndIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFastClick drops rapid repeat taps so one tap cannot open the overlay and
				// search at once.
				if (!OtherUtil.isFastClick()) {
					// A tap while the search overlay is open runs the search; a tap while it is
					// closed opens it.
					if (searchLayout.getVisibility() == View.VISIBLE) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchEt.getWindowToken(),
								0);
						// Waits 500 ms off the main thread, after hiding the keyboard, before
						// starting the search screen.
						new Thread() {
							@Override
							public void run() {
								super.run();
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// Tabs are checked again after the wait; with none loaded, no
								// search starts.
								if (buttonList == null
										|| buttonList.size() <= currentProject) {
									return;
								}
								Intent intent = new Intent(Diy2Activity.this,
										Diy2SearchActivity.class);
								Bundle b = new Bundle();
								// The search screen gets the current label, the typed text, and
								// the method and code of the current tab.
								b.putSerializable("label", label);
								intent.putExtras(b);
								intent.putExtra("search", searchEt.getText()
										.toString());
								intent.putExtra("method", buttonList
										.get(currentProject == -1 ? 0
												: currentProject).getMethod());
								intent.putExtra("code",
										buttonList.get(currentProject).getCode());
								startActivity(intent);
							}
						}.start();
					} else {
						// Opening the overlay clears the search text and turns off list clicks and
						// pulling until it closes.
						searchLayout.setVisibility(View.VISIBLE);
						searchEt.setVisibility(View.VISIBLE);
						diySearchIconIv.setVisibility(View.VISIBLE);
						priceLayout.setVisibility(View.GONE);
						searchEt.setText("");
						gv.setEnabled(false);
						isCanClickList = false;
						gv.setMode(PullToRefreshBase.Mode.DISABLED);
						// searchList stays null until the 424 reply; after that the label grid
						// gets a new adapter on each opening.
						if (searchList != null) {
							searchAdapter = new ArrayAdapter<DictLabel>(
									Diy2Activity.this,
									R.layout.boutique_search_item, searchList);
							if (searchGv != null && searchAdapter != null) {
								try {
									searchGv.setAdapter(searchAdapter);
									// A transparent selector hides the default pressed highlight
									// on label cells.
									searchGv.setSelector(new ColorDrawable(0));
									searchGv.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent, View view,
												int position, long id) {
											if (buttonList != null
													&& buttonList.size() > currentProject) {
												// Picking the "all" entry (null id) sets label to
												// null, any other entry sets it; the label is kept
												// and used by later queries on this screen too.
												label = searchList
														.get(position)
														.getLabelId() == null ? null
														: searchList
																.get(position);
												Intent intent = new Intent(
														Diy2Activity.this,
														Diy2SearchActivity.class);
												Bundle b = new Bundle();
												b.putSerializable("label",
														label);
												intent.putExtras(b);
												intent.putExtra("search",
														searchEt.getText()
																.toString());
												intent.putExtra("method",
														buttonList
																.get(currentProject == -1 ? 0
																		: currentProject)
																.getMethod());
												intent.putExtra(
														"code",
														buttonList.get(
																currentProject)
																.getCode());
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
		// 综合
		comprehensiveTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!OtherUtil.isFastClick()) {
					// Highlights this sort choice and clears the other two, then reloads page 1 in
					// the default order.
					comprehensiveTv
							.setBackgroundResource(R.drawable.rob_menu_select);
					popularityTv.setBackgroundResource(R.drawable.rob_menu);
					priceTv.setBackgroundResource(R.drawable.rob_menu);
					comprehensiveTv.setTextColor(Color.parseColor("#ed3470"));
					popularityTv.setTextColor(Color.parseColor("#000000"));
					priceTv.setTextColor(Color.parseColor("#000000"));
					priceLayout.setVisibility(View.GONE);
					setEnabled(true);
					// Default order is the empty string; the current label and search text still
					// apply.
					order = "";
					page = 1;
					list.clear();
					adapter.notifyDataSetChanged();
					if (buttonList != null
							&& buttonList.size() > currentProject) {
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
						if (sp.getString("UserId", null) != null)
							pqm.setUserId(sp.getString("UserId", null));
						entity.addJson(gson.toJson(pqm));
						entity.setPage(page);
						entity.setPageSize(pageSize);
						if (currentProject == 0) {
							entity.setMark("426");
							entity.setMethod(buttonList.get(currentProject)
									.getMethod());
						} else if (currentProject == 1) {
							entity.setMark("427");
							entity.setMethod(buttonList.get(currentProject)
									.getMethod());
						} else if (currentProject == 2) {
							entity.setMark("428");
							entity.setMethod(buttonList.get(currentProject)
									.getMethod());
						} else if (currentProject == 3) {
							entity.setMark("437");
							entity.setMethod(buttonList.get(currentProject)
									.getMethod());
						}
						TcpClient.sendMsg(gson.toJson(entity));
					}
				}
			}
		});
		// 人气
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

					// Sorts by the "orders desc" text, passed as the query's orderStr.
					order = "orders desc";
					page = 1;
					list.clear();
					adapter.notifyDataSetChanged();
					if (buttonList != null
							&& buttonList.size() > currentProject) {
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
						if (sp.getString("UserId", null) != null)
							pqm.setUserId(sp.getString("UserId", null));
						entity.addJson(gson.toJson(pqm));
						entity.setPage(page);
						entity.setPageSize(pageSize);
						if (currentProject == 0) {
							entity.setMark("426");
							entity.setMethod(buttonList.get(currentProject)
									.getMethod());
						} else if (currentProject == 1) {
							entity.setMark("427");
							entity.setMethod(buttonList.get(currentProject)
									.getMethod());
						} else if (currentProject == 2) {
							entity.setMark("428");
							entity.setMethod(buttonList.get(currentProject)
									.getMethod());
						} else if (currentProject == 3) {
							entity.setMark("437");
							entity.setMethod(buttonList.get(currentProject)
									.getMethod());
						}
						TcpClient.sendMsg(gson.toJson(entity));
					}
				}
			}
		});
		// 价格
		priceTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The price choice only opens or closes the panel; the query goes out when an
				// option inside it is picked.
				comprehensiveTv.setBackgroundResource(R.drawable.rob_menu);
				popularityTv.setBackgroundResource(R.drawable.rob_menu);
				priceTv.setBackgroundResource(R.drawable.rob_menu_select);
				comprehensiveTv.setTextColor(Color.parseColor("#000000"));
				popularityTv.setTextColor(Color.parseColor("#000000"));
				priceTv.setTextColor(Color.parseColor("#ed3470"));
				// Closing calls setEnabled(true); opening turns off list clicks and pull mode and
				// closes the search overlay.
				if (priceLayout.getVisibility() == View.VISIBLE) {
					priceLayout.setVisibility(View.GONE);
					setEnabled(true);
				} else {
					priceLayout.setVisibility(View.VISIBLE);
					isCanClickList = false;
					gv.setMode(PullToRefreshBase.Mode.DISABLED);
					searchLayout.setVisibility(View.GONE);
				}
			}
		});
		// 全部价格
		priceTv1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exactly one option icon shows the selected mark; the others are cleared with
				// resource 0.
				priceIv1.setImageResource(R.drawable.selected);
				priceIv2.setImageResource(0);
				priceIv3.setImageResource(0);
				priceIv4.setImageResource(0);
				priceIv5.setImageResource(0);
				priceLayout.setVisibility(View.GONE);
				// "All prices" puts priceTv back to its default label and clears order.
				priceTv.setText("价格排序");
				setEnabled(true);
				order = "";
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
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
					if (sp.getString("UserId", null) != null)
						pqm.setUserId(sp.getString("UserId", null));
					entity.addJson(gson.toJson(pqm));
					entity.setPage(page);
					entity.setPageSize(pageSize);
					if (currentProject == 0) {
						entity.setMark("426");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 1) {
						entity.setMark("427");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 2) {
						entity.setMark("428");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 3) {
						entity.setMark("437");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					}
					TcpClient.sendMsg(gson.toJson(entity));
				}
			}
		});
		// 价格从高到低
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
				// "price desc" lists prices high to low.
				order = "price desc";
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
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
					if (sp.getString("UserId", null) != null)
						pqm.setUserId(sp.getString("UserId", null));
					entity.addJson(gson.toJson(pqm));
					entity.setPage(page);
					entity.setPageSize(pageSize);
					if (currentProject == 0) {
						entity.setMark("426");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 1) {
						entity.setMark("427");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 2) {
						entity.setMark("428");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 3) {
						entity.setMark("437");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					}
					TcpClient.sendMsg(gson.toJson(entity));
				}
			}
		});
		// 价格从低到高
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
				// "price asc" lists prices low to high.
				order = "price asc";
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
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
					if (sp.getString("UserId", null) != null)
						pqm.setUserId(sp.getString("UserId", null));
					entity.addJson(gson.toJson(pqm));
					entity.setPage(page);
					entity.setPageSize(pageSize);
					if (currentProject == 0) {
						entity.setMark("426");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 1) {
						entity.setMark("427");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 2) {
						entity.setMark("428");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 3) {
						entity.setMark("437");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					}
					TcpClient.sendMsg(gson.toJson(entity));
				}
			}
		});
		// 价格区间 0-100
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
				// The price range goes into orderStr, the same field the sort choices use, so
				// picking a range replaces any sort.
				order = "0-100";
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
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
					if (sp.getString("UserId", null) != null)
						pqm.setUserId(sp.getString("UserId", null));
					entity.addJson(gson.toJson(pqm));
					entity.setPage(page);
					entity.setPageSize(pageSize);
					if (currentProject == 0) {
						entity.setMark("426");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 1) {
						entity.setMark("427");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 2) {
						entity.setMark("428");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 3) {
						entity.setMark("437");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					}
					TcpClient.sendMsg(gson.toJson(entity));
				}
			}
		});
		// 价格区间 100-200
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
				// Same flow as the 0-100 range with the "100-200" text.
				order = "100-200";
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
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
					if (sp.getString("UserId", null) != null)
						pqm.setUserId(sp.getString("UserId", null));
					entity.addJson(gson.toJson(pqm));
					entity.setPage(page);
					entity.setPageSize(pageSize);
					if (currentProject == 0) {
						entity.setMark("426");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 1) {
						entity.setMark("427");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 2) {
						entity.setMark("428");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					} else if (currentProject == 3) {
						entity.setMark("437");
						entity.setMethod(buttonList.get(currentProject)
								.getMethod());
					}
					TcpClient.sendMsg(gson.toJson(entity));
				}
			}
		});
	}

	/**
	 * Keeps the grid's enabled state, isCanClickList and pull mode in step; true leaves pull-up
	 * only, false turns pulling off.
	 */
	private void setEnabled(boolean is) {
		gv.setEnabled(is);
		isCanClickList = is;
		if (is) {
			gv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			gv.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	/**
	 * Returns null while no live instance exists.
	 */
	public static Diy2Activity getInstance() {
		return diyActivity;
	}

	/**
	 * Handles replies by code and mark. Pattern replies for marks 426, 427, 428 and 437 are
	 * appended to list, which a page-1 reply empties first; every sender also clears list before
	 * asking for page 1. The 425 reply rebuilds the tabs and the 424 reply rebuilds the label
	 * choices.
	 */
	@Override
	public void excute(BusinessEntity entity) {
		if (entity.getCode().equals("QueryPatternsNewdone")
				&& entity.getMark().equals("426")
				|| (entity.getCode().equals("QueryPatternsNewdone") && entity
						.getMark().equals("427"))
				|| (entity.getCode().equals("QueryPatternsNewdone") && entity
						.getMark().equals("428"))
				|| (entity.getCode().equals("QueryPatternsNewdone") && entity
				.getMark().equals("437"))) {
			// The pull indicator stops on any pattern reply, with or without rows.
			gv.onRefreshComplete();
			// Page 1 is asked only right after the list is reset, and replies come back in the order
			// asked, so a page-1 reply starts the list afresh: rows of an earlier query that came in
			// after the reset go with it.
			if (Integer.valueOf(1).equals(entity.getPage())) {
				page = 1;
				list.clear();
			}
			// A reply with no rows shows an end-of-list toast; the no-result image shows only when
			// the list is still empty.
			if (entity.getJsons() == null || entity.getJsons().size() == 0) {
				toastUtils.makeText("已经到底了");
				if (list.size() == 0) {
					noResultIv.setVisibility(View.VISIBLE);
				} else {
					noResultIv.setVisibility(View.GONE);
				}
				waitLayout.setVisibility(View.GONE);
			} else {
				// The reply's page becomes the current page, so the next pull asks for the one
				// after it.
				page = entity.getPage();
				for (String str : entity.getJsons()) {
					// Each JSON string is one pattern, appended in reply order.
					TabManicurePattern pattern = gson.fromJson(str,
							TabManicurePattern.class);
					list.add(pattern);
				}
				toastUtils.makeText("加载完成");
				waitLayout.setVisibility(View.GONE);
				noResultIv.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		} else if (entity.getCode().equals("LoadSubjectButtondone")
				&& entity.getMark().equals("425")) {
			// The tab list is rebuilt in place on each 425 reply, so the tab views are cleared and
			// made again.
			if (buttonList == null) {
				buttonList = new ArrayList<DictSubjectButton>();
			} else {
				buttonList.clear();
			}
			for (int i = 0; i < entity.getJsons().size(); i++) {
				buttonList.add(gson.fromJson(entity.getJsons().get(i),
						DictSubjectButton.class));
			}
			buttonLayout.removeAllViews();
			setLayout(buttonLayout);
		} else if (entity.getCode().equals("LoadLabeldone")
				&& entity.getMark().equals("424")) {
			if (searchList == null) {
				searchList = new ArrayList<DictLabel>();
			} else {
				searchList.clear();
			}
			// An "all" entry with a null label id goes first, so index 0 always means no label
			// filter; tab clicks read index 0 to reset label to null.
			DictLabel defaultLabel = new DictLabel();
			defaultLabel.setLabelId(null);
			defaultLabel.setLabelName("全部");
			searchList.add(defaultLabel);
			// Without label rows, only the "all" entry is offered.
			if (entity.getJsons() != null) {
				for (String str : entity.getJsons()) {
					searchList.add(gson.fromJson(str, DictLabel.class));
				}
			}
		}
	}

	private void setLayout(LinearLayout lay) {

		// Each tab is a vertical container holding the icon as child 0, the arrow as child 1 and a
		// 1-pixel line as child 2; the click handlers reach the icon and arrow by these positions.
		for (int i = 0; i < buttonList.size(); i++) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			layout.setLayoutParams(params);
			// Icon height is a quarter of the screen width less 60; e.g. a width of 1080 gives
			// 210.
			int width = ScreenSizeBean.getInstance().getScreenW();
			int buttonWH = width / 4 - 60;
			final ImageView iv = new ImageView(this);
			// The view id is the tab index and is read back on click as the new currentProject.
			iv.setId(i);
			LinearLayout.LayoutParams ivparams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, buttonWH);
			ivparams.topMargin = 30;
			ivparams.bottomMargin = 30;
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!OtherUtil.isFastClick()) {
						preCurrentProject = currentProject + 1;
						// The clicked icon's id gives the tab index, which picks the code, mark
						// and method below.
						currentProject = iv.getId();
						searchEt.setText("");
						// Switching tabs clears the search text and sets label from the first
						// label entry, which is the "all" entry, so the label filter drops; order
						// is kept.
						label = searchList == null
								|| searchList.get(0).getLabelId() == null ? null
								: searchList.get(0);
						page = 1;
						list.clear();
						adapter.notifyDataSetChanged();
						gv.setVisibility(View.VISIBLE);
						if (buttonList != null
								&& buttonList.size() > currentProject) {
							BusinessEntity entity = new BusinessEntity();
							entity.setCode(buttonList.get(iv.getId()).getCode());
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
							if (sp.getString("UserId", null) != null)
								pqm.setUserId(sp.getString("UserId", null));
							entity.addJson(gson.toJson(pqm));
							entity.setPage(page);
							entity.setPageSize(pageSize);
							// Every tab's animation is stopped and its arrow hidden, then only the
							// chosen tab is animated and its arrow shown.
							for (int i = 0; i < buttonLayout.getChildCount(); i++) {
								((ImageView) ((LinearLayout) buttonLayout
										.getChildAt(i)).getChildAt(0))
										.clearAnimation();
								((ImageView) ((LinearLayout) buttonLayout
										.getChildAt(i)).getChildAt(1))
										.setVisibility(View.INVISIBLE);
							}
							if (iv.getId() == 0) {
								entity.setMark("426");
								entity.setMethod(buttonList.get(iv.getId())
										.getMethod());
								Animation scaleAnimation = AnimationUtils
										.loadAnimation(Diy2Activity.this,
												R.anim.main_up);
								// Fill-after holds the chosen icon in its end state until
								// clearAnimation runs on the next tab click.
								scaleAnimation.setFillEnabled(true);
								scaleAnimation.setFillAfter(true);
								scaleAnimation.setFillBefore(false);
								((ImageView) ((LinearLayout) buttonLayout
										.getChildAt(0)).getChildAt(0))
										.startAnimation(scaleAnimation);
								((ImageView) ((LinearLayout) buttonLayout
										.getChildAt(0)).getChildAt(1))
										.setVisibility(View.VISIBLE);
							} else if (iv.getId() == 1) {
								entity.setMark("427");
								entity.setMethod(buttonList.get(iv.getId())
										.getMethod());
								Animation scaleAnimation = AnimationUtils
										.loadAnimation(Diy2Activity.this,
												R.anim.main_up);
								scaleAnimation.setFillEnabled(true);
								scaleAnimation.setFillAfter(true);
								scaleAnimation.setFillBefore(false);
								((ImageView) ((LinearLayout) buttonLayout
										.getChildAt(1)).getChildAt(0))
										.startAnimation(scaleAnimation);
								((ImageView) ((LinearLayout) buttonLayout
										.getChildAt(1)).getChildAt(1))
										.setVisibility(View.VISIBLE);
							} else if (iv.getId() == 2) {
								entity.setMark("428");
								entity.setMethod(buttonList.get(iv.getId())
										.getMethod());
								Animation scaleAnimation = AnimationUtils
										.loadAnimation(Diy2Activity.this,
												R.anim.main_up);
								scaleAnimation.setFillEnabled(true);
								scaleAnimation.setFillAfter(true);
								scaleAnimation.setFillBefore(false);
								((ImageView) ((LinearLayout) buttonLayout
										.getChildAt(2)).getChildAt(0))
										.startAnimation(scaleAnimation);
								((ImageView) ((LinearLayout) buttonLayout
										.getChildAt(2)).getChildAt(1))
										.setVisibility(View.VISIBLE);
							} else if (iv.getId() == 3) {
								entity.setMark("437");
								entity.setMethod(buttonList.get(iv.getId())
										.getMethod());
								Animation scaleAnimation = AnimationUtils
										.loadAnimation(Diy2Activity.this,
												R.anim.main_up);
								scaleAnimation.setFillEnabled(true);
								scaleAnimation.setFillAfter(true);
								scaleAnimation.setFillBefore(false);
								((ImageView) ((LinearLayout) buttonLayout
										.getChildAt(3)).getChildAt(0))
										.startAnimation(scaleAnimation);
								((ImageView) ((LinearLayout) buttonLayout
										.getChildAt(3)).getChildAt(1))
										.setVisibility(View.VISIBLE);
							}
							TcpClient.sendMsg(gson.toJson(entity));
						}
					}
				}
			});

			// The image name gets a size suffix from buttonWH for both height and width and is
			// URI-encoded; e.g. name "a" at 210 gives "a%40210h_210w.png", since Uri.encode
			// encodes "@".
			String imgUrl = "http://img.example/"
					+ Uri.encode(new StringBuilder(String.valueOf(buttonList.get(i)
							.getButtonImage())).append("@").append(buttonWH)
							.append("h_").append(buttonWH).append("w.png")
							.toString());
			// Picasso loads the icon into iv on its own, so the tab row shows at once and icons
			// fill in later.
			Picasso.with(this).load(imgUrl).into(iv);

			layout.addView(iv, ivparams);

			ImageView iv2 = new ImageView(this);
			iv2.setImageResource(R.drawable.arrows_button);
			// The arrow stays hidden until its tab is selected.
			iv2.setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params2.topMargin = 10;
			layout.addView(iv2, params2);

			ImageView iv3 = new ImageView(this);
			iv3.setBackgroundColor(Color.parseColor("#ff85b3"));
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 1);
			layout.addView(iv3, params3);

			lay.addView(layout);

			// On the first build only, tab 0 is marked selected and page 1 is asked with mark 426.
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
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				gv.setVisibility(View.VISIBLE);
				BusinessEntity entity = new BusinessEntity();
				entity.setCode(buttonList.get(0).getCode());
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
				if (sp.getString("UserId", null) != null)
					pqm.setUserId(sp.getString("UserId", null));
				entity.addJson(gson.toJson(pqm));
				entity.setPage(page);
				entity.setPageSize(pageSize);
				entity.setMark("426");
				entity.setMethod(buttonList.get(0).getMethod());
				TcpClient.sendMsg(gson.toJson(entity));
				// Later 425 replies rebuild the tabs without sending a new query.
				isFirstLoad = false;
			}

			// Called once per tab built, which stops any pull indicator still showing.
			gv.onRefreshComplete();

		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open search overlay or price panel and turns the list on again; only with
		// both closed does it leave the screen.
		if (searchLayout.getVisibility() == View.VISIBLE
				|| priceLayout.getVisibility() == View.VISIBLE) {
			gv.setEnabled(true);
			isCanClickList = true;
			gv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			priceLayout.setVisibility(View.GONE);
			setEnabled(true);
			searchLayout.setVisibility(View.GONE);
			searchEt.setVisibility(View.GONE);
			diySearchIconIv.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
		// The keyboard is hidden whichever way back was handled.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static only while it still points here, so a newer instance keeps its
		// reference.
		if (diyActivity == this) {
			diyActivity = null;
		}
		// Both receivers were registered in onCreate; the non-null checks skip unregistering when
		// creation stopped before registration.
		if (receiver != null && filter != null) {
			unregisterReceiver(receiver);
		}
		if (exitToHomeReceiver != null && exitToHomeFilter != null) {
			unregisterReceiver(exitToHomeReceiver);
		}
	}

}
