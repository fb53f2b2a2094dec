/*
 * Shows a shop's booking screen: a two-column, pull-up grid of patterns under an inflated header.
 * onCreate builds the header and grid, wires the listeners, then requests page 1 of 12 patterns
 * tagged with mark "307". The reply reaches excute. There each JSON string becomes a
 * ShopDetailAppointmentBean appended to the list shared with the adapter, and the grid is
 * refreshed. A main-thread Handler takes bitmaps and status messages from elsewhere and updates
 * the header image, header background and progress bar. As in the address screen, a static field
 * exposes the live instance through getInstance.
 */
package com.bririvan.userService;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bririvan.userService.adapter.ShopDetailAppointmentAdapter;
import com.bririvan.userService.bean.ShopDetailAppointmentBean;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 预约
 *
 */
public class ShopDetailAppointmentActivity extends BaseActivity {


	/**
	 * Most recently created instance, set in onCreate and cleared in onDestroy only if it still
	 * points at that instance.
	 */
	private static ShopDetailAppointmentActivity shopDetailAppointmentActivity;

	private PullToRefreshGridView gv;
	private ShopDetailAppointmentAdapter shopDetailItemAdapter;
	/**
	 * The adapter holds this same list, so excute appends to it and then calls
	 * notifyDataSetChanged instead of handing the adapter a new list.
	 */
	private List<ShopDetailAppointmentBean> shopDetailItemList;
	private RelativeLayout shopDetailLayout;
    private TextView  popularityTv, salesTv,shopDetailNameTv;

		private Handler handler;
		private ImageView headIv,starIv,backIv;
		private LinearLayout barLayout;

    private Button appointmentBt;

    private RelativeLayout headLayout;

    private TextView headBgTv;

    private RatingBar rb;//评分

    private TextView evaluationTv,orderNumTv,contentTv,shopTv;

    private int position;

    /**
     * page starts at 1 for the first request and is then overwritten with the page number the
     * server reports in excute.
     */
    private int page=1;
private int pageSize=12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so getInstance already returns this activity during base-class
		// setup.
		shopDetailAppointmentActivity=this;
		super.onCreate(savedInstanceState);

TcpClient.sendMsg("ping");

		setContentView(R.layout.shop_detail_appointment);

		gv = (PullToRefreshGridView) findViewById(R.id.gv);


		// The header is inflated with no parent, so its views are looked up on shopDetailLayout;
		// appointmentBt, backIv and starIv instead come from the activity's own layout.
		shopDetailLayout = (RelativeLayout) LayoutInflater.from(ShopDetailAppointmentActivity.this)
				.inflate(R.layout.shop_detail_appointment_head, null);

        headLayout =(RelativeLayout) shopDetailLayout.findViewById(R.id.head_layout);

        headBgTv=(TextView) shopDetailLayout.findViewById(R.id.head_bg_tv);
        shopDetailNameTv=(TextView) shopDetailLayout.findViewById(R.id.shop_detail_name_tv);

		headIv=(ImageView) shopDetailLayout.findViewById(R.id.head_iv);
		barLayout =(LinearLayout) shopDetailLayout.findViewById(R.id.bar_layout);

        rb=(RatingBar) shopDetailLayout.findViewById(R.id.rb);//评分
        orderNumTv=(TextView) shopDetailLayout.findViewById(R.id.order_num_tv);
        contentTv=(TextView) shopDetailLayout.findViewById(R.id.content_tv);

        evaluationTv=(TextView) shopDetailLayout.findViewById(R.id.evaluation_tv);
		popularityTv=(TextView) shopDetailLayout.findViewById(R.id.popularity_tv);
		salesTv=(TextView) shopDetailLayout.findViewById(R.id.sales_tv);
        shopTv=(TextView) shopDetailLayout.findViewById(R.id.shop_tv);
        appointmentBt=(Button) findViewById(R.id.appointment_bt);

        backIv= (ImageView) findViewById(R.id.back_iv);

				starIv= (ImageView) findViewById(R.id.star_iv);

				// Created in onCreate on the main thread, so handleMessage runs there and may
				// touch views. what 1 sets the header image from a Bitmap in obj. what 2 sets the
				// header background and then hides barLayout. what 4 only hides the bar, and any
				// other value is ignored.
				handler=new Handler()
				{
						@Override
						public void handleMessage(Message msg)
						{
								super.handleMessage(msg);
								if (msg.what == 1) {
										Bitmap tmpBitmap = (Bitmap) msg.obj;
										headIv.setImageBitmap(tmpBitmap);
								}else	if (msg.what == 2) {

										try{
												Bitmap tmpBitmap = (Bitmap) msg.obj;
												// Any exception here, such as obj not being a
												// Bitmap, is swallowed; barLayout is still hidden
												// because that step sits after the catch.
												headBgTv.setBackgroundDrawable(new BitmapDrawable(getResources(), tmpBitmap));
												shopDetailItemAdapter.notifyDataSetChanged();
										}catch (Exception e){

										}

										barLayout.setVisibility(View.GONE);
								}else	if (msg.what == 4) {

										barLayout.setVisibility(View.GONE);
								}
						}
				};

		shopDetailItemList = new ArrayList<ShopDetailAppointmentBean>();
		// Only the pull from the end is enabled, so onPullUpToRefresh is the callback users can
		// trigger.
		gv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		PullToRefreshGridView.InternalGridView bigv = gv.getGridView();
        bigv.setNumColumn(2);
		// The inflated header becomes the grid's first row above the pattern items.
		bigv.addHeaderView(shopDetailLayout);
		shopDetailItemAdapter = new ShopDetailAppointmentAdapter(ShopDetailAppointmentActivity.this,shopDetailItemList);

		gv.setAdapter(shopDetailItemAdapter);

		// The arguments (false, true) select the loading layout at the end of the grid, the one
		// shown for pull-up.
		gv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		gv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");
		gv.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");

		// Both callbacks only end the refresh animation; no further page is requested from here.
		gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
                gv.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
                gv.onRefreshComplete();
			}
		});

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Asks for confirmation first. "是" opens ShopAppointmentActivity with a new TabOrder
        // carrying an empty TabManicurePattern under "tabOrder". "否" has a null listener, so the
        // dialog just closes.
        appointmentBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder b = new AlertDialog.Builder(ShopDetailAppointmentActivity.this);
                b.setTitle("是否立即预约");
                b.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    Intent intent =new Intent(ShopDetailAppointmentActivity.this,ShopAppointmentActivity.class);
                    TabOrder tabOrder = new TabOrder();
                    tabOrder.setPattern(new TabManicurePattern());
                    intent.putExtra("tabOrder", tabOrder);
                        startActivity(intent);
                    }
                });

                b.setNegativeButton("否", null);
                b.show();
            }
        });

        // The two tabs toggle only their look: the tapped one gets rob_menu_select and pink text,
        // the other is reset to rob_menu and black; the grid contents are not changed.
        popularityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popularityTv.setBackgroundResource(R.drawable.rob_menu_select);
                salesTv.setBackgroundResource(R.drawable.rob_menu);

                popularityTv.setTextColor(Color.parseColor("#ed3470"));
                salesTv.setTextColor(Color.parseColor("#000000"));

            }
        });

        salesTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popularityTv.setBackgroundResource(R.drawable.rob_menu);
                salesTv.setBackgroundResource(R.drawable.rob_menu_select);

                popularityTv.setTextColor(Color.parseColor("#000000"));
                salesTv.setTextColor(Color.parseColor("#ed3470"));
            }
        });

// Requests page 1 with pageSize 12 for the stored "UserId" (null if none is saved) and tags it
// with mark "307", which excute checks to accept only this screen's reply.
BusinessSender.queryPatternsNew("", null, "",sp.getString("UserId",null), page, pageSize,"307");





	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shopDetailAppointmentActivity == this) {
			shopDetailAppointmentActivity = null;
		}

	}

    /**
     * Precondition: entity.getCode() must be non-null. Only a reply with code
     * "QueryPatternsNewdone" and mark "307" is handled; any other entity is ignored.
     */
    @Override
    public void excute(BusinessEntity entity) {
        if (entity.getCode().equals("QueryPatternsNewdone")&&entity.getMark().equals("307"))
{
    gv.onRefreshComplete();
       if (!(entity.getJsons() == null || entity.getJsons().size() == 0))
			{
        // The page number comes from the reply rather than being incremented locally.
        page = entity.getPage();

            for (String str : entity.getJsons()) {
                TabManicurePattern pattern = gson.fromJson(str, TabManicurePattern.class);
                ShopDetailAppointmentBean bean=new ShopDetailAppointmentBean();

                bean.setShopName(pattern.getPatternName());

								// A null or zero price shows "¥0"; otherwise the price's string
								// form is appended, e.g. 12.5 gives "¥12.5".
								if (pattern.getPrice() == null || pattern.getPrice().floatValue() == 0.0F) {
										bean.setPrice("¥0");
								} else {
										bean.setPrice("¥" + pattern.getPrice());
								}



								// The order count is shown with a suffix, e.g. 8 becomes "8人做过".
								bean.setNum(pattern.getOrders()+"人做过");
                bean.setImgPath(pattern.getImageUrl());
                bean.setPatternId(pattern.getPatternId());
                shopDetailItemList.add(bean);
            }
toastUtils.makeText("加载完成");
        } else
        {
            // A null or empty JSON list means no more items, so nothing is appended and the user
            // is told the end was reached.
            toastUtils.makeText("已经到底了");
        }

    // Called on both branches so the grid redraws after the refresh animation has been completed.
    shopDetailItemAdapter.notifyDataSetChanged();
}

    }

	/**
	 * Returns null when no instance is alive, so callers must check before use.
	 */
	public static ShopDetailAppointmentActivity getInstance(){
			return shopDetailAppointmentActivity;
	}
}
