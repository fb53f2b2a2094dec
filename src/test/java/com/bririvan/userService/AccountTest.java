/*
 * Drives the customer screens through Robolectric against the test server that AppTest starts:
 * phone-code login and registration, the settings screen and log out, feedback, the about page,
 * and the information and ad WebView pages. Each test starts a screen with start, acts with type,
 * click or tap, then checks toasts, started intents, the saved config preferences and the records
 * the server keeps in server.data. Since start, type and click each settle until the server goes
 * quiet, the assertions after them can read replies directly; only the SMS code, sent from a
 * worker thread, needs waitFor.
 */
package com.bririvan.userService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bririvan.userService.util.ConstUtil;
import com.mq.db.module.TabDeviceToken;
import com.mq.db.module.TabFeedback;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

/**
 * Log in and register, settings, log out, feedback, about, information and ad pages.
 */
public class AccountTest extends AppTest {

	/** Types the phone, asks for the code and returns the code the gateway received. */
	private String askCode(RegisterActivity a, String phone) {
		type(a, R.id.username_et, phone);
		click(a, R.id.vail_bt);
		// the code goes out from a worker thread, which toasts once the gateway has taken it
		waitFor(() -> "正在获取验证码，请等候...".equals(lastToast()));
		// Read only after the toast: before it the gateway may not have received the text yet.
		return server.lastCodeTo(phone);
	}

	// ---- log in and register -----------------------------------------------------------------------------

	@Test
	public void newPhoneRegistersAndLogsInWithTheTextedCode() {
		RegisterActivity a = start(RegisterActivity.class);
		assertEquals("快速登录", text(a, R.id.title_tv));
		String code = askCode(a, "13812345678");
		assertEquals("正在获取验证码，请等候...", lastToast());
		// Once a code is out, the ask button is disabled for its countdown.
		assertFalse(a.findViewById(R.id.vail_bt).isEnabled());
		type(a, R.id.vail_et, code);
		assertTrue(a.findViewById(R.id.ok_bt).isEnabled());
		click(a, R.id.ok_bt);

		assertEquals("登录成功", lastToast());
		assertEquals(WelcomeActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
		// The server appends new users, so the last entry is the one this login created.
		TabUser u = server.data.users.get(server.data.users.size() - 1);
		assertEquals("13812345678", u.getUsername());
		// Login writes these four keys; other tests fake a login by setting only UserId through
		// login().
		assertEquals(u.getUserId(), prefs().getString("UserId", null));
		assertEquals("13812345678", prefs().getString("username", null));
		assertEquals("O", prefs().getString("status", null));
		assertEquals("2/顾客/O", prefs().getString("tabRole", null));
	}

	@Test
	public void theCodeIsAskedForWithoutHoldingTheScreenAndAFailedAskCanBeRepeated() throws Exception {
		RegisterActivity a = start(RegisterActivity.class);
		type(a, R.id.username_et, "13812345678");
		// Shared with other code screens: the first ask meets a closed port and must toast a
		// failure and re-enable the button, the second must return from the click in under 1000 ms
		// while the gateway holds its answer.
		codeIsAskedOffTheMainThreadAndAFailedAskCanBeRepeated(a, R.id.vail_bt);
	}

	@Test
	public void knownPhoneLogsInAsItsUser() {
		RegisterActivity a = start(RegisterActivity.class);
		type(a, R.id.vail_et, askCode(a, "13800000001"));
		// Counted before the click: an unchanged count proves the known phone logged into U0001
		// rather than registering again.
		int users = server.data.users.size();
		click(a, R.id.ok_bt);
		assertEquals("U0001", prefs().getString("UserId", null));
		assertEquals(users, server.data.users.size());
	}

	@Test
	public void wrongCodeKeepsLoginDisabled() {
		RegisterActivity a = start(RegisterActivity.class);
		String code = askCode(a, "13812345678");
		// Types a code sure to differ from the real one: 0000, or 1111 when the real code happens
		// to be 0000.
		type(a, R.id.vail_et, code.equals("0000") ? "1111" : "0000");
		assertFalse(a.findViewById(R.id.ok_bt).isEnabled());
	}

	@Test
	public void emptyOrMalformedPhoneCannotAskForACode() {
		RegisterActivity a = start(RegisterActivity.class);
		// Each phone fails one way: empty, ten digits, second digit 2, a trailing letter; the
		// button must stay disabled with its idle label.
		for (String phone : new String[] { "", "1381234567", "12812345678", "1381234567a" }) {
			type(a, R.id.username_et, phone);
			assertFalse(phone, a.findViewById(R.id.vail_bt).isEnabled());
			assertEquals("获取验证码", text(a, R.id.vail_bt));
		}
		type(a, R.id.username_et, "15812345678");
		assertTrue(a.findViewById(R.id.vail_bt).isEnabled());
	}

	@Test
	public void userOfAnotherRoleIsRefused() {
		RegisterActivity a = start(RegisterActivity.class);
		// This phone belongs to a user of another role, so the login is refused and nothing is
		// saved or started.
		type(a, R.id.vail_et, askCode(a, "13900000011"));
		click(a, R.id.ok_bt);
		assertEquals("角色错误,请检查登录客户端", lastToast());
		assertNull(prefs().getString("UserId", null));
		assertNull(nextStarted(a));
		assertFalse(a.isFinishing());
	}

	@Test
	public void licenceLinkOpensTheLicencePage() {
		RegisterActivity a = start(RegisterActivity.class);
		click(a, R.id.protocol_tv);
		// Extra isInfo 3 is the value that makes InformationActivity load protocol.jsp, as
		// informationPagesLoadTheirPages checks.
		assertEquals(3, nextStarted(a).getIntExtra("isInfo", -1));
	}

	// ---- settings and log out ------------------------------------------------------------------------------

	private int switchImage(Activity a) {
		// Reads the drawable resource the switch image was created from, which tells the on icon
		// from the off icon.
		return shadowOf(((ImageView) a.findViewById(R.id.message_switch_iv)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pushSwitchUnregistersAndRegistersTheDeviceToken() {
		login("U0001");
		// Seeds the same token on both sides so unregistering has a server record to remove.
		prefs().edit().putString("DeviceToken", "tok-1").commit();
		server.data.deviceTokens.add(token("tok-1", "U0001"));
		ConfigActivity a = start(ConfigActivity.class);
		assertEquals(R.drawable.config_switch_on, switchImage(a));

		click(a, R.id.message_switch_iv);
		assertEquals("已关闭消息推送", lastToast());
		assertEquals(R.drawable.config_switch_off, switchImage(a));
		assertTrue(prefs().getBoolean("IsShield", false));
		// Switching off deletes the token on the server and sets IsShield; switching back
		// re-registers the token kept in preferences.
		assertTrue(server.data.deviceTokens.isEmpty());

		click(a, R.id.message_switch_iv);
		assertEquals("已开启消息推送", lastToast());
		assertEquals(R.drawable.config_switch_on, switchImage(a));
		assertEquals(1, server.data.deviceTokens.size());
		assertEquals("U0001", server.data.deviceTokens.get(0).getUserId());
		assertEquals(prefs().getString("DeviceToken", null), server.data.deviceTokens.get(0).getToken());
	}

	@Test
	public void cacheSizeIsShownAndCleared() throws Exception {
		File root = new File(ConstUtil.rootDir); // other tests leave images there
		// Deletes the tree deepest paths first, since File.delete fails on a directory that still
		// has entries.
		if (root.exists()) Files.walk(root.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "img.jpg"));
		// Writes exactly 1024 * 1024 bytes, which the screen must show as 1.00M: 1048576 bytes
		// divided by 1048576 is 1.00.
		out.write(new byte[1024 * 1024]);
		out.close();
		ConfigActivity a = start(ConfigActivity.class);
		assertEquals("1.00M", text(a, R.id.cache_num_tv));
		click(a, R.id.cache_tv);
		assertEquals("0.00M", text(a, R.id.cache_num_tv));
		assertEquals("缓存已清除", lastToast());
		// Clearing must empty the cache directory, not just reset the label.
		assertEquals(0, context.getCacheDir().list().length);
	}

	@Test
	public void settingRowsOpenWhatTheyName() {
		ConfigActivity a = start(ConfigActivity.class);
		assertEquals("设置", text(a, R.id.title_tv));
		click(a, R.id.password_tv);
		assertEquals(ConfigWalletPasswordActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		click(a, R.id.question_tv);
		Intent faq = nextStarted(a);
		assertEquals(InformationActivity.class.getName(), faq.getComponent().getClassName());
		// isInfo 2 opens the FAQ page, faq.jsp in informationPagesLoadTheirPages.
		assertEquals(2, faq.getIntExtra("isInfo", -1));
		click(a, R.id.feedback_tv);
		assertEquals(FeedbackActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		click(a, R.id.about_tv);
		assertEquals(AlertActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void logOutUnregistersTheTokenClearsTheLoginAndReturnsToRegister() {
		login("U0001");
		prefs().edit().putString("DeviceToken", "tok-1").putString("username", "13800000001").commit();
		server.data.deviceTokens.add(token("tok-1", "U0001"));
		// The menu screen is started first because the exit also finishes it and starts
		// RegisterActivity from it, as the last two checks show.
		MenuActivityGroup menu = start(MenuActivityGroup.class);
		ConfigActivity a = start(ConfigActivity.class);
		click(a, R.id.exit_bt);

		assertTrue(server.data.deviceTokens.isEmpty());
		assertNull(prefs().getString("UserId", null));
		assertNull(prefs().getString("username", null));
		assertNull(prefs().getString("DeviceToken", null));
		assertTrue(a.isFinishing());
		assertEquals(RegisterActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	/**
	 * Builds a device-token record owned by userId for the server's list, with deviceType and type
	 * set to fixed values.
	 */
	private static TabDeviceToken token(String token, String userId) {
		TabDeviceToken t = new TabDeviceToken();
		t.setToken(token);
		t.setUserId(userId);
		t.setDeviceType("A");
		t.setType("U");
		return t;
	}

	// ---- feedback and about --------------------------------------------------------------------------------

	@Test
	public void feedbackIsSentAndStored() {
		login("U0001");
		FeedbackActivity a = start(FeedbackActivity.class);
		type(a, R.id.feedback_et, "美甲师很专业，服务很好！");
		click(a, R.id.ok_bt);
		assertEquals("反馈提交成功", lastToast());
		assertTrue(a.isFinishing());
		// Index 0 works because each test starts a fresh server, whose feedback list begins empty.
		TabFeedback f = server.data.feedback.get(0);
		assertEquals("U0001", f.getUserId());
		assertEquals("美甲师很专业，服务很好！", f.getContent());
	}

	@Test
	public void feedbackOutside10To255CharactersOrWithSymbolsIsRefused() {
		login("U0001");
		FeedbackActivity a = start(FeedbackActivity.class);
		StringBuilder longText = new StringBuilder();
		// 256 characters, one past the upper limit, while the nine-digit string falls one short of
		// the lower one.
		for (int i = 0; i < 256; i++) longText.append('好');
		for (String s : new String[] { "123456789", longText.toString() }) {
			type(a, R.id.feedback_et, s);
			click(a, R.id.ok_bt);
			assertEquals("反馈信息的字数在10-255个字符之间", lastToast());
		}
		// Exactly 10 characters counting the space, so it passes the length check and is refused
		// for the space as a symbol.
		type(a, R.id.feedback_et, "服务很好 价格也合适");
		click(a, R.id.ok_bt);
		assertEquals("请不要输入表情或特殊符号", lastToast());
		// None of the three refusals reaches the server, and the screen stays open.
		assertTrue(server.data.feedback.isEmpty());
		assertFalse(a.isFinishing());
	}

	@Test
	public void aboutShowsTheAppVersion() {
		AlertActivity a = start(AlertActivity.class);
		assertEquals("关于我们", text(a, R.id.title_tv));
		assertEquals("版本号:V1.0", text(a, R.id.version_tv));
	}

	// ---- information and ad pages ----------------------------------------------------------------------

	private static String loaded(Activity a) {
		// Returns the last URL handed to the page's WebView.
		return shadowOf((WebView) a.findViewById(R.id.wv)).getLastLoadedUrl();
	}

	private InformationActivity info(int isInfo, String project) {
		Intent i = new Intent().putExtra("isInfo", isInfo);
		// project is put only when given; isInfo 12 loads it as the page address.
		if (project != null) i.putExtra("project", project);
		return start(InformationActivity.class, i);
	}

	@Test
	public void informationPagesLoadTheirPages() {
		login("U0001");
		String site = "http://www.app.example/";
		InformationActivity a = info(1, null);
		assertEquals("价目表", text(a, R.id.title_tv));
		// isInfo 1 loads whatever address the server holds under its news text, not a fixed page.
		assertEquals(server.data.texts.get("news"), loaded(a));
		assertEquals(site + "faq.jsp", loaded(info(2, null)));
		assertEquals(site + "protocol.jsp", loaded(info(3, null)));
		// Pages 10 and 11 append the logged-in user id from preferences to their query.
		assertEquals(site + "payment/query.action?payment.tabUser.userId=U0001", loaded(info(10, null)));
		assertEquals(site + "mall/loadGift.action?userGift.tabUser.userId=U0001", loaded(info(11, null)));
		assertEquals(site + "p/1.html", loaded(info(12, site + "p/1.html")));
	}

	/** Taps a link of the ad page as the WebView would hand it over. */
	private Intent tap(AbsPageActivity a, String url) {
		WebView wv = (WebView) a.findViewById(R.id.wv);
		// Calls the page's WebViewClient as the WebView would for a link, then idles so any posted
		// navigation runs; nextStarted gives null when the link started nothing.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
		shadowOf(Looper.getMainLooper()).idle();
		return nextStarted(a);
	}

	@Test
	public void adPageOpensAndItsLinksNavigate() {
		login("U0001");
		String page = "http://www.app.example/ads/1.html";
		AbsPageActivity a = start(AbsPageActivity.class, new Intent().putExtra("adsBImg", page));
		assertEquals(page, loaded(a));

		Intent i = tap(a, "column:member");
		assertEquals(CenterMemberActivity.class.getName(), i.getComponent().getClassName());
		// Balance 50000 is the server's record for U0001, loaded when the page started.
		assertEquals("50000", i.getStringExtra("balance"));
		i = tap(a, "column:recharge");
		assertEquals(CenterWalletActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("50000", i.getStringExtra("balance"));
		assertEquals(CareActivity.class.getName(), tap(a, "column:care").getComponent().getClassName());
		assertEquals("beauty", tap(a, "column:eye").getStringExtra("beauty"));
		assertEquals(11, tap(a, "column:mall").getIntExtra("isInfo", -1));

		// The part before the dash becomes the order's patternId, and a suffix of 1 sets isBody,
		// as P002-1 shows.
		i = tap(a, "pattern:P001-0");
		assertEquals(BoutiqueDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("P001", ((TabOrder) i.getSerializableExtra("tabOrder")).getPatternId());
		assertFalse(i.getBooleanExtra("isBody", false));
		assertTrue(tap(a, "pattern:P002-1").getBooleanExtra("isBody", false));
		// Tapping the page's own address starts nothing.
		assertNull(tap(a, page));

		// A tel link opens a confirm dialog instead of dialing; only its positive button starts
		// ACTION_CALL, with the dashes removed: 400-123-4567 becomes tel:4001234567.
		assertNull(tap(a, "tel:400-123-4567"));
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("悦颜热线", shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		i = nextStarted(a);
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:4001234567", i.getDataString());
	}

	@Test
	public void adPageMemberLinksWaitForTheBalance() {
		// No login here, so no balance loads and the member and recharge links start nothing.
		AbsPageActivity a = start(AbsPageActivity.class, new Intent().putExtra("adsBImg", "http://www.app.example/ads/1.html"));
		assertNull(tap(a, "column:member"));
		assertNull(tap(a, "column:recharge"));
	}
}
