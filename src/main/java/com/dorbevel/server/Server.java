package com.dorbevel.server;

/**
 * Base of the server side objects of a process; destroying one releases what it holds.
 */
public class Server {
    public Server() {
    }

    /**
     * This base holds nothing, so there is nothing to release.
     */
    public void destroy(String reason) {
    }
}
