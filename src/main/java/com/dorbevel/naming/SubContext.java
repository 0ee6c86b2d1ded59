/*
 * Forwards each naming operation to a parent context after putting this context's path in front of
 * the name, so every binding lives in the parent. The Name overloads flatten their argument to a
 * string and reuse the string forms. Environment calls and name composition reach the parent
 * unchanged, and close leaves the parent open. An instance holds nothing beyond the parent and the
 * prefix.
 */
package com.dorbevel.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * A context below another: each name is prefixed with this context's name and handed to the
 * parent.
 */
public class SubContext implements Context {
    /**
     * The context that actually stores the bindings; every operation ends in it.
     */
    private final Context m_parent;
    /**
     * Path of this context within the parent, joined to names with "/"; an empty prefix passes
     * names through unchanged.
     */
    private final String m_prefix;

    public SubContext(Context parent, String prefix) {
        m_parent = parent;
        m_prefix = prefix;
    }

    /**
     * Builds the parent-side name: prefix "a" with "b/c" gives "a/b/c", and with "" gives "a";
     * prefix "" leaves "b/c" as it is.
     */
    private String full(String name) {
        if (m_prefix.length() == 0)
            return name;
        return name.length() == 0 ? m_prefix : m_prefix + "/" + name;
    }

    public Object lookup(String name) throws NamingException {
        // An empty name means this context itself, answered with a new view on the same parent and
        // prefix rather than a parent lookup.
        return name.length() == 0 ? new SubContext(m_parent, m_prefix) : m_parent.lookup(full(name));
    }

    public Object lookup(Name name) throws NamingException {
        // The Name is flattened to its string form, so every overload shares the string path and
        // its prefixing.
        return lookup(name.toString());
    }

    public void bind(String name, Object value) throws NamingException {
        m_parent.bind(full(name), value);
    }

    public void bind(Name name, Object value) throws NamingException {
        bind(name.toString(), value);
    }

    public void rebind(String name, Object value) throws NamingException {
        m_parent.rebind(full(name), value);
    }

    public void rebind(Name name, Object value) throws NamingException {
        rebind(name.toString(), value);
    }

    public void unbind(String name) throws NamingException {
        m_parent.unbind(full(name));
    }

    public void unbind(Name name) throws NamingException {
        unbind(name.toString());
    }

    public void rename(String oldName, String newName) throws NamingException {
        // Both names are relative to this context and are prefixed alike, so the parent moves the
        // binding between the two full paths.
        m_parent.rename(full(oldName), full(newName));
    }

    public void rename(Name oldName, Name newName) throws NamingException {
        rename(oldName.toString(), newName.toString());
    }

    public NamingEnumeration list(String name) throws NamingException {
        return m_parent.list(full(name));
    }

    public NamingEnumeration list(Name name) throws NamingException {
        return list(name.toString());
    }

    public NamingEnumeration listBindings(String name) throws NamingException {
        return m_parent.listBindings(full(name));
    }

    public NamingEnumeration listBindings(Name name) throws NamingException {
        return listBindings(name.toString());
    }

    public void destroySubcontext(String name) throws NamingException {
        m_parent.destroySubcontext(full(name));
    }

    public void destroySubcontext(Name name) throws NamingException {
        destroySubcontext(name.toString());
    }

    public Context createSubcontext(String name) throws NamingException {
        return m_parent.createSubcontext(full(name));
    }

    public Context createSubcontext(Name name) throws NamingException {
        return createSubcontext(name.toString());
    }

    public Object lookupLink(String name) throws NamingException {
        // Links get no separate handling: a link name resolves as an ordinary prefixed lookup in
        // the parent.
        return lookup(name);
    }

    public Object lookupLink(Name name) throws NamingException {
        return lookup(name);
    }

    public NameParser getNameParser(String name) throws NamingException {
        return m_parent.getNameParser(full(name));
    }

    public NameParser getNameParser(Name name) throws NamingException {
        return getNameParser(name.toString());
    }

    public Name composeName(Name name, Name prefix) throws NamingException {
        // Composition follows the parent's rules, and this context's prefix is not added to the
        // result.
        return m_parent.composeName(name, prefix);
    }

    public String composeName(String name, String prefix) throws NamingException {
        return m_parent.composeName(name, prefix);
    }

    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        return m_parent.addToEnvironment(propName, propVal);
    }

    public Object removeFromEnvironment(String propName) throws NamingException {
        return m_parent.removeFromEnvironment(propName);
    }

    public Hashtable getEnvironment() throws NamingException {
        return m_parent.getEnvironment();
    }

    /**
     * Closing a sub-context leaves its parent open.
     */
    public void close() throws NamingException {
    }

    public String getNameInNamespace() throws NamingException {
        // Only the prefix is reported; the parent's own position in its namespace is not added.
        return m_prefix;
    }

    public String toString() {
        return "SubContext[" + m_prefix + "]";
    }
}
