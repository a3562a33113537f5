/*
 * An immutable event that carries one participant's move from one connection state to another,
 * together with that participant's stats info.
 */
package com.calvofen.sdk.services.localstats.events;

import com.calvofen.sdk.services.localstats.LocalStatsParticipantInfo;
import com.calvofen.sdk.services.localstats.LocalStatsUserTypes;

/**
 * Posted when a participant's connection state changes.
 */
public class LocalStatsUserChangeEvent {

    public final String userId;
    public final LocalStatsParticipantInfo info;
    /**
     * previous is the state held before the change and current the one now, each one of DEFAULT,
     * FLUCTUATING or DISCONNECTED.
     */
    public final LocalStatsUserTypes previous;
    public final LocalStatsUserTypes current;

    public LocalStatsUserChangeEvent(String userId, LocalStatsParticipantInfo info, LocalStatsUserTypes previous, LocalStatsUserTypes current) {
        this.userId = userId;
        this.info = info;
        this.previous = previous;
        this.current = current;
    }
}
