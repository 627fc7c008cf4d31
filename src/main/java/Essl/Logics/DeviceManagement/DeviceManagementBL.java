package Essl.Logics.DeviceManagement;

import Essl.EPushServerBL;

import beltaBex.DbAccess.EsslDBConnection;

/**
 * Base of the device-side workers and request handlers. It keeps one ServiceManagement on the
 * same connection, through which they reach the database.
 */
public abstract class DeviceManagementBL extends EPushServerBL
{
    private ServiceManagement m_oServiceManagement = null;
    
    /**
     * This object and its ServiceManagement draw from the same pool. The ServiceManagement is
     * created once here and kept for the life of the object.
     */
    public DeviceManagementBL(EsslDBConnection oEsslDBConnection)
    {
        super(oEsslDBConnection);
        
        m_oServiceManagement = new ServiceManagement(oEsslDBConnection);
    }
    
    protected ServiceManagement GetServiceManagement()
    {
        return m_oServiceManagement;
    }
}
