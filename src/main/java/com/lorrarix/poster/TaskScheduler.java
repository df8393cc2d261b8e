package com.lorrarix.poster;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Posts runnables to a Handler through weak references.
 * <p/>
 * It also gives users the ability to call <code>removeCallbacks(Runnable runnable)</code>, which
 * removes one posted instance of the runnable, so a runnable posted twice can have only one of
 * its callbacks cancelled.
 * <p/>
 * SPECIAL NOTE: users must hold references to the runnables they pass to the handler as the handler
 * will only hold weak references to those runnables
 */
public class TaskScheduler {
    /**
     * Head of the list with a null runnable. Each node keeps its runnable in a strong field, and
     * the head reaches every pending node. A posted runnable therefore stays reachable until it
     * runs or is removed.
     */
    final RunnableNode callbacks;
    private final CallbackHandler handler;
    private final Handler.Callback callback = null;
    /**
     * One lock is shared by the head and every node, so all list edits are serialized.
     */
    private Lock lock = new ReentrantLock();

    public TaskScheduler() {
        callbacks = new RunnableNode(lock, null);
        handler = new CallbackHandler();
    }

    public TaskScheduler(Looper looper) {
        callbacks = new RunnableNode(lock, null);
        handler = new CallbackHandler(looper);
    }

    /**
     * Inserts the new node right after the head, so removeCallbacks finds the newest posting
     * first.
     */
    private WeakRunnable wrapRunnable(Runnable r) {
        if (r == null) {
            throw new NullPointerException("Runnable can't be null");
        }
        final RunnableNode node = new RunnableNode(lock, r);
        callbacks.insertAfter(node);
        return node.handle;
    }

    public final boolean post(Runnable r) {
        final WeakRunnable handle = wrapRunnable(r);
        return handler.post(handle);
    }


    public final boolean postDelayed(Runnable r, long delayMillis) {
        final WeakRunnable handle = wrapRunnable(r);
        return handler.postDelayed(handle, delayMillis);
    }


    /**
     * Cancels only the newest pending posting of r, matched by identity. Older postings still run.
     * Does nothing if r is not pending.
     */
    public final void removeCallbacks(Runnable r) {
        final WeakRunnable handle = callbacks.removeRunnable(r);
        if(handle != null){
            handler.removeCallbacks(handle);
        }
    }

    /**
     * Inner Callback handler used by TaskScheduler.
     */
    private static class CallbackHandler extends Handler {
        private final WeakReference<Handler.Callback> callbackRef = null;

        CallbackHandler() {
        }

        CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (callbackRef != null) {
                final Handler.Callback callback = callbackRef.get();
                if (callback != null) {
                    callback.handleMessage(msg);
                }
            }
        }
    }

    /**
     * Inner Class for the linked list of Runnables
     */
    static class RunnableNode {
        final Runnable runnable;
        final WeakRunnable handle;
        RunnableNode next;
        RunnableNode prev;
        Lock lock;

        public RunnableNode(Lock lock, Runnable r) {
            this.runnable = r;
            this.lock = lock;
            // The handle refers back to this node only weakly, so the message queue does not keep
            // the node alive. Only the list does.
            this.handle = new WeakRunnable(new WeakReference<>(r),
                    new WeakReference<>(this));
        }

        /**
         * Removes this node from the list
         *
         * @return the wrapper handle for the runnable that was removed
         */
        public WeakRunnable remove() {
            // Calling this on a node that is already unlinked changes nothing and still returns
            // the handle.
            lock.lock();

            try {
                if (prev != null) {
                    prev.next = next;
                }
                if (next != null) {
                    next.prev = prev;
                }
                prev = null;
                next = null;
            } finally {
                lock.unlock();
            }

            return this.handle;
        }

        /**
         * Removes a runnable from the list starting after this node
         *
         * @param r the runnable to remove
         * @return the handle of the runnable so we can remove it from the Handler
         */
        public WeakRunnable removeRunnable(Runnable r) {
            lock.lock();
            try {
                RunnableNode curr = next;
                while (curr != null) {
                    if (curr.runnable == r) {
                        // remove() takes the lock again. This works only because the lock is
                        // reentrant.
                        return curr.remove();
                    }
                    curr = curr.next;
                }
            } finally {
                lock.unlock();
            }
            return null;
        }

        /**
         * Keep this order: the old next node's prev is repointed before this.next is overwritten.
         */
        public void insertAfter(RunnableNode nextNode) {
            lock.lock();
            try {
                if (this.next != null) {
                    this.next.prev = nextNode;
                }
                nextNode.next = this.next;
                this.next = nextNode;
                nextNode.prev = this;
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Runnable posted to the Handler; holds the real runnable and its list node weakly,
     * unlinks the node and then runs the runnable if it is still reachable.
     */
    static class WeakRunnable implements Runnable {
        private final WeakReference<Runnable> runnableRef;

        private final WeakReference<RunnableNode> nodeRef;

        WeakRunnable(WeakReference<Runnable> r, WeakReference<RunnableNode> hr) {
            runnableRef = r;
            nodeRef = hr;
        }

        @Override
        public void run() {
            final Runnable runnable = runnableRef.get();
            final RunnableNode node = nodeRef.get();
            // The node is unlinked before running, so the runnable can repost itself or call
            // removeCallbacks without matching this finished posting.
            if (node != null) {
                node.remove();
            }
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
