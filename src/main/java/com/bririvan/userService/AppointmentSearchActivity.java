/*
 * Lets the user pick a service address, offering first their saved addresses from the server and
 * then Baidu map suggestions for the typed text within one city. onCreate sends the saved-address
 * request with mark "393"; the reply arrives in excute. Each keystroke sends a suggestion request,
 * which is answered in listener. Both sources replace the same list and refresh the adapter, so
 * whichever answer arrives last is shown. Choosing an item, or pressing finish with the filtered
 * typed text, writes the text into the static currentName of AppointmentActivity and
 * AppointmentAddressActivity and closes this screen.
 */
package com.bririvan.userService;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bririvan.userService.adapter.AppointmentSearchAdapter;
import com.bririvan.userService.bean.AppointmentSearchBean;
import com.bririvan.userService.util.GeoInfoListener;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabAddress;
import com.mq.db.module.TabUser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 预约搜索地址页面
 */
public class AppointmentSearchActivity extends BaseActivity{
	/**
	 * Set in onCreate and read by getInstance; onDestroy clears it only while it still points at
	 * this instance.
	 */
	private static AppointmentSearchActivity appointmentSearchActivity;
	private TextView titleTv;
	private ImageView titleIv;
	private TextView serviceTv;
	private EditText searchEt;
	private Button finishBt;
	private PullToRefreshGridView lv;
	/**
	 * Shared with the adapter; it is cleared and refilled in place, so the adapter keeps the same
	 * reference.
	 */
	private List<AppointmentSearchBean> list;
	private AppointmentSearchAdapter adapter;
	
	/**
	 * Limits suggestion requests to one city.
	 */
	private String city;
	private SuggestionSearch mSuggestionSearch;

	@Override
	public void excute(BusinessEntity entity) {
		// Matched on code alone; each address's content is used as both its name and its address.
		if(entity.getCode().equals("UserAddressdone")) {//获取用户历史地址信息
			// Clearing first means a repeated reply replaces the entries instead of duplicating
			// them.
			list.clear();
			for (String json : entity.getJsons()) {
				TabAddress tabAddress = gson.fromJson(json, TabAddress.class);
				AppointmentSearchBean bean = new AppointmentSearchBean();
				bean.setName(tabAddress.getAddressContent());
				bean.setAddress(tabAddress.getAddressContent());
				list.add(bean);
			}
			adapter.notifyDataSetChanged();
		}
	}

    @Override    
    protected void onCreate(Bundle savedInstanceState) {  
    	appointmentSearchActivity = this;
    	super.onCreate(savedInstanceState);
    	//初始化SDK
    	SDKInitializer.initialize(getApplicationContext());
    	setContentView(R.layout.appointment_search);
    	titleTv = (TextView) findViewById(R.id.title_tv);
		titleIv = (ImageView) findViewById(R.id.title_iv);
		serviceTv = (TextView) findViewById(R.id.service_tv);
		searchEt = (EditText) findViewById(R.id.search_et);
		finishBt = (Button) findViewById(R.id.finish_bt);
		lv = (PullToRefreshGridView) findViewById(R.id.lv);
		titleIv.setImageResource(R.drawable.top_bnt_back);
		titleTv.setText("服务地址");
		
		// Uses the city from the last reverse-geocode result and falls back to the fixed name when
		// there is no result or no address detail.
		if(GeoInfoListener.rCodeResult != null && GeoInfoListener.rCodeResult.getAddressDetail() != null){
			city = GeoInfoListener.rCodeResult.getAddressDetail().city;
		}else{
			city = "哈尔滨";
		}
		
		mSuggestionSearch = SuggestionSearch.newInstance();
		// listener is a field initializer, so it already exists when onCreate runs.
		mSuggestionSearch.setOnGetSuggestionResultListener(listener);
		list = new ArrayList<AppointmentSearchBean>();
		adapter = new AppointmentSearchAdapter(this,list);
		
		lv.setAdapter(adapter);
		
		// Both pull directions are enabled, but both callbacks end the refresh at once without
		// loading anything.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		lv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");
		lv.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				lv.onRefreshComplete();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				lv.onRefreshComplete();
				
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The choice goes back through the statics currentName of the two screens that open
				// this one, not through a result intent.
				AppointmentActivity.currentName = AppointmentAddressActivity.currentName = list.get(position).getName();
				// setText("") fires the TextWatcher, so one more suggestion request with an empty
				// keyword is sent before finishing.
				searchEt.setText("");
				finish();
			}
		});
		finishBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Takes the typed text even if it is empty after filtering, so an empty address
				// can be passed back.
				final String str = stringFilter(searchEt.getText().toString());
				AppointmentActivity.currentName = AppointmentAddressActivity.currentName = str;
				searchEt.setText("");
				finish();
			}
		});
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				final String str = stringFilter(searchEt.getText().toString());//过滤掉不必要的字符
				// Each change sends a new request; answers arrive asynchronously in listener.
				mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(str).city(city));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		 
		titleIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final TabUser tabUser = new TabUser();
		tabUser.setUserId(sp.getString("UserId", null));
		// Requests the user's saved addresses as soon as the screen opens.
		BusinessSender.userAddress(tabUser,"393");//用户历史地址请求
    }
    
  //过滤特殊字符的正则表达式
  	public String stringFilter(String str) throws PatternSyntaxException{
  		// Matches one character outside letters, digits, the CJK range, underscore and the listed
  		// punctuation; Pattern.matches tests each single character against it.
  		String regEx = "^[^a-zA-Z0-9\u4e00-\u9fa5_,.，。!！、?？]";
  		StringBuilder sb = new StringBuilder(str);
  		int len = str.length();
  		// Walks backwards so that deleteCharAt does not shift the indices still to be checked,
  		// e.g. "a b#c" becomes "abc".
  		for(int i = len - 1;i >= 0;i--){
  			if(Pattern.matches(regEx, String.valueOf(str.charAt(i)))){
  				sb.deleteCharAt(i);
  			}
  		}
  		return sb.toString(); 
  	}
  	
    //监听
  	private OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
		@Override
		public void onGetSuggestionResult(SuggestionResult res) {
			// A null result or null suggestion list leaves the current entries unchanged.
			if (res == null || res.getAllSuggestions() == null) {
				return;
			}
			// Replaces the current entries, including saved addresses, with the suggestion keys.
			list.clear();
			List<SuggestionResult.SuggestionInfo> suggestionIfoList = res.getAllSuggestions();
			
			for(SuggestionResult.SuggestionInfo si : suggestionIfoList){
				AppointmentSearchBean bean = new AppointmentSearchBean();
				bean.setName(si.key);
				bean.setAddress(si.key);
				list.add(bean);
			}
			adapter.notifyDataSetChanged();
		}
	};
	
    @Override    
    protected void onDestroy() {
    	super.onDestroy();
    	if (appointmentSearchActivity == this) {
    	    appointmentSearchActivity = null;
    	}
    	// Frees the SuggestionSearch created in onCreate.
    	mSuggestionSearch.destroy();
    }
	
    //获取当前的实例
	public static AppointmentSearchActivity getInstance() {
		// Returns null when no instance is alive.
		return appointmentSearchActivity;
	}
}
