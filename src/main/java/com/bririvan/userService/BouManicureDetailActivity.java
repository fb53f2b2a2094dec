/*
 * Shows the details of one pattern and leads into booking it. It reads PatternId and a TabOrder
 * from the launching intent and requests the details from the server. The reply comes back through
 * excute as "QueryPatternDetaildone", which fills the views and copies keepDay and takeTime into
 * the order's material. Starring sends a collect request. Booking either opens RegisterActivity,
 * or scans a QR code that the server must validate, or goes straight to SelectPackageActivity with
 * the order. A static reference exposes the newest instance through getInstance.
 */
package com.bririvan.userService;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabCollectPattern;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabQr;
import com.squareup.picasso.Picasso;

/**
 * 精品美甲详情
 */
public class BouManicureDetailActivity extends BaseActivity {

	private ImageView starIv; // 收藏
	private ImageView backIv; // 返回
	private Bitmap tmpBitmap; // 用来保存数据的变量
	private TextView nameTv;
	private TextView priceTv;
	private TextView numTv;
	private TextView descTv;
	private TextView shopPriceTv; // 店面价
	private TextView timeTv; // 耗时
	private TextView saveDayNumTv; // 保持天数
	private SpannableString msp;
	private TextView evaluationNumTv; //用户评价条数
	private Button appointmentBt;//预约按钮
	private ImageView headBgIv;	//头部图片
	
	private String PatternId;//款式id
	private TabManicurePattern pattern = new TabManicurePattern();//款式
	private LinearLayout detailLayout; //细节图层
	private TextView detailTitleTv;//细节图层titie
	private TextView evaluationTitleTv;//用户评价Tv
	
	private ImageView wishIv;  //我知道了
	private TextView baoTv;   //连接显示
	private TextView wishTv;   //我知道了
	
	private String code;//二维码中获取的code;
	
	private TabOrder tabOrder;//订单
	private static BouManicureDetailActivity boutiqueDetailActivity;
	private BroadcastReceiver exitToHomeReceiver;  //返回首页
	private IntentFilter exitToHomeFilter;
	
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so getInstance already returns this screen during setup. It
		// points at the latest created instance until that instance is destroyed.
		boutiqueDetailActivity = this;
		super.onCreate(savedInstanceState);
		TcpClient.sendMsg("ping");
		PatternId=getIntent().getStringExtra("PatternId");
		// The caller must pass a tabOrder that has a pattern and a material. The code reads both
		// without null checks, here in onCreate and again in excute.
		tabOrder=(TabOrder) getIntent().getSerializableExtra("tabOrder");
		setContentView(R.layout.boutique_detail);
		
		headBgIv = (ImageView) findViewById(R.id.head_bg_iv);
		appointmentBt = (Button) findViewById(R.id.appointment_bt);
		backIv = (ImageView) findViewById(R.id.back_iv);
		starIv = (ImageView) findViewById(R.id.star_iv);
		nameTv = (TextView) findViewById(R.id.name_tv);
		wishTv = (TextView) findViewById(R.id.wish_tv);
		priceTv = (TextView) findViewById(R.id.price_tv);
		numTv = (TextView) findViewById(R.id.num_tv);
		descTv = (TextView) findViewById(R.id.desc_tv);
		shopPriceTv = (TextView) findViewById(R.id.shop_price_tv);
		timeTv = (TextView) findViewById(R.id.time_tv);
		saveDayNumTv = (TextView) findViewById(R.id.save_day_num_tv);
		evaluationNumTv = (TextView) findViewById(R.id.evaluation_num_tv);
		detailLayout = (LinearLayout) findViewById(R.id.detail_layout);
		detailTitleTv = (TextView) findViewById(R.id.detail_title_tv);
		wishIv = (ImageView) findViewById(R.id.wish_iv);
		baoTv = (TextView) findViewById(R.id.bao_tv);
		evaluationTitleTv = (TextView) findViewById(R.id.evaluation_title_tv);
		
		detailTitleTv.setVisibility(View.GONE);
		
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) { 
				super.handleMessage(msg);
			};
		};

		// For example, a typeId of "2" hides wishTv. Any other typeId shows it, and baoTv is also
		// shown only when the pattern type is "3".
		if(tabOrder.getPattern().getTypeId().equals("2")){  //套餐隐藏我知道了按钮
			wishTv.setVisibility(View.GONE);
		}else{
			wishTv.setVisibility(View.VISIBLE);
			if("3".equals(tabOrder.getPattern().getType())){
				baoTv.setVisibility(View.VISIBLE);
			}
		}
		
	
		//返回首页
		exitToHomeReceiver = new BroadcastReceiver() {
			@SuppressWarnings("static-access")
			@Override
			public void onReceive(Context context, Intent intent) { 
				BouManicureDetailActivity.this.finish();
			}
		};
		exitToHomeFilter=new IntentFilter(EXIT_TO_HOME);
		registerReceiver(exitToHomeReceiver, exitToHomeFilter);
		
		 
		// Width and height are both set to the screen width, so the header image is a square as
		// wide as the screen.
		int width = ScreenSizeBean.getInstance().getScreenW();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
		headBgIv.setLayoutParams(params);
		// Without PatternId no query is sent, so pattern stays an empty object. Starring then
		// sends nothing, because isCollect is not "N". Booking skips the QR step unless isNeedCode
		// is exactly "Y".
		if(PatternId!=null){ 
			BusinessSender.queryDiyPatternDetail(PatternId, sp.getString("UserId", null),"320");
		}
		
		//查看用户评论
		evaluationTitleTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				Intent intent = new Intent(BouManicureDetailActivity.this, UserEvaluationActivity.class);
				intent.putExtra("tabOrder", tabOrder);
				startActivity(intent);
			}
		});
		 

		// 后退
		backIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		 
		// 收藏
		starIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				// A user with no saved UserId is sent to register instead. The request is sent
				// only when isCollect is exactly "N", and there is no uncollect path. The star
				// icon changes only when the "352" reply arrives in excute.
				if(sp.getString("UserId", null)==null){
					Intent intent = new Intent(BouManicureDetailActivity.this, RegisterActivity.class);
					startActivity(intent);
				}else if(pattern!=null && "N".equals(pattern.getIsCollect())){
					TabCollectPattern tabCollectPattern=new TabCollectPattern();
					tabCollectPattern.setUserId(sp.getString("UserId", null));
					tabCollectPattern.setPatternId(PatternId);
					BusinessSender.collectPattern(tabCollectPattern, "352");
				}
			}
		});
		
		//我知道了
		wishTv.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
			 
			}
		});
		
		// 立即预约
		appointmentBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(
						BouManicureDetailActivity.this);
				b.setTitle("是否立即预约");
				b.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The choice is checked when "是" is tapped, so it uses whatever pattern
						// the latest reply set.
						System.out.println("pattern.getIsNeedCode() : " + pattern.getIsNeedCode());
						if(sp.getString("UserId", null)==null){
							Intent intent = new Intent(BouManicureDetailActivity.this, RegisterActivity.class);
							startActivity(intent); 
						}else if("Y".equals(pattern.getIsNeedCode())){
							Intent intent = new Intent();
							intent.setClass(BouManicureDetailActivity.this, MipcaActivityCapture.class);
							// Request code 1 is the value onActivityResult switches on to handle
							// the scan result.
							startActivityForResult(intent, 1); 
						}else{
							Intent intent = new Intent(BouManicureDetailActivity.this, SelectPackageActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("tabOrder", tabOrder);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
				b.setNegativeButton("否", null);
				b.show();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data); 
        switch (requestCode) {  
        case 1:  
            if (resultCode == RESULT_OK) {  
                // The scanned text is kept in a field rather than sent on at once, because the
                // "ValidQrCodedone" branch of excute copies it into tabOrder after the server
                // accepts it.
                code = data.getStringExtra("result");  
                TabQr tabQr = new TabQr();
                tabQr.setCode(code);
                BusinessSender.validQrCode(tabQr, "374");
            }  
            break;  
        default:  
            break;  
        }  
    }
	public static BouManicureDetailActivity getInstance() {
		return boutiqueDetailActivity;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This clears the static only if it still points at this instance, so a newer screen's
		// reference survives an older one's teardown.
		if(boutiqueDetailActivity==this){
			boutiqueDetailActivity=null;
		}
		// Only this subclass receiver is removed here. The base class's receivers are unregistered
		// in super.onDestroy.
		if(exitToHomeReceiver!=null && exitToHomeFilter!=null){
			unregisterReceiver(exitToHomeReceiver);
		}
		if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
			tmpBitmap.recycle();
			tmpBitmap = null;
		}
		System.gc();
	}

	@Override
	public void excute(BusinessEntity entity) {
		 
		// getCode must be non-null here. Unlike the other branches, this one does not check the
		// mark, so a "QueryPatternDetaildone" reply with any mark refreshes the screen.
		if(entity.getCode().equals("QueryPatternDetaildone")){
			pattern=gson.fromJson(entity.getJsons().get(0), TabManicurePattern.class);
			int imgWH= ScreenSizeBean.getInstance().getScreenW();
			// The image size is capped at 400. For example, a 1080-pixel screen asks for 400 and a
			// 360-pixel one asks for 360. The image path and the size suffix built from imgWH go
			// through Uri.encode before the base URL is added.
			if(imgWH>400){
				imgWH = 400;
			}
			Picasso.with(this).load("http://img.app.example/"+Uri.encode(pattern.getImageUrl()+"@"+imgWH+"w_"+imgWH+"h_1e|0-0-"+imgWH+"-"+imgWH+"a.jpg")).
			placeholder(R.drawable.bg_pic).into(headBgIv);
			
			nameTv.setText(pattern.getPatternName());
			
			numTv.setText(pattern.getOrders()+"人做过");
			
			if("Y".equals(pattern.getIsCollect())){
				starIv.setImageResource(R.drawable.star2);
			}
			
			priceTv.setText("¥"+pattern.getPrice());
			
			String tmp = "店面价:"+"¥"+pattern.getOriginalprice();
			msp = new SpannableString(tmp);
			// "店面价:" is 4 characters, so the strike runs from the "¥" to the end. 33 is
			// Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
			msp.setSpan(new StrikethroughSpan(), 4, tmp.length(), 33);
			shopPriceTv.setText(msp);
			
			descTv.setText(pattern.getDescription());
			
			timeTv.setText("耗时:"+pattern.getTakeTime()+"分");
			// TypeId defaults to "1" when unset. "1" or "3" gets the keep-days label and "2" the
			// suggested-cycle label; any other value leaves the text from the layout.
			if("1".equals(sp.getString("TypeId", "1")) || "3".equals(sp.getString("TypeId", "1"))){
				saveDayNumTv.setText("保持天数:"+pattern.getKeepday()+"天");
			}else if("2".equals(sp.getString("TypeId", "1"))){
				saveDayNumTv.setText("建议周期:"+pattern.getKeepday()+"天");
			}
			
			evaluationNumTv.setText(pattern.getCommentCount()+"条");
			
			// Copied into the order so that SelectPackageActivity, opened later with this same
			// tabOrder, carries the pattern's days and duration.
			tabOrder.getMaterial().setKeepDay(pattern.getKeepday());
			tabOrder.getMaterial().setTakeTime(pattern.getTakeTime());
			
		}else if(entity.getCode().equals("CollectPatterndone")&&entity.getMark().equals("352")){  //收藏成功
			starIv.setImageResource(R.drawable.star2);
		}else if(entity.getCode().equals("ValidQrCodedone")&&entity.getMark().equals("374")){  //扫描二维码成功
			// This uses the code saved in onActivityResult. The order then follows the same
			// navigation as a pattern that needs no code.
			tabOrder.setCode(code);
			Intent intent = new Intent(BouManicureDetailActivity.this, SelectPackageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("tabOrder", tabOrder);
			intent.putExtras(bundle);
			startActivity(intent); 
		}else if(entity.getCode().equals("ValidQrCodeerror")&&entity.getMark().equals("374")){  //扫描二维码失败
			toastUtils.makeText("二维码错误请重新扫描");
		}  
	}

}
