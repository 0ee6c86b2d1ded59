package com.dorbevel.server.administration;

import java.io.Serializable;

/**
 * The bytes of a resource fetched from a server, with their modification time.
 */
public class RemoteData implements Serializable {
    private byte[] m_data;
    private long m_lastModified;

    public RemoteData(byte[] data, long lastModified) {
        // The array is kept as given, so changes to it show through getData.
        m_data = data;
        m_lastModified = lastModified;
    }

    public byte[] getData() {
        return m_data;
    }

    public long getLastModified() {
        return m_lastModified;
    }
}
