package Essl.Logics.DeviceManagement.ClientInfo;

import Essl.EPushServerBL;
import Essl.Logics.Data.Master.DeviceLogs;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.EsslErrorObj;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Base of the client table copies. When PUSH_TO_CLIENT_TABLE is 1, the log worker prepares
 * GetInsertSQLCommand once, hands every saved log to ProcessClientTableRequest and executes the
 * queued batch itself. CLIENT_ID picks the implementation.
 */
public abstract class ClientInfoBL extends EPushServerBL {

    /**
     * The CLIENT_ID value that selects MWSInfoBL.
     */
    public static final int ClientId_MWS = 1;

    public ClientInfoBL(EsslDBConnection oEsslDBConnection) {
        super(oEsslDBConnection);
    }

    /**
     * The insert into the client table, with its values as ? parameters.
     */
    public abstract String GetInsertSQLCommand();

    /**
     * Binds one log to the parameters of GetInsertSQLCommand and queues it with addBatch.
     */
    public abstract void ProcessClientTableRequest(Connection oConnection, PreparedStatement oPreparedStatement,
                                                   DeviceLogs oDeviceLogs, EsslErrorObj oErrorObj) throws Exception;
}
