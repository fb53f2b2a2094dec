/*
 * Drives the shop screens under Robolectric and checks each one against the data held by the
 * inherited server. Each test starts a screen, taps views, and compares what shows: texts,
 * drawables, the intents started, toasts and the stored records. The shops and patterns helpers
 * read one text view per grid cell, so the whole order after each sort tap is asserted at once.
 * Near-sort tests call locate, which leaves a result in GeoInfoListener's static fields;
 * forgetLocation clears those after every test. Waiting-screen tests seed an order with order and
 * open the screen with waiting, then change the stored status or tap cancel.
 */
package com.bririvan.userService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.bririvan.userService.service.BDLocationService;
import com.bririvan.userService.util.GeoInfoListener;
import com.mq.db.module.DictCircle;
import com.mq.db.module.DictMaterial;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabShop;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shop screens: brand shops, shop categories, shop pages, the map, waiting for a shop, the profile editor. */
public class ShopsTest extends AppTest {

	/**
	 * Runs after every test because GeoInfoListener keeps location and rCodeResult in static
	 * fields; without this, a test that called locate would change what a near-sort tap does in
	 * the next test.
	 */
	@After
	public void forgetLocation() {
		GeoInfoListener.location = null;
		GeoInfoListener.rCodeResult = null;
	}

	// ---- jobs ----------------------------------------------------------------------------------------------

	@Test
	public void brandShopsSortSearchAndOpen() {
		// The brand screen lists two shops, and each of the three sort taps below reorders them;
		// the expected lists fix the order each sort gives for this data.
		AroundActivity a = start(AroundActivity.class);
		assertEquals("品牌专栏", text(a, R.id.title_tv));
		assertEquals(Arrays.asList("蔻丹品牌美甲", "甲秀品牌美甲(中央大街店)"), shops(a, R.id.shop_gv));
		tap(a, R.id.order_star_tv);
		assertEquals(Arrays.asList("甲秀品牌美甲(中央大街店)", "蔻丹品牌美甲"), shops(a, R.id.shop_gv));
		tap(a, R.id.order_popularity_tv);
		assertEquals(Arrays.asList("蔻丹品牌美甲", "甲秀品牌美甲(中央大街店)"), shops(a, R.id.shop_gv));
		// The near sort needs a position, so locate fills GeoInfoListener before the tap, and the
		// first cell then carries the distance from that point.
		locate();
		tap(a, R.id.order_near_tv);
		assertEquals(Arrays.asList("甲秀品牌美甲(中央大街店)", "蔻丹品牌美甲"), shops(a, R.id.shop_gv));
		assertTrue(rowTexts(a, R.id.shop_gv, 0).contains("距离1806米"));

		// The title icon is tapped twice with the search text set in between, and the second tap
		// narrows the grid to the matching shop.
		tap(a, R.id.title_end_iv);
		((EditText) a.findViewById(R.id.diy_search)).setText("蔻丹");
		tap(a, R.id.title_end_iv);
		assertEquals(Arrays.asList("蔻丹品牌美甲"), shops(a, R.id.shop_gv));
		// openItem clicks the cell and returns the intent the screen started; the shop id travels
		// as the ShopId extra.
		Intent shop = openItem(a, R.id.shop_gv, 0);
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("S003", shop.getStringExtra("ShopId"));
	}

	@Test
	public void brandShopsOutliveALabelReplyWithoutLabels() {
		// After noLabels acts on this screen with "301", the star sort must still work and give
		// the same order as in brandShopsSortSearchAndOpen.
		AroundActivity a = start(AroundActivity.class);
		noLabels(a, "301");
		tap(a, R.id.order_star_tv);
		assertEquals(Arrays.asList("甲秀品牌美甲(中央大街店)", "蔻丹品牌美甲"), shops(a, R.id.shop_gv));
	}

	@Test
	public void shopCategoriesListSortSearchNearbyAndOpen() {
		// With the button extra "3" the screen titles itself 微店 and lists four shops.
		BouManicureActivity a = start(BouManicureActivity.class, new Intent().putExtra("button", "3"));
		assertEquals("微店", text(a, R.id.title_tv));
		assertEquals(Arrays.asList("悦颜美甲(南岗店)", "丽人美容会所", "蔻丹品牌美甲", "甲秀品牌美甲(中央大街店)"),
				shops(a, R.id.shop_gv));
		tap(a, R.id.order_star_tv);
		assertEquals(Arrays.asList("甲秀品牌美甲(中央大街店)", "蔻丹品牌美甲", "悦颜美甲(南岗店)", "丽人美容会所"),
				shops(a, R.id.shop_gv));

		// button_layout holds two entries, and the tappable view is each entry's first child;
		// tapping the second entry narrows the grid to two shops.
		LinearLayout buttons = (LinearLayout) a.findViewById(R.id.button_layout);
		assertEquals(2, buttons.getChildCount());
		tap(((LinearLayout) buttons.getChildAt(1)).getChildAt(0));
		assertEquals(Arrays.asList("甲秀品牌美甲(中央大街店)", "蔻丹品牌美甲"), shops(a, R.id.shop_gv));
		tap(a, R.id.title_end_iv);
		((EditText) a.findViewById(R.id.diy_search)).setText("蔻丹");
		tap(a, R.id.title_end_iv);
		assertEquals(Arrays.asList("蔻丹品牌美甲"), shops(a, R.id.shop_gv));

		// Tapping the first entry widens the grid back to all four shops before the near-sort
		// checks.
		tap(((LinearLayout) buttons.getChildAt(0)).getChildAt(0));
		tap(a, R.id.order_near_tv); // not located yet: nothing to ask, and no later tap is blocked
		locate();
		// Now that a position exists, the same tap orders the four shops by distance from it.
		tap(a, R.id.order_near_tv);
		assertEquals(Arrays.asList("悦颜美甲(南岗店)", "甲秀品牌美甲(中央大街店)", "丽人美容会所", "蔻丹品牌美甲"),
				shops(a, R.id.shop_gv));
		// the header row comes first
		Intent shop = openItem(a, R.id.shop_gv, 2);
		// Because position 2 counts the header row, the intent names S004, and this screen opens
		// BouManicureShopDetailActivity rather than ShopDetailActivity.
		assertEquals(BouManicureShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("S004", shop.getStringExtra("ShopId"));
	}

	@Test
	public void patternDetailCollectAndBookWithQrCheck() {
		login("U0001");
		// The order carries pattern P003 and an empty DictMaterial; after booking, the material
		// reports 14 keep days, so the booking flow fills the material in.
		TabOrder order = new TabOrder();
		order.setPattern(server.data.pattern("P003"));
		order.setMaterial(new DictMaterial());
		BouManicureDetailActivity a = start(BouManicureDetailActivity.class,
				new Intent().putExtra("PatternId", "P003").putExtra("tabOrder", order));
		assertEquals("纯色体验款", text(a, R.id.name_tv));
		assertEquals("150人做过", text(a, R.id.num_tv));
		assertEquals("耗时:60分", text(a, R.id.time_tv));

		// A star tap swaps in the star2 drawable and stores one collected pattern on the server.
		tap(a, R.id.star_iv);
		assertEquals(R.drawable.star2, drawable(a, R.id.star_iv));
		assertEquals(1, server.data.collectPatterns.size());
		tap(a, R.id.evaluation_title_tv);
		assertEquals("P003", ((TabOrder) nextStarted(a).getSerializableExtra("tabOrder")).getPattern().getPatternId());

		// Booking asks for confirmation and then starts the QR scanner, whose result is fed back
		// twice below.
		tap(a, R.id.appointment_bt);
		confirm();
		Intent scan = nextStarted(a);
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		// A result that fails the check only shows a toast and leaves the scan intent open to
		// answer again; a code that passes starts SelectPackageActivity with the code set on the
		// order.
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "BAD"));
		settle();
		assertEquals("二维码错误请重新扫描", lastToast());
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "QR20150001"));
		settle();
		Intent select = nextStarted(a);
		assertEquals(SelectPackageActivity.class.getName(), select.getComponent().getClassName());
		TabOrder booked = (TabOrder) select.getSerializableExtra("tabOrder");
		assertEquals("QR20150001", booked.getCode());
		assertEquals(Integer.valueOf(14), booked.getMaterial().getKeepDay());
	}

	@Test
	public void shopPageSortsPatternsAndCollects() {
		login("U0001");
		BouManicureShopDetailActivity a = start(BouManicureShopDetailActivity.class,
				new Intent().putExtra("ShopId", "S001"));
		assertEquals("悦颜美甲(南岗店)", text(a, R.id.shop_detail_name_tv));
		assertEquals("接单320次", text(a, R.id.order_num_tv));
		assertEquals("南岗区", text(a, R.id.service_tv));
		assertEquals("用户评价(5)", text(a, R.id.evaluation_tv)); // as many as its comments
		// the header image does not load here: the patterns come all the same
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // Picasso delivers on the clock
			return patterns(a).size() == 4;
		});
		// Each sort tap reorders the same four patterns; the lists fix the popularity order and
		// then the price order for S001.
		tap(a, R.id.popularity_tv);
		assertEquals(Arrays.asList("星空猫眼", "法式渐变", "手部深层护理", "新娘美甲套餐"), patterns(a));
		tap(a, R.id.price_tv);
		assertEquals(Arrays.asList("手部深层护理", "法式渐变", "星空猫眼", "新娘美甲套餐"), patterns(a));

		// The first star tap collects and the second uncollects, and the stored collected shops
		// end at zero, so the second tap also undoes the first on the server.
		tap(a, R.id.star_iv);
		assertEquals("收藏成功", lastToast());
		assertEquals(R.drawable.star2, drawable(a, R.id.star_iv));
		tap(a, R.id.star_iv);
		assertEquals("取消收藏成功", lastToast());
		assertEquals(0, server.data.collectShops.size());
	}

	@Test
	public void shopPageCallsOpensMapAndReviews() {
		// For S003 the patterns are there right after start, with no wait loop as on the other
		// shop page.
		ShopDetailActivity a = start(ShopDetailActivity.class, new Intent().putExtra("ShopId", "S003"));
		assertEquals("蔻丹品牌美甲", text(a, R.id.shop_detail_name_tv));
		assertEquals("香坊区,南岗区", text(a, R.id.service_tv));
		assertEquals(Arrays.asList("纯色体验款", "卸甲护理", "自然嫁接睫毛"), patterns(a));

		// The phone tap asks for confirmation, then starts ACTION_CALL with the shop's number as a
		// tel: URI.
		tap(a, R.id.phone_tv);
		confirm();
		Intent call = nextStarted(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:0451-86660003"), call.getData());
		// shop_tv starts a screen carrying the whole TabShop, which is the extra the map test
		// gives ShopDetailAddressActivity directly.
		tap(a, R.id.shop_tv);
		assertEquals("S003", ((TabShop) nextStarted(a).getSerializableExtra("tabShop")).getShopId());
		// Reviews are requested with a lowercase shopId extra, not ShopId.
		tap(a, R.id.evaluation_title_layout);
		Intent reviews = nextStarted(a);
		assertEquals(UserEvaluationActivity.class.getName(), reviews.getComponent().getClassName());
		assertEquals("S003", reviews.getStringExtra("shopId"));
	}

	@Test
	public void shopOnTheMapShowsAndHidesItsName() {
		// The map screen takes the TabShop itself and places exactly one marker, at the shop's
		// stored latitude.
		ShopDetailAddressActivity a = start(ShopDetailAddressActivity.class,
				new Intent().putExtra("tabShop", server.data.shop("S002")));
		assertEquals("店铺地址", text(a, R.id.title_tv));
		BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
		assertEquals(1, map.getMarkers().size());
		Marker marker = map.getMarkers().get(0);
		assertEquals(45.7735, marker.getPosition().latitude, 1e-9);
		// A marker click opens an info window whose view is a TextView with the shop name;
		// clicking the window closes it, so none is left.
		assertTrue(map.performMarkerClick(marker));
		assertEquals("丽人美容会所",
				((TextView) map.getInfoWindow().getBitmapDescriptor().getView()).getText().toString());
		assertTrue(map.performInfoWindowClick());
		assertNull(map.getInfoWindow());
	}

	@Test
	public void shopAppointmentGridAndBooking() {
		ShopDetailAppointmentActivity a = start(ShopDetailAppointmentActivity.class);
		List<String> rows = new ArrayList<String>();
		// the header takes the first two cells
		for (int i = 2; i < grid(a, R.id.gv).getAdapter().getCount(); i++) {
			rows.addAll(rowTexts(a, R.id.gv, i));
		}
		// The pooled texts serve as the failure message, so a miss prints everything that was
		// read.
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("法式渐变", "¥128.0", "56人做过", "纯色体验款", "¥0")));
		// Booking asks for confirmation, then starts the waiting screen with an order whose
		// pattern is set.
		tap(a, R.id.appointment_bt);
		confirm();
		Intent waiting = nextStarted(a);
		assertEquals(ShopAppointmentActivity.class.getName(), waiting.getComponent().getClassName());
		assertNotNull(((TabOrder) waiting.getSerializableExtra("tabOrder")).getPattern());
	}

	@Test
	public void waitingForTheShopGoesOnWhenAccepted() {
		TabOrder order = order("R");
		ActivityController<ShopAppointmentActivity> c = waiting(order);
		ShopAppointmentActivity a = c.get();
		assertEquals("法式渐变", text(a, R.id.name_tv));
		// The status changes only on the server while the screen waits, so the screen must notice
		// it by itself; waitFor polls until it starts the next activity.
		server.data.order(order.getOrderId()).setStatus("F");
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = nextStarted(a);
		assertEquals(HaveOrdersActivity.class.getName(), next.getComponent().getClassName());
		// The next screen gets the new status and a full order, whose employee, shop and pattern
		// come from E001, S001 and P001 of the seeded order.
		assertEquals("F", next.getStringExtra("status"));
		TabOrder detail = (TabOrder) next.getSerializableExtra("tabOrder");
		assertEquals("林晓", detail.getEmployee().getUser().getNickname());
		assertEquals("悦颜美甲(南岗店)", detail.getShop().getShopName());
		assertEquals("法式渐变", detail.getPattern().getPatternName());
		assertTrue(a.isFinishing());
		// Ends the activity's lifecycle once the checks are done.
		c.pause().stop().destroy();
	}

	@Test
	public void waitingForTheShopEndsWhenRefusedOrCancelled() {
		// An order seeded with status D ends the wait without any tap, with a refusal toast.
		ActivityController<ShopAppointmentActivity> refused = waiting(order("D"));
		waitFor(() -> refused.get().isFinishing());
		assertEquals("您的订单已被店商拒绝", lastToast());
		refused.pause().stop().destroy();

		// The second order is cancelled from the screen after confirmation, and it is removed from
		// the stored orders.
		TabOrder order = order("R");
		ActivityController<ShopAppointmentActivity> c = waiting(order);
		tap(c.get(), R.id.delete_iv);
		confirm();
		assertEquals("取消订单成功", lastToast());
		assertTrue(c.get().isFinishing());
		assertNull(server.data.order(order.getOrderId()));
		c.pause().stop().destroy();
	}

	@Test
	public void shopProfileEditorSavesCirclesHeadImageAndLocatedAddress() throws Exception {
		// shopOwner logs in U1001 and writes ShopId, TypeId and circleId to the config preferences
		// before the editor starts.
		shopOwner();
		ShopManagerActivity a = start(ShopManagerActivity.class);
		assertEquals("悦颜美甲(南岗店)", text(a, R.id.shop_name_et));
		assertEquals("哈尔滨", text(a, R.id.city_tv));
		assertEquals("南岗区 ", text(a, R.id.server_circle_tv));
		// Edit mode comes from the title icon and shows finish_bt.
		tap(a, R.id.title_end_iv);
		assertEquals(View.VISIBLE, a.findViewById(R.id.finish_bt).getVisibility());

		tap(a, R.id.city_tv);
		ListView list = (ListView) a.findViewById(R.id.city_lv);
		assertEquals("哈尔滨", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		// opened again and left without a pick, the list keeps the chosen city
		tap(a, R.id.city_tv);
		a.onBackPressed();
		// The same city_lv list now holds the circles: with 哈尔滨 chosen it has three rows, and
		// checking row 1 then city_bt replaces 南岗区 by 道里区.
		tap(a, R.id.server_circle_tv);
		assertEquals(3, list.getAdapter().getCount());
		((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.cb)).performClick();
		tap(a, R.id.city_bt);
		// Each picked circle name is followed by a space, hence the trailing blank; the server
		// already stores C0102 before any save.
		assertEquals("道里区 ", text(a, R.id.server_circle_tv));
		assertEquals("C0102", server.data.shop("S001").getCircles().get(0).getCircleId());

		// head_iv then pic_bt start ACTION_PICK; answering it with a temporary PNG starts an
		// upload, and bar_layout turning GONE marks its end.
		tap(a, R.id.head_iv);
		tap(a, R.id.pic_bt);
		Intent pick = nextStarted(a);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		waitFor(() -> a.findViewById(R.id.bar_layout).getVisibility() == View.GONE);

		((EditText) a.findViewById(R.id.phone_et)).setText("13900000001");
		((EditText) a.findViewById(R.id.address_et)).setText("哈尔滨市道里区中央大街100号");
		tap(a, R.id.finish_bt);
		TabShop saved = server.data.shop("S001");
		assertEquals("哈尔滨市道里区中央大街100号", saved.getAddress());
		assertEquals("13900000001", saved.getPhone());
		// Coordinates are stored as strings with six decimals.
		assertEquals("45.773500", saved.getLatitude());
		assertEquals("126.618000", saved.getLongitude());
		assertEquals("C01", saved.getCircleId());
		// The stored image path must be a new headImg jpg, not the default one.
		assertTrue(saved.getImageUrl(), saved.getImageUrl().matches("headImg/.+\\.jpg")
				&& !saved.getImageUrl().equals("headImg/default.jpg"));
	}

	@Test
	public void shopProfileEditorMovedToAnotherCityOffersThatCitysCircles() {
		shopOwner();
		ShopManagerActivity a = start(ShopManagerActivity.class);
		tap(a, R.id.title_end_iv);
		tap(a, R.id.city_tv);
		ListView list = (ListView) a.findViewById(R.id.city_lv);
		assertEquals("北京", list.getAdapter().getItem(1));
		// Picking 北京 at index 1 and saving stores circle C02, and the circle list then holds that
		// city's two circles, 朝阳区 first.
		list.performItemClick(null, 1, 1);
		((EditText) a.findViewById(R.id.phone_et)).setText("13900000001");
		((EditText) a.findViewById(R.id.address_et)).setText("北京市东城区王府井大街1号");
		tap(a, R.id.finish_bt);
		assertEquals("C02", server.data.shop("S001").getCircleId());
		tap(a, R.id.server_circle_tv);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("朝阳区", ((DictCircle) list.getAdapter().getItem(0)).getCircleName());
	}

	@Test
	public void shopProfileEditorShowsTheUploadedHeadImage() throws Exception {
		shopOwner();
		// With the default image stored, the background starts without a drawable.
		server.data.shop("S001").setImageUrl("headImg/default.jpg");
		ShopManagerActivity a = start(ShopManagerActivity.class);
		ImageView background = (ImageView) a.findViewById(R.id.head_bg_tv);
		assertNull(background.getDrawable());
		tap(a, R.id.title_end_iv);
		tap(a, R.id.head_iv);
		tap(a, R.id.pic_bt);
		Intent pick = nextStarted(a);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		// the new image is loading into the head and its background
		waitFor(() -> background.getDrawable() != null);
		// Once loaded, the background shows the bg_pic resource.
		assertEquals(R.drawable.bg_pic, drawable(a, R.id.head_bg_tv));
	}

	// ---- rules the jobs rest on -----------------------------------------------------------------------------

	@Test
	public void shopProfileEditorRefusesIncompleteOrWrongInput() {
		shopOwner();
		ShopManagerActivity a = start(ShopManagerActivity.class);
		tap(a, R.id.title_end_iv);
		// Each row gives name, phone, address and the toast expected; the phone " " holds only a
		// blank, and it counts as empty.
		String[][] cases = { { "", "13900000001", "中央大街1号", "店铺名称不能为空" },
				{ "小店", " ", "中央大街1号", "联系方式不能为空" }, { "小店", "13900000001", "", "详细地址不能为空" },
				{ "小店", "12345678901", "中央大街1号", "请输入正确的联系方式" },
				{ "小店", "13900000001", "火星路1号", "请填写正确的地址，包括街道门牌号。" } };
		// All three fields are refilled before each save, so each case trips only its own rule.
		for (String[] c : cases) {
			((EditText) a.findViewById(R.id.shop_name_et)).setText(c[0]);
			((EditText) a.findViewById(R.id.phone_et)).setText(c[1]);
			((EditText) a.findViewById(R.id.address_et)).setText(c[2]);
			tap(a, R.id.finish_bt);
			assertEquals(c[3], lastToast());
		}
		// None of the cases saved anything, so the stored name is unchanged.
		assertEquals("悦颜美甲(南岗店)", server.data.shop("S001").getShopName());
	}

	@Test
	public void shopProfileEditorSearchFieldWithOnlyTheCircleListLoaded() {
		shopOwner();
		ShopManagerActivity a = start(ShopManagerActivity.class);
		tap(a, R.id.title_end_iv);
		tap(a, R.id.server_circle_tv);
		type(a, R.id.city_et, "道");
		ListView list = (ListView) a.findViewById(R.id.city_lv);
		// Typing "道" leaves all three circles listed.
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1); // a row pressed by keyboard: only its check box picks a circle
		// The circle panel stays open after the row click, and only the check box below picks 香坊区.
		assertEquals(View.VISIBLE, a.findViewById(R.id.city_layout).getVisibility());
		((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.cb)).performClick();
		tap(a, R.id.city_bt);
		assertEquals("香坊区 ", text(a, R.id.server_circle_tv));
	}

	@Test
	public void cancellingAnOrderTheShopTookMeanwhileIsRobbed() {
		TabOrder order = order("R");
		ActivityController<ShopAppointmentActivity> c = waiting(order);
		// The server moves the order to status S while the screen waits, so the later cancel is
		// refused with a toast and the order stays stored.
		server.data.order(order.getOrderId()).setStatus("S");
		tap(c.get(), R.id.delete_iv);
		confirm();
		assertEquals("订单已被店铺接受", lastToast());
		assertNotNull(server.data.order(order.getOrderId()));
		c.pause().stop().destroy();
	}

	// ---- helpers ---------------------------------------------------------------------------------------------

	private void tap(Activity a, int id) {
		tap(a.findViewById(id));
	}

	private static int drawable(Activity a, int id) {
		// Reads the resource id that Robolectric's shadow records for the drawable, so tests can
		// compare it with R.drawable ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The texts of one cell of a grid (headers included, as the grid counts them). */
	private static List<String> rowTexts(Activity a, int gridId, int position) {
		GridView g = grid(a, gridId);
		// The adapter builds a fresh view for the position, so header cells count as positions
		// here.
		return texts(g.getAdapter().getView(position, null, g));
	}

	private static List<String> shops(Activity a, int gridId) {
		// Reads name_tv from every cell through the inherited column helper.
		return column(a, gridId, R.id.name_tv);
	}

	private static List<String> patterns(Activity a) {
		// In this helper, pattern grids are R.id.gv and each item's name is in itemname_tv.
		return column(a, R.id.gv, R.id.itemname_tv);
	}

	/** Taps a grid item and returns the screen it started. */
	private Intent openItem(Activity a, int gridId, int position) {
		GridView g = grid(a, gridId);
		// The position is also passed as the item id.
		g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
		return nextStarted(a);
	}

	/** The position service reports its default point (the shop S001 in 哈尔滨). */
	private void locate() {
		// Creating the service produces a location; idling the main looper delivers it, and the
		// assertion fails at once if none arrived.
		Robolectric.buildService(BDLocationService.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(GeoInfoListener.location);
	}

	/** A booking of P001 at S001 with the technician E001, in this status. */
	private TabOrder order(String status) {
		TabOrder o = new TabOrder();
		// Each seeded order gets a new id from the server data and is added to its orders, so the
		// screen can find it by that id.
		o.setOrderId(server.data.newId("O"));
		o.setUserId("U0001");
		o.setShopId("S001");
		o.setEmployeeId("E001");
		o.setPatternId("P001");
		o.setStatus(status);
		server.data.orders.add(o);
		return o;
	}

	private ActivityController<ShopAppointmentActivity> waiting(TabOrder order) {
		// The extra holds only the order id and pattern, so the employee and shop that later
		// screens show are loaded from the server.
		TabOrder extra = new TabOrder();
		extra.setOrderId(order.getOrderId());
		extra.setPattern(server.data.pattern(order.getPatternId()));
		Intent intent = new Intent(context, ShopAppointmentActivity.class).putExtra("tabOrder", extra);
		ActivityController<ShopAppointmentActivity> c = Robolectric.buildActivity(ShopAppointmentActivity.class,
				intent).setup();
		// setup runs the activity up to resume, and settle lets queued work run before the test
		// acts.
		settle();
		return c;
	}

	private void shopOwner() {
		login("U1001");
		// commit writes at once, so the values are in place before the editor starts.
		context.getSharedPreferences("config", 0).edit().putString("ShopId", "S001").putString("TypeId", "1")
				.putString("circleId", "C01").commit();
	}

	private File photo() throws Exception {
		// Writes a 40 by 30 PNG to a temporary file to serve as the picked image; the stream is
		// closed before the file is handed on.
		File f = File.createTempFile("shop", ".png");
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}
}
