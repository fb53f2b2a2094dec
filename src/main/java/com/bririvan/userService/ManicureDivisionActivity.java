/*
 * Lists technicians for booking. The rows come either from the JSON rows in the tabEmployeeEtity
 * extra or, when that extra is absent, from a BusinessSender query for the free technicians of the
 * shop named in currentShopId. Query replies arrive through excute, which matches code
 * QueryFreeEmployeedone and mark 386 and appends the parsed rows to the list the adapter shows.
 * The static tabEmployees points at that same list. The system-assign button clears the
 * appointment screens' chosen technician before closing.
 */
package com.bririvan.userService;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bririvan.userService.adapter.ManicureDivisionAdapter;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabEmployee;
import com.mq.db.module.TabShop;

import java.util.ArrayList;
import java.util.List;

/*
 * 显示某个时间段的美容师列表
 */
public class ManicureDivisionActivity extends BaseActivity {

	private static ManicureDivisionActivity manicureDivisionActivity;
	//标题
	private TextView titleTv;
	private ImageView titleIv;
	//列表
	private PullToRefreshGridView lv;
	private Button systemSelectBt;
	//加载下一页
	private int page = 1;
	private int pageSize = 12;
	private BusinessEntity tabEmployeeEtity;
	//美容师列表
	private List<TabEmployee> list;
	/**
	 * Set to this screen's list in onCreate, so rows added or cleared here are seen through it,
	 * and a newer instance replaces it.
	 */
	public static List<TabEmployee> tabEmployees;
	//美容师适配器
	private ManicureDivisionAdapter adapter;
	
	protected void onCreate(Bundle savedInstanceState) {
		manicureDivisionActivity = this;
		super.onCreate(savedInstanceState);

		TcpClient.sendMsg("ping");

		setContentView(R.layout.manicure_division);

		titleTv = (TextView) findViewById(R.id.title_tv);
		titleIv = (ImageView) findViewById(R.id.title_iv);
		lv = (PullToRefreshGridView) findViewById(R.id.lv);
		systemSelectBt = (Button) findViewById(R.id.system_select_bt);
		//设置标题
		titleIv.setImageResource(R.drawable.top_bnt_back);
        titleTv.setText("服务人员");
        
        //取出传入的美容师数据
        tabEmployeeEtity = (BusinessEntity) getIntent().getSerializableExtra("tabEmployeeEtity");

        //获取该地点该时段的美容师集合  由json转对象
        list=new ArrayList<TabEmployee>();
        tabEmployees = list;
        // Each JSON string of the "tabEmployeeEtity" extra becomes one row. Without it (opened
        // with "currentShopId") the shop's technicians are asked for.
        if (tabEmployeeEtity == null) {
            TabShop tabShop = new TabShop();
            tabShop.setShopId(getIntent().getStringExtra("currentShopId"));
            // Mark 386 ties this request to the check in excute. The other arguments are left
            // empty or null.
            BusinessSender.queryFreeEmployeeATNew(tabShop, "", "", "", null, null, "386");
        } else {
        for(String json:tabEmployeeEtity.getJsons()){
           TabEmployee tabEmployee=gson.fromJson(json, TabEmployee.class);
           list.add(tabEmployee);
        }
        }
        
        adapter=new ManicureDivisionAdapter(this, list);
        lv.setAdapter(adapter);
        
        // In BOTH mode a pull from either end reaches the single onRefresh below.
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        // A pull asks for the shop's technicians again. A list handed in by the extra has nothing to ask for.
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				if (tabEmployeeEtity == null) {
					// The list is cleared before asking again because excute only appends. Without
					// the clear, each pull would repeat every row.
					list.clear();
					adapter.notifyDataSetChanged();
					TabShop tabShop = new TabShop();
					tabShop.setShopId(getIntent().getStringExtra("currentShopId"));
					BusinessSender.queryFreeEmployeeATNew(tabShop, "", "", "", null, null, "386");
				} else {
					lv.onRefreshComplete();
				}
			}
		});

        //选择系统分配美容师
        systemSelectBt.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				//开单处选择美容师的类及标志为空
				AppointmentActivity.currentChooseEmployeeId = null;
				AppointmentActivity.currentChooseEmployeeName="";
				AppointmentAddressActivity.currentChooseEmployeeId = null;
				AppointmentAddressActivity.currentChooseEmployeeName = "系统分配";
				finish();
			}
		});

        titleIv.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points here, so an older instance's destroy cannot null a newer
		// one.
		if (manicureDivisionActivity == this) {
			manicureDivisionActivity = null;
		}
	}

	public static ManicureDivisionActivity getInstance() {
		return manicureDivisionActivity;
	}

	@Override
	public void excute(BusinessEntity entity) {
		// Putting the literals first keeps a null code or mark from throwing. Replies that don't
		// match are ignored.
		if ("QueryFreeEmployeedone".equals(entity.getCode()) && "386".equals(entity.getMark())) {
			lv.onRefreshComplete();
			for (String json : entity.getJsons()) {
				list.add(gson.fromJson(json, TabEmployee.class));
			}
			adapter.notifyDataSetChanged();
		}
	}
	
}
