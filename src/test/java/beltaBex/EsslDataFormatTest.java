/*
 * Checks the EsslDataFormat number, date and month/day helpers and one CommonFunctions split
 * against fixed inputs, with each test independent of the others.
 */
package beltaBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import beltaBex.Utilities.CommonFunctions;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class EsslDataFormatTest
{
    @Test
    public void NumbersParseAndBadNumbersThrow()
    {
        assertEquals(42, EsslDataFormat.GetInteger("42"));
        assertEquals(9000000000L, EsslDataFormat.GetLong("9000000000"));
        assertEquals(301002.0, EsslDataFormat.GetDouble("301002"), 0);
        try
        {
            // This must throw NumberFormatException rather than return a default; the empty catch
            // is the passing path.
            EsslDataFormat.GetInteger("4a");
            fail();
        }
        catch (NumberFormatException oException)
        {
        }
    }

    @Test
    public void CodeIsSplitIntoTextAndNumberOnTheThrowOfABadNumber()
    {
        // BreakStringIntoStringandNumber finds where the digits start by catching the throw.
        StringBuilder strStringCode = new StringBuilder();
        StringBuilder strNumericCode = new StringBuilder();
        // The results come back through the two builders passed in: "EMP42" becomes "EMP" and
        // "42".
        CommonFunctions.BreakStringIntoStringandNumber("EMP42", strStringCode, strNumericCode);
        assertEquals("EMP", strStringCode.toString());
        assertEquals("42", strNumericCode.toString());
    }

    @Test
    public void DatesParseFormatAndMove() throws Exception
    {
        SimpleDateFormat oFormat = new SimpleDateFormat(EsslConstants.DATE_FORMAT_FULL);
        Date oDate = EsslDataFormat.GetDateTime("2024-01-31 10:20:30", EsslConstants.DATE_FORMAT_FULL);
        assertEquals("2024-01-31 10:20:30", oFormat.format(oDate));
        // Text in a different pattern yields null instead of an exception.
        assertNull(EsslDataFormat.GetDateTime("31/01/2024", EsslConstants.DATE_FORMAT_FULL));
        // Adding 999 ms still formats as the same second, because the pattern stops at seconds.
        assertEquals("2024-01-31 10:20:30", oFormat.format(EsslDataFormat.GetDateTime(oDate.getTime() + 999, EsslConstants.DATE_FORMAT_FULL)));
        // A date without a time resolves to midnight of that day.
        assertEquals("2024-01-15 00:00:00", oFormat.format(EsslDataFormat.GetStartDateTime("2024-01-15", EsslConstants.DATE_FORMAT_FULL)));
        // January 31 plus one month clamps to February 29, the last day of the 2024 leap-year
        // February.
        assertEquals("2024-02-29 10:20:30", oFormat.format(EsslDataFormat.AddMonths(oDate, 1)));
        // One day after January 31 rolls over into February 1.
        assertEquals("2024-02-01 10:20:30", oFormat.format(EsslDataFormat.AddDays(oDate, 1)));
    }
}
