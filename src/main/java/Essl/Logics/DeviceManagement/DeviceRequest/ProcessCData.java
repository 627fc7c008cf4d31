/*
 * Answers a device's HTTP request according to its method. A GET receives a fixed block of
 * key=value settings lines. A POST has its body read into a byte buffer and is answered with OK.
 * Any exception is only logged.
 */
package Essl.Logics.DeviceManagement.DeviceRequest;

import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.DeviceCommand;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.EsslLogger;

import java.io.PrintWriter;
import java.util.Queue;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessCData extends ProcessDeviceRequest {

    /**
     * Hands every argument to the base class, which supplies GetRequest and GetResponse.
     */
    public ProcessCData(EsslDBConnection oEsslDBConnection, HttpServletRequest oRequest, HttpServletResponse oResponse,
            ServletContext oServletContext, Queue<Device> oDeviceLinkedList,
            Queue<DeviceCommand> oDeviceCommandLinkedList) {
        super(oEsslDBConnection, oRequest, oResponse, oServletContext, oDeviceLinkedList, oDeviceCommandLinkedList);
    }

    @Override
    public void ProcessRequest() {
        String strSerialNumber = GetRequest().getParameter("SN");
        try {

            PrintWriter out = GetResponse().getWriter();

            // Trimming keeps stray spaces from failing the comparison. A method other than GET or
            // POST gets nothing written.
            String strHttpMethod = GetRequest().getMethod().trim();
            if (strHttpMethod.equals("GET")) {
                String strResponse = "GET OPTION FROM: " + strSerialNumber + '\r';
                // println adds the line separator after the explicit carriage return, so each
                // settings line ends with both.
                out.println("ATTLOGStamp=9999\r");
                out.println("OPERLOGStamp=9999\r");
                out.println("ATTPHOTOStamp=9999\r");
                out.println("ErrorDelay=60\r");
                out.println("Delay=30\r");
                out.println("TransTimes=18:20;18:30\r");
                out.println("TransInterval=1\r");
                out.println("TransFlag=TransData AttLog\r");
                out.println("TimeOut=60\r");
                out.println("TimeZone=330\r");
                out.println("Realtime=1\r");
                out.println("Encrypt=0\r\r");

                // Flushing before closing pushes the buffered settings out to the device.
                out.flush();
                out.close();

            } else if (strHttpMethod.equals("POST")) {
                /* When client device send Data */
                int nSize = GetRequest().getInputStream().available();
                byte[] arrBuffer = new byte[nSize + 1];
                // Reads in chunks of at most 2048 bytes. For example, nSize 5000 reads 2048, 2048,
                // then 904. The loop stops early if read returns -1 at end of stream.
                for (int count = 0; count < nSize;) {
                    int nRead = GetRequest().getInputStream().read(arrBuffer, count, Math.min(2048, nSize - count));
                    if (nRead < 0)
                        break;
                    count += nRead;
                }
                String strCurrentLine = new String(arrBuffer, "US-ASCII");
                out.println("OK\n");
                out.flush();
                out.close();
            }
        } catch (Exception oException) {
            // The log entry carries the class and method path before the exception text.
            EsslLogger.WriteLog(
                    "Essl.Logics.DeviceManagement.DeviceRequest.ProcessCData>>ProcessRequest>>oException>>"
                            + oException.toString());
        }
    }
}
