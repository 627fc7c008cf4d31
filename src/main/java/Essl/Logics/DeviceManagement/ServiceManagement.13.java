package Essl.Logics.DeviceManagement;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.Data.Master.DeviceCommand;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_Command;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_EmployeeBioInfo;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_EmployeeInfo;
import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.Base64Utility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ServiceManagement extends EPushServerBL
{
        /**
         * Appends the title, type and device command text for a service mode to the given
         * builders. Modes 2, 3 and 4 differ only in title and type and all send the CHECK command.
         * Any mode not listed appends nothing and leaves the builders as they were.
         */
        private void SetCommand(int mode, StringBuilder title, StringBuilder type, StringBuilder command) {
            switch (mode) {
                case 1:
                    title.append("DEVICEERROR");
                    type.append("DEVICEERROR");
                    command.append("C:UniqueId:DEVICEERROR");
                    break;
                case 2:
                    title.append("Reset Transaction Stamp");
                    type.append("Reset Transaction Stamp");
                    command.append("C:UniqueId:CHECK");
                    break;
                case 3:
                    title.append("Reset OpStamp");
                    type.append("Reset OpStamp");
                    command.append("C:UniqueId:CHECK");
                    break;
                case 4:
                    title.append("Reset PhotoStamp");
                    type.append("Reset PhotoStamp");
                    command.append("C:UniqueId:CHECK");
                    break;
                case 5:
                    title.append("CLEAR LOG");
                    type.append("CLEAR LOG");
                    command.append("C:UniqueId:CLEAR LOG");
                    break;
                case 99999:
                    title.append("REBOOT");
                    type.append("REBOOT");
                    command.append("C:UniqueId:REBOOT");
                    break;
            }
        }
        
        /**
         * Queues a DELETE USER command for the device with serial strSerialNumber, with status
         * PENDING. Returns the generated key from ExecutePreparedInsert, or 0 when the employee is
         * not in dsEmployeeInfo or the insert fails.
         */
        private long ProcessDeleteUserInfoCommand(Connection oConnection, EsslDbHelper oDbHelper, String strSerialNumber, long employeeId, DS_EmployeeInfo dsEmployeeInfo, EsslErrorObj oError) throws Exception
        {
            long commandId = 0;
            PreparedStatement oPreparedStatement = null;
            
            try
            {
                DateFormat oDateFormat  = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
                String strCreatedDate     = oDateFormat.format(new Date());
                
                String sqlCommand = " Insert into DeviceCommands (Title, DeviceCommand, SerialNumber, Status, Type, CreationDate) "
                                  + " Values (?, ?, ?, ?, ?, ?) ";

                StringBuilder employeeCodeInDevice = new StringBuilder();
                StringBuilder employeeName = new StringBuilder();
                StringBuilder devicePassword = new StringBuilder();
                StringBuilder rfidNumber = new StringBuilder();
                
                SetEmployeeCodeInDevice(employeeId, dsEmployeeInfo, employeeCodeInDevice, employeeName, devicePassword, rfidNumber);

                // An empty device code means no row in dsEmployeeInfo matched employeeId. Nothing
                // is queued and the method returns 0, so callers can treat 0 as "no command
                // created".
                if (!employeeCodeInDevice.toString().equals("")) 
                {
                    EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
                    String strAddUser = "DELETE USER " + employeeCodeInDevice.toString();
                    String strAddUser_Command = DeviceCommand.GetDeviceCommand_Delete_User(employeeCodeInDevice.toString());

                    paramCollection.Add(new EsslDbParameter(1, strAddUser, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                    paramCollection.Add(new EsslDbParameter(2, strAddUser_Command, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                    paramCollection.Add(new EsslDbParameter(3, strSerialNumber, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                    paramCollection.Add(new EsslDbParameter(4, "PENDING", GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                    paramCollection.Add(new EsslDbParameter(5, "DELETE USER", GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                    // The creation time is formatted to text and then parsed back with the same
                    // pattern. The stored timestamp therefore carries only the precision
                    // DATE_FORMAT_FULL keeps, and it matches strCreatedDate exactly.
                    paramCollection.Add(new EsslDbParameter(6, new java.sql.Timestamp(EsslDataFormat.GetDateTime(strCreatedDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()), java.sql.Types.TIMESTAMP));
                    
                    // The statement is requested with generated keys so that ExecutePreparedInsert
                    // can return the new command row's id.
                    oPreparedStatement = oDbHelper.GetPreparedStatementWithAutoGeneratedKeys(oConnection, sqlCommand.toString());
                    commandId = ExecutePreparedInsert(oPreparedStatement, paramCollection);
                }
            }
            catch (Exception ex) 
            {
                EsslLogger.WriteLog("Essl.Logics.ServiceManagement.ProcessDeleteUserInfoCommand>>Exception>>", ex);
            }
            finally 
            {
                // This runs on every path, including when no statement was prepared and
                // oPreparedStatement is still null.
                ClosePreparedStatement(oPreparedStatement, oError);
            }

            return commandId;
        }
        
        /**
         * Queues a PENDING remote fingerprint enrolment for the employee at bioIndex. The title
         * records the index, for example "ENROLL FINGER 15[BioIndex=6]". Returns 0 when the
         * employee is not found or the insert fails.
         */
        private long ProcessRemoteEnrollUserInfoFPCommand(Connection oConnection, EsslDbHelper oDbHelper, String strSerialNumber, long employeeId, DS_EmployeeInfo dsEmployeeInfo, int bioIndex, EsslErrorObj oError) throws Exception
        {
            long commandId = 0;
            PreparedStatement oPreparedStatement = null;
            
            try
            {
                DateFormat oDateFormat  = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
                String strCreatedDate     = oDateFormat.format(new Date());

                String sqlCommand = " Insert into DeviceCommands (Title, DeviceCommand, SerialNumber, Status, Type, CreationDate) "
                                  + " Values (?, ?, ?, ?, ?, ?) ";

                StringBuilder employeeCodeInDevice = new StringBuilder();
                StringBuilder employeeName = new StringBuilder();
                StringBuilder devicePassword = new StringBuilder();
                StringBuilder rfidNumber = new StringBuilder();
                
                SetEmployeeCodeInDevice(employeeId, dsEmployeeInfo, employeeCodeInDevice, employeeName, devicePassword, rfidNumber);

                if (!employeeCodeInDevice.toString().equals("")) 
                {
                    EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();

                    String strUserEnrollFP = "ENROLL FINGER " + employeeCodeInDevice.toString() + "[BioIndex=" + bioIndex +"]";
                    // The fixed arguments 3 and 1 are passed through to DeviceCommand as they
                    // stand.
                    String strUserEnrollFP_Command = DeviceCommand.GetDeviceCommand_Enroll_User_FP(employeeCodeInDevice.toString(), bioIndex + "", 3, 1);
                    
                    paramCollection.Add(new EsslDbParameter(1, strUserEnrollFP, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                    paramCollection.Add(new EsslDbParameter(2, strUserEnrollFP_Command, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                    paramCollection.Add(new EsslDbParameter(3, strSerialNumber, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                    paramCollection.Add(new EsslDbParameter(4, "PENDING", GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                    paramCollection.Add(new EsslDbParameter(5, "ENROLL FINGER", GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                    paramCollection.Add(new EsslDbParameter(6, new java.sql.Timestamp(EsslDataFormat.GetDateTime(strCreatedDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()), java.sql.Types.TIMESTAMP));
                    
                    oPreparedStatement = oDbHelper.GetPreparedStatementWithAutoGeneratedKeys(oConnection, sqlCommand.toString());
                    commandId = ExecutePreparedInsert(oPreparedStatement, paramCollection);
                }
            }
            catch (Exception ex) 
            {
                EsslLogger.WriteLog("Essl.Logics.ServiceManagement.ProcessRemoteEnrollUserInfoFPCommand>>Exception>>", ex);
            }
            finally 
            {
                ClosePreparedStatement(oPreparedStatement, oError);
            }

            return commandId;
        }
        
        /**
         * Queues an upload command for the employee, chosen by commandTypeId. 501 adds the user
         * record, 502 adds fingerprints, 503 adds faces and 504 adds biodata of the palm type.
         * Returns 0 when nothing was queued or the insert failed.
         */
        private long ProcessUploadUserInfoCommand(Connection oConnection, EsslDbHelper oDbHelper, int commandTypeId, String strSerialNumber, long employeeId, DS_EmployeeInfo dsEmployeeInfo, int bioIndex, EsslErrorObj oError) throws Exception
        {
            long commandId = 0;
            PreparedStatement oPreparedStatement = null;
            
            try
            {
                DateFormat oDateFormat  = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
                String strCreatedDate     = oDateFormat.format(new Date());

                String sqlCommand = " Insert into DeviceCommands (Title, DeviceCommand, SerialNumber, Status, Type, CreationDate) "
                                  + " Values (?, ?, ?, ?, ?, ?) ";

                DS_EmployeeBioInfo dsEmployeeBioInfo = new DS_EmployeeBioInfo();
                
                // Only the codes 502, 503 and 504 fetch stored biometric rows. For 501, or any
                // other code, dsEmployeeBioInfo stays the empty instance created above, and the
                // biometric loops below see zero rows.
                if (commandTypeId == 502)
                    dsEmployeeBioInfo = GetEmployeeBioInfoList(oConnection, employeeId + "", "Fingerprint", bioIndex, true, oError);
                
                if (commandTypeId == 503)
                    dsEmployeeBioInfo = GetEmployeeBioInfoList(oConnection, employeeId + "", "Face", bioIndex, true, oError);
               
                if (commandTypeId == 504)
                    dsEmployeeBioInfo = GetEmployeeBioInfoList(oConnection, employeeId + "", "Palm", bioIndex, true, oError);
                
                StringBuilder employeeCodeInDevice = new StringBuilder();
                StringBuilder employeeName = new StringBuilder();
                StringBuilder devicePassword = new StringBuilder();
                StringBuilder rfidNumber = new StringBuilder();
                
                SetEmployeeCodeInDevice(employeeId, dsEmployeeInfo, employeeCodeInDevice, employeeName, devicePassword, rfidNumber);

                if (!employeeCodeInDevice.toString().equals("")) 
                {
                    EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
                    
                    if(commandTypeId == 501)
                    {
                        String strAddUser = "ADD USER " + employeeCodeInDevice.toString();
                        String strAddUser_Command = DeviceCommand.GetDeviceCommand_Add_User(employeeCodeInDevice.toString(), employeeName.toString(), devicePassword.toString(), rfidNumber.toString());

                        paramCollection.Add(new EsslDbParameter(1, strAddUser, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                        paramCollection.Add(new EsslDbParameter(2, strAddUser_Command, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                        paramCollection.Add(new EsslDbParameter(3, strSerialNumber, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                        paramCollection.Add(new EsslDbParameter(4, "PENDING", GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                        paramCollection.Add(new EsslDbParameter(5, "ADD USER", GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                        paramCollection.Add(new EsslDbParameter(6, new java.sql.Timestamp(EsslDataFormat.GetDateTime(strCreatedDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()), java.sql.Types.TIMESTAMP));
                    }
                    else if(commandTypeId == 502) //for FP
                    {
                        for (int nUserIndex = 0; nUserIndex < dsEmployeeBioInfo.GetRowCount(); nUserIndex++) 
                        {   
                            String strBioId = dsEmployeeBioInfo.GetBioId(nUserIndex) + "";
                        
                            String strAddUser = "ADD USER " + employeeCodeInDevice.toString() + " FINGERPRINT " + strBioId;
                            // The length passed is the character length of the Base64 template
                            // string, not the length of the decoded bytes.
                            String strAddUser_Command = DeviceCommand.GetDeviceCommand_Add_User_FP(employeeCodeInDevice.toString(), strBioId, dsEmployeeBioInfo.GetBio(nUserIndex).length(), dsEmployeeBioInfo.GetBio(nUserIndex));

                            paramCollection.Add(new EsslDbParameter(1, strAddUser, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                            paramCollection.Add(new EsslDbParameter(2, strAddUser_Command, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                            paramCollection.Add(new EsslDbParameter(3, strSerialNumber, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                            paramCollection.Add(new EsslDbParameter(4, "PENDING", GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                            paramCollection.Add(new EsslDbParameter(5, "ADD USER FINGERPRINT", GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                            paramCollection.Add(new EsslDbParameter(6, new java.sql.Timestamp(EsslDataFormat.GetDateTime(strCreatedDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()), java.sql.Types.TIMESTAMP));
                        }
                    } 
                    else if(commandTypeId == 503) //for Face
                    {
                        for (int nUserIndex = 0; nUserIndex < dsEmployeeBioInfo.GetRowCount(); nUserIndex++) 
                        {   
                            String strBioId = dsEmployeeBioInfo.GetBioId(nUserIndex) + "";
                        
                            String strAddUser = "ADD USER " + employeeCodeInDevice.toString() + " FACE";
                            // Template prefixed with sixteen '0' bytes; the encoded result is not used below
                            byte[] paddingBytes = new byte[] { 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30 };
                            // This decode runs for every face row. A malformed template throws
                            // here and ends the whole method through the catch below.
                            byte[] arrByte = Base64Utility.Decode(dsEmployeeBioInfo.GetBio(nUserIndex));
                            byte[] destination = new byte[paddingBytes.length + arrByte.length];

                            System.arraycopy(paddingBytes, 0, destination, 0, paddingBytes.length);
                            System.arraycopy(arrByte, 0, destination, paddingBytes.length, arrByte.length);

                            Base64Utility.Encode(destination, false);
                            
                            String strFaceTemplate = dsEmployeeBioInfo.GetBio(nUserIndex);
                            // The command carries the template exactly as stored. The length is
                            // its character count.
                            String strAddUser_Command = DeviceCommand.GetDeviceCommand_Add_User_FACE(employeeCodeInDevice.toString(), strBioId, strFaceTemplate.length(), strFaceTemplate);

                            paramCollection.Add(new EsslDbParameter(1, strAddUser, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                            paramCollection.Add(new EsslDbParameter(2, strAddUser_Command, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                            paramCollection.Add(new EsslDbParameter(3, strSerialNumber, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                            paramCollection.Add(new EsslDbParameter(4, "PENDING", GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                            paramCollection.Add(new EsslDbParameter(5, "ADD USER FACE", GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                            paramCollection.Add(new EsslDbParameter(6, new java.sql.Timestamp(EsslDataFormat.GetDateTime(strCreatedDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()), java.sql.Types.TIMESTAMP));
                        }
                    }
                    else if(commandTypeId == 504) //for biodata palm
                    {
                        int nBioType = -1;
                        String strBioType = "";
                        for (int nUserIndex = 0; nUserIndex < dsEmployeeBioInfo.GetRowCount(); nUserIndex++) 
                        {
                            // Palm rows carry their own device code. This value goes into the
                            // title and the command, instead of the one found through
                            // dsEmployeeInfo, which is only checked for being non-empty.
                            String strEmployeeCodeInDevice = dsEmployeeBioInfo.GetEmployeeCodeInDevice(nUserIndex);
                            int nNo = dsEmployeeBioInfo.GetBioIndex(nUserIndex);
                            String strBioId = dsEmployeeBioInfo.GetBioId(nUserIndex) + "";
                            // The biometric type is resolved from the first row only. Later rows
                            // reuse that name and id, so every row in this result is treated as
                            // the same type.
                            if (nBioType == -1)
                            {
                                strBioType = dsEmployeeBioInfo.GetBioType(nUserIndex);
                                nBioType = GetBioTypeId(strBioType);
                            }
                            String strMajorVer = dsEmployeeBioInfo.GetMajorVersion(nUserIndex) + "";
                            String strMinorVer = dsEmployeeBioInfo.GetMinorVersion(nUserIndex) + "";
                            String strTemplate = dsEmployeeBioInfo.GetBio(nUserIndex);
                            int nBioFormatId = dsEmployeeBioInfo.GetBioFormatId(nUserIndex);
                            
                            // The title has the form "UPDATE BIODATA Pin <code> <type>(<index>) -
                            // <bioId>", for example "UPDATE BIODATA Pin 15 Palm(0) - 3".
                            String strAddUser = "UPDATE BIODATA Pin " + strEmployeeCodeInDevice + " " + strBioType + "(" + nNo + ") - " + strBioId ;
                            String strAddUser_Command = DeviceCommand.GetDeviceCommand_Add_User_Biodata(strEmployeeCodeInDevice, nNo, strBioId, nBioType, strMajorVer, strMinorVer, nBioFormatId, strTemplate);

                            paramCollection.Add(new EsslDbParameter(1, strAddUser, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                            paramCollection.Add(new EsslDbParameter(2, strAddUser_Command, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                            paramCollection.Add(new EsslDbParameter(3, strSerialNumber, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                            paramCollection.Add(new EsslDbParameter(4, "PENDING", GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                            paramCollection.Add(new EsslDbParameter(5, "BIODATA PALM", GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                            paramCollection.Add(new EsslDbParameter(6, new java.sql.Timestamp(EsslDataFormat.GetDateTime(strCreatedDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()), java.sql.Types.TIMESTAMP));
                        }
                    }
                    
                    // The insert runs only when at least one parameter was added. An unrecognised
                    // command type, or a biometric type that found no rows, adds none, so no
                    // statement is prepared and the method returns 0.
                    if(paramCollection.GetSize() > 0)
                    {    
                        oPreparedStatement = oDbHelper.GetPreparedStatementWithAutoGeneratedKeys(oConnection, sqlCommand.toString());
                        commandId = ExecutePreparedInsert(oPreparedStatement, paramCollection);
                    }  
                }
            }
            catch (Exception ex) 
            {
                EsslLogger.WriteLog("Essl.Logics.ServiceManagement.ProcessUploadUserInfoCommand>>Exception>>", ex);
            }
            finally 
            {
                ClosePreparedStatement(oPreparedStatement, oError);
            }

            return commandId;
        }
        
        /**
         * Copies the device code, name, device password and RFID number of the first row whose
         * employee id equals employeeId into the given builders. The builders are appended to, not
         * cleared, so callers pass fresh ones. When no row matches, all four stay empty.
         */
        private void SetEmployeeCodeInDevice(long employeeId, DS_EmployeeInfo dsEmployeeInfo, StringBuilder employeeCodeInDevice, StringBuilder employeeName, StringBuilder devicePassword, StringBuilder rfidNumber)
        {
            for (int nEmployee = 0; nEmployee < dsEmployeeInfo.GetRowCount(); nEmployee++) 
            {
                if (employeeId == dsEmployeeInfo.GetEmployeeId(nEmployee)) 
                {
                    employeeCodeInDevice.append(dsEmployeeInfo.GetEmployeeCodeInDevice(nEmployee));
                    employeeName.append(dsEmployeeInfo.GetEmployeeName(nEmployee));
                    devicePassword.append(dsEmployeeInfo.GetEmployeeDevicePassword(nEmployee));
                    rfidNumber.append(dsEmployeeInfo.GetEmployeeRFIDNumber(nEmployee));
                    // This stops at the first match, so a duplicate employee id in dsEmployeeInfo
                    // never appends a second set of values.
                    break;
                }
            }
        }
        
        /**
         * Collects the distinct device ids and employee ids from info, as decimal strings, into
         * the given lists. Values already in a list are not added again, so entries keep their
         * first-seen order. A null info leaves both lists unchanged.
         */
        private void SetInfoList(DS_Command info, List<String> devList, List<String> empList) 
        {
            if (info !=null) 
            {
                int length = 0;
                // The length variable is never read.
                for(int i=0; i<info.GetRowCount(); i++)
                {                    
                    long devId = info.GetDeviceId(i);
                    long employeeId = info.GetEmployeeId(i);
                     
                    // contains() is a linear scan, so filling a list this way costs O(n squared)
                    // in the number of rows.
                    if(!devList.contains(devId + ""))
                        devList.add(devId + "");
                    
                    if(!empList.contains(employeeId + ""))
                        empList.add(employeeId + "");
                
                }
            }
        }  
}
