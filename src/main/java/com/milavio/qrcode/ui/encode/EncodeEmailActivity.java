/*
 * Encodes an email address as a mailto: URI for EncodeResultActivity, after checking that the
 * field is not empty and matches an address pattern.
 */
package com.milavio.qrcode.ui.encode;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.milavio.qrcode.R;

/**
 * 电子邮箱
 */
public class EncodeEmailActivity extends EncodeBaseActivity implements View.OnClickListener {

    private EditText etEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encode_email);

        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_encode_submit).setOnClickListener(this);
        findViewById(R.id.btn_encode_reset).setOnClickListener(this);
        etEmail = findViewById(R.id.et_encode_email);
    }

    /**
     * 重置
     */
    private void reset() {
        etEmail.setText("");
    }

    /**
     * 提交
     */
    private void submit() {
        // 电子邮箱不能为空
        if (checkEditIsNull(etEmail, "电子邮箱不能为空")) {
            return;
        }
        // 是否是有效的电子邮箱
        if (isNotMatchWithRegular(etEmail, "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*", "电子邮箱格式错误")) {
            // The pattern needs word characters, optionally in parts split by -, + or ., then an
            // @, then a domain with at least one dot-separated part.
            return;
        }


        // The trimmed address is prefixed with mailto: and handed to the result screen under the
        // key String.
        intent.putExtra("String", "mailto:" + etEmail.getText().toString().trim());
        startActivity(EncodeResultActivity.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_encode_submit:
                submit();
                break;
            case R.id.btn_encode_reset:
                reset();
                break;
            default:
                break;
        }
    }
}
