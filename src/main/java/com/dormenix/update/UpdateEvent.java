package com.dormenix.update;

/**
 * Posted when an update download starts; the recognition screen shows its progress.
 */
public class UpdateEvent {
}
