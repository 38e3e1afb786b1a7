/*
 * Blocks the calling thread for up to a given time by waiting on a task that sleeps three seconds
 * on a single worker thread.
 */
package com.valnera.bt;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DelayedExecutor {

    private ExecutorService executorService ;

    public DelayedExecutor() {

        executorService = Executors.newSingleThreadExecutor();
    }

    public void delay(long milliSeconds) {

        Future future = executorService.submit(new ConnectResultTask());

        try {

            // Waits at most milliSeconds: a shorter limit ends in a caught and printed
            // TimeoutException while the sleep goes on; a longer limit returns after about 3000
            // ms.
            future.get(milliSeconds, TimeUnit.MILLISECONDS);

        } catch (InterruptedException | ExecutionException | TimeoutException e) {

            e.printStackTrace();
        }
    }

    private static class ConnectResultTask implements Callable<Integer> {
        @Override
        public Integer call() throws Exception {

            Thread.sleep(3000);

            return 0;
        }
    }

    public void shutdown() {

        // After this, submit in delay throws RejectedExecutionException, which the catch there
        // does not handle.
        executorService.shutdown();
    }
}
