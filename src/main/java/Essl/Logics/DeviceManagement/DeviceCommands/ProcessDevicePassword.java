/*
 * Periodically gives every employee a new device password and queues commands that push the new
 * credentials to every registered device. call() runs a loop that, once the configured interval
 * has passed, opens one transaction and loads devices and employees. It then writes new numeric
 * passwords, reloads the employees and inserts one PENDING ADD USER row per device and employee
 * pair into DeviceCommands, then commits. The one piece of state carried between passes is the
 * time of the last processed pass, which IsValidTime reads to decide when the next one may run.
 * Any exception is logged and passed to ConnectionRollBack; the loop then sleeps and repeats until
 * the thread is interrupted.
 */
package Essl.Logics.DeviceManagement.DeviceCommands;

import Essl.EPushServerConstants;
import Essl.Logics.Data.Master.DeviceCommand;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_DeviceInfo;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_EmployeeInfo;
import Essl.Logics.DeviceManagement.DeviceManagementBL;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.PasswordUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;

/**
 * Runs as a Callable task on a thread of its own; the loop in call() keeps that thread busy until
 * it is interrupted.
 */
public class ProcessDevicePassword extends DeviceManagementBL implements Callable
{	
	/**
	 * Time of the last pass that reached the commit step; zero means no pass has run yet, so
	 * IsValidTime lets the first pass through at once.
	 */
	private long m_lProcessedTime = 0;
	/**
	 * Minimum gap between passes, in the same units as GetProcessedCurrentDateTime, compared
	 * against m_lProcessedTime.
	 */
	private long m_lTime = 0;
	/**
	 * Pause at the end of every loop iteration, passed straight to Thread.sleep, so it sets how
	 * often the interval check is repeated.
	 */
	private long m_lSleepTime = 0;
	/**
	 * Alphabet handed to the password generator, so device passwords contain digits only.
	 */
	private static final String NUMERIC_CHARACTERS = "1234567890";
	
	public ProcessDevicePassword(EsslDBConnection oEsslDBConnection, long lTime , long lSleepTime) 
	{
		super(oEsslDBConnection);
		m_lTime = lTime;
		m_lSleepTime = lSleepTime;
	}

	@Override
	public void ProcessRequest() 
	{		
	}
	
	@Override
	public String call()
	{
		ProcessDevicePassword();
		return "Done";
	}
	
	private void ProcessDevicePassword()
	{
		// The loop ends only when the thread is interrupted, so call() does not return "Done" under
		// normal running. Every pass ends with a sleep of m_lSleepTime, whether or not work was done.
		while(!Thread.currentThread().isInterrupted())
		{
			EsslErrorObj oError = new EsslErrorObj();
			Connection oConnection  = null;
			PreparedStatement oPreparedStatement_CMD = null;
			
			try
			{
				// A pass is skipped, but the loop still sleeps, unless the interval has elapsed
				// and the service connection check succeeds.
				if(IsValidTime() && GetServiceManagement().IsValidConnection())
				{
					oConnection = GetDbHelper().GetSQLConnection();
					
					// Autocommit is turned off so the password updates and the queued device
					// commands commit or roll back as one unit.
					oConnection.setAutoCommit(false);
					SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
	
					
					DS_DeviceInfo oDS_DeviceInfo = GetDeviceInfoList(oConnection, GetDbHelper(), oError);
					DS_EmployeeInfo oDS_EmployeeInfo = GetEmployeeInfoList(oConnection, GetDbHelper(), oError);
					
					// A failed update throws, and the pass is rolled back with nothing committed.
					boolean bValid = UpdateUserPassword(oConnection, GetDbHelper(), oError, oDS_EmployeeInfo);
					
					if(bValid)
					{
						// Employees are loaded again on the same connection so the ADD USER
						// commands carry the passwords just written in this transaction, not the
						// old ones.
						oDS_EmployeeInfo = GetEmployeeInfoList(oConnection, GetDbHelper(), oError);
						
						String sqlCommand_CMD  = " Insert into DeviceCommands (Title, DeviceCommand, SerialNumber, Status, Type, CreationDate) "+
												 " Values (?, ?, ?, ?, ?, ?) ";
						
						oPreparedStatement_CMD = GetDbHelper().GetPreparedStatement(oConnection, sqlCommand_CMD);
						
						// The creation date is formatted once per pass, so every command queued in
						// the pass gets the same CreationDate.
						DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
						String strCreatedDate = oDateFormat.format(EsslDataFormat.GetCurrentDateTime());
						
						int nBatchCounter = 1;
						
						//** For all devices queue an ADD USER command for every employee with the new password
						for(int nDeviceIndex = 0; nDeviceIndex < oDS_DeviceInfo.GetRowCount(); nDeviceIndex++)
						{
							String strSerialNumber = oDS_DeviceInfo.GetSerialNumber(nDeviceIndex);
							
							for(int nUserIndex = 0; nUserIndex < oDS_EmployeeInfo.GetRowCount(); nUserIndex++)
							{
								String strEmployeeCodeInDevice = oDS_EmployeeInfo.GetEmployeeCodeInDevice(nUserIndex); 
								// Title of the command row, for example "ADD USER 42" for device
								// code 42.
								String strAddUser = "ADD USER "+strEmployeeCodeInDevice;
								
								String strAddUser_Command = DeviceCommand.GetDeviceCommand_Add_User(strEmployeeCodeInDevice,
																								oDS_EmployeeInfo.GetEmployeeName(nUserIndex),
																								oDS_EmployeeInfo.GetEmployeeDevicePassword(nUserIndex),
																								oDS_EmployeeInfo.GetEmployeeRFIDNumber(nUserIndex));
								
								SetSqlNString(oPreparedStatement_CMD, 1, strAddUser);
								SetSqlNString(oPreparedStatement_CMD, 2, strAddUser_Command);
								SetSqlNString(oPreparedStatement_CMD, 3, strSerialNumber);
								SetSqlNString(oPreparedStatement_CMD, 4, "PENDING");
								SetSqlNString(oPreparedStatement_CMD, 5, "ADD USER");
								// The formatted date is parsed back into a Timestamp, so the
								// stored value has only the precision that DATE_FORMAT_FULL keeps.
								oPreparedStatement_CMD.setTimestamp(6, new Timestamp(EsslDataFormat.GetDateTime(strCreatedDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()));
							 
								oPreparedStatement_CMD.addBatch();
								
								// Rows are sent to the database in batches; the hundredth row
								// added triggers the first execute, and clearBatch starts a fresh
								// batch.
								if(nBatchCounter == 100)
								{
									if(oPreparedStatement_CMD != null)
									{
										GetDbHelper().ExecutePreparedBatchUpdate(oPreparedStatement_CMD);
									}
									
									oPreparedStatement_CMD.clearBatch();
									
									nBatchCounter = 1;
								}// if(nBatchCounter == 100)
								
								nBatchCounter++;
							}// for(int nUserIndex = 0; nUserIndex < oDS_EmployeeInfo.GetRowCount(); nUserIndex++)
						}//for(int nDeviceIndex = 0; nDeviceIndex < oDS_DeviceInfo.GetRowCount(); nDeviceIndex++)
						
						// Sends whatever rows remain after the last full batch.
						if(oPreparedStatement_CMD != null)
						{
							GetDbHelper().ExecutePreparedBatchUpdate(oPreparedStatement_CMD);
						}
					}//if(bValid)
					
					// The pass time is recorded before the commit, so even a pass whose commit
					// throws delays the next attempt by m_lTime.
					m_lProcessedTime = GetProcessedCurrentDateTime();
					
					oConnection.commit();
					// Autocommit is set back before the connection is closed in the finally block.
					oConnection.setAutoCommit(true);
				}//if(IsValidTime())
			}//try
			catch(Exception oException)
			{
				EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceCommands>>ProcessDevicePassword>>Exception>>", oException);
				// Undoes the password updates and any command batches already executed in this
				// pass.
				ConnectionRollBack(oException, oConnection, oError);
			}//catch(Exception oException)
			finally
			{
				try
				{
					// The sleep runs after both successful and failed passes, which keeps a
					// failing database from being retried in a tight loop.
					Thread.sleep(m_lSleepTime);
					System.gc();
				} 
				catch (InterruptedException oException)
				{
					// Restores the interrupt flag cleared by sleep so the while condition sees it
					// and the loop ends.
					Thread.currentThread().interrupt();
				}
				catch (Exception oException)
				{}
				
				// Statement and connection are closed on every iteration; both may still be null
				// when the pass was skipped.
				ClosePreparedStatement(oPreparedStatement_CMD, oError);
				CloseConnection(oConnection, oError);
			}
		}//while(!Thread.currentThread().isInterrupted())
	}//private void ProcessDevicePassword()
	
	/**
	 * Writes a new 8-digit numeric password for every employee row loaded. It returns true once
	 * all batches executed; any exception is logged and thrown again. The statement is closed in
	 * both cases.
	 */
	private boolean UpdateUserPassword(Connection oConnection, EsslDbHelper oDbHelper, EsslErrorObj oError, DS_EmployeeInfo oDS_EmployeeInfo) throws Exception
	{
		// Stays false only if an exception escapes, in which case no value is returned anyway.
		boolean bValid = false;
		PreparedStatement oPreparedStatement = null;
		
		try
		{
			try
			{
				
				String sqlCommand = " Update Employees "+
									" Set EmployeeDevicePassword = ? "+
									" Where EmployeeId = ? ";
				
				oPreparedStatement = GetDbHelper().GetPreparedStatement(oConnection, sqlCommand);
				
				int nBatchCounter = 1;
				
				for(int nUserIndex = 0; nUserIndex < oDS_EmployeeInfo.GetRowCount(); nUserIndex++)
				{
					// Each row gets its own password of length 8 drawn from NUMERIC_CHARACTERS.
					SetSqlNString(oPreparedStatement, 1, PasswordUtility.GeneratePassword(8, NUMERIC_CHARACTERS));
					// Rows are matched by EmployeeId, so each loaded employee updates exactly its
					// own record.
					oPreparedStatement.setLong(2, oDS_EmployeeInfo.GetEmployeeId(nUserIndex));
				
					oPreparedStatement.addBatch();
					
					// Same batching as the command insert: execute at the hundredth row, clear,
					// and flush the rest after the loop.
					if(nBatchCounter == 100)
					{
						if(oPreparedStatement != null)
						{
							GetDbHelper().ExecutePreparedBatchUpdate(oPreparedStatement);
						}
						
						oPreparedStatement.clearBatch();
						
						nBatchCounter = 1;
					}// if(nBatchCounter == 100)
					
					nBatchCounter++;
				}//for(int nUserIndex = 0; nUserIndex < oDS_EmployeeInfo.GetRowCount(); nUserIndex++)
				
				if(oPreparedStatement != null)
				{
					GetDbHelper().ExecutePreparedBatchUpdate(oPreparedStatement);
				}	
			}
			catch(Exception oException)
			{
				EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceCommands>>UpdateUserPassword>>Exception>>", oException);
				// Thrown again so the caller's catch rolls back the pass instead of queueing
				// commands with passwords that were never stored.
				throw oException;
			}
			
			bValid = true;
		}
		finally
		{
			ClosePreparedStatement(oPreparedStatement, oError);
		}
		
		return bValid;
	}
		
	/**
	 * Loads all devices ordered by serial number. On a query error, the exception is logged and
	 * thrown again, so the pass fails and is rolled back.
	 */
	private DS_DeviceInfo GetDeviceInfoList(Connection oConnection, EsslDbHelper oDbHelper, EsslErrorObj oError) throws Exception
	{
		DS_DeviceInfo oDS_DeviceInfo = new DS_DeviceInfo();
		PreparedStatement oPreparedStatement = null;

		String sqlCommand = "";
		
		try
		{
			//DeviceId 		 -- 1
			//DeviceFName		 -- 2
			//DeviceSName		 -- 3
			//DeviceDirection	 -- 4
			//SerialNumber	 -- 5
			//ConnectionType	 -- 6
			//IpAddress		 -- 7
			//BaudRate		 -- 8
			//CommKey			 -- 9
			//ComPort			 -- 10
			//LastLogDownloadDate -- 11
			//C1				 -- 12
			//C2				 -- 13
			//C3				 -- 14
			//C4				 -- 15
			//C5				 -- 16
			//C6				 -- 17
			//C7				 -- 18
			//TransactionStamp -- 19
			//LastPing			 -- 20
			//DeviceType 		 -- 21
			//OpStamp 		 -- 22
			//DownLoadType	 -- 23
			//Timezone		 -- 24
			//DeviceLocation -- 25			
			//TimeOut        -- 26
			 
			sqlCommand =  " Select DeviceId, DeviceFName, DeviceSName, DeviceDirection, "+
						  " SerialNumber, ConnectionType, IpAddress, BaudRate, "+
						  "CommKey, ComPort, "+GetSqlReplacementNamesForFunctionForDateTime("LastLogDownloadDate")+" As LastLogDownloadDate, "+
						  " C1, C2, C3, C4, C5, "+
						  " Case When "+GetSqlReplacementNamesForFunction("ISNULL")+"(C6, "+GetSqlReplacementNamesForFunction("N")+"'') = "+GetSqlReplacementNamesForFunctionForMD5("SerialNumber", "_"+EPushServerConstants.CON_ValidDevice)+" Then '0' Else '1' End As C6, "+
						  " C7, TransactionStamp, "+GetSqlReplacementNamesForFunctionForDateTime("LastPing")+" As LastPing, "+
						  " DeviceType, OpStamp , DownLoadType , Timezone, DeviceLocation, TimeOut "+
						  " From Devices "+
						  " Order By SerialNumber Asc ";						   
			
			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			// Rows are read into the data structure by column order, so the select list must keep
			// the order listed above.
			ExecuteDataTable(oPreparedStatement, null, oDS_DeviceInfo, oError);
		}
		catch(Exception oException)
		{
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceCommands>>GetDeviceInfoList>>Exception>>", oException);
			throw oException;
		}
		finally
		{
			ClosePreparedStatement(oPreparedStatement, oError);
		}
		
		return oDS_DeviceInfo;
	}
	
	/**
	 * Loads every employee row, with no filter on status. Like the device query, errors are logged
	 * and thrown again.
	 */
	private DS_EmployeeInfo GetEmployeeInfoList(Connection oConnection, EsslDbHelper oDbHelper, EsslErrorObj oError) throws Exception
	{
		DS_EmployeeInfo oDS_EmployeeInfo = new  DS_EmployeeInfo();
		PreparedStatement oPreparedStatement = null;
		String sqlCommand = "";
		
		try
		{
			// Every column is selected even though this class reads only the id, name, device
			// code, password and RFID fields.
			sqlCommand = " Select EmployeeId, EmployeeName, EmployeeCode, "+
						 " StringCode, NumericCode, Gender, CompanyId, "+
						 " DepartmentId, Designation, CategoryId, DOJ, DOR, DOC, EmployeeCodeInDevice, "+
						 " EmployeeRFIDNumber, EmployementType, Status, EmployeeDevicePassword, EmployeeDeviceGroup, "+
						 " FatherName, MotherName, ResidentialAddress, PermanentAddress, ContactNo, Email, "+
						 " DOB, PlaceOfBirth, Nomenee1, Nomenee2, Remarks, RecordStatus, C1, C2, C3, C4, C5, C6, C7, "+
						 " Location, BloodGroup, WorkPlace, ExtensionNo, LoginName, LoginPassword, Grade, Team, "+
						 " IsRecieveNotification, HolidayGroup, ShiftGroupId, ShiftRosterId, LastModifiedBy "+
						 " From Employees "+
					 	 " Order By EmployeeCode, EmployeeName ";

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			ExecuteDataTable(oPreparedStatement, null, oDS_EmployeeInfo, oError);
		} 
		catch(Exception oException)
		{
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceCommands>>GetEmployeeInfoList>>Exception>>", oException);
			throw oException;
		}
		finally
		{
			ClosePreparedStatement(oPreparedStatement, oError);
		}
		
		return oDS_EmployeeInfo;
	}
	
	private boolean IsValidTime()
	{
		boolean bValid = false;
		
		// Example: with m_lTime 60000 and the last pass at 1,000,000, the next pass is allowed
		// once the current time reaches 1,060,000.
		if(m_lProcessedTime == 0)
		{
			bValid = true;
		}
		else 
		{
			long lProcessedTime = GetProcessedCurrentDateTime();
			
			if(lProcessedTime >= m_lProcessedTime + m_lTime)
			{
				bValid = true;
			}
		}
		
		return bValid;
	}
	
	private long GetProcessedCurrentDateTime()
	{
		// Current time as a long from EsslDataFormat, used both to stamp a pass and to test the
		// interval.
		return EsslDataFormat.GetCurrentDateTime().getTime();
	}

}
