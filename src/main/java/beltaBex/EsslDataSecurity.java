package beltaBex;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EsslDataSecurity extends EsslObject
{
    /**
     * The MD5 digest of the UTF-8 text as upper case hex, the form of the digests the code keeps.
     */
    public static String ToMd5(String strValue)
    {
        StringBuilder oBuilder = new StringBuilder();

        try
        {
            // UTF-8 is fixed, so the digest does not depend on the platform's default charset.
            byte[] arrDigest = MessageDigest.getInstance("MD5").digest(strValue.getBytes(StandardCharsets.UTF_8));

            for (byte bValue : arrDigest)
            {
                // Each signed byte prints as two upper-case hex digits, so -1 gives "FF" and 16
                // bytes give 32 characters.
                oBuilder.append(String.format("%02X", bValue));
            }
        }
        catch (NoSuchAlgorithmException oException)
        {
            // Every Java platform must supply MD5. If it were missing, this would log and return
            // an empty string.
            EsslLogger.WriteLog("Essl.EsslDataSecurity>>ToMd5>>" + oException.toString());
        }

        return oBuilder.toString();
    }
}
