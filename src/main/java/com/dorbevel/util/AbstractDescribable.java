/*
 * Holds an id, a name, a display name and a description that travel with the object when it is
 * serialized. Each setter keeps the old value and then calls firePropertyChangeEvent with the old
 * and new values. That method does nothing here, so a subclass can override it to observe changes.
 * The id has no accessor here and is set only by the three-argument constructor.
 */
package com.dorbevel.util;

import java.io.Serializable;

/**
 * Base of the descriptor parts: a name, a display name and a description.
 */
public abstract class AbstractDescribable
  implements Serializable
{
  private String id;
  private String name;
  private String displayName;
  private String description;

  public AbstractDescribable()
  {
  }

  public AbstractDescribable(String name)
  {
    this.name = name;
  }

  /**
   * The name is not set here and stays null.
   */
  public AbstractDescribable(String id, String displayName, String description)
  {
    this.id = id;
    this.displayName = displayName;
    this.description = description;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String name)
  {
    // The old value is read before the assignment so the event gets both values.
    String old = this.name;
    this.name = name;
    firePropertyChangeEvent("name", old, name);
  }

  public String getDisplayName()
  {
    return this.displayName;
  }

  public void setDisplayName(String displayName)
  {
    String old = this.displayName;
    this.displayName = displayName;
    firePropertyChangeEvent("displayName", old, displayName);
  }

  public String getDescription()
  {
    return this.description;
  }

  public void setDescription(String description)
  {
    String old = this.description;
    this.description = description;
    firePropertyChangeEvent("description", old, description);
  }

  /**
   * Tells the listeners that a property changed; a client registers none.
   */
  public void firePropertyChangeEvent(String property, Object oldValue, Object newValue)
  {
  }
}
