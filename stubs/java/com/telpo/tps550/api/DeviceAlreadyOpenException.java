// Stand-in for the Telpo SDK exception thrown when a device is opened twice.
package com.telpo.tps550.api;

public class DeviceAlreadyOpenException extends Exception {
}
