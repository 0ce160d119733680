package com.common.pos.api.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs shell commands, as root ("su") or not ("sh"), and collects their output.
 */
public class ShellUtils {

    public static CommandResult execCommand(String command, boolean isRoot) {
        return execCommand(new String[]{command}, isRoot);
    }

    public static CommandResult execCommand(String[] commands, boolean isRoot) {
        int result = -1;
        StringBuilder successMsg = new StringBuilder();
        StringBuilder errorMsg = new StringBuilder();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                if (command != null) {
                    os.write(command.getBytes());
                    os.writeBytes("\n");
                }
            }
            os.writeBytes("exit\n");
            os.flush();
            os.close();
            // Both streams are drained at once, so a command that fills one pipe doesn't block
            // while the other is read.
            final Process running = process;
            Thread errorReader = new Thread(() -> {
                try {
                    read(new BufferedReader(new InputStreamReader(running.getErrorStream())), errorMsg);
                } catch (IOException ignore) {
                }
            });
            errorReader.start();
            read(new BufferedReader(new InputStreamReader(process.getInputStream())), successMsg);
            errorReader.join();
            result = process.waitFor();
        } catch (Exception e) {
            errorMsg.append(e.getMessage());
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return new CommandResult(result, successMsg.toString(), errorMsg.toString());
    }

    private static void read(BufferedReader reader, StringBuilder out) throws java.io.IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
        }
        reader.close();
    }

    public static class CommandResult {
        public int result;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }
}
