/*
 * Base class for deployment references that can name an injection target: it stores a target kind,
 * a target name and a target class on top of the describable name and description. Subclass
 * parsers hand each unrecognised child element to parseInjectionTarget, which consumes an
 * injection-target element, and writeInjectableXML writes that target back inside the subclass's
 * own element.
 */
package com.dorbevel.server.deployment;

import com.dorbevel.util.AbstractDescribable;

public class InjectableReference
  extends AbstractDescribable
{
  /**
   * Target kinds for the target field; a new reference starts as UNDEFINED, and only setTarget or
   * the three-argument constructor changes it.
   */
  public static final int UNDEFINED = -1;
  public static final int FIELD = 0;
  public static final int PROPERTY = 1;
  
  private int target = UNDEFINED;
  private String targetName;
  private String targetClass;

  public InjectableReference()
  {
  }
  
  public InjectableReference(String name)
  {
    super(name);
  }

  public InjectableReference(int target, String targetName, String targetClass)
  {
    // The target name also serves as the describable name.
    super (targetName);
    setTarget(target);
    setTargetName(targetName);
    setTargetClass(targetClass);
  }
  
  public InjectableReference(String id, String displayName, String description)
  {
    super(id, displayName, description);
  }
  
  /**
   * Parses for an injection-target element.
   */
  protected boolean parseInjectionTarget(org.w3c.dom.Node node) throws InstantiationException
  {
    // Returns true when node was an injection-target element and has been consumed, and false
    // otherwise, so the caller can report an unknown tag.
    boolean result;
    String name = node.getNodeName();
    if (name.equals("injection-target")) {
      
      // Any earlier target name, including one set through setTargetName or the constructor, makes
      // a second target an error.
      if (targetName != null) {
        throw new InstantiationException("Multiple <injection-target> tags are currently not supported.");
      }
      
      targetName = com.dorbevel.xml.XMLUtils.getSubnodeValue(node, "injection-target-name");
      if (targetName == null) {
        throw new InstantiationException("Missing <injection-target-name> element from <injection-target>");
      }
      
      result = true;
      
    }
    else {
      result = false;
    }
    
    return result;
  }

  public int getTarget()
  {
    return target;
  }
  
  public void setTarget(int value)
  {
    target = value;
  }

  public String getTargetName()
  {
    return targetName;
  }
  
  public void setTargetName(String value)
  {
    targetName = value;
  }
  
  public String getTargetClass()
  {
    return targetClass;
  }
  
  protected void setTargetClass(String value)
  {
    targetClass = value;
  }
  
  public void writeInjectableXML(java.io.PrintWriter out, String indention)
  {
    // injection
    if (targetName != null) {
	// Only the target name is written; the target class and target kind are left out of this
	// output.
	out.println(indention + "<injection-target>");
	out.println(indention + "\t<injection-target-name>" + targetName + "</injection-target-name>");
	out.println(indention + "</injection-target>");
    }
  }
}
