/*
 * Shows the confirmation screen for an order passed in as the "tabOrder" intent extra, and submits
 * that order in two rounds through BusinessSender, with the server's replies arriving in excute.
 * onCreate fills the views from tabOrder and its pattern. The enter button disables itself and
 * sends a check request with mark "375". The "check" field of that reply either shows a notice,
 * offers to cancel a pending order (mark "376"), or sends the real order: makeRobOrder with "379"
 * when the pattern's typeId is "1", otherwise makeAptOrder. A success reply copies the returned
 * orderId into tabOrder and opens ShopAppointmentActivity, while error or other replies re-enable
 * the button.
 */
package com.bririvan.userService;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约进行中页面
 */
public class AppointmentEnterActivity extends BaseActivity{
	/**
	 * Set in onCreate and read through getInstance; onDestroy clears it only while it still points
	 * at this instance.
	 */
	private static AppointmentEnterActivity appointmentEnterActivity;
	public static String currentName;
	private TextView titleTv;
	private ImageView titleIv;
	private Button enterBt;
	private ImageView imgIv;//美甲图片
	private TextView patternNameTv;
	private TextView addressTv;
	private TextView priceTv;
	private TextView timeTv;
	private LinearLayout detailContentLayout;
	
	private RelativeLayout typeLayout;
    private TextView typeTv;
    private TextView colorTv;
	
	/**
	 * Built by the previous screen and submitted in the "Y" branch of excute; on success only its
	 * orderId is overwritten from the reply.
	 */
	private TabOrder tabOrder;//上级页面传递过来的值
	/**
	 * Taken from tabOrder in onCreate; its typeId "1" selects the makeRobOrder path and shows the
	 * material type row, and any other value selects the makeAptOrder path.
	 */
	private TabManicurePattern pattern;
	
	/**
	 * Copied from tabOrder in onCreate and written back into tabOrder whenever the checkbox
	 * changes.
	 */
	private String type;
	
	private TextView lineTv4;
	
	private Bitmap tmpBitmap;
	
	private CheckBox appointmentCb;

	@Override
	public void excute(BusinessEntity entity) {
		// Mark "379" matches the makeRobOrder call sent from the "Y" branch below, not the "375"
		// check request.
		if (entity.getCode().equals("MakeRobOrderdone") && entity.getMark().equals("379")) {//下单成功
			// Only the orderId of the parsed reply is used; everything else stays as it was in the
			// local tabOrder.
			TabOrder tmpOrder = gson.fromJson(entity.getJsons().get(0),TabOrder.class);//获取服务器返回的tabOrder对象
			if (tabOrder != null) {
				toastUtils.makeText("下单成功!");
				tabOrder.setOrderId(tmpOrder.getOrderId());
				Intent intent = new Intent(AppointmentEnterActivity.this,ShopAppointmentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("tabOrder", tabOrder);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		}else if (entity.getCode().equals("MakeAptOrderdone")) {//下单成功
			TabOrder tmpOrder = gson.fromJson(entity.getJsons().get(0),TabOrder.class);//获取服务器返回的tabOrder对象
			if (tabOrder != null) {
				toastUtils.makeText("下单成功!");
				tabOrder.setOrderId(tmpOrder.getOrderId());
				tabOrder.setPattern(pattern);
				Intent intent = new Intent(AppointmentEnterActivity.this,ShopAppointmentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("tabOrder", tabOrder);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		}else if(entity.getCode().equals("MakeRobOrderdone") && entity.getMark().equals("375")){
			
			try {
				final JSONObject jsons = new JSONObject(entity.getJsons().get(0));
				String check = jsons.getString("check");
				if ("O".equals(check)) {
					AlertDialog.Builder b = new AlertDialog.Builder(AppointmentEnterActivity.this); 
				    b.setTitle("消息提示"); 
				    b.setMessage("您有一个订单正在服务中,请耐心等待或联系客服.4000000000"); 
				    b.setPositiveButton("返回", null); 
				    b.show();
				}else if ("N".equals(check)) {
					AlertDialog.Builder b = new AlertDialog.Builder(AppointmentEnterActivity.this); 
				    b.setTitle("消息提示"); 
				    b.setMessage("您有一个正在提交的订单是否取消"); 
				    // Cancels using the orderId carried in the reply, under mark "376"; the
				    // CancelAssignOrderdone branch then closes this screen.
				    b.setPositiveButton("是", new DialogInterface.OnClickListener() {//取消正在提交的订单								
						@Override
						public void onClick(DialogInterface dialog, int which) {							
							try {
								TabOrder to = new TabOrder();
								to.setOrderId(jsons.getString("orderId"));								
								BusinessSender.cancelAssignOrder(to, "376");
							} catch (JSONException e) {
							}
						}
					});
				    b.setNegativeButton("否",null); 
				    b.show();
				}else if ("Y".equals(check)) {
					// Sends the stored tabOrder, not the stripped one the button built; the
					// matching done or error branches above handle the reply.
					if ("1".equals(pattern.getTypeId())) {
						BusinessSender.makeRobOrder(tabOrder,"379");//下单
					}else {
						BusinessSender.makeAptOrder(tabOrder);//下单
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (entity.getCode().equals("CancelAssignOrderdone") && entity.getMark().equals("376")) {
			toastUtils.makeText("取消订单成功");
			finish();
		}else if (entity.getCode().equals("MakeRobOrdererror") && entity.getMark().equals("379")) {
			toastUtils.makeText("请重新下单!");
			// Restores the enabled look so the user can submit again after a failure.
			enterBt.setEnabled(true);
			enterBt.setBackgroundResource(R.drawable.btn);
		}else if (entity.getCode().equals("MakeAptOrdererror")) {
			toastUtils.makeText("请重新下单!");
			enterBt.setEnabled(true);
			enterBt.setBackgroundResource(R.drawable.btn);
		}else {
			enterBt.setEnabled(true);
			enterBt.setBackgroundResource(R.drawable.btn);
		}
		
	}

    @Override    
    protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate, so getInstance returns this activity from that point
		// on.
		appointmentEnterActivity = this;
    	super.onCreate(savedInstanceState);
    	TcpClient.sendMsg("ping");//检查服务器是否连接上	
    	setContentView(R.layout.appointment_enter);  
    	titleTv = (TextView) findViewById(R.id.title_tv);
		titleIv = (ImageView) findViewById(R.id.title_iv);
		enterBt = (Button) findViewById(R.id.enter_bt);
		imgIv = (ImageView) findViewById(R.id.img_iv);
		patternNameTv = (TextView) findViewById(R.id.pattern_name_tv);
		addressTv = (TextView) findViewById(R.id.enter_address_tv);
		priceTv = (TextView) findViewById(R.id.price_tv);
		timeTv = (TextView) findViewById(R.id.enter_time_tv);
		detailContentLayout = (LinearLayout) findViewById(R.id.detail_content_layout);
		
		typeLayout = (RelativeLayout) findViewById(R.id.type_layout);
		lineTv4 = (TextView) findViewById(R.id.line_tv4);
		appointmentCb = (CheckBox) findViewById(R.id.appointment_cb);
		
		typeTv = (TextView) findViewById(R.id.type_tv);
		colorTv = (TextView) findViewById(R.id.color_tv);
		titleIv.setImageResource(R.drawable.top_bnt_back);
		titleTv.setText("预约");
		// The extra and its pattern must be present; otherwise the next line and the view setup
		// throw NullPointerException.
		tabOrder = (TabOrder) getIntent().getSerializableExtra("tabOrder");
		
		pattern = tabOrder.getPattern();
		
		int width = ScreenSizeBean.getInstance().getScreenW();
		// Square thumbnail of a quarter-and-a-bit of the screen width, e.g. 1080 / 4.5 = 240 px.
		int imgWH = (int) (width / 4.5f);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(imgWH,imgWH);
		imgIv.setLayoutParams(params2);
		patternNameTv.setText(pattern.getPatternName());
		addressTv.setText("地址" + "\t" + tabOrder.getAddress());
		// The amount is formatted to two decimals (88.5 becomes "88.50") and coloured through an
		// HTML font tag.
		priceTv.setText(Html.fromHtml("出价"+"\t" + "<font color='#ff85b3'>" + String.format("%.2f",tabOrder.getAmount()) + "</font>" + "元"));//保留两位小数
		timeTv.setText(Html.fromHtml("时间" + "\t" + "<font color='#ff85b3'>" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(tabOrder.getOrderDate()) + "</font>"));
		
		// Any value other than "Y" or "N" leaves colorTv with its layout text.
		if ("Y".equals(tabOrder.getColor())) {
			colorTv.setText("需要更换颜色");
		}else if ("N".equals(tabOrder.getColor())) {
			colorTv.setText("无须更换颜色");
		}
		
		type = tabOrder.getType();
		appointmentCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Writes back the type captured in onCreate whatever isChecked is, so tabOrder's
				// type is never changed here.
				AppointmentEnterActivity.this.tabOrder.setType(type);
			}
		});
		
		if ("1".equals(pattern.getTypeId())) {
			StringBuffer stbu = new StringBuffer();
			if (tabOrder.getMaterial() != null) {
				if (tabOrder.getMaterial().getTypes() != null && tabOrder.getMaterial().getTypes().size() > 0) {
					int count = 0;
					for (int i = 0; i < tabOrder.getMaterial().getTypes().size(); i++) {
						stbu.append(((DictMaterialType) tabOrder.getMaterial().getTypes().get(i)).getTypeDesc());
						stbu.append(" + ");
						count += 1;
					}
					// Drops the trailing " + ", e.g. types A and B give "A + B + " and then "A +
					// B"; the loop always appended, so the string is never shorter than 3.
					if(stbu.toString().length() > 0){
						 stbu.delete(stbu.toString().length() - 3, stbu.toString().length());
					}
					// count equals the list size, so the extra prefix appears only when exactly
					// three types are chosen.
					if (count == 3) {
						typeTv.setText("自然甲 + " + stbu.toString());
					}else {
						typeTv.setText(stbu.toString());
					}
				}
			}
		}else {
			typeLayout.setVisibility(View.GONE);
			lineTv4.setVisibility(View.GONE);
		}
		
		int headWH = (int) (width / 4.5f);
		String imageUrl = tabOrder.getPattern().getImageUrl();//款式图片
		// Caps the requested image size, e.g. a width of 2160 gives 480, which becomes 400.
		if (headWH > 400) {
			headWH = 400;
		}
		Picasso.with(this)
		.load("http://img.example/"+Uri.encode(imageUrl+"@"+headWH+"w_"+headWH+"h_1e|0-0-"+headWH+"-"+headWH+"a.jpg"))
		.placeholder(R.drawable.bg_pic)
		.into(imgIv);
		
		enterBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks repeat taps until excute re-enables the button after a reply.
				enterBt.setEnabled(false);
				enterBt.setBackgroundResource(R.drawable.btn_gone);
				// Shadows the field: this request carries only the user id and type id from sp,
				// serving as the "375" check before the real order.
				final TabOrder tabOrder = new TabOrder();
				tabOrder.setUserId(sp.getString("UserId",null));
				tabOrder.setType(sp.getString("TypeId", null));
				BusinessSender.makeRobOrder(tabOrder,"375");//下单
			}
		});
		
		titleIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
	
	@Override
	public void onBackPressed() {
		// Only delegates, so Back behaves like the title-bar back icon and simply finishes.
		super.onBackPressed();
	}
	
	//释放Bitmap引用
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// The check keeps a newer instance, registered by a later onCreate, from being cleared by
		// an older one being destroyed.
		if (appointmentEnterActivity == this) {
			appointmentEnterActivity = null;
		}
		// Recycles the bitmap only if one is held and it is not already recycled.
		if(tmpBitmap != null && !tmpBitmap.isRecycled())
		{
			tmpBitmap.recycle();
			tmpBitmap = null;
		}
		
		System.gc();
	}

	//获取当前的实例
	public static AppointmentEnterActivity getInstance() {
		// Returns null when no instance is alive.
		return appointmentEnterActivity;
	}
	
}
