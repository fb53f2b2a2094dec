/*
 * Shows a map above a list of shops along the route. MapUtil is set up with the application
 * context before the layout is inflated, then bound to the map view. The activity's resume, pause
 * and destroy calls are forwarded to it. The list holds 20 rows generated in onCreate with the
 * same shop text and numbered usernames 1 to 20, and excute ignores every reply.
 */
package com.bririvan.userService;

import android.os.Bundle;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.bririvan.userService.adapter.RobOrder4Adapter;
import com.bririvan.userService.bean.RobOrder4Bean;
import com.bririvan.userService.util.MapUtil;
import com.mq.db.module.BusinessEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 途经店铺列表
 * 
 */
public class RobOrder4Activity extends BaseActivity {
	private MapUtil mapUtil;
	private MapView mapView;
	
    private ListView lv;
	private List<RobOrder4Bean> list;
	private RobOrder4Adapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// init runs before setContentView, so whatever it sets up is ready before the layout's
    	// MapView is inflated.
    	mapUtil = new MapUtil();
		mapUtil.init(getApplicationContext());
		setContentView(R.layout.rob_order_4);
		
		mapView = (MapView) findViewById(R.id.bmapView);
		lv = (ListView) findViewById(R.id.lv);
		
		mapUtil.initMap(mapView);

		list = new ArrayList<RobOrder4Bean>();
		// i runs 0 to 19, so the usernames end in (i+1), that is 1 through 20.
		for (int i = 0; i < 20; i++) {
			RobOrder4Bean bean = new RobOrder4Bean();
			bean.setShop("XX店");
			bean.setUsername("店员"+(i+1));
			list.add(bean);
		}
		adapter = new RobOrder4Adapter(this, list);
		lv.setAdapter(adapter);
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		mapUtil.resume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapUtil.pause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapUtil.destroy();
	}

	@Override
	public void excute(BusinessEntity entity) {
		
	}
	
	public static BaseActivity getInstance(){
		return null;
	}
}
