package com.oracle.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;
import javax.rmi.PortableRemoteObject;

/**
 * Makes the bindings of references whose target lives at a location of the server: a Reference
 * that this factory resolves, each time it is looked up, by looking the location up in the server's
 * context (the context the reference is resolved against) and narrowing the result to the type.
 */
public class LookupFactory
  implements ObjectFactory
{
  private static final String LOCATION = "location";

  public static Object createBinding(Class type, String location)
  {
    // The factory location is null, so LookupFactory must be loadable where the Reference is
    // resolved.
    return new Reference(type.getName(), new StringRefAddr(LOCATION, location), LookupFactory.class.getName(), null);
  }

  public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment)
    throws Exception
  {
    Reference ref = (Reference)obj;
    // nameCtx is the server's context J2EEContext passes in. A Reference without a location
    // address fails here.
    Object value = nameCtx.lookup((String)ref.get(LOCATION).getContent());

    // Loaded without initializing, from the calling thread's context class loader, so the type
    // must be visible there.
    return PortableRemoteObject.narrow(value, Class.forName(ref.getClassName(), false, Thread.currentThread().getContextClassLoader()));
  }
}
