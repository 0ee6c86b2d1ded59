package com.dorbevel.util;

/**
 * The RMI settings given as system properties (see OC4JPropertiesResource).
 */
public class RMIProperties {
    /**
     * The client connection timeout in seconds; 0 waits without end.
     */
    public static int getRmiClientConnectionTimeout() {
        // Unset or non-numeric values give the default 0.
        return Integer.getInteger("rmi.client.connection.timeout", 0).intValue();
    }

    /**
     * False unless the LoadBalanceOnLookup property equals "true", ignoring case.
     */
    public static boolean getLoadBalanceOnLookup() {
        return Boolean.getBoolean("LoadBalanceOnLookup");
    }
}
