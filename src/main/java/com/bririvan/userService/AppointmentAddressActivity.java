/*
 * First booking step: collects the service address and the manicurist for the TabOrder received in
 * the extras, then passes the order on to AppointmentTimeActivity. The screens opened from here
 * are started without results; instead the public static fields are reset in onCreate and read
 * back into the views and the order each time this screen returns to the foreground.
 */
package com.bririvan.userService;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvan.userService.util.TcpClient;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;

/**
 * 下单(地址)
 * 
 */
public class AppointmentAddressActivity extends BaseActivity {

	// 控件
	private TextView titleTv;
	private ImageView titleIv;
	private TextView serviceTv;
	private TextView manicureTv;
	private TextView manicureTitleTv;
	private Button nextBt;

	// 订单
	private TabOrder tabOrder;

	// 逻辑
	private String addToShop;
	private boolean isBody;
	private TabManicurePattern pattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TcpClient.sendMsg("ping");
		setContentView(R.layout.appointment_address);
		// 初始化选择结果
		currentName = "";
		// These resets, with currentName above, keep a choice left over from an earlier booking
		// from showing; a null employee id goes with the default label "系统分配".
		currentChooseEmployeeId = null;
		currentChooseEmployeeName = "系统分配";
		// 控件
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleIv = (ImageView) findViewById(R.id.title_iv);
		serviceTv = (TextView) findViewById(R.id.service_tv);
		manicureTv = (TextView) findViewById(R.id.manicure_tv);
		manicureTitleTv = (TextView) findViewById(R.id.manicure_title_tv);
		nextBt = (Button) findViewById(R.id.next_bt);

		// 设置
		titleIv.setImageResource(R.drawable.top_bnt_back);
		titleTv.setText("预约");

		// 接收参数
		addToShop = getIntent().getStringExtra("addToShop");
		isBody = getIntent().getBooleanExtra("isBody", false);
		// 确认订单订单对象
		tabOrder = (TabOrder) getIntent().getSerializableExtra("tabOrder");
		// The order extra must be present and carry a pattern, since both are dereferenced here; a
		// null or empty shop id hides the manicurist picker.
		pattern = tabOrder.getPattern();
		if (pattern.getShopId() == null || pattern.getShopId().length() == 0) {
			manicureTv.setVisibility(View.GONE);
			manicureTitleTv.setVisibility(View.GONE);
		}
		// 到店服务时地址固定为订单地址
		if ("addToShop".equals(addToShop)) {
			currentName = tabOrder.getAddress();
			serviceTv.setText(currentName);
			// Disabling the field also stops its click listener from opening the address search.
			serviceTv.setEnabled(false);
		}

		// 服务地址
		serviceTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppointmentAddressActivity.this,
						AppointmentSearchActivity.class);
				startActivity(intent);
			}
		});

		// 美甲师选择(美甲师分配)
		manicureTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppointmentAddressActivity.this,
						ManicureDivisionActivity.class);
				// The picker is limited to the pattern's shop.
				intent.putExtra("currentShopId", pattern.getShopId());
				startActivity(intent);
			}
		});

		// 跳转至预约时间
		nextBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断地址是否为空
				if ("".equals(serviceTv.getText().toString())) {
					toastUtils.makeText("服务地址不能为空");
				} else {
					// The shown address is written into the order only here, and this screen
					// finishes so that going back from the time step skips it.
					tabOrder.setAddress(serviceTv.getText().toString());
					Intent intent = new Intent(AppointmentAddressActivity.this,
							AppointmentTimeActivity.class);
					Bundle bundle = new Bundle();
					intent.putExtra("isBody", isBody);
					bundle.putSerializable("tabOrder", tabOrder);
					intent.putExtras(bundle);
					startActivity(intent);
					AppointmentAddressActivity.this.finish();
				}
			}
		});

		// 返回
		titleIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppointmentAddressActivity.this.finish();
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 获取服务地址
		serviceTv.setText(currentName);
		// 获取美甲师分配
		manicureTv.setText(currentChooseEmployeeName);
		// Overwrites any employee id in the order, so a null id, as set in onCreate, leaves the
		// order without an employee.
		tabOrder.setEmployeeId(currentChooseEmployeeId);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取服务地址
		serviceTv.setText(currentName);
		// 获取美甲师分配
		manicureTv.setText(currentChooseEmployeeName);
		// Runs after onRestart as well, so the views and the order always reflect the static
		// fields' current values whenever the screen is shown.
		tabOrder.setEmployeeId(currentChooseEmployeeId);

	}

	@Override
	public void excute(BusinessEntity business) {

	}

	/**
	 * 服务地址
	 */
	public static String currentName;

	/**
	 * 当前选择的美甲师名字
	 */
	public static String currentChooseEmployeeName = "系统分配";
	/**
	 * 当前选择的美甲师Id
	 */
	public static String currentChooseEmployeeId;

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
