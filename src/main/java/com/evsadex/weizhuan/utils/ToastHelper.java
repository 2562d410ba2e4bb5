/*
 * Offers one-line long or short toasts from either a string or a string resource id, all using the
 * App instance as context.
 */
package com.evsadex.weizhuan.utils;

import android.widget.Toast;

import com.evsadex.weizhuan.App;

public class ToastHelper {

	/**
	 * Read once when ToastHelper is first used and never refreshed, so App.getInstance() must
	 * already return the instance by then.
	 */
	private static App app = App.getInstance();

	public static void showL(String msg) {
		Toast.makeText(app, msg, Toast.LENGTH_LONG).show();
	}

	public static void showS(String msg) {
		Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showL(int msgId) {
		Toast.makeText(app, msgId, Toast.LENGTH_LONG).show();
	}

	public static void showS(int msgId) {
		Toast.makeText(app, msgId, Toast.LENGTH_SHORT).show();
	}
}
