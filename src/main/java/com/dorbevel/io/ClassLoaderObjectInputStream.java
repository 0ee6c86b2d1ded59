package com.dorbevel.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * An object stream that resolves classes through a class loader set on it; without one, or
 * when that loader lacks a class, the stream's own rules apply.
 */
public class ClassLoaderObjectInputStream extends ObjectInputStream {
    private ClassLoader m_loader;

    /**
     * The superclass constructor reads the stream header, so this blocks until the header arrives.
     * Set the loader before reading any object.
     */
    public ClassLoaderObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    public void setClassLoader(ClassLoader loader) {
        m_loader = loader;
    }

    /**
     * The loader set on the stream, else the thread's context loader.
     */
    public ClassLoader getClassLoader() {
        if (m_loader != null)
            return m_loader;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : ClassLoaderObjectInputStream.class.getClassLoader();
    }

    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        if (m_loader != null) {
            try {
                // initialize is false, so resolving a class does not run its static initializers.
                return Class.forName(desc.getName(), false, m_loader);
            } catch (ClassNotFoundException e) {
                // primitive and system classes fall through to the default resolution
            }
        }
        // The context loader that getClassLoader falls back to plays no part here.
        return super.resolveClass(desc);
    }
}
