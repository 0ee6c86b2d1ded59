package com.dorbevel.security;

/**
 * The source of the users of a context.
 */
public interface UserManager {
}
