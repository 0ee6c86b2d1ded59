package oracle.oc4j.common;

import com.dorbevel.security.User;
import com.dorbevel.security.UserManager;

import java.net.PasswordAuthentication;

import javax.naming.NamingException;
import javax.security.auth.Subject;

import oracle.oc4j.security.OC4JSecurity;

/**
 * <p>This class provides information on the current calling thread. It maps
 * each thread to a ThreadState object kept in ThreadLocal storage.</p>
 */

public class CommonThreadState
{
    /** The thread associated with this object */
    public Thread thread;

    /** The authenticated user */
    public User user;
    
    /**
     * Associated Subject
     */
    protected Subject m_propagatedUserSubject;

    /**
     * thread locals holding the state of each thread.
     */
    private static ThreadLocal m_externalThreads;

    /**
     * Examplar used by the application to instantiate ThreadState objects.
     */
    private static CommonThreadState m_examplar = new CommonThreadState(null);
    
    /**
     * Whether the caller came in through ORMI. Initially false.
     */
    private boolean m_callerIsORMI = false;

    /**
     * Stack of PasswordAuthentication entries for this thread state; the top is the current one.
     */
    protected UnsynchronizedStack _users = new UnsynchronizedStack();
 
    /**
     * Every state lookup goes through the exemplar, so a subclass registered with setExamplar
     * decides the concrete type created for each thread.
     */
    public static CommonThreadState getCurrent() {
	OC4JSecurity.assertIsSafe();
	return m_examplar.getCurrentState(Thread.currentThread());
    }

    public boolean isApplicationThread() { return false; }

    public boolean isServletRequestThread() { return false; }
    public String getServletRequestPath() { return null; }

    public void reset() {
    }
    
    public void resetCallerIsORMI() {
        m_callerIsORMI = false;
    }

    public void setCallerIsORMI() {
       m_callerIsORMI = true;
    }

    public boolean isCallerORMI() {
        return m_callerIsORMI;
    }

    /**
     * Only states created after this call use the new exemplar; threads that already hold a state
     * keep it.
     */
    protected static void setExamplar(CommonThreadState examplar) {
	OC4JSecurity.assertIsSafe();
	m_examplar = examplar;
    }

    /*
     * Return the ThreadState for the current thread
     */
    protected CommonThreadState getCurrentState(Thread thread) {
	// Double-checked lazy creation of the ThreadLocal under the class lock; the outer test avoids
	// locking once it exists.
	if(m_externalThreads == null) {		
	    synchronized(CommonThreadState.class) {
		if(m_externalThreads == null)
		    m_externalThreads = new ThreadLocal<CommonThreadState>();
	    }
	}
	CommonThreadState state = (CommonThreadState)m_externalThreads.get();
	// First call on a thread creates its state and caches it, so later calls on the same thread
	// return the same object.
	if(state == null) {
	    state = newThreadState(thread);
	    m_externalThreads.set(state);
	}
	return state;
    }
    
    /**
     * This method can be called to make empty thread states of the correct
     * type. Used by subclasses to keep the same API.
     */
    protected CommonThreadState newThreadState(Thread thread) {
        return new CommonThreadState(thread);
    }

    protected CommonThreadState(Thread _thread) {
        this.thread = _thread;
    }

    public void pushPasswordAuthentication(PasswordAuthentication pa) {
        _users.push(pa);
    }

    /**
     * Pops the current authentication, except when it is the only one left;
     * then it is returned without being removed.
     */
    public PasswordAuthentication popPasswordAuthentication() {
        // Keeps the bottom entry in place so a pop never empties the stack; with one entry the
        // same object is returned on every pop.
        if (_users.size() > 1) {
            return (PasswordAuthentication)_users.pop();
        } else {
            return (PasswordAuthentication)_users.peek();
        }
    }

    public PasswordAuthentication getCurrentPasswordAuthentication() {
        return (PasswordAuthentication)_users.peek();
    }
    
    /**
     * @return the propagated Subject associated with this thread.
     */ 
    public Subject getPropagatedSubject()
    {
      return m_propagatedUserSubject;
    }

   /**
     * Set the propagated subject associated with this thread.
     */
    public void setPropagatedSubject(Subject subject)
    {
       m_propagatedUserSubject = subject;
    }

     public Object setSystemContext() {
        return null;
    }

    public void restoreContext(Object obj) {
    }

    public UserManager getContextUserManager() throws NamingException {
        return null;
    }
}
