package Essl.Logics.DeviceManagement;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.EsslApplicationConfiguration;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.DeviceLogs;
import Essl.Logics.Data.Master.ProcessDeviceStampInfo;
import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Queue;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class ServiceManagement extends EPushServerBL {

    /**
     * Updates the employee's device fields and, for face or photo data (bio type 0), replaces one
     * template row. Empty strings are taken as "leave unchanged", so null name, password or card
     * values throw at the equals checks.
     */
    public void SaveEmployeeBioForPicData(Connection oConnection, int deviceId, int nEmployeeId, String strEmployeeName,
            String strPassword, String strCardNumber, int nGroup, String strTemplate, String strBioVersion,
            int nBioIndex, int nBioFormatId, int nBioType, boolean bUpdateName, int nTemplateID,
            EsslErrorObj oError) throws Exception {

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
            ExecutePreparedUpdate(oPreparedStatement, paramCollection);

            ///Save Employee Bio
            if ((nEmployeeId > 0) && (nBioType == 0)) {
                paramCollection = new EsslDbParameterCollection();
                paramCollection.Add(new EsslDbParameter(1, nEmployeeId, Types.INTEGER));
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
                paramCollection.Add(new EsslDbParameter(5, strTemplate + "", GetSqlNStringParamCollection(Types.LONGNVARCHAR)));
                paramCollection.Add(new EsslDbParameter(6, nBioFormatId, Types.INTEGER));
                paramCollection.Add(new EsslDbParameter(7, nBioIndex, Types.INTEGER));

                sqlCommand = "";
                // The device id and modification time are written only when the configuration
                // value is 1, which adds parameters 8 and 9 to the insert.
                if (EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceIdDateTimeDefaultValue()) == 1) {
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
                paramCollection.Add(new EsslDbParameter(5, strTemplate + "", GetSqlNStringParamCollection(Types.LONGNVARCHAR)));
                paramCollection.Add(new EsslDbParameter(6, nBioFormatId, Types.INTEGER));
                paramCollection.Add(new EsslDbParameter(7, nBioIndex, Types.INTEGER));

                sqlCommand = "";
                if (EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceIdDateTimeDefaultValue()) == 1) {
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

            sqlCommand = " Insert into DeviceLogs  (  DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7  )  Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
            oConnection = oDbHelper.GetSQLConnection();
            // All files go into one transaction. A failure in any row rolls back every file in
            // this call, but files already flagged processed keep that flag.
            oConnection.setAutoCommit(false);

            // Dirty reads are allowed during the bulk insert, and the isolation level is set to
            // repeatable read once the commit succeeds. On failure the level is left unchanged
            // before the connection is closed.
            SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

            SimpleDateFormat oSimpleDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
            // The batch counter is reset for every file, but the prepared statement's batch is
            // shared across all files; rows left over from one file stay queued and are flushed
            // with later files or by the final execute after the loop.
            for (int nIndex = 0, nLength = arrProcessDeviceStampInfo.length; nIndex < nLength; nIndex++) {
                int nBatchUpdateCounter = 0;
                ProcessDeviceStampInfo oProcessDeviceStampInfo = arrProcessDeviceStampInfo[nIndex];

                oProcessDeviceStampInfo.SetIsProcessStarted(true);
                oProcessDeviceStampInfo.SetProcessed(false);

                strFileName = oProcessDeviceStampInfo.GetFileName();
                String deviceDirection = oProcessDeviceStampInfo.GetDirection().trim();
                StringTokenizer arrLogData = oProcessDeviceStampInfo.GetLogData();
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

                        String strDEmpCode = arrField[0].trim();
                        String strDDateTime = arrField[1].trim();
                        String strDPunchDirection = arrField[2].trim();
                        String strDVMode = arrField.length > 3 ? arrField[3].trim() : "";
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

                        oPreparedStatement.setInt(1, oProcessDeviceStampInfo.GetDeviceId());
                        // The punch time is parsed from the device text with the full date format.
                        // A value that does not parse throws and fails the whole call, unlike the
                        // numeric checks above, which only skip the row.
                        oPreparedStatement.setTimestamp(2, new Timestamp(EsslDataFormat.GetDateTime(strDDateTime, EPushServerConstants.DATE_FORMAT_FULL).getTime()));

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

                    oProcessDeviceStampInfo.SetProcessed(true);
                    arrProcessDeviceStampInfo[nIndex] = oProcessDeviceStampInfo;
                } else {
                    oProcessDeviceStampInfo.SetIsProcessStarted(false);
                    arrProcessDeviceStampInfo[nIndex] = oProcessDeviceStampInfo;
                }
            }

            if (oPreparedStatement != null) {
                oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);
            }

            oConnection.commit();
            oConnection.setAutoCommit(true);
            SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
        } catch (Exception oException) {
            oErrorObj.SetMessage("AddDeviceLogs::" + EsslLogger.GetStackTrace(oException));
            EsslLogger.WriteLog("Essl.ServiceManagement>>AddDeviceLogs>>Error [" + strFileName + "]>>" + sqlCommand, oException);
            ConnectionRollBack(oException, oConnection, oErrorObj);
        } finally {
            ClosePreparedStatement(oPreparedStatement, oErrorObj);
            CloseConnection(oConnection, oErrorObj);
            oDbHelper = null;
        }
    }
    //</editor-fold>
}
