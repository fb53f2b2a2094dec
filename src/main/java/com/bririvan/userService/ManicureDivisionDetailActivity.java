/*
 * Shows an employee's profile, with nickname, description, rating counts and head image, from a
 * TabEmployee passed in the launching Intent. onCreate first configures the OSS service: it sets a
 * request signer, the host, the clock, a public-read ACL and client limits. It then binds the
 * views, reads the intent extras and calls setEnabled to set which fields can be edited and to
 * fill the name. When not in edit mode it fills the fields and counts, queues Picasso loads of the
 * head image and a background made from it, then posts message 4 so the handler hides the bar
 * layout. A static reference to the live instance backs getInstance and is cleared in onDestroy.
 */
package com.bririvan.userService;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.ConstUtil;
import com.bririvan.userService.util.TcpClient;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabEmployee;
import com.squareup.picasso.Picasso;
import com.bririvan.userService.util.OtherUtil;

/**
 * 手艺人详情
 */
public class ManicureDivisionDetailActivity extends BaseActivity{
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at the instance being
	 * destroyed, so an older instance's destruction cannot clear a newer one that replaced it.
	 */
	private static ManicureDivisionDetailActivity manicureDivisionDetailActivity;
	
	private String headImgPath = "headImg/default.jpg";
	/**
	 * Taken from OSSServiceProvider when the activity is constructed; onCreate then sets its
	 * global defaults before any view work.
	 */
	private OSSService ossService = OSSServiceProvider.getService();
	private String accessKey = ConstUtil.ACCESS_KEY;
	private String screctKey = ConstUtil.SCRECT_KEY;//秘钥
	
	private static String valid = "";
	
	
	private LinearLayout barLayout;
	
	private ImageView headBgTv;		//头部背景
	private ImageView headIv;		//头部头像展示
	private ImageView backIv;		//返回键
	
	private EditText manicureEt;	//昵称
	private EditText phoneEt;		//手机号	
	private EditText descEt;		//自我描述
	
	private TextView phoneTitleTv;
	private TextView manicureTitleTv;
	private TextView evaluationNumTimeTv;
	private TextView evaluationNumAttitudeTv;
	private TextView evaluatioNumSkillTv;
	private TextView evaluationPraiseGoodTv;
	private TextView evaluationParaiseCommentsTv;
	private TextView evaluationParaiseBadTv;
	private TextView evaluationTitleTv;
	private TextView evaluationPraiseTitleTv;
	
	private LinearLayout evaluationNumLayout;
	private LinearLayout evaluationPraiseLayout;
	
	
    private Handler handler;
	private int second = 0;
	private boolean isRun;
	
	private boolean isEditManicure;
	
	private Bitmap headBgBitmap;
	private Bitmap headBitmap;
	
	private TabEmployee tabEmployee;
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manicureDivisionDetailActivity = this;
		ossService.setApplicationContext(getApplicationContext());
		// Each request is signed by joining the HTTP method, MD5, content type and date with
		// newlines, appending the OSS headers and the resource with no separator between them, and
		// passing that string with both keys to OSSToolKit.generateToken.
		ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
			@Override
			public String generateToken(String httpMethod, String md5,
					String type, String date, String ossHeaders,
					String resource) {
				String content = httpMethod + "\n" + md5 + "\n" + type + "\n"
						+ date + "\n" + ossHeaders + resource;
				return OSSToolKit.generateToken(accessKey, screctKey, content);
			}

		});
		// After the host, the service clock is set from device time in whole seconds, so 12,345 ms
		// becomes 12.
		ossService.setGlobalDefaultHostId("oss-cn-hangzhou.aliyuncs.com");
		// 注意所有时间单位都是毫秒
		ossService
				.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);
		ossService.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);
		// Both timeouts are 15 × 1000 = 15,000 ms; the configuration is handed to the service only
		// after all three limits are set.
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectTimeout(15 * 1000); // 连接超时
		conf.setSocketTimeout(15 * 1000); // socket超时
		conf.setMaxConnections(50); // 最大并发请求数
		ossService.setClientConfiguration(conf);

		System.out.println("===================================================================================");
		// The layout must be inflated before the findViewById calls below, which would otherwise
		// return null.
		setContentView(R.layout.manicure_division_detail);
		TcpClient.sendMsg("ping");
		
		// A missing flag reads as false and selects the display path below, which requires
		// tabEmployee to be present.
		isEditManicure = getIntent().getBooleanExtra("isEditManicure", false);
		tabEmployee = (TabEmployee) getIntent().getSerializableExtra("tabEmployee");
		headBgTv = (ImageView) findViewById(R.id.head_bg_tv);
		headIv = (ImageView) findViewById(R.id.head_iv);
		backIv = (ImageView) findViewById(R.id.back_iv);
		barLayout = (LinearLayout) findViewById(R.id.bar_layout);
		
		manicureEt = (EditText) findViewById(R.id.manicure_et);
		phoneEt = (EditText) findViewById(R.id.phone_et);
		descEt = (EditText) findViewById(R.id.desc_et);
		phoneTitleTv = (TextView) findViewById(R.id.phone_title_tv);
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

		// A stored TypeId of "2" swaps the title label's text; any other or missing value keeps
		// the layout's own text.
		if("2".equals(sp.getString("TypeId", null))){
			manicureTitleTv.setText("美容美体");
		}
		
		// Runs after the views and tabEmployee are assigned because it uses both; in display mode
		// the name field is set here and then again below.
		setEnabled(isEditManicure);
		
		// Built without a looper argument, so it runs on the thread executing onCreate; code 4
		// hides the bar layout and any other code is ignored.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 4){
					barLayout.setVisibility(View.GONE);
				}
				
			}
		};
		
		if(!isEditManicure){
			// Without a nickname the first 7 characters of the username are shown plus "****",
			// e.g. "12345678901" gives "1234567****"; a shorter username is shown
			// whole.
			if (tabEmployee.getUser()!=null && tabEmployee.getUser().getNickname()!=null) {
				manicureEt.setText(tabEmployee.getUser().getNickname());
			}else if (tabEmployee.getUser()!=null){
				manicureEt.setText(OtherUtil.maskUsername(tabEmployee.getUser().getUsername()));
			}
			// The phone field is filled here, although setEnabled has already hidden it.
			if (tabEmployee.getUser()!=null)
				phoneEt.setText(tabEmployee.getUser().getUsername());
			descEt.setText(tabEmployee.getDescription());
			evaluationNumTimeTv.setText("守时:" + tabEmployee.getPunctual());
			evaluationNumAttitudeTv.setText("态度:" + tabEmployee.getCommunication());
			evaluatioNumSkillTv.setText("技能:" + tabEmployee.getProfession());
			// Without a credit record, all three counts show 0.
			if (tabEmployee.getCredit()==null) {
				evaluationPraiseGoodTv.setText("好评数:" + 0);
				evaluationParaiseCommentsTv.setText("中评数:" + 0);
				evaluationParaiseBadTv.setText("差评数:" + 0);
			}else{
				evaluationPraiseGoodTv.setText("好评数:" + tabEmployee.getCredit().getGgood());
				evaluationParaiseCommentsTv.setText("中评数:" + tabEmployee.getCredit().getGmiddle());
				evaluationParaiseBadTv.setText("差评数:" + tabEmployee.getCredit().getGbad());
			}
			try {
				// Head image size is screen width / 3.2, capped at 400: a 1080 px screen gives 337
				// (337.5 truncated), so the URL carries 337 and 337/2 = 168, while 1440 px gives
				// 450, which is capped to 400 and 200.
				int width = ScreenSizeBean.getInstance().getScreenW();
				int heihgt = (int) (width/3.2f);
				if(heihgt > 400){
					heihgt = 400;
				}
				// Picasso loads asynchronously and shows bg_pic until the image arrives; the sizes
				// computed above are encoded into the suffix after "@".
				Picasso.with(this).load("http://img.photo-cdn.example/" + Uri.encode(tabEmployee.getUser().getHeadimgurl()+"@"+heihgt+"w|"+heihgt/2+"-2ci.png")).placeholder(R.drawable.bg_pic).into(headIv);
				if (tabEmployee!=null) {
					// headImgPath still holds its initial default here, so this branch copies the
					// employee's head image URL into it.
					if ("headImg/default.jpg".equals(headImgPath)) {
						headImgPath = tabEmployee.getUser().getHeadimgurl();
					}else{
						tabEmployee.getUser().setHeadimgurl(headImgPath);
					}
				}
				// For the background, the width is capped at 400 before the height is derived: 400
				// / 2.13 = 187.8, truncated to 187.
				width = ScreenSizeBean.getInstance().getScreenW();
				if(width>400){
					width = 400;
				}
    			int height = (int) (width/2.13f);
    			Picasso.with(this).load("http://img.photo-cdn.example/" + Uri.encode(tabEmployee.getUser().getHeadimgurl()+"@"+width+"w_225h_1e|0-127-"+width+"-"+height+"a|30-30bl_-25b.jpg")).placeholder(R.drawable.bg_pic).into(headBgTv);
				// Sent as soon as both loads are queued, not when they finish; if anything above
				// throws, the empty catch swallows it and the bar stays visible.
				handler.sendEmptyMessage(4);
			} catch (Exception e) {
				
			}
			
			
		}
		
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (manicureDivisionDetailActivity == this) {
			manicureDivisionDetailActivity = null;
		}
		// Each bitmap is recycled only if present and not yet recycled, then nulled, so a second
		// pass does nothing.
		if (headBgBitmap!=null && !headBgBitmap.isRecycled()) {
			headBgBitmap.recycle();
			headBgBitmap = null;
		}
		if (headBitmap!=null && !headBitmap.isRecycled()) {
			headBitmap.recycle();
			headBitmap = null;
		}
		System.gc();
	}
	
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void excute(BusinessEntity entity) {
		
	}
	
	/**
	 * Whatever the argument, hides the phone row and shows both rating sections; only the
	 * nickname, description and head image follow the flag. Hints are cleared, and with a user
	 * attached the name field gets the nickname or, failing that, the masked username.
	 */
	private void setEnabled(boolean enabled){
		phoneEt.setVisibility(View.GONE);
		phoneTitleTv.setVisibility(View.GONE);
		evaluationNumLayout.setVisibility(View.VISIBLE);
		evaluationPraiseLayout.setVisibility(View.VISIBLE);
		evaluationTitleTv.setVisibility(View.VISIBLE);
		evaluationPraiseTitleTv.setVisibility(View.VISIBLE);
		manicureEt.setEnabled(enabled);
		descEt.setEnabled(enabled);
		headIv.setEnabled(enabled);
		
		manicureEt.setHint("");
		descEt.setHint("");
		if (tabEmployee!=null && tabEmployee.getUser()!=null) {
			if (tabEmployee.getUser()!=null && tabEmployee.getUser().getNickname()!=null) {
				manicureEt.setText(tabEmployee.getUser().getNickname());
			}else{
				manicureEt.setText(OtherUtil.maskUsername(tabEmployee.getUser().getUsername()));
			}
		}
	}
	
	/**
	 * Returns null until onCreate has run, and again once that instance is destroyed.
	 */
	public static ManicureDivisionDetailActivity getInstance(){
		return manicureDivisionDetailActivity;
	}
	
	
}
