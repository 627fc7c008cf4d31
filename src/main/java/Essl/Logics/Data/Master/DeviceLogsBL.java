/*
 * Holds a shorter log record with only id, download date, device id and log date. Identity comes
 * from the device id and log time, so the log date must be set before equals, hashCode or toString
 * is used.
 */
package Essl.Logics.Data.Master;

import beltaBex.Utilities.HashCodeUtil;

import java.util.Date;

public class DeviceLogsBL extends MasterData {
	private long m_lDeviceLogId;
	private String m_strDownloadDate;
	private int m_nDeviceId;
	private Date m_oLogDate;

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

	public void SetLogDate(Date oLogDate) {
		m_oLogDate = oLogDate;
	}

	public Date GetLogDate() {
		return m_oLogDate;
	}

	public boolean equals(Object oObject) {
		if (oObject instanceof DeviceLogsBL) {
			DeviceLogsBL refDeviceLogs = (DeviceLogsBL) oObject;
			return refDeviceLogs.toString().equals(this.toString());
		}
		return false;
	}

	/**
	 * GetDeviceId() + getTime() adds an int to a long, so the hash input is their numeric sum; for
	 * example, device 7 at 1000 ms gives 1007.
	 */
	public int hashCode() {
		int result = 23;
		result = HashCodeUtil.hash(result, GetDeviceId()
				+ GetLogDate().getTime());

		return result;
	}

	/**
	 * The leading "23" makes everything after it text: device 7 at 1000 ms gives "2371000".
	 */
	public String toString() {
		return "23" + GetDeviceId()
				+ GetLogDate().getTime();
	}
}
