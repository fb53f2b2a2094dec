/*
 * Shows one employee from the shared tabEmployees list at the intent's position, either read-only
 * with ratings or as an edit form, and saves it through BusinessSender. A new avatar goes from the
 * camera or gallery button through ImageCutUtils into onActivityResult. The crop result there
 * stores the file path and broadcasts CAN_UPLOAD_IMG. The receiver then uploads with doUploadFile,
 * and setPic downloads two resized variants on worker threads that post bitmaps to handler. Phone
 * and code edits drive the code and finish buttons through phoneVail and vailAndPasswordVail, with
 * the SMS code kept in the static valid. A successful save comes back through excute, which closes
 * the screen and broadcasts a refresh.
 */
package com.bririvan.userService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.util.OSSLog;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.ConstUtil;
import com.bririvan.userService.util.ImageCutUtils;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.bririvan.userService.util.sendSMS;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabEmployee;
import com.mq.db.module.TabUser;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.bririvan.userService.ManicureDivisionActivity.tabEmployees;
import com.bririvan.userService.util.OtherUtil;

/**
 * Keeps a static reference to the most recently created instance for getInstance; onDestroy clears
 * it only when it still points to the instance being destroyed.
 */
public class ManicureDivision1Activity extends BaseActivity {
	private ImageView headIv, backIv, editIv;
	/**
	 * True until setEnabled runs once; the first call, made from onCreate, skips refilling the
	 * name field, and later calls from the edit icon refill it from tabEmployees.
	 */
	private boolean isFirstFlushThisActivity = true;
	private EditText manicureEt, phoneEt, codeEt, descEt;
	private LinearLayout barLayout;
	/**
	 * Code returned by the last sendSMS.sendMsg call, compared with codeEt on every code edit and
	 * on save; being static, it is shared by all instances of this screen.
	 */
	private static String valid = "";
	private TextView phoneTitleTv, codeTitleTv, manicureTitleTv, evaluationNumTimeTv, evaluationNumAttitudeTv,
			evaluatioNumSkillTv, evaluationPraiseGoodTv, evaluationParaiseCommentsTv, evaluationParaiseBadTv, evaluationTitleTv,
			evaluationPraiseTitleTv, headBgTv;
	private RelativeLayout photoLayout;
	private Button codeBt, finishBt, lookBusiBt, trackBt, camearBt, picBt, cancelBt;
	private LinearLayout evaluationNumLayout, evaluationPraiseLayout;
	/**
	 * The OSS service object that onCreate configures with a context, a signing callback, a host,
	 * a time, an ACL and network settings before any upload.
	 */
	private OSSService ossService = OSSServiceProvider.getService();
	private String accessKey = ConstUtil.ACCESS_KEY;
	private String screctKey = ConstUtil.SCRECT_KEY;
	/**
	 * isEditManicure comes from the intent and never changes; isAddManicure also comes from the
	 * intent but is cleared when the edit icon is tapped.
	 */
	private boolean isCamera, isEditManicure, isAddManicure;
	private IntentFilter canUploadImgFilter;
	private BroadcastReceiver canUploadImgReceiver;
	
	private boolean isRun; // 60秒倒计时标识
	private int second; // 记录秒数
	private Handler handler;
	private boolean isClickCamera;
	/**
	 * headImgPath is the OSS key of the avatar; its default value means no avatar has been picked
	 * yet and blocks saving an unchanged phone. tmpImg and bitmapName are set by the crop result
	 * and read by the upload thread.
	 */
	private String headImgPath = "headImg/default.jpg", bitmapName, tmpImg = "";// 记录图片路径

	private static ManicureDivision1Activity manicureDivision1Activity;
	/**
	 * Index into tabEmployees for the employee shown; it defaults to 0 and is passed on to the
	 * business and track screens.
	 */
	private int position;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first so getInstance returns this screen for the rest of its life.
		manicureDivision1Activity = this;
		// 设置全局的Context
		ossService.setApplicationContext(getApplicationContext());
		// 设置获取token的回调函数（需要设置）
		ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
			// 根据Http请求参数与http header生成token
			public String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders,
					String resource) {
				// Request fields joined by newlines, with ossHeaders and resource concatenated
				// directly; OSSToolKit signs this string with the two keys.
				String content = httpMethod + "\n" + md5 + "\n" + type + "\n" + date + "\n" + ossHeaders + resource;
				// 此处在客户端用accessKey与screctKey生成Token。将screctKey保存在服务器端并使用终端请求服务器获取Token更安全。
				return OSSToolKit.generateToken(accessKey, screctKey, content);
			}
		});
		// 设置默认域名，“oss-cn-hangzhou.aliyuncs.com”或“oss-cn-beijing.aliyuncs.com”
		ossService.setGlobalDefaultHostId("oss-cn-hangzhou.aliyuncs.com");
		// 设置标准时间（标准时间为1970年1月1日到现在的秒数）
		ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);
		// 设置默认的访问权限，私有或公开PRIVATE,PUBLIC_READ,PUBLIC_READ_WRITE
		ossService.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);
		// 配置网络参数
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectTimeout(15 * 1000); // 连接超时15秒
		conf.setSocketTimeout(15 * 1000); // socket超时15秒
		conf.setMaxConnections(50); // 最大连接数50
		ossService.setClientConfiguration(conf);
		System.out.println("===================================================================================");
		setContentView(R.layout.manicure_division_1);
		TcpClient.sendMsg("ping");
		isEditManicure = getIntent().getBooleanExtra("isEditManicure",false);
		isAddManicure = getIntent().getBooleanExtra("isAddManicure", false);
		position = getIntent().getIntExtra("position", 0);
		headBgTv = (TextView) findViewById(R.id.head_bg_tv);
		headIv = (ImageView) findViewById(R.id.head_iv);
		backIv = (ImageView) findViewById(R.id.back_iv);
		editIv = (ImageView) findViewById(R.id.edit_iv);
		barLayout = (LinearLayout) findViewById(R.id.bar_layout);
		manicureEt = (EditText) findViewById(R.id.manicure_et);
		phoneEt = (EditText) findViewById(R.id.phone_et);
		codeEt = (EditText) findViewById(R.id.code_et);
		descEt = (EditText) findViewById(R.id.desc_et);
		phoneTitleTv = (TextView) findViewById(R.id.phone_title_tv);
		codeTitleTv = (TextView) findViewById(R.id.code_title_tv);
		manicureTitleTv = (TextView) findViewById(R.id.manicure_title_tv);
		evaluationNumTimeTv = (TextView) findViewById(R.id.evaluation_num_time_tv);
		evaluationNumAttitudeTv = (TextView) findViewById(R.id.evaluation_num_attitude_tv);
		evaluatioNumSkillTv = (TextView) findViewById(R.id.evaluation_num_skill_tv);
		evaluationPraiseGoodTv = (TextView) findViewById(R.id.evaluation_praise_good_tv);
		evaluationParaiseCommentsTv = (TextView) findViewById(R.id.evaluation_praise_comments_tv);
		evaluationParaiseBadTv = (TextView) findViewById(R.id.evaluation_praise_bad_tv);
		evaluationTitleTv = (TextView) findViewById(R.id.evaluation_title_tv);
		evaluationPraiseTitleTv = (TextView) findViewById(R.id.evaluation_praise_title_tv);
		evaluationNumLayout = (LinearLayout) findViewById(R.id.evaluation_num_layout);
		evaluationPraiseLayout = (LinearLayout) findViewById(R.id.evaluation_praise_layout);
		lookBusiBt = (Button) findViewById(R.id.later_bt);
		trackBt = (Button) findViewById(R.id.track_bt);
		codeBt = (Button) findViewById(R.id.code_bt);
		finishBt = (Button) findViewById(R.id.finish_bt);
		photoLayout = (RelativeLayout) findViewById(R.id.photo_layout);
		camearBt = (Button) findViewById(R.id.camera_bt);
		picBt = (Button) findViewById(R.id.pic_bt);
		cancelBt = (Button) findViewById(R.id.cancel_bt);
		
		// Shop type "2" in preferences switches the title label text.
		if("2".equals(sp.getString("TypeId", null))){
			manicureTitleTv.setText("美容美体");
		}
		// Picks the read-only or edit layout; because isFirstFlushThisActivity is still true, this
		// call leaves the name field untouched.
		setEnabled(isEditManicure);
		// Main-thread handler that applies results from worker threads: 1 avatar bitmap, 2 header
		// background, 3 hide chooser, 4 upload done, 5 reset code button, 6 countdown tick.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					Bitmap tmpBitmap = (Bitmap) msg.obj;
					headIv.setImageBitmap(tmpBitmap);
					// When no new avatar has been picked, adopt the employee's stored key so the
					// save check passes; otherwise write the new key into the shared employee
					// entry.
					if(tabEmployees != null && tabEmployees.size() >0){
						if("headImg/default.jpg".equals(headImgPath)){
							headImgPath = tabEmployees.get(position).getUser().getHeadimgurl();
						}else{
							tabEmployees.get(position).getUser().setHeadimgurl(headImgPath);
						}
					}
				} else if (msg.what == 2) {
					Bitmap tmpBitmap = (Bitmap) msg.obj;
					headBgTv.setBackgroundDrawable(new BitmapDrawable(getResources(), tmpBitmap));
				} else if (msg.what == 3) {
					photoLayout.setVisibility(View.GONE);
				} else if (msg.what == 4) {
					barLayout.setVisibility(View.GONE);
					if(isClickCamera){
						setCameraEnabled(true);
						isClickCamera = false;
					}
					finishBt.setEnabled(true);
					finishBt.setBackgroundResource(R.drawable.btn);
				}else if (msg.what == 5) {
					codeBt.setEnabled(true);
					codeBt.setBackgroundResource(R.drawable.head_btn);
					codeBt.setText("获取验证码");
				}else if (msg.what == 6) {
					// Shows the current value and then decrements it, so second = 60 shows "60秒",
					// then 59 on the next tick, until the countdown thread sees second <= 1.
					codeBt.setText((second--) + "秒");
				}
			}
		};
		// Only the read-only view is pre-filled from tabEmployees[position]; in edit mode the
		// fields start empty.
		if(!isEditManicure){
			if(tabEmployees.get(position).getUser() != null && tabEmployees.get(position).getUser().getNickname() != null){
				manicureEt.setText(tabEmployees.get(position).getUser().getNickname());
			}else{
				// Without a nickname the name field shows the username masked through OtherUtil.
				manicureEt.setText(OtherUtil.maskUsername(tabEmployees.get(position).getUser().getUsername()));
			}
			phoneEt.setText(tabEmployees.get(position).getUser().getUsername());
			descEt.setText(tabEmployees.get(position).getDescription());
			evaluationNumTimeTv.setText("守时:"+tabEmployees.get(position).getPunctual());
			evaluationNumAttitudeTv.setText("态度:"+tabEmployees.get(position).getCommunication());
			evaluatioNumSkillTv.setText("技能:"+tabEmployees.get(position).getProfession());
			// A null credit record shows all three review counts as zero.
			if(tabEmployees.get(position).getCredit() == null){
				evaluationPraiseGoodTv.setText("好评数:0");
				evaluationParaiseCommentsTv.setText("中评数:0");
				evaluationParaiseBadTv.setText("差评数:0");
			}else{
				evaluationPraiseGoodTv.setText("好评数:"+tabEmployees.get(position).getCredit().getGgood());
				evaluationParaiseCommentsTv.setText("中评数:"+tabEmployees.get(position).getCredit().getGmiddle());
				evaluationParaiseBadTv.setText("差评数:"+tabEmployees.get(position).getCredit().getGbad());
			}
			// setPic only starts threads; any exception thrown here is ignored, so the default
			// avatar image stays.
			try {
				setPic(tabEmployees.get(position).getUser().getHeadimgurl());
			} catch (Exception e) {
			}
		}
		// phoneVail may enable buttons, but the next four lines turn both buttons off anyway, so
		// they stay off until the phone or code text changes.
		phoneVail();
		codeBt.setEnabled(false);
		codeBt.setBackgroundResource(R.drawable.head_btn_gone);
		finishBt.setEnabled(false);
		finishBt.setBackgroundResource(R.drawable.btn_gone);
		// Triggered by the broadcast from the crop result; the upload runs on a new thread because
		// OSS upload blocks.
		canUploadImgReceiver = new BroadcastReceiver() {
			public void onReceive(Context arg0, android.content.Intent arg1) {
				handler.sendEmptyMessage(3);
				new Thread() {
					public void run() {
						// 上传失败时最多尝试3次
						int i = 0;
						// A successful attempt breaks with i below 3, and a thrown exception moves
						// on to the next try; for example, a failure and then a success ends with
						// i = 1 and no toast. i reaches 3 only when all three attempts threw.
						for (; i < 3; i++) {
							try {
								doUploadFile(tmpImg, bitmapName, false);
							} catch (Exception e) {
								e.printStackTrace();
								continue;
							}
							break;
						}
						if (i == 3) {
							runOnUiThread(new Runnable() { public void run() {
								barLayout.setVisibility(View.GONE);
								if (isClickCamera) {
									setCameraEnabled(true);
									isClickCamera = false;
								}
								toastUtils.makeText("上传失败，请重试");
							}});
						}
					}
				}.start();
			};
		};
		canUploadImgFilter = new IntentFilter(BaseActivity.CAN_UPLOAD_IMG);
		// Registered for the life of the screen; onDestroy unregisters it.
		registerReceiver(canUploadImgReceiver, canUploadImgFilter);
		backIv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		headIv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {// 点击头像控制摄像头区域的显示
				// Toggles the photo chooser; while it is visible the other controls are disabled,
				// and isClickCamera tells message 4 or an upload failure to restore them.
				if (photoLayout.getVisibility() == View.VISIBLE) {
					photoLayout.setVisibility(View.GONE);
					isClickCamera = true;
					setCameraEnabled(true);
				} else {
					photoLayout.setVisibility(View.VISIBLE);
					isClickCamera = true;
					setCameraEnabled(false);
				}
			}
		});
		editIv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clearing this makes save treat the record as an existing employee, sending its
				// ids and requiring a code only if the phone changes.
				isAddManicure = false;
				setEnabled(true);
			}
		});
		codeBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {// 点击获取验证码按钮后,发送验证码短信并开始60秒倒计时
				// The code is sent from the countdown thread, off the main thread. The button is off
				// meanwhile, and handler message 5 turns it back on if sending fails.
				codeBt.setEnabled(false);
				codeBt.setBackgroundResource(R.drawable.head_btn_gone);
				
				isRun = true;
				// The countdown restarts at 60 on every tap; the phone is read here on the main
				// thread before the worker starts.
				second = 60;
				final String phone = phoneEt.getText().toString();
				new Thread() {
					public void run() {
						try {
							// Blocks on the network; on IOException the user gets a toast, message
							// 5 re-enables the button, and no countdown runs.
							valid = sendSMS.sendMsg("【悦颜】", phone);
						} catch (IOException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() { public void run() {
								toastUtils.makeText("获取验证码失败，请重试");
							}});
							handler.sendEmptyMessage(5);
							return;
						}
						runOnUiThread(new Runnable() { public void run() {
							toastUtils.makeText("正在获取验证码，请等候...");
						}});
						// Sends one tick per second; second is decremented by the handler, not
						// here, and the loop ends by sending message 5 once second is 1 or less.
						while (isRun) {
							if (second <= 1) { // 判断倒计时
								isRun = false;
								//计时结束
								handler.sendEmptyMessage(5);
							} else {
								handler.sendEmptyMessage(6);
							}
							try {
								Thread.sleep(1000); // 计时间隔
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

				}.start();
			}
		});
		lookBusiBt.setOnClickListener(new OnClickListener() {// 查看商品
					public void onClick(View v) {
						Intent intent = new Intent(ManicureDivision1Activity.this, ManicureDivisionBusinessActivity.class);
						intent.putExtra("position", position);
						startActivity(intent);
					}
				});
		trackBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {// 查看踪迹
				Intent intent = new Intent(ManicureDivision1Activity.this, ManicureDivisionTrackActivity.class);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
		finishBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//保存前校验输入
				if("".equals(manicureEt.getText().toString())){
					toastUtils.makeText("美甲师姓名不能为空");
					return;
				}
				// A code is required when adding or when the phone differs from the stored
				// username, and codeEt must equal valid; with an unchanged phone, a description
				// and a picked avatar are required instead.
				if(isAddManicure || !phoneEt.getText().toString().equals(tabEmployees.get(position).getUser().getUsername())){
					if(!codeEt.getText().toString().equals(valid)){//判断验证码是否输入正确,为空或不正确就都返回.否则继续.
						toastUtils.makeText("验证码不能为空");
						return;
					}
				}else{
					if("".equals(descEt.getText().toString())){
						toastUtils.makeText("描述不能为空");
						return;
					}
					if("headImg/default.jpg".equals(headImgPath)){
						toastUtils.makeText("请点击上方图标,选择一个头像");
						return;
					}
				}
				// Shop id comes from preferences; when editing, the existing user and employee ids
				// are carried over so the server updates rather than creates.
				TabEmployee employee = new TabEmployee();
				employee.setShopId(sp.getString("ShopId", ""));
				TabUser u = new TabUser();
				if(!isAddManicure){
					u.setUserId(tabEmployees.get(position).getUser().getUserId());
					employee.setEmployeeId(tabEmployees.get(position).getEmployeeId());
				}
				u.setUsername(phoneEt.getText().toString());
				u.setNickname(manicureEt.getText().toString());
				u.setHeadimgurl(headImgPath);
				employee.setUser(u);
				employee.setDescription(descEt.getText().toString());
				// The server's reply arrives later through excute.
				BusinessSender.updateEmployeeInfo(employee, u, null);
			}
		});
		camearBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Shows the progress bar now; the image comes back through onActivityResult, and a
				// cancelled pick hides the bar there.
				barLayout.setVisibility(View.VISIBLE);
				ImageCutUtils.openCameraImage(ManicureDivision1Activity.this);
			}
		});
		picBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				barLayout.setVisibility(View.VISIBLE);
				ImageCutUtils.openLocalImage(ManicureDivision1Activity.this);
			}
		});
		cancelBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Hides the chooser and re-enables the form but leaves isClickCamera set.
				photoLayout.setVisibility(View.GONE);
				setCameraEnabled(true);
			}
		});
		// 输入手机号码后,监听输入的过程
		phoneEt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				phoneVail();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// 输入验证码后,监听输入过程
		codeEt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				vailAndPasswordVail();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 验证手机号码格式
	 */
	private void phoneVail() {
		// Eleven digits: prefix 13x, 146, 147, 15 plus any digit but 4, 17x or 18x, followed by
		// eight digits; "13812345678" matches and "15412345678" does not. The ^ and $ anchors make
		// find test the whole text.
		String regExp = "^((13[0-9])|(147)|(146)|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(phoneEt.getText().toString());
		if (m.find()) {// 如果手机号码符合格式
			codeBt.setEnabled(true);
			codeBt.setBackgroundResource(R.drawable.head_btn);
			// A valid phone with any code text enables finish; vailAndPasswordVail does the exact
			// code check on code edits.
			if (!"".equals(codeEt.getText().toString())) {
				finishBt.setEnabled(true);
				finishBt.setBackgroundResource(R.drawable.btn);
			}
			// An unchanged phone on an existing employee needs no code, so the code button goes
			// off and finish goes on.
			if (!isAddManicure && phoneEt.getText().toString().equals(tabEmployees.get(position).getUser().getUsername())) {
				codeBt.setEnabled(false);
				codeBt.setBackgroundResource(R.drawable.head_btn_gone);
				finishBt.setEnabled(true);
				finishBt.setBackgroundResource(R.drawable.btn);
			}
		} else {// 如果手机号码不符合格式
			codeBt.setEnabled(false);
			codeBt.setBackgroundResource(R.drawable.head_btn_gone);
			finishBt.setEnabled(false);
			finishBt.setBackgroundResource(R.drawable.btn_gone);
		}
	}
	
	/**
	 * 验证并验证验证码设置对应的样式
	 */
	private void vailAndPasswordVail() {
		// Finish is enabled only when both fields have text and the code equals the stored valid;
		// the phone format is not checked here.
		if (!"".equals(phoneEt.getText().toString()) && !"".equals(codeEt.getText().toString())
				&& codeEt.getText().toString().equals(valid)) {
			finishBt.setEnabled(true);
			finishBt.setBackgroundResource(R.drawable.btn);
		} else {
			finishBt.setEnabled(false);
			finishBt.setBackgroundResource(R.drawable.btn_gone);
		}
	}

	/**
	 * 开启或禁止点击控件
	 */
	private void setCameraEnabled(boolean b){
		manicureEt.setEnabled(b);
		descEt.setEnabled(b);
		phoneEt.setEnabled(b);
		codeEt.setEnabled(b);
		headIv.setEnabled(b);
		codeBt.setEnabled(b);
		lookBusiBt.setEnabled(b);
		trackBt.setEnabled(b);
		backIv.setEnabled(b);
		editIv.setEnabled(b);
	}
	
	/**
	 * 设置控件是否可以点击
	 */
	private void setEnabled(boolean b) {
		// Either the intent's edit flag or the argument selects the edit layout; the argument
		// alone decides whether name, description and avatar can be changed.
		if (isEditManicure || b) {
			phoneEt.setVisibility(View.VISIBLE);
			codeEt.setVisibility(View.VISIBLE);
			phoneTitleTv.setVisibility(View.VISIBLE);
			codeTitleTv.setVisibility(View.VISIBLE);
			codeBt.setVisibility(View.VISIBLE);
			finishBt.setVisibility(View.VISIBLE);

			evaluationNumLayout.setVisibility(View.GONE);
			evaluationPraiseLayout.setVisibility(View.GONE);
			evaluationTitleTv.setVisibility(View.GONE);
			evaluationPraiseTitleTv.setVisibility(View.GONE);
			editIv.setVisibility(View.GONE);
			lookBusiBt.setVisibility(View.GONE);
			trackBt.setVisibility(View.GONE);

			manicureEt.setEnabled(b);
			descEt.setEnabled(b);
			headIv.setEnabled(b);

			descEt.setHint("请输入描述");
			// On later calls the name is refilled from the shared list: the raw username in edit
			// mode, the masked one in read-only mode.
			if (!isFirstFlushThisActivity) {
				if(tabEmployees != null){
					if(tabEmployees.get(position).getUser() != null && tabEmployees.get(position).getUser().getNickname() != null){
						manicureEt.setText(tabEmployees.get(position).getUser().getNickname());
					}else{
						manicureEt.setText(tabEmployees.get(position).getUser().getUsername());
					}
				}
			}
			isFirstFlushThisActivity = false;
		} else {
			phoneEt.setVisibility(View.GONE);
			codeEt.setVisibility(View.GONE);
			phoneTitleTv.setVisibility(View.GONE);
			codeTitleTv.setVisibility(View.GONE);
			codeBt.setVisibility(View.GONE);
			finishBt.setVisibility(View.GONE);

			evaluationNumLayout.setVisibility(View.VISIBLE);
			evaluationPraiseLayout.setVisibility(View.VISIBLE);
			evaluationTitleTv.setVisibility(View.VISIBLE);
			evaluationPraiseTitleTv.setVisibility(View.VISIBLE);
			editIv.setVisibility(View.VISIBLE);
			lookBusiBt.setVisibility(View.VISIBLE);
			trackBt.setVisibility(View.VISIBLE);

			manicureEt.setEnabled(b);
			descEt.setEnabled(b);
			headIv.setEnabled(b);

			manicureEt.setHint("");
			descEt.setHint("");
			if (!isFirstFlushThisActivity) {
				if(tabEmployees != null){
					if(tabEmployees.get(position).getUser() != null && tabEmployees.get(position).getUser().getNickname() != null){
						manicureEt.setText(tabEmployees.get(position).getUser().getNickname());
					}else{
						manicureEt.setText(OtherUtil.maskUsername(tabEmployees.get(position).getUser().getUsername()));
					}
				}
			}
			isFirstFlushThisActivity = false;
		}
	}

	/**
	 * 获取摄像头或者执行裁切完后执行的回调函数
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result, such as a cancelled camera, gallery or crop, only hides the progress
		// bar.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request codes come from ImageCutUtils: 5001 camera shot, 5002 gallery pick, both
			// sent on to cropping, and 5003 the finished crop.
			case 5001: {
				if (ImageCutUtils.imageUriFromCamera != null) {
					ImageCutUtils.cropImage(this, ImageCutUtils.imageUriFromCamera);
				}
				break;
			}
			case 5002: {
				if (data != null && data.getData() != null) {
					ImageCutUtils.cropImage(this, data.getData());
				}
				break;
			}
			case 5003: {
				if (ImageCutUtils.cropImageUri != null) {
					String[] proj = { MediaStore.Images.Media.DATA };
					// Resolves the cropped image's file path through the MediaStore DATA column of
					// the first row.
					Cursor actualimagecursor = managedQuery(ImageCutUtils.cropImageUri, proj, null, null, null);
					int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					tmpImg = actualimagecursor.getString(actual_image_column_index);
					// File name without directory or extension; for example
					// "/sdcard/crop/abc123.jpg" gives "abc123", which becomes the OSS key
					// headImg/abc123.jpg.
					bitmapName = tmpImg.substring(tmpImg.lastIndexOf("/") + 1, tmpImg.lastIndexOf("."));
					Intent intent = new Intent(BaseActivity.CAN_UPLOAD_IMG);
					// Hands the upload to the receiver registered in onCreate.
					sendBroadcast(intent);
				}
				break;
			}
			}
		} else {
			barLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * 上传至阿里云的OSS(Object Storage Service,对象存储服务),并设置到ImageView这个控件中
	 * @param filePath 获取的本地图片或者摄像的路径
	 * @param bitmapName 图片的文件名(不含扩展名)
	 * @throws Exception
	 */
	public void doUploadFile(String filePath, String bitmapName, boolean isCamera) throws Exception {
		OSSLog.enableLog(true);
		// Bucket, host and ACL are set on each upload here, separately from the global host set in
		// onCreate.
		OSSBucket sampleBucket = new OSSBucket("xingheng-test");
		sampleBucket.setBucketHostId("oss-cn-beijing.aliyuncs.com");
		sampleBucket.setBucketACL(AccessControlList.PUBLIC_READ);
		OSSFile ossFile = new OSSFile(sampleBucket, "headImg/" + bitmapName + ".jpg");
		// With isCamera true, filePath is treated as a directory prefix for the name; the receiver
		// passes false, so the full cropped path is used.
		if (isCamera) {
			ossFile.setUploadFilePath(filePath + bitmapName + ".jpg", "image/jpeg");
		} else {
			ossFile.setUploadFilePath(filePath, "image/jpeg");
		}
		// Throws on failure, which the receiver's loop counts as a failed attempt; the avatar key
		// is updated only after this returns.
		ossFile.upload();
		try {
			setPic("headImg/" + bitmapName + ".jpg");
			headImgPath = "headImg/" + bitmapName + ".jpg";
		} catch (Exception e) {
		}
	}

	/**
	 * 获取图片并截取指定的大小,然后显示在界面上
	 * @param fileName OSS上的图片文件名
	 */
	private void setPic(final String fileName) {
		new Thread(new Runnable() {
			public void run() {
				try {
					int width = ScreenSizeBean.getInstance().getScreenW();
					// Avatar size is screen width / 3.2 capped at 400; a 1080-pixel-wide screen
					// gives 337.
					int headWH = (int) (width / 3.2f);
					if (headWH > 400) {
						headWH = 400;
					}
					// Picasso get() blocks until the bitmap is loaded, which is why this runs on
					// its own thread; the processing parameters are appended to the OSS key and
					// URL-encoded.
					Bitmap tmpBitmap = Picasso.with(ManicureDivision1Activity.this)
							.load("http://img.photohost.example/" + Uri.encode(fileName + "@" + headWH +"w|"+(headWH /2)+"-2ci.jpg"))
							.get();
					Message m = new Message();
					m.what = 1;
					m.obj = tmpBitmap;
					handler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

		new Thread(new Runnable() {
			public void run() {
				try {
					int width = ScreenSizeBean.getInstance().getScreenW();
					if (width > 400) {
						width = 400;
					}
					// Width is capped at 400 before cut = width / 2.13, so a 400 width gives 187;
					// both go into the header image's parameters.
					int cut = (int) (width / 2.13f);
					Bitmap tmpBitmap = Picasso
							.with(ManicureDivision1Activity.this)
							.load("http://img.photohost.example/"
									+ Uri.encode(fileName + "@" + width + "w_225h_1e|0-127-" + width + "-" + cut + "a|30-30bl_-25b.jpg"))
							.get();
					Message m = new Message();
					m.what = 2;
					m.obj = tmpBitmap;
					handler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		// Sent right away, not when the downloads complete, so the bar hides and the form unlocks
		// before the new images appear.
		handler.sendEmptyMessage(4);
	}

	/**
	 * 照片选择区域显示时先将其隐藏,否则返回
	 */
	public void onBackPressed() {
		// Back first closes an open photo chooser and only otherwise leaves the screen.
		if (photoLayout.getVisibility() == View.VISIBLE) {
			photoLayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
	public static ManicureDivision1Activity getInstance(){
		return manicureDivision1Activity;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have replaced the static reference, so it is cleared only
		// when it still points to this one.
		if (manicureDivision1Activity == this) {
			manicureDivision1Activity = null;
		}
		if (canUploadImgReceiver != null && canUploadImgFilter != null) {
			unregisterReceiver(canUploadImgReceiver);
		}
	}
	
	@Override
	public void excute(BusinessEntity businessEntity) {
		// Only UpdateEmployeeInfodone is handled; it shows an add or edit toast, closes the screen
		// and broadcasts FLUSH_MANICURE_DIVISION_ACTIVITY for receivers to refresh.
		if (businessEntity.getCode().equals("UpdateEmployeeInfodone")) {//修改员工资料
			if (isAddManicure) {
				toastUtils.makeText("添加成功");
			} else {
				toastUtils.makeText("修改成功");
			}
			finish();
			Intent intent = new Intent(BaseActivity.FLUSH_MANICURE_DIVISION_ACTIVITY);
			sendBroadcast(intent);
		}
	}
}
