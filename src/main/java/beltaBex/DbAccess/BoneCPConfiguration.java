package beltaBex.DbAccess;

import beltaBex.EsslObject;

/**
 * Process-wide BoneCP pool settings held as raw strings in static fields; the pool itself is
 * built by EsslDBConnection from HikariCPConfiguration.
 */
public class BoneCPConfiguration extends EsslObject {
	// #region Data Members

	private static String m_strBoneCP_PartionCount = "";
	private static String m_strBoneCP_MinConnPerPartionCount = "";
	private static String m_strBoneCP_MaxConnPerPartionCount = "";

	/**
	 * Values are stored as given, without trimming or a number check. They are static, so one
	 * value is shared by the whole process.
	 */
	public static void SetBoneCP_PartionCount(String strBoneCP_PartionCount) {
		m_strBoneCP_PartionCount = strBoneCP_PartionCount;
	}

	public static void SetBoneCP_MinConnPerPartionCount(String strBoneCP_MinConnPerPartionCount) {
		m_strBoneCP_MinConnPerPartionCount = strBoneCP_MinConnPerPartionCount;
	}

	public static void SetBoneCP_MaxConnPerPartionCount(String strBoneCP_MaxConnPerPartionCount) {
		m_strBoneCP_MaxConnPerPartionCount = strBoneCP_MaxConnPerPartionCount;
	}

	// #endregion

}
