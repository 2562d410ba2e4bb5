/*
 * Builds the "more" tab, where five rows share one click listener that switches on view id. The
 * rows open the change-password screen, log out through a confirmation dialog, place a call or
 * open the dialer with a fixed number, or check for an update. The update check posts an app id to
 * the server, parses the reply into the versionInfo field and signals mHandler. When the server's
 * version number is above Common.VERSION_NUMBER, a dialog offers to download the package on a
 * background thread and then hand it to the system to install.
 */
package com.evsadex.weizhuan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.evsadex.weizhuan.entity.VersionInfo;
import com.evsadex.weizhuan.http.RequestHelper;
import com.evsadex.weizhuan.utils.Common;
import com.evsadex.weizhuan.utils.DownLoadManager;
import com.evsadex.weizhuan.utils.ToastHelper;
import com.evsadex.weizhuan.widget.OutDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMore extends Fragment {
	/**
	 * Codes for mHandler; MSG_VERSION_CHECK_SUCCESS relies on parseVersionResponse having set
	 * versionInfo before sending it.
	 */
	private static final int MSG_VERSION_CHECK_FAILED = 1;
	private static final int MSG_VERSION_CHECK_SUCCESS = 2;
	
	private static final int MSG_UPDATE_FAILED = 3;

	private View rootView;
	private RelativeLayout modifyPasswdRl;
	private RelativeLayout outRl;
	private RelativeLayout callRl;
	private RelativeLayout updateRl;
	private RelativeLayout contactRl;
	
	/**
	 * Written by parseVersionResponse and read later by mHandler and by the download thread, so
	 * both see whichever reply was parsed last.
	 */
	private VersionInfo versionInfo;

	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_3:
				Intent intent = new Intent(getActivity(),
						ModifyPwdActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_5:
				handleOut();
				break;
			// rl_2 uses ACTION_CALL to start the call at once, while rl_1 below uses ACTION_DIAL,
			// which only opens the dialer with the number filled in.
			case R.id.rl_2:
				// 直接call
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + "4000000000"));
				startActivity(callIntent);
				break;
			case R.id.rl_4:
				handleVersionCheck();
				break;
			case R.id.rl_1:
				//调用系统拨号
				 Intent dialIntent = new Intent(Intent.ACTION_DIAL);
				 dialIntent.setData(Uri.parse("tel:" + "4000000000"));
				 startActivity(dialIntent);
				break;
			default:
				break;
			}
		}
	};
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_VERSION_CHECK_FAILED:
				ToastHelper.showL("未检测到新版本");
				break;
			case MSG_VERSION_CHECK_SUCCESS:
				// A successful check whose number is not above the local one shows nothing; for
				// example server 5 against local 4 opens the dialog, while 4 against 4 stays
				// silent.
				if(versionInfo.getNumber()>Common.VERSION_NUMBER){
					showUpdataDialog();
				}
				break;
			case MSG_UPDATE_FAILED:
				ToastHelper.showL("更新失败");
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and wired once and kept in rootView, so returning to the tab reuses
		// the same rows and listeners.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_more, null);
			initView(rootView);
		}
		// A view can have only one parent, so a cached view still attached to an old container is
		// detached before it is returned for a new one.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initView(View view) {
		modifyPasswdRl = (RelativeLayout) view.findViewById(R.id.rl_3);
		modifyPasswdRl.setOnClickListener(onclick);
		outRl = (RelativeLayout) view.findViewById(R.id.rl_5);
		outRl.setOnClickListener(onclick);
		callRl = (RelativeLayout) view.findViewById(R.id.rl_2);
		callRl.setOnClickListener(onclick);
		updateRl = (RelativeLayout) view.findViewById(R.id.rl_4);
		updateRl.setOnClickListener(onclick);
		contactRl = (RelativeLayout) view.findViewById(R.id.rl_1);
		contactRl.setOnClickListener(onclick);
	}
	
	private void handleVersionCheck() {
		JSONObject map = new JSONObject();
		try {
			map.put("appId", "evsadex");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestHelper.getInstance().postRequest(
				getActivity(), Common.UPDATE_VERSION, map,
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (TextUtils.isEmpty(response)) {
							Log.d(Common.TAG, "Failed to register");
							mHandler.sendEmptyMessage(MSG_VERSION_CHECK_FAILED);
						} else {
							parseVersionResponse(response);
						}
					}
				});
	}

	/**
	 * Uses the same success rule as the other parsers, where only text equal to "true" passes;
	 * Gson then maps the whole reply object, not a nested field, onto VersionInfo.
	 */
	private void parseVersionResponse(String response) {
		try {
			Log.d(Common.TAG, "Detail data:" + response);
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("success")) {
				String successValue = jsonObject.getString("success");
				if (!TextUtils.isEmpty(successValue)) {
					if ("true".equals(successValue)) {
						Gson gson=new Gson();
						versionInfo = gson.fromJson(jsonObject.toString(), VersionInfo.class);
						mHandler.sendEmptyMessage(MSG_VERSION_CHECK_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(MSG_VERSION_CHECK_FAILED);
					}
				} else {
					mHandler.sendEmptyMessage(MSG_VERSION_CHECK_FAILED);
				}
			} else {
				mHandler.sendEmptyMessage(MSG_VERSION_CHECK_FAILED);
			}
		} catch (Exception e) {
			mHandler.sendEmptyMessage(MSG_VERSION_CHECK_FAILED);
			e.printStackTrace();
		}
	}

	private void handleOut() {
		OutDialog dialog = new OutDialog(getActivity(), "",
				new OutListener());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}
	
	private class OutListener implements
			OutDialog.OnCustomDialogListener {
		@Override
		public void back(String name) {
			// The name argument is unused; logging out clears the stored phone, opens the login
			// screen and finishes the host activity so Back does not lead here.
			Common.LOGIN_PHONE = "";
			Intent intent = new Intent(getActivity(),
					LoginActivity.class);
			startActivity(intent);
			getActivity().finish();
		}
	}

	@Override
	public void onResume() {
		// The title belongs to the host activity, so it is set again each time this tab resumes.
		getActivity().setTitle("更多");
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 升级对话框
	 */
	protected void showUpdataDialog() {
		// Confirming starts downLoadApk, while cancelling only dismisses, so the check can be
		// repeated from the row.
		AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
		builer.setTitle("版本升级");
		builer.setMessage("检测到新版本,请及时更新");
		// 当点确定按钮时从服务器上下载新的apk，然后安装
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.i(Common.TAG, "下载apk,更新");
				downLoadApk();

			}
		});
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	/**
	 * 安装apk
	 */
	protected void installApk(File file) {
		// Views the file with the Android package MIME type, so the system can offer to install
		// it.
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 下载apk
	 */
	protected void downLoadApk() {
		// The dialog is final so the download thread can use and dismiss it.
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(getActivity());
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					// Runs off the main thread; pd is passed to the download helper, which returns
					// the File, and the thread then waits three seconds before calling installApk.
					File file = DownLoadManager
							.getFileFromServer(versionInfo.getAppUrl(), pd);
					sleep(3000);
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					// Any failure dismisses the dialog and posts MSG_UPDATE_FAILED, so the failure
					// toast is shown by mHandler rather than from this thread.
					pd.dismiss(); // 下载失败也结束掉进度条对话框
					Message msg = new Message();
					msg.what = MSG_UPDATE_FAILED;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}
}
