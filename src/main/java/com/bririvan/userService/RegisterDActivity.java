/*
 * Runs the shop-details step of registration. The user enters a name, phone and address, picks a
 * shop type and a city circle, and may attach a head image, which is cropped and then uploaded to
 * an OSS bucket. Requests go out through BusinessSender, and their answers come back through
 * excute, which branches on the response code. A Handler and runOnUiThread carry results from
 * background threads back to the views. Once the shop record is saved, a background thread creates
 * or updates the shop's point in an LBS table, and a point result with status 0 opens
 * RegisterD2Activity.
 */
package com.bririvan.userService;

import android.app.AlertDialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.util.OSSLog;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.ConstUtil;
import com.bririvan.userService.util.GeoInfoListener;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictCircle;
import com.mq.db.module.TabShop;
import com.mq.lbs.CommandResult;
import com.mq.lbs.LBSAPI;
import com.mq.lbs.ResultPOI;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.isming.crop.Crop;

import org.apache.http.client.ClientProtocolException;

public class RegisterDActivity extends BaseActivity implements
		OnGetGeoCoderResultListener {
	
	/**
	 * Static, so it outlives this instance. The shown code only ever sets it to false, in excute
	 * on an "error" response, and from then on the next button refuses to submit.
	 */
	public static boolean IS_OPEN_BUSINESS = true;
	
	/**
	 * Points at the live instance so getInstance can hand it out; onDestroy clears it only when it
	 * still refers to the instance being destroyed.
	 */
	private static RegisterDActivity registerDActivity;
	private TextView titleTv;
	private Button laterBt, nextBt;
	private EditText shopNameEt, addressEt, phoneEt;
	private ImageView headIv,headBgTv;
	private Button camearBt, picBt, cancelBt;
	private RelativeLayout photoLayout;
	private TextView shopTypeTv, cityTv;
	private String bitmapName;
	private LinearLayout barLayout;
	private EditText cityEt;
	private ListView cityLv;
	private RelativeLayout cityLayout;
	private ArrayList<DictCircle> city;
	private ArrayList<String> tmpCity;
	private ArrayAdapter<String> adapter;
	private DictCircle currentDictCircle;
	private BroadcastReceiver canUploadImgReceiver;
	private IntentFilter canUploadImgFilter;
	private Handler handler;
	private RelativeLayout shopTypeLayout;
	private TextView type1Tv;
	private TextView type2Tv;
	private ImageView typeSelected1Iv;
	private ImageView typeSelected2Iv;
	
	/**
	 * Image key sent as the shop's imageUrl. It stays at the default until an upload finishes,
	 * when doUploadFile replaces it with "headImg/<bitmapName>.jpg".
	 */
	private String headImgPath = "headImg/default.jpg";
	/**
	 * Full local path of the cropped image, set in onActivityResult and read by the upload thread
	 * in the broadcast receiver.
	 */
	private String tmpImg = "";
	private boolean isCamera;
	private OSSService ossService = OSSServiceProvider.getService();
	private String accessKey = ConstUtil.ACCESS_KEY;
	private String screctKey = ConstUtil.SCRECT_KEY;
	
	/**
	 * Configures the OSS client and the map SDK, builds the form, and wires every listener; the
	 * handler and receiver created here are what later asynchronous work reports back through.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		registerDActivity = RegisterDActivity.this;
		
		ossService.setApplicationContext(getApplicationContext());
		// Signs each OSS request with the configured key pair. The SDK passes in the request
		// parts, and they are joined into one string before the toolkit signs it.
		ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
			@Override
			public String generateToken(String httpMethod, String md5,
					String type, String date, String ossHeaders,
					String resource) {
				// Method, MD5, content type and date are each followed by a newline, while
				// ossHeaders is concatenated directly onto resource with no separator.
				String content = httpMethod + "\n" 
						+ md5 + "\n" 
						+ type + "\n" 
						+ date + "\n" 
						+ ossHeaders + resource;
				return OSSToolKit.generateToken(accessKey, screctKey, content);
			}
		});
		ossService.setGlobalDefaultHostId("oss-cn-hangzhou.aliyuncs.com");
		// Sets the SDK's reference time from the device clock, in whole seconds since the epoch.
		ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis()/1000);
		ossService.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);
		
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectTimeout(15 * 1000); // 连接超时
		conf.setSocketTimeout(15 * 1000); // socket超时
		conf.setMaxConnections(50); // 最大连接数
		ossService.setClientConfiguration(conf);
		
		System.out.println("===================================================================================");
		
		// The map SDK is initialised before super.onCreate and setContentView, so it is ready
		// before any layout is inflated.
		SDKInitializer.initialize(getApplicationContext());

		super.onCreate(savedInstanceState);

		TcpClient.sendMsg("ping");
		setContentView(R.layout.registerd);
		titleTv = (TextView) findViewById(R.id.title_tv);
		laterBt = (Button) findViewById(R.id.later_bt);
		nextBt = (Button) findViewById(R.id.next_bt);
		shopTypeLayout = (RelativeLayout)findViewById(R.id.shop_type_layout);
		shopNameEt = (EditText) findViewById(R.id.shop_name_et);
		addressEt = (EditText) findViewById(R.id.address_et);
		phoneEt = (EditText) findViewById(R.id.phone_et);
		type1Tv = (TextView)findViewById(R.id.type1_tv);
		type2Tv = (TextView)findViewById(R.id.type2_tv);
		typeSelected1Iv = (ImageView)findViewById(R.id.type1_selected_tv);
		typeSelected2Iv = (ImageView)findViewById(R.id.type2_selected_tv);
		shopTypeTv = (TextView) findViewById(R.id.shop_type_tv);
		cityTv = (TextView) findViewById(R.id.city_tv);
		photoLayout = (RelativeLayout) findViewById(R.id.photo_layout);
		camearBt = (Button) findViewById(R.id.camera_bt);
		picBt = (Button) findViewById(R.id.pic_bt);
		cancelBt = (Button) findViewById(R.id.cancel_bt);
		headIv = (ImageView) findViewById(R.id.head_iv);
		headBgTv = (ImageView) findViewById(R.id.head_bg_tv);
		barLayout = (LinearLayout) findViewById(R.id.bar_layout);
		cityLv = (ListView) findViewById(R.id.city_lv);
		cityLayout = (RelativeLayout) findViewById(R.id.city_layout);
		cityEt = (EditText) findViewById(R.id.city_et);
		
		// Fires on a CAN_UPLOAD_IMG broadcast. Message 3 hides the photo panel on the UI thread;
		// the network upload then runs on a new thread so it stays off the UI thread.
		canUploadImgReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				handler.sendEmptyMessage(3);
				//上传图片
				new Thread(){
					public void run() {
						boolean uploaded = false;
						// Makes up to three attempts, stopping at the first one that does not
						// throw. tmpImg already holds the full file path, so isCamera is passed as
						// false and the path is used exactly as given.
						for (int i = 0; i < 3; i++) {
							try {
								doUploadFile(tmpImg, bitmapName, false);
								uploaded = true;
								break;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// This branch runs only when all three attempts threw. It hides the
						// progress bar and unlocks the form; on success, doUploadFile does that
						// work itself.
						if (!uploaded) {
							runOnUiThread(new Runnable() { public void run() {
								barLayout.setVisibility(View.GONE);
								setEnabled(true);
								toastUtils.makeText("图片上传失败，请重试");
							}});
						}
					};
				}.start();
			}
		};
		canUploadImgFilter = new IntentFilter(CAN_UPLOAD_IMG);
		registerReceiver(canUploadImgReceiver, canUploadImgFilter);
		
		// Message codes: 0 carries a city string, validates it as a circle and shows it; 3 hides
		// the photo panel; 5 shows a dialog saying the current city is not yet open. Any other
		// code is ignored.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					String city = (String) msg.obj;
					BusinessSender.validCircle(city);
					cityTv.setText(city);
				}else if(msg.what==3)
					photoLayout.setVisibility(View.GONE);
				else if(msg.what==5){
					AlertDialog.Builder b = new AlertDialog.Builder(RegisterDActivity.this);
					b.setTitle("提示");
					b.setMessage("当前所在城市尚未开通");
					b.setPositiveButton("确定", null);
					b.show();
				}
			}
		};
		// Uses a reverse-geocode result held statically by GeoInfoListener. When that result is
		// null, the user gets a toast and the city must be picked by hand.
		if(GeoInfoListener.rCodeResult != null) {
			Message m = new Message();
			ReverseGeoCodeResult.AddressComponent ac = GeoInfoListener.rCodeResult.getAddressDetail();
			StringBuffer stbu = new StringBuffer();
			// The province is prepended only when it differs from the city. For example, province
			// "P" and city "C" give "P C", while province "C" and city "C" give just "C".
			if(!GeoInfoListener.rCodeResult.getAddressDetail().province.equals
					(GeoInfoListener.rCodeResult.getAddressDetail().city)) {
				stbu.append(ac.province + " ");
			}
			stbu.append(ac.city);
			m.what = 0;
			m.obj = stbu.toString();
			handler.sendMessage(m);
		} else {
			toastUtils.makeText("未能获取当前城市信息");
		}
		
		titleTv.setText("详情填写");
		
		laterBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(RegisterDActivity.this, MenuActivityGroup.class);
				startActivity(intent);
				RegisterDActivity.this.finish();
			}
		});

		// The checks run in order and stop at the first failure: business open, name not blank,
		// phone not blank, address not blank, phone format, and a city chosen. Blank checks trim
		// the text, but the stored values are not trimmed.
		nextBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!IS_OPEN_BUSINESS){
					toastUtils.makeText("当前城市还没有开通业务");
				}else{
					if("".equals(shopNameEt.getText().toString().trim())){
						toastUtils.makeText("店铺名称不能为空");
					}else if("".equals(phoneEt.getText().toString().trim())){
						toastUtils.makeText("联系方式不能为空");
					}else if("".equals(addressEt.getText().toString().trim())){
						toastUtils.makeText("详细地址不能为空");
					}else{
						//手机号格式校验
						String regExp = "^((13[0-9])|(147)|(146)|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$";
						// The untrimmed phone text must match the whole pattern: one of the listed
						// three-digit prefixes followed by exactly eight digits. For example,
						// "13812345678" passes, while "15412345678" fails because a 15 prefix
						// excludes a third digit of 4.
						Pattern p = Pattern.compile(regExp);
						Matcher m = p.matcher(phoneEt.getText().toString());
						if(!m.find()){
							toastUtils.makeText("请输入正确的联系方式");
							return;
						}
						
						// currentDictCircle is set in one of two ways: by a ValidCircledone
						// response for the located city, or by a tap in the city list.
						if(currentDictCircle == null){
							toastUtils.makeText("请选择所在城市");
							return;
						}
						//提交店铺信息
						TabShop tabShop = new TabShop();
						
						tabShop.setCircleId(currentDictCircle.getCircleId());
						tabShop.setAddress(addressEt.getText().toString());
						tabShop.setShopName(shopNameEt.getText().toString());
						// A new shop is submitted with status "1".
						tabShop.setStatus("1");
						// The type id comes from the label's text: "1" for the first type and "2"
						// for the second. If the label shows neither, no type id is set.
						if("美甲店".equals(shopTypeTv.getText().toString()))
							tabShop.setTypeId("1");
						else if("美容美体".equals(shopTypeTv.getText().toString()))
								tabShop.setTypeId("2");
						tabShop.setImageUrl(headImgPath);
						tabShop.setPhone(phoneEt.getText().toString());
						// The user id comes from shared preferences and defaults to an empty
						// string when absent.
						tabShop.setUserId(sp.getString("UserId", ""));
						
						// The result arrives asynchronously in excute as "FillRegistInfodone".
						BusinessSender.FillRegistInfo(tabShop, null);
					}
				}
			}
		});
		// Toggles the type panel. On opening, it moves the check mark to whichever type the label
		// currently shows, and setImageResource(0) clears the other mark.
		shopTypeTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(shopTypeLayout.getVisibility() == View.VISIBLE)
					shopTypeLayout.setVisibility(View.GONE);
				else{
					shopTypeLayout.setVisibility(View.VISIBLE);
					//店铺类型校对对号
					if("美甲店".equals(shopTypeTv.getText())){
						typeSelected1Iv.setImageResource(R.drawable.selected);
						typeSelected2Iv.setImageResource(0);
					}else if("美容美体".equals(shopTypeTv.getText())){
						typeSelected1Iv.setImageResource(0);
						typeSelected2Iv.setImageResource(R.drawable.selected);
					}
				}
			}
		});
		
		type1Tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				typeSelected1Iv.setImageResource(R.drawable.selected);
				typeSelected2Iv.setImageResource(0);
				shopTypeTv.setText("美甲店");
				shopTypeLayout.setVisibility(View.GONE);
			}
		});
		type2Tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				typeSelected1Iv.setImageResource(0);
				typeSelected2Iv.setImageResource(R.drawable.selected);
				shopTypeTv.setText("美容美体");
				shopTypeLayout.setVisibility(View.GONE);
			}
		});
		
		// Toggles the photo source panel and locks the form while it is open, so no fields can be
		// edited behind it.
		headIv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(photoLayout.getVisibility() == View.VISIBLE){
					photoLayout.setVisibility(View.GONE);
					setEnabled(true);
				}else{
					photoLayout.setVisibility(View.VISIBLE);
					setEnabled(false);
				}
			}
		});
		// The progress bar shown here is hidden again by onActivityResult if the picker is
		// cancelled, or by the upload thread when it finishes or fails.
		camearBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				barLayout.setVisibility(View.VISIBLE);
				cameraUtil.getSystemCamera(RegisterDActivity.this);
			}
		});
		picBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				barLayout.setVisibility(View.VISIBLE);
				cameraUtil.getSystemPhoto(RegisterDActivity.this);
			}
		});
		cancelBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				photoLayout.setVisibility(View.GONE);
				setEnabled(true);
			}
		});
		// The filter text is cleared first, so the prefix filter in excute matches every circle
		// name when the list arrives.
		cityTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//当前城市加载城市请求
				cityEt.setText("");
				// Asks for circles of type 2; the answer comes back to excute as "LoadCircledone".
				DictCircle circle = new DictCircle();
				circle.setCircleType(2);
				BusinessSender.loadCircle(circle, null);
			}
		});
		// city
		cityEt.addTextChangedListener(new TextWatcher() {
			// Refilters in place. tmpCity is the very list bound to the adapter, so clearing and
			// refilling it and then calling notifyDataSetChanged refreshes the view. For example,
			// names "Alpha" and "Beta" with text "A" leave only "Alpha". Nothing happens until a
			// circle list has loaded.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (city != null) {
					if (tmpCity != null)
						tmpCity.clear();
					for (int i = 0; i < city.size(); i++) {
						if (city.get(i).getCircleName()
								.startsWith(cityEt.getText().toString())) {
							tmpCity.add(city.get(i).getCircleName());
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});
		
		cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				cityLayout.setVisibility(View.GONE);
				// When two circles share a name, the loop below picks the first one.
				String name = tmpCity.get(position);
				cityTv.setText(name);
				// position refers to the filtered list, so look the circle up by name
				for (DictCircle circle : city) {
					if (circle.getCircleName().equals(name)) {
						currentDictCircle = circle;
						break;
					}
				}
			}
		});
	}
	
	/**
	 * Enables or disables every input and both navigation buttons together; used to freeze the
	 * form while the photo panel or an upload is active.
	 */
	private void setEnabled(boolean flag) {
		shopNameEt.setEnabled(flag);
		shopTypeTv.setEnabled(flag);
		cityTv.setEnabled(flag);
		phoneEt.setEnabled(flag);
		addressEt.setEnabled(flag);
		laterBt.setEnabled(flag);
		nextBt.setEnabled(flag);
	}

	/**
	 * Request code 0 is the camera and 1 is the gallery. Both paths write the cropped result to
	 * rootDir/tmp/<bitmapName>.jpg and set the screen width as the crop's width.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK hides the progress bar the picker buttons showed.
		if (resultCode == this.RESULT_OK) {// 响应成功
			if (requestCode == 0) {// 只关心用户选好头像后的结果
				//图片处理
				bitmapName = bitmapUtil.getNewBitmapName(ConstUtil.rootDir);
				// The camera image is first saved into the tmp directory, and the crop then reads
				// from and writes to that same file.
				cameraUtil.cameraSave(RegisterDActivity.this, data, ConstUtil.rootDir+"tmp/", bitmapName);
				tmpImg = ConstUtil.rootDir + "tmp/" + bitmapName + ".jpg";
				isCamera = true;
				Crop crop = new Crop(Uri.fromFile(new File(tmpImg)));
				crop.output(Uri.fromFile(new File(tmpImg))).withWidth(ScreenSizeBean.getInstance().getScreenW()).start(RegisterDActivity.this);	
			}else if (requestCode == 1) {// 只关心用户选好头像后的结果
				//图片处理
				bitmapName = bitmapUtil.getNewBitmapName(ConstUtil.rootDir);
				//原始图片保存
				String filePath = cameraUtil.getPhoto2(RegisterDActivity.this, data);
				tmpImg = ConstUtil.rootDir + "tmp/" + bitmapName + ".jpg";
				isCamera = false;
				// The gallery image is cropped from where it was picked, and the output goes to
				// the tmp path, so the original file is left unchanged.
				Crop crop = new Crop(Uri.fromFile(new File(filePath)));
				crop.output(Uri.fromFile(new File(tmpImg))).withWidth(ScreenSizeBean.getInstance().getScreenW()).start(RegisterDActivity.this);
			}
		}else barLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Runs on a background thread. A failed upload throws out of upload(), so the UI block below
	 * runs only after the file has been stored. On success it loads the two processed views,
	 * unlocks the form and records the new key in headImgPath.
	 */
	public void doUploadFile(String filePath, String bitmapName, boolean isCamera) throws Exception {
	    
		OSSLog.enableLog(true); 
	    
	    OSSBucket sampleBucket = new OSSBucket("example-test");
	    sampleBucket.setBucketHostId("oss-cn-beijing.aliyuncs.com");
	    sampleBucket.setBucketACL(AccessControlList.PUBLIC_READ);
	    
	    // The object key matches the one later stored in headImgPath, so the shop record refers to
	    // the uploaded file.
	    OSSFile ossFile = new OSSFile(sampleBucket, "headImg/" + bitmapName + ".jpg");
	    if(isCamera)
	    	ossFile.setUploadFilePath(filePath + bitmapName + ".jpg", "image/jpeg");
	    else
	    	ossFile.setUploadFilePath(filePath, "image/jpeg");
	    ossFile.upload();
	    
	    // Picasso and view changes must run on the main thread, so this block is posted there.
	    runOnUiThread(new Runnable() { public void run() {
	    try {
	    	int width = ScreenSizeBean.getInstance().getScreenW();
	    	// The head image size is a third-odd of the screen width. For example, width 1080
	    	// gives 1080 / 3.2 = 337.5, truncated to 337, with 168 as the second parameter.
	    	int headWH = (int)(width/3.2f);
	    	Picasso.with(RegisterDActivity.this)
	    	.load("http://img.image-host.example/" + Uri.encode("headImg/" + bitmapName + ".jpg@"+headWH+"w|"+(headWH/2)+"-2ci.png"))
	    	.placeholder(R.drawable.bg_pic)
	    	.into(headIv);
	    	
	    	width = ScreenSizeBean.getInstance().getScreenW();
	    	// With width 1080, cut = 1080 / 2.13 ≈ 507.04, truncated to 507, and used as the last
	    	// number in the crop segment below.
	    	int cut = (int)(width/2.13f);
	    	Picasso.with(RegisterDActivity.this)
	    	.load("http://img.image-host.example/" + 
	    			Uri.encode("headImg/" + bitmapName + ".jpg@"//基础图
	    					+ ScreenSizeBean.getInstance().getScreenW()+"w_225h_1e|"//切割比例
	    					+ "0-127-" + ScreenSizeBean.getInstance().getScreenW() + "-" + cut + "a|"//裁剪
	    					+ "30-30bl_-25b.jpg"))
	    	.placeholder(R.drawable.bg_pic)
	    	.into(headBgTv);
	    	
	    	barLayout.setVisibility(View.GONE);
	    	setEnabled(true);
	    	headImgPath = "headImg/" + bitmapName + ".jpg"; 
	    }catch(Exception e) {
	    	
	    }
	    }});
	}
	
	/**
	 * Back first closes any open overlay panel (photo, city or type); it leaves the screen only
	 * when none of them is showing.
	 */
	@Override
	public void onBackPressed() {
		if(photoLayout.getVisibility() == View.VISIBLE
				|| cityLayout.getVisibility() == View.VISIBLE
				|| shopTypeLayout.getVisibility() == View.VISIBLE) {
			photoLayout.setVisibility(View.GONE);
			cityLayout.setVisibility(View.GONE);
			shopTypeLayout.setVisibility(View.GONE);
		}
		else {
			super.onBackPressed();
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The receiver is unregistered here because it was registered in onCreate; the check guards
	 * against a destroy that runs before registration.
	 */
	@Override
	protected void onDestroy() {
		if (barLayout != null)
			barLayout.setVisibility(View.GONE);
		if (canUploadImgReceiver != null && canUploadImgFilter != null)
			unregisterReceiver(canUploadImgReceiver);
		super.onDestroy();
		// The static reference is cleared only when it points at this instance, so a newer
		// instance already stored there is kept.
		if (registerDActivity == this) {
			registerDActivity = null;
		}
	}
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
	}
	
	/**
	 * Returns null after destruction and before the first onCreate.
	 */
	public static RegisterDActivity getInstance(){
		return registerDActivity;
	}
	
	//子线程中在主线程显示提示
	private void showToast(final String text) {
		runOnUiThread(new Runnable() { public void run() {
			toastUtils.makeText(text, Toast.LENGTH_LONG);
		}});
	}
	
	/**
	 * Handles every business response this screen sends, choosing a branch by its code string; any
	 * other code is ignored.
	 */
	@Override
	public void excute(BusinessEntity entity) {
		// An "error" response marks business as unavailable for the rest of the process and shows
		// the "city not open" dialog through message 5.
		if(entity.getCode().equals("error")){
			IS_OPEN_BUSINESS = false;
			handler.sendEmptyMessage(5);
		}else if(entity.getCode().equals("ValidCircledone")){
			// The first JSON entry becomes the selected circle, and its id is stored in
			// preferences right away.
			currentDictCircle = gson.fromJson(entity.getJsons().get(0), DictCircle.class);
			editor.putString("circleId", currentDictCircle.getCircleId());
			editor.commit();
		}else if(entity.getCode().equals("LoadCircledone")){
			// A new list replaces the circle list on every load. The filtered name list and the
			// adapter are rebuilt too, so the text watcher works on current data from then on.
			city = new ArrayList<DictCircle>();
			for(String json : entity.getJsons()){
				DictCircle circle = gson.fromJson(json, DictCircle.class);
				city.add(circle);
				System.out.println(gson.toJson(circle));
			}
			//初始化
			tmpCity = new ArrayList<String>();
			// Applies the current filter text as a name prefix; after the cityTv click this text
			// is empty, so every name is kept.
			for (int i = 0; i < city.size(); i++) {
				if (city.get(i).getCircleName()
						.startsWith(cityEt.getText().toString())) {
					tmpCity.add(city.get(i).getCircleName());
				}
			}
			adapter = new ArrayAdapter<String>(this, R.layout.registerd_item,
					tmpCity);
			cityLv.setAdapter(adapter);
			cityLayout.setVisibility(View.VISIBLE);
		}else if(entity.getCode().equals("FillRegistInfodone")){
			// Saves the returned shop's id, type and status to preferences; the circle id comes
			// from the city the user selected.
			final TabShop tabShop = gson.fromJson(entity.getJsons().get(0), TabShop.class);
			editor.putString("ShopId", tabShop.getShopId());
			editor.putString("TypeId", tabShop.getTypeId());
			editor.putString("status", tabShop.getStatus());
			editor.putString("circleId", currentDictCircle.getCircleId()); // 第二步按所选城市加载服务圈
			editor.commit();
			
			//地图标注是网络请求，在子线程中进行，结果回到主线程显示
			final String shopName = shopNameEt.getText().toString();
			final String address = addressEt.getText().toString();
			final String cityName = currentDictCircle.getCircleName();
			final String shopType = shopTypeTv.getText().toString();
			new Thread(){
				public void run() {
			LBSAPI api = new LBSAPI();
			try {
				// Looks up existing points in the configured geo table by the shop id; the number
				// of points found decides between creating a new point and updating one.
				com.mq.lbs.SearchResult result = api.queryLocalPOIs(
						ConstUtil.GEO_TABLE_ID, 
						cityName, 
						tabShop.getShopId(), 
						ConstUtil.BAIDU_LAT_LNG, 
						"", 
						"", 
						"pType:0", 
						"0", 
						"5");
				System.out.println("result : " + gson.toJson(result));
				// Turns the entered address within the chosen city into a location. An empty or
				// null list means it could not be resolved, which triggers the "fill in a correct
				// address" toast.
				List<String> list = api.getLocationByAddress(address, 
						cityName);
				if(list!=null&&list.size()>0) {
					System.out.println("list.get(0) : " + list.get(0) + "  list.get(1) : " + list.get(1));
					// If no point exists for this shop yet, one is created with the looked-up pair
					// of values and the shop id in the "eid" column.
					if(result.getSize() == 0) {
						HashMap<String, String> columnMap = new HashMap<String, String>();
						columnMap.put("eid", tabShop.getShopId());
						CommandResult cResult = api.createPOI(
								shopName, 
								address, 
								shopType, 
								list.get(0), 
								list.get(1), 
								ConstUtil.BAIDU_LAT_LNG, 
								ConstUtil.GEO_TABLE_ID, 
								columnMap);
						// Status 0 is treated as success and moves on to the next registration
						// step. Any other result, including null, shows a network-failure toast.
						if(cResult != null && cResult.getStatus() == 0) {
							runOnUiThread(new Runnable() { public void run() {
							Intent intent = new Intent(RegisterDActivity.this, RegisterD2Activity.class);
							startActivity(intent);
							RegisterDActivity.this.finish();
							}});
						}
						else {
							showToast("提交失败，请检查网络环境是否良好。");
						}
					} else {
						// If points already exist, the first one's uid is updated with the same
						// fields, so repeat submissions reuse that point and do not add a new one.
						String uid = ((ResultPOI) result.getContents().get(0)).getUid()+"";
						HashMap<String, String> columnMap = new HashMap<String, String>();
						columnMap.put("eid", tabShop.getShopId());
						CommandResult cResult = api.updatePOI(
								uid, 
								shopName, 
								address, 
								shopType, 
								list.get(0), 
								list.get(1), 
								ConstUtil.BAIDU_LAT_LNG, 
								ConstUtil.GEO_TABLE_ID, 
								columnMap);
						if(cResult != null && cResult.getStatus() == 0) {
							runOnUiThread(new Runnable() { public void run() {
							Intent intent = new Intent(RegisterDActivity.this, RegisterD2Activity.class);
							startActivity(intent);
							RegisterDActivity.this.finish();
							}});
						}
						else {
							showToast("提交失败，请检查网络环境是否良好。");
						}
					}
				} else {
					showToast("请填写正确的地址，包括街道门牌号。");
				}
				
			} catch (ClientProtocolException e) {
				// Both network exception types end the same way: the stack trace is printed and a
				// failure toast is posted to the UI thread.
				e.printStackTrace();
				showToast("提交失败，请检查网络环境是否良好。");
			} catch (IOException e) {
				e.printStackTrace();
				showToast("提交失败，请检查网络环境是否良好。");
			}
				};
			}.start();
		}
	}
}
