/*
 * Shows one of several web pages in a WebView, chosen by the integer "isInfo" intent extra, and
 * sets a matching title. Most pages have a fixed address or one built from the stored UserId, and
 * value 12 takes its address from the "project" extra. Value 1 first loads a fixed page, which
 * excute replaces once the news request sent from onCreate answers with LoadNewsdone. The back
 * icon and the hardware back key both step through WebView history before closing the screen.
 */
package com.bririvan.userService;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;

public class InformationActivity extends BaseActivity{
	/**
	 * Set before super.onCreate, so getInstance already returns this activity during base-class
	 * setup; onDestroy clears it only while it still points here, so a newer instance is not
	 * wiped.
	 */
	private static InformationActivity informationActivity;
	private TextView titleTv;
	private ImageView titleIv,titleEndIv;
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		informationActivity=this;
		super.onCreate(savedInstanceState);
		TcpClient.sendMsg("ping");
		setContentView(R.layout.information);
		titleTv=(TextView) findViewById(R.id.title_tv);
		titleIv=(ImageView) findViewById(R.id.title_iv);
		titleEndIv=(ImageView) findViewById(R.id.title_end_iv);
		titleIv.setImageResource(R.drawable.top_bnt_back);
		
		titleEndIv.setImageResource(R.drawable.ca);
		titleEndIv.setVisibility(View.VISIBLE);
		// The end icon closes the page at once, unlike the back icon, which first steps back
		// through page history.
		titleEndIv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// "isInfo" selects which page is shown
		if(getIntent().getIntExtra("isInfo", -1)==1 ){
			titleTv.setText("价目表");
			// The reply to this request reaches excute, which swaps the fixed page loaded below
			// for the address in the reply.
			BusinessSender.loadNews("384");
		}else if(getIntent().getIntExtra("isInfo", -1)==2){
			titleTv.setText("常见问题");
		}else if(getIntent().getIntExtra("isInfo", -1)==3){
			titleTv.setText("许可协议");
		}else if(getIntent().getIntExtra("isInfo", -1)==10){
			titleTv.setText("查看明细");
		}else if(getIntent().getIntExtra("isInfo", -1)==11){
			titleTv.setText("积分商城");
		}else if(getIntent().getIntExtra("isInfo", -1)==12){
			titleTv.setText("项目产品");					
		}
		// Any value other than 1, 2, 3, 10, 11 or 12, including the default -1 when the extra is
		// missing, sets no title and loads no page.
		webView=(WebView) findViewById(R.id.wv);
		WebSettings setting=webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setDefaultTextEncodingName("utf-8");
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		if(getIntent().getIntExtra("isInfo", -1)==1 ){
			webView.loadUrl("http://www.app.example/");	
		}else if(getIntent().getIntExtra("isInfo", -1)==2){
			webView.loadUrl("http://www.app.example/faq.jsp");
		}else if(getIntent().getIntExtra("isInfo", -1)==3){
			webView.loadUrl("http://www.app.example/protocol.jsp");
		}else if(getIntent().getIntExtra("isInfo", -1)==10){
			// The stored UserId is appended as it is, so a UserId of 42 ends the query with
			// userId=42.
			webView.loadUrl("http://www.app.example/payment/query.action?payment.tabUser.userId="+sp.getString("UserId", null));
		}else if(getIntent().getIntExtra("isInfo", -1)==11){
			webView.loadUrl("http://www.app.example/mall/loadGift.action?userGift.tabUser.userId="+sp.getString("UserId", null));
		}else if(getIntent().getIntExtra("isInfo", -1)==12){
			webView.loadUrl(getIntent().getStringExtra("project"));
		}
		
		// Loading the URL in the same view and returning true keeps tapped links inside this
		// WebView instead of passing them to another app.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		titleIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(webView.canGoBack()){
					webView.goBack();
				}else {
					finish();
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bbb;
		// While the WebView has history, the back key only steps back one page; with no history
		// the base handling runs.
		if(keyCode==KeyEvent.KEYCODE_BACK&&webView.canGoBack()){
				webView.goBack();
			bbb=true;
		}else{
			bbb=super.onKeyDown(keyCode, event);
		}
		return bbb;
	}
	public static InformationActivity getInstance(){
		return informationActivity;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (informationActivity == this) {
			informationActivity = null;
		}
	}
	@Override
	public void excute(BusinessEntity businessEntity) {
		// Only the LoadNewsdone reply carrying mark 384, the one requested in onCreate, is
		// handled. The first entry of getJsons is loaded as an address, so that list must hold at
		// least one element.
		if(businessEntity.getCode().equals("LoadNewsdone")&&businessEntity.getMark().equals("384")){
			webView.loadUrl(businessEntity.getJsons().get(0));
		}
	}
}
