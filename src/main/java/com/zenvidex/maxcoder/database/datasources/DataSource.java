/*
 * Abstract base for table-backed record stores: each subclass receives an already opened
 * SQLiteDatabase from its caller and maps one table's rows to and from T.
 */
package com.zenvidex.maxcoder.database.datasources;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class DataSource<T> {

	protected SQLiteDatabase mDatabase;

	public DataSource(SQLiteDatabase database) {
		mDatabase = database;
	}

	public abstract boolean insert(T object);

	public abstract boolean delete(T object);

	public abstract boolean update(T object);

	public abstract List read();
	
	public abstract List read(String selection, String[] selectionArgs, String groupBy, String having, String orderBy);
	

}
