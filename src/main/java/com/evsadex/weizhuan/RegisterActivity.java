/*
 * Registers an account by phone number in two server round trips: first a verification code is
 * requested, then the full form is submitted. Each click validates the fields in order and shows a
 * toast for the first problem, then posts a JSON body through RequestHelper. Each response
 * listener hands non-empty text to a parse method, which reduces it to one of four message codes
 * posted to mHandler. The handler shows toasts and closes the screen after a successful
 * registration, while the message field carries the server's text from parseVerifyCode to the
 * handler.
 */
package com.evsadex.weizhuan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.evsadex.weizhuan.http.RequestHelper;
import com.evsadex.weizhuan.utils.Common;
import com.evsadex.weizhuan.utils.ToastHelper;
import com.evsadex.weizhuan.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
	/**
	 * Bound in initView, which runs from onCreate before any listener exists, so click handlers
	 * can read these without null checks.
	 */
	private EditText tv_phone, et_verifyinput, et_pwdinput, et_pwdreinput,
			et_recommendinput;
	private TextView tv_verify, tv_login;
	private Button btn_register;
	/**
	 * What codes 1 to 4 do is decided only in mHandler; the parse methods just pick one.
	 */
	private static final int MSG_VERIFY_CODE_FAILED = 1;
	private static final int MSG_VERIFY_CODE_SUCCESS = 2;
	private static final int MSG_REGISTER_FAILED = 3;
	private static final int MSG_REGISTER_SUCCESS = 4;
	private ImageView iv_arrow;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the activity, so
	 * toasts and finish() run there whichever thread the response listener runs on.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_VERIFY_CODE_FAILED:
				// message keeps whatever the last parseVerifyCode set, starting as "", so failures
				// that stop before reading it show this fallback text.
				if (TextUtils.isEmpty(message)) {
					ToastHelper.showL("获取验证码失败,请稍候重试");
				} else {
					ToastHelper.showL(message);
				}
				break;
			case MSG_VERIFY_CODE_SUCCESS:
				// Shows the server's "message" text unchanged, even when it is empty.
				ToastHelper.showL(message);
				break;
			case MSG_REGISTER_FAILED:
				ToastHelper.showL("注册失败");
				break;
			case MSG_REGISTER_SUCCESS:
				ToastHelper.showL("注册成功");
				finish();
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Written only by parseVerifyCode and read by mHandler; the registration path never changes
	 * it.
	 */
	private String message = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	private void initView() {

		Uri uri = Uri.parse(Common.GET_VERIFY_CODE);
		System.out.println("Uri:" + uri.toString() + " host:" + uri.getHost());

		tv_phone = (EditText) findViewById(R.id.tv_phone);
		et_verifyinput = (EditText) findViewById(R.id.et_verifyinput);
		et_pwdinput = (EditText) findViewById(R.id.et_pwdinput);
		et_pwdreinput = (EditText) findViewById(R.id.et_pwdreinput);
		et_recommendinput = (EditText) findViewById(R.id.et_recommendinput);
		btn_register = (Button) findViewById(R.id.btn_register);
		// 获取验证码按钮
		tv_verify = (TextView) findViewById(R.id.tv_verify);

		// The verification-code button only starts the request; it does no throttling of repeated
		// taps.
		tv_verify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getVerifyCode();
			}
		});
		tv_login = (TextView) findViewById(R.id.tv_login);

		// tv_login and iv_arrow do the same thing: open LoginActivity with the push-down
		// animation.
		tv_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this,
						LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_down_in,
						R.anim.push_down_out);
				// finish() after startActivity keeps this screen off the back stack, so Back from
				// login does not return here.
				finish();
			}
		});

		iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
		iv_arrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this,
						LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_down_in,
						R.anim.push_down_out);
				finish();
			}
		});

		btn_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postInput();
			}
		});

	}

	/**
	 * Sends a request only when the phone is non-empty and passes Utils.isMobileNO; otherwise one
	 * toast explains which check failed. The body is {"phone": phone}, and an empty response maps
	 * straight to MSG_VERIFY_CODE_FAILED.
	 */
	private void getVerifyCode() {
		// 手机号
		String phone = tv_phone.getText().toString();

		if (TextUtils.isEmpty(phone)) {
			ToastHelper.showL("请填写手机号码");
		} else {
			if (!Utils.isMobileNO(phone)) {
				ToastHelper.showL("请填写正确的手机号码");
			} else {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("phone", phone);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				RequestHelper.getInstance().postRequest(getApplicationContext(), Common.GET_VERIFY_CODE, jsonObject,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								if (TextUtils.isEmpty(response)) {
									Log.d(Common.TAG, "Failed to get verify code");
									mHandler.sendEmptyMessage(MSG_VERIFY_CODE_FAILED);
								} else {
									parseVerifyCode(response);
								}
							}
						});
			}
		}
	}

	/**
	 * Reports success only when "success" is present and its string form is exactly "true".
	 * Android's getString also turns a JSON boolean into text, so {"success":true} passes.
	 * {"success":"false"} or a missing key gives failure, and bad JSON is caught below.
	 */
	private void parseVerifyCode(String response) {
		try {
			Log.d(Common.TAG, "Detail data:" + response);
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("success")) {
				String successValue = jsonObject.getString("success");
				if (TextUtils.isEmpty(successValue)) {
					mHandler.sendEmptyMessage(MSG_VERIFY_CODE_FAILED);
				} else {
					// Read before the true/false branch so both the success and the failure toast
					// can show the server's text.
					message = jsonObject.optString("message");
					if ("true".equals(successValue)) {
						mHandler.sendEmptyMessage(MSG_VERIFY_CODE_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(MSG_VERIFY_CODE_FAILED);
					}
				}
			} else {
				mHandler.sendEmptyMessage(MSG_VERIFY_CODE_FAILED);
			}
		} catch (Exception e) {
			mHandler.sendEmptyMessage(MSG_VERIFY_CODE_FAILED);
			e.printStackTrace();
		}
	}

	/**
	 * Checks run in a fixed order: phone empty, phone format, code empty, password empty, repeat
	 * empty or different; the first failure shows a toast and stops. For example, password "abc"
	 * with repeat "abd" shows the mismatch toast and sends nothing.
	 */
	private void postInput() {
		// 手机号
		String phone = tv_phone.getText().toString();

		if (TextUtils.isEmpty(phone)) {
			ToastHelper.showL("请填写手机号码");
		} else {
			if (!Utils.isMobileNO(phone)) {
				ToastHelper.showL("请填写正确的手机号码");
			} else {
				String verifyCode = et_verifyinput.getText().toString();
				// 验证码
				if (TextUtils.isEmpty(verifyCode)) {
					ToastHelper.showL("请填写验证码");
				} else {
					// 密码
					String passwd = et_pwdinput.getText().toString();
					if (TextUtils.isEmpty(passwd)) {
						ToastHelper.showL("请填写密码");
					} else {
						String repasswd = et_pwdreinput.getText()
								.toString();
						// 重复密码
						if (TextUtils.isEmpty(repasswd)
								|| !passwd.equals(repasswd)) {
							ToastHelper.showL("密码不匹配");
						} else {
							// 推荐人（非必填）
							String recommend = et_recommendinput.getText()
									.toString();
							if (TextUtils.isEmpty(recommend)) {

							}

							JSONObject map = new JSONObject();
							try {
								map.put("phone", phone);
								map.put("verification", verifyCode);
								map.put("password", passwd);
								// The referrer is always sent, as "" when the optional field is
								// blank.
								map.put("referrer", recommend);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// An empty response means failure; any other text goes to
							// parseRegisterResponse.
							RequestHelper.getInstance().postRequest(getApplicationContext(), Common.REGISTER, map,
									new Response.Listener<String>() {

										@Override
										public void onResponse(
												String response) {
											if (TextUtils
													.isEmpty(response)) {
												Log.d(Common.TAG,
														"Failed to register");
												mHandler.sendEmptyMessage(MSG_REGISTER_FAILED);
											} else {
												parseRegisterResponse(response);
											}
										}
									});
						}
					}
				}
			}
		}

	}

	/**
	 * Applies the same "success" equals "true" rule as parseVerifyCode but ignores "message", so
	 * registration toasts are fixed texts.
	 */
	private void parseRegisterResponse(String response) {
		try {
			Log.d(Common.TAG, "Detail data:" + response);
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("success")) {
				String successValue = jsonObject.getString("success");
				if (TextUtils.isEmpty(successValue)) {
					mHandler.sendEmptyMessage(MSG_REGISTER_FAILED);
				} else {
					if ("true".equals(successValue)) {
						mHandler.sendEmptyMessage(MSG_REGISTER_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(MSG_REGISTER_FAILED);
					}
				}
			} else {
				mHandler.sendEmptyMessage(MSG_REGISTER_FAILED);
			}
		} catch (Exception e) {
			mHandler.sendEmptyMessage(MSG_REGISTER_FAILED);
			e.printStackTrace();
		}
	}
}
