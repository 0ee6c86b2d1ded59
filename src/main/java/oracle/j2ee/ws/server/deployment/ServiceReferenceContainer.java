/*
 * Lets a descriptor add, remove, look up by name and list the ServiceReferenceDescriptor objects
 * it holds.
 */
package oracle.j2ee.ws.server.deployment;

import java.util.List;

/**
 * A descriptor that holds service-refs.
 */
public interface ServiceReferenceContainer
{
  void addServiceReference(ServiceReferenceDescriptor ref);

  void removeServiceReference(ServiceReferenceDescriptor ref);

  ServiceReferenceDescriptor getServiceReference(String name);

  List getServiceReferences();
}
