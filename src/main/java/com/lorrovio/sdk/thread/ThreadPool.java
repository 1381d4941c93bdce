/*
 * Named wrapper around a fixed pool of three daemon threads fed by an unbounded queue. submit
 * rejects null tasks and any call after the executor is shut down.
 */
package com.lorrovio.sdk.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPool {

    private ThreadPoolExecutor executor;

    private String name;

    public ThreadPool(String name){
        this.name = name;

        // Core and maximum are both 3 and the queue is unbounded, so at most three tasks run at
        // once while the rest wait. The 15-second keep-alive applies only to threads above the
        // core size, so none here.
        executor = new ThreadPoolExecutor(3,
                3,
                15,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory());
    }

    public final String getName(){
        return name;
    }

    /**
     * Synchronized so the shutdown check and execute happen together with respect to other submit
     * calls.
     */
    public final synchronized void submit(Runnable task){
        if(executor.isShutdown()){
            throw new IllegalStateException("this ThreadPool has been shutdown!!");
        }

        if(task==null){
            throw new IllegalArgumentException("task must not be null !!");
        }

        executor.execute(task);
    }

    static final class NamedThreadFactory implements ThreadFactory {
        /**
         * Static, so each new factory takes the next number. The first one names its threads
         * pool-1-thread-1, pool-1-thread-2 and so on.
         */
        private static final AtomicInteger poolCount = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadCount = new AtomicInteger(1);
        private final String namePrefix;

        NamedThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            group = (s != null)? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix = "pool-" +
                    poolCount.getAndIncrement() +
                    "-thread-";
        }

        @Override
        public final Thread newThread(Runnable r) {
            Thread t = new Thread(group, r,
                    namePrefix + threadCount.getAndIncrement(),
                    0);
            // Daemon threads do not keep the JVM running on their own, and each thread also gets
            // maximum priority.
            t.setDaemon(true);
            t.setPriority(Thread.MAX_PRIORITY);
            return t;
        }
    }


}
