/*
 * Builds an editable list of style option groups for one material and keeps a shared price total
 * current as the user picks options. onCreate reads the order and material id from the intent,
 * resets the static isSave flag and BoutiqueAddDetailItemActivity.materialPrice, and asks
 * BusinessSender to load the material. The reply arrives in excute, which parses the groups into
 * the static list and inflates one collapsible row per group, with one child row per type. Types
 * whose isnum is "N" act as a single choice within their group, while other types carry a count
 * from 0 to 10 changed by plus and minus buttons. Types already counted in the order's material
 * start out selected, and their price goes into the total. Save sets isSave before finishing and
 * back finishes without it, leaving list and isSave behind in static fields.
 */
package com.bririvan.userService;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictMaterial;
import com.mq.db.module.DictMaterialData;
import com.mq.db.module.DictMaterialType;
import com.mq.db.module.TabOrder;

import java.util.ArrayList;
import java.util.List;

public class BoutiqueAddEditDetailActivity extends BaseActivity{
	private TextView titleTv;
	private LinearLayout layout;
	private Button saveBt, backBt;
	/**
	 * Groups parsed from the latest LoadMaterialTypedone reply. Being static, it outlives the
	 * activity, and each new reply clears and refills the same list object.
	 */
	public static List<DictMaterialData> list;
	/**
	 * Reset to false on every onCreate and set to true only by the save button, so it tells
	 * whether the last screen was closed by saving.
	 */
	public static boolean isSave;
	private int position;
	private String MaterialId;
	private static BoutiqueAddEditDetailActivity boutiqueAddEditDetailActivity;
	public static BoutiqueAddEditDetailActivity getInstance(){
		return boutiqueAddEditDetailActivity;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if it still points here, so a newer instance created
		// before this one is destroyed stays reachable through getInstance.
		if (boutiqueAddEditDetailActivity == this) {
			boutiqueAddEditDetailActivity = null;
		}
	}
	private DictMaterial dm;
	private TabOrder diyTabOrder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so getInstance returns this activity from this point on.
		boutiqueAddEditDetailActivity = this;
		super.onCreate(savedInstanceState);
		TcpClient.sendMsg("ping");
		// Both statics are reset for each screen: the price total starts at 0 and is rebuilt from
		// the preselected types when the reply arrives.
		isSave = false;
		BoutiqueAddDetailItemActivity.materialPrice = 0;
		diyTabOrder = (TabOrder) getIntent().getSerializableExtra("diyTabOrder");
		// The material's stored types supply the preselected counts. Opened to add, there is no
		// order, and no type is preselected.
		dm = diyTabOrder != null ? diyTabOrder.getMaterial() : new DictMaterial();
		// Guarded so the lookups in excute can loop over the types without a null check.
		if (dm.getTypes() == null) {
			dm.setTypes(new ArrayList<DictMaterialType>());
		}
		position = getIntent().getIntExtra("position", -1);
		MaterialId = getIntent().getStringExtra("MaterialId");
		setContentView(R.layout.boutique_add_edit_detail);
		titleTv = (TextView) findViewById(R.id.title_tv);
		layout = (LinearLayout) findViewById(R.id.layout);
		saveBt = (Button) findViewById(R.id.save_bt);
		backBt = (Button) findViewById(R.id.back_bt);
		titleTv.setText("款式明细");
		getIntent().getBooleanExtra("isNewDetail", true);
		// The reply is handled in excute under the LoadMaterialTypedone code; until it arrives the
		// layout holds no groups.
		BusinessSender.loadMaterial(MaterialId);
		
		saveBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before finish, so isSave is true once the screen has closed; the back button
				// leaves it false.
				isSave = true;
				finish();
			}
		});
		backBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void excute(BusinessEntity be) {
		//处理式样明细项
        if(be.getCode().equals("LoadMaterialTypedone")){
        	// Reused list is cleared rather than replaced, so any reference to the same list
        	// object sees the new groups.
        	if(list==null){
        		list = new ArrayList<DictMaterialData>();
        	}else{
        		list.clear();
        	}
        	System.out.println("size : " + be.getJsons().size());
        	for(String s : be.getJsons()){
        		// The groups of every JSON string are appended to the list.
        		List<DictMaterialData> groups = gson.fromJson(s, new TypeToken<List<DictMaterialData>>(){}.getType());
        		list.addAll(groups);
        		System.out.println("size : " + groups.size());
        		// One collapsible group row per group; its type rows go into parentItemLayout.
        		for(final DictMaterialData data : groups){
        			final RelativeLayout parentLayout;
        			final LinearLayout parentItemLayout;
            		parentLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.boutique_add_edit_detail_parent_item, null);
            		parentItemLayout = (LinearLayout) parentLayout.findViewById(R.id.parent_item_layout);
            		parentItemLayout.setClickable(true);
            		parentItemLayout.setFocusable(true);
            		TextView parentTitleTv = (TextView) parentLayout.findViewById(R.id.parent_title_tv);
            		final ImageView parentIv = (ImageView) parentLayout.findViewById(R.id.parent_iv);
            		parentTitleTv.setText(data.getName());
            		// The arrow image and the whole group row (listener set further down) both
            		// toggle the type area between shown and hidden, and swap the arrow image to
            		// match.
            		parentIv.setOnClickListener(new View.OnClickListener() {
            			
            			@Override
            			public void onClick(View v) {
            				if(parentItemLayout.getVisibility() == View.VISIBLE){
            					parentItemLayout.setVisibility(View.GONE);
            					parentIv.setImageResource(R.drawable.add_hidden);
            				}else{
            					parentItemLayout.setVisibility(View.VISIBLE);
            					parentIv.setImageResource(R.drawable.add_show);
            				}
            			}
            		});
            		// Price currently counted for the group's single-choice selection.
            		final double[] singlePrice = {0};
            		// Each type gets a row whose view id is its index j, which the listeners use
            		// to find the type again in data.getTypes().
            		for(int j=0; j< data.getTypes().size(); j++){
            			final RelativeLayout childLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.boutique_add_edit_detail_child_item, null);
            			childLayout.setId(j);
            			final TextView contentTv = (TextView) childLayout.findViewById(R.id.content_tv);
            			final ImageView addIv = (ImageView) childLayout.findViewById(R.id.add_iv);
            			final ImageView minusIv = (ImageView) childLayout.findViewById(R.id.minus_iv);
            			final EditText numEt = (EditText) childLayout.findViewById(R.id.num_et);
            			contentTv.setText(data.getTypes().get(j).getTypeDesc() + "(" + data.getTypes().get(j).getTypePrice() + "元/个)");
            			numEt.setText(data.getTypes().get(j).getCount() + "");
		            	// Types flagged "N" (in any case) have no count field. They act as a
		            	// single choice within the group, and tapping the row selects the type.
		            	if("N".equalsIgnoreCase(data.getTypes().get(j).getIsnum())){
		            		numEt.setVisibility(View.GONE);
		            		addIv.setVisibility(View.GONE);
		            		minusIv.setVisibility(View.GONE);
		            		childLayout.setClickable(true);
		            		childLayout.setFocusable(true);
		            		childLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// A tap first resets every row of the group to black text,
									// deselected, with count 0. The fourth child view of each row
									// is taken as its label, and index k reaches the matching type
									// only because rows are added in the same order as
									// data.getTypes().
									for(int k=0; k<parentItemLayout.getChildCount(); k++){
			            				RelativeLayout rl = (RelativeLayout) parentItemLayout.getChildAt(k);
			            				TextView tv = (TextView) rl.getChildAt(3);
			            				tv.setTextColor(Color.parseColor("#000000"));
			            				data.getTypes().get(k).setSelected(false);
				            			data.getTypes().get(k).setCount(0);
			            			}
			            			contentTv.setTextColor(Color.parseColor("#ed3370"));
			            			// The tapped type ends up selected with a count of 1. Its
			            			// price replaces the group's previous single-choice price.
			            			data.getTypes().get(childLayout.getId()).setSelected(true);
			            			data.getTypes().get(childLayout.getId()).setCount(1);
			            			// Example: total 100, group previously priced 20, tapped type
			            			// priced 30 gives 100 - 20 + 30 = 110, and singlePrice becomes
			            			// 30. Tapping the same type again leaves 110. The int cast
			            			// drops any fraction.
			            			BoutiqueAddDetailItemActivity.materialPrice = (int) (BoutiqueAddDetailItemActivity.materialPrice - singlePrice[0] + data.getTypes().get(childLayout.getId()).getTypePrice());
			            			singlePrice[0] = data.getTypes().get(childLayout.getId()).getTypePrice();
								}
							});
		            		
		            		// Looks up this type in the order's material by type id to decide
		            		// whether it starts selected; the first match wins.
		            		DictMaterialType type = null;
		            		for(DictMaterialType tmpType : dm.getTypes()){
		            			if(tmpType.getTypeId().equals(data.getTypes().get(childLayout.getId()).getTypeId())){
		            				type = tmpType;
		            				break;
		            			}
		            		}
		            		
		            		// A preselected single-choice type adds its price once, whatever the
		            		// stored count, and data's count is left as parsed. If several types
		            		// of one group are preselected, singlePrice holds their sum, so the
		            		// first tap subtracts all of them.
		            		if(type != null && type.getCount() > 0){
			            		contentTv.setTextColor(Color.parseColor("#ed3370"));
		            			data.getTypes().get(childLayout.getId()).setSelected(true);
		            			BoutiqueAddDetailItemActivity.materialPrice = (int) (BoutiqueAddDetailItemActivity.materialPrice+data.getTypes().get(childLayout.getId()).getTypePrice());
		            			singlePrice[0] += data.getTypes().get(childLayout.getId()).getTypePrice();
		            		}
		            		
		            	}else{
		            		addIv.setOnClickListener(new View.OnClickListener() {
		    					@Override
		    					public void onClick(View v) {
		    						// Empty text falls back to the stored count. Otherwise the field
		    						// text must parse as an int, and typed non-digits throw a
		    						// NumberFormatException.
		    						String text = numEt.getText().toString();
		    						int num = text.length() == 0 ? data.getTypes().get(childLayout.getId()).getCount() : Integer.valueOf(text);
		    						// Caps the count at 10, so a tap at 10 does nothing. Each
		    						// accepted tap adds one unit price: 2 pieces at 15 become 3,
		    						// and the total rises by 15.
		    						if(num < 10){
		    							num++;
				    					numEt.setText(num + "");
				    					contentTv.setTextColor(Color.parseColor("#ed3370"));
		        						data.getTypes().get(childLayout.getId()).setSelected(true);
		        						data.getTypes().get(childLayout.getId()).setCount(num);
		        						BoutiqueAddDetailItemActivity.materialPrice = (int) (BoutiqueAddDetailItemActivity.materialPrice+data.getTypes().get(childLayout.getId()).getTypePrice());
		    						}
		    					}
		    				});
		    				// Lowering the count subtracts one unit price, and reaching 0
		    				// deselects the type. At 0 a tap only stores 0 and deselects. A
		    				// negative typed value deselects without changing the stored count or
		    				// the total.
		    				minusIv.setOnClickListener(new View.OnClickListener() {
		    					@Override
		    					public void onClick(View v) {
		    						String text = numEt.getText().toString();
		    						int num = text.length() == 0 ? data.getTypes().get(childLayout.getId()).getCount() : Integer.valueOf(text);
		    						if(num > 0){
		    							num--;
		    							numEt.setText(num + "");
		    							data.getTypes().get(childLayout.getId()).setSelected(true);
		        						data.getTypes().get(childLayout.getId()).setCount(num);
		        						BoutiqueAddDetailItemActivity.materialPrice = (int) (BoutiqueAddDetailItemActivity.materialPrice-data.getTypes().get(childLayout.getId()).getTypePrice());
		    							if(num == 0){
		    								contentTv.setTextColor(Color.parseColor("#000000"));
		    								data.getTypes().get(childLayout.getId()).setSelected(false);
		    							}
		    						}else if(num == 0){
		    							contentTv.setTextColor(Color.parseColor("#000000"));
		    							data.getTypes().get(childLayout.getId()).setSelected(false);
		        						data.getTypes().get(childLayout.getId()).setCount(num);
		    						}else{
		    							contentTv.setTextColor(Color.parseColor("#000000"));
		    							data.getTypes().get(childLayout.getId()).setSelected(false);
		    						}
		    					}
		    				});
		    				
		    				// Unlike the single-choice branch, a match also copies the stored
		    				// count into data, so data holds the order's count even when it is 0.
		    				DictMaterialType type = null;
		            		for(DictMaterialType tmpType : dm.getTypes()){
		            			if(tmpType.getTypeId().equals(data.getTypes().get(childLayout.getId()).getTypeId())){
		            				type = tmpType;
		            				data.getTypes().get(childLayout.getId()).setCount(type.getCount());
		            				break;
		            			}
		            		}
		    				
		    				if(type != null && type.getCount() > 0){
		    					contentTv.setTextColor(Color.parseColor("#ed3370"));
		        				data.getTypes().get(childLayout.getId()).setSelected(true);
		        				numEt.setText(type.getCount()+"");
		        				// A preselected counted type adds price times count: 3 pieces at
		        				// 12 add 36 to the total.
		        				BoutiqueAddDetailItemActivity.materialPrice = (int) (BoutiqueAddDetailItemActivity.materialPrice+data.getTypes().get(childLayout.getId()).getTypePrice()*data.getTypes().get(childLayout.getId()).getCount());
		    				}
		            	}
            			// Rows are added in index order, which the single-choice listener above
            			// relies on.
            			parentItemLayout.addView(childLayout);
            		}
            		parentLayout.setOnClickListener(new View.OnClickListener() {
        				
        				@Override
        				public void onClick(View v) {
        					if(parentItemLayout.getVisibility() == View.VISIBLE){
        						parentItemLayout.setVisibility(View.GONE);
        						parentIv.setImageResource(R.drawable.add_hidden);
        					}else{
        						parentItemLayout.setVisibility(View.VISIBLE);
            					parentIv.setImageResource(R.drawable.add_show);
        					}
        				}
        			});
            		// Groups are appended to the screen in the order they appear in the reply.
            		layout.addView(parentLayout);
        		}
        		
        	}
        }
	}
}
