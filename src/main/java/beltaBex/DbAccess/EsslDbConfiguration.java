/*
 * Holds the process-wide database settings, set once from the settings file and read by
 * EsslDBConnection when it builds the pool. Values are stored exactly as given. Each getter trims
 * on every read, so stray spaces in the file never reach the driver class name, URL or
 * credentials. Because the fields are static, the setters must run before the first
 * EsslDBConnection is constructed, or the pool is built from empty strings.
 */
package beltaBex.DbAccess;

import beltaBex.EsslObject;

/**
 * Process-wide database settings, read from the database settings file, held as raw strings in
 * static fields.
 */
public class EsslDbConfiguration extends EsslObject {
	// #region Data Members

	private static String m_strDBConnect = "";
	/**
	 * Each field defaults to "" until its setter runs.
	 */
	private static String m_strDBDriver = "";
	private static String m_strDBUrl = "";
	private static String m_strDBUserName = "";
	private static String m_strDBPassword = "";

	public static void SetDBConnect(String strDBConnect) {
		m_strDBConnect = strDBConnect;
	}

	public static String GetDBConnect() {
		return m_strDBConnect.trim();
	}

	public static void SetDBDriver(String strDBDriver) {
		m_strDBDriver = strDBDriver;
	}

	public static String GetDBDriver() {
		return m_strDBDriver.trim();
	}

	public static void SetDBUrl(String strDBUrl) {
		m_strDBUrl = strDBUrl;
	}

	public static String GetDBUrl() {
		return m_strDBUrl.trim();
	}

	public static void SetDBUserName(String strDBUserName) {
		m_strDBUserName = strDBUserName;
	}

	public static String GetDBUserName() {
		return m_strDBUserName.trim();
	}

	public static void SetDBPassword(String strDBPassword) {
		m_strDBPassword = strDBPassword;
	}

	public static String GetDBPassword() {
		return m_strDBPassword.trim();
	}

	// #endregion

}
