/*
 * Runs the client side of a remote-call connection. It sends JNDI lookup, list, bind and unbind
 * requests, remote method invocations, object releases and class-data requests over a transport,
 * then waits on an RMICall until the reply arrives. Each send method is synchronized on the
 * connection. Through writeRequest it writes a command byte, registers a numbered call in the call
 * queue and fires the send interceptors. The caller then blocks in waitForResponseFromServer until
 * processReceivedCommand routes the reply to dispatchResponse, which finds the call by id, fills
 * in a response or exception and notifies it. resetState and failover clear the caches and
 * counters and release queued calls, and static helpers open plain or SSL sockets and fetch a
 * cluster server list.
 */
package com.dorbevel.server.rmi;

import com.dorbevel.io.ClassLoaderObjectInputStream;
import com.dorbevel.io.IOUtils;
import com.dorbevel.server.administration.RemoteData;
import com.dorbevel.server.cluster.ServerIdentification;
import com.dorbevel.util.LongHashMap;
import com.dorbevel.util.RMIProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.rmi.UnmarshalException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;

import oracle.j2ee.util.TraceLogger;
import oracle.oc4j.rmi.ClientRmiMethodCache;
import oracle.oc4j.rmi.ClientRmiTransport;
import oracle.oc4j.rmi.ClientRmiTypeCache;
import oracle.oc4j.rmi.OracleRemoteException;
import oracle.oc4j.rmi.RmiCommandSource;
import oracle.oc4j.rmi.RmiServerResetException;
import oracle.oc4j.rmi.RmiTransport;
import oracle.oc4j.security.OC4JSSLSocketFactory;
import oracle.oc4j.security.OC4JSecurity;

public class RMIClientConnection extends RMIConnection {
    private static Logger m_logger = TraceLogger.getLogger(RMIClientConnection.class);
    /**
     * Fallback timeout in seconds, used when the context environment has no parseable value; a
     * negative value is raised to 0 where it is used.
     */
    static int GLOBAL_TIMEOUT = RMIProperties.getRmiClientConnectionTimeout();
    /**
     * Returned by lookup when the server found the name but the bound object deserialized to null,
     * so callers can tell it apart from a missing name, which yields plain null.
     */
    public static final Object RMI_NULL_BINDING = new Object();
    private String username;
    private String password;
    RMIClientContext m_context;
    /**
     * Incremented once per resetState, so it counts how many times this connection's state has
     * been reset.
     */
    int currentConnectionID;
    private ClientRmiMethodCache m_methodCache = new ClientRmiMethodCache();
    /**
     * Ids of remote objects waiting to be released; releaseObject guards it with its own monitor
     * and flushes it in batches.
     */
    private ArrayList releaseQueue = new ArrayList();
    private ClientRmiTypeCache m_typeCache = new ClientRmiTypeCache();
    private RmiCallQueue m_callQueue = new RmiCallQueue();
    /**
     * Id handed to the next registered call; incremented in createQueuedCall and set back to 0 on
     * reset, on notifying queued threads and on failover.
     */
    private int currentCommandID;
    /**
     * Proxies created by getBoundObject minus ids flushed by sendQueuedReleaseRequests; zero,
     * together with an empty call queue, lets isDisconnectOnInterrupt return true.
     */
    private int lockedRemoteObjects;
    private ClientRmiTransport m_transport;
    /**
     * Keyed weakly by parent class loader, so a cached RMIClassLoader can be dropped once its
     * parent is no longer reachable.
     */
    private WeakHashMap m_rmiClassLoaders = new WeakHashMap();
    /**
     * Cloned connection shared by every RMIClassLoader created here; created on first need and
     * disconnected and cleared in resetState.
     */
    private RMIClientConnection m_classLoaderConnection;
    /**
     * Passed to every interceptor-manager call, so send, reply and exception events for this
     * connection all go through one interceptor set.
     */
    private LongHashMap m_clientInterceptors = new LongHashMap();

    RMIClientConnection(RMIClient server, ClientRmiTransport transport, String username, String password, RMIClientContext initialContext) {
        super(server);
        this.m_transport = transport;
        this.username = username;
        this.password = password;
        this.m_context = initialContext;
        // The context setting is in seconds and the transport takes milliseconds, so for example a
        // setting of 30 becomes a 30000 ms timeout.
        this.m_transport.setTimeout(1000 * getTimeoutSettingInSeconds(initialContext));
    }

    /**
     * Copy used for class loading: it gets its own cloned transport but shares credentials and
     * context, while the caches, queues and counters start empty from the field initializers.
     */
    private RMIClientConnection(RMIClientConnection other) {
        super(other);
        this.m_transport = other.m_transport.cloneTransport();
        this.username = other.username;
        this.password = other.password;
        this.m_context = other.m_context;
    }

    ClientRmiTransport getRmiTransport() {
        return this.m_transport;
    }

    /**
     * Integer.parseInt(null) throws NumberFormatException, so a missing key and a non-numeric
     * value both fall back to GLOBAL_TIMEOUT; a failure to read the environment gives 0 instead.
     */
    private static int getTimeoutSettingInSeconds(RMIContext context) {
        try {
            return Integer.parseInt((String)context.getEnvironment().get("rmi.client.connection.timeout"));
        } catch (NumberFormatException e) {
            return Math.max(0, GLOBAL_TIMEOUT);
        } catch (NamingException e) {
            return 0;
        }
    }

    protected void resetState(String disconnectMessage) {
        // The base reset runs first; then the caches and counters are cleared, the class-loader
        // connection is dropped with its loaders, and waiting callers are released last, once the
        // state they might read is already cleared.
        super.resetState(disconnectMessage);
        this.m_methodCache.reset();
        this.lockedRemoteObjects = 0;
        this.currentCommandID = 0;
        this.m_typeCache.clear();
        if (this.m_classLoaderConnection != null) {
            this.m_classLoaderConnection.disconnect(disconnectMessage, false);
        }
        this.m_classLoaderConnection = null;
        this.m_rmiClassLoaders.clear();
        // Each reset bumps the id, so the counter rises by one per reset.
        this.currentConnectionID++;
        // Hands the disconnect message to the call queue so that calls still waiting can finish;
        // this also zeroes the command id again.
        this.notifyQueuedThreads(disconnectMessage);
    }

    private void notifyQueuedThreads(String message) {
        this.m_callQueue.notifyQueuedThreads(message);
        this.currentCommandID = 0;
    }

    /**
     * Connects on demand, then blocks for the reply. A null response on a transport that is no
     * longer connected means the call ended with a disconnect, not with a missing name, and is
     * turned into an exception.
     */
    Object lookup(RMIContext context, String name) throws IOException, NamingException {
        this.connect();
        if (m_logger.isLoggable(Level.FINE)) {
            m_logger.log(Level.FINE, "User {0} is looking up {1} in {2}", new Object[]{this.username, name, context});
        }
        RMICall call = this.sendLookupRequest(context, name);
        this.waitForJndiResponse(call);
        if (call.response == null && !this.getRmiTransport().isConnected()) {
            throw new OracleRemoteException("Disconnected: " + this.getRmiTransport().getDisconnectMessage());
        }
        return call.response;
    }

    /**
     * Holding the connection monitor keeps one request's bytes and its call registration together;
     * every other send method shares this monitor.
     */
    private synchronized RMICall sendLookupRequest(RMIContext context, String name) throws IOException, NamingException {
        this.assertContextHandled(context);
        RMICall call = null;
        try {
            RmiTransport.MessageOut request = this.getProtocol().createRequest(this.m_transport, this);
            ObjectOutputStream out = request.getOutputStream();
            call = this.writeRequest(out, MESSAGE_LOOKUP_OBJECT);
            out.writeUTF(name);
            out.writeBoolean(context.getOpmnFlag());
            request.send();
            return call;
        } catch (RmiServerResetException e) {
            this.disconnect(e.getMessage(), false);
            this.fireReceiveException(call, e);
            throw e;
        } catch (IOException e) {
            this.fireReceiveException(call, e);
            throw e;
        } catch (RuntimeException e) {
            this.fireReceiveException(call, e);
            throw e;
        } catch (RMIInterceptorException e) {
            this.fireReceiveException(call, e);
            NamingException ne = new NamingException();
            ne.initCause(e);
            throw ne;
        }
    }

    public void processReceivedCommand(int command, ClassLoaderObjectInputStream in) throws IOException {
        // Commands the server starts go to handleOrmiCommand; every other command is a reply to a
        // call this side sent.
        if (this.isCommand(command)) {
            this.handleOrmiCommand(command, in);
        } else {
            this.dispatchResponse(command, in);
        }
    }

    private void dispatchResponse(int command, ClassLoaderObjectInputStream in) throws IOException {
        // Each reply starts with the call id as a compressed int, which selects the waiting
        // RMICall before the body is read.
        RMICall call = this.getQueuedCall(IOUtils.readCompressedInt(in));
        try {
            // Read-reply interceptors run before the body is parsed; their result marks whether a
            // system exception occurred, which later selects the interceptor notification in
            // makeInterceptorReplyNotifications.
            call.systemExceptionOccurred = this.getProtocol().getInterceptorManager().fireReadReplyInterceptor(this.m_clientInterceptors, in, call.id);
            this.handleOrmiCommandResponse(in, command, call);
        } catch (IOException e) {
            call.recordClientException(e);
            throw e;
        } catch (Throwable e) {
            call.recordClientException(e);
            IOException ioe = new IOException(e.toString());
            ioe.initCause(e);
            throw ioe;
        } finally {
            // The call is notified even when reading failed, so its caller wakes up and sees the
            // recorded exception instead of waiting forever.
            this.notifyCall(call);
        }
    }

    private void notifyCall(RMICall call) {
        // Setting the flag under the call's monitor pairs with the while loop in
        // waitForResponseFromServer, which reads it under the same monitor.
        synchronized (call) {
            call.responded = true;
            call.notify();
        }
    }

    private RMICall getQueuedCall(int id) throws IOException {
        return this.m_callQueue.getQueuedCall(id);
    }

    private void handleOrmiCommandResponse(ClassLoaderObjectInputStream in, int command, RMICall call) throws IOException {
        // The status is read once here and each handler reads it in its own way, for example as
        // the first byte of a long in the release case.
        int status = this.readStatus(in);
        switch (command) {
            case MESSAGE_GET_CLASSDATA_RESPONSE: {
                this.handleGetClassDataResponse(status, in, call);
                break;
            }
            case MESSAGE_INVOCATION_RESPONSE: {
                this.handleMethodInvocationResponse(status, in, call);
                break;
            }
            case MESSAGE_LOOKUP_RESPONSE: {
                this.handleLookupResponse(status, call, in);
                break;
            }
            case MESSAGE_BIND_OBJECT_RESPONSE: 
            case MESSAGE_UNBIND_OBJECT_RESPONSE: {
                this.handleJndiVoidResponse(status, call, in);
                break;
            }
            case MESSAGE_FAILOVER: {
                this.handleFailoverResponse(status, call, in);
                break;
            }
            case MESSAGE_RELEASE_OBJECT_RESPONSE: {
                this.handleReleaseObjectResponse(status, in, call);
                break;
            }
            case MESSAGE_LIST_CONTEXT_RESPONSE: {
                this.handleListContextResponse(status, call, in);
                break;
            }
            // A reply command not in this list aborts with an IOException, which reaches
            // dispatchResponse, where it is recorded on the call before the call is notified.
            default: {
                throw new IOException("Unknown command: " + command);
            }
        }
    }

    /**
     * Client connections need no per-thread setup, always allow a connection thread, and ignore
     * domain settings sent by the server.
     */
    protected void initializeConnectionThread() {
    }

    protected boolean mayStartConnectionThread() {
        return true;
    }

    protected String getConnectionThreadName(Thread thread) {
        return "RMIConnectionThread";
    }

    protected void receiveDomainSetting(String domain) {
    }

    /**
     * Unlike lookup, the context is checked before connecting. The reply object is cast to Map,
     * whose contents depend on isIncludeBindings.
     */
    Map list(RMIContext context, String name, boolean isIncludeBindings) throws NamingException, IOException {
        this.assertContextHandled(context);
        this.connect();
        RMICall call = this.sendListRequest(name, isIncludeBindings);
        this.waitForJndiResponse(call);
        return (Map)call.response;
    }

    /**
     * Same request pattern as sendLookupRequest: the command and call come first, then the name
     * and the bindings flag.
     */
    private synchronized RMICall sendListRequest(String name, boolean isIncludeBindings) throws IOException, NamingException {
        RMICall call = null;
        try {
            RmiTransport.MessageOut request = this.getProtocol().createRequest(this.m_transport, this);
            ObjectOutputStream out = request.getOutputStream();
            call = this.writeRequest(out, MESSAGE_LIST_CONTEXT);
            out.writeUTF(name);
            out.writeBoolean(isIncludeBindings);
            request.send();
            return call;
        } catch (RmiServerResetException e) {
            this.disconnect(e.getMessage(), false);
            this.fireReceiveException(call, e);
            throw e;
        } catch (IOException e) {
            this.fireReceiveException(call, e);
            throw e;
        } catch (RuntimeException e) {
            this.fireReceiveException(call, e);
            throw e;
        } catch (RMIInterceptorException e) {
            this.fireReceiveException(call, e);
            NamingException ne = new NamingException();
            ne.initCause(e);
            throw ne;
        }
    }

    /**
     * A connection serves exactly one context; requests for any other context are rejected before
     * anything is sent.
     */
    private void assertContextHandled(RMIContext context) {
        if (!this.handlesContext(context)) {
            throw new IllegalArgumentException("Domain '" + context.getName() + "' is not handled by this connection");
        }
    }

    /**
     * Waits for the reply, then rethrows any exception recorded on the call; interceptor failures
     * while waiting become OracleRemoteException.
     */
    private void waitForJndiResponse(RMICall call) throws IOException, NamingException {
        try {
            this.waitForResponseFromServer(call);
            call.throwRecordedException();
        } catch (RMIInterceptorException e) {
            throw new OracleRemoteException("Error processing client interceptors", e.getCause());
        }
    }

    /**
     * Connects on demand; success is signalled only by the absence of a recorded exception, since
     * a bind reply carries no value.
     */
    void bind(RMIContext context, String name, Object value) throws IOException, NamingException {
        this.assertContextHandled(context);
        this.connect();
        RMICall call = this.sendBindRequest(name, value);
        this.waitForJndiResponse(call);
    }

    private synchronized RMICall sendBindRequest(String name, Object value) throws IOException, NamingException {
        RMICall call = null;
        try {
            RmiTransport.MessageOut request = this.getProtocol().createRequest(this.m_transport, this);
            ObjectOutputStream out = request.getOutputStream();
            call = this.writeRequest(out, MESSAGE_BIND_OBJECT);
            out.writeUTF(name);
            // The value is Java-serialized into the request, so a value that cannot be serialized
            // fails here with NotSerializableException.
            out.writeObject(value);
            request.send();
            return call;
        } catch (NotSerializableException e) {
            this.fireReceiveException(call, e);
            throw e;
        } catch (IOException e) {
            this.fireReceiveException(call, e);
            this.disconnect("RMIConnection.bind IO Error: " + e.getMessage(), true);
            throw new OracleRemoteException("IO Error: " + e.getMessage(), e);
        } catch (RuntimeException e) {
            this.fireReceiveException(call, e);
            throw e;
        } catch (RMIInterceptorException e) {
            this.fireReceiveException(call, e);
            NamingException ne = new NamingException();
            ne.initCause(e);
            throw ne;
        }
    }

    void unbind(RMIContext context, String name) throws IOException, NamingException {
        this.assertContextHandled(context);
        this.connect();
        RMICall call = this.sendUnbindRequest(name);
        this.waitForJndiResponse(call);
    }

    /**
     * Mirrors sendBindRequest without a value: only the name follows the command.
     */
    private synchronized RMICall sendUnbindRequest(String name) throws IOException, NamingException {
        RMICall call = null;
        try {
            RmiTransport.MessageOut request = this.getProtocol().createRequest(this.m_transport, this);
            ObjectOutputStream out = request.getOutputStream();
            call = this.writeRequest(out, MESSAGE_UNBIND_OBJECT);
            out.writeUTF(name);
            request.send();
            return call;
        } catch (NotSerializableException e) {
            this.fireReceiveException(call, e);
            throw e;
        } catch (IOException e) {
            this.fireReceiveException(call, e);
            this.disconnect("RMIConnection.unbind IO Error: " + e.getMessage(), true);
            throw new OracleRemoteException("IO Error: " + e.getMessage(), e);
        } catch (RuntimeException e) {
            this.fireReceiveException(call, e);
            throw e;
        } catch (RMIInterceptorException e) {
            this.fireReceiveException(call, e);
            NamingException ne = new NamingException();
            ne.initCause(e);
            throw ne;
        }
    }

    Object invokeMethod(RMIContext context, long id, long checksum, Method method, Object[] args) throws Throwable {
        this.assertContextHandled(context);
        // Unlike the JNDI operations, an invocation does not reconnect; it fails at once when the
        // transport is down.
        if (!this.getRmiTransport().isConnected()) {
            throw new RMIConnectionException("Disconnected: " + this.getRmiTransport().getDisconnectMessage(), 1);
        }
        RMICall call = this.sendMethodInvocationRequest(method, id, checksum, args);
        return this.obtainRemoteMethodResponse(call, method);
    }

    private synchronized RMICall sendMethodInvocationRequest(Method method, long id, long checksum, Object[] args) throws Throwable {
        RMICall call = null;
        try {
            RmiTransport.MessageOut request = this.getProtocol().createRequest(this.m_transport, this);
            ObjectOutputStream out = request.getOutputStream();
            call = this.writeRequest(out, MESSAGE_METHOD_INVOCATION);
            // The declared return type and target object id are stored on the call so that the
            // reply handler can read the result with the right type.
            call.type = method.getReturnType();
            call.objectId = new Long(id);
            out.writeLong(id);
            out.writeLong(checksum);
            // The method is written through the method cache rather than by name each time.
            this.m_methodCache.writeMethod(method, out);
            this.writeArguments(out, method, args);
            request.send();
            return call;
        } catch (NotSerializableException e) {
            if (m_logger.isLoggable(Level.FINE)) {
                e.printStackTrace();
            }
            this.fireReceiveException(call, e);
            throw new OracleRemoteException("Error marshalling objects, Not Serializable: " + e, e);
        } catch (RmiServerResetException e) {
            this.disconnect(e.getMessage(), false);
            this.fireReceiveException(call, e);
            throw e;
        } catch (IOException e) {
            if (m_logger.isLoggable(Level.FINE)) {
                e.printStackTrace();
            }
            this.fireReceiveException(call, e);
            // Other I/O failures become RMIConnectionException, keeping the original as cause.
            throw new RMIConnectionException(e.getMessage(), e, 1);
        } catch (RMIInterceptorException e) {
            if (m_logger.isLoggable(Level.FINE)) {
                e.printStackTrace();
            }
            // The interceptor's cause, not the wrapper, is recorded and reported.
            this.fireReceiveException(call, e.getCause());
            throw new OracleRemoteException("Error sending method invocation request", e.getCause());
        } catch (Throwable t) {
            if (m_logger.isLoggable(Level.FINE)) {
                t.printStackTrace();
            }
            this.fireReceiveException(call, t);
            throw t;
        }
    }

    /**
     * A null call means the failure happened before writeRequest returned, so there is nothing to
     * record or report. Otherwise the exception is recorded and interceptors receive whatever
     * exception the call holds afterwards.
     */
    private void fireReceiveException(RMICall call, Throwable exception) throws IOException {
        if (call != null) {
            call.recordClientException(exception);
            this.getProtocol().getInterceptorManager().fireReceiveExceptionInterceptor(this.m_clientInterceptors, call.id, call.getException());
        }
    }

    /**
     * Blocks for the reply, rethrows any recorded exception in the form throwRecordedException
     * gives it for this method, and otherwise returns the deserialized value.
     */
    private Object obtainRemoteMethodResponse(RMICall call, Method method) throws Throwable {
        try {
            this.waitForResponseFromServer(call);
            call.throwRecordedException(method);
            if (m_logger.isLoggable(Level.FINE)) {
                m_logger.log(Level.FINE, "Returning value " + call.response + " for method " + method.getName());
            }
            return call.response;
        } catch (RMIInterceptorException e) {
            throw new OracleRemoteException("Error processing client interceptors", e.getCause());
        }
    }

    /**
     * A null argument array is sent as a count of 0. Otherwise each argument is written with its
     * declared parameter type, for example (int, String) writes types[0]=int with args[0] and then
     * types[1]=String with args[1].
     */
    private void writeArguments(ObjectOutputStream out, Method method, Object[] args) throws IOException {
        if (args == null) {
            IOUtils.writeCompressedInt(out, 0);
        } else {
            IOUtils.writeCompressedInt(out, args.length);
            Class[] types = method.getParameterTypes();
            for (int i = 0; i < args.length; ++i) {
                this.getProtocol().writeValue(types[i], out, args[i]);
            }
        }
    }

    /**
     * Releases are batched: the flush runs when the queue passes 10 entries, that is, on the
     * eleventh queued id.
     */
    void releaseObject(long id) {
        synchronized (this.releaseQueue) {
            this.releaseQueue.add(new Long(id));
            if (this.releaseQueue.size() > 10) {
                this.sendQueuedReleaseRequests();
            }
        }
    }

    /**
     * Returns null without sending when the transport is down or nothing is queued. Otherwise it
     * sends one release message per id and returns the call of the last one.
     */
    synchronized RMICall sendQueuedReleaseRequests() {
        if (!this.getRmiTransport().isConnected() || this.releaseQueue.size() == 0) {
            return null;
        }
        RMICall rmiCall = null;
        try {
            int i;
            // A snapshot array is iterated, so the loop is unaffected by changes made to the list
            // while it runs.
            Long[] releaseIDs = (Long[])this.releaseQueue.toArray(new Long[this.releaseQueue.size()]);
            for (i = 0; i < releaseIDs.length; ++i) {
                RmiTransport.MessageOut clientMessageOut = this.getProtocol().createRequest(this.m_transport, this);
                ObjectOutputStream out = clientMessageOut.getOutputStream();
                rmiCall = this.writeRequest(out, MESSAGE_RELEASE_OBJECT);
                out.writeLong(releaseIDs[i]);
                clientMessageOut.send();
            }
            // The counter and queue change only after every message has been sent. On an I/O
            // failure (which disconnects) or an interceptor failure they stay as they were and
            // null is returned.
            this.lockedRemoteObjects -= this.releaseQueue.size();
            this.releaseQueue.clear();
            return rmiCall;
        } catch (IOException e) {
            this.disconnect("Error while releasing objects: " + e.getMessage(), true);
        } catch (RMIInterceptorException e) {
            if (m_logger.isLoggable(Level.FINER)) {
                e.printStackTrace();
            }
        }
        return null;
    }

    boolean hasCredentials(String username, String password) {
        // A null argument matches a stored null or empty value, for example hasCredentials(null,
        // null) is true for a connection created with username "" and password null.
        boolean ok = username != null ? username.equals(this.username) : this.username == null || this.username.equals("");
        ok = ok && (password != null ? password.equals(this.password) : this.password == null || this.password.equals(""));
        return ok;
    }

    @Override
	public String toString() {
        return "RMIClientConnection [username=" + this.username + " location = " + this.getRmiTransport().getLocation() + ", domain = " + this.m_context.getName() + "]";
    }

    /**
     * No recorded exception is rethrown here. The result is null when the server reports the class
     * as not found, since handleGetClassDataResponse then leaves the response unset.
     */
    RemoteData getServerClass(RMIClientContext domain, String name, long lastModified) throws IOException, NamingException {
        RMICall call;
        this.assertContextHandled(domain);
        this.connect();
        try {
            call = this.sendClassDataRequest(name, lastModified);
            this.waitForResponseFromServer(call);
        } catch (RMIInterceptorException e) {
            NamingException ne = new NamingException();
            ne.initCause(e);
            throw ne;
        }
        return (RemoteData)call.response;
    }

    private synchronized RMICall sendClassDataRequest(String name, long lastModified) throws IOException, RMIInterceptorException {
        try {
            RmiTransport.MessageOut request = this.getProtocol().createRequest(this.m_transport, this);
            ObjectOutputStream out = request.getOutputStream();
            RMICall call = this.writeRequest(out, MESSAGE_GET_CLASSDATA);
            out.writeUTF(name);
            out.writeLong(lastModified);
            request.send();
            return call;
        } catch (IOException e) {
            // Any I/O failure while sending disconnects before the exception is rethrown
            // unchanged.
            this.disconnect("RMIConnection.getServerClass IO error: " + e, true);
            throw e;
        }
    }

    /**
     * The command byte goes first, then the call is registered so that a fast reply can already
     * find it. Send interceptors run last and may append data to the stream after the command,
     * using the new call id.
     */
    private RMICall writeRequest(ObjectOutputStream out, int command) throws IOException, RMIInterceptorException {
        this.writeCommandByte(out, command);
        RMICall callInfo = this.createQueuedCall();
        this.getProtocol().getInterceptorManager().fireSendRequestInterceptor(this.m_clientInterceptors, out, command, callInfo.id);
        return callInfo;
    }

    private RMICall createQueuedCall() {
        // Id allocation and call creation happen under the queue's lock, so each call gets a
        // distinct id.
        synchronized (this.m_callQueue) {
            return this.m_callQueue.createCall(this.currentCommandID++);
        }
    }

    /**
     * Only connects when the transport is down. A successful connect launches this connection on
     * the server's connection thread pool; each login or I/O failure disconnects first, then
     * throws.
     */
    private synchronized void connect() throws IOException, AuthenticationException {
        if (!this.m_transport.isConnected()) {
            try {
                this.m_transport.connectToServer(this, this.getProtocol(), this.username, this.password, this.m_context.domain);
            } catch (AuthenticationException e) {
                this.disconnect("Login failed " + e.getMessage(), true);
                throw e;
            } catch (RMILoginFailedException e) {
                this.disconnect("", true);
                // A failed login is reported as a plain IOException carrying only its message.
                throw new IOException(e.getMessage());
            } catch (IOException e) {
                this.disconnect("Exception caught during connectToServer(); " + e, true);
                throw e;
            }
            this.getServer().getConnectionThreadPool().launch(this);
        }
    }

    private static void closeSocket(Socket socket) throws IOException {
        if (null != socket) {
            if (m_logger.isLoggable(Level.FINEST)) {
                m_logger.log(Level.FINEST, "closing socket {0}", socket.toString());
            }
            socket.close();
        }
    }

    /**
     * Checks OC4JSecurity.assertIsSafe first, then opens an SSL or plain socket. TCP_NODELAY
     * disables Nagle's algorithm, so small request messages are not held back.
     */
    public static Socket createSocket(InetAddress address, int port, boolean isPortSsl) throws IOException {
        Socket socket;
        OC4JSecurity.assertIsSafe();
        if (isPortSsl) {
            socket = RMIClientConnection.createSecureSocket(address, port);
            if (m_logger.isLoggable(Level.FINEST)) {
                m_logger.log(Level.FINEST, "createSocket created secure socket {0}", socket.toString());
            }
        } else {
            socket = new Socket(address, port);
            if (m_logger.isLoggable(Level.FINEST)) {
                m_logger.log(Level.FINEST, "createSocket created socket {0}", socket.toString());
            }
        }
        if (socket != null) {
            socket.setTcpNoDelay(true);
        }
        return socket;
    }

    private static Socket createSecureSocket(InetAddress address, int port) throws IOException {
        // Sockets come from the factory registered under the name "rmi"; any failure becomes an
        // IOException with only the message kept.
        OC4JSSLSocketFactory factory = OC4JSSLSocketFactory.getDefault("rmi");
        try {
            Socket clientSocket = factory.createSocket(address, port);
            clientSocket.setTcpNoDelay(true);
            return clientSocket;
        } catch (Exception e) {
            m_logger.throwing(RMIConnection.class.toString(), "createSecureSocket", e);
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Opens a short-lived socket, sends the lookup command, and reads a count followed by that
     * many server entries; a count of 0 gives an empty array.
     */
    static ServerIdentification[] getServers(String host, int port, boolean isPortSsl, String application) throws IOException {
        OC4JSecurity.assertIsSafe();
        ServerIdentification[] identifications = null;
        Socket socket = null;
        try {
            int count;
            socket = RMIClientConnection.createSocket(InetAddress.getByName(host), port, isPortSsl);
            // Server list request: command byte, empty string, application name
            OutputStream out = socket.getOutputStream();
            out.write(PROTOCOL_CLUSTERAVAILABILITYLOOKUP);
            IOUtils.writeUTF(out, "");
            // A null application is sent as an empty string.
            IOUtils.writeUTF(out, application == null ? "" : application);
            out.flush();
            // Skip the reply header before the server count
            InputStream in = socket.getInputStream();
            in.skip(5);
            IOUtils.readShort(in);
            IOUtils.readShort(in);
            count = IOUtils.readCompressedInt(in);
            identifications = new ServerIdentification[count];
            for (int i = 0; i < count; ++i) {
                identifications[i] = ServerIdentification.read(in);
            }
        } catch (Exception e) {
            m_logger.throwing(RMIConnection.class.toString(), "getServers", e);
            throw new IOException(e.getMessage());
        } finally {
            RMIClientConnection.closeSocket(socket);
        }
        return identifications;
    }

    void waitForResponseFromServer(RMICall call) throws IOException, RMIInterceptorException {
        try {
            synchronized (call) {
                // The loop re-checks the flag after every wake-up, so only notifyCall's change can
                // end the wait.
                while (!call.responded) {
                    call.wait();
                }
            }
            // Interceptor reply notifications run after the wait, on the caller's thread, not in
            // the thread that read the reply.
            this.makeInterceptorReplyNotifications(call);
        } catch (InterruptedException e) {
            // An interrupted wait disconnects the connection and reports the disconnect message as
            // an IOException.
            this.disconnect("Interrupted: " + e.getMessage(), true);
            throw new IOException("Disconnected: " + this.getRmiTransport().getDisconnectMessage());
        }
    }

    private void makeInterceptorReplyNotifications(RMICall call) throws IOException, RMIInterceptorException {
        // The flag was set from the read-reply interceptor in dispatchResponse and selects the
        // exception path over the normal reply path.
        if (call.systemExceptionOccurred) {
            this.getProtocol().getInterceptorManager().fireReceiveExceptionInterceptor(this.m_clientInterceptors, call.id, call.getException());
        } else {
            this.getProtocol().getInterceptorManager().fireReceiveReplyInterceptor(this.m_clientInterceptors, call.id);
        }
    }

    /**
     * Statuses other than the three listed record nothing, so bind and unbind succeed silently.
     */
    private void handleJndiVoidResponse(int status, RMICall call, ObjectInputStream in) throws IOException {
        if (status == MESSAGE_EXCEPTION) {
            call.recordServerException(new OracleRemoteException(in.readUTF()));
        } else if (status == MESSAGE_NOT_ALLOWED || status == MESSAGE_FORBIDDEN) {
            call.recordServerException(new NoPermissionException(in.readUTF()));
        }
    }

    private void handleListContextResponse(int response, RMICall call, ObjectInputStream in) throws IOException {
        // Any status except MESSAGE_LIST_OK carries an error text that becomes a NamingException.
        if (response != MESSAGE_LIST_OK) {
            call.recordServerException(new NamingException(in.readUTF()));
        } else {
            try {
                call.response = in.readObject();
            } catch (ClassNotFoundException e) {
                call.recordClientException(e);
            } catch (NotSerializableException e) {
                call.recordClientException(new OracleRemoteException("Not serializable: " + e.getMessage()));
            }
        }
    }

    private void handleLookupResponse(int status, RMICall call, ClassLoaderObjectInputStream in) throws IOException {
        if (status == MESSAGE_EXCEPTION) {
            call.recordServerException(new OracleRemoteException(in.readUTF()));
        } else if (status == MESSAGE_NOT_ALLOWED || status == MESSAGE_FORBIDDEN) {
            call.recordServerException(new NoPermissionException(in.readUTF()));
        } else if (status == MESSAGE_OBJECT_NOT_FOUND) {
            call.response = null;
        } else if (status == MESSAGE_OBJECT_FOUND) {
            try {
                // The stream resolves classes through the RMIClassLoader for the call's class
                // loader, so classes this side lacks can be fetched through the class-loader
                // connection.
                in.setClassLoader(this.getRMIClassLoader(call.getClassLoader()));
                call.response = in.readObject();
                // A found binding whose value deserializes to null becomes RMI_NULL_BINDING,
                // keeping null reserved for MESSAGE_OBJECT_NOT_FOUND.
                if (call.response == null) {
                    call.response = RMI_NULL_BINDING;
                }
            } catch (ClassNotFoundException e) {
                call.recordClientException(new OracleRemoteException("ClassNotFoundException: " + e.getMessage()));
            } catch (IOException e) {
                call.recordClientException(e);
                throw e;
            }
        }
    }

    private void handleMethodInvocationResponse(int status, ClassLoaderObjectInputStream in, RMICall call) throws IOException {
        // Catch order matters: InvalidClassException and NotSerializableException are
        // ObjectStreamExceptions caught first and keep the connection, while other stream errors
        // and missing classes also disconnect.
        if (status == MESSAGE_INVOCATION_OK) {
            try {
                in.setClassLoader(this.getRMIClassLoader(call.getClassLoader()));
                call.response = this.getProtocol().readValue(call.type, in);
            } catch (InvalidClassException e) {
                call.recordClientException(new UnmarshalException("Error deserializing return-value: " + e));
            } catch (NotSerializableException e) {
                call.recordClientException(new UnmarshalException("Error deserializing return-value: " + e));
            } catch (ObjectStreamException e) {
                call.recordClientException(new UnmarshalException("Error deserializing return-value: " + e.getMessage(), e));
                this.disconnect("Error deserializing return-value: " + e.getMessage(), false);
            } catch (ClassNotFoundException e) {
                call.recordClientException(new UnmarshalException("Error deserializing return-value: " + e.getMessage(), e));
                this.disconnect("Error deserializing return-value: " + e.getMessage(), false);
            }
        } else if (status == MESSAGE_EXCEPTION) {
            // On MESSAGE_EXCEPTION the server's throwable is recorded as the application's
            // exception, and an OracleRemoteException is first annotated by the transport.
            try {
                in.setClassLoader(this.getRMIClassLoader(call.getClassLoader()));
                Throwable throwable = (Throwable)in.readObject();
                call.recordApplicationException(throwable);
                if (throwable instanceof OracleRemoteException) {
                    this.getRmiTransport().annotateException((OracleRemoteException)throwable);
                }
            } catch (ClassNotFoundException cnfe) {
                call.recordClientException(new OracleRemoteException("Class not found: " + cnfe.getMessage(), cnfe));
            } catch (NotSerializableException e) {
                call.recordClientException(new OracleRemoteException("Error marshalling objects: " + e, e));
            } catch (ObjectStreamException e) {
                call.recordClientException(new UnmarshalException("Error deserializing exception-value: " + e.getMessage(), e));
            } catch (IOException ee) {
                call.recordClientException(new OracleRemoteException("Error reading exception: " + ee, ee));
            }
        } else {
            call.recordClientException(new OracleRemoteException("Method invocation failed (Invalid return command: " + status + ")"));
        }
    }

    private void handleGetClassDataResponse(int status, ClassLoaderObjectInputStream in, RMICall call) throws IOException {
        long lastModified;
        byte[] data;
        int length;
        // A status of 0 means not found, so the response stays null. Otherwise the reply holds a
        // timestamp, a length and the bytes, and a negative length yields RemoteData with null
        // data.
        boolean found = status != 0;
        if (found) {
            lastModified = in.readLong();
            length = IOUtils.readCompressedInt(in);
            if (length >= 0) {
                data = new byte[length];
                in.readFully(data);
            } else {
                data = null;
            }
            call.response = new RemoteData(data, lastModified);
        }
    }

    /**
     * The reply body is read fully, and interceptor notifications are made in finally, even when
     * reading fails.
     */
    private void handleReleaseObjectResponse(int status, ClassLoaderObjectInputStream in, RMICall call) throws IOException {
        try {
            this.read7byteLong(status, in);
        } catch (IOException e) {
            call.recordClientException(e);
            throw e;
        } finally {
            try {
                this.makeInterceptorReplyNotifications(call);
            } catch (RMIInterceptorException e) {
                throw new OracleRemoteException("Exception during client interceptor processing", e.getCause());
            }
        }
    }

    // Reads a long whose first byte has already been consumed as the status
    private long read7byteLong(int startByte, ClassLoaderObjectInputStream in) throws IOException {
        // The status byte becomes the top byte, for example status 0 followed by bytes 00 00 00 00
        // 00 00 2A gives 42.
        long result = startByte;
        for (int i = 0; i < 7; ++i) {
            long aByte = 0xFF & ((long)in.read());
            result = (result << 8) | aByte;
        }
        return result;
    }

    /**
     * True only when no proxies are outstanding and no calls are queued.
     */
    protected boolean isDisconnectOnInterrupt() {
        return this.lockedRemoteObjects == 0 && this.m_callQueue.isEmpty();
    }

    protected RmiTransport getTransport() {
        return this.m_transport;
    }

    /**
     * A server error text is recorded first and logged. The call then gets an
     * RMIConnectionException, and every pending call is aborted.
     */
    private void handleFailoverResponse(int status, RMICall call, ClassLoaderObjectInputStream in) throws IOException {
        if (status == MESSAGE_EXCEPTION) {
            call.recordServerException(new IOException(in.readUTF()));
        }
        if (call.getException() != null) {
            m_logger.log(Level.FINE, "Handling failover: {0}", call.getException().getMessage());
        }
        call.recordClientException(new RMIConnectionException("Failing over.", 1));
        this.failoverPendingCalls();
    }

    /**
     * Aborting the pending calls frees all ids, so numbering restarts at 0.
     */
    private void failoverPendingCalls() {
        this.m_callQueue.abortPendingCalls();
        this.currentCommandID = 0;
    }

    boolean isMatchingConnection(ClientRmiTransport transport, String username, String password, RMIContext context) {
        // The context is compared by reference here, while handlesContext uses equals.
        return transport.equals(this.getRmiTransport()) && this.hasCredentials(username, password) && this.m_context == context;
    }

    boolean handlesContext(RMIContext context) {
        return this.m_context != null && this.m_context.equals(context);
    }

    Object getBoundObject(ObjectInfo info, ClassLoader classLoader) throws IOException {
        // A negative type means the interface names have not been cached yet; they are registered
        // and the assigned index is stored back into info for later lookups.
        if (info.type < 0) {
            info.type = this.m_typeCache.addReceivedType(info.interfaceNames);
        }
        RMIInterfaceType interfaceType = this.m_typeCache.getCachedType(info.type, classLoader);
        try {
            RemoteInvocationHandler handler = info.createRemoteInvocationHandler(this, this.m_context);
            handler.setHandlerInfo(info, interfaceType);
            // Each proxy handed out counts as a locked remote object until its id is released.
            ++this.lockedRemoteObjects;
            return handler.getObject();
        } catch (Throwable t) {
            throw new OracleRemoteException("Unable to instantiate proxy object: " + t.getMessage(), t);
        }
    }

    /**
     * One RMIClassLoader is kept per parent loader, and all of them share the single cloned
     * class-loader connection, which is created on first need.
     */
    RMIClassLoader getRMIClassLoader(ClassLoader parent) {
        RMIClassLoader loader = (RMIClassLoader)this.m_rmiClassLoaders.get(parent);
        if (loader == null) {
            if (this.m_classLoaderConnection == null) {
                this.m_classLoaderConnection = new RMIClientConnection(this);
            }
            loader = this.createRMIClassLoader(parent, this.m_classLoaderConnection, this.m_context);
            this.m_rmiClassLoaders.put(parent, loader);
        }
        return loader;
    }

    private RMIClassLoader createRMIClassLoader(final ClassLoader parent, final RMIClientConnection connection, final RMIClientContext context) {
        // Under a security manager, the loader is created inside doPrivileged, so the check uses
        // this code's permissions rather than the caller's.
        if (System.getSecurityManager() == null) {
            return new RMIClassLoader(parent, connection, context);
        }
        return (RMIClassLoader)AccessController.doPrivileged(new PrivilegedAction(){

            public Object run() {
                return new RMIClassLoader(parent, connection, context);
            }
        });
    }

    protected RmiCommandSource.MessageIn receiveInputMessage() throws IOException {
        // Incoming data is read as a continuous message from this connection's transport.
        return this.getTransport().createContinuousMessageIn(this);
    }

}
