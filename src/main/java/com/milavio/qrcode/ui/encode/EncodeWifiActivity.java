/*
 * Builds a Wi-Fi network QR payload from a network name, a password and a security type chosen in
 * a spinner, and hands it to EncodeResultActivity. The spinner's listener disables the password
 * field at position 2 so the input matches what submit encodes for that type. submit validates the
 * name, then, depending on the spinner position, validates the password and appends the type and
 * password fields. reset clears both fields and returns the spinner to position 0.
 */
package com.milavio.qrcode.ui.encode;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.milavio.qrcode.R;

/**
 * @ClassName: EncodeWifiActivity
 * @Description:WiFi二维码生成
 */

public class EncodeWifiActivity extends EncodeBaseActivity implements View.OnClickListener {

    private EditText etName;
    private EditText etPassword;
    private Spinner spType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encode_wifi);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_encode_submit).setOnClickListener(this);
        findViewById(R.id.btn_encode_reset).setOnClickListener(this);
        etName = (EditText) findViewById(R.id.et_encode_wifi_name);
        etPassword = (EditText) findViewById(R.id.et_encode_wifi_password);
        spType = (Spinner) findViewById(R.id.sp_wifi_type);
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 need a password; position 2 is the open network, so the field
                // is disabled there.
                if (position == 2) {
                    etPassword.setEnabled(false);
                } else {
                    etPassword.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                etPassword.setEnabled(true);
            }
        });
    }

    /**
     * 重置输入框
     *
     * @return void
     */
    private void reset() {
        etName.setText("");
        etPassword.setText("");
        spType.setSelection(0);
    }

    /**
     * 生成
     *
     * @return void
     */
    private void submit() {
        // Produces, for example, "WIFI:S:home;T:WPA;P:12345678;" or "WIFI:S:cafe;T:nopass;".
        // The characters \ ; , : and " in the name or password are escaped with a backslash.
        StringBuilder sb = new StringBuilder();
        // The prefix is appended before validation; when a check fails the builder is simply
        // dropped.
        sb.append("WIFI:");
        if (checkEditIsNull(etName, "无线名称不能为空")) {
            return;
        }
        sb.append("S:" + escape(etName.getText().toString().trim()));
        switch (spType.getSelectedItemPosition()) {
            case 0:
                if (checkEditIsNull(etPassword, "无线密码不能为空")) {
                    return;
                }
                // Positions 0 and 1 share the same rule: a trimmed password under 8 characters,
                // such as "1234567", shakes the field and shows a toast instead of encoding.
                if (etPassword.getText().toString().trim().length() < 8) {
                    showShakeAnim(etPassword);
                    showToask(etName, "无线密码格式错误", 1000);
                    return;
                }
                sb.append(";T:WPA");
                sb.append(";P:" + escape(etPassword.getText().toString().trim()));
                break;
            case 1:
                if (checkEditIsNull(etPassword, "无线密码不能为空")) {
                    return;
                }
                if (etPassword.getText().toString().trim().length() < 8) {
                    showShakeAnim(etPassword);
                    showToask(etName, "无线密码格式错误", 1000);
                    return;
                }
                sb.append(";T:WEP");
                sb.append(";P:" + escape(etPassword.getText().toString().trim()));
                break;
            // No password is appended for an open network, whatever the disabled field still
            // holds.
            case 2:
                sb.append(";T:nopass");
                break;

            // Any other position yields only the name, as in "WIFI:S:home;".
            default:
                break;
        }
        sb.append(";");
        intent.putExtra("String", sb.toString());
        startActivity(EncodeResultActivity.class);
    }

    /**
     * Each special character gets one preceding backslash in a single pass, so "a;b\c" becomes
     * "a\;b\\c" and no backslash is escaped twice.
     */
    private static String escape(String value) {
        return value.replaceAll("([\\\\;,:\"])", "\\\\$1");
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
