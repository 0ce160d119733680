/*
 * Declares an empty final class with no members.
 */
package com.dormenix.edus_gate.andserver.plugin.generator;

public final class PluginGenerator {
}
