/*
 * Starts the shop-registration, employee, order-grabbing, material, body-home, login, account,
 * branch and fixed-content screens directly, each with the intent extras and preferences it reads,
 * and checks their views, the intents they start and what reaches the stub server. reset runs
 * before every test: it gives uploads a fresh temp folder through the oss.dir property, clears
 * static fields that screens keep between tests, and registers the Media provider. locate feeds a
 * reverse-geocode result to GeoInfoListener. photo and the camera path write a real JPEG, then
 * wait until its upload shows up under the temp folder. material and accessories open the material
 * screen and its accessory editor, whose results reach the material screen through static fields
 * read on pause and resume.
 */
package com.bririvan.userService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.bririvan.userService.bean.BoutiqueBean;
import com.bririvan.userService.bean.OrderBean;
import com.bririvan.userService.util.ConstUtil;
import com.bririvan.userService.util.GeoInfoListener;
import com.bririvan.userService.util.business.BusinessSender;
import com.bririvan.userService.view.ColorPickerView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mq.db.module.DictMaterialData;
import com.mq.db.module.DictMaterialType;
import com.mq.db.module.TabEmployee;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabShop;
import com.mq.lbs.LBSAPI;
import com.mq.lbs.ResultPOI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The screens that nothing opens: each started with the extras it reads. */
public class UnreachedTest extends AppTest {

	/**
	 * Fresh per test; uploads are looked for under it as bucket/headImg/name, so files left by
	 * earlier tests are never counted.
	 */
	private File oss;

	@Before
	public void reset() throws IOException {
		oss = Files.createTempDirectory("oss").toFile();
		System.setProperty("oss.dir", oss.getPath());
		// These statics outlive a single test, so they are reset: no reverse-geocode result, the
		// business open, and no colour or accessory save pending on the material screens.
		GeoInfoListener.rCodeResult = null;
		RegisterDActivity.IS_OPEN_BUSINESS = true;
		BoutiqueAddDetailItemActivity.isSetColor = false;
		BoutiqueAddEditDetailActivity.isSave = false;
		// Registers Media under the "media" authority, where the camera and crop intents in the
		// avatar test record and look up their image path.
		Robolectric.setupContentProvider(Media.class, "media");
	}

	// ---- shop registration

	@Test
	public void registersTheShopAndItsMapPoint() {
		login("U0001"); // no shop yet
		int shops = server.data.shops.size();
		// Puts the device in the first served city, whose circle C01 the screen selects and
		// stores.
		locate(45.76, 126.64);
		RegisterDActivity a = start(RegisterDActivity.class);
		assertEquals("哈尔滨", text(a, R.id.city_tv));
		assertEquals("C01", prefs().getString("circleId", null));
		// the city list, opened and left without a pick, keeps the located city
		click(a, R.id.city_tv);
		assertEquals(View.VISIBLE, a.findViewById(R.id.city_layout).getVisibility());
		// Closes the city list without a pick, so the located city stays selected.
		a.onBackPressed();
		type(a, R.id.shop_name_et, "悦颜美甲(学府店)");
		click(a, R.id.shop_type_tv);
		click(a, R.id.type2_tv);
		type(a, R.id.phone_et, "13912345678");
		type(a, R.id.address_et, "哈尔滨市南岗区西大直街100号");
		// Uploads the shop photo; the returned key is checked as the shop's image URL once the
		// shop is saved.
		String key = photo(a, R.id.head_iv, "example-test");
		click(a, R.id.next_bt);
		assertEquals(RegisterD2Activity.class.getName(), nextStarted(a).getComponent().getClassName());
		type(a, R.id.shop_name_et, "悦颜美甲(学府路店)");
		click(a, R.id.next_bt); // step 1 again: the same shop and map point, updated
		// Both presses of next sent the same shop, so exactly one was added.
		assertEquals(shops + 1, server.data.shops.size());
		TabShop shop = server.data.shop(prefs().getString("ShopId", null));
		assertEquals("C01", shop.getCircleId());
		assertEquals("2", shop.getTypeId());
		assertEquals(key, shop.getImageUrl());
		// The map point is found by shop id in the located city; there is one, holding the renamed
		// title and the tag of type 2.
		List<ResultPOI> pois = LBSAPI.search(ConstUtil.GEO_TABLE_ID, "哈尔滨", shop.getShopId(), null, null);
		assertEquals(1, pois.size());
		assertEquals(45.7612, pois.get(0).getLatitude(), 1e-6);
		assertEquals("悦颜美甲(学府路店)", pois.get(0).getTitle());
		assertEquals("美容美体", pois.get(0).getTags()); // the type picked
	}

	@Test
	public void step2OffersTheCirclesOfTheCityPickedFromTheList() {
		login("U0001");
		locate(45.76, 126.64);
		RegisterDActivity a = start(RegisterDActivity.class);
		click(a, R.id.city_tv);
		ListView list = (ListView) a.findViewById(R.id.city_lv);
		assertEquals("北京", list.getAdapter().getItem(1));
		// Position 1 of the city list is Beijing; choosing it makes C02 both the shop's circle and
		// the stored circleId, replacing the located city's C01.
		list.performItemClick(null, 1, 1);
		type(a, R.id.shop_name_et, "丽人美甲");
		type(a, R.id.phone_et, "13912345678");
		type(a, R.id.address_et, "北京市东城区王府井大街1号");
		click(a, R.id.next_bt);
		assertEquals("C02", server.data.shop(prefs().getString("ShopId", null)).getCircleId());
		assertEquals("C02", prefs().getString("circleId", null));
	}

	@Test
	public void refusesEmptyFieldsAMalformedPhoneAndAnUnknownAddress() {
		login("U1001");
		locate(45.76, 126.64);
		RegisterDActivity a = start(RegisterDActivity.class);
		click(a, R.id.next_bt);
		assertEquals("店铺名称不能为空", lastToast());
		type(a, R.id.shop_name_et, "丽人美甲");
		click(a, R.id.next_bt);
		assertEquals("联系方式不能为空", lastToast());
		type(a, R.id.phone_et, "1234567");
		type(a, R.id.address_et, "无名路1号");
		click(a, R.id.next_bt);
		assertEquals("请输入正确的联系方式", lastToast());
		type(a, R.id.phone_et, "13912345678");
		click(a, R.id.next_bt);
		assertEquals("请填写正确的地址，包括街道门牌号。", lastToast());
		assertEquals(null, nextStarted(a));
	}

	@Test
	public void aCityThatIsNotServedIsRefused() {
		// This point lies in a city with no service: the screen says so in a dialog at start and
		// refuses next with a toast.
		locate(30.28, 120.16);
		RegisterDActivity a = start(RegisterDActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前所在城市尚未开通", shadowOf(dialog).getMessage().toString());
		click(a, R.id.next_bt);
		assertEquals("当前城市还没有开通业务", lastToast());
	}

	@Test
	public void withoutACityTheShopIsNotSent() {
		RegisterDActivity a = start(RegisterDActivity.class); // not located, no city chosen
		type(a, R.id.shop_name_et, "丽人美甲");
		type(a, R.id.phone_et, "13912345678");
		type(a, R.id.address_et, "哈尔滨市南岗区西大直街100号");
		click(a, R.id.next_bt);
		assertEquals("请选择所在城市", lastToast());
	}

	@Test
	public void step2SetsTheCirclesAndTheCertificateThenGoesHome() {
		login("U1001");
		prefs().edit().putString("ShopId", "S001").putString("circleId", "C01").commit();
		// Step 2 reads the shop and city from the stored ShopId and circleId rather than from
		// extras.
		RegisterD2Activity a = start(RegisterD2Activity.class);
		click(a, R.id.server_circle_tv);
		ListView lv = (ListView) a.findViewById(R.id.city_lv);
		assertEquals(3, lv.getAdapter().getCount());
		// Lays out the list's rows so getChildAt can reach each row's check box.
		shadowOf(lv).populateItems();
		lv.getChildAt(0).findViewById(R.id.cb).performClick();
		lv.getChildAt(1).findViewById(R.id.cb).performClick();
		click(a, R.id.city_bt);
		// Confirming the first two ticked circles lists them comma-separated on the label and
		// saves both to the shop.
		assertEquals("南岗区, 道里区", text(a, R.id.server_circle_tv).trim());
		assertEquals(2, server.data.shop("S001").getCircles().size());
		// ticked in a filtered list, a circle stays ticked when the filter is cleared
		click(a, R.id.server_circle_tv);
		// Filters the circle list by one character; the first row of the filtered list is then
		// ticked.
		type(a, R.id.city_et, "香");
		shadowOf(lv).populateItems();
		lv.getChildAt(0).findViewById(R.id.cb).performClick();
		type(a, R.id.city_et, "");
		click(a, R.id.city_bt);
		// After the filter is cleared and the list confirmed, the label holds only the circle
		// ticked in the filtered list.
		assertEquals("香坊区", text(a, R.id.server_circle_tv).trim());
		click(a, R.id.card2_rb);
		String key = photo(a, R.id.photo_iv, "xingheng-test");
		// Finishing toasts success, opens the tab group, stores status "P" and saves the uploaded
		// certificate key as the shop's papers URL.
		click(a, R.id.finish_bt);
		assertEquals("注册成功", lastToast());
		assertEquals(MenuActivityGroup.class.getName(), nextStarted(a).getComponent().getClassName());
		assertEquals("P", prefs().getString("status", null));
		assertEquals(key, server.data.shop("S001").getPapersUrl());
	}

	// ---- employees

	@Test
	public void showsAnEmployee() {
		// With both flags false the screen only shows the employee: scores and counts as labels,
		// the phone field hidden.
		ManicureDivision1Activity a = start(ManicureDivision1Activity.class, employees(false, false));
		assertEquals("林晓", text(a, R.id.manicure_et));
		assertEquals("守时:4.9", text(a, R.id.evaluation_num_time_tv));
		assertEquals("好评数:180", text(a, R.id.evaluation_praise_good_tv));
		assertEquals(View.GONE, a.findViewById(R.id.phone_et).getVisibility());
		click(a, R.id.later_bt);
		assertEquals(ManicureDivisionBusinessActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		click(a, R.id.track_bt);
		assertEquals(ManicureDivisionTrackActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void aClosedEmployeeScreenNoLongerTakesUploads() {
		// Built with its own controller instead of start so the test can drive pause, stop and
		// destroy itself.
		Intent i = employees(true, false).setClass(context, ManicureDivision1Activity.class);
		ActivityController<ManicureDivision1Activity> c = Robolectric.buildActivity(ManicureDivision1Activity.class, i)
				.setup();
		settle();
		Intent upload = new Intent(BaseActivity.CAN_UPLOAD_IMG);
		// In edit mode the screen listens for the upload broadcast; after destroy no receiver for
		// it is left.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(upload));
		c.pause().stop().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(upload));
	}

	@Test
	public void editsAnEmployeeWithANewAvatarAndAPhoneCheckedBySms() throws Exception {
		prefs().edit().putString("ShopId", "S001").commit();
		ManicureDivision1Activity a = start(ManicureDivision1Activity.class, employees(false, false));
		click(a, R.id.edit_iv);
		click(a, R.id.head_iv);
		click(a, R.id.camera_bt);
		// The camera result is delivered first; the screen answers with a crop request, whose
		// image path is the one Media.insert recorded.
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		// Writes a real JPEG at that path before the crop result arrives, so the screen has a file
		// to upload.
		jpeg(new File(Media.data));
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
		String name = new File(Media.data).getName();
		// Waits for both the upload under the bucket's headImg folder and the progress bar hiding,
		// as the upload runs off the main thread.
		waitFor(() -> new File(oss, "xingheng-test/headImg/" + name).exists()
				&& a.findViewById(R.id.bar_layout).getVisibility() == View.GONE);
		type(a, R.id.manicure_et, "林晓晓");
		type(a, R.id.phone_et, "13912345678");
		// A phone number typed in edit mode enables the code button; the code the stub sent to
		// that number then enables finish.
		assertTrue(a.findViewById(R.id.code_bt).isEnabled());
		askCode(a);
		type(a, R.id.code_et, server.lastCodeTo("13912345678"));
		assertTrue(a.findViewById(R.id.finish_bt).isEnabled());
		click(a, R.id.finish_bt);
		assertEquals("修改成功", lastToast());
		assertTrue(a.isFinishing());
		TabEmployee e = server.data.employee("E001");
		assertEquals("林晓晓", e.getUser().getNickname());
		assertEquals("13912345678", server.data.user("U2001").getUsername());
		// The server now holds the new nickname, the phone as user U2001's username, and the
		// uploaded avatar key.
		assertEquals("headImg/" + name, e.getUser().getHeadimgurl());
	}

	@Test
	public void addsAnEmployeeToTheShop() {
		prefs().edit().putString("ShopId", "S001").commit();
		Intent add = employees(true, true);
		// Emptied after employees() filled it, so the screen sees a shop with no employees when
		// adding.
		ManicureDivisionActivity.tabEmployees.clear(); // the shop's first employee
		ManicureDivision1Activity a = start(ManicureDivision1Activity.class, add);
		type(a, R.id.manicure_et, "赵敏");
		type(a, R.id.phone_et, "13912340000");
		askCode(a);
		type(a, R.id.code_et, server.lastCodeTo("13912340000"));
		type(a, R.id.desc_et, "新来的美甲师");
		click(a, R.id.finish_bt);
		assertEquals("添加成功", lastToast());
		// The employee just added is the last in the server's list; its user gets role "3" as the
		// first role.
		TabEmployee added = server.data.employees.get(server.data.employees.size() - 1);
		assertEquals("S001", added.getShopId());
		assertEquals("赵敏", added.getUser().getNickname());
		assertEquals("3", server.data.user(added.getUserId()).getRoles().get(0).getRoleId());
	}

	@Test
	public void anEmployeesCodeIsAskedForWithoutHoldingTheScreenAndAFailedAskCanBeRepeated() throws Exception {
		prefs().edit().putString("ShopId", "S001").commit();
		ManicureDivision1Activity a = start(ManicureDivision1Activity.class, employees(true, true));
		type(a, R.id.phone_et, "13912340000");
		codeIsAskedOffTheMainThreadAndAFailedAskCanBeRepeated(a, R.id.code_bt);
	}

	@Test
	public void showsAnEmployeesWorksAndServedOrdersPaged() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Clears E001's orders so only the 13 below exist. Order i costs 100 + i, sits on day 10 +
		// i, alternates patterns by parity, and only i = 13 has status "S"; e.g. the newest, i =
		// 13, costs 113.
		server.data.orders.removeIf(o -> "E001".equals(o.getEmployeeId()));
		for (int i = 1; i <= 13; i++) {
			TabOrder o = new TabOrder();
			o.setOrderId("O9" + i);
			o.setUserId("U0001");
			o.setEmployeeId("E001");
			o.setPatternId(i % 2 == 0 ? "P001" : "P002");
			o.setRealPrice(100f + i);
			o.setStatus(i == 13 ? "S" : "O");
			o.setOrderDate(f.parse("2015-07-" + (10 + i) + " 10:00"));
			server.data.orders.add(o);
		}
		ManicureDivisionBusinessActivity a = start(ManicureDivisionBusinessActivity.class, employees(false, false));
		PullToRefreshGridView works = (PullToRefreshGridView) a.findViewById(R.id.gv);
		Adapter grid = works.getRefreshableView().getAdapter();
		assertEquals(2 + 2, grid.getCount());
		assertEquals("星空猫眼", ((BoutiqueBean) grid.getItem(2)).getShopName());
		assertEquals("¥168.0", ((BoutiqueBean) grid.getItem(2)).getPrice());
		View head = grid.getView(0, null, works.getRefreshableView());
		assertTrue(texts(head).contains("总单数:210单"));
		head.findViewById(R.id.look_business_bt).performClick();
		settle();
		PullToRefreshGridView orders = (PullToRefreshGridView) a.findViewById(R.id.order_gv);
		assertEquals(View.VISIBLE, orders.getVisibility());
		Adapter list = orders.getRefreshableView().getAdapter();
		// One header row plus a first page of 12 orders, newest first, so item 1 is order 13.
		assertEquals(1 + 12, list.getCount());
		OrderBean newest = (OrderBean) list.getItem(1);
		assertEquals("小美", newest.getUsername());
		assertEquals("113.0元", newest.getOrderPrice());
		assertEquals("未完成", newest.getFinishStatu());
		assertEquals("2015-07-23 10:00", newest.getOrderTime());
		// Pulling up loads the remaining order, the oldest (i = 1), as item 13.
		pullUp(a, R.id.order_gv);
		assertEquals(1 + 13, list.getCount());
		assertEquals("已完成", ((OrderBean) list.getItem(13)).getFinishStatu());
	}

	@Test
	public void showsWhereAnEmployeeIs() throws Exception {
		HashMap<String, String> columns = new HashMap<String, String>();
		columns.put("userId", "U2001");
		// Registers a map point for user U2001 so the track screen finds exactly one marker at
		// that latitude; clicking it opens an info window.
		new LBSAPI().createPOI("林晓", "哈尔滨市南岗区西大直街88号", "美甲师", "45.7605", "126.6362", ConstUtil.BAIDU_LAT_LNG,
				ConstUtil.GEO_TABLE_ID, columns);
		ManicureDivisionTrackActivity a = start(ManicureDivisionTrackActivity.class, employees(false, false));
		assertEquals("林晓", text(a, R.id.manicure_name_tv));
		BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
		assertEquals(1, map.getMarkers().size());
		assertEquals(45.7605, map.getMarkers().get(0).getPosition().latitude, 1e-6);
		assertTrue(map.performMarkerClick(map.getMarkers().get(0)));
		assertNotNull(map.getInfoWindow());
	}

	@Test
	public void showsACollectedTechniciansProfile() {
		// Given a copy of E001, the profile is read-only: the phone is hidden and the name field
		// disabled.
		Intent i = new Intent().putExtra("tabEmployee", server.data.copy(server.data.employee("E001")));
		ManicureDivisionDetailActivity a = start(ManicureDivisionDetailActivity.class, i);
		assertEquals("林晓", text(a, R.id.manicure_et));
		assertEquals("技能:5.0", text(a, R.id.evaluation_num_skill_tv));
		assertEquals("差评数:2", text(a, R.id.evaluation_praise_bad_tv));
		assertEquals(View.GONE, a.findViewById(R.id.phone_et).getVisibility());
		assertFalse(a.findViewById(R.id.manicure_et).isEnabled());
		click(a, R.id.back_iv);
		assertTrue(a.isFinishing());
	}

	// ---- order grabbing

	@Test
	public void grabsAnOrderAndShowsTheShopsOnTheWay() {
		// The want button shows the customer's wishes in a dialog; rob starts RobOrder4Activity,
		// which is then started with that same intent to check its map and 20-row list.
		RobOrder1Activity a = start(RobOrder1Activity.class);
		click(a, R.id.want_to_bt);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ta想要的", shadowOf(dialog).getTitle().toString());
		click(a, R.id.rob_bt);
		Intent next = nextStarted(a);
		assertEquals(RobOrder4Activity.class.getName(), next.getComponent().getClassName());
		RobOrder4Activity b = start(RobOrder4Activity.class, next);
		assertNotNull(b.findViewById(R.id.bmapView));
		ListView lv = (ListView) b.findViewById(R.id.lv);
		assertEquals(20, lv.getAdapter().getCount());
		assertEquals(Arrays.asList("XX店", "店员1"), texts(lv.getAdapter().getView(0, null, lv)));
		// Giving up finishes the first screen, which is still open because rob only started the
		// next one.
		click(a, R.id.give_up_bt);
		assertTrue(a.isFinishing());
	}

	// ---- a pattern's material

	@Test
	public void editsAMaterialPicksAColourAndGoesOnToThePackage() {
		login("U0001");
		ActivityController<BoutiqueAddDetailItemActivity> c = material();
		BoutiqueAddDetailItemActivity a = c.get();
		assertEquals("甲油胶", text(a, R.id.name_et));
		assertEquals("158", text(a, R.id.shop_price_et));
		click(a, R.id.color_iv);
		assertEquals(ColorActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		// what the colour picker leaves on 确定
		ColorPickerView.ColorText = Color.RED;
		BoutiqueAddDetailItemActivity.isSetColor = true;
		c.pause().resume();
		assertEquals(Color.RED, ((ColorDrawable) a.findViewById(R.id.color_iv).getBackground()).getColor());
		BoutiqueAddEditDetailActivity e = accessories(a);
		assertEquals(Arrays.asList("款式", "0", "加钻(10.0元/个)", "加固", "水晶加固(30.0元/个)"),
				texts(e.findViewById(R.id.layout)).subList(0, 5));
		// Two taps of add on the first accessory, priced 10 each, raise the shop price from 158 to
		// 178 once saved and resumed.
		row(e, 0, 0).findViewById(R.id.add_iv).performClick();
		row(e, 0, 0).findViewById(R.id.add_iv).performClick();
		click(e, R.id.save_bt);
		assertTrue(e.isFinishing());
		c.pause().resume();
		assertEquals("178", text(a, R.id.shop_price_et));
		Adapter items = ((AdapterView<?>) a.findViewById(R.id.detail_choose_layout)).getAdapter();
		assertEquals(2, items.getCount());
		// The list holds two entries; the first names the accessory with its count and unit price.
		assertEquals("款式-加钻\t2个(10.0元)", items.getItem(0));
		// The typed 138 becomes the order amount, while the accessory total 178 is kept as the
		// material's original price and red as the 8-digit ARGB hex string.
		type(a, R.id.price_et, "138");
		click(a, R.id.save_bt);
		Intent next = nextStarted(a);
		assertEquals(SelectPackageActivity.class.getName(), next.getComponent().getClassName());
		TabOrder order = (TabOrder) next.getSerializableExtra("tabOrder");
		assertEquals(138f, order.getAmount(), 0);
		assertEquals("ffff0000", order.getMaterial().getColor());
		assertEquals(178, (int) order.getMaterial().getOrginPrice());
		assertEquals("P001", ((TabManicurePattern) next.getSerializableExtra("pattern")).getPatternId());
		assertTrue(a.isFinishing());
	}

	@Test
	public void aMaterialScreenOpenedToAddHasNoOrderToSave() {
		Intent i = new Intent().putExtra("PatternId", "P001")
				.putExtra("pattern", server.data.copy(server.data.pattern("P001")));
		// Without a position extra the screen adds a material: fields are empty and the accessory
		// editor opens too.
		BoutiqueAddDetailItemActivity a = start(BoutiqueAddDetailItemActivity.class, i); // no position: add
		assertEquals("", text(a, R.id.name_et));
		assertFalse(accessories(a).isFinishing()); // the accessory list opens too, with none picked
		type(a, R.id.price_et, "138");
		click(a, R.id.save_bt);
		// With no accessory picked, save only toasts; nothing starts and the screen stays open.
		assertEquals("没有可保存的款式明细", lastToast());
		assertEquals(null, nextStarted(a));
		assertFalse(a.isFinishing());
	}

	@Test
	public void aSecondSaveStartsFromTheFirstSavesBasePrice() {
		ActivityController<BoutiqueAddDetailItemActivity> c = material();
		BoutiqueAddDetailItemActivity a = c.get();
		BoutiqueAddEditDetailActivity e = accessories(a);
		row(e, 0, 0).findViewById(R.id.add_iv).performClick();
		row(e, 0, 0).findViewById(R.id.add_iv).performClick();
		click(e, R.id.save_bt);
		c.pause().resume();
		// First save: 158 + 2 × 10 = 178.
		assertEquals("178", text(a, R.id.shop_price_et));
		e = accessories(a);
		row(e, 0, 0).findViewById(R.id.minus_iv).performClick();
		click(e, R.id.save_bt);
		c.pause().resume();
		// The second editor starts with two picked; one minus leaves one, and the price is 158 +
		// 10 = 168, worked from 158 and not from 178.
		assertEquals("168", text(a, R.id.shop_price_et));
	}

	@Test
	public void choosingAnotherAccessoryOfAGroupClearsTheFormer() {
		DictMaterialType other = new DictMaterialType();
		other.setTypeId("J9");
		other.setTypeName("加固");
		other.setTypeDesc("光疗加固");
		other.setTypePrice(40f);
		other.setCount(0);
		other.setIsnum("N");
		// Adds a 40-priced type to the first material's type list in the server data before the
		// screen copies the pattern.
		server.data.pattern("P001").getMaterials().get(0).getTypes().add(other);
		ActivityController<BoutiqueAddDetailItemActivity> c = material();
		BoutiqueAddEditDetailActivity e = accessories(c.get());
		// Picks the existing type of group 1, then the added one; the group keeps a single choice,
		// so the first is cleared.
		row(e, 1, 0).performClick();
		row(e, 1, 1).performClick();
		// The editor's static list holds the groups, so the test can read the counts directly.
		DictMaterialData group = BoutiqueAddEditDetailActivity.list.get(1);
		assertEquals(0, (int) group.getTypes().get(0).getCount());
		assertFalse(group.getTypes().get(0).isSelected());
		assertEquals(1, (int) group.getTypes().get(1).getCount());
		click(e, R.id.save_bt);
		c.pause().resume();
		assertEquals("198", text(c.get(), R.id.shop_price_et)); // 158 and the chosen 40, not the former 30
	}

	@Test
	public void aSavedMaterialComesBackToItsScreen() {
		BoutiqueAddDetailItemActivity a = material().get();
		// Sends the material save as the screen would; the reply toasts, finishes the open
		// material screen and updates the server's price to 118.
		BusinessSender.setMaterial("updateMaterial", "P001", "M001", 118, 148, 80, 14, "ff0000", "甲油胶",
				new ArrayList<DictMaterialType>(), "14");
		settle();
		assertEquals("保存成功", lastToast());
		assertTrue(a.isFinishing());
		assertEquals(118, (int) server.data.pattern("P001").getMaterials().get(0).getPrice());
	}

	// ---- body home, login pages, account, branches, static pages

	@Test
	public void theBodyHomeShowsAdsAndOpensFaceBodyAndSuit() {
		// Built directly because the screen runs an ad timer; the destroy at the end stops it.
		ActivityController<MainBodyActivity> c = Robolectric.buildActivity(MainBodyActivity.class).setup();
		settle();
		MainBodyActivity a = c.get();
		// the caption follows the turning banner
		assertTrue(Arrays.asList("夏日美甲季，全场八折", "新人首单立减20元", "美容年卡限时特惠").contains(text(a, R.id.point_content_tv)));
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.point_layout)).getChildCount());
		int[] buttons = { R.id.face_ib, R.id.body_ib, R.id.suit_ib };
		for (int i = 0; i < 3; i++) {
			android.graphics.Rect shown = new android.graphics.Rect();
			// Each button must lie fully on screen before its click is checked; button i opens
			// BodyActivity with bodyType i + 1.
			assertTrue(a.findViewById(buttons[i]).getGlobalVisibleRect(shown) && shown.height() == a.findViewById(buttons[i]).getHeight());
			click(a, buttons[i]);
			Intent next = nextStarted(a);
			assertEquals(BodyActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(i + 1, next.getIntExtra("bodyType", 0));
		}
		((ViewGroup) a.findViewById(R.id.viewPager)).getChildAt(0).performClick();
		assertEquals(AbsPageActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		c.destroy(); // ends its ad timer
	}

	@Test
	public void theBusinessPickerOpensEachLine() {
		LoginActivity a = start(LoginActivity.class);
		// The manicure and body choices each start a screen with their type and store it as
		// TypeId; beauty opens CareActivity instead.
		click(a, R.id.manicure_id);
		assertEquals("1", nextStarted(a).getStringExtra("type"));
		assertEquals("1", prefs().getString("TypeId", null));
		click(a, R.id.body_id);
		assertEquals("2", nextStarted(a).getStringExtra("type"));
		assertEquals("2", prefs().getString("TypeId", null));
		click(a, R.id.beauty_id);
		Intent care = nextStarted(a);
		assertEquals(CareActivity.class.getName(), care.getComponent().getClassName());
		assertEquals("beauty", care.getStringExtra("beauty"));
		// Back goes through onKeyUp, which shows a quit dialog; its positive button finishes the
		// picker.
		a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出示例", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void thePasswordLoginPageOpensHomeOrRegistration() {
		// Login shows its title; the title's end opens registration, OK opens MainActivity and the
		// title image finishes the screen.
		Login1Activity a = start(Login1Activity.class);
		assertEquals("登录", text(a, R.id.title_tv));
		click(a, R.id.title_end_tv);
		assertEquals(RegisterActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		click(a, R.id.ok_bt);
		assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		click(a, R.id.title_iv);
		assertTrue(a.isFinishing());
	}

	@Test
	public void theAccountOpensItsBills() {
		// The account total starts at zero; tapping it opens the bills screen, started with that
		// intent to check its 20 rows.
		AccountActivity a = start(AccountActivity.class);
		assertEquals("0.00元", text(a, R.id.total_money_tv));
		click(a, R.id.total_money_tv);
		Intent next = nextStarted(a);
		assertEquals(Account1Activity.class.getName(), next.getComponent().getClassName());
		ListView lv = (ListView) start(Account1Activity.class, next).findViewById(R.id.lv);
		assertEquals(20, lv.getAdapter().getCount());
		assertTrue(texts(lv.getAdapter().getView(0, null, lv)).containsAll(Arrays.asList("xx顾客", "xx时间", "xx元")));
	}

	@Test
	public void theBranchesListAndTheNewBranchPage() {
		// The branch list has 20 rows, each a single text; the add button opens the new-branch
		// page.
		BranchActivity a = start(BranchActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.lv);
		assertEquals(20, lv.getAdapter().getCount());
		assertEquals("[xx分店1]", texts(lv.getAdapter().getView(0, null, lv)).toString());
		click(a, R.id.add_bt);
		Intent next = nextStarted(a);
		assertEquals(Branch1Activity.class.getName(), next.getComponent().getClassName());
		Branch1Activity b = start(Branch1Activity.class, next);
		assertTrue(texts(b.getWindow().getDecorView()).contains("添加分店"));
	}

	@Test
	public void theStaticPagesShowWhatTheyHold() {
		// These pages are checked only for a text they show; on UnRegisterActivity it is the
		// second text of the window.
		assertTrue(texts(start(Mine1Activity.class).getWindow().getDecorView()).contains("我的店铺"));
		assertTrue(texts(start(Mine2Activity.class).getWindow().getDecorView()).contains("我的员工"));
		assertTrue(texts(start(Mine3Activity.class).getWindow().getDecorView()).contains("我的收入"));
		UnRegisterActivity u = start(UnRegisterActivity.class);
		assertTrue(texts(u.getWindow().getDecorView()).get(1).startsWith("您的店铺资料已提交"));
	}

	// ---- helpers

	/** Locates the device at the point, as the location service does, through the reverse geocoder. */
	private void locate(double latitude, double longitude) {
		// Attaches a GeoInfoListener to a fresh geocoder and asks it for the point's address;
		// idling the main looper runs the result callback, which sets the city the registration
		// screen reads.
		GeoCoder g = GeoCoder.newInstance();
		new GeoInfoListener(g);
		g.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes a 64×48 magenta bitmap as a JPEG at quality 90, making parent folders first; an
	 * IOException becomes a RuntimeException so callers need not declare it.
	 */
	private static File jpeg(File file) {
		try {
			file.getParentFile().mkdirs();
			Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.MAGENTA);
			FileOutputStream out = new FileOutputStream(file);
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Picks a gallery photo through the screen's photo menu; the key it is uploaded under (bucket folder). */
	private String photo(Activity a, int opener, String bucket) {
		click(a, opener);
		click(a, R.id.pic_bt);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// The source image sits beside the temp folder, not inside it, so the bucket folder holds
		// only the upload; the uptime in its name gives each pick its own file.
		File src = jpeg(new File(oss.getParentFile(), "gallery" + SystemClock.uptimeMillis() + ".jpg"));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
		File dir = new File(oss, bucket + "/headImg");
		// Waits for the progress bar to hide and for exactly one file in the bucket's headImg
		// folder, whose name forms the key returned.
		waitFor(() -> a.findViewById(R.id.bar_layout).getVisibility() == View.GONE && dir.list() != null
				&& dir.list().length == 1);
		return "headImg/" + dir.list()[0];
	}

	/** ManicureDivisionActivity's list holding the first employee, and the extras of the employee screens. */
	/** Asks for the code: it goes out from a worker thread, which has it toasted once the gateway has taken it. */
	private void askCode(Activity a) {
		click(a, R.id.code_bt);
		// Waits for the toast, since the code is sent from a worker thread and not during the
		// click.
		waitFor(() -> "正在获取验证码，请等候...".equals(lastToast()));
	}

	private Intent employees(boolean edit, boolean add) {
		// Fills the static employee list with a copy of E001 at index 0, which the position extra
		// of 0 points at; the two flags choose view, edit or add.
		ManicureDivisionActivity.tabEmployees = new ArrayList<TabEmployee>(
				Arrays.asList(server.data.copy(server.data.employee("E001"))));
		return new Intent().putExtra("position", 0).putExtra("isEditManicure", edit).putExtra("isAddManicure", add);
	}

	/** The material screen for the first material of pattern P001. */
	private ActivityController<BoutiqueAddDetailItemActivity> material() {
		// Position 0 with the pattern and material ids opens an existing material for editing; the
		// pattern is a copy, so changes on the screen do not reach the server's record.
		Intent i = new Intent(context, BoutiqueAddDetailItemActivity.class).putExtra("position", 0)
				.putExtra("PatternId", "P001").putExtra("MaterialId", "M001")
				.putExtra("pattern", server.data.copy(server.data.pattern("P001")));
		// Returns the controller rather than the activity, so tests can pause and resume the
		// screen to have it read what the editor or colour screen stored.
		ActivityController<BoutiqueAddDetailItemActivity> c = Robolectric.buildActivity(
				BoutiqueAddDetailItemActivity.class, i).setup();
		settle();
		return c;
	}

	/** Opens the accessory editor from the material screen. */
	private BoutiqueAddEditDetailActivity accessories(BoutiqueAddDetailItemActivity a) {
		// The editor runs as its own activity, started from the intent the material screen sent;
		// results come back only through shared static state and the material screen's resume.
		click(a, R.id.add_list_bt);
		Intent next = nextStarted(a);
		assertEquals(BoutiqueAddEditDetailActivity.class.getName(), next.getComponent().getClassName());
		return start(BoutiqueAddEditDetailActivity.class, next);
	}

	/** Row (type) t of group g of the accessory editor. */
	private static View row(BoutiqueAddEditDetailActivity e, int g, int t) {
		// Child g of the layout is the accessory group; its parent_item_layout holds one row per
		// type.
		ViewGroup group = (ViewGroup) ((ViewGroup) e.findViewById(R.id.layout)).getChildAt(g);
		return ((ViewGroup) group.findViewById(R.id.parent_item_layout)).getChildAt(t);
	}

	/** The media store of the device, as far as the camera and crop intents use it: one path per new image. */
	public static class Media extends ContentProvider {
		/**
		 * DATA path of the latest insert; query returns it, and the test writes its JPEG there.
		 */
		static String data;
		/**
		 * Incremented before use, so each insert returns a new row URI starting at id 1.
		 */
		private static long ids;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			data = values.getAsString(MediaStore.Images.Media.DATA);
			return ContentUris.withAppendedId(uri, ++ids);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A single row holding the last path, whatever the URI, projection or selection, so a
			// crop or lookup after any insert resolves to that file.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { data });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
