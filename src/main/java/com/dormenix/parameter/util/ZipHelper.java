/*
 * Writes a zip archive of the given files and folders. addEntry walks each folder recursively, so
 * every regular file becomes one entry named by its path from the top item given, and zipFiles
 * reports whether the archive was fully written.
 */
package com.dormenix.parameter.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipHelper {

    /**
     * Zips the given files (folders with their content) into zipPath. Files that don't exist are
     * left out; false when the zip can't be written.
     */
    public static boolean zipFiles(File[] files, String zipPath) {
        // The catch also covers closing the stream, which writes the zip directory, so an
        // IOException there turns the already reached return true into false.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (File file : files) {
                if (file != null && file.exists()) {
                    // Top items start with an empty prefix, so a file passed directly is stored
                    // under its bare name.
                    addEntry(out, file, "");
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void addEntry(ZipOutputStream out, File file, String parent) throws IOException {
        // Names build up with "/" per folder level: a folder logs holding day/a.txt gives the
        // entry "logs/day/a.txt".
        String name = parent + file.getName();
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addEntry(out, child, name + "/");
                }
            }
            // Folders get no entry of their own, so an empty folder, or one whose listing fails,
            // leaves nothing in the zip.
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KiB chunks until read returns -1 at end of file.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }
        out.closeEntry();
    }
}
