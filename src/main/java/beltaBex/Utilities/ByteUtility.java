package beltaBex.Utilities;

import java.nio.charset.StandardCharsets;

public class ByteUtility
{
    /**
     * The bytes of a binary column read as UTF-8 text.
     */
    public static String byteArrayToString(byte[] arrByte)
    {
        // Invalid UTF-8 sequences become U+FFFD instead of throwing. A null array throws
        // NullPointerException.
        return new String(arrByte, StandardCharsets.UTF_8);
    }
}
