/*
 * Drives the payment, order list, order detail, follow-up and rating screens under Robolectric
 * against server data. Tests seed orders through order, which adds an order for U0001 placed an
 * hour ago, for pattern P001 at shop S001. Screens that poll are started through open and kept in
 * opened, so the After method destroys them. That method also resets the static result and notice
 * URL that the paying tests set on PaymentActivity. payment starts the payment activity the screen
 * asked for and hands its result back. The list helpers read the grid behind R.id.lv, and pull
 * drags it with touch events to load the next page or to reload.
 */
package com.bririvan.userService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.bririvan.userService.util.ImageCutUtils;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mq.db.module.DictPackage;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabUserCard;
import com.pingplusplus.android.PaymentActivity;
import com.tencent.android.tpush.XGPushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Paying, the order list and its details, following an accepted order, rating it. */
public class PayOrdersTest extends AppTest {

	/**
	 * Every test runs as U0001, with its phone stored as the username preference.
	 */
	@Before
	public void customer() {
		// the host plays any sound (HaveOrdersActivity's alarm) as a second of silence
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		login("U0001");
		context.getSharedPreferences("config", 0).edit().putString("username", "13800000001").commit();
	}

	/** Screens with timers, destroyed after each test so that they stop polling. */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@After
	public void unpaid() {
		// PaymentActivity's result and notice URL are static, so they are reset to failure and no
		// notice whatever a test set.
		PaymentActivity.result = "fail";
		PaymentActivity.noticeUrl = null;
		// Destroying the kept controllers stops their timers from running into the next test.
		for (ActivityController<?> c : opened) c.destroy();
	}

	// ---- top up the wallet -------------------------------------------------------------------------------

	@Test
	public void topUpUnpaidIsReportedAndTheChargeCancelled() {
		// PK01 is topped up from a balance of 50000 fen, shown as 500.0 yuan.
		PayActivity pay = startPay("PK01");
		assertEquals("钱包余额\t\t500.0元", text(pay, R.id.pay_wallet_tv));
		click(pay, R.id.pay_method1_layout);
		click(pay, R.id.finish_bt);
		// The finish button asks for confirmation before the charge starts.
		confirm();
		// With the default fail result a failure dialog must show, then the server records the
		// payment as fail and the balance stays 50000.
		payment(pay);
		assertEquals("您充值失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		assertEquals("fail", server.data.payments.get(0).getResponse());
		assertEquals(50000, card().getBalance().intValue());
	}

	@Test
	public void topUpPaidRaisesBalanceAndMemberLevel() {
		// A success result with the server's notice URL makes the payment report back, so the
		// server credits the card.
		PaymentActivity.result = "success";
		PaymentActivity.noticeUrl = server.noticeUrl();
		PayActivity pay = startPay("PK04");
		click(pay, R.id.pay_method2_layout);
		click(pay, R.id.finish_bt);
		confirm();
		payment(pay);
		// 1000 yuan and 200 given, in fen; the gold member level
		assertEquals(50000 + 120000, card().getBalance().intValue());
		assertEquals("member/m3", card().getMemberImg());
		// the screen hands the new balance and badge on (UserInfo, mark 400)
		waitFor(() -> pay.isFinishing());
		// The last PAY broadcast is kept, and it must carry the new total of 170000 and the gold
		// badge path.
		Intent paid = null;
		for (Intent i : shadowOf((Application) context).getBroadcastIntents()) {
			if (BaseActivity.PAY.equals(i.getAction())) paid = i;
		}
		assertEquals("170000", paid.getStringExtra("balance"));
		assertEquals("member/m3", paid.getStringExtra("memberImg"));
		assertEquals("支付成功", lastToast());
	}

	// ---- pay an order ------------------------------------------------------------------------------------

	@Test
	public void orderUnpaidIsReportedAndLeadsHome() {
		// The order amount, 118, is the sum asked and shows as 118.0 yuan.
		Pay2Activity pay = startPay2(order("O1", "P"));
		assertEquals("支付金额\t\t118.0元", text(pay, R.id.pay_recharge_tv));
		click(pay, R.id.pay_method1_layout);
		click(pay, R.id.finish_bt);
		confirm();
		payment(pay);
		assertEquals("您支付失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		// A failed order payment closes the screen and leaves the order at status P.
		assertTrue(pay.isFinishing());
		assertEquals("P", server.data.order("O1").getStatus());
	}

	@Test
	public void orderPaidWaitsForTheShop() {
		PaymentActivity.result = "success";
		PaymentActivity.noticeUrl = server.noticeUrl();
		Pay2Activity pay = startPay2(order("O1", "P"));
		click(pay, R.id.pay_method2_layout);
		click(pay, R.id.finish_bt);
		confirm();
		payment(pay);
		// A paid order moves from P to R on the server, and the screen then closes and opens the
		// shop appointment for it.
		assertEquals("R", server.data.order("O1").getStatus());
		waitFor(() -> pay.isFinishing());
		assertEquals("支付成功", lastToast());
		Intent next = nextStarted(pay);
		assertEquals(ShopAppointmentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("O1", ((TabOrder) next.getSerializableExtra("tabOrder")).getOrderId());
	}

	@Test
	public void orderCanBeCancelledInsteadOfPaid() {
		Pay2Activity pay = startPay2(order("O1", "P"));
		// The title's end text cancels the order after confirmation.
		click(pay, R.id.title_end_tv);
		confirm();
		assertEquals("订单已被取消", lastToast());
		assertTrue(pay.isFinishing());
	}

	// ---- the order list ----------------------------------------------------------------------------------

	@Test
	public void statusTabsFilterTheList() {
		// Five orders, each with its own status, of which the default tab lists three.
		order("O1", "P");
		order("O2", "R");
		order("O3", "F");
		order("O4", "O");
		order("O5", "C");
		OrderActivity list = start(OrderActivity.class);
		assertEquals(3, rows(list));
		List<String> shown = rowTexts(list);
		assertTrue(shown.contains("未支付") && shown.contains("已提交") && shown.contains("已确认"));
		// Rows show the user's nickname, the real price 128 as 128.0元, and a fixed text when no
		// technician is set.
		assertTrue(shown.contains("小美") && shown.contains("128.0元") && shown.contains("无"));
		// all_tv opens the status menu: its fourth option becomes the tab's label and leaves one
		// row.
		click(list, R.id.all_tv);
		click(list, R.id.all_type4_tv);
		assertEquals("未支付", text(list, R.id.all_tv));
		assertEquals(1, rows(list));
		later();
		// price_tv switches to the other list, where only one of the five orders is listed.
		click(list, R.id.price_tv);
		assertEquals(1, rows(list));
		assertTrue(rowTexts(list).contains("已完成"));
	}

	@Test
	public void pullingLoadsTheNextPageAndReloads() {
		// Fourteen orders, with dates one minute apart.
		for (int i = 10; i < 24; i++) {
			order("O" + i, "P").setOrderDate(new Date(System.currentTimeMillis() - i * 60000L));
		}
		OrderActivity list = start(OrderActivity.class);
		// The first page holds 12. Pulling up adds the other 2, a second pull toasts that the end
		// was reached and adds none, and pulling down reloads the first 12.
		assertEquals(12, rows(list));
		pull(list, true);
		assertEquals(14, rows(list));
		pull(list, true);
		assertEquals("已经到底了", lastToast());
		assertEquals(14, rows(list));
		pull(list, false);
		assertEquals(12, rows(list));
	}

	@Test
	public void anOrderOpensTheScreenItsStatusCallsFor() {
		// Each status is paired with the screen its row must open, and every order gets technician
		// E001.
		String[][] cases = { { "R", "OrderRADetailActivity" }, { "F", "HaveOrdersActivity" },
				{ "W", "EvaluationActivity" }, { "P", "Pay2Activity" }, { "O", "OrderDetailActivity" } };
		for (String[] c : cases) {
			order("O" + c[0], c[0]).setEmployeeId("E001");
		}
		// Dated an hour ahead, the P order is still payable, so it opens Pay2Activity and not the
		// timeout dialog.
		server.data.order("OP").setOrderDate(new Date(System.currentTimeMillis() + 3600000)); // still to be paid
		OrderActivity list = start(OrderActivity.class);
		for (String[] c : cases) {
			// The O order is listed on the other tab, which price_tv shows.
			if ("O".equals(c[0])) {
				later();
				click(list, R.id.price_tv);
			}
			openRow(list, "O" + c[0]);
			Intent next = nextStarted(list);
			// The status is the assertion message, so a failure names its case.
			assertNotNull(c[0], next);
			assertEquals(c[0], "com.bririvan.userService." + c[1], next.getComponent().getClassName());
		}
	}

	@Test
	public void anUnpaidOrderPastItsPayTimeCanBeDeleted() {
		order("O1", "P"); // its service time, an hour ago, has passed
		OrderActivity list = start(OrderActivity.class);
		openRow(list, "O1");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("订单已超时", shadowOf(d).getTitle().toString());
		confirm();
		// Confirming the timeout dialog deletes the order and leaves the list empty.
		assertEquals(0, rows(list));
		assertEquals("已经到底了", lastToast());
	}

	// ---- order detail ------------------------------------------------------------------------------------

	@Test
	public void detailShowsTheOrderAndCalls() {
		TabOrder o = order("O1", "O");
		o.setEmployeeId("E001");
		// The detail screen loads the order from the server by the orderId extra.
		OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("orderId", "O1"));
		assertEquals("状态：已完成", text(detail, R.id.order_statu_name_tv));
		assertEquals("法式渐变", text(detail, R.id.name_tv));
		assertEquals("订单编号：O1", text(detail, R.id.order_num_tv));
		assertEquals("应付价格：128.0元", text(detail, R.id.order_price_tv));
		assertEquals("林晓", text(detail, R.id.manicure_name_tv));
		// Calling needs confirmation, then starts ACTION_CALL to the technician's number.
		click(detail, R.id.manicure_phone_iv);
		confirm();
		Intent call = nextStarted(detail);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000011", call.getDataString());
	}

	@Test
	public void detailCancelsAnOrderWithATechnician() {
		order("O1", "R").setEmployeeId("E001");
		OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("orderId", "O1"));
		click(detail, R.id.delete_iv);
		confirm();
		assertEquals("取消订单成功", lastToast());
		assertTrue(detail.isFinishing());
		// Cancelling must set the order to status C on the server.
		assertEquals("C", server.data.order("O1").getStatus());
	}

	@Test
	public void aPushClickOpensTheOrderWhichForwardsByStatus() {
		order("O1", "F").setEmployeeId("E001");
		// A push click carries its JSON payload in XGPushManager's custom content extra, and the
		// welcome screen must pass the order id on to the detail screen.
		Intent click = new Intent().putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, "{\"status\":\"F\",\"orderId\":\"O1\"}");
		WelcomeActivity welcome = start(WelcomeActivity.class, click);
		Intent detail = null;
		// Every started intent is read off, and the one for the detail screen is kept.
		for (Intent i = nextStarted(welcome); i != null; i = nextStarted(welcome)) {
			if (OrderDetailActivity.class.getName().equals(i.getComponent().getClassName())) detail = i;
		}
		assertEquals("O1", detail.getStringExtra("orderId"));
		// With status F the detail screen must forward to HaveOrdersActivity and close itself.
		OrderDetailActivity shown = start(OrderDetailActivity.class, detail);
		Intent next = nextStarted(shown);
		assertEquals(HaveOrdersActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(shown.isFinishing());
	}

	// ---- a submitted order -------------------------------------------------------------------------------

	@Test
	public void aSubmittedOrderShowsAndCancels() {
		OrderRADetailActivity ra = start(OrderRADetailActivity.class, extras(order("O1", "R")));
		assertEquals("法式渐变", text(ra, R.id.pattern_name_tv));
		// Address and offer use a tab separator, and the offer shows two decimals, 118.00.
		assertEquals("地址\t哈尔滨市南岗区学府路52号", text(ra, R.id.enter_address_tv));
		assertEquals("出价\t118.00元", text(ra, R.id.price_tv));
		click(ra, R.id.title_end_tv);
		confirm();
		assertEquals("取消订单成功", lastToast());
		assertTrue(ra.isFinishing());
	}

	// ---- follow an accepted order ------------------------------------------------------------------------

	@Test
	public void followAnAcceptedOrderCallAlarmAndTrack() {
		TabOrder o = order("O1", "S");
		o.setEmployeeId("E001");
		// open keeps the controller, so this polling screen is destroyed after the test.
		HaveOrdersActivity have = open(HaveOrdersActivity.class, extras(o));
		assertEquals("林晓", text(have, R.id.shop_name_tv));
		assertEquals("接单210次", text(have, R.id.french_tv));
		assertTrue(have.findViewById(R.id.finish_bt).isEnabled());
		click(have, R.id.phone_tv);
		confirm();
		assertEquals("tel:13900000011", nextStarted(have).getDataString());
		click(have, R.id.alert_bt);
		confirm();
		// The alarm button, after confirmation, dials 110.
		assertEquals("tel:110", nextStarted(have).getDataString());
		click(have, R.id.manicure_layout);
		Intent track = nextStarted(have);
		assertEquals("E001", track.getStringExtra("EmployeeId"));
		ManicureDivisionAllTrackActivity map = open(ManicureDivisionAllTrackActivity.class, track);
		assertEquals("追踪美甲师", text(map, R.id.title_tv));
		MapView view = (MapView) map.findViewById(R.id.bmapView);
		// The marker appears only once the track data is in, so the test waits for it, then checks
		// the E001 title and latitude.
		waitFor(() -> !view.getMap().getMarkers().isEmpty());
		Marker m = view.getMap().getMarkers().get(0);
		assertEquals("林晓", m.getTitle());
		assertEquals(45.7605, m.getPosition().latitude, 1e-6);
	}

	@Test
	public void theAlarmSoundsAfterTheScreenWasLeft() throws Exception {
		TabOrder o = order("O1", "S");
		o.setEmployeeId("E001");
		ActivityController<HaveOrdersActivity> c = Robolectric.buildActivity(HaveOrdersActivity.class,
				extras(o).setClass(context, HaveOrdersActivity.class)).setup();
		opened.add(c);
		// player is a private field, read through reflection so the alarm sound itself can be
		// checked.
		Field f = HaveOrdersActivity.class.getDeclaredField("player");
		f.setAccessible(true);
		MediaPlayer player = (MediaPlayer) f.get(c.get());
		// the player keeps to the states a device allows
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		c.pause().resume(); // e.g. the track screen, opened and closed
		settle();
		click(c.get(), R.id.alert_bt);
		confirm();
		// After a pause and resume the alarm must still bring the player to playing.
		assertTrue(player.isPlaying());
	}

	@Test
	public void finishingTheServiceLeadsToRating() {
		TabOrder o = order("O1", "S");
		o.setEmployeeId("E001");
		HaveOrdersActivity have = open(HaveOrdersActivity.class, extras(o));
		// Finishing asks first, and confirming sets status W, opens rating and closes the screen.
		click(have, R.id.finish_bt);
		assertEquals("是否完成服务", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		confirm();
		assertEquals("W", server.data.order("O1").getStatus());
		Intent next = nextStarted(have);
		assertEquals(EvaluationActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(have.isFinishing());
	}

	@Test
	public void finishingIsRefusedBeforeTheTechnicianSetsOut() {
		TabOrder o = order("O1", "F");
		o.setEmployeeId("E001");
		HaveOrdersActivity have = open(HaveOrdersActivity.class, extras(o));
		// With status F the finish button is disabled and says the technician has not set out.
		assertEquals("等待美甲师出发", text(have, R.id.finish_bt));
		assertFalse(have.findViewById(R.id.finish_bt).isEnabled());
		// the finish check, 3 s after opening, finds the service time (an hour ago) passed: still waiting
		long checked = System.currentTimeMillis() + 3500;
		// Polls until 3.5 s of wall time have passed, beyond the 3 s check.
		waitFor(() -> System.currentTimeMillis() > checked);
		assertEquals("等待美甲师出发", text(have, R.id.finish_bt));
		assertFalse(have.findViewById(R.id.finish_bt).isEnabled());
	}

	// ---- rate an order -----------------------------------------------------------------------------------

	@Test
	public void ratingSendsScoresCommentAndPhoto() throws Exception {
		TabOrder o = order("O1", "W");
		o.setEmployeeId("E001");
		EvaluationActivity rate = start(EvaluationActivity.class, extras(o));
		// The rating screen shows the real price, 128.
		assertEquals("应付金额：128.0元", text(rate, R.id.evaluation_pay_tv));
		((RatingBar) rate.findViewById(R.id.send_time_rb)).setRating(4);
		((RatingBar) rate.findViewById(R.id.send_attitude_rb)).setRating(5);
		((RatingBar) rate.findViewById(R.id.send_skill_rb)).setRating(3);
		((TextView) rate.findViewById(R.id.send_message_et)).setText("很细心");
		// The camera area starts a picker, answered with a small file that begins with the PNG
		// signature and is passed as intent data.
		click(rate, R.id.cam_layout);
		Intent pick = nextStarted(rate);
		File photo = File.createTempFile("nail", ".png");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		out.close();
		shadowOf(rate).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The photo uploads in the background, and wait1_iv stops being visible once that is done.
		waitFor(() -> rate.findViewById(R.id.wait1_iv).getVisibility() != android.view.View.VISIBLE);
		click(rate, R.id.evaluation_finish_bt);
		assertEquals("评价成功", lastToast());
		assertTrue(rate.isFinishing());
		TabOrder rated = server.data.order("O1");
		assertEquals("Y", rated.getIscustomercomment());
		assertEquals("O", rated.getStatus());
		// Scores are stored by field: the time bar as punctual and the skill bar as profession.
		assertEquals(4f, rated.getUserComment().getPunctual(), 0);
		assertEquals(3f, rated.getUserComment().getProfession(), 0);
		// The stored content is the typed message followed by an img tag whose src is a comment/
		// path ending in .jpg, and the shop id comes from the order.
		assertTrue(rated.getUserComment().getContent().matches("很细心<img src=\"comment/.+\\.jpg\"/>"));
		assertEquals("S001", rated.getUserComment().getShopId());
	}

	@Test
	public void anOrderIsRatedOnce() {
		TabOrder o = order("O1", "W");
		// The server's order is set to O after the screen opened, so sending is refused and the
		// button stays enabled for another try.
		EvaluationActivity rate = start(EvaluationActivity.class, extras(o));
		o.setStatus("O");
		click(rate, R.id.evaluation_finish_bt);
		assertEquals("评价失败，请重试", lastToast());
		assertTrue(rate.findViewById(R.id.evaluation_finish_bt).isEnabled());
	}

	// ---- helpers -----------------------------------------------------------------------------------------

	/** An order of the logged-in customer for pattern P001 at shop S001, an hour ago, kept by the server. */
	/** Starts a screen that polls (see {@link #opened}). */
	private <T extends Activity> T open(Class<T> type, Intent intent) {
		// The intent's class is set to the type, so intents built with extras only can be used.
		ActivityController<T> c = Robolectric.buildActivity(type, intent.setClass(context, type)).setup();
		opened.add(c);
		settle();
		return c.get();
	}

	/**
	 * The order is added to server.data.orders and the same object is returned, so setters called
	 * on it later change what the list holds.
	 */
	private TabOrder order(String id, String status) {
		TabOrder o = new TabOrder();
		o.setOrderId(id);
		o.setUserId("U0001");
		o.setShopId("S001");
		o.setPatternId("P001");
		o.setStatus(status);
		o.setAmount(118f);
		o.setRealPrice(128f);
		o.setColor("N");
		o.setAddress("哈尔滨市南岗区学府路52号");
		// An hour in the past: the service time has passed, which the timeout and finish tests
		// rely on.
		o.setOrderDate(new Date(System.currentTimeMillis() - 3600000));
		server.data.orders.add(o);
		return o;
	}

	/** The extras the list gives a screen: the order as its detail comes (pattern, technician) and its pattern. */
	private Intent extras(TabOrder o) {
		TabOrder shown = server.data.copy(o);
		shown.setPattern(server.data.pattern(o.getPatternId()));
		// Pattern and technician are filled in as the detail brings them, and the pattern also
		// goes as its own extra.
		if (o.getEmployeeId() != null) shown.setEmployee(server.data.employee(o.getEmployeeId()));
		return new Intent().putExtra("tabOrder", shown).putExtra("pattern", shown.getPattern());
	}

	private PayActivity startPay(String packageId) {
		DictPackage pkg = null;
		for (DictPackage p : server.data.packages) {
			// If several packages share the id the last one wins, and pkg stays null if none
			// matches.
			if (p.getPackageId().equals(packageId)) pkg = p;
		}
		return open(PayActivity.class, new Intent().putExtra("balance", "50000").putExtra("DictPackage", pkg));
	}

	private Pay2Activity startPay2(TabOrder o) {
		// The pay screen also reads order id, amount, pattern name and date as separate extras.
		Intent i = extras(o).putExtra("orderId", o.getOrderId()).putExtra("amount", o.getAmount())
				.putExtra("patternName", "法式渐变").putExtra("orderDate", "2015-08-01 10:00");
		return open(Pay2Activity.class, i);
	}

	private TabUserCard card() {
		return server.data.user("U0001").getCard();
	}

	/** Runs the payment screen the activity started (the Ping++ stand-in) and hands its answer back. */
	private void payment(Activity a) {
		Intent i = nextStarted(a);
		// The started intent must target the app's wxapi.WXPayEntryActivity and carry a charge.
		assertEquals(a.getPackageName() + ".wxapi.WXPayEntryActivity", i.getComponent().getClassName());
		assertNotNull(i.getStringExtra(PaymentActivity.EXTRA_CHARGE));
		// Building PaymentActivity runs it to a result, whose code and data go back to the paying
		// screen.
		PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class, i).setup().get();
		shadowOf(a).receiveResult(i, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		settle();
	}

	private GridView grid(Activity list) {
		return grid(list, R.id.lv);
	}

	private int rows(Activity list) {
		// Counts adapter entries, not the views on screen.
		return grid(list).getAdapter().getCount();
	}

	/** The texts of all rows. */
	private List<String> rowTexts(Activity list) {
		List<String> out = new ArrayList<String>();
		GridView g = grid(list);
		// Every row's texts go into one flat list, so contains finds a text in any row.
		for (int i = 0; i < g.getAdapter().getCount(); i++) out.addAll(texts(g.getAdapter().getView(i, null, g)));
		return out;
	}

	/** Taps the row of this order. */
	private void openRow(Activity list, String orderId) {
		later();
		GridView g = grid(list);
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			// Rows are matched by the order id of the adapter item, not by position, and the click
			// gets a null view.
			if (orderId.equals(((com.bririvan.userService.bean.OrderBean) g.getAdapter().getItem(i)).getOrderId())) {
				g.performItemClick(null, i, i);
				settle();
				return;
			}
		}
		// An order that is not listed fails the test.
		throw new AssertionError("no row " + orderId);
	}

	/** Scrolls to an end of the list and drags past it: up at the bottom, down at the top. */
	private void pull(Activity list, boolean up) {
		PullToRefreshGridView lv = (PullToRefreshGridView) list.findViewById(R.id.lv);
		// Selects the last row for a pull up or the first for a pull down, so the drag starts at
		// that end.
		grid(list).setSelection(up ? rows(list) - 1 : 0);
		settle();
		float x = lv.getWidth() / 2f;
		float y = lv.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// One down event, ten moves of 40 px each and an up event 400 px from the centre, upward
		// when up is true and downward otherwise.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + (up ? -40 : 40) * step, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + (up ? -400 : 400), 0));
		settle();
	}
}
