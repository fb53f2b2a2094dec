/*
 * Runs a recharge screen: it shows the user's wallet balance and the chosen package, lets the user
 * pick one of two payment channels, and after confirmation sends a payment request through
 * BusinessSender. Replies come back through excute, matched by a code and by the mark passed with
 * each request. The charge reply launches a payment activity and starts a timer that polls the
 * payment status. The outcome that onActivityResult stores in result decides whether a polled
 * status ends the flow, which then reloads user info, broadcasts the new balance and closes the
 * screen.
 */
package com.bririvan.userService;

import android.app.Activity;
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
import com.mq.db.module.DictPackage;
import com.mq.db.module.TabUser;
import com.mq.db.module.TabUserPayment;

import java.util.Timer;
import java.util.TimerTask;

public class PayActivity extends BaseActivity {
	private TextView payUsernameTv;
	private TextView payWalletTv;
	private TextView payRechargeTv;
	private TextView payGaveTv;
	private RelativeLayout payMethodLayout1;
	private RelativeLayout payMethodLayout2;
	private ImageView payMethodCheckIv1;
	private ImageView payMethodCheckIv2;
	private ImageView readIv;
	private TextView readTv;
	private Button finishBt;
	private String balance;
	private DictPackage dictPackage;

	private TextView titleTv;
	private ImageView titleIv;
	/**
	 * Static handle to the live screen, set in onCreate and cleared in onDestroy only if it still
	 * points at this instance.
	 */
	private static PayActivity payActivity;
	private static final String CHANNEL_WECHAT = "wx";
	private static final String CHANNEL_ALIPAY = "alipay";
	private static final String CHANNEL_BFB = "bfb";
	
	private static final String CHANNEL_JDPAY_WAP = "jdpay_wap";
	private static final String CHANNEL_UPMP = "upmp";

	private static final int REQUEST_CODE_PAYMENT = 1;
	private static final String URL = "YOUR-URL";

	/**
	 * Only payway[0] is read; it is appended to the app's package name to build the component
	 * started for payment.
	 */
	private String[] payway = { ".wxapi.WXPayEntryActivity", "com.alipay.sdk.app.H5PayActivity" };
	/**
	 * Channel code set by the two method rows; an empty value means none was chosen, and the
	 * finish button then refuses to continue.
	 */
	private String currentPayMethod = "";
	/**
	 * Order number taken from the charge reply, then sent with every status poll and with the
	 * cancel request.
	 */
	private String paymentId = "";
	/**
	 * Outcome string from the payment activity, compared against success, fail, cancel and
	 * invalid.
	 */
	private String result;
	private TimerTask task;
	/**
	 * One timer shared by polling and every exit path; once a Java Timer is cancelled it cannot
	 * schedule tasks again.
	 */
	private final Timer timer = new Timer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so getInstance returns the most recently created instance
		// until it is destroyed.
		payActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleIv = (ImageView) findViewById(R.id.title_iv);
		payUsernameTv = (TextView) findViewById(R.id.pay_username_tv);
		payWalletTv = (TextView) findViewById(R.id.pay_wallet_tv);
		payRechargeTv = (TextView) findViewById(R.id.pay_recharge_tv);
		payGaveTv = (TextView) findViewById(R.id.pay_gave_tv);
		payMethodLayout1 = (RelativeLayout) findViewById(R.id.pay_method1_layout);
		payMethodLayout2 = (RelativeLayout) findViewById(R.id.pay_method2_layout);
		payMethodCheckIv1 = (ImageView) findViewById(R.id.pay_method1_check_iv);
		payMethodCheckIv2 = (ImageView) findViewById(R.id.pay_method2_check_iv);
		readIv = (ImageView) findViewById(R.id.read_iv);
		readTv = (TextView) findViewById(R.id.read_tv);
		finishBt = (Button) findViewById(R.id.finish_bt);

		balance = getIntent().getStringExtra("balance");
		dictPackage = (DictPackage) getIntent().getSerializableExtra("DictPackage");
		titleIv.setImageResource(R.drawable.top_bnt_back);
		titleTv.setText("立即充值");

		if (dictPackage != null && balance != null) {
			// With a balance extra of "1250" the wallet line reads 12.5 元, because the value is
			// divided by 100 as a float.
			payUsernameTv.setText("充值帐号\t\t" + sp.getString("username", ""));
			// balance is stored in cents
			payWalletTv.setText(Html.fromHtml("钱包余额\t\t<font color = '#fd78ad'>" + Float.valueOf(balance) / 100 + "</font>元"));
			payRechargeTv.setText(Html
					.fromHtml("充值金额\t\t<font color = '#fd78ad'>" + dictPackage.getAmount() + "</font>元"));
			payGaveTv.setText(Html.fromHtml(
					"赠送金额\t\t<font color = '#fd78ad'>" + dictPackage.getContent() + " " + dictPackage.getExtraContent() + "</font>"));
			readTv.setText(Html.fromHtml("阅读并同意<font color = '#6489d0'>《示例会员协议》</font>"));
		}

		payMethodLayout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payMethodCheckIv1.setImageResource(R.drawable.pay_selected);
				payMethodCheckIv2.setImageResource(R.drawable.pay_no_selected);
				// Row 1 selects the alipay channel and row 2 the wx channel; each click swaps the
				// two check images so only one row looks selected.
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
				if (currentPayMethod == null || "".equals(currentPayMethod)) {
					toastUtils.makeText("请选择支付方式");
				} else {
					AlertDialog.Builder b = new AlertDialog.Builder(PayActivity.this);
					b.setTitle("确认充值");
					b.setMessage("是否确认充值？");
					b.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							TabUserPayment tabUserPayment = new TabUserPayment();
							tabUserPayment.setUserId(sp.getString("UserId", null));
							tabUserPayment.setChannel(currentPayMethod);
							tabUserPayment.setApp("android");
							// The amount is truncated to whole units and then turned into cents,
							// so an amount of 30.5 becomes 30 and is sent as 3000.
							tabUserPayment.setAmount(dictPackage.getAmount().intValue()*100);
							tabUserPayment.setType("0");
							tabUserPayment.setPackageId(dictPackage.getPackageId());
							tabUserPayment.setSubject(dictPackage.getSubject());
							tabUserPayment.setBody(dictPackage.getBody());
							// The reply comes back to excute with the code RechargeCarddone and
							// carries the charge JSON.
							BusinessSender.rechargeCard(tabUserPayment, "398");
						}
					});
					b.setNegativeButton("取消", null);
					b.show();
				}
			}
		});

		// The title icon is the exit path, and it stops polling before the screen finishes.
		titleIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (task != null) {
					task.cancel();
				}
				if (timer != null) {
					timer.cancel();
				}
				finish();
			}
		});
	}

	/**
	 * Consuming the back key's release stops the system back action from closing the screen. Other
	 * keys, and the back press itself, go to the default handling.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		System.out.println("111111111111");
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	public static PayActivity getInstance() {
		return payActivity;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to the payment request is read; any result other than success
		// opens the message dialog.
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				result = data.getExtras().getString("pay_result");
				if (!"success".equals(result)) {
					String errorMsg = data.getExtras().getString("error_msg");
					showMsg(errorMsg);
				}
			}
		}
	}

	public void showMsg(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String str = "";
		if ("fail".equals(result)) {
			str = "您充值失败";
		} else if ("cancel".equals(result)) {
			str = "您取消了充值";
		} else if ("invalid".equals(result)) {
			// For invalid, the message depends on the selected channel; a result that matches none
			// of the cases leaves the message empty.
			if (currentPayMethod.equals(CHANNEL_WECHAT)) {
				str = "您没有安装微信";
			} else if (currentPayMethod.equals(CHANNEL_ALIPAY)) {
				str = "您没有安装支付宝";
			}
		}
		builder.setMessage(str);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming the dialog reports the payment id and the raw result with mark 401.
				TabUserPayment tabUserPayment = new TabUserPayment();
				tabUserPayment.setPaymentId(paymentId);
				tabUserPayment.setResponse(result);
				BusinessSender.cancelPayment(tabUserPayment, "401");
			}
		});
		builder.create().show();
	}

	@Override
	public void excute(BusinessEntity obj) {
		if ("RechargeCarddone".equals(obj.getCode())) {
			// The first JSON entry is the charge object. Its orderNo becomes paymentId before
			// polling starts, so every poll carries it.
			String charge = obj.getJsons().get(0);
			JsonParser parser = new JsonParser();
			JsonElement ele = parser.parse(charge);
			paymentId = ele.getAsJsonObject().get("orderNo").getAsString();

			Intent intent = new Intent();
			String packageName = getPackageName();
			ComponentName componentName = new ComponentName(packageName, packageName + payway[0]);
			intent.setComponent(componentName);
			intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
			startActivityForResult(intent, REQUEST_CODE_PAYMENT);

			// poll the payment status until it is confirmed
			task = new TimerTask() {
				@Override
				public void run() {
					TabUserPayment tabUserPayment = new TabUserPayment();
					tabUserPayment.setPaymentId(paymentId);
					BusinessSender.loadPaymentStatus(tabUserPayment, "399");
				}
			};
			// The first poll runs after 3000 ms, then one runs every 1000 ms until a success is
			// seen or the screen exits.
			timer.schedule(task, 3000, 1000);
		} else if ("LoadPaymentdone".equals(obj.getCode()) && obj.getMark().equals("399")) {
			String orderStatus = obj.getJsons().get(0);
			String type = obj.getJsons().get(1);
			// Polling stops only when type is "0", the payment activity reported success and the
			// order status is "O"; otherwise the timer keeps running.
			if ("0".equals(type)) {
				if ("success".equals(result) && "O".equals(orderStatus)) {
					if (task != null) {
						task.cancel();
					}
					if (timer != null) {
						timer.cancel();
					}
					toastUtils.makeText("支付成功");
					// The user info reply returns as UserInfodone with mark 400, which is handled
					// in the next branch.
					BusinessSender.loadUserInfo(sp.getString("UserId", null), "400");
				}
			}
		} else if ("UserInfodone".equals(obj.getCode()) && "400".equals(obj.getMark())) {
			// The refreshed card balance and member image are sent out as a PAY broadcast before
			// the screen closes.
			String userInfo = obj.getJsons().get(0);
			TabUser tabUser = gson.fromJson(userInfo, TabUser.class);
			Intent intent = new Intent(PAY);
			intent.putExtra("balance", tabUser.getCard().getBalance().toString());
			intent.putExtra("memberImg", tabUser.getCard().getMemberImg());
			sendBroadcast(intent);
			finish();
		} else if ("LoadPaymentdone".equals(obj.getCode())) {
			if (obj.getMark().equals("401")) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Checking first keeps a newer instance's handle in place when an older instance is
		// destroyed later.
		if (payActivity == this) {
			payActivity = null;
		}
		// Cancelling here stops polls from running after the screen is gone.
		if (task != null) {
			task.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
	}
}
