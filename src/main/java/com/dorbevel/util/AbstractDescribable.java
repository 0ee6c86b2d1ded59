package com.dorbevel.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Base of the descriptor parts: a name, a display name and a description, and property change
 * events for the edits made to them and to the subclasses' values.
 */
public abstract class AbstractDescribable
  implements Serializable
{
  private String id;
  private String name;
  private String displayName;
  private String description;
  private transient PropertyChangeSupport changes;

  public AbstractDescribable()
  {
  }

  public AbstractDescribable(String name)
  {
    this.name = name;
  }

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

  public synchronized void addPropertyChangeListener(PropertyChangeListener listener)
  {
    if (this.changes == null)
      this.changes = new PropertyChangeSupport(this);
    this.changes.addPropertyChangeListener(listener);
  }

  /**
   * Tells the listeners, if any, that a property changed.
   */
  public void firePropertyChangeEvent(String property, Object oldValue, Object newValue)
  {
    PropertyChangeSupport changes = this.changes;

    if (changes != null)
      changes.firePropertyChange(property, oldValue, newValue);
  }
}
