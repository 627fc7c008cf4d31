/*
 * Handles the device command-result endpoint. It reads the serial number from the "SN" parameter
 * and records the device's last ping. A POST body is parsed one result line at a time, and each
 * command is marked SUCCESS or FAILURE through UpdateDeviceCommandById and then the service layer.
 * A GET request is just answered with "OK". When an INFO command succeeds, the rest of the same
 * body goes to the validity check, which sets the device's C6 digest and stores it. Exceptions are
 * logged and saved as device error messages with a timestamp.
 */
package Essl.Logics.DeviceManagement.DeviceRequest;

import Essl.EPushServerConstants;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.DeviceCommand;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.EsslDataFormat;
import beltaBex.EsslDataSecurity;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.FileUtility;

import java.io.PrintWriter;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Queue;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessDeviceCommand extends ProcessDeviceRequest
{
	public ProcessDeviceCommand(EsslDBConnection oEsslDBConnection, HttpServletRequest oRequest, HttpServletResponse oResponse, ServletContext oServletContext, Queue<Device> oDeviceLinkedList, Queue<DeviceCommand> oDeviceCommandLinkedList)
	{
		super(oEsslDBConnection, oRequest, oResponse, oServletContext, oDeviceLinkedList, oDeviceCommandLinkedList);
	}

	public void ProcessRequest()
	{
		String strSerialNumber = GetRequest().getParameter("SN");

		// A request without SN gets no response header and no body from this method.
		if(strSerialNumber != null)
		{		
			SetResponseHeader();

			String strData = "";
			EsslErrorObj oErrorObj = new EsslErrorObj();
			
			try
			{
				if(!UpdateDeviceLastPing(strSerialNumber))
				{
					GetResponse().sendRedirect("aaaaaaaaaaa.aspx");
				}

				if(GetRequest().getMethod().equalsIgnoreCase("POST"))
				{										
					// An empty strData is passed in; the called method reads the request body
					// itself and works on its own copy.
					UpdateDeviceCommandsStatus(strSerialNumber, strData, oErrorObj);
				}
				else
				{
					//Sending "OK" in GET Response
					PrintWriter out = GetResponse().getWriter();
					
					if(out != null)
					{
						out.println("OK\n");
						out.flush();
						out.close();
					}
				}
			}
			catch(Exception oException)
			{
				// The error record is stamped with the same full date format that is used for
				// command execution dates.
				DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
				String strCreateDate = oDateFormat.format(new Date(new java.util.Date().getTime()));

				EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceRequest.ProcessDeviceCommand>>" +
						"ProcessDeviceRequest>>Exception>>", oException);
				
				// The "from devicecmd:-" prefix marks which endpoint the stored error came from.
				GetServiceManagement().AddDeviceErrorMessage(strSerialNumber, "from devicecmd:-"+oException.getMessage(), oException.getMessage(), strCreateDate, oErrorObj);
			}
		}
	}

	/**
	 * Returns false for an empty body, after writing "Error Occured". Otherwise each line is
	 * expected to look like "ID=42&Return=0&CMD=INFO", and the method returns true once "OK" is
	 * written. With that line, command 42 becomes SUCCESS unless the device check fails. With
	 * "ID=7&Return=-1&CMD=DATA", command 7 becomes FAILURE.
	 */
	private boolean UpdateDeviceCommandsStatus(String strSerialNumber, String strData, EsslErrorObj objError) throws Exception
	{
		boolean bValid = false;
		PrintWriter out = GetResponse().getWriter();
		DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
		
		//Get Data from Request
		strData = FileUtility.CopyFromInputStream(GetRequest().getInputStream());
		
		if(strData.equals(""))
		{
			if(out != null)
			{
				out.write("Error Occured" + "\r");
				out.flush();
				out.close();
			}
		}
		else
		{
			// These are reassigned on every ID line, so each command gets its own id and status.
			String strStatus = "Failure";
			long lDeviceCommandId = 0;

			// StringTokenizer treats '\r' and '\n' as separate delimiters and drops empty tokens,
			// so each non-empty line becomes exactly one token.
			strData = strData.replaceAll("\n", "\r\n");
			StringTokenizer arrLogData = new StringTokenizer(strData, "\r\n");

			int i=0;

			while(arrLogData.hasMoreTokens())
			{
				String strNextToken = arrLogData.nextElement().toString();
				String [] arrFields=null;

				if(strNextToken != null)
				{
					strNextToken = strNextToken.replaceAll("\n", "").trim();
					arrFields = strNextToken.split("&");
				}
				else
				{
					strNextToken = "";
				}

				if((arrFields != null) && (arrFields.length > 0))
				{
					String strField01 = arrFields[0];

					// Lines that do not start with "ID=" are skipped entirely.
					if(strField01.startsWith("ID="))
					{
						lDeviceCommandId = EsslDataFormat.GetLong(strField01.replaceAll("ID=", "").trim());

						// Only a Return value of exactly "0" counts as success; any other value
						// leads to FAILURE.
						if(arrFields[1].replaceAll("Return=", "").trim().equals("0"))
						{
							strStatus = "SUCCESS";

							String strCommandType = arrFields[2].replaceAll("CMD=", "").trim();
							if(strCommandType.toUpperCase().trim().equals("INFO"))
							{
								// The same tokenizer is passed on, so lines read by the validity
								// check are never handled here as command results.
								boolean bValid_DeviceError = UpdateDeviceInfo(strSerialNumber, arrLogData);
								if(!bValid_DeviceError)
									strStatus = "FAILURE";
							}
							else if(strCommandType.toUpperCase().trim().equals("CHECK"))							
							{
							}
							else if(strCommandType.trim().equals("DATA"))
							{
							}
						}
						else
						{
							strStatus = "FAILURE";
						}
						String strExecutionDate = oDateFormat.format(new Date(new java.util.Date().getTime()));

						//Update Device Command Status 
						UpdateDeviceCommandById(lDeviceCommandId, strStatus);  
						
						GetServiceManagement().UpdateDeviceCommandStatus(lDeviceCommandId, strStatus, strExecutionDate, objError);
					}
				}
			}

			if(out != null)
			{
				out.println("OK\n");
				out.flush();
				out.close();
				
				bValid = true;
			}
		}			
		return bValid;
	}

	/**
	 * For a known device, C6 becomes the MD5 of serial + "_" + the valid constant, or of the
	 * not-valid constant if the body check failed. For an unknown device, it is added and validity
	 * comes from its stored C6, which overrides the body check. C6 is then saved and the device is
	 * updated by serial number.
	 */
	private boolean UpdateDeviceInfo(String strSerialNumber, StringTokenizer arrLogData)
	{
		boolean bValid = IsValidDevice(strSerialNumber, arrLogData);						

		Device oDevice = GetDeviceBySerialNumber(strSerialNumber);
		if(oDevice != null)
		{
			oDevice.SetC6(EsslDataSecurity.ToMd5(oDevice.GetSerialNumber()+"_"+EPushServerConstants.CON_ValidDevice));

			if(!bValid)
			{
				oDevice.SetC6(EsslDataSecurity.ToMd5(oDevice.GetSerialNumber() + "_" + EPushServerConstants.CON_NotValidDevice));
			}
		}
		else
		{
			oDevice = AddDevice(strSerialNumber);

			if(oDevice.GetC6().equalsIgnoreCase(EsslDataSecurity.ToMd5(oDevice.GetSerialNumber()+"_"+EPushServerConstants.CON_ValidDevice)))
				bValid = true;
			else
			{
				bValid = false;
				
				oDevice.SetC6(EsslDataSecurity.ToMd5(oDevice.GetSerialNumber() + "_" + EPushServerConstants.CON_NotValidDevice));
			}
		}

		GetServiceManagement().UpdateDeviceValidInfo(oDevice.GetC6(), oDevice.GetDeviceId(), new EsslErrorObj());
		
		UpdateDeviceInfoBySerialNumber(strSerialNumber, oDevice);
		
		return bValid;
	}

	/**
	 * Upper-cases each remaining line and strips "~" from it. Its MD5 is then compared, ignoring
	 * case, with a fixed digest. The loop stops at the first match, so lines after a match stay
	 * unread in the tokenizer.
	 */
	private boolean IsValidDevice(String strSerialNumber, StringTokenizer arrLogData)
	{
		boolean bValid = false;

		while(arrLogData.hasMoreTokens())
		{
			String strNextToken = arrLogData.nextElement().toString().toUpperCase();
			
			strNextToken = strNextToken.replaceAll("~", "");
			strNextToken = strNextToken.replaceAll("$", "");

			String strCheckInfo = strNextToken;
			if(EsslDataSecurity.ToMd5(strCheckInfo).equalsIgnoreCase("542FABCFB9FED9AEF7B9CBCCD8C7F35A"))
			{
				bValid = true;
				break;
			}
		}
		return bValid;
	}

	/**
	 * Loads the command by id. Only when no error message comes back and the type is "Delete User"
	 * is the employee code taken from the title; for example, "Delete User 1005" gives "1005". Any
	 * exception is caught and discarded.
	 */
	private void DeleteEmployee(int nDeviceCommandId)
	{
		EsslErrorObj ObjError = new EsslErrorObj();
		try
		{
			DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
			String strExecutionDate = oDateFormat.format(new Date(new java.util.Date().getTime()));
			
			DeviceCommand oDeviceCommand = new DeviceCommand();
			oDeviceCommand.SetDeviceCommandId(nDeviceCommandId);
			
			GetServiceManagement().GetDeviceCommandById(oDeviceCommand, ObjError);
			
			if((ObjError.GetMessage().equals("")) && (oDeviceCommand.GetType().equals("Delete User")))
			{
				String strEmpCode = oDeviceCommand.GetTitle().replaceAll("Delete User", "").trim();
			}			
		}		
		catch(Exception e)
		{			
		}
		finally
		{
			ObjError = null;
		}
	}
}
