package com.melretia.main;

import android.os.Environment;

import java.io.File;

public final class Constants {

    /**
     * The app's folder on external storage, the one Common.createDefaultLogFolder makes. The STM
     * firmware files (name.bin) are read from here.
     */
    public static final File BASE_FOLDER = new File(Environment.getExternalStorageDirectory(), Common.smartDeviceLogFolder);

    private Constants() {
    }
}
