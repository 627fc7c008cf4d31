/*
 * Serializable holder for one device's session values: device id and serial number, plus stamp, op
 * stamp, photo stamp and time zone kept as strings. The four stamp and time-zone getters trim on
 * read, while the serial getter returns the value untrimmed.
 */
package Essl.Logics.Data.Master;

import java.io.Serializable;

public class DeviceSession extends MasterData implements Serializable {
	private int m_nDeviceId;
	private String m_strSerialNumber;
	private String m_strStamp;
	private String m_strOpStamp;
	private String m_strPhotoStamp;
	private String m_strTimeZone;

	/**
	 * Every string is set to "" before the given serial is stored, so the trimming getters work at
	 * once. A null serial is kept as given, and GetSerialNumber returns it without throwing
	 * because it does not trim.
	 */
	public DeviceSession(String strSerialNumber) {
		m_nDeviceId = 0;
		m_strSerialNumber = "";
		m_strStamp = "";
		m_strOpStamp = "";
		m_strPhotoStamp = "";
		m_strTimeZone = "";
		m_strSerialNumber = strSerialNumber;
	}

	public void SetDeviceId(int nDeviceId) {
		m_nDeviceId = nDeviceId;
	}

	public int GetDeviceId() {
		return m_nDeviceId;
	}

	public void SetSerialNumber(String strSerialNumber) {
		m_strSerialNumber = strSerialNumber;
	}

	public String GetSerialNumber() {
		return m_strSerialNumber;
	}

	public void SetStamp(String strStamp) {
		m_strStamp = strStamp;
	}

	public String GetStamp() {
		return m_strStamp.trim();
	}

	public void SetOpStamp(String strOpStamp) {
		m_strOpStamp = strOpStamp;
	}

	public String GetOpStamp() {
		return m_strOpStamp.trim();
	}

	public void SetPhotoStamp(String strPhotoStamp) {
		m_strPhotoStamp = strPhotoStamp;
	}

	public String GetPhotoStamp() {
		return m_strPhotoStamp.trim();
	}

	public void SetTimeZone(String strTimeZone) {
		m_strTimeZone = strTimeZone;
	}

	public String GetTimeZone() {
		return m_strTimeZone.trim();
	}
}
