package com.dormenix.doorscontroller.entity;

/**
 * EventBus event: the pick-up display address changed, the recognition screen reconnects.
 */
public class ReConnectResponse {
}
