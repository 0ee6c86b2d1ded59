/*
 * Carries the caller's JAAS Subject across remote method invocations. When propagation is enabled,
 * processSendRequest wraps the subject from SubjectPropagationHandler in a RequestContext. On the
 * receiving side, processReceiveRequest installs that subject as current only if it has principals
 * and the context reports the sender as trusted for subject propagation; otherwise it clears the
 * current subject. RequestContext writes only the subject's Serializable principals and rebuilds a
 * fresh Subject from them on read, so no credentials travel. Replies and exceptions carry no
 * metadata and need no handling.
 */
package com.dorbevel.server;

import com.dorbevel.server.rmi.InterceptorNotificationException;
import com.dorbevel.server.rmi.RMIConnection;
import com.dorbevel.server.rmi.RMIInterceptor;
import com.dorbevel.server.rmi.RMIInterceptorContext;
import com.dorbevel.server.rmi.RMIInterceptorContextImpl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import javax.security.auth.Subject;

import oracle.j2ee.util.TraceLogger;

public class SubjectPropagationInterceptor implements RMIInterceptor
{
    public static final boolean ENABLED = true;

    static Logger m_logger = TraceLogger.getLogger(SubjectPropagationInterceptor.class);
    /**
     * String.hashCode is deterministic, so sender and receiver compute the same identifier from
     * the class name; it pairs this interceptor's metadata on both ends.
     */
    private static int s_identifier = SubjectPropagationInterceptor.class.getName().hashCode();

    public boolean isInterested(int command)
    {
        // Only method-invocation commands reach the process methods; all other RMI traffic passes
        // through untouched.
        return RMIConnection.isMethodInvocationCommand(command);
    }

    public Object processSendRequest() throws IOException
    {
        // A null return means no metadata is attached, so the receiver sees null and clears its
        // current subject.
        if (!((SubjectPropagationHandler.isSubjectPropagationEnabled())))
            return null;
        Subject subject = SubjectPropagationHandler.getInstance().getCurrentSubject();
        if (subject == null)
            return null;
        return new RequestContext(subject);
    }

    public void processReceiveRequest(Object metaData, RMIInterceptorContext ctx) throws IOException
    {
        RequestContext context = (RequestContext)metaData;
        // Any failed check clears the current subject, so a thread never keeps a subject left over
        // from an earlier call. A null context (nothing sent), an empty principal set and an
        // untrusted sender are all treated alike.
        if ((context != null) && (context.getSubject() != null) && (!(context.getSubject().getPrincipals().isEmpty())) && (ctx.isTrustedSender(RMIInterceptorContextImpl.OPERATION_SUBJECT_PROPAGATION)))
            SubjectPropagationHandler.getInstance().setCurrentSubject(context.getSubject());
        else
            SubjectPropagationHandler.getInstance().setCurrentSubject(null);
    }

    public Object processSendReply() throws IOException
    {
        return null;
    }

    public void processReceiveReply(Object metaData) throws IOException
    {
    }

    public void receiveException(Throwable ex) throws InterceptorNotificationException
    {
    }

    public void sendException(Throwable ex) throws InterceptorNotificationException
    {
    }

    public int getIdentifier()
    {
        return s_identifier;
    }

    public static class RequestContext implements Serializable
    {
        private Subject m_subject;

        public RequestContext(Subject subject)
        {
            this.m_subject = subject;
        }

        public Subject getSubject()
        {
            return this.m_subject;
        }

        private void writeObject(ObjectOutputStream out) throws IOException
        {
            // A null subject is written as null; readObject then leaves m_subject null and the
            // receiver treats it as "no subject".
            if (this.m_subject == null) {
                out.writeObject(null);
            }
            else
            {
                // only the serializable principals are sent
                Set serializablePrincipals = new HashSet(this.m_subject.getPrincipals());
                Iterator it = serializablePrincipals.iterator();
                while (it.hasNext()) {
                    Object principal = it.next();

                    // Removal works on the HashSet copy, so the live subject's own principal set
                    // is never modified while the request is serialized.
                    if (!(principal instanceof Serializable))
                        it.remove();
                }
                out.writeObject(serializablePrincipals);
            }
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            // A brand-new Subject is built holding only principals, with no public or private
            // credentials.
            Set serializablePrincipals = (Set)in.readObject();

            if (serializablePrincipals != null) {
                this.m_subject = new Subject();
                this.m_subject.getPrincipals().addAll(serializablePrincipals);
            }
        }
    }
}
