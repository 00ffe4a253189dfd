/*
 * Shows a decoded phone result as a titled row and opens the dialer with it. The number shown is
 * the inherited result with its first four characters removed. The button hands the full result
 * URI to the dialer.
 */
package com.milavio.qrcode.ui.decode;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavio.qrcode.R;

/**
 * 电话扫描结果界面
 */
public class ResultCallActivity extends DecodeBaseActivity implements View.OnClickListener {

    private LinearLayout layoutContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decode_phone);
        initViews();
    }

    private void initViews() {
        layoutContent = (LinearLayout) findViewById(R.id.layout_decode_content);
        findViewById(R.id.btn_decode_call).setOnClickListener(this);

        // With a null parent, the row's root layout parameters are ignored, and addView applies
        // defaults.
        View view = LayoutInflater.from(this).inflate(R.layout.item_decode_content_view, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_decode_content_title);
        tvTitle.setText("电话");
        TextView tvContent = (TextView) view.findViewById(R.id.tv_decode_content);
        // skip the "tel:" prefix
        tvContent.setText(result.subSequence(4, result.length()));
        layoutContent.addView(view);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // ACTION_DIAL only fills in the dialer and does not place the call, so no call permission
        // is needed.
        intent.setAction(Intent.ACTION_DIAL);
        // The full result, prefix included, is parsed, so the dialer gets a tel: URI.
        intent.setData(Uri.parse(result));
        startActivity(intent);
    }

}
