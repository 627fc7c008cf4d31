package Essl.Logics.DeviceManagement.DeviceInfo;

import Essl.Logics.Data.Master.Device;
import Essl.Logics.DeviceManagement.DeviceManagementBL;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;

import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * Long-running Callable that refreshes information for all devices in the shared queue until the
 * connection becomes invalid or the thread is interrupted.
 */
public class ProcessDeviceInfo extends DeviceManagementBL implements Callable
{
    private Queue<Device> m_oDeviceLinkedList = null;
    private long m_lSleepTime = 0;
    
    public ProcessDeviceInfo(EsslDBConnection oEsslDBConnection, Queue<Device> oDeviceLinkedList, long lSleepTime)
    {
        super(oEsslDBConnection);
        
        m_oDeviceLinkedList = oDeviceLinkedList;
        m_lSleepTime = lSleepTime;
    }
    
    @Override
    public void ProcessRequest()
    {
    }
    
    @Override
    public String call() 
    {
        // Blocks until the loop exits, so "Done" is returned only after the connection check
        // fails or the thread is interrupted.
        ProcessDeviceInfo();
        
        return "Done";
    }
    
    private void ProcessDeviceInfo()
    {
        while(!Thread.currentThread().isInterrupted())
        {
            try 
            {
                EsslErrorObj oError = new EsslErrorObj();
                
                if(GetServiceManagement().IsValidConnection() == false)
                {
                    // Exits the loop, as an interrupted sleep does; exceptions keep it running.
                    return;
                }
                
                GetServiceManagement().ProcessAllDeviceInfo(m_oDeviceLinkedList, oError);
            }
            catch(Exception oException)
            {
                // Any failure is logged and the loop carries on with the next cycle.
                EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceInfo.ProcessDeviceInfo>>ProcessDeviceInfo>>Exception>>" + oException.toString());
            }
            
            //  sleep for configured time
            try
            {
                // An interrupt ends the loop.
                Thread.sleep(m_lSleepTime);        
                System.gc(); 
            }
            catch(InterruptedException ex)
            {
                Thread.currentThread().interrupt();
            }
            catch(Exception ex)
            {
            }
        }
    }
}
