/*
 * Resets a forgotten password in two server round trips. The verify link checks the phone number
 * and posts it to request a code. The finish button checks the phone, the code and a twice-typed
 * password, then posts them as the new password. Both reply callbacks parse a JSON body whose
 * "success" field decides the outcome, and hand the result to mHandler as one of four message
 * codes, so toasts and closing the screen happen in one place. The verify-code reply's "message"
 * text is kept in a field for that handler.
 */
package com.evsadex.weizhuan;

import android.app.Activity;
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

import com.evsadex.weizhuan.http.RequestHelper;
import com.evsadex.weizhuan.utils.Common;
import com.evsadex.weizhuan.utils.ToastHelper;
import com.evsadex.weizhuan.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends Activity {
	/**
	 * Message codes for mHandler's what field; the verify-code pair and the reset pair are handled
	 * separately, and only MSG_RESET_PWD_SUCCESS closes the screen.
	 */
	private static final int MSG_VERIFY_CODE_FAILED = 1;
	private static final int MSG_VERIFY_CODE_SUCCESS = 2;
	private static final int MSG_RESET_PWD_FAILED = 3;
	private static final int MSG_RESET_PWD_SUCCESS = 4;

	private ImageView iv_back;
	private EditText tv_phone;
	private EditText et_verifyinput;
	private EditText et_pwdinput;
	private EditText et_pwdreinput;
	private TextView tv_verify;
	private Button btn_finish;

	/**
	 * Server text from the latest verify-code reply, assigned only when that reply has a non-empty
	 * success value; mHandler uses it to word both the success and the failure toasts, and while
	 * it is empty a failure falls back to the generic retry toast.
	 */
	private String message = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_forgetpw);
		initView();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgetPwdActivity.this.finish();
			}
		});

		tv_phone = (EditText) findViewById(R.id.tv_phone);
		et_verifyinput = (EditText) findViewById(R.id.et_verifyinput);
		et_pwdinput = (EditText) findViewById(R.id.et_pwdinput);
		et_pwdreinput = (EditText) findViewById(R.id.et_pwdreinput);

		tv_verify = (TextView) findViewById(R.id.tv_verify);
		tv_verify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getVerifyCode();
			}
		});

		btn_finish = (Button) findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postInput();
			}
		});
	}

	/**
	 * Checks run in screen order and stop at the first problem with a single toast: empty phone,
	 * phone rejected by Utils.isMobileNO, empty code, empty password, then a missing or different
	 * repeated password; for example "abc" and "abd" give the mismatch toast and send no request.
	 */
	private void postInput() {
		Log.d(Common.TAG, "Modify PWD");
		String phone = tv_phone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastHelper.showL("请填写手机号码");
			return;
		} else if (!Utils.isMobileNO(phone)) {
			ToastHelper.showL("请填写正确的手机号码");
			return;
		}

		String verifyCode = et_verifyinput.getText().toString();
		if (TextUtils.isEmpty(verifyCode)){
			ToastHelper.showL("请填写验证码");
			return;
		}
		
		String passwd = et_pwdinput.getText().toString();
		if (TextUtils.isEmpty(passwd)) {
			ToastHelper.showL("请填写密码");
			return;
		}
		
		String repasswd = et_pwdreinput.getText().toString();
		if (TextUtils.isEmpty(repasswd)||!passwd.equals(repasswd)) {
			ToastHelper.showL("密码不匹配");
			return;
		}
		
		// A put failure is only printed, so the request still goes out with whatever fields were
		// added.
		JSONObject map = new JSONObject();
		try {
			map.put("phone", phone);
			map.put("verification", verifyCode);
			map.put("newPassword", passwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only a success listener is passed, so handling of network errors is left to
		// RequestHelper.
		RequestHelper.getInstance().postRequest(
				getApplicationContext(), Common.FOGET_PWD, map,
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// An empty body counts as a failed reset and is not parsed.
						if (TextUtils.isEmpty(response)) {
							Log.d(Common.TAG, "Failed to register");
							mHandler.sendEmptyMessage(MSG_RESET_PWD_FAILED);
						} else {
							parseResetPwdResponse(response);
						}
					}
				});
	}

	/**
	 * Only a success value whose text is exactly "true" counts, and getString turns a JSON boolean
	 * true into "true"; so {"success":true} succeeds, while {"success":false}, an empty value, a
	 * missing key or a body that is not JSON all send MSG_RESET_PWD_FAILED.
	 */
	private void parseResetPwdResponse(String response) {
		try {
			Log.d(Common.TAG, "Detail data:" + response);
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("success")) {
				String successValue = jsonObject.getString("success");
				if (!TextUtils.isEmpty(successValue)) {
					if ("true".equals(successValue)) {
						mHandler.sendEmptyMessage(MSG_RESET_PWD_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(MSG_RESET_PWD_FAILED);
					}
				} else {
					mHandler.sendEmptyMessage(MSG_RESET_PWD_FAILED);
				}
			} else {
				mHandler.sendEmptyMessage(MSG_RESET_PWD_FAILED);
			}
		} catch (Exception e) {
			mHandler.sendEmptyMessage(MSG_RESET_PWD_FAILED);
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same phone checks as postInput but posts only the phone, so the code and password
	 * fields may still be empty here.
	 */
	private void getVerifyCode() {
		String phone = tv_phone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastHelper.showL("请填写手机号码");
			return;
		} else if (!Utils.isMobileNO(phone)) {
			ToastHelper.showL("请填写正确的手机号码");
			return;
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestHelper.getInstance().postRequest(
				getApplicationContext(), Common.FORGET_GET_VERIFY_CODE,
				jsonObject,
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (TextUtils.isEmpty(response)) {
							Log.d(Common.TAG,
									"Failed to get verify code");
							mHandler.sendEmptyMessage(MSG_VERIFY_CODE_FAILED);
						} else {
							parseVerifyCode(response);
						}
					}
				});
	}

	private void parseVerifyCode(String response) {
		try {
			Log.d(Common.TAG, "Detail data:" + response);
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("success")) {
				String successValue = jsonObject.getString("success");
				if (!TextUtils.isEmpty(successValue)) {
					// Read before the true/false split so the server's wording reaches the toast
					// in either case; optString gives an empty string when the key is absent.
					message = jsonObject.optString("message");
					if ("true".equals(successValue)) {
						mHandler.sendEmptyMessage(MSG_VERIFY_CODE_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(MSG_VERIFY_CODE_FAILED);
					}
				} else {
					mHandler.sendEmptyMessage(MSG_VERIFY_CODE_FAILED);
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
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so the
	 * callbacks can send codes while the toasts and finish() run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_VERIFY_CODE_FAILED:
				// A failure shows the stored server text when there is one and otherwise a generic
				// retry text, while a success shows message as is.
				if(TextUtils.isEmpty(message)){
					ToastHelper.showL("获取验证码失败,请稍候重试");
				}else{
					ToastHelper.showL(message);
				}				
				break;
			case MSG_VERIFY_CODE_SUCCESS:
				ToastHelper.showL(message);
				break;
			case MSG_RESET_PWD_FAILED:
				ToastHelper.showL("修改失败,请重试");
				break;
			case MSG_RESET_PWD_SUCCESS:
				ToastHelper.showL("修改成功,请登录");
				// After a successful reset the screen closes and the user returns to whatever
				// opened it.
				ForgetPwdActivity.this.finish();
				break;
			}
			super.handleMessage(msg);
		}
	};
}
