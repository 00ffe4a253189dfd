/*
 * Shows the address from a "mailto:" scan result and, on button press, opens it with ACTION_VIEW.
 * It reuses the phone result layout, relabelling that layout's call button as the send button.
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

public class ResultEmailActivity extends DecodeBaseActivity implements View.OnClickListener {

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
        ((TextView)findViewById(R.id.btn_decode_call)).setText("发送邮件");
        LayoutInflater inflater = LayoutInflater.from(this);
        View viewEmail = inflater.inflate(R.layout.item_decode_content_view,null);
        ((TextView)viewEmail.findViewById(R.id.tv_decode_content_title)).setText("电子邮箱");
        ((TextView)viewEmail.findViewById(R.id.tv_decode_content)).setText(result.subSequence(7,result.length()));
        layoutContent.addView(viewEmail);
    }

    @Override
    public void onClick(View view) {
        try {
            // The full result, prefix included, is parsed as the URI so the email app receives the
            // mailto scheme. If no app can handle it, the catch shows a toast instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
            startActivity(intent);
        } catch (Exception e) {
            showToask(layoutContent,"未安装任何电子邮件客户端");
        }
    }
}
