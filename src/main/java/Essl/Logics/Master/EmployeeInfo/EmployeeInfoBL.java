/*
 * Handles employee master requests for the push server: it inserts, edits and soft-deletes rows in
 * the Employees table, then returns a filtered employee list. ProcessRequest picks at most one
 * write action from the menu process id. Each action reads the first entry under its request tag,
 * splits it on the data separator and reads fields by the index constants below. Insert and update
 * first check, on their own connection, that no other employee already uses the employee code or
 * the device code, and they set an error code instead of writing when one does. Each write runs in
 * its own manual transaction, after which SetEmployeeInfoList runs, so the list reflects any
 * change already committed.
 */
package Essl.Logics.Master.EmployeeInfo;

import Essl.EPushServerBL;
import Essl.Logics.Data.Master.Employee;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_EmployeeInfo;
import Essl.Logics.ModuleDBProcessIds;

import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslConstants;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.CommonFunctions;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

import org.json.JSONException;

/**
 * Relies on EPushServerBL for the request entries (GetListByTagName), database and transaction
 * helpers, and the calls that fill the response (ExecuteDataTable, SetSErrorMessage).
 */
public class EmployeeInfoBL extends EPushServerBL{
	

	/**
	 * Tags starting with C name request entries read by this class, and SEmployeeInfoList names
	 * the result that SetEmployeeInfoList fills.
	 */
	public final String XMLTAG_CEmployeeInfoInit = "CEmployeeInfoInit";
	public final String XMLTAG_CEmployeeInfoInsert = "CEmployeeInfoInsert";
	public final String XMLTAG_CEmployeeInfoUpdate = "CEmployeeInfoUpdate";
	public final String XMLTAG_CEmployeeInfoDelete = "CEmployeeInfoDelete";
	public final String XMLTAG_CEmployeeInfoSearch = "CEmployeeInfoSearch";
	public final String XMLTAG_SEmployeeInfoList = "SEmployeeInfoList";

	
	/**
	 * Field positions inside the separated string of each request entry. An insert entry, for
	 * example, carries in order: employee id, name, code, device code, device password, RFID
	 * number and status id.
	 */
	public final int CEmployeeInfoInit_UserId = 0;	

	/**
	 * The first search field selects the row cap and the second selects the RecordStatus filter; a
	 * negative status type drops the filter.
	 */
	public final int CEmployeeInfoSearch_TopTypeId = 0;
	public final int CEmployeeInfoSearch_StatusTypeId = 1;
	
	/**
	 * The insert id is used only to exclude that id from the clash checks; with 0 or less, every
	 * existing row counts.
	 */
	public final int CEmployeeInfoInsert_EmpId = 0;
	public final int CEmployeeInfoInsert_EmpName = 1;
	public final int CEmployeeInfoInsert_EmpCode = 2;
	public final int CEmployeeInfoInsert_EmpCodeInDevice = 3;
	public final int CEmployeeInfoInsert_EmpDevicePassword = 4;
	public final int CEmployeeInfoInsert_RFIDNumber = 5;
	public final int CEmployeeInfoInsert_StatusId = 6;
	
	/**
	 * Same layout as the insert entry, but here EmpId is also the row that the UPDATE targets.
	 */
	public final int CEmployeeInfoUpdate_EmpId = 0;
	public final int CEmployeeInfoUpdate_EmpName = 1;
	public final int CEmployeeInfoUpdate_EmpCode = 2;
	public final int CEmployeeInfoUpdate_EmpCodeInDevice = 3;
	public final int CEmployeeInfoUpdate_EmpDevicePassword = 4;
	public final int CEmployeeInfoUpdate_RFIDNumber = 5;
	public final int CEmployeeInfoUpdate_StatusId = 6;

	/**
	 * Only the id is read from a delete entry.
	 */
	public final int CEmployeeInfoDelete_EmpId = 0;


	
	/**
	 * Init and Search perform no write and fall straight through to the list refresh, as does any
	 * process id that matches none of the branches. The refresh runs after the write method has
	 * committed or rolled back and closed its connection.
	 */
	@Override
	public void ProcessRequest() throws Exception
	{		
		if (this.GetMenuProcessId() == ModuleDBProcessIds.MFI_EMPLOYEEINFOUI_InitModule 
				|| this.GetMenuProcessId() == ModuleDBProcessIds.MFI_EMPLOYEEINFOUI_Search )
		{
		}
		else if ( this.GetMenuProcessId() == ModuleDBProcessIds.MFI_EMPLOYEEINFOUI_Insert )
		{
			this.InsertEmployeeInfo();
		}
		else if ( this.GetMenuProcessId() == ModuleDBProcessIds.MFI_EMPLOYEEINFOUI_Update )
		{
			this.UpdateEmployeeInfo();
		}
		else if ( this.GetMenuProcessId() == ModuleDBProcessIds.MFI_EMPLOYEEINFOUI_Delete )
		{
			this.DeleteEmployeeInfo();
		}
		
		// NEVER COMMENT OR MOVE OUTSIDE
		this.SetEmployeeInfoList();
	}
	

	/**
	 * Builds and runs the list query only when a search entry is present; without one, nothing is
	 * queried. It opens its own connection, so it sees what the action method has already
	 * committed.
	 */
	private void SetEmployeeInfoList() throws JSONException
	{
		EsslDbHelper oDbHelper = this.GetDbHelper();

    	EsslErrorObj oError = new EsslErrorObj();
		
		List<Object> oList = this.GetListByTagName(XMLTAG_CEmployeeInfoSearch);
		
		if ( oList != null && oList.size() > 0)
		{
			Connection oConnection = null;
			java.sql.PreparedStatement oPreparedStatement = null;
			String sqlCommand = "";
			try
			{
				// The entry needs at least two fields. A shorter one throws here, and the catch
				// logs it while sqlCommand is still empty.
				String[] arrProcessData = ((String) oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
				int nTopTypeId = EsslDataFormat.GetInteger (arrProcessData[CEmployeeInfoSearch_TopTypeId]);
				int nStatusTypeId = EsslDataFormat.GetInteger (arrProcessData[CEmployeeInfoSearch_StatusTypeId]);
				
				
				EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
				String strSqlFilter = "";

				// A status type of 0 or above is mapped through GetStatusIdValue to a RecordStatus
				// value bound as parameter 1. A negative type lists rows of every status,
				// including those set to 0 by DeleteEmployeeInfo.
				if (nStatusTypeId >= 0)
				{
					paramCollection.Add(new EsslDbParameter( 1, Integer.valueOf(GetStatusIdValue(nStatusTypeId)), Types.INTEGER));
					strSqlFilter = " Where RecordStatus = ? ";
				}
				
				// When nTopTypeId > 0, the cap from GetTopIdValue is written as TOP, LIMIT and
				// outer ROWNUM fragments, each passed through GetSqlReplacementNamesForFunction,
				// so which one applies depends on that helper. The inner ORDER BY is added only
				// then, so the capped rows are the first by EmployeeCode and then EmployeeName.
				// The inner select is wrapped and aliased EmployeesInfo so that the ROWNUM filter
				// applies after ordering. With nTopTypeId 0, every matching row is returned in no
				// set order.
				sqlCommand =
						" Select * From  (  Select " + (nTopTypeId > 0 ? GetSqlReplacementNamesForFunction("TOP " + GetTopIdValue(nTopTypeId)) : "") + " EmployeeId, "
								+ " EmployeeName, EmployeeCode,  StringCode, NumericCode, Gender, CompanyId, "
								+ " DepartmentId, Designation, CategoryId, DOJ, DOR, DOC, EmployeeCodeInDevice, "
								+ " EmployeeRFIDNumber, EmployementType, Status, EmployeeDevicePassword, EmployeeDeviceGroup, "
								+ " FatherName, MotherName, ResidentialAddress, PermanentAddress, ContactNo, Email, "
								+ " DOB, PlaceOfBirth, Nomenee1, Nomenee2, Remarks, RecordStatus, C1, C2, C3, C4, C5, C6, C7, "
								+ " Location, BloodGroup, WorkPlace, ExtensionNo, LoginName, LoginPassword, Grade, Team, "
								+ " IsRecieveNotification, HolidayGroup, ShiftGroupId, ShiftRosterId, LastModifiedBy "
								+ " From Employees " + " " + this.GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + " " + strSqlFilter
								+ (nTopTypeId > 0 ? " Order By EmployeeCode, EmployeeName " : "")
								+ (nTopTypeId > 0 ? GetSqlReplacementNamesForFunction("LIMIT "+GetTopIdValue(nTopTypeId)) : "") 
								+ " ) " + this.GetSqlReplacementNamesForFunction("AS") + " EmployeesInfo " 
								+ (nTopTypeId > 0 ? " " + this.GetSqlReplacementNamesForFunction(" Where ROWNUM <= " + GetTopIdValue(nTopTypeId)) : "");
		
				// The read runs with auto-commit off and READ_UNCOMMITTED, the same pattern as the
				// write methods, so it may see rows that other transactions have not yet
				// committed.
				oConnection = this.GetDbHelper().GetSQLConnection();
				oConnection.setAutoCommit(false);
				this.SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
				
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

				// Runs the statement with the bound parameters and fills the SEmployeeInfoList tag
				// using the DS_EmployeeInfo layout.
				this.ExecuteDataTable(oPreparedStatement, paramCollection, new DS_EmployeeInfo(), XMLTAG_SEmployeeInfoList, -1D, oError);
    	    	
				// Commit ends the read transaction; auto-commit and REPEATABLE_READ are then
				// restored before the finally block closes the connection.
				oConnection.commit();
				oConnection.setAutoCommit(true);
				this.SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
			}
			catch(Exception oException)
			{
				// The logged text includes the built query, so the chosen filter and cap can be
				// traced.
				EsslLogger.WriteLog("Essl.Logics.Master.EmployeeInfo" + ">>EmployeeInfoBL>>SetEmployeeInfoList>>oException>>" + sqlCommand, oException);
				this.ConnectionRollBack(oException, oConnection, oError);
			}
			finally
			{
				this.ClosePreparedStatement( oPreparedStatement, oError);
				this.CloseConnection(oConnection, oError);
				oDbHelper = null;
			}
		}
	}
	
	/**
	 * Reads the insert entry, checks the code and the device code for clashes, then fills an
	 * Employee with request values and fixed defaults and inserts one row. A clash sets an error
	 * code and skips the insert, but the transaction is still committed.
	 */
	private void InsertEmployeeInfo() throws JSONException
	{
		EsslDbHelper oDbHelper = this.GetDbHelper();
		Connection oConnection = null;
		java.sql.PreparedStatement oPreparedStatement = null;
    	EsslErrorObj oError = new EsslErrorObj();

		String sqlCommand;
		EsslDbParameterCollection paramCollection;

		try
		{
			List<Object> oList = this.GetListByTagName(XMLTAG_CEmployeeInfoInsert);
			
			if (oList != null && oList.size() > 0)
			{
				String[] arrProcessData = ((String) oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
				// All fields are trimmed; only the id and the status go through GetInteger, and
				// the rest stay text.
				int nEmpId = EsslDataFormat.GetInteger(arrProcessData[CEmployeeInfoInsert_EmpId].trim());
				String strEmpName = arrProcessData[CEmployeeInfoInsert_EmpName].trim();
				String strEmpCode = arrProcessData[CEmployeeInfoInsert_EmpCode].trim();
				String strEmpCodeInDevice = arrProcessData[CEmployeeInfoInsert_EmpCodeInDevice].trim();
				String strEmpDevicePassword = arrProcessData[CEmployeeInfoInsert_EmpDevicePassword].trim();
				String strRFIDNumber = arrProcessData[CEmployeeInfoInsert_RFIDNumber].trim();
				int nStatusId = EsslDataFormat.GetInteger(arrProcessData[CEmployeeInfoInsert_StatusId].trim());
				
				oConnection = oDbHelper.GetSQLConnection();
				oConnection.setAutoCommit(false);
				this.SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

				// The clash checks use the same connection and transaction as the insert. The
				// order decides the reported error: a clash on the employee code reports 101001
				// even when the device code also clashes, and 101002 is reported only when the
				// code is free but the device code is taken.
				if ( !IsEmployeeCodePresent(oDbHelper, oConnection, nEmpId, strEmpCode, oError) )
				{
					if ( !IsEmployeeCodeInDevicePresent(oDbHelper, oConnection, nEmpId, strEmpCodeInDevice, oError) )
					{
						// The Employee object only gathers the values for the parameters. Fields
						// not taken from the request get fixed defaults, such as company,
						// department and category 1, gender Male, type Permanent and status
						// Working.
						Employee oEmployee = new Employee();
						oEmployee.SetEmployeeName(strEmpName);
						oEmployee.SetEmployeeCode(strEmpCode);
						// StringCode and NumericCode are split out of the employee code. The
						// builders start with the Employee's current values and are passed with
						// the code to BreakStringIntoStringandNumber, and their resulting text is
						// stored back on the Employee.
						StringBuilder strStringCode = new StringBuilder();
						strStringCode.append(oEmployee.GetStringCode());
						StringBuilder strNumericCode = new StringBuilder();
						strNumericCode.append(oEmployee.GetNumericCode());
						CommonFunctions.BreakStringIntoStringandNumber(oEmployee.GetEmployeeCode(), strStringCode, strNumericCode);
						oEmployee.SetStringCode(strStringCode.toString());
						oEmployee.SetNumericCode(strNumericCode.toString());
						oEmployee.SetCompanySName("Default");
						oEmployee.SetGender("Male");
						oEmployee.SetCompanyId(1);
						oEmployee.SetDepartmentId(1);
						oEmployee.SetDesignation("");
						oEmployee.SetCategoryId(1);
						oEmployee.SetDeviceCode(strEmpCodeInDevice);
						oEmployee.SetEmployeeRFIDNumber(strRFIDNumber);
						oEmployee.SetEmployementType("Permanent");
						oEmployee.SetStatus("Working");
						oEmployee.SetPassword(strEmpDevicePassword);
						oEmployee.SetFatherName("");
						oEmployee.SetMotherName("");
						oEmployee.SetResidentialAddress("");
						oEmployee.SetPermanentAddress("");
						oEmployee.SetContactNo("");
						oEmployee.SetEmail("");
						oEmployee.SetPlaceOfBirth("");
						oEmployee.SetNomenee1("");
						oEmployee.SetNomenee2("");
						oEmployee.SetRemarks("");
						oEmployee.SetRecordStatus(1);
						oEmployee.SetGrade("");
						oEmployee.SetTeam("");
						oEmployee.SetIsRecieveNotification(0);
						oEmployee.SetHolidayGroup(-1);
						oEmployee.SetShiftGroupId(0);
						oEmployee.SetShiftRosterId(0);
						oEmployee.SetLastModifiedBy("");					
						
						// Parameters 1 to 3 feed the CASE for EmployeeName, so an empty name
						// stores the employee code as the name. For example, name "" with code
						// "E100" stores "E100", while name "Ann" stores "Ann". Parameters 4 to 25
						// follow the remaining 22 columns in order.
						paramCollection = new EsslDbParameterCollection();
						paramCollection.Add(new EsslDbParameter( 1, oEmployee.GetEmployeeName(), GetSqlNStringParamCollection(Types.NVARCHAR)));
						paramCollection.Add(new EsslDbParameter( 2, oEmployee.GetEmployeeCode(), GetSqlNStringParamCollection(Types.NVARCHAR)));
						paramCollection.Add(new EsslDbParameter( 3, oEmployee.GetEmployeeName(), GetSqlNStringParamCollection(Types.NVARCHAR)));
						paramCollection.Add(new EsslDbParameter( 4, oEmployee.GetEmployeeCode(), GetSqlNStringParamCollection(Types.NVARCHAR)));
						paramCollection.Add(new EsslDbParameter( 5, oEmployee.GetStringCode() + "", GetSqlNStringParamCollection(Types.NVARCHAR)));
						// NumericCode is bound as an integer through GetInteger here, while the
						// update binds it as text.
						paramCollection.Add(new EsslDbParameter( 6, Integer.valueOf(EsslDataFormat.GetInteger(oEmployee.GetNumericCode())), Types.INTEGER));
						paramCollection.Add(new EsslDbParameter( 7, oEmployee.GetGender(), GetSqlNStringParamCollection(Types.NVARCHAR)));
						paramCollection.Add(new EsslDbParameter( 8, Integer.valueOf(oEmployee.GetCompanyId()), Types.INTEGER));
						paramCollection.Add(new EsslDbParameter( 9, Integer.valueOf(oEmployee.GetDepartmentId()), Types.INTEGER));
						paramCollection.Add(new EsslDbParameter( 10, oEmployee.GetDesignation(), GetSqlNStringParamCollection(Types.NVARCHAR)));
						paramCollection.Add(new EsslDbParameter( 11, Integer.valueOf(oEmployee.GetCategoryId()), Types.INTEGER));
						// DOJ, DOR and DOC are not set in this method, so the timestamps come from
						// whatever the new Employee holds. If any of them is null, getTime throws
						// and the catch rolls back.
						paramCollection.Add(new EsslDbParameter( 12, new Timestamp(oEmployee.GetDOJ().getTime()), Types.TIMESTAMP));
						paramCollection.Add(new EsslDbParameter( 13, new Timestamp(oEmployee.GetDOR().getTime()), Types.TIMESTAMP));
						paramCollection.Add(new EsslDbParameter( 14, new Timestamp(oEmployee.GetDOC().getTime()), Types.TIMESTAMP));
						paramCollection.Add(new EsslDbParameter( 15, oEmployee.GetDeviceCode(), GetSqlNStringParamCollection(Types.NVARCHAR)));
						paramCollection.Add(new EsslDbParameter( 16, oEmployee.GetEmployeeRFIDNumber(), GetSqlNStringParamCollection(Types.NVARCHAR)));
						paramCollection.Add(new EsslDbParameter( 17, oEmployee.GetEmployementType(), GetSqlNStringParamCollection(Types.NVARCHAR)));
						paramCollection.Add(new EsslDbParameter( 18, oEmployee.GetStatus(), GetSqlNStringParamCollection(Types.NVARCHAR)));
						paramCollection.Add(new EsslDbParameter( 19, oEmployee.GetPassword(), GetSqlNStringParamCollection(Types.NVARCHAR)));
						// RecordStatus takes the status id from the request, not the 1 set earlier
						// with SetRecordStatus.
						paramCollection.Add(new EsslDbParameter( 20, Integer.valueOf(nStatusId), Types.INTEGER));
						paramCollection.Add(new EsslDbParameter( 21, oEmployee.GetGrade(), GetSqlNStringParamCollection(Types.NVARCHAR)));
						paramCollection.Add(new EsslDbParameter( 22, oEmployee.GetTeam(), GetSqlNStringParamCollection(Types.NVARCHAR)));
						paramCollection.Add(new EsslDbParameter( 23, Integer.valueOf(oEmployee.GetHolidayGroup()), Types.INTEGER));
						paramCollection.Add(new EsslDbParameter( 24, Integer.valueOf(oEmployee.GetShiftGroupId()), Types.INTEGER));
						paramCollection.Add(new EsslDbParameter( 25, Integer.valueOf(oEmployee.GetShiftRosterId()), Types.INTEGER));
						
						// Only the listed columns are written. Values set on the Employee for
						// parents, addresses, contact, email, remarks, place of birth, nominees,
						// notification and last modifier are not part of this insert.
						sqlCommand = " Insert into Employees  (  EmployeeName, EmployeeCode, StringCode, NumericCode, Gender, CompanyId, DepartmentId, Designation,  CategoryId, DOJ, DOR, DOC, EmployeeCodeInDevice, EmployeeRFIDNumber, EmployementType, Status,  EmployeeDevicePassword, RecordStatus, Grade, Team, HolidayGroup, ShiftGroupId, ShiftRosterId )  Values ((Case When ? = '' Then ? Else ? End), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
						
						oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
						this.ExecutePreparedUpdate(oPreparedStatement, paramCollection);
						
					}
					else
					{
						SetSErrorMessage((double)101002);
					}
				}
				else
				{
					SetSErrorMessage((double)101001);
				}
				
				// Commit runs on both the insert path and the clash path; on the clash path it
				// only ends the transaction of the two lookups.
				oConnection.commit();
				oConnection.setAutoCommit(true);
				this.SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
			}
		}
		catch (Exception oException)
		{
			EsslLogger.WriteLog("Essl.Logics.Master.EmployeeInfo" + ">>EmployeeInfoBL>>InsertEmployeeInfo>>oException>>", oException);
			// Any failure, including a short entry or a failed insert, is logged and passed to
			// ConnectionRollBack. The connection passed is still null if the failure came before
			// it was opened.
			this.ConnectionRollBack(oException, oConnection, oError);
		}
		finally
		{
			this.ClosePreparedStatement( oPreparedStatement, oError);
			this.CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
	}

	/**
	 * Rewrites the name, codes, device password, RFID number and record status of one employee by
	 * id. It first runs the same two clash checks as the insert, which here exclude the employee's
	 * own row.
	 */
	private void UpdateEmployeeInfo() throws JSONException
	{
		EsslDbHelper oDbHelper = this.GetDbHelper();
		Connection oConnection = null;
		java.sql.PreparedStatement oPreparedStatement = null;
    	EsslErrorObj oError = new EsslErrorObj();
		String sqlCommand;
		EsslDbParameterCollection paramCollection;
		try
		{
			String strStringCode;
			String strNumericCode;
			List<Object> oList = this.GetListByTagName(XMLTAG_CEmployeeInfoUpdate);
			
			if (oList != null && oList.size() > 0)
			{
				String[] arrProcessData = ((String) oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
				
				int nEmpId = EsslDataFormat.GetInteger(arrProcessData[CEmployeeInfoUpdate_EmpId].trim());
				String strEmpName = arrProcessData[CEmployeeInfoUpdate_EmpName].trim();
				String strEmpCode = arrProcessData[CEmployeeInfoUpdate_EmpCode].trim();

				StringBuilder oStringCode = new StringBuilder();
				StringBuilder oNumericCode = new StringBuilder();
				
				// The employee code is split into text and number parts before the connection
				// opens, and both parts are bound as NVARCHAR below.
				CommonFunctions.BreakStringIntoStringandNumber(strEmpCode, oStringCode, oNumericCode);

				strStringCode = oStringCode.toString();
				strNumericCode = oNumericCode.toString();
				
				String strEmpCodeInDevice = arrProcessData[CEmployeeInfoUpdate_EmpCodeInDevice].trim();
				String strEmpDevicePassword = arrProcessData[CEmployeeInfoUpdate_EmpDevicePassword].trim();
				String strRFIDNumber = arrProcessData[CEmployeeInfoUpdate_RFIDNumber].trim();
				int nStatusId = EsslDataFormat.GetInteger(arrProcessData[CEmployeeInfoUpdate_StatusId].trim());
				
				oConnection = oDbHelper.GetSQLConnection();
				oConnection.setAutoCommit(false);
				this.SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
				
				
				// Because nEmpId is excluded, an employee saved with its own unchanged code
				// passes. For example, if employee 7 holds E100, an update of employee 7 with E100
				// finds no other row and proceeds, while employee 8 sending E100 gets 101001.
				if ( !IsEmployeeCodePresent(oDbHelper, oConnection, nEmpId, strEmpCode, oError) )
				{
					if ( !IsEmployeeCodeInDevicePresent(oDbHelper, oConnection, nEmpId, strEmpCodeInDevice, oError) )
					{
						paramCollection = new EsslDbParameterCollection();
						paramCollection.Add(new EsslDbParameter( 1, strEmpName, GetSqlNStringParamCollection(Types.NVARCHAR)));
						paramCollection.Add(new EsslDbParameter( 2, strEmpCode, GetSqlNStringParamCollection(Types.NVARCHAR)));
						paramCollection.Add(new EsslDbParameter( 3, strStringCode, GetSqlNStringParamCollection(Types.NVARCHAR)));
						paramCollection.Add(new EsslDbParameter( 4, strNumericCode, GetSqlNStringParamCollection(Types.NVARCHAR)));
						paramCollection.Add(new EsslDbParameter( 5, strEmpCodeInDevice, GetSqlNStringParamCollection(Types.NVARCHAR)));
						paramCollection.Add(new EsslDbParameter( 6, strEmpDevicePassword, GetSqlNStringParamCollection(Types.NVARCHAR)));
						paramCollection.Add(new EsslDbParameter( 7, strRFIDNumber.trim(), GetSqlNStringParamCollection(Types.NVARCHAR)));
						paramCollection.Add(new EsslDbParameter( 8, Integer.valueOf(nStatusId), Types.INTEGER));
						paramCollection.Add(new EsslDbParameter( 9, Integer.valueOf(nEmpId), Types.INTEGER));
		
						// Only these eight columns change, and every other column keeps its value.
						// If no row has the id, zero rows are updated and the commit still goes
						// through.
						sqlCommand = " Update Employees  Set EmployeeName = ?, EmployeeCode = ?,  StringCode = ?,  NumericCode = ?,  EmployeeCodeInDevice = ?,  EmployeeDevicePassword = ?,  EmployeeRFIDNumber = ?,  RecordStatus = ?  Where Employees.EmployeeId = ?";
						oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
						this.ExecutePreparedUpdate(oPreparedStatement, paramCollection);
						
					}
					else
					{
						SetSErrorMessage((double)101002);
					}
				}
				else
				{
					SetSErrorMessage((double)101001);
				}
				
				// As in the insert, the commit also runs when a clash skipped the update.
				oConnection.commit();
				oConnection.setAutoCommit(true);
				this.SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
				
			}
		}
		catch (Exception oException)
		{
			EsslLogger.WriteLog("Essl.Logics.Master.EmployeeInfo" + ">>EmployeeInfoBL>>UpdateEmployeeInfo>>oException>>", oException);
			this.ConnectionRollBack(oException, oConnection, oError);
		}
		finally
		{
			this.ClosePreparedStatement( oPreparedStatement, oError);
			this.CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
	}
	
	/**
	 * Marks one employee by id without any clash or existence check. The row stays in the table,
	 * so its codes still count in the clash checks of later inserts and updates.
	 */
	private void DeleteEmployeeInfo() throws JSONException
	{
		EsslDbHelper oDbHelper = this.GetDbHelper();
		Connection oConnection = null;
		java.sql.PreparedStatement oPreparedStatement = null;
    	EsslErrorObj oError = new EsslErrorObj();

		String sqlCommand;
		EsslDbParameterCollection paramCollection;
		try
		{
			List<Object> oList = this.GetListByTagName(XMLTAG_CEmployeeInfoDelete);
			
			if (oList != null && oList.size() > 0)
			{
				String[] arrProcessData = ((String) oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
				int nEmpId = EsslDataFormat.GetInteger(arrProcessData[CEmployeeInfoDelete_EmpId].trim());

				// Soft delete: RecordStatus 0 marks the employee as removed
				paramCollection = new EsslDbParameterCollection();
				paramCollection.Add(new EsslDbParameter( 1, Integer.valueOf(0), Types.INTEGER));
				paramCollection.Add(new EsslDbParameter( 2, Integer.valueOf(nEmpId), Types.INTEGER));

				// An id that matches no row updates nothing and raises no error.
				sqlCommand = " Update Employees  Set RecordStatus = ?  Where Employees.EmployeeId = ?";
		
				// The parameters and SQL are built before the connection opens, so a malformed
				// entry fails before any connection is taken.
				oConnection = oDbHelper.GetSQLConnection();
				oConnection.setAutoCommit(false);
				this.SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
				
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				this.ExecutePreparedUpdate(oPreparedStatement, paramCollection);				
				
				oConnection.commit();
				oConnection.setAutoCommit(true);
				this.SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
			}
		}
		catch (Exception oException)
		{
			EsslLogger.WriteLog("Essl.Logics.Master.EmployeeInfo" + ">>EmployeeInfoBL>>DeleteEmployeeInfo>>oException>>", oException);
			this.ConnectionRollBack(oException, oConnection, oError);
		}
		finally
		{
			this.ClosePreparedStatement( oPreparedStatement, oError);
			this.CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
	}
	
	/**
	 * Returns true only when another row has exactly this EmployeeCode and a positive EmployeeId;
	 * RecordStatus is not checked, so soft-deleted rows still clash. Any exception is logged and
	 * yields false, which the caller treats as no clash. It uses the caller's connection and
	 * closes only its own statement and result set.
	 */
	private boolean IsEmployeeCodePresent(EsslDbHelper oDbHelper, Connection oConnection, int nEmpId, String strEmployeeCode, EsslErrorObj oError)
	{
		boolean bValid = false;
		java.sql.PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		try
		{
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
			paramCollection.Add(new EsslDbParameter( 1, strEmployeeCode, GetSqlNStringParamCollection(Types.NVARCHAR)));

			String strFilterSql = "";
			// With nEmpId 0 or less, no row is excluded, so an insert is checked against every
			// row.
			if (nEmpId > 0)
			{
				paramCollection.Add(new EsslDbParameter( 2, Integer.valueOf(nEmpId), Types.INTEGER));
				strFilterSql = " And Employees.EmployeeId Not In (?)";
			}

			 // At most one row is needed. The cap is written as TOP 1, ROWNUM <= 1 and LIMIT 1,
			 // each through GetSqlReplacementNamesForFunction, so which form takes effect depends
			 // on that helper.
			 String sqlCommand = " Select " + GetSqlReplacementNamesForFunction("TOP 1") + " Employees.EmployeeId "
					+ " From Employees "
					+ " Where Employees.EmployeeCode = ? " + strFilterSql + GetSqlReplacementNamesForFunction(" And ROWNUM <= 1 ") 
					+ GetSqlReplacementNamesForFunction("LIMIT 1");
			
			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			// A null result set counts as no clash.
			oResultSet = this.ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);

			if (oResultSet != null)
			{
				// The cursor is rewound before the single row is read. A result set that does not
				// allow this makes beforeFirst throw, which is logged and returns false.
				oResultSet.beforeFirst();
				if (oResultSet.next())
				{
					int nEmpId_New = oResultSet.getInt("EmployeeId");
					if (nEmpId_New > 0)
						bValid = true;
				}
			}
		}
		catch(Exception oException)
		{
			EsslLogger.WriteLog("Essl.Logics.Master.EmployeeInfo" + ">>EmployeeInfoBL>>IsEmployeeCodePresent>>oException>>", oException);
		}
		finally
		{
			this.CloseResultSet( oResultSet, oError);
			this.ClosePreparedStatement( oPreparedStatement, oError);
		}
		
		return bValid;
	}
	
	/**
	 * Same lookup as IsEmployeeCodePresent but on EmployeeCodeInDevice, with the same exclusion of
	 * nEmpId and the same false on failure. The callers run it only after the employee code check
	 * has passed.
	 */
	private boolean IsEmployeeCodeInDevicePresent(EsslDbHelper oDbHelper, Connection oConnection, int nEmpId, String strEmployeeCodeInDevice, EsslErrorObj oError)
	{
		boolean bValid = false;
		java.sql.PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		try
		{

			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
			paramCollection.Add(new EsslDbParameter( 1, strEmployeeCodeInDevice, GetSqlNStringParamCollection(Types.NVARCHAR)));

			String strFilterSql = "";
			if (nEmpId > 0)
			{
				paramCollection.Add(new EsslDbParameter( 2, Integer.valueOf(nEmpId), Types.INTEGER));
				strFilterSql = " And Employees.EmployeeId Not In (?)";
			}

			String sqlCommand = " Select " + GetSqlReplacementNamesForFunction("TOP 1") + " Employees.EmployeeId "
					+ " From Employees "
					+ " Where Employees.EmployeeCodeInDevice = ? " + strFilterSql + GetSqlReplacementNamesForFunction(" And ROWNUM <= 1") 
					+ GetSqlReplacementNamesForFunction("LIMIT 1");

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			oResultSet = this.ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);

			if (oResultSet != null)
			{
				oResultSet.beforeFirst();
				if (oResultSet.next())
				{
					int nEmpId_New = oResultSet.getInt("EmployeeId");
					if (nEmpId_New > 0)
						bValid = true;
				}
			}
		}
		catch(Exception oException)
		{
			EsslLogger.WriteLog("Essl.Logics.Master.EmployeeInfo" + ">>EmployeeInfoBL>>IsEmployeeCodeInDevicePresent>>oException>>", oException);
		}
		finally
		{
			this.CloseResultSet( oResultSet, oError);
			this.ClosePreparedStatement( oPreparedStatement, oError);
		}

		return bValid; 
	}
}
