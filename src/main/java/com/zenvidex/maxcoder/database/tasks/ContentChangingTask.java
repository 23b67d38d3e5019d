/*
 * Runs subclass work off the main thread, then ignores its result and notifies the loader passed
 * in, so that loader's data reloads.
 */
package com.zenvidex.maxcoder.database.tasks;

import android.os.AsyncTask;
import android.support.v4.content.Loader;

public abstract class ContentChangingTask<A, B, C> extends AsyncTask<A, B, C> {

    private Loader<?> mLoader;

    public ContentChangingTask(Loader<?> loader) {
        mLoader = loader;
    }

    @Override
    protected void onPostExecute(C c) {
        mLoader.onContentChanged();
    }
}
