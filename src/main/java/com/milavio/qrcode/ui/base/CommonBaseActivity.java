/*
 * Base class for the app's screens. onCreate registers a weak reference to the activity with the
 * application, and onDestroy removes that same reference, so subclasses must call through to both.
 * It enables the up arrow, which finishes the screen, and adds a share menu whose intent
 * recommends the app. Helpers cover typed view lookup, launching through one reused intent,
 * toasts, a shake animation and a lazily built progress dialog. Permission results are forwarded
 * to EasyPermissions, and its callbacks are left empty for subclasses to override.
 */
package com.milavio.qrcode.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.milavio.qrcode.R;
import com.milavio.qrcode.app.iQrCodeApplication;
import com.milavio.qrcode.view.CustomProgressDialog;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 所有界面的基类：返回箭头、公共的intent、提示、抖动动画、进度框、分享和权限回调
 */
public class CommonBaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    public Activity activity;
    /** 公共的intent，startActivity(Class)发送它，调用前先放入extra */
    public Intent intent = new Intent();
    public ActionBar actionBar;
    private CustomProgressDialog progressDialog;
    /**
     * Kept so that onDestroy removes exactly the object that onCreate registered.
     */
    private WeakReference<Activity> reference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        reference = new WeakReference<Activity>(this);
        iQrCodeApplication.getInstance().addActivity(reference);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        iQrCodeApplication.getInstance().removeActivity(reference);
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T find(int id) {
        // The cast is unchecked, so a mismatched type throws at the caller's assignment, and an id
        // missing from the layout gives null.
        return (T) findViewById(id);
    }

    public void startActivity(Class<?> cls) {
        // Only the target class changes, so any earlier extras and flags are still on the intent.
        intent.setClass(this, cls);
        startActivity(intent);
    }

    public void showToask(View view, String msg) {
        showToask(view, msg, Toast.LENGTH_SHORT);
    }

    /**
     * The view argument is not used, and the toast always uses this activity as its context.
     */
    public void showToask(View view, String msg, int duration) {
        Toast.makeText(this, msg, duration).show();
    }

    public void showToask(View view, int resId) {
        showToask(view, getString(resId));
    }

    /** 左右抖动，提示输入有误 */
    public void showShakeAnim(View view) {
        // The animation goes out to 10 px, and CycleInterpolator(5) makes it swing between -10 and
        // +10 px five times over 500 ms.
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setDuration(500);
        shake.setInterpolator(new CycleInterpolator(5));
        view.startAnimation(shake);
    }

    public void showProgressDialog(String msg, boolean cancelable) {
        // Created once and reused, so later calls only update the message and the cancelable
        // setting.
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(this);
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        // Does nothing if no dialog was ever created or if it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** 分享的intent，默认推荐本应用 */
    public Intent getDefaultIntent() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "推荐一款好用的应用：" + getString(R.string.app_name)
                + " market://details?id=" + getPackageName());
        return share;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_base, menu);
        // The share item's provider receives getDefaultIntent(), so a subclass that overrides that
        // method changes what is shared.
        ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(
                menu.findItem(R.id.action_shares));
        shareActionProvider.setShareIntent(getDefaultIntent());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and only finishes this
        // screen, without navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the results lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Empty by default; screens that request permissions override these callbacks.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }
}
