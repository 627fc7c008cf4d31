/*
 * Abstract base for handlers of device push requests. It keeps the current servlet request,
 * response and context, plus two queues of cached devices and device commands that the constructor
 * receives by reference. Helpers look up a cached device by case-insensitive serial number, read
 * or change its stamps, ping and log dates and timezone, and write some changes to the database
 * through GetServiceManagement() first. After an in-place change, a device is taken out of the
 * queue and put back in. Subclasses call SetResponseHeader before writing, and use
 * GetBytesFromRequest to read the request body.
 */
package Essl.Logics.DeviceManagement.DeviceRequest;

import Essl.EPushServerConstants;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.DeviceCommand;
import Essl.Logics.Data.Master.DeviceSession;
import Essl.Logics.DeviceManagement.DeviceManagementBL;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.EsslDataFormat;
import beltaBex.EsslDataSecurity;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Queue;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ProcessDeviceRequest extends DeviceManagementBL
{
	/**
	 * Per-request servlet objects, kept for subclasses and cleared again in finalize.
	 */
	private HttpServletRequest m_oRequest = null ;
	private HttpServletResponse m_oResponse = null ;
	private ServletContext m_oServletContext = null;
	
	
	/**
	 * Cached devices, searched by serial number in the methods below; changes made here are seen
	 * by anyone holding the same queue object.
	 */
	private Queue<Device> m_oDeviceLinkedList = null;
	/**
	 * Cached device commands, stored for subclasses; no method in this class reads them.
	 */
	private Queue<DeviceCommand> m_oDeviceCommandLinkedList = null;
	
	public ProcessDeviceRequest(EsslDBConnection oEsslDBConnection
			,HttpServletRequest oRequest
			,HttpServletResponse  oResponse
			,ServletContext  oServletContext
			,Queue<Device> oDeviceLinkedList
			,Queue<DeviceCommand> oDeviceCommandLinkedList
			)
	{
		super(oEsslDBConnection) ;
		
		
		// The connection goes to the parent constructor and is also set again through
		// SetDBConnection, so the parent's stored connection is this one.
		SetDBConnection(oEsslDBConnection); 
		
		SetRequest(oRequest) ;
		SetResponse(oResponse);
		SetServletContext(oServletContext) ;
		
		// The queues are stored as references, not copies, so every update below changes the
		// caller's queues.
		SetDeviceList(oDeviceLinkedList);
		SetDeviceCommandsList(oDeviceCommandLinkedList);
		
	}
	
	protected void SetRequest(HttpServletRequest oRequest)
	{
		this.m_oRequest = oRequest ;
	}
	
	protected HttpServletRequest GetRequest()
	{
		return this.m_oRequest ;
	}
	
	protected void SetResponse(HttpServletResponse oResponse )
	{
		this.m_oResponse = oResponse ;
	}
	
	protected HttpServletResponse GetResponse()
	{
		return this.m_oResponse ;
	}
	
	protected void SetServletContext(ServletContext oServletContext)
	{
		this.m_oServletContext = oServletContext ;
	}
	
	protected ServletContext GetServletContext()
	{
		return this.m_oServletContext;
	}
	
	protected void SetDeviceList(Queue<Device> oDeviceLinkedList)
	{
		this.m_oDeviceLinkedList = oDeviceLinkedList;
	}
	
	protected Queue<Device> GetDeviceList()
	{
		return this.m_oDeviceLinkedList ;
	}
	
	protected void SetDeviceCommandsList(Queue<DeviceCommand> oDeviceCommandLinkedList)
	{
		this.m_oDeviceCommandLinkedList = oDeviceCommandLinkedList;
	}
	
	protected Queue<DeviceCommand> GetDeviceCommandsList()
	{
		return this.m_oDeviceCommandLinkedList ;
	}
	
	protected void SetResponseHeader()
	{
		// The device protocol here is plain text, so this should run before the response writer is
		// used.
		this.GetResponse().setContentType("text/plain");		
	}

	protected void UpdateDeviceOpStampBySerialNumber(String strSerialNumber,String strOpStamp)
	{
		Queue<Device> oDeviceLinkedList = this.GetDeviceList();
		
		// Iteration stops at the first serial match whose database update succeeds; if the update
		// fails, later entries with the same serial are still tried.
		Iterator<Device> oIterator = oDeviceLinkedList.iterator() ;
		while(oIterator.hasNext())
		{
			Device oDevice = oIterator.next() ;
			if(oDevice == null)
				continue;
			
			if(!oDevice.GetSerialNumber().equalsIgnoreCase(strSerialNumber))
				continue;
			
			EsslErrorObj oError = new EsslErrorObj();
			
			// The database is written first; the cached OP stamp changes only when this call
			// reports success, so cache and table stay in step.
			boolean bValid = GetServiceManagement().UpdateDeviceOPStampInfo(strOpStamp
					, oDevice.GetDeviceId(), oError);
			
			
			if(bValid)
			{
				oDevice.SetOPStamp(strOpStamp);
				// Removing and re-adding the same object re-inserts it, which in a FIFO queue
				// moves it to the end; the break that follows keeps the iterator from being used
				// after the queue has changed.
				oDeviceLinkedList.remove(oDevice) ;
				oDeviceLinkedList.add(oDevice) ;
				break;
			}
		}
		
		this.m_oDeviceLinkedList = oDeviceLinkedList;
	}
	
	protected void UpdateDevicePhotoStampBySerialNumber(String strSerialNumber,String strPhotoStamp)
	{
		Queue<Device> oDeviceLinkedList = this.GetDeviceList();
		
		Iterator<Device> oIterator = oDeviceLinkedList.iterator() ;
		while(oIterator.hasNext())
		{
			Device oDevice = oIterator.next() ;
			if(oDevice == null)
				continue;
			
			if(!oDevice.GetSerialNumber().equalsIgnoreCase(strSerialNumber))
				continue;

			EsslErrorObj oError = new EsslErrorObj();
			
			// Same database-then-cache order as the OP stamp; the photo stamp is kept in the
			// device's C7 field, which GetDevicePhotoStampBySerialNumber reads back.
			boolean bValid = GetServiceManagement().UpdateDevicePhotoStampInfo(strPhotoStamp
					, oDevice.GetDeviceId() ,oError);
			
			if(bValid)
			{
				oDevice.SetC7(strPhotoStamp);
				oDeviceLinkedList.remove(oDevice) ;
				oDeviceLinkedList.add(oDevice) ;
				break;
			}
		}
		
		this.m_oDeviceLinkedList = oDeviceLinkedList;
	}
	
	protected String GetFileName(String strFileDirectory,String strFileType,String strFileName,String strStampValue,Device oDevice)
	{
		java.util.Date oCurrentDate = new java.util.Date();
		Date oDate = new Date(oCurrentDate.getTime());
		// A new formatter is built on each call, because SimpleDateFormat is not thread-safe.
		DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL_FILENAME);        
		String strCreateDate = oDateFormat.format(oDate);	
		
		// strFileName is placed after the final dot, so it acts as the file extension. Example:
		// directory "logs", type "ATT", stamp "100", device id 5, serial "ABC", direction "IN" and
		// extension "txt" give "logs/ATT_100_5_ABC_IN_<date>.txt".
		String strTextFileName = strFileDirectory + File.separator + 
						strFileType + "_" + strStampValue + "_" + oDevice.GetDeviceId() + "_" +
						oDevice.GetSerialNumber() + "_" + oDevice.GetDeviceDirection() + "_" + strCreateDate + "."+strFileName;
		
		// The name is relative to the web application; getRealPath turns it into a file-system
		// path and returns null when the container cannot do that translation.
		return GetServletContext().getRealPath(strTextFileName);
	}
	
	protected void UpdateDeviceTransactionStampBySerialNumber(String strSerialNumber,String strTransactionStamp)
	{
		Queue<Device> oDeviceLinkedList = this.GetDeviceList();
		
		Iterator<Device> oIterator = oDeviceLinkedList.iterator() ;
		while(oIterator.hasNext())
		{
			Device oDevice = oIterator.next() ;
			if(oDevice == null)
				continue;
			
			if(!oDevice.GetSerialNumber().equalsIgnoreCase(strSerialNumber))
				continue;

			EsslErrorObj oError = new EsslErrorObj();
			
			// Transaction stamp: database update first, then the cached value, using the same rule
			// as the other two stamp setters.
			boolean bValid = GetServiceManagement().UpdateDeviceStampInfo( strTransactionStamp,oDevice.GetDeviceId()
					,oError);
			
			if(bValid)
			{
				oDevice.SetTransactionStamp(strTransactionStamp);
				oDeviceLinkedList.remove(oDevice) ;
				oDeviceLinkedList.add(oDevice) ;
				break;
			}
		}
		
		this.m_oDeviceLinkedList = oDeviceLinkedList;
	}
	
	/**
	 * Replaces the cached entry for the serial with the given object, not just its fields; returns
	 * false when no entry matches or when oDevice is null.
	 */
	protected boolean UpdateDeviceInfoBySerialNumber(String strSerialNumber,Device oDevice)
	{
		boolean bValid = false;
		
		Queue<Device> oDeviceLinkedList = this.GetDeviceList();
		
		Iterator<Device> oIterator = oDeviceLinkedList.iterator() ;
		while(oIterator.hasNext())
		{
			Device oDevice_Temp = oIterator.next() ;
			if(oDevice_Temp == null)
				continue;
			
			// A null replacement is skipped on every pass, so a null device never enters the
			// queue.
			if(oDevice == null)
				continue;
			
			if(!oDevice_Temp.GetSerialNumber().equalsIgnoreCase(strSerialNumber))
				continue;
			
			oDeviceLinkedList.remove(oDevice_Temp) ;
			oDeviceLinkedList.add(oDevice) ;
			bValid = true;
			break;
		}
		
		this.m_oDeviceLinkedList = oDeviceLinkedList;
		
		return bValid;
	}
	
	/**
	 * Returns true only when the matched device carries the valid-device marker in C6 and its
	 * last-ping date has been set; an unknown serial also returns false.
	 */
	protected boolean UpdateDeviceLastPingBySerialNumber(String strSerialNumber,String strLastPing)
	{
		boolean bValid = false;
		
		Queue<Device> oDeviceLinkedList = this.GetDeviceList();
		
		Iterator<Device> oIterator = oDeviceLinkedList.iterator() ;
		while(oIterator.hasNext())
		{
			Device oDevice = (Device)oIterator.next() ;
			if(oDevice == null)
				continue;
			
			if(!oDevice.GetSerialNumber().equalsIgnoreCase(strSerialNumber))
				continue;
			
			// The device is removed before the marker check and put back on both branches, so the
			// queue keeps it either way.
			oDeviceLinkedList.remove(oDevice) ;
			
			// C6 holds an MD5 marker of the serial number telling whether the device is valid
			if(oDevice.GetC6().equalsIgnoreCase(EsslDataSecurity.ToMd5(
					oDevice.GetSerialNumber() + "_" + EPushServerConstants.CON_ValidDevice)))
			{
				// strLastPing must be in DATE_FORMAT_FULL, because it is parsed back with that
				// same format.
				oDevice.SetLastPingDate(new Date(EsslDataFormat.GetDateTime(strLastPing, EPushServerConstants.DATE_FORMAT_FULL).getTime()));
				oDeviceLinkedList.add(oDevice) ;
				bValid = true;
			}
			else
			{
				// A device without the valid marker gets the not-valid marker in C6, and its
				// last-ping date is left as it was.
				oDevice.SetC6(EsslDataSecurity.ToMd5(
						oDevice.GetSerialNumber() + "_" + EPushServerConstants.CON_NotValidDevice));
				
				oDeviceLinkedList.add(oDevice) ;
				bValid = false;
			}
				
			break;
		}
		
		this.m_oDeviceLinkedList = oDeviceLinkedList;
		
		return bValid;
	}
	
	private Queue<Device> GetValidSessionDevices(Queue<Device> oDeviceLinkedList)
	{
		Iterator<Device> oIterator = oDeviceLinkedList.iterator() ;
		while(oIterator.hasNext())
		{
			Device oDevice = oIterator.next() ;
			if(oDevice == null)
				continue;
			
			java.util.Date oCreatedDate = oDevice.GetCreatedDate();
			java.util.Date oLastPingDate = oDevice.GetLastPingDate();
			
			java.util.Date oCurrentDate = EsslDataFormat.GetCurrentDateTime();
			
			long lDiff = Math.abs(oCurrentDate.getTime()  - oCreatedDate.getTime());
	    	long lDiff_Ping = Math.abs(oCurrentDate.getTime()  - oLastPingDate.getTime());
		    
		    long lDiffMinutes_Ping = lDiff / (60 * 1000) % 60;
		    
		    if(lDiffMinutes_Ping >= 5 && lDiff_Ping >= 5)
		    {
		    	oDeviceLinkedList.remove(oDevice) ;
		    	
		    }
		}
		
		return oDeviceLinkedList;
	}
	
	/**
	 * Updates the cached last-log date only, with no database write; returns false when no device
	 * has the serial.
	 */
	protected boolean UpdateDeviceLastLogDateBySerialNumber(String strSerialNumber,String strLastLogDate)
	{
		boolean bValid = false;
		
		Queue<Device> oDeviceLinkedList = this.GetDeviceList();
		
		Iterator<Device> oIterator = oDeviceLinkedList.iterator() ;
		while(oIterator.hasNext())
		{
			Device oDevice = oIterator.next() ;
			if(oDevice == null)
				continue;
			
			if(!oDevice.GetSerialNumber().equalsIgnoreCase(strSerialNumber))
				continue;
			
			// The date string is parsed with DATE_FORMAT_FULL, the same format
			// UpdateDeviceLastLogDate writes with.
			oDevice.SetLastLogDate(new Date(EsslDataFormat.GetDateTime(strLastLogDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()));
			oDeviceLinkedList.remove(oDevice) ;
			oDeviceLinkedList.add(oDevice) ;
			bValid = true;
			break;
		}
		
		this.m_oDeviceLinkedList = oDeviceLinkedList;
		
		return bValid;
	}
	
	protected boolean GetDeviceTransactionInfoBySerialNumber(DeviceSession oDeviceSession)
	{
		boolean bValid = false;
		
		Queue<Device> oDeviceLinkedList = this.GetDeviceList();
		Iterator<Device> oIterator = oDeviceLinkedList.iterator() ;
		while(oIterator.hasNext())
		{
			Device oDevice = oIterator.next() ;
			if(oDevice == null)
				continue;
			
			if(!oDevice.GetSerialNumber().equalsIgnoreCase(oDeviceSession.GetSerialNumber()))
				continue;
						
			EsslErrorObj oError = new EsslErrorObj();
						
			// The database call runs only when the service reports a usable connection.
			if(GetServiceManagement().IsValidConnection())
			{
				bValid = GetServiceManagement().SetDeviceTransactionInfoBySerialNumber(oDeviceSession,oError); 
			}
			
			bValid = true;
			break;
		}
		
		return bValid;
	}
	
	/**
	 * Returns -1 when no cached device has the serial.
	 */
	protected int GetDeviceIdBySerialNumber(String strSerialNumber)
	{
		int nDeviceId = -1;
		
		Queue<Device> oDeviceLinkedList = this.GetDeviceList();
		
		Iterator<Device> oIterator = oDeviceLinkedList.iterator() ;
		while(oIterator.hasNext())
		{
			Device oDevice = oIterator.next() ;
			if(oDevice == null)
				continue;
			
			if(!oDevice.GetSerialNumber().equalsIgnoreCase(strSerialNumber))
				continue;
			
			nDeviceId = oDevice.GetDeviceId() ; 
			break;
		}
		
		return nDeviceId;
		
	}
	
	/**
	 * Returns the cached object itself, so changes made by the caller affect the queue entry
	 * directly; returns null when the serial is not found.
	 */
	protected Device GetDeviceBySerialNumber(String strSerialNumber)
	{
		Device oDevice = null;
		
		Queue<Device> oDeviceLinkedList = this.GetDeviceList();
		
		Iterator<Device> oIterator = oDeviceLinkedList.iterator() ;
		while(oIterator.hasNext())
		{
			Device oDevice_Temp = oIterator.next() ;
			if(oDevice_Temp == null)
				continue;
			
			if(!oDevice_Temp.GetSerialNumber().equalsIgnoreCase(strSerialNumber))
				continue;
			
			oDevice = oDevice_Temp;
			break;
		}
		
		return oDevice;
		
	}
	
	
	protected byte[] GetBytesFromRequest(HttpServletRequest oRequest) throws IOException
	{
		ServletInputStream oServletInputStream = oRequest.getInputStream();
        // getContentLength returns -1 when the length is unknown; in that case the loop reads
        // until end of stream.
        int nLength = oRequest.getContentLength();
        ByteArrayOutputStream oBuffer = new ByteArrayOutputStream();
        byte[] arrChunk = new byte[8192];
        
        int numRead = 0;
        // With a known length, each read asks only for the bytes still missing, capped at 8192.
        // Example: a length of 20000 gives reads of 8192, 8192 and 3616 bytes.
        while ((nLength < 0 || oBuffer.size() < nLength)
               && (numRead = oServletInputStream.read(arrChunk, 0, nLength < 0 ? arrChunk.length
                          : Math.min(arrChunk.length, nLength - oBuffer.size()))) >= 0)
        {
        	oBuffer.write(arrChunk, 0, numRead);
        }
        
        // The stream ended before the declared length arrived, so a truncated body is rejected
        // instead of being returned.
        if (nLength >= 0 && oBuffer.size() < nLength)
        {
        	throw new IOException("Could not completely read request body");
        }
        
        oServletInputStream.close();
        
        return oBuffer.toByteArray();
	}
	protected boolean UpdateDeviceLastPing(String strSerialNumber)
	{
		EsslErrorObj oError = new EsslErrorObj();
		
		// The current time is formatted here and parsed again by the callee with the same pattern,
		// so precision finer than DATE_FORMAT_FULL is lost.
		DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);        
		String strLastPing = oDateFormat.format(new java.util.Date());
		
		return UpdateDeviceLastPingBySerialNumber(strSerialNumber,strLastPing);
		
	}
	
	protected boolean UpdateDeviceLastLogDate(String strSerialNumber)
	{
		EsslErrorObj oError = new EsslErrorObj();
						
		// Same format-then-parse round trip as UpdateDeviceLastPing.
		DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);        
		String strLastLogDate = oDateFormat.format(new java.util.Date());
		
		return UpdateDeviceLastLogDateBySerialNumber(strSerialNumber,strLastLogDate);
		
	}
	
	/**
	 * Applies a CHECK command's reset to the cached device whose serial matches the command. It
	 * returns true whenever that serial is found, even if no title matched and nothing was reset.
	 */
	protected boolean UpdateDeviceSerialNumberFromCommands(DeviceCommand oDeviceCommand)
	{
		boolean bValid = false;
		
		Queue<Device> oDeviceLinkedList = this.GetDeviceList();
		
		Iterator<Device> oIterator = oDeviceLinkedList.iterator() ;
		while(oIterator.hasNext())
		{
			Device oDevice = oIterator.next() ;
			if(oDevice == null)
				continue;
			
			if(!oDevice.GetSerialNumber().equalsIgnoreCase(oDeviceCommand.GetSerialNumber()))
				continue;
			
			// The CHECK test ignores case and only needs to appear somewhere in the command text;
			// the title comparisons below also ignore case.
			if(oDeviceCommand.GetDeviceCommand().toUpperCase().contains("CHECK"))
			{
				// Resetting a stamp to "0" makes the matching getter below return 0 for that
				// device.
				if(oDeviceCommand.GetTitle().equalsIgnoreCase("Reset Transaction Stamp"))
					oDevice.SetTransactionStamp("0");
				else
					if(oDeviceCommand.GetTitle().equalsIgnoreCase("Reset OpStamp"))
						oDevice.SetOPStamp("0");
				else
					if(oDeviceCommand.GetTitle().equalsIgnoreCase("Reset PhotoStamp"))
						oDevice.SetC7("0");
				else
					if(oDeviceCommand.GetTitle().equalsIgnoreCase("Reset Timezone"))
						oDevice.SetTimeZone(GetTimezoneFromDeviceCommand(oDeviceCommand) + "");
					
			}
			
			// The device is re-inserted even when no field changed.
			oDeviceLinkedList.remove(oDevice) ;
			oDeviceLinkedList.add(oDevice) ;
			
			bValid = true;
			break;
		}
			
		this.m_oDeviceLinkedList = oDeviceLinkedList;

		
		return bValid;
		
	}
	
	/**
	 * Only commands whose text contains CHECK (in any case) reach the cache; others are ignored
	 * here.
	 */
	protected void SetDeviceCommands(DeviceCommand oDeviceCommand)
	{
		if(oDeviceCommand.GetDeviceCommand().toUpperCase().contains("CHECK"))
		{
			UpdateDeviceSerialNumberFromCommands(oDeviceCommand);
		}
	}
	
	protected void RemoveDeviceCommands(DeviceCommand oDeviceCommand)
	{
	}
	
	protected void UpdateDeviceCommandById(long lCommandId,String strStatus)
	{
		if(strStatus.equalsIgnoreCase("PENDING"))
		{
			return;
		}
	}
	
	/**
	 * Returns the cached transaction stamp as an int, or -1 when the serial is unknown.
	 */
	protected int GetDeviceTransactionStampBySerialNumber(String strSerialNumber)
	{
		int nValue = -1;
		
		Queue<Device> oDeviceLinkedList = this.GetDeviceList();
				
		Iterator<Device> oIterator = oDeviceLinkedList.iterator() ;
		while(oIterator.hasNext())
		{
			Device oDevice = oIterator.next() ;
			if(oDevice == null)
				continue;
			
			if(!oDevice.GetSerialNumber().equalsIgnoreCase(strSerialNumber))
				continue;
			
			// Logs all four cached values for the device before returning the transaction stamp.
			EsslLogger.WriteLog("GetDeviceTransactionStampBySerialNumber>> " + oDevice.GetTransactionStamp() + ">>" + oDevice.GetOPStamp() 
					+ "   " + oDevice.GetC7() + "  " + oDevice.GetTimeZone());
			
			// The stamp is cached as a string and turned into an int here; -1 is returned when no
			// cached device has the serial.
			nValue = EsslDataFormat.GetInteger(oDevice.GetTransactionStamp());
			break;
			
			
			
			
		}
		
		return nValue;
		
	}
	
	protected int GetDeviceOpStampBySerialNumber(String strSerialNumber)
	{
		int nValue = -1;
		
		Queue<Device> oDeviceLinkedList = this.GetDeviceList();
				
		Iterator<Device> oIterator = oDeviceLinkedList.iterator() ;
		while(oIterator.hasNext())
		{
			Device oDevice = oIterator.next() ;
			if(oDevice == null)
				continue;
			
			if(!oDevice.GetSerialNumber().equalsIgnoreCase(strSerialNumber))
				continue;
			
			EsslLogger.WriteLog("GetDeviceOpStampBySerialNumber>> " + oDevice.GetTransactionStamp() + ">>" + oDevice.GetOPStamp() 
					+ "   " + oDevice.GetC7() + "  " + oDevice.GetTimeZone());
			
			// Same lookup as the transaction stamp, but returns the OP stamp.
			nValue = EsslDataFormat.GetInteger(oDevice.GetOPStamp());
			break;
			
			
			
			
		}
		
		return nValue;
		
	}
	
	protected int GetDevicePhotoStampBySerialNumber(String strSerialNumber)
	{
		int nValue = -1;
		
		Queue<Device> oDeviceLinkedList = this.GetDeviceList();
				
		Iterator<Device> oIterator = oDeviceLinkedList.iterator() ;
		while(oIterator.hasNext())
		{
			Device oDevice = oIterator.next() ;
			if(oDevice == null)
				continue;
			
			if(!oDevice.GetSerialNumber().equalsIgnoreCase(strSerialNumber))
				continue;
			
			EsslLogger.WriteLog("GetDevicePhotoStampBySerialNumber>> " + oDevice.GetTransactionStamp() + ">>" + oDevice.GetOPStamp() 
					+ "   " + oDevice.GetC7() + "  " + oDevice.GetTimeZone());
			
			// The photo stamp is kept in C7; this getter pairs with
			// UpdateDevicePhotoStampBySerialNumber.
			nValue = EsslDataFormat.GetInteger(oDevice.GetC7());
			break;
			
			
			
			
		}
		
		return nValue;
		
	}
	
	protected int GetDeviceTimezoneBySerialNumber(String strSerialNumber)
	{
		// 99999 is returned when no cached device has the serial.
		int nValue = 99999;
		
		Queue<Device> oDeviceLinkedList = this.GetDeviceList();
				
		Iterator<Device> oIterator = oDeviceLinkedList.iterator() ;
		while(oIterator.hasNext())
		{
			Device oDevice = oIterator.next() ;
			if(oDevice == null)
				continue;
			
			if(!oDevice.GetSerialNumber().equalsIgnoreCase(strSerialNumber))
				continue;
			
			nValue = EsslDataFormat.GetInteger(oDevice.GetTimeZone());
			break;
			
			
			
			
		}
		
		return nValue;
		
	}
	
	/**
	 * Reads the value after "TIMEZONE=" up to the next tab. Example: "CHECK\tTIMEZONE=330\tX"
	 * becomes "TIMEZONE=330\tX", then ["TIMEZONE=330", "X"], then "330", which gives 330.
	 */
	private int GetTimezoneFromDeviceCommand(DeviceCommand oDeviceCommand)
	{
		int nValue = 99999;
		
		String strToken = oDeviceCommand.GetDeviceCommand();
		int nIndex = strToken.indexOf("TIMEZONE");
		
		// The command text must contain "TIMEZONE"; otherwise indexOf gives -1 and substring
		// throws StringIndexOutOfBoundsException.
		strToken = strToken.substring(nIndex,strToken.length());
		
		
		Pattern oPattern1 = Pattern.compile("\t");
		// Splitting a non-empty string always gives at least one element, so arrData[0] is the
		// text up to the first tab, or all of it when there is no tab.
		String[] arrData = oPattern1.split(strToken, 0);
		
		if(arrData != null && arrData.length > 0)
		{
			nValue = EsslDataFormat.GetInteger(arrData[0].replaceAll("TIMEZONE=",""));
		}
		return nValue;
		
	}
	
	protected boolean IsDevicePresent(String strDeviceSerialNumber)
	{
		// A match is found only if Device.equals treats a Device built from just this serial as
		// equal to the cached entry.
		return m_oDeviceLinkedList.contains(new Device(strDeviceSerialNumber));
	}
	
	/**
	 * Looks the device up in the database only when it is not already cached. The result is not
	 * put into the queue here, so the caller must add it. Returns null when the device is already
	 * present or there is no valid connection.
	 */
	protected Device AddDevice(String strDeviceSerialNumber)
	{
		Device oDevice = null;
		
		if(!IsDevicePresent(strDeviceSerialNumber))
		{
			EsslErrorObj oError = new EsslErrorObj();
			if(GetServiceManagement().IsValidConnection())
			{
				oDevice = GetServiceManagement().GetDeviceInfoBySerialNumber(strDeviceSerialNumber, oError);
			}
		}
		
		return oDevice;
		
	}
	
	public boolean ErrorOccured(EsslErrorObj oErrorObj,String strData)
	{
		boolean bValid = false;
		if(oErrorObj.GetMessage().contains("PRIMARY KEY"))
		{
			bValid = false;
		}
				
		// Returns true only when the error has a message and the request has an SN parameter; the
		// error is stored in the database only if the connection is valid.
		if(!oErrorObj.GetMessage().equals(""))
		{
			String strSerialNumber = this.GetRequest().getParameter("SN");
			if(strSerialNumber != null)
			{
				DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);        
				// The timestamp uses DATE_FORMAT_FULL, like the other dates written in this class.
				String strCreateDate = oDateFormat.format(new java.util.Date());
				
				if(GetServiceManagement().IsValidConnection())
				{
					GetServiceManagement().AddDeviceErrorMessage(strSerialNumber, oErrorObj.GetMessage(), strData, strCreateDate,oErrorObj); 
				}
				
				bValid = true; 
			}
		}
		else
		{
			bValid = false;
		}
		
				
		return bValid;
	}
	
	protected boolean ProcessRemoteAttendanceForUser(PrintWriter out, Device device, String pin, EsslErrorObj oErrorObj)
	{
		boolean exist =  false;
      	
      	if(GetServiceManagement().IsValidConnection())
      	{
      		GetServiceManagement().ProcessRemoteAttendanceForUser(out, device, pin, oErrorObj);
	    }	
      	
      	return exist;
      	
	}
	
	@Override
	public void finalize() throws Throwable 
	{
		try 
		{
			// Drops the servlet references before the parent's finalize runs; the finally block
			// makes sure super.finalize is called.
			this.m_oRequest = null ;
			this.m_oResponse = null ;
			this.m_oServletContext = null;
		}
		catch(Throwable throwable)
		{
			throw throwable ;
		}
		finally{
			super.finalize();
		}
	}
	
}
