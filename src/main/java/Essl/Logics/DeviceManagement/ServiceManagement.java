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
import Essl.Logics.Data.Master.DeviceCommand;
import Essl.Logics.Data.Master.DeviceSession;
import Essl.Logics.Data.Master.Employee;
import Essl.Logics.Data.Master.ParallelDatabaseDetails;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_Command;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_EmployeeBioInfo;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_EmployeeInfo;
import Essl.Logics.DeviceManagement.DeviceCommands.CommandTypeConstants;
import Essl.Logics.DeviceManagement.ClientInfo.ClientInfoBL;
import Essl.Logics.DeviceManagement.ClientInfo.MWS.MWSInfoBL;
import beltaBex.DbAccess.EsslDbConfiguration;
import beltaBex.EsslDataSecurity;
import beltaBex.Utilities.Base64Utility;
import beltaBex.Utilities.CommonFunctions;
import beltaBex.Utilities.Encryption64;
import beltaBex.Utilities.StringUtility;
import java.io.PrintWriter;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import org.json.JSONException;

/**
 * Business logic for push devices. It turns uploaded stamp data (attendance lines, operation logs,
 * user and biometric records, photos) into database rows, keeps the Devices rows and their stamps
 * current, and queues device commands. Public entry points usually open, commit and close their
 * own connection. Overloads that take a Connection borrow it and leave commit, rollback and close
 * to the caller.
 */
public class ServiceManagement extends EPushServerBL {

    public ServiceManagement() {
    }

    public ServiceManagement(EsslDBConnection oEsslDBConnection) {
        super(oEsslDBConnection);
    }

    /**
     * The body is empty, so a call has no effect.
     */
    public void ProcessRequest() throws Exception {
    }

    /**
     * Handles each photo stamp in its own connection and transaction. The loop stops at the first
     * exception. Later entries are not touched and keep the flags they came in with. A stamp whose
     * device is not found in the queue or the database is committed with nothing written and its
     * processed flag left alone. The result is true once any stamp had a device or any exception
     * occurred, and false only when no device matched.
     */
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
                // A fresh connection is taken for every stamp, so a failure rolls back only that
                // stamp's work and earlier stamps stay committed.
                oConnection = oDbHelper.GetSQLConnection();

                oConnection.setAutoCommit(false);
                // Dirty reads let the device and duplicate lookups run without waiting on other
                // writers' locks. The level goes back to repeatable read after a successful
                // commit.
                SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

                // A stamp from an unknown device leaves oDevice null. Nothing is written, and the
                // empty transaction is still committed below.
                oDevice = GetDeviceBySerialNumber(oQueue_Device, oProcessDeviceStampInfo.GetDeviceSerialNumber());

                if (oDevice != null) {
                    bValid = ProcessDevicePhotoStamp(oConnection, oDevice, oProcessDeviceStampInfo, strLogImagePath, strLogImageBLPath);

                    // The stamp's processed flag carries the real photo result. bValid is forced
                    // to true, so the return value says only that a device was found, not that the
                    // image was stored.
                    oProcessDeviceStampInfo.SetProcessed(bValid);
                    bValid = true;
                }

                // Auto-commit and isolation are restored only on this success path. After a
                // failure the connection is closed without them.
                oConnection.commit();
                oConnection.setAutoCommit(true);
                SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
            } catch (Exception oException) {
                // The full stack trace goes to the stamp's own error object, so each file reports
                // its own failure.
                oProcessDeviceStampInfo.GetError().SetMessage("ProcessDevicePhotoStampForFilesAll: " + EsslLogger.GetStackTrace(oException));
                ConnectionRollBack(oException, oConnection, oErrorObj);

                //Do not again process the file
                bValid = true;

                //Break the loop on exception
                break;
            } finally {
                // The connection is closed after every stamp, success or failure, because the next
                // iteration opens a new one.
                CloseConnection(oConnection, oErrorObj);
            }

            // The element is the same object that was changed above. Writing it back keeps the
            // array unchanged.
            arrProcessDeviceStampInfo[nIndex] = oProcessDeviceStampInfo;
        }

        return bValid;
    }

    /**
     * Stores one uploaded photo. The file name is the text between "PIN=" and ".jpg" in the file
     * data. A name containing "-" is written under strLogImagePath with no database row. A name
     * without "-" is first recorded in DeviceLogsInfoBL and then written under strLogImageBLPath.
     * Returns false when the device has no positive id, the stamp has no log lines, the name or
     * image is blank, or either step fails.
     */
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
                // An empty stamp is released instead of being marked done. The caller then records
                // it as neither started nor processed.
                oProcessDeviceStampInfo.SetIsProcessStarted(false);
                return bValid;
            }

            String strCharSet = oProcessDeviceStampInfo.GetFileCharset();
            // Both markers must be present, with "PIN=" ahead of the first ".jpg", or substring
            // throws and the caller rolls back this stamp. File data holding "PIN=1-15.jpg" gives
            // "PIN=1-15". The prefix is kept for the check below.
            String strPhotoPin = oProcessDeviceStampInfo.GetFileData().substring(oProcessDeviceStampInfo.GetFileData().indexOf("PIN=")
                                                                                 , oProcessDeviceStampInfo.GetFileData().indexOf(".jpg"));
            String strFileName = strPhotoPin;

            // The prefix is stripped and ".jpg" added back. "PIN=1-15" becomes the file name
            // "1-15.jpg", and the bare "1-15" is kept in strPhotoPin for the BL branch.
            if (strFileName.startsWith("PIN=")) {
                strFileName = strFileName.replaceAll("PIN=", "").trim();
                strPhotoPin = strFileName;
                strFileName += ".jpg";
            }
            // Only the name part is kept, so the image stays in its folder
            strFileName = new File(strFileName).getName();

            // The image text is everything after the upload command marker. It stays "" when no
            // marker is present, which sends the stamp to the failure branch below.
            String strImageData = GetDevicePhotoStampImage(oProcessDeviceStampInfo.GetFileData());


            // A "-" in the name selects the regular image folder. These photos get no database
            // row, and an existing file of the same name is kept unchanged.
            if ((!strFileName.trim().equals("")) && (strFileName.contains("-")) && (!strImageData.trim().equals(""))) {
                strFileName = strLogImagePath + File.separator + strFileName;
                bValid = StoreDevicePhotoStampImage(strFileName, strImageData, strCharSet);
            }  else if ((!strFileName.trim().equals("")) && (!strFileName.contains("-")) && (!strImageData.trim().equals(""))) {
                // Names without "-" go to the BL folder. The file is written only after the
                // DeviceLogsInfoBL insert reports success.
                strFileName = strLogImageBLPath + File.separator + strFileName;
                
                // strPhotoPin is passed as the log date and must parse with
                // DATE_FORMAT_FULL_PHOTO. The device id comes from the stamp info, not from
                // oDevice.
                bValid = InsertDeviceLogBLPresent(oConnection, oProcessDeviceStampInfo.GetDeviceId(), strPhotoPin, oProcessDeviceStampInfo.GetError());
                
                if(bValid)
                    bValid = StoreDevicePhotoStampImage(strFileName, strImageData, strCharSet);
            }  else {
                bValid = false;
                // The stamp's existing error text only gets a prefix here. No separate reason is
                // recorded for a blank name or image.
                oProcessDeviceStampInfo.GetError().SetMessage("AddDeviceOperationLogs: " + oProcessDeviceStampInfo.GetError().GetMessage());
                return bValid;
            }
        }

        return bValid;
    }

    /**
     * Adds a DeviceLogsInfoBL row for this device and photo log date unless one exists. The result
     * is true only when a row was inserted by this call. Insert failures are logged and give false
     * instead of being thrown, and the row shares the caller's connection and transaction.
     */
    public boolean InsertDeviceLogBLPresent(Connection oConnection, int deviceId, String strLogDate, EsslErrorObj oError) {
         boolean bValid = false;
        
        // An existing row makes this return false, and the caller then writes no image file for a
        // BL photo that was already recorded. Only a fresh insert leads to the file being stored.
        if(!IsDeviceLogBLPresent(oConnection, deviceId, strLogDate, oError)) {
            EsslDbHelper oDbHelper = GetDbHelper();

            PreparedStatement oPreparedStatement = null;

            try {
                String sqlCommand = " Insert into DeviceLogsInfoBL (DownloadDate, DeviceId, LogDate) "
                                    + " Values (?, ?, ?) ";

                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                
                // The current time goes through EsslDataFormat.GetDateTime with DATE_FORMAT_FULL,
                // the same way the other download dates in this class are built.
                oPreparedStatement.setTimestamp(1, new Timestamp((EsslDataFormat.GetDateTime(EsslDataFormat.GetLong(EsslDataFormat.GetCurrentDateTime().getTime() + ""), EPushServerConstants.DATE_FORMAT_FULL)).getTime()));
                oPreparedStatement.setInt(2, deviceId);
                // LogDate uses the photo format, as the duplicate check does. The check and the
                // insert therefore compare equal timestamps for the same text.
                oPreparedStatement.setTimestamp(3, new Timestamp((EsslDataFormat.GetDateTime(strLogDate, EPushServerConstants.DATE_FORMAT_FULL_PHOTO)).getTime()));

                // A single row goes through the batch path. ExecutePreparedBatchUpdate is the
                // helper this class uses for statements filled with addBatch.
                oPreparedStatement.addBatch();
                oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);

                bValid = true;
            } catch (Exception oException) {
                // The exception is logged and not written to oError here, so the caller sees only
                // the false return.
                EsslLogger.WriteLog("Essl.ServiceManagment>>InsertDeviceLogBLPresent>>SQLException>>", oException);
            } finally {
                ClosePreparedStatement(oPreparedStatement, oError);
            }
        }
             
        return bValid;
    }
    
    /**
     * Returns true when DeviceLogsInfoBL already has a row for this device id and photo log date.
     * Any failure, including a date that does not parse, is logged and reported as not present.
     */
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

            // The row-limit fragments pass through GetSqlReplacementNamesForFunction as in the
            // other lookups. Only the existence of a row matters, so the selected DeviceLogId is
            // never read.
            String sqlCommand = " Select " + GetSqlReplacementNamesForFunction("TOP 1") + " DeviceLogId "
                                + " From DeviceLogsInfoBL " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
                                + " Where DeviceId = ? And "
                                + " LogDate = ? "
                                + GetSqlReplacementNamesForFunction(" And ROWNUM <= 1 ")
                                + GetSqlReplacementNamesForFunction("LIMIT 1 ");

            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

            oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, oDbParameterCollection);

            if (oResultSet != null) {
                // The cursor is rewound before next(), so the existence check starts at the first
                // row wherever the helper left it.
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

    /**
     * Writes the image text to strFileName in the given charset unless the file already exists. An
     * existing file counts as success and is left as it is. Write failures are swallowed and give
     * false. Only a failure while closing the writer is thrown.
     */
    private boolean StoreDevicePhotoStampImage(String strFileName, String strImageData, String strCharSet) throws Exception {
        BufferedWriter oBufferedWriter = null;
        File oFile = null;
        boolean bValid = false;

        try {
            if (!FileUtility.Exists(strFileName, false)) {
                oFile = FileUtility.CreateFile(strFileName, false);
                // The image is written as characters in strCharSet, not as raw bytes, so the bytes
                // on disk depend on that charset.
                oBufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(oFile), strCharSet));

                oBufferedWriter.write(strImageData);
                oBufferedWriter.flush();
            }

            // Reaching this line means the file was written or already existed, and both give
            // true.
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
                // Only close errors leave this method as exceptions. The caller can then see a
                // failure even though the write itself finished.
                throw oException;
            }
        }

        return bValid;
    }

    /**
     * Returns the text after the first upload marker, "CMD=uploadphoto" or "CMD=realupload"
     * followed by a NUL character. uploadphoto is tried first. If the marker occurs again, only
     * the text up to that next occurrence is returned. With no marker, or nothing after it, the
     * result is "".
     */
    private String GetDevicePhotoStampImage(String strFileData) throws Exception {
        String strImageData = "";

        if ((strFileData != null) && (!strFileData.trim().equals("")) && (strFileData.contains("CMD=uploadphoto\0"))) {
            //Image data follows the command marker
            String[] arrData = strFileData.split("CMD=uploadphoto\0");

            // split with limit 0 drops trailing empty strings. A marker at the very end therefore
            // yields one element, and the image stays "".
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

    /**
     * When ShowLogTempImage is 1, copies the temp image "<emp code>.jpg" into strLogImagePath
     * under a name that starts with the log time as year, month, day, hour, minute and second and
     * then a "-". The "-" matches the naming that ProcessDevicePhotoStamp routes to the regular
     * folder. Read and write failures are swallowed, so a missing or unreadable temp image never
     * stops log processing.
     */
    private void ProcessDevicePhotoStampImageForDeviceLog(DeviceLogs deviceLog, String strLogImagePath, String strLogTempImagePath) throws Exception {
        String strImageData = "";

        try {
            // Only the value 1 from GetShowLogTempImage turns the copy on. Any other value,
            // including a blank setting, skips it.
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
                        
                        // Each part below 10 gets a leading zero. Month 3 and day 7 become "03"
                        // and "07", so the time prefix always has 14 digits before the "-".
                        String strLogDate = nYear + "" + (nMonth < 10 ? ("0" + nMonth) : nMonth) + "" + (nDay < 10 ? ("0" + nDay) : nDay) + "" + (nHour < 10 ? ("0" + nHour) : nHour) + "" + (nMinute < 10 ? ("0" + nMinute) : nMinute) + "" + (nSecond < 10 ? ("0" + nSecond) : nSecond) + "-";

                        //Write the image to file
                        String strNewFileName = strLogImagePath + File.separator + strLogDate + deviceLog.GetDeviceEmpCode() + ".jpg";

                        // An existing target file keeps its content, so a log processed twice does
                        // not rewrite its image.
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

    /**
     * Same per-stamp transaction pattern as the photo version, for operation stamps. A deadlock or
     * duplicate-key error releases the stamp (process-started false) and returns false. Any other
     * error returns true so the stamp is not handled again. Either way the loop stops at the first
     * error, and later stamps keep their flags.
     */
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
                // Each stamp gets its own connection, so one stamp's rollback never touches the
                // rows of another.
                oConnection = oDbHelper.GetSQLConnection();

                oConnection.setAutoCommit(false);
                SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

                oDevice = GetDeviceBySerialNumber(oQueue_Device, oProcessDeviceStampInfo.GetDeviceSerialNumber());

                if (oDevice != null) {
                    // All rows for the stamp's lines are written on this connection and committed
                    // together below.
                    bValid = ProcessDeviceOpStamp(oConnection, oDevice, oProcessDeviceStampInfo);

                    oProcessDeviceStampInfo.SetProcessed(bValid);
                    bValid = true;
                }

                oConnection.commit();
                oConnection.setAutoCommit(true);
                SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
            } catch (Exception oException) {
                oProcessDeviceStampInfo.GetError().SetMessage("ProcessDeviceOpStampForFilesAll: " + EsslLogger.GetStackTrace(oException));
                // The rollback comes before the retry decision, so a released stamp leaves no
                // partial rows behind.
                ConnectionRollBack(oException, oConnection, oErrorObj);

                //Deadlock or Duplicate records occurs hence unlock the records to reprocess
                if ((EsslLogger.GetStackTrace(oException).toUpperCase().contains("DEADLOCKED")) || (EsslLogger.GetStackTrace(oException).toUpperCase().contains("INSERT DUPLICATE KEY"))) {
                    // A retryable error. The released flag and the false result leave the stamp
                    // open for another run.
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

    /**
     * Walks the tab-separated lines of one operation stamp and sends each to a handler chosen by
     * its first field: OPLOG, USER PIN, FP PIN, USERPIC PIN, FACE PIN or BIODATA PIN. The first
     * handler that fails makes this return false at once, and rows written for earlier lines stay
     * in the caller's transaction. Lines with fewer than two fields, or an unmatched first field,
     * are skipped and do not change the result. So the return value is the outcome of the last
     * handled line, and a stamp with only skipped lines returns false.
     */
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

            // Tokens are consumed from the stamp's own tokenizer, so a second pass over the same
            // stamp would see no lines.
            while (arrLogData.hasMoreElements()) {
                //Validate a log
                strNextToken = arrLogData.nextElement().toString().trim();

                // Fields are split on single tabs. Limit 0 drops trailing empty fields, so a line
                // ending in tabs has fewer fields than tabs.
                Pattern oPattern1 = Pattern.compile("\t");
                String[] arrField = oPattern1.split(strNextToken, 0);

                String strOperation = "";
                String strOperationLogDate = "";

                // Lines with fewer than two fields are ignored and leave the result as it was.
                if ((arrField != null) && (arrField.length >= 2)) {//Minimum 2 tab separated fields mandatory
                    //OPLOG, USER PIN, FP PIN, FACE PIN, BIODATA PIN, USERPIC PIN
                    strOperation = arrField[0].toString().trim();

                    // Matching is by contains on the upper-cased first field, so the order of
                    // these branches decides which handler takes a line. A field that contains
                    // "OPLOG" anywhere is taken here before any later branch is tried.
                    if (strOperation.toUpperCase().contains("OPLOG")) {
                        arrField[1].toString().trim();
                        if (arrField.length < 3) {//The log date is the third field
                            continue;
                        }
                        strOperationLogDate = arrField[2].toString().trim();

                        // The code is the number after "OPLOG ". For "OPLOG 4" it is 4. The
                        // replace is case-sensitive, so only the upper-case prefix is removed.
                        int nOperationCommandCode = EsslDataFormat.GetInteger(strOperation.replaceAll("OPLOG ", ""));

                        // The third field is the execution time and must parse with
                        // DATE_FORMAT_FULL. A parse failure throws into the caller's rollback.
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
                        // USER PIN lines go to AddUsers, the only handler here that updates the
                        // employee name.
                        if (!AddUsers(oConnection, oProcessDeviceStampInfo.GetDeviceId(), arrField, oProcessDeviceStampInfo.GetError())) {
                            bValid = false;
                            return bValid;
                        } 
                        else {
                            bValid = true;
                        }
                    } else if (strOperation.toUpperCase().contains("FP PIN")) {
                        if (!AddUserFPs(oConnection, oProcessDeviceStampInfo.GetDeviceId(), arrField, oProcessDeviceStampInfo.GetError())) {
                            bValid = false;
                            return bValid;
                        } 
                        else {
                            bValid = true;
                        }
                    } else if (strOperation.toUpperCase().contains("USERPIC PIN")) {                        
                        bValid = true;
                    } else if (strOperation.toUpperCase().contains("FACE PIN")) {
                        // Face lines need at least five fields, since AddUserFace reads the
                        // template from field 4.
                        if (!AddUserFace(oConnection, oProcessDeviceStampInfo.GetDeviceId(), arrField, oProcessDeviceStampInfo.GetError())) {
                            bValid = false;
                            return bValid;
                        } 
                        else {
                            bValid = true;
                        }
                    } else if (strOperation.toUpperCase().contains("BIODATA PIN")) {
                        // Biodata lines are read up to field 9 by AddBioData.
                        if (!AddBioData(oConnection, oProcessDeviceStampInfo.GetDeviceId(), arrField, oProcessDeviceStampInfo.GetError())) {
                            bValid = false;
                            return bValid;
                        } 
                        else {
                            bValid = true;
                        }
                    } else if (strOperation.contains("OPLOG 9")) {
                        if (!DeleteUsersByUserPin(oConnection, oProcessDeviceStampInfo.GetDeviceId(), arrField, oProcessDeviceStampInfo.GetError())) {
                            bValid = false;
                            return bValid;
                        } 
                        else {
                            bValid = true;
                        }
                    } else if (strOperation.contains("OPLOG 13")) {
                        if (!DeleteAllUsers(oConnection, oProcessDeviceStampInfo.GetDeviceId(), arrField, oProcessDeviceStampInfo.GetError())) {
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

    /**
     * Records one operation log for a device serial number unless a row with the same serial
     * number and execution time already exists. Runs on the caller's connection and leaves commit
     * to it.
     */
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
                        ClosePreparedStatement(oPreparedStatement, oError);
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
            // Line breaks are removed and the code trimmed, so a code at the end of a device line
            // compares cleanly with EmployeeCodeInDevice.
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
            GetEmployeeIdByDeviceCodeForWeb( oConnection,  oEmployee.GetDeviceCode(),  EPushServerConstants.CON_USERID_DEFAULT,  oEmployee,  true,  false,  oErrorObj); 
            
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
        
        
        // Failures are reported by prefixing oErrorObj's message with "AddUserFPs: ", in front of
        // any inner prefix.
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
       
            // Only the upper-case "FP PIN=" prefix is removed, after the field has been
            // upper-cased, so any letter case in the input matches.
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
            // The list holds a single template, so SaveEmployeeBioForWeb writes one fingerprint
            // row.
            arrFingerPrint.add(strTMP) ;
    
            
            // bUpdateName false leaves the stored name alone. bCheckIfExist false creates a
            // default employee when the code is unknown.
            GetEmployeeIdByDeviceCodeForWeb( oConnection,  oEmployee.GetDeviceCode(),  EPushServerConstants.CON_USERID_DEFAULT,  oEmployee,false,false,  oErrorObj);       
            if (!oErrorObj.GetMessage().equals("")) {
                bValid = false;
                oErrorObj.SetMessage("GetEmployeeIdbyDeviceCodeForWeb: " + oErrorObj.GetMessage());
            } else {        
                // The parsed FID is the sensor id, so exactly one template is stored with BioId
                // equal to FID. The bio index and format id are both 0.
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
        
        
        // The record needs at least four fields. Field 3 carries the picture content.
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
        
            // The prefix is removed after upper-casing, so the stored device code is upper case,
            // as in the other handlers.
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
            strTMP = arrField[3].replaceFirst("(?i)CONTENT=", "");   
            // Only the first "CONTENT=" is removed, in any letter case, so the content itself may
            // contain that text.
            strFace = strTMP;
            
            // As in the other bio handlers, an unknown code creates a default employee before the
            // picture is saved.
            GetEmployeeIdByDeviceCodeForWeb( oConnection,  oEmployee.GetDeviceCode(),  EPushServerConstants.CON_USERID_DEFAULT,  oEmployee,false,false,  oErrorObj);       
            if (!oErrorObj.GetMessage().equals("")) {
                bValid = false;
                oErrorObj.SetMessage("GetEmployeeIdbyDeviceCodeForWeb: " + oErrorObj.GetMessage());
            } else {        
                // The bio type argument is 0, and the picture row is written only when that equals
                // CON_BIOTYPEID_USERPIC. The template id is 0.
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
        
        
        // Failures are reported with the prefix "AddUserFace: " in front of the inner prefixes.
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
            // The template list stays empty, so SaveEmployeeBioForWeb writes no fingerprint row
            // and stores only the face.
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
            
            // An unknown device code creates a default employee first, so a face template always
            // has an employee to attach to.
            GetEmployeeIdByDeviceCodeForWeb( oConnection,  oEmployee.GetDeviceCode(),  EPushServerConstants.CON_USERID_DEFAULT,  oEmployee,false,false,  oErrorObj);       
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
        
        
        // Failures are reported with the prefix "AddBioData: " in front of the inner prefixes.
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
            
            // NO and INDEX are parsed later with GetInteger. Their prefixes are removed from the
            // upper-cased text.
            strBioIndex = arrField[1].toUpperCase().replaceAll("NO=", "");       
            strTemplateID = arrField[2].toUpperCase().replaceAll("INDEX=", "");   
            // TYPE selects the BioType name through GetBioTypeName. A type of 0 writes no
            // template, only the employee fields.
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
                    
               
            // As in the other handlers, an unknown code creates a default employee before the bio
            // data is saved.
            GetEmployeeIdByDeviceCodeForWeb( oConnection,  oEmployee.GetDeviceCode(),  EPushServerConstants.CON_USERID_DEFAULT,  oEmployee,false,false,  oErrorObj);       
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
          
                
                // The lookup runs with bCheckIfExist false, so a PIN that no active employee holds
                // gets a new default employee here.
                GetEmployeeIdByDeviceCodeForWeb( oConnection,  strUserPin,  EPushServerConstants.CON_USERID_DEFAULT,  oEmployee, false,false,  oErrorObj);      
                                  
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
    
    
    /**
     * Returns true without any database work, so an "OPLOG 13" line never fails the stamp.
     */
    public boolean DeleteAllUsers(Connection oConnection, int deviceId, String[] arrField, EsslErrorObj oError) throws Exception {

        boolean bValid = true; 
       
        return bValid;        
    }
    
    

	//Desc: This function is to Get EmployeeId for given Device Code   
	public void GetEmployeeIdByDeviceCodeForWeb(Connection oConnection, String strDeviceCode, int nLoginUserId, Employee oEmployee, boolean bUpdateName, boolean bCheckIfExist, EsslErrorObj oError)
			throws Exception {
		//INTIALIZE VARIABLES 		
		EsslDbHelper oDbHelper = GetDbHelper();
		// The id is cleared first so that 0 after the lookup means no active employee holds this
		// device code.
		oEmployee.SetEmployeeId(0);
		// The parameter is pointed at a new, empty error object. Nothing this method records,
		// including close errors from the finally block, reaches the caller's object. Failures
		// reach the caller only as thrown exceptions, and a caller that checks its own message
		// afterwards sees whatever that message held before the call.
		oError = new EsslErrorObj();
		oError.SetMessage("");
		// The caller's name is saved here because the lookup below may overwrite it.
		String strEmployeeName = oEmployee.GetEmployeeName();
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		int nIndex = 0;
		try {
			//Get EmployeeId
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
			// The device code is bound as passed, untrimmed. The insert below stores the trimmed
			// form.
			paramCollection.Add(new EsslDbParameter(++nIndex, strDeviceCode, GetSqlNStringParamCollection(Types.NVARCHAR)));
			// Only one of the row-limiting forms should survive, since
			// GetSqlReplacementNamesForFunction is expected to keep the syntax of the active
			// database and blank the others. That yields TOP 1, ROWNUM <= 1 or LIMIT 1, and only
			// the first matching active employee is read.
			String sqlCommand = " Select " + GetSqlReplacementNamesForFunction("TOP 1") + " EmployeeId, CompanyId, EmployeeCodeInDevice, EmployeeName "
					+ " From Employees " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
					+ " Where EmployeeCodeInDevice = ? And "
					+ " RecordStatus = " + 1 + " " + GetSqlReplacementNamesForFunction(" AND ROWNUM <= 1 ") + GetSqlReplacementNamesForFunction("LIMIT 1 ");
			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			// Only active rows (RecordStatus 1) match. With a match, the id and company are
			// copied. With none, the id stays 0, and a default employee is inserted only when
			// bCheckIfExist is false. With bCheckIfExist true the method is a pure lookup and
			// never writes.
			oResultSet = this.ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
			if (oResultSet != null) {
				oResultSet.beforeFirst();
				if (oResultSet.next()) {
					oEmployee.SetEmployeeId(oResultSet.getInt("EmployeeId"));
					oEmployee.SetCompanyId(oResultSet.getInt("CompanyId"));
					// The stored device code and name are read for the name rules below, and they
					// are used only when bUpdateName is true.
					String strEmployeeCodeInDevice_Old = oResultSet.getString("EmployeeCodeInDevice");
					String strEmployeeName_Old = oResultSet.getString("EmployeeName");

					// When renaming is on, a blank incoming name is replaced by the stored device
					// code. A name that differs from the stored one only by case takes the stored
					// spelling.
					if (bUpdateName == true) {
						if (!oEmployee.GetEmployeeName().trim().equals("")) {
							// A name that differs from the stored one by more than case keeps its
							// incoming spelling.
							if (strEmployeeName_Old.equalsIgnoreCase(oEmployee.GetEmployeeName())) {
								oEmployee.SetEmployeeName(strEmployeeName_Old);
							}
						} else {
							// A blank incoming name takes the stored device code, not the stored
							// name.
							oEmployee.SetEmployeeName(strEmployeeCodeInDevice_Old);
						}
					}
				}
			}

			//Insert if Employee does not exist
			if (oEmployee.GetEmployeeId() == 0 && bCheckIfExist == false) {
				// The caller's Employee is filled in, so the caller gets the new employee's id.
				oEmployee.SetEmployeeCode(strDeviceCode.trim());

				// A blank name falls back to the trimmed device code. For example, device code "
				// 1001 " gives name "1001".
				if (strEmployeeName.trim().equals("")) {
					oEmployee.SetEmployeeName(strDeviceCode.trim());
				} else {
					oEmployee.SetEmployeeName(strEmployeeName);
				}
				// The read-back query below searches for this trimmed code.
				oEmployee.SetDeviceCode(strDeviceCode.trim());

				StringBuilder strStringCode = new StringBuilder();
				strStringCode.append(oEmployee.GetStringCode());
				StringBuilder strNumericCode = new StringBuilder();
				strNumericCode.append(oEmployee.GetNumericCode());
				// Splits the employee code into its letter and digit parts. For example, "EMP12"
				// would give "EMP" and "12". The numeric part is later stored through GetInteger
				// as an integer.
				CommonFunctions.BreakStringIntoStringandNumber(oEmployee.GetEmployeeCode(), strStringCode, strNumericCode);
				// The split results replace the Employee's string and numeric codes before they
				// are bound as parameters 14 and 15.
				oEmployee.SetStringCode(strStringCode.toString());
				oEmployee.SetNumericCode(strNumericCode.toString());
				// New employees are placed under the company, department and category with id 1,
				// named "Default", with fixed default attributes.
				oEmployee.SetCompanySName("Default");
				// Company, department and category ids 1 are written without a check that those
				// rows exist.
				oEmployee.SetCompanyId(1);
				oEmployee.SetDepartmentSName("Default");
				oEmployee.SetDepartmentId(1);
				oEmployee.SetCategorySName("Default");
				oEmployee.SetCategoryId(1);
				oEmployee.SetEmployementType("Permanent");
				oEmployee.SetGender("Male");
				oEmployee.SetStatus("Working");
				oEmployee.SetDesignation("");
				// HolidayGroup -1 and ShiftGroupId 0 are the values written when no group is
				// assigned, the same as in CreateEmployeeByCode.
				oEmployee.SetHolidayGroup(-1);
				oEmployee.SetGrade("");
				oEmployee.SetShiftGroupId(0);
				oEmployee.SetTeam("");

				paramCollection = new EsslDbParameterCollection();
				paramCollection.Add(new EsslDbParameter(1, oEmployee.GetEmployeeName(), GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(2, oEmployee.GetEmployeeCode(), GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(3, oEmployee.GetGender(), GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(4, oEmployee.GetCompanyId(), Types.INTEGER));
				paramCollection.Add(new EsslDbParameter(5, oEmployee.GetDepartmentId(), Types.INTEGER));
				paramCollection.Add(new EsslDbParameter(6, oEmployee.GetDesignation(), GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(7, oEmployee.GetCategoryId(), Types.INTEGER));
				paramCollection.Add(new EsslDbParameter(8, oEmployee.GetEmployementType(), GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(9, oEmployee.GetStatus(), GetSqlNStringParamCollection(Types.NVARCHAR)));
				// DOJ, DOR and DOC come from the new Employee's own defaults. Each must be
				// non-null, or getTime fails here.
				paramCollection.Add(new EsslDbParameter(10, new Timestamp(oEmployee.GetDOJ().getTime()), Types.TIMESTAMP));
				paramCollection.Add(new EsslDbParameter(11, new Timestamp(oEmployee.GetDOR().getTime()), Types.TIMESTAMP));
				paramCollection.Add(new EsslDbParameter(12, new Timestamp(oEmployee.GetDOC().getTime()), Types.TIMESTAMP));
				paramCollection.Add(new EsslDbParameter(13, oEmployee.GetDeviceCode(), GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(14, oEmployee.GetStringCode(), GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(15, EsslDataFormat.GetInteger(oEmployee.GetNumericCode()), Types.INTEGER));
				paramCollection.Add(new EsslDbParameter(16, oEmployee.GetLocation(), GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(17, oEmployee.GetGrade(), GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(18, oEmployee.GetTeam(), GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(19, oEmployee.GetHolidayGroup(), Types.INTEGER));
				paramCollection.Add(new EsslDbParameter(20, oEmployee.GetShiftGroupId(), Types.INTEGER));
				paramCollection.Add(new EsslDbParameter(21, oEmployee.GetShiftRosterId(), Types.INTEGER));
				// A RecordStatus of 1 marks the row as active, which is the value both lookups
				// filter on.
				paramCollection.Add(new EsslDbParameter(22, 1, Types.INTEGER));

				sqlCommand = " Insert into Employees "
						+ " ( "
						+ " EmployeeName, EmployeeCode, Gender, CompanyId, DepartmentId, Designation, "
						+ " CategoryId, EmployementType, Status, DOJ, DOR, DOC, EmployeeCodeInDevice, "
						+ " StringCode, NumericCode, Location, Grade, Team, HolidayGroup, ShiftGroupId, "
						+ " ShiftRosterId, RecordStatus "
						+ " ) "
						+ " Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";


				// The lookup's result set and statement are closed first, so the same variables
				// can hold the insert and the read-back.
				CloseResultSet(oResultSet, oError);
				ClosePreparedStatement(oPreparedStatement, oError);
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				this.ExecutePreparedUpdate(oPreparedStatement, paramCollection);

				//Get Latest Count
				paramCollection = new EsslDbParameterCollection();
				// The read-back uses the trimmed code that was just stored.
				paramCollection.Add(new EsslDbParameter(1, oEmployee.GetDeviceCode(), GetSqlNStringParamCollection(Types.NVARCHAR)));

				// The new row's id is read back as the highest EmployeeId with this device code
				// among active rows. This relies on ids rising with each insert. If two active
				// rows share the code, the newer one is taken.
				sqlCommand = " Select MAX(EmployeeId) As EmployeeIdLastCount "
						+ " From Employees " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + " Where EmployeeCodeInDevice = ? And "
						+ " RecordStatus = " + 1 + "";

				ClosePreparedStatement(oPreparedStatement, oError);
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				oResultSet = this.ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
				if (oResultSet != null) {
					oResultSet.beforeFirst();
					if (oResultSet.next()) {
						// MAX over no matching rows still returns one row holding NULL, which
						// getInt reads as 0. The id is therefore 0 whenever the read-back finds
						// nothing, even though the insert ran.
						oEmployee.SetEmployeeId(oResultSet.getInt("EmployeeIdLastCount"));
					}
				}
			}
		} catch (Exception oException) {
			// The error is logged with the method name and then rethrown, so the caller still sees
			// the failure.
			EsslLogger.WriteLog("Essl.ServiceManagment>>GetEmployeeIdByDeviceCodeForWeb>>oException>>", oException);
			// Logging first and then rethrowing leaves rollback to whoever owns the connection.
			throw oException;
		} finally {
			// Cleanup runs on both success and failure.
			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			oDbHelper = null;
		}
	}

	//Desc: This function is to save employee bio for the given employee code 
	public void SaveEmployeeBioForWeb(Connection oConnection, int deviceId, int nEmployeeId, String strEmployeeName, String strPassword, String strCardNumber, int nGroup, ArrayList arrFingerPrint, String strFace, String strBioVersion, int nBioIndex, int nBioFormatId, boolean bUpdateName, int nFPFromSensorId, EsslErrorObj oError) throws Exception {
		//INTIALIZE VARIABLES 		
		EsslDbHelper oDbHelper = GetDbHelper();
		// Runs on the caller's connection with no commit. The employee update always runs, even
		// for id 0, where it matches no row.
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		int nIndex = 0;
		try {
			int nUpdateEmployeeName = 0;
			// Each flag below is passed as 1 or 0 into a CASE in the UPDATE. A column is
			// overwritten only when its flag is 1; otherwise the stored value is kept.
			if (bUpdateName == true && !strEmployeeName.equals("")) {
				nUpdateEmployeeName = 1;
			}

			int nUpdatePassword = 0;
			// An empty password or "0" counts as none sent and leaves the stored password
			// unchanged.
			if (!strPassword.equals("") && !strPassword.equals("0")) {
				nUpdatePassword = 1;
			}

			int nUpdateCardNumber = 0;
			// "", "0" and "[0000000000]" all count as no card. A card number is written only when
			// it is something else.
			if (!strCardNumber.equals("") && !strCardNumber.equals("0") && !strCardNumber.equals("[0000000000]")) {
				nUpdateCardNumber = 1;
			}

			int nUpdateGroup = 0;
			// Group 0 leaves the stored group unchanged. Any other group is written as text, for
			// example 5 becomes "5".
			if (nGroup != 0) {
				nUpdateGroup = 1;
			}

			//Update Employee Name/ Password/ Card Number/ Group
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
			paramCollection.Add(new EsslDbParameter(++nIndex, nUpdateEmployeeName, Types.INTEGER));
			paramCollection.Add(new EsslDbParameter(++nIndex, strEmployeeName, GetSqlNStringParamCollection(Types.NVARCHAR)));

			paramCollection.Add(new EsslDbParameter(++nIndex, nUpdatePassword, Types.INTEGER));
			paramCollection.Add(new EsslDbParameter(++nIndex, strPassword, GetSqlNStringParamCollection(Types.NVARCHAR)));

			paramCollection.Add(new EsslDbParameter(++nIndex, nUpdateCardNumber, Types.INTEGER));
			paramCollection.Add(new EsslDbParameter(++nIndex, strCardNumber, GetSqlNStringParamCollection(Types.NVARCHAR)));

			paramCollection.Add(new EsslDbParameter(++nIndex, nUpdateGroup, Types.INTEGER));
			// The group is stored as text in EmployeeDeviceGroup. Group 7 is written as "7".
			paramCollection.Add(new EsslDbParameter(++nIndex, nGroup + "", GetSqlNStringParamCollection(Types.NVARCHAR)));

			paramCollection.Add(new EsslDbParameter(++nIndex, nEmployeeId, Types.INTEGER));
			// The parameters are bound by position, so their order above must match the
			// placeholders here: flag then value for each column, then the id.
			String sqlCommand = " Update Employees "
					+ " Set EmployeeName = Case When ? = 1 Then ? Else EmployeeName End, "
					+ " EmployeeDevicePassword = Case When ? = 1 Then ? Else EmployeeDevicePassword End, "
					+ " EmployeeRFIDNumber = Case When ? = 1 Then ? Else EmployeeRFIDNumber End, "
					+ " EmployeeDeviceGroup = Case When ? = 1 Then ? Else EmployeeDeviceGroup End "
					+ " Where EmployeeId = ? ";
			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			// The update runs before any template work, so name, password and card changes stay
			// even when there are no templates.
			this.ExecutePreparedUpdate(oPreparedStatement, paramCollection);

			// Fingerprints are stored only for a positive employee id. A null or empty list skips
			// this block without error.
			if (arrFingerPrint != null && arrFingerPrint.size() > 0 && nEmployeeId > 0) {
				int nFID = nFPFromSensorId;
				for (int i = 0; i < arrFingerPrint.size(); i++) {

					// With nFPFromSensorId at -1, each list position becomes the BioId (0, 1,
					// 2...). Any other value is used as the BioId for the first template only, and
					// the break below stops the loop after it.
					if (nFPFromSensorId == -1) {
						nFID = i;
					}

					//Delete Current Employe Bio
					nIndex = 0;
					paramCollection = new EsslDbParameterCollection();
					paramCollection.Add(new EsslDbParameter(++nIndex, nEmployeeId, Types.INTEGER));
					// Delete and insert use the same six key values, so a resent template replaces
					// its row instead of adding a second one.
					paramCollection.Add(new EsslDbParameter(++nIndex, "Fingerprint", GetSqlNStringParamCollection(Types.NVARCHAR)));
					paramCollection.Add(new EsslDbParameter(++nIndex, strBioVersion, GetSqlNStringParamCollection(Types.NVARCHAR)));
					paramCollection.Add(new EsslDbParameter(++nIndex, nFID, Types.INTEGER));
					paramCollection.Add(new EsslDbParameter(++nIndex, nBioFormatId, Types.INTEGER));
					paramCollection.Add(new EsslDbParameter(++nIndex, nBioIndex, Types.INTEGER));
					sqlCommand = new StringBuilder()
							.append(" Delete From EmployeesBio ")
							.append(" Where EmployeeId = ? And ")
							.append(" BioType = ?  And ")
							.append(" BioVersion = ? And ")
							.append(GetSqlCastFunction("BioId"))
							.append(" = ? And ")
							.append(" BioFormatId = ? And ")
							.append(" BioIndex = ? ")
							.toString();
					ClosePreparedStatement(oPreparedStatement, oError);
					oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
					this.ExecutePreparedUpdate(oPreparedStatement, paramCollection);

					//Insert Bio of Current Employee                                             	
					nIndex = 0;
					paramCollection = new EsslDbParameterCollection();
					paramCollection.Add(new EsslDbParameter(++nIndex, nEmployeeId, Types.INTEGER));
					paramCollection.Add(new EsslDbParameter(++nIndex, "Fingerprint", GetSqlNStringParamCollection(Types.NVARCHAR)));
					paramCollection.Add(new EsslDbParameter(++nIndex, strBioVersion, GetSqlNStringParamCollection(Types.NVARCHAR)));
					paramCollection.Add(new EsslDbParameter(++nIndex, nFID, Types.INTEGER));
					// Each list element is turned into text with + "", so non-string entries are
					// stored through toString.
					paramCollection.Add(new EsslDbParameter(++nIndex, arrFingerPrint.get(i) + "", GetSqlNStringParamCollection(Types.LONGNVARCHAR)));
					paramCollection.Add(new EsslDbParameter(++nIndex, nBioFormatId, Types.INTEGER));
					paramCollection.Add(new EsslDbParameter(++nIndex, nBioIndex, Types.INTEGER));
					sqlCommand = "";
					// Only when the configured value parses to 1 are DeviceId and LastModifiedDate
					// also written. The parameter count then grows from 7 to 9 to match the longer
					// column list.
					if (EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceIdDateTimeDefaultValue()) == EsslApplicationConfiguration.STORE_DEVICEID_DATETIME_IN_EMPLOYEESBIO_SAVE) {
						paramCollection.Add(new EsslDbParameter(++nIndex, deviceId, Types.INTEGER));
						// The current time is turned into text and parsed back with
						// DATE_FORMAT_FULL. The timestamp therefore keeps only the precision that
						// format holds.
						paramCollection.Add(new EsslDbParameter(++nIndex, new Timestamp(EsslDataFormat.GetDateTime(EsslDataFormat.GetLong(EsslDataFormat.GetCurrentDateTime().getTime() + ""), EPushServerConstants.DATE_FORMAT_FULL).getTime()), Types.TIMESTAMP));
						sqlCommand = " Insert into EmployeesBio (EmployeeId, BioType, BioVersion, BioId, Bio, BioFormatId, BioIndex, DeviceId, LastModifiedDate) "
								+ " Values (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
					} else {
						sqlCommand = " Insert into EmployeesBio (EmployeeId, BioType, BioVersion, BioId, Bio, BioFormatId, BioIndex) "
								+ " Values (?, ?, ?, ?, ?, ?, ?) ";
					}

					ClosePreparedStatement(oPreparedStatement, oError);
					oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
					// Insert failures are thrown to the caller. The delete just above has then
					// already run on the same connection.
					this.ExecutePreparedUpdate(oPreparedStatement, paramCollection);

					// Only one template is saved when a sensor id is given, even if the list holds
					// more.
					if (nFPFromSensorId != -1) {
						break;
					}
				}
			}

			// A face record uses nFPFromSensorId as its BioId as given, so -1 is stored as is. It
			// is replaced the same way as a fingerprint, by delete then insert.
			if (!strFace.equals("")) {
				int nFID = nFPFromSensorId;

				//Delete Current Employe Bio
				nIndex = 0;
				paramCollection = new EsslDbParameterCollection();
				paramCollection.Add(new EsslDbParameter(++nIndex, nEmployeeId, Types.INTEGER));
				paramCollection.Add(new EsslDbParameter(++nIndex, "Face", GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(++nIndex, strBioVersion, GetSqlNStringParamCollection(Types.NVARCHAR)));
				// For AddUserFace the BioId is the parsed FID. AddUsers passes 0 but sends no
				// face.
				paramCollection.Add(new EsslDbParameter(++nIndex, nFID, Types.INTEGER));
				paramCollection.Add(new EsslDbParameter(++nIndex, nBioFormatId, Types.INTEGER));
				paramCollection.Add(new EsslDbParameter(++nIndex, nBioIndex, Types.INTEGER));
				sqlCommand = new StringBuilder()
						.append(" Delete From EmployeesBio ")
						.append(" Where EmployeeId = ? And ")
						.append(" BioType = ? And ")
						.append(" BioVersion = ? And ")
						.append(GetSqlCastFunction("BioId"))
						.append(" = ? And ")
						.append(" BioFormatId = ? And ")
						.append(" BioIndex = ? ")
						.toString();
				ClosePreparedStatement(oPreparedStatement, oError);
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				this.ExecutePreparedUpdate(oPreparedStatement, paramCollection);

				//Insert Bio of Current Employee                                             	
				nIndex = 0;
				paramCollection = new EsslDbParameterCollection();
				paramCollection.Add(new EsslDbParameter(++nIndex, nEmployeeId, Types.INTEGER));
				paramCollection.Add(new EsslDbParameter(++nIndex, "Face", GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(++nIndex, strBioVersion, GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(++nIndex, nFID, Types.INTEGER));
				paramCollection.Add(new EsslDbParameter(++nIndex, strFace, GetSqlNStringParamCollection(Types.LONGNVARCHAR)));
				paramCollection.Add(new EsslDbParameter(++nIndex, nBioFormatId, Types.INTEGER));
				paramCollection.Add(new EsslDbParameter(++nIndex, nBioIndex, Types.INTEGER));

				sqlCommand = "";
				if (EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceIdDateTimeDefaultValue()) == EsslApplicationConfiguration.STORE_DEVICEID_DATETIME_IN_EMPLOYEESBIO_SAVE) {
					paramCollection.Add(new EsslDbParameter(++nIndex, deviceId, Types.INTEGER));
					paramCollection.Add(new EsslDbParameter(++nIndex, new Timestamp(EsslDataFormat.GetDateTime(EsslDataFormat.GetLong(EsslDataFormat.GetCurrentDateTime().getTime() + ""), EPushServerConstants.DATE_FORMAT_FULL).getTime()), Types.TIMESTAMP));
					sqlCommand = " Insert into EmployeesBio (EmployeeId, BioType, BioVersion, BioId, Bio, BioFormatId, BioIndex, DeviceId, LastModifiedDate) "
							+ " Values (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
				} else {
					sqlCommand = " Insert into EmployeesBio (EmployeeId, BioType, BioVersion, BioId, Bio, BioFormatId, BioIndex) "
							+ " Values (?, ?, ?, ?, ?, ?, ?) ";
				}

				ClosePreparedStatement(oPreparedStatement, oError);
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				this.ExecutePreparedUpdate(oPreparedStatement, paramCollection);
			}

		} catch (Exception oException) {
			// The exception is logged and rethrown, and the owner of the connection decides on
			// rollback.
			EsslLogger.WriteLog("Essl.ServiceManagment>>SaveEmployeeBioForWeb>>oException>>", oException);
			throw oException;
		} finally {
			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			oDbHelper = null;
		}
	}

    /**
     * Updates the employee's device fields and, for face or photo data (bio type 0), replaces one
     * template row. Empty strings are taken as "leave unchanged", so null name, password or card
     * values throw at the equals checks.
     */
    public void SaveEmployeeBioForPicData(Connection oConnection, int deviceId, int nEmployeeId, String strEmployeeName,
            String strPassword, String strCardNumber, int nGroup, String strTemplate, String strBioVersion,
            int nBioIndex, int nBioFormatId, int nBioType, boolean bUpdateName, int nTemplateID,
            EsslErrorObj oError) throws Exception {

        // Runs on the caller's connection. Nothing is committed here.
        EsslDbHelper oDbHelper = GetDbHelper();
        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;
        int nUpdateEmployeeName = 0, nUpdatePassword = 0, nUpdateCardNumber = 0, nUpdateGroup = 0;
        try {
            // The name is overwritten only when the caller allows it and the name is not empty.
            if (bUpdateName) {
                if (!strEmployeeName.equals("")) {
                    nUpdateEmployeeName = 1;
                }
            }
            // "0" and the all-zero card "[0000000000]" are sent by devices to mean not set, so
            // they never clear a stored value.
            if (!strPassword.equals("") && !strPassword.equals("0")) {
                nUpdatePassword = 1;
            }
            if (!strCardNumber.equals("") && !strCardNumber.equals("0")
                    && !strCardNumber.equals("[0000000000]")) {
                nUpdateCardNumber = 1;
            }
            // Group 0 means not set; the group column is stored as text.
            if (nGroup != 0) {
                nUpdateGroup = 1;
            }

            // Parameters are numbered explicitly here, not with a running index, so their numbers
            // must match the placeholders in the UPDATE.
            EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();

            // Each flag decides, through the CASE expressions, whether the value after it replaces
            // the column. The pairs must stay in the order used in the SQL.
            paramCollection.Add(new EsslDbParameter(1, nUpdateEmployeeName, Types.INTEGER));
            paramCollection.Add(new EsslDbParameter(2, strEmployeeName, GetSqlNStringParamCollection(Types.NVARCHAR)));

            paramCollection.Add(new EsslDbParameter(3, nUpdatePassword, Types.INTEGER));
            paramCollection.Add(new EsslDbParameter(4, strPassword, GetSqlNStringParamCollection(Types.NVARCHAR)));

            paramCollection.Add(new EsslDbParameter(5, nUpdateCardNumber, Types.INTEGER));
            paramCollection.Add(new EsslDbParameter(6, strCardNumber, GetSqlNStringParamCollection(Types.NVARCHAR)));

            paramCollection.Add(new EsslDbParameter(7, nUpdateGroup, Types.INTEGER));
            paramCollection.Add(new EsslDbParameter(8, nGroup + "", GetSqlNStringParamCollection(Types.NVARCHAR)));

            paramCollection.Add(new EsslDbParameter(9, nEmployeeId, Types.INTEGER));

            ///Save Employee
            String sqlCommand = " Update Employees  Set EmployeeName = Case When ? = 1 Then ? Else EmployeeName End,  EmployeeDevicePassword = Case When ? = 1 Then ? Else EmployeeDevicePassword End,  EmployeeRFIDNumber = Case When ? = 1 Then ? Else EmployeeRFIDNumber End,  EmployeeDeviceGroup = Case When ? = 1 Then ? Else EmployeeDeviceGroup End  Where EmployeeId = ? ";

            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
            // The employee update runs even for id 0, where it matches no row.
            ExecutePreparedUpdate(oPreparedStatement, paramCollection);

            ///Save Employee Bio
            if ((nEmployeeId > 0) && (nBioType == EPushServerConstants.CON_BIOTYPEID_USERPIC)) {
                paramCollection = new EsslDbParameterCollection();
                paramCollection.Add(new EsslDbParameter(1, nEmployeeId, Types.INTEGER));
                // GetBioTypeName maps the numeric type to the BioType text. The delete and the
                // insert use the same name, so the insert replaces exactly the row the delete
                // removed.
                paramCollection.Add(new EsslDbParameter(2, GetBioTypeName(nBioType), GetSqlNStringParamCollection(Types.NVARCHAR)));
                paramCollection.Add(new EsslDbParameter(3, strBioVersion, GetSqlNStringParamCollection(Types.NVARCHAR)));
                paramCollection.Add(new EsslDbParameter(4, nTemplateID, Types.INTEGER));
                paramCollection.Add(new EsslDbParameter(5, nBioFormatId, Types.INTEGER));
                paramCollection.Add(new EsslDbParameter(6, nBioIndex, Types.INTEGER));

                sqlCommand = new StringBuilder()
                        .append(" Delete From EmployeesBio  Where EmployeeId = ? And  BioType = ?  And  BioVersion = ? And ")
                        .append(GetSqlCastFunction("BioId")).append(" = ? And ").append(" BioFormatId = ? And ")
                        .append(" BioIndex = ? ").toString();

                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                ExecutePreparedUpdate(oPreparedStatement, paramCollection);

                paramCollection = new EsslDbParameterCollection();
                paramCollection.Add(new EsslDbParameter(1, nEmployeeId, Types.INTEGER));
                paramCollection.Add(new EsslDbParameter(2, GetBioTypeName(nBioType), GetSqlNStringParamCollection(Types.NVARCHAR)));
                paramCollection.Add(new EsslDbParameter(3, strBioVersion, GetSqlNStringParamCollection(Types.NVARCHAR)));
                paramCollection.Add(new EsslDbParameter(4, nTemplateID, Types.INTEGER));
                // strTemplate + "" turns a null template into the text "null".
                paramCollection.Add(new EsslDbParameter(5, strTemplate + "", GetSqlNStringParamCollection(Types.LONGNVARCHAR)));
                paramCollection.Add(new EsslDbParameter(6, nBioFormatId, Types.INTEGER));
                paramCollection.Add(new EsslDbParameter(7, nBioIndex, Types.INTEGER));

                sqlCommand = "";
                // The device id and modification time are written only when the configuration
                // value is 1, which adds parameters 8 and 9 to the insert.
                if (EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceIdDateTimeDefaultValue()) == EsslApplicationConfiguration.STORE_DEVICEID_DATETIME_IN_EMPLOYEESBIO_SAVE) {
                    paramCollection.Add(new EsslDbParameter(8, deviceId, Types.INTEGER));
                    paramCollection.Add(new EsslDbParameter(9, (new Timestamp(EsslDataFormat.GetDateTime(
                            EsslDataFormat.GetLong(EsslDataFormat.GetCurrentDateTime().getTime() + ""), EPushServerConstants.DATE_FORMAT_FULL).getTime())), Types.TIMESTAMP));

                    sqlCommand = " Insert into EmployeesBio (EmployeeId, BioType, BioVersion, BioId, Bio, BioFormatId, BioIndex, DeviceId, LastModifiedDate)  Values (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                } else {
                    sqlCommand = " Insert into EmployeesBio (EmployeeId, BioType, BioVersion, BioId, Bio, BioFormatId, BioIndex)  Values (?, ?, ?, ?, ?, ?, ?) ";
                }

                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                ExecutePreparedUpdate(oPreparedStatement, paramCollection);
            }

        } catch (Exception oException) {
            // The method is rethrown with no rollback; the caller owns the connection and its
            // transaction.
            throw oException;
        } finally {
            CloseResultSet(oResultSet, oError);
            ClosePreparedStatement(oPreparedStatement, oError);
            oDbHelper = null;
        }
    }

    /**
     * Same as SaveEmployeeBioForPicData, but the template is saved only for positive bio types.
     * Bio type 0 goes through the picture variant, so each call writes only its own kind of
     * template.
     */
    public void SaveEmployeeBioForBioData(Connection oConnection, int deviceId, int nEmployeeId, String strEmployeeName,
            String strPassword, String strCardNumber, int nGroup, String strTemplate, String strBioVersion,
            int nBioIndex, int nBioFormatId, int nBioType, boolean bUpdateName, int nTemplateID,
            EsslErrorObj oError) throws Exception {

        // Same flag rules and connection ownership as SaveEmployeeBioForPicData. Nothing is
        // committed or rolled back here.
        EsslDbHelper oDbHelper = GetDbHelper();
        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;
        int nUpdateEmployeeName = 0, nUpdatePassword = 0, nUpdateCardNumber = 0, nUpdateGroup = 0;
        try {

            if (bUpdateName) {
                if (!strEmployeeName.equals("")) {
                    nUpdateEmployeeName = 1;
                }
            }
            if (!strPassword.equals("") && !strPassword.equals("0")) {
                nUpdatePassword = 1;
            }
            if (!strCardNumber.equals("") && !strCardNumber.equals("0")
                    && !strCardNumber.equals("[0000000000]")) {
                nUpdateCardNumber = 1;
            }
            if (nGroup != 0) {
                nUpdateGroup = 1;
            }

            EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();

            paramCollection.Add(new EsslDbParameter(1, nUpdateEmployeeName, Types.INTEGER));
            paramCollection.Add(new EsslDbParameter(2, strEmployeeName, GetSqlNStringParamCollection(Types.NVARCHAR)));

            paramCollection.Add(new EsslDbParameter(3, nUpdatePassword, Types.INTEGER));
            paramCollection.Add(new EsslDbParameter(4, strPassword, GetSqlNStringParamCollection(Types.NVARCHAR)));

            paramCollection.Add(new EsslDbParameter(5, nUpdateCardNumber, Types.INTEGER));
            paramCollection.Add(new EsslDbParameter(6, strCardNumber, GetSqlNStringParamCollection(Types.NVARCHAR)));

            paramCollection.Add(new EsslDbParameter(7, nUpdateGroup, Types.INTEGER));
            paramCollection.Add(new EsslDbParameter(8, nGroup + "", GetSqlNStringParamCollection(Types.NVARCHAR)));

            paramCollection.Add(new EsslDbParameter(9, nEmployeeId, Types.INTEGER));

            ///Save Employee
            String sqlCommand = " Update Employees  Set EmployeeName = Case When ? = 1 Then ? Else EmployeeName End,  EmployeeDevicePassword = Case When ? = 1 Then ? Else EmployeeDevicePassword End,  EmployeeRFIDNumber = Case When ? = 1 Then ? Else EmployeeRFIDNumber End,  EmployeeDeviceGroup = Case When ? = 1 Then ? Else EmployeeDeviceGroup End  Where EmployeeId = ? ";

            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
            ExecutePreparedUpdate(oPreparedStatement, paramCollection);

            ///Save Employee Bio
            if ((nEmployeeId > 0) && (nBioType > 0)) {
                paramCollection = new EsslDbParameterCollection();
                paramCollection.Add(new EsslDbParameter(1, nEmployeeId, Types.INTEGER));
                // GetBioTypeName turns the positive type id into the BioType text used in the key.
                paramCollection.Add(new EsslDbParameter(2, GetBioTypeName(nBioType), GetSqlNStringParamCollection(Types.NVARCHAR)));
                paramCollection.Add(new EsslDbParameter(3, strBioVersion, GetSqlNStringParamCollection(Types.NVARCHAR)));
                // nTemplateID becomes BioId, so AddBioData's INDEX field decides which row is
                // replaced.
                paramCollection.Add(new EsslDbParameter(4, nTemplateID, Types.INTEGER));
                paramCollection.Add(new EsslDbParameter(5, nBioFormatId, Types.INTEGER));
                paramCollection.Add(new EsslDbParameter(6, nBioIndex, Types.INTEGER));
                sqlCommand = new StringBuilder()
                        .append(" Delete From EmployeesBio  Where EmployeeId = ? And  BioType = ?  And  BioVersion = ? And ")
                        .append(GetSqlCastFunction("BioId")).append(" = ? And ").append(" BioFormatId = ? And ")
                        .append(" BioIndex = ? ").toString();

                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                ExecutePreparedUpdate(oPreparedStatement, paramCollection);

                paramCollection = new EsslDbParameterCollection();

                paramCollection.Add(new EsslDbParameter(1, nEmployeeId, Types.INTEGER));
                paramCollection.Add(new EsslDbParameter(2, GetBioTypeName(nBioType), GetSqlNStringParamCollection(Types.NVARCHAR)));
                paramCollection.Add(new EsslDbParameter(3, strBioVersion, GetSqlNStringParamCollection(Types.NVARCHAR)));
                paramCollection.Add(new EsslDbParameter(4, nTemplateID, Types.INTEGER));
                paramCollection.Add(new EsslDbParameter(5, strTemplate + "", GetSqlNStringParamCollection(Types.LONGNVARCHAR)));
                paramCollection.Add(new EsslDbParameter(6, nBioFormatId, Types.INTEGER));
                paramCollection.Add(new EsslDbParameter(7, nBioIndex, Types.INTEGER));

                sqlCommand = "";
                if (EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceIdDateTimeDefaultValue()) == EsslApplicationConfiguration.STORE_DEVICEID_DATETIME_IN_EMPLOYEESBIO_SAVE) {
                    paramCollection.Add(new EsslDbParameter(8, deviceId, Types.INTEGER));
                    paramCollection.Add(new EsslDbParameter(9, (new Timestamp(EsslDataFormat.GetDateTime(
                            EsslDataFormat.GetLong(EsslDataFormat.GetCurrentDateTime().getTime() + ""), EPushServerConstants.DATE_FORMAT_FULL).getTime())), Types.TIMESTAMP));
                    sqlCommand = " Insert into EmployeesBio (EmployeeId, BioType, BioVersion, BioId, Bio, BioFormatId, BioIndex, DeviceId, LastModifiedDate)  Values (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                } else {
                    sqlCommand = " Insert into EmployeesBio (EmployeeId, BioType, BioVersion, BioId, Bio, BioFormatId, BioIndex)  Values (?, ?, ?, ?, ?, ?, ?) ";
                }

                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                // Insert errors are rethrown unchanged, after the delete above has already run on
                // this connection.
                ExecutePreparedUpdate(oPreparedStatement, paramCollection);
            }
        } catch (Exception oException) {
            throw oException;
        } finally {
            CloseResultSet(oResultSet, oError);
            ClosePreparedStatement(oPreparedStatement, oError);
            oDbHelper = null;
        }
    }

    //<editor-fold defaultstate="collapsed" desc="Processing Logs">
    public boolean ProcessDeviceTransactionStampForFilesAll(Queue<Device> oDeviceLinkedList,
            ProcessDeviceStampInfo[] arrProcessDeviceStampInfo, EsslErrorObj oErrorObj) {

        boolean bValid = false;

        // Success depends only on whether AddDeviceLogs left an error message. The device queue is
        // not used here.
        AddDeviceLogs(arrProcessDeviceStampInfo, oErrorObj);
        if (!oErrorObj.GetMessage().equals("")) {
            bValid = false;
        } else {
            bValid = true;
        }
        return bValid;
    }

    /**
     * Inserts the attendance lines of every stamp into the single DeviceLogs table in one
     * transaction. Each line needs at least user, time and punch state. No device lookup and no
     * duplicate check is done. On any error the whole call is rolled back and the stack trace is
     * written to oErrorObj. Flags already set on the stamps are not reset.
     */
    public void AddDeviceLogs(
            ProcessDeviceStampInfo[] arrProcessDeviceStampInfo,
            EsslErrorObj oErrorObj) {

        EsslDbHelper oDbHelper = GetDbHelper();
        DeviceLogs oDeviceLogs = null;
        String strFileName = "";
        Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;
        String sqlCommand = "";

        try {

            // The columns follow the order of the other log inserts, but this statement targets
            // DeviceLogs itself, not a month table.
            sqlCommand = " Insert into DeviceLogs  (  DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7  )  Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
            oConnection = oDbHelper.GetSQLConnection();
            // All files go into one transaction. A failure in any row rolls back every file in
            // this call, but files already flagged processed keep that flag.
            oConnection.setAutoCommit(false);

            // Dirty reads are allowed during the bulk insert, and the isolation level is set to
            // repeatable read once the commit succeeds. On failure the level is left unchanged
            // before the connection is closed.
            SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
            // One prepared statement serves every stamp and line in this call.
            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

            SimpleDateFormat oSimpleDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
            // The batch counter is reset for every file, but the prepared statement's batch is
            // shared across all files; rows left over from one file stay queued and are flushed
            // with later files or by the final execute after the loop.
            for (int nIndex = 0, nLength = arrProcessDeviceStampInfo.length; nIndex < nLength; nIndex++) {
                int nBatchUpdateCounter = 0;
                ProcessDeviceStampInfo oProcessDeviceStampInfo = arrProcessDeviceStampInfo[nIndex];

                // Each stamp is marked started and not yet processed before its lines are read.
                oProcessDeviceStampInfo.SetIsProcessStarted(true);
                oProcessDeviceStampInfo.SetProcessed(false);

                strFileName = oProcessDeviceStampInfo.GetFileName();
                // The stamp's direction is trimmed once and then applies to every line of that
                // stamp.
                String deviceDirection = oProcessDeviceStampInfo.GetDirection().trim();
                StringTokenizer arrLogData = oProcessDeviceStampInfo.GetLogData();
                // A stamp with no lines is released (process-started false), and its processed
                // flag stays false.
                if (arrLogData.countTokens() != 0) {
                    while (arrLogData.hasMoreTokens()) {
                        String strNextToken = arrLogData.nextElement().toString();

                        if (strNextToken != null) {
                            strNextToken = strNextToken.replaceAll("\t", "\t").trim();
                        } else {
                            strNextToken = "";
                        }
                        Pattern oPattern1 = Pattern.compile("\t");
                        String[] arrField = oPattern1.split(strNextToken, 0);

                        // A line with fewer than three tab-separated fields stops processing of
                        // the rest of this file, not just this line; the file is still marked
                        // processed below.
                        if (arrField == null || arrField.length < 3) {
                            break;
                        }

                        // Fields are read by position: 0 user, 1 time, 2 punch state, 3 verify
                        // mode, 4 work code, 5 longitude, 6 latitude.
                        String strDEmpCode = arrField[0].trim();
                        String strDDateTime = arrField[1].trim();
                        String strDPunchDirection = arrField[2].trim();
                        // A missing verify-mode field becomes "" here and "0" further down.
                        String strDVMode = arrField.length > 3 ? arrField[3].trim() : "";
                        // A missing work-code field becomes "0".
                        String strDWMode = arrField.length > 4 ? (arrField[4] != null ? arrField[4].trim() : "0") : "0";
                        // Latitude is read from field index 6 and longitude from index 5. Any
                        // field that is absent defaults to "0", and the verify mode defaults to
                        // empty.
                        String strLatitude = arrField.length > 6 ? (arrField[6] != null ? arrField[6].trim() : "0") : "0";
                        String strLongitude = arrField.length > 5 ? (arrField[5] != null ? arrField[5].trim() : "0") : "0";

                        // A direction configured on the device ("in" or "out", case-insensitive)
                        // overrides the punch. Otherwise a punch direction of "0" means "in" and
                        // every other value, including empty, means "out".
                        String strDDirection = "out";
                        if (deviceDirection.equalsIgnoreCase("in")) {
                            strDDirection = "in";
                        } else if (deviceDirection.equalsIgnoreCase("out")) {
                            strDDirection = "out";
                        } else if (strDPunchDirection.equals("0")) {
                            strDDirection = "in";
                        }

                        String strAttState = "";
                        String strVerifyMode = "";
                        try {
                            strAttState = strDPunchDirection;
                        } catch (Exception oException) {
                            strAttState = "";
                        }
                        try {
                            strVerifyMode = strDVMode;
                        } catch (Exception oException) {
                            strVerifyMode = "";
                        }

                        try {
                            if (strLatitude.trim().equals("")) {
                                strLatitude = "0";
                            }
                            if (strLongitude.trim().equals("")) {
                                strLongitude = "0";
                            }

                            // Longitude "255" with latitude "0" is treated as no location, and
                            // both are stored as "0".
                            if ((strLongitude.trim().equals("255")) && (strLatitude.trim().equals("0"))) {
                                strLongitude = "0";
                                strLatitude = "0";
                            }

                            if (strDWMode.trim().equals("")) {
                                strDWMode = "0";
                            }

                            if (strVerifyMode.trim().equals("")) {
                                strVerifyMode = "0";
                            }

                            // Rows whose work code or verify mode is not numeric are skipped
                            int nDWMode = EsslDataFormat.GetInteger(strDWMode);
                            int nVMode = EsslDataFormat.GetInteger(strVerifyMode);
                        } catch (Exception Ex) {
                            continue;
                        }

                        // The device id comes from the stamp, not from a device lookup.
                        oPreparedStatement.setInt(1, oProcessDeviceStampInfo.GetDeviceId());
                        // The punch time is parsed from the device text with the full date format.
                        // A value that does not parse throws and fails the whole call, unlike the
                        // numeric checks above, which only skip the row.
                        oPreparedStatement.setTimestamp(2, new Timestamp(EsslDataFormat.GetDateTime(strDDateTime, EPushServerConstants.DATE_FORMAT_FULL).getTime()));

                        // The user id is stored as sent, apart from the trim above.
                        SetSqlNString(oPreparedStatement, 3, strDEmpCode);
                        SetSqlNString(oPreparedStatement, 4, strDDirection);
                        // The download date is the current time passed through the full date
                        // format, which drops any precision that format does not keep.
                        oPreparedStatement.setTimestamp(5, new Timestamp(EsslDataFormat.GetDateTime(EsslDataFormat.GetLong(EsslDataFormat.GetCurrentDateTime().getTime() + ""), EPushServerConstants.DATE_FORMAT_FULL).getTime()));

                        SetSqlNString(oPreparedStatement, 6, strDWMode);
                        // Column C1 repeats the resolved direction, while C4 keeps the raw punch
                        // state sent by the device.
                        SetSqlNString(oPreparedStatement, 7, strDDirection);
                        SetSqlNString(oPreparedStatement, 8, strAttState);
                        SetSqlNString(oPreparedStatement, 9, strVerifyMode);
                        SetSqlNString(oPreparedStatement, 10, strLatitude);
                        SetSqlNString(oPreparedStatement, 11, strLongitude);

                        // Rows are only queued here. Nothing reaches the database until a flush or
                        // the final execute.
                        oPreparedStatement.addBatch();

                        // The counter is checked before it is incremented, so the first flush
                        // happens after 201 queued rows and each later flush after 200 more; rows
                        // beyond the last flush wait for the execute after the loop.
                        if (nBatchUpdateCounter == 200) {

                            if (oPreparedStatement != null) {
                                oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);
                                oPreparedStatement.clearBatch();
                            }

                            nBatchUpdateCounter = 0;
                        }
                        nBatchUpdateCounter++;
                    }

                    // The stamp counts as processed once its lines were read, even when a short
                    // line stopped the loop early.
                    oProcessDeviceStampInfo.SetProcessed(true);
                    arrProcessDeviceStampInfo[nIndex] = oProcessDeviceStampInfo;
                } else {
                    // Empty stamps are released, so the caller does not treat them as finished.
                    oProcessDeviceStampInfo.SetIsProcessStarted(false);
                    arrProcessDeviceStampInfo[nIndex] = oProcessDeviceStampInfo;
                }
            }

            // The final execute sends what is left in the shared batch, which may hold rows from
            // several stamps.
            if (oPreparedStatement != null) {
                oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);
            }

            // This single commit covers every stamp in the array.
            oConnection.commit();
            oConnection.setAutoCommit(true);
            SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
        } catch (Exception oException) {
            // The message starts with "AddDeviceLogs::" and holds the whole stack trace.
            // ProcessDeviceTransactionStampForFilesAll treats any non-empty message as failure.
            oErrorObj.SetMessage("AddDeviceLogs::" + EsslLogger.GetStackTrace(oException));
            EsslLogger.WriteLog("Essl.ServiceManagement>>AddDeviceLogs>>Error [" + strFileName + "]>>" + sqlCommand, oException);
            // The rollback covers every row queued or executed in this call.
            ConnectionRollBack(oException, oConnection, oErrorObj);
        } finally {
            ClosePreparedStatement(oPreparedStatement, oErrorObj);
            CloseConnection(oConnection, oErrorObj);
            oDbHelper = null;
        }
    }
    //</editor-fold>
	/**
	 * This function will process files parsing
	 * @param arrProcessDeviceStampInfo
	 * @param oErrorObj
	 * @return
	 */
	public boolean ProcessDeviceTransactionStampForFiles(ProcessDeviceStampInfo[] arrProcessDeviceStampInfo, EsslErrorObj oErrorObj)
	{
		// Success is judged only by the error object: any non-empty message left by the monthwise
		// log insert makes this return false.
		boolean bValid = false;
		
		// The whole array is handed over in one call, so a failure is reported for the batch as a
		// whole, not per entry.
		AddDeviceLogsForWebMonthwise(arrProcessDeviceStampInfo, oErrorObj);
		if (!oErrorObj.GetMessage().equals(""))
			bValid = false;
		else
			bValid = true;
		
		return bValid;
	}
	/**
	 * This function will process the given device data
	 * @param oProcessDeviceStampInfo
	 * @param oErrorObj
	 * @return
	 */
	public boolean ProcessDeviceTransactionStamp(ProcessDeviceStampInfo oProcessDeviceStampInfo, EsslErrorObj oErrorObj)
	{
		// Same rule as the array version: true only when the error object's message is empty after
		// the insert.
		boolean bValid = false;
		
		// A single stamp is wrapped in a one-element array so both entry points share the same
		// monthwise insert path.
		AddDeviceLogsForWebMonthwise(new ProcessDeviceStampInfo[] {oProcessDeviceStampInfo}, oErrorObj);
		if (!oErrorObj.GetMessage().equals(""))
			bValid = false;
		else
			bValid = true;
		
		return bValid;
	}
	/**
	 * This function will give device info of particular device serial number
	 * @param strSerialNumber
	 * @param oError
	 * @return
	 */
	public Device GetDeviceInfoBySerialNumber(String strSerialNumber, EsslErrorObj oError)
	{
		// Returns null when no device has this serial number or when the lookup fails; callers
		// must check for null.
		Device oDevice = null;
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		
		try {
			// This overload owns the connection, while the overload it calls only borrows it and
			// never closes it.
			oConnection = oDbHelper.GetSQLConnection();
			oConnection.setAutoCommit(false);
			// The read is done at read-uncommitted level, matching the NOLOCK hint, so it does not
			// wait on writers holding row locks.
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
			
			oDevice = GetDeviceInfoBySerialNumber(oConnection, strSerialNumber, oError);
			
			// Autocommit and the repeatable-read level are put back before the connection is
			// closed in the finally block.
			oConnection.commit();
			oConnection.setAutoCommit(true);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
		}
		catch (Exception oException) {
			EsslLogger.WriteLog(
				"Essl.ServiceManagment>>GetDeviceInfoBySerialNumber>>SQLException>>",
				oException);
			
			// Rollback and the error text go through the shared helper; the returned device is
			// still null here.
			ConnectionRollBack(oException, oConnection, oError);
			
			return oDevice;
		}
		finally {
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
		return oDevice;
	}
	/**
	 * This function will give device info of particular device serial number
	 * @param oConnection
	 * @param strSerialNumber
	 * @param oError
	 * @return
	 */
	public Device GetDeviceInfoBySerialNumber(Connection oConnection, String strSerialNumber, EsslErrorObj oError)
	{
		// The caller supplies and keeps ownership of the connection; only the statement and result
		// set are closed here.
		Device oDevice = null;
		EsslDbHelper oDbHelper = GetDbHelper();
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		
		String sqlCommand = "";
		try {
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
			// The serial number is bound as an NVARCHAR parameter rather than concatenated into
			// the SQL text.
			paramCollection.Add(new EsslDbParameter(1, strSerialNumber, GetSqlNStringParamCollection(Types.NVARCHAR)));
			
			// The replacement helpers adapt the function names, the NOLOCK hint and the single-row
			// limit to the configured database. The ISNULL wrappers give a missing C6 the value ''
			// and missing C7, TransactionStamp and OpStamp the value '0', so callers always see a
			// string.
			sqlCommand = " Select DeviceId, DeviceFName, DeviceSName, DeviceDirection,  SerialNumber, ConnectionType, IpAddress, BaudRate, CommKey, ComPort, " 
							+ GetSqlReplacementNamesForFunctionToDateTime("LastLogDownloadDate")  +" As LastLogDownloadDate, "
							+  " C1, C2, C3, C4, C5, " 
							+ GetSqlReplacementNamesForFunction("ISNULL") + "(C6, " + GetSqlReplacementNamesForFunction("N") + "'') As C6, " 
							+ GetSqlReplacementNamesForFunction("ISNULL") + "(C7, " + GetSqlReplacementNamesForFunction("N") + "'0') As C7, " 
							+ GetSqlReplacementNamesForFunction("ISNULL") + "(TransactionStamp, " + GetSqlReplacementNamesForFunction("N") + "'0') As TransactionStamp, "
							+ GetSqlReplacementNamesForFunctionToDateTime("LastPing") + " As LastPing, " 
							+ " DeviceType, " + GetSqlReplacementNamesForFunction("ISNULL") + "(OpStamp, " + GetSqlReplacementNamesForFunction("N") + "'0') As OpStamp, "
							+ " DownLoadType, Timezone, DeviceLocation, TimeOut, " + GetSqlReplacementNamesForFunction("GETDATE()") +" As CreatedDate "
						+ " From Devices "
						+ " "+GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
						+ " Where SerialNumber = ? " 
						+ GetSqlReplacementNamesForFunction(" AND ROWNUM <= 1 ") + GetSqlReplacementNamesForFunction("LIMIT 1 ");

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			// The SELECT goes through the update-with-result-set helper; a null result set leaves
			// the device null.
			oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
			
			if (oResultSet != null)
			{
				// The cursor is rewound first, so the first row is read even if the helper has
				// already moved it.
				oResultSet.beforeFirst();
				// Only the first matching row is used, even where the limit clause yields nothing
				// for the database in use.
				if (oResultSet.next())
				{
					oDevice = new Device();
					
					// DeviceId is read as an int, so callers that compare ids with a long get a
					// widened int.
					oDevice.SetDeviceId(oResultSet.getInt("DeviceId"));
					oDevice.SetSerialNumber(GetSqlNString(oResultSet, "SerialNumber"));
					oDevice.SetDeviceFName(GetSqlNString(oResultSet, "DeviceFName"));
					oDevice.SetDeviceSName(GetSqlNString(oResultSet, "DeviceSName"));
					oDevice.SetConnectionType(GetSqlNString(oResultSet, "ConnectionType"));
					oDevice.SetIpAddress(GetSqlNString(oResultSet, "IpAddress"));
					oDevice.SetBaudRate(GetSqlNString(oResultSet, "BaudRate"));
					oDevice.SetComPort(GetSqlNString(oResultSet, "ComPort"));
					oDevice.SetComKey(GetSqlNString(oResultSet, "CommKey"));
					// The date columns are converted to java.sql.Date from their timestamps.
					// CreatedDate is the database's current time, not a stored column.
					oDevice.SetLastLogDate(new java.sql.Date(oResultSet.getTimestamp("LastLogDownloadDate").getTime()));
					oDevice.SetTransactionStamp(GetSqlNString(oResultSet, "TransactionStamp"));
					oDevice.SetLastPingDate(new java.sql.Date(oResultSet.getTimestamp("LastPing").getTime()));
					oDevice.SetCreatedDate(new java.sql.Date(oResultSet.getTimestamp("CreatedDate").getTime()));
					oDevice.SetC6(GetSqlNString(oResultSet, "C6"));
					oDevice.SetC7(GetSqlNString(oResultSet, "C7"));
					oDevice.SetDeviceType(GetSqlNString(oResultSet, "DeviceType"));
					oDevice.SetOPStamp(GetSqlNString(oResultSet, "OpStamp"));
					// DownLoadType is read as an int. A NULL column gives 0.
					oDevice.SetDownLoadType(oResultSet.getInt("DownLoadType"));
					oDevice.SetDeviceLocation(GetSqlNString(oResultSet, "DeviceLocation"));
					oDevice.SetTimeZone(GetSqlNString(oResultSet, "Timezone"));
					oDevice.SetTimeOut(GetSqlNString(oResultSet, "TimeOut"));
			        
					// Direction is normalised: "in" and "out" in any case become lower case,
					// "inout" keeps its trimmed original text, and "altinout" or any other value
					// becomes "".
					String strDeviceDirection = GetSqlNString(oResultSet, "DeviceDirection").trim();
			        String strDirection = "";
			        if (strDeviceDirection.equalsIgnoreCase("in"))
			        	strDirection = "in";
			        else if(strDeviceDirection.equalsIgnoreCase("out"))
			        	strDirection = "out";
			        else if(strDeviceDirection.equalsIgnoreCase("altinout"))
			        	strDirection = "";
			        else if(strDeviceDirection.equalsIgnoreCase("inout"))
			        	strDirection = strDeviceDirection;
			        
			        oDevice.SetDeviceDirection(strDirection);
				}
			}
		}
		catch (Exception oException) {
			// Errors are only logged here and are not written to the error object, so a failure
			// looks the same to the caller as an unknown serial number.
			EsslLogger.WriteLog(
				"Essl.ServiceManagment>>GetDeviceInfoBySerialNumber>>oException>>"+sqlCommand,
				oException);
			return oDevice;
		}
		finally {
			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			oDbHelper = null;
		}
		return oDevice;
	}
	/**
	 * This function loads the stored stamps and time zone of the session's device
	 * @param oDeviceSession
	 * @param oError
	 * @return
	 */
	public boolean SetDeviceTransactionInfoBySerialNumber(DeviceSession oDeviceSession, EsslErrorObj oError)
	{
		// Fills the session's device id, stamps, time zone and photo stamp (read from C7) from the
		// Devices row.
		boolean bValid = false;
		
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		
		String sqlCommand = "";
		try {
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
			paramCollection.Add(new EsslDbParameter(1, oDeviceSession.GetSerialNumber(), GetSqlNStringParamCollection(Types.NVARCHAR)));

			sqlCommand = " Select DeviceId, "
							+ GetSqlReplacementNamesForFunction("ISNULL") + "(C7, " + GetSqlReplacementNamesForFunction("N") + "'0') As C7, " 
							+ GetSqlReplacementNamesForFunction("ISNULL") + "(TransactionStamp, " + GetSqlReplacementNamesForFunction("N") + "'0') As TransactionStamp, "
							+ GetSqlReplacementNamesForFunction("ISNULL") + "(OpStamp, " + GetSqlReplacementNamesForFunction("N") + "'0') As OpStamp, "
							+ " Timezone "
						+ " From Devices "
						+ " "+GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
						+ " Where SerialNumber = ? " 
						+ GetSqlReplacementNamesForFunction(" AND ROWNUM <= 1 ") + GetSqlReplacementNamesForFunction("LIMIT 1 ");

			// The connection is opened after the SQL and parameters are ready, so a failure while
			// building them never opens one.
			oConnection = oDbHelper.GetSQLConnection();
			oConnection.setAutoCommit(false);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			// The SELECT goes through the update-with-result-set helper, as the other lookups in
			// this class do.
			oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
			
			if (oResultSet != null)
			{
				oResultSet.beforeFirst();
				// The loop visits at most one row because of the single-row limit. When no row
				// matches, the session keeps its previous values.
				while (oResultSet.next()) {
					oDeviceSession.SetDeviceId(oResultSet.getInt("DeviceId"));
					oDeviceSession.SetStamp(GetSqlNString(oResultSet, "TransactionStamp"));
					oDeviceSession.SetOpStamp(GetSqlNString(oResultSet, "OpStamp"));
					oDeviceSession.SetTimeZone(GetSqlNString(oResultSet, "Timezone"));
					oDeviceSession.SetPhotoStamp(GetSqlNString(oResultSet, "C7"));
				}
			}
		
			// True means the query ran, not that a device was found.
			bValid = true;
			
			oConnection.commit();
			oConnection.setAutoCommit(true);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
		}
		catch (Exception oException) {
			EsslLogger.WriteLog(
				"Essl.ServiceManagment>>SetDeviceTransactionInfoBySerialNumber>>oException>>"+sqlCommand,
				oException);
			// On failure the connection is closed without a rollback, since this transaction only
			// read data.
			return bValid;
		}
		finally {
			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
		return bValid;
	}

	/**
	 * This function adds all device info to the list
	 * @param oDeviceLinkedList
	 * @param oError
	 * @return
	 */
	public boolean SetAllDeviceInfo(Queue<Device> oDeviceLinkedList, EsslErrorObj oError)
	{
		// The queue is emptied before loading, so after a successful call it holds exactly the
		// devices in the table.
		boolean bValid = false;
		
		// A null queue is not cleared. The first row then throws inside the try, and the method
		// returns false.
		if (oDeviceLinkedList != null)
			oDeviceLinkedList.clear();
		
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;;
		ResultSet oResultSet = null;
		
		String sqlCommand = "";
		try {
			// The collection stays empty because this query has no parameters.
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();

			// The column list and null defaults are the same as in the single-device lookup, so
			// both paths build Device objects alike.
			sqlCommand = " Select DeviceId, DeviceFName, DeviceSName, DeviceDirection,  SerialNumber, ConnectionType, IpAddress, BaudRate, CommKey, ComPort, " 
							+ GetSqlReplacementNamesForFunctionToDateTime("LastLogDownloadDate") +" As LastLogDownloadDate, "
							+ " C1, C2, C3, C4, C5, " 
							+ GetSqlReplacementNamesForFunction("ISNULL") + "(C6, " + GetSqlReplacementNamesForFunction("N") + "'') As C6, " 
							+ GetSqlReplacementNamesForFunction("ISNULL") + "(C7, " + GetSqlReplacementNamesForFunction("N") + "'0') As C7, " 
							+ GetSqlReplacementNamesForFunction("ISNULL") + "(TransactionStamp, " + GetSqlReplacementNamesForFunction("N") + "'0') As TransactionStamp, "
							+ GetSqlReplacementNamesForFunctionToDateTime("LastPing") + " As LastPing, "
							+ " DeviceType, " + GetSqlReplacementNamesForFunction("ISNULL") + "(OpStamp, " + GetSqlReplacementNamesForFunction("N") + "'0') As OpStamp, "
							+ " DownLoadType, Timezone, DeviceLocation, TimeOut, " + GetSqlReplacementNamesForFunction("GETDATE()") +" As CreatedDate "
						+ " From Devices "
						+ " "+GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
						+ " Order By DeviceId ";

			oConnection = oDbHelper.GetSQLConnection();
			oConnection.setAutoCommit(false);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			// All devices are read in DeviceId order, so the queue is filled in that order.
			oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
			
			if (oResultSet != null)
			{
				oResultSet.beforeFirst();
				while (oResultSet.next()) {					
					// The serial number goes to the constructor here, while the single-device
					// lookup uses SetSerialNumber.
					Device oDevice = new Device(GetSqlNString(oResultSet, "SerialNumber"));
					
					oDevice.SetDeviceId(oResultSet.getInt("DeviceId"));
					oDevice.SetDeviceFName(GetSqlNString(oResultSet, "DeviceFName"));
					oDevice.SetDeviceSName(GetSqlNString(oResultSet, "DeviceSName"));
					oDevice.SetConnectionType(GetSqlNString(oResultSet, "ConnectionType"));
					oDevice.SetIpAddress(GetSqlNString(oResultSet, "IpAddress"));
					oDevice.SetBaudRate(GetSqlNString(oResultSet, "BaudRate"));
					oDevice.SetComPort(GetSqlNString(oResultSet, "ComPort"));
					oDevice.SetComKey(GetSqlNString(oResultSet, "CommKey"));
					oDevice.SetLastLogDate(new java.sql.Date(oResultSet.getTimestamp("LastLogDownloadDate").getTime()));
					oDevice.SetTransactionStamp(GetSqlNString(oResultSet, "TransactionStamp"));
					oDevice.SetLastPingDate(new java.sql.Date(oResultSet.getTimestamp("LastPing").getTime()));
					oDevice.SetCreatedDate(new java.sql.Date(oResultSet.getTimestamp("CreatedDate").getTime()));
					oDevice.SetDeviceType(GetSqlNString(oResultSet, "DeviceType"));
					oDevice.SetOPStamp(GetSqlNString(oResultSet, "OpStamp"));
					oDevice.SetDownLoadType(oResultSet.getInt("DownLoadType"));
					oDevice.SetDeviceLocation(GetSqlNString(oResultSet, "DeviceLocation"));
					oDevice.SetTimeZone(GetSqlNString(oResultSet, "Timezone"));
					oDevice.SetTimeOut(GetSqlNString(oResultSet, "TimeOut"));
					oDevice.SetC6(GetSqlNString(oResultSet, "C6"));
					oDevice.SetC7(GetSqlNString(oResultSet, "C7"));
			        
			        String strDeviceDirection = GetSqlNString(oResultSet, "DeviceDirection").trim();
			        String strDirection = "";
			        if (strDeviceDirection.equalsIgnoreCase("in"))
			        	strDirection = "in";
			        else if(strDeviceDirection.equalsIgnoreCase("out"))
			        	strDirection = "out";
			        else if(strDeviceDirection.equalsIgnoreCase("altinout"))
			        	strDirection = "";
			        else if(strDeviceDirection.equalsIgnoreCase("inout"))
			        	strDirection = strDeviceDirection;
			        
			        oDevice.SetDeviceDirection(strDirection);
				    // A device is skipped if the queue already holds an equal one, where equality
				    // is decided by Device.
				    if(!oDeviceLinkedList.contains(oDevice))
				    	oDeviceLinkedList.add(oDevice);
				}
			}
			// True means the query ran. An empty Devices table leaves an empty queue and still
			// returns true.
			bValid = true;
			
			oConnection.commit();
			oConnection.setAutoCommit(true);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
		}
		catch (Exception oException) {
			EsslLogger.WriteLog(
				"Essl.ServiceManagment>>SetAllDeviceInfo>>oException>>"+sqlCommand,
				oException);
			return bValid;
		}
		finally {
			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
		return bValid;
	}
	/**
	 * This function will save the last ping and last log download dates of all listed devices
	 * @param oDeviceLinkedList
	 * @param oError
	 * @return
	 */
	public boolean ProcessAllDeviceInfo(Queue<Device> oDeviceLinkedList, EsslErrorObj oError)
	{
		// Writes LastPing and LastLogDownloadDate back for every queued device in one transaction,
		// so either all rows update or, on error, all are rolled back.
		boolean bValid = false;
		
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		
		try
		{
			String sqlCommand =   " Update Devices "
									  + " Set LastPing = ? , "
									  + " LastLogDownloadDate = ? "
									  + " Where DeviceId = ? ";
			
			oConnection = oDbHelper.GetSQLConnection();
			oConnection.setAutoCommit(false);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			// Devices are updated in queue order.
			Iterator<Device> oIterator = oDeviceLinkedList.iterator();
			int nBatchUpdateCounter = 0;

			while (oIterator.hasNext()) {
				Device oDevice = oIterator.next();
				// Both dates must be non-null on every device, since their times are read
				// directly.
				oPreparedStatement.setTimestamp(1, new java.sql.Timestamp(oDevice.GetLastPingDate().getTime()));
				oPreparedStatement.setTimestamp(2, new java.sql.Timestamp(oDevice.GetLastLogDate().getTime()));
				// DeviceId is bound as an int here, unlike the BIGINT binding in the single-device
				// update methods.
				oPreparedStatement.setInt(3, oDevice.GetDeviceId());
				oPreparedStatement.addBatch();
				
				// The counter is checked before it is incremented, so the first flush sends 11
				// rows and each later flush sends 10. For example, 25 devices are sent as 11, 10
				// and then 4 in the final call.
				if (nBatchUpdateCounter == 10) {
					if (oPreparedStatement != null) {
						oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);
						// The batch is cleared after each flush so the same rows are not sent
						// again with the final call.
						oPreparedStatement.clearBatch();
					}
					nBatchUpdateCounter = 0;
				}
				++nBatchUpdateCounter;
			}
			
			// The remaining rows are executed even when the count is zero, and only then is the
			// commit made.
			if (oPreparedStatement != null)
				oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);
			
			oConnection.commit();
			oConnection.setAutoCommit(true);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
			
			bValid = true;
		}
		catch (Exception oException) {
			EsslLogger.WriteLog(
				"Essl.ServiceManagment>>ProcessAllDeviceInfo>>SQLException>>",
				oException);
			
			ConnectionRollBack(oException, oConnection, oError);
			
			return bValid;
		}
		finally {
			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
		return bValid;
	}

	/**
	 * This function will update device validation info
	 * @param strC6
	 * @param lDeviceId
	 * @param oError
	 * @return
	 */
	public boolean UpdateDeviceValidInfo(String strC6, long lDeviceId, EsslErrorObj oError)
	{
		boolean bValid = false;
		
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		
		try
		{
			// Changes only C6 for one device id. An id that matches no row still commits and
			// returns true.
			String sqlCommand =   " Update Devices "
									  + " Set C6 = ? "
									  + " Where DeviceId = ?";
			
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
			paramCollection.Add(new EsslDbParameter(1, strC6, GetSqlNStringParamCollection(Types.NVARCHAR)));
			// The id is bound as BIGINT because the parameter is a long.
			paramCollection.Add(new EsslDbParameter(2, lDeviceId, Types.BIGINT));

			oConnection = oDbHelper.GetSQLConnection();
			oConnection.setAutoCommit(false);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			// The update goes through ExecutePreparedUpdate with the collection built above.
			ExecutePreparedUpdate(oPreparedStatement,paramCollection);

			oConnection.commit();
			oConnection.setAutoCommit(true);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
			
			bValid = true;
		}
		catch (Exception oException) {
			EsslLogger.WriteLog(
				"Essl.ServiceManagment>>UpdateDeviceValidInfo>>SQLException>>",
				oException);
			
			// On failure the update is rolled back through the shared helper, which also records
			// the error.
			ConnectionRollBack(oException, oConnection, oError);
			
			return bValid;
		}
		finally {
			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
		return bValid;
	}


	/**
	 * Writes the transaction stamp for one device. Returns true only when the update committed; on
	 * any exception the work is rolled back, the error goes to oErrorObj and false is returned.
	 */
	public boolean UpdateDeviceStampInfo(String strTransactionStamp, 
    		long lDeviceId, EsslErrorObj oErrorObj){
    	
    	EsslDbHelper oDbHelper = null;
        Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;
    	boolean bValid;
        bValid = false;
        
        oDbHelper = GetDbHelper();
        String sqlCommand = "";
        
        try {
             
             sqlCommand = " Update Devices " +
         				  " Set TransactionStamp = ? " +
            			  " Where DeviceId = ?" ;
            
             EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
             // The stamp is stored as given, as NVARCHAR text.
             paramCollection.Add(new EsslDbParameter(1, strTransactionStamp, 
                    								 GetSqlNStringParamCollection(Types.NVARCHAR)));
             paramCollection.Add(new EsslDbParameter(2, lDeviceId, 
                    								 Types.BIGINT));

        	oConnection = oDbHelper.GetSQLConnection();
        	// Auto-commit is off so the update and the commit form one unit that
        	// ConnectionRollBack can undo.
        	oConnection.setAutoCommit(false);
            SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
            
         	oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
         	
         	// A device id that matches no row still commits and returns true.
         	ExecutePreparedUpdate(oPreparedStatement, paramCollection);
            
            oConnection.commit();
            // Auto-commit and isolation are restored only on success; the finally block closes the
            // connection either way.
            oConnection.setAutoCommit(true);
            SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
        	
	        bValid = true;
           
        } catch (Exception oException) {
        	
            EsslLogger.WriteLog("Essl.ServiceManagment>>UpdateDeviceStampInfo>>SQLException>>", oException);
            
            ConnectionRollBack(oException, oConnection, oErrorObj);
            
        } finally {
        	
        	CloseResultSet(oResultSet, oErrorObj);
            ClosePreparedStatement(oPreparedStatement, oErrorObj);
            CloseConnection(oConnection, oErrorObj);
            oDbHelper = null;
        }    
        
 		return bValid;
    }

    /**
     * Same pattern as UpdateDeviceStampInfo, writing OpStamp instead. Returns false after rolling
     * back on failure.
     */
    public boolean UpdateDeviceOPStampInfo(String strOPStamp, 
    		long lDeviceId, EsslErrorObj oErrorObj){
    	
    	EsslDbHelper oDbHelper = null;
        Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;
    	boolean bValid;
        bValid = false;
        
        oDbHelper = GetDbHelper();
        String sqlCommand = "";
        
        try {
             
             // Only OpStamp changes. TransactionStamp and C7 are left as they are.
             sqlCommand = " Update Devices " +
         				  " Set OpStamp = ? " +
            			  " Where DeviceId = ?" ;
            
             EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
             paramCollection.Add(new EsslDbParameter(1, strOPStamp, 
                    								 GetSqlNStringParamCollection(Types.NVARCHAR)));
             paramCollection.Add(new EsslDbParameter(2, lDeviceId, 
                    								 Types.BIGINT));

        	oConnection = oDbHelper.GetSQLConnection();
        	oConnection.setAutoCommit(false);
            SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
            
         	oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
         	
         	// A device id that matches no row still commits and returns true.
         	ExecutePreparedUpdate(oPreparedStatement, paramCollection);
            
            oConnection.commit();
            oConnection.setAutoCommit(true);
            SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
        	
	        bValid = true;
           
        } catch (Exception oException) {
        	
            EsslLogger.WriteLog("Essl.ServiceManagment>>UpdateDeviceOPStampInfo>>SQLException>>", oException);
            
            ConnectionRollBack(oException, oConnection, oErrorObj);
            
        } finally {
        	
        	CloseResultSet(oResultSet, oErrorObj);
            ClosePreparedStatement(oPreparedStatement, oErrorObj);
            CloseConnection(oConnection, oErrorObj);
            oDbHelper = null;
        }    
        
 		return bValid;
    }
    
    /**
     * Same pattern again, writing the picture stamp into column C7. Returns false after rolling
     * back on failure.
     */
    public boolean UpdateDevicePhotoStampInfo(String strPictureStamp, 
    		long lDeviceId, EsslErrorObj oErrorObj){
    	
    	EsslDbHelper oDbHelper = null;
        Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;
    	boolean bValid;
        bValid = false;
        
        oDbHelper = GetDbHelper();
        String sqlCommand = "";
        
        try {
             
             // The picture stamp lives in C7. SetDeviceTransactionInfoBySerialNumber reads it back
             // as the session's photo stamp.
             sqlCommand = " Update Devices " +
         				  " Set C7 = ? " +
            			  " Where DeviceId = ?" ;
            
             EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
             paramCollection.Add(new EsslDbParameter(1, strPictureStamp, 
                    								 GetSqlNStringParamCollection(Types.NVARCHAR)));
             paramCollection.Add(new EsslDbParameter(2, lDeviceId, 
                    								 Types.BIGINT));

        	oConnection = oDbHelper.GetSQLConnection();
        	oConnection.setAutoCommit(false);
            SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
            
         	oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
         	
         	ExecutePreparedUpdate(oPreparedStatement, paramCollection);
            
            oConnection.commit();
            oConnection.setAutoCommit(true);
            SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
        	
	        bValid = true;
           
        } catch (Exception oException) {
        	
            EsslLogger.WriteLog("Essl.ServiceManagment>>UpdateDevicePhotoStampInfo>>SQLException>>", oException);
            
            ConnectionRollBack(oException, oConnection, oErrorObj);
            
        } finally {
        	
        	CloseResultSet(oResultSet, oErrorObj);
            ClosePreparedStatement(oPreparedStatement, oErrorObj);
            CloseConnection(oConnection, oErrorObj);
            oDbHelper = null;
        }    
        
 		return bValid;
    }
    
    /**
     * Inserts one row into DeviceErrorMessages. Failures are rolled back and reported only through
     * oErrorObj, because the method returns nothing.
     */
    public void AddDeviceErrorMessage(String strSerialNumber, String strErrorMessage, 
    		String strLogStream, String strCreatedDate, EsslErrorObj oErrorObj){
    	
    	EsslDbHelper oDbHelper = null;		
    	Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;
        oDbHelper = GetDbHelper();
        String sqlCommand = "";
        
        try {
	    	EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
	    	
	    	paramCollection.Add(new EsslDbParameter(1, strSerialNumber,
	    			GetSqlNStringParamCollection(Types.NVARCHAR)));
	    	paramCollection.Add(new EsslDbParameter(2, strErrorMessage,
	    			GetSqlNStringParamCollection(Types.NVARCHAR)));
	    	paramCollection.Add(new EsslDbParameter(3, strLogStream,
	    			GetSqlNStringParamCollection(Types.NVARCHAR)));
	    	// strCreatedDate must match DATE_FORMAT_FULL. If parsing throws, nothing is inserted
	    	// and the exception reaches the rollback path.
	    	paramCollection.Add(new EsslDbParameter(4,
	    			new Timestamp(EsslDataFormat.GetDateTime(strCreatedDate,
							EPushServerConstants.DATE_FORMAT_FULL).getTime()),
					Types.TIMESTAMP));
	    		    	
    		sqlCommand = " Insert Into DeviceErrorMessages (SerialNumber, ErrorMessage, " +
    				"LogStream, CreatedDate) " +
    				" Values (?, ?, ?, ? )";
    		
    		// The connection comes from a second GetDbHelper call, while oDbHelper prepares the
    		// statement.
    		oConnection = GetDbHelper().GetSQLConnection();
	        // Isolation is not changed here, unlike the other writers in this class.
	        oConnection.setAutoCommit(false);
	        
	        oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
	        ExecutePreparedUpdate(oPreparedStatement, paramCollection);
	     					
	        oConnection.commit();
	        oConnection.setAutoCommit(true);
        	
        } catch (Exception oException) {
        	
        	// The exception is not written to the log by this method itself. Only the rollback
        	// helper receives it.
        	ConnectionRollBack(oException, oConnection, oErrorObj);
        	
        } finally {
        	
        	ClosePreparedStatement(oPreparedStatement, oErrorObj);
	        CloseConnection(oConnection, oErrorObj);
	        oDbHelper = null;
        }
        
    }
    
	/**
	 * Moves one batch of device logs in a single transaction. The logs are stored first,
	 * optionally copied to DeviceLogs_Processed, then deleted from DeviceLogs. Nothing runs when
	 * arrDeviceLogs is empty.
	 */
	public void ProcessDeviceLogs(int nStoreLogs, int nStoreLogType, LinkedList<DeviceLogs> arrMainDeviceLogs, 
    		LinkedList<DeviceLogs> arrDeviceLogs, List<String> arrDeviceLogIds, Queue<Device> oQueue_Device, 
    		String strLogImagePath, String strLogTempImagePath, EsslErrorObj oErrorObj) {
    	
		Connection oConnection = null; 
		EsslDbHelper oDbHelper = GetDbHelper();
    	
    	try {
			
    		// An empty batch opens no connection and leaves oErrorObj untouched.
    		if (arrDeviceLogs.size() > 0) {
				
    			// One connection carries the insert, the copy and the delete, so they share the
    			// transaction.
    			oConnection = GetDbHelper().GetSQLConnection();
				oConnection.setAutoCommit(false);
				SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
    			
    			// The info table is created only when the configured single-table value is 1.
    			if(EsslApplicationConfiguration.STORE_DEVICELOGS_IN_SINGLE_TABLE_STORE == EsslDataFormat.GetInteger(EsslApplicationConfiguration.
    					GetStoreDeviceLogsInSingleTableValue())) {
    				
    				CreateDeviceLogsInfoTable(oConnection, oErrorObj);
    			}
    			
    			// The month-table insert commits on this same connection after every 100 logs. If
    			// the copy or delete that follows fails, the rollback covers only the rows added
    			// since that last inner commit. Rows committed earlier stay in the month tables
    			// while DeviceLogs still holds them, and the presence check skips them on the next
    			// run.
    			AddDeviceLogsForWebMonthwiseFromDB(oConnection, oQueue_Device, 
            			arrMainDeviceLogs, arrDeviceLogs, strLogImagePath, strLogTempImagePath, oErrorObj);
    			

    			// The copy runs only when nStoreLogs is 1 and nStoreLogType is 1 or 3. It has to
    			// come before DeleteDeviceLogs because it selects the rows that the delete
    			// removes.
    			if(nStoreLogs == EsslApplicationConfiguration.STORE_PROCESSED_STAMP_LOGS_STORE && (nStoreLogType == EsslApplicationConfiguration.STORE_PROCESSED_STAMP_LOGS_TYPE_DB || nStoreLogType == EsslApplicationConfiguration.STORE_PROCESSED_STAMP_LOGS_TYPE_DB_AND_FILE)) {
    				
    				DeviceLogs_Processed(oConnection, arrDeviceLogIds, oErrorObj);
    			}
    			
    			// DeleteDeviceLogs removes the rows by id, and only after they were stored in the
    			// month tables.
    			DeleteDeviceLogs(oConnection, arrDeviceLogIds, oErrorObj);
	        	
	        	// One commit covers the insert, the copy and the delete, so a failure in any step
	        	// leaves DeviceLogs as it was.
	        	oConnection.commit();
	        	oConnection.setAutoCommit(true);
	        	SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
	    	}
		}
		catch(Exception oException) {
			
			EsslLogger.WriteLog("Essl.ServiceManagment>>ProcessDeviceLogs>>Error>>", oException);
			ConnectionRollBack(oException, oConnection, oErrorObj);
			
			// Primary key and unique constraint violations are both reported as "PRIMARY KEY", so
			// callers test for one string for either duplicate case.
			if (String.valueOf(oException.getMessage()).toUpperCase().contains("PRIMARY KEY")) {
				
				// The message becomes the bare text "PRIMARY KEY", and the original exception text
				// is not kept in oErrorObj.
				oErrorObj.SetMessage("PRIMARY KEY");
				
			} else if (String.valueOf(oException.getMessage()).toUpperCase().contains("UNIQUE CONSTRAINT")) {
				
				oErrorObj.SetMessage("PRIMARY KEY");
			} else {
				
				// Other errors keep the exception message behind the prefix "ProcessDeviceLogs: ".
				oErrorObj.SetMessage("ProcessDeviceLogs: " + oException.getMessage());
			}			
		}
		finally {
			
			// The connection is closed on every path, including after a rollback.
			CloseConnection(oConnection, oErrorObj);
            oDbHelper = null;
		}
		
	} 
    
	/**
	 * Opens its own connection and fills arrLogObject through the private overload. Exceptions are
	 * rethrown after the connection check, not swallowed.
	 */
	public boolean GetDeviceLogs(Object[][] arrLogObject, long lRecordsForProcessing, int nThreadCount, 
    		EsslErrorObj oErrorObj) throws Exception {
    	
        EsslDbHelper oDbHelper = GetDbHelper();
        boolean bValid = false;
        Connection oConnection = null;
        
        try {
        	
        	// The connection is taken from a fresh GetDbHelper call, not from the oDbHelper above.
        	oConnection = GetDbHelper().GetSQLConnection();
        	oConnection.setAutoCommit(false);
        	SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
        	
			// The rows are read under read-uncommitted isolation, so logs still being inserted by
			// other transactions can be picked up.
			bValid = GetDeviceLogs(oConnection, arrLogObject, lRecordsForProcessing, nThreadCount, oErrorObj);
		
			oConnection.commit();
        	oConnection.setAutoCommit(true);
        	SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
			
		} catch (Exception oException) {
			
			// The exception goes to CheckDBConnectionValid before it is rethrown. Commit and the
			// restore of auto-commit run only on success.
			CheckDBConnectionValid(oException);
			bValid = false;
			throw oException;
			
		} finally {
			
			CloseConnection(oConnection, oErrorObj);
            oDbHelper = null;
		}
		
		return bValid;
    }
	
    /**
     * Reads up to lTop rows from DeviceLogs, newest DeviceLogId first, and splits them into
     * per-thread slots. Slot [n][0] holds the id strings and [n][1] holds the DeviceLogs objects.
     * Returns true when at least one row was read.
     */
    private boolean GetDeviceLogs(Connection oConnection, Object[][] arrLogObject, 
    		long lRecordsForProcessing, int nThreadCount, 
    		EsslErrorObj oErrorObj) throws Exception {
    	
        EsslDbHelper oDbHelper = GetDbHelper();
        boolean bValid = false;
        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;
        String sqlCommand = "";
        long lDataCounter;
        int nThreadCounter;
        List<String> arrDeviceLogIds_Local;
        LinkedList<DeviceLogs> arrDeviceLogs_Local; 

        try {

            EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
			// Defaults to 1000 rows when lRecordsForProcessing is zero or negative.
			long lTop = 1000;
			
			// Any positive value replaces the default, with no upper limit.
			if (lRecordsForProcessing > 0) {
				
				lTop = lRecordsForProcessing;
			}

	        String strTopFilter = "";
        	String strSQLEmployeeFilter = "";

            String strSearchFilter = "";
            
            // strSearchFilter is the empty string here, so the else branch runs and only the
            // row-count filter is applied.
            if(strSearchFilter != null) {
            	
            	if (!strSearchFilter.trim().equals("")) {
                    
                    strSQLEmployeeFilter = " Where NOT EXISTS " +
                    		" ( " +
                    		" Select DeviceLogsInner.DeviceLogId " +
                    		" From DeviceLogs As DeviceLogsInner  " + 
                    		GetSqlReplacementNamesForFunction("WITH (NOLOCK)") +
                    		" Where DeviceLogs.DeviceLogId = DeviceLogsInner.DeviceLogId " +
                    		" And " +
                            " DeviceLogsInner.DeviceLogId In (" + strSearchFilter + ")" + 
                            " ) ";
                    
                    strTopFilter = GetSqlReplacementNamesForFunction(" Where ROWNUM <= " + lTop);
                    
                } else {
                	
                    strTopFilter = GetSqlReplacementNamesForFunction(" Where ROWNUM <= " + lTop);
                }
            }  
            

            // TOP, LIMIT, ROWNUM, WITH (NOLOCK) and AS pass through
            // GetSqlReplacementNamesForFunction, so that one statement text can serve different
            // database dialects.
            sqlCommand = " Select * From " +
            			 " ( " +
            				 " Select " + GetSqlReplacementNamesForFunction("TOP " + lTop) + " * " +         				 
            				 " From DeviceLogs " +
	            			 " " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)")  + strSQLEmployeeFilter +
	            			 " Order By DeviceLogId Desc " +
	            			 GetSqlReplacementNamesForFunction("LIMIT " + lTop) +
	    				 " ) " + GetSqlReplacementNamesForFunction("AS")+ " DeviceLogsInfo " + strTopFilter;
            		 
                 
            // No parameters are bound, since the row count is written into the SQL text.
            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
            oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
			
            if (oResultSet != null) {
    			
                DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
                oResultSet.beforeFirst();
                
                // nThreadCount must be positive. The quota in the loop divides lTop by it, and a
                // zero divisor throws ArithmeticException from the long division before any slot
                // is filled.
                lDataCounter = 0;
                nThreadCounter = 0;
                
                arrDeviceLogIds_Local = new ArrayList<String>();
                arrDeviceLogs_Local = new LinkedList<DeviceLogs>();
                
                while(oResultSet.next()) {
                	
                    bValid = true;
                    DeviceLogs oDeviceLogs = new DeviceLogs();
                    // The id is read as a long, so ids beyond the int range survive into the
                    // string list.
                    oDeviceLogs.SetDeviceLogId(oResultSet.getLong("DeviceLogId"));
                    // The download date is kept as text in DATE_FORMAT_FULL, and
                    // SetPreparedStatement_ForDeviceLog later parses it back with the same format.
                    oDeviceLogs.SetDownloadDate(oDateFormat.format(
								new Date(oResultSet.getTimestamp("DownloadDate").getTime())));
                    oDeviceLogs.SetDeviceId(oResultSet.getInt("DeviceId"));
                    
                    
                    oDeviceLogs.SetDeviceEmpCode(GetSqlNString(oResultSet, "UserId"));
                    // LogDate must be non-null, since getTime is called directly.
                    oDeviceLogs.SetLogDate(new Date(oResultSet.getTimestamp("LogDate").getTime()));
                    
                    // The string form is built with the same pattern that IsDeviceLogPresent later
                    // parses.
                    oDeviceLogs.SetLogDateInString(oDateFormat.format(oDeviceLogs.GetLogDate()));
                                                   
                    oDeviceLogs.SetDeviceDirection(GetSqlNString(oResultSet, "Direction"));
                    // AttDirection is read into the object but is not among the columns the
                    // month-table insert writes.
                    oDeviceLogs.SetAttDirection(GetSqlNString(oResultSet, "AttDirection"));
                    
                    oDeviceLogs.SetC1(GetSqlNString(oResultSet, "C1"));
                    oDeviceLogs.SetC2(GetSqlNString(oResultSet, "C2"));
                    oDeviceLogs.SetC3(GetSqlNString(oResultSet, "C3"));
                    oDeviceLogs.SetC4(GetSqlNString(oResultSet, "C4"));
                    oDeviceLogs.SetC5(GetSqlNString(oResultSet, "C5"));
                    oDeviceLogs.SetC6(GetSqlNString(oResultSet, "C6"));
                    oDeviceLogs.SetC7(GetSqlNString(oResultSet, "C7"));
                    oDeviceLogs.SetWorkCode(GetSqlNString(oResultSet, "WorkCode"));
                    
                    // Ids are kept as strings because they are later joined into IN lists.
                    arrDeviceLogIds_Local.add(oDeviceLogs.GetDeviceLogId() + "");
                    arrDeviceLogs_Local.add(oDeviceLogs);
                    
                    // Hand the collected batch to the next thread slot once it is full
                    if (lDataCounter >= (lTop/nThreadCount)) {
                    	
                    	// The check runs before the counter is raised. With a quota q = lTop /
                    	// nThreadCount, the first slot takes q + 1 rows and each later slot takes
                    	// q rows. For lTop 1000 and four threads q is 250: slots 0 to 2 hold 251,
                    	// 250 and 250 rows, and the last 249 go to slot 3 after the loop. For lTop
                    	// 10 and three threads the slots hold 4, 3 and 3 rows and slot 3 gets an
                    	// empty list, so arrLogObject needs a row at that index.
                    	arrLogObject[nThreadCounter][0] = arrDeviceLogIds_Local;	
                    	arrLogObject[nThreadCounter][1] = arrDeviceLogs_Local;
                    	
                    	arrDeviceLogs_Local = new LinkedList<DeviceLogs>();
                        arrDeviceLogIds_Local = new ArrayList<String>();
                        
                        // Reset to 0 and then raised to 1 below, so the first row of the new batch
                        // is counted.
                        lDataCounter = 0;
                        
                        nThreadCounter++;
                    }
                    
                    // The counter rises after the slot check, which is why the first slot gets one
                    // row more than the others.
                    lDataCounter++;
                }
                
            	// Stores the remainder batch. It can be an empty list when the last row filled a
            	// slot exactly, and it is also written when no rows were read.
            	arrLogObject[nThreadCounter][0] = arrDeviceLogIds_Local;	
            	arrLogObject[nThreadCounter][1] = arrDeviceLogs_Local;
            	
            }

        } catch (Exception oException) {
        	
        	CheckDBConnectionValid(oException);
        	EsslLogger.WriteLog("Essl.ServiceManagement>>GetDeviceLogs>>"
                    + "Logs>>" + sqlCommand, oException);
        	
        	bValid = false;
            throw oException;
            
        } finally {
        	
        	CloseResultSet(oResultSet, oErrorObj);
            ClosePreparedStatement(oPreparedStatement, oErrorObj);
            oDbHelper = null;
        }
        
    	return bValid;
    }
    
    /**
     * Copies the given DeviceLogs rows into DeviceLogs_Processed on the caller's connection. The
     * caller owns commit and rollback. A null or empty id list does nothing.
     */
    public void DeviceLogs_Processed(Connection oConnection, 
    		List<String> arrDeviceLogIds, EsslErrorObj oErrorObj) throws Exception {
    	
        EsslDbHelper oDbHelper = GetDbHelper();
        PreparedStatement oPreparedStatement = null;
        String sqlCommand = "";
        
        try {
        	
        	if(arrDeviceLogIds != null && arrDeviceLogIds.size() > 0) {
        		
        		// Each entry of dataList is pasted into an IN clause, so it must be a
        		// comma-separated list of numeric ids.
        		List<String> dataList = GetInfoListForOracle(arrDeviceLogIds) ;
        		
	        	// One INSERT ... SELECT runs for each entry, all on the caller's connection.
	        	int nLength = dataList.size();  
	            for (int nIndex = 0; nIndex < nLength; nIndex++) {
	            	
                // WorkCode, C1 and C4 to C7 are copied. C2, C3 and AttDirection are left out.
                sqlCommand = " Insert Into DeviceLogs_Processed (DeviceId, LogDate, UserId, Direction, DownloadDate, " +
        				"WorkCode, C1, C4, C5, C6, C7) " +
	                	" Select DeviceId, LogDate, UserId, Direction, DownloadDate, " +
	                	"WorkCode, C1, C4, C5, C6, C7 " +
        				" From DeviceLogs  " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)") +     				
        				" Where DeviceLogId In (" + dataList.get(nIndex) + ")" ;
                
                ClosePreparedStatement(oPreparedStatement, oErrorObj);
                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                // A null parameter collection is passed, since the ids are written into the SQL
                // text.
                ExecutePreparedUpdate(oPreparedStatement, null);
	        	}
        	}
            
        } catch (Exception oException) {
        	
            EsslLogger.WriteLog("Essl.ServiceManagement>>DeviceLogs_Processed>>"
                    + "Logs>>" + sqlCommand, oException);
            throw oException;
        	
        } finally {
        	
            ClosePreparedStatement(oPreparedStatement, oErrorObj);
            oDbHelper = null;
        }
    }
    
    /**
     * Deletes the given rows from DeviceLogs on the caller's connection, in the same transaction
     * as the copy. A null or empty id list does nothing.
     */
    public void DeleteDeviceLogs(Connection oConnection, 
    		List<String> arrDeviceLogIds, EsslErrorObj oErrorObj) throws Exception {
    	
        EsslDbHelper oDbHelper = GetDbHelper();
        PreparedStatement oPreparedStatement = null;
        String sqlCommand = "";
        
        try {
        	
        	if(arrDeviceLogIds != null && arrDeviceLogIds.size() > 0) {

        		// The ids are grouped with the same helper as the copy, so both statements cover
        		// the same rows.
        		List<String> dataList = GetInfoListForOracle(arrDeviceLogIds) ;
        		
	        	int nLength = dataList.size();  
	            for (int nIndex = 0; nIndex < nLength; nIndex++) {
                
                	// The delete runs without a NOLOCK hint and takes normal locks on the caller's
                	// connection.
                	sqlCommand = " Delete From DeviceLogs  " +
        					 " Where DeviceLogId In (" + dataList.get(nIndex) + ")" ;
                	
                	ClosePreparedStatement(oPreparedStatement, oErrorObj);
                	oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                	ExecutePreparedUpdate(oPreparedStatement, null);
	        	}
        	}
            
        } catch (Exception oException) {
        	
            EsslLogger.WriteLog("Essl.ServiceManagement>>DeleteDeviceLogs>>"
                    + "Logs>>" + sqlCommand, oException);
            throw oException;
        	
        } finally {
        	
            ClosePreparedStatement(oPreparedStatement, oErrorObj);
            oDbHelper = null;
        }
    }
   
    /**
     * Finds a device by serial number, ignoring case, in the in-memory queue first. Only when that
     * fails does it look in the database.
     */
    private Device GetDeviceBySerialNumber(Queue<Device> oQueue_Device, String strSerialNumber) {
    	
    	Device oDevice = null;
    	
    	// The queue is walked with its iterator. Devices added by another thread during the walk
    	// are not guarded against here.
    	for (Iterator<Device> oIterator = oQueue_Device.iterator(); oIterator.hasNext();) {
    		
    		oDevice = oIterator.next();
    		
    		// Null entries in the queue are skipped.
    		if(oDevice == null) {
    			
    			continue;
    		}
		    	
    		// Queued devices must have a non-null serial number, since equalsIgnoreCase is called
    		// on it.
    		if (oDevice.GetSerialNumber().equalsIgnoreCase(strSerialNumber)) {
		    		
    			break;
		    			
		     } else {
		    		
		    	 // Cleared on each miss so that oDevice is null after the loop unless a match
		    	 // caused the break.
		    	 oDevice = null;
		    }
	    }
    	
    	// Not in the queue: fall back to the database
    	if(oDevice == null) {
    		// The lookup errors go into a throwaway EsslErrorObj, so they are not reported to the
    		// caller. A failed lookup may return null.
    		oDevice = GetDeviceInfoBySerialNumber(strSerialNumber, new EsslErrorObj());
    	}
    	
    	return oDevice;
    }
    

    /**
     * Saves arrDeviceLogs into month tables named DeviceLogs_<month>_<year>, and optionally into
     * DeviceLogsInfo and a client table, skipping duplicates. Logs are expected in date order,
     * since a statement is only re-prepared when the month or year changes. Errors are logged and
     * rethrown. The statements are closed on every path.
     */
    private void AddDeviceLogsForWebMonthwiseFromDB(Connection oConnection,
            Queue<Device> oQueue_Device,
            LinkedList<DeviceLogs> arrMainDeviceLogs,
            LinkedList<DeviceLogs> arrDeviceLogs,
            String strLogImagePath,
            String strLogTempImagePath,
            EsslErrorObj oErrorObj)  throws Exception {

        //Execution Flow
        //1. For each log, save it in the table of its month (DeviceLogs_<month>_<year>)
        //2. Every 100 logs, execute the pending batches and commit the data
        //3. When the device employee code changes, make sure the employee exists
        //4. If the employee could not be created, stop saving logs
        EsslDbHelper oDbHelper = GetDbHelper();
        DeviceLogs oDeviceLogs = null;

        HashMap oHashMap_Emp = new HashMap();
        // A value of 1 in the configuration enables the extra copy into DeviceLogsInfo.
        boolean processDeviceLogAllInfo = (EsslApplicationConfiguration.STORE_DEVICELOGS_IN_SINGLE_TABLE_STORE == EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceLogsInSingleTableValue()));
        // A value of 1 enables the client table copy, provided a ClientInfoBL exists for the
        // configured client id.
        boolean processClientTableInfo = (EsslApplicationConfiguration.PUSH_TO_CLIENT_TABLE_YES == EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetPushToClientTableValue()));
        ClientInfoBL clientInfoBL = null;
        if(processClientTableInfo) {
            // Only the client id from the configuration is used to pick the handler.
            clientInfoBL = GetClientInfoBL(EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetClientId()));
        }
        // Client ids without an implementation give null, which silently turns the client table
        // copy off.
        if(clientInfoBL == null) {
            processClientTableInfo = false;
        }
        PreparedStatement oPreparedStatement_AllLog = null;
        PreparedStatement oPreparedStatement_Log = null;
        PreparedStatement oPreparedStatement_ClientTable = null;
        try {
            // Create the hashmap for checking the duplicates of device logs...
            HashMap oHashMap_DeviceLog = new HashMap();

            int nCurMonth = 0;
            int nCurYear = 0;
            String strRTableName = "";
            String strTableName = "";

            String strDeviceEmpCode = "";
            String sqlCommand_Log = "";
            String sqlCommand_AllLog = "";

            // DeviceLogsInfo is a fixed table name and is not split by month.
            String strAllTableName = "DeviceLogsInfo";

            if(processDeviceLogAllInfo) {
                sqlCommand_AllLog = " Insert into " + strAllTableName + " " +
                        " ( " +
                        " DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7 " +
                        " ) " +
                        " Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                // The DeviceLogsInfo statement is prepared once and reused for every log in this
                // call.
                oPreparedStatement_AllLog = oDbHelper.GetPreparedStatement(oConnection, sqlCommand_AllLog);
            }

            if(processClientTableInfo) {
                // The client handler supplies its own INSERT text, and its batch is run through
                // the same helper.
                oPreparedStatement_ClientTable = oDbHelper.GetPreparedStatement(oConnection, clientInfoBL.GetInsertSQLCommand());
                // If the client insert SQL cannot be prepared, the client copy is disabled instead
                // of failing the whole save.
                if(oPreparedStatement_ClientTable == null) {
                    processClientTableInfo = false;
                }
            }

            ListIterator<DeviceLogs> oListIterator = arrDeviceLogs.listIterator();

            int nBatchUpdateCounter = 0;
            // Logs are handled in list order. A list that jumps between months re-prepares the
            // month statement at every jump.
            while(oListIterator.hasNext()) {
                oDeviceLogs = oListIterator.next();

                //Reuse the current month table while the log stays in the same month,
                //otherwise switch to the table of the log's month
                Date oDate = oDeviceLogs.GetLogDate();
                Calendar oCalendar = Calendar.getInstance();
                oCalendar.setTime(oDate);

                int nMonth = 0;
                int nYear = 0;

                // Calendar.MONTH is zero-based, so the +1 gives 1..12; a log with MONTH 2 goes to
                // table "DeviceLogs_3_<year>", with no zero padding. Since nCurMonth starts at 0,
                // the first log always enters this branch.
                if(nCurMonth != oCalendar.get(Calendar.MONTH) + 1
                        || nCurYear != oCalendar.get(Calendar.YEAR)) {
                    nMonth = oCalendar.get(Calendar.MONTH) + 1;
                    nYear = oCalendar.get(Calendar.YEAR);
                    // Month 3 of year 2024 gives the table name "DeviceLogs_3_2024", with no zero
                    // padding.
                    strRTableName = nMonth + "_" + nYear;
                    strRTableName = "DeviceLogs_" + strRTableName;
                    // An empty strTableName means this is the first log, so there are no pending
                    // batches to flush yet.
                    if(!strTableName.equals("")) {
                        if(!strTableName.equals(strRTableName)) {

                            // When the single-table-only setting is non-zero, monthly statements
                            // are never prepared, so oPreparedStatement_Log stays null.
                            if(EsslApplicationConfiguration.STORE_DEVICELOGS_IN_SINGLE_TABLE_ONLY_NO == EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceLogsInSingleTableOnlyValue())) {
                                // Pending rows were bound to the previous month's statement, so
                                // they must be executed before that statement is replaced by the
                                // new table's statement.
                                oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_Log);
                            }
                            if(processDeviceLogAllInfo) {
                                // The pending DeviceLogsInfo rows are flushed at a month change
                                // too, although that table name does not change.
                                oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_AllLog);
                                oPreparedStatement_AllLog.clearBatch();
                            }
                            if(processClientTableInfo) {
                                oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_ClientTable);
                                oPreparedStatement_ClientTable.clearBatch();
                            }

                            // The new table name takes effect before the new statement is prepared
                            // below.
                            strTableName = strRTableName;

                            sqlCommand_Log = " Insert into " + strTableName + " " +
                                    " ( " +
                                    " DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7 " +
                                    " ) " +
                                    " Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

                            if(EsslApplicationConfiguration.STORE_DEVICELOGS_IN_SINGLE_TABLE_ONLY_NO == EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceLogsInSingleTableOnlyValue())) {
                                // The old month statement is closed only after its batch was
                                // executed above.
                                ClosePreparedStatement(oPreparedStatement_Log, oErrorObj);
                                oPreparedStatement_Log = oDbHelper.GetPreparedStatement(oConnection,
                                                                                            sqlCommand_Log);
                                oPreparedStatement_Log.clearBatch();
                            }
                        }
                    }
                    else {
                        // The first log prepares the first month statement with nothing to flush.
                        strTableName = strRTableName;
                        sqlCommand_Log = " Insert into " + strTableName + " " +
                                " ( " +
                                " DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7 " +
                                " ) " +
                                " Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                        if(EsslApplicationConfiguration.STORE_DEVICELOGS_IN_SINGLE_TABLE_ONLY_NO == EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceLogsInSingleTableOnlyValue())) {
                            oPreparedStatement_Log = oDbHelper.GetPreparedStatement(oConnection,
                                                                                     sqlCommand_Log);
                            oPreparedStatement_Log.clearBatch();
                        }
                    }
                    // A failure to check or create the month table is only logged here; the loop
                    // carries on and inserts into that table name anyway.
                    try {
                        // CreateDeviceLogTable works on its own connection and commits at once, so
                        // a table created here stays even if the caller's transaction on
                        // oConnection is rolled back later.
                        if(EsslApplicationConfiguration.STORE_DEVICELOGS_IN_SINGLE_TABLE_ONLY_NO == EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceLogsInSingleTableOnlyValue())) {
                            if(CheckDeviceLogTableExits(oConnection, strTableName) == false) {
                                if(false == CreateDeviceLogTable(strTableName, oErrorObj)) {
                                    throw new Exception("Database Table Could Not Be Created");
                                }
                            }
                        }
                    }
                    catch(Exception oException) {
                        // Only the exception is logged. oErrorObj is left untouched, and the loop
                        // goes on with this table name.
                        EsslLogger.WriteLog("Essl.ServiceManagement"
                                + ">>AddDeviceLogsForWebMonthwiseFromDB>>Table Creation>>",
                                            oException);
                    }
                }

                // The current month and year are updated on every log, whether or not the table
                // changed.
                nCurMonth = oCalendar.get(Calendar.MONTH) + 1;
                nCurYear = oCalendar.get(Calendar.YEAR);

                // A log is skipped if it is already in the month table, already queued in this
                // call (keyed by toString), or already in arrMainDeviceLogs. DeviceLogsInfo gets
                // its own presence check below.
                if((IsDeviceLogPresent(oDeviceLogs, strTableName, oErrorObj)) == false) {
                    // The in-memory key is the log's toString, so two logs count as the same here
                    // exactly when their text forms match.
                    if(oHashMap_DeviceLog.containsKey(oDeviceLogs.toString()) == false) {
                        if(arrMainDeviceLogs.contains(oDeviceLogs) == false) {
                            if(EsslApplicationConfiguration.STORE_DEVICELOGS_IN_SINGLE_TABLE_ONLY_NO == EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceLogsInSingleTableOnlyValue())) {
                                // When only the single table is used, the month statement is never
                                // bound and the month presence check above still decides whether
                                // the log is new.
                                SetPreparedStatement_ForDeviceLog(oPreparedStatement_Log, oDeviceLogs);
                            }
                            // The photo copy runs only for logs that are new in this call. A
                            // duplicate line therefore never triggers a second image copy, and the
                            // copy happens before any batch is executed.
                            ProcessDevicePhotoStampImageForDeviceLog(oDeviceLogs, strLogImagePath, strLogTempImagePath);
                            if(processDeviceLogAllInfo) {
                                // This check sits inside the month-table check. A log already in
                                // the month table is never looked up or added here. A log new to
                                // the month table is still left out when DeviceLogsInfo already
                                // has it.
                                if((IsDeviceLogPresent(oDeviceLogs, strAllTableName, oErrorObj)) == false) {
                                    SetPreparedStatement_ForDeviceLog(oPreparedStatement_AllLog, oDeviceLogs);
                                }
                            }

                            if(processClientTableInfo) {
                                // The client table batch is executed after every single log, so
                                // rows for it never wait for the 100-log flush.
                                clientInfoBL.ProcessClientTableRequest(oConnection, oPreparedStatement_ClientTable, oDeviceLogs, oErrorObj);
                                // Each client row is executed at once on the caller's connection,
                                // not held for the 100-log flush.
                                oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_ClientTable);
                                oPreparedStatement_ClientTable.clearBatch();
                            }

                            // A log is remembered only after it was queued, so a repeat later in
                            // the list is skipped by the check above.
                            oHashMap_DeviceLog.put(oDeviceLogs.toString(), oDeviceLogs);
                        }
                    }
                }

                boolean bCheckEmployeeCreation = false;
                // The previous code is compared with plain equals, so codes that differ only in
                // case trigger a new employee check.
                String strRDeviceEmpCode = oDeviceLogs.GetDeviceEmpCode();
                // Employee creation is checked only when the employee code differs from the
                // previous log's code. Logs grouped by employee therefore trigger one check per
                // group.
                if(strDeviceEmpCode.equals("")) {
                    strDeviceEmpCode = strRDeviceEmpCode;
                    bCheckEmployeeCreation = true;
                }
                else {
                    if(strDeviceEmpCode.equals(strRDeviceEmpCode) == false) {
                        strDeviceEmpCode = strRDeviceEmpCode;
                        bCheckEmployeeCreation = true;
                    }
                }
                if(bCheckEmployeeCreation == true) {
                    //Check Employee Creation when the device employee code changes
                    Employee oEmployee = new Employee();
                    // CreateEmployee rethrows database errors. Such a failure leaves this method
                    // through the catch block and skips the final flush. Only a false return takes
                    // the break below, and that path still executes the pending batches.
                    boolean bEmployeeCreated = CreateEmployee(oConnection, oDeviceLogs, oEmployee, oErrorObj);
                    if(bEmployeeCreated == false) {
                        // Stopping here skips the rest of the logs, but batches already queued are
                        // still executed after the loop.
                        break;
                    }
                }
                // The counter is tested before it is incremented, so the first commit happens
                // after 101 logs and later ones every 100 logs (reset to 0, then ++ makes 1).
                if(nBatchUpdateCounter == 100) {
                    if(EsslApplicationConfiguration.STORE_DEVICELOGS_IN_SINGLE_TABLE_ONLY_NO == EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceLogsInSingleTableOnlyValue())) {
                        if(oPreparedStatement_Log != null) {
                            // The flush runs only for the month statement that is currently open.
                            oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_Log);
                            oPreparedStatement_Log.clearBatch();
                        }
                    }

                    if(processDeviceLogAllInfo) {
                        if(oPreparedStatement_AllLog != null) {
                            oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_AllLog);
                            oPreparedStatement_AllLog.clearBatch();
                        }
                    }

                    if(processClientTableInfo) {
                        if(oPreparedStatement_ClientTable != null) {
                            oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_ClientTable);
                            oPreparedStatement_ClientTable.clearBatch();
                        }
                    }

                    // This is the only commit in the method; the batches executed after the loop
                    // are left for the caller's connection to commit.
                    oConnection.commit();
                    nBatchUpdateCounter = 0;
                }

                nBatchUpdateCounter++;
            }

            // Flushes whatever is left from the last partial group of logs, including after an
            // early break.
            if(EsslApplicationConfiguration.STORE_DEVICELOGS_IN_SINGLE_TABLE_ONLY_NO == EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceLogsInSingleTableOnlyValue())) {
                if(oPreparedStatement_Log != null) {
                    // The last partial batch is not cleared after execution. The finally block
                    // closes the statement anyway.
                    oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_Log);
                }
            }

            if(processDeviceLogAllInfo) {
                if(oPreparedStatement_AllLog != null) {
                    oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_AllLog);
                }
            }

            if(processClientTableInfo) {
                if(oPreparedStatement_ClientTable != null) {
                    oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_ClientTable);
                }
            }
        }
        catch(Exception oException) {
            EsslLogger.WriteLog("Essl.ServiceManagement"
                    + ">>AddDeviceLogsForWebMonthwiseFromDB>>Error>>", oException);
            // Rethrown after logging so the caller can react to the failed save.
            throw oException;
        }
        finally
        {
            // The month statement is closed whenever it exists. The other two are closed only when
            // their feature flag is still on.
            if(null != oPreparedStatement_Log) {
                ClosePreparedStatement(oPreparedStatement_Log, oErrorObj);
            }

            if(processDeviceLogAllInfo) {
                ClosePreparedStatement(oPreparedStatement_AllLog, oErrorObj);
            }

            if(processClientTableInfo) {
                ClosePreparedStatement(oPreparedStatement_ClientTable, oErrorObj);
            }

            oDeviceLogs = null;
            oHashMap_Emp = null;
            oDbHelper = null;
        }
    }

    /**
     * Only ClientInfoBL.ClientId_MWS maps to an implementation; every other id returns null.
     */
    private ClientInfoBL GetClientInfoBL(int clientId) {
        ClientInfoBL clientInfoBL = null;
        if(clientId == ClientInfoBL.ClientId_MWS) {
            // The client handler gets the base class connection from GetDBConnection, not the
            // connection used for the log inserts.
            clientInfoBL = new MWSInfoBL(GetDBConnection());
        }
        return clientInfoBL;
    }

    /**
     * Binds one log to the 11 placeholders in the column order DeviceId, LogDate, UserId,
     * Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7 and queues it with addBatch. Nothing
     * is executed until the caller flushes the batch.
     */
    private void SetPreparedStatement_ForDeviceLog(PreparedStatement preparedStatement,
                                                    DeviceLogs deviceLogs) throws Exception {
        preparedStatement.setInt(1, deviceLogs.GetDeviceId());
        preparedStatement.setTimestamp(2, new Timestamp(deviceLogs.GetLogDate().getTime()));
        SetSqlNString(preparedStatement, 3, deviceLogs.GetDeviceEmpCode());
        SetSqlNString(preparedStatement, 4, deviceLogs.GetDeviceDirection());
        // The download date is held as text and is parsed with DATE_FORMAT_FULL before it is
        // stored as a timestamp.
        preparedStatement.setTimestamp(5, new Timestamp(EsslDataFormat.GetDateTime(
            deviceLogs.GetDownloadDate(),
            EPushServerConstants.DATE_FORMAT_FULL).getTime()));
        SetSqlNString(preparedStatement, 6, deviceLogs.GetWorkCode());
        SetSqlNString(preparedStatement, 7, deviceLogs.GetC1());
        SetSqlNString(preparedStatement, 8, deviceLogs.GetC4());
        SetSqlNString(preparedStatement, 9, deviceLogs.GetC5());
        SetSqlNString(preparedStatement, 10, deviceLogs.GetC6());
        SetSqlNString(preparedStatement, 11, deviceLogs.GetC7());

        preparedStatement.addBatch();
    }

    /**
     * Ensures DeviceLogsInfo exists. A failure is only logged and is not thrown to the caller.
     */
    private void CreateDeviceLogsInfoTable(Connection oConnection, EsslErrorObj oErrorObj) throws Exception {
        String strTableName = "DeviceLogsInfo";
        try {
            // The existence check runs on the caller's connection, while CreateDeviceLogInfoTable
            // opens and commits its own.
            if(CheckDeviceLogTableExits(oConnection, strTableName) == false) {
                if(false == CreateDeviceLogInfoTable(strTableName, oErrorObj)) {
                    throw new Exception("Database Table Could Not Be Created");
                }
            }
        }
        catch(Exception oException) {
            EsslLogger.WriteLog("Essl.ServiceManagement"
                    + ">>CreateDeviceLogsInfoTable>>Table Creation>>",
                                oException);
        }
    }

/****************************************************************************
Function:           AddDeviceLogsForWebMonthwise(ProcessDeviceStampInfo[])
Description:        This function is used to add Device Logs 
****************************************************************************/
	public void AddDeviceLogsForWebMonthwise(ProcessDeviceStampInfo[] arrProcessDeviceStampInfo, 
			EsslErrorObj oErrorObj) {
		// Parses the attendance lines of every stamp into month tables inside one transaction.
		// Unlike AddDeviceLogs, each line needs four fields, the device must be known with a
		// positive id, and duplicates are skipped. Any exception rolls back the inserts of every
		// stamp in the array.
		EsslDbHelper oDbHelper = GetDbHelper();
		DeviceLogs oDeviceLogs = null;
		String strFileName = "";
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;
		PreparedStatement oPreparedStatement_Log = null;

		try {
			// The set relies on DeviceLogs equality and hashing to spot repeats within this call.
			HashSet<DeviceLogs> oHashSet = new HashSet<DeviceLogs>();
			int nCurMonth = 0;
			int nCurYear = 0;
			
			String strAttState = "";
			String strVerifyMode = "";
			String strPunchDirection = "";
			String strTableName = "";		    				
			String strDeviceEmpCode = "";
			String sqlCommand_Log = "";

			Device oDevice = null;
			// This connection carries the device lookups, the month-table checks and all inserts.
			// The duplicate checks and employee creation use their own connections.
			oConnection = oDbHelper.GetSQLConnection();

			// All inserts from every stamp share one transaction. They are committed together at
			// the end or rolled back together on any exception.
			oConnection.setAutoCommit(false);
			
			for (int nIndex = 0; nIndex < arrProcessDeviceStampInfo.length; nIndex++) {
				ProcessDeviceStampInfo oProcessDeviceStampInfo = arrProcessDeviceStampInfo[nIndex];
				oProcessDeviceStampInfo.SetProcessed(false);
				strFileName = oProcessDeviceStampInfo.GetFileName();

				// The device is looked up again only when the serial number changes between
				// consecutive stamps. Input grouped by device therefore needs fewer queries.
				if (oDevice == null || !oDevice.GetSerialNumber().equalsIgnoreCase(oProcessDeviceStampInfo.GetDeviceSerialNumber())) {
					// The lookup runs on this connection and reports into the stamp's own error
					// object.
					oDevice = GetDeviceInfoBySerialNumber(oConnection, 
							oProcessDeviceStampInfo.GetDeviceSerialNumber(), 
							oProcessDeviceStampInfo.GetError());
				}
				if (oDevice != null ) {
				 // Stamps whose device is unknown or has no positive id stay marked as not
				 // processed, and none of their lines are inserted.
				 if (oDevice.GetDeviceId() > 0) {
					String strDeviceDirection = oDevice.GetDeviceDirection();
					oProcessDeviceStampInfo.SetDeviceId(oDevice.GetDeviceId());
					// A stamp's lines are consumed from its tokenizer, so the stamp cannot be
					// parsed a second time.
					StringTokenizer arrLogData = oProcessDeviceStampInfo.GetLogData();
					while (arrLogData.hasMoreTokens()) {
						String strNextToken = arrLogData.nextElement().toString();
						 if (strNextToken != null) {
					    	strNextToken = strNextToken.replaceAll("\t","\t").trim(); 
					    } else {
					    	strNextToken = "";
					    }
		
						Pattern oPattern1= Pattern.compile("\t");
						String[] arrField = oPattern1.split(strNextToken, 0);

						// Each line is tab-separated: employee code, date-time, direction, verify
						// mode, then the optional work code, longitude and latitude. A line with
						// fewer than the first four fields is skipped.
						if (arrField != null && arrField.length > 3) {
							// Line breaks inside the code are removed below, while the other
							// fields are only trimmed.
							String strDEmpCode = arrField[0].trim();
							String strDDateTime = arrField[1].trim();
							String strDDirection = arrField[2].trim();
							String strDVMode = arrField[3].trim();
					    	// A missing work-code field becomes "0".
					    	String strDWMode = arrField.length > 4 ? arrField[4] != null ? arrField[4].trim() : "0" : "0";
					    	// Latitude is read from field 6 and longitude from field 5. A missing
					    	// field defaults to "0".
					    	String strLatitude = arrField.length > 6 ? arrField[6] != null ? arrField[6].trim() : "0" : "0";
					    	String strLongitude = arrField.length > 5 ? arrField[5] != null ? arrField[5].trim() : "0" : "0";
					    	
							oDeviceLogs = new DeviceLogs();
							oDeviceLogs.SetDeviceId(oProcessDeviceStampInfo.GetDeviceId());
							// This first direction is always replaced below by "in" or "out".
							oDeviceLogs.SetDeviceDirection("altinout");
							oDeviceLogs.SetDeviceEmpCode(strDEmpCode.replaceAll("\n", ""));
							DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
							// The punch time is parsed and formatted again with DATE_FORMAT_FULL,
							// so the string used for the duplicate check and the bound timestamp
							// have the same precision. A time that does not parse throws and rolls
							// back the whole call, for every stamp in the array.
							String strLogDateInString = oDateFormat.format(new java.sql.Date(EsslDataFormat.GetDateTime(strDDateTime, EPushServerConstants.DATE_FORMAT_FULL).getTime()));
							oDeviceLogs.SetLogDateInString(strLogDateInString);
							strPunchDirection = strDDirection;
							// The punch state is also kept as a number through GetInteger.
							oDeviceLogs.SetPunchDirectionId( EsslDataFormat.GetInteger(strPunchDirection));
							// A punch direction of "0" is stored as "in", and any other value is
							// stored as "out".
							if (strPunchDirection.equals("0"))
								oDeviceLogs.SetDeviceDirection("in"); 
							else 
								oDeviceLogs.SetDeviceDirection("out");

							strAttState="";
							strVerifyMode="";
							try {
								strAttState = strDDirection;
							} catch (Exception oException) {
								strAttState="";
							}
							try {
								strVerifyMode = strDVMode;
							} catch (Exception oException) {
								strVerifyMode="";
							}
							try {
								oDeviceLogs.SetWorkCode(strDWMode);
							} catch (Exception oException) {
								oDeviceLogs.SetWorkCode("0");
							}
							// The download time is taken per line, so lines of one stamp can carry
							// slightly different download dates. It is formatted with
							// DATE_FORMAT_FULL and parsed back when bound.
							String strDownloadDate = oDateFormat.format(new java.sql.Date(EsslDataFormat.GetCurrentDateTime().getTime()));
							oDeviceLogs.SetDownloadDate(strDownloadDate);

							// A fixed device direction is written as is. Only an "inout" device
							// takes its direction from each punch.
							String strDirection = strDeviceDirection;
							// A device stored as "altinout", or with any direction the lookup does
							// not list, comes back from GetDeviceInfoBySerialNumber as "". For
							// such a device the Direction column is written empty and only C1
							// carries the per-punch "in" or "out".
							if (strDeviceDirection.equalsIgnoreCase("inout"))
								strDirection = oDeviceLogs.GetDeviceDirection();
								
							// The stored string is parsed back so the month is taken from exactly
							// the value that is inserted.
							Date oDate = EsslDataFormat.GetDateTime(oDeviceLogs.GetLogDateInString(), EPushServerConstants.DATE_FORMAT_FULL);

							Calendar oCalendar = Calendar.getInstance();
							oCalendar.setTime(oDate);

                                                        // Logs are stored in one table per month (DeviceLogs_<month>_<year>);
                                                        // switch the insert statement whenever the month changes
                                                        int nMonth = 0;
                                                        int nYear = 0;
                                                        // The table name is derived from the log's own date,
                                                        // not the download date. Example: a punch on 2 March
                                                        // 2024 goes to DeviceLogs_3_2024, because
                                                        // Calendar.MONTH is zero-based and needs the +1.
                                                        if (nCurMonth != oCalendar.get(Calendar.MONTH) + 1 || 	nCurYear != oCalendar.get(Calendar.YEAR)) {
                                                                nMonth = oCalendar.get(Calendar.MONTH) + 1;
                                                                nYear = oCalendar.get(Calendar.YEAR);
                                                                String strRTableName = nMonth + "_" + nYear;
                                                                strRTableName = "DeviceLogs_"+ strRTableName;
                                                                // An empty table name means no statement has been
                                                                // prepared yet, so the first month only prepares a
                                                                // statement and has no earlier batch to flush.
                                                                if (!strTableName.equals("")) {
                                                                        if (!strTableName.equals(strRTableName)) {
                                                                                // The old month's rows are executed before the
                                                                                // statement for the new month replaces it.
                                                                                oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_Log);
                                                                             strTableName =strRTableName;
                                                                                // Once the month or year of a log differs from the
                                                                                // previous one, the rows batched so far are executed
                                                                                // against the old table before the statement is
                                                                                // replaced, so no row lands in the wrong month
                                                                                // table. The earlier statement object is closed
                                                                                // before it is replaced.
                                                                                sqlCommand_Log =" Insert into " + strTableName + " " +
                                                                                                " ( " +
                                                                                                " DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7 " +
                                                                                                " ) " +
                                                                                                " Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                                                                                ClosePreparedStatement(oPreparedStatement_Log, oErrorObj);
                                                                                // A fresh statement for the new month starts with an
                                                                                // empty batch.
                                                                                oPreparedStatement_Log = oDbHelper.GetPreparedStatement(oConnection,sqlCommand_Log);
                                                                                oPreparedStatement_Log.clearBatch();
                                                                        }
                                                                } 
                                                                else {
                                                                    strTableName =strRTableName;
                                                                    sqlCommand_Log =" Insert into " + strTableName + " " +
                                                                                    " ( " +
                                                                                    " DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7 " +
                                                                                    " ) " +
                                                                                    " Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                                                                    // The first month seen prepares the first statement.
                                                                    // Nothing is flushed before it.
                                                                    oPreparedStatement_Log = oDbHelper.GetPreparedStatement(oConnection,sqlCommand_Log);
                                                                    oPreparedStatement_Log.clearBatch();
                                                                }
                                                                // The month table is created through
                                                                // CreateDeviceLogTable, which uses its own
                                                                // connection and commits by itself. A new table
                                                                // therefore survives even when this call later rolls
                                                                // back all of its inserts.
                                                                try {
                                                                        // A failure to check for or create the month table
                                                                        // is only logged, and processing goes on. The
                                                                        // batched inserts for that table then fail at
                                                                        // execution, which rolls back the whole transaction.
                                                                        if (!CheckDeviceLogTableExits(oConnection, strTableName))
                                                                                if (!CreateDeviceLogTable(strTableName, oProcessDeviceStampInfo.GetError()))
                                                                                        throw new Exception("Database Table Could Not Be Created");
                                                                } 
                                                                catch (Exception oException) {
                                                                        EsslLogger.WriteLog("Essl.ServiceManagement>>AddDeviceLogsForWebMonthwise>>Table Creation>>"+oException.getLocalizedMessage());
                                                                }
                                                        }

                                                        nCurMonth = oCalendar.get(Calendar.MONTH) + 1;
                                                        nCurYear = oCalendar.get(Calendar.YEAR);

                                                        // Duplicates are skipped in two ways. Rows already
                                                        // stored are found by user and log time in the month
                                                        // table, and rows earlier in this same call are
                                                        // found through the in-memory set. The database
                                                        // check runs on its own connection, so it cannot see
                                                        // rows still waiting in this batch.
                                                        if (!IsDeviceLogPresent(oDeviceLogs, strTableName, oErrorObj) 
                                                                        && !oHashSet.contains(oDeviceLogs)) {
                                                                // The device id comes from the stamp, which the
                                                                // lookup above set.
                                                                oPreparedStatement_Log.setInt(1, oDeviceLogs.GetDeviceId());
                                                                oPreparedStatement_Log.setTimestamp(2, new Timestamp(EsslDataFormat.GetDateTime(oDeviceLogs.GetLogDateInString(), EPushServerConstants.DATE_FORMAT_FULL).getTime()));
                                                                SetSqlNString(oPreparedStatement_Log, 3, oDeviceLogs.GetDeviceEmpCode());
                                                                // Column 4 (Direction) gets the device-level
                                                                // direction worked out above. Column 7 (C1) always
                                                                // gets the per-punch "in" or "out", so the two
                                                                // columns differ for devices with a fixed direction.
                                                                SetSqlNString(oPreparedStatement_Log, 4, strDirection);
                                                                oPreparedStatement_Log.setTimestamp(5, new Timestamp(EsslDataFormat.GetDateTime(oDeviceLogs.GetDownloadDate(), EPushServerConstants.DATE_FORMAT_FULL).getTime()));
                                                                SetSqlNString(oPreparedStatement_Log, 6, oDeviceLogs.GetWorkCode());
                                                                SetSqlNString(oPreparedStatement_Log, 7, oDeviceLogs.GetDeviceDirection());
                                                                SetSqlNString(oPreparedStatement_Log, 8, strAttState);
                                                                SetSqlNString(oPreparedStatement_Log, 9, strVerifyMode);
                                                                SetSqlNString(oPreparedStatement_Log, 10, strLatitude);
                                                                SetSqlNString(oPreparedStatement_Log, 11, strLongitude);

                                                                oPreparedStatement_Log.addBatch();

                                                        // Every parsed log is remembered, including ones
                                                        // already present in the table, so a repeat later in
                                                        // the input is also skipped.
                                                        oHashSet.add(oDeviceLogs);
							}
							boolean bCheckEmployeeCreation = false;
							String strRDeviceEmpCode = oDeviceLogs.GetDeviceEmpCode();
							// The employee lookup or creation runs only when the employee code
							// changes from the previous log line. Consecutive punches by the same
							// code reach the database only once.
							if (strDeviceEmpCode.equals("")) {
								strDeviceEmpCode = strRDeviceEmpCode;
								bCheckEmployeeCreation = true;
							} else if(!strDeviceEmpCode.equals(strRDeviceEmpCode)) {
								strDeviceEmpCode = strRDeviceEmpCode;
								bCheckEmployeeCreation = true;
							}
							if (bCheckEmployeeCreation) {
								Employee oEmployee = new Employee();
						    	// Employee creation uses its own connection and commit, so a
						    	// created employee stays even if this call rolls back.
						    	boolean bEmployeeCreated = CreateEmployee(oConnection, oDeviceLogs, oEmployee, oProcessDeviceStampInfo.GetError());
						    	if(!bEmployeeCreated) {
										// If the employee cannot be created, only the remaining
										// lines of the current stamp are skipped. The stamp is
										// still marked processed, and the outer loop moves on to
										// the next stamp.
										break;
						    	}
							}
						}					
				    }
					// Marked only for a known device with a positive id, after all of its lines
					// were read or the loop broke early.
					oProcessDeviceStampInfo.SetProcessed(true);
					}
				}
				// The element is written back to the same slot, so callers read each stamp's
				// processed flag and device id from the array they passed in.
				arrProcessDeviceStampInfo[nIndex] = oProcessDeviceStampInfo;
			}
			
			// This flushes the batch for the last month seen. The statement stays null when no
			// stamp had a valid device or log line.
			if(oPreparedStatement_Log != null) {
				// No batch is left over from earlier months, because each month change executed
				// its own batch.
				oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_Log);
			}
			// The single commit for all stamps. Nothing from this call is visible to other
			// connections before it.
			oConnection.commit();
			oConnection.setAutoCommit(true);
		} catch (Exception oException) {
			EsslLogger.WriteLog("Essl.ServiceManagement>>AddDeviceLogsForWebMonthwise>>Out Error<<[" + strFileName + "]>>", oException);
			// The rollback runs before the message checks. An exception whose message is null
			// is checked as the text "null".
			ConnectionRollBack(oException, oConnection, oErrorObj);
			// Both primary key and unique constraint violations are reported with the same
			// "PRIMARY KEY" message, so callers can treat duplicate data as a single case.
			if(String.valueOf(oException.getMessage()).toUpperCase().contains("PRIMARY KEY")) {
				oErrorObj.SetMessage("PRIMARY KEY");
			} else if(String.valueOf(oException.getMessage()).toUpperCase().contains("UNIQUE CONSTRAINT")) {
				oErrorObj.SetMessage("PRIMARY KEY");
			} else {
				// Other errors keep the exception message behind the prefix
				// "AddDeviceLogsForWebMonthwise: ".
				oErrorObj.SetMessage("AddDeviceLogsForWebMonthwise: "+oException.getMessage());
			}
		} finally {
    		ClosePreparedStatement(oPreparedStatement_Log, oErrorObj);
    		ClosePreparedStatement(oPreparedStatement, oErrorObj);
    		CloseConnection(oConnection, oErrorObj);
    		oDbHelper = null;
    	}
	}

	
/****************************************************************************
Function:           IsDeviceLogPresent(DeviceLogs, String, EsslErrorObj)
Description:        This function is used to check whether logs are already created or not
****************************************************************************/
	public boolean IsDeviceLogPresent(DeviceLogs oDeviceLogs, String strTableName, EsslErrorObj oError) {
		// This returns true only when a row with the same user id and log date exists in the given
		// table. The device id is not part of the match.
		boolean bValid = false;
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		
		try {
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
	    	// The match is on UserId and LogDate only, the same pair as the tables' primary or
	    	// unique keys.
	    	paramCollection.Add(new EsslDbParameter(1, oDeviceLogs.GetDeviceEmpCode(), GetSqlNStringParamCollection(Types.NVARCHAR)));
	    	// The stored log date string is parsed with DATE_FORMAT_FULL, so it must be in that
	    	// format.
	    	paramCollection.Add(new EsslDbParameter(2, new Timestamp(EsslDataFormat.GetDateTime(oDeviceLogs.GetLogDateInString(), EPushServerConstants.DATE_FORMAT_FULL).getTime()), Types.TIMESTAMP));

	    	// Each dialect fragment goes through GetSqlReplacementNamesForFunction, so only the
	    	// row-limit and no-lock syntax that fits the database in use remains in the query.
	    	String sqlCommand = " Select "+GetSqlReplacementNamesForFunction("TOP 1")+" DeviceLogId "+
								" From "+strTableName+" "+GetSqlReplacementNamesForFunction("WITH (NOLOCK)")+
								" Where UserId = ? And "+
								" LogDate = ? "+
								GetSqlReplacementNamesForFunction(" And ROWNUM <= 1 ")+GetSqlReplacementNamesForFunction("LIMIT 1 ");

	    	// Every check opens and closes its own connection, so each new log line costs one
	    	// extra connection.
	    	oConnection = oDbHelper.GetSQLConnection();
	    	oConnection.setAutoCommit(false);
	    	// Uncommitted rows are read so the check also sees inserts still open in other
	    	// transactions. The isolation level is restored to repeatable read before the
	    	// connection is closed.
	    	SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
	    	oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
	    	oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);

			if (oResultSet != null) {
				oResultSet.beforeFirst();
	            if (oResultSet.next()) {
	            	bValid = true;
				}
			}

	    	oConnection.commit();
	    	oConnection.setAutoCommit(true);
	    	SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
	    			    			    	
		} catch(Exception oException) {
			// On any failure the method reports the log as not present, so the caller goes on and
			// inserts it.
			ConnectionRollBack(oException, oConnection, oError);
		} finally {
			CloseResultSet(oResultSet, oError);
    		ClosePreparedStatement(oPreparedStatement, oError);
    		CloseConnection(oConnection, oError);
    	}
		return bValid;
	}
	
/****************************************************************************
Function:           CreateEmployee(Connection, DeviceLogs, Employee, EsslErrorObj)
Description:        This function is used to create an employee
****************************************************************************/
	public boolean CreateEmployee(Connection oConnection, DeviceLogs oDeviceLogs, Employee oEmployee, EsslErrorObj oError) throws Exception {
		boolean bValid = false;
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection01 = null;

		PreparedStatement oPreparedStatement = null;

		ResultSet oResultSet = null;
		
		try {
			// The employee is created on a separate connection with its own commit, so it is kept
			// even if the caller's log transaction later rolls back. The passed-in connection is
			// not used.
			oConnection01 = oDbHelper.GetSQLConnection();
			oConnection01.setAutoCommit(false);
			SetTransactionIsolation(oConnection01, Connection.TRANSACTION_READ_UNCOMMITTED);

			// The lookup and the insert both run on the new connection, so they see each other's
			// work.
			bValid = CreateEmployeeByCode(oConnection01, oDeviceLogs.GetDeviceEmpCode(), oEmployee, oError);

	    	// The commit makes the new employee visible at once to the lookups of later log lines.
	    	oConnection01.commit();
	    	oConnection01.setAutoCommit(true);
	    	SetTransactionIsolation(oConnection01, Connection.TRANSACTION_REPEATABLE_READ);

		} catch(Exception oException) {
			bValid = false;
			ConnectionRollBack(oException, oConnection01, oError);
			// The error is rethrown after the rollback. In the caller this ends the batch and
			// rolls back all of its inserts.
			throw oException;
		} finally {
			CloseResultSet(oResultSet, oError);
    		ClosePreparedStatement(oPreparedStatement, oError);
    		CloseConnection(oConnection01, oError);
    		oDbHelper = null;
    	}
		return bValid;
	}

	/**
	 * Finds an employee by EmployeeCodeInDevice with no RecordStatus filter, unlike
	 * GetEmployeeIdByDeviceCodeForWeb, so an inactive row still counts as existing. When no row
	 * exists, a default employee is inserted with the raw device code as code, name and device
	 * code. Either way oEmployee receives the id. The result is false only when the helper returns
	 * no result set. Errors are rethrown.
	 */
	public boolean CreateEmployeeByCode(Connection oConnection, String strDeviceEmpCode, Employee oEmployee, EsslErrorObj oError) throws Exception
	{
		boolean bValid = false;
		
		EsslDbHelper oDbHelper = GetDbHelper();
		String sqlCommand = "";
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		EsslDbParameterCollection paramCollection = null;
		
		try
		{
			paramCollection = new EsslDbParameterCollection();
			// The code is bound as given, untrimmed.
			paramCollection.Add(new EsslDbParameter(1, strDeviceEmpCode, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));

			// The query text carries every dialect's row-limit form (TOP 1, NOLOCK, ROWNUM,
			// LIMIT); GetSqlReplacementNamesForFunction decides per database which of them
			// survive, so keep all four when editing the statement.
			sqlCommand = " Select " + GetSqlReplacementNamesForFunction("TOP 1") +
					"  EmployeeId " +
					" From Employees " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)") +
					" Where EmployeeCodeInDevice = ? " + GetSqlReplacementNamesForFunction(" And ROWNUM <= 1 ") +
					GetSqlReplacementNamesForFunction("LIMIT 1 ");
			// The row-limit fragments are filtered by GetSqlReplacementNamesForFunction, so only
			// one form stays for the database in use.
			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			oResultSet =  ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);

			if(oResultSet != null)
			{
				// The cursor is rewound before the first next() so the existence check always
				// starts at the first row, whatever the helper left the cursor on.
				oResultSet.beforeFirst();

				// No row means no employee carries this device code yet, so one is inserted with
				// default master data; otherwise only the existing id is copied back.
				if(oResultSet.next() != true)
				{
					// The caller's Employee is filled in, so the caller gets the new employee's id.
					oEmployee.SetEmployeeCode(strDeviceEmpCode);
					// Name, code and device code are all the raw device code.
					oEmployee.SetEmployeeName(strDeviceEmpCode);
					oEmployee.SetDeviceCode(strDeviceEmpCode);

					StringBuilder strStringCode = new StringBuilder();
					strStringCode.append(oEmployee.GetStringCode());

					StringBuilder strNumericCode = new StringBuilder();
					strNumericCode.append(oEmployee.GetNumericCode());

					// The employee code is split into its text and digit parts into the two
					// builders, which were seeded with the employee's current codes.
					CommonFunctions.BreakStringIntoStringandNumber(oEmployee.GetEmployeeCode(), strStringCode, strNumericCode);
					// An empty part is stored as "0" so StringCode is never blank and NumericCode
					// always parses as an integer in parameter 15.
					if(strStringCode.toString().trim().equals(""))
					{
						oEmployee.SetStringCode("0");
					}
					else
					{
						oEmployee.SetStringCode(strStringCode.toString());
					}

					if(strNumericCode.toString().trim().equals(""))
					{
						oEmployee.SetNumericCode("0");
					}
					else
					{
						oEmployee.SetNumericCode(strNumericCode.toString());
					}

					// New employees are tied to company, department and category id 1 with
					// matching "Default" short names; those rows are taken to exist.
					oEmployee.SetCompanySName("Default");
					oEmployee.SetCompanyId(1);
					oEmployee.SetDepartmentSName("Default");
					oEmployee.SetDepartmentId(1);

					// Create Employee if it does not exist
					oEmployee.SetCategorySName("Default");
					oEmployee.SetCategoryId(1);
					oEmployee.SetEmployementType("Permanent");
					oEmployee.SetGender("Male");
					oEmployee.SetStatus("Working");
					oEmployee.SetDesignation("");
					// HolidayGroup -1 and ShiftGroupId 0 are the values written for a new employee
					// with no group assigned.
					oEmployee.SetHolidayGroup(-1); 
					oEmployee.SetGrade("");

					oEmployee.SetShiftGroupId(0); 

					oEmployee.SetTeam("");
					new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_SHORT);

					paramCollection = new EsslDbParameterCollection();
					paramCollection.Add(new EsslDbParameter(1, oEmployee.GetEmployeeName(), GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
					paramCollection.Add(new EsslDbParameter(2, oEmployee.GetEmployeeCode(), GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
					paramCollection.Add(new EsslDbParameter(3, oEmployee.GetGender(), GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
					paramCollection.Add(new EsslDbParameter(4, oEmployee.GetCompanyId(), java.sql.Types.INTEGER));
					paramCollection.Add(new EsslDbParameter(5, oEmployee.GetDepartmentId(), java.sql.Types.INTEGER));
					paramCollection.Add(new EsslDbParameter(6, oEmployee.GetDesignation(), GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
					paramCollection.Add(new EsslDbParameter(7, oEmployee.GetCategoryId(), java.sql.Types.INTEGER));
					paramCollection.Add(new EsslDbParameter(8, oEmployee.GetEmployementType(), GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
					paramCollection.Add(new EsslDbParameter(9, oEmployee.GetStatus(), GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
					// DOJ, DOR and DOC come from the Employee object; getTime() is called on each,
					// so a null date here ends in an exception instead of an insert.
					paramCollection.Add(new EsslDbParameter(10, new Timestamp(oEmployee.GetDOJ().getTime()), java.sql.Types.TIMESTAMP));
					paramCollection.Add(new EsslDbParameter(11, new Timestamp(oEmployee.GetDOR().getTime()), java.sql.Types.TIMESTAMP));
					paramCollection.Add(new EsslDbParameter(12, new Timestamp(oEmployee.GetDOC().getTime()), java.sql.Types.TIMESTAMP));
					paramCollection.Add(new EsslDbParameter(13, oEmployee.GetDeviceCode(), GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
					paramCollection.Add(new EsslDbParameter(14, oEmployee.GetStringCode(), GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
					// NumericCode is stored as an integer through GetInteger, and an empty digit
					// part has already been turned into "0".
					paramCollection.Add(new EsslDbParameter(15, EsslDataFormat.GetInteger(oEmployee.GetNumericCode()), java.sql.Types.INTEGER));
					paramCollection.Add(new EsslDbParameter(16, oEmployee.GetLocation(), GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
					paramCollection.Add(new EsslDbParameter(17, oEmployee.GetGrade(), GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
					paramCollection.Add(new EsslDbParameter(18, oEmployee.GetTeam(), GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
					paramCollection.Add(new EsslDbParameter(19, oEmployee.GetHolidayGroup(), java.sql.Types.INTEGER));

					paramCollection.Add(new EsslDbParameter(20, oEmployee.GetShiftGroupId(), java.sql.Types.INTEGER));
					paramCollection.Add(new EsslDbParameter(21, oEmployee.GetShiftRosterId(), java.sql.Types.INTEGER));

					// Parameter positions must match the column order of the insert below; the
					// 22nd value is the RecordStatus written for every new row.
					paramCollection.Add(new EsslDbParameter(22, 1, java.sql.Types.INTEGER));

					sqlCommand = " Insert into Employees  " +
							"(  " +
							"EmployeeName, EmployeeCode, Gender, CompanyId, DepartmentId,  " +
							"Designation, CategoryId, EmployementType, Status, DOJ, DOR, DOC,  " +
							"EmployeeCodeInDevice, StringCode, NumericCode, Location, Grade,  " +
							"Team, HolidayGroup, ShiftGroupId, ShiftRosterId, RecordStatus  " +
							")  " +
							"Values " +
							"(?, ?, ?, ?, ?, " +
							"?, ?, ?, ?, ?, " +
							"?, ?, ?, ?, ?, " +
							"?, ?, ?, ?, ?, " +
							"?, ?) ";
					ClosePreparedStatement(oPreparedStatement, oError);
					// The statement asks for generated keys, so the insert can hand back the new
					// EmployeeId.
					oPreparedStatement = oDbHelper.GetPreparedStatementWithAutoGeneratedKeys(oConnection, sqlCommand);
					// The new EmployeeId is read back, so the caller gets it.
					oEmployee.SetEmployeeId((int) ExecutePreparedInsert(oPreparedStatement, paramCollection));

					bValid = true;
				}
				else
				{
					// An existing employee is not changed, and only its id is returned.
					oEmployee.SetEmployeeId(oResultSet.getInt("EmployeeId"));
					bValid = true;
				}
			}
		}
		catch(Exception oException)
		{
			bValid = false;
			throw oException;
		}
		finally
		{
			// Closing in finally releases the result set and statement on both success and
			// failure; close errors go to oError.
			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			oDbHelper = null;
		}

		return bValid;
	}

	/**
	 * Updates one employee by EmployeeId; blank name or code fall back to the device code, and
	 * password and card are always overwritten.
	 */
	public boolean UpdateEmployee(Connection oConnection, Employee oEmployee, EsslErrorObj oError) throws Exception
	{
		boolean bValid = false;
		EsslDbHelper oDbHelper = GetDbHelper();
		EsslDbParameterCollection paramCollection = null;
		String sqlCommand = "";
		PreparedStatement oPreparedStatement = null;

		try
		{
			paramCollection = new EsslDbParameterCollection();

			// The device code is the fallback for both a blank employee code and a blank name.
			String strCode = oEmployee.GetDeviceCode();
			int nUpdateEmployeeCode = 0;
			int nUpdateStringCode = 0;
			int nUpdateNumericCode = 0;

			// trim() assumes code and name are non-null; a null value throws before any update
			// runs.
			String strEmployeeCode = oEmployee.GetEmployeeCode().trim();
			String strEmployeeName = oEmployee.GetEmployeeName().trim();

			if (strEmployeeCode.equals(""))
			{
				// A blank employee code takes the device code, so EmployeeCode is always written
				// with some value.
				strEmployeeCode = strCode;
			}

			if (strEmployeeName.equals(""))
			{
				strEmployeeName = strCode;
			}

			StringBuilder strStringCode = new StringBuilder();
			strStringCode.append(oEmployee.GetStringCode());

			StringBuilder strNumericCode = new StringBuilder();
			strNumericCode.append(oEmployee.GetNumericCode());

			// The split uses the code that is stored, so a blank code falls back to the device code
			// for StringCode and NumericCode as it does for EmployeeCode.
			CommonFunctions.BreakStringIntoStringandNumber(strEmployeeCode, strStringCode, strNumericCode);
			if(strStringCode.toString().trim().equals(""))
			{
				oEmployee.SetStringCode("0");
			}
			else
			{
				oEmployee.SetStringCode(strStringCode.toString());
			}

			if(strNumericCode.toString().trim().equals(""))
			{
				oEmployee.SetNumericCode("0");
			}
			else
			{
				oEmployee.SetNumericCode(strNumericCode.toString());
			}

			// Each flag is 1 when the value is non-blank and switches the matching CASE in the
			// update between the new value and the current column value.
			if (!strEmployeeCode.equals(""))
			{
				nUpdateEmployeeCode = 1;
				nUpdateStringCode = 1;
				nUpdateNumericCode = 1;
			}

			int nUpdateEmployeeName = 0;
			if (!strEmployeeName.equals(""))
			{
				nUpdateEmployeeName = 1;
			}

			String strPassword = oEmployee.GetEmployeeDevicePassword();
			// A device password of "" or "0" is stored as empty.
			if (strPassword.equals("") || strPassword.equals("0"))
			{
				// Password "0" is treated as no password and cleared, unlike
				// SaveEmployeeBioForWeb, which keeps the stored one.
				strPassword = "";
			}

			String strCardNumber = oEmployee.GetEmployeeRFIDNumber();
			// Card values "", "0" and "[0000000000]" are all treated as no card and stored as
			// empty.
			if (strCardNumber.equals("") || strCardNumber.equals("0") || strCardNumber.equals("[0000000000]"))
			{
				strCardNumber = "";
			}

			paramCollection = new EsslDbParameterCollection();
			// Flags and values alternate in pairs to match the CASE placeholders, so positions 1
			// to 8 must stay in the same order as the SET clauses.
			paramCollection.Add(new EsslDbParameter(1, nUpdateEmployeeName, java.sql.Types.INTEGER));
			paramCollection.Add(new EsslDbParameter(2, strEmployeeName, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
			paramCollection.Add(new EsslDbParameter(3, nUpdateEmployeeCode, java.sql.Types.INTEGER));
			paramCollection.Add(new EsslDbParameter(4, strEmployeeCode, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
			paramCollection.Add(new EsslDbParameter(5, nUpdateStringCode, java.sql.Types.INTEGER));
			paramCollection.Add(new EsslDbParameter(6, oEmployee.GetStringCode(), GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
			paramCollection.Add(new EsslDbParameter(7, nUpdateNumericCode, java.sql.Types.INTEGER));
			paramCollection.Add(new EsslDbParameter(8, EsslDataFormat.GetInteger(oEmployee.GetNumericCode()), java.sql.Types.INTEGER));
			// Password and card have no flag, so they are always overwritten, with "" when none
			// was sent.
			paramCollection.Add(new EsslDbParameter(9, strPassword, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
			paramCollection.Add(new EsslDbParameter(10, strCardNumber, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
			paramCollection.Add(new EsslDbParameter(11, oEmployee.GetEmployeeId(), java.sql.Types.INTEGER));

			// EmployeeName keeps its stored value, including NULL, when its flag is 0.
			sqlCommand = " Update Employees  " +
					"Set EmployeeName = Case When ? = 1 Then ? Else Case When EmployeeName is not null then EmployeeName End End,  " +
					"EmployeeCode = Case When ? = 1 Then ? Else EmployeeCode End,  " +
					"StringCode = Case When ? = 1 Then ? Else StringCode End,  " +
					"NumericCode = Case When ? = 1 Then ? Else NumericCode End,  " +
					"EmployeeDevicePassword = ?,  " +
					"EmployeeRFIDNumber = ?  " +
					"Where Employees.EmployeeId = ?";

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			// No commit here. The caller owns the connection and its transaction.
			ExecutePreparedUpdate(oPreparedStatement, paramCollection);

			bValid = true;
		}
		catch(Exception oException)
		{
			bValid = false;
			throw oException;
		}
		finally
		{
			ClosePreparedStatement(oPreparedStatement, oError);
			oDbHelper = null;
		}

		return bValid;
	}

    /**
     * Creates the per-device log table named strTableName, plus a sequence and trigger on Oracle,
     * all on one connection. It returns true when the commit succeeds. On any exception it logs,
     * rolls back and returns false. With any database code other than 3, 1, 2 or 5, nothing is
     * created and it still returns true.
     */
    protected boolean CreateDeviceLogTable(String strTableName, EsslErrorObj oErrorObj) throws SQLException
    {
        boolean bValid = false;
        EsslDbHelper oDbHelper = GetDbHelper();
        java.sql.Connection oConnection = null;
        java.sql.PreparedStatement oPreparedStatement = null;
        java.sql.Statement oStatement = null;

        try
        {
            // The table is created on a separate connection, so its commit does not depend on the
            // caller's transaction.
            oConnection = this.GetDbHelper().GetSQLConnection();
            // Auto-commit is turned off so the statements below are committed together at the end.
            oConnection.setAutoCommit(false);
            String sqlCommand = "";

            // 3: Oracle, 1: SQL Server, 2: MySQL, 5: PostgreSQL
            if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 3)
            {
                // The sequence name is the upper-cased table name plus "_SEQUENCE". For a table
                // named devicelogs_1 it becomes DEVICELOGS_1_SEQUENCE. The trigger below refers to
                // the same name, so both must change together.
                String strSEQUENCE = strTableName.toUpperCase() + "_SEQUENCE";

                // The quoted name keeps the exact upper-case spelling. ORDER hands out values in
                // request order. CACHE 10000 keeps a block of values in memory, so ids can jump
                // after a restart.
                sqlCommand = "CREATE SEQUENCE  \"" + strSEQUENCE + "\"  MINVALUE 1 MAXVALUE 9999999999999999999999999999 INCREMENT BY 1 START WITH 1 CACHE 10000 ORDER  NOCYCLE";
                // CREATE SEQUENCE and CREATE TABLE are DDL, which Oracle commits on its own. The
                // rollback in the catch block cannot undo a sequence or table that already exists
                // when a later step fails, and the next attempt for the same name meets those
                // objects.
                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                this.ExecutePreparedUpdate(oPreparedStatement, null);

                // On Oracle the primary key is (UserId, LogDate), so a second punch for the same
                // user at the same time is rejected. DeviceLogId carries no key here.
                sqlCommand = "CREATE TABLE " + strTableName + " ("
                        + "DeviceLogId NUMBER(10,0) NOT NULL ENABLE, "
                        + "DownloadDate  TIMESTAMP (6), "
                        + "DeviceId NUMBER(10,0), "
                        + "UserId NVARCHAR2(50) NOT NULL ENABLE,"
                        + "LogDate DATE NOT NULL ENABLE,"
                        + "Direction   NVARCHAR2(100),"
                        + "AttDirection   NVARCHAR2(255),"
                        + "C1   NVARCHAR2(255),"
                        + "C2   NVARCHAR2(255),"
                        + "C3   NVARCHAR2(255),"
                        + "C4   NVARCHAR2(255),"
                        + "C5   NVARCHAR2(255),"
                        + "C6   NVARCHAR2(255),"
                        + "C7   NVARCHAR2(255),"
                        + "WorkCode NVARCHAR2(100),"
                        + "hrapp_syncstatus NUMBER(1,0), "
                        + "Constraint " + strTableName + "_PK PRIMARY KEY (UserId, LogDate))";

                ClosePreparedStatement(oPreparedStatement, oErrorObj);
                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                this.ExecutePreparedUpdate(oPreparedStatement, null);

                // The trigger fills DeviceLogId from the sequence on every insert, so inserts
                // leave DeviceLogId out and still satisfy its NOT NULL rule. The names are
                // upper-cased here to match the upper-cased sequence name.
                sqlCommand = "CREATE OR REPLACE TRIGGER " + strTableName.toUpperCase() + "_TRIGGER "
                        + "BEFORE INSERT "
                        + "ON " + strTableName.toUpperCase() + " "
                        + "FOR EACH ROW "
                        + " BEGIN "
                        + " SELECT " + strSEQUENCE + ".nextval INTO :new.DeviceLogId "
                        + " FROM dual; "
                        + "END;";
                // A trigger body holds its own semicolons, so it is sent through a plain Statement
                // rather than the prepared-update helper.
                oStatement = oDbHelper.GetStatement(oConnection);
                oStatement.execute(sqlCommand);

                // This runs as a separate statement after the trigger exists. The trigger's Statement
                // is closed and a fresh one is taken from the helper; the finally block closes it.
                sqlCommand = "ALTER TRIGGER  " + strTableName.toUpperCase() + "_TRIGGER ENABLE; ";
                CloseStatement(oStatement, oErrorObj);
                oStatement = oDbHelper.GetStatement(oConnection);
                oStatement.execute(sqlCommand);
            }
            else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 1)
            {
                // On SQL Server, IDENTITY(1,1) numbers DeviceLogId from 1 upward. The clustered
                // primary key orders rows by UserId, then newest LogDate first.
                sqlCommand = "CREATE TABLE " + strTableName + " ("
                        + "DeviceLogId int IDENTITY(1,1) NOT NULL, "
                        + "DownloadDate  datetime NULL, "
                        + "DeviceId int NULL, "
                        + "UserId nvarchar(50) NOT NULL,"
                        + "LogDate datetime NOT NULL,"
                        + "Direction   nvarchar(100),"
                        + "AttDirection   nvarchar(255),"
                        + "C1   nvarchar(255),"
                        + "C2   nvarchar(255),"
                        + "C3   nvarchar(255),"
                        + "C4   nvarchar(255),"
                        + "C5   nvarchar(255),"
                        + "C6   nvarchar(255),"
                        + "C7   nvarchar(255),"
                        + "WorkCode nvarchar(100),"
                        + "hrapp_syncstatus tinyint NULL, "
                        + "CONSTRAINT [PK_" + strTableName + "_1] PRIMARY KEY CLUSTERED "
                        + "("
                        + "[UserId] ASC,"
                        + "[LogDate] DESC"
                        + ")WITH (PAD_INDEX  = OFF, IGNORE_DUP_KEY = OFF) ON [PRIMARY]"
                        + ") ON [PRIMARY] ";

                // SQL Server runs DDL inside the transaction. The commit below makes the table
                // visible, and a rollback removes it.
                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                this.ExecutePreparedUpdate(oPreparedStatement, null);
            }
            else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 2)
            {
                // On MySQL, AUTO_INCREMENT needs DeviceLogId to lead a key, so it heads the
                // primary key. The unique key on (LogDate, UserId) keeps the same
                // one-punch-per-user-and-time rule as the other databases.
                sqlCommand = "CREATE TABLE " + strTableName + " ("
                        + " DeviceLogId bigint(20) NOT NULL AUTO_INCREMENT, "
                        + " DownloadDate TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                        + " DeviceId bigint(20) NOT NULL, "
                        + " UserId varchar(50) NOT NULL, "
                        + " LogDate TIMESTAMP NOT NULL DEFAULT '" + EsslApplicationConfiguration.GetMysqlTableLogDateDefaultValue() + "', "
                        + " Direction varchar(255) DEFAULT NULL, "
                        + " AttDirection varchar(255) DEFAULT NULL, "
                        + " C1 varchar(255) DEFAULT NULL, "
                        + " C2 varchar(255) DEFAULT NULL, "
                        + " C3 varchar(255) DEFAULT NULL, "
                        + " C4 varchar(255) DEFAULT NULL, "
                        + " C5 varchar(255) DEFAULT NULL, "
                        + " C6 varchar(255) DEFAULT NULL, "
                        + " C7 varchar(255) DEFAULT NULL, "
                        + " WorkCode varchar(255) DEFAULT NULL, "
                        + " hrapp_syncstatus tinyint DEFAULT NULL, "
                        + " Primary Key (DeviceLogId, LogDate, UserId), "
                        + " UNIQUE KEY PK_" + strTableName + "_01 (LogDate DESC, UserId ASC))";

                // MySQL commits DDL implicitly. The table exists as soon as this runs, and a later
                // rollback does not remove it.
                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                this.ExecutePreparedUpdate(oPreparedStatement, null);
            }
            else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 5)
            {
                // On PostgreSQL, SERIAL creates its own sequence and default for DeviceLogId. The
                // unique constraint repeats the (LogDate, UserId) rule found on the other
                // databases.
                sqlCommand = "CREATE TABLE " + strTableName + " ("
                        + " DeviceLogId SERIAL NOT NULL, "
                        + " DownloadDate TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                        + " DeviceId bigint NOT NULL, "
                        + " UserId varchar(50) NOT NULL, "
                        + " LogDate TIMESTAMP NOT NULL DEFAULT '" + EsslApplicationConfiguration.GetMysqlTableLogDateDefaultValue() + "', "
                        + " Direction varchar(255) DEFAULT NULL, "
                        + " AttDirection varchar(255) DEFAULT NULL, "
                        + " C1 varchar(255) DEFAULT NULL, "
                        + " C2 varchar(255) DEFAULT NULL, "
                        + " C3 varchar(255) DEFAULT NULL, "
                        + " C4 varchar(255) DEFAULT NULL, "
                        + " C5 varchar(255) DEFAULT NULL, "
                        + " C6 varchar(255) DEFAULT NULL, "
                        + " C7 varchar(255) DEFAULT NULL, "
                        + " WorkCode varchar(255) DEFAULT NULL, "
                        + " hrapp_syncstatus smallint DEFAULT NULL, "
                        + " constraint PK_" + strTableName + "_01 PRIMARY KEY(DeviceLogId, LogDate, UserId), "
                        + " constraint UK_" + strTableName + "_01 UNIQUE (LogDate, UserId))";

                // PostgreSQL runs DDL inside the transaction. The final commit makes the table
                // visible to other connections, and a rollback removes it.
                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                this.ExecutePreparedUpdate(oPreparedStatement, null);
            }

            // Auto-commit is turned back on before the connection is handed to CloseConnection.
            oConnection.commit();
            oConnection.setAutoCommit(true);

            bValid = true;
        }
        catch (Exception oException)
        {
            // The failure is logged with the table name, and the rollback receives oErrorObj so
            // the caller can see the error.
            bValid = false;
            EsslLogger.WriteLog("Essl.ServiceManagement>>CreateDeviceLogTable>>Error> [" + strTableName + "]>", oException);
            // Failures return false to the caller, and the table then still has to be created
            // later.
            ConnectionRollBack(oException, oConnection, oErrorObj);
        }
        finally
        {
            // The statement, prepared statement and connection are closed on both success and
            // failure, in reverse order of use.
            CloseStatement(oStatement, oErrorObj);
            ClosePreparedStatement(oPreparedStatement, oErrorObj);
            CloseConnection(oConnection, oErrorObj);
            oDbHelper = null;
        }
        return bValid;
    }

    /**
     * Creates a device log info table with the same columns and keys as CreateDeviceLogTable.
     * Return value and failure handling are the same, including returning true for an unlisted
     * database code.
     */
    protected boolean CreateDeviceLogInfoTable(String strTableName, EsslErrorObj oErrorObj) throws SQLException
    {
        boolean bValid = false;
        EsslDbHelper oDbHelper = GetDbHelper();
        java.sql.Connection oConnection = null;
        java.sql.PreparedStatement oPreparedStatement = null;
        java.sql.Statement oStatement = null;

        try
        {
            oConnection = this.GetDbHelper().GetSQLConnection();
            oConnection.setAutoCommit(false);
            String sqlCommand = "";

            // 3: Oracle, 1: SQL Server, 2: MySQL, 5: PostgreSQL
            if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 3)
            {
                // This uses the same naming rule as the device log table, so the two tables must
                // have different names or the sequence and trigger would collide.
                String strSEQUENCE = strTableName.toUpperCase() + "_SEQUENCE";

                // Oracle commits DDL implicitly, so a sequence created here stays even when a
                // later step fails and the rollback runs.
                sqlCommand = "CREATE SEQUENCE  \"" + strSEQUENCE + "\"  MINVALUE 1 MAXVALUE 9999999999999999999999999999 INCREMENT BY 1 START WITH 1 CACHE 10000 ORDER  NOCYCLE";
                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                this.ExecutePreparedUpdate(oPreparedStatement, null);

                sqlCommand = "CREATE TABLE " + strTableName + " ("
                        + "DeviceLogId NUMBER(10,0) NOT NULL ENABLE, "
                        + "DownloadDate  TIMESTAMP (6), "
                        + "DeviceId NUMBER(10,0), "
                        + "UserId NVARCHAR2(50) NOT NULL ENABLE,"
                        + "LogDate DATE NOT NULL ENABLE,"
                        + "Direction   NVARCHAR2(100),"
                        + "AttDirection   NVARCHAR2(255),"
                        + "C1   NVARCHAR2(255),"
                        + "C2   NVARCHAR2(255),"
                        + "C3   NVARCHAR2(255),"
                        + "C4   NVARCHAR2(255),"
                        + "C5   NVARCHAR2(255),"
                        + "C6   NVARCHAR2(255),"
                        + "C7   NVARCHAR2(255),"
                        + "WorkCode NVARCHAR2(100),"
                        + "hrapp_syncstatus NUMBER(1,0), "
                        + "Constraint " + strTableName + "_PK PRIMARY KEY (UserId, LogDate))";

                ClosePreparedStatement(oPreparedStatement, oErrorObj);
                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                this.ExecutePreparedUpdate(oPreparedStatement, null);

                sqlCommand = "CREATE OR REPLACE TRIGGER " + strTableName.toUpperCase() + "_TRIGGER "
                        + "BEFORE INSERT "
                        + "ON " + strTableName.toUpperCase() + " "
                        + "FOR EACH ROW "
                        + " BEGIN "
                        + " SELECT " + strSEQUENCE + ".nextval INTO :new.DeviceLogId "
                        + " FROM dual; "
                        + "END;";
                oStatement = oDbHelper.GetStatement(oConnection);
                oStatement.execute(sqlCommand);

                sqlCommand = "ALTER TRIGGER  " + strTableName.toUpperCase() + "_TRIGGER ENABLE; ";
                CloseStatement(oStatement, oErrorObj);
                oStatement = oDbHelper.GetStatement(oConnection);
                oStatement.execute(sqlCommand);
            }
            else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 1)
            {
                // This differs from the device log table only in DeviceLogId, which is
                // NUMERIC(18,0) here instead of int, so the info table can hold more rows before
                // its identity runs out.
                sqlCommand = "CREATE TABLE " + strTableName + " ("
                        + "DeviceLogId NUMERIC (18,0) IDENTITY(1,1) NOT NULL, "
                        + "DownloadDate  datetime NULL, "
                        + "DeviceId int NULL, "
                        + "UserId nvarchar(50) NOT NULL,"
                        + "LogDate datetime NOT NULL,"
                        + "Direction   nvarchar(100),"
                        + "AttDirection   nvarchar(255),"
                        + "C1   nvarchar(255),"
                        + "C2   nvarchar(255),"
                        + "C3   nvarchar(255),"
                        + "C4   nvarchar(255),"
                        + "C5   nvarchar(255),"
                        + "C6   nvarchar(255),"
                        + "C7   nvarchar(255),"
                        + "WorkCode nvarchar(100),"
                        + "hrapp_syncstatus tinyint NULL, "
                        + "CONSTRAINT [PK_" + strTableName + "_1] PRIMARY KEY CLUSTERED "
                        + "("
                        + "[UserId] ASC,"
                        + "[LogDate] DESC"
                        + ")WITH (PAD_INDEX  = OFF, IGNORE_DUP_KEY = OFF) ON [PRIMARY]"
                        + ") ON [PRIMARY] ";

                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                this.ExecutePreparedUpdate(oPreparedStatement, null);
            }
            else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 2)
            {
                // MySQL commits this DDL on its own. A created info table is not removed by the
                // rollback in the catch block.
                sqlCommand = "CREATE TABLE " + strTableName + " ("
                        + " DeviceLogId bigint(20) NOT NULL AUTO_INCREMENT, "
                        + " DownloadDate TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                        + " DeviceId bigint(20) NOT NULL, "
                        + " UserId varchar(50) NOT NULL, "
                        + " LogDate TIMESTAMP NOT NULL DEFAULT '" + EsslApplicationConfiguration.GetMysqlTableLogDateDefaultValue() + "', "
                        + " Direction varchar(255) DEFAULT NULL, "
                        + " AttDirection varchar(255) DEFAULT NULL, "
                        + " C1 varchar(255) DEFAULT NULL, "
                        + " C2 varchar(255) DEFAULT NULL, "
                        + " C3 varchar(255) DEFAULT NULL, "
                        + " C4 varchar(255) DEFAULT NULL, "
                        + " C5 varchar(255) DEFAULT NULL, "
                        + " C6 varchar(255) DEFAULT NULL, "
                        + " C7 varchar(255) DEFAULT NULL, "
                        + " WorkCode varchar(255) DEFAULT NULL, "
                        + " hrapp_syncstatus tinyint DEFAULT NULL, "
                        + " Primary Key (DeviceLogId, LogDate, UserId), "
                        + " UNIQUE KEY PK_" + strTableName + "_01 (LogDate DESC, UserId ASC))";

                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                this.ExecutePreparedUpdate(oPreparedStatement, null);
            }
            else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 5)
            {
                // PostgreSQL keeps this DDL inside the transaction until the commit below.
                sqlCommand = "CREATE TABLE " + strTableName + " ("
                        + " DeviceLogId SERIAL NOT NULL, "
                        + " DownloadDate TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                        + " DeviceId bigint NOT NULL, "
                        + " UserId varchar(50) NOT NULL, "
                        + " LogDate TIMESTAMP NOT NULL DEFAULT '" + EsslApplicationConfiguration.GetMysqlTableLogDateDefaultValue() + "', "
                        + " Direction varchar(255) DEFAULT NULL, "
                        + " AttDirection varchar(255) DEFAULT NULL, "
                        + " C1 varchar(255) DEFAULT NULL, "
                        + " C2 varchar(255) DEFAULT NULL, "
                        + " C3 varchar(255) DEFAULT NULL, "
                        + " C4 varchar(255) DEFAULT NULL, "
                        + " C5 varchar(255) DEFAULT NULL, "
                        + " C6 varchar(255) DEFAULT NULL, "
                        + " C7 varchar(255) DEFAULT NULL, "
                        + " WorkCode varchar(255) DEFAULT NULL, "
                        + " hrapp_syncstatus smallint  DEFAULT NULL, "
                        + " constraint PK_" + strTableName + "_01 PRIMARY KEY(DeviceLogId, LogDate, UserId), "
                        + " constraint UK_" + strTableName + "_01 UNIQUE (LogDate, UserId))";

                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                this.ExecutePreparedUpdate(oPreparedStatement, null);
            }
            // The commit covers whichever branch ran. It also runs when no branch matched, and the
            // method then reports success.
            oConnection.commit();
            oConnection.setAutoCommit(true);

            bValid = true;
        }
        catch (Exception oException)
        {
            bValid = false;
            EsslLogger.WriteLog("Essl.ServiceManagement>>CreateDeviceLogInfoTable>>Error> [" + strTableName + "]>", oException);
            // As in CreateDeviceLogTable, a failure is logged, rolled back and reported only
            // through the false return and oErrorObj.
            ConnectionRollBack(oException, oConnection, oErrorObj);
        }
        finally
        {
            CloseStatement(oStatement, oErrorObj);
            ClosePreparedStatement(oPreparedStatement, oErrorObj);
            CloseConnection(oConnection, oErrorObj);
            oDbHelper = null;
        }
        return bValid;
    }

	private void UploadLogsToParallelDatabase(DeviceLogs objDeviceLogs,
			ParallelDatabaseDetails objParallelDatabaseDetails) {
		String InsertQuery = "";
		// A device code of exactly 9 characters loses its first character before it is used in
		// both statements.
		if (objDeviceLogs.GetDeviceEmpCode().length() == 9) {
			objDeviceLogs.SetDeviceEmpCode(objDeviceLogs.GetDeviceEmpCode()
					.substring(1));
		}

		try {
			DateFormat oDateFormat = new SimpleDateFormat(
					EPushServerConstants.DATE_FORMAT_FULL);

			InsertQuery = "Insert Into "
					+ objParallelDatabaseDetails.GetTableName() + "(";
			String DuplicayCheckQuery = "Select 1 from "
					+ objParallelDatabaseDetails.GetTableName();
			EsslErrorObj objErrorObj = new EsslErrorObj();

			if (!objParallelDatabaseDetails.GetEmployeeCode().equals("")) {
				InsertQuery = InsertQuery
						+ objParallelDatabaseDetails.GetEmployeeCode() + ",";
				DuplicayCheckQuery = DuplicayCheckQuery + " where "
						+ objParallelDatabaseDetails.GetEmployeeCode() + "="
						+ objDeviceLogs.GetDeviceEmpCode();
			}
			if (objParallelDatabaseDetails.GetLogDateTime() != "") {
				InsertQuery = InsertQuery
						+ objParallelDatabaseDetails.GetLogDateTime() + ",";

				oDateFormat = new SimpleDateFormat(
						objParallelDatabaseDetails.GetLogDateTimeFormat());
				String strLogDateInString = oDateFormat
						.format(new java.sql.Date(EsslDataFormat
								.GetDateTime(
										objDeviceLogs.GetLogDateInString(),
										objParallelDatabaseDetails
												.GetLogDateTimeFormat())
								.getTime()));

				DuplicayCheckQuery = DuplicayCheckQuery
						+ (DuplicayCheckQuery.contains(" where ") ? " and " : " where ")
						+ objParallelDatabaseDetails.GetLogDateTime() + "='"
						+ strLogDateInString + "'";
			}
			if (objParallelDatabaseDetails.GetLogDate() != "") {
				InsertQuery = InsertQuery
						+ objParallelDatabaseDetails.GetLogDate() + ",";

				oDateFormat = new SimpleDateFormat(
						objParallelDatabaseDetails.GetLogDateFormat());
				String strLogDateInString = oDateFormat
						.format(new java.sql.Date(EsslDataFormat
								.GetDateTime(
										objDeviceLogs.GetLogDateInString(),
										objParallelDatabaseDetails
												.GetLogDateTimeFormat())
								.getTime()));

				DuplicayCheckQuery = DuplicayCheckQuery
						+ (DuplicayCheckQuery.contains(" where ") ? " and " : " where ")
						+ objParallelDatabaseDetails.GetLogDate() + "='"
						+ strLogDateInString + "'";
			}
			if (objParallelDatabaseDetails.GetLogTime() != "") {
				InsertQuery = InsertQuery
						+ objParallelDatabaseDetails.GetLogTime() + ",";

				oDateFormat = new SimpleDateFormat(
						objParallelDatabaseDetails.GetLogTimeFormat());
				String strLogTime = oDateFormat.format(new java.sql.Date(
						EsslDataFormat.GetDateTime(
								objDeviceLogs.GetLogDateInString(),
								objParallelDatabaseDetails.GetLogTimeFormat())
								.getTime()));

				DuplicayCheckQuery = DuplicayCheckQuery
						+ (DuplicayCheckQuery.contains(" where ") ? " and " : " where ")
						+ objParallelDatabaseDetails.GetLogTime() + "='"
						+ strLogTime + "'";
			}
			if (objParallelDatabaseDetails.GetDirection() != "") {
				InsertQuery = InsertQuery
						+ objParallelDatabaseDetails.GetDirection() + ",";
			}
			if (objParallelDatabaseDetails.GetWorkCode() != "") {
				InsertQuery = InsertQuery
						+ objParallelDatabaseDetails.GetWorkCode() + ",";
			}
			if (objParallelDatabaseDetails.GetIsReservedField1() == 1) {
				if (objParallelDatabaseDetails.GetReservedField1() != "") {
					InsertQuery = InsertQuery
							+ objParallelDatabaseDetails.GetReservedField1()
							+ ",";
				}
			}
			if (objParallelDatabaseDetails.GetIsReservedField2() == 1) {
				if (objParallelDatabaseDetails.GetReservedField2() != "") {
					InsertQuery = InsertQuery
							+ objParallelDatabaseDetails.GetReservedField2()
							+ ",";
				}
			}
			InsertQuery = InsertQuery.substring(0,
					InsertQuery.lastIndexOf(","));
			InsertQuery = InsertQuery + ") ";
			InsertQuery = InsertQuery + "Values(";
			if (!objParallelDatabaseDetails.GetEmployeeCode().equals("")) {
				InsertQuery = InsertQuery + objDeviceLogs.GetDeviceEmpCode()
						+ ",";
			}
			if (objParallelDatabaseDetails.GetLogDateTime() != "") {
				oDateFormat = new SimpleDateFormat(
						objParallelDatabaseDetails.GetLogDateTimeFormat());
				String strLogDateTime = oDateFormat
						.format(new java.sql.Date(EsslDataFormat
								.GetDateTime(
										objDeviceLogs.GetLogDateInString(),
										objParallelDatabaseDetails
												.GetLogDateTimeFormat())
								.getTime()));

				InsertQuery = InsertQuery + "'" + strLogDateTime + "',";
			}
			if (objParallelDatabaseDetails.GetLogDate() != "") {
				oDateFormat = new SimpleDateFormat(
						objParallelDatabaseDetails.GetLogDateFormat());
				String strLogDateTime = oDateFormat
						.format(new java.sql.Date(EsslDataFormat
								.GetDateTime(
										objDeviceLogs.GetLogDateInString(),
										objParallelDatabaseDetails
												.GetLogDateFormat()).getTime()));
				InsertQuery = InsertQuery + "'" + strLogDateTime + "',";

			}
			if (objParallelDatabaseDetails.GetLogTime() != "") {
				oDateFormat = new SimpleDateFormat(
						objParallelDatabaseDetails.GetLogTimeFormat());
				String strLogDateTime = oDateFormat
						.format(new java.sql.Date(EsslDataFormat
								.GetDateTime(
										objDeviceLogs.GetLogDateInString(),
										objParallelDatabaseDetails
												.GetLogTimeFormat()).getTime()));
				InsertQuery = InsertQuery + "'" + strLogDateTime + "',";
			}
			if (objParallelDatabaseDetails.GetDirection() != "") {

				String strDirection = "";
				if (objDeviceLogs.GetDeviceDirection() == "in") {
					strDirection = objParallelDatabaseDetails.GetInValue();

				} else {
					strDirection = objParallelDatabaseDetails.GetOutValue();
				}

				InsertQuery = InsertQuery + "'" + strDirection + "',";
			}
			if (objParallelDatabaseDetails.GetWorkCode() != "") {
				InsertQuery = InsertQuery + objDeviceLogs.GetWorkCode() + ",";
			}
			if (objParallelDatabaseDetails.GetIsReservedField1() == 1) {
				if (objParallelDatabaseDetails.GetReservedField1() != "") {
					InsertQuery = InsertQuery
							+ objParallelDatabaseDetails
									.GetReservedField1Value() + ",";
				}
			}
			if (objParallelDatabaseDetails.GetIsReservedField2() == 1) {
				if (objParallelDatabaseDetails.GetReservedField2() != "") {
					InsertQuery = InsertQuery
							+ objParallelDatabaseDetails
									.GetReservedField2Value() + ",";
				}
			}
			InsertQuery = InsertQuery.substring(0,
					InsertQuery.lastIndexOf(","));
			InsertQuery = InsertQuery + ") ";
			String strConnectionString = "";
			String Provider = "";
			String DBPassword = Encryption64.Decrypt(
					objParallelDatabaseDetails.GetDatabasePassword(),
					"ENCRYPTION_KEY_PLACEHOLDER");
			if (objParallelDatabaseDetails.GetDatabaseType().equals("Oracle")) {
				Provider = "OraOLEDB.Oracle";
				String DataSourceName = "(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST="
						+ objParallelDatabaseDetails.GetServerName()
						+ ")(PORT="
						+ objParallelDatabaseDetails.GetPort()
						+ ")))(CONNECT_DATA=(SERVICE_NAME="
						+ objParallelDatabaseDetails.GetService() + ")))";
				strConnectionString = "Provider=" + Provider + ";User ID= "
						+ objParallelDatabaseDetails.GetDatabaseUserName()
						+ ";password= " + DBPassword + ";Data Source= "
						+ DataSourceName;
			} else if (objParallelDatabaseDetails.GetDatabaseType().equals("MS SQL Server")) {

				String Authentication = objParallelDatabaseDetails
						.GetDatabaseUserName() == "" ? "Windows Authentication"
						: "SQL Server Authentication";

				if (Authentication != "Windows Authentication") {

					Provider = "sqloledb";
					strConnectionString = "Provider="
							+ Provider
							+ ";Server="
							+ objParallelDatabaseDetails.GetServerName()
							+ ";"
							+ "database="
							+ objParallelDatabaseDetails.GetDatabaseName()
							+ ";"
							+ "uid="
							+ objParallelDatabaseDetails
									.GetDatabaseUserName()
							+ ";"
							+ "password="
							+ DBPassword;

				} else {
					Provider = "sqloledb";
					strConnectionString = "Provider=" + Provider + ";Server="
							+ objParallelDatabaseDetails.GetServerName()
							+ ";database="
							+ objParallelDatabaseDetails.GetDatabaseName()
							+ ";" + "Integrated Security  = true"
							+ ";Integrated Security  = "
							+ "sspi";

				}
			} else if (objParallelDatabaseDetails.GetDatabaseType().equals("My Sql")) {

				strConnectionString = "DRIVER={MySQL ODBC 5.1 Driver};SERVER="
						+ objParallelDatabaseDetails.GetServerName() + ";"
						+ "Port=" + objParallelDatabaseDetails.GetPort() + ";"
						+ "DATABASE="
						+ objParallelDatabaseDetails.GetDatabaseName() + ";"
						+ "UID=" + objParallelDatabaseDetails.GetDatabaseUserName()
						+ ";" + "PASSWORD=" + DBPassword + ";";

			}

			objErrorObj.SetMessage("");
		} catch (Exception e) {
		}

	}

	/**
	 * Appends up to 100 PENDING commands for one serial number to arrDeviceCommands, oldest
	 * DeviceCommandId first. The list is not cleared. After an error it keeps whatever was already
	 * appended.
	 */
	public void GetDeviceCommandsBySerialNumber(String strSerialNumber,
			ArrayList arrDeviceCommands, EsslErrorObj oError) {
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;

		try {
			// Query parameter collection.
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
			// The serial number and the status are both bound as NVARCHAR parameters.
			paramCollection.Add(new EsslDbParameter(
					1, strSerialNumber,
					GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
			paramCollection.Add(new EsslDbParameter(
					2,
					"PENDING",
					GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));

			// The three row-limit fragments are filtered by GetSqlReplacementNamesForFunction, so
			// only one limit applies for the database in use.
			String sqlCommand = " SELECT "
					+ GetSqlReplacementNamesForFunction("TOP 100 ")
					+ " * "
					+ " FROM DeviceCommands "
					+ " "
					+ GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
					+ " WHERE SerialNumber = ? And "
					+ " Status=? "
					+ GetSqlReplacementNamesForFunction(" And ROWNUM <= 100 ")
					+ " Order By DeviceCommandId Asc "
					+ GetSqlReplacementNamesForFunction("LIMIT 100 ");

			oConnection = GetDbHelper().GetSQLConnection();
			oConnection.setAutoCommit(false);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection,
					sqlCommand);
			oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement,
					paramCollection);
			if (oResultSet != null) {
				oResultSet.beforeFirst();
				// Each row becomes a new DeviceCommand, in the query's id order.
				while (oResultSet.next()) {
					DeviceCommand objDeviceCommand = new DeviceCommand();

					objDeviceCommand.SetDeviceCommandId(oResultSet
							.getInt("DeviceCommandId"));
					objDeviceCommand.SetSerialNumber(GetSqlNString(oResultSet,
							"SerialNumber"));
					objDeviceCommand.SetType(GetSqlNString(oResultSet, "Type"));
					objDeviceCommand.SetStatus(GetSqlNString(oResultSet,
							"Status"));
					objDeviceCommand.SetTitle(GetSqlNString(oResultSet, "Title"));
					objDeviceCommand.SetDeviceCommand(GetSqlNString(oResultSet,
							"DeviceCommand"));

					arrDeviceCommands.add(objDeviceCommand);
				}
			}

			oConnection.commit();
			oConnection.setAutoCommit(true);
			// The isolation is set to read committed here, not to repeatable read as in the other
			// methods.
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_COMMITTED);
		} catch (Exception oException) {
			ConnectionRollBack(oException, oConnection, oError);
		} finally {
			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
	}

	/**
	 * Loads every PENDING command for all devices, sorted by serial number with the newest id
	 * first inside each serial. The list is appended to, not cleared.
	 */
	public void SetDeviceCommandsForAllDevices(ArrayList arrDeviceCommands,
			EsslErrorObj oError) {
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;

		try {
			// Query parameter collection.
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
			paramCollection.Add(new EsslDbParameter(
					1,
					"PENDING",
					GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));

			// There is no row limit here, unlike the per-device query.
			String sqlCommand = " SELECT *  FROM DeviceCommands  "
					+ GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
					+ " WHERE Status=? " + " ORDER BY SerialNumber, "
					+ "DeviceCommandId Desc ";

			oConnection = oDbHelper.GetSQLConnection();
			oConnection.setAutoCommit(false);
			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection,
					sqlCommand);
			oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement,
					paramCollection);
			if (oResultSet != null) {
				oResultSet.beforeFirst();
				while (oResultSet.next()) {
					DeviceCommand objDeviceCommand = new DeviceCommand();

					objDeviceCommand.SetDeviceCommandId(oResultSet
							.getLong("DeviceCommandId"));
					objDeviceCommand.SetSerialNumber(GetSqlNString(oResultSet,
							"SerialNumber"));
					objDeviceCommand.SetType(GetSqlNString(oResultSet, "Type"));
					objDeviceCommand.SetStatus(GetSqlNString(oResultSet,
							"Status"));
					objDeviceCommand.SetTitle(GetSqlNString(oResultSet, "Title"));
					objDeviceCommand.SetDeviceCommand(GetSqlNString(oResultSet,
							"DeviceCommand"));

					// Commands are added in query order, so each serial's commands are contiguous
					// in the list.
					arrDeviceCommands.add(objDeviceCommand);
				}
			}

			oConnection.commit();
			oConnection.setAutoCommit(true);
		} catch (Exception oException) {
			EsslLogger.WriteLog(
					"Essl.ServiceManagement>>SetDeviceCommandsForAllDevices>>",
					oException);
			ConnectionRollBack(oException, oConnection, oError);
		} finally {
			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
	}

	/**
	 * Sets the status and execution time of one DeviceCommands row and, when auto commands are on,
	 * of the matching Commands row, in one transaction.
	 */
	public void UpdateDeviceCommandStatus(long lDeviceCommandId, String strStatus,
			String strExecutionDate, EsslErrorObj oError) {
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;

		try {
			// Device Command parameter collection.
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
			paramCollection.Add(new EsslDbParameter(
					1, strStatus,
					GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
			// strExecutionDate must match DATE_FORMAT_FULL. A parse failure rolls back both
			// updates.
			paramCollection.Add(new EsslDbParameter(
					2,
					new java.sql.Timestamp(EsslDataFormat.GetDateTime(
							strExecutionDate,
							EPushServerConstants.DATE_FORMAT_FULL).getTime()),
					java.sql.Types.TIMESTAMP));
			paramCollection
					.Add(new EsslDbParameter(3,
							Long.valueOf(lDeviceCommandId), java.sql.Types.BIGINT));

			String sqlCommand = " Update DeviceCommands "
					+ " Set Status = ? , "
					+ " ExecutionDate = ? "
					+ " Where DeviceCommandId = ? ";
			oConnection = oDbHelper.GetSQLConnection();
			oConnection.setAutoCommit(false);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection,
					sqlCommand);
			// The Commands update below runs on the same connection, so both rows change together
			// or not at all.
			ExecutePreparedUpdate(oPreparedStatement, paramCollection);

			// With auto commands enabled, mirror the device command status
			// into the 'Commands' table: 'SUCCESS' -> 1, 'FAILURE' -> -1,
			// anything else -> 2.
			int AutoCommandEnabled = EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetAutoCommandEnabledValue());
			if (AutoCommandEnabled == EsslApplicationConfiguration.AUTO_COMMAND_ENABLED_YES) {
				// The starting value is the processing status, kept for any text other than
				// SUCCESS and FAILURE.
				int status = CommandTypeConstants.CON_COMMANDTYPE_STATUS_PROCESSING;
				if (strStatus
						.equalsIgnoreCase("SUCCESS")) {
					status = CommandTypeConstants.CON_COMMANDTYPE_STATUS_SUCCESS;
				} else if (strStatus
						.equalsIgnoreCase("FAILURE")) {
					status = CommandTypeConstants.CON_COMMANDTYPE_STATUS_FAILURE;
				}

				paramCollection = new EsslDbParameterCollection();
				paramCollection.Add(new EsslDbParameter(
						1, Integer.valueOf(status),
						java.sql.Types.INTEGER));
				paramCollection.Add(new EsslDbParameter(
						2,
						new java.sql.Timestamp(EsslDataFormat.GetDateTime(
								strExecutionDate,
								EPushServerConstants.DATE_FORMAT_FULL)
								.getTime()), java.sql.Types.TIMESTAMP));
				paramCollection
						.Add(new EsslDbParameter(3,
								Long.valueOf(lDeviceCommandId), java.sql.Types.BIGINT));

				sqlCommand = " Update Commands "
						+ " Set Status = ? , "
						+ " ModifiedOn = ? "
						+ " Where DeviceCommandId = ? ";

				ClosePreparedStatement(oPreparedStatement, oError);
				oPreparedStatement = oDbHelper.GetPreparedStatement(
						oConnection, sqlCommand);
				// A Commands row is matched by DeviceCommandId. If none matches, the update
				// changes nothing and the commit still runs.
				ExecutePreparedUpdate(oPreparedStatement, paramCollection);
			}

			// One commit covers both updates.
			oConnection.commit();
			oConnection.setAutoCommit(true);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
		} catch (Exception oException) {
			ConnectionRollBack(oException, oConnection, oError);
		} finally {
			ClosePreparedStatement(oPreparedStatement, oError);
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
	}

	/**
	 * Fills the given DeviceCommand from its row. An unknown id leaves the object unchanged.
	 * Errors go to the rollback helper.
	 */
	public void GetDeviceCommandById(DeviceCommand oDeviceCommand, EsslErrorObj oError) {
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;

		try {
			// Query parameter collection.
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
			// The id is read as a long and bound with the INTEGER type.
			paramCollection.Add(new EsslDbParameter(
					1, Long.valueOf(oDeviceCommand
							.GetDeviceCommandId()), java.sql.Types.INTEGER));

			String sqlCommand = " SELECT "
					+ GetSqlReplacementNamesForFunction("TOP 1 ")
					+ " * "
					+ " FROM DeviceCommands "
					+ " "
					+ GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
					+ " WHERE DeviceCommandId = ? "
					+ GetSqlReplacementNamesForFunction(" And ROWNUM <= 1 ")
					+ GetSqlReplacementNamesForFunction("LIMIT 1 ");

			oConnection = GetDbHelper().GetSQLConnection();
			oConnection.setAutoCommit(false);

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection,
					sqlCommand);
			oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement,
					paramCollection);
			if (oResultSet != null) {
				ResultSetMetaData oResultSetMetaData = oResultSet.getMetaData();
				oResultSetMetaData.getColumnCount();

				oResultSet.beforeFirst();
				// At most one row comes back, so the loop body runs once or not at all.
				while (oResultSet.next()) {

					// Fill the caller's object so the result reaches it.
					oDeviceCommand.SetDeviceCommandId(oResultSet
							.getInt("DeviceCommandId"));
					oDeviceCommand.SetType(GetSqlNString(oResultSet, "Type"));
					oDeviceCommand.SetTitle(GetSqlNString(oResultSet, "Title"));
					oDeviceCommand.SetDeviceCommand(GetSqlNString(oResultSet,
							"DeviceCommand"));
				}

			}

			oConnection.commit();
			oConnection.setAutoCommit(true);
		} catch (Exception oException) {
			ConnectionRollBack(oException, oConnection, oError);
		} finally {
			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
	}
    /**
     * Writes the user line, then each stored fingerprint template and then each face template for
     * the employee with this PIN, to out as device command lines. The result is true once the user
     * line was written, and false when the PIN matches no active employee.
     */
    public boolean ProcessRemoteAttendanceForUser(final PrintWriter out, final Device device, final String pin, final EsslErrorObj oErrorObj)
    {
        boolean exist = false;

        EsslDbHelper oDbHelper = GetDbHelper();
        Employee oEmployee = new Employee();
        // The PIN is used as given for the lookup, with no trimming or case change.
        oEmployee.SetDeviceCode(pin);
        Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;
        try
        {
            oConnection = GetDbHelper().GetSQLConnection();
            oConnection.setAutoCommit(false);

            // bCheckIfExist true keeps the lookup from creating an employee for an unknown PIN.
            // The id then stays 0, and the check below reports the user as missing.
            GetEmployeeIdByDeviceCodeForWeb(oConnection, oEmployee.GetDeviceCode(), EPushServerConstants.CON_USERID_DEFAULT, oEmployee, false, true, oErrorObj);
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
                        // Only row 0 is used. The IN list holds a single id.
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
                         // Face templates are sent after all fingerprint templates.
                         DS_EmployeeBioInfo dsEmployeeBioFaceInfo = GetEmployeeBioInfoList(oConnection, oEmployee.GetEmployeeId() + "", "Face", oErrorObj);
                        if (dsEmployeeBioFaceInfo != null) 
                        {
                            for (int userFaceIndex = 0; userFaceIndex < dsEmployeeBioFaceInfo.GetRowCount(); userFaceIndex++) 
                            {
                                //Get Employee Face Template List
                                String strAddUserFace_Command = null;
                                String strBioId;                               
                                employeeCodeInDevice = dsEmployeeBioFaceInfo.GetEmployeeCodeInDevice(userFaceIndex);
                                strBioId = dsEmployeeBioFaceInfo.GetBioId(userFaceIndex) + "";

                                // The face branch builds a 16-byte prefix of 0x30 bytes ahead of
                                // the decoded template and re-encodes it, but the command sent
                                // below uses the stored template string as is, so encodedString
                                // never reaches the device.
                                byte[] arrBytePrefix = new byte[]{(byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x30};
                                byte[] arrByte = new byte[0];
                                arrByte = Base64Utility.Decode(dsEmployeeBioFaceInfo.GetBio(userFaceIndex));
                                byte [] destination = new byte[arrBytePrefix.length + arrByte.length];
                                System.arraycopy(arrBytePrefix, 0, destination, 0, arrBytePrefix.length);
                                System.arraycopy(arrByte, 0, destination, arrBytePrefix.length,arrByte.length);
                                String encodedString = Base64Utility.Encode(destination, false);
                               String strFaceTemplate=dsEmployeeBioFaceInfo.GetBio(userFaceIndex);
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
                // ExecuteDataTable fills the data set in place and reports its errors through
                // errorObj.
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
        // Passing -1 with withBioIndex false leaves out the BioId filter, so every template of
        // the given type is returned.
        return GetEmployeeBioInfoList(connection, employeeIdList, bioType, -1, false, errorObj);
    }
    
    private DS_EmployeeBioInfo GetEmployeeBioInfoList(final Connection connection, String employeeIdList, final String bioType, final int bioIndex, final boolean withBioIndex, final EsslErrorObj errorObj) throws JSONException {
        DS_EmployeeBioInfo oDS_EmployeeBioInfo = new DS_EmployeeBioInfo();
        EsslDbHelper oDbHelper = GetDbHelper();
        PreparedStatement oPreparedStatement = null;
        String sqlCommand = "";
        try {
            EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
            // BioType is bound as parameter 1 and the optional BioId as parameter 2; the
            // placeholders in the SQL appear in that same order.
            paramCollection.Add(new EsslDbParameter(1, bioType, GetSqlNStringParamCollection(Types.NVARCHAR)));
            if (withBioIndex) {
                paramCollection.Add(new EsslDbParameter(2, Integer.valueOf(bioIndex), Types.INTEGER));
            }
            
            sqlCommand = " Select EmployeesBio.EmployeeBioId, EmployeesBio.EmployeeId, Employees.EmployeeCodeInDevice, EmployeesBio.BioType,  EmployeesBio.BioVersion, EmployeesBio.BioIndex, EmployeesBio.BioId, EmployeesBio.Bio, EmployeesBio.BioFormatId  From EmployeesBio, Employees  Where Employees.EmployeeId = EmployeesBio.EmployeeId And  EmployeesBio.BioType = ? ";
            if (withBioIndex) {
                sqlCommand += " And EmployeesBio.BioId = ? ";
            }
            // Unlike GetEmployeeInfoList there is no empty-list guard here, so an empty id list
            // produces "In ()" and the failure surfaces through errorObj.
            sqlCommand = (new StringBuilder())
                .append(sqlCommand).append(" And Employees.EmployeeId In (").append(employeeIdList).append(")")
                .append(" Order By EmployeeId, BioType, BioId ").toString();
            oPreparedStatement = oDbHelper.GetPreparedStatement(connection, sqlCommand);
            // Any failure leaves the data set empty or partly filled, and that set is returned.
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
    
    /**
     * Builds one FINGERTMP line from PIN, FID, Size, Valid=1 and TMP, tab-separated and ending in
     * CRLF. For PIN 7, FID 0, size 4 and template ABCD the line is "DATA UPDATE FINGERTMP
     * PIN=7\tFID=0\tSize=4\tValid=1\tTMP=ABCD\r\n".
     */
    public static String GetDeviceCommand_Add_User_FP(final String strUserPin, final String strBioId, final long lBioLength, final String strTemplate) {
        String strCommand = "DATA UPDATE FINGERTMP PIN=" + strUserPin + "\t"
            + "FID" + "=" + strBioId + "\t" + "Size" + "=" + lBioLength + "\t"
            + "Valid" + "=1" + "\t" + "TMP" + "=" + strTemplate;
        return strCommand.trim() + "\r\n";
    }
    
    /**
     * Same layout as the fingerprint line, but with the keys SIZE and VALID in upper case and the
     * FACE record name.
     */
    public static String GetDeviceCommand_Add_User_Face(final String strUserPin, final String strBioId, final long lBioLength, final String strTemplate) {
        String strCommand = "DATA UPDATE FACE PIN=" + strUserPin + "\t" + "FID"
            + "=" + strBioId + "\t" + "SIZE" + "=" + lBioLength + "\t"
            + "VALID" + "=1" + "\t" + "TMP" + "=" + strTemplate;
        return strCommand.trim() + "\r\n";
    }
    
    /**
     * Handles a batch of command rows on the caller's connection. Each row may queue a
     * DeviceCommands row, update its Devices row, or both. Generated command ids are written back
     * into info. Errors are logged, never thrown.
     */
    public void ProcessCommands(final Connection oConnection, final EsslDbHelper oDbHelper, final EsslErrorObj oError, final DS_Command info) {
        try {
            if (info != null) {
                List<String> devList = new ArrayList<String>();
                List<String> empList = new ArrayList<String>();
                // Only empList is used below. devList is filled but not read in this method.
                SetInfoList(info, devList, empList);
                // All employees referenced by the command rows are loaded in one query, and that
                // shared set is passed to each per-row handler.
                String empInfoList = StringUtility.join(empList, ",");

                // With no rows, empList is empty, the id list is "", and GetEmployeeInfoList skips
                // its query.
                DS_EmployeeInfo dsEmployeeInfo = GetEmployeeInfoList(oConnection, empInfoList + "", oError);

                // Rows are handled in order, so ids set on earlier rows remain even if a later row
                // throws.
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
                    if ((commandTypeId == CommandTypeConstants.CON_COMMANDTYPE_RESET_DEVICE_ERROR)
                            || (commandTypeId == CommandTypeConstants.CON_COMMANDTYPE_RESET_STAMP)
                            || (commandTypeId == CommandTypeConstants.CON_COMMANDTYPE_RESET_OP_STAMP)
                            || (commandTypeId == CommandTypeConstants.CON_COMMANDTYPE_RESET_PHOTO_STAMP)
                            || (commandTypeId == CommandTypeConstants.CON_COMMANDTYPE_CLEAR_LOG)
                            || (commandTypeId == CommandTypeConstants.CON_COMMANDTYPE_DEVICE_REBOOT)) {
                        deviceCommandId = ProcessCommand(oConnection, oDbHelper,
                                commandTypeId, strSerialNumber, oError);
                        info.SetDeviceCommandId(index, deviceCommandId);
                    }
                    // The same types then update the Devices row; only 1 to 4 have SQL in
                    // SetDeviceCommand, so 5 and 99999 skip this step.
                    if ((commandTypeId == CommandTypeConstants.CON_COMMANDTYPE_RESET_DEVICE_ERROR)
                            || (commandTypeId == CommandTypeConstants.CON_COMMANDTYPE_RESET_STAMP)
                            || (commandTypeId == CommandTypeConstants.CON_COMMANDTYPE_RESET_OP_STAMP)
                            || (commandTypeId == CommandTypeConstants.CON_COMMANDTYPE_RESET_PHOTO_STAMP)
                            || (commandTypeId == CommandTypeConstants.CON_COMMANDTYPE_CLEAR_LOG)
                            || (commandTypeId == CommandTypeConstants.CON_COMMANDTYPE_DEVICE_REBOOT)) {
                        ProcessDeviceCommand(oConnection, oDbHelper,
                                commandTypeId, deviceId, strSerialNumber,
                                oError);
                    }
                    // Type DELETE_USER_INFO queues a DELETE USER command when the employee is in
                    // dsEmployeeInfo. Otherwise the row's command id becomes 0.
                    if (commandTypeId == CommandTypeConstants.CON_COMMANDTYPE_DELETE_USER_INFO) {
                        deviceCommandId = ProcessDeleteUserInfoCommand(oConnection, oDbHelper, strSerialNumber, employeeId, dsEmployeeInfo, oError);
                        info.SetDeviceCommandId(index, deviceCommandId);
                    }
                    // Types 501 to 504 share one upload handler that receives the type, and 602
                    // queues a remote fingerprint enrollment; other types fall through with no
                    // action.
                    switch(commandTypeId) {
                        case CommandTypeConstants.CON_COMMANDTYPE_UPLOAD_USER_INFO:
                        case CommandTypeConstants.CON_COMMANDTYPE_UPLOAD_USER_FP:				
                        case CommandTypeConstants.CON_COMMANDTYPE_UPLOAD_USER_FACE:
                        case CommandTypeConstants.CON_COMMANDTYPE_UPLOAD_USER_PALM: {				
                            deviceCommandId = ProcessUploadUserInfoCommand(oConnection, oDbHelper, commandTypeId, strSerialNumber, employeeId, dsEmployeeInfo, bioId, oError);
                            info.SetDeviceCommandId(index, deviceCommandId);
                        } break;			
                        case CommandTypeConstants.CON_COMMANDTYPE_REMOTE_ENROLL_USER_FP: {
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
    
    /**
     * Inserts one PENDING DeviceCommands row, built by SetCommand for the type, on the caller's
     * connection. Title and type are upper-cased, so "Reset OpStamp" is stored as "RESET OPSTAMP".
     */
    private long ProcessCommand(final Connection oConnection, final EsslDbHelper oDbHelper, int commandTypeId, String strSerialNumber, final EsslErrorObj oError) throws Exception {
        long commandId = 0;
        String sqlCommand;
        PreparedStatement oPreparedStatement = null;
        try {
            StringBuilder strTitle = new StringBuilder("");
            StringBuilder strType = new StringBuilder("");
            StringBuilder strCommand = new StringBuilder("");
            // SetCommand appends to the empty builders. An unlisted type leaves them empty, and
            // nothing is inserted.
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
            paramCollection.Add(new EsslDbParameter(1, strTitle.toString().toUpperCase(), GetSqlNStringParamCollection(Types.NVARCHAR)));
            paramCollection.Add(new EsslDbParameter(2, strCommand.toString(), GetSqlNStringParamCollection(Types.NVARCHAR)));
            paramCollection.Add(new EsslDbParameter(3, strSerialNumber, GetSqlNStringParamCollection(Types.NVARCHAR)));
            paramCollection.Add(new EsslDbParameter(4, "PENDING", GetSqlNStringParamCollection(Types.NVARCHAR)));
            paramCollection.Add(new EsslDbParameter(5, strType.toString().toUpperCase(), GetSqlNStringParamCollection(Types.NVARCHAR)));
            // The creation time must round-trip through DATE_FORMAT_FULL, which it does because it
            // was formatted with that pattern just above.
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
        // Only types 1 to 4 add SQL. Any other type leaves strCommand and paramCollection empty.
        switch (commandTypeId) {
            case 1:
                // -9 is the value of java.sql.Types.NVARCHAR, so these values are bound like the
                // other NVARCHAR parameters in the class. C6 receives the MD5 of the serial
                // number, an underscore and CON_ValidDevice.
                paramCollection.Add(new EsslDbParameter(1, EsslDataSecurity.ToMd5(strSerialNumber + "_" + EPushServerConstants.CON_ValidDevice), GetSqlNStringParamCollection(-9)));
                paramCollection.Add(new EsslDbParameter(2, Long.valueOf(deviceId), Types.BIGINT));
                // Only C6 changes. The device's stamps are left as they are.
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
                // Type 4 also zeroes TransactionStamp as a literal in the SQL, so only two
                // parameters are bound.
                strCommand.append("Update Devices Set C7 = ?, TransactionStamp = '0' Where DeviceId = ? ");
                break;            
        }    
    }
    
    /**
     * Runs the Devices update for the type on the caller's connection. Errors are logged, not
     * thrown, so ProcessCommands goes on with the next row.
     */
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
            // The statement text comes from SetDeviceCommand, and its values are bound from the
            // collection filled there.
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
        /**
         * Appends the title, type and device command text for a command type to the given
         * builders. Command types 2, 3 and 4 differ only in title and type and all send the CHECK
         * command. Any command type not listed appends nothing and leaves the builders as they were.
         */
        private void SetCommand(int commandTypeId, StringBuilder title, StringBuilder type, StringBuilder command) {
            switch (commandTypeId) {
                case CommandTypeConstants.CON_COMMANDTYPE_RESET_DEVICE_ERROR:
                    title.append("DEVICEERROR");
                    type.append("DEVICEERROR");
                    command.append("C:UniqueId:DEVICEERROR");
                    break;
                case CommandTypeConstants.CON_COMMANDTYPE_RESET_STAMP:
                    title.append("Reset Transaction Stamp");
                    type.append("Reset Transaction Stamp");
                    command.append("C:UniqueId:CHECK");
                    break;
                case CommandTypeConstants.CON_COMMANDTYPE_RESET_OP_STAMP:
                    title.append("Reset OpStamp");
                    type.append("Reset OpStamp");
                    command.append("C:UniqueId:CHECK");
                    break;
                case CommandTypeConstants.CON_COMMANDTYPE_RESET_PHOTO_STAMP:
                    title.append("Reset PhotoStamp");
                    type.append("Reset PhotoStamp");
                    command.append("C:UniqueId:CHECK");
                    break;
                case CommandTypeConstants.CON_COMMANDTYPE_CLEAR_LOG:
                    title.append("CLEAR LOG");
                    type.append("CLEAR LOG");
                    command.append("C:UniqueId:CLEAR LOG");
                    break;
                case CommandTypeConstants.CON_COMMANDTYPE_DEVICE_REBOOT:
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
                    // The title names the device code, so a DELETE USER command for code 15 is
                    // titled "DELETE USER 15".
                    String strDeleteUser = "DELETE USER " + employeeCodeInDevice.toString();
                    String strDeleteUser_Command = DeviceCommand.GetDeviceCommand_Delete_User(employeeCodeInDevice.toString());

                    paramCollection.Add(new EsslDbParameter(1, strDeleteUser, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                    paramCollection.Add(new EsslDbParameter(2, strDeleteUser_Command, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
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

                    // For code 15 and bioIndex 6 the title is "ENROLL FINGER 15[BioIndex=6]".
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
            // One employee's data is looked up in dsEmployeeInfo. The employee must be among the
            // ids loaded by ProcessCommands, or nothing is queued.
            long commandId = 0;
            PreparedStatement oPreparedStatement = null;
            
            try
            {
                DateFormat oDateFormat  = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
                String strCreatedDate     = oDateFormat.format(new Date());

                String sqlCommand = " Insert into DeviceCommands (Title, DeviceCommand, SerialNumber, Status, Type, CreationDate) "
                                  + " Values (?, ?, ?, ?, ?, ?) ";

                // The empty instance means types 501 and unknown types see zero template rows
                // below.
                DS_EmployeeBioInfo dsEmployeeBioInfo = new DS_EmployeeBioInfo();
                
                // Only the codes 502, 503 and 504 fetch stored biometric rows. For 501, or any
                // other code, dsEmployeeBioInfo stays the empty instance created above, and the
                // biometric loops below see zero rows.
                if (commandTypeId == CommandTypeConstants.CON_COMMANDTYPE_UPLOAD_USER_FP)
                    dsEmployeeBioInfo = GetEmployeeBioInfoList(oConnection, employeeId + "", "Fingerprint", bioIndex, true, oError);
                
                if (commandTypeId == CommandTypeConstants.CON_COMMANDTYPE_UPLOAD_USER_FACE)
                    dsEmployeeBioInfo = GetEmployeeBioInfoList(oConnection, employeeId + "", "Face", bioIndex, true, oError);
               
                if (commandTypeId == CommandTypeConstants.CON_COMMANDTYPE_UPLOAD_USER_PALM)
                    dsEmployeeBioInfo = GetEmployeeBioInfoList(oConnection, employeeId + "", "Palm", bioIndex, true, oError);
                
                StringBuilder employeeCodeInDevice = new StringBuilder();
                StringBuilder employeeName = new StringBuilder();
                StringBuilder devicePassword = new StringBuilder();
                StringBuilder rfidNumber = new StringBuilder();
                
                // The device code, name, password and card come from the employee row. The
                // password and card are used only for the 501 user line.
                SetEmployeeCodeInDevice(employeeId, dsEmployeeInfo, employeeCodeInDevice, employeeName, devicePassword, rfidNumber);

                if (!employeeCodeInDevice.toString().equals("")) 
                {
                    EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
                    // One prepared statement is reused for every row inserted below, each time
                    // with a fresh parameter collection.
                    oPreparedStatement = oDbHelper.GetPreparedStatementWithAutoGeneratedKeys(oConnection, sqlCommand.toString());
                    
                    if(commandTypeId == CommandTypeConstants.CON_COMMANDTYPE_UPLOAD_USER_INFO)
                    {
                        String strAddUser = "ADD USER " + employeeCodeInDevice.toString();
                        // The user line is built from the employee row as stored, with no blanking
                        // of "0" passwords or cards.
                        String strAddUser_Command = DeviceCommand.GetDeviceCommand_Add_User(employeeCodeInDevice.toString(), employeeName.toString(), devicePassword.toString(), rfidNumber.toString());

                        paramCollection.Add(new EsslDbParameter(1, strAddUser, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                        paramCollection.Add(new EsslDbParameter(2, strAddUser_Command, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                        paramCollection.Add(new EsslDbParameter(3, strSerialNumber, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                        paramCollection.Add(new EsslDbParameter(4, "PENDING", GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                        paramCollection.Add(new EsslDbParameter(5, "ADD USER", GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                        paramCollection.Add(new EsslDbParameter(6, new java.sql.Timestamp(EsslDataFormat.GetDateTime(strCreatedDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()), java.sql.Types.TIMESTAMP));
                    }
                    else if(commandTypeId == CommandTypeConstants.CON_COMMANDTYPE_UPLOAD_USER_FP) //for FP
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
                            // commandId is overwritten on every row, so the method returns the id
                            // of the last template row inserted. Earlier ids are not returned, and
                            // a failure part way leaves the earlier rows in place on the caller's
                            // connection.
                            commandId = ExecutePreparedInsert(oPreparedStatement, paramCollection);
                            paramCollection = new EsslDbParameterCollection();
                        }
                    } 
                    else if(commandTypeId == CommandTypeConstants.CON_COMMANDTYPE_UPLOAD_USER_FACE) //for Face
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
                            commandId = ExecutePreparedInsert(oPreparedStatement, paramCollection);
                            paramCollection = new EsslDbParameterCollection();
                        }
                    }
                    else if(commandTypeId == CommandTypeConstants.CON_COMMANDTYPE_UPLOAD_USER_PALM) //for biodata palm
                    {
                        int nBioType = -1;
                        String strBioType = "";
                        for (int nUserIndex = 0; nUserIndex < dsEmployeeBioInfo.GetRowCount(); nUserIndex++) 
                        {
                            // Palm rows carry their own device code. This value goes into the
                            // title and the command, instead of the one found through
                            // dsEmployeeInfo, which is only checked for being non-empty.
                            String strEmployeeCodeInDevice = dsEmployeeBioInfo.GetEmployeeCodeInDevice(nUserIndex);
                            // nNo is the stored BioIndex and goes into the title and the biodata
                            // command.
                            int nNo = dsEmployeeBioInfo.GetBioIndex(nUserIndex);
                            String strBioId = dsEmployeeBioInfo.GetBioId(nUserIndex) + "";
                            // The biometric type is resolved from the first row only. Later rows
                            // reuse that name and id, so every row in this result is treated as
                            // the same type.
                            if (nBioType == -1)
                            {
                                strBioType = dsEmployeeBioInfo.GetBioType(nUserIndex);
                                // GetBioTypeId maps the stored BioType name back to its numeric id
                                // for the device command.
                                nBioType = GetBioTypeId(strBioType);
                            }
                            String strMajorVer = dsEmployeeBioInfo.GetMajorVersion(nUserIndex) + "";
                            String strMinorVer = dsEmployeeBioInfo.GetMinorVersion(nUserIndex) + "";
                            String strTemplate = dsEmployeeBioInfo.GetBio(nUserIndex);
                            int nBioFormatId = dsEmployeeBioInfo.GetBioFormatId(nUserIndex);
                            
                            // The title has the form "UPDATE BIODATA Pin <code> <type>(<index>) -
                            // <bioId>", for example "UPDATE BIODATA Pin 15 Palm(0) - 3".
                            String strAddUser = "UPDATE BIODATA Pin " + strEmployeeCodeInDevice + " " + strBioType + "(" + nNo + ") - " + strBioId ;
                            // Version numbers are passed as text, joined from the stored major and
                            // minor values.
                            String strAddUser_Command = DeviceCommand.GetDeviceCommand_Add_User_Biodata(strEmployeeCodeInDevice, nNo, strBioId, nBioType, strMajorVer, strMinorVer, nBioFormatId, strTemplate);

                            paramCollection.Add(new EsslDbParameter(1, strAddUser, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                            paramCollection.Add(new EsslDbParameter(2, strAddUser_Command, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                            paramCollection.Add(new EsslDbParameter(3, strSerialNumber, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                            paramCollection.Add(new EsslDbParameter(4, "PENDING", GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                            paramCollection.Add(new EsslDbParameter(5, "BIODATA PALM", GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
                            paramCollection.Add(new EsslDbParameter(6, new java.sql.Timestamp(EsslDataFormat.GetDateTime(strCreatedDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()), java.sql.Types.TIMESTAMP));
                            commandId = ExecutePreparedInsert(oPreparedStatement, paramCollection);
                            paramCollection = new EsslDbParameterCollection();
                        }
                    }
                    
                    // Each template row above is inserted in its loop; the user record (501) is
                    // inserted here. An unrecognised command type, or a biometric type that found
                    // no rows, inserts nothing and the method returns 0.
                    if(paramCollection.GetSize() > 0)
                    {    
                        // Only the 501 path still holds parameters here. The loops above reset
                        // their collection after each insert.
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
                // Employee ids are compared as long values, so the int ids read into the data set
                // are widened before the match.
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
                for(int i=0; i<info.GetRowCount(); i++)
                {                    
                    // Device ids are collected as decimal strings, so 15 and "15" count as the
                    // same entry.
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
