/*
 * Keeps a message, its type and its code as strings, all three starting empty; each setter stores
 * the value as given and each getter returns it trimmed.
 */
package beltaBex;

/**********************************************************************************************************************
 * Class Name : EsslErrorObj
 * Purpose : Use for Holds the error data that has occurred in the business layer.
***********************************************************************************************************************/
public class EsslErrorObj extends EsslObject 
{
    private String m_strMessage = "";
    private String m_strMessageType = "";
    private String m_strMessageCode = "";
    
    public void SetMessage(String strMessage)
    {
        m_strMessage = strMessage;
    }
    
    public String GetMessage()
    {
        // Setting null makes this getter, and likewise the other two, throw NullPointerException,
        // because trim is called on the stored value.
        return m_strMessage.trim();
    }
    
    public void SetMessageType(String strMessageType)
    {
        m_strMessageType = strMessageType;
    }
    
    public String GetMessageType()
    {
        return m_strMessageType.trim();
    }
    
    public void SetMessageCode(String strMessageCode)
    {
        m_strMessageCode = strMessageCode;
    }
    
    public String GetMessageCode()
    {
        return m_strMessageCode.trim();
    }
}
