/*
 * Holds one product's details from a barcode lookup: name, image, price, specification, origin,
 * manufacturer, brand and supplier data. Every field is a plain string except productStatus, which
 * is an int and so reads as 0 when it was never set. The class only stores values and does no
 * formatting, parsing or validation.
 */
package com.milavio.qrcode.bean;

/**
 * 商品信息（条码查询接口返回的JSON）
 */
public class Product {
    // 商品图片
    private String img;
    private String name;
    /**
     * The price is stored as text, so sorting or summing prices needs parsing first.
     */
    private String price;
    /**
     * Stored exactly as given, with no check-digit or length validation here.
     */
    private String barcode;
    // 规格
    private String specification;
    private String country;
    // 生产厂商
    private String manu;
    // 厂商代码
    private String manuShortCode;
    // 厂商地址
    private String manuAddr;
    /**
     * The update time is an unparsed string, unlike the millisecond long in BarcodeHistory, so the
     * two cannot be compared directly.
     */
    private String updatetime;
    /**
     * As a primitive int, a missing value reads as 0 and cannot be told apart from an explicit 0.
     */
    private int productStatus;
    // 品牌
    private String brandname;
    // 供应商
    private String supplier;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getManu() {
        return manu;
    }

    public void setManu(String manu) {
        this.manu = manu;
    }

    public String getManuShortCode() {
        return manuShortCode;
    }

    public void setManuShortCode(String manuShortCode) {
        this.manuShortCode = manuShortCode;
    }

    public String getManuAddr() {
        return manuAddr;
    }

    public void setManuAddr(String manuAddr) {
        this.manuAddr = manuAddr;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public int getProductStatus() {
        return productStatus;
    }

    public void setProductStatus(int productStatus) {
        this.productStatus = productStatus;
    }

    public String getBrandname() {
        return brandname;
    }

    public void setBrandname(String brandname) {
        this.brandname = brandname;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }
}
