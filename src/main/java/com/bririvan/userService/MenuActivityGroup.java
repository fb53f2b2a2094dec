/*
 * Hosts a bottom tab bar whose home, order and my tabs each place a child activity in one
 * container through the LocalActivityManager. A switch clears the container, starts the child with
 * FLAG_ACTIVITY_CLEAR_TOP, adds its decor view and recolours the three icons and labels to
 * highlight the chosen one. The order and my tabs need a stored UserId and otherwise open
 * RegisterActivity. Two broadcast receivers, registered in onCreate and unregistered in onDestroy,
 * either return to home or switch to registration and finish. Back on the home child asks before
 * exiting; on any other child it returns to home.
 */
package com.bririvan.userService;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvan.userService.util.OtherUtil;
import com.mq.db.module.TabOrder;

public class MenuActivityGroup extends ActivityGroup {
	
	private RelativeLayout activityGroupLayout;
	private ImageView homeIv;
	private ImageView orderIv;
	private ImageView myIv;
	private TextView homeTv;
	private TextView orderTv;
	private LinearLayout homeLayout;
	private LinearLayout orderLayout;
	private LinearLayout myLayout;
	private TextView myTv;
	/**
	 * Opened on the "config" file in mode 0 (Context.MODE_PRIVATE); one editor is shared by every
	 * handler, and each commit writes its batch synchronously.
	 */
	public SharedPreferences sp;
	public SharedPreferences.Editor editor;
	

	/**
	 * The filters are kept so that onDestroy can confirm both receiver pairs were created before
	 * unregistering.
	 */
	private BroadcastReceiver turnToHomeActivityReceiver;
	private IntentFilter turnToHomeActivityFilter;
	private BroadcastReceiver exitLoginReceiver;
	private IntentFilter exitLoginFilter;
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		
		
		activityGroupLayout = (RelativeLayout) this.findViewById(R.id.activity_group_layout);
		homeIv = (ImageView) this.findViewById(R.id.home_iv);
		orderIv = (ImageView) this.findViewById(R.id.order_iv);
		myIv = (ImageView) this.findViewById(R.id.my_iv);
		homeTv = (TextView) this.findViewById(R.id.home_tv);
		orderTv = (TextView) this.findViewById(R.id.order_tv);
		homeLayout = (LinearLayout) this.findViewById(R.id.home_layout);
		orderLayout = (LinearLayout) this.findViewById(R.id.order_layout);
		myLayout = (LinearLayout) this.findViewById(R.id.my_layout);
		myTv = (TextView) this.findViewById(R.id.my_tv);
		
		sp = getSharedPreferences("config", 0);
		editor = sp.edit();
		
		// Shows home first; the stored "activity" check at the end of onCreate may then replace it
		// with the centre child.
		toHome();
		
		// Any TURN_TO_HOME_ACTIVITY broadcast while this group lives resets the container to home.
		turnToHomeActivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				toHome();
			}
		};
		turnToHomeActivityFilter = new IntentFilter(BaseActivity.TURN_TO_HOME_ACTIVITY);
		registerReceiver(turnToHomeActivityReceiver, turnToHomeActivityFilter);
		
		// On EXIT_LOGIN the group opens registration and finishes itself, and onDestroy then
		// unregisters both receivers.
		exitLoginReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Intent openRegisterAvtiviry = new Intent(MenuActivityGroup.this, RegisterActivity.class);
				startActivity(openRegisterAvtiviry);
				finish();
			}
		};
		exitLoginFilter = new IntentFilter(BaseActivity.EXIT_LOGIN);
		registerReceiver(exitLoginReceiver, exitLoginFilter);
		
		homeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A switch happens only when isFastClick returns false, which drops rapid repeat
				// taps.
				if (!OtherUtil.isFastClick()) {
					// Putting null for a key removes it, so these lines clear the stored
					// navigation and bitmap names before every tab switch.
					editor.putString("action", null);
					editor.putString("activity", null);
					editor.putString("bitmapName1", null);
					editor.putString("bitmapName2", null);
					editor.putString("bitmapName3", null);
					editor.commit();
					
					activityGroupLayout.removeAllViews();
					
					// Only type "1" embeds MainActivity; for any other type the container is left
					// empty while the home tab is still highlighted.
					String type1 = getIntent().getStringExtra("type");
					if ("1".equals(type1)) {
						activityGroupLayout.addView(getLocalActivityManager().startActivity("MainActivity", new Intent(MenuActivityGroup.this,MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
					}
					homeIv.setImageResource(R.drawable.home_click);
					orderIv.setImageResource(R.drawable.order);
					myIv.setImageResource(R.drawable.my);
					
					// The selected tab's label uses #ff85b3 and the other two use #666666, the
					// same scheme toHome applies.
					homeTv.setTextColor(Color.parseColor("#ff85b3"));
					orderTv.setTextColor(Color.parseColor("#666666"));
					myTv.setTextColor(Color.parseColor("#666666"));
				}
				
				
			}
		});
		
		orderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!OtherUtil.isFastClick()) {
					// A null UserId means no stored login, so registration is started on top and
					// the tab state stays as it was.
					String userId = sp.getString("UserId", null);
					if (userId==null) {
						Intent openRegisterAvtiviry = new Intent(MenuActivityGroup.this, RegisterActivity.class);
						startActivity(openRegisterAvtiviry);
					}else{
						editor.putString("action", null);
						editor.putString("activity", null);
						editor.putString("bitmapName1", null);
						editor.putString("bitmapName2", null);
						editor.putString("bitmapName3", null);
						editor.commit();
						activityGroupLayout.removeAllViews();
						activityGroupLayout.addView(getLocalActivityManager().startActivity("OrderActivity", new Intent(MenuActivityGroup.this,OrderActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
						homeIv.setImageResource(R.drawable.home);
						orderIv.setImageResource(R.drawable.order_click);
						myIv.setImageResource(R.drawable.my);
						homeTv.setTextColor(Color.parseColor("#666666"));
						orderTv.setTextColor(Color.parseColor("#ff85b3"));
						myTv.setTextColor(Color.parseColor("#666666"));
					}
				}
			}
		});
		
		myLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!OtherUtil.isFastClick()) {
					// Same login gate and preference clearing as the order tab, but it embeds
					// CenterActivity.
					String userId = sp.getString("UserId", null);
					if (userId==null) {
						Intent openRegisterAvtiviry = new Intent(MenuActivityGroup.this, RegisterActivity.class);
						startActivity(openRegisterAvtiviry);
					}else{
						editor.putString("action", null);
						editor.putString("activity", null);
						editor.putString("bitmapName1", null);
						editor.putString("bitmapName2", null);
						editor.putString("bitmapName3", null);
						editor.commit();
						
						activityGroupLayout.removeAllViews();
						activityGroupLayout.addView(getLocalActivityManager().startActivity("CenterActivity", new Intent(MenuActivityGroup.this,CenterActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
						homeIv.setImageResource(R.drawable.home);
						orderIv.setImageResource(R.drawable.order);
						myIv.setImageResource(R.drawable.my_click);
						homeTv.setTextColor(Color.parseColor("#666666"));
						orderTv.setTextColor(Color.parseColor("#666666"));
						myTv.setTextColor(Color.parseColor("#ff85b3"));
					}
				}
			}
		});
		
		
		// A stored "activity" of "CenterActivity" restores the my tab at start-up, replacing the
		// home child that toHome just added.
		String mark = sp.getString("activity", null);
		if (mark!=null&&mark.equals("CenterActivity")) {
			activityGroupLayout.removeAllViews();
			activityGroupLayout.addView(getLocalActivityManager().startActivity("CenterActivity", new Intent(MenuActivityGroup.this,CenterActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
			homeIv.setImageResource(R.drawable.home);
			orderIv.setImageResource(R.drawable.order);
			myIv.setImageResource(R.drawable.my_click);
			
			homeTv.setTextColor(Color.parseColor("#666666"));
			orderTv.setTextColor(Color.parseColor("#666666"));
			myTv.setTextColor(Color.parseColor("#ff85b3"));
			
		}else if(mark!=null&&mark.equals("EvaluationActivity")){
			TabOrder tabOrder = EvaluationActivity.tabOrder;
		}
		
		
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		System.out.println("111111111111");
		boolean b = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {// 拦截返回按钮事件
			// activityId stays "" for a missing or unknown type; no child started here has that
			// id, so back then always goes home.
			String activityId = "";
			String type1 = getIntent().getStringExtra("type");
			if ("1".equals(type1)) {
				activityId = "MainActivity";
			}else if ("2".equals(type1)) {
				activityId = "MainBodyActivity";
			}
			if (activityId.equals(getLocalActivityManager().getCurrentId())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("退出美檬");
				builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Exiting also sets currentBitmap to -1, along with clearing the keys that
						// tab switches clear.
						editor.putString("action", null);
						editor.putString("activity", null);
						editor.putString("bitmapName1", null);
						editor.putString("bitmapName2", null);
						editor.putString("bitmapName3", null);
						editor.putInt("currentBitmap", -1);
						editor.commit();
						finish();
					}
				});
				builder.setNegativeButton("返回", null);
				builder.show();
			}else{
				// From any other child, back returns to home instead of leaving.
				toHome();
			}
		}else{
			b = super.dispatchKeyEvent(event);
		}
		return b;
	}

	/**
	 * Used by the initial setup, the home broadcast and back; unlike the home tab's listener, it
	 * leaves the preferences untouched.
	 */
	private void toHome(){
		activityGroupLayout.removeAllViews();
		String type1 = getIntent().getStringExtra("type");
		if ("1".equals(type1)) {
			activityGroupLayout.addView(getLocalActivityManager().startActivity("MainActivity", new Intent(MenuActivityGroup.this,MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		}
		
		
		homeIv.setImageResource(R.drawable.home_click);
		orderIv.setImageResource(R.drawable.order);
		myIv.setImageResource(R.drawable.my);
		homeTv.setTextColor(Color.parseColor("#ff85b3"));
		orderTv.setTextColor(Color.parseColor("#666666"));
		myTv.setTextColor(Color.parseColor("#666666"));
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skips unregistering when onCreate stopped before creating a receiver, since
		// unregistering one that was never registered throws.
		if (turnToHomeActivityReceiver!=null&&turnToHomeActivityFilter!=null) {
			unregisterReceiver(turnToHomeActivityReceiver);
		}
		if (exitLoginReceiver!=null&&exitLoginFilter!=null) {
			unregisterReceiver(exitLoginReceiver);
		}
		
	}

	
}
