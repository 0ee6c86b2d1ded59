/*
 * Describes a Diffie-Hellman group by bit length and derives the actual parameters lazily. value
 * generates one key pair of that size with the JDK's DH generator and keeps its parameters for
 * later calls. Because the field is transient, the parameters are rebuilt after deserialization.
 * DH512 and DH1024 are shared singletons of those two sizes.
 */
package oracle.oc4j.security;

import java.io.Serializable;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * The Diffie-Hellman group used for a key exchange: the JDK's well-known group of the size.
 */
public abstract class KeyExchangeParameterSpec implements Serializable {
  private int m_bitLength;
  private transient DHParameterSpec m_value;

  KeyExchangeParameterSpec(int bitLength) {
    this.m_bitLength = bitLength;
  }

  public String getExchangeAlgorithm() {
    return "DH";
  }

  public int getL() {
    return this.m_bitLength;
  }

  /**
   * Synchronized so that concurrent first calls generate only once; the key pair is used only for
   * its parameters and is then dropped.
   */
  public synchronized DHParameterSpec value() {
    if (null == this.m_value) {
      try {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(getExchangeAlgorithm());
        generator.initialize(this.m_bitLength);
        this.m_value = ((DHPublicKey) generator.generateKeyPair().getPublic()).getParams();
      } catch (NoSuchAlgorithmException nsae) {
        // A JDK without DH is reported as an unchecked IllegalStateException wrapping the cause.
        throw new IllegalStateException(nsae);
      }
    }
    return this.m_value;
  }

  public static class DH1024 extends KeyExchangeParameterSpec {
    private static final DH1024 s_instance = new DH1024();

    private DH1024() {
      super(1024);
    }

    public static KeyExchangeParameterSpec getInstance() {
      return s_instance;
    }
  }

  public static class DH512 extends KeyExchangeParameterSpec {
    private static final DH512 s_instance = new DH512();

    private DH512() {
      super(512);
    }

    public static KeyExchangeParameterSpec getInstance() {
      return s_instance;
    }
  }
}
