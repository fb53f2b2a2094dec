/*
 * Shows a pull-to-refresh grid of patterns for one of two categories, chosen by the "beauty"
 * intent extra: with that extra, eyelash patterns plus a call-us button; otherwise, care and
 * removal patterns. onCreate builds the grid and sends the matching query through BusinessSender,
 * marked 390 or 389. excute appends patterns from QueryPatternsNewdone replies to the list and
 * refreshes the adapter. Replies whose code starts with ValidQrCode, and results returned to
 * onActivityResult, are passed on to CareAdapter. A static reference set in onCreate and cleared
 * in onDestroy lets getInstance reach the current screen.
 */
package com.bririvan.userService;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bririvan.userService.adapter.CareAdapter;
import com.bririvan.userService.util.ResourceUtil;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;

import java.util.ArrayList;
import java.util.List;

public class CareActivity extends BaseActivity{

	private PullToRefreshGridView gv;
	private CareAdapter adapter;
	private List<TabManicurePattern> list;
	private ImageView titleIv;
	private TextView titleTv, titleEndTv;
	private int page = 1, pageSize = 12;
	private RelativeLayout waitLayout;
	private ImageView waitIv, noResultIv;
	private static CareActivity careActivity;
	private String beauty;
	private TabOrder tabOrder;
	public static CareActivity getInstance(){
		return careActivity;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so getInstance returns this screen from this point on.
		careActivity = this;
		super.onCreate(savedInstanceState);
		TcpClient.sendMsg("ping");
		setContentView(R.layout.care);
		gv = (PullToRefreshGridView) findViewById(R.id.gv);
		titleIv = (ImageView) findViewById(R.id.title_iv);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleEndTv = (TextView) findViewById(R.id.title_end_tv);
		waitIv = (ImageView) findViewById(R.id.wait_iv);
		waitLayout = (RelativeLayout) findViewById(R.id.wait_layout);
		noResultIv = (ImageView) findViewById(R.id.no_result_iv);
		beauty = getIntent().getStringExtra("beauty");
		titleIv.setImageResource(R.drawable.top_bnt_back);
		// Comparing with "beauty".equals puts a missing extra (null) on the care branch.
		if("beauty".equals(beauty)){
			titleTv.setText("美睫");
			titleEndTv.setVisibility(View.VISIBLE);
			titleEndTv.setBackgroundResource(R.drawable.phone_main);
			titleEndTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder b = new AlertDialog.Builder(CareActivity.this);
			    	  b.setTitle("联系我们");
			    	  b.setMessage("星禾热线:4001234567");
			    	  b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			    		  @Override
			    		  public void onClick(DialogInterface dialog, int which) {
			    			  // The positive button dials the hotline directly with ACTION_CALL,
			    			  // which on Android needs the CALL_PHONE permission.
			    			  Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4001234567"));
			    			  startActivity(intent);
			    		  }
			    	  });
			    	  b.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			    		  @Override
			    		  public void onClick(DialogInterface dialog, int which) {
			    		  }
			    	  });
			    	  b.show();
				}
			});
		}else{
			titleTv.setText("护理卸甲");
			titleEndTv.setVisibility(View.GONE);
		}
		isCanClickList = true;
		/**========================等待效果=====================*/
		AnimationDrawable animationDrawable = ResourceUtil.getDiyAnimateView(getApplicationContext());
		// The waiting animation stays up until a pattern reply hides waitLayout.
		waitIv.setImageDrawable(animationDrawable);
		animationDrawable.start();
		list = new ArrayList<TabManicurePattern>();
		adapter = new CareAdapter(this, list, sp);
		gv.setAdapter(adapter);
		// Mode BOTH enables pulls from the top and the bottom; only the bottom pull's labels are
		// customized.
		gv.setMode(PullToRefreshBase.Mode.BOTH);
		gv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		gv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");
		gv.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");
		// The request asks for the whole list, so a pull from either end loads it again in place of the rows shown.
		gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Clearing before the request matters because excute only appends; without it the
				// reloaded rows would follow the old ones.
				list.clear();
				adapter.notifyDataSetChanged();
				if("beauty".equals(beauty)){
					// UserId is read from the shared preferences sp and is passed as null when it
					// is missing.
					BusinessSender.queryEyelashesPatterns(sp.getString("UserId", null), 390+"");
				}else{
					BusinessSender.queryCarePatterns(sp.getString("UserId", null), 389+"");
				}
			}
		});
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		if("beauty".equals(beauty)){
			BusinessSender.queryEyelashesPatterns(sp.getString("UserId", null), 390+"");
		}else{
			BusinessSender.queryCarePatterns(sp.getString("UserId", null), 389+"");
		}
		
		titleIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, whatever its request code, is handed to the adapter.
		adapter.scanned(requestCode, resultCode, data, "445");
	}

	@Override
	public void excute(BusinessEntity be) {
		// Handled apart from the pattern replies below; the adapter reports through the toast
		// helper.
		if (be.getCode().startsWith("ValidQrCode")) {
			adapter.validQrCode(be, toastUtils);
		}
		//卸甲和护理
		if(be.getCode().equals("QueryPatternsNewdone") && be.getMark().equals(389+"")){
			gv.onRefreshComplete();
			// A missing or empty batch ends the refresh with a "reached the bottom" toast; the
			// no-result image appears only if the list is still empty.
			if(be.getJsons() == null || be.getJsons().size() == 0){
				toastUtils.makeText("已经到底了");
				if(list.size() == 0){
					noResultIv.setVisibility(View.VISIBLE);
				}else{
					noResultIv.setVisibility(View.GONE);
				}
				waitLayout.setVisibility(View.GONE);
			}else{
				page = be.getPage();
				// Each JSON string becomes one pattern appended after the rows already in the
				// list.
				for(String str : be.getJsons()){
					TabManicurePattern pattern = gson.fromJson(str, TabManicurePattern.class);
					list.add(pattern);
				}
				toastUtils.makeText("加载完成");
				waitLayout.setVisibility(View.GONE);
				noResultIv.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		//睫毛
		}else if(be.getCode().equals("QueryPatternsNewdone") && be.getMark().equals(390+"")){
			gv.onRefreshComplete();
			if(be.getJsons() == null || be.getJsons().size() == 0){
				toastUtils.makeText("已经到底了");
				if(list.size() == 0){
					noResultIv.setVisibility(View.VISIBLE);
				}else{
					noResultIv.setVisibility(View.GONE);
				}
				waitLayout.setVisibility(View.GONE);
			}else{
				page = be.getPage();
				for(String str : be.getJsons()){
					TabManicurePattern pattern = gson.fromJson(str, TabManicurePattern.class);
					list.add(pattern);
				}
				toastUtils.makeText("加载完成");
				waitLayout.setVisibility(View.GONE);
				noResultIv.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Same guard as in onCreate's counterpart: only an instance that still holds the static
		// reference clears it.
		if (careActivity == this) {
			careActivity = null;
		}
	}
}
