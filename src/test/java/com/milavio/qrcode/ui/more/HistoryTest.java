/*
 * Drives the history screen under Robolectric. One cache row a day old and two lookups run through
 * the barcode and ISBN result activities must be listed newest first. A tap on a row must reopen
 * the matching result activity. A long press must delete only after the dialog is confirmed, and
 * no database may be left open.
 */
package com.milavio.qrcode.ui.more;

import static com.milavio.qrcode.ui.decode.ProductLookupTest.cache;
import static com.milavio.qrcode.ui.decode.ProductLookupTest.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.milavio.qrcode.R;
import com.milavio.qrcode.TestSupport;
import com.milavio.qrcode.ui.decode.ResultBarcodeActivity;
import com.milavio.qrcode.ui.decode.ResultISBNActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Job 7: history of looked-up codes, newest first; tap reopens, confirmed long press deletes. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void setUp() throws Exception {
        standin.WebServices.start();
    }

    @After
    public void tearDown() throws Exception {
        // Resets shared singletons so that state left by one test does not reach the next.
        TestSupport.resetSingletons();
    }

    /**
     * Creates the result activity with the code as its "code" extra, then idles until row(code)
     * finds the stored cache row, so the lookup has finished before the next step.
     */
    private static void lookUp(Class<?> cls, String code) throws Exception {
        Robolectric.buildActivity(cls.asSubclass(android.app.Activity.class), new Intent().putExtra("code", code)).setup();
        TestSupport.idleUntil(() -> row(code) != null);
        // Keeps consecutive lookups apart in time so their rows cannot share a timestamp, and the
        // newest-first order stays fixed.
        Thread.sleep(5);
    }

    private static String line(ListView lv, int i) {
        View r = lv.getAdapter().getView(i, null, lv);
        // A price layout that is not VISIBLE is written as "-", so a row without a shown price
        // stands out in the expected strings.
        String price = r.findViewById(R.id.layout_barcode_price).getVisibility() == View.VISIBLE
                ? ((TextView) r.findViewById(R.id.tv_barcode_price)).getText().toString() : "-";
        return ((TextView) r.findViewById(R.id.tv_barcode_name)).getText() + " "
                + ((TextView) r.findViewById(R.id.tv_barcode_content)).getText() + " " + price;
    }

    @Test
    public void listsNewestFirstReopensAndDeletesAfterConfirming() throws Exception {
        // 86400000 ms is 24 hours, so this row sorts last and its time label must read as
        // yesterday. Its "0" price is expected to leave the price line hidden.
        cache("6900000000001", System.currentTimeMillis() - 86400000L, "{\"brandname\":\"某牌\",\"price\":\"0\"}");
        lookUp(ResultBarcodeActivity.class, "6921168509256");
        lookUp(ResultISBNActivity.class, "9787111213826");

        HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class, new Intent()).setup().get();
        ListView lv = a.findViewById(R.id.lv_history);
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("9787111213826 Java编程思想（第4版） 108.00元", line(lv, 0));
        assertEquals("6921168509256 农夫山泉 饮用天然水 550ml 2.00", line(lv, 1));
        assertEquals("6900000000001 某牌 -", line(lv, 2));
        assertEquals("昨天", ((TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_barcode_time)).getText());

        // Each tap must start the result activity that matches the row's kind, with the row's code
        // in its "code" extra.
        lv.performItemClick(null, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ResultISBNActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9787111213826", next.getStringExtra("code"));
        lv.performItemClick(null, 1, 1);
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(ResultBarcodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("6921168509256", next.getStringExtra("code"));

        // The long press only opens the dialog. The positive click, followed by a main-looper
        // idle, runs the deletion and the list refresh before the checks.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(row("6921168509256"));
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("6900000000001 某牌 -", line(lv, 1));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, openDatabases());
    }

    /** Databases still open in this process; each helper the app opens is to be closed again. */
    private static long openDatabases() {
        List<SQLiteDatabase> dbs = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
        return dbs.stream().filter(SQLiteDatabase::isOpen).count();
    }
}
