/*
 * Shows the details of an order passed in the intent as "tabOrder", choosing beauty-care or nail
 * wording from the pattern type id. Two timers drive it. One sends queryOrderStatus with mark
 * "343" every 5 s after a 3 s delay. The other posts message 3 every 15 s, and the handler enables
 * the finish button once the order time has passed. Timers start in onCreate, onRestart and
 * onResume and stop in onPause, onStop and onDestroy. Finishing runs queryOrderDetail (mark
 * "342"), then excute's confirm dialog and finishOrder; FinishOrderdone opens EvaluationActivity
 * with the order and pattern.
 */
package com.bririvan.userService;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictMaterialType;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;
import com.bririvan.userService.util.OtherUtil;

/**
 * 创建订单成功后显示详情界面
 */
public class HaveOrdersActivity extends BaseActivity{

	private TabManicurePattern pattern;
	private TabOrder tabOrder;				//tabOrder实体类
	private String status;
	
	private ImageView headBgIv;			//头图背景图标
	private Button finishBt;			//完成订单
	private Button alertBt;				//报警
	private ImageView backIv;			//返回按钮
	
	private TextView nameTv;			//项目名称
	private ImageView imgIv;			//美甲师的头像
	private TextView ShopNameTv;		//美甲师的名称
	private TextView frenchTv;			//接单次数
	private TextView addressTv;			//地址
	private TextView priceTv;			//出价
	private TextView timeTv;			//预约时间
	private RatingBar rb;     			//美甲师等级
	private TextView colorTv;			//需要还是不需要换颜色
	private TextView typeTv;			//甲片类型
	private TextView phoneTv;			//联系美甲师
	private LinearLayout detailContentLayout;	//整个详情layout
	private AssetFileDescriptor assetFileDescriptor;
	
	private RelativeLayout manicureLayout;	
	private TextView manicureTv;		//美甲师位置
	private RelativeLayout typeLayout;
	
	private boolean isBody;			//是否为美体项目
	private TextView lineTv4;
	
	private Handler handler;
	private TimerTask orderTask;	//隔5秒查询订单状态
	private Timer orderTimer;
	private TimerTask finishOrderTask;	//隔15秒检查服务完成按钮是否可点击
	private Timer finishOrderTimer;
	
	private SpannableString msp;
	
	private MediaPlayer player;
	
	private static HaveOrdersActivity  haveOrdersActivity;
	
	protected void onCreate(Bundle savedInstanceState) {
		haveOrdersActivity=this;
		super.onCreate(savedInstanceState);	
		TcpClient.sendMsg("ping");
		setContentView(R.layout.have_orders);	
		
		headBgIv=(ImageView) findViewById(R.id.head_bg_iv);
		finishBt=(Button) findViewById(R.id.finish_bt);
		alertBt=(Button) findViewById(R.id.alert_bt);
		backIv=(ImageView) findViewById(R.id.back_iv);
		nameTv=(TextView) findViewById(R.id.name_tv);
		imgIv=(ImageView) findViewById(R.id.img_iv);
		ShopNameTv=(TextView) findViewById(R.id.shop_name_tv);
		frenchTv=(TextView) findViewById(R.id.french_tv);
		addressTv=(TextView) findViewById(R.id.address_tv);
		priceTv=(TextView) findViewById(R.id.price_tv);
		timeTv=(TextView) findViewById(R.id.time_tv);
		phoneTv=(TextView) findViewById(R.id.phone_tv);
		rb=(RatingBar) findViewById(R.id.rb);
		detailContentLayout=(LinearLayout) findViewById(R.id.detail_content_layout);
		manicureLayout=(RelativeLayout) findViewById(R.id.manicure_layout);
		manicureTv=(TextView) findViewById(R.id.manicure_tv);
		typeLayout=(RelativeLayout) findViewById(R.id.type_layout);
		lineTv4=(TextView) findViewById(R.id.line_tv4);
		typeTv=(TextView) findViewById(R.id.type_tv);
		colorTv=(TextView) findViewById(R.id.color_tv);

		Intent intent=getIntent();
		isBody=intent.getBooleanExtra("isBody", false);	//是美甲还是美体
		tabOrder=(TabOrder) intent.getSerializableExtra("tabOrder");
		pattern=tabOrder.getPattern();
		status=tabOrder.getStatus();
		
		// Type ids 1 to 4 force the nail layout, and A, B, C or 5 force the beauty-care layout;
		// any other id keeps the intent's isBody value, which defaults to false.
		if (tabOrder!=null) {
			if ("1".equals(tabOrder.getPattern().getTypeId()) || "2".equals(tabOrder.getPattern().getTypeId())
					|| "3".equals(tabOrder.getPattern().getTypeId()) || "4".equals(tabOrder.getPattern().getTypeId())) {
				isBody=false;
			}else if ("A".equals(tabOrder.getPattern().getTypeId()) || "B".equals(tabOrder.getPattern().getTypeId()) || 
					"C".equals(tabOrder.getPattern().getTypeId()) || "5".equals(tabOrder.getPattern().getTypeId())) {
				isBody=true;
			}
		}
		
		//判断是美甲还是美体，显示不同界面
		if (isBody) {	
			phoneTv.setText("联系美容师");
			manicureTv.setText("美容师当前位置");
			typeLayout.setVisibility(View.GONE);
			lineTv4.setVisibility(View.GONE);
		}else{
			phoneTv.setText("联系美甲师");
			manicureTv.setText("美甲师当前位置");
		}
		//判断当status为F时，完成按钮不可点击
		if (("F").equals(status)) {
			if (isBody) {
				finishBt.setText("等待美容师出发");
			}else{
				finishBt.setText("等待美甲师出发");
			}
			finishBt.setEnabled(false);
			finishBt.setBackgroundResource(R.drawable.btn_gone);
		}else if("S".equals(status)){
			finishBt.setText("服务完成");
			if (tabOrder!=null) {				
				if (System.currentTimeMillis()>tabOrder.getOrderDate().getTime()) {
					finishBt.setEnabled(true);
					finishBt.setBackgroundResource(R.drawable.btn);
				}else{
					finishBt.setEnabled(false);
					finishBt.setBackgroundResource(R.drawable.btn_gone);
				}
			}
		}
		
		//报警时播放的音乐
		try {						
			// Only the data source is set here; prepare() is deferred to the alarm click. Looping
			// keeps the sound going until onPause, onStop or onDestroy stops it.
			assetFileDescriptor=getAssets().openFd("alert.mp3");
			player=new MediaPlayer();
			player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
			player.setLooping(true);
			
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		/*
		 * "报警"点击事件
		 */
		alertBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder b=new AlertDialog.Builder(HaveOrdersActivity.this);
				b.setTitle("一键报警");
				b.setMessage("点击\"报警\"键将拔打110报警电话.");
				b.setPositiveButton("报警", new DialogInterface.OnClickListener() {		
					public void onClick(DialogInterface dialog, int which) {
						//打电话并播放音乐
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+110));
						startActivity(intent);
						try {
							// The isPlaying check keeps a second click from re-preparing a playing
							// player. After stop() in onPause the player is in the Stopped state,
							// where prepare() is valid again, so the alarm can sound again.
							if (! player.isPlaying()) {
								player.prepare();
								player.start();
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				b.setNegativeButton("返回", null);
				b.show();			
			}
		});
		
		/*
		 * 处理消息
		 */
		handler=new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Once the order time has passed, the button is enabled and the 15 s timer stops,
				// so later ticks do not repeat this. Before that time, or while the order waits
				// for the technician to set out (status F), the button is left unchanged.
				if (msg.what==3 && "S".equals(status)) {
					finishBt.setText("服务完成");
					if (tabOrder!=null) {				
						if (System.currentTimeMillis()>tabOrder.getOrderDate().getTime()) {
							finishBt.setEnabled(true);
							finishBt.setBackgroundResource(R.drawable.btn);
							stopFinishTimeTask();
						}
					}					
				}
			};
		};
		
		//设置头部图片按比例适配
		int width = ScreenSizeBean.getInstance().getScreenW();		
		// The header image is square, with its side equal to the screen width.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(width, width);
		headBgIv.setLayoutParams(params1);		
				
		//重新设置图片的高度和宽度
		int imgWH = (int) (width/4.5f);
		RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(imgWH, imgWH);
		imgIv.setLayoutParams(params2);
				
		String url=tabOrder.getPattern().getImageUrl();	
		int ww=ScreenSizeBean.getInstance().getScreenW();
		// The requested image size is capped at 400 px, e.g. a 1080 px screen asks for 400 and a
		// 360 px screen for 360. The size suffix is joined to the stored path and the whole string
		// is URI-encoded.
		if (ww>400) {
			ww=400;
		}
		String img="http://img.example/"+Uri.encode(url+"@"+ww+"w_"+ww+"h"+"_1e|0-0-"+ww+"-"+ww+"a.jpg");
		Picasso.with(this).load(img)
			.placeholder(R.drawable.bg_pic)
			.into(headBgIv);
				
				
		String imgUrl=tabOrder.getEmployee().getUser().getHeadimgurl();	
		int ww2=ScreenSizeBean.getInstance().getScreenW();
		// The avatar request uses the avatar side capped at 400, e.g. 1080 gives 240, with half of
		// it (120) also written into the suffix.
		ww2=(int)(ww2/4.5f);
		if (ww2>400) {
			ww2=400;
		}
		String img2="http://img.example/"+Uri.encode(imgUrl+"@"+ww2+"w_"+ww2+"h"+"_1e|0-0-"+ww2+"-"+ww2+"a|"+(ww2/2)+"-0ci.png");
		Picasso.with(this).load(img2)
			.placeholder(R.drawable.bg_pic)
			.into(imgIv);
				
		nameTv.setText(tabOrder.getPattern().getPatternName());	//获取项目名称
		if (tabOrder.getEmployee().getUser().getNickname()!=null && !("").equals(tabOrder.getEmployee().getUser().getNickname())) {
			ShopNameTv.setText(tabOrder.getEmployee().getUser().getNickname());
		}else{
			// With no nickname, the first seven characters of the username are shown followed by
			// "****"; a shorter username is shown whole.
			ShopNameTv.setText(OtherUtil.maskUsername(tabOrder.getEmployee().getUser().getUsername()));
		}
		// Shows how many orders the employee has taken.
		frenchTv.setText("接单"+tabOrder.getEmployee().getOrderAmount()+"次");
		addressTv.setText(tabOrder.getAddress());
		priceTv.setText(Html.fromHtml("出价\t"+"<font color='#ff85b3'>"+tabOrder.getAmount()+"</font>"+"元"));
		timeTv.setText(Html.fromHtml("时间"+"\t<font color='#ff85b3'>"+new SimpleDateFormat("yyyy-MM-dd HH:mm").format(tabOrder.getOrderDate())+"</font>"));
		// The employee level is used directly as the star rating.
		rb.setRating(tabOrder.getEmployee().getLevel());
				
		//通过是否换色来判断是否需要换色
		if (("Y").equals(tabOrder.getColor())) {
			colorTv.setText("需要更换颜色");
		}else if(("N").equals(tabOrder.getColor())){
			colorTv.setText("无须更换颜色");
		}
				
		//通过判断来获取甲片类型
		if (!isBody) {
			// Each type description is followed by " + ", and the last 3 characters are then cut
			// off, e.g. [X, Y] gives "X + Y". Exactly three types get an extra "自然甲 + " in front.
			StringBuffer stbu = new StringBuffer();	
			if (tabOrder.getMaterial()!=null) {
				if (tabOrder.getMaterial().getTypes()!=null && tabOrder.getMaterial().getTypes().size()>0) {
					int t=0;
					for (int i=0;i<tabOrder.getMaterial().getTypes().size();i++) {
						stbu.append(((DictMaterialType) tabOrder.getMaterial().getTypes().get(i)).getTypeDesc());
						stbu.append(" + ");
						t++;
					}
					if (stbu.toString().length()>0) {
						stbu.delete(stbu.toString().length()-3, stbu.toString().length());
					}
					if (t==3) {
						typeTv.setText("自然甲"+" + "+stbu.toString());
					}else{
						typeTv.setText(stbu.toString());
					}
				}
			}
		}
		
		//联系电话
		phoneTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder b=new AlertDialog.Builder(HaveOrdersActivity.this);
				if (isBody) {
					b.setTitle("联系美容师");
					b.setMessage("点击“确定”会给美容师拨打电话。");
				}else{
					b.setTitle("联系美甲师");
					b.setMessage("点击“确定”会给美甲师拨打电话。");
				}
				b.setPositiveButton("确定", new DialogInterface.OnClickListener() {		
					public void onClick(DialogInterface dialog, int which) {
						// The employee's username is dialled as the phone number.
						String phone=tabOrder.getEmployee().getUser().getUsername();	
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
						startActivity(intent);		
					}
				});
				b.setNegativeButton("返回", new DialogInterface.OnClickListener() {		
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				b.show();				
			}
		});
		
		//美甲师当前位置
		manicureLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(HaveOrdersActivity.this, ManicureDivisionAllTrackActivity.class);
				// The track screen receives the employee's user id, employee id and the layout
				// flag.
				intent.putExtra("UserId", tabOrder.getEmployee().getUserId());
				intent.putExtra("EmployeeId", tabOrder.getEmployee().getEmployeeId());
				intent.putExtra("isBody", isBody);
				startActivity(intent);
			}
		});
		
		//返回界面
		backIv.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				finish();			
			}
		});
		
		/*
		 *  完成点击事件
		 */
		finishBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				//先查询订单详情，然后弹出是否完成
				BusinessSender.queryOrderDetail(tabOrder.getOrderId(), "342");
			}
		});	
		
		//开启定时器，5秒查询一次该订单状态
		createTimeTask();
		//15s检查一次完成按钮
		createFinishTimeTask();		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 创建定时器
	 */
	private void createTimeTask() {
		// Each object is created only when its field is null, so onCreate followed by onResume
		// schedules the task once. stopTimeTask nulls both fields, which matters because a
		// cancelled Timer or TimerTask cannot be scheduled again.
		if (orderTask == null) {
			orderTask = new TimerTask() {
				@Override
				public void run() {
					// This runs on the Timer's background thread and sends a fresh TabOrder that
					// carries only the order id.
					TabOrder to=new TabOrder();
					to.setOrderId(tabOrder.getOrderId());
					BusinessSender.queryOrderStatus(to,"343");
				}
			};
		}
		if (orderTimer == null) {
			orderTimer = new Timer();
			// The first query goes out 3 s after scheduling, then one every 5 s.
			orderTimer.schedule(orderTask, 3000, 5000);
		}
	}
	
	/**
	 * 停止定时器
	 */
	private void stopTimeTask() {
		// Both are cancelled and nulled, so calling this again, as onPause and then onStop do,
		// does nothing more.
		if (orderTask != null) {
			try {
				orderTask.cancel();
				orderTask = null;
			} catch (Exception e) {
			}
		}
		if (orderTimer != null) {
			try {
				orderTimer.cancel();
				orderTimer = null;
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 创建finish定时器
	 */
	private void createFinishTimeTask() {
		if (finishOrderTask == null) {
			finishOrderTask = new TimerTask() {
				@Override
				public void run() {
					// The Timer thread only posts message 3; the handler, built on the main thread
					// in onCreate, changes the button on the UI thread.
					handler.sendEmptyMessage(3);
				}
			};
		}
		if (finishOrderTimer == null) {
			finishOrderTimer = new Timer();
			// The first check comes 3 s after scheduling, then one every 15 s.
			finishOrderTimer.schedule(finishOrderTask, 3000, 15000);
		}
	}
	
	/**
	 * 停止定时器
	 */
	private void stopFinishTimeTask() {
		if (finishOrderTask != null) {
			try {
				finishOrderTask.cancel();
				finishOrderTask = null;
			} catch (Exception e) {
			}
		}
		if (finishOrderTimer != null) {
			try {
				finishOrderTimer.cancel();
				finishOrderTimer = null;
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// onResume follows onRestart, and its calls find the fields already set and create
		// nothing.
		createTimeTask();
		createFinishTimeTask();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the polling that onPause stopped.
		createTimeTask();
		createFinishTimeTask();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		stopTimeTask();
		stopFinishTimeTask();
		// The alarm sound stops whenever the screen leaves the foreground. A player that has not
		// played is left as it is: stop() before prepare() would put it in its error state.
		if (player.isPlaying()) {
			player.stop();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		stopTimeTask();
		stopFinishTimeTask();
		// Repeats onPause's cleanup; the stop methods do nothing once the fields are null.
		if (player.isPlaying()) {
			player.stop();
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();	
		stopTimeTask();	
		stopFinishTimeTask();
		// The player is stopped but not released here.
		if (player.isPlaying()) {
			player.stop();
		}
	}
	
	/**
	 * Returns the instance last stored by onCreate; onDestroy does not clear it.
	 */
	public static HaveOrdersActivity getInstance() {
		return haveOrdersActivity;
	}
	
	@Override
	public void excute(BusinessEntity entity) {	
		// Handles replies delivered to this screen; codes other than the two below are ignored.
		if (entity.getCode().equals("FinishOrderdone")) {	//完成订单接口请求成功
			//打开评分界面，并传值
			Intent intent=new Intent(HaveOrdersActivity.this, EvaluationActivity.class);		
			Bundle bundle=new Bundle();
			bundle.putSerializable("tabOrder", tabOrder);
			// putExtras merges each bundle into the intent's extras, so the target receives both
			// "tabOrder" and "pattern".
			intent.putExtras(bundle);
			Bundle bundle2=new Bundle();
			bundle2.putSerializable("pattern", pattern);
			intent.putExtras(bundle2);
			startActivity(intent);
			finish();	
		}
		//查询订单详情接口
		else if (entity.getCode().equals("QueryOrderDetaildone") && entity.getMark().equals("342")) {
			// The refreshed order replaces tabOrder, so the finish request and the evaluation
			// screen use the server copy. pattern still holds the one from the original intent.
			tabOrder=gson.fromJson(entity.getJsons().get(0), TabOrder.class);
			if (tabOrder!=null) {
				AlertDialog.Builder b=new AlertDialog.Builder(HaveOrdersActivity.this);
				b.setTitle("是否完成服务");
				b.setPositiveButton("是", new DialogInterface.OnClickListener() {					
					public void onClick(DialogInterface dialog, int which) {
						TabOrder tmpOrder=new TabOrder();
						tmpOrder.setOrderId(tabOrder.getOrderId());
						// Only the order id is sent to finish the order.
						BusinessSender.finishOrder(tmpOrder);
					}
				});
				b.setNegativeButton("否", null);
				b.show();
			}

		}
	}
}
