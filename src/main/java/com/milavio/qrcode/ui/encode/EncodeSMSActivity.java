/*
 * Builds an SMS QR payload from a recipient number and message text and hands it to
 * EncodeResultActivity. onClick routes the three buttons: reset clears both fields, submit
 * validates and encodes, and the choose button fills the number from the system contact picker.
 * Picking a contact first needs READ_CONTACTS; without it a permission request is made, and
 * onRequestPermissionsResult opens the picker once the permission is granted. The picker result
 * comes back in onActivityResult, which resolves the contact's numbers through ContactUtils and
 * either fills the phone field directly or lets the user pick one in a dialog.
 */
package com.milavio.qrcode.ui.encode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.milavio.qrcode.R;
import com.milavio.qrcode.bean.Contact;
import com.milavio.qrcode.ui.dialog.DialogContactPhone;
import com.milavio.qrcode.util.ContactUtils;

/**
 * @ClassName: EncodeSMSActivity
 * @Description:短信二维码生成
 */

public class EncodeSMSActivity extends EncodeBaseActivity implements View.OnClickListener {

    /**
     * Used as the request code both in onRequestPermissionsResult and for the contact picker in
     * pickContact, so both requests share the same number.
     */
    private static final int REQUEST_CODE_ASK_CONTACTS_PERMISSIONS = 1;
    private EditText etPhone, etSms;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encode_sms);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_encode_submit).setOnClickListener(this);
        findViewById(R.id.btn_encode_reset).setOnClickListener(this);
        etPhone = (EditText) findViewById(R.id.et_encode_phone);
        etSms = (EditText) findViewById(R.id.et_encode_sms);
        findViewById(R.id.btn_encode_choose).setOnClickListener(this);
    }

    /**
     * 重置输入框
     *
     * @return void
     */
    private void reset() {
        etPhone.setText("");
        etSms.setText("");
    }

    /**
     * 生成
     *
     * @return void
     */
    private void submit() {
        // Each check returns early when checkEditIsNull reports the field empty, so the phone is
        // checked before the message and nothing is launched when either check fails.
        if (checkEditIsNull(etPhone, "收信人手机号码不能为空")) {
            return;
        }
        if (checkEditIsNull(etSms, "短信内容不能为空")) {
            return;
        }
        // Both values are trimmed and joined as smsto:<number>:<message>; for phone " 5551234" and
        // text "hello " the payload is "smsto:5551234:hello".
        StringBuilder sb = new StringBuilder();
        sb.append("smsto:");
        sb.append(etPhone.getText().toString().trim());
        sb.append(":");
        sb.append(etSms.getText().toString().trim());
        // The payload travels under the "String" extra of the inherited intent, which must be
        // filled before EncodeResultActivity is started.
        intent.putExtra("String", sb.toString());
        startActivity(EncodeResultActivity.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_encode_reset:
                reset();
                break;
            case R.id.btn_encode_submit:
                submit();
                break;
            case R.id.btn_encode_choose:
                // With the permission already granted the picker opens at once; otherwise opening
                // it waits until onRequestPermissionsResult reports the outcome.
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    // 有读取联系人的权限
                    pickContact();
                } else {
                    String[] perms = {Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS};
                    ActivityCompat.requestPermissions(activity,
                            perms, REQUEST_CODE_ASK_CONTACTS_PERMISSIONS);
                }
                break;

            default:
                break;
        }
    }
    @Override
    @SuppressWarnings("deprecation")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick is handled; a cancelled picker or a missing data Intent leaves
        // the phone field unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null)
                return;
            Uri contactData = data.getData();
            Cursor cursor = this.managedQuery(contactData, null, null, null, null);
            // The picked contact URI yields a single row, so the cursor is placed on it before
            // ContactUtils reads it.
            cursor.moveToFirst();
            // 创建 ContactUtils 对象
            final ContactUtils contactUtils = new ContactUtils();
            // 根据 查询到的Cursor，获取该联系人的数据封装到Contact对象中
            final Contact contact = contactUtils.getContactPhoneNumber(getApplicationContext(),
                    cursor);
            // Several numbers open a chooser, exactly one is filled in directly, and a contact
            // with no number changes nothing.
            if (contact.getPhoneNumberSize() > 1) {
                final DialogContactPhone dialog = new DialogContactPhone(this);
                dialog.show(contact.getPhoneNumber(), new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        dialog.cancel();
                        // Each number entry is a map whose "PhoneNum" value is the number; the
                        // caret is then moved to the end of the inserted text.
                        etPhone.setText(contact.getPhoneNumber().get(position).get("PhoneNum"));
                        etPhone.setSelection(contact.getPhoneNumber().get(position).get("PhoneNum")
                                .length());
                    }

                });
            } else if (contact.getPhoneNumberSize() == 1) {
                etPhone.setText(contact.getPhoneNumber().get(0).get("PhoneNum"));
                etPhone.setSelection(contact.getPhoneNumber().get(0).get("PhoneNum").length());
            }
        }
    }

    /**
     * 打开联系人
     */
    private void pickContact() {
        Intent pickContacts = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(pickContacts, REQUEST_CODE_ASK_CONTACTS_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_CONTACTS_PERMISSIONS: {
                // Only grantResults[0], the READ_CONTACTS result because it is first in the
                // requested array, decides whether the picker opens; an empty array, as after a
                // cancelled request, counts as denied and shows a toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                } else {
                    showToask(etSms, R.string.permission_contacts_denied);
                }
                break;
            }
        }
    }
}
