/*
 * Holds one employee's master record as mutable fields, each set and read through a paired Set/Get
 * method, with no checks on input. String getters return the stored text trimmed. The numeric-code
 * getter and the date getters substitute defaults when nothing usable was stored. Equality,
 * hashing and the text form all depend only on the trimmed device code, so two records with the
 * same device code count as equal whatever their other fields hold. Setters store what they are
 * given, so a null string passed to one makes the matching getter throw when it calls trim.
 */
package Essl.Logics.Data.Master;

import Essl.EPushServerConstants;

import beltaBex.EsslDataFormat;
import beltaBex.Utilities.HashCodeUtil;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Extends MasterData, which declares no members of its own beyond what EsslObject provides.
 */
public class Employee extends
		MasterData {

	/**
	 * Formatter for the short date pattern, created once for each Employee instance.
	 */
	DateFormat oDateFormat = new SimpleDateFormat(
			EPushServerConstants.DATE_FORMAT_SHORT);

	/**
	 * Like the other integer ids here, starts at -1, so an id that was never set reads -1.
	 */
	private int m_nEmployeeId = -1;

	/**
	 * String fields start as empty strings, so their getters return "" rather than failing, unless
	 * a setter later stores null.
	 */
	private String m_strNumericCode = "";

	private String m_strStringCode = "";

	private String m_strEmployeeName = "";

	private String m_strEmployeeCode = "";

	private String m_strGender = "";

	private String m_strStatus = "";

	private int m_nDepartmentId = -1;

	private String m_strDepartmentSName = "";

	private String m_strCategorySName = "";

	private String m_strCompanySName = "";

	private String m_strCompanyAddress = "";

	private int m_nCompanyId = -1;

	private String m_strDesignation = "";

	private String m_strLocation = "";

	private int m_nCategoryId = -1;

	private String m_strEmployementType = "";

	private String m_strGrade = "";

	private String m_strTeam = "";

	/**
	 * Date fields start null; their getters replace null with a fixed default on first read and
	 * keep it.
	 */
	private java.sql.Date m_oDOJ;

	private java.sql.Date m_oDOR;

	private java.sql.Date m_oDOC;// Date of Confirmation

	private String m_strDeviceCode = "";

	private String m_strEmployeeRFIDNumber = "";

	private String m_strEmployeeDevicePassword = "";

	private String m_strRemarks = "";

	private String m_strFatherName = "";

	private String m_strMotherName = "";

	private String m_strResidentialAddress = "";

	private String m_strPermanentAddress = "";

	private String m_strContactNo = "";

	private String m_strEmail = "";

	private java.sql.Date m_oDOB;

	private String m_strPlaceOfBirth = "";

	private String m_strNomenee2 = "";

	private String m_strNomenee1 = "";

	private String m_strBloodGroup = "";

	private int m_nRecordStatus = -1;

	private String m_strLoginName = "";

	private String m_strPassword = "";

	/**
	 * Raw list that stays null until SetEmployeeDepartmentList is called; the setter and getter
	 * pass the same reference, so a caller's later edits to the list show up in this object.
	 */
	private ArrayList m_arrEmployeeDepartmentList;

	private String m_strEmployeeWorkPlace = "";
	private String m_strEmployeeExtensionNo = "";

	/**
	 * Has no initializer, so unlike the other ints it reads 0 until set.
	 */
	private int m_nIsRecieveNotification;

	private int m_nHolidayGroup = -1;

	private int m_nShiftGroupId = -1;

	private String m_strShiftGroupSName = "";

	private int m_nShiftRosterId = -1;

	private String m_strLastModifiedBy = "";

	private String m_strC1 = "";

	/**
	 * Leaves the device code empty, so every record built this way and never given a device code
	 * equals every other such record.
	 */
	public Employee() {

	}

	/**
	 * Sets only the device code, the one field that equals and hashCode look at, so the result can
	 * be compared with, or looked up against, fully filled records.
	 */
	public Employee(String _strDeviceCode) {
		SetDeviceCode(_strDeviceCode);
	}

	public void SetEmployeeId(int nEmployeeId) {
		m_nEmployeeId = nEmployeeId;
	}

	public int GetEmployeeId() {
		return m_nEmployeeId;
	}

	public void SetNumericCode(String strNumericCode) {
		m_strNumericCode = strNumericCode;
	}

	/**
	 * Reads the stored code without changing it; a null stored by SetNumericCode makes trim throw.
	 */
	public String GetNumericCode() {
		String strNumericCode = m_strNumericCode.trim();

		// A blank or all-space value comes back as "0" rather than empty.
		if (strNumericCode.equals("")) {
			strNumericCode = "0";
		}

		int nLen = strNumericCode.length();

		// Numeric codes are limited to their first 9 characters
		if (nLen >= 9) {
			// Example: " 12345678901 " trims to 11 characters and comes back as "123456789"; a
			// code of exactly 9 characters is returned whole, since substring(0, 9) keeps all of
			// it.
			strNumericCode = strNumericCode.substring(0,
					9);
		}

		return strNumericCode;
	}

	public void SetStringCode(String strStringCode) {
		m_strStringCode = strStringCode;
	}

	/**
	 * Like the other string getters below, returns the stored value with leading and trailing
	 * whitespace removed, so " AB " comes back as "AB".
	 */
	public String GetStringCode() {
		return m_strStringCode.trim();

	}

	public void SetEmployeeName(String strEmployeeName) {
		m_strEmployeeName = strEmployeeName;
	}

	public String GetEmployeeName() {
		return m_strEmployeeName.trim();
	}

	public void SetEmployeeCode(String strEmployeeCode) {
		m_strEmployeeCode = strEmployeeCode;
	}

	public String GetEmployeeCode() {
		return m_strEmployeeCode.trim();
	}

	public void SetGender(String strGender) {
		m_strGender = strGender;
	}

	public String GetGender() {
		return m_strGender.trim();
	}

	public void SetStatus(String strStatus) {
		m_strStatus = strStatus;
	}

	public String GetStatus() {
		return m_strStatus.trim();
	}

	public void SetDepartmentId(int nDepartmentId) {
		m_nDepartmentId = nDepartmentId;
	}

	public int GetDepartmentId() {
		return m_nDepartmentId;
	}

	public void SetDepartmentSName(String strDepartmentSName) {
		m_strDepartmentSName = strDepartmentSName;
	}

	public String GetDepartmentSName() {
		return m_strDepartmentSName.trim();
	}

	public void SetCategorySName(String strCategorySName) {
		m_strCategorySName = strCategorySName;
	}

	public String GetCategorySName() {
		return m_strCategorySName.trim();
	}

	public void SetCompanySName(String strCompanySName) {
		m_strCompanySName = strCompanySName;
	}

	public String GetCompanySName() {
		return m_strCompanySName.trim();
	}

	public void SetCompanyAddress(String strCompanyAddress) {
		m_strCompanyAddress = strCompanyAddress;
	}

	public String GetCompanyAddress() {
		return m_strCompanyAddress.trim();
	}

	public void SetCompanyId(int nCompanyId) {
		m_nCompanyId = nCompanyId;
	}

	public int GetCompanyId() {
		return m_nCompanyId;
	}

	public void SetDesignation(String strDesignation) {
		m_strDesignation = strDesignation;
	}

	public String GetDesignation() {
		return m_strDesignation.trim();
	}

	public void SetLocation(String strLocation) {
		m_strLocation = strLocation;
	}

	public String GetLocation() {
		return m_strLocation.trim();
	}

	public void SetCategoryId(int nCategoryId) {
		m_nCategoryId = nCategoryId;
	}

	public int GetCategoryId() {
		return m_nCategoryId;
	}

	public void SetEmployementType(String strEmployementType) {
		m_strEmployementType = strEmployementType;
	}

	public String GetEmployementType() {
		return m_strEmployementType.trim();
	}

	public void SetGrade(String strGrade) {
		m_strGrade = strGrade;
	}

	public String GetGrade() {
		return m_strGrade.trim();
	}

	public void SetTeam(String strTeam) {
		m_strTeam = strTeam;
	}

	public String GetTeam() {
		return m_strTeam.trim();
	}

	public void SetDOJ(Date oDOJ) {
		m_oDOJ = oDOJ;
	}

	/**
	 * On the first read with nothing set, builds 1900-01-01 through EsslDataFormat.GetDateTime
	 * with the short pattern and stores it in m_oDOJ, so later reads return that same object until
	 * SetDOJ(null) clears it again.
	 */
	public Date GetDOJ() {
		if (m_oDOJ == null) {
			java.util.Date oDate = EsslDataFormat.GetDateTime(
					"1900-01-01",
					EPushServerConstants.DATE_FORMAT_SHORT);
			// Converts through the millisecond value because the field and the return type are
			// java.sql.Date.
			m_oDOJ = new java.sql.Date(oDate.getTime());
		}

		return m_oDOJ;
	}

	public void SetDOR(Date oDOR) {
		m_oDOR = oDOR;
	}

	/**
	 * Defaults to 3000-01-01 instead of 1900-01-01, and caches the value the same way GetDOJ does.
	 */
	public Date GetDOR() {
		if (m_oDOR == null) {
			java.util.Date oDate = EsslDataFormat.GetDateTime(
					"3000-01-01",
					EPushServerConstants.DATE_FORMAT_SHORT);
			m_oDOR = new java.sql.Date(oDate.getTime());
		}

		return m_oDOR;
	}

	public void SetDOC(java.sql.Date oDOC) {
		m_oDOC = oDOC;
	}

	public java.sql.Date GetDOC() {
		// Same lazy 1900-01-01 default and caching as GetDOJ.
		if (m_oDOC == null) {
			java.util.Date oDate = EsslDataFormat.GetDateTime(
					"1900-01-01",
					EPushServerConstants.DATE_FORMAT_SHORT);
			m_oDOC = new java.sql.Date(oDate.getTime());
		}

		return m_oDOC;
	}

	public void SetDeviceCode(String strDeviceCode) {
		m_strDeviceCode = strDeviceCode;
	}

	/**
	 * This trimmed value is what equals, hashCode and toString build on, so surrounding spaces in
	 * the stored code never make two records differ.
	 */
	public String GetDeviceCode() {
		return m_strDeviceCode.trim();
	}

	public void SetEmployeeRFIDNumber(
			String strEmployeeRFIDNumber) {
		m_strEmployeeRFIDNumber = strEmployeeRFIDNumber;
	}

	public String GetEmployeeRFIDNumber() {
		return m_strEmployeeRFIDNumber.trim();
	}

	public void SetRemarks(String strRemarks) {
		m_strRemarks = strRemarks;
	}

	public String GetRemarks() {
		return m_strRemarks.trim();
	}

	public void SetFatherName(String strFatherName) {
		m_strFatherName = strFatherName;
	}

	public String GetFatherName() {
		return m_strFatherName.trim();
	}

	public void SetMotherName(String strMotherName) {
		m_strMotherName = strMotherName;
	}

	public String GetMotherName() {
		return m_strMotherName.trim();
	}

	public void SetResidentialAddress(
			String strResidentialAddress) {
		m_strResidentialAddress = strResidentialAddress;
	}

	public String GetResidentialAddress() {
		return m_strResidentialAddress.trim();
	}

	public void SetPermanentAddress(
			String strPermanentAddress) {
		m_strPermanentAddress = strPermanentAddress;
	}

	public String GetPermanentAddress() {
		return m_strPermanentAddress.trim();
	}

	public void SetContactNo(String strContactNo) {
		m_strContactNo = strContactNo;
	}

	public String GetContactNo() {
		return m_strContactNo.trim();
	}

	public void SetEmail(String strEmail) {
		m_strEmail = strEmail;
	}

	public String GetEmail() {
		return m_strEmail.trim();
	}

	public void SetDOB(java.sql.Date oDOB) {
		m_oDOB = oDOB;
	}

	public Date GetDOB() {
		// Same lazy 1900-01-01 default and caching as GetDOJ.
		if (m_oDOB == null) {
			java.util.Date oDate = EsslDataFormat.GetDateTime(
					"1900-01-01",
					EPushServerConstants.DATE_FORMAT_SHORT);
			m_oDOB = new java.sql.Date(oDate.getTime());
		}

		return m_oDOB;
	}

	public void SetPlaceOfBirth(String strPlaceOfBirth) {
		m_strPlaceOfBirth = strPlaceOfBirth;
	}

	public String GetPlaceOfBirth() {
		return m_strPlaceOfBirth.trim();
	}

	public void SetNomenee2(String strNomenee2) {
		m_strNomenee2 = strNomenee2;
	}

	public String GetNomenee2() {
		return m_strNomenee2.trim();
	}

	public void SetNomenee1(String strNomenee1) {
		m_strNomenee1 = strNomenee1;
	}

	public String GetNomenee1() {
		return m_strNomenee1.trim();
	}

	public void SetBloodGroup(String strBloodGroup) {
		m_strBloodGroup = strBloodGroup;
	}

	public String GetBloodGroup() {
		return m_strBloodGroup.trim();
	}

	public void SetRecordStatus(int nRecordStatus) {
		m_nRecordStatus = nRecordStatus;
	}

	public int GetRecordStatus() {
		return m_nRecordStatus;
	}

	public void SetLoginName(String strLoginName) {
		m_strLoginName = strLoginName;
	}

	public String GetLoginName() {
		return m_strLoginName.trim();
	}

	public void SetPassword(String strPassword) {
		m_strPassword = strPassword;
	}

	public String GetPassword() {
		// Trimming applies here too, so a password stored with leading or trailing spaces is
		// returned without them.
		return m_strPassword.trim();
	}

	public void SetEmployeeDevicePassword(
			String strEmployeeDevicePassword) {
		m_strEmployeeDevicePassword = strEmployeeDevicePassword;
	}

	public String GetEmployeeDevicePassword() {
		return m_strEmployeeDevicePassword.trim();
	}

	public void SetEmployeeDepartmentList(
			ArrayList arrEmployeeDepartmentList) {
		m_arrEmployeeDepartmentList = arrEmployeeDepartmentList;
	}

	/**
	 * Returns null if no list was ever set.
	 */
	public ArrayList GetEmployeeDepartmentList() {
		return m_arrEmployeeDepartmentList;
	}

	public void SetEmployeeWorkPlace(
			String strEmployeeWorkPlace) {
		m_strEmployeeWorkPlace = strEmployeeWorkPlace;
	}

	public String GetEmployeeWorkPlace() {
		return m_strEmployeeWorkPlace.trim();
	}

	public void SetEmployeeExtensionNo(
			String strEmployeeExtensionNo) {
		m_strEmployeeExtensionNo = strEmployeeExtensionNo;
	}

	public String GetEmployeeExtensionNo() {
		return m_strEmployeeExtensionNo.trim();
	}

	public void SetIsRecieveNotification(
			int nIsRecieveNotification) {
		m_nIsRecieveNotification = nIsRecieveNotification;

	}

	public int GetIsRecieveNotification() {
		return m_nIsRecieveNotification;
	}

	public void SetHolidayGroup(int nHolidayGroup) {
		m_nHolidayGroup = nHolidayGroup;
	}

	public int GetHolidayGroup() {
		return m_nHolidayGroup;
	}

	public void SetShiftGroupId(int nShiftGroupId) {
		m_nShiftGroupId = nShiftGroupId;

	}

	public int GetShiftGroupId() {
		return m_nShiftGroupId;

	}

	public void SetShiftGroupSName(String strShiftGroupSName) {
		m_strShiftGroupSName = strShiftGroupSName;

	}

	public String GetShiftGroupSName() {
		return m_strShiftGroupSName.trim();

	}

	public void SetShiftRosterId(int nShiftRosterId) {
		m_nShiftRosterId = nShiftRosterId;
	}

	public int GetShiftRosterId() {
		return m_nShiftRosterId;
	}

	public void SetLastModifiedBy(String strLastModifiedBy) {
		m_strLastModifiedBy = strLastModifiedBy;
	}

	public String GetLastModifiedBy() {
		return m_strLastModifiedBy.trim();
	}

	public void SetC1(String strC1) {
		m_strC1 = strC1;
	}

	public String GetC1() {
		return m_strC1.trim();
	}

	@Override
	public boolean equals(Object oObject) {

		boolean bIsEqual = false;

		// Any object that is not an Employee, including null, gives false, since instanceof is
		// false for null.
		if (oObject instanceof Employee) {
			Employee refEmployee = (Employee) oObject;

			// Comparing the toString forms compares only the trimmed device codes: " A1" and "A1"
			// both give "23A1" and so are equal, while names, ids and dates are ignored.
			bIsEqual = refEmployee.toString().equals(
					this.toString());

		}

		return bIsEqual;
	}

	@Override
	public int hashCode() {
		// Depends only on the trimmed device code, matching equals, so equal records hash alike;
		// changing the device code of a record held in a hash-based collection leaves it
		// unreachable by lookup.
		int nResult = 23;

		nResult = HashCodeUtil.hash(nResult,
				this.GetDeviceCode());

		return nResult;
	}

	@Override
	public String toString() {
		StringBuilder oStringBuilder = new StringBuilder();

		// The prefix 23 is the same for every record, so it never changes the outcome of equals.
		oStringBuilder.append(23);
		oStringBuilder.append(this.GetDeviceCode());

		return oStringBuilder.toString();
	}

}
