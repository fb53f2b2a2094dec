/*
 * Edits one material entry of a manicure pattern before it is ordered. When the intent's position
 * is not -1, the material at that index is cloned, keeps only types with a positive count, and is
 * wrapped in a new TabOrder; the fields and a grid of type lines are filled, and their cost is
 * summed into currentMaterialPrice. The color picker and the detail editor hand results back
 * through static fields, which onResume reads to refresh the color, the list and the shop price.
 * Save checks the price and forwards the order and pattern to SelectPackageActivity, while excute
 * applies server replies to the pattern's material list.
 */
package com.bririvan.userService;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvan.userService.bean.BoutiqueListBean;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.view.ColorPickerView;
import com.bririvan.userService.view.MyGridView;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictMaterial;
import com.mq.db.module.DictMaterialData;
import com.mq.db.module.DictMaterialType;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;

import java.util.ArrayList;
import java.util.List;

public class BoutiqueAddDetailItemActivity extends BaseActivity {
	/**
	 * Points at the live screen; set in onCreate, read through getInstance, and cleared in
	 * onDestroy.
	 */
	private static BoutiqueAddDetailItemActivity boutiqueAddDetailItemActivity;
	private TextView titleTv;
	private EditText nameEt;
	private EditText shopPriceEt;
	private EditText priceEt;// 款式价格
	private MyGridView detailChooseLayout;
	private EditText timeEt;
	private EditText saveDayNumEt;
	private List<BoutiqueListBean> list;
	private List<String> itemList;
	private RelativeLayout detailChooseTitleLayout;
	private RelativeLayout colorLayout;
	private ArrayAdapter<String> adapter;
	private TabManicurePattern pattern;
	private ImageView colorIv;
	private Button addListBt;
	private Button saveBt;
	/**
	 * Cost of the types now listed: type price once for plain types, price times count for counted
	 * ones; onResume subtracts it from the shop price before adding the new cost.
	 */
	private int currentMaterialPrice; // 当前workManShip的材料价格
	private Button exitBt;
	private int position;
	private String PatternId;
	private String MaterialId;
	private DictMaterial dm;
	/**
	 * When false, onResume resets the picker color from the material's stored color; when true the
	 * picker's current color is kept.
	 */
	public static boolean isSetColor;
	/**
	 * Cost of the newly chosen types, added to the shop price by onResume after a save in the
	 * detail editor.
	 */
	public static int materialPrice; // 新增一个tab后的材料价格
	/**
	 * Running shop price shown in shopPriceEt and copied into the order's material.
	 */
	private int orginPrice;
	private String code;
	private TabOrder diyTabOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so getInstance already returns this screen during the
		// base class setup.
		boutiqueAddDetailItemActivity = BoutiqueAddDetailItemActivity.this;
		super.onCreate(savedInstanceState);
		TcpClient.sendMsg("ping");
		// 获得页面跳转的时候是要修改还是新增
		position = getIntent().getIntExtra("position", -1);
		PatternId = getIntent().getStringExtra("PatternId");
		MaterialId = getIntent().getStringExtra("MaterialId");
		code = getIntent().getStringExtra("code");
		setContentView(R.layout.boutique_add_detail_item);
		titleTv = (TextView) findViewById(R.id.title_tv);
		nameEt = (EditText) findViewById(R.id.name_et);
		priceEt = (EditText) findViewById(R.id.price_et);
		detailChooseLayout = (MyGridView) findViewById(R.id.detail_choose_layout);
		shopPriceEt = (EditText) findViewById(R.id.shop_price_et);
		timeEt = (EditText) findViewById(R.id.time_et);
		saveDayNumEt = (EditText) findViewById(R.id.save_day_num_et);
		colorIv = (ImageView) findViewById(R.id.color_iv);
		addListBt = (Button) findViewById(R.id.add_list_bt);
		saveBt = (Button) findViewById(R.id.save_bt);
		exitBt = (Button) findViewById(R.id.exit_bt);
		detailChooseTitleLayout = (RelativeLayout) findViewById(R.id.detail_choose_title_layout);
		colorLayout = (RelativeLayout) findViewById(R.id.color_layout);
		// A stored TypeId of "2" hides the color row.
		if ("2".equals(sp.getString("TypeId", null))) {
			colorLayout.setVisibility(View.GONE);
		}
		pattern = (TabManicurePattern) getIntent().getSerializableExtra(
				"pattern");
		titleTv.setText("款式明细");
		list = new ArrayList<BoutiqueListBean>();
		itemList = new ArrayList<String>();
		adapter = new ArrayAdapter<String>(BoutiqueAddDetailItemActivity.this,
				R.layout.boutique_list_item, itemList);
		detailChooseLayout.setAdapter(adapter);
		/** 页面跳转后 有点款式明细 */
		if (position != -1) { // 编辑
			try {
				// Works on the clone of the chosen material, with its pattern id cleared, and
				// builds a fresh TabOrder around it.
				dm = pattern.getMaterials().get(position).clone();
				dm.setPatternId(null);
				diyTabOrder = new TabOrder();
				List<DictMaterialType> types = new ArrayList<DictMaterialType>();
				// Types with count zero or below are dropped; counts 2, 0 and 1 leave two types.
				for (DictMaterialType d : dm.getTypes()) {
					if (d.getCount() > 0) {
						types.add(d);
					}
				}
				dm.setTypes(types);
				diyTabOrder.setMaterial(dm);
				diyTabOrder.setType(pattern.getType());
				diyTabOrder.setPattern(pattern);
				diyTabOrder.setUserId(sp.getString("UserId",null));
				diyTabOrder.setPatternId(pattern.getPatternId());
				// Wish patterns (iswish "Y") get the remark "FREE" on the order.
				if(pattern.getIswish().equals("Y")){
					diyTabOrder.setRemark("FREE");
				}
				if (code != null) {
					diyTabOrder.setCode(code);
				}
				nameEt.setText(dm.getMaterialName());
				priceEt.setText(dm.getPrice() + "");
				shopPriceEt.setText(dm.getOrginPrice() + "");
				orginPrice = dm.getOrginPrice();
				timeEt.setText(dm.getTakeTime() + "");
				// A null value would print as "null", so the field is blanked instead.
				if (dm.getTakeTime() == null) {
					timeEt.setText("");
				}
				saveDayNumEt.setText(dm.getKeepDay() + "");
				if (dm.getKeepDay() == null) {
					saveDayNumEt.setText("");
				}
				// Only 6 or 8 characters are tried, the RRGGBB and AARRGGBB forms Color.parseColor
				// accepts after "#"; a string it rejects falls back to black.
				if (dm.getColor() != null && !"".equals(dm.getColor())
						&& (dm.getColor().length() == 6 || dm.getColor().length() == 8)) {
					try {
						colorIv.setBackgroundColor(Color.parseColor("#"
								+ dm.getColor()));
					} catch (Exception e) {
						colorIv.setBackgroundColor(Color.parseColor("#000000"));
					}
				}
				itemList.clear();
				if (dm.getTypes() != null) {
					for (int i = 0; i < dm.getTypes().size(); i++) {
						if (dm.getTypes().get(i).getCount() <= 0) {
							itemList.add(dm.getTypes().get(i).getTypeName() + "-"
									+ dm.getTypes().get(i).getTypeDesc() + "("
									+ dm.getTypes().get(i).getTypePrice() + "元)");
							// A type priced 15 with count 3 adds 45 and shows as
							// "name-desc\t3个(15元)"; a plain type adds its price once.
							currentMaterialPrice += dm.getTypes().get(i)
									.getTypePrice();
						} else {
							itemList.add(dm.getTypes().get(i).getTypeName() + "-"
									+ dm.getTypes().get(i).getTypeDesc() + "\t"
									+ dm.getTypes().get(i).getCount() + "个("
									+ dm.getTypes().get(i).getTypePrice() + "元)");
							currentMaterialPrice += dm.getTypes().get(i)
									.getTypePrice() * dm.getTypes().get(i).getCount();
						}

					}
				}
			} catch (CloneNotSupportedException e) {
			}
		} else {
			// In add mode diyTabOrder stays null, so save only shows the nothing-to-save message
			// and the detail editor receives a null order.
			itemList.clear();
		}
		System.out.println(itemList.size());
		adapter.notifyDataSetChanged();

		colorIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BoutiqueAddDetailItemActivity.this,
						ColorActivity.class);
				startActivity(intent);
			}
		});
		// The add button and the title row below start the same detail editor with position, order
		// and MaterialId.
		addListBt.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BoutiqueAddDetailItemActivity.this,
						BoutiqueAddEditDetailActivity.class);
				intent.putExtra("position", position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("diyTabOrder",diyTabOrder);
				intent.putExtras(bundle);
				intent.putExtra("MaterialId", MaterialId);
				startActivity(intent);
			}
		});
		detailChooseTitleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BoutiqueAddDetailItemActivity.this,
						BoutiqueAddEditDetailActivity.class);
				intent.putExtra("position", position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("diyTabOrder",diyTabOrder);
				intent.putExtras(bundle);
				intent.putExtra("MaterialId", MaterialId);
				startActivity(intent);
			}
		});
		saveBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks run in order: empty price, no order, then a band around the material's
				// orgin price; with orgin price 200 only 150 to 500 passes.
				if ("".equals(priceEt.getText().toString().trim()))
				{

						toastUtils.makeText("价格不能为空");

				} else if (diyTabOrder == null) {
					toastUtils.makeText("没有可保存的款式明细");
				} else if (Integer
						.valueOf(priceEt.getText().toString().trim()) < diyTabOrder.getMaterial().getOrginPrice() - 50) 
				{
					toastUtils.makeText("您给出的价格过低");
				}
				else if(Integer
						.valueOf(priceEt.getText().toString().trim()) > diyTabOrder.getMaterial().getOrginPrice() + 300){
					toastUtils.makeText("您给出的价格过高");
				}
				else {
					
					// Stores the picker color as lowercase hex of the int; opaque black 0xFF000000
					// becomes "ff000000", eight characters, which the parse in onCreate and
					// onResume accepts.
					diyTabOrder.getMaterial().setColor(Integer.toHexString(ColorPickerView.ColorText));
					diyTabOrder.setAmount(Float.valueOf(priceEt.getText()
							.toString()));
					Intent intent = new Intent(
							BoutiqueAddDetailItemActivity.this,
							SelectPackageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("tabOrder",diyTabOrder);
					intent.putExtras(bundle);
					Bundle bundle_f = new Bundle();
					bundle_f.putSerializable("pattern",pattern);
					intent.putExtras(bundle_f);
					startActivity(intent);
					// Finishing here means back from the package screen does not return to this
					// editor.
					finish();
				}
			}
		});
		exitBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Returns null before onCreate or after onDestroy has cleared it.
	 */
	public static BoutiqueAddDetailItemActivity getInstance()
	{
		return boutiqueAddDetailItemActivity;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points here, so a newer instance's reference is kept.
		if (boutiqueAddDetailItemActivity == this) {
			boutiqueAddDetailItemActivity = null;
		}
	}
	@Override
	public void excute(BusinessEntity entity) {
		// Mark "14" carries the pattern as the first JSON and the saved material as the second.
		if (entity.getCode().equals("UpdatePatternInfodone")
				&& entity.getMark().equals("14")) {
			TabManicurePattern p = gson.fromJson(entity.getJsons().get(0),
					TabManicurePattern.class);
			PatternId = p.getPatternId();
			DictMaterial m = gson.fromJson(entity.getJsons().get(1),
					DictMaterial.class);
			// the new material takes the place of the old one, or goes last if none matched
			int index = 0;
			// The loop stops at the material whose id equals MaterialId and removes it, so the new
			// one takes its index; with [A,B,C] and MaterialId B the list becomes [A,m,C]. With no
			// match index ends at the size and m is appended.
			if (p != null && p.getMaterials() != null) {
				for (index = 0; index < p.getMaterials().size(); index++) {
					if (p.getMaterials().get(index).getMaterialId()
							.equals(MaterialId)) {
						p.getMaterials().remove(p.getMaterials().get(index));
						System.out.println("remove material form pattern");
						break;
					}
				}

			} else {
				if (p == null) {
					p = new TabManicurePattern();
					p.setMaterials(new ArrayList<DictMaterial>());
				}
				if (p.getMaterials() == null) {
					p.setMaterials(new ArrayList<DictMaterial>());
				}
			}
			p.getMaterials().add(index, m);
			// Later replies are matched against the new material's id.
			MaterialId = m.getMaterialId();
			p.setPatternId(p.getPatternId());
			// The broadcast asks the listening screen to refresh before this one closes.
			Intent intent = new Intent(FLUSH_BOUTIQUE_ADD_ACTIVITY);
			sendBroadcast(intent);
			toastUtils.makeText("保存成功");
			BoutiqueAddDetailItemActivity.this.finish();
		}
		// Mark "16" removes the material with MaterialId from the pattern passed in the intent;
		// with no match the list is left as is.
		if (entity.getCode().equals("UpdatePatternInfodone")
				&& entity.getMark().equals("16")) {
			for (int j = 0; j < pattern.getMaterials().size(); j++) {
				if (pattern.getMaterials().get(j).getMaterialId()
						.equals(MaterialId)) {
					pattern.getMaterials().remove(pattern.getMaterials().get(j));
					System.out.println("remove material form pattern");
					break;
				}
			}

			Intent intent = new Intent(FLUSH_BOUTIQUE_ADD_ACTIVITY);
			sendBroadcast(intent);
			toastUtils.makeText("删除成功");
			BoutiqueAddDetailItemActivity.this.finish();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// With isSetColor false the color becomes black when there is no material, an empty
			// color or the text "null", otherwise the stored color; a null color throws
			// NullPointerException inside the condition and also ends in black.
			if (!isSetColor
					&& (dm == null || dm.getColor().length() == 0 || dm
							.getColor().equals("null"))) {
				ColorPickerView.ColorText = Color.parseColor("#000000");
			} else if (!isSetColor) {
				try {
					ColorPickerView.ColorText = Color.parseColor("#"
							+ dm.getColor());
				} catch (Exception e) {
					ColorPickerView.ColorText = Color.parseColor("#000000");
				}
			}
		} catch (NullPointerException e) {
			ColorPickerView.ColorText = Color.parseColor("#000000");  
		}

		colorIv.setBackgroundColor(ColorPickerView.ColorText);
		// isSave is set by the detail editor. The shop price swaps the old material cost for the
		// new one: 200 - 60 + 90 gives 230.
		if (BoutiqueAddEditDetailActivity.isSave) {
			
			int newOrginPrice = orginPrice - currentMaterialPrice + materialPrice;
			shopPriceEt.setText(newOrginPrice+"");
			orginPrice = newOrginPrice;
			if (diyTabOrder != null) {
				diyTabOrder.getMaterial().setOrginPrice(newOrginPrice);
			}
			// Reset so only the types rebuilt below are counted.
			currentMaterialPrice = 0;
			itemList.clear();
			List<DictMaterialData> bList = BoutiqueAddEditDetailActivity.list;
			List<DictMaterialType> tmpTypes = new ArrayList<DictMaterialType>();
		    // Only selected types from the editor's list are shown; isnum "Y" marks counted types,
		    // priced by count.
		    for(int i=0;i<bList.size();i++){
		    	for(int j=0;j<bList.get(i).getTypes().size();j++){
		    		if(bList.get(i).getTypes().get(j).isSelected()){
		    			DictMaterialType tmpType = bList.get(i).getTypes().get(j);
		    			if ("Y".equalsIgnoreCase(bList.get(i).getTypes().get(
								j).getIsnum())) {
							itemList.add(bList.get(i).getName()+"-"+bList.get(i).getTypes().get(
									j).getTypeDesc()+"\t"+bList.get(i).getTypes().get(
											j).getCount()+"个("+bList.get(i).getTypes().get(
													j).getTypePrice()+"元)");
							currentMaterialPrice += tmpType
									.getTypePrice() * tmpType.getCount();
						}else{
							itemList.add(bList.get(i).getName()+"-"+bList.get(i).getTypes().get(
									j).getTypeDesc()+"("+bList.get(i).getTypes().get(
									j).getTypePrice()+"元)");  
							currentMaterialPrice += tmpType
									.getTypePrice();
						}
		    			tmpTypes.add(tmpType);
		    		}
		    	}
			}
		    // The order's types are replaced only when at least one type was selected.
		    if (tmpTypes.size()>0 && diyTabOrder != null) {
				diyTabOrder.getMaterial().setTypes(tmpTypes);
			}
			// Cleared so later resumes do not apply the same save twice.
			BoutiqueAddEditDetailActivity.isSave = false;
			adapter.notifyDataSetChanged();

		}
	}
}
