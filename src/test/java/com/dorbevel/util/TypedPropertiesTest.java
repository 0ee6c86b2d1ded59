/*
 * Checks that typed getters in IIOPProperties and EJBProperties read their named system
 * properties, that a setter writes one back, and that the properties have descriptions in the
 * resource bundle keyed by property name. The @After method clears all three properties so each
 * test starts from the defaults.
 */
package com.dorbevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ResourceBundle;

import org.junit.After;
import org.junit.Test;

public class TypedPropertiesTest {
    @After
    public void clear() {
        System.clearProperty("port.iiop");
        System.clearProperty("iiop.runtime.debug");
        System.clearProperty("cacheManager.debug.level");
    }

    @Test
    public void gettersReadAndSettersWriteTheNamedSystemProperties() {
        // With the property unset, the getter returns its default, 5555; setting "6111" is read
        // back as the int 6111.
        assertEquals(5555, IIOPProperties.getPortIIOP());
        System.setProperty("port.iiop", "6111");
        assertEquals(6111, IIOPProperties.getPortIIOP());

        assertFalse(IIOPProperties.getIIOPRuntimeDebug());
        // The setter stores the boolean as the string "true".
        IIOPProperties.setIIOPRuntimeDebug(true);
        assertEquals("true", System.getProperty("iiop.runtime.debug"));
        assertTrue(IIOPProperties.getIIOPRuntimeDebug());

        System.setProperty("cacheManager.debug.level", "3");
        assertEquals(3, EJBProperties.getCacheManagerDebugLevel());

        // The bundle is looked up by class name, and each property's name is its key.
        ResourceBundle descriptions = ResourceBundle.getBundle(OC4JPropertiesResource.class.getName());
        assertNotNull(descriptions.getString(OC4JProperties.PORT_IIOP.getName()));
        assertNotNull(descriptions.getString(OC4JProperties.IIOP_RUNTIME_DEBUG.getName()));
    }
}
