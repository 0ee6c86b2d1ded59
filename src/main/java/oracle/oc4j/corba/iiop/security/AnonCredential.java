/*
 * An empty class whose instances carry no state or behaviour.
 */
package oracle.oc4j.corba.iiop.security;

public class AnonCredential {
    public AnonCredential() {
    }

}
