/*
 * Carries the details of one book from an ISBN lookup: title, cover image, authors, binding,
 * pages, publisher, date, summary and table of contents. Every field is a string except the author
 * list. Price, page count and publication date are therefore kept as text and are not parsed or
 * checked here. The class only stores values.
 */
package com.milavio.qrcode.bean;

import java.util.List;

/**
 * 图书信息（豆瓣ISBN接口返回的JSON）
 */
public class ISBN {
    private String title;
    private String price;
    // 封面图片
    private String image;
    /**
     * Each author is a separate list entry. The list is null until it is set, so check for null
     * before joining or iterating it.
     */
    private List<String> author;
    // 装帧
    private String binding;
    /**
     * The page count is stored as text, so arithmetic on it needs an explicit parse, and that
     * parse can fail on non-numeric values.
     */
    private String pages;
    private String publisher;
    private String pubdate;
    // 内容简介
    private String summary;
    // 目录
    private String catalog;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<String> getAuthor() {
        return author;
    }

    public void setAuthor(List<String> author) {
        this.author = author;
    }

    public String getBinding() {
        return binding;
    }

    public void setBinding(String binding) {
        this.binding = binding;
    }

    public String getPages() {
        return pages;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPubdate() {
        return pubdate;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }
}
