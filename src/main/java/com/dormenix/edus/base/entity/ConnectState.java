/*
 * Mutable holder for one connection flag; the no-argument constructor leaves it false until
 * setConnected is called.
 */
package com.dormenix.edus.base.entity;

public class ConnectState {
    private boolean isConnected;

    public ConnectState(boolean isConnected){
        this.isConnected = isConnected;
    }

    public ConnectState() {

    }

    public boolean getConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }
}
