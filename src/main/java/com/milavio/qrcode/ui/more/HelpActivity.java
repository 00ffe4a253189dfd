/*
 * Shows the static help layout, while the base class supplies the up arrow, the share menu and
 * registration with the application.
 */
package com.milavio.qrcode.ui.more;

import android.os.Bundle;

import com.milavio.qrcode.R;
import com.milavio.qrcode.ui.base.CommonBaseActivity;

/**
 * @ClassName: HelpActivity
 * @Description:帮助界面
 */

public class HelpActivity extends CommonBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}

}
