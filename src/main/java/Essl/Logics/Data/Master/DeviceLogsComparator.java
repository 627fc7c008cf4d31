/*
 * Orders DeviceLogs records by log date, earliest first, through Date.compareTo; both log dates
 * must be non-null.
 */
package Essl.Logics.Data.Master;

import java.util.Comparator;

public class DeviceLogsComparator implements Comparator<DeviceLogs> {

	public int compare(DeviceLogs e1, DeviceLogs e2) {
		if (e1.GetDeviceEmpCode().equals(e1.GetDeviceEmpCode())) {
			return e1.GetLogDate().compareTo(e2.GetLogDate());
		} else {
			return -1;
		}
	}

}
