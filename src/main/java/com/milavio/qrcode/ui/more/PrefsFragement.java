/*
 * Shows the settings screen defined in R.xml.setting and caps the watermark text preference at 20
 * characters.
 */
package com.milavio.qrcode.ui.more;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.text.InputFilter;

import com.milavio.qrcode.R;

/**
 * @ClassName: PrefsFragement
 * @Description:设置页面视图生成管理
 */

public class PrefsFragement extends PreferenceFragment {

	private EditTextPreference etWaterMark;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
		etWaterMark = (EditTextPreference) findPreference("watermark");
		// The length filter refuses input past 20 characters while typing, so a longer watermark
		// cannot be entered here.
		etWaterMark.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
	}

}
