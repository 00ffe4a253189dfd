/*
 * Turns a MECARD-style scan result into two things at once: a Contact model and an ACTION_INSERT
 * intent carrying the same fields as contacts extras. onCreate sets the layout and then calls
 * initViews, which runs getData before setData because setData only reads the Contact that getData
 * fills. Each non-empty field then appears as a labelled row, in a fixed order. Clicking the
 * button hands the prepared intent to the system so it can create the contact.
 */
package com.milavio.qrcode.ui.decode;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavio.qrcode.R;
import com.milavio.qrcode.bean.Contact;
import com.milavio.qrcode.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 调用系统程序添加联系人
 */
public class ResultCardActivity extends DecodeBaseActivity implements View.OnClickListener {

    /**
     * Created empty with the field and filled in step by step: initViews sets its type, getData
     * adds the extras, and onClick launches it.
     */
    private Intent addContactIntent = new Intent(Intent.ACTION_INSERT);
    private LinearLayout layoutContent;
    /**
     * Stays null until getData runs, so setData must not be called before getData.
     */
    private Contact contact;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be in place before initViews, because initViews looks up views by id.
        setContentView(R.layout.activity_decode_card);
        initViews();
    }

    private void initViews() {
        layoutContent = (LinearLayout) findViewById(R.id.layout_decode_content);
        // Only a MIME type is set on the insert intent and no data URI, so the contacts app picks
        // the target from the type.
        addContactIntent.setType("vnd.android.cursor.dir/person");
        // getData fills both contact and addContactIntent. setData then reads contact, so swapping
        // these two calls would hit a null contact.
        getData();
        setData();
        findViewById(R.id.btn_decode_add_contact).setOnClickListener(this);
    }

    /**
     * Strips the MECARD prefix, splits the rest on ';' and sends each entry to a branch by its
     * tag. For example "MECARD:N:X;TEL:1;TEL:2;;" gives ["N:X","TEL:1","TEL:2"], because split
     * drops trailing empty strings. The name goes to NAME, 1 to PHONE and 2 to SECONDARY_PHONE.
     * Empty entries between separators match no tag and are skipped. A repeated single-valued tag
     * overwrites both the Contact field and the extra, so the last one wins.
     */
    private void getData() {
        // result comes from the base class and is assumed to be non-null here. A null value would
        // throw at the replace call below.
        String strContact = result;
        contact = new Contact();
        // replace removes every occurrence of the text, not only a leading one.
        strContact = strContact.replace("MECARD:", "");
        String[] strContents = strContact.split(";");
        // One list is shared by all URL entries: each website row is appended to it, so the list
        // holds every URL found so far.
        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        for (int i = 0; i < strContents.length; i++) {
            // The tag prefixes do not overlap, so the order of these checks does not matter.
            // "NOTE:" does not match "N:" because its second character is 'O'.
            if (strContents[i].startsWith("N:")) {
                contact.setName(strContents[i].replace("N:", ""));
                addContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, strContents[i].replace("N:", ""));
            } else if (strContents[i].startsWith("ORG:")) {
                contact.setCompany(strContents[i].replace("ORG:", ""));
                addContactIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, strContents[i].replace("ORG:",
                        ""));
            } else if (strContents[i].startsWith("TIL:")) {
                // The job title tag checked here is "TIL:".
                contact.setJob(strContents[i].replace("TIL:", ""));
                addContactIntent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, strContents[i].replace("TIL:",
                        ""));
            } else if (strContents[i].startsWith("URL:")) {
                // The Contact keeps only the last URL, while every URL is added to the data-row
                // list below.
                contact.setUrl(strContents[i].replace("URL:", ""));
                // The website goes in as a data row, so a later ADR or NOTE field does not replace it.
                ContentValues website = new ContentValues();
                website.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                website.put(ContactsContract.CommonDataKinds.Website.URL, strContents[i].replace("URL:", ""));
                contentValuesList.add(website);
                // The whole list is put again on each URL, so after the loop the DATA extra
                // reflects all website rows.
                addContactIntent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, (ArrayList<? extends Parcelable>) contentValuesList);
            }else if(strContents[i].startsWith("EMAIL:")){
                contact.setEmail(strContents[i].replace("EMAIL:", ""));
                addContactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, strContents[i].replace("EMAIL:",
                        ""));
            }else if (strContents[i].startsWith("TEL:")) {
                // Each number is kept in the Contact. The intent has only three phone slots: the
                // first number goes to PHONE, the second to SECONDARY_PHONE, and every later one
                // to TERTIARY_PHONE, overwriting the previous one. With four numbers 1, 2, 3, 4
                // the slots end up as 1, 2 and 4.
                String phoneNumber = strContents[i].replace("TEL:", "");
                contact.addPhoneNumer(phoneNumber);
                if(addContactIntent.hasExtra(ContactsContract.Intents.Insert.PHONE)){
                    if (addContactIntent.hasExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE)){
                        addContactIntent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE,phoneNumber);
                    }else {
                        addContactIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, phoneNumber);
                    }
                }else {
                    addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
                }
            }else if (strContents[i].startsWith("ADR:")){
                contact.setAddress(strContents[i].replace("ADR:", ""));
                addContactIntent.putExtra(ContactsContract.Intents.Insert.POSTAL, strContents[i].replace("ADR:",
                        ""));
            }else if (strContents[i].startsWith("NOTE:")) {
                // Splits the note on commas and pulls out QQ and WeChat entries, removing each
                // from the note text. The comma-suffixed form is removed first, then the bare form
                // for a last item. For example "QQ:7,WECHAT:w,hi" sets QQ 7 and WeChat w and
                // leaves the note "hi".
                String strNote = strContents[i].replace("NOTE:", "");
                String[] otherQQOrWeChat = strNote.split(",");
                for (int j = 0; j < otherQQOrWeChat.length; j++) {
                    // When more than one QQ entry appears, the Contact keeps the last, and every
                    // one of them is stripped from the note.
                    if (otherQQOrWeChat[j].startsWith("QQ:")) {
                        String qqNum = otherQQOrWeChat[j].replace("QQ:", "");
                        contact.setQQ(qqNum);
                        strNote = strNote.replace("QQ:" + qqNum + ",", "").replace("QQ:" + qqNum, "");
                    }
                    if (otherQQOrWeChat[j].startsWith("WECHAT:")) {
                        String weChatID = otherQQOrWeChat[j].replace("WECHAT:", "");
                        contact.setWeChat(weChatID);
                        strNote = strNote.replace("WECHAT:" + weChatID + ",", "").replace("WECHAT:" + weChatID, "");
                    }
                }
                // The note is stored after stripping, so a note made only of QQ/WeChat entries is
                // passed on as an empty string.
                contact.setNote(strNote);
                addContactIntent.putExtra(ContactsContract.Intents.Insert.NOTES, strNote);
                // contentValuesList holds only the website row, if any; this key is not one the
                // contacts app reads.
                addContactIntent.putParcelableArrayListExtra(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,(ArrayList<? extends Parcelable>) contentValuesList);
            }
        }
    }

    /**
     * Adds one row per filled field. The order is always name, phone, address, company, job, QQ,
     * WeChat, email, URL, note, whatever the order of the scanned entries. Rows are inflated with
     * a null parent and then added to layoutContent.
     */
    private void setData() {
        LayoutInflater inflater = LayoutInflater.from(this);
        if (StringUtils.isNotEmpty(contact.getName())) {
            View viewName = inflater.inflate(R.layout.item_decode_content_view, null);
            ((TextView) viewName.findViewById(R.id.tv_decode_content_title)).setText("姓名");
            ((TextView) viewName.findViewById(R.id.tv_decode_content)).setText(contact.getName());
            layoutContent.addView(viewName);
        }
        // Only the first number goes in the titled phone row. Each further number becomes an
        // untitled child of that same row. For example, three numbers give one titled row holding
        // two extra lines.
        if (contact.getPhoneNumberSize() >= 1) {
            View phoneView = inflater.inflate(R.layout.item_decode_content_view, null);
            ((TextView) phoneView.findViewById(R.id.tv_decode_content_title)).setText("电话");
            ((TextView) phoneView.findViewById(R.id.tv_decode_content)).setText(contact.getPhoneNumber().get(0).get("PhoneNum"));
            if (contact.getPhoneNumberSize() > 1) {
                // The lookup runs inside phoneView, so it finds that row's own container and not
                // the activity's layoutContent, even though both use the same id.
                LinearLayout layoutPhone = (LinearLayout) phoneView.findViewById(R.id.layout_decode_content);
                for (int i = 1; i < contact.getPhoneNumberSize(); i++) {
                    View phone = inflater.inflate(R.layout.item_decode_content_view, null);
                    // The title is hidden so continuation lines show only the number under the
                    // single "phone" title.
                    phone.findViewById(R.id.tv_decode_content_title).setVisibility(View.GONE);
                    ((TextView) phone.findViewById(R.id.tv_decode_content)).setText(contact.getPhoneNumber().get(i).get("PhoneNum"));
                    layoutPhone.addView(phone);
                }
            }
            // The phone row is attached to the screen only after all its extra numbers have been
            // nested in it.
            layoutContent.addView(phoneView);
        }
        if (StringUtils.isNotEmpty(contact.getAddress())){
            View viewAddress = inflater.inflate(R.layout.item_decode_content_view,null);
            ((TextView)viewAddress.findViewById(R.id.tv_decode_content_title)).setText("地址");
            ((TextView)viewAddress.findViewById(R.id.tv_decode_content)).setText(contact.getAddress());
            layoutContent.addView(viewAddress);
        }
        if (StringUtils.isNotEmpty(contact.getCompany())){
            View viewCompany = inflater.inflate(R.layout.item_decode_content_view,null);
            ((TextView)viewCompany.findViewById(R.id.tv_decode_content_title)).setText("公司");
            ((TextView)viewCompany.findViewById(R.id.tv_decode_content)).setText(contact.getCompany());
            layoutContent.addView(viewCompany);
        }
        if (StringUtils.isNotEmpty(contact.getJob())){
            View viewJob = inflater.inflate(R.layout.item_decode_content_view,null);
            ((TextView)viewJob.findViewById(R.id.tv_decode_content_title)).setText("职位");
            ((TextView)viewJob.findViewById(R.id.tv_decode_content)).setText(contact.getJob());
            layoutContent.addView(viewJob);
        }
        if (StringUtils.isNotEmpty(contact.getQQ())){
            View viewQQ = inflater.inflate(R.layout.item_decode_content_view,null);
            ((TextView)viewQQ.findViewById(R.id.tv_decode_content_title)).setText("QQ");
            ((TextView)viewQQ.findViewById(R.id.tv_decode_content)).setText(contact.getQQ());
            layoutContent.addView(viewQQ);
        }
        if (StringUtils.isNotEmpty(contact.getWeChat())){
            View viewWeChat = inflater.inflate(R.layout.item_decode_content_view,null);
            ((TextView)viewWeChat.findViewById(R.id.tv_decode_content_title)).setText("微信");
            ((TextView)viewWeChat.findViewById(R.id.tv_decode_content)).setText(contact.getWeChat());
            layoutContent.addView(viewWeChat);
        }
        if (StringUtils.isNotEmpty(contact.getEmail())){
            View viewEmail = inflater.inflate(R.layout.item_decode_content_view,null);
            ((TextView)viewEmail.findViewById(R.id.tv_decode_content_title)).setText("邮箱");
            ((TextView)viewEmail.findViewById(R.id.tv_decode_content)).setText(contact.getEmail());
            layoutContent.addView(viewEmail);
        }
        if (StringUtils.isNotEmpty(contact.getUrl())){
            View viewURL = inflater.inflate(R.layout.item_decode_content_view,null);
            ((TextView)viewURL.findViewById(R.id.tv_decode_content_title)).setText("网址");
            ((TextView)viewURL.findViewById(R.id.tv_decode_content)).setText(contact.getUrl());
            layoutContent.addView(viewURL);
        }
        if (StringUtils.isNotEmpty(contact.getNote())){
            View viewNote = inflater.inflate(R.layout.item_decode_content_view,null);
            ((TextView)viewNote.findViewById(R.id.tv_decode_content_title)).setText("备注");
            ((TextView)viewNote.findViewById(R.id.tv_decode_content)).setText(contact.getNote());
            layoutContent.addView(viewNote);
        }
    }

    @Override
    public void onClick(View view) {
        // Any exception from the launch, such as no app handling the insert, is caught and
        // ignored, so the click then does nothing visible.
        try {
            startActivity(addContactIntent);
        } catch (Exception e) {
        }
    }
}
