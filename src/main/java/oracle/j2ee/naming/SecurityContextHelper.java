/*
 * Picks the user name and password an RMIContext presents. When the AssociateUserToThread system
 * property is true, it uses the top entry of the calling thread's pushed authentications;
 * otherwise it uses the context's own. associateUserToThread pushes an entry, and both getters
 * read it through getThreadAuthentication, falling back to the context when the feature is off or
 * nothing was pushed.
 */
package oracle.j2ee.naming;

import com.dorbevel.server.rmi.RMIContext;

import java.net.PasswordAuthentication;
import java.util.EmptyStackException;

import oracle.j2ee.jndi.JndiMessages;
import oracle.oc4j.common.CommonThreadState;

/**
 * Decides whose user name and password a JNDI context uses: its own, or, when the
 * AssociateUserToThread property is on, the ones associated with the calling thread.
 */
public class SecurityContextHelper {
    private static final SecurityContextHelper s_instance = new SecurityContextHelper();

    public static SecurityContextHelper getInstance() {
        return s_instance;
    }

    public boolean isAssociateUserToThreadEnabled() {
        // Read on each call, so a change to the system property takes effect for later calls.
        return Boolean.getBoolean("AssociateUserToThread");
    }

    public void associateUserToThread(String user, String password) {
        if (isAssociateUserToThreadEnabled())
            CommonThreadState.getCurrent().pushPasswordAuthentication(new PasswordAuthentication(user, password.toCharArray()));
    }

    public String getCurrentPrincipal(RMIContext context) {
        PasswordAuthentication authentication = getThreadAuthentication();
        return authentication == null ? context.getUserName() : authentication.getUserName();
    }

    public String getCurrentCredential(RMIContext context) {
        PasswordAuthentication authentication = getThreadAuthentication();
        return authentication == null ? context.getPassword() : new String(authentication.getPassword());
    }

    private PasswordAuthentication getThreadAuthentication() {
        if (!isAssociateUserToThreadEnabled())
            return null;
        try {
            return CommonThreadState.getCurrent().getCurrentPasswordAuthentication();
        } catch (EmptyStackException e) {
            JndiMessages.warningEmptyStackWithAssociateUserEnabled();
            return null;
        }
    }
}
