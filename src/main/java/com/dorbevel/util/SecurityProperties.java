package com.dorbevel.util;

/**
 * The security settings given as system properties (see OC4JPropertiesResource).
 */
public class SecurityProperties {
    /**
     * Gives -1 when keyexch.bitlen is unset or not an integer.
     */
    public static int getKeyExchangeBitLen() {
        return Integer.getInteger("keyexch.bitlen", -1).intValue();
    }

    public static String getEncryptionAlgorithm() {
        return System.getProperty("encryption.alg");
    }
}
