package beltaBex.DbAccess;

import beltaBex.EsslDataFormat;
import beltaBex.EsslLogger;
import beltaBex.EsslObject;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;

/**
 * The connection pool of the database that EsslDbConfiguration names, sized by
 * HikariCPConfiguration (a setting left empty keeps the library's default). The connection is
 * valid once the pool has opened; a pool that could not open, or is closed, answers
 * "Pool has been shutdown", which EsslBusinessLogic.CheckDBConnectionValid looks for.
 */
public class EsslDBConnection extends EsslObject {
	private HikariDataSource m_oDataSource = null;
	private boolean m_bIsValidConnection = false;

	public EsslDBConnection() {
		try {
			// Loading the driver class first makes a wrong driver name fail here, before any pool
			// is built, and the connection stays invalid.
			Class.forName(EsslDbConfiguration.GetDBDriver());

			HikariConfig oConfig = new HikariConfig();
			oConfig.setDriverClassName(EsslDbConfiguration.GetDBDriver());
			oConfig.setJdbcUrl(EsslDbConfiguration.GetDBUrl());
			oConfig.setUsername(EsslDbConfiguration.GetDBUserName());
			oConfig.setPassword(EsslDbConfiguration.GetDBPassword());

			// An empty setting keeps HikariCP's default. A non-numeric setting throws
			// NumberFormatException, which the catch below handles, so no pool is built.
			if (!HikariCPConfiguration.GetHikariCP_MaxPoolSize().equals("")) {
				oConfig.setMaximumPoolSize(EsslDataFormat.GetInteger(HikariCPConfiguration.GetHikariCP_MaxPoolSize()));
			}
			if (!HikariCPConfiguration.GetHikariCP_ConnectionTimeout().equals("")) {
				oConfig.setConnectionTimeout(EsslDataFormat.GetLong(HikariCPConfiguration.GetHikariCP_ConnectionTimeout()));
			}
			if (!HikariCPConfiguration.GetHikariCP_MinimumIdle().equals("")) {
				oConfig.setMinimumIdle(EsslDataFormat.GetInteger(HikariCPConfiguration.GetHikariCP_MinimumIdle()));
			}
			if (!HikariCPConfiguration.GetHikariCP_IdleTimeout().equals("")) {
				oConfig.setIdleTimeout(EsslDataFormat.GetLong(HikariCPConfiguration.GetHikariCP_IdleTimeout()));
			}

			// If building the pool throws, m_oDataSource stays null. Every later
			// GetConnectionFromPool then reports "Pool has been shutdown".
			m_oDataSource = new HikariDataSource(oConfig);
			m_bIsValidConnection = true;
		} catch (Exception oException) {
			// Only logged, so the constructor never throws. Callers learn of the failure through
			// IsValidConnection.
			EsslLogger.WriteLog("Essl.EsslDBConnection>>EsslDBConnection>>" + oException.toString());
		}
	}

	public Connection GetConnectionFromPool() throws SQLException {
		if (m_oDataSource == null || m_oDataSource.isClosed()) {
			throw new SQLException("Pool has been shutdown");
		}

		return m_oDataSource.getConnection();
	}

	/**
	 * Returns the stored flag without contacting the database.
	 */
	public boolean IsValidConnection() {
		return m_bIsValidConnection;
	}

	public void SetIsValidConnection(boolean bIsValidConnection) {
		m_bIsValidConnection = bIsValidConnection;
	}

	public void CloseConnectionPool() {
		// The flag is cleared before closing, so it reads false even when no pool was ever built.
		m_bIsValidConnection = false;

		if (m_oDataSource != null) {
			m_oDataSource.close();
		}
	}

	/**
	 * Deregisters the JDBC drivers that this web application's class loader registered.
	 */
	public void UnRegisterDriver() throws SQLException {
		Enumeration<Driver> oDrivers = DriverManager.getDrivers();

		while (oDrivers.hasMoreElements()) {
			Driver oDriver = oDrivers.nextElement();

			if (oDriver.getClass().getClassLoader() == getClass().getClassLoader()) {
				DriverManager.deregisterDriver(oDriver);
			}
		}
	}
}
