/*
 * Runs the user center screen: it loads the user's profile, avatar, wallet balance and member
 * badge, and lets the user replace the avatar by taking a photo or picking one from the gallery. A
 * new picture is cropped to a square, compressed to JPEG in memory, uploaded to OSS on a worker
 * thread, and then saved to the profile through BusinessSender when the photo menu is dismissed
 * with Cancel. The "action" value in shared preferences records the step reached ("camera",
 * "photo", "crop"), so onCreate can resume cropping or uploading if the screen is created again.
 * Replies from the business layer arrive in excute and are told apart by the mark "22" (load
 * profile) or "23" (save avatar).
 */
package com.bririvan.userService;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.util.OSSLog;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.ConstUtil;
import com.bririvan.userService.util.ImageCutUtils;
import com.bririvan.userService.util.OtherUtil;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabUser;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 用户中心
 */
public class CenterActivity extends BaseActivity {

	private ImageView headBgIv; // 用户大图背景

	private ImageView headIv; // 用户图标

	private ImageView headBigIv; // 用户头像

	private ImageView backIv; // 返回

	private LinearLayout barLayout;

	private TextView manicureEt; // 用户的称呼

	private TextView centerMemberEt; // 我的会员卡

	private TextView centerWalletEt; // 我的钱包

	private TextView centerCouponEt; // 我的优惠券

	private TextView centerIntegeralEt; // 我的积分

	private TextView centerCollectionEt; // 我的收藏

	private TextView centerWishEt; // 我的心愿单

	private TextView centerInformationEt; // 奖惩通知

	private TextView centerConfigEt; // 设置

	private TextView centerBoxEt; // 发票

	private ImageView centerMemberLevelIv; // 会员图标

	private TextView addressEt; // 收货地址

	private EditText phoneEt; // 手机号码

	private TextView phoneTitleTv; // 手机号码

	private RelativeLayout photoLayout; // 照片布局

	private RelativeLayout headBgLayout;

	private Button camearBt; // 拍照

	private Button picBt; // 相册

	private Button cancelBt; // 取消

	private ScrollView sv; // scrollView

	private Handler handler;

	private boolean isRun = false;

	private int second;

	private int position;

	private static String valid = "";

	/**
	 * Serves as a sentinel: while it still equals "headImg/default.jpg", no new avatar has been
	 * chosen on this screen. In that case the path from the loaded profile is adopted instead of
	 * overwriting the profile.
	 */
	private String headImgPath = "headImg/default.jpg"; // 头像路径

	/**
	 * Holds only the random UUID part of the upload name, without folder or extension;
	 * doUploadFile and the success handler add "headImg/" and ".jpg".
	 */
	private String bitmapNameList; // 头像名称

	private Bitmap headBgBitmap; // 用户大图背景图片

	private Bitmap headBitmap; // 用户头像图片

	/**
	 * Holds the JPEG bytes of the cropped avatar between the crop result and the upload;
	 * doUploadFile reads it, so it must be filled before CAN_UPLOAD_IMG is broadcast.
	 */
	private ByteArrayOutputStream bao; // 字节流

	private static CenterActivity centerActivity;

	// 拍照路径
	private static final String IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory() + "/bririvan/tempH.jpg";

	private static final String IMAGE_FILE_DIR = Environment.getExternalStorageDirectory() + "/bririvan/";

	/**
	 * The camera intent writes the full-size photo here, and the crop step reads from it.
	 */
	private static final Uri IMAGE_URI = Uri.fromFile(new File(IMAGE_FILE_LOCATION));

	/**
	 * Set when the photo menu opens and the header controls are disabled; whoever next sees it set
	 * re-enables them and clears it. That happens after an upload finishes, after the profile
	 * loads, or when handler message 4 arrives.
	 */
	private boolean isClickCamera; // 标记是否点击 相机 拍照

	private String tmpImg = "";

	private OSSService ossService = OSSServiceProvider.getService();

	private String accessKey = ConstUtil.ACCESS_KEY;

	private String screctKey = ConstUtil.SCRECT_KEY;

	private List<Bitmap> tmpBitmaps = new ArrayList<Bitmap>();

	private BroadcastReceiver flushReceiver; // 广播接收者

	private IntentFilter flushFilter; // 广播过滤器

	private TabUser tabUser; // 用户实体类

	public static String nickName = ""; // 昵称

	/**
	 * 裁剪图片存储Uri
	 */
	private static final String DIMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory() + "/bririvan/tempD.jpg";

	// 解析得到裁剪图片Uri
	private static final Uri DIMAGE_URI = Uri.fromFile(new File(DIMAGE_FILE_LOCATION));

	// 头像路径
	private String loadHeadImgPath;

	// 广播 -- 可以获取上传图片
	private BroadcastReceiver canUploadImgReceiver;

	private IntentFilter canUploadImgFilter;

	/**
	 * 创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Published for getInstance; onDestroy clears it only if it still points to this instance,
		// so a newer instance is not erased.
		centerActivity = this;
		nickName = "";
		// The camera and crop files live in this folder, so it is created only when external
		// storage is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(IMAGE_FILE_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		ossService.setApplicationContext(getApplicationContext());
		ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {

			@Override
			public String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders, String resource) {
				// Builds the string to sign from method, MD5, content type and date, each ending
				// in a newline, followed by the OSS headers and the resource with no separator;
				// OSSToolKit signs it with the configured key pair.
				String content = httpMethod + "\n" + md5 + "\n" + type + "\n" + date + "\n" + ossHeaders + resource;
				return OSSToolKit.generateToken(accessKey, screctKey, content);
			}
		});
		ossService.setGlobalDefaultHostId("oss-cn-hangzhou.aliyuncs.com");
		// The SDK expects seconds, so the millisecond clock is divided by 1000.
		ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000l);
		ossService.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectTimeout(15 * 1000); 
		conf.setSocketTimeout(15 * 1000);
		conf.setMaxConnections(50);
		ossService.setClientConfiguration(conf);
		System.out.println("===================================================================================");
		setContentView(R.layout.center);
		TcpClient.sendMsg("ping");
		headBgIv = (ImageView) this.findViewById(R.id.head_bg_iv);
		headIv = (ImageView) this.findViewById(R.id.head_iv);
		headBigIv = (ImageView) this.findViewById(R.id.head_big_iv);
		backIv = (ImageView) this.findViewById(R.id.back_iv);
		barLayout = (LinearLayout) this.findViewById(R.id.bar_layout);
		manicureEt = (TextView) this.findViewById(R.id.manicure_et);
		centerMemberEt = (TextView) this.findViewById(R.id.center_member_et);
		centerWalletEt = (TextView) this.findViewById(R.id.center_wallet_et);
		centerCouponEt = (TextView) this.findViewById(R.id.center_coupon_et);
		centerIntegeralEt = (TextView) this.findViewById(R.id.center_integeral_et);
		centerCollectionEt = (TextView) this.findViewById(R.id.center_collection_et);
		centerWishEt = (TextView) this.findViewById(R.id.center_wish_et);
		centerInformationEt = (TextView) this.findViewById(R.id.center_information_et);
		centerConfigEt = (TextView) this.findViewById(R.id.center_config_et);
		centerBoxEt = (TextView) this.findViewById(R.id.center_box_et);
		centerMemberLevelIv = (ImageView) this.findViewById(R.id.center_member_level_iv);
		addressEt = (TextView) this.findViewById(R.id.address_et);
		phoneEt = (EditText) this.findViewById(R.id.phone_et);
		phoneTitleTv = (TextView) this.findViewById(R.id.phone_title_tv);
		photoLayout = (RelativeLayout) this.findViewById(R.id.photo_layout);
		headBgLayout = (RelativeLayout) this.findViewById(R.id.head_bg_layout);
		camearBt = (Button) this.findViewById(R.id.camera_bt);
		picBt = (Button) this.findViewById(R.id.pic_bt);
		cancelBt = (Button) this.findViewById(R.id.cancel_bt);
		sv = (ScrollView) this.findViewById(R.id.sv);
		// 创建handler
		handler = new Handler() {
			/**
			 * 消息处理
			 */
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 4 only hides the progress bar and re-enables the header controls if the
				// photo menu disabled them.
				if (msg.what == 4) {
					barLayout.setVisibility(View.GONE);
					if (isClickCamera) {
						setCameraEnabled(true);
						isClickCamera = false;
					}
				} else if (msg.what == 100) {
					try {
						// 上传完成，修改头像
						editor.putString("action", null);
						editor.putString("activity", null);
						editor.commit();
						int width = ScreenSizeBean.getInstance().getScreenW();
						// Keeps tabUser and headImgPath in step: an unchanged sentinel takes the
						// profile's path, otherwise the profile takes the local path.
						if (tabUser != null) {
							if ("headImg/default.jpg".equals(headImgPath)) {
								headImgPath = tabUser.getHeadimgurl();
							} else {
								tabUser.setHeadimgurl(headImgPath);
							}
						}
						headBigIv.clearAnimation();
						headBigIv.setVisibility(View.VISIBLE);
						// Shows the uploaded image at screen width; the header controls are
						// re-enabled only once Picasso reports the image has loaded.
						Picasso.with(CenterActivity.this).load("http://img.example/" + Uri.encode("headImg/" + bitmapNameList + ".jpg@" + width + "w.png")).into(headBigIv, new com.squareup.picasso.Callback() {
							@Override
							public void onSuccess() {
								if (isClickCamera) {
									setCameraEnabled(true);
									isClickCamera = false;
									barLayout.setVisibility(View.GONE);
								}
							}

							@Override
							public void onError() {
							}
						});
						// Set after the load call, so the next Cancel sends this new object key to
						// the server as the profile's avatar.
						headImgPath = "headImg/" + bitmapNameList + ".jpg";
					} catch (Exception exception) {

					}
				}
			}
		};
		// 注册广播
		flushReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The broadcast carries the balance as a string in hundredths: "12345" is shown as
				// 123.45. The card stores the value as received, without the division.
				if (tabUser != null && tabUser.getCard() != null) {
					// 刷新余额
					centerWalletEt.setText("余额：" + "¥" + (Float.valueOf(intent.getStringExtra("balance")) / 100));
					Picasso.with(CenterActivity.this).load("http://img.example/" + Uri.encode(intent.getStringExtra("memberImg") + ".png")).into(centerMemberLevelIv);
					tabUser.getCard().setBalance(BigDecimal.valueOf(Float.valueOf(intent.getStringExtra("balance"))));
					tabUser.getCard().setMemberImg(intent.getStringExtra("memberImg"));
				}
			}
		};
		// Listens for BaseActivity.PAY; it is unregistered in onDestroy.
		flushFilter = new IntentFilter(BaseActivity.PAY);
		registerReceiver(flushReceiver, flushFilter);
		phoneVail(); // 手机验证
		// 注册广播 -- 可以获取上传图片
		canUploadImgReceiver = new BroadcastReceiver() {
			/**
			 * 接收广播
			 */
			@Override
			public void onReceive(Context arg0, Intent intent) {
				// 发送消息
				handler.sendEmptyMessage(3);
				// 开启线程上传图片
				new Thread() {
					public void run() {
						// Makes up to three attempts and stops at the first call that does not
						// throw. doUploadFile only starts a background upload, so this retries
						// setup errors, not failed transfers.
						for (int i = 0; i < 3; i++) {
							try {
								System.out.println("tmpImg : " + tmpImg.substring(0, tmpImg.lastIndexOf("/") + 1));
								System.out.println("bitmapName : " + bitmapNameList);
								doUploadFile();
								break;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
				}.start();
			}
		};
		// Both the crop result here and onActivityResult's crop case broadcast CAN_UPLOAD_IMG,
		// which starts the upload thread above.
		canUploadImgFilter = new IntentFilter(BaseActivity.CAN_UPLOAD_IMG);
		registerReceiver(canUploadImgReceiver, canUploadImgFilter);
		// 返回首页
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the resume markers before leaving, so a later creation of this screen
				// starts without a pending camera or crop step.
				editor.putString("action", null);
				editor.putString("activity", null);
				editor.commit();
				Intent intent = new Intent(BaseActivity.TURN_TO_HOME_ACTIVITY);
				sendBroadcast(intent);
			}
		});
		// 更改头像
		headIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the menu only when it is closed, so a second tap during the opening
				// animation does nothing.
				if (photoLayout.getVisibility() == View.GONE) {
					{
						int width = ScreenSizeBean.getInstance().getScreenW();
						// Loads the big preview from loadHeadImgPath, which excute sets; before
						// the profile has loaded it may still be null.
						Picasso.with(CenterActivity.this).load("http://img.example/" + Uri.encode(loadHeadImgPath + "@" + width + "w.png")).into(headBigIv);
						Animation headAnimation = AnimationUtils.loadAnimation(CenterActivity.this, R.anim.center_scale);
						// Fill-after keeps each view at its animated end state until
						// clearAnimation is called by the close, cancel or back paths.
						headAnimation.setFillAfter(true);
						headAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation arg0) {
								// Disables the nickname, avatar and back controls while the menu
								// is open, and marks that they need re-enabling.
								isClickCamera = true;
								setCameraEnabled(false);
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {
							}

							@Override
							public void onAnimationEnd(Animation arg0) {
							}
						});
						headBigIv.startAnimation(headAnimation);
						headBigIv.setVisibility(View.VISIBLE);
						Animation menuAnimation = AnimationUtils.loadAnimation(CenterActivity.this, R.anim.center_translate);
						menuAnimation.setFillAfter(true);
						camearBt.startAnimation(menuAnimation);
						picBt.startAnimation(menuAnimation);
						cancelBt.startAnimation(menuAnimation);
						camearBt.setVisibility(View.VISIBLE);
						picBt.setVisibility(View.VISIBLE);
						cancelBt.setVisibility(View.VISIBLE);
						Animation bgAnimation = AnimationUtils.loadAnimation(CenterActivity.this, R.anim.center_alpha);
						bgAnimation.setFillAfter(true);
						photoLayout.startAnimation(bgAnimation);
						photoLayout.setVisibility(View.VISIBLE);
						sv.setVisibility(View.GONE);
					}
				}
			}
		});
		// 关闭头像菜单
		headBigIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photoLayout.getVisibility() == View.VISIBLE) {
					// Closes in two stages: the buttons slide out first, and only when that ends
					// does the big avatar shrink and the backdrop fade.
					Animation menuAnimation = AnimationUtils.loadAnimation(CenterActivity.this, R.anim.center_translate_2);
					menuAnimation.setFillAfter(true);
					menuAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0) {
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							camearBt.setVisibility(View.GONE);
							picBt.setVisibility(View.GONE);
							cancelBt.setVisibility(View.GONE);
							camearBt.clearAnimation();
							picBt.clearAnimation();
							cancelBt.clearAnimation();
							Animation headAnimation = AnimationUtils.loadAnimation(CenterActivity.this, R.anim.center_scale_2);
							headAnimation.setFillAfter(true);
							headAnimation.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation arg0) {
								}

								@Override
								public void onAnimationRepeat(Animation arg0) {
								}

								@Override
								public void onAnimationEnd(Animation arg0) {
									photoLayout.setVisibility(View.GONE);
									headBigIv.setVisibility(View.GONE);
									// Setting the flag together with setCameraEnabled(true) leaves
									// it true; a later message 4 or profile load will reset it.
									isClickCamera = true;
									setCameraEnabled(true);
									headBigIv.clearAnimation();
								}
							});
							headBigIv.startAnimation(headAnimation);
							Animation bgAnimation = AnimationUtils.loadAnimation(CenterActivity.this, R.anim.center_alpha_2);
							bgAnimation.setFillAfter(true);
							photoLayout.startAnimation(bgAnimation);
							// The backdrop is hidden and its animation cleared straight after the
							// fade starts, so the fade has no lasting effect on it.
							photoLayout.setVisibility(View.GONE);
							sv.setVisibility(View.VISIBLE);
							photoLayout.clearAnimation();
						}
					});
					camearBt.startAnimation(menuAnimation);
					picBt.startAnimation(menuAnimation);
					cancelBt.startAnimation(menuAnimation);
				}
			}
		});
		// 摄像按钮点击
		camearBt.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// isFastClick debounces repeated taps so only one capture intent is launched.
				if (!OtherUtil.isFastClick()) {
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						try {
							// Committed before launching the camera so that, if this activity is
							// created again, onCreate can pick up the photo from IMAGE_URI.
							editor.putString("action", "camera");
							editor.commit();
							final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
							intent.putExtra(MediaStore.EXTRA_OUTPUT, IMAGE_URI);
							// Request code 5001 routes the result to the camera case of
							// onActivityResult.
							startActivityForResult(intent, 5001);
						} catch (ActivityNotFoundException exception) {
							Toast.makeText(CenterActivity.this, "没有找到储存目录", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(CenterActivity.this, "没有储存卡", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		// 相册按钮点击
		picBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!OtherUtil.isFastClick()) {
					editor.putString("action", "photo");
					editor.commit();
					// The gallery result is expected back with request code 5002.
					ImageCutUtils.openLocalImage(CenterActivity.this);
				}
			}
		});
		// 取消按钮点击
		cancelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoLayout.setVisibility(View.GONE);
				camearBt.setVisibility(View.GONE);
				picBt.setVisibility(View.GONE);
				cancelBt.setVisibility(View.GONE);
				headBigIv.setVisibility(View.GONE);
				sv.setVisibility(View.VISIBLE);
				photoLayout.clearAnimation();
				headBigIv.clearAnimation();
				camearBt.clearAnimation();
				picBt.clearAnimation();
				cancelBt.clearAnimation();
				setCameraEnabled(true);
				// Cancel also closes the menu, and it is the step that saves the avatar: a path
				// changed from the default is sent to the server with mark "23", whose reply is
				// handled in excute.
				if ("headImg/default.jpg".equals(headImgPath)) { // 如果默认未修改
					toastUtils.makeText("请点击上方图标,选择一个头像");
				} else {
					if (tabUser != null) {
						// Sends a fresh TabUser carrying only the id and the new avatar path, not
						// the whole profile.
						TabUser user = new TabUser();
						user.setUserId(tabUser.getUserId());
						user.setHeadimgurl(headImgPath);
						BusinessSender.updateUserInfo(user, "23");
					}
				}
			}
		});
		// 手机号码
		phoneEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				phoneVail(); // 手机验证
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 用户昵称, 进入修改昵称界面
		manicureEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CenterActivity.this, CenterNickActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("tabUser", tabUser);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// 我的会员卡，进入会员列表
		centerMemberEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the card or wallet screen needs a loaded profile with a card and a
				// balance; until the "22" reply arrives, taps do nothing.
				if (tabUser != null && tabUser.getCard() != null && tabUser.getCard().getBalance() != null) {
					Intent intent = new Intent(CenterActivity.this, CenterMemberActivity.class);
					intent.putExtra("balance", tabUser.getCard().getBalance().toString());
					startActivity(intent);
				}
			}
		});
		// 我的钱包
		centerWalletEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tabUser != null && tabUser.getCard() != null && tabUser.getCard().getBalance() != null) {
					Intent intent = new Intent(CenterActivity.this, CenterWalletActivity.class);
					intent.putExtra("balance", tabUser.getCard().getBalance().toString());
					startActivity(intent);
				}
			}
		});
		// 发票
		centerBoxEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CenterActivity.this, CenterBoxActivity.class);
				startActivity(intent);
			}
		});
		// 收货地址
		addressEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CenterActivity.this, CenterAddressActivity.class);
				startActivity(intent);
			}
		});
		// 我的优惠券
		centerCouponEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CenterActivity.this, MineCouponActivity.class);
				startActivity(intent);
			}
		});
		// 我的积分
		centerIntegeralEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CenterActivity.this, InformationActivity.class);
				// The same InformationActivity serves points (isInfo 11) and notifications (isInfo
				// 1).
				intent.putExtra("isInfo", 11);
				startActivity(intent);
			}
		});
		// 我的收藏
		centerCollectionEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CenterActivity.this, CollectionActivity.class);
				startActivity(intent);
			}
		});
		// 我的心愿单
		centerWishEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CenterActivity.this, WishActivity.class);
				startActivity(intent);
			}
		});
		// 奖惩通知
		centerInformationEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CenterActivity.this, InformationActivity.class);
				intent.putExtra("isInfo", 1);
				startActivity(intent);
			}
		});
		// 设置
		centerConfigEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CenterActivity.this, ConfigActivity.class);
				startActivity(intent);
			}
		});
		// 获取个人信息
		String userId = sp.getString("UserId", null);
		// The profile comes back asynchronously through excute with mark "22".
		BusinessSender.loadUserInfo(userId, "22");
		String mark = sp.getString("action", null);
		System.out.println("action ===== " + mark);
		// A stored "camera" value means a photo was taken but this activity was created again, so
		// the menu is shown and the crop starts from IMAGE_URI.
		if (mark != null && mark.equals("camera")) {
			//条件判断图片
			if (photoLayout.getVisibility() == View.GONE) {
				Animation headAnimation = AnimationUtils.loadAnimation(CenterActivity.this, R.anim.center_scale);
				headAnimation.setFillAfter(true);
				headAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
						isClickCamera = true;
						setCameraEnabled(false);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
					}
				});
				headBigIv.startAnimation(headAnimation);
				headBigIv.setVisibility(View.VISIBLE);
				Animation menuAnimation = AnimationUtils.loadAnimation(CenterActivity.this, R.anim.center_translate);
				menuAnimation.setFillAfter(true);
				camearBt.startAnimation(menuAnimation);
				picBt.startAnimation(menuAnimation);
				cancelBt.startAnimation(menuAnimation);
				camearBt.setVisibility(View.VISIBLE);
				picBt.setVisibility(View.VISIBLE);
				cancelBt.setVisibility(View.VISIBLE);
				Animation bgAnimation = AnimationUtils.loadAnimation(CenterActivity.this, R.anim.center_alpha);
				bgAnimation.setFillAfter(true);
				photoLayout.startAnimation(bgAnimation);
				photoLayout.setVisibility(View.VISIBLE);
				sv.setVisibility(View.GONE);
			}
			//修改mark标记
			editor.putString("action", "crop");
			editor.commit();
			try {
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), IMAGE_URI);
				// Crop size rule: if both sides are at least 900, the output is 900x900 (size 0).
				// Otherwise the shorter side is used; for example, 600x800 gives 600 and 1200x700
				// gives 700.
				if (bitmap.getWidth() >= 900 && bitmap.getHeight() >= 900) {
					cropImage(IMAGE_URI, DIMAGE_URI, 0);
				} else {
					if (bitmap.getWidth() < bitmap.getHeight()) {
						cropImage(IMAGE_URI, DIMAGE_URI, bitmap.getWidth());
					} else {
						cropImage(IMAGE_URI, DIMAGE_URI, bitmap.getHeight());
					}
				}
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			} catch (FileNotFoundException exception) {
				exception.printStackTrace();
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		} else if (mark != null && mark.equals("crop")) {
			//条件判断图片
			if (photoLayout.getVisibility() == View.GONE) {
				Animation headAnimation = AnimationUtils.loadAnimation(CenterActivity.this, R.anim.center_scale);
				headAnimation.setFillAfter(true);
				headAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
						isClickCamera = true;
						setCameraEnabled(false);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
					}
				});
				headBigIv.startAnimation(headAnimation);
				headBigIv.setVisibility(View.VISIBLE);
				Animation menuAnimation = AnimationUtils.loadAnimation(CenterActivity.this, R.anim.center_translate);
				menuAnimation.setFillAfter(true);
				camearBt.startAnimation(menuAnimation);
				picBt.startAnimation(menuAnimation);
				cancelBt.startAnimation(menuAnimation);
				camearBt.setVisibility(View.VISIBLE);
				picBt.setVisibility(View.VISIBLE);
				cancelBt.setVisibility(View.VISIBLE);
				Animation bgAnimation = AnimationUtils.loadAnimation(CenterActivity.this, R.anim.center_alpha);
				bgAnimation.setFillAfter(true);
				photoLayout.startAnimation(bgAnimation);
				photoLayout.setVisibility(View.VISIBLE);
				sv.setVisibility(View.GONE);
			}
			if (DIMAGE_URI != null) {
				try {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), DIMAGE_URI);
					StringBuffer path = new StringBuffer();
					// Only the random UUID part of this path is kept; for a path like rootDir +
					// "abc.jpg", bitmapNameList becomes "abc".
					path.append(ConstUtil.rootDir).append(UUID.randomUUID().toString()).append(".jpg");
					bao = new ByteArrayOutputStream();
					// JPEG at quality 80 into memory; the bitmap can be recycled right after,
					// since bao holds the data.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bao);
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
					bitmapNameList = path.toString().substring(path.toString().lastIndexOf("/") + 1, path.toString().lastIndexOf("."));
					Intent intent = new Intent(BaseActivity.CAN_UPLOAD_IMG);
					sendBroadcast(intent);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				toastUtils.makeText("读取截图失败!");
				handler.sendEmptyMessage(101);
			}
		}
	}

	/**
	 * 裁剪图片
	 */
	public void cropImage(Uri uri, Uri outputUri, int size) {
		// Asks an external crop activity for a square (1:1) image of size x size, or 900x900 when
		// size is 0. The result is written to outputUri instead of being returned in the intent,
		// and comes back with request code 5003.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		if (size == 0) {
			intent.putExtra("outputX", 900);
			intent.putExtra("outputY", 900);
		} else {
			intent.putExtra("outputX", size);
			intent.putExtra("outputY", size);
		}
		intent.putExtra("scale", true);
		// Lets the crop step enlarge small selections up to the requested output size.
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, 5003);
	}

	/**
	 * 得到焦点
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 显示昵称
		if (nickName != null && !"".equals(nickName)) {
			manicureEt.setText(nickName);
		}
	}

	/**
	 * 手机号码验证
	 */
	private void phoneVail() {
		// 手机号码验证
		String regExp = "^((13[0-9])|(147)|(146)|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(phoneEt.getText().toString());
		m.find();
	}

	/**
	 * 设置界面元素状态
	 */
	private void setCameraEnabled(boolean flag) {
		// Toggles the header controls that must not be used while the photo menu is open.
		manicureEt.setEnabled(flag);
		headIv.setEnabled(flag);
		backIv.setEnabled(flag);
	}

	/**
	 * activity返回结果
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			System.out.println("resultCode : " + resultCode);
			System.out.println("requestCode : " + requestCode);
			// -1 is Activity.RESULT_OK; any other result, such as a cancelled camera or crop, only
			// hides the progress bar.
			if (resultCode == -1) {
				switch (requestCode) {
				// 相机
				case 5001:
					try {
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), IMAGE_URI);
						if (bitmap.getWidth() >= 900 && bitmap.getHeight() >= 900) {
							cropImage(IMAGE_URI, DIMAGE_URI, 0);
						} else {
							if (bitmap.getWidth() < bitmap.getHeight()) {
								cropImage(IMAGE_URI, DIMAGE_URI, bitmap.getWidth());
							} else {
								cropImage(IMAGE_URI, DIMAGE_URI, bitmap.getHeight());
							}
						}
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
						}
					} catch (FileNotFoundException exception) {
						exception.printStackTrace();
					} catch (IOException exception) {
						exception.printStackTrace();
					}
					// Marks the crop step as pending once the crop intent is launched, for
					// recovery in onCreate.
					editor.putString("action", "crop");
					editor.commit();
					break;
				// 相册
				case 5002:
					Uri uri = null;
					// Only on release 4.4.2 is the picked URI treated as a document: the part
					// after the colon of its document id is looked up as a MediaStore image id to
					// get a file path.
					if ("4.4.2".equals(Build.VERSION.RELEASE)) {
						String wholeID = DocumentsContract.getDocumentId(data.getData());
						String id = wholeID.split(":")[1];
						String[] column = { MediaStore.Images.Media.DATA };
						String sel = MediaStore.Images.Media._ID + "= ?";
						Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[] { id }, null);
						try {
						int columnIndex = cursor.getColumnIndex(column[0]);
						// If no row matches, no crop starts and nothing is shown; the cursor is
						// still closed in finally.
						if (cursor.moveToFirst()) {
							String filePath = cursor.getString(columnIndex);
							System.out.println("1." + filePath);
							uri = Uri.fromFile(new File(filePath));
							if (uri == null) {
								toastUtils.makeText("照片获取失败!");
								handler.sendEmptyMessage(101);
							} else {
								editor.putString("action", "crop");
								editor.commit();
								try {
									Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
									if (bitmap.getWidth() >= 900 && bitmap.getHeight() >= 900) {
										cropImage(uri, DIMAGE_URI, 0);
									} else {
										if (bitmap.getWidth() < bitmap.getHeight()) {
											cropImage(uri, DIMAGE_URI, bitmap.getWidth());
										} else {
											cropImage(uri, DIMAGE_URI, bitmap.getHeight());
										}
									}
									if (!bitmap.isRecycled()) {
										bitmap.recycle();
									}
								}
								catch (FileNotFoundException e) {
									e.printStackTrace();
								}
								catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						} finally {
							cursor.close();
						}
					}
					else {
						// On every other release the returned URI is given to the crop activity
						// directly.
						if (data.getData() == null) {
							toastUtils.makeText("照片获取失败!");
							handler.sendEmptyMessage(101);
						} else {
							editor.putString("action", "crop");
							editor.commit();
							try {
								Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
								if (bitmap.getWidth() >= 900 && bitmap.getHeight() >= 900) {
									cropImage(data.getData(), DIMAGE_URI, 0);
								} else {
									if (bitmap.getWidth() < bitmap.getHeight()) {
										cropImage(data.getData(), DIMAGE_URI, bitmap.getWidth());
									} else {
										cropImage(data.getData(), DIMAGE_URI, bitmap.getHeight());
									}
								}
								if (!bitmap.isRecycled()) {
									bitmap.recycle();
								}
							} catch (FileNotFoundException exception) {
								exception.printStackTrace();
							} catch (IOException exception) {
								exception.printStackTrace();
							}
						}
					}
					break;
				// 裁剪
				case 5003:
					// 拿到裁剪图片
					System.out.println("DIMAGE_URI : " + DIMAGE_URI);
					// The crop wrote its output to DIMAGE_URI; reading it back and compressing it
					// prepares bao and bitmapNameList before the upload broadcast.
					if (DIMAGE_URI != null) {
						try {
							Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), DIMAGE_URI);
							StringBuffer path = new StringBuffer();
							path.append(ConstUtil.rootDir).append(UUID.randomUUID().toString()).append(".jpg");
							bao = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bao);
							if (!bitmap.isRecycled()) {
								bitmap.recycle();
							}
							bitmapNameList = path.toString().substring(path.toString().lastIndexOf("/") + 1, path.toString().lastIndexOf("."));
							Intent intent = new Intent(BaseActivity.CAN_UPLOAD_IMG);
							sendBroadcast(intent);
						} catch (FileNotFoundException exception) {
							exception.printStackTrace();
						} catch (IOException exception) {
							exception.printStackTrace();
						}
					} else {
						toastUtils.makeText("读取截图失败!");
						handler.sendEmptyMessage(101);
					}
					break;
				}
			} else {
				barLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
	}

	/**
	 * 图片异步上传
	 */
	public void doUploadFile() throws Exception {
		OSSLog.enableLog(true);
		// The upload goes to a fixed bucket and host with public-read access, stored under the key
		// "headImg/<uuid>.jpg", matching the path set in message 100.
		OSSBucket sampleBucket = new OSSBucket("example-bucket");
		sampleBucket.setBucketHostId("oss-cn-beijing.aliyuncs.com");
		sampleBucket.setBucketACL(AccessControlList.PUBLIC_READ);
		OSSData ossData = new OSSData(sampleBucket, "headImg/" + bitmapNameList + ".jpg");
		ossData.setData(bao.toByteArray(), "image/jpeg");
		// The callbacks run after the upload ends. Success posts message 100 so the UI update runs
		// on the main thread; failure only closes the byte stream.
		ossData.uploadInBackground(new SaveCallback() {
			@Override
			public void onProgress(String key, int current, int total) {
			}

			@Override
			public void onFailure(String key, OSSException oe) {
				try {
					bao.close();
				} catch (IOException exception) {
					exception.printStackTrace();
				}
			}

			@Override
			public void onSuccess(String key) {
				handler.sendEmptyMessage(100);
			}
		});
	}

	/**
	 * 重写返回事件
	 */
	@Override
	public void onBackPressed() {
		// Back closes an open photo menu at once, without animation, resetting the same views as
		// Cancel but not saving the avatar; otherwise it falls through to normal back handling.
		if (photoLayout.getVisibility() == View.VISIBLE) {
			photoLayout.setVisibility(View.GONE);
			camearBt.setVisibility(View.GONE);
			picBt.setVisibility(View.GONE);
			cancelBt.setVisibility(View.GONE);
			headBigIv.setVisibility(View.GONE);
			sv.setVisibility(View.VISIBLE);
			photoLayout.clearAnimation();
			headBigIv.clearAnimation();
			camearBt.clearAnimation();
			picBt.clearAnimation();
			cancelBt.clearAnimation();
			setCameraEnabled(true);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 页面停止
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Records this screen as the last one stopped; onDestroy and the upload and save paths
		// clear it again.
		editor.putString("activity", "CenterActivity");
		editor.commit();
	}

	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (centerActivity == this) {
			centerActivity = null;
		}
		// Clears both markers so that a fresh start does not resume a half-finished camera or crop
		// step.
		editor.putString("action", null);
		editor.putString("activity", null);
		editor.commit();
		// Unregisters both receivers registered in onCreate and recycles any held bitmaps.
		if (canUploadImgReceiver != null && canUploadImgFilter != null) {
			unregisterReceiver(canUploadImgReceiver);
		}
		if (headBgBitmap != null && !headBgBitmap.isRecycled()) {
			headBgBitmap.recycle();
			headBgBitmap = null;
		}
		if (headBitmap != null && !headBitmap.isRecycled()) {
			headBitmap.recycle();
			headBitmap = null;
		}
		if (flushReceiver != null && flushFilter != null) {
			unregisterReceiver(flushReceiver);
		}
		System.gc();
	}

	/**
	 * 获取CentrActivity实体类
	 * 
	 * @return CentrActivity
	 */
	public static CenterActivity getInstance() {
		return centerActivity;
	}

	@Override
	public void excute(BusinessEntity entity) {
		// Mark "23" is the reply to Cancel's avatar update; the header, blurred background and big
		// preview are reloaded from headImgPath.
		if ("UserInfodone".equals(entity.getCode()) && "23".equals(entity.getMark())) { // 修改成功
			editor.putString("action", null);
			editor.putString("activity", null);
			editor.commit();
			int width = ScreenSizeBean.getInstance().getScreenW();
			// Avatar thumbnail size is a third of the screen width, capped at 400: a 1080-wide
			// screen gives 337 (half 168), and a 1440-wide screen gives 450, capped to 400.
			int headWH = (int) ((width / 3.2f));
			if (headWH > 400) {
				headWH = 400;
			}
			Picasso.with(CenterActivity.this).load("http://img.example/" + Uri.encode(headImgPath + "@" + headWH + "w|" + (headWH / 2) + "-0ci.png")).into(headIv);
			// A 1080-wide screen gives a cut of 1080 / 2.13, truncated to 507, which becomes part
			// of the background image's processing suffix.
			int cut = (int) ((width / 2.13f));
			Picasso.with(CenterActivity.this).load("http://img.example/" + Uri.encode(headImgPath + "@" + width + "w_225h_1e|0-127-" + width + "-" + cut + "a|30-30bl_-25b.jpg")).into(headBgIv);
			Picasso.with(CenterActivity.this).load("http://img.example/" + Uri.encode(headImgPath + "@" + width + "w.png")).into(headBigIv);
			loadHeadImgPath = headImgPath;
			toastUtils.makeText("修改成功");
		} else if ("UserInfodone".equals(entity.getCode()) && "22".equals(entity.getMark())) { // 用户信息查询
			// Mark "22" is the reply to loadUserInfo in onCreate; only the first JSON entry is
			// parsed into the profile.
			tabUser = gson.fromJson(entity.getJsons().get(0), TabUser.class);
			if (tabUser != null) {
				int width = ScreenSizeBean.getInstance().getScreenW();
				int headWH = (int) ((width / 3.2f));
				if (headWH > 400) {
					headWH = 400;
				}
				Picasso.with(CenterActivity.this).load("http://img.example/" + Uri.encode(tabUser.getHeadimgurl() + "@" + headWH + "w|" + (headWH / 2) + "-0ci.png")).into(headIv);
				if (tabUser != null) {
					if ("headImg/default.jpg".equals(headImgPath)) {
						headImgPath = tabUser.getHeadimgurl();
					} else {
						tabUser.setHeadimgurl(headImgPath);
					}
					// From here on, the menu preview uses the same path that tabUser now holds.
					loadHeadImgPath = headImgPath;
				}
				Picasso.with(CenterActivity.this).load("http://img.example/" + Uri.encode(tabUser.getHeadimgurl() + "@" + width + "w.png")).into(headBigIv);
				int cut = (int) ((width / 2.13f));
				Picasso.with(CenterActivity.this).load("http://img.example/" + Uri.encode(tabUser.getHeadimgurl() + "@" + width + "w_225h_1e|0-127-" + width + "-" + cut + "a|30-30bl_-25b.jpg")).into(headBgIv);
				// 隐藏状态条
				barLayout.setVisibility(View.GONE);
				if (isClickCamera) {
					setCameraEnabled(true);
					isClickCamera = false;
				}
				// 昵称修改
				if (tabUser.getNickname() != null && !"".equals(tabUser.getNickname())) { // 有昵称
					manicureEt.setText(tabUser.getNickname());
					nickName = tabUser.getNickname();
				} else { // 无昵称
					// With no nickname, the masked username is shown and stored in nickName for
					// onResume.
					manicureEt.setText(OtherUtil.maskUsername(tabUser.getUsername()));
					nickName = OtherUtil.maskUsername(tabUser.getUsername());
				}
				// 手机号码
				phoneEt.setText(tabUser.getUsername());
				//余额
				if (tabUser.getCard() != null) {
					if (tabUser.getCard().getBalance() != null) {
						// The stored balance is in hundredths, so it is divided by 100 for
						// display, as in flushReceiver.
						centerWalletEt.setText("余额：" + "¥" + (Float.valueOf(tabUser.getCard().getBalance().toString()) / 100));
					}
					Picasso.with(CenterActivity.this).load("http://img.example/" + Uri.encode(tabUser.getCard().getMemberImg() + ".png")).into(centerMemberLevelIv);
				}
			}
		}
	}

}
