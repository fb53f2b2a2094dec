/*
 * Edits the free-text note for an appointment. It starts from AppointmentActivity.desc and, on
 * confirm, writes the filtered text back to that static field before closing. The back icon closes
 * without saving.
 */
package com.bririvan.userService;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvan.userService.util.TcpClient;
import com.mq.db.module.BusinessEntity;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 客户端备注
 */
public class DescActivity extends BaseActivity {

	private TextView titleTv;

	private ImageView titleIv;

	private EditText descEt;

	private Button enterBt;

	private static DescActivity descActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		descActivity = this;
		isCanClickList = true;
		TcpClient.sendMsg("ping");
		setContentView(R.layout.desc);
		initWidget();

		titleIv.setImageResource(R.drawable.top_bnt_back);
		titleTv.setText("备注");
		descEt.setText(AppointmentActivity.desc);

		enterBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String descString = stringFilter(descEt.getText().toString());
				AppointmentActivity.desc = descString;
				finish();
			}
		});

		titleIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Removes every character the pattern matches. Allowed are letters, digits, the Unicode range
	 * in the pattern, underscore, the listed punctuation, CR, LF and space. Each character is
	 * tested on its own, so "a#b" loses "#" and becomes "ab". The loop runs from the end so that
	 * deleting at i does not shift positions still to be checked.
	 */
	public String stringFilter(String str) throws PatternSyntaxException {
		// 过滤掉不需要的字符
		String regEx = "^[^a-zA-Z0-9\u4E00-\u9FA5_,.，。!！、?？\\x0d\\x0a\\x20]";

		// Characters are read from the untouched str. Walking backward keeps each index i the same
		// in both str and sb.
		StringBuilder sb = new StringBuilder(str);
		int length = str.length();
		for (int i = length - 1; i >= 0; i--) {
			if (Pattern.matches(regEx, String.valueOf(str.charAt(i)))) {
				sb.deleteCharAt(i);
			}
		}
		return sb.toString();
	}

	private void initWidget() {
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleIv = (ImageView) findViewById(R.id.title_iv);
		descEt = (EditText) findViewById(R.id.desc_et);
		enterBt = (Button) findViewById(R.id.enter_bt);
	}

	/**
	 * This screen sends no requests, so no server replies are handled.
	 */
	@Override
	public void excute(BusinessEntity entity) {

	}

	@Override
	protected void onDestroy() {
		// The static reference is cleared before the base teardown, and only if it still points to
		// this instance.
		if (descActivity == this) {
			descActivity = null;
		}
		super.onDestroy();
	}

	public static DescActivity getInstance() {
		return descActivity;
	}
}
