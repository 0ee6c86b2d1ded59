package com.dorbevel.server.rmi;

import com.dorbevel.server.cluster.ServerIdentification;

import java.io.IOException;

/**
 * Finds the servers that offer an application, for a lookup: or opmn: provider URL.
 */
interface RmiServerLookupStrategy
{
  /**
   * One implementation per URL form: cluster lookup or process manager.
   */
  ServerIdentification[] getAvailableServers(RMIClient client, String application) throws IOException;
}
