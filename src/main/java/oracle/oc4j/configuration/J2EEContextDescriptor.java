/*
 * Gives read access to a component's display name and its six naming-reference lists.
 */
package oracle.oc4j.configuration;

import java.util.List;

public interface J2EEContextDescriptor {
  String getDisplayName();

  List getEnvironmentEntries();

  List getResourceReferences();

  List getResourceEnvironmentReferences();

  List getDestinationReferences();

  List getEJBReferences();

  List getServiceReferences();
}
