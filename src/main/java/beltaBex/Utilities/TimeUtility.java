package beltaBex.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtility
{
    public static Date GetLocalDateTime()
    {
        // A Date holds no zone; it becomes "local" only when it is formatted.
        return new Date();
    }

    public static String GetDefaultTimeZoneId()
    {
        return TimeZone.getDefault().getID();
    }

    /**
     * Moves a wall-clock time of the given zone back by that zone's offset, to the UTC wall clock.
     */
    public static Date ToUtcDate(Date oDate, String strTimeZoneId)
    {
        // The offset is taken at that instant, so daylight saving applies per date. For example,
        // 10:00 in a +05:30 zone gives 04:30.
        return new Date(oDate.getTime() - TimeZone.getTimeZone(strTimeZoneId).getOffset(oDate.getTime()));
    }

    /**
     * Reads the text as a time of the from-zone and gives the same instant as the wall clock of
     * the to-zone.
     */
    public static Date GetDateTime(String strDate, String strPattern, String strFromTimeZone, String strToTimeZone) throws Exception
    {
        // Two formatters are needed because each carries its own zone, one for reading and one for
        // writing.
        SimpleDateFormat oFromFormat = new SimpleDateFormat(strPattern);
        oFromFormat.setTimeZone(TimeZone.getTimeZone(strFromTimeZone));
        SimpleDateFormat oToFormat = new SimpleDateFormat(strPattern);
        oToFormat.setTimeZone(TimeZone.getTimeZone(strToTimeZone));

        // The text is parsed back in the default zone. The result is the to-zone wall clock read
        // as a local time, not the original instant. For example, 10:00 read as UTC and shown in
        // +05:30 prints 15:30.
        return new SimpleDateFormat(strPattern).parse(oToFormat.format(oFromFormat.parse(strDate)));
    }
}
