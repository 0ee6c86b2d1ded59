/*
 * Answers sample calls with local work only, turning bad numbers and failed reflective
 * construction through the stored class loader into Refused, and reading principal names from the
 * propagation handler's current subject.
 */
package standin;

import com.dorbevel.server.SubjectPropagationHandler;

import java.security.Principal;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.Subject;

/**
 * The sample object of the stand-in ORMI server.
 */
public class SampleImpl implements Sample
{
    private final String m_name;
    private final ClassLoader m_classLoader;

    public SampleImpl(String name, ClassLoader classLoader)
    {
        m_name = name;
        m_classLoader = classLoader;
    }

    public String getName()
    {
        return m_name;
    }

    public int add(int a, int b)
    {
        return a + b;
    }

    public String join(List parts, char separator)
    {
        StringBuffer text = new StringBuffer();
        for (Iterator i = parts.iterator(); i.hasNext();)
            text.append(i.next()).append(i.hasNext() ? String.valueOf(separator) : "");
        return text.toString();
    }

    public long parse(String text) throws Refused
    {
        try
        {
            return Long.parseLong(text.trim());
        }
        catch (NumberFormatException e)
        {
            throw new Refused("not a number: " + text);
        }
    }

    public Sample child(String name)
    {
        return new SampleImpl(name, m_classLoader);
    }

    public String nameOf(Sample other) throws java.rmi.RemoteException
    {
        return other.getName();
    }

    public String[] principals()
    {
        Subject subject = SubjectPropagationHandler.getInstance().getCurrentSubject();
        if (subject == null)
            return new String[0];
        Object[] principals = subject.getPrincipals().toArray();
        String[] names = new String[principals.length];
        for (int i = 0; i < names.length; i++)
            names[i] = ((Principal) principals[i]).getName();
        return names;
    }

    public Object make(String className) throws Refused
    {
        try
        {
            return Class.forName(className, true, m_classLoader).getConstructor().newInstance();
        }
        catch (Exception e)
        {
            throw new Refused("cannot make " + className + ": " + e);
        }
    }

    public String pause(long millis) throws java.rmi.RemoteException
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        return "paused " + millis + " ms";
    }
}
