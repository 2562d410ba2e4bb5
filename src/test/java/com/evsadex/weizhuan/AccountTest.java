/*
 * Drives the login, registration, password reset and password change screens in Robolectric
 * against FakeServer, typing into fields and clicking buttons as a user would. Local checks are
 * asserted from the latest toast at once. Server round trips use waitFor, because Volley replies
 * arrive later on the main looper. Each test scripts replies per action in answers and reads back
 * the JSON bodies the screens sent from requests.
 */
package com.evsadex.weizhuan;

import static com.evsadex.weizhuan.FakeServer.answers;
import static com.evsadex.weizhuan.FakeServer.request;
import static com.evsadex.weizhuan.FakeServer.requests;
import static com.evsadex.weizhuan.FakeServer.waitFor;
import static com.evsadex.weizhuan.FakeServer.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evsadex.weizhuan.utils.Common;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 启动、登录、注册、忘记密码、修改密码
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		// Clears replies and recorded bodies from earlier tests; touching FakeServer here also
		// starts it before Common is read.
		FakeServer.reset();
	}

	/**
	 * The id must name an EditText, or the cast fails.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void launcherStartsLoginUnderApp() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.evsadex.weizhuan");
		// The launcher entry must point at LoginActivity, and starting it must leave
		// App.getInstance() set to the running application.
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(LoginActivity.class, launch).setup();
		assertTrue(App.getInstance() == RuntimeEnvironment.getApplication());
	}

	@Test
	public void signInOpensMainScreen() throws Exception {
		answers.put("LG001", "{\"success\":\"true\",\"message\":\"登录成功\"}");
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		type(activity, R.id.et_phone, "13800000000");
		type(activity, R.id.et_pwd, "123456");
		click(activity, R.id.btn_login);
		// The reply comes back asynchronously, so the test waits for finish() from the success
		// branch.
		waitFor(activity::isFinishing);
		assertEquals("13800000000", Common.LOGIN_PHONE);
		// The exact text comparison depends on the keys keeping the order in which login() put
		// them.
		assertEquals("{\"phone\":\"13800000000\",\"password\":\"123456\"}", requests.get("LG001"));
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signInBranches() throws Exception {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		click(activity, R.id.btn_login);
		assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
		// Eleven digits but starting with 2, so the pattern check rejects it before any request is
		// sent.
		type(activity, R.id.et_phone, "23800000000");
		click(activity, R.id.btn_login);
		assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.et_phone, "13800000000");
		click(activity, R.id.btn_login);
		assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.et_pwd, "wrong");
		answers.put("LG001", "{\"success\":\"false\",\"message\":\"手机号或密码错误\"}");
		click(activity, R.id.btn_login);
		waitForToast("手机号或密码错误");
		// With no scripted answer FakeServer returns 500, Volley reports an error, and the screen
		// falls back to its fixed failure text.
		answers.clear();
		click(activity, R.id.btn_login);
		waitForToast("登录失败");
		assertFalse(activity.isFinishing());
	}

	@Test
	public void registerWithCode() throws Exception {
		answers.put("LG002", "{\"success\":\"true\",\"message\":\"验证码已发送\"}");
		answers.put("LG003", "{\"success\":\"false\",\"message\":\"验证码错误\"}");
		RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
		type(activity, R.id.tv_phone, "13900000000");
		click(activity, R.id.tv_verify);
		waitForToast("验证码已发送");
		assertEquals("13900000000", request("LG002").getString("phone"));
		type(activity, R.id.et_verifyinput, "654321");
		type(activity, R.id.et_pwdinput, "abc");
		type(activity, R.id.et_pwdreinput, "abc");
		type(activity, R.id.et_recommendinput, "13800000000");
		click(activity, R.id.btn_register);
		// The server message differs, yet the screen is expected to show its own failure text.
		waitForToast("注册失败");
		// requests keeps only the latest body for each action, so this reads the first register
		// attempt.
		assertEquals("654321", request("LG003").getString("verification"));
		answers.put("LG003", "{\"success\":\"true\",\"message\":\"注册成功\"}");
		type(activity, R.id.et_verifyinput, "123456");
		click(activity, R.id.btn_register);
		waitFor(activity::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// This reads the second attempt, sent with the new code and the earlier fields still
		// filled in.
		JSONObject sent = request("LG003");
		assertEquals("13900000000", sent.getString("phone"));
		assertEquals("123456", sent.getString("verification"));
		assertEquals("abc", sent.getString("password"));
		assertEquals("13800000000", sent.getString("referrer"));
	}

	@Test
	public void forgottenPassword() throws Exception {
		answers.put("LG005", "{\"success\":\"false\",\"message\":\"该手机号未注册\"}");
		ForgetPwdActivity activity = Robolectric.setupActivity(ForgetPwdActivity.class);
		type(activity, R.id.tv_phone, "13800000000");
		click(activity, R.id.tv_verify);
		waitForToast("该手机号未注册");
		answers.put("LG005", "{\"success\":\"true\",\"message\":\"验证码已发送\"}");
		click(activity, R.id.tv_verify);
		waitForToast("验证码已发送");
		type(activity, R.id.et_verifyinput, "777777");
		type(activity, R.id.et_pwdinput, "new");
		type(activity, R.id.et_pwdreinput, "other");
		// Mismatched passwords are caught locally; no waitFor is needed because nothing is sent.
		click(activity, R.id.btn_finish);
		assertEquals("密码不匹配", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.et_pwdreinput, "new");
		click(activity, R.id.btn_finish);
		// LG006 has no answer yet, so the server's 500 produces the retry message.
		waitForToast("修改失败,请重试");
		answers.put("LG006", "{\"success\":\"true\",\"message\":\"修改成功\"}");
		click(activity, R.id.btn_finish);
		waitFor(activity::isFinishing);
		assertEquals("修改成功,请登录", ShadowToast.getTextOfLatestToast());
		assertEquals("{\"phone\":\"13800000000\",\"verification\":\"777777\",\"newPassword\":\"new\"}",
				requests.get("LG006"));
	}

	@Test
	public void changePassword() throws Exception {
		// Set before the screen starts, because the change request sends this phone along with the
		// passwords.
		Common.LOGIN_PHONE = "13800000000";
		ModifyPwdActivity activity = Robolectric.setupActivity(ModifyPwdActivity.class);
		type(activity, R.id.et_oldpwd, "123456");
		type(activity, R.id.et_pwdinput, "a1");
		type(activity, R.id.et_pwdreinput, "a2");
		click(activity, R.id.btn_finish);
		assertEquals("两次密码不匹配", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.et_pwdreinput, "a1");
		answers.put("LG004", "{\"success\":\"false\",\"message\":\"旧密码错误\"}");
		click(activity, R.id.btn_finish);
		waitForToast("旧密码错误");
		answers.put("LG004", "{\"success\":\"true\",\"message\":\"修改成功\"}");
		click(activity, R.id.btn_finish);
		waitFor(activity::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("{\"password\":\"123456\",\"phone\":\"13800000000\",\"newPassword\":\"a1\"}",
				requests.get("LG004"));
	}
}
