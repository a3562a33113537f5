package com.calvofen.audio2.devices.description;

/**
 * Where a device stands in being routed to, or attached.
 */
public enum ConnectionState {
    /**
     * CONNECTING and DISCONNECTING are set by the SDK; platformConnectionState only gives
     * CONNECTED or DISCONNECTED.
     */
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    DISCONNECTED
}
