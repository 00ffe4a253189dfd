/*
 * Base for the decode result screens. onCreate reads the decoded text from the "result" extra into
 * a public field, so subclasses can use it after calling super.onCreate. The menu offers a share
 * action fed by getDefaultIntent. A QR item passes the result as the "String" extra to
 * EncodeResultActivity, which renders it as a QR code.
 */
package com.milavio.qrcode.ui.decode;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;

import com.milavio.qrcode.R;
import com.milavio.qrcode.ui.base.CommonBaseActivity;
import com.milavio.qrcode.ui.encode.EncodeResultActivity;

public class DecodeBaseActivity extends CommonBaseActivity {
    public String result;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the launching intent carries no "result" extra.
        result = getIntent().getStringExtra("result");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.decode_base, menu);

        ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(
                menu.findItem(R.id.action_shares));

        // The share intent is built once, when the menu is created.
        shareActionProvider.setShareIntent(getDefaultIntent());
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_qrcode) {
            // Writes to the inherited intent, which the base startActivity overload is expected to
            // send.
            intent.putExtra("String", result);
            this.startActivity(EncodeResultActivity.class);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
