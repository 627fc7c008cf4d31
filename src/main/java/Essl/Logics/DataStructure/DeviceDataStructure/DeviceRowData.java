package Essl.Logics.DataStructure.DeviceDataStructure;

import beltaBex.EsslDataFormat;
import beltaBex.EsslDataStructure;

import java.util.List;

/**
 * Shared by the DS_ structures of this package: a row goes out as its DATA_SEPERATOR-joined
 * string, and the typed getters of the subclasses read a field by row index through it.
 */
abstract class DeviceRowData extends EsslDataStructure
{
    /**
     * The row goes out as its joined string, the form the web client splits; null when the row
     * is empty.
     */
    @Override
    public Object XmlString(List<Object> oRowList)
    {
        // Only element 0, the joined string, is sent; any later element of the list is not.
        return (oRowList != null && oRowList.size() > 0) ? oRowList.get(0) : null;
    }

    /**
     * A NULL column is stored as "" and String.split drops empty fields at the end of a row, so
     * an absent field and a missing row both read as "". "&amp;" is turned back into "&".
     */
    protected String GetValue(int nRowIndex, int nColumnIndex)
    {
        Object oValue = GetColumn(GetRow(nRowIndex), nColumnIndex);
        // Only "&amp;" is undone. Other entities such as "&lt;" are returned as they are.
        return (oValue == null) ? "" : oValue.toString().replace("&amp;", "&");
    }

    /**
     * 0 for an empty or absent field, so a NULL id or a missing row reads as no id.
     */
    protected int GetIntegerValue(int nRowIndex, int nColumnIndex)
    {
        String strValue = GetValue(nRowIndex, nColumnIndex);
        return strValue.equals("") ? 0 : EsslDataFormat.GetInteger(strValue);
    }

    /**
     * 0 for an empty or absent field, as GetIntegerValue.
     */
    protected long GetLongValue(int nRowIndex, int nColumnIndex)
    {
        String strValue = GetValue(nRowIndex, nColumnIndex);
        // Ids that can exceed the int range, such as CommandId and EmployeeId, are read through
        // this one.
        return strValue.equals("") ? 0 : EsslDataFormat.GetLong(strValue);
    }
}
