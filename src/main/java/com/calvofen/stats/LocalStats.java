package com.calvofen.stats;

import java.util.ArrayList;
import java.util.List;

/**
 * One set of local statistics, of mixed classes.
 */
public class LocalStats {

    private final List<?> mStats;

    public LocalStats(List<?> stats) {
        mStats = stats;
    }

    /**
     * The stats held that are instances of the given class, in their order.
     */
    public <T> List<T> getStatsForClass(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Object stat : mStats)
            if (type.isInstance(stat)) result.add(type.cast(stat));
        return result;
    }
}
