/*
 * Hosts three tab fragments, starts on the first, and swaps the one shown when a radio button in
 * rg_tab is checked. The tab index is the checked button's position among rg_tab's children, so
 * that order must match the order of the fragments array.
 */
package com.evsadex.weizhuan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

/**
 * 主界面：首页 / 订单 / 更多
 */
public class MainActivity extends FragmentActivity {

	private Fragment[] fragments = { new FragmentShouYe(), new FragmentOrder(),
			new FragmentMore() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		RadioGroup rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
		rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showFragment(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
		showFragment(0);
	}

	private void showFragment(int index) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, fragments[index]).commit();
	}
}
