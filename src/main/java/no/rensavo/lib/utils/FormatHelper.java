package no.rensavo.lib.utils;

import java.util.Locale;

/**
 * Formats play times and storage sizes for display.
 */
public class FormatHelper {

    /**
     * Formats a duration in milliseconds as "m:ss", or "h:mm:ss" from one hour on. The time is the
     * one heard at the given playback speed, so 60000 ms at speed 2.0 gives "0:30".
     */
    public static String formatDuration(long ms, float speed) {
        long scaled = speed > 0 ? (long) (ms / speed) : ms;
        long totalSeconds = Math.max(0, scaled) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * Formats a byte count with a binary unit and one decimal, e.g. 1572864 gives "1.5 MB".
     */
    public static String formatStorageSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
