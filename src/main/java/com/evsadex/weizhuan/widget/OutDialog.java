/*
 * Shows the dialog_out layout with two buttons: OK hands the stored name back to the listener and
 * then closes, while cancel only closes. The listener must be non-null, because OK calls it
 * unconditionally.
 */
package com.evsadex.weizhuan.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evsadex.weizhuan.R;

/**
 * 退出登录的确认框
 */
public class OutDialog extends Dialog {

	public interface OnCustomDialogListener {
		void back(String name);
	}

	private String name;
	private OnCustomDialogListener customDialogListener;

	public OutDialog(Context context, String name,
			OnCustomDialogListener customDialogListener) {
		super(context);
		this.name = name;
		this.customDialogListener = customDialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_out);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, while the dialog is still showing.
				customDialogListener.back(name);
				dismiss();
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
