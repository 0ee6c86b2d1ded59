package oracle.oc4j.corba.iiop.security;

/**
 * Supplies the credential of the caller for outgoing CSIv2 requests.
 */
public interface ClientSecurityService {

    /**
     * Returns a PasswordCredential when the caller gave a user name and password, else an
     * AnonCredential.
     */
    public Object getCredential();
}
