/*
 * Lets the user set or change a wallet password, with an SMS code sent to the phone number stored
 * under "username". onCreate asks for the user's data with mark "404". The reply in excute records
 * the card's current password and, when one exists, shows the old-password field. The code button
 * runs a background thread that sends the SMS, keeps the returned value in valid, and drives a
 * countdown through handler messages 0, 1 and 2 on the main thread. Save checks the fields in a
 * fixed order and then sends the change with mark "405", whose replies excute turns into toasts.
 */
package com.bririvan.userService;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvan.userService.util.CheckUtil;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.bririvan.userService.util.sendSMS;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabUser;
import com.mq.db.module.TabUserCard;

import java.io.IOException;

/**
 * 客户端钱包密码
 */
public class ConfigWalletPasswordActivity extends BaseActivity {
	private TextView titleTv, oldPasswordTitleTv;

	private EditText oldPasswordEt, newPasswordEt, newTwoPasswordEt, codeEt;

	private Button codeBt;
	private Button saveBt;
	
	private ImageView titleIv;

	/**
	 * Countdown value shared by the sender thread, which reads it, and the handler, which shows
	 * and decrements it. Each click resets it to 60.
	 */
	private int second;

	private Handler handler;
	
	private String currentPassword;
	/**
	 * Value returned by the last sendSMS.sendMsg call. It is static, so it outlives this instance
	 * and is shared by all of them. Save compares the typed code with it.
	 */
	private static String valid = "";
	
	/**
	 * Keeps the countdown loop running. Only the sender thread sets it to false, once second has
	 * dropped to 1.
	 */
	private boolean isRun;
	
	private TabUser tabUser;

	/**
	 * Latest instance created, handed out by getInstance and cleared in onDestroy.
	 */
	private static ConfigWalletPasswordActivity configWalletPasswordActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheckUtil.check();
		configWalletPasswordActivity = this;
		isCanClickList = true;
		TcpClient.sendMsg("ping");
		setContentView(R.layout.config_wallet_password);
		initWidget();

		titleIv.setImageResource(R.drawable.top_bnt_back);
		titleTv.setText("设置钱包密码");

		codeBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code is sent from the countdown thread, off the main thread. The button is off
				// meanwhile, and handler message 0 turns it back on if sending fails.
				codeBt.setEnabled(false);
				codeBt.setBackgroundResource(R.drawable.btn_coupon_gone);
				isRun = true;
				second = 60;
				// Read at click time and captured for the thread, so a later change to the
				// preference does not affect this send.
				final String phone = sp.getString("username", null);
				// 创建线程
				new Thread() {
					public void run() {
						try {
							valid = sendSMS.sendMsg("【示例】", phone);
						} catch (IOException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									toastUtils.makeText("获取验证码失败，请重试");
								}
							});
							handler.sendEmptyMessage(0);
							return;
						}
						handler.sendEmptyMessage(2); // 提示正在获取验证码
						// Trace: second starts at 60, and each pass posts message 1, which shows
						// "60秒" and then decrements. After "2秒" the value is 1, so the next pass
						// posts 0 and the button resets. That gives roughly 59 one-second ticks,
						// since the check and the decrement run on different threads.
						while (isRun) {
							if (second <= 1) {
								// 跳出循环
								isRun = false;
								// 发消息，更改text中的内容
								handler.sendEmptyMessage(0);
							} else {
								// 继续循环
								handler.sendEmptyMessage(1);
							}
							// 线程延迟1s
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					};
				}.start();
			}
		});

		// Created with no Looper argument, so it binds to the main thread running onCreate and its
		// button updates happen there. It is assigned before the user can click, so the thread
		// always finds it set.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					codeBt.setEnabled(true);
					codeBt.setBackgroundResource(R.drawable.btn_coupon);
					codeBt.setText("获取验证码");
				}
				// 改变Button上的text内容
				else if (msg.what == 1) {
					// Post-decrement shows the current count first, then lowers it for the
					// thread's next check.
					codeBt.setText(String.valueOf(second--) + "秒");
				} else if (msg.what == 2) {
					toastUtils.makeText("正在获取验证码，请等候...");
				}
			}
		};

		titleIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		saveBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The old password is required only when the loaded card has a non-empty password.
				// Until the "404" reply arrives, currentPassword is null and this check is
				// skipped.
				if (currentPassword != null && !"".equals(currentPassword)
						&& "".equals(oldPasswordEt.getText().toString())) {
					toastUtils.makeText("旧密码不能为空");
					return;
				}

				if ("".equals(newPasswordEt.getText().toString())) {
					toastUtils.makeText("新密码不能为空");
				} else if ("".equals(newTwoPasswordEt.getText().toString())) {
					toastUtils.makeText("重复新密码不能为空");
				} else {
					// Length is checked before equality, and the SMS code is checked last, so each
					// failure shows only the first problem found.
					if (newPasswordEt.getText().toString().length() != 6) {
						toastUtils.makeText("新密码长度必须是6位");
					} else if (newTwoPasswordEt.getText().toString().length() != 6) {
						toastUtils.makeText("重复新密码长度必须是6位");
					} else if (!newPasswordEt.getText().toString()
							.equals(newTwoPasswordEt.getText().toString())) {
						toastUtils.makeText("两次新密码不一致");
					} else if ("".equals(codeEt.getText().toString())) {
						toastUtils.makeText("验证码不能为空");
					} else if (!codeEt.getText().toString().equals(valid)) {
						toastUtils.makeText("验证码错误");
					} else {
						// The card id is copied only when the loaded user has a card, otherwise it
						// is left unset. The user id and phone come from preferences and may be
						// null.
						TabUserCard tabUserCard = new TabUserCard();
						if (tabUser != null && tabUser.getCard() != null) {
							tabUserCard
									.setCardId(tabUser.getCard().getCardId());
						}
						tabUserCard.setUserId(sp.getString("UserId", null));
						tabUserCard.setPhone(sp.getString("username", null));
						tabUserCard.setOldPassword(oldPasswordEt.getText()
								.toString());
						tabUserCard.setPassword(newPasswordEt.getText()
								.toString());
						// The outcome comes back to excute with mark "405": success finishes, and
						// the other codes only show a toast.
						BusinessSender.changePassword(tabUserCard, "405");
					}
				}
			}
		});

		// Sent last, after the widgets exist, because the reply shows or hides oldPasswordEt.
		BusinessSender.loadUserInfo(sp.getString("UserId", null), "404");
	}

	private void initWidget() {
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleIv = (ImageView) findViewById(R.id.title_iv);
		oldPasswordEt = (EditText) findViewById(R.id.old_password_et);
		newPasswordEt = (EditText) findViewById(R.id.new_password_et);
		newTwoPasswordEt = (EditText) findViewById(R.id.new_two_password_et);
		oldPasswordTitleTv = (TextView) findViewById(R.id.old_password_title_tv);
		codeEt = (EditText) findViewById(R.id.code_et);
		codeBt = (Button) findViewById(R.id.code_bt);
		saveBt = (Button) findViewById(R.id.save_bt);
	}

	@Override
	public void excute(BusinessEntity entity) {
		// Each reply is matched on its code and mark together, and pairs not listed here are
		// ignored.
		if ("UserInfodone".equals(entity.getCode())
				&& "404".equals(entity.getMark())) {
			// Only the first JSON element is parsed.
			tabUser = gson.fromJson(entity.getJsons().get(0),
					TabUser.class);
			if (tabUser != null) {
				if (tabUser.getCard() != null) {
					currentPassword = tabUser.getCard().getPassword();
				}
				// If the card is missing, currentPassword keeps its earlier value.
				if (currentPassword != null && !"".equals(currentPassword)) {
					oldPasswordTitleTv.setVisibility(View.VISIBLE);
					oldPasswordEt.setVisibility(View.VISIBLE);
				}
			}
		} else if ("LoadUserCarddone".equals(entity.getCode())
				&& "405".equals(entity.getMark())) {
			toastUtils.makeText("密码修改成功");
			finish();
		} else if ("passwordError".equals(entity.getCode())
				&& "405".equals(entity.getMark())) {
			toastUtils.makeText("旧密码错误");
		} else if ("LoadUserCardError".equals(entity.getCode())
				&& "405".equals(entity.getMark())) {
			toastUtils.makeText("密码修改失败");
		}
	}

	/**
	 * Returns null after the registered instance has been destroyed.
	 */
	public static ConfigWalletPasswordActivity getInstance() {
		return configWalletPasswordActivity;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the reference only if it still points here, so destroying an older instance
		// leaves a newer one registered.
		if (configWalletPasswordActivity == this) {
			configWalletPasswordActivity = null;
		}
	}
}
