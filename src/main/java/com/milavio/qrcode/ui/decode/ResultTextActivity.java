/*
 * Shows a decoded scan result as text, and the button's action depends on whether the result is a
 * valid URL. For a URL, the button opens the link in another app and a long press on the text
 * copies it. The URL's host is also sent to a remote web-scan service, whose JSON reply fills a
 * safety-level label that stays hidden until then. For anything else, the button copies the text
 * to the clipboard. The fields and helpers result, find and showToask are inherited from
 * DecodeBaseActivity.
 */
package com.milavio.qrcode.ui.decode;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.milavio.qrcode.R;
import com.milavio.qrcode.network.VolleyRequestQueue;
import com.milavio.qrcode.util.StringUtils;

import java.net.URL;

/**
 * @function: 扫码结果-文本
 */
public class ResultTextActivity extends DecodeBaseActivity {

    /**
     * tvSiteScore is shown only after a scan reply with resultcode 200; every other path keeps it
     * hidden.
     */
    private TextView tvResult,
            tvSiteScore;
    private Button btnCopy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decode_text);

        initViews();
    }

    private void initViews() {
        tvResult = find(R.id.tv_decode_result);
        tvResult.setText(result);

        tvSiteScore = find(R.id.tv_site_score);
        // Hidden from the start so nothing shows while the network request is pending or if it
        // fails.
        tvSiteScore.setVisibility(View.GONE);

        btnCopy = find(R.id.btnCopy);

        // new URL below declares the checked MalformedURLException, which is why the whole branch
        // sits in a try.
        try {
            //如果该链接为合理的网址链接的话,可以尝试检查网站安全等级
            if(URLUtil.isValidUrl(result)){
                // The label means "visit website" and replaces the copy action for links.
                btnCopy.setText("访问网址");
                btnCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // ACTION_VIEW with the parsed Uri lets the system pick a handler, for
                        // example a browser for an http link.
                        Uri content_url = Uri.parse(result);
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                });
                // The button no longer copies in this branch, so copying moves to a long press;
                // returning true consumes the event.
                tvResult.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        copyResult();
                        return true;
                    }
                });

                String url = "http://apis.juhe.cn/webscan/?dtype=json&callback=&key=YOUR_JUHE_API_KEY&domain=" + StringUtils.toURLEncoded(new URL(result).getHost());
                StringRequest request = new StringRequest(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject json = JSON.parseObject(response);

                            //状态码
                            int state = json.getInteger("resultcode");
                            // Only resultcode 200 carries a "result" object holding webstate; any
                            // other code hides the label.
                            if(200 == state){
                                json = json.getJSONObject("result");
                                //webstate
                                state = json.getInteger("webstate");
                                // webstate 0 to 3 map to safe, warning, serious and dangerous; any
                                // other number shows unknown.
                                switch (state){
                                    case 0:tvSiteScore.setText("网站安全等级： 安全");break;
                                    case 1:tvSiteScore.setText("网站安全等级： 警告");break;
                                    case 2:tvSiteScore.setText("网站安全等级： 严重");break;
                                    case 3:tvSiteScore.setText("网站安全等级： 危险");break;
                                    default:tvSiteScore.setText("网站安全等级：未知");break;
                                }
                                tvSiteScore.setVisibility(View.VISIBLE);
                            }else{
                                tvSiteScore.setVisibility(View.GONE);
                            }
                        }catch (Exception e){
                            tvSiteScore.setVisibility(View.GONE);
                        }
                    }
                }, null);
                VolleyRequestQueue.getInstance().addToRequestQueue(request);
            }else{
                // Non-URL results keep a plain copy button and get no long-press handler.
                btnCopy.setText(R.string.copy);
                btnCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        copyResult();
                    }
                });
            }
        }catch (Exception e){}
    }

    /** 复制扫码结果 **/
    private void copyResult(){
        // Any failure while reaching the clipboard shows the "copy failed" toast instead of
        // crashing.
        try{
            ClipboardManager cm = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
            // "Label" is only the clip's description; the copied text is the full scan result.
            ClipData mClipData = ClipData.newPlainText("Label", result);
            cm.setPrimaryClip(mClipData);
            showToask(tvResult, "复制成功");
        }catch(Exception e){
            showToask(tvResult, "复制失败");
        }
    }

}
