/*
 * Polls a configured file directory for device text files and hands them to parallel workers until
 * its thread is interrupted. call runs the polling loop. Each pass keeps files whose names start
 * with the configured prefix and end in .txt, orders them newest first, caps the count, splits
 * them into groups and runs one ProcessDeviceOperationsForFiles per group on a new thread pool.
 * Every worker gets the same connection object, device queue, store settings, charset and target
 * directories, plus its group index. A pass ends when the pool terminates or its wait runs out,
 * and the loop then sleeps before the next scan.
 */
package Essl.Logics.DeviceManagement.DeviceFiles;

import Essl.EsslApplicationConfiguration;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.DeviceManagement.DeviceManagementBL;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.EsslLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class ProcessDeviceFiles extends DeviceManagementBL implements Callable {

    /**
     * Passed by reference to every worker, so all groups share one device queue.
     */
    private Queue<Device> m_oDeviceLinkedList = null;
    private ServletContext m_oServletContext = null;

    private String m_strFileNameFilter = "";
    /**
     * Upper bound on files taken per pass; 0 yields a single empty group.
     */
    private long m_lFileCountForProcess = 0;
    private int m_nStoreLogs = 0;
    private int m_nStoreLogType = 0;

    private String m_strCharset = "";

    private long m_lProcessSleepTime = 1000;    // In milliseconds

    /**
     * A sleep time of 0 or less falls back to 1000 ms.
     */
    public ProcessDeviceFiles(EsslDBConnection oEsslDBConnection, int nStoreLogs, int nStoreLogType,
                              Queue<Device> oDeviceList, ServletContext oServletContext, String strFileNameFilter,
                              long lFileCountForProcess, String strCharset, long lProcessSleepTime) {
        super(oEsslDBConnection);

        m_nStoreLogs = nStoreLogs;
        m_nStoreLogType = nStoreLogType;

        m_oServletContext = oServletContext;
        m_strFileNameFilter = strFileNameFilter;
        m_lFileCountForProcess = lFileCountForProcess;
        m_oDeviceLinkedList = oDeviceList;

        m_strCharset = strCharset;

        if (lProcessSleepTime > 0) {
            m_lProcessSleepTime = lProcessSleepTime;
        } else {
            m_lProcessSleepTime = 1000;
        }
    }

    /**
     * Empty: the work of this class runs through call, not through the request path of its base
     * class.
     */
    public @Override
    void ProcessRequest() {
    }

    // Device store logs
    protected int GetStoreLogs() {
        return m_nStoreLogs;
    }

    // Device store log type
    protected int GetStoreLogType() {
        return m_nStoreLogType;
    }

    protected Queue<Device> GetDeviceList() {
        return m_oDeviceLinkedList;
    }

    protected void SetServletContext(ServletContext oServletContext) {
        m_oServletContext = oServletContext;
    }

    protected ServletContext GetServletContext() {
        return m_oServletContext;
    }

    protected long GetProcessSleepTime() {
        return m_lProcessSleepTime;
    }

    /**
     * Blocks until the thread is interrupted, so "Done" is returned only once the polling loop has
     * stopped.
     */
    public String call() {
        ProcessDeviceFiles();
        return "Done";
    }

    private void ProcessDeviceFiles() {
        // This loop runs until the thread is interrupted. Any exception is logged and the loop
        // sleeps before scanning again.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // If the servlet context cannot map the directory, getRealPath yields null and the
                // File constructor throws, which is logged like any other failure; listFiles
                // returns null for a missing folder, and the pass is then skipped.
                File oDeviceFolder = new File(GetDeviceInfoFilePath());

                FilenameFilter oFilenameFilter = new FilenameFilter() {
                    @Override
                    public boolean accept(File oDirectory, String strFileName) {
                        if (strFileName.startsWith(m_strFileNameFilter) == true)    // Process only log files...
                        {
                            return strFileName.endsWith(".txt");
                        } else {
                            return false;
                        }
                    }
                };

                File[] arrFiles = oDeviceFolder.listFiles(oFilenameFilter);

                long lFileLength = 0;
                if (arrFiles != null && arrFiles.length > 0) {
                    // Newest files come first, so the cap drops the oldest ones.
                    Arrays.sort(arrFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                    lFileLength = arrFiles.length;

                    // Process only the intended number of files...
                    if (lFileLength > m_lFileCountForProcess) {
                        lFileLength = m_lFileCountForProcess;
                    }

                    ArrayList<ArrayList> arrListFiles = new ArrayList<ArrayList>();

                    ArrayList<File> arrProcessFiles = new ArrayList<File>();

                    long lFileCounter = 0;

                    // Divide the files into groups of about a tenth of the files to process
                    for (int nFileIndex = 0; nFileIndex < lFileLength; nFileIndex++) {
                        // With group size lFileLength / 10, 25 files give groups of 2: 12 full
                        // groups plus a final single file, 13 in all. Under 10 files the size is
                        // 0, so the test is true at once; an empty group comes first and then each
                        // file gets its own group, so 3 files give 4 groups.
                        if (lFileCounter >= (lFileLength / 10)) {
                            arrListFiles.add(arrProcessFiles);

                            lFileCounter = 0;
                            arrProcessFiles = new ArrayList<File>();
                        }

                        arrProcessFiles.add(arrFiles[nFileIndex]);
                        lFileCounter++;
                    }

                    // Add the remaining files...
                    arrListFiles.add(arrProcessFiles);

                    // Blocks this loop until the workers finish or the 20-minute wait ends.
                    ProcessDeviceArrayFiles(arrListFiles);
                }

            } catch (Exception oException) {
                EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceFiles.ProcessDeviceFiles>>ProcessDeviceFiles>>Exception>>", oException);
            } finally {
                // Do cleanup here...
                try {
                    // The sleep runs after every pass, failed or not; an interrupt during it
                    // restores the flag so the while test ends the loop.
                    Thread.sleep(GetProcessSleepTime());
                    System.gc();
                } catch (InterruptedException oException) {
                    Thread.currentThread().interrupt();
                } catch (Exception oException) {
                }
            }
        }
    }

    private void ProcessDeviceArrayFiles(ArrayList<ArrayList> arrListFiles) throws Exception {
        // A fresh pool each pass with one thread per group plus one, so no worker waits behind
        // another.
        ExecutorService executorService_Main = Executors.newFixedThreadPool(arrListFiles.size() + 1);

        Collection<Future> arrFutureCollection = new HashSet<Future>();

        for (int nIndex = 0; nIndex < arrListFiles.size(); nIndex++) {
            ArrayList<File> arrProcessFiles = arrListFiles.get(nIndex);

            Callable oCallable = new ProcessDeviceOperationsForFiles(GetDBConnection(),
                    GetStoreLogs(), GetStoreLogType(), GetDeviceList(), arrProcessFiles,
                    GetErrorInfoFilePath(), GetDeviceFileProcessedPath(), GetLogImageDirectory(),
                    GetLogImageBLDirectory(), m_strCharset, nIndex);

            arrFutureCollection.add(executorService_Main.submit(oCallable));
        }

        try {
            executorService_Main.shutdown();
            // shutdown lets submitted work finish but accepts no more, and the wait lasts at most
            // 20 minutes. If the wait is interrupted, the flag is restored and the exception
            // rethrown, so the next sleep fails at once and the polling loop stops.
            executorService_Main.awaitTermination(20, TimeUnit.MINUTES);
        } catch (Exception oException) {
            EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceFiles.ProcessDeviceFiles>>ProcessDeviceArrayFiles>>Exception>>", oException);
            Thread.currentThread().interrupt();
            throw oException;
        }
    }

    private String GetLogImageDirectory() {
        // Directory paths are resolved through the servlet context from configured names; the
        // processed and error folders sit inside the file directory.
        return GetServletContext().getRealPath(EsslApplicationConfiguration.GetLogImageDirectory() + File.separator);
    }

    private String GetLogImageBLDirectory() {
        return GetServletContext().getRealPath(EsslApplicationConfiguration.GetLogImageBLDirectory() + File.separator);
    }

    private String GetDeviceInfoFilePath() {
        return GetServletContext().getRealPath(EsslApplicationConfiguration.GetFileDirectory() + File.separator);
    }

    private String GetDeviceFileProcessedPath() {
        return GetServletContext().getRealPath(
                        EsslApplicationConfiguration.GetFileDirectory() + File.separator
                                + EsslApplicationConfiguration.GetDeviceProcessedDirectory() + File.separator);
    }

    private String GetErrorInfoFilePath() {
        return GetServletContext().getRealPath(
                        EsslApplicationConfiguration.GetFileDirectory() + File.separator
                                + EsslApplicationConfiguration.GetFileErrorDirectory() + File.separator);
    }
}
