/*
 * Builds the JSSE key and trust manager factories used for client IIOP over SSL and hands them to
 * OrbManager. Settings come from SSLUtils.getValues, which receives a properties file chosen by
 * getPropertiesFileLocation and a default-values object. That object answers each store setting
 * from the SSLUtils overrides first and from IIOPProperties otherwise. Each configured store is
 * read from disk as a JKS keystore before its factory is built.
 */
package oracle.oc4j.corba.security;

import com.dorbevel.util.IIOPProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

import oracle.oc4j.corba.orb.OrbManager;
import oracle.oc4j.security.SSLUtils;

public final class IIOPSSLUtils {
    
    private static final String CATEGORY_NAME_IIOP   = "iiop";
    

/**
 * Supplies the fallback store locations and passwords for the iiop category. Each getter returns
 * the SSLUtils override when it is non-null, and the matching IIOPProperties value otherwise.
 */
static final class DefaultOc4jIIOPSSLUtilValues extends SSLUtils {
    
    
    /*
     * default to com.dorbevel.util.IIOPProperties
     */
    
    public String
        getKeyStoreLocation()
        {
            if(null != SSLUtils.getOverrides().getKeyStoreLocation())
                return SSLUtils.getOverrides().getKeyStoreLocation();
        
            return IIOPProperties.getOc4jIIOPKeyStoreLoc();
       }

    public String
        getKeyStorePassword()
        {
            if(null != SSLUtils.getOverrides().getKeyStorePassword())
                return SSLUtils.getOverrides().getKeyStorePassword();
        
            return IIOPProperties.getOc4jIIOPKeyStorePass();
        }

    public String
        getTrustStoreLocation()
        {
            if(null != SSLUtils.getOverrides().getTrustStoreLocation())
                return SSLUtils.getOverrides().getTrustStoreLocation();
        
            return IIOPProperties.getOc4jIIOPTrustStoreLoc();
        }

    public String
        getTrustStorePassword()
        {
            if(null != SSLUtils.getOverrides().getTrustStorePassword())
                return SSLUtils.getOverrides().getTrustStorePassword();
        
            return IIOPProperties.getOc4jIIOPTrustStorePass();  
        }
            
}


   /*
    * Reads the key and trust store settings through SSLUtils.getValues, loads
    * the stores and passes the resulting factories to OrbManager.setSSLFactories.
    */
    
    public static void initKeyStore() throws Exception {
        SSLUtils.Values values = null;
        
        try {
            values =SSLUtils.getValues(
                null,
                getPropertiesFileLocation(),
                "oc4j",
                CATEGORY_NAME_IIOP,
                new DefaultOc4jIIOPSSLUtilValues());
        }catch(IOException e) {
            // Failures reading the settings are printed only in debug mode and are then rethrown
            // unchanged to the caller.
            if(IIOPProperties.getSSLUtilsDebug())
                e.printStackTrace();
            
            throw e;
        }
  
       // A missing location comes back as null, which skips that store below.
       String keyfile = values.getProperty("keyStoreLoc");
       String trustfile = values.getProperty("trustStoreLoc");
       String keypass = values.getProperty("keyStorePass");
       String trustpass = values.getProperty("trustStorePass");
       
       if(IIOPProperties.getSSLUtilsDebug()) {
            System.out.println(" Loading keyfile = " +keyfile);
            System.out.println(" Loading trustfile = " +trustfile);
       }
          
       TrustManagerFactory tmf = null; 
       KeyManagerFactory kmf = null;

       // With no key store, kmf stays null and null is passed on to OrbManager; the same holds for
       // the trust store and tmf.
       if (keyfile != null)  {
          // When a location is set, its password must be non-null, because loadKS calls
          // toCharArray on it.
          KeyStore ks = loadKS("JKS", keyfile,
                keypass);
          kmf = loadKeyStore(ks, keypass);
       }
       
       if (trustfile != null) {
          KeyStore ts = loadKS("JKS", trustfile,
                trustpass);          
          tmf = loadTrustStore(ts);
       }
       OrbManager.setSSLFactories(kmf, tmf);
       
    }
    
    
    static String
        getPropertiesFileLocation()
        {
            // use security properties first
            String spf = IIOPProperties.getEjbSecPropertiesLocation();
            // A configured path is kept only if the file exists and is readable; otherwise it is
            // dropped in favor of the SSLUtils default.
            if(null != spf)
                {
                    // make sure the file exists and can be read
                    File file = new File(spf);
            
                    if(!file.exists() || !file.canRead())
                        spf = null;
                }
            if(null == spf)
                // fall back to the default properties file
                spf = SSLUtils.getDefaultPropertiesFileLocation();
     
            return spf;
        }
	

   public static KeyManagerFactory
        loadKeyStore(KeyStore ks,  String keyPass)    throws Exception
    {
        // Uses the SunX509 algorithm; keyPass recovers the private keys and must match the
        // password of the key entries.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init( ks, keyPass.toCharArray());

        return kmf;
    }

    public static TrustManagerFactory
        loadTrustStore(KeyStore ks) throws Exception
    {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
        // Initializing with the keystore makes its certificates the trust anchors for validating
        // peers.
        tmf.init(ks); 

        return tmf;
    }
   
   private static KeyStore loadKS(String keystoreType, String keystoreFile, String keyPass) throws Exception {
        // Load the keystore
        KeyStore ks = KeyStore.getInstance(keystoreType);
        FileInputStream istream = new FileInputStream(keystoreFile);
        if(IIOPProperties.getSSLUtilsDebug()) {
            System.out.println("Loading key store file:" + keystoreFile);
        }
        
        char[] passphrase = keyPass.toCharArray();
        // The passphrase is used to check the store's integrity, so a wrong one makes load throw.
        ks.load(istream, passphrase);        
        istream.close();
        return ks;
   }
}
