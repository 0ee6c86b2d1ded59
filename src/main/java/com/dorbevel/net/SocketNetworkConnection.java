/*
 * A NetworkConnection that hands every operation to one socket, so closing, timeouts and the
 * peer's address behave as the socket's own.
 */
package com.dorbevel.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * A network connection over a socket.
 */
public class SocketNetworkConnection implements NetworkConnection {
    private Socket m_socket;

    public SocketNetworkConnection(Socket socket) {
        m_socket = socket;
    }

    public Socket getSocket() {
        return m_socket;
    }

    public void close() throws IOException {
        m_socket.close();
    }

    public InputStream getInputStream() throws IOException {
        return m_socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return m_socket.getOutputStream();
    }

    public void setTimeout(int ms) throws IOException {
        // Sets SO_TIMEOUT: reads on the input stream give up after ms milliseconds, and 0 waits
        // without limit.
        m_socket.setSoTimeout(ms);
    }

    public String getTypeDescription() {
        return "socket";
    }

    public InetAddress getInetAddress() {
        // The remote end's address, and below its port, as the socket reports them.
        return m_socket.getInetAddress();
    }

    public int getPort() {
        return m_socket.getPort();
    }
}
