/*
 * Runs under Robolectric as a JUnit method, but prints instead of asserting. It resolves the
 * launcher activity from the manifest, builds it with its Application, and prints the Application
 * and activity class names, the title, a flat listing of the view tree, and the options menu
 * titles.
 */
package com.milavio.qrcode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import standin.WebServices;

/**
 * Not a test: starts the app the way Android does at launch (run only by name, see README).
 * Resolves the manifest's MAIN/LAUNCHER activity, creates it with its Application and prints its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // WebServices.start() runs before the Application or any activity exists.
        WebServices.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent, so output follows the manifest; asSubclass
        // throws ClassCastException if the target is not an Activity.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Activity:    " + cls.getName());
        System.out.println("Title:       " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
        // The options menu is filled by calling onCreateOptionsMenu directly on a RoboMenu, so its
        // items can be listed.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu item:   " + menu.getItem(i).getTitle());
        }
    }

    /**
     * Depth-first walk: a TextView with text prints with its text, any other leaf prints its class
     * name, and a ViewGroup prints nothing itself but recurses; the indent is passed on unchanged,
     * so the listing is flat.
     */
    private static void print(View view, String indent) {
        // A TextView with empty text falls to the next branch and prints only its class name.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (!(view instanceof ViewGroup)) {
            System.out.println(indent + view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
