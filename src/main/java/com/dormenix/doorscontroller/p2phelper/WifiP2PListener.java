/*
 * Callbacks one object receives for Wi-Fi Direct: whether the radio is on, outcomes of discovery
 * and of group create or remove, connect and disconnect changes, and peer, own-device, connection
 * and group details.
 */
package com.dormenix.doorscontroller.p2phelper;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;

import java.util.Collection;

/**
 * Results of Wi-Fi Direct actions and state changes, for the pick-up display connection.
 */
public interface WifiP2PListener {

    void onWifiP2pEnabled(boolean isEnabled);

    void onDiscoverPeers(boolean isSuccess);

    /**
     * Receives the whole peer collection at once, not single devices.
     */
    void onPeersAvailable(Collection<WifiP2pDevice> wifiP2pDeviceList);

    void onCreateGroup(boolean isSuccess);

    void onRemoveGroup(boolean isSuccess);

    void onConnectCallChanged(boolean isConnected);

    void onDisConnectCallChanged(boolean isDisConnected);

    void onSelfDeviceAvailable(WifiP2pDevice wifiP2pDevice);

    void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo);

    void onGroupInfoAvailable(WifiP2pGroup group);
}
