package oracle.oc4j.security;

import java.io.Serializable;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * <b>KeyExchange</b> is class that simplify key exchange between two parties,
 * one is local and other is remote.
 *
 * @see #getLocalPublicKey
 * @see #setRemotePublicKey
 * @see #getSecretKey
 */
class KeyExchange implements Serializable {

  /**
   * One shared DH1024 instance backs every exchange created without an explicit spec.
   */
  private static KeyExchangeParameterSpec s_defaultParameterSpec =
    KeyExchangeParameterSpec.DH1024.getInstance();
  private KeyExchangeParameterSpec m_parameterSpec;
  private PublicKey m_remotePublicKey;
  private String m_encryptionAlg;
  private KeyPair m_localKeyPair;
  private SecretKey m_secretKey;
  private KeyAgreement m_keyAgreement;

 /**
  * Creates an instance of <b>KeyExchange</b> with the default {@link KeyExchangeParameterSpec}
  * and the given encryption algorithm.
  *
  * @param encryptionAlgorithm the encryption algorithm
  */
  private KeyExchange(String encryptionAlgorithm) {
    this.m_encryptionAlg = encryptionAlgorithm;
    this.m_parameterSpec = getDefaultParameterSpec();
  }


 /**
  * Creates an instance of <b>KeyExchange</b> with the given{@link KeyExchangeParameterSpec}
  * and the given encryption algorithm.
  *
  * @param encryptionAlgorithm the encryption algorithm
  * @param parameterSpec       the parameter spec, or null for the default one
  */
  private KeyExchange(String encryptionAlgorithm, KeyExchangeParameterSpec parameterSpec) {
    this.m_encryptionAlg = encryptionAlgorithm;
    // A null spec selects the shared default, so m_parameterSpec is never null after construction.
    this.m_parameterSpec = (null == parameterSpec ? getDefaultParameterSpec() : parameterSpec);

  }


  /**
   * Gets the default key exchange parameter spec
   */
  private KeyExchangeParameterSpec getDefaultParameterSpec() {
    return s_defaultParameterSpec;
  }

  /**
   * Returns the parameter spec
   */
  private KeyExchangeParameterSpec getParameterSpec() {
    return this.m_parameterSpec;
  }

  /**
   * <b>create</b> method is recommended for creating a <b>KeyExchange</b> object.
   *
   * @param encryptionAlgorithm the encryption algorithm
   *
   * @see KeyExchange#KeyExchange
   * @see KeyExchange#create(String encryptionAlgorithm, KeyExchangeParameterSpec parameterSpec)
   */
  public static KeyExchange create(String encryptionAlgorithm){
    return new KeyExchange(encryptionAlgorithm);
  }



  /**
   * <b>create</b> method is recommended for creating a <b>KeyExchange</b> object.
   *
   * @param encryptionAlgorithm the encryption algorithm
   *
   * @see KeyExchange#KeyExchange(String encryptionAlgorithm, KeyExchangeParameterSpec parameterSpec)
   */
  public static KeyExchange create(String encryptionAlgorithm,
                                   KeyExchangeParameterSpec parameterSpec){
    return new KeyExchange(encryptionAlgorithm, parameterSpec);
  }


  /**
   * Returns the encryption algorithm that is used later for key exchange.
   *
   * @return the encryption algorithm
   */
  public String getEncryptionAlgorithm(){
    return this.m_encryptionAlg;
  }

  /**
   * Returns the key exchange algorithm.
   *
   * @return the key exchange algorithm
   */
  public String getKeyExchangeAlgorithm(){
      return  getParameterSpec().getExchangeAlgorithm();
  }

  /**
   * Returns the length of the Diffie-Hellman encryption keys in bits
   *
   * @return the length in bits
   */
  public int getKeyExchangeBitLength(){
    // The key length in bits is taken from the spec's L value.
    return  getParameterSpec().getL();
  }

  /**
   * Returns the local public key that be used by the remote side,  to
   * negotiate the secret key of the instance.
   *
   * @return the local public key
   * @throws CryptoException
   */
  public PublicKey getLocalPublicKey()
                          throws CryptoException {
    return this.getLocalKeyPair().getPublic();
  }

  /**
   * Sets the remote public key, used for negotiating the secret key of the
   * instance.
   *
   * @param encodedkey   the remote public key
   * @throws CryptoException
   */
  public void setRemotePublicKey(byte[] encodedkey)
                          throws CryptoException {
    // The bytes are parsed as an X.509 encoded key with the exchange algorithm's KeyFactory.
    // Malformed input raises KeyExchangeException, and the previous remote key is left in place.
    this.m_remotePublicKey = toPublicKey(encodedkey);
  }

  /**
   * Gets the instance's secret key
   *
   * @return the secret key
   * @throws CryptoException
   */
  public SecretKey getSecretKey()
                          throws CryptoException {
    // The remote key has to be set first, because the key agreement needs it for its final phase.
    if (null == getRemotePublicKey()) {
      throw new KeyExchangeException("not ready to negiotiate the secret key");
    }
    try {
      if (null == this.m_secretKey) {
        // The secret is generated once and cached; every later call returns the same key.
        byte[] secret = getKeyAgreement().generateSecret();
        // The key is built from the leading bytes of the shared secret. For example, "DES" uses
        // bytes 0 to 7, and any other name such as "DESede" uses bytes 0 to 23. If the secret is
        // shorter than that, SecretKeySpec throws IllegalArgumentException.
        this.m_secretKey = new SecretKeySpec(secret, 0,
            "DES".equals(getEncryptionAlgorithm()) ? 8 : 24, getEncryptionAlgorithm());
      }
      return this.m_secretKey;
    } catch (IllegalStateException ise) {

      throw new KeyExchangeException(ise);
    }
  }

  /**
   * Gets the remote public key. 
   *
   * @return the remote public key or null if it has not set yet
   * @throws CryptoException
   */
  PublicKey getRemotePublicKey()
                          throws CryptoException {
    return this.m_remotePublicKey;
  }

  /**
   * Gets the local private key
   *
   * @return the local private key
   * @throws CryptoException
   */
  PrivateKey getLocalPrivateKey()
                            throws CryptoException  {
    return this.getLocalKeyPair().getPrivate();
  }

  /**
   * Gets the local key pair(both private and public keys)
   */
  private KeyPair getLocalKeyPair()
                          throws CryptoException {
    if (null == this.m_localKeyPair) {
      // Generated once per instance, so repeated calls hand out the same public key that the
      // remote end was given.
      this.m_localKeyPair = createKeyPairGenerator().generateKeyPair();
    }
    return this.m_localKeyPair;
  }

  /**
   * Creates a {@link KeyPairGenerator}
   */
  private KeyPairGenerator createKeyPairGenerator()
                          throws CryptoException {
    try {
      KeyExchangeParameterSpec ps = getParameterSpec();
      KeyPairGenerator keyGen =
        KeyPairGenerator.getInstance(getKeyExchangeAlgorithm());
      // The spec's value() supplies the algorithm parameters; a value the generator rejects
      // becomes KeyExchangeException.
      keyGen.initialize(ps.value());
      return keyGen;
    } catch (NoSuchAlgorithmException nsae) {

      throw new KeyExchangeException(nsae);
    } catch (InvalidAlgorithmParameterException iape) {

      throw new KeyExchangeException(iape);
    }
  }

  /**
   * tranforms a encoded key into {@link PublicKey}
   */
  private PublicKey toPublicKey(byte[] encoded)
                          throws CryptoException  {
    try {
      X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(encoded);

      KeyFactory keyFact =
        KeyFactory.getInstance(getKeyExchangeAlgorithm());
      return keyFact.generatePublic(x509KeySpec);
    } catch (NoSuchAlgorithmException nsae) {

      throw new KeyExchangeException(nsae);
    } catch (InvalidKeySpecException ike) {

      throw new KeyExchangeException(ike);
    }
  }

  /**
   * Use the local private key to generate a secret key
   * useful to encrypt/decrypt a message or to compute a mac.
   */
  private KeyAgreement getKeyAgreement()
                          throws CryptoException {
    if (null == this.m_keyAgreement) {
      this.m_keyAgreement = createKeyAgreement();
    }
    return this.m_keyAgreement;
  }

  /**
   * Creates a {@link KeyAgreement}
   */
  private KeyAgreement createKeyAgreement()
                          throws CryptoException {
    try {
      KeyAgreement keyAgreement =
        KeyAgreement.getInstance(getKeyExchangeAlgorithm());
      // The order is required by KeyAgreement: init with the local private key first, then doPhase
      // with the remote public key.
      keyAgreement.init(getLocalPrivateKey());
      // Marked as the last phase, because only two parties take part in this exchange.
      keyAgreement.doPhase(getRemotePublicKey(), true);
      return keyAgreement;
    } catch (NoSuchAlgorithmException nsae) {

      throw new KeyExchangeException(nsae);
    } catch (InvalidKeyException ike) {

      throw new KeyExchangeException(ike);
    } catch (IllegalStateException ise) {
      throw new KeyExchangeException(ise);
    }
  }

  /** KeyExchangeException is Exception thrown when generating a negotiated secret key
    */
  public static class KeyExchangeException extends CryptoException {
    public KeyExchangeException(String s){
      super(s);
    }

    public KeyExchangeException(Exception cause){
      super(cause);
    }

  }

}
