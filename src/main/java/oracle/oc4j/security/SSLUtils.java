package oracle.oc4j.security;

import com.dorbevel.util.OC4JRuntimeProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.j2ee.util.TraceLogger;

public class SSLUtils implements SSLUtilValues
{
    protected static Logger s_logger = TraceLogger.getLogger(SSLUtils.class);

    public static final String DEFAULT_SECURE_PROPERTIES_FILE_LOCATION = "ejb_sec.properties";
    public static final String DEFAULT_PROP_PREFIX_TAG = "oc4j";  // The prefix in all the "oc4j.*" names can be replaced by passing another non-null prefix, for a name like "mybank.*".
    public static final String KEYSTORE_LOC_PROP = "keyStoreLoc";
    public static final String KEYSTORE_PASS_PROP = "keyStorePass";
    public static final String TRUSTSTORE_LOC_PROP = "trustStoreLoc";
    public static final String TRUSTSTORE_PASS_PROP = "trustStorePass";
    public static final String NEEDS_CLIENT_AUTH_PROP = "enable.clientauth";
    public static final String SSL_PROVIDER_PROP = "ssl.provider";
    public static final String SOCKET_FACTORY_PROP = "ssl.socket.factory";
    public static final String STORE_TYPE_PROP = "ssl.storeType";

    public static final String[] ALL_PROPS =
    {
        KEYSTORE_LOC_PROP,
        KEYSTORE_PASS_PROP,
        TRUSTSTORE_LOC_PROP,
        TRUSTSTORE_PASS_PROP,
        NEEDS_CLIENT_AUTH_PROP,
        SSL_PROVIDER_PROP,
        SOCKET_FACTORY_PROP,
        STORE_TYPE_PROP
    };

    /**
     * The cached file location.  This is only to avoid repeatedly checking for existence of the file and its presence in 2
     * places.
     */
    private static String m_cachedEjbSecFileLocation = null;

    /**
     * Resets the cached properties file location.
     */
    public static void reset()
    {
        // The next getDefaultPropertiesFileLocation call searches the file system again. Use this
        // after the file appears, moves or the J2EE home changes.
        m_cachedEjbSecFileLocation = null;
    }

    /**
     * See getDefaultValues(final boolean considerEjbSecProperties );
     */
    public static Values getDefaultValues() throws IOException
    {
        return getDefaultValues(true);
    }

    /**
     * Returns values, based on the nested getDefaultPropertiesFileLocation behavior.
     * @param considerEjbSecProperties if false the default properties file is not read and
     *        only the overrides are used.
     */
    public static Values getDefaultValues(final boolean considerEjbSecProperties ) throws IOException
    {
        // A null file location makes getValues start from empty properties, so only the override
        // provider supplies values.
        return getValues(null, (considerEjbSecProperties) ?  getDefaultPropertiesFileLocation() : null, DEFAULT_PROP_PREFIX_TAG, null, getOverrides());
    }

    /**
     * Returns values, based on the nested getDefaultPropertiesFileLocation behavior.
     */
    public static Values getDefaultValues(String propCategory) throws IOException
    {
        return getValues(null, getDefaultPropertiesFileLocation(), DEFAULT_PROP_PREFIX_TAG, propCategory, getOverrides());
    }

    /**
     * Returns the default properties file location for a OC4J configuration.
     * If the J2EE Home property is non-null, looks in its config directory for
     * DEFAULT_SECURE_PROPERTIES_FILE_LOCATION.  If J2EE Home property is not defined, looks
     * in the current directory first and then in its config subdirectory.
     * A found location is cached; if nothing is found, the first candidate location is returned.
     *
     * Note:  You may also want to check Values.isSpecified if you want to find out decide if
     * any SSL stores are specified before you check whether they exist on a file system.
     */
    public static String getDefaultPropertiesFileLocation()
    {
        // Fast path without the lock. Only a location that was found is ever cached, so a missing
        // file is searched for again on each call.
        if (null != m_cachedEjbSecFileLocation)
        {
            return m_cachedEjbSecFileLocation;
        }

        String defaultLoc = null; // Default to "no results found".
        // s_logger is the lock shared by all callers of this class.
        synchronized (s_logger)
        {
            // Checked again under the lock so that a thread that waited here returns the location
            // another thread just found, instead of searching the disk again.
            if (null != m_cachedEjbSecFileLocation)
            {
                return m_cachedEjbSecFileLocation;
            }
            StringBuffer buff; // Used in various scopes.
            if (null == OC4JRuntimeProperties.getJ2eeHomeDir())
            {
                // Get it from the current directory.
                buff = new StringBuffer(80).append('.').append(File.separator);
                buff.append(DEFAULT_SECURE_PROPERTIES_FILE_LOCATION);
                defaultLoc = buff.toString();
                // If ./ejb_sec.properties exists, buff still names it and the check below caches
                // it. Otherwise buff moves to ./config/ejb_sec.properties, while defaultLoc keeps
                // the first candidate as the fallback result.
                final File ejbSecFile = new File(defaultLoc);
                if (!ejbSecFile.exists())
                {
                    buff.setLength(0);
                    buff = new StringBuffer(80).append('.').append(File.separator).append("config").append(File.separator); // Get it from the config subdirectory
                    buff.append(DEFAULT_SECURE_PROPERTIES_FILE_LOCATION);
                }
            }
            else
            {
                buff = getJ2eeConfigDir();
                buff.append(DEFAULT_SECURE_PROPERTIES_FILE_LOCATION);
                defaultLoc = buff.toString(); // We also want to point to this other logical (if nonexistent) place if neither is found.
            }
            final File ejbSecFile = new File(buff.toString());
            if (ejbSecFile.exists())
            {
                // The cached and returned value is absolute, but a not-found result stays as the
                // relative or J2EE-home-based candidate.
                m_cachedEjbSecFileLocation = ejbSecFile.getAbsolutePath();
                return m_cachedEjbSecFileLocation;
            }
            return defaultLoc;
        }
    }

    static StringBuffer getJ2eeConfigDir()
    {
        final StringBuffer buff = new StringBuffer(80);
        if (null == OC4JRuntimeProperties.getJ2eeHomeDir())
        {
            buff.append('.');
        }
        else
        {
            buff.append(OC4JRuntimeProperties.getJ2eeHomeDir());
        }
        // The result always ends with a separator, so callers append the file name directly;
        // "./config/" when no J2EE home is set.
        buff.append(File.separator).append("config").append(File.separator);
        return buff;
    }

    /**
     * Gets the default implementation of the container-specific overrides for ssl. If
     * values are specified in this override object, they will take precedence over corresponding
     * values specified via oc4j.* and category-specific properties, like oc4j.&lt;category&gt;.*, in
     * the property that is located via DEFAULT_SECURE_PROPERTIES_FILE_LOCATION.
     */
    public static SSLUtilValues getOverrides()
    {
        // A new instance on every call.
        return new SSLUtilsForJSSE();
    }
    
    /**
     * Nests getValues( Values values, Hashtable props, String propPrefix, String propCategory, SSLUtilValues overrideValueProvider ).
     * propCategory may be null.
     */
    public static Values getValues( Values values, String  fileLocation, String propPrefix, String propCategory, SSLUtilValues overrideValueProvider ) throws IOException
    {
        // Never null, even when the file is absent or not named, so the Hashtable overload below
        // cannot recurse back into reading the default file.
        final Properties fileProps = new Properties();
        if( null != fileLocation )
        {
           final File file = new File(fileLocation);
           if (file.exists())
           {
               final FileInputStream fis = new FileInputStream(file);
               // The stream is closed even if load fails; the IOException still reaches the
               // caller.
               try
               {
                   fileProps.load(fis);
               }
               finally
               {
                   fis.close();
               }
           }
        }
        return getValues( values, fileProps, propPrefix, propCategory, overrideValueProvider );
    }

    /**
     * Fills values from the override provider and the given properties.
     * For each hierarchical property, a value already in values is kept; otherwise the override
     * value is used, then the unprefixed property, then the prefixed one.  Category-specific
     * names (prefix.category.name) are considered before the plain prefixed names (prefix.name).
     * So, if the prefix is "oracle" then "keyStoreLoc" would be checked first for a value,
     * then "oracle.keyStoreLoc".
     *
     * Note:  props is NOT modified by this method.  If props is null, the default properties
     * file is read instead.  If a null propPrefix is specified, DEFAULT_PROP_PREFIX_TAG is used.
     *
     * @param values is a Values which will be updated with values found in props and overrideValueProvider.
     *               If null, a Values object will be created.
     * @param props the properties to consider.
     * @param overrideValueProvider values that take ultimate precedence over values in props.  This is usually
     *        used to programmatically line up a specific security provider, the JSSE one, to the
     *        values specified in the props.
     * @return The existing values object or the created one is returned, updated with the passed in overrideValueProvider.
     */
    public static Values getValues( Values values, Hashtable props, String propPrefix, String propCategory, SSLUtilValues overrideValueProvider ) throws IOException
    {
        if (null == props)
        {
            // Reading the default file ends in a call back here with non-null properties, so this
            // recursion runs at most once.
            return getValues(values, getDefaultPropertiesFileLocation(), propPrefix, propCategory, overrideValueProvider);
        }
        if (null == values)
        {
            values = new Values();
        }

        if (null == propPrefix)
        {
            propPrefix = DEFAULT_PROP_PREFIX_TAG;
        }

        // With prefix "oc4j" and category "ejb", keyStoreLoc is tried as keyStoreLoc, then
        // oc4j.ejb.keyStoreLoc, then oc4j.keyStoreLoc. Whatever the category pass stores is kept
        // by the plain pass.
        final StringBuffer propNameBase = new StringBuffer(40);
        // propPrefix is never null here, so only the category decides whether the category pass
        // runs.
        if (null != propPrefix && null != propCategory)
        {
            propNameBase.append(propPrefix).append('.').append(propCategory).append('.');
            putValues(values, props, propNameBase, overrideValueProvider );
        }
        // Cleared so the plain prefix does not build on the category name.
        propNameBase.setLength(0);
        if (null != propPrefix)
        {
            propNameBase.append(propPrefix).append('.');
        }
        putValues(values, props, propNameBase, overrideValueProvider );
        // Runs after both hierarchical passes and looks only at unprefixed names.
        putNonHierarchialValues(values, props, overrideValueProvider );

        return values;
    }

    /**
     * Unlike put, these three keys ignore any value already in values. An unprefixed property
     * beats the override here, and if neither exists the key is removed.
     */
    private static void putNonHierarchialValues( Values values, Hashtable props, SSLUtilValues overrideValueProvider )
    {
        String propValue = getProperty(props, SSL_PROVIDER_PROP, null == overrideValueProvider ? null : overrideValueProvider.getProvider());
        if (null == propValue)
        {
            values.remove(SSL_PROVIDER_PROP);
        }
        else
        {
            values.put(SSL_PROVIDER_PROP, propValue);
        }
        propValue = getProperty(props, SOCKET_FACTORY_PROP, null == overrideValueProvider ? null : overrideValueProvider.getSocketFactory());
        if (null == propValue)
        {
            values.remove(SOCKET_FACTORY_PROP);
        }
        else
        {
            values.put(SOCKET_FACTORY_PROP, propValue);
        }
        propValue = getProperty(props, STORE_TYPE_PROP, null == overrideValueProvider ? null : overrideValueProvider.getStoreType());
        if (null == propValue)
        {
            values.remove(STORE_TYPE_PROP);
        }
        else
        {
            values.put(STORE_TYPE_PROP, propValue);
        }
    }


    private static String getProperty(Hashtable props, String key, String defaultValue)
    {
        // Values in props must be Strings; any other type fails this cast.
        final String propValue = (String) props.get(key);
        if (null == propValue)
        {
            return defaultValue;
        }
        else
        {
            return propValue;
        }
    }

    private static void putValues( Values values, Hashtable props, StringBuffer propNameBase, SSLUtilValues overrideValueProvider )
    {
        put(values, props, propNameBase, KEYSTORE_LOC_PROP, null==overrideValueProvider ? null : overrideValueProvider.getKeyStoreLocation() );
        put(values, props, propNameBase, KEYSTORE_PASS_PROP, null==overrideValueProvider ? null : overrideValueProvider.getKeyStorePassword());
        put(values, props, propNameBase, TRUSTSTORE_LOC_PROP,  null==overrideValueProvider ? null : overrideValueProvider.getTrustStoreLocation());
        put(values, props, propNameBase, TRUSTSTORE_PASS_PROP, null==overrideValueProvider ? null : overrideValueProvider.getTrustStorePassword());
        put(values, props, propNameBase, NEEDS_CLIENT_AUTH_PROP, null==overrideValueProvider ? null : overrideValueProvider.getNeedsClientAuth());
    }

    /**
     * Precedence: a value already in values, then the override, then the bare name, then the
     * prefixed name. This puts an override above every property, but not above a value the caller
     * passed in.
     */
    private static void put(Values values, Hashtable props, StringBuffer propNameBase, String propName, String overrideValue)
    {
        if (values.containsKey(propName))
        {
            return;
        }
        if (null != overrideValue)
        {
            values.put(propName, overrideValue);
            return;
        }
        String propValue = getProperty(props, propName, null);
        if (null != propValue)
        {
            values.put(propName, propValue);
            return;
        }
        // The name is appended only for this lookup and the length restored, so putValues can
        // reuse the same base for all five names.
        final int baseLen = propNameBase.length();
        propNameBase.append(propName);
        propValue = getProperty(props, propNameBase.toString(), null);
        propNameBase.setLength(baseLen);
        if (null != propValue)
        {
            values.put(propName, propValue);
            return;
        }
    }

    public static Logger getLogger()
    {
        return s_logger;
    }

    //-------------------------------------------------------------------------
    //--------  SSLUtilValues defaults  -----------
    //-------------------------------------------------------------------------

    /**
     * Get the location of the KeyStore to use for this connection.  May return null if not specified.
     */
    public String getKeyStoreLocation()
    {
        return null;
    }

    /**
     * Get the password to use when opening the KeyStore on disk for this connection.
     */
    public String getKeyStorePassword()
    {
        return null;
    }

    /**
     * Get the location of the TrustStore to use for this connection.
     * May return null if not specified.
     */
    public String getTrustStoreLocation()
    {
        return null;
    }

    /**
     * Get the password to use when opening the TrustStore on disk for this connection.
     */
    public String getTrustStorePassword()
    {
        return null;
    }

    /**
     * Client authentication is not required by default.
     */
    public String getNeedsClientAuth()
    {
        // This is non-null, so if an instance of this class serves as the override provider, put
        // stores "false" and any enable.clientauth in the properties is never used.
        return "false";
    }

    /**
     *  Get the JSSE SSL provider used to open SSL connections from the client to the server.
     */
    public String getProvider()
    {
        return null;
    }

    /**
     *  Get the JSSE SSL socket factory used to open SSL connections from the client to the server.
     */
    public String getSocketFactory()
    {
        return null;
    }

    /**
     * The JSSE store type.
     */
    public String getStoreType()
    {
        return null;
    }

    //=======================================================================
    //==========  Values class, a convenience wrapper to some Properties  =============
    //=======================================================================

    public static class Values extends Properties implements SSLUtilValues
    {
        //---------------------------------------------------------------------------
        //----------------- Core Values implementation-----------------------------
        //---------------------------------------------------------------------------
        
        public boolean isSpecified()
        {
            // Only the two store locations and passwords count; client auth, provider, socket
            // factory and store type do not make values specified.
            return ( null != getKeyStoreLocation() ||
                     null != getKeyStorePassword() ||
                     null != getTrustStoreLocation() ||
                     null != getTrustStorePassword() );
        }
        
        public String getKeyStoreLocation()
        {
            return getProperty(KEYSTORE_LOC_PROP);
        }

        public String getKeyStorePassword()
        {
            return getProperty(KEYSTORE_PASS_PROP);
        }

        public String getTrustStoreLocation()
        {
            return getProperty(TRUSTSTORE_LOC_PROP);
        }

        public String getTrustStorePassword()
        {
            return getProperty(TRUSTSTORE_PASS_PROP);
        }

        public String getNeedsClientAuth()
        {
            return getProperty(NEEDS_CLIENT_AUTH_PROP);
        }

        public String getProvider()
        {
            return getProperty(SSL_PROVIDER_PROP);
        }

        public String getSocketFactory()
        {
            return getProperty(SOCKET_FACTORY_PROP);
        }
        
        public String getStoreType()
        {
            return getProperty(STORE_TYPE_PROP);
        }

        public Values()
        {
            super();
        }

        /**
         * Creates a new Values instance copying another SSLUtilValues.
         */
        public Values(SSLUtilValues another)
        {
            super();
            if (null != another)
            {
                putProperty(KEYSTORE_LOC_PROP, another.getKeyStoreLocation());
                putProperty(KEYSTORE_PASS_PROP, another.getKeyStorePassword());
                putProperty(TRUSTSTORE_LOC_PROP, another.getTrustStoreLocation());
                putProperty(TRUSTSTORE_PASS_PROP, another.getTrustStorePassword());
                putProperty(NEEDS_CLIENT_AUTH_PROP, another.getNeedsClientAuth());
                putProperty(SSL_PROVIDER_PROP, another.getProvider());
                putProperty(SOCKET_FACTORY_PROP, another.getSocketFactory());
                putProperty(STORE_TYPE_PROP, another.getStoreType());
            }
        }

        /**
         * Properties rejects null values, so a null from another SSLUtilValues is stored as an
         * absent key rather than put.
         */
        void putProperty(String name, String value)
        {
            if (null == value)
            {
                remove(name);
            }
            else
            {
                setProperty(name, value);
            }
        }

    }
}
