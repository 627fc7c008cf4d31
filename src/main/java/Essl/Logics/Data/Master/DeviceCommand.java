/*
 * Holds one device command record (id, device serial number, status, type, title, command text and
 * two integer stamps) and offers static builders that produce command text for a device. Every
 * builder starts with "C:UniqueId:" and a keyword (DATA or ENROLL_FP), appends key=value pairs
 * joined by a tab, and returns the trimmed result. Setting one of two reset titles zeroes the
 * matching stamp. A stamp set afterwards replaces that zero, and a title set afterwards zeroes it
 * again. Equality, hash and text form depend only on the command id.
 */
package Essl.Logics.Data.Master;

import beltaBex.Utilities.HashCodeUtil;

public class DeviceCommand extends MasterData {

	/**
	 * Command id. It is -1 until SetDeviceCommandId is called, and it is the only field that
	 * equals, hashCode and toString read.
	 */
	private long m_lDeviceCommandId;
	private String m_strSerialNumber;
	private String m_strStatus;
	private String m_strType;
	private String m_strTitle;
	private String m_strDeviceCommand;
	/**
	 * Both stamps start at -1 and become 0 when SetTitle receives the matching reset title.
	 */
	private int m_nTransactionStamp;
	private int m_nOpStamp;

	/**
	 * SetTitle checks these titles ignoring case. Only the transaction-stamp and op-stamp titles
	 * change a field here; the photo-stamp and time-zone titles are stored like any other title.
	 */
	public static final String DEVICECOMMANDTITLE_RESETSTAMP = "Reset Transaction Stamp";
	public static final String DEVICECOMMANDTITLE_RESETOPSTAMP = "Reset OpStamp";
	public static final String DEVICECOMMANDTITLE_RESETPHOTOSTAMP = "Reset PhotoStamp";
	public static final String DEVICECOMMANDTITLE_RESETTIMEZONE = "Reset Timezone";

	/**
	 * These are the pieces of the "C:UniqueId:<keyword>" prefix that every builder below emits,
	 * with UniqueId written as that exact text.
	 */
	public static final String DEVICECOMMAND_UNIQUEID = "UniqueId";
	public static final String DEVICECOMMAND_DEVICEERROR = "DEVICEERROR";
	public static final String DEVICECOMMAND_INFO = "INFO";
	public static final String DEVICECOMMAND_CHECK = "CHECK";
	public static final String DEVICECOMMAND_REBOOT = "REBOOT";
	public static final String DEVICECOMMAND_CLEARDATA = "CLEAR DATA";
	public static final String DEVICECOMMAND_CLEARLOG = "CLEAR LOG";
	public static final String DEVICECOMMAND_CLEARPHOTO = "CLEAR PHOTO";
	public static final String DEVICECOMMAND_SETOPTION = "SET OPTION";
	public static final String DEVICECOMMAND_DATA = "DATA";
	public static final String DEVICECOMMAND_ENROLL_FP = "ENROLL_FP";

	public static final String DEVICECOMMANDOPTIONS_IPADDRESS = "IPAddress";
	public static final String DEVICECOMMANDOPTIONS_NETMASK = "NetMask";
	public static final String DEVICECOMMANDOPTIONS_GATEIPADDRESS = "GATEIPAddress";
	public static final String DEVICECOMMANDOPTIONS_CARDKEY = "CardKey";
	public static final String DEVICECOMMANDOPTIONS_WEBSERVERIP = "WebServerIP";
	public static final String DEVICECOMMANDOPTIONS_WEBSERVERPORT = "WebServerPort";
	public static final String DEVICECOMMANDOPTIONS_TIMEZONE = "TIMEZONE";
	/**
	 * A single tab character. Builders put it between key=value pairs and never after the last
	 * pair.
	 */
	public static final String DEVICECOMMANDOPTIONS_SEPERATOR = "\t";
	public static final String DEVICECOMMANDOPTIONS_DATA_USERPIN = "USER PIN";
	public static final String DEVICECOMMANDOPTIONS_DATA_USERPIN_TITLE = "ADD USER";
	public static final String DEVICECOMMANDOPTIONS_DATA_NAME = "Name";
	public static final String DEVICECOMMANDOPTIONS_DATA_PRI = "Pri";
	public static final String DEVICECOMMANDOPTIONS_DATA_PASSWORD = "Passwd";
	public static final String DEVICECOMMANDOPTIONS_DATA_CARD = "Card";
	public static final String DEVICECOMMANDOPTIONS_DATA_GROUP = "Grp";
	public static final String DEVICECOMMANDOPTIONS_DATA_TIMEZONE = "TZ";
	/**
	 * The add-user builders write these keys in this order: PIN, Name, Pri, Passwd, Card, Grp.
	 */
	public static final String DEVICECOMMANDOPTIONS_DATA_USERINFO_USERPIN = "UPDATE USERINFO PIN";
	public static final String DEVICECOMMANDOPTIONS_DATA_USERINFO_USERPIN_TITLE = "ADD USER";
	public static final String DEVICECOMMANDOPTIONS_DATA_USERINFO_USERPRIVILEGE_TITLE = "ADD USER PRIVILEGE";
	public static final String DEVICECOMMANDOPTIONS_DATA_USERINFO_NAME = "Name";
	public static final String DEVICECOMMANDOPTIONS_DATA_USERINFO_PRI = "Pri";
	public static final String DEVICECOMMANDOPTIONS_DATA_USERINFO_PASSWORD = "Passwd";
	public static final String DEVICECOMMANDOPTIONS_DATA_USERINFO_CARD = "Card";
	public static final String DEVICECOMMANDOPTIONS_DATA_USERINFO_GROUP = "Grp";
	public static final String DEVICECOMMANDOPTIONS_DATA_USERINFO_TIMEZONE = "TZ";
	/**
	 * Fingerprint keys use mixed-case Size and Valid, whereas the face keys below use upper-case
	 * SIZE and VALID. Each builder emits only its own set.
	 */
	public static final String DEVICECOMMANDOPTIONS_DATA_FINGERTMP_FPPIN = "UPDATE FINGERTMP PIN";
	public static final String DEVICECOMMANDOPTIONS_DATA_FINGERTMP_FPPIN_TITLE = "FINGERPRINT";
	public static final String DEVICECOMMANDOPTIONS_DATA_FINGERTMP_FID = "FID";
	public static final String DEVICECOMMANDOPTIONS_DATA_FINGERTMP_SIZE = "Size";
	public static final String DEVICECOMMANDOPTIONS_DATA_FINGERTMP_VALID = "Valid";
	public static final String DEVICECOMMANDOPTIONS_DATA_FINGERTMP_TEMPLATE = "TMP";
	public static final String DEVICECOMMANDOPTIONS_DATA_FACETMP_FPPIN = "UPDATE FACE PIN";
	public static final String DEVICECOMMANDOPTIONS_DATA_FACETMP_FPPIN_TITLE = "FACE";
	public static final String DEVICECOMMANDOPTIONS_DATA_FACETMP_FID = "FID";
	public static final String DEVICECOMMANDOPTIONS_DATA_FACETMP_SIZE = "SIZE";
	public static final String DEVICECOMMANDOPTIONS_DATA_FACETMP_VALID = "VALID";
	public static final String DEVICECOMMANDOPTIONS_DATA_FACETMP_TEMPLATE = "TMP";

	/**
	 * The biodata prefix ends in mixed-case "Pin", unlike the upper-case PIN of the user,
	 * fingerprint and face prefixes.
	 */
	public static final String DEVICECOMMANDOPTIONS_DATA_BIOTMP_BIOPIN = "UPDATE BIODATA Pin";
	public static final String DEVICECOMMANDOPTIONS_DATA_BIOTMP_BIOPIN_TITLE = "BIODATA";
	public static final String DEVICECOMMANDOPTIONS_DATA_BIOTMP_NO = "No";
	public static final String DEVICECOMMANDOPTIONS_DATA_BIOTMP_INDEX = "Index";
	public static final String DEVICECOMMANDOPTIONS_DATA_BIOTMP_VALID = "Valid";
	public static final String DEVICECOMMANDOPTIONS_DATA_BIOTMP_DURESS = "Duress";
	public static final String DEVICECOMMANDOPTIONS_DATA_BIOTMP_TYPE = "Type";
	public static final String DEVICECOMMANDOPTIONS_DATA_BIOTMP_MAJORVER = "MajorVer";
	public static final String DEVICECOMMANDOPTIONS_DATA_BIOTMP_MINORVER = "MinorVer";
	public static final String DEVICECOMMANDOPTIONS_DATA_BIOTMP_FORMAT = "Format";
	public static final String DEVICECOMMANDOPTIONS_DATA_BIOTMP_TEMPLATE = "Tmp";
	
	public static final String DEVICECOMMANDOPTIONS_DATA_BIOTMP_BIOPIN_TITLE_VOICE = "VOICE";
	public static final String DEVICECOMMANDOPTIONS_DATA_BIOTMP_BIOPIN_TITLE_IRIS = "IRIS";
	public static final String DEVICECOMMANDOPTIONS_DATA_BIOTMP_BIOPIN_TITLE_RETINA = "RETINA";
	public static final String DEVICECOMMANDOPTIONS_DATA_BIOTMP_BIOPIN_TITLE_PALMPRINT = "PALMPRINT";
	public static final String DEVICECOMMANDOPTIONS_DATA_BIOTMP_BIOPIN_TITLE_FINGERVEIN = "FINGERVEIN";
	public static final String DEVICECOMMANDOPTIONS_DATA_BIOTMP_BIOPIN_TITLE_PALM = "PALM";


	/**
	 * The delete command carries the user PIN alone, with no further pairs.
	 */
	public static final String DEVICECOMMANDOPTIONS_DATA_DELETE_USERINFO_USERPIN = "DELETE USERINFO PIN";
	public static final String DEVICECOMMANDOPTIONS_DATA_DELETE_USERINFO_USERPIN_TITLE = "DELETE USER";
	/**
	 * Enroll keys follow the ENROLL_FP keyword rather than DATA.
	 */
	public static final String DEVICECOMMANDOPTIONS_ENROLL_FP_PIN = "PIN";
	public static final String DEVICECOMMANDOPTIONS_ENROLL_FP_TITLE = "ENROLL FINGER";
	public static final String DEVICECOMMANDOPTIONS_ENROLL_FP_FID = "FID";
	public static final String DEVICECOMMANDOPTIONS_ENROLL_FP_RETRY = "RETRY";
	public static final String DEVICECOMMANDOPTIONS_ENROLL_FP_OVERWRITE = "OVERWRITE";

	/**
	 * Status values for a command record. SetStatus accepts any string and does not check it
	 * against these.
	 */
	public static final String DEVICECOMMANDSTATUS_PENDING = "PENDING";
	public static final String DEVICECOMMANDSTATUS_SUCCESS = "SUCCESS";
	public static final String DEVICECOMMANDSTATUS_FAILURE = "FAILURE";

	/**
	 * Strings start as "" so the trimming getters can be called before any setter. The id and both
	 * stamps start at -1.
	 */
	public DeviceCommand() {
		m_lDeviceCommandId = -1;
		m_strSerialNumber = "";
		m_strStatus = "";
		m_strType = "";
		m_strTitle = "";
		m_strDeviceCommand = "";
		m_nTransactionStamp = -1;
		m_nOpStamp = -1;
	}

	public void SetDeviceCommandId(long lDeviceCommandId) {
		m_lDeviceCommandId = lDeviceCommandId;
	}

	public long GetDeviceCommandId() {
		return m_lDeviceCommandId;
	}

	public void SetTransactionStamp(int nTransactionStamp) {
		m_nTransactionStamp = nTransactionStamp;
	}

	public int GetTransactionStamp() {
		return m_nTransactionStamp;
	}

	public void SetOpStamp(int nOpStamp) {
		m_nOpStamp = nOpStamp;
	}

	public int GetOpStamp() {
		return m_nOpStamp;
	}

	/**
	 * Setters store the value as given and getters trim on every read, so a null passed to a
	 * string setter makes its getter throw NullPointerException.
	 */
	public void SetSerialNumber(String strSerialNumber) {
		m_strSerialNumber = strSerialNumber;
	}

	public String GetSerialNumber() {
		return m_strSerialNumber.trim();
	}

	public void SetStatus(String strStatus) {
		m_strStatus = strStatus;
	}

	public String GetStatus() {
		return m_strStatus.trim();
	}

	public void SetType(String strType) {
		m_strType = strType;
	}

	public String GetType() {
		return m_strType.trim();
	}

	/**
	 * The title is stored first and then compared ignoring case, so "reset opstamp" zeroes the op
	 * stamp. A null title is stored and then throws NullPointerException at equalsIgnoreCase.
	 */
	public void SetTitle(String strTitle) {
		m_strTitle = strTitle;

		if (strTitle.equalsIgnoreCase(DEVICECOMMANDTITLE_RESETSTAMP)) {
			SetTransactionStamp(0);
		}

		if (strTitle.equalsIgnoreCase(DEVICECOMMANDTITLE_RESETOPSTAMP)) {
			SetOpStamp(0);
		}
	}

	public String GetTitle() {
		return m_strTitle.trim();
	}

	public void SetDeviceCommand(String strDeviceCommand) {
		m_strDeviceCommand = strDeviceCommand;
	}

	public String GetDeviceCommand() {
		return m_strDeviceCommand.trim();
	}

	/**
	 * The four-argument form returns what the five-argument overload builds with privilege "0", so
	 * Pri=0 appears in the result.
	 */
	public static String GetDeviceCommand_Add_User(String strUserPin,
			String strName, String strDevicePassword, String strCardNumber) {
		String strCommand = "C:" + DEVICECOMMAND_UNIQUEID + ":"
				+ DEVICECOMMAND_DATA + " "
				+ DEVICECOMMANDOPTIONS_DATA_USERINFO_USERPIN + "=" + strUserPin
				+ DEVICECOMMANDOPTIONS_SEPERATOR
				+ DEVICECOMMANDOPTIONS_DATA_USERINFO_NAME + "=" + strName
				+ DEVICECOMMANDOPTIONS_SEPERATOR
				+ DEVICECOMMANDOPTIONS_DATA_USERINFO_PRI + "=" + 0
				+ DEVICECOMMANDOPTIONS_SEPERATOR
				+ DEVICECOMMANDOPTIONS_DATA_USERINFO_PASSWORD + "="
				+ strDevicePassword + DEVICECOMMANDOPTIONS_SEPERATOR
				+ DEVICECOMMANDOPTIONS_DATA_USERINFO_CARD + "=" + strCardNumber
				+ DEVICECOMMANDOPTIONS_SEPERATOR
				+ DEVICECOMMANDOPTIONS_DATA_USERINFO_GROUP + "=" + 1;
		return GetDeviceCommand_Add_User(strUserPin, strName, strDevicePassword, strCardNumber, String.valueOf(0));
	}
	
	/**
	 * Concatenates the add-user pairs with the group fixed at 1, and null arguments appear as the
	 * text "null". Example: pin "5", name "A", password "", card "" and privilege "0" give
	 * C:UniqueId:DATA UPDATE USERINFO PIN=5, then tab-separated Name=A, Pri=0, Passwd=, Card= and
	 * Grp=1.
	 */
	public static String GetDeviceCommand_Add_User(String strUserPin,
			String strName, String strDevicePassword, String strCardNumber,String strPrivilege) {
		String strCommand = "C:" + DEVICECOMMAND_UNIQUEID + ":"
				+ DEVICECOMMAND_DATA + " "
				+ DEVICECOMMANDOPTIONS_DATA_USERINFO_USERPIN + "=" + strUserPin
				+ DEVICECOMMANDOPTIONS_SEPERATOR
				+ DEVICECOMMANDOPTIONS_DATA_USERINFO_NAME + "=" + strName
				+ DEVICECOMMANDOPTIONS_SEPERATOR
				+ DEVICECOMMANDOPTIONS_DATA_USERINFO_PRI + "=" + strPrivilege
				+ DEVICECOMMANDOPTIONS_SEPERATOR
				+ DEVICECOMMANDOPTIONS_DATA_USERINFO_PASSWORD + "="
				+ strDevicePassword + DEVICECOMMANDOPTIONS_SEPERATOR
				+ DEVICECOMMANDOPTIONS_DATA_USERINFO_CARD + "=" + strCardNumber
				+ DEVICECOMMANDOPTIONS_SEPERATOR
				+ DEVICECOMMANDOPTIONS_DATA_USERINFO_GROUP + "=" + 1;
		// The text starts with "C:" and ends with "Grp=1", so trim changes nothing here.
		return strCommand.trim();
	}

	/**
	 * Fingerprint command: strBioId goes under FID and lBioLength under Size, Valid is always 1,
	 * and the template goes last. Example: pin "5", id "0", length 512 and template "abc" give
	 * C:UniqueId:DATA UPDATE FINGERTMP PIN=5, then tab-separated FID=0, Size=512, Valid=1 and
	 * TMP=abc.
	 */
	public static String GetDeviceCommand_Add_User_FP(String strUserPin,
			String strBioId, long lBioLength, String strTemplate) {
		String strCommand = "C:" + DEVICECOMMAND_UNIQUEID + ":"
				+ DEVICECOMMAND_DATA + " "
				+ DEVICECOMMANDOPTIONS_DATA_FINGERTMP_FPPIN + "=" + strUserPin
				+ DEVICECOMMANDOPTIONS_SEPERATOR
				+ DEVICECOMMANDOPTIONS_DATA_FINGERTMP_FID + "=" + strBioId
				+ DEVICECOMMANDOPTIONS_SEPERATOR
				+ DEVICECOMMANDOPTIONS_DATA_FINGERTMP_SIZE + "=" + lBioLength
				+ DEVICECOMMANDOPTIONS_SEPERATOR
				+ DEVICECOMMANDOPTIONS_DATA_FINGERTMP_VALID + "=" + 1
				+ DEVICECOMMANDOPTIONS_SEPERATOR
				+ DEVICECOMMANDOPTIONS_DATA_FINGERTMP_TEMPLATE + "="
				+ strTemplate;
		// Because the template comes last, trim removes any whitespace at its end from the output.
		return strCommand.trim();
	}
	
	 /**
	  * Same layout as the fingerprint builder, but with the UPDATE FACE PIN prefix and upper-case
	  * SIZE and VALID keys. Valid is fixed at 1, and whitespace at the end of the template is
	  * trimmed.
	  */
	 public static String GetDeviceCommand_Add_User_FACE(String strUserPin,
				String strBioId, long lBioLength, String strTemplate) { 
						String strCommand = "C:" + DEVICECOMMAND_UNIQUEID + ":"
								+ DEVICECOMMAND_DATA + " "
								+ DEVICECOMMANDOPTIONS_DATA_FACETMP_FPPIN + "=" + strUserPin
								+ DEVICECOMMANDOPTIONS_SEPERATOR 
								+ DEVICECOMMANDOPTIONS_DATA_FACETMP_FID + "=" + strBioId
								+ DEVICECOMMANDOPTIONS_SEPERATOR 
								+ DEVICECOMMANDOPTIONS_DATA_FACETMP_SIZE + "=" + lBioLength
								+ DEVICECOMMANDOPTIONS_SEPERATOR 
								+ DEVICECOMMANDOPTIONS_DATA_FACETMP_VALID + "=" + 1
								+ DEVICECOMMANDOPTIONS_SEPERATOR 
								+ DEVICECOMMANDOPTIONS_DATA_FACETMP_TEMPLATE + "=" + strTemplate;
						
						return strCommand.trim();
	 }
	 
	 
	/**
	 * Biodata command with ten pairs in fixed order: Pin, No, Index, Valid, Duress, Type,
	 * MajorVer, MinorVer, Format, Tmp. nNo fills No, strBioId fills Index and nBioFormatId fills
	 * Format; Valid is always 1 and Duress always 0. Example: pin "5", no 1, index "0" and type 2
	 * start the text with UPDATE BIODATA Pin=5, No=1, Index=0, Valid=1, Duress=0, Type=2.
	 */
	public static String GetDeviceCommand_Add_User_Biodata(String strUserPin,
			int nNo,String strBioId,int nType, 
			String strMajorVer,String strMinorVer,int nBioFormatId, 
			String strTemplate) { 
					String strCommand = "C:" + DEVICECOMMAND_UNIQUEID + ":"
							+ DEVICECOMMAND_DATA + " "
							+ DEVICECOMMANDOPTIONS_DATA_BIOTMP_BIOPIN+ "=" + strUserPin
							+ DEVICECOMMANDOPTIONS_SEPERATOR 
							+ DEVICECOMMANDOPTIONS_DATA_BIOTMP_NO + "=" + nNo
							+ DEVICECOMMANDOPTIONS_SEPERATOR 
							+ DEVICECOMMANDOPTIONS_DATA_BIOTMP_INDEX + "=" + strBioId
							+ DEVICECOMMANDOPTIONS_SEPERATOR 
							+ DEVICECOMMANDOPTIONS_DATA_BIOTMP_VALID + "=" + 1
							+ DEVICECOMMANDOPTIONS_SEPERATOR 
							+ DEVICECOMMANDOPTIONS_DATA_BIOTMP_DURESS + "=" + 0
							+ DEVICECOMMANDOPTIONS_SEPERATOR 
							+ DEVICECOMMANDOPTIONS_DATA_BIOTMP_TYPE + "=" + nType
							+ DEVICECOMMANDOPTIONS_SEPERATOR 
							+ DEVICECOMMANDOPTIONS_DATA_BIOTMP_MAJORVER + "=" + strMajorVer
							+ DEVICECOMMANDOPTIONS_SEPERATOR 
							+ DEVICECOMMANDOPTIONS_DATA_BIOTMP_MINORVER + "=" + strMinorVer
							+ DEVICECOMMANDOPTIONS_SEPERATOR 
							+ DEVICECOMMANDOPTIONS_DATA_BIOTMP_FORMAT + "=" + nBioFormatId
							+ DEVICECOMMANDOPTIONS_SEPERATOR 
							+ DEVICECOMMANDOPTIONS_DATA_BIOTMP_TEMPLATE + "=" + strTemplate;
					return strCommand.trim();
}
	 
	

	/**
	 * The enroll command uses the ENROLL_FP keyword, not DATA, and writes nRetry and nOverWrite as
	 * given. Example: pin "5", fid "6", retry 3 and overwrite 1 give C:UniqueId:ENROLL_FP PIN=5,
	 * then tab-separated FID=6, RETRY=3 and OVERWRITE=1.
	 */
	public static String GetDeviceCommand_Enroll_User_FP(String strUserPin,
			String strBioId, int nRetry, int nOverWrite) {
		String strCommand = "C:" + DEVICECOMMAND_UNIQUEID + ":"
				+ DEVICECOMMAND_ENROLL_FP + " "
				+ DEVICECOMMANDOPTIONS_ENROLL_FP_PIN + "=" + strUserPin
				+ DEVICECOMMANDOPTIONS_SEPERATOR
				+ DEVICECOMMANDOPTIONS_ENROLL_FP_FID + "=" + strBioId
				+ DEVICECOMMANDOPTIONS_SEPERATOR
				+ DEVICECOMMANDOPTIONS_ENROLL_FP_RETRY + "=" + nRetry
				+ DEVICECOMMANDOPTIONS_SEPERATOR
				+ DEVICECOMMANDOPTIONS_ENROLL_FP_OVERWRITE + "=" + nOverWrite;
		return strCommand.trim();
	}

	/**
	 * Delete command with a single pair: pin "5" gives C:UniqueId:DATA DELETE USERINFO PIN=5, and
	 * a null pin gives PIN=null.
	 */
	public static String GetDeviceCommand_Delete_User(String strUserPin) {
		String strCommand = "C:" + DEVICECOMMAND_UNIQUEID + ":"
				+ DEVICECOMMAND_DATA + " "
				+ DEVICECOMMANDOPTIONS_DATA_DELETE_USERINFO_USERPIN + "="
				+ strUserPin;
		return strCommand.trim();
	}

	/**
	 * Equal only to another DeviceCommand with the same toString text, which depends only on the
	 * id. Status, title and command text are ignored, and null or other types give false.
	 */
	public boolean equals(Object oObject) {
		if (oObject instanceof DeviceCommand) {
			DeviceCommand refDeviceCommand = (DeviceCommand) oObject;
			return refDeviceCommand.toString().equals(this.toString());
		}
		return false;
	}

	/**
	 * Seeds with 23 and mixes in only the id, so commands that are equal under equals get the same
	 * hash.
	 */
	public int hashCode() {
		int result = 23;
		result = HashCodeUtil.hash(result, GetDeviceCommandId());
		return result;
	}

	/**
	 * 23L + id is evaluated as a long sum before "" turns it into text, so id 5 gives "28" and an
	 * unset id of -1 gives "22".
	 */
	public String toString() {
		return 23L + GetDeviceCommandId() + "";
	}
}
