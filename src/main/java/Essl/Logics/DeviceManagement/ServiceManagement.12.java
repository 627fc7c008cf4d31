package Essl.Logics.DeviceManagement;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.Employee;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_Command;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_EmployeeBioInfo;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_EmployeeInfo;
import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslDataFormat;
import beltaBex.EsslDataSecurity;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.Base64Utility;
import beltaBex.Utilities.StringUtility;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class ServiceManagement extends EPushServerBL
{
    public boolean ProcessRemoteAttendanceForUser(final PrintWriter out, final Device device, final String pin, final EsslErrorObj oErrorObj)
    {
        boolean exist = false;

        EsslDbHelper oDbHelper = GetDbHelper();
        Employee oEmployee = new Employee();
        oEmployee.SetDeviceCode(pin);
        Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;
        try
        {
            oConnection = GetDbHelper().GetSQLConnection();
            oConnection.setAutoCommit(false);

            GetEmployeeIdByDeviceCodeForWeb(oConnection, oEmployee.GetDeviceCode(), 1, oEmployee, false, true, oErrorObj);
            // A non-empty error message or a non-positive id both mean no employee matched the
            // device code; the lookup's message is kept under a prefix and nothing is written to
            // the device.
            if (!(oErrorObj.GetMessage().equals("")) || oEmployee.GetEmployeeId() <= 0) {
                exist = false;
                oErrorObj.SetMessage("GetEmployeeIdbyDeviceCodeForWeb: " + oErrorObj.GetMessage());               
            }
            else
            {
               if (oEmployee.GetEmployeeId() > 0)
               {
                   // The id is appended as text to an IN list, so this returns at most the one
                   // employee; row 0 is read below without checking GetRowCount, so an inactive
                   // employee (RecordStatus other than 1) yields an empty result and row 0 is read
                   // from it.
                   DS_EmployeeInfo dsEmployeeInfo = GetEmployeeInfoList(oConnection, oEmployee.GetEmployeeId() + "", oErrorObj);
                    if (dsEmployeeInfo != null)
                    {
                        String addUser_Command = null;                        
                        String employeeCodeInDevice = dsEmployeeInfo.GetEmployeeCodeInDevice(0);
                        addUser_Command = ServiceManagement.GetDeviceCommand_Add_User(employeeCodeInDevice, dsEmployeeInfo.GetEmployeeName(0), dsEmployeeInfo.GetEmployeeDevicePassword(0), dsEmployeeInfo.GetEmployeeRFIDNumber(0));                       
                        // The user record goes out before any templates so the device already
                        // holds the PIN when the FINGERTMP and FACE lines for it arrive.
                        out.println(addUser_Command);
                        out.flush();
                        
                        // Lookup errors here only land in oErrorObj; the helper returns an empty,
                        // non-null set on failure, so the loop just runs zero times and the method
                        // still reports success.
                        DS_EmployeeBioInfo dsEmployeeBioFPInfo = GetEmployeeBioInfoList(oConnection, oEmployee.GetEmployeeId() + "", "Fingerprint", oErrorObj);
                        if (dsEmployeeBioFPInfo != null) 
                        {
                             for (int userFPIndex = 0; userFPIndex < dsEmployeeBioFPInfo.GetRowCount(); userFPIndex++) 
                            {
                                //Get Employee FingerPrint Template List
                                String addUserFP_Command = null;
                                String strBioId;                               
                                employeeCodeInDevice = dsEmployeeBioFPInfo.GetEmployeeCodeInDevice(userFPIndex);
                                strBioId = dsEmployeeBioFPInfo.GetBioId(userFPIndex) + "";
                                // FID carries the stored BioId and Size the length of the template
                                // string, so the device receives the template text exactly as held
                                // in EmployeesBio.
                                addUserFP_Command = ServiceManagement.GetDeviceCommand_Add_User_FP(employeeCodeInDevice, strBioId, dsEmployeeBioFPInfo.GetBio(userFPIndex).length(), dsEmployeeBioFPInfo.GetBio(userFPIndex));
                                out.println(addUserFP_Command);
                                out.flush();                                
                            }
                            out.flush();
                        }
                         DS_EmployeeBioInfo dsEmployeeBioFaceInfo = GetEmployeeBioInfoList(oConnection, oEmployee.GetEmployeeId() + "", "Face", oErrorObj);
                        if (dsEmployeeBioFaceInfo != null) 
                        {
                            for (int userFPIndex = 0; userFPIndex < dsEmployeeBioFaceInfo.GetRowCount(); userFPIndex++) 
                            {
                                //Get Employee Face Template List
                                String strAddUserFace_Command = null;
                                String strBioId;                               
                                employeeCodeInDevice = dsEmployeeBioFaceInfo.GetEmployeeCodeInDevice(userFPIndex);
                                strBioId = dsEmployeeBioFaceInfo.GetBioId(userFPIndex) + "";

                                // The face branch builds a 16-byte prefix of 0x30 bytes ahead of
                                // the decoded template and re-encodes it, but the command sent
                                // below uses the stored template string as is, so encodedString
                                // never reaches the device.
                                byte[] arrByteSuffix = new byte[]{(byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30};
                                byte[] arrByte = new byte[0];
                                arrByte = Base64Utility.Decode(dsEmployeeBioFaceInfo.GetBio(userFPIndex));
                                byte [] destination = new byte[arrByteSuffix.length + arrByte.length];
                                System.arraycopy(arrByteSuffix, 0, destination, 0, arrByteSuffix.length);
                                System.arraycopy(arrByte, 0, destination, arrByteSuffix.length,arrByte.length);
                                String encodedString = Base64Utility.Encode(destination, false);
                               String strFaceTemplate=dsEmployeeBioFaceInfo.GetBio(userFPIndex);
                               strAddUserFace_Command = null;
                                // Size is the character length of the Base64 text as stored, not
                                // the decoded byte count; a 12-character template gives SIZE=12
                                // whatever it decodes to.
                                strAddUserFace_Command = ServiceManagement.GetDeviceCommand_Add_User_Face(employeeCodeInDevice, strBioId, strFaceTemplate.length(), strFaceTemplate);
                               out.println(strAddUserFace_Command);
                                out.flush();
                            }
                            out.flush();
                        }
                        // Success means the user command was written; it does not depend on how
                        // many fingerprint or face templates were found.
                        exist = true;
                    }
                    else {
                        exist = false;
                    }
                }
            }
            // Only reads run on this connection, so commit and the restore of auto-commit just end
            // the transaction begun above before the connection is closed.
            oConnection.commit();
            oConnection.setAutoCommit(true);
        }
        catch (Exception oException) {
            // Any failure rolls back and returns the current value of exist, which may already be
            // true if output had been written before the exception.
            ConnectionRollBack(oException, oConnection, oErrorObj);
            return exist;
        }
        finally {
            CloseResultSet(oResultSet, oErrorObj);
            ClosePreparedStatement(oPreparedStatement, oErrorObj);
            CloseConnection(oConnection, oErrorObj);
            oDbHelper = null;
        }
        return exist;
    }
    
    private DS_EmployeeInfo GetEmployeeInfoList(final Connection connection, String employeeIdList, final EsslErrorObj errorObj) throws JSONException {
        DS_EmployeeInfo oDS_EmployeeInfo = new DS_EmployeeInfo();
        EsslDbHelper oDbHelper = GetDbHelper();
        PreparedStatement oPreparedStatement = null;
        String sqlCommand = "";
        try {
            // The id list is concatenated into the IN clause, not bound, so callers must pass a
            // comma-separated list of numeric ids.
            sqlCommand = (new StringBuilder())
                            .append(" Select EmployeeId, EmployeeName, EmployeeCode,  StringCode, NumericCode, Gender, CompanyId,  DepartmentId, Designation, CategoryId, DOJ, DOR, DOC, EmployeeCodeInDevice,  EmployeeRFIDNumber, EmployementType, Status, EmployeeDevicePassword, EmployeeDeviceGroup,  FatherName, MotherName, ResidentialAddress, PermanentAddress, ContactNo, Email,  DOB, PlaceOfBirth, Nomenee1, Nomenee2, Remarks, RecordStatus, C1, C2, C3, C4, C5, C6, C7,  Location, BloodGroup, WorkPlace, ExtensionNo, LoginName, LoginPassword, Grade, Team,  IsRecieveNotification, HolidayGroup, ShiftGroupId, ShiftRosterId, LastModifiedBy  From Employees  Where Employees.RecordStatus = 1 And  Employees.EmployeeId In (")
                .append(employeeIdList).append(") ").append(" Order By EmployeeCode, EmployeeName ").toString();

            // An empty or blank id list skips the query because "In ()" is not valid SQL; the
            // caller then gets an empty data set.
            if (!employeeIdList.trim().equals("")) {
                oPreparedStatement = oDbHelper.GetPreparedStatement(connection, sqlCommand);
                ExecuteDataTable(oPreparedStatement, null, oDS_EmployeeInfo, errorObj);
            }
        }
        catch (Exception exception) {
            // Errors are reported through errorObj and an empty or partial data set is returned
            // rather than thrown.
            errorObj.SetMessage(exception.getMessage());
            EsslLogger.WriteLog("Essl.ServiceManagement>>GetEmployeeInfoList>>" + sqlCommand, exception);
            return oDS_EmployeeInfo;
        } 
        finally {
            ClosePreparedStatement(oPreparedStatement, errorObj);
            oDbHelper = null;
        }
        return oDS_EmployeeInfo;
    }
    
    private DS_EmployeeBioInfo GetEmployeeBioInfoList(final Connection connection, String employeeIdList, final String bioType, final EsslErrorObj errorObj) throws JSONException {
        // Passing -1 with withBioInxdex false leaves out the BioId filter, so every template of
        // the given type is returned.
        return GetEmployeeBioInfoList(connection, employeeIdList, bioType, -1, false, errorObj);
    }
    
    private DS_EmployeeBioInfo GetEmployeeBioInfoList(final Connection connection, String employeeIdList, final String bioType, final int bioIndex, final boolean withBioInxdex, final EsslErrorObj errorObj) throws JSONException {
        DS_EmployeeBioInfo oDS_EmployeeBioInfo = new DS_EmployeeBioInfo();
        EsslDbHelper oDbHelper = GetDbHelper();
        PreparedStatement oPreparedStatement = null;
        String sqlCommand = "";
        try {
            EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
            // BioType is bound as parameter 1 and the optional BioId as parameter 2; the
            // placeholders in the SQL appear in that same order.
            paramCollection.Add(new EsslDbParameter(1, bioType, GetSqlNStringParamCollection(-9)));
            if (withBioInxdex) {
                paramCollection.Add(new EsslDbParameter(2, Integer.valueOf(bioIndex), Types.INTEGER));
            }
            
            sqlCommand = " Select EmployeesBio.EmployeeBioId, EmployeesBio.EmployeeId, Employees.EmployeeCodeInDevice, EmployeesBio.BioType,  EmployeesBio.BioVersion, EmployeesBio.BioIndex, EmployeesBio.BioId, EmployeesBio.Bio, EmployeesBio.BioFormatId  From EmployeesBio, Employees  Where Employees.EmployeeId = EmployeesBio.EmployeeId And  EmployeesBio.BioType = ? ";
            if (withBioInxdex) {
                sqlCommand += " And EmployeesBio.BioId = ? ";
            }
            // Unlike GetEmployeeInfoList there is no empty-list guard here, so an empty id list
            // produces "In ()" and the failure surfaces through errorObj.
            sqlCommand = (new StringBuilder())
                .append(sqlCommand).append(" And Employees.EmployeeId In (").append(employeeIdList).append(")")
                .append(" Order By EmployeeId, BioType, BioId ").toString();
            oPreparedStatement = oDbHelper.GetPreparedStatement(connection, sqlCommand);
            ExecuteDataTable(oPreparedStatement, paramCollection, oDS_EmployeeBioInfo, errorObj);
        }
        catch (Exception exception) {
            errorObj.SetMessage(exception.getMessage());
            EsslLogger.WriteLog("Essl.ServiceManagement>>GetEmployeeBioInfoList>>" + sqlCommand, exception);
            return oDS_EmployeeBioInfo;
        } 
        finally {
            ClosePreparedStatement(oPreparedStatement, errorObj);
            oDbHelper = null;
        }
        return oDS_EmployeeBioInfo;
    }
    
    /**
     * Builds one tab-separated USERINFO line ending in CRLF; group 1 and privilege 0 are fixed.
     * For PIN 7, name A, password 1, card 9: "DATA UPDATE USERINFO
     * PIN=7\tName=A\tPasswd=1\tCard=9\tGrp=1\tPri=0\r\n".
     */
    public static String GetDeviceCommand_Add_User(final String strUserPin, final String strName, final String strDevicePassword, final String strCardNumber) {
        String strCommand = "DATA UPDATE USERINFO PIN=" + strUserPin + "\t" + "Name" + "="
            + strName + "\t" + "Passwd" + "=" + strDevicePassword + "\t"
            + "Card" + "=" + strCardNumber + "\t" + "Grp" + "=1" + "\t"
            + "Pri" + "=0";
        // trim only strips the outer ends, so values holding tabs or line breaks would split
        // fields or lines in the output.
        return strCommand.trim() + "\r\n";
    }
    
    public static String GetDeviceCommand_Add_User_FP(final String strUserPin, final String strBioId, final long lBioLength, final String strTemplate) {
        String strCommand = "DATA UPDATE FINGERTMP PIN=" + strUserPin + "\t"
            + "FID" + "=" + strBioId + "\t" + "Size" + "=" + lBioLength + "\t"
            + "Valid" + "=1" + "\t" + "TMP" + "=" + strTemplate;
        return strCommand.trim() + "\r\n";
    }
    
    public static String GetDeviceCommand_Add_User_Face(final String strUserPin, final String strBioId, final long lBioLength, final String strTemplate) {
        String strCommand = "DATA UPDATE FACE PIN=" + strUserPin + "\t" + "FID"
            + "=" + strBioId + "\t" + "SIZE" + "=" + lBioLength + "\t"
            + "VALID" + "=1" + "\t" + "TMP" + "=" + strTemplate;
        return strCommand.trim() + "\r\n";
    }
    
    public void ProcessCommands(final Connection oConnection, final EsslDbHelper oDbHelper, final EsslErrorObj oError, final DS_Command info) {
        try {
            if (info != null) {
                List<String> devList = new ArrayList<String>();
                List<String> empList = new ArrayList<String>();
                SetInfoList(info, devList, empList);
                // All employees referenced by the command rows are loaded in one query, and that
                // shared set is passed to each per-row handler.
                String empInfoList = StringUtility.join(empList, ",");

                DS_EmployeeInfo dsEmployeeInfo = GetEmployeeInfoList(oConnection, empInfoList + "", oError);

                for (int index = 0; index < info.GetRowCount(); index++) {
                    info.GetCommandId(index);
                    int commandTypeId = info.GetCommandTypeId(index);
                    long deviceId = info.GetDeviceId(index);
                    String strSerialNumber = info.GetDeviceSerialNumber(index);
                    long employeeId = info.GetEmployeeId(index);
                    int bioId = info.GetBioId(index);
                    long deviceCommandId = 0;
                    // Types 1 to 5 and 99999 first queue a DeviceCommands row and store its
                    // generated id back in the row; a return of 0 means SetCommand gave no title,
                    // type or text, or the insert failed.
                    if ((commandTypeId == 1)
                            || (commandTypeId == 2)
                            || (commandTypeId == 3)
                            || (commandTypeId == 4)
                            || (commandTypeId == 5)
                            || (commandTypeId == 99999)) {
                        deviceCommandId = ProcessCommand(oConnection, oDbHelper,
                                commandTypeId, strSerialNumber, oError);
                        info.SetDeviceCommandId(index, deviceCommandId);
                    }
                    // The same types then update the Devices row; only 1 to 4 have SQL in
                    // SetDeviceCommand, so 5 and 99999 skip this step.
                    if ((commandTypeId == 1)
                            || (commandTypeId == 2)
                            || (commandTypeId == 3)
                            || (commandTypeId == 4)
                            || (commandTypeId == 5)
                            || (commandTypeId == 99999)) {
                        ProcessDeviceCommand(oConnection, oDbHelper,
                                commandTypeId, deviceId, strSerialNumber,
                                oError);
                    }
                    if (commandTypeId == 1501) {
                        deviceCommandId = ProcessDeleteUserInfoCommand(oConnection, oDbHelper, strSerialNumber, employeeId, dsEmployeeInfo, oError);
                        info.SetDeviceCommandId(index, deviceCommandId);
                    }
                    // Types 501 to 504 share one upload handler that receives the type, and 602
                    // queues a remote fingerprint enrollment; other types fall through with no
                    // action.
                    switch(commandTypeId) {
                        case 501:
                        case 502:				
                        case 503:
                        case 504: {				
                            deviceCommandId = ProcessUploadUserInfoCommand(oConnection, oDbHelper, commandTypeId, strSerialNumber, employeeId, dsEmployeeInfo, bioId, oError);
                            info.SetDeviceCommandId(index, deviceCommandId);
                        } break;			
                        case 602: {
                            deviceCommandId = ProcessRemoteEnrollUserInfoFPCommand(oConnection, oDbHelper, strSerialNumber, employeeId, dsEmployeeInfo, bioId, oError);
                            info.SetDeviceCommandId(index, deviceCommandId);
                        } break;		
                    }  
                }
            }
        }
        catch (Exception oException) {
            // An exception ends processing of all remaining rows; ids already set on earlier rows
            // stay in info.
            EsslLogger.WriteLog("Essl.Logics.ServiceManagement.ProcessCommands>>Exception>>", oException);
        } 
    }
    
    private long ProcessCommand(final Connection oConnection, final EsslDbHelper oDbHelper, int commandTypeId, String strSerialNumber, final EsslErrorObj oError) throws Exception {
        long commandId = 0;
        String sqlCommand;
        PreparedStatement oPreparedStatement = null;
        try {
            StringBuilder strTitle = new StringBuilder("");
            StringBuilder strType = new StringBuilder("");
            StringBuilder strCommand = new StringBuilder("");
            SetCommand(commandTypeId, strTitle, strType, strCommand);
            // A blank title, type or command from SetCommand means the type is not queueable, and
            // 0 is returned with nothing inserted.
            if(strTitle.toString().trim().equals("") || strType.toString().trim().equals("") || strCommand.toString().trim().equals("")) {
                return commandId;
            }
            DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
            // The timestamp is formatted and parsed again with the same pattern, so CreationDate
            // keeps only the precision of DATE_FORMAT_FULL.
            String strCreatedDate = oDateFormat.format(new java.util.Date());
            
            EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
            paramCollection.Add(new EsslDbParameter(1, strTitle.toString().toUpperCase(), GetSqlNStringParamCollection(-9)));
            paramCollection.Add(new EsslDbParameter(2, strCommand.toString(), GetSqlNStringParamCollection(-9)));
            paramCollection.Add(new EsslDbParameter(3, strSerialNumber, GetSqlNStringParamCollection(-9)));
            paramCollection.Add(new EsslDbParameter(4, "PENDING", GetSqlNStringParamCollection(-9)));
            paramCollection.Add(new EsslDbParameter(5, strType.toString().toUpperCase(), GetSqlNStringParamCollection(-9)));
            paramCollection.Add(new EsslDbParameter(6, new Timestamp((EsslDataFormat.GetDateTime(strCreatedDate, EPushServerConstants.DATE_FORMAT_FULL)).getTime()), Types.TIMESTAMP));
            sqlCommand = (new StringBuilder()).append(" Insert Into DeviceCommands (Title, DeviceCommand, SerialNumber, Status, Type, CreationDate) ").append(" Values (?, ?, ?, ?, ?, ?) ").toString();
            oPreparedStatement = oDbHelper.GetPreparedStatementWithAutoGeneratedKeys(oConnection, sqlCommand);
            // The generated key of the inserted row becomes the command id; failures are logged
            // and 0 is returned, not thrown.
            commandId = ExecutePreparedInsert(oPreparedStatement, paramCollection);
        }
        catch(Exception ex)
        {
            EsslLogger.WriteLog("Essl.Logics.ServiceManagement.ProcessCommand>>Exception>>", ex);
        }
        finally {
            ClosePreparedStatement(oPreparedStatement, oError);
        }
        return commandId;
    }
    
    /**
     * Type 1 stores an MD5 of the serial joined with a constant by "_" in C6; types 2 and 3 reset
     * the transaction and operation stamps to "0"; type 4 sets C7 to "0" and also resets
     * TransactionStamp. Other types leave strCommand empty.
     */
    private void SetDeviceCommand(int commandTypeId, long deviceId, String strSerialNumber, EsslDbParameterCollection paramCollection, StringBuilder strCommand)  throws Exception {
        switch (commandTypeId) {
            case 1:
                paramCollection.Add(new EsslDbParameter(1, EsslDataSecurity.ToMd5(strSerialNumber + "_" + EPushServerConstants.CON_ValidDevice), GetSqlNStringParamCollection(-9)));
                paramCollection.Add(new EsslDbParameter(2, Long.valueOf(deviceId), Types.BIGINT));
                strCommand.append("Update Devices Set C6 = ?  Where DeviceId = ? ");
                break;
            case 2:
                paramCollection.Add(new EsslDbParameter(1, "0", GetSqlNStringParamCollection(-9)));
                paramCollection.Add(new EsslDbParameter(2, Long.valueOf(deviceId), Types.BIGINT));
                strCommand.append("Update Devices Set TransactionStamp = ?  Where DeviceId = ? ");
                break;
            case 3:
                paramCollection.Add(new EsslDbParameter(1, "0", GetSqlNStringParamCollection(-9)));
                paramCollection.Add(new EsslDbParameter(2, Long.valueOf(deviceId), Types.BIGINT));
                strCommand.append("Update Devices Set OpStamp = ?  Where DeviceId = ? ");
                break;
            case 4:
                paramCollection.Add(new EsslDbParameter(1, "0", GetSqlNStringParamCollection(-9)));
                paramCollection.Add(new EsslDbParameter(2, Long.valueOf(deviceId), Types.BIGINT));
                strCommand.append("Update Devices Set C7 = ?, TransactionStamp = '0' Where DeviceId = ? ");
                break;            
        }    
    }
    
    private void ProcessDeviceCommand(final Connection oConnection, final EsslDbHelper oDbHelper, int commandTypeId, long deviceId, String strSerialNumber, final EsslErrorObj oError) throws Exception {
        PreparedStatement oPreparedStatement = null;
        try {
            StringBuilder strDeviceCommand = new StringBuilder("");
            EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
            SetDeviceCommand(commandTypeId, deviceId, strSerialNumber, paramCollection, strDeviceCommand);
            // An empty statement means the type has no Devices update, so the method returns
            // without touching the database.
            if(strDeviceCommand.toString().trim().equals("")) {
                return;
            }
            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, strDeviceCommand.toString());
            ExecutePreparedUpdate(oPreparedStatement, paramCollection);
        }
        catch(Exception ex)
        {
            EsslLogger.WriteLog("Essl.Logics.ServiceManagement.ProcessDeviceCommand>>Exception>>", ex);
        }
        finally {
            ClosePreparedStatement(oPreparedStatement, oError);
        }
    }  
}
