/*
 * Maps one row of the barcode_history table through ORMLite annotations. The barcode is the id
 * column, so the table holds at most one row per barcode, with its query time and raw JSON.
 */
package com.milavio.qrcode.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 条码查询历史记录（以条码为主键，同一条码只保留最新一条）
 */
@DatabaseTable(tableName = "barcode_history")
public class BarcodeHistory {
    /**
     * As the id column, this is the key that ORMLite lookups, updates and deletes use.
     */
    @DatabaseField(id = true)
    private String barcode;
    /**
     * 查询时间（毫秒）
     */
    @DatabaseField
    private long time;
    /**
     * 查询结果的原始JSON
     */
    @DatabaseField
    private String content;

    public BarcodeHistory() {
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 978开头的条码为图书ISBN
     */
    public boolean isISBN() {
        // This is only a prefix check. For example "9787111..." gives true and "6901234..." gives
        // false, and a null barcode gives false instead of throwing.
        return barcode != null && barcode.startsWith("978");
    }
}
