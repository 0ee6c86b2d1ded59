package com.dorbevel.server.jms;

// the commands a remote JMS server answers (see JMSRemoteServer)
public interface JMSCommands
{
}
