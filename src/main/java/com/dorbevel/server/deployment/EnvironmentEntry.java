/*
 * Models one env-entry of a deployment descriptor: a name, a declared wrapper type, a descriptor
 * value and an optional runtime override value. The DOM constructor reads the standard descriptor
 * element, and parseOrionXML later reads the override from a mapping element. getValue prefers the
 * override and converts the chosen string to the declared type through the static getValue.
 * writeXML and writeOrionXML write the two forms back, and initializeEnvironmentEntries turns a
 * list of entries into a name-to-object map. Type, name, description and injection target live in
 * the InjectableReference and AbstractDescribable superclasses.
 */
package com.dorbevel.server.deployment;

import com.dorbevel.xml.XMLizable;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EnvironmentEntry
  extends InjectableReference
  implements XMLizable, Serializable
{
  /**
   * Value taken from env-entry-value; it may stay null, in which case getValue throws unless a
   * runtime value is set.
   */
  protected String value;
  /**
   * Override set from the mapping element or setRuntimeValue; when non-null it wins over value in
   * getValue and writeOrionXML.
   */
  protected String runtimeValue;
  
  /**
   *  Constructor that allows to create just a named environment
   *
   * @param   name        name of the environment
   * @param   value       value of the environment
   * @param   type        type of the environment
   * @param   description description of the environment
   */
  public EnvironmentEntry(String name, String value, String type, String description)
  {
    setName(name);
    setDescription(description);
    this.value = value;
    // The type is stored as the target class and, unlike in the DOM constructor, is not checked
    // against the allowed wrapper list.
    setTargetClass(type);
  }

  public EnvironmentEntry(org.w3c.dom.Node parent)
    throws InstantiationException
  {
    org.w3c.dom.NodeList nodes = parent.getChildNodes();
    boolean nameSet = false;
    boolean typeSet = false;

    if (nodes != null)
    {
      for (int i = 0; i < nodes.getLength(); i++)
      {
        org.w3c.dom.Node node = nodes.item(i);
        String name = node.getNodeName();
        // DOM gives text, comment and similar nodes names starting with '#', so only element
        // children are inspected.
        if (!name.startsWith("#"))
        {
          String value = com.dorbevel.xml.XMLUtils.getStringValue(node);

          // An empty name does not count as set, so it ends in the missing-name error below.
          if (name.equals("env-entry-name") && !value.equals(""))
          {
            setName(value);
            nameSet = true;
          }
          else if (name.equals("env-entry-value"))
            this.value = value;
          else if (name.equals("env-entry-type"))
          {
            setTargetClass(value);
            typeSet = true;
          }
          else if (name.equals("description"))
            setDescription(value);
          else if (!parseInjectionTarget(node))
            throw new InstantiationException("Unknown environment-entry tag: " + name);
        }
      }
    }

    // These checks run only after all children are read, so the order of subtags inside the
    // element does not matter.
    if (!nameSet)
    {
      throw new InstantiationException("env-entry with missing env-entry-name subtag or empty value");
    }

    if (!typeSet)
    {
      throw new InstantiationException("env-entry '" + getName() + "' lacks an env-entry-type subtag");
    }

    String type = getTargetClass();

    // The declared type must name one of nine wrapper classes exactly; a short name such as
    // 'Integer' is rejected.
    if ( !( type.equals("java.lang.Boolean") || type.equals("java.lang.String")    ||
            type.equals("java.lang.Integer") || type.equals("java.lang.Double")    ||
            type.equals("java.lang.Byte")    || type.equals("java.lang.Short")     ||
            type.equals("java.lang.Long")    || type.equals("java.lang.Character") ||
            type.equals("java.lang.Float")))
    {
      throw new InstantiationException("Invalid env-entry-type for env-entry '" + getName() + "': '" + type +"', " +
                                       "legal values are: " +
                                       "'java.lang.Boolean', " +
                                       "'java.lang.String', " +
                                       "'java.lang.Integer', " +
                                       "'java.lang.Double', " +
                                       "'java.lang.Byte', " +
                                       "'java.lang.Short', " +
                                       "'java.lang.Long', " +
                                       "'java.lang.Character' and " +
                                       "'java.lang.Float'");
    }
  }
  
  /**
   * Returns the type of the environment
   */
  public String getType()
  {
    return getTargetClass();  
  }

  /**
   * Returns the value the environment is bound to
   */
  public Object getValue()
    throws InstantiationException
  {
    // The runtime value, when present, replaces the descriptor value before conversion; the type
    // to convert to comes from the target class.
    return getValue("env-entry","env-entry-type",getName(),getTargetClass(), runtimeValue == null ? value : runtimeValue);
  }

  /**
   * Returns the non-runtime value of this env-entry.
   */
  public String getEnvEntryValue()
  {
    return value;
  }

  /**
   * Converts a string to an object of the named type; tagName and typeTagName only shape the final
   * error message. For example, type java.lang.Integer with value '42' gives Integer 42, while
   * '4x' gives 'Invalid numeric value: 4x'.
   */
  public static Object getValue(String  tagName,
                                String  typeTagName,
                                String  name,
                                String  type,
                                String  value)
    throws InstantiationException
  {
    if (value == null)
    {
      throw new InstantiationException("Value not set for env-entry " + name);
    }

    // A null type returns the raw string without conversion.
    if (type == null)
    {
      return value;
    }

    try
    {
      // Boolean.valueOf yields true only for 'true' in any letter case, so 'yes' or '1' become
      // false rather than an error.
      if (type.equals("java.lang.Boolean"))
        return Boolean.valueOf(value);

      if (type.equals("java.lang.String"))
        return value;

      if (type.equals("java.lang.Integer"))
        return Integer.valueOf(value);

      if (type.equals("java.lang.Double"))
        return Double.valueOf(value);

      if (type.equals("java.lang.Byte"))
        return Byte.valueOf(value);

      if (type.equals("java.lang.Short"))
        return Short.valueOf(value);

      if (type.equals("java.lang.Long"))
        return Long.valueOf(value);

      if (type.equals("java.lang.Character"))
      {
        // A Character entry needs exactly one character: '' and 'ab' both fail, while 'x' yields
        // 'x'.
        if (value.length() == 0)
        {
          throw new InstantiationException("No value specified for java.lang.Character env-entry '" +
                                           name + "'");
        }

        if (value.length() > 1)
        {
          throw new InstantiationException("Invalid value specified for java.lang.Character env-entry '" +
                                           name + "': " +
                                           '\'' + value + '\'');
        }

        return new Character(value.charAt(0));
      }

      if (type.equals("java.lang.Float"))
        return Float.valueOf(value);
    }
    catch (java.lang.NumberFormatException e)
    {
      throw new InstantiationException("Invalid numeric value: " + value);
    }

    // Reached only when type names none of the handled classes, for example 'java.util.Date'.
    throw new InstantiationException("Unknown " + typeTagName + " for " + tagName + " " + name + ": '" + type + '\'');
  }

  /**
   * Writes the Deployment Descriptor member in a xml
   * format onto the stream
   *
   * @param   out  the stream to use for writing to
   */
  public void writeXML(java.io.PrintWriter out, String indention)
  {
    // A missing name or type is written as 'unnamed' or java.lang.String, and a null value as an
    // empty element, so the output always has these three tags.
    out.println(indention + "<env-entry>");
    if(getDescription() != null)
      out.println(indention + "\t<description>" + com.dorbevel.xml.XMLUtils.encode(getDescription()) + "</description>");
    if(getName() != null)
      out.println(indention + "\t<env-entry-name>" + com.dorbevel.xml.XMLUtils.encode(getName()) + "</env-entry-name>");
    else
      out.println(indention + "\t<env-entry-name>unnamed</env-entry-name>");
    if(getTargetClass() != null)
      out.println(indention + "\t<env-entry-type>" + com.dorbevel.xml.XMLUtils.encode(getTargetClass()) + "</env-entry-type>");  
    else 
      out.println(indention + "\t<env-entry-type>java.lang.String</env-entry-type>");  
    if(value != null)
      out.println(indention + "\t<env-entry-value>" + com.dorbevel.xml.XMLUtils.encode(value) + "</env-entry-value>");
    else
      out.println(indention + "\t<env-entry-value></env-entry-value>");
    // The injection target is written last, one tab deeper, inside the env-entry element.
    writeInjectableXML(out, indention + "\t");
    out.println(indention + "</env-entry>");
  }

  /**
   * Fills the DeploymentMember with a Node made by an
   * orion_ejb_jar.xml.
   *
   * @param   parent  the DOM to take the parameter from
   */
  public void parseOrionXML(org.w3c.dom.Node parent)
    throws InstantiationException
  {
    // Element body text is tried first; the 'value' attribute is read only when the body is null,
    // and having neither is an error.
    runtimeValue = com.dorbevel.xml.XMLUtils.getStringValue(parent);
    if (runtimeValue == null) {
	runtimeValue = com.dorbevel.xml.XMLUtils.getNodeAttribute(parent, "value");
	if (runtimeValue == null)
	    throw new InstantiationException("env-entry-mapping '"+getName()+"' must contain a body (value)");
    }
  }

  /**
   * Writes the DeploymentMember in an orion_ejb_jar.xml format
   * onto a print stream
   *
   * @param   out  the stream to use for printing onto it
   */
  public void writeOrionXML(java.io.PrintWriter out, String indention)
  {
    // The mapping body holds the override if there is one, otherwise the descriptor value.
    out.println(indention + "<env-entry-mapping name=\"" + com.dorbevel.xml.XMLUtils.encode(getName()) + "\">" + com.dorbevel.xml.XMLUtils.encode(runtimeValue == null ? value : runtimeValue) + "</env-entry-mapping>");
  }

  /**
   * Returns a string representation of the member
   *
   * @see  java.lang.String
   */
  public String toString()
  {
    // A null description, value or mapping is printed as the text 'null'; name and type get the
    // same defaults as in writeXML.
    StringBuffer buf = new StringBuffer();
    
    buf.append("  description:  ");
    buf.append(getDescription());
    buf.append("\n");
    
    buf.append("  env-entry-name:  ");
    buf.append((getName() != null) ? getName() : "unnamed");
    buf.append("\n");

    buf.append("  env-entry-type:  ");
    buf.append(getTargetClass() != null ? getTargetClass() : "java.lang.String");
    buf.append("\n");

    buf.append("  env-entry-value:  ");
    buf.append(value);
    buf.append("\n");
    
    buf.append("  env-entry-mapping:  ");
    buf.append(runtimeValue);
    buf.append("\n");
    
    return buf.toString();
  }

  public boolean hasRuntimeValue()
  {
    return null != runtimeValue;
  }

  /**
   * initialize all Environment-Entries in the given list
   * defined by their name
   *
   * @param  environments the environment to set
   * @param  entries the EnvironmentEntry-list to use
   */
  public static void initializeEnvironmentEntries (Map  environments,
                                                   List entries)
    throws InstantiationException
  {
    // Each list element must be an EnvironmentEntry. Entries sharing a name overwrite earlier ones
    // in the map, and a conversion failure stops the loop with the map already holding the entries
    // before it.
    Iterator iterator = entries.iterator();

    while (iterator.hasNext())
    {
      EnvironmentEntry entry = (EnvironmentEntry) iterator.next();
      environments.put(entry.getName(), entry.getValue());
    }
  }
  
  public void setValue (String value)
  {
    String oldValue = this.value;
    this.value = value;
    // Listeners get the old and new descriptor value under the property name 'value'.
    firePropertyChangeEvent("value", oldValue, value);
  }

  public void setRuntimeValue (String value)
  {
    String oldValue = this.runtimeValue;
    this.runtimeValue = value;
    // Listeners get the old and new override under 'runtimeValue'; passing null makes getValue
    // fall back to the descriptor value.
    firePropertyChangeEvent("runtimeValue", oldValue, value);
  }

  public String getRuntimeValue()
  {
    return this.runtimeValue;
  }

}
