/*
 * Encodes free text: submit rejects an empty field and otherwise passes the trimmed text under the
 * "String" extra to EncodeResultActivity, while reset clears the field.
 */
package com.milavio.qrcode.ui.encode;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.milavio.qrcode.R;

/**
 * @ClassName: EncodeTextActivity
 * @Description:文本二维码生成
 */

public class EncodeTextActivity extends EncodeBaseActivity implements View.OnClickListener {

	private EditText etText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_encode_text);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.btn_encode_submit).setOnClickListener(this);
		findViewById(R.id.btn_encode_reset).setOnClickListener(this);
		etText = (EditText) findViewById(R.id.et_encode_text);
	}

	/**
	 * 重置输入框
	 * @return void
	 */
	private void reset() {
		etText.setText("");
	}

	/**
	 * 生成
	 * @return void
	 */
	private void submit() {
		if (checkEditIsNull(etText, "内容不能为空")) {
			return;
		}
		// Surrounding whitespace is dropped, so "  hi " is encoded as "hi".
		intent.putExtra("String", etText.getText().toString().trim());
		startActivity(EncodeResultActivity.class);
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_encode_reset:
				reset();
				break;
			case R.id.btn_encode_submit:
				submit();
				break;
			default:
				break;
		}
	}

	
}
