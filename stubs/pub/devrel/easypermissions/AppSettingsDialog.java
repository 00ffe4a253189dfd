package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/**
 * Stand-in for EasyPermissions' AppSettingsDialog, which the Maven registry does not serve:
 * a dialog with the rationale whose positive button opens the app's details page in Settings.
 */
public class AppSettingsDialog {

    private final AlertDialog dialog;

    private AppSettingsDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {

        private final Activity activity;
        private int rationale;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setRationale(int resId) {
            rationale = resId;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(new AlertDialog.Builder(activity)
                    .setTitle("需要权限")
                    .setMessage(rationale)
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        // Settings is started without a request code, so the activity gets no
                        // onActivityResult when the user returns, unlike EasyPermissions, which
                        // opens it for a result.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 打开本应用的详情页，用户在那里开启权限
                            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null)));
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create());
        }
    }
}
