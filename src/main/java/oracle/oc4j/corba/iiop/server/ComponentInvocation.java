/*
 * Empty public class whose only member is a no-argument constructor, so it holds no state and no
 * behavior.
 */
package oracle.oc4j.corba.iiop.server;

public class ComponentInvocation {

    public ComponentInvocation() {
    }

}
