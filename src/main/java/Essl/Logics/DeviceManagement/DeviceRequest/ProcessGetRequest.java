/*
 * Answers a device poll in one of two modes. With a serial number, it refreshes the device's ping
 * time and sends its queued commands one per line, ending with "OK". Without one, it treats the
 * request as a report of command results and stores a status for each reported command id. Both
 * modes set the response header first. Exceptions are logged rather than passed to the caller.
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

import java.io.PrintWriter;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessGetRequest extends ProcessDeviceRequest{

	public ProcessGetRequest(EsslDBConnection oEsslDBConnection, HttpServletRequest oRequest,
			HttpServletResponse oResponse, ServletContext oServletContext, Queue<Device> oDeviceLinkedList,
			Queue<DeviceCommand> oDeviceCommandLinkedList) {
		super(oEsslDBConnection, oRequest, oResponse, oServletContext, oDeviceLinkedList, oDeviceCommandLinkedList);
	}

	/**
	 * Process Request
	 * 
	 */
	
	@Override 
	public void ProcessRequest()
	{
		String strSerialNumber = GetRequest().getParameter("SN");
		try
		{
			if(GetRequest() == null || GetResponse() == null)
				return;
				
			SetResponseHeader();
			EsslErrorObj objError = new EsslErrorObj();
			// The SN parameter alone chooses the mode: missing or empty means a result report.
			if (strSerialNumber == null || strSerialNumber.equals(""))
				UpdateDeviceCommandsStatus(objError);
			else
				UploadDeviceCommands(strSerialNumber, objError);
		}
		catch (Exception oException)
		{
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceRequest.ProcessGetRequest>>ProcessDeviceRequest>>oException>>" + GetRequest().getRequestURI(), oException);		
		}
		}

	/**
	 * Function to Update DeviceCommands LastPing and Devices Command For SerialNumber
	 * 
	 * @param strSerialNumber Device SerialNumber
	 * @param objError Error Object
	 * @return  bValid Update Success/Failure
	 * @throws Exception DB Exception
	 */

	private boolean UploadDeviceCommands(String strSerialNumber, EsslErrorObj objError) throws Exception
	{
		boolean bValid = false;
		String strTable = GetRequest().getParameter("table");
		
		PrintWriter out = GetResponse().getWriter();
		
		if(strTable != null &&  strTable.contains("Photo")){

				 String s = "aaa";
		}
		// Commands are delivered only when the ping update succeeds; otherwise the device is
		// redirected.
		bValid = UpdateDeviceLastPing(strSerialNumber);
		if(bValid)
		{
			DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
			ArrayList arrDeviceCommands = new ArrayList();
			String strLastPing = oDateFormat.format(new Date(new java.util.Date().getTime()));
			UpdateDeviceLastPingBySerialNumber(strSerialNumber, strLastPing);
			// Fills arrDeviceCommands with the commands queued for this serial number.
			GetServiceManagement().GetDeviceCommandsBySerialNumber(strSerialNumber, arrDeviceCommands, objError);
			Iterator<DeviceCommand> oIterator	 =	arrDeviceCommands.iterator();
			int nDeviceCommandLength = 0;
			while (oIterator.hasNext())
			{
				DeviceCommand oDeviceCommand = oIterator.next();
				String strDeviceCommand = oDeviceCommand.GetDeviceCommand();
				nDeviceCommandLength += strDeviceCommand.length();
				// The running total includes the current command before it is sent. The command
				// that reaches or passes the limit is withheld and ends the batch. With a limit of
				// 100 and commands of 40, 50 and 20 characters, the first two are sent, the total
				// of 110 stops the third, and it waits for a later poll. Lengths are measured
				// before the UniqueId substitution.
				if(nDeviceCommandLength >= EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetDeviceCommandSize()))
					break;
				try
				{

				SetDeviceCommands(oDeviceCommand);
				// replaceAll swaps every "UniqueId" for the command's id, so "C:UniqueId:X" with
				// id 17 becomes "C:17:X".
				strDeviceCommand = strDeviceCommand.replaceAll("UniqueId", oDeviceCommand.GetDeviceCommandId()+"");
				
				oDeviceCommand.SetDeviceCommand(strDeviceCommand);
				// The rewritten text is stored back on the command as well as sent.
				if(strDeviceCommand.contains("DEVICEERROR"))
				{
					strDeviceCommand = strDeviceCommand.replace("DEVICEERROR", "INFO");
					oDeviceCommand.SetDeviceCommand(strDeviceCommand);
				}

				if(out != null){
    		    // println adds its own line end, so each command is followed by an empty line.
    		    out.println(strDeviceCommand + '\n');
				}
				}
				catch(Exception oException)
				{
					throw oException;
					
				}
			}
			if(out != null){
			// "OK" marks the end of the command list, including when no commands were sent.
			out.println("OK" + '\n');
			out.flush();
			out.close();}
			bValid =true;
		}
		else
			GetResponse().sendRedirect("aaaaaaaaaaa.aspx");
		
		return bValid;
	}

	/**
	 * Function to update the DeviceCommand Status
	 * 
	 * @param objError Error Object
	 * @return bValid Update Success/Failure
	 * @throws Exception DB Exception
	 */

	private boolean UpdateDeviceCommandsStatus(EsslErrorObj objError) throws Exception
	{
		boolean bValid = false;
		
		PrintWriter out = GetResponse().getWriter();
		
		DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
		//GETTING THE REQUEST PARAMETERS FROM CLOCK
		String arrStrCommandId[] = GetRequest().getParameterValues("ID");
		String arrStrReturn[] = GetRequest().getParameterValues("Return");
		
		String arrStrCMD[] = GetRequest().getParameterValues("CMD");
		// ID and Return are paired by index and must be non-empty and of equal length. Otherwise
		// no status is updated, but "OK" is still sent.
		if(arrStrCommandId != null && arrStrReturn != null && arrStrCommandId.length > 0 && arrStrReturn.length > 0 && (arrStrCommandId.length == arrStrReturn.length))
		{
			for(int nIndex = 0; nIndex < arrStrCommandId.length; nIndex++)
			{
				long lCommandId = EsslDataFormat.GetLong(arrStrCommandId[nIndex]);
				int status = EsslDataFormat.GetInteger(arrStrReturn[nIndex]);
				// Return 0 means SUCCESS, and any other value means PENDING, so a failed command
				// is recorded as still pending.
				String strStatus = (status == 0) ? "SUCCESS" : "PENDING";
				String strExecutionDate = oDateFormat.format(new Date(new java.util.Date().getTime()));
				// Each result is recorded through the service layer with the current time and then
				// passed to UpdateDeviceCommandById under the same id.
				GetServiceManagement().UpdateDeviceCommandStatus(lCommandId, strStatus, strExecutionDate, objError);
				UpdateDeviceCommandById(lCommandId, strStatus);
			}
			bValid = true;
		}
		if(out != null){
		out.println("OK" + '\n');
		out.flush();
		out.close();}
		
		return bValid;
	}
}
