/*
 * Sends request bytes as HTTP or HTTPS POSTs to one URL and hands back the response body as a
 * stream. Each post opens a new connection and replays the cookies and any Authorization header
 * kept from earlier responses, then checks the response headers. A failover header raises a reset
 * exception. A WWW-Authenticate challenge makes post build a Basic or KeyExchange header from the
 * stored credentials and retry once. Cookies and the header are kept on the instance, so reusing
 * one client carries them across requests.
 */
package oracle.oc4j.rmi.tunnelling;

import com.dorbevel.net.http.Cookie;
import com.dorbevel.server.rmi.RMIConnectionException;
import com.dorbevel.util.Base64Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import oracle.j2ee.rmi.RmiTransportMessages;
import oracle.j2ee.util.TraceLogger;
import oracle.oc4j.rmi.RmiServerResetException;
import oracle.oc4j.security.CryptoException;
import oracle.oc4j.security.ExchangingEncryptor;
import oracle.oc4j.security.OC4JSSLSocketFactory;
import oracle.oc4j.security.SSLUtils;
import oracle.oc4j.util.NamedParameterList;

public class RmiHttpClient
{
  public RmiHttpClient(URL url, String userName, String password)
  {
    m_url = url;
    m_userName = userName;
    m_password = password;
  }
  
  /**
   * ClassCastException comes from the HttpURLConnection cast when the URL is not http or https.
   * The retry runs inside a catch block, so the sibling catch clauses do not handle anything it
   * throws, and a second challenge or failure leaves post unwrapped. The reset exception is
   * rethrown as is, ahead of the general IOException clause.
   */
  public InputStream post(byte[] bytes)
    throws IOException
  {
    try
    {
      return getPostResponse(bytes);
    }
    catch (ClassCastException e)
    {
      throw new IOException("Not an http or https URL");
    }
    catch (AuthenticationRequiredException e)
    {
      // The exception message is the raw WWW-Authenticate value. Keeping the header in a field
      // means every later post sends it from the start.
      m_authorizationHeader = createAuthorizationHeader(e.getMessage());
      RmiTransportMessages.fineTunneledAuthorizationHeader(m_authorizationHeader);
      
      return getPostResponse(bytes);
    }
    catch (RmiServerResetException e)
    {
      throw e;
    }
    catch (IOException e)
    {
      throw new RMIConnectionException("Post to " + m_url + " failed", e, 1);
    }
  }
  
  private InputStream getPostResponse(byte[] bytes)
    throws IOException
  {
    RmiTransportMessages.fineTunneledRequest(m_url, bytes);
    
    HttpURLConnection connection = (HttpURLConnection) m_url.openConnection();
    
    // Request properties must be set before getOutputStream connects, because HttpURLConnection
    // rejects changes once connected.
    addRequestCookies(connection);
    
    if (m_authorizationHeader != null)
    {
      connection.setRequestProperty("Authorization", m_authorizationHeader);
    }
    
    connection.setRequestMethod("POST");
    
    connection.setDoInput(true);
    connection.setDoOutput(true);
    
    // The SSL factory and verifier must also be in place before getOutputStream opens the
    // connection.
    if (connection instanceof HttpsURLConnection)
    {
      establishSSLConfig((HttpsURLConnection) connection);    
    }
    
    OutputStream outputStream = connection.getOutputStream();
    outputStream.write(bytes);
    outputStream.close();
    
    try
    {
      readResponseHeaders(connection);
    }
    catch (IOException e)
    {
      // an answer that is not a response (failover, challenge) leaves nothing to read
      connection.disconnect();
      throw e;
    }
    
    return RmiTransportMessages.fineTunneledResponse(connection);
  }
    
  private void establishSSLConfig(HttpsURLConnection connection)
    throws IOException
  {
    // The factory is set on this connection only, not as the JVM-wide default
    SSLUtils.Values sslUtilityValues = SSLUtils.getDefaultValues();
    
    // The returned object serves both as the hostname verifier and as the source of the socket
    // factory.
    OC4JSSLSocketFactory oc4jSSLSocketFactory = OC4JSSLSocketFactory.registerSSLUtilValues("rmi", sslUtilityValues);

    try
    {
      connection.setHostnameVerifier(oc4jSSLSocketFactory);
      connection.setSSLSocketFactory(oc4jSSLSocketFactory.getSocketFactory());
    }
    catch (GeneralSecurityException e)
    {
      RmiTransportMessages.warnTunnelSSlConfigFailure(e);
      // Only the message of the security exception is kept.
      throw new IOException(e.getMessage());
    }
  }

  private void readResponseHeaders(HttpURLConnection connection)
    throws IOException
  {
    Map headerFields = connection.getHeaderFields();
    
    if (m_logger.isLoggable(Level.FINER))
    {
      dumpHeader(headerFields);
    }

    
    // ----- Failover 
        
    String failoverHeader = connection.getHeaderField("x-failover");
        
    // Failover is checked before anything else, so a failover response stores no cookies and
    // raises no challenge.
    if (failoverHeader != null)
    {
      throw new RmiServerResetException("Failover reported by server");
    }
    
    
    // ----- Gather cookies
    
    Collection cookieColl = null;
    
    // header names are case-insensitive (a server may send "Set-cookie")
    for (Iterator keys = headerFields.keySet().iterator(); keys.hasNext();)
    {
      Object key = keys.next();
      // getHeaderFields puts the status line under a null key; equalsIgnoreCase(null) is false, so
      // that entry is skipped. If several keys differ only in case, the last one iterated wins.
      if ("Set-Cookie".equalsIgnoreCase((String) key))
      {
        cookieColl = (Collection) headerFields.get(key);
      }
    }
    
    if (cookieColl != null)
    {
      // Each parse call is given the array built so far, and its result replaces it.
      Cookie[] newCookies = new Cookie[0];
      
      Iterator iterator = cookieColl.iterator();
      
      while (iterator.hasNext())
      {
        newCookies = Cookie.parse(newCookies, (String) iterator.next());
      }
  
      for (int i = 0; i < newCookies.length; i ++)
      {
        // Cookies are keyed by name, so a later cookie with the same name replaces an earlier one,
        // within a response and across responses.
        m_cookies.put(newCookies[i].getName(), newCookies[i]);
      }
    }
    
    
    // ----- Authenticate in response

    // A WWW-Authenticate header carries the server's challenge (Basic or KeyExchange)
    String authenticationHeader = connection.getHeaderField("WWW-Authenticate");
        
    // Cookies are stored before the challenge is thrown, so the retry sends them too.
    if (authenticationHeader != null )
    {
      throw new AuthenticationRequiredException(authenticationHeader);
    }
  }
  
  public static void dumpHeader(Map fields)
  {
    m_logger.finer("header fields:");
    if ((null == fields) || (0 == fields.size()))
    {
      m_logger.finer("\tno headers");
      return;
    }
    
    for (Iterator iter = fields.entrySet().iterator(); iter.hasNext();)
    {
      Map.Entry entry = (Map.Entry)iter.next();
      m_logger.finer("\t" + entry.toString());
    }
  }
  
  /**
   * All stored cookies are joined into one Cookie header, separated by "; ". The order follows
   * HashMap iteration, not arrival. An empty map adds no header.
   */
  private void addRequestCookies(HttpURLConnection connection)
  {
    if (m_cookies.isEmpty())
    {
      return;
    }
    
    StringBuffer cookieHeader = new StringBuffer();
    
    Iterator iterator = m_cookies.values().iterator();
    while (iterator.hasNext())
    {
      Cookie cookie = (Cookie) iterator.next();
      
      cookieHeader.append(cookie.toExternalForm());
      
      if (iterator.hasNext())
      {
        cookieHeader.append("; ");
      }
    }
    
    connection.setRequestProperty("Cookie", cookieHeader.toString());
  }
  
  String createAuthorizationHeader(String challengeHeader)
    throws IOException
  {
    StringTokenizer st = new StringTokenizer(challengeHeader);
    // The first token is the scheme, compared case-insensitively. A blank challenge makes
    // nextToken throw NoSuchElementException.
    String scheme = st.nextToken();
    
    if (scheme.equalsIgnoreCase("basic"))
    {
      // The credentials are joined as user:password and encoded as UTF-8 before Base64. For
      // example, user "a" with password "b" becomes "a:b".
      return "Basic " + new String(Base64Utils.encode((m_userName + ':' + m_password).getBytes("utf-8"),-1));
    }
    else if (scheme.equalsIgnoreCase("keyexchange"))
    {
      return createKeyExchangeAuthorizationHeader(challengeHeader, m_userName, m_password);
    }
    else
    {
      throw new IOException ("unsupported authentication scheme: " + scheme);
    }
  }
  
  /**
   * The server's public key is taken from the challenge's "key" parameter. The password is sent
   * only encrypted with the exchanging encryptor, together with the client's own public key so the
   * server can decrypt it.
   */
  static String createKeyExchangeAuthorizationHeader(String challengeHeader, String userName, String password)
    throws CryptoException
  {
    ExchangingEncryptor encryptor = ExchangingEncryptor.create();
    
    // The challenge carries the server's public key, Base64 encoded
     NamedParameterList challenge = NamedParameterList.parse(challengeHeader);
     encryptor.setRemotePublicKey(challenge.getBase64Decoded("key"));

    NamedParameterList headerParams = NamedParameterList.create();
  
    headerParams.put("username", userName);
    headerParams.put("password", encryptor.getEncryptedValue(password));
    headerParams.put("key", encryptor.getLocalPublicKey());
    
    return "KeyExchange " + headerParams;
  }
  
  private URL m_url;
  private String m_userName;
  private String m_password;
  /**
   * Maps cookie name to Cookie. Entries are added or replaced but never removed.
   */
  private HashMap m_cookies = new HashMap();
  /**
   * Null until the first challenge; after that it is sent on every request.
   */
  private String m_authorizationHeader;
   
  private static Logger m_logger = TraceLogger.getLogger(RmiHttpClient.class);
}
