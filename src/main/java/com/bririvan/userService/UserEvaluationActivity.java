/*
 * Shows the user comments for one pattern or for one shop in a pull-to-refresh grid, in pages of
 * twelve. onCreate reads the pattern order or shop id from the intent, builds the views, and sends
 * the first page query through BusinessSender. Replies come back through excute, which appends the
 * parsed comments to the list the adapter shares and updates the page counter. The big image view
 * works as an overlay: a tap, the back icon or the back key hides it before the screen may close.
 */
package com.bririvan.userService;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bririvan.userService.adapter.UserEvaluationAdapter;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabOrderComment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UserEvaluationActivity extends BaseActivity {
	private List<TabOrderComment> list;
	private ImageView titleIv ;
	private ImageView waitIv;
	private RelativeLayout waitLayout;
	private ImageView bigIv;
	private TextView titleTv;
	private PullToRefreshGridView gv;
	private UserEvaluationAdapter adapter;
	private ImageView noResultIv;
	private RelativeLayout userEvaluationHeadLayout;
	private ImageView iconIv;
	private TextView nameTv;
	private TextView orderNumTv;
	private TextView creditNumTv; 
	private TextView orderTv;
	private String PatternId;
	private String shopId;
	private TabOrder tabOrder;
	/**
	 * The last page the server confirmed. It starts at 1 and changes only when a reply carries
	 * comments.
	 */
	private int page =1;
	private int pageSize =12;
	private static UserEvaluationActivity userEvaluationActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getInstance returns the instance created last, until that instance is destroyed.
		userEvaluationActivity = this;
		TcpClient.sendMsg("ping");
		
		// When both a shop id and an order with a pattern are passed, the pattern wins, because
		// every query below checks PatternId first.
		shopId = getIntent().getStringExtra("shopId");
		tabOrder = (TabOrder) getIntent().getSerializableExtra("tabOrder");
		// Only a null order is guarded; a non-null order is assumed to return a non-null pattern.
		if(tabOrder != null)
		PatternId = tabOrder.getPattern().getPatternId();
		setContentView(R.layout.user_evaluation);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleIv = (ImageView) findViewById(R.id.title_iv);
		gv = (PullToRefreshGridView) findViewById(R.id.gv);
		waitIv = (ImageView) findViewById(R.id.wait_iv);
		waitLayout = (RelativeLayout) findViewById(R.id.wait_layout);
		noResultIv = (ImageView) findViewById(R.id.no_result_iv);
		bigIv = (ImageView) findViewById(R.id.big_iv);
		userEvaluationHeadLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.user_evaluation_head, null);	
		iconIv = (ImageView) userEvaluationHeadLayout.findViewById(R.id.icon_iv);
		nameTv = (TextView) userEvaluationHeadLayout.findViewById(R.id.name_tv);
		orderNumTv = (TextView) userEvaluationHeadLayout.findViewById(R.id.order_num_tv);
		creditNumTv = (TextView) userEvaluationHeadLayout.findViewById(R.id.credit_num_tv);
		orderTv = (TextView) userEvaluationHeadLayout.findViewById(R.id.order_tv);
		
		titleIv.setImageResource(R.drawable.top_bnt_back);
		titleTv.setText("用户评价");
		list = new ArrayList<TabOrderComment>();
		if(PatternId != null){
			// In pattern mode the grid becomes one column with the pattern header above the
			// comments; shop mode has no header.
			PullToRefreshGridView.InternalGridView bigv=gv.getGridView();
			bigv.setNumColumn(1);
			bigv.addHeaderView(userEvaluationHeadLayout);
			//header 填充
			nameTv.setText(tabOrder.getPattern().getPatternName());
			orderNumTv.setText("接单数:"+tabOrder.getPattern().getOrders());
			creditNumTv.setText("好评数:"+tabOrder.getPattern().getCommentCount()+"次");
			orderTv.setText("用户评价("+tabOrder.getPattern().getCommentCount()+")");
			// The thumbnail side is a quarter of the screen width, so a 1080-pixel-wide screen
			// gives 270.
			int picWH = ScreenSizeBean.getInstance().getScreenW()/4;
			// The image path and the size suffix are percent-encoded together as one string before
			// the host prefix is added.
			String picUrl =  "http://img.photo-app.example/" + Uri.encode(tabOrder.getPattern().getImageUrl()+"@"+picWH+"w_"+picWH+"h_1e|0-0-"+picWH+"-"+picWH+"a.jpg") ;
			Picasso.with(this).load(picUrl)
			.placeholder(R.drawable.bg_pic)
			.into(iconIv);
		}
		// The adapter holds the same list object that excute appends to, so notifyDataSetChanged
		// is enough to show new rows.
		adapter = new UserEvaluationAdapter(this, list,bigIv);
		gv.setAdapter(adapter);
		// Only pull-up is enabled, which is why onPullDownToRefresh is empty.
		gv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		gv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		gv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在刷新");
		gv.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");
		gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
  
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Asks for page+1 and leaves page alone. With page at 1 it requests page 2, and
				// page becomes 2 only if that reply has comments. After an empty reply the next
				// pull asks for the same page again.
				TabOrderComment tabOrderComment = new TabOrderComment();
				if(PatternId!=null){
					tabOrderComment.setPatternId(PatternId);
					// The mark "367" is echoed in the reply, and excute accepts a pattern reply
					// only with that mark; "368" plays the same role for shops.
					BusinessSender.queryPatternComment(tabOrderComment,"367", page+1, pageSize);
				}else if(shopId!=null){
					tabOrderComment.setShopId(shopId);
					BusinessSender.queryShopComment(tabOrderComment, "368", page+1, pageSize);
				}
			}
		});
		
		bigIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bigIv.setVisibility(View.GONE);
			}
		});
		titleIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While the big image is showing, the back icon only hides it, and a second tap
				// closes the screen.
				if(bigIv.getVisibility() == View.VISIBLE){
					bigIv.setVisibility(View.GONE);
				}else{
					finish();
				}
			}
		});
		
		// Requests the first page. If neither a pattern nor a shop id is present, no query is
		// sent.
		TabOrderComment tabOrderComment = new TabOrderComment();
		if(PatternId!=null){
			tabOrderComment.setPatternId(PatternId);
			BusinessSender.queryPatternComment(tabOrderComment,"367", page, pageSize);
		}else if(shopId!=null){
			tabOrderComment.setShopId(shopId);
			BusinessSender.queryShopComment(tabOrderComment, "368", page, pageSize);
		}
	
	}
	
	
	@Override
	public void onBackPressed() {
		if(bigIv.getVisibility() == View.VISIBLE){
			bigIv.setVisibility(View.GONE);
		}else
			super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		// This guard stops an older instance being destroyed late from clearing a newer one that
		// has already registered itself.
		if (userEvaluationActivity == this) {
			userEvaluationActivity = null;
		}
		super.onDestroy();
	}
	public static UserEvaluationActivity getInstance(){
		return userEvaluationActivity;
	}
	@Override
	public void excute(BusinessEntity bus) {
		// A reply is handled only when both its code and its mark match; any other reply is
		// ignored here.
		if(bus.getCode().equals("QueryPatternCommentdone") && bus.getMark().equals("367")){
			// Ends the pull animation on every matching reply, including an empty one, so the list
			// can be pulled again.
			gv.onRefreshComplete();
			if(bus.getJsons() != null  && bus.getJsons().size() != 0){
				// Takes the page number from the reply rather than counting up, so the next
				// pull-up asks for the page after the one returned.
				page = bus.getPage();
				for (String string : bus.getJsons()) {
					TabOrderComment tabOrderComment = gson.fromJson(string, TabOrderComment.class);
					// Comments are only appended and never cleared, so each page adds to the ones
					// already loaded.
					list.add(tabOrderComment);
				}
				toastUtils.makeText("加载完成");
				waitLayout.setVisibility(View.GONE);
				noResultIv.setVisibility(View.GONE);
			}else{
				toastUtils.makeText("已经到底了");
				// An empty reply shows the no-result image only if nothing has been loaded yet; an
				// empty later page just ends the list.
				if (list.size() == 0) {
					noResultIv.setVisibility(View.VISIBLE);
				}else{
					noResultIv.setVisibility(View.GONE);
				}
				waitLayout.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}else if(bus.getCode().equals("QueryShopCommentdone") && bus.getMark().equals("368")){
			gv.onRefreshComplete();
			if(bus.getJsons() != null  && bus.getJsons().size() != 0){
				page = bus.getPage();
				for (String string : bus.getJsons()) {
					TabOrderComment tabOrderComment = gson.fromJson(string, TabOrderComment.class);
					list.add(tabOrderComment);
				}
				toastUtils.makeText("加载完成");
				waitLayout.setVisibility(View.GONE);
				noResultIv.setVisibility(View.GONE);
			}else{
				toastUtils.makeText("已经到底了");
				if (list.size() == 0) {
					noResultIv.setVisibility(View.VISIBLE);
				}else{
					noResultIv.setVisibility(View.GONE);
				}
				waitLayout.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}
		
	}

}
