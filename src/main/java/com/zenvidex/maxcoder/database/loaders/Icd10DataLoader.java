/*
 * Hands an Icd10DataSource and the query arguments to IcdDataLoader, which does all the loading.
 * The only difference is that the constructor accepts just the ICD-10 data source.
 */
package com.zenvidex.maxcoder.database.loaders;

import android.content.Context;

import com.zenvidex.maxcoder.database.datasources.Icd10DataSource;

/**
 * Loads ICD-10 rows; the work is IcdDataLoader's.
 */
public class Icd10DataLoader extends IcdDataLoader {

    public Icd10DataLoader(Context context, Icd10DataSource dataSource, String selection, String[] selectionArgs,
                           String groupBy, String having, String orderBy) {
        super(context, dataSource, selection, selectionArgs, groupBy, having, orderBy);
    }
}
