package com.dorbevel.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A connection to another process, over whatever carries it.
 */
public interface NetworkConnection extends AddressContainer {
    void close() throws IOException;

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    /**
     * The read timeout is in milliseconds; the socket form takes zero as no limit.
     */
    void setTimeout(int ms) throws IOException;

    String getTypeDescription();
}
