/*
 * Maps rows of icd10_codes to Icd10 objects and back. Writes build ContentValues with
 * generateContentValuesFromObject, and reads query the columns from getAllColumns and turn each
 * row into an object with generateObjectFromCursor. Flags are stored as the text "true"/"false",
 * and name_sort is derived from nickname or name both when writing and when reading.
 */
package com.zenvidex.maxcoder.database.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvidex.maxcoder.database.models.Icd10;

import java.util.ArrayList;
import java.util.List;

public class Icd10DataSource extends DataSource<Icd10> {

	public Icd10DataSource(SQLiteDatabase database) {
		super(database);
	}

	@Override
	public boolean insert(Icd10 object) {
		boolean flag = false;

		if (object != null) {
			// SQLiteDatabase.insert returns -1 on failure, which becomes false. A null object
			// returns false without touching the database.
			long id = mDatabase.insert("icd10_codes", null,
					generateContentValuesFromObject(object));
			flag = (id != -1);
		}

		return flag;

	}

	@Override
	public boolean delete(Icd10 object) {
		boolean flag = false;
		if (object != null) {
			// Deletes by id, so true means at least one row matched. An unknown id gives false.
			int affectedRows = mDatabase.delete("icd10_codes", "id = "
					+ object.getId(), null);
			flag = (affectedRows != 0);
		}

		return flag;

	}

	@Override
	public boolean update(Icd10 object) {
		boolean flag = false;
		if (object != null) {
			// id is not among the ContentValues, so an update never changes it, only locates the
			// row.
			int affectedRows = mDatabase.update("icd10_codes",
					generateContentValuesFromObject(object), "id = "
							+ object.getId(), null);
			flag = (affectedRows != 0);
		}
		return flag;

	}

	@Override
	public List read() {

		// An empty table gives an empty list. The cursor is closed either way.
		Cursor cursor = mDatabase.query("icd10_codes", getAllColumns(), null,
				null, null, null, null);
		List<Icd10> objects = new ArrayList<Icd10>();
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
				"is_header", "is_favorite", "nickname", "name_sort" };
		return columns;

	}

	public Icd10 generateObjectFromCursor(Cursor cursor) {

		Icd10 item = null;
		if (cursor != null) {

			item = new Icd10();
			item.setId(cursor.getInt(cursor.getColumnIndex("id")));
			item.setCode(cursor.getString(cursor.getColumnIndex("code")));
			item.setName(cursor.getString(cursor.getColumnIndex("name")));
			item.setDesc(cursor.getString(cursor
					.getColumnIndex("long_description")));
			// Boolean.parseBoolean ignores case: "TRUE" gives true, while NULL, "t" or any other
			// text gives false.
			item.setHeader(Boolean.parseBoolean((cursor.getString(cursor
					.getColumnIndex("is_header")))));

			item.setFavorite(Boolean.parseBoolean((cursor.getString(cursor
					.getColumnIndex("is_favorite")))));

			item.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
			
			try {
				// Sort key rule: a null nickname makes the first call throw, and the catch falls
				// back to name. "" also uses name, and anything else uses the nickname. Unlike the
				// upgrade path, "  " is not trimmed, so it becomes the sort key.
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
	public List read(String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		// Only an orderBy equal to "name_sort" in any case gets case-insensitive ascending
		// collation, so "alpha" sorts before "Beta". Values such as "name_sort DESC" pass through
		// unchanged.
		if (orderBy != null && orderBy.equalsIgnoreCase("name_sort")) {
			orderBy = orderBy + " COLLATE NOCASE ASC;";
		}
		Cursor cursor = mDatabase.query("icd10_codes", getAllColumns(),
				selection, selectionArgs, groupBy, having, orderBy);
		List<Icd10> objects = new ArrayList<Icd10>();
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

	public ContentValues generateContentValuesFromObject(Icd10 object) {
		ContentValues values = null;

		if (object != null) {
			values = new ContentValues();
			values.put("code", object.getCode());
			values.put("name", object.getName());
			values.put("long_description", object.getDesc());
			// Written as "true"/"false" so that parseBoolean on read returns the same value.
			values.put("is_header", Boolean.toString(object.isHeader()));
			values.put("is_favorite", Boolean.toString(object.isFavorite()));
			values.put("nickname", object.getNickname());
			
			try {
				// Same nickname-or-name rule as on read, so a written row and its re-read object
				// agree on name_sort.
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
