/*
 * Checks the encode side: input forms, the QR result screen, and the EAN-13 barcode screen. open
 * starts EncodeMainActivity, clicks a button and builds the activity it started; submit clicks
 * encode and returns the String extra handed to the next screen, or null when the form refused.
 * Generated images are taken from imageView1 by polling for a new bitmap, then decoded back with
 * ZXing so the content is checked, not the pixels alone. Provider is a fake ContentProvider
 * registered under the contacts or media authority. It serves fixed rows and shares the static
 * logoPath with the tests. Native graphics mode gives bitmaps real pixels to read.
 */
package com.milavio.qrcode.ui.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.milavio.qrcode.R;
import com.milavio.qrcode.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

/** Jobs 8-10: forms build their strings; the QR result screen draws, decorates, saves, shares; EAN-13 barcodes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenerateCodesTest {
    /**
     * Mixing non-ASCII characters, punctuation and digits makes each round trip check character
     * encoding as well as content.
     */
    private static final String TEXT = "你好, milavio 42";
    /**
     * Static because Robolectric creates the Provider instance itself; each logo test sets this
     * before the provider is queried.
     */
    private static String logoPath;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    private static Activity open(int button, Class<? extends Activity> cls) {
        EncodeMainActivity main = Robolectric.buildActivity(EncodeMainActivity.class).setup().get();
        main.findViewById(button).performClick();
        // Builds the target from the intent the main screen started; if no button handler started
        // one, this fails.
        return Robolectric.buildActivity(cls, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String submit(Activity a) {
        a.findViewById(R.id.btn_encode_submit).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // Null means the form started no activity, that is, it refused the input.
        return next == null ? null : next.getStringExtra("String");
    }

    private EncodeResultActivity result(Intent intent) {
        // A null intent falls back to a result screen for TEXT.
        return Robolectric.buildActivity(EncodeResultActivity.class,
                intent != null ? intent : new Intent(app, EncodeResultActivity.class).putExtra("String", TEXT)).setup().get();
    }

    private static Bitmap image(Activity a, Bitmap old) throws Exception {
        ImageView iv = a.findViewById(R.id.imageView1);
        // old is compared by reference: pass null for the first image, or the previous bitmap to
        // wait for a redraw that sets a new Bitmap object.
        TestSupport.idleUntil(() -> iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap() != old);
        return ((BitmapDrawable) iv.getDrawable()).getBitmap();
    }

    private static Result decode(Bitmap b) throws Exception {
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        // ARGB pixels go through a luminance source and a hybrid binarizer, and MultiFormatReader
        // tries every format; it throws when no code is found.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))));
    }

    private static String read(File f) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(f))) {
            return decode(BitmapFactory.decodeStream(in)).getText();
        } catch (Exception e) {
            // Any failure, including a file not yet written, yields null, so callers can poll this
            // until it matches.
            return null;
        }
    }

    /**
     * Counts pixels exactly equal to color from row top to the bottom; blended edge pixels do not
     * match.
     */
    private static int count(Bitmap b, int top, int color) {
        int n = 0;
        for (int y = top; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                n += b.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    private static void confirm(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textFormEndsInQrImageOfExactlyItsString() throws Exception {
        Activity form = open(R.id.btn_encode_text, EncodeTextActivity.class);
        // The padding spaces must be trimmed, so the decoded text equals TEXT exactly.
        type(form, R.id.et_encode_text, "  " + TEXT + " ");
        form.findViewById(R.id.btn_encode_submit).performClick();
        Bitmap b = image(result(shadowOf(form).getNextStartedActivity()), null);
        assertEquals(TEXT, decode(b).getText());

        // TEXT is 14 characters, so 200 copies are 2800; in UTF-8 each copy is 18 bytes, 3600 in
        // all, above the 2953 bytes the largest QR code holds in byte mode.
        result(new Intent(app, EncodeResultActivity.class).putExtra("String", TEXT.repeat(200)));
        TestSupport.idleUntil(() -> "生成失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void formsBuildTheirStringsAndRefuseBadInput() {
        Activity a = open(R.id.btn_encode_url, EncodeUrlActivity.class);
        // Reset empties the field, so the next submit hits the empty-URL error set on the
        // EditText.
        a.findViewById(R.id.btn_encode_reset).performClick();
        assertNull(submit(a));
        assertEquals("网址不能为空", ((EditText) a.findViewById(R.id.et_encode_url)).getError().toString());
        type(a, R.id.et_encode_url, " http://milavio.com ");
        assertEquals("http://milavio.com", submit(a));

        a = open(R.id.btn_encode_email, EncodeEmailActivity.class);
        // An address with no dot after the @ is refused with a toast.
        type(a, R.id.et_encode_email, "me@milavio");
        assertNull(submit(a));
        assertEquals("电子邮箱格式错误", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_encode_email, "me@milavio.com");
        assertEquals("mailto:me@milavio.com", submit(a));

        a = open(R.id.btn_encode_sms, EncodeSMSActivity.class);
        type(a, R.id.et_encode_phone, "10086");
        type(a, R.id.et_encode_sms, "hi there");
        assertEquals("smsto:10086:hi there", submit(a));

        a = open(R.id.btn_encode_wifi, EncodeWifiActivity.class);
        type(a, R.id.et_encode_wifi_name, "home");
        // Seven characters are refused and eight accepted, matching the WPA passphrase minimum of
        // 8.
        type(a, R.id.et_encode_wifi_password, "1234567");
        assertNull(submit(a));
        assertEquals("无线密码格式错误", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_encode_wifi_password, "12345678");
        assertEquals("WIFI:S:home;T:WPA;P:12345678;", submit(a));
        ((Spinner) a.findViewById(R.id.sp_wifi_type)).setSelection(2);
        assertEquals("WIFI:S:home;T:nopass;", submit(a));
        // The Java literal is my;net,\ and the expected output escapes ;, and \ with a backslash
        // each.
        type(a, R.id.et_encode_wifi_name, "my;net,\\");
        assertEquals("WIFI:S:my\\;net\\,\\\\;T:nopass;", submit(a));

        a = open(R.id.btn_encode_card, EncodeCardActivity.class);
        type(a, R.id.et_encode_name, "Li");
        type(a, R.id.et_encode_phone, "1");
        // Two clicks add the phone_1 and phone_2 fields, and each filled field becomes another TEL
        // entry.
        a.findViewById(R.id.iv_add_contact_phone).performClick();
        a.findViewById(R.id.iv_add_contact_phone).performClick();
        type(a, R.id.et_encode_phone_1, "2");
        type(a, R.id.et_encode_phone_2, "3");
        // A QQ number with a leading zero is refused, while 12345 passes.
        type(a, R.id.et_encode_qq, "0123");
        type(a, R.id.et_encode_wechat, "wx_abc");
        type(a, R.id.et_encode_note, "hi");
        type(a, R.id.et_encode_url, "http://m.com");
        assertNull(submit(a));
        assertEquals("QQ号格式有误", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_encode_qq, "12345");
        // QQ and WeChat are folded into NOTE ahead of the note text.
        assertEquals("MECARD:N:Li;TEL:1;TEL:2;TEL:3;NOTE:QQ:12345,WECHAT:wx_abc,hi;URL:http://m.com;", submit(a));
        // Reset must clear the extra fields too, so the card holds only N and TEL.
        a.findViewById(R.id.btn_encode_reset).performClick();
        type(a, R.id.et_encode_name, "Wang");
        type(a, R.id.et_encode_phone, "9");
        assertEquals("MECARD:N:Wang;TEL:9;", submit(a));
    }

    @Test
    public void phonePicksOneOfContactsTwoNumbers() {
        Robolectric.setupContentProvider(Provider.class, "com.android.contacts");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity a = open(R.id.btn_encode_phone, EncodePhoneActivity.class);
        a.findViewById(R.id.btn_encode_choose).performClick();
        // The returned contact id 7 matches the _ID row Provider serves for contact queries.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "7")));
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(R.id.lv_contact_phone);
        assertEquals(2, list.getCount());
        assertEquals("138 0000-1111", ((Map<?, ?>) list.getItemAtPosition(0)).get("PhoneNum"));
        list.performItemClick(null, 1, 1);
        // Item 1 is 010-8888 6666; spaces and dashes are stripped, giving tel:01088886666.
        assertEquals("tel:01088886666", submit(a));
    }

    @Test
    public void watermarkFromDialogAndFromSettingGoesUnderTheCode() throws Exception {
        EncodeResultActivity a = result(null);
        Bitmap plain = image(a, null);
        a.findViewById(R.id.btn_water_mark).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_water_marker)).setText("milavio");
        confirm(d);
        Bitmap marked = image(a, plain);
        // Pixel count of the strip added below the plain code; more than 20 non-white pixels there
        // shows text was drawn in it.
        int band = (marked.getHeight() - plain.getHeight()) * marked.getWidth();
        assertTrue(band - count(marked, plain.getHeight(), Color.WHITE) > 20);
        assertEquals(TEXT, decode(marked).getText());

        // With the watermark preference set, a fresh screen adds the same strip without the
        // dialog.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("watermark", "milavio").commit();
        Bitmap byDefault = image(result(null), null);
        assertEquals(marked.getHeight(), byDefault.getHeight());
        assertEquals(TEXT, decode(byDefault).getText());
    }

    @Test
    public void colourPickedInPickerPaintsTheCode() throws Exception {
        EncodeResultActivity a = result(null);
        Bitmap plain = image(a, null);
        a.findViewById(R.id.btn_encode_fg_color).performClick();
        // Confirming the first dialog opens the colour picker; its first swatch is expected to
        // paint 0xFFFF0000.
        confirm(ShadowDialog.getLatestDialog());
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup custom = picker.findViewById(android.support.v7.appcompat.R.id.custom);
        ((GridLayout) custom.getChildAt(0)).getChildAt(0).performClick();
        confirm(picker);
        Bitmap red = image(a, plain);
        assertTrue(count(red, 0, 0xFFFF0000) > 1000);
        // No pure black pixel may remain, so every module was repainted.
        assertEquals(0, count(red, 0, Color.BLACK));
        assertEquals(TEXT, decode(red).getText());
    }

    @Test
    public void logoFromGalleryGoesInTheMiddle() throws Exception {
        File logo = new File(app.getCacheDir(), "logo.png");
        Bitmap blue = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(logo)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Provider returns this path for the media query, so the picked image resolves to the blue
        // PNG.
        logoPath = logo.getPath();
        Robolectric.setupContentProvider(Provider.class, MediaStore.AUTHORITY);
        EncodeResultActivity a = result(null);
        Bitmap plain = image(a, null);
        // On this screen the button starts the image picker.
        a.findViewById(R.id.btn_encode_reset).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "5")));
        Bitmap withLogo = image(a, plain);
        // A blue centre pixel shows the logo is placed in the middle, and the next line shows the
        // code still decodes around it.
        assertEquals(Color.BLUE, withLogo.getPixel(withLogo.getWidth() / 2, withLogo.getHeight() / 2));
        assertEquals(TEXT, decode(withLogo).getText());

        File notAnImage = new File(app.getCacheDir(), "note.png");
        java.nio.file.Files.write(notAnImage.toPath(), "not an image".getBytes());
        // A file that BitmapFactory cannot read must end in the failure toast instead of a logo.
        logoPath = notAnImage.getPath();
        a.findViewById(R.id.btn_encode_reset).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "6")));
        TestSupport.idleUntil(() -> "生成失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void saveWritesPngIntoChosenFolder() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "QR");
        // mkdirs returns true only if the folder is new, which makes the one-file count below
        // exact.
        assertTrue(folder.mkdirs());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EncodeResultActivity a = result(null);
        image(a, null);
        a.findViewById(R.id.btn_encode_submit).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(android.R.id.list);
        int i = 0;
        // Scans the folder list for the entry QR; it runs past the end and throws if that entry is
        // absent.
        while (!"QR".equals(list.getItemAtPosition(i))) {
            i++;
        }
        list.performItemClick(null, i, i);
        confirm(d);
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved[0].getPath()));
        assertEquals(TEXT, read(saved[0]));
    }

    @Test
    public void shareIntentCarriesTheImage() throws Exception {
        EncodeResultActivity a = result(null);
        image(a, null);
        File tmp = new File(app.getExternalCacheDir(), "tmp.png");
        // The share image is written in the background, so the test polls until tmp.png decodes.
        TestSupport.idleUntil(() -> TEXT.equals(read(tmp)));
        Intent share = a.getDefaultIntent();
        assertEquals("image/png", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI's path must name a readable file holding the same code.
        assertEquals(TEXT, read(new File(stream.getPath())));
    }

    @Test
    public void ean13WrongCheckRefusedValidBecomesBarcodeAndIsSaved() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        Activity a = open(R.id.btn_encode_barcode, EncodeBarcodeActivity.class);
        ImageView iv = a.findViewById(R.id.imageView1);
        // Only the third input is valid. For 690123456789 the weight-1 digits sum to 26 and the
        // weight-3 digits to 34*3 = 102, giving 128, so the check digit is (10-8)%10 = 2. The
        // trailing 1 fails, and 12 digits plus a letter fails format.
        for (String code : new String[]{"6901234567891", "69012345678a", "6901234567892"}) {
            // Checked on each pass: no image and a hidden save button mean the two refused inputs
            // drew nothing.
            assertNull(iv.getDrawable());
            assertEquals(View.GONE, a.findViewById(R.id.btn_encode_save).getVisibility());
            type(a, R.id.et_encode_barcode, code);
            a.findViewById(R.id.btn_encode_submit).performClick();
        }
        assertEquals("条形码格式错误", ShadowToast.getTextOfLatestToast());
        // Exactly two toasts, one for each refused input.
        assertEquals(2, ShadowToast.shownToastCount());
        Result read = decode(((BitmapDrawable) iv.getDrawable()).getBitmap());
        assertEquals(BarcodeFormat.EAN_13, read.getBarcodeFormat());
        assertEquals("6901234567892", read.getText());
        a.findViewById(R.id.btn_encode_save).performClick();
        confirm(ShadowDialog.getLatestDialog());
        // The barcode is saved in the storage root, named after its digits.
        File png = new File(root, "6901234567892.png");
        assertEquals("文件成功保存在" + png.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals("6901234567892", read(png));
    }

    /**
     * Answers every query with a MatrixCursor chosen by URI; projection, selection and sort order
     * are ignored.
     */
    public static class Provider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            MatrixCursor c;
            if (MediaStore.AUTHORITY.equals(uri.getAuthority())) {
                c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                c.addRow(new Object[]{logoPath});
            } else if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
                c = new MatrixCursor(new String[]{Phone.NUMBER, Phone.TYPE});
                c.addRow(new Object[]{"138 0000-1111", Phone.TYPE_MOBILE});
                c.addRow(new Object[]{"010-8888 6666", Phone.TYPE_WORK});
            } else {
                // Any other URI, such as the picked-contact lookup, gets contact 7 with a phone
                // number.
                c = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
                c.addRow(new Object[]{7, "Li", 1});
            }
            return c;
        }

        /**
         * onCreate returns true so the provider is usable; the write methods do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
