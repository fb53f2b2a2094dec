// Stand-in for the Ping++ payment SDK's PaymentActivity (com.pingplusplus.android) in this project:
// there is no payment channel, so every payment answers unpaid; only tests may switch it to paid.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Takes the charge JSON in extra {@value #EXTRA_CHARGE} and finishes at once with RESULT_OK and
 * extras "pay_result" and "error_msg", as the real SDK reports: "fail" / "channel_returns_fail"
 * unless a test has set {@link #result} to "success".
 */
public class PaymentActivity extends Activity {

	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	/** The answer given. Billing: the app never sets it; only tests set it to "success". */
	public static String result = "fail";

	/**
	 * When a payment answers "success" and this is set, a "charge.succeeded" event carrying the
	 * charge (with "paid": true) is POSTed to this address as a payment service notifies a backend.
	 * Null: no notice. Only tests set it.
	 */
	public static String noticeUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String answer = result;
		Intent data = new Intent();
		data.putExtra("pay_result", answer);
		if ("success".equals(answer)) {
			notice(getIntent().getStringExtra(EXTRA_CHARGE));
		} else {
			data.putExtra("error_msg", "channel_returns_fail");
		}
		setResult(RESULT_OK, data);
		finish();
	}

	/** POSTs the event and waits for the answer, so the backend knows before the app is told. */
	private static void notice(final String charge) {
		final String url = noticeUrl;
		if (url == null || charge == null) {
			return;
		}
		Thread thread = new Thread("PaymentActivity-notice") {
			@Override
			public void run() {
				try {
					JSONObject object = new JSONObject(charge);
					object.put("paid", true);
					JSONObject event = new JSONObject();
					event.put("object", "event");
					event.put("type", "charge.succeeded");
					event.put("data", new JSONObject().put("object", object));
					byte[] body = event.toString().getBytes("UTF-8");
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
					OutputStream out = connection.getOutputStream();
					out.write(body);
					out.close();
					Log.i("PaymentActivity", "notice answered " + connection.getResponseCode());
					connection.disconnect();
				} catch (Exception e) {
					Log.w("PaymentActivity", "notice to " + url + " failed", e);
				}
			}
		};
		thread.start();
		try {
			thread.join(10000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
