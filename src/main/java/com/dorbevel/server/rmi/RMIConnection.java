/*
 * Runs one ORMI connection on its own thread. run renames the thread and calls
 * listenForOrmiCommands, which loops while the transport is connected: it reads a message, takes
 * its first byte as the command code and hands it to the subclass's processReceivedCommand.
 * Subclasses supply the transport, the message source, thread setup and the decision whether the
 * loop may start. handleOrmiCommand serves the three connection-level codes. An IOException or
 * RuntimeException in the loop ends it through disconnect, which notifies the peer, closes the
 * data streams and disconnects the transport.
 */
package com.dorbevel.server.rmi;

import com.dorbevel.io.ClassLoaderObjectInputStream;
import com.dorbevel.io.IOUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.j2ee.util.TraceLogger;
import oracle.oc4j.common.CommonThreadState;
import oracle.oc4j.rmi.RmiCommandSource;
import oracle.oc4j.rmi.RmiTransport;

public abstract class RMIConnection implements Runnable
{
  //Don't change these values, they are embedded
  //in the protocol!
  public static final int PROTOCOL_CLUSTERAVAILABILITYLOOKUP = 228;

  private static Logger m_logger
    = TraceLogger.getLogger(RMIConnection.class);

  //ORMI
  static final int MESSAGE_LOOKUP_OBJECT       =  3;
  static final int MESSAGE_METHOD_INVOCATION   =  4;
  static final int MESSAGE_RELEASE_OBJECT      =  8;
  static final int MESSAGE_BIND_OBJECT         = 14;
  static final int MESSAGE_UNBIND_OBJECT       = 17;
  static final int MESSAGE_LIST_CONTEXT        = 30;
  static final int MESSAGE_GET_CLASSDATA       = 40;
  /**
   * Commands travel as one byte, written by writeCommandByte and read by in.read(), so every code
   * here must lie in 0..255.
   */
  static final int[] ORMI_REQUESTS =
  {
      MESSAGE_LOOKUP_OBJECT,
      MESSAGE_METHOD_INVOCATION,
      MESSAGE_RELEASE_OBJECT,
      MESSAGE_BIND_OBJECT,
      MESSAGE_UNBIND_OBJECT,
      MESSAGE_LIST_CONTEXT,
      MESSAGE_GET_CLASSDATA
  };

  static final int MESSAGE_LOOKUP_RESPONSE       =  9;
  static final int MESSAGE_INVOCATION_RESPONSE   = 10;
  static final int MESSAGE_BIND_OBJECT_RESPONSE  = 15;
  static final int MESSAGE_UNBIND_OBJECT_RESPONSE = 18;
  static final int MESSAGE_LIST_CONTEXT_RESPONSE = 39;
  static final int MESSAGE_GET_CLASSDATA_RESPONSE = 41;
  static final int MESSAGE_RELEASE_OBJECT_RESPONSE = 52;
  static final int MESSAGE_FAILOVER = 53;
  static final int[] ORMI_RESPONSES =
  {
      MESSAGE_LOOKUP_RESPONSE,
      MESSAGE_INVOCATION_RESPONSE,
      MESSAGE_BIND_OBJECT_RESPONSE,
      MESSAGE_UNBIND_OBJECT_RESPONSE,
      MESSAGE_LIST_CONTEXT_RESPONSE,
      MESSAGE_GET_CLASSDATA_RESPONSE,
      MESSAGE_RELEASE_OBJECT_RESPONSE,
      MESSAGE_FAILOVER
  };

  static final int MESSAGE_DISCONNECT          = 22;
  public static final int MESSAGE_SET_DOMAIN       = 25;
  static final int MESSAGE_TRANSACTION_COMMAND = 26;
  /**
   * These are the only codes handleOrmiCommand accepts, and isCommand tests membership by scanning
   * this array.
   */
  static final int[] ORMI_COMMANDS =
  {
      MESSAGE_DISCONNECT,
      MESSAGE_SET_DOMAIN,
      MESSAGE_TRANSACTION_COMMAND
  };

  /**
   * Result codes, none equal to a command code above; readStatus reads such a value as one
   * unsigned byte.
   */
  static final int MESSAGE_OBJECT_NOT_FOUND   =  1;
  static final int MESSAGE_OBJECT_FOUND       =  2;

  static final int MESSAGE_INVOCATION_OK      =  5;
  static final int MESSAGE_EXCEPTION =  7;

  public static final int MESSAGE_INVALID_LOGIN      = 11;
  public static final int MESSAGE_LOGIN_OK         = 12;

  static final int MESSAGE_BIND_SUCCEEDED     = 16;

  static final int MESSAGE_UNBIND_SUCCEEDED   = 19;

  public static final int MESSAGE_BAD_IP              = 20;

  public static final int MESSAGE_NOT_ALLOWED        = 23;

  static final int MESSAGE_LIST_OK            = 34;
  public static final int MESSAGE_FORBIDDEN          = 35;

  private RMIClient server;

  /**
   * Becomes true only after mayStartConnectionThread allows the loop, and the loop's finally block
   * sets it back to false.
   */
  private  boolean alive = false;


  private RMIProtocol m_protocol;

  public static final String USERNAME = "__XYZ__";
  public static final String PASSWORD = "___ABC___";
  public static final String DOMAINNAME = "DomainName";

  protected RMIConnection(RMIClient server)
  {
    this.server = server;
    // The server must be non-null, since its interceptor manager is needed to build the protocol.
    this.m_protocol = new RMIProtocol(server.getInterceptorManager());
  }

  protected RMIConnection(RMIConnection other)
  {
    // Shares the other connection's server but builds a fresh RMIProtocol; the transport comes
    // from the subclass.
    this(other.server);
  }


  boolean isAlive()
  {
    return alive;
  }

  public void run()
  {
    Thread thread = Thread.currentThread();
    String  oldName = thread.getName();
    try
    {
      // The original name is restored in the finally block, so the thread leaves with the name it
      // had on entry.
      thread.setName(getConnectionThreadName(thread));
      listenForOrmiCommands();
    }
    catch (Throwable t)
    {
      // Catching Throwable means any error ends run after printing, rather than escaping the
      // thread.
      System.err.println("Uncaught exception RMIConnectionThread"+t);
      t.printStackTrace();
    }
    finally
    {
      // Runs even after a failure, so getTransport must still return a transport at this point.
      m_logger.log(Level.FINE, "RMIConnectionThread Done ", getTransport().getDisconnectMessage());
      thread.setName(oldName);
    }
  }

  /**
   * This is the main method.  It lives for as long in the life of an
   * ORMI connection.
   *
   * Commands are received in through this method by reading from the
   * transport input.  Each command is then sent to the
   * processReceivedCommand() method for protocol execution.
   */
  protected void listenForOrmiCommands()
  {
    // Returning here skips thread initialization, and alive is never set.
    if (!getTransport().isConnected())
    {
      return;
    }

    // Called outside the try, so an exception here bypasses disconnect and the thread-state reset,
    // and is caught by run instead.
    initializeConnectionThread();

    try
    {
      // A false answer still passes through the finally block below, which clears alive and resets
      // the thread state.
      if (!mayStartConnectionThread()) return;

      alive = true;

      // The loop ends normally once a received disconnect or a timeout disconnect leaves the
      // transport unconnected.
      while (getTransport().isConnected())
      {
        handleCommand(getTransport(), receiveInputMessage());
      }
    }
    catch (IOException e)
    {
      // A null message is replaced by fixed text. For example, an EOFException from readCommand
      // has no message, so the transport is disconnected with "RMIConnection Disconnected".
      disconnect((e.getMessage() == null) ?
        "RMIConnection Disconnected" :
        e.getMessage(), true);
      if (m_logger.isLoggable(Level.FINER))
      {
        e.printStackTrace( System.err );
      }
    }
    catch (RuntimeException rte)
    {
      disconnect((rte.getMessage() == null) ?
        "RMIConnection Disconnected" :
        rte.getMessage(), true);
      if (m_logger.isLoggable(Level.FINER))
      {
        rte.printStackTrace( System.err );
      }
    }
    finally
    {
      alive = false;

      // Clears the per-thread state so later work on this thread does not see this connection's
      // state.
      CommonThreadState.getCurrent().reset();
    }
  }

  protected abstract RmiCommandSource.MessageIn receiveInputMessage()
      throws IOException;

  private void handleCommand(RmiTransport transport, RmiCommandSource.MessageIn messageIn)
      throws IOException
  {
    ClassLoaderObjectInputStream in = messageIn.getInputStream();
    try
    {
      int command = readCommand(in, transport);
      // A negative code means end of stream after disconnect, so the message is dropped and the
      // loop re-checks the connection.
      if (command < 0) return;

      if (m_logger.isLoggable(Level.FINEST))
      {
        m_logger.log(Level.FINEST, "received command {0}", new Integer(command));
      }
      processReceivedCommand(command, in);
    }
    catch (InterruptedIOException iioe)
    {
      // A timed-out read disconnects only if the subclass asks for that; otherwise the loop goes
      // on to the next message.
      handleInterrupt();
    }
  }

  private int readCommand(ClassLoaderObjectInputStream in, RmiTransport transport)
      throws IOException
  {
    try
    {
      // read() yields 0..255 or -1 at end of stream; for example a byte 0x04 gives 4,
      // MESSAGE_METHOD_INVOCATION.
      int command = in.read();
      if (command < 0)
      {
        // End of stream while still connected becomes an EOFException, which ends the listen loop
        // through disconnect.
        if (transport.isConnected()) throw new EOFException();
      }
      if (m_logger.isLoggable(Level.FINEST))
      {
        m_logger.log(Level.FINEST, "Read command: {0}", new Integer(command));
      }
      return command;
    }
    catch (NullPointerException npe)
    {
      //Once disconnected, a NullPointerException from the
      //stream is treated as "no command"; while connected it is rethrown
      if (!transport.isConnected())
        return -1;
      throw npe;
    }
  }

  public synchronized void handleInterrupt()
  {
    // Synchronized on this connection, so concurrent timeouts run this check one at a time.
    if (isDisconnectOnInterrupt())
    {
      disconnect("Timed out", false);
    }
  }

  protected abstract RmiTransport getTransport();

  protected abstract boolean isDisconnectOnInterrupt();

  public abstract void processReceivedCommand(int command, ClassLoaderObjectInputStream in)
      throws IOException;

  void handleOrmiCommand(int command, ClassLoaderObjectInputStream in)
      throws IOException
  {
    switch (command)
    {
      case MESSAGE_DISCONNECT:
        // Read with IOUtils.readUTF, the counterpart of the IOUtils.writeUTF used in
        // writeDisconnectMessage.
        receiveDisconnect(IOUtils.readUTF(in));
        break;
      case MESSAGE_SET_DOMAIN:
        receiveDomainSetting(in.readUTF());
        break;
      case MESSAGE_TRANSACTION_COMMAND:
        //old transaction propagation data is read and discarded
        handleBackwardsCompatabilityForOldTxPropagation(in);
        break;
      default:
        // An unknown code raises an IOException, which disconnects the connection in
        // listenForOrmiCommands.
        throw new IOException("Unknown command: " + command);
    }
  }

  /**
   * This method is used to disconnect an RMI connection, and will
   * tell what reason was given for the disconnect.
   * The message is written to the peer, then the local data streams
   * are closed and the transport is disconnected.
   */
  public void disconnect(final String message, boolean setErrorOnCall)
  {
    // Once the transport is disconnected, a repeated call returns here without writing to the peer
    // again.
    if (!getTransport().isConnected())
    {
      return;
    }

    // The message must go out before the streams are closed, because writing after
    // closeDataStreams would fail.
    writeDisconnectMessage(message);
    getTransport().closeDataStreams();
    resetState(message);
  }

  private void receiveDisconnect(String message)
  {
    //just close the data streams, without notifying the peer
    getTransport().closeDataStreams();
    // The peer already sent the reason, so nothing is written back; only local teardown happens.
    resetState(message);
  }


  private void writeDisconnectMessage(final String message)
  {
    m_logger.log(Level.FINER, "Preparing to send disconnect message: {0}", message);

    OutputStream writeOut = getTransport().getObjectOutputStream();
    // Prefers the object output stream and falls back to the raw output stream when there is none.
    if (writeOut == null) writeOut = getTransport().getOutputStream();
    if (writeOut == null || !getTransport().isConnected()) return;

    // Locking the stream keeps this frame from interleaving with other writers that lock the same
    // stream.
    synchronized(writeOut)
    {
      try
      {
        IOUtils.writeCompressedInt(writeOut, MESSAGE_DISCONNECT);
        IOUtils.writeUTF(writeOut, message);
        writeOut.flush();
      }
      catch (IOException ignoreIt)
      {
        // ignore an IOException, since we are in the process of disconnecting anyway
        m_logger.log(Level.FINE, "Unable to send disconnect message: IOException {0}", ignoreIt.getMessage());
      }
    }
  }


  public boolean equals(Object otherObject)
  {
    try
    {
      RMIConnection other = (RMIConnection) otherObject;
      // Two connections are equal when their transports are equal; a null argument gives false
      // here.
      return other != null && this.getTransport().equals(other.getTransport());
    }
    catch (ClassCastException cce)
    {
      // Any argument that is not an RMIConnection compares unequal.
      return false;
    }
  }

  protected void resetState(final String disconnectMessage)
  {
    // The base version only disconnects the transport; subclasses may override it to clear their
    // own state too.
    getTransport().disconnect(disconnectMessage);
  }

  public RMIClient getServer()
  {
    return (this.server);
  }

  protected boolean isCommand(int command)
  {
    // For example 25 and 26 return true, while 4 returns false because a method invocation is not
    // a connection-level command.
    for (int i = 0; i < ORMI_COMMANDS.length; i++)
    {
      if (command == ORMI_COMMANDS[i]) return true;
    }
    return false;
  }

  protected void writeCommandByte(final ObjectOutputStream out, final int message_type)
      throws IOException
  {
    // Only the low eight bits are written, so a code above 255 would arrive altered.
    out.write(message_type);
  }


  protected int readStatus(ObjectInputStream in)
      throws IOException
  {
    // Unlike readCommand, end of stream here always throws, whether or not the transport is
    // connected.
    int status = in.read();
    if (status < 0)
    {
      throw new EOFException();
    }
    if (m_logger.isLoggable(Level.FINEST))
    {
      m_logger.log(Level.FINEST, "Read status: {0}", new Integer(status));
    }
    return status;
  }

  /**
   * This code strips out the transaction propagation information from a inbound RMI request.
   */
  private void handleBackwardsCompatabilityForOldTxPropagation(final ClassLoaderObjectInputStream in)
      throws IOException
  {
    // Consumes a status byte and a flag; if the flag is true, it also consumes a long, a short
    // length, that many bytes and two booleans.
    readStatus(in);
    if (in.readBoolean())
    {
      in.readLong();
      long dataLength = in.readShort();
      // skip may move fewer bytes than asked; for a length of 12 it must return 12, or the stream
      // would be misaligned, so a mismatch throws.
      long bytesSkipped = in.skip(dataLength);
      if (bytesSkipped != dataLength) throw new IOException("Exception occurred stripping old tx data for backwards compatability.");
      in.readBoolean();
      in.readBoolean();
    }
  }


  public static boolean isMethodInvocationCommand(int command)
  {
    // True for both the request code 4 and its response code 10.
    return command == MESSAGE_METHOD_INVOCATION || command == MESSAGE_INVOCATION_RESPONSE;
  }

  protected abstract void initializeConnectionThread();

  protected abstract String getConnectionThreadName(Thread thread);

  protected abstract boolean mayStartConnectionThread() throws IOException;

  protected RMIProtocol getProtocol()
  {
    return this.m_protocol;
  }

  protected abstract void receiveDomainSetting(String message);

  protected RMIOutputStream getOut()
  {
    // May return null; writeDisconnectMessage checks for that before writing.
    return this.getTransport().getObjectOutputStream();
  }

}
