/*
 * Builds a Contact bean from the device contacts provider. The caller passes a cursor positioned
 * on a contacts row, and getContactDetail or getContactPhoneNumber reads the id and display name
 * from it. Private helpers then run separate content-resolver queries keyed by that id for phones,
 * postal address, organization, website, note and email. Both public methods store the given
 * Context in a field before any helper runs, because every helper reaches the ContentResolver
 * through that field. Phones come back as a list of label/number maps; each other detail is one
 * string, taken from the last matching row when several exist.
 */
package com.milavio.qrcode.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import com.milavio.qrcode.R;
import com.milavio.qrcode.bean.Contact;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 根据联系人ID,获取联系人的所有电话，地址，邮件，机构
 *
 */
public class ContactUtils {
    /**
     * Set by each public entry method and read by all private query helpers; it stays null until
     * one of those methods has run.
     */
    private Context context;

    public ContactUtils() {
    }

    /**
     * get contact detailed (name/phone/address/company/job/url/note/email)
     */
    public Contact getContactDetail(Context context, Cursor cursor) {
        // Stored first so the helper queries below can reach the ContentResolver.
        this.context = context;
        // Reuses the phone lookup, which creates the Contact and fills id, name and phone list;
        // the lines after it add the remaining details using the id read back from that bean.
        Contact contact = getContactPhoneNumber(context, cursor);
        contact.setId(cursor.getString(cursor
                .getColumnIndex(ContactsContract.Contacts._ID)));
        contact.setName(cursor.getString(cursor
                .getColumnIndex(Contacts.DISPLAY_NAME)));
        // Each helper issues its own query filtered by the contact id, so a full detail costs up
        // to six extra queries (one per detail kind, the phone one only when the contact has a
        // number).
        contact.setAddress(getContactAddress(contact.getId()));
        // Index 0 holds the company and index 1 the job title; both are null when the contact has
        // no organization row.
        String str[] = getContactOrganization(contact.getId());
        contact.setCompany(str[0]);
        contact.setJob(str[1]);
        contact.setUrl(getContactUrl(contact.getId()));
        contact.setNote(getContactNote(contact.getId()));
        contact.setEmail(getContactEmail(contact.getId()));

        return contact;
    }

    /**
     * get contact id, name, and all phone numbers
     */
    public Contact getContactPhoneNumber(Context context, Cursor cursor) {
        this.context = context;
        Contact contact = new Contact();
        contact.setId(cursor.getString(cursor
                .getColumnIndex(ContactsContract.Contacts._ID)));
        contact.setName(cursor.getString(cursor
                .getColumnIndex(Contacts.DISPLAY_NAME)));
        // only query phones when the contact has a phone number
        if (cursor.getInt(cursor
                .getColumnIndex(Contacts.HAS_PHONE_NUMBER)) > 0) {
            // When the has-phone flag is zero this call is skipped and the phone list is left
            // unset on the bean.
            contact.setPhoneNumber(getContactPhone(contact
                    .getId()));
        }
        return contact;
    }

    /**
     * Get the person's phone number
     */
    private ArrayList<HashMap<String, String>> getContactPhone(String contactId) {
        // Each element is one map with keys PhoneType (a localized label) and PhoneNum; a contact
        // with one mobile and one work number yields two maps, in the order the provider returns
        // the rows.
        ArrayList<HashMap<String, String>> numberList = new ArrayList<HashMap<String, String>>();

        // Query the data of the row
        Cursor phoneCursor = context.getContentResolver().query(
                Phone.CONTENT_URI, null,
                Phone.CONTACT_ID + "=" + contactId, null, null);

        // moveToFirst returns false on an empty result, which skips the loop and returns an empty
        // list.
        if (phoneCursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();

                // get number
                String phoneNumber = phoneCursor.getString(phoneCursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                // map the phone type to a label
                int phoneType = Integer.parseInt(phoneCursor.getString(phoneCursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)));

                // The type column is read as text and parsed to int, so it must hold a decimal
                // number; home, mobile and work get their own labels (work uses the
                // phone_type_company string), and every other type, including custom ones, falls
                // to the other label.
                switch (phoneType) {
                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                        map.put("PhoneType",
                                context.getString(R.string.phone_type_home));
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                        map.put("PhoneType",
                                context.getString(R.string.phone_type_mobile));
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                        map.put("PhoneType",
                                context.getString(R.string.phone_type_company));
                        break;
                    default:
                        map.put("PhoneType",
                                context.getString(R.string.phone_type_other));
                        break;
                }
                map.put("PhoneNum", phoneNumber);
                numberList.add(map);
            } while (phoneCursor.moveToNext());
        }
        phoneCursor.close();
        return numberList;
    }

    /**
     * get Addresses
     */
    private String getContactAddress(String contactId) {
        String address = null;
        Cursor cur = context.getContentResolver().query(
                StructuredPostal.CONTENT_URI,
                null,
                StructuredPostal.CONTACT_ID + " = " + contactId,
                null,
                null);

        if (cur.moveToFirst()) {
            do {
                // Each pass overwrites the previous value, so with several addresses only the last
                // row's formatted address is returned, and null when there is none.
                address = cur.getString(cur
                        .getColumnIndex(StructuredPostal.FORMATTED_ADDRESS));
            } while (cur.moveToNext());
        }

        // Errors from close are swallowed so the address already read is still returned.
        try {
            if (cur != null)
                cur.close();
        } catch (Exception e) {

        }
        return address;
    }

    /***
     * @return [0]company [1]job
     */
    private String[] getContactOrganization(String contactId) {
        // Both slots start null and stay so when the query finds no organization row.
        String[] str = new String[2];
        // Queries the generic Data table with a projection of id, company and title, restricted to
        // this contact by a bound argument and to organization rows by the MIME type.
        Cursor organizationCursor = context.getContentResolver().query(Data.CONTENT_URI,
                new String[]{
                        Data._ID,
                        Organization.COMPANY,
                        Organization.TITLE
                },
                Data.CONTACT_ID + "=?" + " AND " + Data.MIMETYPE
                        + "='"
                        + Organization.CONTENT_ITEM_TYPE + "'",
                new String[]{
                        contactId
                }, null);

        // With several organization rows the loop leaves the last row's company and title in the
        // array.
        if (organizationCursor.moveToFirst()) {
            do {
                // 取得公司信息
                str[0] = organizationCursor.getString(organizationCursor
                        .getColumnIndex(Organization.COMPANY));
                // 取得职位信息
                str[1] = organizationCursor.getString(organizationCursor
                        .getColumnIndex(Organization.TITLE));
            } while (organizationCursor.moveToNext());
        }

        try {
            organizationCursor.close();
        } catch (Exception e) {

        }
        return str;
    }

    // 取得websites信息
    private String getContactUrl(String contactId) {
        String url = null;
        // Same Data-table pattern as the organization query, restricted to website rows and
        // projecting only the URL.
        Cursor websitesCursor = context.getContentResolver().query(
                Data.CONTENT_URI,
                new String[]{
                        Data._ID,
                        Website.URL
                },
                Data.CONTACT_ID + "=?" + " AND " + Data.MIMETYPE
                        + "='"
                        + Website.CONTENT_ITEM_TYPE + "'", new String[]{
                        contactId
                }, null);

        // Only the last website row's URL survives the loop; the result is null when there is
        // none.
        if (websitesCursor.moveToFirst()) {
            do {
                // 取得网址信息
                url = websitesCursor.getString(websitesCursor
                        .getColumnIndex(Website.URL));
            } while (websitesCursor.moveToNext());
        }

        try {
            if (websitesCursor != null)
                websitesCursor.close();
        } catch (Exception e) {

        }
        return url;
    }

    // 取得note信息
    private String getContactNote(String contactId) {
        String note = null;
        // Restricted to note rows of this contact; the last row's note text is returned, or null
        // when none exists.
        Cursor noteCursor = context.getContentResolver().query(
                Data.CONTENT_URI,
                new String[]{
                        Data._ID,
                        Note.NOTE
                },
                Data.CONTACT_ID + "=?" + " AND " + Data.MIMETYPE
                        + "='"
                        + Note.CONTENT_ITEM_TYPE + "'", new String[]{
                        contactId
                }, null);

        if (noteCursor.moveToFirst()) {
            do {
                note = noteCursor.getString(noteCursor
                        .getColumnIndex(Note.NOTE));
            } while (noteCursor.moveToNext());
        }

        try {
            if (noteCursor != null)
                noteCursor.close();
        } catch (Exception e) {

        }
        return note;
    }

    /**
     * get Email
     */
    private String getContactEmail(String contactId) {
        String email = null;
        // Queries the email-specific URI with the contact filter written into the selection text
        // and reads the DATA column of each row; the last row's value wins, null when there is
        // none.
        Cursor cur = context.getContentResolver().query(
                CommonDataKinds.Email.CONTENT_URI,
                null,
                CommonDataKinds.Email.CONTACT_ID + " = " + contactId,
                null,
                null);

        if (cur.moveToFirst()) {
            do {
                email = cur.getString(cur
                        .getColumnIndex(CommonDataKinds.Email.DATA));
            } while (cur.moveToNext());
        }

        try {
            if (cur != null)
                cur.close();
        } catch (Exception e) {

        }
        return email;
    }
}
