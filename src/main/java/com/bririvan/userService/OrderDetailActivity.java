/*
 * Shows one order's details and lets the customer cancel it or phone the other party. onCreate
 * reads the order id from the intent, binds the views and asks BusinessSender for the order. The
 * reply comes back through excute under the code QueryOrderDetaildone, which stores it in the
 * static tabOrder and fills the screen from it. The delete dialog's requests and their replies
 * also go through BusinessSender and excute, and they depend on tabOrder having been loaded first.
 * A static reference to the live instance is exposed through getInstance and cleared in onDestroy.
 */
package com.bririvan.userService;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.ImgTool;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictMaterial;
import com.mq.db.module.DictMaterialType;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabUser;
import com.mq.db.module.TabUserCoupon;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;
import com.bririvan.userService.util.OtherUtil;

/**订单详情*/
public class OrderDetailActivity extends BaseActivity{
	/**
	 * Read from the intent extra orderId. When it is null, no query is sent and the cancel
	 * dialog's confirm button does nothing.
	 */
	private String orderId;//订单编号
	private ImageView backIv;//返回图标
	private ImageView deleteIv;//删除
	private ImageView headBgIv;//头部bg
	private TextView nameTv;//款式名称
	private ImageView userHeadIv;//用户头像
	private ImageView styleImgIv;//款式图片
	private ImageView userPhoneIv;//拨打用户电话
	private TextView usernameTv;//用户昵称
	private TextView styleNameTv;//样式名称
	private ImageView orderStatuImgIv;//订单状态图片
	private TextView orderStatuNameTv;//订单状态名称
	private TextView orderNumTv;//订单编号
	private TextView shopNameTv;//店铺名称
	private TextView orderPriceTv;//订单价格
	private TextView orderDiscountTv;//折扣
	private ImageView serverTimeImgIv;//订单时间图标
	private TextView serverTimeServerTv;//服务时间
	private TextView serverTimeFinishTv;//完成时间
	private ImageView evaluationTitleImgIv;//评论标题图标
	private TextView evaluationTitleNameTv;//评论标题名称
	private TextView evaluationNumTimeTv;//守时数
	private TextView evaluationNumAttitudeTv;//态度数
	private TextView evaluationNumSkillTv;//技能数
	private TextView evaluationContentTv;//评论内容
	private LinearLayout evaluationContentImgLayout;//评论内容图片layout
	private ImageView manicureEvaluationTitleImgIv;//美甲师评价标题图标
	private ImageView manicureHeadIv;//美甲师用户头像
	private ImageView manicurePhoneIv;//拨打美甲师电话
	private TextView manicureEvaluationTitleNameTv;//评价标题名称
	private TextView manicureNameTv;//美甲师名字
	private TextView manicureOrderTv;//美甲师接单数
	private RatingBar rb;//美甲师评星
	private Handler handler;
	private LinearLayout imgBigLayout;//大图展示
	private ImageView imgIv;//大图
	private Bitmap tmpBitmap;
	/**
	 * Both phone numbers are copied from the usernames of the customer and the employee in excute,
	 * then dialled by the two call dialogs.
	 */
	private String userPhone;//用户电话
	private String manicurePhone;//美甲师电话
	/**
	 * Image URLs parsed from the customer's comment. Each thumbnail view's id is its index here,
	 * and the click handler reads this field at click time, so it sees whatever list the latest
	 * reply stored.
	 */
	private List<String> list;
	private static OrderDetailActivity orderDetailActivity;
	/**
	 * Public and static, so it outlives this screen and is shared by every instance. Each
	 * QueryOrderDetaildone reply replaces it, and the cancel paths read it.
	 */
	public static TabOrder tabOrder;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a static field so getInstance can return this screen. It is cleared when this
		// instance is destroyed.
		orderDetailActivity=this;
		TcpClient.sendMsg("ping");
		orderId=getIntent().getStringExtra("orderId");
		setContentView(R.layout.order_detail);
		backIv=(ImageView) findViewById(R.id.back_iv);
		deleteIv=(ImageView) findViewById(R.id.delete_iv);
		headBgIv=(ImageView) findViewById(R.id.head_bg_iv);
		nameTv=(TextView) findViewById(R.id.name_tv);
		userHeadIv=(ImageView) findViewById(R.id.user_head_iv);
		styleImgIv=(ImageView) findViewById(R.id.style_img_iv);
		userPhoneIv=(ImageView) findViewById(R.id.user_phone_iv);
		usernameTv=(TextView) findViewById(R.id.user_name_tv);
		styleNameTv=(TextView) findViewById(R.id.style_name_tv);
		orderStatuImgIv=(ImageView) findViewById(R.id.order_statu_img_iv);
		orderStatuNameTv=(TextView) findViewById(R.id.order_statu_name_tv);
		orderPriceTv=(TextView) findViewById(R.id.order_price_tv);
		orderDiscountTv=(TextView) findViewById(R.id.order_discount_tv);
		serverTimeImgIv=(ImageView)findViewById(R.id.server_time_img_iv);
		serverTimeServerTv=(TextView) findViewById(R.id.server_time_server_tv);
		serverTimeFinishTv=(TextView) findViewById(R.id.server_time_finish_tv);
		evaluationTitleImgIv=(ImageView) findViewById(R.id.evaluation_title_img_iv);
		evaluationTitleNameTv=(TextView) findViewById(R.id.evaluation_title_name_tv);
		evaluationNumTimeTv=(TextView) findViewById(R.id.evaluation_num_time_tv);
		evaluationNumAttitudeTv=(TextView) findViewById(R.id.evaluation_num_attitude_tv);
		evaluationNumSkillTv=(TextView) findViewById(R.id.evaluation_num_skill_tv);
		evaluationContentTv=(TextView) findViewById(R.id.evaluation_content_tv);
		manicureEvaluationTitleImgIv=(ImageView) findViewById(R.id.manicure_evaluation_title_img_iv);
		manicureHeadIv=(ImageView) findViewById(R.id.manicure_head_iv);
		manicurePhoneIv=(ImageView) findViewById(R.id.manicure_phone_iv);
		manicureEvaluationTitleNameTv=(TextView) findViewById(R.id.manicure_evaluation_title_name_tv);
		manicureNameTv=(TextView) findViewById(R.id.manicure_name_tv);
		manicureOrderTv=(TextView) findViewById(R.id.manicure_order_tv);
		rb=(RatingBar) findViewById(R.id.rb);
		orderNumTv=(TextView) findViewById(R.id.order_num_tv);
		shopNameTv=(TextView) findViewById(R.id.shop_name_tv);
		evaluationContentImgLayout=(LinearLayout) findViewById(R.id.evaluation_content_img_layout);
		imgBigLayout=(LinearLayout) findViewById(R.id.img_big_layout);
		imgIv=(ImageView) findViewById(R.id.img_iv);
		
		//设置头部bg局的大小和屏幕一样大
		int width=ScreenSizeBean.getInstance().getScreenW();
		// Width is used for both sides, so the header becomes a square one screen wide, matching
		// the square image that excute requests for it.
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(width, width);
		headBgIv.setLayoutParams(params);

		// The reply is handled later in excute, which writes straight into the views, so the view
		// lookups above must already be done.
		if (orderId!=null) {
			BusinessSender.queryOrderDetail(orderId, null);
		}
		
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
			
		};
		
		backIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		deleteIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder b=new AlertDialog.Builder(OrderDetailActivity.this);
				b.setTitle("取消订单");
				b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Acts only once the loaded order matches the id this screen was opened
						// with. Before the reply arrives, tabOrder may be null or still hold
						// another order.
						if (orderId==null||tabOrder==null||!orderId.equals(String.valueOf(tabOrder.getOrderId()))) {
							return;
						}
						// Without an assigned employee, the order is cancelled as an assignment
						// tagged with mark 369, which excute's CancelAssignOrderdone branch
						// requires. Otherwise the full cancel is sent with shop and employee ids
						// and is answered by CancelUndoneOrderdone or CancelUndoneOrdererror.
						if (tabOrder.getEmployeeId()==null) {
							TabOrder to=new TabOrder();
							to.setOrderId(tabOrder.getOrderId());
							BusinessSender.cancelAssignOrder(to,"369");
						}else {
							BusinessSender.cancelOrder(tabOrder.getOrderId(),tabOrder.getShopId(), tabOrder.getEmployeeId(), null);
						}
					}
				});
				b.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				b.show();
			}
		});
		
		userPhoneIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder b=new AlertDialog.Builder(OrderDetailActivity.this);
				b.setTitle("联系顾客");
				b.setMessage("点击“确定”会给顾客拨打电话。");
				b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dials directly with ACTION_CALL, which needs the call-phone permission.
						// userPhone is set only after the detail reply arrives.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:"+userPhone));
						startActivity(intent);
					}
				});
				b.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				b.show();
			}
		});
		
		manicurePhoneIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder b=new AlertDialog.Builder(OrderDetailActivity.this);
				b.setTitle("催美甲师");
				b.setMessage("点击“确定”会给美甲师拨打电话。");
				b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:"+manicurePhone));
						startActivity(intent);
					}
				});
				b.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				b.show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the bitmap once and drops the reference, so a later pass skips it.
		if (tmpBitmap!=null&&!tmpBitmap.isRecycled()) {
			tmpBitmap.recycle();
			tmpBitmap=null;
		}
		// Clears the static only if it still points here, so a newer instance that has already
		// registered itself is not wiped.
		if (orderDetailActivity==this) {
			orderDetailActivity=null;
		}
		System.gc();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Returns the instance stored in onCreate, or null once it has been destroyed and no newer one
	 * exists.
	 */
	public static OrderDetailActivity getInstance() {
		return orderDetailActivity;
	}
	
	@Override
	public void excute(BusinessEntity entity) {
		// Replies are dispatched on their code string, and a code that matches no branch is
		// ignored.
		if (entity.getCode().equals("QueryOrderDetaildone")) {
			// Only the first JSON string of the reply is parsed.
			tabOrder=gson.fromJson(entity.getJsons().get(0), TabOrder.class);
			// Status letters map to labels: F and S to confirmed, W to awaiting evaluation, D, A
			// and R to submitted, O and K to completed, P to unpaid. All but R and P hide the
			// delete button, and an unknown letter leaves the label as laid out.
			if ("F".equals(tabOrder.getStatus())||"S".equals(tabOrder.getStatus())) {
				orderStatuNameTv.setText("状态：已确认");
				deleteIv.setVisibility(View.GONE);
				//直接跳转到待服务详情
				if (getIntent().getBooleanExtra("isNotifi", false)) {
					Intent intent=new Intent(this, HaveOrdersActivity.class);
					intent.putExtra("status", tabOrder.getStatus());
					Bundle bundle=new Bundle();
					bundle.putSerializable("tabOrder", tabOrder);
					intent.putExtras(bundle);
					Bundle bundle2=new Bundle();
					bundle2.putSerializable("pattern", tabOrder.getPattern());
					intent.putExtras(bundle2);
					startActivity(intent);
					// finish does not return, so the rest of this method still fills the views of
					// the closing screen.
					finish();
				}
			}else if ("W".equals(tabOrder.getStatus())) {
				orderStatuNameTv.setText("状态：待评价");
				deleteIv.setVisibility(View.GONE);
				//直接跳转到待评价详情
				if (getIntent().getBooleanExtra("isNotifi", false)) {
					Intent intent=new Intent(this, EvaluationActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("tabOrder", tabOrder);
					intent.putExtras(bundle);
					Bundle bundle2=new Bundle();
					bundle2.putSerializable("pattern",tabOrder.getPattern());
					intent.putExtras(bundle2);
					startActivity(intent);
					finish();
				}
			}else if ("D".equals(tabOrder.getStatus())) {
				orderStatuNameTv.setText("状态：已提交");
				deleteIv.setVisibility(View.GONE);
			}else if ("A".equals(tabOrder.getStatus())) {
				orderStatuNameTv.setText("状态：已提交");
				deleteIv.setVisibility(View.GONE);
			}else if ("O".equals(tabOrder.getStatus())||"K".equals(tabOrder.getStatus())) {
				orderStatuNameTv.setText("状态：已完成");
				deleteIv.setVisibility(View.GONE);
			}else if ("R".equals(tabOrder.getStatus())) {
				orderStatuNameTv.setText("状态：已提交");
			}else if ("P".equals(tabOrder.getStatus())) {
				orderStatuNameTv.setText("状态：未支付");
			}
			TabManicurePattern pattern=tabOrder.getPattern();
			
			nameTv.setText(pattern.getPatternName());
			/**填充头部图片*/
			int width=ScreenSizeBean.getInstance().getScreenW();
			// The image path is followed by a size suffix built from the screen width, and the
			// whole string is URL-encoded. On a 1080 px screen, 1080 appears four times in the
			// suffix; a null path becomes the text null through String.valueOf.
			StringBuilder mUrl=new StringBuilder("http://img.cdn.example/").append(Uri.encode(new StringBuilder(String.valueOf(pattern.getImageUrl())).append("@").append(width).append("w_").append(width).append("h_1e|0-0-").append(width).append("-").append(width).append("a.jpg").toString()));
			Picasso.with(this).load(mUrl.toString()).placeholder(R.drawable.bg_pic)//加载图片之前设置的图片
			.into(headBgIv);
			/**填充美甲款式*/
			try {
				DictMaterial material=tabOrder.getMaterial();
				// Joins the type descriptions with " + " and then trims the trailing separator:
				// types A, B and C give "A + B + C + ", then "A + B + C". Exactly three types get
				// the natural-nail prefix, and no types leave an empty string. A null material or
				// type list throws NullPointerException, which is caught and leaves the style text
				// unchanged.
				StringBuffer stbu=new StringBuffer();
				int count=0;
				for (DictMaterialType type : material.getTypes()) {
					stbu.append(type.getTypeDesc());
					stbu.append(" + ");
					count++;
				}
				if (stbu.toString().length()>0) {
					stbu.delete(stbu.toString().length()-3, stbu.toString().length());
				}
				if (count==3) {
					styleNameTv.setText("自然甲 + "+stbu.toString());
				}else {
					styleNameTv.setText(stbu.toString());
				}
			} catch (NullPointerException e) {
				//未选择美甲样式
			}
			/**订单编号*/
			orderNumTv.setText("订单编号："+tabOrder.getOrderId());
			/**应付价格*/
			orderPriceTv.setText("应付价格："+tabOrder.getRealPrice()+"元");
			/**优惠券*/
			try {
				// A null coupon makes the getter call throw, and the catch shows the no-coupon
				// text instead.
				TabUserCoupon coupon=tabOrder.getCoupon();
				orderDiscountTv.setText("优惠券："+coupon.getCouponAmount()+"元 "+coupon.getCouponName());
			} catch (NullPointerException e) {
				//未使用优惠券
				orderDiscountTv.setText("未使用优惠券");
			}
			/**服务时间 年月日*/
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
			serverTimeServerTv.setText("服务时间："+sdf.format(tabOrder.getOrderDate()));
			/**完成时间*/
			try {
				// Any exception while formatting the finish date falls back to the not-finished
				// text.
				serverTimeFinishTv.setText("完成时间："+sdf.format(tabOrder.getFinishDate()));
			} catch (Exception e) {
				//未完成
				serverTimeFinishTv.setText("完成时间："+"未完成");
			}
			/**用户详情*/
			TabUser user=tabOrder.getUser();
			// Without a usable nickname, the first 7 characters of the username plus "****" are
			// shown; a shorter username is shown whole.
			if (user.getNickname()==null||"".equals(user.getNickname().trim())) {
				usernameTv.setText(OtherUtil.maskUsername(user.getUsername()));
			}else {
				usernameTv.setText(user.getNickname());
			}
			StringBuilder url;
			// The username doubles as the customer's phone number for the call dialog.
			userPhone=user.getUsername();
			/**填充头部头像*/
			width=ScreenSizeBean.getInstance().getScreenW();
			// The avatar edge is the screen width divided by 5.5, capped at 400: 1080 gives 196,
			// and the suffix also carries half of it, 98. A 2400 px screen gives 436, which is
			// capped to 400.
			int widthUser=(int)(width/5.5f);
			if (widthUser>400) {
				widthUser=400;
			}
			url=new StringBuilder("http://img.cdn.example/").append(Uri.encode(new StringBuilder(String.valueOf(user.getHeadimgurl())).append("@").append(widthUser).append("w_").append(widthUser).append("h_1e|0-0-").append(widthUser).append("-").append(widthUser).append("a|").append(widthUser/2).append("-0ci.png").toString()));
			Picasso.with(this).load(url.toString()).placeholder(R.drawable.bg_pic)//加载图片之前设置的图片
			.into(userHeadIv);
			/**用户评论*/
			if ("Y".equalsIgnoreCase(tabOrder.getIscustomercomment())) {
				evaluationNumTimeTv.setText("守时："+tabOrder.getUserComment().getPunctual());
				evaluationNumAttitudeTv.setText("态度："+tabOrder.getUserComment().getCommunication());
				evaluationNumSkillTv.setText("技能："+tabOrder.getUserComment().getProfession());
				evaluationContentTv.setText(ImgTool.removeImg(tabOrder.getUserComment().getContent()));
				// The comment text is shown with its images removed, and the image URLs are pulled
				// from the same content into list.
				list=ImgTool.loadImgUrl(tabOrder.getUserComment().getContent());
				for (int i = 0; i < list.size(); i++) {
					try {
						RelativeLayout layout=(RelativeLayout) LayoutInflater.from(this).inflate(R.layout.order_detail_evaluation_img_item, null);
						LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.rightMargin=10;
						layout.setLayoutParams(params);
						final ImageView evaluationContentImgIv=(ImageView) layout.findViewById(R.id.evaluation_content_img_iv);
						//view id 作为图片在 list 中的下标
						evaluationContentImgIv.setId(i);
						evaluationContentImgIv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								imgBigLayout.setVisibility(View.VISIBLE);
								/**设置大图*/
								int width=ScreenSizeBean.getInstance().getScreenW();
								// Opens the full-screen overlay with the image found at this
								// view's id in list, sized to the screen width. Tapping the big
								// image hides the overlay and clears the image.
								StringBuilder mUrl=new StringBuilder("http://img.cdn.example/").append(Uri.encode(new StringBuilder(String.valueOf(list.get(evaluationContentImgIv.getId()))).append("@").append(width).append("w_").append(width).append("h_1e|0-0-").append(width).append("-").append(width).append("a.jpg").toString()));
								Picasso.with(OrderDetailActivity.this).load(mUrl.toString()).placeholder(R.drawable.bg_pic)//加载图片之前设置的图片
								.into(imgIv);
								imgIv.setOnClickListener(new View.OnClickListener() {//点击图片
									public void onClick(View v) {
										imgBigLayout.setVisibility(View.GONE);
										imgIv.setImageBitmap(null);
									}
								});
							}
						});
						evaluationContentImgLayout.addView(layout);
						/**填充美甲图片*/
						width=ScreenSizeBean.getInstance().getScreenW();
						// Thumbnails are the screen width divided by 3.2, capped at 400, so 1080
						// gives 337. The URL is parsed again from the comment content with the
						// same index rather than read from list.
						int imgW=(int)(width/3.2f);
						if (imgW>400) {
							imgW=400;
						}
						mUrl=new StringBuilder("http://img.cdn.example/").append(Uri.encode(new StringBuilder(String.valueOf(ImgTool.loadImgUrl(tabOrder.getUserComment().getContent()).get(i))).append("@").append(imgW).append("w_").append(imgW).append("h_1e|0-0-").append(imgW).append("-").append(imgW).append("a.jpg").toString()));
						Picasso.with(this).load(mUrl.toString()).placeholder(R.drawable.bg_pic)//加载图片之前设置的图片
						.into(evaluationContentImgIv);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else {//用户未评论
				evaluationNumTimeTv.setVisibility(View.GONE);
				evaluationNumAttitudeTv.setVisibility(View.GONE);
				evaluationNumSkillTv.setVisibility(View.GONE);
				evaluationContentTv.setText("用户尚未评价");
				evaluationContentImgLayout.setVisibility(View.GONE);
			}
			/**美甲师详情*/
			if (tabOrder.getEmployee()==null||tabOrder.getEmployee().getUser()==null||tabOrder.getEmployee().getUser()==null) {//店铺尚未指派工作人员
				manicureOrderTv.setText("店铺尚未指派工作人员");
				manicurePhoneIv.setVisibility(View.GONE);
				manicureNameTv.setVisibility(View.GONE);
			}else {
				if (tabOrder.getEmployee().getUser().getNickname()==null||"".equals(tabOrder.getEmployee().getUser().getNickname().trim())) {
					// Uses the same masking rule as the customer name above.
					manicureNameTv.setText(OtherUtil.maskUsername(tabOrder.getEmployee().getUser().getUsername()));
				}else {
					manicureNameTv.setText(tabOrder.getEmployee().getUser().getNickname());
				}
				// The employee's username is the number the employee call dialog dials.
				manicurePhone=tabOrder.getEmployee().getUser().getUsername();
				manicureOrderTv.setText("接单数："+tabOrder.getEmployee().getOrderAmount());
				/**填充美甲师头像*/
				width=ScreenSizeBean.getInstance().getScreenW();
				widthUser=(int)(width/5.5f);
				if (widthUser>400) {
					widthUser=400;
				}
				url=new StringBuilder("http://img.cdn.example/").append(Uri.encode(new StringBuilder(String.valueOf(tabOrder.getEmployee().getUser().getHeadimgurl())).append("@").append(widthUser).append("w_").append(widthUser).append("h_1e|0-0-").append(widthUser).append("-").append(widthUser).append("a|").append(widthUser/2).append("-0ci.png").toString()));
				Picasso.with(this).load(url.toString()).placeholder(R.drawable.bg_pic)//加载图片之前设置的图片
				.into(manicureHeadIv);
				// The star rating is set only when the employee-comment flag equals Y, ignoring
				// case; otherwise the bar keeps its layout value.
				if ("Y".equalsIgnoreCase(tabOrder.getIsemployeecommnet())) {
					rb.setRating(tabOrder.getEmployeeComment().getRank());
				}
			}
			/**店铺详情*/
			if (tabOrder.getShop()!=null&&tabOrder.getShop().getShopName()!=null) {
				shopNameTv.setText(tabOrder.getShop().getShopName()+"\t店铺");
			}
		}else if (entity.getCode().equals("CancelUndoneOrderdone")) {
			// Broadcasts FLUSH_ORDER_ACTIVITY so order lists listening for it can reload, then
			// shows a toast and closes.
			Intent intent=new Intent(BaseActivity.FLUSH_ORDER_ACTIVITY);
			sendBroadcast(intent);
			toastUtils.makeText("取消订单成功");
			finish();
		}else if (entity.getCode().equals("CancelAssignOrderdone")&&entity.getMark().equals("369")) {
			toastUtils.makeText("取消订单成功");
			finish();
		}else if (entity.getCode().equals("CancelUndoneOrdererror")) {
			// A failed full cancel is retried as an assignment cancel for the same order, and its
			// reply then reaches the branch above.
			TabOrder to=new TabOrder();
			to.setOrderId(tabOrder.getOrderId());
			BusinessSender.cancelAssignOrder(to,"369");
		}
	}
}
