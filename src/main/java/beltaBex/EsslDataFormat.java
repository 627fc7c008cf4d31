package beltaBex;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Parses and converts the values that reach the application as text. The number parsers throw
 * NumberFormatException on bad input, as Integer.parseInt and Long.parseLong do; callers rely on it.
 */
public class EsslDataFormat extends EsslObject
{
    /**
     * No trimming is done, so " 5" throws. A null value also throws NumberFormatException.
     */
    public static int GetInteger(String strValue)
    {
        return Integer.parseInt(strValue);
    }

    public static long GetLong(String strValue)
    {
        return Long.parseLong(strValue);
    }

    public static double GetDouble(Object oValue)
    {
        // Double.parseDouble trims whitespace itself, so " 5" is accepted here. A null value
        // becomes the text "null" and throws NumberFormatException.
        return Double.parseDouble(String.valueOf(oValue));
    }

    /**
     * Returns null, after logging, when the text does not match the pattern.
     */
    public static Date GetDateTime(String strDateTime, String strPattern)
    {
        Date oDate = null;

        try
        {
            // A new formatter is made per call because SimpleDateFormat is not thread-safe. It is
            // lenient, so "2024-02-30" rolls over to 1 March, and text after a leading match is
            // ignored.
            oDate = new SimpleDateFormat(strPattern).parse(strDateTime);
        }
        catch (ParseException oException)
        {
            EsslLogger.WriteLog("Essl.EsslDataFormat>>GetDateTime>>" + oException.toString());
        }

        return oDate;
    }

    /**
     * The time in milliseconds, formatted with the pattern and parsed back, so the result carries
     * only the precision of the pattern.
     */
    public static Date GetDateTime(long lDateTime, String strPattern)
    {
        // For example, with "yyyy-MM-dd HH:mm:ss" the milliseconds are dropped.
        return GetDateTime(new SimpleDateFormat(strPattern).format(new Date(lDateTime)), strPattern);
    }

    public static Date GetCurrentDateTime()
    {
        return GetLocalDateTime();
    }

    /**
     * The start (00:00:00) of the day that the text names; only the date part of the text and of
     * the pattern is read, so "2024-01-15" and "2024-01-15 10:20:30" give the same day.
     */
    public static Date GetStartDateTime(String strDateTime, String strPattern)
    {
        return GetDateTime(strDateTime.trim().split(" ")[0], strPattern.split(" ")[0]);
    }

    public static Date AddMonths(Date oDate, int nMonths)
    {
        Calendar oCalendar = Calendar.getInstance();
        oCalendar.setTime(oDate);
        // The day is clamped to the end of the target month: 31 January plus 1 month gives the
        // last day of February.
        oCalendar.add(Calendar.MONTH, nMonths);

        return oCalendar.getTime();
    }

    public static Date AddDays(Date oDate, int nDays)
    {
        Calendar oCalendar = Calendar.getInstance();
        oCalendar.setTime(oDate);
        // Adding days rolls over months and years, so 31 December plus 1 gives 1 January. Across a
        // daylight-saving change, one day can be 23 or 25 hours.
        oCalendar.add(Calendar.DAY_OF_MONTH, nDays);

        return oCalendar.getTime();
    }

    /**
     * Dates are read and written in Gregorian years; where the default locale brings another
     * calendar (e.g. Buddhist or Japanese imperial), the default locale becomes English.
     */
    public static void DetectAndFixNonGregorianCalendar()
    {
        if (!(Calendar.getInstance() instanceof GregorianCalendar))
        {
            // This changes the locale for the whole JVM. Formatters and calendars made before the
            // call keep their old calendar.
            Locale.setDefault(Locale.ENGLISH);
        }
    }
}
