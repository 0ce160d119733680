package com.dormenix.doorscontroller.entity;

/**
 * EventBus event: the server changed the pad config, the screens re-read their prefs.
 */
public class PadConfigChange {
}
