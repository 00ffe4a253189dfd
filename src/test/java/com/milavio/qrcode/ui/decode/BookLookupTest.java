/*
 * Tests ResultISBNActivity. A fresh ISBN lookup fills the title, price and detail rows and stores
 * the response in the barcode history table; an ISBN already in that table is shown from it at
 * once, with no progress dialog and no error toast afterwards. open, text, row and cache are
 * shared from ProductLookupTest.
 */
package com.milavio.qrcode.ui.decode;

import static com.milavio.qrcode.ui.decode.ProductLookupTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.milavio.qrcode.R;
import com.milavio.qrcode.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 5: book lookup by ISBN, cached, and a cached ISBN without the network. */
@RunWith(RobolectricTestRunner.class)
public class BookLookupTest {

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
     * Flattens each detail row into "type=content;" so the whole screen can be compared as one
     * string.
     */
    private static String rows(Activity a) {
        LinearLayout content = a.findViewById(R.id.layout_isbn_content);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < content.getChildCount(); i++) {
            View r = content.getChildAt(i);
            s.append(text(r, R.id.tv_decode_isbn_type)).append('=').append(text(r, R.id.tv_decode_isbn_content)).append(';');
        }
        return s.toString();
    }

    @Test
    public void isbnShowsBookAndIsCached() throws Exception {
        Activity a = open(ResultISBNActivity.class, "9787020002207");
        // Waits for the database row, which appears only once the reply has been handled, so the
        // screen is filled by then.
        TestSupport.idleUntil(() -> row("9787020002207") != null);
        View v = a.getWindow().getDecorView();
        assertEquals("红楼梦", text(v, R.id.tv_decode_barcode_name));
        assertEquals("59.70元", text(v, R.id.tv_decode_barcode_price));
        String r = rows(a);
        // startsWith plus endsWith leave room for text between the author label and the expected
        // names, so only the end of the author value is fixed.
        assertTrue(r, r.startsWith("作者=") && r.endsWith("曹雪芹, 高鹗;装帧=平装;页数=1606;出版社=人民文学出版社;出版日期=1996-12;"
                + "内容简介=《红楼梦》是一部百科全书式的长篇小说，以宝黛爱情悲剧为主线，以四大家族的荣辱兴衰为背景。;"));
        assertTrue(row("9787020002207").getContent().contains("人民文学出版社"));
    }

    @Test
    public void cachedIsbnShowsWithoutNetwork() throws Exception {
        // Time 1L is a very early timestamp; the test expects the entry to be used anyway.
        cache("9787115428028", 1L, "{\"title\":\"缓存的书\",\"author\":[\"甲\"],\"catalog\":\"目录\"}");
        Activity a = open(ResultISBNActivity.class, "9787115428028");
        assertEquals("缓存的书", text(a.getWindow().getDecorView(), R.id.tv_decode_barcode_name));
        // The cached JSON has no price, so the no-price string is shown.
        assertEquals(a.getString(R.string.barcode_no_price), text(a.getWindow().getDecorView(), R.id.tv_decode_barcode_price));
        // Only fields present in the cached JSON produce rows, here author and catalog, in that
        // order.
        assertEquals("作者=甲;内容目录=目录;", rows(a));
        // Showing cached data opens no progress dialog.
        assertNull(ShadowDialog.getLatestDialog());
        Thread.sleep(500);
        // The sleep gives any late network reply time to arrive; a single idle then runs its
        // callback, and no error toast may follow.
        TestSupport.idleUntil(() -> true);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
