/*
 * Queries the process manager over HTTP for the servers of an instance that offer an application
 * over a protocol, and turns its plain-text reply into ServerIdentification objects.
 * getOc4jServers builds the query with encode, reads the reply line by line and collects one host
 * and port per line. When the manager cannot be reached or the read fails, a warning is logged and
 * whatever was collected up to then is returned.
 */
package com.dorbevel.util;

import com.dorbevel.server.cluster.ServerIdentification;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.j2ee.util.TraceLogger;

/**
 * Asks the process manager which servers of an instance offer an application over a protocol.
 */
public class OpmnHelper {
    private static Logger s_logger = TraceLogger.getLogger(OpmnHelper.class);

    /**
     * Returns the servers the process manager lists, none when it lists none or cannot be asked.
     */
    public static ServerIdentification[] getOc4jServers(String host, int port, String instance, String protocol, String application) {
        List servers = new ArrayList();
        try {
            // Each query value is URL-encoded as UTF-8, and null is sent as empty, so a space or &
            // in a name cannot split the query string.
            URL url = new URL("http", host, port, "/servers?instance=" + encode(instance)
                              + "&protocol=" + encode(protocol) + "&application=" + encode(application));
            BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
            try {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    // The last colon splits host from port, so "node1:12401" gives host node1 and
                    // port 12401; lines without a colon, or with the colon first, are skipped.
                    int colon = line.trim().lastIndexOf(':');
                    if (colon > 0)
                        servers.add(new ServerIdentification(line.trim().substring(0, colon),
                                                             Integer.parseInt(line.trim().substring(colon + 1))));
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            s_logger.log(Level.WARNING, "process manager at " + host + ":" + port + " not reached", e);
        }
        return (ServerIdentification[]) servers.toArray(new ServerIdentification[servers.size()]);
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
