/*
 * Maps rows of icd10_mappings to Icd10Mapping objects and back, with insert, delete and update
 * keyed by id. Two flag encodings coexist: is_approximate and is_combination are stored as
 * "t"/"f", while is_favorite is "true"/"false". The write and read helpers keep each column in its
 * own encoding, and no sort key is derived here.
 */
package com.zenvidex.maxcoder.database.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvidex.maxcoder.database.models.Icd10Mapping;

import java.util.ArrayList;
import java.util.List;

public class Icd10MappingDataSource extends DataSource<Icd10Mapping> {

	public Icd10MappingDataSource(SQLiteDatabase database) {
		super(database);
	}

	@Override
	public boolean insert(Icd10Mapping object) {
		boolean flag = false;

		if (object != null) {
			// insert reports -1 as false. A null object returns false and touches nothing.
			long id = mDatabase.insert("icd10_mappings", null,
					generateContentValuesFromObject(object));
			flag = (id != -1);
		}

		return flag;

	}

	@Override
	public boolean delete(Icd10Mapping object) {
		boolean flag = false;
		if (object != null) {
			// True only when some row with this id was removed.
			int affectedRows = mDatabase.delete("icd10_mappings", "id = "
					+ object.getId(), null);
			flag = (affectedRows != 0);
		}

		return flag;

	}

	@Override
	public boolean update(Icd10Mapping object) {
		boolean flag = false;
		if (object != null) {
			// id is left out of the values, so it only selects the row and is never rewritten.
			int affectedRows = mDatabase.update("icd10_mappings",
					generateContentValuesFromObject(object), "id = "
							+ object.getId(), null);
			flag = (affectedRows != 0);
		}
		return flag;

	}

	@Override
	public List read() {

		// The cursor is closed after filling the list. No rows gives an empty list.
		Cursor cursor = mDatabase.query("icd10_mappings", getAllColumns(),
				null, null, null, null, null);
		List<Icd10Mapping> objects = new ArrayList<Icd10Mapping>();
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

		// Rows are read by column name, so the order of this array does not matter to
		// generateObjectFromCursor.
		String[] columns = { "id", "icd9_code", "icd10_code", "is_approximate",
				"is_combination", "scenario", "choice_list", "is_favorite",
				"nickname" };
		return columns;

	}

	public Icd10Mapping generateObjectFromCursor(Cursor cursor) {

		Icd10Mapping item = null;
		if (cursor != null) {

			item = new Icd10Mapping();
			item.setId(cursor.getInt(cursor.getColumnIndex("id")));
			item.setCodeIcd9(cursor.getString(cursor.getColumnIndex("icd9_code")));
			item.setCodeIcd10(cursor.getString(cursor
					.getColumnIndex("icd10_code")));
			// The match is exact and case-sensitive: only "t" is true, and "T" or "true" is false.
			// A NULL value in either column makes this call fail, so rows are expected to hold
			// text.
			item.setApproximate((cursor.getString(cursor
					.getColumnIndex("is_approximate")).equals("t")));
			item.setCombination((cursor.getString(cursor
					.getColumnIndex("is_combination")).equals("t")));
			// scenario and choice_list are read as ints, and a NULL reads as 0 through
			// Cursor.getInt.
			item.setScenario((cursor.getInt(cursor.getColumnIndex("scenario"))));
			item.setChoiceList((cursor.getInt(cursor
					.getColumnIndex("choice_list"))));

			// Unlike the two flags above, this column uses "true"/"false", read
			// case-insensitively.
			item.setFavorite(Boolean.parseBoolean((cursor.getString(cursor
					.getColumnIndex("is_favorite")))));
			item.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
		}

		return item;

	}

	@Override
	public List read(String selection, String[] selectionArgs,
                                   String groupBy, String having, String orderBy) {
		// orderBy is passed unchanged here, with no added collation.
		Cursor cursor = mDatabase.query("icd10_mappings", getAllColumns(),
				selection, selectionArgs, groupBy, having, orderBy);
		List<Icd10Mapping> objects = new ArrayList<Icd10Mapping>();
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

	public ContentValues generateContentValuesFromObject(Icd10Mapping object) {
		ContentValues values = null;

		if (object != null) {
			values = new ContentValues();
			values.put("icd9_code", object.getCodeIcd9());
			values.put("icd10_code", object.getCodeIcd10());
			// Writes "t"/"f" to match the exact equals("t") check on read.
			values.put("is_approximate", object.isApproximate() ? "t" : "f");
			values.put("is_combination", object.isCombination() ? "t" : "f");

			values.put("scenario", object.getScenario());
			values.put("choice_list", object.getChoiceList());

			values.put("is_favorite", Boolean.toString(object.isFavorite()));
			values.put("nickname", object.getNickname());

		}

		return values;
	}

}
