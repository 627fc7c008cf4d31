package Essl.Logics;

import beltaBex.EsslObject;

/**********************************************************************************************************************
 * Class Name : ModuleDBIds
 * Purpose : Holds the menu ids that the servlet handles itself (see EsslServlet.GetMenuList).
***********************************************************************************************************************/
public class ModuleDBIds extends EsslObject 
{
    /**
     * Stored as doubles, like the menu ids of GetMenuList, because they are compared with the
     * menu id parsed from the request.
     */
    public static final double MI_ADMINUI = 10;
    /**
     * Each menu id times 1000 is the base of that menu's process ids. For example, 11 gives 11001
     * and 11002 in ModuleDBProcessIds.
     */
    public static final double MI_LOGINUI = 11;
    public static final double MI_DASHBOARDUI = 12;
}
