package com.dormenix.update;

/**
 * The base URL of the platform's HTTP API (device info, logs, update check and reports); the
 * system property "edus.http.server" sets it.
 */
public class AppConfig {
    public static String http_server = System.getProperty("edus.http.server", "https://platform.example/");
}
