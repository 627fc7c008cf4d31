/*
 * Holds four connection-pool settings as static strings shared by the whole process: each setter
 * stores its value exactly as given, and the matching getter returns it trimmed.
 */
package beltaBex.DbAccess;

import beltaBex.EsslObject;

public class HikariCPConfiguration extends EsslObject {
	// #region Data Members

	public static final String HIKARICP_MAXPOOLSIZE = "HIKARICP_MAXPOOLSIZE";
	public static final String HIKARICP_CONNECTIONTIMEOUT = "HIKARICP_CONNECTIONTIMEOUT";
	public static final String HIKARICP_MINIMUMIDLE = "HIKARICP_MINIMUMIDLE";
	public static final String HIKARICP_IDLETIMEOUT = "HIKARICP_IDLETIMEOUT";

	/**
	 * Static, so every caller shares the last value set by any thread.
	 */
	private static String m_strHikariCP_MaxPoolSize = "";
	private static String m_strHikariCP_ConnectionTimeout = "";
	private static String m_strHikariCP_IdleTimeout = "";
	private static String m_strHikariCP_MinimumIdle = "";

	/**
	 * Stores the value untrimmed; surrounding spaces remain until a getter reads it.
	 */
	public static void SetHikariCP_MaxPoolSize(String strHikariCP_MaxPoolSize) {
		m_strHikariCP_MaxPoolSize = strHikariCP_MaxPoolSize;
	}

	public static String GetHikariCP_MaxPoolSize() {
		// Because trimming happens on read, passing null to a setter makes this getter throw
		// NullPointerException.
		return m_strHikariCP_MaxPoolSize.trim();
	}

	public static void SetHikariCP_ConnectionTimeout(String strHikariCP_ConnectionTimeout) {
		m_strHikariCP_ConnectionTimeout = strHikariCP_ConnectionTimeout;
	}

	public static String GetHikariCP_ConnectionTimeout() {
		return m_strHikariCP_ConnectionTimeout.trim();
	}

	public static void SetHikariCP_IdleTimeout(String strHikariCP_IdleTimeout) {
		m_strHikariCP_IdleTimeout = strHikariCP_IdleTimeout;
	}

	public static String GetHikariCP_IdleTimeout() {
		return m_strHikariCP_IdleTimeout.trim();
	}

	public static void SetHikariCP_MinimumIdle(String strHikariCP_MinimumIdle) {
		m_strHikariCP_MinimumIdle = strHikariCP_MinimumIdle;
	}

	public static String GetHikariCP_MinimumIdle() {
		return m_strHikariCP_MinimumIdle.trim();
	}

	// #endregion

}
