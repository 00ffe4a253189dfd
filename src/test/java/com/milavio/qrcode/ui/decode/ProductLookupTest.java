/*
 * Tests ResultBarcodeActivity and provides helpers that BookLookupTest reuses: open builds a
 * screen with the "code" extra, text reads a TextView, row and cache read and seed the barcode
 * history table. The tests cover a fresh lookup that fills details and seller prices, caches the
 * response and opens a seller page on click, plus the barcode upload POST; a cached product shown
 * at once while prices are fetched again; and unknown codes on both result screens giving a toast
 * and no cached row.
 */
package com.milavio.qrcode.ui.decode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.milavio.qrcode.R;
import com.milavio.qrcode.TestSupport;
import com.milavio.qrcode.bean.BarcodeHistory;
import com.milavio.qrcode.db.BarcodeHistoryDBManger;
import com.milavio.qrcode.network.VolleyRequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 4: product lookup, sellers' prices, cache and the seller's page. */
@RunWith(RobolectricTestRunner.class)
public class ProductLookupTest {

    @Before
    public void setUp() throws Exception {
        // WebServices.start() runs before each test.
        standin.WebServices.start();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * Both result screens read the code from the "code" extra.
     */
    static Activity open(Class<? extends Activity> cls, String code) {
        return Robolectric.buildActivity(cls, new Intent().putExtra("code", code)).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Only the barcode is set before queryForSameId, so the barcode is the lookup key; null means
     * no row.
     */
    public static BarcodeHistory row(String code) {
        BarcodeHistory h = new BarcodeHistory();
        h.setBarcode(code);
        return BarcodeHistoryDBManger.getManager().queryForSameId(h);
    }

    /**
     * createOrUpdate, so seeding the same code twice overwrites rather than failing.
     */
    public static void cache(String code, long time, String content) {
        BarcodeHistory h = new BarcodeHistory();
        h.setBarcode(code);
        h.setTime(time);
        h.setContent(content);
        BarcodeHistoryDBManger.getManager().createOrUpdate(h);
    }

    private static View price(ListView lv, int i) {
        // Asks the adapter for a new row view with no view to reuse, so any position can be
        // inspected whether or not the list has laid it out.
        return lv.getAdapter().getView(i, null, lv);
    }

    @Test
    public void productShowsDetailsAndPricesIsCachedAndPriceOpensSeller() throws Exception {
        Activity a = open(ResultBarcodeActivity.class, "6921168509256");
        ListView lv = a.findViewById(R.id.lv_mall_price);
        // Waits until both hold: three prices in the list and the product name filled.
        TestSupport.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3
                && text(a.getWindow().getDecorView(), R.id.tv_decode_barcode_name).startsWith("农夫山泉"));
        View v = a.getWindow().getDecorView();
        assertEquals("农夫山泉 饮用天然水 550ml", text(v, R.id.tv_decode_barcode_name));
        assertEquals("2.00", text(v, R.id.tv_decode_barcode_price));
        assertEquals("550ml", text(v, R.id.tv_decode_barcode_specification));
        assertEquals("农夫山泉股份有限公司", text(v, R.id.tv_decode_barcode_manu));
        assertEquals("浙江省杭州市西湖区葛衙庄181号", text(v, R.id.tv_decode_barcode_manuAddr));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_mall_price).getVisibility());
        assertEquals("¥1.90", text(price(lv, 0), R.id.tv_price));
        View noLogo = price(lv, 1);
        assertEquals("天猫超市", text(noLogo, R.id.tv_mall_name));
        // The second seller has no logo, so its logo view is GONE rather than empty.
        assertEquals(View.GONE, noLogo.findViewById(R.id.iv_logo).getVisibility());
        assertTrue(row("6921168509256").getContent().contains("农夫山泉 饮用天然水 550ml"));

        // Position and id 2 pick the third seller; its click must start a browser view of that
        // seller's URL.
        lv.performItemClick(price(lv, 2), 2, 2);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://item.yhd.com/item/3047612", next.getDataString());

        // getRequestQueue is not public, so it is reached through ReflectionHelpers to add a
        // listener before the upload starts.
        RequestQueue queue = ReflectionHelpers.callInstanceMethod(VolleyRequestQueue.getInstance(), "getRequestQueue");
        List<Request<?>> uploads = new CopyOnWriteArrayList<>();
        queue.addRequestFinishedListener(r -> {
            // Filters on the URL so lookup and price requests finishing at the same time are
            // ignored.
            if (r.getUrl().contains("addBarcode")) {
                uploads.add(r);
            }
        });
        ((ResultBarcodeActivity) a).addBarcode();
        TestSupport.idleUntil(() -> !uploads.isEmpty());
        Request<?> upload = uploads.get(0);
        assertEquals(Request.Method.POST, upload.getMethod());
        // The POST body is form-encoded and must carry the scanned code as barcode.
        assertTrue(new String(upload.getBody(), "UTF-8").contains("barcode=6921168509256"));
    }

    @Test
    public void cachedProductShownFromDatabaseWhilePricesAskedAgain() throws Exception {
        String cached = "{\"name\":\"缓存的商品\",\"barcode\":\"6901028075831\"}";
        // Seeded before the screen opens, so onCreate finds it and shows it at once.
        cache("6901028075831", 1L, cached);
        Activity a = open(ResultBarcodeActivity.class, "6901028075831");
        View v = a.getWindow().getDecorView();
        assertEquals("缓存的商品", text(v, R.id.tv_decode_barcode_name));
        // The cached JSON has no price or specification, so the no-price text shows and the notice
        // and specification sections are GONE.
        assertEquals(a.getString(R.string.barcode_no_price), text(v, R.id.tv_decode_barcode_price));
        assertEquals(View.GONE, a.findViewById(R.id.tv_decode_barcode_price_notice).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_decode_barcode_specification).getVisibility());
        ListView lv = a.findViewById(R.id.lv_mall_price);
        // Prices are still fetched though the product came from the table; one seller comes back.
        TestSupport.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        assertEquals("¥11.00", text(price(lv, 0), R.id.tv_price));
        // The cached row must stay exactly as seeded after the price refresh.
        assertEquals(cached, row("6901028075831").getContent());
    }

    @Test
    public void unknownCodesAreToldAndNotCached() throws Exception {
        // A product code the lookup does not know gives a toast and writes no row.
        open(ResultBarcodeActivity.class, "6900000000001");
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有查到相关信息", ShadowToast.getTextOfLatestToast());
        assertNull(row("6900000000001"));

        ShadowToast.reset();
        // Not seeded here, so the ISBN screen goes to the network, fails, and also writes no row.
        open(ResultISBNActivity.class, "9787115428028");
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("查询失败", ShadowToast.getTextOfLatestToast());
        assertNull(row("9787115428028"));
    }
}
