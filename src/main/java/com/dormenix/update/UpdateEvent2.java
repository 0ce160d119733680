package com.dormenix.update;

/**
 * Posted when an update download starts; the settings screens close.
 */
public class UpdateEvent2 {
}
