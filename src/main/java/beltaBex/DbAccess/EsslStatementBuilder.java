package beltaBex.DbAccess;

import beltaBex.EsslLogger;
import beltaBex.EsslObject;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Hands out JDBC statements for a caller-supplied connection; it never closes the connection or
 * the statements it creates, so the caller owns both.
 */
public class EsslStatementBuilder extends EsslObject {
	// #region DataMembers
	// DbParamBuilder object
	private EsslDbParamBuilder _paramBuilder = null;

	// #endregion

	// #region Constructors and Destructors
	public EsslStatementBuilder() {
		_paramBuilder = new EsslDbParamBuilder();
	}

	// #endregion

	// #region Methods
	protected EsslDbParamBuilder GetParamBuilder() {
		return _paramBuilder;
	}

	protected Statement GetStatement(Connection o_DbConnection) {
		// Defaults to a scrollable, read-only result set whose cursors close when the transaction
		// commits.
		return GetStatement(o_DbConnection, ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

	protected Statement GetStatement(Connection o_DbConnection,
			int n_ResultSetType) {
		return GetStatement(o_DbConnection, n_ResultSetType,
				ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

	/**
	 * Creates a Statement object that will generate ResultSet objects with the
	 * given type and concurrency.
	 * 
	 * @param o_DbConnection
	 *            instance of Connection
	 * @param n_ResultSetType
	 *            one of the following ResultSet constants:
	 *            ResultSet.TYPE_FORWARD_ONLY,
	 *            ResultSet.TYPE_SCROLL_INSENSITIVE, or
	 *            ResultSet.TYPE_SCROLL_SENSITIVE
	 * @param n_ResultSetConcurrency
	 *            one of the following ResultSet constants:
	 *            ResultSet.CONCUR_READ_ONLY or ResultSet.CONCUR_UPDATABLE
	 * @return Statement object created
	 */
	protected Statement GetStatement(Connection o_DbConnection,
			int n_ResultSetType, int n_ResultSetConcurrency) {
		return GetStatement(o_DbConnection, n_ResultSetType,
				n_ResultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

	/**
	 * All Statement overloads end here, so any change in holdability or error handling applies to
	 * each of them.
	 */
	protected Statement GetStatement(Connection o_DbConnection,
			int n_ResultSetType, int n_ResultSetConcurrency,
			int n_ResultSetHoldability) {
		Statement oStatement = null;

		try {
			// Holdability is set on the connection itself rather than per statement, so it stays
			// in force for every later statement on that connection.
			o_DbConnection.setHoldability(n_ResultSetHoldability);

			oStatement = o_DbConnection.createStatement(n_ResultSetType,
					n_ResultSetConcurrency);
		} catch (SQLException oSqlException) {
			EsslLogger.WriteLog("Essl.EsslStatementBuilder>>GetStatement>>"
					+ oSqlException.toString());
		}

		return (oStatement);
	}

	protected PreparedStatement GetPreparedStatement(Connection o_DbConnection,
			String strSqlText) {
		return GetPreparedStatement(o_DbConnection, strSqlText,
				ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY,
				ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

	/**
	 * Creates a PreparedStatement object that will generate ResultSet objects
	 * with the given type and concurrency.
	 * 
	 * @param o_DbConnection
	 *            instance of Connection
	 * @param strSqlText
	 *            SQL statement that may contain one or more '?' IN parameter
	 *            placeholders
	 * @param n_ResultSetType
	 *            one of the following ResultSet constants:
	 *            ResultSet.TYPE_FORWARD_ONLY,
	 *            ResultSet.TYPE_SCROLL_INSENSITIVE, or
	 *            ResultSet.TYPE_SCROLL_SENSITIVE
	 * @param n_ResultSetConcurrency
	 *            one of the following ResultSet constants:
	 *            ResultSet.CONCUR_READ_ONLY or ResultSet.CONCUR_UPDATABLE
	 * @return PreparedStatement object created
	 */
	protected PreparedStatement GetPreparedStatement(Connection o_DbConnection,
			String strSqlText, int n_ResultSetType, int n_ResultSetConcurrency) {
		return GetPreparedStatement(o_DbConnection, strSqlText,
				n_ResultSetType, n_ResultSetConcurrency,
				ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

	/**
	 * All PreparedStatement overloads end here, and on a SQLException this returns null after
	 * logging.
	 */
	protected PreparedStatement GetPreparedStatement(Connection o_DbConnection,
			String strSqlText, int n_ResultSetType, int n_ResultSetConcurrency,
			int n_ResultSetHoldability) {
		PreparedStatement oPreparedStatement = null;

		try {
			// As with plain statements, this changes the holdability of the whole connection, not
			// only the statement being prepared.
			o_DbConnection.setHoldability(n_ResultSetHoldability);

			oPreparedStatement = o_DbConnection.prepareStatement(strSqlText,
					n_ResultSetType, n_ResultSetConcurrency);
		} catch (SQLException oSqlException) {
			EsslLogger.WriteLog("Essl.EsslStatementBuilder<<GetPreparedStatement>>"
					+ oSqlException.toString());
		}

		return (oPreparedStatement);
	}

	/**
	 * Creates a PreparedStatement object capable of returning the
	 * auto-generated keys.
	 * 
	 * @param o_DbConnection
	 *            instance of Connection
	 * @param strSqlText
	 *            SQL statement that may contain one or more '?' IN parameter
	 *            placeholders
	 * @return PreparedStatement object created
	 */
	protected PreparedStatement GetPreparedStatementWithAutoGeneratedKeys(
			Connection o_DbConnection, String strSqlText) {
		PreparedStatement oPreparedStatement = null;

		try {
			// Always forces close-at-commit holdability before preparing, matching the other
			// builders.
			o_DbConnection.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);

			oPreparedStatement = o_DbConnection
					.prepareStatement(strSqlText, Statement.RETURN_GENERATED_KEYS);
		} catch (SQLException oSqlException) {
			EsslLogger.WriteLog("Essl.EsslStatementBuilder<<GetPreparedStatementWithAutoGeneratedKeys>>"
					+ oSqlException.toString());
		}

		return (oPreparedStatement);

	}

	/**
	 * Unlike the other builders, this leaves the connection's holdability as it is; it returns
	 * null if prepareCall fails.
	 */
	protected CallableStatement GetCallableStatement(Connection o_DbConnection,
			String strSqlText) {

		CallableStatement oCallableStatement = null;

		try {
			oCallableStatement = o_DbConnection.prepareCall(strSqlText);
		} catch (SQLException oSqlException) {
			EsslLogger.WriteLog("Essl.EsslStatementBuilder<<GetCallableStatement>>"
					+ oSqlException.toString());
		}

		return (oCallableStatement);
	}

	// #endregion

	@Override
	public void finalize() throws Throwable {
		try {
			_paramBuilder = null;
		} finally {
			super.finalize();
		}
	}
}
