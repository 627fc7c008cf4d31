package Essl.Logics.Data.Master;

import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;

import java.io.File;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * One device file written by ProcessDeviceRequest.GetFileName, read whole with its charset. The
 * device id, serial number and direction come from the file name; the flags record how far the
 * service layer got with the file.
 */
public class ProcessDeviceStampInfo extends MasterData {
	/**
	 * The name is type_stamp_deviceId_serial_direction_yyyy_MM_dd_HH_mm_ss_SSSSSSS.ext, where a
	 * name already taken gets "_0", "_1" ... inserted before the extension. The date holds
	 * underscores itself, so it is matched by its shape: the direction is the field just before
	 * it (it may be empty), and the serial is everything between the device id and the direction.
	 */
	private static final Pattern FILENAME_PATTERN = Pattern.compile(
			"^(.*?)_(\\d+)_(-?\\d+)_(.*)_([^_]*)_(\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d+)((?:_\\d+)*)\\.[^.]*$");

	private File m_oFile = null;
	private String m_strFileName = "";
	private String m_strFileCharset = "";
	private String m_strFileData = "";

	private int m_nDeviceId = -1;
	private String m_strDeviceSerialNumber = "";
	private String m_strDirection = "";

	private boolean m_bIsProcessStarted = false;
	private boolean m_bProcessed = false;

	private EsslErrorObj m_oError = new EsslErrorObj();

	/**
	 * A file that cannot be read leaves its error message set and has no data, so no log line is
	 * found in it.
	 */
	public ProcessDeviceStampInfo(File oFile, String strFileCharset) {
		m_oFile = oFile;
		m_strFileName = oFile.getName();
		m_strFileCharset = strFileCharset;

		try {
			// The serial may hold underscores. For example, "..._7_AB_CD_1_<date>.txt" gives
			// device id 7, serial "AB_CD" and direction "1".
			Matcher oMatcher = FILENAME_PATTERN.matcher(m_strFileName);
			// A name that does not match keeps device id -1 and an empty serial and direction; the
			// file is still read.
			if (oMatcher.matches()) {
				m_nDeviceId = EsslDataFormat.GetInteger(oMatcher.group(3));
				m_strDeviceSerialNumber = oMatcher.group(4);
				m_strDirection = oMatcher.group(5);
			}

			// The name fields are set before the read, so they survive an unknown charset name or
			// a read failure. In that case the data stays "".
			m_strFileData = FileUtils.readFileToString(oFile, strFileCharset);
		} catch (Exception oException) {
			m_oError.SetMessage(oException.toString());
			EsslLogger.WriteLog("Essl.Logics.Data.Master.ProcessDeviceStampInfo>>ProcessDeviceStampInfo>>[" + m_strFileName + "]>>", oException);
		}
	}

	public File GetFile() {
		return m_oFile;
	}

	public String GetFileName() {
		return m_strFileName;
	}

	public String GetFileCharset() {
		return m_strFileCharset;
	}

	/**
	 * The whole text of the file.
	 */
	public String GetFileData() {
		return m_strFileData;
	}

	/**
	 * A new tokenizer over the record lines on each call; line ends are \n or \r\n, and empty
	 * lines are skipped.
	 */
	public StringTokenizer GetLogData() {
		return new StringTokenizer(m_strFileData, "\r\n");
	}

	public void SetDeviceId(int nDeviceId) {
		m_nDeviceId = nDeviceId;
	}

	public int GetDeviceId() {
		return m_nDeviceId;
	}

	public String GetDeviceSerialNumber() {
		return m_strDeviceSerialNumber;
	}

	public String GetDirection() {
		return m_strDirection;
	}

	public void SetIsProcessStarted(boolean bIsProcessStarted) {
		m_bIsProcessStarted = bIsProcessStarted;
	}

	public boolean GetIsProcessStarted() {
		return m_bIsProcessStarted;
	}

	public void SetProcessed(boolean bProcessed) {
		m_bProcessed = bProcessed;
	}

	public boolean GetProcessed() {
		return m_bProcessed;
	}

	public EsslErrorObj GetError() {
		return m_oError;
	}
}
