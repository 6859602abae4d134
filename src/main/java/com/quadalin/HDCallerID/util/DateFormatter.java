package com.quadalin.HDCallerID.util;

import com.quadalin.HDCallerID.OutgoingScreen;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Contains helper functions to format DateTime
 */
public final class DateFormatter {
  public static boolean screenShown = false;
  public static OutgoingScreen lastScreen;

  /**
   * Formats date time to "EEE , dd MMM ,HH:mm "
   * 
   * @param timeInMillis
   * @return formattedDate
   */
  public static String formatDateTime(Long timeInMillis) {
    // A new formatter is created per call because SimpleDateFormat is not thread-safe to share.
    // Locale.US keeps weekday and month names in English, and the output uses the 24-hour clock
    // with a trailing space.
    SimpleDateFormat formatter = new SimpleDateFormat(
        "EEE , dd MMM ,HH:mm ", Locale.US);
    // Uses the device's default time zone, and throws if timeInMillis is null.
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(timeInMillis);
    return formatter.format(calendar.getTime());
  }

  /**
   * Formats a call's elapsed time as "HH:mm:ss"
   * 
   * @param elapsed milliseconds
   * @return
   */
  public static String formatElapsed(long elapsed) {
    // Splits elapsed time into h:m:s. For 3725000 ms that is 1 h, 62 - 60 = 2 min,
    // and 3725 - 3720 = 5 s, giving "01:02:05". Hours are not wrapped at 24.
    return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(elapsed),
        TimeUnit.MILLISECONDS.toMinutes(elapsed)
            - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(elapsed)),
        TimeUnit.MILLISECONDS.toSeconds(elapsed)
            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapsed)));
  }

  /**
   * Format time without seconds
   * 
   * @param timeInMillis
   * @return
   */
  public static String formatShortTime(Long timeInMillis) {
    // Uses a 12-hour clock with an AM/PM marker, followed by day and month, and has no seconds.
    SimpleDateFormat formatter = new SimpleDateFormat(
        "hh:mm a ,dd MMM", Locale.US);
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(timeInMillis);
    return formatter.format(calendar.getTime());
  }
}
