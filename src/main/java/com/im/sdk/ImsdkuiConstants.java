package com.im.sdk;

import android.os.Environment;

import java.io.File;

public class ImsdkuiConstants {

    /** Voice files, on external storage when it is mounted. */
    public static final String voice_path = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "imsdk" + File.separator + "voice" + File.separator;
}
