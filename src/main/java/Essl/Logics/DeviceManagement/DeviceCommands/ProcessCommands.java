/*
 * Background worker, run through Callable, that hands queued commands to devices in a loop until
 * its thread is interrupted. Each cycle checks the service connection, reads a batch of Commands
 * rows that still have DeviceCommandId 0 along with their device serial, and passes them to the
 * service management's ProcessCommands. Rows that then carry a positive DeviceCommandId are marked
 * PROCESSING, all in one transaction committed at the end of the cycle. The cycle then sleeps for
 * the configured time, whether it succeeded, failed or was skipped.
 */
package Essl.Logics.DeviceManagement.DeviceCommands;

import Essl.EPushServerConstants;
import Essl.EsslApplicationConfiguration;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_Command;
import Essl.Logics.DeviceManagement.DeviceManagementBL;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

public class ProcessCommands extends DeviceManagementBL implements Callable  {
	
	/**
	 * Pause in milliseconds between cycles; it also applies after a failed or skipped cycle, and 0
	 * means cycles run back to back.
	 */
	private long m_lSleepTime = 0;
	public ProcessCommands(EsslDBConnection oEsslDBConnection, long lSleepTime) {
		super(oEsslDBConnection);
		m_lSleepTime = lSleepTime;
	}
	
	/**
	 * Left empty: the work is started through call(), not through the request path.
	 */
	@Override
	public void ProcessRequest() {
	}
	 @Override
	public String call() {
		 ProcessCommands();
		return "Done";
	}
	
	private void ProcessCommands() {
		// The loop ends only when the thread is interrupted; one failed cycle is logged and the next
		// one starts after the sleep.
		while(!Thread.currentThread().isInterrupted()) {
			EsslErrorObj oError				    	  = new EsslErrorObj();
			EsslDbHelper oDbHelper			          = GetDbHelper();
			Connection oConnection			 	  = null;
			try {
				// With no valid service connection the cycle does nothing but still sleeps in the
				// finally block.
				if(GetServiceManagement().IsValidConnection()) {
					oConnection 						= GetDbHelper().GetSQLConnection();
					oConnection.setAutoCommit(false);			
					SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
					// GetCommandList logs its own errors and returns the DS_Command as it stands,
					// so a failed read does not stop the cycle.
					DS_Command info = GetCommandList(oConnection, oDbHelper, oError);
					GetServiceManagement().ProcessCommands(oConnection, oDbHelper, oError, info);
					
					// Runs after the service step so that it sees the device command ids that step
					// set on the rows of info.
					UpdateCommandList(oConnection, oDbHelper, oError, info);
					// One commit covers the status updates, so a failure anywhere earlier in the
					// cycle leaves no commit issued.
					oConnection.commit();
					oConnection.setAutoCommit(true);
					SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
				}
			} catch(final Exception oException) {
				EsslLogger.WriteLog("Essl.Logics.DeviceManagement.ProcessCommands>>Exception>>", oException);
			} finally {
				CloseConnection (oConnection, oError);
				try  {
					// The sleep is in finally so that every cycle pauses, including ones that
					// threw. An interrupt during the sleep re-sets the flag below, which ends the
					// while loop.
					Thread.sleep(m_lSleepTime);
					System.gc();
				} catch(InterruptedException oException) {
					Thread.currentThread().interrupt();
				} catch(Exception oException) {}		
			}
		}
	}
	
	private void UpdateCommandList(Connection oConnection, EsslDbHelper oDbHelper, EsslErrorObj oError, DS_Command info) throws Exception {
		PreparedStatement oPreparedStatement = null;
		try {
			String sqlCommand = " Update Commands "+
							    " Set DeviceCommandId = ?, " +
							    " Status = ? , " + 
							    " ModifiedOn = ? " + 
							    " Where CommandId = ? ";
			// The timestamp is taken once, so every row in the batch gets the same ModifiedOn, at
			// the precision DATE_FORMAT_FULL keeps after format and parse.
			DateFormat oDateFormat 			= new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
			String strModifiedDate 							= oDateFormat.format(new Date());
			
			oPreparedStatement 						= oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			for (int index =0; index < info.GetRowCount(); index++) {
				// Rows without a positive device command id are not updated and keep
				// DeviceCommandId 0, so the next cycle's query picks them up again.
				if (info.GetDeviceCommandId(index) > 0){
					oPreparedStatement.setLong(1, info.GetDeviceCommandId(index));
					oPreparedStatement.setInt(2, CommandTypeConstants.CON_COMMANDTYPE_STATUS_PROCESSING);
					oPreparedStatement.setTimestamp(3, new Timestamp(EsslDataFormat.GetDateTime(strModifiedDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()));
					oPreparedStatement.setLong(4, info.GetCommandId(index));
					oPreparedStatement.addBatch();
				}
			}
			if (oPreparedStatement != null){
				oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);
			}
		} catch (Exception oException) {
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.ProcessCommands>>UpdateCommandList>>Exception>>", oException);
			throw oException;
		} finally {
			ClosePreparedStatement(oPreparedStatement, oError);
		}
	}
	
	private DS_Command GetCommandList(Connection oConnection, EsslDbHelper oDbHelper, EsslErrorObj oError) throws Exception {
		DS_Command info = new DS_Command();
		PreparedStatement oPreparedStatement = null;
		String sqlCommand = "";
		try {
			// The row limit comes from configuration as text and is concatenated into the SQL.
			String top = EsslApplicationConfiguration.GetAutoCommandCountValue();
			// Selects unassigned commands (DeviceCommandId = 0) joined to their device. TOP,
			// ROWNUM and LIMIT are each written and passed through
			// GetSqlReplacementNamesForFunction.
			sqlCommand = " Select "+GetSqlReplacementNamesForFunction("TOP "+top)+" Commands.CommandId, " +
					     " Commands.CommandTypeId, Commands.DeviceId, Commands.EmployeeId, Commands.BioId, Commands.Status, " +
					     " Commands.DeviceCommandId, Commands.CreatedBy, Commands.CreatedOn, Commands.ModifiedOn, Devices.SerialNumber " +
					     " From Devices, Commands " +GetSqlReplacementNamesForFunction("WITH (NOLOCK)") +
					     " Where Devices.DeviceId = Commands.DeviceId And " +
					     " Commands.DeviceCommandId = 0 " +
					     GetSqlReplacementNamesForFunction(" AND ROWNUM <= "+top)+ GetSqlReplacementNamesForFunction("LIMIT "+ top);
			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			ExecuteDataTable(oPreparedStatement, null, info, oError);
		} catch (Exception oException) {
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.ProcessCommands>>GetCommandList>>Exception>>", oException);
		} finally {
			ClosePreparedStatement(oPreparedStatement, oError);
		}
		return info;
	}
	
	
	
}
