/*
 * Appends one timestamped line per call to the error log file named by
 * EsslApplicationConfiguration, opening the file in append mode and closing it before returning.
 * The overload taking an exception also adds that exception's stack trace from GetStackTrace, and
 * first recreates the file once it passes a size limit. An IOException in either overload is
 * printed to standard output and not rethrown.
 */
package beltaBex;

import Essl.EsslApplicationConfiguration;

import beltaBex.Utilities.FileUtility;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**********************************************************************************************************************
 * Class Name : EsslLogger
 * Purpose : Writes exception and error message in log file
***********************************************************************************************************************/
public class EsslLogger extends EsslObject 
{
    public static void WriteLog(String strLogMessage)
    {
        BufferedWriter oBufferedWriter = null;
        
        try 
        {
            String strFileName = EsslApplicationConfiguration.GetErrorLogFile();
            File oFile  = FileUtility.CreateFile(strFileName, false);
 
            // The true flag appends, so earlier entries stay in the file.
            FileWriter oFileWriter = new FileWriter(oFile ,true);
            oBufferedWriter = new BufferedWriter(oFileWriter);
             
            // The seven S letters pad the milliseconds to seven digits, so 123 ms prints as
            // 0000123.
            DateFormat oDateFormat = new SimpleDateFormat(EsslConstants.DATE_FORMAT_FULL + "_SSSSSSS");
            oBufferedWriter.write(oDateFormat.format(new java.util.Date().getTime()) + "  --> " + strLogMessage);
            
            oBufferedWriter.newLine();
            oBufferedWriter.flush();
            // Closed here and again in finally; a second close of a BufferedWriter has no effect,
            // and the one in finally covers a write that threw first.
            oBufferedWriter.close();
        } 
        catch (IOException e) 
        {
            System.out.println(e.getMessage());
        }
        finally
        {
            try 
            {
                if(oBufferedWriter != null)
                {
                    oBufferedWriter.close();
                }
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
            }
        }
    }
    
    public static void WriteLog(String strLogMessage,java.lang.Exception oException)
    {
        BufferedWriter oBufferedWriter = null;
        
        try 
        {
            String strFileName = EsslApplicationConfiguration.GetErrorLogFile();
            File oFile  = FileUtility.CreateFile(strFileName, false);
            
            if(oFile.exists() == true)
            {
                // The limit below is 1.024E07 bytes, that is 10,240,000; a file of exactly that
                // size is kept.
                double bytes = oFile.length();
                
                // Recreate the log file once it grows beyond this size
                if(bytes > 1.024E07)
                {
                    // Deleting first means the old entries are lost and this entry starts the new
                    // file.
                    FileUtility.DeleteFile(oFile);
                    oFile  = FileUtility.CreateFile(strFileName, false);
                }
            }
           
            FileWriter oFileWriter = new FileWriter(oFile ,true);
            oBufferedWriter = new BufferedWriter(oFileWriter);
           
            DateFormat oDateFormat = new SimpleDateFormat(EsslConstants.DATE_FORMAT_FULL + "_SSSSSSS");
            // The stack trace text spans several lines, so one entry takes more than one line in
            // the file.
            oBufferedWriter.write(oDateFormat.format(new java.util.Date().getTime()) + "  --> " + strLogMessage + "-->" + GetStackTrace(oException));
            
            oBufferedWriter.newLine();
            oBufferedWriter.flush();
            oBufferedWriter.close();
            
            oFileWriter = null;
            oFile = null;
        } 
        catch (IOException e) 
        {
            System.out.println(e.getMessage());
        }
        finally
        {
            try 
            {
                if(oBufferedWriter != null)
                {
                    oBufferedWriter.close();
                }
                
                oBufferedWriter = null;
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Prints the trace into an in-memory buffer and decodes it as UTF-8; the exception must not be
     * null.
     */
    public static String GetStackTrace(java.lang.Exception oException)
    {
        String strStackTrace = "";
        
        ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
        java.io.PrintStream oPrintStream = new java.io.PrintStream(oByteArrayOutputStream);
   
        oException.printStackTrace(oPrintStream);
        
        try 
        {
            // If the charset is unsupported, the empty string set above is returned.
            strStackTrace =  oByteArrayOutputStream.toString("UTF8");
        } 
        catch (UnsupportedEncodingException e) 
        {
          
        }
        
        oPrintStream.close();
        
        try 
        {
            oByteArrayOutputStream.close();
        } 
        catch (IOException e) 
        {
          
        }
        
        // Trimming removes the line break that printStackTrace writes after its last frame.
        return strStackTrace.trim();
    }
}
