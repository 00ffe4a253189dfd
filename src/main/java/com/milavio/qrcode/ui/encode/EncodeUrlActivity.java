package com.milavio.qrcode.ui.encode;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.milavio.qrcode.R;

/**
 * @ClassName: EncodeUrlActivity
 * @Description:网址二维码生成
 */

public class EncodeUrlActivity extends EncodeBaseActivity implements View.OnClickListener {

	private EditText etUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_encode_url);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.btn_encode_submit).setOnClickListener(this);
		findViewById(R.id.btn_encode_reset).setOnClickListener(this);
		etUrl = (EditText) findViewById(R.id.et_encode_url);
	}

	/**
	 * 重置输入框
	 * @return void
	 */
	private void reset() {
		etUrl.setText("http://");
	}

	/**
	 * 生成
	 * @return void
	 */
	private void submit() {
		if (checkEditIsNull(etUrl, "网址不能为空")) {
			return;
		}
		String url = etUrl.getText().toString().trim();
		// A field holding only the prefix, even with spaces around it since the value is trimmed,
		// counts as empty and puts an error on the field instead of encoding.
		if ("http://".equals(url)) {
			etUrl.setError("网址不能为空");
			return;
		}
		intent.putExtra("String", url);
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
