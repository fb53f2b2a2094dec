/*
 * Shows one service pattern from the incoming order, loads its full details from the server, and
 * lets the user collect or uncollect it, make a wish, or start a booking. onCreate reads the
 * order, decides the body-service layout, binds views and click listeners, and sends the detail
 * query. The reply comes back through excute, which stores `pattern`, copies its fields into
 * `tabOrder` and fills the page. The star, wish and booking actions test `pattern` or `IsWish`, so
 * they do nothing until that reply has arrived. Booking either scans a QR code first
 * (onActivityResult, then validation, then excute) or opens the next screen directly.
 */
package com.bririvan.userService;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.OtherUtil;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictPro;
import com.mq.db.module.TabCollectBean;
import com.mq.db.module.TabCollectPattern;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabQr;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BoutiqueDetailActivity extends BaseActivity {
	private ImageView headBgIv, backIv, starIv, memberIv, wishIv;
	private TextView nameTv, wishTv, priceTv, numTv, descTv, timeTv, baoTv,
			saveDayNumTv, evaluationNumTv, shopPriceTv, memberPriceTv,
			evaluationTitleTv;
	private Button addToDoorBt, addToShopBt;
	private Bitmap tmpBitmap;
	private SpannableString msp;
	private TabOrder tabOrder;
	private TabManicurePattern pattern;
	private Handler handler;
	/**
	 * IsWish and PatternId are copied from the fetched pattern in excute. `code` holds the scanned
	 * QR text, which is forwarded to SelectPackageActivity once the server accepts it.
	 */
	private String IsWish, PatternId, MaterialId, code;
	private IntentFilter exitToHomeFilter;
	private BroadcastReceiver exitToHomeReceiver;
	private LinearLayout detailLayout, peopleLayout, effectLayout,
			projectImgLayout;
	private TextView detailTitleTv, peopleTitleTv, peopleTv, effectTv,
			effectTitleTv, bodyDescTv;
	/**
	 * True when the intent asks for it or the pattern's type id is in a fixed set. It switches the
	 * layout to the service-project sections, and it makes booking go to AppointmentActivity with
	 * the amount filled in.
	 */
	private boolean isBody;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this instance, so
	 * destroying an older screen does not clear a newer one.
	 */
	private static BoutiqueDetailActivity boutiqueDetailActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned first, so getInstance returns this screen from the very start of creation.
		boutiqueDetailActivity = this;
		super.onCreate(savedInstanceState);
		TcpClient.sendMsg("ping");
		// The caller's order travels as the serializable extra "tabOrder". excute and the booking
		// handlers mutate it, then pass it on to the next screens.
		tabOrder = (TabOrder) getIntent().getSerializableExtra("tabOrder");
		isBody = getIntent().getBooleanExtra("isBody", false);
		System.out.println(gson.toJson(tabOrder));
		// Any exception here, such as a null type id, is swallowed and isBody keeps the intent's
		// value. For example, type id "B" forces isBody true even when the extra was false.
		try {
			if (tabOrder.getPattern() != null) {
				if (tabOrder.getPattern().getTypeId().equals("A")
						|| tabOrder.getPattern().getTypeId().equals("B")
						|| tabOrder.getPattern().getTypeId().equals("C")
						|| tabOrder.getPattern().getTypeId().equals("3")
						|| tabOrder.getPattern().getTypeId().equals("4")
						|| tabOrder.getPattern().getTypeId().equals("5")
						|| tabOrder.getPattern().getTypeId().equals("D")) {
					isBody = true;
				}
			}
		} catch (Exception e) {
		}
		setContentView(R.layout.boutique_detail);
		headBgIv = (ImageView) findViewById(R.id.head_bg_iv);
		addToDoorBt = (Button) findViewById(R.id.add_to_door_bt);
		addToShopBt = (Button) findViewById(R.id.add_to_shop_bt);
		backIv = (ImageView) findViewById(R.id.back_iv);
		starIv = (ImageView) findViewById(R.id.star_iv);
		nameTv = (TextView) findViewById(R.id.name_tv);
		wishTv = (TextView) findViewById(R.id.wish_tv);
		priceTv = (TextView) findViewById(R.id.price_tv);
		memberIv = (ImageView) findViewById(R.id.member_iv);
		memberPriceTv = (TextView) findViewById(R.id.member_price_tv);
		numTv = (TextView) findViewById(R.id.num_tv);
		descTv = (TextView) findViewById(R.id.desc_tv);
		shopPriceTv = (TextView) findViewById(R.id.shop_price_tv);
		timeTv = (TextView) findViewById(R.id.time_tv);
		saveDayNumTv = (TextView) findViewById(R.id.save_day_num_tv);
		evaluationNumTv = (TextView) findViewById(R.id.evaluation_num_tv);

		detailLayout = (LinearLayout) findViewById(R.id.detail_layout);
		detailTitleTv = (TextView) findViewById(R.id.detail_title_tv);
		peopleTv = (TextView) findViewById(R.id.people_tv);
		peopleTitleTv = (TextView) findViewById(R.id.people_title_tv);
		peopleLayout = (LinearLayout) findViewById(R.id.people_layout);
		effectTv = (TextView) findViewById(R.id.effect_tv);
		effectTitleTv = (TextView) findViewById(R.id.effect_title_tv);
		effectLayout = (LinearLayout) findViewById(R.id.effect_layout);
		bodyDescTv = (TextView) findViewById(R.id.body_desc_tv);
		wishIv = (ImageView) findViewById(R.id.wish_iv);
		baoTv = (TextView) findViewById(R.id.bao_tv);
		evaluationTitleTv = (TextView) findViewById(R.id.evaluation_title_tv);
		projectImgLayout = (LinearLayout) findViewById(R.id.project_img_layout);
		// Body mode hides the wish button, retitles the detail section and reveals the people,
		// effect, description and detail sections.
		if (isBody) {
			wishTv.setVisibility(View.GONE);
			detailTitleTv.setText("服务项目");
			peopleTv.setVisibility(View.VISIBLE);
			peopleTitleTv.setVisibility(View.VISIBLE);
			effectTv.setVisibility(View.VISIBLE);
			effectTitleTv.setVisibility(View.VISIBLE);
			bodyDescTv.setVisibility(View.VISIBLE);
			peopleLayout.setVisibility(View.VISIBLE);
			effectLayout.setVisibility(View.VISIBLE);
			detailLayout.setVisibility(View.VISIBLE);
		}
		// With no shop id (null or empty) only the door button remains, relabelled for immediate
		// booking. excute can also hide the shop button later for two specific shop ids.
		if (tabOrder.getShopId() == null || "".equals(tabOrder.getShopId())) {
			addToShopBt.setVisibility(View.GONE);
			addToDoorBt.setText("立即预约");
		}
		// handleMessage only calls super, so this handler acts on no messages.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

			}
		};

		// Finishes this screen when an EXIT_TO_HOME broadcast arrives. It is registered right
		// below and unregistered in onDestroy.
		exitToHomeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		exitToHomeFilter = new IntentFilter(EXIT_TO_HOME);
		registerReceiver(exitToHomeReceiver, exitToHomeFilter);
		// Makes the header image square, with the screen width on both sides.
		int width = ScreenSizeBean.getInstance().getScreenW();
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, width);
		headBgIv.setLayoutParams(params);
		// Sends the detail query with the pattern id, the stored user id (null when logged out)
		// and mark "316". excute handles "QueryPatternDetaildone" without checking the mark.
		BusinessSender.queryDiyPatternDetail(tabOrder.getPatternId(),
				sp.getString("UserId", null), "316");
		evaluationTitleTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BoutiqueDetailActivity.this,
						UserEvaluationActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("tabOrder", tabOrder);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		backIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BoutiqueDetailActivity.this.finish();
			}
		});
		starIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap is acted on only when OtherUtil.isFastClick returns false. A logged-out
				// user is sent to RegisterActivity instead.
				if (!OtherUtil.isFastClick()) {
					if (sp.getString("UserId", null) == null) {
						Intent intent = new Intent(
								BoutiqueDetailActivity.this,
								RegisterActivity.class);
						startActivity(intent);
					} else if (pattern != null
							&& "N".equals(pattern.getIsCollect())) {
						// Type ids "1" and "2" use collectPattern with mark 350. Every other type
						// uses collectCosmetologyPattern with mark 351. excute treats both replies
						// alike.
						if ("1".equals(pattern.getTypeId())
								|| "2".equals(pattern.getTypeId())) {
							TabCollectPattern tabCollectPattern = new TabCollectPattern();
							tabCollectPattern.setUserId(sp.getString("UserId",
									null));
							tabCollectPattern.setPatternId(PatternId);
							BusinessSender.collectPattern(tabCollectPattern,
									"350");
						} else {
							TabCollectPattern tabCollectPattern = new TabCollectPattern();
							tabCollectPattern.setUserId(sp.getString("UserId",
									null));
							tabCollectPattern.setPatternId(PatternId);
							BusinessSender.collectCosmetologyPattern(
									tabCollectPattern, "351");
						}
					} else if (pattern != null
							&& "Y".equals(pattern.getIsCollect())) {
						// The uncollect request carries state "0" and mark 412. Its reply arrives
						// as "CollectPatterndone" with that mark.
						if (PatternId != null) {
							TabCollectBean bean = new TabCollectBean();
							bean.setUserId(sp.getString("UserId", null));
							bean.setState("0");
							bean.setEntityId(PatternId);
							BusinessSender.deleteCollect(bean, "412");
						}
					}
				}
			}
		});
		wishTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!OtherUtil.isFastClick()) {
					if (sp.getString("UserId", null) == null) {
						Intent intent = new Intent(
								BoutiqueDetailActivity.this,
								RegisterActivity.class);
						startActivity(intent);
					} else if ("N".equals(IsWish)
							&& !"已许愿".equals(wishTv.getText().toString())) {
						if (PatternId != null) {
							// This local order shadows the field, so wishing leaves the booking
							// order untouched.
							TabOrder tabOrder = new TabOrder();
							tabOrder.setUserId(sp.getString("UserId", null));
							tabOrder.setPatternId(PatternId);
							tabOrder.setMaterialid(MaterialId);
							BusinessSender.makeWishOrder(tabOrder, "365");
						}
					}
				}
			}
		});
		// Both booking buttons show the same confirmation dialog. The shop button differs only by
		// adding the "addToShop" extra on the direct path; the QR path adds nothing.
		addToShopBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(
						BoutiqueDetailActivity.this);
				b.setTitle("是否立即预约");
				b.setPositiveButton("是",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Does nothing if the detail reply has not arrived yet, because
								// pattern is still null. A logged-out user is sent to
								// RegisterActivity.
								if (pattern != null && tabOrder != null) {
									System.out.println("pattern.getIsNeedCode() : "+pattern.getIsNeedCode());
									if (sp.getString("UserId", null) != null) {
										// When isNeedCode is "Y", the QR scanner opens with
										// request code 1. Booking then continues in
										// onActivityResult and excute.
										if ("Y".equals(pattern.getIsNeedCode())) {
											Intent intent = new Intent();
											intent.setClass(
													BoutiqueDetailActivity.this,
													MipcaActivityCapture.class);
											startActivityForResult(intent, 1);
										} else {
											Intent intent = new Intent();
											// Body services book through AppointmentActivity, with
											// the amount set to the member price when there is
											// one, otherwise the price. Example: price 199 and
											// member price 159 give an amount of 159. Other
											// services go to SelectPackageActivity without setting
											// an amount.
											if (isBody) {
												intent.setClass(
														BoutiqueDetailActivity.this,
														AppointmentActivity.class);

												if (pattern.getMemberPrice() == null) {
													tabOrder.setAmount(pattern
															.getPrice());
												} else {
													tabOrder.setAmount(pattern
															.getMemberPrice());
												}

											} else {
												intent.setClass(
														BoutiqueDetailActivity.this,
														SelectPackageActivity.class);
											}
											Bundle bundle = new Bundle();
											bundle.putSerializable("tabOrder",
													tabOrder);
											intent.putExtras(bundle);
											intent.putExtra("addToShop",
													"addToShop");
											startActivity(intent);
										}
									} else {
										Intent intent = new Intent(
												BoutiqueDetailActivity.this,
												RegisterActivity.class);
										startActivity(intent);
									}
								}
							}
						});
				b.setNegativeButton("否", null);
				b.show();
			}
		});
		addToDoorBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(
						BoutiqueDetailActivity.this);
				b.setTitle("是否立即预约");
				b.setPositiveButton("是",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Same flow as the shop button, except without the "addToShop"
								// extra.
								if (pattern != null && tabOrder != null) {
									System.out.println("pattern.getIsNeedCode() : "+pattern.getIsNeedCode());
									if (sp.getString("UserId", null) != null) {
										if ("Y".equals(pattern.getIsNeedCode())) {
											Intent intent = new Intent();
											intent.setClass(
													BoutiqueDetailActivity.this,
													MipcaActivityCapture.class);
											startActivityForResult(intent, 1);
										} else {
											Intent intent = new Intent();
											if (isBody) {
												intent.setClass(
														BoutiqueDetailActivity.this,
														AppointmentActivity.class);

												if (pattern.getMemberPrice() == null) {
													tabOrder.setAmount(pattern
															.getPrice());
												} else {
													tabOrder.setAmount(pattern
															.getMemberPrice());
												}

											} else {
												intent.setClass(
														BoutiqueDetailActivity.this,
														SelectPackageActivity.class);
											}
											Bundle bundle = new Bundle();
											bundle.putSerializable("tabOrder",
													tabOrder);
											intent.putExtras(bundle);
											startActivity(intent);
										}
									} else {
										Intent intent = new Intent(
												BoutiqueDetailActivity.this,
												RegisterActivity.class);
										startActivity(intent);
									}
								}
							}
						});
				b.setNegativeButton("否", null);
				b.show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Acts only on request code 1 with RESULT_OK. It keeps the scanned "result" string in `code`
	 * and sends it for validation with mark 372. A cancelled scan does nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				System.out.println("data : " + data.getStringExtra("result"));
				code = data.getStringExtra("result");
				TabQr tabQr = new TabQr();
				tabQr.setCode(code);
				BusinessSender.validQrCode(tabQr, "372");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null before the first onCreate and after the tracked instance is destroyed.
	 */
	public static BoutiqueDetailActivity getInstance() {
		return boutiqueDetailActivity;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (boutiqueDetailActivity == this) {
			boutiqueDetailActivity = null;
		}
		// Both values are set in onCreate before any user action, so after a normal creation the
		// receiver is unregistered here.
		if (exitToHomeReceiver != null && exitToHomeFilter != null) {
			unregisterReceiver(exitToHomeReceiver);
		}
		if (tmpBitmap != null) {
			if (!tmpBitmap.isRecycled()) {
				tmpBitmap.recycle();
				tmpBitmap = null;
			}
		}
		System.gc();
	}

	/**
	 * Dispatches server replies by code and mark through two separate if-chains. The first handles
	 * the detail reply and collect marks 350/351. The second handles the wish reply, QR validation
	 * and uncollect mark 412. The uncollect reply shares the code "CollectPatterndone", but its
	 * mark matches no first-chain branch, so it reaches the second chain.
	 */
	@Override
	public void excute(final BusinessEntity entity) {
		if (entity.getCode().equals("QueryPatternDetaildone")) {
			// Only the first JSON string in the reply is parsed into the pattern.
			pattern = gson.fromJson(entity.getJsons().get(0),
					TabManicurePattern.class);
			// An incoming order with suit time -1 (a session of a bought box) forces the fetched
			// pattern to suit time -1, price 0 and no member price, so the shown price and every
			// amount taken from the pattern are 0.
			if (tabOrder.getPattern() != null) {
				if (tabOrder.getPattern().getSuitTime() != null) {
					if (tabOrder.getPattern().getSuitTime() == -1) {
						pattern.setSuitTime(-1);
						pattern.setPrice(0.0f);
						pattern.setMemberPrice(null);
					}
				}
			}
			// These two shop ids hide the shop button even when the order has a shop id.
			if (pattern.getShopId() != null) {
				if (pattern.getShopId().equals("SHOPG150513085632001")
						|| pattern.getShopId().equals("SHOPG150525094449731")
						) {
					addToShopBt.setVisibility(View.GONE);
				}
			}
			// Copies the fetched pattern, type, user, pattern id, shop and address into the order
			// that the booking screens receive.
			tabOrder.setPattern(pattern);
			tabOrder.setType(pattern.getType());
			tabOrder.setUserId(sp.getString("UserId", null));
			tabOrder.setPatternId(pattern.getPatternId());
			tabOrder.setShopId(pattern.getShopId());
			tabOrder.setAddress(pattern.getShopAddress());
			// The image size is the screen width capped at 400. For example, a 1080-pixel screen
			// requests a 400×400 image, and a 360-pixel screen requests 360×360.
			int width = ScreenSizeBean.getInstance().getScreenW();
			if (width > 400) {
				width = 400;
			}
			Picasso.with(this)
					.load("http://img.cdn.example/"
							+ Uri.encode((pattern.getImageUrl() + "@" + width
									+ "w_" + width + "h_1e|0-0-" + width + "-"
									+ width + "a.jpg")))
					.placeholder(R.drawable.bg_pic).into(headBgIv);
			nameTv.setText(pattern.getPatternName());
			numTv.setText(pattern.getOrders() + "人做过");
			if ("Y".equals(pattern.getIsCollect())) {
				starIv.setImageResource(R.drawable.star2);
			}
			PatternId = pattern.getPatternId();
			IsWish = pattern.getIsWished();
			// Type ids "1" and "2" show the wish button. Any other type hides it and, when the
			// pattern's type (not type id) is "3", shows wishIv and baoTv instead.
			if ("1".equals(tabOrder.getPattern().getTypeId())) {
				wishTv.setVisibility(View.VISIBLE);
			} else if ("2".equals(tabOrder.getPattern().getTypeId())) {
				wishTv.setVisibility(View.VISIBLE);
			} else {
				wishTv.setVisibility(View.GONE);
				if (tabOrder != null) {
					if ("3".equals(tabOrder.getPattern().getType())) {
						wishIv.setVisibility(View.VISIBLE);
						baoTv.setVisibility(View.VISIBLE);
					}
				}
			}
			if ("Y".equals(IsWish)) {
				wishTv.setText("已许愿");
				wishTv.setBackgroundResource(R.drawable.wish2);
			}
			// The big price is the member price when present, otherwise the price. intValue drops
			// the fraction, so 159.9 shows as ¥159.
			if (pattern.getMemberPrice() == null) {
				memberPriceTv.setText("¥" + pattern.getPrice().intValue());
			} else {
				memberPriceTv
						.setText("¥" + pattern.getMemberPrice().intValue());
			}
			shopPriceTv.setText("店面价:" + "¥"
					+ pattern.getOriginalprice().intValue());
			// The regular price is struck through only when both prices exist and their integer
			// parts differ. Price 199.0 with member price 159.0 shows a struck "¥199". Prices
			// 199.5 and 199.2 both truncate to 199, so priceTv keeps its layout text.
			if (pattern.getMemberPrice() != null && pattern.getPrice() != null
					&& pattern.getMemberPrice().intValue() != pattern.getPrice()
							.intValue()) {
				String tmp = "¥" + pattern.getPrice().intValue();
				msp = new SpannableString(tmp);
				msp.setSpan(new StrikethroughSpan(), 0, tmp.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				priceTv.setText(msp);
			}
			Picasso.with(this)
					.load("http://img.cdn.example/"
							+ Uri.encode(pattern.getMemberImg() + "_pl.png"))
					.into(memberIv);
			descTv.setText(pattern.getDescription());
			timeTv.setText("耗时:" + pattern.getTakeTime() + "分");
			// The label depends on the stored TypeId preference, which defaults to "1". Values "1"
			// and "3" give a keep-days label and "2" gives a suggested-cycle label. Any other
			// value leaves the layout text.
			if ("1".equals(sp.getString("TypeId", "1"))
					|| "3".equals(sp.getString("TypeId", "1"))) {
				saveDayNumTv.setText("保持天数:" + pattern.getKeepday() + "天");
			} else if ("2".equals(sp.getString("TypeId", "1"))) {
				saveDayNumTv.setText("建议周期:" + pattern.getKeepday() + "天");
			}
			evaluationNumTv.setText(pattern.getCommentCount() + "条");
			peopleTv.setText(pattern.getPeople());
			effectTv.setText(pattern.getCurativeEffect());
			// A single material whose content is the placeholder text is shown as that text alone.
			// Otherwise each material becomes a numbered line of name then content, e.g. two
			// materials A/X and B/Y give "1.AX\n2.BY\n". A null or empty list leaves the view
			// unchanged.
			if (pattern.getMaterials() != null
					&& pattern.getMaterials().size() == 1
					&& "暂无描述".equals(pattern.getMaterials().get(0)
							.getContent())) {
				bodyDescTv.setText("暂无描述");
			} else {
				if (pattern.getMaterials() != null
						&& pattern.getMaterials().size() > 0) {
					StringBuffer stbu = new StringBuffer();
					for (int i = 0; i < pattern.getMaterials().size(); i++) {
						stbu.append((i + 1)
								+ "."
								+ pattern.getMaterials().get(i)
										.getMaterialName()
								+ pattern.getMaterials().get(i).getContent()
								+ "\n");
					}
					bodyDescTv.setText(stbu.toString());
				}
			}
			if (tabOrder != null) {
				// Pushes the pattern's keep days and take time into the order's material, so later
				// screens see the fetched values.
				if (tabOrder.getMaterial() != null) {
					tabOrder.getMaterial().setKeepDay(pattern.getKeepday());
					tabOrder.getMaterial().setTakeTime(pattern.getTakeTime());
				}
			}

			// Each project entry gets an inflated thumbnail. The image view's id is set to the
			// entry's index, and the click handler uses that id to look up the entry's URL for
			// InformationActivity.
			final List<DictPro> dpList = pattern.getProList();
			if (dpList != null && dpList.size() > 0) {
				for (int i = 0; i < dpList.size(); i++) {
					try {
						RelativeLayout layout = (RelativeLayout) LayoutInflater
								.from(this).inflate(
										R.layout.order_detail_evaluation_img_item,
										null);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						// Margins are 10 raw pixels on every side.
						params.leftMargin = 10;
						params.topMargin = 10;
						params.rightMargin = 10;
						params.bottomMargin = 10;
						final ImageView projectImgIv = (ImageView) layout
								.findViewById(R.id.evaluation_content_img_iv);
						projectImgIv.setId(i);
						projectImgIv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										BoutiqueDetailActivity.this,
										InformationActivity.class);
								intent.putExtra("isInfo", 12);
								intent.putExtra("project", dpList.get(
										projectImgIv.getId()).getProUrl());
								startActivity(intent);
							}
						});
						projectImgIv.setLayoutParams(params);
						projectImgLayout.addView(layout);
						// The thumbnail side is the screen width divided by 3.2, capped at 400. A
						// 1080-pixel screen gives 337.5, which truncates to 337.
						int headWH = (int) (ScreenSizeBean.getInstance()
								.getScreenW() / 3.2f);
						if (headWH > 400) {
							headWH = 400;
						}
						Picasso.with(this)
								.load("http://img.cdn.example/"
										+ Uri.encode(dpList.get(i).getProImg()
												+ "@" + headWH + "w_" + headWH
												+ "h_1e|0-0-" + headWH + "-"
												+ headWH + "a.jpg"))
								.placeholder(R.drawable.bg_pic)
								.into(projectImgIv);
					} catch (Exception e) {
						// A failure for one entry is printed, and the loop moves on to the next
						// entry.
						e.printStackTrace();
					}
				}

			}
		} else if (entity.getCode().equals("CollectPatterndone")
				&& entity.getMark().equals("350")) {
			// Marks 350 and 351 both end here. The star fills and isCollect becomes "Y", so the
			// next star tap sends an uncollect.
			starIv.setImageResource(R.drawable.star2);
			pattern.setIsCollect("Y");
			toastUtils.makeText("收藏成功");
		} else if (entity.getCode().equals("CollectPatterndone")
				&& entity.getMark().equals("351")) {
			starIv.setImageResource(R.drawable.star2);
			pattern.setIsCollect("Y");
			toastUtils.makeText("收藏成功");
		}
		if (entity.getCode().equals("MakeWishOrderdone")
				&& entity.getMark().equals("365")) {
			// Only the label and background change; IsWish keeps its old value.
			wishTv.setText("已许愿");
			wishTv.setBackgroundResource(R.drawable.wish2);
		} else if (entity.getCode().equals("ValidQrCodedone")
				&& entity.getMark().equals("372")) {
			// A valid QR code continues booking in SelectPackageActivity, passing the order and
			// the scanned code.
			Intent intent = new Intent(BoutiqueDetailActivity.this,
					SelectPackageActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("tabOrder", tabOrder);
			intent.putExtras(bundle2);
			intent.putExtra("code", code);
			startActivity(intent);
		} else if (entity.getCode().equals("ValidQrCodeerror")
				&& entity.getMark().equals("372")) {
			toastUtils.makeText("二维码错误请重新扫描");
		} else if (entity.getCode().equals("CollectPatterndone")
				&& entity.getMark().equals("412")) {
			// Reverses the collect state, so the next star tap sends a collect again.
			starIv.setImageResource(R.drawable.star1);
			pattern.setIsCollect("N");
			toastUtils.makeText("取消收藏成功");
		}

	}
}
