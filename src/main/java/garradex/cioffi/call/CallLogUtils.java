/*
 * Turns a call duration in seconds into localized text made of hours, minutes and seconds, using
 * the singular or plural unit word for each count.
 */
package garradex.cioffi.call;

import android.content.Context;

import garradex.cioffi.R;

public class CallLogUtils {

    private static final int SECONDS_IN_MINUTE = 60;
    private static final int SECONDS_IN_HOUR = 3600;

    public static String getDurationAsTime(int duration, Context context) {
        // Splits the total into parts. For example, 3725 gives 1 hour (3600), 2 minutes (120) and
        // 5 seconds, and since hours is 1, the singular hour unit is chosen.
        int hours = duration / SECONDS_IN_HOUR;
        int hours_seconds = hours * SECONDS_IN_HOUR;
        int minutes = (duration - hours_seconds) / SECONDS_IN_MINUTE;
        int minutes_seconds = minutes * SECONDS_IN_MINUTE;
        int seconds = duration - minutes_seconds - hours_seconds;

        String timeUnitHours = context.getString(R.string.time_unit_hours);
        String timeUnitHour = context.getString(R.string.time_unit_hour);
        String timeUnitMinutes = context.getString(R.string.time_unit_minutes);
        String timeUnitMinute = context.getString(R.string.time_unit_minute);
        String timeUnitSeconds = context.getString(R.string.time_unit_seconds);
        String timeUnitSecond = context.getString(R.string.time_unit_second);


        // The largest unit present picks the format. A duration of 3600 or more shows all three
        // parts, 60 to 3599 shows minutes and seconds, and anything lower shows seconds only (59
        // becomes 59 seconds). The format arguments alternate between a count and its unit word.
        if (duration >= SECONDS_IN_HOUR) {
            return context.getString(R.string.call_log_label_duration_with_hours,
                    hours,
                    (hours == 1) ? timeUnitHour : timeUnitHours,
                    minutes,
                    (minutes == 1) ? timeUnitMinute : timeUnitMinutes,
                    seconds,
                    (seconds == 1) ? timeUnitSecond : timeUnitSeconds);
        } else if (duration >= SECONDS_IN_MINUTE) {
            return context.getString(R.string.call_log_label_duration_in_minutes,
                    minutes,
                    (minutes == 1) ? timeUnitMinute : timeUnitMinutes,
                    seconds,
                    (seconds == 1) ? timeUnitSecond : timeUnitSeconds);
        } else {
            return context.getString(R.string.call_log_label_duration_in_seconds,
                    seconds,
                    (seconds == 1) ? timeUnitSecond : timeUnitSeconds);
        }
    }
}
