package com.bririvan.userService;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririvan.userService.util.ConstUtil;
import com.bririvan.userService.util.OtherUtil;
import com.bririvan.userService.util.TcpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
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
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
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
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("UserId", userId).commit();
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
}
