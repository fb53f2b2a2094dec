package com.bririvan.userService;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command of the README ({@code mvn -q test -Dtest=Start}; its name is not one of the test names that a
 * plain {@code mvn test} runs).
 * It brings up the backend stand-in, launches the activity that the manifest declares as the launcher, lets the app's
 * own flow run (the splash waits 3 s), and prints each screen that comes to the front with what it shows: texts, and
 * the names of the images. -DuserId=... starts with that user saved, as after a login.
 */
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		if (System.getProperty("userId") != null) {
			login(System.getProperty("userId"));
		}
		server.log = true;
		say("backend stand-in at 127.0.0.1:" + server.port());
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ActivityController<?> front = null;
		AlertDialog shown = null;
		long quietUntil = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < quietUntil) {
			if (intent != null) {
				if (front != null) {
					front.pause().stop();
				}
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				front = Robolectric.buildActivity(type, intent).setup();
				settle();
				say("screen " + type.getSimpleName() + ": " + shows(front.get().getWindow().getDecorView()));
				quietUntil = System.currentTimeMillis() + 8000;
			}
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d != shown && d.isShowing()) {
				shown = d;
				say("dialog " + shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage());
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		say("nothing more comes to the front; the end");
	}

	private static void say(String line) {
		System.out.println("==> " + line);
	}

	/** The texts and images that a view tree shows, in order. */
	private static List<String> shows(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			int id = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
			if (id != -1) out.add("[" + v.getResources().getResourceEntryName(id) + "]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
