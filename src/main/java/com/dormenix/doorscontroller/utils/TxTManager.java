package com.dormenix.doorscontroller.utils;

import com.dormenix.doorscontroller.entity.Constants;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Small text files in the app's data folder: writeToTxt(name, ...) writes
 * Constants.MINI_PATH + "/" + name + ".txt", the path readFromTxt is given back.
 */
public class TxTManager {

    /** The file's text, or "" when it is missing or unreadable. */
    public static String readFromTxt(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Replaces the file's text; returns false when it cannot be written. */
    public static boolean writeToTxt(String name, String content) {
        File file = new File(Constants.MINI_PATH, name + ".txt");
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try {
            Files.write(file.toPath(), (content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
