package com.dorbevel.server.rmi;

/**
 * Implemented by every proxy of a remote object, beside its remote interfaces.
 */
public interface DorbevelRemote
{
}
