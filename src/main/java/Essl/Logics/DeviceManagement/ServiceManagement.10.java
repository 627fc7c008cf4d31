package Essl.Logics.DeviceManagement;

import Essl.EPushServerBL;
import Essl.EsslApplicationConfiguration;
import beltaBex.DbAccess.EsslDbConfiguration;
import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Creates the device log tables for each supported database type.
 */
public class ServiceManagement extends EPushServerBL
{
    /**
     * Creates the per-device log table named strTableName, plus a sequence and trigger on Oracle,
     * all on one connection. It returns true when the commit succeeds. On any exception it logs,
     * rolls back and returns false. With any database code other than 3, 1, 2 or 5, nothing is
     * created and it still returns true.
     */
    protected boolean CreateDeviceLogTable(String strTableName, EsslErrorObj oErrorObj) throws SQLException
    {
        boolean bValid = false;
        EsslDbHelper oDbHelper = GetDbHelper();
        java.sql.Connection oConnection = null;
        java.sql.PreparedStatement oPreparedStatement = null;
        java.sql.Statement oStatement = null;

        try
        {
            oConnection = this.GetDbHelper().GetSQLConnection();
            // Auto-commit is turned off so the statements below are committed together at the end.
            oConnection.setAutoCommit(false);
            String sqlCommand = "";

            // 3: Oracle, 1: SQL Server, 2: MySQL, 5: PostgreSQL
            if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 3)
            {
                // The sequence name is the upper-cased table name plus "_SEQUENCE". For a table
                // named devicelogs_1 it becomes DEVICELOGS_1_SEQUENCE. The trigger below refers to
                // the same name, so both must change together.
                String strSEQUENCE = strTableName.toUpperCase() + "_SEQUENCE";

                // The quoted name keeps the exact upper-case spelling. ORDER hands out values in
                // request order. CACHE 10000 keeps a block of values in memory, so ids can jump
                // after a restart.
                sqlCommand = "CREATE SEQUENCE  \"" + strSEQUENCE + "\"  MINVALUE 1 MAXVALUE 9999999999999999999999999999 INCREMENT BY 1 START WITH 1 CACHE 10000 ORDER  NOCYCLE";
                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                this.ExecutePreparedUpdate(oPreparedStatement, null);

                // On Oracle the primary key is (UserId, LogDate), so a second punch for the same
                // user at the same time is rejected. DeviceLogId carries no key here.
                sqlCommand = "CREATE TABLE " + strTableName + " ("
                        + "DeviceLogId NUMBER(10,0) NOT NULL ENABLE, "
                        + "DownloadDate  TIMESTAMP (6), "
                        + "DeviceId NUMBER(10,0), "
                        + "UserId NVARCHAR2(50) NOT NULL ENABLE,"
                        + "LogDate DATE NOT NULL ENABLE,"
                        + "Direction   NVARCHAR2(100),"
                        + "AttDirection   NVARCHAR2(255),"
                        + "C1   NVARCHAR2(255),"
                        + "C2   NVARCHAR2(255),"
                        + "C3   NVARCHAR2(255),"
                        + "C4   NVARCHAR2(255),"
                        + "C5   NVARCHAR2(255),"
                        + "C6   NVARCHAR2(255),"
                        + "C7   NVARCHAR2(255),"
                        + "WorkCode NVARCHAR2(100),"
                        + "hrapp_syncstatus NUMBER(1,0), "
                        + "Constraint " + strTableName + "_PK PRIMARY KEY (UserId, LogDate))";

                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                this.ExecutePreparedUpdate(oPreparedStatement, null);

                // The trigger fills DeviceLogId from the sequence on every insert, so inserts
                // leave DeviceLogId out and still satisfy its NOT NULL rule. The names are
                // upper-cased here to match the upper-cased sequence name.
                sqlCommand = "CREATE OR REPLACE TRIGGER " + strTableName.toUpperCase() + "_TRIGGER "
                        + "BEFORE INSERT "
                        + "ON " + strTableName.toUpperCase() + " "
                        + "FOR EACH ROW "
                        + " BEGIN "
                        + " SELECT " + strSEQUENCE + ".nextval INTO :new.DeviceLogId "
                        + " FROM dual; "
                        + "END;";
                // A trigger body holds its own semicolons, so it is sent through a plain Statement
                // rather than the prepared-update helper.
                oStatement = oDbHelper.GetStatement(oConnection);
                oStatement.execute(sqlCommand);

                // This runs as a separate statement after the trigger exists. A fresh Statement is
                // taken from the helper, and only the last one assigned is closed in the finally
                // block.
                sqlCommand = "ALTER TRIGGER  " + strTableName.toUpperCase() + "_TRIGGER ENABLE; ";
                oStatement = oDbHelper.GetStatement(oConnection);
                oStatement.execute(sqlCommand);
            }
            else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 1)
            {
                // On SQL Server, IDENTITY(1,1) numbers DeviceLogId from 1 upward. The clustered
                // primary key orders rows by UserId, then newest LogDate first.
                sqlCommand = "CREATE TABLE " + strTableName + " ("
                        + "DeviceLogId int IDENTITY(1,1) NOT NULL, "
                        + "DownloadDate  datetime NULL, "
                        + "DeviceId int NULL, "
                        + "UserId nvarchar(50) NOT NULL,"
                        + "LogDate datetime NOT NULL,"
                        + "Direction   nvarchar(100),"
                        + "AttDirection   nvarchar(255),"
                        + "C1   nvarchar(255),"
                        + "C2   nvarchar(255),"
                        + "C3   nvarchar(255),"
                        + "C4   nvarchar(255),"
                        + "C5   nvarchar(255),"
                        + "C6   nvarchar(255),"
                        + "C7   nvarchar(255),"
                        + "WorkCode nvarchar(100),"
                        + "hrapp_syncstatus tinyint NULL, "
                        + "CONSTRAINT [PK_" + strTableName + "_1] PRIMARY KEY CLUSTERED "
                        + "("
                        + "[UserId] ASC,"
                        + "[LogDate] DESC"
                        + ")WITH (PAD_INDEX  = OFF, IGNORE_DUP_KEY = OFF) ON [PRIMARY]"
                        + ") ON [PRIMARY] ";

                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                this.ExecutePreparedUpdate(oPreparedStatement, null);
            }
            else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 2)
            {
                // On MySQL, AUTO_INCREMENT needs DeviceLogId to lead a key, so it heads the
                // primary key. The unique key on (LogDate, UserId) keeps the same
                // one-punch-per-user-and-time rule as the other databases.
                sqlCommand = "CREATE TABLE " + strTableName + " ("
                        + " DeviceLogId bigint(20) NOT NULL AUTO_INCREMENT, "
                        + " DownloadDate TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                        + " DeviceId bigint(20) NOT NULL, "
                        + " UserId varchar(50) NOT NULL, "
                        + " LogDate TIMESTAMP NOT NULL DEFAULT '" + EsslApplicationConfiguration.GetMysqlTableLogDateDefaultValue() + "', "
                        + " Direction varchar(255) DEFAULT NULL, "
                        + " AttDirection varchar(255) DEFAULT NULL, "
                        + " C1 varchar(255) DEFAULT NULL, "
                        + " C2 varchar(255) DEFAULT NULL, "
                        + " C3 varchar(255) DEFAULT NULL, "
                        + " C4 varchar(255) DEFAULT NULL, "
                        + " C5 varchar(255) DEFAULT NULL, "
                        + " C6 varchar(255) DEFAULT NULL, "
                        + " C7 varchar(255) DEFAULT NULL, "
                        + " WorkCode varchar(255) DEFAULT NULL, "
                        + " hrapp_syncstatus tinyint DEFAULT NULL, "
                        + " Primary Key (DeviceLogId, LogDate, UserId), "
                        + " UNIQUE KEY PK_" + strTableName + "_01 (LogDate DESC, UserId ASC))";

                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                this.ExecutePreparedUpdate(oPreparedStatement, null);
            }
            else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 5)
            {
                // On PostgreSQL, SERIAL creates its own sequence and default for DeviceLogId. The
                // unique constraint repeats the (LogDate, UserId) rule found on the other
                // databases.
                sqlCommand = "CREATE TABLE " + strTableName + " ("
                        + " DeviceLogId SERIAL NOT NULL, "
                        + " DownloadDate TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                        + " DeviceId bigint NOT NULL, "
                        + " UserId varchar(50) NOT NULL, "
                        + " LogDate TIMESTAMP NOT NULL DEFAULT '" + EsslApplicationConfiguration.GetMysqlTableLogDateDefaultValue() + "', "
                        + " Direction varchar(255) DEFAULT NULL, "
                        + " AttDirection varchar(255) DEFAULT NULL, "
                        + " C1 varchar(255) DEFAULT NULL, "
                        + " C2 varchar(255) DEFAULT NULL, "
                        + " C3 varchar(255) DEFAULT NULL, "
                        + " C4 varchar(255) DEFAULT NULL, "
                        + " C5 varchar(255) DEFAULT NULL, "
                        + " C6 varchar(255) DEFAULT NULL, "
                        + " C7 varchar(255) DEFAULT NULL, "
                        + " WorkCode varchar(255) DEFAULT NULL, "
                        + " hrapp_syncstatus smallint DEFAULT NULL, "
                        + " constraint PK_" + strTableName + "_01 PRIMARY KEY(DeviceLogId, LogDate, UserId), "
                        + " constraint UK_" + strTableName + "_01 UNIQUE (LogDate, UserId))";

                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                this.ExecutePreparedUpdate(oPreparedStatement, null);
            }

            // Auto-commit is turned back on before the connection is handed to CloseConnection.
            oConnection.commit();
            oConnection.setAutoCommit(true);

            bValid = true;
        }
        catch (Exception oException)
        {
            // The failure is logged with the table name, and the rollback receives oErrorObj so
            // the caller can see the error.
            bValid = false;
            EsslLogger.WriteLog("Essl.ServiceManagement>>CreateDeviceLogTable>>Error> [" + strTableName + "]>", oException);
            ConnectionRollBack(oException, oConnection, oErrorObj);
        }
        finally
        {
            // The statement, prepared statement and connection are closed on both success and
            // failure, in reverse order of use.
            CloseStatement(oStatement, oErrorObj);
            ClosePreparedStatement(oPreparedStatement, oErrorObj);
            CloseConnection(oConnection, oErrorObj);
            oDbHelper = null;
        }
        return bValid;
    }

    /**
     * Creates a device log info table with the same columns and keys as CreateDeviceLogTable.
     * Return value and failure handling are the same, including returning true for an unlisted
     * database code.
     */
    protected boolean CreateDeviceLogInfoTable(String strTableName, EsslErrorObj oErrorObj) throws SQLException
    {
        boolean bValid = false;
        EsslDbHelper oDbHelper = GetDbHelper();
        java.sql.Connection oConnection = null;
        java.sql.PreparedStatement oPreparedStatement = null;
        java.sql.Statement oStatement = null;

        try
        {
            oConnection = this.GetDbHelper().GetSQLConnection();
            oConnection.setAutoCommit(false);
            String sqlCommand = "";

            // 3: Oracle, 1: SQL Server, 2: MySQL, 5: PostgreSQL
            if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 3)
            {
                // This uses the same naming rule as the device log table, so the two tables must
                // have different names or the sequence and trigger would collide.
                String strSEQUENCE = strTableName.toUpperCase() + "_SEQUENCE";

                sqlCommand = "CREATE SEQUENCE  \"" + strSEQUENCE + "\"  MINVALUE 1 MAXVALUE 9999999999999999999999999999 INCREMENT BY 1 START WITH 1 CACHE 10000 ORDER  NOCYCLE";
                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                this.ExecutePreparedUpdate(oPreparedStatement, null);

                sqlCommand = "CREATE TABLE " + strTableName + " ("
                        + "DeviceLogId NUMBER(10,0) NOT NULL ENABLE, "
                        + "DownloadDate  TIMESTAMP (6), "
                        + "DeviceId NUMBER(10,0), "
                        + "UserId NVARCHAR2(50) NOT NULL ENABLE,"
                        + "LogDate DATE NOT NULL ENABLE,"
                        + "Direction   NVARCHAR2(100),"
                        + "AttDirection   NVARCHAR2(255),"
                        + "C1   NVARCHAR2(255),"
                        + "C2   NVARCHAR2(255),"
                        + "C3   NVARCHAR2(255),"
                        + "C4   NVARCHAR2(255),"
                        + "C5   NVARCHAR2(255),"
                        + "C6   NVARCHAR2(255),"
                        + "C7   NVARCHAR2(255),"
                        + "WorkCode NVARCHAR2(100),"
                        + "hrapp_syncstatus NUMBER(1,0), "
                        + "Constraint " + strTableName + "_PK PRIMARY KEY (UserId, LogDate))";

                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                this.ExecutePreparedUpdate(oPreparedStatement, null);

                sqlCommand = "CREATE OR REPLACE TRIGGER " + strTableName.toUpperCase() + "_TRIGGER "
                        + "BEFORE INSERT "
                        + "ON " + strTableName.toUpperCase() + " "
                        + "FOR EACH ROW "
                        + " BEGIN "
                        + " SELECT " + strSEQUENCE + ".nextval INTO :new.DeviceLogId "
                        + " FROM dual; "
                        + "END;";
                oStatement = oDbHelper.GetStatement(oConnection);
                oStatement.execute(sqlCommand);

                sqlCommand = "ALTER TRIGGER  " + strTableName.toUpperCase() + "_TRIGGER ENABLE; ";
                oStatement = oDbHelper.GetStatement(oConnection);
                oStatement.execute(sqlCommand);
            }
            else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 1)
            {
                // This differs from the device log table only in DeviceLogId, which is
                // NUMERIC(18,0) here instead of int, so the info table can hold more rows before
                // its identity runs out.
                sqlCommand = "CREATE TABLE " + strTableName + " ("
                        + "DeviceLogId NUMERIC (18,0) IDENTITY(1,1) NOT NULL, "
                        + "DownloadDate  datetime NULL, "
                        + "DeviceId int NULL, "
                        + "UserId nvarchar(50) NOT NULL,"
                        + "LogDate datetime NOT NULL,"
                        + "Direction   nvarchar(100),"
                        + "AttDirection   nvarchar(255),"
                        + "C1   nvarchar(255),"
                        + "C2   nvarchar(255),"
                        + "C3   nvarchar(255),"
                        + "C4   nvarchar(255),"
                        + "C5   nvarchar(255),"
                        + "C6   nvarchar(255),"
                        + "C7   nvarchar(255),"
                        + "WorkCode nvarchar(100),"
                        + "hrapp_syncstatus tinyint NULL, "
                        + "CONSTRAINT [PK_" + strTableName + "_1] PRIMARY KEY CLUSTERED "
                        + "("
                        + "[UserId] ASC,"
                        + "[LogDate] DESC"
                        + ")WITH (PAD_INDEX  = OFF, IGNORE_DUP_KEY = OFF) ON [PRIMARY]"
                        + ") ON [PRIMARY] ";

                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                this.ExecutePreparedUpdate(oPreparedStatement, null);
            }
            else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 2)
            {
                sqlCommand = "CREATE TABLE " + strTableName + " ("
                        + " DeviceLogId bigint(20) NOT NULL AUTO_INCREMENT, "
                        + " DownloadDate TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                        + " DeviceId bigint(20) NOT NULL, "
                        + " UserId varchar(50) NOT NULL, "
                        + " LogDate TIMESTAMP NOT NULL DEFAULT '" + EsslApplicationConfiguration.GetMysqlTableLogDateDefaultValue() + "', "
                        + " Direction varchar(255) DEFAULT NULL, "
                        + " AttDirection varchar(255) DEFAULT NULL, "
                        + " C1 varchar(255) DEFAULT NULL, "
                        + " C2 varchar(255) DEFAULT NULL, "
                        + " C3 varchar(255) DEFAULT NULL, "
                        + " C4 varchar(255) DEFAULT NULL, "
                        + " C5 varchar(255) DEFAULT NULL, "
                        + " C6 varchar(255) DEFAULT NULL, "
                        + " C7 varchar(255) DEFAULT NULL, "
                        + " WorkCode varchar(255) DEFAULT NULL, "
                        + " hrapp_syncstatus tinyint DEFAULT NULL, "
                        + " Primary Key (DeviceLogId, LogDate, UserId), "
                        + " UNIQUE KEY PK_" + strTableName + "_01 (LogDate DESC, UserId ASC))";

                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                this.ExecutePreparedUpdate(oPreparedStatement, null);
            }
            else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 5)
            {
                sqlCommand = "CREATE TABLE " + strTableName + " ("
                        + " DeviceLogId SERIAL NOT NULL, "
                        + " DownloadDate TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                        + " DeviceId bigint NOT NULL, "
                        + " UserId varchar(50) NOT NULL, "
                        + " LogDate TIMESTAMP NOT NULL DEFAULT '" + EsslApplicationConfiguration.GetMysqlTableLogDateDefaultValue() + "', "
                        + " Direction varchar(255) DEFAULT NULL, "
                        + " AttDirection varchar(255) DEFAULT NULL, "
                        + " C1 varchar(255) DEFAULT NULL, "
                        + " C2 varchar(255) DEFAULT NULL, "
                        + " C3 varchar(255) DEFAULT NULL, "
                        + " C4 varchar(255) DEFAULT NULL, "
                        + " C5 varchar(255) DEFAULT NULL, "
                        + " C6 varchar(255) DEFAULT NULL, "
                        + " C7 varchar(255) DEFAULT NULL, "
                        + " WorkCode varchar(255) DEFAULT NULL, "
                        + " hrapp_syncstatus smallint  DEFAULT NULL, "
                        + " constraint PK_" + strTableName + "_01 PRIMARY KEY(DeviceLogId, LogDate, UserId), "
                        + " constraint UK_" + strTableName + "_01 UNIQUE (LogDate, UserId))";

                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                this.ExecutePreparedUpdate(oPreparedStatement, null);
            }
            // The commit covers whichever branch ran. It also runs when no branch matched, and the
            // method then reports success.
            oConnection.commit();
            oConnection.setAutoCommit(true);

            bValid = true;
        }
        catch (Exception oException)
        {
            bValid = false;
            EsslLogger.WriteLog("Essl.ServiceManagement>>CreateDeviceLogInfoTable>>Error> [" + strTableName + "]>", oException);
            ConnectionRollBack(oException, oConnection, oErrorObj);
        }
        finally
        {
            CloseStatement(oStatement, oErrorObj);
            ClosePreparedStatement(oPreparedStatement, oErrorObj);
            CloseConnection(oConnection, oErrorObj);
            oDbHelper = null;
        }
        return bValid;
    }
}
