/*
 * Wraps recursive directory deletion so that failure returns false instead of throwing, letting
 * callers retry in a loop.
 */
package com.github.dravorio.decompgradle;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class Util {
    public static boolean delDir(File srcDir)  {
        try {
            FileUtils.deleteDirectory(srcDir);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
