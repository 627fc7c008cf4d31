/*
 * Holds the integer codes used for device commands. The first group gives command status codes,
 * which ProcessCommands writes into Commands.Status. The second group gives command type codes,
 * kept in separate numeric ranges: 1–5 for resets and log clearing, the 500s for uploads, 602 for
 * remote enrolment, 1501 for deletion and 99999 for reboot.
 */
package Essl.Logics.DeviceManagement.DeviceCommands;

import beltaBex.EsslObject;

/**
 * Constants used for device commands: command statuses and command types.
 */
public class CommandTypeConstants extends EsslObject {
	/**
	 * Status codes: failure is the only negative value. PROCESSING (2) is what UpdateCommandList
	 * stores once a command has been handed to a device.
	 */
	public static final int CON_COMMANDTYPE_STATUS_PENDING									= 0;
	public static final int CON_COMMANDTYPE_STATUS_SUCCESS									= 1;
	public static final int CON_COMMANDTYPE_STATUS_FAILURE									= -1;
	public static final int CON_COMMANDTYPE_STATUS_PROCESSING								= 2;
	
	
	/**
	 * Type codes reuse 1 and 2, which the status group also uses, so a value's meaning depends on
	 * which column or field it is read from.
	 */
	public static final int CON_COMMANDTYPE_RESET_DEVICE_ERROR 		                    = 1;
	public static final int CON_COMMANDTYPE_RESET_STAMP 						 			= 2;
	public static final int CON_COMMANDTYPE_RESET_OP_STAMP 						 			= 3;
	public static final int CON_COMMANDTYPE_RESET_PHOTO_STAMP 						 	 	= 4;
	public static final int CON_COMMANDTYPE_CLEAR_LOG 						 			    = 5;
	
	public static final int CON_COMMANDTYPE_UPLOAD_USER_INFO 			                    = 501;
	public static final int CON_COMMANDTYPE_UPLOAD_USER_FP 			                        = 502;
	public static final int CON_COMMANDTYPE_UPLOAD_USER_FACE 			                    = 503;
	public static final int CON_COMMANDTYPE_UPLOAD_USER_PALM 			                    = 504;
	
	public static final int CON_COMMANDTYPE_REMOTE_ENROLL_USER_FP 			                = 602;
	
	
	public static final int CON_COMMANDTYPE_DELETE_USER_INFO 			                    = 1501;
	
	
	
	
	public static final int CON_COMMANDTYPE_DEVICE_REBOOT 				                    = 99999;
	
	
}
