package oracle.oc4j.security;

import com.dorbevel.util.SecurityProperties;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import oracle.j2ee.util.TraceLogger;

/**
 * <B>ExchangingEncryptor</B> is a class used for encrypting strings that
 * are shared between two communication parties more safely.
 * <pre>
 * Given two parties A (Client) and B(Server), the strings
 * shared between the two parties can be encrypted more safely with
 * the following steps:
 * <ol>
 * <li>A generates a <b>ExchangingEncryptor</b> instance, and gets the localPublicKey</li>
 * <li>B gets the localPublicKey from A</li>
 * <li>B generates its own <b>ExchangingEncryptor</b> instance, and sets the remotePublicKey of A</li>
 * <li>B also gets its own public key</li>
 * <li>A gets the localPublicKey of B, and sets it as its remotePublicKey</li>
 * <li>Now both A and B are able to encrypt and decrypt strings that they agreed.
 * </ol>
 * </pre>
 */
public class ExchangingEncryptor implements Serializable {
  /**
   * Key derivation keys off this exact name: "DES" gets an 8-byte secret key, and every other
   * algorithm gets 24 bytes.
   */
  public static final String DEFAULT_ENCRYPTION_ALG = "DES";
  /**
   * Used for both encoding before encryption and decoding after decryption, so the two ends must
   * agree on it.
   */
  public static final String CHARSET_NAME = "UTF8";
  
  static Logger s_logger = TraceLogger.getLogger(ExchangingEncryptor.class);
  private String m_encryptionAlg;
  private KeyExchange m_keyExchange;
  private KeyExchangeParameterSpec m_parameterSpec;

  /**
   * Creates a ExchangingEncryptor object with the default key exchange
   * parameters and encryption algorithm.
   *
   * @see KeyExchangeParameterSpec#DH1024
   */
  private ExchangingEncryptor() {
    // The parameter spec stays null here, so KeyExchange falls back to its own default spec.
    this.m_encryptionAlg = DEFAULT_ENCRYPTION_ALG;
    init();
  }

  /**
   * Creates a ExchangingEncryptor object with the given key exchange
   * parameters and encryption algorithm.
   *
   * @param encryptionAlg      the encryption algorithm; a null value selects
   *                           {@link #DEFAULT_ENCRYPTION_ALG}
   * @param parameterSpec      the key exchange parameter spec. A null value can
   *                           be used for getting a default one.                       
   * @see KeyExchangeParameterSpec#DH512
   * @see KeyExchangeParameterSpec#DH1024
   */  
  protected ExchangingEncryptor(String encryptionAlg, KeyExchangeParameterSpec parameterSpec) {
    // A null algorithm selects DES. A null parameter spec is passed on as is and resolved to the
    // default by KeyExchange.
    this.m_encryptionAlg = (null == encryptionAlg ? DEFAULT_ENCRYPTION_ALG : encryptionAlg);
    this.m_parameterSpec = parameterSpec;
    // Runs after both fields are set, because init builds the key exchange from them.
    init();
  }
  
  /**
   * Creates a ExchangingEncryptor object with the key exchange
   * parameters and encryption algorithm specified via the security
   * properties if they are ever specified. 
   * <pre>
   * Otherwise, a default ExchangingEncryptor object will be returned.
   * 
   * The key bit-length can be -
   *         1024: {@link KeyExchangeParameterSpec#DH1024}
   *         512: {@link KeyExchangeParameterSpec#DH512}
   * </pre>
   * 
   * @see KeyExchangeParameterSpec#DH512
   * @see KeyExchangeParameterSpec#DH1024
   */
  public static ExchangingEncryptor create() {
    // - is there any JVM override?
    if (isEncryptorOverriddenInEnvironment())
      return createFromEnvironment();
    else
      return new ExchangingEncryptor();
  }
  
  public static ExchangingEncryptor create(String encryptionAlg, KeyExchangeParameterSpec keyExchangeParamSpec) {
    return new ExchangingEncryptor(encryptionAlg, keyExchangeParamSpec);
  }
  

  /**
   * A negative bit length keeps the spec null, so the default applies. A bit length of 0 can still
   * get here when only the algorithm is set, and then it is reported as an unsupported length.
   */
  private static ExchangingEncryptor createFromEnvironment(){
    KeyExchangeParameterSpec keyExchangeParameterSpec = null;
    int bitLen = SecurityProperties.getKeyExchangeBitLen();
    if (bitLen >= 0){
      keyExchangeParameterSpec = createKeyExchangeParameterSpec(bitLen);
    }
    // The algorithm may be null when only the bit length is configured; the constructor then uses
    // DES.
    return new ExchangingEncryptor(SecurityProperties.getEncryptionAlgorithm(), keyExchangeParameterSpec);
  }

  /**
   * Accepts 1024 or 1023 for DH1024 and 512 or 511 for DH512. Any other value logs a warning and
   * returns null, which means the default spec is used rather than failing.
   */
  private static KeyExchangeParameterSpec createKeyExchangeParameterSpec(int bitLen){
    switch(bitLen){
    case 1024:
    case 1023:
      return KeyExchangeParameterSpec.DH1024.getInstance();
    case 512:
    case 511:
      return KeyExchangeParameterSpec.DH512.getInstance();
    default:
      KeyExchangeMessages.bitLengthUsage(bitLen);
      return null;
    }
  }

  private static boolean isEncryptorOverriddenInEnvironment() {
    // The environment counts as overriding only if the bit length is positive or an algorithm name
    // is set. Otherwise create() uses the plain default constructor.
    return (SecurityProperties.getKeyExchangeBitLen() > 0 || null != SecurityProperties.getEncryptionAlgorithm());
  }


  /**
   * Initializes the internal state of the instance
   */
  protected void init() {
    // Generates the local key pair up front. Any failure is only logged, so construction never
    // throws; the next key access tries again because the key pair is still unset.
    try {
      getLocalPublicKey();
    } catch (Exception ce) {
      s_logger.throwing(getClass().getName(), "init()", ce);
    }
  }

  /**
   * Gets the encryption algorithm of this instance.
   *
   * @return the encryption algorithm name
   */
  public String getEncryptionAlgorithm() {
    return this.m_encryptionAlg;
  }

  /**
   * Gets the key exchanger of this instance.
   *
   * @return the key exchanger
   */
  public KeyExchange getKeyExchange() throws CryptoException {
    // Created once and reused, so the local key pair and the negotiated secret stay the same for
    // the life of this instance.
    if (null == this.m_keyExchange) {
      this.m_keyExchange = KeyExchange.create(getEncryptionAlgorithm(), getKeyExchangeParameterSpec());
    }
    return this.m_keyExchange;
  }

  /**
   * Gets the parameter spec of key exchange used by this instance.
   *
   * @return the parameter spec for key exchange
   */
  public KeyExchangeParameterSpec getKeyExchangeParameterSpec() {
    return this.m_parameterSpec;
  }

  /**
   * Sets the public key that came from the remote end (that has also set the
   * public key of this instance as its remote public key). This is
   * required for generating a secret key that is used by this instance for
   * encryption/decryption.
   *
   * @param key       the remote public key
   * @throws CryptoException
   */
  public void setRemotePublicKey(byte[] key)
                          throws CryptoException  {
    // Must be called before encrypting or decrypting. Once a secret key has been derived, it is
    // cached and a later call here does not change it.
    getKeyExchange().setRemotePublicKey(key);
  }

  /**
   * Gets the public key of the remote end (that has
   * also set its public key as this instance's remote public key).
   *
   * @return the remote public key or null if it has not set yet
   * @throws CryptoException
   */
  byte[] getRemotePublicKey()
                          throws CryptoException  {
    PublicKey pubKey = getKeyExchange().getRemotePublicKey();
    // Null until setRemotePublicKey has been called.
    return pubKey == null ? null : pubKey.getEncoded();
  }

  /**
   * Gets the public key that must be used normally by the remote end.
   *
   * @return the local public key
   * @throws CryptoException
   */
  public byte[] getLocalPublicKey()
                          throws CryptoException {
    return getKeyExchange().getLocalPublicKey().getEncoded();
  }

  /**
   * Gets the private key that used by this instance to negotiate a secret key
   * with the public key set by {@link #setRemotePublicKey(byte[] key)}.
   *
   * @return the encoded local private key
   * @throws CryptoException
   */
  byte[] getLocalPrivateKey()
                            throws CryptoException {
    return getKeyExchange().getLocalPrivateKey().getEncoded();
  }

  /**
   * Gets the cipher-ed value of the given non-encrypted value.
   *
   * @param nonencvalue   the non-encrypted value
   * @return the encrypted value
   * @throws CryptoException
   */
  public byte[] getEncryptedValue(String nonencvalue)
                           throws CryptoException  {
    try {
      // A null input is encrypted as the empty string, so decrypting the result gives "" rather
      // than null.
      if (null == nonencvalue)
        nonencvalue = "";

      // Only the algorithm name is given, so the provider's default mode and padding apply. Both
      // ends must run the same algorithm name to interoperate.
      Cipher ecipher =
        Cipher.getInstance(getKeyExchange().getEncryptionAlgorithm());
      // If no remote public key is set, getSecretKey throws KeyExchangeException, which passes
      // through unwrapped as a CryptoException.
      ecipher.init(Cipher.ENCRYPT_MODE, getKeyExchange().getSecretKey());

      if (s_logger.isLoggable(Level.FINEST)) {
        s_logger.log(Level.FINEST,
                      "enccryption cipher used: {0}/{1}",
                      new String[] {ecipher.getAlgorithm(),
                                    String.valueOf(ecipher.getBlockSize())});
      }
      return ecipher.doFinal(nonencvalue.getBytes(CHARSET_NAME)); 
    } catch (NoSuchAlgorithmException nsae) {
      s_logger.throwing(getClass().getName(), "getEncryptedValue()", nsae);
      throw new EncryptionException(nsae);
    } catch (NoSuchPaddingException nspe) {
      s_logger.throwing(getClass().getName(), "getEncryptedValue()", nspe);
      throw new EncryptionException(nspe);
    } catch (InvalidKeyException ike) {
      s_logger.throwing(getClass().getName(), "getEncryptedValue()", ike);
      throw new EncryptionException(ike);
    } catch (IllegalStateException ise) {
      s_logger.throwing(getClass().getName(), "getEncryptedValue()", ise);
      throw new EncryptionException(ise);
    } catch (IllegalBlockSizeException ibe) {
      s_logger.throwing(getClass().getName(), "getEncryptedValue()", ibe);
      throw new EncryptionException(ibe);
    } catch (BadPaddingException bpe) {
      s_logger.throwing(getClass().getName(), "getEncryptedValue()", bpe);
      throw new EncryptionException(bpe);
    } catch (UnsupportedEncodingException uee) {
      s_logger.throwing(getClass().getName(), "getEncryptedValue()", uee);
      throw new EncryptionException(uee);
    }
  }

  /**
   * Gets the decryption value of the given encrypted value.
   *
   * @param encvalue    the encrypted value
   * @return the decrypted value
   * @throws CryptoException
   */
  public String getDecryptedValue(byte[] encvalue)
                           throws CryptoException {
    try {
      Cipher cipher =
        Cipher.getInstance(getKeyExchange().getEncryptionAlgorithm());
      cipher.init(Cipher.DECRYPT_MODE, getKeyExchange().getSecretKey());
      if (s_logger.isLoggable(Level.FINEST)) {
        s_logger.log(Level.FINEST,
                                  "decryption cipher used: {0}/{1}",
                                  new String[] {
                                    cipher.getAlgorithm(),
                                    String.valueOf(cipher.getBlockSize())});

      }
      // Decoded with the same charset used for encryption; a mismatch would corrupt non-ASCII
      // text.
      return new String(cipher.doFinal(encvalue), ExchangingEncryptor.CHARSET_NAME);

    } catch (NoSuchAlgorithmException nsae) {
      s_logger.throwing(getClass().getName(), "getDecryptedValue()", nsae);
      throw new EncryptionException(nsae);
    } catch (NoSuchPaddingException nspe) {
      s_logger.throwing(getClass().getName(), "getDecryptedValue()", nspe);
      throw new EncryptionException(nspe);
    } catch (InvalidKeyException ike) {
      s_logger.throwing(getClass().getName(), "getDecryptedValue()", ike);
      throw new EncryptionException(ike);
    } catch (UnsupportedEncodingException uee) {
      s_logger.throwing(getClass().getName(), "getDecryptedValue()", uee);
      throw new EncryptionException(uee);
    } catch (IllegalStateException ise) {
      s_logger.throwing(getClass().getName(), "getDecryptedValue()", ise);
      throw new EncryptionException(ise);
    } catch (IllegalBlockSizeException ibe) {
      s_logger.throwing(getClass().getName(), "getDecryptedValue()", ibe);
      throw new EncryptionException(ibe);
    } catch (BadPaddingException bpe) {
      s_logger.throwing(getClass().getName(), "getDecryptedValue()", bpe);
      throw new EncryptionException(bpe);
    } 
  }

  /** 
   * <p>Usage:  It is thrown by the methods, 
   *  getDecryptedValue(byte[] encvalue) and getEncryptedValue(String nonencvalue), 
   *  when an encryption (or decryption) error has occurred 
   */
  public static class EncryptionException extends CryptoException {
    public EncryptionException(Throwable e){
      super(e);
    }

  }

    


}
