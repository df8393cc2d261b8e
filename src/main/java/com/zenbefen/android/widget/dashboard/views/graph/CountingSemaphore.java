package com.zenbefen.android.widget.dashboard.views.graph;

import java.util.concurrent.locks.AbstractQueuedSynchronizer;

/**
 * Counter that blocks acquire until the count reaches zero; countUp raises it and release lowers
 * it, like a reusable CountDownLatch.
 */
public class CountingSemaphore {
    /**
     * Synchronization control For CountingSemaphore.
     * Uses AQS state to represent count.
     */
    private static final class Sync extends AbstractQueuedSynchronizer {
        Sync(int initial) {
            setState(initial);
        }

        int getCount() {
            return getState();
        }

        /**
         * CAS loop so concurrent countUp calls never lose an increment; no upper bound, so it can
         * overflow.
         */
        protected int increment() {
            for (; ; ) {
                int current = getState();
                int next = current + 1;
                if (compareAndSetState(current, next))
                    return 1;
            }
        }

        protected int tryAcquireShared(int acquires) {
            // Shared acquire succeeds only at zero, so every waiter is released together.
            return (getState() == 0) ? 1 : -1;
        }

        protected boolean tryReleaseShared(int releases) {
            // Decrement count; signal when transition to zero
            for (; ; ) {
                int c = getState();
                // Release at zero does nothing; the count never goes negative.
                if (c == 0) return false;
                int next = c - 1;
                if (compareAndSetState(c, next))
                    return next == 0;
            }
        }
    }

    private final Sync sync;

    /**
     * Creates a <tt>CountingSemaphore</tt> with the given initial count.
     */
    public CountingSemaphore(int initial) {
        sync = new Sync(initial);
    }

    /**
     * Acquires on the semaphore, blocking until the counter reaches
     * zero if necessary.  The method returns normally when zero is
     * reached.
     */
    public void acquire() throws InterruptedException {
        sync.acquireShared(1);
    }

    /**
     * Increments the count of the semaphore.
     */
    public void countUp() {
        sync.increment();
    }

    /**
     * Decrements count.
     */
    public void release() {
        sync.releaseShared(1);
    }

    /**
     * Returns a string identifying this countingSemaphore, as well as its state.
     * The state, in brackets, includes the String &quot;Count =&quot;
     * followed by the current count.
     *
     * @return a string identifying this countingSemaphore, as well as its state
     */
    public String toString() {
        return super.toString() + "[Count = " + sync.getCount() + "]";
    }
}
