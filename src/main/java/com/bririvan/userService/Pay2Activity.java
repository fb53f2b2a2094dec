/*
 * Pays for an order through a chosen channel, or cancels it, and polls the server until the
 * payment is confirmed. Tapping a method row sets currentPayMethod, and the confirm button sends a
 * payment request. On PayOrderdone, excute stores the charge's orderNo, starts a payment activity
 * for result and schedules a one-second status poll. The poll stops and the app moves to
 * ShopAppointmentActivity only when the server status, its type and the result from
 * onActivityResult all report success. Failed payments and order cancels are reported with their
 * own marks.
 */
package com.bririvan.userService;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabUserPayment;

import java.util.Timer;
import java.util.TimerTask;

public class Pay2Activity extends BaseActivity {
	
	/**
	 * The first entry is appended to the app's own package name in excute to build the component
	 * that receives the charge.
	 */
	private String[] payway = new String[]{".wxapi.WXPayEntryActivity",
            "com.alipay.sdk.app.H5PayActivity"};

    private TextView titleTv;
    private ImageView titleIv;
    private TextView payUsernameTv;
    private TextView payRechargeTv;
    private RelativeLayout payMethodLayout1;
    private RelativeLayout payMethodLayout2;
    private ImageView payMethodCheckIv1;
    private ImageView payMethodCheckIv2;
    private TextView titleEndTv;
    private Button finishBt;
    /**
     * Empty until a method row is tapped. The confirm button will not proceed while it is empty,
     * and showMsg and excute compare it with the channel constants.
     */
    private String currentPayMethod = "";
    
    private static Pay2Activity pay2Activity;
    private ImageView readIv;
    private TextView readTv;
    /**
     * 聚合支付 UPMP 的渠道标识为："upmp"
     */
    private static final String CHANNEL_UPMP = "upmp";

    private static final String CHANNEL_BFB = "bfb";

    /**
     * 微信支付的渠道标识为："wx"
     */
    private static final String CHANNEL_WECHAT = "wx";

    /**
     * 支付宝支付的渠道为："alipay"
     */
    private static final String CHANNEL_ALIPAY = "alipay";

    /**
     * 京东的渠道为："jdpay_wap"
     */
    private static final String CHANNEL_JDPAY_WAP = "jdpay_wap";

    private static final String URL = "YOUR-URL";

    /**
     * Request code passed to startActivityForResult in excute and checked in onActivityResult.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;

    /**
     * Payment outcome read from the returning activity's extras; the poll handler needs it to
     * equal "success" before treating the payment as done, and showMsg picks its text from it.
     */
    private String result;
    
    /**
     * Order amount in yuan from the Intent, or -1 when the extra is missing.
     */
    private float amount;
    
	private String orderId;
	private String patternName;
	private String orderDate;
	/**
	 * Filled from the charge's orderNo in excute; it stays empty until then.
	 */
	private String paymentId = "";
	
	private TabOrder tabOrder;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		pay2Activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_2);
		
		titleTv = (TextView)findViewById(R.id.title_tv);
		titleEndTv = (TextView)findViewById(R.id.title_end_tv);
		titleIv = (ImageView)findViewById(R.id.title_iv);
		payUsernameTv = (TextView)findViewById(R.id.pay_username_tv);
		payRechargeTv = (TextView)findViewById(R.id.pay_recharge_tv);
		payMethodLayout1 = (RelativeLayout)findViewById(R.id.pay_method1_layout);
		payMethodLayout2 = (RelativeLayout)findViewById(R.id.pay_method2_layout);
		payMethodCheckIv1 = (ImageView)findViewById(R.id.pay_method1_check_iv);
		payMethodCheckIv2 = (ImageView)findViewById(R.id.pay_method2_check_iv);
		readIv = (ImageView)findViewById(R.id.read_iv);
        readTv = (TextView)findViewById(R.id.read_tv);
		finishBt = (Button)findViewById(R.id.finish_bt);
		
		orderId = getIntent().getStringExtra("orderId");
		patternName = getIntent().getStringExtra("patternName");
		orderDate = getIntent().getStringExtra("orderDate");
		amount = getIntent().getFloatExtra("amount", -1);
		tabOrder = (TabOrder)getIntent().getSerializableExtra("tabOrder");
		
		
		titleIv.setImageResource(R.drawable.top_bnt_back);
		titleTv.setText("立即支付");
		titleEndTv.setText("取消订单");
		payUsernameTv.setText("支付帐号"+ "\t\t" +sp.getString("username", ""));
        // The amount is printed by float-to-string conversion, so 12.5 shows as "12.5" and a whole
        // value such as 30 as "30.0".
        payRechargeTv.setText(Html.fromHtml("支付金额" + "\t\t" +"<font color = '#fd78ad'>"+amount+"</font>元"));
        
        // The two method rows act as a radio pair: each one marks its own check image selected,
        // clears the other and stores its channel.
        payMethodLayout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				payMethodCheckIv1.setImageResource(R.drawable.pay_selected);
				payMethodCheckIv2.setImageResource(R.drawable.pay_no_selected);
				currentPayMethod = CHANNEL_ALIPAY;
			}
		});
        
        payMethodLayout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				payMethodCheckIv1.setImageResource(R.drawable.pay_no_selected);
				payMethodCheckIv2.setImageResource(R.drawable.pay_selected);
				currentPayMethod = CHANNEL_WECHAT;
			}
		});
        
        finishBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no channel chosen, only a toast appears; otherwise a confirmation dialog is
				// shown before anything is sent.
				if(currentPayMethod == null || "".equals(currentPayMethod)) {
					toastUtils.makeText("请选择支付方式");
				} else {
					android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(Pay2Activity.this);
					b.setTitle("确认支付");
					b.setMessage("是否确认支付？");
					b.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							 // The request carries the user id from preferences (null if absent),
							 // channel, order id, amount, subject and body; 12.5 yuan becomes
							 // Math.round(1250.0) = 1250, and the reply reaches excute as
							 // PayOrderdone.
							 TabUserPayment tabUserPayment = new TabUserPayment();
					        tabUserPayment.setUserId(sp.getString("UserId", null));
					        tabUserPayment.setChannel(currentPayMethod);
					        tabUserPayment.setApp("android");
					        tabUserPayment.setOrderId(orderId);
					        // amount is in yuan; the payment amount is sent in fen
					        tabUserPayment.setAmount(Math.round(amount*100));
					        tabUserPayment.setType("1");
					        tabUserPayment.setSubject(patternName);
					        tabUserPayment.setBody(orderDate);
					        BusinessSender.payOrder(tabUserPayment, "407");
						}
					});
					
					b.setNegativeButton("取消", null);
					
					b.show();
				}
				
			}
		});
        
        titleEndTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(Pay2Activity.this);
				b.setTitle("取消订单");
				b.setPositiveButton("取消订单", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(android.content.DialogInterface dialog,int which) {
						
						// Only the id of the passed TabOrder is sent; the reply with mark "411"
						// makes excute broadcast EXIT_TO_HOME and close this screen.
						TabOrder to = new TabOrder();
						to.setOrderId(tabOrder.getOrderId());
						BusinessSender.cancelAssignOrder(to, "411");
					}
				});
				
				b.setNegativeButton("返回", null);
				
				b.show();
			}
		});
        
        titleIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The poll task and timer are cancelled before finishing, so no status requests
				// keep running after the user leaves this way.
				if(task != null) {
					task.cancel();
				}
				
				if(timer != null) {
					timer.cancel();
				}
				Pay2Activity.this.finish();
			}
		});
	};
	
	/**
	 * Returning true for the release of KEYCODE_BACK keeps it from the default handling, so the
	 * back key does not close this screen; the title's back image finishes it instead.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		System.out.println("111111111111");
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_UP) {
            return true;
        }
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Null when no instance is live; onDestroy clears it only if it still refers to this instance.
	 */
	public static Pay2Activity getInstance() {
		return pay2Activity;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return is inspected; any outcome other than "success" opens the dialog
		// built by showMsg.
		if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - 支付成功
                 * "fail"    - 支付失败
                 * "cancel"  - 取消支付
                 * "invalid" - 支付客户端未安装
                 */
                if(!"success".equals(result)) {
                	String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                	showMsg(errorMsg);
                }
            }
        }		
	}

	/**
	 * Picks the dialog text from result and, for "invalid", from the chosen channel; any other
	 * result leaves the text empty. Confirming sends paymentId and result with mark "410", whose
	 * reply in excute leaves the screen unless the channel is WeChat.
	 */
	public void showMsg(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        String title = "";
        
        if("fail".equals(result)) {
        	title = "您支付失败";
        } else if("cancel".equals(result)) {
        	title = "您取消了支付";
        } else if("invalid".equals(result)) {
        	if(currentPayMethod.equals(CHANNEL_WECHAT)) {
        		title = "您没有安装微信";
        	} else if(currentPayMethod.equals(CHANNEL_ALIPAY)) {
        		title = "您没有安装支付宝";
        	}
        }
        builder.setMessage(title);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TabUserPayment tabUserPayment = new TabUserPayment();
                tabUserPayment.setPaymentId(paymentId);
                tabUserPayment.setResponse(result);
                BusinessSender.cancelPayment(tabUserPayment, "410");
            }
        });
        builder.create().show();
    }

	@Override
	public void excute(BusinessEntity entity) {
		
		if("PayOrderdone".equals(entity.getCode())) {
			
			// The first JSON string of the entity is the charge object; its orderNo becomes
			// paymentId, the id that later polls and cancel reports use.
			String charge = entity.getJsons().get(0);
			
			 JsonParser parser = new JsonParser();
             JsonElement element = parser.parse(charge);
             paymentId = element.getAsJsonObject().get("orderNo").getAsString();
			
			Intent intent = new Intent();
			String packageName = getPackageName();
			ComponentName componentName = new ComponentName(packageName, packageName+payway[0]);
			intent.setComponent(componentName);
			// The charge is passed to the started activity unchanged under this extra key, and its
			// result returns to onActivityResult with REQUEST_CODE_PAYMENT.
			intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
			startActivityForResult(intent, REQUEST_CODE_PAYMENT);
			
			task = new TimerTask() {
				
				@Override
				public void run() {
					TabUserPayment payment = new TabUserPayment();
					payment.setPaymentId(paymentId);
					BusinessSender.loadPaymentStatus(payment, "408");
				}
			};
			// Polling starts 3000 ms after launch and repeats every 1000 ms on the Timer's
			// background thread until it is cancelled; each run sends a status request with mark
			// "408".
			timer.schedule(task, 3000, 1000);
		} else if("LoadPaymentdone".equals(entity.getCode())&&entity.getMark().equals("408")) {
			
			// The first JSON string is the payment status and the second is its type.
			String status = entity.getJsons().get(0);
			
			String type = entity.getJsons().get(1);
			
			// Success needs all three at once: type "1", a local result of "success" and server
			// status "O". Until they all hold, the poll keeps running.
			if("1".equals(type)&&"success".equals(result)&&"O".equals(status)) {
				if(task != null) {
    				task.cancel();
    			}
    			if(timer != null) {
    				timer.cancel();
    			}
				toastUtils.makeText("支付成功");
				Intent intent = new Intent(this, ShopAppointmentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("tabOrder", tabOrder);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
			
		} else if("LoadPaymentdone".equals(entity.getCode())&&entity.getMark().equals("410")) {
			// After a reported failure, WeChat payments stay on this screen; any other channel
			// broadcasts EXIT_TO_HOME and closes it.
			if(!currentPayMethod.equals(CHANNEL_WECHAT)) {
				Intent intent = new Intent(BaseActivity.EXIT_TO_HOME);
				sendBroadcast(intent);
				finish();
			}
		} else if(entity.getCode().equals("CancelAssignOrderdone")&&entity.getMark().equals("411")) {
    		toastUtils.makeText("订单已被取消");
    		
    		Intent intent = new Intent(BaseActivity.EXIT_TO_HOME);
            sendBroadcast(intent);
            
    		finish();
    	}
		
	}
	
	/**
	 * Created in excute each time a charge arrives; cancelled on the title back tap, on success
	 * and in onDestroy.
	 */
	private TimerTask task;
	/**
	 * One Timer per activity instance; its tasks run on its own background thread, so the status
	 * requests are sent off the UI thread.
	 */
	private final Timer timer = new Timer();
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pay2Activity == this) {
			pay2Activity = null;
		}
		// Cancelling both the task and the timer here stops polling once the screen is gone.
		if(task != null) {
			task.cancel();
		}
		if(timer != null) {
			timer.cancel();
		}
	}
}
