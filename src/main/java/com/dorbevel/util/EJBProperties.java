/*
 * Gives static, typed access to a set of EJB, IIOP, EJBQL and cache-manager settings, each backed
 * by one constant of OC4JProperties. Every getter delegates to that constant's boolean, int or
 * string accessor, so this class does no parsing of its own. Every setter stores the value as a
 * JVM-wide system property under the constant's name, which changes it for all threads at once.
 * Only some settings have setters, mostly debug and trace flags plus the persistence-manager name;
 * the rest are read-only here.
 */
package com.dorbevel.util;

/**
 * Holds no state of its own; every method is static, so nothing needs to be created or initialised
 * before use.
 */
public class EJBProperties {
	public static boolean getCacheManagerDebug() {
		return OC4JProperties.CACHEMANAGER_DEBUG.getBooleanValue();
	}
	/**
	 * String.valueOf turns the flag into the text "true" or "false" before storing it. Nothing
	 * here saves or restores the old value, so the setting stays until something overwrites or
	 * clears the property.
	 */
	public static void setCacheManagerDebug(boolean aCACHEMANAGER_DEBUG) {
		System.setProperty(OC4JProperties.CACHEMANAGER_DEBUG.getName(), String
				.valueOf(aCACHEMANAGER_DEBUG));
	}
	/**
	 * Int settings go through getIntValue, so converting the stored text to a number is left to
	 * the constant rather than done here.
	 */
	public static int getCacheManagerDebugLevel() {
		return OC4JProperties.CACHEMANAGER_DEBUG_LEVEL.getIntValue();
	}
	/**
	 * Has no setter, so from this class the value can only be read.
	 */
	public static int getCacheManagerClearingMin() {
		return OC4JProperties.CACHEMANAGER_CLEARING_MIN.getIntValue();
	}
	public static boolean getDBEntityDebug() {
		return OC4JProperties.DBENTITYDEBUG.getBooleanValue();
	}
	/**
	 * Writes the same kind of JVM-wide property as the cache-manager setter, keyed by
	 * DBENTITYDEBUG's name.
	 */
	public static void setDBEntityDebug(boolean aDBENTITYDEBUG) {
		System.setProperty(OC4JProperties.DBENTITYDEBUG.getName(), String
				.valueOf(aDBENTITYDEBUG));
	}
	public static boolean getDBEntityHomeDebug() {
		return OC4JProperties.DBENTITYHOMEDEBUG.getBooleanValue();
	}
	public static void setDBEntityHomeDebug(boolean aDBENTITYHOMEDEBUG) {
		System.setProperty(OC4JProperties.DBENTITYHOMEDEBUG.getName(), String
				.valueOf(aDBENTITYHOMEDEBUG));
	}
	public static boolean getDBEntityObjectDebug() {
		return OC4JProperties.DBENTITYOBJECTDEBUG.getBooleanValue();
	}
	public static void setDBEntityObjectDebug(boolean aDBENTITYOBJECTDEBUG) {
		System.setProperty(OC4JProperties.DBENTITYOBJECTDEBUG.getName(),
				String.valueOf(aDBENTITYOBJECTDEBUG));
	}
	/**
	 * The deploy, deep-copy and EJB 3.0 switches that follow have no setters here and can only be
	 * read.
	 */
	public static boolean getEJBDeployInBatch() {
		return OC4JProperties.EJBDEPLOY_BATCH.getBooleanValue();
	}
	public static boolean getEJBDeploySingleThread() {
		return OC4JProperties.EJBDEPLOY_SINGLETHREAD.getBooleanValue();
	}
	public static boolean getOracleArrayListDeepCopy() {
		return OC4JProperties.ORACLE_ARRAYLIST_DEEPCOPY.getBooleanValue();
	}
	public static boolean getOracleVectorDeepCopy() {
		return OC4JProperties.ORACLE_VECTOR_DEEPCOPY.getBooleanValue();
	}
	/**
	 * Returns the constant's raw string value, with no trimming or checking done in this class.
	 */
	public static String getEJBSFSBInitID() {
		return OC4JProperties.EJB_SFSB_INIT_ID.getStringValue();
	}
	public static boolean getIIOPDebug() {
		return OC4JProperties.IIOP_DEBUG.getBooleanValue();
	}
	/**
	 * Sets only IIOP_DEBUG; the IIOP_VERBOSE and code-generation flags read below have no setter
	 * in this class.
	 */
	public static void setIIOPDebug(boolean aIIOP_DEBUG) {
		System.setProperty(OC4JProperties.IIOP_DEBUG.getName(), String
				.valueOf(aIIOP_DEBUG));
	}
	public static boolean getKeepIIOPCode() {
		return OC4JProperties.KEEPIIOPCODE.getBooleanValue();
	}
	public static boolean getGenerateIIOP() {
		return OC4JProperties.GENERATEIIOP.getBooleanValue();
	}
	/**
	 * Reads IIOP_VERBOSE. The method name is used by callers as written.
	 */
	public static boolean getIIOPVeborse() {
		return OC4JProperties.IIOP_VERBOSE.getBooleanValue();
	}
	public static boolean getDebugIIOPWrapperCode() {
		return OC4JProperties.DEBUGIIOPWRAPPERCODE.getBooleanValue();
	}
	public static void setDebugIIOPWrapperCode(boolean aDEBUGIIOPWRAPPERCODE) {
		System.setProperty(OC4JProperties.DEBUGIIOPWRAPPERCODE.getName(),
				String.valueOf(aDEBUGIIOPWRAPPERCODE));
	}
	public static boolean getEJBQLTrace() {
		return OC4JProperties.EJBQL_TRACE.getBooleanValue();
	}
	/**
	 * Has the same effect as the other debug setters: the new text is seen by any code that reads
	 * this property afterwards, in every thread.
	 */
	public static void setEJBQLTrace(boolean aEJBQL_TRACE) {
		System.setProperty(OC4JProperties.EJBQL_TRACE.getName(), String
				.valueOf(aEJBQL_TRACE));
	}
	public static boolean getDefineColumnType() {
		return OC4JProperties.DEFINECOLUMNTYPE.getBooleanValue();
	}
	public static boolean getDisableEJBQL() {
		return OC4JProperties.DISABLE_EJBQL.getBooleanValue();
	}
	public static boolean getEJB30() {
		return OC4JProperties.EJB3.getBooleanValue();
	}
	public static boolean getAssociateUsingThirdTable() {
		return OC4JProperties.ASSOCIATEUSINGTHIRDTABLE.getBooleanValue();
	}
	public static boolean getEJBQLDebugPMDeployerImpl() {
		return OC4JProperties.EJBQL_DEBUG_PMDEPLOYERIMPL.getBooleanValue();
	}
	/**
	 * The EJBQL debug flags, from this one to the persistence-descriptor flag, each come as a
	 * getter and setter pair over their own constant, so each can be switched on its own.
	 */
	public static void setEJBQLDebugPMDeployerImpl(
			boolean aEJBQL_DEBUG_PMDEPLOYERIMPL) {
		System.setProperty(OC4JProperties.EJBQL_DEBUG_PMDEPLOYERIMPL.getName(),
				String.valueOf(aEJBQL_DEBUG_PMDEPLOYERIMPL));
	}
	public static boolean getEJBQLDebugPMDeployerImplGetNames() {
		return OC4JProperties.EJBQL_DEBUG_PMDEPLOYERIMPLGETNAMES
				.getBooleanValue();
	}
	public static void setEJBQLDebugPMDeployerImplGetNames(
			boolean aEJBQL_DEBUG_PMDEPLOYERIMPLGETNAMES) {
		System.setProperty(OC4JProperties.EJBQL_DEBUG_PMDEPLOYERIMPLGETNAMES
				.getName(), String
				.valueOf(aEJBQL_DEBUG_PMDEPLOYERIMPLGETNAMES));
	}
	public static boolean getEJBQLDebugSQLGenerator() {
		return OC4JProperties.EJBQL_DEBUG_SQLGENERATOR.getBooleanValue();
	}
	public static void setEJBQLDebugSQLGenerator(
			boolean aEJBQL_DEBUG_SQLGENERATOR) {
		System.setProperty(OC4JProperties.EJBQL_DEBUG_SQLGENERATOR.getName(),
				String.valueOf(aEJBQL_DEBUG_SQLGENERATOR));
	}
	public static boolean getEJBQLDebugSQLGeneratorInOut() {
		return OC4JProperties.EJBQL_DEBUG_SQLGENERATOR_INOUT.getBooleanValue();
	}
	public static void setEJBQLDebugSQLGeneratorInOut(
			boolean aEJBQL_DEBUG_SQLGENERATOR_INOUT) {
		System.setProperty(OC4JProperties.EJBQL_DEBUG_SQLGENERATOR_INOUT
				.getName(), String
				.valueOf(aEJBQL_DEBUG_SQLGENERATOR_INOUT));
	}
	public static boolean getEJBQLDebugPersistenceDescriptor() {
		return OC4JProperties.EJBQL_DEBUG_PERSISTENCEDESCRIPTOR
				.getBooleanValue();
	}
	public static void setEJBQLDebugPersistenceDescriptor(
			boolean aEJBQL_DEBUG_PERSISTENCEDESCRIPTOR) {
		System.setProperty(OC4JProperties.EJBQL_DEBUG_PERSISTENCEDESCRIPTOR
				.getName(), String
				.valueOf(aEJBQL_DEBUG_PERSISTENCEDESCRIPTOR));
	}
	/**
	 * The state and cluster debug flags below follow the same getter and setter pattern.
	 */
	public static boolean getEJBDebugState() {
		return OC4JProperties.EJB_DEBUG_STATE.getBooleanValue();
	}
	public static void setEJBDebugState(boolean aEJB_DEBUG_STATE) {
		System.setProperty(OC4JProperties.EJB_DEBUG_STATE.getName(), String
				.valueOf(aEJB_DEBUG_STATE));
	}
	public static boolean getEjbClusterDebug() {
		return OC4JProperties.EJB_CLUSTER_DEBUG.getBooleanValue();
	}
	public static void setEjbClusterDebug(boolean aEJB_CLUSTER_DEBUG) {
		System.setProperty(OC4JProperties.EJB_CLUSTER_DEBUG.getName(), String
				.valueOf(aEJB_CLUSTER_DEBUG));
	}
	/**
	 * The JAAS, lookup-on-demand and verbose flags are read-only from this class.
	 */
	public static boolean getUseJAAS() {
		return OC4JProperties.USE_JAAS.getBooleanValue();
	}
	public static boolean getLookupOnDemand() {
		return OC4JProperties.LOOKUPONDEMAND.getBooleanValue();
	}
	public static boolean getEjbDebugVerbose() {
		return OC4JProperties.EJB_DEBUG_VERBOSE.getBooleanValue();
	}
	/**
	 * Batch size and task interval are read as ints; any range check is left to the caller.
	 */
	public static int getDefaultBatchSize() {
		return OC4JProperties.DEFAULTBATCHSIZE.getIntValue();
	}
	public static int getEjbtaskInterval() {
		return OC4JProperties.EJBTASK_INTERVAL.getIntValue();
	}
	/**
	 * Unlike the other settings here, this one is a string and can also be set.
	 */
	public static String getOc4jEjbPmName() {
		return OC4JProperties.OC4J_EJB_PM_NAME.getStringValue();
	}
	/**
	 * A null argument makes String.valueOf produce the text "null", so the property is stored as
	 * that word rather than being cleared.
	 */
	public static void setOc4jEjbPmName(String aOC4J_EJB_PM_NAME) {
		System.setProperty(OC4JProperties.OC4J_EJB_PM_NAME.getName(), String
				.valueOf(aOC4J_EJB_PM_NAME));
	}
}
