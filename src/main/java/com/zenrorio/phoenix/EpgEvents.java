/*
 * Computes an event's length and elapsed time in whole seconds. Elapsed time is clamped to zero
 * before the start and to the duration after the end.
 */
package com.zenrorio.phoenix;

public class EpgEvents {

    public static int getDurationTimeSec(EpgEvent event) {
        return (int) ((event.getEndTime() - event.getStartTime()) / 1000);
    }

    public static int getPassedTimeSec(EpgEvent event) {
        long passed = System.currentTimeMillis() - event.getStartTime();
        if (passed < 0)
            passed = 0;
        return (int) Math.min(passed / 1000, getDurationTimeSec(event));
    }
}
