/*
 * Checks the More screen under Robolectric: the version shown, and which activity or dialog each
 * button opens. It also checks the recommendation text, which both the recommend button and the
 * share menu send, and the toast shown when no market app can open the praise link. setUp builds a
 * fresh MoreActivity before each test, and tearDown resets shared singletons afterwards.
 */
package com.milavio.qrcode.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ShareActionProvider;
import android.widget.TextView;

import com.milavio.qrcode.R;
import com.milavio.qrcode.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.fakes.RoboSubMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 11: the More screen and what its buttons and share menu open. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    /**
     * Market link for the app's own package. The recommendation text must contain it, and the
     * praise button must open it.
     */
    private static final String MARKET = "market://details?id=com.milavio.qrcode";
    private Application app;
    private MoreActivity more;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        more = Robolectric.buildActivity(MoreActivity.class, new Intent(app, MoreActivity.class)).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * Clicks the view and idles the main looper so that work posted by the click runs. It then
     * takes the next started activity from the shadow's queue, which gives null when the click
     * started none.
     */
    private Intent click(int id) {
        more.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(more).getNextStartedActivity();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private void assertRecommends(Intent share) {
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // Passing the text as the failure message shows the actual share text when either the app
        // name or the market link is missing.
        assertTrue(text, text.contains(more.getString(R.string.app_name)) && text.contains(MARKET));
    }

    @Test
    public void moreShowsVersionAndOpensHelpSettingsAboutRecommendAndMarket() {
        assertEquals("1.0", text(more.findViewById(R.id.tv_verson_name)));

        Intent help = click(R.id.btn_setting_help);
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertEquals(more.getString(R.string.help_text), text(helpScreen.findViewById(R.id.tv_help)));

        Intent setting = click(R.id.btn_setting_setting);
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, setting).setup().get();
        assertTrue(settings.getFragmentManager().findFragmentById(android.R.id.content) instanceof PrefsFragement);

        // About us starts no activity; it only shows a dialog whose message is the about_us
        // string.
        assertNull(click(R.id.btn_setting_about_us));
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals(more.getString(R.string.about_us), text(about.findViewById(android.R.id.message)));

        assertRecommends(click(R.id.btn_setting_recommend));

        Intent market = click(R.id.btn_setting_praise);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse(MARKET), market.getData());
    }

    @Test
    public void praiseWithoutAMarketAppShowsToast() {
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that no installed activity resolves, as with the market link here. The screen must
        // therefore catch it and show the toast instead of starting anything.
        shadowOf(app).checkActivities(true);
        assertNull(click(R.id.btn_setting_praise));
        assertEquals("抱歉，您还未安装相应的应用市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareMenuHandsTheRecommendationToTheChosenApp() throws Exception {
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Share");
        // Registers an activity that accepts ACTION_SEND for text/plain in the default category,
        // so the share provider has a target to list.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, filter);

        MenuBuilder menu = new MenuBuilder(more);
        more.onCreateOptionsMenu(menu);
        ShareActionProvider provider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.action_shares));
        RoboSubMenu targets = new RoboSubMenu();
        // onPrepareSubMenu fills the sub-menu with the resolved share targets. Clicking the first
        // one, expected to be the chat activity, must start the share intent aimed at that
        // component.
        provider.onPrepareSubMenu(targets);
        ((RoboMenuItem) targets.getItem(0)).click();

        Intent share = shadowOf(more).getNextStartedActivity();
        assertEquals(chat, share.getComponent());
        assertRecommends(share);
    }
}
