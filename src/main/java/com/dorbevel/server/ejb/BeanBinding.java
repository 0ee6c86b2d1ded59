package com.dorbevel.server.ejb;

import com.oracle.naming.LookupFactory;

/**
 * The binding of a reference to a bean's business interface: it resolves to what the server holds
 * at the location, as it is.
 */
public class BeanBinding
{
  public static Object createBinding(String location)
  {
    // Object.class is passed, so no interface type is asked of the lookup.
    return LookupFactory.createBinding(Object.class, location);
  }
}
