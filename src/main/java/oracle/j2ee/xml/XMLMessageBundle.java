package oracle.j2ee.xml;

import oracle.j2ee.util.LogMessageBundle;

/**
 * This class defines the resource bundles for
 * various xml messages.
 * @see oracle.j2ee.util.LogMessageBundle
 */
public class XMLMessageBundle extends LogMessageBundle
{
  public static final String KEY_MISSING_ENTITY_RESOLVER_CONFIG_FILE
                                                    = "J2EE XML0001";

  public static final String KEY_IOE_ENTITY_RESOLVER_CONFIG_FILE
                                                    = "J2EE XML0002";

  public static final String KEY_REGISTER_ENTITY_PUBLIC_ID
                                                    = "J2EE XML0003";

  public static final String KEY_REGISTER_ENTITY_SYSTEM_ID
                                                    = "J2EE XML0004";

  public static final String KEY_XML_EXCEPTION
                                                    = "J2EE XML0005";

  public static final String KEY_RESOLVE_SUCCESS
                                                    = "J2EE XML0006";

  public static final String KEY_NOT_FOUND_AS_FILE_CHECK_CLASSPATH
                                                    = "J2EE XML0007";

  public static final String KEY_FOUND_AS_FILE
                                                    = "J2EE XML0008";

  public static final String KEY_FOUND_IN_CLASSPATH
                                                    = "J2EE XML0009";

  /**
   * Keys from here on carry a five-digit suffix ("XML00010", not "XML0010"), so they do not sort
   * or compare in step with the first nine; callers must use these constants rather than build the
   * key text.
   */
  public static final String KEY_NOT_FOUND_IN_CLASSPATH
                                                    = "J2EE XML00010";

  public static final String KEY_CREATED_ENTITY_RESOLVER_WITH_FILE
                                                    = "J2EE XML00011";

  public static final String KEY_CREATED_ENTITY_RESOLVER_WITH_URL
                                                    = "J2EE XML00012";

  public static final String KEY_IOE_ENTITY_RESOLVER_CONFIG
                                                    = "J2EE XML00013";

  public static final String KEY_SAXE_ENTITY_RESOLVER_CONFIG
                                                    = "J2EE XML00014";

  public static final String KEY_IOE_CLOSING_ENTITY_RESOLVER_CONFIG_STREAM
                                                    = "J2EE XML00015";

  /**
   * Each row pairs a key constant with its message pattern; {0}, {1} and {2} are filled in order
   * from the args array that XMLMessages passes with that key.
   */
  private static final Object[][] CONTENTS =
    {
      /* J2EE XML0001 EntityResolver config file not found */
      { KEY_MISSING_ENTITY_RESOLVER_CONFIG_FILE,
        "Entity Resolver config file {0} not found. " +
        "This error will prohibit XML validation"},

      /* J2EE XML0002 IOException while reading config  */
      { KEY_IOE_ENTITY_RESOLVER_CONFIG_FILE,
        "IOException happened reading {0} . Ensure this file is readable"},

      /* J2EE XML0003 Registering public id of an entity */
      { KEY_REGISTER_ENTITY_PUBLIC_ID,
        "Public id {0} used to register entity at location {1}"},

      /* J2EE XML0004 Registering system id of an entity  */
      { KEY_REGISTER_ENTITY_SYSTEM_ID,
        "System id {0} used to register entity at location {1}"},

      /* J2EE XML0005 Exception  */
      { KEY_XML_EXCEPTION,
        "Exception Encountered"},

      /* J2EE XML0006 Successfully resolved an entity */
      { KEY_RESOLVE_SUCCESS,
        "Successfully resolved entity using either the public id " +
        "{0}, or the system id {1} or location {2} "},

      /* J2EE XML0007 Entity not found. checking classpath */
      { KEY_NOT_FOUND_AS_FILE_CHECK_CLASSPATH,
        "Entity not found either as a file or a file url, " +
        "now checking the classpath for {0}"},

      /* J2EE XML0008 Entity found as a file  */
      { KEY_FOUND_AS_FILE,
        "Entity found successfully as either file or a file url at {0}"},

      /* J2EE XML0009 Entity found in the classpath */
      { KEY_FOUND_IN_CLASSPATH,
        "Entity {0} found in the classpath"},

      /* J2EE XML00010 Entity not found in the classpath */
      { KEY_NOT_FOUND_IN_CLASSPATH,
        "Entity {0} not found in the classpath"},

       /* J2EE XML00011 Instantiated Entity Resolver with a file */
      { KEY_CREATED_ENTITY_RESOLVER_WITH_FILE,
        "Successfully created Entity Resolver using :{0}  "},

      /* J2EE XML00012 instantiated the entity resolver from a config
       * file found in the classpath.
       */
      { KEY_CREATED_ENTITY_RESOLVER_WITH_URL,
        "Successfully created Entity Resolver using :{0} found in the classpath  "},

      /* J2EE XML00013 unable to read config file. */
      { KEY_IOE_ENTITY_RESOLVER_CONFIG,
        "Reading entity-resolver-config {0} resulted in IOException  {1}"},

      /* J2EE XML00014 unable to read config file. */
      { KEY_SAXE_ENTITY_RESOLVER_CONFIG,
        "Reading entity-resolver-config {0} resulted in SAXException  {1}"},

      /* J2EE XML00015 unable to close entity resolver config stream. */
      { KEY_IOE_CLOSING_ENTITY_RESOLVER_CONFIG_STREAM,
        "{0} happened closing {1}"}

    };

  /**
   * Returns the shared static table itself, so any change a caller makes to the array changes
   * every lookup.
   */
  protected Object[][] getContents()
  {
    // Each key must appear exactly once here, or lookups for the missing key fail while the
    // duplicate shadows another entry.
    return CONTENTS;
  }
}
