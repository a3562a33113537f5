package com.calvofen.sdk.services.localstats;

/**
 * A participant's connection state, as its inbound packet counts show it.
 */
public enum LocalStatsUserTypes {
    DEFAULT,
    FLUCTUATING,
    DISCONNECTED;

    /**
     * The state that the flags give (disconnected first, then fluctuating, else DEFAULT), or null
     * when it is this one.
     */
    public LocalStatsUserTypes next(boolean disconnected, boolean fluctuating) {
        // DISCONNECTED wins when both flags are set; neither flag gives DEFAULT.
        LocalStatsUserTypes next = disconnected ? DISCONNECTED : fluctuating ? FLUCTUATING : DEFAULT;
        // Null means no change, e.g. FLUCTUATING.next(false, true) gives null.
        return next == this ? null : next;
    }
}
