/*
 * Runs the phone-number login screen: checks the number as it is typed, fetches an SMS code on a
 * background thread with a one-minute countdown on the button, and turns on the OK button only
 * when the typed code equals the stored one. Pressing OK sends the number through
 * BusinessSender.Regist, and the server's reply comes back through excute. A reply carrying a user
 * record is saved to shared preferences through the inherited editor. The next screen opens only
 * for status "O" with role id "2"; other roles have their stored keys wiped. A static reference to
 * the live instance lets outside code reach the screen through getInstance.
 */
package com.bririvan.userService;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvan.userService.bean.UserInfoBean;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.bririvan.userService.util.sendSMS;
import com.bririvan.userService.util.utilChild.HandlerUtils;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabRole;
import com.mq.db.module.TabUser;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this instance, so
	 * getInstance returns null once the screen is gone.
	 */
	private static RegisterActivity registerActivity;
	
	// title layout
	private TextView titleTv;
	private TextView titleEndTv;
	
	// register_layout
	private TextView alertContentTv;
	private TextView protocolTv;
	private ImageView titleIv;
	private ImageView alertIv;
	private LinearLayout bottomLayout;
	private EditText usernameEt;
	private EditText vailEt;
	private ImageView delIv;
	private Button vailBt;
	private Button okBt;
	
	/**
	 * Holds the code returned by sendSMS.sendMsg; static, so it outlives a single screen instance,
	 * and both text watchers compare the typed code against it.
	 */
	private static String valid ="";
	/**
	 * Remaining countdown seconds: set to 60 on click, decremented on the main thread by the
	 * handler and read by the background loop.
	 */
	private int second;
	private boolean isRun;
	private Handler handler;
	private HandlerUtils toastHandler;
	
	private UserInfoBean bean;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Disk and network use on the main thread is only logged, while the VM policy ends the
		// process when an SQLite object is leaked.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()   
		   .detectDiskReads()   
		   .detectDiskWrites()   
		   .detectNetwork()   
		   .penaltyLog()   
		   .build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()   
		   .detectLeakedSqlLiteObjects()   
		   .penaltyLog()   
		   .penaltyDeath()   
		   .build());  

		registerActivity = this;
		System.out.println("user=================================================================");
		
		
		// Sent before the layout is set, so the connection is tried as soon as the screen starts.
		TcpClient.sendMsg("ping");//向服务器发送 ping
		
		setContentView(R.layout.register);
		
		// 找到title layout中的控件
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleEndTv = (TextView) findViewById(R.id.title_end_tv);
		alertContentTv = (TextView) findViewById(R.id.alert_content_tv);
		protocolTv = (TextView) findViewById(R.id.protocol_tv);
		titleIv = (ImageView) findViewById(R.id.title_iv);
		alertIv = (ImageView) findViewById(R.id.alert_iv);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		usernameEt = (EditText) findViewById(R.id.username_et);
		vailEt = (EditText) findViewById(R.id.vail_et);
		delIv = (ImageView) findViewById(R.id.del_iv);
		vailBt = (Button) findViewById(R.id.vail_bt);
		okBt = (Button) findViewById(R.id.ok_bt);
		toastHandler = new HandlerUtils(this);
		
		bean = UserInfoBean.getInstance();
		
		// Created on the main thread, so the countdown thread can change the button only through
		// these messages; 0 restores the button and any other value shows the seconds left, e.g.
		// second 60 shows "60秒" and leaves 59.
		handler = new Handler()
		{
        	@Override
        	public void handleMessage(Message msg)
        	{
        		super.handleMessage(msg);
        		if (msg.what == 0)
        		{
        			vailBt.setEnabled(true);
        			vailBt.setBackgroundResource(R.drawable.btn);
        			vailBt.setText("获取验证码");
        		}
        		else
        		{
        			vailBt.setText(String.valueOf(second--)+"秒");
        		}
        	}
        };
        
        // back {bnt_back}
        titleIv.setImageResource(R.drawable.top_bnt_back);
        titleTv.setText("快速登录");
        
        // ok_bt
        okBt.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				// The server's answer does not come back here; it arrives later through excute.
				BusinessSender.Regist(usernameEt.getText().toString());
			}
		});
        
        // 登录注册协议
        protocolTv.setText(Html.fromHtml("<font color = 'white'>点击登录代表您同意本</font><font color = 'blue'>许可协议<font>"));
        protocolTv.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(RegisterActivity.this,InformationActivity.class);
				intent.putExtra("isInfo", 3);
				startActivity(intent);
			}
		});
        
        // vail_bt
        vailBt.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				// The code is sent from the countdown thread, off the main thread. The button is off
				// meanwhile, and handler message 0 turns it back on if sending fails.
				vailBt.setEnabled(false);
				vailBt.setBackgroundResource(R.drawable.btn_gone);
				isRun = true;
				// Starting at 60 gives about one minute before the button is restored.
				second = 60;
				final String phone = usernameEt.getText().toString();
				new Thread(){
                	@Override
					public void run() {
						try {
							/**
							 * 短信验证码
							 */
							valid = sendSMS.sendMsg("【美檬】",phone);
						} catch (IOException e) {
							e.printStackTrace();
							toastHandler.send("获取验证码失败，请重试");
							// Message 0 turns the button back on, because the countdown never
							// starts on this path.
							handler.sendEmptyMessage(0);
							return;
						}
						toastHandler.send("正在获取验证码，请等候...");
                		// One pass about every second: message 1 while more than one second is
                		// left, then message 0 and stop; since second is decremented on the main
                		// thread, the final tick may shift by one.
                		while (isRun) 
                		{
                			if (second <=1)
                			{
                				isRun = false;
                				handler.sendEmptyMessage(0);
                			}else
                			{
                				handler.sendEmptyMessage(1);
                			}
                			
                			try 
                			{
								Thread.sleep(1000);
							} catch (InterruptedException e) 
							{
								e.printStackTrace();
							}
                		}
					}
                }.start();
			}
		});
        
        // username_et
        usernameEt.addTextChangedListener(new TextWatcher() 
        {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// Runs on every edit, so the buttons follow the number as it is typed.
				phoneVail();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				
			}
		});
        
        // vail_et
        vailEt.addTextChangedListener(new TextWatcher() 
        {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// Runs on every edit of the code field, so OK is turned on or off at once.
				vailAndPasswordVail();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				
			}
		});
        
        titleIv.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				RegisterActivity.this.finish();
				
			}
		});

	}

	// 验证手机号
	private void phoneVail()
	{
		// Needs exactly 11 digits with a 13x, 146, 147, 15x (not 154), 17x or 18x prefix; e.g.
		// 13812345678 matches, while 15412345678 or a 10-digit entry does not.
		String regExp = "^((13[0-9])|(147)|(146)|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(usernameEt.getText().toString());
		if (m.find())
		{
			vailBt.setEnabled(true);
			vailBt.setBackgroundResource(R.drawable.btn);
			// OK is turned on only when a non-empty typed code equals the stored one; a mismatch
			// leaves OK as it was.
			if (!"".equals(vailEt.getText().toString()) && vailEt.getText().toString().equals(valid))
			{
				okBt.setEnabled(true);
				okBt.setBackgroundResource(R.drawable.btn);
			}
		}else
		{
			// An invalid number turns both buttons off and hides the alert, whatever the code
			// field holds.
			vailBt.setEnabled(false);
			vailBt.setBackgroundResource(R.drawable.btn_gone);
			okBt.setEnabled(false);
			okBt.setBackgroundResource(R.drawable.btn_gone);
			alertIv.setVisibility(View.GONE);
			alertContentTv.setVisibility(View.GONE);
		}
	}

	// 判断验证码
	private void vailAndPasswordVail()
	{
		// OK stays off unless both fields are non-empty and the code equals the stored value.
		if (!("".equals(usernameEt.getText().toString()) || "".equals(vailEt.getText().toString())))
		{
			if (vailEt.getText().toString().equals(valid))
			{
				okBt.setEnabled(true);
				okBt.setBackgroundResource(R.drawable.btn);
			}else
			{
				okBt.setEnabled(false);
				okBt.setBackgroundResource(R.drawable.btn_gone);
			}
		}else
		{
			okBt.setEnabled(false);
			okBt.setBackgroundResource(R.drawable.btn_gone);
		}
	}
	
	public static RegisterActivity getInstance()
	{
		return registerActivity;
	}
	
	@Override
	public void excute(BusinessEntity be) {
		// "NameOK" only shows a tick next to the number; any other code is read as a login reply
		// whose first JSON entry is a TabUser.
		if ("NameOK".equals(be.getCode()))
		{
			alertIv.setVisibility(View.GONE);
			alertContentTv.setVisibility(View.GONE);
			delIv.setImageResource(R.drawable.tick);
		}else
		{
			TabUser tu = gson.fromJson(be.getJsons().get(0), TabUser.class);
			bean.setTabUser(tu);
			
			// Every field is staged in the editor, and the commit at the end of this method saves
			// it.
			editor.putString("UserId", bean.getTabUser().getUserId());
			editor.putString("password", bean.getTabUser().getPassword());
			editor.putString("headImgUrl", bean.getTabUser().getHeadimgurl());
			editor.putString("status", bean.getTabUser().getStatus());
			editor.putString("imei", bean.getTabUser().getImei());
			editor.putString("nickname", bean.getTabUser().getNickname());
			editor.putString("username", bean.getTabUser().getUsername());

			List<TabRole> list = bean.getTabUser().getRoles();
	
			if(list!=null&&list.size()>0)
			{
				TabRole tr = list.get(0);
				if(tr!=null)
				{
					// Only the first role is kept, stored as id/name/status, e.g. "2/name/O".
					editor.putString("tabRole", String.valueOf(tr.getRoleId())+"/"+tr.getRoleName()+"/"+tr.getStatus());
				}
			}
			
			// Only status "O" goes on to the role check; any other status keeps the saved data and
			// stays on this screen.
			if(bean.getTabUser().getStatus().equals("O"))
			{
				TabRole cTabRole = tu.getRoles().get(0);
				if(cTabRole.getRoleId().equals("2"))// 只允许角色 2 登录
				{

					System.out.println("2222222222222222");
					toastUtils.makeText("登录成功");
					Intent intent = new Intent(RegisterActivity.this,WelcomeActivity.class);
					startActivity(intent);
					
					finish();
				}
				else
				{
					// A wrong role clears every stored login and session key and commits at once,
					// so no partial login stays saved.
					toastUtils.makeText("角色错误,请检查登录客户端");
					editor.putString("valid", null);
					editor.putString("status", null);
					editor.putString("UserId", null);
					editor.putString("password", null);
					editor.putString("headImgUrl", null);
					editor.putString("status", null);
					editor.putString("imei", null);
					editor.putString("nickname", null);
					editor.putString("username", null);
					editor.putString("tabRole",null);
					editor.putString("ShopId", null);
					editor.putString("TypeId", null);
					editor.putString("EmployeeId", null);
					editor.putString("circleId", null);
					editor.putString("Role", null);	
					editor.putString("DeviceToken", null);
					editor.putBoolean("IsShield", false);
					editor.commit();
				}
			}
		}		
		// Runs on every path; for the "NameOK" path there is nothing new to save.
		editor.commit();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Compares with this so that a newer instance that has already replaced the static
		// reference is not cleared.
		if (registerActivity == this) {
			registerActivity = null;
		}
		
	}
	
	
}
