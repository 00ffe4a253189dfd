/*
 * Opens the SQLite database through ORMLite and maintains its schema. The scan-history table is
 * created on first open and rebuilt when the stored schema version is older than the one passed
 * here.
 */
package com.milavio.qrcode.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.milavio.qrcode.bean.BarcodeHistory;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

/**
 * 数据共通工具类
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	public DatabaseHelper(Context context, String databaseName) {
		// Schema version 6. Raising it makes existing databases run onUpgrade, which drops all
		// saved history.
		super(context, databaseName, null, 6);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// 创建表
			TableUtils.createTable(connectionSource, BarcodeHistory.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		// Upgrading keeps no data: the table is dropped and recreated empty.
		try {
			// 删除表
			TableUtils.dropTable(connectionSource, BarcodeHistory.class, true);
			// 创建同名新表
			this.onCreate(db, connectionSource);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
