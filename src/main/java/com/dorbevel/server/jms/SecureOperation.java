package com.dorbevel.server.jms;

// an operation run with the provider's own privileges (see
// JMSServerProxy); override the method the caller runs.
public abstract class SecureOperation
{
  /**
   * By default execute delegates, so overriding executeNoException serves both entry points.
   */
  public Object execute() throws Exception {
    return executeNoException();
  }

  public Object executeNoException() {
    return null;
  }
}
