package com.dorbevel.reflect;

import java.lang.reflect.Constructor;

/**
 * The interfaces a proxy implements and the constructor of its proxy class.
 */
public class InterfaceType {
    /**
     * A bare holder: nothing here checks that the constructor fits the interfaces.
     */
    public Class[] interfaces;
    public Constructor proxyConstructor;
}
