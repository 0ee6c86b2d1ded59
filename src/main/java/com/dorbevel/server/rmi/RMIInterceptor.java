package com.dorbevel.server.rmi;

import java.io.IOException;

/**
 * Sees the remote requests that pass through a connection: the sender may attach a context
 * to a request or reply, which the receiving side's interceptor of the same identifier reads.
 */
public interface RMIInterceptor
{
  boolean isInterested(int command);

  /**
   * The returned object travels with the request; the receiving interceptor of the same identifier
   * gets it in processReceiveRequest.
   */
  Object processSendRequest() throws IOException;

  void processReceiveRequest(Object context, RMIInterceptorContext metaContext) throws IOException;

  Object processSendReply() throws IOException;

  void processReceiveReply(Object context) throws IOException;

  void receiveException(Throwable exception) throws InterceptorNotificationException;

  void sendException(Throwable exception) throws InterceptorNotificationException;

  int getIdentifier();
}
