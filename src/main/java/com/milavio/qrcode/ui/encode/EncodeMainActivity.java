/*
 * Lists the content types that can be encoded and opens the matching encode activity when an entry
 * is tapped. When started with the fast_scanning extra set to true, the action bar hides its home
 * and up controls, and a home selection opens ScanningActivity instead of finishing. initViews
 * sets this activity as the listener for every entry, and onClick routes each by view id.
 */
package com.milavio.qrcode.ui.encode;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.milavio.qrcode.R;
import com.milavio.qrcode.ui.base.CommonBaseActivity;
import com.milavio.qrcode.ui.decode.ScanningActivity;

/**
 * 生成二维码，主界面
 */
public class EncodeMainActivity extends CommonBaseActivity implements View.OnClickListener {
    /**
     * Read once from the launching intent, false when the extra is absent; it decides both the
     * action bar setup and what home does.
     */
    private boolean fastScanning;

    /**
     * Some entries are kept in fields while others are found only for their listener; onClick
     * handles them all by id.
     */
    private RelativeLayout btnPhone; // 电话
    private RelativeLayout btnCard; // 名片
    private RelativeLayout btnSms; // 短信
    private RelativeLayout btnWifi;
    private RelativeLayout btnEmail;
    private RelativeLayout btnBarcode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encode_main);
        fastScanning = getIntent().getBooleanExtra("fast_scanning", false);

        // 快速扫描进入生成页
        if (fastScanning) {
            // actionBar is inherited from CommonBaseActivity.
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        initViews();
    }

    public void initViews() {
        btnPhone = findViewById(R.id.btn_encode_phone);
        btnPhone.setOnClickListener(this);
        btnCard = findViewById(R.id.btn_encode_card);
        btnCard.setOnClickListener(this);
        btnSms = findViewById(R.id.btn_encode_sms);
        btnSms.setOnClickListener(this);
        btnWifi = findViewById(R.id.btn_encode_wifi);
        btnWifi.setOnClickListener(this);
        btnEmail = findViewById(R.id.btn_encode_email);
        btnEmail.setOnClickListener(this);

        findViewById(R.id.btn_encode_url).setOnClickListener(this);
        findViewById(R.id.btn_encode_text).setOnClickListener(this);

        findViewById(R.id.btn_encode_barcode).setOnClickListener(this);


    }

    /**
     * Description: 返回按钮的点击事件，返回扫描页
     *
     * @param item 选中项
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home returns to scanning when the page was entered by fast scanning and otherwise closes
        // it; returning true marks the item handled so super is skipped.
        if (item.getItemId() == android.R.id.home) {
            if (fastScanning) {
                startActivity(ScanningActivity.class);
            } else {
                finish();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        // Each case starts one encode activity through the inherited startActivity helper; ids
        // with no case are ignored.
        switch (v.getId()) {
            case R.id.btn_encode_phone: // 电话号码
                startActivity(EncodePhoneActivity.class);
                break;
            case R.id.btn_encode_card: // 名片
                startActivity(EncodeCardActivity.class);
                break;
            case R.id.btn_encode_sms: // 短信
                startActivity(EncodeSMSActivity.class);
                break;

            case R.id.btn_encode_url: // 网址
                startActivity(EncodeUrlActivity.class);
                break;

            case R.id.btn_encode_text: // 文本
                startActivity(EncodeTextActivity.class);
                break;

            case R.id.btn_encode_email: // 电子邮件
                startActivity(EncodeEmailActivity.class);
                break;

            case R.id.btn_encode_wifi: // wifi
                startActivity(EncodeWifiActivity.class);
                break;

            case R.id.btn_encode_barcode: // 条形码
                startActivity(EncodeBarcodeActivity.class);
                break;

            default:
                break;
        }
    }
}
