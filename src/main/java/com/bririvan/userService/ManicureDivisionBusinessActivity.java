/*
 * Shows one manicurist's profile, picked by intent index from
 * ManicureDivisionActivity.tabEmployees, above one of two pull-to-refresh grids: their works in
 * two columns or their orders in one. Each grid gets its own inflated copy of the profile header,
 * and the button in each header swaps which grid is visible and restarts paging from page 1.
 * onCreate sends the first query for each list through BusinessSender with mark "17". Replies
 * reach excute, which turns JSON rows into beans, appends them and moves the single page counter
 * both lists share. setPic downloads the avatar and a processed background on worker threads and
 * hands the bitmaps to the main-thread handler by message code.
 */
package com.bririvan.userService;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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
import com.bririvan.userService.adapter.BoutiqueAdapter;
import com.bririvan.userService.adapter.OrderAdapter;
import com.bririvan.userService.bean.BoutiqueBean;
import com.bririvan.userService.bean.OrderBean;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabEmployee;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import com.bririvan.userService.util.OtherUtil;

public class ManicureDivisionBusinessActivity extends BaseActivity{
	/**
	 * Widgets without the o prefix belong to the works header; the o-prefixed ones are the
	 * matching views in the order header, found by the same ids in the other inflated layout.
	 */
	private ImageView backIv,headIv,oheadIv,editIv;private TextView maricureNumTimeTv,omaricureNumTimeTv,maricureNameTv,omaricureNameTv,maricureNumAttitudeTv,omaricureNumAttitudeTv,maricureNumSkillTv,omaricureNumSkillTv,maricurePraiseGoodTv,omaricurePraiseGoodTv,maricureCommentsTv,omaricureCommentsTv;private TextView maricurePraiseBadTv,omaricurePraiseBadTv,headBgTv,oheadBgTv,contentTv,ocontentTv;private Button lookBusinessBt,olookBusinessBt;private RatingBar rb,orb;private TextView orderNameTv,oorderNameTv;
	private RelativeLayout manicureParentBoutiqueLayout,manicureParentOrderLayout,headLayout,oheadLayout;private LinearLayout barLayout,obarLayout; 
	private PullToRefreshGridView boutiqueGv, orderGv; private List<BoutiqueBean> boutiqueList;private List<OrderBean> orderList;private BoutiqueAdapter boutiqueAdapter;
	private OrderAdapter orderAdapter;
	
	/** 进入详情的类型，默认从作品（true） */
	public static boolean isFromBusinessToDetail=true;
	/**
	 * Returned by getInstance. A newer instance overwrites it in onCreate, and onDestroy clears it
	 * only while it still points at this one, so an older screen finishing late does not null a
	 * newer one.
	 */
	private static ManicureDivisionBusinessActivity manicureDivisionBusinessActivity;
	/**
	 * page is one counter shared by both lists and moves only when a reply brings rows; pageSize
	 * 12 is sent with every query.
	 */
	private Handler handler;private int position;private int page = 1;private int pageSize = 12;
	/**
	 * Replaced by the employee's avatar URL once the avatar bitmap reaches the handler.
	 */
	private String headImgPath="headImg/default.jpg";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so getInstance() returns this activity from the start.
		// onDestroy clears it, so it does not keep a finished instance.
		manicureDivisionBusinessActivity=this;
		super.onCreate(savedInstanceState);
		TcpClient.sendMsg("ping");
		setContentView(R.layout.manicure_division_business);
		//获取界面控件ID
		{//作品
			boutiqueGv=(PullToRefreshGridView)findViewById(R.id.gv);
			//添加顶部布局，美甲师信息
			manicureParentBoutiqueLayout = (RelativeLayout)LayoutInflater.from(this).inflate(
					R.layout.manicure_boutique_head, null); 
			// The two headers come from separate layouts that use the same child ids, so each
			// lookup searches its own header rather than the activity.
			headLayout=(RelativeLayout)manicureParentBoutiqueLayout.findViewById(R.id.head_layout);
			headBgTv=(TextView)manicureParentBoutiqueLayout.findViewById(R.id.head_bg_tv);
			maricureNameTv = (TextView) manicureParentBoutiqueLayout.findViewById(R.id.manicure_name_tv);
			headIv=(ImageView)manicureParentBoutiqueLayout.findViewById(R.id.head_iv);
			barLayout= (LinearLayout)manicureParentBoutiqueLayout.findViewById(R.id.bar_layout);
			rb=(RatingBar)manicureParentBoutiqueLayout.findViewById(R.id.rb);
			contentTv=(TextView)manicureParentBoutiqueLayout.findViewById(R.id.content_tv);
			maricureNumTimeTv = (TextView) manicureParentBoutiqueLayout.findViewById(R.id.maricure_num_time_tv);
			maricureNumAttitudeTv = (TextView) manicureParentBoutiqueLayout.findViewById(R.id.maricure_num_attitude_tv);
			maricureNumSkillTv = (TextView) manicureParentBoutiqueLayout.findViewById(R.id.maricure_num_skill_tv);
			maricurePraiseGoodTv = (TextView) manicureParentBoutiqueLayout.findViewById(R.id.maricure_praise_good_tv);
			maricureCommentsTv = (TextView) manicureParentBoutiqueLayout.findViewById(R.id.maricure_praise_comments_tv);
			maricurePraiseBadTv = (TextView) manicureParentBoutiqueLayout.findViewById(R.id.maricure_praise_bad_tv);
			orderNameTv=(TextView) manicureParentBoutiqueLayout.findViewById(R.id.order_name_tv);
			lookBusinessBt=(Button) manicureParentBoutiqueLayout.findViewById(R.id.look_business_bt);// 查看业务
		}
			{//美甲
			orderGv=(PullToRefreshGridView)findViewById(R.id.order_gv);
			//添加顶部布局，美甲师信息
			manicureParentOrderLayout = (RelativeLayout)LayoutInflater.from(this).inflate(
					R.layout.manicure_order_head, null); 
			oheadLayout=(RelativeLayout)manicureParentOrderLayout.findViewById(R.id.head_layout);
			oheadBgTv=(TextView)manicureParentOrderLayout.findViewById(R.id.head_bg_tv);
			omaricureNameTv = (TextView) manicureParentOrderLayout.findViewById(R.id.manicure_name_tv);
			oheadIv=(ImageView)manicureParentOrderLayout.findViewById(R.id.head_iv);
			obarLayout= (LinearLayout)manicureParentOrderLayout.findViewById(R.id.bar_layout);
			orb=(RatingBar)manicureParentOrderLayout.findViewById(R.id.rb);
			ocontentTv=(TextView)manicureParentOrderLayout.findViewById(R.id.content_tv);
			omaricureNumTimeTv = (TextView) manicureParentOrderLayout.findViewById(R.id.maricure_num_time_tv);
			omaricureNumAttitudeTv = (TextView) manicureParentOrderLayout.findViewById(R.id.maricure_num_attitude_tv);
			omaricureNumSkillTv = (TextView) manicureParentOrderLayout.findViewById(R.id.maricure_num_skill_tv);
			omaricurePraiseGoodTv = (TextView) manicureParentOrderLayout.findViewById(R.id.maricure_praise_good_tv);
			omaricureCommentsTv = (TextView) manicureParentOrderLayout.findViewById(R.id.maricure_praise_comments_tv);
			omaricurePraiseBadTv = (TextView) manicureParentOrderLayout.findViewById(R.id.maricure_praise_bad_tv);
			oorderNameTv=(TextView) manicureParentOrderLayout.findViewById(R.id.order_name_tv);
			olookBusinessBt=(Button) manicureParentOrderLayout.findViewById(R.id.look_business_bt);// 查看业务
		}
		
		backIv=(ImageView)findViewById(R.id.back_iv);
		editIv=(ImageView)findViewById(R.id.edit_iv);
		orderGv.setVisibility(View.GONE);//列表默认先显示作品
		isFromBusinessToDetail=true;//进入的详情类型默认是作品
		// 中间线程向主界面通讯
		handler = new Handler() {
			// Runs on the main thread because the handler was made there in onCreate. Messages
			// from setPic therefore wait until onCreate returns, so both adapters used in the
			// what==2 branch already exist. arg1 picks the header: 1 is works, any other value is
			// orders.
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what ==1) {//图片
					Bitmap tmpBitmap = (Bitmap) msg.obj;
					if(msg.arg1==1)
						headIv.setImageBitmap(tmpBitmap);
					else
						oheadIv.setImageBitmap(tmpBitmap);
					// Recorded only after a successful download, since a failed fetch sends no
					// message.
					headImgPath=ManicureDivisionActivity.tabEmployees.get(position).getUser().getHeadimgurl();
				} else if (msg.what ==2 ){//高斯模糊效果
					// Any exception here is swallowed and the background stays as it was.
					try {
						Bitmap tmpBitmap = (Bitmap) msg.obj;
						if(msg.arg1==1){
							headBgTv.setBackgroundDrawable(new BitmapDrawable(getResources(),tmpBitmap));
							boutiqueAdapter.notifyDataSetChanged();
						}else{
							oheadBgTv.setBackgroundDrawable(new BitmapDrawable(getResources(),tmpBitmap));
							orderAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
					}
				} else if (msg.what ==4 ){//隐藏加载进度条
					// The first such message hides the bars in both headers, whichever header
					// setPic was called for.
					barLayout.setVisibility(View.GONE);
					obarLayout.setVisibility(View.GONE);
				}
			}
		};
		/******************************************获取上一个界面传递的美甲师信息******************************************/
		//获取上一个界面传递过来的位置
		position=getIntent().getIntExtra("position", 0);
		// position falls back to 0 when the intent carries no extra; the same index is read again
		// in the handler when the avatar arrives.
		final TabEmployee tabEmployee=ManicureDivisionActivity.tabEmployees.get(position);
		/******************************************作品******************************************/
		//美甲师信息
		//昵称
		if(tabEmployee.getUser().getNickname()!=null&&!"".equals(tabEmployee.getUser().getNickname()))
			maricureNameTv.setText(tabEmployee.getUser().getNickname());
		else
			maricureNameTv.setText(OtherUtil.maskUsername(tabEmployee.getUser().getUsername()));
		maricureNumTimeTv.setText("守时:"+tabEmployee.getPunctual());
		maricureNumAttitudeTv.setText("态度:"+tabEmployee.getCommunication());
		maricureNumSkillTv.setText("技能:"+tabEmployee.getProfession());
		// Without a credit record the counts read zero and the rating bar keeps its layout
		// default.
		if(tabEmployee.getCredit()==null){
			maricurePraiseGoodTv.setText("好评数:0");
			maricureCommentsTv.setText("中评数:0");
			maricurePraiseBadTv.setText("差评数:0");
			}
		else{
			rb.setRating(tabEmployee.getCredit().getCredit());
			maricurePraiseGoodTv.setText("好评数:"+tabEmployee.getCredit().getGgood());
			maricureCommentsTv.setText("中评数:"+tabEmployee.getCredit().getGmiddle());
			maricurePraiseBadTv.setText("差评数:"+tabEmployee.getCredit().getGbad());
			}	
		contentTv.setText(tabEmployee.getDescription());
		orderNameTv.setText("总单数:"+tabEmployee.getOrderAmount()+"单");
		// Only the works header images load here; the order header's images load each time the
		// user switches to orders.
		try {
			setPic(tabEmployee.getUser().getHeadimgurl(),1);
		} catch (Exception e) {}
		
		/******************************************美甲******************************************/
		//美甲师信息
		//昵称
		if(tabEmployee.getUser().getNickname()!=null&&!"".equals(tabEmployee.getUser().getNickname()))
			omaricureNameTv.setText(tabEmployee.getUser().getNickname());
		else
			omaricureNameTv.setText(OtherUtil.maskUsername(tabEmployee.getUser().getUsername()));
		
		omaricureNumTimeTv.setText("守时:"+tabEmployee.getPunctual());
		omaricureNumAttitudeTv.setText("态度:"+tabEmployee.getCommunication());
		omaricureNumSkillTv.setText("技能:"+tabEmployee.getProfession());
		if(tabEmployee.getCredit()==null){
			omaricurePraiseGoodTv.setText("好评数:0");
			omaricureCommentsTv.setText("中评数:0");
			omaricurePraiseBadTv.setText("差评数:0");
			}
		else{
			orb.setRating(tabEmployee.getCredit().getCredit());
			omaricurePraiseGoodTv.setText("好评数:"+tabEmployee.getCredit().getGgood());
			omaricureCommentsTv.setText("中评数:"+tabEmployee.getCredit().getGmiddle());
			omaricurePraiseBadTv.setText("差评数:"+tabEmployee.getCredit().getGbad());
			}	
		ocontentTv.setText(tabEmployee.getDescription());
		oorderNameTv.setText("总单数:"+tabEmployee.getOrderAmount()+"单");
		//TypeId为2时不显示查看业务
		if("2".equals(sp.getString("TypeId", null)))
			lookBusinessBt.setVisibility(View.GONE);
		
		// 返回上个界面
		backIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 编辑按钮，暂无操作
		editIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// 美甲师信息，查看业务，切换到订单列表
		lookBusinessBt.setOnClickListener(new OnClickListener() {
			// Apart from the hidden startup load, this is the only place the order grid becomes
			// visible, so hiding this button when TypeId is "2" keeps that user on the works grid.
			@Override
			public void onClick(View v) {
				// Works and orders share one page counter. Switching views resets it and clears
				// the target list, so its old rows go at once rather than when page 1 comes.
				page=1;
				olookBusinessBt.setText("查看图样");
				orderList.clear();
				orderAdapter.notifyDataSetChanged();
				boutiqueGv.setVisibility(View.GONE);
				orderGv.setVisibility(View.VISIBLE);
				try {
					// Header images for the order view are fetched again on every switch.
					setPic(tabEmployee.getUser().getHeadimgurl(),2);
				} catch (Exception e) {}
				//开始联网
				BusinessSender.queryOrderByEmployee(tabEmployee, page,pageSize, "17");
			}
		});
		// 美甲信息，查看图样，切换回作品列表
		olookBusinessBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This does not reload header images, because the works header keeps the ones
				// loaded in onCreate.
				page=1;
				lookBusinessBt.setText("查看详单");
				boutiqueList.clear();
				boutiqueAdapter.notifyDataSetChanged();
				boutiqueGv.setVisibility(View.VISIBLE);
				orderGv.setVisibility(View.GONE);
				BusinessSender.queryPatternsByEmployee(tabEmployee, page,pageSize, "17");
			}
		});
		/******************************************作品数据加载******************************************/
		boutiqueList=new ArrayList<BoutiqueBean>();
		// Only pull-up from the end is enabled, so onPullDownToRefresh has nothing to do.
		boutiqueGv.setMode(Mode.PULL_FROM_END);
		PullToRefreshGridView.InternalGridView bigv=boutiqueGv.getGridView();
		bigv.setNumColumn(2);
		bigv.addHeaderView(manicureParentBoutiqueLayout);
		boutiqueAdapter=new BoutiqueAdapter(this, boutiqueList);
		boutiqueGv.setAdapter(boutiqueAdapter);
		boutiqueGv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		boutiqueGv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");
		boutiqueGv.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");
		boutiqueGv.setOnRefreshListener(new OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Asks for the page after the last one that returned rows. page only moves in
				// excute, so after an empty reply the same page is asked for again: with page 2
				// loaded, a pull asks for 3, and if 3 is empty the next pull asks for 3 again.
				BusinessSender.queryPatternsByEmployee(tabEmployee, page+1,pageSize, "17");
			}
		});
		// The first works query. Together with the order query below, both start at page 1 on the
		// shared counter.
		BusinessSender.queryPatternsByEmployee(tabEmployee, page,pageSize, "17");
		/******************************************订单数据加载******************************************/
		orderList=new ArrayList<OrderBean>();
		orderGv.setMode(Mode.PULL_FROM_END);
		PullToRefreshGridView.InternalGridView oigv=orderGv.getGridView();
		oigv.setNumColumn(1);
		oigv.addHeaderView(manicureParentOrderLayout);
		orderAdapter=new OrderAdapter(this, orderList );
		orderGv.setAdapter(orderAdapter);
		orderGv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		orderGv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");
		orderGv.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");
		orderGv.setOnRefreshListener(new OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				BusinessSender.queryOrderByEmployee(tabEmployee, page+1,pageSize, "17");
			}
		});
		// Runs while the order grid is still hidden. If it returns nothing, excute stays silent
		// because its empty-result toasts need the grid to be visible.
		BusinessSender.queryOrderByEmployee(tabEmployee, page,pageSize, "17");
	}
	
	/**
	 * Picasso联网,用线程向主线程通讯用handler
	 * 
	 * @param fileName 头像路径
	 * @param type
	 *            头像，1代表作品头像，2代表美甲头像
	 */
	private void setPic(final String fileName, final int type) {
		// 加载头像
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
				// 设置加载的时候位置大小
				int width = ScreenSizeBean.getInstance().getScreenW();
				// One third of the screen width, capped at 400. A 1080 px screen gives 337 with a
				// half size of 168; a 1440 px screen gives 450, which is capped to 400 and 200.
				int headWH=(int) (width/3.2f);
				if(headWH>400){
					headWH=400;
				}
				// get() downloads synchronously, which is why it runs on this worker thread.
				// Uri.encode escapes the whole path, including "@", "|" and any "/" in fileName.
				Bitmap tmpBitmap = Picasso.with(ManicureDivisionBusinessActivity.this).load(
						"http://img.app.example/" + Uri.encode(fileName+"@"+headWH+"w|"+headWH/2+"-2ci.jpg")).get();
				Message m = new Message();
				m.what = 1;
				m.obj = tmpBitmap;
				m.arg1=type;
				handler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		// 加载背景图并添加高斯模糊的效果
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 设置背景加载时的大小
					int width = ScreenSizeBean.getInstance().getScreenW();
					// The height is the width divided by 1.13 and truncated, so a 1080 px screen
					// gives 955.
					int heigth=(int) (width/1.13f);
					Bitmap tmpBitmap = Picasso.with(ManicureDivisionBusinessActivity.this).load(
							"http://img.app.example/" +Uri.encode(fileName+"@"+width+"w_225h_1e|0-127-"+width+"-"+heigth+"a|30-30bl_-25b.jpg")).get();
					Message m = new Message();
					m.what = 2;
					m.obj = tmpBitmap;
					m.arg1=type;
					handler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		// This is sent as soon as the threads start, so the bar hides without waiting for either
		// download. It hides the bars of both headers.
		handler.sendEmptyMessage(4);
	}
	/**
	 * Null before the first onCreate and after that instance is destroyed.
	 */
	public static ManicureDivisionBusinessActivity getInstance(){
		return manicureDivisionBusinessActivity;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(manicureDivisionBusinessActivity==this)
			manicureDivisionBusinessActivity=null;
	}
	/**
	 * Reply hook inherited from BaseActivity. Only the two query codes paired with mark "17" are
	 * handled; any other reply is ignored.
	 */
	@Override
	public void excute(BusinessEntity entity) {
		// 联网获取美甲师作品的返回
		if (entity.getCode().equals("QueryManicuristPatterndone")&& entity.getMark().equals("17")) {
			// Ends the pull animation whether or not rows came back.
			boutiqueGv.onRefreshComplete();
			// Page 1 is asked only right after the list is reset, and replies come back in the order
			// asked, so a page-1 reply starts the list afresh: rows of an earlier query that came in
			// after the reset go with it.
			if (Integer.valueOf(1).equals(entity.getPage())) {
				page = 1;
				boutiqueList.clear();
			}
			// A null or empty result means there are no more rows. Past page 1, page stays
			// unchanged and the list keeps what it has.
			if (entity.getJsons() != null && entity.getJsons().size() != 0) {
				// page takes the reply's page number, so the next pull asks for one past it.
				page = entity.getPage();
				for (String str : entity.getJsons()) {
					TabManicurePattern tabManicurePattern = gson.fromJson(str,TabManicurePattern.class);
					BoutiqueBean boutiqueBean=new BoutiqueBean();
					boutiqueBean.setShopName(tabManicurePattern.getPatternName());
					// A null or zero price shows a placeholder; any other price is shown after the
					// yen sign in its string form.
					if (tabManicurePattern.getPrice()!=null&&tabManicurePattern.getPrice().floatValue()!= 0.0F)
						boutiqueBean.setPrice("¥" +tabManicurePattern.getPrice());
					else
						boutiqueBean.setPrice("暂无数据");
					boutiqueBean.setNum(tabManicurePattern.getOrders()+"人做过");//人做过
					boutiqueBean.setImgPath(tabManicurePattern.getImageUrl());//美甲图片
					boutiqueBean.setPatternId(tabManicurePattern.getPatternId());//作品ID
					boutiqueList.add(boutiqueBean);
				}
				toastUtils.makeText("加载完成");
			} else {
				toastUtils.makeText("已经到底了");
			}
			// The works branch refreshes the adapter every time, even after an empty reply.
			boutiqueAdapter.notifyDataSetChanged();
		} else if (entity.getCode().equals("QueryEmployeeOrdersdone")&& entity.getMark().equals("17")) {
			orderGv.onRefreshComplete();
			// Page 1 is asked only right after the list is reset, and replies come back in the order
			// asked, so a page-1 reply starts the list afresh: rows of an earlier query that came in
			// after the reset go with it.
			if (Integer.valueOf(1).equals(entity.getPage())) {
				page = 1;
				orderList.clear();
			}
			if (entity.getJsons() != null && entity.getJsons().size() != 0) {
				page = entity.getPage();
				for (String str : entity.getJsons()) {
					TabOrder tabOrder= gson.fromJson(str,TabOrder.class);
					OrderBean orderBean=new OrderBean();
					orderBean.setOrderId(tabOrder.getOrderId());
					//昵称
					if(tabOrder.getUser().getNickname()!=null&&!"".equals(tabOrder.getUser().getNickname()))
						orderBean.setUsername(tabOrder.getUser().getNickname());
					else
						orderBean.setUsername(OtherUtil.maskUsername(tabOrder.getUser().getUsername()));
					orderBean.setOrderPrice(tabOrder.getRealPrice()+"元");//总费用
					// With no coupon the discount reads "无"; otherwise it shows the amount in yuan
					// followed by the coupon name.
					if(tabOrder.getCoupon()==null)
						orderBean.setOrderPreferential("无");//优惠信息
					else
						orderBean.setOrderPreferential(tabOrder.getCoupon().getCouponAmount()+"元 "+tabOrder.getCoupon().getCouponName());
					
					Date time=tabOrder.getOrderDate();
					// Formatted with the default time zone and locale, as a four-digit year and
					// 24-hour time to the minute.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					orderBean.setOrderTime(simpleDateFormat.format(time));//订单时间
					// Only status "O" counts as finished; every other value shows as unfinished.
					if(tabOrder.getStatus().equals("O"))
						orderBean.setFinishStatu("已完成");
					else
						orderBean.setFinishStatu("未完成");//完成状态
					
					orderBean.setImgPath(tabOrder.getPattern().getImageUrl());//图片
					
					orderList.add(orderBean);
				}
				// Unlike the works branch, the adapter is notified only when rows were added.
				orderAdapter.notifyDataSetChanged();
				toastUtils.makeText("加载完成");
			} 
			else{
				// Toasts only while the order grid is showing, so the hidden startup query stays
				// silent. The adapter's count decides between the "no orders" message and the
				// end-of-list message.
				if(orderAdapter.getCount()==0&&orderGv.getVisibility()==View.VISIBLE)
					toastUtils.makeText("暂无订单");
				else if(orderAdapter.getCount()>0&&orderGv.getVisibility()==View.VISIBLE)
					toastUtils.makeText("已经到底了");
			}
			
		}
	}
}
