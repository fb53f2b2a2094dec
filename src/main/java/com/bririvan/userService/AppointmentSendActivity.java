/*
 * Shows the waiting screen after an order is sent out, and lets the user raise the price or cancel
 * while the screen polls the order's status. onCreate reads the order and pattern from the intent
 * and starts two background loops: one feeds a rising viewer count through handler, and one
 * changes how fast the icon animation runs. It also starts the status poll, which the lifecycle
 * methods stop and start again. Server replies arrive in excute. A status of F or S stops polling
 * and asks for the order details, and the details reply opens HaveOrdersActivity and closes this
 * screen.
 */
package com.bririvan.userService;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 预约发单
 */
public class AppointmentSendActivity extends BaseActivity {
	/**
	 * Holds the most recently created instance; getInstance returns it until that
	 * instance is destroyed.
	 */
	private static AppointmentSendActivity appointmentSendActivity;
	private TextView titleTv;
	private Button cancelSendBt;
	private TextView sendNumTv;
	private TextView sendNumAddTv;
	private Button sendNumTenBt;

	private Button sendNumTwentyBt;
	private Button sendNumFiftyBt;
	private RelativeLayout sendNumIconLayout;
	private RelativeLayout sendNumPriceLayout;
	private TabOrder tabOrder;
	private TabManicurePattern pattern;
	private Timer orderTimer;

	private TimerTask orderTask;
	/**
	 * Both loop flags are cleared only in onDestroy, so each background loop ends within one sleep
	 * after the screen is destroyed.
	 */
	private boolean isRun = true;// 发单效果是否继续循环
	private boolean isShopLookCountRun = true;// 技师查看店铺线程是否继续

	private Handler handler;

	/**
	 * Starts at 0 and only the handler raises it, by 0 to 4 per message.
	 */
	private int shopLookCount;

	/**
	 * Running total of every raise sent, added on top of the opening amount; it is shown to the
	 * user only when a raise reply arrives.
	 */
	private float addPrice;// 加价

	/**
	 * Direction flag for the animation loop: true shortens the duration toward 500 ms, false
	 * lengthens it toward 1000 ms.
	 */
	private boolean isAddDuration;// 加速

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appointmentSendActivity = this;
		super.onCreate(savedInstanceState);
		TcpClient.sendMsg("ping");
		setContentView(R.layout.appointment_send);
		titleTv = (TextView) findViewById(R.id.title_tv);
		cancelSendBt = (Button) findViewById(R.id.cancel_send_bt);
		sendNumTv = (TextView) findViewById(R.id.send_num_tv);

		sendNumAddTv = (TextView) findViewById(R.id.send_num_add_tv);
		sendNumTenBt = (Button) findViewById(R.id.send_num_ten_bt);

		sendNumTwentyBt = (Button) findViewById(R.id.send_num_twenty_bt);
		sendNumFiftyBt = (Button) findViewById(R.id.send_num_fifty_bt);
		sendNumIconLayout = (RelativeLayout) findViewById(R.id.send_num_icon_layout);

		sendNumPriceLayout = (RelativeLayout) findViewById(R.id.send_num_price_layout);

		titleTv.setText("发单");

		tabOrder = (TabOrder) getIntent().getSerializableExtra("tabOrder");
		pattern = (TabManicurePattern) getIntent().getSerializableExtra(
				"pattern");

		// Orders marked FREE hide the price-raise block, so the raise buttons cannot be pressed
		// for them.
		if ("FREE".equals(tabOrder.getRemark())) {
			sendNumPriceLayout.setVisibility(View.GONE);
		}

		/**
		 * 店铺查看人数定时器
		 */
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The cap is checked before adding, so the count can pass 196: from 195, adding 4
				// gives 199, and then it stops growing.
				if (shopLookCount < 196) {
					shopLookCount += new Random().nextInt(5);
					sendNumTv.setText(shopLookCount + "");
				}
			}
		};
		// Posts one empty message every 1 to 3 seconds (1000 ms plus 0 to 1999 ms), so the text
		// view is changed only inside the handler created on the main thread.
		new Thread() {
			@Override
			public void run() {
				while (isShopLookCountRun) {
					handler.sendEmptyMessage(0);
					try {
						Thread.sleep(1000 + new Random().nextInt(2000));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
		// 加载动画
		final Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.diy_send_num);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		sendNumIconLayout.setAnimation(operatingAnim);

		// Every 2 s the duration moves 10 ms toward the current bound and then the direction
		// flips; a full sweep from 1000 to 500 takes 50 steps, about 100 seconds.
		new Thread() {
			@Override
			public void run() {
				while (isRun) {
					if (isAddDuration) {
						if (operatingAnim.getDuration() > 500) {
							operatingAnim
									.setDuration(operatingAnim.getDuration() - 10);
							sendNumIconLayout.setAnimation(operatingAnim);
						} else {
							isAddDuration = false;
						}
					} else {
						if (operatingAnim.getDuration() < 1000) {
							operatingAnim
									.setDuration(operatingAnim.getDuration() + 10);
							sendNumIconLayout.setAnimation(operatingAnim);
						} else {
							isAddDuration = true;
						}
					}

					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();

		// onResume calls createTimeTask again, but its null checks keep a second timer from
		// starting.
		createTimeTask();

		/**
		 * 取消发单
		 */
		cancelSendBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(
						AppointmentSendActivity.this);
				b.setTitle("是否取消发单");
				b.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Polling stops before the cancel request is sent; the screen
								// closes only when CancelAssignOrderdone comes back in excute.
								stopTimeTask();
								TabOrder to = new TabOrder();
								to.setOrderId(tabOrder.getOrderId());
								BusinessSender.cancelAssignOrder(to, null);
							}
						});

				b.setNegativeButton("否", null);
				b.show();
			}
		});

		sendNumTenBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh order carrying only the id and the new total is sent, tagged 344 so
				// excute can match the reply.
				TabOrder to = new TabOrder();
				to.setOrderId(tabOrder.getOrderId());
				// The request carries the amount the screen opened with, plus every raise so far
				// (addPrice, which grows right away) and this one, so a press made before the
				// previous reply arrives still adds to the price.
				to.setAmount(tabOrder.getAmount() + addPrice + 10f);
				BusinessSender.makeRobOrderOrder(to, "344");
				addPrice += 10f;
			}
		});

		sendNumTwentyBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TabOrder to = new TabOrder();
				to.setOrderId(tabOrder.getOrderId());
				// Example: opening amount 100 after one 10 raise sends 100 + 10 + 20 = 130, and
				// addPrice becomes 30.
				to.setAmount(tabOrder.getAmount() + addPrice + 20f);
				BusinessSender.makeRobOrderOrder(to, "344");
				addPrice += 20f;
			}
		});

		sendNumFiftyBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TabOrder to = new TabOrder();
				to.setOrderId(tabOrder.getOrderId());
				to.setAmount(tabOrder.getAmount() + addPrice + 50f);
				BusinessSender.makeRobOrderOrder(to, "344");
				addPrice += 50f;
			}
		});

	}

	public static AppointmentSendActivity getInstance() {
		return appointmentSendActivity;
	}

	/**
	 * 创建定时器
	 */
	private void createTimeTask() {
		// Existing task and timer objects are reused. stopTimeTask sets both to null, which is
		// what lets this method build and schedule new ones after a pause.
		if (orderTask == null) {
			orderTask = new TimerTask() {
				// The task keeps one TabOrder and sets the id again on each run before querying.
				TabOrder to = new TabOrder();

				@Override
				public void run() {
					to.setOrderId(tabOrder.getOrderId());
					BusinessSender.queryOrderStatus(to, null);
				}
			};
		}

		if (orderTimer == null) {
			orderTimer = new Timer();
			// The first status query runs after 3 s and then every 5 s, on the Timer's own
			// background thread.
			orderTimer.schedule(orderTask, 3000, 5000);
		}
	}

	/**
	 * 停止定时器
	 */
	private void stopTimeTask() {
		// Each field is set to null after cancelling because a cancelled java.util.Timer cannot
		// schedule tasks again; createTimeTask then builds new objects.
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

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart and onResume both call this, and onPause and onStop both stop it; the second
		// call in each pair finds the fields already set or already null.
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
		// The static field is cleared only if it still points at this instance, so a newer
		// instance created before this one is destroyed stays reachable.
		if (appointmentSendActivity == this) {
			appointmentSendActivity = null;
		}
		isRun = false;
		isShopLookCountRun = false;
		stopTimeTask();
	}

	@Override
	public void excute(BusinessEntity entity) {
		// Replies are matched by code, and some also by the mark string that was passed when the
		// request was sent.
		if (entity.getCode().equals("QueryOrderStatusdone")) {
			TabOrder tabOrder = gson.fromJson(entity.getJsons().get(0),
					TabOrder.class);
			// On status F or S, polling stops and the full details are requested once under mark
			// 336.
			if (tabOrder != null
					&& ("F".equals(tabOrder.getStatus()) || "S"
							.equals(tabOrder.getStatus()))) {// 抢单，派单成功
				stopTimeTask();
				BusinessSender
						.queryOrderDetail(tabOrder.getOrderId(), "336");
			}

		} else if (entity.getCode().equals("QueryOrderDetaildone")
				&& entity.getMark().equals("336")) {
			TabOrder tabOrder = gson.fromJson(entity.getJsons().get(0),
					TabOrder.class);
			if (tabOrder != null) {
				tabOrder.setEmployee(tabOrder.getEmployee());
				// The next screen receives the status, the order from the reply and the pattern
				// this screen was opened with.
				Intent intent = new Intent(this, HaveOrdersActivity.class);
				intent.putExtra("status", tabOrder.getStatus());
				Bundle bundle = new Bundle();
				bundle.putSerializable("tabOrder", tabOrder);
				intent.putExtras(bundle);
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable("pattern", pattern);
				intent.putExtras(bundle2);
				this.startActivity(intent);
				this.finish();
			}
		} else if (entity.getCode().equals("CancelAssignOrderdone")) {
			toastUtils.makeText("取消发单成功");
			finish();
		} else if (entity.getCode().equals("MakeRobOrderdone")
				&& entity.getMark().equals("344")) {
			TabOrder tmpOrder = gson.fromJson(entity.getJsons().get(0),
					TabOrder.class);
			// tabOrder keeps the amount the screen opened with, which the price buttons add to.
			if (tmpOrder != null) {
				// The label shows the running addPrice total, not an amount read from the reply.
				sendNumAddTv.setText("加价:\t\t\t"+ addPrice +"\t\t元");
			}
		}
	}
}
