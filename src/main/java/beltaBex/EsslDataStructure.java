/*
 * Holds table data as a list of rows in m_arrData, where each row is a one-element list.
 * SetResultSet stores a string holding every column value followed by DATA_SEPERATOR, while
 * SetDataList stores each given object as it is. Every load replaces m_arrData with a new list
 * sized to the input. The readers split element 0 of a row back into columns on each call:
 * GetColumnCount and GetDataArray keep trailing empty fields, whereas GetColumn, GetColumnForRow
 * and SetColumn drop them. Rows are reached through GetDataList, which subclasses may also use,
 * and each concrete subclass must supply XmlString.
 */
package beltaBex;

import beltaBex.Utilities.ByteUtility;
import beltaBex.Utilities.StringUtility;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**********************************************************************************************************************
 * Class Name : EsslDataStructure
 * Purpose : Use for List Table data collection and layout management in the list form.
***********************************************************************************************************************/
public abstract class EsslDataStructure extends EsslObject 
{
    /**
     * Starts empty with capacity 1, so an instance made with the no-argument constructor has
     * HasRows false and GetRowCount -1 until a Set method loads data.
     */
    EsslDataList m_arrData = new EsslDataList(1);
    
    /**
     * Nothing in this class calls this; every concrete subclass must implement it.
     */
    public abstract Object XmlString(List<Object> oRowList);
     
    public EsslDataStructure()
    {
        
    }
    
    /**
     * A SQLException while reading goes to the caller, which would otherwise take the rows read
     * before the failure for the whole result.
     */
    public EsslDataStructure(ResultSet oResultSet) throws SQLException
    {
        try 
        {
            SetResultSet(oResultSet);
        } 
        catch (SQLException e) 
        {
            throw e;
        }
    }
    
    public EsslDataStructure(List<Object> oRowList)
    { 
        // Uses DB_LANGUAGEID_ENGLISH (48) as the language id.
        SetDataList(oRowList, EsslLanguageInfo.DB_LANGUAGEID_ENGLISH);
    }
    
    public EsslDataStructure(List<Object> oRowList,int nLanguageId)
    { 
        SetDataList(oRowList, nLanguageId);
    }
    
    public void SetDataList(List<Object> oRowList,int nLanguageId)
    {
        if(oRowList != null)
        {
            // A null list leaves the current rows untouched; any other list, even an empty one,
            // replaces them.
            m_arrData = new EsslDataList(oRowList.size());
            
            if(oRowList.size() > 0)
            {
                for(int nIndex = 0; nIndex < oRowList.size(); nIndex++)
                {
                    // Wrapping each element in its own list keeps the row shape the readers
                    // expect, with the value at index 0; for example a list of 3 strings gives 3
                    // rows of one element each.
                    List<Object> oList = new ArrayList<Object>();
                    oList.add(oRowList.get(nIndex));
                    
                    m_arrData.add(oList);
                }
            }
        }
    }
    
    /**
     * Flattens every row into one string: each column value is XML-escaped, trimmed and followed
     * by DATA_SEPERATOR, and a SQL NULL becomes an empty string. Example: columns 5, "A&B" and
     * NULL give "5##IDS##A&amp;B##IDS####IDS##".
     */
    public void SetResultSet(ResultSet oResultSet)throws SQLException
    {
        // The count only sets the initial capacity, and rows are added in the loop below;
        // GetResultSetRowCount leaves the cursor before the first row, so next() starts from row
        // 1.
        m_arrData = new EsslDataList(GetResultSetRowCount(oResultSet));
        
        if(oResultSet != null)
        {
            ResultSetMetaData oResultSetMetaData = oResultSet.getMetaData();
            int nColumnCount = oResultSetMetaData.getColumnCount();
           
            while(oResultSet.next())
            {
                StringBuilder oDataBuilder = new StringBuilder();

                for(int nColumnIndex = 1; nColumnIndex <= nColumnCount; nColumnIndex++)
                { 
                    // The column's JDBC type picks how the value is read: binary and array types
                    // go through getBytes, while date and time types and all other types go
                    // through getString.
                    int nColumnType = oResultSetMetaData.getColumnType(nColumnIndex);

                    if(nColumnType == java.sql.Types.ARRAY || nColumnType == java.sql.Types.VARBINARY || nColumnType == java.sql.Types.BINARY || nColumnType == java.sql.Types.LONGVARBINARY)
                    {
                        byte[] arrByte = oResultSet.getBytes(nColumnIndex);

                        if (oResultSet.wasNull()) 
                        {
                            // A NULL binary column becomes an empty array, so the byte conversion
                            // gets a non-null value.
                            arrByte = new byte[0];
                        }

                        if((nColumnCount-1) < nColumnCount)
                        {
                            oDataBuilder.append(GetXmlFormatString(ByteUtility.byteArrayToString(arrByte)) + EsslConstants.DATA_SEPERATOR);
                        }
                        else
                        {
                            oDataBuilder.append(GetXmlFormatString(ByteUtility.byteArrayToString(arrByte)));
                        }
                    }
                    else if(nColumnType == java.sql.Types.DATE || nColumnType == java.sql.Types.TIME || nColumnType == java.sql.Types.TIMESTAMP)
                    {
                        // Called for each date, time or timestamp column of each row, before that
                        // value is read.
                        EsslDataFormat.DetectAndFixNonGregorianCalendar();

                        // The driver's own text form of the value is kept; none of the
                        // EsslConstants date formats is applied here.
                        String strDateTime = oResultSet.getString(nColumnIndex);

                        if(oResultSet.wasNull() == true) 
                        {
                            strDateTime = "";
                        }

                        if((nColumnCount-1) < nColumnCount)
                        {
                            oDataBuilder.append(GetXmlFormatString(strDateTime) + EsslConstants.DATA_SEPERATOR);
                        }
                        else
                        {
                            oDataBuilder.append(GetXmlFormatString(strDateTime));  
                        }
                    }
                    else
                    {
                        String strValue = oResultSet.getString(nColumnIndex);

                        // wasNull reports on the column read last, so it must come right after
                        // getString for the same column.
                        if(oResultSet.wasNull() == true) 
                        {
                            strValue = "";
                        }  

                        if((nColumnCount-1) < nColumnCount)
                        {
                            oDataBuilder.append(GetXmlFormatString(strValue) + EsslConstants.DATA_SEPERATOR);
                        }
                        else
                        {
                            oDataBuilder.append(GetXmlFormatString(strValue));
                        }
                    }
                }

                List<Object> oRowList = new ArrayList<Object>();
                // The trim cannot remove the trailing separator. GetColumn's String.split drops the
                // trailing empty fields, so it gives null for NULL columns at the end of a row;
                // GetColumnCount and GetDataArray keep them.
                oRowList.add(oDataBuilder.toString().trim());

                m_arrData.add(oRowList);
            }
        }
    }
    
    /**
     * Counts rows by jumping to the last one; last() and beforeFirst() need a scrollable
     * ResultSet, and a forward-only one makes them throw SQLException, which reaches the caller.
     * An empty set gives getRow 0, and a null set gives 0 without touching a cursor. Example: 3
     * rows put the cursor on row 3, so 3 is returned.
     */
    private int GetResultSetRowCount(ResultSet oResultSet)throws SQLException
    {
        int size = 0;
        
        if(oResultSet != null)
        {
            oResultSet.last();    // moves cursor to the last row
            size = oResultSet.getRow(); // get row id 
            
            // Rewinds so the caller's next() loop reads every row.
            oResultSet.beforeFirst();
        }
       
        return size;
    }
    
    /**
     * Only the ampersand is escaped, then the result is trimmed: " A&B " gives "A&amp;B". The
     * argument must not be null, so callers turn SQL NULL into an empty string first.
     */
    protected String GetXmlFormatString(String oColumnInfo)
    {
        return oColumnInfo.replaceAll("&", "&amp;").trim();
    }
    
    public void SetRow(int nRowIndex, List<Object> oRow)
    {
        // An index at or past the end is ignored; no row is appended.
        if(GetDataList() != null && GetDataList().size() > nRowIndex)
        {
            GetDataList().set(nRowIndex, oRow);
        }
    }
    
    public List<Object> GetRow(int nRowIndex)
    {
        List<Object> oRow = null;
        
        if(GetDataList() != null && GetDataList().size() > nRowIndex)
        {
            // Returns the stored row itself, so changes made through the returned list change the
            // data; an index at or past the end gives null.
            oRow = (List<Object>)GetDataList().get(nRowIndex);
        }
        
        return oRow;
    } 
    
    public List<Object> GetRows()
    {
        // A new list holding the same row objects: adding or removing entries in it leaves
        // m_arrData as it is, but editing a row in it does not.
        List<Object> oList = new ArrayList<Object>();
        
        if(GetDataList() != null && GetDataList().size() > 0)
        {
            for(int nIndex = 0; nIndex < GetDataList().size(); nIndex++)
            {
                oList.add(GetDataList().get(nIndex));
            }
        }
        
        return oList;
    }
    
    /**
     * The column count is taken from row 0 only; each row is split keeping its trailing empty
     * (NULL) fields, so a later row with NULLs at its end still has every column. Returns null
     * when there is no data.
     */
    public Object[][] GetDataArray()
    {
        int nRowCount = GetRowCount();
        int nColumnCount = GetColumnCount();
        Object[][] arrList = null;
        
        if(nRowCount > 0 && nColumnCount > 0)
        {
            // Every cell holds a String taken from the split, whatever type the column had in the
            // database.
            arrList = new Object[nRowCount][nColumnCount];
            
            for(int nRowIndex = 0; nRowIndex < nRowCount; nRowIndex++)
            {
                List<Object> oRow = GetRow(nRowIndex);
                
                Object[] arrColumns = oRow.get(0).toString().split(EsslConstants.DATA_SEPERATOR, -1);
                
                for(int nColumnIndex = 0; nColumnIndex < nColumnCount; nColumnIndex++)
                {
                    arrList[nRowIndex][nColumnIndex] = arrColumns[nColumnIndex];
                }
            }    
        }
        
        return arrList;
    }
    
    public int GetRowCount()
    {
        // Empty or missing data gives -1, not 0, so callers must test for a positive count or use
        // HasRows.
        int nCount = -1;
        
        if(GetDataList() != null && GetDataList().size() > 0)
        {
            nCount = GetDataList().size(); 
        }
        
        return nCount;
    }
    
    /**
     * Counts the fields in the first row, trailing empty (NULL) fields too; the separator that
     * SetResultSet puts after the last column starts no field of its own.
     */
    public int GetColumnCount()
    {
        int nCount = -1;
        
        if(GetDataList() != null && GetDataList().size() > 0)
        {
            List<Object> oRow = GetRow(0);
           
            Object[] arrColumns = oRow.get(0).toString().split(EsslConstants.DATA_SEPERATOR, -1);
            // Example: "5##IDS##A##IDS##" splits into "5", "A" and an empty last field; the string
            // ends with the separator, so the count is 2.
            nCount = oRow.get(0).toString().endsWith(EsslConstants.DATA_SEPERATOR) ? arrColumns.length - 1 : arrColumns.length; 
        }
        
        return nCount;
    }
    
    public boolean HasRows()
    {
        if(GetDataList() != null)
        {
            return GetDataList().size() > 0;
        }
        
        return false;
    }
    
    /**
     * Reads element 0 of the given row, which need not belong to this instance; a null or empty
     * row, or an index past the last non-trailing field, gives null.
     */
    public Object GetColumn(List<Object> oRow, int nColumnIndex)
    {
        Object oValue = null;
        
        if(oRow != null && oRow.size() > 0)
        {
            Object[] arrColumns = oRow.get(0).toString().split(EsslConstants.DATA_SEPERATOR);
           
            if(arrColumns.length > 0 && arrColumns.length > nColumnIndex)
            {
                oValue = arrColumns[nColumnIndex];
            }
        }
        
        return oValue;
    }
    
    public void SetColumn(List<Object> oRow, int nColumnIndex, Object value)
    {
        if(oRow != null && oRow.size() > 0)
        {
            // The default split drops trailing empty fields, so an index inside a run of trailing
            // NULL columns is out of range and the row is left unchanged.
            String[] arrColumns = oRow.get(0).toString().split(EsslConstants.DATA_SEPERATOR);
           
            if(arrColumns != null && arrColumns.length > 0 && arrColumns.length > nColumnIndex)
            {
                // value must not be null, since its toString result replaces the field.
                arrColumns[nColumnIndex] = value.toString();
                // The rebuilt string is stored back into element 0 of the same list, so callers
                // that got this row from GetRow see the change.
                oRow.set(0, StringUtility.join(arrColumns, EsslConstants.DATA_SEPERATOR));
            }
        }
    }

    /**
     * Same lookup as GetColumn, but static so it works without an instance.
     */
    public static Object GetColumnForRow( List<Object> oRow, int nColumnIndex ) 
    {
        Object oValue = null;

        if( oRow != null && oRow.size() > 0 )
        {
            Object[] arrColumns = oRow.get( 0 ).toString().split( EsslConstants.DATA_SEPERATOR );

            if( arrColumns.length > 0 && arrColumns.length > nColumnIndex )
            {
                oValue = arrColumns[ nColumnIndex ];
            }
        }

        return oValue;
    }
    
    public static Object[] GetColumnByArray(String oColumnData, String oSeperator)
    {
        Object[] arrColumns = null;
        
        if(oColumnData != null && !oColumnData.trim().equals(""))
        {
            // split takes a regular expression, and the characters of DATA_SEPERATOR are matched
            // literally; a null or blank input gives null, not an empty array.
            arrColumns = oColumnData.split(oSeperator);
        }
        
        return arrColumns;
    }
    
    public static String GetColumnByString( Object[] arrSubData, String oSeperator ) 
    {
        String oColumnData = "";
        if(arrSubData != null && arrSubData.length > 0 )
        {
            // The separator follows every element, the last one included: {"a","b"} with "," gives
            // "a,b,". A null or empty array gives "".
            for(int nIndex = 0; nIndex < arrSubData.length; nIndex++)
            oColumnData = oColumnData+arrSubData[nIndex].toString()+oSeperator;
        }
        
        return oColumnData;
    }
    
    protected EsslDataList GetDataList()
    {
        return m_arrData;
    }
    
    public class EsslDataList<Object> extends ArrayList<Object>
    {
        public EsslDataList(int nSize)
        {
            // Sets the capacity only; the list starts with no elements.
            super(nSize);
        }
    }
    
    @Override 
    public void finalize() throws Throwable
    {
        try 
        {      
            // Drops the reference to the rows; the finally block passes on to EsslObject.finalize
            // whether or not this step throws.
            m_arrData = null;
        } 
        catch (Throwable e) 
        {
            throw e;
        }
        finally 
        {
            super.finalize();
        }
    }
}
