package com.dormenix.doorscontroller.entity;

/**
 * EventBus event asking the recognition screen to reset its camera.
 */
public class MessageEvent {
}
