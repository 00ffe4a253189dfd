/*
 * Tests the screens that act on a decoded string passed as the "result" extra. Plain text is
 * copied to the clipboard; a URL opens the browser and may show a site-safety rating from a
 * lookup; tel, smsto and mailto strings start dial, send and mail intents; WIFI strings add
 * networks through WifiManager after asking for permissions; a MECARD fills a contact insert; and
 * the text screen's menu shares and re-encodes. The helpers open a screen and idle the looper,
 * click a view and return the next started activity, flatten the shown rows, and read the
 * clipboard.
 */
package com.milavio.qrcode.ui.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.ContactsContract.Intents.Insert;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.milavio.qrcode.R;
import com.milavio.qrcode.TestSupport;
import com.milavio.qrcode.network.VolleyRequestQueue;
import com.milavio.qrcode.ui.encode.EncodeResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Job 3: each result screen, started with ResultHandler's "result" extra, acts on it. */
@RunWith(RobolectricTestRunner.class)
public class ResultActionsTest {
    /**
     * The Wi-Fi screen must hold all four; the permission test expects exactly this list, in this
     * order, in the request.
     */
    private static final String[] WIFI_PERMS = {Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CHANGE_WIFI_STATE};

    @Before
    public void setUp() throws Exception {
        // WebServices.start() runs before each test; the URL tests wait on its answers.
        standin.WebServices.start();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    private static <T extends Activity> T open(Class<T> cls, String result) {
        // The intent names the screen explicitly and carries the raw decoded string, as
        // ResultHandler would send it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("result", result);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Idled after setup so work posted during creation has run before the test looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the click started nothing, which the SMS test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** "title=content" of each row, nested rows as "=content". */
    private static List<String> rows(ViewGroup layout) {
        // Depth-first: each row adds its own line, then the lines of rows nested in its
        // layout_decode_content; a hidden title leaves nothing before '=', so a card's second
        // phone shows as "=" and the number.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View row = layout.getChildAt(i);
            TextView title = row.findViewById(R.id.tv_decode_content_title);
            rows.add((title.getVisibility() == View.VISIBLE ? title.getText() : "") + "="
                    + ((TextView) row.findViewById(R.id.tv_decode_content)).getText());
            // Every row must hold a layout_decode_content child, or the cast and recursion fail.
            rows.addAll(rows((ViewGroup) row.findViewById(R.id.layout_decode_content)));
        }
        return rows;
    }

    private static List<String> rows(Activity activity) {
        return rows((ViewGroup) activity.findViewById(R.id.layout_decode_content));
    }

    private static String clip() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Null when the clipboard holds nothing, so assertNull(clip()) shows nothing was copied.
        return cm.hasPrimaryClip() ? cm.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    @Test
    public void plainTextIsCopiedToClipboard() {
        // Mixed Chinese and Latin text with a space must copy unchanged.
        ResultTextActivity activity = open(ResultTextActivity.class, "你好 QR");
        TextView button = activity.findViewById(R.id.btnCopy);
        // For plain text the button reads as copy; for a URL the same button opens the browser.
        assertEquals(activity.getString(R.string.copy), button.getText().toString());
        click(activity, R.id.btnCopy);
        assertEquals("你好 QR", clip());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        // Plain text never gets a rating.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_site_score).getVisibility());
    }

    @Test
    public void urlOpensBrowserShowsRatingAndCopiesOnLongPress() throws Exception {
        ResultTextActivity activity = open(ResultTextActivity.class, "http://www.baidu.com");
        // For a URL the copy button opens the browser instead of copying.
        Intent view = click(activity, R.id.btnCopy);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.baidu.com", view.getDataString());
        assertNull(clip());
        TextView score = activity.findViewById(R.id.tv_site_score);
        // The rating only becomes visible once the lookup answer is handled, so the test waits for
        // it.
        TestSupport.idleUntil(() -> score.getVisibility() == View.VISIBLE);
        assertEquals("网站安全等级： 安全", score.getText().toString());
        // Long-pressing the result text is how a URL gets copied.
        activity.findViewById(R.id.tv_decode_result).performLongClick();
        assertEquals("http://www.baidu.com", clip());
    }

    @Test
    public void unratedSiteKeepsRatingHidden() throws Exception {
        // Flags when any request finishes, so the test knows the rating lookup ended before
        // checking that the rating stayed hidden.
        AtomicBoolean done = new AtomicBoolean();
        // getRequestQueue is not public; reflection reaches it, and the listener is added before
        // the screen opens so no finish is missed.
        Method queue = VolleyRequestQueue.class.getDeclaredMethod("getRequestQueue");
        queue.setAccessible(true);
        ((RequestQueue) queue.invoke(VolleyRequestQueue.getInstance()))
                .addRequestFinishedListener(request -> done.set(true));
        ResultTextActivity activity = open(ResultTextActivity.class, "http://www.example.org/a?b=1");
        TestSupport.idleUntil(done::get);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_site_score).getVisibility());
    }

    @Test
    public void telDials() {
        ResultCallActivity activity = open(ResultCallActivity.class, "tel:10086");
        // The row shows the number without the tel: scheme, while the dial intent keeps the full
        // URI.
        assertEquals(List.of("电话=10086"), rows(activity));
        Intent dial = click(activity, R.id.btn_decode_call);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void smsIsPreparedWithBodyAndWithoutBodyDoesNothing() {
        // The number is the part between smsto: and the next colon; the rest, colon included, is
        // the body.
        ResultSMSActivity activity = open(ResultSMSActivity.class, "smsto:10086:at 9:30");
        assertEquals(List.of("收信人号码=10086", "短信内容=at 9:30"), rows(activity));
        Intent sms = click(activity, R.id.btn_decode_call);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The data URI carries only the number; the body goes in the sms_body extra.
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("at 9:30", sms.getStringExtra("sms_body"));

        // Without a body no rows are shown and the button starts nothing.
        ResultSMSActivity bare = open(ResultSMSActivity.class, "smsto:10086");
        assertTrue(rows(bare).isEmpty());
        assertNull(click(bare, R.id.btn_decode_call));
    }

    @Test
    public void mailtoOpensMailClient() {
        // The row shows the address without the mailto: scheme; the intent keeps it.
        ResultEmailActivity activity = open(ResultEmailActivity.class, "mailto:me@example.com");
        assertEquals(List.of("电子邮箱=me@example.com"), rows(activity));
        Intent mail = click(activity, R.id.btn_decode_call);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:me@example.com", mail.getDataString());
    }

    @Test
    public void wifiIsAddedAndEnabledWithPermissions() {
        // Granting the permissions first lets the click connect straight away instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WIFI_PERMS);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Fields are S for SSID, T for type and P for password, each ended by ';', with a final
        // ';' closing the string.
        ResultWifiActivity activity = open(ResultWifiActivity.class, "WIFI:S:home;T:WPA;P:12345678;;");
        assertEquals(List.of("无线名称=home", "无线类型=WPA", "无线密码=12345678"), rows(activity));
        click(activity, R.id.btn_decode_call);
        List<WifiConfiguration> nets = wifi.getConfiguredNetworks();
        // One configured network, built with the quoted SSID and passphrase that WifiConnect sets.
        assertEquals(1, nets.size());
        WifiConfiguration net = nets.get(0);
        assertEquals("\"home\"", net.SSID);
        assertEquals("\"12345678\"", net.preSharedKey);
        assertTrue(net.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        // The id passed to enableNetwork must be the one addNetwork gave this configuration.
        assertEquals(net.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        // Connect switched Wi-Fi on.
        assertTrue(wifi.isWifiEnabled());

        ResultWifiActivity cafe = open(ResultWifiActivity.class, "WIFI:S:cafe;T:nopass;;");
        // An open network shows the open label for type and the none label for password.
        assertEquals(List.of("无线名称=cafe", "无线类型=开放", "无线密码=无"), rows(cafe));
        click(cafe, R.id.btn_decode_call);
        // Index 1: the earlier network stays, since only networks with the same SSID are removed.
        net = wifi.getConfiguredNetworks().get(1);
        assertEquals("\"cafe\"", net.SSID);
        assertTrue(net.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));

        click(open(ResultWifiActivity.class, "WIFI:S:lab;T:WEP;P:0123456789;;"), R.id.btn_decode_call);
        // Ten hex digits count as a hex WEP key and are stored without quotes.
        assertEquals("0123456789", wifi.getConfiguredNetworks().get(2).wepKeys[0]);

        // A backslash escapes the next character: "my\;net" becomes my;net, and "p\:w\\" becomes
        // p:w followed by a single backslash.
        assertEquals(List.of("无线名称=my;net", "无线类型=WPA", "无线密码=p:w\\"),
                rows(open(ResultWifiActivity.class, "WIFI:S:my\\;net;T:WPA;P:p\\:w\\\\;;")));
    }

    @Test
    public void wifiAsksPermissionsThenRefusesUnknownType() {
        // WPA3 is not a type the screen handles, and no permissions are granted yet.
        ResultWifiActivity activity = open(ResultWifiActivity.class, "WIFI:S:home;T:WPA3;P:x;;");
        click(activity, R.id.btn_decode_call);
        // The click only requests the permissions, all four in order, and shows no toast yet.
        assertEquals(List.of(WIFI_PERMS), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WIFI_PERMS);
        // An int array starts at zeros, and 0 is PERMISSION_GRANTED, so every permission reads as
        // granted.
        int[] granted = new int[WIFI_PERMS.length];
        // Fed back with the request's own code so the screen continues to connect, where the
        // unknown type is rejected with a toast.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                WIFI_PERMS, granted);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无线信息错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mecardShowsRowsAndInsertsContact() {
        // Two TEL fields and a NOTE holding QQ and WECHAT pairs separated by a comma.
        ResultCardActivity activity = open(ResultCardActivity.class,
                "MECARD:N:张三;TEL:13800000000;TEL:13900000000;NOTE:QQ:12345,WECHAT:zs_wx;;");
        // The first phone row has a title and the second none; the note splits into QQ and WeChat
        // rows.
        assertEquals(List.of("姓名=张三", "电话=13800000000", "=13900000000", "QQ=12345", "微信=zs_wx"),
                rows(activity));
        Intent insert = click(activity, R.id.btn_decode_add_contact);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("vnd.android.cursor.dir/person", insert.getType());
        assertEquals("张三", insert.getStringExtra(Insert.NAME));
        assertEquals("13800000000", insert.getStringExtra(Insert.PHONE));
        assertEquals("13900000000", insert.getStringExtra(Insert.SECONDARY_PHONE));
        // With only two phones, no tertiary phone is set.
        assertFalse(insert.hasExtra(Insert.TERTIARY_PHONE));

        // ADR goes to the postal extra and a NOTE without key:value pairs goes to notes whole.
        insert = click(open(ResultCardActivity.class, "MECARD:N:李四;TEL:1;ADR:北京市海淀区;NOTE:备注;;"),
                R.id.btn_decode_add_contact);
        assertEquals("北京市海淀区", insert.getStringExtra(Insert.POSTAL));
        assertEquals("备注", insert.getStringExtra(Insert.NOTES));
    }

    /** Swaps the intent of the support ShareActionProvider's chooser model (package-private). */
    private static Intent swapShareIntent(Intent next) throws Exception {
        // ActivityChooserModel is package-private in the support library, so its methods are
        // reached by reflection; the old intent is returned so the test can read what the screen
        // set.
        Class<?> cls = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Method get = cls.getMethod("get", Context.class, String.class);
        Method getIntent = cls.getMethod("getIntent");
        Method setIntent = cls.getMethod("setIntent", Intent.class);
        for (Method m : new Method[]{get, getIntent, setIntent}) {
            m.setAccessible(true);
        }
        // The model is shared per history file; share_history.xml is the file ShareActionProvider
        // uses by default.
        Object model = get.invoke(null, RuntimeEnvironment.getApplication(), "share_history.xml");
        Intent old = (Intent) getIntent.invoke(model);
        setIntent.invoke(model, next);
        return old;
    }

    @Test
    public void menuSharesAndTurnsTextIntoQrCode() throws Exception {
        // Cleared first so the intent read after opening is the one this screen set.
        swapShareIntent(null);
        ResultTextActivity activity = open(ResultTextActivity.class, "some text");
        // Swapping again hands back the intent set while the screen built its menu.
        Intent share = swapShareIntent(null);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must contain the app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));

        // The QR item must return true and open EncodeResultActivity with the text under the
        // "String" extra.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_qrcode)));
        Intent qr = shadowOf(activity).getNextStartedActivity();
        assertEquals(EncodeResultActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("some text", qr.getStringExtra("String"));
        // The home (up) item finishes the screen.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
    }
}
