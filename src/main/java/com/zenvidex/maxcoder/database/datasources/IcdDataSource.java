/*
 * Maps rows of icd_codes to Icd objects and back, using the same pattern as the ICD-10 store but
 * without is_header. Writes build ContentValues that include a derived name_sort. Reads rebuild
 * each object from a cursor and derive the object's sort key again from nickname or name. read()
 * returns a typed List<Icd>.
 */
package com.zenvidex.maxcoder.database.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvidex.maxcoder.database.models.Icd;

import java.util.ArrayList;
import java.util.List;

public class IcdDataSource extends DataSource<Icd> {

	public IcdDataSource(SQLiteDatabase database) {
		super(database);
	}

	@Override
	public boolean insert(Icd object) {
		boolean flag = false;

		if (object != null) {
			// -1 from insert becomes false. A null object is rejected before any database call.
			long id = mDatabase.insert("icd_codes", null,
					generateContentValuesFromObject(object));
			flag = (id != -1);
		}

		return flag;

	}

	@Override
	public boolean delete(Icd object) {
		boolean flag = false;
		if (object != null) {
			// The id is concatenated into the clause, and a result of 0 rows removed gives false.
			int affectedRows = mDatabase.delete("icd_codes", "id = "
					+ object.getId(), null);
			flag = (affectedRows != 0);
		}

		return flag;

	}

	@Override
	public boolean update(Icd object) {
		boolean flag = false;
		if (object != null) {
			// Every mapped column is rewritten from the object, so null fields overwrite stored
			// values. id only locates the row.
			int affectedRows = mDatabase.update("icd_codes",
					generateContentValuesFromObject(object), "id = "
							+ object.getId(), null);
			flag = (affectedRows != 0);
		}
		return flag;

	}

	@Override
	public List<Icd> read() {
		// Loops from the first row until past the last. No rows leaves the list empty, and the
		// cursor is closed.
		Cursor cursor = mDatabase.query("icd_codes", getAllColumns(), null,
				null, null, null, null);

		List<Icd> objects = new ArrayList<Icd>();

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					objects.add(generateObjectFromCursor(cursor));
					cursor.moveToNext();
				}
			}
			cursor.close();
		}

		return objects;

	}

	public String[] getAllColumns() {

		String[] columns = { "id", "code", "name", "long_description",
				"is_favorite", "nickname", "name_sort" };
		return columns;

	}

	public Icd generateObjectFromCursor(Cursor cursor) {

		Icd item = null;
		if (cursor != null) {

			item = new Icd();
			item.setId(cursor.getInt(cursor.getColumnIndex("id")));
			item.setCode(cursor.getString(cursor.getColumnIndex("code")));
			item.setName(cursor.getString(cursor.getColumnIndex("name")));
			item.setDesc(cursor.getString(cursor
					.getColumnIndex("long_description")));
			// Boolean.parseBoolean gives true only for "true" in any case, and a NULL column reads
			// as false.
			item.setFavorite(Boolean.parseBoolean((cursor.getString(cursor
					.getColumnIndex("is_favorite")))));
			item.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));

			 try {
					// A null nickname throws on the first call, and the catch picks name. "" also
					// picks name, and any other nickname, including "  ", becomes the sort key.
					if (item.getNickname().equalsIgnoreCase(null) || item.getNickname() == null) {
						item.setNameSort(cursor.getString(cursor.getColumnIndex("name")));	
					}else{
						if (item.getNickname().equalsIgnoreCase("")){
							item.setNameSort(cursor.getString(cursor.getColumnIndex("name")));
						}else{
							item.setNameSort(cursor.getString(cursor.getColumnIndex("nickname")));
						}					
					}
				} catch (Exception e) {
					item.setNameSort(cursor.getString(cursor.getColumnIndex("name")));
				}

		}

		return item;

	}

	@Override
	public List<Icd> read(String selection, String[] selectionArgs,
                          String groupBy, String having, String orderBy) {
		List<Icd> objects = new ArrayList<Icd>();

		// Exactly "name_sort" (any case) becomes a case-insensitive ascending sort, so "alpha"
		// precedes "Beta". Any other orderBy is passed as given.
		if (orderBy != null && orderBy.equalsIgnoreCase("name_sort")) {
			orderBy = orderBy + " COLLATE NOCASE ASC;";
		}
		Cursor cursor = mDatabase.query("icd_codes", getAllColumns(),
				selection, selectionArgs, groupBy, having, orderBy);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					objects.add(generateObjectFromCursor(cursor));
					cursor.moveToNext();
				}
			}
			cursor.close();
		}

		return objects;
	}

	public ContentValues generateContentValuesFromObject(Icd object) {
		ContentValues values = null;

		if (object != null) {
			values = new ContentValues();
			values.put("code", object.getCode());
			values.put("name", object.getName());
			values.put("long_description", object.getDesc());
			// Stored as "true"/"false" so that the read side's parseBoolean restores the same
			// flag.
			values.put("is_favorite", Boolean.toString(object.isFavorite()));
			values.put("nickname", object.getNickname());

			try {
				// Mirrors the read rule: nickname "Flu" stores "Flu", while a null or "" nickname
				// stores the name.
				if (object.getNickname().equalsIgnoreCase(null) || object.getNickname() == null) {
					values.put("name_sort", object.getName());	
				}else{
					if (object.getNickname().equalsIgnoreCase("")){
						values.put("name_sort", object.getName());
					}else{
						values.put("name_sort", object.getNickname());
					}					
				}
			} catch (Exception e) {
				values.put("name_sort", object.getName());
				
			}
			
		}

		return values;
	}

}
