/*
 * Shows one order, passed in the launching Intent as a serialized TabOrder, and lets the user
 * cancel it. onCreate binds the views and fills them from the order and its pattern. It sizes and
 * loads the pattern thumbnail through Picasso and wires the title and back controls. A confirmed
 * cancel sends a request through BusinessSender tagged with the mark "387". The reply arrives
 * later in excute, which reacts only to entities carrying that same mark. A static field holds the
 * live instance for getInstance.
 */
package com.bririvan.userService;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictMaterialType;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;

public class OrderRADetailActivity extends BaseActivity {

	private TextView titleTv;
	private TextView titleEndTv;
	private ImageView titleIv;
	private ImageView imgIv;
	private TextView patternNameTv;
	private TextView timeTv;
	private TextView addressTv;
	private TextView priceTv;
	private Button backBt;
	private LinearLayout detailContentLayout;
	private TabOrder tabOrder;
	private TabManicurePattern pattern;
	private RelativeLayout typeLayout;
	private TextView lineTv4;
	private TextView typeTv;
	private TextView colorTv;
	private Bitmap tmpBitmap;
	
	/**
	 * Set at the start of onCreate and cleared in onDestroy only when it still refers to this
	 * instance, so a newer instance created before the old one is destroyed keeps its
	 * registration.
	 */
	private static OrderRADetailActivity orderRADetailActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		orderRADetailActivity = this;
		super.onCreate(savedInstanceState);
		
		TcpClient.sendMsg("ping");

		setContentView(R.layout.order_ra_detail);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleEndTv = (TextView) findViewById(R.id.title_end_tv);
		titleIv = (ImageView) findViewById(R.id.title_iv);
		backBt = (Button) findViewById(R.id.back);
		imgIv = (ImageView) findViewById(R.id.img_iv);
		patternNameTv = (TextView) findViewById(R.id.pattern_name_tv);
		addressTv = (TextView) findViewById(R.id.enter_address_tv);
		priceTv = (TextView) findViewById(R.id.price_tv);
		timeTv = (TextView) findViewById(R.id.enter_time_tv);
		detailContentLayout = (LinearLayout)findViewById(R.id.detail_content_layout);
		typeLayout = (RelativeLayout)findViewById(R.id.type_layout);
		lineTv4 = (TextView)findViewById(R.id.line_tv4);
		typeTv = (TextView)findViewById(R.id.type_tv);
		colorTv = (TextView)findViewById(R.id.color_tv);
		
		titleIv.setImageResource(R.drawable.top_bnt_back);
		titleTv.setText("订单详情");
		titleEndTv.setText("取消");
		
		// The order must be present in the Intent under "tabOrder"; the lines below dereference it
		// and its pattern directly.
		tabOrder = (TabOrder)getIntent().getSerializableExtra("tabOrder");
		
		pattern = tabOrder.getPattern();
		
		int width = ScreenSizeBean.getInstance().getScreenW();
		
		// The thumbnail is square, with a side of screen width divided by 4.5; for example, a
		// 1080-pixel-wide screen gives (int)(1080/4.5f) = 240.
		int imgWH = (int)(width/4.5f);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(imgWH, imgWH);
		imgIv.setLayoutParams(params2);
		
		
		patternNameTv.setText(tabOrder.getPattern().getPatternName());
		addressTv.setText("地址\t"+tabOrder.getAddress());
		// The amount is formatted with two decimals inside a coloured font span, so 12.5 shows as
		// 12.50; Html.fromHtml turns the markup into styled text.
		priceTv.setText(Html.fromHtml("出价\t" + "<font color='#ff85b3'>"+String.format("%.2f", tabOrder.getAmount())+"</font>元"));
		timeTv.setText(Html.fromHtml("时间\t"+"<font color='#ff85b3'>"+new SimpleDateFormat("yyyy-MM-dd HH:mm").format(tabOrder.getOrderDate())+"</font>"));
		
		// Only "Y" and "N" change the text; any other value, including null, leaves the layout's
		// default text.
		if("Y".equals(tabOrder.getColor())) {
			colorTv.setText("需要更换颜色");
		} else if("N".equals(tabOrder.getColor())) {
			colorTv.setText("无须更换颜色");
		}
		
		// Joins the type descriptions of the order's material with " + " between them, so types A
		// and B give "A + B" once the trailing separator is cut.
		StringBuffer stbu = new StringBuffer();
		int count = 0;
		if(tabOrder.getMaterial() != null&&tabOrder.getMaterial().getTypes() != null&&tabOrder.getMaterial().getTypes().size() > 0) {
			for(int i=0;i<tabOrder.getMaterial().getTypes().size();i++) {
				stbu.append(((DictMaterialType)tabOrder.getMaterial().getTypes().get(i)).getTypeDesc());
				stbu.append(" + ");
				count++;
			}
			// The size check guarantees at least one pass, so the buffer always ends with the
			// three-character separator and the delete range stays valid.
			if(stbu.toString().length() > 0) {
				stbu.delete(stbu.toString().length()-3, stbu.toString().length());
			}
			// When exactly three types were appended, a fixed leading entry is prepended; for
			// example, A, B and C show as that prefix followed by "A + B + C".
			if(count==3) {
				typeTv.setText("自然甲 + "+stbu.toString());
			} else {
				typeTv.setText(stbu.toString());
			}
		}
		
		// This is the thumbnail size capped at 400, and it is written into the image request as
		// width and height; a 2160-wide screen gives 480, which becomes 400.
		int headWH = (int)(ScreenSizeBean.getInstance().getScreenW()/4.5f);
		String imageUrl = tabOrder.getPattern().getImageUrl();
		if(headWH > 400) {
			headWH = 400;
		}
		// The image key and a size suffix built from headWH are URL-encoded as one segment and
		// appended to the host; bg_pic stays in imgIv while Picasso loads.
		Picasso.with(OrderRADetailActivity.this).load("http://img.picture-host.example/"+Uri.encode(imageUrl+"@"+headWH+"w_"+headWH+"h_1e|0-0-"+headWH+"-"+headWH+"a.jpg")).placeholder(R.drawable.bg_pic).into(imgIv);
		
		titleEndTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(OrderRADetailActivity.this);
				b.setTitle("取消订单");
				b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(android.content.DialogInterface dialog,int which) {
						
						// Only the order id is copied into a fresh TabOrder for the request; the
						// result comes back asynchronously through excute, matched by the mark
						// "387".
						TabOrder to = new TabOrder();
						to.setOrderId(tabOrder.getOrderId());
						BusinessSender.cancelAssignOrder(to, "387");
					}
				});
				
				b.setNegativeButton("返回", null);
				
				b.show();
			}
		});
		
		titleIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderRADetailActivity.this.finish();
			}
		});
		backBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderRADetailActivity.this.finish();
			}
		});
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (orderRADetailActivity == this) {
			orderRADetailActivity = null;
		}
		// The bitmap is recycled only if it is still alive, then nulled so a repeated check finds
		// nothing to release.
		if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
			tmpBitmap.recycle();
			tmpBitmap = null;
		}
		System.gc();
	}

	/**
	 * Returns null when no instance is live, so callers must check before use.
	 */
	public static OrderRADetailActivity getInstance() {
		return orderRADetailActivity;
	}

	public static String currentName;

	/**
	 * Only entities with mark "387" are handled. A finished cancel shows a toast and closes the
	 * screen, while "Robbed" only shows a toast and leaves the screen open.
	 */
	@Override
	public void excute(BusinessEntity entity) {
		
		if(entity.getCode().equals("CancelAssignOrderdone")&&entity.getMark().equals("387")) {
			toastUtils.makeText("取消订单成功");
			finish();
		} else if(entity.getCode().equals("Robbed")&&entity.getMark().equals("387")) {
			toastUtils.makeText("您的订单已被店家处理");
		}
		
	}
}
