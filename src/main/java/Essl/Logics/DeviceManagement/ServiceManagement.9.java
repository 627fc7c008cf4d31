package Essl.Logics.DeviceManagement;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.Data.Master.Employee;
import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.Utilities.CommonFunctions;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class ServiceManagement extends EPushServerBL 
{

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
			paramCollection.Add(new EsslDbParameter(1, strDeviceEmpCode, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));

			// The query text carries every dialect's row-limit form (TOP 1, NOLOCK, ROWNUM,
			// LIMIT); GetSqlReplacementNamesForFunction decides per database which of them
			// survive, so keep all four when editing the statement.
			sqlCommand = " Select " + GetSqlReplacementNamesForFunction("TOP 1") +
					"  EmployeeId " +
					" From Employees " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)") +
					" Where EmployeeCodeInDevice = ? " + GetSqlReplacementNamesForFunction(" And ROWNUM <= 1 ") +
					GetSqlReplacementNamesForFunction("LIMIT 1 ");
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
					// This replaces the caller's reference only inside this method, so the
					// caller's Employee never receives the new record or its id on the insert
					// path.
					oEmployee = new Employee();
					oEmployee.SetEmployeeCode(strDeviceEmpCode);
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
					oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
					// The new EmployeeId is not read back, so after an insert the caller still
					// needs to look the employee up by device code to learn it.
					ExecutePreparedUpdate(oPreparedStatement, paramCollection);

					bValid = true;
				}
				else
				{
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

			// The split uses the untrimmed original code, not the fallback, so a blank code gives
			// "0" for both parts even when the device code is used as EmployeeCode.
			CommonFunctions.BreakStringIntoStringandNumber(oEmployee.GetEmployeeCode(), strStringCode, strNumericCode);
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
			paramCollection.Add(new EsslDbParameter(9, strPassword, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
			paramCollection.Add(new EsslDbParameter(10, strCardNumber, GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
			paramCollection.Add(new EsslDbParameter(11, oEmployee.GetEmployeeId(), java.sql.Types.INTEGER));

			sqlCommand = " Update Employees  " +
					"Set EmployeeName = Case When ? = 1 Then ? Else Case When EmployeeName is not null then EmployeeName End End,  " +
					"EmployeeCode = Case When ? = 1 Then ? Else EmployeeCode End,  " +
					"StringCode = Case When ? = 1 Then ? Else StringCode End,  " +
					"NumericCode = Case When ? = 1 Then ? Else NumericCode End,  " +
					"EmployeeDevicePassword = ?,  " +
					"EmployeeRFIDNumber = ?  " +
					"Where Employees.EmployeeId = ?";

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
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

}
