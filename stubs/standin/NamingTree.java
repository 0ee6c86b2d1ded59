package standin;

import java.util.Map;
import java.util.TreeMap;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NotContextException;

/**
 * The naming tree of one application on the stand-in ORMI server: names are paths of
 * '/'-separated parts, contexts are made on the way when something is bound.
 */
public class NamingTree
{
    /** What a lookup of a context answers. */
    public static final String CONTEXT = "<context>";

    private final Node m_root = new Node();

    public synchronized Object lookup(String name)
    {
        Object node = m_root;
        String[] parts = split(name);
        for (int i = 0; i < parts.length; i++)
        {
            if (!(node instanceof Node) || !((Map) node).containsKey(parts[i]))
                return OrmiServer.NOT_BOUND;
            node = ((Map) node).get(parts[i]);
        }
        return node instanceof Node ? CONTEXT : node;
    }

    public synchronized void bind(String name, Object value) throws NamingException
    {
        String[] parts = split(name);
        if (parts.length == 0)
            throw new NamingException("Cannot bind the root context");
        // A name that is already bound is replaced here without an error, whereas JNDI's
        // Context.bind throws NameAlreadyBoundException for it and only rebind replaces a binding.
        parent(parts, true).put(parts[parts.length - 1], value);
    }

    public synchronized void unbind(String name) throws NamingException
    {
        String[] parts = split(name);
        if (parts.length > 0)
            parent(parts, false).remove(parts[parts.length - 1]);
    }

    /**
     * The entries of a context: name to class name, or name to value (CONTEXT for a context).
     */
    public synchronized Map list(String name, boolean bindings) throws NamingException
    {
        Object node = lookup(name);
        if (node == OrmiServer.NOT_BOUND)
            throw new NameNotFoundException(name + " not found");
        if (node != CONTEXT)
            throw new NotContextException(name + " is not a context");
        node = m_root;
        String[] parts = split(name);
        for (int i = 0; i < parts.length; i++)
            node = ((Map) node).get(parts[i]);
        TreeMap result = new TreeMap();
        for (Object o : ((Map) node).entrySet())
        {
            Map.Entry entry = (Map.Entry) o;
            Object value = entry.getValue();
            if (value instanceof Node)
                result.put(entry.getKey(), bindings ? CONTEXT : "javax.naming.Context");
            else
                result.put(entry.getKey(), bindings ? value : value == null ? "null" : value.getClass().getName());
        }
        return result;
    }

    private Map parent(String[] parts, boolean create) throws NamingException
    {
        Map node = m_root;
        for (int i = 0; i < parts.length - 1; i++)
        {
            Object child = node.get(parts[i]);
            if (child == null && create)
                node.put(parts[i], child = new Node());
            if (child == null)
                throw new NameNotFoundException(parts[i] + " not found");
            if (!(child instanceof Node))
                throw new NotContextException(parts[i] + " is not a context");
            node = (Map) child;
        }
        return node;
    }

    /** A context of the tree, told apart from a bound Map value. */
    private static class Node extends TreeMap
    {
    }

    private static String[] split(String name)
    {
        String trimmed = name.replaceAll("^/+|/+$", "");
        return trimmed.length() == 0 ? new String[0] : trimmed.split("/+");
    }
}
