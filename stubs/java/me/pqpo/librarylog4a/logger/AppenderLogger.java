// Stand-in for Log4a's logger that hands each line to its appenders.
package me.pqpo.librarylog4a.logger;

import java.util.ArrayList;
import java.util.List;

import me.pqpo.librarylog4a.appender.Appender;

public class AppenderLogger implements Logger {

    private final List<Appender> appenderList = new ArrayList<>();

    public List<Appender> getAppenderList() {
        return appenderList;
    }

    @Override
    public void println(int priority, String tag, String msg) {
        for (Appender appender : appenderList) {
            appender.append(priority, tag, msg);
        }
    }

    @Override
    public void flush() {
        for (Appender appender : appenderList) {
            appender.flush();
        }
    }

    @Override
    public void release() {
        for (Appender appender : appenderList) {
            appender.release();
        }
    }

    public static class Builder {
        private final AppenderLogger logger = new AppenderLogger();

        public Builder addAppender(Appender appender) {
            logger.appenderList.add(appender);
            return this;
        }

        public AppenderLogger create() {
            return logger;
        }
    }
}
