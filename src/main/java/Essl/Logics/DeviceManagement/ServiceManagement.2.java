package Essl.Logics.DeviceManagement;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.Data.Master.Employee;
import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ServiceManagement extends EPushServerBL {

    public boolean AddDeviceOperationLogs(Connection oConnection, int nDeviceOperationLogCode, String strDeviceOperationLogExecutedOn, String strSerialNumber, EsslErrorObj oError) throws Exception {
        boolean bValid = false;
        EsslDbHelper oDbHelper = GetDbHelper();
        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;
        try {
            DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
            // The executed-on text is parsed and formatted again with the same pattern, so the
            // value used in the duplicate check has exactly the precision of DATE_FORMAT_FULL.
            String strCommandExecutedOn = oDateFormat.format(new java.sql.Date(EsslDataFormat.GetDateTime(strDeviceOperationLogExecutedOn, EPushServerConstants.DATE_FORMAT_FULL).getTime()));
            EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
            paramCollection.Add(new EsslDbParameter(1, strSerialNumber, GetSqlNStringParamCollection(Types.NVARCHAR)));
            paramCollection.Add(new EsslDbParameter(2, new Timestamp(EsslDataFormat.GetDateTime(strCommandExecutedOn, EPushServerConstants.DATE_FORMAT_FULL).getTime()), Types.TIMESTAMP));
            // A log row counts as a duplicate when another row has the same serial number and
            // execution time. Only then is the insert skipped, so a device that resends the same
            // log does not create a second row.
            String sqlCommand = " Select Count(*) As DataCount  From DeviceOperationLogs " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + " Where SerialNumber = ? And "
                    + " DeviceOperationLogExecutedOn = ?";
            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
            oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
            if (oResultSet != null) {
                // This rewinds the cursor so next() reads the single count row wherever the helper
                // left it.
                oResultSet.beforeFirst();
                if (oResultSet.next()) {
                    long lDataCount = oResultSet.getLong("DataCount");
                    // The insert runs only when no matching row exists, on this same connection.
                    if (lDataCount == 0) {
                        paramCollection = new EsslDbParameterCollection();
                        paramCollection.Add(new EsslDbParameter(1, nDeviceOperationLogCode, Types.INTEGER));
                        // The insert binds the time parsed straight from the input string, not the
                        // reformatted one used for the count.
                        paramCollection.Add(new EsslDbParameter(2, new Timestamp(EsslDataFormat.GetDateTime(strDeviceOperationLogExecutedOn, EPushServerConstants.DATE_FORMAT_FULL).getTime()), Types.TIMESTAMP));
                        paramCollection.Add(new EsslDbParameter(3, strSerialNumber, GetSqlNStringParamCollection(Types.NVARCHAR)));
                        sqlCommand = " Insert into DeviceOperationLogs (DeviceOperationLogCode, DeviceOperationLogExecutedOn, SerialNumber)  Values (?, ?, ?) ";
                        oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                        ExecutePreparedUpdate(oPreparedStatement, paramCollection);
                    }
                }
            }
            // This returns true both when a row was inserted and when it already existed. A
            // duplicate is treated as success, not as an error.
            bValid = true;
        } catch (Exception oException) {
            // Exceptions propagate to the caller, and the finally block still closes the result
            // set and statement.
            throw oException;
        } finally {
            CloseResultSet(oResultSet, oError);
            ClosePreparedStatement(oPreparedStatement, oError);
            oDbHelper = null;
        }
        return bValid;
    }
  
    /**
     * This parses one user record from the device, with fields split into arrField. Field 0 holds
     * the PIN and field 1 holds the name. The other fields are found by searching for their
     * prefix. Success means the employee lookup and the bio save both left oErrorObj's message
     * empty.
     */
    public boolean  AddUsers(Connection oConnection, int deviceId, String[] arrField, EsslErrorObj oErrorObj) throws Exception {
        boolean bValid = false; 
        if (arrField!= null && arrField.length > 0) {
            Employee oEmployee = new Employee();
            int nGroup=0;
            String strDeviceEmployeePassword="";
            String strPrivilage="";
            String strCardNumber="";
            String strFace="";
            String strBioVersion="9";
            ArrayList arrFingerPrint = new ArrayList();
            
            // Field 0 is uppercased before the prefix is stripped, so "user pin=" also matches.
            // The stored device code is therefore always uppercase.
            String  strDeviceCode = arrField[0].toUpperCase().replaceAll("USER PIN=", "");
            strDeviceCode = strDeviceCode.replaceAll("\n", "").trim();    
          
            oEmployee.SetDeviceCode(strDeviceCode);
            
            // The name prefix is matched case-sensitively and keeps its original casing, unlike
            // the other fields.
            oEmployee.SetEmployeeName(arrField[1].replaceAll("Name=", "").trim());
            
            
            boolean bDeviceEmployeePassword = false;
            boolean bCardNumber = false;
            boolean bGroup = false;
            boolean bPrivilage = false;
            for (int i = 0; i < arrField.length; i++) {
                // Each field is uppercased, so the password and card values come out in uppercase.
                // Matching uses contains, so a prefix anywhere in the field counts. The else-if
                // order decides which key wins when a field contains more than one.
                String strFieldName = arrField[i].trim().toUpperCase();
                
                if (strFieldName.contains("PASSWD=")) {
                    strDeviceEmployeePassword = strFieldName.replaceAll("PASSWD=", "").trim();
                    bDeviceEmployeePassword = true;
                }else if (strFieldName.contains("CARD=")) {
                    strCardNumber = strFieldName.replaceAll("CARD=", "").trim();
                    bCardNumber = true;
                }else if (strFieldName.contains("GRP=")) {
                    // GRP is parsed as an integer through EsslDataFormat.GetInteger.
                    nGroup = EsslDataFormat.GetInteger(strFieldName.replaceAll("GRP=", "") );
                    bGroup = true;
                }else if (strFieldName.contains("PRI=")) {
                    strPrivilage = strFieldName.replaceAll("PRI=", "").trim();
                    bPrivilage = true;
                }
                // The scan stops early once all four keys have been seen. A later duplicate key is
                // then ignored.
                if(bDeviceEmployeePassword == true && bCardNumber == true && bGroup == true && bPrivilage  == true)
                    break;
            }
           
            // The lookup reports failure only through oErrorObj's message. This and every later
            // check assume the message is empty on entry.
            GetEmployeeIdByDeviceCodeForWeb( oConnection,  oEmployee.GetDeviceCode(),  1,  oEmployee,  true,  false,  oErrorObj); 
            
            if (!oErrorObj.GetMessage().equals("")) {
                bValid = false;
                // Prefixes build up outward. A save failure ends up as "AddUsers:
                // SaveEmployeeBioForWeb: <message>".
                oErrorObj.SetMessage("GetEmployeeIdbyDeviceCodeForWeb: " + oErrorObj.GetMessage());
            } else {        
                int nFromSensorId = 0;
                // A plain user record carries no template. The fingerprint list is empty, the face
                // is "", and the version is "9".
                SaveEmployeeBioForWeb( oConnection,  deviceId,  oEmployee.GetEmployeeId(),  oEmployee.GetEmployeeName(),  strDeviceEmployeePassword,  strCardNumber,  nGroup,  arrFingerPrint, 
                         strFace,  strBioVersion,  0,  0,  true,  nFromSensorId,  oErrorObj);
                if (!oErrorObj.GetMessage().equals("")) {
                    bValid = false;
                    oErrorObj.SetMessage("SaveEmployeeBioForWeb: " + oErrorObj.GetMessage());
                } else {
                    bValid = true;       
                }    
            }         
        }
        
              
        if ( bValid == false) {
       
            oErrorObj.SetMessage("AddUsers: " + oErrorObj.GetMessage());
        }

        return bValid;
    }
    
    /**
     * This handles a fingerprint record. Fields 0, 1, 2 and 4 are read by position as PIN, FID,
     * SIZE and TMP, and field 3 is skipped.
     */
    public boolean AddUserFPs(Connection oConnection, int deviceId, String[] arrField, EsslErrorObj oErrorObj) throws Exception {
        
        
        boolean bValid = false; 
        // the template is read from the fifth field
        if (arrField!= null && arrField.length > 4) {

            Employee oEmployee = new Employee();
            int nGroup=0;
            int nSize=0;
            String strDeviceEmployeePassword="";
            String strPrivilage="";
            String strCardNumber="";
            String strFace="";
            String strBioVersion="9";
            String strTMP="";
            String strFID="";
            ArrayList arrFingerPrint = new ArrayList();
       
            String  strDeviceCode = arrField[0].toUpperCase().replaceAll("FP PIN=", "");
            // Unlike AddUsers, the device code is not trimmed here.
            strDeviceCode = strDeviceCode.replaceAll("\n", "");
        
            oEmployee.SetDeviceCode(strDeviceCode);
            
            strFID = arrField[1].toUpperCase().replaceAll("FID=", "");   
            nSize = EsslDataFormat.GetInteger(arrField[2].toUpperCase().replaceAll("SIZE=", "").trim());          
            // Template size selects the bio version. SIZE=512 gives "9", and SIZE=700 or more
            // gives "10".
            if(nSize < 700)
                strBioVersion = "9";
            else
                strBioVersion ="10";
            // The template keeps its original case, and only the exact-case "TMP=" prefix is
            // removed.
            strTMP = arrField[4].replaceAll("TMP=", "");   
            arrFingerPrint.add(strTMP) ;
    
            
            GetEmployeeIdByDeviceCodeForWeb( oConnection,  oEmployee.GetDeviceCode(),  1,  oEmployee,false,false,  oErrorObj);       
            if (!oErrorObj.GetMessage().equals("")) {
                bValid = false;
                oErrorObj.SetMessage("GetEmployeeIdbyDeviceCodeForWeb: " + oErrorObj.GetMessage());
            } else {        
                SaveEmployeeBioForWeb( oConnection,  deviceId,  oEmployee.GetEmployeeId(),  oEmployee.GetEmployeeName().trim(),  strDeviceEmployeePassword.trim(),  strCardNumber.trim(),  nGroup,  arrFingerPrint, 
                         strFace.trim(),  strBioVersion.trim(),  0,  0,  false,  EsslDataFormat.GetInteger(strFID),  oErrorObj);
                if (!oErrorObj.GetMessage().equals("")) {
                    bValid = false;
                    oErrorObj.SetMessage("SaveEmployeeBioForWeb: " + oErrorObj.GetMessage());
                } else{
                    bValid = true;        
                }    
            }         
        }
        

        if (bValid == false) {
         
            oErrorObj.SetMessage("AddUserFPs: " + oErrorObj.GetMessage());
        }

        return bValid;
    }
    
    /**
     * This handles a user photo record. Fields 0 to 3 are read by position as PIN, FILENAME, SIZE
     * and CONTENT.
     */
    public boolean AddUserPic(Connection oConnection, int deviceId, String[] arrField, EsslErrorObj oErrorObj) throws Exception {
        
        
        boolean bValid = false; 
        if (arrField!= null && arrField.length > 0) {

            Employee oEmployee = new Employee();
            int nGroup=0;
            int nSize=0;
            String strDeviceEmployeePassword="";
            String strPrivilage="";
            String strCardNumber="";
            String strFace="";
            String strBioVersion="9";
            String strTMP="";
            String strFID="";
            ArrayList arrFingerPrint = new ArrayList();
        
            String  strDeviceCode = arrField[0].toUpperCase().replaceAll("USERPIC PIN=", "");
            strDeviceCode = strDeviceCode.replaceAll("\n", "");
        
            oEmployee.SetDeviceCode(strDeviceCode);
            
            strFID = arrField[1].toUpperCase().replaceAll("FILENAME=", "");       
            // The extension is stripped from the file name, so "FILENAME=12.jpg" gives "12".
            strFID = strFID.toUpperCase().replaceAll(".JPG", "");   
            nSize = EsslDataFormat.GetInteger(arrField[2].toUpperCase().replaceAll("SIZE=", "").trim());    
            if(nSize < 700)
                strBioVersion = "9";
            else
                strBioVersion ="10";
            // The picture content travels in the face argument of SaveEmployeeBioForPicData.
            strTMP = arrField[3].toUpperCase().replaceAll("CONTENT=", "");   
            strFace = strTMP;
            
            GetEmployeeIdByDeviceCodeForWeb( oConnection,  oEmployee.GetDeviceCode(),  1,  oEmployee,false,false,  oErrorObj);       
            if (!oErrorObj.GetMessage().equals("")) {
                bValid = false;
                oErrorObj.SetMessage("GetEmployeeIdbyDeviceCodeForWeb: " + oErrorObj.GetMessage());
            } else {        
                SaveEmployeeBioForPicData( oConnection,  deviceId,  oEmployee.GetEmployeeId(),  oEmployee.GetEmployeeName().trim(),  strDeviceEmployeePassword.trim(),  strCardNumber.trim(),  nGroup, 
                         strFace.trim(),  strBioVersion.trim(),  0,  0, 0,  false,  EsslDataFormat.GetInteger("0"),  oErrorObj);
                if (!oErrorObj.GetMessage().equals("")) {
                    bValid = false;
                    oErrorObj.SetMessage("SaveEmployeeBioForWeb: " + oErrorObj.GetMessage());
                } else{
                    bValid = true;        
                }    
            }         
        }
        

        if ( bValid == false) {
         
            oErrorObj.SetMessage("AddUserPic: " + oErrorObj.GetMessage());
        }

        return bValid;      
    }
    
    
    /**
     * This handles a face template record. The template is read from field 4 and passed as the
     * face string, with an empty template list.
     */
    public boolean AddUserFace(Connection oConnection, int deviceId, String[] arrField, EsslErrorObj oErrorObj) throws Exception {
        
        
        boolean bValid = false; 
        if (arrField!= null && arrField.length > 0) {

            Employee oEmployee = new Employee();
            int nGroup=0;
            int nSize=0;
            String strDeviceEmployeePassword="";
            String strPrivilage="";
            String strCardNumber="";
            String strFace="";
            String strBioVersion="9";
            String strTMP="";
            String strFID="";
            ArrayList arrFacePrint = new ArrayList();
       
            String  strDeviceCode = arrField[0].toUpperCase().replaceAll("FACE PIN=", "");
            strDeviceCode = strDeviceCode.replaceAll("\n", "");
        
            oEmployee.SetDeviceCode(strDeviceCode);
            
            strFID = arrField[1].toUpperCase().replaceAll("FID=", "");   
            nSize = EsslDataFormat.GetInteger(arrField[2].toUpperCase().replaceAll("SIZE=", "").trim());    
            if(nSize < 700)
                strBioVersion = "9";
            else
                strBioVersion = "10";
            
                    
            // Both "TMP=" and "Tmp=" prefixes are accepted. If neither is present, the template
            // stays "".
            if (arrField[4].contains("TMP=")){
                strTMP = arrField[4].replaceAll("TMP=", "");
            }else if(arrField[4].contains("Tmp=")){
                strTMP = arrField[4].replaceAll("Tmp=", "");
            }

            
            strFace = strTMP;     
            
            GetEmployeeIdByDeviceCodeForWeb( oConnection,  oEmployee.GetDeviceCode(),  1,  oEmployee,false,false,  oErrorObj);       
            if (!oErrorObj.GetMessage().equals("")) {
                bValid = false;
                oErrorObj.SetMessage("GetEmployeeIdbyDeviceCodeForWeb: " + oErrorObj.GetMessage());
            } else {        
                // The face index comes from the FID field, parsed as an integer.
                SaveEmployeeBioForWeb( oConnection,  deviceId,  oEmployee.GetEmployeeId(),  oEmployee.GetEmployeeName().trim(),  strDeviceEmployeePassword.trim(),  strCardNumber.trim(),  nGroup, 
                        arrFacePrint, strFace.trim(),  strBioVersion.trim(),  0,  0,  false,  EsslDataFormat.GetInteger(strFID),  oErrorObj);
                if (!oErrorObj.GetMessage().equals("")) {
                    bValid = false;
                    oErrorObj.SetMessage("SaveEmployeeBioForWeb: " + oErrorObj.GetMessage());
                } else{
                    bValid = true;        
                }    
            }         
        }
        

        if ( bValid == false) {
            oErrorObj.SetMessage("AddUserFace: " + oErrorObj.GetMessage());
        }

        return bValid;      
    }
   
    /**
     * This handles a generic bio data record. Fields 1, 2, 5, 6, 7, 8 and 9 are read by position
     * as NO, INDEX, TYPE, MAJORVER, MINORVER, FORMAT and TMP. Fields 3 and 4 are not read.
     */
    public boolean AddBioData(Connection oConnection, int deviceId, String[] arrField, EsslErrorObj oErrorObj) throws Exception {
        
        
        boolean bValid = false; 
        if (arrField!= null && arrField.length > 0) {

            Employee oEmployee = new Employee();
            int nGroup=0;
            int nSize=0;
            String strDeviceEmployeePassword="";
            String strPrivilage="";
            String strCardNumber="";
            String strBioType="";
            String strBioVersion="9";
            String strTMP="";
            String strTemplateID="";
            String strBioIndex="0";
            String strBioFormatId="0";
        
            String  strDeviceCode = arrField[0].toUpperCase().replaceAll("BIODATA PIN=", "");
            strDeviceCode = strDeviceCode.replaceAll("\n", "");
        
            oEmployee.SetDeviceCode(strDeviceCode);
            
            strBioIndex = arrField[1].toUpperCase().replaceAll("NO=", "");       
            strTemplateID = arrField[2].toUpperCase().replaceAll("INDEX=", "");   
            strBioType = arrField[5].toUpperCase().replaceAll("TYPE=", "");   
            // The version joins major and minor with an underscore. MAJORVER=12 and MINORVER=0
            // give "12_0".
            strBioVersion = arrField[6].toUpperCase().replaceAll("MAJORVER=", "") + "_" + arrField[7].toUpperCase().replaceAll("MINORVER=", "");   
            strBioFormatId = arrField[8].toUpperCase().replaceAll("FORMAT=", "");   
            
            // Both "TMP=" and "Tmp=" prefixes are accepted. If neither is present, the template
            // stays "".
            if (arrField[9].contains("TMP=")){
                strTMP = arrField[9].replaceAll("TMP=", "");
            }else if(arrField[9].contains("Tmp=")){
                strTMP = arrField[9].replaceAll("Tmp=", "");
            }
                    
               
            GetEmployeeIdByDeviceCodeForWeb( oConnection,  oEmployee.GetDeviceCode(),  1,  oEmployee,false,false,  oErrorObj);       
            if (!oErrorObj.GetMessage().equals("")) {
                bValid = false;
                oErrorObj.SetMessage("GetEmployeeIdbyDeviceCodeForWeb: " + oErrorObj.GetMessage());
            } else {        
                // NO becomes the bio index and INDEX becomes the template id passed as the last
                // numeric argument.
                SaveEmployeeBioForBioData( oConnection,  deviceId,  oEmployee.GetEmployeeId(),  oEmployee.GetEmployeeName().trim(),  strDeviceEmployeePassword.trim(),  strCardNumber.trim(),  nGroup, 
                        strTMP.trim(),  strBioVersion.trim(),  EsslDataFormat.GetInteger(strBioIndex),  EsslDataFormat.GetInteger(strBioFormatId),EsslDataFormat.GetInteger(strBioType),  false,
                       EsslDataFormat.GetInteger(strTemplateID),  oErrorObj);
                
                if (!oErrorObj.GetMessage().equals("")) {
                    bValid = false;
                    oErrorObj.SetMessage("SaveEmployeeBioForWeb: " + oErrorObj.GetMessage());
                } else{
                    bValid = true;        
                }    
            }         
        }
        

        if ( bValid == false) {
            oErrorObj.SetMessage("AddBioData: " + oErrorObj.GetMessage());
        }

        return bValid;  
    }
  
    /**
     * This returns true only when field 0 is non-blank and the employee lookup leaves no error
     * message.
     */
    public boolean DeleteUsersByUserPin(Connection oConnection, int deviceId, String[] arrField, EsslErrorObj oErrorObj) throws Exception {

        
       boolean bValid = false; 
       if (arrField!= null && arrField.length > 0) {
            Employee oEmployee = new Employee();
            
            // Field 0 is used as the device code as it stands, with no prefix stripped and no
            // uppercasing.
            String strUserPin = arrField[0].trim();
            if (strUserPin.equals("") == false) {
          
                
                GetEmployeeIdByDeviceCodeForWeb( oConnection,  strUserPin,  1,  oEmployee, false,false,  oErrorObj);      
                                  
                if (!oErrorObj.GetMessage().equals("")) {
                    bValid = false;
                    oErrorObj.SetMessage("GetEmployeeIdbyDeviceCodeForWeb: " + oErrorObj.GetMessage());
                } else {        
                    bValid = true;        
                }    
            }         
        }
        

        if ( bValid == false) {
         
            oErrorObj.SetMessage("DeleteUsersByUserPin: " + oErrorObj.GetMessage());
        }
       
        return bValid;     
    }
    
    
    public boolean DeleteAllUsers(Connection oConnection, int deviceId, String[] arrField, EsslErrorObj oError) throws Exception {

        boolean bValid = true; 
       
        return bValid;        
    }
    
    
}
