/*
 * Opens the app's SQLite file through one process-wide SQLiteOpenHelper and hands out its writable
 * connection, either directly or through execute. Opening the connection lets the helper run
 * onUpgrade when the stored schema version is below VERSION_DATABASE. That upgrade adds nickname
 * and sort columns, then copies nickname and name_sort values onto the favorite rows of icd_codes.
 */
package com.zenvidex.maxcoder.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenvidex.maxcoder.extras.Constants;
import com.zenvidex.maxcoder.extras.Methods;

import java.io.IOException;

public class DbHelper {

	/**
	 * Raising this number makes the next open call onUpgrade with it as the new version, and that
	 * value selects the upgrade branch.
	 */
	public static final int VERSION_DATABASE = 2;

	public static final String NAME_DATABASE = "maxcoder.sqlite";

	private SQLiteDatabase mDatabase;

	public DbHelper(Context context) {
		OpenHelper openHelper = OpenHelper.getInstance(context);

		if (mDatabase != null) {
			mDatabase.close();
		}

		mDatabase = openHelper.getWritableDatabase();
	}

	public SQLiteDatabase getDatabase() {
		return mDatabase;
	}

	/**
	 * Runs one statement with no bound arguments and returns no rows, so it suits DDL and writes
	 * rather than queries.
	 */
	public void execute(String query) {
		mDatabase.execSQL(query);
	}

	/*
	 * Subclass OpenHelper Class
	 */
	private static class OpenHelper extends SQLiteOpenHelper {

		private static OpenHelper mInstance = null;

		private Context mContext;

		public OpenHelper(Context context) {
			super(context, NAME_DATABASE, null, VERSION_DATABASE);

			mContext = context;
		}

		/**
		 * Only the first call creates the helper. The context given then is kept, and later
		 * arguments are ignored.
		 */
		public static OpenHelper getInstance(Context context) {
			if (mInstance == null) {
				mInstance = new OpenHelper(context);
			}

			return mInstance;
		}

		/**
		 * A database file created from scratch gets only its version number recorded here, not
		 * tables.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int version_anterior,
				int version_actual) {

			// The branch is chosen by the new version, not the old one. With VERSION_DATABASE at
			// 2, an upgrade from 1 arrives with version_actual = 2 and runs the second branch.
			if (version_actual <= 1) {

				copyFavs(db, "icd_codes");
				copyFavs(db, "icd10_mappings");
			} else if (version_actual <= 2) {

                // Any error here is printed and thrown on, so the upgrade is rolled back, version 2
                // is not recorded and the next open runs every step again.
                try {
                    db.execSQL("ALTER TABLE icd10_codes ADD COLUMN is_favorite varchar(255) ;");
                    db.execSQL("ALTER TABLE icd10_codes ADD COLUMN nickname varchar(255) ;");
                    db.execSQL("ALTER TABLE icd10_codes ADD COLUMN name_sort varchar(255) ;");
                    db.execSQL("ALTER TABLE icd_codes ADD COLUMN name_sort varchar(255) ;");

                    // Must follow the ALTER statements, because copyFavs selects name_sort from
                    // icd_codes and fails with "no such column" until that column exists.
                    copyFavs(db, "icd_codes");


                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }
		}

		/**
		 * Reads favorite ids from table, calls Methods.copyDbFromAssets, then walks the cursor
		 * issuing one icd_codes update per row. An IOException from the copy is only logged, so
		 * the updates still run.
		 */
		private void copyFavs1(SQLiteDatabase db, String table) {

			Cursor viejos = db.query(table, new String[] { "id" },
					"is_favorite = 'true' ", null, null, null, null);
			try {
				Methods.copyDbFromAssets(mContext,
						Methods.getDatabasePath(mContext));
			} catch (IOException e) {
				Log.e(Constants.TAG, e.toString());
			}

			if (viejos != null) {
				viejos.moveToFirst();
				do {
					db.execSQL("update icd_codes set is_favorite = 'true', nickname = '"
							+ viejos.getString(viejos.getColumnIndex("nickname"))
							+ "' where code= " + viejos.getString(0));
				} while (viejos.moveToNext());
			}
		}

		/**
		 * Whatever table is read, the writes always go to icd_codes. They match on code (column 1)
		 * and touch only rows already marked favorite there. An empty result skips the loop and
		 * just closes the cursor.
		 */
		private void copyFavs(SQLiteDatabase db, String table) {

			Cursor viejos = db.query(table, new String[] { "id", "code",
					"name", "long_description", "is_favorite", "nickname",
					"name_sort" }, "is_favorite = 'true' ", null, null, null,
					null);

			if (viejos != null && viejos.moveToFirst()) {
				do {
					//table icd_codes
					String query = "";
					// A nickname that is unset or empty after trimming sorts by name. For example,
					// nickname "  " gives name_sort = name, while the nickname itself is written
					// back unchanged.
					if (viejos.isNull(viejos.getColumnIndex("nickname")) || viejos.getString(viejos.getColumnIndex("nickname")).trim().equalsIgnoreCase("")){
						query = "update icd_codes set nickname = ?, name_sort = ?"
								+ "  where code= ? and is_favorite = 'true'";
						db.execSQL(query, new Object[] {
								viejos.getString(viejos.getColumnIndex("nickname")),
								viejos.getString(viejos.getColumnIndex("name")),
								viejos.getString(1) });
					}else{
						// Here name_sort takes the nickname as stored, untrimmed, so " Flu " sorts
						// with its leading space.
						query = "update icd_codes set nickname = ?, name_sort = ?"
								+ "  where code= ? and is_favorite = 'true'";
						db.execSQL(query, new Object[] {
								viejos.getString(viejos.getColumnIndex("nickname")),
								viejos.getString(viejos.getColumnIndex("nickname")),
								viejos.getString(1) });
					}

				} while (viejos.moveToNext());
			}
			if (viejos != null) {
				viejos.close();
			}
		}
	}
}
