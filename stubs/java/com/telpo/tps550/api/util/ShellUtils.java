// Stand-in for the Telpo SDK shell helper: runs the command with sh; "getprop NAME" reads the (emulated) device's system property as the device shell would.
package com.telpo.tps550.api.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

public class ShellUtils {

    public static CommandResult execCommand(String command, boolean isRoot) {
        if (command.startsWith("getprop ")) {
            try {
                Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
                return new CommandResult(0, (String) get.invoke(null, command.substring(8).trim(), ""), "");
            } catch (Exception e) {
                return new CommandResult(-1, "", String.valueOf(e));
            }
        }
        try {
            Process process = new ProcessBuilder("sh", "-c", command).start();
            String out = read(process.getInputStream());
            String err = read(process.getErrorStream());
            return new CommandResult(process.waitFor(), out, err);
        } catch (Exception e) {
            return new CommandResult(-1, "", String.valueOf(e));
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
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
