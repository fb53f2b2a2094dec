/*
 * Runs the home screen: a title bar with the chosen circle name and the located city, an ad
 * carousel in a ViewPager with one dot per page, and four animated image buttons that open service
 * screens. Requests go out through BusinessSender, and replies come back through excute, where
 * they are matched by code and mark. An ads reply rebuilds the carousel pages and dots. A "418"
 * circle reply fills the city list, and a "419" home reply stores the serviceOpen string that the
 * button handlers later read from prefs. A background thread advances `position` every five
 * seconds and posts message 1 to the handler, which turns the pager on the main thread; onDestroy
 * stops that loop through isRun.
 */
package com.bririvan.userService;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvan.userService.bean.ScreenSizeBean;
import com.bririvan.userService.util.ConstUtil;
import com.bririvan.userService.util.GeoInfoListener;
import com.bririvan.userService.util.TcpClient;
import com.bririvan.userService.util.business.BusinessSender;
import com.bririvan.userService.view.WrapContentHeightViewPager;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictCircle;
import com.mq.db.module.TabAds;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on the sp, editor, gson and toastUtils fields of BaseActivity; excute is its callback,
 * and its code and mark checks match the requests sent from this class.
 */
public class MainActivity extends BaseActivity {

	/**
	 * Shared reference returned by getInstance; it is null before onCreate and after this
	 * instance's onDestroy.
	 */
	private static MainActivity mainActivity = null;

	private TextView titleCityTv;
	private TextView titleEndTv;
	private TextView cityLocationNameTv;
	private ImageView titleIv;
	private ImageView titleCityIv;
	/**
	 * Loop condition of the carousel thread started in onCreate; onDestroy sets it to false so the
	 * thread ends after its current sleep.
	 */
	private boolean isRun = true;
	private WrapContentHeightViewPager viewPager;
	private ImageView diyIb;
	private ImageView rankIb;
	private ImageView bouIb;
	private ImageView aroundIb;
	private LinearLayout pointLayout;

	/**
	 * Index of the carousel page being shown. The timer thread advances it, onPageSelected
	 * overwrites it after a user swipe, and the handler reads it for message 1.
	 */
	private int position;

	private MyPagerAdapter adapter;

	private Handler handler;

	private Button cityBt;

	private RelativeLayout cityLayout;

	private ListView cityLv;

	private DictCircle currentDictCircle;

	/**
	 * Parallel to tmpCity: index i in both lists is the same circle and the same ListView row,
	 * which is what onItemClick relies on.
	 */
	private ArrayList<DictCircle> city;
	
	private ArrayAdapter<String> cityAdapter;
	
	private ArrayList<String> tmpCity;
	
	private String typeId;
	
	private List<TabAds> abs;
	
	/**
	 * Pages of the carousel, read directly by MyPagerAdapter, so every change to this list must be
	 * followed by setAdapter or notifyDataSetChanged.
	 */
	private ArrayList<View> views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate so getInstance already returns this instance while the base
		// class initialises; onDestroy clears it again.
		mainActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		titleEndTv = (TextView) findViewById(R.id.title_end_tv);
		titleCityTv = (TextView) findViewById(R.id.title_city_tv);
		titleCityIv = (ImageView) findViewById(R.id.title_city_iv);
		titleIv = (ImageView) findViewById(R.id.title_iv);

		viewPager = (WrapContentHeightViewPager) findViewById(R.id.viewPager);
		diyIb = (ImageView) findViewById(R.id.diy_ib);
		rankIb = (ImageView) findViewById(R.id.rank_ib);
		bouIb = (ImageView) findViewById(R.id.bou_ib);
		aroundIb = (ImageView) findViewById(R.id.around_ib);
		pointLayout = (LinearLayout) findViewById(R.id.point_layout);
		cityBt = (Button) findViewById(R.id.city_bt);
		cityLv = (ListView) findViewById(R.id.city_lv);
		cityLayout = (RelativeLayout) findViewById(R.id.city_layout);
		cityLocationNameTv = (TextView) findViewById(R.id.city_location_name_tv);

		typeId = sp.getString("TypeId", null);
		titleIv.setVisibility(View.VISIBLE);
		titleIv.setImageResource(R.drawable.arrow);
		titleCityIv.setImageResource(R.drawable.title);
		titleEndTv.setVisibility(View.VISIBLE);
		titleEndTv.setBackgroundResource(R.drawable.phone_main);
		titleCityTv.setVisibility(View.VISIBLE);

		// Shows the city only when the geocoder's static result, its address detail and its city
		// are all non-null; otherwise a placeholder text stays until a location arrives.
		if (GeoInfoListener.rCodeResult != null
				&& GeoInfoListener.rCodeResult.getAddressDetail() != null
				&& GeoInfoListener.rCodeResult.getAddressDetail().city != null) {
			cityLocationNameTv
					.setText(GeoInfoListener.rCodeResult.getAddressDetail().city);
		} else {
			cityLocationNameTv.setText("正在定位");
		}
		// The title shows the circle name saved by the last city switch, or a fixed default name
		// when none has been saved yet.
		if (sp.getString("circleName", null) != null) {
			titleCityTv.setText(sp.getString("circleName", null));
		} else {
			titleCityTv.setText("哈尔滨");
		}

		// 客服电话
		titleEndTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // The positive button starts ACTION_CALL, which places the call directly and
				 // needs the call-phone permission; the negative button only closes the dialog.
				 AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this);
				 b.setTitle("联系我们");
				 b.setMessage("客服热线:4000000000");
				
				 b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				 @Override
				 public void onClick(DialogInterface dialog, int which) {
				 Intent intent = new Intent(Intent.ACTION_CALL,
				 Uri.parse("tel:4000000000"));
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

		titleCityTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The buttons and pager stay disabled until the "418" circle reply reaches excute,
				// which shows the list and enables them again.
				MainActivity.this.setEnable(false);
				cityBt.setVisibility(View.GONE);
				if (city != null) {
					city.clear();
				}
				// 换城市
				DictCircle circle = new DictCircle();
				// Asks for circles of type 2 with mark "418"; excute only handles a LoadCircledone
				// reply that carries this same mark.
				circle.setCircleType(2);
				BusinessSender.loadCircle(circle, "418");
			}
		});

		adapter = new MyPagerAdapter();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Highlights the dot at the selected index and records it in position, so the
				// timer continues from the page the user swiped to.
				for (int i = 0; i < pointLayout.getChildCount(); i++) {

					if (i == position) {// 选中
						((ImageView) pointLayout.getChildAt(i))
								.setImageResource(R.drawable.point_select);
						MainActivity.this.position = position;

					} else {// 未选中
						((ImageView) pointLayout.getChildAt(i))
								.setImageResource(R.drawable.point);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// 设置图片
		int width = ScreenSizeBean.getInstance().getScreenW();
		// The placeholder page is 43% of the screen width in height; for example, a width of 1080
		// gives 1080 × 0.43 = 464.4, which is truncated to 464.
		int height = (int) (width * 0.43F);

		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.ads);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,height);
		iv.setLayoutParams(params);
		
		// Until an ads reply arrives, the carousel has only this one placeholder page and no dots.
		views = new ArrayList<View>();
		views.add(iv);
		viewPager.setAdapter(adapter);

		// Created on the main thread during onCreate, so handleMessage runs there; message 0
		// applies a bitmap carried in an AbsItem, and message 1 turns the pager to position.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.what == 0) {

					AbsItem item = (AbsItem) msg.obj;
					if (item.isAbsSImg) {

						item.iv.setBackgroundDrawable(new BitmapDrawable(item.bitmap));
					} else {
						item.iv.setBackgroundDrawable(new BitmapDrawable(item.bitmap));
					}
					// Because getItemPosition returns POSITION_NONE, this call makes the pager
					// rebuild every page.
					adapter.notifyDataSetChanged();
				} else if (msg.what == 1) {
					// 图片自动变换
					viewPager.setCurrentItem(position);
					// Repeats the dot update from onPageSelected for the page chosen by the timer.
					for (int i = 0; i < pointLayout.getChildCount(); i++) {
						if (i == position) {// 选中
							((ImageView) pointLayout.getChildAt(i))
									.setImageResource(R.drawable.point_select);
						} else {// 未选中
							((ImageView) pointLayout.getChildAt(i))
									.setImageResource(R.drawable.point);
						}
					}
				}
			}
		};

		isRun = true;
		// Every five seconds moves position forward and wraps it around: with three pages it goes
		// 0→1→2→0, and with one page or none it stays at 0. An interrupt is only logged, and the
		// loop continues until isRun is false.
		new Thread() {
			@Override
			public void run() {

				while (isRun) {
					// 自动切换图片
					if (views != null) {
						if (position < views.size() - 1) {
							position = position + 1;
						} else {
							position = 0;
						}
						// The pager is turned through the handler, because views may only be
						// changed on the main thread.
						handler.sendEmptyMessage(1);
					}
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();

		// Each button plays main_login and then main_login_2 as an intro. Only the around button's
		// second stage has a listener that loads ads, so ads are requested once, after the intro
		// ends.
		Animation a = AnimationUtils.loadAnimation(this, R.anim.main_login);
		diyIb.startAnimation(a);

		// 监听动画执行完毕
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 开启第二个动画
				Animation a = AnimationUtils.loadAnimation(
						MainActivity.this, R.anim.main_login_2);
				diyIb.startAnimation(a);
			}
		});

		// rank
		a = AnimationUtils.loadAnimation(this, R.anim.main_login);
		rankIb.startAnimation(a);

		// 监听动画执行完毕
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 开启第二个动画
				Animation a = AnimationUtils.loadAnimation(
						MainActivity.this, R.anim.main_login_2);
				rankIb.startAnimation(a);
			}
		});

		// bou
		a = AnimationUtils.loadAnimation(this, R.anim.main_login);
		bouIb.startAnimation(a);
		// 监听动画执行完毕
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 开启第二个动画
				Animation a = AnimationUtils.loadAnimation(
						MainActivity.this, R.anim.main_login_2);
				bouIb.startAnimation(a);
			}
		});

		// around
		a = AnimationUtils.loadAnimation(this, R.anim.main_login);
		aroundIb.startAnimation(a);
		// 监听动画执行完毕
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 开启第二个动画
				Animation a = AnimationUtils.loadAnimation(
						MainActivity.this, R.anim.main_login_2);
				aroundIb.startAnimation(a);
				// 监听动画执行完毕
				a.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// 加载首页图片
						BusinessSender.loadADS(null);
					}
				});
			}
		});

		// 按钮事件
		// 自己动手
		diyIb.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Animation a = AnimationUtils.loadAnimation(
							MainActivity.this, R.anim.main_down);
					diyIb.startAnimation(a);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Animation a = AnimationUtils.loadAnimation(
							MainActivity.this, R.anim.main_up);
					diyIb.startAnimation(a);

					a.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {

							Animation a = AnimationUtils.loadAnimation(
									MainActivity.this, R.anim.main_up_2);
							diyIb.startAnimation(a);

							a.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(
										Animation animation) {
								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {

									// 判断停服与开启
									String serviceOpen = sp.getString(
											"serviceOpen", "");
									String[] spit = serviceOpen.split(",");
									if (spit != null && spit.length > 1) {
										boolean isCanOpen = false;
										for (int i = 0; i < spit.length; i++) {
											if (spit[i].equals("0")) {
												// 可以进
												isCanOpen = true;
												break;
											}
										}
										if (isCanOpen) {
											Intent intent = new Intent(
													MainActivity.this,
													DiyActivity.class);
											// This button needs service id "0" and passes "0" as
											// the button extra.
											intent.putExtra("button", "0");

											startActivity(intent);
										} else {
											// 不可进
											toastUtils.makeText("此地区还没有开通这项服务");
										}

									} else {
										if ("0".equals(serviceOpen)) {
											Intent intent = new Intent(
													MainActivity.this,
													DiyActivity.class);
											intent.putExtra("button", "0");
											startActivity(intent);
										} else {
											// 此地区暂没开通该项服务
											toastUtils.makeText("此地区还没有开通这项服务");
										}

									}

								}
							});

						}
					});
				}
				return true;
			}
		});
		
		// rank
		rankIb.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Animation a = AnimationUtils.loadAnimation(
							MainActivity.this, R.anim.main_down);
					rankIb.startAnimation(a);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Animation a = AnimationUtils.loadAnimation(
							MainActivity.this, R.anim.main_up);
					rankIb.startAnimation(a);

					a.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {

							Animation a = AnimationUtils.loadAnimation(
									MainActivity.this, R.anim.main_up_2);
							rankIb.startAnimation(a);

							a.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(
										Animation animation) {
								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {

									// Same check as for the diy button, but this one needs service
									// id "1"; it opens Diy3Activity with the button extra "2".
									String serviceOpen = sp.getString(
											"serviceOpen", "");
									String[] spit = serviceOpen.split(",");
									if (spit != null && spit.length > 1) {
										boolean isCanOpen = false;
										for (int i = 0; i < spit.length; i++) {
											if (spit[i].equals("1")) {
												// 可以进
												isCanOpen = true;
												break;
											}
										}
										if (isCanOpen) {
											Intent intent = new Intent(
													MainActivity.this,
													Diy3Activity.class);

											intent.putExtra("button", "2");
											startActivity(intent);
										} else {
											// 不可进
											toastUtils.makeText("此地区还没有开通这项服务");
										}

									} else {

										if ("1".equals(serviceOpen)) {
											Intent intent = new Intent(
													MainActivity.this,
													Diy3Activity.class);

											intent.putExtra("button", "2");
											startActivity(intent);
										} else {
											// 此地区暂没开通该项服务
											toastUtils.makeText("此地区还没有开通这项服务");
										}

									}

								}
							});

						}
					});
				}
				return true;
			}
		});
		
		// bou
		bouIb.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Animation a = AnimationUtils.loadAnimation(
							MainActivity.this, R.anim.main_down);
					bouIb.startAnimation(a);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Animation a = AnimationUtils.loadAnimation(
							MainActivity.this, R.anim.main_up);
					bouIb.startAnimation(a);

					a.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {

							Animation a = AnimationUtils.loadAnimation(
									MainActivity.this, R.anim.main_up_2);
							bouIb.startAnimation(a);

							a.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(
										Animation animation) {
								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {

									// Same check, needing service id "2"; it opens Diy2Activity
									// with the button extra "1".
									String serviceOpen = sp.getString(
											"serviceOpen", "");
									String[] spit = serviceOpen.split(",");
									if (spit != null && spit.length > 1) {
										boolean isCanOpen = false;
										for (int i = 0; i < spit.length; i++) {
											if (spit[i].equals("2")) {
												// 可以进
												isCanOpen = true;
												break;
											}
										}
										if (isCanOpen) {
											Intent intent = new Intent(
													MainActivity.this,
													Diy2Activity.class);

											intent.putExtra("button", "1");
											startActivity(intent);
										} else {
											// 不可进
											toastUtils.makeText("此地区还没有开通这项服务");
										}

									} else {

										if ("2".equals(serviceOpen)) {
											Intent intent = new Intent(
													MainActivity.this,
													Diy2Activity.class);

											intent.putExtra("button", "1");
											startActivity(intent);
										} else {
											// 此地区暂没开通该项服务
											toastUtils.makeText("此地区还没有开通这项服务");
										}

									}

								}
							});

						}
					});
				}
				return true;
			}
		});

		// around
		aroundIb.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Animation a = AnimationUtils.loadAnimation(
							MainActivity.this, R.anim.main_down);
					aroundIb.startAnimation(a);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Animation a = AnimationUtils.loadAnimation(
							MainActivity.this, R.anim.main_up);
					aroundIb.startAnimation(a);

					a.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {

							Animation a = AnimationUtils.loadAnimation(
									MainActivity.this, R.anim.main_up_2);
							aroundIb.startAnimation(a);

							a.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(
										Animation animation) {
								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {

									// Same check, needing service id "3"; it opens
									// BouManicureActivity with the button extra "3".
									String serviceOpen = sp.getString(
											"serviceOpen", "");
									String[] spit = serviceOpen.split(",");
									if (spit != null && spit.length > 1) {
										boolean isCanOpen = false;
										for (int i = 0; i < spit.length; i++) {
											if (spit[i].equals("3")) {
												// 可以进
												isCanOpen = true;
												break;
											}
										}
										if (isCanOpen) {

											Intent intent = new Intent(
													MainActivity.this,
													BouManicureActivity.class);

											intent.putExtra("button", "3");
											startActivity(intent);
										} else {
											// 不可进
											toastUtils.makeText("此地区还没有开通这项服务");
										}

									} else {

										if ("3".equals(serviceOpen)) {
											Intent intent = new Intent(
													MainActivity.this,
													BouManicureActivity.class);

											intent.putExtra("button", "3");
											startActivity(intent);
										} else {
											// 此地区暂没开通该项服务
											toastUtils.makeText("此地区还没有开通这项服务");
										}

									}

								}
							});

						}
					});
				}
				return true;
			}
		});

		cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 选定城市
				if (position >= city.size()) {
					return;
				}
				// The title is set before the try block, so the catch can put back the saved name
				// if switching fails.
				MainActivity.this.setEnable(true);
				cityLayout.setVisibility(View.GONE);
				viewPager.setVisibility(View.VISIBLE);
				titleCityTv.setText(tmpCity.get(position));
				currentDictCircle = city.get(position);
				// The server is switched only when the chosen IP or port differs. A non-numeric
				// port throws NumberFormatException, which is reported and the title goes back to
				// the saved name; the connection and prefs stay as they were.
				try {
					// When the chosen circle has the current IP and port, nothing is saved or
					// reloaded: only the title and currentDictCircle change, and the saved
					// circleName keeps its old value.
					if (!ConstUtil.CurrentIP.equals(city.get(position).getIp())
							|| ConstUtil.CurrentPORT != Integer
									.parseInt(city.get(position).getPort())) {

						// close tcpclient
						TcpClient.close();
						// 更换地址
						editor.putString("IP", city.get(position).getIp());
						editor.putInt("PORT",
								Integer.parseInt(city.get(position).getPort()));

						editor.putString("circleName", city.get(position)
								.getCircleName());
						// The commit writes synchronously, so the values read back just below are
						// already the new ones.
						editor.commit();

						// ConstUtil is updated only when both IP and PORT are stored. The
						// TcpClient is then restarted on ConstUtil's address, ads are requested,
						// and "419" is sent so that serviceOpen is refreshed for the new area.
						if (sp.getString("IP", null) != null
								&& sp.getInt("PORT", -1) != -1) {
							ConstUtil.CurrentIP = sp.getString("IP", null);
							ConstUtil.CurrentPORT = sp.getInt("PORT", -1);
						}

						// 开启tcpclient
						TcpClient.start(ConstUtil.CurrentIP,
								ConstUtil.CurrentPORT);
						
						// 加载广告
						BusinessSender.loadADS(null);
						// 在此地区开通的服务
						BusinessSender.loadHome("419");
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Puts back the name saved by the last successful switch, or the default name
					// if none was saved.
					titleCityTv.setText(sp.getString("circleName", "哈尔滨"));
					toastUtils.makeText("切换城市失败");
				}
			}
		});

	}// oncreate

	// 设置控件是否可点击
	private void setEnable(boolean b) {

		// Turns touch on or off for the four service buttons and the pager together; it is called
		// with false while the city list loads and with true once a choice can be made.
		diyIb.setEnabled(b);
		rankIb.setEnabled(b);
		bouIb.setEnabled(b);
		aroundIb.setEnabled(b);
		viewPager.setEnabled(b);
	}

	/**
	 * Returns the instance registered in onCreate, or null when no MainActivity is alive.
	 */
	public static MainActivity getInstance() {
		return mainActivity;
	}

	/**
	 * Carries a downloaded bitmap and its target view to the handler's message 0 so the view can
	 * be changed on the main thread.
	 */
	class AbsItem {

		Bitmap bitmap;
		ImageView iv;
		boolean isAbsSImg;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		this.isRun = false;
		// Clears the shared reference only if it still points to this instance, so a newer
		// MainActivity that registered itself first keeps its entry.
		if (mainActivity == this) {
			mainActivity = null;
		}
	}

	@Override
	public void excute(BusinessEntity entity) {

		// Ads reply: each JSON string is parsed into a TabAds. One page and one dot are then built
		// per ad in the same order, so dot i always belongs to page i.
		if (entity.getCode().equals("LoadHomeAdsDone")) {
			abs = new ArrayList<TabAds>();

			TabAds ads = null;
			for (String json : entity.getJsons()) {
				ads = gson.fromJson(json, TabAds.class);
				abs.add(ads);
			}

			if (abs != null) {
				if (views == null) {
					views = new ArrayList<View>();
				} else {
					views.clear();
				}
				// 清除点的布局
				pointLayout.removeAllViews();
				// 遍历广告
				for (int i = 0; i < abs.size(); i++) {

					// Copied into a final local variable for each ad, so that each page's click
					// listener opens its own large image.
					final String adsBImg = abs.get(i).getAdsBimg();
					ImageView iv = new ImageView(this);
					iv.setBackgroundResource(R.drawable.ads);

					iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MainActivity.this,
									AbsPageActivity.class);
							intent.putExtra("adsBImg", adsBImg);
							startActivity(intent);

						}
					});

					// If the image request fails, the exception is swallowed and the page keeps
					// its placeholder background.
					try {
						setPic(abs.get(i).getAdsSimg(), iv);
					} catch (Exception e1) {
					}

					views.add(iv);

					// 设置点
					ImageView pointIv = new ImageView(this);
					// Only the first dot starts out selected, matching page 0, which the pager
					// shows after setAdapter below.
					if (i == 0) {// 第一个点上为选中状态
						pointIv.setImageResource(R.drawable.point_select);
					} else {
						// 设置为未选中状态
						pointIv.setImageResource(R.drawable.point);
					}

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.rightMargin = 12;
					pointIv.setLayoutParams(params);

					// 添加布局
					pointLayout.addView(pointIv);
				}

			}
			// Setting the adapter again makes the pager reload from the rebuilt views list. If the
			// reply is empty, the carousel has no pages and no dots.
			viewPager.setAdapter(adapter);
			return;
		}

		// Circle reply for "418": the circles are parsed into city in reply order and their names
		// go into tmpCity at the same index. After the loop, currentDictCircle points to the last
		// circle.
		if (entity.getCode().equals("LoadCircledone")
				&& entity.getMark().equals("418")) {
			city = new ArrayList<DictCircle>();
			DictCircle circle = null;
			for (String json : entity.getJsons()) {
				circle = gson.fromJson(json, DictCircle.class);
				city.add(circle);
				System.out.println(gson.toJson(circle));
			}
			tmpCity = new ArrayList<String>();
			for (int i = 0; i < city.size(); i++) {
				tmpCity.add(city.get(i).getCircleName());
				currentDictCircle = city.get(i);
			}
			cityAdapter = new ArrayAdapter<String>(this, R.layout.main_item, tmpCity);
			cityLv.setAdapter(cityAdapter);

			// 显示/隐藏
			cityLayout.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE, so the pager keeps its space while the city list is
			// shown over it.
			viewPager.setVisibility(View.INVISIBLE);
			setEnable(true);
			return;
		}
		
		if (entity.getCode().equals("LoadHomedone")
				&& entity.getMark().equals("419")) {
			// Stores only the first JSON element, unchanged, as serviceOpen; the button handlers
			// read it each time they run.
			String serviceOpen = entity.getJsons().get(0);
			editor.putString("serviceOpen", serviceOpen);
			editor.commit();
		}

	}

	/**
	 * Builds the image URL from a fixed base plus the encoded string "<adsSimg>@<screen
	 * width>w.jpg". For example, "a" at width 720 becomes "a%40720w.jpg", because Uri.encode
	 * escapes '@'. Picasso then loads the image into iv asynchronously.
	 */
	private void setPic(String adsSimg, final ImageView iv) {

		int width = ScreenSizeBean.getInstance().getScreenW();

		String url = "http://img.example/"
				+ Uri.encode(adsSimg + "@" + width + "w.jpg");
		Picasso.with(MainActivity.this).load(url).into(iv);
	}

	/**
	 * Serves the View objects in views as pages. Returning POSITION_NONE makes every
	 * notifyDataSetChanged drop and recreate all pages, and since instantiateItem returns the View
	 * itself, isViewFromObject compares by identity.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page from the container so that the same View can be added again later,
			// because a View can have only one parent.
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

}
