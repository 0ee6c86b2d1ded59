package com.dorbevel.server.rmi;

/**
 * Marks remote interfaces that serve only the servers of a cluster; they are not offered to
 * clients.
 */
public interface ClusterOnly extends java.rmi.Remote
{
}
