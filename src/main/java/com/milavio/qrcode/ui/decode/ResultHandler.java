/*
 * Chooses the result screen for a ZXing decode result. It first sorts by barcode format, then by
 * text: retail 1D formats go to the ISBN or product screen, and QR codes go to a screen picked by
 * the text's scheme prefix. Each branch returns an explicit intent that carries the raw text under
 * "code" for barcodes or "result" for QR codes, and those screens read it back under that key.
 */
package com.milavio.qrcode.ui.decode;

import android.content.Context;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.milavio.qrcode.util.LogUtils;

/**
 * 对解码结果进行分类，启动不同的Activity
 */

public class ResultHandler {

    private Result result;
    private Context context;
    public Intent getIntent(Context context,Result result){
        this.result=result;
        this.context=context;
        Intent intent=new Intent();
        /**
         * 得到解码得到的类型
         */
        BarcodeFormat type=result.getBarcodeFormat();
        /**
         * 得到解码结果里的text
         */
        String resultText=result.getText();
        LogUtils.d("扫描结果："+resultText);
        LogUtils.d("扫描结果类别："+type.toString());
        // Only these four retail formats are treated as product barcodes. Every other 1D format
        // falls through to the null return.
        if (type==BarcodeFormat.EAN_13
                ||type==BarcodeFormat.EAN_8
                ||type==BarcodeFormat.UPC_A
                ||type==BarcodeFormat.UPC_E){
            intent=getBarcodeIntent(context,resultText);
        } else if (type==BarcodeFormat.QR_CODE){
            intent=getQrcodeIntent(context,resultText);
        }else {
            // Formats other than the four retail ones and QR_CODE get no intent, so callers must
            // check for null before starting it.
            return null;
        }

        return intent;
    }

    public Intent getBarcodeIntent(Context context, String result) {
        Intent intent = new Intent();
        // A code beginning with "978" is sent to the ISBN screen, for example "9787111000000". All
        // other product codes, including ones starting with "979", go to the generic barcode
        // screen.
        if (result.startsWith("978")){
            intent.putExtra("code",result);
            intent.setClass(context, ResultISBNActivity.class);
        }else {
            intent.putExtra("code", result);
            intent.setClass(context, ResultBarcodeActivity.class);
        }
        return intent;
    }

    public Intent getQrcodeIntent(Context context, String result){
        Intent intent = new Intent();
        // The checks are case-sensitive and run in order: "MECARD:" and "WIFI:" must be upper
        // case, while "tel:", "smsto:" and "mailto:" must be lower case. Text matching none of
        // them, such as "TEL:123", falls back to the plain text screen.
        if (result.startsWith("MECARD:")){
            intent.putExtra("result",result);
            intent.setClass(context,ResultCardActivity.class);
        }else if (result.startsWith("tel:")){
            intent.putExtra("result",result);
            intent.setClass(context,ResultCallActivity.class);
        }else if (result.startsWith("smsto:")){
            intent.putExtra("result",result);
            intent.setClass(context,ResultSMSActivity.class);
        }else if (result.startsWith("WIFI:")){
            intent.putExtra("result",result);
            intent.setClass(context,ResultWifiActivity.class);
        }else if (result.startsWith("mailto:")){
            intent.putExtra("result",result);
            intent.setClass(context,ResultEmailActivity.class);
        }else {
            intent.putExtra("result",result);
            intent.setClass(context,ResultTextActivity.class);
        }
        return intent;
    }
}
