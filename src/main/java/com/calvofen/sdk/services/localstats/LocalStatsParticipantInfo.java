/*
 * Tracks one participant's inbound media statistics over time and turns them into a connection
 * state. Each addFromLocalStats call appends timestamped packet and byte counts per media type,
 * plus an overall packet total. It then drops points older than the retention window and asks the
 * current state for a transition, based on whether packet counts moved in the last one and three
 * seconds. A change is posted on the default EventBus together with the previous state. Lists are
 * appended in time order, which both trimming and the window scans rely on.
 */
package com.calvofen.sdk.services.localstats;

import com.calvofen.sdk.services.localstats.events.LocalStatsUserChangeEvent;
import com.calvofen.stats.LocalStats;
import com.calvofen.stats.RTCInboundRTPStreamStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class LocalStatsParticipantInfo {

    private static final String TAG = "LocalStatsParticipantInfo";

    private static final String TYPE_AUDIO = "audio";

    private static final String TYPE_VIDEO = "video";

    /**
     * Retention window of 50 seconds; removeInList drops points older than now minus this.
     */
    private static final long MAXIMUM_DIFFERENCE_MS = 50l * 1000l;

    /**
     * Keyed by the stat's mediaType string, this holds cumulative packetsReceived samples, oldest
     * first; its key set drives both state checks.
     */
    private HashMap<String, List<TimePoint>> mPacketReceived;

    private HashMap<String, List<TimePoint>> mBytesReceived;

    /**
     * One sample per addFromLocalStats call, holding the sum of packetsReceived over all typed
     * streams.
     */
    private List<TimePoint> mPacketOverallReceived;

    private LocalStatsUserTypes currentType;

    private String mUserId;

    public LocalStatsParticipantInfo(String user) {
        this.mUserId = user;

        mPacketReceived = new HashMap<>();
        mBytesReceived = new HashMap<>();
        mPacketOverallReceived = new ArrayList<>();

        currentType = LocalStatsUserTypes.DEFAULT;
    }

    public void addFromLocalStats(LocalStats localStats) {
        long totalPacketsReceived = 0;
        if (null != localStats) {
            List<RTCInboundRTPStreamStats> stats = localStats.getStatsForClass(RTCInboundRTPStreamStats.class);
            for (RTCInboundRTPStreamStats stat : stats) {
                String type = stat.mediaType;
                if (null != type) {
                    getPacketReceived(type).add(new TimePoint(System.currentTimeMillis(), stat.packetsReceived));
                    getBytesReceived(type).add(new TimePoint(System.currentTimeMillis(), stat.bytesReceived));
                    totalPacketsReceived += stat.packetsReceived;
                }
            }
        }
        // Appended even when localStats is null, so such calls add a zero point.
        mPacketOverallReceived.add(new TimePoint(System.currentTimeMillis(), totalPacketsReceived));

        //drop the outdated time points
        purge();

        //check user's status
        checkUserState();
    }

    public LocalStatsUserTypes getCurrentType() {
        return currentType;
    }

    /**
     * True when no media type has been seen yet, or when every type's packet count stayed flat
     * over the last 3 seconds; one type with moving packets makes it false.
     */
    public boolean isDisconnected() {
        List<String> keys = new ArrayList<>();
        keys.addAll(mPacketReceived.keySet());

        if (keys.size() == 0) return true;

        for (String key : keys) {
            if (false == isDisconnected(mPacketReceived.get(key)))
                return false;
        }
        return true;
    }

    /**
     * Same rule over a 1 second window. A flat 3-second window implies a flat 1-second one, so a
     * disconnected participant is also reported as fluctuating.
     */
    public boolean isFluctuating() {
        List<String> keys = new ArrayList<>();
        keys.addAll(mPacketReceived.keySet());

        if (keys.size() == 0) return true;

        for (String key : keys) {
            if (false == isFluctuating(mPacketReceived.get(key)))
                return false;
        }
        return true;
    }

    private boolean isFluctuating(List<TimePoint> timePoints) {
        if (null == timePoints) return false;
        //true if the packet count did not change during the last second
        return isListDisconnectedForTime(timePoints, 1000);
    }

    private boolean isDisconnected(List<TimePoint> timePoints) {
        if (null == timePoints) return false;
        //true if the packet count did not change during the last 3 seconds
        return isListDisconnectedForTime(timePoints, 3000);
    }

    /**
     * Walks back from the newest point and takes the min and max packets of points strictly newer
     * than now minus timeMS, stopping at the first older point. It returns false only when the
     * window holds points whose counts differ; a list of zero or one point, or an empty window,
     * counts as flat. Example with now=10000 and points (7500,100), (8500,100), (9500,140): a 1000
     * ms window sees only 140, so the result is true; a 3000 ms window sees 100 and 140, so it is
     * false.
     */
    private boolean isListDisconnectedForTime(List<TimePoint> timePoints, long timeMS) {
        long windowStart = System.currentTimeMillis() - timeMS;
        boolean res = true;
        if (timePoints.size() > 1) {
            //walk back to see the last point

            long maxPackets = -1;
            long minPackets = -1;
            //then walk through all the next points to check if the packets count has changed

            boolean finished = false;
            int i = timePoints.size() - 1;
            while (i >= 0 && !finished) {
                TimePoint point = timePoints.get(i);

                if (point.getTime() > windowStart) {
                    if (minPackets == -1 || minPackets > point.getPackets())
                        minPackets = point.getPackets();
                    if (maxPackets < point.getPackets())
                        maxPackets = point.getPackets();
                } else {
                    finished = true;
                }

                i--;
            }

            if (minPackets >= 0 && maxPackets > minPackets) {
                // we have a complete list of time points between the given time frame
                // and now. If the max & min differ, it means they a difference of packets
                res = false;
            }
        }
        return res;
    }

    private List<TimePoint> getPacketReceived(String mediaType) {
        return getTimeList(mediaType, mPacketReceived);
    }

    private List<TimePoint> getBytesReceived(String mediaType) {
        return getTimeList(mediaType, mBytesReceived);
    }

    /**
     * Returns the list stored for the media type, creating and storing an empty one on first use
     * so callers can append to it directly; lookup and insert happen under the map's monitor.
     */
    private List<TimePoint> getTimeList(String mediaType, HashMap<String, List<TimePoint>> map) {
        synchronized (map) {
            List<TimePoint> res = map.get(mediaType);
            if (null == res) {
                res = new ArrayList<>();
                map.put(mediaType, res);
            }

            return res;
        }
    }

    private void purge() {
        removeInMap(mBytesReceived);
        removeInMap(mPacketReceived);
        removeInList(mPacketOverallReceived);
    }

    private void removeInMap(Map<String, List<TimePoint>> map) {
        synchronized (map) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                List<TimePoint> list = map.get(key);
                removeInList(list);
            }
        }
    }

    /**
     * Removes from the front while points are older than the cutoff and stops at the first kept
     * point, so it expects time-ordered lists; i stays 0 during removals because remove(i) shifts
     * the rest left.
     */
    private void removeInList(List<TimePoint> list) {
        long oldestKept = System.currentTimeMillis() - MAXIMUM_DIFFERENCE_MS;
        int i = 0;
        boolean finished = false;

        while (i < list.size() && !finished) {
            TimePoint point = list.get(i);
            if (point.getTime() < oldestKept) {
                //remove it
                list.remove(i);
            } else {
                i++;
                finished = true;
            }
        }
    }

    /**
     * A null result from next means no transition, so nothing is posted. currentType is updated
     * before posting, so listeners that read this object see the new state.
     */
    private void checkUserState() {
        boolean disconnected = isDisconnected();
        boolean fluctuating = isFluctuating();

        LocalStatsUserTypes state = currentType.next(disconnected, fluctuating);
        if (null != state) {
            LocalStatsUserTypes previous = currentType;
            currentType = state;

            EventBus.getDefault()
                    .post(new LocalStatsUserChangeEvent(mUserId,
                            this,
                            previous,
                            state));
        }
    }
}
