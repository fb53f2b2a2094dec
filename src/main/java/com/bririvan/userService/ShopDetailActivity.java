/*
 * Shows one shop's header details and a two-column, paged grid of its patterns, and lets the user
 * sort the grid, collect or uncollect the shop, call it, and open its address or reviews. onCreate
 * wires the views and sends two requests through BusinessSender, one for the header and one for
 * the first page of patterns. Replies arrive later through excute, which tells them apart by code
 * and mark and fills tabShop, phone and shopDetailList. Sorting and pull-down reset page to 1,
 * empty the list and query again with the current order string, while pull-up asks for page+1. A
 * static field exposes the live instance, and a broadcast can finish the screen.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bririvan.userService.adapter.ShopDetailBodyAdapter;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailActivity extends BaseActivity{
	private PullToRefreshGridView gv; 
	private ShopDetailBodyAdapter shopDetailAdapter; 
	private RelativeLayout shopDetailLayout;
	private RelativeLayout headLayout;
	private ImageView headBgTv;
	private TextView shopDetailNameTv;
	private ImageView headIv;
	private ImageView priceIv;
	private ImageView backIv;
	private LinearLayout barLayout;
	private RatingBar rb;
	private ImageView starIv;
	private TextView phoneTv,shopTv,orderNumTv,maricureNumTimeTv,maricureNumAttitudeTv,maricureNumSkillTv,serviceTv,evaluationTv,popularityTv,priceTv;
	private String shopId;
	/**
	 * page holds the last page whose rows were added. Pull-up asks for page+1, and excute moves
	 * page forward only when a reply brings rows, so after an empty reply the next pull-up asks
	 * for the same page again.
	 */
	private int page=1,pageSize=12;//指向当前页
	private BroadcastReceiver exitToHomeReceiver;//退出到主页面的广播接收者
	private IntentFilter exitToHomeFilter;
	private Bitmap headBgBitmap,headBitmap; 
	private RelativeLayout evaluationTitleLayout;
	private String phone;
	/**
	 * Sort clause sent with every pattern query. It starts as orders desc, which the popularity
	 * tab also sets, and the price tab switches it between the two price orders.
	 */
	private String order="orders desc";
	/**
	 * Flips on each price-tab tap: true sends price asc and false sends price desc, so the first
	 * tap sorts ascending.
	 */
	private boolean isPrice;
	/**
	 * Null until the header reply is parsed. The star and address clicks read it, and the collect
	 * replies write IsCollect back into it.
	 */
	private TabShop tabShop;
	private Handler handler;
	private int position;
	private List<TabManicurePattern> shopDetailList;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this instance, so a
	 * newer screen's reference survives an older screen's destroy.
	 */
	private static ShopDetailActivity shopDetailActivity;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		shopDetailActivity=this;
		super.onCreate(savedInstanceState);
		TcpClient.sendMsg("ping");
		shopId=getIntent().getStringExtra("ShopId");
		setContentView(R.layout.shop_detail);
		
		gv=(PullToRefreshGridView) findViewById(R.id.gv);
		// The header is inflated without a parent so it can be added to the grid as a header view
		// further down. Its widgets are looked up inside it, while the star and back icons come
		// from the activity layout.
		shopDetailLayout=(RelativeLayout) LayoutInflater.from(this).inflate(R.layout.shop_detail_head, null);
		headLayout=(RelativeLayout) shopDetailLayout.findViewById(R.id.head_layout);
		headBgTv=(ImageView) shopDetailLayout.findViewById(R.id.head_bg_tv);
		shopDetailNameTv=(TextView) shopDetailLayout.findViewById(R.id.shop_detail_name_tv);
		headIv=(ImageView) shopDetailLayout.findViewById(R.id.head_iv);
		priceIv=(ImageView) shopDetailLayout.findViewById(R.id.price_iv);
		barLayout=(LinearLayout) shopDetailLayout.findViewById(R.id.bar_layout);
		rb=(RatingBar) shopDetailLayout.findViewById(R.id.rb);
		phoneTv=(TextView) shopDetailLayout.findViewById(R.id.phone_tv);
		shopTv=(TextView) shopDetailLayout.findViewById(R.id.shop_tv);
		orderNumTv=(TextView) shopDetailLayout.findViewById(R.id.order_num_tv);
		maricureNumTimeTv=(TextView) shopDetailLayout.findViewById(R.id.maricure_num_time_tv);
		maricureNumAttitudeTv=(TextView) shopDetailLayout.findViewById(R.id.maricure_num_attitude_tv);
		maricureNumSkillTv=(TextView) shopDetailLayout.findViewById(R.id.maricure_num_skill_tv);
		serviceTv=(TextView) shopDetailLayout.findViewById(R.id.service_tv);
		evaluationTv=(TextView) shopDetailLayout.findViewById(R.id.evaluation_tv);
		popularityTv=(TextView) shopDetailLayout.findViewById(R.id.popularity_tv);
		priceTv=(TextView) shopDetailLayout.findViewById(R.id.price_tv);
		evaluationTitleLayout=(RelativeLayout) shopDetailLayout.findViewById(R.id.evaluation_title_layout);
		starIv=(ImageView) findViewById(R.id.star_iv);
		backIv=(ImageView) findViewById(R.id.back_iv);
		
		
		// A message with what 4 hides the bar layout, and any other value is ignored.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 4:
					barLayout.setVisibility(View.GONE);
					break;

				default:
					break;
				}
			}
		};
		
		//定义一个广播接收者接收广播,然后关闭当前类
		exitToHomeReceiver=new BroadcastReceiver() {	
			@Override
			public void onReceive(Context context, Intent intent) {				
				ShopDetailActivity.this.finish();
			}
		};
		//创建一个广播过滤器，如果广播的Action属性跟我过滤的名字相同，我就接收，否则不接收
		exitToHomeFilter=new IntentFilter(EXIT_TO_HOME);
		//注册一个广播接收者对象
		registerReceiver(exitToHomeReceiver, exitToHomeFilter);
		
		evaluationTitleLayout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ShopDetailActivity.this, UserEvaluationActivity.class);
				intent.putExtra("shopId", shopId);
				startActivity(intent);
			}
		});
		
		backIv.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				ShopDetailActivity.this.finish();
			}
		});
		
		starIv.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Taps that come too close together are dropped by OtherUtil.isFastClick. With no
				// stored UserId the user is sent to register. Otherwise the star acts on tabShop's
				// IsCollect: N collects and Y uncollects. Nothing happens before the header reply
				// sets tabShop, or for any other value. The reply comes back to excute under the
				// same mark.
				if(!OtherUtil.isFastClick()){
					if(sp.getString("UserId", null)==null){
						Intent intent=new Intent(ShopDetailActivity.this, RegisterActivity.class);
						startActivity(intent);
					}else if(tabShop!=null&&"N".equals(tabShop.getIsCollect())){
						TabCollectShop tabCollectShop=new TabCollectShop();
						tabCollectShop.setUserId(sp.getString("UserId", null));
						tabCollectShop.setShopId(tabShop.getShopId());
						BusinessSender.collectShop(tabCollectShop, "354");
					}else if(tabShop!=null&&"Y".equals(tabShop.getIsCollect())){
						TabCollectBean tabCollectBean=new TabCollectBean();
						tabCollectBean.setUserId(sp.getString("UserId", null));
						tabCollectBean.setState("1");
						tabCollectBean.setEntityId(tabShop.getShopId());
						BusinessSender.deleteCollect(tabCollectBean, "414");
					}
				}
			}
		});
		
		phoneTv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder b=new AlertDialog.Builder(ShopDetailActivity.this);
				b.setTitle("联系店铺");
				b.setMessage("点击“确定”会给店铺拨打电话。");
				b.setPositiveButton("确定", new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The call goes out only if the header reply has supplied a phone. Until
						// then a toast says the shop can't be reached.
						if(phone!=null){
							Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phone));
							startActivity(intent); 
						}else {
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
		
		shopTv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ShopDetailActivity.this, ShopDetailAddressActivity.class);
				Bundle b=new Bundle();
				// tabShop is passed as it stands, so it is still null if the header reply has not
				// arrived yet.
				b.putSerializable("tabShop", tabShop);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		
		shopDetailList=new ArrayList<TabManicurePattern>();
		// The adapter reads shopDetailList directly, which is why every change to the list below
		// is followed by notifyDataSetChanged.
		gv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		PullToRefreshGridView.InternalGridView bigv=gv.getGridView();
		bigv.setNumColumn(2);
		bigv.addHeaderView(shopDetailLayout);
		shopDetailAdapter=new ShopDetailBodyAdapter(ShopDetailActivity.this, shopDetailList, sp);
		gv.setAdapter(shopDetailAdapter);
		
		gv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		gv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");
		gv.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");
		
		gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Pull-down restarts from page 1 and empties the grid before the query goes out.
				page=1;
				shopDetailList.clear();
				shopDetailAdapter.notifyDataSetChanged();
				BusinessSender.queryShopDetailPatterns(shopId, sp.getString("UserId", null), order, page, pageSize, "315");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// page is not advanced here. It moves only when excute receives rows for the
				// requested page.
				BusinessSender.queryShopDetailPatterns(shopId, sp.getString("UserId", null), order, page+1, pageSize, "315");
			}		
		});
		
		popularityTv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!OtherUtil.isFastClick()){
					// Marks popularity as the active tab and resets the price arrow. isPrice is
					// left as it was, so a later price tap flips from the last price order rather
					// than starting again at ascending.
					popularityTv.setBackgroundResource(R.drawable.rob_menu_select);
					priceTv.setBackgroundResource(R.drawable.rob_menu);
					popularityTv.setTextColor(Color.parseColor("#ed3470"));
					priceTv.setTextColor(Color.parseColor("#000000"));
					priceIv.setImageResource(R.drawable.price_normal);
					order="orders desc";
					page=1;
					// The list is cleared and redrawn before the new query, so rows in the old
					// order go at once rather than when the new first page comes.
					shopDetailList.clear();
					shopDetailAdapter.notifyDataSetChanged();
					BusinessSender.queryShopDetailPatterns(shopId, sp.getString("UserId", null), order, page, pageSize, "315");
				}
			}
		});
		
		priceTv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!OtherUtil.isFastClick()){
					popularityTv.setBackgroundResource(R.drawable.rob_menu);
					priceTv.setBackgroundResource(R.drawable.rob_menu_select);
					popularityTv.setTextColor(Color.parseColor("#000000"));
					priceTv.setTextColor(Color.parseColor("#ed3470"));
					// Starting from false, the first tap gives price asc with the high icon, and
					// the second tap gives price desc with the low icon.
					isPrice=!isPrice;
					if(isPrice){
						priceIv.setImageResource(R.drawable.price_high);
						order="price asc";
					}else {
						priceIv.setImageResource(R.drawable.price_low);
						order="price desc";
					}
					page=1;
					shopDetailList.clear();
					shopDetailAdapter.notifyDataSetChanged();
					BusinessSender.queryShopDetailPatterns(shopId, sp.getString("UserId", null), order, page, pageSize, "315");
				}
			}
		});
		
		// Page 1 of the patterns and the shop header are requested at start. excute tells the two
		// replies apart by their code and mark.
		BusinessSender.queryShopDetailPatterns(shopId, sp.getString("UserId", null), order, page, pageSize, "315");
		BusinessSender.queryShopDetailHead(shopId, sp.getString("UserId", null), "314");
		
	}
	
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Returns null once the instance that set it has been destroyed, or before any instance has
	 * been created.
	 */
	public static ShopDetailActivity getInstance(){
		return shopDetailActivity;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shopDetailActivity == this) {
			shopDetailActivity = null;
		}
		// Both fields are set together in onCreate, so this check skips unregistering when
		// registration never happened.
		if(exitToHomeReceiver!=null&&exitToHomeFilter!=null){
			unregisterReceiver(this.exitToHomeReceiver);
		}
		//回收头部背景图和头像,释放内存
		if(headBgBitmap!=null&&!headBgBitmap.isRecycled()){
			headBgBitmap.recycle();//回收图片
			headBgBitmap=null;//将图片对象置空
		}
		if (headBitmap!=null&& !headBitmap.isRecycled()) {
			headBitmap.recycle();
			headBitmap=null;
		}
	}

	@Override
	public void excute(BusinessEntity businessEntity) {
		if(businessEntity.getCode().equals("QueryPatternsNewdone")&&businessEntity.getMark().equals("315")){
			// Stops the pull indicator for every pattern reply, whether or not it brings rows.
			gv.onRefreshComplete();
			// Page 1 is asked only right after the list is reset, and replies come back in the order
			// asked, so a page-1 reply starts the list afresh: rows of an earlier query that came in
			// after the reset go with it.
			if(Integer.valueOf(1).equals(businessEntity.getPage())){
				page = 1;
				shopDetailList.clear();
			}
			// An empty or missing row list means there are no more rows. page is left as it is and
			// a toast reports the end. After a page-1 reset this leaves the grid empty.
			if(businessEntity.getJsons()==null||businessEntity.getJsons().size()==0){
				toastUtils.makeText("已经到底了");
			}else {
				// page takes the reply's page, so once page 2 arrives the next pull-up asks for
				// page 3.
				page=businessEntity.getPage();
				for(String str:businessEntity.getJsons()){
					TabManicurePattern tabManicurePattern=gson.fromJson(str, TabManicurePattern.class);
					shopDetailList.add(tabManicurePattern);
				}
				toastUtils.makeText("加载完成");
			}
			shopDetailAdapter.notifyDataSetChanged();
		}
		if(businessEntity.getCode().equals("QueryShopInfodone")&&businessEntity.getMark().equals("314")){
			// Only the first JSON string is read, as the shop.
			tabShop=gson.fromJson(businessEntity.getJsons().get(0), TabShop.class);
			orderNumTv.setText("接单"+tabShop.getOrderAmount()+"次");
			shopDetailNameTv.setText(tabShop.getShopName());
			// Only Y sets the filled star. Any other value leaves the icon as it is.
			if("Y".equals(tabShop.getIsCollect())){
				starIv.setImageResource(R.drawable.star2);
			}
			// Circle names are joined with commas and the trailing comma is removed. Circles A and
			// B give "A,B", and no circles give an empty text.
			StringBuffer stbu=new StringBuffer();
			for(DictCircle dictCircle:tabShop.getCircles()){
				stbu.append(dictCircle.getCircleName()+",");
			}
			if(stbu.length()>0){
				stbu.delete(stbu.length()-1, stbu.length());
			}
			serviceTv.setText(stbu.toString());
			evaluationTv.setText("用户评价("+tabShop.getCommentCount()+")");
			// The head image size is the screen width over 2.5, capped at 400: a width of 720
			// gives 288, and 1080 gives 432, which is cut to 400. The size goes into the image
			// path, and everything after the host is URL-encoded.
			int width=ScreenSizeBean.getInstance().getScreenW();
			int headWH=(int)(width/2.5f);
			if (headWH>400) {
				headWH=400;
			}
			Picasso.with(ShopDetailActivity.this).load("http://img.shop-images.example/"+Uri.encode(tabShop.getImageUrl()+"@"+headWH+"w|"+headWH/2+"-2ci.png")).into(headIv);
			// cut is the width over 1.5, so a width of 720 gives 480. It goes into the background
			// image path together with the full width.
			int cut=(int)(width/1.5f);
			Picasso.with(ShopDetailActivity.this).load("http://img.shop-images.example/"+Uri.encode(tabShop.getImageUrl()+"@"+width+"w_225h_1e|0-127-"+width+"-"+cut+"a|30-30bl_-25b.jpg")).into(headBgTv);
			shopDetailAdapter.notifyDataSetChanged();
			barLayout.setVisibility(View.GONE);
			rb.setRating(tabShop.getLevel());
			// A missing punctuality, communication or profession score is shown as 5.0.
			if(tabShop.getPunctual()==null){
				maricureNumTimeTv.setText("守时:5.0");
			}else {
				maricureNumTimeTv.setText("守时:"+tabShop.getPunctual());
			}
			if(tabShop.getCommunication()==null){
				maricureNumAttitudeTv.setText("态度:5.0");
			}else {
				maricureNumAttitudeTv.setText("态度:"+tabShop.getCommunication());
			}
			if(tabShop.getProfession()==null){
				maricureNumSkillTv.setText("技能:5.0");
			}else {
				maricureNumSkillTv.setText("技能:"+tabShop.getProfession());
			}
			try {
				phone=tabShop.getPhone();	
			} catch (Exception e) {
				
			}  			
		}
		// Each collect reply updates the star icon and tabShop's IsCollect, so the next star tap
		// takes the opposite branch.
		if(businessEntity.getCode().equals("CollectShopdone")&&businessEntity.getMark().equals("354")){
			starIv.setImageResource(R.drawable.star2);
			tabShop.setIsCollect("Y");
			toastUtils.makeText("收藏成功");
		}else if(businessEntity.getCode().equals("CollectPatterndone")&&businessEntity.getMark().equals("414")){
			starIv.setImageResource(R.drawable.star1);
			tabShop.setIsCollect("N");
			toastUtils.makeText("取消收藏成功");
		}
	}
}
