/*
 * Lets the signed-in user list, add and delete saved addresses, and every change goes to the
 * server through BusinessSender. onCreate wires up the grid, the add and delete dialogs and the
 * back button, then sends the first load request tagged "392". Replies arrive in excute, which
 * chooses a branch by the reply code and the mark sent with the request. A "392" reply replaces
 * the shown list, while "394" (add) and "395" (delete) each trigger a new "392" load. Every
 * request takes the user id from the shared preference "UserId".
 */
package com.bririvan.userService;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bririvan.userService.adapter.CenterAddressAdapter;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.TabAddress;
import com.mq.db.module.TabUser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CenterAddressActivity extends BaseActivity {

	private TextView titleTv;// 标题
	
	private ImageView titleIv;// 返回按钮
	private ImageView titleEndIv;//添加按钮
	
	private PullToRefreshGridView lv;// 地址列表
	
	private CenterAddressAdapter adapter;// 地址适配器
	
	/**
	 * excute clears and refills this list in place before notifying the adapter that was built on
	 * it.
	 */
	private List<TabAddress> list;// 地址列表
	
	/**
	 * Static handle to the running screen, returned by getInstance.
	 */
	private static CenterAddressActivity centerAddressActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		centerAddressActivity = this;
		isCanClickList = true;
		TcpClient.sendMsg("ping"); // 重连服务器
		
		setContentView(R.layout.center_address);
		
		titleTv = (TextView)findViewById(R.id.title_tv);
		titleIv = (ImageView)findViewById(R.id.title_iv);
		titleEndIv = (ImageView)findViewById(R.id.title_end_iv);
		
		lv = (PullToRefreshGridView)findViewById(R.id.lv);
		
		titleIv.setImageResource(R.drawable.top_bnt_back);
		titleTv.setText("常用地址");
		
		titleEndIv.setVisibility(View.VISIBLE);
		titleEndIv.setImageResource(R.drawable.plus_add);
		
		list = new ArrayList<TabAddress>();
		adapter = new CenterAddressAdapter(this,list);
		lv.setAdapter(adapter);
		lv.setMode(PullToRefreshBase.Mode.BOTH);// 设置刷新模式（上拉下拉）
		// Both pull directions send the same full reload, and excute stops the indicator when the
		// "392" reply arrives.
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				TabUser tabUser = new TabUser();
				tabUser.setUserId(sp.getString("UserId", null));
				BusinessSender.userAddress(tabUser, "392");
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder b = new AlertDialog.Builder(CenterAddressActivity.this);
				b.setTitle("删除地址");
				b.setPositiveButton("删除地址", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						TabAddress tabAddress = new TabAddress();
						
						// position is captured from the tapped item and read again when the button
						// is pressed. Only the address id is sent, and the list is not edited
						// here; the "395" reply reloads it.
						tabAddress.setAddressId(list.get(position).getAddressId());
						
						BusinessSender.deleteAddress(tabAddress, "395");
					}
				});
				b.setNegativeButton("取消", null);
				b.show();
			}
		});
		
		titleEndIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(CenterAddressActivity.this);
				b.setTitle("添加新地址");
				RelativeLayout layout = (RelativeLayout) LayoutInflater.from(CenterAddressActivity.this).inflate(R.layout.center_address_add, null);
				final EditText et = (EditText)layout.findViewById(R.id.et);
				et.setSingleLine();
				b.setView(layout);
				b.setPositiveButton("添加新地址", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is filtered before the emptiness check, so input such as " #"
						// becomes empty and gets the toast instead of a request. Spaces are
						// outside the allowed set, so "a b" is sent as "ab".
						String desc = stringFilter(et.getText().toString());
						if("".equals(desc.trim())){
							toastUtils.makeText("地址不能为空!");
						}else{
							TabAddress tabAddress = new TabAddress();

							tabAddress.setUserId(sp.getString("UserId", null));
							tabAddress.setAddressContent(desc);
							
							BusinessSender.setAddress(tabAddress, "394");
						}
					}
				});
				b.setNegativeButton("取消", null);
				b.show();
			}
		});
		
		titleIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// This is the first load, and it is sent after all listeners are in place.
		TabUser tabUser = new TabUser();
		tabUser.setUserId(sp.getString("UserId", null));
		BusinessSender.userAddress(tabUser, "392");
		
	}
	
	  // 删除不在允许字符集合内的字符
	  public String stringFilter(String str) throws PatternSyntaxException {
	   // Matches exactly one character that is not one of these: an ASCII letter or digit, a CJK
	   // ideograph in U+4E00–U+9FA5, an underscore, or one of the listed ASCII and full-width
	   // punctuation marks.
	   String regEx = "^[^a-zA-Z0-9\u4E00-\u9FA5_,.，。!！、?？]";
	   StringBuilder sb = new StringBuilder(str);
	   int len = str.length();
	   // The loop walks from the end, so deleting at i never shifts characters not yet checked.
	   // Indices in sb therefore stay equal to those in str. For "a#b", i=1 removes '#' and "ab"
	   // is returned.
	   for (int i = len - 1; i >= 0; i--) {
	    if (Pattern.matches(regEx, String.valueOf(str.charAt(i)))) {
	     sb.deleteCharAt(i);
	    }
	   }
	   return sb.toString();
	  }


	/**
	 * Returns the last instance whose onCreate ran. It is cleared when that instance is destroyed.
	 */
	public static CenterAddressActivity getInstance() {
		return centerAddressActivity;
	}

	@Override
	protected void onDestroy() {
		// The field is cleared only while it still refers to this instance, so destroying an older
		// screen does not wipe a newer one.
		if (centerAddressActivity == this) {
			centerAddressActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public void excute(BusinessEntity entity) {
		// A branch runs only when both the code and the mark match, and any other pair is ignored.
		if(entity.getCode().equals("UserAddressdone")&&entity.getMark().equals("392")){
			list.clear();
			List<String> jsons = entity.getJsons();
			for(String str : jsons){
				TabAddress tabAddress = gson.fromJson(str, TabAddress.class);
				list.add(tabAddress);
			}
			adapter.notifyDataSetChanged();
			// This runs on every "392" reply, whether the load came from a pull, from onCreate or
			// from an add or delete.
			lv.onRefreshComplete();
		}else if(entity.getCode().equals("UserAddressdone")&&entity.getMark().equals("394")){
			// An add or delete leaves the list alone, and the fresh "392" load rebuilds it from
			// the server.
			TabUser tabUser = new TabUser();
			tabUser.setUserId(sp.getString("UserId", null));
			BusinessSender.userAddress(tabUser, "392");
			toastUtils.makeText("添加成功");
		}else if(entity.getCode().equals("UserAddressdone")&&entity.getMark().equals("395")){
			TabUser tabUser = new TabUser();
			tabUser.setUserId(sp.getString("UserId", null));
			BusinessSender.userAddress(tabUser, "392");
			toastUtils.makeText("删除成功");
		}
	}

}
