/*
 * Defines two fixed database error ids as doubles: DBEI_Do_Error_For_Display is -1 and
 * DBEI_No_Error is 10001.
 */
package beltaBex;

/**********************************************************************************************************************
 * Class Name : EsslModuleDBErrorIds
 * Purpose : Holds the database error ids.
***********************************************************************************************************************/
public class EsslModuleDBErrorIds extends EsslObject 
{
    public static final double DBEI_Do_Error_For_Display = -1;
    public static final double DBEI_No_Error = 10001;
}
