/*
 * Runs submitted tasks on a cached executor whose threads are all created in one thread group with
 * one daemon flag. init must run before launch, since the executor field is null until then.
 */
package com.dorbevel.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs tasks on pooled threads of one thread group; idle threads are reused.
 */
public class ThreadPool {
    private final ThreadGroup m_group;
    private final boolean m_daemon;
    private ExecutorService m_executor;

    public ThreadPool(ThreadGroup group, boolean daemon) {
        m_group = group;
        m_daemon = daemon;
    }

    public synchronized void init() {
        // A cached pool starts a new thread when none is idle and hands the task to an idle one
        // otherwise.
        m_executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable task) {
                Thread thread = new Thread(m_group, task);
                thread.setDaemon(m_daemon);
                return thread;
            }
        });
    }

    public synchronized void launch(Runnable task) {
        m_executor.execute(task);
    }
}
