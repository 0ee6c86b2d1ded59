package oracle.oc4j.corba.iiop.security;

import com.sun.corba.ee.org.omg.CSIIOP.CompoundSecMech;
import com.sun.corba.ee.org.omg.CSIIOP.EstablishTrustInClient;

import java.util.Arrays;

import oracle.oc4j.corba.iiop.CommonCSIV2TaggedComponentInfo;
import oracle.oc4j.corba.security.auth.login.PasswordCredential;

/**
 * Picks the CSIv2 mechanism of a target that the caller's credential can serve, and the
 * credential that mechanism asks for.
 */
public class ClientSecurityMechanismSelector {

    /** DER encoding of the GSSUP mechanism OID 2.23.130.1.1.1. */
    public static final byte[] GSSUP_OID = { 0x06, 0x06, 0x67, (byte) 0x81, 0x02, 0x01, 0x01, 0x01 };

    public ClientSecurityMechanismSelector() {
    }

    /**
     * Returns the first mechanism of the target (an IOR of the ORB) the caller can use, null when
     * the target has no CSIv2 mechanism list.
     */
    public CompoundSecMech selectSecurityMechanism(com.sun.corba.ee.spi.ior.IOR ior)
        throws InvalidMechanismException {
        // Mechanisms are tried in the order this list gives them, and the first usable one wins.
        CompoundSecMech[] mechs = new CommonCSIV2TaggedComponentInfo(ior.getORB()).getSecurityMechanisms(ior);
        if (mechs == null)
            return null;
        // The credential is read once and the same one is checked against every mechanism.
        Object credential = getCredential();
        for (int i = 0; i < mechs.length; i++) {
            // When the target does not require client authentication, this mechanism is taken even
            // for an anonymous caller.
            boolean requires = (mechs[i].as_context_mech.target_requires & EstablishTrustInClient.value) != 0;
            if (!requires || (asksForPassword(mechs[i]) && credential instanceof PasswordCredential))
                return mechs[i];
        }
        // An empty mechanism list also ends here, because the loop never runs.
        throw new InvalidMechanismException("The target requires a user name and password the caller did not give");
    }

    /**
     * The caller's user name and password, with the target name of the mechanism, when the
     * mechanism asks for them; null otherwise.
     */
    public PasswordCredential getUsernamePassword(CompoundSecMech mech) {
        Object credential = getCredential();
        // A null result means no password is sent for this mechanism, for example when the caller
        // is anonymous.
        if (!asksForPassword(mech) || !(credential instanceof PasswordCredential))
            return null;
        PasswordCredential pc = (PasswordCredential) credential;
        // A new credential carries the mechanism's target name, and the caller's own object is
        // left unchanged.
        return new PasswordCredential(pc.getUser(), pc.getPassword(), pc.getRealm(), mech.as_context_mech.target_name);
    }

    private boolean asksForPassword(CompoundSecMech mech) {
        // Both must hold: the target supports client authentication, and its mechanism OID equals
        // GSSUP_OID byte for byte.
        return (mech.as_context_mech.target_supports & EstablishTrustInClient.value) != 0
            && Arrays.equals(mech.as_context_mech.client_authentication_mech, GSSUP_OID);
    }

    private Object getCredential() {
        ClientSecurityService service = ClientCsiv2Manager.getClientSecurityService();
        // With no client security service registered, every caller counts as anonymous.
        return service == null ? new AnonCredential() : service.getCredential();
    }
}
