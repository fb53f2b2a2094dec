/*
 * Order review screen with three star ratings, free text and up to three photos. A photo picked
 * through ImageCutUtils arrives in onActivityResult, where it is downscaled, JPEG-compressed and
 * uploaded in the background. The upload callback posts to handler, which stores the object key or
 * empties the slot. Submit is refused until every rating is non-zero and no upload is pending. The
 * server answer comes back through excute, which either broadcasts FLUSH_ORDER_ACTIVITY and
 * finishes or re-enables submit.
 */
package com.bririvan.userService;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.bririvan.userService.util.ConstUtil;
import com.bririvan.userService.util.ImageCutUtils;
import com.bririvan.userService.util.ResourceUtil;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabOrderComment;
import com.mq.db.module.TabUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * 评价订单：守时、态度、技能三项评分，评价内容和最多三张图片。
 * 图片从相册选取后上传到OSS（comment/目录），其key按ImgTool的格式（<img src="key"/>）接在评价内容后面。
 */
public class EvaluationActivity extends BaseActivity {

	private TextView titleTv;
	private ImageView titleIv;
	private TextView evaluationPayTv;					//应付金额
	private RatingBar sendTimeRb;						//守时
	private RatingBar sendAttitudeRb;					//态度
	private RatingBar sendSkillRb;						//技能
	private EditText sendMessageEt;						//评价内容
	private LinearLayout camLayout;						//添加图片
	/**
	 * Index i, from 0 to 2, of picIvs, waitIvs, imgKeys, uploading and bitmaps describes the same
	 * photo slot, and the code keeps these arrays in step.
	 */
	private ImageView[] picIvs = new ImageView[3];
	private ImageView[] waitIvs = new ImageView[3];
	private Button evaluationFinishBt;					//提交

	private String[] imgKeys = new String[3];			//上传成功的图片key
	private boolean[] uploading = new boolean[3];		//正在上传
	private Bitmap[] bitmaps = new Bitmap[3];

	/**
	 * Read from the "tabOrder" extra on each onCreate. The submit handler dereferences it, so this
	 * screen needs that extra.
	 */
	public static TabOrder tabOrder;
	private TabManicurePattern pattern;
	private static EvaluationActivity evaluationActivity;
	private Handler handler;

	private OSSService ossService = OSSServiceProvider.getService();
	private String accessKey = ConstUtil.ACCESS_KEY;
	private String screctKey = ConstUtil.SCRECT_KEY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		evaluationActivity = this;
		super.onCreate(savedInstanceState);
		TcpClient.sendMsg("ping");
		ossService.setApplicationContext(getApplicationContext());
		// The string to sign joins method, MD5, content type and date with newlines, then appends
		// ossHeaders directly followed by the resource, and signs it with the configured key pair.
		ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {

			@Override
			public String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders, String resource) {
				String content = httpMethod + "\n" + md5 + "\n" + type + "\n" + date + "\n" + ossHeaders + resource;
				return OSSToolKit.generateToken(accessKey, screctKey, content);
			}
		});
		ossService.setGlobalDefaultHostId("oss-cn-hangzhou.aliyuncs.com");
		// Sets the SDK's clock from device time in epoch seconds.
		ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000l);
		ossService.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectTimeout(15 * 1000);
		conf.setSocketTimeout(15 * 1000);
		conf.setMaxConnections(50);
		ossService.setClientConfiguration(conf);
		setContentView(R.layout.evaluation);

		tabOrder = (TabOrder) getIntent().getSerializableExtra("tabOrder");
		pattern = (TabManicurePattern) getIntent().getSerializableExtra("pattern");

		titleTv = (TextView) findViewById(R.id.title_tv);
		titleIv = (ImageView) findViewById(R.id.title_iv);
		evaluationPayTv = (TextView) findViewById(R.id.evaluation_pay_tv);
		sendTimeRb = (RatingBar) findViewById(R.id.send_time_rb);
		sendAttitudeRb = (RatingBar) findViewById(R.id.send_attitude_rb);
		sendSkillRb = (RatingBar) findViewById(R.id.send_skill_rb);
		sendMessageEt = (EditText) findViewById(R.id.send_message_et);
		camLayout = (LinearLayout) findViewById(R.id.cam_layout);
		picIvs[0] = (ImageView) findViewById(R.id.pic1_iv);
		picIvs[1] = (ImageView) findViewById(R.id.pic2_iv);
		picIvs[2] = (ImageView) findViewById(R.id.pic3_iv);
		waitIvs[0] = (ImageView) findViewById(R.id.wait1_iv);
		waitIvs[1] = (ImageView) findViewById(R.id.wait2_iv);
		waitIvs[2] = (ImageView) findViewById(R.id.wait3_iv);
		evaluationFinishBt = (Button) findViewById(R.id.evaluation_finish_bt);

		//设置标题中的内容
		titleIv.setImageResource(R.drawable.top_bnt_back);
		titleTv.setText("评价");

		titleIv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		if (tabOrder != null) {
			// The real price is used when present, otherwise the amount. For example, realPrice
			// null and amount 88.0 shows 应付金额：88.0元.
			Float price = tabOrder.getRealPrice() != null ? tabOrder.getRealPrice() : tabOrder.getAmount();
			evaluationPayTv.setText("应付金额：" + price + "元");
		}

		//上传结果：what为图片位置，arg1为1表示成功
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.what is the slot and arg1 == 1 marks success, matching the obtainMessage
				// calls in doUploadFile. The spinner is hidden either way, and on failure
				// removePic frees the slot and shows the add button again.
				int i = msg.what;
				uploading[i] = false;
				waitIvs[i].clearAnimation();
				waitIvs[i].setVisibility(View.GONE);
				if (msg.arg1 == 1) {
					imgKeys[i] = (String) msg.obj;
				} else {
					toastUtils.makeText("图片上传失败");
					removePic(i);
				}
			}
		};

		//添加图片
		camLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// -1 means all three picture views are visible, so nothing more can be added.
				if (freeIndex() == -1) {
					toastUtils.makeText("最多上传三张图片");
				} else {
					ImageCutUtils.openLocalImage(EvaluationActivity.this);
				}
			}
		});

		//提交评价
		evaluationFinishBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A rating of 0 means unrated, so each category needs at least some stars before
				// sending.
				if (sendTimeRb.getRating() == 0 || sendAttitudeRb.getRating() == 0 || sendSkillRb.getRating() == 0) {
					toastUtils.makeText("请为每一项评分");
					return;
				}
				// Sending during an upload would leave out that photo's key, because imgKeys is
				// set only when the handler reports success.
				for (int i = 0; i < 3; i++) {
					if (uploading[i]) {
						toastUtils.makeText("图片正在上传，请稍候");
						return;
					}
				}
				// Keys are appended in slot order after the trimmed text. For example, text "Nice"
				// with key k0 in slot 0 and k2 in slot 2 gives Nice<img src="k0"/><img src="k2"/>.
				StringBuilder content = new StringBuilder(sendMessageEt.getText().toString().trim());
				for (int i = 0; i < 3; i++) {
					if (imgKeys[i] != null) {
						content.append("<img src=\"").append(imgKeys[i]).append("\"/>");
					}
				}
				TabOrderComment comment = new TabOrderComment();
				comment.setOrderId(tabOrder.getOrderId());
				comment.setShopId(tabOrder.getShopId());
				// The order's pattern id takes priority, and the "pattern" extra is the fallback.
				// If neither is set, no pattern id is sent.
				if (tabOrder.getPatternId() != null) {
					comment.setPatternId(tabOrder.getPatternId());
				} else if (pattern != null) {
					comment.setPatternId(pattern.getPatternId());
				}
				TabUser tabUser = new TabUser();
				tabUser.setUserId(sp.getString("UserId", null));
				comment.setUser(tabUser);
				comment.setPunctual(sendTimeRb.getRating());
				comment.setCommunication(sendAttitudeRb.getRating());
				comment.setProfession(sendSkillRb.getRating());
				comment.setContent(content.toString());
				// Stays disabled until excute reports the outcome, so repeated taps cannot send
				// duplicate comments.
				evaluationFinishBt.setEnabled(false);
				BusinessSender.customerCommentOrder(comment);
			}
		});
	}

	/**
	 * 第一个空的图片位置，没有时为-1
	 */
	private int freeIndex() {
		// A slot counts as empty while its picture view is GONE, so slot state lives in view
		// visibility. removePic and onActivityResult keep that visibility in step with the arrays.
		for (int i = 0; i < 3; i++) {
			if (picIvs[i].getVisibility() == View.GONE) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 清空一个图片位置
	 */
	private void removePic(int i) {
		// The bitmap is detached from the view before it is recycled, so the view never draws a
		// recycled bitmap. Showing camLayout lets the user fill the slot again.
		imgKeys[i] = null;
		picIvs[i].setImageBitmap(null);
		picIvs[i].setVisibility(View.GONE);
		if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
			bitmaps[i].recycle();
		}
		bitmaps[i] = null;
		camLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ImageCutUtils.GET_IMAGE_FROM_PHONE && resultCode == RESULT_OK) {
			// The slot is looked up again on return from the picker, and a result that finds no
			// free slot is dropped.
			int i = freeIndex();
			if (i == -1) {
				return;
			}
			if (data == null || data.getData() == null) {
				toastUtils.makeText("照片获取失败!");
				return;
			}
			Bitmap bitmap = null;
			try {
				bitmap = loadBitmap(data.getData());
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bitmap == null) {
				toastUtils.makeText("照片获取失败!");
				return;
			}
			// Compressed at JPEG quality 80. These bytes are uploaded, while the decoded bitmap is
			// only displayed and kept for recycling.
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bao);
			bitmaps[i] = bitmap;
			picIvs[i].setImageBitmap(bitmap);
			picIvs[i].setVisibility(View.VISIBLE);
			AnimationDrawable animationDrawable = ResourceUtil.getDiyAnimateView(getApplicationContext());
			waitIvs[i].setImageDrawable(animationDrawable);
			waitIvs[i].setVisibility(View.VISIBLE);
			animationDrawable.start();
			// Hides the add button once this pick has taken the last free slot.
			if (freeIndex() == -1) {
				camLayout.setVisibility(View.GONE);
			}
			// Marked as uploading before the request starts, so submit stays blocked until the
			// handler clears the flag. Each key is "comment/" plus a random UUID plus ".jpg", so
			// uploads get separate names.
			uploading[i] = true;
			doUploadFile(i, "comment/" + UUID.randomUUID().toString() + ".jpg", bao.toByteArray());
		}
	}

	/**
	 * 读取选中的图片，边长缩到900以内
	 */
	private Bitmap loadBitmap(Uri uri) throws IOException {
		// Works in two passes. inJustDecodeBounds reads only the size, then the sample doubles
		// until both sides fit within 900. For example, 4000x3000 tries 1, 2 and 4, and stops at
		// 8, which gives about 500x375.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, opt);
		in.close();
		int sample = 1;
		while (opt.outWidth / sample > 900 || opt.outHeight / sample > 900) {
			sample *= 2;
		}
		opt = new BitmapFactory.Options();
		opt.inSampleSize = sample;
		in = getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, opt);
		in.close();
		return bitmap;
	}

	/**
	 * 图片异步上传
	 */
	private void doUploadFile(final int i, final String key, byte[] data) {
		// Results are not applied to views here. They are posted to handler, which was created on
		// the main thread in onCreate, and the key travels in msg.obj. Progress reports are
		// ignored.
		OSSBucket sampleBucket = new OSSBucket("example-bucket");
		sampleBucket.setBucketHostId("oss-cn-beijing.aliyuncs.com");
		sampleBucket.setBucketACL(AccessControlList.PUBLIC_READ);
		OSSData ossData = new OSSData(sampleBucket, key);
		ossData.setData(data, "image/jpeg");
		ossData.uploadInBackground(new SaveCallback() {
			@Override
			public void onProgress(String objectKey, int current, int total) {
			}

			@Override
			public void onFailure(String objectKey, OSSException oe) {
				handler.sendMessage(handler.obtainMessage(i, 0, 0, key));
			}

			@Override
			public void onSuccess(String objectKey) {
				handler.sendMessage(handler.obtainMessage(i, 1, 0, key));
			}
		});
	}

	public static EvaluationActivity getInstance() {
		return evaluationActivity;
	}

	@Override
	public void excute(BusinessEntity entity) {
		// Codes other than the two handled here change nothing, so the submit button stays
		// disabled.
		if ("CustomerCommentOrderdone".equals(entity.getCode())) {	//评价成功
			toastUtils.makeText("评价成功");
			Intent intent = new Intent(BaseActivity.FLUSH_ORDER_ACTIVITY);
			sendBroadcast(intent);
			finish();
		} else if ("CustomerCommentOrdererror".equals(entity.getCode())) {
			toastUtils.makeText("评价失败，请重试");
			evaluationFinishBt.setEnabled(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles any bitmaps still held by slots when the screen goes away.
		if (evaluationActivity == this) {
			evaluationActivity = null;
		}
		for (int i = 0; i < 3; i++) {
			if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
				bitmaps[i].recycle();
				bitmaps[i] = null;
			}
		}
	}
}
