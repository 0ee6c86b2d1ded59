/*
 * Works out which remote interfaces a class exposes for proxy creation. initInterfaceTypes walks
 * the class and its superclasses and keeps interfaces that extend java.rmi.Remote, leaving out
 * Remote itself and ClusterOnly types. It reduces each interface hierarchy to its most specific
 * member. An instance built from ready-made interfaces and a proxy constructor skips that work and
 * has no object type.
 */
package com.dorbevel.server.rmi;

import com.dorbevel.reflect.InterfaceType;

import java.lang.reflect.Constructor;

public class RMIInterfaceType extends InterfaceType
{

    static final Class JAVA_RMI_REMOTE    = java.rmi.Remote.class;
    static final Class CLUSTER_ONLY       = ClusterOnly.class;

    private Class m_objectType;

    public RMIInterfaceType(Class objectType)
    {
      m_objectType = objectType;
    }

    public RMIInterfaceType(Class[] interfaces, Constructor proxyConstructor)
    {
      this.interfaces = interfaces;
      this.proxyConstructor = proxyConstructor;
    }

    public Class getObjectType()
    {
      return m_objectType;
    }

    public void initInterfaceTypes()
    {
        // Already set when the second constructor was used or after an earlier run, so repeated
        // calls do nothing.
        if (interfaces != null)
            return;

        Class clazz = m_objectType;
        Class[] temp = new Class[3];
        int count = 0;

        // Only interfaces declared directly on each class are read; interfaces those extend are
        // handled through the isAssignableFrom tests, not listed separately.
        for (; clazz != Object.class; clazz = clazz.getSuperclass())
        {
            Class[] clazzes = clazz.getInterfaces();

            for (int i = 0; i < clazzes.length; i++)
            {
                if (clazzes[i] == JAVA_RMI_REMOTE)
                    continue;

                if (!JAVA_RMI_REMOTE.isAssignableFrom(clazzes[i]))
                    continue;

                if(CLUSTER_ONLY.isAssignableFrom(clazzes[i]))
                  continue; //Skip ...

                boolean alreadyCovered = false;
                // Example: Foo extends Bar, which extends Remote. If Bar is kept and Foo arrives,
                // Foo replaces Bar; if Foo is kept and Bar arrives, Bar is dropped.
                for (int y = 0; y < count; y++)
                  {
                    // keep only the most specific interface of a hierarchy
                    if (temp[y].isAssignableFrom(clazzes[i]))
                    {
                        temp[y] = clazzes[i];
                        alreadyCovered  = true;
                        break;
                    }
                    if (clazzes[i].isAssignableFrom(temp[y]))
                    {
                        alreadyCovered  = true;
                        break;
                    }
                  }

                if (alreadyCovered)
                    continue;

                // The buffer starts with three slots and grows by one slot for each extra
                // interface.
                if (count >= temp.length)
                {
                    Class[] newTemp = new Class[temp.length + 1];
                    System.arraycopy(temp, 0, newTemp, 0, temp.length);
                    temp = newTemp;
                }

                temp[count++] = clazzes[i];
            }
        }

        interfaces = new Class[count];
        System.arraycopy(temp, 0, interfaces, 0, count);
    }


    public String toString() {
      StringBuffer sb = new StringBuffer("RMIInterfaceType[ ");
      sb.append("proxyConstructor=").append(proxyConstructor );
      sb.append("  interfaces={");

      for(int i=0;interfaces!=null && i<interfaces.length;i++) {
        if(i!=0) {
          sb.append(',');
        }
        sb.append(interfaces[i].getName());
      }
      sb.append('}');
      sb.append(']');
      return sb.toString();
    }


  /**
   * check if this InterfaceType is for the given objectType
   *
   * @param type the Class to check against
   * @return return true if type is the same that was specified at construction
   */
   boolean matchesType(Class type)
   {
    // Uses an identity comparison; an instance from the second constructor has a null object type.
    return (this.m_objectType == type);
   }


}
