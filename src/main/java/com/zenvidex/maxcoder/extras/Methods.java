package com.zenvidex.maxcoder.extras;

import android.content.Context;

import com.zenvidex.maxcoder.database.DbHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for the code database file that ships in the assets.
 */
public class Methods {

    public static boolean doesDbExists(Context context) {
        return new File(getDatabasePath(context)).exists();
    }

    /**
     * Path of DbHelper.NAME_DATABASE in the app's databases folder.
     */
    public static String getDatabasePath(Context context) {
        return context.getDatabasePath(DbHelper.NAME_DATABASE).getPath();
    }

    /**
     * Copies the asset DbHelper.NAME_DATABASE to the given path, making its folder first.
     */
    public static void copyDbFromAssets(Context context, String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();

        InputStream in = context.getAssets().open(DbHelper.NAME_DATABASE);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
