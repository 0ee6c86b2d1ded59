package oracle.oc4j.rmi;

import com.dorbevel.io.ClassLoaderObjectInputStream;

import java.io.IOException;

/**
 * Where the messages of a connection are read from.
 */
public interface RmiCommandSource
{
    /**
     * Holds one message read from the source, whose objects come through the returned stream.
     */
    interface MessageIn
    {
        ClassLoaderObjectInputStream getInputStream() throws IOException;
    }
}
