/*
 * Shows a technician's live location on a Baidu map. onCreate sets up the map SDK, picks the title
 * from the isBody extra and starts a Timer. After 3 seconds and then every 10, the Timer asks
 * BusinessSender for the position of the EmployeeId extra with mark 371. Each reply that reaches
 * excute clears the map, adds one marker per JSON row, fits the view to them and makes a marker
 * tap show its nickname in an info window. onPause, onResume and onDestroy forward to the MapView,
 * and onDestroy also cancels the Timer and releases CloudManager.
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
import com.google.gson.JsonSyntaxException;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabEmployee;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ManicureDivisionAllTrackActivity extends BaseActivity implements CloudListener,
    OnGetPoiSearchResultListener {


  static private ManicureDivisionAllTrackActivity manicureDivisionAllTrackActivity;
  private static final String LTAG = ManicureDivisionAllTrackActivity.class.getSimpleName();

  private MapView mapView;
  private BaiduMap mBaiduMap;
  private InfoWindow mInfoWindow;

  /**
   * marker上绑定的信息
   */
  private HashMap<String, CloudPoiInfo> markers = new HashMap<String, CloudPoiInfo>();

  private String userId, employeeId;
  private boolean isBody;

  private TimerTask task;
  /**
   * The Timer runs its task on its own background thread, not the UI thread. Once cancelled in
   * onDestroy it cannot be scheduled again.
   */
  private final Timer timer = new Timer();
  private TextView titleTv;
  private ImageView titleIv;

  public static ManicureDivisionAllTrackActivity getInstance() {
    return manicureDivisionAllTrackActivity;
  }

  protected void onCreate(Bundle savedInstanceState) {
    manicureDivisionAllTrackActivity = this;
    super.onCreate(savedInstanceState);
    // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
    // 注意该方法要再setContentView方法之前实现
    SDKInitializer.initialize(getApplicationContext());
    setContentView(R.layout.manicure_division_all_track);
    // This activity is the CloudListener for cloud search callbacks. The manager is destroyed
    // again in onDestroy.
    CloudManager.getInstance().init(this);
    // 获取地图控件引用
    mapView = (MapView) findViewById(R.id.bmapView);
    mBaiduMap = mapView.getMap();

    titleTv = (TextView) findViewById(R.id.title_tv);
    titleIv = (ImageView) findViewById(R.id.title_iv);

    // Without the isBody extra the title defaults to the 美甲师 tracking text.
    isBody = getIntent().getBooleanExtra("isBody", false);
    titleIv.setImageResource(R.drawable.top_bnt_back);
    if (isBody) {
      titleTv.setText("追踪美容师");
    } else {
      titleTv.setText("追踪美甲师");
    }

    userId = getIntent().getStringExtra("UserId");
    employeeId = getIntent().getStringExtra("EmployeeId");

    titleIv.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });

    task = new TimerTask() {
      public void run() {
        // Each tick builds a new TabEmployee that holds only the employee id.
        TabEmployee tabEmployee = new TabEmployee();
        tabEmployee.setEmployeeId(employeeId);
        BusinessSender.queryEmployeeLocation(tabEmployee, "371");
      }
    };
    timer.schedule(task, 3000, 10000); // 延时3000ms后执行，每10000ms执行一次
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (manicureDivisionAllTrackActivity == this) {
      manicureDivisionAllTrackActivity = null;
    }
    // 停止定时查询位置
    timer.cancel();
    // Cancelling the Timer stops further ticks but does not interrupt a tick already running, so
    // one last query can still go out.
    mapView.onDestroy();
    CloudManager.getInstance().destroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
    mapView.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
    mapView.onResume();
  }

  @Override
  public void onGetSearchResult(CloudSearchResult result, int iError) {
    if (result != null && result.poiList != null) {
      result.poiList.size();
    }
  }

  @Override
  public void onGetDetailSearchResult(DetailSearchResult result, int iError) {
    if (result != null) {
      if (result.poiInfo != null) {
        // Shows the found item's title, or the status code when the detail has no item. A null
        // result shows nothing.
        Toast.makeText(this, result.poiInfo.title, Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(this, "status:" + result.status, Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Override
  public void onGetPoiDetailResult(PoiDetailResult arg0) {
    // The whole result is serialised to JSON and shown in a toast as it is.
    Gson gson = new Gson(); // 创建Gson对象
    Toast.makeText(this, gson.toJson(arg0), Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onGetPoiResult(PoiResult arg0) {
    Gson gson = new Gson(); // 创建Gson对象
    Toast.makeText(this, gson.toJson(arg0), Toast.LENGTH_SHORT).show();
  }

  /**
   * Treats every entity passed in as a list of employee locations. Its code and mark are not
   * checked.
   */
  public void excute(BusinessEntity entity) {
    // Bad JSON, a coordinate that is missing or not a number, or a missing user stops the update
    // inside the try. The exception is swallowed, so markers added before the bad row stay and the
    // view is not refitted.
    try {
      if (mBaiduMap != null) {
        // Clearing first removes the previous markers, so the map only shows the latest reply.
        mBaiduMap.clear();
        // 构建Marker图标
        BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (String str : entity.getJsons()) {

          TabEmployee employee = gson.fromJson(str, TabEmployee.class);
          LatLng ll =
              new LatLng(Double.parseDouble(employee.getLatitude()), Double.parseDouble(employee
                  .getLongitude()));
          OverlayOptions oo =
              new MarkerOptions().icon(bd).position(ll).title(employee.getUser().getNickname());
          mBaiduMap.addOverlay(oo);
          // Each position also widens the bounds used below, so one camera move frames all
          // markers.
          builder.include(ll);
        }

        // The click listener is set again on every update and replaces the previous one.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

          @Override
          public boolean onMarkerClick(Marker marker) {
            TextView name = new TextView(ManicureDivisionAllTrackActivity.this);
            name.setText(marker.getTitle());
            name.setTextSize(14);
            name.setTextColor(Color.parseColor("#d47146"));
            name.setSingleLine(true);
            RelativeLayout.LayoutParams nameParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            name.setLayoutParams(nameParams);
            name.setBackgroundResource(R.drawable.paopao);
            // Tapping the bubble hides it again.
            InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
              public void onInfoWindowClick() {
                mBaiduMap.hideInfoWindow();
              }
            };
            LatLng ll = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
            mInfoWindow =
                new InfoWindow(BitmapDescriptorFactory.fromView(name), ll, -47, listener);
            mBaiduMap.showInfoWindow(mInfoWindow);
            // Returning true marks the tap as handled by this listener.
            return true;
          }
        });

        LatLngBounds bounds = builder.build();
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds);
        mBaiduMap.animateMapStatus(u);
      }
    } catch (JsonSyntaxException e) {

    } catch (NumberFormatException e) {

    } catch (NullPointerException e) {

    }
  }
}
