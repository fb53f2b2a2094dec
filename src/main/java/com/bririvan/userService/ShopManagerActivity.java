/*
 * Lets a shop owner view and edit their shop profile, then save it to the server. onCreate sets up
 * the OSS upload service, the map, location and geocoding, binds the views, and requests the
 * current shop info. Server replies reach excute, keyed by code and mark: "3" for the city list,
 * "4" for service circles, and the shop-info and save confirmations. A picked photo is cropped
 * into tmpImg, uploaded when the CAN_UPLOAD_IMG broadcast arrives, and its object name kept in
 * headImgPath. The finish button geocodes the address on a worker thread and then submits the
 * whole TabShop on the UI thread.
 */
package com.bririvan.userService;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.util.OSSLog;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bririvan.userService.adapter.ShopManagerAdapter;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.ConstUtil;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictCircle;
import com.mq.db.module.TabShop;
import com.mq.lbs.LBSAPI;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.isming.crop.Crop;

import org.apache.http.client.ClientProtocolException;

/**
 * 店铺管理
 */
public class ShopManagerActivity extends BaseActivity implements
		OnGetGeoCoderResultListener {

	/**
	 * Main-thread handler for the worker threads: 3 hides the photo panel, 4 hides the progress
	 * bar, and 5 shows a "city not yet open" dialog.
	 */
	private Handler handler;

	/**
	 * Service circles from the mark "4" reply whose names match the search text; its indexes line
	 * up with isCheckMap.
	 */
	private List<DictCircle> currentDictCircleServer;
	/**
	 * The shop's city. It is set when shop info arrives or a city row is tapped, and the finish
	 * button reads its name and id, so one of those must happen first.
	 */
	private DictCircle currentDictCircle;
	private ImageView headIv;
	private Button camearBt, picBt, cancelBt;
	/**
	 * Full city list from the mark "3" reply; the search box filters against it.
	 */
	private ArrayList<DictCircle> city;
	private LinearLayout barLayout;
	private RelativeLayout photoLayout, cityLayout;
	// 百度搜索接口
	private GeoCoder mSearch = null;
	// 百度地图相关对象
	private BaiduMap mBaiduMap = null;
	// 地图视图
	private MapView mMapView = null;
	public static boolean IS_OPEN_BUSINESS = true;
	// 头像相关
	private String headImgPath = "headImg/default.jpg";

	/**
	 * 店名,城市,详细地址,电话,描述,服务圈
	 */
	private EditText shopNameEt, addressEt, phoneEt, descEt;
	private ImageView headBgTv;
	private Button finishBt;
	private TextView titleTv, cityTv, serverCircleTv;
	private ImageView backIv, titleEndIv;
	private LocationClient locationClient;

	/**
	 * Names from city that start with the search text. It backs adapter, so list positions index
	 * into this list, not into city.
	 */
	private ArrayList<String> tmpCity;
	private EditText cityEt;

	private ArrayAdapter<String> adapter;
	private ShopManagerAdapter adapterServer;
	private ListView cityLv;
	private Button cityBt;
	/**
	 * Local path of the cropped image; the upload broadcast uploads this file.
	 */
	private String tmpImg = "";
	private Bitmap headBgBitmap, headBitmap;
	private OSSService ossService = OSSServiceProvider.getService();

	/**
	 * One flag per entry of currentDictCircleServer. It is allocated all false in excute, and
	 * cityBt reads it to collect the chosen circles.
	 */
	public static boolean[] isCheckMap;
	/**
	 * Static handle to the live instance, returned by getInstance and cleared in onDestroy.
	 */
	private static ShopManagerActivity shopManagerActivity;
	private String bitmapName;
	/**
	 * Receives CAN_UPLOAD_IMG and starts the upload of tmpImg; it is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver canUploadImgReceiver;
	private IntentFilter canUploadImgFilter;

	private String accessKey = ConstUtil.ACCESS_KEY;
	private String screctKey = ConstUtil.SCRECT_KEY;
	private boolean isCamera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		shopManagerActivity = this;
		ossService.setApplicationContext(getApplicationContext());
		// Every OSS request is signed by this generator with the configured access and secret
		// keys.
		ossService
				.setGlobalDefaultTokenGenerator(new TokenGenerator() {

					@Override
					public String generateToken(String httpMethod, String md5,
							String type, String date, String ossHeaders,
							String resource) {
						// The string to sign is method, MD5, content type and date, each followed
						// by a newline, then the OSS headers and resource joined with no
						// separator.
						String content = httpMethod + "\n" + md5 + "\n" + type
								+ "\n" + date + "\n" + ossHeaders + resource;
						return OSSToolKit.generateToken(accessKey, screctKey,
								content);
					}
				});
		ossService.setGlobalDefaultHostId("oss-cn-hangzhou.aliyuncs.com");
		// Uses the device clock in epoch seconds (milliseconds / 1000) as the service's reference
		// time.
		ossService.setCustomStandardTimeWithEpochSec(System
				.currentTimeMillis() / 1000);
		ossService.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);
		// set the tcp(socket layer) configuration
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectTimeout(15 * 1000); // tcp timeout, 15s
		conf.setSocketTimeout(15 * 1000); // socket timeout，15s
		conf.setMaxConnections(50); // the max number of clients
									// 连接池设为50
		ossService.setClientConfiguration(conf);
		System.out
				.println("===================================================================================");
		// The map SDK must be initialised before the layout holding the MapView is inflated by
		// setContentView.
		SDKInitializer.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		TcpClient.sendMsg("ping");
		setContentView(R.layout.shop_manager);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleEndIv = (ImageView) findViewById(R.id.title_end_iv);
		backIv = (ImageView) findViewById(R.id.title_iv);
		finishBt = (Button) findViewById(R.id.finish_bt);
		cityBt = (Button) findViewById(R.id.city_bt);
		shopNameEt = (EditText) findViewById(R.id.shop_name_et);
		addressEt = (EditText) findViewById(R.id.address_et);
		phoneEt = (EditText) findViewById(R.id.phone_et);
		descEt = (EditText) findViewById(R.id.desc_et);
		serverCircleTv = (TextView) findViewById(R.id.server_circle_tv);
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
		// The form starts read-only; titleEndIv turns editing on.
		setNotifyEnable(false);

		// The UI thread hides the photo panel first, then a worker thread uploads, because the
		// upload does network I/O.
		canUploadImgReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				handler.sendEmptyMessage(3);

				// 上传失败时最多重试三次
				new Thread() {
					@Override
					public void run() {
						// The loop breaks on the first successful upload, so i reaches 3 only when
						// all three attempts threw.
						int i = 0;
						for (; i < 3; i++) {
							try {

								doUploadFile(tmpImg, bitmapName, false);
								break;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (i == 3) {
							runOnUiThread(new Runnable() { public void run() {
								barLayout.setVisibility(View.GONE);
								toastUtils.makeText("上传失败，请重试");
							}});
						}

					}
				}.start();
			}
		};
		canUploadImgFilter = new IntentFilter(CAN_UPLOAD_IMG);
		registerReceiver(canUploadImgReceiver, canUploadImgFilter);

		// The Handler is created after the receiver but before anything sends to it, because the
		// receiver only fires once registration finishes.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 3) {
					photoLayout.setVisibility(View.GONE);
				} else if (msg.what == 4) {
					barLayout.setVisibility(View.GONE);
				} else if (msg.what == 5) {
					AlertDialog.Builder b = new AlertDialog.Builder(
							ShopManagerActivity.this);
					b.setTitle("提示");
					b.setMessage("当前所在城市尚未开通");
					b.setPositiveButton("确定", null);
					b.show();
				}
			}
		};

		// 定位初始化
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(2);
		locationClient.setLocOption(option);
		// Each location fix starts a reverse geocode, and the result arrives in
		// onGetReverseGeoCodeResult.
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					LatLng ll = new LatLng(location.getLatitude(),
							location.getLongitude());
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(ll));
				}
			}

			@Override
			public void onReceivePoi(BDLocation arg0) {
			}
		});
		locationClient.start();

		// 更改标题栏
		titleTv.setText("店铺管理");
		titleEndIv.setImageResource(R.drawable.notify);
		backIv.setImageResource(R.drawable.top_bnt_back);
		// 查询店铺信息
		BusinessSender.queryShopInfo(sp.getString("ShopId", ""), null);

		// 完成
		finishBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: name, phone, address; the first empty one (after trimming)
				// shows its message and stops the save.
				if ("".equals(shopNameEt.getText().toString().trim())) {
					toastUtils.makeText("店铺名称不能为空");
					return;
				} else if ("".equals(phoneEt.getText().toString().trim())) {
					toastUtils.makeText("联系方式不能为空");
					return;
				} else if ("".equals(addressEt.getText().toString().trim())) {
					toastUtils.makeText("详细地址不能为空");
					return;
				}
				// 验证手机
				String regExp = "^((13[0-9])|(147)|(146)|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$";
				// The pattern requires 11 digits: a 3-digit prefix (13x, 146, 147, 15x except 154,
				// 17x, 18x) and then 8 digits. For example, 13812345678 passes.
				Pattern p = Pattern.compile(regExp);
				Matcher m = p.matcher(phoneEt.getText().toString());
				if (!m.find()) {
					toastUtils.makeText("请输入正确的联系方式");
					return;
				}

				// 地址解析是网络请求，在子线程中进行，结果回到主线程提交
				final String address = addressEt.getText().toString();
				// Values are read on the UI thread before the worker starts, because the worker
				// must not touch the views.
				final String cityName = currentDictCircle.getCircleName();
				new Thread() {
					@Override
					public void run() {
						LBSAPI api = new LBSAPI();
						try {
							// Network lookup of the address within the chosen city. It returns
							// latitude at index 0 and longitude at index 1.
							final List<String> list = api.getLocationByAddress(
									address, cityName);
							runOnUiThread(new Runnable() { public void run() {
								// An empty or null result aborts the save with a long toast.
								if (list != null && list.size() > 0) {
									System.out.println("list.get(0) : " + list.get(0)
											+ "  list.get(1) : " + list.get(1));
								} else {
									toastUtils.makeText("请填写正确的地址，包括街道门牌号。", 1);
									return;
								}
								TabShop tabShop = new TabShop();
								tabShop.setShopId(sp.getString("ShopId", ""));
								tabShop.setCircleId(currentDictCircle.getCircleId());
								tabShop.setAddress(address);
								tabShop.setShopName(shopNameEt.getText().toString());
								tabShop.setDescription(descEt.getText().toString());
								tabShop.setImageUrl(headImgPath);
								tabShop.setTypeId(sp.getString("TypeId", ""));
								tabShop.setPhone(phoneEt.getText().toString());
								tabShop.setUserId(sp.getString("UserId", ""));
								// Locale.US forces a '.' decimal separator whatever the device
								// locale; for example "39.9" becomes "39.900000".
								tabShop.setLatitude(String.format(Locale.US, "%.6f",
										Double.valueOf(list.get(0))));
								tabShop.setLongitude(String.format(Locale.US, "%.6f",
										Double.valueOf(list.get(1))));
								// Mark "6" tags this save; its "FillRegistInfodone" reply is
								// handled in excute.
								BusinessSender.FillRegistInfo(tabShop, "6");
							}});
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();

			}
		});

		// 头像点击显示或隐藏选图面板
		headIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (photoLayout.getVisibility() == View.VISIBLE) {
					photoLayout.setVisibility(View.GONE);
				} else {
					photoLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		// 照相
		camearBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				barLayout.setVisibility(View.VISIBLE);
				cameraUtil.getSystemCamera(ShopManagerActivity.this);
			}
		});

		// 相片
		picBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				barLayout.setVisibility(View.VISIBLE);
				cameraUtil.getSystemPhoto(ShopManagerActivity.this);
			}
		});
		// 取消
		cancelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoLayout.setVisibility(View.GONE);
			}
		});

		// 城市
		cityTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the confirm button because cities are picked by a single tap, not by
				// checkboxes; clearing the search text and the old list resets filtering.
				cityBt.setVisibility(View.GONE);
				cityEt.setText("");
				if (city != null) {
					city.clear();
				}
				DictCircle circle = new DictCircle();
				// Circle type 2 requests cities; the reply comes back with mark "3".
				circle.setCircleType(2);
				BusinessSender.loadCircle(circle, "3");
			}
		});

		// 服务圈
		serverCircleTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cityEt.setText("");
				cityBt.setVisibility(View.VISIBLE);
				if (city != null) {
					city.clear();
				}
				// Circle type 3 requests service circles under the saved circleId, which excute
				// stores after a save; the reply comes back with mark "4".
				DictCircle circle = new DictCircle();
				circle.setCircleType(3);
				circle.setCircleParentId(sp.getString("circleId", ""));
				BusinessSender.loadCircle(circle, "4");
			}
		});

		// On every edit, rebuilds tmpCity with city names starting with the typed text and
		// refreshes the list. It does nothing until the city list has loaded.
		cityEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				if (city != null) {
					if (tmpCity != null) {
						tmpCity.clear();
					}
					for (int i = 0; i < city.size(); i++) {
						if (city.get(i).getCircleName()
								.startsWith(cityEt.getText().toString())) {
							tmpCity.add(city.get(i).getCircleName());
						}
					}
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		// 确定服务圈
		cityBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds "A, B, " from the checked circles.
				StringBuffer stbu = new StringBuffer();
				for (int i = 0; i < currentDictCircleServer.size(); i++) {
					if (isCheckMap[i]) {
						stbu.append(currentDictCircleServer.get(i)
								.getCircleName() + ", ");
					}
				}
				// Removes the last comma only, so "A, B, " becomes "A, B " with a trailing space.
				// The length check skips this when nothing is checked.
				if (stbu.length() > 1) {
					stbu.deleteCharAt(stbu.length() - 2);
				}
				serverCircleTv.setText(stbu.toString());
				cityLayout.setVisibility(View.GONE);
				// Sends the checked circles for this shop with mark "5".
				List<DictCircle> list = new ArrayList<DictCircle>();
				for (int i = 0; i < currentDictCircleServer.size(); i++) {
					if (isCheckMap[i]) {
						list.add(currentDictCircleServer.get(i));
					}
				}
				TabShop tabShop = new TabShop();
				tabShop.setShopId(sp.getString("ShopId", ""));
				BusinessSender.setShopCircle(list, tabShop, "5");
			}
		});

		cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View child,
					int position, long id) {
				// With the service-circle adapter attached, taps are ignored, because selection
				// there goes through isCheckMap.
				if (parent.getAdapter() != adapter) {
					return; // 服务圈列表由勾选框选择
				}
				cityLayout.setVisibility(View.GONE);
				// Position is looked up in tmpCity because the list shows the filtered names. Then
				// the first city with that exact name becomes currentDictCircle.
				String name = tmpCity.get(position);
				cityTv.setText(name);
				// 列表可能已按输入过滤，按名称找回对应城市
				for (DictCircle circle : city) {
					if (circle.getCircleName().equals(name)) {
						currentDictCircle = circle;
						break;
					}
				}
			}
		});

		titleEndIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishBt.setVisibility(View.VISIBLE);
				titleEndIv.setVisibility(View.GONE);
				// Shows the finish button in place of the edit icon and unlocks the fields.
				setNotifyEnable(true);
			}
		});

		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Enables or disables every editable field together, including the avatar, which opens the
	 * photo panel.
	 */
	private void setNotifyEnable(boolean flag) {
		shopNameEt.setEnabled(flag);
		cityTv.setEnabled(flag);
		addressEt.setEnabled(flag);
		phoneEt.setEnabled(flag);
		serverCircleTv.setEnabled(flag);
		descEt.setEnabled(flag);
		headIv.setEnabled(flag);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result, such as a cancelled picker, hides the progress bar shown when the
		// camera or picture button was pressed.
		if (resultCode == RESULT_OK) {
			// Request 0 saves the camera data into the tmp directory and then crops that file in
			// place. Request 1 crops the chosen gallery file into a new tmp file. Both crop to the
			// screen width.
			if (requestCode == 0) {
				bitmapName = bitmapUtil.getNewBitmapName(ConstUtil.rootDir);
				cameraUtil.cameraSave(this, data, ConstUtil.rootDir + "tmp/",
						bitmapName);
				tmpImg = ConstUtil.rootDir + "tmp/" + bitmapName + ".jpg";
				isCamera = true;
				new Crop(Uri.fromFile(new File(tmpImg)))
						.output(Uri.fromFile(new File(tmpImg)))
						.withWidth(ScreenSizeBean.getInstance().getScreenW())
						.start(ShopManagerActivity.this);
			} else if (requestCode == 1) {
				bitmapName = bitmapUtil.getNewBitmapName(ConstUtil.rootDir);
				String filePath = cameraUtil.getPhoto2(this, data);
				tmpImg = ConstUtil.rootDir + "tmp/" + bitmapName + ".jpg";
				isCamera = false;
				new Crop(Uri.fromFile(new File(filePath)))
						.output(Uri.fromFile(new File(tmpImg)))
						.withWidth(ScreenSizeBean.getInstance().getScreenW())
						.start(ShopManagerActivity.this);
			}

		} else {
			// Reached for a cancelled or failed pick of either kind.
			barLayout.setVisibility(View.GONE);
		}
	}

	// 上传头像到OSS并刷新头像与背景
	public void doUploadFile(String filePath, String bitmapName, boolean isCamera)
			throws Exception {
		// Uploads the image as object "headImg/<bitmapName>.jpg" and throws on failure, which the
		// receiver's retry loop counts. On success it hides the progress bar, records the object
		// name for the next save, and loads both image views.
		OSSLog.enableLog(true);

		OSSBucket sampleBucket = new OSSBucket("sample-bucket");
		sampleBucket.setBucketHostId("oss-cn-beijing.aliyuncs.com");
		sampleBucket.setBucketACL(AccessControlList.PUBLIC_READ);

		OSSFile ossFile = new OSSFile(sampleBucket, "headImg/" + bitmapName
				+ ".jpg");
		// With isCamera true, filePath is treated as a directory and the file name is appended.
		// The receiver passes false, so tmpImg is used as the full path.
		if (isCamera) {
			ossFile.setUploadFilePath(filePath + bitmapName + ".jpg",
					"image/jpeg");
		} else {
			ossFile.setUploadFilePath(filePath, "image/jpeg");
		}
		ossFile.upload();
		handler.sendEmptyMessage(4);
		// The next finish-button save sends this object name as the shop image.
		headImgPath = "headImg/" + bitmapName + ".jpg";

		// 图片须在主线程加载到控件
		runOnUiThread(new Runnable() { public void run() {
		// 中图
		try {
			// The avatar size is derived from the screen width: 1080 / 3.20 gives 337, and half of
			// that in integer math is 168. The background height is 1080 / 2.13, about 507.
			int headWH = (int) (ScreenSizeBean.getInstance().getScreenW() / 3.20f);
			Picasso.with(ShopManagerActivity.this)
					.load("http://img.app-images.example/"
							+ Uri.encode("headImg/" + bitmapName + ".jpg@"
									+ headWH + "w|" + headWH / 2 + "-2ci.png"))
					.placeholder(R.drawable.bg_pic).into(headIv);

			// 背景
			int headBgWH = (int) (ScreenSizeBean.getInstance().getScreenW() / 2.13f);
			Picasso.with(ShopManagerActivity.this)
					.load("http://img.app-images.example/"
							+ Uri.encode("headImg/"
									+ bitmapName
									+ ".jpg@"
									+ ScreenSizeBean.getInstance().getScreenW()
									+ "w_300h_1e|0-127-"
									+ ScreenSizeBean.getInstance().getScreenW()
									+ "-" + headBgWH
									+ "a|30-30bl_-25b.jpg"))
					.placeholder(R.drawable.bg_pic).into(headBgTv);
		} catch (Exception e) {
		}
		}});
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open photo or city panel, and only leaves the screen when neither
		// is showing.
		if (photoLayout.getVisibility() == View.VISIBLE
				|| cityLayout.getVisibility() == View.VISIBLE) {
			photoLayout.setVisibility(View.GONE);
			cityLayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}

	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// Returns on a null or failed result; successful results need no further handling here.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
	}

	/**
	 * May return null before onCreate runs or after onDestroy.
	 */
	public static ShopManagerActivity getInstance() {
		return shopManagerActivity;
	}

	/**
	 * Dispatches server replies by code and, for circle loads, by mark, matching the marks sent by
	 * the click handlers above.
	 */
	@Override
	public void excute(BusinessEntity entity) {
		if (entity.getCode().equals("QueryShopInfodone")) {
			TabShop tabShop = gson.fromJson(entity.getJsons().get(0),
					TabShop.class);
			if (tabShop != null) {
				shopNameEt.setText(tabShop.getShopName());
				cityTv.setText(tabShop.getDictCircle().getCircleName());
				addressEt.setText(tabShop.getAddress());
				phoneEt.setText(tabShop.getPhone());
				descEt.setText(tabShop.getDescription());
				// Joins the shop's circle names into the same "A, B " form used by the confirm
				// button.
				StringBuffer stbu = new StringBuffer();
				List<DictCircle> list = tabShop.getCircles();
				for (int i = 0; i < list.size(); i++) {
					stbu.append(list.get(i).getCircleName() + ", ");
				}
				if (stbu.length() > 1) {
					stbu.deleteCharAt(stbu.length() - 2);
				}
				serverCircleTv.setText(stbu.toString());
				// Copies only the id and name, which are all the finish button needs.
				currentDictCircle = new DictCircle();
				currentDictCircle.setCircleId(tabShop.getDictCircle()
						.getCircleId());
				currentDictCircle.setCircleName(tabShop.getDictCircle()
						.getCircleName());
				// The default image is skipped, so the avatar keeps its placeholder and no remote
				// image is loaded.
				if (!"headImg/default.jpg".equalsIgnoreCase(tabShop
						.getImageUrl())) {
					String imgName = "";
					if (tabShop.getImageUrl().endsWith(".jpg")) {
						imgName = tabShop.getImageUrl().substring(
								tabShop.getImageUrl().indexOf("/") + 1,
								tabShop.getImageUrl().lastIndexOf(".jpg"));
					} else {
						imgName = tabShop.getImageUrl();
					}
					try {

						// 中图
						int width = ScreenSizeBean.getInstance().getScreenW();
						int headWH = (int) (width / 3.20f);
						Picasso.with(this)
								.load("http://img.app-images.example/"
										+ Uri.encode(tabShop.getImageUrl()
												+ "@" + headWH + "w|"
												+ headWH / 2 + "-2ci.png"))
								.placeholder(R.drawable.bg_pic).into(headIv);

						// 背景
						int headBgWH = (int) (width / 2.13f);
						Picasso.with(this)
								.load("http://img.app-images.example/"
										+ Uri.encode(tabShop.getImageUrl()
												+ "@"
												+ ScreenSizeBean
														.getInstance()
														.getScreenW()
												+ "w_300h_1e|0-127-"
												+ ScreenSizeBean.getInstance()
														.getScreenW() + "-"
												+ headBgWH
												+ "a|30-30bl_-25b.jpg"))
								.placeholder(R.drawable.bg_pic).into(headBgTv);

						handler.sendEmptyMessage(4);

					} catch (Exception e) {
					}
				}
			}
		} else if (entity.getCode().equals("LoadCircledone")
				&& entity.getMark().equals("3")) {
			// Replaces the previous city list so the search box filters the new one.
			city = new ArrayList<DictCircle>();
			for (String json : entity.getJsons()) {
				DictCircle circle = gson.fromJson(json, DictCircle.class);
				city.add(circle);
				System.out.println(gson.toJson(circle));
			}

			// The search text was cleared before the request, so the empty prefix normally matches
			// every name.
			tmpCity = new ArrayList<String>();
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
		} else if (entity.getCode().equals("LoadCircledone")
				&& entity.getMark().equals("4")) {
			// 服务圈不放入city：city只是城市列表，搜索框按它过滤
			List<DictCircle> circles = new ArrayList<DictCircle>();
			for (String json : entity.getJsons()) {
				DictCircle circle = gson.fromJson(json, DictCircle.class);
				circles.add(circle);
				System.out.println(gson.toJson(circle));
			}
			// Service circles go into their own list so that city keeps holding only cities.
			currentDictCircleServer = new ArrayList<DictCircle>();
			for (int i = 0; i < circles.size(); i++) {
				if (circles.get(i).getCircleName()
						.startsWith(cityEt.getText().toString())) {
					currentDictCircleServer.add(circles.get(i));
				}
			}
			// Sized to the circle list, so each flag at index i refers to
			// currentDictCircleServer.get(i).
			isCheckMap = new boolean[currentDictCircleServer.size()];
			adapterServer = new ShopManagerAdapter(this,
					currentDictCircleServer);
			cityLv.setAdapter(adapterServer);
			cityLayout.setVisibility(View.VISIBLE);
		} else if (entity.getCode().equals("FillRegistInfodone")) {
			// 保存店铺ID与所在城市（服务圈按城市加载）
			TabShop tabShop = gson.fromJson(entity.getJsons().get(0),
					TabShop.class);
			// Persists the saved shop id and city id; the circleId later becomes the parent when
			// loading service circles.
			editor.putString("ShopId", tabShop.getShopId());
			editor.putString("circleId", currentDictCircle.getCircleId());
			editor.commit();
		}
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static handle only if it still points to this instance, so a newer instance
		// is never cleared.
		if (shopManagerActivity == this) {
			shopManagerActivity = null;
		}
		// 释放内存
		mMapView.onDestroy();
		mSearch.destroy();
		locationClient.stop();
		if (barLayout != null) {
			barLayout.setVisibility(View.GONE);
		}
		// 注销广播
		if (canUploadImgReceiver != null && canUploadImgFilter != null) {
			// Paired with the registerReceiver call in onCreate.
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
		System.gc();
	}

}
