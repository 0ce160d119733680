// Stand-in for the Telpo SDK shell helper: the same helper as the project's com.common.pos.api.util.ShellUtils.
package com.telpo.tps550.api.util;

public class ShellUtils extends com.common.pos.api.util.ShellUtils {
}
