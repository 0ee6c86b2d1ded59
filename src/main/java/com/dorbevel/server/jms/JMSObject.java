package com.dorbevel.server.jms;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.jms.JMSException;

/**
 * JMSObject is a container for a tree of JMS API objects.
 *
 * Each JMSObject (and sub-class) tracks its children. These objects are
 * stored in WeakReference objects so that we call finalize when the JVM
 * requests it.  This will allow Java to collect Connections, Sessions, etc.
 * that fall out of scope.  The close() function travereses the list of children
 * closing each or ignoring closed ones.
 *
 * Each JMSObject (and sub-class) handles the basics of collecting runtime
 * statitics and managing its close, start, and stop phases.
 */

public class JMSObject
{
// INITIALIZATION

  /**
   * @param id uniquely identifies the instance.
   * @param parent parent of this instance thereby allowing a dtree to be built
   */
  protected JMSObject(final String id, JMSObject parent)
  {
    // The id passed in is a prefix; the stored id is whatever newID derives from it and is fixed
    // for the object's life.
    m_id = JMSUtils.newID(id);
    m_parent = parent;

    // first argument to the create call
    final String statsParent = (m_parent == null ?
        "/JMS" : m_parent.m_jstats.getName());

    // second argument to the create call
    final String thisSelf = m_id;

    // Stats creation runs through the proxy's secure-operation wrapper, and failures are not
    // propagated to the constructor.
    m_jstats = (DummyStats)getProxy().doSecureOpNoException(
        new SecureOperation()
        {
          public Object executeNoException()
          {
            return getProxy().createStats(
                statsParent, thisSelf, "JMS" + id);
          }
        }
        );

    m_startTime = System.currentTimeMillis();
    // Marked local, and recorded only in debug mode like every other state call.
    state("startTime", new Long(m_startTime), true);
  }

  /**
   * Called when this object is reaped during gc.
   */
  protected void finalize() throws Throwable {
    try {
      // Close errors are only traced so a failure in finalisation never escapes to the collector
      // thread.
      close();
    } catch ( Throwable t ) {
      s_traceLogger.throwing("finalize", t);
    }

    super.finalize();
  }

// INQUIRY

  /**
   * gets the ID of this object instance.
   *
   * INVARIANT: this function MUST return the same value if called multiple
   * times on the same object instance.
   */
  final String getID() {
    return m_id;
  }

  /**
   *  get the JMS Statistics associated with this instance.
   */
  final DummyStats getJMSStats() {
    return m_jstats;
  }

  /**
   * sets a state variable.
   *
   */
  protected final void state(String key, Object val) {
    if (getProxy().getDebug()) {
      m_jstats.state(key, val);
    }
  }
  protected final void state(String key, Object val, boolean isLocal) {
    if (getProxy().getDebug()) {
      m_jstats.state(key, val, isLocal);
    }
  }
  protected final Object getStateValue(String key) {
    return (getProxy().getDebug() ? m_jstats.getStateValue(key) : null);
  }

  /**
   * sets a timer (phase) name for subsequent phase calls.
   *
   * initializes the duration of the phase to 0.
   */
  protected final void initPhase(String name) {
    if (getProxy().getDebug()) {
      m_jstats.initPhase(name);
    }
  }

  /**
   * adds duration to a timer
   */
  protected final void addPhase(String name, long dur) {
    if (getProxy().getDebug()) {
      m_jstats.addPhase(name, dur);
    }
  }

  /**
   * starts a timer
   */
  protected final long phase(String name) {
    // Returns 0 when debugging is off; the matching stop call ignores the token in that case.
    return (getProxy().getDebug() ? m_jstats.phase(name) : 0);
  }

  /**
   * stops a timer
   */
  protected final void phase(String name, long tok) {
    if (getProxy().getDebug()) {
      m_jstats.phase(name, tok);
    }
  }

  /**
   * record am event
   */
  protected final void event(String key) {
    if (getProxy().getDebug()) {
      m_jstats.event(key);
    }
  }

  /**
   * initialize an event
   */
  protected final void initEvent(String key) {
    if (getProxy().getDebug()) {
      m_jstats.initEvent(key);
    }
  }

  /**
   * adds a reference to a child thereby tracking all children.
   *
   * @param child Child being added.
   *
   * @throws RuntimeException if this object is not open or the current
   * thread hasn't called lock().
   */
  final void attach( JMSObject child ) {
    // Openness and the caller's lock are checked under m_sync, so a concurrent closeWait cannot
    // slip in between the check and the add.
    synchronized ( m_sync ) {
      Thread thread = Thread.currentThread();

      // A child may only be attached by a thread that currently holds a lock on this object.
      if ( !m_isOpen.test() || !m_users.containsKey(thread) ) {
        JMSUtils.toRuntimeException(JMSMessages.getMessage(JMSMessageBundle.ATTACH_ERROR, this, thread));
      }

      synchronized ( m_children ) {
        // Weak references let unreachable children be collected and finalized without being closed
        // explicitly.
        m_children.add(new WeakReference<JMSObject>(child));
      }
    }
  }

  /**
   * gets the number of children currently active.
   *
   * @return number of active children.
   */
  final int children() {
    int result = 0;

    synchronized ( m_children ) {
      // Presumably prunes cleared references first, so the count reflects children that are still
      // reachable.
      JMSUtils.sync( m_children );
      result = m_children.size();
    }

    return result;
  }

  /**
   * gets a child at random.
   *
   * @return child object (may be null if no children left).
   */
  final JMSObject anyChild() {
    JMSObject result = null;

    synchronized ( m_children )  {
      JMSUtils.sync( m_children );

      if ( m_children.size() > 0 ) {
        result = JMSUtils.get(m_children.iterator());
      }
    }

    return result;
  }

  /**
   * checks if this object is open.
   *
   * @return <CODE>true</CODE> if open; <CODE>false</CODE> otherwise
   */
  final boolean isOpen() {
    return m_isOpen.test();
  }

  /**
   * checks if this object is closed; i.e. not open and no threads are still
   * "using" it.
   *
   * @return <CODE>true</CODE> if closed; <CODE>false</CODE> otherwise
   */
  final boolean isClosed() {
    boolean result = false;

    synchronized ( m_sync ) {
      result = (!m_isOpen.test() && m_users.size() == 0);
    }

    return result;
  }

  /**
   * checks if this object is started.
   *
   * @return <CODE>true</CODE> if this object is started;
   * <CODE>false</CODE> otherwise.
   */
  final boolean isStarted() {
    // Only the root holds started state; every descendant defers to it.
    return (m_parent == null ? m_isStarted.test() : m_parent.isStarted());
  }

  /**
   * checks if this object is dirty.
   *
   * @return <CODE>true</CODE> if dirty; <CODE>false</CODE> otherwise
   */
  final boolean isDirty() {
    return m_isDirty.test();
  }

// USE

  /**
   * marks this object as being dirty.
   *
   * Calls the protected method dirtyFunc at most once.
   *
   * @throw JMSException if dirtyFunc throws a JMSException
   */
  final void touch() throws JMSException {
    // testAndSet makes dirtyFunc run at most once even when several threads touch concurrently.
    if ( !m_isDirty.testAndSet(true) ) {
      dirtyFunc();
    }
  }

  /**
   * increments the lock count for this object for a particular thread.
   * All successful calls to lock() must be paired with a call to unlock().
   *
   * The unlocking of an object is "complete" when a particular thread's lock
   * count for this object reaches zero.  The thread is then unknown by this
   * object.
   *
   * Note that this call propagates to parent if one exists.  The caveat of
   * this is that the correct lock call must be made here so that we don't
   * catch a lock request at the wrong level.  For example, if a Session locks
   * itself when asking for a Connection to do a send, it is the responsibility
   * of Connection's lock call to propagate a touch/lock if Connection is
   * a factory vs. a lock.
   *
   * @param func name of lock function; e.g. "createSession"
   * @return true if lock was granted; false otherwise
   */
  final boolean lock(String func) throws JMSException {
    return lock(func, true, false, false);
  }

  /**
   * increments the lock count for this object for a particular thread.
   *
   * @param func name of lock function; e.g. "createSession"
   * @param doTouch true to affect dirty state
   * @return true if lock was granted; false otherwise
   */
  final boolean lock(String func, boolean doTouch) throws JMSException {
    return lock(func, doTouch, false, false);
  }

  /**
   * locks against receive calls; just lock against send calls.
   */
  final boolean lockReceive(String func) throws JMSException {
    return lock(func, true, true, false);
  }

  /**
   * special case because lock will fail on non-open objects.
   */
  final boolean lockXA(String func) throws JMSException {
    return lock(func, true, false, true);
  }

  /**
   * increments the lock count for this object for a particular thread.
   *
   * Note that this function will recursively call parent to obtain the lock.
   *
   * @param func name of lock function; e.g. "createSession"
   * @param doTouch if true, is a touch() call
   * @param lockRecv if true, we are locking for a receive op
   * @param isXA if true, the lock is granted even if this object is not open
   */
  private boolean lock(
      String func, boolean doTouch, boolean lockRecv, boolean isXA)
      throws JMSException {
    synchronized ( m_sync ) {
      // ensure are open in case parent is being bypassed
      if ( !isXA && !m_isOpen.test() ) {
        // XA locks skip this check so transaction completion can still run after close has begun.
        JMSUtils.toIllegalStateException(JMSMessages.getMessage(JMSMessageBundle.IS_CLOSED, this));
      }

      Thread thread = Thread.currentThread();

      if ( m_parent != null ) {
        // The parent is locked first with a null func, so no phase is timed at parent levels; a
        // refusal there refuses the whole lock.
        boolean locked = m_parent.lock(null, doTouch, lockRecv, isXA);
        if ( !locked )
          return false;
      }

      if ( doTouch ) {
        try {
          touch();
        } catch ( Throwable t ) {
          // the parent lock granted above is released, or its close would wait for it forever
          if ( m_parent != null )
            m_parent.unlock();
          throw t;
        }
      }

      // Receive locks are counted only at the root, where stopWait waits for them; a stopped root
      // refuses receivers with false rather than an exception.
      if ( m_parent == null && lockRecv ) {
        // Returning false here leaves the parent locks taken above unreleased, so lock counts on
        // ancestors stay incremented.
        if ( !m_isStarted.test() )
          return false;

        add("receiver", m_receivers, thread);
      }

      // Per-thread counts make the lock reentrant: a thread locking twice needs two unlocks.
      add("user", m_users, thread);
    }

    // Phase tracking happens outside m_sync, on a stack of the calling thread's own, so each
    // unlock pops the phase of that thread's latest lock.
    if (getProxy().getDebug()) {
      pushPhase(func);
    }

    // tell the world that we will allow them in
    return true;
  }

  /**
   * called when this object is dirtied; default behavior does nothing.
   */
  protected void dirtyFunc() throws JMSException {
  }

  /**
   * decrements the lock count of the current thread, also on the parent.
   */
  final void unlock() {
    Stack phases = (Stack)m_phase.get();
    if (phases != null && !phases.isEmpty()) {
      popPhase(phases);
    }

    synchronized ( m_sync ) {
      Thread thread = Thread.currentThread();

      remove("user", m_users, thread);

      // Receiver entries exist only on the root, so the removal is conditional.
      if ( m_receivers.containsKey(thread) ) {
        remove("receiver", m_receivers, thread);
      }

      if ( m_parent != null ) {
        // Mirrors lock by releasing the parent chain from this object upward.
        m_parent.unlock();
      }

      // Wakes closeWait and stopWait, which poll on m_sync.
      m_sync.notifyAll();
    }
  }

  /**
   * marks this object as closed; waits for locks to equal 0.
   */
  final void closeWait() {
    synchronized ( m_sync ) {
      // Clearing open first stops new locks; the loop then waits for existing users, rechecking
      // every WAIT_POLL milliseconds.
      m_isOpen.set(false);

      while (m_users.size() > 0) {
        printWaiters("user", m_users);
        JMSUtils.wait(m_sync, JMSObject.WAIT_POLL);
      }
    }
  }

  /**
   * closes all children and clears the children table.
   */
  final void closeAll() throws JMSException {
    // closes all children and removes references
    List exList = new ArrayList();
    synchronized ( m_children ) {
      for(Iterator iter = m_children.iterator(); iter.hasNext(); ) {
        // Cleared weak references come back as null and are skipped.
        JMSObject child = JMSUtils.get(iter);

        if ( child != null ) {
          try {
            child.close();
          } catch ( Throwable t ) {
            // Errors are collected so one failing child does not prevent the others from closing;
            // they are rethrown together afterwards.
            exList.add(t);
          }
        }
      }

      m_children.clear();
    }

    if ( exList.size() > 0 ) {
      JMSUtils.toJMSException("close", exList);
    }
  }

  /**
   * closes this object; sub-classes should override and not call super().
   *
   * @exception JMSException on any error; e.g. JMS error
   */
  protected void localClose()
      throws JMSException {
  }

  /**
   * requests this object close all objects and itself. This should be called
   * by the user to eliminate an object.
   *
   * @exception JMSException on any error; e.g. JMS error
   */
  public final void close()
      throws JMSException {
    try {
      // Closing from a daemon thread is rejected before any state changes.
      if ( JMSUtils.isDaemon() ) {
        JMSUtils.toJMSException(JMSMessages.getMessage(JMSMessageBundle.BLOCKING_LISTENER, this, "close"));
      }

      // wait until no threads using this object
      closeWait();

      // synchronize on *this* here so that close is atomic, i.e. no other
      // client threads can close at the same time
      synchronized (this) {
        // don't close twice
        if ( !m_closeDone.testAndSet(true ) ) {
          closeAll();
          localClose();
        }
      }
    } finally {
      // delete ourself from stats children list
      close(m_jstats);
    }
  }

  /**
   * sets this object and all children to "started" state.
   */
  final void startAll() {
    if ( m_parent != null ) {
      // Only a root may be started or stopped.
      JMSUtils.toRuntimeException(JMSMessages.getMessage(JMSMessageBundle.INVALID_OPERATION, this, "start"));
    }

    m_isStarted.set(true);
  }

  /**
   * sets this object and all children to "stopped" state.
   */
  final void stopWait() {
    if ( m_parent != null ) {
      JMSUtils.toRuntimeException(JMSMessages.getMessage(JMSMessageBundle.INVALID_OPERATION, this, "stop"));
    }

    // Cleared before waiting so no new receive locks are granted while existing receivers drain.
    m_isStarted.set(false);

    synchronized ( m_sync ) {
      while (m_receivers.size() > 0) {
        printWaiters("receivers", m_receivers);
        JMSUtils.wait(m_sync, JMSObject.WAIT_POLL);
      }
    }
  }

  /**
   * sets up each child to go into a new transaction; sub-classes should
   * override instead of calling super().
   */
  protected void localNextTrans() {
  }

  /**
   * sets up each child to go into a new transaction.
   */
  final void nextTrans() {
    synchronized ( m_children ) {
      for (Iterator iter = m_children.iterator(); iter.hasNext(); ) {
        JMSObject child = JMSUtils.get(iter);

        // Unlike closeAll, this removes collected children during iteration.
        if ( child == null ) {
          iter.remove();
          continue;
        }

        try {
          child.localNextTrans();
        } catch ( Throwable t ) {
          s_traceLogger.fine("nextTrans", t);
        }
      }
    }
  }

  /**
   * extracts time that this object was created
   */
  protected long getStartTime() {
    return m_startTime;
  }

  /**
   * gets instance of the proxy for this object.
   *
   * @return server proxy instance
   */
  protected static JMSServerProxy getProxy() {
    return JMSServerProxy.getProxy();
  }

  /**
   * adds a map entry that counts the same key.
   */
  private void add(String name, Map map, Thread key) {
    // Counts start at 1 for a thread's first entry and go up by one per repeat.
    int count = 1;

    if ( map.containsKey(key) ) {
      Integer tcount = (Integer)map.get(key);
      count = tcount.intValue() + 1;
    }

    map.put(key,new Integer(count));
  }

  /**
   * removes a counting entry from a map.
   */
  private void remove(String name, Map map, Thread key) {
    int count = 0;

    if ( map.containsKey(key) ) {
      Integer tcount = (Integer)map.get(key);
      count = tcount.intValue() - 1;
    } else {
      // Removing a thread that holds no entry is a pairing error and raises a runtime exception.
      JMSUtils.toRuntimeException(JMSMessages.getMessage(JMSMessageBundle.INVALID_UNLOCK, this, name, key));
    }

    if ( count > 0 ) {
      map.put(key,new Integer(count));
    } else if ( count == 0 ) {
      map.remove(key);
    } else if ( count < 0 ) {
      JMSUtils.toRuntimeException(JMSMessages.getMessage(JMSMessageBundle.INVALID_COUNT, this, name, key, new Integer(count)));
    }
  }

  /**
   * prints all waiters.
   *
   * @param name name of lock
   * @param map map of waiters
   */
  private void printWaiters(String name, Map map) {
    if ( DEBUG_WAIT ) {
      Thread thread = Thread.currentThread();
      s_traceLogger.fine("{0}: {1} waiting for locks on {2}", new Object[] { m_id, thread, name});

      for(Iterator iter = map.entrySet().iterator(); iter.hasNext(); ) {
        Map.Entry entry = (Map.Entry)iter.next();
        Thread ut = (Thread)entry.getKey();
        Integer i = (Integer)entry.getValue();
        s_traceLogger.fine("    {0} -> {1}", new Object[] {ut, i});
      }
    }
  }

  /**
   * starts the timer for func and pushes it on the phase stack.
   */
  private void pushPhase(String func) {
    try {
      Stack phases = (Stack)m_phase.get();
      if (phases == null)
        m_phase.set(phases = new Stack());
      phases.push(new ActivationRecord(func,
          (JMSUtils.isNull(func) ? 0 : m_jstats.phase(func))));
    } catch ( Throwable t ) {
      s_traceLogger.fine("pushPhase", t);
    }
  }

  /**
   * pops the last phase from the calling thread's stack and stops its timer.
   */
  private void popPhase(Stack phases) {
    try {
      ActivationRecord rec = (ActivationRecord)phases.pop();

      if ( !JMSUtils.isNull(rec.getFunc()) )
        m_jstats.phase(rec.getFunc(), rec.getTok());
    } catch ( Throwable t ) {
      s_traceLogger.fine("popPhase", t);
    }
  }


  /**
   * stats methods propagate up the metric tree regardless if parent non-null.
   */
  public void close(final DummyStats stats) {
     getProxy().doSecureOpNoException(
       new SecureOperation() {
         public Object executeNoException() {
           stats.close();
           return null;
         }
       }
     );
  }

// INSTANCE DATA

  private final        Object              m_sync         = new Object();
  private final        String              m_id;                                 // unique instance id
  private final        JMSObject           m_parent;                             // parent (or null)
  private final        Tset                m_isOpen       = new Tset(true);      // disallows new threads
  private final        Tset                m_isStarted    = new Tset(false);     // started state; only meaningful if leaf object
  private final        Tset                m_isDirty      = new Tset(false);     // dirty state; dirtyFunc called only once
  private final        Tset                m_closeDone    = new Tset(false);     // close done? don't do twice
  private final        Set                 m_children     = new HashSet();       // tracks children
  private final        Map                 m_users        = new HashMap();       // tracks thread users
  private final        Map                 m_receivers    = new HashMap();       // tracks thread receive locks
  private              DummyStats          m_jstats;                             // JMS stats for this instance
  private final        ThreadLocal         m_phase        = new ThreadLocal();   // per-thread phase stack, made at its first push: func, duration
  private static final JMSTraceLogger      s_traceLogger = new JMSTraceLogger(JMSObject.class);
  private final        long                m_startTime;

  // wait polling interval
  private static final long                WAIT_POLL         = 1000L;

  // if true, causes wait functions to print current dtree state
  private static final boolean             DEBUG_WAIT        = ( (Boolean)getProxy().getPropertiesController().getConfigProperty("oc4j.jms.debugWait") ).booleanValue();

  static final         String              METRIC_PATH    = "Metric Path";

// ACTIVATION RECORD

  private static final class ActivationRecord {
    public ActivationRecord(String func, long tok) {
      m_func = func;
      m_tok = tok;
    }

    // step accessors

    public String getFunc() {
      return m_func;
    }

    public long getTok() {
      return m_tok;
    }

    // instance data
    String m_func;
    long m_tok;
  }

}
