/*
 * Lazily created process-wide holder of a fixed thread pool sized at twice the CPU cores plus one.
 * get() uses double-checked locking on a volatile field so only one instance is built. shutDown
 * stops the pool and clears the singleton, so a later get() builds a fresh instance and pool.
 */
package com.netease.cbgbase.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>
 * 维护一个tast线程池，将所有的非UI线程任务放到tast中来操作
 * </p>
 *
 */
public class TaskThreaPool {

    //单例实例
    private static volatile TaskThreaPool instance;
    //获得当前cpu的核心数
    private final static int cpuCount = Runtime.getRuntime().availableProcessors();

    //设置线程池的大小
    private final static int poolSize = cpuCount * 2 + 1;

    /**
     * Example: 4 cores gives 4 * 2 + 1 = 9 threads.
     */
    private ExecutorService executor;

    private TaskThreaPool() {
        //初始化线程池
        executor = Executors.newFixedThreadPool(poolSize);
    }

    public static TaskThreaPool get() {
        if (instance == null) {
            synchronized (TaskThreaPool.class) {
                if (instance == null) {
                    instance = new TaskThreaPool();
                }
            }
        }
        return instance;
    }

    /**
     * 执行其它任务
     */
    public void execute(Runnable task) {
        // Valid only before shutDown on this instance, since shutDown sets executor to null; take
        // a fresh instance from get() instead.
        executor.execute(task);
    }

    /**
     * 程序关闭时候关闭线程池
     */
    public void shutDown() {
        // shutdown lets queued and running tasks finish but accepts no new ones.
        executor.shutdown();
        // get() creates a new instance with a fresh pool afterwards.
        executor = null;
        synchronized (TaskThreaPool.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * 判断线程池是否关闭
     */
    public boolean isShutDown() {
        // A null executor means shutDown ran, so it counts as shut down.
        return executor == null ? true : executor.isShutdown();
    }

}
