/*
 * Builds a MECARD contact string from a form and passes it to EncodeResultActivity under the
 * intent extra "String". Name and phone are required. Up to two extra phone rows are shown or
 * hidden with the add and remove icons, and the other fields (address, company, job, QQ, WeChat,
 * email, URL, note) are optional. The form can be filled from a contact picked in the system
 * contacts app, which first needs READ_CONTACTS. ContactUtils reads the picked row and setData
 * copies it into the fields. submit reads which extra phone rows are visible, so the rows on
 * screen decide which extra numbers are encoded.
 */
package com.milavio.qrcode.ui.encode;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.milavio.qrcode.R;
import com.milavio.qrcode.bean.Contact;
import com.milavio.qrcode.util.ContactUtils;
import com.milavio.qrcode.util.StringUtils;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 联系人名片
 */
public class EncodeCardActivity extends EncodeBaseActivity implements View.OnClickListener {
    /**
     * Serves both as the permission request code and as the contact picker request code;
     * onActivityResult never checks which request came back.
     */
    private static final int REQUEST_CODE_ASK_CONTACTS_PERMISSIONS = 1;

    private EditText etName;
    private EditText etPhone;
    /**
     * The extra phone fields sit inside layoutPhone1 and layoutPhone2, and their text is encoded
     * only while the matching row is visible.
     */
    private EditText etPhone1; // 额外的电话
    private EditText etPhone2; // 额外的电话
    private EditText etQQ;
    private EditText etWechat;
    private EditText etEmail;
    private EditText etUrl;
    private EditText etAddress;
    private EditText etCompany;
    private EditText etJob;
    private EditText etNote;

    private LinearLayout layoutPhone1;
    private LinearLayout layoutPhone2;
    /**
     * The remove drawable is set once both extra rows are shown, because the next tap then hides
     * both; otherwise the add drawable is shown.
     */
    private ImageView ivAddPhone; // 添加号码

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encode_card);

        initViews();
    }

    /**
     * Sets this activity as the click listener for submit, reset, choose-contact and the phone row
     * icons; onClick routes each by view id.
     */
    private void initViews() {
        findViewById(R.id.btn_encode_submit).setOnClickListener(this);
        findViewById(R.id.btn_encode_reset).setOnClickListener(this);

        etName = findViewById(R.id.et_encode_name);
        etPhone = findViewById(R.id.et_encode_phone);
        etAddress = findViewById(R.id.et_encode_address);
        etCompany = findViewById(R.id.et_encode_company);
        etJob = findViewById(R.id.et_encode_job);
        etQQ = findViewById(R.id.et_encode_qq);
        etWechat = findViewById(R.id.et_encode_wechat);
        etEmail = findViewById(R.id.et_encode_email);
        etUrl = findViewById(R.id.et_encode_url);
        etNote = findViewById(R.id.et_encode_note);

        layoutPhone1 = findViewById(R.id.layout_contact_phone_1);
        layoutPhone2 = findViewById(R.id.layout_contact_phone_2);
        etPhone1 = findViewById(R.id.et_encode_phone_1);
        etPhone2 = findViewById(R.id.et_encode_phone_2);

        // 从通讯录中添加联系人
        findViewById(R.id.btn_encode_choose).setOnClickListener(this);
        // 添加电话
        ivAddPhone = findViewById(R.id.iv_add_contact_phone);
        ivAddPhone.setOnClickListener(this);
        // 移除电话
        findViewById(R.id.iv_remove_contact_phone_1).setOnClickListener(this);
        findViewById(R.id.iv_remove_contact_phone_2).setOnClickListener(this);
    }

    /**
     * 重置
     */
    private void reset() {
        etName.setText("");
        etPhone.setText("");
        etPhone1.setText("");
        etPhone2.setText("");
        etAddress.setText("");
        etCompany.setText("");
        etJob.setText("");
        etQQ.setText("");
        etWechat.setText("");
        etEmail.setText("");
        etUrl.setText("http://");
        etNote.setText("");
    }

    /**
     * 提交
     */
    private void submit() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("MECARD:");
        // 姓名
        if (checkEditIsNull(etName, "姓名不能为空")) {
            // A failed check returns before anything is put in the intent, so the partly built
            // string is simply dropped; the same holds for every later return.
            return;
        }
        stringBuilder.append("N:").append(etName.getText().toString().trim());
        // 第一个联系方式
        if (checkEditIsNull(etPhone, "电话不能为空")) {
            return;
        }
        // Phone values are trimmed but not otherwise checked.
        stringBuilder.append(";TEL:").append(etPhone.getText().toString().trim());
        // 额外联系方式
        if (layoutPhone1.getVisibility() == View.VISIBLE)
            if (StringUtils.isNotEmpty(etPhone1.getText()))
                stringBuilder.append(";TEL:").append(etPhone1.getText().toString().trim());
        // Each extra row is checked on its own, so with only the second row visible its number
        // follows the main phone directly.
        if (layoutPhone2.getVisibility() == View.VISIBLE)
            if (StringUtils.isNotEmpty(etPhone2.getText()))
                stringBuilder.append(";TEL:").append(etPhone2.getText().toString().trim());

        // 地址
        if (StringUtils.isNotEmpty(etAddress.getText().toString().trim()))  // ;ADR:xxxx;
            stringBuilder.append(";ADR:").append(etAddress.getText().toString().trim());
        // 公司
        if (StringUtils.isNotEmpty(etCompany.getText().toString().trim()))  // ;ORG:xxxxCom;
            stringBuilder.append(";ORG:").append(etCompany.getText().toString().trim());
        // 职位
        if (StringUtils.isNotEmpty(etJob.getText().toString().trim()))  // ;TIL:xxxjjjj;
            stringBuilder.append(";TIL:").append(etJob.getText().toString().trim());
        // qq和微信
        if (StringUtils.isNotEmpty(etQQ.getText().toString().trim())) {
            // NOTE
            if (isNotMatchWithRegular(etQQ, "[1-9][0-9]{4,11}", "QQ号格式有误")) {
                // The QQ pattern is a non-zero digit followed by 4 to 11 digits, so 5 to 12 digits
                // in all; a mismatch stops submission like the empty-name check.
                return;
            }
            // QQ, WeChat and the note share one NOTE field joined by commas, for example
            // NOTE:QQ:12345,WECHAT:abc_12,hi
            stringBuilder.append(";NOTE:QQ:").append(etQQ.getText().toString().trim());
            if (StringUtils.isNotEmpty(etWechat.getText().toString().trim())) {
                // The WeChat pattern allows 5 to 19 letters, digits, underscores or hyphens.
                if (isNotMatchWithRegular(etWechat, "[a-zA-Z\\d_-]{5,19}$", "微信号格式有误")) {
                    return;
                }
                stringBuilder.append(",WECHAT:").append(etWechat.getText().toString().trim());
            }
            if (StringUtils.isNotEmpty(etNote.getText().toString().trim()))
                stringBuilder.append(",").append(etNote.getText().toString().trim());
        } else {    // 不填qq
            // Without QQ, NOTE starts with WECHAT: when a WeChat ID is given, or holds the plain
            // note alone; with neither, no NOTE field is written.
            if (StringUtils.isNotEmpty(etWechat.getText().toString().trim())) {
                if (isNotMatchWithRegular(etWechat, "[a-zA-Z\\d_-]{5,19}$", "微信号格式有误")) {
                    return;
                }
                stringBuilder.append(";NOTE:WECHAT:").append(etWechat.getText().toString().trim());

                if (StringUtils.isNotEmpty(etNote.getText().toString().trim()))
                    stringBuilder.append(",").append(etNote.getText().toString().trim());
            } else if (StringUtils.isNotEmpty(etNote.getText().toString().trim())) {
                stringBuilder.append(";NOTE:").append(etNote.getText().toString().trim());
            }
        }
        // 电子邮箱
        if (StringUtils.isNotEmpty(etEmail.getText().toString().trim()))  // ;EMAIL:xxx;
            stringBuilder.append(";EMAIL:").append(etEmail.getText().toString().trim());
        // 网址
        if (StringUtils.isNotEmpty(etUrl.getText().toString().trim()) && !etUrl.getText().toString().trim().equals("http://")) {    // ;URL:xxxxwangzhi;
            stringBuilder.append(";URL:").append(etUrl.getText().toString().trim());
        }
        stringBuilder.append(";");

        // intent and startActivity are inherited from EncodeBaseActivity; the result screen
        // receives the text under the key String.
        intent.putExtra("String", stringBuilder.toString());
        startActivity(EncodeResultActivity.class);
    }

    /**
     * 显示多一个电话号码
     */
    private void showOneMorePhone() {
        // Each tap advances a cycle. The first tap shows the first row. The next shows the second
        // row and switches to the remove icon. With both rows visible, the next tap hides both and
        // restores the add icon.
        if (layoutPhone1.getVisibility() == View.VISIBLE && layoutPhone2.getVisibility() == View.VISIBLE) {
            layoutPhone1.setVisibility(View.GONE);
            layoutPhone2.setVisibility(View.GONE);
            ivAddPhone.setImageResource(R.drawable.ic_add_contact_phone);
        } else if (layoutPhone1.getVisibility() == View.GONE) {
            // A newly shown row starts empty, so text left from an earlier use is not encoded.
            etPhone1.setText("");
            layoutPhone1.setVisibility(View.VISIBLE);
        } else if (layoutPhone2.getVisibility() == View.GONE) {
            etPhone2.setText("");
            layoutPhone2.setVisibility(View.VISIBLE);
            ivAddPhone.setImageResource(R.drawable.ic_remove_contact_phone);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Only resultCode is checked; a cancelled pick or a null result intent leaves the form
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (intent == null) {
                return;
            }
            // The picked contact's URI is queried and the cursor moved to its first row before
            // ContactUtils reads it.
            Cursor cursor = managedQuery(intent.getData(), null, null, null, null);
            cursor.moveToFirst();    //游标移动到第一项
            ContactUtils contactUtils = new ContactUtils();
            setData(contactUtils.getContactDetail(getApplicationContext(), cursor));
        }
    }

    /**
     * 填充数据
     */
    private void setData(Contact contact) {
        // Only non-empty contact values replace field text, so fields the contact lacks keep what
        // the user typed.
        if (StringUtils.isNotEmpty(contact.getName()))
            etName.setText(contact.getName());
        if (StringUtils.isNotEmpty(contact.getAddress()))
            etAddress.setText(contact.getAddress());
        if (StringUtils.isNotEmpty(contact.getCompany()))
            etCompany.setText(contact.getCompany());
        if (StringUtils.isNotEmpty(contact.getJob()))
            etJob.setText(contact.getJob());
        if (StringUtils.isNotEmpty(contact.getEmail()))
            etEmail.setText(contact.getEmail());
        if (StringUtils.isNotEmpty(contact.getUrl()))
            etUrl.setText(contact.getUrl());

        // Numbers fill the main field and then the extra rows in list order, with spaces and
        // hyphens stripped and the cursor put at the end; for example, 138 0013-8000 becomes
        // 13800138000. With more than three numbers only the first three are used, and with none
        // the phone fields stay as they are.
        int phoneNumberSize = contact.getPhoneNumberSize();
        if (phoneNumberSize > 2) {
            String s = contact.getPhoneNumber().get(0).get("PhoneNum").replace(" ", "").replace("-", "");
            etPhone.setText(s);
            etPhone.setSelection(s.length());
            layoutPhone1.setVisibility(View.VISIBLE);
            s = contact.getPhoneNumber().get(1).get("PhoneNum").replace(" ", "").replace("-", "");
            etPhone1.setText(s);
            etPhone1.setSelection(s.length());
            layoutPhone2.setVisibility(View.VISIBLE);
            s = contact.getPhoneNumber().get(2).get("PhoneNum").replace(" ", "").replace("-", "");
            etPhone2.setText(s);
            etPhone2.setSelection(s.length());
            ivAddPhone.setImageResource(R.drawable.ic_remove_contact_phone);
        } else if (phoneNumberSize == 2) {
            String s = contact.getPhoneNumber().get(0).get("PhoneNum").replace(" ", "").replace("-", "");
            etPhone.setText(s);
            etPhone.setSelection(s.length());
            layoutPhone1.setVisibility(View.VISIBLE);
            s = contact.getPhoneNumber().get(1).get("PhoneNum").replace(" ", "").replace("-", "");
            etPhone1.setText(s);
            etPhone1.setSelection(s.length());
            // With exactly two numbers the second extra row is hidden, so any text left in it is
            // not encoded.
            layoutPhone2.setVisibility(View.GONE);
        } else if (phoneNumberSize == 1) {
            String s = contact.getPhoneNumber().get(0).get("PhoneNum").replace(" ", "").replace("-", "");
            etPhone.setText(s);
            etPhone.setSelection(s.length());
            // A single number hides both extra rows and restores the add icon.
            layoutPhone1.setVisibility(View.GONE);
            layoutPhone2.setVisibility(View.GONE);
            ivAddPhone.setImageResource(R.drawable.ic_add_contact_phone);
        }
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

            case R.id.btn_encode_choose: // 从通讯录选择
                // Without READ_CONTACTS the picker is not opened here; onPermissionsGranted opens
                // it once the request is granted.
                if (EasyPermissions.hasPermissions(activity, Manifest.permission.READ_CONTACTS)) {
                    pickContact();
                } else {
                    // 无权限，请求一个读取通讯录的权限
                    EasyPermissions.requestPermissions(activity, "读取通讯录联系人需要有通讯录权限",
                            REQUEST_CODE_ASK_CONTACTS_PERMISSIONS, Manifest.permission.READ_CONTACTS);
                }
                break;
            case R.id.iv_add_contact_phone: // 添加电话
                showOneMorePhone();
                break;
            case R.id.iv_remove_contact_phone_1:
                // A hidden row keeps its text, but submit ignores it; the add icon comes back only
                // when the other row is hidden too.
                layoutPhone1.setVisibility(View.GONE);
                if (layoutPhone2.getVisibility() == View.GONE) {
                    ivAddPhone.setImageResource(R.drawable.ic_add_contact_phone);
                }
                break;
            case R.id.iv_remove_contact_phone_2:
                layoutPhone2.setVisibility(View.GONE);
                if (layoutPhone1.getVisibility() == View.GONE) {
                    ivAddPhone.setImageResource(R.drawable.ic_add_contact_phone);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到手机通讯录，并选择一个联系人
     */
    private void pickContact() {
        // Opens the system picker for one contact; the chosen contact URI arrives in
        // onActivityResult.
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                REQUEST_CODE_ASK_CONTACTS_PERMISSIONS);
    }

    /**
     * 权限授予
     */
    @Override
    public void onPermissionsGranted(final int requestCode, final List<String> perms) {
        // requestCode is not checked, since READ_CONTACTS is the only permission this activity
        // requests.
        pickContact();
    }

    @Override
    public void onPermissionsDenied(final int requestCode, final List<String> perms) {
        // A plain denial does nothing; the app settings dialog appears only when EasyPermissions
        // reports a permanent denial, because the system will no longer prompt.
        if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale(R.string.rationale_read_contacts_ask_again)
                    .build().show();
        }
    }
}
