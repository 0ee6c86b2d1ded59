package oracle.oc4j.security;

/**
 * The SSL settings of a connection; a null value means not specified.
 */
public interface SSLUtilValues {
    String getKeyStoreLocation();
    String getKeyStorePassword();
    String getTrustStoreLocation();
    String getTrustStorePassword();
    String getNeedsClientAuth();
    String getProvider();
    String getSocketFactory();
    /**
     * OC4JSSLSocketFactory uses this type for the trust store as well.
     */
    String getStoreType();
}
