/*
 * Base class of every other type here, giving them UTC and local time helpers built on
 * TimeUtility; equals keeps identity comparison, while hashCode takes its value from HashCodeUtil
 * starting from 23.
 */
package beltaBex;

import beltaBex.Utilities.HashCodeUtil;
import beltaBex.Utilities.TimeUtility;

import java.util.Date;

public class EsslObject
{
    protected static Date GetUTCDateTime()
    {
        return TimeUtility.ToUtcDate(TimeUtility.GetLocalDateTime(), TimeUtility.GetDefaultTimeZoneId());
    }
        
    protected static Date GetLocalDateTime()
    {
        return TimeUtility.GetLocalDateTime();
    }
    
    @Override 
    public void finalize() throws Throwable
    {
        super.finalize();
    }
    
    @Override
    public int hashCode()
    {
        int result = 23;
        result = HashCodeUtil.hash(result, this);

        return result;
    }

    @Override
    public boolean equals(Object oObject) 
    {
        return super.equals(oObject);
    }
}
