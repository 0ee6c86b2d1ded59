package oracle.oc4j.corba.iiop.security;

/**
 * ClientCsiv2Manager is a helper class for the ClientRequestInterceptor
 * and outgoing/incoming connection interceptors.
 */

public class ClientCsiv2Manager {

    /**
     * Single static slot shared by all callers; it stays null until an initializer sets it, and
     * setting it has no synchronization.
     */
    private static ClientSecurityService s_clientSecsvc = null;

    public ClientCsiv2Manager() {
    }

    public static ClientSecurityService getClientSecurityService() {
        return s_clientSecsvc;
    }

    public static void setClientSecurityService(ClientSecurityService clientSecsvc) {
        s_clientSecsvc = clientSecsvc;
    }
}
