package oracle.j2ee.xml;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.j2ee.util.CustomerLogger;

import org.xml.sax.SAXException;

/** Log messages for the XML entity resolution. **/

public class XMLMessages {

  /**
   * var for our own Logger instance
   */
  private static Logger m_logger = CustomerLogger.getLogger("oracle.j2ee.xml",
                                                   XMLMessageBundle.class.getName());


  /**
   * The function writes the stack trace to Finer debug level.
   *
   * @param  t    the exception to log
   */
  public static void finerException(Throwable t) {

    // The check skips the log call entirely when FINER is off, so no record is built for the
    // exception.
    if (isLoggable(Level.FINER))
      m_logger.log(Level.FINER, XMLMessageBundle.KEY_XML_EXCEPTION,
                   t);
  }


  /**
   * The function writes the stack trace to WARNING level.
   *
   * @param  t    the exception to log
   */
  public static void warningException(Throwable t) {

    if (isLoggable(Level.WARNING))
      m_logger.log(Level.WARNING, XMLMessageBundle.KEY_XML_EXCEPTION,
                   t);
  }

   /**
   * Gets our Logger instance. Someone else might want to use it
   *
   * @return    the current Logger Instance.
   **/

   static Logger getLogger() {
    // Package-private, so only classes in oracle.j2ee.xml share this logger and its bundle.
    return m_logger;
  }


  /**
   * This is a convenience method to check if the Logger.level is
   * loggable at a particular level
   *
   * @param level    the level to check
   *
   * @return true if the level is a valid one
   */
  private static boolean isLoggable(Level level) {
    return m_logger.isLoggable(level);
  }


  /**
   * This method logs a warning that the entity resolver config file could
   * not be found, and also prints the message to System.err.
   *
   * @param   entityResolverConfigFileName the config file name
   * @param   fnfe                         The FNFE
   */
  public static void warningEntityResolverConfigNotFound(String entityResolverConfigFileName, 
                                                       FileNotFoundException fnfe) {
    // Both the log record and the System.err line are written only when WARNING is loggable; with
    // WARNING disabled nothing reaches System.err either.
    if (isLoggable(Level.WARNING)) {
      Object[] args = {entityResolverConfigFileName};
      m_logger.log(Level.WARNING, XMLMessageBundle.KEY_MISSING_ENTITY_RESOLVER_CONFIG_FILE,
                   args);
      // Logs a second WARNING record carrying the exception's stack trace, using the generic
      // "Exception Encountered" message.
      warningException(fnfe);

      // Formats the same pattern directly from the bundle, so the console line matches the logged
      // text; e.g. args {"resolver.xml"} gives "Entity Resolver config file resolver.xml not
      // found. This error will prohibit XML validation".
      System.err.println(MessageFormat.format(XMLMessageBundle.getBundle(XMLMessageBundle.class.getName()).getString(XMLMessageBundle.KEY_MISSING_ENTITY_RESOLVER_CONFIG_FILE), args));
    }
  }


  /**
   * This method logs a warning that the entity resolver config file is 
   * not readable, and also prints the message to System.err.
   *
   * @param   entityResolverConfigFileName the config file name
   * @param   ex                           The IOE encountered while reading
   *          the config file
   */
  public static void warningEntityResolverConfigNotReadable(String entityResolverConfigFileName, 
                                                          IOException ex) {
    // Same pattern as the not-found case: log, stack trace, then System.err, all gated on WARNING.
    if (isLoggable(Level.WARNING)) {
      Object[] args = {entityResolverConfigFileName};
      m_logger.log(Level.WARNING, XMLMessageBundle.KEY_IOE_ENTITY_RESOLVER_CONFIG_FILE, 
                   args);
      warningException(ex);

      System.err.println(MessageFormat.format(XMLMessageBundle.getBundle(XMLMessageBundle.class.getName()).getString(XMLMessageBundle.KEY_IOE_ENTITY_RESOLVER_CONFIG_FILE), args));
    }
  }


  /**
   * finer debug message logged when we register a public id to an
   * entity resolver.
   * @param   publicId the public id to be used for registering with the
   *          resolver.
   * @param   location the location of the entity
   */
  public static void finerRegisterEntityPublicId(String publicId, 
                                                 String location) {
    if (isLoggable(Level.FINER)) {
      Object[] args = {publicId, location};
      m_logger.log(Level.FINER, XMLMessageBundle.KEY_REGISTER_ENTITY_PUBLIC_ID,
                   args);
    }
  }
  /**
   * finer debug message logged when we register a system id to an
   * entity resolver.
   * @param   systemId the system id to be used for registering with the
   *          resolver.
   * @param   location the location of the entity
   */
  public static void finerRegisterEntitySystemId(String systemId, 
                                                 String location) {
    if (isLoggable(Level.FINER)) {
      Object[] args = {systemId, location};
      m_logger.log(Level.FINER, XMLMessageBundle.KEY_REGISTER_ENTITY_SYSTEM_ID,
                   args);
    }
  }
  /**
   * finer debug level message when the resolver could resolve an entity
   * @param   publicId registered public id for the entity
   * @param   systemId registered system id for the entity
   * @param   location  the location of the entity
   */
  public static void finerSucessfullyResolvedEntity(String publicId, 
                                                    String systemId, 
                                                    String location) {
    if (isLoggable(Level.FINER)) {
      Object[] args = {publicId, systemId, location};
      m_logger.log(Level.FINER, XMLMessageBundle.KEY_RESOLVE_SUCCESS,
                   args);
    }
  }
  /**
   * finer debug level message when an embedded entity was found as a file
   * or a file location
   * @param entity the embedded entity name searched for
   */
  public static void finerEntityFoundAsFile(String entity) {
    if (isLoggable(Level.FINER)) {
      Object[] args = {entity};
      m_logger.log(Level.FINER, XMLMessageBundle.KEY_FOUND_AS_FILE,
                   args);
    }
  }
  /**
   * finer debug level message when an entity was not found as a file and
   * the classpath is searched next.
   * @param entity the embedded entity name searched for
   */
  public static void finerEntityNotFoundAsFileCheckClassPath(String entity) {
    if (isLoggable(Level.FINER)) {
      Object[] args = {entity};
      m_logger.log(Level.FINER, XMLMessageBundle.KEY_NOT_FOUND_AS_FILE_CHECK_CLASSPATH,
                   args);
    }
  }
  /**
   * finer debug level message when the entity was found in the classpath.
   * @param entity the embedded entity name searched for
   */
  public static void finerEntityFoundInClasspath(String entity) {
    if (isLoggable(Level.FINER)) {
      Object[] args = {entity};
      m_logger.log(Level.FINER, XMLMessageBundle.KEY_FOUND_IN_CLASSPATH,
                   args);
    }
  }
  /**
   * finer debug level message when the entity was not found in the
   * classpath.
   * @param entity the embedded entity name searched for
   */
  public static void finerEntityNotFoundInClasspath(String entity) {
    if (isLoggable(Level.FINER)) {
      Object[] args = {entity};
      m_logger.log(Level.FINER, XMLMessageBundle.KEY_NOT_FOUND_IN_CLASSPATH,
                   args);
    }
  }

  /**
   * Logs that the resolver was built from a config file; the name fills {0} of message XML00011.
   */
  public  static void finerCreatedEntityResolver(String entityResolverConfigFile) {
    if (isLoggable(Level.FINER)) {
      Object[] args = {entityResolverConfigFile};
      m_logger.log(Level.FINER, XMLMessageBundle.KEY_CREATED_ENTITY_RESOLVER_WITH_FILE,
                   args);
    }
  }
 
  public static void finerCreatedEntityResolverFromClasspath(String url) {
    if (isLoggable(Level.FINER)) {
      Object[] args = {url};
      m_logger.log(Level.FINER, XMLMessageBundle.KEY_CREATED_ENTITY_RESOLVER_WITH_URL,
                   args);
    }
  }

  /**
   * Logged at CONFIG rather than WARNING, so it is suppressed under the default INFO threshold.
   */
  public static void configIOEInEntityResolverConfig(URL url, IOException e) {
    if (isLoggable(Level.CONFIG)) {
      Object[] args = {url, e};
      m_logger.log(Level.CONFIG, XMLMessageBundle.KEY_IOE_ENTITY_RESOLVER_CONFIG,
                   args);
    }
  }

  public static void configSAXEInEntityResolverConfig(URL url, SAXException e) {
    if (isLoggable(Level.CONFIG)) {
      Object[] args = {url, e};
      m_logger.log(Level.CONFIG, XMLMessageBundle.KEY_SAXE_ENTITY_RESOLVER_CONFIG,
                   args);
    }
  }

  /**
   * The pattern "{0} happened closing {1}" takes the exception first and the URL second.
   */
  public static void finestIOEClosingEntityResolverConfigStream(IOException e, URL url) {
    if (isLoggable(Level.FINEST)) {
      Object[] args = {e, url};
      m_logger.log(Level.FINEST, XMLMessageBundle.KEY_IOE_CLOSING_ENTITY_RESOLVER_CONFIG_STREAM,
                   args);
    }
  }
}
