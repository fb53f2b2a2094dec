/*
 * Drives the nail, beauty and makeup service lists and their search screens under Robolectric
 * against server.data. Lists are read through the adapter's getView rather than on-screen
 * children, since each list's header (the tab row) sits at adapter position 0. addPatterns adds
 * priced copies of a seed pattern, so paging, sorting and price-range checks can be traced: a
 * first page shows 12 rows and a pull loads the rest. Two tests fire several switches before any
 * reply arrives and check that only the last request's rows stay. Booking a row goes through book,
 * which taps the row's button and confirms.
 */
package com.bririvan.userService;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bririvan.userService.util.OtherUtil;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mq.db.module.DictLabel;
import com.mq.db.module.TabEmployee;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Browsing and searching the nail (DiyActivity), beauty (Diy2Activity) and makeup (Diy3Activity) services. */
public class BrowseTest extends AppTest {

	@Test
	public void nailTabsShowTheirGridOrBookableListAndAPatternOpensItsDetail() {
		// The "button" extra picks which tab the screen opens on; "0" is the nail screen's first
		// tab.
		DiyActivity a = start(DiyActivity.class, new Intent().putExtra("button", "0"));
		// The tab row lives inside the grid's header, so it is found through the adapter's
		// position-0 view.
		assertEquals(4, tabs(a, R.id.gv).getChildCount());
		assertEquals(Arrays.asList("法式渐变", "星空猫眼", "纯色体验款"), names(a, R.id.gv));

		tap(tab(a, R.id.gv, 1));
		assertEquals(Arrays.asList("新娘美甲套餐"), names(a, R.id.gv));
		tap(tab(a, R.id.gv, 2));
		// The care tab hides the pattern grid and shows its rows in care_gv instead.
		assertEquals(View.GONE, a.findViewById(R.id.gv).getVisibility());
		assertEquals(Arrays.asList("手部深层护理", "卸甲护理"), names(a, R.id.care_gv));
		// The third text in the row is its price.
		assertEquals("¥58", texts(row(a, R.id.care_gv, 0)).get(2));
		tap(tab(a, R.id.care_gv, 3));
		assertEquals(Arrays.asList("自然嫁接睫毛"), names(a, R.id.care_gv));

		tap(tab(a, R.id.care_gv, 0));
		assertEquals(View.VISIBLE, a.findViewById(R.id.gv).getVisibility());
		// Row 1 is the second pattern, P002; only its image opens the detail screen.
		row(a, R.id.gv, 1).findViewById(R.id.img_iv).performClick();
		Intent detail = nextStarted(a);
		assertEquals(BoutiqueDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("P002", ((TabOrder) detail.getSerializableExtra("tabOrder")).getPatternId());
	}

	@Test
	public void nailSortsByPopularityAndPriceFiltersPriceRangesAndPagesOnPullUp() {
		addPatterns("P001", "美甲款", 11);
		DiyActivity a = start(DiyActivity.class, new Intent().putExtra("button", "0"));
		// 3 seed patterns plus 11 copies make 14; the first page holds 12.
		assertEquals(12, names(a, R.id.gv).size());
		pullUp(a, R.id.gv);
		// The pull loads the last 2 rows; the next pull finds none and shows the end toast.
		assertEquals(14, names(a, R.id.gv).size());
		assertEquals("加载完成", lastToast());
		pullUp(a, R.id.gv);
		assertEquals(14, names(a, R.id.gv).size());
		assertEquals("已经到底了", lastToast());

		tap(a.findViewById(R.id.popularity_tv));
		assertEquals("纯色体验款", names(a, R.id.gv).get(0));
		tap(a.findViewById(R.id.price_tv));
		tap(a.findViewById(R.id.price2_tv));
		// Price sorting is a dropdown: price_tv opens it and price2_tv is high-to-low, which also
		// sets price_tv's text.
		assertEquals("星空猫眼", names(a, R.id.gv).get(0));
		assertEquals("从高到低", text(a, R.id.price_tv));
		tap(a.findViewById(R.id.price_tv));
		tap(a.findViewById(R.id.price3_tv));
		assertEquals("纯色体验款", names(a, R.id.gv).get(0));
		tap(a.findViewById(R.id.price_tv));
		tap(a.findViewById(R.id.price4_tv));
		// Range price4 keeps prices up to 100; the copies cost 40 + 10·i, so i = 1..6 (50 to 100)
		// are six of the seven rows and the seventh is a seed.
		List<String> prices = column(a, R.id.gv, R.id.price_tv);
		assertEquals(7, prices.size());
		for (String p : prices) {
			// substring(1) drops the leading currency sign before parsing.
			assertTrue(p, Float.parseFloat(p.substring(1)) <= 100);
		}
	}

	@Test
	public void aLabelReplyWithoutLabelsLeavesOnlyTheFixedLabels() {
		DiyActivity a = start(DiyActivity.class, new Intent().putExtra("button", "0"));
		// The label request for each screen is answered with no labels, using that screen's own
		// code.
		noLabels(a, "302");
		tap(a.findViewById(R.id.title_end_iv));
		// Only the fixed labels remain: the nail screen keeps two, the other two screens one each.
		assertEquals(Arrays.asList("全部", "免费"), labelNames((GridView) a.findViewById(R.id.search_gv)));
		Diy2Activity b = start(Diy2Activity.class, new Intent().putExtra("button", "1"));
		noLabels(b, "424");
		tap(b.findViewById(R.id.title_end_iv));
		assertEquals(Arrays.asList("全部"), labelNames((GridView) b.findViewById(R.id.search_gv)));
		Diy3Activity c = start(Diy3Activity.class, new Intent().putExtra("button", "2"));
		noLabels(c, "431");
		tap(c.findViewById(R.id.title_end_iv));
		assertEquals(Arrays.asList("全部"), labelNames((GridView) c.findViewById(R.id.search_gv)));
	}

	@Test
	public void bookingANailCareRowLogsInFirstThenBooksOrScansTheCode() {
		DiyActivity a = start(DiyActivity.class, new Intent().putExtra("button", "0"));
		tap(tab(a, R.id.gv, 2));
		book(row(a, R.id.care_gv, 0));
		// Booking while logged out opens the register screen and not the booking form.
		assertEquals(RegisterActivity.class.getName(), nextStarted(a).getComponent().getClassName());

		login("U0001");
		book(row(a, R.id.care_gv, 0));
		Intent booking = nextStarted(a);
		assertEquals(AppointmentActivity.class.getName(), booking.getComponent().getClassName());
		TabOrder order = (TabOrder) booking.getSerializableExtra("tabOrder");
		assertEquals("P005", order.getPatternId());
		assertEquals(58f, order.getAmount(), 0);
		// 卸甲护理 needs a code: the scanner opens from this screen too; a good code books it with the code
		book(row(a, R.id.care_gv, 1));
		Intent scan = nextStarted(a);
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		// receiveResult sends back the scanner's reply to the intent it started, as the screen
		// would get it from onActivityResult.
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "QR2015"));
		settle();
		assertEquals("二维码错误请重新扫描", lastToast());
		// A refused code opens nothing, so the next intent is still null.
		assertNull(nextStarted(a));
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "QR20150001"));
		settle();
		booking = nextStarted(a);
		assertEquals(AppointmentActivity.class.getName(), booking.getComponent().getClassName());
		order = (TabOrder) booking.getSerializableExtra("tabOrder");
		assertEquals("P006", order.getPatternId());
		assertEquals("QR20150001", order.getCode());
		// The accepted code travels inside the order with the pattern's ¥25 price.
		assertEquals(25f, order.getAmount(), 0);
	}

	@Test
	public void nailSearchByLabelOrKeywordSortsAndPages() {
		addPatterns("P001", "美甲款", 11);
		DiyActivity a = start(DiyActivity.class, new Intent().putExtra("button", "0"));
		tap(a.findViewById(R.id.title_end_iv));
		GridView labels = (GridView) a.findViewById(R.id.search_gv);
		assertEquals(Arrays.asList("全部", "免费", "法式", "渐变", "彩绘", "简约"), labelNames(labels));
		((EditText) a.findViewById(R.id.diy_search)).setText("猫眼");
		tap(a.findViewById(R.id.title_end_iv));
		DiySearchActivity found = start(DiySearchActivity.class, startedFromThread(a));
		assertEquals("猫眼", text(found, R.id.title_tv));
		assertEquals(Arrays.asList("星空猫眼"), names(found, R.id.gv));

		((EditText) a.findViewById(R.id.diy_search)).setText("");
		// Label clicks go through the adapter with a null view; position 1 is the second fixed
		// label.
		labels.performItemClick(null, 1, 1);
		DiySearchActivity free = start(DiySearchActivity.class, nextStarted(a));
		assertEquals("免费", text(free, R.id.title_tv));
		assertEquals(Arrays.asList("纯色体验款"), names(free, R.id.gv));
		labels.performItemClick(null, 2, 2);
		assertEquals(Arrays.asList("法式渐变"), names(start(DiySearchActivity.class, nextStarted(a)), R.id.gv));

		labels.performItemClick(null, 0, 0);
		DiySearchActivity all = start(DiySearchActivity.class, nextStarted(a));
		// The all-label search pages like the tab: 12 rows first, 14 after one pull.
		assertEquals(12, names(all, R.id.gv).size());
		pullUp(all, R.id.gv);
		assertEquals(14, names(all, R.id.gv).size());
		tap(all.findViewById(R.id.popularity_tv));
		assertEquals("纯色体验款", names(all, R.id.gv).get(0));
		tap(all.findViewById(R.id.price_tv));
		tap(all.findViewById(R.id.price2_tv));
		assertEquals("星空猫眼", names(all, R.id.gv).get(0));
	}

	@Test
	public void aNailKeywordSearchStaysInTheTab() {
		DiyActivity a = start(DiyActivity.class, new Intent().putExtra("button", "0"));
		tap(tab(a, R.id.gv, 1));
		tap(a.findViewById(R.id.title_end_iv));
		((EditText) a.findViewById(R.id.diy_search)).setText("新娘");
		tap(a.findViewById(R.id.title_end_iv));
		// The keyword search from the second tab finds only that tab's pattern.
		assertEquals(Arrays.asList("新娘美甲套餐"), names(start(DiySearchActivity.class, startedFromThread(a)), R.id.gv));
	}

	@Test
	public void beautyTabsListSortARowOpensTheDetailAndSearchStaysInTheTab() {
		addPatterns("P010", "面部护理", 12);
		Diy2Activity a = start(Diy2Activity.class, new Intent().putExtra("button", "1"));
		assertEquals(3, tabs(a, R.id.gv).getChildCount());
		// The first beauty tab has P010 and 12 copies, 13 in all; the first page shows 12.
		assertEquals(12, names(a, R.id.gv).size());
		tap(a.findViewById(R.id.popularity_tv));
		assertEquals("深层补水护理", names(a, R.id.gv).get(0));
		GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.gv)).getRefreshableView();
		long t = SystemClock.uptimeMillis();
		// Five pixels above the bottom of the header row, which is adapter child 0.
		float y = grid.getChildAt(0).getBottom() - 5; // the header row below its tab images
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, grid.getWidth() / 2f, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, grid.getWidth() / 2f, y, 0));
		// Runs the main looper ahead by a second so a delayed click handler would already have
		// started something.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The header tap opens nothing; only pattern rows open the detail.
		assertNull(nextStarted(a));
		// Position 1 is the first pattern below the header.
		grid.performItemClick(null, 1, 1);
		TabOrder order = (TabOrder) nextStarted(a).getSerializableExtra("tabOrder");
		assertEquals("P010", order.getPatternId());
		assertEquals("M010", order.getMaterial().getMaterialId());
		tap(tab(a, R.id.gv, 1));
		assertEquals(Arrays.asList("肩颈舒缓理疗"), names(a, R.id.gv));
		tap(tab(a, R.id.gv, 2));
		assertEquals(Arrays.asList("美白焕颜年卡"), names(a, R.id.gv));

		tap(tab(a, R.id.gv, 0));
		tap(a.findViewById(R.id.title_end_iv));
		GridView labels = (GridView) a.findViewById(R.id.search_gv);
		assertEquals(Arrays.asList("全部", "补水", "美白", "舒缓"), labelNames(labels));
		labels.performItemClick(null, 1, 1);
		Diy2SearchActivity hydrate = start(Diy2SearchActivity.class, nextStarted(a));
		assertEquals(Arrays.asList("深层补水护理"), names(hydrate, R.id.gv));
		labels.performItemClick(null, 0, 0);
		Diy2SearchActivity all = start(Diy2SearchActivity.class, nextStarted(a));
		assertEquals(12, names(all, R.id.gv).size());
		pullUp(all, R.id.gv);
		// The pull adds the one row left: 13.
		assertEquals(13, names(all, R.id.gv).size());
		tap(all.findViewById(R.id.price_tv));
		tap(all.findViewById(R.id.price2_tv));
		assertEquals("深层补水护理", names(all, R.id.gv).get(0));
	}

	@Test
	public void makeupListSortsAndItsSearchBooks() {
		addPatterns("P008", "日常妆", 11);
		Diy3Activity a = start(Diy3Activity.class, new Intent().putExtra("button", "2"));
		assertEquals(1, tabs(a, R.id.care_gv).getChildCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.care_gv).getVisibility());
		assertEquals(12, names(a, R.id.care_gv).size());
		pullUp(a, R.id.care_gv);
		// Two seed rows and 11 copies make 13; the pull adds the one row that did not fit on the
		// first page.
		assertEquals(13, names(a, R.id.care_gv).size());
		tap(a.findViewById(R.id.price_tv));
		tap(a.findViewById(R.id.price2_tv));
		// After the high-to-low price sort, the bride makeup seed is first.
		assertEquals("新娘跟妆", names(a, R.id.care_gv).get(0));

		tap(a.findViewById(R.id.title_end_iv));
		((EditText) a.findViewById(R.id.diy_search)).setText("新娘");
		tap(a.findViewById(R.id.title_end_iv));
		Diy3SearchActivity found = start(Diy3SearchActivity.class, startedFromThread(a));
		assertEquals(Arrays.asList("新娘跟妆"), names(found, R.id.gv));
		login("U0001");
		book(row(found, R.id.gv, 0));
		// This makeup row needs a code, so booking it from the search opens the scanner.
		assertEquals(MipcaActivityCapture.class.getName(), nextStarted(found).getComponent().getClassName());

		// Started with no keyword, the search screen lists every makeup pattern and pages like the
		// tab.
		Diy3SearchActivity all = start(Diy3SearchActivity.class, new Intent().putExtra("code", "QueryPatternsNew")
				.putExtra("method", "queryMakeupPatterns"));
		assertEquals(12, names(all, R.id.gv).size());
		pullUp(all, R.id.gv);
		assertEquals(13, names(all, R.id.gv).size());
		tap(all.findViewById(R.id.popularity_tv));
		assertEquals("日常淡妆", names(all, R.id.gv).get(0));
	}

	@Test
	public void aPriceRangePickedWhileTheLastSortLoadsShowsOnlyItsOwnRows() {
		addPatterns("P010", "面部护理", 12);
		addPatterns("P008", "日常妆", 12);
		Intent all = new Intent().putExtra("code", "QueryPatternsNew");
		Activity[] screens = { start(Diy2SearchActivity.class, new Intent(all).putExtra("method", "queryFacePatterns")),
				start(Diy3SearchActivity.class, new Intent(all).putExtra("method", "queryMakeupPatterns")) };
		String[] names = { "面部护理", "日常妆" };
		for (int i = 0; i < screens.length; i++) {
			// the popularity reply is still on its way when 0-100 is picked
			later();
			screens[i].findViewById(R.id.popularity_tv).performClick();
			screens[i].findViewById(R.id.price4_tv).performClick();
			settle();
			List<String> inRange = new ArrayList<String>();
			// Copies 1 to 6 cost 50 to 100, so those six names, in order, are the only rows in
			// range.
			for (int n = 1; n <= 6; n++) {
				inRange.add(names[i] + n);
			}
			assertEquals(inRange, names(screens[i], R.id.gv));
		}
	}

	@Test
	public void aListSwitchedWhileTheLastOneLoadsShowsOnlyTheNewOne() throws Exception {
		login("U0901");
		// The business screen reads the technician at "position" from this static list, so it is
		// filled before the screen starts.
		ManicureDivisionActivity.tabEmployees = new ArrayList<TabEmployee>(Arrays.asList(server.data.copy(server.data.employee("E001"))));
		Intent shop = new Intent().putExtra("ShopId", "S001");
		Activity employee = start(ManicureDivisionBusinessActivity.class, new Intent().putExtra("position", 0));
		// its two lists have each a button in the header to show the other one
		View works = header(employee, R.id.gv).findViewById(R.id.look_business_bt);
		View orders = header(employee, R.id.order_gv).findViewById(R.id.look_business_bt);
		// each screen, its grid, and the switches made one after the other before any reply is in
		Object[][] cases = {
				{ start(DiySearchActivity.class), R.id.gv, R.id.popularity_tv, R.id.price4_tv },
				{ start(DiyActivity.class, new Intent().putExtra("button", "0")), R.id.gv, R.id.popularity_tv, R.id.price4_tv },
				{ start(Diy2Activity.class, new Intent().putExtra("button", "1")), R.id.gv, R.id.popularity_tv, R.id.price2_tv },
				{ start(Diy3Activity.class, new Intent().putExtra("button", "2")), R.id.care_gv, R.id.popularity_tv, R.id.price2_tv },
				{ start(BodyActivity.class), R.id.gv, R.id.popularity_tv, R.id.price2_tv },
				{ start(BouManicureActivity.class, new Intent().putExtra("button", "3")), R.id.shop_gv,
						R.id.order_popularity_tv, R.id.order_star_tv },
				{ start(OrderActivity.class), R.id.lv, R.id.price_tv, R.id.price_tv },
				{ start(BoutiqueActivity.class), R.id.gv, R.id.popularity_tv, R.id.comprehensive_tv },
				{ start(BoutiqueBodyActivity.class), R.id.gv, R.id.popularity_tv, R.id.comprehensive_tv },
				{ start(AroundActivity.class), R.id.shop_gv, R.id.order_star_tv, R.id.order_popularity_tv },
				{ start(RankActivity.class), R.id.gv, R.id.bou_left_tv, R.id.bou_left_tv },
				{ start(RankDetailActivity.class, new Intent(shop)), R.id.gv, R.id.price_tv, R.id.popularity_tv },
				{ start(ShopDetailActivity.class, new Intent(shop)), R.id.gv, R.id.price_tv, R.id.popularity_tv },
				{ start(BouManicureShopDetailActivity.class, new Intent(shop)), R.id.gv, R.id.price_tv, R.id.popularity_tv },
				{ employee, R.id.order_gv, works, orders, works } };
		// lastClickTime is static, so it is set on a null instance through reflection.
		Field lastClick = OtherUtil.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		for (Object[] c : cases) {
			Activity a = (Activity) c[0];
			int grid = (Integer) c[1];
			// All switches are clicked back to back, with no settle in between, so their replies
			// come in after the last click.
			for (int i = 2; i < c.length; i++) {
				lastClick.setLong(null, 0); // no switch is too quick for OtherUtil.isFastClick
				view(a, c[i]).performClick();
			}
			settle();
			// Records everything shown after the chain of switches, headers included.
			List<String> shown = cells(a, grid);
			// the last switch made again on its own shows what it should
			lastClick.setLong(null, 0);
			view(a, c[c.length - 1]).performClick();
			settle();
			// The screen's class name labels the failure, so the message names the screen that
			// shows stale rows.
			assertEquals(a.getClass().getSimpleName(), cells(a, grid), shown);
		}
	}

	@Test
	public void aSearchThatFindsNothingShowsTheNoResultImage() {
		Intent none = new Intent().putExtra("search", "不存在").putExtra("code", "QueryPatternsNew");
		// Each search screen is given a keyword that matches nothing, with the code and, for
		// beauty and makeup, the method that list uses.
		for (Activity a : new Activity[] { start(DiySearchActivity.class, new Intent(none)),
				start(Diy2SearchActivity.class, new Intent(none).putExtra("method", "queryFacePatterns")),
				start(Diy3SearchActivity.class, new Intent(none).putExtra("method", "queryMakeupPatterns")) }) {
			assertEquals(View.VISIBLE, a.findViewById(R.id.no_result_iv).getVisibility());
			// The spinner is hidden again once the empty reply is in.
			assertEquals(View.GONE, a.findViewById(R.id.wait_layout).getVisibility());
			assertEquals("已经到底了", lastToast());
		}
	}

	// ---- helpers -------------------------------------------------------------------------------

	/** Adds n copies of a seed pattern (new ids, no labels, fewer orders and lower prices than the seed's). */
	private void addPatterns(String of, String name, int n) {
		for (int i = 1; i <= n; i++) {
			TabManicurePattern p = server.data.copy(server.data.pattern(of));
			p.setPatternId(of + "-" + i);
			p.setPatternName(name + i);
			p.setOrders(i);
			// i = 1 gives 50 and i = 11 gives 150, ten apart, so sorting and range filters place
			// each copy predictably.
			p.setPrice(40f + 10 * i);
			// Without labels the copies never match a label search, so label searches show only
			// the seeds.
			p.setLabels(new ArrayList<DictLabel>());
			server.data.patterns.add(p);
		}
	}

	/** The texts of all the grid's cells, its header too. */
	private static List<String> cells(Activity a, int id) {
		GridView g = grid(a, id);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			// getView with no view to reuse builds each position afresh, off-screen ones included,
			// so the whole list is compared and not just the visible part.
			out.addAll(texts(g.getAdapter().getView(i, null, g)));
		}
		return out;
	}

	/** The view itself, or the screen's view with this id. */
	private static View view(Activity a, Object v) {
		return v instanceof View ? (View) v : a.findViewById((Integer) v);
	}

	private static View header(Activity a, int id) {
		// Builds the adapter's position-0 view, which is where the header's buttons are found.
		return grid(a, id).getAdapter().getView(0, null, grid(a, id));
	}

	private static View row(Activity a, int id, int i) {
		return rowViews(a, id).get(i);
	}

	/** The tab row in the list's header. */
	private static ViewGroup tabs(Activity a, int id) {
		GridView g = grid(a, id);
		// button_layout is found in a new header view, so taps on it reach the listeners the
		// adapter set, not a view on screen.
		return (ViewGroup) g.getAdapter().getView(0, null, g).findViewById(R.id.button_layout);
	}

	private static View tab(Activity a, int id, int i) {
		// Each tab is a ViewGroup whose first child carries the click.
		return ((ViewGroup) tabs(a, id).getChildAt(i)).getChildAt(0);
	}

	private static List<String> labelNames(GridView labels) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < labels.getAdapter().getCount(); i++) {
			// Every label cell is a TextView, so its text is the label name.
			out.add(((TextView) labels.getAdapter().getView(i, null, labels)).getText().toString());
		}
		return out;
	}

	/** Taps a row's booking button and answers 是. */
	private void book(View row) {
		tap(row.findViewById(R.id.num_tv));
		confirm();
	}

	/** The search screens are started from a worker thread after half a second. */
	private Intent startedFromThread(Activity a) {
		Intent[] started = new Intent[1];
		// A one-element array lets the lambda keep the intent it found; waitFor polls until one
		// has been started.
		waitFor(() -> (started[0] = nextStarted(a)) != null);
		return started[0];
	}
}
