/*
 * Drives the booking screens under Robolectric against the server data held in server.data. Each
 * test opens a screen with an order in its "tabOrder" extra and taps through it. It then checks
 * the intents started, the toasts and dialogs, and the orders, coupons, cards and suits left in
 * server.data. readyForm prepares the form: it sets the address through the static
 * AppointmentActivity.currentName, picks tomorrow 10:00 on the time screen, and pauses and resumes
 * the form through back so the form shows what the screens it opened chose. Those choices travel
 * through static fields of AppointmentActivity, AppointmentTimeActivity and
 * ManicureDivisionActivity, so they outlive each screen and the @Before step clears the time
 * screen's order.
 */
package com.bririvan.userService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictMaterialType;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabUserCoupon;
import com.mq.db.module.TimeBlock;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import stubserver.StubServer;

/** Booking: package, address, time, technician, coupon, note, pay way, placing the order; the unreached order screens. */
public class BookingTest extends AppTest {

	/** The form's onDestroy clears the order the time screen leaves; these tests leave their screens alive. */
	@Before
	public void noTimeChosen() {
		AppointmentTimeActivity.tabOrder = null;
	}

	// ---- jobs -------------------------------------------------------------------------------------------------

	@Test
	public void choosePackage() {
		// P001 starts at ¥98.00; the taps below add 40 + 30 + 10, so the price reads 98 + 80 =
		// 178.
		Activity a = start(SelectPackageActivity.class, with(order("P001")));
		assertEquals("¥98.00", text(a, R.id.price_tv));
		// group takes the child at this index inside the layout, so index 1 of style_layout is the
		// second style row, and its first child carries the click.
		group(a, R.id.style_layout, 1).getChildAt(0).performClick(); // 精致彩绘 +40, 30 min
		group(a, R.id.detail3_content_layout, 0).performClick(); // 水晶加固 +30, 20 min
		group(a, R.id.detail2_content_layout, 1).performClick(); // 加钻 +10, 10 min
		group(a, R.id.detail6_content_layout, 0).performClick(); // 更换颜色: 是
		assertEquals("¥178.00", text(a, R.id.price_tv));
		click(a, R.id.enter_bt);
		Intent next = nextStarted(a);
		assertEquals(AppointmentActivity.class.getName(), next.getComponent().getClassName());
		// The next screen gets the whole order as a Serializable extra, so the amount, take time,
		// style, rank, colour and materials can all be read from it.
		TabOrder o = (TabOrder) next.getSerializableExtra("tabOrder");
		assertEquals(178f, o.getAmount(), 0.001);
		assertEquals(Integer.valueOf(90 + 30 + 20 + 10 + 15), o.getPattern().getTakeTime()); // 卸甲 15 was free, chosen
		assertEquals("T2", o.getStyleId());
		assertEquals("0", o.getRank());
		assertEquals("Y", o.getColor());
		StringBuilder types = new StringBuilder();
		for (DictMaterialType t : o.getMaterial().getTypes()) {
			types.append(t.getTypeId());
		}
		// Type ids are joined in the order getTypes returns them, so the order of the added
		// materials is part of what is checked.
		assertEquals("K1J1X1", types.toString());
		// confirmed without a tap, the preselected add-on still counts: 星空猫眼 100 min + 卸甲油胶 15
		a = start(SelectPackageActivity.class, with(order("P002")));
		click(a, R.id.enter_bt);
		o = (TabOrder) nextStarted(a).getSerializableExtra("tabOrder");
		// 100 + 15 = 115 minutes, with no tap at all on the add-ons.
		assertEquals(Integer.valueOf(115), o.getPattern().getTakeTime());
		// a pattern without styles leaves no style id: 下一步 still goes on, rank 0
		o = order("P005");
		o.setStyleId(null);
		a = start(SelectPackageActivity.class, with(o));
		click(a, R.id.enter_bt);
		assertEquals("0", ((TabOrder) nextStarted(a).getSerializableExtra("tabOrder")).getRank());
	}

	@Test
	public void bookingFormChoicesComeBack() {
		login("U0001");
		// Only UC1 (type "1") shows up on the coupon screen for a nail pattern; UC2 (type "2") is
		// there to show that another type is left out.
		server.data.userCoupons.add(coupon("UC1", "1", "美甲立减20", 20, 50));
		server.data.userCoupons.add(coupon("UC2", "2", "美容立减30", 30, 50));
		// open is used rather than start so the controller can be paused and resumed through back
		// after each child screen.
		ActivityController<AppointmentActivity> c = open(AppointmentActivity.class, with(order("P001")));
		AppointmentActivity a = c.get();
		assertTrue(texts(a.findViewById(R.id.pay_gv)).containsAll(Arrays.asList("在线支付", "会员卡支付", "到店支付")));
		pullDown(a, R.id.pay_gv); // the pay ways are not reloaded: a pull starts no spinner
		assertFalse(texts(a.findViewById(R.id.pay_gv)).contains("正在刷新"));

		click(a, R.id.appointment_address_et);
		// The search screen is started from the intent the form fired, so it sees the same extras
		// the form passed it.
		Activity search = start(AppointmentSearchActivity.class, nextStarted(a));
		assertEquals("哈尔滨市南岗区学府路52号", ((TextView) row(search, R.id.lv, 0).findViewById(R.id.name_tv)).getText().toString());
		clickItem(search, R.id.lv, 0);
		// back runs pause then resume on the form, and only then is the chosen address checked in
		// its field.
		back(c);
		assertEquals("哈尔滨市南岗区学府路52号", text(a, R.id.appointment_address_et));

		click(a, R.id.appointment_time_et);
		// pickTomorrow starts the time screen from the form's own intent, so it works on the order
		// that carries this pattern.
		pickTomorrow(nextStarted(a), "10:00");
		back(c);
		assertEquals(tomorrow() + " 10:00", text(a, R.id.appointment_time_et));
		// The technician row only shows once a time is chosen, which is why the technician step
		// follows the time step here.
		assertEquals(View.VISIBLE, a.findViewById(R.id.appointment_manicure_layout).getVisibility());

		click(a, R.id.appointment_manicure_et);
		Activity division = start(ManicureDivisionActivity.class, nextStarted(a));
		assertEquals(2, ManicureDivisionActivity.tabEmployees.size());
		// The technician is chosen through the row's bg_layout, not through an item click on the
		// list.
		row(division, R.id.lv, 0).findViewById(R.id.bg_layout).performClick();
		back(c);
		assertEquals("林晓", text(a, R.id.appointment_manicure_et));

		click(a, R.id.appointment_coupon_et);
		Activity coupons = start(CouponActivity.class, nextStarted(a));
		// Only one of the two coupons added above is listed, the one whose type fits this nail
		// pattern.
		assertEquals(1, grid(coupons, R.id.gv).getCount()); // the beauty coupon does not fit a nail pattern
		server.data.userCoupons.add(coupon("UC3", "B", "美甲立减10", 10, 50)); // claimed since: a pull lists it
		pullUp(coupons, R.id.gv);
		// The coupon added after the screen opened appears only after pullUp reloads, so the count
		// goes from 1 to 2.
		assertEquals(2, grid(coupons, R.id.gv).getCount());
		clickItem(coupons, R.id.gv, 0);
		back(c);
		assertEquals("美甲立减20", text(a, R.id.appointment_coupon_et));
		// The first coupon takes 20 off the ¥98 pattern: 98 − 20 = 78.0, shown with one decimal.
		assertEquals("¥78.0", text(a, R.id.price_tv));

		click(a, R.id.desc_et);
		assertEquals(DescActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		// DescActivity is started without an extra; it reads and writes the note through
		// AppointmentActivity.desc, as noteComesBackFiltered also shows.
		Activity desc = start(DescActivity.class);
		((EditText) desc.findViewById(R.id.desc_et)).setText("请带上工具");
		click(desc, R.id.enter_bt);
		back(c);
		assertEquals("请带上工具", text(a, R.id.desc_et));

		clickItem(a, R.id.pay_gv, 0); // 在线支付 -5
		// 78 − 5 for online payment gives 73.0.
		assertEquals("¥73.0", text(a, R.id.price_tv));

		place(a);
		Intent pay = nextStarted(a);
		assertEquals(Pay2Activity.class.getName(), pay.getComponent().getClassName());
		// The pay screen gets only the order id, so the stored order is looked up in server.data
		// by that id.
		TabOrder stored = server.data.order(pay.getStringExtra("orderId"));
		assertEquals("P", stored.getStatus());
		// The real price stored is the form's final figure: 98 − 20 − 5 = 73.
		assertEquals(73f, stored.getRealPrice(), 0.001);
		// The three fields are joined with spaces so a single assertion names them all in one
		// failure message.
		assertEquals("E001 请带上工具 哈尔滨市南岗区学府路52号", stored.getEmployeeId() + " " + stored.getExtra() + " " + stored.getAddress());
		assertEquals("U", server.data.userCoupons.get(0).getStatus()); // used
	}

	@Test
	public void placedToPayAtShopWaitsForTheShop() {
		// Pay way position 2 is the third entry, which BookingTest's pay_gv check lists as 到店支付.
		AppointmentActivity a = readyForm("P001", 2);
		place(a);
		Intent next = nextStarted(a);
		assertEquals(ShopAppointmentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("预约成功", lastToast());
		ActivityController<ShopAppointmentActivity> c = open(ShopAppointmentActivity.class, next);
		// Counts the server's handled requests, so the wait below ends once the new screen has
		// made one more call.
		int seen = server.handled();
		waitFor(() -> server.handled() > seen); // its first status poll, 3 s on
		settle();
		assertFalse(c.get().isFinishing()); // still waiting: not refused by the shop
		// The controller is destroyed so the poll the screen keeps running does not reach into
		// later tests.
		c.destroy();
	}

	@Test
	public void clashWithAnotherOrderIsRefused() {
		AppointmentActivity first = readyForm("P001", 2);
		place(first);
		nextStarted(first);
		// Records the order count after the first order so the assertion below can show the
		// clashing order added nothing.
		int orders = server.data.orders.size();
		// Same day and slot as the first order, since readyForm always picks tomorrow 10:00.
		AppointmentActivity a = readyForm("P002", 2);
		place(a);
		assertEquals("您的当前时间已经下过订单。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(orders, server.data.orders.size());
		// nextStarted returns null when nothing was started, so no pay or wait screen opened.
		assertNull(nextStarted(a));
	}

	/** Needs UserInfo (mark 403) for the card and its password. */
	@Test
	public void paidFromWalletWithItsPassword() {
		// Position 1 is the member card: 98 − 10 = 88.
		AppointmentActivity a = readyForm("P001", 1); // 会员卡支付 -10: 88 yuan
		place(a);
		password("111111");
		assertEquals("密码错误", lastToast());
		assertNull(nextStarted(a));
		// Re-selecting the same pay way leaves the price at 88.0 and does not take the 10 off a
		// second time.
		clickItem(a, R.id.pay_gv, 1); // back on the form, the discount is not taken off again
		assertEquals("¥88.0", text(a, R.id.price_tv));
		place(a);
		password("123456");
		assertEquals(ShopAppointmentActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		// The balance is kept in hundredths, so the ¥88.0 paid takes 8800 off 50000.
		assertEquals(new BigDecimal(50000 - 8800), server.data.user("U0001").getCard().getBalance());
	}

	/** Needs UserInfo (mark 403) for the card's balance. */
	@Test
	public void shortWalletBalanceIsRefused() {
		// 1000 in hundredths is ¥10, below the ¥88 the form asks.
		server.data.user("U0001").getCard().setBalance(new BigDecimal(1000));
		AppointmentActivity a = readyForm("P001", 1);
		place(a);
		assertEquals("余额不足", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// countOrders with no status counts every order of the user, so zero means not even a
		// pending order was stored.
		assertEquals(0, countOrders("U0001"));
	}

	@Test
	public void walletWithoutACardAsksToSetItsPassword() {
		// With no card at all the wallet step asks for a new password instead of the card's
		// password.
		server.data.user("U0001").setCard(null);
		AppointmentActivity a = readyForm("P001", 1);
		place(a);
		assertEquals("设置钱包密码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(0, countOrders("U0001"));
	}

	@Test
	public void serviceAddressFromSuggestionsOrTyped() {
		login("U0001");
		Activity a = start(AppointmentSearchActivity.class);
		((EditText) a.findViewById(R.id.search_et)).setText("学府");
		// settle lets the suggestion reply for the typed text arrive before its first row is read.
		settle();
		assertEquals("学府路", ((TextView) row(a, R.id.lv, 0).findViewById(R.id.name_tv)).getText().toString());
		clickItem(a, R.id.lv, 0);
		assertEquals("学府路", AppointmentActivity.currentName);
		Activity typed = start(AppointmentSearchActivity.class);
		((EditText) typed.findViewById(R.id.search_et)).setText("中央大街126号#");
		click(typed, R.id.finish_bt);
		assertEquals("中央大街126号", AppointmentActivity.currentName);
		assertTrue(typed.isFinishing());
	}

	@Test
	public void dayAndTimeShowTheFreeSlots() {
		TabOrder busy = order("P001");
		busy.setOrderId("O1");
		busy.setUserId("U0901");
		busy.setEmployeeId("E001");
		busy.setStatus("F");
		// The busy order uses P001 too, so it holds E001 for 90 minutes from 11:00.
		busy.setOrderDate(at(tomorrow() + " 11:00"));
		server.data.orders.add(busy);
		TabOrder o = order("P001");
		o.setEmployeeId("E001");
		Activity a = start(AppointmentTimeActivity.class, with(o));
		ViewGroup days = (ViewGroup) a.findViewById(R.id.day_layout);
		// Seven day cells; index 0 is today and index 1 is tomorrow.
		assertEquals(7, days.getChildCount());
		assertEquals("明天", ((TextView) ((ViewGroup) days.getChildAt(1)).getChildAt(0)).getText().toString());
		days.getChildAt(1).performClick();
		settle();
		GridView gv = (GridView) a.findViewById(R.id.gv);
		StringBuilder free = new StringBuilder();
		// Only the first eight half-hour slots, 09:00 to 12:30, are read.
		for (int i = 0; i < 8; i++) {
			TimeBlock t = (TimeBlock) gv.getAdapter().getItem(i);
			free.append(t.getTime()).append(t.getIsFree()).append(' ');
		}
		// E001 serves 11:00-12:30, and this service takes 90 minutes
		assertEquals("09:00Y 09:30Y 10:00N 10:30N 11:00N 11:30N 12:00N 12:30Y ", free.toString());
	}

	@Test
	public void freePatternChecksTheDaysQuota() {
		// The quota is read from server.data.texts, so it can change between two taps on the same
		// open screen.
		server.data.texts.put("freeOrdersPerDay", "0");
		Activity a = pickTomorrow(with(order("P003")), "10:00");
		assertEquals("免费单已满", lastToast());
		assertFalse(a.isFinishing());
		server.data.texts.put("freeOrdersPerDay", "1");
		// next_bt is tapped again on the same screen; with a quota of 1 the screen finishes
		// without a new pick.
		click(a, R.id.next_bt);
		assertTrue(a.isFinishing());
	}

	@Test
	public void technicianChosenBySystemOrProfileOpened() {
		BusinessEntity free = new BusinessEntity();
		// The employee goes to the screen as one JSON string inside the BusinessEntity's list,
		// written with the same Gson that StubServer uses.
		free.setJsons(new ArrayList<String>());
		free.getJsons().add(StubServer.gson.toJson(server.data.employee("E001")));
		Intent i = new Intent();
		// The extra key is spelled as the screen reads it.
		i.putExtra("tabEmployeeEtity", free);
		Activity a = start(ManicureDivisionActivity.class, i);
		row(a, R.id.lv, 0).findViewById(R.id.enter_bt).performClick();
		Activity profile = start(ManicureContentActivity.class, nextStarted(a));
		View head = grid(profile, R.id.gv).getChildAt(0);
		assertTrue(texts(head).containsAll(Arrays.asList("林晓", "南岗区", "用户评价(190)")));
		// Row 1 is the first comment below the header, and its phone number is shown masked.
		assertEquals("1380000****", ((TextView) row(profile, R.id.gv, 1).findViewById(R.id.user_name_tv)).getText().toString());
		assertEquals(3, grid(profile, R.id.gv).getCount()); // the header and the two comments on E001's orders
		pullUp(profile, R.id.gv);
		// pullUp on the last page gives the end toast and adds no rows.
		assertEquals("已经到底了", lastToast());
		click(a, R.id.system_select_bt);
		assertNull(AppointmentActivity.currentChooseEmployeeId);
		// Choosing "by the system" clears the technician: the id becomes null and the name an
		// empty string, not null.
		assertEquals("", AppointmentActivity.currentChooseEmployeeName);
		assertTrue(a.isFinishing());
	}

	@Test
	public void couponClaimOpensMyCoupons() {
		login("U0001");
		Activity a = start(CouponActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_result_iv).getVisibility());
		click(a, R.id.title_end_tv);
		assertEquals(MineCouponActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void noteComesBackFiltered() {
		// The note is seeded through the static field, and the note screen shows it when it opens.
		AppointmentActivity.desc = "旧备注";
		Activity a = start(DescActivity.class);
		assertEquals("旧备注", text(a, R.id.desc_et));
		((EditText) a.findViewById(R.id.desc_et)).setText("门口@等我");
		click(a, R.id.enter_bt);
		// The '@' is dropped before the note is stored back in the static field.
		assertEquals("门口等我", AppointmentActivity.desc);
	}

	// ---- the screens nothing opens ---------------------------------------------------------------------------

	@Test
	public void addressAndTechnicianStep() {
		login("U0001");
		ActivityController<AppointmentAddressActivity> c = open(AppointmentAddressActivity.class, with(order("P001")));
		Activity a = c.get();
		// Tapping next with no address yet shows the empty-address toast and moves on nowhere.
		click(a, R.id.next_bt);
		assertEquals("服务地址不能为空", lastToast());
		click(a, R.id.service_tv);
		Activity search = start(AppointmentSearchActivity.class, nextStarted(a));
		clickItem(search, R.id.lv, 0);
		back(c);
		assertEquals("哈尔滨市南岗区学府路52号", text(a, R.id.service_tv));
		click(a, R.id.manicure_tv);
		Activity division = start(ManicureDivisionActivity.class, nextStarted(a));
		assertEquals(2, rowViews(division, R.id.lv).size());
		// E003 only lists once it belongs to S001 and the list is pulled, so the row count goes
		// from 2 to 3.
		server.data.employee("E003").setShopId("S001"); // joined the shop since: a pull lists her
		pullUp(division, R.id.lv);
		assertEquals(3, rowViews(division, R.id.lv).size());
		// Row 1 is the second technician, E002, whose id is carried in the order to the time step.
		row(division, R.id.lv, 1).findViewById(R.id.bg_layout).performClick();
		back(c);
		assertEquals("周婷", text(a, R.id.manicure_tv));
		click(a, R.id.next_bt);
		Intent time = nextStarted(a);
		assertEquals(AppointmentTimeActivity.class.getName(), time.getComponent().getClassName());
		TabOrder o = (TabOrder) time.getSerializableExtra("tabOrder");
		assertEquals("E002", o.getEmployeeId());
		assertEquals("哈尔滨市南岗区学府路52号", o.getAddress());
	}

	@Test
	public void pendingOrderConfirmed() {
		login("U0001");
		// dated adds the address and tomorrow 15:00 that the confirm screen needs.
		Activity a = start(AppointmentEnterActivity.class, with(dated(order("P001"))));
		assertTrue(text(a, R.id.price_tv).contains("98.00"));
		click(a, R.id.enter_bt);
		assertEquals(ShopAppointmentActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		// The newest order is the last one in the list, and R is its status once it has been
		// offered.
		assertEquals("R", server.data.orders.get(server.data.orders.size() - 1).getStatus()); // offered to technicians
		login("U0901");
		// P008 is booked as user U0901, a second user, whose confirm goes through a separate order
		// call.
		TabOrder makeup = dated(order("P008"));
		makeup.setUserId("U0901");
		Activity b = start(AppointmentEnterActivity.class, with(makeup));
		click(b, R.id.enter_bt);
		assertEquals(ShopAppointmentActivity.class.getName(), nextStarted(b).getComponent().getClassName());
		assertEquals("R", server.data.orders.get(server.data.orders.size() - 1).getStatus()); // makeAptOrderNew
	}

	/** Needs CancelAssignOrder (mark 376). */
	@Test
	public void pendingOrderCancelled() {
		login("U0001");
		Activity first = start(AppointmentEnterActivity.class, with(dated(order("P001"))));
		click(first, R.id.enter_bt);
		// The second confirm finds the first order still pending and offers to cancel it.
		Activity a = start(AppointmentEnterActivity.class, with(dated(order("P002"))));
		click(a, R.id.enter_bt);
		assertEquals("您有一个正在提交的订单是否取消", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		yes();
		assertEquals("取消订单成功", lastToast());
		// Counts only orders with status R, so none of U0001's orders is left in the offered
		// state.
		assertEquals(0, countOrders("U0001", "R"));
	}

	@Test
	public void offeredOrderRaisedInPrice() {
		// offered places a fresh P001 order at ¥98, so each raise below adds to 98.
		TabOrder o = offered();
		ActivityController<AppointmentSendActivity> c = open(AppointmentSendActivity.class, with(o));
		Activity a = c.get();
		click(a, R.id.send_num_ten_bt);
		// +10 → 108, then +50 → 158; the raise label sums them: 10 + 50 = 60.0.
		assertEquals(108f, server.data.order(o.getOrderId()).getAmount(), 0.001);
		click(a, R.id.send_num_fifty_bt);
		assertEquals(158f, server.data.order(o.getOrderId()).getAmount(), 0.001);
		assertEquals("加价:\t\t\t60.0\t\t元", text(a, R.id.send_num_add_tv));
		c.destroy();
	}

	@Test
	public void offeredOrderRaisedTwiceBeforeTheReply() {
		TabOrder o = offered();
		ActivityController<AppointmentSendActivity> c = open(AppointmentSendActivity.class, with(o));
		Activity a = c.get();
		// performClick without a settle sends a second raise before the first reply is in.
		a.findViewById(R.id.send_num_ten_bt).performClick();
		click(a, R.id.send_num_ten_bt);
		// Both +10 raises land: 98 + 20 = 118, and the label shows 20.0.
		assertEquals(118f, server.data.order(o.getOrderId()).getAmount(), 0.001);
		assertEquals("加价:\t\t\t20.0\t\t元", text(a, R.id.send_num_add_tv));
		click(a, R.id.send_num_twenty_bt);
		// A further +20 on top of 118 gives 138.
		assertEquals(138f, server.data.order(o.getOrderId()).getAmount(), 0.001);
		c.destroy();
	}

	/** Needs QueryOrderStatus and QueryOrderDetail. */
	@Test
	public void offeredOrderTakenOpensIt() {
		TabOrder o = offered();
		ActivityController<AppointmentSendActivity> c = open(AppointmentSendActivity.class, with(o));
		// The order is marked taken on the server while the screen is open; the screen learns of
		// it only by polling.
		server.data.order(o.getOrderId()).setStatus("F");
		server.data.order(o.getOrderId()).setEmployee(server.data.employee("E001"));
		// waitFor keeps checking until the screen finishes, which happens once a poll sees the new
		// status.
		waitFor(() -> c.get().isFinishing());
		assertEquals(HaveOrdersActivity.class.getName(), nextStarted(c.get()).getComponent().getClassName());
		c.destroy();
	}

	/** Needs CancelAssignOrder without a mark. */
	@Test
	public void offeredOrderCancelled() {
		ActivityController<AppointmentSendActivity> c = open(AppointmentSendActivity.class, with(offered()));
		click(c.get(), R.id.cancel_send_bt);
		yes();
		assertEquals("取消发单成功", lastToast());
		c.destroy();
	}

	// ---- the stand-in's rules --------------------------------------------------------------------------------

	/**
	 * Needs UserInfo (mark 403): a suit bought at the shop is a box on 我的 → 套盒; a session of it, paid from
	 * the wallet, goes as makeSuitOrder.
	 */
	@Test
	public void suitBoughtIsABoxWhoseSessionIsFreeAndTakesOneOfItsTimes() {
		// P004 is paid at the shop (pay way 2), which leaves a suit for U0001 in
		// server.data.userSuits.
		place(readyForm("P004", 2));
		// Clears the time screen's order left by that booking, so the next time pick starts from
		// nothing.
		noTimeChosen();
		CenterBoxActivity box = start(CenterBoxActivity.class);
		// later comes before the item click, so the box's click is not dropped by the fast-click
		// guard.
		later();
		clickItem(box, R.id.gv, 0);
		Activity detail = start(BoutiqueDetailActivity.class, nextStarted(box)); // its order's pattern: suitTime -1
		assertEquals("¥0", text(detail, R.id.member_price_tv));
		tap(detail.findViewById(R.id.add_to_door_bt));
		confirm();
		Activity select = start(SelectPackageActivity.class, nextStarted(detail));
		assertEquals("¥0.00", text(select, R.id.price_tv));
		click(select, R.id.enter_bt);
		// The order the package screen hands on is booked with pay way 1, the wallet.
		AppointmentActivity a = readyForm((TabOrder) nextStarted(select).getSerializableExtra("tabOrder"), 1);
		assertEquals("¥0.0", text(a, R.id.price_tv)); // the suit's pay ways carry no discount
		place(a);
		// The first yes answers the clash check; this one answers the dialog about the purchase at
		// the same time.
		yes(); // 继续, past the purchase at that time
		password("123456");
		assertEquals(0f, server.data.orders.get(server.data.orders.size() - 1).getAmount(), 0);
		assertEquals(new BigDecimal(50000), server.data.user("U0001").getCard().getBalance());
		// The suit starts with 5 sessions, and this booking uses one, leaving 4.
		assertEquals(Integer.valueOf(5 - 1), server.data.userSuits.get(0).getLeaveTime());
	}

	// ---- helpers ---------------------------------------------------------------------------------------------

	/** The order SelectPackageActivity hands on for the pattern, with its first style. */
	private TabOrder order(String patternId) {
		TabOrder o = new TabOrder();
		// The order keeps the pattern object beside its id, shop and type, so screens read the
		// pattern without loading it.
		o.setPattern(server.data.copy(server.data.pattern(patternId)));
		o.setPatternId(patternId);
		o.setShopId(o.getPattern().getShopId());
		o.setType(o.getPattern().getType());
		o.setUserId("U0001");
		// The amount starts at the member price; SelectPackageActivity then adds the add-on prices
		// on top of it.
		o.setAmount(o.getPattern().getMemberPrice());
		o.setStyleId("T1");
		o.setColor("N");
		// Only patterns whose iswish is "Y" get the "FREE" remark; any other value, null included,
		// leaves it unset.
		if ("Y".equals(o.getPattern().getIswish())) {
			o.setRemark("FREE");
		}
		return o;
	}

	private TabOrder dated(TabOrder o) {
		o.setAddress("哈尔滨市南岗区学府路52号");
		// 15:00 tomorrow keeps these orders clear of readyForm's 10:00 slot.
		o.setOrderDate(at(tomorrow() + " 15:00"));
		return o;
	}

	/** An order of U0001 offered to the technicians (as AppointmentEnterActivity leaves it). */
	private TabOrder offered() {
		login("U0001");
		Activity a = start(AppointmentEnterActivity.class, with(dated(order("P001"))));
		click(a, R.id.enter_bt);
		// Returns the order the confirm screen passes on to the wait screen, which holds the
		// server's order id.
		return (TabOrder) nextStarted(a).getSerializableExtra("tabOrder");
	}

	private TabUserCoupon coupon(String id, String type, String name, double amount, int usePrice) {
		TabUserCoupon c = new TabUserCoupon();
		c.setCouponId(id);
		c.setUserId("U0001");
		c.setCouponType(type);
		c.setCouponName(name);
		c.setCouponAmount(amount);
		c.setUsePrice(usePrice);
		c.setAmount(1);
		c.setStatus("E");
		// The end date is fixed far ahead, so the coupon stays valid whenever the suite runs.
		c.setEndDate(at("2030-12-31 23:59"));
		return c;
	}

	/** The booking form of U0001 with the history address, tomorrow 10:00 and the pay way at this position. */
	private AppointmentActivity readyForm(String patternId, int payWay) {
		return readyForm(order(patternId), payWay);
	}

	/**
	 * The form is left open with its controller dropped; only the Activity is returned.
	 */
	private AppointmentActivity readyForm(TabOrder o, int payWay) {
		login("U0001");
		ActivityController<AppointmentActivity> c = open(AppointmentActivity.class, with(o));
		AppointmentActivity a = c.get();
		// The address is put straight into the static field that the search screen would otherwise
		// set.
		AppointmentActivity.currentName = "哈尔滨市南岗区学府路52号";
		click(a, R.id.appointment_time_et);
		pickTomorrow(nextStarted(a), "10:00");
		back(c);
		clickItem(a, R.id.pay_gv, payWay);
		return a;
	}

	/** Enter, "是": the clash check, then the order (or the wallet's dialogs). */
	private void place(AppointmentActivity a) {
		click(a, R.id.enter_bt);
		// The first tap opens the confirm dialog, and yes answers it.
		yes();
	}

	private void yes() {
		later(); // OtherUtil.isFastClick drops a click within 500 ms of the last (System.currentTimeMillis)
		confirm();
	}

	private void password(String password) {
		// Takes the latest dialog, which must be the wallet password one, and fails on any other
		// title.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请输入钱包密码", shadowOf(d).getTitle().toString());
		((EditText) shadowOf(d).getView()).setText(password);
		yes();
	}

	/** Picks tomorrow and the slot on the time screen opened with this intent, and confirms. */
	private Activity pickTomorrow(Intent intent, String time) {
		Activity t = start(AppointmentTimeActivity.class, intent);
		((ViewGroup) t.findViewById(R.id.day_layout)).getChildAt(1).performClick();
		settle();
		GridView gv = (GridView) t.findViewById(R.id.gv);
		// Scans every slot; if no slot matches, no time is picked but next_bt is still tapped.
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			if (time.equals(((TimeBlock) gv.getAdapter().getItem(i)).getTime())) {
				// The grid has no child views until it is laid out, so layout comes before
				// getChildAt.
				layout(t);
				gv.performItemClick(gv.getChildAt(i), i, i);
			}
		}
		click(t, R.id.next_bt);
		return t;
	}

	private int countOrders(String userId, String... statuses) {
		int n = 0;
		for (TabOrder o : server.data.orders) {
			// Only the first status given is used; with none, all of the user's orders count.
			if (userId.equals(o.getUserId()) && (statuses.length == 0 || statuses[0].equals(o.getStatus()))) {
				n++;
			}
		}
		return n;
	}

	private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		// Sets the target class on the given intent itself, so the caller's intent gets this
		// component.
		intent.setClass(context, type);
		// setup runs the screen through create, start and resume, so the screen's first requests
		// have been sent by the time settle runs.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		settle();
		return c;
	}

	/** Back on the screen after the one it opened has finished. */
	private void back(ActivityController<?> c) {
		// pause then resume gives the form the callbacks it gets when a child screen finishes.
		c.pause().resume();
		settle();
	}

	private static Intent with(TabOrder o) {
		Intent i = new Intent();
		i.putExtra("tabOrder", o);
		return i;
	}

	private static ViewGroup group(Activity a, int id, int child) {
		return (ViewGroup) ((ViewGroup) a.findViewById(id)).getChildAt(child);
	}

	private static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		// A fixed 480×2000 size lets a list lay out its first rows so that getChildAt finds them.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 2000);
	}

	/** The grid's row at this position, laid out. */
	private static View row(Activity a, int id, int position) {
		layout(a);
		GridView g = grid(a, id);
		// getChildAt counts only the children on screen, so the first visible position is taken
		// off; with the list at the top, position 3 is child 3.
		return g.getChildAt(position - g.getFirstVisiblePosition());
	}

	private void clickItem(Activity a, int id, int position) {
		View v = row(a, id, position);
		AdapterView<?> g = grid(a, id);
		// The position is passed as the id too, which the item click reports to the screen's
		// listener.
		g.performItemClick(v, position, position);
		settle();
	}

	private static String tomorrow() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		// Formats with the default time zone, as at parses, so an order built from tomorrow()
		// lands on the day the time screen calls tomorrow.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static Date at(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
		} catch (ParseException e) {
			// A bad literal fails the test at once instead of passing a null date on.
			throw new AssertionError(e);
		}
	}
}
