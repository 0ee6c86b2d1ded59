package com.dorbevel.net;

import java.net.InetAddress;

/**
 * The address of the other end of a connection.
 */
public interface AddressContainer {
    InetAddress getInetAddress();

    /**
     * This is the port of the other end, not the local one.
     */
    int getPort();
}
