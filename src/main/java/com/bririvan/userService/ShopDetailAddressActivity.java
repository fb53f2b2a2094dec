/*
 * Shows one shop's location on a map. onCreate reads a TabShop from the launching intent,
 * initializes the map SDK and cloud manager, and places one marker when the shop's coordinates
 * parse to positive numbers. It then animates the camera to that marker. Tapping a marker pops up
 * an info window with the marker's title, and tapping the window hides it. Pause, resume and
 * destroy are forwarded to the MapView. The search callbacks report their results as toasts. A
 * static field exposes the live instance through getInstance: it is set in onCreate and cleared in
 * onDestroy.
 */
package com.bririvan.userService;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudManager;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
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
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabShop;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 店铺详情,店铺地址
 *
 */

public class ShopDetailAddressActivity extends BaseActivity implements  CloudListener,OnGetPoiSearchResultListener{

    private static final String LTAG = ShopDetailAddressActivity.class.getSimpleName();

    private MapView mapView;
    private BaiduMap mBaiduMap;

    private InfoWindow mInfoWindow;

    private TextView titleTv;
    private ImageView titleIv;


    private HashMap<String, CloudPoiInfo> markers = new HashMap<String, CloudPoiInfo>();

    private TabShop tabShop;

    /**
     * Holds the most recently created instance for getInstance; null before the first onCreate and
     * after that instance is destroyed.
     */
    private static ShopDetailAddressActivity shopDetailAddressActivity;

    public ShopDetailAddressActivity(){}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so getInstance already returns this activity while the
        // base class initializes.
        shopDetailAddressActivity = this;
        super.onCreate(savedInstanceState);

        // The map SDK is initialized before setContentView because the layout contains the
        // MapView, which needs the SDK ready when it is inflated.
        SDKInitializer.initialize(getApplicationContext());

        // Precondition: the launching intent must carry a serializable TabShop under "tabShop"; it
        // is dereferenced at the marker step without a null check.
        tabShop = (TabShop) getIntent().getSerializableExtra("tabShop");

        setContentView(R.layout.shop_detail_address);

        // Registers this activity as the CloudListener that receives onGetSearchResult and
        // onGetDetailSearchResult; the manager is released again in onDestroy.
        CloudManager.getInstance().init(ShopDetailAddressActivity.this);

        mapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mapView.getMap();

        titleTv = (TextView) findViewById(R.id.title_tv);
        titleIv = (ImageView) findViewById(R.id.title_iv);

        titleIv.setImageResource(R.drawable.top_bnt_back);
        titleTv.setText("店铺地址");

        titleIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        BitmapDescriptor bd = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_gcoding);

        // builder collects the points the camera should frame; hasPoint records whether any point
        // was added and gates the camera move at the end of onCreate.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean hasPoint = false;


        try{
            // Both coordinate strings must be non-null and parse to values strictly above zero.
            // For example, "31.2" and "121.5" place a marker, and "0" or "-33.8" skip it. "abc"
            // throws NumberFormatException, which the catch absorbs, so hasPoint stays false and
            // no marker is drawn.
            if(tabShop.getLatitude() != null && tabShop.getLongitude() != null && Double.parseDouble(tabShop.getLatitude())>0 && Double.parseDouble(tabShop.getLongitude())>0){
                LatLng ll = new LatLng(Double.parseDouble(tabShop.getLatitude()),
                        Double.parseDouble(tabShop.getLongitude()));
                // The shop name stored as the marker title is what the click listener reads back
                // to fill the info window.
                OverlayOptions oo = new MarkerOptions().icon(bd).position(ll).title(tabShop.getShopName());
                mBaiduMap.addOverlay(oo);
                builder.include(ll);
                hasPoint = true;
            }

        }catch (NumberFormatException e){

        }

        // On each marker tap a styled single-line TextView is rendered to a bitmap and shown as an
        // InfoWindow anchored at the marker's position.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                TextView textView=new TextView(ShopDetailAddressActivity.this);
                textView.setText(marker.getTitle());
                textView.setTextSize(14);
                textView.setTextColor(Color.parseColor("#d47146"));
                textView.setSingleLine(true);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(param);
                textView.setBackgroundResource(R.drawable.paopao);
                //为弹出的InfoWindow添加点击事件

                InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                    public void onInfoWindowClick() {

                        mBaiduMap.hideInfoWindow();
                    }
                };
                //创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量 , -47

                LatLng ll = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);

                // Each tap replaces mInfoWindow, so the field only ever refers to the latest
                // window; tapping the window itself calls hideInfoWindow.
                mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(textView), ll, -47, listener);
                //显示InfoWindow
                mBaiduMap.showInfoWindow(mInfoWindow);

                // Returning true marks the tap as consumed by this listener.
                return true;
            }
        });

        // The camera animates to the shop marker when the coordinates were valid; without one it
        // stays where it is.
        if (hasPoint) {
            // With only the one shop point included, the bounds collapse to that point, so the
            // camera centres on the marker.
            LatLngBounds bounds = builder.build();
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds);
            mBaiduMap.animateMapStatus(u);
        }
    }

    @Override
    public void excute(BusinessEntity entity) {

    }

    private final Timer timer = new Timer();

    private TimerTask task;

    /**
     * The static instance is cleared only if it still refers to this activity, so a newer instance
     * already registered is not dropped. The MapView is then destroyed, the cloud manager
     * released, and the timer's background thread stopped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shopDetailAddressActivity == this) {
            shopDetailAddressActivity = null;
        }
        mapView.onDestroy();
        CloudManager.getInstance().destroy();
        timer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause (),必须主要实现同步激活地图
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume (),必须主要实现同步激活地图
        mapView.onResume();
    }

    /**
     * A null result is ignored. Otherwise the toast shows the POI title when one came back, or
     * else the numeric status, e.g. "status:0".
     */
    @Override
    public void onGetDetailSearchResult(DetailSearchResult detailSearchResult, int i) {
        if (detailSearchResult != null) {
            if (detailSearchResult.poiInfo != null) {
                Toast.makeText(ShopDetailAddressActivity.this, detailSearchResult.poiInfo.title,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ShopDetailAddressActivity.this, "status:" + detailSearchResult.status,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onGetSearchResult(CloudSearchResult cloudSearchResult, int i) {
        if (cloudSearchResult != null) {
            if (cloudSearchResult != null && cloudSearchResult.poiList != null
                    && cloudSearchResult.poiList.size() > 0) {

            }

        }
    }

    /**
     * Gson serializes the entire detail result to JSON and the toast shows that text.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        Gson gson = new Gson();
        Toast.makeText(ShopDetailAddressActivity.this, gson.toJson(poiDetailResult),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * As with the detail result, the whole POI search result is shown as its Gson JSON text.
     */
    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        Gson gson = new Gson();
        Toast.makeText(ShopDetailAddressActivity.this, gson.toJson(poiResult), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Returns null when no instance is alive, so callers must check before use.
     */
    public static ShopDetailAddressActivity getInstance(){
        return shopDetailAddressActivity;
    }
}
