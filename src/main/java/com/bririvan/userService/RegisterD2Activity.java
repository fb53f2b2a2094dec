/*
 * Drives the second registration step, where a shop picks its service circles, a card type and a
 * photo, then submits. onCreate sets up the OSS upload client, binds the views and hooks up
 * listeners; requests go out through BusinessSender, and replies come back through excute. Picking
 * a photo opens the camera or gallery, and onActivityResult crops the image into tmpImg. A
 * CAN_UPLOAD_IMG broadcast then starts a background upload that sets headImgPath. city holds every
 * circle loaded, currentDictCircle the ones matching the search prefix, and isCheckMap one tick
 * flag per entry of currentDictCircle.
 */
package com.bririvan.userService;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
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
import com.bririvan.userService.adapter.RegisterD2Adapter;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.ConstUtil;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictCircle;
import com.mq.db.module.TabShop;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.isming.crop.Crop;

/**
 * 注册用户详情填写界面
 * 
 */
public class RegisterD2Activity extends BaseActivity {
	private TextView titleTv,bgPhotoTv;
	private Button laterBt, finishBt,camearBt,picBt,cancelBt;
	private LinearLayout barLayout;
	/**
	 * photoLayout is the camera/gallery/cancel chooser, cityLayout the circle picker list, and
	 * barLayout the progress bar shown while a picture is taken, cropped and uploaded.
	 */
	private RelativeLayout photoLayout,cityLayout,bgPhotoLayout;
	private RadioButton card1Rb,card2Rb;
	private ImageView photoIv,photo2Iv;
	private TextView serverCircleTv;
	private BroadcastReceiver canUploadImgReceiver;
	private IntentFilter canUploadImgFilter;
	/**
	 * Base file name shared by onActivityResult and doUploadFile; the upload key is "headImg/" +
	 * bitmapName + ".jpg".
	 */
	private String bitmapName;
	private Handler handler;
	private boolean isCamera;
	/**
	 * Sent as the papers URL on submit; it keeps this default unless an upload succeeds.
	 */
	private String headImgPath = "headImg/default.jpg";
	private String tmpImg = "";

	private EditText cityEt;
	private ListView cityLv;
	private ArrayList<DictCircle> city;
	private List<DictCircle> currentDictCircle;
	private Button cityBt;
	/**
	 * Public static and rebuilt on every filter, always sized to currentDictCircle, so index i
	 * flags currentDictCircle.get(i).
	 */
	public static boolean[] isCheckMap;
	private RegisterD2Adapter adapter;
	
	private OSSService ossService;
	private String accessKey;
	private String screctKey;
	private static RegisterD2Activity registerD2Activity;
	
	/**
	 * The service and key pair are read here, before onCreate, so the token generator created
	 * there can use them.
	 */
	public RegisterD2Activity(){
		ossService = OSSServiceProvider.getService();
		accessKey = ConstUtil.ACCESS_KEY;
		screctKey = ConstUtil.SCRECT_KEY;
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Published for getInstance; onDestroy clears it only while it still points at this
		// instance.
		registerD2Activity = this;
		ossService.setApplicationContext(getApplicationContext());
		// Every OSS request is signed by joining the HTTP method, MD5, content type and date with
		// newlines, adding the OSS headers and resource, and passing that string with both keys to
		// OSSToolKit.generateToken.
		ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
		    @Override
		    public String generateToken(String httpMethod, String md5,
		            String type, String date, String ossHeaders, String resource) {
		        String content = httpMethod + "\n" + md5 + "\n" + type + "\n"
		                + date + "\n" + ossHeaders + resource;
		        return OSSToolKit.generateToken(accessKey, screctKey,
		                content);
		    }
		});
		ossService.setGlobalDefaultHostId("oss-cn-hangzhou.aliyuncs.com");
		// Sets the SDK's standard time from the device clock, in epoch seconds (milliseconds /
		// 1000).
		ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);
		ossService.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectTimeout(15 * 1000); // 连接超时，15秒
		conf.setSocketTimeout(15 * 1000); // socket超时，15秒
		conf.setMaxConnections(50); // 最大连接数，50
		ossService.setClientConfiguration(conf);
		System.out.println("===================================================================================");
		super.onCreate(savedInstanceState);
		// Sent after super.onCreate and before the layout is set.
		TcpClient.sendMsg("ping");
		setContentView(R.layout.registerd_2);
		
		titleTv = (TextView) findViewById(R.id.title_tv);
		laterBt = (Button) findViewById(R.id.later_bt);
		finishBt = (Button) findViewById(R.id.finish_bt);
		serverCircleTv = (TextView) findViewById(R.id.server_circle_tv);
		photoLayout = (RelativeLayout) findViewById(R.id.photo_layout);
		camearBt = (Button) findViewById(R.id.camera_bt);
		picBt = (Button) findViewById(R.id.pic_bt);
		cancelBt = (Button) findViewById(R.id.cancel_bt);
		barLayout = (LinearLayout) findViewById(R.id.bar_layout);
		bgPhotoLayout = (RelativeLayout) findViewById(R.id.bg_photo_layout);
		bgPhotoTv = (TextView) findViewById(R.id.bg_photo_tv);
		photoIv = (ImageView) findViewById(R.id.photo_iv);
		photo2Iv = (ImageView) findViewById(R.id.photo2_iv);
		card1Rb = (RadioButton) findViewById(R.id.card1_rb);
		card2Rb = (RadioButton) findViewById(R.id.card2_rb);
		
		cityLv = (ListView) findViewById(R.id.city_lv);
		cityLayout  = (RelativeLayout) findViewById(R.id.city_layout);
		cityEt = (EditText) findViewById(R.id.city_et);
		cityBt = (Button) findViewById(R.id.city_bt);
		
		// Each CAN_UPLOAD_IMG broadcast hides the chooser through the handler, then uploads tmpImg
		// off the UI thread.
		canUploadImgReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				handler.sendEmptyMessage(3);
				new Thread(){
					public void run() {
						// 上传失败时最多重试3次
						int times = 0;
						for (; times < 3; times++) {
							try {
								// Passes false, so doUploadFile treats tmpImg as the full path of
								// the cropped file.
								doUploadFile(tmpImg, bitmapName, false);
								break;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (times == 3) {
							// The view changes after three failures must run on the UI thread;
							// they hide the progress bar, unlock the form and show a toast.
							runOnUiThread(new Runnable() { public void run() {
								barLayout.setVisibility(View.GONE);
								setEnabled(true);
								toastUtils.makeText("上传失败，请重试");
							}});
						}
					};
				}.start();
			}
		};
		canUploadImgFilter = new IntentFilter(CAN_UPLOAD_IMG);
		registerReceiver(canUploadImgReceiver,canUploadImgFilter);
		// Only message 3 is handled; it hides the photo chooser from the main thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 3) {
					photoLayout.setVisibility(View.GONE);
				}
			}
		};

		titleTv.setText("详情填写");
		laterBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterD2Activity.this,
						MenuActivityGroup.class);
				startActivity(intent);
				finish();
			}
		});
		finishBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check uses the trimmed text, so an empty selection blocks submitting, while
				// a text such as "A, B " from cityBt passes.
				if ("".equals(serverCircleTv.getText().toString().trim())) {
					toastUtils.makeText("请选择服务商圈");
				} else {
					TabShop tabShop = new TabShop();
					tabShop.setShopId(sp.getString("ShopId", ""));
					tabShop.setPapersUrl(headImgPath);
					tabShop.setUserId(sp.getString("UserId", ""));
					// card1 maps to status "S" and card2 to "P"; if neither is checked, "S" is
					// used as well.
					if (card1Rb.isChecked()) {
						tabShop.setStatus("S");
					}else if (card2Rb.isChecked()) {
						tabShop.setStatus("P");
					}else{
						tabShop.setStatus("S");
					}
					// The reply arrives in excute under the code "FillRegistInfodone".
					BusinessSender.FillRegistInfo(tabShop,"2");
				}
			}
		});
		camearBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The progress bar is shown before the camera or gallery opens; onActivityResult
				// hides it again if the user backs out.
				barLayout.setVisibility(View.VISIBLE);
				cameraUtil.getSystemCamera(RegisterD2Activity.this);
			}
		});
		picBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				barLayout.setVisibility(View.VISIBLE);
				cameraUtil.getSystemPhoto(RegisterD2Activity.this);
			}
		});
		cancelBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				photoLayout.setVisibility(View.GONE);
				setEnabled(true);
			}
		});
		card1Rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each listener checks its own button, unchecks the other and swaps the drawables,
				// so only one card shows as picked. The unchecked button's listener gets isChecked
				// false and does nothing, so the calls do not loop.
				if (isChecked) {
					card1Rb.setButtonDrawable(R.drawable.radio_check);
					card2Rb.setButtonDrawable(R.drawable.radio);
					card1Rb.setChecked(true);
					card2Rb.setChecked(false);
				}
			}
		});
		card2Rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					card1Rb.setButtonDrawable(R.drawable.radio);
					card2Rb.setButtonDrawable(R.drawable.radio_check);
					card1Rb.setChecked(false);
					card2Rb.setChecked(true);
				}
			}
		});
		// Both photo views toggle the chooser and lock the rest of the form while it is open.
		photoIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (photoLayout.getVisibility() == View.VISIBLE) {
					photoLayout.setVisibility(View.GONE);
					setEnabled(true);
				} else {
					photoLayout.setVisibility(View.VISIBLE);
					setEnabled(false);
				}
			}
		});
		bgPhotoLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (photoLayout.getVisibility() == View.VISIBLE) {
					photoLayout.setVisibility(View.GONE);
					setEnabled(true);
				} else {
					photoLayout.setVisibility(View.VISIBLE);
					setEnabled(false);
				}				
			}
		});
		cityEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Nothing happens until excute has loaded city. Ticks are kept across filters by
				// collecting the ticked entries of the old list, rebuilding currentDictCircle from
				// every circle whose name starts with the new text, and re-ticking any entry that
				// List.contains finds in the collected set.
				if (city != null) {
					List<DictCircle> checked = new ArrayList<DictCircle>();
					if (currentDictCircle != null) {
						// The bound on isCheckMap.length keeps the index inside the array even if
						// the two sizes ever differ.
						for (int i = 0; i < currentDictCircle.size() && i < isCheckMap.length; i++) {
							if (isCheckMap[i])
								checked.add(currentDictCircle.get(i));
						}
						currentDictCircle.clear();
					}
					for (int i = 0; i < city.size(); i++) {
						if (city.get(i).getCircleName().startsWith(cityEt.getText().toString())) {
							currentDictCircle.add(city.get(i));
						}
					}
					// A ticked circle that the new prefix hides is not collected, so it comes back
					// unticked when a later prefix shows it again.
					isCheckMap = new boolean[currentDictCircle.size()];
					for (int i = 0; i < currentDictCircle.size(); i++) {
						isCheckMap[i] = checked.contains(currentDictCircle.get(i));
					}
					adapter.notifyDataSetChanged();
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		cityBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For ticked names A and B the buffer holds "A, B, " (length 6); deleteCharAt(4)
				// removes the last comma and leaves "A, B ". With no ticks, the length is 0 and
				// nothing is deleted.
				StringBuffer stbu = new StringBuffer();
				for (int i = 0; i < currentDictCircle.size(); i++) {
					if (isCheckMap[i])
						stbu.append(currentDictCircle.get(i).getCircleName() + ", ");
				}
				if (stbu.length() > 1)
					stbu.deleteCharAt(stbu.length() - 2);
				serverCircleTv.setText(stbu.toString());
				cityLayout.setVisibility(View.GONE);
				List<DictCircle> list = new ArrayList<DictCircle>();
				for (int i = 0; i < currentDictCircle.size(); i++) {
					if (isCheckMap[i])
						list.add(currentDictCircle.get(i));
				}
				TabShop tabShop = new TabShop();
				tabShop.setShopId(sp.getString("ShopId", ""));
				// The ticked circles are sent with only the stored shop id set; the reply code
				// "SetShopCircledone" is ignored in excute.
				BusinessSender.setShopCircle(list,tabShop,null);
			}
		});
		
		serverCircleTv.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The search text is cleared first, so the list excute builds from the reply
				// starts with every loaded circle. If circles were loaded before, this also fires
				// onTextChanged on the old list.
				cityEt.setText("");
				DictCircle circle = new DictCircle();
				circle.setCircleType(3);
				circle.setCircleParentId(sp.getString("circleId", ""));
				// Asks for circles of type 3 under the stored circleId; excute handles the reply
				// under "LoadCircledone".
				BusinessSender.loadCircle(circle,"2");
			}
		});
	}
	
	/**
	 * Locks or unlocks the form while the chooser is open or a picture is being handled; cityBt
	 * and cityEt are not touched here.
	 */
	private void setEnabled(boolean enabled){
		serverCircleTv.setEnabled(enabled);
		card1Rb.setEnabled(enabled);
		card2Rb.setEnabled(enabled);
		photoIv.setEnabled(enabled);
		bgPhotoLayout.setEnabled(enabled);
		laterBt.setEnabled(enabled);
		finishBt.setEnabled(enabled);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			// Request 0 is the camera and request 1 the gallery; both crop to tmpImg at screen
			// width. The camera path first saves its image to tmpImg, so it crops that file in
			// place, while the gallery path crops the picked file into tmpImg.
			if (requestCode == 0) {
				// 拍照—>存图->裁剪->回调
				bitmapName = bitmapUtil.getNewBitmapName(ConstUtil.rootDir);
				cameraUtil.cameraSave(this, data, ConstUtil.rootDir + "tmp/",
						bitmapName);
				tmpImg = ConstUtil.rootDir + "tmp/" + bitmapName + ".jpg";
				isCamera = true;
				new Crop(Uri.fromFile(new File(tmpImg)))
						.output(Uri.fromFile(new File(tmpImg)))
						.withWidth(ScreenSizeBean.getInstance()
								.getScreenW()).start(this);

			} else if (requestCode == 1) {
				// 选图->存图->裁剪->回调
				bitmapName = bitmapUtil.getNewBitmapName(ConstUtil.rootDir);
				String filePath = cameraUtil.getPhoto2(this,data);
				tmpImg = ConstUtil.rootDir + "tmp/" + bitmapName + ".jpg";
				isCamera = false;
				new Crop(Uri.fromFile(new File(filePath)))
						.output(Uri.fromFile(new File(tmpImg)))
						.withWidth(ScreenSizeBean.getInstance()
								.getScreenW()).start(this);
			}
		} else {
			// A cancelled or failed pick only hides the progress bar; tmpImg and bitmapName keep
			// their old values.
			barLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Uploads blocking on the calling thread and throws if upload fails, which the broadcast's
	 * retry loop counts. If isCamera is true, filePath is treated as a folder and bitmapName +
	 * ".jpg" is appended; if false, filePath is used as the whole path.
	 */
	public void doUploadFile(String filePath,String bitmapName,boolean isCamera) throws Exception{
		OSSLog.enableLog(true); // 开启sdk日志
        OSSBucket sampleBucket = new OSSBucket("xingheng-test"); // oss的bucket名
        sampleBucket.setBucketHostId("oss-cn-beijing.aliyuncs.com");// host
        sampleBucket.setBucketACL(AccessControlList.PUBLIC_READ); // 设置acl属性
        OSSFile ossFile = new OSSFile(sampleBucket, "headImg/" + bitmapName+ ".jpg");
        if (isCamera) {
        	ossFile.setUploadFilePath(filePath+bitmapName + ".jpg","image/jpeg");
		}else{
        	ossFile.setUploadFilePath(filePath,"image/jpeg");
        }
	    ossFile.upload();
	    // UI updates happen only after a successful upload: a width-sized image is loaded into
	    // photo2Iv, the placeholder and bar are hidden, and headImgPath is set to the same key.
	    runOnUiThread(new Runnable() { public void run() {
	    try {
	    	int width = ScreenSizeBean.getInstance().getScreenW();
	    	Picasso.with(RegisterD2Activity.this).load("http://img.example/"+Uri.encode("headImg/"+ bitmapName+ ".jpg@"+width+"w.jpg")).placeholder(R.drawable.bg_pic).into(photo2Iv);
	    	photoIv.setVisibility(View.GONE);
	    	barLayout.setVisibility(View.GONE);
	    	setEnabled(true);
		    headImgPath = "headImg/"+ bitmapName+ ".jpg";
		} catch (Exception e) {
		}
	    }});
	}

	@Override
	public void onBackPressed() {
		// Back first closes whichever overlay is open; only with both hidden does it leave the
		// screen.
		if (photoLayout.getVisibility()==View.VISIBLE ||
			cityLayout.getVisibility()==View.VISIBLE) {
			photoLayout.setVisibility(View.GONE);
			cityLayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
	
	public static RegisterD2Activity getInstance(){
		return registerD2Activity;
	}
	
	@Override
	public void excute(BusinessEntity entity) {
		// Dispatches on the reply code; unknown codes are ignored.
		if (entity.getCode().equals("LoadCircledone")) {
			// Each call replaces city and the filtered list with the new reply and resets every
			// tick, then builds a fresh adapter.
			city = new ArrayList<DictCircle>();
			for (String cityStr : entity.getJsons()) {
				DictCircle dictCircle = gson.fromJson(cityStr,DictCircle.class);
				city.add(dictCircle);
				System.out.println(gson.toJson(dictCircle));
			}
			currentDictCircle = new ArrayList<DictCircle>();
			for (int i = 0; i < city.size(); i++) {
				if (city.get(i).getCircleName().startsWith(cityEt.getText().toString())) {
					currentDictCircle.add(city.get(i));
				}
			}
			isCheckMap = new boolean[currentDictCircle.size()];
			adapter = new RegisterD2Adapter(this,currentDictCircle);
			cityLv.setAdapter(adapter);
			cityLayout.setVisibility(View.VISIBLE);
		}else if (entity.getCode().equals("SetShopCircledone")) {
			
		}else if (entity.getCode().equals("FillRegistInfodone")) {
			// Reads the first JSON as the saved shop and stores valid "N" and its status before
			// going to the menu.
			TabShop tabShop = gson.fromJson(entity.getJsons().get(0), TabShop.class);
			editor.putString("valid", "N");
			editor.putString("status", tabShop.getStatus());
			editor.commit();
			toastUtils.makeText("注册成功");
			Intent intent = new Intent(RegisterD2Activity.this, MenuActivityGroup.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (barLayout != null) {
			barLayout.setVisibility(View.GONE);
		}
		// Unregisters only when onCreate got far enough to register, since both fields are set
		// together there.
		if (canUploadImgReceiver != null && canUploadImgFilter != null) {
			unregisterReceiver(canUploadImgReceiver);
		}
		super.onDestroy();
		if (registerD2Activity == this) {
			registerD2Activity = null;
		}
	}
}
