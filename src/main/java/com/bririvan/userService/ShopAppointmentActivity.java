/*
 * Shows an order that is waiting for a shop to accept it, and leaves the screen once the order's
 * state changes. onResume and onRestart start a timer that sends an order-status query tagged
 * "340", and onPause, onStop and onDestroy stop it. Server replies come back through excute, which
 * matches each entity by code and mark. Some statuses stop polling and request the order details,
 * and the detail reply opens HaveOrdersActivity; other replies close the screen and broadcast
 * EXIT_TO_HOME. A static field exposes the live instance through getInstance.
 */
package com.bririvan.userService;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 店铺预约中，等待店铺接单
 */
public class ShopAppointmentActivity extends BaseActivity{
	private ImageView headBgIv;
	private Bitmap tmpBitmap;
	private ImageView backIv;
	private ImageView deleteIv;
	private TabOrder tabOrder;
	private Button appointmentBt;
	private TextView nameTv;
	private TabManicurePattern pattern;
	private SpannableString msp;
	private Handler handler;
	private ImageView waitShopIv;
	private Timer otherOrderTimer;
	private TimerTask otherOrderTask;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this instance, so an
	 * older instance's teardown cannot null a newer one.
	 */
	private static ShopAppointmentActivity shopAppointmentActivity;
	/**
	 * Read from the launching intent with a default of false, and passed on only by the "341"
	 * detail branch of excute.
	 */
	private boolean isBody;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		shopAppointmentActivity = this;
		super.onCreate(savedInstanceState);
		TcpClient.sendMsg("ping");
		isBody = getIntent().getBooleanExtra("isBody", false);
		// The intent must carry a TabOrder under "tabOrder", because its pattern is read straight
		// away and is used again for the header image and the name.
		tabOrder = (TabOrder) getIntent().getSerializableExtra("tabOrder");
		pattern = tabOrder.getPattern();
		setContentView(R.layout.shop_appointment);
		headBgIv = (ImageView) this.findViewById(R.id.head_bg_iv);
		appointmentBt = (Button) this.findViewById(R.id.appointment_bt);
		backIv = (ImageView) this.findViewById(R.id.back_iv);
		deleteIv = (ImageView) this.findViewById(R.id.delete_iv);
		nameTv = (TextView) this.findViewById(R.id.name_tv);
		waitShopIv = (ImageView) this.findViewById(R.id.wait_shop_iv);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};

		// The header is sized square to the screen width, but the requested image size is capped
		// at 400. For example, a 1080 px screen gives a 1080x1080 view and a 400w_400h request,
		// while a 360 px screen requests 360w_360h.
		int w = ScreenSizeBean.getInstance().getScreenW();
		RelativeLayout.LayoutParams h = new RelativeLayout.LayoutParams(w, w);
		headBgIv.setLayoutParams(h);
		w =w > 400 ? 400 :w;
		// The whole size suffix is appended to the pattern's image URL and passed through
		// Uri.encode, which percent-escapes characters such as "@" and "|", before the host prefix
		// is added.
		String encodedUrl = Uri.encode(tabOrder.getPattern().getImageUrl()+ "@" + w + "w_" + w + "h_1e|0-0-"+w+"-"+w+"a.jpg");
		encodedUrl = "http://img.example/" + encodedUrl;
		Picasso.with(this).load(encodedUrl).placeholder(R.drawable.bg_pic).into(headBgIv);


		nameTv.setText(tabOrder.getPattern().getPatternName());
		backIv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				Intent intent=new Intent(EXIT_TO_HOME);
				sendBroadcast(intent);
			}
		});
		deleteIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(ShopAppointmentActivity.this);
				b.setTitle("取消订单");
				b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the order id is copied into a fresh TabOrder for the cancel
						// request; mark "388" routes the reply to the last two branches of excute.
						TabOrder to = new TabOrder();
						to.setOrderId(tabOrder.getOrderId());
						BusinessSender.cancelAssignOrder(to,"388");
					}
				});
				b.setNegativeButton("返回", null);
				b.show();
			}
		});
		appointmentBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				Intent intent=new Intent(EXIT_TO_HOME);
				sendBroadcast(intent);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		Intent intent=new Intent(EXIT_TO_HOME);
		sendBroadcast(intent);
		super.onBackPressed();
	}
	
	/**
	 * @Description 定时查询订单状态
	 */
	private void createTimeTask() {
		// Null checks keep one task and one timer, even though onRestart and onResume are both
		// called when the activity comes back.
		if (otherOrderTask == null) {
			otherOrderTask = new TimerTask() {
				@Override
				public void run() {
					TabOrder to = new TabOrder();
					to.setOrderId(tabOrder.getOrderId());
					BusinessSender.queryOrderStatus(to,"340");
				}
			};
		}
		if (otherOrderTimer == null) {
			otherOrderTimer = new Timer();
			// The first query runs after 3000 ms and then every 5000 ms, on the Timer's own thread
			// rather than the UI thread.
			otherOrderTimer.schedule(otherOrderTask, 3000, 5000);
		}
	}
	
	/**
	 * @Description 停止定时任务
	 */
	private void stopTimeTask() {
		if (otherOrderTask != null) {
			try {
				// The fields are nulled after cancel because a cancelled TimerTask or Timer cannot
				// be scheduled again, so createTimeTask must build new ones.
				otherOrderTask.cancel();
				otherOrderTask = null;
			} catch (Exception e) {
			}
		}
		if (otherOrderTimer != null) {
			try {
				otherOrderTimer.cancel();
				otherOrderTimer = null;
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		createTimeTask();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		createTimeTask();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		stopTimeTask();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopTimeTask();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shopAppointmentActivity == this) {
			shopAppointmentActivity = null;
		}
		stopTimeTask();
		if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
			tmpBitmap.recycle();
			tmpBitmap = null;
		}
		System.gc();
	}
	
	public static ShopAppointmentActivity getInstance(){
		return shopAppointmentActivity;
	}

	@Override
	public void excute(BusinessEntity entity) {
		//查询订单状态的定时器
		if(entity.getCode().equals("QueryOrderStatusdone")&&entity.getMark().equals("340")){
			TabOrder tabOrder = gson.fromJson(entity.getJsons().get(0), TabOrder.class);
			if (tabOrder != null) {
				// Status "F" or "S" stops polling and requests the details under mark "341".
				// Status "D" shows a toast and returns home. Any other status, like a null parse
				// result, leaves the timer polling.
				if("F".equals(tabOrder.getStatus())||"S".equals(tabOrder.getStatus())){
					stopTimeTask();
					BusinessSender.queryOrderDetail(tabOrder.getOrderId(),"341");
				}else if("D".equals(tabOrder.getStatus())){
					toastUtils.makeText("您的订单已被店商拒绝");
					finish();
					Intent intent=new Intent(EXIT_TO_HOME);
					sendBroadcast(intent);
				}
			}
		}
		//定时器任务查询订单详情后跳转页面
		else if (entity.getCode().equals("QueryOrderDetaildone") && entity.getMark().equals("341")) {
			TabOrder tabOrder = gson.fromJson(entity.getJsons().get(0), TabOrder.class);
			if (tabOrder != null) {
				tabOrder.setEmployee(tabOrder.getEmployee());
				Intent intent = new Intent(ShopAppointmentActivity.this,HaveOrdersActivity.class);
				intent.putExtra("status", tabOrder.getStatus());
				intent.putExtra("isBody", isBody);
				Bundle bundle1 = new Bundle();
				bundle1.putSerializable("tabOrder", tabOrder);
				intent.putExtras(bundle1);
				startActivity(intent);
				finish();
			}
		}
		
		// Status replies tagged "383" stop polling in the same way for "F" or "S", but they
		// request details under "336", and that detail branch does not forward isBody.
		if(entity.getCode().equals("QueryOrderStatusdone")&&entity.getMark().equals("383")){
			TabOrder tabOrder = gson.fromJson(entity.getJsons().get(0), TabOrder.class);
			if (tabOrder != null) {
				if("F".equals(tabOrder.getStatus())||"S".equals(tabOrder.getStatus())){
					stopTimeTask();
					BusinessSender.queryOrderDetail(tabOrder.getOrderId(),"336");
				}
			}
		}
		
		if (entity.getCode().equals("QueryOrderDetaildone") && entity.getMark().equals("336")) {
			TabOrder tabOrder = gson.fromJson(entity.getJsons().get(0), TabOrder.class);
			if (tabOrder != null) {
				tabOrder.setEmployee(tabOrder.getEmployee());
				Intent intent = new Intent(ShopAppointmentActivity.this,HaveOrdersActivity.class);
				intent.putExtra("status", tabOrder.getStatus());
				Bundle bundle1 = new Bundle();
				bundle1.putSerializable("tabOrder", tabOrder);
				intent.putExtras(bundle1);
				startActivity(intent);
				finish();
			}
		}

		// A cancel confirmation and a "Robbed" reply with mark "388" both close this screen and
		// broadcast EXIT_TO_HOME, each with its own toast.
		if (entity.getCode().equals("CancelAssignOrderdone") && entity.getMark().equals("388")) {
			toastUtils.makeText("取消订单成功");
			finish();
			Intent intent=new Intent(EXIT_TO_HOME);
			sendBroadcast(intent);
		} else if (entity.getCode().equals("Robbed") && entity.getMark().equals("388") ) {
			toastUtils.makeText("订单已被店铺接受");
			finish();
			Intent intent=new Intent(EXIT_TO_HOME);
			sendBroadcast(intent);
		}
	}
}
