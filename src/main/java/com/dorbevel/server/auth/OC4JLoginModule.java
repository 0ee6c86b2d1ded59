package com.dorbevel.server.auth;

import com.dorbevel.server.rmi.RMIContext;
import com.sun.security.auth.UserPrincipal;

import java.io.IOException;
import java.security.Principal;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import oracle.j2ee.rmi.RMIInitialContextFactory;

/**
 * Logs a client in to the server: the callback handler gives the name and password, which open
 * an RMI context with the JNDI environment given as the options. A refused login (or a server
 * that cannot be reached) is a LoginException.
 */
public class OC4JLoginModule
  implements LoginModule
{
  private Subject m_subject;
  private CallbackHandler m_handler;
  private Map m_options;
  private String m_user;
  private Principal m_principal;
  private RMIContext m_context;

  public void initialize(Subject subject, CallbackHandler handler, Map sharedState, Map options)
  {
    m_subject = subject;
    m_handler = handler;
    m_options = options;
  }

  public boolean login()
    throws LoginException
  {
    // The name and password can come only from the handler.
    if (m_handler == null)
      throw new LoginException("No callback handler to ask for the name and password");

    NameCallback name = new NameCallback("Username: ");
    PasswordCallback password = new PasswordCallback("Password: ", false);

    try
    {
      m_handler.handle(new Callback[] { name, password });
    }
    catch (IOException e)
    {
      throw new LoginException(e.toString());
    }
    catch (UnsupportedCallbackException e)
    {
      throw new LoginException(e.toString());
    }

    // This is a copy, so the caller's options are not changed. Hashtable rejects null keys and
    // values, so options holding one make this throw.
    Hashtable environment = new Hashtable(m_options);

    // A missing name or password is sent as the empty string.
    m_user = (name.getName() == null) ? "" : name.getName();
    environment.put(Context.SECURITY_PRINCIPAL, m_user);
    environment.put(Context.SECURITY_CREDENTIALS, (password.getPassword() == null) ? "" : new String(password.getPassword()));
    // This clears the callback's char array; the String copy stays in the environment.
    password.clearPassword();

    try
    {
      // The context connects, and so logs in, on its first call: a listing makes that call.
      RMIContext context = (RMIContext)new RMIInitialContextFactory().getInitialContext(environment);

      context.list("");
      // This is set only once the listing succeeds, so commit after a failed login returns false.
      m_context = context;
    }
    catch (NamingException e)
    {
      // The naming error is kept as the cause.
      throw (LoginException)new FailedLoginException(e.getMessage()).initCause(e);
    }

    return true;
  }

  /** The logged in user becomes a principal of the subject. */
  public boolean commit()
  {
    // Returning false tells the login context to ignore this module.
    if (m_context == null)
      return false;

    m_principal = new UserPrincipal(m_user);
    m_subject.getPrincipals().add(m_principal);

    return true;
  }

  public boolean abort()
    throws LoginException
  {
    // Abort shares logout, undoing whatever part of login and commit succeeded.
    return logout();
  }

  public boolean logout()
    throws LoginException
  {
    if (m_principal != null)
      m_subject.getPrincipals().remove(m_principal);
    m_principal = null;

    try
    {
      if (m_context != null)
        m_context.close();
    }
    catch (NamingException e)
    {
      throw new LoginException(e.getMessage());
    }

    // This is cleared only after a close that succeeded; if close throws, the context stays held.
    m_context = null;

    return true;
  }

  public RMIContext getRMIContext()
  {
    return m_context;
  }
}
