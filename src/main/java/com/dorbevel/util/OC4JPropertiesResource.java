/*
 * Maps configuration property names, such as "port.http" or "ajp.sotimeout", to one-line English
 * descriptions, and serves them through the standard ResourceBundle API. All the data sits in one
 * static two-column table. The class's only behaviour is handing that table to ListResourceBundle,
 * which copies it into its own hashed lookup the first time a key or the key set is requested.
 * Callers then read a description with getString(name), for example getString("port.http") giving
 * "Defines the port number for the http listener". A name that is not in the table, or in any
 * parent bundle, makes getString throw MissingResourceException rather than return null.
 */
package com.dorbevel.util;

import java.util.ListResourceBundle;

/**
 * The class name has no locale suffix, so ResourceBundle.getBundle finds this class as the base
 * bundle, and uses it as the fallback for every locale unless a localized subclass with a suffixed
 * name exists on the classpath. ListResourceBundle needs a public no-argument constructor to
 * create the bundle reflectively. The implicit default constructor provides it, so adding a
 * constructor that takes arguments without also keeping one with none would stop getBundle from
 * loading this class.
 */
public class OC4JPropertiesResource extends ListResourceBundle {

    /**
     * Each inner array must hold exactly two elements: the property name as a String, followed by
     * its description. When ListResourceBundle builds its lookup it casts element zero to String
     * and reads element one. A non-String key therefore fails with ClassCastException, a null key
     * or value fails with NullPointerException, and a row shorter than two elements fails with an
     * index exception, all at first lookup rather than at class load. Rows go into a hash map, so
     * their position in the array has no effect on lookup, and if a name appeared twice the later
     * row would silently replace the earlier one.
     */
    static Object[][] contents =
    {
        {
            "oracle.j2ee.filter.on.dispatch",
            "Controls whether filter mappings are used on servlet dispatch."
        },
        {
            "oracle.j2ee.dont.use.memory.archive",
            "Used to suppress use of memory-based jar/zip files."
        },
        {
            "oracle.j2ee.http.socket.timeout",
            "Used to define the socket timeout."
        },
        {
            "oracle.j2ee.http.socket.linger",
            "Used to define the socket linger."
        },
        {
            "http.request.debug",
            "Used to gate whether to dump http traffic to console"
        },
        {
            "oracle.oc4j.ajp.packet.size",
            "Defines the max ajp packet size"
        },
        {
            "ajp.io.debug",
            "Used to gate whether to dump ajp debug information to the console"
        },
        {
            "ajp.tcpnodelay",
            "Used to define the ajp tcp nodelay socket command"
        },
        {
            "ajp.keepalive",
            "Used to define the ajp tcp keep alive socket command"
        },
        {
            "ajp.sotimeout",
            "Used to define the ajp tcp socket timeout length. A value of zero is no limit."
        },
        {
            "ajp.use.unparsed.uri",
            "Controls whether the uparsed uri passed in from the mod_oc4j side channel is used in getRequestURI"
        },
        {
            "ajp.debug",
            "Used to gate whether to dump ajp debug information to the console"
        },
        {
            "ajp.connection.listener.state",
            "Used to determine the state of the AJP Connection Listener (i.e. up, down or undefined) "
        },
        {
            "oracle.ajptunnel.debug",
            "Used to gate whether to dump ajp tunnel servlet debug information to the console"
        },
        {
            "http.cluster.debug",
            "Used to gate whether to dump cluster debug information to the console"
        },
        {
            "oc4j.cluster.startupTimeout",
            "The duration in milliseconds the server will wait for session data. If no sessions are received, it starts without session data."
        },
        {
            "http.server.header.version",
            "Gates whether to allow header version to be parsed"
        },
        {
            "http.method.trace.allow",
            "Gates whether to allow the TRACE method in the http request object"
        },
        {
            "http.file.dont.collapse",
            "No description yet"
        },
        {
            "http.session.debug",
            "Used to gate whether to dump http session traffic to console"
        },
        {
            "oc4j.developer.useCTSPathInfo",
            "Used to gate whether when doing servlet 1.3 compliant mapping or earlier versions of servlet mapping. A value of true means use 1.3 servlet mapping rules"
        },
        {
            "oracle.authorization.share",
            "Gates whether to allow authorized users to reuse their authorization across applications that have the 'shared' attribute set"
        },
        {
            "http.single.threaded",
            "Gates whether the HTTP connection listener is single threaded"
        },
        {
            "http.handler.cache",
            "Puts a cap on the max number of HTTP handlers that can be cached"
        },
        {
            "http.servletdispatcher.cache",
            "Puts a cap on the max number of servlet dispatchersthat can be cached"
        },
        {
            "http.error.debug",
            "Gates whether to dump HTTP exceptions to the console"
        },
        {
            "http.send.etag",
            "Gates wheter to add the ETag header to the response object"
        },
        {
            "debug.corruptbinary",
            "Gates whether to attempt to write a JSPPage compilation out to system if there is a VerifyError"
        },
        {
            "jsp.reuse.tags",
            "Gates whether to reuse JSP Tags"
        },
        {
            "tag.library.loading.debug",
            "Gates whether to dump exceptions while attempting to load the tag library"
        },
        {
            "http.server.header",
            "Bytestring version of http.server.header.version"
        },
        {
            "oc4j.breakpoint.requestURI",
            "Used for setting breakpoints during the processing of this specific request URI - this is intended for doing remote debugging"
        },
        {
            "oc4j.breakpoint.queryString",
            "Used in conjunction with oc4j.breakpoint.requestURI. This can be used to only hit the breakpoints when this specific request URI query string is present"
        },
        {
            "oc4j.secure.scheme",
            "Used to change the scheme name for secure connections"
        },
        {
            "debug.http.contentLength",
            "Used to turn on diagnostic messages when setting the content length of the responce object."
        },
        {
            "http.redirect.debug",
            "Used to print diagnositc messages when redirecting a response"
        },
        {
            "oc4j.cookie.overridePath",
            "The property key to use when the path for cookie should be set to a fixed string. When not set, it means that the application context path is used as the cookie path."
        },
        {
            "http.singlethreaded.maxsize",
            "If the server is running in single threaded mode, this set the max size allowed in a file to be returned in the response"
        },
        {
            "native.user",
            "No Description available"
        },
        {
            "port.http",
            "Defines the port number for the http listener"
        },
        {
            "port.ajp",
            "Defines the port number for the ajp listener"
        },
        {
            "oc4j.cluster.islandid.classic",
            "Sets the cluster island id to classic mode"
        },
        {
            "island",
            "Sets the island ID"
        },
        {
            "mcastport",
            "Override the value of clusteringPort if multicast port system property is not empty"
        },
        {
            "mcasthost",
            "Override the value of clusteringAddress if multicast address system property is not empty"
        },
        {
            "multicast.debug",
            "Gates whether to dump diagnostic information about multicast"
        },
        {
            "oc4j.multicast.bindInterface",
            "NMI - For machines with multiple interfaces"
        },
        {
            "http.virtualdirectory.debug",
            "Gates diagnostic information on virtual directories"
        },
        {
            "cache.control.attribute",
            "Gates whether to output the header Cache-Control to the AJP response object"
        },
        {
            "http.tunnel.path",
            "NMI - for RMI - allows user to set the servlet"
        },
        {
            "http.proxyHost",
            "NMI - for RMI"
        },
        {
            "tunneling.shortcut",
            "NMI - for RMI"
        },
        {
            "OPMN",
            "Used to detect if we are running in the IAS environment."
        },
        {
            "FORCE_CHECK_FOR_UPDATES",
            "Allow checkForUpdates to be called even in IAS environment"
        },
        {
            "ejb.assert",
            "NMI - used in compiled ejbs"
        },
        {
            "KeepDeployedFiles",
            "Gates wether to remove deployed application files manually when undeployment fails"
        },
        {
            "oc4j.jmx.security.proxy.off",
            "NMI - gates whether to use OC4J's internal MBeanServer"
        },
        {
            "oc4j.jmx.debug",
            "Gates whether to dump diagnostic information about jmx processing"
        },
        {
            "oracle.oc4j.jmx.internal.connection.protocol",
            "NMI - specifies the policy to use when acquiring internal JMX connections. Possible values are RMIS (always use secure connection), RMI (always use unsecure connection), RMIS_RMI (use secure connection if available, otherwise use unsecure connection), RMI_RMIS (use unsecure connection if available otherwise use secure connection)"
        },
        {
            "oracle.j2ee.container.name",
            "The name of the j2ee container"
        },
        {
            "build.compiler.inProcess",
            "Set to true if the compiler is to be run in process"
        },
        {
            "build.debug",
            "Gates whether to dump diagnostic information about java class compilation in oc4j"
        },
        {
            "build.compiler",
            "The name of the java compiler"
        },
        {
            "build.compiler.dir",
            "The path of the java compiler"
        },
        {
            "build.compiler.encoding",
            "The encoding string to pass to the compiler. Specify the source file encoding name, such as UTF-8/EUCJIS/SJIX. If encoding is not specified, the platform default converter is used"
        },
        {
            "build.compiler.options",
            "All extra options available to the external compiler "
        },
        {
            "DoNotReGenerateWrapperCode",
            "skips re-generation of wrapper code if that flag is true"
        },
        {
            "build.profile",
            "profile ejb/jsp generated file compilation if that flag is true"
        },
        {
            "LazyBinaries",
            "NMI - We do not really need to load hundreds of object in memory"
        },
        {
            "KeepWrapperCode",
            "Formats wrapper code with pretty printing if set to true. Also adds -g to javac commands so that the compiler generates all debugging info"
        },
        {
            "WrapperCodeDir",
            "Specifies where the wrapper codes should be stored. By default, all wrappers are saved into deployment-directory folder defined in server.xml"
        },
        {
            "jdbc.debug",
            "Gates to log extra diagnostic information when executing JDBC methods"
        },
        {
            "transaction.debug",
            "Gates whether to dump diagnostic information when working with transactions"
        },
        {
            "debugBatch",
            "Gates whether to dump diagnostic information when sending Batch statements to the Database"
        },
        {
            "cacheManager.debug",
            "Gates whether to dump diagnostic information about the EJB cache manager"
        },
        {
            "cacheManager.debug.level",
            "Sets the level of information that will be present when cacheManager.debug is set to true"
        },
        {
            "cacheManager.clearing.min",
            "NMI - Sets the minimum interval for the cache manager to clear"
        },
        {
            "DBEntityDebug",
            "Gates whether to dump diagnostic information about Database Entity access. The same information will be relayed by setting transaction.debug to true"
        },
        {
            "DBEntityHomeDebug",
            "Gates whether to dump diagnostic information about DBEntityEJBHome"
        },
        {
            "DBEntityObjectDebug",
            "Gates whether to dump diagnostic information from the DBEntityEJBObject class"
        },
        {
            "ws.debug",
            "NMI - Gates whether to dump time diagnostic information about WS deployment."
        },
        {
            "ejbdeploy.batch",
            "Deploy EJB modules in batch(de-supported in 10.1.3)"
        },
        {
            "ejbdeploy.singlethread",
            "NMI - only used in EJBContainer.destory()"
        },
        {
            "oracle.arraylist.deepCopy",
            "If true then EJB internal array lists will duplicated using a deep copy"
        },
        {
            "oracle.vector.deepCopy",
            "IF true then EJB internal vectors will be duplicated using a deep copy"
        },
        {
            "ejb.sfsb.init.id",
            "Define the default currentid variable in the System properties"
        },
        {
            "iiop.debug",
            "Gates whether to dump diagnostic information about iiop processing"
        },
        {
            "KeepIIOPCode",
            "Gates whether to delete the iiop generated code"
        },
        {
            "GenerateIIOP",
            "Gates wheter to generate the IIOP code - which basically gates whether IIOP is enabled"
        },
        {
            "iiop.verbose",
            "Gates whether to dump extra information about the IIOP process"
        },
        {
            "DebugIIOPWrapperCode",
            "Gates whether to dump extra information about the IIOP Wrapper Code"
        },
        {
            "ejbql.trace",
            "Gates whether to dump extra information about tracing the ejbql call"
        },
        {
            "DefineColumnType",
            "This flag will disable define column type generation in the wrapper code"
        },
        {
            "disable.ejbql",
            "This flag will disable ejbql processing"
        },
        {
            "ejb3",
            "Enables EJB 3.0 preview features"
        },
        {
            "associateUsingThirdTable",
            "NMI - transitional should be false by default"
        },
        {
            "oc4j.tools.jar.path",
            "NMI - probably not defined here"
        },
        {
            "oracle.j2ee.home",
            "The home directory for oc4j"
        },
        {
            "j2ee.home.dir",
            "The home directory for j2ee"
        },
        {
            "oracle.ons.oraclehome",
            "NMI - probably not defined here"
        },
        {
            "oracle.home",
            "NMI - probably not defined here"
        },
        {
            "oracle.oc4j.localhome",
            "NMI - probably not defined here"
        },
        {
            "ejbql.debug.PMDeployerImpl",
            "Gates whether to dump extra diagnostic information when processing CMP EntityBean descriptors"
        },
        {
            "ejbql.debug.PMDeployerImplGetNames",
            "NMI - no idea"
        },
        {
            "ejbql.debug.SQLGenerator",
            "Gates whether to dump extra diagnostic information when generating SQL commands"
        },
        {
            "ejbql.debug.SQLGenerator.inout",
            "Gates whether to dump extra diagnostic information when NMI?"
        },
        {
            "ejbql.debug.PersistenceDescriptor",
            "Gates whether to dump extra diagnostic information when processing the persistent statefor EJB2.0 CMP EntityBeans and Join Objects"
        },
        {
            "ejb.debug.state",
            "Gates whether to dump extra diagnostic information when changing the state of EJBs"
        },
        {
            "jms.debug",
            "Gates whether to dump extra diagnostic information from JMS"
        },
        {
            "port.jms",
            "Sets the port for the JMS listener"
        },
        {
            "oracle.oc4j.security.jacc",
            "Sets whether oc4j should use a JACC based mechanism. When set to false all methods in this class throw a RuntimeException"
        },
        {
            "oracle.oc4j.security.jacc.debug",
            "Gates whether to dump extra diagnostic information for JACC"
        },
        {
            "oc4j.ssl.debug",
            "Gates whether to dump extra diagnostic information for SSL processing"
        },
        {
            "ssl.provider",
            "The class name of the SSL provider. By default the provider is com.sun.net.ssl.internal.ssl.Provider"
        },
        {
            "checkForUpdates",
            "checkForUpdates=[all|none|adminClientOnly]"
        },
        {
            "FORCE_AUTO_DEPLOYMENT",
            "Allow auto-deployment even in IAS environment"
        },
        {
            "ejb.cluster.debug",
            "Gates whether to dump extra diagnostic information for EJB clusters"
        },
        {
            "SQLLog",
            "When it's true, all SQL Statememt will be patch to the SQLException"
        },
        {
            "oneToOneJoin",
            "When it's true, one to one join is available for inner or outer. This tag is added to bypass CTS for early version of 90401"
        },
        {
            "jca.connection.debug",
            "Gates whether to dump extra diagnostic information for JCA connections"
        },
        {
            "USE_JAAS",
            "Gates whether to use JAAS"
        },
        {
            "subject.propagation",
            "Gates whether to propagate subject from client to server during ormi.  Used in conjunction with jaas-mode."
        },
        {
            "lookupOnDemand",
            "NMI - If true, EJBRefernceEntries are not looked up until they are used?"
        },
        {
            "ApplicationServerDebug",
            "Gates whether to dump extra diagnostic information for the application server. This flag is used widely"
        },
        {
            "NativeJDBCDebug",
            "If true, oc4j adds a log writer to the java.sql.DriverManager"
        },
        {
            "oracle.ias.jcache",
            "If true, oc4j enables the java cache"
        },
        {
            "oracle.oc4j.jacc.repository",
            "The location for the oc4j jacc repository"
        },
        {
            "oracle.oc4j.jacc.provider.jar",
            "The name of the jacc provider jar file"
        },
        {
            "oracle.skiphooks",
            "Allow shutdown hooks to be skipped mostly for jdk 1.2 development"
        },
        {
            "oracle.oc4j.security.level",
            "Sets the security level oc4j should run in (low,medium,high). Note: this is not the same as using a security manager."
        },
        {
            "oracle.oc4j.security.manager.printing",
            "Used to turn on a printing security manager - NMI (should be a boolean it seems)"
        },
        {
            "oracle.oc4j.security.manager.printing.file",
            "Sets the log file for the security manager"
        },
        {
            "oracle.dms.sensors",
            "This sets the level of dms metric gathering.  It must be set to an integer or 'none', 'normal', or 'heavy'"
        },
        {
            "oracle.dms.console.DMSConsole",
            "This sets the class name of the dms console"
        },
        {
            "oracle.dms.transtrace.ecidenabled",
            "Gates whether the ECID tracing number is enabled"
        },
        {
            "initialBeanSize",
            "NMI - might be EJB flag"
        },
        {
            "oracle.opmn.routingid",
            "NMI - OPMN routing id"
        },
        {
            "oracle.oc4j.instancename",
            "Oc4j instance name"
        },
        {
            "oracle.oc4j.islandname",
            "The OC4J island name. This should be set by OPMN."
        },
        {
            "oracle.ons.uid",
            "The oracle name server unique id"
        },
        {
            "opmnPingInterval",
            "The amount of time that oc4j wait before pinging opmn"
        },
        {
            "oracle.ons.indexid",
            "NMI- The index ID for ons"
        },
        {
            "oracle.ons.clustername",
            "NMI = the cluster name for ons"
        },
        {
            "oracle.ons.instancename",
            "NMI - the instnace name for ons"
        },
        {
            "findByPrimaryKey.noLazyLoading",
            "When it's true, all the findByPrimaryKey will load data from the database if possible"
        },
        {
            "customFinderMethod.noLazyLoading",
            "When it's true, all the non-findByPrimaryKey finders will load data from the database if possible"
        },
        {
            "ejb.debug.verbose",
            "Gates whether to dump verbose debug information for EJBs"
        },
        {
            "AllowZeroInPK",
            "The default is true because most databases including Oracle's accept 0 as PK. We only included this flag anyway for all other databases that don't accept 0 as PK"
        },
        {
            "oracle.aurora.jem.scheduling.threads",
            "NMI!"
        },
        {
            "oc4j.userThreads",
            "NMI - Begin BUG 205436, something to do with ThreadLocal"
        },
        {
            "oc4j.developer.lazySecureRandomCreation",
            "If true, the secure random initial seed will not be generated until it is first used. Otherwise, it is created on oc4j startup, when the seed generation will be much faster."
        },
        {
            "oracle.cts.useCtsFlags",
            "Sets internal properties so that cts 1.3 will pass"
        },
        {
            "fatal.error.exit",
            "If set, OC4J will automatically exit when encountering a fatal error"
        },
        {
            "thread.monitor.debug",
            "Gates whether to dump extra diagnostic information for the thread moniter."
        },
        {
            "force.redeployment",
            "NMI - if set, always forces redeployment (vs. what?)"
        },
        {
            "rmi.alt.marshall.debug",
            "NMI - Gates whether to display bytes to object convertion information"
        },
        {
            "rmi.alt.marshall",
            "NMI - Gates whether to use alternate convertion"
        },
        {
            "rmi.verbose",
            "Gates whether to display extra information to the console while performation RMI processing"
        },
        {
            "rmi.debug",
            "Gates whether to display debug information for RMI processing"
        },
        {
            "rmi.disablePropagation",
            "Specifies whether context propagation is disabled "
        },
        {
            "rmi.client.connection.timeout",
            "Sets the RMI connection timeout"
        },
        {
            "port.rmi",
            "Sets the RMI port"
        },
        {
            "port.rmis",
            "Sets the RMI secure port"
        },
        {
            "keyexch.bitlen",
            "Override value for the bit length used during key exchange operations (512 or 1024)"
        },
        {
            "encryption.alg",
            "Override value for the encryption algorithm used during encryption for rmi credentials (default is DES)"
        },
        {
            "opmn.query.debug",
            "Gates whether to dump extra diagnostic information for the OPMN query"
        },
        {
            "container.profile",
            "Gates whether to output profiling information about the container"
        },
        {
            "AssociateUserToThread",
            "Associates User (username and credential) to current thread when creating a JNDI context"
        },
        {
            "PolicyParserDebug",
            "Gates wether to dump extra diagnostic information for the PolicyParser"
        },
        {
            "oracle.oc4j.security.usedoprivileged",
            "NMI - Gates wether to use do privileged wrappers for calls in oc4j"
        },
        {
            "oracle.oc4j.security.usermanager.mixed",
            "When true UserManager parent chain includes all elements, as was true prior to 9.0.4. When false, chain only includes a single kind. "
        },
        {
            "port.iiop",
            "Sets the port number for the IIOP listener. Use port.iiop1 and port.iiop2 for dual listeners (unsecured/SSL)"
        },
        {
            "port.iiop1",
            "Sets the port number for IIOP listener1"
        },
        {
            "port.iiop2",
            "Sets the port number for IIOP listener2"
        },
        {
            "iiop.runtime.debug",
            "Gates whether to dump extra diagnostic information for IIOP"
        },
        {
            "INTEROP_HANDLES",
            "NMI - hack for which handle to return in colocated lookups"
        },
        // IIOP Security Properties
        {
            "SecurityServiceImpl.debug",
            "Gates whether to dump extra diagnostic information for SecurityServiceImpl"
        },
        {
            "connection.factory.debug",
            "Gates whether to dump extra diagnostic information for the IIOP connection factory"
        },
        {
            "SMS.debug",
            "Gates whether to dump extra diagnostic information for the IIOP security manager selector"
        },
        {
            "ejb_sec_properties_location",
            "NMI - the location for the ejb security properties file"
        },
        {
            "security.realm",
            "NMI - the security realm"
        },
        {
            "com.oracle.client.keyStore",
            "NMI - the name of the client keystore"
        },
        {
            "SSLUtils.debug",
            "Gates whether to dump extra diagnostic information for the SSL utility class"
        },
        {
            "oc4j.iiop.keyStoreLoc",
            "The location of the keystore"
        },
        {
            "oc4j.iiop.keyStorePass",
            "The password for the keystore"
        },
        {
            "oc4j.iiop.trustStoreLoc",
            "The location on the truststore"
        },
        {
            "oc4j.iiop.trustStorePass",
            "The password for the truststore"
        },
        {
            "oc4j.iiop.enable.clientauth",
            "Gates whether to enable client authorization"
        },
        // misc properties
        {
            "out.usage",
            "Gates whether to dump extra diagnositc information for the ThreadsPrintStream"
        },
        {
            "trace.contains.directory",
            "NMI - Gates whether to output information about directories in the ArchiveContext trace"
        },
        {
            "cluster.debug",
            "Gates whether to dump extra diagnositc information for the ClusterLsitener"
        },
        {
            "xml.validate",
            "Gates xml validation when the xml parser reads the config files"
        },
        {
            "xml.rewrite",
            "When the xml parsers finds an error, this property gates whether oc4j offers to rewrite the file"
        },
        {
            "poll.files",
            "Gates whether oc4j polls the config files looking for changes"
        },
        {
            "zip.debug",
            "Gates whether to dump extra diagnostic information for MemoryArchive processing"
        },
        {
            "container.service.interval",
            "Set default sleep interval for container services threads"
        },
        {
            "container.service.debug",
            "Gates whether to dump extra diagnostic information for the container services"
        },
        {
            "container.service.manager.debug",
            "Gates whether to dump extra diagnostic information for the container services manager"
        },
        {
            "timer.service.debug",
            "Gates whether to dump extra diagnostic information for the timer service"
        },
        {
            "cluster.thread.priority",
            "Sets the cluster thread priority"
        },
        {
            "cluster.failover.delay",
            "Sets the cluster failover delay time"
        },
        {
            "defaultBatchSize",
            "Sets default batch size for the Entity Bean Descriptor"
        },
        {
            "executor.concurrent.tasks",
            "Sets the number of concurrent tasks for the Executor Service"
        },
        {
            "DO_NOT_UNDEPLOY_PREVIOUS",
            "NMI - if true, it seems that it will deploy new files over old. Unsure"
        },
        {
            "oracle.mdb.fastUndeploy",
            "NMI - This sets the close timeout. If closeTimeout is too small, then we have performance problems. If too high, mdb undeploys take forever. Therfore, if this property is set to true, it sets the closeTimeout to 2. Otherwise it sets the closeTimeout 10000."
        },
        {
            "NoRMIContextCache",
            "NMI - if true, there is no RMI Context Cache"
        },
        {
            "LoadBalanceOnLookup",
            "NMI - if true, Load balance on RMI lookup"
        },
        {
            "dedicated.connection",
            "NMI - if true, oc4j uses a dedicated connection for RMI"
        },
        {
            "dedicated.rmicontext",
            "NMI - if true, oc4j uses a dedicated RMI context"
        },
        {
            "ejbtask.interval",
            "Sets the interval for ejb task invocation"
        },
        {
            "stdstream.filesize",
            "Sets maximum file size for STDOUT/STDERR output. This is effective when -out and/or -err is set on oc4j startup."
        },
        {
            "stdstream.rotatetime",
            "Determines when STDOUT/STDERR outupt is rotated. This is effective when -out and/or -err is set on oc4j startup."
        },
        {
            "stdstream.filenumber",
            "Sets maximum file number for STDOUT/STDERR output when it is going to be archived."
        },
        {
            "http.webdir.enable",
            "Used to gate whether to invoke a servlet by class name."
        },
        {
            "http.file.allowAlias",
            "Used to gate whether to allow file alias. The possible value is true or false, and the default value is false. Setting this property to true can be a security risk - it is possible for clients to expose source code of jsps and perl files in certain situations."
        },
        {
            "oracle.oc4j.http.socket.sendbuffersize",
            "Defines OC4J StandAlone listener socket send buffer size. If undefined and http socket send buffer size is less than 16k, then default send buffer size will be set to 16k."
        },
        {
            "oracle.oc4j.http.socket.receivebuffersize",
            "Defines OC4J StandAlone listener socket receive buffer size. If undefined the default receive buffer size will be used."
        },
        {
            "http.response.setLocale.defaultEncoding",
            "Used to provide the default encoding for HttpServlet.setLocale() when a mapping cannot be found."
        },
        {
            "http.sendContinueOnPost",
            "Used to gate whether to send a HTTP 100 Continue response on a POST request."
        },
        {
            "oc4j.metric.debug",
            "Gates whether to dump extra diagnostic information for the metric collector"
        },
        {
            "oc4j.metric.initial",
            "Initial metric to return when no measurement has been made"
        },
        {
            "UseCanonicalName",
            "If set to true, then a call to the method request.getServerPort() (in standalone) will return the value from it's configuration. This is the default behavior. If set to false, the value parsed from the host header, which is generated from the browser, is returned."
        },
        {
            "oc4j.formauth.redirect",
            "Gates whether oc4j does a client side redirect when a user submits authorization credentials in a form authorization protected resrouce. If false, the resulting url will appear in the browser as /[APP-NAME]/.../j_security_check"
        },
        {
            "oracle.useSessionIDFromCookie",
            "If set to true, oc4j will use a JSessionID passed in from the client session cookie as the session ID for any new sessions that are generated."
        },
        {
            "oc4j.opmn.services.debug",
            "Gates whether oc4j prints debugs information about the services opmn configures when starting up oc4j"
        },
        {
            "oc4j.ejb.pm.name",
            "Specify the container persistence manager name (toplink or orion)"
        }
    };

    /**
     * ListResourceBundle calls this at most once per bundle instance, the first time a key or the
     * key set is requested, and afterwards answers everything from its own copied map. The method
     * returns the shared static array itself rather than a copy. Every bundle instance therefore
     * reads the same rows. A change made to the array after a bundle has loaded its lookup is not
     * seen by that bundle, but is seen by any instance that loads its lookup later.
     */
    public Object[][] getContents() {
        // Returning the field directly keeps the table as the single source of entries. To add a
        // property description, append a new two-element row to the contents array; no change to
        // this method is needed. getKeys on the bundle then reports the new name together with any
        // names inherited from a parent bundle, in no guaranteed order.
        return contents;
    }
}
