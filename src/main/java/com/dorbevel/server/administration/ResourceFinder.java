package com.dorbevel.server.administration;

import com.dorbevel.server.deployment.ResourceReference;
import com.dorbevel.server.ejb.deployment.EJBReference;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBHome;
import javax.naming.Context;

/**
 * Finds where a server holds the beans and resources a client's references name. The server binds
 * one at java:comp/ResourceFinder.
 */
public interface ResourceFinder
  extends Remote
{
  /** What to bind for the reference: an object that resolves to the bean at its location. */
  Object getEjbBinding(EJBReference ref)
    throws InstantiationException, RemoteException;

  /** The connector resource of a resource-ref at loc, or null when it is none. */
  Object getJCAConnectionResource(Context context, String loc, ResourceReference ref)
    throws InstantiationException, RemoteException;

  /** The location of the bean the reference names. */
  String getLocation(EJBReference ref)
    throws InstantiationException, RemoteException;

  /** The location of the bean ejbName of the module. */
  String getLocation(String ejbName, String module)
    throws InstantiationException, RemoteException;

  /** The locations of the beans with the given interface. */
  Set getLocations(String iface)
    throws InstantiationException, RemoteException;

  /** The locations of the beans named by the map's keys. */
  Map getLocations(Map ejbs)
    throws InstantiationException, RemoteException;

  /**
   * As a Remote interface, every method declares RemoteException, raised when the call fails in
   * transport. InstantiationException is the other checked failure each may raise.
   */
  EJBHome getEJBHome(String bean, String jndiName, String home, String remote, String ejbLink, boolean global)
    throws InstantiationException, RemoteException;
}
