/*
 * Declares lookup of a localized string by class and key, with a fallback default and an
 * argument-taking variant.
 */
package oracle.oc4j.corba.util;

public interface LocalStringManager
{

  public abstract String getLocalString(Class clazz, String key, String defaultValue);

  public abstract String getLocalString(Class clazz, String key, String defaultValue, Object args[]);
}
