/*
 * Lists the process ids that request handlers compare with GetMenuProcessId, grouped by menu. Each
 * id is the menu id × 1000 plus a number within that menu. For example, Delete Employees is menu
 * 352, and its Delete step is 352 × 1000 + 2 = 352002, the value DeleteEmployeesBL tests for. The
 * ids are whole numbers far below 2^53, so as doubles they are exact and == comparisons with a
 * parsed request id are reliable. A new process id must stay unique: two equal constants would
 * send one request down both handlers' branches.
 */
package Essl.Logics;

import beltaBex.EsslObject;

/**********************************************************************************************************************
 * Class Name : ModuleDBProcessIds
 * Purpose : Holds the process ids of each menu; a process id is the menu id x 1000 plus a number
 *           unique within that menu, InitModule being 1. Stored as doubles, because
 *           GetMenuProcessId parses the request's process id with GetDouble.
***********************************************************************************************************************/
public class ModuleDBProcessIds extends EsslObject 
{
    // Admin (10)
    public static final double MFI_ADMINUI_DCBConfiguration = 10002;
    
    // Login (11)
    public static final double MFI_LOGINUI_InitModule = 11001;
    /**
     * Tests read a response holding this id as a refused login.
     */
    public static final double MFI_LOGINUI_Login = 11002;
    
    // Dashboard (12)
    public static final double MFI_DASHBOARDUI_InitModule = 12001;
    /**
     * Dashboard steps after InitModule, numbered 2 to 4 within menu 12.
     */
    public static final double MFI_DASHBOARDUI_Statistics_Info = 12002;
    public static final double MFI_DASHBOARDUI_Change_Password = 12003;
    public static final double MFI_DASHBOARDUI_Logout = 12004;
    
    // Employee Info (101)
    public static final double MFI_EMPLOYEEINFOUI_InitModule = 101001;
    /**
     * Employee Info steps 2 to 5 within menu 101. The Delete step marks employees as deleted; the
     * Delete Employees menu then lists them so they can be removed from terminals.
     */
    public static final double MFI_EMPLOYEEINFOUI_Search = 101002;
    public static final double MFI_EMPLOYEEINFOUI_Insert = 101003;
    public static final double MFI_EMPLOYEEINFOUI_Update = 101004;
    public static final double MFI_EMPLOYEEINFOUI_Delete = 101005;
    
    // Upload Employee Info (102)
    public static final double MFI_UPLOADEMPLOYEEINFOUI_InitModule = 102001;
    public static final double MFI_UPLOADEMPLOYEEINFOUI_Upload = 102002;
    
    // Device Info (301)
    public static final double MFI_DEVICEINFOUI_InitModule = 301001;
    /**
     * Device Info uses two id ranges, steps 2 to 4 for device rows and step 6 for device commands.
     * Search sits between them as step 5.
     */
    public static final double MFI_DEVICEINFOUI_Insert_DeviceInfo = 301002;
    public static final double MFI_DEVICEINFOUI_Update_DeviceInfo = 301003;
    public static final double MFI_DEVICEINFOUI_Delete_DeviceInfo = 301004;
    public static final double MFI_DEVICEINFOUI_Search = 301005;
    public static final double MFI_DEVICEINFOUI_Insert_DeviceCommands = 301006;
    
    // Device Logs (302)
    public static final double MFI_DEVICELOGSUI_InitModule = 302001;
    public static final double MFI_DEVICELOGSUI_Search = 302002;
    public static final double MFI_DEVICELOGSUI_AutoRefresh = 302003;
    
    // Device Commands (303)
    public static final double MFI_DEVICECOMMANDSUI_InitModule = 303001;
    /**
     * Device Commands: Delete is step 2 and Search step 3 of menu 303.
     */
    public static final double MFI_DEVICECOMMANDSUI_Delete = 303002;
    public static final double MFI_DEVICECOMMANDSUI_Search = 303003;
    
    // Device Operation Logs (304)
    public static final double MFI_DEVICEOPLOGSUI_InitModule = 304001;
    public static final double MFI_DEVICEOPLOGSUI_Search = 304002;
    public static final double MFI_DEVICEOPLOGSUI_AutoRefresh = 304003;
    
    // Device Employees (305)
    public static final double MFI_DEVICEEMPLOYEESUI_InitModule = 305001;
    public static final double MFI_DEVICEEMPLOYEESUI_Search = 305002;
    
    // Device Employees Privilege (306)
    public static final double MFI_DEVICEEMPLOYEEPRIVILEGESUI_InitModule = 306001;
    /**
     * This menu's Upload constant names the menu slightly differently from its InitModule, but the
     * ids still follow 306 × 1000 + n.
     */
    public static final double MFI_DEVICEEMPLOYEEPRIVILEGEUI_Upload = 306002;
    
    // Remote Employee Enrollment (307)
    public static final double MFI_REMOTEEMPLOYEEENROLLMENUI_InitModule = 307001;
    public static final double MFI_REMOTEEMPLOYEEENROLLMENUI_Upload = 307002;
    
    // Device Logs Blacklist (308)
    public static final double MFI_DEVICELOGSBLUI_InitModule = 308001;
    public static final double MFI_DEVICELOGSBLUI_Search = 308002;
    public static final double MFI_DEVICELOGSBLUI_AutoRefresh = 308003;
    
    // Upload Employees (351)
    public static final double MFI_UPLOADEMPLOYEESUI_InitModule = 351001;
    public static final double MFI_UPLOADEMPLOYEESUI_Upload = 351002;
    
    // Upload Employees Attendance (353)
    public static final double MFI_UPLOADEMPLOYEESATTENDANCEUI_InitModule = 353001;
    public static final double MFI_UPLOADEMPLOYEESATTENDANCEUI_Upload = 353002;
    
    // User Info (99)
    public static final double MFI_USERINFOUI_InitModule = 99001;
    /**
     * User Info (menu 99) gives 99 × 1000 + n. A rejected insert answers with 99001, which the
     * User Info test checks for.
     */
    public static final double MFI_USERINFOUI_Insert = 99002;
    public static final double MFI_USERINFOUI_Update = 99003;
    public static final double MFI_USERINFOUI_Delete = 99004;
    
    // Delete Employees (352)
    public static final double MFI_DELETEEMPLOYEESUI_InitModule = 352001;
    /**
     * Dispatched in DeleteEmployeesBL.ProcessRequest to DeleteEmployeesFromDevices.
     */
    public static final double MFI_DELETEEMPLOYEESUI_Delete = 352002;
}
