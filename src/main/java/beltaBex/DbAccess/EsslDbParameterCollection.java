/*
 * Keeps the parameters of one statement in the order they were added.
 */
package beltaBex.DbAccess;

import beltaBex.EsslObject;

import java.util.ArrayList;
import java.util.List;

public class EsslDbParameterCollection extends EsslObject {
	private List<EsslDbParameter> m_oParameterList = new ArrayList<EsslDbParameter>();

	public void Add(EsslDbParameter oParameter) {
		m_oParameterList.add(oParameter);
	}

	/**
	 * The position here is the list position, from 0, not the parameter's 1-based placeholder
	 * index. An out-of-range position throws IndexOutOfBoundsException.
	 */
	public EsslDbParameter Get(int nIndex) {
		return m_oParameterList.get(nIndex);
	}

	public int GetSize() {
		return m_oParameterList.size();
	}
}
