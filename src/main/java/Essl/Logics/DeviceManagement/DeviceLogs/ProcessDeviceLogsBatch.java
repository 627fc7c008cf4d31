/*
 * Wraps one row of a polling pass as a task. The constructor only stores its arguments, and call()
 * forwards them to the service management layer's ProcessDeviceLogs when the connection is still
 * valid. It returns "Done" whether or not any work was done.
 */
package Essl.Logics.DeviceManagement.DeviceLogs;

import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.DeviceLogs;
import Essl.Logics.DeviceManagement.DeviceManagementBL;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.EsslErrorObj;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;

public class ProcessDeviceLogsBatch  extends DeviceManagementBL implements Callable {
	private Queue<Device> m_oDeviceLinkedList = null;
	private List<String> m_arrDeviceLogIds = null;
	/**
	 * Holds the logs of the lower-index rows of the same pass, as built by ProcessDeviceLogs, and
	 * is passed alongside this row's own logs.
	 */
	private LinkedList<DeviceLogs> m_arrMainDeviceLogs = null;
	private LinkedList<DeviceLogs> m_arrDeviceLogs = null;
	/**
	 * Shared with every other batch of the same pass, not owned by this task.
	 */
	private EsslErrorObj m_oErrorObj = null;
	private int m_nStoreLogs = 0;
	private int m_nStoreLogType = 0;
	private int m_nLoopIndex = 0;
	private String m_strLogImagePath = "";
	private String m_strLogTempImagePath = "";
	
	public ProcessDeviceLogsBatch(EsslDBConnection oEsslDBConnection,int nStoreLogs,int nStoreLogType, 
			Queue<Device> oDeviceLinkedList,
			LinkedList<DeviceLogs> arrMainDeviceLogs, 
			List<String> arrDeviceLogIds,
			LinkedList<DeviceLogs> arrDeviceLogs,
			int nLoopIndex,
			String strLogImagePath,
			String strLogTempImagePath,
			EsslErrorObj oErrorObj) {
		super(oEsslDBConnection);
		m_nStoreLogs = nStoreLogs;
		m_nStoreLogType = nStoreLogType;
		m_oDeviceLinkedList = oDeviceLinkedList;
		m_arrMainDeviceLogs = arrMainDeviceLogs;
		m_arrDeviceLogIds = arrDeviceLogIds;
		m_arrDeviceLogs = arrDeviceLogs;
		m_oErrorObj = oErrorObj;
		m_nLoopIndex = nLoopIndex;
		m_strLogImagePath = strLogImagePath;
		m_strLogTempImagePath = strLogTempImagePath;
	}

	public void ProcessRequest() {
	}

	public String call() {
		if(GetServiceManagement().IsValidConnection()) {
			GetServiceManagement().ProcessDeviceLogs(m_nStoreLogs, m_nStoreLogType, m_arrMainDeviceLogs, m_arrDeviceLogs, m_arrDeviceLogIds, m_oDeviceLinkedList, m_strLogImagePath, m_strLogTempImagePath, m_oErrorObj);
		}
		return "Done";
	}
}
