package com.dorbevel.util;

/**
 * Properties of the running installation.
 */
public class OC4JRuntimeProperties {
    /**
     * The j2ee.home.dir system property, or null when it is not set.
     */
    public static String getJ2eeHomeDir() {
        return System.getProperty("j2ee.home.dir");
    }
}
