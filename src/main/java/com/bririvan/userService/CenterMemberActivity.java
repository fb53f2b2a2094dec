/*
 * Shows the member levels in a Gallery, marks the user's own level, and shows the text and image
 * of whichever level is picked. onResume sends a "396" request. excute reads the reply's first
 * JSON string as the user's card and the rest as the level list. Picking a level, by tap or by
 * selection, stores its position in the static MemberAdapter.currentMember and broadcasts
 * MEMBER_FLUSH with it. The receiver then fills the title, description and image from memberList,
 * and the finish button opens CenterWalletActivity with the balance extra.
 */
package com.bririvan.userService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvan.userService.adapter.MemberAdapter;
import com.bririvan.userService.util.CheckUtil;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictMember;
import com.mq.db.module.TabUser;
import com.mq.db.module.TabUserCard;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CenterMemberActivity extends BaseActivity {

	private TextView titleTv;// 标题

	private ImageView titleIv;// 返回按钮

	private TextView memberTitleTv;// 会员等级标题区

	private TextView memberDescTv;// 会员等级描述区

	private ImageView memberNameIv;// 会员等级名称图片

	private Gallery mv;// 会员等级图片显示区

	private Button finishBt;// 完成

	private MemberAdapter memberAdapter; // adapter
	
	private List<String> mvList; // 会员等级图片集合
	
	/**
	 * The list is filled in reply order from the second JSON string on, so index i here holds
	 * jsons entry i+1. The receiver reads it directly by gallery position.
	 */
	private List<DictMember> memberList; // 会员等级集合

	private BroadcastReceiver receiver;

	private IntentFilter filter;

	/**
	 * The balance is read once from the starting Intent and is only passed on to the wallet
	 * screen.
	 */
	private String balance; // 钱包余额
	
	private TabUserCard tabUserCard; // 用户会员卡
	
	private static CenterMemberActivity centerMemberActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckUtil.check();
		super.onCreate(savedInstanceState);
		centerMemberActivity = this;
		isCanClickList = true;
		TcpClient.sendMsg("ping"); // 重连服务器
		setContentView(R.layout.center_member);

		titleTv = (TextView) findViewById(R.id.title_tv);
		titleIv = (ImageView) findViewById(R.id.title_iv);

		memberTitleTv = (TextView) findViewById(R.id.member_title_tv);
		memberDescTv = (TextView) findViewById(R.id.member_desc_tv);
		memberNameIv = (ImageView) findViewById(R.id.member_name_iv);

		mv = (Gallery) findViewById(R.id.mv);

		finishBt = (Button) findViewById(R.id.finish_bt);
		
		balance = getIntent().getStringExtra("balance");

		titleIv.setImageResource(R.drawable.top_bnt_back);
		titleTv.setText("会员等级");

		mvList = new ArrayList<String>();
		memberList = new ArrayList<DictMember>();
		memberAdapter = new MemberAdapter(this, mvList, memberList);
		mv.setAdapter(memberAdapter);
		// Tap and selection run the same steps. The static currentMember is the value both the
		// adapter and the broadcast read.
		mv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mvList.clear();
				MemberAdapter.currentMember = position;
				memberAdapter.flush();
				memberAdapter.notifyDataSetChanged();
				// The text views are updated through this broadcast, handled by the receiver
				// registered below, not directly here.
				Intent intent = new Intent(MEMBER_FLUSH);
				intent.putExtra("position", MemberAdapter.currentMember);
				sendBroadcast(intent);
			}
		});
		mv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				mvList.clear();
				MemberAdapter.currentMember = position;
				memberAdapter.flush();
				memberAdapter.notifyDataSetChanged();
				Intent intent = new Intent(MEMBER_FLUSH);
				intent.putExtra("position", MemberAdapter.currentMember);
				sendBroadcast(intent);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The position defaults to 0 when the extra is absent.
				int position = intent.getIntExtra("position", 0);
				if(memberList != null){
					memberDescTv.setText(memberList.get(position).getMemberDesc());
					memberTitleTv.setText(memberList.get(position).getLabel());
					// "_l.png" is appended to the level's image name, and the result is
					// URL-encoded before Picasso loads it into memberNameIv.
					Picasso.with(CenterMemberActivity.this)
							.load("http://img.salonapp.example/"
									+ Uri.encode(memberList.get(position).getMemberImg()+"_l.png"))
							.into(memberNameIv);
				}
			}

		};
		filter = new IntentFilter(MEMBER_FLUSH);
		// The receiver is registered here and unregistered in onDestroy, so it lives for the whole
		// activity lifetime.
		registerReceiver(receiver, filter);

		titleIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		finishBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CenterMemberActivity.this, CenterWalletActivity.class);
				intent.putExtra("balance", balance);
				startActivity(intent);
			}
		});

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TabUser tabUser = new TabUser();
		tabUser.setUserId(sp.getString("UserId", null));
		// This runs on every resume, so coming back from the wallet screen reloads the card and
		// the levels.
		BusinessSender.loadMemberInfo(tabUser, "396");
	}
	
	public static CenterMemberActivity getInstance() {
		return centerMemberActivity;
	}
	
	@Override
	public void excute(BusinessEntity entity) {
		if("LoadMemberInfodone".equals(entity.getCode())&&"396".equals(entity.getMark())){
			List<String> jsons = entity.getJsons();
			// jsons.get(0) is read without a size check, so the reply must contain at least the
			// card entry.
			tabUserCard = gson.fromJson(jsons.get(0), TabUserCard.class);// 获得用户会员卡号信息
			
			// Member ids count from 1 and gallery positions count from 0. memberId 3 gives
			// userMember 2, which also becomes the current pick.
			MemberAdapter.userMember = tabUserCard.getMemberId().intValue() - 1;
			MemberAdapter.currentMember = MemberAdapter.userMember;
			
			mvList.clear();
			mv.setSelection(MemberAdapter.currentMember);
			memberList.clear();
			for(int i = 1; i < jsons.size(); i++){
				DictMember dictMember = gson.fromJson(jsons.get(i), DictMember.class);
				memberList.add(dictMember);
				// Only the level whose id compares equal to the card's member id fills the title,
				// description and image here. The other levels are just added.
				if(tabUserCard.getMemberId() == dictMember.getMemberId()){
					memberDescTv.setText(dictMember.getMemberDesc());
					memberTitleTv.setText(dictMember.getLabel());
					
					Picasso.with(CenterMemberActivity.this)
					   .load("http://img.salonapp.example/"+
							   Uri.encode(dictMember.getMemberImg()+"_l.png"))
						.into(memberNameIv);
				}
			}
			
			// flush and notify run after the loop, so the adapter sees the complete level list.
			memberAdapter.flush();
			memberAdapter.notifyDataSetChanged();
			
		}
	}
	
	 @Override
	protected void onDestroy() {
		super.onDestroy();
		if (centerMemberActivity == this) {
			centerMemberActivity = null;
		}
		// The null check lets onDestroy run even if the receiver was never created.
		if(receiver != null) unregisterReceiver(receiver);
	}
}
