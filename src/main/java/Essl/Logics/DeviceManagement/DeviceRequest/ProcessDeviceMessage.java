/*
 * Sends one device HTTP request, run as a Callable, to a handler chosen by its URI: getrequest,
 * cdata, devicecmd or fdata, each followed by the configured CT suffix. Every handler gets the
 * same database connection, request, response, servlet context and shared device and command
 * queues, and writes its own response. call returns "Done" in every case; a URI that matches none
 * of the paths gets no handler and nothing is written here.
 */
package Essl.Logics.DeviceManagement.DeviceRequest;

import Essl.EsslApplicationConfiguration;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.DeviceCommand;
import Essl.Logics.DeviceManagement.DeviceManagementBL;

import beltaBex.DbAccess.EsslDBConnection;

import java.util.Queue;
import java.util.concurrent.Callable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessDeviceMessage extends DeviceManagementBL implements Callable
{
	private HttpServletRequest	m_oRequest			= null;							//Rquest Object
	private HttpServletResponse	m_oResponse			= null;							//Response Object			
	private ServletContext		m_oServletContext	= null;							//Servlet Object
	/**
	 * These queues are handed to each handler unchanged, so all handlers share the same device and
	 * command collections.
	 */
	private Queue<Device> m_oDeviceLinkedList = null;         //Holds list of devices
	private Queue<DeviceCommand> m_oDeviceCommandLinkedList = null;	//Holds DeviceCommand list	
	
	public ProcessDeviceMessage(EsslDBConnection oEsslDBConnection, HttpServletRequest oRequest, HttpServletResponse oResponse, ServletContext oServletContext, Queue<Device> oDeviceLinkedList, Queue<DeviceCommand> oDeviceCommandLinkedList)
	{
		super(oEsslDBConnection);
		m_oRequest = oRequest;
		m_oResponse = oResponse;
		m_oServletContext = oServletContext;
		m_oDeviceLinkedList = oDeviceLinkedList;
		m_oDeviceCommandLinkedList = oDeviceCommandLinkedList;
	}
	
	/**
	 * Empty here; the request is handled in call instead.
	 */
	public void ProcessRequest()
	{
	}

	public String call()
	{		
		String strRequestURI = m_oRequest.getRequestURI();	
		// The configured suffix is added to each path before the match.
		String strCTAspx = EsslApplicationConfiguration.GetCTAspx();
		
		// Matching uses contains, so the path can appear anywhere in the URI, and the checks run
		// in order so the first match wins.
		if(strRequestURI.contains("/iclock/getrequest"+strCTAspx))
		{
			ProcessGetRequest oProcessGetRequest = new ProcessGetRequest(GetDBConnection(), m_oRequest, m_oResponse, m_oServletContext, m_oDeviceLinkedList, m_oDeviceCommandLinkedList);
			oProcessGetRequest.ProcessRequest();			
			// The handler is released right after it runs; it keeps no state between requests.
			oProcessGetRequest = null;
		}
		else if(strRequestURI.contains("/iclock/cdata"+strCTAspx))
		{
			ProcessCData1 oProcessCData = new ProcessCData1(GetDBConnection(), m_oRequest, m_oResponse, m_oServletContext, m_oDeviceLinkedList, m_oDeviceCommandLinkedList);
			oProcessCData.ProcessRequest();
			oProcessCData = null;
		}
		else if(strRequestURI.contains("/iclock/devicecmd"+strCTAspx))
		{
			ProcessDeviceCommand oProcessDeviceCommand = new ProcessDeviceCommand(GetDBConnection(), m_oRequest, m_oResponse, m_oServletContext, m_oDeviceLinkedList, m_oDeviceCommandLinkedList);
			oProcessDeviceCommand.ProcessRequest();
			oProcessDeviceCommand = null;
		}
		else if(strRequestURI.contains("/iclock/fdata"+strCTAspx))
		{
			ProcessFData oProcessFData = new ProcessFData(GetDBConnection(), m_oRequest, m_oResponse, m_oServletContext, m_oDeviceLinkedList, m_oDeviceCommandLinkedList);
			oProcessFData.ProcessRequest();
			oProcessFData = null;
		}
		
		return "Done";
	}	
}
