/*
 * Hosts the "more" menu: it shows the app version name from AppUtils, and onClick maps the buttons
 * to the about dialog, the help and settings screens, a store rating page, and the intent returned
 * by getDefaultIntent. The store link is built in praise, and the about dialog in aboutUs.
 */
package com.milavio.qrcode.ui.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.milavio.qrcode.R;
import com.milavio.qrcode.ui.base.CommonBaseActivity;
import com.milavio.qrcode.util.AppUtils;

/**
 * @ClassName: MoreActivity
 * @Description:更多项的主界面
 */

public class MoreActivity extends CommonBaseActivity implements View.OnClickListener {

	private TextView tvVersonName;
	private AlertDialog aboutDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		initView();
	}

	private void initView() {
		tvVersonName = (TextView) findViewById(R.id.tv_verson_name);
		tvVersonName.setText(AppUtils.getVersionName(this));
		findViewById(R.id.btn_setting_setting).setOnClickListener(this);
		findViewById(R.id.btn_setting_recommend).setOnClickListener(this);
		findViewById(R.id.btn_setting_help).setOnClickListener(this);
		findViewById(R.id.btn_setting_praise).setOnClickListener(this);
		findViewById(R.id.btn_setting_update).setOnClickListener(this);
		findViewById(R.id.btn_setting_feedback).setOnClickListener(this);
		findViewById(R.id.btn_setting_about_us).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_setting_about_us:
				aboutUs();
				break;
			case R.id.btn_setting_help:
				startActivity(HelpActivity.class);
				break;
			case R.id.btn_setting_praise:
				praise();
				break;
			case R.id.btn_setting_recommend:
				startActivity(getDefaultIntent());
				break;
			case R.id.btn_setting_setting:
				startActivity(SettingActivity.class);
				break;
			default:
				break;
		}
	}

	/**
	 * 打开应用市场的相应页面
	 * @return void
	 */
	private void praise() {
		try {
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			showToask(tvVersonName, "抱歉，您还未安装相应的应用市场");
		}
	}

	/**
	 * 关于我们
	 * @return void
	 */
	private void aboutUs() {
		
		// The dialog is built on first use and shown again on later clicks.
		if (aboutDialog == null) {
			aboutDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.action_about)).setMessage(getString(R.string.about_us)).setPositiveButton("确定", null).create();
		}
		aboutDialog.show();
	}

}
