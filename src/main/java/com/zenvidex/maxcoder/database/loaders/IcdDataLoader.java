/*
 * Runs the data source's read with the stored selection, arguments, group, having and order
 * clauses on a background thread and caches the list it returns. The loader manager drives
 * onStartLoading, onStopLoading and onReset. When the loader starts again, the cached list is
 * delivered at once and a reload happens only when needed.
 */
package com.zenvidex.maxcoder.database.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.zenvidex.maxcoder.database.datasources.DataSource;

import java.util.List;

/**
 * Loads the rows that the data source's read gives for the query arguments, off the main thread.
 */
public class IcdDataLoader extends AsyncTaskLoader<List> {

    private DataSource<?> mDataSource;
    private String mSelection;
    private String[] mSelectionArgs;
    private String mGroupBy;
    private String mHaving;
    private String mOrderBy;
    /**
     * The last list that was delivered; it is null before the first load and after a reset.
     */
    private List mData;

    public IcdDataLoader(Context context, DataSource<?> dataSource, String selection, String[] selectionArgs,
                         String groupBy, String having, String orderBy) {
        super(context);

        mDataSource = dataSource;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mGroupBy = groupBy;
        mHaving = having;
        mOrderBy = orderBy;
    }

    @Override
    public List loadInBackground() {
        return mDataSource.read(mSelection, mSelectionArgs, mGroupBy, mHaving, mOrderBy);
    }

    @Override
    public void deliverResult(List data) {
        // The list is cached before the started check, so a result that arrives while stopped is
        // still handed over on the next start.
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        // Reloads when nothing is cached or the content changed since the last load; otherwise the
        // cached list alone is delivered.
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        // Clearing the cache makes the next start run a fresh read.
        mData = null;
    }
}
