-- EPushServer schema for MariaDB/MySQL (DB_CONNECT=2): the tables the code reads and writes and
-- does not create itself. DeviceLogs_<month>_<year> and DeviceLogsInfo are created by the log
-- worker (ServiceManagement.CreateDeviceLogTable / CreateDeviceLogInfoTable).
-- Run: mariadb -uroot < src/main/sql/EPushServer.sql   (safe to run again)

CREATE DATABASE IF NOT EXISTS EPushServer;
USE EPushServer;

-- Web users (LoginBL, DashBoardBL). LoginPassword is the upper case hex MD5 (EsslDataSecurity.ToMd5).
-- C5 = auto login flag ('1'), C6 = active ('1', read as AccessTypeId), C7 = last login text.
CREATE TABLE IF NOT EXISTS Users (
    UserId INT NOT NULL AUTO_INCREMENT,
    LoginName VARCHAR(100) NOT NULL,
    LoginPassword VARCHAR(100) NOT NULL,
    IsAdmin INT NOT NULL DEFAULT 0,
    AccessI INT NULL,
    C5 VARCHAR(255) NULL,
    C6 VARCHAR(255) NULL,
    C7 VARCHAR(255) NULL,
    PRIMARY KEY (UserId)
);

-- Terminals. C6 is written only by the code (device check); C7 holds the photo stamp.
CREATE TABLE IF NOT EXISTS Devices (
    DeviceId INT NOT NULL AUTO_INCREMENT,
    DeviceFName VARCHAR(255) NULL,
    DeviceSName VARCHAR(255) NULL,
    DeviceDirection VARCHAR(50) NULL,
    SerialNumber VARCHAR(100) NOT NULL,
    ConnectionType VARCHAR(50) NULL,
    IpAddress VARCHAR(100) NULL,
    BaudRate VARCHAR(50) NULL,
    CommKey VARCHAR(50) NULL,
    ComPort VARCHAR(50) NULL,
    LastLogDownloadDate DATETIME NULL,
    C1 VARCHAR(255) NULL,
    C2 VARCHAR(255) NULL,
    C3 VARCHAR(255) NULL,
    C4 VARCHAR(255) NULL,
    C5 VARCHAR(255) NULL,
    C6 VARCHAR(255) NULL,
    C7 VARCHAR(255) NULL,
    TransactionStamp VARCHAR(50) NULL,
    LastPing DATETIME NULL,
    DeviceType VARCHAR(50) NULL,
    OpStamp VARCHAR(50) NULL,
    DownLoadType INT NULL,
    Timezone VARCHAR(50) NULL,
    DeviceLocation VARCHAR(255) NULL,
    TimeOut VARCHAR(50) NULL,
    PRIMARY KEY (DeviceId)
);

CREATE TABLE IF NOT EXISTS Employees (
    EmployeeId INT NOT NULL AUTO_INCREMENT,
    EmployeeName VARCHAR(255) NULL,
    EmployeeCode VARCHAR(100) NULL,
    StringCode VARCHAR(100) NULL,
    NumericCode INT NULL,
    Gender VARCHAR(50) NULL,
    CompanyId INT NULL,
    DepartmentId INT NULL,
    Designation VARCHAR(255) NULL,
    CategoryId INT NULL,
    DOJ DATETIME NULL,
    DOR DATETIME NULL,
    DOC DATETIME NULL,
    EmployeeCodeInDevice VARCHAR(100) NULL,
    EmployeeRFIDNumber VARCHAR(100) NULL,
    EmployementType VARCHAR(100) NULL,
    Status VARCHAR(100) NULL,
    EmployeeDevicePassword VARCHAR(100) NULL,
    EmployeeDeviceGroup VARCHAR(50) NULL,
    FatherName VARCHAR(255) NULL,
    MotherName VARCHAR(255) NULL,
    ResidentialAddress VARCHAR(500) NULL,
    PermanentAddress VARCHAR(500) NULL,
    ContactNo VARCHAR(100) NULL,
    Email VARCHAR(255) NULL,
    DOB DATETIME NULL,
    PlaceOfBirth VARCHAR(255) NULL,
    Nomenee1 VARCHAR(255) NULL,
    Nomenee2 VARCHAR(255) NULL,
    Remarks VARCHAR(500) NULL,
    RecordStatus INT NULL,
    C1 VARCHAR(255) NULL,
    C2 VARCHAR(255) NULL,
    C3 VARCHAR(255) NULL,
    C4 VARCHAR(255) NULL,
    C5 VARCHAR(255) NULL,
    C6 VARCHAR(255) NULL,
    C7 VARCHAR(255) NULL,
    Location VARCHAR(255) NULL,
    BloodGroup VARCHAR(50) NULL,
    WorkPlace VARCHAR(255) NULL,
    ExtensionNo VARCHAR(50) NULL,
    LoginName VARCHAR(100) NULL,
    LoginPassword VARCHAR(100) NULL,
    Grade VARCHAR(100) NULL,
    Team VARCHAR(100) NULL,
    IsRecieveNotification INT NULL,
    HolidayGroup INT NULL,
    ShiftGroupId INT NULL,
    ShiftRosterId INT NULL,
    LastModifiedBy VARCHAR(100) NULL,
    PRIMARY KEY (EmployeeId)
);

-- Fingerprint / face / bio templates (Bio bound as LONGVARCHAR).
CREATE TABLE IF NOT EXISTS EmployeesBio (
    EmployeeBioId INT NOT NULL AUTO_INCREMENT,
    EmployeeId INT NOT NULL,
    BioType VARCHAR(50) NULL,
    BioVersion VARCHAR(50) NULL,
    BioId INT NULL,
    Bio LONGTEXT NULL,
    BioFormatId INT NULL,
    BioIndex INT NULL,
    DeviceId INT NULL,
    LastModifiedDate DATETIME NULL,
    PRIMARY KEY (EmployeeBioId)
);

-- Attendance lines as the file worker reads them, before the log worker moves them into
-- DeviceLogs_<month>_<year> (same columns as that table).
CREATE TABLE IF NOT EXISTS DeviceLogs (
    DeviceLogId BIGINT NOT NULL AUTO_INCREMENT,
    DownloadDate DATETIME NULL,
    DeviceId INT NOT NULL,
    UserId VARCHAR(50) NOT NULL,
    LogDate DATETIME NOT NULL,
    Direction VARCHAR(255) NULL,
    AttDirection VARCHAR(255) NULL,
    C1 VARCHAR(255) NULL,
    C2 VARCHAR(255) NULL,
    C3 VARCHAR(255) NULL,
    C4 VARCHAR(255) NULL,
    C5 VARCHAR(255) NULL,
    C6 VARCHAR(255) NULL,
    C7 VARCHAR(255) NULL,
    WorkCode VARCHAR(255) NULL,
    PRIMARY KEY (DeviceLogId)
);

-- Copy of processed DeviceLogs rows (STORE_PROCESSED_STAMP_LOGS=1 with type 1 or 3).
CREATE TABLE IF NOT EXISTS DeviceLogs_Processed (
    DeviceLogId BIGINT NOT NULL AUTO_INCREMENT,
    DeviceId INT NOT NULL,
    LogDate DATETIME NOT NULL,
    UserId VARCHAR(50) NOT NULL,
    Direction VARCHAR(255) NULL,
    DownloadDate DATETIME NULL,
    WorkCode VARCHAR(255) NULL,
    C1 VARCHAR(255) NULL,
    C4 VARCHAR(255) NULL,
    C5 VARCHAR(255) NULL,
    C6 VARCHAR(255) NULL,
    C7 VARCHAR(255) NULL,
    PRIMARY KEY (DeviceLogId)
);

-- Photos without a user (blacklist); the jpg goes to LOGIMAGEBLDIRECTORY_TXT.
CREATE TABLE IF NOT EXISTS DeviceLogsInfoBL (
    DeviceLogId BIGINT NOT NULL AUTO_INCREMENT,
    DownloadDate DATETIME NULL,
    DeviceId INT NOT NULL,
    LogDate DATETIME NOT NULL,
    PRIMARY KEY (DeviceLogId)
);

CREATE TABLE IF NOT EXISTS DeviceOperationLogs (
    DeviceOperationLogId BIGINT NOT NULL AUTO_INCREMENT,
    DeviceOperationLogCode INT NOT NULL,
    DeviceOperationLogExecutedOn DATETIME NOT NULL,
    SerialNumber VARCHAR(100) NOT NULL,
    PRIMARY KEY (DeviceOperationLogId)
);

-- Names of the OPLOG codes (joined on DeviceOperationLogs.DeviceOperationLogCode).
CREATE TABLE IF NOT EXISTS DeviceOperationLogTypes (
    OperationLogTypeCode INT NOT NULL,
    OperationLogTypeName VARCHAR(255) NOT NULL,
    PRIMARY KEY (OperationLogTypeCode)
);

-- Commands queued for the terminals (sent on /iclock/getrequest while Status is PENDING).
CREATE TABLE IF NOT EXISTS DeviceCommands (
    DeviceCommandId BIGINT NOT NULL AUTO_INCREMENT,
    Title VARCHAR(500) NULL,
    DeviceCommand LONGTEXT NULL,
    SerialNumber VARCHAR(100) NOT NULL,
    Status VARCHAR(50) NULL,
    Type VARCHAR(100) NULL,
    CreationDate DATETIME NULL,
    ExecutionDate DATETIME NULL,
    PRIMARY KEY (DeviceCommandId)
);

-- Rows another program puts in for AUTO_COMMAND_ENABLED=1; DeviceCommandId 0 = not yet queued.
CREATE TABLE IF NOT EXISTS Commands (
    CommandId BIGINT NOT NULL AUTO_INCREMENT,
    CommandTypeId INT NULL,
    DeviceId BIGINT NULL,
    EmployeeId BIGINT NULL,
    BioId INT NULL,
    Status INT NULL,
    DeviceCommandId BIGINT NOT NULL DEFAULT 0,
    CreatedBy INT NULL,
    CreatedOn DATETIME NULL,
    ModifiedOn DATETIME NULL,
    PRIMARY KEY (CommandId)
);

CREATE TABLE IF NOT EXISTS DeviceErrorMessages (
    DeviceErrorMessageId BIGINT NOT NULL AUTO_INCREMENT,
    SerialNumber VARCHAR(100) NULL,
    ErrorMessage LONGTEXT NULL,
    LogStream LONGTEXT NULL,
    CreatedDate DATETIME NULL,
    PRIMARY KEY (DeviceErrorMessageId)
);

-- Names of the verify mode codes (joined on the log's C5).
CREATE TABLE IF NOT EXISTS VerificationMode (
    VerifyMethodCode INT NOT NULL,
    VerifyMethodName VARCHAR(255) NOT NULL,
    PRIMARY KEY (VerifyMethodCode)
);

-- MWS client table (MWSInfoBL, PUSH_TO_CLIENT_TABLE=1 with CLIENT_ID=1).
CREATE TABLE IF NOT EXISTS MWSDeviceLogs (
    DeviceLogId BIGINT NOT NULL AUTO_INCREMENT,
    DeviceId INT NOT NULL,
    LogDate DATETIME NOT NULL,
    UserId VARCHAR(50) NOT NULL,
    Direction VARCHAR(255) NULL,
    DownloadDate DATETIME NULL,
    WorkCode VARCHAR(255) NULL,
    C1 VARCHAR(255) NULL,
    C4 VARCHAR(255) NULL,
    C5 VARCHAR(255) NULL,
    C6 VARCHAR(255) NULL,
    C7 VARCHAR(255) NULL,
    PRIMARY KEY (DeviceLogId)
);

-- Seed rows

-- Login admin / admin (ToMd5("admin")), active (C6='1', AccessI=1), no auto login.
INSERT IGNORE INTO Users (UserId, LoginName, LoginPassword, IsAdmin, AccessI, C5, C6, C7)
VALUES (1, 'admin', '21232F297A57A5A743894A0E4A801FC3', 1, 1, '0', '1', NULL);

-- OPLOG codes the code names: 9 (DeleteUsersByUserPin), 13 (DeleteAllUsers).
INSERT IGNORE INTO DeviceOperationLogTypes (OperationLogTypeCode, OperationLogTypeName) VALUES
    (9, 'Delete User'),
    (13, 'Delete All Users');

-- Verify mode the code stores when a terminal sends none ("0"), and those terminals send.
INSERT IGNORE INTO VerificationMode (VerifyMethodCode, VerifyMethodName) VALUES
    (0, 'None'),
    (1, 'Finger'),
    (3, 'Password'),
    (4, 'Card'),
    (15, 'Face');
