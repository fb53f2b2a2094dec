/*
 * Shows one employee's profile header and the map locations found for them. Both are driven by the
 * employee at the "position" intent extra in the static list
 * ManicureDivisionActivity.tabEmployees. onCreate fills the name, starts two background downloads
 * for the avatar and background image, and issues a cloud local search keyed by the employee's
 * user id. Downloaded bitmaps come back to the UI thread through the handler. Search results
 * arrive in onGetSearchResult, which places markers and keeps them in the markers map so a marker
 * click can find its POI again.
 */
package com.bririvan.userService;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudManager;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.cloud.LocalSearchInfo;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.google.gson.Gson;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.ConstUtil;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabEmployee;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import com.bririvan.userService.util.OtherUtil;

/**
 * 美甲师轨迹展示页面
 */
public class ManicureDivisionTrackActivity extends BaseActivity implements CloudListener, OnGetPoiSearchResultListener {
	private static final String LTAG = ManicureDivisionTrackActivity.class.getSimpleName();
	/**
	 * Static handle returned by getInstance, so other code can reach the live activity without
	 * holding a reference to it.
	 */
	private static ManicureDivisionTrackActivity manicureDivisionTrackActivity;
	private MapView mapView;
    private BaiduMap mBaiduMap;
    private ImageView backIv;
    private ImageView editIv;
    private RelativeLayout headLayout;
    private TextView headBgTv;
    private ImageView headIv;
    private TextView maricureNameTv;
    private LinearLayout barLayout;
    private RatingBar rb;
    private TextView contentTv;
    private TextView maricureNumTimeTv;
    private TextView maricureNumAttitudeTv;
    private TextView maricureNumSkillTv;
    private TextView maricurePraiseGoodTv;
    private TextView maricureCommentsTv;
    private TextView maricurePraiseBadTv;
    private TextView orderNameTv;
    private Button lookBusinessBt;
    /**
     * Overwritten with the employee's headimgurl once the avatar bitmap arrives (message 1).
     */
    private String headImgPath = "headImg/default.jpg";
    private Handler handler;
    private int position;
    private InfoWindow mInfoWindow;
    /**
     * Keyed by "latitude|longitude" strings; it is never cleared, so entries from earlier searches
     * stay, and two POIs at identical coordinates share one entry with the later one winning.
     */
    private HashMap<String, CloudPoiInfo> markers = new HashMap<String, CloudPoiInfo>();
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so getInstance already returns this activity during base
		// setup. It is cleared in onDestroy while it still refers to this activity.
		manicureDivisionTrackActivity = this;
		super.onCreate(savedInstanceState);
        // The map SDK is initialized before setContentView because the layout inflates a MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.manicure_division_track);
        // Registers this activity as the CloudListener, so localSearch results are delivered to
        // onGetSearchResult and onGetDetailSearchResult.
        CloudManager.getInstance().init(this);
        
        mapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mapView.getMap();
        
		backIv = (ImageView) findViewById(R.id.back_iv);
		editIv = (ImageView) findViewById(R.id.edit_iv);
		headLayout = (RelativeLayout) findViewById(R.id.head_layout);
		headBgTv = (TextView) findViewById(R.id.head_bg_tv);
		maricureNameTv = (TextView) findViewById(R.id.manicure_name_tv);
		headIv = (ImageView) findViewById(R.id.head_iv);
		barLayout = (LinearLayout) findViewById(R.id.bar_layout);
		rb = (RatingBar) findViewById(R.id.rb);
		contentTv = (TextView) findViewById(R.id.content_tv);
		maricureNumTimeTv = (TextView) findViewById(R.id.maricure_num_time_tv);
		maricureNumAttitudeTv = (TextView) findViewById(R.id.maricure_num_attitude_tv);
		maricureNumSkillTv = (TextView) findViewById(R.id.maricure_num_skill_tv);
		maricurePraiseGoodTv = (TextView) findViewById(R.id.maricure_praise_good_tv);
		maricureCommentsTv = (TextView) findViewById(R.id.maricure_praise_comments_tv);
		maricurePraiseBadTv = (TextView) findViewById(R.id.maricure_praise_bad_tv);
		orderNameTv = (TextView) findViewById(R.id.order_name_tv);
		lookBusinessBt = (Button) findViewById(R.id.look_business_bt);
		
		// Created on the main thread in onCreate, so handleMessage runs on the UI thread and may
		// touch views. It handles what 1 for the avatar, 2 for the blurred background and 4 to
		// hide the rating bar; any other value is ignored.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					Bitmap tmpBitmap = (Bitmap) msg.obj;
					headIv.setImageBitmap(tmpBitmap);
					headImgPath = ManicureDivisionActivity.tabEmployees.get(position).getUser().getHeadimgurl();
				} else if (msg.what == 2) {
					Bitmap tmpBitmap = (Bitmap) msg.obj;
					headBgTv.setBackgroundDrawable(new BitmapDrawable(getResources(), tmpBitmap));
				} else if (msg.what == 4) {
					barLayout.setVisibility(View.GONE);
				}
			}};
			
		// Defaults to 0 when the extra is missing; get throws if the static list is shorter than
		// the index.
		this.position = getIntent().getIntExtra("position", 0);
		TabEmployee tabEmployee = ManicureDivisionActivity.tabEmployees.get(this.position);
		// Both null and the empty string count as "no nickname".
		if (tabEmployee.getUser().getNickname() != null && !"".equals(tabEmployee.getUser().getNickname())) {
			maricureNameTv.setText(tabEmployee.getUser().getNickname());
		} else {
			// Without a nickname, the first 7 characters of the username are shown, followed by
			// "****"; a shorter username is shown whole.
			maricureNameTv.setText(OtherUtil.maskUsername(tabEmployee.getUser().getUsername()));
		}
		// Exceptions raised while starting the download threads are swallowed; failures inside the
		// threads are only printed.
		try {
			setPic(tabEmployee.getUser().getHeadimgurl());
		} catch (Exception e) {
		}
		
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ManicureDivisionTrackActivity.this.finish();
			};
		});
		editIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			};
		});
		
		LocalSearchInfo info = new LocalSearchInfo();
    	info.ak = ConstUtil.LBS_ACCESS_KEY;
    	info.geoTableId = Integer.valueOf(ConstUtil.GEO_TABLE_ID);
    	info.region = "中国";
    	// The search tag depends on the "TypeId" preference held in the inherited sp; only the
    	// exact string "2" selects the beauty tag, and anything else, including a missing value,
    	// selects the manicurist tag.
    	if ("2".equals(sp.getString("TypeId", null))) {
    		info.tags = "美容美体";
		} else {
			info.tags = "美甲师";
		}
		// The query text is the employee's user id, so the results are the cloud POIs matching
		// that id.
		info.q = tabEmployee.getUserId();
		// Only the first page is requested, so at most 50 locations are ever shown.
		info.pageSize = 50;
		info.pageIndex = 0;

        CloudManager.getInstance().localSearch(info);
	};
	
	private void setPic(final String fileName){
		//大图
		new Thread(new Runnable() {
    		public void run() {
    			try {
    				int width = ScreenSizeBean.getInstance().getScreenW();
					// Avatar edge length is a third of the screen width, capped at 400. For
					// example, a 1080 px screen gives 1080 / 3.2 = 337, and the second size in the
					// URL is 337 / 2 = 168.
					int headWH = (int) (width / 3.2f);
					if (headWH > 400)
						headWH = 400;
    				// Picasso's get() blocks, which is why this runs on its own thread; the whole
    				// suffix is URI-encoded together with the file name.
    				Bitmap tmpBitmap = Picasso.with(ManicureDivisionTrackActivity.this).load("http://img.imagehost.example/" + Uri.encode(fileName + "@" + headWH + "w|" + (headWH/2) + "-2ci.jpg")).get();
    				Message m = new Message();
    				m.what = 1;
    				m.obj = tmpBitmap;
    				handler.sendMessage(m);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}).start();
    	//背景
    	new Thread(new Runnable() {
    		public void run() {
    			try {
    				int width = ScreenSizeBean.getInstance().getScreenW();
					// Width divided by 1.13; for 1080 px that is 955, used as a crop coordinate in
					// the background URL.
					int cut = (int)(width / 1.13f);
    				Bitmap tmpBitmap = Picasso.with(ManicureDivisionTrackActivity.this).load("http://img.imagehost.example/" + Uri.encode(fileName+"@"+width+"w_225h_1e|0-127-" + width + "-" + cut + "a|30-30bl_-25b.jpg")).get();
    				Message m = new Message();
    				m.what = 2;
    				m.obj = tmpBitmap;
    				handler.sendMessage(m);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}).start();
    	//加载中
    	handler.sendEmptyMessage(4);
	};

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MapView lifecycle calls are forwarded here and in onPause/onResume, as the map SDK
        // requires.
        mapView.onDestroy();
        CloudManager.getInstance().destroy();
        // A newer instance may already have replaced the static reference, so only this activity's
        // own reference is cleared.
        if (manicureDivisionTrackActivity == this) {
            manicureDivisionTrackActivity = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
	public void excute(BusinessEntity entity) {}
    
	public void onGetDetailSearchResult(DetailSearchResult result, int error) {
		// Logs the result and error code with the inherited gson before showing the title, or the
		// status code when no POI came back; a null result shows nothing.
		System.out.println(gson.toJson(result));
		System.out.println(error);
		if (result != null) {
			if (result.poiInfo != null) {
				Toast.makeText(this, result.poiInfo.title, Toast.LENGTH_SHORT)
				.show();
			} else {
				Toast.makeText(this, "status:" + result.status, Toast.LENGTH_SHORT)
				.show();
			}
		}
	}
	
	public void onGetSearchResult(CloudSearchResult result, int error) {
		System.out.println(gson.toJson(result));
		System.out.println(error);
		// An empty or failed search leaves the map and the click listener untouched.
		if (result != null && result.poiList != null
				&& result.poiList.size() > 0) {
			Log.d(LTAG, "onGetSearchResult, result length: " + result.poiList.size());
			
			// Removes the overlays and info window of any earlier result before the new markers
			// are drawn.
			mBaiduMap.clear();
			
			BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			
			for (CloudPoiInfo info : result.poiList) {
				LatLng ll = new LatLng(info.latitude, info.longitude);
				// The same string form of the coordinates is rebuilt from the marker position on
				// click to look the POI up.
				markers.put(info.latitude+"|"+info.longitude, info);
				OverlayOptions oo = new MarkerOptions().icon(bd).position(ll);
				mBaiduMap.addOverlay(oo);
				builder.include(ll);
			}
			
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					Gson gson = new Gson();
					// info is null when no entry matches the clicked marker's position string.
					final CloudPoiInfo info = markers.get(marker.getPosition().latitude+"|"+marker.getPosition().longitude);
					TextView name = new TextView(getApplicationContext());
					name.setText(info.title);
					name.setTextSize(14);
					name.setTextColor(Color.parseColor("#d47146"));
					name.setSingleLine(true);
					RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					name.setLayoutParams(nameParams);
					name.setBackgroundResource(R.drawable.paopao);
					
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick() {
							mBaiduMap.hideInfoWindow();
						}
					};
					
					LatLng ll = new LatLng(info.latitude, info.longitude);
					// The bubble is rendered from a TextView into a bitmap and offset 47 px upward
					// from the point, so it sits above the marker icon; tapping it hides it again.
					mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(name), ll, -47, listener);
					mBaiduMap.showInfoWindow(mInfoWindow);
					// Returning true consumes the click.
					return true;
				}});
			
			// The bounds cover every returned point, so the camera animates to fit all the
			// markers; with a single point the bounds collapse to that point.
			LatLngBounds bounds = builder.build();
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds);
			mBaiduMap.animateMapStatus(u);
		}
	}
	
	/**
	 * Callbacks of OnGetPoiSearchResultListener; each shows the raw JSON of the result in a short
	 * toast.
	 */
	public void onGetPoiDetailResult(PoiDetailResult result) {
		Gson gson = new Gson();
		Toast.makeText(this, gson.toJson(result), Toast.LENGTH_SHORT).show();
	}
	
	public void onGetPoiResult(PoiResult result) {
		Gson gson = new Gson();
		Toast.makeText(this, gson.toJson(result), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 得到 ManicureDivisionTrackActivity 实例单例
	 */
	public static ManicureDivisionTrackActivity getInstance() {
		return manicureDivisionTrackActivity;
	}
}
