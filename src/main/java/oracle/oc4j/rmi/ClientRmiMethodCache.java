package oracle.oc4j.rmi;

import com.dorbevel.io.IOUtils;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Numbers the methods sent over a connection: the first time a method goes, its description
 * (-1, declaring class, name, parameter types) is written and both sides give it the next
 * number; afterwards only that number is written.
 */
public class ClientRmiMethodCache
{
    /**
     * Each Method maps to its number, and the numbers run 0, 1, 2 in the order methods are first
     * sent.
     */
    private HashMap m_indexes = new HashMap();

    /**
     * Clearing makes the numbering start again at 0, in step with the other side.
     */
    public synchronized void reset()
    {
        m_indexes.clear();
    }

    /**
     * Synchronized so that two threads cannot give the same method two numbers.
     */
    public synchronized void writeMethod(Method method, ObjectOutputStream out) throws IOException
    {
        Integer index = (Integer) m_indexes.get(method);
        if (index != null)
        {
            IOUtils.writeCompressedInt(out, index.intValue());
            return;
        }
        IOUtils.writeCompressedInt(out, -1);
        out.writeUTF(method.getDeclaringClass().getName());
        out.writeUTF(method.getName());
        Class[] types = method.getParameterTypes();
        IOUtils.writeCompressedInt(out, types.length);
        for (int i = 0; i < types.length; i++)
            out.writeUTF(types[i].getName());
        // The number is stored only after the whole description has been written, so a failed
        // write leaves the method unnumbered.
        m_indexes.put(method, Integer.valueOf(m_indexes.size()));
    }
}
