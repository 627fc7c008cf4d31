package beltaBex.Utilities;

import beltaBex.EsslObject;

/**
 * Folds values into a hash seed: seed * 37 + the value's hash.
 */
public final class HashCodeUtil
{
    private static final int ODD_PRIME_NUMBER = 37;

    /**
     * An EsslObject adds its identity hash: EsslObject.hashCode hashes itself through here, so
     * calling its hashCode would recurse.
     */
    public static int hash(int nSeed, Object oValue)
    {
        int nValue = 0;

        if (oValue instanceof EsslObject)
        {
            nValue = System.identityHashCode(oValue);
        }
        else if (oValue != null)
        {
            nValue = oValue.hashCode();
        }

        // Overflow wraps silently, as int arithmetic does. For example, seed 1 with a value hash
        // of 5 gives 42; a null value adds 0.
        return ODD_PRIME_NUMBER * nSeed + nValue;
    }

    public static int hash(int nSeed, long lValue)
    {
        // The high 32 bits are folded into the low ones, as Long.hashCode does, so values that
        // differ only above bit 31 still hash differently.
        return ODD_PRIME_NUMBER * nSeed + (int) (lValue ^ (lValue >>> 32));
    }
}
