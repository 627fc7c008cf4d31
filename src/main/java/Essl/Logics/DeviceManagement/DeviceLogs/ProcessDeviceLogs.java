/*
 * Runs the device log pipeline. call() enters a loop that, while the service connection is valid,
 * asks the service management layer to fill a (thread count + 1) × 2 array of log-id lists and log
 * lists. It then starts one ProcessDeviceLogsBatch per non-empty row on a fresh fixed thread pool.
 * Each pass waits for that pool before sleeping and asking again, so passes do not overlap unless
 * the 30-minute wait runs out. The device queue and the pass's error object are handed to every
 * batch task as the same instances.
 */
package Essl.Logics.DeviceManagement.DeviceLogs;

import Essl.EsslApplicationConfiguration;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.DeviceLogs;
import Essl.Logics.Data.Master.DeviceLogsComparator;
import Essl.Logics.DeviceManagement.DeviceManagementBL;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;

/**
 * Long-running poller: each pass fetches a batch of device logs, splits it across worker tasks,
 * waits for them, then sleeps and repeats until the service connection becomes invalid or the
 * thread is interrupted.
 */
public class ProcessDeviceLogs extends DeviceManagementBL implements Callable {
	
	private Queue<Device> m_oDeviceLinkedList = null;
	private ServletContext m_oServletContext = null;
	private int m_nThreadCount = 1;
	private long m_lRecordsForProcessing = 1000;
	private long m_lProcessSleepTime = 1000;
	private int m_nStoreLogs = 0;
	private int m_nStoreLogType = 0;

	/**
	 * Non-positive thread count, batch size or sleep time fall back to 1, 1000 and 1000 ms. For
	 * example, nThreadCount 0 becomes 1, which gives two rows and two pool threads per pass.
	 */
	public ProcessDeviceLogs(EsslDBConnection oEsslDBConnection, ServletContext oServletContext, 
			int nStoreLogs,int nStoreLogType, Queue<Device> oDeviceLinkedList, int nThreadCount, long lRecordsForProcessing, long lProcessSleepTime) {
		super(oEsslDBConnection);
		
		m_oServletContext = oServletContext;
		m_nStoreLogs = nStoreLogs;
		m_nStoreLogType = nStoreLogType;
		m_oDeviceLinkedList = oDeviceLinkedList;
		if(nThreadCount > 0 ) {
			m_nThreadCount = nThreadCount;
		} else {
			m_nThreadCount = 1;
		}
		if( lRecordsForProcessing > 0) {
			m_lRecordsForProcessing = lRecordsForProcessing ;
		} else {
			m_lRecordsForProcessing = 1000;
		}
		if( lProcessSleepTime > 0) {
			m_lProcessSleepTime = lProcessSleepTime ;
		} else {
			m_lProcessSleepTime = 1000;
		}
	}
	
	public void ProcessRequest() {
	}

	protected void SetServletContext(ServletContext oServletContext) {
		this.m_oServletContext = oServletContext;
	}
	
	protected ServletContext GetServletContext() {
		return this.m_oServletContext;
	}
	
	protected int GetStoreLogs() {
		return m_nStoreLogs;
	}
	
	protected int GetStoreLogType() {
		return m_nStoreLogType;
	}
	
	protected Queue<Device> GetDeviceList() {
		return m_oDeviceLinkedList;
	}
	
	protected int GetThreadCount() {
		return m_nThreadCount;
	}
	
	protected long GetRecordsForProcessing() {
		return m_lRecordsForProcessing;
	}
	
	protected long GetProcessSleepTime() {
		return m_lProcessSleepTime;
	}

	/**
	 * Blocks until the polling loop ends and only then returns "Done"; it does not return between
	 * passes.
	 */
	public String call() {
		ProcessDeviceLogs();
		return "Done";
	}
	
	private void ProcessDeviceLogs() {
		EsslErrorObj oErrorObj;
		List<String> arrDeviceLogIds;
		LinkedList<DeviceLogs> arrDeviceLogs;
        while (!Thread.currentThread().isInterrupted()) {
            try {
            	oErrorObj = new EsslErrorObj();
            	arrDeviceLogIds = null;
            	arrDeviceLogs = null;
            	// One row per worker index from 0 to the thread count inclusive. Slot [0] is read
            	// back as a List<String> of log ids and slot [1] as a LinkedList<DeviceLogs>.
            	Object[][] arrLogObject = new Object[GetThreadCount() + 1][2];
            	// Total records asked for in one pass. For example, 1000 per thread with 4 threads
            	// requests 4000, passed with the thread count to GetDeviceLogs.
            	long lRecordsForProcessing = GetRecordsForProcessing() * GetThreadCount();
            	boolean bDataPresent = false;
            	if(GetServiceManagement().IsValidConnection()) {
            		bDataPresent = GetServiceManagement().GetDeviceLogs(arrLogObject, lRecordsForProcessing, GetThreadCount(), oErrorObj);
            	} else {
            		break;
            	}
            	if(bDataPresent) {
            		// The pool size equals the row count, so every row's task can run at once. A
            		// new pool is created and shut down on each pass.
            		ExecutorService executorService_Main = Executors.newFixedThreadPool(GetThreadCount() + 1);
            		Callable<String> oCallable;
            		Future future;
            		Collection<Future> arrFutureCollection = new HashSet<Future>();
            		// Grows as rows are visited, so each batch receives the logs of all
            		// lower-index rows that had data. For example, with rows 0 and 1 filled, batch
            		// 0 gets an empty list and batch 1 gets row 0's sorted logs.
            		LinkedList<DeviceLogs> oList_MainDeviceLogs=new  LinkedList<DeviceLogs>();
                	for (int nIndex = 0; nIndex <= GetThreadCount(); nIndex++) {
                		LinkedList<DeviceLogs> arrDeviceLogsForIndex=new  LinkedList<DeviceLogs>();
                		// The copy is taken before this row's logs are appended, so it never
                		// includes the row itself.
                		arrDeviceLogsForIndex.addAll(oList_MainDeviceLogs);
                		if(arrLogObject[nIndex] != null ) {
                			arrDeviceLogIds = (List<String>)arrLogObject[nIndex][0];
                    		arrDeviceLogs = (LinkedList<DeviceLogs>)arrLogObject[nIndex][1];
                    		// Rows with a null or empty id list or log list start no task and add
                    		// nothing to the accumulated list.
                    		if( arrDeviceLogIds != null && arrDeviceLogs != null && arrDeviceLogIds.size() > 0 && arrDeviceLogs.size() > 0) {
                    			// Sorted in place, so the batch task and the accumulated list both
                    			// see the comparator's order.
                    			Collections.sort(arrDeviceLogs, new DeviceLogsComparator());
                    			oList_MainDeviceLogs.addAll(arrDeviceLogs);
                    			oCallable = new ProcessDeviceLogsBatch(GetDBConnection(), GetStoreLogs(), 
                    					GetStoreLogType(), GetDeviceList(),arrDeviceLogsForIndex, arrDeviceLogIds, arrDeviceLogs, nIndex, GetLogImageDirectory(), GetLogTempImageDirectory(),oErrorObj);
                            	future = executorService_Main.submit(oCallable);
                            	arrFutureCollection.add(future);
                    		}
                		}
                	}
                	// shutdown refuses new submissions but lets submitted batches finish;
                	// awaitTermination then blocks for up to 30 minutes.
                	executorService_Main.shutdown();
                	executorService_Main.awaitTermination(30, TimeUnit.MINUTES);
            	}
            } catch (Exception oException) {
              // Any exception in a pass, including an InterruptedException from awaitTermination,
              // is logged, and the loop goes on to the sleep in finally.
              EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceLogs.ProcessDeviceLogs>>ProcessDeviceLogs>>Exception>>", oException);
            } finally {
	            try {
	                // The sleep also runs after break and after exceptions; an interrupt here ends
	                // the loop.
	                Thread.sleep(GetProcessSleepTime());
	                System.gc();
	            } catch (InterruptedException e) {
	                // Sets the interrupt flag again, since throwing InterruptedException clears
	                // it, so the while condition can see it.
	                Thread.currentThread().interrupt();
	            } catch (Exception e) {
	            }
            }
        }
	}
	
	/**
	 * getRealPath maps the configured web path to a filesystem path and returns null when the
	 * container cannot translate it.
	 */
	private String GetLogImageDirectory() {
		return GetServletContext().getRealPath(EsslApplicationConfiguration.GetLogImageDirectory() + File.separator);
	}
	
	private String GetLogTempImageDirectory() {
		return GetServletContext().getRealPath(EsslApplicationConfiguration.GetLogTempImageDirectory()+ File.separator);
	}
}
