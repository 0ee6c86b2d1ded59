/*
 * Holds one cluster server's host address and port, built directly or by read, which decodes an
 * address string followed by a compressed port number from a stream.
 */
package com.dorbevel.server.cluster;

import com.dorbevel.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * A server of a cluster: its host and the port of a protocol.
 */
public class ServerIdentification implements Serializable {
    private String m_address;
    private int m_port;

    public ServerIdentification(String address, int port) {
        m_address = address;
        m_port = port;
    }

    /**
     * The address is read before the port, so the stream must carry them in that order.
     */
    public static ServerIdentification read(InputStream in) throws IOException {
        String address = IOUtils.readUTF(in);
        return new ServerIdentification(address, IOUtils.readCompressedInt(in));
    }

    public String getAddress() {
        return m_address;
    }

    public int getPort() {
        return m_port;
    }

    /**
     * Formats as address:port; for example, host node1 with port 23791 gives node1:23791.
     */
    public String toString() {
        return m_address + ":" + m_port;
    }
}
