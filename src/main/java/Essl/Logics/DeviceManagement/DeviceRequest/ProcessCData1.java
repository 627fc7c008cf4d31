/*
 * Serves the HTTP exchange of push-style terminals identified by the SN query parameter. A GET
 * either answers a remote-attendance lookup or returns a block of option lines built from the
 * stamps held in a DeviceSession. A POST reads uploaded records from the request body and checks
 * their shape. It then writes them to a uniquely named text file, stores the stamp that was sent,
 * and replies OK or Error Occured. ProcessRequest is the single entry point and dispatches to the
 * private handlers, which all write to the one response writer.
 */
package Essl.Logics.DeviceManagement.DeviceRequest;

import Essl.EPushServerConstants;
import Essl.EsslApplicationConfiguration;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.DeviceCommand;
import Essl.Logics.Data.Master.DeviceSession;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.CommonFunctions;
import beltaBex.Utilities.FileUtility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Queue;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessCData1 extends ProcessDeviceRequest {

	public ProcessCData1(EsslDBConnection oEsslDBConnection,
			HttpServletRequest oRequest, HttpServletResponse oResponse,
			ServletContext oServletContext, Queue<Device> oDeviceLinkedList,
			Queue<DeviceCommand> oDeviceCommandLinkedList) {
		super(oEsslDBConnection, oRequest, oResponse, oServletContext,
				oDeviceLinkedList, oDeviceCommandLinkedList);
	}

	@Override
	public void ProcessRequest() {
		EsslErrorObj oErrorObj = new EsslErrorObj();
		String strSerialNumber = GetRequest().getParameter("SN");
		// A missing or empty SN ends the method with no header and no body written; the trim
		// happens after this test, so an SN of only spaces still passes and becomes an empty
		// string.
		if (strSerialNumber != null && !strSerialNumber.equals("")) {
			strSerialNumber = strSerialNumber.trim();
			try {
				SetResponseHeader();
				String strTextFileName = "";
				String strData = "";
				if (!UpdateDeviceLastPing(strSerialNumber)) {
					GetResponse().sendRedirect("aaaaaaaaaaa.aspx");
				}
				// Request methods other than GET and POST receive only the headers set above.
				if (GetRequest().getMethod().equalsIgnoreCase("GET")) {
					String strTable = GetRequest().getParameter("table");
					if (strTable != null) {
						// The match uses contains, so any table value holding RemoteAtt selects
						// this path, while any other non-null table on a GET writes no body at
						// all.
						if (strTable.trim().contains("RemoteAtt")) {
							ProcessDeviceGetRemoteAttendanceRequest(
									strSerialNumber, oErrorObj);
						}
					} else {
						ProcessDeviceGetRequest(strSerialNumber, oErrorObj);
					}
				} else if (GetRequest().getMethod().equalsIgnoreCase("POST")) {
					ProcessDevicePostRequest(strSerialNumber, strData,
							strTextFileName, oErrorObj);
				}
			} catch (Exception oOuterException) {
				// An absent table parameter on a POST throws from its trim call and lands here, as
				// does any failure while building or writing the response, so every such error is
				// logged with the request URI.
				EsslLogger
						.WriteLog(
								"Essl.Logics.DeviceManagement.DeviceRequest.ProcessCData1>>ProcessRequest>>oException>>"
										+ GetRequest().getRequestURI(),
								oOuterException);
				// sendRedirect can itself throw, for example once the response is already
				// committed, and that second failure is swallowed so the method always returns
				// normally.
				try {
					GetResponse().sendRedirect("aaaaaaaaaaa.aspx");
				} catch (Exception oInnerException) {

				}
			}
		}
	}

	/**
	 * Always returns true; the result is carried by the option lines written to the response, each
	 * ended by a single carriage return.
	 */
	private boolean ProcessDeviceGetRequest(String strSerialNumber,
			EsslErrorObj oErrorObj) throws Exception {
		boolean bValid = true;
		String strPushVersion = "";
		if (GetRequest().getParameter("pushver") != null) {
			strPushVersion = GetRequest().getParameter("pushver");
		}

		PrintWriter out = GetResponse().getWriter();

		// The stamps read straight after construction are provisional, because the session is
		// filled from stored device data two lines below and the stamps are read again afterwards.
		DeviceSession oDeviceSession = new DeviceSession(strSerialNumber);
		String strTransactionStamp = oDeviceSession.GetStamp();
		String strOpStamp = oDeviceSession.GetOpStamp();
		String strPhotoStamp = oDeviceSession.GetPhotoStamp();
		String strTimeZone = oDeviceSession.GetTimeZone();
		oDeviceSession.SetTimeZone(strTimeZone);
		GetDeviceTransactionInfoBySerialNumber(oDeviceSession);
		if (ErrorOccured(oErrorObj, "")) {
			EsslLogger
					.WriteLog("Essl.Logics.DeviceManagement.DeviceRequest.ProcessCData1>>ProcessDeviceRequest>>ErrorOccured>>"
							+ oErrorObj.GetMessage());
			GetResponse().sendRedirect("aaaaaaaaaaa.aspx");
		}

		// These re-reads pick up the values loaded by GetDeviceTransactionInfoBySerialNumber, and
		// it is these values that are sent to the device.
		strTransactionStamp = oDeviceSession.GetStamp();
		strOpStamp = oDeviceSession.GetOpStamp();
		strPhotoStamp = oDeviceSession.GetPhotoStamp();
		strTimeZone = oDeviceSession.GetTimeZone();

		// Send the full option set on first contact or when both stamps are reset
		Device oDevice = GetDeviceBySerialNumber(strSerialNumber);
		// When no Device is found for the serial number, the push version from the request is kept
		// as it is, so the device may receive a reduced option set.
		if (oDevice != null) {
			if (oDevice.IsTransFlagSet() == false) {
				strPushVersion = "";
				// The flag is set on the returned Device object, so a later request that gets the
				// same object skips this branch and falls to the stamp test.
				oDevice.SetTransFlagSet(true);
			} else {
				if (oDeviceSession.GetStamp().equals("0") && oDeviceSession.GetOpStamp().equals("0")) {
					strPushVersion = "";
				}
			}
		}
		if (out != null) {
			String strResponse = "GET OPTION FROM: " + strSerialNumber + '\r';
			out.write(strResponse);
			// An empty push version always selects the full block; otherwise the first stamp equal
			// to 0 chooses the block, so Stamp=0 with OpStamp=5 uses the transaction-stamp block,
			// and Stamp=12 with OpStamp=0 uses the operation-stamp block.
			if ("".equals(strPushVersion)) {
				SendOptionsAllToDevice(strPushVersion, strTransactionStamp,
						strOpStamp, strPhotoStamp, strTimeZone, out);
			} else {
				if (strTransactionStamp.equals("0")) {
					SendOptionsForStampToDevice(strTransactionStamp, strOpStamp,
							strPhotoStamp, strTimeZone, out);
				} else if (strOpStamp.equals("0")) {
					SendOptionsForOPStampToDevice(strTransactionStamp, strOpStamp,
							strPhotoStamp, strTimeZone, out);
				} else {
					SendOptionsForOthersToDevice(strTransactionStamp, strOpStamp,
							strPhotoStamp, strTimeZone, out);
				}
			}
			out.flush();
			out.close();
		}
		return bValid;
	}

	/**
	 * Always returns true; OK is written only when a PIN was supplied, a Device was found and
	 * ProcessRemoteAttendanceForUser reported the user, otherwise the body stays empty.
	 */
	private boolean ProcessDeviceGetRemoteAttendanceRequest(
			String strSerialNumber, EsslErrorObj oErrorObj) throws Exception {
		boolean bValid = true;
		PrintWriter out = GetResponse().getWriter();

		Device oDevice = GetDeviceBySerialNumber(strSerialNumber);
		boolean IsUserInfoExist = false;
		if (oDevice != null) {
			String strPin = GetRequest().getParameter("PIN");
			if (strPin != null) {
				strPin = strPin.trim();
				IsUserInfoExist = ProcessRemoteAttendanceForUser(out, oDevice,
						strPin, oErrorObj);
			}
		}
		if (out != null) {
			if (IsUserInfoExist) {
				out.println("OK\n");
			}
			out.flush();
			out.close();
		}
		return bValid;
	}

	private void SendOptionsAllToDevice(String strPushVersion,
			String strTransactionStamp, String strOpStamp,
			String strPhotoStamp, String strTimeZone, PrintWriter out)
			throws Exception {
		// If CompareVersion throws, verComp keeps -1 and the numeric TransFlag is chosen; a result
		// of 0 or more selects the space-separated list of data kinds.
		int verComp = -1;
		try {
			verComp = CommonFunctions.CompareVersion(strPushVersion, "2.0.0");
		} catch (Exception ignored) {
		}
		String strTransFlag = "";
		// Both branches write the same six stamp lines, each value under two key spellings; only
		// the TransFlag value differs between them.
		if (verComp >= 0) {
			strTransFlag = "TransData   AttLog  OpLog   AttPhoto    EnrollUser  EnrollFP    USERPIC ChgUser ChgFP   FACE";
			out.write("ATTLOGStamp=" + strTransactionStamp + '\r');
			out.write("Stamp=" + strTransactionStamp + '\r');
			out.write("OPERLOGStamp=" + strOpStamp + '\r');
			out.write("OpStamp=" + strOpStamp + '\r');
			out.write("ATTPHOTOStamp=" + strPhotoStamp + '\r');
			out.write("PhotoStamp=" + strPhotoStamp + '\r');
		} else {
			strTransFlag = "111111111100";
			out.write("ATTLOGStamp=" + strTransactionStamp + '\r');
			out.write("Stamp=" + strTransactionStamp + '\r');
			out.write("OPERLOGStamp=" + strOpStamp + '\r');
			out.write("OpStamp=" + strOpStamp + '\r');
			out.write("ATTPHOTOStamp=" + strPhotoStamp + '\r');
			out.write("PhotoStamp=" + strPhotoStamp + '\r');
		}
		// The delay, transfer times and interval lines are fixed values, not read from
		// configuration; TransTimes here is 18:20;18:25, while the reduced blocks send
		// 18:20;18:30.
		out.write("ErrorDelay=60\r");
		out.write("Delay=30\r");
		out.write("TransTimes=18:20;18:25\r");
		out.write("TransInterval=1\r");
		out.write("TransFlag="+strTransFlag+"\r");
		out.write("Realtime=1\r");
		out.write("TimeOut=60\r");
		out.write("TimeZone=" + strTimeZone + '\r');
        // Encrypt is followed by an extra carriage return, leaving an empty line before ServerVer,
        // and the closing ok has no terminator.
        out.write("Encrypt=0\r\r");
        out.write("ServerVer=2\r");
		out.write("ok");
		out.flush();
	}

	/**
	 * Chosen when the transaction stamp is 0; unlike the full block it sends no TransFlag and
	 * spells the photo stamp key AttPhotoStamp.
	 */
	private void SendOptionsForStampToDevice(String strTransactionStamp,
			String strOpStamp, String strPhotoStamp, String strTimeZone,
			PrintWriter out) throws Exception {
		out.write("Stamp=" + strTransactionStamp + '\r');
		out.write("ATTLOGStamp=" + strTransactionStamp + '\r');
		out.write("OpStamp=" + strOpStamp + '\r');
		out.write("OPERLOGStamp=" + strOpStamp + '\r');
		out.write("AttPhotoStamp=" + strPhotoStamp + '\r');
		out.write("PhotoStamp=" + strPhotoStamp + '\r');
		out.write("ErrorDelay=60\r");
		out.write("Delay=30\r");
		out.write("TransTimes=18:20;18:30\r");
		out.write("TransInterval=1\r");
		out.write("TimeOut=60\r");
		out.write("TimeZone=" + strTimeZone + '\r');
		out.write("Realtime=1\r");
        out.write("Encrypt=0\r\r");
        out.write("ServerVer=2\r");
		out.write("ok");
		out.flush();
	}

	/**
	 * Chosen when only the operation stamp is 0, and writes the same lines as the
	 * transaction-stamp block.
	 */
	private void SendOptionsForOPStampToDevice(String strTransactionStamp,
			String strOpStamp, String strPhotoStamp, String strTimeZone,
			PrintWriter out) throws Exception {

		out.write("Stamp=" + strTransactionStamp + '\r');
		out.write("ATTLOGStamp=" + strTransactionStamp + '\r');
		out.write("OpStamp=" + strOpStamp + '\r');
		out.write("OPERLOGStamp=" + strOpStamp + '\r');
		out.write("AttPhotoStamp=" + strPhotoStamp + '\r');
		out.write("PhotoStamp=" + strPhotoStamp + '\r');
		out.write("ErrorDelay=60\r");
		out.write("Delay=30\r");
		out.write("TransTimes=18:20;18:30\r");
		out.write("TransInterval=1\r");
		out.write("TimeOut=60\r");
		out.write("TimeZone=" + strTimeZone + '\r');
		out.write("Realtime=1\r");
        out.write("Encrypt=0\r\r");
        out.write("ServerVer=2\r");

		out.write("ok");
		out.flush();
	}

	/**
	 * Chosen when neither stamp is 0; it leaves out the PhotoStamp and ServerVer lines that the
	 * other reduced blocks send.
	 */
	private void SendOptionsForOthersToDevice(String strTransactionStamp,
			String strOpStamp, String strPhotoStamp, String strTimeZone,
			PrintWriter out) throws Exception {

		out.write("Stamp=" + strTransactionStamp + '\r');
		out.write("ATTLOGStamp=" + strTransactionStamp + '\r');
		out.write("OpStamp=" + strOpStamp + '\r');
		out.write("OPERLOGStamp=" + strOpStamp + '\r');
		out.write("AttPhotoStamp=" + strPhotoStamp + '\r');
		out.write("ErrorDelay=60\r");
		out.write("Delay=30\r");
		out.write("TransTimes=18:20;18:30\r");
		out.write("TransInterval=1\r");
		out.write("TimeOut=60\r");
		out.write("TimeZone=" + strTimeZone + '\r');
		out.write("Realtime=1\r");
        out.write("Encrypt=0\r\r");

		out.write("ok");
		out.flush();
	}

	/**
	 * The strData and strTextFileName arguments serve only as starting values, and the result is
	 * always true. The reply is OK after the file and stamp are stored; it is Error Occured when
	 * the data was rejected or no Device was found.
	 */
	private boolean ProcessDevicePostRequest(String strSerialNumber,
			String strData, String strTextFileName, EsslErrorObj oErrorObj)
			throws Exception {
		boolean bValid = true;
		PrintWriter out = GetResponse().getWriter();
		BufferedWriter oBufferedWriter = null;
		File oFile = null;
		try {
			String strTransactionStamp = "";
			String strOpStamp = "";
			String strPhotoStamp = "";
			// The trim runs before the null test below, so that test never sees null and an absent
			// table raises an exception instead.
			String strTable = GetRequest().getParameter("table").trim();
			String strCharSet = EPushServerConstants.CON_FILE_ENCODING_UTF8;
			if (strTable != null
					&& (strTable.contains("Photo") || strTable
							.contains("ATTPHOTO"))) {
				if (GetRequest().getParameter("Stamp") != null) {
					strPhotoStamp = GetRequest().getParameter("Stamp").trim();
				}
				// Photo uploads use a different charset constant from the other tables, and the
				// same strCharSet is handed to the file writer below, so the file is written with
				// the charset the body was read with.
				strCharSet = EPushServerConstants.CON_FILE_ENCODING_ISO88591;
				strData = FileUtility.GetStringFromInputStream(GetRequest()
						.getInputStream(), strCharSet);
				// Without a photo stamp there is no file name, so the data is refused as for other
				// tables
				boolean bValidStampData = !strPhotoStamp.equals("")
						&& EsslDataFormat.GetLong(strPhotoStamp) >= 0;
				if (!bValidStampData) {
					strData = "";
				}
			} else {
				// Stamp feeds the operation stamp for OPERLOG and BIODATA and the transaction
				// stamp for any other table; OpStamp can then overwrite either. With table
				// USERINFO, Stamp=7 and OpStamp=9, the transaction stamp is 7 and the operation
				// stamp is 9, and the later checks prefer 9.
				if (GetRequest().getParameter("Stamp") != null) {
					if (strTable.equalsIgnoreCase("OPERLOG")) {
						strOpStamp = GetRequest().getParameter("Stamp").trim();
					} else if (strTable.equalsIgnoreCase("BIODATA")) { // BIOData (user biometric data)
						strOpStamp = GetRequest().getParameter("Stamp").trim();
					} else {
						strTransactionStamp = GetRequest()
								.getParameter("Stamp").trim();
					}
				}
				if (GetRequest().getParameter("OpStamp") != null) {
					if (strTable.equalsIgnoreCase("ATTLOG")) {
						strTransactionStamp = GetRequest()
								.getParameter("Stamp").trim();
					} else {
						strOpStamp = GetRequest().getParameter("OpStamp")
								.trim();
					}
				}
				strCharSet = EPushServerConstants.CON_FILE_ENCODING_UTF8;

				// Non-photo bodies are read with CopyFromInputStream01 and then checked line by
				// line; when the check fails the body is discarded and the device gets Error
				// Occured.
				strData = FileUtility.CopyFromInputStream01(GetRequest()
						.getInputStream(), strCharSet);
				boolean bValidStampData = IsValidStampData(strData,
						strTransactionStamp, strOpStamp);
				if (!bValidStampData) {
					strData = "";
				}
			}
			Device oDevice = GetDeviceBySerialNumber(strSerialNumber);

			// The data can only be non-empty when one of the three stamps passed its check, so one
			// branch below always sets the file name. The branch order is operation, then
			// transaction, then photo stamp, each with its own file type.
			if (!strData.equals("") && oDevice != null) {

				if (strOpStamp != null && !strOpStamp.equals("")
						&& EsslDataFormat.GetLong(strOpStamp) >= 0) {
					strTextFileName = GetFileName(
							EsslApplicationConfiguration.GetFileDirectory(),
							EsslApplicationConfiguration.GetFileType01(), "txt",
							strOpStamp, oDevice);
				} else if (strTransactionStamp != null
						&& !strTransactionStamp.equals("")
						&& EsslDataFormat.GetLong(strTransactionStamp) >= 0) {
					strTextFileName = GetFileName(
							EsslApplicationConfiguration.GetFileDirectory(),
							EsslApplicationConfiguration.GetFileType02(), "txt",
							strTransactionStamp, oDevice);
				} else if (strPhotoStamp != null && !strPhotoStamp.equals("")
						&& EsslDataFormat.GetLong(strPhotoStamp) >= 0) {
					strTextFileName = GetFileName(
							EsslApplicationConfiguration.GetFileDirectory(),
							EsslApplicationConfiguration.GetFileType03(), "txt",
							strPhotoStamp, oDevice);
				}
				// Append a numeric suffix until the file name is free
				if (FileUtility.Exists(strTextFileName, false)) {
					String strFirstFileName = strTextFileName;
					int i = 0;
					do {
						strTextFileName = strFirstFileName.replace(".txt",
								"_" + i + ".txt");
						if (!FileUtility.Exists(strTextFileName, false)) {
							break;
						}
						i++;
					} while (true);
				}
				// CreateFile is passed the free name found above, so existing files are not
				// overwritten.
				oFile = FileUtility.CreateFile(strTextFileName, false);
				oBufferedWriter = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(oFile), strCharSet));
				oBufferedWriter.write(strData);
				oBufferedWriter.flush();

				// The stamp is stored only after the file has been written and flushed; an
				// exception before this point skips the stamp update and the OK reply. The branch
				// order matches the one used for the file name.
				if (strOpStamp != null && !strOpStamp.equals("")
						&& EsslDataFormat.GetLong(strOpStamp) >= 0) {
					UpdateDeviceOpStampBySerialNumber(strSerialNumber,
							strOpStamp);
				} else if (strTransactionStamp != null
						&& !strTransactionStamp.equals("")
						&& EsslDataFormat.GetLong(strTransactionStamp) >= 0) {
					UpdateDeviceTransactionStampBySerialNumber(strSerialNumber,
							strTransactionStamp);
				} else if (strPhotoStamp != null && !strPhotoStamp.equals("")
						&& EsslDataFormat.GetLong(strPhotoStamp) >= 0) {
					UpdateDevicePhotoStampBySerialNumber(strSerialNumber,
							strPhotoStamp);
				}
				UpdateDeviceLastLogDate(strSerialNumber);
				// The configured sleep delays the OK reply on every successful upload and holds
				// the request thread for that time.
				Thread
						.sleep(EsslDataFormat
								.GetLong(EsslApplicationConfiguration
										.GetResponseSleepTime()));
				if (out != null) {
					out.write("OK\r");
					out.flush();
					out.close();
				}
			} else if (out != null) {
				out.write("Error Occured\r");
				out.flush();
				out.close();
			}
		} finally {
			// The file writer is closed on every path; a failure while closing is rethrown and
			// reaches the handler in ProcessRequest.
			try {
				if (oBufferedWriter != null) {
					oBufferedWriter.flush();
					oBufferedWriter.close();
				}
			} catch (Exception oOuterException) {
				throw oOuterException;
			}
		}
		return bValid;
	}

	/**
	 * The operation stamp takes priority; when neither stamp is a valid value the data is
	 * rejected.
	 */
	private boolean IsValidStampData(String strData,
			String strTransactionStamp, String strOpStamp) {
		boolean bValid = false;
		if (strOpStamp != null && !strOpStamp.equals("")
				&& EsslDataFormat.GetLong(strOpStamp) >= 0) {
			bValid = IsValidOPStampData(strData, strOpStamp);
		} else if (strTransactionStamp != null
				&& !strTransactionStamp.equals("")
				&& EsslDataFormat.GetLong(strTransactionStamp) >= 0) {
			bValid = IsValidTransactionStampData(strData, strTransactionStamp);
		}
		return bValid;
	}

	/**
	 * Returns true only when the stamp is valid and the lines are consistent. An empty body is
	 * rejected, and a single line is accepted without a field check.
	 */
	private boolean IsValidTransactionStampData(String strData,
			String strTransactionStamp) {
		boolean bValid = false;
		if (strTransactionStamp != null && !strTransactionStamp.equals("")
				&& EsslDataFormat.GetLong(strTransactionStamp) >= 0) {
			if (strData != null && !strData.equals("")) {
				// StringTokenizer treats CR and LF each as a separator and drops empty tokens, so
				// blank lines and the CRLF pairs made here all vanish and every token is one
				// non-empty line.
				strData = strData.replaceAll("\n", "\r\n");
				StringTokenizer arrLogData = new StringTokenizer(strData,
						"\r\n");
				if (arrLogData.countTokens() == 0) {
					bValid = false;
					
				} else if (arrLogData.countTokens() == 1) {
					bValid = true;
					
				} else if (arrLogData.countTokens() > 1) {
					// Every line must have the same number of tab-separated fields
					String[] arrField;
					int nTokenLength = 0, nRTokenLength = 0;
					while (arrLogData.hasMoreTokens()) {
						String strNextToken = arrLogData.nextElement()
								.toString();
						if (strNextToken != null) {
							strNextToken = strNextToken.replaceAll("\t", "\t")
									.trim();
						} else {
							strNextToken = "";
						}
						// Trimming first drops leading and trailing tabs, and split with limit 0
						// drops trailing empty fields. For example, "101\tA\tB" gives 3 fields,
						// and a following line with 2 fields makes the result false.
						Pattern oPattern1 = Pattern.compile("\t");
						arrField = oPattern1.split(strNextToken, 0);
						if (arrField != null && arrField.length > 0) {
							nRTokenLength = arrField.length;
							if (nTokenLength == 0) {
								nTokenLength = nRTokenLength;
							} else if (nTokenLength > 0
									&& nTokenLength != nRTokenLength) {
								bValid = false;
								break;
							}
						}
						// Reached after each line whose field count matches the first line's, so a
						// true result means every line had that count.
						bValid = true;
					}

				}
			}
		}
		return bValid;
	}

	/**
	 * Each line is checked only against the minimum field count for the record tags found in its
	 * first field. Lines with no known tag pass, and any line that falls short stops the loop with
	 * false.
	 */
	private boolean IsValidOPStampData(String strData, String strOpStamp) {
		boolean bValid = false;
		if (strOpStamp != null && !strOpStamp.equals("")
				&& EsslDataFormat.GetLong(strOpStamp) >= 0) {
			if (strData != null && !strData.equals("")) {
				strData = strData.replaceAll("\n", "\r\n");
				StringTokenizer arrLogData = new StringTokenizer(strData,
						"\r\n");
				if (arrLogData.countTokens() == 0) {
					bValid = false;
				} else if (arrLogData.countTokens() > 0) {
					String[] arrField;
					int nTokenLength = 0, nRTokenLength = 0;

					// Minimums count every tab-separated field, the tag field included; for
					// example, a line "USER PIN=1\tName=A\tPri=0" has 3 fields, below the 6
					// needed, so the whole body is rejected.
					int nOPLOG_Data_Min_Length = 3;
					int nUSERPIN_Data_Min_Length = 6;
					int nUSERPIC_Data_Min_Length = 2;
					int nFPPIN_Data_Min_Length = 4;
					int nFACEPIN_Data_Min_Length = 4;
					int nBIOPIN_Data_Min_Length = 9;
					int nOPLOG_09_Data_Min_Length = 1;
					int nOPLOG_13_Data_Min_Length = 1;

					while (arrLogData.hasMoreTokens()) {
						String strNextToken = arrLogData.nextElement()
								.toString();
						if (strNextToken != null) {
							strNextToken = strNextToken.replaceAll("\t", "\t")
									.trim();
						} else {
							strNextToken = "";
						}
						Pattern oPattern1 = Pattern.compile("\t");
						arrField = oPattern1.split(strNextToken, 0);
						if (arrField != null && arrField.length > 0) {

							nRTokenLength = arrField.length;
							if (nTokenLength == 0) {
								nTokenLength = nRTokenLength;
							}

							// The tag tests use contains on this upper-cased first field, so one
							// line can match several tags; "OPLOG 13" meets both the OPLOG and the
							// OPLOG 13 checks.
							String strOperation = arrField[0].toString().toUpperCase().trim();

							// Each record type needs a minimum number of fields
							if (strOperation.contains("OPLOG")) {
								if (arrField.length < nOPLOG_Data_Min_Length) {
									bValid = false;
									break;
								}
							}
							if (strOperation.contains("USER PIN")) {
								if (arrField.length < nUSERPIN_Data_Min_Length) {
									bValid = false;
									break;
								}
							}
							if (strOperation.contains("USERPIC PIN")) {
								if (arrField.length < nUSERPIC_Data_Min_Length) {
									bValid = false;
									break;
								}
							}
							if (strOperation.contains("FP PIN")) {
								if (arrField.length < nFPPIN_Data_Min_Length) {
									bValid = false;
									break;
								}
							}
							if (strOperation.contains("FACE PIN")) { 
								if (arrField.length < nFACEPIN_Data_Min_Length) {
									bValid = false;
									break;
								}
							}
							if (strOperation.contains("BIODATA PIN")) {
								if (arrField.length < nBIOPIN_Data_Min_Length) {
									bValid = false;
									break;
								}
							}
							if (strOperation.contains("OPLOG 9")) { 
								if (arrField.length < nOPLOG_09_Data_Min_Length) {
									bValid = false;
									break;
								}
							}
							if (strOperation.contains("OPLOG 13")) {
								if (arrField.length < nOPLOG_13_Data_Min_Length) {
									bValid = false;
									break;
								}
							}
							// Set after each line that passes, so the result is true only when no
							// line broke out of the loop.
							bValid = true;
						}
					}
				}
			}
		}
		return bValid;
	}

}
