/*
 * Holds the catalog of JMS server error and log messages. Each package-private constant is a code
 * string. getContents pairs every one of those codes with its text in a key-and-message table, and
 * the table is the only place a code gets its wording. Most texts carry numbered placeholders such
 * as {0} and {1}, filled from arguments when a message is built, so a caller must pass arguments
 * in the order the text expects. Adding a message takes two steps: declare a constant with an
 * unused code, then add its row to getContents.
 */
package com.dorbevel.server.jms;

import oracle.j2ee.util.LogMessageBundle;

/**
 * The base exception bundle for JMS exception messages
 * The 'ranges' for exception numbers are as follows:
 *
 *  J2EE JMS1000 - 1100 general usage
 *  J2EE JMS1500 - 1599 Message methods
 *  J2EE JMS1600 - 1699 Initialization and usage errors
 *  J2EE JMS1700 - 1799 Consumer errors
 *  J2EE JMS1800 - 1899 Producer errors
 *  J2EE JMS1900 - 1999 Session errors
 *  J2EE JMS2000 - 2099 Stream errors
 *  J2EE JMS2100 - 2199 ConnectionRecord errors
 *  J2EE JMS2200 - 2499 ConnectionRecord server/client errors
 *  J2EE JMS2500 - 2599 JMSServer errors
 *  J2EE JMS2600 - 2699 Miscellaneous errors
 *  J2EE JMS2700 - 2799 Selectors
 *  J2EE JMS2800 - 2899 Message Type
 *  J2EE JMS2900 - 2999 Message property errors
 *  J2EE JMS3000 - 3199 Storage errors
 *  J2EE JMS3200 - 3299 XML Configuration errors
 */
public class JMSMessageBundle extends LogMessageBundle
{

  /**
   * These codes are compile-time constants. A static final String set from a literal is copied
   * into every class that uses it, so changing a code means recompiling those classes. They are
   * package-private, so only classes in com.dorbevel.server.jms can refer to them. Each value must
   * stay unique because it is the lookup key.
   */
  static final String CONSUMER_NOT_DURABLE    =
    "J2EE JMS1000";

  /**
   * CONSUMER_NOT_DURABLE's text starts with [INTERNAL ERROR]. The catalog uses that prefix, along
   * with [CONFIGURATION ERROR], [PROTOCOL ERROR] and [COMMUNICATION ERROR], to sort messages by
   * kind, so keep the same prefix on any new message of that kind. CONSUMER_EXISTS takes two
   * arguments: the reporting object, then the existing consumer.
   */
  static final String CONSUMER_EXISTS =
    "J2EE JMS1001";

  /**
   * Codes 1100 to 1102 cover byte and stream message buffers. INVALID_BUFFER_LENGTH takes three
   * arguments, so ("msg", "readBytes", 8) yields: msg: readBytes: invalid length specified for
   * buffer of length "8".
   */
  static final String PREPARE_FOR_READ =
    "J2EE JMS1100";

  static final String INVALID_BUFFER_LENGTH =
    "J2EE JMS1101";

  static final String PREPARE_FOR_WRITE =
    "J2EE JMS1102";

  /**
   * Codes 1200 to 1207 concern connections. CONNECTION_ERROR's text joins {0} and {1} with a colon
   * inside one quoted pair, so the arguments ("host", 9000, "admin") produce: Unable to create a
   * connection to "host:9000" as user "admin".
   */
  static final String CONNECTION_ERROR =
    "J2EE JMS1200";

  static final String INVALID_CONSUMER_NAME =
    "J2EE JMS1201";

  /**
   * The text spells out the rule being enforced: setClientID must be the first call on a
   * connection and may be called only once. {1} is the client ID that was passed in.
   */
  static final String SET_CLIENT_ID_ERROR =
    "J2EE JMS1202";

  /**
   * Takes three arguments: the connection, the client ID that was passed in, and the client ID
   * already configured administratively.
   */
  static final String PRESET_CLIENT_ID_ERROR =
    "J2EE JMS1203";

  /**
   * {1} is a bare method name; the text itself adds "()", so pass "receive" rather than
   * "receive()".
   */
  static final String BLOCKING_LISTENER =
    "J2EE JMS1204";

  static final String MULTI_SESSION_ERROR =
    "J2EE JMS1205";

  static final String CONNECTION_REGISTERED =
    "J2EE JMS1206";

  /**
   * The text states the accepted range: maxMessages must be greater than 0. A value of 0 or any
   * negative number is the case this code reports.
   */
  static final String INVALID_MAX_MESSAGES =
    "J2EE JMS1207";

  /**
   * Codes 1300 to 1306 relate to session types, listeners and loading messages through server
   * sessions. CONNECTION_MISMATCH takes four arguments, in the order: object, its source, other
   * object, that object's source.
   */
  static final String ALIEN_SESSION_TYPE =
    "J2EE JMS1300";

  static final String CONNECTION_MISMATCH =
    "J2EE JMS1301";

  static final String NULL_LISTENER =
    "J2EE JMS1302";

  /**
   * CANNOT_LOAD_MESSAGE and CANNOT_CREATE_CONSUMER have no reporting-object prefix; their {0} is
   * the consumer or the destination itself.
   */
  static final String CANNOT_LOAD_MESSAGE =
    "J2EE JMS1303";

  static final String CANNOT_GET_SESSION =
    "J2EE JMS1304";

  static final String CANNOT_CREATE_CONSUMER =
    "J2EE JMS1305";

  static final String CONNECTION_CONSUMER_RUN_ERROR =
    "J2EE JMS1306";

  /**
   * Codes 1400 to 1402 report destination definitions that cannot be used or merged. The two merge
   * codes are tagged [CONFIGURATION ERROR] in their text.
   */
  static final String INVALID_DESTINATION_TYPE =
    "J2EE JMS1400";

  static final String DESTINATION_NAME_MISMATCH =
    "J2EE JMS1401";

  static final String DESTINATION_FILE_MISMATCH =
    "J2EE JMS1402";

  /**
   * Codes 1500 to 1503 guard message state. Separate codes mark an unreadable body, an unwritable
   * body and unwritable properties.
   */
  static final String CANNOT_ACKNOWLEDGE =
    "J2EE JMS1500";

  static final String BODY_NOT_READABLE =
    "J2EE JMS1501";

  static final String BODY_NOT_WRITEABLE =
    "J2EE JMS1502";

static final String PROPS_NOT_WRITEABLE =
    "J2EE JMS1503";

  /**
   * This text has no placeholders and prints the same whatever arguments are given.
   * TOPIC_BROWSER_ERROR below behaves the same way.
   */
  static final String NULL_DESTINATION =
    "J2EE JMS1600";

  static final String TOPIC_BROWSER_ERROR =
    "J2EE JMS1601";

  /**
   * IS_CLOSED and NO_MORE_ELEMENTS take only the reporting object, so one code serves every
   * closeable object or enumeration.
   */
  static final String IS_CLOSED =
    "J2EE JMS1602";

  static final String NO_MORE_ELEMENTS =
    "J2EE JMS1603";

  /**
   * Codes 1700 to 1702 are consumer errors. The INVALID_RECEIVE_TIMEOUT text requires a value of 0
   * or more, so a timeout of 0 passes and -1 is reported.
   */
  static final String TEMPORARY_DURABLE =
    "J2EE JMS1700";

  static final String INVALID_RECEIVE_TIMEOUT =
    "J2EE JMS1701";

  static final String CONSUMER_HAS_LISTENER =
    "J2EE JMS1702";

  /**
   * Codes 1800 to 1806 are producer errors. For INVALID_DELIVERY, INVALID_PRIORITY and
   * INVALID_TTL, {1} is the rejected value.
   */
  static final String SPECIAL_DESTINATION =
    "J2EE JMS1800";

  static final String INVALID_DELIVERY =
    "J2EE JMS1801";

  static final String INVALID_PRIORITY =
    "J2EE JMS1802";

  static final String INVALID_TTL =
    "J2EE JMS1803";

  /**
   * HAS_DEFAULT_DESTINATION and NO_DEFAULT_DESTINATION cover the two sides of one rule. A sender
   * with a default destination cannot name another one, and a sender without a default must name a
   * non-null destination.
   */
  static final String HAS_DEFAULT_DESTINATION =
    "J2EE JMS1804";

  static final String NO_DEFAULT_DESTINATION =
    "J2EE JMS1805";

  static final String NULL_MESSAGE =
    "J2EE JMS1806";

  /**
   * Codes 1900 to 1919 are session errors, including local and XA transaction state.
   */
  static final String INVALID_DESTINATION_NAME =
    "J2EE JMS1900";

  static final String HAS_UNPROCESSED_MESSAGES =
    "J2EE JMS1901";

  static final String SCAN_NOT_STARTED =
    "J2EE JMS1902";

  /**
   * The XA codes from 1902 to 1906 begin with two prefixes, {0}: {1}:, so they take one argument
   * more than the single-prefix messages.
   */
  static final String INVALID_XA_FLAGS =
    "J2EE JMS1903";

  static final String INVALID_XA_TIMEOUT =
    "J2EE JMS1904";

  static final String NESTING_UNSUPPORTED =
    "J2EE JMS1905";

  static final String XA_DUPID =
    "J2EE JMS1906";

  static final String SESSION_HAS_LISTENER =
    "J2EE JMS1907";

  static final String MULTI_LISTENER_ERROR =
    "J2EE JMS1908";

  /**
   * Unlike most session messages, {0} here is the rejected acknowledge mode itself, not the
   * reporting object.
   */
  static final String INVALID_ACK_MODE =
    "J2EE JMS1909";

  /**
   * NOT_TRANSACTED, IS_XA and IS_TRANSACTED share one pattern: {0} is the session and {1} a bare
   * method name, to which the text adds "()".
   */
  static final String NOT_TRANSACTED =
    "J2EE JMS1910";

  static final String IS_XA =
    "J2EE JMS1911";

  static final String IN_GLOBAL_TRANSACTION =
    "J2EE JMS1912";

  static final String IS_TRANSACTED =
    "J2EE JMS1913";

  /**
   * Takes four arguments. For example, ("session", "L", "msg", 3) yields: session: listener "L"
   * failed to process msg after "3" attempts; sending message to exception queue.
   */
  static final String LISTENER_ERROR =
    "J2EE JMS1914";

  static final String IN_LOCAL_TRANSACTION =
    "J2EE JMS1915";

  /**
   * The three arguments are the transaction, its current state and the flags that were applied.
   * There is no reporting-object prefix.
   */
  static final String XA_STATE_ERROR =
    "J2EE JMS1916";

  static final String NO_FORGET =
    "J2EE JMS1917";

  static final String UNSUPPORTED_MSG_OBJECT =
    "J2EE JMS1918";

  static final String SESSION_RUN_ERROR =
    "J2EE JMS1919";

  /**
   * Codes 2000 and 2001 are stream errors. CORRUPTED_STREAM's {1} and {2} are the object that was
   * found and the name of its type.
   */
  static final String CORRUPTED_STREAM =
    "J2EE JMS2000";

  static final String INCOMPLETE_READ_BYTES =
    "J2EE JMS2001";

  /**
   * Codes 2100 to 2103 cover deleting and using temporary destinations and connections.
   */
  static final String DELETE_REMOTE =
    "J2EE JMS2100";

  static final String TEMPORARY_IN_USE =
    "J2EE JMS2101";

  static final String TEMPORARY_CLOSED =
    "J2EE JMS2102";

  /**
   * Its row sits after the JMSPermission rows in getContents rather than beside 2100 to 2102. Rows
   * are looked up by key, so their order in the table has no effect.
   */
  static final String INVALID_CONNECTION =
    "J2EE JMS2103";

  /**
   * Codes 2200 to 2203 are lock and reference-count checks. Every one is tagged [INTERNAL ERROR]
   * in its text.
   */
  static final String ATTACH_ERROR =
    "J2EE JMS2200";

  static final String INVALID_OPERATION =
    "J2EE JMS2201";

  static final String INVALID_UNLOCK =
    "J2EE JMS2202";

  /**
   * Takes four arguments: the object, the operation, the caller and the reference count that
   * failed the check.
   */
  static final String INVALID_COUNT =
    "J2EE JMS2203";

  /**
   * Codes 2250 and 2251 have texts that begin with JMSPermission. Their {0} is the destination
   * name or action string, not a reporting object.
   */
  static final String BAD_DESTINATION =
    "J2EE JMS2250";

  static final String BAD_ACTION =
    "J2EE JMS2251";

  /**
   * Codes 2300 to 2307 concern connection records: client IDs, temporaries, consumers and
   * destinations.
   */
  static final String CONNECTION_EXISTS =
    "J2EE JMS2300";

  static final String TEMPORARY_EXISTS =
    "J2EE JMS2301";

  static final String TEMPORARY_NOT_EXISTS =
    "J2EE JMS2302";

  static final String CONSUMER_ACTIVE =
    "J2EE JMS2303";

  static final String INVALID_CONSID =
    "J2EE JMS2304";

  static final String DURABLE_UNKNOWN =
    "J2EE JMS2305";

   static final String DESTINATION_UNKNOWN =
    "J2EE JMS2306";

   /**
    * Takes four arguments. ("conn", "u", "send", "Q") yields: conn: user "u" is not authorized for
    * operation "send" on destination "Q".
    */
   static final String ACL_ERROR =
    "J2EE JMS2307";

  /**
   * Codes 2400 to 2405 cover the client-server link. PROTOCOL_ERROR reports an expected value and
   * the value actually received, as {2} and {3}.
   */
  static final String SERVER_CLOSED =
    "J2EE JMS2400";

  static final String NOT_REGISTERED =
    "J2EE JMS2401";

  static final String PROTOCOL_ERROR =
    "J2EE JMS2402";

  static final String INVALID_USER =
    "J2EE JMS2403";

  static final String COMMUNICATION_ERROR =
    "J2EE JMS2404";

  /**
   * The text says the transaction was rolled back because of an earlier communication error, so it
   * pairs with COMMUNICATION_ERROR.
   */
  static final String BAD_COMMIT =
    "J2EE JMS2405";

  /**
   * Codes 2500 to 2523 are server errors covering startup, authentication, persistence,
   * configuration and recovery.
   */
  static final String NO_SERVER_SOCKET =
    "J2EE JMS2500";

  static final String NO_ANONYMOUS_USER =
    "J2EE JMS2501";

  /**
   * NO_ANONYMOUS_USER, NO_NAMED_USER and AUTHENTICATION_ERROR print {1} and {2} as one
   * slash-joined pair.
   */
  static final String NO_NAMED_USER =
    "J2EE JMS2502";

  static final String AUTHENTICATION_ERROR =
    "J2EE JMS2503";

  static final String NOT_ADMIN =
    "J2EE JMS2504";

  static final String SERVER_SHUTDOWN =
    "J2EE JMS2505";

  static final String DESTINATION_REUSE =
    "J2EE JMS2506";

  static final String PERSISTENCE_REUSE =
    "J2EE JMS2507";

  /**
   * The text names the JVM system property that enables persistence, so that property name must
   * stay in step with the code that reads it.
   */
  static final String PERSISTENCE_DISABLED =
    "J2EE JMS2508";

  static final String BIND_CONFLICT =
    "J2EE JMS2509";

  static final String NO_MORE_TX =
    "J2EE JMS2510";

  /**
   * The embedded \n breaks place the original and the new configuration, {1} and {2}, on lines of
   * their own.
   */
  static final String MODIFIED_CONFIG =
    "J2EE JMS2511";

  /**
   * This text names its source file directly and takes only the port as {0}.
   */
  static final String PORT_IN_USE =
    "J2EE JMS2512";

    /**
     * This text has no placeholders.
     */
    static final String DELETE_EXCEPTION_QUEUE =
    "J2EE JMS2513";

  static final String DESTINATION_ACTIVE =
    "J2EE JMS2515";

    static final String PERSISTENCE_FILE_REMOVAL =
    "J2EE JMS2516";

  static final String SERVER_INSTANTIATION_ERROR =
    "J2EE JMS2517";

  static final String SET_CONFIG_ERROR =
    "J2EE JMS2518";

  static final String STORE_CONFIG_ERROR =
    "J2EE JMS2519";

  static final String UNABLE_TO_BIND =
    "J2EE JMS2520";

  static final String SERVER_NOT_LISTENING =
    "J2EE JMS2521";

  static final String RECOVERING_LOCAL_TXNS =
    "J2EE JMS2522";

  /**
   * Takes the server plus three counts. For example, ("srv", 2, 1, 0) yields: srv: OC4J JMS server
   * recovering transactions (commit 2) (rollback 1) (prepared 0).
   */
  static final String RECOVERING_TXNS =
    "J2EE JMS2523";

  /**
   * Codes 2600 to 2612 are miscellaneous errors. NULL_OBJECT takes the reporting object and the
   * name of the null parameter.
   */
  static final String NULL_OBJECT =
    "J2EE JMS2600";

  static final String BAD_FOREIGN =
    "J2EE JMS2601";

  static final String BAD_FORMAT =
    "J2EE JMS2602";

  static final String IN_CONTAINER =
    "J2EE JMS2603";

  static final String DOMAIN_ERROR =
    "J2EE JMS2604";

   /**
    * {0} is the rejected port value, not a reporting object.
    */
   static final String INVALID_INSTANCE_PORT =
    "J2EE JMS2605";

   static final String NOT_SERIALIZABLE =
    "J2EE JMS2606";

   /**
    * Takes four arguments. The text builds a call shape, {2}({3}), from a method name and its
    * argument.
    */
   static final String NOT_SUPPORTED =
    "J2EE JMS2607";

    static final String CANNOT_ASSIGN =
    "J2EE JMS2608";

  /**
   * There is no reporting object. {0} and {1} are the source and the sink that form the loop.
   */
  static final String SAME_DESTINATION =
  "J2EE JMS2609";

  /**
   * Its text quotes with doubled single quotes and a backtick rather than escaped double quotes.
   * Under java.text.MessageFormat rules, each doubled quote prints as one quote, while a lone
   * single quote would stop the placeholder after it from being filled.
   */
  static final String CANNOT_LOCATE_CONSUMER =
    "J2EE JMS2610";

  static final String CANNOT_GET_STATE =
    "J2EE JMS2611";

  static final String CANNOT_SET_STATE =
    "J2EE JMS2612";

    /**
     * Codes 2620 to 2632 concern configuration properties. KNOB_UPDATE_ERROR takes the property
     * and the new value.
     */
    static final String IMMUTABLE_KNOB =
    "J2EE JMS2620";

    static final String KNOB_LISTENER_ERROR =
    "J2EE JMS2630";

    static final String KNOB_UPDATE_ERROR =
    "J2EE JMS2631";

    static final String NO_SUCH_KNOB =
    "J2EE JMS2632";

  /**
   * Codes 2650 to 2656 are object pool checks, all tagged [INTERNAL ERROR]. Pool size must be
   * greater than 0.
   */
  static final String INVALID_POOL_SIZE =
    "J2EE JMS2650";

  static final String DUPLICATE_POOLABLE =
    "J2EE JMS2651";

  static final String INVALID_POOLABLE =
    "J2EE JMS2652";

  static final String REMOVE_ACTIVE =
    "J2EE JMS2653";

  static final String GET_ACTIVE =
    "J2EE JMS2654";

  static final String PUT_INACTIVE =
    "J2EE JMS2655";

  /**
   * {1} is the object being activated when no object could be chosen for eviction.
   */
  static final String NO_VICTIM =
    "J2EE JMS2656";

  /**
   * {1} is the cause of the deserialization failure.
   */
  static final String SELECTOR_READ =
    "J2EE JMS2700";

  static final String INVALID_MESSAGE_TYPE =
    "J2EE JMS2800";

  /**
   * Codes 2900 to 2904 check message header and property keys. A key may be rejected for being
   * null or empty, for being a JMS header, for being a selector reserved word, or for not being a
   * Java identifier.
   */
  static final String CORRUPTED_MAP =
    "J2EE JMS2900";

  static final String INVALID_KEY =
    "J2EE JMS2901";

  static final String HEADER_KEY =
    "J2EE JMS2902";

  static final String SELECTOR_KEY =
    "J2EE JMS2903";

  static final String INVALID_JAVA_ID =
    "J2EE JMS2904";

  /**
   * Codes 3000 to 3010 are storage errors. The page-level texts from 3006 to 3009 end with
   * "freeing page", which reports that the page is released.
   */
  static final String INVALID_OBJID =
    "J2EE JMS3000";

  static final String LOCK_ERROR =
    "J2EE JMS3001";

  static final String QT_MISMATCH =
    "J2EE JMS3002";

  /**
   * The mismatch codes print a required value and a found value as {1} and {2}.
   */
  static final String PAGESIZE_MISMATCH =
    "J2EE JMS3003";

  static final String INVALID_DEST_LEN =
    "J2EE JMS3004";

  static final String DEST_MISMATCH =
    "J2EE JMS3005";

  static final String INVALID_PAGE_SIZE =
    "J2EE JMS3006";

  static final String INVALID_OBJ_SIZE =
    "J2EE JMS3007";

  /**
   * Like INVALID_PAGE_SIZE and INVALID_OBJ_SIZE, it takes the reporter, the bad value and the
   * page.
   */
  static final String INVALID_MAGIC =
    "J2EE JMS3008";

  static final String RECOVER_ERROR =
    "J2EE JMS3009";

  static final String DUP_OBJECT =
    "J2EE JMS3010";

  /**
   * Codes 3100 to 3102 cover consumer removal and lookup. INVALID_CONSUMER takes four arguments,
   * ending with the persistence file and its container.
   */
  static final String DURABLE_IN_TRANS =
    "J2EE JMS3100";

  static final String INVALID_CONSUMER =
    "J2EE JMS3101";

  static final String CONSUMER_UNKNOWN =
    "J2EE JMS3102";

  /**
   * Codes 3180 to 3182 cover MBean lookup and listener registration. Their texts have no
   * reporting-object prefix.
   */
  static final String INSTANCE_NOT_FOUND = 
    "J2EE JMS3180";


  static final String DUPLICATE_LISTENER =
    "J2EE JMS3181";

  static final String LISTENER_NOT_REGISTERED = 
    "J2EE JMS3182";

  /**
   * Codes 3200 to 3206 are XML configuration errors. The text names "jms" as the required root
   * element and {1} as the root actually found.
   */
  static final String XML_CONFIG_ROOT =
    "J2EE JMS3200";

  /**
   * Takes four arguments: the location, the entry already using it, and the entry that could not
   * be created there.
   */
  static final String CF_LOCATION_REUSE =
    "J2EE JMS3201";

  static final String INVALID_DOMAIN =
    "J2EE JMS3202";

  static final String UNKNOWN_FACTORY_NAME =
    "J2EE JMS3203";

  static final String UNKNOWN_DESTINATION_NAME =
    "J2EE JMS3204";

  static final String XML_CONFIG_DEST =
    "J2EE JMS3205";

  /**
   * This text has no placeholders and reports an automatic upgrade rather than a failure.
   */
  static final String UPDATING_SCHEMA_VERSION = 
    "J2EE JMS3206";

  /**
   * This is the highest code in the table. Its text has no placeholders and points to access
   * through the JMS Resource Adapter.
   */
  static final String ATTEMPT_ENLIST_DIRECTLY = 
   "J2EE JMS3280";



    /**
     * Returns the key-and-message table in the two-column form a resource bundle reads, with the
     * code in the first column and its text in the second.
     */
    protected Object[][] getContents()
  {
    // A new array is built on every call. Each row must hold exactly two strings, code then text.
    // A constant with no row has no text to look up, and each key must appear in only one row.
    return new Object[][]
    {
      { CONSUMER_NOT_DURABLE, "[INTERNAL ERROR] {0}: non-durable consumer found in persistence file." },
      { CONSUMER_EXISTS,      "{0}: cannot recreate consumer that exists as {1}." },

      { PREPARE_FOR_READ,      "[INTERNAL ERROR] {0}: error preparing to read a byte/stream message." },
      { INVALID_BUFFER_LENGTH, "{0}: {1}: invalid length specified for buffer of length \"{2}\"." },
      { PREPARE_FOR_WRITE,     "[INTERNAL ERROR] {0}: error preparing to write a byte/stream message." },

      { CONNECTION_ERROR,       "Unable to create a connection to \"{0}:{1}\" as user \"{2}\"." },
      { INVALID_CONSUMER_NAME,  "{0}: durable consumer name cannot be null or empty." },
      { SET_CLIENT_ID_ERROR,    "{0}: setClientID(\"{1}\") must be the first method invoked on a JMS connection, and must not be invoked more than once." },
      { PRESET_CLIENT_ID_ERROR, "{0}: setClientID(\"{1}\") cannot be called on connection with administratively configured clientID \"{2}\"." },
      { BLOCKING_LISTENER,      "{0}: cannot call blocking method \"{1}()\" inside a listener." },
      { MULTI_SESSION_ERROR,    "{0}: cannot create new session inside J2EE container when {1} is currently active." },
      { CONNECTION_REGISTERED,  "[INTERNAL ERROR] {0}: connection is already registered." },
      { INVALID_MAX_MESSAGES,   "{0}: cannot create a consumer with maxMessages \"{1}\", should be > 0." },

      { ALIEN_SESSION_TYPE, "{0}: cannot be used with JMS session of type \"{1}\"." },
      { CONNECTION_MISMATCH, "{0}: created from {1}, cannot be used with {2} created from {3}." },
      { NULL_LISTENER, "{0}: cannot load messages into {1} with null listener." },
      { CANNOT_LOAD_MESSAGE, "Failed to load messages from consumer \"{0}\" and session \"{1}\"." },
      { CANNOT_GET_SESSION, "Failed to get session from server session: {0}." },
      { CANNOT_CREATE_CONSUMER, "Failed to create consumer for destination \"{0}\" with selector \"{1}\"." },
      { CONNECTION_CONSUMER_RUN_ERROR, "{0}: unknown failure while running." },

      { INVALID_DESTINATION_TYPE, "Destination \"{0}\" has invalid type \"{1}\" and cannot be used with OC4J JMS." },
      { DESTINATION_NAME_MISMATCH, "[CONFIGURATION ERROR] {0}: cannot be merged with name \"{1}\"." },
      { DESTINATION_FILE_MISMATCH, "[CONFIGURATION ERROR] {0}: persistence file \"{1}\" cannot be merged with \"{2}\"." },

      { CANNOT_ACKNOWLEDGE, "{0}: cannot acknowledge message with no receive session." },
      { BODY_NOT_READABLE, "{0}: body is not readable." },
      { BODY_NOT_WRITEABLE, "{0}: body is not writeable." },
      { PROPS_NOT_WRITEABLE, "{0}: properties are not writeable." },

      { NULL_DESTINATION, "Destination cannot be null." },
      { TOPIC_BROWSER_ERROR, "Topic browsers must specify a valid durable subscriber name." },
      { IS_CLOSED, "{0}: cannot use a closed object." },
      { NO_MORE_ELEMENTS, "{0}: enumeration has no more elements." },

      { TEMPORARY_DURABLE, "{0} cannot be used with durable subscription \"{1}\"." },
      { INVALID_RECEIVE_TIMEOUT, "{0}: invalid receive timeout \"{1}\", should be >= 0." },
      { CONSUMER_HAS_LISTENER, "{0}: has listener \"{1}\", cannot invoke synchronous receive()." },

      { SPECIAL_DESTINATION, "{0}: cannot create a message producer on special destination." },
      { INVALID_DELIVERY, "{0}: delivery mode \"{1}\" is invalid." },
      { INVALID_PRIORITY, "{0}: priority \"{1}\" is invalid." },
      { INVALID_TTL     , "{0}: time-to-live \"{1}\" is invalid." },
      { HAS_DEFAULT_DESTINATION, "{0}: cannot send message to {1}, sender has default destination." },
      { NO_DEFAULT_DESTINATION,  "{0}: cannot send message without explicit, non-null destination." },
      { NULL_MESSAGE,  "{0}: cannot send null message." },

      { INVALID_DESTINATION_NAME, "{0}: cannot create destination with null/empty name." },
      { HAS_UNPROCESSED_MESSAGES, "{0}: has \"{1}\" unprocessed messages, cannot disable listener or close session." },
      { SCAN_NOT_STARTED, "{0}: {1}: recovery scan has not been started." },
      { INVALID_XA_FLAGS, "{0}: {1}: XA flags are invalid for this operation." },
      { INVALID_XA_TIMEOUT, "{0}: {1}: invalid transaction timeout value." },
      { NESTING_UNSUPPORTED, "{0}: {1}: transaction \"{2}\" is active, cannot nest transactions." },
      { XA_DUPID, "{0}: {1}: cannot specify duplicate xid." },
      { SESSION_HAS_LISTENER, "{0}: has \"{1}\" message listeners and cannot be used for synchronous message receives." },
      { MULTI_LISTENER_ERROR, "{0}: has \"{1}\" asynchronous consumers, cannot add new listener until {2} is stopped." },
      { INVALID_ACK_MODE, "Acknowledge mode \"{0}\" is invalid." },
      { NOT_TRANSACTED, "{0}: cannot invoke \"{1}()\" on non-transacted session." },
      { IS_XA, "{0}: cannot invoke \"{1}()\" on XASession." },
      { IN_GLOBAL_TRANSACTION, "{0}: cannot invoke \"{1}()\", global transaction \"{2}\" is active." },
      { IS_TRANSACTED, "{0}: cannot invoke \"{1}()\" on transacted session." },
      { LISTENER_ERROR, "{0}: listener \"{1}\" failed to process {2} after \"{3}\" attempts; sending message to exception queue." },
      { IN_LOCAL_TRANSACTION, "{0}: cannot start \"{1}\", local transction \"{2}\" is active." },
      { XA_STATE_ERROR, "Transaction \"{0}\" in state \"{1}\" cannot state transition according to flags \"{2}\"." },
      { NO_FORGET, "{0}: cannot forget \"{1}\" since heuristic completions are not supported." },
      { UNSUPPORTED_MSG_OBJECT, "{0}: cannot send message object {1} to internal OC4J JMS exception queue." },
      { SESSION_RUN_ERROR, "{0}: unexpected error during session run." },


      { CORRUPTED_STREAM, "[INTERNAL ERROR] {0}: corrupted stream, found object \"{1}\" of invalid type \"{2}\"." },
      { INCOMPLETE_READ_BYTES, "{0}: readBytes() has not completed reading byte[] field in full." },

      { DELETE_REMOTE, "{0}: cannot delete since connection is remote." },
      { TEMPORARY_IN_USE, "{0}: cannot delete, still in use by message readers." },
      { TEMPORARY_CLOSED, "{0}: originating connection already closed." },

      { ATTACH_ERROR, "[INTERNAL ERROR] {0}: attach called from \"{1}\" without proper lock." },
      { INVALID_OPERATION, "[INTERNAL ERROR] {0}: cannot invoke \"{1}()\"." },
      { INVALID_UNLOCK, "[INTERNAL ERROR] {0}: cannot unlock \"{1}\" via \"{2}\" without a lock." },
      { INVALID_COUNT, "[INTERNAL ERROR] {0}: cannot invoke \"{1}\" via \"{2}\", invalid reference count \"{3}\"." },

      { BAD_DESTINATION, "JMSPermission: destination name \"{0}\" is invalid." },
      { BAD_ACTION, "JMSPermission: actions \"{0}\" specifies an invalid operation \"{1}\"." },
      { INVALID_CONNECTION, "{0}: cannot consume via {1}." },

      { CONNECTION_EXISTS, "[INTERNAL ERROR] {0}: connection \"{1}\" already active in clientID \"{2}\"." },
      { TEMPORARY_EXISTS, "[INTERNAL ERROR] {0}: temporary destination \"{1}\" already exists in connection \"{2}\"." },
      { TEMPORARY_NOT_EXISTS, "{0}: temporary destination \"{1}\" does not exist in connection \"{2}\"." },
      { CONSUMER_ACTIVE, "{0}: cannot recreate or unsubscribe active {1}." },
      { INVALID_CONSID, "[INTERNAL ERROR] {0}: cannot remove unknown consumer ID \"{1}\"." },
      { DURABLE_UNKNOWN, "{0}: durable subscriber \"{1}\" unknown in clientID \"{2}\"." },
      { DESTINATION_UNKNOWN, "{0}: destination \"{1}\" is unknown in connection \"{2}\"." },
      { ACL_ERROR, "{0}: user \"{1}\" is not authorized for operation \"{2}\" on destination \"{3}\"." },

      { SERVER_CLOSED, "{0}: remote server is closed." },
      { NOT_REGISTERED, "[INTERNAL ERROR] {0}: is not yet registered." },
      { PROTOCOL_ERROR, "[PROTOCOL ERROR] {0}: \"{1}\" error, expected \"{2}\", got \"{3}\"."  },
      { INVALID_USER, "{0}: unable to authenticate user \"{1}\"." },
      { COMMUNICATION_ERROR, "[COMMUNICATION ERROR] {0}: {1}: communication error, received invalid command/response code \"{2}\"." },
      { BAD_COMMIT, "{0}: transaction on {1} was rolled back by the OC4J JMS server due to an earlier communication error." },

      { NO_SERVER_SOCKET, "[CONFIGURATION ERROR] {0}: No server socket available to query bind address." },
      { NO_ANONYMOUS_USER, "{0}: failed to authenticate \"{1}/{2}\", no anonymous user." },
      { NO_NAMED_USER, "{0}: failed to authenticate \"{1}/{2}\", no such user." },
      { AUTHENTICATION_ERROR, "{0}: failed to authenticate \"{1}/{2}\" via \"{3}\"." },
      { NOT_ADMIN, "{0}: \"{1}\" is not a valid administrative user authorized for operation \"{2}\"." },
      { SERVER_SHUTDOWN, "Server shutdown in progress, cached object \"{0}\" does not match \"{1}\"." },
      { DESTINATION_REUSE, "[CONFIGURATION ERROR] {0}: destination \"{1}\" already defined." },
      { PERSISTENCE_REUSE, "[CONFIGURATION ERROR] {0}: persistence file \"{1}\" already in use by \"{2}\"." },
      { PERSISTENCE_DISABLED, "{0}: \"{1}\" destination(s) specify persistence files, but persistence is disabled.  Restart OC4J with the JVM system property setting -Doc4j.jms.usePersistence=true to enable persistence.  Leave OC4J running as is to not use persistence." },
      { BIND_CONFLICT, "[CONFIGURATION ERROR] {0}: \"{1}\" already bound to {2}, cannot bind to {3}." },
      { NO_MORE_TX, "[INTERNAL ERROR] {0}: cannot allocate a new transaction for session \"{1}\"." },
      { MODIFIED_CONFIG, "[CONFIGURATION ERROR] {0}: cannot start OC4J JMS with pending XA transactions and a modified configuration.  The original configuration is:\n{1}\nand the new configuration is:\n{2}\nAll persistent destinations in the original configuration must be present in the new configuration.  Each persistent destination in the original configuration must have an identical definition in the new configuration.  Restart OC4J JMS with the original configuration and complete XA recovery before modifying its configuration." },
      { PORT_IN_USE,    "jms.xml: port {0} already in use." },

      { DELETE_EXCEPTION_QUEUE, "Cannot remove the OC4J JMS Exception Queue." },
      { DESTINATION_ACTIVE, "{0}: cannot remove the destination \"{1}\" because it is in use." },
      { PERSISTENCE_FILE_REMOVAL, "{0}: failed to delete the persistence file \"{1}\" for the destination \"{2}\"." },
      { SERVER_INSTANTIATION_ERROR, "Failed to instantiate the JMS Server with ApplicationServer context: {0}" },
      { SET_CONFIG_ERROR, "Failed to set the internal configuration of the OC4J JMS Server with: {0}" },
      { STORE_CONFIG_ERROR, "Failed to write the configuration of the OC4J JMS Server: {0}" },
      { UNABLE_TO_BIND, "Unable to bind the map {0} to the server context {1}" },
      { SERVER_NOT_LISTENING, "{0}: OC4J JMS server not listening for requests: disabled." },
      { RECOVERING_LOCAL_TXNS, "{0}: OC4J JMS server recovering local transactions {1}." },
      { RECOVERING_TXNS, "{0}: OC4J JMS server recovering transactions (commit {1}) (rollback {2}) (prepared {3})." },

      { NULL_OBJECT, "{0}: parameter \"{1}\" cannot be null." },
      { BAD_FOREIGN, "Invalid foreign {0}Message \"{1}\", forcing conversion." },
      { BAD_FORMAT, "{0}: invalid object \"{1}\" of type \"{2}\" found in message." },
      { IN_CONTAINER, "{0}: cannot invoke method \"{1}\" within the J2EE container." },
      { DOMAIN_ERROR, "{0}: JMS domain error, expected \"{1}\", found \"{2}\"." },
      { INVALID_INSTANCE_PORT, "OC4J instance JMS port \"{0}\" is invalid." },
      { NOT_SERIALIZABLE, "{0}: object \"{1}\" is not serializable." },
      { NOT_SUPPORTED, "{0}: cannot modify \"{1}\" via {2}({3})." },
      { CANNOT_ASSIGN, "[CONFIGURATION ERROR] Cannot assign \"{0}\" to type {1}." },
      { SAME_DESTINATION, "Loop detected, source=\"{0}\", sink=\"{1}\"." },
      { CANNOT_LOCATE_CONSUMER, "Unable to locate durable subscription ''{0}'' in clientID `{1}''." },
      { CANNOT_GET_STATE, "Unable to get state for the key \"{0}\"." },
      { CANNOT_SET_STATE, "Unable to set state for client ID \"{0}\" and connection ID \"{1}\"." },

      { IMMUTABLE_KNOB, "[CONFIGURATION ERROR] The configuration property \"{0}\" cannot be modified while the OC4J server is running." },
      { KNOB_LISTENER_ERROR, "[INTERNAL ERROR] An error was encountered when updating Knob value for {0}." },
      { KNOB_UPDATE_ERROR, "[INTERNAL ERROR] Not all KnobListeners were successfully updated for property \"{0}\" with value \"{1}\"." },
      { NO_SUCH_KNOB, "[CONFIGURATION ERROR] No Knobs exist for the property \"{0}\"." },

      { INVALID_POOL_SIZE,   "[INTERNAL ERROR] An invalid pool size \"{0}\" was specified, should be > 0." },
      { DUPLICATE_POOLABLE,  "[INTERNAL ERROR] {0}: object \"{1}\" already added to pool." },
      { INVALID_POOLABLE,    "[INTERNAL ERROR] {0}: object \"{1}\" not in pool." },
      { REMOVE_ACTIVE,       "[INTERNAL ERROR] {0}: object \"{1}\" is active, cannot remove from pool." },
      { GET_ACTIVE,          "[INTERNAL ERROR] {0}: object \"{1}\" is active, cannot get from pool." },
      { PUT_INACTIVE,        "[INTERNAL ERROR] {0}: object \"{1}\" is inactive, cannot put into pool." },
      { NO_VICTIM,           "[INTERNAL ERROR] {0}: cannot find a victim for eviction while attempting to activate \"{1}\"." },

      { SELECTOR_READ,    "[INTERNAL ERROR] Deserialization of message selector \"{0}\" failed due to {1}." },

      { INVALID_MESSAGE_TYPE, "[INTERNAL ERROR] {0}: invalid message type \"{1}\"." },

      { CORRUPTED_MAP, "[INTERNAL ERROR] {0}: corrupted message header, {1} returned object \"{2}\" of invalid type \"{3}\"." },
      { INVALID_KEY,   "{0}: message property key cannot be null/empty." },
      { HEADER_KEY,    "{0}: message property key \"{1}\" is a JMS header." },
      { SELECTOR_KEY,  "{0}: message property key \"{1}\" is a selector reserved word." },
      { INVALID_JAVA_ID, "{0}: message property key \"{1}\" is not a valid Java identifier." },

      { INVALID_OBJID, "{0}: cannot remove invalid object id \"{1}\"." },
      { LOCK_ERROR, "{0}: persistence file \"{1}\" is locked.  Verify that there is no sharing violation and manually remove \"{2}\"." },
      { QT_MISMATCH, "[CONFIGURATION ERROR] {0}: queue/topic mismatch, require \"{1}\", found \"{2}\"." },
      { PAGESIZE_MISMATCH, "[CONFIGURATION ERROR] {0}: pagesize mismatch, require \"{1}\", found \"{2}\"." },
      { INVALID_DEST_LEN, "{0}: invalid destination name length \"{1}\" found." },
      { DEST_MISMATCH, "[CONFIGURATION ERROR] {0}: destination mismatch, require \"{1}\", found \"{2}\"." },
      { INVALID_PAGE_SIZE, "{0}: invalid pagesize \"{1}\" on page \"{2}\", freeing page." },
      { INVALID_OBJ_SIZE, "{0}: invalid datasize \"{1}\" on page \"{2}\", freeing page." },
      { INVALID_MAGIC, "{0}: invalid magic \"{1}\" on page \"{2}\", freeing page." },
      { RECOVER_ERROR, "{0}: unable to recover object \"{1}\", freeing page." },
      { DUP_OBJECT, "[INTERNAL ERROR] {0}: object \"{1}\" already present, cannot add."},

      { DURABLE_IN_TRANS, "{0}: cannot remove {1} which is being used by transacted sessions and/or has unacknowledged messages." },
      { INVALID_CONSUMER, "[INTERNAL ERROR] {0}: invalid consumer \"{1}\" name found in persistence file \"{2}\" in {3}." },

      { CONSUMER_UNKNOWN, "{0}: cannot use or remove unknown {1}." },
      { INSTANCE_NOT_FOUND, "The MBean referred to by the ObjectName \"{0}\" could not be found in the MBeanServer." },
      { DUPLICATE_LISTENER, "Listener {0} is already registered for element \"{1}\"" },
      { LISTENER_NOT_REGISTERED, "Listener {0} is not registered for element \"{1}\"" },

      { XML_CONFIG_ROOT, "[CONFIGURATION ERROR] {0}: configuration contains \"{1}\" as root node, expected \"jms\"." },
      { CF_LOCATION_REUSE, "[CONFIGURATION ERROR] {0}: location \"{1}\" already in use for \"{2}\", cannot be used to create \"{3}\"." },
      { INVALID_DOMAIN, "[CONFIGURATION ERROR] {0}: JMS domain \"{1}\" is unknown." },
      { UNKNOWN_FACTORY_NAME, "[CONFIGURATION ERROR] {0}: cannot remove unknown connection factory \"{1}\"." },
      { UNKNOWN_DESTINATION_NAME, "[CONFIGURATION ERROR] {0}: cannot remove unknown destination \"{1}\"." },
      { XML_CONFIG_DEST, "[CONFIGURATION ERROR] {0}: {1} name \"{2}\" already in use for {3}." },
      { UPDATING_SCHEMA_VERSION, "The OC4J JMS configuration read was formatted based on a deprecated schema.  The configuration has been updated to the standard of the new schema." },
      { ATTEMPT_ENLIST_DIRECTLY, "Attempt to enlist OC4J JMS in a transaction directly.  In order to participate in a recoverable transaction OC4J JMS must be accessed via the JMS Resource Adapter" }
    };
  }
}
