/*
 * Wraps another X509KeyManager and forwards every call to it unchanged, returning its result. When
 * the static debug flag is true, each call first prints a line to standard output naming the
 * operation.
 */
package oracle.oc4j.corba.security;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

public final class J2EEKeyManager implements X509KeyManager {
    
    private static boolean debug = false;
    /**
     * Delegate set once by the constructor; if it is null, the first forwarded call throws
     * NullPointerException.
     */
    private X509KeyManager mgr = null;
    
    public J2EEKeyManager(X509KeyManager mgr) {
        this.mgr = mgr;
    }
    
    
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        if(debug)
            System.out.println("Choose client Alias for keytype:" +keyType);

        // Aliases, chains and keys all come from the delegate, so this wrapper never changes which
        // certificate is chosen.
        return mgr.chooseClientAlias(keyType, issuers, socket);
    }
    
    
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        if(debug)
            System.out.println("Choose server Alias for keytype:" +keyType);

        return mgr.chooseServerAlias(keyType, issuers, socket);
    }
    
    public X509Certificate[] getCertificateChain(String alias) {
        if(debug)
            System.out.println("Getting certificate chain");
        
        return mgr.getCertificateChain(alias);
    }
    
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        if(debug)
            System.out.println("Getting client aliases");
        
        return mgr.getClientAliases(keyType, issuers);
    }
    
    
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        if(debug)
            System.out.println("Getting server aliases");
        
        return mgr.getServerAliases(keyType, issuers);
    }

    
    public PrivateKey getPrivateKey(String alias) {
        
        if(debug)
            System.out.println("Getting private key for alias:" +alias);
        
        return mgr.getPrivateKey(alias);
    }
    
}
