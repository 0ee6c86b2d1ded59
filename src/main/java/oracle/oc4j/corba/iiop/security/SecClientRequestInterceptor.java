/*
 * Adds a CSIv2 security context to outgoing requests and checks the one that comes back.
 * send_request asks ClientSecurityMechanismSelector for the target's mechanism and the caller's
 * user name and password. It wraps them as a GSSUP initial context token inside a stateless
 * EstablishContext that has no identity token and no authorization elements, and attaches it under
 * the SAS service context id. receive_reply and receive_exception decode any SAS reply context and
 * raise NO_PERMISSION on a ContextError. The Codec given at construction encodes the outgoing body
 * and decodes the reply.
 */
package oracle.oc4j.corba.iiop.security;

import com.sun.corba.ee.org.omg.CSI.AuthorizationElement;
import com.sun.corba.ee.org.omg.CSI.EstablishContext;
import com.sun.corba.ee.org.omg.CSI.IdentityToken;
import com.sun.corba.ee.org.omg.CSI.MTContextError;
import com.sun.corba.ee.org.omg.CSI.SASContextBody;
import com.sun.corba.ee.org.omg.CSI.SASContextBodyHelper;
import com.sun.corba.ee.org.omg.CSIIOP.CompoundSecMech;
import com.sun.corba.ee.org.omg.GSSUP.InitialContextToken;
import com.sun.corba.ee.org.omg.GSSUP.InitialContextTokenHelper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import oracle.oc4j.corba.security.auth.login.PasswordCredential;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.IOP.Codec;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;

/**
 * CSIv2 client: sends the caller's user name and password (a GSSUP initial context token in a
 * SAS EstablishContext) to targets whose mechanism asks for them, and turns a refused context
 * into NO_PERMISSION.
 */
public class SecClientRequestInterceptor extends LocalObject implements ClientRequestInterceptor {

    /** Service context id of the CSIv2 Security Attribute Service. */
    public static final int SECURITY_ATTRIBUTE_SERVICE_ID = 15;

    private String m_name;
    private Codec m_codec;

    public SecClientRequestInterceptor(String name, Codec codec) {
        m_name = name;
        m_codec = codec;
    }

    public String name() {
        return m_name;
    }

    public void destroy() {
    }

    public void send_request(ClientRequestInfo ri) {
        org.omg.CORBA.Object target = ri.effective_target();
        // The cast to ObjectImpl requires a stub target; its ORB is then cast to the Sun ORB to
        // read the target's IOR.
        ORB orb = ((ObjectImpl) target)._orb();
        ClientSecurityMechanismSelector selector = new ClientSecurityMechanismSelector();
        PasswordCredential credential;
        try {
            CompoundSecMech mech =
                selector.selectSecurityMechanism(((com.sun.corba.ee.spi.orb.ORB) orb).getIOR(target, false));
            // Null means the IOR carries no CSIv2 mechanism list, so the request goes out without
            // a security context.
            if (mech == null)
                return;
            credential = selector.getUsernamePassword(mech);
        } catch (InvalidMechanismException e) {
            // No mechanism the caller can satisfy, so the request is refused before it is sent;
            // hence COMPLETED_NO.
            throw new NO_PERMISSION(e.getMessage(), 0, CompletionStatus.COMPLETED_NO);
        }
        // Null when the chosen mechanism does not ask for GSSUP or the caller is anonymous;
        // nothing is added then.
        if (credential == null)
            return;
        try {
            Any token = orb.create_any();
            // User and password go in as UTF-8 bytes, together with the target name the selector
            // copied from the mechanism.
            InitialContextTokenHelper.insert(token, new InitialContextToken(
                credential.getUser().getBytes(StandardCharsets.UTF_8),
                credential.getPassword().getBytes(StandardCharsets.UTF_8), credential.getTargetName()));
            IdentityToken identity = new IdentityToken();
            // absent(true) selects the no-identity branch of the union, so the caller is asserted
            // only by the GSSUP token.
            identity.absent(true);
            SASContextBody body = new SASContextBody();
            // Client context id 0 marks a stateless context; the CDR-encoded Any holding the token
            // is wrapped in the GSS framing of gssToken.
            body.establish_msg(new EstablishContext(0, new AuthorizationElement[0], identity,
                                                    gssToken(m_codec.encode_value(token))));
            Any any = orb.create_any();
            SASContextBodyHelper.insert(any, body);
            // Passing true replaces any SAS context already added to this request instead of
            // raising BAD_INV_ORDER.
            ri.add_request_service_context(new ServiceContext(SECURITY_ATTRIBUTE_SERVICE_ID, m_codec.encode_value(any)), true);
        } catch (org.omg.CORBA.UserException e) {
            throw new NO_PERMISSION("Cannot encode the security context: " + e, 0, CompletionStatus.COMPLETED_NO);
        }
    }

    public void send_poll(ClientRequestInfo ri) {
    }

    public void receive_reply(ClientRequestInfo ri) {
        checkReply(ri);
    }

    public void receive_exception(ClientRequestInfo ri) {
        checkReply(ri);
    }

    public void receive_other(ClientRequestInfo ri) {
    }

    /**
     * Reads the SAS reply context, if any; a ContextError means the target refused the caller.
     */
    private void checkReply(ClientRequestInfo ri) {
        ServiceContext sc;
        try {
            // The ORB raises BAD_PARAM when the reply has no SAS context, as with targets without
            // CSIv2, and the reply is then accepted.
            sc = ri.get_reply_service_context(SECURITY_ATTRIBUTE_SERVICE_ID);
        } catch (BAD_PARAM none) {
            return;
        }
        SASContextBody body;
        try {
            body = SASContextBodyHelper.extract(m_codec.decode_value(sc.context_data, SASContextBodyHelper.type()));
        } catch (org.omg.CORBA.UserException e) {
            // COMPLETED_MAYBE because a reply did arrive, so the operation may have run on the
            // target.
            throw new NO_PERMISSION("Cannot decode the security reply: " + e, 0, CompletionStatus.COMPLETED_MAYBE);
        }
        if (body.discriminator() == MTContextError.value)
            throw new NO_PERMISSION("Security context refused by the target (major " + body.error_msg().major_status
                                    + ", minor " + body.error_msg().minor_status + ")", 0, CompletionStatus.COMPLETED_NO);
    }

    /**
     * Frames a GSSUP inner token as a GSS-API initial context token: tag 0x60, DER length, the
     * mechanism OID, then the token.
     */
    static byte[] gssToken(byte[] inner) {
        // The 8-byte OID plus a 100-byte inner token gives len 108, written as 0x60 0x6c; a
        // 200-byte token gives 208, written as 0x60 0x81 0xd0; from 256 upward two length bytes
        // follow 0x82.
        byte[] oid = ClientSecurityMechanismSelector.GSSUP_OID;
        int len = oid.length + inner.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x60);
        if (len < 0x80) {
            out.write(len);
        } else if (len < 0x100) {
            out.write(0x81);
            out.write(len);
        } else {
            out.write(0x82);
            // write(int) keeps only the low eight bits, so these two calls give the high byte and
            // then the low byte of len.
            out.write(len >> 8);
            out.write(len);
        }
        out.write(oid, 0, oid.length);
        out.write(inner, 0, inner.length);
        return out.toByteArray();
    }
}
