/*
 * A generic CRUD layer over ORMLite DAOs for one SQLite file, meant to be subclassed per entity
 * type. Every method opens a new DatabaseHelper from the application context and
 * getDatabaseName(), gets the DAO for the entity's runtime class or a passed Class, does one
 * operation, and closes the helper in finally. SQL errors are caught and reported only through the
 * return value: -1 for counts, false, null or an empty list. Callers must check results rather
 * than catch exceptions.
 */
package com.milavio.qrcode.db;

import android.content.ContentValues;
import android.content.Context;

import com.milavio.qrcode.app.iQrCodeApplication;
import com.milavio.qrcode.util.LogUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseDBManager<T> {
	/**
	 * Set once at construction and used to build every helper below.
	 */
	Context context;

	/**
	 * get database name
	 */
	public String getDatabaseName() {
		// Every method opens helpers on this name, and a subclass can override it to use another
		// file.
		return "iqrcode.db";
	}

	public BaseDBManager(Class<?> t) {
		// Takes the application instance as the context for all helpers opened later.
		this.context = iQrCodeApplication.getInstance();
	}

	public int create(T t) {
		DatabaseHelper helper = new DatabaseHelper(context, getDatabaseName());
		try {
			// The DAO is looked up by the object's runtime class, and the cast assumes an Integer
			// id type.
			Dao<T, Integer> dao = (Dao<T, Integer>) helper.getDao(t.getClass());
			return dao.create(t);
		} catch (SQLException e) {
			LogUtils.e(e.getMessage());
			return -1;
		} finally {
			helper.close();
		}
	}

	public int createOrUpdate(T t) {
		DatabaseHelper helper = new DatabaseHelper(context, getDatabaseName());
		try {
			Dao<T, Integer> dao = (Dao<T, Integer>) helper.getDao(t.getClass());
			// Counts the rows changed by whichever insert or update ORMLite chose.
			return dao.createOrUpdate(t).getNumLinesChanged();
		} catch (SQLException e) {
			e.printStackTrace();
			// -1 signals an SQL error, as in create().
			return -1;
		} finally {
			helper.close();
		}
	}

	public boolean exists(T t, Map<String, Object> params) {
		DatabaseHelper helper = new DatabaseHelper(context, getDatabaseName());
		try {
			Dao<T, Integer> dao = (Dao<T, Integer>) helper.getDao(t.getClass());
			// Matches rows where every map entry equals its column. The entity t only picks the
			// DAO class.
			List<T> entitys = dao.queryForFieldValues(params);
			if (entitys.size() <= 0) {
				return false;
			}
			return true;
		} catch (SQLException e) {
			LogUtils.e(e.getMessage());
			// An SQL error also yields false, so false does not prove that no row exists.
			return false;
		} finally {
			helper.close();
		}
	}

	public int createIfNotExists(T t, Map<String, Object> params) {
		DatabaseHelper helper = new DatabaseHelper(context, getDatabaseName());
		try {
			Dao<T, Integer> dao = (Dao<T, Integer>) helper.getDao(t.getClass());
			List<T> entitys = dao.queryForFieldValues(params);
			// For example, params {"time": 5} matching one stored row returns -1. An SQL error
			// returns the same value, so callers cannot tell the two apart.
			if (entitys.size() >= 1) {
				return -1;
			}
			return dao.create(t);
		} catch (SQLException e) {
			LogUtils.e(e.getMessage());
			return -1;
		} finally {
			helper.close();
		}
	}

	/**
	 * create if no object with the same id exists
	 * 
	 * @param t
	 */
	public void createIfNotExists(T t) {
		DatabaseHelper helper = new DatabaseHelper(context, getDatabaseName());
		try {
			Dao<T, Integer> dao = (Dao<T, Integer>) helper.getDao(t.getClass());
			// ORMLite checks for an existing row by the object's id. The returned row is
			// discarded.
			dao.createIfNotExists(t);
		} catch (SQLException e) {
			LogUtils.e(e.getMessage());
		} finally {
			helper.close();
		}
	}

	/**
	 * queryForEq
	 * 
	 * @param t
	 */
	public List<T> queryForEq(Class<T> t, String fieldName, Object id) {
		DatabaseHelper helper = new DatabaseHelper(context, getDatabaseName());
		try {
			Dao<T, Integer> dao = (Dao<T, Integer>) helper.getDao(t);
			// Returns the rows whose column fieldName equals the given value. The value need not
			// be an id.
			return dao.queryForEq(fieldName, id);
		} catch (SQLException e) {
			LogUtils.e(e.getMessage());
		} finally {
			helper.close();
		}
		// Reached only after an exception, because the try block returns otherwise.
		return new ArrayList<T>();
	}

	/**
	 * QueryForSameId
	 * 
	 * @param t
	 */
	public T queryForSameId(T t) {
		DatabaseHelper helper = new DatabaseHelper(context, getDatabaseName());
		try {
			Dao<T, Integer> dao = (Dao<T, Integer>) helper.getDao(t.getClass());
			return dao.queryForSameId(t);
		} catch (SQLException e) {
			LogUtils.e(e.getMessage());
		} finally {
			helper.close();
		}
		// Null results both when no row has t's id and after an SQL error.
		return null;
	}

	/**
	 * DeleteObject
	 * 
	 * @param t
	 */
	public int remove(T t) {
		DatabaseHelper helper = new DatabaseHelper(context, getDatabaseName());
		try {
			Dao<T, Integer> dao = (Dao<T, Integer>) helper.getDao(t.getClass());
			// Deletes by t's id and returns the count of rows removed.
			return dao.delete(t);
		} catch (SQLException e) {
			LogUtils.e(e.getMessage());
			return -1;
		} finally {
			helper.close();
		}
	}

	public int update(Class<T> t, ContentValues values, String fieldName,
			Object id) {
		DatabaseHelper helper = new DatabaseHelper(context, getDatabaseName());
		try {
			Dao<T, Integer> dao = (Dao<T, Integer>) helper.getDao(t);
			UpdateBuilder<T, Integer> builder = dao.updateBuilder();
			// Only rows whose fieldName column equals id are changed.
			builder.where().eq(fieldName, id);
			// Each ContentValues key is used as a column name. For example, values {name: "x"}
			// with fieldName "id" and id 3 sets name on row 3, and update() returns 1.
			for (String key : values.keySet()) {
				builder.updateColumnValue(key, values.get(key));
			}
			return builder.update();
		} catch (SQLException e) {
			LogUtils.e(e.getMessage());
			return -1;
		} finally {
			helper.close();
		}
	}

	/**
	 * UpdateObject
	 * 
	 * @param t
	 */
	public int update(T t) {
		DatabaseHelper helper = new DatabaseHelper(context, getDatabaseName());
		try {
			Dao<T, Integer> dao = (Dao<T, Integer>) helper.getDao(t.getClass());
			// Writes all of t's columns to the row that has t's id.
			return dao.update(t);
		} catch (SQLException e) {
			LogUtils.e(e.getMessage());
			return -1;
		} finally {
			helper.close();
		}
	}

	public List<T> queryForAll(Class<T> t) {
		DatabaseHelper helper = new DatabaseHelper(context, getDatabaseName());
		try {
			Dao<T, Integer> dao = (Dao<T, Integer>) helper.getDao(t);
			return dao.queryForAll();
		} catch (SQLException e) {
			LogUtils.e(e.getMessage());
		} finally {
			helper.close();
		}
		// Reached only after an exception.
		return new ArrayList<T>();
	}
}
