/*
 * Shows the settings screen by putting a PrefsFragement into the window's content area through the
 * platform fragment manager, so no layout file is needed.
 */
package com.milavio.qrcode.ui.more;

import android.os.Bundle;

import com.milavio.qrcode.ui.base.CommonBaseActivity;

/**
 * @ClassName: SettingActivity
 * @Description:设置界面，显示PrefsFragement
 */

public class SettingActivity extends CommonBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragement()).commit();
	}

}
