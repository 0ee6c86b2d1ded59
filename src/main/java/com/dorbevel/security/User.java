package com.dorbevel.security;

/**
 * An authenticated user, as held by a thread's state.
 */
public interface User {
}
