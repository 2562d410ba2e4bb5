/*
 * Checks the phone and password typed on the login screen, posts them as JSON to Common.LOGIN
 * through RequestHelper, and reacts to the reply through mHandler. login() validates the input and
 * stores the phone and a cleared message in fields. parseLoginResponse reads the server's message
 * and success flag. handleMessage then either shows a toast, or records the phone in
 * Common.LOGIN_PHONE, opens MainActivity and closes this screen. The phone and message fields
 * carry data from the request step to the handler, so they must be set before any handler message
 * is sent.
 */
package com.evsadex.weizhuan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.evsadex.weizhuan.http.RequestHelper;
import com.evsadex.weizhuan.utils.Common;
import com.evsadex.weizhuan.utils.ToastHelper;
import com.evsadex.weizhuan.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends Activity {
	private EditText et_phone, et_pwd;
	private Button btn_login;
	private TextView tv_register, tv_forget;
	private static final int MSG_LOGIN_FAILED = 1;
	private static final int MSG_LOGIN_SUCCESS = 2;
	/**
	 * Both outcomes go through this handler, which is created with the activity on the main
	 * thread, so the toast and the activity start run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGIN_FAILED:
				// message is empty when the request failed at the network level or the reply had
				// no message, so a fixed failure text is shown instead.
				if (TextUtils.isEmpty(message)) {
					ToastHelper.showL("登录失败");
				} else {
					ToastHelper.showL(message);
				}
				break;
			case MSG_LOGIN_SUCCESS:
				// Uses the phone field stored by login() when the request was sent, not whatever
				// is in the input box now.
				Common.LOGIN_PHONE = phone;
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				finish();
				break;
			}
			super.handleMessage(msg);
		};
	};
	private String message = "";
	private String phone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
		// 注册
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,
						RegisterActivity.class));
			}
		});
		// 忘记密码
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		tv_forget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,
						ForgetPwdActivity.class));
			}
		});
	}

	private void login() {
		String phone = et_phone.getText().toString();
		String passwd = et_pwd.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastHelper.showL("请填写手机号码");
		} else if (!Utils.isMobileNO(phone)) {
			ToastHelper.showL("请填写正确的手机号码");
		} else if (TextUtils.isEmpty(passwd)) {
			ToastHelper.showL("请填写密码");
		} else {
			// Store the validated phone and clear any earlier server message, so a failed retry
			// does not show stale text.
			this.phone = phone;
			message = "";
			JSONObject map = new JSONObject();
			try {
				map.put("phone", phone);
				map.put("password", passwd);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			RequestHelper.getInstance().postRequest(getApplicationContext(),
					Common.LOGIN, map, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							// RequestHelper hands over an empty string on any Volley error, so
							// empty means there is no usable reply.
							if (TextUtils.isEmpty(response)) {
								Log.d(Common.TAG, "Failed to login");
								mHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
							} else {
								parseLoginResponse(response);
							}
						}
					});
		}
	}

	private void parseLoginResponse(String response) {
		try {
			Log.d(Common.TAG, "Detail data:" + response);
			JSONObject jsonObject = new JSONObject(response);
			message = jsonObject.optString("message");
			// The success flag is compared as text; any other value, or a missing flag, counts as
			// failure.
			if ("true".equals(jsonObject.optString("success"))) {
				mHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
			} else {
				mHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
			}
		} catch (Exception e) {
			mHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
			e.printStackTrace();
		}
	}
}
