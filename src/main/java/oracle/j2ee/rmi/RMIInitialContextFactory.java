package oracle.j2ee.rmi;

import com.dorbevel.server.rmi.RMIInitialContext;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * The initial context factory of ORMI: name it as java.naming.factory.initial, with the
 * server's URL as java.naming.provider.url.
 */
public class RMIInitialContextFactory implements InitialContextFactory
{
  public Context getInitialContext(Hashtable environment) throws NamingException
  {
    // Each call builds a new RMIInitialContext from the given environment and returns the context
    // it gives.
    return new RMIInitialContext(environment).get();
  }
}
