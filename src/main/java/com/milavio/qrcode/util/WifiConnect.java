/*
 * Adds a Wi-Fi network through WifiManager and asks the system to join it. Connect switches Wi-Fi
 * on if needed, builds a WifiConfiguration in createConfig from the SSID, password and cipher
 * type, removes saved networks with the same quoted SSID, then adds the new one and enables it.
 * The Context given to the constructor is not kept.
 */
package com.milavio.qrcode.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * 连接指定的 Wi-Fi 网络
 */
public class WifiConnect {
    private WifiManager wifiManager;

    /**
     * 加密方式
     */
    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS
    }

    public WifiConnect(WifiManager wifiManager, Context context) {
        this.wifiManager = wifiManager;
    }

    /**
     * 添加并连接网络，成功返回 true
     */
    public boolean Connect(String ssid, String password, WifiCipherType type) {
        // 先打开 Wi-Fi
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiConfiguration config = createConfig(ssid, password, type);
        // 删除同名的旧配置
        List<WifiConfiguration> existing = wifiManager.getConfiguredNetworks();
        // getConfiguredNetworks can return null, for example when the app lacks the permission, so
        // the removal loop is skipped then.
        if (existing != null) {
            for (WifiConfiguration c : existing) {
                // Compares against the quoted SSID from createConfig, the form saved
                // configurations use, so an unquoted name would never match.
                if (config.SSID.equals(c.SSID)) {
                    wifiManager.removeNetwork(c.networkId);
                }
            }
        }
        int netId = wifiManager.addNetwork(config);
        // addNetwork returns -1 when the configuration is rejected; nothing is enabled then.
        if (netId == -1) {
            return false;
        }
        // true disables every other configured network, so the device attaches to this one.
        return wifiManager.enableNetwork(netId, true);
    }

    private WifiConfiguration createConfig(String ssid, String password, WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        // Android reads a quoted SSID as text; an unquoted one would be taken as hex.
        config.SSID = "\"" + ssid + "\"";
        switch (type) {
            case WIFICIPHER_WPA:
                // Quoted so the key is read as a WPA passphrase.
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            case WIFICIPHER_WEP:
                // 十六进制密钥不加引号
                config.wepKeys[0] = isHexWepKey(password) ? password : "\"" + password + "\"";
                // The key sits in slot 0, so slot 0 is the transmit key.
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                // Both open and shared-key authentication are allowed, so either kind of WEP
                // access point accepts the key.
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                // Both WEP key sizes are allowed: 10 hex digits or 5 characters for 40-bit, 26 hex
                // or 13 characters for 104-bit.
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                break;
            default:
                // Reached for WIFICIPHER_NOPASS: an open network with no key management.
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        return config;
    }

    /**
     * WEP 十六进制密钥：长度 10/26/58 且全是十六进制字符
     */
    private static boolean isHexWepKey(String key) {
        // "0123456789" passes and stays unquoted; "abc" or twelve hex digits fail and get quoted
        // as text.
        int len = key.length();
        return (len == 10 || len == 26 || len == 58) && key.matches("[0-9A-Fa-f]+");
    }
}
