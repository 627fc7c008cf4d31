/*
 * Stores a device's posted upload as a new text file named from the device's photo stamp, then
 * records that stamp and the last log date for the device. ProcessRequest reads the SN parameter,
 * refreshes the device's last ping and passes POST requests to ProcessDevicePostRequest. That
 * method replies "OK" after writing the file, or "Error Occured" when the body is empty, the stamp
 * is missing or negative, or no device matches the serial number. Exceptions from either step are
 * logged and answered with a redirect.
 */
package Essl.Logics.DeviceManagement.DeviceRequest;

import Essl.EPushServerConstants;
import Essl.EsslApplicationConfiguration;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.DeviceCommand;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.FileUtility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Queue;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessFData  extends ProcessDeviceRequest{


    public ProcessFData(EsslDBConnection oEsslDBConnection, HttpServletRequest oRequest,
            HttpServletResponse oResponse, ServletContext oServletContext, Queue<Device> oDeviceLinkedList,
            Queue<DeviceCommand> oDeviceCommandLinkedList) {
		super(oEsslDBConnection, oRequest, oResponse, oServletContext, oDeviceLinkedList, oDeviceCommandLinkedList);
	}

    /**
     * Process Request
     * 
     */
	
	@Override public void ProcessRequest() 
	{
		EsslErrorObj oErrorObj = new EsslErrorObj();
		String strSerialNumber = GetRequest().getParameter("SN");
		// A missing or empty SN gets no reply written at all. The value is trimmed only after this
		// check, so an all-blank SN passes and becomes empty.
		if (strSerialNumber != null && !strSerialNumber.equals("")) 
		{
		     strSerialNumber = strSerialNumber.trim();
			try
			{
				String strTextFileName = "";
				String strData = "";
				// A false result from the ping update sends a redirect.
				if(!UpdateDeviceLastPing(strSerialNumber))
				{
					GetResponse().sendRedirect("aaaaaaaaaaa.aspx");
				}
	            // Other HTTP methods get no body written.
	            if (GetRequest().getMethod().equalsIgnoreCase("POST"))
	            	ProcessDevicePostRequest(strSerialNumber, strData, strTextFileName, oErrorObj);
			}
			catch (Exception oOuterException)
			{
				EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceRequest.ProcessFData>>ProcessRequest>>oException>>" + GetRequest().getRequestURI(), oOuterException);		
				try {GetResponse().sendRedirect("aaaaaaaaaaa.aspx");}catch(Exception oException) {};
			}
		}
	}
	
	 /**
     * Function Handle post Request for Device
     * 
     * @param strSerialNumber Device SerialNumber
     * @param strData Posted data
     * @param strTextFileName FileName
     * @param oErrorObj Error Object
     * @return bValid Success/Failure
     * @throws Exception DB Exception
     */
    
	private boolean ProcessDevicePostRequest(String strSerialNumber, String strData, String strTextFileName, EsslErrorObj oErrorObj) throws Exception
	{
		boolean bValid = true;
		// The response writer is taken before the try, and each reply branch closes it after
		// writing.
		PrintWriter out = GetResponse().getWriter();
	    BufferedWriter oBufferedWriter = null;
		File oFile = null;
		
		try
		{
			 String strATTPHOTO = "";
			 String strPhotoStamp = "";
			 //Handle Post Request For Store Clock Details
	        if (GetRequest().getParameter("table") != null)
	        {
	        	
				strATTPHOTO = GetRequest().getParameter("table").trim();
			}
	        //Getting PhotoStamp
	        if (GetRequest().getParameter("PhotoStamp") != null)
	        {
	        	
	        	strPhotoStamp = GetRequest().getParameter("PhotoStamp").trim();
			}
	        String strCharSet = EPushServerConstants.CON_FILE_ENCODING_ISO88591;
        	// The body is decoded with this charset, and the same charset is used to write the
        	// file, so the text is re-encoded the way it was read.
        	strData = FileUtility.GetStringFromInputStream(GetRequest().getInputStream(), strCharSet);
	        // Without a photo stamp there is no file name, so the data is refused as for other tables
	        boolean bValidStampData = !strPhotoStamp.equals("") && EsslDataFormat.GetLong(strPhotoStamp) >= 0L;
	        // For example, PhotoStamp "-5" fails the check, so the data is cleared and the device
	        // gets "Error Occured".
	        if(bValidStampData==false)
			{
				strData = "";
			}
	        Device oDevice = GetDeviceBySerialNumber(strSerialNumber);
	        if(!strData.equals("") && oDevice != null)
	        {
	        	// A non-empty strData already implies a valid stamp, so this test always passes
	        	// here.
	        	if(strPhotoStamp != null && !strPhotoStamp.equals("") && EsslDataFormat.GetLong(strPhotoStamp) >= 0L)
					strTextFileName = GetFileName(EsslApplicationConfiguration.GetFileDirectory(), EsslApplicationConfiguration.GetFileType03(), "txt", strPhotoStamp, oDevice);	    	
	        	// Pick a file name that does not exist yet
	        	if(FileUtility.Exists(strTextFileName, false))
	        	{
	        		// Tries "_0", then "_1", and so on before ".txt" until a free name turns up.
	        		// If "X.txt" and "X_0.txt" exist, the file becomes "X_1.txt". replace changes
	        		// every ".txt" in the path, not only the last one.
	        		String strFirstFileName = strTextFileName;
	        		int i = 0;
	        		while(true)
	        		{
		        		strTextFileName = strFirstFileName.replace(".txt", "_" + i + ".txt");
		        		if(FileUtility.Exists(strTextFileName, false))
		        			i++;
		        		else
		        			break;
	        		}
	        	}
				oFile = FileUtility.CreateFile(strTextFileName, false);
                oBufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(oFile), strCharSet));
				oBufferedWriter.write(strData);
				oBufferedWriter.flush();
	    		// The stamp is saved only after the data has been written and flushed. A failed
	    		// write therefore leaves the stored stamp unchanged.
	    		if(strPhotoStamp != null && !strPhotoStamp.equals("") && EsslDataFormat.GetLong(strPhotoStamp) >= 0L)
	    			UpdateDevicePhotoStampBySerialNumber(strSerialNumber, strPhotoStamp);	
	    		UpdateDeviceLastLogDate(strSerialNumber);
	    		// Waits for the configured response sleep time, parsed as milliseconds, before
	    		// answering the device.
	    		Thread.sleep(EsslDataFormat.GetLong(EsslApplicationConfiguration.GetResponseSleepTime()));
	    		if(out != null)	{
	        		out.write("OK" + '\r');
	        		out.flush();
	        		out.close();}
	        }
	        else if(out != null){
	    		out.write("Error Occured" + '\r');
	    		out.flush();
	    		out.close();}
		}
		catch(Exception oOuterException)
		{
			// Rethrown so that ProcessRequest logs it and redirects; the finally block still
			// closes the file writer.
			throw oOuterException;
		}
		finally
		{
			try
			{
				if(oBufferedWriter != null)
			    {
			        oBufferedWriter.flush();
			        oBufferedWriter.close();
			    }
			}
			catch(Exception oOuterException)
			{
				throw oOuterException;
			}
		}
		// Only ever true when reached, because failures leave this method as exceptions.
		return bValid;
	}
}
