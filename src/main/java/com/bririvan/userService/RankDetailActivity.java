/*
 * Shows one shop's detail screen: a header with the shop's info and scores above a two-column grid
 * of its patterns that loads in pages. Each request goes out through BusinessSender tagged with a
 * mark ("334" patterns, "335" shop header, "355" collect, "415" uncollect), and every reply comes
 * back through excute, which picks its branch by reply code and mark. The shop id from the
 * launching intent, the sort order and the current page are shared by the sort tabs, the pull-up
 * listener and the reply handler. The header reply fills tabShop and phone, which the star, phone
 * and address taps then read.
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
import com.bririvan.userService.adapter.RankDetailBodyAdapter;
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

/**
 * Every network result lands in excute on this activity; the click listeners only send requests
 * and reset local state, and the views change when the replies arrive.
 */
public class RankDetailActivity extends BaseActivity {
	/**
	 * Last page whose rows were added to the list; it moves forward only when a reply brings rows,
	 * so a pull-up after an empty reply asks for the same page again.
	 */
	private int page = 1;
	private int pageSize = 12;
	private RelativeLayout evaluationTitleLayout;
	private TextView phoneTv;
	private TextView shopTv;
	private LinearLayout barLayout;
	private RatingBar rb;
	private TextView orderNumTv;
	private TextView maricureNumTimeTv;
	private TextView maricureNumAttitudeTv;
	private TextView maricureNumSkillTv;
	private TextView serviceTv;
	private PullToRefreshGridView gv;
	private RelativeLayout shopDetailLayout;
	private List<TabManicurePattern> shopDetailList;

	private RankDetailBodyAdapter rankDetailBodyAdapter;
	private RelativeLayout headLayout;
	private String shopId;
	private TextView popularityTv;
	private TextView priceTv;
	private ImageView priceIv;
	private TabShop tabShop;
	/**
	 * Sort clause sent with every pattern query; the popularity tab sets "orders desc" and the
	 * price tab switches between "price asc" and "price desc".
	 */
	private String order = "orders desc";
	/**
	 * Flipped on each price-tab tap; it starts false, so the first tap gives true, which means
	 * ascending price and the price_high icon.
	 */
	private boolean isPrice;
	private ImageView backIv;
	private ImageView starIv;
	private Bitmap headBgBitmap;
	private ImageView headBgTv;
	private TextView shopDetailNameTv;
	private ImageView headIv;
	private Bitmap headBitmap;
	private TextView evaluationTv;
	private Handler handler;
	/**
	 * Static handle returned by getInstance; it is set in onCreate and cleared in onDestroy only
	 * if it still points at this instance, so a newer instance is not wiped by an older one being
	 * destroyed.
	 */
	private static RankDetailActivity rankDetailActivity;
	private BroadcastReceiver exitToHomeReceiver;
	private IntentFilter exitToHomeFilter;
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		rankDetailActivity = this;
		super.onCreate(savedInstanceState);
		TcpClient.sendMsg("ping");
		Intent intent = getIntent();
		shopId = intent.getStringExtra("ShopId");
		setContentView(R.layout.shop_detail); 
		gv = (PullToRefreshGridView) findViewById(R.id.gv);
		// The header is inflated without a parent and later added as the grid's header view, so
		// its views are looked up on shopDetailLayout rather than on the activity.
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
		// The star and back icons belong to the activity layout, not the scrolling header, so they
		// are found with the activity's findViewById.
		starIv = (ImageView) findViewById(R.id.star_iv);
		backIv = (ImageView) findViewById(R.id.back_iv);
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only message code 4 does anything here: it hides the rating bar layout.
				if(msg.what == 4){
					barLayout.setVisibility(View.GONE);
				}
			}
		};
		exitToHomeReceiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		        finish();
		    }
		};
		// A broadcast with this action finishes the screen; the receiver stays registered until
		// onDestroy.
		exitToHomeFilter = new IntentFilter(EXIT_TO_HOME);
		registerReceiver(exitToHomeReceiver, exitToHomeFilter);
		evaluationTitleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RankDetailActivity.this, UserEvaluationActivity.class);
				intent.putExtra("shopId", shopId);
				startActivity(intent);
			}
		});
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//收藏
		starIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores rapid repeat taps so a single tap does not send two collect or uncollect
				// requests.
				if(!OtherUtil.isFastClick()){
					String userId = sp.getString("UserId", null);
					if(userId == null){//未登录用户
						Intent intent = new Intent(RankDetailActivity.this, RegisterActivity.class);
						startActivity(intent);
					}else{//已经登录用户
						// The current collect flag picks the request: "N" sends a collect and "Y"
						// sends a delete. If tabShop is still null or the flag is anything else,
						// nothing is sent. The star icon and the flag change only when the
						// matching reply arrives.
						if(tabShop != null && "N".equals(tabShop.getIsCollect())){
							TabCollectShop collectShop = new TabCollectShop();
							collectShop.setUserId(sp.getString("UserId", null));
							collectShop.setShopId(tabShop.getShopId());
							BusinessSender.collectShop(collectShop,"355");
						}else if(tabShop != null && "Y".equals(tabShop.getIsCollect())){
							TabCollectBean bean = new TabCollectBean();
							bean.setUserId(sp.getString("UserId", null));
							bean.setState("1");
							bean.setEntityId(tabShop.getShopId());
							BusinessSender.deleteCollect(bean,"415");
						}
					}
				}
			}
		});

		phoneTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder b = new AlertDialog.Builder(RankDetailActivity.this);  
	            b.setTitle("联系店铺");  
	            b.setMessage("点击“确定”会给店铺拨打电话。");  
	            b.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	                    @Override  
	                    public void onClick(DialogInterface dialog, int which) {
	                    	// phone is filled only by the shop header reply, so a tap before that
	                    	// reply shows a notice instead of calling.
	                    	if(phone != null){
								Intent intent = new Intent("android.intent.action.CALL",Uri.parse("tel:" + phone)); 
								startActivity(intent);
							}else {
								toastUtils.makeText("电话无法拨通");
							}
	                    }});  
	            b.setNegativeButton("返回", new DialogInterface.OnClickListener() {  
                    @Override  
                    public void onClick(DialogInterface dialog, int which) {  
                    }});  
	            b.show();
			}
		});
		shopTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RankDetailActivity.this, ShopDetailAddressActivity.class);
				Bundle b = new Bundle();
				// Passes tabShop as it stands now, which is null until the header reply has
				// arrived.
				b.putSerializable("tabShop", tabShop);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		/**
		 * 填充GridView
		 */
		shopDetailList = new ArrayList<TabManicurePattern>();
		gv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		PullToRefreshGridView.InternalGridView bigv = gv.getGridView();
		bigv.setNumColumn(2);
		bigv.addHeaderView(shopDetailLayout);
		// The adapter holds the same list object that the listeners clear and excute fills, so
		// each change only needs notifyDataSetChanged.
		rankDetailBodyAdapter = new RankDetailBodyAdapter(RankDetailActivity.this, shopDetailList, sp);
		gv.setAdapter(rankDetailBodyAdapter);
		gv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		gv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");
		gv.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");
		gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			//下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Resets to page 1 and empties the grid before asking again, so the page-1 reply
				// starts a fresh list.
				page = 1;
				shopDetailList.clear();
				rankDetailBodyAdapter.notifyDataSetChanged();
				BusinessSender.queryRankDetailPatterns(shopId,order,page,pageSize,"334");
			}  
			//上拉加载
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Asks for the next page without moving page; excute sets page from the reply, and
				// only when the reply carries rows.
				BusinessSender.queryRankDetailPatterns(shopId,order,page + 1,pageSize,"334");
			}
		});
		popularityTv.setOnClickListener(new View.OnClickListener() {// 人气
			@Override
			public void onClick(View v) {
				popularityTv.setBackgroundResource(R.drawable.rob_menu_select);
				priceTv.setBackgroundResource(R.drawable.rob_menu);
				popularityTv.setTextColor(Color.parseColor("#ed3470"));
				priceTv.setTextColor(Color.parseColor("#000000"));
				priceIv.setImageResource(R.drawable.price_normal);
				// Returning to popularity always restarts from page 1 with the list cleared,
				// because rows sorted another way cannot be mixed in.
				order = "orders desc";
				page = 1;
				shopDetailList.clear();
				rankDetailBodyAdapter.notifyDataSetChanged();
				BusinessSender.queryRankDetailPatterns(shopId,order,page,pageSize,"334");
			}
		});
		priceTv.setOnClickListener(new View.OnClickListener() {// 价格排序
			@Override
			public void onClick(View v) {
				popularityTv.setBackgroundResource(R.drawable.rob_menu);
				priceTv.setBackgroundResource(R.drawable.rob_menu_select);
				popularityTv.setTextColor(Color.parseColor("#000000"));
				priceTv.setTextColor(Color.parseColor("#ed3470"));
				// Toggling before the reset means the same tab alternates: the first tap gives
				// "price asc", the second "price desc", and so on.
				isPrice = !isPrice;
				if(isPrice){
					priceIv.setImageResource(R.drawable.price_high);
					order = "price asc";
				}else{
					priceIv.setImageResource(R.drawable.price_low);
					order = "price desc";
				}
				page = 1;
				shopDetailList.clear();
				rankDetailBodyAdapter.notifyDataSetChanged();
				BusinessSender.queryRankDetailPatterns(shopId,order,page,pageSize,"334");
			}
		});
		// The first page of patterns and the shop header are requested together; the user id may
		// be null for a guest, and it is sent as it is.
		BusinessSender.queryRankDetailPatterns(shopId,order,page,pageSize,"334");
		BusinessSender.queryRankDetailHead(shopId,sp.getString("UserId", null),"335");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	
	public static RankDetailActivity getInstance(){
		return rankDetailActivity;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static handle is cleared only if no newer instance has replaced it.
		if (rankDetailActivity == this) {
			rankDetailActivity = null;
		}
		// Undoes the registerReceiver from onCreate; both fields are set together there.
		if(exitToHomeReceiver != null && exitToHomeFilter != null){
			unregisterReceiver(exitToHomeReceiver);
		}
		// Frees the header bitmaps if they were ever set, and nulls them so they cannot be
		// recycled twice.
		if(headBgBitmap != null && !headBgBitmap.isRecycled()){
			headBgBitmap.recycle();
			headBgBitmap = null;
		}
		if(headBitmap != null && !headBitmap.isRecycled()){
			headBitmap.recycle();
			headBitmap = null;
		}
	}
	/**
	 * Each branch matches a reply code together with the mark used on the request, so a reply of
	 * the same code sent with another mark is ignored here.
	 */
	@Override
	public void excute(BusinessEntity entity) {
		/**
		 * 款式列表
		 */
		if(entity.getCode().equals("QueryPatternsNewdone") && entity.getMark().equals("334")){
			// Ends the pull-up spinner on every pattern reply, whether it has rows or not.
			gv.onRefreshComplete();
			// Page 1 is asked only right after the list is reset, and replies come back in the order
			// asked, so a page-1 reply starts the list afresh: rows of an earlier query that came in
			// after the reset go with it.
			if(Integer.valueOf(1).equals(entity.getPage())){
				page = 1;
				shopDetailList.clear();
			}
			// An empty or missing list means no more items: past page 1 the list and page stay
			// unchanged and only a notice is shown.
			if(entity.getJsons() == null || entity.getJsons().size() == 0){
				toastUtils.makeText("已经到底了");
			}else{
				// The page follows the reply's own page number; for example, a reply for page 3
				// with 12 rows sets page to 3, so the next pull asks for page 4.
				page = entity.getPage();
				for(String str : entity.getJsons()){
					TabManicurePattern pattern = gson.fromJson(str, TabManicurePattern.class);
					shopDetailList.add(pattern);
				}
				toastUtils.makeText("加载完成");
			}
			rankDetailBodyAdapter.notifyDataSetChanged();
		}
		
		
		
		if(entity.getCode().equals("QueryShopInfodone") && entity.getMark().equals("335")){
			// Only the first JSON entry is read as the shop.
			tabShop = gson.fromJson(entity.getJsons().get(0), TabShop.class);
			orderNumTv.setText("接单" + tabShop.getOrderAmount() + "次");
			shopDetailNameTv.setText(tabShop.getShopName());
			// The star is set to the filled icon only for "Y"; any other value leaves the icon as
			// it is.
			if("Y".equals(tabShop.getIsCollect())){
				starIv.setImageResource(R.drawable.star2);
			}
			// Joins the circle names with commas and then drops the trailing comma: names A and B
			// give "A,B," and then "A,B". With no circles the text is empty.
			StringBuffer stbu = new StringBuffer();
			for(DictCircle dictCircle : tabShop.getCircles()){
				stbu.append(dictCircle.getCircleName() + ",");
			}
			if(stbu.length()>0){
				stbu.delete(stbu.length()-1, stbu.length());
			}
			serviceTv.setText(stbu.toString());
			evaluationTv.setText("用户评价(" + tabShop.getCommentCount() + ")");
			// The head image size is two fifths of the screen width, capped at 400. For example, a
			// width of 1080 gives 432, which is capped to 400, and the height part of the URL is
			// then 400 / 2 = 200.
			int width = ScreenSizeBean.getInstance().getScreenW();
			int headWH = (int) (width/2.5f);
			if(headWH > 400){
				headWH = 400;
			}
			// The whole image path, including the size parts, goes through Uri.encode before it is
			// added to the host.
			String h_u = tabShop.getImageUrl() + "@" + headWH + "w|" + headWH / 2 + "-2ci.png";
			Picasso.with(this).load("http://img.nailstore.example/" + Uri.encode(h_u)).into(headIv);
			// The background crop height is two thirds of the screen width; for example, 1080
			// gives 720, which is used with the width in the background image URL.
			int cut = (int) (width / 1.5f);
			String bg = tabShop.getImageUrl() + "@" + width + "w_225h_1e|0-127-" + width + "-" + cut + "a|30-30bl_-25b.jpg";
			Picasso.with(this).load("http://img.nailstore.example/"+Uri.encode(bg)).into(headBgTv);
			
			rankDetailBodyAdapter.notifyDataSetChanged();
			barLayout.setVisibility(View.GONE);
			rb.setRating(tabShop.getLevel());
			// A missing score is shown as 5.0; the same rule holds for the attitude and skill
			// scores below.
			if(tabShop.getPunctual() == null){
				maricureNumTimeTv.setText("守时:5.0");
			}else{
				maricureNumTimeTv.setText("守时:" + tabShop.getPunctual());
			}
			if(tabShop.getCommunication() == null){
				maricureNumAttitudeTv.setText("态度:5.0");
			}else{
				maricureNumAttitudeTv.setText("态度:" + tabShop.getCommunication());
			}
			if(tabShop.getProfession() == null){
				maricureNumSkillTv.setText("技能:5.0");
			}else{
				maricureNumSkillTv.setText("技能:" + tabShop.getProfession());
			}
			try {
				// Stores the phone number that the call dialog reads; before this reply it is
				// null.
				phone = tabShop.getPhone();
			} catch (Exception e) {
				return;
			}
			return;
		}
		
		// The collect reply sets the flag to "Y", so the next star tap sends an uncollect request.
		if(entity.getCode().equals("CollectShopdone") && entity.getMark().equals("355")){
			starIv.setImageResource(R.drawable.star2);
			tabShop.setIsCollect("Y");
			toastUtils.makeText("收藏成功");
			return;
		}
		// The uncollect reply arrives with code "CollectPatterndone" and mark "415". It sets the
		// flag back to "N", so the next star tap collects again.
		if(entity.getCode().equals("CollectPatterndone") && entity.getMark().equals("415")){
			starIv.setImageResource(R.drawable.star1);
			tabShop.setIsCollect("N");
			toastUtils.makeText("取消收藏成功");
			return;
		}
	}
}
