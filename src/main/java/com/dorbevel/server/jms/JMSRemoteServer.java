/*
 * Keeps one socket link to a remote JMS server and turns each JMSCommands call into a request: an
 * int code and its arguments go into a buffered DataOutputStream, exec flushes them and reads a
 * status int, and a result follows when the server sends a true boolean. The public operations are
 * synchronized and check state with assertOpen or assertOk; most wrap their private twin in an Op
 * that tryIt runs once more after a reconnect when it fails with a non-JMS error. reconnect
 * rebuilds the link through initializeConnection (socket, protocol check, login, server name), and
 * redoOps replays the registration and each consumer held in m_cons, mapping caller-held consumer
 * IDs to the server's new ones. Sessions with local kept-state work at the time of a reconnect are
 * marked, so their next local commit becomes a rollback.
 */
package com.dorbevel.server.jms;

import com.dorbevel.net.NetworkConnection;
import com.dorbevel.net.SocketNetworkConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.TransactionRolledBackException;

// Client side of a socket connection to a remote OC4J JMS server.
// Failed operations reconnect and are tried once more.
final public class JMSRemoteServer
  implements JMSCommands
{
  // IO Buffer size of a socket
  public static final int BUFSIZE =
    Math.max(8192,
             ((Integer) getProxy().getPropertiesController().
              getConfigProperty("oc4j.jms.socketBufsize")).intValue());
  // The number of reconnect attempts.
  public static final int RECONNECT_ATTEMPTS =
    ((Integer) getProxy().getPropertiesController().
             getConfigProperty("oc4j.jms.reconnectAttempts")).intValue();
  // The interval before the first reconnect attempt; doubled each time.
  public static final long RECONNECT_WAIT =
    ((Long) getProxy().getPropertiesController().
             getConfigProperty("oc4j.jms.reconnectWait")).longValue();

  // ctor.  make the stats instance.  note that we first
  // initialize the connection to get the server name,
  // which the stats name wants.
  JMSRemoteServer(InetAddress addr, int port, String user, String pass)
    throws JMSException
  {
    // The arguments are kept because initializeConnection reads them again on every reconnect, not
    // only here.
    m_addr = addr;
    m_port = port;
    m_user = user;
    m_pass = pass;
    // Runs before the stats exist, so nothing on the connect path may use m_jstats; on failure it
    // closes through shutdownForce, which passes the error to toJMSException.
    initializeConnection();
    final String self = "RemoteServer." + m_name;
    m_jstats = (DummyStats)
      getProxy().doSecureOpNoException(new SecureOperation(){
          public Object executeNoException() {
            return getProxy().createStats("/JMS", self,
                                          "JMSRemoteServer");
          }
        });
    // The recorded states are the address, the host from JMSUtils.normalize, the port and the
    // login user; registerConnection adds the client ID, connection ID and current user later.
    m_jstats.state("address", m_addr, true);
    m_jstats.state("host", JMSUtils.normalize(m_addr), true);
    m_jstats.state("port", new Integer(m_port), true);
    m_jstats.state("user", m_user, true);
  }

  /**
   * m_name is host:port while the connection is set up and the server-sent name after login, so
   * text built from this shows whichever is current.
   */
  public String toString() {
    return "JMSRemoteServer[" + m_name + "]";
  }

  public String getJMSProviderName() {
    return m_name;
  }

  // register the connection ids with the server
  public synchronized void
    registerConnection(final String clientID, final String connID,
                       final String user)
    throws JMSException
  {
    // Only assertOpen here, not assertOk: registration is what sets m_reg, which assertOk
    // requires.
    assertOpen();
    final String func = "registerConnection";
    tryIt(func, new Op() {
        public Object run() throws Throwable {
          registerConnection(func, clientID, connID, user);
          return null;
        }
      }
    );
    // The IDs are stored only after the server accepted them, so redoOps replays the last
    // registration that succeeded.
    m_clientID = clientID;
    m_connID = connID;
    m_cuser = user;
    m_jstats.state("clientID", m_clientID, true);
    m_jstats.state("connectionID", m_connID, true);
    m_jstats.state("currentUser", m_cuser, true);
  }
  private void registerConnection(String func, String clientID,
                                  String connID, String user)
    throws Throwable
  {
    // The request is the int 1000 and three UTF strings; clientID and user pass through
    // JMSUtils.fold first, while connID is written as is.
    long tok = startPhase(func);
    try {
      m_dout.writeInt(1000);
      m_dout.writeUTF(JMSUtils.fold(clientID));
      m_dout.writeUTF(connID);
      m_dout.writeUTF(JMSUtils.fold(user));
      exec(func);
    }
    finally {
      stopPhase(func, tok);
    }
    // m_reg turns true only after exec saw the success status; the replay in redoOps comes through
    // here too, keeping the flag set after a reconnect.
    m_reg.set(true);
  }

  // ping the server once; returns the failure, if any
  public synchronized JMSException ping() {
    // null means the ping got the success reply, or that an earlier ping already failed.
    JMSException ret = null;
    // Once a ping has failed, m_pingDone stays set and later calls return null at once until
    // redoOps clears it after a reconnect.
    if (m_pingDone.test())
      return ret;
    final String func = "ping";
    long tok = startPhase(func);
    try {
      // Unlike most operations the ping is not retried through tryIt; any failure, including one
      // from assertOk, becomes the returned JMSException instead of being thrown.
      assertOk();
      m_dout.writeInt(1001);
      exec(func);
    }
    catch (Throwable ex) {
      ret = JMSUtils.makeJMSException(func, ex);
      m_pingDone.set(true);
    }
    finally {
      stopPhase(func, tok);
    }
    return ret;
  }

  // shut down the connection and close the stats.
  public synchronized void closeConnection() {
    final String func = "closeConnection";
    try {
      // A null cause means shutdownForce only closes and reports nothing; if the connection is
      // already closed it skips the I/O, so a second close does no work.
      shutdownForce(func, null);
    }
    catch (Throwable ex) {
      s_traceLogger.throwing("closeConnection", ex);
    }
    // The stats are closed even when the socket cleanup failed, since that failure is only logged.
    m_jstats.close();
  }

  // get knobs
  public synchronized String getKnobs()
    throws JMSException
  {
    // Needs both an open connection and a registration.
    assertOk();
    final String func = "getKnobs";
    return (String)
      tryIt(func,
            new Op() {
              public Object run() throws Throwable {
                return getKnobs(func);
              }
            }
            );
  }
  private String getKnobs(String func)
    throws Throwable
  {
    long tok = startPhase(func);
    // Starts as the empty string, so a reply whose leading boolean is false gives an empty string
    // rather than null.
    String ret = "";
    try {
      m_dout.writeInt(1003);
      exec(func);
      // The server sends a boolean before the payload; only when it is true is an object read
      // through JMSUtils.read and cast to String.
      if (m_dinp.readBoolean())
        ret = (String) JMSUtils.read(m_dinp);
    }
    finally {
      stopPhase(func, tok);
    }
    return ret;
  }

  // stats
  public synchronized String getStats()
    throws JMSException
  {
    assertOk();
    final String func = "getStats";
    return (String)
      tryIt(func,
            new Op() {
              public Object run() throws Throwable {
                return getStats(func);
              }
            }
            );
  }
  private String getStats(String func)
    throws Throwable
  {
    long tok = startPhase(func);
    // Same reply shape as getKnobs: the empty string when the leading boolean is false.
    String ret = "";
    try {
      m_dout.writeInt(1004);
      exec(func);
      if (m_dinp.readBoolean())
        ret = (String) JMSUtils.read(m_dinp);
    }
    finally {
      stopPhase(func, tok);
    }
    return ret;
  }

  // list the destinations
  public synchronized List getDestinations(final boolean forAPI)
    throws JMSException
  {
    assertOk();
    final String func = "getDestinations";
    return (List)
      tryIt(func,
            new Op() {
              public Object run() throws Throwable {
                return getDestinations(func, forAPI);
              }
            }
            );
  }
  private List getDestinations(String func, boolean forAPI)
    throws Throwable
  {
    long tok = startPhase(func);
    // Unlike the string queries this returns null, not an empty list, when the server sends false.
    List ret = null;
    try {
      m_dout.writeInt(2000);
      // forAPI travels as one boolean after the int 2000 and is passed on unchanged.
      m_dout.writeBoolean(forAPI);
      exec(func);
      if (m_dinp.readBoolean())
        ret = (List) JMSUtils.read(m_dinp);
    }
    finally {
      stopPhase(func, tok);
    }
    return ret;
  }

  // list the durable subscriptions
  public synchronized List getDurables()
    throws JMSException
  {
    assertOk();
    final String func = "getDurables";
    return (List)
      tryIt(func,
            new Op() {
              public Object run() throws Throwable {
                return getDurables(func);
              }
            }
            );
  }
  private List getDurables(String func)
    throws Throwable
  {
    long tok = startPhase(func);
    // null when the server flags that no list follows.
    List ret = null;
    try {
      m_dout.writeInt(2001);
      exec(func);
      if (m_dinp.readBoolean())
        ret = (List) JMSUtils.read(m_dinp);
    }
    finally {
      stopPhase(func, tok);
    }
    return ret;
  }

  // create a temporary destination
  public synchronized void
    createTemporary(final String dName, final boolean isQ, final int domain)
    throws JMSException
  {
    assertOk();
    final String func = "createTemporary";
    tryIt(func,
          new Op() {
            public Object run() throws Throwable {
              createTemporary(func, dName, isQ, domain);
              return null;
            }
          }
          );
  }
  private void
    createTemporary(String func, String dName, boolean isQ, int domain)
    throws Throwable
  {
    long tok = startPhase(func);
    try {
      // Written in the order name, isQ flag, domain int; the server reads the stream in sequence,
      // so this order has to match what it expects.
      m_dout.writeInt(2002);
      m_dout.writeUTF(dName);
      m_dout.writeBoolean(isQ);
      m_dout.writeInt(domain);
      exec(func);
    }
    finally {
      stopPhase(func, tok);
    }
  }

  // delete a temporary destination
  public synchronized void deleteTemporary(final String dName)
    throws JMSException
  {
    assertOk();
    final String func = "deleteTemporary";
    tryIt(func,
          new Op() {
            public Object run() throws Throwable {
              deleteTemporary(func, dName);
              return null;
            }
          }
          );
  }
  private void deleteTemporary(String func, String dName)
    throws Throwable
  {
    long tok = startPhase(func);
    try {
      // The name is written as is, without JMSUtils.fold.
      m_dout.writeInt(2003);
      m_dout.writeUTF(dName);
      exec(func);
    }
    finally {
      stopPhase(func, tok);
    }
  }

  // commit a session
  public synchronized void commit(final SessionID sessionID)
    throws JMSException
  {
    assertOk();
    final String func = "commit";
    // The whole commit, including any reconnect and forced rollback on the local path, is timed as
    // one commit phase.
    long tok = startPhase(func);
    try {
      // XA commits are retried through tryIt; a local commit is not, because work held by the lost
      // connection cannot be committed on a new one.
      if (sessionID.isXA())
        doXACommit(func, sessionID);
      else
        doLocalCommit(func, sessionID);
    }
    finally {
      stopPhase(func, tok);
    }
  }
  private void doXACommit(final String func, final SessionID sessionID)
    throws JMSException
  {
    tryIt(func,
          new Op() {
            public Object run() throws Throwable {
              commit(func, sessionID);
              return null;
            }
          }
          );
  }
  /**
   * No stats phase here; the public commit already opened one around this call.
   */
  private void commit(String func, SessionID sessionID)
    throws Throwable
  {
    m_dout.writeInt(3000);
    sessionID.writeTo(m_dout);
    exec(func);
  }
  private void doLocalCommit(String func, SessionID sessionID)
    throws JMSException
  {
    //
    // a session that had work open across a reconnect lost that
    // work on the server, so a local commit can't work; it can
    // only be rolled back.
    //
    if (m_badSess.contains(sessionID))
      doRollbackOnly(sessionID);
    else {
      // The request is the same int 3000 and session ID that the XA path sends.
      try {
        m_dout.writeInt(3000);
        sessionID.writeTo(m_dout);
        exec(func);
        // Once the commit succeeded the session has no open work on the server, so a later
        // reconnect will not mark it bad.
        m_sess.remove(sessionID);
      }
      catch (JMSException ex) {
        // A JMSException is the server's own answer via exec, so the connection still works and
        // nothing is rolled back here.
        throw ex;
      }
      catch (Throwable ex) {
        // the connection failed during the commit; reconnect and
        // roll back what the lost connection held.
        reconnect(func, ex);
        // If reconnect returns, redoOps has already moved any tracked session from m_sess to
        // m_badSess; doRollbackOnly clears both and throws.
        doRollbackOnly(sessionID);
      }
    }
  }
  private void doRollbackOnly(SessionID sessionID)
    throws JMSException
  {
    // Both sets drop the session first, so it starts clean whatever the rollback below does.
    m_sess.remove(sessionID);
    m_badSess.remove(sessionID);
    try {
      // Uses the private rollback directly, with no retry; a failure is only logged, since the
      // commit is reported as rolled back either way.
      rollback("rollback", sessionID);
    }
    catch (Throwable ex) {
      s_traceLogger.throwing("doRollbackOnly", ex);
    }
    // Always reached: the caller gets TransactionRolledBackException even when the server-side
    // rollback succeeded.
    throw new TransactionRolledBackException
      (JMSMessages.getMessage(JMSMessageBundle.BAD_COMMIT, this, sessionID));
  }

  // roll back a session
  public synchronized void rollback(final SessionID sessionID)
    throws JMSException
  {
    assertOk();
    // Tracking is cleared before the request, so the session stays untracked even if the rollback
    // then fails.
    m_sess.remove(sessionID);
    m_badSess.remove(sessionID);
    final String func = "rollback";
    tryIt(func,
          new Op() {
            public Object run() throws Throwable {
              rollback(func, sessionID);
              return null;
            }
          }
          );
  }
  private void rollback(String func, SessionID sessionID)
    throws Throwable
  {
    long tok = startPhase(func);
    try {
      m_dout.writeInt(3001);
      sessionID.writeTo(m_dout);
      exec(func);
    }
    finally {
      stopPhase(func, tok);
    }
  }

  // prepareX
  public synchronized void prepareX(final SessionID sessionID)
    throws JMSException
  {
    assertOk();
    final String func = "prepareX";
    tryIt(func,
          new Op() {
            public Object run() throws Throwable {
              prepareX(func, sessionID);
              return null;
            }
          }
          );
  }
  private void prepareX(String func, SessionID sessionID)
    throws Throwable
  {
    long tok = startPhase(func);
    try {
      // Sends the int 3002 and the session ID; m_sess and m_badSess are left untouched.
      m_dout.writeInt(3002);
      sessionID.writeTo(m_dout);
      exec(func);
    }
    finally {
      stopPhase(func, tok);
    }
  }

  // recoverX
  public synchronized SessionID[] recoverX()
    throws JMSException
  {
    assertOk();
    final String func = "recoverX";
    return (SessionID[])
      tryIt(func,
            new Op() {
              public Object run() throws Throwable {
                return recoverX(func);
              }
            }
            );
  }
  private SessionID[] recoverX(String func)
    throws Throwable
  {
    long tok = startPhase(func);
    SessionID[] ret = null;
    try {
      m_dout.writeInt(3003);
      exec(func);
      // The array comes back through JMSUtils.read only when the boolean is true; otherwise null
      // is returned.
      if (m_dinp.readBoolean())
        ret = (SessionID[]) JMSUtils.read(m_dinp);
    }
    finally {
      stopPhase(func, tok);
    }
    return ret;
  }

  // make a consumer, return ID.  remember it so that it can be
  // remade after a reconnect; a fresh ID needs no mapping, unless
  // a consumer remade after a reconnect is still known by it.
  public synchronized int createConsumer(final String dName, final String name,
                                         final String selector,
                                         final boolean noLocal)
    throws JMSException
  {
    assertOk();
    final String func = "createConsumer";
    // ret is the server's ID; id is what the caller gets and may differ from it.
    Integer ret = (Integer)
      tryIt(func,
            new Op() {
              public Object run() throws Throwable {
                return createConsumer(func, dName, name, selector, noLocal);
              }
            }
            );
    Integer id = ret;
    // After a reconnect the server can hand out an ID the caller already holds for another
    // consumer; e.g. with keys 5 and 6 in m_cons and the server returning 5, id steps 5, 6, 7 and
    // stops at the free 7.
    while (m_cons.containsKey(id))
      id = new Integer(id.intValue() + 1);
    m_cons.put(id, new Consumer(dName, name, selector, noLocal));
    // Drops any older mapping under id before deciding whether a new one is needed.
    m_consMap.remove(id);
    // Only an ID that had to be bumped gets a mapping, here 7 to 5; otherwise mapIt returns the ID
    // unchanged.
    if (id.intValue() != ret.intValue())
      m_consMap.put(id, ret);
    return id.intValue();
  }
  private Integer createConsumer(String func, String dName, String name,
                                 String selector, boolean noLocal)
    throws Throwable
  {
    long tok = startPhase(func);
    Integer ret = null;
    try {
      m_dout.writeInt(4000);
      m_dout.writeUTF(dName);
      // name and selector pass through JMSUtils.fold, while dName is written as is.
      m_dout.writeUTF(JMSUtils.fold(name));
      m_dout.writeUTF(JMSUtils.fold(selector));
      m_dout.writeBoolean(noLocal);
      exec(func);
      // After the success status the server sends the new consumer ID as a plain int.
      ret = new Integer(m_dinp.readInt());
    }
    finally {
      stopPhase(func, tok);
    }
    return ret;
  }

  // close a consumer
  public synchronized void closeConsumer(final int consID)
    throws JMSException
  {
    assertOk();
    // Boxed once for the map removals in finally.
    Integer id = new Integer(consID);
    final String func = "closeConsumer";
    // the ID is mapped at each attempt: a reconnect before the
    // retry remakes this consumer too, maybe with a new ID.
    try {
      tryIt(func,
            new Op() {
              public Object run() throws Throwable {
                closeConsumer(func, mapIt(consID));
                return null;
              }
            }
            );
    }
    finally {
      // The consumer is forgotten even when the close failed, so a later reconnect does not remake
      // it.
      m_cons.remove(id);
      m_consMap.remove(id);
    }
  }
  private void closeConsumer(String func, int consID)
    throws Throwable
  {
    long tok = startPhase(func);
    try {
      m_dout.writeInt(4001);
      m_dout.writeInt(consID);
      exec(func);
    }
    finally {
      stopPhase(func, tok);
    }
  }

  // remove a durable subscription
  public synchronized void unsubscribe(final String name)
    throws JMSException
  {
    assertOk();
    final String func = "unsubscribe";
    tryIt(func,
          new Op() {
            public Object run() throws Throwable {
              unsubscribe(func, name);
              return null;
            }
          }
          );
  }
  private void unsubscribe(String func, String name)
    throws Throwable
  {
    long tok = startPhase(func);
    try {
      // The subscription name is written as is, without JMSUtils.fold.
      m_dout.writeInt(4002);
      m_dout.writeUTF(name);
      exec(func);
    }
    finally {
      stopPhase(func, tok);
    }
  }

  // browse a destination, possibly looking only for messages
  // owned by a specific session, and only those that pass a
  // selector.
  public synchronized List listMessages(final String dName,
                                        final String name,
                                        final SessionID sessionID,
                                        final String selector)
    throws JMSException
  {
    assertOk();
    final String func = "listMessages";
    return (List)
      tryIt(func,
            new Op() {
              public Object run() throws Throwable {
                return listMessages(func, dName, name, sessionID, selector);
              }
            }
            );
  }
  private List listMessages(String func, String dName, String name,
                            SessionID sessionID, String selector)
    throws Throwable
  {
    long tok = startPhase(func);
    List ret = null;
    try {
      m_dout.writeInt(5000);
      m_dout.writeUTF(dName);
      m_dout.writeUTF(JMSUtils.fold(name));
      // sessionID is written by its own writeTo between the folded name and the folded selector,
      // so it cannot be null here.
      sessionID.writeTo(m_dout);
      m_dout.writeUTF(JMSUtils.fold(selector));
      exec(func);
      // null when the leading boolean is false.
      if (m_dinp.readBoolean())
        ret = (List) JMSUtils.read(m_dinp);
    }
    finally {
      stopPhase(func, tok);
    }
    return ret;
  }

  // look at a message without removing it
  public synchronized DorbevelMessage peekMessage(final String dName,
                                                  final String name,
                                                  final String msgID)
    throws JMSException
  {
    assertOk();
    final String func = "peekMessage";
    return (DorbevelMessage)
      tryIt(func,
            new Op() {
              public Object run() throws Throwable {
                return peekMessage(func, dName, name, msgID);
              }
            }
            );
  }
  private DorbevelMessage peekMessage(String func, String dName, String name,
                                      String msgID)
    throws Throwable
  {
    long tok = startPhase(func);
    DorbevelMessage msg = null;
    try {
      m_dout.writeInt(5001);
      m_dout.writeUTF(dName);
      m_dout.writeUTF(JMSUtils.fold(name));
      m_dout.writeUTF(msgID);
      exec(func);
      // The message is decoded by DorbevelMessage.readMessage only when the server sets the
      // boolean; otherwise null is returned.
      if (m_dinp.readBoolean())
        msg = DorbevelMessage.readMessage(m_dinp);
    }
    finally {
      stopPhase(func, tok);
    }
    return msg;
  }

  // used by send message
  public synchronized void
    enqMessage(final String dName, final SessionID sessionID,
               final boolean keepState, final DorbevelMessage msg,
               final boolean isXA)
    throws JMSException
  {
    assertOk();
    final String func = "enqMessage";
    tryIt(func,
          new Op() {
            public Object run() throws Throwable {
              enqMessage(func, dName, sessionID, keepState, msg, isXA);
              return null;
            }
          }
          );
    // Recorded only after the send succeeded: a kept-state non-XA session now has open work on the
    // server, which a reconnect would lose.
    if (keepState && !isXA)
      m_sess.add(sessionID);
  }
  private void
    enqMessage(final String func, final String dName,
               final SessionID sessionID, final boolean keepState,
               final DorbevelMessage msg, final boolean isXA)
    throws Throwable
  {
    long tok = startPhase(func);
    try {
      m_dout.writeInt(6000);
      m_dout.writeUTF(dName);
      sessionID.writeTo(m_dout);
      m_dout.writeBoolean(keepState);
      msg.writeTo(m_dout);
      m_dout.writeBoolean(isXA);
      // isXA is written last, after the message body from msg.writeTo.
      exec(func);
    }
    finally {
      stopPhase(func, tok);
    }
  }

  // used by receive message.  de-queue a message.  the consumer ID
  // is first mapped to the one made after the last reconnect.
  public synchronized DorbevelMessage
    deqMessage(final int consID, final SessionID sessionID,
               final String txid, final boolean keepState,
               final boolean isXA)
    throws JMSException
  {
    assertOk();
    final String func = "deqMessage";
    DorbevelMessage ret = (DorbevelMessage)
      tryIt(func,
            new Op() {
              public Object run() throws Throwable {
                return deqMessage(func, consID, sessionID, txid,
                                  keepState, isXA);
              }
            }
            );
    // As in enqMessage, a kept-state non-XA receive leaves open work on the server that a
    // reconnect would lose.
    if (keepState && !isXA)
      m_sess.add(sessionID);
    return ret;
  }
  private DorbevelMessage deqMessage(String func, int consID,
                                     SessionID sessionID, String txid,
                                     boolean keepState, boolean isXA)
    throws Throwable
  {
    long tok = startPhase(func);
    // Mapping inside the op means a retry after a reconnect picks up the ID that redoOps just
    // assigned.
    consID = mapIt(consID);
    DorbevelMessage msg = null;
    try {
      m_dout.writeInt(6001);
      m_dout.writeInt(consID);
      sessionID.writeTo(m_dout);
      m_dout.writeUTF(JMSUtils.fold(txid));
      m_dout.writeBoolean(keepState);
      m_dout.writeBoolean(isXA);
      exec(func);
      // null when the server reports no message.
      if (m_dinp.readBoolean())
        msg = DorbevelMessage.readMessage(m_dinp);
    }
    finally {
      stopPhase(func, tok);
    }
    return msg;
  }
  /**
   * Returns the server ID recorded for a caller-held ID, or the ID itself when none is recorded;
   * e.g. with 7 mapped to 5, mapIt(7) is 5 and mapIt(6) is 6.
   */
  private int mapIt(int consID) {
    Integer id = new Integer(consID);
    return
      m_consMap.containsKey(id)
        ? ((Integer) m_consMap.get(id)).intValue()
        : consID;
  }

  // the proxy
  private static JMSServerProxy getProxy() {
    // The config values and privileged operations all go through this proxy.
    return JMSServerProxy.getProxy();
  }

  // make me a net socket to the server
  private static Socket makeSocket(final InetAddress addr, final int port)
    throws IOException
  {
    Socket ret = null;
    try {
      ret = (Socket)
        getProxy().doSecureOp(new SecureOperation(){
            public Object execute() throws Exception {
              // The Socket constructor connects at once, so the connect itself runs inside the
              // secure operation.
              return new Socket(addr, port);
            }
          });
    }
    catch (Exception ex) {
      throw (IOException) ex;
    }
    // TCP_NODELAY sends each small flushed request without Nagle's delay, which matters since
    // every exchange waits for a reply.
    ret.setTcpNoDelay(true);
    return ret;
  }

  // open the connection to the server, check the protocol
  // compatibility, login, and get the server name.
  private void initializeConnection()
    throws JMSException
  {
    try {
      // a reconnect replaces the connection; close the old one
      if (m_conn != null)
        m_conn.close();
      // get a socket (privileged code)
      m_conn = new SocketNetworkConnection(makeSocket(m_addr, m_port));
      // A provisional name from the peer host and port, so messages made during protocol and login
      // have one; the server's own name replaces it after login.
      m_name = new StringBuffer().
               append(m_conn.getInetAddress().getHostName()).
               append(":").
               append(m_conn.getPort()).
               toString();
      if (m_conn instanceof SocketNetworkConnection) {
        Socket s = ((SocketNetworkConnection) m_conn).getSocket();
        // The socket buffers and the stream buffers below use the same BUFSIZE.
        s.setReceiveBufferSize(BUFSIZE);
        s.setSendBufferSize(BUFSIZE);
      }
      // get the streams
      m_dinp = new DataInputStream
        (new BufferedInputStream(m_conn.getInputStream(), BUFSIZE));
      // Output is buffered, so nothing reaches the server until a flush; protocol, login and exec
      // each flush before reading.
      m_dout = new DataOutputStream
        (new BufferedOutputStream(m_conn.getOutputStream(), BUFSIZE));
      // check the protocol and version, login
      protocol();
      // Login must follow the protocol check on the same streams; the server name is read right
      // after the login reply.
      login(m_user, m_pass);
      // the server's name
      m_name = (String) JMSUtils.read(m_dinp);
    }
    catch (Throwable ex) {
      // Any failure, including a bad protocol echo or login, closes the half-open connection and
      // hands the error to toJMSException.
      shutdownForce("initializeConnection", ex);
    }
  }

  // run an op; on a non-JMS failure reconnect and run it once more.
  private Object tryIt(String func, Op op)
    throws JMSException
  {
    Object ret = null;
    try {
      // Each op writes a complete request every time it runs, so a second run on a new connection
      // starts from scratch.
      ret = op.run();
    }
    catch (JMSException ex) {
      // A JMSException comes from the server via exec or from a check, with the connection still
      // usable, so it is not retried.
      throw ex;
    }
    catch (Throwable ex) {
      // reconnect also replays the registration and consumers before the second run.
      reconnect(func, ex);
      // tried to reconnect, try once more to do the op
      try {
        ret = op.run();
      }
      catch (Throwable nex) {
        // that was it!
        shutdown(func, nex);
      }
    }
    return ret;
  }

  // keep trying to connect, waiting twice as long each time.  if we
  // make it, re-create the registration and all the consumers.
  private void reconnect(String func, Throwable lastEx)
    throws JMSException
  {
    // With RECONNECT_WAIT at 100 and three attempts the sleeps are 100, 200 and 400; if
    // RECONNECT_ATTEMPTS is zero or less no attempt is made.
    long wait = RECONNECT_WAIT;
    for (int c=0; c<RECONNECT_ATTEMPTS; c++) {
      s_traceLogger.fine("{0}: reconnect attempt: {1}",
               new Object[] {this, new Integer(c)});
      // wait a little
      JMSUtils.sleep(wait);
      wait *= 2;
      try {
        m_open.set(true); // a failed attempt closes, and must report, again
        initializeConnection();
        s_traceLogger.fine("{0}: reconnect succeeded", new Object[] {this});
        // If redoOps fails on the fresh connection, the catch below counts that as a failed
        // attempt and the loop tries again.
        redoOps();
        return;
      }
      catch (Throwable ex) {
        // Keeps the newest failure for the final report.
        lastEx = ex;
      }
    }
    s_traceLogger.fine("{0}: reconnect failed", new Object[] {this});
    // lastEx is the caller's failure when no attempt ran, otherwise that of the last attempt;
    // after the last failed attempt m_open is left false.
    if (lastEx != null)
      JMSUtils.toJMSException(func, lastEx);
  }
  // re-register and re-create the consumers after a reconnect.
  private void redoOps()
    throws Throwable
  {
    // sessions with open work lost it with the old connection.
    m_badSess.addAll(m_sess);
    // Cleared so a session counts as having open work again only after new kept-state work on the
    // new connection.
    m_sess.clear();
    // we'd need to re-ping.
    m_pingDone.set(false);
    // re-register.
    if (m_reg.test())
      registerConnection("registerConnection",
                         m_clientID, m_connID, m_cuser);
    // remake all the consumers and map any changed IDs, so the
    // caller can keep using the ID they knew from the past.
    for (Iterator itr=m_cons.entrySet().iterator(); itr.hasNext(); ) {
      // The replay calls the private createConsumer directly, so m_cons is not changed while it is
      // iterated.
      Map.Entry entry = (Map.Entry) itr.next();
      Integer consID = (Integer) entry.getKey();
      Consumer cons = (Consumer) entry.getValue();
      Integer newID = createConsumer("createConsumer", cons.getDestination(),
                                     cons.getName(), cons.getSelector(),
                                     cons.getNoLocal());
      // An unchanged ID gets no new mapping; a changed one maps the caller's ID to the server's,
      // e.g. consumer 7 remade as 12 maps 7 to 12.
      if (consID.intValue() != newID.intValue()) {
        s_traceLogger.fine("redoOps: mapping {0} to {1}",
                           new Object[] {consID, newID});
        m_consMap.put(consID, newID);
      }
    }
  }

  // checks.
  private void assertOpen()
    throws JMSException
  {
    if (!m_open.test())
      JMSUtils.toJMSException(JMSMessages.getMessage(JMSMessageBundle.SERVER_CLOSED, this));
  }
  private void assertOk()
    throws JMSException
  {
    assertOpen();
    // Registration is checked after openness, so a closed connection is reported as closed first.
    if (!m_reg.test())
      JMSUtils.toJMSException(JMSMessages.getMessage(JMSMessageBundle.NOT_REGISTERED, this));
  }

  // used by inner ops that are done being attempted
  private void shutdown(String where, Throwable ex)
    throws JMSException
  {
    // A JMSException from the retried op means the server answered, so the connection is left open
    // and the error passes through.
    if (ex instanceof JMSException)
      throw (JMSException) ex;
    shutdownForce(where, ex);
  }

  // close the connection once, then report ex if given
  private void shutdownForce(String where, Throwable ex)
    throws JMSException
  {
    // testAndSet(false) marks the connection closed; when it does not return true the cleanup is
    // skipped, which keeps a repeated close from touching the old streams.
    if (!m_open.testAndSet(false))
      return;
    // some cleanup.  ignore errors.
    try {
      try {
        // The int 1002 is sent as a last request without waiting for any reply, and flushed before
        // the streams close.
        m_dout.writeInt(1002);
        m_dout.flush();
      }
      finally {
        // The streams and the connection close in finally, so they close even when that final
        // write fails.
        JMSUtils.closeIt(m_dout);
        JMSUtils.closeIt(m_dinp);
        m_conn.close();
      }
    }
    catch (Throwable nex) {
      s_traceLogger.throwing("shutdownForce", nex);
    }
    // The cause is reported only after cleanup, so the connection is already down when the caller
    // sees the error.
    if (ex != null)
      JMSUtils.toJMSException(where, ex);
  }

  // checks.
  private void readCheck(String what, int val)
    throws Throwable
  {
    readCheck(what, val, 0);
  }
  private void readCheck(String what, int val, int diff)
    throws Throwable
  {
    int ret = m_dinp.readInt();
    // On a mismatch both numbers are shifted by diff before reporting; for the magic check val -
    // diff is 3, and a wrong reply r shows as r + 559038737.
    if (ret != val)
      JMSUtils.toJMSException(
        JMSMessages.getMessage(JMSMessageBundle.PROTOCOL_ERROR, this, what,
                               new Integer(val - diff),
                               new Integer(ret - diff)
                               )
      );
  }

  // check the protocol magic and version
  private void protocol()
    throws Throwable
  {
    // The magic and the version ints are flushed together, and the server must send all three back
    // in the same order.
    m_dout.writeInt(-559038734);
    m_dout.writeInt(1);
    m_dout.writeInt(0);
    m_dout.flush();
    readCheck("OC4J JMS protocol", -559038734, -559038737);
    readCheck("JMS major version", 1);
    readCheck("JMS minor version", 0);
  }

  // log in
  private void login(String user, String pass)
    throws Throwable
  {
    m_dout.writeUTF(JMSUtils.fold(user));
    m_dout.writeUTF(JMSUtils.fold(pass));
    m_dout.flush();
    // The reply is one int; any value other than the expected one is reported through
    // toJMSSecurityException naming the user.
    int ok = m_dinp.readInt();
    if (ok != -1161901314)
      JMSUtils.toJMSSecurityException(
        JMSMessages.getMessage(JMSMessageBundle.INVALID_USER, this, user)
      );
  }

  // send the request and check the reply; a server error
  // brings the remote JMS exception with it.
  private void exec(String where)
    throws Throwable
  {
    // Flushes the buffered request, then blocks on the status int.
    m_dout.flush();
    int ok = m_dinp.readInt();
    if (ok != 1234) {
      // This status is followed by a serialized JMSException, which is thrown as that same type so
      // tryIt passes it on without a reconnect.
      if (ok == 4321) {
        JMSException remoteEx = (JMSException) JMSUtils.read(m_dinp);
        // The cause is a copy from JMSUtils.clone, linked before fillInStackTrace resets the
        // thrown object's trace to this call.
        JMSUtils.initCause(remoteEx,
                           (Throwable) JMSUtils.clone(remoteEx));
        throw remoteEx.fillInStackTrace();
      }
      // Any other status is reported through toIOException, with where and the status code in the
      // message.
      JMSUtils.toIOException(
        JMSMessages.getMessage(JMSMessageBundle.COMMUNICATION_ERROR, this, where,
                                   new Integer(ok))
      );
    }
  }

  // helper
  private long startPhase(String func) {
    // The returned token must be handed back to stopPhase; callers stop it in a finally block so
    // failed calls end their phase too.
    return m_jstats.phase(func);
  }
  // helper
  private void stopPhase(String func, long tok) {
    m_jstats.phase(func, tok);
  }

  // the state and the initial ctor args
  private final Tset m_open = new Tset(true);
  /**
   * m_open starts true and m_reg false, so assertOk fails until registerConnection succeeds.
   */
  private final Tset m_reg = new Tset(false);
  private final InetAddress m_addr;
  private final int m_port;
  private final String m_user;
  private final String m_pass;
  // the persistent id values
  private String m_clientID = null;
  /**
   * Saved by registerConnection for the replay in redoOps.
   */
  private String m_connID = null;
  private String m_cuser = null;
  // the connection
  private NetworkConnection m_conn = null;
  /**
   * Host:port while connecting, then the name the server sends after login.
   */
  private String m_name = null;
  private final DummyStats m_jstats;
  // the io streams
  private DataInputStream m_dinp = null;
  /**
   * Both streams are replaced on each reconnect and are used only under the object lock or from
   * the constructor.
   */
  private DataOutputStream m_dout = null;
  // did a ping fail?
  private final Tset m_pingDone = new Tset(false);
  // consumers to remake after a reconnect, old to new consumer
  // IDs, sessions with open work, and sessions that lost it.
  private final Map m_cons = new HashMap();
  /**
   * Keys are caller-held consumer IDs; values are the server's current IDs.
   */
  private final Map m_consMap = new HashMap();
  /**
   * m_sess gains a session on a kept-state non-XA send or receive; redoOps moves its contents into
   * m_badSess, and commit or rollback removes a session from both.
   */
  private final Set m_sess = new HashSet();
  private final Set m_badSess = new HashSet();

  // trace logger
  private static final JMSTraceLogger s_traceLogger =
    new JMSTraceLogger(JMSRemoteServer.class);

  // recoverable elements
  private static final class Consumer {
    // args to ctor
    private final String m_dName;
    /**
     * Holds the exact createConsumer arguments so redoOps can send the same request again.
     */
    private final String m_name;
    private final String m_selector;
    private final boolean m_noLocal;
    // ctor
    Consumer(String dName, String name, String selector, boolean noLocal) {
      m_dName = dName;
      m_name = name;
      m_selector = selector;
      m_noLocal = noLocal;
    }
    // accessors
    String getDestination() { return m_dName; }
    String getName() { return m_name; }
    String getSelector() { return m_selector; }
    boolean getNoLocal() { return m_noLocal; }
  }

  // encapsulation of an operation to do.
  private interface Op {
    /**
     * May run twice on different connections, so each implementation rebuilds its whole request
     * from its captured arguments.
     */
    Object run() throws Throwable;
  }
  
}
