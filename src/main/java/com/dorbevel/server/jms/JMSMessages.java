/*
 * Turns message IDs into localized text through the resource bundle attached to a logger, logs
 * that text, and echoes severe entries to stderr. Each getMessage and log overload wraps its loose
 * arguments into an Object array and hands off to the array form. The exClass variants also build
 * an exception that carries the same text through JMSUtils.make. The typed severe, warning and
 * info helpers at the bottom choose the level and pack their arguments in the order the bundle's
 * patterns expect.
 */
package com.dorbevel.server.jms;

import com.dorbevel.server.jms.config.XMLConfigException;

import java.text.MessageFormat;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.ConnectionConsumer;
import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.ServerSession;
import javax.jms.Session;
import javax.naming.Context;

import oracle.j2ee.util.CustomerLogger;

public class JMSMessages {
    /**
     * The logger is created with the JMSMessageBundle class name as its bundle name, and
     * getMessage reads every pattern from that bundle, so any msgId passed here must be a key in
     * it.
     */
    private static final Logger s_logger = CustomerLogger.getLogger("oracle.j2ee.jms", JMSMessageBundle.class.getName());

    // messages are also printed to stderr when the log level is at or
    // above this level
    private static Level STDERR_THRESHOLD = Level.SEVERE;

    //
    // returns localized message
    //
    public static String getMessage(String msgId) {
        return getMessage(msgId, new Object[0]);
    }

    public static String getMessage(String msgId, Object arg1) {
        return getMessage(msgId, new Object[] { arg1 });
    }

    public static String getMessage(String msgId,
                                    Object arg1, Object arg2)
    {
        return getMessage( msgId, new Object[] { arg1, arg2 });
    }

    public static String getMessage(String msgId,
                                    Object arg1, Object arg2, Object arg3)
    {
        return getMessage(msgId, new Object[] { arg1, arg2, arg3 });
    }

    public static String getMessage(String msgId, Object arg1, Object arg2,
                                    Object arg3, Object arg4)
    {
        return getMessage(msgId, new Object[] { arg1, arg2, arg3, arg4 });
    }

    /**
     * ResourceBundle.getString throws MissingResourceException for an unknown msgId. MessageFormat
     * then fills {0}, {1} and so on from args by position. For example, an Integer 12345 in a
     * plain {0} appears as "12,345" in an English locale.
     */
    public static String getMessage(String msgId, Object[] args) {
        String pat = s_logger.getResourceBundle().getString(msgId);
        return MessageFormat.format(pat,args);
    }

    //
    // logs localized message
    //
    protected static void log(Level level, String msgId) {
        log(level, msgId, new Object[0]);
    }

    protected static void log(Level level, String msgId, Object[] args) {
        // The isLoggable check comes first, so a filtered level skips both the formatting and the
        // stderr echo.
        if (s_logger.isLoggable(level)) {
            String msg = getMessage(msgId, args);
            s_logger.log(level, msg );
            printStdErr(level, msg);
        }
    }

    protected static void log(Level level, String msgId, Throwable t) {
        log(level, msgId, new Object[0], t);
    }

    protected static void log(Level level, String msgId, Object[] args,
                              Throwable t)
    {
        if (s_logger.isLoggable(level)) {
            String msg = getMessage(msgId, args);
            s_logger.log(level, msg, t);
            printStdErr(level, msg);
        }
    }

    //
    // logs localized message and returns new exception of the specified class
    //
    protected static Exception log(Level level, String msgId, Class exClass) {
        return log(level, msgId, new Object[0], exClass);
    }

    protected static Exception log(Level level, String msgId,
                                   Object[] args, Class exClass )
    {
        return log(level, msgId, args, null, exClass);
    }

    protected static Exception log(Level level, String msgId,
                                   Throwable t, Class exClass )
    {
        return log(level, msgId, new Object[0], t, exClass);
    }

    /**
     * Unlike the void overloads, this form has no isLoggable check. It always formats the text
     * because the returned exception needs it, whether or not the logger keeps the record.
     */
    protected static Exception log(Level level, String msgId,
                                   Object[] args, Throwable t, Class exClass )
    {
        String text = getMessage(msgId, args);
        if (t != null) {
            s_logger.log(level, text, t);
        } else {
            s_logger.log(level, text);
        }

        printStdErr(level, text);
        // exClass must be an Exception type, or this cast fails.
        return (Exception) JMSUtils.make(exClass, text);
    }

    //
    // print to stderr if log level is high enough
    //
    private static void printStdErr(Level level, String text) {
        // This compares the levels' integer values. With the SEVERE threshold (1000), a WARNING
        // (900) or INFO (800) entry is not echoed, and only SEVERE or higher reaches stderr.
        if (level.intValue() >= STDERR_THRESHOLD.intValue()) {
            // The line is printed as "*** (SEVERE) " followed by the text.
            System.err.println( "*** (" + level.toString() + ")" + " " + text );
        }
    }

    //
    // log-specific wrappers/helpers
    //

    public static void severeAlienSessionType(ConnectionConsumer cons, Object sess)
    {
        // sess must be non-null, because its class, not the object itself, is the second argument.
        log(Level.SEVERE, JMSMessageBundle.ALIEN_SESSION_TYPE , new Object[] { cons, sess.getClass() });
    }
    public static void severeConnectionMismatch(ConnectionConsumer cons,
        Connection cons_conn, Session sess, Connection sess_conn)
    {
        log(Level.SEVERE, JMSMessageBundle.CONNECTION_MISMATCH,
            new Object[] { cons, cons_conn, sess, sess_conn });
    }

    /**
     * The exception built by log is thrown here, not returned, so callers only ever leave this
     * method through the InstantiationException.
     */
    public static void severeUnableToBind(Context ctx, Map props,
        Throwable t) throws InstantiationException
    {
      // The argument order is props then ctx. This order must match the placeholders in the
      // UNABLE_TO_BIND pattern.
      throw (InstantiationException)
        log(Level.SEVERE, JMSMessageBundle.UNABLE_TO_BIND, new Object[] { props, ctx }, t,
            InstantiationException.class);
    }
    public static void severePortInUse(int port) throws InstantiationException
    {
        // The port is boxed so that MessageFormat formats it as a number.
        log(Level.SEVERE, JMSMessageBundle.PORT_IN_USE , new Object[] { new Integer(port) });
    }

    public static void severeListenerError(Session sess,
        MessageListener mln, Message msg, int xctions)
    {
        log(Level.SEVERE, JMSMessageBundle.LISTENER_ERROR,
            new Object[] { sess, mln, msg, new Integer(xctions) });
    }
    public static void severeSessionRunError(Session sess, Throwable t) {
        log(Level.SEVERE, JMSMessageBundle.SESSION_RUN_ERROR, new Object[] { sess }, t);
    }

    public static void severeConnectionConsumerRunError(ConnectionConsumer cons, Throwable t) {
        log(Level.SEVERE, JMSMessageBundle.CONNECTION_CONSUMER_RUN_ERROR, new Object[] { cons }, t);
    }
    public static void severeCannotCreateConsumer(Destination dest,
        String sel, Throwable t)
    {
        log(Level.SEVERE, JMSMessageBundle.CANNOT_CREATE_CONSUMER,
            new Object[] { dest, sel }, t);
    }
    public static void severeCannotGetSession(ServerSession sess, Throwable t)
    {
        log(Level.SEVERE, JMSMessageBundle.CANNOT_GET_SESSION, new Object[] { sess, }, t );
    }

    public static void severeCannotLoadMessage(MessageConsumer mc,
        Session sess, Throwable t)
    {
        log(Level.SEVERE, JMSMessageBundle.CANNOT_LOAD_MESSAGE, new Object[] { mc, sess }, t);
    }

    public static void severeCannotSetState(String id, String state,
        Throwable t)
    {
        log(Level.SEVERE, JMSMessageBundle.CANNOT_SET_STATE, new Object[] { id, state }, t);
    }
    public static void severeCannotGetState(String id, Throwable t)
    {
        log(Level.SEVERE, JMSMessageBundle.CANNOT_GET_STATE, new Object[] { id }, t);
    }

    public static void warningBadForeign(String id,
        Message fmsg, Throwable t)
    {
        log(Level.WARNING, JMSMessageBundle.BAD_FOREIGN, new Object[] { id, fmsg }, t);
    }

    public static void warningKnobUpdateError(String knob,
        Object val, Throwable t)
    {
        log(Level.WARNING, JMSMessageBundle.KNOB_UPDATE_ERROR, new Object[] { knob, val }, t);
    }

    /**
     * The exception is returned for the caller to throw, not thrown here, so the caller decides
     * whether a duplicate listener aborts configuration.
     */
    public static XMLConfigException warningDuplicateListener(String tag,
        String val)
    {
        return (XMLConfigException)
            log(Level.WARNING, JMSMessageBundle.DUPLICATE_LISTENER, new Object[] { tag, val },
                XMLConfigException.class);
    }
    /**
     * The exception is returned at WARNING level, like warningDuplicateListener, and is not thrown
     * here.
     */
    public static XMLConfigException warningListenerNotRegistered(String tag,
        String val)
    {
        return (XMLConfigException)
            log(Level.WARNING, JMSMessageBundle.LISTENER_NOT_REGISTERED, new Object[] { tag, val },
                XMLConfigException.class);
    }

    /**
     * The message has no arguments, so this uses the empty-array path. It is dropped entirely when
     * INFO is not loggable.
     */
    public static void infoUpdatingSchemaVersion() {
        log(Level.INFO, JMSMessageBundle.UPDATING_SCHEMA_VERSION);
    }

    public static void infoDirectEnlistment() {
        log(Level.INFO, JMSMessageBundle.ATTEMPT_ENLIST_DIRECTLY);
    }

}
