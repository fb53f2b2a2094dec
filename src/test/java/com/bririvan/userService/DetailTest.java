/*
 * Robolectric tests that drive the pattern detail, QR scanner, review list, catalogue, care,
 * ranking, shop and colour picker screens. Each test seeds or edits the in-memory data behind
 * `server.data`, starts an activity, and taps views through the `AppTest` helpers. It then checks
 * both the text on screen and the records the server now holds. Navigation is checked by reading
 * the next started `Intent` and the `TabOrder` it carries under "tabOrder". Tests that read
 * statics or saved preferences set them first, so the outcome does not depend on test order.
 */
package com.bririvan.userService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvan.userService.view.ColorPickerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mq.db.module.DictLabel;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabOrderComment;
import com.mq.db.module.TabShop;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The pattern detail, the QR scan, reviews, and the catalogues of BoutiqueActivity, BodyActivity, CareActivity, RankActivity. */
public class DetailTest extends AppTest {

	@Test
	public void detailShowsThePatternAndCollectsUncollectsAndWishes() {
		// Collecting and wishing need a signed-in user; "U0001" is seeded, so the taps below reach
		// the server.
		login("U0001");
		BoutiqueDetailActivity a = detail("P001", false);
		assertEquals("法式渐变", text(a, R.id.name_tv));
		assertEquals("¥98", text(a, R.id.member_price_tv));
		assertEquals("¥128", text(a, R.id.price_tv));
		assertEquals("店面价:¥158", text(a, R.id.shop_price_tv));
		assertEquals("56人做过", text(a, R.id.num_tv));
		assertEquals("3条", text(a, R.id.evaluation_num_tv)); // its 2 comments and its order O0901's

		// The first tap collects and the second uncollects, so the star toggles and
		// `collectPatterns` goes from one entry back to empty.
		tap(a.findViewById(R.id.star_iv));
		assertEquals("收藏成功", lastToast());
		assertEquals(R.drawable.star2, star(a));
		assertEquals("P001", server.data.collectPatterns.get(0).getPatternId());
		tap(a.findViewById(R.id.star_iv));
		assertEquals("取消收藏成功", lastToast());
		assertTrue(server.data.collectPatterns.isEmpty());

		tap(a.findViewById(R.id.wish_tv));
		assertEquals("已许愿", text(a, R.id.wish_tv));
		assertEquals("P001", server.data.wishes.get(0).getPatternId());
		assertEquals(Arrays.asList("法式渐变"), names(start(WishActivity.class), R.id.gv)); // 我的 → 心愿
		// the collect and wish state come back with the pattern
		tap(a.findViewById(R.id.star_iv));
		// A fresh detail screen loads its collect and wish flags from the server, which proves
		// they were stored and not only drawn.
		BoutiqueDetailActivity again = detail("P001", false);
		assertEquals("已许愿", text(again, R.id.wish_tv));
		assertEquals(R.drawable.star2, star(again));
	}

	@Test
	public void bookingLeadsToPackagesOrForBodyItemsToTheAppointmentAndACodedPatternIsScannedFirst() {
		// No login yet, so booking sends the user to `RegisterActivity` instead of any booking
		// screen.
		BoutiqueDetailActivity a = detail("P001", false);
		book(a, R.id.add_to_door_bt);
		assertEquals(RegisterActivity.class.getName(), nextStarted(a).getComponent().getClassName());

		login("U0001");
		a = detail("P001", false);
		book(a, R.id.add_to_shop_bt);
		Intent next = nextStarted(a);
		assertEquals(SelectPackageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("addToShop", next.getStringExtra("addToShop"));
		assertEquals("S001", order(next).getShopId());

		// P010 is a body item, opened with its pattern attached; booking skips packages and goes
		// to the appointment with the pattern price 168 as the amount.
		a = detail("P010", true);
		book(a, R.id.add_to_door_bt);
		next = nextStarted(a);
		assertEquals(AppointmentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(168f, order(next).getAmount(), 0);

		// P003 needs a code, so booking first opens the scanner for a result with request code 1,
		// and only a valid result moves on to packages.
		a = detail("P003", false);
		book(a, R.id.add_to_door_bt);
		Intent scan = nextStarted(a);
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		assertEquals(1, shadowOf(a).getNextStartedActivityForResult().requestCode);
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "QR20150001"));
		settle();
		next = nextStarted(a);
		assertEquals(SelectPackageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("QR20150001", next.getStringExtra("code"));
		assertEquals("P003", order(next).getPatternId());
		// a code is good once; an unknown one is refused alike
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "QR20150001"));
		settle();
		assertEquals("二维码错误请重新扫描", lastToast());
		assertNull(nextStarted(a));
		// A cancelled scan with no data is ignored silently and starts nothing.
		shadowOf(a).receiveResult(scan, Activity.RESULT_CANCELED, null);
		settle();
		assertNull(nextStarted(a));
	}

	@Test
	public void aQrCodeInFrontOfTheCameraComesBackAsTheResultAndBackCancels() throws Exception {
		MipcaActivityCapture scanner = start(MipcaActivityCapture.class);
		// Encodes the code as a 240×240 module matrix, used below to paint a grey-scale camera
		// frame.
		BitMatrix m = new QRCodeWriter().encode("QR20150002", BarcodeFormat.QR_CODE, 240, 240);
		// One luminance byte per pixel in row-major order, matching what `decodeFrame` takes with
		// width and height 240.
		byte[] frame = new byte[240 * 240];
		// An all-black frame holds no code, so decoding reports false and the scanner stays open.
		assertFalse(scanner.decodeFrame(frame, 240, 240));
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				// Dark modules become 0 and light ones 255 (stored as byte -1), so the frame is a
				// clean black-on-white QR image at index y*240+x.
				frame[y * 240 + x] = (byte) (m.get(x, y) ? 0 : 255);
			}
		}
		// A successful decode finishes the scanner with RESULT_OK and the text under "result",
		// which is the shape the detail screen reads in the booking test.
		assertTrue(scanner.decodeFrame(frame, 240, 240));
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		assertEquals("QR20150002", shadowOf(scanner).getResultIntent().getStringExtra("result"));

		MipcaActivityCapture back = start(MipcaActivityCapture.class);
		back.onBackPressed();
		assertTrue(back.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
	}

	@Test
	public void reviewsOfAPatternOrOfAShopArePaged() {
		BoutiqueDetailActivity d = detail("P001", false);
		tap(d.findViewById(R.id.evaluation_title_tv));
		UserEvaluationActivity a = start(UserEvaluationActivity.class, nextStarted(d));
		// Position 0 of the review grid is a header row with the pattern name; reviews follow it
		// in the same adapter.
		View head = grid(a, R.id.gv).getAdapter().getView(0, null, grid(a, R.id.gv));
		assertEquals("法式渐变", ((TextView) head.findViewById(R.id.name_tv)).getText().toString());
		assertEquals(Arrays.asList("颜色很正，保持得也久", "做得很精致，很满意"),
				column(a, R.id.gv, R.id.evaluation_content_tv).subList(0, 2));
		assertEquals("小美", column(a, R.id.gv, R.id.user_name_tv).get(0));

		// Adds 13 copies of review 3, each i minutes older than the original, so S002 has 14
		// reviews, more than one page of 12.
		for (int i = 1; i <= 13; i++) {
			TabOrderComment c = server.data.copy(server.data.comments.get(3));
			c.setContent("评价" + i);
			c.setCommentDate(new Date(c.getCommentDate().getTime() - i * 60000L));
			server.data.comments.add(c);
		}
		a = start(UserEvaluationActivity.class, new Intent().putExtra("shopId", "S002"));
		List<String> shown = column(a, R.id.gv, R.id.evaluation_content_tv);
		// The first page holds 12 rows; one pull loads the last 2, giving 14 with the
		// 13-minute-older copy last. A second pull finds nothing and reports the bottom.
		assertEquals(12, shown.size());
		assertEquals("皮肤水水的，手法很舒服", shown.get(0));
		pullUp(a, R.id.gv);
		assertEquals("加载完成", lastToast());
		assertEquals("评价13", column(a, R.id.gv, R.id.evaluation_content_tv).get(13));
		pullUp(a, R.id.gv);
		assertEquals("已经到底了", lastToast());
		assertEquals(14, column(a, R.id.gv, R.id.evaluation_content_tv).size());
	}

	@Test
	public void catalogueShowsTheSavedShopsPatternsBySortAndStatusOrAllPatternsByLabelAndSort() {
		// `commit` writes synchronously, so the catalogue reads "S001" as its saved shop as soon
		// as it starts.
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("ShopId", "S001").commit();
		BoutiqueActivity a = start(BoutiqueActivity.class);
		// The right tab lists the saved shop's patterns; the shop-sort and all-status dropdowns
		// below re-sort and filter that list.
		tap(a.findViewById(R.id.bou_right_tv));
		assertEquals(Arrays.asList("法式渐变", "星空猫眼", "新娘美甲套餐", "手部深层护理"), names(a, R.id.gv));
		tap(a.findViewById(R.id.order_shop_tv));
		tap(a.findViewById(R.id.order_type3_tv));
		assertEquals("新娘美甲套餐", names(a, R.id.gv).get(0));
		tap(a.findViewById(R.id.all_tv));
		tap(a.findViewById(R.id.all_type3_tv));
		// A status with no matches empties the grid and shows the no-result image instead.
		assertTrue(names(a, R.id.gv).isEmpty());
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_result_iv).getVisibility());
		tap(a.findViewById(R.id.all_tv));
		tap(a.findViewById(R.id.all_type2_tv));
		assertEquals(4, names(a, R.id.gv).size());
		assertOpensDetail(a, rowViews(a, R.id.gv).get(0).findViewById(R.id.img_iv), "P004");

		// The left tab lists all patterns; each tap on price flips the sort direction, so the
		// first item changes between the two taps.
		tap(a.findViewById(R.id.bou_left_tv));
		assertEquals(Arrays.asList("法式渐变", "星空猫眼", "纯色体验款"), names(a, R.id.gv));
		tap(a.findViewById(R.id.price_tv));
		assertEquals("星空猫眼", names(a, R.id.gv).get(0));
		tap(a.findViewById(R.id.price_tv));
		assertEquals("纯色体验款", names(a, R.id.gv).get(0));
		pickLabel(a, R.id.choose_gv, "法式");
		assertEquals(Arrays.asList("法式渐变"), names(a, R.id.gv));
	}

	@Test
	public void beautyCatalogueLikewise() {
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("ShopId", "S002").commit();
		BoutiqueBodyActivity a = start(BoutiqueBodyActivity.class);
		// The label filter is applied before switching tabs, which checks that it works on the
		// list shown at launch.
		pickLabel(a, R.id.choose_gv, "补水"); // the filter works on the opening catalogue
		assertEquals(Arrays.asList("深层补水护理"), names(a, R.id.gv));
		tap(a.findViewById(R.id.bou_right_tv));
		assertEquals(Arrays.asList("深层补水护理", "肩颈舒缓理疗", "美白焕颜年卡"), names(a, R.id.gv));
		tap(a.findViewById(R.id.order_shop_tv));
		tap(a.findViewById(R.id.order_type3_tv));
		assertEquals("美白焕颜年卡", names(a, R.id.gv).get(0));
		assertOpensDetail(a, rowViews(a, R.id.gv).get(0).findViewById(R.id.img_iv), "P012");

		tap(a.findViewById(R.id.bou_left_tv));
		assertTrue(names(a, R.id.gv).contains("深层补水护理"));
		pickLabel(a, R.id.choose_gv, "补水");
		assertEquals(Arrays.asList("深层补水护理"), names(a, R.id.gv));
	}

	@Test
	public void aLabelReplyWithoutLabelsLeavesOnlyAll() {
		// Each of the three screens gets a label reply with an empty list; the panel must still
		// offer the single "全部" entry instead of failing.
		BoutiqueBodyActivity b = start(BoutiqueBodyActivity.class);
		noLabels(b, "18");
		tap(b.findViewById(R.id.title_end_iv));
		assertEquals(Arrays.asList("全部"), labels(b, R.id.choose_gv));
		BoutiqueActivity a = start(BoutiqueActivity.class);
		noLabels(a, "11");
		tap(a.findViewById(R.id.title_end_iv));
		assertEquals(Arrays.asList("全部"), labels(a, R.id.choose_gv));
		BodyActivity c = start(BodyActivity.class, new Intent().putExtra("bodyType", 1));
		noLabels(c, "24");
		tap(c.findViewById(R.id.title_end_iv));
		assertEquals(Arrays.asList("全部"), labels(c, R.id.search_gv));
	}

	@Test
	public void faceBodyAndSuitServicesAreSortedFilteredByPriceSearchedAndPaged() {
		// Twelve copies of P010 with prices 10 to 120 and order counts 1 to 12, and no labels, so
		// they never match the label filter.
		for (int i = 1; i <= 12; i++) {
			TabManicurePattern p = server.data.copy(server.data.pattern("P010"));
			p.setPatternId("P010-" + i);
			p.setPatternName("面部护理" + i);
			p.setPrice(10f * i);
			p.setOrders(i);
			p.setLabels(new ArrayList<DictLabel>());
			server.data.patterns.add(p);
		}
		BodyActivity a = start(BodyActivity.class, new Intent().putExtra("bodyType", 1));
		assertEquals("美容美体", text(a, R.id.title_tv));
		// The first page shows 12; the pull adds the last one (13 = 12 copies + P010), and a
		// further pull hits the bottom.
		assertEquals(12, names(a, R.id.gv).size());
		pullUp(a, R.id.gv);
		assertEquals(13, names(a, R.id.gv).size());
		pullUp(a, R.id.gv);
		assertEquals("已经到底了", lastToast());

		tap(a.findViewById(R.id.popularity_tv));
		assertEquals("深层补水护理", names(a, R.id.gv).get(0));
		tap(a.findViewById(R.id.price_tv));
		tap(a.findViewById(R.id.price3_tv));
		assertEquals("面部护理1", names(a, R.id.gv).get(0));
		tap(a.findViewById(R.id.price_tv));
		// The 0-100 range keeps prices 10 through 100, ten items, and excludes P010 at 168 and the
		// copies at 110 and 120.
		tap(a.findViewById(R.id.price4_tv));
		assertEquals("0-100", text(a, R.id.price_tv));
		assertEquals(10, names(a, R.id.gv).size());

		GridView g = grid(a, R.id.gv);
		// After the ascending price sort, position 9 holds the tenth cheapest copy, priced 100, so
		// the detail opens P010-10 with its full pattern attached.
		g.performItemClick(g.getAdapter().getView(9, null, g), 9, 9);
		Intent open = nextStarted(a);
		assertEquals(BoutiqueDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("P010-10", order(open).getPatternId());
		assertEquals("A", order(open).getPattern().getTypeId());

		tap(a.findViewById(R.id.price_tv));
		// Resets the price filter before searching so the search result is not also cut by price.
		tap(a.findViewById(R.id.price1_tv));
		tap(a.findViewById(R.id.title_end_iv));
		((TextView) a.findViewById(R.id.diy_search)).setText("深层补水");
		tap(a.findViewById(R.id.title_end_iv));
		assertEquals(Arrays.asList("深层补水护理"), names(a, R.id.gv));
		((TextView) a.findViewById(R.id.diy_search)).setText("");
		pickLabel(a, R.id.search_gv, "补水");
		assertEquals(Arrays.asList("深层补水护理"), names(a, R.id.gv));

		assertEquals(Arrays.asList("肩颈舒缓理疗"), names(start(BodyActivity.class, new Intent().putExtra("bodyType", 2)), R.id.gv));
		assertEquals(Arrays.asList("美白焕颜年卡"), names(start(BodyActivity.class, new Intent().putExtra("bodyType", 3)), R.id.gv));
	}

	@Test
	public void careListBooksAnItemAndTheEyelashListCallsTheHotline() {
		login("U0001");
		CareActivity a = start(CareActivity.class);
		assertEquals("护理卸甲", text(a, R.id.title_tv));
		assertEquals(Arrays.asList("手部深层护理", "卸甲护理"), names(a, R.id.gv));
		// Added after the list has loaded; only the pull-up refresh can show it, which checks that
		// the pull reloads from the server.
		TabManicurePattern foot = server.data.copy(server.data.pattern("P005")); // added since: a pull lists it
		foot.setPatternId("P005-2");
		foot.setPatternName("足部护理");
		server.data.patterns.add(foot);
		pullUp(a, R.id.gv);
		assertEquals(Arrays.asList("手部深层护理", "卸甲护理", "足部护理"), names(a, R.id.gv));
		tap(rowViews(a, R.id.gv).get(0).findViewById(R.id.num_tv));
		confirm();
		Intent next = nextStarted(a);
		assertEquals(AppointmentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(58f, order(next).getAmount(), 0);
		// 卸甲护理 needs a code: the care screen hands the scan on to its list
		tap(rowViews(a, R.id.gv).get(1).findViewById(R.id.num_tv));
		confirm();
		// The scan result arrives at the activity, which passes it to its list, and the next order
		// carries the scanned code.
		shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK, new Intent().putExtra("result", "QR20150002"));
		settle();
		assertEquals("QR20150002", order(nextStarted(a)).getCode());

		// The "beauty" extra switches the same activity to the eyelash list, whose title button
		// dials the hotline after a confirmation.
		CareActivity eye = start(CareActivity.class, new Intent().putExtra("beauty", "beauty"));
		assertEquals("美睫", text(eye, R.id.title_tv));
		assertEquals(Arrays.asList("自然嫁接睫毛"), names(eye, R.id.gv));
		tap(eye.findViewById(R.id.title_end_tv));
		confirm();
		next = nextStarted(eye);
		assertEquals(Intent.ACTION_CALL, next.getAction());
		assertEquals("tel:4001234567", next.getDataString());
	}

	@Test
	public void rankingsOfPatternsAndShopsOpenADetailOrAShopPage() {
		// Eleven P004 copies with zero orders and eleven copies of shop 0 push both rankings past
		// one page; after a pull, each shows 15 rows.
		for (int i = 0; i < 11; i++) {
			TabManicurePattern p = server.data.copy(server.data.pattern("P004"));
			p.setPatternId("P004-" + i);
			p.setOrders(0);
			server.data.patterns.add(p);
			server.data.shops.add(server.data.copy(server.data.shops.get(0)));
		}
		RankActivity a = start(RankActivity.class);
		assertEquals(Arrays.asList("纯色体验款", "星空猫眼", "法式渐变", "新娘美甲套餐"), names(a, R.id.gv).subList(0, 4));
		// The grid must get a real height after layout, otherwise its rows could not be seen on
		// the page.
		assertTrue(grid(a, R.id.gv).getHeight() > 0);
		pullUp(a, R.id.gv);
		assertEquals(15, names(a, R.id.gv).size());
		assertEquals("星空猫眼", text(a, R.id.point_content_tv));
		// One indicator dot per banner page; the text under them follows the current page.
		assertEquals(3, ((android.view.ViewGroup) a.findViewById(R.id.point_layout)).getChildCount());
		assertOpensDetail(a, rowViews(a, R.id.gv).get(0).findViewById(R.id.img_iv), "P003");
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.viewPager);
		tap(pager.getChildAt(0).findViewById(R.id.head_bg_tv));
		assertEquals("P002", order(nextStarted(a)).getPatternId());

		tap(a.findViewById(R.id.bou_right_tv));
		assertEquals("蔻丹品牌美甲", text(a, R.id.point_content_tv));
		pager.setCurrentItem(1);
		// Runs the queued page-change callbacks so the banner text shows page 1's shop.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("悦颜美甲(南岗店)", text(a, R.id.point_content_tv));
		assertTrue(grid(a, R.id.shop_gv).getHeight() > 0);
		pullUp(a, R.id.shop_gv);
		List<String> shops = column(a, R.id.shop_gv, R.id.name_tv);
		assertEquals(15, shops.size());
		assertTrue(shops.contains("丽人美容会所"));
		GridView g = grid(a, R.id.shop_gv);
		// Copies of shop 0 share its name, so the target is found by name instead of by a fixed
		// position.
		int i = shops.indexOf("丽人美容会所");
		g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
		assertEquals("S002", nextStarted(a).getStringExtra("ShopId"));
	}

	@Test
	public void shopPageShowsItsPatternsAndReviewsAndCollectsCallsAndShowsTheShop() {
		login("U0001");
		// The shop page lists that shop's patterns below a header row, and the header holds the
		// price sort, the reviews link, the address and the phone.
		RankDetailActivity a = start(RankDetailActivity.class, new Intent().putExtra("ShopId", "S001"));
		assertEquals(Arrays.asList("星空猫眼", "法式渐变", "手部深层护理", "新娘美甲套餐"), names(a, R.id.gv));
		View head = grid(a, R.id.gv).getAdapter().getView(0, null, grid(a, R.id.gv));
		tap(head.findViewById(R.id.price_tv));
		assertEquals("手部深层护理", names(a, R.id.gv).get(0));
		assertOpensDetail(a, rowViews(a, R.id.gv).get(1).findViewById(R.id.img_iv), "P001");
		tap(head.findViewById(R.id.evaluation_title_layout));
		assertEquals("S001", nextStarted(a).getStringExtra("shopId"));

		assertEquals("悦颜美甲(南岗店)", ((TextView) head.findViewById(R.id.shop_detail_name_tv)).getText().toString());
		tap(a.findViewById(R.id.star_iv));
		assertEquals("收藏成功", lastToast());
		assertEquals("S001", server.data.collectShops.get(0).getShopId());
		tap(a.findViewById(R.id.star_iv));
		assertEquals("取消收藏成功", lastToast());
		assertTrue(server.data.collectShops.isEmpty());
		tap(head.findViewById(R.id.shop_tv));
		assertEquals("S001", ((TabShop) nextStarted(a).getSerializableExtra("tabShop")).getShopId());
		tap(head.findViewById(R.id.phone_tv));
		confirm();
		assertEquals("tel:0451-86660001", nextStarted(a).getDataString());
	}

	@Test
	public void thePickedColourGoesBackToTheScreenThatOpenedThePicker() {
		// Both statics live as long as the JVM, so they are reset so that earlier tests cannot
		// leave a colour or flag set.
		ColorPickerView.ColorText = 0;
		BoutiqueAddDetailItemActivity.isSetColor = false;
		ColorActivity a = start(ColorActivity.class);
		assertEquals("选取颜色", text(a, R.id.title_tv));
		View disk = a.findViewById(R.id.colorDisk);
		// The wheel radius is half the shorter side minus a 10 px margin; touching half that far
		// right of centre gives hue 0 and saturation 0.5.
		float radius = Math.min(disk.getWidth(), disk.getHeight()) / 2f - 10;
		float x = disk.getWidth() / 2f + radius / 2;
		float y = disk.getHeight() / 2f;
		disk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		settle();
		// HSV(0, 0.5, 1) gives R 255 and G and B 127.5, shown as #FF8080.
		assertEquals("#FF8080", text(a, R.id.color_tv));
		// straight below the centre: hue 90
		disk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, disk.getWidth() / 2f, y + radius / 2, 0));
		settle();
		// Screen y grows downward, so a point below the centre is at 90°; HSV(90, 0.5, 1) gives R
		// 191.25, G 255, B 127.5, shown as #BFFF80.
		assertEquals("#BFFF80", text(a, R.id.color_tv));
		// Confirming stores the colour in the shared static, raises the flag for the add-item
		// screen and finishes the picker.
		tap(a.findViewById(R.id.btnColor));
		assertTrue(a.isFinishing());
		assertTrue(BoutiqueAddDetailItemActivity.isSetColor);
		assertEquals(Color.HSVToColor(new float[] { 90, 0.5f, 1 }), ColorPickerView.ColorText);
	}

	// ---- helpers -------------------------------------------------------------------------------------------

	/** The detail as a list opens it: an order with the pattern's id and shop (and the pattern, for body items). */
	private BoutiqueDetailActivity detail(String patternId, boolean withPattern) {
		// Builds the order a list tap would send. The shop is always taken from the stored
		// pattern, and the full pattern is attached only when `withPattern` is set, as body lists
		// do.
		TabOrder o = new TabOrder();
		o.setPatternId(patternId);
		o.setShopId(server.data.pattern(patternId).getShopId());
		if (withPattern) {
			o.setPattern(server.data.copy(server.data.pattern(patternId)));
		}
		return start(BoutiqueDetailActivity.class, new Intent().putExtra("tabOrder", o));
	}

	private static TabOrder order(Intent i) {
		// Every screen in these tests passes the order under the "tabOrder" key as a
		// `Serializable`.
		return (TabOrder) i.getSerializableExtra("tabOrder");
	}

	private static int star(Activity a) {
		// Robolectric records which resource a drawable was inflated from, so the star's state is
		// read as star2 or not without comparing bitmaps.
		return shadowOf(((ImageView) a.findViewById(R.id.star_iv)).getDrawable()).getCreatedFromResId();
	}

	private void book(Activity a, int button) {
		tap(a.findViewById(button));
		// Booking buttons ask for confirmation first; without `confirm` nothing would be started.
		confirm();
	}

	private void assertOpensDetail(Activity a, View tile, String patternId) {
		tap(tile);
		Intent open = nextStarted(a);
		assertEquals(BoutiqueDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(patternId, order(open).getPatternId());
	}

	/** The labels the open label panel offers. */
	private static List<String> labels(Activity a, int gridId) {
		// Each label cell is expected to be a `TextView`, so its text is read directly from the
		// adapter's views.
		GridView labels = (GridView) a.findViewById(gridId);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < labels.getAdapter().getCount(); i++) {
			out.add(((TextView) labels.getAdapter().getView(i, null, labels)).getText().toString());
		}
		return out;
	}

	/** Opens the label panel with the title's end icon and picks the label by name. */
	private void pickLabel(Activity a, int gridId, String name) {
		// The panel is closed until the end icon is tapped, so the label grid is only filled after
		// this tap.
		tap(a.findViewById(R.id.title_end_iv));
		GridView labels = (GridView) a.findViewById(gridId);
		for (int i = 0; i < labels.getAdapter().getCount(); i++) {
			View v = labels.getAdapter().getView(i, null, labels);
			if (name.equals(((TextView) v).getText().toString())) {
				labels.performItemClick(v, i, i);
				// Runs the filter request the click queues, so the caller sees the filtered grid
				// right away.
				settle();
				return;
			}
		}
		// Fails loudly when the name is missing, which would otherwise look like the filter
		// changing nothing.
		throw new AssertionError("no label " + name);
	}
}
