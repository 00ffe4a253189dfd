/*
 * Reads and deletes scan-history records through one lazily created instance built on
 * BaseDBManager. Each call opens a new DatabaseHelper on the shared database name, gets the
 * BarcodeHistory DAO, runs one query or delete, and closes the helper in finally. Failures are
 * logged and turned into an empty list or -1 instead of being thrown.
 */
package com.milavio.qrcode.db;

import com.milavio.qrcode.bean.BarcodeHistory;
import com.milavio.qrcode.util.LogUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 二维码扫描历史记录管理类
 */
public class BarcodeHistoryDBManger extends BaseDBManager<BarcodeHistory> {
    /**
     * Single shared instance, created on the first getManager() call.
     */
    private static BarcodeHistoryDBManger manager;
    private Dao<BarcodeHistory, Integer> dao;

    private BarcodeHistoryDBManger() {
        super(BarcodeHistory.class);
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static BarcodeHistoryDBManger getManager() {
        if (manager == null) {
            manager = new BarcodeHistoryDBManger();
        }
        return manager;
    }

    /**
     * 取得全部数据（按时间“time”降序排列）
     *
     */
    public List<BarcodeHistory> queryAll() {
        DatabaseHelper helper = new DatabaseHelper(context, getDatabaseName());
        try {
            Dao<BarcodeHistory, Integer> dao = helper.getDao(BarcodeHistory.class);
            QueryBuilder<BarcodeHistory, Integer> queryBuilder = dao
                    .queryBuilder();
            // Passing false sorts descending, so the record with the latest "time" comes first.
            queryBuilder.orderBy("time", false);
            PreparedQuery<BarcodeHistory> preparedQuery = queryBuilder
                    .prepare();
            return dao.query(preparedQuery);
        } catch (Exception e) {
            // Any exception, not only SQLException, is caught here, and callers get an empty list
            // they can iterate.
            LogUtils.e(e.getMessage());
            return new ArrayList<>();
        } finally {
            // Runs on both the return and the error path, so each call closes the helper it
            // opened.
            helper.close();
        }
    }

    /**
     * 删除一条历史记录
     *
     * @param barCodeHistory 数据
     */
    public int del(BarcodeHistory barCodeHistory) {
        DatabaseHelper helper = new DatabaseHelper(context, getDatabaseName());
        try {
            Dao<BarcodeHistory, Integer> dao = helper.getDao(BarcodeHistory.class);
            // Returns the number of rows deleted, 0 when nothing matched, or -1 on an error.
            return dao.delete(barCodeHistory);
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            return -1;
        } finally {
            helper.close();
        }
    }

}
