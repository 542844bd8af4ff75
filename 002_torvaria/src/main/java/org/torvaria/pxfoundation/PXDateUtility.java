package org.torvaria.pxfoundation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * PXDateUtility provides methods for operating on
 * (java.util.Date) objects.
 **/
public class PXDateUtility {
    private static final long SECOND_PRECISION = 1000; // 1 second
    private static final long MINUTE_PRECISION = 60000; // 1 minute
    public static final String[] MONTHS = { "Jan", "Feb", "Mar",
      "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov",
        "Dec" };
    /**
     * SimpleDateFormat keeps mutable state, so each shared formatter is used only inside a block
     * synchronized on itself. The leading space makes the year field five characters wide, the
     * same as HH:mm.
     */
    private static final SimpleDateFormat AFTER_SIX =
      new SimpleDateFormat( " yyyy" );
    private static final SimpleDateFormat BEFORE_SIX =
      new SimpleDateFormat("HH:mm");

    /**
     * setTime mutates this shared calendar, so every read must hold its lock between setTime and
     * get.
     */
    private static GregorianCalendar _gregorianCalendar =
      new GregorianCalendar();

    /**
     * Private constructor to make this class uninstantiatable.
     */
    private PXDateUtility() {}

    /**
     * Returns a new Date object whose value is equal to within a
     * second of the given sourceDate parameter's value.
     */
    public static Date newDateWithinSecond( Date sourceDate ) {
        Date newDateToSecond = null;
        if ( sourceDate != null ) {
            // Integer division truncates toward zero, so 12345 ms becomes 12000 ms. A pre-epoch
            // time of -1500 ms becomes -1000 ms, which moves later, not earlier.
            newDateToSecond = new Date( ( sourceDate.getTime() /
              SECOND_PRECISION ) * SECOND_PRECISION );
        }
        return newDateToSecond;
    }

    /**
     * Returns true if the specified Date objects are
     * equal within a minute of each other, false
     * if not.
     *
     * @param sourceDate a (java.util.Date) value for
     * precision comparison
     * @param targetDate a (java.util.Date) value for
     * precision comparison
     * @return true if the specified Date objects are
     * equal within a minute of each other, false
     * if not
     * @see #compareWithinMinute(Date, Date)
     * @see #equalsWithinSecond(Date, Date)
     */
    public static boolean equalsWithinMinute( Date sourceDate,
      Date targetDate ) throws IllegalArgumentException {

        boolean result = false;
        // A null on either side returns false here, where compareWithin would throw
        // IllegalArgumentException.
        if ( sourceDate != null && targetDate != null ) {
            if ( compareWithinMinute( sourceDate, targetDate ) == 0 )
              {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns true if the specified Date objects are
     * equal within a second of each other, false
     * if not.
     *
     * @param sourceDate a (java.util.Date) value for
     * precision comparison
     * @param targetDate a (java.util.Date) value for
     * precision comparison
     * @return true if the specified Date objects are
     * equal within a second of each other, false
     * if not
     * @see #compareWithinSecond(Date, Date)
     * @see #equalsWithinMinute(Date, Date)
     */
    public static boolean equalsWithinSecond( Date sourceDate,
      Date targetDate ) throws IllegalArgumentException {

        boolean result = false;
        if ( sourceDate != null && targetDate != null ) {
            if ( compareWithinSecond( sourceDate, targetDate ) == 0 )
              {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns 0 if the specified Date objects are
     * equal within a minute of each other,
     * -1 if the specified sourceDate is before
     * the specified targetDate beyond the minute precision,
     * 1 if the specified sourceDate is after
     * the specified targetDate beyond the minute precision.
     */
    public static int compareWithinMinute( Date sourceDate,
      Date targetDate ) throws IllegalArgumentException {

        return compareWithin( sourceDate, targetDate,
          MINUTE_PRECISION );
    }

    /**
     * Returns 0 if the specified Date objects are
     * equal within a second of each other,
     * -1 if the specified sourceDate is before
     * the specified targetDate beyond the second precision,
     * 1 if the specified sourceDate is after
     * the specified targetDate beyond the second precision.
     */
    public static int compareWithinSecond( Date sourceDate,
      Date targetDate ) throws IllegalArgumentException {

        return compareWithin( sourceDate, targetDate,
          SECOND_PRECISION );
    }

    /**
     * Returns 0 if the two dates are equal within the given tolerance.
     */
    private static int compareWithin( Date sourceDate,
      Date targetDate, long tolerance ) {

        // The tolerance is inclusive. With SECOND_PRECISION, times 1000 ms apart compare 0 and
        // times 1001 ms apart compare 1 or -1. This differs from truncating to whole seconds: 900
        // ms and 1100 ms compare equal.
        int result = 0;
        if ( sourceDate != null && targetDate != null ) {
            // A tolerance of zero is accepted and means exact equality.
            if ( tolerance >= 0 ) {
                long aDifference = sourceDate.getTime() - targetDate.getTime();
                if ( aDifference > tolerance ) {
                    result = 1;
                } else if ( aDifference < -1 * tolerance ) {
                    result = -1;
                }
            } else {
                String aMessage = "tolerance must be positive";
                throw new IllegalArgumentException( aMessage );
            }
        } else {
            String aMessage = "compareWithin does not accept null args";
            throw new IllegalArgumentException( aMessage );
        }
        return result;
    }

    /**
     * Returns the integer value of the year for the given
     * Date, relative to the default TimeZone.
     * @return the year of the given Date relative to the default
     * TimeZone, null if date is null
     */
    public static Integer getYear( Date date ) {
        Integer result = null;
        if ( date != null ) {
            int aYear = -1;
            synchronized ( _gregorianCalendar ) {
                _gregorianCalendar.setTime( date );
                aYear = _gregorianCalendar.get(
                  GregorianCalendar.YEAR );
            }
            if ( aYear > -1 ) {
                result = new Integer( aYear );
            }
        }
        return result;
    }

    /**
     * return a String of the date in UNIX format
     * @param date the date to convert
     * @return a String of the date in UNIX format
     */
    public static String getUnixDate(Date date) {
        // The placeholder has twelve characters, the same width as a formatted result such as "Jan
        // 5 12:34". It is returned for times before the epoch.
        String result = "------------";
        // A null date throws NullPointerException, unlike the null-tolerant methods above.
        long dateTime = date.getTime();
        if (dateTime < 0) {
            return result;
        }
        // A fresh calendar per call needs no locking. It uses the default time zone and locale.
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        // Calendar.MONTH is zero-based, matching MONTHS, where index 0 is "Jan".
        String firstPart = MONTHS[cal.get(Calendar.MONTH)] + ' ';
        String dateStr = String.valueOf(cal.get(
          Calendar.DATE));
        // Single-digit days are padded with a space to keep the column width; 5 becomes " 5".
        if (dateStr.length() == 1) {
            dateStr = ' ' + dateStr;
        }
        firstPart = firstPart + dateStr + ' ';
        long nowTime = System.currentTimeMillis();
        // The long literals keep this at 15,811,200,000 ms, about six months, which would overflow
        // an int. Times further than that from now, in the past or the future, show the year;
        // nearer ones show the time of day.
        if (Math.abs(nowTime - dateTime) >
          (183L * 24L * 60L * 60L
          * 1000L)) {
            synchronized (AFTER_SIX) {
                result = firstPart
                  + AFTER_SIX.format(date);
            }
        } else {
            synchronized (BEFORE_SIX) {
                result = firstPart
                  + BEFORE_SIX.format(date);
            }
        }
        return result;
    }
}
