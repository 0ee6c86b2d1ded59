package com.dorbevel.server.rmi;

import com.dorbevel.net.AddressContainer;

import java.io.IOException;
import java.util.HashMap;

/**
 *  Implementation of the {@link RMIInterceptorContext}
 * <p>
 * Answers whether the sender of a remote request is trusted in regards to
 * a particular operation, using cached per operation answers where present
 * and a default value otherwise.
 *
 * @see RMIInterceptorContext
 */


public class RMIInterceptorContextImpl implements RMIInterceptorContext {

    /**
     * general trust of all senders; disabled.
     */
    public static final boolean GENERAL_TRUST = false;

    /**
     * identifies the operation of "granting" propagation rights to the Subject of the context.
     *
     * @see RMIInterceptorContext#isTrustedSender(String)
     */
    public static final String OPERATION_SUBJECT_PROPAGATION = "subject-propagation";

    /**
     * the address information of the sender, may be <code>null</code>
     */
    protected AddressContainer m_addressContainer_Sender;

    /**
     * cached trust evaluations keyed by operation.
     */
    private HashMap m_trustedSenderByOperation = new HashMap();


    /**
     * the answer used when no evaluation is cached for an operation.
     */
    protected Boolean m_trustedSenderDefault;


    /**
     * Constructor for <code>RMIInterceptorContextImpl</code> object.
     *@param trustedSender a <code>boolean</code> value
     */
    public RMIInterceptorContextImpl(boolean trustedSender) {

        // Only the default answer is set; the sender address stays null with this constructor.
        m_trustedSenderDefault = trustedSender;
    }


    /**
     * Constructor for <code>RMIInterceptorContextImpl</code> object.
     * The sender is trusted by default only if {@link #GENERAL_TRUST} is enabled.
     *
     * @param addressContainer_Sender an <code>AddressContainer</code>
     */
    public RMIInterceptorContextImpl(AddressContainer addressContainer_Sender) {

        m_addressContainer_Sender = addressContainer_Sender;

        // Since GENERAL_TRUST is false, a sender known only by address is untrusted for every
        // operation that has no cached answer.
        m_trustedSenderDefault = GENERAL_TRUST;
    }


    /**
     * compute the isTrustedSender() value; returns the default answer.
     *
     * @param operation a <code>String</code> value
     * @return a <code>boolean</code> value
     * @exception IOException if an error occurs
     */
    protected boolean computeIsTrustedSender(String operation) throws IOException {
        // Subclasses may override this. The result is not cached here, so it is computed again on
        // every uncached lookup.
        return m_trustedSenderDefault;
    }


    /**
     * Sets the trusted sender value.
     *
     * @param operation a <code>String</code> value
     * @param isTrusted a <code>boolean</code> value
     * @return a <code>boolean</code> value
     */
    protected boolean cacheTrustedSenderEvaluation(String operation, boolean isTrusted) {

        // A null operation is stored under "" just as isTrustedSender looks it up, so null and ""
        // share one entry.
        if (null == operation) {
            operation = "";
        }

        // A later evaluation for the same operation replaces the earlier one.
        this.m_trustedSenderByOperation.put(operation, isTrusted);

        // Returns the stored answer so callers can cache and return it in one step.
        return isTrusted;
    }



    /**
     * Indicates whether the sender is trusted in regards to an <i>operation</i>.
     * <p>
     * Falls back to {@link #computeIsTrustedSender(String)} when no answer is cached.
     *
     * @param operation a <code>String</code> value
     * @return a <code>boolean</code> value
     * @exception IOException if an error occurs
     */
    public boolean isTrustedSender(String operation) throws IOException {

        if (null == operation) {
            operation = "";
        }

        // A cached answer, even false, takes precedence over the computed default.
        Boolean isTrustedSender = (Boolean) m_trustedSenderByOperation.get(operation);

        if (null == isTrustedSender) {
            return computeIsTrustedSender(operation);
        }

        return isTrustedSender.booleanValue();
    }


}
