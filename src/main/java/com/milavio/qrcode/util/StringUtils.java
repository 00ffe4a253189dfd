/*
 * Small string helpers: emptiness of any object's text, UTF-8 URL encoding, and whole-string regex
 * matching.
 */
package com.milavio.qrcode.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 为空：null或者文本长度为0（Editable、String、数字都按其文本判断，空格不算空）
     */
    public static boolean isEmpty(Object value) {
        // Goes through toString, so a StringBuilder or Editable of length 0 counts as empty just
        // like "".
        return value == null || value.toString().length() == 0;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    /**
     * UTF-8 URL编码
     */
    public static String toURLEncoded(String str) {
        try {
            // URLEncoder turns a space into '+', not "%20"; UTF-8 is a required charset, so the
            // empty-string fallback is not reached in practice.
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * 整个字符串是否匹配正则表达式
     */
    public static boolean isMatchWithRegular(String str, String regular) {
        // String.matches anchors both ends, so "ab" does not match "a"; a null str gives false
        // instead of throwing.
        return str != null && str.matches(regular);
    }
}
