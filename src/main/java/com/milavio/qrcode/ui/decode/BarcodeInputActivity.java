/*
 * Lets the user type a barcode and opens a result screen for it once it passes a UPC/EAN checksum.
 * Reset clears the field. Submit trims the input and rejects empty or failing codes. It then puts
 * the code in the inherited intent as the "code" extra and starts either the ISBN screen or the
 * general barcode screen. From Jelly Bean on, the input field is passed as a shared element in a
 * scene transition to that screen.
 */
package com.milavio.qrcode.ui.decode;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.zxing.FormatException;
import com.milavio.qrcode.R;
import com.milavio.qrcode.ui.encode.EncodeBaseActivity;
import com.milavio.qrcode.zxing.CustomEAN13Writer;

public class BarcodeInputActivity extends EncodeBaseActivity implements View.OnClickListener {
    private Button btnCreate, btnReset;
    private EditText etBarcode;
    private String strBarcode;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encode_barcode);
        initViews();
    }

    private void initViews() {
        btnCreate = (Button) findViewById(R.id.btn_encode_submit);
        btnCreate.setOnClickListener(this);
        // Replaces whatever label the shared encode layout gives this button, since here it starts
        // a lookup.
        btnCreate.setText("查询");

        findViewById(R.id.btn_encode_reset).setOnClickListener(this);
        etBarcode = (EditText) findViewById(R.id.et_encode_barcode);
    }

    private void reset() {
        etBarcode.setText("");
    }

    private void submit() {
        // The text is trimmed before any check, so stray spaces around the digits do not make the
        // checksum fail.
        strBarcode = etBarcode.getText().toString().trim();
        // Stops here when the base helper reports the field empty, passing it the message to show.
        if (checkEditIsNull(etBarcode, "条形码不能为空")) {
            return;
        }

        try {
            boolean isMatch = CustomEAN13Writer.checkStandardUPCEANChecksum(strBarcode);
            if (!isMatch) {
                showToask(btnCreate, "条形码格式有误，请检查后重新输入", 1000);
                showShakeAnim(etBarcode);
                return;
            }
        } catch (FormatException e) {
            e.printStackTrace();
            showToask(btnCreate, "条形码格式有误，请检查后重新输入", 1000);
            showShakeAnim(etBarcode);
            return;
        }


        // Routing rests only on the 978 prefix: "9787111213826" goes to the ISBN screen,
        // "6901234567892" to the general one.
        if (strBarcode.startsWith("978")) {
            //ISBN
            intent.putExtra("code", strBarcode);
            intent.setClass(this, ResultISBNActivity.class);
            // The field is shared under the transition-name string resource, so the target
            // screen's view needs that same name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, etBarcode,
                        getString(R.string.transition_name_barcode));
                startActivity(intent, options.toBundle());
            } else {
                startActivity(intent);
            }
        } else {
            //通用条码格式
            intent.putExtra("code", strBarcode);
            intent.setClass(this, ResultBarcodeActivity.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, etBarcode,
                        getString(R.string.transition_name_barcode));
                startActivity(intent, options.toBundle());
            } else {
                startActivity(intent);
            }

        }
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
