package com.landeza.sdk.utils.string;

import android.os.Environment;

public class FileUtil {

    /**
     * True when external storage is mounted, so DBHelper keeps its file there.
     */
    public static boolean isExistSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
