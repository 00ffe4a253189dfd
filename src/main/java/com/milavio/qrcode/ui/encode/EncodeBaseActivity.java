package com.milavio.qrcode.ui.encode;

import android.widget.EditText;

import com.milavio.qrcode.ui.base.CommonBaseActivity;
import com.milavio.qrcode.util.StringUtils;

/**
 * 描述：创建二维码和条形码界面的基类，里面实现了公共的方法，简化代码
 */
public class EncodeBaseActivity extends CommonBaseActivity {
	/**
	 * 对编辑框是否为空做检测,这里不进行正则表达式匹配（正则匹配请调用
	 * {@link #isNotMatchWithRegular(EditText, String, String)}方法）
	 * 
	 * @param edit
	 *            输入框
	 * @param tip
	 *            提示消息
	 * @return 为空时返回true
	 */
	public boolean checkEditIsNull(EditText edit, String tip) {
		// Only empty text counts; text made of spaces gets past this check.
		if (StringUtils.isEmpty(edit.getText())) {
			edit.requestFocus();
			showShakeAnim(edit);
			showToask(edit, tip);
			// True means the caller should stop, since the user has already been shown feedback.
			return true;
		}
		return false;
	}

	/**
	 * 判断输入内容是否匹配正则表达式
	 * 
	 * @param edit
	 *            输入框
	 * @param regular
	 *            正则表达式
	 * @param tip
	 *            提示消息
	 * @return 不匹配时返回true
	 */
	public boolean isNotMatchWithRegular(EditText edit, String regular,
			String tip) {
		// The full text is matched without trimming, so leading or trailing spaces affect the
		// result.
		if (!StringUtils.isMatchWithRegular(edit.getText().toString(), regular)) {
			edit.requestFocus();
			showShakeAnim(edit);
			showToask(edit, tip);
			return true;
		}
		return false;
	}
}
