/*
 * Builds the caller's credential from the JNDI principal and credentials system properties. When
 * both are set it returns a PasswordCredential with the configured security realm, and otherwise
 * an anonymous credential. The properties are read on every call, so changes to them take effect
 * at once.
 */
package oracle.oc4j.corba.iiop.security;

import com.dorbevel.util.IIOPProperties;

import oracle.oc4j.corba.security.auth.login.PasswordCredential;

/**
 * Takes the caller's user name and password from the system properties where
 * IIOPInitialContextFactory stores them.
 */
public class ClientSecurityServiceImpl implements ClientSecurityService {

    public ClientSecurityServiceImpl() {
    }

    public Object getCredential() {
        String user = System.getProperty("java.naming.security.principal");
        String password = System.getProperty("java.naming.security.credentials");
        if (user == null || password == null) {
            return new AnonCredential();
        }
        String realm = IIOPProperties.getSecurityRealm();
        if (IIOPProperties.getSecurityServiceImplDebug())
            Logger.info("Client credential for user " + user);
        // A missing realm becomes the empty string rather than null.
        return new PasswordCredential(user, password, realm == null ? "" : realm);
    }
}
