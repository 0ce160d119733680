// Stand-in for Log4a's file appender: formatted lines are buffered in memory up to the buffer
// size and appended to the log file (instead of Log4a's native mmap buffer).
package me.pqpo.librarylog4a.appender;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import me.pqpo.librarylog4a.formatter.Formatter;
import me.pqpo.librarylog4a.interceptor.Interceptor;

public class FileAppender extends AbsAppender {

    private String logFilePath;
    private Formatter formatter;
    private int bufferSize = 4096;
    private final StringBuilder buffer = new StringBuilder();

    @Override
    protected synchronized void doAppend(int logLevel, String tag, String msg) {
        buffer.append(formatter != null ? formatter.format(logLevel, tag, msg) : msg + "\n");
        if (buffer.length() >= bufferSize) {
            flush();
        }
    }

    @Override
    public synchronized void flush() {
        if (buffer.length() == 0 || logFilePath == null) {
            return;
        }
        File file = new File(logFilePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(buffer.toString().getBytes(StandardCharsets.UTF_8));
            buffer.setLength(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        flush();
    }

    public synchronized void changeLogPath(String path) {
        flush();
        logFilePath = path;
    }

    public static class Builder {
        private final FileAppender appender = new FileAppender();

        public Builder(Context context) {
        }

        public Builder setLogFilePath(String logFilePath) {
            appender.logFilePath = logFilePath;
            return this;
        }

        public Builder setLevel(int level) {
            appender.level = level;
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            appender.interceptors.add(interceptor);
            return this;
        }

        /**
         * This stub ignores the path and keeps unwritten lines in a heap StringBuilder; real Log4a
         * keeps its buffer in an mmap file at this path.
         */
        public Builder setBufferFilePath(String bufferFilePath) {
            return this;
        }

        public Builder setFormatter(Formatter formatter) {
            appender.formatter = formatter;
            return this;
        }

        /**
         * This stub ignores the flag and always writes plain UTF-8 text, whereas Log4a compresses
         * the log output when compression is enabled.
         */
        public Builder setCompress(boolean compress) {
            return this;
        }

        public Builder setBufferSize(int bufferSize) {
            appender.bufferSize = bufferSize;
            return this;
        }

        public FileAppender create() {
            return appender;
        }
    }
}
