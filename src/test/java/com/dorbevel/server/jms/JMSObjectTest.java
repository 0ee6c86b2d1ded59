/*
 * Tests the JMSObject tree: make builds nodes whose localClose appends the node's name to
 * m_closed, so each test can check which nodes closed and in what order. A child is attached only
 * while its parent is locked. The tests cover closing children before parents and refusing reuse
 * after close, starting and stopping from the root, counted locks owned by one thread, and a lock
 * refused in dirtyFunc. The run helper starts a thread and requires it to still be blocked after
 * 200 ms, so the test thread can release whatever it waits on.
 */
package com.dorbevel.server.jms;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.jms.JMSException;

import org.junit.Test;

// the JMS object tree
public class JMSObjectTest {
    /**
     * JUnit makes a new instance for each test, so this list only holds names closed during the
     * current test.
     */
    private final List m_closed = new ArrayList();

    /**
     * Builds a node named name under parent, or a root when parent is null; the anonymous
     * localClose captures name, which is why it must be final.
     */
    private JMSObject make(final String name, JMSObject parent) throws JMSException {
        JMSObject obj = new JMSObject(name, parent) {
            protected void localClose() {
                m_closed.add(name);
            }
        };
        if (parent != null) {
            // attach without this lock is refused, as the closed-object test shows, so locking,
            // attaching and unlocking must happen in this order.
            parent.lock("create" + name);
            parent.attach(obj);
            parent.unlock();
        }
        return obj;
    }

    private static Thread run(Runnable r) throws InterruptedException {
        Thread t = new Thread(r);
        t.start();
        // The 200 ms join is a timed wait, not a full join: the thread is expected to block on a
        // lock held by the caller, and the assertion fails with "waits" if it has already
        // finished.
        t.join(200);
        assertTrue("waits", t.isAlive());
        return t;
    }

    @Test
    public void closeClosesChildrenFirst() throws Exception {
        // Tree: Connection, then Session under it, then Producer and Consumer under Session.
        JMSObject conn = make("Connection", null), sess = make("Session", conn);
        make("Producer", sess);
        make("Consumer", sess);
        conn.close();
        assertEquals(4, m_closed.size());
        // All four nodes close, and the last two must be Session, then Connection, so both leaves
        // close before their parent; the order of the two leaves is not checked.
        assertEquals(Arrays.asList("Session", "Connection"), m_closed.subList(2, 4));
        assertTrue(sess.isClosed());
        // A second close must not run localClose again, so the count stays at 4.
        conn.close();
        assertEquals(4, m_closed.size());
        try {
            // Locking a closed node throws the javax.jms IllegalStateException, not java.lang's.
            sess.lock("send");
            fail();
        } catch (javax.jms.IllegalStateException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().endsWith("cannot use a closed object."));
        }
        try {
            // The orphan needs no lock because its parent is null; attaching it to the closed,
            // unlocked connection must fail.
            conn.attach(make("Late", null));
            fail();
        } catch (RuntimeException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains("without proper lock"));
        }
    }

    @Test
    public void startAndStopAtTheRoot() throws Exception {
        final JMSObject conn = make("Connection", null), sess = make("Session", conn);
        // lockReceive returns false until the tree is started.
        assertFalse(sess.lockReceive("receive"));
        conn.startAll();
        assertTrue(sess.isStarted());
        // true means the receive lock is now held, which is what keeps stopWait blocked below.
        assertTrue(sess.lockReceive("receive"));
        // stopWait cannot finish while the session holds its receive lock; the unlock on the next
        // line releases it.
        Thread stopper = run(conn::stopWait);
        sess.unlock();
        stopper.join();
        assertFalse(sess.isStarted());
        try {
            // Once stopped, the test expects startAll on the child session to throw.
            sess.startAll();
            fail();
        } catch (RuntimeException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().endsWith("cannot invoke \"start()\"."));
        }
    }

    @Test
    public void locksArePerThreadAndCounted() throws Exception {
        final JMSObject conn = make("Connection", null);
        conn.lock("send");
        // Locks are counted: two locks followed by one unlock still leave one held by this thread.
        conn.lock("send");
        conn.unlock();
        final List errors = new ArrayList();
        // From another thread, unlock fails because that thread holds none of the lock, and close
        // blocks until the test thread releases its last lock.
        Thread closer = run(() -> {
            try {
                conn.unlock();
            } catch (RuntimeException ex) {
                errors.add(ex.getMessage());
            }
            try {
                conn.close();
            } catch (JMSException ex) {
                errors.add(ex);
            }
        });
        // The error list is checked while the closer is still blocked inside close.
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).toString().contains("cannot unlock \"user\""));
        conn.unlock();
        closer.join();
        // Only the connection is closed, and only after the test thread's final unlock.
        assertEquals(Arrays.asList("Connection"), m_closed);

        JMSObject other = make("Other", null);
        // With this flag set, the test expects close to be refused as happening inside a listener
        // and the object to stay open; the finally resets it so later tests see the default.
        JMSUtils.setDaemon(true);
        try {
            other.close();
            fail();
        } catch (JMSException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().endsWith("inside a listener."));
        } finally {
            JMSUtils.setDaemon(false);
        }
        assertTrue(other.isOpen());
    }

    @Test
    public void aLockRefusedByDirtyFuncLeavesNoParentLock() throws Exception {
        final JMSObject conn = make("Connection", null);
        // The session names conn as parent but is never attached; its dirtyFunc refuses every
        // lock.
        JMSObject sess = new JMSObject("Session", conn) {
            protected void dirtyFunc() throws JMSException {
                throw new JMSException("refused");
            }
        };
        try {
            // The JMSException from dirtyFunc reaches the caller unchanged.
            sess.lock("send");
            fail();
        } catch (JMSException ex) {
            assertEquals("refused", ex.getMessage());
        }
        Thread closer = new Thread(() -> {
            try {
                conn.close();
            } catch (JMSException ex) {
            }
        });
        // A daemon thread with a 5 s join keeps a hung close from holding up the JVM; if the
        // refused lock had left conn locked, close would still be waiting.
        closer.setDaemon(true);
        closer.start();
        closer.join(5000);
        assertFalse("close waits for a lock that was refused", closer.isAlive());
    }
}
