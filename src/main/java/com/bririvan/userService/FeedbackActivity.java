/*
 * Collects free-text feedback, checks it and sends it with BusinessSender.sendFeedback under the
 * UserId stored in sp. The ok button runs stringFilter on the trimmed text and rejects the input
 * if any character was removed, then requires 10 to 255 characters. The reply arrives in excute,
 * where a SendFeedbackdone code shows a success toast and closes the screen.
 */
package com.bririvan.userService;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 意见反馈界面
 */


public class FeedbackActivity extends BaseActivity{

	private TextView titleTv;							
	private ImageView titleIv;	
	private EditText feedbackEt;
	private static FeedbackActivity  feedbackActivity;
	private Button okBt;								//保存
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getInstance returns the most recently created instance until it is destroyed.
		feedbackActivity=this;
		super.onCreate(savedInstanceState);	
		TcpClient.sendMsg("ping");
		setContentView(R.layout.feedback);
		
		titleTv=(TextView) findViewById(R.id.title_tv);
		titleIv=(ImageView) findViewById(R.id.title_iv);
		feedbackEt=(EditText) findViewById(R.id.feedback_et);
		
		okBt=(Button) findViewById(R.id.ok_bt);
		
		//设置标题中的内容
		titleIv.setImageResource(R.drawable.top_bnt_back);	
		titleTv.setText("意见反馈");	
		
		titleIv.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				finish();		
			}
		});
		
		//设置EditText的高度和宽度
		int width = ScreenSizeBean.getInstance().getScreenW();	
		// Height is 0.59 of the screen width, e.g. 1080 px gives (int) 637.2 = 637 px.
		int hight = (int) (width * 0.59f);	
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(width, hight);
		params.addRule(RelativeLayout.BELOW, R.id.title);
		params.topMargin=10;
		params.leftMargin=10;
		params.rightMargin=10;
		feedbackEt.setLayoutParams(params);	
		
		//保存  
		okBt.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				String feedback=stringFilter(feedbackEt.getText().toString().trim());
				// Differing lengths mean stringFilter stripped something, e.g. "good app" loses
				// its space, so only unchanged text reaches the length check; empty input passes
				// here and then fails it.
				if (feedback.length()==feedbackEt.getText().toString().trim().length() || "".equals(feedbackEt.getText().toString().trim())) {
					if ((feedback.length()>=10) && (feedback.length()<=255)) {
						BusinessSender.sendFeedback(sp.getString("UserId", null), feedback.trim());
					}else{
						toastUtils.makeText("反馈信息的字数在10-255个字符之间");
					}
				}else{
					toastUtils.makeText("请不要输入表情或特殊符号");
				}
				
			}
		});
	}
	
	/**
     * 过滤字符串
    */
	public String stringFilter(String str) throws PatternSyntaxException{     
        // 清除掉所有特殊字符
		String regEx="^[^a-zA-Z0-9\u4E00-\u9FA5_,.，。!！、?？]";   
        // Walks from the last character to the first, so a deletion never shifts an index not yet
        // visited. Each char is matched alone, and any char outside letters, digits, the CJK
        // range, underscore and the listed punctuation is deleted.
        StringBuilder sb = new StringBuilder(str);
        int i = 0;
        int len = sb.length();
        while(i < len){
            if(Pattern.matches(regEx, String.valueOf(sb.charAt(len-1 - i)))){
                sb.deleteCharAt(len-1 - i);
            }
            i++;
        }
        return sb.toString();        
    }
	public static FeedbackActivity getInstance() {
		return feedbackActivity;
	}
	
	@Override
	protected void onDestroy() {
		// Cleared only while it still points here, so a newer instance keeps its reference.
		if (feedbackActivity == this) {
			feedbackActivity = null;
		}
		super.onDestroy();
	}
	
	
	@Override
	public void excute(BusinessEntity entity) {	
		if (entity.getCode().equals("SendFeedbackdone")) {	//反馈接口请求成功
			toastUtils.makeText("反馈提交成功");
			finish();
		}
	}
}
