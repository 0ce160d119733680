// Stand-in for Log4a's file formatter: "yyyy-MM-dd HH:mm:ss.SSS L/tag: msg".
package me.pqpo.librarylog4a.formatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFileFormatter implements Formatter {

    private static final String LEVELS = "??VDIWEA";

    @Override
    public String format(int logLevel, String tag, String msg) {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        char level = logLevel >= 0 && logLevel < LEVELS.length() ? LEVELS.charAt(logLevel) : '?';
        return date + " " + level + "/" + tag + ": " + msg + "\n";
    }
}
