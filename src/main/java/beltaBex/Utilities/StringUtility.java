/*
 * Joins strings with a separator placed only between items. For example, ["a","b","c"] with ","
 * gives "a,b,c", a single item gives itself, and an empty list gives "".
 */
package beltaBex.Utilities;

import java.util.Arrays;
import java.util.List;

public class StringUtility
{
    /**
     * The items with the separator between them, none after the last.
     */
    public static String join(List<String> oList, String strSeparator)
    {
        StringBuilder oBuilder = new StringBuilder();

        for (int nIndex = 0; nIndex < oList.size(); nIndex++)
        {
            // The separator is skipped before the first item, so none follows the last.
            if (nIndex > 0)
            {
                oBuilder.append(strSeparator);
            }
            oBuilder.append(oList.get(nIndex));
        }

        return oBuilder.toString();
    }

    /**
     * The array overload joins through a list view of the array.
     */
    public static String join(String[] arrItems, String strSeparator)
    {
        return join(Arrays.asList(arrItems), strSeparator);
    }
}
