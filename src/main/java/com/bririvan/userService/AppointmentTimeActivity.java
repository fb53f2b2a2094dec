/*
 * Lets the user pick one of seven days, starting today, and then a time slot for an order.
 * onCreate builds a tab for each day, selects today and asks the server for that day's slots. Each
 * tab click asks again for its own day: by employee when the order has an employee id, otherwise
 * by shop. The CheckTimedone reply refills the grid and clears the chosen time. The confirm button
 * writes the chosen date and time into the static tabOrder, then either finishes or, for wish
 * patterns, first waits for a server check tagged 380.
 */
package com.bririvan.userService;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvan.userService.adapter.AppointmentTimeAdapter;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabEmployee;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TimeBlock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 预约时间中转页
 */
public class AppointmentTimeActivity extends BaseActivity {
	private static AppointmentTimeActivity appointmentTimeActivity;
	private TextView titleTv;
	private ImageView titleIv;
	private Button nextBt;
	/**
	 * This field is replaced from the intent in onCreate and outlives the screen; its order date
	 * stays null until the confirm button sets it.
	 */
	public static TabOrder tabOrder;
	private LinearLayout dayLayout;
	private GridView gv;
	private AppointmentTimeAdapter adapter;
	private List<TimeBlock> list;

	/**
	 * currentDate is the selected tab's yyyy-MM-dd date and currentTime is the chosen slot's time;
	 * the confirm button needs both to be non-empty.
	 */
	private String currentDate;
	private String currentTime;
	/**
	 * The index in this list equals the day offset i, which is also the id given to that day's
	 * tab.
	 */
	private List<String> dateList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appointmentTimeActivity = this;
		super.onCreate(savedInstanceState);
		TcpClient.sendMsg("ping");
		setContentView(R.layout.appointment_time);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleIv = (ImageView) findViewById(R.id.title_iv);
		nextBt = (Button) findViewById(R.id.next_bt);
		dayLayout = (LinearLayout) findViewById(R.id.day_layout);
		gv = (GridView) findViewById(R.id.gv);

		titleIv.setImageResource(R.drawable.top_bnt_back);
		titleTv.setText("选择时间");

		tabOrder = (TabOrder) getIntent().getSerializableExtra("tabOrder");
		// The order date is cleared so a date picked earlier does not remain if the user leaves
		// without confirming.
		tabOrder.setOrderDate(null);

		dateList = new ArrayList<String>();
		list = new ArrayList<TimeBlock>();
		adapter = new AppointmentTimeAdapter(this, list);
		gv.setAdapter(adapter);

		// 点击时间
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Only free slots ("Y") react. Free cells go back to the normal background and the
				// tapped one is highlighted. Child index j plus the first visible position is the list position.
				if ("Y".equals(list.get(position).getIsFree())) {
					// Only cells on screen exist as children, so child j maps to list position
					// first visible + j; for example, first visible 8 and child 2 gives item 10.
					for (int j = 0; j < gv.getChildCount(); j++) {
						if ("Y".equals(list.get(gv.getFirstVisiblePosition() + j).getIsFree())) {
							((TextView) ((RelativeLayout) gv.getChildAt(j))
									.getChildAt(0))
									.setBackgroundResource(R.drawable.appointment_btn3);
						}
					}
					((TextView) ((RelativeLayout) view)
							.getChildAt(0))
							.setBackgroundResource(R.drawable.appointment_btn2);

					currentTime = list.get(position).getTime();
				}
			}
		});

		dayLayout.removeAllViews();

		// 动态加载日期
		for (int i = 0; i < 7; i++) {
			final RelativeLayout dayItemLayout = (RelativeLayout) LayoutInflater
					.from(this).inflate(R.layout.appointment_time_day_item,
							null);
			// The id is the day offset, which the click handler uses to look up the date in
			// dateList.
			dayItemLayout.setId(i);

			final TextView weekTv = (TextView) dayItemLayout
					.findViewById(R.id.week_tv);
			final TextView dateTv = (TextView) dayItemLayout
					.findViewById(R.id.date_tv);
			final ImageView lineIv = (ImageView) dayItemLayout
					.findViewById(R.id.line_iv);

			// Calendar rolls past the end of the month, so adding days across a month boundary
			// gives the correct date in the next month.
			Calendar now = Calendar.getInstance();
			now.set(Calendar.DAY_OF_MONTH,
					now.get(Calendar.DAY_OF_MONTH) + i);

			if (i == 0) {
				dayItemLayout
						.setBackgroundResource(R.drawable.appointment_date_arrow);
				weekTv.setTextColor(Color.parseColor("#ff3779"));
				dateTv.setTextColor(Color.parseColor("#ff3779"));

				weekTv.setText("今天");
				// Today starts selected, so the slot query at the end of onCreate uses this date.
				currentDate = new SimpleDateFormat("yyyy-MM-dd").format(now
						.getTime());
			} else if (i == 1) {
				weekTv.setText("明天");
			} else if (i == 2) {
				weekTv.setText("后天");
			} else {
				String week = "";
				// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
				switch (now.get(Calendar.DAY_OF_WEEK)) {
				case 1:
					week = "周日";
					break;
				case 2:
					week = "周一";
					break;
				case 3:
					week = "周二";
					break;
				case 4:
					week = "周三";
					break;
				case 5:
					week = "周四";
					break;
				case 6:
					week = "周五";
					break;
				case 7:
					week = "周六";
					break;
				default:
					break;
				}
				weekTv.setText(week);
			}

			if (i == 6) {
				lineIv.setVisibility(View.GONE);
			}

			dateList.add(new SimpleDateFormat("yyyy-MM-dd").format(now
					.getTime()));

			// Calendar.MONTH counts from zero, so 1 is added before display.
			dateTv.setText((now.get(Calendar.MONTH) + 1) + "月"
					+ now.get(Calendar.DAY_OF_MONTH) + "日");

			dayItemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// 把所有日期及文字颜色背景重置
					for (int j = 0; j < dayLayout.getChildCount(); j++) {
						((RelativeLayout) dayLayout.getChildAt(j))
								.setBackgroundResource(R.drawable.appointment_date_bg);
						((TextView) ((RelativeLayout) dayLayout.getChildAt(j))
								.getChildAt(0)).setTextColor(Color
								.parseColor("#666666"));
						((TextView) ((RelativeLayout) dayLayout.getChildAt(j))
								.getChildAt(1)).setTextColor(Color
								.parseColor("#666666"));
					}

					dayItemLayout
							.setBackgroundResource(R.drawable.appointment_date_arrow);
					weekTv.setTextColor(Color.parseColor("#ff3779"));
					dateTv.setTextColor(Color.parseColor("#ff3779"));

					// The date comes from dateList through the tab id, not from the label text.
					currentDate = dateList.get(dayItemLayout.getId());

					/**
					 * 查询可预约时间
					 */
					if (tabOrder.getEmployeeId() != null
							&& tabOrder.getEmployeeId().length() > 0) {
						TabEmployee tabEmployee = new TabEmployee();
						tabEmployee.setEmployeeId(tabOrder.getEmployeeId());
						BusinessSender.checkEmployeeTime(tabEmployee,
								currentDate, tabOrder.getPattern()
										.getTakeTime());
					} else {
						TabOrder to = new TabOrder();
						to.setShopId(tabOrder.getPattern().getShopId());
						BusinessSender.checkTime(to, currentDate, tabOrder
								.getPattern().getTakeTime());
					}
				}
			});

			dayLayout.addView(dayItemLayout);
		}

		titleIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		/**
		 * 时间确认
		 */
		nextBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentDate == null || "".equals(currentDate)) {
					toastUtils.makeText("请选择服务日期");
					return;
				}

				if (currentTime == null || "".equals(currentTime)) {
					toastUtils.makeText("请选择服务时间");
					return;
				}

				try {
					// The slot time is taken as HH:mm with seconds appended, so "09:30" becomes
					// "09:30:00" on the chosen date.
					tabOrder.setOrderDate(new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss").parse(currentDate + " "
							+ currentTime + ":00"));
				} catch (Exception e) {
					toastUtils.makeText("请重新选择服务日期和服务时间");
					return;
				}

				// Wish patterns send only the day for a server check and wait for a Y or N reply;
				// other patterns finish at once.
				if ("Y".equals(tabOrder.getPattern().getIswish())) {
					try {
						TabOrder to = new TabOrder();
						to.setOrderDate(new SimpleDateFormat("yyyy-MM-dd")
								.parse(currentDate));
						BusinessSender.makeAptOrderCheckTime(to, "380");
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					finish();
				}
			}
		});

		/**
		 * 查询可预约时间
		 */
		if (tabOrder.getEmployeeId() != null
				&& tabOrder.getEmployeeId().length() > 0) {
			TabEmployee tabEmployee = new TabEmployee();
			tabEmployee.setEmployeeId(tabOrder.getEmployeeId());
			BusinessSender.checkEmployeeTime(tabEmployee, currentDate,
					tabOrder.getPattern().getTakeTime());
		} else {
			TabOrder to = new TabOrder();
			to.setShopId(tabOrder.getPattern().getShopId());
			BusinessSender.checkTime(to, currentDate, tabOrder.getPattern()
					.getTakeTime());
		}
	}

	public static AppointmentTimeActivity getInstance() {
		return appointmentTimeActivity;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (appointmentTimeActivity == this) {
			appointmentTimeActivity = null;
		}
	}

	@Override
	public void excute(BusinessEntity entity) {
		// The whole list is replaced. Visible cells are recolored right away, free slots with one
		// background and taken slots with another, and then the adapter is refreshed.
		if (entity.getCode().equals("CheckTimedone")) {
			list.clear();
			TimeBlock timeBlock = null;
			for (String json : entity.getJsons()) {
				timeBlock = gson.fromJson(json, TimeBlock.class);
				list.add(timeBlock);
			}

			int first = gv.getFirstVisiblePosition();
			// The loop also stops at the list size, because the new day may have fewer slots than
			// there are visible cells.
			for (int i = 0; i < gv.getChildCount() && first + i < list.size(); i++) {
				if ("Y".equals(list.get(first + i).getIsFree())) {
					((TextView) ((RelativeLayout) gv.getChildAt(i))
							.getChildAt(0))
							.setBackgroundResource(R.drawable.appointment_btn3);
				} else {
					((TextView) ((RelativeLayout) gv.getChildAt(i))
							.getChildAt(0))
							.setBackgroundResource(R.drawable.appointment_btn1);
				}
			}

			// The chosen time is cleared because a slot picked for the previous day may not apply
			// to the new one.
			currentTime = null;
			adapter.notifyDataSetChanged();
		} else if (entity.getCode().equals("Y")
				&& entity.getMark().equals("380")) {
			finish();
		} else if (entity.getCode().equals("N")
				&& entity.getMark().equals("380")) {
			toastUtils.makeText("免费单已满");
		}
	}
}
