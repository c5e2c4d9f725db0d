/*
 * Empties the app's shared-preference folder, internal cache and external cache by deleting their
 * contents while each folder itself stays.
 */
package dick.example.com.moodletriple.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

//清除本应用保存的数据和缓存
public class DataCleanManager {

    public static void cleanSharedPreference(Context context) {
        deleteFilesByDirectory(new File(context.getApplicationInfo().dataDir, "shared_prefs"));
    }

    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    public static void cleanExternalCache(Context context) {
        // The external cache is only touched when external storage is mounted; getExternalCacheDir
        // can still give null, which deleteFilesByDirectory ignores.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes what the directory holds and keeps the directory itself.
     */
    private static void deleteFilesByDirectory(File directory) {
        // listFiles gives null for a plain file, so the recursion stops at files. Children are
        // deleted first because a non-empty folder can't be deleted, and failed deletions are
        // ignored.
        File[] items = directory == null ? null : directory.listFiles();
        if (items == null) {
            return;
        }
        for (File item : items) {
            deleteFilesByDirectory(item);
            item.delete();
        }
    }
}
