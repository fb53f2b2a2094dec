/*
 * Shows one package (pattern) carried in the incoming TabOrder and lets the customer choose its
 * style and add-ons before booking. onCreate builds a style row from the pattern's style list. It
 * builds four add-on rows from the types of a clone of the pattern's first material, and a yes/no
 * colour row. Every tap writes to shared fields (per-row price and take time, the material copy
 * dm, and tabOrder), then recomputes the shown price, the order amount and the service length from
 * them. The confirm button copies the selected material types into the order and opens
 * AppointmentActivity; an EXIT_TO_HOME broadcast closes the screen, and onDestroy unregisters that
 * receiver and clears the static instance.
 */
package com.bririvan.userService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.TcpClient;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictMaterial;
import com.mq.db.module.DictMaterialType;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen state is held in fields rather than locals because the click listeners created in
 * onCreate read and write it long after onCreate has returned.
 */
public class SelectPackageActivity extends BaseActivity{
	private TextView titleTv, priceTv;
	private ImageView backIv, iconIv;
	private LinearLayout detail2ContentLayout,detail3ContentLayout, detail4ContentLayout, detail5ContentLayout, detail6ContentLayout, styleLayout;
	private Button enterBt;
	/**
	 * Order from the intent, changed in place by every handler and passed on at confirm, so its
	 * amount, style id, colour and material reflect the last taps.
	 */
	private TabOrder tabOrder;
	private Bitmap tmpBitmap;
	private TabManicurePattern pattern;
	/**
	 * Working copy of the pattern's first material, or an empty one; the selected flags of its
	 * types record add-on choices, and its take time holds the running service length that confirm
	 * copies into the order.
	 */
	private DictMaterial dm;
	private Handler handler;
	/**
	 * Extra charges per choice row: detailPrice1 for the "款式" add-on row, 2 for "加固", 3 for "卸甲",
	 * 4 for "护理", stylePrice for the style row. Every handler computes base plus all five, where
	 * base is the member price when it is not null, else the regular price. Example: price 88,
	 * style 20, 加固 10, others 0 gives 118, shown as "¥118.00".
	 */
	private float detailPrice1 = 0, detailPrice2 = 0, detailPrice3 = 0, detailPrice4 = 0, stylePrice = 0;
	/**
	 * Take times for the same five rows; each handler adds them to currentTakeTime and stores the
	 * sum on dm.
	 */
	private int detailTakeTime1 = 0, detailTakeTime2 = 0, detailTakeTime3 = 0, detailTakeTime4 = 0, styleTakeTime = 0;
	/**
	 * Base service length of the pattern, copied once in onCreate; add-on times are added on top
	 * of it, never into it.
	 */
	private int currentTakeTime = 0;
	/**
	 * Read from the "addToShop" extra and forwarded unchanged to AppointmentActivity.
	 */
	private String addToShop="";
	/**
	 * Optional "code" extra; copied into the order only when the intent carries it.
	 */
	private String code;
	/**
	 * Decides in the confirm handler whether dm's material id is copied into the order or set to
	 * null on dm.
	 */
	private boolean isHavePatternId;
	
	/**
	 * The receiver and filter are kept in fields so onDestroy can unregister the same receiver
	 * that onCreate registered.
	 */
	private BroadcastReceiver exitToHomeReceiver;

	private IntentFilter exitToHomeFilter;
	
	/**
	 * Static handle for getInstance, set in onCreate and cleared in onDestroy only while it still
	 * points at the destroyed instance.
	 */
	private static SelectPackageActivity selectPackageActivity;

	/**
	 * Returns the most recently created instance while it is alive; otherwise it is null.
	 */
	public static SelectPackageActivity getInstance() {
		return (SelectPackageActivity) selectPackageActivity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so getInstance already returns this screen while the
		// base class runs its own setup.
		selectPackageActivity=this;
		super.onCreate(savedInstanceState);
		// Sends "ping" through TcpClient each time the screen is created, before the layout is
		// set.
		TcpClient.sendMsg("ping");
		setContentView(R.layout.select_package);
		titleTv = (TextView) findViewById(R.id.title_tv);// 标题头
		backIv = (ImageView) findViewById(R.id.title_iv);// 返回
		detail2ContentLayout = (LinearLayout) findViewById(R.id.detail2_content_layout);
		detail3ContentLayout = (LinearLayout) findViewById(R.id.detail3_content_layout);
		detail4ContentLayout = (LinearLayout) findViewById(R.id.detail4_content_layout);
		detail5ContentLayout = (LinearLayout) findViewById(R.id.detail5_content_layout);
		detail6ContentLayout = (LinearLayout) findViewById(R.id.detail6_content_layout);
		styleLayout = (LinearLayout) findViewById(R.id.style_layout);// 款式
		priceTv = (TextView) findViewById(R.id.price_tv);// 价格
		iconIv = (ImageView) findViewById(R.id.icon_iv);// 展示图片
		enterBt = (Button) findViewById(R.id.enter_bt);// 确定
		addToShop = getIntent().getStringExtra("addToShop");
		// A "tabOrder" extra is required: getPattern is called on it at once, so a missing extra
		// ends onCreate here.
		tabOrder = (TabOrder) getIntent().getSerializableExtra("tabOrder");
		pattern = tabOrder.getPattern();
		// Prints the pattern as JSON to standard output, using the gson instance from
		// BaseActivity.
		System.out.println(gson.toJson(pattern));
		code=getIntent().getStringExtra("code");
		backIv.setImageResource(R.drawable.top_bnt_back);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
		// Confirm handler; it reads whatever dm, tabOrder and the selected flags hold at tap time.
		enterBt.setOnClickListener(new View.OnClickListener() {// 下一步

					@Override
					public void onClick(View v) {
						// Collects only the types of dm whose selected flag is set. After a tap in
						// a row, at most one type with that row's name stays selected; free
						// options preselected in onCreate are also included.
						List<DictMaterialType> types = new ArrayList<DictMaterialType>();
						if (dm != null) {
							if (dm.getTypes() != null) {
								for (int i = 0; i < dm.getTypes().size(); i++) {
									System.out.println(i + "  "
											+ dm.getTypes().get(i).isSelected());
									if (dm.getTypes().get(i).isSelected()) {
										types.add(dm.getTypes().get(i));
									}
								}
							}
							// The order gets a fresh DictMaterial holding just the selected types,
							// not dm itself, so unchosen options are not carried to the next
							// screen.
							DictMaterial tmp = new DictMaterial();
							tmp.setTypes(types);
							// When isHavePatternId is false, dm's material id is cleared;
							// otherwise the order takes dm's material id.
							if (!isHavePatternId) {
								dm.setMaterialId(null);
							} else {
								tabOrder.setMaterialid(dm.getMaterialId());
							}
							tabOrder.setMaterial(tmp);
						}
						// Copies the running length from dm into the order's pattern, so the next
						// screen sees the base time plus the chosen add-ons and style.
						tabOrder.getPattern().setTakeTime(dm.getTakeTime());
						Intent intent = new Intent(SelectPackageActivity.this,
								AppointmentActivity.class);
						// The order travels as a Serializable extra under "tabOrder"; addToShop is
						// added beside it as a plain string extra.
						Bundle bundle = new Bundle();
						// The rank is "1" only for style id "T1", otherwise "0" (also when the
						// pattern has no styles and so no style id).
						if("T1".equals(tabOrder.getStyleId())){
							tabOrder.setRank("1");
						}else{
							tabOrder.setRank("0");
						}
						
						bundle.putSerializable("tabOrder", tabOrder);
						intent.putExtras(bundle);
						intent.putExtra("addToShop", addToShop);
						startActivity(intent);
					}
				});
		// Everything below needs the pattern; when it is null, only the confirm button, back
		// button and exit receiver are set up.
		if (pattern != null) {
		// The try is needed because clone() declares CloneNotSupportedException; if it is thrown,
		// the empty handler at the end skips the rest of the view setup.
		try {
			currentTakeTime = pattern.getTakeTime();
			if (pattern.getMaterials() != null
					&& pattern.getMaterials().size() > 0) {
				// Works on a clone of the first material rather than the list entry itself; when
				// the list is null or empty, a new DictMaterial is used instead.
				dm = pattern.getMaterials().get(0).clone();// 设置默认的material
			} else {
				dm = new DictMaterial();
			}
			// The service length starts at the base time, before any style or add-on is counted.
			dm.setTakeTime(currentTakeTime);
			tabOrder.setType(pattern.getType());
			tabOrder.setPattern(pattern);
			// User id comes from the shared preferences key "UserId", or null when it is not
			// stored.
			tabOrder.setUserId(sp.getString("UserId", null));
			tabOrder.setPatternId(pattern.getPatternId());
			tabOrder.setShopId(pattern.getShopId());
			// A pattern whose wish flag is exactly "Y" marks the order with remark "FREE".
			if (pattern.getIswish().equals("Y")) {
				tabOrder.setRemark("FREE");
			}
			if(code!=null){
				tabOrder.setCode(code);
			}
			// Provisional amount using the same member-price-first rule; it is overwritten below
			// once the first style's price is known.
			if (pattern.getMemberPrice() == null) {
				tabOrder.setAmount(pattern.getPrice());
			} else {
				tabOrder.setAmount(pattern.getMemberPrice());
			}
			// 款式样式====================================================================
			if (pattern.getStyleList() != null
					&& pattern.getStyleList().size() > 0) {
				// One item per style. Its index is stored as the text view's id so the shared
				// click handler can find its style in the list.
				for (int i = 0; i < pattern.getStyleList().size(); i++) {// 循环添加

					final RelativeLayout sLayout = (RelativeLayout) LayoutInflater
							.from(this).inflate(
									R.layout.select_package_style_item, null);
					final TextView bgTv = (TextView) sLayout
							.findViewById(R.id.bg_tv);
					ImageView nameIv = (ImageView) sLayout
							.findViewById(R.id.name_iv);
					bgTv.setId(i);
					bgTv.setText(pattern.getStyleList().get(i).getTypeDesc());// 款式名称
					// A thumbnail is loaded only when the style has a non-empty image path; the
					// path is URL-encoded and appended to the image host.
					if (pattern.getStyleList().get(i).getImgUrl() != null
							&& !"".equals(pattern.getStyleList().get(i)
									.getImgUrl())) {
						System.out
								.println("http://img.nailshop.example/"
										+ Uri.encode(pattern.getStyleList()
												.get(i).getImgUrl()));
						Picasso.with(SelectPackageActivity.this)
								.load("http://img.nailshop.example/"
										+ Uri.encode(pattern.getStyleList()
												.get(i).getImgUrl()))
								.into(nameIv);
					}
					// The first style starts highlighted; its id, price and take time go into
					// the order.
					if (i == 0) {
						bgTv.setBackgroundResource(R.drawable.select_btn_click);
						bgTv.setTextColor(Color.parseColor("#ff62a0"));
						pattern.getStyleList().get(0).setSelected(true);
						stylePrice = pattern.getStyleList().get(0).getTypePrice();
						styleTakeTime = pattern.getStyleList().get(0).getTakeTime();
						tabOrder.setStyleId(pattern.getStyleList().get(0)
								.getTypeId());
					}
					// Style tap: reset every item in styleLayout and clear the selected flag of
					// the style at the same index. This relies on styleLayout's children matching
					// the style list one for one, in order. Then highlight the tapped item, take
					// its price and time, and recompute the price text, amount and length.
					bgTv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {//款式点击
							for (int i = 0; i < styleLayout.getChildCount(); i++) {
								((TextView) ((RelativeLayout) styleLayout
										.getChildAt(i)).getChildAt(0))
										.setBackgroundResource(R.drawable.select_btn);
								((TextView) ((RelativeLayout) styleLayout
										.getChildAt(i)).getChildAt(0))
										.setTextColor(Color.parseColor("#666666"));
								pattern.getStyleList().get(i).setSelected(false);
							}
							bgTv.setBackgroundResource(R.drawable.select_btn_click);
							bgTv.setTextColor(Color.parseColor("#ff62a0"));
							stylePrice = pattern.getStyleList()
									.get(bgTv.getId()).getTypePrice();
							styleTakeTime = pattern.getStyleList()
									.get(bgTv.getId()).getTakeTime();
							pattern.getStyleList().get(bgTv.getId())
									.setSelected(true);
							if (pattern.getMemberPrice() == null) {
								priceTv.setText("¥"+ String.format("%.2f" ,(pattern.getPrice()
										+ detailPrice1 + detailPrice2
										+ detailPrice3 + detailPrice4 + stylePrice
												)));
							} else {
								priceTv.setText("¥"+ String.format("%.2f" ,(pattern.getMemberPrice()
										+ detailPrice1 + detailPrice2
										+ detailPrice3 + detailPrice4 + stylePrice)));
							}
							// The order's style id follows the tapped style, which also decides
							// the rank set at confirm.
							tabOrder.setStyleId(pattern.getStyleList()
									.get(bgTv.getId()).getTypeId());
							if (pattern.getMemberPrice() == null) {
								tabOrder.setAmount(pattern.getPrice()
										+ detailPrice1 + detailPrice2
										+ detailPrice3 + detailPrice4 + stylePrice);
							} else {
								tabOrder.setAmount(pattern.getMemberPrice()
										+ detailPrice1 + detailPrice2
										+ detailPrice3 + detailPrice4 + stylePrice);
							}
							dm.setTakeTime(currentTakeTime + detailTakeTime1 + detailTakeTime2 + detailTakeTime3 + detailTakeTime4 +styleTakeTime);
						}
					});
					styleLayout.addView(sLayout);
				}
			}
			// ======================================================================================
			if (tabOrder != null) {
				titleTv.setText(pattern.getPatternName());//套餐名称
				if (pattern.getMemberPrice() == null) {
					// Initial price is base plus stylePrice only. The detail prices are still 0
					// here and stay 0 at setup, because only options whose price prints as "0.0"
					// are preselected below. So this equals the full five-part sum the handlers
					// use.
					priceTv.setText("¥"+ String.format("%.2f" ,(pattern.getPrice() + stylePrice)));//套餐价格
					tabOrder.setAmount(pattern.getPrice() + stylePrice);
				} else {
					priceTv.setText("¥"+String.format("%.2f" ,(pattern.getMemberPrice() + stylePrice)));
					tabOrder.setAmount(pattern.getMemberPrice() + stylePrice);
				}
				
				// Thumbnail side is screen width / 4.2, truncated, capped at 400 and square.
				// Example: width 1080 gives 257; width 1920 gives 457, which is capped to 400.
				int width=ScreenSizeBean.getInstance().getScreenW();
				float headWH = width / 4.2F;
				int h1,w1;
				w1=(int) headWH;
				h1=(int) headWH;
				if(w1>400){
					w1=400;
					h1=400;
				}
				// The computed side is written into the encoded image path twice for width and
				// twice for height; bg_pic shows until the image arrives.
				Picasso.with(this).load("http://img.nailshop.example/"+ Uri.encode(pattern.getImageUrl()+"@"+w1+"w_"+h1+"h_1e|0-0-"+w1+"-"+h1+"a.jpg"))
						.placeholder(R.drawable.bg_pic).into(iconIv);
				// d1 to d4 record whether any type of each add-on name exists; a row with none
				// gets a "(不可选)" label below.
				boolean d1 = false, d2 = false, d3 = false, d4 = false;
				// Add-on rows are built only when dm has a types list; otherwise all four rows get
				// the "(不可选)" label.
				if (dm != null && dm.getTypes() != null) {
					// "自然甲" item, the first child of the detail2 row and highlighted at start.
					// Tapping it greys the whole row, clears every "款式" type and zeroes
					// detailPrice1 and detailTakeTime1, so it acts as the no-add-on choice for
					// that row.
					final RelativeLayout detailLayout1 = (RelativeLayout) LayoutInflater
							.from(this).inflate(
									R.layout.select_package_item, null);
					final TextView detailNameTv1 = (TextView) detailLayout1
							.findViewById(R.id.detail_name_tv);
					detailNameTv1
							.setBackgroundResource(R.drawable.head_btn);
					detailNameTv1.setTextColor(Color.parseColor("#ffffff"));
					detailNameTv1.setText("自然甲");
					detailLayout1
							.setOnClickListener(new View.OnClickListener() {//自然甲

								@Override
								public void onClick(View v) {
									for (int i = 0; i < detail2ContentLayout
											.getChildCount(); i++) {
										((TextView) ((RelativeLayout) detail2ContentLayout
												.getChildAt(i)).getChildAt(0))
												.setBackgroundResource(R.drawable.head_btn_gone);
										((TextView) ((RelativeLayout) detail2ContentLayout
												.getChildAt(i)).getChildAt(0))
												.setTextColor(Color.parseColor("#999999"));
									}
									detailNameTv1
											.setBackgroundResource(R.drawable.head_btn);
									detailNameTv1
											.setTextColor(Color.parseColor("#ffffff"));
									for (int i = 0; i < dm.getTypes()
											.size(); i++) {
										if ("款式".equals(dm.getTypes().get(i)
												.getTypeName())) {
											dm.getTypes().get(i)
													.setSelected(false);
										}
									}
									detailPrice1 = 0;
									detailTakeTime1 = 0;
									if (pattern.getMemberPrice() == null) {
										priceTv.setText("¥"+ String.format("%.2f" ,(pattern.getPrice()
												+ detailPrice1 + detailPrice2
												+ detailPrice3 + detailPrice4 + stylePrice)));
									} else {
										priceTv.setText("¥"+ String.format("%.2f" ,(pattern.getMemberPrice()
												+ detailPrice1 + detailPrice2
												+ detailPrice3 + detailPrice4 + stylePrice)));
									}
									if (pattern.getMemberPrice() == null) {
										tabOrder.setAmount(pattern
												.getPrice()
												+ detailPrice1
												+ detailPrice2
												+ detailPrice3
												+ detailPrice4 + stylePrice);
									} else {
										tabOrder.setAmount(pattern
												.getMemberPrice()
												+ detailPrice1
												+ detailPrice2
												+ detailPrice3
												+ detailPrice4 + stylePrice);
									}
									dm.setTakeTime(currentTakeTime
											+ detailTakeTime1
											+ detailTakeTime2
											+ detailTakeTime3
											+ detailTakeTime4 
											+ styleTakeTime);
								}
							});
					detail2ContentLayout.addView(detailLayout1);
					// Each type is routed by name into one row: "款式" to detail2, "加固" to detail3,
					// "卸甲" to detail4, "护理" to detail5. Types with any other name are not shown.
					for (int i = 0; i < dm.getTypes().size(); i++) {
						final DictMaterialType type = dm.getTypes().get(i);
						if ("款式".equals(type.getTypeName())) {// 添加款式
							d1 = true;
							final RelativeLayout detailLayout = (RelativeLayout) LayoutInflater
									.from(this).inflate(
											R.layout.select_package_item, null);
							// The view id is set to the type's index in dm's types, though the
							// click handler reaches its type through the captured final variable,
							// not through this id.
							detailLayout.setId(i);
							final TextView detailNameTv = (TextView) detailLayout
									.findViewById(R.id.detail_name_tv);
							detailNameTv.setText(type.getTypeDesc());// 款式名称
							// Preselects free options by comparing the price's string form with
							// "0.0". Example: price 0 prints "0.0", so the option starts
							// highlighted and its take time counts; price 15 prints "15.0" and
							// stays grey until tapped. Preselected options thus always add 0 to
							// the price.
							if ("0.0".equals(type.getTypePrice() + "")) {
								detailNameTv
										.setBackgroundResource(R.drawable.head_btn);
								detailNameTv.setTextColor(Color
										.parseColor("#ffffff"));
								type.setSelected(true);
								// If reading the price throws, the row's price falls back to 0.
								try {
									detailPrice1 = type.getTypePrice();
								} catch (Exception e) {
									detailPrice1 = 0;
								}// 费用
								detailTakeTime1 = type.getTakeTime();
							}
							detailLayout
									.setOnClickListener(new View.OnClickListener() {//款式

												@Override
												public void onClick(View v) {
													// Row tap: grey every item in the row, including
													// "自然甲", clear the selected flag of every type with
													// the same name, mark only this type, then recompute
													// the price text, amount and length from all shared
													// fields.
													for (int i = 0; i < detail2ContentLayout
															.getChildCount(); i++) {
														((TextView) ((RelativeLayout) detail2ContentLayout
																.getChildAt(i))
																.getChildAt(0))
																.setBackgroundResource(R.drawable.head_btn_gone);
														((TextView) ((RelativeLayout) detail2ContentLayout
																.getChildAt(i))
																.getChildAt(0))
																.setTextColor(Color.parseColor("#999999"));
													}
													detailNameTv
															.setBackgroundResource(R.drawable.head_btn);
													detailNameTv
															.setTextColor(Color
																	.parseColor("#ffffff"));
													for (int i = 0; i < dm
															.getTypes().size(); i++) {
														if ("款式".equals(dm
																.getTypes()
																.get(i)
																.getTypeName())) {
															dm.getTypes()
																	.get(i)
																	.setSelected(
																			false);
														}
													}
													type.setSelected(true);
													try {
														detailPrice1 = type
																.getTypePrice();
													} catch (Exception e) {
														detailPrice1 = 0;
													}
													detailTakeTime1 = type
															.getTakeTime();
													if (pattern.getMemberPrice() == null) {
														priceTv.setText("¥"+ String.format("%.2f" ,(pattern.getPrice()
																+ detailPrice1
																+ detailPrice2
																+ detailPrice3
																+ detailPrice4 + stylePrice)));
													} else {
														priceTv.setText("¥"+ String.format("%.2f" ,(pattern.getMemberPrice()
																+ detailPrice1
																+ detailPrice2
																+ detailPrice3
																+ detailPrice4 + stylePrice)));
													}
													if (pattern.getMemberPrice() == null) {
														tabOrder.setAmount(pattern
																.getPrice()
																+ detailPrice1
																+ detailPrice2
																+ detailPrice3
																+ detailPrice4 + stylePrice);
													} else {
														tabOrder.setAmount(pattern
																.getMemberPrice()
																+ detailPrice1
																+ detailPrice2
																+ detailPrice3
																+ detailPrice4 + stylePrice);
													}
													dm.setTakeTime(currentTakeTime
															+ detailTakeTime1
															+ detailTakeTime2
															+ detailTakeTime3
															+ detailTakeTime4 
															+ styleTakeTime);
												}
											});
							detail2ContentLayout.addView(detailLayout);
						} else if ("加固".equals(type.getTypeName())) {// 加固
							d2 = true;
							final RelativeLayout detailLayout = (RelativeLayout) LayoutInflater
									.from(this).inflate(
											R.layout.select_package_item, null);
							detailLayout.setId(i);
							final TextView detailNameTv = (TextView) detailLayout
									.findViewById(R.id.detail_name_tv);
							detailNameTv.setText(type.getTypeDesc());// 加固名称
							if ("0.0".equals(type.getTypePrice() + "")) {
								detailNameTv
										.setBackgroundResource(R.drawable.head_btn);
								detailNameTv.setTextColor(Color
										.parseColor("#ffffff"));
								type.setSelected(true);
								try {
									detailPrice2 = type.getTypePrice();
								} catch (Exception e) {
									detailPrice2 = 0;
								}// 费用
								detailTakeTime2 = type.getTakeTime();
							}
							detailLayout
									.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													// Resets only detail3ContentLayout, so choices in
													// the other rows keep their highlight and prices.
													for (int i = 0; i < detail3ContentLayout
															.getChildCount(); i++) {
														((TextView) ((RelativeLayout) detail3ContentLayout
																.getChildAt(i))
																.getChildAt(0))
																.setBackgroundResource(R.drawable.head_btn_gone);
														((TextView) ((RelativeLayout) detail3ContentLayout
																.getChildAt(i))
																.getChildAt(0))
																.setTextColor(Color.parseColor("#999999"));
													}
													detailNameTv
															.setBackgroundResource(R.drawable.head_btn);
													detailNameTv
															.setTextColor(Color
																	.parseColor("#ffffff"));
													for (int i = 0; i < dm
															.getTypes().size(); i++) {
														if ("加固".equals(dm
																.getTypes()
																.get(i)
																.getTypeName())) {
															dm.getTypes()
																	.get(i)
																	.setSelected(
																			false);
														}
													}
													type.setSelected(true);
													try {
														detailPrice2 = type
																.getTypePrice();
													} catch (Exception e) {
														detailPrice2 = 0;
													}
													detailTakeTime2 = type
															.getTakeTime();
													if (pattern.getMemberPrice() == null) {
														priceTv.setText("¥"+ String.format("%.2f" ,(pattern.getPrice()
																+ detailPrice1
																+ detailPrice2
																+ detailPrice3
																+ detailPrice4 + stylePrice)));
													} else {
														priceTv.setText("¥"+ String.format("%.2f" ,(pattern.getMemberPrice()
																+ detailPrice1
																+ detailPrice2
																+ detailPrice3
																+ detailPrice4 + stylePrice)));
													}
													if (pattern.getMemberPrice() == null) {
														tabOrder.setAmount(pattern
																.getPrice()
																+ detailPrice1
																+ detailPrice2
																+ detailPrice3
																+ detailPrice4 + stylePrice);
													} else {
														tabOrder.setAmount(pattern
																.getMemberPrice()
																+ detailPrice1
																+ detailPrice2
																+ detailPrice3
																+ detailPrice4 + stylePrice);
													}
													dm.setTakeTime(currentTakeTime
															+ detailTakeTime1
															+ detailTakeTime2
															+ detailTakeTime3
															+ detailTakeTime4 
															+ styleTakeTime);
												}
											});
							detail3ContentLayout.addView(detailLayout);
						} else if ("卸甲".equals(type.getTypeName())) {
							d3 = true;
							final RelativeLayout detailLayout = (RelativeLayout) LayoutInflater
									.from(this).inflate(
											R.layout.select_package_item, null);
							detailLayout.setId(i);
							final TextView detailNameTv = (TextView) detailLayout
									.findViewById(R.id.detail_name_tv);
							detailNameTv.setText(type.getTypeDesc());
							if ("0.0".equals(type.getTypePrice() + "")) {
								detailNameTv
										.setBackgroundResource(R.drawable.head_btn);
								detailNameTv.setTextColor(Color
										.parseColor("#ffffff"));
								type.setSelected(true);
								try {
									detailPrice3 = type.getTypePrice();
								} catch (Exception e) {
									detailPrice3 = 0;
								}
								detailTakeTime3 = type.getTakeTime();
							}
							detailLayout
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											for (int i = 0; i < detail4ContentLayout
													.getChildCount(); i++) {
												((TextView) ((RelativeLayout) detail4ContentLayout
														.getChildAt(i))
														.getChildAt(0))
														.setBackgroundResource(R.drawable.head_btn_gone);
												((TextView) ((RelativeLayout) detail4ContentLayout
														.getChildAt(i))
														.getChildAt(0))
														.setTextColor(Color
																.parseColor("#999999"));
											}
											detailNameTv
													.setBackgroundResource(R.drawable.head_btn);
											detailNameTv
													.setTextColor(Color
															.parseColor("#ffffff"));
											// Clears only "卸甲" types, so selections made in other
											// rows survive this tap.
											for (int i = 0; i < dm.getTypes()
													.size(); i++) {
												if ("卸甲".equals(dm.getTypes()
														.get(i).getTypeName())) {
													dm.getTypes().get(i)
															.setSelected(false);
												}
											}
											type.setSelected(true);
											try {
												detailPrice3 = type
														.getTypePrice();
											} catch (Exception e) {
												detailPrice3 = 0;
											}
											detailTakeTime3 = type
													.getTakeTime();
											if (pattern.getMemberPrice() == null) {
												priceTv.setText("¥"+ String.format("%.2f" ,(pattern.getPrice()
														+ detailPrice1
														+ detailPrice2
														+ detailPrice3
														+ detailPrice4 + stylePrice)));
											} else {
												priceTv.setText("¥"+ String.format("%.2f" ,(pattern.getMemberPrice()
														+ detailPrice1
														+ detailPrice2
														+ detailPrice3
														+ detailPrice4 + stylePrice)));
											}
											if (pattern.getMemberPrice() == null) {
												tabOrder.setAmount(pattern
														.getPrice()
														+ detailPrice1
														+ detailPrice2
														+ detailPrice3
														+ detailPrice4 + stylePrice);
											} else {
												tabOrder.setAmount(pattern
														.getMemberPrice()
														+ detailPrice1
														+ detailPrice2
														+ detailPrice3
														+ detailPrice4 + stylePrice);
											}
											dm.setTakeTime(currentTakeTime
													+ detailTakeTime1
													+ detailTakeTime2
													+ detailTakeTime3
													+ detailTakeTime4 
													+ styleTakeTime);
										}
									});
							detail4ContentLayout.addView(detailLayout);
						} else if ("护理".equals(type.getTypeName())) {
							d4 = true;
							final RelativeLayout detailLayout = (RelativeLayout) LayoutInflater
									.from(this).inflate(
											R.layout.select_package_item, null);
							detailLayout.setId(i);
							final TextView detailNameTv = (TextView) detailLayout
									.findViewById(R.id.detail_name_tv);
							detailNameTv.setText(type.getTypeDesc());
							if ("0.0".equals(type.getTypePrice() + "")) {
								detailNameTv
										.setBackgroundResource(R.drawable.head_btn);
								detailNameTv.setTextColor(Color
										.parseColor("#ffffff"));
								type.setSelected(true);
								try {
									detailPrice4 = type.getTypePrice();
								} catch (Exception e) {
									detailPrice4 = 0;
								}
								detailTakeTime4 = type.getTakeTime();
							}
							detailLayout
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											for (int i = 0; i < detail5ContentLayout
													.getChildCount(); i++) {
												((TextView) ((RelativeLayout) detail5ContentLayout
														.getChildAt(i))
														.getChildAt(0))
														.setBackgroundResource(R.drawable.head_btn_gone);
												((TextView) ((RelativeLayout) detail5ContentLayout
														.getChildAt(i))
														.getChildAt(0))
														.setTextColor(Color
																.parseColor("#999999"));
											}
											detailNameTv
													.setBackgroundResource(R.drawable.head_btn);
											detailNameTv
													.setTextColor(Color
															.parseColor("#ffffff"));
											// Clears only "护理" types, so selections made in other
											// rows survive this tap.
											for (int i = 0; i < dm.getTypes()
													.size(); i++) {
												if ("护理".equals(dm.getTypes()
														.get(i).getTypeName())) {
													dm.getTypes().get(i)
															.setSelected(false);
												}
											}
											type.setSelected(true);
											try {
												detailPrice4 = type
														.getTypePrice();
											} catch (Exception e) {
												detailPrice4 = 0;
											}
											detailTakeTime4 = type
													.getTakeTime();
											if (pattern.getMemberPrice() == null) {
												priceTv.setText("¥"+ String.format("%.2f" ,(pattern.getPrice()
														+ detailPrice1
														+ detailPrice2
														+ detailPrice3
														+ detailPrice4 + stylePrice)));
											} else {
												priceTv.setText("¥"+ String.format("%.2f" ,(pattern.getMemberPrice()
														+ detailPrice1
														+ detailPrice2
														+ detailPrice3
														+ detailPrice4 + stylePrice)));
											}
											if (pattern.getMemberPrice() == null) {
												tabOrder.setAmount(pattern
														.getPrice()
														+ detailPrice1
														+ detailPrice2
														+ detailPrice3
														+ detailPrice4 + stylePrice);
											} else {
												tabOrder.setAmount(pattern
														.getMemberPrice()
														+ detailPrice1
														+ detailPrice2
														+ detailPrice3
														+ detailPrice4 + stylePrice);
											}
											dm.setTakeTime(currentTakeTime
													+ detailTakeTime1
													+ detailTakeTime2
													+ detailTakeTime3
													+ detailTakeTime4 
													+ styleTakeTime);
										}
									});
							detail5ContentLayout.addView(detailLayout);
						}
					}
				}
				// the preselected add-ons count in the service length, as a tap counts them
				dm.setTakeTime(currentTakeTime + detailTakeTime1 + detailTakeTime2 + detailTakeTime3 + detailTakeTime4 + styleTakeTime);
				// The "(不可选)" labels change only the row titles; the rows themselves stay, empty
				// except for "自然甲" in the detail2 row.
				if (!d1) {
					TextView detail2_tv = (TextView) findViewById(R.id.detail2_tv);
					detail2_tv.setText("款式(不可选)");
				}
				if (!d2) {
					TextView detail3_tv = (TextView) findViewById(R.id.detail3_tv);
					detail3_tv.setText("加固(不可选)");
				}
				if (!d3) {
					TextView detail4_tv = (TextView) findViewById(R.id.detail4_tv);
					detail4_tv.setText("卸甲(不可选)");
				}
				if (!d4) {
					TextView detail5_tv = (TextView) findViewById(R.id.detail5_tv);
					detail5_tv.setText("护理(不可选)");
				}
				// 有无色区：是/否，默认为否
				for (int i = 0; i < 2; i++) {
					// Item 0 is "是" and item 1 is "否"; the index stored as the view id picks the
					// colour value in the click handler.
					final RelativeLayout detailLayout = (RelativeLayout) LayoutInflater.from(this)
							.inflate(R.layout.select_package_item, null);
					detailLayout.setId(i);
					final TextView detailNameTv = (TextView) detailLayout.findViewById(R.id.detail_name_tv);
					if (i == 0) {
						detailNameTv.setText("是");
					} else if (i == 1) {
						detailNameTv.setBackgroundResource(R.drawable.head_btn);
						detailNameTv.setTextColor(Color.parseColor("#ffffff"));
						detailNameTv.setText("否");
					}
					// Runs on both passes, so the order starts with colour "N", matching the
					// highlighted "否" item.
					tabOrder.setColor("N");
					detailLayout.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Greys both items before highlighting the tapped one, so
									// exactly one colour choice is highlighted after any tap.
									for (int i = 0; i < detail6ContentLayout.getChildCount(); i++) {
										((TextView) ((RelativeLayout) detail6ContentLayout.getChildAt(i)).getChildAt(0)).setBackgroundResource(R.drawable.head_btn_gone);
										((TextView) ((RelativeLayout) detail6ContentLayout.getChildAt(i)).getChildAt(0)).setTextColor(Color.parseColor("#999999"));
									}
									detailNameTv.setBackgroundResource(R.drawable.head_btn);
									detailNameTv.setTextColor(Color.parseColor("#ffffff"));
									// Id 0 ("是") sets colour "Y" and id 1 ("否") sets "N"; price
									// and length do not change.
									if (detailLayout.getId() == 0) {
										tabOrder.setColor("Y");
									} else if (detailLayout.getId() == 1) {
										tabOrder.setColor("N");
									}
								}
							});
					detail6ContentLayout.addView(detailLayout);
				}
			}
		} catch (CloneNotSupportedException e) {
		}
		}
		// Back arrow closes this screen, leaving the order as it was passed in by the previous
		// screen's intent.
		backIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectPackageActivity.this.finish();
			}
		});
		// Any EXIT_TO_HOME broadcast closes this screen, whatever choices are pending; registered
		// below and unregistered in onDestroy.
		exitToHomeReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				SelectPackageActivity.this.finish();
			}
		};
		exitToHomeFilter = new IntentFilter(BaseActivity.EXIT_TO_HOME);
		registerReceiver(exitToHomeReceiver, exitToHomeFilter);
	}
	/**
	 * Only delegates to the default back behaviour, which finishes the screen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	};
	

	/**
	 * Overrides the BaseActivity hook with an empty body, so business results delivered here are
	 * ignored.
	 */
	@Override
	public void excute(BusinessEntity businessEntity) {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static handle only if it still points here, so destroying an older instance
		// does not null out a newer one.
		if (selectPackageActivity == this) {
			selectPackageActivity = null;
		}
		// Both fields are set only at the end of onCreate; if onCreate stopped earlier, for
		// example with no tabOrder extra, they stay null and nothing is unregistered.
		if (exitToHomeReceiver != null && exitToHomeFilter != null) {
			unregisterReceiver(exitToHomeReceiver);
		}
	}
}
