/*
 * Reads a batch of device files into stamp-info objects and hands the whole batch to the service
 * layer in one call. The file name prefix of the first entry chooses that call. Each file is then
 * moved, deleted or logged according to its own outcome. call() drives the sequence: read the
 * files, run UpdateFileInfoToDB, and run UpdateFileInfoAfterDB only if the service call reports
 * success. The device queue, paths and store-log settings are fixed at construction. The file list
 * is cleared after the first call(), so a later call() reads nothing and just returns "Done".
 */
package Essl.Logics.DeviceManagement.DeviceFiles;

import Essl.EPushServerConstants;
import Essl.EsslApplicationConfiguration;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.ProcessDeviceStampInfo;
import Essl.Logics.DeviceManagement.DeviceManagementBL;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.FileUtility;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.Callable;

public class ProcessDeviceOperationsForFiles extends DeviceManagementBL implements Callable
{
    /**
     * The constructor stores the caller's queue reference, so the service calls see the same queue
     * object the caller holds.
     */
    private Queue<Device> m_oDeviceLinkedList = null;
    /**
     * Positions in this list match slots in the stamp-info array built by call(); a null file
     * leaves a null slot there.
     */
    private ArrayList<File> m_arrProcessFiles = null;
    /**
     * Destination for failed files whose error message contains "DEADLOCK" in any letter case.
     */
    private String m_strErrorDirectoryPath = "";
    /**
     * Destination for successfully processed files when the store-log settings ask for file
     * storage.
     */
    private String m_strDeviceFileProcessedPath = "";
    /**
     * This and the next path are passed only to the photo-stamp service call.
     */
    private String m_strLogImagePath = "";
    private String m_strLogImageBLPath = "";
    private int m_nLoopIndex = 0;
    /**
     * Compared with the configuration's STORE_PROCESSED_STAMP_LOGS constants to choose between
     * moving and deleting processed files.
     */
    private int m_nStoreLogs = 0;
    private int m_nStoreLogType = 0;
    /**
     * Passed to every ProcessDeviceStampInfo constructor when the file contents are read.
     */
    private String m_strCharset = "";

    public ProcessDeviceOperationsForFiles(EsslDBConnection oEsslDBConnection, int nStoreLogs, int nStoreLogType, Queue<Device> oDeviceLinkedList, ArrayList<File> arrProcessFiles, 
                                            String strErrorDirectoryPath, String strDeviceFileProcessedPath, String strLogImagePath, String strLogImageBLPath, String strCharset, 
                                            int nLoopIndex)
    {
        super(oEsslDBConnection);
        
        m_nStoreLogs = nStoreLogs;
        m_nStoreLogType = nStoreLogType;
        m_oDeviceLinkedList = oDeviceLinkedList;
        m_arrProcessFiles = arrProcessFiles;
        m_strErrorDirectoryPath = strErrorDirectoryPath;
        m_strDeviceFileProcessedPath = strDeviceFileProcessedPath;
        m_strLogImagePath = strLogImagePath;
        m_strLogImageBLPath = strLogImageBLPath;
        m_nLoopIndex = nLoopIndex;
        m_strCharset = strCharset;
    }
    
    @Override
    public void ProcessRequest()
    {
    }
    
    protected int GetStoreLogs()
    {
        return m_nStoreLogs;
    }

    protected int GetStoreLogType()
    {
        return m_nStoreLogType;
    }

    protected Queue<Device> GetDeviceList()
    {
        return m_oDeviceLinkedList;
    }
    
    @Override
    public String call() throws Exception 
    {
        ProcessDeviceStampInfo[] arrProcessDeviceStampInfo = null;
        
        try
        {
            // A null or empty list skips both reading and the database step.
            if(m_arrProcessFiles != null && m_arrProcessFiles.size() > 0)
            {
                // Sized to the list so that file i maps to slot i.
                arrProcessDeviceStampInfo = new ProcessDeviceStampInfo[m_arrProcessFiles.size()];
                
                for(int nFileIndex = 0; nFileIndex < m_arrProcessFiles.size(); nFileIndex++)
                {
                    File oDeviceFile = m_arrProcessFiles.get(nFileIndex);
                    
                    if(oDeviceFile != null)
                    {
                        //  read file and create object
                        arrProcessDeviceStampInfo[nFileIndex] = new ProcessDeviceStampInfo(oDeviceFile, m_strCharset);
                    }
                }
                
                //  store the operation data in db
                UpdateFileInfoToDB(arrProcessDeviceStampInfo);
            }
        }
        finally
        {
            // Runs even when reading or the database step throws, so the exception still
            // propagates but the same files are not handed over again by this object.
            arrProcessDeviceStampInfo = null;
            m_arrProcessFiles = null;
        }
        
        return "Done";
    }
    
    private void UpdateFileInfoToDB(ProcessDeviceStampInfo[] arrProcessDeviceStampInfo)
    {
        EsslErrorObj oErrorObj = new EsslErrorObj();
        boolean bValid = false;
        
        if(arrProcessDeviceStampInfo != null && arrProcessDeviceStampInfo.length > 0)
        {
            // Only the first slot decides the operation for the whole batch. If that slot is null,
            // or its name matches none of the three prefixes, no service call runs and bValid
            // stays false.
            ProcessDeviceStampInfo oProcessDeviceStampInfo = arrProcessDeviceStampInfo[0];

            // The prefix is the configured type followed by an underscore. For example, a type
            // value of T matches "T_..." but not "T..." without the underscore.
            if(oProcessDeviceStampInfo != null && oProcessDeviceStampInfo.GetFileName().startsWith(EsslApplicationConfiguration.GetFileType01() + "_"))
            {
                // An invalid connection leaves bValid false, so no file in the batch is moved or
                // deleted and each stays where it was.
                if(GetServiceManagement().IsValidConnection())
                {
                    bValid = GetServiceManagement().ProcessDeviceOpStampForFilesAll(GetDeviceList(), arrProcessDeviceStampInfo, oErrorObj);
                }
            }
            else if(oProcessDeviceStampInfo != null && oProcessDeviceStampInfo.GetFileName().startsWith(EsslApplicationConfiguration.GetFileType02() + "_"))
            {
                if(GetServiceManagement().IsValidConnection())
                {
                    bValid = GetServiceManagement().ProcessDeviceTransactionStampForFilesAll(GetDeviceList(), arrProcessDeviceStampInfo, oErrorObj);
                }
            }
            else if(oProcessDeviceStampInfo != null && oProcessDeviceStampInfo.GetFileName().startsWith(EsslApplicationConfiguration.GetFileType03() + "_"))
            {
                if(GetServiceManagement().IsValidConnection())
                {
                    bValid = GetServiceManagement().ProcessDevicePhotoStampForFilesAll(GetDeviceList(), arrProcessDeviceStampInfo, m_strLogImagePath, 
                                                                                        m_strLogImageBLPath, oErrorObj);
                }
            }
        }

        // Per-file handling happens only after the batch call returns true; on false every file is
        // left untouched.
        if(bValid == true)
        {
            //  operation completed, handle the file
            UpdateFileInfoAfterDB(arrProcessDeviceStampInfo);
        }
    }
    
    private void UpdateFileInfoAfterDB(ProcessDeviceStampInfo[] arrProcessDeviceStampInfo)
    {
        // Loops over every slot, including null ones from null files, which the check below skips.
        for(int nIndex = 0; nIndex < arrProcessDeviceStampInfo.length; nIndex++)
        {
            ProcessDeviceStampInfo oProcessDeviceStampInfo = arrProcessDeviceStampInfo[nIndex];
            
            // Entries the service never started are skipped and their files stay in place.
            if(oProcessDeviceStampInfo != null && oProcessDeviceStampInfo.GetIsProcessStarted() == true)
            {
                // Success needs both an empty error message and the processed flag. A processed
                // entry that still carries a message takes the error branch.
                if(oProcessDeviceStampInfo.GetError().GetMessage().equals("") == true && oProcessDeviceStampInfo.GetProcessed() == true)
                {
                    //  no errors, report save completed
                    if(GetStoreLogs() == EsslApplicationConfiguration.STORE_PROCESSED_STAMP_LOGS_STORE && (GetStoreLogType() == EsslApplicationConfiguration.STORE_PROCESSED_STAMP_LOGS_TYPE_FILE || GetStoreLogType() == EsslApplicationConfiguration.STORE_PROCESSED_STAMP_LOGS_TYPE_DB_AND_FILE))
                    {
                        //  files have to be stored move processed files to another location
                        FileUtility.MoveFile(m_strDeviceFileProcessedPath, oProcessDeviceStampInfo.GetFile());
                    }
                    else
                    {
                        //  report has to be deleted delete processed files
                        FileUtility.DeleteFile(oProcessDeviceStampInfo.GetFile());
                    }
                }
                else
                {
                    //  log the error
                    ErrorOccured(oProcessDeviceStampInfo.GetError(), oProcessDeviceStampInfo.GetFileData(), oProcessDeviceStampInfo.GetDeviceSerialNumber(), "ProcessDeviceTransactionStamp");
                    
                    //  move to error directory if deadlock exception occurred
                    if(oProcessDeviceStampInfo.GetError().GetMessage().toUpperCase().contains("DEADLOCK") == true)
                    {
                        // Only deadlock failures are moved out. Other failures, such as
                        // primary-key errors, are logged but their files stay in the input
                        // location.
                        FileUtility.MoveFile(m_strErrorDirectoryPath, oProcessDeviceStampInfo.GetFile());
                    }
                }
            }
        }
    }
    
    /**
     * Returns true only after the branch that stores a non-empty message. Primary-key errors are
     * logged and return false. Deadlock errors return false without being logged or stored. An
     * empty message is logged and returns false.
     */
    public boolean ErrorOccured(EsslErrorObj oErrorObj, String strData, String strSerialNumber, String strSource)
    {
        boolean bValid = false;
        
        // This check is case-sensitive, while the deadlock check uppercases the message first.
        if(oErrorObj.GetMessage().contains("PRIMARY KEY"))
        {
            EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceFiles.ProcessDeviceOperationsForFiles>>ProcessDeviceOperations>>[" + strSerialNumber + "]ErrorOccured>>" + oErrorObj.GetMessage());
            bValid = false;
            return bValid;
        }
        
        if(oErrorObj.GetMessage().toUpperCase().contains("DEADLOCK"))
        {
            bValid = false;
            return bValid;
        }
        
        EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceFiles.ProcessDeviceOperationsForFiles>>ProcessDeviceOperations>>[" + strSerialNumber + "]ErrorOccured>>" + oErrorObj.GetMessage());

        //  store the error message
        if(oErrorObj.GetMessage().equals("") == false)
        {
            //  build the creation timestamp
            DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
            // Wraps the current time in java.sql.Date before formatting it with the full date
            // pattern, giving the creation timestamp stored with the error row.
            String strCreateDate = oDateFormat.format(new Date(new java.util.Date().getTime()));
            
            //  make the data transaction
            if(GetServiceManagement().IsValidConnection())
            {
                // The same error object receives any failure from storing the message, which
                // overwrites the message that was being stored.
                GetServiceManagement().AddDeviceErrorMessage(strSerialNumber, oErrorObj.GetMessage(), strData, strCreateDate, oErrorObj);
            }
            
            // Set to true even when the connection check failed and nothing was stored.
            bValid = true;
        }
        else
        {
            bValid = false;
        }
        
        return bValid;
    }
}
