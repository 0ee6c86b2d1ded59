/*
 * Static accessors for IIOP listener ports, IIOP security and SSL settings, and several debug
 * flags, each delegating to one constant of OC4JProperties. Getters return the constant's typed
 * value. The setters, present only for debug flags, store "true" or "false" as a JVM-wide system
 * property under the constant's name, so the change reaches every thread.
 */
package com.dorbevel.util;

public class IIOPProperties {
	/**
	 * The three port getters each read their own constant, so any relationship between the values
	 * has to be kept by whoever configures them.
	 */
	public static int getPortIIOP() {
		return OC4JProperties.PORT_IIOP.getIntValue();
	}
	public static int getPortIIOP1() {
		return OC4JProperties.PORT_IIOP1.getIntValue();
	}
	public static int getPortIIOP2() {
		return OC4JProperties.PORT_IIOP2.getIntValue();
	}
	public static boolean getIIOPRuntimeDebug() {
		return OC4JProperties.IIOP_RUNTIME_DEBUG.getBooleanValue();
	}
	/**
	 * String.valueOf stores the flag as "true" or "false". The property stays set until something
	 * overwrites or clears it.
	 */
	public static void setIIOPRuntimeDebug(boolean aIIOP_RUNTIME_DEBUG) {
		System.setProperty(OC4JProperties.IIOP_RUNTIME_DEBUG.getName(), String
				.valueOf(aIIOP_RUNTIME_DEBUG));
	}
	public static boolean getInteropHandles() {
		return OC4JProperties.INTEROP_HANDLES.getBooleanValue();
	}
	public static boolean getSecurityServiceImplDebug() {
		return OC4JProperties.SECURITYSERVICEIMPL_DEBUG.getBooleanValue();
	}
	public static void setSecurityServiceImplDebug(
			boolean aSECURITYSERVICEIMPL_DEBUG) {
		System.setProperty(OC4JProperties.SECURITYSERVICEIMPL_DEBUG.getName(),
				String.valueOf(aSECURITYSERVICEIMPL_DEBUG));
	}
	/**
	 * The connection-factory, SMS and SSL-utility flags below use the same getter and setter
	 * pairing.
	 */
	public static boolean getConnectionFactoryDebug() {
		return OC4JProperties.CONNECTION_FACTORY_DEBUG.getBooleanValue();
	}
	public static void setConnectionFactoryDebug(
			boolean aCONNECTION_FACTORY_DEBUG) {
		System.setProperty(OC4JProperties.CONNECTION_FACTORY_DEBUG.getName(),
				String.valueOf(aCONNECTION_FACTORY_DEBUG));
	}
	public static boolean getSMSDebug() {
		return OC4JProperties.SMS_DEBUG.getBooleanValue();
	}
	public static void setSMSDebug(boolean aSMS_DEBUG) {
		System.setProperty(OC4JProperties.SMS_DEBUG.getName(), String
				.valueOf(aSMS_DEBUG));
	}
	/**
	 * The location, realm and keystore values come back as raw strings; the caller interprets
	 * them, for example as file paths.
	 */
	public static String getEjbSecPropertiesLocation() {
		return OC4JProperties.EJB_SEC_PROPERTIES_LOCATION.getStringValue();
	}
	public static String getSecurityRealm() {
		return OC4JProperties.SECURITY_REALM.getStringValue();
	}
	public static String getComOracleClientKeyStore() {
		return OC4JProperties.COM_ORACLE_CLIENT_KEYSTORE.getStringValue();
	}
	public static boolean getSSLUtilsDebug() {
		return OC4JProperties.SSLUTILS_DEBUG.getBooleanValue();
	}
	public static void setSSLUtilsDebug(boolean aSSLUTILS_DEBUG) {
		System.setProperty(OC4JProperties.SSLUTILS_DEBUG.getName(), String
				.valueOf(aSSLUTILS_DEBUG));
	}
	public static String getOc4jIIOPKeyStoreLoc() {
		return OC4JProperties.OC4J_IIOP_KEYSTORELOC.getStringValue();
	}
	/**
	 * Password values are returned as plain String text, exactly as held by the constant.
	 */
	public static String getOc4jIIOPKeyStorePass() {
		return OC4JProperties.OC4J_IIOP_KEYSTOREPASS.getStringValue();
	}
	public static String getOc4jIIOPTrustStoreLoc() {
		return OC4JProperties.OC4J_IIOP_TRUSTSTORELOC.getStringValue();
	}
	public static String getOc4jIIOPTrustStorePass() {
		return OC4JProperties.OC4J_IIOP_TRUSTSTOREPASS.getStringValue();
	}
	/**
	 * Client-auth comes back as a String, not a boolean, so the caller must parse it, for example
	 * with Boolean.parseBoolean.
	 */
	public static String getOc4jIIOPEnableClientAuth() {
		return OC4JProperties.OC4J_IIOP_ENABLE_CLIENTAUTH.getStringValue();
	}
}
