/*
 * Shows the user's suit entries in a pull-to-refresh grid and opens a detail screen for a tapped
 * entry. onResume and each pull clear the list and send a "438" load through BusinessSender.
 * excute handles the "UserInfodone"/"438" reply by appending the parsed entries and switching the
 * waiting and no-result views. A tap turns the entry's pattern into a TabOrder, which is passed as
 * a serializable extra to BoutiqueDetailActivity. A static field holds the live instance for
 * getInstance.
 */
package com.bririvan.userService;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bririvan.userService.adapter.CenterBoxAdapter;
import com.bririvan.userService.util.OtherUtil;
import com.bririvan.userService.util.ResourceUtil;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictMaterial;
import com.mq.db.module.DictMaterialType;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabUserSuit;

import java.util.ArrayList;
import java.util.List;

public class CenterBoxActivity extends BaseActivity {
	
	private TextView titleTv;// 标题
	
	private ImageView titleIv;// 返回按钮
	
	private PullToRefreshGridView gv;// 套盒列表gridView
	
	private CenterBoxAdapter adapter;// 套盒列表适配器
	
	private ImageView waitIv;// 等待图标
	
	/**
	 * The waiting area holds the animation started in onCreate, and any "438" reply hides it,
	 * empty or not.
	 */
	private RelativeLayout waitLayout;// 等待区域
	
	private ImageView noResultIv;// 无数据显示图标
	
	private int page = 1;// 分页
	
	private int pageSize = 12;// 分页
	
	private List<TabUserSuit> tabUserSuitList;// 套盒列表数据
	
	/**
	 * A new TabOrder is built on each accepted tap before it goes into the Intent extras.
	 */
	private TabOrder tabOrder;// 订单
	
	private static CenterBoxActivity centerBoxActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The instance is recorded before anything else. onDestroy clears it only while it still
		// refers to this instance.
		centerBoxActivity = this;
		super.onCreate(savedInstanceState);
		TcpClient.sendMsg("ping"); // 重连服务器
		
		setContentView(R.layout.center_box);
		
		titleTv = (TextView)findViewById(R.id.title_tv);
		titleIv = (ImageView)findViewById(R.id.title_iv);
		gv = (PullToRefreshGridView)findViewById(R.id.gv);
		waitIv = (ImageView) findViewById(R.id.wait_iv);
		waitLayout = (RelativeLayout) findViewById(R.id.wait_layout);
		noResultIv = (ImageView) findViewById(R.id.no_result_iv);
		
		titleIv.setImageResource(R.drawable.top_bnt_back);
		titleTv.setText("套盒");
		
		// 等待进度条效果
		AnimationDrawable waitAnim = ResourceUtil.getDiyAnimateView(getApplicationContext());
		waitIv.setImageDrawable(waitAnim);
		waitAnim.start();
		
		tabUserSuitList = new ArrayList<TabUserSuit>();
		
		adapter = new CenterBoxAdapter(this,tabUserSuitList);
		gv.setAdapter(adapter);
		gv.setMode(PullToRefreshBase.Mode.BOTH);// 设置刷新模式（上拉下拉）
		// The request asks for the whole list, so a pull from either end loads it again as onResume does.
		gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				tabUserSuitList.clear();
				adapter.notifyDataSetChanged();
				TabUserSuit tabUserSuit = new TabUserSuit();
				tabUserSuit.setUserId(sp.getString("UserId", null));
				BusinessSender.loadUserSuit(tabUserSuit, "438");
			}
		});
		
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The whole handler is skipped when OtherUtil.isFastClick returns true.
				if(!OtherUtil.isFastClick()){
					
					int size = tabUserSuitList.size();
					if( size > position){// 当list为空时，防止点击某些view区域崩溃
						try {
							tabOrder = new TabOrder();
							// When there are materials, only the first is used. It is cloned and
							// given a new types list that keeps only types with a count above
							// zero; for example, counts 2, 0, 1 leave two types.
							if(tabUserSuitList.get(position).getPattern().getMaterials() != null && tabUserSuitList.get(position).getPattern().getMaterials().size() > 0){
								DictMaterial dictMaterial = new DictMaterial();
								dictMaterial = tabUserSuitList.get(position).getPattern().getMaterials().get(0).clone();
								List<DictMaterialType> materialTypeList = new ArrayList<DictMaterialType>();
								for(DictMaterialType dictMaterialType : dictMaterial.getTypes())
									if(dictMaterialType.getCount() > 0)
										materialTypeList.add(dictMaterialType);
								dictMaterial.setTypes(materialTypeList);
								tabOrder.setMaterial(dictMaterial);
							}else if(tabUserSuitList.get(position).getPattern().getMaterials() == null && tabOrder.getMaterial() == null){
								// 无材料
								DictMaterial dictMaterialNull = new DictMaterial();
								dictMaterialNull.setTakeTime(tabUserSuitList.get(position).getPattern().getTakeTime());
								tabOrder.setMaterial(dictMaterialNull);
							}
							// The remaining order fields come from the tapped entry's pattern,
							// plus the stored user id.
							tabOrder.setType(tabUserSuitList.get(position).getPattern().getType());
							tabOrder.setPattern(tabUserSuitList.get(position).getPattern());
							tabOrder.setUserId(sp.getString("UserId", null));
							tabOrder.setPatternId(tabUserSuitList.get(position).getPattern().getPatternId());
							tabOrder.setShopId(tabUserSuitList.get(position).getPattern().getShopId());
							Intent intent = new Intent(CenterBoxActivity.this, BoutiqueDetailActivity.class);
							Bundle b = new Bundle();
							b.putSerializable("tabOrder", tabOrder);
							intent.putExtras(b);
							startActivity(intent);
						} catch (CloneNotSupportedException e) {
						}
					}
				}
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
	protected void onResume() {
		super.onResume();
		
		// 防止重复添加对象，导致数据出现重复
		if(tabUserSuitList == null) tabUserSuitList = new ArrayList<TabUserSuit>();
		else tabUserSuitList.clear();
		adapter.notifyDataSetChanged();
		// 加载套盒列表
		TabUserSuit tabUserSuit = new TabUserSuit();
		tabUserSuit.setUserId(sp.getString("UserId", null));
		// Every resume reloads from scratch, and the grid is emptied until the reply refills it.
		BusinessSender.loadUserSuit(tabUserSuit, "438");
	}
	
	public static CenterBoxActivity getInstance() {
		return centerBoxActivity;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is cleared only when it still points at this instance, so a newer screen's
		// handle survives.
		if (centerBoxActivity == this) {
			centerBoxActivity = null;
		}
	}

	@Override
	public void excute(BusinessEntity entity) {
		if(entity.getCode().equals("UserInfodone")&&entity.getMark().equals("438")){
			// The pull indicator is stopped for every "438" reply before its content is checked.
			gv.onRefreshComplete();
			// A null or empty reply ends loading. The no-result icon appears only if nothing is
			// listed, for example after onResume cleared the list and the server sent no entries.
			if(entity.getJsons() == null || entity.getJsons().size() == 0){
				toastUtils.makeText("已经到底了");
				if(tabUserSuitList.size() == 0){ 
					noResultIv.setVisibility(View.VISIBLE);
				}else noResultIv.setVisibility(View.GONE);
				waitLayout.setVisibility(View.GONE);
			}else{
				// Replies append to tabUserSuitList rather than replace it, which is why onResume
				// and a pull clear it first. The page number from the reply is stored in page.
				page = entity.getPage();
				for(String str : entity.getJsons()){
					TabUserSuit tabUserSuit = gson.fromJson(str, TabUserSuit.class);
					tabUserSuitList.add(tabUserSuit);
				}
				toastUtils.makeText("加载完成");
				waitLayout.setVisibility(View.GONE);
				noResultIv.setVisibility(View.GONE);
			}
			
		    // This runs after both branches, so the grid redraws with whatever tabUserSuitList now
		    // holds.
		    adapter.notifyDataSetChanged();
		}
		
	}
}
