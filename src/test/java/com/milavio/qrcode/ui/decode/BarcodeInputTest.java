/*
 * Drives BarcodeInputActivity as a user would: type a code, press submit, run the main looper, and
 * read which activity was started. A product code opens ResultBarcodeActivity and a book code
 * ResultISBNActivity, each with the code under "code"; an empty field, a wrong check digit or a
 * letter each show a toast and start nothing.
 */
package com.milavio.qrcode.ui.decode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.milavio.qrcode.R;
import com.milavio.qrcode.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 6: manual barcode entry routes valid codes and refuses bad ones. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeInputTest {
    /**
     * Built on the first submit and reused, so one test can submit several codes in a row.
     */
    private BarcodeInputActivity a;

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    private Intent submit(String code) {
        if (a == null) {
            a = Robolectric.buildActivity(BarcodeInputActivity.class, new Intent()).setup().get();
        }
        ((EditText) a.findViewById(R.id.et_encode_barcode)).setText(code);
        a.findViewById(R.id.btn_encode_submit).performClick();
        // Idling the looper runs work the click posted before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns and gives null when nothing
        // started, so each submit sees only its own result.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void validCodesOpenProductOrBookScreen() {
        // A valid EAN-13: the weighted sum of its first twelve digits is 124, giving check digit
        // 6.
        Intent product = submit("6921168509256");
        assertEquals(ResultBarcodeActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("6921168509256", product.getStringExtra("code"));
        Intent book = submit("9787111213826");
        assertEquals(ResultISBNActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("9787111213826", book.getStringExtra("code"));
    }

    @Test
    public void emptyWrongAndNonDigitCodesAreRefused() {
        assertNull(submit(""));
        assertEquals("条形码不能为空", ShadowToast.getTextOfLatestToast());
        // The first differs from the valid product code only in the check digit; the second has a
        // letter in place of a digit.
        for (String bad : new String[]{"6921168509255", "978711121382A"}) {
            // Reset so the assertion reads this round's toast, not the previous one.
            ShadowToast.reset();
            assertNull(submit(bad));
            assertEquals("条形码格式有误，请检查后重新输入", ShadowToast.getTextOfLatestToast());
        }
    }
}
