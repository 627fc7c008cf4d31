package beltaBex.DbAccess;

import beltaBex.EsslObject;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Binds a parameter collection to a prepared statement, each value by its SQL type; a null value
 * binds SQL NULL of that type.
 */
public class EsslDbParamBuilder extends EsslObject {

	public void SetParameters(PreparedStatement oPreparedStatement, EsslDbParameterCollection paramCollection) throws SQLException {
		// A null collection binds nothing and leaves the placeholders as they were.
		if (paramCollection == null) {
			return;
		}

		// Each parameter binds at its own index, not at its position in the list. If two
		// parameters share an index, the later one wins.
		for (int nIndex = 0; nIndex < paramCollection.GetSize(); nIndex++) {
			EsslDbParameter oParameter = paramCollection.Get(nIndex);

			if (oParameter.GetValue() == null) {
				oPreparedStatement.setNull(oParameter.GetIndex(), oParameter.GetSqlType());
			} else {
				oPreparedStatement.setObject(oParameter.GetIndex(), oParameter.GetValue(), oParameter.GetSqlType());
			}
		}
	}
}
