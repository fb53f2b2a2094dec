/*
 * Drives the profile screen and the screens it opens under Robolectric, against server data that
 * each test seeds before logging in. Each test then checks view texts, toasts, started intents and
 * the records the server ends up holding. Most tests start a screen, act on it through click,
 * tapItem, press or pullUp, and settle pending work before reading results. List checks go through
 * rows and row, which ask the adapter for fresh row views and join their texts. The helpers at the
 * end seed collections, answer camera and crop intents with a generated picture, and time taps
 * against pending replies.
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
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;

import com.bririvan.userService.adapter.CollectEmployeesAdapter;
import com.bririvan.userService.bean.ManicureDivisionBean;
import com.google.gson.JsonObject;
import com.mq.db.module.DictPackage;
import com.mq.db.module.TabAddress;
import com.mq.db.module.TabCollectPattern;
import com.mq.db.module.TabCollectShop;
import com.mq.db.module.TabCoupon;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabUser;
import com.mq.db.module.TabUserSuit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The my tab: profile, head image, nickname, addresses, boxes, member levels, wallet, collections,
 * wallet password, coupons and wishes. The profile, head image and wallet password screens read the user through
 * UserInfo, the address list is UserAddress and the deletes of collections go through
 * CollectPattern/deleteCollect.
 */
public class MyTabTest extends AppTest {

	/**
	 * Every profile row must start its own screen, and a PAY broadcast must refresh the wallet
	 * text.
	 */
	@Test
	public void profileShowsTheUserAndEachRowOpensItsScreen() {
		login("U0001");
		CenterActivity a = start(CenterActivity.class);
		assertEquals("小美", text(a, R.id.manicure_et));
		assertEquals("13800000001", text(a, R.id.phone_et));
		// Balances are kept in fen: the card's 50000 shows as 500.0 yuan.
		assertEquals("余额：¥500.0", text(a, R.id.center_wallet_et));
		// rows[i] must start screens[i], so a new row needs its screen at the same index of the
		// second array.
		int[] rows = { R.id.manicure_et, R.id.center_member_et, R.id.center_wallet_et, R.id.center_box_et,
				R.id.address_et, R.id.center_coupon_et, R.id.center_collection_et, R.id.center_wish_et,
				R.id.center_config_et };
		Class<?>[] screens = { CenterNickActivity.class, CenterMemberActivity.class, CenterWalletActivity.class,
				CenterBoxActivity.class, CenterAddressActivity.class, MineCouponActivity.class,
				CollectionActivity.class, WishActivity.class, ConfigActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(a, rows[i]);
			assertEquals(screens[i].getName(), nextStarted(a).getComponent().getClassName());
		}
		// The balance extra is a fen string, so 60000 must show as 600.0 once settle has let the
		// receiver run.
		a.sendBroadcast(new Intent(BaseActivity.PAY).putExtra("balance", "60000").putExtra("memberImg", "member/m3"));
		settle();
		assertEquals("余额：¥600.0", text(a, R.id.center_wallet_et));
	}

	@Test
	public void profileMasksThePhoneWithoutANickname() {
		// With an empty nickname the name field shows the phone with its last four digits masked,
		// so 13800000001 becomes 1380000****.
		server.data.user("U0001").setNickname("");
		login("U0001");
		assertEquals("1380000****", text(start(CenterActivity.class), R.id.manicure_et));
	}

	@Test
	public void profileOfACustomerWithoutACardShows() {
		// U0901 has no card, and the profile must still fill in the phone from the user record.
		login("U0901");
		assertEquals("13800000901", text(start(CenterActivity.class), R.id.phone_et));
	}

	@Test
	public void headImageIsTakenCroppedUploadedAndSaved() throws Exception {
		// Uploads go under the directory named by the oss.dir property, in its
		// example-bucket/headImg folder, which the test lists afterwards.
		File oss = Files.createTempDirectory("oss").toFile();
		System.setProperty("oss.dir", oss.getPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login("U0001");
		CenterActivity a = start(CenterActivity.class);
		click(a, R.id.head_iv);
		// Tapping the head image shows the photo choice panel, whose camera and gallery buttons
		// are tapped next.
		assertEquals(View.VISIBLE, a.findViewById(R.id.photo_layout).getVisibility());
		click(a, R.id.camera_bt);
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The capture is answered by writing a picture at the intent's output URI, and the screen
		// must follow with a crop request.
		answer(a, camera);
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		answer(a, crop);
		// The upload finishes off the test thread, so the test polls until the bucket folder
		// exists before counting its files.
		waitFor(() -> new File(oss, "example-bucket/headImg").list() != null);
		File[] uploaded = new File(oss, "example-bucket/headImg").listFiles();
		// A single file means the crop result was uploaded once, and its generated name must then
		// appear in the user's head image path.
		assertEquals(1, uploaded.length);
		settle();
		// cancel_bt is the button that saves: the toast and the stored path are checked right
		// after it.
		click(a, R.id.cancel_bt);
		assertEquals("修改成功", lastToast());
		assertEquals("headImg/" + uploaded[0].getName(), server.data.user("U0001").getHeadimgurl());
	}

	@Test
	public void galleryPictureGoesToTheCrop() throws Exception {
		login("U0001");
		CenterActivity a = start(CenterActivity.class);
		click(a, R.id.head_iv);
		click(a, R.id.pic_bt);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picked picture sits in the app cache, and the crop intent must carry its file URI as
		// data.
		File picture = new File(context.getCacheDir(), "picked.jpg");
		writePicture(picture);
		// The gallery result carries the picture as intent data rather than as an output extra,
		// which is how it differs from the camera path.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		settle();
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(picture), crop.getData());
	}

	@Test
	public void savingTheHeadImageWithoutANewOneKeepsTheUsersImage() {
		// The user already has an image, so saving with no new picture must keep it and still
		// report success.
		server.data.user("U0001").setHeadimgurl("headImg/mine.jpg");
		login("U0001");
		CenterActivity a = start(CenterActivity.class);
		click(a, R.id.head_iv);
		click(a, R.id.cancel_bt);
		assertEquals("修改成功", lastToast());
		assertEquals("headImg/mine.jpg", server.data.user("U0001").getHeadimgurl());
	}

	@Test
	public void nicknameIsCheckedAndSaved() {
		// The screen gets the user as the tabUser extra and saves by its id, which is all that is
		// set here.
		TabUser user = new TabUser();
		user.setUserId("U0001");
		CenterNickActivity a = start(CenterNickActivity.class, new Intent().putExtra("tabUser", user));
		shadowOf(a).setCurrentFocus(a.findViewById(R.id.manicure_et));
		// Each pair is an input and the toast it must give: empty, seven characters against a
		// limit of six, and a special symbol.
		String[][] refused = { { "", "昵称不能为空" }, { "一二三四五六七", "昵称不要超过6个字符" }, { "a#b", "请不要输入表情或特殊符号" } };
		for (String[] r : refused) {
			((EditText) a.findViewById(R.id.manicure_et)).setText(r[0]);
			click(a, R.id.title_end_tv);
			assertEquals(r[1], lastToast());
		}
		((EditText) a.findViewById(R.id.manicure_et)).setText("美美");
		click(a, R.id.title_end_tv);
		assertEquals("修改成功", lastToast());
		// After the accepted save the name is on the server and in the static
		// CenterActivity.nickName, and the screen closes.
		assertEquals("美美", server.data.user("U0001").getNickname());
		assertEquals("美美", CenterActivity.nickName);
		assertTrue(a.isFinishing());
	}

	@Test
	public void addressesAreListedAddedAndDeleted() {
		login("U0001");
		CenterAddressActivity a = start(CenterAddressActivity.class);
		// rows joins each row's texts, so a list with one address prints as a one-element list.
		assertEquals("[哈尔滨市南岗区学府路52号]", rows(a, R.id.lv).toString());
		// The add dialog's text field and positive button append the new address after the
		// existing ones.
		click(a, R.id.title_end_iv);
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.et)).setText("道里区中央大街1号");
		press(add, DialogInterface.BUTTON_POSITIVE);
		assertEquals("[哈尔滨市南岗区学府路52号, 道里区中央大街1号]", rows(a, R.id.lv).toString());
		// Tapping an address asks for confirmation, and the positive button deletes that address,
		// here the first.
		tapItem(a, R.id.lv, 0);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("删除成功", lastToast());
		assertEquals("[道里区中央大街1号]", rows(a, R.id.lv).toString());
		TabAddress other = new TabAddress(); // added on another device: a pull lists it
		other.setAddressId("A9");
		other.setUserId("U0001");
		other.setAddressContent("香坊区公滨路2号");
		server.data.addresses.add(other);
		// The address seeded straight into server.data shows after the remaining one once the list
		// is pulled.
		pullUp(a, R.id.lv);
		assertEquals("[道里区中央大街1号, 香坊区公滨路2号]", rows(a, R.id.lv).toString());
	}

	@Test
	public void boxesBoughtAreListedAndOneOpensItsBooking() {
		// A box is a user suit holding pattern P004 and a leave time, which its row shows as the
		// trailing count.
		TabUserSuit suit = new TabUserSuit();
		suit.setUserId("U0001");
		suit.setPattern(server.data.copy(server.data.pattern("P004")));
		suit.setLeaveTime(2);
		server.data.userSuits.add(suit);
		login("U0001");
		CenterBoxActivity a = start(CenterBoxActivity.class);
		assertEquals(1, rows(a, R.id.gv).size());
		TabUserSuit more = new TabUserSuit(); // bought since: a pull lists it
		more.setUserId("U0001");
		more.setPattern(server.data.copy(server.data.pattern("P004")));
		more.setLeaveTime(5);
		server.data.userSuits.add(more);
		pullUp(a, R.id.gv);
		assertEquals(2, rows(a, R.id.gv).size());
		// The first suit stays first after the pull: its row starts with the pattern name and ends
		// with its leave time, 2.
		assertTrue(rows(a, R.id.gv).get(0).startsWith("新娘美甲套餐"));
		assertTrue(rows(a, R.id.gv).get(0).endsWith("2套"));
		// Tapping a box must open the booking screen with a TabOrder for the box's pattern.
		tapItem(a, R.id.gv, 0);
		Intent booking = nextStarted(a);
		assertEquals(BoutiqueDetailActivity.class.getName(), booking.getComponent().getClassName());
		assertEquals("P004", ((TabOrder) booking.getSerializableExtra("tabOrder")).getPatternId());
	}

	@Test
	public void memberLevelsPreselectTheUsersOwnAndFinishOpensTheWallet() {
		login("U0001");
		// The balance passed in, 50000 fen, decides the preselected level, here index 1 of the
		// four.
		CenterMemberActivity a = start(CenterMemberActivity.class, new Intent().putExtra("balance", "50000"));
		assertEquals("银卡会员", text(a, R.id.member_title_tv));
		assertEquals("单次充值满500元，享会员价", text(a, R.id.member_desc_tv));
		Gallery levels = (Gallery) a.findViewById(R.id.mv);
		assertEquals(4, levels.getAdapter().getCount());
		assertEquals(1, levels.getSelectedItemPosition());
		// The balance extra must reach the wallet screen unchanged.
		click(a, R.id.finish_bt);
		Intent wallet = nextStarted(a);
		assertEquals(CenterWalletActivity.class.getName(), wallet.getComponent().getClassName());
		assertEquals("50000", wallet.getStringExtra("balance"));
	}

	@Test
	public void walletShowsBalanceAndPackagesOpensPaymentAndHistory() {
		login("U0001");
		CenterWalletActivity a = start(CenterWalletActivity.class, new Intent().putExtra("balance", "50000"));
		// The wallet shows the balance extra divided by 100, so 50000 gives ¥500.0.
		assertEquals("¥500.0", text(a, R.id.wallet_tv));
		assertEquals(4, rows(a, R.id.gv).size());
		// The first package row is PK01, and tapping it must pass that package to payment as the
		// DictPackage extra.
		assertEquals("充值100元 充100元 送10元", rows(a, R.id.gv).get(0));
		tapItem(a, R.id.gv, 0);
		Intent pay = nextStarted(a);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("PK01", ((DictPackage) pay.getSerializableExtra("DictPackage")).getPackageId());
		// The title's end text must open the history screen with isInfo 10.
		click(a, R.id.title_end_tv);
		Intent history = nextStarted(a);
		assertEquals(InformationActivity.class.getName(), history.getComponent().getClassName());
		assertEquals(10, history.getIntExtra("isInfo", 0));
	}

	@Test
	public void collectionsListNailAndBeautyPatternsAndShopsAndOpenThem() {
		// Seeds two collected patterns and shop S001, and only P001 must show on the pattern tab
		// that opens first.
		collect("P001", "P010");
		login("U0001");
		CollectionActivity a = start(CollectionActivity.class);
		assertEquals(1, rows(a, R.id.collect_patterns_gv).size());
		assertTrue(rows(a, R.id.collect_patterns_gv).get(0).startsWith("法式渐变"));
		TabCollectPattern more = new TabCollectPattern(); // collected on another device: a pull lists it
		more.setUserId("U0001");
		more.setPatternId("P002");
		server.data.collectPatterns.add(more);
		pullUp(a, R.id.collect_patterns_gv);
		assertEquals(2, rows(a, R.id.collect_patterns_gv).size());
		// Two taps on the left tab before the first reply must still leave two rows, not four.
		twiceBeforeTheReply(a, R.id.bou_left_tv);
		assertEquals(2, rows(a, R.id.collect_patterns_gv).size());
		// row makes the view afresh from the adapter, so this click runs the adapter's own
		// listener and must book P001.
		row(a, R.id.collect_patterns_gv, 0).performClick();
		assertEquals("P001", ((TabOrder) nextStarted(a).getSerializableExtra("tabOrder")).getPatternId());
		// The right tab must list the other kind of pattern, which here is the P010 collection.
		clickLater(a, R.id.bou_right_tv);
		assertTrue(rows(a, R.id.collect_patterns_gv).get(0).startsWith("深层补水护理"));
		clickLater(a, R.id.bou_left_tv);
		// popularity_tv must switch to the shops grid and list S001 first.
		clickLater(a, R.id.popularity_tv);
		assertEquals(View.VISIBLE, a.findViewById(R.id.collect_shops_gv).getVisibility());
		assertTrue(rows(a, R.id.collect_shops_gv).get(0).startsWith("悦颜美甲(南岗店)"));
		TabCollectShop shop = new TabCollectShop();
		shop.setUserId("U0001");
		shop.setShopId("S003");
		server.data.collectShops.add(shop);
		pullUp(a, R.id.collect_shops_gv);
		assertEquals(2, rows(a, R.id.collect_shops_gv).size());
		row(a, R.id.collect_shops_gv, 0).performClick();
		// The shop row's click must pass its id as the ShopId extra.
		assertEquals("S001", nextStarted(a).getStringExtra("ShopId"));
	}

	/** Needs CollectPattern/deleteCollect. */
	@Test
	public void aLongPressDeletesACollectionWithoutOpeningIt() {
		// Seeds P001 and P002 on the pattern tab, plus shop S001.
		collect("P001", "P002");
		login("U0001");
		CollectionActivity a = start(CollectionActivity.class);
		// A long click that returns true was consumed: it must raise only the delete dialog and
		// start no screen.
		assertTrue(row(a, R.id.collect_patterns_gv, 0).performLongClick());
		assertNull(nextStarted(a));
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Deleting the first collection must leave the P002 one.
		assertEquals(1, rows(a, R.id.collect_patterns_gv).size());
		assertTrue(rows(a, R.id.collect_patterns_gv).get(0).startsWith("星空猫眼"));
		clickLater(a, R.id.popularity_tv);
		assertTrue(row(a, R.id.collect_shops_gv, 0).performLongClick());
		assertNull(nextStarted(a));
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, rows(a, R.id.collect_shops_gv).size());
		// The shop collection must be deleted on the server as well as from the grid.
		assertTrue(server.data.collectShops.isEmpty());
		// a collected technician: no tab lists them, so the row is the one the screen's adapter makes of its list
		JsonObject c = new JsonObject();
		c.addProperty("userId", "U0001");
		c.addProperty("employeeId", "E001");
		// server.data.raw holds the collectemployee table as raw JSON rows, here one row linking
		// U0001 to E001.
		server.data.raw.put("collectemployee", new ArrayList<JsonObject>(Arrays.asList(c)));
		// The adapter gets one blank bean and the E001 record, so the view at position 0 must
		// handle the long-press delete.
		assertTrue(new CollectEmployeesAdapter(a, Arrays.asList(new ManicureDivisionBean()),
				Arrays.asList(server.data.employee("E001")), prefs()).getView(0, null, null).performLongClick());
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, grid(a, R.id.collect_employees_gv).getAdapter().getCount()); // listed again without it
	}

	@Test
	public void walletPasswordChangeRefusesWrongOldPasswordCodeAndMismatch() {
		login("U0001");
		// The username preference is set to the user's phone, the number lastCodeTo later looks
		// the code up by.
		context.getSharedPreferences("config", 0).edit().putString("username", "13800000001").commit();
		ConfigWalletPasswordActivity a = start(ConfigWalletPasswordActivity.class);
		// U0001's card has a password, so the old password field is shown.
		assertEquals(View.VISIBLE, a.findViewById(R.id.old_password_et).getVisibility());
		askCode(a);
		String code = server.lastCodeTo("13800000001");
		// Each row gives old, new and repeated password, then the code and the toast expected, so
		// mismatch, wrong code and wrong old password are each refused.
		String[][] refused = { { "123456", "654321", "654320", code, "两次新密码不一致" },
				{ "123456", "654321", "654321", code + "1", "验证码错误" },
				{ "000000", "654321", "654321", code, "旧密码错误" } };
		for (String[] r : refused) {
			fillPasswords(a, r[0], r[1], r[2], r[3]);
			assertEquals(r[4], lastToast());
		}
		// With 123456 as the old password the save goes through, and the card's password becomes
		// 654321.
		fillPasswords(a, "123456", "654321", "654321", code);
		assertEquals("密码修改成功", lastToast());
		assertEquals("654321", server.data.user("U0001").getCard().getPassword());
		assertTrue(a.isFinishing());
	}

	@Test
	public void walletPasswordIsSetForAUserWithoutOne() {
		// U2001's card has no password, so the old field is hidden and left empty.
		login("U2001");
		context.getSharedPreferences("config", 0).edit().putString("username", "13900000011").commit();
		ConfigWalletPasswordActivity a = start(ConfigWalletPasswordActivity.class);
		assertEquals(View.GONE, a.findViewById(R.id.old_password_et).getVisibility());
		askCode(a);
		fillPasswords(a, "", "112233", "112233", server.lastCodeTo("13900000011"));
		assertEquals("密码修改成功", lastToast());
		assertEquals("112233", server.data.user("U2001").getCard().getPassword());
	}

	@Test
	public void walletPasswordCodeIsAskedForWithoutHoldingTheScreenAndAFailedAskCanBeRepeated() throws Exception {
		login("U0001");
		context.getSharedPreferences("config", 0).edit().putString("username", "13800000001").commit();
		ConfigWalletPasswordActivity a = start(ConfigWalletPasswordActivity.class);
		// The shared helper checks that the code request leaves the main thread free and that a
		// failed request can be sent again.
		codeIsAskedOffTheMainThreadAndAFailedAskCanBeRepeated(a, R.id.code_bt);
	}

	@Test
	public void couponsUnusedAndClaimableAndClaimingMovesOneToUnused() {
		login("U0001");
		MineCouponActivity a = start(MineCouponActivity.class);
		// The unused tab starts empty and shows the no-result image.
		assertEquals(0, rows(a, R.id.gv).size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_result_iv).getVisibility());
		clickLater(a, R.id.unclaimed_tv);
		// The claimable tab lists four coupons, and two quick taps on it must not duplicate them.
		assertEquals(4, rows(a, R.id.gv).size());
		twiceBeforeTheReply(a, R.id.unclaimed_tv);
		assertEquals(4, rows(a, R.id.gv).size());
		assertTrue(rows(a, R.id.gv).get(0).startsWith("美甲满100减20"));
		later();
		// Claiming the first coupon takes the claimable list from 4 to 3 and puts that coupon
		// under unused.
		tapItem(a, R.id.gv, 0);
		assertEquals(3, rows(a, R.id.gv).size());
		assertFalse(rows(a, R.id.gv).get(0).startsWith("美甲满100减20"));
		clickLater(a, R.id.unused_tv);
		assertEquals(1, rows(a, R.id.gv).size());
		assertTrue(rows(a, R.id.gv).get(0).startsWith("美甲满100减20"));
		later();
		a.findViewById(R.id.unused_tv).performClick(); // reloads, and the other tab is picked before its reply
		// The reply for the claimable tab must win over the unused reload sent before it: three
		// rows, not the one unused.
		clickLater(a, R.id.unclaimed_tv);
		assertEquals(3, rows(a, R.id.gv).size());
		// A copy of the second coupon under the new id CP05 is claimable, so the pull raises the
		// count from 3 to 4.
		TabCoupon more = server.data.copy(server.data.coupons.get(1)); // issued since: a pull lists it
		more.setCouponId("CP05");
		server.data.coupons.add(more);
		pullUp(a, R.id.gv);
		assertEquals(4, rows(a, R.id.gv).size());
	}

	@Test
	public void wishesAreListedOpenedAndDeletedByALongPress() {
		// A wish is a TabOrder in server.data.wishes, here for pattern P003.
		TabOrder wish = new TabOrder();
		wish.setOrderId("W1");
		wish.setUserId("U0001");
		wish.setPatternId("P003");
		wish.setSendDate(new Date());
		server.data.wishes.add(wish);
		login("U0001");
		WishActivity a = start(WishActivity.class);
		assertTrue(rows(a, R.id.gv).get(0).startsWith("纯色体验款"));
		row(a, R.id.gv, 0).performClick();
		// The opened screen must get the wish with its pattern filled in, read through getPattern.
		assertEquals("P003", ((TabOrder) nextStarted(a).getSerializableExtra("tabOrder")).getPattern().getPatternId());
		assertTrue(row(a, R.id.gv, 0).performLongClick());
		assertNull(nextStarted(a));
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, rows(a, R.id.gv).size());
		// Once the last wish is deleted, the list must show the no-result image.
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_result_iv).getVisibility());
		TabOrder other = new TabOrder(); // wished on another device: a pull lists it
		other.setOrderId("W2");
		other.setUserId("U0001");
		other.setPatternId("P001");
		other.setSendDate(new Date());
		server.data.wishes.add(other);
		pullUp(a, R.id.gv);
		assertEquals(1, rows(a, R.id.gv).size());
		assertTrue(rows(a, R.id.gv).get(0).startsWith("法式渐变"));
	}

	// ---- helpers -------------------------------------------------------------------------------------------

	private void collect(String nailPattern, String otherPattern) {
		// Both ids are collected for U0001 in the order given.
		for (String id : new String[] { nailPattern, otherPattern }) {
			TabCollectPattern c = new TabCollectPattern();
			c.setUserId("U0001");
			c.setPatternId(id);
			server.data.collectPatterns.add(c);
		}
		// Shop S001 is collected on every call.
		TabCollectShop shop = new TabCollectShop();
		shop.setUserId("U0001");
		shop.setShopId("S001");
		server.data.collectShops.add(shop);
	}

	/** Asks for the code: it goes out from a worker thread, which has it toasted once the gateway has taken it. */
	private void askCode(Activity a) {
		// Waiting for the toast ensures the code has been sent before the caller reads it back
		// with lastCodeTo.
		click(a, R.id.code_bt);
		waitFor(() -> "正在获取验证码，请等候...".equals(lastToast()));
	}

	private void fillPasswords(Activity a, String old, String password, String again, String code) {
		((EditText) a.findViewById(R.id.old_password_et)).setText(old);
		((EditText) a.findViewById(R.id.new_password_et)).setText(password);
		((EditText) a.findViewById(R.id.new_two_password_et)).setText(again);
		((EditText) a.findViewById(R.id.code_et)).setText(code);
		// All four fields are set before the save, so each call replaces what the last one typed.
		click(a, R.id.save_bt);
	}

	/** Answers the camera or crop intent as its app would: a picture written to the intent's output. */
	private void answer(Activity a, Intent asked) throws IOException {
		// The picture goes to the path of the EXTRA_OUTPUT URI, and RESULT_OK comes back with no
		// data intent.
		writePicture(new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, null);
		// settle lets the screen handle the result before the caller reads the next started
		// intent.
		settle();
	}

	private static void writePicture(File file) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// A blank 400 by 300 ARGB bitmap, compressed as JPEG at quality 90, gives a decodable
		// picture file.
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	private void press(AlertDialog dialog, int button) {
		// The button click runs the dialog's listener, and settle then lets its work finish.
		dialog.getButton(button).performClick();
		settle();
	}

	private void clickLater(Activity a, int id) {
		later();
		click(a, id);
	}

	private View row(Activity a, int id, int position) {
		settle();
		GridView g = grid(a, id);
		// A fresh view is made with no recycled view passed in, so rows off screen can be read
		// too.
		return g.getAdapter().getView(position, null, g);
	}

	/** The texts of each row of a list, joined by spaces. */
	private List<String> rows(Activity a, int id) {
		settle();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid(a, id).getAdapter().getCount(); i++) {
			// texts gives the row's strings, which are joined by single spaces.
			out.add(String.join(" ", texts(row(a, id, i))));
		}
		return out;
	}

	private void tapItem(Activity a, int id, int position) {
		// The click goes through the grid's item listener with a freshly made row, passing the
		// position as the id too.
		grid(a, id).performItemClick(row(a, id, position), position, position);
		settle();
	}

	/** Taps a tab twice, the second time before the first tap's reply is in. */
	private void twiceBeforeTheReply(Activity a, int id) {
		// later comes before each tap, and the second tap is made before settle lets the first
		// reply arrive.
		later();
		a.findViewById(id).performClick();
		later();
		a.findViewById(id).performClick();
		settle();
	}
}
