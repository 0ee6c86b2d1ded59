/*
 * Runs the registered RMI interceptors around each remote call on client and server and carries
 * their context objects over the object streams. On the client, the list stored by
 * fireSendRequestInterceptor is read by fireReadReplyInterceptor and then consumed by
 * fireReceiveReplyInterceptor or fireReceiveExceptionInterceptor. On the server, the list from
 * fireReadRequestContextInterceptor is used by fireReceiveRequestInterceptor and then by
 * fireSendReplyInterceptor or fireSendExceptionInterceptor. Contexts travel as records made of a
 * true flag, an identifier and an object, closed by a false flag; replies start with one more
 * flag, true for normal and false for exceptional. When an interceptor fails, those already
 * notified get exception callbacks in reverse order.
 */
package com.dorbevel.server.rmi;

import com.dorbevel.util.LongHashMap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

class RMIInterceptorManagerImpl implements RMIInterceptorManager
{
    static final int MAX_INTERCEPTOR_DATA_BYTES = 5 * 1024 * 1024;
    /**
     * Registration order fixes the order of request-side callbacks; reply and exception callbacks
     * walk the same order backwards.
     */
    private ArrayList m_registrations = new ArrayList();
    
    void registerInterceptor(RMIInterceptor interceptor)
    {
        m_registrations.add(interceptor);
    }
    
    void registerInterceptors(Collection interceptors)
    {
        Iterator iter = interceptors.iterator();
        
        while (iter.hasNext())
        {
            registerInterceptor((RMIInterceptor)iter.next());
        }
    }

    /**
     * Each interested interceptor's processSendRequest runs in registration order, and a non-null
     * result is written as a record. The list of those that ran is stored under callId for the
     * reply path, and a false terminator closes the records.
     */
    public void fireSendRequestInterceptor(LongHashMap clientInterceptors,
                                           ObjectOutputStream out,
                                           int command,
                                           int callId)
            throws RMIInterceptorException
    {
        try
        {
            List interestedInterceptors = new ArrayList();
            
            for (int i = 0; i < m_registrations.size(); i++)
            {
                RMIInterceptor interceptor = 
                    (RMIInterceptor) m_registrations.get(i);

                if (interceptor.isInterested(command))
                {
                    // A fresh InterceptorInfo is created for each call, so no context or
                    // completion flag carries over from an earlier call.
                    doSendRequest(new InterceptorInfo(interceptor), 
                            interestedInterceptors, out);
                }
            }
            
            // Reached only when every interceptor succeeded; after a failure neither the list nor
            // the terminator is written.
            clientInterceptors.put(callId, interestedInterceptors);

            writeNoMoreContextsMarker(out);
        }
        catch (RMIInterceptorException e)
        {
            // Rethrown as is so that the generic handler below does not wrap it a second time.
            throw e;
        }
        catch (Exception e)
        {
            throw new RMIInterceptorException("Exception occurred invoking send "
                    + "interceptor", e);
        }
    }

    private void doSendRequest(InterceptorInfo interceptor,
                                List interceptors, 
                                ObjectOutputStream out)
            throws Exception
    {
        try
        {
            // first we have to make the processSendRequest call on the
            // interceptor
            Object context = interceptor.getInterceptor().processSendRequest();
            // Added only after processSendRequest returns, so a failing interceptor is not in the
            // list and is not told about its own failure.
            interceptors.add(interceptor);
            
            if (null != context)
            {
                out.writeBoolean(true);
                out.writeInt(interceptor.getIdentifier());
                out.writeObject(context);
            }
        }
        catch (Exception e)
        {
            // callReceiveException always throws, so the caller's loop stops at the first failing
            // interceptor.
            callReceiveException(e, interceptors);
        }
    }

    public void fireReceiveReplyInterceptor(LongHashMap clientInterceptors,
                                            int callId)
            throws RMIInterceptorException
    {
        try
        {
            // Removing the list ends this call's client-side state; when no list was stored under
            // callId there is nothing to notify.
            ArrayList interceptors = (ArrayList)clientInterceptors.remove(callId);
            
            if (interceptors == null)
            {
                return;
            }
            
            for (int i = interceptors.size() - 1; i >= 0; i--)
            { 
                // Each entry is taken off the list before its callback, so on failure
                // callReceiveException reaches only the lower-index entries not yet notified.
                // Example: with [A, B, C], C succeeds and B throws, so only A gets
                // receiveException.
                InterceptorInfo interceptor = 
                        (InterceptorInfo)interceptors.remove(i);               
                doReceiveReply(interceptor, interceptors);
            }
        }
        catch (Exception e)
        { 
          throw new RMIInterceptorException("Exception occurred making receiveReply "
              + "notifications", e);
        } 
    }
    
    public void fireReceiveRequestInterceptor(LongHashMap serverInterceptors,
                                              int callId, 
                                              RMIInterceptorContext metaContext)
            throws RMIInterceptorException
    {
        try
        {
            // Uses get rather than remove because fireSendReplyInterceptor or
            // fireSendExceptionInterceptor needs the list afterwards.
            ArrayList interceptors = 
                    (ArrayList)serverInterceptors.get(callId);
            
            if (interceptors == null)
            {
                return;
            }
            
            for (int i = 0; i < interceptors.size(); i++)
            {
                InterceptorInfo interceptor = 
                        (InterceptorInfo)interceptors.get(i);
                    
                // The index is passed so that a failure notifies only entries 0 to i-1, whose
                // receive step has already completed.
                doReceiveRequest(interceptor, i, interceptors,
                                 metaContext);
            }
        }
        catch (Exception e)
        {
            throw new RMIInterceptorException("Exception occurred making interceptor "
                + "receive notifications", e);
        }
    }
    
    public void fireSendReplyInterceptor(LongHashMap serverInterceptors,
                                         RMIOutputStream out,
                                         int callId)
            throws IOException
    {
        try
        {
            // The normal-flow flag goes out before any record, matching the first readBoolean in
            // fireReadReplyInterceptor.
            writeNormalResponseMarker(out);
            
            List interestedInterceptors = 
                    (List) serverInterceptors.remove(callId);
            
            // if we didn't have any interceptor contexts to send then we simply
            // write the marker indicating the normal flow of the return.
            // And if we do have interceptors then we send them down as well
            if (interestedInterceptors != null)
            {
                for (int i = interestedInterceptors.size() - 1; i >= 0; i--)
                {
                    InterceptorInfo interceptor = 
                            (InterceptorInfo) interestedInterceptors.get(i);

                    // if we did not complete the receipt notification then
                    // it doesn't make any sense to send out our return
                    // context data
                    if (!interceptor.didReceiveNotificationComplete())
                    {
                        continue;
                    }
                    
                    try
                    {
                        // The reply context replaces the request context read earlier; entries
                        // skipped above keep whatever context arrived with the request.
                        Object context = interceptor.getInterceptor().processSendReply();
                        interceptor.setContext(context);
                    }
                    catch (Exception e)
                    {
                        // Notifies the lower-index entries, which this backward loop has not
                        // reached yet; the exception it throws ends the loop and is wrapped below
                        // as an IOException.
                        callSendException(e, i - 1, interestedInterceptors);
                    }
                }
                
                // Records are written in list order, not in the backward order of the
                // processSendReply calls, and only entries with a non-null context produce one.
                writeInterceptorContexts(out, interestedInterceptors);
            }
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            IOException ioe = new IOException("Exception occurred invoking send "
                    + "reply interceptor");
            ioe.initCause(e);
            throw ioe;  
        }
        finally
        {
            // always flush out the marker indicating that there are no 
            // more contexts to read
            writeNoMoreContextsMarker(out);
        }
    }
   
    private void writeInterceptorContexts(RMIOutputStream out, 
                                          List interestedInterceptors)
            throws IOException
    {
        Iterator each = interestedInterceptors.iterator();
        
        while (each.hasNext())
        {
            InterceptorInfo info = (InterceptorInfo) each.next();
            
            if (info.getContext() != null)
            {
                out.writeBoolean(true);
                out.writeInt(info.getIdentifier());            
                out.writeObject(info.getContext());
            }
        }
    }
    
    public void fireReadRequestContextInterceptor(LongHashMap serverInterceptors,
                                                  ObjectInputStream in,
                                                  int command, 
                                                  int callId)
            throws IOException
    {
        // The server builds its own InterceptorInfo list from local registrations. A record from
        // the sender is used only if an interceptor with the same identifier is registered here
        // and interested in the command.
        List interceptors = getInterestedInterceptors(command);
        
        readInterceptorContexts(in, interceptors);
        
        serverInterceptors.put(callId, interceptors);
    }
    
    private void readInterceptorContexts(ObjectInputStream in, 
                                         List interceptors)
            throws IOException
    {
        try
        {
            int identifier; 
        
            // getNextContextId maps the false terminator to -1, so each pass consumes one record:
            // true flag, identifier, then the object.
            while ((identifier = getNextContextId(in)) != -1)
            {
                Object context = in.readObject();

                // Records whose identifier matches no entry are still read, which keeps the stream
                // aligned, and are then dropped. If two entries share an identifier, only the
                // first one gets the context.
                InterceptorInfo info = getInterceptorInfo(interceptors, identifier);

                if (info != null)
                {
                    info.setContext(context);
                }
            }
        }
        catch (ClassNotFoundException e)
        {
            // Only the text of the ClassNotFoundException is kept.
            throw new IOException(e.toString());
        }
    }
    
    private List getInterestedInterceptors(int command)
    {
        ArrayList interceptors = new ArrayList();
        
        Iterator each = m_registrations.iterator();
        
        while (each.hasNext())
        {
            RMIInterceptor interceptor = (RMIInterceptor) each.next();
            if (interceptor.isInterested(command))
            {
                interceptors.add(new InterceptorInfo(interceptor));
            }
        }
        
        return interceptors;
    }
    
    private InterceptorInfo getInterceptorInfo(List interceptors,
                                               int identifier)
    {
        // A null list occurs on the reply path when nothing was stored under the call id; every
        // record is then read and discarded.
        if (interceptors == null)
        {
            return null;
        }
        
        Iterator each = interceptors.iterator();
        
        while (each.hasNext())
        {

            InterceptorInfo info = (InterceptorInfo) each.next();

            if (identifier == info.getIdentifier())
            {
                return info;
            }
        }
        
        return null;
    }
    
    public boolean fireReadReplyInterceptor(LongHashMap clientInterceptors,
                                            ObjectInputStream in, 
                                            int callId)
            throws IOException
    {
         // False marks an exceptional reply, for which the sender wrote no records, so nothing
         // more is read; the true result tells the caller to take the exception path.
         boolean normalFlow = in.readBoolean();
        
         // if the flow was exceptional, we didn't get any contexts back
         if (!normalFlow)
         {
             return true;
         }

         try
         {
             // Uses get rather than remove so that fireReceiveReplyInterceptor or
             // fireReceiveExceptionInterceptor can still find the list.
             ArrayList interceptors 
                     = (ArrayList) clientInterceptors.get(callId);

             readInterceptorContexts(in, interceptors);
         }
         catch (IOException e)
         {
             throw e;
         }
         catch (Exception e)
         {            
             IOException ioe = new IOException("Exception occurred reading returned "
                 + "contexts");
             ioe.initCause(e);
             throw ioe;
         }
         
         // even though all the contexts have been read, this indicates that
         // we need to stick with the normal flow
         return false;
    }
    
    public void fireSendExceptionInterceptor(LongHashMap serverInterceptors, 
                                             ObjectOutputStream out,
                                             int callId, 
                                             Throwable exception)
            throws IOException
    {
        try
        {
            // write the marker indicating the exceptional return flow
            writeExceptionResponseMarker(out);
            
            // get leaves the list in the map, but the loop below removes every element, so it ends
            // up empty.
            List interceptors 
                     = (List) serverInterceptors.get(callId);
            
            // if we didn't actually send out any invocation interceptor
            // call, we don't need to make any of these notifications
            if (interceptors == null)
            {
                return;
            }

            for (int i = interceptors.size() - 1; i >= 0 ; i--)
            {
                // The entry is removed before its callback, so on failure interceptors.size() - 1
                // is the index of the next lower entry, which is where callSendException starts.
                InterceptorInfo interceptor = (InterceptorInfo) interceptors.remove(i);

                // if the receiveRequest of the interceptor was never called,
                // don't call sendException on the interceptor
                if (!interceptor.didReceiveNotificationComplete())
                {
                    continue;
                }
                
                try
                {
                    interceptor.getInterceptor().sendException(exception);
                }
                catch (Exception e)
                {
                    callSendException(e, interceptors.size() - 1, interceptors);
                }
            }
        } 
        catch (Exception e) 
        {            
            IOException ioe = new IOException("Exception occurred invoking sendException "
                + "on  interceptor");
            ioe.initCause(e);
            throw ioe;
        }
    }

    public void fireReceiveExceptionInterceptor(LongHashMap clientInterceptors,
                                                int id,
                                                Throwable exception)
            throws IOException
    {
        try
        {
            // Unlike the server path, this has no completion check: every interceptor in the list
            // gets receiveException.
            List interceptors 
                    = (ArrayList) clientInterceptors.get(id);
            
            // if we didn't actually perform any invocation interceptor
            // calls, we don't need to make any of these calls to
            // receiveException
            if (interceptors == null)
            {
                return;
            }

            for (int i = interceptors.size() - 1; i >= 0; i--)
            {
                InterceptorInfo interceptor = 
                        (InterceptorInfo)interceptors.remove(i);
                try
                {
                    interceptor.getInterceptor().receiveException(exception);
                }
                catch (Exception e)
                {
                    // After a failure, the remaining lower entries get the newest exception, and
                    // it is rethrown, ending the loop.
                    callReceiveException(e, interceptors);
                }
            }
        }
        catch (Exception e)
        {
            IOException ioe = new IOException("Exception occurred making "
                + "receiveException notifications");
            ioe.initCause(e);
            throw ioe;
        }
    }
    
    void receiveException(int callId, Throwable exception)
            throws Exception 
    {
    }

    List getRegisteredInterceptors()
    {
        // Returns the live registration list, so registrations added later show up in it.
        return m_registrations;
    }
    
    private void doReceiveRequest(InterceptorInfo interceptor, 
            int i, 
            ArrayList interceptors,
            RMIInterceptorContext metaContext
    ) 
            throws Exception
    {
        try
        {
            interceptor.getInterceptor().processReceiveRequest(interceptor.getContext(), metaContext);
            // The flag is set only after processReceiveRequest returns, which makes the send-reply
            // and send-exception paths skip an interceptor whose receive step failed.
            interceptor.markReceiveNotificationComplete();
        }
        catch (Exception e)
        {
            callSendException(e, i - 1, interceptors);
        }
    }
    
    private void doReceiveReply(InterceptorInfo interceptor, 
                                ArrayList interceptors)
            throws Exception
    {
        try
        {
            // call the receive reply now
            interceptor.getInterceptor().processReceiveReply(interceptor.getContext());
        }
        catch (Exception e)
        {
            callReceiveException(e, interceptors);
        }
    }

    private int getNextContextId(ObjectInputStream in)
            throws IOException
    {
        // Each record begins with true; the false terminator yields -1.
        boolean validItem = in.readBoolean();
        
        if (validItem)
        {
            return in.readInt();
        }

        return -1;
    }
    
    private void writeNormalResponseMarker(ObjectOutputStream out)
            throws IOException
    {
        out.writeBoolean(true);
    }
    
    private void writeExceptionResponseMarker(ObjectOutputStream out)
            throws IOException
    {
        out.writeBoolean(false);
    }    
 
    private void writeNoMoreContextsMarker(ObjectOutputStream out)
            throws IOException
    {
        // The terminator and the exceptional-response marker are the same false flag; only their
        // position in the stream tells them apart.
        out.writeBoolean(false);
    }
    
    private void callReceiveException(Exception e, List interceptors) throws Exception
    {
        // Notifies every entry in the list, newest first. An exception thrown by one replaces e,
        // so lower entries and the final throw see the latest failure. Example: with [A, B] and
        // failure X, B throws Y, so A gets Y and Y is thrown.
        for (int i = interceptors.size() - 1; i >= 0; i--)
        {
            try
            {
                ((InterceptorInfo)interceptors.get(i)).
                        getInterceptor().receiveException(e);
            }
            catch (Exception e2)
            {
                e = e2;
            }
        }
        
        throw e;
    }
    
    private void callSendException(Exception e, int listIndex, List interceptors) throws Exception
    {
        // Walks from listIndex down to 0; a listIndex of -1 skips the loop and rethrows e
        // unchanged, so the method always ends by throwing.
        for (int i = listIndex; i >= 0; i--)
        {
            try
            {
                ((InterceptorInfo)interceptors.get(i)).getInterceptor().
                        sendException(e);
            }
            catch (Exception e2)
            {
                e = e2;
            }

        }
        
        throw e;
    }
    
    /**
     * Per-call state for one interceptor: its identifier, the context read or produced for it, and
     * whether its receive-request step finished.
     */
    private class InterceptorInfo
    {
        private int m_identifier;
        private RMIInterceptor m_interceptor = null;
        private Object m_context;
        private boolean m_beginNotificationCompleted;
        
        private InterceptorInfo(RMIInterceptor interceptor)
        {
            // The identifier is captured once here, and it is what incoming records are matched
            // against.
            m_identifier = interceptor.getIdentifier();
            m_interceptor = interceptor;
        }
        
        private boolean didReceiveNotificationComplete()
        {
            return m_beginNotificationCompleted;
        }
        
        private void markReceiveNotificationComplete()
        {
            m_beginNotificationCompleted = true;
        }
        
        private void setContext(Object context)
        {
            m_context = context;
        }
        
        private Object getContext()
        {
            return m_context;
        }
        
        private int getIdentifier()
        {
            return m_identifier;
        }
        
        private RMIInterceptor getInterceptor()
        {
            return m_interceptor;
        }
    }
}
