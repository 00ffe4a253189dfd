/*
 * Sets the watermark through the real settings screen and checks its effect on QR encoding. Text
 * typed into the preference is stored cut to its first 20 characters. The next encoded image must
 * carry a band below the square code with non-white pixels in it. Native graphics mode makes the
 * bitmap hold real drawn pixels for that check.
 */
package com.milavio.qrcode.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.milavio.qrcode.R;
import com.milavio.qrcode.TestSupport;
import com.milavio.qrcode.ui.encode.EncodeResultActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Job 11 with job 9: the watermark typed in Settings is cut to 20 characters and drawn under new QR codes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkSettingTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void watermarkTypedInSettingsIsCutTo20AndDrawnUnderTheNextQrCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
        PrefsFragement prefs = (PrefsFragement) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = prefs.getView().findViewById(android.R.id.list);
        // Row 0 is expected to be the watermark preference, since the test types into that
        // preference's EditText in the dialog this click opens.
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditTextPreference) prefs.findPreference("watermark")).getEditText().setText("0123456789ABCDEFGHIJKLMNOPQRST");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 30 characters are typed and 20 are stored, so the cut happens before the value is saved.
        assertEquals("0123456789ABCDEFGHIJ", PreferenceManager.getDefaultSharedPreferences(app).getString("watermark", null));

        Intent encode = new Intent(app, EncodeResultActivity.class).putExtra("String", "hello");
        ImageView icon = Robolectric.buildActivity(EncodeResultActivity.class, encode).setup().get().findViewById(R.id.imageView1);
        TestSupport.idleUntil(() -> icon.getDrawable() != null);
        Bitmap image = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        int w = image.getWidth();
        // The code is taken to be a w×w square at the top, so the rows below it belong to the
        // band. For a 600×640 image, band is 40.
        int band = image.getHeight() - w;
        assertTrue("no band under the square code", band > 0);
        int[] pixels = new int[w * band];
        // Reads only the band: stride and width w, starting at x 0 and y w, band rows high. Any
        // non-white pixel there must come from the drawn watermark.
        image.getPixels(pixels, 0, w, 0, w, w, band);
        assertTrue("no text under the code", Arrays.stream(pixels).anyMatch(p -> p != Color.WHITE));
    }
}
