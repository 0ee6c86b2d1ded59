package com.dorbevel.server.jms.config;

// an error in the JMS configuration
public class XMLConfigException extends Exception
{
  /**
   * msg becomes the exception's message; no cause is kept.
   */
  public XMLConfigException(String msg) {
    super(msg);
  }
}
