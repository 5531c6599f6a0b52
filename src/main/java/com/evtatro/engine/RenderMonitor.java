/*
 * Records which RenderThread currently owns a shared resource and wakes waiting threads whenever
 * ownership may change.
 */
package com.evtatro.engine;

@SuppressWarnings("unused")
final class RenderMonitor {
    private RenderThread owner;

    RenderMonitor() 
    {
    }

    public final void releaseIfOwner(RenderThread thread) {
        if (owner == thread)
            owner = null;
        // notifyAll requires this monitor to be held, so callers of releaseIfOwner and acquire
        // must synchronize on this object.
        notifyAll();
    }

    public final synchronized void release(RenderThread thread) {
    	
        RenderThread.markReleased(thread);
        if (owner == thread)
            owner = null;
        notifyAll();
    }

    public final boolean acquire(RenderThread thread) {
        // The current owner can acquire again and still succeed.
        if (owner == thread || owner == null) {
            owner = thread;
            notifyAll();
            return true;
        }
        return false;
    }
}
