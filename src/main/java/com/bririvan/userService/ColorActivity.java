/*
 * Lets the user pick a colour from a ColorPickerView and shows it as a hex code on colorTv. The
 * picker is given mColorhandler; a COLOR_CHANGE message makes the handler read the static
 * ColorPickerView.ColorText and paint colorTv's background and text, while the seek bar adds its
 * progress to that value for the text only. The button sets
 * BoutiqueAddDetailItemActivity.isSetColor and closes the screen; colorTv and bar are public
 * static fields, so they stay assigned after that.
 */
package com.bririvan.userService;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bririvan.userService.view.ColorPickerView;
import com.mq.db.module.BusinessEntity;

public class ColorActivity extends BaseActivity {
	private static final int COLOR_CHANGE = 1;
	private ColorPickerView colorDisk = null;
	private Button btnColor = null;
	public static TextView colorTv;
	public static SeekBar bar;
	private TextView titleTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.color);
		btnColor = (Button)findViewById(R.id.btnColor);
		colorTv = (TextView)findViewById(R.id.color_tv);
		titleTv=(TextView)findViewById(R.id.title_tv);
		bar = (SeekBar) findViewById(R.id.bar);
		colorDisk = (ColorPickerView) findViewById(R.id.colorDisk);
		colorDisk.handler = mColorhandler;
		titleTv.setText("选取颜色");
		// Progress then runs from 0 to 255, the range of one byte.
		bar.setMax(255);  
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Skipped while ColorText is 0. Only the text changes here; the background keeps
				// the colour from the last handler message.
				if (ColorPickerView.ColorText!=0) {
					// Progress is added to the whole colour int, and substring(2) drops the first
					// two hex digits: 0xFF336699 with progress 16 gives 0xFF3366A9, shown as
					// "#3366A9"; past the last byte the sum carries, so 0xFF3366F0 plus 16 reads
					// "#336700".
					colorTv.setText("#"+Integer.toHexString(ColorPickerView.ColorText+bar.getProgress())
							.substring(2).toUpperCase());
					if ("FFFFFF".equals(Integer.toHexString(ColorPickerView.ColorText+bar.getProgress())
							.substring(2).toUpperCase())) {
						// Black text is used only on pure white, so the code stays readable; any
						// other colour gets white text.
						colorTv.setTextColor(Color.BLACK);
					}
					else {
						colorTv.setTextColor(Color.WHITE);
					}
				}
			}
		});
		btnColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BoutiqueAddDetailItemActivity.isSetColor=true;
				finish();
			}
		});
		
		
	}

	@Override
	public void excute(BusinessEntity entity) {
	}

	/**
	 * Always returns null; this screen keeps no static instance.
	 */
	public static BaseActivity getInstance() {
		return null;
	}

	/**
	 * Being a field initializer, the handler exists before onCreate runs, so it is not null when
	 * passed to colorDisk.
	 */
	Handler mColorhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COLOR_CHANGE:
				if (ColorPickerView.ColorText!=0) {
					colorTv.setBackgroundColor(ColorPickerView.ColorText);
					// For a colour int whose top byte is FF, toHexString gives eight digits, and
					// dropping two leaves RRGGBB: 0xFF336699 shows "#336699".
					colorTv.setText("#"+Integer.toHexString(ColorPickerView.ColorText).substring(2).toUpperCase());
					if ("FFFFFF".equals(Integer.toHexString(ColorPickerView.ColorText).substring(2).toUpperCase())) {
						colorTv.setTextColor(Color.BLACK);
					}
					else {
						colorTv.setTextColor(Color.WHITE);
					}
					break;
				}
			}
		}
	};
}
