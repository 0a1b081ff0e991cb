/*
 * Turns a duration in milliseconds into a clock-style string, h:mm:ss from one hour up and mm:ss
 * below, logging the input first.
 */
package util.utils;

/**
 * Time formatter to return time like it is - timer
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static String formatDuration(long time) {
        Logger.log("time:" + time);
        if (time < 1) {
            return "";
        }

        StringBuilder format = new StringBuilder();
        // For 3725000 ms, hour is 1, minute 62 % 60 = 2 and second 3725 % 60 = 5, giving
        // "1:02:05".
        int hour = (int) (time / (60 * 60 * 1000));
        int minute = (int) (time / (60 * 1000) % 60);
        int second = (int) (time / 1000 % 60);
        // From 1 to 999 ms the result is "00:01" rather than "00:00".
        if (time < 1000) second = 1;
        if (hour > 0) {
            format.append(hour);
            format.append(":");
        }
        if (minute < 10) {
            format.append(0);
        }
        format.append(minute);
        format.append(":");

        if (second < 10) {
            format.append(0);
        }
        format.append(second);
        return format.toString();
    }
}
