package Essl.Logics.DeviceManagement;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.EsslApplicationConfiguration;
import Essl.Logics.Data.Master.Employee;
import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.CommonFunctions;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

public class ServiceManagement extends EPushServerBL {

	//Desc: This function is to Get EmployeeId for given Device Code   
	public void GetEmployeeIdByDeviceCodeForWeb(Connection oConnection, String strDeviceCode, int nLoginUserId, Employee oEmployee, boolean bUpdateName, boolean bCheckIfExist, EsslErrorObj oError)
			throws Exception {
		//INTIALIZE VARIABLES 		
		EsslDbHelper oDbHelper = GetDbHelper();
		// The id is cleared first so that 0 after the lookup means no active employee holds this
		// device code.
		oEmployee.SetEmployeeId(0);
		oError = new EsslErrorObj();
		oError.SetMessage("");
		// The caller's name is saved here because the insert branch below works on a new Employee,
		// and this value is the only copy of what was passed in.
		String strEmployeeName = oEmployee.GetEmployeeName();
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		int nIndex = 0;
		try {
			//Get EmployeeId
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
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
			oResultSet = this.ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
			if (oResultSet != null) {
				oResultSet.beforeFirst();
				if (oResultSet.next()) {
					oEmployee.SetEmployeeId(oResultSet.getInt("EmployeeId"));
					oEmployee.SetCompanyId(oResultSet.getInt("CompanyId"));
					String strEmployeeCodeInDevice_Old = oResultSet.getString("EmployeeCodeInDevice");
					String strEmployeeName_Old = oResultSet.getString("EmployeeName");

					// When renaming is on, a blank incoming name is replaced by the stored device
					// code. A name that differs from the stored one only by case takes the stored
					// spelling.
					if (bUpdateName == true) {
						if (!oEmployee.GetEmployeeName().trim().equals("")) {
							if (strEmployeeName_Old.equalsIgnoreCase(oEmployee.GetEmployeeName())) {
								oEmployee.SetEmployeeName(strEmployeeName_Old);
							}
						} else {
							oEmployee.SetEmployeeName(strEmployeeCodeInDevice_Old);
						}
					}
				}
			}

			//Insert if Employee does not exist
			if (oEmployee.GetEmployeeId() == 0 && bCheckIfExist == false) {
				//intilize variables
				oEmployee = new Employee();
				oEmployee.SetEmployeeCode(strDeviceCode.trim());

				// A blank name falls back to the trimmed device code. For example, device code "
				// 1001 " gives name "1001".
				if (strEmployeeName.trim().equals("")) {
					oEmployee.SetEmployeeName(strDeviceCode.trim());
				} else {
					oEmployee.SetEmployeeName(strEmployeeName);
				}
				oEmployee.SetDeviceCode(strDeviceCode.trim());

				StringBuilder strStringCode = new StringBuilder();
				strStringCode.append(oEmployee.GetStringCode());
				StringBuilder strNumericCode = new StringBuilder();
				strNumericCode.append(oEmployee.GetNumericCode());
				// Splits the employee code into its letter and digit parts. For example, "EMP12"
				// would give "EMP" and "12". The numeric part is later stored through GetInteger
				// as an integer.
				CommonFunctions.BreakStringIntoStringandNumber(oEmployee.GetEmployeeCode(), strStringCode, strNumericCode);
				oEmployee.SetStringCode(strStringCode.toString());
				oEmployee.SetNumericCode(strNumericCode.toString());
				// New employees are placed under the company, department and category with id 1,
				// named "Default", with fixed default attributes.
				oEmployee.SetCompanySName("Default");
				oEmployee.SetCompanyId(1);
				oEmployee.SetDepartmentSName("Default");
				oEmployee.SetDepartmentId(1);
				oEmployee.SetCategorySName("Default");
				oEmployee.SetCategoryId(1);
				oEmployee.SetEmployementType("Permanent");
				oEmployee.SetGender("Male");
				oEmployee.SetStatus("Working");
				oEmployee.SetDesignation("");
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


				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				this.ExecutePreparedUpdate(oPreparedStatement, paramCollection);

				//Get Latest Count
				paramCollection = new EsslDbParameterCollection();
				paramCollection.Add(new EsslDbParameter(1, oEmployee.GetDeviceCode(), GetSqlNStringParamCollection(Types.NVARCHAR)));

				// The new row's id is read back as the highest EmployeeId with this device code
				// among active rows. This relies on ids rising with each insert. If two active
				// rows share the code, the newer one is taken.
				sqlCommand = " Select MAX(EmployeeId) As EmployeeIdLastCount "
						+ " From Employees " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + " Where EmployeeCodeInDevice = ? And "
						+ " RecordStatus = " + 1 + "";

				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				oResultSet = this.ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
				if (oResultSet != null) {
					oResultSet.beforeFirst();
					if (oResultSet.next()) {
						oEmployee.SetEmployeeId(oResultSet.getInt("EmployeeIdLastCount"));
					}
				}
			}
		} catch (Exception oException) {
			// The error is logged with the method name and then rethrown, so the caller still sees
			// the failure.
			EsslLogger.WriteLog("Essl.ServiceManagment>>GetEmployeeIdByDeviceCodeForWeb>>oException>>", oException);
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
					oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
					this.ExecutePreparedUpdate(oPreparedStatement, paramCollection);

					//Insert Bio of Current Employee                                             	
					nIndex = 0;
					paramCollection = new EsslDbParameterCollection();
					paramCollection.Add(new EsslDbParameter(++nIndex, nEmployeeId, Types.INTEGER));
					paramCollection.Add(new EsslDbParameter(++nIndex, "Fingerprint", GetSqlNStringParamCollection(Types.NVARCHAR)));
					paramCollection.Add(new EsslDbParameter(++nIndex, strBioVersion, GetSqlNStringParamCollection(Types.NVARCHAR)));
					paramCollection.Add(new EsslDbParameter(++nIndex, nFID, Types.INTEGER));
					paramCollection.Add(new EsslDbParameter(++nIndex, arrFingerPrint.get(i) + "", GetSqlNStringParamCollection(Types.LONGNVARCHAR)));
					paramCollection.Add(new EsslDbParameter(++nIndex, nBioFormatId, Types.INTEGER));
					paramCollection.Add(new EsslDbParameter(++nIndex, nBioIndex, Types.INTEGER));
					sqlCommand = "";
					// Only when the configured value parses to 1 are DeviceId and LastModifiedDate
					// also written. The parameter count then grows from 7 to 9 to match the longer
					// column list.
					if (EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceIdDateTimeDefaultValue()) == 1) {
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

					oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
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
				if (EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceIdDateTimeDefaultValue()) == 1) {
					paramCollection.Add(new EsslDbParameter(++nIndex, deviceId, Types.INTEGER));
					paramCollection.Add(new EsslDbParameter(++nIndex, new Timestamp(EsslDataFormat.GetDateTime(EsslDataFormat.GetLong(EsslDataFormat.GetCurrentDateTime().getTime() + ""), EPushServerConstants.DATE_FORMAT_FULL).getTime()), Types.TIMESTAMP));
					sqlCommand = " Insert into EmployeesBio (EmployeeId, BioType, BioVersion, BioId, Bio, BioFormatId, BioIndex, DeviceId, LastModifiedDate) "
							+ " Values (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
				} else {
					sqlCommand = " Insert into EmployeesBio (EmployeeId, BioType, BioVersion, BioId, Bio, BioFormatId, BioIndex) "
							+ " Values (?, ?, ?, ?, ?, ?, ?) ";
				}

				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				this.ExecutePreparedUpdate(oPreparedStatement, paramCollection);
			}

		} catch (Exception oException) {
			EsslLogger.WriteLog("Essl.ServiceManagment>>SaveEmployeeBioForWeb>>oException>>", oException);
			throw oException;
		} finally {
			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			oDbHelper = null;
		}
	}
}
