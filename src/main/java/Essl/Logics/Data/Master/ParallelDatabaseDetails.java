/*
 * Holds a set of string settings and three integer flags, with plain setters and trimming getters,
 * and extends MasterData without adding behaviour. No field has an initializer: every string stays
 * null until its setter runs, so calling a string getter first throws NullPointerException from
 * trim, while each int flag reads 0 until set. Setters and getters touch only their own field. The
 * reserved-field name, its value and its flag are therefore set independently, and nothing checks
 * that they agree.
 */
package Essl.Logics.Data.Master;

public class ParallelDatabaseDetails extends MasterData {

	// Data Members
	private String m_strDatabaseType;

	private String m_strService;

	/**
	 * Kept as text rather than a number, so no range check happens; " 5000 " is returned as
	 * "5000".
	 */
	private String m_strPort;

	private String m_strServerName;

	private String m_strDatabaseName;

	private String m_strDatabaseUserName;

	private String m_strDatabasePassword;

	private String m_strTableName;

	private String m_strEmployeeCode;

	private String m_strLogDate;

	private String m_strDirection;

	private String m_strWorkCode;

	private String m_strReservedField1;

	private String m_strReservedField1Value;

	private String m_strReservedField2;

	private String m_strReservedField2Value;

	/**
	 * Int flags default to 0 when never set; values are stored as given, with no check that they
	 * are 0 or 1.
	 */
	private int m_nIsReservedField2;

	private int m_nIsReservedField1;

	private int m_nIsParallelDatabaseDowload;

	private String m_strLogTime;

	private String m_strLogDateTime;

	/**
	 * Format strings are stored and returned only as text; nothing in this class applies them to
	 * the log date and time values.
	 */
	private String m_strLogTimeFormat;

	private String m_strLogDateTimeFormat;

	private String m_strLogDateFormat;

	private String m_strInValue;

	private String m_strOutValue;

	// Methods
	public ParallelDatabaseDetails() {

	}

	public void SetDatabaseType( String strDatabaseType ) {
		this.m_strDatabaseType = strDatabaseType;
	}

	/**
	 * Like each string getter here, returns the value trimmed, and throws NullPointerException if
	 * the setter was never called or was given null.
	 */
	public String GetDatabaseType() {
		return this.m_strDatabaseType.trim( );
	}

	public void SetService( String strService ) {
		this.m_strService = strService;
	}

	public String GetService() {
		return this.m_strService.trim( );
	}

	public void SetPort( String strPort ) {
		this.m_strPort = strPort;
	}

	public String GetPort() {
		return this.m_strPort.trim( );
	}

	public void SetServerName( String strServerName ) {
		this.m_strServerName = strServerName;
	}

	public String GetServerName() {
		return this.m_strServerName.trim( );
	}

	public void SetDatabaseName( String strDatabaseName ) {
		this.m_strDatabaseName = strDatabaseName;
	}

	public String GetDatabaseName() {
		return this.m_strDatabaseName.trim( );
	}

	public void SetDatabaseUserName( String strDatabaseUserName ) {
		this.m_strDatabaseUserName = strDatabaseUserName;
	}

	public String GetDatabaseUserName() {
		return this.m_strDatabaseUserName.trim( );
	}

	public void SetDatabasePassword( String strDatabasePassword ) {
		this.m_strDatabasePassword = strDatabasePassword;
	}

	/**
	 * Trimmed like the other values, so leading or trailing spaces in a stored password are lost
	 * on read.
	 */
	public String GetDatabasePassword() {
		return this.m_strDatabasePassword.trim( );
	}

	public void SetTableName( String strTableName ) {
		this.m_strTableName = strTableName;
	}

	public String GetTableName() {
		return this.m_strTableName.trim( );
	}

	public void SetEmployeeCode( String strEmployeeCode ) {
		this.m_strEmployeeCode = strEmployeeCode;
	}

	public String GetEmployeeCode() {
		return this.m_strEmployeeCode.trim( );
	}

	public void SetLogDate( String strLogDate ) {
		this.m_strLogDate = strLogDate;
	}

	public String GetLogDate() {
		return this.m_strLogDate.trim( );
	}

	public void SetDirection( String strDirection ) {
		this.m_strDirection = strDirection;
	}

	public String GetDirection() {
		return this.m_strDirection.trim( );
	}

	public void SetWorkCode( String strWorkCode ) {
		this.m_strWorkCode = strWorkCode;
	}

	public String GetWorkCode() {
		return this.m_strWorkCode.trim( );
	}

	public void SetReservedField1( String strReservedField1 ) {
		this.m_strReservedField1 = strReservedField1;
	}

	public String GetReservedField1() {
		return this.m_strReservedField1.trim( );
	}

	public void SetReservedField1Value( String strReservedField1Value ) {
		this.m_strReservedField1Value = strReservedField1Value;
	}

	public String GetReservedField1Value() {
		return this.m_strReservedField1Value.trim( );
	}

	public void SetReservedField2( String strReservedField2 ) {
		this.m_strReservedField2 = strReservedField2;
	}

	public String GetReservedField2() {
		return this.m_strReservedField2.trim( );
	}

	public void SetReservedField2Value( String strReservedField2Value ) {
		this.m_strReservedField2Value = strReservedField2Value;
	}

	public String GetReservedField2Value() {
		return this.m_strReservedField2Value.trim( );
	}

	public void SetIsReservedField2( int nIsReservedField2 ) {
		this.m_nIsReservedField2 = nIsReservedField2;
	}

	public int GetIsReservedField2() {
		return m_nIsReservedField2;
	}

	public void SetIsReservedField1( int nIsReservedField1 ) {
		this.m_nIsReservedField1 = nIsReservedField1;
	}

	public int GetIsReservedField1() {
		return m_nIsReservedField1;
	}

	/**
	 * The flag is stored as given; nothing in this class reacts to its value.
	 */
	public void SetIsParallelDatabaseDowload( int nIsParallelDatabaseDowload ) {
		this.m_nIsParallelDatabaseDowload = nIsParallelDatabaseDowload;
	}

	public int GetIsParallelDatabaseDowload() {
		return m_nIsParallelDatabaseDowload;
	}

	public void SetLogTime( String strLogTime ) {
		this.m_strLogTime = strLogTime;
	}

	public String GetLogTime() {
		return this.m_strLogTime.trim( );
	}

	public void SetLogDateTime( String strLogDateTime ) {
		this.m_strLogDateTime = strLogDateTime;
	}

	public String GetLogDateTime() {
		return this.m_strLogDateTime.trim( );
	}

	public void SetLogTimeFormat( String strLogTimeFormat ) {
		this.m_strLogTimeFormat = strLogTimeFormat;
	}

	public String GetLogTimeFormat() {
		return this.m_strLogTimeFormat.trim( );
	}

	public void SetLogDateTimeFormat( String strLogDateTimeFormat ) {
		this.m_strLogDateTimeFormat = strLogDateTimeFormat;
	}

	public String GetLogDateTimeFormat() {
		return this.m_strLogDateTimeFormat.trim( );
	}

	public void SetLogDateFormat( String strLogDateFormat ) {
		this.m_strLogDateFormat = strLogDateFormat;
	}

	public String GetLogDateFormat() {
		return this.m_strLogDateFormat.trim( );
	}

	/**
	 * The in and out values are separate fields; setting one leaves the other null if it was never
	 * set.
	 */
	public void SetInValue( String strInValue ) {
		this.m_strInValue = strInValue;
	}

	public String GetInValue() {
		return this.m_strInValue.trim( );
	}

	public void SetOutValue( String strOutValue ) {
		this.m_strOutValue = strOutValue;
	}

	public String GetOutValue() {
		return this.m_strOutValue.trim( );
	}

}
