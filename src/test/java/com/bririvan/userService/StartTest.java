/*
 * Drives the app's start-up screens in Robolectric against the base class's stub server: the
 * splash with its version check and push-token upload, the guide pages, and the tab group with its
 * home screen. Every activity goes through launch, which records its controller so destroyStarted
 * can end it after each test, and then calls settle so work the screen posted has run before any
 * assertion. home seeds what the splash would have stored and moves the main looper's clock past
 * the button intro. press and advance move that clock by fixed steps so timed animations finish.
 * Assertions read started intents, the latest dialog, preferences and the records the stub server
 * keeps.
 */
package com.bririvan.userService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mq.db.module.TabDeviceToken;
import com.mq.db.module.TabVersion;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The start: splash, version check, push token, guide, tabs and home. */
public class StartTest extends AppTest {

	/**
	 * Controllers of every activity launched, in launch order; a test that launches the splash
	 * twice leaves two entries, and each one is destroyed afterwards.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/** Destroys what the test started, which ends the splash's wait and the banner's turning. */
	@After
	public void destroyStarted() {
		for (ActivityController<?> c : started) {
			c.destroy();
		}
	}

	private <T extends Activity> T launch(Class<T> type, Intent intent) {
		if (intent == null) intent = new Intent();
		intent.setClass(context, type);
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		started.add(c);
		settle();
		return c.get();
	}

	private MenuActivityGroup home() {
		prefs().edit().putString("serviceOpen", "0,1,2,3").commit(); // as the splash leaves it
		// The "1" type extra is the one the splash and the guide are checked to pass when they
		// open the tab group.
		MenuActivityGroup group = launch(MenuActivityGroup.class, new Intent().putExtra("type", "1"));
		advance(1500); // the buttons' intro; the ads are asked for when it ends
		return group;
	}

	/**
	 * idleFor moves the main looper's clock forward by ms and runs whatever falls due; settle then
	 * runs what that work queued.
	 */
	private void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
	}

	/** Presses a home button; its screen opens when the press animations have played. */
	private void press(View v) {
		// The down and up events share a down time and are 50 ms apart, so the view sees one
		// finished tap at (1, 1) and not a long press.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		advance(1500);
	}

	/**
	 * Polls because the splash starts its next screen only after a wait; peek leaves the intent in
	 * place so nextStarted can take and return it.
	 */
	private Intent waitStarted(Activity a) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return nextStarted(a);
	}

	/**
	 * Fails unless the most recent AlertDialog has this title, then returns it so the caller can
	 * press its buttons.
	 */
	private AlertDialog dialog(String title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(d).getTitle().toString());
		return d;
	}

	/**
	 * Replaces the server's version record with a copy marked 1.1 and carrying new content; force
	 * picks which dialog the splash shows, the optional one (negative goes on to the guide) or the
	 * forced one (negative reads as quit).
	 */
	private void newerVersion(boolean force) {
		TabVersion v = server.data.copy(server.data.version);
		v.setVersion("1.1");
		v.setContent("新增收藏");
		server.data.version = v;
		server.data.force = force;
	}

	@Test
	public void firstRunSeesTheGuideAfterTheSplash() {
		long begin = System.currentTimeMillis();
		WelcomeActivity welcome = launch(WelcomeActivity.class, null);
		Intent next = waitStarted(welcome);
		// The splash's wait is measured on the wall clock, since waitStarted returns only once it
		// has passed, here at least 3000 ms.
		assertTrue(System.currentTimeMillis() - begin >= 3000);
		assertEquals(SlideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void savedUserGoesHomeAfterTheSplash() {
		// With a saved user the splash skips the guide, opens the tab group as type "1" and stores
		// that type as TypeId.
		login("U0001");
		WelcomeActivity welcome = launch(WelcomeActivity.class, null);
		Intent next = waitStarted(welcome);
		assertEquals(MenuActivityGroup.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("type"));
		assertEquals("1", prefs().getString("TypeId", null));
	}

	@Test
	public void newerVersionOffersTheUpdate() {
		newerVersion(false);
		WelcomeActivity welcome = launch(WelcomeActivity.class, null);
		AlertDialog d = dialog("您有一个新版本可以下载");
		assertEquals("版本号:1.1\n新增收藏", shadowOf(d).getMessage().toString());
		assertEquals("下载", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Declining the optional update lets the splash go on; with no user logged in, that means
		// the guide.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(SlideActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
	}

	@Test
	public void forcedVersionOffersDownloadOrQuit() {
		newerVersion(true);
		WelcomeActivity welcome = launch(WelcomeActivity.class, null);
		AlertDialog d = dialog("您有一个新版本需要下载");
		// In the forced dialog the positive button starts a view intent on the download address
		// rather than going on.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent download = nextStarted(welcome);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://download.app.example/userService.apk", download.getDataString());
		assertEquals("退出", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void pushTokenIsSentWithTheUsersIdOnceLoggedIn() {
		// The first launch, with nobody logged in, registers the stored device token without a
		// user id.
		launch(WelcomeActivity.class, null);
		String token = prefs().getString("DeviceToken", null);
		assertEquals(1, server.data.deviceTokens.size());
		assertEquals(token, server.data.deviceTokens.get(0).getToken());
		assertNull(server.data.deviceTokens.get(0).getUserId());
		login("U0001");
		// The second launch after login updates that same record: the count stays 1, and it now
		// has the user id and device type "A".
		launch(WelcomeActivity.class, null);
		assertEquals(1, server.data.deviceTokens.size());
		TabDeviceToken t = server.data.deviceTokens.get(0);
		assertEquals(token, t.getToken());
		assertEquals("U0001", t.getUserId());
		assertEquals("A", t.getDeviceType());
	}

	@Test
	public void guidePagesLeadHome() {
		SlideActivity slide = launch(SlideActivity.class, null);
		ViewPager vp = (ViewPager) slide.findViewById(R.id.vp);
		// Pages are found by the drawable they show, because ViewPager's children follow creation
		// order, not page order; tapping the first page moves the pager to index 1.
		page(vp, R.drawable.slide_one).performClick();
		assertEquals(1, vp.getCurrentItem());
		// Jumps to the last page, so the slide_three page exists as a child and can be tapped;
		// tapping it leaves the guide.
		vp.setCurrentItem(2);
		page(vp, R.drawable.slide_three).performClick();
		Intent next = nextStarted(slide);
		assertEquals(MenuActivityGroup.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("type"));
		assertTrue(slide.isFinishing());
	}

	/**
	 * Walks the pager's current children, which hold only the pages inside the offscreen limit,
	 * and throws AssertionError when none was made from the resource.
	 */
	private View page(ViewPager vp, int drawable) {
		for (int i = 0; i < vp.getChildCount(); i++) {
			ImageView iv = (ImageView) vp.getChildAt(i);
			if (shadowOf(iv.getDrawable()).getCreatedFromResId() == drawable) return iv;
		}
		throw new AssertionError("no page " + drawable);
	}

	@Test
	public void ordersAndMyNeedALoginAndBackAsksBeforeQuitting() {
		MenuActivityGroup group = home();
		assertEquals("MainActivity", group.getLocalActivityManager().getCurrentId());
		// With nobody logged in, the order and my tabs open registration and the group stays on
		// the home tab.
		click(group, R.id.order_layout);
		assertEquals(RegisterActivity.class.getName(), nextStarted(group).getComponent().getClassName());
		advance(1000); // a second tap within 500 ms is dropped
		click(group, R.id.my_layout);
		assertEquals(RegisterActivity.class.getName(), nextStarted(group).getComponent().getClassName());
		assertEquals("MainActivity", group.getLocalActivityManager().getCurrentId());

		// Back on the home tab does not quit at once; it shows a confirm dialog, and only its
		// positive button finishes the group.
		back(group);
		dialog("退出美檬").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(group.isFinishing());
	}

	private void back(MenuActivityGroup group) {
		// A full press, down then up, is sent so the group sees a complete back key whichever
		// event it acts on.
		group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	@Test
	public void backOnTheRestoredMyTabReturnsHome() {
		login("U0001");
		// The stored "activity" value chooses the tab the group restores; from a tab other than
		// home, back returns home instead of asking to quit.
		prefs().edit().putString("activity", "CenterActivity").commit(); // as the my tab leaves it when stopped
		MenuActivityGroup group = home();
		assertEquals("CenterActivity", group.getLocalActivityManager().getCurrentId());
		back(group);
		assertEquals("MainActivity", group.getLocalActivityManager().getCurrentId());
	}

	@Test
	public void turnToHomeBroadcastReturnsHome() {
		login("U0001");
		MenuActivityGroup group = home();
		click(group, R.id.order_layout);
		assertEquals("OrderActivity", group.getLocalActivityManager().getCurrentId());
		// The broadcast brings the group back from the order tab to home and recolours the home
		// label in the selected colour.
		group.sendBroadcast(new Intent(BaseActivity.TURN_TO_HOME_ACTIVITY));
		settle();
		assertEquals("MainActivity", group.getLocalActivityManager().getCurrentId());
		assertEquals(Color.parseColor("#ff85b3"), ((TextView) group.findViewById(R.id.home_tv)).getCurrentTextColor());
	}

	@Test
	public void adBannerPagesThroughTheServersAds() {
		home();
		MainActivity main = MainActivity.getInstance();
		ViewPager vp = (ViewPager) main.findViewById(R.id.viewPager);
		LinearLayout points = (LinearLayout) main.findViewById(R.id.point_layout);
		// The stub serves three ads, so the banner has three pages and three dots.
		assertEquals(3, vp.getAdapter().getCount());
		assertEquals(3, points.getChildCount());
		// Selecting page 1 gives dot 1 the selected drawable and dot 0 the plain one.
		vp.setCurrentItem(1);
		assertEquals(R.drawable.point_select, shadowOf(((ImageView) points.getChildAt(1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.point, shadowOf(((ImageView) points.getChildAt(0)).getDrawable()).getCreatedFromResId());
		// the second ad's page is the pager's second child
		vp.getChildAt(1).performClick();
		Intent next = nextStarted(main);
		assertEquals(AbsPageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://www.app.example/ads/2.html", next.getStringExtra("adsBImg"));
	}

	@Test
	public void serviceButtonsOpenTheirScreens() {
		home();
		MainActivity main = MainActivity.getInstance();
		int[] buttons = { R.id.diy_ib, R.id.rank_ib, R.id.bou_ib, R.id.around_ib };
		// Matched by index with buttons and extras; the order is not sequential: rank opens
		// Diy3Activity with "2" and the bou button opens Diy2Activity with "1".
		Class<?>[] screens = { DiyActivity.class, Diy3Activity.class, Diy2Activity.class, BouManicureActivity.class };
		String[] extras = { "0", "2", "1", "3" };
		for (int i = 0; i < buttons.length; i++) {
			press(main.findViewById(buttons[i]));
			Intent next = nextStarted(main);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(extras[i], next.getStringExtra("button"));
		}
	}

	@Test
	public void choosingACityReconnectsToItsServer() throws Exception {
		// Port 0 lets the second stub take any free port; its data opens only service 0 and keeps
		// a single ad, so switching to it is visible in both.
		StubServer other = StubServer.start(0);
		try {
			other.data.texts.put("serviceOpen", "0");
			other.data.ads.subList(1, 3).clear();
			// Points the Beijing circle at the second stub, so choosing that city makes the app
			// use its port.
			server.data.circles.get(1).setPort(String.valueOf(other.port())); // 北京
			home();
			MainActivity main = MainActivity.getInstance();
			((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1); // the banner on page 2
			click(main, R.id.title_city_tv);
			ListView cities = (ListView) main.findViewById(R.id.city_lv);
			assertEquals(View.VISIBLE, main.findViewById(R.id.city_layout).getVisibility());
			assertEquals(3, cities.getAdapter().getCount());
			assertEquals("北京", cities.getAdapter().getItem(1));
			// Picks list position 1, the Beijing entry checked just above.
			cities.performItemClick(null, 1, 1);
			// The new server's service list reaching preferences marks the reconnection as done;
			// settle then lets the screen redraw.
			waitFor(() -> "0".equals(prefs().getString("serviceOpen", null)));
			settle();
			assertEquals(other.port(), prefs().getInt("PORT", 0));
			assertEquals("北京", prefs().getString("circleName", null));
			assertEquals("北京", text(main, R.id.title_city_tv));
			assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
			// Service 2 is not open on the new server, so the rank button starts nothing and shows
			// a toast.
			press(main.findViewById(R.id.rank_ib));
			assertNull(nextStarted(main));
			assertEquals("此地区还没有开通这项服务", lastToast());
		} finally {
			// Runs even when an assertion fails, so the second stub's port is released.
			other.stop();
		}
	}

	@Test
	public void hotlineAsksBeforeCalling() {
		// Nothing is started until the hotline dialog is confirmed; its positive button starts an
		// ACTION_CALL on the number shown.
		home();
		MainActivity main = MainActivity.getInstance();
		click(main, R.id.title_end_tv);
		AlertDialog d = dialog("联系我们");
		assertEquals("客服热线:4000000000", shadowOf(d).getMessage().toString());
		assertNull(nextStarted(main));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent call = nextStarted(main);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}
}
