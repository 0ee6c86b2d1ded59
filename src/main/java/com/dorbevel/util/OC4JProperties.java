/*
 * Pairs each system property name with a default and reads it from System properties at every
 * call, nothing cached, so a property set after startup takes effect at the next read. Only the
 * three IIOP ports have defaults; every other constant gives null when its property is unset. The
 * typed getters convert that string: getBooleanValue is true only for "true" in any case, and
 * getIntValue gives 0 when the value is null.
 */
package com.dorbevel.util;

/**
 * A named system property (the names described in OC4JPropertiesResource), read at each call.
 */
public class OC4JProperties {
    /**
     * Names are case-sensitive as System.getProperty uses them, so "DBEntityDebug" and
     * "dbentitydebug" are different properties.
     */
    public static final OC4JProperties ASSOCIATEUSINGTHIRDTABLE = new OC4JProperties("associateUsingThirdTable", null);
    public static final OC4JProperties CACHEMANAGER_CLEARING_MIN = new OC4JProperties("cacheManager.clearing.min", null);
    public static final OC4JProperties CACHEMANAGER_DEBUG = new OC4JProperties("cacheManager.debug", null);
    public static final OC4JProperties CACHEMANAGER_DEBUG_LEVEL = new OC4JProperties("cacheManager.debug.level", null);
    public static final OC4JProperties COM_ORACLE_CLIENT_KEYSTORE = new OC4JProperties("com.oracle.client.keyStore", null);
    public static final OC4JProperties CONNECTION_FACTORY_DEBUG = new OC4JProperties("connection.factory.debug", null);
    public static final OC4JProperties DBENTITYDEBUG = new OC4JProperties("DBEntityDebug", null);
    public static final OC4JProperties DBENTITYHOMEDEBUG = new OC4JProperties("DBEntityHomeDebug", null);
    public static final OC4JProperties DBENTITYOBJECTDEBUG = new OC4JProperties("DBEntityObjectDebug", null);
    public static final OC4JProperties DEBUGIIOPWRAPPERCODE = new OC4JProperties("DebugIIOPWrapperCode", null);
    public static final OC4JProperties DEFAULTBATCHSIZE = new OC4JProperties("defaultBatchSize", null);
    public static final OC4JProperties DEFINECOLUMNTYPE = new OC4JProperties("DefineColumnType", null);
    public static final OC4JProperties DISABLE_EJBQL = new OC4JProperties("disable.ejbql", null);
    public static final OC4JProperties EJB3 = new OC4JProperties("ejb3", null);
    public static final OC4JProperties EJBDEPLOY_BATCH = new OC4JProperties("ejbdeploy.batch", null);
    public static final OC4JProperties EJBDEPLOY_SINGLETHREAD = new OC4JProperties("ejbdeploy.singlethread", null);
    public static final OC4JProperties EJBQL_DEBUG_PMDEPLOYERIMPL = new OC4JProperties("ejbql.debug.PMDeployerImpl", null);
    public static final OC4JProperties EJBQL_DEBUG_PMDEPLOYERIMPLGETNAMES = new OC4JProperties("ejbql.debug.PMDeployerImplGetNames", null);
    public static final OC4JProperties EJBQL_DEBUG_PERSISTENCEDESCRIPTOR = new OC4JProperties("ejbql.debug.PersistenceDescriptor", null);
    public static final OC4JProperties EJBQL_DEBUG_SQLGENERATOR = new OC4JProperties("ejbql.debug.SQLGenerator", null);
    public static final OC4JProperties EJBQL_DEBUG_SQLGENERATOR_INOUT = new OC4JProperties("ejbql.debug.SQLGenerator.inout", null);
    public static final OC4JProperties EJBQL_TRACE = new OC4JProperties("ejbql.trace", null);
    public static final OC4JProperties EJBTASK_INTERVAL = new OC4JProperties("ejbtask.interval", null);
    public static final OC4JProperties EJB_CLUSTER_DEBUG = new OC4JProperties("ejb.cluster.debug", null);
    public static final OC4JProperties EJB_DEBUG_STATE = new OC4JProperties("ejb.debug.state", null);
    public static final OC4JProperties EJB_DEBUG_VERBOSE = new OC4JProperties("ejb.debug.verbose", null);
    public static final OC4JProperties EJB_SEC_PROPERTIES_LOCATION = new OC4JProperties("ejb_sec_properties_location", null);
    public static final OC4JProperties EJB_SFSB_INIT_ID = new OC4JProperties("ejb.sfsb.init.id", null);
    public static final OC4JProperties GENERATEIIOP = new OC4JProperties("GenerateIIOP", null);
    public static final OC4JProperties IIOP_DEBUG = new OC4JProperties("iiop.debug", null);
    public static final OC4JProperties IIOP_RUNTIME_DEBUG = new OC4JProperties("iiop.runtime.debug", null);
    public static final OC4JProperties IIOP_VERBOSE = new OC4JProperties("iiop.verbose", null);
    public static final OC4JProperties INTEROP_HANDLES = new OC4JProperties("INTEROP_HANDLES", null);
    public static final OC4JProperties KEEPIIOPCODE = new OC4JProperties("KeepIIOPCode", null);
    public static final OC4JProperties LOOKUPONDEMAND = new OC4JProperties("lookupOnDemand", null);
    public static final OC4JProperties OC4J_EJB_PM_NAME = new OC4JProperties("oc4j.ejb.pm.name", null);
    public static final OC4JProperties OC4J_IIOP_ENABLE_CLIENTAUTH = new OC4JProperties("oc4j.iiop.enable.clientauth", null);
    public static final OC4JProperties OC4J_IIOP_KEYSTORELOC = new OC4JProperties("oc4j.iiop.keyStoreLoc", null);
    public static final OC4JProperties OC4J_IIOP_KEYSTOREPASS = new OC4JProperties("oc4j.iiop.keyStorePass", null);
    public static final OC4JProperties OC4J_IIOP_TRUSTSTORELOC = new OC4JProperties("oc4j.iiop.trustStoreLoc", null);
    public static final OC4JProperties OC4J_IIOP_TRUSTSTOREPASS = new OC4JProperties("oc4j.iiop.trustStorePass", null);
    public static final OC4JProperties ORACLE_ARRAYLIST_DEEPCOPY = new OC4JProperties("oracle.arraylist.deepCopy", null);
    public static final OC4JProperties ORACLE_VECTOR_DEEPCOPY = new OC4JProperties("oracle.vector.deepCopy", null);
    /**
     * Unless set, "port.iiop" reads as 5555 and getIntValue returns 5555. The two constants below
     * likewise default to 5556 and 5557.
     */
    public static final OC4JProperties PORT_IIOP = new OC4JProperties("port.iiop", "5555");
    public static final OC4JProperties PORT_IIOP1 = new OC4JProperties("port.iiop1", "5556");
    public static final OC4JProperties PORT_IIOP2 = new OC4JProperties("port.iiop2", "5557");
    public static final OC4JProperties SECURITYSERVICEIMPL_DEBUG = new OC4JProperties("SecurityServiceImpl.debug", null);
    public static final OC4JProperties SECURITY_REALM = new OC4JProperties("security.realm", null);
    public static final OC4JProperties SMS_DEBUG = new OC4JProperties("SMS.debug", null);
    public static final OC4JProperties SSLUTILS_DEBUG = new OC4JProperties("SSLUtils.debug", null);
    public static final OC4JProperties USE_JAAS = new OC4JProperties("USE_JAAS", null);

    /**
     * The system property key that every getter reads.
     */
    private final String m_name;
    /**
     * Returned when the property is unset; null for all but the IIOP ports.
     */
    private final String m_defaultValue;

    /**
     * Private, so the constants declared above are the only instances.
     */
    private OC4JProperties(String name, String defaultValue) {
        m_name = name;
        m_defaultValue = defaultValue;
    }

    public String getName() {
        return m_name;
    }

    public String getStringValue() {
        // Returns the property's current value, or the default when it is unset.
        return System.getProperty(m_name, m_defaultValue);
    }

    public boolean getBooleanValue() {
        // "TRUE" gives true, while "yes", "1" or an unset property with no default gives false.
        return Boolean.valueOf(getStringValue()).booleanValue();
    }

    public int getIntValue() {
        String value = getStringValue();
        // Surrounding spaces are trimmed, so " 42 " gives 42. A non-numeric value such as "abc"
        // throws NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value.trim());
    }
}
