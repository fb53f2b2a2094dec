/*
 * Shows a paged grid of beauty and body service patterns for one of three types, and lets the user
 * refine the list by label, search text and sort order. Each way of querying (pull down, pull up,
 * label pick, closing search, sort tabs, price options, the "flush" broadcast) sends
 * BusinessSender.queryCosmetologyPatterns with the shared fields order, label, search text,
 * bodyType, page, pageSize and mark. All of them except pull-up first set page to 1 and clear
 * list. Replies arrive in excute, which parses rows into list for BodyAdapter and records the last
 * non-empty page so pull-up can ask for the next one. Tapping a row builds a TabOrder and opens
 * BoutiqueDetailActivity; a static reference and a broadcast receiver let other code reach or
 * refresh the screen, and onDestroy releases both.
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
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictLabel;
import com.mq.db.module.DictMaterial;
import com.mq.db.module.DictMaterialType;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;

import java.util.ArrayList;
import java.util.List;

/**商品服务界面
 */
public class BodyActivity extends BaseActivity {
	// 返回箭头
	private ImageView titleIv;
	// 综合排序按钮
	private TextView comprehensiveTv;
	// 人气排序按钮
	private TextView popularityTv;
	// 价格排序按钮
	private TextView priceTv;
	// 价格排序点击时所显示的布局
	private RelativeLayout priceLayout;
	// 价格排序界面的不同选项
	private TextView priceTv1, priceTv2, priceTv3, priceTv4, priceTv5;
	// 价格排序界面不同选项的图标
	private ImageView priceIv1, priceIv2, priceIv3, priceIv4, priceIv5;
	// 搜索gridview
	private GridView searchGv;
	// 标签
	private DictLabel label = null;
	// 标签集合
	private List<DictLabel> searchList = new ArrayList<DictLabel>();
	// 标签adapter
	private ArrayAdapter<DictLabel> searchAdapter;
	// 排序方式
	private String order = "";
	// 标题搜索触发的布局
	private RelativeLayout searchLayout;
	// 加载等待布局
	private RelativeLayout waitLayout;
	// 界面没有数据时显示的图标
	private ImageView noResultIv;
	// 显示服务界面
	private PullToRefreshGridView gv;
	// 美容美体的类型
	private int bodyType;
	// 接收数据的类集合
	private List<TabManicurePattern> list;
	// 搜索输入框
	private EditText searchEt;
	// 加载动画图标
	private ImageView waitIv;
	// 接受数据的adapter
	private BodyAdapter adapter;
	// 服务编号
	private String mark;
	// 刷新列表的广播接收器
	private BroadcastReceiver receiver;
	/** 广播过滤器 */
	private IntentFilter filter;
	// 搜索输入框右端图标
	private ImageView bodySearchIconIv;
	// 标题搜索栏的图标按钮
	private ImageView titleEndIv;
	// 标题
	private TextView titleTv;
	// 全局bodyActivity
	private static BodyActivity bodyActivity;
	// 刷新广播的action
	public static final String FLUSH = "flush";
	// 点击列表项时生成的订单
	private TabOrder tabOrder;
	
	/* 当前的界面所在页数 */
	private int page = 1;
	/* 每页条数 */
	private int pageSize = 12;
	private String status = "";

	/**
	 * 动态接收信息，刷新界面
	 */
	@Override
	public void excute(BusinessEntity entity) {
		// Pattern replies are accepted when the mark is any of the three that onCreate can pick
		// (25, 26 or 27). Label replies need code "LoadLabeldone" with mark 24.
		if (((entity.getCode().equals("QueryPatternsdone") && entity.getMark().equals("25"))
				||entity.getCode().equals("QueryPatternsdone") && entity.getMark().equals("26"))
				||entity.getCode().equals("QueryPatternsdone") && entity.getMark().equals("27")){
			// Ends the pull spinner for every matching reply, empty or not, so the grid can be
			// pulled again.
			gv.onRefreshComplete();
			// Page 1 is asked only right after the list is reset, and replies come back in the order
			// asked, so a page-1 reply starts the list afresh: rows of an earlier query that came in
			// after the reset go with it.
			if (Integer.valueOf(1).equals(entity.getPage())) {
				page = 1;
				list.clear();
			}
				// A null or empty jsons means no more rows. The list is kept and page is not
				// advanced, so the next pull-up asks for the same page again; e.g. page 3 loaded,
				// page 4 empty, page stays 3 and the next pull-up requests 4.
				if (entity.getJsons() == null || entity.getJsons().size() == 0) {
					toastUtils.makeText("已经到底了");
					// The no-result icon shows only when nothing at all is listed, e.g. a new
					// label or price filter whose first page comes back empty.
					if (list.size() == 0) {
						noResultIv.setVisibility(View.VISIBLE);
					} else {
						noResultIv.setVisibility(View.GONE);
					}
					waitLayout.setVisibility(View.GONE);
				} else {
					// Records the reply's page so pull-up asks for the one after it; e.g. a reply
					// for page 2 sets page to 2 and the next pull-up requests 3.
					page = entity.getPage();
					// Each JSON string becomes one row, appended in the order received after rows
					// already loaded.
					for (String str : entity.getJsons()) {
							TabManicurePattern tabManicurePattern = gson
									.fromJson(str, TabManicurePattern.class);
							list.add(tabManicurePattern);
					}
					toastUtils.makeText("加载完成");
					waitLayout.setVisibility(View.GONE);
					noResultIv.setVisibility(View.GONE);
				}
				// Runs on both branches so the grid also redraws after the clear done for a page-1
				// reply.
				adapter.notifyDataSetChanged();
		}else if (entity.getCode().equals("LoadLabeldone") && entity.getMark().equals("24")) {
			// Clearing rather than replacing keeps an ArrayAdapter already built over searchList
			// at the search panel pointing at the current labels.
			if (searchList == null) {
				searchList = new ArrayList<DictLabel>();
			} else {
				searchList.clear();
			}
			// The leading "全部" entry has a null labelId; picking it sets label back to null, so
			// queries carry no label filter.
			DictLabel noLabel = new DictLabel();
			noLabel.setLabelId(null);
			noLabel.setLabelName("全部");
			searchList.add(noLabel);
			if (entity.getJsons() != null) {
				for (String str : entity.getJsons()) {
						DictLabel dictLabel = gson.fromJson(str, DictLabel.class);
						searchList.add(dictLabel);
				}
			}
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The static reference is set before anything else, so getInstance returns this screen
		// from the start of its setup.
		bodyActivity = this;
		super.onCreate(savedInstanceState);
		TcpClient.sendMsg("ping");
		setContentView(R.layout.body);
		gv = (PullToRefreshGridView) findViewById(R.id.gv);
		// 标题栏右侧按钮
		titleEndIv = (ImageView) findViewById(R.id.title_end_iv);
		// 标题栏左侧按钮
		titleIv = (ImageView) findViewById(R.id.title_iv);
		// 标题
		titleTv = (TextView) findViewById(R.id.title_tv);
		// 加载动画图标
		waitIv = (ImageView) findViewById(R.id.wait_iv);
		// 进入服务界面时等待的布局
		waitLayout = (RelativeLayout) findViewById(R.id.wait_layout);
		// 没有数据时显示的iv
		noResultIv = (ImageView) findViewById(R.id.no_result_iv);
		searchEt = (EditText) findViewById(R.id.diy_search);
		bodySearchIconIv = (ImageView) findViewById(R.id.diy_search_icon);

		// 综合
		comprehensiveTv = (TextView) findViewById(R.id.comprehensive_tv);
		// 人气
		popularityTv = (TextView) findViewById(R.id.popularity_tv);
		// 价格
		priceTv = (TextView) findViewById(R.id.price_tv);
		// 标签排序时出现的GridView容器
		searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
		// 所有分类标签的GridView容器
		searchGv = (GridView) findViewById(R.id.search_gv);

		// 价格排序中所有的选项
		priceLayout = (RelativeLayout) findViewById(R.id.price_layout);
		priceTv1 = (TextView) findViewById(R.id.price1_tv);
		priceTv2 = (TextView) findViewById(R.id.price2_tv);
		priceTv3 = (TextView) findViewById(R.id.price3_tv);
		priceTv4 = (TextView) findViewById(R.id.price4_tv);
		priceTv5 = (TextView) findViewById(R.id.price5_tv);

		// 价格排序中选项对应的图标
		priceIv1 = (ImageView) findViewById(R.id.price1_iv);
		priceIv2 = (ImageView) findViewById(R.id.price2_iv);
		priceIv3 = (ImageView) findViewById(R.id.price3_iv);
		priceIv4 = (ImageView) findViewById(R.id.price4_iv);
		priceIv5 = (ImageView) findViewById(R.id.price5_iv);

		// 从Intent中获取美容美体的类型
		bodyType = getIntent().getIntExtra("bodyType", 1);
		//根据bodyType的不同选择所所要接收到的服务的编号
		if (bodyType == 1) {
			mark = "25";
		} else if (bodyType == 2) {
			mark = "26";
		} else if (bodyType == 3) {
			mark = "27";
		}
		// 设置返回的键和搜索键的图标
		titleIv.setImageResource(R.drawable.top_bnt_back);
		titleEndIv.setImageResource(R.drawable.diy_search);
		titleTv.setText("美容美体");
		// isCanClickList gates row taps; it is false while the search or price panel is open.
		isCanClickList = true;
		// The animation runs until the first reply hides waitLayout in excute.
		AnimationDrawable animationDrawable = ResourceUtil
				.getDiyAnimateView(getApplicationContext());
		waitIv.setImageDrawable(animationDrawable);
		animationDrawable.start();// 开始动画

		// 开启界面时指定的设置和参数
		list = new ArrayList<TabManicurePattern>();
		// The adapter is given this very list object, so list must be changed in place (clear,
		// add) and never reassigned, followed by notifyDataSetChanged.
		adapter = new BodyAdapter(this, list,sp);
		gv.setAdapter(adapter);
		// BOTH enables pull down to restart and pull up for more. The labels are set on the end
		// (footer) proxy only, since the start flag is false.
		gv.setMode(Mode.BOTH);
		gv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		gv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");
		gv.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");
		gv.setOnRefreshListener(new OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Rows are cleared at once, so old results vanish before the new page 1 arrives.
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				BusinessSender.queryCosmetologyPatterns(order, label, searchEt
						.getText().toString(), bodyType, page, pageSize, mark);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// page itself is not advanced here; only a non-empty reply in excute moves it. Two
				// pull-ups before a reply therefore both ask for the same page.
				BusinessSender.queryCosmetologyPatterns(order, label, searchEt
						.getText().toString(), bodyType, page+1, pageSize, mark);
			}
		});
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isCanClickList) {
					// The position is checked against the current list size, so a tap on a row
					// that no longer exists does nothing.
					int len = list.size();
					try {
					if (len > position) {
						tabOrder = new TabOrder();
						System.out.println("list.get(position).getMaterials() : "+list.get(position).getMaterials());
						System.out.println("list.get(position).getTakeTime() : "+list.get(position).getTakeTime());
						// 有材料时，将第一种材料直接写到TabOrder里面
						if (list.get(position).getMaterials() != null
								&& list.get(position).getMaterials().size() > 0) {
							DictMaterial dictMaterial = new DictMaterial();
							// clone一下以免影响到供服务列表使用的集合
							dictMaterial = list.get(position).getMaterials()
									.get(0).clone();
							// 只保留次数大于0的类型
							List<DictMaterialType> types = new ArrayList<DictMaterialType>();
							// Keeps only types with a count above zero; e.g. counts 2, 0, 1 keep
							// the first and third types.
							for (DictMaterialType type : dictMaterial
									.getTypes()) {
								if (type.getCount() > 0) {
									types.add(type);
								}
							}
							dictMaterial.setTypes(types);
							tabOrder.setMaterial(dictMaterial);
						} else if (list.get(position).getMaterials() == null
								&& tabOrder.getMaterial() == null) {
							// 当没有材料的时候将材料拟制写到tabOrder中
							DictMaterial dictMaterial = new DictMaterial();
							dictMaterial.setTakeTime(list.get(position)
									.getTakeTime());
							tabOrder.setMaterial(dictMaterial);
						}
						// When materials is a non-null but empty list, neither branch runs and the
						// order goes on without a material.
						tabOrder.setType(list.get(position).getType());
						tabOrder.setPattern(list.get(position));
						// Reads the user id from sp; it is null if "UserId" was never stored.
						tabOrder.setUserId(sp.getString("UserId", null));
						tabOrder.setPatternId(list.get(position)
								.getPatternId());
						tabOrder.setShopId(list.get(position).getShopId());
						Intent intent = new Intent(BodyActivity.this,
								BoutiqueDetailActivity.class);
						Bundle bundle = new Bundle();
						// The whole TabOrder, pattern included, travels as one Serializable extra
						// under "tabOrder".
						bundle.putSerializable("tabOrder", tabOrder);
						intent.putExtras(bundle);
						startActivity(intent);
					}
					} catch (CloneNotSupportedException e) {
					}
				}
			}
		});
		// On a "flush" broadcast the list restarts from page 1, keeping the current order, label
		// and search text.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				BusinessSender.queryCosmetologyPatterns(order, label, searchEt
						.getText().toString(), bodyType, page, pageSize, mark);
			}
		};
		// 创建一个filter，接受字符创"flush"的通知
		filter = new IntentFilter(FLUSH);
		// 将广播注册
		registerReceiver(receiver, filter);
		// The first query uses an empty order and a null label, the same values the fields hold at
		// this point.
		BusinessSender.queryCosmetologyPatterns("", null, searchEt.getText()
				.toString(), bodyType, page, pageSize, mark);
		// Labels are requested with mark "24", the mark excute expects for label replies.
		BusinessSender.loadCosmetologyLabel(null, "24");
		// 设置左上角的返回键的监听事件(1)没在搜索的情况下关闭界面（2）在搜索的情况下收起搜索布局
		titleIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0 is View.VISIBLE. The back arrow only hides the panel, keeps label and sends no
				// query.
				if (searchLayout.getVisibility() == 0) {
					searchLayout.setVisibility(View.GONE);
					gv.setEnabled(true);
					isCanClickList = true;
					// 恢复起初的状态
					gv.setMode(Mode.BOTH);
				} else {
					finish();
				}
			}

		});
		// 标题搜索键监听事件(1)点击触发出标题搜索框(2)点击收回标题搜索框
		titleEndIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the panel with this button, unlike the back arrow or back key, also
				// drops the label filter and reloads from page 1 with the typed search text.
				if (searchLayout.getVisibility() == 0) {
					searchLayout.setVisibility(View.GONE);
					searchEt.setVisibility(View.GONE);
					bodySearchIconIv.setVisibility(View.GONE);
					gv.setEnabled(true);
					isCanClickList = true;
					// 恢复起初的状态
					gv.setMode(Mode.BOTH);
					page = 1;
					list.clear();
					adapter.notifyDataSetChanged();
					label = null;
					BusinessSender.queryCosmetologyPatterns(order, label,
							searchEt.getText().toString(), bodyType, page,
							pageSize, mark);
				} else {
					searchLayout.setVisibility(View.VISIBLE);
					searchEt.setVisibility(View.VISIBLE);
					bodySearchIconIv.setVisibility(View.VISIBLE);
					gv.setEnabled(false);
					isCanClickList = false;
					// 设置滑动的下拉复位无效。
					gv.setMode(Mode.DISABLED);
					// A new adapter is built each time the panel opens, over searchList, so labels
					// loaded since the last opening are shown.
					searchAdapter = new ArrayAdapter<DictLabel>(
							BodyActivity.this, R.layout.boutique_search_item,
							searchList);
					searchGv.setAdapter(searchAdapter);
					// A fully transparent selector, so only the background set on tap marks the
					// chosen label.
					searchGv.setSelector(new ColorDrawable(0));
					searchGv.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							view.setBackgroundResource(
									R.drawable.choose_click);
							gv.setEnabled(true);
							// 给这个listview add 下拉刷新和上拉加载
							gv.setMode(Mode.BOTH);
							isCanClickList = true;
							searchLayout.setVisibility(View.GONE);
							searchEt.setVisibility(View.GONE);
							bodySearchIconIv.setVisibility(View.GONE);
							page = 1;
							list.clear();
							adapter.notifyDataSetChanged();
							// A "全部" pick (null labelId) clears the filter; any other pick becomes
							// the label sent with every later query.
							label = searchList.get(position).getLabelId() == null ? null
									: searchList.get(position);
							BusinessSender.queryCosmetologyPatterns(order,
									label, searchEt.getText().toString(),
									bodyType, page, pageSize, mark);

						}
					});
				}
			}
		});
		comprehensiveTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click is skipped when OtherUtil.isFastClick returns true, so rapid repeat
				// taps do not send duplicate queries.
				if (!OtherUtil.isFastClick()) {
					comprehensiveTv
							.setBackgroundResource(R.drawable.rob_menu_select);
					popularityTv.setBackgroundResource(R.drawable.rob_menu);
					priceTv.setBackgroundResource(R.drawable.rob_menu);
					comprehensiveTv.setTextColor(Color.parseColor("#ed3470"));
					popularityTv.setTextColor(Color.parseColor("#000000"));
					priceTv.setTextColor(Color.parseColor("#000000"));
					priceLayout.setVisibility(View.GONE);
					// Re-enables the back arrow, row taps and pulling in case the price panel had
					// disabled them.
					setEnabled(true);
					list.clear();
					adapter.notifyDataSetChanged();
					order = "";
					page = 1;
					BusinessSender.queryCosmetologyPatterns(order, label,
							searchEt.getText().toString(), bodyType, page,
							pageSize, mark);
				}
			}
		});
		popularityTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!OtherUtil.isFastClick()) {
					comprehensiveTv
							.setBackgroundResource(R.drawable.rob_menu);
					popularityTv
							.setBackgroundResource(R.drawable.rob_menu_select);
					priceTv.setBackgroundResource(R.drawable.rob_menu);
					comprehensiveTv.setTextColor(Color.parseColor("#000000"));
					popularityTv.setTextColor(Color.parseColor("#ed3470"));
					priceTv.setTextColor(Color.parseColor("#000000"));
					priceLayout.setVisibility(View.GONE);
					setEnabled(true);
					list.clear();
					adapter.notifyDataSetChanged();
					// 按人气排序
					order = "orders desc";
					page = 1;
					BusinessSender.queryCosmetologyPatterns(order, label,
							searchEt.getText().toString(), bodyType, page,
							pageSize, mark);

				}
			}
		});

		priceTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!OtherUtil.isFastClick()) {
					comprehensiveTv
							.setBackgroundResource(R.drawable.rob_menu);
					popularityTv.setBackgroundResource(R.drawable.rob_menu);
					priceTv.setBackgroundResource(R.drawable.rob_menu_select);
					comprehensiveTv.setTextColor(Color.parseColor("#000000"));
					popularityTv.setTextColor(Color.parseColor("#000000"));
					priceTv.setTextColor(Color.parseColor("#ed3470"));
					// Tapping the price tab toggles its panel. Opening it disables the back arrow,
					// row taps and pulling until an option or a tab calls setEnabled(true).
					if (priceLayout.getVisibility() == View.VISIBLE) {
						priceLayout.setVisibility(View.GONE);
						setEnabled(true);
					} else {
						priceLayout.setVisibility(View.VISIBLE);
						// 设置滑动的下拉复位无效。
						titleIv.setEnabled(false);
						isCanClickList = false;
						gv.setMode(Mode.DISABLED);
					}
				}
			}
		});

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
				// The first option clears order, giving the same query as the comprehensive tab
				// while the price tab stays highlighted.
				order = "";
				BusinessSender.queryCosmetologyPatterns(order, label,
						searchEt.getText().toString(), bodyType, page, pageSize,
						mark);
			}
		});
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
				BusinessSender.queryCosmetologyPatterns(order, label, searchEt
						.getText().toString(), bodyType, page, pageSize, mark);
			}
		});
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
				BusinessSender.queryCosmetologyPatterns(order, label, searchEt
						.getText().toString(), bodyType, page, pageSize, mark);
			}
		});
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
				// The range options put the range text itself into order, e.g. "0-100", rather
				// than a sort clause.
				order = "0-100";
				BusinessSender.queryCosmetologyPatterns(order, label, searchEt
						.getText().toString(), bodyType, page, pageSize, mark);
			}
		});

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
				BusinessSender.queryCosmetologyPatterns(order, label, searchEt
						.getText().toString(), bodyType, page, pageSize, mark);
			}
		});

	}

	/**
	 * 切换列表和返回键的可用状态
	 * @param b 是否可用
	 */
	private void setEnabled(boolean b) {
		// Used by the sort tabs and price options to switch the grid, back arrow, row taps and
		// pull modes together; true restores BOTH, false sets DISABLED.
		gv.setEnabled(b);
		titleIv.setEnabled(b);
		isCanClickList = b;
		if (b) {
			gv.setMode(Mode.BOTH);
		} else {
			gv.setMode(Mode.DISABLED);
		}
	}
	
	/**
	 * Returns the most recently created BodyActivity, or null once it has been destroyed.
	 */
	public static BodyActivity getInstance(){
		return bodyActivity;
	}

	@Override
	public void onBackPressed() {
		// The back key hides the search panel without a new query and keeps the current label;
		// otherwise the screen closes as usual.
		if(searchLayout.getVisibility() == View.VISIBLE){
			gv.setEnabled(true);
			isCanClickList = true;
			// 恢复起初的状态
			gv.setMode(Mode.BOTH);
			searchLayout.setVisibility(View.GONE);
			searchEt.setVisibility(View.GONE);
			bodySearchIconIv.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// receiver and filter are both set in onCreate just before registering, so this
		// unregisters only a receiver that was registered.
		if (receiver != null && filter != null) {
			unregisterReceiver(receiver);
		}
		// The static field is cleared only if it still points to this instance, so a newer
		// BodyActivity created before this one is destroyed stays reachable.
		if (bodyActivity == this) {
			bodyActivity = null;
		}
	}
	
}
