/*
 * Lists manicure patterns in care_item rows with an image, name, description, member price, a
 * struck-through regular price and a badge, and turns a tap on the booking button into an order.
 * The tap builds a TabOrder in the shared tabOrder field and asks for confirmation. After
 * confirmation, a user without a stored UserId is sent to RegisterActivity. Otherwise the amount
 * is filled in and the code either opens AppointmentActivity or, for patterns that need a code,
 * starts the scanner. For scanned patterns the host must pass the scan result to scanned and then
 * the validation reply to validQrCode, which finish the booking with the same tabOrder and code
 * fields.
 */
package com.bririvan.userService.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvan.userService.AppointmentActivity;
import com.bririvan.userService.BoutiqueActivity;
import com.bririvan.userService.MipcaActivityCapture;
import com.bririvan.userService.R;
import com.bririvan.userService.RegisterActivity;
import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.business.BusinessSender;
import com.bririvan.userService.util.utilChild.ToastUtils;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictMaterial;
import com.mq.db.module.DictMaterialType;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabQr;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航至选择美甲款（匠心美甲）adapter
 */
public class CareAdapter extends BaseAdapter {

	private Context context;
	private List<TabManicurePattern> list;
	private LayoutInflater inflater;
	private Handler handler;
	private SharedPreferences sp;
	/**
	 * tabOrder is shared by the booking tap, scanned and validQrCode. A second booking tap before
	 * the code is validated replaces the order that the code will be attached to.
	 */
	private TabOrder tabOrder, diyTabOrder;
	/**
	 * Holds the code from the last successful scan. scanned stores it and validQrCode reads it.
	 */
	private String code;

	public CareAdapter(Context context, List<TabManicurePattern> list,
			SharedPreferences sp) {
		this.context = context;
		this.list = list;
		this.sp = sp;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Item itemCache;
		if (convertView == null) {
			itemCache = new Item();
			convertView = inflater.inflate(R.layout.care_item, null);

			// 图片
			itemCache.imgIv = (ImageView) convertView.findViewById(R.id.img_iv);
			itemCache.wishIv = (ImageView) convertView
					.findViewById(R.id.wish_iv);

			// 美甲名称
			itemCache.itemnameTv = (TextView) convertView
					.findViewById(R.id.itemname_tv);
			// 细节
			itemCache.contentTv = (TextView) convertView
					.findViewById(R.id.content_tv);
			// 原价
			itemCache.priceTv = (TextView) convertView
					.findViewById(R.id.price_tv);
			// 预约按钮
			itemCache.numTv = (TextView) convertView.findViewById(R.id.num_tv);
			// 会员价
			itemCache.memberPriceTv = (TextView) convertView
					.findViewById(R.id.member_price_tv);

			convertView.setTag(itemCache);
		} else {
			itemCache = (Item) convertView.getTag();
		}

		int width = ScreenSizeBean.getInstance().getScreenW();
		// 减去布局的间距和图片间距和（两边边框）
		int blank = 20;
		// The side is 35% of the screen width minus 20 px, truncated. A 1080 px screen gives 378 -
		// 20 = 358; a 1440 px screen gives 504 - 20 = 484, which the request caps at 400.
		int wh = (int) (width * 0.35f - blank);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(wh, wh);

		itemCache.imgIv.setLayoutParams(rp);
		if (wh > 400) {
			wh = 400;
		}
		Picasso.with(context)
				.load("http://img.shop.example/"
						+ Uri.encode(list.get(position).getImageUrl() + "@"
								+ wh + "w_" + wh + "h_1e|15-2ci|0-0-" + wh + "-"
								+ wh + "a" + ".jpg")).placeholder(R.drawable.bg_pic)
				.into(itemCache.imgIv);
		itemCache.itemnameTv.setText(list.get(position).getPatternName());

		// 会员价为空或者为0时显示0
		if (list.get(position).getMemberPrice() == null
				|| list.get(position).getMemberPrice().floatValue() == 0

		) {
			itemCache.memberPriceTv.setText("¥" + 0);
		} else {
			// The member price is shown as its integer part, so 29.9 appears as ¥29.
			String memberPrice = "¥" + list.get(position).getMemberPrice()
					.intValue();
			itemCache.memberPriceTv.setText(memberPrice);
		}
		// 会员价和普通售价都不为空且不相等时，才显示划线的普通售价
		if (list.get(position).getMemberPrice() == null
				|| list.get(position).getPrice() == null
				|| (list.get(position).getMemberPrice().intValue() == list
						.get(position).getPrice().intValue())
		) {
			// The comparison uses integer parts. A member price of 29.9 against a price of 29.5
			// hides the regular price, while 88 against 128 shows ¥88 next to a struck ¥128.
			itemCache.priceTv.setText("");
		} else {
			// 普通售价没有赋值||普通价格为0的话
			if (list.get(position).getPrice() == null
					|| list.get(position).getPrice().floatValue() == 0) {
				String str = "¥" + 0;
				SpannableString msp = new SpannableString(str);
				// The strikethrough covers the whole string, from 0 to its length, including the
				// currency sign.
				msp.setSpan(new StrikethroughSpan(), 0, str.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				itemCache.priceTv.setText(msp);
			} else {
				String str = "¥" + list.get(position).getPrice().intValue();
				SpannableString msp = new SpannableString(str);
				msp.setSpan(new StrikethroughSpan(), 0, str.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				itemCache.priceTv.setText(msp);

			}

		}

		itemCache.numTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (BoutiqueActivity.isCanClickList) {
					try {

						// The position is captured at bind time, so this check guards against the
						// list shrinking before the tap. Any tap while isCanClickList is false
						// does nothing.
						if (list.size() > position) {
							tabOrder = new TabOrder();
							/**
							 * 如果有material 说明是指定的材料。需要记住。
							 */
							if (list.get(position).getMaterials() != null
									&& list.get(position).getMaterials()
											.size() > 0) {
								DictMaterial dm = new DictMaterial();
								// Only the first material is used. It is cloned and then keeps
								// only the types whose count is above 0: counts of 2, 0 and 1 keep
								// the first and third types. If cloning throws, the catch below
								// swallows the exception and the tap shows no dialog.
								dm = list.get(position).getMaterials().get(0).clone();
								List<DictMaterialType> types = new ArrayList<DictMaterialType>();
								for (DictMaterialType type : dm.getTypes()) {
									if (type.getCount() > 0) {
										types.add(type);
									}
								}
								dm.setTypes(types);
								tabOrder.setMaterial(dm);
								// 否则，就说明没有指定的材料。
							} else if (list.get(position).getMaterials() == null
									&& tabOrder.getMaterial() == null) {
								DictMaterial dm = new DictMaterial();
								dm.setTakeTime(list.get(position)
										.getTakeTime());
								tabOrder.setMaterial(dm);
							}
							tabOrder.setType(list.get(position).getType());
							tabOrder.setPattern(list.get(position));
							tabOrder.setUserId(sp.getString("UserId", null));
							tabOrder.setPatternId(list.get(position)
									.getPatternId());
							tabOrder.setShopId(list.get(position).getShopId());
							System.out.println("isNeedCode : "
									+ list.get(position).getIsNeedCode());
							// The order is fully built before the dialog appears. Choosing 否 only
							// closes the dialog and leaves tabOrder as it was built.
							AlertDialog.Builder b = new AlertDialog.Builder(
									context);
							b.setTitle("是否立即预约");
							b.setPositiveButton("是",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											System.out.println("pattern.getIsNeedCode() : "
													+ list.get(position)
															.getIsNeedCode());
											// The login check runs when 是 is pressed, not when the
											// row is tapped, so the UserId stored at that moment
											// decides; the order keeps the user id read at tap
											// time.
											if (sp.getString("UserId", null) != null) {

												// 如果会员价有就用会员价
												if (list.get(position)
														.getMemberPrice() != null
														&& list.get(
																position)
																.getMemberPrice().floatValue() != 0) {
													tabOrder.setAmount(list
															.get(position)
															.getMemberPrice().floatValue());
													// 否则用原价
												} else {
													// A member price that is null or 0 with a price of
													// 128 gives 128. If both prices are null, the amount
													// is 0.
													tabOrder.setAmount(list
															.get(position)
															.getPrice() == null ? 0 : list
															.get(position)
															.getPrice().floatValue());
												}
												// 判断是否该方案需要码后才能
												// 就把二维码扫描界面显示
												if ("Y".equals(list
														.get(position)
														.getIsNeedCode())) {
													// 弹出二维码扫描界面
													Intent intent2 = new Intent();
													// The cast requires the adapter to have been built
													// with an Activity as its context. Request code 1 is
													// the code that scanned checks for.
													intent2.setClass(context,
															MipcaActivityCapture.class);
													((Activity) context)
															.startActivityForResult(
																	intent2, 1);
												} else {
													// Patterns whose isNeedCode is anything other than
													// "Y", including null, are booked directly.
													Intent intent = new Intent();
													intent.setClass(context,
															AppointmentActivity.class);
													Bundle bundle = null;
													bundle = new Bundle();
													bundle.putSerializable(
															"tabOrder",
															tabOrder);
													intent.putExtras(bundle);
													context.startActivity(intent);
												}
											} else {
												Intent intent = new Intent(
														context,
														RegisterActivity.class);
												context.startActivity(intent);
											}

										}
									});
							b.setNegativeButton("否", null);
							b.show();

						}
					} catch (CloneNotSupportedException e) {}
				}
			}
		});

		// The description is set after the listener, on every bind.
		itemCache.contentTv.setText(list.get(position).getDescription());

		// Any iswish value other than "N", including null, shows the badge.
		if ("N".equals(list.get(position).getIswish())) {
			itemCache.wishIv.setVisibility(View.GONE);
		} else {
			itemCache.wishIv.setVisibility(View.VISIBLE);
		}

		// A mark image overrides a hidden badge. Without a mark, any pending mark load left from
		// the recycled row is cancelled before the default wish drawable is set, and the
		// visibility stays as iswish set it.
		if (list.get(position).getMarkImg() != null) {
			itemCache.wishIv.setVisibility(View.VISIBLE);
			Picasso.with(context)
					.load("http://img.shop.example/"
							+ Uri.encode(list.get(position).getMarkImg() + "@"
									+ 62 + "w_" + 62 + "h.png"))
					.into(itemCache.wishIv);
		} else {
			Picasso.with(context).cancelRequest(itemCache.wishIv);
			itemCache.wishIv.setImageResource(R.drawable.wish);
		}

		return convertView;
	}

	/**
	 * The host's onActivityResult hands on the scanner's result (request 1); the code is checked
	 * under the host's mark.
	 */
	public void scanned(int requestCode, int resultCode, Intent data, String mark) {
		// Other request codes and a cancelled scan are ignored. On success, data must be non-null,
		// and the code is kept for validQrCode before the check is sent.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			code = data.getStringExtra("result");
			TabQr tabQr = new TabQr();
			tabQr.setCode(code);
			BusinessSender.validQrCode(tabQr, mark);
		}
	}

	/**
	 * The host hands on the ValidQrCode reply: an accepted code books the scanned row with it, as
	 * the row without a code books.
	 */
	public void validQrCode(BusinessEntity entity, ToastUtils toastUtils) {
		// Expects tabOrder to still hold the order from the booking tap that opened the scanner,
		// and the entity's code to be non-null. Any other reply code shows a rescan message and
		// leaves the order unbooked.
		if (entity.getCode().equals("ValidQrCodedone")) {
			tabOrder.setCode(code);
			Intent intent = new Intent(context, AppointmentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("tabOrder", tabOrder);
			intent.putExtras(bundle);
			context.startActivity(intent);
		} else {
			toastUtils.makeText("二维码错误请重新扫描");
		}
	}

	static final class Item {
		ImageView imgIv, wishIv;
		TextView itemnameTv, contentTv, priceTv, numTv, memberPriceTv;
	}
}
