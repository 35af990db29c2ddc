package com.prisarix.mdlmobile.generic.file;

import android.os.Environment;

import java.io.File;

/**
 * A file of the app's own, named by its folder and its name.
 */
public class MdlFile extends File {

    public MdlFile(File dir, String name) {
        super(dir, name);
    }

    /**
     * True only while the shared storage is mounted for writing.
     */
    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
