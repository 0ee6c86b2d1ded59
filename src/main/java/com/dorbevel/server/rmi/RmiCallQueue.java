package com.dorbevel.server.rmi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The calls of a connection that wait for their reply, by call id.
 */
class RmiCallQueue
{
  private final ArrayList m_calls = new ArrayList();

  synchronized RMICall createCall(int id)
  {
    // The call is given the number of calls already waiting when it was made.
    RMICall call = new RMICall(false, id, m_calls.size());
    m_calls.add(call);
    return call;
  }

  /**
   * Takes the waiting call of the given id out of the queue.
   */
  synchronized RMICall getQueuedCall(int id) throws IOException
  {
    for (Iterator i = m_calls.iterator(); i.hasNext();)
    {
      RMICall call = (RMICall) i.next();
      // The first call with a matching id is taken, so ids are expected to be unique among waiting
      // calls.
      if (call.id == id)
      {
        i.remove();
        return call;
      }
    }
    // A reply for a call that was already answered or never made ends up here.
    throw new IOException("No call waiting with id " + id);
  }

  /**
   * Answers every waiting call with the loss of the connection.
   */
  void notifyQueuedThreads(String message)
  {
    answerAll("Disconnected: " + message);
  }

  /**
   * Answers every waiting call with the server's failover.
   */
  void abortPendingCalls()
  {
    answerAll("Call aborted: the server is failing over");
  }

  private void answerAll(String message)
  {
    Object[] calls;
    synchronized (this)
    {
      // The snapshot and clear happen under the queue lock, but each call is answered outside it,
      // so no thread holds both the queue lock and a call lock.
      calls = m_calls.toArray();
      m_calls.clear();
    }
    for (int i = 0; i < calls.length; i++)
    {
      RMICall call = (RMICall) calls[i];
      synchronized (call)
      {
        call.recordClientException(new RMIConnectionException(message, 1));
        // responded is set before notify, so a waiter that wakes and checks it sees the answer.
        call.responded = true;
        call.notify();
      }
    }
  }

  synchronized boolean isEmpty()
  {
    return m_calls.isEmpty();
  }
}
