package com.dorbevel.server.ejb.deployment;

import java.util.List;

/**
 * A descriptor that holds ejb-refs and ejb-local-refs.
 */
public interface EJBReferenceContainer
{
  /**
   * Both ejb-ref and ejb-local-ref entries are added through this method.
   */
  void addEJBReference(EJBReference ref);

  void removeEJBReference(EJBReference ref);

  List getEJBReferences();
}
