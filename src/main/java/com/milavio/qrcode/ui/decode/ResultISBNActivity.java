/*
 * Shows book details for a scanned ISBN barcode. It first looks up a saved history record for the
 * code and parses its stored JSON into an ISBN bean. Only when there is no record, or the record
 * fails to parse, does it show a progress dialog and fetch the book over Volley. A successful
 * fetch stores the raw response as history and fills the same views through setData, so both paths
 * render identically.
 */
package com.milavio.qrcode.ui.decode;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.milavio.qrcode.R;
import com.milavio.qrcode.bean.BarcodeHistory;
import com.milavio.qrcode.bean.ISBN;
import com.milavio.qrcode.db.BarcodeHistoryDBManger;
import com.milavio.qrcode.network.VolleyRequestQueue;
import com.milavio.qrcode.ui.base.CommonBaseActivity;
import com.milavio.qrcode.util.StringUtils;
import com.milavio.qrcode.view.WebImageView;

public class ResultISBNActivity extends CommonBaseActivity {

    /**
     * The barcode text read from the "code" extra, used both as the history key and in the lookup
     * URL.
     */
    private String code;
    private WebImageView ivProduct;
    private TextView tvName;
    private TextView tvPrice;
    private TextView tvPriceNotice;
    private LinearLayout layoutContent;
    /**
     * Set either from the cached JSON or from a network response, and always before setData, which
     * reads it.
     */
    private ISBN book;
    private Handler myHandler;
    private TextView tvCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decode_isbn);
        initViews();
    }

    private void initViews() {
        code = getIntent().getStringExtra("code");
        ivProduct = (WebImageView) findViewById(R.id.iv_barcode_icon);
        tvName = (TextView) findViewById(R.id.tv_decode_barcode_name);
        tvPrice = (TextView) findViewById(R.id.tv_decode_barcode_price);
        tvPriceNotice = (TextView) findViewById(R.id.tv_decode_barcode_price_notice);
        layoutContent = (LinearLayout) findViewById(R.id.layout_isbn_content);
        tvCode = (TextView) findViewById(R.id.tv_decode_barcode_code);
        tvCode.setText(code);
        BarcodeHistory history = new BarcodeHistory();
        history.setBarcode(code);
        // The lookup returns either a matching record or null. A record with null content counts
        // as a cache miss.
        history = BarcodeHistoryDBManger.getManager().queryForSameId(history);
        if (history!=null&&history.getContent()!=null) {
            try {
                // If the stored JSON fails to parse, the exception is printed and control falls
                // through to the network fetch below.
                book = JSON.parseObject(history.getContent(),ISBN.class);
                setData();
                // Returning here skips both the progress dialog and the network request when the
                // cache is usable.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Both the success and the error listener hide this dialog, so it is dismissed whichever
        // way the request ends.
        showProgressDialog("正在查询，请稍候",true);
        getISBNInfo(code);
    }

    /**
     * Needs book to be non-null. Title and image are filled only when present, and a missing price
     * switches to the no-price string and hides the price notice.
     */
    private void setData() {
        if (StringUtils.isNotEmpty(book.getTitle())) {
            tvName.setText(book.getTitle());
        }
        if (StringUtils.isNotEmpty(book.getPrice())) {
            tvPrice.setText(book.getPrice());
            tvPriceNotice.setVisibility(View.VISIBLE);
        } else {
            tvPrice.setText(getString(R.string.barcode_no_price));
            tvPriceNotice.setVisibility(View.GONE);
        }
        if (StringUtils.isNotEmpty(book.getImage())){
            ivProduct.setVisibility(View.VISIBLE);
            ivProduct.load(book.getImage(),R.drawable.default_bad_pic);
        }else {
            ivProduct.setVisibility(View.GONE);
        }
        if (book.getAuthor()!=null&&book.getAuthor().size()!=0){
            // The author list is joined through its toString with the brackets removed, so
            // ["A","B"] shows as "A, B".
            addContentView("作者",book.getAuthor().toString().replace("[","").replace("]",""));
        }
        // Each detail row is added only if its text is non-empty, and always in this order.
        addContentView("装帧",book.getBinding());
        addContentView("页数",book.getPages());
        addContentView("出版社",book.getPublisher());
        addContentView("出版日期",book.getPubdate());
        addContentView("内容简介",book.getSummary());
        addContentView("内容目录",book.getCatalog());
    }

    /**
     * Inflates one label-and-content row into layoutContent, skipping empty content. Rows are only
     * appended, so every call adds another row.
     */
    public void addContentView(String type, String content) {
        if (StringUtils.isNotEmpty(content)) {
            View viewItem = LayoutInflater.from(this).inflate(R.layout.item_isbn_view, null);
            ((TextView) viewItem.findViewById(R.id.tv_decode_isbn_type)).setText(type);
            ((TextView) viewItem.findViewById(R.id.tv_decode_isbn_content)).setText(content);
            layoutContent.addView(viewItem);
        }
    }

    /**
     * 调用豆瓣Api获取ISBN编码的内容信息
     */
    private void getISBNInfo(final String code) {
        // The code is trimmed and appended to the lookup path, so surrounding spaces never reach
        // the URL.
        String urlString = "https://api.douban.com/v2/book/isbn/"+code.trim();
        StringRequest request = new StringRequest(urlString, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgressDialog();
                // This local variable shadows the field. It stays null when parsing fails, which
                // leads to the not-found toast.
                ISBN book=null;
                try {
                    book=JSON.parseObject(response,ISBN.class);
                }catch (Exception e){
                }
                if (book!=null){
                    BarcodeHistory history = new BarcodeHistory();
                    history.setBarcode(code);
                    history.setTime(System.currentTimeMillis());
                    // The raw response is stored rather than the bean, so a later cache hit parses
                    // the same text the same way.
                    history.setContent(response);
                    BarcodeHistoryDBManger.getManager().createOrUpdate(history);
                    // The field is assigned before setData because setData reads the field, not
                    // this local.
                    ResultISBNActivity.this.book = book;
                    /**
                     * 处理Json数据，更新到UI控件
                     */
                    setData();
                } else {
                    showToask(tvName,"没有查到相关信息");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                // Network or HTTP errors show a failure toast, and nothing is rendered or cached.
                showToask(tvName,"查询失败");
            }
        });
        VolleyRequestQueue.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onBackPressed() {
        // ActivityCompat finishes with the reverse shared-element transition where the platform
        // supports it and falls back to a plain finish otherwise.
        ActivityCompat.finishAfterTransition(this);
    }
}
