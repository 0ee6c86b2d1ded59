/*
 * Reads the key and trust store settings from the standard javax.net.ssl system properties on each
 * call, so changes to those properties are seen at once. Client authentication, provider and
 * socket factory are never specified here.
 */
package oracle.oc4j.security;

/**
 * The SSL settings given to the JVM through the javax.net.ssl system properties.
 */
public class SSLUtilsForJSSE implements SSLUtilValues {
    public String getKeyStoreLocation() {
        return System.getProperty("javax.net.ssl.keyStore");
    }

    public String getKeyStorePassword() {
        return System.getProperty("javax.net.ssl.keyStorePassword");
    }

    public String getTrustStoreLocation() {
        return System.getProperty("javax.net.ssl.trustStore");
    }

    public String getTrustStorePassword() {
        return System.getProperty("javax.net.ssl.trustStorePassword");
    }

    public String getNeedsClientAuth() {
        return null;
    }

    public String getProvider() {
        return null;
    }

    public String getSocketFactory() {
        return null;
    }

    public String getStoreType() {
        // The key store type property is the only store type offered, so users such as
        // OC4JSSLSocketFactory apply it to the trust store too.
        return System.getProperty("javax.net.ssl.keyStoreType");
    }
}
