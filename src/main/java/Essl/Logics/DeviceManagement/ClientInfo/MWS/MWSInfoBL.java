package Essl.Logics.DeviceManagement.ClientInfo.MWS;

import Essl.EPushServerConstants;
import Essl.Logics.Data.Master.DeviceLogs;
import Essl.Logics.DeviceManagement.ClientInfo.ClientInfoBL;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

/**
 * MWS client: every saved log is copied into MWSDeviceLogs, with the same columns the monthly
 * DeviceLogs tables get.
 */
public class MWSInfoBL extends ClientInfoBL {

    public MWSInfoBL(EsslDBConnection oEsslDBConnection) {
        super(oEsslDBConnection);
    }

    /**
     * Nothing to do. The work is in ProcessClientTableRequest, which the log worker calls.
     */
    public void ProcessRequest() throws Exception {
    }

    public String GetInsertSQLCommand() {
        // Eleven columns and eleven placeholders. Bind n fills the nth column, so adding a column
        // needs one more ? and renumbered binds.
        return " Insert into MWSDeviceLogs " +
                " ( " +
                " DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7 " +
                " ) " +
                " Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
    }

    /**
     * Binds the log in the column order of GetInsertSQLCommand and queues it; the caller executes
     * the batch.
     */
    public void ProcessClientTableRequest(Connection oConnection, PreparedStatement oPreparedStatement,
                                          DeviceLogs oDeviceLogs, EsslErrorObj oErrorObj) throws Exception {
        oPreparedStatement.setInt(1, oDeviceLogs.GetDeviceId());
        // The Timestamp is built from the Date's milliseconds, so the log time keeps its full
        // precision.
        oPreparedStatement.setTimestamp(2, new Timestamp(oDeviceLogs.GetLogDate().getTime()));
        // The UserId column gets the employee code as the device reports it, not an Employees id.
        SetSqlNString(oPreparedStatement, 3, oDeviceLogs.GetDeviceEmpCode());
        SetSqlNString(oPreparedStatement, 4, oDeviceLogs.GetDeviceDirection());
        // The download date is held as text in DATE_FORMAT_FULL.
        oPreparedStatement.setTimestamp(5, new Timestamp(EsslDataFormat.GetDateTime(
            oDeviceLogs.GetDownloadDate(),
            EPushServerConstants.DATE_FORMAT_FULL).getTime()));
        SetSqlNString(oPreparedStatement, 6, oDeviceLogs.GetWorkCode());
        SetSqlNString(oPreparedStatement, 7, oDeviceLogs.GetC1());
        SetSqlNString(oPreparedStatement, 8, oDeviceLogs.GetC4());
        SetSqlNString(oPreparedStatement, 9, oDeviceLogs.GetC5());
        SetSqlNString(oPreparedStatement, 10, oDeviceLogs.GetC6());
        SetSqlNString(oPreparedStatement, 11, oDeviceLogs.GetC7());

        // Queued only; nothing reaches MWSDeviceLogs until the caller executes the batch and
        // commits.
        oPreparedStatement.addBatch();
    }
}
