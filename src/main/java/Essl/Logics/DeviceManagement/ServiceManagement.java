package Essl.Logics.DeviceManagement;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.EsslApplicationConfiguration;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.DeviceLogs;
import Essl.Logics.Data.Master.ProcessDeviceStampInfo;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.FileUtility;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.Queue;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ServiceManagement extends EPushServerBL {

    public ServiceManagement() {
    }

    public ServiceManagement(EsslDBConnection oEsslDBConnection) {
        super(oEsslDBConnection);
    }

    public void ProcessRequest() throws Exception {
    }

    public boolean ProcessDevicePhotoStampForFilesAll(Queue<Device> oQueue_Device, ProcessDeviceStampInfo[] arrProcessDeviceStampInfo, String strLogImagePath, String strLogImageBLPath, EsslErrorObj oErrorObj) {
        Device oDevice = null;
        ProcessDeviceStampInfo oProcessDeviceStampInfo = null;
        boolean bValid = false;

        EsslDbHelper oDbHelper = GetDbHelper();
        Connection oConnection = null;

        //Process each photo stamp in its own transaction
        for (int nIndex = 0; nIndex < arrProcessDeviceStampInfo.length; nIndex++) {
            oProcessDeviceStampInfo = arrProcessDeviceStampInfo[nIndex];

            //Mark the record as being processed
            oProcessDeviceStampInfo.SetIsProcessStarted(true);

            try {
                oConnection = oDbHelper.GetSQLConnection();

                oConnection.setAutoCommit(false);
                SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

                oDevice = GetDeviceBySerialNumber(oQueue_Device, oProcessDeviceStampInfo.GetDeviceSerialNumber());

                if (oDevice != null) {
                    bValid = ProcessDevicePhotoStamp(oConnection, oDevice, oProcessDeviceStampInfo, strLogImagePath, strLogImageBLPath);

                    oProcessDeviceStampInfo.SetProcessed(bValid);
                    bValid = true;
                }

                oConnection.commit();
                oConnection.setAutoCommit(true);
                SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
            } catch (Exception oException) {
                oProcessDeviceStampInfo.GetError().SetMessage("ProcessDevicePhotoStampForFilesAll: " + EsslLogger.GetStackTrace(oException));
                ConnectionRollBack(oException, oConnection, oErrorObj);

                //Do not again process the file
                bValid = true;

                //Break the loop on exception
                break;
            } finally {
                CloseConnection(oConnection, oErrorObj);
            }

            arrProcessDeviceStampInfo[nIndex] = oProcessDeviceStampInfo;
        }

        return bValid;
    }

    public boolean ProcessDevicePhotoStamp(Connection oConnection
                                           , Device oDevice
                                           , ProcessDeviceStampInfo oProcessDeviceStampInfo
                                           , String strLogImagePath
                                           , String strLogImageBLPath) throws Exception {
        boolean bValid = false;

        if ((oDevice != null) && (oDevice.GetDeviceId() > 0)) {
            //Log Info
            StringTokenizer arrLogData = oProcessDeviceStampInfo.GetLogData();

            //No data to process
            if (arrLogData.countTokens() == 0) {
                oProcessDeviceStampInfo.SetIsProcessStarted(false);
                return bValid;
            }

            String strCharSet = oProcessDeviceStampInfo.GetFileCharset();
            String strPhotoPin = oProcessDeviceStampInfo.GetFileData().substring(oProcessDeviceStampInfo.GetFileData().indexOf("PIN=")
                                                                                 , oProcessDeviceStampInfo.GetFileData().indexOf(".jpg"));
            String strFileName = strPhotoPin;

            if (strFileName.startsWith("PIN=")) {
                strFileName = strFileName.replaceAll("PIN=", "").trim();
                strPhotoPin = strFileName;
                strFileName += ".jpg";
            }

            String strCMD = GetDevicePhotoStampImage(oProcessDeviceStampInfo.GetFileData());


            if ((!strFileName.trim().equals("")) && (strFileName.contains("-")) && (!strCMD.trim().equals(""))) {
                strFileName = strLogImagePath + File.separator + strFileName;
                bValid = StoreDevicePhotoStampImage(strFileName, strCMD, strCharSet);
            }  else if ((!strFileName.trim().equals("")) && (!strFileName.contains("-")) && (!strCMD.trim().equals(""))) {
                strFileName = strLogImageBLPath + File.separator + strFileName;
                
                bValid = InsertDeviceLogBLPresent(oConnection, oProcessDeviceStampInfo.GetDeviceId(), strPhotoPin, oProcessDeviceStampInfo.GetError());
                
                if(bValid)
                    bValid = StoreDevicePhotoStampImage(strFileName, strCMD, strCharSet);
            }  else {
                bValid = false;
                oProcessDeviceStampInfo.GetError().SetMessage("AddDeviceOperationLogs: " + oProcessDeviceStampInfo.GetError().GetMessage());
                return bValid;
            }
        }

        return bValid;
    }

    public boolean InsertDeviceLogBLPresent(Connection oConnection, int deviceId, String strLogDate, EsslErrorObj oError) {
         boolean bValid = false;
        
        if(!IsDeviceLogBLPresent(oConnection, deviceId, strLogDate, oError)) {
            EsslDbHelper oDbHelper = GetDbHelper();

            PreparedStatement oPreparedStatement = null;

            try {
                String sqlCommand = " Insert into DeviceLogsInfoBL (DownloadDate, DeviceId, LogDate) "
                                    + " Values (?, ?, ?) ";

                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                
                oPreparedStatement.setTimestamp(1, new Timestamp((EsslDataFormat.GetDateTime(EsslDataFormat.GetLong(EsslDataFormat.GetCurrentDateTime().getTime() + ""), EPushServerConstants.DATE_FORMAT_FULL)).getTime()));
                oPreparedStatement.setInt(2, deviceId);
                oPreparedStatement.setTimestamp(3, new Timestamp((EsslDataFormat.GetDateTime(strLogDate, EPushServerConstants.DATE_FORMAT_FULL_PHOTO)).getTime()));

                oPreparedStatement.addBatch();
                oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);

                bValid = true;
            } catch (Exception oException) {
                EsslLogger.WriteLog("Essl.ServiceManagment>>InsertDeviceLogBLPresent>>SQLException>>", oException);
            } finally {
                ClosePreparedStatement(oPreparedStatement, oError);
            }
        }
             
        return bValid;
    }
    
    public boolean IsDeviceLogBLPresent(Connection oConnection, int deviceId, String strLogDate, EsslErrorObj oError) {
        EsslDbHelper oDbHelper = GetDbHelper();

        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;
        boolean bValid = false;

        try {
            //Check whether a log entry for this device and date already exists
            EsslDbParameterCollection oDbParameterCollection = new EsslDbParameterCollection();
            
            oDbParameterCollection.Add(new EsslDbParameter(1, Integer.valueOf(deviceId), Types.INTEGER));
            oDbParameterCollection.Add(new EsslDbParameter(2, new Timestamp((EsslDataFormat.GetDateTime(strLogDate, EPushServerConstants.DATE_FORMAT_FULL_PHOTO)).getTime()), Types.TIMESTAMP));

            String sqlCommand = " Select " + GetSqlReplacementNamesForFunction("TOP 1") + " DeviceLogId "
                                + " From DeviceLogsInfoBL " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
                                + " Where DeviceId = ? And "
                                + " LogDate = ? "
                                + GetSqlReplacementNamesForFunction(" And ROWNUM <= 1 ")
                                + GetSqlReplacementNamesForFunction("LIMIT 1 ");

            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

            oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, oDbParameterCollection);

            if (oResultSet != null) {
                oResultSet.beforeFirst();

                if (oResultSet.next())
                    bValid = true;
            }
        } catch (Exception oException) {
            EsslLogger.WriteLog("Essl.ServiceManagment>>IsDeviceLogBLPresent>>SQLException>>", oException);
        } finally {
            CloseResultSet(oResultSet, oError);
            ClosePreparedStatement(oPreparedStatement, oError);
        }

        return bValid;
    }

    private boolean StoreDevicePhotoStampImage(String strFileName, String strCMD, String strCharSet) throws Exception {
        BufferedWriter oBufferedWriter = null;
        File oFile = null;
        boolean bValid = false;

        try {
            if (!FileUtility.Exists(strFileName, false)) {
                oFile = FileUtility.CreateFile(strFileName, false);
                oBufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(oFile), strCharSet));

                oBufferedWriter.write(strCMD);
                oBufferedWriter.flush();
            }

            bValid = true;
        } catch (Exception oException) {
            //Do not again throw exception here
        } finally {
            try {
                if (oBufferedWriter != null) {
                    oBufferedWriter.flush();
                    oBufferedWriter.close();
                }
            } catch (Exception oException) {
                throw oException;
            }
        }

        return bValid;
    }

    private String GetDevicePhotoStampImage(String strFileData) throws Exception {
        String strImageData = "";

        if ((strFileData != null) && (!strFileData.trim().equals("")) && (strFileData.contains("CMD=uploadphoto\0"))) {
            //Image data follows the command marker
            String[] arrData = strFileData.split("CMD=uploadphoto\0");

            if ((arrData != null) && (arrData.length >= 2))
                strImageData = arrData[1];
        } else {
            if ((strFileData != null) && (!strFileData.trim().equals("")) && (strFileData.contains("CMD=realupload\0"))) {
                //Image data follows the command marker
                String[] arrData = strFileData.split("CMD=realupload\0");

                if ((arrData != null) && (arrData.length >= 2))
                    strImageData = arrData[1];
            }
        }

        return strImageData;
    }

    private void ProcessDevicePhotoStampImageForDeviceLog(DeviceLogs deviceLog, String strLogImagePath, String strLogTempImagePath) throws Exception {
        String strImageData = "";

        try {
            if (EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetShowLogTempImage()) == 1) {
                String strFileName = strLogTempImagePath + File.separator + deviceLog.GetDeviceEmpCode() + ".jpg";
            
                if (FileUtility.Exists(strFileName, false)) {
                    try {
                        int width = 240;
                        int height = 330;
                        BufferedImage image = null;
                        File f = null;
                        
                        try {
                            f = new File(strFileName);
                            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                            image = ImageIO.read(f);
                        } 
                        catch (IOException e) {
                            
                        }
                        
                        Date logDate = deviceLog.GetLogDate();
                        
                        Calendar oCalendar = Calendar.getInstance();
                        oCalendar.setTime(logDate);
                        int nYear = oCalendar.get(Calendar.YEAR);
                        int nMonth = oCalendar.get(Calendar.MONTH) + 1;
                        int nDay = oCalendar.get(Calendar.DAY_OF_MONTH);
                        int nHour = oCalendar.get(Calendar.HOUR_OF_DAY);
                        int nMinute = oCalendar.get(Calendar.MINUTE);
                        int nSecond = oCalendar.get(Calendar.SECOND);
                        
                        String strLogDate = nYear + "" + (nMonth < 10 ? ("0" + nMonth) : nMonth) + "" + (nDay < 10 ? ("0" + nDay) : nDay) + "" + (nHour < 10 ? ("0" + nHour) : nHour) + "" + (nMinute < 10 ? ("0" + nMinute) : nMinute) + "" + (nSecond < 10 ? ("0" + nSecond) : nSecond) + "-";

                        //Write the image to file
                        String strNewFileName = strLogImagePath + File.separator + strLogDate + deviceLog.GetDeviceEmpCode() + ".jpg";

                        if (!FileUtility.Exists(strNewFileName, false)) {
                            try {
                                f = new File(strNewFileName);
                                ImageIO.write(image, "jpg", f);
                            }  catch (IOException e) {
                                
                            }
                        }
                    } catch (Exception oException) {
                    }
                }
            }
        } catch (Exception oException) {
            throw oException;
        }
    }

    public boolean ProcessDeviceOpStampForFilesAll(Queue<Device> oQueue_Device, ProcessDeviceStampInfo[] arrProcessDeviceStampInfo, EsslErrorObj oErrorObj) {
        Device oDevice = null;
        ProcessDeviceStampInfo oProcessDeviceStampInfo = null;
        boolean bValid = false;

        EsslDbHelper oDbHelper = GetDbHelper();
        Connection oConnection = null;

        //Process each operation stamp in its own transaction
        for (int nIndex = 0; nIndex < arrProcessDeviceStampInfo.length; nIndex++) {
            oProcessDeviceStampInfo = arrProcessDeviceStampInfo[nIndex];

            //Mark the record as being processed
            oProcessDeviceStampInfo.SetIsProcessStarted(true);

            try {
                oConnection = oDbHelper.GetSQLConnection();

                oConnection.setAutoCommit(false);
                SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

                oDevice = GetDeviceBySerialNumber(oQueue_Device, oProcessDeviceStampInfo.GetDeviceSerialNumber());

                if (oDevice != null) {
                    bValid = ProcessDeviceOpStamp(oConnection, oDevice, oProcessDeviceStampInfo);

                    oProcessDeviceStampInfo.SetProcessed(bValid);
                    bValid = true;
                }

                oConnection.commit();
                oConnection.setAutoCommit(true);
                SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
            } catch (Exception oException) {
                oProcessDeviceStampInfo.GetError().SetMessage("ProcessDeviceOpStampForFilesAll: " + EsslLogger.GetStackTrace(oException));
                ConnectionRollBack(oException, oConnection, oErrorObj);

                //Deadlock or Duplicate records occurs hence unlock the records to reprocess
                if ((EsslLogger.GetStackTrace(oException).toUpperCase().contains("DEADLOCKED")) || (EsslLogger.GetStackTrace(oException).toUpperCase().contains("INSERT DUPLICATE KEY"))) {
                    bValid = false;

                    oProcessDeviceStampInfo.SetIsProcessStarted(false);

                    //Break the loop on exception
                    break;
                } else {
                    //Do not again process the file
                    bValid = true;

                    //Break the loop on exception
                    break;
                }
            } finally {
                CloseConnection(oConnection, oErrorObj);
            }

            arrProcessDeviceStampInfo[nIndex] = oProcessDeviceStampInfo;
        }

        return bValid;
    }

    public boolean ProcessDeviceOpStamp(Connection oConnection, Device oDevice, ProcessDeviceStampInfo oProcessDeviceStampInfo) throws Exception {
        boolean bValid = false;

        if ((oDevice != null) && (oDevice.GetDeviceId() > 0)) {
            //Log Info
            StringTokenizer arrLogData = oProcessDeviceStampInfo.GetLogData();

            //No data to process
            if (arrLogData.countTokens() == 0) {
                oProcessDeviceStampInfo.SetIsProcessStarted(false);
                return bValid;
            }

            String strNextToken = "";

            while (arrLogData.hasMoreElements()) {
                //Validate a log
                strNextToken = arrLogData.nextElement().toString().trim();

                Pattern oPattern1 = Pattern.compile("\t");
                String[] arrSign = oPattern1.split(strNextToken, 0);

                String strOperation = "";
                String strOperationLogDate = "";

                if ((arrSign != null) && (arrSign.length >= 2)) {//Minimum 2 tab separated fields mandatory
                    //OPLOG, USER PIN, FP PIN, FACE PIN, BIODATA PIN, USERPIC PIN
                    strOperation = arrSign[0].toString().trim();

                    if (strOperation.toUpperCase().contains("OPLOG")) {
                        arrSign[1].toString().trim();
                        strOperationLogDate = arrSign[2].toString().trim();

                        int nOperationCommandCode = EsslDataFormat.GetInteger(strOperation.replaceAll("OPLOG ", ""));

                        boolean bValid_OP = AddDeviceOperationLogs(oConnection, nOperationCommandCode, strOperationLogDate, oProcessDeviceStampInfo.GetDeviceSerialNumber(), oProcessDeviceStampInfo.GetError());

                        if (!bValid_OP) {
                            bValid = false;
                            oProcessDeviceStampInfo.GetError().SetMessage("AddDeviceOperationLogs: " + oProcessDeviceStampInfo.GetError().GetMessage());
                            return bValid;
                        } 
                        else {
                            bValid = true;
                        }
                    } else if (strOperation.toUpperCase().contains("USER PIN")) {
                        if (!AddUsers(oConnection, oProcessDeviceStampInfo.GetDeviceId(), arrSign, oProcessDeviceStampInfo.GetError())) {
                            bValid = false;
                            return bValid;
                        } 
                        else {
                            bValid = true;
                        }
                    } else if (strOperation.toUpperCase().contains("FP PIN")) {
                        if (!AddUserFPs(oConnection, oProcessDeviceStampInfo.GetDeviceId(), arrSign, oProcessDeviceStampInfo.GetError())) {
                            bValid = false;
                            return bValid;
                        } 
                        else {
                            bValid = true;
                        }
                    } else if (strOperation.toUpperCase().contains("USERPIC PIN")) {                        
                        bValid = true;
                    } else if (strOperation.toUpperCase().contains("FACE PIN")) {
                        if (!AddUserFace(oConnection, oProcessDeviceStampInfo.GetDeviceId(), arrSign, oProcessDeviceStampInfo.GetError())) {
                            bValid = false;
                            return bValid;
                        } 
                        else {
                            bValid = true;
                        }
                    } else if (strOperation.toUpperCase().contains("BIODATA PIN")) {
                        if (!AddBioData(oConnection, oProcessDeviceStampInfo.GetDeviceId(), arrSign, oProcessDeviceStampInfo.GetError())) {
                            bValid = false;
                            return bValid;
                        } 
                        else {
                            bValid = true;
                        }
                    } else if (strOperation.contains("OPLOG 9")) {
                        if (!DeleteUsersByUserPin(oConnection, oProcessDeviceStampInfo.GetDeviceId(), arrSign, oProcessDeviceStampInfo.GetError())) {
                            bValid = false;
                            return bValid;
                        } 
                        else {
                            bValid = true;
                        }
                    } else if (strOperation.contains("OPLOG 13")) {
                        if (!DeleteAllUsers(oConnection, oProcessDeviceStampInfo.GetDeviceId(), arrSign, oProcessDeviceStampInfo.GetError())) {
                            bValid = false;
                            return bValid;
                        } 
                        else {
                            bValid = true;
                        }
                    }
                }
            }
        }

        return bValid;
    }
}
