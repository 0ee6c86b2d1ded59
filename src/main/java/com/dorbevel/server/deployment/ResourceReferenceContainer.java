/*
 * Lets a descriptor hold three reference lists, for resource, resource-environment and destination
 * references, each with add, remove and get.
 */
package com.dorbevel.server.deployment;

import java.util.List;

/**
 * A descriptor that holds resource-refs, resource-env-refs and message-destination-refs.
 */
public interface ResourceReferenceContainer
{
  void addResourceReference(ResourceReference ref);

  /**
   * Removal takes the reference object itself, not an index.
   */
  void removeResourceReference(ResourceReference ref);

  List getResourceReferences();

  void addResourceEnvironmentReference(ResourceEnvironmentReference ref);

  void removeResourceEnvironmentReference(ResourceEnvironmentReference ref);

  List getResourceEnvironmentReferences();

  void addDestinationReference(DestinationReference ref);

  void removeDestinationReference(DestinationReference ref);

  List getDestinationReferences();
}
