/*
 * Declares private seconds-per-hour, seconds-per-minute and minutes-per-hour constants only.
 */
package com.dorrivik.core.utils;

public class TimeUtils {

    private static final int SECONDS_PER_HOUR = 60 * 60;
    private static final int SECONDS_PER_MINUTE = 60;
    private static final int MINUTES_PER_HOUR = 60;

}
