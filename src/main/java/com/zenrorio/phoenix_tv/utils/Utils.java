/*
 * Reads a media file's duration and formats time spans through TimeUtils, whose formatter uses the
 * default time zone.
 */
package com.zenrorio.phoenix_tv.utils;

import android.media.MediaMetadataRetriever;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class Utils {
    public static long getDuration(String uri) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(uri, new HashMap<String, String>());
        // May return null if a no suitable time source was found
        String time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // parseLong throws NumberFormatException if the metadata value is null or not a number.
        return Long.parseLong(time);
    }

    public static String getDuration(@Nullable String pattern, long startMillis, long endMillis) {

        long result = endMillis - startMillis;
        // The difference in milliseconds is formatted as an instant in the default time zone.
        String time = TimeUtils.formatDateMilis(pattern, result);
        return time;
    }

    public static String getTimePassed(@Nullable String pattern, long startMillis) {
        // Elapsed wall-clock time since startMillis.
        long result = System.currentTimeMillis() - startMillis;
        String time = TimeUtils.formatDateMilis(pattern, result);
        return time;
    }


    @NonNull
    private static SimpleDateFormat getSimpleDateFormat(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf;
    }
}
