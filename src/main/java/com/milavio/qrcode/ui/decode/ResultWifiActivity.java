/*
 * Parses a scanned Wi-Fi QR payload such as WIFI:S:Home;T:WPA;P:secret;; into an SSID, a security
 * type and a password. Each value is shown in a row that is inflated and added to the layout.
 * Pressing the button first checks four Wi-Fi and location permissions through EasyPermissions. If
 * they are granted it connects at once; otherwise it requests them, and the connection starts in
 * onPermissionsGranted. connectWifi builds one WifiConnect lazily and picks the cipher type from
 * the parsed T field.
 */
package com.milavio.qrcode.ui.decode;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavio.qrcode.R;
import com.milavio.qrcode.util.WifiConnect;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * @function: 扫码结果-wifi
 */
public class ResultWifiActivity extends DecodeBaseActivity implements View.OnClickListener{

    private LinearLayout layoutContent;

    private TextView tvSSID,
            tvType,
            tvPassword;

    private Button btnSend;

    private WifiConnect wifiConnect;
    /**
     * Filled only by the parse in initViews; a field missing from the payload stays null.
     */
    private String wifiSSID,
            wifiType,
            wifiPassword;

    /**
     * Checked and requested as a set; connecting needs all four.
     */
    private static final String[] permissions = {
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CHANGE_WIFI_STATE};

    /**
     * Passed with the request; the callbacks below do not inspect it.
     */
    private static final int REQUEST_CODE_ACCESS_WIFI_PERMISSIONS = 0x0001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the phone-result layout, and its call button becomes the connect button.
        setContentView(R.layout.activity_decode_phone);

        initViews();
    }

    private void initViews() {
        layoutContent = (LinearLayout) findViewById(R.id.layout_decode_content);
        btnSend = (Button) findViewById(R.id.btn_decode_call);
        btnSend.setOnClickListener(this);
        btnSend.setText("连接无线");

        LayoutInflater inflater = LayoutInflater.from(this);
        // Each row is inflated without a parent and then added to layoutContent in the order SSID,
        // type, password.
        View viewSSID = inflater.inflate(R.layout.item_decode_content_view, null);
        ((TextView)viewSSID.findViewById(R.id.tv_decode_content_title)).setText("无线名称");
        tvSSID = (TextView) viewSSID.findViewById(R.id.tv_decode_content);
        // Turning off auto-linking keeps an SSID or password that looks like a link or number as
        // plain text.
        tvSSID.setAutoLinkMask(0);

        View viewType    = inflater.inflate(R.layout.item_decode_content_view, null);
        ((TextView)viewType.findViewById(R.id.tv_decode_content_title)).setText("无线类型");
        tvType = (TextView) viewType.findViewById(R.id.tv_decode_content);

        View viewPassword    = inflater.inflate(R.layout.item_decode_content_view, null);
        ((TextView)viewPassword.findViewById(R.id.tv_decode_content_title)).setText("无线密码");
        this.tvPassword = (TextView) viewPassword.findViewById(R.id.tv_decode_content);
        this.tvPassword.setAutoLinkMask(0);

        layoutContent.addView(viewSSID);
        layoutContent.addView(viewType);
        layoutContent.addView(viewPassword);

            // Drops the first five characters, the "WIFI:" prefix, then splits fields on each ';'
            // not escaped by a backslash, and removes the escapes. A result under five characters
            // throws here.
            String[] wifiInfo = result.substring(5, result.length()).split("(?<=(?<!\\\\)(?:\\\\\\\\){0,32});");
            for(int i = 0;i < wifiInfo.length;i++){
                // Unescaping after the split keeps an escaped separator inside a value, so
                // S:My\;Net yields the SSID "My;Net".
                wifiInfo[i] = wifiInfo[i].replaceAll("\\\\(.)", "$1");
                // The fields are checked independently, so their order does not matter and a
                // repeated key keeps its last value.
                if(wifiInfo[i].startsWith("S:")){
                    this.wifiSSID = wifiInfo[i].substring(2);
                    tvSSID.setText(this.wifiSSID);
                }
                if(wifiInfo[i].startsWith("T:")){
                    this.wifiType = wifiInfo[i].substring(2);
                    // For "nopass" the password becomes "" rather than null and the type shows as
                    // open; a later P: field would still overwrite it.
                    if(this.wifiType.equals("nopass")){
                        tvPassword.setText("无");
                        this.wifiPassword = "";
                        tvType.setText("开放");
                    }else{
                        tvType.setText(this.wifiType);
                    }
                }
                if(wifiInfo[i].startsWith("P:")){
                    this.wifiPassword = wifiInfo[i].substring(2);
                    tvPassword.setText(this.wifiPassword);
                }
            }
    }

    private void connectWifi(){
        // Created on the first connection attempt and reused for later presses.
        if(wifiConnect == null){
            wifiConnect = new WifiConnect((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE), this);
        }

        //拼装wifi信息
        if("WPA".equals(this.wifiType)){
            wifiConnect.Connect(wifiSSID, wifiPassword, WifiConnect.WifiCipherType.WIFICIPHER_WPA);
        }else if("WEP".equals(this.wifiType)){
            wifiConnect.Connect(wifiSSID, wifiPassword, WifiConnect.WifiCipherType.WIFICIPHER_WEP);
        }else if("nopass".equals(this.wifiType)){
            wifiConnect.Connect(wifiSSID, wifiPassword, WifiConnect.WifiCipherType.WIFICIPHER_NOPASS);
        }else{
            showToask(tvSSID, "无线信息错误");
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Reached after the user grants the request made in onClick, so the press that asked for
        // permission still leads to a connection.
        connectWifi();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The settings dialog appears only when a permission is permanently denied; an ordinary
        // denial just leaves things as they are.
        if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale(R.string.rationale_wifi_ask_again)
                    .build()
                    .show();
        }
    }

    @Override
    public void onClick(View v) {
        if(EasyPermissions.hasPermissions(activity, permissions)){
            connectWifi();
        }else{
            EasyPermissions.requestPermissions(activity, "连接wifi需要获取相应权限", REQUEST_CODE_ACCESS_WIFI_PERMISSIONS, permissions);
        }
    }
}
