package media;

import android.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Short desc: Measures and logs an elapsed time between two events.
 *
 * Class to measure how long it takes to do an operation.
 * Class saves start and end time of an event, calculates duration and writes it to log.
 *
 */
public class DurationLogger {
    /**
     * One shared start time, so only one measurement can run at a time, and a second logStart
     * overwrites the first.
     */
    private static long startTime;

    /**
     * Logs ending time with duration in readable format
     * @param logTag Tag under which a log will be saved
     */
    public static void logEnd(String logTag) {
        long endTime = System.currentTimeMillis();
        Log.v(logTag, "End Time = " + endTime);
        Log.v(logTag, "Duration = " + formatDuration(endTime - startTime));
        // Reset after logging, so a logEnd without a matching logStart measures from zero.
        startTime = 0;
    }

    /**
     * Saves start time of an event and log start message.
     * @param logTag Tag under which a log will be saved
     * @param logMessage Message to log
     */
    public static void logStart(String logTag, String logMessage) {
        Log.v(logTag, logMessage);
        startTime = System.currentTimeMillis();
        Log.v(logTag, "Start Time = " + startTime);
    }

    /**
     * Each field is what remains after the larger units are removed, e.g. 90061001 ms gives 1 day,
     * 1 h, 1 min, 1 s, 1 ms, printed as "1d 01:01:01.001".
     */
    private static String formatDuration(long execResult) {
        long days = TimeUnit.MILLISECONDS.toDays(execResult);
        long hours = (TimeUnit.MILLISECONDS.toHours(execResult)
                - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(execResult)));
        long minutes = (TimeUnit.MILLISECONDS.toMinutes(execResult)
                - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(execResult)));
        long seconds = (TimeUnit.MILLISECONDS.toSeconds(execResult)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(execResult)));
        long millis = (TimeUnit.MILLISECONDS.toMillis(execResult)
                - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(execResult)));

        // The day prefix appears only once the duration reaches a full day.
        return (days == 0)
                ? String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, millis)
                : String.format("%dd %02d:%02d:%02d.%03d", days, hours, minutes, seconds, millis);
    }
}
