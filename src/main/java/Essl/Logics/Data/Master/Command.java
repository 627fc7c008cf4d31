/*
 * Holds one command record's ids, status, creator and timestamps as mutable fields, with each
 * numeric id starting at -1 until a setter runs. Equality and hashing both depend only on
 * commandId, so two instances that differ in every other field still compare equal and produce the
 * same hash.
 */
package Essl.Logics.Data.Master;

import beltaBex.Utilities.HashCodeUtil;

import java.util.Date;

public class Command  extends MasterData{
    /**
     * -1 marks an id not yet assigned; the other numeric fields below use the same marker.
     */
    private long commandId = -1;
    private int commandTypeId = -1;
    private long deviceId = -1;
    private long employeeId = -1;
    private int bioId = -1;
    private int status = -1;
    private long deviceCommandId = -1;
    private int createdBy = -1;
    private Date createdOn;
    private  Date modifiedOn;

    public long getCommandId() {
        return commandId;
    }

    public void setCommandId(long commandId) {
        this.commandId = commandId;
    }

    public int getCommandTypeId() {
        return commandTypeId;
    }

    public void setCommandTypeId(int commandTypeId) {
        this.commandTypeId = commandTypeId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public int getBioId() {
        return bioId;
    }

    public void setBioId(int bioId) {
        this.bioId = bioId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDeviceCommandId() {
        return deviceCommandId;
    }

    public void setDeviceCommandId(long deviceCommandId) {
        this.deviceCommandId = deviceCommandId;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public Date getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    @Override
    public boolean equals(Object oObject)
    {
        if (oObject instanceof Command)
        {
            Command refCommand = (Command) oObject;
            // Compares the strings built by toString, so equality comes down to equal commandId
            // values; see toString for the arithmetic.
            return refCommand.toString().equals(toString());
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Seeds with 23 and mixes in only commandId, which keeps hashCode consistent with equals.
        int result  = 23;
        result  =  HashCodeUtil.hash(result , getCommandId());
        return result;

    }
    @Override
    public String toString ()
    {
        // 23 + getCommandId() is evaluated as long addition before the empty string turns it into
        // text, so id 7 yields "30" and the default -1 yields "22". Adding 23 maps distinct longs
        // to distinct sums, even with wraparound, so the string still identifies the id.
        return 23 + getCommandId() + "";
    }

}
