package com.dorbevel.server.rmi;

/**
 * An interceptor refused a notification of an exception.
 */
public class InterceptorNotificationException extends Exception
{
}
