package com.bririvan.userService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bririvan.userService.util.ConstUtil;
import com.bririvan.userService.util.OtherUtil;
import com.bririvan.userService.util.TcpClient;
import com.mq.db.module.BusinessEntity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Test helper: starts the backend stand-in on a free port of 127.0.0.1, points the app at it through
 * the IP/PORT preferences, and idles the main looper until the replies are handled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StubServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		context = RuntimeEnvironment.getApplication();
		prefs().edit()
				.putString("IP", "127.0.0.1").putInt("PORT", server.port()).commit();
		ConstUtil.CurrentIP = "127.0.0.1";
		ConstUtil.CurrentPORT = server.port();
		ConstUtil.SMS_HTTP = server.smsUrl();
		TcpClient.close();
		TcpClient.start("127.0.0.1", server.port());
		// OtherUtil.isFastClick keeps the last click time statically across tests: each test starts unclicked
		Field last = OtherUtil.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
	}

	@After
	public void stopServer() throws Exception {
		TcpClient.close();
		server.stop();
	}

	/** Logs a customer in as RegisterActivity leaves the preferences. */
	protected void login(String userId) {
		prefs().edit().putString("UserId", userId).commit();
	}

	/** Idles the main looper until the condition holds, letting server replies arrive meanwhile. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Idles until the server has answered every request so far and the replies are handled. */
	protected void settle() {
		long quietSince = System.currentTimeMillis();
		int seen = server.handled();
		long end = quietSince + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			if (server.handled() != seen) {
				seen = server.handled();
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 300) {
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts a screen as the system would, with the extras given, and lets its requests be answered. */
	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		if (intent == null) intent = new Intent();
		intent.setClass(context, type);
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		settle();
		return c.get();
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, null);
	}

	/** The screen the activity started last (and forgets it). */
	protected Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	/**
	 * Asks for a code with the gateway closed (the failure is told and the button comes back), then again while the
	 * gateway holds back its answer: the click returns at once, and the countdown starts once the code is sent.
	 */
	protected void codeIsAskedOffTheMainThreadAndAFailedAskCanBeRepeated(Activity a, int button) throws Exception {
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		ConstUtil.SMS_HTTP = "http://127.0.0.1:" + closed + "/sms?";
		click(a, button);
		waitFor(() -> "获取验证码失败，请重试".equals(lastToast()));
		assertTrue(a.findViewById(button).isEnabled());
		assertEquals("获取验证码", ((TextView) a.findViewById(button)).getText().toString());

		assertTrue(clickWhileSmsWaits(a, button) < 1000);
		waitFor(() -> "正在获取验证码，请等候...".equals(lastToast()));
		assertFalse(a.findViewById(button).isEnabled());
		assertTrue(((TextView) a.findViewById(button)).getText().toString().endsWith("秒"));
	}

	/** Hands the screen a label reply that holds no label list, as a backend may send it. */
	protected void noLabels(BaseActivity a, String mark) {
		BusinessEntity reply = new BusinessEntity();
		reply.setCode("LoadLabeldone");
		reply.setMark(mark);
		a.sendMsg(reply);
		settle();
	}

	/**
	 * Clicks while the SMS gateway holds back its answer (at most 3 s), then lets it answer and idles; returns how
	 * many ms the click itself took. The gateway stood in here answers "ok" and records nothing.
	 */
	protected long clickWhileSmsWaits(Activity a, int id) throws Exception {
		CountDownLatch answer = new CountDownLatch(1);
		String sms = ConstUtil.SMS_HTTP;
		try (ServerSocket gateway = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			Thread t = new Thread(() -> {
				try (Socket s = gateway.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					while (!in.readLine().isEmpty()) {
					}
					answer.await(3, TimeUnit.SECONDS);
					s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nok\n".getBytes());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			t.start();
			ConstUtil.SMS_HTTP = "http://127.0.0.1:" + gateway.getLocalPort() + "/sms?";
			long start = System.currentTimeMillis();
			a.findViewById(id).performClick();
			long took = System.currentTimeMillis() - start;
			answer.countDown();
			t.join();
			settle();
			return took;
		} finally {
			ConstUtil.SMS_HTTP = sms;
		}
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** All texts a view tree shows, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}

	protected SharedPreferences prefs() {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	protected void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
		settle();
	}

	private long lastTap = System.currentTimeMillis();

	/** A click over 500 ms after the last tap: OtherUtil.isFastClick drops quicker ones (by the wall clock). */
	protected void tap(View v) {
		long wait = lastTap + 520 - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		v.performClick();
		lastTap = System.currentTimeMillis();
		settle();
	}

	/** Lets more than the fast-click gap (OtherUtil.isFastClick, on the wall clock) pass. */
	protected static void later() {
		try {
			Thread.sleep(520);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Answers the dialog on top with its positive button. */
	protected void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	protected static GridView grid(Activity a, int id) {
		return ((PullToRefreshGridView) a.findViewById(id)).getRefreshableView();
	}

	/** The grid's rows (header cells, which have no item, left out). */
	protected static List<View> rowViews(Activity a, int id) {
		GridView g = grid(a, id);
		ListAdapter adapter = g.getAdapter();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) != null) {
				rows.add(adapter.getView(i, null, g));
			}
		}
		return rows;
	}

	/** The text of the view with this id in every row. */
	protected static List<String> column(Activity a, int id, int viewId) {
		List<String> out = new ArrayList<String>();
		for (View row : rowViews(a, id)) {
			out.add(((TextView) row.findViewById(viewId)).getText().toString());
		}
		return out;
	}

	protected static List<String> names(Activity a, int id) {
		return column(a, id, R.id.itemname_tv);
	}

	/** Scrolls the grid to its end and drags it up past the pull threshold, as a finger would. */
	protected void pullUp(Activity a, int id) {
		pull(a, id, -1);
	}

	/** Scrolls the grid to its start and drags it down past the pull threshold. */
	protected void pullDown(Activity a, int id) {
		pull(a, id, 1);
	}

	private void pull(Activity a, int id, int down) {
		PullToRefreshGridView v = (PullToRefreshGridView) a.findViewById(id);
		GridView g = v.getRefreshableView();
		g.setSelection(down > 0 ? 0 : g.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + down * 30 * i, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + down * 300, 0));
		settle();
	}
}
