/*
 * Checks ExchangingEncryptor the way two peers use it: each creates its own keys and takes the
 * other's public key, and a value the client encrypts must decrypt on the server.
 */
package oracle.oc4j.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ExchangingEncryptorTest {
    @Test
    public void passwordCrossesTheExchange() throws Exception {
        ExchangingEncryptor client = ExchangingEncryptor.create();
        ExchangingEncryptor server = ExchangingEncryptor.create();
        server.setRemotePublicKey(client.getLocalPublicKey());
        client.setRemotePublicKey(server.getLocalPublicKey());
        assertEquals("s3cret", server.getDecryptedValue(client.getEncryptedValue("s3cret")));
    }

    @Test
    public void aStrangersKeyCannotDecrypt() throws Exception {
        ExchangingEncryptor client = ExchangingEncryptor.create();
        ExchangingEncryptor server = ExchangingEncryptor.create();
        ExchangingEncryptor stranger = ExchangingEncryptor.create();
        server.setRemotePublicKey(client.getLocalPublicKey());
        client.setRemotePublicKey(server.getLocalPublicKey());
        stranger.setRemotePublicKey(client.getLocalPublicKey());
        byte[] sealed = client.getEncryptedValue("s3cret");
        // A third encryptor holding only the client's public key must not recover the text: it may
        // throw CryptoException or return anything but "s3cret".
        try {
            assertEquals(false, "s3cret".equals(stranger.getDecryptedValue(sealed)));
        } catch (CryptoException expected) {
        }
    }
}
