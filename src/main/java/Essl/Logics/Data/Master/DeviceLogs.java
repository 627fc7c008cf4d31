/*
 * Holds one log record: internal id, download date, device id, the employee code as sent by the
 * device, log date, two direction fields, seven generic text columns, a work code, and descriptive
 * fields such as device name, employee name, department and company. No constructor sets defaults
 * and the string getters trim on read. Each string field must therefore be set before its getter
 * is called, or the trim throws NullPointerException. Identity is the trimmed employee code plus
 * the log time in milliseconds, and equals and hashCode both rest on that concatenation.
 */
package Essl.Logics.Data.Master;

import beltaBex.Utilities.HashCodeUtil;

import java.util.Date;

public class DeviceLogs extends MasterData {
	private long m_lDeviceLogId;
	private String m_strDownloadDate;
	private int m_nDeviceId;
	private String m_strDeviceEmpCode;
	/**
	 * Log date. equals, hashCode and toString call getTime on it, so it must be set before any of
	 * them is used.
	 */
	private Date m_oLogDate;
	private String m_strDeviceDirection;
	private String m_strAttDirection;
	private String m_strC1;
	private String m_strC2;
	private String m_strC3;
	private String m_strC4;
	private String m_strC5;
	private String m_strC6;
	private String m_strC7;
	private String m_strWorkCode;

	private String m_strDeviceName;
	/**
	 * Text form of the log date, kept separately; neither setter updates the other field.
	 */
	private String m_strLogDateInString;
	private String m_strStaus;
	private String m_strDesignation;
	private String m_strDepartment;
	private String m_strCompany;
	private String m_strEmpName;
	
	/**
	 * This field is public, so it can be read or written directly as well as through
	 * SetPunchDirectionId and GetPunchDirectionId; m_nVerifyMode is public in the same way.
	 */
	public int m_nPunchDirectionId;
	
	public int m_nVerifyMode;

	public void SetDeviceLogId(long lDeviceLogId) {
		m_lDeviceLogId = lDeviceLogId;
	}

	public long GetDeviceLogId() {
		return m_lDeviceLogId;
	}

	public void SetDownloadDate(String strDownloadDate) {
		m_strDownloadDate = strDownloadDate;
	}

	public String GetDownloadDate() {
		return m_strDownloadDate.trim();
	}

	public void SetDeviceId(int nDeviceId) {
		m_nDeviceId = nDeviceId;
	}

	public int GetDeviceId() {
		return m_nDeviceId;
	}

	public void SetDeviceEmpCode(String strDeviceEmpCode) {
		m_strDeviceEmpCode = strDeviceEmpCode;
	}

	public String GetDeviceEmpCode() {
		return m_strDeviceEmpCode.trim();
	}

	/**
	 * Stores the caller's Date object itself, so changing that object later changes this record's
	 * identity.
	 */
	public void SetLogDate(Date oLogDate) {
		m_oLogDate = oLogDate;
	}

	public Date GetLogDate() {
		return m_oLogDate;
	}

	public void SetDeviceDirection(String strDeviceDirection) {
		m_strDeviceDirection = strDeviceDirection;
	}

	public String GetDeviceDirection() {
		return m_strDeviceDirection.trim();
	}

	public void SetAttDirection(String strAttDirection) {
		m_strAttDirection = strAttDirection;
	}

	public String GetAttDirection() {
		return m_strAttDirection.trim();
	}

	public void SetC1(String strC1) {
		m_strC1 = strC1;
	}

	public String GetC1() {
		return m_strC1.trim();
	}

	public void SetC2(String strC2) {
		m_strC2 = strC2;
	}

	public String GetC2() {
		return m_strC2.trim();
	}

	public void SetC3(String strC3) {
		this.m_strC3 = strC3;
	}

	public String GetC3() {
		return m_strC3.trim();
	}

	public void SetC4(String strC4) {
		this.m_strC4 = strC4;
	}

	public String GetC4() {
		return m_strC4.trim();
	}

	public void SetC5(String strC5) {
		this.m_strC5 = strC5;
	}

	public String GetC5() {
		return m_strC5.trim();
	}

	public void SetC6(String strC6) {
		this.m_strC6 = strC6;
	}

	public String GetC6() {
		return m_strC6.trim();
	}

	public void SetC7(String strC7) {
		this.m_strC7 = strC7;
	}

	public String GetC7() {
		return m_strC7.trim();
	}

	public void SetDeviceName(String strDeviceName) {
		this.m_strDeviceName = strDeviceName;
	}

	public String GetDeviceName() {
		return m_strDeviceName.trim();
	}

	public void SetLogDateInString(String strLogDateInString) {
		this.m_strLogDateInString = strLogDateInString;
	}

	public String GetLogDateInString() {
		return m_strLogDateInString.trim();
	}

	public void SetStaus(String strStaus) {
		this.m_strStaus = strStaus;
	}

	public String GetStaus() {
		return m_strStaus.trim();
	}

	public void SetDesignation(String strDesignation) {
		this.m_strDesignation = strDesignation;
	}

	public String GetDesignation() {
		return this.m_strDesignation.trim();
	}

	public void SetDepartment(String strDepartment) {
		this.m_strDepartment = strDepartment;
	}

	public String GetDepartment() {
		return this.m_strDepartment.trim();
	}

	public void SetCompany(String strCompany) {
		this.m_strCompany = strCompany;
	}

	public String GetCompany() {
		return this.m_strCompany.trim();
	}

	public void SetEmpName(String strEmpName) {
		this.m_strEmpName = strEmpName;
	}

	public String GetEmpName() {
		return this.m_strEmpName.trim();
	}

	public void SetWorkCode(String strWorkCode) {
		this.m_strWorkCode = strWorkCode;
	}

	public String GetWorkCode() {
		return this.m_strWorkCode.trim();
	}

	public void SetPunchDirectionId(int nPunchDirectionId) {
		this.m_nPunchDirectionId = nPunchDirectionId;
	}

	public int GetPunchDirectionId() {
		return this.m_nPunchDirectionId;
	}
	
	public void SetVerifyMode(int nVerifyMode) {
		this.m_nVerifyMode = nVerifyMode;
	}

	public int GetVerifyMode() {
		return this.m_nVerifyMode;
	}

	/**
	 * Equal when the other record's toString text matches, meaning the same trimmed employee code
	 * and the same log time in milliseconds. Other fields, such as the device id, are ignored.
	 */
	public boolean equals(Object oObject) {
		if (oObject instanceof DeviceLogs) {
			DeviceLogs refDeviceLogs = (DeviceLogs) oObject;
			return refDeviceLogs.toString().equals(this.toString());
		}
		return false;
	}

	/**
	 * Hashes the trimmed employee code joined with the log time; for example, code "101" at 1000
	 * ms gives "1011000".
	 */
	public int hashCode() {
		int result = 23;
		result = HashCodeUtil.hash(result, GetDeviceEmpCode()
				+ GetLogDate().getTime());

		return result;
	}

	/**
	 * 23 followed by a String makes this a concatenation, not an addition: code "101" at 1000 ms
	 * gives "231011000".
	 */
	public String toString() {
		return 23 + GetDeviceEmpCode()
				+ GetLogDate().getTime();
	}
}
