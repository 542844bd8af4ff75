/*
 * Runs one reflective method call on a target object in its own daemon thread and tracks it
 * through the six Status values. The constructor builds a StatusCheck and an invocation whose
 * first argument is that StatusCheck. start() launches a JobRunner that records the result or
 * failure. suspend, resume and stop only change _status under the job's monitor. The running
 * method sees those changes only when it calls StatusCheck.check(), which blocks while suspended
 * and throws InterruptedException once stopped.
 */
package org.torvaria.pxfoundation;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PXJob
{
	private static final Log LOG = LogFactory.getLog(PXJob.class);

    /**
     * Each Status has a private constructor, so these six are the only instances and statuses are
     * compared with ==.
     */
    public static final Status NOT_STARTED = new Status("notstarted");
    public static final Status RUNNING = new Status("running");
    public static final Status SUSPENDED = new Status("suspended");
    public static final Status STOPPED = new Status("stopped");
    public static final Status ABORTED = new Status("aborted");
    public static final Status DONE = new Status("done");

    /**
     * Set by the untimed suspend(), so check() computes a sleep of nearly Long.MAX_VALUE ms and
     * effectively waits until resume() or stop() notifies it.
     */
    private static final long NEVER_RESUME = Long.MAX_VALUE;
    /**
     * Only the initial value: every path to SUSPENDED overwrites _resumeTime first, so check()
     * never waits on it.
     */
    private static final long NO_RESUME = Long.MIN_VALUE;

    private PXJob.Status _status;
    private Object _returnValue;
    private Throwable _exception;
    private long _resumeTime;
    private Thread _thread;
    private int _priority;
    private JobRunner _jobRunner;
    private StatusCheck _statusCheck;

    /**
     * Logging this happens last because toString() reads _jobRunner, which must already be set.
     */
    public PXJob(Object anObject_, String aMethodName_, Object[] anArgumentArray_, int aPriority_) throws IllegalArgumentException, NoSuchMethodException
    {
    	super();
    	
        if (anObject_ == null || aMethodName_ == null)
        {        
            String aMessage = "PXJob() does not accept null target or methodName";
            throw new IllegalArgumentException(aMessage);
        }
        
        _statusCheck = new PXJob.StatusCheck();
        
        PXInvocation anInvocation = createInvocation(_statusCheck, aMethodName_, anArgumentArray_);
        // A failure here surfaces from the constructor, before any thread exists.
        anInvocation.validateMethod(anObject_);
        
        _priority = aPriority_;
        _jobRunner = new JobRunner(anObject_, anInvocation);
        _status = NOT_STARTED;
        _resumeTime = NO_RESUME;
        LOG.debug(this);
    }
    
    /**
     * The StatusCheck is prepended to the caller's arguments, so {a, b} becomes {check, a, b} and
     * null becomes {check}; returns null only for a null method name, which the constructor
     * already rejects.
     */
    private static PXInvocation createInvocation(PXJob.StatusCheck aStatusCheck_,
    	String aMethodName_, Object[] anArguments_)
    {
    	PXInvocation aResult = null;
    	
    	if (aMethodName_ != null)
    	{
	        int anArgumentCount = 1;
	        
	        if (anArguments_ != null)
	        {        
	            anArgumentCount += anArguments_.length;
	        }
	        
	        Object[] someArguments = new Object[anArgumentCount];
	        someArguments[0] = aStatusCheck_;
	        int anIndex;
	        
	        if (anArguments_ != null)
	        {    
		        for (anIndex=0; anIndex<anArguments_.length; ++anIndex)
		        {   
		            someArguments[anIndex + 1] = anArguments_[anIndex];
		        }
	        }
	        
	        aResult = new PXInvocation(aMethodName_, someArguments);
    	}
		
		return aResult;
    }
    
    public synchronized void start() throws IllegalStateException
    {
        if (_status == NOT_STARTED)
        {
        	LOG.debug("starting...");
            StringBuffer aNameBuffer = new StringBuffer();
            String aTargetName = PXObjectUtility.getUnqualifiedClassName(_jobRunner.getTarget());
            String aTargetMethodName = _jobRunner.getInvocation().getMethodName();
            aNameBuffer.append("PXJob-");
            aNameBuffer.append(aTargetName);
            aNameBuffer.append("-");
            aNameBuffer.append(aTargetMethodName);
            // Gives a name such as "PXJob-Foo-bar" for method bar on a Foo target.
            _thread = new Thread(_jobRunner, aNameBuffer.toString());
            // Thread.setPriority throws IllegalArgumentException outside
            // MIN_PRIORITY..MAX_PRIORITY (1..10), and that happens here before the status leaves
            // NOT_STARTED.
            _thread.setPriority(_priority);
            _thread.setDaemon(true);
            // RUNNING is set before the thread starts, so a quick finish is not overwritten.
            _status = RUNNING;
            _thread.start();
            LOG.debug("started");
        }
        else
        {
            String aMessage = "Job can only be started once";
            throw new IllegalStateException(aMessage);
        }
    }

    /**
     * Also allowed while already suspended, replacing any timed deadline with an indefinite one;
     * it does not notify, so a waiting job sees the new deadline only when its current wait ends.
     */
    public synchronized void suspend() throws IllegalStateException
    {
        if (_status == RUNNING || _status == SUSPENDED)
        {
        	LOG.debug("suspend");
            _status = SUSPENDED;
            _resumeTime = NEVER_RESUME;
        }
        else
        {
            String aMessage = "";
            throw new IllegalStateException(aMessage);
        }
    }

    public synchronized void suspend(long aDurationMillis_) throws IllegalStateException
    {
        if (aDurationMillis_ <= 0)
        {
            String aMessage = "suspend duration must be > 0";
            throw new IllegalArgumentException(aMessage);
        }
        else if  (_status == RUNNING || _status == SUSPENDED)
        {
        	LOG.debug("suspend duration " + aDurationMillis_);
            _status = SUSPENDED;
            // Suspending for 500 at time 1000 gives a resume time of 1500, so a check() at 1200
            // waits 300 ms and then sets RUNNING itself.
            _resumeTime = System.currentTimeMillis() + aDurationMillis_;
        }
        else
        {
            String aMessage = "";
            throw new IllegalStateException(aMessage);
        }
    }

    /**
     * Locks the job and then the StatusCheck, the same nesting as stop(); check() never holds both
     * locks at once.
     */
    public synchronized void resume() throws IllegalStateException
    {
        if (_status == SUSPENDED)
        {
        	LOG.debug("resume");
            _status = RUNNING;

            synchronized (_statusCheck)
            {        
                _statusCheck.notify(); // wake a job waiting in StatusCheck.check()
            }
        }
        else
        {
            String aMessage = "";
            throw new IllegalStateException(aMessage);
        }
    }

    /**
     * The job sees STOPPED only at its next check(); a method that returns normally without
     * calling it still ends as DONE.
     */
    public synchronized void stop() throws IllegalStateException
    {
        if (_status ==  RUNNING || _status == SUSPENDED)
        {
        	LOG.debug("stopping...");
            _status = STOPPED;

            synchronized (_statusCheck)
            {        
                _statusCheck.notify(); // wake a job waiting in StatusCheck.check()
            }
            LOG.debug("notified");
        }
        else
        {
            String aMessage = "";
            throw new IllegalStateException(aMessage);
        }
    }

    /**
     * Only DONE guarantees that _returnValue was set; a stopped job never reaches this state.
     */
    public synchronized Object getReturnValue() throws IllegalStateException
    {    
        if (_status != DONE)
        {
	        String aMessage = "Job must have status " + DONE + " to call this method";
	        throw new IllegalStateException(aMessage);
        }
        
        return _returnValue;
    }

    /**
     * Only ABORTED jobs have an exception; a job ended by stop() keeps STOPPED with no exception
     * recorded.
     */
    public synchronized Throwable getException() throws IllegalStateException
    {    
        if (_status != ABORTED)
        {
	        String aMessage = "Job must have status " + ABORTED + " to call this method";
	        throw new IllegalStateException(aMessage);
        }
        
        return _exception;
    }

    public synchronized Status getStatus()
    {    
        return _status;
    }

    public synchronized String toString()
    {
        StringBuffer toStringBuffer = new StringBuffer();
        toStringBuffer.append(PXObjectUtility.getUnqualifiedClassName(this));
        toStringBuffer.append("[");
        toStringBuffer.append(_jobRunner.getInvocation() + ",");
        toStringBuffer.append(_status + ",");
        toStringBuffer.append(_thread + "]");

        return toStringBuffer.toString();
    }
    
    private class JobRunner implements Runnable
    {
    	private Object _target;
    	private PXInvocation _invocation;
    	
        private JobRunner(Object aTarget_, PXInvocation anInvocation_)
        {
        	super();
        	_target = aTarget_;
        	_invocation = anInvocation_;
        }
        
        private PXInvocation getInvocation()
        {
        	return _invocation;
        }
        
        private Object getTarget()
        {
        	return _target;
        }

        /**
         * Reflection wraps anything the target throws in InvocationTargetException, so that case
         * is unwrapped to its root cause, while other exceptions from invoke are kept as they are.
         */
        public void run()
        {
        	try
            {
                LOG.debug("invoking: " + _invocation + " on target: " + _target);
                _returnValue = _invocation.invoke(_target);
                LOG.debug("invocation: " + _invocation + " on target: " + _target + " complete");
            }
        	catch (Exception anException)
        	{        
                LOG.debug("caught exception: " + anException);

                if(anException instanceof InvocationTargetException)
                {
                    // For a stopped job the chain is InvocationTargetException wrapping the
                    // InterruptedException thrown by check().
                    Throwable aCause = ExceptionUtils.getRootCause(anException);

                    // A stop that ends the method this way leaves the status STOPPED instead of
                    // turning it into ABORTED.
                    if (aCause instanceof InterruptedException && _status == STOPPED)
                    {
                        LOG.debug("job: " + this + " stopped");
                        return;
                    }
                    else
                    {
                        _exception = aCause;
                    }                                
                }
                else
                {
                    _exception = anException;
                }                    
                        
                LOG.warn("job: aborted");
                LOG.warn(_exception);
                // Final status writes take the job's monitor, like the synchronized getters that
                // read them.
                synchronized (PXJob.this)
                {
                    _status = ABORTED;
                }
                return;
            }
        	
            LOG.debug("job: " + this + " done");            	
            synchronized (PXJob.this)
            {
                _status = DONE;
            }
        }
    }

	/**
	 * Type-safe enumeration whose toString() gives the status word, for example "done".
	 */
	public static class Status
	{    
	    private static final Log LOG = LogFactory.getLog(PXJob.Status.class);
		
		private String _stringValue;
	
	    private Status(String aStatusString_)
	    {
	    	super();
	        _stringValue = aStatusString_;
	    }
	
	    public String toString()
	    {
	        return _stringValue;
	    }
	}

	/**
	 * Passed to the job's method as its first argument; the method must call check() itself for
	 * suspend, resume and stop to have any effect.
	 */
	public class StatusCheck
    {
        private StatusCheck()
        {
        	super();
        }
        
        public void check() throws InterruptedException
        {
        	// Before start() _thread is null, so any call made then also fails here.
        	if (Thread.currentThread() != _thread)
        	{
        		throw new IllegalThreadStateException();
        	}

            Status aLocalStatus;
            long aSleepMillis;

            for (;;)
            {
	            // The status is read under the job's monitor, but that lock is released before
	            // waiting so resume() and stop() can still acquire it.
	            synchronized (PXJob.this)
	            {        
	                aLocalStatus = _status;
	                long aNow = System.currentTimeMillis();
	                aSleepMillis = _resumeTime - aNow;
	
	                // A timed suspension expires here: the job sets itself back to RUNNING without
	                // needing resume().
	                if (aSleepMillis <= 0 && _status == SUSPENDED)
	                {
	                    // Time to resume
	                    _status = RUNNING;
	                    return;
	                }
	            }
	            
	            if (aLocalStatus == SUSPENDED)
	            {
		            synchronized (this)
		            {        
		            	LOG.debug("WAITING");
		            	// resume and stop notify under this lock after setting the status, so one
		            	// that came before this block is seen here instead of being lost.
		            	if (_status == SUSPENDED)
		            	{
		            		// aSleepMillis is positive here because an expired deadline returned
		            		// above; wait(0) would block until notified.
		            		wait(aSleepMillis);
		            	}
		            	LOG.debug("done WAITING");
		            }
	            }
	            else
	            {
	            	break;
	            }
            }
            
       		// RUNNING lets the job continue, STOPPED unwinds it with InterruptedException for
       		// run() to recognize, and any other status is rejected.
       		if (aLocalStatus == RUNNING)
       		{
       			return;
       		}
       		else if (aLocalStatus == STOPPED)
            {
	            String aMessage = "status " + aLocalStatus;
	            throw new InterruptedException(aMessage);
       		}
       		else
       		{
       			throw new IllegalStateException("");
       		}
        }
    }
}
