/*
 * Shows the recipient and body from an "smsto:" scan result and, on button press, opens a compose
 * screen through ACTION_SENDTO. The split result in sms is shared by initViews and onClick, and
 * both do nothing when it has fewer than three parts.
 */
package com.milavio.qrcode.ui.decode;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavio.qrcode.R;

public class ResultSMSActivity extends DecodeBaseActivity implements View.OnClickListener {

    private LinearLayout layoutContent;
    private Button btnSend;
    private String[] sms;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decode_phone);
        initViews();
    }

    private void initViews() {
        layoutContent = (LinearLayout) findViewById(R.id.layout_decode_content);
        btnSend = (Button) findViewById(R.id.btn_decode_call);
        btnSend.setOnClickListener(this);
        btnSend.setText("发送短信");
        // 最多分成三段，短信内容中的冒号保留
        sms = result.split(":", 3);
        // A result with no body, such as "smsto:123", yields two parts. The screen then stays
        // empty and the button later does nothing.
        if (sms.length<3){
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View viewNumber = inflater.inflate(R.layout.item_decode_content_view,null);
        ((TextView)viewNumber.findViewById(R.id.tv_decode_content_title)).setText("收信人号码");
        ((TextView)viewNumber.findViewById(R.id.tv_decode_content)).setText(sms[1]);
        View viewContent = inflater.inflate(R.layout.item_decode_content_view,null);
        ((TextView)viewContent.findViewById(R.id.tv_decode_content_title)).setText("短信内容");
        ((TextView)viewContent.findViewById(R.id.tv_decode_content)).setText(sms[2]);
        layoutContent.addView(viewNumber);
        layoutContent.addView(viewContent);
    }

    @Override
    public void onClick(View v) {
        if (sms.length<3){
            return;
        }
        // The number goes into the smsto URI and the body into the "sms_body" extra, which is the
        // key messaging apps read for prefilled text.
        Uri uri= Uri.parse("smsto:"+sms[1]);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body",sms[2]);
        startActivity(intent);
    }
}
