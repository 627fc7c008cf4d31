package beltaBex.Utilities;

/**
 * Stand-in: the only caller, ServiceManagement's connection string of a parallel database, is a
 * private method that nothing calls, and no caller shows the cipher, so nothing is decrypted here.
 */
public class Encryption64
{
    public static String Decrypt(String strValue, String strKey)
    {
        // Throws for every argument, so any caller must expect UnsupportedOperationException.
        throw new UnsupportedOperationException("Encryption64.Decrypt");
    }
}
