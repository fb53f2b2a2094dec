/*
 * Shows one shop's detail page: a header with the shop's name, images, ratings and service areas,
 * above a two-column grid of its manicure patterns loaded a page at a time. Each request goes out
 * through BusinessSender tagged with a mark string, and each reply comes back through excute,
 * which matches code and mark to fill the header, add patterns or flip the collect star. onCreate
 * asks only for the header ("322"); the first pattern page ("321") is asked once that reply's
 * background image load ends. The sort tabs and the pull-to-refresh grid share the order and page
 * fields, and a sort change clears the list and starts again from page 1.
 */
package com.bririvan.userService;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bririvan.userService.adapter.BouManicureShopDetailBodyAdapter;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.OtherUtil;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictCircle;
import com.mq.db.module.TabCollectBean;
import com.mq.db.module.TabCollectShop;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabShop;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 团美甲的店铺详情页
 * 
 */
public class BouManicureShopDetailActivity extends BaseActivity {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at the instance being
	 * destroyed, so a newer instance is never cleared by an older one.
	 */
	private static BouManicureShopDetailActivity shopDetailActivity;
	private PullToRefreshGridView gv;
	private RelativeLayout shopDetailLayout;
	private RelativeLayout headLayout;
	private TextView shopDetailNameTv;
	private ImageView headIv;
	private ImageView headBgTv;
	private LinearLayout barLayout;
	private RatingBar rb;
	private TextView phoneTv;
	private TextView shopTv;
	private ImageView backIv;
	private TextView orderNumTv;
	private TextView maricureNumTimeTv;
	private TextView maricureNumAttitudeTv;
	private TextView maricureNumSkillTv;
	private TextView serviceTv;
	private TextView evaluationTv;

	private TextView popularityTv;
	private TextView priceTv;
	private ImageView priceIv;

	private RelativeLayout evaluationTitleLayout;
	private List<TabManicurePattern> shopDetailList;
	private BouManicureShopDetailBodyAdapter shopDetailAdapter;

	private ImageView starIv;
	/**
	 * Null until the header reply arrives; the star, the address link and both collect replies
	 * read it.
	 */
	private TabShop tabShop;
	private String shopId;
	private BroadcastReceiver exitToHomeReceiver;
	private IntentFilter exitToHomeFilter;

	/**
	 * Filled from the header reply; until then the call dialog shows a toast instead of dialing.
	 */
	private String phone;
	/**
	 * Sort clause sent with every pattern query; the popularity tab sets it back to this default,
	 * the price tab switches it between ascending and descending.
	 */
	private String order = "orders desc";
	/**
	 * Last page whose rows are in the list; a reply moves it only when it brings rows.
	 */
	private int page = 1;
	private int pageSize = 12;
	/**
	 * Starts false and flips on each price tab click, so the first click sorts ascending and the
	 * second descending.
	 */
	private boolean isPrice;
	private Bitmap headBgBitmap;
	private Bitmap headBitmap;
	private Handler handler;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getInstance returns whichever instance was created most recently, until it is destroyed.
		shopDetailActivity = this;
		super.onCreate(savedInstanceState);
		TcpClient.sendMsg("ping");
		// The key read here is "ShopId", while the evaluation screen is handed the same id under
		// "shopId".
		shopId = getIntent().getStringExtra("ShopId");

		setContentView(R.layout.shop_detail);
		gv = (PullToRefreshGridView) findViewById(R.id.gv);
		// The header is inflated on its own and added as the grid's header view further down, so
		// its views are looked up in shopDetailLayout; the star and back icons come from the
		// activity layout instead.
		shopDetailLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.shop_detail_head, null);
		headLayout = (RelativeLayout) shopDetailLayout.findViewById(R.id.head_layout);
		headBgTv = (ImageView) shopDetailLayout.findViewById(R.id.head_bg_tv);
		shopDetailNameTv = (TextView) shopDetailLayout.findViewById(R.id.shop_detail_name_tv);
		headIv = (ImageView) shopDetailLayout.findViewById(R.id.head_iv);
		priceIv = (ImageView) shopDetailLayout.findViewById(R.id.price_iv);
		barLayout = (LinearLayout) shopDetailLayout.findViewById(R.id.bar_layout);
		rb = (RatingBar) shopDetailLayout.findViewById(R.id.rb);
		phoneTv = (TextView) shopDetailLayout.findViewById(R.id.phone_tv);
		shopTv = (TextView) shopDetailLayout.findViewById(R.id.shop_tv);
		orderNumTv = (TextView) shopDetailLayout.findViewById(R.id.order_num_tv);
		maricureNumTimeTv = (TextView) shopDetailLayout.findViewById(R.id.maricure_num_time_tv);
		maricureNumAttitudeTv = (TextView) shopDetailLayout.findViewById(R.id.maricure_num_attitude_tv);
		maricureNumSkillTv = (TextView) shopDetailLayout.findViewById(R.id.maricure_num_skill_tv);
		serviceTv = (TextView) shopDetailLayout.findViewById(R.id.service_tv);
		evaluationTv = (TextView) shopDetailLayout.findViewById(R.id.evaluation_tv);
		popularityTv = (TextView) shopDetailLayout.findViewById(R.id.popularity_tv);
		priceTv = (TextView) shopDetailLayout.findViewById(R.id.price_tv);
		evaluationTitleLayout = (RelativeLayout) shopDetailLayout.findViewById(R.id.evaluation_title_layout);

		starIv = (ImageView) findViewById(R.id.star_iv);
		backIv = (ImageView) findViewById(R.id.back_iv);

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 4 hides the bar layout; the header reply also hides it directly.
				if (msg.what == 4) {
					barLayout.setVisibility(View.GONE);
				}
			}

		};

		exitToHomeReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				BouManicureShopDetailActivity.this.finish();
			}
		};
		exitToHomeFilter = new IntentFilter(EXIT_TO_HOME);
		// Paired with unregisterReceiver in onDestroy; an EXIT_TO_HOME broadcast closes this page.
		registerReceiver(exitToHomeReceiver, exitToHomeFilter);

		evaluationTitleLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BouManicureShopDetailActivity.this, UserEvaluationActivity.class);
				intent.putExtra("shopId", shopId);
				startActivity(intent);
			}
		});

		backIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		starIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Repeated taps within the fast-click window are dropped, so a second collect
				// request is not sent before the first reply flips the state.
				if (OtherUtil.isFastClick()) {
					return;
				}
				String userId = sp.getString("UserId", null);
				if (userId == null) {
					Intent intent = new Intent(BouManicureShopDetailActivity.this, RegisterActivity.class);
					startActivity(intent);
				} else {
					// With no header loaded yet, tabShop is null and the tap does nothing; the
					// star image and IsCollect change only when the collect or delete reply comes
					// back in excute.
					if (tabShop != null && "N".equals(tabShop.getIsCollect())) {
						TabCollectShop collectShop = new TabCollectShop();
						collectShop.setUserId(sp.getString("UserId", null));
						collectShop.setShopId(tabShop.getShopId());
						BusinessSender.collectShop(collectShop, "353");

					} else if (tabShop != null && "Y".equals(tabShop.getIsCollect())) {

						TabCollectBean bean = new TabCollectBean();
						bean.setUserId(sp.getString("UserId", null));
						bean.setState("1");
						bean.setEntityId(tabShop.getShopId());
						BusinessSender.deleteCollect(bean, "413");
					}
				}
			}

		});

		phoneTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(BouManicureShopDetailActivity.this);
				b.setTitle("联系店铺");
				b.setMessage("点击“确定”会给店铺拨打电话。");
				b.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// phone is read when "确定" is pressed, not when the dialog opens, so a
						// header reply that lands while the dialog is showing still counts.
						if (phone != null) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
							startActivity(intent);
						} else {
							toastUtils.makeText("电话无法拨通");
						}

					}
				});
				b.setNegativeButton("返回", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				b.show();
			}
		});

		shopTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BouManicureShopDetailActivity.this, ShopDetailAddressActivity.class);
				Bundle b = new Bundle();
				// Hands over whatever tabShop holds at the moment of the click, which is null
				// before the header reply.
				b.putSerializable("tabShop", tabShop);
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		shopDetailList = new ArrayList<TabManicurePattern>();
		// Only pulling up from the end of the grid is enabled; that gesture asks for the next
		// page.
		gv.setMode(Mode.PULL_FROM_END);
		PullToRefreshGridView.InternalGridView bigv = gv.getGridView();
		bigv.setNumColumn(2);
		bigv.addHeaderView(shopDetailLayout);
		shopDetailAdapter = new BouManicureShopDetailBodyAdapter(this, shopDetailList, sp);
		gv.setAdapter(shopDetailAdapter);

		gv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		gv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");
		gv.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");

		gv.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Resets paging and empties the grid before asking for page 1 again with the
				// current sort.
				page = 1;
				shopDetailList.clear();
				shopDetailAdapter.notifyDataSetChanged();
				BusinessSender.queryShopDetailPatterns(shopId, sp.getString("UserId", null), order, page, pageSize, "321");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// page itself is not advanced here; excute sets it from the reply, so a failed or
				// empty load asks for the same page next time.
				BusinessSender.queryShopDetailPatterns(shopId, sp.getString("UserId", null), order, page + 1, pageSize, "321");
			}
		});

		popularityTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (OtherUtil.isFastClick()) {
					return;
				}
				popularityTv.setBackgroundResource(R.drawable.rob_menu_select);
				priceTv.setBackgroundResource(R.drawable.rob_menu);
				popularityTv.setTextColor(Color.parseColor("#ed3470"));
				priceTv.setTextColor(Color.parseColor("#000000"));
				priceIv.setImageResource(R.drawable.price_normal);
				// Switching to popularity always resets the price arrow and starts over from page
				// 1.
				order = "orders desc";
				page = 1;
				shopDetailList.clear();
				shopDetailAdapter.notifyDataSetChanged();
				BusinessSender.queryShopDetailPatterns(shopId, sp.getString("UserId", null), order, page, pageSize, "321");

			}
		});

		priceTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (OtherUtil.isFastClick()) {
					return;
				}
				popularityTv.setBackgroundResource(R.drawable.rob_menu);
				priceTv.setBackgroundResource(R.drawable.rob_menu_select);
				popularityTv.setTextColor(Color.parseColor("#000000"));
				priceTv.setTextColor(Color.parseColor("#ed3470"));
				// Example: isPrice false, click gives true and "price asc"; a second click gives
				// false and "price desc".
				isPrice = !isPrice;
				if (isPrice) {
					priceIv.setImageResource(R.drawable.price_high);
					order = "price asc";
				} else {
					priceIv.setImageResource(R.drawable.price_low);
					order = "price desc";
				}

				page = 1;
				shopDetailList.clear();
				shopDetailAdapter.notifyDataSetChanged();
				BusinessSender.queryShopDetailPatterns(shopId, sp.getString("UserId", null), order, page, pageSize, "321");
			}
		});

		// The only request made at start; the pattern list waits for this reply.
		BusinessSender.queryShopDetailHead(shopId, sp.getString("UserId", null), "322");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public static BouManicureShopDetailActivity getInstance() {
		return shopDetailActivity;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shopDetailActivity == this) {
			shopDetailActivity = null;
		}
		if (exitToHomeReceiver != null && exitToHomeFilter != null) {
			unregisterReceiver(exitToHomeReceiver);
		}
	}

	@Override
	public void excute(BusinessEntity entity) {
		// The pattern reply is checked on its own, apart from the if/else-if chain below that
		// handles the header and collect replies.
		if (entity.getCode().equals("QueryPatternsNewdone") && entity.getMark().equals("321")) {
			gv.onRefreshComplete();
			// Page 1 is asked only right after the list is reset, and replies come back in the order
			// asked, so a page-1 reply starts the list afresh: rows of an earlier query that came in
			// after the reset go with it.
			if (Integer.valueOf(1).equals(entity.getPage())) {
				page = 1;
				shopDetailList.clear();
			}
			// An empty or missing result means there are no more rows; past page 1 the list and
			// page stay as they are.
			if (entity.getJsons() == null || entity.getJsons().size() == 0) {
				toastUtils.makeText("已经到底了");
			} else {
				// Example: with page 2 shown, a pull asks for 3; a reply with rows sets page to 3,
				// while an empty one leaves it at 2 and the next pull asks for 3 again.
				page = entity.getPage();
				for (String str : entity.getJsons()) {
					TabManicurePattern pattern = gson.fromJson(str, TabManicurePattern.class);
					shopDetailList.add(pattern);
				}
				toastUtils.makeText("加载完成");
			}
			shopDetailAdapter.notifyDataSetChanged();
		}

		if (entity.getCode().equals("QueryShopInfodone") && entity.getMark().equals("322")) {
			// The shop record is the first JSON string of the reply.
			tabShop = gson.fromJson(entity.getJsons().get(0), TabShop.class);
			orderNumTv.setText("接单" + tabShop.getOrderAmount() + "次");
			shopDetailNameTv.setText(tabShop.getShopName());
			if ("Y".equals(tabShop.getIsCollect())) {
				starIv.setImageResource(R.drawable.star2);
			}
			// Joins circle names with commas and trims the last one: "A", "B" gives "A,B"; no
			// circles gives an empty string.
			StringBuffer stbu = new StringBuffer();
			for (DictCircle dictCircle : tabShop.getCircles()) {
				stbu.append(dictCircle.getCircleName() + ",");
			}
			if (stbu.length() > 0) {
				stbu.delete(stbu.length() - 1, stbu.length());
			}
			serviceTv.setText(stbu.toString());
			evaluationTv.setText("用户评价(" + tabShop.getCommentCount() + ")");

			int width = ScreenSizeBean.getInstance().getScreenW();

			// Avatar size is a fifth of twice the screen width, capped at 400: width 720 gives
			// 288, width 1080 gives 432 then 400; the height in the URL is half of that, here 200.
			int headWH = (int) (width / 2.5f);
			if (headWH > 400) {
				headWH = 400;
			}
			Picasso.with(this).load("http://img.images-host.example/" + Uri.encode(tabShop.getImageUrl() + "@" + headWH + "w|" + headWH / 2+ "-0ci.png"))
			.into(headIv);

			// The crop height is two thirds of the screen width, e.g. 1080 gives 720.
			int cut = (int) (width / 1.5f);
			// 图片裁剪、高斯模糊命令
			Picasso.with(this).load("http://img.images-host.example/" + Uri.encode(tabShop.getImageUrl() + "@" + width + "w_225h_1e" + "|" + 0 + "-"+ 127 + "-" + width + "-" + cut + "a|30-30bl" + "_-25b.jpg"))
			.into(headBgTv, new Callback() {

				@Override
				public void onSuccess() {
					// The first page of patterns is requested once the header background has
					// loaded, or failed to.
					BusinessSender.queryShopDetailPatterns(shopId, sp.getString("UserId", null), order, page, pageSize, "321");
				}

				@Override
				public void onError() {
					BusinessSender.queryShopDetailPatterns(shopId, sp.getString("UserId", null), order, page, pageSize, "321");
				}
			});

			// The rating bar row is hidden once header data is shown.
			barLayout.setVisibility(View.GONE);
			rb.setRating(tabShop.getLevel());

			// A missing punctuality, communication or profession score is shown as 5.0; the same
			// rule holds for the next two scores.
			if (tabShop.getPunctual() == null) {
				maricureNumTimeTv.setText("守时:5.0");
			} else {
				maricureNumTimeTv.setText("守时:" + tabShop.getPunctual());
			}

			if (tabShop.getCommunication() == null) {
				maricureNumAttitudeTv.setText("态度:5.0");
			} else {
				maricureNumAttitudeTv.setText("态度:" + tabShop.getCommunication());
			}

			if (tabShop.getProfession() == null) {
				maricureNumSkillTv.setText("技能:5.0");
			} else {
				maricureNumSkillTv.setText("技能:" + tabShop.getProfession());
			}

			try {
				phone = tabShop.getPhone();
			} catch (Exception e) {
			}
			// Refreshes the grid so the adapter redraws with the header now filled.
			shopDetailAdapter.notifyDataSetChanged();
		} else if (entity.getCode().equals("CollectShopdone") && entity.getMark().equals("353")) {
			starIv.setImageResource(R.drawable.star2);
			tabShop.setIsCollect("Y");
			toastUtils.makeText("收藏成功");

		} else if (entity.getCode().equals("CollectPatterndone") && entity.getMark().equals("413")) {
			starIv.setImageResource(R.drawable.star1);
			tabShop.setIsCollect("N");
			toastUtils.makeText("取消收藏成功");
		}
	}

}
