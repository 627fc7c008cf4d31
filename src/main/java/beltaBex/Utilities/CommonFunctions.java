package beltaBex.Utilities;

import beltaBex.EsslDataFormat;
import beltaBex.EsslObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonFunctions extends EsslObject {
	// #region Constructors and Destructor
	public CommonFunctions() {

	}

	// #endregion

	// #region Methods
	/**
	 * This Function returns a Stack Trace to the caller.
	 * 
	 * @param oException
	 *            e : Exception that needs to be handled
	 * @return StringorString : String indicating Stack Trace
	 */
	public static String GetStackTrace(Exception oException) {
		String strStackTrace = "";

		ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
		// The PrintStream uses the platform charset while decoding below uses UTF-8, so non-ASCII
		// text in a trace may be altered.
		PrintStream oPrintStream = new PrintStream(oByteArrayOutputStream);
		oException.printStackTrace(oPrintStream);

		try {
			strStackTrace = oByteArrayOutputStream.toString("UTF8");
		} catch (UnsupportedEncodingException e) {

		}

		oPrintStream.close();

		try {
			oByteArrayOutputStream.close();
		} catch (IOException e) {

		}

		return strStackTrace.trim();
	}

	/**
	 * This function removes the blanks preceding a string.
	 * 
	 * @param strInString
	 *            String whose leading blanks are to be removed
	 * @return String : String starting at its first non-blank character
	 */
	public static String RemoveStringPrecedingBlanks(String strInString) {

		String strOutString = "";

		// Only the space character is skipped; an all-space or empty input gives "".
		for (int i = 0; i < strInString.length(); i++) {
			if (!strInString.substring(i, i + 1).equals(" ")) {
				strOutString = strInString.substring(i, strInString.length());
				break;
			}
		}

		return strOutString;
	}

	/**
	 * This function checks wheather a given email address is valid or not.
	 * 
	 * @param strEmailAddress
	 *            String Indicating Email Address that needs to be checked for
	 *            its validity
	 * @return Boolean : Return true if valid else false
	 */
	public static boolean IsValidEMailAddress(String strEmailAddress) {

		Pattern oPattern = Pattern
				.compile("^([\\w-]+\\.)*?[\\w-]+@[\\w-]+\\.([\\w-]+\\.)*?[\\w]+$");
		Matcher oMatcher = oPattern.matcher(strEmailAddress);
		return oMatcher.matches();

	}

	/**
	 * This function checks wheather a given IP Address address is valid or not.
	 * 
	 * @param strIPAddress
	 *            String Indicating IP Address that needs to be checked for its
	 *            validity
	 * @return Boolean : Return true if valid else false
	 */
	public static boolean IsValidIPAddress(String strIPAddress) {

		Pattern oPattern = Pattern
				.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|25[0-5]|2[0-4]\\d)$");
		Matcher oMatcher = oPattern.matcher(strIPAddress);
		return oMatcher.matches();

	}

	/**
	 * This function is used as Dummy callback for the Image Object for the
	 * GetThumbnailImage Method
	 * 
	 * @return Boolean : Return false always
	 */
	public static boolean ThumbnailCallback() {
		return false;
	}

	/**
	 * Splits a trailing run of digits from its prefix: with digits parsed one by one, "EMP012"
	 * gives "EMP" and "012".
	 */
	public static void BreakStringIntoStringandNumber(String strOriginalCode,
			StringBuilder strStringCode, StringBuilder strNumericCode) {
		int OriginalCodeIndex = strOriginalCode.length();
		strStringCode.setLength(0);
		strNumericCode.setLength(0);

		// Digits are read from the end backwards; the substring at index 0 throws and ends the
		// loop, so the catch block always returns.
		while (OriginalCodeIndex >= 0) {
			try {
				strNumericCode.append(EsslDataFormat.GetInteger(strOriginalCode
						.substring(OriginalCodeIndex - 1, OriginalCodeIndex)));

				OriginalCodeIndex--;

			} catch (Exception oException) {

				if (!strNumericCode.toString().trim().equals("")) {
					strStringCode.append(strOriginalCode.substring(0,
							OriginalCodeIndex));
				} else {
					strStringCode.append(strOriginalCode);
				}

				if (strStringCode.toString().trim().equals("")) {
					strStringCode.append("");
				}

				if (strNumericCode.toString().trim().equals("")) {
					strNumericCode.append("");
				}

				// reverse() turns the caller's strNumericCode itself into reading order; the new
				// local builder is a copy that nothing reads.
				strNumericCode = new StringBuilder(strNumericCode
						.reverse().toString());

				return;
			}
		}

	}
	
	public static String AsciiBytesToString(byte[] arrBytes)		
	{		
		if(arrBytes == null || arrBytes.length == 0) {		
			return "";		
		}
		
		char[] result = new char[arrBytes.length];		
		
		for (int i = 0; i < arrBytes.length; i++) {		
			// Each byte is widened with its sign, so bytes above 0x7F turn into chars near 0xFFFF
			// rather than Latin-1.
			result[i] = (char)arrBytes[i];		
		}	
		
		return new String(result);		
	}		

	/**
	 * 比较两个版本号大小
	 * 
	 * @version1 < version2 return 负数
	 * @version1 > version2 return 正数
	 * @version1 = version2 return 0
	 */
	public static int CompareVersion(String version1, String version2) throws Exception {
		if (version1 == null || version2 == null) {
			throw new Exception("compareVersion error:illegal params.");
		}
		String[] versionArray1 = version1.split("\\.");
		String[] versionArray2 = version2.split("\\.");
		int idx = 0;
		int minLength = Math.min(versionArray1.length, versionArray2.length);
		int diff = 0;

		// Shorter segments count as smaller, which gives numeric order for segments without
		// leading zeros: "1.10" is greater than "1.9".
		while (idx < minLength && (diff = versionArray1[idx].length() - versionArray2[idx].length()) == 0
				&& (diff = versionArray1[idx].compareTo(versionArray2[idx])) == 0) {
			idx++;
		}
		// When the shared segments are equal, the longer version wins: "1.0.1" is greater than
		// "1.0".
		diff = (diff != 0) ? diff : versionArray1.length - versionArray2.length;
		return diff;
	}

	// #endregion
}
