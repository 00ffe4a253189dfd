/*
 * Shows product details and shop prices for one barcode, taken from the "code" extra. Details come
 * first from a locally stored copy of an earlier reply. When that copy is missing or cannot be
 * parsed, they come from a web lookup, with a progress dialog shown. Prices are always fetched
 * fresh and fill a list whose rows open the shop page in a browser. A successful detail lookup is
 * written back to local storage so the next visit can skip the network. Volley delivers both
 * replies on the main thread, so they can touch views directly.
 */
package com.milavio.qrcode.ui.decode;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.milavio.qrcode.R;
import com.milavio.qrcode.bean.BarcodeHistory;
import com.milavio.qrcode.bean.MallPrice;
import com.milavio.qrcode.bean.Product;
import com.milavio.qrcode.db.BarcodeHistoryDBManger;
import com.milavio.qrcode.network.VolleyRequestQueue;
import com.milavio.qrcode.ui.adapter.CommonAdapter;
import com.milavio.qrcode.ui.adapter.ViewHolder;
import com.milavio.qrcode.ui.base.CommonBaseActivity;
import com.milavio.qrcode.util.LogUtils;
import com.milavio.qrcode.util.StringUtils;
import com.milavio.qrcode.view.WebImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 条形码扫描结果的界面
 */
public class ResultBarcodeActivity extends CommonBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Barcode as received in the intent; setData may show the product's own barcode in its place.
     */
    private String code;
    private WebImageView ivProduct;
    private TextView tvPriceNotice, tvName, tvPrice, tvCode, tvSpecification, tvCountry, tvManu, tvManuCode, tvManuAddr;
    private LinearLayout layoutSpecification, layoutCountry, layoutManu, layoutManuCode, layoutManuAddr;
    /**
     * Last parsed detail record, from the cache or the network; null until one of them succeeds.
     */
    private Product product;
    //mall price
    private List<MallPrice> prices;
    private CommonAdapter<MallPrice> priceAdapter;
    private ListView lvPrice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decode_barcode);
        initViews();
    }

    private void initViews() {
        ivProduct = (WebImageView) findViewById(R.id.iv_barcode_icon);
        tvName = (TextView) findViewById(R.id.tv_decode_barcode_name);
        tvPrice = (TextView) findViewById(R.id.tv_decode_barcode_price);
        tvPriceNotice = (TextView) findViewById(R.id.tv_decode_barcode_price_notice);
        tvCode = (TextView) findViewById(R.id.tv_decode_barcode_code);
        tvSpecification = (TextView) findViewById(R.id.tv_decode_barcode_specification);
        layoutSpecification = (LinearLayout) findViewById(R.id.layout_decode_barcode_specification);

        tvCountry = (TextView) findViewById(R.id.tv_decode_barcode_country);
        layoutCountry = (LinearLayout) findViewById(R.id.layout_decode_barcode_country);

        tvManu = (TextView) findViewById(R.id.tv_decode_barcode_manu);
        layoutManu = (LinearLayout) findViewById(R.id.layout_decode_barcode_manu);

        tvManuCode = (TextView) findViewById(R.id.tv_decode_barcode_manuCode);
        layoutManuCode = (LinearLayout) findViewById(R.id.layout_decode_barcode_manuCode);

        tvManuAddr = (TextView) findViewById(R.id.tv_decode_barcode_manuAddr);
        layoutManuAddr = (LinearLayout) findViewById(R.id.layout_decode_barcode_manuAddr);

        lvPrice = (ListView) findViewById(R.id.lv_mall_price);

        // Read here, not in onCreate, because the cache lookup and both requests below need it.
        code = getIntent().getStringExtra("code");
        tvCode.setText(code);

        LogUtils.d("条码结果界面: " + code);

        BarcodeHistory barcodeHistory = new BarcodeHistory();
        barcodeHistory.setBarcode(code);


        // The probe carries only the barcode, so the lookup matches on that value alone.
        BarcodeHistory history = BarcodeHistoryDBManger.getManager().queryForSameId(barcodeHistory);
        if (history != null && history.getContent() != null) {
            //使用缓存
            try {
                product = JSON.parseObject(history.getContent(), Product.class);
                // With a usable cached record, details show at once with no progress dialog, but
                // prices are still requested because they are never stored.
                if (product != null) {
                    setData();
                    getBarcodePriceInfo(code);
                } else {
                    getBarcodeInfo(code);
                    getBarcodePriceInfo(code);
                    // Only the detail request's callbacks dismiss this dialog; the price request
                    // does not touch it.
                    showProgressDialog("正在查询，请稍候", true);
                }
            } catch (Exception e) {
                LogUtils.d("条码结果界面 Exception : " + e.getLocalizedMessage());
                e.printStackTrace();
                getBarcodeInfo(code);
                getBarcodePriceInfo(code);
                showProgressDialog("正在查询，请稍候", true);
            }
        } else {
            getBarcodeInfo(code);
            getBarcodePriceInfo(code);
            showProgressDialog("正在查询，请稍候", true);
        }
    }

    /**
     * Fills the detail views from product. The name and price fall back to string resources when
     * empty. Each optional row (specification, country, maker, maker code, address) is hidden when
     * its value is empty.
     */
    private void setData() {


        if (StringUtils.isNotEmpty(product.getImg())) {
            ivProduct.setVisibility(View.VISIBLE);
            ivProduct.load(product.getImg(), R.drawable.default_bad_pic);

        } else {
            ivProduct.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(product.getName())) {
            tvName.setText(product.getName());
        } else {
            tvName.setText(getString(R.string.barcode_no_name));
        }

        if (StringUtils.isNotEmpty(product.getPrice())) {
            tvPrice.setText(product.getPrice());
            // The price notice shows only next to a real price.
            tvPriceNotice.setVisibility(View.VISIBLE);
        } else {
            tvPrice.setText(getString(R.string.barcode_no_price));
            tvPriceNotice.setVisibility(View.GONE);
        }

        // An empty product barcode keeps the scanned code already shown in tvCode.
        if (StringUtils.isNotEmpty(product.getBarcode())) {
            tvCode.setText(product.getBarcode());
        }


        if (StringUtils.isNotEmpty(product.getSpecification())) {
            layoutSpecification.setVisibility(View.VISIBLE);
            tvSpecification.setText(product.getSpecification());
        } else {
            layoutSpecification.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(product.getCountry())) {
            layoutCountry.setVisibility(View.VISIBLE);
            tvCountry.setText(product.getCountry());
        } else {
            layoutCountry.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(product.getManu())) {
            layoutManu.setVisibility(View.VISIBLE);
            tvManu.setText(product.getManu());
        } else {
            layoutManu.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(product.getManuShortCode())) {
            layoutManuCode.setVisibility(View.VISIBLE);
            tvManuCode.setText(product.getManuShortCode());
        } else {
            layoutManuCode.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(product.getManuAddr())) {
            layoutManuAddr.setVisibility(View.VISIBLE);
            tvManuAddr.setText(product.getManuAddr());
        } else {
            layoutManuAddr.setVisibility(View.GONE);
        }


    }

    /**
     * Makes the price section visible and shows newPrices. Callers only pass non-empty lists, so
     * the section appears only when at least one price arrives.
     */
    private void setPriceAdapter(List<MallPrice> newPrices) {
        findViewById(R.id.layout_mall_price).setVisibility(View.VISIBLE);

        // The list, adapter and click listener are set up once; later calls only swap the
        // contents.
        if (prices == null) {
            prices = new ArrayList<>();
            priceAdapter = new CommonAdapter<MallPrice>(this, prices, R.layout.item_mall_price) {
                @Override
                public void convert(ViewHolder holder, MallPrice mallPrice) {
                    // A row shows the seller's logo when one is given and falls back to the
                    // seller's name text otherwise.
                    if (StringUtils.isNotEmpty(mallPrice.getSeller_logo())) {
                        holder.setVisibility(R.id.iv_logo, View.VISIBLE);
                        holder.setVisibility(R.id.tv_mall_name, View.GONE);
                        holder.loadImage(R.id.iv_logo, mallPrice.getSeller_logo(), R.drawable.default_bad_pic);
                    } else {
                        holder.setVisibility(R.id.iv_logo, View.GONE);
                        holder.setVisibility(R.id.tv_mall_name, View.VISIBLE);
                        holder.setText(R.id.tv_mall_name, mallPrice.getSeller_name());
                    }
                    holder.setText(R.id.tv_price, mallPrice.getPrice());
                }
            };

            lvPrice.setAdapter(priceAdapter);
            lvPrice.setOnItemClickListener(this);
        }

        // The list is cleared and refilled in place rather than replaced, because the adapter
        // holds this exact instance and notifyDataSetChanged would not see a new one.
        prices.clear();
        prices.addAll(newPrices);
        priceAdapter.notifyDataSetChanged();
    }

    /**
     * 网上查询价格
     * <p/>
     * http://data.kuaipai.cn/sphinx/dataunion_product_seller?kws=
     *
     * @param code
     */
    private void getBarcodePriceInfo(final String code) {
        LogUtils.d("条码结果界面 getBarcodePriceInfo : " + code);
        // Uri.encode escapes the code so it is safe as a query value.
        String url = "http://data.kuaipai.cn/sphinx/dataunion_product_seller?kws=" + Uri.encode(code);

        // The error listener is null, so failures leave the price section unchanged.
        StringRequest priceRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (StringUtils.isNotEmpty(response)) {
                        // The reply is read as a JSON array of MallPrice; an empty string or an
                        // empty array leaves the price section untouched.
                        List<MallPrice> newPrices = JSON.parseObject(response,
                                new TypeReference<List<MallPrice>>() {
                                }.getType());

                        if (!newPrices.isEmpty()) {
                            setPriceAdapter(newPrices);
                        }

                    }

                } catch (Exception e) {

                }
            }
        }, null);

        VolleyRequestQueue.getInstance().addToRequestQueue(priceRequest);
    }

    /**
     * 从网上查询条码信息
     */
    private void getBarcodeInfo(final String code) {
        LogUtils.d("条码结果界面 getBarcodeInfo: " + code);
        // The code is escaped for the query string, as in the price request.
        String url = "http://qrk.kuaipai.cn/loganal/base/scan/show-json-advert.action?code=" + Uri.encode(code);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.d("条码结果界面 getBarcodeInfo respone: " + response);
                // Dismissed before parsing, so the dialog closes whether or not the reply holds
                // usable data.
                hideProgressDialog();
                Product p = null;
                try {
                    // A parse failure leaves p null and ends in the "no information" toast below,
                    // the same as a reply that parses to null.
                    p = JSON.parseObject(response, Product.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (p != null) {
                    // Network data replaces any cached product shown earlier.
                    product = p;
                    setData();
                    try {
                        BarcodeHistory barcodeHistory = new BarcodeHistory();
                        barcodeHistory.setBarcode(code);
                        barcodeHistory.setTime(System.currentTimeMillis());
                        // The raw reply is stored as it arrived, with a timestamp, so initViews
                        // can parse it again on the next visit.
                        barcodeHistory.setContent(response);
                        // A storage failure is caught apart from the display step, so the details
                        // stay on screen even if caching fails.
                        BarcodeHistoryDBManger.getManager().createOrUpdate(barcodeHistory);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToask(tvCode, "没有查到相关信息");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.d("条码结果界面 getBarcodeInfo onErrorResponse ");
                hideProgressDialog();
                // Network or HTTP errors only show a toast; the detail views keep their defaults.
                showToask(tvCode, "查询失败");
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    LogUtils.d("条码结果界面 getBarcodeInfo  parseNetworkResponse ");
                    String str = new String(response.data, "UTF-8");
                    // Cache headers are still parsed, so Volley's HTTP caching rules apply to this
                    // request.
                    return Response.success(str,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (Exception je) {
                    return Response.error(new ParseError(je));
                }
            }
        };

        VolleyRequestQueue.getInstance().addToRequestQueue(stringRequest);
    }


    /**
     * Posts the current product to a backend as form fields, ignoring the reply and any error. It
     * reads product, so it is meant for use after setData has run.
     */
    public void addBarcode() {
        try {
            String url = "http://app-backend.example/client/iqcode_addBarcode.action";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //succ
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    if (StringUtils.isNotEmpty(product.getName())) {
                        params.put("name", product.getName());
                    }
                    if (StringUtils.isNotEmpty(product.getBarcode())) {
                        params.put("barcode", product.getBarcode());
                    } else {
                        params.put("barcode", code);
                    }
                    if (StringUtils.isNotEmpty(product.getPrice())) {
                        params.put("price", product.getPrice());
                    }
                    if (StringUtils.isNotEmpty(product.getImg())) {
                        params.put("img", product.getImg());
                    }
                    if (StringUtils.isNotEmpty(product.getCountry())) {
                        params.put("country", product.getCountry());
                    }
                    if (StringUtils.isNotEmpty(product.getSpecification())) {
                        params.put("specification", product.getSpecification());
                    }
                    if (StringUtils.isNotEmpty(product.getManu())) {
                        params.put("manu", product.getManu());
                    }
                    if (StringUtils.isNotEmpty(product.getManuAddr())) {
                        params.put("manuAddr", product.getManuAddr());
                    }
                    if (StringUtils.isNotEmpty(product.getManuShortCode())) {
                        params.put("manuShortCode", product.getManuShortCode());
                    }
                    if (StringUtils.isNotEmpty(product.getUpdatetime())) {
                        params.put("updatetime", product.getUpdatetime());
                    }
                    if (StringUtils.isNotEmpty(product.getProductStatus())) {
                        params.put("productStatus", String.valueOf(product.getProductStatus()));
                    }
                    return params;
                }

            };

            VolleyRequestQueue.getInstance().addToRequestQueue(stringRequest);
        } catch (Exception e) {

        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Rows with no goods URL ignore taps.
        if (priceAdapter != null && StringUtils.isNotEmpty(priceAdapter.getItem(position).getGoods_url())) {
            Uri goodsUri = Uri.parse(priceAdapter.getItem(position).getGoods_url().trim());
            String scheme = goodsUri.getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return;
            }
            Intent intent = new Intent();
            intent.setData(goodsUri);
            intent.setAction(Intent.ACTION_VIEW);
            // CATEGORY_BROWSABLE limits the targets to apps that accept links from a browser.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Plays the shared-element transition in reverse where the platform supports it;
        // ActivityCompat just finishes on older versions.
        ActivityCompat.finishAfterTransition(this);
    }

}
