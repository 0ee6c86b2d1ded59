/*
 * Declares the hooks that carry one remote call through its interceptors. The client-side hooks
 * take the client's interceptor map and the server-side hooks take the server's, and the callId
 * ties the hooks of a request to those of its reply. Sending and reading a request or reply take
 * the stream the interceptor context travels on.
 */
package com.dorbevel.server.rmi;

import com.dorbevel.util.LongHashMap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Passes the requests and replies of a connection through the registered interceptors.
 */
public interface RMIInterceptorManager
{
  void fireSendRequestInterceptor(LongHashMap clientInterceptors, ObjectOutputStream out, int command, int callId)
    throws RMIInterceptorException;

  void fireReceiveReplyInterceptor(LongHashMap clientInterceptors, int callId) throws RMIInterceptorException;

  void fireReceiveRequestInterceptor(LongHashMap serverInterceptors, int callId, RMIInterceptorContext metaContext)
    throws RMIInterceptorException;

  void fireSendReplyInterceptor(LongHashMap serverInterceptors, RMIOutputStream out, int callId) throws IOException;

  void fireReadRequestContextInterceptor(LongHashMap serverInterceptors, ObjectInputStream in, int command, int callId)
    throws IOException;

  boolean fireReadReplyInterceptor(LongHashMap clientInterceptors, ObjectInputStream in, int callId) throws IOException;

  void fireSendExceptionInterceptor(LongHashMap serverInterceptors, ObjectOutputStream out, int callId, Throwable exception)
    throws IOException;

  void fireReceiveExceptionInterceptor(LongHashMap clientInterceptors, int id, Throwable exception) throws IOException;
}
