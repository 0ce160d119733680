/*
 * Starts a shell process once and sends commands to its standard input. Each command is followed
 * by an echo of a marker and $?, so runCommand reads standard output line by line until the marker
 * and takes the exit code from it. A daemon thread drains standard error into a shared buffer,
 * which runCommand takes and clears after each command. Calls must not overlap, because output is
 * matched to a command only by the marker.
 */
package com.dormenix.parameter.collectlog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * A shell process (e.g. "su") kept open to run commands one after another.
 */
public class VirtualTerminal {

    private static final String END_MARK = "--vt-command-end--";
    private final Process process;
    private final OutputStream stdin;
    private final BufferedReader stdout;
    private final ByteArrayOutputStream stderr = new ByteArrayOutputStream();

    public VirtualTerminal(String shell) throws IOException {
        process = Runtime.getRuntime().exec(shell);
        stdin = process.getOutputStream();
        stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
        final InputStream errorStream = process.getErrorStream();
        Thread errorReader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                int len;
                try {
                    // The loop ends when the shell closes its error stream (read returns -1) or on
                    // an IOException, such as after shutdown destroys the process.
                    while ((len = errorStream.read(buffer)) > 0) {
                        synchronized (stderr) {
                            stderr.write(buffer, 0, len);
                        }
                    }
                } catch (IOException ignored) {
                }
            }
        });
        // As a daemon thread, it doesn't keep the process alive at exit.
        errorReader.setDaemon(true);
        errorReader.start();
    }

    /**
     * Runs one command and waits for its end; the exit code comes after the end mark.
     */
    public VtCommandResult runCommand(String command) throws IOException {
        // For example, "ls" is sent as "ls\necho --vt-command-end-- $?\n", and $? expands to the
        // exit status of ls.
        stdin.write((command + "\necho " + END_MARK + " $?\n").getBytes());
        stdin.flush();
        StringBuilder out = new StringBuilder();
        String line;
        // This stays -1 if standard output ends before the marker arrives, so success() then
        // returns false.
        int exitValue = -1;
        while ((line = stdout.readLine()) != null) {
            int mark = line.indexOf(END_MARK);
            if (mark >= 0) {
                // The marker may follow output that has no trailing newline; for example,
                // "abc--vt-command-end-- 0" keeps "abc" and sets the exit value to 0.
                out.append(line, 0, mark);
                exitValue = Integer.parseInt(line.substring(mark + END_MARK.length()).trim());
                break;
            }
            out.append(line).append('\n');
        }
        String error;
        // The buffer is taken and reset under the same lock the reader thread uses, so each result
        // gets the error text collected since the previous call.
        synchronized (stderr) {
            error = stderr.toString();
            stderr.reset();
        }
        return new VtCommandResult(exitValue, out.toString(), error);
    }

    public void shutdown() {
        process.destroy();
    }

    public static class VtCommandResult {
        public final int mExitValue;
        public final String mStdout;
        public final String mStderr;

        VtCommandResult(int exitValue, String stdout, String stderr) {
            mExitValue = exitValue;
            mStdout = stdout;
            mStderr = stderr;
        }

        public boolean success() {
            return mExitValue == 0;
        }
    }
}
