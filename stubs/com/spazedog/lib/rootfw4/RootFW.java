package com.spazedog.lib.rootfw4;

import com.spazedog.lib.rootfw4.utils.File;

/**
 * Stand-in for the RootFW library (root access of an Android device). No root shell is given
 * here, so connect() always fails.
 */
public final class RootFW {

    private RootFW() {
    }

    public static boolean connect() {
        return false;
    }

    public static File getFile(String path) {
        return new File();
    }
}
