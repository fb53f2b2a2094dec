/*
 * Settings screen driven by the inherited preference store sp/editor: the "IsShield" flag sets the
 * push switch, cache clearing empties the app cache directory and ConstUtil.rootDir, and logout
 * removes the stored account keys. showSwitch and showCacheSize redraw the screen from current
 * state and are called again after each change. Password, question, feedback and about taps only
 * start other activities. A static reference is set in onCreate and cleared in onDestroy, and
 * getInstance exposes it.
 */
package com.bririvan.userService;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvan.userService.util.ConstUtil;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabDeviceToken;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;

/**
 * 设置：消息推送开关、清除缓存、钱包密码、常见问题、意见反馈、关于我们、退出登录
 */
public class ConfigActivity extends BaseActivity {

	private TextView titleTv;
	private ImageView titleIv;
	private ImageView messageSwitchIv;					//推送开关
	private TextView cacheTv;
	private TextView cacheNumTv;						//缓存大小
	private TextView passwordTv;
	private TextView questionTv;
	private TextView feedbackTv;
	private TextView aboutTv;
	private Button exitBt;								//退出登录
	/**
	 * Set before super.onCreate, so getInstance already returns this screen while creation runs.
	 */
	private static ConfigActivity configActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		configActivity = this;
		super.onCreate(savedInstanceState);
		TcpClient.sendMsg("ping");
		setContentView(R.layout.config);

		titleTv = (TextView) findViewById(R.id.title_tv);
		titleIv = (ImageView) findViewById(R.id.title_iv);
		messageSwitchIv = (ImageView) findViewById(R.id.message_switch_iv);
		cacheTv = (TextView) findViewById(R.id.cache_tv);
		cacheNumTv = (TextView) findViewById(R.id.cache_num_tv);
		passwordTv = (TextView) findViewById(R.id.password_tv);
		questionTv = (TextView) findViewById(R.id.question_tv);
		feedbackTv = (TextView) findViewById(R.id.feedback_tv);
		aboutTv = (TextView) findViewById(R.id.about_tv);
		exitBt = (Button) findViewById(R.id.exit_bt);

		//设置标题中的内容
		titleIv.setImageResource(R.drawable.top_bnt_back);
		titleTv.setText("设置");

		titleIv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		showSwitch();
		showCacheSize();

		//消息推送开关
		messageSwitchIv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A missing IsShield key counts as false, so push is on by default. Turning it off
				// asks the server to drop the token first. Turning it on commits the flag before
				// registerPush, which is declared outside this class.
				if (!sp.getBoolean("IsShield", false)) {
					unRegistDeviceToken();
					editor.putBoolean("IsShield", true);
					editor.commit();
					toastUtils.makeText("已关闭消息推送");
				} else {
					editor.putBoolean("IsShield", false);
					editor.commit();
					registerPush();
					toastUtils.makeText("已开启消息推送");
				}
				// Redraws the switch from the flag that was just committed, so the image always
				// follows the stored value.
				showSwitch();
			}
		});

		//清除缓存
		cacheTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the contents of the two directories are removed, so later writes still find
				// them. The size is recomputed afterwards, so the label shows whatever could not
				// be deleted, usually 0.00M.
				deleteFiles(getCacheDir());
				deleteFiles(new File(ConstUtil.rootDir));
				showCacheSize();
				toastUtils.makeText("缓存已清除");
			}
		});

		//钱包密码
		passwordTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ConfigActivity.this, ConfigWalletPasswordActivity.class);
				startActivity(intent);
			}
		});

		//常见问题
		questionTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ConfigActivity.this, InformationActivity.class);
				intent.putExtra("isInfo", 2);
				startActivity(intent);
			}
		});

		//意见反馈
		feedbackTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ConfigActivity.this, FeedbackActivity.class);
				startActivity(intent);
			}
		});

		//关于我们
		aboutTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ConfigActivity.this, AlertActivity.class);
				startActivity(intent);
			}
		});

		//退出登录：注销推送令牌，清除登录信息，MenuActivityGroup收到EXIT_LOGIN后打开RegisterActivity
		exitBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The token is unregistered only while push is on. When IsShield is true, it was
				// already unregistered when the switch was turned off.
				if (!sp.getBoolean("IsShield", false)) {
					unRegistDeviceToken();
					XGPushManager.registerPush(getApplicationContext(), "*");
				}
				// putString with null removes the key, so later getString calls get their default
				// back. IsShield is reset to false, so the next login starts with push on.
				editor.putString("valid", null);
				editor.putString("status", null);
				editor.putString("UserId", null);
				editor.putString("password", null);
				editor.putString("headImgUrl", null);
				editor.putString("imei", null);
				editor.putString("nickname", null);
				editor.putString("username", null);
				editor.putString("tabRole", null);
				editor.putString("ShopId", null);
				editor.putString("TypeId", null);
				editor.putString("EmployeeId", null);
				editor.putString("circleId", null);
				editor.putString("Role", null);
				editor.putString("DeviceToken", null);
				editor.putBoolean("IsShield", false);
				editor.commit();
				// Also drops the in-memory user held by the inherited bean, so the stored keys and
				// the bean agree.
				bean.setTabUser(null);

				Intent intent = new Intent(BaseActivity.EXIT_LOGIN);
				sendBroadcast(intent);
				finish();
			}
		});
	}

	/**
	 * 推送开关的图片
	 */
	private void showSwitch() {
		// IsShield true shows the off image, and false or missing shows the on image.
		if (sp.getBoolean("IsShield", false)) {
			messageSwitchIv.setImageResource(R.drawable.config_switch_off);
		} else {
			messageSwitchIv.setImageResource(R.drawable.config_switch_on);
		}
	}

	/**
	 * 缓存大小：应用的缓存目录和ConstUtil.rootDir
	 */
	private void showCacheSize() {
		// Both sizes are in bytes and are divided as floats. For example, 3,145,728 bytes becomes
		// 3145728/1024/1024 = 3.00, shown as 3.00M, and 524,288 bytes shows as 0.50M.
		long size = getFileSize(getCacheDir()) + getFileSize(new File(ConstUtil.rootDir));
		cacheNumTv.setText(String.format("%.2fM", size / 1024f / 1024f));
	}

	/**
	 * Counts bytes recursively. A null or missing path counts 0, a file counts its length, and a
	 * directory counts the sum of its children. A directory whose listFiles returns null adds
	 * nothing.
	 */
	private long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFileSize(f);
			}
		}
		return size;
	}

	/**
	 * 删除目录里的内容，目录本身保留
	 */
	private void deleteFiles(File dir) {
		// Returns without action on null or non-directory input. Subdirectories are emptied before
		// their own delete, because File.delete removes only empty directories. Failed deletes are
		// ignored.
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteFiles(f);
				}
				f.delete();
			}
		}
	}

	/**
	 * 通知服务器注销本机的推送令牌
	 */
	private void unRegistDeviceToken() {
		// Nothing is sent when no DeviceToken is stored. The request carries the token, device
		// type "A", type "U" and the stored UserId, which may be null.
		String token = sp.getString("DeviceToken", null);
		if (token != null) {
			TabDeviceToken deviceToken = new TabDeviceToken();
			deviceToken.setDeviceType("A");
			deviceToken.setToken(token);
			deviceToken.setUserId(sp.getString("UserId", null));
			deviceToken.setType("U");
			BusinessSender.unRegistDeviceToken(deviceToken);
		}
	}

	public static ConfigActivity getInstance() {
		return configActivity;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static only if it still points here, so a newer instance created before this
		// one is destroyed keeps its reference.
		if (configActivity == this) {
			configActivity = null;
		}
	}

	/**
	 * Server results are not used on this screen.
	 */
	@Override
	public void excute(BusinessEntity entity) {

	}
}
