/*
 * Holds one contact as plain string fields plus a phone list whose entries are maps keyed by
 * "PhoneType" and "PhoneNum". The phone list stays null until a number is added or a list is set.
 * addPhoneNumer creates the list on first use, and getPhoneNumberSize lets callers count phones
 * without their own null check.
 */
package com.milavio.qrcode.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 联系人信息
 */
public class Contact {
    private String id;
    private String name;
    /**
     * 电话列表，每项含 "PhoneType"（类型）和 "PhoneNum"（号码）；没有电话时为 null
     */
    private ArrayList<HashMap<String, String>> phoneNumber;
    private String address;
    private String company;
    private String job;
    private String url;
    private String note;
    private String email;
    private String QQ;
    private String weChat;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<HashMap<String, String>> getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Stores the given list itself, so later changes made through either reference are shared.
     */
    public void setPhoneNumber(ArrayList<HashMap<String, String>> phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * 电话个数，没有电话列表时为0
     */
    public int getPhoneNumberSize() {
        // A null list and an empty list both count as 0, so after setPhoneNumber(null) this
        // returns 0 instead of throwing.
        return phoneNumber == null ? 0 : phoneNumber.size();
    }

    /**
     * 添加一个电话号码（无类型）
     */
    public void addPhoneNumer(String number) {
        // The list is created on the first add, so a contact without phones keeps a null list.
        // Later calls append to the same list, so two calls give a size of 2.
        if (phoneNumber == null) {
            phoneNumber = new ArrayList<HashMap<String, String>>();
        }
        // Entries added here carry only "PhoneNum", so reading "PhoneType" from them returns null.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("PhoneNum", number);
        phoneNumber.add(map);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getQQ() {
        return QQ;
    }

    public void setQQ(String QQ) {
        this.QQ = QQ;
    }

    public String getWeChat() {
        return weChat;
    }

    public void setWeChat(String weChat) {
        this.weChat = weChat;
    }
}
