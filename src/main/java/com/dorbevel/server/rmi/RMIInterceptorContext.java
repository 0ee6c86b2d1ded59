package com.dorbevel.server.rmi;

import java.io.IOException;

 /**
 * provides additional context about the call to the RMIInterceptor.processReceiveRequest(..)
 * invocation.
 * <p>
 * Currently, this interface provides the (RMI) trust context of the sender.
 *
 * @see RMIInterceptor
 * @see RMIInterceptor#processReceiveRequest(java.lang.Object,com.dorbevel.server.rmi.RMIInterceptorContext)
 */

public interface RMIInterceptorContext {

    /**
     * returns indication if the sender of the request is trusted in the context the operation.
     *
     * @param operation a <code>String</code> value
     * @return a <code>boolean</code> value
     * @exception IOException if an error occurs
     * @see RMIInterceptorContextImpl#OPERATION_SUBJECT_PROPAGATION
     */
    public boolean isTrustedSender(String operation) throws IOException;

}
