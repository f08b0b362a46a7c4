/*
 * Stand-in for OkServer's download thread pool (com.lzy.okserver), which no registry serves: runs
 * download tasks, higher Progress.priority first and otherwise in the order given. The pool size
 * (1 to 5, 3 unless set) is fixed when the first task is run; setCorePoolSize has no effect later.
 */
package com.lzy.okserver.download;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadThreadPool {

    private static final AtomicLong ORDER = new AtomicLong();

    private int corePoolSize = 3;
    private ThreadPoolExecutor executor;

    public synchronized void setCorePoolSize(int corePoolSize) {
        this.corePoolSize = Math.max(1, Math.min(5, corePoolSize));
    }

    /**
     * Runs the runnable on the pool; a DownloadTask run this way gets no onStart and no WAITING
     * state, it goes straight to loading.
     */
    public synchronized void execute(Runnable runnable) {
        if (executor == null) {
            executor = new ThreadPoolExecutor(corePoolSize, corePoolSize, 1, TimeUnit.MINUTES,
                    new PriorityBlockingQueue<Runnable>(), runnable1 -> {
                        Thread thread = new Thread(runnable1, "OkDownload");
                        thread.setDaemon(true);
                        return thread;
                    });
        }
        executor.execute(new Queued(runnable));
    }

    /**
     * Takes the runnable out of the queue if it has not started yet.
     */
    synchronized void remove(Runnable runnable) {
        if (executor == null) {
            return;
        }
        for (Runnable queued : executor.getQueue()) {
            if (((Queued) queued).runnable == runnable) {
                executor.remove(queued);
            }
        }
    }

    private static class Queued implements Runnable, Comparable<Queued> {

        final Runnable runnable;
        final int priority;
        final long order = ORDER.getAndIncrement();

        Queued(Runnable runnable) {
            this.runnable = runnable;
            this.priority = runnable instanceof DownloadTask ? ((DownloadTask) runnable).progress.priority : 0;
        }

        @Override
        public void run() {
            runnable.run();
        }

        @Override
        public int compareTo(Queued other) {
            if (priority != other.priority) {
                return priority > other.priority ? -1 : 1;
            }
            return Long.compare(order, other.order);
        }
    }
}
