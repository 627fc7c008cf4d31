package beltaBex.Utilities;

import beltaBex.EsslObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.StringBuilderWriter;

public class FileUtility extends EsslObject {
	// #region Methods

	/**
	 * This Function returns true if a file or directory exists.
	 * 
	 * @param strFilename
	 *            : String indicating the file or directory name.
	 * @param bIsCaseSensitive
	 *            : Boolean indicating the case sensitivity of the file.
	 * @return Boolean : Returns true if file or directory exists.
	 */
	public static boolean Exists(String strFilename, boolean bIsCaseSensitive) {
		// bIsCaseSensitive is ignored, and case handling follows the file system.
		boolean bValid = true;

		File oFile = new File(strFilename);

		if ((oFile != null) && (oFile.exists() == false)) {
			bValid = false;
		}

		return bValid;
	}

	/**
	 * This Function deletes a directory.
	 * 
	 * @param oFile
	 *            : File Object indicating the directory that needs to be
	 *            deleted.
	 * @return Boolean : Returns true if directory deleted successfully.
	 */
	public static boolean DeleteDirectory(File oFile) {
		return DeleteFile(oFile);
	}

	/**
	 * This Function deletes a file.
	 * 
	 * @param oFile
	 *            : File Object indicating the file that needs to be deleted.
	 * @return Boolean : Returns true if file deleted successfully.
	 */
	public static boolean DeleteFile(File oFile) {
		return oFile.delete();
	}

	/**
	 * This Function moves a file to the given folder name.
	 * 
	 * @param strFolderName
	 *            : String indicating the Folder Name.
	 * @param oFile
	 *            : File Object indicating the file that needs to be moved.
	 * @return Boolean : Returns true if file moved successfully.
	 */
	public static boolean MoveFile(String strFolderName, File oFile) {
		String strFileName = strFolderName + File.separator + oFile.getName();

		// Any existing target is deleted first, because renameTo may refuse to overwrite an
		// existing file.
		if (Exists(strFileName, false)) {
			FileUtility.DeleteFile(new File(strFileName));

		}

		// renameTo can fail across file systems, and in that case the target is already gone.
		return oFile.renameTo(new File(strFileName));
	}

	/**
	 * This Function reads the contents of stream and returns a string.
	 * 
	 * @param oStream
	 *            : InputStream instance
	 * @return String: string containing stream content
	 * @throws Exception
	 */
	public static String CopyFromInputStream(InputStream oStream)
			throws Exception {
		return (CopyFromInputStream(oStream, "UTF-8"));
	}

	public static String CopyFromInputStream(InputStream oStream,
			String strEncoding) throws Exception {
		// The stream is not closed here, so the caller still owns it.
		return IOUtils.toString(oStream, strEncoding);
	}

	public static String CopyFromInputStream01(InputStream oStream,
			String strEncoding) throws Exception {
		StringBuilderWriter sw = new StringBuilderWriter();

		InputStreamReader in = new InputStreamReader(oStream,
				Charsets.toCharset(strEncoding));

		long count = 0;

		int nBytesRead = 1024;
		char[] buffer = new char[1024];

		boolean bFlag = false;

		while (-1 != (nBytesRead = in.read(buffer))) {
			sw.write(buffer, 0, nBytesRead);
			count += nBytesRead;
		}

		return sw.toString();
	}

	/**
	 * This Function returns true if a directory exists.
	 * 
	 * @param strDirectoryName
	 *            String indicating the directory name
	 * @param bIsCaseSensitive
	 *            : Boolean indicating the case sensitivity of the directory
	 * @return Boolean : Returns true if directory exists.
	 */
	public static boolean DirectoryExists(String strDirectoryName,
			boolean bIsCaseSensitive) {
		return Exists(strDirectoryName, bIsCaseSensitive);
	}

	/**
	 * This Function creates a directory.
	 * 
	 * @param strDirectoryName
	 *            String indicating the directory name
	 * @param bIsCaseSensitive
	 *            : Boolean indicating the case sensitivity of the directory
	 */
	public static void CreateDirectory(String strDirectoryName,
			boolean bIsCaseSensitive) {

		File oFile = new File(strDirectoryName);

		if (!oFile.exists()) {
			// mkdir creates only the last path element, so this fails quietly when a parent
			// directory is missing.
			oFile.mkdir();
		}
	}

	/**
	 * This function creates a file.
	 */
	public static File CreateFile(String strFilename, boolean bIsCaseSensitive) {
		boolean bValid = true;
		FileOutputStream outputFile;
		File oFile = null;

		// An IOException is only printed, and the returned File may then not exist on disk.
		if (!Exists(strFilename, bIsCaseSensitive)) {
			outputFile = null;

			try {
				oFile = new File(strFilename);
				oFile.createNewFile();

			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			oFile = new File(strFilename);
		}

		return oFile;
	}

	public static byte[] GetBytes(InputStream oInputStream) throws IOException {
		int size = 1024;
		byte[] buf;

		// For an in-memory stream, available() returns the remaining length, so one read fills the
		// buffer completely.
		if (oInputStream instanceof ByteArrayInputStream) {
			size = oInputStream.available();
			buf = new byte[size];
			oInputStream.read(buf, 0, size);
		} else {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			buf = new byte[size];
			int len;
			while ((len = oInputStream.read(buf, 0, size)) != -1)
				bos.write(buf, 0, len);
			buf = bos.toByteArray();
		}
		return buf;
	}

	public static String GetStringFromInputStream(InputStream oInputStream)
			throws Exception {
		return GetStringFromInputStream(oInputStream, "UTF-8");
	}

	public static String GetStringFromInputStream(InputStream oInputStream,
			String strCharsetName) throws Exception {
		InputStreamReader reader = null;
		BufferedReader in = null;
		int c;
		StringBuilder oBuffer = new StringBuilder();

		try {
			reader = new InputStreamReader(oInputStream, strCharsetName);
			in = new BufferedReader(reader);

			// This reads from the unbuffered reader, so the BufferedReader serves only to close
			// the stream.
			while ((c = reader.read()) >= 0) {
				oBuffer.append((char) c);
			}

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
					throw ex;
				}
			}
		}

		return oBuffer.toString();
	}

	// #endregion
}
