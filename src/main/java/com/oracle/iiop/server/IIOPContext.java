/*
 * Provides a JNDI Context that forwards reads to a wrapped context held in _ctx, answers a few
 * fixed names itself and sends corbaname: names to a second context it builds on demand. The
 * string form of lookup checks special names first, so those work even when _ctx is null; every
 * other read first checks _ctx and throws a NamingException when it is missing. Each bind, rebind,
 * unbind, rename and subcontext method throws OperationNotSupportedException without touching
 * either context. The corbaname context lives in iiopContext and is released by close.
 */
package com.oracle.iiop.server;

import com.dorbevel.util.IIOPProperties;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

import oracle.oc4j.corba.IiopHandleDelegateImpl;
import oracle.oc4j.corba.orb.OrbManager;

/**
 *  Implementation of the RMI-IIOP specific context needed to perform 
 *  certain naming lookups.
 *
 */
public class IIOPContext implements Context {

	/**
	 * Either argument may be null; a null ctx is only reported later, when a delegating method is
	 * called.
	 */
	public IIOPContext(Context ctx, Hashtable env) {
		_ctx = ctx;
		_env = env;
	}

	/**
	 * Unlike the String form, this overload has no special names, so a corbaname or java:comp name
	 * given as a Name goes straight to _ctx.
	 */
	public Object lookup(Name name) throws NamingException {

		if (_ctx == null) {
			throw new NamingException("Underlying context not initialized ..");
		}

		if (IIOPProperties.getIIOPRuntimeDebug() ) {
			System.out.println("Looking up name " + name);
		}

		return _ctx.lookup(name);
	}

	/**
	 * Checks run in a fixed order: corbaname prefix, then the ORB name, then the HandleDelegate
	 * name, and only then the null check on _ctx and the ordinary lookup.
	 */
	public Object lookup(String name) throws NamingException {

		try { 
			if (name.startsWith("corbaname:") ) {
				// The whole string, prefix included, is passed on; for example, "corbaname:x#y"
				// reaches the corbaname context's lookup unchanged.
				return doARemoteLookup(name);
			}

			if (name.equals("java:comp/ORB") ) {
				// Answered before the _ctx null check, so this name resolves even without an
				// underlying context.
				return OrbManager.getClientOrb();
			}

			if ( name.equals("java:comp/HandleDelegate") ) {
				// A new handle delegate object is built on every lookup of this name.
				return new IiopHandleDelegateImpl();
			}

			if (_ctx == null) {
				throw new NamingException("Underlying context not initialized ..");
			}

			if (IIOPProperties.getIIOPRuntimeDebug() ) {
				System.out.println("Looking up name " + name );
			}

			Object retObj = _ctx.lookup(name);
			
			if (IIOPProperties.getIIOPRuntimeDebug() ) {
				System.out.println("Lookup returned " + retObj);
			}

			return retObj;
		} catch (Exception e) {
			if (IIOPProperties.getIIOPRuntimeDebug() ) {
				e.printStackTrace();
			} 
			if (e instanceof NamingException) {
				throw (NamingException) e;
			} else {
				throw new NamingException (e.getMessage());
			}
		}
	}

	/**
	 * Write operations are refused: this and every later bind, rebind, unbind, rename, create and
	 * destroy method throws the same exception whatever its arguments.
	 */
	public void bind(Name name, Object obj) throws NamingException {
		throw new OperationNotSupportedException("Bind operation not supported in IIOPContext");
	}
	
	public void bind(String name, Object obj) throws NamingException {
		throw new OperationNotSupportedException("Bind operation not supported in IIOPContext");
	}

	public void rebind(Name name, Object obj) throws NamingException {
		throw new OperationNotSupportedException("Bind operation not supported in IIOPContext");
	}

	public void rebind(String name, Object obj) throws NamingException {
		throw new OperationNotSupportedException("Bind operation not supported in IIOPContext");
	}

	public void unbind(Name name) throws NamingException {
		throw new OperationNotSupportedException("Bind operation not supported in IIOPContext");
	}

	public void unbind(String name) throws NamingException {
		throw new OperationNotSupportedException("Bind operation not supported in IIOPContext");
	}

	public void rename(Name oldName, Name newName) throws NamingException {
		throw new OperationNotSupportedException("Bind operation not supported in IIOPContext");
	}

	public void rename(String oldName, String newName) throws NamingException {
		throw new OperationNotSupportedException("Bind operation not supported in IIOPContext");
	}

	/**
	 * The list, listBindings, lookupLink, name parser and composeName methods only add the _ctx
	 * null check before delegating.
	 */
	public NamingEnumeration list(Name name) throws NamingException {
		if (_ctx == null) {
			throw new NamingException("Underlying context not initialized ..");
		}

		return _ctx.list(name);
	}

	public NamingEnumeration list(String name) throws NamingException {
		if (_ctx == null) {
			throw new NamingException("Underlying context not initialized ..");
		}

		return _ctx.list(name);
	}

	public NamingEnumeration listBindings(Name name) throws NamingException {
		if (_ctx == null) {
			throw new NamingException("Underlying context not initialized ..");
		}

		return _ctx.listBindings(name);
	}

	public NamingEnumeration listBindings(String name) throws NamingException {
		if (_ctx == null) {
			throw new NamingException("Underlying context not initialized ..");
		}

		return _ctx.listBindings(name);
	}

	public void destroySubcontext(Name name) throws NamingException {
		throw new OperationNotSupportedException("Bind operation not supported in IIOPContext");
	}

	public void destroySubcontext(String name) throws NamingException {
		throw new OperationNotSupportedException("Bind operation not supported in IIOPContext");
	}

	public Context createSubcontext(Name name) throws NamingException {
		throw new OperationNotSupportedException("Bind operation not supported in IIOPContext");
	}

	public Context createSubcontext(String name) throws NamingException {
		throw new OperationNotSupportedException("Bind operation not supported in IIOPContext");
	}

	public Object lookupLink(Name name) throws NamingException {
		if (_ctx == null) {
			throw new NamingException("Underlying context not initialized ..");
		}
		return _ctx.lookupLink(name);
	}

	public Object lookupLink(String name) throws NamingException {
		if (_ctx == null) {
			throw new NamingException("Underlying context not initialized ..");
		}
		return _ctx.lookupLink(name);
	}

	public NameParser getNameParser(Name name) throws NamingException {
		if (_ctx == null) {
			throw new NamingException("Underlying context not initialized ..");
		}
		return _ctx.getNameParser(name);
	}

	public NameParser getNameParser(String name) throws NamingException {
		if (_ctx == null) {
			throw new NamingException("Underlying context not initialized ..");
		}
		return _ctx.getNameParser(name);
	}

	public Name composeName(Name name, Name prefix) throws NamingException {
		if (_ctx == null) {
			throw new NamingException("Underlying context not initialized ..");
		}
		return _ctx.composeName(name, prefix);
	}

	public String composeName(String name, String prefix) throws NamingException {
		if (_ctx == null) {
			throw new NamingException("Underlying context not initialized ..");
		}
		
		return _ctx.composeName(name, prefix);
	}

	/**
	 * Environment changes and reads go to _ctx's own environment.
	 */
	public Object addToEnvironment(String propName, Object propVal) throws NamingException {
		if (_ctx == null) {
			throw new NamingException("Underlying context not initialized ..");
		}
		return _ctx.addToEnvironment(propName, propVal);
	}

	public Object removeFromEnvironment(String propName) throws NamingException {
		if (_ctx == null) {
			throw new NamingException("Underlying context not initialized ..");
		}
		return _ctx.removeFromEnvironment(propName);
	}

	public Hashtable getEnvironment() throws NamingException {
		if (_ctx == null) {
			throw new NamingException("Underlying context not initialized ..");
		}
		return _ctx.getEnvironment(); 
	}

	/**
	 * Closes _ctx and any corbaname context created by getIIOPContext; a later corbaname lookup
	 * creates that one again.
	 */
	public void close() throws NamingException {
		if (_ctx == null) {
			throw new NamingException("Underlying context not initialized ..");
		}

		// _ctx is closed first; if that call throws, iiopContext is left open and still set.
		_ctx.close();
		if (iiopContext != null) {
			iiopContext.close();
			// Clearing the field makes the next corbaname lookup build a new context through
			// getIIOPContext.
			iiopContext = null;
		}
	}

	public String getNameInNamespace() throws NamingException {
		if (_ctx == null) {
			throw new NamingException("Underlying context not initialized ..");
		}

		return _ctx.getNameInNamespace();
	}

	/**
	 * When the corbaname context could not be created, the NamingException from getIIOPContext
	 * carries the exception that caused it.
	 */
	Object doARemoteLookup(String name) throws NamingException {
		Context ctx = getIIOPContext();

		if (ctx != null) {
			return ctx.lookup(name);
		} else {
			// Reached only when the factory returned null without throwing.
			throw new NameNotFoundException(name + " not found");
		}
	}

	// Lazily creates the corbaname context; throws a NamingException if creation failed
	private Context getIIOPContext() throws NamingException {

		try {
			// The context is created once and then reused by every corbaname lookup until close
			// clears it.
			if (iiopContext == null) {

				// Built from the client ORB's properties, so corbaname lookups use the same client
				// settings as the ORB returned for java:comp/ORB.
				iiopContext = oracle.j2ee.iiop.IIOPInitialContextFactory.getCorbanameContext(OrbManager.getClientProperties());
			}
		} catch (Exception ex) {
			// The creation failure is printed and rethrown with its cause.
			System.out.println("Caught exception " + ex + " while creating iiopcontext");
			NamingException ne = new NamingException("Could not create the corbaname context");
			ne.setRootCause(ex);
			throw ne;
		}

		return iiopContext;
	}

	/**
	 * Target of all ordinary lookups and reads; null makes them throw a NamingException.
	 */
	Context _ctx = null;
	/**
	 * Stored by the constructor; the environment methods work on _ctx instead.
	 */
	Hashtable _env = null;
	/**
	 * Null until the first corbaname lookup and again after close.
	 */
	Context iiopContext = null;
    
}
