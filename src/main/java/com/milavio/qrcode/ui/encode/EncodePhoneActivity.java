/*
 * Encodes a phone number as a tel: URI for EncodeResultActivity. The number is typed, or taken
 * from a contact picked in the system contacts app once READ_CONTACTS is granted, with
 * ContactUtils reading the picked row. A contact with several numbers opens DialogContactPhone so
 * the user can choose one, and a single number is filled in directly. Spaces and hyphens are
 * stripped from picked numbers before they are filled in.
 */
package com.milavio.qrcode.ui.encode;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.milavio.qrcode.R;
import com.milavio.qrcode.bean.Contact;
import com.milavio.qrcode.ui.dialog.DialogContactPhone;
import com.milavio.qrcode.util.ContactUtils;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 电话号码
 */
public class EncodePhoneActivity extends EncodeBaseActivity implements View.OnClickListener {
    /**
     * Serves both as the permission request code and as the picker request code; onActivityResult
     * does not look at it.
     */
    private static final int REQUEST_CODE_ASK_CONTACTS_PERMISSIONS = 1;

    private EditText etPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encode_phone);

        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_encode_submit).setOnClickListener(this);
        findViewById(R.id.btn_encode_reset).setOnClickListener(this);
        etPhone = findViewById(R.id.et_encode_phone);
        findViewById(R.id.btn_encode_choose).setOnClickListener(this);
    }

    /**
     * 重置
     */
    private void reset() {
        etPhone.setText("");
    }

    /**
     * 提交
     */
    private void submit() {
        // 电话号码不能为空
        if (checkEditIsNull(etPhone, "电话不能为空")) {
            return;
        }

        // Only emptiness is checked, and trim removes just the outer whitespace, so a typed 138
        // 0013 8000 is sent as tel:138 0013 8000.
        intent.putExtra("String", "tel:" + etPhone.getText().toString().trim());
        startActivity(EncodeResultActivity.class);
    }

    /**
     * Description: 返回按钮的点击事件，关闭当前页面
     *
     * @param item 选中项
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the page, then super still runs and its result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_encode_submit:
                submit();
                break;
            case R.id.btn_encode_reset:
                reset();
                break;
            case R.id.btn_encode_choose: // 从通讯录中获取电话号码
                // Without READ_CONTACTS the picker is opened later by onPermissionsGranted.
                if (EasyPermissions.hasPermissions(activity, Manifest.permission.READ_CONTACTS)) {
                    pickContact();
                } else {
                    // 无权限，请求一个读取通讯录的权限
                    EasyPermissions.requestPermissions(activity, "读取通讯录联系人需要有通讯录权限",
                            REQUEST_CODE_ASK_CONTACTS_PERMISSIONS, Manifest.permission.READ_CONTACTS);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Only resultCode is checked; a cancelled pick or a null result intent leaves the field
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (intent == null) {
                return;
            }
            // The picked URI is queried and the cursor moved to its first row, which
            // getContactPhoneNumber then reads.
            Cursor cursor = managedQuery(intent.getData(), null, null, null, null);
            cursor.moveToFirst();    //游标移动到第一项
            ContactUtils contactUtils = new ContactUtils();
            Contact contactPhoneNumber = contactUtils.getContactPhoneNumber(getApplicationContext(), cursor);
            // With several numbers the user chooses one in a dialog; with none, nothing changes.
            if (contactPhoneNumber.getPhoneNumberSize() > 1) {
                // 有多个电话号码
                DialogContactPhone dialog = new DialogContactPhone(this);
                dialog.show(contactPhoneNumber.getPhoneNumber(), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                        // The dialog is closed before filling. position indexes the same list the
                        // dialog shows, and spaces and hyphens are removed, so 138-0013 8000
                        // becomes 13800138000.
                        dialog.cancel();
                        String s = contactPhoneNumber.getPhoneNumber().get(position).get("PhoneNum").replace(" ", "").replace("-", "");
                        etPhone.setText(s);
                        etPhone.setSelection(s.length());
                    }
                });
            } else if (contactPhoneNumber.getPhoneNumberSize() == 1) {
                String s = contactPhoneNumber.getPhoneNumber().get(0).get("PhoneNum").replace(" ", "").replace("-", "");
                etPhone.setText(s);
                etPhone.setSelection(s.length());
            }
        }
    }


    /**
     * 跳转到手机通讯录，并选择一个联系人
     */
    private void pickContact() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                REQUEST_CODE_ASK_CONTACTS_PERMISSIONS);
    }

    /**
     * 权限授予
     */
    @Override
    public void onPermissionsGranted(final int requestCode, final List<String> perms) {
        // requestCode is not checked, since READ_CONTACTS is the only permission requested here.
        pickContact();
    }

    @Override
    public void onPermissionsDenied(final int requestCode, final List<String> perms) {
        // The settings dialog appears only after a permanent denial, when the system will no
        // longer show its own prompt.
        if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale(R.string.rationale_read_contacts_ask_again)
                    .build().show();
        }
    }
}
