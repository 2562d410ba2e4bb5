/*
 * Lets the logged-in user change their password. Three fields are checked locally, then the old
 * password, Common.LOGIN_PHONE and the new password are posted to Common.MODIFYPWD. The reply is
 * turned into a success or failure code for mHandler, and any server message is kept in the
 * message field for the failure toast. On success the handler shows a toast and closes the
 * activity.
 */
package com.evsadex.weizhuan;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Response;
import com.evsadex.weizhuan.http.RequestHelper;
import com.evsadex.weizhuan.utils.Common;
import com.evsadex.weizhuan.utils.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class ModifyPwdActivity extends Activity{

	private ImageView iv_back;
	private EditText et_oldpwd;
	private EditText et_pwdinput;
	private EditText et_pwdreinput;
	private Button btn_finish;
	
	//修改密码信息返回状态
	private static final int MSG_MODIFY_PWD_FAILED = 1;
    private static final int MSG_MODIFY_PWD_SUCCESS = 2;
    

 
    //用来记录响应的信息
    private String message="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypwd);
		initView();
	}
	private void initView()
	{
		// The back arrow closes the screen without sending anything.
		iv_back=(ImageView)this.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_oldpwd=(EditText)this.findViewById(R.id.et_oldpwd);
		et_pwdinput=(EditText)this.findViewById(R.id.et_pwdinput);
		et_pwdreinput=(EditText)this.findViewById(R.id.et_pwdreinput);
		btn_finish=(Button)this.findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				modifyPwd();//修改密码
			}
		});
	}
	private void modifyPwd(){
		String old=et_oldpwd.getText().toString();
		String newPwd=et_pwdinput.getText().toString();
		String reNewPwd=et_pwdreinput.getText().toString();
		// Checks stop at the first failure. The two new entries must match exactly under
		// String.equals, so "abc1" and "abc1 " are rejected; the old password is not compared with
		// the new one.
		if(TextUtils.isEmpty(old)){
			ToastHelper.showL("请输入旧密码");
		}else if(TextUtils.isEmpty(newPwd)){
			ToastHelper.showL("请输入新密码");
		}else if(TextUtils.isEmpty(reNewPwd)){
			ToastHelper.showL("请再次输入新密码");
		}else if(!newPwd.equals(reNewPwd)){
			ToastHelper.showL("两次密码不匹配");
		}
		else{
			JSONObject map =new JSONObject();
			try {
				map.put("password", old);
				map.put("phone", Common.LOGIN_PHONE);
				map.put("newPassword", newPwd);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The request is made with the application context rather than the activity.
			RequestHelper.getInstance().postRequest(
					getApplicationContext(),
					Common.MODIFYPWD,
					map, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							if (TextUtils.isEmpty(response)) {
								Log.d(Common.TAG, "Failed to register");
								mHandler.sendEmptyMessage(MSG_MODIFY_PWD_FAILED);
							} else {
								parseModifyPwdResponse(response);
							}
						}
					});
		}
	}
	
	//解析http请求返回的json数据
		private void parseModifyPwdResponse(String response)
		{
			try{
			Log.d(Common.TAG, "Detail data:" + response);
			JSONObject jsonObject = new JSONObject(response);
			if(jsonObject.has("success")){
				// Read before the success check so that the failure toast can show the server's
				// text; optString yields an empty string when the key is absent, which leads to
				// the generic failure text.
				message = jsonObject.optString("message");
				// getString turns a JSON boolean true into "true", so a boolean flag and a string
				// flag both count. Any other value, an empty value, a missing key or invalid JSON
				// reports failure.
				String success = jsonObject.getString("success");
				if(!TextUtils.isEmpty(success)){
				   if("true".equals(success)){	
					   mHandler.sendEmptyMessage(MSG_MODIFY_PWD_SUCCESS);
					}else{
					   mHandler.sendEmptyMessage(MSG_MODIFY_PWD_FAILED);
					}
				}else{//success为空，相当于fail
					mHandler.sendEmptyMessage(MSG_MODIFY_PWD_FAILED);
				}
			}else{
				mHandler.sendEmptyMessage(MSG_MODIFY_PWD_FAILED);
			}
			}catch(Exception e){
				mHandler.sendEmptyMessage(MSG_MODIFY_PWD_FAILED);
				e.printStackTrace();
			}
		}
		
		private Handler mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				
				switch (msg.what) {
				case MSG_MODIFY_PWD_FAILED:					
					//修改密码失败
					if(TextUtils.isEmpty(message)){
					ToastHelper.showL("修改失败");
					}
					else{
						ToastHelper.showL(message);
					}
					break;
				// After the toast, the activity is finished, so the screen closes only on success.
				case MSG_MODIFY_PWD_SUCCESS:
					ToastHelper.showL("修改成功");
					finish();
					break;
				}
				super.handleMessage(msg);
			};
		};
}
