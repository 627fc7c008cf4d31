package beltaBex.DbAccess;

import beltaBex.EsslObject;

/**
 * One value of a prepared statement: its 1-based placeholder index, the value (null binds SQL
 * NULL) and its java.sql.Types type.
 */
public class EsslDbParameter extends EsslObject {
	private int m_nIndex = 0;
	private Object m_oValue = null;
	private int m_nSqlType = 0;

	/**
	 * Nothing checks the index or the type here; a wrong one fails only when it is bound.
	 */
	public EsslDbParameter(int nIndex, Object oValue, int nSqlType) {
		m_nIndex = nIndex;
		m_oValue = oValue;
		m_nSqlType = nSqlType;
	}

	public int GetIndex() {
		return m_nIndex;
	}

	public Object GetValue() {
		return m_oValue;
	}

	public int GetSqlType() {
		return m_nSqlType;
	}
}
