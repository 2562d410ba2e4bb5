/*
 * Exercises MainActivity's three tabs in Robolectric against FakeServer. The home tab covers
 * choosing a gift and submitting an order, the orders tab covers paging in two states, and the
 * more tab covers the update, sign-out, phone and password rows. setUp scripts the gift list reply
 * and a login phone before starting the activity, since the home tab requests gifts as soon as it
 * is shown and later requests include that phone.
 */
package com.evsadex.weizhuan;

import static com.evsadex.weizhuan.FakeServer.answers;
import static com.evsadex.weizhuan.FakeServer.request;
import static com.evsadex.weizhuan.FakeServer.waitFor;
import static com.evsadex.weizhuan.FakeServer.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.evsadex.weizhuan.utils.Common;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * 主界面：标签页、首页赠品、订单、更多
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static final String GIFTS = "{\"success\":\"true\",\"message\":\"\",\"list\":["
			+ "{\"id\":\"1\",\"name\":\"保温杯\",\"picture\":\"/images/gift1.png\"},"
			+ "{\"id\":\"2\",\"name\":\"雨伞\",\"picture\":\"/images/gift2.png\"}]}";

	private MainActivity activity;

	@Before
	public void setUp() {
		FakeServer.reset();
		Common.LOGIN_PHONE = "13800000000";
		answers.put("HP001", GIFTS);
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	private void showTab(int index) {
		((RadioGroup) activity.findViewById(R.id.rg_tab)).getChildAt(index).performClick();
		// Fragment transactions are committed asynchronously, so the main looper is run until the
		// new tab is in place.
		shadowOf(activity.getMainLooper()).idle();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Builds an order list reply with count entries that hold only a product name; orders(2) lists
	 * 宝贝0 and 宝贝1.
	 */
	private static String orders(int count) {
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < count; i++) {
			list.append(i == 0 ? "" : ",").append("{\"product\":\"宝贝").append(i).append("\"}");
		}
		return "{\"success\":\"true\",\"message\":\"\",\"list\":[" + list + "]}";
	}

	@Test
	public void tabsShowTheirFragmentsAndTitles() {
		assertEquals("首页", activity.getTitle());
		assertTrue(activity.findViewById(R.id.lv_horizontal).isShown());
		showTab(1);
		assertEquals("订单", activity.getTitle());
		assertTrue(activity.findViewById(R.id.lv).isShown());
		showTab(2);
		assertEquals("更多", activity.getTitle());
		assertTrue(activity.findViewById(R.id.rl_4).isShown());
		showTab(0);
		assertEquals("首页", activity.getTitle());
	}

	@Test
	public void pickGiftAndSendOrder() throws Exception {
		// The first child of the horizontal list is its inner row, whose children are the gift
		// items.
		ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.lv_horizontal)).getChildAt(0);
		waitFor(() -> row.getChildCount() == 2);
		// The picture request is recorded under its file name, which shows the image URL was built
		// from the gift's path.
		assertTrue(FakeServer.requests.containsKey("gift2.png"));
		row.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, row.getChildAt(0).findViewById(R.id.iv_checked).getVisibility());
		// Single selection: checking the second gift clears the first one's mark.
		row.getChildAt(1).performClick();
		assertEquals(View.INVISIBLE, row.getChildAt(0).findViewById(R.id.iv_checked).getVisibility());
		assertEquals(View.VISIBLE, row.getChildAt(1).findViewById(R.id.iv_checked).getVisibility());
		type(R.id.et_name, "张三");
		type(R.id.et_address, "北京");
		type(R.id.et_phone, "13900000000");
		type(R.id.et_goods, "茶叶");
		answers.put("HP002", "{\"success\":\"true\",\"message\":\"\"}");
		click(R.id.btn_submit);
		waitForToast("提交成功");
		// giftId 2 comes from the second gift and registerPhone from Common.LOGIN_PHONE; number
		// and price are sent empty.
		assertEquals("{\"phone\":\"13900000000\",\"receiver\":\"张三\",\"address\":\"北京\",\"giftId\":\"2\","
				+ "\"product\":\"茶叶\",\"number\":\"\",\"price\":\"\",\"registerPhone\":\"13800000000\"}",
				FakeServer.requests.get("HP002"));
	}

	@Test
	public void giftFormChecks() throws Exception {
		// The checks are expected in order: recipient name, phone format, then gift choice.
		click(R.id.btn_submit);
		assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
		type(R.id.et_name, "张三");
		type(R.id.et_address, "北京");
		type(R.id.et_phone, "1390000");
		type(R.id.et_goods, "茶叶");
		click(R.id.btn_submit);
		assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(R.id.et_phone, "13900000000");
		ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.lv_horizontal)).getChildAt(0);
		waitFor(() -> row.getChildCount() == 2);
		click(R.id.btn_submit);
		assertEquals("请选择赠品", ShadowToast.getTextOfLatestToast());
		row.getChildAt(0).performClick();
		// A second click on the same gift clears the selection, so submitting still reports that
		// no gift is chosen.
		row.getChildAt(0).performClick();
		click(R.id.btn_submit);
		assertEquals("请选择赠品", ShadowToast.getTextOfLatestToast());
		// None of the failed checks may reach the server.
		assertNull(FakeServer.requests.get("HP002"));
	}

	@Test
	public void ordersInTwoStatesWithLoadMore() throws Exception {
		answers.put("HP003", orders(10));
		showTab(1);
		ListView lv = (ListView) activity.findViewById(R.id.lv);
		// ListView's count includes the footer: 10 orders plus the load-more footer make 11.
		waitFor(() -> lv.getCount() == 11);
		JSONObject sent = request("HP003");
		assertEquals("13800000000", sent.getString("phone"));
		assertEquals("1", sent.getString("stateSend"));
		assertEquals("0", sent.getString("queryStart"));
		assertEquals(1, lv.getFooterViewsCount());
		lv.findViewById(R.id.loadMoreButton).performClick();
		waitFor(() -> lv.getCount() == 21);
		// queryStart follows the number of orders already loaded: 0, then 10, then 20.
		assertEquals("10", request("HP003").getString("queryStart"));
		assertEquals(1, lv.getFooterViewsCount());
		answers.put("HP003", orders(3));
		lv.findViewById(R.id.loadMoreButton).performClick();
		waitFor(() -> lv.getCount() == 23);
		assertEquals("20", request("HP003").getString("queryStart"));
		// A page of 3, shorter than 10, is expected to remove the footer, leaving 23 rows and no
		// footer.
		assertEquals(0, lv.getFooterViewsCount());
		activity.findViewById(R.id.secondF).performClick();
		// Switching state reloads from the start with stateSend 0 and replaces the list, so the
		// same 3-order reply leaves 3 rows.
		waitFor(() -> lv.getCount() == 3);
		assertEquals("0", request("HP003").getString("stateSend"));
		assertEquals("0", request("HP003").getString("queryStart"));
	}

	@Test
	public void ordersFailure() throws Exception {
		showTab(1);
		// With no HP003 answer the server returns 500, which the screen reports as no data found.
		waitForToast("未找到数据");
		answers.put("HP003", "{\"success\":\"false\",\"message\":\"用户不存在\"}");
		activity.findViewById(R.id.secondF).performClick();
		waitForToast("用户不存在");
	}

	@Test
	public void updateDownloadsAndInstalls() throws Exception {
		showTab(2);
		click(R.id.rl_4);
		waitForToast("未检测到新版本");
		answers.put("HP004", "{\"success\":\"true\",\"number\":1,\"appUrl\":\"\"}");
		click(R.id.rl_4);
		// Wait until the check has reached the server, then run the looper so the reply is handled
		// before asserting that no dialog appeared.
		waitFor(() -> FakeServer.requests.containsKey("HP004"));
		shadowOf(activity.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		// A number of 1 is expected to bring no dialog and a number of 2 an update offer. appUrl
		// points back at FakeServer, which serves the package under the name update.apk.
		answers.put("HP004", "{\"success\":\"true\",\"number\":2,\"appUrl\":\"" + FakeServer.HOST + "/app/update.apk\"}");
		answers.put("update.apk", "APK-BYTES");
		click(R.id.rl_4);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent must point at a file holding exactly the bytes FakeServer sent.
		assertArrayEquals("APK-BYTES".getBytes(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void signOut() throws Exception {
		showTab(2);
		click(R.id.rl_5);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel only closes the dialog and keeps the login phone.
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("13800000000", Common.LOGIN_PHONE);
		click(R.id.rl_5);
		// OK clears the login phone, opens the login screen and finishes the main screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals("", Common.LOGIN_PHONE);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void serviceLineAndChangePasswordRows() {
		showTab(2);
		// rl_1 opens the dialer, rl_2 calls directly, and rl_3 opens the password change screen.
		click(R.id.rl_1);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		click(R.id.rl_2);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		click(R.id.rl_3);
		assertEquals(ModifyPwdActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
