package oracle.oc4j.security;

import java.io.IOException;

/**
 * Thrown when a key exchange, encryption or decryption fails.
 */
public class CryptoException extends IOException {
    /**
     * Being an IOException, it passes through stream code alongside other I/O failures.
     */
    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(Throwable cause) {
        super(cause);
    }
}
