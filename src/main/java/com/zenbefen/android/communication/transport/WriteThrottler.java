/*
 * Limits how often writes to the same pin reach the transport, with pins told apart by
 * FastActionKey and the interval taken from the widget's frequency. shouldDefer either lets a
 * write pass and records its time, or keeps only the newest deferred write per pin and starts
 * flushTask on the scheduler. flushTask sends each held write once its interval has passed,
 * through transport.enqueue so it is not throttled again. It reposts itself until nothing is held.
 */
package com.zenbefen.android.communication.transport;

import com.lorrarix.poster.TaskScheduler;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Throttles WriteActions to prevent flooding the transport layer
 *
 */
public final class WriteThrottler {

    private final ConcurrentHashMap<FastActionKey, PendingWrite> pendingWrites = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<FastActionKey, Long> lastWriteTimes = new ConcurrentHashMap<>();

    private final TaskScheduler scheduler;
    private final Transport transport;
    /**
     * True while flushTask is posted; shouldDefer and flushTask both check and set it so only one
     * chain of flushes runs.
     */
    private boolean scheduled = false;

    public WriteThrottler(Transport transport, TaskScheduler scheduler) {
        this.scheduler = scheduler;
        this.transport = transport;
    }

    public void cancel() {
        scheduler.removeCallbacks(flushTask);
        scheduled = false;
        lastWriteTimes.clear();
    }

    public boolean shouldDefer(WriteValueAction action, WriteFrequencyWidget widget) {
        final FastActionKey key = new FastActionKey(action);

        // An immediate write drops any held write for its pin, so an older value cannot be flushed
        // after it.
        if (action.isImmediate()) {
            // always send and flush any stale pending writes
            pendingWrites.remove(key);
            lastWriteTimes.put(key, System.currentTimeMillis());

            // cancel flush task if no writes are pending
            if (pendingWrites.size() == 0 && scheduled) {
                scheduler.removeCallbacks(flushTask);
                scheduled = false;
            }

            return false;
        }

        PendingWrite pending = pendingWrites.get(key);
        final int freq = widget.getFrequency();

        if (pending != null) {

            // update with the latest action and return
            pending.action = action;
            pendingWrites.put(key, pending);

            // schedule task if not already running
            if (!scheduled) {
                // The first flush runs 100 ms later, whatever the frequency.
                scheduler.postDelayed(flushTask, 100);
                scheduled = true;
            }

            return true;

        } else {

            final Long lastWriteTime = lastWriteTimes.get(key);

            // Within the interval the write is held: with frequency 500 and a last write at 1000,
            // a write at 1300 is deferred, while one at 1501 passes.
            if (lastWriteTime != null && System.currentTimeMillis() - lastWriteTime <= freq) {

                // store pending then return
                pendingWrites.put(key, new PendingWrite(action, freq));

                // schedule task if not already running
                if (!scheduled) {
                    scheduler.postDelayed(flushTask, 100);
                    scheduled = true;
                }

                return true;

            } else {
                // update and pass through
                lastWriteTimes.put(key, System.currentTimeMillis());
                return false;
            }

        }

    }

    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            if (pendingWrites.size() > 0) {

                // Starts at 1000 and shrinks to the smallest held frequency, then is halved for
                // the repost delay; a held frequency of 500 gives a flush every 250 ms.
                long nextRunInMs = 1000;

                for (FastActionKey key : pendingWrites.keySet()) {

                    // A held write is sent once at least its frequency has passed since the last
                    // write for the pin: with frequency 500 and a last write at 1000, it goes at
                    // the first flush from 1500 on.
                    final PendingWrite pending = pendingWrites.get(key);
                    final Long lastWriteTime = lastWriteTimes.get(key);

                    // update next run time if required
                    nextRunInMs = Math.min(nextRunInMs, pending.frequency);

                    // has the frequency elapsed yet?
                    if (lastWriteTime == null || System.currentTimeMillis() - lastWriteTime >= pending.frequency) {

                        // remove, update last write time and send
                        pendingWrites.remove(key);
                        lastWriteTimes.put(key, System.currentTimeMillis());
                        transport.enqueue(pending.action);

                    }

                }

                // schedule next task
                scheduler.postDelayed(this, nextRunInMs / 2);

            } else {
                // With nothing held, the chain stops here and the next deferral posts it again.
                scheduled = false;
            }

        }
    };

    private static class PendingWrite {

        /**
         * Replaced in place by later deferrals, so only the newest value for a pin is sent.
         */
        WriteValueAction action;
        int frequency;

        PendingWrite(WriteValueAction action, int frequency) {
            this.action = action;
            this.frequency = frequency;
        }

    }

}
