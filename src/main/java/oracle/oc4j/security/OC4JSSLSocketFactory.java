/*
 * Hands out one SSL socket factory per category name. registerSSLUtilValues replaces the entry for
 * a category with one built from the given settings, and getDefault returns the stored entry or
 * creates and stores one with no settings. Each instance builds its SSLSocketFactory on first use
 * and keeps it. With no settings that factory comes from the JVM's default SSLContext; otherwise a
 * TLS context is initialized from the configured key and trust stores. The class also serves as a
 * HostnameVerifier.
 */
package oracle.oc4j.security;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Makes SSL sockets from the key and trust stores registered for a category ("rmi", ...);
 * with none registered, from the JSSE defaults (the javax.net.ssl.* system properties).
 */
public class OC4JSSLSocketFactory implements HostnameVerifier {
    /**
     * Maps a category name to its factory; it is guarded by the class lock held by both static
     * methods.
     */
    private static final Map s_factories = new HashMap();
    private final SSLUtilValues m_values;
    private SSLSocketFactory m_factory;

    private OC4JSSLSocketFactory(SSLUtilValues values) {
        m_values = values;
    }

    public static synchronized OC4JSSLSocketFactory registerSSLUtilValues(String category, SSLUtils.Values values) {
        OC4JSSLSocketFactory factory = new OC4JSSLSocketFactory(values);
        // Overwrites any earlier factory for the category, including one made by getDefault; code
        // still holding the old instance keeps using it.
        s_factories.put(category, factory);
        return factory;
    }

    public static synchronized OC4JSSLSocketFactory getDefault(String category) {
        OC4JSSLSocketFactory factory = (OC4JSSLSocketFactory) s_factories.get(category);
        if (factory == null) {
            // Stored so that every later caller for this category shares this instance and its
            // cached socket factory.
            factory = new OC4JSSLSocketFactory(null);
            s_factories.put(category, factory);
        }
        return factory;
    }

    public Socket createSocket(InetAddress address, int port) throws IOException, GeneralSecurityException {
        return getSocketFactory().createSocket(address, port);
    }

    /**
     * Built once per instance, so later changes to the store files or settings are not seen.
     */
    public synchronized SSLSocketFactory getSocketFactory() throws IOException, GeneralSecurityException {
        if (m_factory == null) {
            if (m_values == null) {
                m_factory = SSLContext.getDefault().getSocketFactory();
            } else {
                SSLContext context = SSLContext.getInstance("TLS");
                // A null key or trust manager array makes SSLContext use its default managers for
                // that side; a null SecureRandom selects the default source.
                context.init(getKeyManagers(), getTrustManagers(), null);
                m_factory = context.getSocketFactory();
            }
        }
        return m_factory;
    }

    private KeyManager[] getKeyManagers() throws IOException, GeneralSecurityException {
        if (m_values.getKeyStoreLocation() == null)
            return null;
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The key store password also serves as the key password, so keys protected by a different
        // password cannot be recovered.
        factory.init(load(m_values.getKeyStoreLocation(), m_values.getKeyStorePassword()), toChars(m_values.getKeyStorePassword()));
        return factory.getKeyManagers();
    }

    private TrustManager[] getTrustManagers() throws IOException, GeneralSecurityException {
        if (m_values.getTrustStoreLocation() == null)
            return null;
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(load(m_values.getTrustStoreLocation(), m_values.getTrustStorePassword()));
        return factory.getTrustManagers();
    }

    private KeyStore load(String location, String password) throws IOException, GeneralSecurityException {
        // One store type applies to both the key store and the trust store; without one, the JVM
        // default type is used.
        KeyStore store = KeyStore.getInstance(m_values.getStoreType() != null ? m_values.getStoreType() : KeyStore.getDefaultType());
        InputStream in = new FileInputStream(location);
        try {
            store.load(in, toChars(password));
        } finally {
            in.close();
        }
        return store;
    }

    private static char[] toChars(String password) {
        return password == null ? null : password.toCharArray();
    }

    /**
     * Any host name is accepted: the peer is trusted through the registered trust store.
     */
    public boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
