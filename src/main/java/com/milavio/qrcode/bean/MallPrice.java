/*
 * Holds one seller's offer from a price comparison: seller name and logo, price and goods page
 * address. All four values are plain strings, with no parsing or checks.
 */
package com.milavio.qrcode.bean;

/**
 * 商城价格（比价接口返回的JSON）
 */
public class MallPrice {
    private String seller_logo;
    private String seller_name;
    /**
     * The price is stored as text, so offers must be parsed before they are compared or sorted by
     * price.
     */
    private String price;
    // 商品页面地址
    private String goods_url;

    public String getSeller_logo() {
        return seller_logo;
    }

    public void setSeller_logo(String seller_logo) {
        this.seller_logo = seller_logo;
    }

    public String getSeller_name() {
        return seller_name;
    }

    public void setSeller_name(String seller_name) {
        this.seller_name = seller_name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getGoods_url() {
        return goods_url;
    }

    public void setGoods_url(String goods_url) {
        this.goods_url = goods_url;
    }
}
