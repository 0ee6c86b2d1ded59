package oracle.oc4j.security;

/**
 * Guards the internal security state: callers must hold the permission when a security
 * manager is installed.
 */
public class OC4JSecurity {
    private static final RuntimePermission s_permission = new RuntimePermission("oracle.oc4j.security");

    public static void assertIsSafe() {
        // Returns quietly without a security manager; otherwise a SecurityException is thrown
        // unless the permission is held.
        SecurityManager sm = System.getSecurityManager();
        if (sm != null)
            sm.checkPermission(s_permission);
    }
}
