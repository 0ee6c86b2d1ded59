/*
 * A last-in first-out stack kept in an ArrayList whose end is the top, without any locking.
 */
package oracle.oc4j.common;

import java.util.ArrayList;
import java.util.EmptyStackException;

/**
 * A stack for use by one thread at a time.
 */
public class UnsynchronizedStack {
    private ArrayList m_elements = new ArrayList();

    public void push(Object element) {
        m_elements.add(element);
    }

    public Object pop() {
        // peek runs first, so an empty stack throws EmptyStackException before anything is
        // removed.
        Object top = peek();
        m_elements.remove(m_elements.size() - 1);
        return top;
    }

    public Object peek() {
        if (m_elements.isEmpty())
            throw new EmptyStackException();
        return m_elements.get(m_elements.size() - 1);
    }

    public int size() {
        return m_elements.size();
    }
}
